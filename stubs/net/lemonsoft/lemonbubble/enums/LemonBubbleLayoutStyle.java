/*
 * Stand-in for the LemonBubble library, which no registry here serves: only what the app calls.
 * Where the bubble's icon stands: left of the title or above it.
 */
package net.lemonsoft.lemonbubble.enums;

public enum LemonBubbleLayoutStyle {
    ICON_LEFT_TITLE_RIGHT,
    ICON_TOP_TITLE_BOTTOM
}
