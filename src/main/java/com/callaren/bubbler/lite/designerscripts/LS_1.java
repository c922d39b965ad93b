/*
 * Scales every view in the map by a fixed rate, then sizes panel1 to the full width and height
 * passed in.
 */
package com.callaren.bubbler.lite.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_1 {

	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views,int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3);
LayoutBuilder.scaleAll(views);
// A map with no panel1 key makes get return null, so this line throws NullPointerException.
views.get("panel1").vw.setLeft(0);
// panel1 fills the whole screen: 0%x, 0%y, 100%x, 100%y
views.get("panel1").vw.setWidth((int)((100.0 / 100 * width) - (0)));
views.get("panel1").vw.setTop(0);
views.get("panel1").vw.setHeight((int)((100.0 / 100 * height) - (0)));
}
}
