package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.lang.IJSFunction;

/**
 * Converts a value into a given representation. This interface is used anywhere
 * a need to convert a single value into a single instance of another type is
 * required.
 */
public interface IRenderer<T1, T2> extends IJSFunction {

	/**
	 * Renders the given value of T1 to a corresponding value of T2.
	 * 
	 * @param t
	 *            the model value that needs to be rendered
	 * @return the presentation of the value
	 */
	public T2 render(T1 t);
}
