package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.json.JSONObject;

/**
 * The JSON handle of a project area, as stored in the project area property of a sync rule or an
 * external repository connection. It names the item by its type and item id, so that
 * {@link InteropRestClient} can fetch the project area from it.
 */
public class InteropProjectAreaHandle extends JSONObject {

	private static final long serialVersionUID = 1L;

	private static final String ITEMID_PROPERTY = "itemId"; //$NON-NLS-1$

	/**
	 * @param itemId
	 *            the item id of the project area; must not be <code>null</code> or empty
	 */
	public InteropProjectAreaHandle(String itemId) {
		if (itemId == null || itemId.length() == 0) {
			throw new IllegalArgumentException("The itemId argument must not be null or empty"); //$NON-NLS-1$
		}
		put(Item.ITEM_TYPE_NAME, RestProjectAreaImpl.PROJECT_AREA_ITEM_TYPE);
		put(Item.QUALIFIED_CLASS_NAME, RestProjectAreaImpl.QUALIFIED_CLASS_NAME);
		put(ITEMID_PROPERTY, itemId);
	}
}
