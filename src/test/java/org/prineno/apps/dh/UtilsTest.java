/*
 * Checks PrineNoJsonUtil's property lookup, bean and list conversion, and that
 * PrineNoTools.getProcessTips picks only from exactly three tips.
 */
package org.prineno.apps.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prineno.apps.dh.ads.PrinenoAdsBean;
import org.prineno.apps.dh.utils.PrineNoJsonUtil;
import org.prineno.apps.dh.utils.PrineNoTools;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void jsonHelpers() {
        // Only the top-level "k" is read; the nested one is ignored, and single-quoted JSON is
        // accepted.
        assertEquals("v", new PrineNoJsonUtil("{'a':{'k':'x'},'k':'v'}").getProperty("k"));
        assertNull(new PrineNoJsonUtil("{'a':1}").getProperty("k"));
        assertEquals("it's", new PrineNoJsonUtil("{\"k\":\"it's\"}").getProperty("k"));
        // Parsing an array into a bean gives an empty bean rather than its first element, so image
        // is null.
        assertEquals(0, new PrineNoJsonUtil("[]").getResponseDATAJSON(ArrayList.class).size());
        assertNull(new PrineNoJsonUtil("[{'image':'i'}]").getResponseDATAJSON(PrinenoAdsBean.class).getImage());
        assertEquals("i", new PrineNoJsonUtil("{'image':'i'}").getResponseDATAJSON(PrinenoAdsBean.class).getImage());
        assertEquals("b", PrineNoJsonUtil.json2List("[{\"image\":\"a\"},{\"image\":\"b\"}]", PrinenoAdsBean.class).get(1).getImage());
        assertEquals("[\"x\"]", PrineNoJsonUtil.list2Json(Arrays.asList("x")));
    }

    @Test
    public void loadingTipsComeFromTheThree() {
        Set<String> seen = new HashSet<String>();
        // 200 draws make it very likely all three tips appear; set equality also rules out any
        // fourth tip.
        for (int i = 0; i < 200; i++) {
            seen.add(PrineNoTools.getProcessTips());
        }
        assertEquals(new HashSet<String>(Arrays.asList("君不见，黄河之水天上来。", "谁不会休息，谁就不会工作。", "读万卷书，行万里路。")), seen);
    }
}
