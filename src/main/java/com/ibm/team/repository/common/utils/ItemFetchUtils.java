package com.ibm.team.repository.common.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

import com.ibm.team.repository.common.IItem;

/**
 * Helps to fetch an item again with what it was fetched with.
 */
public final class ItemFetchUtils {

	private ItemFetchUtils() {
		// static methods only
	}

	/**
	 * @param item a state of an item, complete or with some of its properties
	 * @return null (all properties) for a complete state, else the names of the properties the
	 *         state holds
	 */
	public static String[] getFetchItemProperties(IItem item) {
		if (item.isComplete()) {
			return null;
		}
		EObject object = (EObject) item;
		List<String> properties = new ArrayList<String>();
		for (EStructuralFeature feature : object.eClass().getEAllStructuralFeatures()) {
			if (object.eIsSet(feature)) {
				properties.add(feature.getName());
			}
		}
		return properties.toArray(new String[properties.size()]);
	}
}
