/*
 * Keeps a single static, page-wide map from view id to dijit widget, so views can be looked up,
 * replaced or discarded by id. Every caller shares this one map.
 */
package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSMap;

public class ViewCache extends DojoObject {

	private static JSMap<_Widget> viewCache = new JSMap<_Widget>();

	public static _Widget getView(String viewId) {
		Console.log("ViewCache.getView(): viewId=" + viewId); //$NON-NLS-1$
		return viewCache.get(viewId);
	}

	/**
	 * The match is by object identity, not by id. A null or undefined view, or an empty cache,
	 * gives false.
	 */
	public static boolean hasView(_Widget view) {
		if (Undefined.isDefined(view) && view != null) {
			_Widget[] allViews = viewCache.values();
			if (Undefined.isDefined(allViews) && allViews != null && allViews.length > 0) {
				for (_Widget v : allViews) {
					if (v == view) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static void addView(String viewId, _Widget view) {
		Console.log("ViewCache.addView(): viewId=" + viewId); //$NON-NLS-1$
		// Any widget already stored under this id is replaced without being destroyed.
		viewCache.remove(viewId);
		viewCache.put(viewId, view);
	}

	public static void removeView(String viewId) {
		Console.log("ViewCache.removeView(): viewId=" + viewId); //$NON-NLS-1$
		viewCache.remove(viewId);
	}

	/**
	 * With true, each cached widget is destroyed, with true passed on, before the map is cleared.
	 * With false, only the references are dropped.
	 */
	public static void invalidate(boolean destroy) {
		if (destroy) {
			for (_Widget view : viewCache.values()) {
				view.destroy(destroy);
			}
		}

		viewCache.clear();
	}

}
