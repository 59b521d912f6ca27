/*
 * Runs delivery and compare sessions between configurations, and keeps the records of which change
 * sets have reached which streams. A persisted deliver session moves from initialized to scoped
 * when change sets are selected, and to resolving once per-concept version infos are built or set.
 * Commit copies those choices into a target change set, commits it and marks the session
 * delivered. Delivered sessions are later turned into DeliveredChange records and deleted, which
 * happens before any stream delta is computed. Compare sessions live only in the in-memory
 * compareSessions map, have no type set, and are refused by the mutating calls.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.RepositoryItemService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverOperationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseChangeSetQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseDeliverSessionQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseDeliverSessionVersionInfoQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseDeliveredChangeQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.vvc.ChangeSetInfo;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.Delta;
import com.ibm.team.repository.service.vvc.IDeliveryService;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.LocalConfigurationManagementParticipant;
import com.ibm.team.repository.service.vvc.SelectedVersionInfo;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EObject;

/**
 * Every interface listed here is obtained through getService by the small accessors at the end of
 * the class, which look the service up on each call instead of holding a reference in a field.
 */
@Service(requiredServices={
		ILocalConfigurationManagementService.class,
		IInternalConfigurationManagementService.class,
		ICounterService.class, 
		IServerDescriptionService.class,
		ITransactionService.class,
		IInternalTransactionService.class,
		IRepositoryItemService.class,
		IServerQueryService.class,
		IAsynchronousTaskSchedulerService.class
		})
public class DeliveryService extends AbstractService implements IDeliveryService, IInternalDeliveryService
{
    // Group and facet names shared by every range counter that addCounter creates.
    private static final String DELIVERY_SERVICE_GROUP = "Delivery Service"; //$NON-NLS-1$
    private static final String DELIVERY_SERVICE_FACET_TIME = "Elapsed time (in ms)"; //$NON-NLS-1$
    // Shared with LocalConfigMgmtCacheManager so that equals comparisons here recognise the same
    // deleted-concept marker that the configuration cache hands out; isNullOrDeleted, normalize,
    // getTargetDeltaType and the sync logic all test against it.
    private static final IVersionInfo DELETED_MARKER = LocalConfigMgmtCacheManager.DELETED_MARKER;
    // Returned by normalize in place of a missing version, so every Delta built in
    // getSessionDeltas has non-null sourceVersion and targetVersion fields with a null version
    // string.
    private static final VersionInfoInternal NULL_MARKER = new VersionInfoInternal(null, null);

	// Resolved once from the registry by the EMF class name under the "com.ibm.team.vvc"
	// namespace; used both to create new session items and to build handles for fetching existing
	// ones.
	private static final IItemType DELIVER_SESSION_ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getDeliverSession().getName(), "com.ibm.team.vvc");  //$NON-NLS-1$
	// Item type used to create the per-concept version info items that record a session's
	// accepted, rejected or merged choices.
	private static final IItemType DELIVER_SESSION_VERSION_INFO_ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getDeliverSessionVersionInfo().getName(), "com.ibm.team.vvc");  //$NON-NLS-1$
    private static final Logger LOGGER = Logger.getLogger(DeliveryService.class);
    // The three counter caches are keyed by bare method name and filled lazily by addCounter. They
    // are kept apart because the same name is timed at more than one level: "commitSession" is
    // both external and internal, and "deleteSession" and "getSessionDeltas" are both external and
    // private, each with its own counter.
    private final HashMap<String, IRangeCounter> externalCounters = new HashMap<String, IRangeCounter>();
    private final Map<String, IRangeCounter> internalCounters = new HashMap<String, IRangeCounter>();
    private final Map<String, IRangeCounter> privateCounters = new HashMap<String, IRangeCounter>();
    // Compare sessions keyed by the UUID string handed back to callers. They are never saved to
    // the repository, survive only as long as this service instance, and leave the map only
    // through deleteSession(String).
    private final Map<String, DeliverSession> compareSessions = new ConcurrentHashMap<String, DeliverSession>();

    // Builds the message with String.format only when debug logging is on, so callers pay only for
    // boxing the arguments.
    private final static void debug(String format, Object... args)
    {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug(String.format(format, args));
    }
    
    // Same pattern as debug, gated on the WARN level.
    private final static void warn(String format, Object... args)
    {
        if (LOGGER.isEnabledFor(Level.WARN))
            LOGGER.warn(String.format(format, args));
    }
    
	// Activation only schedules DeliveryServiceActivationAsyncTask; if scheduling fails the error
	// is logged and activation still completes, so the task simply does not run.
	@Override
	protected void activate()
	{
	    try 
	    {
	        getService(IAsynchronousTaskSchedulerService.class).schedule("com.ibm.team.repository.vvc", DeliveryServiceActivationAsyncTask.TASK_ID);
	    }
	    catch (TeamRepositoryException exception)
	    {
	        LOGGER.error("DeliveryService could not schedule DeliveryServiceActivationAsyncTask", exception);
	    }
	}

    // Validates the arguments, resolves the source and target, chooses the initial state and
    // selection, and builds the session item. Deliver sessions are saved in a transaction; compare
    // sessions are given a fresh UUID and kept only in compareSessions. The returned string is the
    // session's UUID value, which every other method takes as sessionId. The counter update sits
    // in finally, so failed calls are timed too.
    public String createSession(final com.ibm.team.repository.service.vvc.DeliverSession.Type type, final String sourceId, final String targetId, final String title)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameters.
            if (type == null)
                throw new TeamRepositoryException("type is null"); //$NON-NLS-1$
            // Only deliver and compare are accepted; the switch further down repeats this as its
            // default case.
            if ((type != com.ibm.team.repository.service.vvc.DeliverSession.Type.deliver) && (type != com.ibm.team.repository.service.vvc.DeliverSession.Type.compare))
                throw new TeamRepositoryException("unsupported type: " + type); //$NON-NLS-1$
            if (title == null)
            	throw new TeamRepositoryException("title is null"); //$NON-NLS-1$
            if (sourceId == null)
                throw new TeamRepositoryException("sourceId is null"); //$NON-NLS-1$
            if (targetId == null)
                throw new TeamRepositoryException("targetId is null"); //$NON-NLS-1$
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Creating delivery session of type: " + type + " with sourceId: " + sourceId + " targetId: " + targetId + " title: " + title); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
            // Rejected by ID before any lookup, so a session from a configuration to itself fails
            // without touching the configuration service.
            if (sourceId.equals(targetId))
                throw new TeamRepositoryException("sourceId and targetId are the same"); //$NON-NLS-1$
    
            // Fails for an unknown ID, for a change set ID that has no configuration, and for an
            // archived configuration.
            Configuration source = getValidSourceConfiguration(sourceId);
            // The session type matters here: a baseline target is allowed for compare sessions but
            // refused for deliver sessions.
            Configuration target = getValidTargetConfiguration(targetId, type);

            // A change set source may only be delivered or compared to the stream it belongs to.
            // Example: a change set whose parent is stream S1, paired with target S2, is refused;
            // with target S1 it passes.
            if (isChangeSet(source) && (!source.getParent().getItemId().equals(target.getItemId())))
                    throw new TeamRepositoryException("target stream is not source change set's parent"); //$NON-NLS-1$

            // Calculate the initial state.
            DeliverSessionState tempInitialState = DeliverSessionState.INITIALIZED_LITERAL;
            // By default a stream or baseline source in a deliver session starts initialized with
            // nothing selected; the branches below override this for change set sources and for
            // compare sessions.
            Collection<ChangeSet> tempInitialSelectedChangeSets = Collections.emptyList();
            if (isChangeSet(source))
            {
	            // A change set source is scoped from the start with the change set itself as the
	            // only selection, which is also what getDeliverableChangeSets reports for it.
	            tempInitialState = DeliverSessionState.SCOPED_LITERAL;
	            tempInitialSelectedChangeSets = Collections.singletonList(getExistingInternalChangeSet(sourceId));
            }
            else if (type == com.ibm.team.repository.service.vvc.DeliverSession.Type.compare)
	    	{
	            tempInitialState = DeliverSessionState.SCOPED_LITERAL;
	            // Goes through the public String overload, which re-reads both configurations and
	            // refreshes delivered-change records for both before the effective delta is
	            // computed.
	            tempInitialSelectedChangeSets = calculateEffectiveDeltaChangeSetsBetweenStreams(source.getId(), target.getId());
	    	}
            final DeliverSessionState initialState = tempInitialState;
            final Collection<ChangeSet> initialSelectedChangeSets = tempInitialSelectedChangeSets;
    
            final DeliverSession session = (DeliverSession)DELIVER_SESSION_ITEM_TYPE.createItem();
            // The timestamp comes from the configuration service's sequence rather than the wall
            // clock; updateDeliveredChanges later compares it with a target stream's creation time
            // to detect the new-stream case.
            session.setCreationTime(getNextTimestamp());
            session.setCreator(getAuthenticatedContributor());
            session.setContextId(IContext.PUBLIC);
            switch (type)
            {
            case deliver:
            	session.setType(DeliverOperationType.DELIVER_LITERAL);
            	break;
            case compare:
	            // Leaving the type unset is the only thing that marks a compare session;
	            // isCompareSession and getExternalType both depend on it.
	            session.unsetType();
	            break;
            default:
            	throw new TeamRepositoryException("unsupported type: " + type); //$NON-NLS-1$
            }
            session.setSource(source);
            session.setTarget(target);
            session.setTitle(title);
            session.setState(initialState);
            session.getSelectedChangeSets().addAll(initialSelectedChangeSets);
    
            // Save the new session.
            if (type == com.ibm.team.repository.service.vvc.DeliverSession.Type.deliver)
            {
	            // Deliver sessions get their item ID from the repository when saved inside the
	            // transaction; getItemId after this block returns that ID.
	            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {

	                    public Void run() throws TeamRepositoryException
	                    {
	                    	getRepositoryItemService().saveItem(session);
	                        return null;
	                    }
	            });
            }
            else
            {
            	assert type == com.ibm.team.repository.service.vvc.DeliverSession.Type.compare;
            	// Compare sessions never pass through saveItem, so their item ID and modified time
            	// are set by hand here; getExternalSession reads both.
            	final UUID sessionUuid = UUID.generate();
            	session.setItemId(sessionUuid);
            	session.setModified(getNextTimestamp());
            	// The map key is the same UUID string returned below, so getSession, deleteSession
            	// and getExistingSession find the session by the caller's ID.
            	compareSessions.put(sessionUuid.getUuidValue(), session);
            }
            return session.getItemId().getUuidValue();
        }
        finally
        {
            updateExternalCounter("createSession", startTime); //$NON-NLS-1$
        }
    }

	// Deletes a compare session from memory or a persisted deliver session from the repository. A
	// persisted session that is already delivered is reported as not found by
	// getExistingPersistedSession and cannot be deleted through this method.
	public void deleteSession(String sessionId) throws TeamRepositoryException
	{
	    long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameters.
            if (sessionId == null)
            	throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            
            // Fast check for compare session.
            DeliverSession compareSession = compareSessions.remove(sessionId);
            if (compareSession != null)
            	return;
            
            // Get the existing session.
            DeliverSession session = getExistingPersistedSession(sessionId);
            
            // Delete the session.
            deleteSession(session);
        }
        finally
        {
            updateExternalCounter("deleteSession", startTime); //$NON-NLS-1$
        }
	}

    // Deletes a persisted session and everything hanging off it in one transaction: its version
    // infos in batches, the uncommitted contents of its target change set unless the session is
    // delivered, then the session item. Used by the public delete, by change-set-source commits
    // and by updateDeliveredChanges, where the session is already delivered.
    private void deleteSession(final DeliverSession session)
            throws TeamRepositoryException
	{
        long startTime = System.currentTimeMillis();
	    try
	    {
	        // Start a write transaction.
	        getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
	            
	                public Void run() throws TeamRepositoryException
                    {
	                    // Delete the version infos if there are any.
                        IRepositoryItemService repositoryService = getRepositoryItemService();
	                    // Item query for every version info whose deliverSession reference equals
	                    // the session passed as the single handle argument.
	                    BaseDeliverSessionVersionInfoQueryModel.DeliverSessionVersionInfoQueryModel model = BaseDeliverSessionVersionInfoQueryModel.DeliverSessionVersionInfoQueryModel.ROOT; 
	                    IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model); 
	                    query.filter(model.deliverSession()._eq(query.newItemHandleArg())); 
	                    IItemQueryResult queryResult = getServerQueryService().queryItems(query, new Object[] { session });
	                    try
	                    {
	                        while (queryResult.hasNext())
	                        {
	                            // Handles are drawn in batches of up to 2048 and each item is
	                            // deleted one by one.
	                            IItemHandle[] handles = queryResult.nextHandles(2048);
                                for (IItemHandle handle : handles)
                                    repositoryService.deleteItem(handle);
	                        }
	                    }
	                    finally
	                    {
	                        // The result is closed in finally so a failed delete does not leave
	                        // the query open.
	                        queryResult.close();
	                    }
	                    
                        // Discard the target change set's local changes if there is one.
                        if ((session.getState().getValue() != 3) && (session.getTargetChangeSet() != null))
                        {
	                        // The stored reference is a handle, so the change set is resolved
	                        // first to get the string ID that discardChangeSet needs.
	                        ChangeSet targetChangeSet = getInternalConfigurationManagementService().getChangeSetByHandle(session.getTargetChangeSet());
	                        getLocalConfigurationManagementService().discardChangeSet(targetChangeSet.getId());
                        }
	                    
	                    // Delete the session.
	                    DeliverSession sessionWorkingCopy = (DeliverSession)session.getWorkingCopy();
	                    sessionWorkingCopy.getSelectedChangeSets().clear();
	                    repositoryService.saveItem(sessionWorkingCopy);
	                    repositoryService.deleteItem(sessionWorkingCopy);
	                    
	                    return null;
                    }
	        });
	    }
        finally
        {
            updatePrivateCounter("deleteSession", startTime); //$NON-NLS-1$
        }
	}

    // Compare sessions are looked up first; otherwise the persisted session is fetched, and a
    // delivered one is reported as not found.
    public com.ibm.team.repository.service.vvc.DeliverSession getSession(String sessionId) throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameters.
            if (sessionId == null)
                throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            
            DeliverSession internalSession = compareSessions.get(sessionId);
            if (internalSession == null)
            	internalSession = getExistingPersistedSession(sessionId);
            return getExternalSession(internalSession);
        }
        finally
        {
            updateExternalCounter("getSession", startTime); //$NON-NLS-1$
        }
    }

    // Copies an internal session into the public model. Source and target are resolved so their
    // IDs and names can be reported, so the call fails with ItemNotFoundException if either
    // configuration no longer exists. Selected change sets are reported only when the state value
    // is at least 1, the values getState maps to scoped or delivered; an initialized session
    // reports an empty list.
    private com.ibm.team.repository.service.vvc.DeliverSession getExternalSession(final DeliverSession internalSession)
            throws TeamRepositoryException
    {
    	com.ibm.team.repository.service.vvc.DeliverSession externalSession = new com.ibm.team.repository.service.vvc.DeliverSession();
    	externalSession.setId(internalSession.getItemId().getUuidValue());
    	externalSession.setCreationTime(internalSession.getCreationTime());
    	externalSession.setModifiedTime(internalSession.modified());
    	externalSession.setCreator(internalSession.getCreator());
    	externalSession.setType(getExternalType(internalSession));
    	externalSession.setState(getState(internalSession.getState()));
    	externalSession.setTitle(internalSession.getTitle());
    	final Configuration source = getExistingConfiguration(internalSession.getSource());
    	externalSession.setSource(source.getId());
    	externalSession.setSourceName(source.getName());
    	final Configuration target = getExistingConfiguration(internalSession.getTarget());
    	externalSession.setTarget(target.getId());
    	externalSession.setTargetName(target.getName());
    	if (internalSession.getState().getValue() >= 1)
    	{
            // Selected change sets are stored as handles and must be fetched in full before their
            // infos can be built.
            Collection<ChangeSet> selectedChangeSets = fetchItems(internalSession.getSelectedChangeSets());
            externalSession.setSelectedChangeSets(getChangeSetInfos(selectedChangeSets));
    	}
    	else
    		externalSession.setSelectedChangeSets(Collections.<ChangeSetInfo>emptyList());
        return externalSession;
    }

    // A null type returns both kinds. Persisted sessions are found by query and exclude delivered
    // ones; compare sessions come from the in-memory map. A non-null creator restricts both kinds
    // to sessions with that creator's item ID.
    public Collection<com.ibm.team.repository.service.vvc.DeliverSession> getSessions(final com.ibm.team.repository.service.vvc.DeliverSession.Type type, IContributorHandle creator)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            Collection<com.ibm.team.repository.service.vvc.DeliverSession> sessions = new ArrayList<com.ibm.team.repository.service.vvc.DeliverSession>();

            // Fetch deliver sessions.
            if ((type == null) || (type != com.ibm.team.repository.service.vvc.DeliverSession.Type.compare))
            {
	            BaseDeliverSessionQueryModel.DeliverSessionQueryModel model = BaseDeliverSessionQueryModel.DeliverSessionQueryModel.ROOT;
	            IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
	            // State value 3 is the one getState maps to delivered, so delivered sessions,
	            // which are waiting for delivered-change processing, are left out.
	            IPredicate predicate = model.state()._eq(3)._not();
	            if (type != null)
	                predicate = predicate._and(model.type()._eq(getInternalType(type).getValue()));
	            if (creator != null)
	                predicate = predicate._and(model.creator()._eq(creator));
	            query.filter(predicate);
	            IItemQueryResult result = getServerQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS);
	            try
	            {
	                while (result.hasNext())
	                {
	                    IItemHandle[] handles = result.nextHandles(2048);
	                    // Each batch of up to 2048 handles is fetched in one call before
	                    // conversion.
	                    for (IItem item : getRepositoryItemService().fetchItems(handles, IRepositoryItemService.COMPLETE))
	                    {
	                        DeliverSession session = (DeliverSession)item;
	                        com.ibm.team.repository.service.vvc.DeliverSession externalSession = getExternalSession(session);
	                        sessions.add(externalSession);
	                    }
	                }
	            }
	            finally
	            {
	                result.close();
	            }
            }
            
            // Fetch compare sessions.
            if ((type == null) || (type == com.ibm.team.repository.service.vvc.DeliverSession.Type.compare))
            {
            	if (creator == null)
            	{
            		// Iterating a ConcurrentHashMap view is weakly consistent: sessions created or
            		// deleted while this runs may or may not appear.
            		for (DeliverSession session : compareSessions.values())
            		{
                        com.ibm.team.repository.service.vvc.DeliverSession externalSession = getExternalSession(session);
                        sessions.add(externalSession);
            		}
            	}
            	else
            	{
                    for (DeliverSession session : compareSessions.values())
                    {
                    	// Matches by creator item ID rather than by handle identity, since the
                    	// stored handle and the caller's handle are different objects.
                    	if (session.getCreator().getItemId().equals(creator.getItemId()))
                    	{
	                        com.ibm.team.repository.service.vvc.DeliverSession externalSession = getExternalSession(session);
	                        sessions.add(externalSession);
                    	}
                    }
            	}
            }
            
            return sessions;
        }
        finally
        {
            updateExternalCounter("getSessions", startTime); //$NON-NLS-1$
        }
    }

    // Returns an empty list for compare sessions. For a scoped deliver session the first call
    // builds the default infos from the deltas, saves them and moves the session to resolving;
    // later calls read the saved ones.
    public Collection<SelectedVersionInfo> getSessionSelectedVersionInfos(String sessionId)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameters.
            if (sessionId == null)
            	throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            
            // Accepts both compare and persisted sessions; compare sessions are filtered out
            // inside getExternalVersionInfos.
            DeliverSession internalSession = getExistingSession(sessionId);
            return getExternalVersionInfos(internalSession);
        }
        finally
        {
            updateExternalCounter("getSessionSelectedVersionInfos", startTime); //$NON-NLS-1$
        }
    }

    // Returns the change set that will hold the delivered changes after copying the current
    // selection into it. For a change set source that is the source itself and no target change
    // set is created. Otherwise an existing target change set is reused, or one is created in the
    // target stream and recorded on the session. The title is used only when creating.
    public String getSessionTargetChangeSet(String sessionId, String title)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameters.
            if (sessionId == null)
                throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            
            // Ensure that this is not a compare session.
            DeliverSession session = getExistingSession(sessionId);
            // A compare session has no target change set, so it is refused before any
            // configuration lookup.
            if (isCompareSession(session))
                throw new TeamRepositoryException("session is a compare session: " + session); //$NON-NLS-1$
    
            // If the source is a change set, there cannot be a target change set and
            // the source itself is the change set.
            Configuration source = getExistingConfiguration(session.getSource());
            if (isChangeSet(source))
            {
                // A session whose source is a change set is expected never to have had a target
                // change set created for it.
                assert (session.getTargetChangeSet() == null);
                // Reads the session's version infos without saving defaults and writes them into
                // the source change set's own contents.
                syncSelectedToChangeSet(session, source);
                return source.getId();
            }
        
            // Get or create the target change set.
            ChangeSet targetChangeSet = null;
            if (session.getTargetChangeSet() != null)
            {
                // Reused when an earlier call or commit attempt already created the change set for
                // this session.
                targetChangeSet = getInternalConfigurationManagementService().getChangeSetByHandle(session.getTargetChangeSet());
            }
            else
            {
                // Creates the change set and saves the session with a handle to it in one
                // transaction, so a second call takes the branch above.
                targetChangeSet = createTargetChangeSet(session, title);
            }
            
            // Now update the target change set with any changes from the selected version infos.
            Configuration targetChangeSetConfiguration = getExistingConfiguration(targetChangeSet.getId());
            syncSelectedToChangeSet(session, targetChangeSetConfiguration);
            
            return targetChangeSet.getId();
        }
        finally
        {
            updateExternalCounter("getSessionTargetChangeSet", startTime); //$NON-NLS-1$
        }
    }

    // Converts each stored version info to the public form. The status is taken from the first
    // flag set in the order accepted, rejected, merged; an info with none of them set makes the
    // whole call fail.
    private Collection<SelectedVersionInfo> getExternalVersionInfos(DeliverSession session)
            throws TeamRepositoryException
    {
        // Return an empty list in case this is a compare session.
        if (isCompareSession(session))
        	return Collections.emptyList();
        
        // Get the internal version infos.
        Collection<DeliverSessionVersionInfo> internalInfos = getInternalVersionInfos(session, true);
        if (!internalInfos.isEmpty())
        {
            // Copy them from the internal to external model.
            List<SelectedVersionInfo> externalInfos = new ArrayList<SelectedVersionInfo>(internalInfos.size());
            for (DeliverSessionVersionInfo internalInfo : internalInfos)
            {
                SelectedVersionInfo externalInfo = new SelectedVersionInfo();
                if (internalInfo.isAccepted())
                    externalInfo.status = SelectedVersionInfo.Status.accepted;
                else if (internalInfo.isRejected())
                    externalInfo.status = SelectedVersionInfo.Status.rejected;
                else if (internalInfo.isMerged())
                    externalInfo.status = SelectedVersionInfo.Status.merged;
                else
                	throw new TeamRepositoryException("deliver session version info is not accepted, rejected or merged: " + internalInfo);
                externalInfo.concept = internalInfo.getConcept();
                externalInfo.version = internalInfo.getVersion();
                externalInfo.ignored = internalInfo.isIgnored();
                externalInfos.add(externalInfo);
            }
            return externalInfos;
        }
        
        // There are no version infos.
        return Collections.emptyList();
    }

    // Times the lookup and, when defaults are to be saved, runs it inside a transaction so
    // buildDefaultInternalVersionInfos can store items and change the session state.
    private Collection<DeliverSessionVersionInfo> getInternalVersionInfos(final DeliverSession session, final boolean persistDefaults)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Check the type.
            if (isCompareSession(session))
            	throw new TeamRepositoryException("session is a compare session");
            
            // If we are persisting defaults, we need to start a write transaction.
            if (persistDefaults)
            {
                // The result of the runnable is returned straight through runInTransaction to the
                // caller.
                return getTransactionService().runInTransaction(false, new ITransactionRunnable<Collection<DeliverSessionVersionInfo>>() {

                    public Collection<DeliverSessionVersionInfo> run() throws TeamRepositoryException
                    {
                        return basicGetInternalVersionInfos(session, persistDefaults);
                    }
                    
                });
            }
            
            // Get or build the version infos.
            return basicGetInternalVersionInfos(session, persistDefaults);
        }
        finally
        {
            updatePrivateCounter("getInternalVersionInfos", startTime); //$NON-NLS-1$
        }
    }
    
    // Picks the info source from the session state: value 0 has none, value 1 builds defaults from
    // the deltas, value 2 reads stored infos, and any other value, including delivered, throws.
    private Collection<DeliverSessionVersionInfo> basicGetInternalVersionInfos(DeliverSession session, final boolean persistDefaults)
            throws TeamRepositoryException
    {
        // If persisting defaults, we are in a write transaction so re-read the session.
        if (persistDefaults)
        {
        	// Inside the transaction the caller's copy may be stale, so the session is fetched
        	// again; a session the caller saw as scoped but another request already moved on is
        	// then read in its current state.
        	getTransactionService().checkValidTransaction(4);
        	session = getExistingPersistedSession(session.getItemId());
        }
        
        // Get or build the version infos.
        switch (session.getState().getValue())
        {
        // An initialized session has no selection yet, so there is nothing to build.
        case 0:
        	return Collections.emptyList();
        case 1:
        	return buildDefaultInternalVersionInfos(session, persistDefaults);
        case 2:
        	return fetchInternalVersionInfos(session);
        default:
        	throw new TeamRepositoryException("unexpected internal session state: " + session.getState()); //$NON-NLS-1$
        }
    }

    // Builds one accepted version info per non-conflicting delta, taking the source side's
    // version. When persist is true the infos are saved and the session moves to resolving, so
    // later reads go to fetchInternalVersionInfos. When false the infos are unsaved items that
    // exist only in the returned list.
    private Collection<DeliverSessionVersionInfo> buildDefaultInternalVersionInfos(DeliverSession session, boolean persist)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Ensure that the session is in the scoped state.
            if (!(session.getState().equals(DeliverSessionState.SCOPED_LITERAL)))
                throw new IllegalArgumentException("session is not in scoped state: " + session); //$NON-NLS-1$
            
            // We are updating state, so we need a write transaction if we are persisting defaults.
            if (persist)
            	getTransactionService().checkValidTransaction(4);

            // Calculate the deltas.
            Collection<Delta> deltas = getSessionDeltas(session);
            Collection<DeliverSessionVersionInfo> tempInfos = null;
            if (!deltas.isEmpty())
            {
	            tempInfos = new ArrayList<DeliverSessionVersionInfo>();
                for (Delta delta : deltas)
                {
                    // Conflicting concepts get no default info; setSessionSelectedVersionInfos is
                    // the path that can add a choice for them.
                    if (!delta.isConflict)
                    {
                        // Convert the non-conflicting delta types to a version info.
                        VersionInfoInternal sourceVersion = (VersionInfoInternal)delta.sourceVersion;
                        DeliverSessionVersionInfo info = (DeliverSessionVersionInfo)DELIVER_SESSION_VERSION_INFO_ITEM_TYPE.createItem();
                        info.setContextId(IContext.PUBLIC);
                        info.setDeliverSession(session);
                        info.setConcept(delta.concept);
                        info.setVersion(sourceVersion.getVersion());
                        info.setIgnored(sourceVersion.ignored);
                        // The internal and ignored flags are carried over so
                        // syncSelectedToChangeSet can pass them on through ConceptFilters.
                        info.setInternal(sourceVersion.internal);
                        info.setAccepted(true);
                        info.setMerged(false);
                        info.setRejected(false);
                        tempInfos.add(info);
                    }
                }
            }
            else
            {
                // There are no deltas.
            	tempInfos = Collections.emptyList();
            }
            final Collection<DeliverSessionVersionInfo> infos = tempInfos;
            
            // If we have a write transaction, update the version infos and session.
            if (persist)
            {
                // Update the new version infos and session.
                if (infos != null)
                {
                    for (DeliverSessionVersionInfo info : infos)
                    {
                        getRepositoryItemService().saveItemInTxn(info);
                    }
                }
                // The state change is saved in the same transaction as the new infos, so either
                // both are stored or neither is.
                DeliverSession sessionWorkingCopy = (DeliverSession)session.getWorkingCopy();
                sessionWorkingCopy.setState(DeliverSessionState.RESOLVING_LITERAL);
                getRepositoryItemService().saveItemInTxn(sessionWorkingCopy);
            }
            
            return infos;
        }
        finally
        {
            updatePrivateCounter("buildDefaultInternalVersionInfos", startTime); //$NON-NLS-1$
        }
    }

    // Queries every version info that references the session and fetches them in full in batches
    // of up to 2048. Returns an empty list when the query has no rows or the query service returns
    // null.
    private Collection<DeliverSessionVersionInfo> fetchInternalVersionInfos(DeliverSession session)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
        	// Get the version infos.
            BaseDeliverSessionVersionInfoQueryModel.DeliverSessionVersionInfoQueryModel model = BaseDeliverSessionVersionInfoQueryModel.DeliverSessionVersionInfoQueryModel.ROOT; 
            IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model); 
            query.filter(model.deliverSession()._eq(query.newItemHandleArg())); 
            IItemQueryResult queryResult = getServerQueryService().queryItems(query, new Object[] { session });
            if (queryResult != null)
            {
	            try
	            {
	        		if (queryResult.hasNext())
	        		{
		                // The list is created only once the first batch arrives, sized to that
		                // batch.
		                List<DeliverSessionVersionInfo> versionInfos = null;
		                while (queryResult.hasNext())
		                {
		                    IItemHandle[] handles = queryResult.nextHandles(2048);
		                    IItem[] items = getRepositoryItemService().fetchItems(handles, IRepositoryItemService.COMPLETE);
		                    if (versionInfos == null)
		                    	versionInfos = new ArrayList<DeliverSessionVersionInfo>(items.length);
		                    for (IItem infoItem : items)
		                    {
	                            DeliverSessionVersionInfo versionInfo = (DeliverSessionVersionInfo)infoItem;
	                            versionInfos.add(versionInfo);
		                    }
		                }
		                return versionInfos;
	        		}
	            }
	            finally
	            {
	            	queryResult.close();
	            }
            }
        }
        finally
        {
            updatePrivateCounter("fetchInternalVersionInfos", startTime); //$NON-NLS-1$
        }
        
        // There are no version infos.
        return Collections.emptyList();
    }

    // Turns a null lookup result into ItemNotFoundException so callers can use the result without
    // a null check.
    private ChangeSet getExistingInternalChangeSet(String changeSetId)
            throws TeamRepositoryException
    {
        // Get the change set.  If it doesn't exist, it is an error.
        ChangeSet changeSet = getInternalConfigurationManagementService().getInternalChangeSet(changeSetId);
        if (changeSet == null)
            throw new ItemNotFoundException("change set not found: " + changeSetId); //$NON-NLS-1$
        
        return changeSet;
    }

	// Maps stored state values to the public enum. Values 1 and 2 both map to scoped, so the
	// resolving state is not visible to callers; anything outside 0 to 3 throws.
	private com.ibm.team.repository.service.vvc.DeliverSession.State getState(
			DeliverSessionState state) throws TeamRepositoryException
	{
		switch (state.getValue())
		{
		case 0:
			return com.ibm.team.repository.service.vvc.DeliverSession.State.initialized;
		case 1:
			return com.ibm.team.repository.service.vvc.DeliverSession.State.scoped;
		case 2:
			return com.ibm.team.repository.service.vvc.DeliverSession.State.scoped;
		case 3:
			return com.ibm.team.repository.service.vvc.DeliverSession.State.delivered;
		default:
			throw new TeamRepositoryException("unexpected internal session state: " + state); //$NON-NLS-1$
		}
	}

	// A session with its type unset is a compare session; createSession sets the type only for
	// deliver sessions.
	private boolean isCompareSession(DeliverSession session)
	{
		return !session.isSetType();
	}
	
	// The compare check comes first because getType on an unset feature would not identify compare
	// sessions; type value 1 is the only other one accepted.
	private com.ibm.team.repository.service.vvc.DeliverSession.Type getExternalType(DeliverSession internalSession)
			throws TeamRepositoryException
	{
		if (isCompareSession(internalSession))
			return com.ibm.team.repository.service.vvc.DeliverSession.Type.compare;
		switch (internalSession.getType().getValue())
		{
		case 1:
			return com.ibm.team.repository.service.vvc.DeliverSession.Type.deliver;
		default:
			throw new TeamRepositoryException("unknown type: " + internalSession.getType()); //$NON-NLS-1$
		}
	}

	// Returns null for compare because compare sessions are stored with no type; callers only use
	// the result for deliver.
	private DeliverOperationType getInternalType(com.ibm.team.repository.service.vvc.DeliverSession.Type type) throws TeamRepositoryException
	{
		switch (type)
		{
		case deliver:
			return DeliverOperationType.DELIVER_LITERAL;
		case compare:
			return null;
		default:
			throw new TeamRepositoryException("unknown type: " + type); //$NON-NLS-1$
		}
	}

    // Changes the source of a persisted deliver session and sends it back to initialized. Compare
    // sessions are refused, a source equal to the current one is a no-op, and a source equal to
    // the current target is refused.
    public void setSessionSource(String sessionId, String sourceId) throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameters.
            if (sessionId == null)
                throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            if (sourceId == null)
                throw new TeamRepositoryException("sourceId is null"); //$NON-NLS-1$
            // Checked against the in-memory map before the repository fetch, so compare session
            // IDs never reach UUID lookup.
            if (compareSessions.containsKey(sessionId))
            	throw new TeamRepositoryException("session is of type compare: " + sessionId); //$NON-NLS-1$
    
            // Ensure that the session exists and that the source is valid.  In the case where the new source
            // is the same as the current one, just completely ignore this operation.
            final DeliverSession session = getExistingPersistedSession(sessionId);
            final Configuration source = getValidSourceConfiguration(sourceId);
            // Item IDs are compared because the configuration and the stored handle are different
            // objects for the same item.
            if (source.getItemId().equals(session.getSource().getItemId()))
                return; // ignore
            if (source.getItemId().equals(session.getTarget().getItemId()))
                throw new TeamRepositoryException("sourceId same as current targetId"); //$NON-NLS-1$
    
            // Update the information to the new source and reset the session state to initialized.
            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {

                    public Void run() throws TeamRepositoryException
                    {
                        DeliverSession sessionWorkingCopy = (DeliverSession)session.getWorkingCopy();
                        sessionWorkingCopy.setSource(source);
                        // Resetting deletes stored version infos and clears the selection, because
                        // both were derived from the old source.
                        resetState(sessionWorkingCopy, DeliverSessionState.INITIALIZED_LITERAL);
                        getRepositoryItemService().saveItem(sessionWorkingCopy);
                        return null;
                    }
                    
            });
        }
        finally
        {
            updateExternalCounter("setSessionSource", startTime); //$NON-NLS-1$
        }
    }

	// Walks the state down one step at a time until it is at or below targetState. Example: from
	// state 2 to target 0, the first pass deletes the stored version infos and sets scoped, the
	// second clears the selected change sets and sets initialized. A delivered session hits the
	// default case and throws, so it cannot be reset.
	private void resetState(DeliverSession sessionWorkingCopy, DeliverSessionState targetState)
			throws TeamRepositoryException
	{
		// Validate state parameter.
		if (!sessionWorkingCopy.isWorkingCopy())
			throw new TeamRepositoryException("sessionWorkingCopy is not a working copy"); //$NON-NLS-1$
		// Only states 0 to 2 are valid targets, which keeps delivered out of reach of this method.
		if ((targetState.getValue() > 2) || (targetState.getValue() < 0))
			throw new TeamRepositoryException("invalid targetState: " + targetState); //$NON-NLS-1$

		// A session already at or below the target state is left unchanged.
		while (sessionWorkingCopy.getState().getValue() > targetState.getValue())
		{
			switch (sessionWorkingCopy.getState().getValue())
			{
			case 2:
	            // Queries by the working copy's item handle, so it finds the version infos saved
	            // for the persisted session.
	            Collection<DeliverSessionVersionInfo> infos = fetchInternalVersionInfos(sessionWorkingCopy);
	            for (DeliverSessionVersionInfo info : infos)
	            	getRepositoryItemService().deleteItem(info);
				sessionWorkingCopy.setState(DeliverSessionState.SCOPED_LITERAL);
				break;
			case 1:
	            sessionWorkingCopy.getSelectedChangeSets().clear();
				sessionWorkingCopy.setState(DeliverSessionState.INITIALIZED_LITERAL);
				break;
			default:
				throw new TeamRepositoryException("unexpected session state: " + sessionWorkingCopy.getState()); //$NON-NLS-1$
			}
		}
	}

    // Changes the target of a persisted deliver session and resets it to initialized. The new
    // target is validated with the session's own type, must differ from the source, and must be
    // the parent stream when the source is a change set; a target equal to the current one is a
    // no-op.
    public void setSessionTarget(String sessionId, String targetId) throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameters.
            if (sessionId == null)
                throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            if (targetId == null)
                throw new TeamRepositoryException("targetId is null"); //$NON-NLS-1$
            if (compareSessions.containsKey(sessionId))
            	throw new TeamRepositoryException("session is of type compare: " + sessionId); //$NON-NLS-1$
    
            // Ensure that the session exists, that the target is valid, and that if the source is a change set
            // that the target is its parent.  In the case where the new target is the same as the current one, 
            // just completely ignore this operation.
            final DeliverSession session = getExistingPersistedSession(sessionId);
            // Compare sessions were refused above, so the type passed here is deliver and a
            // baseline target is refused.
            final Configuration target = getValidTargetConfiguration(targetId, getExternalType(session));
            if (target.getItemId().equals(session.getTarget().getItemId()))
                return; // ignore
            if (target.getItemId().equals(session.getSource().getItemId()))
                throw new TeamRepositoryException("targetId same as current sourceId"); //$NON-NLS-1$
            Configuration source = getExistingConfiguration(session.getSource());
            // Keeps the rule from createSession that a change set source only pairs with its own
            // parent stream.
            if (isChangeSet(source))
            {
                if (!source.getParent().getItemId().equals(target.getItemId()))
                    throw new TeamRepositoryException("target stream is not source change set's parent"); //$NON-NLS-1$
            }
    
            // Update the information to the new target and reset the session state to initialized.
            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {

                    public Void run() throws TeamRepositoryException
                    {
                        DeliverSession sessionWorkingCopy = (DeliverSession)session.getWorkingCopy();
                        sessionWorkingCopy.setTarget(target);
                        // The old selection and version infos depended on the old target's
                        // contents, so both are dropped.
                        resetState(sessionWorkingCopy, DeliverSessionState.INITIALIZED_LITERAL);
                        getRepositoryItemService().saveItem(sessionWorkingCopy);
                        return null;
                    }
                    
            });
        }
        finally
        {
            updateExternalCounter("setSessionTarget", startTime); //$NON-NLS-1$
        }
    }

    // Renames a persisted deliver session; a title equal to the current one is a no-op and causes
    // no save.
    public void setSessionTitle(String sessionId, final String title) throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameters.
            if (sessionId == null)
                throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            if (title == null)
                throw new TeamRepositoryException("title is null"); //$NON-NLS-1$
            if (compareSessions.containsKey(sessionId))
            	throw new TeamRepositoryException("session is of type compare: " + sessionId); //$NON-NLS-1$
    
            // Ensure the session exists and update the title if the passed-in one is not the same.
            final DeliverSession session = getExistingPersistedSession(sessionId);
            // Comparing before saving avoids a transaction and a new item state for an unchanged
            // title.
            if (title.equals(session.getTitle()))
                return; // ignore
    
            if (isCompareSession(session))
            {
            	session.setTitle(title);
            }
            else
            {
	            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
	
	                    public Void run() throws TeamRepositoryException
	                    {
	                        DeliverSession sessionWorkingCopy = (DeliverSession)session.getWorkingCopy();
	                        sessionWorkingCopy.setTitle(title);
	                        getRepositoryItemService().saveItem(sessionWorkingCopy);
	                        return null;
	                    }
	                    
	            });
            }
        }
        finally
        {
            updateExternalCounter("setSessionTitle", startTime); //$NON-NLS-1$
        }
    }

    // Accepts compare and persisted deliver sessions alike; the work is in
    // getDeliverableChangeSets.
    public Collection<ChangeSetInfo> getSessionDeliverableChangeSets(String sessionId)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameters.
            if (sessionId == null)
                throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            
            // Fetch and return the deliverable change set IDs.
            DeliverSession session = getExistingSession(sessionId);
            return getDeliverableChangeSets(session);
        }
        finally
        {
            updateExternalCounter("getSessionDeliverableChangeSets", startTime); //$NON-NLS-1$
        }
    }

    // Picks the change sets a session could deliver. A compare session reports the selection fixed
    // at creation; a change set source reports just that change set; a stream or baseline source
    // reports the change sets it holds that the target lacks, recomputed on each call after
    // refreshing delivered-change records.
    private Collection<ChangeSetInfo> getDeliverableChangeSets(final DeliverSession session)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // A compare session uses its selected change sets.  If the source is a change set,
            // it is the only deliverable change set.  Otherwise, we need to calculate what
            // needs to be delivered.
            Collection<ChangeSet> changeSets = null;
            if (isCompareSession(session))
            {
            	// These are the effective delta change sets stored on the compare session when it
            	// was created, not a fresh calculation.
            	changeSets = session.getSelectedChangeSets();
            }
            else
            {
                Configuration source = getExistingConfiguration(session.getSource());
                if (isChangeSet(source))
                {
                    changeSets = Collections.singletonList(getExistingInternalChangeSet(source.getId()));
                }
                else
                {
                    Configuration target = getExistingConfiguration(session.getTarget());
                    // Uses the non-effective delta calculation, unlike compare sessions, and
                    // refreshes delivered-change records for both configurations first.
                    changeSets = calculateDeltaChangeSetsBetweenStreams(source, target);
                }
            }
            return getChangeSetInfos(changeSets);
        }
        finally
        {
            updatePrivateCounter("getDeliverableChangeSets", startTime); //$NON-NLS-1$
        }
    }

    // Converts the change sets through the configuration service and returns only the values of
    // the map it produces.
    private Collection<ChangeSetInfo> getChangeSetInfos(Collection<ChangeSet> changeSets)
    		throws TeamRepositoryException
    {
	    return getInternalConfigurationManagementService().getChangeSetInfosFromChangeSets(changeSets).values();
    }

    // Processes delivered sessions that targeted either configuration first, so the
    // DeliveredChange records the delta calculation reads are current. The target is refreshed
    // before the source.
    private Collection<ChangeSet> calculateEffectiveDeltaChangeSetsBetweenStreams(Configuration source, Configuration target)
    		throws TeamRepositoryException
    {
    	// Update the target and source delivered changes first.
        long startTime = System.currentTimeMillis();
        try
        {
        	updateDeliveredChanges(target);
        	updateDeliveredChanges(source);

        	// Calculate the delta change sets with the updated changes.
        	return getInternalConfigurationManagementService().calculateEffectiveDeltaChangeSetsBetweenStreams(source.getId(), target.getId());
        }
        finally
        {
            updatePrivateCounter("calculateEffectiveDeltaChangeSetsBetweenStreams", startTime); //$NON-NLS-1$
        }
    }

    // Same refresh-then-calculate order as the effective variant, but asks the configuration
    // service for the plain delta.
    private Collection<ChangeSet> calculateDeltaChangeSetsBetweenStreams(Configuration source, Configuration target)
    		throws TeamRepositoryException
    {
    	// Update the target and source delivered changes first.
        long startTime = System.currentTimeMillis();
        try
        {
        	updateDeliveredChanges(target);
        	updateDeliveredChanges(source);

        	// Calculate the delta change sets with the updated changes.
        	return getInternalConfigurationManagementService().calculateDeltaChangeSetsBetweenStreams(source.getId(), target.getId());
        }
        finally
        {
            updatePrivateCounter("calculateDeltaChangeSetsBetweenStreams", startTime); //$NON-NLS-1$
        }
    }

    // Public entry point used by createSession for compare sessions; validates the IDs, resolves
    // both configurations and is timed under the internal counters.
    public Collection<ChangeSet> calculateEffectiveDeltaChangeSetsBetweenStreams(String source, String target)
    		throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameters.
            if (source == null)
            	throw new TeamRepositoryException("source is null"); //$NON-NLS-1$
            if (target == null)
            	throw new TeamRepositoryException("target is null"); //$NON-NLS-1$
            
            // Verify that the source and target configurations exist.
        	Configuration sourceConfiguration = getExistingConfiguration(source);
        	Configuration targetConfiguration = getExistingConfiguration(target);
        	
        	// Calculate the effective delta change sets.
        	return calculateEffectiveDeltaChangeSetsBetweenStreams(sourceConfiguration, targetConfiguration);
        }
        finally
        {
            updateInternalCounter("calculateEffectiveDeltaChangeSetsBetweenStreams", startTime); //$NON-NLS-1$
        }
    }

    // Finds every deliver session (type value 1) that is delivered (state value 3) and targeted
    // this stream, and runs the per-session update on each. Each update writes DeliveredChange
    // records and deletes the session, so these sessions are processed on demand before any delta
    // is computed.
    private void updateDeliveredChanges(Configuration stream) throws TeamRepositoryException
    {
    	// Create query conditions.
        long startTime = System.currentTimeMillis();
        try
        {
	    	BaseDeliverSessionQueryModel.DeliverSessionQueryModel model = BaseDeliverSessionQueryModel.DeliverSessionQueryModel.ROOT;
	    	IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
	    	IPredicate typePredicate = model.type()._eq(1);
	    	IPredicate statePredicate = model.state()._eq(3);
	    	IPredicate targetPredicate = model.target()._eq(stream);
			query.filter(typePredicate
	                ._and(statePredicate)
	                ._and(targetPredicate)
	                );
	        // The query returns distinct session item IDs only, so no session item is loaded here.
	        query.distinct();
	        query.select(model.itemId());
	        
	        // Do the query.
	        List<String> sessionIds = new ArrayList<String>();
	        IDataQueryResult result = getServerQueryService().queryData(query, IQueryService.EMPTY_PARAMETERS);
	        try
	        {
	            while (result.hasNext())
	            {
	                IDataRow row = result.nextDataRow();
	                // Column 0 is the selected itemId, converted to the string form that the
	                // per-session update takes.
	                sessionIds.add(row.getUUID(0).getUuidValue());
	            }
	        }
	        finally
	        {
	            result.close();
	        }
	        
	        // Update the delivered changes for the sessions.
	        if (LOGGER.isDebugEnabled())
	            debug( "updateDeliveredChanges: found %d sessions for %s", sessionIds.size(), stream); //$NON-NLS-1$
	        if (!sessionIds.isEmpty())
	        {
	            for (String sessionId : sessionIds)
	            {
	                // Each session is handled in its own transaction; one that another caller
	                // already processed ends without error there.
	                updateDeliveredChanges(sessionId);
	            }
	        }
        }
        finally
        {
            updatePrivateCounter("updateDeliveredChanges", startTime); //$NON-NLS-1$
        }
    }

    // Fetches full items for a collection of handles. Up to 2048 handles go in one fetch call;
    // larger collections, say 5000, go through a fetch iterator from ItemServiceIteratorFactory.
    // The casts are unchecked, so the caller's element type must match the stored item types.
    private <I extends IItem, H extends IItemHandle> Collection<I> fetchItems(Collection<H> handles)
            throws TeamRepositoryException
    {
        List<I> items = new ArrayList<I>(handles.size());
        if (handles.size() <= 2048)
        {
            IItem[] fetched = getRepositoryItemService().fetchItems(handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);
            for (IItem item : fetched)
            {
                @SuppressWarnings("unchecked")
                I i = (I)item;
                items.add(i);
            }
        }
        else
        {
            IItemServiceIterator iterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(getRepositoryItemService(), handles.toArray(new IItemHandle[handles.size()]), RepositoryItemService.COMPLETE);
            while (iterator.hasNext())
            {
                @SuppressWarnings("unchecked")
				I item = (I)iterator.next();
                items.add(item);
            }
        }
        return items;
    }

    // Single-item fetch with the complete profile; the caller's type parameter decides the
    // unchecked cast.
    @SuppressWarnings("unchecked")
    private <I extends IItem, H extends IItemHandle> I fetchItem(H handle)
            throws TeamRepositoryException
    {
        return (I)getRepositoryItemService().fetchItem(handle, RepositoryItemService.COMPLETE);
    }

    // Maps each requested change set to the change sets it depends on that the target lacks. For a
    // change set source only that change set may be asked for, and it maps to an empty list.
    // Otherwise dependencies come from the configuration service, every change set involved is
    // converted to an info once, and the result is keyed by the requested change set's info.
    public Map<ChangeSetInfo, Collection<ChangeSetInfo>> getSessionChangeSetDependencies(String sessionId, Collection<String> changeSetIds)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate changeSetIds and sessionId.
            if (sessionId == null)
                throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            if (changeSetIds == null || changeSetIds.isEmpty())
                throw new TeamRepositoryException("changeSetIds is null or empty"); //$NON-NLS-1$

            // Fetch the session and its source.
            DeliverSession session = getExistingSession(sessionId);
            Configuration source = getExistingConfiguration(session.getSource());
            Map<ChangeSetInfo, Collection<ChangeSetInfo>> externalMap;
            
            if (isChangeSet(source))
            {
                // Exactly one ID equal to the source's ID is accepted. Example: ["cs1","cs2"]
                // fails on size, ["other"] fails on the ID check.
                if (changeSetIds.size() > 1 || !source.getId().equals(changeSetIds.iterator().next()))
                    throw new TeamRepositoryException("unexpected changeSetIds"); //$NON-NLS-1$
                ChangeSet changeSet = getExistingInternalChangeSet(changeSetIds.iterator().next());
                // getChangeSetInfos returns a collection, so the single info is taken from its
                // iterator.
                ChangeSetInfo changeSetInfo = getChangeSetInfos(Arrays.asList(changeSet)).iterator().next();
                externalMap = Collections.singletonMap(changeSetInfo, (Collection<ChangeSetInfo>) Collections.<ChangeSetInfo>emptyList());
            }
            else
            {
                // Get the target configuration and the dependency change set IDs.
                Configuration target = getExistingConfiguration(session.getTarget());
                // The trailing true is passed straight to the configuration service; the returned
                // map is keyed by requested change set ID.
                Map<String, Collection<ChangeSet>> internalMap = getInternalConfigurationManagementService().getAllChangeSetDependenciesNotInStream(target.getId(), changeSetIds, true);

                // A result map with fewer keys than requested IDs is read as one or more IDs not
                // naming a change set.
                if (internalMap.size() < changeSetIds.size())
                    throw new ItemNotFoundException("one or more change sets do not exist");

                // Build the map of changes sets (to avoid duplication).
                Map<String, ChangeSet> changeSetMap = new HashMap<String, ChangeSet>();
                for (Collection<ChangeSet> changeSets : internalMap.values())
                {
                    for (ChangeSet changeSet : changeSets)
                    {
                        changeSetMap.put(changeSet.getId(), changeSet);
                    }
                }
                
                // Add the change sets that were passed in.
                for (String changeSetId : changeSetIds)
                {
                    // Requested change sets are added if none of the others depends on them, since
                    // they need infos to serve as map keys.
                    if (!changeSetMap.containsKey(changeSetId))
                    {
                        changeSetMap.put(changeSetId, getExistingInternalChangeSet(changeSetId));
                    }
                }

                // Build the map of change set IDs to change set info.
                Collection<ChangeSetInfo> infos = getInternalConfigurationManagementService().getChangeSetInfosFromChangeSets(changeSetMap.values()).values();
                // Infos are indexed by change set ID so the loop below can find both keys and
                // dependency values.
                Map<String, ChangeSetInfo> infoMap = new HashMap<String, ChangeSetInfo>(changeSetIds.size());
                for (ChangeSetInfo info : infos)
                {
                    infoMap.put(info.getChangeSetId(), info);
                }
                
                // Build the external map.
                externalMap = new HashMap<ChangeSetInfo, Collection<ChangeSetInfo>>(changeSetIds.size());
                for (String changeSetId : changeSetIds)
                {
                    ChangeSetInfo keyInfo = infoMap.get(changeSetId);
                    Collection<ChangeSet> dependencyChangeSets = internalMap.get(changeSetId);
                    // An empty dependency collection gets a shared immutable empty list instead of
                    // a new ArrayList.
                    if (dependencyChangeSets.isEmpty())
                    {
                        externalMap.put(keyInfo, Collections.<ChangeSetInfo>emptyList());
                    }
                    else
                    {
                        Collection<ChangeSetInfo> value = new ArrayList<ChangeSetInfo>(dependencyChangeSets.size());
                        for (ChangeSet dep : internalMap.get(changeSetId))
                            value.add(infoMap.get(dep.getId()));
                        externalMap.put(keyInfo, value);
                    }
                }
            }
            
            return externalMap;
        }
        finally
        {
            updateExternalCounter("getSessionChangeSetDependencies", startTime); //$NON-NLS-1$
        }
    }
    
    // Replaces the selection of a persisted deliver session whose source is a stream or baseline.
    // Each ID must be currently deliverable, and every dependency the target lacks must also be
    // selected. Example: if A depends on B and B is not in the target, [A] fails as missing a
    // dependency of A, while [A, B] is stored.
    public void setSessionSelectedChangeSets(String sessionId, Collection<String> changeSetIds)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameters.
            if (sessionId == null)
                throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            if (changeSetIds == null)
            	throw new TeamRepositoryException("changeSetIds is null"); //$NON-NLS-1$
            if (changeSetIds.isEmpty())
            	throw new TeamRepositoryException("changeSetIds is empty"); //$NON-NLS-1$
            if (compareSessions.containsKey(sessionId))
            	throw new TeamRepositoryException("session is of type compare: " + sessionId); //$NON-NLS-1$
            
            // Get and validate the session state.
            final DeliverSession session = getExistingPersistedSession(sessionId);
            Configuration source = getExistingConfiguration(session.getSource());
            if (isChangeSet(source))
            	throw new TeamRepositoryException("source is a change set"); //$NON-NLS-1$
            // Recomputes the deliverable change sets, which refreshes delivered-change records for
            // source and target first.
            Collection<ChangeSetInfo> deliverables = getDeliverableChangeSets(session);
            Set<String> deliverableIds = new HashSet<String>(deliverables.size());
            for (ChangeSetInfo deliverable : deliverables)
            {
                deliverableIds.add(deliverable.getChangeSetId());
            }
            for (String changeSetId : changeSetIds)
            {
            	if (!deliverableIds.contains(changeSetId))
            		throw new TeamRepositoryException("change set is not deliverable: " + changeSetId); //$NON-NLS-1$
            }
            
            // Validate that all dependencies are included.
            Set<String> changeSetIdSet = new HashSet<String>(changeSetIds);
            Configuration target = getExistingConfiguration(session.getTarget());
            // The same dependency query as getSessionChangeSetDependencies, so both calls agree on
            // what counts as a missing dependency.
            Map<String, Collection<ChangeSet>> dependencies = getInternalConfigurationManagementService().getAllChangeSetDependenciesNotInStream(target.getId(), changeSetIds, true);
            for (Map.Entry<String, Collection<ChangeSet>> dependency : dependencies.entrySet())
            {
            	for (ChangeSet dep : dependency.getValue())
            	{
            		if (!changeSetIdSet.contains(dep.getId()))
            			throw new TeamRepositoryException("changeSetIds is missing dependency of " + dependency.getKey() + ": " + dep.getId()); //$NON-NLS-1$ //$NON-NLS-2$
            	}
            }
            
            // Fetch the selected change sets and store them in the session.
            final List<ChangeSet> selectedChangeSets = new ArrayList<ChangeSet>(changeSetIds.size());
            // The change sets are resolved before the transaction, so an unknown ID fails without
            // starting one.
            for (String selectedId : changeSetIds)
            {
                selectedChangeSets.add(getExistingInternalChangeSet(selectedId));
            }
            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {

                    public Void run() throws TeamRepositoryException
                    {
                        // Update the session selected change sets and state.
                        DeliverSession sessionWorkingCopy = (DeliverSession)session.getWorkingCopy();
                        // From resolving this deletes the stored version infos; from initialized
                        // it does nothing, since 0 is already below scoped, and the explicit
                        // setState below then moves the session forward.
                        resetState(sessionWorkingCopy, DeliverSessionState.SCOPED_LITERAL);
                        // The selection is cleared and refilled even when resetState left the
                        // state unchanged.
                        sessionWorkingCopy.getSelectedChangeSets().clear();
                        sessionWorkingCopy.getSelectedChangeSets().addAll(selectedChangeSets);
                        sessionWorkingCopy.setState(DeliverSessionState.SCOPED_LITERAL);
                        getRepositoryItemService().saveItem(sessionWorkingCopy);
                        return null;
                    }
            });
        }
        finally
        {
            updateExternalCounter("setSessionSelectedChangeSets", startTime); //$NON-NLS-1$
        }
    }

	// Accepts compare and persisted deliver sessions; delivered persisted sessions are reported as
	// not found.
	public Collection<Delta> getSessionDeltas(String sessionId) throws TeamRepositoryException
	{
        long startTime = System.currentTimeMillis();
        try
        {
            if (sessionId == null)
                throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            
            return getSessionDeltas(getExistingSession(sessionId));
        }
        finally
        {
            updateExternalCounter("getSessionDeltas", startTime); //$NON-NLS-1$
        }
	}

	// Builds one Delta per concept where source and target differ. A change set source is compared
	// using that change set's own versions. A compare session uses the source's versions for
	// concepts touched by change sets in either direction. A stream or baseline deliver session
	// uses the versions in the selected change sets. Conflicts are then flagged by the rule for
	// the kind of source.
	private Collection<Delta> getSessionDeltas(DeliverSession session) throws TeamRepositoryException {
        long startTime = System.currentTimeMillis();
        try
        {
	        // First ensure that the session is valid.
	        if (session.getState().getValue() < 1)
	            throw new TeamRepositoryException("invalid session state " + session.getState() + ": " + session.getItemId()); //$NON-NLS-1$ //$NON-NLS-2$
	        
	        // Fetch the source and target to ensure that they still exist.
	        Configuration source = getExistingConfiguration(session.getSource());
	        Configuration target = getExistingConfiguration(session.getTarget());
	        
	        // Calculate the outgoing deltas and source versions.
	        Map<String, VersionInfoInternal> deltaSourceVersions = null;
	        Set<String> outgoingConcepts = null;
	        Collection<ChangeSet> incomingChangeSets = null;
	        if (isChangeSet(source))
	        {
	        	// For a change set source the versions come from that single change set, with the
	        	// flag pair true, false, the reverse of the pair used for selected change sets
	        	// below.
	        	deltaSourceVersions = getInternalConfigurationManagementService().getVersionsInChangeSet(Collections.singletonList(source.getId()), true, false);
	        }
	        else if (isCompareSession(session))
	        {
            	// Outgoing change sets are those the source effectively has and the target lacks;
            	// the concepts they touch become outgoingConcepts.
            	Collection<ChangeSet> outgoingChangeSets = calculateEffectiveDeltaChangeSetsBetweenStreams(source, target);
            	Map<String, VersionInfoInternal> outgoingVersions = getVersionsInChangeSets(outgoingChangeSets, false, true);
            	outgoingConcepts = new HashSet<String>(outgoingVersions.keySet());
                Set<String> sourceConcepts = new HashSet<String>(outgoingConcepts);
                // Incoming change sets are computed in the reverse direction; their concepts are
                // added so changes made only on the target also appear as deltas.
                incomingChangeSets = calculateEffectiveDeltaChangeSetsBetweenStreams(target, source);
                Map<String, VersionInfoInternal> incomingVersions = getVersionsInChangeSets(incomingChangeSets, false, true);
                sourceConcepts.addAll(incomingVersions.keySet());
	        	// For compare sessions the source side uses the source configuration's current
	        	// versions for every touched concept, not the versions inside the change sets.
	        	deltaSourceVersions = getVersions(source.getId(), sourceConcepts);
	        }
	        else
	        {
	        	// A deliver session with no selected change sets leaves the map null and gets no
	        	// deltas.
	        	if (!session.getSelectedChangeSets().isEmpty())
	        		deltaSourceVersions = getVersionsInChangeSets(fetchItems(session.getSelectedChangeSets()), false, true);
	        }
	        // Returning here skips the target lookup and conflict work when there is nothing on
	        // the source side.
	        if (deltaSourceVersions == null || deltaSourceVersions.isEmpty())
	        {
	            return Collections.emptyList();
	        }
	        
	        // Fetch the target versions.
	        if (outgoingConcepts == null)
	        	outgoingConcepts = deltaSourceVersions.keySet();
	        Map<String, VersionInfoInternal> deltaTargetVersions = getVersions(target.getId(), deltaSourceVersions.keySet());
	        
	        // Calculate the isConflict flag for each delta.
	        Set<String> conflictingConcepts = null;
	        // Change set sources are checked version by version against the target; streams and
	        // baselines are checked against incoming changes.
	        if (isChangeSet(source))
	        {
		   		 for (Map.Entry<String, VersionInfoInternal> sourceEntry : deltaSourceVersions.entrySet())
		   		 {
		   			 String concept = sourceEntry.getKey();
		   			 if (isChangeSetConflict(sourceEntry.getValue(), deltaTargetVersions.get(concept)))
		   			 {
		   				 if (conflictingConcepts == null)
		   					 conflictingConcepts = new HashSet<String>();
		   				 conflictingConcepts.add(concept);
		   			 }
		   		 }
	        }
	        else
	        {
		        // Calculate the incoming deltas and incoming version concepts.
		        if (incomingChangeSets == null)
		        	incomingChangeSets = calculateDeltaChangeSetsBetweenStreams(target, source);
		        // With no incoming change sets nothing can conflict, so conflictingConcepts stays
		        // null.
		        if (!incomingChangeSets.isEmpty())
		        {
		        	List<String> incomingChangeSetIds = new ArrayList<String>(incomingChangeSets.size());
		        	for (ChangeSet incomingChangeSet : incomingChangeSets)
		        		incomingChangeSetIds.add(incomingChangeSet.getId());
		        	// Only the concept keys are needed, to test whether an incoming change touched
		        	// the same concept.
		        	Set<String> incomingConcepts = getInternalConfigurationManagementService().getVersionsInChangeSet(incomingChangeSetIds, true, true).keySet();
	
			   		 // Only outgoing concepts are tested. In a compare session a concept reached
			   		 // only through incoming changes still gets a delta, but it is never flagged
			   		 // as a conflict.
			   		 for (String concept : outgoingConcepts)
			   		 {
			   			 if (isStreamConflict(deltaSourceVersions.get(concept), deltaTargetVersions.get(concept), concept, incomingConcepts))
			   			 {
			   				 if (conflictingConcepts == null)
			   					 conflictingConcepts = new HashSet<String>();
			   				 conflictingConcepts.add(concept);
			   			 }
			   		 }
		        }
	        }
	        // Replaced with an immutable empty set so the contains call below needs no null check.
	        if (conflictingConcepts == null)
	        	conflictingConcepts = Collections.emptySet();
		                
	        // Create the deltas.
	        List<Delta> deltas = new ArrayList<Delta>();
            for (Map.Entry<String, VersionInfoInternal> sourceEntry : deltaSourceVersions.entrySet())
            {
            	String concept = sourceEntry.getKey();
            	VersionInfoInternal sourceVersion = sourceEntry.getValue();
            	VersionInfoInternal targetVersion = deltaTargetVersions.get(concept);
            	// Concepts where both sides are absent or deleted, or where the version infos are
            	// equal, give Null and are left out.
            	Delta.Type deltaType = getDeltaType(sourceVersion, targetVersion);
            	if (deltaType != Delta.Type.Null)
            	{
                	Delta delta = new Delta();
	            	delta.type = deltaType;
	            	delta.concept = concept;
	            	// Both sides are normalized so consumers never see a null version info object.
	            	delta.sourceVersion = normalize(sourceVersion);
	            	// The source type is worked out from the raw source version against its own
	            	// previous version, not against the target.
	            	delta.sourceType = getSourceDeltaType(sourceVersion);
	            	delta.targetVersion = normalize(targetVersion);
	            	// The target type uses the raw target value, so a concept missing from the
	            	// target gives Null even though targetVersion holds NULL_MARKER.
	            	delta.targetType = getTargetDeltaType(targetVersion);
	            	delta.isConflict = conflictingConcepts.contains(concept);
	            	deltas.add(delta);
            	}
            }
            
            return deltas;
        }
        finally
        {
            updatePrivateCounter("getSessionDeltas", startTime); //$NON-NLS-1$
        }
	}

	// Returns NULL_MARKER for null. A deleted or null-version info is replaced by a copy with null
	// version and storage that keeps its creation time, item ID, internal and ignored flags, with
	// its previous version normalized too. Any other info is returned as is.
	private VersionInfoInternal normalize(VersionInfoInternal info)
	{
		if (info == null)
			return NULL_MARKER;
		else if (info.getVersion() == null || info.equals(DELETED_MARKER))
			return new VersionInfoInternal(null, null, info.creationTime, info.itemId, normalize(info.previousVersion), info.internal, info.ignored);
		else
			return info;
	}
	
    // The IDs are collected into a set, so a change set listed twice is asked for once; an empty
    // collection returns an empty map without calling the configuration service.
    private Map<String, VersionInfoInternal> getVersionsInChangeSets(Collection<ChangeSet> changeSets, boolean includeInitialParentVersions, boolean includeCommittedChangeSetsOnly)
			throws TeamRepositoryException
	{
        long startTime = System.currentTimeMillis();
        try
        {
            if (changeSets.isEmpty())
            {
            	return Collections.emptyMap();
            }
            else
            {
            	Collection<String> changeSetIds = new HashSet<String>(changeSets.size());
            	for (ChangeSet changeSet : changeSets)
            		changeSetIds.add(changeSet.getId());
            	return getInternalConfigurationManagementService().getVersionsInChangeSet(changeSetIds, includeInitialParentVersions, includeCommittedChangeSetsOnly);
            }
        }
        finally
        {
            updatePrivateCounter("getVersionsInChangeSets", startTime); //$NON-NLS-1$
        }
	}

	// Decides whether a change set's version clashes with the target. Example: the change set
	// changes a concept whose previous version was created at T1; if the target holds a different
	// version created after T1, that is a conflict, while a target still at the previous version,
	// or at one created no later than T1, is not.
	private boolean isChangeSetConflict(VersionInfoInternal sourceVersion, VersionInfoInternal targetVersion)
	{
		// Ignored target version are never conflicts.
		if (targetVersion != null && targetVersion.ignored)
			return false;
		
		// A delta with the same as the target is never a conflict.
		if (versionsEqual(sourceVersion, targetVersion))
			return false;
			
		// A change of the source with no previous version which has the target
		// at a non-null value is always a conflict.
		if (sourceVersion.previousVersion == null)
		{
			// For a concept the change set adds, only a present target version conflicts; an
			// absent or null-version target does not.
			if (targetVersion == null || targetVersion.getVersion() == null)
				return false;
			else
				return true;
		}
		else
		{
			// Otherwise, if the target is not the same as the source's previous version and
			// is newer than it, then we have a conflict.
			if (targetVersion == null || versionsEqual(sourceVersion.previousVersion, targetVersion) || !targetVersion.creationTime.after(sourceVersion.previousVersion.creationTime))
				return false;
			else
				return true;
		}
	}

	// For stream sources a concept conflicts only when the target holds a different, non-ignored
	// version and some incoming change set also touched that concept.
	private boolean isStreamConflict(VersionInfoInternal sourceVersion, VersionInfoInternal targetVersion, String concept, Set<String> incomingConcepts)
	{
		// Ignored target version are never conflicts.
		if (targetVersion != null && targetVersion.ignored)
			return false;
		
		// A delta with the same as the target is never a conflict.
		if (versionsEqual(sourceVersion, targetVersion))
			return false;
			
		// A conflict occurs when the concept is involved in an incoming change.
		if (incomingConcepts.contains(concept))
			return true;
		else
			return false;
	}

    // Returns the common ancestor versions for concepts present on both sides. The source side is
    // the newest version of each concept inside the selected change sets; the target side is the
    // target configuration's current version. An empty or null concept list returns an empty map
    // before the session is even looked up.
    public Map<String, IVersionInfo> getSessionCommonAncestors(String sessionId, Collection<String> concepts)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
		    // Validate the parameters.
            if (sessionId == null)
            	throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            if ((concepts == null) || concepts.isEmpty())
            	return Collections.emptyMap();
            
            // Get and validate the session.
            DeliverSession session = getExistingSession(sessionId);
            // Initialized sessions have no selected change sets to read versions from.
            if (session.getState().getValue() < 1)
                throw new TeamRepositoryException("invalid session state " + session.getState() + ": " + session.getItemId()); //$NON-NLS-1$ //$NON-NLS-2$
        
            // Get the versions not including initial parent infos in the selected change sets for the given concepts.
            Map<String, VersionInfoInternal> sourceVersions = getVersionsInSelectedChangeSets(session, concepts);
            
            // Get the versions of the target configuration for the given concepts.
            Configuration target = getConfiguration(session.getTarget());
            Map<String, VersionInfoInternal> targetVersions = getVersions(target.getId(), concepts);
            
            // Calculate the common ancestors.
            Map<String, IInternalConfigurationManagementService.VersionInfoPair> pairs = new HashMap<String, IInternalConfigurationManagementService.VersionInfoPair>();
            for (String concept : concepts)
            {
                VersionInfoInternal sourceVersion = sourceVersions.get(concept);
                // Concepts missing from either side form no pair and so get no entry in the
                // result.
                if (sourceVersion != null)
                {
	                VersionInfoInternal targetVersion = targetVersions.get(concept);
	                if (targetVersion != null)
	                	pairs.put(concept, new IInternalConfigurationManagementService.VersionInfoPair(sourceVersion, targetVersion));
                }
            }
            
            return getInternalConfigurationManagementService().getCommonAncestors(pairs);
        }
        finally
        {
            updateExternalCounter("getSessionCommonAncestors", startTime); //$NON-NLS-1$
        }
    }

    // Runs one data query for versions whose change set is among the session's selected change
    // sets and whose concept is in the list. Rows are ordered by creation time descending, so the
    // first row seen for a concept is its newest version. Reading stops once every requested
    // concept has been found.
    private Map<String, VersionInfoInternal> getVersionsInSelectedChangeSets(final DeliverSession session, final Collection<String> concepts)
            throws TeamRepositoryException
    {
        // Build the query.
        BaseVersionQueryModel.VersionQueryModel versionModel = BaseVersionQueryModel.VersionQueryModel.ROOT; 
        BaseDeliverSessionQueryModel.DeliverSessionQueryModel sessionModel = BaseDeliverSessionQueryModel.DeliverSessionQueryModel.ROOT;
        IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(versionModel);
        // The IN clause helper returns both the predicate and the argument values it needs bound.
        LocalConfigMgmtCommonUtil.InClauseObject conceptsInClause = LocalConfigMgmtCommonUtil.inStringList(versionModel.concept(), query, concepts);
        IPredicate predicate = versionModel._exists(
                sessionModel,
                versionModel.changeSet().itemId(), sessionModel.selectedChangeSets().itemId(),
                sessionModel._eq(query.newItemHandleArg())
                )
           ._and(conceptsInClause.predicate);
        // The session handle joins the same value list, so one array supplies every argument to
        // queryData.
        conceptsInClause.values.add(session);
        query.select(
                versionModel.concept(), // row[0]
                versionModel.itemId(), // row[1]
                versionModel.version(), // row[2]
                versionModel.storage(), // row[3]
                versionModel.creationTime(), // row[4]
                versionModel.itemId(), // row[5]
				versionModel.internal(), // row[6]
				versionModel.ignored() // row[7]
                );
        query.filter(predicate);
        query.distinct();
        query.orderByDsc(versionModel.creationTime());

        // Execute the query.
        Map<String, VersionInfoInternal> versions = new HashMap<String, VersionInfoInternal>();
        Set<String> remainingConcepts = new HashSet<String>(concepts);
        IDataQueryResult result = getServerQueryService().queryData(query, conceptsInClause.values.toArray());
        try
        {
            // Stops early once every concept has a version, so the rest of the result is not read.
            while (!remainingConcepts.isEmpty() && result.hasNext())
            {
                IDataRow row = result.nextDataRow();
                String concept = row.getString(0);
                // Later rows for a concept already seen are older versions and are skipped.
                if (!versions.containsKey(concept))
                {
                    UUID itemId = row.getUUID(1);
                    String version = row.getString(2);
                    String storage = row.getString(3);
                    Timestamp creationTime = row.getTimestamp(4);
                    boolean internal = row.getBoolean(6);
                    boolean ignored = row.getBoolean(7);
                    versions.put(concept, new VersionInfoInternal(version, storage, creationTime, itemId, internal, ignored));
                    remainingConcepts.remove(concept);
                }
            }
        }
        finally
        {
            result.close();
        }
        
        return versions;
    }

	// Replaces the stored version choices of a persisted deliver session in scoped or resolving
	// state. Existing infos whose concept is not mentioned are deleted, those that differ are
	// updated, new concepts get new infos, and the session ends in resolving. An empty collection
	// is allowed and leaves the session resolving with no infos.
	public void setSessionSelectedVersionInfos(String sessionId,
			Collection<SelectedVersionInfo> selectedVersionInfos)
			throws TeamRepositoryException
	{
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameters.
            if (sessionId == null)
                throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            if (selectedVersionInfos == null)
            	throw new TeamRepositoryException("selectedVersionInfos is null"); //$NON-NLS-1$
            if (compareSessions.containsKey(sessionId))
            	throw new TeamRepositoryException("session is of type compare: " + sessionId); //$NON-NLS-1$
            
            // Fetch and validate the session.
            final DeliverSession session = getExistingPersistedSession(sessionId);
            // An initialized session has no selection to choose versions for.
            if (session.getState().getValue() < 1)
                throw new TeamRepositoryException("invalid operation on deliver session in state " + session.getState() + ": " + sessionId); //$NON-NLS-1$ //$NON-NLS-2$
        
            // Create a map of concepts to version infos to allow look-ups
            // while processing the existing version infos.
            final Map<String, SelectedVersionInfo> externalInfos = new HashMap<String, SelectedVersionInfo>(selectedVersionInfos.size());
            for (SelectedVersionInfo selectedVersionInfo : selectedVersionInfos)
            {
            	// Verify that the external version info is valid and is not duplicated.
            	if (selectedVersionInfo == null)
            		throw new TeamRepositoryException("selectedVersionInfo is null"); //$NON-NLS-1$
            	if (selectedVersionInfo.concept == null)
            		throw new TeamRepositoryException("selectedVersionInfo.concept is null"); //$NON-NLS-1$
            	if (selectedVersionInfo.status == null)
            		throw new TeamRepositoryException("selectedVersionInfo.status is null"); //$NON-NLS-1$
            	// put returns the earlier entry for the same concept, which is how duplicates are
            	// caught. Example: two entries for concept "x" fail on the second one.
            	SelectedVersionInfo existingInfo = externalInfos.put(selectedVersionInfo.concept, selectedVersionInfo);
            	if (existingInfo != null)
            		throw new TeamRepositoryException("selectedVersionInfo.concept is duplicate: " + selectedVersionInfo.concept); //$NON-NLS-1$
            }
        
            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {

                    public Void run() throws TeamRepositoryException
                    {
                        // Fetch the existing internal version infos.
                        Collection<DeliverSessionVersionInfo> internalInfos = fetchInternalVersionInfos(session);
                        
                        // Update the existing version infos and remove them from the map.
                        for (DeliverSessionVersionInfo internalInfo : internalInfos)
                        {
                            // Remove the existing version info from the map.
                            SelectedVersionInfo externalInfo = externalInfos.remove(internalInfo.getConcept());
                            if (externalInfo == null)
                            {
                                // The existing version info does not have an external version info, so just delete it.
                                getRepositoryItemService().deleteItem(internalInfo);
                            }
                            else
                            {
                                // There is an external version info for the existing version, so compare them and
                                // update the existing version info if they are not equivalent.
                                if (needsUpdateFrom(internalInfo, externalInfo))
                                {
	                                DeliverSessionVersionInfo workingCopy = (DeliverSessionVersionInfo)internalInfo.getWorkingCopy();
	                                workingCopy.setVersion(externalInfo.version);
	                                workingCopy.setIgnored(externalInfo.ignored);
	                                // Exactly one of the three flags ends up true, matching what
	                                // getExternalVersionInfos expects when reading them back.
	                                workingCopy.setAccepted(externalInfo.status == SelectedVersionInfo.Status.accepted);
	                                workingCopy.setRejected(externalInfo.status ==  SelectedVersionInfo.Status.rejected);
	                                workingCopy.setMerged(externalInfo.status ==  SelectedVersionInfo.Status.merged);
	                                getRepositoryItemService().saveItem(workingCopy);
                                }
                            }
                        }
                        
                        // Create new version infos for any remaining external version infos.
                        for (SelectedVersionInfo externalInfo : externalInfos.values())
                        {
                            DeliverSessionVersionInfo internalInfo = (DeliverSessionVersionInfo)DELIVER_SESSION_VERSION_INFO_ITEM_TYPE.createItem();
                            internalInfo.setContextId(IContext.PUBLIC);
                            internalInfo.setConcept(externalInfo.concept);
                            internalInfo.setVersion(externalInfo.version);
                            internalInfo.setIgnored(externalInfo.ignored);
                            internalInfo.setAccepted(externalInfo.status == SelectedVersionInfo.Status.accepted);
                            internalInfo.setRejected(externalInfo.status == SelectedVersionInfo.Status.rejected);
                            internalInfo.setMerged(externalInfo.status == SelectedVersionInfo.Status.merged);
                            internalInfo.setDeliverSession(session);
                            getRepositoryItemService().saveItem(internalInfo);
                        }
                        
                        // Update the session if it is not already in the resolving state.
                        if (!session.getState().equals(DeliverSessionState.RESOLVING_LITERAL))
                        {
                            DeliverSession sessionWorkingCopy = (DeliverSession)session.getWorkingCopy();
                            sessionWorkingCopy.setState(DeliverSessionState.RESOLVING_LITERAL);
                            getRepositoryItemService().saveItem(sessionWorkingCopy);
                        }
                        
                        return null;
                    }
            });
        }
        finally
        {
            updateExternalCounter("setSessionSelectedVersionInfos", startTime); //$NON-NLS-1$
        }
 	}

	// An update is needed unless version, status and ignored flag all match; versions are compared
	// null-safely, so two null versions count as equal.
	private boolean needsUpdateFrom(DeliverSessionVersionInfo internalInfo,
			SelectedVersionInfo externalInfo)
	{
		assert internalInfo.getConcept().equals(externalInfo.concept);
		if (equals(internalInfo.getVersion(), externalInfo.version)
				&& isStatusEquivalent(internalInfo, externalInfo)
				&& internalInfo.isIgnored() == externalInfo.ignored)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	// Checks only the flag that the external status names; the other two flags are not looked at.
	private boolean isStatusEquivalent(DeliverSessionVersionInfo internalInfo,
			SelectedVersionInfo externalInfo)
	{
		switch (externalInfo.status)
		{
		case accepted:
			return internalInfo.isAccepted();
		case rejected:
			return internalInfo.isRejected();
		case merged:
			return internalInfo.isMerged();
		default:
			throw new IllegalStateException();
		}
	}
	
	// Null-safe equality: two nulls are equal, one null is not equal to anything, otherwise equals
	// decides.
	private boolean equals(Object object1, Object object2)
	{
		if (object1 == null)
		{
			if (object2 == null)
				return true;
			else
				return false;
		}
		else
		{
			if (object2 == null)
				return false;
			else
				return object1.equals(object2);
		}
	}

	// Treats absent, null-version and deleted infos as one value. Example: a concept deleted in
	// the source and missing from the target compares equal, so it is never a conflict; otherwise
	// only the version strings are compared.
	private boolean versionsEqual(IVersionInfo info1, IVersionInfo info2)
	{
		if (isNullOrDeleted(info1))
			return isNullOrDeleted(info2);
		else if (isNullOrDeleted(info2))
			return false;
		else
			return equals(info1.getVersion(), info2.getVersion());
	}

	// All three forms mean the concept has no content in that configuration.
	private boolean isNullOrDeleted(IVersionInfo info)
	{
		if (info == null || info.getVersion() == null || info.equals(DELETED_MARKER))
			return true;
		else 
			return false;
	}

	// Classifies a source/target pair: both empty gives Null, only the source empty gives Delete,
	// only the target empty gives Add, otherwise Change unless the two infos are equal. Unlike
	// versionsEqual, the final test compares whole info objects, not just the version strings.
	private Delta.Type getDeltaType(IVersionInfo sourceVersion, IVersionInfo targetVersion)
	{
		if (isNullOrDeleted(sourceVersion))
		{
			if (isNullOrDeleted(targetVersion))
				return Delta.Type.Null;
			else
				return Delta.Type.Delete;
		}
		else
		{
			if (isNullOrDeleted(targetVersion))
				return Delta.Type.Add;
			else
			{
				if (sourceVersion.equals(targetVersion))
					return Delta.Type.Null;
				else
					return Delta.Type.Change;
			}
		}
	}

	// Compares the source version with its own previous version. Example: a version with no
	// previous gives Add, and a deleted version whose previous was present gives Delete.
	private Delta.Type getSourceDeltaType(VersionInfoInternal version)
	{
		if (version == null)
			return Delta.Type.Null;
		else
			return getDeltaType(version, version.previousVersion);
	}

	// A target that is present gives Change and one equal to DELETED_MARKER gives Delete; there is
	// no Add case for the target side.
	private Delta.Type getTargetDeltaType(VersionInfoInternal version)
	{
		if (version == null)
			return Delta.Type.Null;
		else
		{
			if (version.equals(DELETED_MARKER))
				return Delta.Type.Delete;
			else
				return Delta.Type.Change;
		}
	}

	// Public commit that always queues the delivered-change update; timed as external while the
	// three-argument form records the internal timing as well.
	public String commitSession(String sessionId, String title)
			throws TeamRepositoryException
	{
        long startTime = System.currentTimeMillis();
        try
        {
            return commitSession(sessionId, title, true);
        }
        finally
        {
            updateExternalCounter("commitSession", startTime); //$NON-NLS-1$
        }
	}

    // Commits a persisted deliver session in scoped or resolving state (values 1 and 2). A change
    // set source is committed directly; a stream or baseline source goes through a target change
    // set. Returns the ID of the committed change set.
    public String commitSession(final String sessionId, final String title, final boolean updateDeliveredChanges)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameters.
            if (sessionId == null)
                throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            if (compareSessions.containsKey(sessionId))
            	throw new TeamRepositoryException("Invalid operation on deliver session of type compare: " + sessionId); //$NON-NLS-1$
            
            // Dispatch based on the source.  Could be a change set, a stream or a baseline.
            debug("Committing session %s", sessionId); //$NON-NLS-1$
            final DeliverSession session = getExistingPersistedSession(sessionId);
            // Initialized sessions have nothing selected, and delivered ones were already refused
            // by getExistingPersistedSession.
            if ((session.getState().getValue() != 1) && (session.getState().getValue() != 2))
                throw new TeamRepositoryException("Invalid operation on deliver session in state " + session.getState() + ": " + sessionId); //$NON-NLS-1$ //$NON-NLS-2$
            Configuration source = getExistingConfiguration(session.getSource());
            if (isChangeSet(source))
            {
                return handleCommitSessionChangeSet(session, source);
            }
            else
            {
                return handleCommitSessionStreamOrBaseline(session, source, title, updateDeliveredChanges);
            }
        }
        finally
        {
            updateInternalCounter("commitSession", startTime); //$NON-NLS-1$
        }
    }

    // Writes the session's version choices into the source change set, then in one transaction
    // commits that change set with the returned ignore set and deletes the session. The session is
    // deleted instead of marked delivered, so no delivered-change processing follows.
    private String handleCommitSessionChangeSet(final DeliverSession session, final Configuration source)
            throws TeamRepositoryException
    {
        assert isChangeSet(source);
        assert session.getSource().getItemId().equals(source.getItemId());

        long startTime = System.currentTimeMillis();
        try
        {
            // For the change set source, there is no target change set configuration to be updated
            // since the actual change set is the one being delivered.
            
            // First sync the version infos with the change set.
            final Set<String> conceptsToIgnore = syncSelectedToChangeSet(session, source);
            
            // Commit the change set and delete the session.
            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
                    
                    public Void run() throws TeamRepositoryException
                    {
                        getInternalConfigurationManagementService().commitChangeSetDuringDelivery(source.getId(), conceptsToIgnore);
                        deleteSession(session);
                        return null;
                    }
            });
            
            // Return the change set ID.
            return source.getId();
        }
        finally
        {
            updatePrivateCounter("handleCommitSessionChangeSet", startTime); //$NON-NLS-1$
        }
    }

    // Reads the session's infos without saving defaults, so a scoped session's defaults are built
    // in memory and used once. Returns the concepts held explicitly in the change set that no
    // non-rejected info selects.
    private Set<String> syncSelectedToChangeSet(DeliverSession session, Configuration changeSetConfiguration)
            throws TeamRepositoryException
    {
        assert isChangeSet(changeSetConfiguration);
        
        // Fetch the selected version infos and sync them with the change set.
        Collection<DeliverSessionVersionInfo> selectedInfos = getInternalVersionInfos(session, false);
        Configuration target = getExistingConfiguration(session.getTarget());
        return syncSelectedToChangeSet(selectedInfos, changeSetConfiguration.getId(), target.getId());
    }

    // Works out how to bring a change set in line with the selected infos, applies it in one
    // transaction, and returns the explicit concepts left unselected. Rejected infos are skipped
    // completely, so an explicit concept that was only rejected ends up in the returned set.
    private Set<String> syncSelectedToChangeSet(Collection<DeliverSessionVersionInfo> selectedInfos, final String changeSetConfigurationId, String targetStreamId)
            throws TeamRepositoryException
    {
        List<String> selectedInfoConcepts = new ArrayList<String>(selectedInfos.size());
        for (DeliverSessionVersionInfo selectedInfo : selectedInfos)
        {
            selectedInfoConcepts.add(selectedInfo.getConcept());
        }
        
        // Iterate through the version infos to calculate what needs to updated.
        final Map<String, String> versionsToAdd = new HashMap<String, String>();
        final Set<String> conceptsToRemove = new HashSet<String>();
        Set<String> conceptsToIgnore = new HashSet<String>();
        final Set<String> ignoredConcepts = new HashSet<String>();
        final Set<String> internalConcepts = new HashSet<String>();
        final ConceptFilters filter = new ConceptFilters(ignoredConcepts, internalConcepts);
        // A mutable copy is taken because selected concepts are removed from it one by one.
        Set<String> unselectedConcepts = new HashSet<String>(getLocalConfigurationManagementService().getExplicitConceptsInConfiguration(changeSetConfigurationId));
        // Current versions of every selected concept in both the change set and the target are
        // read up front, two calls in all instead of one per concept.
        Map<String, VersionInfoInternal> changeSetInfos = getVersions(changeSetConfigurationId, selectedInfoConcepts);
        Map<String, VersionInfoInternal> targetInfos = getVersions(targetStreamId, selectedInfoConcepts);
        for (DeliverSessionVersionInfo selectedInfo : selectedInfos)
        {
        	if (!selectedInfo.isRejected())
        	{
	        	// The concept is selected, so it is not to be ignored.
	            String concept = selectedInfo.getConcept();
	            unselectedConcepts.remove(concept);
	            
	            // Compare the selected version with the versions in the target stream and the change set.
	            String selectedVersion = selectedInfo.getVersion();
	            VersionInfoInternal targetInfo = targetInfos.get(concept);
	            VersionInfoInternal changeSetInfo = changeSetInfos.get(concept);
	            // A null selected version means the choice is to delete the concept.
	            if (selectedVersion == null)
	            {
	            	// This is a deletion.  If the target has the concept, the change set needs
	            	// to delete it unless it already does.  Otherwise, any add/change in the
	            	// change set needs to be removed.
	            	if (targetInfo != null && !targetInfo.equals(DELETED_MARKER))
	            	{
	            		if (changeSetInfo == null || !changeSetInfo.equals(DELETED_MARKER))
	            			conceptsToRemove.add(concept);
	            	}
	            	else
	            	{
	            		// The target lacks the concept, so only an add or change held in the
	            		// change set needs removing.
	            		if (changeSetInfo != null && !changeSetInfo.equals(DELETED_MARKER))
	            			conceptsToRemove.add(concept);
	            	}
	            }
	            else if (targetInfo != null && !targetInfo.equals(DELETED_MARKER) && targetInfo.version.equals(selectedVersion))
	            {
	            	// The target already has the selected version, so add it only if the change set has another one.
	            	if (changeSetInfo == null || !changeSetInfo.version.equals(selectedVersion))
	            	{
	        			versionsToAdd.put(concept, selectedVersion);
		                if (selectedInfo.isIgnored())
		                	ignoredConcepts.add(concept);
		                if (selectedInfo.isInternal())
		                	internalConcepts.add(concept);
	            	}
	            }
	            else
	            {
	            	// Add the selected version unless the change set already has it.
	            	if (changeSetInfo == null || changeSetInfo.equals(DELETED_MARKER) || !changeSetInfo.version.equals(selectedVersion))
	            	{
	        			versionsToAdd.put(concept, selectedVersion);
		                if (selectedInfo.isIgnored())
		                	ignoredConcepts.add(concept);
		                if (selectedInfo.isInternal())
		                	internalConcepts.add(concept);
	            	}
	            }
        	}
        }
        // The returned ignore set is just the explicit concepts left unselected after the loop.
        conceptsToIgnore.addAll(unselectedConcepts);

        // Update the change set configuration if there are any versions to add or concepts to remove.
        if (!versionsToAdd.isEmpty() || !conceptsToRemove.isEmpty())
        {
            // The participant turns concept and version strings into IVersionInfo values before
            // the transaction, so only the configuration update runs inside it.
            final Map<String, IVersionInfo> infosToAdd = getVersionsFromParticipant(changeSetConfigurationId, versionsToAdd);
            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {

                    public Void run() throws TeamRepositoryException
                    {
						getInternalConfigurationManagementService().updateConfigurationDuringDelivery(changeSetConfigurationId, infosToAdd, conceptsToRemove, filter);
                        return null;
                    }
            });
        }
        
        // Return the concepts to ignore.
        return conceptsToIgnore;
    }

    // Commits a stream or baseline session through its target change set in one transaction: read
    // infos and deltas, check whether every change was accepted as offered, sync and commit the
    // change set, record the selected change sets as its mergedFrom backpointers, rename it to the
    // title, and mark the session delivered. Optionally queues the delivered-change update to run
    // after the outermost transaction.
    private String handleCommitSessionStreamOrBaseline(final DeliverSession session, final Configuration source, final String title, final boolean updateDeliveredChanges)
            throws TeamRepositoryException
    {
        assert (source.isStream() || source.isBaseline());
        assert source.getItemId().equals(session.getSource().getItemId());
        
        long startTime = System.currentTimeMillis();
        try
        {
            // Validate the parameter.
            if (title == null)
                throw new TeamRepositoryException("title is null"); //$NON-NLS-1$
            
            // Get or create the target change set.
            final ChangeSet targetChangeSet = (session.getTargetChangeSet() != null) ? 
            		getInternalConfigurationManagementService().getChangeSetByHandle(session.getTargetChangeSet()) : 
            		createTargetChangeSet(session, title);
        
            // Sync the version infos with the change set and commit the change set in a write transaction.
            return getTransactionService().runInTransaction(false, new ITransactionRunnable<String>() {
    			
                    public String run() throws TeamRepositoryException
                    {
                    	// Obtain the selected version infos and sync them to the target change set.
                        // This copies the version infos from the DeliverSessionVersionInfo
                        // items to actual changes in the change set configuration.
                        Collection<DeliverSessionVersionInfo> selectedInfos = getInternalVersionInfos(session, false);
                        // The deltas are computed before the sync, so they describe the source
                        // against the target as it stood before this commit.
                        Collection<Delta> deltas = getSessionDeltas(session);
                        // Decides below whether the session keeps its target change set reference.
                        boolean areAllChangesAccepted = areAllChangesAccepted(selectedInfos, deltas);
                        Configuration targetChangeSetConfiguration = getInternalConfigurationManagementService().getConfiguration(targetChangeSet.getId()); 
                        Configuration target = getExistingConfiguration(session.getTarget());
                        syncSelectedToChangeSet(selectedInfos, targetChangeSetConfiguration.getId(), target.getId());
        
                        // Now we can commit.
                        getInternalConfigurationManagementService().commitChangeSetDuringDelivery(targetChangeSet.getId(), null);
        
                        // Add the back pointers.
                        if (LOGGER.isDebugEnabled())
                            LOGGER.debug("Adding backpointers to " + session.getSelectedChangeSets().size() + " change sets"); //$NON-NLS-1$ //$NON-NLS-2$
                        
                        // Fetched again because the commit has changed the change set since the
                        // handle was obtained.
                        ChangeSet targetChangeSetWorkingCopy = (ChangeSet)fetchItem(targetChangeSet).getWorkingCopy();
                        // These backpointers are what getBackpointedChangeSets follows later when
                        // working out effectively delivered changes.
                        targetChangeSetWorkingCopy.getMergedFrom().addAll(session.getSelectedChangeSets());
                        targetChangeSetWorkingCopy.setName(title);
                        getRepositoryItemService().saveItemInTxn(targetChangeSetWorkingCopy);
                        
                        // Update the session state.
                        DeliverSession sessionWorkingCopy = (DeliverSession)fetchItem(session).getWorkingCopy();
                        sessionWorkingCopy.setState(DeliverSessionState.DELIVERED_LITERAL);
                        // The reference is kept only when every change was accepted as offered;
                        // updateDeliveredChangesForDeliveredChangeSets gathers backpointed
                        // configurations only when it is set.
                        sessionWorkingCopy.setTargetChangeSet(areAllChangesAccepted ? targetChangeSet : null);
                        getRepositoryItemService().saveItemInTxn(sessionWorkingCopy);
                        
                        // Queue the update of the delivered changes for commit.
                        if (updateDeliveredChanges)
                        {
	                        // The task input carries only the session's UUID string, and the task
	                        // is queued to run after the outermost transaction ends.
	                        DeliveredChangeUpdatesTaskInput taskInput = new DeliveredChangeUpdatesTaskInput(session.getItemId().getUuidValue());
	                        getInternalTransactionService().queuePostOutermostTransactionTask("com.ibm.team.repository.vvc", "DeliveredChangeUpdatesAsyncTask", new EObject[] { taskInput }); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        
                        // Return the new target change set ID.
                        return targetChangeSet.getId();
                    }
            });
        }
        finally
        {
            updatePrivateCounter("handleCommitSessionStreamOrBaseline", startTime); //$NON-NLS-1$
        }
    }

    // Creates a change set in the session's target stream and saves the session pointing at it,
    // both in one transaction. A null title falls back to the session title, then to the current
    // date's string form.
    private ChangeSet createTargetChangeSet(final DeliverSession session, String title) throws TeamRepositoryException
    {
        assert (session != null);
        assert !isCompareSession(session);
        assert (session.getTargetChangeSet() == null);
        
        long startTime = System.currentTimeMillis();
        try
        {
	        // Create a default title if a null is passed-in.
	    	if (title == null)
	    	{
	    		title = session.getTitle();
	    		if (title == null)
	    			title = new Date().toString();
	    	}
	    	final String finalTitle = title;
	    
	        // Create the change set in the target and store it in the session.
	        final Configuration target = getExistingConfiguration(session.getTarget());
	        ChangeSet targetChangeSet = getTransactionService().runInTransaction(false, new ITransactionRunnable<ChangeSet>() {
	    			
	                public ChangeSet run() throws TeamRepositoryException
	                {
	                	ChangeSet changeSet = getInternalConfigurationManagementService().internalCreateChangeSet(target.getId(), finalTitle, null, null, null);
	                    DeliverSession sessionWorkingCopy = (DeliverSession)session.getWorkingCopy();
	                    sessionWorkingCopy.setTargetChangeSet(changeSet);
	                    getRepositoryItemService().saveItemInTxn(sessionWorkingCopy);
	                    return changeSet;
	                }
	        });
	        
	        return targetChangeSet;
        }
        finally
        {
            updatePrivateCounter("createTargetChangeSet", startTime); //$NON-NLS-1$
        }
    }

    // True only when the stored infos match the deltas exactly. Fewer infos than deltas fails
    // straight away, which covers conflicting deltas with no info. Each info with a delta must
    // carry that delta's source version, and an info without one must have a null version.
    // Example: deltas for a and b, with b's info holding the target version, gives false.
    private boolean areAllChangesAccepted(Collection<DeliverSessionVersionInfo> selectedInfos, Collection<Delta> deltas)
    {
    	// Check that the infos match the local source in the delta or are not present.
    	if (selectedInfos.size() < deltas.size())
    		return false;
    	Map<String, Delta> deltaMap = new HashMap<String, Delta>(deltas.size());
    	for (Delta delta : deltas)
    		deltaMap.put(delta.concept, delta);
    	for (DeliverSessionVersionInfo selectedInfo : selectedInfos)
    	{
    		Delta delta = deltaMap.get(selectedInfo.getConcept());
    		if (delta == null)
    		{
    			if (selectedInfo.getVersion() != null)
    				return false;
    		}
    		else
    		{
			    // delta.sourceVersion is normalized and never null, so only the version string can
			    // be null here.
			    if (!equals(selectedInfo.getVersion(), delta.sourceVersion.getVersion()))
			    	return false;
    		}
    	}
    	return true;
    }

    // Processes every delivered deliver session regardless of target, each in its own transaction
    // through updateDeliveredChanges(String).
    public void updateAllDeliveredChanges() throws TeamRepositoryException
    {
    	long startTime = System.currentTimeMillis();
        try
        {
            // Do the query.
        	BaseDeliverSessionQueryModel.DeliverSessionQueryModel model = BaseDeliverSessionQueryModel.DeliverSessionQueryModel.ROOT;
            IDataQuery dataQuery = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
            // Type value 1 is what getExternalType maps to deliver, and state value 3 is what
            // getState maps to delivered.
            IPredicate predicate = model.type()._eq(1)._and(model.state()._eq(3));
            dataQuery.filter(predicate);
            dataQuery.distinct();
            dataQuery.select(model.itemId());
            
            // Get the session IDs.
            List<String> sessionIds = new ArrayList<String>();
            IDataQueryResult dataQueryResult = getServerQueryService().queryData(dataQuery, IQueryService.EMPTY_PARAMETERS);
            try
            {
                while (dataQueryResult.hasNext())
                {
                    IDataRow row = dataQueryResult.nextDataRow();
                    sessionIds.add(row.getUUID(0).getUuidValue());
                }
            }
            finally
            {
                dataQueryResult.close();
            }
            
            // Update the delivered changes for each session.
            if (!sessionIds.isEmpty())
            {
                for (String sessionId : sessionIds)
                {
                    updateDeliveredChanges(sessionId);
                }
            }
        }
        finally
    	{
            updateInternalCounter("updateAllDeliveredChanges", startTime); //$NON-NLS-1$
    	}
    }
    
    // In one transaction, turns one delivered session into DeliveredChange records and deletes it.
    // A missing session ends quietly, a session of the wrong type or state throws, and a
    // StaleDataException from the transaction is logged at warn level and swallowed so the caller
    // sees success.
    public void updateDeliveredChanges(final String sessionId) throws TeamRepositoryException
    {
    	long startTime = System.currentTimeMillis();
    	try
    	{
            if (sessionId == null)
                throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
            
    		// Log this method.
    		debug("updateDeliveredChanges %s", sessionId); //$NON-NLS-1$
    
    		// Update the delivered changes of the session and delete it in a write transaction.
    		getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
    
    				@SuppressWarnings("synthetic-access")
    				public Void run() throws TeamRepositoryException
    				{
    		    		// Get the session.
    					DeliverSession session;
						try
						{
							// A session already processed and deleted elsewhere surfaces here as
							// ItemNotFoundException.
							session = getInternalSession(UUID.valueOf(sessionId));
						}
						catch (ItemNotFoundException exception)
						{
				    		debug("updateDeliveredChanges %s finished: session does not exist", sessionId);
							return null;
						}
    					if (session.getType().getValue() != 1)
    						throw new TeamRepositoryException("unexpected deliver session type: " + session.getType()); //$NON-NLS-1$
    					if (session.getState().getValue() != 3)
    						throw new TeamRepositoryException("unexpected deliver session state: " + session.getState()); //$NON-NLS-1$
    		    		
    		    		// Save a working copy of the session to make sure that the session has not been deleted.
						try
						{
							DeliverSession sessionWorkingCopy = (DeliverSession)session.getWorkingCopy();
							// Saving an unchanged working copy both confirms the session still
							// exists and gives it a new state for the modification check below.
							getRepositoryItemService().saveItem(sessionWorkingCopy);
    		    		
    		    			// Re-fetch the saved session.
							session = (DeliverSession)getRepositoryItemService().fetchItem(session, IRepositoryItemService.COMPLETE);
						}
						catch (ItemNotFoundException exception)
						{
				    		debug("updateDeliveredChanges %s finished: session save reported that it does not exist", sessionId);
							return null;
						}
						
						// Abort if the session was modified concurrently.
						getRepositoryItemService().abortTxnIfModified(session);
						
						// Get the deliver target.
		    			Configuration source = getConfiguration(session.getSource());
		    			if ((source == null) || isChangeSet(source))
		    			{
		    				warn("updateDeliveredChanges %s: source was/is a change set configuration: %s", sessionId, source); //$NON-NLS-1$
		    			}
		    			else
		    			{
			    			Configuration target = getExistingConfiguration(session.getTarget());
			    			// The new-stream case: a baseline source, a stream target whose parent
			    			// is that baseline, and a session created at the exact timestamp the
			    			// stream was created.
			    			if (source.isBaseline() && target.isStream() && target.getParent() != null 
			    					&& target.getParent().getItemId().equals(source.getItemId())
			    					&& session.getCreationTime().equals(target.getCreationTime()))
			    			{
			    				// Every change set in the baseline becomes a delivered change of
			    				// the new stream.
			    				updateDeliveredChangesForNewStream(target, source);
			    			}
			    			else
			    			{
                                // Otherwise the selected change sets and everything they were
                                // merged from are recorded against the target.
                                updateDeliveredChangesForDeliveredChangeSets(session, source, target);
			    			}
		    			}
		    			
		    			// Delete the session.
                        debug("updateDeliveredChanges %s: deleting session", sessionId); //$NON-NLS-1$
		    			try
		    			{
		    				// deleteSession opens its own runInTransaction call inside this one; a
		    				// session already gone is tolerated.
		    				deleteSession(session);
		                    debug("updateDeliveredChanges %s: deleted", sessionId); //$NON-NLS-1$
		    			}
		    			catch (ItemNotFoundException exception)
		    			{
		                    debug("updateDeliveredChanges %s: did not exist", sessionId); //$NON-NLS-1$
		    			}
		    			
		    			return null;
    				}
    				
    		});
    	}
    	catch (StaleDataException exception)
    	{
    		warn("I lost the race!"); //$NON-NLS-1$
    		return;
    	}
    	finally
    	{
            updateInternalCounter("updateDeliveredChanges", startTime); //$NON-NLS-1$
    	}
	}

    // Records a DeliveredChange into the new stream for each change set found by the configuration
    // predicate for the parent baseline, stamped with the stream's creation time.
    private void updateDeliveredChangesForNewStream(Configuration newStream, Configuration parentBaseline)
            throws TeamRepositoryException
    {
        assert (newStream != null);
        assert (newStream.getType().getValue() == 0);
        assert (parentBaseline != null);
        assert (parentBaseline.getType().getValue() == 1);
        assert newStream.getParent().getItemId().equals(parentBaseline.getItemId());
        
        long startTime = System.currentTimeMillis();
        try
        {
	    	// Add a delivered change for every change set in the parent baseline.
	        IItemType deliverChangeItemType = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getDeliveredChange().getName(), "com.ibm.team.vvc");  //$NON-NLS-1$
	        
	        BaseChangeSetQueryModel.ChangeSetQueryModel csModel = BaseChangeSetQueryModel.ChangeSetQueryModel.ROOT; 
	        IPredicate predicate = getInternalConfigurationManagementService().getPredicateChangeSetsInConfiguration(parentBaseline, true);
	        IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(csModel);
	        query.filter(predicate);
	        IItemQueryResult result = getServerQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS);
	        try
	        {
	            while (result.hasNext())
	            {
	                // Only handles are needed, so the change sets themselves are never fetched.
	                IItemHandle[] changeSetHandles = result.nextHandles(2048);
	                for (IItemHandle changeSetHandle : changeSetHandles)
	                {
	                    DeliveredChange deliverChangeWorkingCopy = (DeliveredChange)deliverChangeItemType.createItem();
	                    deliverChangeWorkingCopy.setCreationTime(newStream.getCreationTime());
	                    deliverChangeWorkingCopy.setChangeSet((IChangeSetHandle)changeSetHandle);
	                    deliverChangeWorkingCopy.setTargetStream(newStream);
	                    deliverChangeWorkingCopy.setContextId(IContext.PUBLIC);
	                    getRepositoryItemService().saveItemInTxn(deliverChangeWorkingCopy);
	                }
	            }
	        }
	        finally
	        {
	            result.close();
	        }
        }
        finally
        {
            updatePrivateCounter("updateDeliveredChangesForNewStream", startTime); //$NON-NLS-1$
        }
    }
    
    // Records what a delivery effectively brought into the target. Starting from the selected
    // change sets it follows mergedFrom backpointers to collect every change set effectively
    // delivered. When the session kept a target change set it also collects the parent streams of
    // backpointed change sets. The target gets records for every missing effective change, and the
    // target change set is then recorded in the source and in configurations that already hold
    // every delivered change.
    private void updateDeliveredChangesForDeliveredChangeSets(DeliverSession session, Configuration source, Configuration target)
            throws TeamRepositoryException
    {
        assert (source.isStream() || source.isBaseline());
        assert (target.isStream());
        assert source.getItemId().equals(session.getSource().getItemId());
        assert target.getItemId().equals(session.getTarget().getItemId());
        
        long startTime = System.currentTimeMillis();
        try
        {
			// Get the selected change sets.
	        Collection<IChangeSetHandle> deliveredChanges = session.getSelectedChangeSets();
	        // A session with no selected change sets records nothing.
	        if (!deliveredChanges.isEmpty())
	        {
	            // Build the list of effectively delivered changes by following the backpointers.
	            ItemHandleSet<IChangeSetHandle> effectiveChanges = new ItemHandleSet<IChangeSetHandle>();
	            // Backpointed configurations are gathered only when the session kept its target
	            // change set, which commit does only when every change was accepted.
	            ItemHandleSet<IConfigurationHandle> backpointedConfigurations = null;
	            if (session.getTargetChangeSet() != null)
	            	backpointedConfigurations = new ItemHandleSet<IConfigurationHandle>();
	            ItemHandleSet<IChangeSetHandle> changesToBeProcessed = new ItemHandleSet<IChangeSetHandle>(deliveredChanges);
	            while (!changesToBeProcessed.isEmpty())
	            {
	                IChangeSetHandle changeSet = changesToBeProcessed.remove();
	                // A change set is expanded only the first time it is added, so shared
	                // ancestors and cycles in mergedFrom are visited once.
	                if (effectiveChanges.add(changeSet))
	                {
	                	Collection<IChangeSetHandle> backpointedChangeSets = getBackpointedChangeSets(changeSet);
	                	if (!backpointedChangeSets.isEmpty())
	                	{
	                		changesToBeProcessed.addAll(backpointedChangeSets);
		                	if (backpointedConfigurations != null)
		                	{
			                    // Each backpointed change set is fetched to find the stream it
			                    // belongs to.
			                    for (ChangeSet backpointedChangeSet : fetchItems(backpointedChangeSets))
			                    	backpointedConfigurations.add(backpointedChangeSet.getParentStream());
		                	}
	                	}
	                }
	            }
	            
	            // Include the configurations that already have all of the delivered changes.
	            Collection<IConfigurationHandle> configs = querySourceConfigs(deliveredChanges);
	            if (!configs.isEmpty())
	            {
	            	if (backpointedConfigurations == null)
	            		backpointedConfigurations = new ItemHandleSet<IConfigurationHandle>();
	            	backpointedConfigurations.addAll(configs);
	            }
	
	            // Ensure that a DeliveredChange record is created for any effectively delivered change
	            // that is not actually delivered.
                Collection<IChangeSetHandle> newEffectiveChanges = queryMissingDeliveredChanges(target, effectiveChanges);
	            addDeliveredChanges(newEffectiveChanges, target);
	            
	            // Record the target change set in the source and in the backpointed configurations
	            // that have all of the delivered changes.
	            if (backpointedConfigurations !=  null)
	            {
		            IChangeSetHandle targetChange = session.getTargetChangeSet();
		            Collection<IChangeSetHandle> targetChangeSingleton = Collections.singleton(targetChange);
	            	// The source receives the target change set as delivered, marking that it
	            	// already holds the result of this delivery.
	            	addDeliveredChanges(targetChangeSingleton, source);
		            for (Iterator<IConfigurationHandle> iterator = backpointedConfigurations.iterator();iterator.hasNext();)
		            {
		            	IConfigurationHandle backpointedConfiguration = iterator.next();
		                // Configurations missing any of the delivered change sets are dropped, so
		                // only those holding all of them get the target change set.
		                Collection<IChangeSetHandle> undeliveredChanges = queryMissingDeliveredChanges(backpointedConfiguration, deliveredChanges);
		                if (!undeliveredChanges.isEmpty())
		                	iterator.remove();
		            }
		            
		            // Propagate the backpointers.
		            if (!backpointedConfigurations.isEmpty())
		            {
		            	// The remaining handles are fetched in full because addDeliveredChanges
		            	// needs to tell baselines from streams.
		            	Collection<Configuration> configurations = fetchItems(backpointedConfigurations);
		            	for (Configuration backpointedConfiguration : configurations)
		            	{
		            		addDeliveredChanges(targetChangeSingleton, backpointedConfiguration);
		            	}
		            }
	            }
	        }
        }
        finally
        {
            updatePrivateCounter("updateDeliveredChangesForDeliveredChangeSets", startTime); //$NON-NLS-1$
        }
	}

    // Writes one DeliveredChange per change set into a configuration in a transaction. A baseline
    // records against its parent stream, stamped with the baseline's creation time; a stream
    // records against itself with the next timestamp. Every change set must be committed,
    // otherwise the call throws and nothing is saved.
    private void addDeliveredChanges(final Collection<IChangeSetHandle> changeSetHandles, Configuration configuration)
            throws TeamRepositoryException
	{
        long startTime = System.currentTimeMillis();
        try
        {
	        // If there are no change set handles, just return.
	        if (changeSetHandles.isEmpty())
	            return;
	        
	        // Determine the effective configuration and time stamp information depending on whether the configuration is a baseline or a stream.
	        final IConfigurationHandle configurationHandle = configuration.isBaseline() ? configuration.getParent() : configuration;
	        // Example: baseline B of stream S, created at T, writes records with target S and time
	        // T; queryMissingDeliveredChanges for B counts S records no later than T, so these
	        // count as part of B.
	        final Timestamp creationTime = configuration.isBaseline() ? configuration.getCreationTime() : getNextTimestamp();
	        if (LOGGER.isDebugEnabled())
	            debug("Adding %d DeliveredChanges for %s:", changeSetHandles.size(), configuration); //$NON-NLS-1$
	        getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
	            
	            public Void run() throws TeamRepositoryException
	            {
	                Collection<ChangeSet> changeSets = fetchItems(changeSetHandles);
	                Iterator<IChangeSetHandle> changeSetHandleIterator = changeSetHandles.iterator();
	                for (ChangeSet changeSet : changeSets)
	                {
	                    if (LOGGER.isDebugEnabled())
	                        debug("  Adding %s", changeSet); //$NON-NLS-1$
	                    
	                    // The handle iterator is advanced alongside the fetched list so the error
	                    // message names the handle that matches the change set being checked.
	                    IChangeSetHandle changeSetHandle = changeSetHandleIterator.next();
	                    if ((changeSet == null) || !(changeSet.getState().equals(ChangeSetState.COMMITTED_LITERAL)))
	                        throw new TeamRepositoryException("Source changeset is not in a valid state: " + changeSetHandle); //$NON-NLS-1$
	
	                    IItemType deliverChangeItemType = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getDeliveredChange().getName(), "com.ibm.team.vvc");  //$NON-NLS-1$
	                    DeliveredChange deliverChangeWorkingCopy = (DeliveredChange)deliverChangeItemType.createItem();
	                    deliverChangeWorkingCopy.setChangeSet(changeSet);
	                    deliverChangeWorkingCopy.setTargetStream(configurationHandle);
	                    deliverChangeWorkingCopy.setCreationTime(creationTime);
	                    deliverChangeWorkingCopy.setContextId(IContext.PUBLIC);
	                    getRepositoryItemService().saveItemInTxn(deliverChangeWorkingCopy);
	                }
	                return null;
	            }
	        });        
        }
        finally
        {
            updatePrivateCounter("addDeliveredChanges", startTime); //$NON-NLS-1$
        }
    }
    
    // Returns the given change sets that have no DeliveredChange record in the configuration, in
    // input order. For a baseline, only records on its parent stream created no later than the
    // baseline count; for a stream, all its records count. Example: for [a, b, c] with only b
    // recorded, the result is [a, c].
    private Collection<IChangeSetHandle> queryMissingDeliveredChanges(IConfigurationHandle configurationHandle, Collection<IChangeSetHandle> changeSets)
            throws TeamRepositoryException
    {
        long startTime = System.currentTimeMillis();
        try
        {
	        // Get the passed-in configuration.
	        Configuration configuration = (Configuration)configurationHandle.getFullState();
	        if (configuration == null)
	        	configuration = (Configuration)fetchItem(configurationHandle);
			
	        // Find the DeliveredChange records in the configuration for the list of change sets.
	        // Create query conditions.
	        BaseDeliveredChangeQueryModel.DeliveredChangeQueryModel model = BaseDeliveredChangeQueryModel.DeliveredChangeQueryModel.ROOT;
	        IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
	        IPredicate predicate;
	        if (configuration.isBaseline())
		    	predicate = model.targetStream()._eq(configuration.getParent())
	                ._and(model.creationTime()._ltOrEq(configuration.getCreationTime()));
	        else
		    	predicate = model.targetStream()._eq(configuration);
	    	// The IN clause helper returns both the predicate and the argument values to bind.
	    	LocalConfigMgmtCommonUtil.InClauseObject inHandleList = LocalConfigMgmtCommonUtil.inHandleList(model.changeSet().itemId(), query, changeSets);
			query.filter(predicate._and(inHandleList.predicate));
	        query.distinct();
	        query.select(model.changeSet().itemId());
	        
	        // Do the query.
	        Set<UUID> changeSetUuids = new HashSet<UUID>();
	        IDataQueryResult result = getServerQueryService().queryData(query, inHandleList.values.toArray());
	        try
	        {
	            while (result.hasNext())
	            {
	                IDataRow row = result.nextDataRow();
	                changeSetUuids.add(row.getUUID(0));
	            }
	        }
	        finally
	        {
	            result.close();
	        }
	        
	        // Return the change sets that do not have a DeliveredChange record in the configuration.
	        List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>();
	        for (IChangeSetHandle changeSet : changeSets)
	        {
                // Matched by item ID, so the returned elements are the caller's own handle
                // objects.
                if (!changeSetUuids.contains(changeSet.getItemId()))
                    changeSetHandles.add(changeSet);
	        }
	        return changeSetHandles;
        }
        finally
        {
            updatePrivateCounter("queryMissingDeliveredChanges", startTime); //$NON-NLS-1$
        }
	}
	
    // Finds streams holding records for every given change set. Records are grouped by target
    // stream and the distinct given change sets in each group are counted; a group is kept only
    // when its count equals the input size. Example: with three change sets, a stream recording
    // all three qualifies and one recording two does not.
    private Collection<IConfigurationHandle> querySourceConfigs(Collection<IChangeSetHandle> changeSets)
            throws TeamRepositoryException
	{
        long startTime = System.currentTimeMillis();
        try
        {
	        // An empty input is refused; the only caller reaches this with a non-empty selection.
	        if (changeSets == null || changeSets.isEmpty())
	            throw new IllegalArgumentException("changeSets must not be null or empty"); //$NON-NLS-1$
	        
	        // Query the change sets configuration IDs that have exactly the number of change sets being delivered.
	        BaseDeliveredChangeQueryModel.DeliveredChangeQueryModel model = BaseDeliveredChangeQueryModel.DeliveredChangeQueryModel.ROOT; 
	        IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
	    	LocalConfigMgmtCommonUtil.InClauseObject inHandleList = LocalConfigMgmtCommonUtil.inHandleList(model.changeSet().itemId(), query, changeSets);
	        query.filter(inHandleList.predicate);
	        query.select(model.targetStream().itemId(), query.countDistinct(model.changeSet().itemId()));
	        query.groupBy(model.targetStream().itemId());
	        Set<UUID> configurationUuids = new HashSet<UUID>();
	        IDataQueryResult result = getServerQueryService().queryData(query, inHandleList.values.toArray());
	        try
	        {
	        	int changeSetCount = changeSets.size();
	            while (result.hasNext())
	            {
	                IDataRow row = result.nextDataRow();
	                int count = row.getInt(1);
	                if (count == changeSetCount)
	                	configurationUuids.add(row.getUUID(0));
	            }
	        }
	        finally
	        {
	            result.close();
	        }
	        List<IConfigurationHandle> configurationHandles = new ArrayList<IConfigurationHandle>();
	        for (UUID configurationUuid : configurationUuids)
	        {
	        	// The handles carry no state; later callers fetch the full configuration when they
	        	// need it.
	        	configurationHandles.add((IConfigurationHandle)IConfiguration.ITEM_TYPE.createItemHandle(configurationUuid, null));
	        }
	        return configurationHandles;
        }
        finally
        {
            updatePrivateCounter("querySourceConfigs", startTime); //$NON-NLS-1$
        }
	}
	
	// Returns the mergedFrom list, which commits of stream and baseline sources fill with the
	// session's selected change sets.
	private Collection<IChangeSetHandle> getBackpointedChangeSets(IChangeSetHandle changeSetHandle)
			throws TeamRepositoryException
	{
        ChangeSet changeSet = (ChangeSet)fetchItem(changeSetHandle);
        return changeSet.getMergedFrom();
	}

	/**
	 * Gets a deliver session.  This is a potentially expensive method since it loads the entire record.
	 * @param sessionId - the ID of the session to get.
	 * @param type - the type of the session.
	 * @return The deliver session.
	 * @throws TeamRepositoryException or one of its subclasses.
	 */
	public DeliverSession getInternalSession(String sessionId, com.ibm.team.repository.service.vvc.DeliverSession.Type type)
	        throws TeamRepositoryException
	{
        // Unlike the private lookups, deliver sessions are returned here even when delivered,
        // because the delivered-state check is bypassed; compare sessions come from the in-memory
        // map.
        long startTime = System.currentTimeMillis();
        try
        {
	        // Validate the parameters.
	        if (sessionId == null)
	            throw new TeamRepositoryException("sessionId is null"); //$NON-NLS-1$
	        if (type == null)
	        	throw new TeamRepositoryException("type is null");  //$NON-NLS-1$
	        switch (type)
	        {
	        case deliver:
	        	return getInternalSession(UUID.valueOf(sessionId));
	        case compare:
	        {
            	DeliverSession session = compareSessions.get(sessionId);
            	if (session == null)
            		throw new ItemNotFoundException("compare session does not exist: " + sessionId); //$NON-NLS-1$
            	return session;
	        }
	        default:
	            throw new TeamRepositoryException("unsupported type: " + type); //$NON-NLS-1$
	        }
        }
        finally
        {
            updateInternalCounter("getInternalSession", startTime); //$NON-NLS-1$
        }
	}
	
    // An empty concept collection returns an empty map without a service call.
    private Map<String, VersionInfoInternal> getVersions(String configurationId, Collection<String> concepts)
            throws TeamRepositoryException
	{
        long startTime = System.currentTimeMillis();
        try
        {
            if (concepts.isEmpty())
            {
            	return Collections.emptyMap();
            }
            else
            {
            	return getInternalConfigurationManagementService().getVersions(configurationId, concepts);
            }
        }
        finally
        {
            updatePrivateCounter("getVersions", startTime); //$NON-NLS-1$
        }
	}
	
    // The participant converts concept and version strings into IVersionInfo values; with no
    // participant available the call throws.
    private Map<String, IVersionInfo> getVersionsFromParticipant(String configurationId, Map<String, String> versionsToAdd)
            throws TeamRepositoryException
	{
        long startTime = System.currentTimeMillis();
        try
        {
        	LocalConfigurationManagementParticipant participant = getInternalConfigurationManagementService().getParticipant();
        	if (participant == null)
        		throw new TeamRepositoryException("Could not get participant"); //$NON-NLS-1$
        	return participant.getConceptAndVersionURIs(configurationId, versionsToAdd);
        }
        finally
        {
            updatePrivateCounter("getVersionsFromParticipant", startTime); //$NON-NLS-1$
        }
	}
	
	// Looks the ID up as a configuration first. If that fails but a change set has the ID, the
	// error says the change set is already committed; if neither exists it is
	// ItemNotFoundException. An archived configuration is also refused.
	private Configuration getValidSourceConfiguration(String sourceId) throws TeamRepositoryException
	{
		// Check if the source is a configuration.
		Configuration source = getInternalConfigurationManagementService().getConfiguration(sourceId);
		if (source == null)
		{
			// Check if it is a change set that is already committed.
			ChangeSet changeSet = getInternalConfigurationManagementService().getInternalChangeSet(sourceId);
			if (changeSet == null)
			{
			    // Give a different error message depending on whether the source is a change set or
			    // a configuration.
				throw new ItemNotFoundException("source configuration does not exist: " + sourceId); //$NON-NLS-1$
			}
			else
			{
				assert (changeSet.getState().getValue() == 2);
				throw new TeamRepositoryException("source change set is already committed: " + sourceId); //$NON-NLS-1$
			}
		}
		
		// Ensure that the source is not archived.
		if (source.isArchived())
		    throw new TeamRepositoryException("source configuration is archived: " + sourceId); //$NON-NLS-1$
		
		return source;
	}

	// Configuration type values 2 and 3 are the ones treated as change sets; any other value is a
	// stream or baseline for this class.
	private boolean isChangeSet(Configuration configuration)
	{
        if ((configuration.getType().getValue() != 2) && (configuration.getType().getValue() != 3))
            return false;
        else
            return true;
    }

    // Accepts streams for any session type and baselines only for compare sessions; missing
    // targets give ItemNotFoundException and archived ones a plain TeamRepositoryException.
    private Configuration getValidTargetConfiguration(String targetId, com.ibm.team.repository.service.vvc.DeliverSession.Type sessionType) throws TeamRepositoryException
	{
		// Get the target configuration.
		Configuration target = getInternalConfigurationManagementService().getConfiguration(targetId);
		
		// Ensure that the target exists.
		if (target == null)
			throw new ItemNotFoundException("target configuration does not exist: " + targetId); //$NON-NLS-1$
		
        // Ensure that the target configuration is a stream or baseline.
        if (!target.isStream() && !target.isBaseline())
            throw new TeamRepositoryException("target configuration is not a stream or a baseline: " + targetId); //$NON-NLS-1$

        // Ensure that the target configuration is not a baseline in the case of a deliver session.
        if ((sessionType == com.ibm.team.repository.service.vvc.DeliverSession.Type.deliver) && target.isBaseline())
            throw new TeamRepositoryException("target configuration is a baseline: " + targetId); //$NON-NLS-1$
		
		// Ensure that the target configuration is not archived.
        if (target.isArchived())
            throw new TeamRepositoryException("target configuration is archived: " + targetId); //$NON-NLS-1$
		
		return target;
	}
	
	private DeliverSession getExistingPersistedSession(String sessionId) throws TeamRepositoryException
	{
		// The string must parse as a UUID; compare session IDs never reach here because callers
		// check the map first.
		return getExistingPersistedSession(UUID.valueOf(sessionId));
	}
	
	private DeliverSession getExistingPersistedSession(UUID sessionId) throws TeamRepositoryException
	{
		// Get the session.
		DeliverSession session = getInternalSession(sessionId);
		
		// Check the session state.  A delivered session is treated as if it no longer exists.
		if (session.getState().equals(DeliverSessionState.DELIVERED_LITERAL))
			throw new ItemNotFoundException("deliver session is already delivered: " + sessionId); //$NON-NLS-1$
		return session;
	}

	private DeliverSession getExistingSession(String sessionId) throws TeamRepositoryException
	{
		// Get the session.
		DeliverSession session = compareSessions.get(sessionId);
		if (session == null)
			session = getExistingPersistedSession(sessionId);
		return session;
	}

    private DeliverSession getInternalSession(UUID sessionId) throws TeamRepositoryException
    {
        // Builds a handle with no state and fetches the complete item, so a missing session
        // surfaces as the repository's not-found exception.
        return (DeliverSession)fetchItem((DeliverSessionHandle)DELIVER_SESSION_ITEM_TYPE.createItemHandle(sessionId, null));
    }

	// Turns a null lookup result into ItemNotFoundException carrying the handle.
	private Configuration getExistingConfiguration(IConfigurationHandle configurationHandle)
	        throws TeamRepositoryException
	{
        // Get the configuration and ensure that it exists.
        Configuration configuration = getInternalConfigurationManagementService().getConfigurationByHandle(configurationHandle);
        if (configuration == null)
            throw new ItemNotFoundException(configurationHandle);
        
        return configuration;
	}

    // Turns a not-found error into null for callers that want to test for absence instead.
    private Configuration getConfiguration(IConfigurationHandle configurationHandle)
                throws TeamRepositoryException
    {
        try
        {
            return getInternalConfigurationManagementService().getConfigurationByHandle(configurationHandle);
        }
        catch (ItemNotFoundException exception)
        {
            return null;
        }
    }

    private Configuration getExistingConfiguration(String configurationId) throws TeamRepositoryException
	{
        // Get the configuration and ensure that it exists.
        Configuration configuration = getInternalConfigurationManagementService().getConfiguration(configurationId);
        if (configuration == null)
            throw new ItemNotFoundException(configurationId);
        
        return configuration;
	}
	
	private Timestamp getNextTimestamp()
	{
		// All session and delivered-change timestamps come from the configuration service so they
		// are ordered with its own timestamps.
		return getInternalConfigurationManagementService().getNextTimestamp();
	}

    // Records the elapsed wall-clock milliseconds since startTime. Example: a call started at 1000
    // and ending at 1042 adds 42 to the counter for that method name, creating the counter on
    // first use.
    private final void updateExternalCounter(String  methodName, long startTime)
    {
        long endTime = System.currentTimeMillis();
        IRangeCounter counter = externalCounters.get(methodName);
        ICounterService counterService = getCounterService();
        if (counter == null)
            counter = addCounter(externalCounters, counterService, IDeliveryService.class, methodName);
        long delay = endTime - startTime;
        counterService.updateCounter(counter, delay);
    }
    
    // Same as updateExternalCounter but in the internal map, qualified by
    // IInternalDeliveryService.
    private final void updateInternalCounter(String  methodName, long startTime)
    {
        long endTime = System.currentTimeMillis();
        IRangeCounter counter = internalCounters.get(methodName);
        ICounterService counterService = getCounterService();
        if (counter == null)
            counter = addCounter(internalCounters, counterService, IInternalDeliveryService.class, methodName);
        long delay = endTime - startTime;
        counterService.updateCounter(counter, delay);
    }
    
    // Same again for private helpers, qualified by DeliveryService.
    private final void updatePrivateCounter(String methodName, long startTime)
    {
        long endTime = System.currentTimeMillis();
        IRangeCounter counter = privateCounters.get(methodName);
        ICounterService counterService = getCounterService();
        if (counter == null)
            counter = addCounter(privateCounters, counterService, DeliveryService.class, methodName);
        long delay = endTime - startTime;
        counterService.updateCounter(counter, delay);
    }
    
    // Names the counter with the simple class name and the method, for example
    // "IDeliveryService.createSession", creates it in the shared group and facet, and caches it by
    // bare method name.
    private final IRangeCounter addCounter(Map<String, IRangeCounter> counters, ICounterService counterService, Class<?> type, String methodName)
    {
        String qualifiedMethodName = type.getSimpleName() + "." + methodName; //$NON-NLS-1$
        IRangeCounter counter = counterService.createRangeCounter(DELIVERY_SERVICE_GROUP, qualifiedMethodName, DELIVERY_SERVICE_FACET_TIME);
        counters.put(methodName, counter);
        return counter;
    }
    
    private ILocalConfigurationManagementService getLocalConfigurationManagementService()
    {
        // Each accessor asks the framework afresh on every call; none of the services is held in a
        // field.
        return getService(ILocalConfigurationManagementService.class);
    }

	private IInternalConfigurationManagementService getInternalConfigurationManagementService()
	{
		return getService(IInternalConfigurationManagementService.class);
	}

    private ICounterService getCounterService()
    {
        return getService(ICounterService.class);
    }

    private ITransactionService getTransactionService()
    {
        return getService(ITransactionService.class);
    }
    
    private IInternalTransactionService getInternalTransactionService()
    {
        return getService(IInternalTransactionService.class);
    }

    private IServerQueryService getServerQueryService()
    {
        return getService(IServerQueryService.class);
    }

    private IRepositoryItemService getRepositoryItemService()
    {
        return getService(IRepositoryItemService.class);
    }

}
