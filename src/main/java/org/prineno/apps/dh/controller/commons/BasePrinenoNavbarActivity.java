/*
 * Adds toolbar handling on top of BasePrinenoActivity: initNavigation clears the toolbar title and
 * tints the system bars, and the done and cancel buttons are shown or hidden by their view ids.
 * showToolBarDoneButton attaches a badge to the done icon, and showMessageBadgeNav only has an
 * effect after that call. A shared touch listener gives clickable views a pressed highlight. Each
 * toolbar helper catches and logs any exception, so a layout missing these views does not crash
 * the screen.
 */
package org.prineno.apps.dh.controller.commons;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import androidx.appcompat.widget.Toolbar;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.prineno.apps.dh.R;
import org.prineno.apps.dh.view.PrineNoBadgeView;

public abstract class BasePrinenoNavbarActivity extends BasePrinenoActivity{

	/** Log class name  */
	private final String TAG = getClass().getName(); 
	

    
    /**
     * 公用 重写onTouchListener,改变点击事件.
     * 
     * @param view 被点击的控件
     * @param motionEvent 对应的事件
     * @return boolean
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        // The original background of each view is captured on its first press, since this one
        // listener instance is shared by several views.
        Map<View, Drawable> originalBackgrounds = new HashMap<View, Drawable>();

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Views that are not clickable are left untouched, and the event is always passed on.
            if (view.isClickable()) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!originalBackgrounds.containsKey(view)) {
                        originalBackgrounds.put(view, view.getBackground());
                    }
                    // A colour resource read through getDrawable yields a ColorDrawable, which
                    // serves as the pressed highlight.
                    view.setBackground(getDrawable(R.color.colorMainHover));
                } else if (MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
                    view.setBackground(originalBackgrounds.get(view));
                }

            }
            // Returning false lets the click listener still receive the event.
            return false;
        }
    };

	protected abstract void initView();
	
	protected abstract void initData();
	
	/**
	 * The returnKey argument does not affect the toolbar. Layout failures are caught and logged,
	 * so a layout without prineno_navbar just skips the tint.
	 */
	protected void initNavigation(String returnKey) {
	    try{
    		((Toolbar) findViewById(R.id.prineno_navbar)).setTitle("");
    		// Only the status bar colour is set here; the navigation bar tint is enabled but keeps
    		// its default colour.
    		SystemBarTintManager tintManager = new SystemBarTintManager(this);
    		tintManager.setStatusBarTintEnabled(true);
    		tintManager.setNavigationBarTintEnabled(true);
    		tintManager.setStatusBarTintResource(R.color.prineno_main_color);
	    } catch(Exception e) {
	        e.printStackTrace();
	        Log.e(TAG, e.getMessage());
	    }

	}
	
	
	
	 /**
	  * Does nothing, so the toolbar title stays as the "" that initNavigation sets.
	  */
	 protected void setTitle(String title) {
	    }
	

	   @Override
	    public void finish() {
	        super.finish();
	   }

	   @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // The toolbar home/up item acts like the back key; all other items go to the default
	        // handling.
	        switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	        }
	    }
	 
	/**
	 * Lets subclasses attach the one shared highlight listener to their own clickable views.
	 */
	protected View.OnTouchListener getmOnTouchListener() {
		return mOnTouchListener;
	}

	private PrineNoBadgeView mPrineNoBadgeView;
	
	
	protected void showToolBarDoneButton(int imgId, String label, View.OnClickListener onClickListener) {
	    try{
    		View doneRelativeLayout = findViewById(R.id.prineno_navbar_doneRelativeLayout);
    		ImageView doneImageView = doneRelativeLayout.findViewById(R.id.prineno_navbar_doneImageView);
    		// imgId works as a code: 0 hides the icon while the button stays clickable, 1 shows
    		// the current icon unchanged, and any other value is used as a drawable id.
    		if (imgId == 0) {
    		    doneImageView.setVisibility(View.INVISIBLE);
    		} else if (1 == imgId) {
    		    doneImageView.setVisibility(View.VISIBLE);
    		} else {
    		    doneImageView.setImageResource(imgId);
    		    doneImageView.setVisibility(View.VISIBLE);
    		}
            doneRelativeLayout.setVisibility(View.VISIBLE);
    		doneRelativeLayout.setClickable(true);
    		doneRelativeLayout.setOnClickListener(onClickListener);
    		// Each call makes a new badge bound to the done icon and replaces the previous
    		// reference; it starts hidden with empty text.
    		mPrineNoBadgeView = new PrineNoBadgeView(BasePrinenoNavbarActivity.this);
    		mPrineNoBadgeView.setTargetView(doneImageView);
    		mPrineNoBadgeView.setText("");
    		mPrineNoBadgeView.setVisibility(View.INVISIBLE);
    		
	    } catch(Exception e) {
	        e.printStackTrace();
	        Log.e(TAG, e.getMessage());
	    }
	}
	
    public void showMessageBadgeNav(String message)   {
        Log.i(TAG, "showMessageBadge nav: " + message);
        if (null != mPrineNoBadgeView) {
            // null or "0" hides the badge and any other text shows it, e.g. "3"; the badge text
            // itself is never changed here.
            if (null == message || "0".equals(message)) {
                mPrineNoBadgeView.setVisibility(View.INVISIBLE);
            } else {
                mPrineNoBadgeView.setVisibility(View.VISIBLE);
            }
        }
    }
	
	/**
	 * INVISIBLE keeps the button's space in the layout. The click listener stays attached, but
	 * with clickable false the view no longer reports clicks.
	 */
	protected void hideToolBarDoneButton() {
	    try{
    		View doneRelativeLayout = findViewById(R.id.prineno_navbar_doneRelativeLayout);
            doneRelativeLayout.setVisibility(View.INVISIBLE);
    		doneRelativeLayout.setClickable(false);
	    } catch(Exception e) {
	        e.printStackTrace();
	        Log.e(TAG, e.getMessage());
	    }
	}
	
	/**
	 * Uses the same imgId codes as the done button, but without a badge.
	 */
	protected void showToolBarCancelButton(int imgId, String label, View.OnClickListener onClickListener) {
	    try{
    		View cancelLinearLayout = findViewById(R.id.prineno_navbar_cancelLinearLayout);
    		ImageView cancelImageView = cancelLinearLayout.findViewById(R.id.prineno_navbar_cancelImageView);
    		if (imgId == 0) {
                cancelImageView.setVisibility(View.INVISIBLE);
            } else if (1 == imgId) {
                cancelImageView.setVisibility(View.VISIBLE);
            } else {
                cancelImageView.setImageResource(imgId);
                cancelImageView.setVisibility(View.VISIBLE);
            }
            cancelLinearLayout.setVisibility(View.VISIBLE);
            cancelLinearLayout.setClickable(true);
            cancelLinearLayout.setOnClickListener(onClickListener);
	    } catch(Exception e) {
	        e.printStackTrace();
	        Log.e(TAG, e.getMessage());
	    }
	}
	
	/**
	 * Mirrors hideToolBarDoneButton for the cancel area.
	 */
	protected void hideToolBarCancelButton() {
	    try{
    		View cancelLinearLayout = findViewById(R.id.prineno_navbar_cancelLinearLayout);
    		cancelLinearLayout.setVisibility(View.INVISIBLE);
            cancelLinearLayout.setClickable(false);
	    } catch(Exception e) {
	        e.printStackTrace();
	        Log.e(TAG, e.getMessage());
	    }
	}
	
}
