/*
 * Provides create, read, update and delete for repository items of a single item type. Each public
 * entry point first passes its item or handle through checkItemType and then hands the work to the
 * repository item service. That service is looked up on every call. Create and update make the
 * same transactional save call. Read fetches the complete item. The string-array argument maps are
 * accepted but not read.
 */
package com.ibm.team.opaque.service.internal;

import com.ibm.team.opaque.common.internal.OpaquePackage;
import com.ibm.team.opaque.service.IOpaqueCrudService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Map;

public class OpaqueCrudService extends AbstractCrudService implements IOpaqueCrudService {
	
	/**
	 * Resolved once, when the class loads, from the registry by the model's type name and
	 * namespace; OpaqueRestService also uses it to create new items.
	 */
	static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(OpaquePackage.eINSTANCE.getOpaque().getName(), "com.ibm.team.opaque");
	
	/**
	 * Rejects a null handle and any handle whose type differs from ITEM_TYPE with a
	 * TeamRepositoryException naming the runtime class, so the item service is never reached with
	 * the wrong type.
	 */
	private void checkItemType(IItemHandle handle) throws TeamRepositoryException {
		if (handle == null) {
			throw new TeamRepositoryException("Null item handle passed to " + getClass().getName());
		}
		if (!ITEM_TYPE.equals(handle.getItemType())) {
			throw new TeamRepositoryException("Item of invalid item type \"" + handle.getItemType().getName() + "\" passed to " + getClass().getName());
		}
	}
	private IRepositoryItemService itemService() {
		return (IRepositoryItemService)getService(IRepositoryItemService.class);
	}

	@Override
	public IItemHandle createItem(IItem workingCopy, Map<String, String[]> args)
			throws TeamRepositoryException {
		checkItemType(workingCopy);
		// Create and update make this identical call, so the same working copy gives the same
		// result whichever entry point received it.
		return itemService().saveItemInTxn(workingCopy);
	}

	@Override
	public IItem readItem(IItemHandle handle, Map<String, String[]> parms)
			throws TeamRepositoryException {
		checkItemType(handle);
		return itemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
	}

	@Override
	public IItemHandle updateItem(IItem workingCopy, Map<String, String[]> args)
			throws TeamRepositoryException {
		checkItemType(workingCopy);
		return itemService().saveItemInTxn(workingCopy);
	}

	@Override
	public void deleteItem(IItemHandle handle, Map<String, String[]> args)
			throws TeamRepositoryException {
		checkItemType(handle);
		itemService().deleteItem(handle);
	}

	/**
	 * Hands AbstractCrudService the same per-call lookup used by the methods above.
	 */
	@Override
	protected IRepositoryItemService getItemService() {
		return itemService();
	}

	
}
