package org.prineno.apps.dh.utils;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;

public class NavigationBarUtil {

    /**
     * True when the navigation bar takes part of the screen, i.e. the window's display area is
     * smaller than the real screen.
     */
    public static boolean checkNavigationBarShow(Activity activity, Window window) {
        Display display = window.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        // getSize leaves out system decorations such as the navigation bar, while getRealSize
        // covers the whole screen.
        display.getSize(size);
        display.getRealSize(realSize);
        return realSize.x != size.x || realSize.y != size.y;
    }
}
