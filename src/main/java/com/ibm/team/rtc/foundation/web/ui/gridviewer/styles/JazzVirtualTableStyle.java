/*
 * Adds fixed row heights to the table style for virtual tables, choosing a row's height from its
 * space-separated class names.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer.styles;

import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IVirtualTableStyle;

public class JazzVirtualTableStyle extends JazzTableStyle implements IVirtualTableStyle {

	public static final int ITEM_HEIGHT = 24;
	public static final int GROUP_HEIGHT = 24;
	public static final int SECONDARY_HEADER_HEIGHT = 24;

	@Override
	public int getContentHeight(String classNames) {
		JSSet classes = parseClasses(classNames);
		return doGetContentHeight(classes);
	}

	/**
	 * A set containing the item class gets ITEM_HEIGHT, and every other set, groups included, gets
	 * GROUP_HEIGHT. For example, "item secondary" yields 24. Subclasses may override this to add
	 * cases.
	 */
	protected int doGetContentHeight(JSSet classes) {
		if (classes.contains(ITEM_ENTRY_CLASS)) {
			return ITEM_HEIGHT;
		}
		return GROUP_HEIGHT;
	}
	
	private JSSet parseClasses(String classNames) {
		JSSet result = new JSSet();
		for (String className : JSStrings.split(classNames, " ")) {
			result.add(className);
		}
		return result;
	}

}
