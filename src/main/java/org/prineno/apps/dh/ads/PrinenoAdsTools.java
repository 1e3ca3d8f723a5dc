/*
 * Keeps one shared list of banner ads, which starts with four built-in images and is replaced by
 * initAds with the entries under a map's "ads" key. initAds builds each image address from a fixed
 * prefix, the entry's image name and a resize suffix chosen by screen height. getRandomAds then
 * hands the ads out in rotation from a random starting point. Callers should check hasAds first,
 * because picking from an empty list throws.
 */
package org.prineno.apps.dh.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PrinenoAdsTools {
    private static PrinenoAdsTools mPrinenoAdsTools = new PrinenoAdsTools();
    private final String TAG = this.getClass().getName();

    private List<PrinenoAdsBean> adsList = new ArrayList<>();

    /**
     * Index of the ad returned last; -1 means none yet, so the next pick is random.
     */
    private int lastIndex = -1;

    private PrinenoAdsTools() {
        PrinenoAdsBean mPrinenoAdsBean = new PrinenoAdsBean();
        mPrinenoAdsBean.setImage("https://cdn.adsource-one.example/erp/App/AD1.png");
        mPrinenoAdsBean.setUrl("");
        adsList.add(mPrinenoAdsBean);

        mPrinenoAdsBean = new PrinenoAdsBean();
        mPrinenoAdsBean.setImage("https://cdn.adsource-one.example/erp/App/AD2.png");
        mPrinenoAdsBean.setUrl("");
        adsList.add(mPrinenoAdsBean);

        mPrinenoAdsBean = new PrinenoAdsBean();
        mPrinenoAdsBean.setImage("https://cdn.adsource-one.example/erp/App/AD3.png");
        mPrinenoAdsBean.setUrl("");
        adsList.add(mPrinenoAdsBean);

        mPrinenoAdsBean = new PrinenoAdsBean();
        mPrinenoAdsBean.setImage("https://cdn.adsource-one.example/erp/App/AD4.png");
        mPrinenoAdsBean.setUrl("");
        adsList.add(mPrinenoAdsBean);
    }

    public static PrinenoAdsTools getInstance() {
        return mPrinenoAdsTools;
    }

    public void initAds(Activity mActivity, Map mMap) {
        try {
            // A missing "ads" entry fails at size() below and is handled by the catch block.
            List<Map<String, String>> adsArray = (List<Map<String, String>>) mMap.get("ads");

            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int pixels = dm.heightPixels;

            String quality;
            // Example: a screen 1280 pixels tall falls in the 1080 band and gets the p_42 suffix,
            // while 2560 or more gets no suffix.
            if (pixels >= 2560) {
                quality = "";
            } else if (pixels >= 1920) {
                quality = "?x-oss-process=image/resize,p_75";
            } else if (pixels >= 1080) {
                quality = "?x-oss-process=image/resize,p_42";
            } else if (pixels >= 960) {
                quality = "?x-oss-process=image/resize,p_37";
            } else if (pixels >= 720) {
                quality = "?x-oss-process=image/resize,p_28";
            } else {
                quality = "?x-oss-process=image/resize,p_16";
            }

            adsList.clear();
            // Resetting the index stops the rotation from pointing past the end of a shorter new
            // list.
            lastIndex = -1;
            for (int i = 0; i < adsArray.size(); i++) {
                String imageName = adsArray.get(i).get("image");
                String url = adsArray.get(i).get("url");
                PrinenoAdsBean mPrinenoAdsBean = new PrinenoAdsBean();
                mPrinenoAdsBean.setImage("https://cdn.adsource-two.example/cfc/ads/App/" + imageName + quality);
                mPrinenoAdsBean.setUrl(url);
                adsList.add(mPrinenoAdsBean);
            }
        } catch (Exception e) {
            Log.e(TAG, "initAds: ", e);
            // On any failure the list becomes empty, so hasAds reports false.
            adsList = new ArrayList<>();
        }
    }

    /**
     * With four ads and a random start of 2, successive calls return ads 2, 3, 0, 1, 2.
     */
    public synchronized PrinenoAdsBean getRandomAds() {
        Random mRandom = new Random();
        int index = lastIndex;
        if (-1 == lastIndex) {
            index = mRandom.nextInt(adsList.size());
        } else if (lastIndex == (adsList.size() - 1)) {
            index = 0;
        } else {
            index++;
        }
        Log.i(TAG, "getRandomAds: lastIndex=" + lastIndex);
        Log.i(TAG, "getRandomAds: index=" + index);
        lastIndex = index;
        return adsList.get(index);
    }

    public boolean hasAds() {
        return adsList.size() > 0;
    }
}
