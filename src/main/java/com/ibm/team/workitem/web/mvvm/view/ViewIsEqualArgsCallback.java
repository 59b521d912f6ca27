package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;

/**
 * Element matcher for ViewUtils.indexOf that hands both arguments on to the view's own
 * comparison of its elements.
 */
public abstract class ViewIsEqualArgsCallback<T extends DojoObject> extends DojoObject implements ViewUtils.IMatcher<Object> {

	@SuppressWarnings("unchecked")
	public boolean isEqual(Object o1, Object o2) {
		return isEqual((T) o1, (T) o2);
	}

	protected abstract boolean isEqual(T value1, T value2);
}
