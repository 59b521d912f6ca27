package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Default converters and renderers are provided for common tasks related to
 * the Controller class. They are primarily provided to minimize the amount of
 * work required to use the standard controllers.
 */
public class Defaults extends DojoObject {

	/**
	 * @return a converter which simply passes the values as they are given
	 */
	public static <T> IConverter<T, T> converter() {
		// Identity converter. It never throws ConvertException.
		return new IConverter<T, T>() {

			public T convert(T t) throws ConvertException {
				return t;
			}
		};
	}

	/**
	 * @return a renderer which simply passes the values as they are given
	 */
	public static <T> IRenderer<T, T> renderer() {
		// Identity renderer. It fits only where the raw value already has the rendered type.
		return new IRenderer<T, T>() {

			public T render(T t) {
				return t;
			}
		};
	}
}
