package com.ibm.team.jfs.sdk.storage.internal;

import com.ibm.team.jfs.app.xml.PooledXmlReader;
import com.ibm.team.jfs.cache.service.CachedContent;
import com.ibm.team.jfs.cache.service.ICachedContentService;
import com.ibm.team.jfs.indexing.service.ChangeNotifier;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.indexing.service.internal.rdf.RDFUtil;
import com.ibm.team.jfs.indexing.service.internal.rdf.StorageAreaDescription;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.jfs.resource.internal.ApplicationStorageArea;
import com.ibm.team.jfs.resource.internal.impl.ResourceImpl;
import com.ibm.team.jfs.resource.internal.query.BaseResourceQueryModel;
import com.ibm.team.jfs.resource.service.IResourceService;
import com.ibm.team.jfs.resource.service.internal.IResourceServiceInternal;
import com.ibm.team.jfs.resource.service.internal.util.ContextUtil;
import com.ibm.team.jfs.resource.service.internal.util.ItemResultWrapper;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.jfs.resource.service.internal.util.ResourceUtil;
import com.ibm.team.jfs.sdk.common.ConcurrentCreationException;
import com.ibm.team.jfs.sdk.common.ConcurrentModificationException;
import com.ibm.team.jfs.sdk.common.ForbiddenException;
import com.ibm.team.jfs.sdk.common.IllegalOperationException;
import com.ibm.team.jfs.sdk.common.IllegalResourceException;
import com.ibm.team.jfs.sdk.common.InternalServerErrorException;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.JfsRuntimeException;
import com.ibm.team.jfs.sdk.common.ResourceGoneException;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.common.ServiceUnavailableException;
import com.ibm.team.jfs.sdk.common.StorageAreaGoneException;
import com.ibm.team.jfs.sdk.common.StorageAreaNotFoundException;
import com.ibm.team.jfs.sdk.storage.IChangeCollector;
import com.ibm.team.jfs.sdk.storage.IChangeService;
import com.ibm.team.jfs.sdk.storage.IResourceCollector;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.ResourceFilter;
import com.ibm.team.jfs.sdk.storage.internal.nls.Messages;
import com.ibm.team.repository.common.ContentNotFound;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.migration.ItemWriteAccessController;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.jts.auth.IApplicationContextService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *
 * Implementation of the JFS SDK services
 *
 */
public class StorageService extends AbstractService implements IStorageServiceInternal, IChangeService, StorageAreaDescription.Context {

	/**
	 * Used in place of a null filter; it is one shared instance for every call.
	 */
	private static final ResourceFilter DEFAUT_FILTER = new ResourceFilter();

	/**
	 * Configuration property read by importModeEnabled.
	 */
	private static final String IMPORT_MODE_ENABLED = "importModeEnabled";

	private IHttpIndexingService indexingService;
	private ICounterService counterService;
	private IRangeCounter bulkFetchCounter;
	private IRangeCounter bulkUpdateCounter;
	private IRangeCounter commitChangeCounter;
	private IRangeCounter deleteCounter;
	private IRangeCounter deleteHistoryCounter;
	private IRangeCounter discardChangeCounter;
	private IRangeCounter discardResourceChangeCounter;
	private IRangeCounter fetchCounter;
	private IRangeCounter fetchInChangeCounter;
	private IRangeCounter fetchLastRevisionCounter;
	private IRangeCounter fetchRevisionCounter;
	private IRangeCounter findChangedResourcesCounter;
	private IRangeCounter findResourcesCounter;
	private IRangeCounter findStorageAreasCounter;
	private IRangeCounter saveCounter;

	/**
	 * Pairs a query with the parameters it needs, in argument order.
	 */
	public class IteratorData {
		public IItemQuery itemQuery = null;
		public Object[] queryParameters = null;
	}

	/**
	 * Built on first use by getAllResourcesForStorageAreaQuery and reused afterwards.
	 */
	private IItemQuery allResourcesForStorageAreaQuery = null;

	@Override
	protected void activate() {
		super.activate();

		licenseService = (ILicenseService) getService(ILicenseService.class);
		migrationProgressService = (IMigrationProgressService) getService(IMigrationProgressService.class);
		readOnlyModeService = (IReadOnlyModeService) getService(IReadOnlyModeService.class);
		resourceService = (IResourceServiceInternal) getService(IResourceServiceInternal.class);
		indexingService = (IHttpIndexingService) getService(IHttpIndexingService.class);
		cachedContentService = (ICachedContentService) getService(ICachedContentService.class);
		serverQueryService = (IServerQueryService) getService(IServerQueryService.class);
		// Read once at activation; completeStorageURI uses this value, while getContextRelativeURI
		// reads the URL again on every call.
		repositoryURL = getPublicRepositoryURL();
		counterService = (ICounterService) getService(ICounterService.class);
		// Each public entry point records its elapsed time in milliseconds on its own counter.
		bulkFetchCounter = counterService.createRangeCounter("JFS Java APIs",
				"IStorageService.bulkFetch()", "Elapsed time (in ms)");
		bulkUpdateCounter = counterService.createRangeCounter("JFS Java APIs",
				"IStorageService.bulkUpdate()", "Elapsed time (in ms)");
		commitChangeCounter = counterService.createRangeCounter("JFS Java APIs",
				"IChangeService.commitChange()", "Elapsed time (in ms)");
		deleteCounter = counterService.createRangeCounter("JFS Java APIs",
				"IStorageService.delete()", "Elapsed time (in ms)");
		deleteHistoryCounter = counterService.createRangeCounter("JFS Java APIs",
				"IStorageService.deleteHistory()", "Elapsed time (in ms)");
		discardChangeCounter = counterService.createRangeCounter("JFS Java APIs",
				"IChangeService.discardChange()", "Elapsed time (in ms)");
		discardResourceChangeCounter = counterService.createRangeCounter("JFS Java APIs",
				"IChangeService.discardResourceChange()", "Elapsed time (in ms)");
		fetchCounter = counterService.createRangeCounter("JFS Java APIs",
				"IStorageService.fetch()", "Elapsed time (in ms)");
		fetchInChangeCounter = counterService.createRangeCounter("JFS Java APIs",
				"IChangeService.fetchInChange()", "Elapsed time (in ms)");
		fetchLastRevisionCounter = counterService.createRangeCounter("JFS Java APIs",
				"IStorageService.fetchLastRevision()", "Elapsed time (in ms)");
		fetchRevisionCounter = counterService.createRangeCounter("JFS Java APIs",
				"IStorageService.fetchRevision()", "Elapsed time (in ms)");
		findChangedResourcesCounter = counterService.createRangeCounter("JFS Java APIs",
				"IChangeService.findChangedResources()", "Elapsed time (in ms)");
		findResourcesCounter = counterService.createRangeCounter("JFS Java APIs",
				"IStorageService.findResources()", "Elapsed time (in ms)");
		findStorageAreasCounter = counterService.createRangeCounter("JFS Java APIs",
				"IStorageService.findStorageAreas()", "Elapsed time (in ms)");
		saveCounter = counterService.createRangeCounter("JFS Java APIs",
				"IStorageService.save()", "Elapsed time (in ms)");
	}


	/**
	 * Emulate a delete in no history mode.
	 *  - Deletes the history
	 *  - Set the current revision as 'archived'
	 *  - Set the content of the resource as empty
	 *
	 * @param toDelete the resource to delete
	 * @return the resource handle of the updated resource
	 * @throws ConcurrentModificationException The resource was updated, created or deleted by an other contributor
	 * @throws IllegalResourceException toDelete is an unexisting resource, or its content is not adequate
	 * @throws TeamRepositoryException
	 * @throws ForbiddenException The user is not authorized or the license cannot be granted
	 */
	private IResourceHandle archiveResourceNoHistoryMode(IResource toDelete, boolean batch) throws ConcurrentModificationException, IllegalResourceException, TeamRepositoryException, ForbiddenException {
		// Returns null without writing anything when the resource has no content.
		IResourceHandle result = null;
		try {
			IContent oldContent = toDelete.getContent();
			if (oldContent != null) {
				boolean isStorageArea = toDelete.getItemType().equals(IApplicationStorageArea.ITEM_TYPE);
				String characterEncoding = oldContent.getCharacterEncoding();
				// Setting the new content to be empty
				IContent emptyContent = resourceService.saveContent(oldContent.getContentType(), characterEncoding, new ByteArrayInputStream(new String().getBytes(characterEncoding)), 0, null);

				// Creating new resource with the same properties to update
				IResource o;
				if(!isStorageArea) {
					o = resourceService.createResource();
					((com.ibm.team.jfs.resource.internal.Resource)o).setStorageArea(toDelete.getStorageArea());
				} else {
					// A new storage area item must carry over the auth key, or the replacement
					// would lose it.
					o = resourceService.createDefaultApplicationStorageArea();
					((ApplicationStorageArea)o).setAuthKey(((ApplicationStorageArea)toDelete).getAuthKey());
				}
				o.setUri(toDelete.getUri());
				o.setArchived(true);
				o.setContentType(toDelete.getContentType());
				o.setContent(emptyContent);
				// Carries over the resource's context; this can refuse the archive with
				// ForbiddenException.
				setContext(o,toDelete);
				((com.ibm.team.jfs.resource.internal.Resource)o).setCopiedFromUri("HISTORY DELETED");
				// Delete history and archive new resource
				result = saveWorkingCopyInNoHistoryMode(o, toDelete, batch);
			}

		} catch(TeamRepositoryException e) {
			// Any repository or I/O failure falls back to a plain archive, which keeps the
			// history. The error is logged only once that archive has succeeded.
			result = resourceService.archiveResource(toDelete, batch);
			getLog().error(Messages.getClientString("StorageService.UnableToDeleteNoHistoryResource"), e);
		} catch(IOException e) {
			result = resourceService.archiveResource(toDelete, batch);
			getLog().error(Messages.getClientString("StorageService.UnableToDeleteNoHistoryResource"), e);
		}
		return result;
	}

	private void assertNotNull(com.ibm.team.jfs.sdk.storage.IResource resource) {
		if (resource == null) {
			throw new IllegalArgumentException(Messages.getServerString("StorageService.NullResourceParameter"));
		}
	}

	/**
	 * Retrieves the specified resource item for the specified change.
	 *
	 * @param uri                      the resource URI
	 * @param changeId                 the id of the change the resource can be associated to
	 * @return                         the resource item
	 * @throws ResourceNotFoundException the resource item does not exist
	 * @throws TeamRepositoryException
	 */
	IResource basicGetResource(String uri, String changeId) throws ResourceNotFoundException, TeamRepositoryException {
		IResource resource;
		// Repeats until the handle lookup returns null, which raises not found, or until a fetch
		// completes without ItemNotFoundException.
		while (true){
			IResourceHandle handle = ((IResourceServiceInternal) getService(IResourceServiceInternal.class)).basicGetResourceHandle(uri);
			if(handle == null) {
				throw new ResourceNotFoundException();
			}
			try {
				resource = ((IResourceServiceInternal) getService(IResourceServiceInternal.class)).basicFetchResource(handle, changeId);
				break;
			}catch(ItemNotFoundException e) {
				// The resource was deleted between getting its handle and fetching it: look it up again
				continue;
			}
		}
		return resource;
	}

	@Override
	public List<com.ibm.team.jfs.sdk.storage.IResource> bulkFetch(final List<String> storageAreaNames, List<String> resourceNames) throws JfsException {
		// The two lists are paired by index, so entry i of each names one resource.
		if (storageAreaNames.size() != resourceNames.size()) {
			throw new IllegalArgumentException("Size of storageAreaNames != size of resourceNames"); //$NON-NLS-1$
		}
		long start = System.currentTimeMillis();
		final List<com.ibm.team.jfs.sdk.storage.IResource> result = new ArrayList<com.ibm.team.jfs.sdk.storage.IResource>();
		try{
			resourceService.bulkFetch(storageAreaNames, resourceNames, new IResourceService.IResourceCollector() {
				public void acceptResource(IResource resource) throws TeamRepositoryException {
					result.add(newResource(resource));
				}
			});
		}catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		}
		// The timing counter is updated only on success.
		counterService.updateCounter(bulkFetchCounter, System.currentTimeMillis()-start);
		return result;
	}

	@Override
	public Date bulkUpdate(final List<com.ibm.team.jfs.sdk.storage.IResource> resourcesToSave, final List<com.ibm.team.jfs.sdk.storage.IResource> resourcesToDelete) throws JfsException {
		long start = System.currentTimeMillis();
		try{
			boolean importMode = checkWritePermision();
			com.ibm.team.jfs.sdk.storage.IResource lastChangedResource = null;
			ChangeNotifier changeNotifier = null;
			IHttpIndexingService.ResourceChange change = null;
			// A batch emits a single change notification, keyed on one representative resource. In
			// import mode nothing is notified and lastChangedResource stays null.
			if(!importMode) {
				int changeType = 0;
				if(resourcesToDelete != null && resourcesToDelete.size() > 0) {
					// When both lists are non-empty, the last resource to delete is the one
					// reported, even though the saves run first.
					lastChangedResource = resourcesToDelete.get(resourcesToDelete.size() - 1);
					changeType = 4;
				} else if(resourcesToSave != null && resourcesToSave.size() > 0) {
					lastChangedResource = resourcesToSave.get(resourcesToSave.size() - 1);
					// The values match what saveCreate (1) and saveUpdate (2) pass to start(); 4
					// is the value the delete path uses.
					changeType = isNew(lastChangedResource) ? 1 : 2;
				}
				changeNotifier = getChangeNotifier(getAuthorizationKey());
				if(lastChangedResource != null) {
					change = changeNotifier.start(lastChangedResource.getUri(), changeType);
				}
			}

			// We insert the response handles in the same order as the resource to save
			// so the user could match them
			final List<IResourceHandle> savedResources = resourcesToSave != null ? new ArrayList<IResourceHandle>(resourcesToSave.size()) : null;
			final List<IResourceHandle> deletedResources = resourcesToDelete !=null ? new ArrayList<IResourceHandle>(resourcesToDelete.size()) : null;
			boolean failed = true;
			try{
				// All saves and deletes share one transaction and are called with batch=true. That
				// makes them skip their own notifications and leave the caller's objects untouched
				// until the whole batch commits.
				runWriteTransaction(new ResourceWriteTransaction(){
					public IResourceHandle runWithResult() throws JfsException, TeamRepositoryException{
						// Saving resources
						if(resourcesToSave != null) {
							int size = resourcesToSave.size();
							for(int i=0;i<size;i++){
								IResourceHandle savedResource = save(resourcesToSave.get(i), true);
								// Inserting at index i keeps each returned handle aligned with the
								// resource at the same index in the input list.
								savedResources.add(i, savedResource);
							}
						}
						if(resourcesToDelete != null) {
							// Deleting resources
							int size = resourcesToDelete.size();
							for(int i=0;i<size;i++){
								IResourceHandle deletedResource = delete(resourcesToDelete.get(i), true);
								deletedResources.add(i, deletedResource);
							}
						}
						return null;
					}
				});
				failed = false;
			}finally {

				// Caller objects are refreshed only after the transaction commits. A failed batch
				// leaves every SDK resource holding its previous item.
				if(!failed) {
					// Updating the result and the shared item variable
					if(resourcesToSave != null) {
						int size = resourcesToSave.size();
						for(int i=0;i<size;i++){
							// The cast requires every element to have been created by this
							// service.
							Resource rsc = (Resource) resourcesToSave.get(i);
							rsc.setItem(savedResources.get(i), false);
						}
					}
					if(resourcesToDelete != null) {
						int size = resourcesToDelete.size();
						for(int i=0;i<size;i++){
							Resource rsc = (Resource) resourcesToDelete.get(i);
							rsc.setItem(deletedResources.get(i), false);
						}
					}
				}
				if (change != null) {
					// The notification is closed with the last resource's item, which setItem has
					// already refreshed when the batch succeeded.
					changeNotifier.end(change, ((Resource)lastChangedResource).getOriginalItem(), failed);
				}
			}
			// Returns null when both lists are empty or null, and always in import mode.
			return lastChangedResource != null ? lastChangedResource.getModified() : null;
		}catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		}finally {
			counterService.updateCounter(bulkUpdateCounter, System.currentTimeMillis()-start);
		}
	}

	/**
	 * Check the pre-conditions to create a resource in import mode:
	 * The creator must be set
	 * The creation timestamp must be set and denote a datetime in the past
	 * The user specified as being the modifier must be the creator
	 * The modification timestamp, if set, must be the creation timestamp
	 *
	 * @param resource the resource to test
	 * @throws IllegalResourceException thrown with an explanation of the error
	 */
	private void checkCreatePreconditionsInImportMode(com.ibm.team.jfs.sdk.storage.IResource resource) throws IllegalResourceException {
		if(resource.getCreator() == null) {
			throw new IllegalResourceException(Messages.getClientString("StorageService.UnspecifiedCreator"));
		}
		if(resource.getCreated() == null) {
			throw new IllegalResourceException(Messages.getClientString("StorageService.UnspecifiedCreatedTime"));
		}
		IContributorHandle modified = resource.getModifiedBy();
		// The creator and the modifier are compared by UUID value.
		if(modified != null && !resource.getCreator().getItemId().getUuidValue().equals(modified.getItemId().getUuidValue())) {
			throw new IllegalResourceException(Messages.getClientString("StorageService.CreationAndModifiedMustBeTheSame"));
		}
		// Date.equals compares to the millisecond, so the two times must match exactly.
		if(resource.getModified() != null && !resource.getModified().equals(resource.getCreated())){
			throw new IllegalResourceException(Messages.getClientString("StorageService.CreatorAndModifiedMustBeTheSame"));
		}
		Date date = resource.getCreated();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The time must be strictly before now; a time equal to the current instant is refused.
		boolean resourceCreatedInThePast = Calendar.getInstance().after(calendar);
		if(!resourceCreatedInThePast){
			throw new IllegalResourceException(Messages.getClientString("StorageService.CreatorTimeMustNotBeInTheFuture1"));
		}
	}

	/**
	 * Check the pre-conditions to create a resource in sync mode:
	 * The creator must be set
	 * The user specified as being the modifier must be the creator
	 *
	 * @param resource the resource to test
	 * @throws IllegalResourceException thrown with an explanation of the error
	 */
	private void checkCreatePreconditionsInSyncMode(com.ibm.team.jfs.sdk.storage.IResource resource) throws IllegalResourceException {
		if(resource.getCreator() == null) {
			throw new IllegalResourceException(Messages.getClientString("StorageService.UnspecifiedCreatorSyncMode"));
		}
		IContributorHandle modifiedBy = resource.getModifiedBy();
		if(modifiedBy != null && !resource.getCreator().getItemId().getUuidValue().equals(modifiedBy.getItemId().getUuidValue())) {
			throw new IllegalResourceException(Messages.getClientString("StorageService.CreatorAndModifiedMustBeTheSame"));
		}
	}

	/**
	 * Throws an exception if the resource is not accessible
	 *
	 * @param item the resource item to test
	 * @throws ResourceNotFoundException thrown if item is null or does not exist
	 * @throws ResourceGoneException thrown if item is archived and history is enabled
	 * @throws TeamRepositoryException
	 */
	private void checkItemAvailability(IResource item, boolean importMode) throws ResourceNotFoundException, ResourceGoneException, TeamRepositoryException, StorageAreaNotFoundException, StorageAreaGoneException {
		checkItemAvailability(item,false,importMode);
	}

	/**
	 * Throws an exception if the resource is not accessible
	 *
	 * If unknownImportMode is false, then importMode is trusted
	 * If unknownImportMode is true, then importMode is not trusted and the import mode is looked up.
	 *
	 * @param item the resource item to test
	 * @param unknownImportMode
	 * @param importMode
	 * @throws ResourceNotFoundException thrown if item is null or does not exist
	 * @throws ResourceGoneException thrown if item is archived and history is enabled
	 * @throws TeamRepositoryException
	 */
	private void checkItemAvailability(IResource item,boolean unknownImportMode, boolean importMode) throws ResourceNotFoundException, ResourceGoneException, TeamRepositoryException, StorageAreaNotFoundException, StorageAreaGoneException {
		if (item == null) {
			throw new ResourceNotFoundException();
		}
		// Live items always pass, in any mode.
		if (item.isArchived()){
			// With unknownImportMode the importMode argument is ignored and the setting is looked
			// up.
			if (unknownImportMode) {
				if (importModeEnabled()){
					return;
				}
			}else {
				if (importMode) {
					return;
				}
			}
			// The storage area is checked first, so a missing or archived storage area is reported
			// ahead of the resource state.
			checkItemStorageAreaAvailability(item,false);
			boolean historyEnabled = historyEnabled(item);
			// An archived resource is reported as gone when history is enabled, as not found otherwise
			if(historyEnabled){
				throw new ResourceGoneException();
			} else {
				throw new ResourceNotFoundException();
			}
		}
	}

	private void checkItemStorageAreaAvailability(IResource item) throws ResourceNotFoundException, StorageAreaNotFoundException, StorageAreaGoneException, TeamRepositoryException {
		if (item == null) {
			throw new ResourceNotFoundException();
		}
		checkItemStorageAreaAvailability(item,importModeEnabled());
	}

	private void checkItemStorageAreaAvailability(IResource item, boolean importMode) throws TeamRepositoryException, StorageAreaNotFoundException, StorageAreaGoneException {
		// Storage areas themselves are not checked against a parent, and import mode skips the
		// check.
		if (!importMode && !(item instanceof IApplicationStorageArea)) {
			IResource storageArea = null;
			// A resource with no storage area handle is reported as having no storage area.
			if(item.getStorageArea() != null) {
				storageArea = resourceService.getResourceByHandle(item.getStorageArea());
			}
			checkStorageAreaAvailability(storageArea);
		}
	}

	private void checkStorageAreaAvailability(IResource storageArea) throws StorageAreaNotFoundException, StorageAreaGoneException {
		if (storageArea == null) {
			throw new StorageAreaNotFoundException();
		}
		if (storageArea.isArchived()) {
			throw new StorageAreaGoneException();
		}
	}

	private void checkStorageAreaAvailability(String storageAreaName, String changeId) throws TeamRepositoryException, StorageAreaNotFoundException, StorageAreaGoneException {
		String storageAreaUri = ResourceUtil.getResourceURI(null, storageAreaName);
		// Falls back to the committed storage area when the change has no version of it.
		IResource storageAreaItem = getResourceRaw(storageAreaUri, changeId);
		if(storageAreaItem == null) {
			storageAreaItem = getResourceRaw(storageAreaUri, null);
		}
		checkStorageAreaAvailability(storageAreaItem);
	}

	/**
	 * Check the pre-conditions to update a resource in import mode:
	 * The creator must be set
	 * The creation timestamp must be set
	 * The modifier user must be set
	 * The modification timestamp must not null and denote a datetime in the past
	 *
	 * @param resource the resource to test
	 * @throws IllegalResourceException thrown with an explanation of the error
	 */
	private void checkUpdatePreconditionsInImportMode(com.ibm.team.jfs.sdk.storage.IResource resource) throws IllegalResourceException {
		if(resource.getCreator() == null) {
			throw new IllegalResourceException(Messages.getClientString("StorageService.UnspecifiedCreatorDuringUpdate"));
		}
		if(resource.getCreated() == null) {
			throw new IllegalResourceException(Messages.getClientString("StorageService.UnspecifiedCreatedTimeDuringUpdate"));
		}
		if (resource.getModifiedBy() == null){
			throw new IllegalResourceException(Messages.getClientString("StorageService.ModifiedByUserMustBeSet"));
		}
		if(resource.getModified() == null){
			throw new IllegalResourceException(Messages.getClientString("StorageService.ModifiedTimeMustBeSet"));
		}
		Date date = resource.getModified();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The modification time must be strictly before now.
		boolean resourceUpdatedInThePast = Calendar.getInstance().after(calendar);
		if(!resourceUpdatedInThePast){
			throw new IllegalResourceException(Messages.getClientString("StorageService.CreatorTimeMustNotBeInTheFuture2"));
		}
	}

	/**
	 * Check the pre-conditions to update a resource in sync mode:
	 * The creator must be the same
	 * The modifier must be set
	 *
	 * @param resource the resource to test
	 * @throws IllegalResourceException thrown with an explanation of the error
	 */
	private void checkUpdatePreconditionsInSyncMode(com.ibm.team.jfs.sdk.storage.IResource resource, IResource originalItem) throws IllegalResourceException {
		// Both the stored creator and the new creator must match, and the original item must have
		// a creator.
		if(!((com.ibm.team.jfs.resource.internal.Resource)originalItem).getCreator().equals(resource.getCreator())) {
			throw new IllegalResourceException(Messages.getClientString("StorageService.CreatorsMustBeTheSame"));
		}
		if (resource.getModifiedBy() == null){
			throw new IllegalResourceException(Messages.getClientString("StorageService.ModifiedByUserMustBeSet"));
		}
	}

	/**
	 * Checks that writing is allowed.
	 *
	 * @return true if the write is done in import mode, false otherwise
	 */
	private boolean checkWritePermision() throws TeamRepositoryException, ServiceUnavailableException {
		// During a migration the read-only mode is not consulted; writes are allowed only when
		// import mode is on.
		if(migrationProgressService.isMigrationInProgress()) {
			if (!importModeEnabled()) {
				throw new ServiceUnavailableException(Messages.getClientString("StorageService.CannotWriteMigrationInProgress"));
			} else {
				// true tells the caller to write in import mode.
				return true;
			}
		} else if(readOnlyModeService.isReadOnlyMode()) {
			throw new ServiceUnavailableException("StorageService.CannotWriteReadOnlyMode");
		}
		return false;
	}

	@Override
	public void commitChange(final String changeId) throws JfsException {
		long start = System.currentTimeMillis();
		try {
			// Conflict items of a change live under "conflict/<changeId>/"; for example change
			// "c1" is matched with the pattern "conflict/c1/%".
			String conflictURL = "conflict/" + changeId; //$NON-NLS-1$
			IItemQueryResult conflicts = serverQueryService.queryItems(Queries.getAllConflictsForChange(), new Object[] {conflictURL + "/%"}); //$NON-NLS-1$
			// The conflict check runs before the transaction starts, and any conflict refuses the
			// whole commit.
			if(conflicts.hasNext()) {
				// The change has at least one conflict
				throw new ConcurrentModificationException();
			}
			ITransactionRunnable<Object> transaction = new ITransactionRunnable<Object>() {
				@Override
				public JfsRuntimeException run() throws TeamRepositoryException {
					try {
						IItemQuery query  = Queries.getAllResourcesInChange();
						IItemQueryResult queryResult = serverQueryService.queryItems(query, new Object[] {changeId});
						while(queryResult.hasNext()) {
							// Handles are fetched 250 at a time.
							IItemHandle[] handles = queryResult.nextHandles(250);
							for(IItemHandle handle : handles) {
								// A resource that cannot be fetched was removed concurrently, and
								// that aborts the whole commit.
								ResourceImpl resource = (ResourceImpl) resourceService.basicFetchResource(handle, changeId);
								if(resource == null) {
									// The resource was not found
									throw new ConcurrentModificationException();
								} else if(resource.getUri().startsWith("changes/")) {
									// Change marker
									resourceService.basicSaveResourceFromMarker(resource, true);
								} else {
									// The resource is updated in the change
									resource = (ResourceImpl) resource.getWorkingCopy();
									// Clearing the change id turns the working copy into a
									// committed state.
									ResourceUtil.setChangeId(resource, null);
									resourceService.basicSaveResource(resource, true);
								}
							}
						}
					} catch(ConcurrentModificationException e) {
						throw new TeamRepositoryException(e.getMessage(), e);
					} catch(ConcurrentCreationException e) {
						throw new TeamRepositoryException(e.getMessage(), e);
					}
					return null;
				}
			};
			ITransactionService txService = (ITransactionService) getService(ITransactionService.class);
			txService.runInTransaction(false, transaction);
		} catch(TeamRepositoryException e) {
			// Only a JFS cause is rethrown as is; anything else becomes an internal server error.
			if(e.getCause() instanceof JfsException) {
				throw (JfsException) e.getCause();
			}else {
				throw new InternalServerErrorException(e.getMessage(),e);
			}
		} finally {
			counterService.updateCounter(commitChangeCounter, System.currentTimeMillis()-start);
		}
	}

	/** The public repository URL */
	private String repositoryURL;

	/** Pool of RDF XML readers */
	private PooledXmlReader xmlReaderPool;

	// Repository services
	private ILicenseService licenseService;
	private IMigrationProgressService migrationProgressService;
	private IReadOnlyModeService readOnlyModeService;
	private ICachedContentService cachedContentService;

	IServerQueryService serverQueryService;
	IResourceServiceInternal resourceService;


	/**
	 * Same result as completeStorageURI.
	 */
	public String completeStorageJPI(String relativeResourceURI) {
		return completeStorageURI(relativeResourceURI);
	}

	public String completeStorageURI(String relativeResourceURI) {
		// The relative URI is appended as it is, so the separator has to come from one of the two
		// parts.
		return repositoryURL + relativeResourceURI;
	}

	private Timestamp convertToTimestamp(Date date) {
		// A null date stays null.
		return date == null ? null : new Timestamp(date.getTime());
	}

	/**
	 * Copies all the values regarding the content of the source resource to the target resource
	 *
	 * @param source
	 * @param target
	 * @throws JfsException
	 */
	private void copyContenValues(com.ibm.team.jfs.sdk.storage.IResource source, com.ibm.team.jfs.sdk.storage.IResource target) throws JfsException {
		target.setCharacterEncoding(source.getCharacterEncoding());
		target.setContent(source.getContent());
		target.setContentLength(source.getContentLength());
		target.setContentType(source.getContentType());
		target.setContextUri(source.getContextUri());
	}

	private long currentTimeMillis() {
		try {
			ITimeService timeService = (ITimeService) getService(ITimeService.class);
			return timeService.getCurrentTimeMillis();
		} catch(TeamRepositoryException e) {
			// Falls back to the local clock when the time service cannot be obtained.
			return System.currentTimeMillis();
		}
	}

	@Override
	public void delete(com.ibm.team.jfs.sdk.storage.IResource resource) throws JfsException {
		long start = System.currentTimeMillis();
		delete(resource, false);
		counterService.updateCounter(deleteCounter, System.currentTimeMillis()-start);
	}

	/**
	 * Delete the specified resource.
	 *
	 * @param resource the resource to delete.
	 * @throws JfsException
	 */
	protected IResourceHandle delete(com.ibm.team.jfs.sdk.storage.IResource resource, boolean batch) throws JfsException {
		assertNotNull(resource);
		if(isIgoringState(resource)) {
			return deleteWithNoStateCheck(resource, batch);
		} else {
			return deleteWithStateCheck(resource, batch);
		}
	}

	private IResourceHandle delete(final com.ibm.team.jfs.sdk.storage.IResource resource,
			final boolean importMode,
			final boolean deleteHistory,
			final boolean batch) throws JfsException {
		try {
			boolean failed = true;
			IResourceHandle item = null;
			ChangeNotifier changeNotifier = null;
			IHttpIndexingService.ResourceChange change = null;
			// Import mode and batch calls do not notify; in batch mode bulkUpdate notifies once
			// for the whole batch.
			if(!importMode && !batch) {
				changeNotifier = getChangeNotifier(getAuthorizationKey());
				change = changeNotifier.start(resource.getUri(), 4);
			}
			try {
				item = runWriteTransaction(new ResourceWriteTransaction(){
					public IResourceHandle runWithResult() throws JfsException, TeamRepositoryException{
						IResourceHandle resourceRevisionHandle = null;
						// Storage areas take the recursive path, which also handles their
						// contained resources.
						if(resource instanceof IStorageArea) {
							resourceRevisionHandle = deleteStorageArea((IStorageArea) resource, importMode, deleteHistory, batch);
						} else {
							resourceRevisionHandle = deleteResource(resource, importMode, deleteHistory, batch);
						}
						return resourceRevisionHandle;
					}
				});
				failed=false;
			}finally {
				if (change != null) {
					changeNotifier.end(change, (IResource) item, failed);
				}
				// In batch mode the caller object is refreshed by bulkUpdate instead.
				if(item != null && !batch) {
					Resource rsc = (Resource) resource;
					rsc.setItem(item, false);
				}
			}
			return item;
		}catch(LicenseNotGrantedException e) {
			throw new ForbiddenException(e.getMessage(), e);
		}catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		}
	}

	private ChangeNotifier getChangeNotifier(String consumerKey) {
		return indexingService.changeNotifier(consumerKey);
	}

	@Override
	public void deleteHistory(com.ibm.team.jfs.sdk.storage.IResource resource) throws JfsException {
		long start = System.currentTimeMillis();
		assertNotNull(resource);
		if(isIgoringState(resource)) {
			deleteHistoryWithNoStateCheck(resource);
		} else {
			deleteHistoryWithStateCheck(resource);
		}
		counterService.updateCounter(deleteHistoryCounter, System.currentTimeMillis()-start);
	}

	private void deleteHistoryWithNoStateCheck(com.ibm.team.jfs.sdk.storage.IResource resource) throws JfsException {
		// A new object has no stored state to compare with, so the stored resource is fetched
		// first. After a conflict the resource is fetched and retried once, and a second conflict
		// propagates.
		if(isNew(resource)) {
			com.ibm.team.jfs.sdk.storage.IResource fetchedResource = fetch(resource);
			deleteHistoryWithStateCheck(fetchedResource);
		} else {
			try {
				deleteHistoryWithStateCheck(resource);
			} catch(ConcurrentModificationException e) {
				com.ibm.team.jfs.sdk.storage.IResource fetchedResource = fetch(resource);
				deleteHistoryWithStateCheck(fetchedResource);
			}
		}
	}

	private void deleteHistoryWithStateCheck(com.ibm.team.jfs.sdk.storage.IResource resource) throws JfsException {
		try {
			boolean importMode = checkWritePermision();
			// We throw an exception if the public URL is not set
			ResourceUtil.assertPublicUrlIsSet((IServerDescriptionService)getService(IServerDescriptionService.class));
			if(isNew(resource)) {
				throw new IllegalResourceException(Messages.getClientString("StorageService.CannotDeleteUnexistingResource2"));
			}
			if(importMode && isSetRevisionId(resource)) {
				// RevisionId is not supported in import mode on delete
				throw new IllegalResourceException(Messages.getClientString("StorageService.SetRevisionIdNotSupportedOnDelete"));
			}

			// delete is called with deleteHistory=true and batch=false; the returned handle is not
			// used.
			delete(resource, importMode, true, false); // result is ignored

		}catch(LicenseNotGrantedException e) {
			throw new ForbiddenException(e.getMessage(), e);
		}catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		}
	}

	IResourceHandle deleteResource(com.ibm.team.jfs.sdk.storage.IResource resource, boolean importMode, boolean deleteHistory, boolean batch) throws ResourceNotFoundException, ResourceGoneException, TeamRepositoryException, ConcurrentModificationException, IllegalResourceException, ForbiddenException, StorageAreaNotFoundException, StorageAreaGoneException {
		try {
			IResourceHandle result = null;
			IResource item = getInternalItem(resource);
			checkItemAvailability(item,importMode); // in import mode we do not throw an exception if the resource is archived
			try {
				if (importMode) {
					// The previous per-thread write-access state is returned and restored in
					// finally, so a nested call does not switch off an outer grant.
					Boolean oldState = ItemWriteAccessController.setCurrentThreadAllowedAccess();
					try {

						boolean isStorageArea = item.getItemType().equals(IApplicationStorageArea.ITEM_TYPE);
						// In import mode storage areas are archived, while other resources are
						// removed outright.
						if(isStorageArea) {
							// Storage areas are archived, other resources are deleted
							result = resourceService.archiveResource(item,batch);
						} else {
							resourceService.deleteResource(item, batch);
						}
					} finally {
						ItemWriteAccessController.resetCurrentThreadAllowedAccess(oldState);
					}
				} else {
					
					// deleteHistory forces the no-history path, so the archived replacement drops
					// every earlier state, even in a storage area that keeps history.
					boolean historyEnabled = deleteHistory ? false : historyEnabled(item);
					if (historyEnabled){
						// We archive only if history is enabled (no deleteHistory call)
						result = resourceService.archiveResource(item,batch); // delete set the resource as "archived"
					} else {
						// History is not enabled, don't delete
						result = archiveResourceNoHistoryMode(item,batch); // new resource created as "archived"
					}
				}
			}catch(ConcurrentModificationException e) {
				// A conflict is first checked against the storage area, so a missing or archived
				// storage area is reported instead of a plain conflict.
				if (!(resource instanceof IStorageArea)) {
					checkStorageAreaAvailability(resource.getStorageAreaName(), resource.getChange());
				}
				throw e;
			}
			return result;
		}catch(PermissionDeniedException e) {
			throw new ForbiddenException("StorageService.UserNotAuthorizedToGetResource", e);
		}catch(LicenseNotGrantedException e) {
			throw new ForbiddenException(e.getMessage(), e);
		}
	}

	IResourceHandle deleteStorageArea(IStorageArea storageArea, boolean importMode, boolean deleteHistory, boolean batch) throws ConcurrentModificationException, ForbiddenException, ResourceNotFoundException, ResourceGoneException, IllegalResourceException, StorageAreaNotFoundException, StorageAreaGoneException {
		try {
			// The storage area itself is deleted first; its contents are handled below in the same
			// transaction.
			IResourceHandle resource = deleteResource(storageArea, importMode, deleteHistory, batch);
			// Makes history delete recursive (resources can be deleted but not archived in no history mode).
			boolean withHistory = deleteHistory ? false : historyEnabled(getInternalItem(storageArea));
			IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
			Object[] parameters = new Object[] { storageArea.getUri() + "/%" }; //$NON-NLS-1$
			ItemResultWrapper aResult = new ItemResultWrapper(queryService.queryItems(getAllResourcesForStorageAreaQuery(), parameters));
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			try{
				// Page buffer of 100 handles. The reference is reassigned from nextHandles, so the
				// array in use after the first page may be a different one.
				IItemHandle[] handles = new IItemHandle[100];
				while (aResult.hasNext()){
					handles=aResult.nextHandles(handles);
					IItem[] nextStorageAreas = itemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
					for (IItem storageAreaItem: nextStorageAreas){
						try {
							if(storageAreaItem != null) {
								IResource res = (IResource)storageAreaItem;
								if (withHistory && !importMode){
									// Committed states that are already archived are skipped. A
									// state belonging to an open change has its change id cleared,
									// so the archive lands as a committed state.
									if (ResourceUtil.getChangeId(res) == null){
										if(res.isArchived())
											continue;
									}else{
										res = (IResource) res.getWorkingCopy();
										ResourceUtil.setChangeId(res, null);
									}
									resourceService.archiveResource(res, batch);
								} else if (!importMode) {
									resourceService.deleteResource((IResource)storageAreaItem, batch);
								} else {
									Boolean oldState = ItemWriteAccessController.setCurrentThreadAllowedAccess();
									try {
										resourceService.deleteResource((IResource)storageAreaItem, batch);
									} finally {
										ItemWriteAccessController.resetCurrentThreadAllowedAccess(oldState);
									}
								}
							}
						}catch(TeamRepositoryException e) {
							// Log and go on with the remaining resources
							getLog().error(NLS.bind(Messages.getServerString("StorageService.ErrorDeletingResource"), ((IResource)storageAreaItem).getUri(), storageArea.getUri()), e);
						}
					}
				}
			}finally{
				// The query result is closed even when fetching a page throws.
				aResult.close();
			}
			return resource;
		}catch(LicenseNotGrantedException e) {
			throw new ForbiddenException(e.getMessage(), e);
		}catch(TeamRepositoryException e){
			throw new InternalServerErrorException(e.getMessage(), e);
		}
	}

	/**
	 * Ignoring state means the last stored state is deleted. A new object is fetched first, and a
	 * conflict leads to one refetch and one retry.
	 */
	private IResourceHandle deleteWithNoStateCheck(com.ibm.team.jfs.sdk.storage.IResource resource, boolean batch) throws JfsException {
		if(isNew(resource)) {
			com.ibm.team.jfs.sdk.storage.IResource fetchedResource = fetch(resource);
			return deleteWithStateCheck(fetchedResource, batch);
		} else {
			try {
				return deleteWithStateCheck(resource, batch);
			} catch(ConcurrentModificationException e) {
				com.ibm.team.jfs.sdk.storage.IResource fetchedResource = fetch(resource);
				return deleteWithStateCheck(fetchedResource, batch);
			}
		}
	}

	private IResourceHandle deleteWithStateCheck(com.ibm.team.jfs.sdk.storage.IResource resource, boolean batch) throws JfsException {
		try {
			boolean importMode = checkWritePermision();

			// We throw an exception if the public URL is not set
			ResourceUtil.assertPublicUrlIsSet((IServerDescriptionService)getService(IServerDescriptionService.class));

			if(isNew(resource)) {
				throw new IllegalResourceException(Messages.getClientString("StorageService.CannotDeleteUnexistingResource"));
			}

			// In import mode the resource is archived through an update
			if(importMode) {
				// In import mode a delete is stored as an update that marks the resource archived.
				return saveUpdate(resource, true, importMode, batch);
			} else {
				return delete(resource, importMode, false, batch);
			}
		}catch(LicenseNotGrantedException e) {
			throw new ForbiddenException(e.getMessage(), e);
		}catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		}
	}

	@Override
	public void discardChange(final String changeId) throws JfsException {
		long start = System.currentTimeMillis();
		try {
			ITransactionRunnable<Object> transaction = new ITransactionRunnable<Object>() {
				@Override
				public JfsRuntimeException run() throws TeamRepositoryException {
					String conflictURL = "conflict/" + changeId; //$NON-NLS-1$
					IItemQueryResult conflicts = serverQueryService.queryItems(Queries.getAllConflictsForChange(), new Object[] {conflictURL + "/%"}); //$NON-NLS-1$
					// Unlike commitChange, conflicts do not block a discard; they are deleted in
					// the same transaction.
					while(conflicts.hasNext()) {
						// Delete the conflicts of this change
						IResource conflict = resourceService.basicFetchResource(conflicts.nextHandle(), changeId);
						if(conflict != null) {
							resourceService.basicDeleteResource(conflict, true);
						}
					}

					IItemQuery query  = Queries.getAllResourcesInChange();
					IItemQueryResult queryResult = serverQueryService.queryItems(query, new Object[] {changeId});
					while(queryResult.hasNext()) {
						IItemHandle[] handles = queryResult.nextHandles(250);
						for(IItemHandle handle : handles) {
							ResourceImpl resource = (ResourceImpl) resourceService.basicFetchResource(handle, changeId);
							if(resource != null) {
								if(resource.getUri().startsWith("changes/")) {
									// Delete the change marker
									resourceService.basicDeleteResource(resource, true);
								} else {
									// The change only has a working copy : we should get rid of it
									resourceService.basicUndoChange(resource, true);
								}
							}
						}
					}
					return null;
				}
			};
			ITransactionService txService = (ITransactionService) getService(ITransactionService.class);
			txService.runInTransaction(false, transaction);
		}catch(TeamRepositoryException e) {
			if(e.getCause() instanceof JfsException) {
				throw (JfsException) e.getCause();
			}else {
				throw new InternalServerErrorException(e.getMessage(),e);
			}
		} finally {
			counterService.updateCounter(discardChangeCounter, System.currentTimeMillis()-start);
		}
	}

	@Override
	public void discardResourceChange(final String changeId, String storageAreaName, String name) throws JfsException {
		if(changeId == null) {
			throw new IllegalOperationException(Messages.getServerString("StorageService.ChangeMustNotBeNull"));
		}
		long start = System.currentTimeMillis();
		try {
			resourceService.basicDiscardResourceChange(changeId, storageAreaName, name);
		}catch(TeamRepositoryException e) {
			if(e.getCause() instanceof JfsException) {
				throw (JfsException) e.getCause();
			}else {
				throw new InternalServerErrorException(e.getMessage(),e);
			}
		}
		counterService.updateCounter(discardResourceChangeCounter, System.currentTimeMillis()-start);
	}

	private com.ibm.team.jfs.sdk.storage.IResource fetch(com.ibm.team.jfs.sdk.storage.IResource resource) throws JfsException {
		if(resource instanceof IStorageArea) {
			return internalFetch(null, null, resource.getName());
		} else {
			return internalFetch(null, resource.getStorageAreaName(), resource.getName());
		}
	}

	@Override
	public com.ibm.team.jfs.sdk.storage.IResource fetch(String storageAreaName, String name) throws ResourceNotFoundException, ResourceGoneException, ForbiddenException, ServiceUnavailableException, StorageAreaNotFoundException, StorageAreaGoneException {
		long start = System.currentTimeMillis();
		try {
			return internalFetch(null, storageAreaName, name);
		} finally {
			counterService.updateCounter(fetchCounter, System.currentTimeMillis() - start);
		}
	}

	@Override
	public com.ibm.team.jfs.sdk.storage.IResource fetchInChange(final String changeId, String storageAreaName, String name) throws ResourceNotFoundException, ResourceGoneException, ForbiddenException, ServiceUnavailableException, StorageAreaNotFoundException, StorageAreaGoneException {
		long start = System.currentTimeMillis();
		try {
			return internalFetch(changeId, storageAreaName, name);
		} finally {
			counterService.updateCounter(fetchInChangeCounter, System.currentTimeMillis() - start);
		}
	}

	private com.ibm.team.jfs.sdk.storage.IResource internalFetch(final String changeId, String storageAreaName, String name) throws ServiceUnavailableException, ResourceNotFoundException, StorageAreaNotFoundException, StorageAreaGoneException, ResourceGoneException, ForbiddenException {
		// We throw an exception if the public URL is not set
		ResourceUtil.assertPublicUrlIsSet((IServerDescriptionService)getService(IServerDescriptionService.class));
		try {
			if (name == null) {
				throw new IllegalArgumentException(Messages.getServerString("StorageService.NameMustNotBeNull1"));
			}
			String uri = ResourceUtil.getResourceURI(storageAreaName, name);
			// The direct lookup comes first. The handle-based lookup then retries when the item
			// disappears between finding its handle and fetching it.
			IResource item = getResourceRaw(uri, changeId);
			if(item == null) {
				item = basicGetResource(uri, changeId);
			}
			// When the resource is missing, a missing or archived storage area is reported in its
			// place.
			if (item == null) {
				if (storageAreaName != null) {
					checkStorageAreaAvailability(storageAreaName, changeId);
				}
			}
			// The import mode is looked up here, so archived resources are visible while import
			// mode is on.
			checkItemAvailability(item,true,false);
			return newResource(item);
		}catch(PermissionDeniedException e) {
			throw new ForbiddenException(e.getMessage(), e);
		}catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		}
	}

	com.ibm.team.jfs.sdk.storage.IResource newResource(IResource item) {
		if (item instanceof IApplicationStorageArea) {
			return new StorageArea((com.ibm.team.jfs.resource.internal.Resource)item, false, this);
		} else {
			return new Resource((com.ibm.team.jfs.resource.internal.Resource)item, false, this);
		}
	}

	@Override
	public com.ibm.team.jfs.sdk.storage.IResource fetchLastRevision(String storageAreaName, String name) throws StorageAreaNotFoundException, ResourceNotFoundException, ServiceUnavailableException, ForbiddenException {
		long start = System.currentTimeMillis();
		// We throw an exception if the public URL is not set
		ResourceUtil.assertPublicUrlIsSet((IServerDescriptionService)getService(IServerDescriptionService.class));
		try {
			if (name == null) {
				throw new IllegalArgumentException(Messages.getServerString("StorageService.NameMustNotBeNull2"));
			}
			String uri = ResourceUtil.getResourceURI(storageAreaName, name);
			IResource item = getResourceRaw(uri, null);
			if(item == null) {
				item = basicGetResource(uri, null);
			}
			try {
				// The last revision is returned even when the resource is archived; only the
				// storage area is checked.
				checkItemStorageAreaAvailability(item);
			}catch(StorageAreaGoneException e) {
				// An archived storage area is reported as not found
				throw new StorageAreaNotFoundException();
			}
			if (item instanceof IApplicationStorageArea) {
				return new StorageArea((com.ibm.team.jfs.resource.internal.Resource)item, false, this);
			} else {
				return new Resource((com.ibm.team.jfs.resource.internal.Resource)item, false, this);
			}
		}catch(PermissionDeniedException e) {
			throw new ForbiddenException(e.getMessage(), e);
		}catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		} finally {
			counterService.updateCounter(fetchLastRevisionCounter, System.currentTimeMillis() - start);
		}
	}

	@Override
	public com.ibm.team.jfs.sdk.storage.IResource fetchRevision(String storageAreaName, String name, String revision) throws ResourceNotFoundException, ResourceGoneException, ServiceUnavailableException, ForbiddenException, StorageAreaNotFoundException, StorageAreaGoneException {
		long start = System.currentTimeMillis();
		// We throw an exception if the public URL is not set
		ResourceUtil.assertPublicUrlIsSet((IServerDescriptionService)getService(IServerDescriptionService.class));
		try {
			if (name == null) {
				throw new IllegalArgumentException(Messages.getServerString("StorageService.NameMustNotBeNull3"));
			}
			if(revision == null) {
				throw new IllegalArgumentException("Revision must not be null"); //$NON-NLS-1$
			}
			String uri = ResourceUtil.getResourceURI(storageAreaName, name);
			IResource item = getResourceRaw(uri, null);
			if(item == null)  {
				item = basicGetResource(uri, null);
			}
			// The storage area is checked, but an archived head does not block access to older
			// revisions.
			checkItemStorageAreaAvailability(item);
			// The revision string is a state id in UUID form.
			IResource state = getRevision(item, revision);

			if(state instanceof IApplicationStorageArea) {
				return new StorageArea((com.ibm.team.jfs.resource.internal.Resource) state, false, this);
			} else {
				return new Resource((com.ibm.team.jfs.resource.internal.Resource) state, false, this);
			}
		}catch(PermissionDeniedException e) {
			throw new ForbiddenException(e.getMessage(), e);
		}catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		} finally {
			counterService.updateCounter(fetchRevisionCounter, System.currentTimeMillis() - start);
		}
	}

	@Override
	public void findChangedResources(final String changeId, IChangeCollector collector) throws JfsException {
		long start = System.currentTimeMillis();
		try {
			if(changeId == null) {
				throw new IllegalArgumentException("Change id must not be null"); //$NON-NLS-1$
			}
			if(collector == null) {
				throw new IllegalArgumentException("Collector must not be null"); //$NON-NLS-1$
			}

			ResourceUtil.assertPublicUrlIsSet((IServerDescriptionService)getService(IServerDescriptionService.class));

			IResourceServiceInternal resourceServiceInternal = (IResourceServiceInternal) getService(IResourceServiceInternal.class);
			ItemResultWrapper results = null;
			try{
				results = new ItemResultWrapper(((IServerQueryService)getService(IServerQueryService.class)).queryItems(Queries.getAllResourcesInChange(), new Object[] {changeId}));
				while(results.hasNext()) {
					IItemHandle handle = results.nextHandle();
					IResource resource = resourceServiceInternal.basicFetchResource(handle, changeId);
					if(resource == null) {
						// That can happen in the case of a concurrent commit
						continue;
					}
					String uri = resource.getUri();
					// In case of a deletion, we can't just get the URI from the handle
					if(uri.startsWith("changes/")) {
						String realURI = ResourceUtil.getResourceURIFromChangeMarker(resource);
						handle = resourceServiceInternal.basicGetResourceHandle(realURI);
						if(handle == null) {
							// The resource may have been removed by a concurrent commit
							continue;
						}
						resource = resourceServiceInternal.basicFetchResource(handle, changeId);
						if(resource == null) {
							// That can also happen in the case of a concurrent commit
							continue;
						}
					}
					// Returning false from the collector stops the iteration early.
					if (!collector.acceptResource(new Resource((com.ibm.team.jfs.resource.internal.Resource)resource, false, this))) {
						// The user does not want to go on
						break;
					}
				}
			}finally{
				if(results != null) {
					results.close();
				}
			}

		}catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		} finally {
			counterService.updateCounter(findChangedResourcesCounter, System.currentTimeMillis() - start);
		}
	}

	private void findStorageAreaOrResources(String storageAreaUri, ResourceFilter filter, IResourceCollector collector) throws ServiceUnavailableException {
		try {
			if(collector == null) {
				throw new IllegalArgumentException("Collector must not be null"); //$NON-NLS-1$
			}

			// We throw an exception if the public URL is not set
			ResourceUtil.assertPublicUrlIsSet((IServerDescriptionService)getService(IServerDescriptionService.class));

			IResourceServiceInternal resourceServiceInternal = (IResourceServiceInternal) getService(IResourceServiceInternal.class);
			ItemResultWrapper results = null;
			try{
				IteratorData data = getIteratorData(storageAreaUri, filter);
				results = new ItemResultWrapper(((IServerQueryService)getService(IServerQueryService.class)).queryItems(data.itemQuery, data.queryParameters));
				while(results.hasNext()) {
					IItemHandle handle = results.nextHandle();
					// Items that cannot be fetched are skipped silently.
					IResource resource = resourceServiceInternal.basicFetchResource(handle, null);
					if(resource == null) {
						continue;
					}
					String uri = resource.getUri();
					// The collector receives only the last path segment of the URI; for example
					// "a/b" gives "b".
					if (!collector.acceptResource(uri.substring(uri.lastIndexOf("/") + 1))) {
						// The user does not want to go on
						break;
					}
				}
			} finally {
				if (results != null) {
					results.close();
				}
			}
		} catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		}
	}

	@Override
	public void findResources(String storageAreaName, ResourceFilter filter, IResourceCollector collector) throws JfsException {
		// An empty name is refused as well as a null one.
		if (storageAreaName == null || storageAreaName.length() == 0) {
			throw new IllegalArgumentException(Messages.getServerString("StorageService.StorageAreaNameMustNotBeNull2"));
		}
		long start = System.currentTimeMillis();
		// Storage area names are looked up under the "storage/" prefix.
		findStorageAreaOrResources("storage/" + storageAreaName, filter, collector);
		counterService.updateCounter(findResourcesCounter, System.currentTimeMillis() - start);
	}

	@Override
	public void findStorageAreas(ResourceFilter filter, IResourceCollector collector) throws JfsException {
		long start = System.currentTimeMillis();
		// A null storage area URI makes the query list storage areas instead of resources.
		findStorageAreaOrResources(null, filter, collector);
		counterService.updateCounter(findStorageAreasCounter, System.currentTimeMillis() - start);
	}

	/**
	 * Generates a new UUID to use as a resource or location name
	 */
	private String generateName() {
		// Generated names are UUID strings.
		return UUID.generate().getUuidValue();
	}

	private IItemQuery getAllResourcesForStorageAreaQuery(){
	    if (allResourcesForStorageAreaQuery==null){
	        BaseResourceQueryModel.ResourceQueryModel queryModel = BaseResourceQueryModel.ResourceQueryModel.ROOT;
	        allResourcesForStorageAreaQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
	        IStringField field = queryModel.uri();
	        // One string argument, a LIKE pattern on the URI.
	        allResourcesForStorageAreaQuery.filter(field._like(allResourcesForStorageAreaQuery.newStringArg()));
	    }
        return allResourcesForStorageAreaQuery;
	}

	private String getAuthorizationKey() {
		// The current consumer key; it is used as the notifier key and as the default auth key of
		// new storage areas.
		return ((IResourceService)getService(IResourceService.class)).getCurrentConsumer();
	}

	public ICachedContentService getCachedContentService() {
		return (ICachedContentService) getService(ICachedContentService.class);
	}

	private UUID getContextId(String contextURI) throws TeamRepositoryException {
		IInternalContextManagerService contextManager = (IInternalContextManagerService) getService(IInternalContextManagerService.class);
		UUID contextID = contextManager.getContextIDFor(contextURI);
		if (contextID == null) {
			String userSegment = "/users/"; //$NON-NLS-1$
			// For "/users/<x>", x is first decoded and tried as a user id. If that fails, the
			// undecoded x is tried as a contributor UUID.
			if (contextURI.startsWith(userSegment)) {
				// Extract user id
				String userID = UriUtil.decode(contextURI.substring(userSegment.length()));
				// Try to find contributor
				IContributorHandle contributorHandle = getContributor(userID);
				if(contributorHandle == null) {
					// Getting the contributor from the UUID
					ContributorIdentity identity = RepositoryFactory.eINSTANCE.createContributorIdentity();
					String itemId = contextURI.substring(userSegment.length());
					identity.setId(UUID.valueOf(itemId));
					try {
						IContributorRecordHandle contributorRecordHandle =  ((IContributorService) getService(IContributorService.class)).fetchContributorRecordByIdentity(identity);
						if(contributorRecordHandle == null) {
							// null means the URI names no known context or contributor; callers
							// turn it into an error.
							return null;
						}
					}catch(ItemNotFoundException e) {
						return null;
					}

					// The UUID is taken from the URI text itself, once a contributor record for it
					// is known to exist.
					return UUID.valueOf(itemId);
				} else {
					contextID = contributorHandle.getItemId();
				}
			}
		}
		return contextID;
	}

	private IContributorHandle getContributor(String userId) throws TeamRepositoryException {
		IContributorService contributorService = (IContributorService) getService(IContributorService.class);
		return contributorService.fetchContributorByUserId(userId);
	}

	/**
	 * Get the current item in the repository
	 *
	 * @param item the item to get
	 * @return the current version of the item in the repository
	 * @throws TeamRepositoryException
	 */
	private com.ibm.team.jfs.resource.internal.Resource getCurrentItem(IResource item) throws TeamRepositoryException {
		// The committed state at this URI, ignoring any change.
		return (com.ibm.team.jfs.resource.internal.Resource) resourceService.getResourceByUri(item.getUri(), null);
	}

	/**
	 * Returns the internal resource item of the specified external resource instance
	 *
	 * @param resource the external resource instance
	 * @return the corresponding resource item
	 */
	private IResource getInternalItem(com.ibm.team.jfs.sdk.storage.IResource resource) {
		// Requires an SDK resource created by this service.
		return ((Resource) resource).getWorkingCopy();
	}

	IResource getItemPredecessor(IAuditableHandle predecessorState) {
		if(predecessorState == null) {
			return null;
		}
		try {
			IResource resource = (IResource)resourceService.getResourceStateByHandle(predecessorState);
			// A predecessor state that still belongs to a change is replaced by the result of
			// basicFindPredecessor.
			if (ResourceUtil.getChangeId(resource)!=null) { // predecessor state is not admitted
				resource = (IResource)resourceService.basicFindPredecessor(resource);
			}
			return resource;
		}catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		}
	}

	/**
	 * Get iterator data by arguments of findResources() and findStorageAreas() methods
	 *
	 * @param storageAreaUri the URI of the storage area to look into, or null to look for storage areas
	 * @param filter the filter to apply, or null for the default filter
	 */
	private IteratorData getIteratorData(String storageAreaUri, ResourceFilter filter) throws TeamRepositoryException {
		if (filter == null) {
			filter = DEFAUT_FILTER;
		}

		String contextURL = filter.getContextURL();
		UUID contextId = null;
		if (contextURL != null) {
			contextId = getContextId(contextURL);
			// An unresolvable context URL in the filter is refused as an illegal argument rather
			// than a JFS exception.
			if (contextId == null) {
				throw new IllegalArgumentException(Messages.getClientString("MigrationQueryResults.InvalideContext"));
			}
		}

		boolean includeLive = filter.isLiveResourceIncluded();
		boolean includeArchived = filter.isArchivedResourceIncluded();

		IItemQuery query = null;
		Object[] queryParameters;
		if(storageAreaUri == null) {
			String consumerKey = null;
			// Only an application-scoped filter restricts the storage areas to one consumer key;
			// otherwise the key stays null.
			if(filter instanceof ApplicationScopedStorageAreaFilter) {
				consumerKey = ((ApplicationScopedStorageAreaFilter)filter).getConsumerKey();
			}
			queryParameters=IServerQueryService.EMPTY_PARAMETERS;
			// The include flags are passed negated.
			query = Queries.getAllJFSStorageAreasQuery(consumerKey, !includeLive, !includeArchived);
		} else {
			boolean withHistory = isStorageAreaWithHistory(storageAreaUri);
			if (contextId == null) {
				// Parameter order must follow the query's arguments: the LIKE pattern first, then
				// the context id when a context filter is used.
				queryParameters= new Object[] { storageAreaUri + "/%" }; //$NON-NLS-1$
				query = Queries.getAllResourcesForStorageAreaQuery(false, withHistory, !includeLive, !includeArchived);
			} else {
				queryParameters= new Object[] { storageAreaUri + "/%", contextId }; //$NON-NLS-1$
				query = Queries.getAllResourcesForStorageAreaQuery(true, withHistory, !includeLive, !includeArchived);
			}
		}
		IteratorData data = new IteratorData();
		data.itemQuery = query;
		data.queryParameters = queryParameters;
		return data;
	}

	private IOAuthProviderService getOAuthProviderService() {
		return (IOAuthProviderService) getService(IOAuthProviderService.class);
	}

	public PooledXmlReader getReaderPool() {
		// The pool is created on first use.
		if (xmlReaderPool == null) {
			xmlReaderPool = RDFUtil.createReaderPool();
		}
		return xmlReaderPool;
	}

	/**
	 * Retrieve the resource (or working copy) with the URI passed (MUST NOT CONTAIN THE QUERY STRING NOT THE REGISTRY URI)
	 *
	 * @param uri URI of the resource to retrieve (MUST NOT CONTAIN THE QUERY STRING NOT THE REGISTRY URI)
	 * @param changeId the id of the change the resource can be associated to
	 * @return the resource (or working copy) with this URI or NULL if not found
	 * @throws TeamRepositoryException
	 */
	private com.ibm.team.jfs.resource.internal.Resource getResourceRaw(String uri, String changeId) throws TeamRepositoryException {
		return (com.ibm.team.jfs.resource.internal.Resource) resourceService.getResourceByUri(uri, changeId);
	}

	public IResourceService getResourceService() {
		return resourceService;
	}

	private IResource getRevision(IResource item, String revision) throws ResourceNotFoundException, TeamRepositoryException{
		IAuditableHandle handle = (IAuditableHandle) item.getStateHandle();
		UUID stateId = null;
		try{
			// A revision that is not a UUID string is reported as not found, not as an illegal
			// argument.
			stateId = UUID.valueOf(revision);
		}catch(IllegalArgumentException e) {
			throw new ResourceNotFoundException();
		}
		((AuditableHandle)handle).setStateId(stateId);
		try{


			IResource state = (IResource) resourceService.getResourceStateByHandle(handle);
			// States that belong to an uncommitted change are never returned as revisions.
			if(state == null || ResourceUtil.getChangeId(state) != null) {
				throw new ResourceNotFoundException();
			}

			return state;
		}catch(ItemNotFoundException e) {
			throw new ResourceNotFoundException();
		}
	}

	private ITransactionService getTransactionService(){
        return (ITransactionService)getService(ITransactionService.class);
    }

	/**
	 * Tests if the history mode of the specified resource is enabled
	 *
	 * @param resource the resource to test
	 * @return true in case the history mode is enabled, false otherwise
	 */
	private boolean historyEnabled(IResource resource) {
		// Storage areas and items inside a change always count as having history, whatever their
		// storage area's setting is.
		if(resource.isApplicationStorageArea()) {
			return true;
		}
		if(ResourceUtil.getChangeId(resource) != null) {
			return true;
		}
		// The storage area URI is the part before the last "/"; for example "a/b/doc" gives "a/b".
		// A URI without "/" makes substring throw.
		int i = resource.getUri().lastIndexOf("/");
		String storageAreaUri = resource.getUri().substring(0, i);
		return ((IHttpIndexingService)getService(IHttpIndexingService.class)).getIndexingContext().isHistoryEnabled(storageAreaUri);
	}

	private boolean importModeEnabled() throws TeamRepositoryException {
		// Import mode is on while the current application is being migrated, or when the
		// configuration property is set.
		String applicationId = ((IApplicationContextService)getService(IApplicationContextService.class)).getApplicationId();
		if (((IMigrationProgressService)getService(IMigrationProgressService.class)).isApplicationMigrationInProgress(applicationId) || getBooleanConfigProperty(IMPORT_MODE_ENABLED)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isImportModeEnabled() {
		try {
			return importModeEnabled();
		} catch (TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		}
	}

	@Override
	public boolean isJazzAdmin() {
		IPermissionService permissionService = (IPermissionService)getService(IPermissionService.class);
		try {
			// Membership is tested by whether the assertion throws.
			permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
		} catch(PermissionDeniedException e) {
			return false;
		}
		return true;
	}

	private boolean isIgoringState(com.ibm.team.jfs.sdk.storage.IResource resource) {
		return ((Resource) resource).isIgnoringState();
	}

	private boolean isNew(com.ibm.team.jfs.sdk.storage.IResource resource) {
		return ((Resource) resource).isNew();
	}

	private boolean isSetRevisionId(com.ibm.team.jfs.sdk.storage.IResource resource) {
		return ((Resource) resource).isSetRevisionId();
	}

	/**
	 * Tests if the specified storage area has the history mode enabled
	 *
	 * @param storageAreaUri the URI of the storage area to test
	 * @return true if the history mode is enabled, false otherwise
	 */
	private boolean isStorageAreaWithHistory(String storageAreaUri) {
		return ((IHttpIndexingService)getService(IHttpIndexingService.class)).getIndexingContext().isHistoryEnabled(storageAreaUri);
	}

	@Override
	public String newChange() {
		return UUID.generate().getUuidValue();
	}

	public com.ibm.team.jfs.sdk.storage.IResource newResource(String storageAreaName, String name) {
		if (storageAreaName == null) {
			throw new IllegalArgumentException(Messages.getClientString("StorageService.StorageAreaNameMustNotBeNull"));
		}
		// A null name is allowed and replaced by a generated UUID name; a non-null name must be
		// valid.
		if(name != null && !ResourceUtil.isValidName(name)) {
			throw new IllegalArgumentException(NLS.bind(Messages.getClientString("StorageService.InvalidResourceName"), name));
		}
		com.ibm.team.jfs.resource.internal.Resource resourceItem = (com.ibm.team.jfs.resource.internal.Resource) resourceService.createDefaultResource();
		// The new resource is marked new, so a later save creates it.
		resourceItem.setUri(ResourceUtil.getResourceURI(storageAreaName, name == null ? generateName() : name));
		return new Resource(resourceItem, true, this);
	}

	public IStorageArea newStorageArea(String name) {
		if(name != null && !ResourceUtil.isValidName(name)) {
			throw new IllegalArgumentException(NLS.bind(Messages.getClientString("StorageService.InvalidStorageAreaName"), name));
		}
		com.ibm.team.jfs.resource.internal.Resource storageAreaItem = (com.ibm.team.jfs.resource.internal.Resource) resourceService.createDefaultApplicationStorageArea();
		storageAreaItem.setUri(ResourceUtil.getResourceURI(null, name == null ? generateName() : name));
		return new StorageArea(storageAreaItem, true, this);
	}

	@Override
	public InputStream retrieveContent(IContent itemContent) throws ConcurrentModificationException{
		try {
			return resourceService.retrieveContent(itemContent, null);
		}catch(ContentNotFound e) {
			// Content that can no longer be found has been replaced concurrently.
			throw new ConcurrentModificationException();
		}catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(Messages.getClientString("StorageService.ErrorWhileRetreivingContent"), e);
		}catch(IOException e) {
			throw new InternalServerErrorException(Messages.getClientString("StorageService.ErrorWhileRetreivingContent2"), e);
		}
	}
	private IResourceHandle runWriteTransaction(ResourceWriteTransaction writeTransaction) throws JfsException,TeamRepositoryException{
		try{
			return (IResourceHandle) getTransactionService().runInTransaction(false, writeTransaction);
		}catch(TeamRepositoryException e) {
			// A JFS exception wrapped by the transaction is rethrown under its own type.
			Throwable cause = e.getCause();
			if(cause instanceof JfsException) {
				throw (JfsException) cause;
			} else if(cause instanceof JfsRuntimeException) {
				throw (JfsRuntimeException) cause;
			} else  {
				throw e;
			}
		}
	}

	@Override
	public void save(com.ibm.team.jfs.sdk.storage.IResource resource) throws JfsException {
		long start = System.currentTimeMillis();
		// The timing counter is updated only when the save succeeds.
		save(resource, false);
		counterService.updateCounter(saveCounter, System.currentTimeMillis()-start);
	}

	protected IResourceHandle save(com.ibm.team.jfs.sdk.storage.IResource resource, boolean batch) throws JfsException {
		assertNotNull(resource);
		IResourceHandle result;
		// Saves that ignore state are compared against a refetched state, while others are checked
		// against the state the caller last read.
		if(isIgoringState(resource)) {
			result = saveWithNoStateCheck(resource, batch);
		} else {
			result = saveWithStateCheck(resource, batch);
		}
		return result;
	}

	/**
	 * Save, and cache if requested, the specified resource's content
	 *
	 * @param resource the resource
	 * @return the saved content
	 * @throws JfsException
	 * @throws TeamRepositoryException
	 */
	private IContent saveContent(com.ibm.team.jfs.sdk.storage.IResource resource, boolean cacheContent) throws JfsException, TeamRepositoryException {
		CachedContent cachedContent = null;
		InputStream content = resource.getContent();

		try {
			long contentLength = resource.getContentLength();
			// A negative length means the size is unknown. The stream is spooled into cached
			// content to learn the size before storing, for example an unknown-length upload of 5
			// bytes is stored with length 5.
			if(contentLength < 0) {
				// In this case, the length of the content is unknown, we need to copy its content to memory or disk
				cachedContent = cachedContentService.createCachedContent(-1);
				OutputStream cachedContentOutputStream = cachedContent.getOutputStream();
				try {
					int b = content.read();
					while(b != -1) {
						cachedContentOutputStream.write(b);
						b = content.read();
					}
				} finally {
					// Both streams are closed even if the copy fails.
					content.close();
					cachedContentOutputStream.close();
				}
				contentLength = cachedContent.getLength();
				// Let's keep going with the cached content
				content = cachedContent.getInputStream();
			}
			// Only creates ask for the content to be cached; updates store it without caching.
			return cacheContent ?
				resourceService.saveAndCacheContent(resource.getContentType(), resource.getCharacterEncoding(), content, contentLength) :
				resourceService.saveContent(resource.getContentType(), resource.getCharacterEncoding(), content, contentLength, null);
		} catch(IOException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		} finally {
			if(cachedContent != null) {
				// The spool is released whether or not the save succeeded.
				cachedContent.expired();
			}
		}
	}

	private IResourceHandle saveCreate(com.ibm.team.jfs.sdk.storage.IResource resource, boolean importMode, boolean batch) throws JfsException {
		try {
			// Getting the internal immediate resource
			final IResource internalItem = getInternalItem(resource);
			if(!(resource instanceof IStorageArea)) {
				// The storage area URI is everything before the last "/" of the resource URI. The
				// resource is refused if that storage area is missing or archived.
				int i = resource.getUri().lastIndexOf("/");
				String storageAreaUri = resource.getUri().substring(0, i);
				IResource storageArea = (IResource)resourceService.getResourceByUri(storageAreaUri, null);
				checkStorageAreaAvailability(storageArea);
				((com.ibm.team.jfs.resource.internal.Resource)internalItem).setStorageArea(storageArea);
			}

			// Content (input) is validated here !
			validateContent(resource);
			validateContext(resource);
			final boolean isSyncMode = ((Resource) resource).isSyncMode();
			if (importMode) {
				checkCreatePreconditionsInImportMode(resource);
			} else if(isSyncMode) {
				checkCreatePreconditionsInSyncMode(resource);
			}

			// The committed item at the same URI. An archived one is allowed, so a deleted
			// resource can be created again.
			final IResource currentItem = getCurrentItem(internalItem);
			// Checking that the resource does not already exist
			if(currentItem != null && !currentItem.isArchived()) {
				throw new ConcurrentCreationException();
			}
			ChangeNotifier changeNotifier = null;
			IHttpIndexingService.ResourceChange change = null;
			// Import mode and batch calls do not notify; bulkUpdate sends one notification for the
			// whole batch.
			if(!importMode && !batch) {
				changeNotifier = getChangeNotifier(getAuthorizationKey());
				change = changeNotifier.start(resource.getUri(), 1);
			}
			boolean failed = true;
			IResourceHandle result = null;
			try{
				final com.ibm.team.jfs.sdk.storage.IResource rsc = resource;
				result = runWriteTransaction(new ResourceWriteTransaction(){
					public IResourceHandle runWithResult() throws JfsException, TeamRepositoryException{
						// Saving new resource and returning handle on result
						return saveCreate(rsc, currentItem, importMode, isSyncMode, batch);
					}
				});
				failed=false;
			}finally {
				if (change != null) {
					changeNotifier.end(change, (IResource) result, failed);
				}
				// Setting the result and updating the working parameter
				if(result != null && !batch) {
					Resource rsc = (Resource) resource;
					rsc.setItem(result, false);
				}
			}
			return result;
		}catch(PermissionDeniedException e) {
			throw new ForbiddenException(Messages.getClientString("StorageService.UserNotAuthorizedToGetResource2"), e);
		}catch(LicenseNotGrantedException e) {
			throw new ForbiddenException(e.getMessage(), e);
		}catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		}
	}

	/**
	 * Save in the repository the specified resource creation
	 *
	 * @param resource
	 * @param currentItem
	 * @param importMode
	 * @param isSyncMode
	 * @return
	 * @throws JfsException
	 * @throws TeamRepositoryException
	 */
	IResourceHandle saveCreate(com.ibm.team.jfs.sdk.storage.IResource resource, IResource currentItem, boolean importMode, boolean isSyncMode, boolean batch) throws JfsException, TeamRepositoryException {
		final IResource internalItem = getInternalItem(resource);
		// Content is stored before the try block, and its cache entry is cleared in finally
		// whichever persistence path runs.
		final IContent content = saveContent(resource, true);
		try {
			IResource item;
			IResourceHandle result = null;
			// Re-creating a URI whose archived item has history unarchives that same item. Earlier
			// states stay attached, and the change id of the new working copy carries over.
			if(currentItem != null && historyEnabled(currentItem)){
				// We unarchived the resource if it has an archived resource with the same URI
				item = resourceService.unarchiveResource(currentItem);
				// Setting the change id
				ResourceUtil.setChangeId(item, ResourceUtil.getChangeId(internalItem));
			} else {
				item = internalItem;
			}
			if(resource instanceof IStorageArea) {
				ApplicationStorageArea storageAreaItem = (ApplicationStorageArea) item;
				// A storage area keeps an auth key already present on its item. Otherwise it takes
				// the current consumer key, and having neither is refused.
				String key = storageAreaItem.getAuthKey() != null ? storageAreaItem.getAuthKey() : getAuthorizationKey();
				if(key == null) {
					throw new PermissionDeniedException(Messages.getClientString("StorageService.NoAutorizationKeyWasSpecified"));
				}
				storageAreaItem.setAuthKey(key);
			}
			item.setContent(content);
			item.setContentType(resource.getContentType());
			item.setUri(resource.getUri());
			item.setArchived(false);

			if (importMode) {
				setCreateResourcePropertiesInImportMode(item, resource);
			} else if(isSyncMode) {
				setCreateResourcePropertiesInSynMode(item, resource);
			} else {
				setCreatorProperties(item);
			}
			setContext(item, internalItem);
			// Persisting the resource
			if(importMode){
			    Boolean oldState = ItemWriteAccessController.setCurrentThreadAllowedAccess();
                try {
                    ((com.ibm.team.jfs.resource.internal.Resource)item).setWorkingCopy(false);
                    result = resourceService.importResource(item, item,true);
                } finally {
                    ItemWriteAccessController.resetCurrentThreadAllowedAccess(oldState);
                }
			} else if(isSyncMode) {
				((com.ibm.team.jfs.resource.internal.Resource)item).setWorkingCopy(false);
				// Sync mode imports the item as a finished state, but without the per-thread
				// write-access grant used in import mode.
				result = resourceService.importResource(item, item, true);
			} else if(historyEnabled(item)) {
			    result = resourceService.saveNewResource(item, batch);
			}else{
				// Without history, a surviving item with this URI can only be an archived
				// leftover, which is removed before the new item is saved. A live one means
				// another creator won.
				if (currentItem != null) {
					/*
					 * If currentItem is !null, then history should be disabled but
					 * there could be history when the storage area was added to the
					 * scope. This code cleans those.
					 */
					if (currentItem.isArchived()) {
						// Remove the archived resource before saving the new one
						try {
							resourceService.deleteResource(currentItem,false);
						}catch(ItemNotFoundException e) {
							// nop
						}
					} else {
						throw new ConcurrentCreationException();
					}
				}
				result = resourceService.saveNewResource(item, batch);
			}
			return result;
		} finally {
			resourceService.clearContentCache(content.getContentId().getUuidValue());
		}
	}

	private IResourceHandle saveUpdate(final com.ibm.team.jfs.sdk.storage.IResource resource, final boolean isArchived, final boolean importMode, final boolean batch) throws JfsException {
		try {

			final IResource item = ((Resource)resource).getOriginalItem();

			checkItemAvailability(item, importMode);
			// checkItemAvailability above already rejects a null item.
			if(item == null) {
				return null;
			}

			ChangeNotifier changeNotifier = null;
			IHttpIndexingService.ResourceChange change = null;
			if(!importMode && !batch){
				changeNotifier = getChangeNotifier(getAuthorizationKey());
				change = changeNotifier.start(resource.getUri(), 2);
			}
			IResourceHandle result = null;
			final com.ibm.team.jfs.sdk.storage.IResource rsc = resource;

			boolean failed = true;
			try{
				result = runWriteTransaction(new ResourceWriteTransaction(){
					public IResourceHandle runWithResult() throws TeamRepositoryException, JfsException{
						return saveUpdate(rsc, item, isArchived, importMode, batch);
					}
				});
				failed=false;
			}catch(ConcurrentModificationException e) {
				if (!(resource instanceof IStorageArea)) {
					checkStorageAreaAvailability(resource.getStorageAreaName(), resource.getChange());
				}
				throw e;
			}finally {
				if (change != null) {
					changeNotifier.end(change, (IResource) result, failed);
				}
				if(result != null && !batch){
					Resource rsc2 = (Resource)resource;
					rsc2.setItem(result, false);
				}
			}
			return result;
		}catch(PermissionDeniedException e) {
			throw new ForbiddenException(e.getMessage(), e);
		}catch(LicenseNotGrantedException e) {
			throw new ForbiddenException(e.getMessage(), e);
		}catch(TeamRepositoryException e) {
			throw new InternalServerErrorException(e.getMessage(), e);
		}
	}

	/**
	 * Save (update) the currentItem with the update done through the resource parameter
	 *
	 * @param resource the resource representing the update
	 * @param originalItem the item in the repository to update itself
	 * @param isArchived
	 * @param importMode
	 * @return the resource handle on the new revision
	 * @throws TeamRepositoryException
	 * @throws JfsException
	 */
	IResourceHandle saveUpdate(com.ibm.team.jfs.sdk.storage.IResource resource, IResource originalItem, boolean isArchived, boolean importMode, boolean batch) throws TeamRepositoryException, JfsException {
		// Builds and persists the next state of an existing resource. There are three paths. With
		// history, a new state is added from a working copy of the original. In import mode
		// without history, the original state is rewritten in place. Otherwise the original item
		// is replaced by a fresh item.
		IResourceHandle result = null;
		validateContent(resource);
		final boolean syncMode = ((Resource)resource).isSyncMode();
		// Checking pre-conditions
		if(importMode) {
			checkUpdatePreconditionsInImportMode(resource);
		}  else if(syncMode) {
			checkUpdatePreconditionsInSyncMode(resource, originalItem);
		}
		final IResource internalItem = getInternalItem(resource);
		boolean withHistory = historyEnabled(internalItem);
		IResource workingCopy = null;
		String revisionId = isSetRevisionId(resource) ? resource.getRevisionId() : null;
		if (withHistory) {
			workingCopy = (IResource)originalItem.getWorkingCopy();
		} else if(importMode) {
			// In import mode without history, revisionId is forced to the original's state id.
			// This sends the code down the updateResource branch below, which overwrites the
			// current state instead of adding one.
			revisionId = ((com.ibm.team.jfs.resource.internal.Resource)originalItem).getStateId().getUuidValue();
			workingCopy = (IResource) originalItem.getWorkingCopy();
		} else {
			// No history means no working copy !
			workingCopy = resourceService.createResource();
			workingCopy.setUri(originalItem.getUri());
			workingCopy.setArchived(false);
			((com.ibm.team.jfs.resource.internal.Resource)workingCopy).setStorageArea(originalItem.getStorageArea());
		}
		workingCopy.setContentType(resource.getContentType());
		// The flag is only ever set here, never cleared. An archive done through saveUpdate
		// (import-mode delete) therefore stores an archived state.
		if (isArchived) {
			workingCopy.setArchived(true);
		}
		setContext(workingCopy, internalItem);
		// Setting change id
		ResourceUtil.setChangeId(workingCopy, ResourceUtil.getChangeId(internalItem));

		// Creating the new state for an existing resource
		if(importMode) {
		    Boolean oldState = ItemWriteAccessController.setCurrentThreadAllowedAccess();
            try {
                setUpdateResourcePropertiesInImportMode(resource, workingCopy);
                // With no revision id, the import appends a new state whose predecessor is the
                // state the working copy came from.
                if (revisionId == null) {
                    // Importing new state of the last existing resource
                    ((com.ibm.team.jfs.resource.internal.Resource)workingCopy).setPredecessor(((com.ibm.team.jfs.resource.internal.Resource)workingCopy).getWorkingCopyPredecessor());
                    ((com.ibm.team.jfs.resource.internal.Resource)workingCopy).setWorkingCopy(false);
                    IContent content = saveContent(resource, false);
                    workingCopy.setContent(content);
                    result = resourceService.importResource(workingCopy, originalItem, false);
                } else {
                    ((com.ibm.team.jfs.resource.internal.Resource)workingCopy).setPredecessor(((com.ibm.team.jfs.resource.internal.Resource)originalItem).getPredecessor());
                    IContent content = updateContent(resource);
                    workingCopy.setContent(content);
                    result = resourceService.updateResource(originalItem, originalItem, workingCopy);
                }
            } finally {
                ItemWriteAccessController.resetCurrentThreadAllowedAccess(oldState);
            }
		} else {
			IContent content = saveContent(resource, false);
			workingCopy.setContent(content);
			if(syncMode) {
				setUpdateResourcePropertiesInSyncMode(resource, workingCopy);
				((com.ibm.team.jfs.resource.internal.Resource)workingCopy).setWorkingCopy(false);
				result = resourceService.importResource(workingCopy, originalItem, false);
			} else if (withHistory) {
				result = resourceService.saveResource(workingCopy, batch);
			} else {
				try{
					// Failures of the delete-then-save replacement are mapped here, so the
					// exception that reaches the caller matches the other save paths.
					result = saveWorkingCopyInNoHistoryMode(workingCopy, originalItem, batch);
				}catch(LicenseNotGrantedException e) {
					throw new ForbiddenException(e.getMessage(), e);
				}catch(TeamRepositoryException e) {
					if(e.getCause() != null && e.getCause() instanceof JfsException) {
						throw (JfsException) e.getCause();
					}else {
						throw new InternalServerErrorException(e.getMessage(),e);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Replaces the original item by the working copy when the history is not enabled,
	 * keeping the creator and the creation time of the original item.
	 *
	 * @param workingCopy
	 * @param original the resource original item
	 * @return the new state handle
	 * @throws ConcurrentModificationException
	 * @throws TeamRepositoryException
	 */
	private IResourceHandle saveWorkingCopyInNoHistoryMode(IResource workingCopy, IResource original, boolean batch) throws ConcurrentModificationException, TeamRepositoryException {
		// Without history an update is a delete of the current item followed by a save of the new
		// one. Creator and creation time are copied first so that the replacement does not look
		// newly created.
		com.ibm.team.jfs.resource.internal.Resource internalResouce = (com.ibm.team.jfs.resource.internal.Resource)original;
		com.ibm.team.jfs.resource.internal.Resource internalWorkingCopy = (com.ibm.team.jfs.resource.internal.Resource)workingCopy;
		// Preserving creator and created time
		IContributorHandle creator = internalResouce.getCreator();
		internalWorkingCopy.setCreator(creator);
		Timestamp created = internalResouce.getCreated();
		internalWorkingCopy.setCreated(created);
		// In this section, we try to replace the current state by the working copy
		// but since we are not versionned, we will delete the current item
		try{
			resourceService.deleteItem(original, false);
		}catch(ItemNotFoundException e) {
			// The item vanished before this delete could run, which means another writer got there
			// first.
			throw new ConcurrentModificationException();
		}
		try{
			return resourceService.saveResource(workingCopy, batch);
		}catch(InternalRepositoryException e) {
			// A repository failure while saving the replacement is reported as a conflict, because
			// the original has already been deleted by then.
			throw new ConcurrentModificationException();
		}
	}

	/**
	 * Sets the context in the specified item using the context of the specified resource
	 * A null context is taken as the public context
	 *
	 * @param targetItem the item to set the context in
	 * @param sourceItem the item containing the context
	 * @throws ForbiddenException
	 */
	private void setContext(IResource targetItem, IResource sourceItem) throws ForbiddenException {
		String contextUri = sourceItem.getContextUri();
		// A missing context URI is stored as the public context.
		if(contextUri == null) {
			contextUri = "_PUBLIC_CONTEXT"; //$NON-NLS-1$
		}

		UUID contextId;

		// An application storage area can only be in the public context
		if(sourceItem.isApplicationStorageArea() && !"_PUBLIC_CONTEXT".equals(contextUri)) {
			throw new ForbiddenException(Messages.getClientString("StorageService.UserNotAuthorizedInContext1"));
		}
		if("_PUBLIC_CONTEXT".equals(contextUri)) {
			contextId = IContext.PUBLIC;
		} else {
			try {
				contextId = getContextId(contextUri);
			} catch (TeamRepositoryException e) {
				throw new InternalServerErrorException(e.getMessage(), e);
			}
			if (contextId == null) {
				throw new ForbiddenException(Messages.getClientString("StorageService.UserNotAuthorizedInContext2"));
			} else if (contextUri.startsWith("/users/")) {
				// A user context stored as "/users/<userId>" is rewritten as "/users/<uuid>" using
				// the resolved id. Both spellings therefore end up stored the same way.
				contextUri = "/users/"+contextId.getUuidValue();
			}
		}
		targetItem.setContextUri(contextUri);
		targetItem.setContextId(contextId);
	}

	/**
	 * Get the relative Context URI from the specified absolute Context URI
	 */
	protected String getContextRelativeURI(String contextURL) {
		String contextURI = contextURL;
		String repoURL = getPublicRepositoryURL();
		// The repository URL is stripped first, then the JTS URI. A URL matching neither is
		// returned unchanged.
		if(Http.isCompleteRepoURL(repoURL, contextURI)){
			contextURI = Http.getLocalURI(repoURL, contextURI);
		}else {
			repoURL = ((IServerDescriptionService)getService(IServerDescriptionService.class)).getJazzTeamServerURI();
			if(Http.isCompleteRepoURL(repoURL, contextURI)){
				contextURI= Http.getLocalURI(repoURL, contextURI);
			}
		}
		return contextURI;
	}

	protected String getAbsoluteContextUri(com.ibm.team.jfs.sdk.storage.IResource resource) {
		// Getting the JAPI version of the context URI
		String internalContextUri = getInternalItem(resource).getContextUri();
		return ContextUtil.getAbsoluteContextUri(internalContextUri, resource.getModifiedBy(), this);
	}

	protected String getInternalContextUri(String absoluteContextUri) {
		// null and the public marker both map to the public context.
		if(absoluteContextUri == null || "_PUBLIC_CONTEXT".equals(absoluteContextUri)) { //$NON-NLS-1$
			return "_PUBLIC_CONTEXT"; //$NON-NLS-1$
		} else {
			return getContextRelativeURI(absoluteContextUri);
		}
	}

	/**
	 * Set the specified resource with the create revision properties when saved in import mode
	 *
	 * @param item
	 * @param resource
	 */
	private void setCreateResourcePropertiesInImportMode(IResource item, com.ibm.team.jfs.sdk.storage.IResource resource) {
		com.ibm.team.jfs.resource.internal.Resource itemImpl = (com.ibm.team.jfs.resource.internal.Resource) item;
		itemImpl.setCreator(resource.getCreator());
		itemImpl.setCreated(convertToTimestamp(resource.getCreated()));
		// On creation the modifier and modification time copy the creator and creation time.
		itemImpl.setModifiedBy(itemImpl.getCreator());
		itemImpl.setModified(itemImpl.getCreated());
		String revisionId = resource.getRevisionId();
		if(revisionId != null) {
			// Setting the specific specified revisionID
			itemImpl.setStateId(UUID.valueOf(revisionId));
		} else {
			// Generate and set a new revisionID
			itemImpl.setStateId(UUID.generate());
		}
	}

	/**
	 * Set the specified resource with the create revision properties when saved in sync mode
	 *
	 * @param item
	 * @param resource
	 */
	private void setCreateResourcePropertiesInSynMode(IResource item, com.ibm.team.jfs.sdk.storage.IResource resource) {
		com.ibm.team.jfs.resource.internal.Resource itemImpl = (com.ibm.team.jfs.resource.internal.Resource) item;
		itemImpl.setCreator(resource.getCreator());
		// In sync mode the creation time comes from the server clock, not from the client.
		itemImpl.setCreated(new Timestamp(currentTimeMillis()));
		itemImpl.setModifiedBy(itemImpl.getCreator());
		itemImpl.setModified(itemImpl.getCreated());
		String revisionId = resource.getRevisionId();
		if(revisionId != null) {
			// Setting the specific specified revisionID
			itemImpl.setStateId(UUID.valueOf(revisionId));
		} else {
			// Generate and set a new revisionID
			itemImpl.setStateId(UUID.generate());
		}
	}

	/**
	 * Set the creator properties of the specified resource
	 *
	 * @param item
	 */
	private void setCreatorProperties(IResource item) {
		com.ibm.team.jfs.resource.internal.Resource itemImpl = (com.ibm.team.jfs.resource.internal.Resource) item;
		itemImpl.setCreator(getAuthenticatedContributor());
		// The creation time is cleared, so a client-supplied value is never stored.
		itemImpl.setCreated(null);
	}

	/**
	 * Set properties of the new revision of the resource update in import mode
	 *
	 * @param resource2 the resource that represent the update
	 * @param resource the resource item to set the new revision on
	 */
	private void setUpdateResourcePropertiesInImportMode(com.ibm.team.jfs.sdk.storage.IResource resource2, IResource resource) {
		com.ibm.team.jfs.resource.internal.Resource resourceImpl = (com.ibm.team.jfs.resource.internal.Resource)resource;
		resourceImpl.setModifiedBy(resource2.getModifiedBy());
		resourceImpl.setModified(convertToTimestamp(resource2.getModified()));
		String revisionId = resource2.getRevisionId();
		// A revision id is used only when it was explicitly set on the resource.
		if(isSetRevisionId(resource2) && revisionId != null) {
			// Setting the specific specified revisionID
			resourceImpl.setStateId(UUID.valueOf(revisionId));
		} else {
			// Generate and set a new revisionID
			resourceImpl.setStateId(UUID.generate());
		}
	}

	/**
	 * Set properties of the new revision of the resource update in sync mode
	 *
	 * @param resource2 the resource that represent the update
	 * @param resource the resource item to set the new revision on
	 */
	private void setUpdateResourcePropertiesInSyncMode(com.ibm.team.jfs.sdk.storage.IResource resource2, IResource resource) {
		com.ibm.team.jfs.resource.internal.Resource resourceImpl = (com.ibm.team.jfs.resource.internal.Resource)resource;
		resourceImpl.setModifiedBy(resource2.getModifiedBy());
		// In sync mode the modification time comes from the server clock.
		resourceImpl.setModified(new Timestamp(currentTimeMillis()));
		String revisionId = resource2.getRevisionId();
		if(isSetRevisionId(resource2) && revisionId != null) {
			// Setting the specific specified revisionID
			resourceImpl.setStateId(UUID.valueOf(revisionId));
		} else {
			// Generate and set a new revisionID
			resourceImpl.setStateId(UUID.generate());
		}

		resourceImpl.setArchived(resourceImpl.isArchived());
		// The new state's predecessor is the state the working copy was taken from.
		resourceImpl.setPredecessor(resourceImpl.getWorkingCopyPredecessor()); // use the current state's ID as predecessor
	}

	/**
	 * Update the resource content, or save a new content if the resource has none
	 *
	 * @param resource2 the resource holding the new content
	 * @throws TeamRepositoryException
	 * @throws JfsException
	 */
	private IContent updateContent(com.ibm.team.jfs.sdk.storage.IResource resource2) throws JfsException, TeamRepositoryException{
		com.ibm.team.jfs.resource.internal.Resource resource = (com.ibm.team.jfs.resource.internal.Resource) getInternalItem(resource2);
		IContent oldContent = resource.getContent();
		// Without existing content, new content is saved. Otherwise the existing content id is
		// rewritten.
		if(oldContent == null) {
			return saveContent(resource2, false);
		} else {
			try {
				return resourceService.updateContent(oldContent.getContentId(), resource2.getContentType(), resource2.getCharacterEncoding(), resource2.getContent(), resource2.getContentLength(), null);
			} catch(IOException e) {
				throw new InternalServerErrorException(e.getMessage(),e);
			}
		
		}
	}

	private void validateContent(com.ibm.team.jfs.sdk.storage.IResource resource) throws IllegalResourceException {
		((Resource) resource).validateContent();
	}
	
	private void validateContext(com.ibm.team.jfs.sdk.storage.IResource resource) throws IllegalResourceException {
		// Only creates require a context URI; on update a null context is stored as the public
		// context.
		if (resource.getContextUri() == null) {
			throw new IllegalResourceException(Messages.getClientString("StorageService.MissingContextURI"));
		}
	}

}
