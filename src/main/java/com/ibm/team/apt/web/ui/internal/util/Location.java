/*
 * Reads the item or named location from the DTO behind a UIItem; any other item type yields the
 * undefined value cast to String.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.web.client.internal.dto.UIItemDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class Location extends DojoObject {

	public static String getItemURI(IUIItem item) {
		if (item instanceof UIItem) {
			UIItemDTO source = ((UIItem) item).getSource();
			return source.itemLocation;
		}
		return (String) Undefined.VALUE();
	}

	public static String getNamedURI(IUIItem item) {
		if (item instanceof UIItem) {
			UIItemDTO source = ((UIItem) item).getSource();
			return source.namedLocation;
		}
		return (String) Undefined.VALUE();
	}
}
