/*
 * Provides catalog create, read, update, visibility, search, reservation-availability and
 * full-text indexing operations over lab resources, delegating per-part work to Type and taking
 * repository, query, catalog-storage, audit and full-text services from getService. Create, update
 * and visibility changes walk the parts of a CrudConfiguration in order, wrap each result in a
 * LabResourceInformationArtifact and then index or delete index entries. Searches run inside
 * runInTransaction and drop matches whose item id was already returned by an earlier search part.
 * Both findAvailableAssets and isAvailable go through forEachActiveReservationInWindow, differing
 * only in the callback that receives each overlapping active reservation.
 */
package com.ibm.rational.test.lm.catalog.service.schema;

import com.ibm.rational.test.lm.catalog.configuration.Attribute;
import com.ibm.rational.test.lm.catalog.configuration.ConfigurationPartMetadata;
import com.ibm.rational.test.lm.catalog.configuration.ResolvedConfigurationPart;
import com.ibm.rational.test.lm.catalog.configuration.crud.CrudConfiguration;
import com.ibm.rational.test.lm.catalog.configuration.search.SearchConfiguration;
import com.ibm.rational.test.lm.catalog.configuration.search.SearchConfigurationPart;
import com.ibm.rational.test.lm.catalog.service.audit.IAuditTrailService;
import com.ibm.rational.test.lm.common.model.AbstractInstance;
import com.ibm.rational.test.lm.common.model.AbstractInstanceHandle;
import com.ibm.rational.test.lm.common.model.LabResource;
import com.ibm.rational.test.lm.common.model.LabResourceHandle;
import com.ibm.rational.test.lm.common.model.Reservation;
import com.ibm.rational.test.lm.common.model.ReservationHandle;
import com.ibm.rational.test.lm.common.model.query.BaseAbstractInstanceQueryModel;
import com.ibm.rational.test.lm.common.model.query.BaseReservationQueryModel;
import com.ibm.rational.test.lm.common.util.ModeledItemTypes;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rational.test.lm.service.FieldMetaDataType;
import com.ibm.rational.test.lm.service.IScrudService;
import com.ibm.rational.test.lm.service.ResourceVisibility;
import com.ibm.rational.test.lm.service.VerticalFamily;
import com.ibm.rational.test.lm.service.internal.utils.AbstractItemHandleCallback;
import com.ibm.rational.test.lm.service.internal.utils.QueryUtils;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.process.migration.IFulltextArtifactService;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.fulltext.common.service.IFullTextService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ScrudService extends AbstractService implements IScrudService {
	/**
	 * Passed as the source class to every g_logger call in this service.
	 */
	private static final Class<ScrudService> CLASS = ScrudService.class;

	
	// service life cycle
	
	public void activate() 
	{
		// Runs on service activation and hands Type the distributed operation service for its id
		// generators.
		Type.initializeIdGenerators((IDistributedOperationService) (getService(IDistributedOperationService.class)));
	}// - - - - - - - - - -
	
	
	// indexing

	public void forEachIndexableArtifact(final IFulltextArtifactService.IVisitor visitor) throws TeamRepositoryException
    {
		//  Go lookup all the non-archived projects.
		//  Go find all the top resources in these projects
		//  Make a visitable for each one
		//  Visit them
		final VerticalFamily[] topLevelAssetTypes = new VerticalFamily[] { VerticalFamily.Machine, VerticalFamily.VirtualImage };
		
        // Distinct query over project areas whose archived flag is false; it takes no parameters,
        // so EMPTY_PARAMETERS is passed below.
        final BaseProjectAreaQueryModel.ProjectAreaQueryModel root = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
        final IItemQuery projectAreaQuery = IItemQuery.FACTORY.newInstance(root);
        projectAreaQuery.distinct();
        projectAreaQuery.filter(root.archived()._isFalse());
        // Built once and reused for every project area; its single handle argument is filled
        // through catalogedItemParams, which is overwritten before each run.
        final BaseAbstractInstanceQueryModel.AbstractInstanceQueryModel catalogedItemModel = BaseAbstractInstanceQueryModel.AbstractInstanceQueryModel.ROOT;
        final IItemQuery catalogedItemQuery = IItemQuery.FACTORY.newInstance(catalogedItemModel);
        final Object[] catalogedItemParams = new Object[1];
        catalogedItemQuery.distinct();
        catalogedItemQuery.filter(catalogedItemModel.family().projectArea()._eq(catalogedItemQuery.newItemHandleArg()));
        // Services are fetched once here and captured by the anonymous callback below.
        final IRepositoryItemService rSvc = getService(IRepositoryItemService.class);
        final IQueryService qSvc = getService(IQueryService.class);
        final ICatalogStorageService csSvc = getService(ICatalogStorageService.class);
        
        // now iterate over parameterized query
        QueryUtils.forEachMatchingHandle(
        	projectAreaQuery,
        	IQueryService.EMPTY_PARAMETERS,
        	qSvc, 
        	new AbstractItemHandleCallback<IProjectAreaHandle>() {
				// Called once per non-archived project area handle returned by the query.
				public boolean register(IProjectAreaHandle projectArea) throws TeamRepositoryException {
					boolean keepGoing = true;
					// check if this project is set up for catalog services.
					if (csSvc.sentinelExists(projectArea)) {
						// One search configuration per top-level family, Machine and VirtualImage,
						// each holding a single part built from that family's type id in this
						// project and a null second argument.
						ArrayList<SearchConfiguration> searchConfigs = new ArrayList<SearchConfiguration>(topLevelAssetTypes.length);
						for (VerticalFamily fam : topLevelAssetTypes) {
							final SearchConfiguration config = new SearchConfiguration();
							config.addConfigurationPart(new SearchConfigurationPart(fam.getTypeId(qSvc, rSvc, projectArea), null));
							searchConfigs.add(config);
						}
						
						// only check whether the project has any cataloged item at all
						catalogedItemParams[0] = projectArea;
						// A page size of 1 is enough because only whether the project has any
						// cataloged item matters, not the items themselves.
						IItemQueryPage catalogedItemPage = qSvc.queryItems(catalogedItemQuery, catalogedItemParams, 1);
						if (catalogedItemPage.getResultSize() > 0) {
							// now visit all the cataloged items
							for (SearchConfiguration config : searchConfigs) {
								// searchByConfiguration restricts results to VISIBLE resources, so
								// archived or hidden items are not handed to the visitor.
								final CrudConfiguration result = searchByConfiguration(projectArea, config);
								for (ConfigurationPartMetadata part : result.getConfigurationsPartsAsArray()) {
									// The cast assumes every part returned by the search is
									// resolved, which searchByConfigurationWithParam ensures by
									// adding only ResolvedConfigurationPart objects.
									visitor.visit(new LabResourceInformationArtifact(rSvc, (ResolvedConfigurationPart) part));
								}
							}
						}
					}
					// Never set to false, so every project area returned by the query is visited.
					return keepGoing;  // keep going
				}
        	}
        );
	}// - - - - - - - - - -
	

	
	// general utilities
	
	@Override
	public ResolvedConfigurationPart convertObjectToConfigurationPart(
			AbstractInstance o) throws TeamRepositoryException {
		 // Delegates to Type.fetchCompletePart with the repository, query and catalog services;
		 // the resulting part is what the indexing and visibility code wraps as an information
		 // artifact.
		 return Type.fetchCompletePart(
			(AbstractInstance) o, 
            (IRepositoryItemService) getService(IRepositoryItemService.class), 
            (IQueryService) getService(IQueryService.class), 
            (ICatalogStorageService) getService(ICatalogStorageService.class)
         );
	}// - - - - - - - - - -

	
	
	// CRUD operations
	
	public CrudConfiguration createInstance(CrudConfiguration configuration, final IProjectAreaHandle projectArea ) throws TeamRepositoryException {
		// Created parts are added in the same order as the input parts, so index i of the result
		// matches index i of the request.
		final CrudConfiguration retConfig = new CrudConfiguration();
		final IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		final IQueryService qSvc = (IQueryService) getService(IQueryService.class);
		final ICatalogStorageService catSvc = (ICatalogStorageService) getService(ICatalogStorageService.class);
		final IAuditTrailService aSvc = (IAuditTrailService) getService(IAuditTrailService.class);
		final ArrayList<IInformationArtifact>artifacts = new ArrayList<IInformationArtifact>();
		// Each part is created through Type.create against the given project area; if any creation
		// throws, the loop stops and the indexing step below never runs.
		for (int i = 0; i < configuration.getConfigurationPartCount(); i++) {
			final ResolvedConfigurationPart createdPart = Type.create(
				projectArea, configuration.getConfigurationPart(i), rSvc, qSvc, catSvc, aSvc
			);
			retConfig.addConfigurationPart(createdPart);
			artifacts.add(new LabResourceInformationArtifact(rSvc, createdPart));
		}		
		// index the created items in a separate transaction
		runInTransaction(true, 
			new ITransactionRunnable<Object>() { public Object run() throws TeamRepositoryException {
				// Indexing happens only after every part has been created and runs through
				// runInTransaction, separately from the creation calls.
				final IFullTextService ftSvc = (IFullTextService) getService(IFullTextService.class);
				ftSvc.index(artifacts, true);
				return null;
		}});
		return retConfig;
	}// - - - - - - - - - -
	
	/**
	 * Builds a new configuration holding, in input order, the complete form of each requested
	 * part.
	 */
	public CrudConfiguration retrieveInstance(CrudConfiguration configuration) throws TeamRepositoryException {
		final CrudConfiguration ret = new CrudConfiguration();
		final IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		final IQueryService qSvc = (IQueryService) getService(IQueryService.class);
		final ICatalogStorageService catSvc = (ICatalogStorageService) getService(ICatalogStorageService.class);
		for (int i = 0; i < configuration.getConfigurationPartCount(); i++) {
			// Each input part must already be a ResolvedConfigurationPart; any other kind fails
			// the cast with a ClassCastException.
			ret.addConfigurationPart(Type.fetchCompletePart(
				(ResolvedConfigurationPart) configuration.getConfigurationPart(i), rSvc, qSvc, catSvc
			));
		}
		return ret;
	}// - - - - - - - - - -
	
	/**
	 * Updates each resolved part through Type.update and re-indexes all results once at the end;
	 * unlike createInstance, the index call is made directly rather than through runInTransaction.
	 */
	public CrudConfiguration updateInstance(CrudConfiguration configuration) throws TeamRepositoryException {
		final CrudConfiguration ret = new CrudConfiguration();
		final IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		final IAuditTrailService aSvc = (IAuditTrailService) getService(IAuditTrailService.class);
		final IQueryService qSvc = (IQueryService) getService(IQueryService.class);
		final ICatalogStorageService catSvc = (ICatalogStorageService) getService(ICatalogStorageService.class);
		final ArrayList<IInformationArtifact>artifacts = new ArrayList<IInformationArtifact>();
		for (int i = 0; i < configuration.getConfigurationPartCount(); i++) {
			final ResolvedConfigurationPart updatedPart = Type.update(
				 (ResolvedConfigurationPart) configuration.getConfigurationPart(i), rSvc, qSvc, catSvc, aSvc
			);
			ret.addConfigurationPart(updatedPart);
			artifacts.add(new LabResourceInformationArtifact(rSvc, updatedPart));
		}
		final IFullTextService ftSvc = getService(IFullTextService.class);
		ftSvc.index(artifacts, true);
		return ret;
	}// - - - - - - - - - -	
	
	/**
	 * ARCHIVED deletes each item's index entry as it goes, VISIBLE collects artifacts and indexes
	 * them all once at the end, and any other visibility only updates the stored items with no
	 * index work.
	 */
	public void setInstanceVisibility(CrudConfiguration configuration, ResourceVisibility visibility) throws TeamRepositoryException {
		final IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		final long visVal = visibility.getRepoValue();
		final boolean deleteIndicies = visibility == ResourceVisibility.ARCHIVED;
		final boolean indexItems = visibility == ResourceVisibility.VISIBLE || deleteIndicies;
		// The list exists only when indexing is needed; it stays null otherwise and is never
		// touched in that case.
		final ArrayList<IInformationArtifact> indexArtifacts = (indexItems ? new ArrayList<IInformationArtifact>() : null);
		final IFullTextService ftSvc = getService(IFullTextService.class);
		for (int i = 0; i < configuration.getConfigurationPartCount(); i++) {
			final ResolvedConfigurationPart part = (ResolvedConfigurationPart) configuration.getConfigurationPart(i);
			AbstractInstance updatedItem = setVisibility(rSvc, part, visVal );
			if (indexItems) {
				// Re-reads the saved top-level item so the artifact reflects the new visibility;
				// only the top-level item is indexed, not the children updated by the recursion.
				ResolvedConfigurationPart updatedPart = convertObjectToConfigurationPart(updatedItem);
				LabResourceInformationArtifact infoArtifact = new LabResourceInformationArtifact(rSvc, updatedPart);
				if (deleteIndicies) {
					infoArtifact.deleteIndex(ftSvc);
				} else if (updatedPart != null) {
					indexArtifacts.add(infoArtifact);
				}
			}
		}		
		// For example VISIBLE gives indexItems true and deleteIndicies false, so this batch call
		// runs; ARCHIVED makes indexItems true but deleteIndicies true, so it is skipped.
		if (indexItems && deleteIndicies == false) {
			ftSvc.index(indexArtifacts, true);
		}
	}// - - - - - - - - - -
	
	/**
	 * Sets the visibility on the item behind the part and then on every nested configuration-part
	 * attribute value, depth first, returning only the saved top-level item.
	 */
	private AbstractInstance setVisibility(IRepositoryItemService rSvc, ResolvedConfigurationPart part, final long visVal) throws TeamRepositoryException {
		// No state id is put on the handle, so the fetch returns the current state rather than a
		// particular saved state.
		final AbstractInstanceHandle handle = getHandle(part, false);
		AbstractInstance instance = (AbstractInstance) rSvc.fetchItem(handle, null).getWorkingCopy();   		
		instance.setVisibility(visVal);
		// The working copy is saved before the children are visited, so a failure in a child
		// leaves the parent already saved with the new value.
		final AbstractInstance updatedItem = (AbstractInstance)TransactionUtils.saveItem(rSvc, instance);
		// then recurse into the sub-elements
		Iterator<Attribute> iter = part.getAttributesAsIterator(); 
		while (iter.hasNext()) {
			final Attribute attr = iter.next();
			// only sub-objects held as configuration parts are updated, references are skipped.
			if (attr.getType() != FieldMetaDataType.ConfigurationPartType) continue;
			for (int i = 0; i < attr.getValueCount(); i++) {
				final ResolvedConfigurationPart child = (ResolvedConfigurationPart)attr.getValue(i);
				// The child's saved item is discarded; only the caller's own item is returned.
				setVisibility(rSvc, child, visVal);
			}
		}
		return updatedItem;
	}// - - - - - - - - - -
	
	
	// retrieval
	
	public LabResource[] retrieveItem(CrudConfiguration configuration) throws TeamRepositoryException {
		// Every part is checked and turned into a handle before any fetch, so a non-resolved part
		// fails with IllegalArgumentException before anything is read.
		final int configCount = configuration.getConfigurationPartCount();
		IRepositoryItemService repoServ = (IRepositoryItemService) getService(IRepositoryItemService.class);	
		LabResource ret[] = new LabResource[configCount];
		LabResourceHandle handle[] = new LabResourceHandle[configCount];
		for (int i = 0; i < configCount; i++) {			
			 if (configuration.getConfigurationPart(i) instanceof ResolvedConfigurationPart == false) {
					throw new IllegalArgumentException("All parts of the configuration must be resolved.");
			 }
			 ResolvedConfigurationPart resolvedPart = (ResolvedConfigurationPart) configuration.getConfigurationPart(i);
			 handle[i] = getHandle(resolvedPart, false);
		}
		// fetch in batches of at most 2048 items
		for (int cursor = 0; cursor < configCount;) {
			// For example, 5000 parts give batches covering indices 0 to 2048, 2048 to 4096 and
			// 4096 to 5000, with lengths 2048, 2048 and 904.
			int toIndex = Math.min(cursor+2048,configCount); 
			final int length = toIndex - cursor;
			LabResourceHandle[] subHandle = new LabResourceHandle[length];
			System.arraycopy(handle, cursor, subHandle, 0, length);
			// Items come back aligned with subHandle, so item i of a batch lands at position
			// cursor + i in the result, keeping the input order.
			IItem[] itemLabResource = repoServ.fetchItems(subHandle, IRepositoryItemService.COMPLETE);
			for (int i = 0; i < length; i++) {
				ret[i + cursor] = (LabResource)itemLabResource[i];
			}
			cursor = toIndex;
		}
		return ret;
	}
	
	/**
	 * Same validation as retrieveItem but returns the handles without fetching; handles for
	 * earlier parts are filled before a later non-resolved part throws.
	 */
	public LabResourceHandle[] retrieveItemHandle(CrudConfiguration configuration) throws TeamRepositoryException {
		LabResourceHandle[] ret = new LabResourceHandle[configuration.getConfigurationPartCount()];
		for (int i = 0; i < configuration.getConfigurationPartCount(); i++) {
			 if (configuration.getConfigurationPart(i) instanceof ResolvedConfigurationPart == false) {
					throw new IllegalArgumentException("All parts of the configuration must be resolved.");
			 }
			 ResolvedConfigurationPart resolvedPart = (ResolvedConfigurationPart)configuration.getConfigurationPart(i);
			 ret[i] = getHandle(resolvedPart, false);
		}
		return ret;
	}
	
	
	// reservation
	
	public CrudConfiguration findAvailableAssets(final IProjectAreaHandle projectArea, final SearchConfiguration srchConfig, Timestamp from, Timestamp to, final String[] resultAttributes) throws TeamRepositoryException {
		// Collects the ids of resources that have an active reservation overlapping the window;
		// these are passed to the search as exclusions.
		final HashSet<UUID> resourceIdsToExclude = new HashSet<UUID>();
		final IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// Fetches each matching reservation in full and records its resource id, always returning
		// true so every overlapping reservation is collected.
		final IReservationCallback callback = new IReservationCallback() {
			public int getDesiredPageSize() 
			{ return 512; }
			public boolean register(ReservationHandle reservation) throws TeamRepositoryException {
				Reservation res = (Reservation) rSvc.fetchItem(reservation, IRepositoryItemService.COMPLETE);
				resourceIdsToExclude.add(res.getResource().getItemId());
				return true;
			}
		};
		
		// Collecting the exclusions and running the search happen in one runnable, so the excluded
		// ids are complete before the search starts.
		return (CrudConfiguration) runInTransaction(false, new ITransactionRunnable<CrudConfiguration>() {
			public CrudConfiguration run() throws TeamRepositoryException {
				// A null instance filter makes the reservation scan cover all resources rather
				// than one.
				forEachActiveReservationInWindow(callback, from, to, null);
				// The exclusions travel as optExcludes with no search-within restriction and no
				// result callback, and only VISIBLE resources are searched.
				return searchByConfigurationWithParam(
					rSvc, 
            		(IQueryService) getService(IQueryService.class), 
		            (ICatalogStorageService) getService(ICatalogStorageService.class),
		            (IAuditTrailService) getService(IAuditTrailService.class), 
					projectArea, srchConfig, ResourceVisibility.VISIBLE,
					resourceIdsToExclude.toArray(new UUID[resourceIdsToExclude.size()]),
					null, resultAttributes, null
				);
			}
		});
	}
	
	/**
	 * Lets a reservation scan choose its page size and stop early: register returns false to end
	 * the scan.
	 */
	private interface IReservationCallback {
        public int getDesiredPageSize();
		public boolean register(ReservationHandle reservation) throws TeamRepositoryException;
	}
	
	/**
	 * Queries active reservations overlapping the from to to window, re-checks each match, and
	 * passes survivors to the callback until it returns false or the pages run out.
	 */
	private void forEachActiveReservationInWindow(
		IReservationCallback callback, 
		Timestamp from, 
		Timestamp to,
		AbstractInstanceHandle optInstanceFilter
	) throws TeamRepositoryException {
		final BaseReservationQueryModel.ReservationQueryModel model = BaseReservationQueryModel.ReservationQueryModel.ROOT;      
		final IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		final IDateTimeField reserveFrom = model.reserveFrom();
		final IDateTimeField reserveTo = model.reserveTo();
		final ArrayList<Object> params = new ArrayList<Object>(7);

		// The window must be non-empty; equal timestamps are rejected along with reversed ones.
		if (from.before(to) == false) {
			g_logger.info(CLASS, "forEachActiveReservationInWindow", "SEARCH_BADRES_INFO", null);	
			throw new IllegalArgumentException("end time before start time");
		}
				
		// filter on range of reservation
		IPredicate pred 
			= reserveFrom._ltOrEq(query.newDateTimeArg())._and(reserveTo._gt(query.newDateTimeArg()));		// covers the start of the window
		// Parameters must be added in the same order the argument placeholders are created: from,
		// from, to, to, from, to, then the optional resource handle.
		params.add(from);
		params.add(from);
		pred = pred._or(
			reserveFrom._ltOrEq(query.newDateTimeArg())._and(reserveTo._gt(query.newDateTimeArg()))			// covers the end of the window
		);
		params.add(to);
		params.add(to);
		pred = pred._or(
			reserveFrom._gtOrEq(query.newDateTimeArg())._and(reserveTo._ltOrEq(query.newDateTimeArg()))		// lies within the window
		);
		params.add(from);
		params.add(to);
		// The active condition is joined with and around the whole or of the three overlap cases.
		pred = pred._and(model.active()._isTrue());
		if (optInstanceFilter != null) {
			pred = pred._and(model.resource()._eq(query.newItemHandleArg()));
			params.add(optInstanceFilter);
		}

		query.distinct();
		query.filter(pred);

		final IQueryService qSvc = getService(IQueryService.class);
		final int pageSize = callback.getDesiredPageSize();
		// The first page uses the callback's page size, and later pages reuse the same size.
		IItemQueryPage page = qSvc.queryItems(query, params.toArray(), pageSize);
		boolean keepGoing = true;
		while (true) {
			for (Object handle : page.getItemHandles()) {
				// Each reservation is fetched so its dates and active flag can be checked against
				// the window again.
				final Reservation reservation = (Reservation) getService(IRepositoryItemService.class).fetchItem((ReservationHandle)handle, null);
				// re-check each match against the window and the active flag
				if (reservation.getReserveTo().getTime() < from.getTime()) {
					continue;  // skip over false positive  - it ends before the window
				} else if (reservation.getReserveFrom().getTime() > to.getTime()) {
					continue;  // skip over false positive  - it starts after the window
				} else if (reservation.isActive() == false) {
					continue;  // skip over false positive  - it isn't active
				}
				// Only reservations that pass all three checks reach the callback.
				keepGoing = callback.register((ReservationHandle)handle);
				if (keepGoing == false) {
					// This break leaves only the inner loop; the check below then stops the paging
					// as well.
					break;
				}
			}
			if (!keepGoing || !page.hasNext()) {	
				break;
			}
			// Continues the same query from the page token and the next start position.
			page = (IItemQueryPage) qSvc.fetchPage(page.getToken(), page.getNextStartPosition(), pageSize);
		}
	}
	
	/**
	 * Marks that at least one reservation was found and returns false, so the scan stops after the
	 * first hit.
	 */
	private static final class IsAvailableCallback implements IReservationCallback {
		private boolean m_foundReservation = false;  // initialize to available.
        @Override public int getDesiredPageSize() 
        { return 512; }
		@Override public boolean register(ReservationHandle reservation) 
		{
			m_foundReservation = true;
			return false;  // cancel operation
		}
	}
	
	/**
	 * Builds a resource handle with no state id from the id, limits the scan to that resource, and
	 * reports it available only when no active overlapping reservation is found; a window whose
	 * from is not before to throws IllegalArgumentException.
	 */
	public boolean isAvailable(UUID instanceId, Timestamp from, Timestamp to) throws TeamRepositoryException {
		IsAvailableCallback callback = new IsAvailableCallback();
		LabResourceHandle handle = (LabResourceHandle)ModeledItemTypes.LAB_RESOURCE_ITEM_TYPE.createItemHandle(instanceId, null);
		forEachActiveReservationInWindow(callback, from, to, handle);
		return !callback.m_foundReservation;
	}
		
	
	// search
	
	
	public CrudConfiguration searchByConfiguration(
		IProjectAreaHandle projectArea,
		SearchConfiguration config
	) throws TeamRepositoryException {
		// Traces on entry and again in the finally block, so the exit trace is written even when
		// the search throws.
		g_logger.trace(CLASS, "searchByConfiguration", null); 
		try {
			// Searches VISIBLE resources only, with no result attributes, no search-within
			// restriction and no result callback.
			return 
				searchByConfigurationWithParam(
					projectArea, config, ResourceVisibility.VISIBLE, null, null, null
				);
		} finally {
			g_logger.trace(CLASS, "searchByConfiguration", null); 
		}
	}// - - - - - - - - - -
			
	public CrudConfiguration searchByConfigurationWithParam(
			IProjectAreaHandle projectArea,
			SearchConfiguration config, 
			ResourceVisibility optVisibilty, 
			final String[] resultAttributes,
			UUID[] optSearchWithin,
			final IScrudService.ISearchResultCallback optResultCallback
	) throws TeamRepositoryException {
		// The public signature puts resultAttributes before optSearchWithin while the private one
		// takes optExcludes, optSearchWithin, resultAttributes; this call passes null exclusions
		// and reorders the arguments to match.
		return searchByConfigurationWithParam( 
				(IRepositoryItemService) getService(IRepositoryItemService.class), 
				(IQueryService) getService(IQueryService.class), 
				(ICatalogStorageService) getService(ICatalogStorageService.class),
				(IAuditTrailService) getService(IAuditTrailService.class), 
				projectArea, config, optVisibilty, null, optSearchWithin, resultAttributes, optResultCallback
		);
	}// --------
	
	private CrudConfiguration searchByConfigurationWithParam(
			final IRepositoryItemService rSvc, 
			final IQueryService qSvc, 
			final ICatalogStorageService catSvc,
			final IAuditTrailService aSvc,
			final IProjectAreaHandle projectArea,
			final SearchConfiguration config, 
			final ResourceVisibility optVisibility, 
			final UUID[] optExcludes,
			final UUID[] optSearchWithin,
			final String[] resultAttributes,
			final IScrudService.ISearchResultCallback optResultCallback
	) throws TeamRepositoryException {
		// The id set is shared across all search parts, so an item matched by two parts is
		// returned once, labelled with the first part that found it.
		final CrudConfiguration ret = new CrudConfiguration();
		final HashSet<UUID> idSet = new HashSet<UUID>();
		return (CrudConfiguration) runInTransaction(true, new ITransactionRunnable<CrudConfiguration>() {
			@Override
			public CrudConfiguration run() throws TeamRepositoryException {
				for (int i = 0; i < config.getConfigurationPartCount(); i++) {
					SearchConfigurationPart part = (SearchConfigurationPart) config.getConfigurationPart(i);
					for (Type.WrappedItem currMatch : Type.search(
						projectArea, part, optVisibility, optExcludes, optSearchWithin, 
						rSvc, qSvc, catSvc)) 
					{
						// HashSet.add returns false for an id already present, which marks a
						// duplicate.
						if (idSet.add(currMatch.item.getItemId()) == false) continue;  // skip duplicates; this has been seen
						ResolvedConfigurationPart resolvedPart = currMatch.toResolvedConfigPart(resultAttributes);
						// Each result takes the label of the search part that produced it.
						resolvedPart.setLabel(part.getLabel());
						// The callback sees each new result before it is added to the returned
						// configuration; duplicates never reach it.
						if (optResultCallback != null) optResultCallback.handle(resolvedPart);
						ret.addConfigurationPart(resolvedPart);
					}
				}
				return ret;    				
			}}
		);			
	}// --------
	
	
	// internal utilities
	
	private static final LabResourceHandle getHandle(ResolvedConfigurationPart part, boolean useStateId) 
	throws TeamRepositoryException {
		// With useStateId false the state id is null, which gives a handle to the item's current
		// state; every caller in this class passes false.
		return (LabResourceHandle) ModeledItemTypes.LAB_RESOURCE_ITEM_TYPE.createItemHandle(
			part.getId(),
			(useStateId ? part.getStateId() : null)
		);
	}
	
	/**
	 * Shared static tracer used for the trace and info messages in this service.
	 */
	private static final ITracer g_logger = RlmTracer.getTracer("com.ibm.rational.test.lm.service");
}
