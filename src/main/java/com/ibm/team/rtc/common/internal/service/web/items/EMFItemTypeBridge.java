/*
 * Converts between an IItemType and a "namespaceURI:name" string; fromIdentifier splits on colons
 * and looks the type up in the registry by name and namespace.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import com.ibm.team.repository.common.IItemType;

public class EMFItemTypeBridge {

	public static String toIdentifier(IItemType itemType) {
		return itemType.getNamespaceURI() + ":" + itemType.getName();
	}

	public static IItemType fromIdentifier(String itemType) {
		String[] segements = itemType.split(":");
		return IItemType.IRegistry.INSTANCE.getItemType(segements[1], segements[0]);
	}

}
