/*
 * Serves REST requests for custom attributes of a project area: it builds filtered item queries,
 * turns results into DTOs, and creates or updates an attribute under a bucket lock.
 * getCustomAttributes picks one of five query builders from whichever request parameters are set
 * and binds positional arguments in the order that builder declared them. getCustomAttribute, the
 * DTO methods, the identifier check and the duplicate checks all reuse it. postCustomAttribute
 * validates input, builds a new item or edits a working copy, then saves it in a transaction
 * locked on scope plus name, trying up to ten times on lock collisions. Inside that transaction,
 * duplicate names are checked against committed items and against items saved earlier in the same
 * transaction.
 */
package com.ibm.rqm.planning.service.internal.rest;

import com.ibm.rqm.common.item.enhance.impl.EnhancedItemFactory;
import com.ibm.rqm.common.rest.doc.transaction.TransactionItem;
import com.ibm.rqm.common.service.BucketLockCollisionException;
import com.ibm.rqm.common.service.IBucketLockService;
import com.ibm.rqm.common.service.save.ITransactionStatus;
import com.ibm.rqm.common.service.save.TransactionStatus;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.ContributorDTOManager;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.integration.common.DuplicateResourceException;
import com.ibm.rqm.planning.common.ICustomAttribute;
import com.ibm.rqm.planning.common.model.CustomAttributeType;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.model.query.BaseCustomAttributeQueryModel;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.rest.dto.CustomAttributeDTO;
import com.ibm.rqm.planning.common.web.rest.dto.ItemDTO;
import com.ibm.rqm.planning.common.web.rest.dto.RestFactory;
import com.ibm.rqm.process.deployment.IPermissionService;
import com.ibm.rqm.service.util.PurgeHandler;
import com.ibm.rqm.service.util.RestoreHandler;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;

/**
 * Implementation of the Custom Attribute Rest Service Interface.
 */

public class CustomAttributeRestService extends TestArtifactRestCommon implements ICustomAttributeRestService {

	/**
	 * Finds one attribute by project area and item id; it declares two UUID arguments, which
	 * getCustomAttributes binds as project area first, then item id.
	 */
	private static IItemQuery createCustomAttributeByItemIdQuery() {

		IItemQuery query = IItemQuery.FACTORY
				.newInstance(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT);

		// No archived or purged filter is applied here, so an item id lookup returns the attribute
		// whatever its state and ignores scope.
		IPredicate predicate = BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.projectArea().itemId()._eq(query.newUUIDArg())
				._and(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.itemId()._eq(query.newUUIDArg()));
		query.filter(predicate);

		return query;
	}

	/**
	 * Matches by project area, scope and identifier; the arguments are bound in the order UUID,
	 * scope enum, identifier string.
	 */
	private static IItemQuery createCustomAttributeByScopeAndIdentifierQuery(final boolean includeArchived) {

		IItemQuery query = IItemQuery.FACTORY
				.newInstance(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT);

		IPredicate predicate = BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.projectArea().itemId()._eq(query.newUUIDArg())._and(
				BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.scope()._eq(query.newEnumArg())._and(
						BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.identifier()._eq(
								query.newStringArg())));
		// The archived filter adds no argument, so the parameter array stays at three entries
		// either way.
		if (!includeArchived) {
			predicate = predicate._and(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.archived()
					._isFalse());
		}
		query.filter(predicate);

		return query;
	}

	/**
	 * Lists every attribute of a project area and scope, sorted by name. The flags are tested in
	 * strict precedence: isPurged beats isNotPurged, which beats isArchived, which beats
	 * includeArchived. For example isPurged=true with isArchived=true returns purged items
	 * whatever their archive state.
	 */
	private static IItemQuery createAllCustomAttributesByScopeQuery(final boolean includeArchived,
			final boolean isArchived, final boolean isPurged, final boolean isNotPurged) {

		IItemQuery query = IItemQuery.FACTORY
				.newInstance(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT);

		IPredicate predicate = BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.projectArea().itemId()._eq(query.newUUIDArg())._and(
				BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.scope()._eq(query.newEnumArg()));

		if (isPurged) {
			predicate = predicate._and(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.purged()._isTrue());
		} else if (isNotPurged) {
			predicate = predicate
					._and(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.purged()._isFalse());
		} else if (isArchived) {
			// isArchived selects items that are archived but not purged.
			predicate = predicate._and(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.archived()
					._isTrue())._and(
					BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.purged()._isFalse());
		} else if (!includeArchived) {
			// Only reached when no purge or archive flag is set; if includeArchived is true
			// instead, no state filter is added at all, so purged items appear too.
			predicate = predicate._and(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.archived()
					._isFalse());
		}

		query.filter(predicate);
		// Ascending name order gives a stable listing for the caller.
		query.orderByAsc(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.name());

		return query;
	}

	/**
	 * Matches a name within a project area and scope without regard to case, because both the
	 * column and the argument are uppercased; "Risk" matches "RISK".
	 */
	private static IItemQuery createCustomAttributeByScopeAndNameQuery(final boolean includeArchived) {

		IItemQuery query = IItemQuery.FACTORY
				.newInstance(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT);

		IPredicate predicate = BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.projectArea().itemId()._eq(query.newUUIDArg())._and(
				BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.scope()._eq(query.newEnumArg()));

		if (!includeArchived) {
			predicate = predicate._and(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.archived()
					._isFalse());
		}
		// The name condition is appended last, so its string argument is bound third, after the
		// UUID and the scope enum.
		predicate = predicate._and(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.name()._upper()
				._eq(query.newStringArg()._upper()));
		query.filter(predicate);

		return query;
	}

	/**
	 * Same flag precedence as the scoped listing, but filtered only by project area, so it takes a
	 * single UUID argument.
	 */
	private static IItemQuery createAllCustomAttributesQuery(final boolean includeArchived, final boolean isArchived,
			final boolean isPurged, final boolean isNotPurged) {

		IItemQuery query = IItemQuery.FACTORY
				.newInstance(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT);

		IPredicate predicate = BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.projectArea().itemId()._eq(query.newUUIDArg());

		if (isPurged) {
			predicate = predicate._and(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.purged()._isTrue());
		} else if (isNotPurged) {
			predicate = predicate
					._and(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.purged()._isFalse());
		} else if (isArchived) {
			predicate = predicate._and(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.archived()
					._isTrue())._and(
					BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.purged()._isFalse());
		} else if (!includeArchived) {
			predicate = predicate._and(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.archived()
					._isFalse());
		}
		query.filter(predicate);
		query.orderByAsc(BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT.name());

		return query;
	}

	@Override
	public ICustomAttribute[] getCustomAttributes(final ParamsGetCustomAttributes params) throws TeamRepositoryException {
		// Query choice follows a fixed precedence: itemId, then scope with identifier, then scope
		// with name, then scope alone, then none. A request carrying both identifier and name is
		// matched on identifier only.
		IItemQuery query = null;

		Object[] queryParams = IQueryService.EMPTY_PARAMETERS;

		if (RestUtils.isParameterSet(params.itemId)) {
			query = createCustomAttributeByItemIdQuery();
			queryParams = new Object[] { params.processAreaUUID, UUID.valueOf(params.itemId) };
		} else if (RestUtils.isParameterSet(params.scope) && RestUtils.isParameterSet(params.identifier)) {
			query = createCustomAttributeByScopeAndIdentifierQuery(params.includeArchived);
			// The scope string is turned into the enum value the query's enum argument expects.
			queryParams = new Object[] { params.processAreaUUID, ItemScope.getByName(params.scope), params.identifier };
		} else if (RestUtils.isParameterSet(params.scope) && RestUtils.isParameterSet(params.name)) {
			query = createCustomAttributeByScopeAndNameQuery(params.includeArchived);
			queryParams = new Object[] { params.processAreaUUID, ItemScope.getByName(params.scope), params.name };
		} else if (RestUtils.isParameterSet(params.scope)) {
			query = createAllCustomAttributesByScopeQuery(params.includeArchived, params.isArchived, params.isPurged,
					params.isNotPurged);
			queryParams = new Object[] { params.processAreaUUID, ItemScope.getByName(params.scope) };
		} else {
			query = createAllCustomAttributesQuery(params.includeArchived, params.isArchived, params.isPurged,
					params.isNotPurged);
			queryParams = new Object[] { params.processAreaUUID };
		}

		// Results are requested in pages of 512; getAllItemsForPages collects every page into one
		// list, so the array below holds all matches.
		IItemQueryPage page = ((IQueryService) getService(IQueryService.class)).queryItems(query, queryParams, 512);

		List<IItem> results = getAllItemsForPages(page);
		return results.toArray(new ICustomAttribute[results.size()]);
	}

	@Override
	public ICustomAttribute getCustomAttribute(final ParamsGetCustomAttributes params) throws TeamRepositoryException {

		// Zero matches yields null below, exactly one yields that attribute, and two or more raise
		// an error carrying the count.
		ICustomAttribute[] customAttributes = getCustomAttributes(params);

		// If there is more than one custom attribute that matches, then
		// something gone wrong and the system is not in the expected state
		if (customAttributes != null && customAttributes.length > 1) {
			throw new TeamRepositoryException(Messages.getClientString("CustomAttributeRestService.TooMany",
					customAttributes.length));
		}

		// Only if there is only one Attribute that match the params set should
		// we pass it back out.
		// Otherwise null is returned.
		return (customAttributes != null && customAttributes.length == 1) ? customAttributes[0] : null;
	}

	@Override
	public CustomAttributeDTO[] getCustomAttributesDTO(final ParamsGetCustomAttributes params) throws TeamRepositoryException {
		// Same filtering as getCustomAttributes, converted with toDTO in the same order.
		return toDTO(getCustomAttributes(params));
	}

	@Override
	public ICustomAttribute postCustomAttribute(final ParamsPostCustomAttribute params) throws TeamRepositoryException {
		ICustomAttribute customAttribute = null;

		// Create, edit and archive each assert a separate action of the same permission operation.
		IPermissionService permissionSvc = (IPermissionService) getService(IPermissionService.class);

		if (params.newCustomAttribute) {
			// Creating a new CustomAttribute

			ItemScope scope = ItemScope.getByName(params.scope);
			// Both lookups run before validation; the checks below use a null result to tell an
			// invalid value apart from a missing one.
			CustomAttributeType type = CustomAttributeType.getByName(params.type);

			// Check permissions
			permissionSvc.assertPermissionProcessArea(params.processArea,
					"com.ibm.rqm.planning.customattribute.save", "create");

			// Ensure params are set and valid
			if (!RestUtils.isParameterSet(params.scope)) {
				throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", "scope"));
			} else if (scope == null) {
				throw new TeamRepositoryException(Messages.getClientString(
						"Planning_InvalidValueForParameter", params.scope, "scope"));
			}

			if (!RestUtils.isParameterSet(params.name)) {
				throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", "name"));
			}

			if (!RestUtils.isParameterSet(params.type)) {
				throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", "type"));
			} else if (type == null) {
				throw new TeamRepositoryException(Messages.getClientString(
						"Planning_InvalidValueForParameter", params.type, "type"));
			}

			// An explicit identifier must be a valid element name and unused in this scope,
			// archived attributes included; otherwise one is derived from the name.
			if (RestUtils.isParameterSet(params.identifier)) {
				if (!CommonUtils.isElementNameValid(params.identifier)) {
					throw new TeamRepositoryException(Messages.getClientString(
							"Planning_InvalidValueForParameter", params.identifier, "identifier"));
				}
				// Make sure the value in the identifier is not already in use
				if (isIdentifierInUse(params.processArea, params.scope, params.identifier)) {
					throw new TeamRepositoryException(Messages.getClientString("CustomAttributeRestService_IdentifierInUse", params.identifier, "identifier"));
				}
			} else {
				// Generate a valid identifier based on the name.
				params.identifier = generateValidIdentifier(params.processArea, params.scope, params.name);
			}

			// Make sure the name is not already in use
			ParamsGetCustomAttributes getParams = new ParamsGetCustomAttributes();
			// Name uniqueness is checked case-insensitively among unarchived attributes of the
			// same scope, so an archived attribute does not block reuse of its name.
			getParams.processAreaUUID = UUID.valueOf(params.processArea);
			getParams.scope = params.scope;
			getParams.name = params.name;
			getParams.includeArchived = false;
			if (getCustomAttributes(getParams).length != 0) {
				throw new TeamRepositoryException(Messages.getClientString("CustomAttributeRestService_NameInUse", params.name));
			}

			// The new item takes its project area from params.processArea; scope and type are the
			// enum values validated above.
			customAttribute = (ICustomAttribute) ICustomAttribute.ITEM_TYPE.createItem();
			customAttribute.setProjectArea((IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
					UUID.valueOf(params.processArea), null));
			customAttribute.setScope(scope);
			customAttribute.setName(params.name);
			customAttribute.setRequired(params.required);
			customAttribute.setIdentifier(params.identifier);
			customAttribute.setType(type);
			if (params.description != null) {
				// Descriptions are stored trimmed on both create and update.
				customAttribute.setDescription(params.description.trim());
			}
		} else {
			// Updating an existing CustomAttribute
			IItemHandle itemHandle = getItemHandle(ICustomAttribute.ITEM_TYPE, params.itemId);
			// A working copy is edited and saved rather than the fetched item.
			IItem item = getItemService().fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
			customAttribute = (ICustomAttribute) item.getWorkingCopy();
			// Edit and archive permissions are asserted against the attribute's own project area,
			// not the one given in the request.
			final String attributeProcessArea = customAttribute.getProjectArea().getItemId().getUuidValue();

			// Check permissions
			permissionSvc.assertPermissionProcessArea(attributeProcessArea,
					"com.ibm.rqm.planning.customattribute.save", "edit");

			// A null name or description leaves the stored value unchanged.
			if (params.name != null) {
				customAttribute.setName(params.name);
			}
			if (params.description != null) {
				customAttribute.setDescription(params.description.trim());
			}

			// Handle archive/unarchive of the CustomAttribute
			if (params.archive != customAttribute.isArchived()) {
				// Check permissions
				permissionSvc.assertPermissionProcessArea(attributeProcessArea,
						"com.ibm.rqm.planning.customattribute.save", "archive");

				// The archive permission is only demanded when the archived state actually
				// changes.
				customAttribute.setArchived(params.archive);
			}
			// Unlike name and description, required is always overwritten from the request on
			// update.
			customAttribute.setRequired(params.required);
		}

		// Save the CustomAttribute
		String scope = customAttribute.getScope().getName();
		ICustomAttribute custAttrib = null;
		// The lock's project area comes from params.processArea in both the create and update
		// branches.
		final IProjectAreaHandle processArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
				UUID.valueOf(params.processArea), null);
		// The lock key joins scope name and attribute name with no separator; scope "S" and name
		// "Risk" give "SRisk".
		final String bucketKey = new StringBuilder(String.valueOf(scope)).append(customAttribute.getName()).toString();
		final IBucketLockService bucketLockService = (IBucketLockService) getService(IBucketLockService.class);
		// A final alias is needed so the anonymous transaction runnable can read the attribute.
		final ICustomAttribute attribute = customAttribute;

		// Up to ten lock attempts; attempt numbers run from 0 to 9.
		for (int attempt = 0; attempt < 10; attempt++) {
			try {
				custAttrib =
						bucketLockService.runInTransactionS(new ITransactionRunnable<ICustomAttribute>() {

							@Override
							public ICustomAttribute run() throws TeamRepositoryException {
								// Both duplicate checks run inside the locked transaction, so no
								// other save holding the same lock can commit the same name
								// between the check and the save.
								assertNoDuplicate(attribute);
								assertNoDuplicateOnUncommitedItems(attribute);
								return (ICustomAttribute) TransactionUtils.saveItem(getItemService(), attribute);
							}

						}, processArea, new StringBuilder(String.valueOf(scope)).append(ICustomAttribute.ITEM_TYPE.getName()).toString(), bucketKey);
				// Leave the retry loop as soon as one transaction succeeds; custAttrib then holds
				// the saved item.
				break;
			} catch (BucketLockCollisionException e) {
				// After a collision the committed state is rechecked, so a competing save that
				// took the same name fails at once with name-in-use instead of retrying.
				assertNoDuplicate(attribute);
				// On the tenth collision the lock error is rethrown with "BucketLock" in its
				// message replaced by "Custom Attribute".
				if (9 == attempt) {
					String message = e.getLocalizedMessage();
					message = message.replace("BucketLock", "Custom Attribute");
					throw new TeamRepositoryException(message, e);
				}
			}
		}

		return custAttrib;
	}

	@Override
	public CustomAttributeDTO postCustomAttributeDTO(final ParamsPostCustomAttribute params) throws TeamRepositoryException {
		// Wraps the single saved attribute in an array to reuse toDTO, then takes its only
		// element.
		return toDTO(new ICustomAttribute[] { postCustomAttribute(params) })[0];
	}

	@Override
	public ITransactionStatus save(final TransactionItem item, final ParamsPostCustomAttribute wrapper)
			throws TeamRepositoryException {
		ICustomAttribute result = postCustomAttribute(wrapper);
		// Reports success with the saved item's id and the item itself; validation or save
		// failures surface as exceptions from postCustomAttribute.
		return new TransactionStatus(Status.OK_STATUS, result.getItemId(), (EObject) result);
	}

	@Override
	public void linkAdded(final IReference link) throws TeamRepositoryException {
	}

	@Override
	public RestoreHandler<ICustomAttribute> getRestoreHandler() {
		// Raw casts adapt the handler types to the generic return types.
		return (RestoreHandler) new CustomAttributeRestoreHandler(this);
	}

	@Override
	public PurgeHandler<ICustomAttribute> getPurgeHandler() {
		return (PurgeHandler) new CustomAttributePurgeHandler(this);
	}

	/**
	 * Output order matches input order, one DTO per attribute.
	 */
	public CustomAttributeDTO[] toDTO(final ICustomAttribute[] customAttributes) throws TeamRepositoryException {
		List<CustomAttributeDTO> dtoList = new ArrayList<CustomAttributeDTO>();

		for (ICustomAttribute customAttribute : customAttributes) {
			dtoList.add(customAttributeToDTO(customAttribute));
		}

		return dtoList.toArray(new CustomAttributeDTO[dtoList.size()]);
	}

	/**
	 * Purged attributes get only id, name, state flags and modification data; all others also get
	 * identifier, description, scope, type, required, state id and project area.
	 */
	public CustomAttributeDTO customAttributeToDTO(final ICustomAttribute customAttribute) throws TeamRepositoryException {
		CustomAttributeDTO dto = RestFactory.eINSTANCE.createCustomAttributeDTO();
		dto.setItemId(customAttribute.getItemId().getUuidValue());
		dto.setName(customAttribute.getName());

		dto.setArchived(customAttribute.isArchived());
		dto.setPurged(customAttribute.isPurged());

		// The timestamp is sent as milliseconds since the epoch in string form.
		if (customAttribute.modified() != null) {
			dto.setModified(Long.toString(customAttribute.modified().getTime()));
		}
		// Don't bother fetching the modified by if not needed
		IContributorHandle modifiedBy = customAttribute.getModifiedBy();
		// The contributor is fetched only for archived or purged attributes, saving a repository
		// read for active ones.
		if (modifiedBy != null && (customAttribute.isArchived() || customAttribute.isPurged())) {
			IContributor contributor = (IContributor) getItemService().fetchItem((IItemHandle) modifiedBy, null);
			dto.setModifiedBy(ContributorDTOManager.getInstance().getContributorDTO(contributor));
		}

		// If this Artifact has been purged, only the above fields need to be
		// set.
		if (customAttribute.isPurged()) {
			return dto;
		}

		dto.setIdentifier(customAttribute.getIdentifier());

		dto.setDescription(customAttribute.getDescription());
		dto.setScope(customAttribute.getScope().getName());
		dto.setType(customAttribute.getType().getName());
		dto.setRequired(customAttribute.isRequired());

		// The state id identifies the exact saved version of the attribute.
		dto.setStateId(customAttribute.getStateId().getUuidValue());

		// The project area is sent as a bare item DTO carrying only its id.
		ItemDTO projectAreaDTO = RestFactory.eINSTANCE.createItemDTO();
		projectAreaDTO.setItemId(customAttribute.getProjectArea().getItemId().getUuidValue());
		dto.setProjectArea(projectAreaDTO);

		return dto;
	}

	private boolean isIdentifierInUse(final String processAreaId, final String scope, final String identifier)
			throws TeamRepositoryException {
		ParamsGetCustomAttributes getParams = new ParamsGetCustomAttributes();
		getParams.processAreaUUID = UUID.valueOf(processAreaId);
		getParams.identifier = identifier;
		getParams.scope = scope;
		// Archived attributes are included, so their identifiers stay reserved.
		getParams.includeArchived = true;
		ICustomAttribute[] attributes = getCustomAttributes(getParams);
		// Make sure the value in the identifier is not already in use
		return (attributes.length != 0);
	}

	private String generateValidIdentifier(final String processAreaId, final String scope, final String name)
			throws TeamRepositoryException {
		String identifier = name.trim();
		// The trimmed name is cut to at most 100 characters before validation.
		if (identifier.length() > 100) {
			identifier = identifier.substring(0, 100);
		}
		// If the name is an invalid element name or already in use, replace
		// invalid characters with '_'
		if (!CommonUtils.isElementNameValid(identifier) || isIdentifierInUse(processAreaId, scope, identifier)) {
			// Invalid characters are replaced with underscores; this runs even when the name was
			// valid but already in use.
			identifier = CommonUtils.replaceInvalidElementNameChars(identifier, "_");
			// If this value is already in use, append an underscore and a
			// generated UUID with its dashes replaced by dots
			if (isIdentifierInUse(processAreaId, scope, identifier)) {
				// For example an identifier "Risk" already in use becomes "Risk_" followed by a
				// generated UUID with its dashes turned into dots; this result is not checked
				// again.
				identifier = new StringBuilder(String.valueOf(identifier)).append('_').append(UUID.generate().getUuidValue().replace('-', '.')).toString();
			}
		}
		return identifier;
	}

	/**
	 * Rejects a name already held by another unarchived attribute in the same scope, compared
	 * case-insensitively through the name query.
	 */
	private void assertNoDuplicate(final ICustomAttribute customAttribute) throws TeamRepositoryException, DuplicateResourceException {
		String name = customAttribute.getName();

		ParamsGetCustomAttributes getParams = new ParamsGetCustomAttributes();
		getParams.processAreaUUID = customAttribute.getProjectArea().getItemId();
		getParams.scope = customAttribute.getScope().getName();
		getParams.name = name;
		getParams.includeArchived = false;
		ICustomAttribute[] attributes = getCustomAttributes(getParams);
		if (attributes != null && attributes.length > 0) {
			// A new item conflicts with any match; an existing item conflicts only with a match
			// whose item id differs, so it can keep its own name.
			if (customAttribute.isNewItem()) {
				throw new TeamRepositoryException(Messages.getClientString("CustomAttributeRestService_NameInUse", name));
			} else {
				String itemId = customAttribute.getItemId().getUuidValue();
				for (ICustomAttribute attrib : attributes) {
					if (!attrib.getItemId().getUuidValue().equals(itemId)) {
						throw new TeamRepositoryException(Messages.getClientString("CustomAttributeRestService_NameInUse", name));
					}
				}
			}
		}
	}

	/**
	 * Committed-data queries do not see items saved earlier in the current transaction, so those
	 * are checked here for the same name and scope.
	 */
	private void assertNoDuplicateOnUncommitedItems(final ICustomAttribute newAttribute) throws TeamRepositoryException {
		BaseCustomAttributeQueryModel.CustomAttributeQueryModel queryModel = BaseCustomAttributeQueryModel.CustomAttributeQueryModel.ROOT;

		IRepositoryItemService itemSvc = getItemService();
		List<IItemHandle> itemsSaved = new ArrayList<IItemHandle>();
		List<IItemHandle> itemsDeleted = new ArrayList<IItemHandle>();
		// Fills the two lists with handles of custom attribute items saved and deleted in the
		// current transaction; only the saved ones are examined.
		itemSvc.itemsModifiedInTxn(IDataQuery.FACTORY.newInstance(queryModel), itemsSaved, itemsDeleted);
		for (IItemHandle handle : itemsSaved) {
			// The handle is enhanced to fetch itself so its full state, including name and scope,
			// can be read.
			IItem item = EnhancedItemFactory.INSTANCE.enhanceAsSelfFetchingItemHandle(handle, itemSvc).getFullState();
			try {
				// An ItemNotFoundException here is taken to mean the item exists only in this
				// transaction; items that fetch without error are skipped.
				itemSvc.fetchAllStates((IAuditableHandle) item);
			} catch (ItemNotFoundException e) {
				// It's a new item, check to see if it has the same name

				ICustomAttribute attribute = (ICustomAttribute) item;
				// Names match case-insensitively, in line with the committed-data name query, and
				// scopes must be equal.
				if (attribute.getName().equalsIgnoreCase(newAttribute.getName()) && attribute.getScope().equals(newAttribute.getScope())) {
					throw new TeamRepositoryException(Messages.getClientString("CustomAttributeRestService_NameInUse", newAttribute.getName()));
				}
			}
		}
	}

}
