/*
 * Serves reads and writes of a category value set, an item holding a category type, a key category
 * and a list of category handles. A post finds the set by item id, or by category type and key
 * through the category REST service. If that fails it searches the items saved in the current
 * transaction, and it creates a fresh item when both miss. It applies removals before additions on
 * a working copy, saves only if the list changed, and returns a DTO listing each value's id and
 * name. save sends a transaction request through the same post path.
 */
package com.ibm.rqm.planning.service.internal.rest;

import com.ibm.rqm.common.rest.doc.transaction.TransactionItem;
import com.ibm.rqm.common.service.save.ITransactionStatus;
import com.ibm.rqm.common.service.save.TransactionStatus;
import com.ibm.rqm.common.service.util.PagedQueryUtil;
import com.ibm.rqm.common.service.util.RestUtils;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ICategoryTypeHandle;
import com.ibm.rqm.planning.common.ICategoryValueSet;
import com.ibm.rqm.planning.common.ICategoryValueSetHandle;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
import com.ibm.rqm.planning.common.web.rest.dto.CategoryMinimalDTO;
import com.ibm.rqm.planning.common.web.rest.dto.CategoryValueSetDTO;
import com.ibm.rqm.planning.common.web.rest.dto.RestFactory;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;

import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;

/**
 * REST Service class for implementing the {@link ICategoryValueSetRestService}.
 *
 */
public class CategoryValueSetRestService extends AbstractService implements ICategoryValueSetRestService {
	/**
	 * synchronized makes concurrent posts to this service instance run one at a time, so the
	 * lookup-or-create below is not interleaved between them.
	 */
	@Override
	public synchronized CategoryValueSetDTO postCategoryValueSet(ParamsPostCategoryValueSet params) throws TeamRepositoryException {

		// Unpack the parameters
		UUID itemId = RestUtils.isParameterSet(params.itemId) ? UUID.valueOf(params.itemId) : null;
		// A parameter that is not set becomes null here, and the lookup below then relies on the
		// other identifiers.
		UUID categoryType = RestUtils.isParameterSet(params.categoryType) ? UUID.valueOf(params.categoryType) : null;
		UUID key = RestUtils.isParameterSet(params.key) ? UUID.valueOf(params.key) : null;

		// Get the value set
		ICategoryValueSet valueSet = getCategoryValueSet(itemId, categoryType, key);
		// Falling back to the transaction means a value set saved earlier in the same transaction
		// is edited rather than created a second time.
		if (valueSet == null) {
			valueSet = CategoryRestCommon.findCategoryValueSetFromCurrentTransaction((IRepositoryItemService)getService(IRepositoryItemService.class), (ITransactionService) getService(ITransactionService.class), categoryType, key);
		}
		if (valueSet == null) {
			// A new item gets its category type and key as handles built from the request ids; it
			// holds no values until the additions below.
			valueSet = (ICategoryValueSet)ICategoryValueSet.ITEM_TYPE.createItem();

			valueSet.setCategoryType((ICategoryTypeHandle)ICategoryType.ITEM_TYPE.createItemHandle(categoryType, null));
			valueSet.setKey((ICategoryHandle)ICategory.ITEM_TYPE.createItemHandle(key, null));
		} else {
			// An existing set is changed only through its working copy.
			valueSet = (ICategoryValueSet)valueSet.getWorkingCopy();
		}

		boolean needToSave = false;
		// Removals run first. Each id is matched by item id through findIn, because the handle
		// built here is a different object from those in the list; ids not in the set are skipped.
		if (RestUtils.isParameterSet(params.valuesRemoved)) {
			for (String value : params.valuesRemoved) {
				ICategoryHandle category = (ICategoryHandle)ICategory.ITEM_TYPE.createItemHandle(UUID.valueOf(value), null);
				
				List<ICategoryHandle> values = valueSet.getValues();
				ICategoryHandle found = (ICategoryHandle)findIn(values.toArray(new ICategoryHandle[values.size()]),category);
				
				if (found != null) {
					// Removes the matched handle from the list returned by getValues.
					values.remove(found);
					needToSave = true;
				}
			}
		}
		// Additions skip ids already present, so values {A} with valuesAdded [A, B] ends as {A, B}
		// after one add. An id that is both removed and added is removed first and then added
		// back.
		if (RestUtils.isParameterSet(params.valuesAdded)) {
			for (String value : params.valuesAdded) {
				if (!isContained(value, valueSet.getValues())) {
					ICategoryHandle category = (ICategoryHandle)ICategory.ITEM_TYPE.createItemHandle(UUID.valueOf(value), null);
					valueSet.getValues().add(category);
					needToSave = true;
				}
			}
		}

		// Nothing is saved when no value changed, including a freshly created set with no
		// additions; the DTO is then built from the unsaved item.
		if (needToSave) {
			valueSet = saveValueSet(valueSet);
		}

		return toDTO(valueSet);
	}

	/**
	 * Compares the request string exactly against each handle's UUID string, without parsing it.
	 */
	private boolean isContained(String categoryUuid, List<ICategoryHandle> values) {
		for (ICategoryHandle value : values) {
			if (categoryUuid.equals(value.getItemId().getUuidValue())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike the post, a read neither searches the current transaction nor creates a set, and it
	 * returns null when no set is found.
	 */
	@Override
	public CategoryValueSetDTO getCategoryValueSetDTO(ParamsGetCategoryValueSet params) throws TeamRepositoryException {
		
		// Unpack the parameters
		UUID itemId = RestUtils.isParameterSet(params.itemId) ? UUID.valueOf(params.itemId) : null;
		UUID categoryType = RestUtils.isParameterSet(params.categoryType) ? UUID.valueOf(params.categoryType) : null;
		UUID key = RestUtils.isParameterSet(params.key) ? UUID.valueOf(params.key) : null;


		// Get the value set
		ICategoryValueSet valueSet = getCategoryValueSet(itemId, categoryType, key);
		return toDTO(valueSet);
	}

	/**
	 * Return the value set identified by <code>itemId</code> or <code>categoryType</code> and <code>key</code>.
	 * @param itemId The item id of the value set, or <code>null</code>.
	 * @param categoryType The item id of the category type, used when <code>itemId</code> is <code>null</code>.
	 * @param key The item id of the key category, used when <code>itemId</code> is <code>null</code>.
	 * @throws TeamRepositoryException Any problems.
	 */
	public ICategoryValueSet getCategoryValueSet(UUID itemId, UUID categoryType, UUID key) throws TeamRepositoryException {
		// An item id takes precedence, and category type and key are then ignored. Without an item
		// id both must be non-null, which the asserts check only when assertions are enabled.
		ICategoryValueSet valueSet;
		if (itemId != null) {
			ICategoryValueSetHandle handle = (ICategoryValueSetHandle)ICategoryValueSet.ITEM_TYPE.createItemHandle(itemId, null);
			valueSet = (ICategoryValueSet)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(handle, IRepositoryItemService.COMPLETE);
		} else {
			assert categoryType != null;
			assert key != null;
			valueSet = ((ICategoryRestService)getService(ICategoryRestService.class)).getCategoryValueSet(categoryType, key);
		}
		return valueSet;
	}

	private CategoryValueSetDTO toDTO(ICategoryValueSet valueSet) throws TeamRepositoryException {
		// A missing value set maps to a null DTO.
		if (valueSet == null) {
			return null;
		}
		CategoryValueSetDTO dto = RestFactory.eINSTANCE.createCategoryValueSetDTO();
		dto.setItemId(valueSet.getItemId());
		dto.setStateId(valueSet.getStateId());
		
		dto.setCategoryTypeItemId(valueSet.getCategoryType().getItemId());
		dto.setKey(valueSet.getKey().getItemId());
		
		List<ICategoryHandle> categoryHandles = valueSet.getValues();
		
		ICategoryHandle[] handleArray = (ICategoryHandle[])categoryHandles.toArray(new ICategoryHandle[categoryHandles.size()]);
		// All value categories are fetched in one bulk call with complete properties, and each
		// becomes a minimal DTO carrying only its id and name.
		IItem[] result = fetchItemsBulk(handleArray, IRepositoryItemService.COMPLETE);
		for (IItem categoryItem : result) {
			ICategory category = (ICategory)categoryItem;
			CategoryMinimalDTO catDTO = RestFactory.eINSTANCE.createCategoryMinimalDTO();
			catDTO.setItemId(category.getItemId());
			catDTO.setName(category.getName());
			dto.getValues().add(catDTO);
		}
		
		return dto;
	}

	/**
	 * Fetch all the items corresponding to the given handles.
	 * @param itemHandles Cannot be <code>null</code>.
	 * @param properties Can be <code>null</code>.
	 */
	public IItem[] fetchItemsBulk(IItemHandle[] itemHandles, String[] properties) throws TeamRepositoryException {
		// Delegates to the paged bulk fetch, using this service's repository item service.
		return PagedQueryUtil.fetchItemsBulk(itemHandles, properties, ((IRepositoryItemService) getService(IRepositoryItemService.class)));
	}

	/**
	 * Save the value set represented by the working copy.
	 */
	private ICategoryValueSet saveValueSet(ICategoryValueSet wc) throws TeamRepositoryException {
		// The item returned by the save replaces the working copy, so the DTO is built from the
		// saved item.
		ICategoryValueSet savedValueSet = (ICategoryValueSet) TransactionUtils.saveItem((IRepositoryItemService) getService(IRepositoryItemService.class), wc);
		return savedValueSet;
	}

	/**
	 * Runs the post with the request parameters and reports OK status with the resulting item id
	 * and DTO; failures propagate as exceptions.
	 */
	@Override
	public ITransactionStatus save(TransactionItem obj, ParamsPostCategoryValueSet params) throws TeamRepositoryException {
		CategoryValueSetDTO result = postCategoryValueSet(params);
		return new TransactionStatus(Status.OK_STATUS, result.getItemId(), (EObject) result);
	}
	
	public void linkAdded(IReference ref) throws TeamRepositoryException {
		// not implemented at this point
	}
	
	/**
	 * Archive follow-up always throws for value sets.
	 */
	public void archiveFollowUp(IItemHandle itemHandle) throws TeamRepositoryException {
		throw new TeamRepositoryException("archiveFollowUp Not Supported");
	}
	
	/**
	 * Scans the handles in order and returns the first one with the same item id, or null.
	 */
	private static IItemHandle findIn(IItemHandle[] handles, IItemHandle handle) {
        for (int i = 0; i < handles.length; i++) {
            if (handle.getItemId().equals(handles[i].getItemId())) {
                return handles[i];
            }
        }
        return null;
    }

}
