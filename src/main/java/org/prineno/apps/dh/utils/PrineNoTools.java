/*
 * Returns one of three fixed tip sentences, picked at random on each call.
 */
package org.prineno.apps.dh.utils;

import java.util.Random;

public class PrineNoTools {
	
	private static String [] tips = {
			"君不见，黄河之水天上来。",
			"谁不会休息，谁就不会工作。",
			"读万卷书，行万里路。"};
	
	public static String getProcessTips(){
		Random r = new Random();
		int v = r.nextInt(tips.length);
		return tips[v];
	}
}
