package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojox.util.JDojoX;

public class ViewUtils extends DojoObject {

	/**
	 * Gets the display node position, adjusting for position relative to the viewport.
	 *
	 * @param node The DOM node to get the position of
	 * @return position Object with width, height, x, and y-index values.
	 */
	public static dojo.Coordinates getDomNodePosition(Element node) {
		dijit.ViewportDescription viewport = dijit.getViewport();
		dojo.Coordinates bb = dojo.position(node);
		dojo.Coordinates position = new dojo.Coordinates();
		// Bottom edge of the node, shifted by the viewport scroll offset. For example, t 100, y 20
		// and h 30 give 150.
		position.y = viewport.t + bb.y + bb.h;
		position.x = viewport.l + bb.x;
		position.h = node.offsetHeight;
		position.w = node.offsetWidth;
		return position;
	}

	public static interface IMatcher<T> extends IJSFunction {
		boolean isEqual(T o1, T o2);
	}

	@Overload
	public static <T> int indexOf(T[] array, T el) {
		return indexOf(array, el, (IMatcher<T>) JSConstants.VOID);
	}

	/**
	 * Returns the index of the element that is equal to the supplied one.
	 */
	public static <T> int indexOf(T[] array, T el, IMatcher<T> elementsMatcher) {
		// A null matcher falls back to JDojoX.isEqual. The supplied element is always passed
		// first.
		elementsMatcher = elementsMatcher != null ? elementsMatcher : new IMatcher<T>() {
			public boolean isEqual(T o1, T o2) {
				return JDojoX.isEqual(o1, o2);
			}
		};

		for(int i = 0; i < array.length; ++i) {
			if(elementsMatcher.isEqual(el, array[i])) {
				return i;
			}
		}

		// Returned when nothing matches. Otherwise the first matching index wins.
		return -1;
	}

}
