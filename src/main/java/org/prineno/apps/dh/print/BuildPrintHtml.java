/*
 * Declares an empty public class with no fields or methods.
 */
package org.prineno.apps.dh.print;

public class BuildPrintHtml {
}
