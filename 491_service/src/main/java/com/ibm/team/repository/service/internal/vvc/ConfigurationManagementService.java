/*
 * Creates and links configurations: root streams, streams branched from baselines, baselines taken
 * from streams, and aggregate streams and baselines that hold subconfigurations. It also creates
 * and renames components and answers questions about versions and membership. Each creation method
 * checks server capability flags on SimpleServerDescription, validates its arguments, and stamps
 * the working copy with type, parent, component and a timestamp from UniqueTimestampProvider
 * before saving it through the repository item service. Work that touches version rows runs in a
 * repository runnable that builds a VersionTable on the transaction's JDBC connection.
 * Project-area opt-in state lives in the shared PLEEnablementCache singleton, which activate fills
 * from two queries and enableConfigurationManagementForProjectArea updates, in-transaction changes
 * being settled by a post-outermost-transaction callback.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IPostOutermostTransactionSyncExecutor;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.VersionTable;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaId;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseComponentQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BasePLEEnabledProjectAreaIdQueryModel;
import com.ibm.team.repository.service.vvc.IConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IDefaultConfigurationProvider;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * ConfigurationManagementService is responsible for managing lifecycle and
 * operations related to configurations, including baselines and streams.
 */
@Service(requiredServices={
	IBaseServerDescriptionService.class, 
	IComponentService.class,
	IComponentMetadataProviderManagerService.class,
	IConfigurationAwareRepositoryItemService.class,
	ICounterService.class,
	IInternalTransactionService.class,
	IRepositoryItemService.class,
	IServerQueryService.class,
	ITransactionService.class})
public class ConfigurationManagementService extends AbstractService implements IConfigurationManagementService, IInternalConfigurationManagementService {
	
	// Shared logger for the class; here it writes only debug traces, for component creation and
	// for the time taken to fill the enablement cache.
	private static final JazzLog logger = JazzLog.getLog(ConfigurationManagementService.class);
	// Fixed item id put in place of a missing component id in isComponentNameUnique, so that the
	// query's "itemId is not this one" clause always has a non-null argument when the component
	// has not been saved yet.
	private static final UUID DUMMY_UUID = UUID.valueOf("______________________A");
	// SQLSTATE class prefix; isConstraintViolation treats any SQL state whose text starts with
	// these two characters as a constraint violation, so for example "23505" matches and "42000"
	// does not.
	private static final String SQLSTATE_CONSTRAINT_VIOLATION_CLASS = "23";
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.service.AbstractService#activate()
	 */
	@Override
	protected void activate() {
		// Base activation runs first; the default configuration registry starts and the enablement
		// cache is filled only after it.
		super.activate();
		
		// The registry is started here so that getDefaultConfiguration can find a provider once
		// the service is active.
		DefaultConfigurationProviderRegistry.INSTANCE.start();
		// Runs the two startup queries; a query failure becomes a RuntimeException that aborts
		// activation unless one of the migration properties is set.
		initializePLEEnablementCache();
	}
	
    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.AbstractService#deactivate()
     */
	@Override
	protected void deactivate() {
		// Shutdown reverses the order of activate: the registry stops before the base class
		// deactivates.
		DefaultConfigurationProviderRegistry.INSTANCE.stop();
		super.deactivate();
	}
	
	/**
	 * Create the first stream in a history for a given component.
	 * @param streamWorkingCopy Used to properties for the new stream.
	 * @param component The component for which a new stream will be created.
	 * @return the newly created stream
	 * @throws IllegalStateException if the server is not configuration-aware
	 * @throws TeamRepositoryException 
	 */
	@Override
	public IConfiguration createRootStream(IConfiguration streamWorkingCopy, IComponentHandle component) throws TeamRepositoryException {

		// ensure server description
		if (!SimpleServerDescription.INSTANCE.isConfigurationAware())
			throw new IllegalStateException("Attempt to invoke configuration functionality on server" +
					" that is not configuration-aware");

		// Both arguments are checked only after the configuration-aware check, so on a server
		// without that capability the IllegalStateException wins even for null input.
		if (streamWorkingCopy == null)
			throw new IllegalArgumentException("streamWorkingCopy must not be null");
		if (component == null)
			throw new IllegalArgumentException("component must not be null");
		
		// Disallow contents in creation.
		if (streamWorkingCopy.getSubconfigurations() != null && streamWorkingCopy.getSubconfigurations().size() > 0)
			throw new IllegalArgumentException("Non-aggregate configurations may not have any subconfigurations.");
		
		// Ensure that component is saved.
		IComponent fullComponent = (IComponent) component.getFullState();
		// A handle whose full state is a never-saved item gets saved first, and the saved handle
		// replaces the argument so the stream points at a persisted component; a handle without
		// full state (getFullState returns null) is used as given.
		if (fullComponent != null && fullComponent.isNewItem())
			component = getRepositoryItemService().saveItem(fullComponent);
		
		// Create Configuration and set values
		Configuration internalCopy = (Configuration) streamWorkingCopy;
		// The working copy is cast to the internal model class to reach setters for component,
		// type and timestamp; the type is forced to stream whatever the caller set, and no parent
		// is set because this is the first stream in its history.
		internalCopy.setComponent(component);
		internalCopy.setType(ConfigurationType.STREAM_LITERAL);
		
		// Get unique timestamp for the stream, based on the ID of the worked copy
		// we were given.
		internalCopy.setCreationTime(UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(streamWorkingCopy.getItemId()));
		
		// Save the requested stream
		IConfiguration newStream = (IConfiguration) getRepositoryItemService().saveItem(internalCopy);
		// A stream whose component has no project area, or whose project area has not opted in, is
		// recorded in the cache as disabled straight away, in line with what
		// initializePLEEnablementCache records at startup.
		if (!isConfigurationManagementEnabledForConfiguration(newStream)) {
			PLEEnablementCache.INSTANCE.addDisabledConfiguration(newStream);
		}
		
		// The returned value is the object saveItem gives back, not the working copy that was
		// passed in.
		return newStream;
	}

	// Fetches the complete component to read its project area id; a null id yields false, and
	// otherwise the answer comes from the in-memory cache with no query against the opt-in table.
	private boolean isConfigurationManagementEnabledForConfiguration(IConfiguration config) throws TeamRepositoryException {
		
		IComponentHandle componentHandle = config.getComponent();
		Component component = (Component)getRepositoryItemService().fetchItem(componentHandle, IRepositoryItemService.COMPLETE);
		UUID projectAreaId = component.getProjectAreaId();
		return (projectAreaId == null) ? false : isConfigurationManagementEnabledForProjectAreaUUID(projectAreaId);
	}

	/**
	 * Create a new stream branched from the given baseline, excluding no item types.
	 * @throws TeamRepositoryException
	 */
	@Override
	public IConfiguration createStream(IConfiguration streamWorkingCopy, IConfigurationHandle parentBaseline) throws TeamRepositoryException {
		// Delegates with null exclusions and a null monitor; getAllVersionTables turns the null
		// exclusion list into an empty list, so every version table takes part in the row copy.
		return createStreamExcludingTypes(streamWorkingCopy, parentBaseline, null, null);
	}

    /**
     * Create a new stream.  Optionally, specify list of itemtypes that should
     * not be included in this stream.
     * @param streamWorkingCopy Used to properties for the new stream.
     * @param parentBaseline The baseline from which the new stream is branched.
     * @param typesToExclude Itemtypes that should not be included.  If no exclusions, null.
     * @throws TeamRepositoryException 
     */
	@Override
	public IConfiguration createStreamExcludingTypes(IConfiguration streamWorkingCopy,
			IConfigurationHandle parentBaseline, List<String> typesToExclude,
            IProgressMonitor monitor)
			throws TeamRepositoryException {
		
		// ensure server description
		if (!SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled())
			throw new IllegalStateException("Attempt to create a child stream on server" +
					" that is not enabled for multiple configurations");

		// A null parent is rejected here because a parentless stream must be made through
		// createRootStream, which does no row duplication.
		if (streamWorkingCopy == null)
			throw new IllegalArgumentException("streamWorkingCopy must not be null");
		if (parentBaseline == null)
			throw new IllegalArgumentException("parentBaseline must not be null.  Use createRootStream() to create a stream with no parent.");

		// The current transaction is validated after the argument checks and before a timestamp is
		// drawn for the new stream.
		getInternalTransactionService().checkValidTransaction(1);
		
		// Disallow contents in creation.
		if (streamWorkingCopy.getSubconfigurations() != null && streamWorkingCopy.getSubconfigurations().size() > 0)
			throw new IllegalArgumentException("Non-aggregate configurations may not have any subconfigurations.");
		
		// Grab a timestamp for the new stream, based on the ID of the working copy
		// for which the stream is being created.
		Timestamp streamTimestamp = UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(streamWorkingCopy.getItemId());
		// The timestamp is drawn outside the transaction and handed down; createAggregateStream
		// reuses doCreateStream with one shared timestamp, which is why the timestamp is a
		// parameter.
		return doCreateStream(streamWorkingCopy, parentBaseline, typesToExclude, streamTimestamp, monitor);
	}

	// Shared by createStreamExcludingTypes and createAggregateStream. It resolves the parent
	// baseline, requires it to be a baseline that is not archived, then in one write transaction
	// copies the baseline's version rows to the new stream and saves the stream, so a failure in
	// either step rolls back both.
	private IConfiguration doCreateStream(IConfiguration streamWorkingCopy,
			IConfigurationHandle parentBaseline,
			final List<String> typesToExclude,
			final Timestamp streamTimestamp, 
			final IProgressMonitor monitor)
		throws TeamRepositoryException {

		Configuration fullParent = null;
		// A handle that already carries full state is cast and used directly, which saves a fetch;
		// otherwise the complete state is loaded.
		if (parentBaseline.hasFullState())
			fullParent = (Configuration) parentBaseline;
		else
			fullParent = (Configuration) getRepositoryItemService().fetchItem(parentBaseline, IRepositoryItemService.COMPLETE);

		// Only a baseline may be branched into a stream, and an archived baseline is refused by
		// the next check.
		if (!fullParent.isBaseline())
			throw new IllegalArgumentException("Streams can only inherit from baselines");
		if (fullParent.isArchived())
			throw new IllegalArgumentException("Cannot create a new configuration with an archived parent");

		/*
		 * The following runnable duplicates the version rows of the parent
		 * baseline into the new stream and saves the stream.
		 */
		final Configuration finalFullParent = fullParent;
		// The runnable receives the transaction's data mediator and casts it to the relational
		// mediator to get the JDBC connection and database provider, so the row copy and the
		// saveItem below share one connection.
		IRepositoryRunnable<IConfiguration> createStreamBlock = new IRepositoryRunnable<IConfiguration>() {
			@Override
			public IConfiguration run(IRepositoryDataMediator txMediator) throws TeamRepositoryException  {
				Connection connection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
				IDbProvider dbProvider = ((IRdbRepositoryDataMediator)txMediator).getProvider();
				
				// Set values for the new child stream.
				Configuration internalCopy = (Configuration)streamWorkingCopy;
				// The parent is stored exactly as the caller passed it, whether or not it had full
				// state.
				internalCopy.setParent(parentBaseline);
				internalCopy.setType(ConfigurationType.STREAM_LITERAL);
				internalCopy.setCreationTime(streamTimestamp);
				
				// Use the component of the parent baseline.
				internalCopy.setComponent(finalFullParent.getComponent());

				// Create a VersionTable which allows us to duplicate rows from the parent 
				// stream into the provided child stream.
				VersionTable vt = new VersionTable(connection, dbProvider, 
						ConfigurationManagementService.this.getAllVersionTables(typesToExclude),
						ConfigurationManagementService.this.getCounterService());
				
				// The baseline's creation time and the id of the stream it was taken from pick out
				// the source rows; the copies are keyed by the new stream's item id, which the
				// working copy already has before it is saved.
				vt.duplicateRowsForStream(finalFullParent.getCreationTime(), 
										internalCopy.getItemId(), 
										finalFullParent.getParent().getItemId(), // stream the baseline was taken from
										monitor);

				// Create the new stream in the database.
				return (IConfiguration) getRepositoryItemService().saveItem(internalCopy);
			}
		};		
		// Passed false here, where rows are written and an item saved; the blocks in this class
		// that only read pass true.
		return getInternalTransactionService().runInTransaction(false, createStreamBlock);

	}



	// Takes a baseline of a stream. No version rows are copied: the baseline is a saved
	// configuration whose parent stream and creation time identify the versions it captures, and
	// it requires the multiple-configurations capability.
	@Override
	public IConfiguration createBaseline(IConfiguration baselineWorkingCopy,
			IConfigurationHandle parentStream) throws TeamRepositoryException {

		// ensure server description
		if (!SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled())
			throw new IllegalStateException("Attempt to create a baseline on server" +
					" that is not enabled for multiple configurations");

		if (baselineWorkingCopy == null)
			throw new IllegalArgumentException("streamWorkingCopy must not be null");
		if (parentStream == null)
			throw new IllegalArgumentException("parentStream must not be null");
		// The common configuration is matched by item id and may never be baselined.
		if (TeamServiceContext.COMMON_CONFIG_ID.equals(parentStream.getItemId()))
			throw new IllegalArgumentException("Creating a baseline of the common configuration is not permitted");
		if (baselineWorkingCopy.getSubconfigurations() != null && baselineWorkingCopy.getSubconfigurations().size() > 0)
			throw new IllegalArgumentException("Non-aggregate configurations may not have any subconfigurations.");
		// A baseline may not be taken while items have been saved or deleted earlier in the same
		// transaction; see anyPendingStatesInTxn.
		if (anyPendingStatesInTxn())
			throw new IllegalStateException("Must not create a baseline while there are pending states within this transaction");
		
		// Get unique timestamp for the baseline, based on the ID of the parent we were given.
		Timestamp baselineTimestamp = UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(parentStream.getItemId());
		// The timestamp is keyed on the parent stream's id, whereas stream creation keys on the
		// new stream's own working-copy id.
		return doCreateBaseline(baselineWorkingCopy, parentStream, baselineTimestamp);
		
	}

	// Shared by createBaseline and createAggregateBaseline; the caller supplies the timestamp so
	// that all sub-baselines of an aggregate share one instant. It opens no transaction of its own
	// and relies on the caller's context for the save.
	private IConfiguration doCreateBaseline(IConfiguration baselineWorkingCopy,
			IConfigurationHandle parentStream, Timestamp baselineTimestamp) throws TeamRepositoryException {

		Configuration fullParent = null;
		// Same full-state shortcut as in doCreateStream: a handle that carries full state is used
		// directly, otherwise it is fetched complete.
		if (parentStream.hasFullState())
			fullParent = (Configuration) parentStream;
		else
			fullParent = (Configuration) getRepositoryItemService().fetchItem(parentStream, IRepositoryItemService.COMPLETE);

		// Only a stream may be baselined; aggregate streams are handled by
		// createAggregateBaseline.
		if (!fullParent.isStream())
			throw new IllegalArgumentException("Baselines can only inherit from streams");
		if (fullParent.isArchived())
			throw new IllegalArgumentException("Cannot create a new configuration with an archived parent");
		
		// Set values for new baseline.
		Configuration internalCopy = (Configuration)baselineWorkingCopy;
		// Type, parent and timestamp are overwritten on the working copy, so values the caller set
		// for them are discarded.
		internalCopy.setParent(parentStream);
		internalCopy.setType(ConfigurationType.BASELINE_LITERAL);
		internalCopy.setCreationTime(baselineTimestamp);
		
		// Set component.
		internalCopy.setComponent(fullParent.getComponent());
		
		// Create the new baseline in the database.
		IConfiguration ret = (IConfiguration) getRepositoryItemService().saveItem(internalCopy);
		return ret;
	}


	// Asks the item service which items were saved and deleted in the current transaction, passing
	// null as the first argument and two empty lists that it fills.
	private boolean anyPendingStatesInTxn() throws TeamRepositoryException {
        List<IItemHandle> itemsSaved = new LinkedList<IItemHandle>();
        List<IItemHandle> itemsDeleted = new LinkedList<IItemHandle>();
		getRepositoryItemService().itemsModifiedInTxn(null, itemsSaved, itemsDeleted);
								
		// True when either list is non-empty; for example one saved item and no deletions gives
		// true, while two empty lists give false.
		return (itemsSaved.size() <= 0 && itemsDeleted.size() <= 0) ? false : true;
	}

	// Creates an aggregate stream with no parent. It needs only the fine-grained-components
	// capability, unlike createAggregateStream, which also needs multiple configurations. Any
	// subconfigurations the caller placed on the working copy are kept, provided each one is a
	// stream.
	@Override
	public IConfiguration createRootAggregateStream(IConfiguration aggregateStreamWorkingCopy,
			IComponentHandle component) throws TeamRepositoryException {

		// ensure server description
		if (!SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled())
			throw new IllegalStateException("Attempt to create an aggregate stream on server" +
					" that is not enabled for fine grained components");
		if (aggregateStreamWorkingCopy == null)
			throw new IllegalArgumentException("aggregateStreamWorkingCopy must not be null");
		if (component == null)
			throw new IllegalArgumentException("component must not be null");
		
		// Ensure contained subcomponents are Configurations and are of type stream.  Both conditions
		// must be true.
		if (aggregateStreamWorkingCopy.getSubconfigurations() != null) {
			
			// Each subconfiguration is fetched complete, even when the handle already carries full
			// state, so its type is read from the stored item.
			for (IConfigurationHandle componentConfigurationHandle : aggregateStreamWorkingCopy.getSubconfigurations()) {
				Configuration componentConfiguration = (Configuration) getRepositoryItemService().fetchItem(componentConfigurationHandle, IRepositoryItemService.COMPLETE);
				// The first non-stream ends validation with a TeamRepositoryException that names
				// both configurations, using "<unnamed>" where a name is null.
				if (!componentConfiguration.isStream())
					throw new TeamRepositoryException("Aggregate stream " + safeGetConfigurationName(aggregateStreamWorkingCopy) + " includes a configuration " + safeGetConfigurationName(componentConfiguration) + " that is not a stream");
			}

			// The version-skew check runs only once all subconfigurations have passed the type
			// check, and it runs in its own transaction, separate from the save below.
			checkForVersionSkewStreams(aggregateStreamWorkingCopy);
		}
		
		// define the properties for this new aggregate stream.  
		Configuration internalCopy = (Configuration)aggregateStreamWorkingCopy;
		// The component is the one the caller passed, not one taken from the subconfigurations.
		internalCopy.setType(ConfigurationType.AGGREGATE_STREAM_LITERAL);
		internalCopy.setComponent(component);
		internalCopy.setCreationTime(UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(aggregateStreamWorkingCopy.getItemId()));
		
		// save the aggregate stream.
		return (IConfiguration) getRepositoryItemService().saveItem(internalCopy);

	}

	// Creates a parentless aggregate baseline. It needs both capabilities and, in addition, the
	// JVM system property checked below; each subconfiguration must be a baseline, and the
	// baselines are checked together for version skew.
	@Override
	public IConfiguration createRootAggregateBaseline(
			IConfiguration aggregateBaselineWorkingCopy,
			IComponentHandle component) throws TeamRepositoryException {
		// ensure server description
		if (!SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled())
			throw new IllegalStateException("Attempt to create an aggregate baseline on server" +
					" that is not enabled for multiple configurations");
		if (!SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled())
			throw new IllegalStateException("Attempt to create an aggregate baseline on server" +
					" that is not enabled for fine grained components");
		
		if (aggregateBaselineWorkingCopy == null)
			throw new IllegalArgumentException("aggregateBaselineWorkingCopy must not be null");
		if (component == null)
			throw new IllegalArgumentException("component must not be null");
		
		// Boolean.getBoolean reads a JVM system property; unless that property is set to "true",
		// this method stops here with an IllegalStateException once its argument checks pass.
		if (!Boolean.getBoolean("com.ibm.team.repository.service.internal.vvc.ConfigurationManagementService.testBaselinesWithVariedTimestamps"))
			throw new IllegalStateException("Composing baselines not yet supported.");
		
		
		// Ensure contained subcomponents are Configurations and are of type baseline.  Both conditions
		// must be true.
		if (aggregateBaselineWorkingCopy.getSubconfigurations() != null) {
			// Full states are gathered so that the skew check can be handed configurations rather
			// than handles.
			List<IConfiguration> subBaselines = new LinkedList<IConfiguration>();
			for (IConfigurationHandle componentConfigurationHandle : aggregateBaselineWorkingCopy.getSubconfigurations()) {
				Configuration componentConfiguration = (Configuration) getRepositoryItemService().fetchItem(componentConfigurationHandle, IRepositoryItemService.COMPLETE);
				subBaselines.add(componentConfiguration);
				if (!componentConfiguration.isBaseline())
					throw new TeamRepositoryException("Aggregate baseline " + safeGetConfigurationName(aggregateBaselineWorkingCopy) + " includes a configuration " + safeGetConfigurationName(componentConfiguration) + " that is not a baseline");
			}

			// Reached only if every subconfiguration was a baseline, because a non-baseline throws
			// during the loop.
			checkForVersionSkewBaselines(subBaselines);
		}
		
		// define the properties for this new aggregate baseline.  
		Configuration internalCopy = (Configuration)aggregateBaselineWorkingCopy;
		internalCopy.setType(ConfigurationType.AGGREGATE_BASELINE_LITERAL);
		internalCopy.setComponent(component);
		internalCopy.setCreationTime(UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(aggregateBaselineWorkingCopy.getItemId()));
		
		// save the aggregate baseline.
		return (IConfiguration) getRepositoryItemService().saveItem(internalCopy);
	}

	// Branches an aggregate stream from an aggregate baseline. Inside one transaction it creates
	// one ordinary stream per sub-baseline, all with the same timestamp, adds them to the working
	// copy's subconfiguration list, then saves the aggregate with the parent baseline's component.
	@Override
	public IConfiguration createAggregateStream(
			final IConfiguration aggregateStreamWorkingCopy, 
			final IConfigurationHandle parentBaseline) throws TeamRepositoryException {
		
		// Ensure server description
		if (!SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled())
			throw new IllegalStateException("Attempt to create a aggregate stream on server" +
					" that is not enabled for multiple configurations");
		if (!SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled())
			throw new IllegalStateException("Attempt to create a aggregate stream on server" +
					" that is not enabled for fine grained components");
		
		if (aggregateStreamWorkingCopy == null)
			throw new IllegalArgumentException("aggregateStreamWorkingCopy must not be null");
		// The list must start empty because the transaction block below appends to this same list;
		// any entries already present would end up in the saved aggregate alongside the generated
		// substreams.
		if (aggregateStreamWorkingCopy.getSubconfigurations() != null && !aggregateStreamWorkingCopy.getSubconfigurations().isEmpty())
			throw new IllegalArgumentException("aggregateStreamWorkingCopy must not contain any subcomponents before calling this API.");
		
		// The transaction check here comes before the null check on parentBaseline, unlike
		// createStreamExcludingTypes, which checks its arguments first.
		getInternalTransactionService().checkValidTransaction(1);
		
		if (parentBaseline == null)
			throw new IllegalArgumentException("parentBaseline must not be null");

		// Resolved outside the transaction so that type and archive state can be validated before
		// any work starts.
		final Configuration fullParentBaseline = parentBaseline.hasFullState() ? (Configuration)parentBaseline : (Configuration)getRepositoryItemService().fetchItem(parentBaseline, IRepositoryItemService.COMPLETE);
		if (!fullParentBaseline.isAggregateBaseline())
			throw new IllegalArgumentException("aggregateStreams can only inherit from aggregateBaselines");
		if (fullParentBaseline.isArchived())
			throw new IllegalArgumentException("Cannot create a new configuration with an archived parent");
		
		// Runs through the public transaction service; each nested doCreateStream call starts its
		// own internal runInTransaction inside this one.
		ITransactionRunnable<IConfiguration> txnBlock = new ITransactionRunnable<IConfiguration>() {
			@Override
			public IConfiguration run() throws TeamRepositoryException {
				// set common properties
				final Timestamp streamTimestamp = UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(fullParentBaseline.getItemId());
				
				// foreach child baseline within the parentBaseline aggregate, create a new stream. 
				for (IConfigurationHandle subBaselineHandle : fullParentBaseline.getSubconfigurations()) {
					// Each substream is a fresh item that copies name, description and context id
					// from the aggregate working copy, and it is made through doCreateStream with
					// no exclusions and no monitor, so the capability checks in
					// createStreamExcludingTypes are not repeated. The single timestamp used for
					// all of them is keyed on the parent baseline's id.
					IConfiguration newSubstream = (IConfiguration) IConfiguration.ITEM_TYPE.createItem();
					newSubstream.setName(aggregateStreamWorkingCopy.getName());
					newSubstream.setDescription(aggregateStreamWorkingCopy.getDescription());
					newSubstream.setContextId(aggregateStreamWorkingCopy.getContextId());
					// The substreams are appended in the same order as the parent baseline's
					// subconfigurations.
					aggregateStreamWorkingCopy.getSubconfigurations().add(
							doCreateStream(newSubstream, subBaselineHandle, null, streamTimestamp, null)
							);
				}	
	
				// define the properties for this new aggregate stream.
				Configuration internalCopy = (Configuration)aggregateStreamWorkingCopy;
				// The aggregate's parent is the handle as passed, and its creation time equals
				// that of every substream.
				internalCopy.setParent(parentBaseline);
				internalCopy.setType(ConfigurationType.AGGREGATE_STREAM_LITERAL);
				internalCopy.setCreationTime(streamTimestamp);
				internalCopy.setComponent(fullParentBaseline.getComponent());
				
				// Save the aggregate stream.
				return (IConfiguration) getRepositoryItemService().saveItem(aggregateStreamWorkingCopy);				
			}
		};		
		
		// Returns the saved aggregate; if any substream creation throws, the whole transaction
		// block fails.
		return getTransactionService().runInTransaction(false, txnBlock);
	}

	// Takes an aggregate baseline of an aggregate stream. One timestamp is searched for so that
	// the aggregate and every sub-baseline share it, then one baseline is created per substream
	// and the aggregate is saved, all inside one transaction.
	@Override
	public IConfiguration createAggregateBaseline(
			final IConfiguration aggregateBaselineWorkingCopy,
			final IConfigurationHandle parentStream) throws TeamRepositoryException {
		// ensure server description
		if (!SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled())
			throw new IllegalStateException("Attempt to create a aggregate baseline on server" +
					" that is not enabled for multiple configurations");
		if (!SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled())
			throw new IllegalStateException("Attempt to create a aggregate baseline on server" +
					" that is not enabled for fine grained components");

		if (aggregateBaselineWorkingCopy == null)
			throw new IllegalArgumentException("aggregateBaselineWorkingCopy must not be null");
		if (aggregateBaselineWorkingCopy.getSubconfigurations() != null && !aggregateBaselineWorkingCopy.getSubconfigurations().isEmpty())
			throw new IllegalArgumentException("aggregateBaselineWorkingCopy must not contain any subcomponents before calling this API.");

		// The parent is resolved and validated before the transaction opens; it must be an
		// aggregate stream that is not archived.
		final Configuration fullParentStream = parentStream.hasFullState() ? (Configuration)parentStream : (Configuration)getRepositoryItemService().fetchItem(parentStream, IRepositoryItemService.COMPLETE);
		if (!fullParentStream.isAggregateStream())
			throw new IllegalArgumentException("aggregate baselines can only inherit from aggregate streams");
		if (fullParentStream.isArchived())
			throw new IllegalArgumentException("Cannot create a new configuration with an archived parent");
		
		// Runs through the public transaction service, as createAggregateStream does.
		ITransactionRunnable<IConfiguration> txnBlock = new ITransactionRunnable<IConfiguration>() {
			@Override
			public IConfiguration run() throws TeamRepositoryException {
				// This call may loop several times before returning; see
				// getAggregateBaselineTimestamp.
				Timestamp baselineTimestamp = getAggregateBaselineTimestamp(parentStream, aggregateBaselineWorkingCopy);
								
				// foreach child component within the given aggregate, create a new baseline. 
				for (IConfigurationHandle substreamHandle : fullParentStream.getSubconfigurations()) {
					// Sub-baselines copy name, description and context id from the aggregate
					// working copy and receive the shared timestamp, but they bypass
					// createBaseline's checks for pending states and the common configuration.
					IConfiguration newSubBaseline = (IConfiguration) IConfiguration.ITEM_TYPE.createItem();
					newSubBaseline.setName(aggregateBaselineWorkingCopy.getName());
					newSubBaseline.setDescription(aggregateBaselineWorkingCopy.getDescription());
					newSubBaseline.setContextId(aggregateBaselineWorkingCopy.getContextId());
					// Appended in the order of the parent stream's subconfigurations as resolved
					// before the transaction opened.
					aggregateBaselineWorkingCopy.getSubconfigurations().add(
							doCreateBaseline(newSubBaseline, substreamHandle, baselineTimestamp)
							);
				}	
	
				// define the properties for this new aggregate baseline.  
				Configuration internalCopy = (Configuration)aggregateBaselineWorkingCopy;
				// The aggregate's creation time is the same instant that every sub-baseline
				// received.
				internalCopy.setParent(parentStream);
				internalCopy.setType(ConfigurationType.AGGREGATE_BASELINE_LITERAL);
				internalCopy.setCreationTime(baselineTimestamp);
				internalCopy.setComponent(fullParentStream.getComponent());
				
				// Save the aggregate baseline.
				IConfiguration ret = (IConfiguration) getRepositoryItemService().saveItem(aggregateBaselineWorkingCopy);
				
				return ret;
			}
		};		
		
		// The result is the item returned by saveItem inside the block.
		return getTransactionService().runInTransaction(false, txnBlock);
	}


	// Searches for one instant that the timestamp provider will hand out both for the aggregate's
	// key and for the key of every subconfiguration of the parent. For example, with the clock at
	// 1000 ms the candidate is 1005 and the floor 1004; if the aggregate key and each substream
	// key all yield 1005, then 1005 is returned, otherwise the next candidate is max(1010, now +
	// 5) and the round repeats.
	private Timestamp getAggregateBaselineTimestamp(IConfigurationHandle parentStream, IConfiguration aggregateBaseline)
			throws TeamRepositoryException {

		// Pick a timestamp a tiny bit into the future.  We will use this timestamp
		// for each non-aggregate baseline.  Hopefully, it will be available and we can
		// create an aggregate baseline with a single timestamp.
		long candidateMs = System.currentTimeMillis() + 5;
		// The candidate starts 5 ms past the current clock.
		Timestamp candidateTimestamp = new Timestamp(candidateMs);
		// The floor sits one millisecond below the candidate, so once every key is forced above
		// the floor its next timestamp can equal the candidate.
		Timestamp gtTimestamp = new Timestamp(candidateMs - 1);
				
		// The parent is fetched again here, and its subconfiguration list is the one used for the
		// timestamp checks below.
		IConfiguration parent =
			(IConfiguration) getRepositoryItemService().
				fetchItem(parentStream, null);
		
		// The loop has no exit other than the return of a matching candidate.
		while (true) {
			boolean success = true;
			// Every key is pushed above the floor before the aggregate's timestamp is drawn.
			UniqueTimestampProvider.INSTANCE.ensureAllTimestampsAreGreaterThan(gtTimestamp);
			Timestamp thisAggTimestamp = 
					UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(aggregateBaseline.getItemId());
			// If the aggregate's own key already yields something other than the candidate, no
			// substream key is drawn in this round.
			if (thisAggTimestamp.equals(candidateTimestamp)) 
			{
				// Each draw uses up a timestamp for that key; a failed round simply draws again in
				// the next round against a higher floor.
				for (IConfigurationHandle psc : parent.getSubconfigurations()) {
					Timestamp thisBaselineTimestamp = 
										UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(psc.getItemId());
					// The first mismatch ends the scan, so the remaining substream keys are left
					// undrawn for this round.
					if (!thisBaselineTimestamp.equals(candidateTimestamp)) {
						// One of the component baselines got a different timestamp.  Aggregate baseline
						// timestamp is currently invalid.
						success = false;
						break;
					}
				}
				// Reached with success still true only when the aggregate key and every substream
				// key, including the case of no substreams at all, produced the candidate.
				if (success) {
					return candidateTimestamp;
				}
			}
			// The candidate moves forward by at least 5 ms and never falls behind the clock plus
			// 5, so each round asks for a strictly later instant.
			candidateMs = Math.max(candidateMs + 5, System.currentTimeMillis() + 5);
			candidateTimestamp = new Timestamp(candidateMs);
			gtTimestamp = new Timestamp(candidateMs - 1);
		}
	}



	// Used only to build error messages; a null name is shown as "<unnamed>".
	private String safeGetConfigurationName(IConfiguration configuration) {
		String rawName = configuration.getName();
		if (rawName == null) return "<unnamed>";
		return rawName;
	}


	/**
	 * Inspect the subconfigurations of the given aggregate stream for version skew.
	 * @param aggregateConfiguration
	 * @throws TeamRepositoryException
	 */
	private void checkForVersionSkewStreams(final IConfiguration aggregateConfiguration) throws TeamRepositoryException {
		
		// Checks the aggregate's subconfigurations for version skew inside a repository
		// transaction; any exception thrown by the VersionTable check propagates to the caller.
		IRepositoryRunnable<Void> checkForVersionSkewBlock = new IRepositoryRunnable<Void>() {
			@Override
			public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException  {

				Connection connection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
				IDbProvider dbProvider = ((IRdbRepositoryDataMediator)txMediator).getProvider();

				// No counter service is passed here, because the check only reads rows; the tables
				// cover every version table, with nothing excluded.
				VersionTable vt = new VersionTable(connection, dbProvider, 
						ConfigurationManagementService.this.getAllVersionTables(null),
									null);
				
				vt.checkForVersionSkewStreams(aggregateConfiguration.getSubconfigurations());
				return null;
			}	
		};
		
		// Passed true, as for the other blocks that only read.
		getInternalTransactionService().runInTransaction(true, checkForVersionSkewBlock);
	}

	/**
	 * Inspect the given list of baselines for version skew.
	 * @param baselines
	 * @throws TeamRepositoryException
	 */
	private void checkForVersionSkewBaselines(final List<IConfiguration> baselines) throws TeamRepositoryException {
		
		
		// Same pattern as checkForVersionSkewStreams, but the VersionTable is given the list of
		// full baseline states rather than the aggregate's handles.
		IRepositoryRunnable<Void> checkForVersionSkewBlock = new IRepositoryRunnable<Void>() {
			@Override
			public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException  {

				Connection connection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
				IDbProvider dbProvider = ((IRdbRepositoryDataMediator)txMediator).getProvider();

				VersionTable vt = new VersionTable(connection, dbProvider, 
						ConfigurationManagementService.this.getAllVersionTables(null),
									null);
				
				// Any skew found is reported by an exception from this call; the block itself
				// always returns null.
				vt.checkForVersionSkewBaselines(baselines);
				return null;
			}	
		};
		
		getInternalTransactionService().runInTransaction(true, checkForVersionSkewBlock);
	}

	// Saves changes to a configuration. For an aggregate, a skew check runs only when the working
	// copy contains a subconfiguration that the stored state lacks; a non-aggregate may not carry
	// any subconfigurations.
	@Override
	public IConfiguration updateConfiguration(IConfiguration workingCopy)
			throws TeamRepositoryException {

		// ensure server description
		if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			throw new IllegalStateException("Attempt to invoke configuration functionality on server" +
					" that is not configuration-aware");
		}
			
		if (workingCopy == null)
			throw new IllegalArgumentException("workingCopy must not be null");
		
		// Both aggregate kinds go through the new-subconfiguration test; every other kind falls to
		// the else branch.
		if (workingCopy.isAggregateBaseline() || workingCopy.isAggregateStream()) {
			// Removing or reordering subconfigurations adds nothing new and therefore skips the
			// skew check.
			if (workingCopyContainsNewSubconfigurations(workingCopy)) {
				// This branch is taken for aggregate baselines: their subconfigurations are
				// resolved to full states, fetched only when a handle lacks full state.
				if (!workingCopy.isAggregateStream()) {
					List<IConfiguration> fullSubconfigurations = new LinkedList<IConfiguration>();
					for (IConfigurationHandle subconfiguration : workingCopy.getSubconfigurations()) {
						fullSubconfigurations.add(subconfiguration.hasFullState() ?
								(IConfiguration) subconfiguration : 
								(IConfiguration) getRepositoryItemService().fetchItem(subconfiguration, IRepositoryItemService.COMPLETE));
					}
					
					checkForVersionSkewBaselines(fullSubconfigurations);
				}
				else {
					// Aggregate streams are checked through their handles, as at creation time.
					checkForVersionSkewStreams(workingCopy);
				}
			}
		}
		else if (workingCopy.getSubconfigurations() != null && workingCopy.getSubconfigurations().size() > 0) {
			// Reached only for a non-aggregate whose subconfiguration list is non-empty; a null or
			// empty list falls through to the save.
			throw new IllegalArgumentException("Non-aggregate configurations may not have any subconfigurations.");
		}

		// Saves the working copy as passed, without changing its type, parent or timestamp.
		return (IConfiguration) getRepositoryItemService().saveItem(workingCopy);
	}

	// Fetches the stored state and returns true at the first working-copy handle that the stored
	// list does not contain, as judged by the list's contains method. For example, stored [A, B]
	// against working [A, B, C] gives true, and against [A] gives false.
	private boolean workingCopyContainsNewSubconfigurations(IConfiguration workingCopy) throws TeamRepositoryException {

		IConfigurationHandle handle = (IConfigurationHandle)workingCopy.getItemHandle();
		IConfiguration currentState = 
			(IConfiguration)getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);

		for (IConfigurationHandle subConfigHandle : workingCopy.getSubconfigurations()) {
			if (!currentState.getSubconfigurations().contains(subConfigHandle))
				return true;
		}
		return false;
	}

	@Override
	public void deleteConfiguration(IConfigurationHandle configurationHandle)
			throws TeamRepositoryException {

		// ensure server description
		if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			throw new IllegalStateException("Attempt to invoke configuration functionality on server" +
					" that is not configuration-aware");
		}

		if (configurationHandle == null) 
			throw new IllegalArgumentException("configurationHandle must not be null");

		// Implement at some point.
		throw new RuntimeException("Not yet implemented");
	}

	// Returns whatever the single provider held by DefaultConfigurationProviderRegistry gives for
	// the handle, or null when no provider is registered.
	@Override
	public IConfiguration getDefaultConfiguration(IItemHandle itemHandle) throws TeamServiceRegistryException {
		// ensure server description
		if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			throw new IllegalStateException("Attempt to invoke configuration functionality on server" +
					" that is not configuration-aware");
		}


		IDefaultConfigurationProvider providerDescriptor = DefaultConfigurationProviderRegistry.INSTANCE.getProvider();
		if (providerDescriptor == null) {
			// return null to indicate no default configuration provider available.
			return null;
		}
		
		// The lookup result is used directly as the provider.
		IDefaultConfigurationProvider provider = providerDescriptor;
		return provider.getDefaultConfiguration(itemHandle);
	}
	
	// Copies one item's version row from a baseline into a stream, then drops that item's cached
	// state as seen from the stream. The item handle must be configuration-aware, the source a
	// baseline or aggregate baseline, and the target a plain stream.
	@Override
	public void copyToStream(
			final IConfigurationHandle sourceBaseline, 
			final IConfigurationHandle targetStream, 
			IItemHandle uncastItemHandle) throws TeamRepositoryException {
		
		// Checked before the configuration-aware check, so a fine-grained server refuses this call
		// with that message even when other arguments are bad.
		if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled())
			throw new IllegalStateException("copyToStream is not yet implemented for fine grained components");

		// ensure server description
		if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			throw new IllegalStateException("Attempt to invoke configuration functionality on server" +
					" that is not configuration-aware");
		}
			
		if (sourceBaseline == null)
			throw new IllegalArgumentException("sourceBaseline must not be null");
		if (targetStream == null)
			throw new IllegalArgumentException("targetStream must not be null");
		// The instanceof test also rejects a null handle.
		if (!(uncastItemHandle instanceof IConfigurationAwareItemHandle))
			throw new IllegalArgumentException("handle must be a IConfigurationAwareItemHandle");
		
		final IConfigurationAwareItemHandle itemHandle = (IConfigurationAwareItemHandle)uncastItemHandle;
		Configuration fullSourceBaseline = null;
		if (sourceBaseline.hasFullState())
			fullSourceBaseline = (Configuration) sourceBaseline;
		else
			fullSourceBaseline = (Configuration) getRepositoryItemService().fetchItem(sourceBaseline, IRepositoryItemService.COMPLETE);
		// Both plain and aggregate baselines are accepted as source.
		if (!fullSourceBaseline.isBaselineOrAggregateBaseline()) {
			throw new IllegalArgumentException("sourceBaseline must be a baseline and not a stream");
		}
		Configuration fullTargetStream = null;
		if (targetStream.hasFullState()) 
			fullTargetStream = (Configuration) targetStream;
		else
			fullTargetStream = (Configuration) getRepositoryItemService().fetchItem(targetStream, IRepositoryItemService.COMPLETE);
		// isStream is the only test applied to the target, so baselines and aggregate streams are
		// refused.
		if (!fullTargetStream.isStream()) {
			throw new IllegalArgumentException("targetStream must be a stream.  It may not be a baseline nor an aggregate stream.");
		}
		
		
		
		// Final copies let the anonymous runnable capture the resolved configurations.
		final Configuration finalfullSourceBaseline = fullSourceBaseline;
		final Configuration finalfullTargetStream = fullTargetStream;
		/**
		 * The following runnable copies the item's version row from the source
		 * baseline into the target stream.
		 */
		IRepositoryRunnable copyToStreamBlock = new IRepositoryRunnable<Object>() {
			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException  {
				
				Connection connection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
				IDbProvider dbProvider = ((IRdbRepositoryDataMediator)txMediator).getProvider();
				List<Table> vTables = new ArrayList<Table>(1);
				// Only the version table for this item's type is handed to the VersionTable, so no
				// other table is touched.
				vTables.add(getVersionTable(itemHandle));
				
				VersionTable vt = new VersionTable(connection, dbProvider, 
						vTables, 
						getCounterService());
				
				// The source baseline supplies its creation time, the id of the stream it came
				// from and its own id; the subconfigurations table is null unless fine-grained
				// components are enabled.
				vt.copyRowFromBaselineToStream(itemHandle,
						finalfullSourceBaseline.getCreationTime(), 
						finalfullSourceBaseline.getParent().getItemId(), 
						finalfullTargetStream.getItemId(), 
						finalfullSourceBaseline.getItemId(),
						getSubconfigurationsTable());

				// Invalidate the cached item in the context of the target stream.
				IConfiguration originalConfig = TeamServiceContext.getCurrent().getConfiguration();
				// The thread's service context is switched to the target stream so that
				// invalidation affects the item as cached for that configuration; the finally
				// block restores the previous configuration even if invalidation throws.
				TeamServiceContext.getCurrent().setConfiguration(finalfullTargetStream);
				try {
					((RdbRepositoryDataMediator)txMediator).invalidateCachedItem(itemHandle);
				} finally {
					TeamServiceContext.getCurrent().setConfiguration(originalConfig);
				}
				return null;
			}	
		};
		
		// Passed false because a row is written.
		getInternalTransactionService().runInTransaction(false, copyToStreamBlock);
		
		
	}
	
	// Saves a renamed or edited component after checking that no other component in the same
	// project area has that name; the component's own id is excluded, so keeping its current name
	// passes.
	@Override
	public IComponent updateComponent(IComponent componentWorkingCopy) throws TeamRepositoryException {
		
		// ensure server description
		if (!SimpleServerDescription.INSTANCE.isConfigurationAware())
			throw new IllegalStateException("Attempt to invoke configuration functionality on server" +
					" that is not configuration-aware");
		if (componentWorkingCopy == null)
			throw new IllegalArgumentException("workingCopy must not be null");
		
		// A component with no project area always passes the uniqueness check.
		if (!isComponentNameUnique(componentWorkingCopy.getName(),
										componentWorkingCopy.getProjectAreaId(),
										componentWorkingCopy.getItemId())) {
			throw new TeamRepositoryException("Component with title already exists: " + componentWorkingCopy.getName());
		}
		return (IComponent) getRepositoryItemService().saveItem(componentWorkingCopy);
	}
	
	/**
	 * <p>Create a new component held by the server.</p>
	 * 
	 * @param componentId
	 * @param title
	 * @param description
	 * @param projectAreaId
	 * @return The newly created component
	 * @throws TeamRepositoryException
	 */
	@Override
	public IComponent createComponent(String componentId, String title,
			String description, UUID projectAreaId) 
			throws TeamRepositoryException {

		
		// A null title is rejected with a checked exception, whereas the other methods here use
		// IllegalArgumentException for null input.
		if (title == null)
			throw new TeamRepositoryException("title is null");
		logger.debug("Creating configuration with title: {0}, description: {1}", new Object[]{title, description});  //$NON-NLS-1$//$NON-NLS-2$

		// Checked before the item is created; the null component id means no existing component is
		// excluded from the match.
		if (!isComponentNameUnique(title, projectAreaId, null)) {
			throw new TeamRepositoryException("Component with title already exists: " + title);
		}

		// Create instance of IComponent and populate values.
		IComponent component = (IComponent) IComponent.ITEM_TYPE.createItem();
		// Every "{itemId}" in the requested id is replaced by the new component's UUID value, so
		// "comp-{itemId}" becomes "comp-" followed by that value, and an id without the
		// placeholder is kept unchanged.
		componentId = componentId.replace("{itemId}" , component.getItemId().getUuidValue());
		// New components are always given the public context.
		component.setContextId(IContext.PUBLIC);
		component.setId(componentId);
		component.setName(title);
		if (description != null)
			component.setDescription(description);
		// The project area is set through the internal Component class, since it is skipped when
		// null.
		if (projectAreaId != null)
			((Component)component).setProjectAreaId(projectAreaId);

		// Save the new component.
		getRepositoryItemService().saveItem(component);

		// Returns the in-memory item that was created here, not the value returned by saveItem.
		return component;
	}
	
	/**
	 * Check to see if a component with the proposed name is already in use.
	 * 
	 * @param title
	 * @param projectArea
	 * @param componentUUID 
	 * @return boolean indicating if the component name is unique or not.
	 * @throws TeamRepositoryException
	 */
	private boolean isComponentNameUnique(String title, UUID projectArea, UUID componentUUID) throws TeamRepositoryException {

		// If there's no project area, we can't possibly have a conflict.
		if (projectArea == null)
			return true;
		
		// Query for another component with the same title in the same project
		// area.  Do this by making a data query, and see if it has any rows.
		if (componentUUID == null)
			componentUUID = DUMMY_UUID;
		// Builds a data query over components: project area equal to the first argument, name
		// equal to the second, and item id not equal to the third. One row is enough to prove a
		// clash, hence the limit of one below. For example, with a project area P, the title
		// "Core" and the id of the component being renamed, any other "Core" in P makes the result
		// false.
		BaseComponentQueryModel.ComponentQueryModel model = BaseComponentQueryModel.ComponentQueryModel.ROOT; 
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model); 
		
		// Create a predicate to use for the filter parameter
		IPredicate filter =
			model.projectAreaId()._eq(
					query.newUUIDArg())._and(
							model.name()._eq(
									query.newStringArg()))._and(
											model.itemId()._eq(
													query.newUUIDArg())._not());
		
		// Apply query arguments (the predicates value parameters)
		Object[] parameters = new Object[]{
				projectArea,
				title,
				componentUUID};
		query.filter(filter);
		// Only the id column is selected, because the row's content is never read, only whether a
		// row exists.
		query.select(new ISelectionElement[]{model.id()});
		query.setResultLimit(1);
		
		// Make the query, and examine the results.
		IDataQueryResult queryResult = getServerQueryService().queryData(query, parameters);
		// The result is closed in the finally block even if hasNext throws.
		try {
			return !queryResult.hasNext();
		}
		finally {
			queryResult.close();
		}
		
	}

	// Counts versions in one configuration by handing its full state to VersionTable inside a read
	// transaction; a handle without full state is fetched complete first.
	@Override
	public int getTotalVersionsInConfiguration(IConfigurationHandle configurationHandle) throws TeamRepositoryException {

		final IConfiguration configuration = (IConfiguration) 
				(configurationHandle.hasFullState() ? 
						configurationHandle : 
						getRepositoryItemService().fetchItem(configurationHandle, IRepositoryItemService.COMPLETE));
		
		// The block sees every version table, with nothing excluded.
		IRepositoryRunnable<Integer> createBaselineBlock = new IRepositoryRunnable<Integer>() {
			@Override 
			public Integer run(IRepositoryDataMediator txMediator) throws TeamRepositoryException  {
				Connection connection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
				IDbProvider dbProvider = ((IRdbRepositoryDataMediator)txMediator).getProvider();
				VersionTable vt = new VersionTable(connection, 
						dbProvider, 
						ConfigurationManagementService.this.getAllVersionTables(null),
						ConfigurationManagementService.this.getCounterService());
				
				return Integer.valueOf(vt.getTotalVersionsInConfiguration(configuration));
			}
		};

		// Passed true, as for the other read-only blocks, and the boxed result is unboxed here.
		return getInternalTransactionService().runInTransaction(true, createBaselineBlock).intValue();
	}
	
	// Concatenates the version tables reported by the metadata provider of each component package,
	// in the order the component service lists its packages; a null exclusion list becomes an
	// empty one, and each provider applies the exclusions itself.
	private List<Table> getAllVersionTables(List<String> typesToExclude) throws MappingException {
		
		if (typesToExclude == null) 
			typesToExclude = Collections.emptyList();

		List<Table> buildAllVersionTables = new LinkedList<>();
		Collection<EPackage> packages = getComponentService().getComponentPackages();
		for (EPackage aPackage : packages) {
			IComponentMetadataProvider provider = 
				getComponentMetadataProviderManagerService().getProviderForPackage(aPackage.getNsURI());
			buildAllVersionTables.addAll(provider.getAllVersionTables(typesToExclude));
		}
		return buildAllVersionTables;
	}

	// Like getAllVersionTables, but it returns the table maps themselves, with no exclusions, so
	// callers can reach each map's item class, item table and version table.
	private List<ItemTableMap> getAllTableMapsWithVersionTables() throws MappingException {
		List<ItemTableMap> itemTableMaps = new LinkedList<>();
		Collection<EPackage> packages = getComponentService().getComponentPackages();
		for (EPackage aPackage : packages) {
			IComponentMetadataProvider provider = 
				getComponentMetadataProviderManagerService().getProviderForPackage(aPackage.getNsURI());
			itemTableMaps.addAll(provider.getAllTableMapsWithVersionTables());
		}
		return itemTableMaps;
	}

	/**
	 * Returns null unless Fine Grained Components are enabled.
	 */
	private Table getSubconfigurationsTable() throws MappingException {
		// The subconfigurations table is looked up in the com.ibm.team.vvc package schema only
		// when fine-grained components are on; otherwise null is returned and passed on to the row
		// copy.
		if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
			IComponentMetadataProvider vvcMetadataProvider = getComponentMetadataProviderManagerService().getProviderForPackage("com.ibm.team.vvc");
			return vvcMetadataProvider.getSchemaMap().getSchema().getTable("Configuration.subconfigurations");
		}
		return null;
	}
	
	// Finds the item type's metadata provider by namespace URI, maps the type to its EClass, and
	// returns the version table of that class's table map.
	private Table getVersionTable(IItemHandle itemHandle) throws MappingException {
		IComponentMetadataProvider provider = 
				getComponentMetadataProviderManagerService().getProviderForPackage(itemHandle.getItemType().getNamespaceURI());
		EClass eClass = ItemUtil.getItemEClass((ItemType)itemHandle.getItemType());
		ItemTableMap map = provider.getSchemaMap().getTableMap(eClass);
		return map.getVersionTable();
	}
	
	/**
	 * Enable configuration management for the specified project area.
	 *
	 * @param projectAreaHandle encapuslates the id of the project area for which
	 * configuration management should be enabled.
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	public void enableConfigurationManagementForProjectId(IItemHandle projectAreaHandle) throws TeamRepositoryException {
		// Alias that delegates directly; the two names behave identically.
		enableConfigurationManagementForProjectArea(projectAreaHandle);
	}
	
	/**
	 * Enable configuration management for the specified project area.
	 *
	 * @param projectAreaHandle encapuslates the id of the project area for which
	 * configuration management should be enabled.
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	public void enableConfigurationManagementForProjectArea(IItemHandle projectAreaHandle) throws TeamRepositoryException {
		if (projectAreaHandle == null)
			throw new IllegalArgumentException("projectAreaHandle must not be null");

		// If the cache already lists the project area, the method returns with no save and no
		// change to any configuration.
		if (isConfigurationManagementEnabledForProjectArea(projectAreaHandle))
			return;
		
		final UUID projectAreaId = projectAreaHandle.getItemId();

		/**
		 * Create tuple in PLEEnabledProjectAreaId.  A constraint violation means
		 * the tuple already exists and is ignored.
		 */
		IItemType type = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getPLEEnabledProjectAreaId().getName(), "com.ibm.team.vvc");
		// An opt-in row is written for the project area, in the public context.
		PLEEnabledProjectAreaId newItem = (PLEEnabledProjectAreaId) type.createItem();
		newItem.setProjectAreaId(projectAreaId);
		newItem.setContextId(IContext.PUBLIC);
		// A save that fails with a constraint violation is treated as a row that already exists,
		// so enabling twice is harmless; any other failure is rethrown.
		try {
			getRepositoryItemService().saveItem(newItem);
		} catch(TeamRepositoryException e) {
			if (!isConstraintViolation(e)) {
				throw e;
			}
		}
			
		// update the PLE enablement cache to ensure there is consistency between the data in the database
		// and the data in the runtime environment; within a transaction use the cache transaction semantics
		boolean inTransaction = (getInternalTransactionService().currentTransactionType() != 1);
		// When the check above treats the call as inside a transaction, the cache change is
		// recorded as pending and a callback is queued to apply or drop it when the outermost
		// transaction ends; otherwise the change takes effect immediately.
		if (inTransaction) {
			PLEEnablementCache.INSTANCE.addOptedInProjectAreaInTxn(projectAreaId);
			addPostOutermostTask();
		} else {
			PLEEnablementCache.INSTANCE.addOptedInProjectArea(projectAreaId);
		}
		
		/**
		 * Enable configurations already tied to this project area for configuration management.
		 */
 		BaseConfigurationQueryModel.ConfigurationQueryModel m = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
		// Selects every configuration whose component belongs to the project area, so
		// configurations created before the opt-in become enabled too.
		IItemQuery q = (IItemQuery) IItemQuery.FACTORY.newInstance(m);
		q.filter(m.component().projectAreaId()._eq(q.newUUIDArg()));
		IItemQueryResult result = getServerQueryService().queryItems(q, new Object[] {projectAreaId});
		try {
			while (result.hasNext()) {
				ConfigurationHandle confHandle = (ConfigurationHandle) result.nextHandle();			
				if (inTransaction) {
					PLEEnablementCache.INSTANCE.enableConfigurationInTxn(confHandle);
					// One callback is queued per configuration on top of the one above, so a
					// project area with three configurations queues four.
					addPostOutermostTask();
				} else {
					PLEEnablementCache.INSTANCE.enableConfiguration(confHandle);
				}
		
			}
		} finally {
			// The query result is closed even if a cache update throws.
			result.close();
		}
	}

	/**
	 * Determine if the TeamRepositoryException is caused by a SQLState code indicative
	 * of a unique constraint violation.
	 */
	private boolean isConstraintViolation(TeamRepositoryException e) {
		// The walk starts at the cause, not at the exception itself, and returns at the first
		// SQLException in the chain whose state carries the constraint prefix.
		Throwable cause = e.getCause();
		while (cause != null) {
			if (cause instanceof SQLException) {
				SQLException sqle = (SQLException) cause;
				String sqlState = sqle.getSQLState();
				// A SQLException with another state does not end the walk; deeper causes are still
				// examined.
				if (sqlState.startsWith(SQLSTATE_CONSTRAINT_VIOLATION_CLASS))
					return true;
			}
			cause = cause.getCause();
		}
		return false;
	}

	// Queues a callback that settles the pending cache changes: on failure they are discarded
	// through currentTransactionFailed, and on success they are applied through
	// currentTransactionSucceeded, whatever the read-only flag.
	private void addPostOutermostTask() {
		getInternalTransactionService().queuePostOutermostTransactionSyncExecutor(new IPostOutermostTransactionSyncExecutor(){
			@Override
			public void transactionFailed() {
				PLEEnablementCache.INSTANCE.currentTransactionFailed();
			}

			@Override
			public void transactionSucceeded(boolean wasReadOnly) {
				PLEEnablementCache.INSTANCE.currentTransactionSucceeded();
			}
			
		});
	}
	
	/**
	 * Determine if configuration management has been enabled for the specified
	 * project area.
	 *
	 * @param projectAreaHandle encapuslates the id of the project area for which
	 * configuration management should be queried.
	 * @return true if configuration management has been enabled, false otherwise.
	 */
	@Override
	public boolean isConfigurationManagementEnabledForProjectId(IItemHandle projectAreaHandle)
			throws TeamRepositoryException {
		
		// Alias that delegates directly to isConfigurationManagementEnabledForProjectArea.
		return isConfigurationManagementEnabledForProjectArea(projectAreaHandle);
	}
	
	/**
	 * Determine if configuration management has been enabled for the specified
	 * project area.
	 *
	 * @param projectAreaHandle encapuslates the id of the project area for which
	 * configuration management should be queried.
	 * @return true if configuration management has been enabled, false otherwise.
	 */
	@Override
	public boolean isConfigurationManagementEnabledForProjectArea(IItemHandle projectAreaHandle) throws TeamRepositoryException {
		if (projectAreaHandle == null)
			throw new IllegalArgumentException("projectAreaId must not be null");
		// Only the handle's item id is used; the answer comes from the cache.
		return isConfigurationManagementEnabledForProjectAreaUUID(projectAreaHandle.getItemId());
	}

	private boolean isConfigurationManagementEnabledForProjectAreaUUID(UUID projectAreaUUID) {
		// No database access happens here: the answer reflects what activation and later enable
		// calls have put into the cache.
		return PLEEnablementCache.INSTANCE.isProjectAreaOptedIn(projectAreaUUID);
	}
	
	// For each state handle, reports whether any configuration that contains that state is among
	// the given configurations. The result array lines up with the input by index; a null state
	// yields false, and a state without a state id, or one that is not configuration-aware, raises
	// IllegalArgumentException.
	@Override
	public boolean[] isInConfigurations(IItemHandle[] states,
			IConfigurationHandle[] configurations)
			throws TeamRepositoryException {

		// ensure server description
		if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			throw new TeamRepositoryException("Attempt to invoke configuration functionality on server" +
					" that is not configuration-aware");
		}
			
		if (states == null)
			throw new IllegalArgumentException("states must not be null");
		if (configurations == null)
			throw new IllegalArgumentException("configurations must not be null");
			
		// One result per state
		boolean[] returnValues = new boolean[states.length];

		for (int i = 0; i < states.length; i++) {
			// Every slot starts false and only a match sets it to true.
			returnValues[i] = false;
			
			// For each state we have to test each configration to find a positive match.
			IItemHandle state = states[i];
			if (state == null)
				continue;
			
			// We must have a full state id
			if (!state.hasStateId())
				throw new IllegalArgumentException
					("Item handles must include full state.  " + state);

			// A configuraiton aware item handle is necessary at this point, as we use the IConfigurationAwareRepositoryItemService
			// to find the configurations that hold this state
			if (!(state instanceof IConfigurationAwareItemHandle))
				throw new IllegalArgumentException
					("Item handles must be instances of IConfigurationAwareItemHandle.  " + state);
			IConfigurationAwareItemHandle configAwareState = (IConfigurationAwareItemHandle) state;
			
			// The item service supplies the configurations holding this exact state; the matching
			// below compares them by item id.
			List<IConfigurationHandle> configsContainingState = 
					getConfigurationAwareRepositoryItemService().getConfigurationsContainingState(configAwareState, true);
			
			// If any of the configs that contain the given state are in the list of configurations
			// passed to the method, then the result is positive.
			l1: for (IConfigurationHandle configContainingState : configsContainingState) {
				// Nested scan with a labelled break: the first item-id match ends both loops for
				// this state, and null entries in the configurations array are skipped. For
				// example, if the state lives in C1 and C2 and the array is [null, C2], the result
				// for that state is true.
				for (IConfigurationHandle configuration : configurations) {
					if (configuration == null)
						continue;
					if (configuration.sameItemId(configContainingState)) {
						returnValues[i] = true;
						break l1;
					}
				}
			}
		}
		return returnValues;
	}

	// Resolves each handle to the original state of its item through the version table of its
	// type, then asks isInConfigurations about those states, so all lookups happen inside one read
	// transaction.
	@Override
	public boolean[] isPrimordialStateInConfigurations(final IItemHandle[] handles,
			final IConfigurationHandle[] configurations) throws TeamRepositoryException {
		
		// ensure server description
				if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
					throw new TeamRepositoryException("Attempt to invoke configuration functionality on server" +
							" that is not configuration-aware");
				}
					
				if (handles == null)
					throw new IllegalArgumentException("handles must not be null");
				if (configurations == null)
					throw new IllegalArgumentException("configurations must not be null");
		
				IRepositoryRunnable<boolean[]> block = new IRepositoryRunnable<boolean[]>() {
					@Override
					public boolean[] run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
						
						Connection connection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
						IDbProvider dbProvider = ((IRdbRepositoryDataMediator)txMediator).getProvider();
	
						// A null handle leaves a null slot, which isInConfigurations then reports
						// as false.
						final IItemHandle[] primordialStates = new IItemHandle[handles.length];
						for (int i = 0; i < handles.length; i++) {
							final IItemHandle handle = handles[i];
							if (handle == null)
								continue;
							
							if (!(handle instanceof IConfigurationAwareItemHandle))
								throw new IllegalArgumentException
									("Item handles must be instances of IConfigurationAwareItemHandle.  " + handle);
							
							// return the handle for the created state - we just need to look up the oldest version in the versiontable
							List<Table> vTables = new ArrayList<Table>(1);
							// A separate VersionTable over the handle's own version table is built
							// for each handle.
							vTables.add(getVersionTable(handle));
							VersionTable vt = new VersionTable(connection, dbProvider, 
									vTables, 
									getCounterService());
							
							primordialStates[i] = vt.getOriginalState((IConfigurationAwareItemHandle) handle);
						}
						// The nested call repeats its own argument checks and may throw if an
						// original state lacks a state id.
						return isInConfigurations(primordialStates, configurations);
					}
				};

				// Passed true because the block only reads.
				return getInternalTransactionService().runInTransaction(true, block);
	}
	
	

	
	// Collects handles of versions within the given time window that VersionTable reports as
	// unreferenced, going through every concrete item class that has a version table, inside one
	// read transaction.
	@Override
	public List<IItemHandle> getUnreferencedHandlesByModifiedSince(final long sinceTimestamp, final long untilTimestamp) throws TeamRepositoryException {
		
		// ensure server description
		if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			throw new TeamRepositoryException("Attempt to invoke configuration functionality on server" +
					" that is not configuration-aware");
		}
		
		// Zero is accepted; only negative values are rejected.
		if (sinceTimestamp < 0 || untilTimestamp < 0) {
			throw new IllegalArgumentException("timestamps must be positive");
		}

		// Equal bounds are accepted, giving a window of a single millisecond.
		if (sinceTimestamp > untilTimestamp) {
			throw new IllegalArgumentException("sinceTimestamp must come before untilTimestamp");
		}
		
		IRepositoryRunnable<List<IItemHandle>> block = new IRepositoryRunnable<List<IItemHandle>>() {
			@Override
			public List<IItemHandle> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				
				Connection connection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
				IDbProvider dbProvider = ((IRdbRepositoryDataMediator)txMediator).getProvider();


				List<IItemHandle> unreferencedHandles = new LinkedList<>();
				VersionTable vt = null;
				// The item states table is resolved once and passed to each per-class query.
				Table itemStatesTable = getItemStatesTable();
				
				List<ItemTableMap> tableMaps = getAllTableMapsWithVersionTables();
				
				for (ItemTableMap tableMap : tableMaps) {
					EClass itemClass = tableMap.getItemClass();
					// Abstract classes have no rows of their own and are skipped.
					if (itemClass.isAbstract())
						continue;
					int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(itemClass);
					Table versionTable = tableMap.getVersionTable();
					Table queryableTable = tableMap.getTable();
					// One VersionTable is built from the first concrete map's version table and
					// reused; every later call passes its own version table and item table
					// explicitly.
					if (vt == null) {
						List<Table> versionTableList = new ArrayList<Table>(1);
						versionTableList.add(versionTable);
						vt = new VersionTable(connection, dbProvider, 
								versionTableList, 
								null);
					}
					// The millisecond bounds are converted to SQL timestamps for each call, and
					// each class's results are appended in map order.
					unreferencedHandles.addAll(vt.getUnreferencedVersions(versionTable, queryableTable, itemStatesTable, dbid, new Timestamp(sinceTimestamp), new Timestamp(untilTimestamp), itemClass));
				}
				
				return unreferencedHandles;
			}
		};

		return getInternalTransactionService().runInTransaction(true, block);
	}
	
	// Looks up the item states table in the com.ibm.team.repository package schema by its table
	// name.
	private Table getItemStatesTable() throws MappingException {
		IComponentMetadataProvider repoMetadataProvider = getComponentMetadataProviderManagerService().getProviderForPackage("com.ibm.team.repository");
		return repoMetadataProvider.getSchemaMap().getSchema().getTable("ITEM_STATES");
	}
	
	// Fills the enablement cache at activation: first every configuration whose component's
	// project area has no opt-in row is marked disabled, then every project area id found in the
	// opt-in table is marked opted in.
	private void initializePLEEnablementCache() {
		long startTime = System.currentTimeMillis();
		try {
			BaseConfigurationQueryModel.ConfigurationQueryModel configModel = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
			BasePLEEnabledProjectAreaIdQueryModel.PLEEnabledProjectAreaIdQueryModel optInModel = BasePLEEnabledProjectAreaIdQueryModel.PLEEnabledProjectAreaIdQueryModel.ROOT;
			
			// Find configuration IDs that do not have a corresponding entry in the PLEEnabledProjectAreaId table
			IItemQuery configQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(configModel);
			// A NOT EXISTS subquery joins each configuration's component project area to the
			// opt-in table's project area id.
			configQuery.filter(
					configModel._exists(optInModel, configModel.component().projectAreaId(), optInModel.projectAreaId(), null)._not()
			);

			IItemQueryResult configResult = getServerQueryService().queryItems(configQuery, IServerQueryService.EMPTY_PARAMETERS);
			try { 
				while (configResult.hasNext()) {
					IConfigurationHandle handle = (IConfigurationHandle)configResult.nextHandle();
					// Each configuration handle found is recorded as disabled.
					PLEEnablementCache.INSTANCE.addDisabledConfiguration(handle);
				}
			} finally {
				configResult.close();
			}			
			
			// Query the DB for the project area IDs in the PLEEnabledProjectAreaId table so we know which project areas are enabled
			IDataQuery projectAreaIdQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(optInModel);
			projectAreaIdQuery.select(optInModel.projectAreaId());
			// A data query selecting only the project area id column, so each row's first column
			// holds the id.
			IDataQueryResult projectAreaIdResult = getServerQueryService().queryData(projectAreaIdQuery, IServerQueryService.EMPTY_PARAMETERS);
			try { 
				while (projectAreaIdResult.hasNext()) {
					IDataRow row = projectAreaIdResult.nextDataRow();
					UUID projectAreaId = row.getUUID(0);
					PLEEnablementCache.INSTANCE.addOptedInProjectArea(projectAreaId);
				}
			} finally {
				// The result is closed even if a cache update throws.
				projectAreaIdResult.close();
			}
		} catch (TeamRepositoryException e) {
			// While a migration or a schema update is under way the failure is swallowed, leaving
			// the cache filled only as far as the queries got; otherwise it is wrapped in a
			// RuntimeException and activation fails.
			if (!isMigrationInProgress())
				throw new RuntimeException(e);
		}
		
		// The elapsed time covers both queries and appears only in the debug log.
		long elapsedTime = System.currentTimeMillis() - startTime;
		logger.debug("Completed initialization of PLE Enablement Cache in {0} ms", new Object[]{Long.valueOf(elapsedTime)});  //$NON-NLS-1$//$NON-NLS-2$
	}
	
	private boolean isMigrationInProgress() {
		boolean addingTables = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
				"com.ibm.team.repository.service.internal.updatingRepositorySchemas", false);
		boolean migratingRepository =  RepositoryServiceProperties.INSTANCE.getBooleanProperty(
				"com.ibm.team.repository.service.internal.migratingRepository", false);
		// Either property set to true counts as a migration in progress; both default to false.
		return (addingTables | migratingRepository);
	}
	
	// Each getter below looks up its service again on every call through getService; the services
	// obtained this way are among those listed in the class's requiredServices annotation.
	private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
		return getService(IComponentMetadataProviderManagerService.class);
	}

	private IComponentService getComponentService() {
		return getService(IComponentService.class);
	}
	
	private IConfigurationAwareRepositoryItemService getConfigurationAwareRepositoryItemService() {
		return getService(IConfigurationAwareRepositoryItemService.class);
	}

	private ICounterService getCounterService() {
		return getService(ICounterService.class);
	}
	
	private IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}
	
	private IRepositoryItemService getRepositoryItemService() {
		return getService(IRepositoryItemService.class);
	}
							
	private IServerQueryService getServerQueryService() {
		return getService(IServerQueryService.class);
	}
	
	private ITransactionService getTransactionService() {
		return getService(ITransactionService.class);
	}

}
