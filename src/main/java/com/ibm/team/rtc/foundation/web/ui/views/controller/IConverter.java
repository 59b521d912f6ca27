package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.lang.IJSFunction;

/**
 * Converts values of one type into values of another type.
 */
public interface IConverter<T1, T2> extends IJSFunction {

	/**
	 * Converts the given value of T1 to a value of type T2. If an error occurs
	 * during the conversion this method can throw a {@link ConvertException}
	 * which will offer details on the failure.
	 * 
	 * @param t
	 *            the value to convert
	 * @return the presentation of the conversion
	 * @throws ConvertException
	 *             if the conversion fails
	 */
	public T2 convert(T1 t) throws ConvertException;
}
