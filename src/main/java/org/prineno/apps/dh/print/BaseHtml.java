/*
 * Holds three untyped maps for a table's head, footer and body.
 */
package org.prineno.apps.dh.print;

import java.util.Map;

public class BaseHtml {
    private Map tableHead;
    private Map tableFooter;
    private Map tableBody;
}
