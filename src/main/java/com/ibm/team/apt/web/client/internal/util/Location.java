/*
 * Reads location strings from the source DTO of a UI item. Items that are not UIItem instances
 * give Undefined.VALUE() instead of a string.
 */
package com.ibm.team.apt.web.client.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.web.client.internal.dto.UIItemDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

/**
 * 
 * Utility class for extracting locations from UI items
 * 
 */
public class Location extends DojoObject {

	public static String getItemURI(IUIItem uiItem) {
		// Only UIItem exposes a source DTO. Other IUIItem implementations fall through to the
		// undefined value.
		if (uiItem instanceof UIItem) {
			UIItemDTO source = ((UIItem)uiItem).getSource();
			return source.itemLocation;
		}
		return Undefined.VALUE();
	}

	public static String getNamedURI(IUIItem uiItem) {
		if (uiItem instanceof UIItem) {
			final UIItemDTO source = ((UIItem)uiItem).getSource();
			return source.namedLocation;
		}
		return Undefined.VALUE();
	}
}
