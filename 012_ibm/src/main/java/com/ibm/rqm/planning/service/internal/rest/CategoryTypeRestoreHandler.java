package com.ibm.rqm.planning.service.internal.rest;

import com.ibm.rqm.common.service.ITrashService;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ICategoryTypeHandle;
import com.ibm.rqm.planning.common.model.query.BaseCategoryTypeQueryModel;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.service.util.RestoreHandler;
import com.ibm.rqm.service.util.UnableToRestoreException;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * Restore handler for Category Types. Extends {@link RestoreHandler} to provide type-specific behaviour.
 *
 */
public class CategoryTypeRestoreHandler extends RestoreHandler<ICategoryType> {
	
	protected final CategoryTypeRestService categoryTypeRestService;
	protected final RestoreHandler<ICategory> categoryRestoreHandler;
	protected final IQueryService queryService;

	public CategoryTypeRestoreHandler(ITrashService<ICategoryType> trashService) {
		super(trashService);
		categoryTypeRestService = service.getService(CategoryTypeRestService.class);
		// The trash service must also be an AbstractService, or this cast throws
		// ClassCastException during construction.
		categoryRestoreHandler = new CategoryRestoreHandler(new CategoryPurgeHandler((AbstractService) trashService));
		queryService = service.getService(IQueryService.class);
	}
	

	/**
	 * Restoring a category type does no reindexing.
	 */
	@Override
	protected void reindex(ICategoryType restored) {
	}

	@Override
	protected IInformationArtifact getInformationArtifact(ICategoryType restored) {
		// Category types supply no information artifact.
		return null;
	}

	/*
	 * A restore of the Category Type should also restore all Categories it contains. 
	 */
	@Override
	protected void restoreRemnants(ICategoryType restored) throws TeamRepositoryException {
		// Contained categories are restored before the base class restores its own remnants.
		restoreCategories(restored);
		super.restoreRemnants(restored);
	}

	protected void restoreCategories(ICategoryType restored) throws TeamRepositoryException {
		ICategory[] categories = categoryTypeRestService.getCategoriesForType(restored);
		for(int i = 0; i < categories.length; i++) {
			try {
				// A category that cannot be restored is skipped, so the type restore still
				// succeeds. Any other TeamRepositoryException propagates and stops the loop.
				categoryRestoreHandler.restore(categories[i]);
			} catch(UnableToRestoreException e) {
				// Continue with restoring the other categories.
			}
		}
		
	}
	
	/**
	 *  For a specific Category Type, it can not be restored if one of the following conditions is met:
	 *	a. Parent Category Type is purged or archived
	 *	b. A Category Type with the same name exists and is not archived.
	 */
	@Override
	protected void assertRestorable(ICategoryType item) throws TeamRepositoryException {
		// The base checks run first. Only after they pass are the parent and duplicate-name rules
		// checked.
		super.assertRestorable(item);
		ICategoryTypeHandle parentHandle = item.getDependsOn();
		if (parentHandle != null) {
			ICategoryType parent = (ICategoryType) repoService.fetchItem(parentHandle,IRepositoryItemService.COMPLETE);
			// Purged is tested before archived, so a parent that is both gets the purge message.
			if (parent.isPurged()) {
				throw new UnableToRestoreException(Messages.getClientString("CATEGORY_RESTORE_FAILED_CATEGORYTYPE_PURGE", new Object[] {item.getName()}));
			} else if (parent.isArchived()) {
				throw new UnableToRestoreException(Messages.getClientString("CATEGORY_RESTORE_FAILED_CATEGORYTYPE_ARCHIVE", new Object[] {item.getName(), parent.getName()}));
			}
		}
		
		// Make sure there isn't a duplicate type that is not archived.
		ICategoryTypeRestService.ParamsGetCategoryTypes params = new ICategoryTypeRestService.ParamsGetCategoryTypes();
		// The lookup matches on name, scope and project area and leaves out archived types. The
		// isArchived test below checks this again.
		params.includeArchived = false;
		params.isArchived = false;
		params.itemType = item.getScope();
		params.processAreaUUID = item.getProjectArea().getItemId().getUuidValue();
		params.name = item.getName();
		ICategoryType existingCategoryType = categoryTypeRestService.getCategoryType(params);
		
		boolean duplicateTypeExists = (existingCategoryType != null && !existingCategoryType.isArchived());
		if (duplicateTypeExists ) {
			throw new UnableToRestoreException(Messages.getClientString("CATEGORYTYPE_RESTORE_FAILED_DUPLICATE_TYPE", new Object[] {existingCategoryType.getName()}));
		}
	}
	
	@Override
	protected void assertUniqueExternalId(ICategoryType item) throws TeamRepositoryException {
		String externalId = item.getExternalId();
		// A null or empty external id skips the uniqueness check.
		if(externalId != null && !externalId.isEmpty()) {
			// check if any other category types are in the same project area and have the same external id
			BaseCategoryTypeQueryModel.CategoryTypeQueryModel queryModel = BaseCategoryTypeQueryModel.CategoryTypeQueryModel.ROOT;
			
			IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
			IPredicate predicate = queryModel.projectArea()._eq(query.newItemHandleArg());
			predicate = predicate._and(queryModel.externalId()._eq(query.newStringArg()));
			predicate = predicate._and(queryModel.archived()._isFalse());
			query.filter(predicate);
			// A page size of 1 is enough, because a single live match in the project area is all
			// the check needs.
			IItemQueryPage page = queryService.queryItems(query, new Object[] {
					item.getProjectArea(),
					externalId
			}, 1);
			if(page.getResultSize() > 0) {
				IItem[] items = repoService.fetchItems(page.handlesAsArray(), IRepositoryItemService.COMPLETE);
				ICategoryType existingItem = (ICategoryType) items[0];
				// Whether the match counts as a conflict is decided by the base class overload.
				assertUniqueExternalId(item, existingItem, externalId);
			}
		}		
	}

}
