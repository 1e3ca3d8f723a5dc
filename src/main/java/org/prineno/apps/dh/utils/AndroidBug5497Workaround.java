/*
 * Keeps the activity's content view sized to the part of the window that is still visible, such as
 * when the soft keyboard opens or closes. The private constructor, reached through assistActivity,
 * takes the first child of android.R.id.content, keeps its FrameLayout.LayoutParams and registers
 * a global-layout listener on that child. On each layout pass, possiblyResizeChildOfContent
 * compares the visible frame height with the last one seen. When it has changed, it sets the
 * child's height from a reference height: the root view height minus the status bar and, when
 * shown, the navigation bar.
 */
package org.prineno.apps.dh.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * 软键盘弹出时根据可见区域调整内容布局的高度。<br>
 * 用法：AndroidBug5497Workaround.assistActivity (this, getWindow());
 */
public class AndroidBug5497Workaround {
    private final String TAG = this.getClass().getName();              

    private Activity mActivity;
    private Window mWindow;
    private View mChildOfContent;
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible height always resizes.
     */
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity, Window window) {
        this.mActivity = activity;
        this.mWindow = window;

        //对整个界面进行监听
        FrameLayout content = this.mActivity.findViewById(android.R.id.content);
        // setContentView must run before assistActivity; otherwise the content frame has no child
        // here and the next line fails on null.
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });

        //获得当前界面的总的布局参数
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        
        Log.i(TAG, "AndroidBug5497Workaround: "+frameLayoutParams.height);
    }

    public static void assistActivity(Activity activity, Window window) {
        // The caller keeps no reference to the instance; the listener registered on the view tree
        // holds it.
        new AndroidBug5497Workaround(activity, window);
    }

    private void possiblyResizeChildOfContent() {
        //获得当前可见区域的高度
        int usableHeightNow = computeUsableHeight();
        // Example: with a reference height of 1800 px and a visible height of 1000 px, the
        // difference is 800, more than 1800/4 = 450, so the height becomes 1000. With a visible
        // height of 1750 the difference is 50, so the height returns to 1800.
        if (usableHeightNow != usableHeightPrevious) {
            //获得修正后的高度（根布局高度 - 状态栏高度 - 导航栏高度）
            int amendHeight = getAmendHeight(mChildOfContent.getRootView().getHeight());
            //当前布局的高度和原始的高度的差值
            int heightDifference = amendHeight - usableHeightNow;

            //进行重新布局
            if (heightDifference > (amendHeight / 4)) {
                // keyboard visible
                frameLayoutParams.height = amendHeight - heightDifference;
            } else {
                frameLayoutParams.height = amendHeight;
            }
            // The new height takes effect in the next layout pass, which fires the listener again;
            // the stored previous height keeps that pass from resizing once more.
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
        
        Log.i(TAG, "possiblyResizeChildOfContent: "+frameLayoutParams.height);
    }

    private int getAmendHeight(int originHeight) {
        int result = originHeight;
        result = result - getStatusBarHeight();
        // The navigation bar is subtracted only when NavigationBarUtil reports it shown for this
        // window.
        if (NavigationBarUtil.checkNavigationBarShow(mActivity,mWindow)) {
            result = result - getNavigationBarHeight();
        }
        return result;
    }

    private int getStatusBarHeight() {
        Resources resource = mActivity.getResources();
        int resourceId = resource.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resource.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Status height:" + statusBarHeight);
        return statusBarHeight;
    }

    private int getNavigationBarHeight() {
        Resources resources = mActivity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Navi height:" + height);
        return height;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // An open keyboard raises the frame's bottom edge, so this height shrinks while the
        // keyboard is visible.
        return (r.bottom - r.top);
    }
}
