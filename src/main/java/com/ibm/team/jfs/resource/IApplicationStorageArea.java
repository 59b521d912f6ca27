package com.ibm.team.jfs.resource;

import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.IItemType;

/**
 * Item type resolved once at class load from the model's ApplicationStorageArea class name, under
 * the shared resource namespace.
 */
public abstract interface IApplicationStorageArea extends IResource, IApplicationStorageAreaHandle {
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
			ResourcePackage.eINSTANCE.getApplicationStorageArea().getName(), "com.ibm.team.jfs.resource");

	/**
	 * Get the authorization key used to restrict access to this particular ApplicationStorageArea.
	 * ApplicationStorageAreas are created with a default AuthKey that just requires the client to
	 * supply a preshared AuthKey string as a matching Password in a basic authentication.
	 * 
	 * @return Auth Key
	 */
	public abstract String getAuthKey();
}
