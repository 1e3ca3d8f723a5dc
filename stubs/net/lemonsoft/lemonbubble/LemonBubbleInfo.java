/*
 * Stand-in for the LemonBubble library, which no registry here serves: only what the app calls.
 * What a bubble shows and how: icon mark, title, colours, layout, place and size (sizes in dp).
 */
package net.lemonsoft.lemonbubble;

import net.lemonsoft.lemonbubble.enums.LemonBubbleLayoutStyle;
import net.lemonsoft.lemonbubble.enums.LemonBubbleLocationStyle;

public class LemonBubbleInfo {
    String iconMark;
    String title = "";
    int titleColor;
    int iconColor;
    int titleFontSize = 14;
    LemonBubbleLayoutStyle layoutStyle = LemonBubbleLayoutStyle.ICON_TOP_TITLE_BOTTOM;
    LemonBubbleLocationStyle locationStyle = LemonBubbleLocationStyle.CENTER;
    int bubbleWidth;
    int bubbleHeight;
    float proportionOfDeviation;

    LemonBubbleInfo(String iconMark) {
        this.iconMark = iconMark;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public void setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    public void setLayoutStyle(LemonBubbleLayoutStyle layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public void setLocationStyle(LemonBubbleLocationStyle locationStyle) {
        this.locationStyle = locationStyle;
    }

    public void setBubbleSize(int width, int height) {
        this.bubbleWidth = width;
        this.bubbleHeight = height;
    }

    public void setBubbleWidth(int bubbleWidth) {
        this.bubbleWidth = bubbleWidth;
    }

    /** Offset from the top or centre, as a share of the activity's height. */
    public void setProportionOfDeviation(float proportionOfDeviation) {
        this.proportionOfDeviation = proportionOfDeviation;
    }
}
