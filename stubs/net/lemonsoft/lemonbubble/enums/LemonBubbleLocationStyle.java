/*
 * Stand-in for the LemonBubble library, which no registry here serves: only what the app calls.
 * Where the bubble shows in the activity: at the top or in the centre.
 */
package net.lemonsoft.lemonbubble.enums;

public enum LemonBubbleLocationStyle {
    TOP,
    CENTER
}
