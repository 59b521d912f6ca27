package com.ibm.team.apt.internal.client.util;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

/**
 * This class provides some utilities methods that have to do with item manipulations
 * 
 */
public class Items {

	/**
	 * Collects the names of the properties of the item's type that are explicitly set on this
	 * item. An item with none set gives an empty set.
	 */
	public static Set<String> setProperties(IItem item) {
		Set<String> result = new HashSet<String>();
		Iterator i = ((ItemType) item.getItemType()).propertyNames().iterator();
		while (i.hasNext()) {
			String propertyName = (String) i.next();
			if (item.isPropertySet(propertyName)) {
				result.add(propertyName);
			}
		}
		return result;
	}

	public static List<String> allProperties(IItem item) {
		// Lists every property of the item's type, whether set or not.
		return ((ItemType) item.getItemType()).propertyNames();
	}

	/**
	 * Sets the repository origin on the given item and all its children.
	 * @param item the item to set
	 * @param origin the repository
	 */
	public static void setOrigin(IItem item, ITeamRepository origin) {
		// The identity map acts as the visited set, keyed by object reference, so cycles through
		// cross references end instead of recursing forever.
		setOrigin((EObject)item, origin, new IdentityHashMap());
	}
	
	private static void setOrigin(EObject object, ITeamRepository origin, Map<EObject, ?> visited) {
		if (visited.containsKey(object))
			return;
		
		// The object is marked before descending, so a reference back to it stops the recursion.
		visited.put(object, null);
		
		if (object instanceof ItemHandle) {
			ItemHandle itemHandle = (ItemHandle) object;
			itemHandle.setOrigin(origin);
		}
		
		Iterator iter = object.eContents().iterator();
		while (iter.hasNext()) {
			EObject child = (EObject) iter.next();
			setOrigin(child, origin, visited);
		}
		
		// Cross-referenced objects get the origin too, not only contained children.
		iter = object.eCrossReferences().iterator();
		while (iter.hasNext()) {
			EObject child = (EObject) iter.next();
			setOrigin(child, origin, visited);
		}
	}

	/**
	 * Return a location of the item
	 * 
	 * @param item
	 * @return
	 */
	public static Location createLocation(IItem item) {
		ITeamRepository repository = PlanningClientPlugin.getTeamRepository(item);
		return Location.itemLocation(item, repository.publicUriRoot());
	}

	/**
	 * Return the UUID corresponding to the given string. The string must
	 * be correctly formatted, as output by UUID.toString().
	 * 
	 * @param uuid the UUID
	 * @return the UUID object or null if uuid is null, empty or poorly
	 *         formatted
	 */
	public static UUID getUUID(String uuid) {
		// Null or empty input yields null without attempting a parse.
		if (uuid == null || uuid.length() == 0)
			return null;

		try {
			return UUID.valueOf(uuid);
		} catch (IllegalArgumentException e) {
			// Invalid format, just return null
			return null;
		}
	}
}
