/*
 * Implements the server-side repository item service. Each public call validates its handles or
 * working copies on the caller's thread, then runs the fetch, save, delete or configuration query
 * as a runnable inside the internal transaction service, where a data mediator does the storage
 * work. At activation it sets up an administrator context to initialize or load the repository
 * root. It then checks the installed component packages, the configuration-aware marker and the
 * provisional model markers against records in the database. Saves either go through the
 * mediator's in-transaction path (deferred mode) or build a successor state here by merging
 * partial working copies into the full base state. On configuration-aware servers, lookups that
 * find nothing are retried in the common configuration for types that allow it.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.ActivationUtil;
import com.ibm.team.repository.common.internal.IReadOnlyContextManagerService;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ConfigurationAwareAuditable;
import com.ibm.team.repository.common.model.ConfigurationAwareSimpleItem;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.ServerVersionRecord;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.impl.ContentImpl;
import com.ibm.team.repository.common.model.query.BaseServerVersionRecordQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ItemFetchUtils;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.service.AbstractRepositoryComponentInitializer;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ConfigurationQueryType;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IInternalCurrentRepositoryItemService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IPrimitiveTransactionService;
import com.ibm.team.repository.service.IRepositoryInitializerContext;
import com.ibm.team.repository.service.IRepositoryItemAccessValidationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.annotation.FilteredService;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.permission.read.ContextVerifier;
import com.ibm.team.repository.service.internal.permission.read.IInternalReadOnlyContextManagerService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdb.ConnectionRunnable;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;
import com.ibm.team.repository.service.internal.rdb.ItemsModifiedByTxnAndQueried;
import com.ibm.team.repository.service.internal.rdb.RepoProperties;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;
import com.ibm.team.repository.service.internal.verticalRegistry.BootstrapRegistry;
import com.ibm.team.repository.service.internal.vvc.UnpersistedConfiguration;
import com.ibm.team.repository.service.internal.vvc.UnsetConfigurationException;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;
import com.ibm.team.repository.service.mapping.internal.RepositoryItemURLRewriterRegistry;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

@Service(provides = { 
		@ProvidesService(service = IRepositoryItemService.class, wrapperFactory = RepositoryItemServiceWrapperFactory.class),
		@ProvidesService(service = IInternalRepositoryItemService.class),
		@ProvidesService(service = IConfigurationAwareRepositoryItemService.class, wrapperFactory = ConfigurationAwareRepositoryItemServiceWrapperFactory.class) 
	},
	 requiredServices = { 
		IComponentMetadataProviderManagerService.class,
		IComponentService.class,
		IContentService.class,
		IInternalContentService.class,
		IInternalPrimitiveTransactionService.class,
		IInternalReadOnlyContextManagerService.class, 
		IItemCleanupService.class,		
		IJPIMappingService.class, 
		IMappingService.class, 
		IPermissionService.class,
		IPersistentMappingService.class,
		IPrimitiveTransactionService.class,		
		IReadOnlyContextManagerService.class,
		IRepositoryItemAccessValidationService.class,
		IRepositoryItemCrudService.class, 
		IServerQueryService.class,		
		ITimeService.class },
	requiredFilteredServices = {
		@FilteredService(filter = "(databaseExists=true)", service = IDatabaseStateService.class),
		@FilteredService(filter = "(inProgress=false)", service = IServerRenameProgressService.class)								 
	})
@ServiceName("Repository Item Service")
@Comment("Repository item CRUD operations")
@ServiceDescription("Provides generic operations for creating, retrieving, updating," +
		" and deleting items from the repository." +
		"See <link>repository:com.ibm.team.repository.service.IRepositoryItemService</link>, " +
		"<link>repository:com.ibm.team.repository.service.internal.IInternalRepositoryItemService</link> and " +
		"<link>repository:com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService</link>.")
@ServiceMotivation("Jazz-based applications need to be able to persist and retrieve items they manage.")
@ArchitecturalComment("TBD")
@Visibility("public")
public class RepositoryItemService extends AbstractService implements IRepositoryItemService, 
	IInternalRepositoryItemService, IConfigurationAwareRepositoryItemService, IInternalCurrentRepositoryItemService {

	// Static and shared by every instance. activate adds this instance and deactivate removes it,
	// so isStarted reports true while any instance sits between those two calls. The concurrent
	// queue lets isStarted and the add or remove run on different threads without extra locking.
	private static Collection<RepositoryItemService> startedServices = new ConcurrentLinkedQueue<RepositoryItemService>();
	
	/**
	 * The service is active whenever it's in the OSGi service registry.
	 */
	public static boolean isStarted () {
		if(startedServices.isEmpty())
			return false;
		else
			return true;
	}
	
	// Set only in activate, as the inverse of the flushOnWrite property. That property is read
	// with true as its default, so this stays false unless the property is explicitly false. When
	// true, doSaveItem and doDeleteItem hand the change to the mediator's in-transaction methods
	// instead of building and writing the new state here.
	private boolean enableDeferredMode;

	private static final Log logger = LogFactory.getLog (RepositoryItemService.class);
	
	//this is used to determine whether or not to issue a warning when an initializer invocation took longer than 
	//expected.
	protected static final long INITIALIZER_THRESHOLD = 500L;

	public RepositoryItemService () {
		super ();
	}
	
	// Repository root cached by doStartup. During migration it is read straight from the mediator;
	// otherwise it comes from the initializer helper. deactivate clears it, and getRepositoryRoot
	// hands out EMF copies, never this instance.
	private IRepositoryRoot root = null;

	
	/**
	 * Prefix for provisional model properties. The property name is:
	 * <code>{{this key's value} + [the provisionalPropertyName value used in the model annotation]}</code>.
	 */
	private static final String PROVISIONAL_PROPERTY_FEATURE_PREFIX = "com.ibm.team.repository.internal.provisionalModel."; //$NON-NLS-1$
	
	// The instance is registered as started before doStartup runs. The deferred-mode flag is
	// computed here and nowhere else, so a change to the flushOnWrite property takes effect only
	// on the next activation. Startup failures reach the caller as RuntimeExceptions thrown from
	// doStartup.
	@Override
	protected void activate() {
		
		startedServices.add(this);

		boolean flushOnWrite = isFlushOnWriteOn();
		this.enableDeferredMode = !flushOnWrite;
		doStartup();
	}

	// Undoes activate: the instance leaves the started set and the cached root is dropped.
	// getRepositoryRoot then has nothing to copy until the next activation runs doStartup again.
	@Override
	protected void deactivate() {
		startedServices.remove(this);
		root = null;
	}	
	
	// Transaction service used by nearly every method here. Each IRepositoryRunnable passed to it
	// receives the transaction's mediator, and each ConnectionRunnable receives the transaction's
	// connection.
	IInternalPrimitiveTransactionService getInternalTransactionService () {
		return getService (IInternalPrimitiveTransactionService.class);
	}
	
	private IPrimitiveTransactionService getTransactionService () {
		return getService (IPrimitiveTransactionService.class);
	}
	
	private IInternalReadOnlyContextManagerService getInternalReadOnlyContextManagerService () {
		return getService (IInternalReadOnlyContextManagerService.class);
	}
	
	// Looked up on each call rather than cached, like the other service getters here. doStartup
	// uses it to read the administrator's contributor record before any administrator context
	// exists.
	IRepositoryItemCrudService getRepositoryItemCrudService () {
		return getService (IRepositoryItemCrudService.class);
	}
		
	// Passes true as the default for an unset property, which leaves deferred mode off. Only an
	// explicit false value makes activate enable deferred mode.
	private boolean isFlushOnWriteOn () {
		
		boolean state = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
				"com.ibm.team.repository.service.internal.flushOnWrite", true); //$NON-NLS-1$ 
		return state;
	}
		
	// Startup has two paths. During a migration only the root is fetched and the JPI mappings are
	// activated; admin setup and all database validation are skipped. Otherwise the
	// administrator's identities are resolved, the root is initialized under a temporary
	// administrator context, the database is checked against the installed components, and the
	// mappings are activated. Checked repository exceptions are logged and rethrown unchecked, so
	// activation fails instead of leaving a half-started service.
	private void doStartup () {
		try {

			// Migration mode comes from a server property that defaults to false. In that mode
			// none of the version, configuration-aware or provisional model checks run.
			if (this.isMigrationInProgress()) {
				//migration has special needs
				this.root = fetchRepositoryRoot();
				this.activateJPIMappings();
				return;
			}
			//normal startup behavior
						
			//get the contributor information for ADMIN
			UUID [] identities = null;
			String userId = null;
			// Handle to the administrator's contributor record, with no state id. Fetching it
			// COMPLETE gives the identities and user ids used to build the administrator context
			// below.
			IContributorRecordHandle crh = (IContributorRecordHandle)IContributorRecord.ITEM_TYPE.createItemHandle(ContributorRecord.ADMIN_UUID, null);
			try {
				IContributorRecord cr = (IContributorRecord)getRepositoryItemCrudService().fetchItem(crh, IRepositoryItemService.COMPLETE);
				// The identities list is copied into a UUID array in list order, one slot per
				// identity. An empty list yields an empty array.
				identities = new UUID[cr.getIdentities().size()];
				int i=0;
				for (Object o : cr.getIdentities()) {
					identities[i++] = ((IContributorIdentity)o).getId();
				}
				// The first stored user id is used. When the record lists none, the literal ADMIN
				// is used, the same value as in the not-found branch.
				if (cr.getUserIds().isEmpty())
					userId = "ADMIN"; //$NON-NLS-1$
				else
					userId = ((IContributorUserId)cr.getUserIds().get(0)).getUserId();
			} catch (ItemNotFoundException e) {
				//Create a fake setup for the ADMIN 
				identities = new UUID[] {Contributor.ADMIN_UUID};
				// When the record does not exist yet, the administrator context gets a single
				// identity taken from the contributor constant, so initialization can still run on
				// an empty database.
				userId = "ADMIN"; //$NON-NLS-1$
			} catch (TeamRepositoryException e) {
				// Any other repository failure is wrapped unchecked. It then reaches the
				// RuntimeException handler at the end of this method, which logs it and rethrows
				// it.
				throw new RuntimeException (e);
			}

			//Need to add a context for ADMIN
			TeamServiceContext newContext = TeamServiceContext.duplicateContext();
			// The context is duplicated rather than modified, so the caller's context is left as
			// it was. The copy is then given the administrator's user id, contributor, record and
			// identities.
			newContext.setUserid(userId);
			newContext.setContributorUUID(Contributor.ADMIN_UUID).setContributorRecordUUID(ContributorRecord.ADMIN_UUID).setContributorIdentities(identities);
			// setCurrent returns the previous context. The finally block restores it even if
			// initialization throws, so the administrator identity is not left set after this
			// step.
			TeamServiceContext savedContext = TeamServiceContext.setCurrent(newContext);
			try {
				RepoRootInitalizeHelper initHelper = new RepoRootInitalizeHelper(this);
				// The helper receives this service and returns the root it ensured exists. The
				// root is stored in the shared field that getRepositoryRoot copies.
				root = initHelper.ensureInitialized();
			} finally {
				TeamServiceContext.setCurrent(savedContext);
			}
				
			// Runs after the root is initialized and after the previous context is restored. A
			// component version or configuration-awareness mismatch throws a RuntimeException here
			// while the stop-on-mismatch property allows it.
			validateMatchingDatabase();

			// On the normal path the mappings are activated only after validation has passed; the
			// migration path activates them as well.
			this.activateJPIMappings();

			// The debug message names the mode chosen in activate: deferred when flushOnWrite is
			// false, immediate otherwise.
			if (logger.isDebugEnabled()) {
				String message = null;
				if (enableDeferredMode) {
					message = Messages.getServerString("RepositoryItemService.DeferredModeEnabled");  //$NON-NLS-1$
				} else {
					message = Messages.getServerString("RepositoryItemService.ImmediateModeEnabled");  //$NON-NLS-1$
				}
				logger.debug (message);
			}

		} catch (TeamRepositoryException e) {
			// Logs and rethrows unchecked; this branch never returns normally.
			handleExceptionAtStartup (e);
		} catch (RuntimeException e) {
			// Covers both the wrapped failure from the contributor lookup and any unchecked error
			// from initialization or validation. It is logged once and propagated, so activation
			// fails.
			logger.error (Messages.getServerString("RepositoryItemService.RuntimeExceptionDuringStartup"), e);  //$NON-NLS-1$
			throw e;
		}
	}
	
	// Defaults to false. When true, doStartup takes the reduced migration path.
	private boolean isMigrationInProgress() {
		boolean migratingRepository = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
				"com.ibm.team.repository.service.internal.migratingRepository", false); //$NON-NLS-1$	 
		return migratingRepository;
	}
	
	// Delegates to the permission service, which signals a denial with PermissionDeniedException.
	// Every call in this class passes the same role name.
	protected void assertPermission (String roleName) throws PermissionDeniedException {
		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		permissionService.assertPermission(roleName);
	}
	
	/**
	 * Validates the installed components and configuration awareness against the database.
	 * A mismatch causes a RuntimeException unless disabled by system property.
	 * @return false if no installed component package has a server version record, true otherwise.
	 * @throws TeamRepositoryException
	 */
	private boolean validateMatchingDatabase() throws TeamRepositoryException {
		// The map is keyed by package namespace URI and is consumed. checkServerVersionRecords
		// removes each package that has a version record, so afterwards the map holds only
		// packages the database has no record for.
		Map urisToPackages = getComponentPackageMap();
		// The package count is taken before the map is consumed, so the result below can tell
		// whether any record matched at all.
		int componentCount = urisToPackages.size();
		boolean samePackageVersions = doValidateInstalledComponents (urisToPackages);
		// A version mismatch stops startup only while the stop-on-mismatch system property reads
		// true, which is also its default. Otherwise the mismatch has already been logged and
		// startup continues.
		if( ! samePackageVersions && dontStartServerOnVersionMismatchErrors()) {
			String message = Messages.getServerString("RepositoryItemService.ServerCannotStartComponentMistmatchError"); //$NON-NLS-1$
			throw new RuntimeException (message); 
		}
		// The server's configuration-aware setting must equal the marker stored in the database.
		// The same system property decides whether a difference stops startup.
		boolean configAwareMatches = doValidateConfigurationAwareness ();
		if (! configAwareMatches && dontStartServerOnVersionMismatchErrors()) {
			String message = Messages.getServerString("RepositoryItemService.ServerCannotStartConfigAwareMismatch"); //$NON-NLS-1$
			throw new RuntimeException (message); 
		}
		// Provisional model checks always throw on a mismatch; the stop-on-mismatch property does
		// not relax them.
		verifyProvisionalModelMarkersMatch ();
		// Example with three installed packages: if the database has no version records, nothing
		// is removed, three remain and the result is false. If records match two packages, one
		// remains, it is logged as not installed, and the result is true. With every package
		// matched the map is empty and the result is true.
		if (! urisToPackages.isEmpty()) {
			//no server version record matched any installed package
			if (urisToPackages.size() == componentCount)
				return false;
			logErrorForUninstalledComponents (urisToPackages.keySet());
			return true;
		}
		return true;
	}

	// The property defaults to true. Only the exact lowercase string true keeps the check strict,
	// so any other value, including TRUE, lets startup continue after a mismatch.
	private boolean dontStartServerOnVersionMismatchErrors() {
		String dontStartServer = System.getProperty("com.ibm.team.repository.service.internal.dontStartServerOnVersionMismatchErrors", Boolean.TRUE.toString());
		return dontStartServer.equals(Boolean.TRUE.toString());
	}
	
	/**
	 * @param urisToPackages
	 * @return true if packages match 
	 * @throws TeamRepositoryException 
	 */
	private boolean doValidateInstalledComponents (Map<String,EPackage> urisToPackages) throws TeamRepositoryException {
		//query the server version records
		IItem[] serverVersionRecords = fetchAllServerVersionRecords();
		// No records means there is nothing to compare, which counts as a match. The map is then
		// left with every package still in it.
		if (serverVersionRecords == null || serverVersionRecords.length == 0) {
			return true;
		}
		boolean samePackageVersions = true;
		// The helper logs each mismatch and each record without an installed package, and it
		// removes matched packages from the caller's map.
		boolean sameComponentVersionRecords = checkServerVersionRecords(urisToPackages, serverVersionRecords);
		samePackageVersions = samePackageVersions && sameComponentVersionRecords;

		return samePackageVersions;
	}
	
	private boolean doValidateConfigurationAwareness () throws TeamRepositoryException {
		// Only equality matters: a configuration-aware server on a plain database fails this
		// check, and so does the reverse.
		boolean serverIsConfigAware = SimpleServerDescription.INSTANCE.isConfigurationAware();
		boolean dbIsConfigAware = isConfigAwareMarkerPresent ();
		if (serverIsConfigAware == dbIsConfigAware)
			return true;
		return false;
	}
	
	protected boolean isConfigAwareMarkerPresent () throws TeamRepositoryException {
		// Reads the marker in its own transaction through a raw connection. The query rewriter
		// needs the persistent schema added before RepoProperties can read the property table.
		return getInternalTransactionService().runInTransaction(true, new ConnectionRunnable<Boolean>() {
			@Override
			protected Boolean runWithResult(Connection txConnection)	throws TeamRepositoryException {
				RepositoryQueryRewriter rewriter = getService(IComponentMetadataProviderManagerService.class).getMediatorDependencies().getQueryRewriter();
				rewriter.addSchema(getService(IPersistentMappingService.class).getSchema());
				RepoProperties props = new RepoProperties(rewriter, txConnection);
				String value = props.get("com.ibm.team.repository.databaseIsConfigAware", "false"); //$NON-NLS-2$
				// The stored value defaults to false when missing. Anything other than exactly
				// true counts as absent.
				return "true".equals(value); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Checks each EClass and feature in each EPackage for the provisional model annotation, and verifies
	 * that it matches the database model, and that every provisional model property recorded in the
	 * database is set at runtime.
	 */
	private void verifyProvisionalModelMarkersMatch() throws TeamRepositoryException {
		// Runs two passes in one transaction. First, every annotated class and feature of the
		// installed packages is checked against its stored version. Then every provisional
		// property recorded in the database must have a matching system property at runtime.
		getInternalTransactionService().runInTransaction(true, new ConnectionRunnable<Void>() {
			@Override
			protected Void runWithResult(Connection txConnection) throws TeamRepositoryException {
				RepositoryQueryRewriter rewriter = getService(IComponentMetadataProviderManagerService.class).getMediatorDependencies().getQueryRewriter();
				rewriter.addSchema(getService(IPersistentMappingService.class).getSchema());
				RepoProperties props = new RepoProperties(rewriter, txConnection);

				for (EPackage ePackage : getComponentPackages()) {
					String uri = ePackage.getNsURI();
					// Packages with no metadata provider have no schema map to walk, so they are
					// skipped.
					IComponentMetadataProvider p = getComponentMetadataProviderManagerService().getProviderForPackage(uri);
					if (p == null) 
						continue;
					// Each table map root names an item class. Both the class and each of its own
					// structural features can carry the provisional annotation.
					List<ItemTableMap> tableMaps = p.getSchemaMap().getRoots();
					for (ItemTableMap tableMap : tableMaps) {
						EClass itemClass = tableMap.getItemClass();
						// The element name built here only labels error messages, for example
						// class Foo or feature bar of class Foo.
						if (ItemUtil.hasProvisionalAnnotation(itemClass)) {
							String annotatedElementName = "class " + itemClass.getName(); //$NON-NLS-1$
							verifyProvisionalAnnotationMatches(itemClass, props, annotatedElementName);
						}
						for (EStructuralFeature feature : itemClass.getEStructuralFeatures()) {
							if (ItemUtil.hasProvisionalAnnotation(feature)) {
								String annotatedElementName = "feature " + feature.getName() + " of class " + itemClass.getName(); //$NON-NLS-1$ //$NON-NLS-2$
								verifyProvisionalAnnotationMatches(feature, props, annotatedElementName);
							}
						}
					}
				}
				
				//Ensure that every provisional model property that is set in the database has been set at runtime.
				List<String> keyNames = props.getKeyNames();
				for( String keyName : keyNames ){
					// Example: a stored key made of the prefix followed by x.y requires a system
					// property named x.y to exist. Its value is not examined, so even false
					// satisfies this check.
					if( keyName.startsWith(PROVISIONAL_PROPERTY_FEATURE_PREFIX)){
						String expectedProperty = keyName.substring(PROVISIONAL_PROPERTY_FEATURE_PREFIX.length());
						if( System.getProperty(expectedProperty) == null ){
							String message = NLS.bind("The database was created with the provisional model with " +  //$NON-NLS-1$
									"property name {0}, but that provisional model does not exist on this server.",	//$NON-NLS-1$
									expectedProperty);
							throw new TeamRepositoryException(message);
						}
					}
				}
				
				return null;
			}
		});
	}
	
	// Enforces agreement between a provisional annotation, the version stored for its property
	// name, and whether the feature is switched on. The feature counts as on when the system
	// property of that name is true, or, failing that, when the activation key is enabled.
	// Example: with no stored version the element passes only while the feature is off. With a
	// stored version 2 it passes only if the annotation also says 2 and the feature is on.
	private void verifyProvisionalAnnotationMatches(EModelElement eClassOrFeature, RepoProperties props, String annotatedElementName) throws TeamRepositoryException {
		String propertyName = ItemUtil.getProvisionalPropertyName(eClassOrFeature);
		String activationKey = ItemUtil.getProvisionalActivationKey(eClassOrFeature);
		// The check fails only when both details are absent; either one alone is accepted.
		if( propertyName == null && activationKey == null ){
			String message = NLS.bind("The {0} has the provisional model annotation but is missing the property name and/or activation key detail.",  //$NON-NLS-1$
					annotatedElementName);
			throw new TeamRepositoryException(message);
		}
		String versionInAnnotation = ItemUtil.getProvisionalVersion(eClassOrFeature);
		if (versionInAnnotation == null) {
			String message = NLS.bind("The {0} has the provisional model annotation but is missing the version detail.",  //$NON-NLS-1$
					annotatedElementName);
			throw new TeamRepositoryException(message);
		}
		String versionInDb = getProvisionalModelVersion(propertyName, props);
		// Boolean.getBoolean reads a system property and is true only for the string true,
		// ignoring case. The activation key is consulted only when that property is not true.
		boolean propertyIsSet = Boolean.getBoolean(propertyName); 
		if( activationKey != null && !propertyIsSet ){
			propertyIsSet = ActivationUtil.isFeatureEnabled(activationKey);
		}
		// No stored version means the database was created without this provisional model, so
		// having the feature switched on now is an error.
		if (versionInDb == null) {
			if (propertyIsSet) {
				String message = NLS.bind("The {0} has a provisional annotation with property name {1}.  " +  //$NON-NLS-1$
						"This property is set at runtime, but the database does not match.  " + //$NON-NLS-1$
						"You need to create a fresh database to use this provisional model.",  //$NON-NLS-1$
						annotatedElementName, propertyName);
				throw new TeamRepositoryException(message);
			}
		} else {
			// Versions are compared as exact strings.
			if (! versionInDb.equals(versionInAnnotation)) {
				String message = NLS.bind("The {0} has a provisional annotation with property name {1}.  " + //$NON-NLS-1$
						"The database was created with this provisional model {2}, but your model version is {3}.  " + //$NON-NLS-1$
						"You must create a fresh database with this version of the provisional model.", //$NON-NLS-1$
						annotatedElementName, propertyName, versionInDb, versionInAnnotation);
				throw new TeamRepositoryException(message);
			}
			if( !propertyIsSet ){
				String message = NLS.bind("The {0} has a provisional annotation with property name {1}.  " + //$NON-NLS-1$
						"The database was created with this provisional model, but you have not set the " + //$NON-NLS-1$
						"property to use it in your server.  If you want to use the provisional model, " + //$NON-NLS-1$
						"set the system property {1} to true.", //$NON-NLS-1$
						annotatedElementName, propertyName);
				throw new TeamRepositoryException(message);
			}
		}
	}
		
	// Looks up the prefix plus the property name. The empty default and a stored empty value both
	// come back as null, which callers read as no stored version.
	private String getProvisionalModelVersion(String propertyName, RepoProperties props) throws TeamRepositoryException {
		String result = props.get(PROVISIONAL_PROPERTY_FEATURE_PREFIX + propertyName, ""); //$NON-NLS-1$
		return result.length() == 0 ? null : result;
	}
	
	// Package URIs reported by the persistent mapping service.
	// doUpdateServerVersionRecordsAndInitializeComponents treats a package missing from this list
	// as having no schema in the database.
	private List<String> getInstalledPackages() throws TeamRepositoryException {
		IPersistentMappingService mappingService = (IPersistentMappingService)getService(IPersistentMappingService.class);
		return mappingService.getInstalledPackages();
	}

	/**
	 * @return query for all schema server version records
	 */
	private IItemQuery createAllServerVersionRecordsQuery () {
		// The query uses the root query model with no filter, so it selects every server version
		// record.
		BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel serverVersionRecordQueryModel = BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel.ROOT;

		IItemQuery allServerVersionRecordsQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(serverVersionRecordQueryModel);
		return allServerVersionRecordsQuery;
	}
		
	// Compares each stored record with the installed package of the same namespace URI. Matched
	// packages are removed from the map, a side effect that validateMatchingDatabase relies on. A
	// record whose package is not installed only produces a warning. A version difference is
	// logged with the URI, the installed version and the stored version, and it makes the result
	// false without stopping the loop, so every mismatch gets logged.
	private boolean checkServerVersionRecords(Map urisToPackages,
			IItem[] serverVersionRecords) {
		ServerVersionRecord serverVersionRecord = null;
		EPackage ePackage = null;
		boolean samePackageVersions = true;

		for (int i=0;i<serverVersionRecords.length;i++) {
			serverVersionRecord = (ServerVersionRecord)serverVersionRecords[i];
			// Removing the entry rather than reading it is what leaves unmatched packages behind
			// in the map. A second record with the same URI finds nothing and is reported as not
			// installed.
			ePackage = (EPackage)urisToPackages.remove(serverVersionRecord.getVerticalId());
			Logger versionMismatchLogger = Logger.getLogger("ComponentVersionMismatch"); //$NON-NLS-1$
			if (ePackage == null) {
				versionMismatchLogger.warn (Messages.getServerString("RepositoryItemService.ComponentNotInstalledButInDB") +  serverVersionRecord.getVerticalId()); //$NON-NLS-1$
				continue;
			}
			String loadedVersion = getModelVersion(ePackage);
			// Versions from the component service and from the record are compared as exact
			// strings.
			if (! loadedVersion.equals(serverVersionRecord.getVerticalVersion())) {
				StringBuffer buffer = new StringBuffer();
				buffer.append (Messages.getServerString("RepositoryItemService.ComponentVersionMismatch")); //$NON-NLS-1$
				buffer.append("\n\t");                                   //$NON-NLS-1$
				buffer.append(NLS.bind (Messages.getServerString("_NoId.RepositoryItemService.PackageURI"), serverVersionRecord.getVerticalId())); //$NON-NLS-1$
				buffer.append("\n\t"); //$NON-NLS-1$
				buffer.append(NLS.bind (Messages.getServerString("_NoId.RepositoryItemService.InstalledComponentVersion"), loadedVersion)); //$NON-NLS-1$
				buffer.append("\n\t"); //$NON-NLS-1$
				buffer.append(NLS.bind (Messages.getServerString("_NoId.RepositoryItemService.DBComponentVersion"), serverVersionRecord.getVerticalVersion()));    //$NON-NLS-1$
				versionMismatchLogger.error (buffer.toString());
				samePackageVersions = false;
			}
		}

		return samePackageVersions;
	}
	
	// Always throws. The message is logged together with the cause, and the same message becomes
	// the RuntimeException text.
	private void handleExceptionAtStartup(TeamRepositoryException e) {
		String message = Messages.getServerString("RepositoryItemService.ExceptionDuringStartup"); //$NON-NLS-1$
		logger.error (message, e);
		throw new RuntimeException (message, e);
	}
	
	private void initNewRepository (final Collection componentPackages) throws TeamRepositoryException {
		//record the versions 
		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable () {
			// All version records are written inside this single transaction, one per package,
			// through saveItemInTxn.
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Iterator iter = componentPackages.iterator();
				EPackage aPackage = null;
				while (iter.hasNext()) {
					aPackage = (EPackage)iter.next();
					createServerVersionRecord(aPackage);
				}
				return null;
			}
		});
		
		// Initializers run only after every version record has been written.
		invokeInitializers (componentPackages);
	}
	
	// Runs each package's initializer in the order returned by the dependency sort, each in its
	// own transaction. Each initializer gets a context carrying this service, the content service
	// and the package's component id. Any failure stops the loop and becomes a RuntimeException
	// that names the package URI. The bootstrap registry is stopped in either case.
	private void invokeInitializers (Collection componentPackages) {
		//get a list of the packages into an array
		EPackage [] pkgArray = (EPackage [])componentPackages.toArray(new EPackage [componentPackages.size()]);
		//sort them by dependency
		EPackage [] sortedPkgs = EMFPackageUtil.INSTANCE.asDependencySortedArray(pkgArray,true);
		//now use the registry to call the initializers in order, each in its own transaction
		BootstrapRegistry registry = new BootstrapRegistry ();
		registry.start();
		try {
			for (int i=0;i<sortedPkgs.length;i++) {
				String packageUri = sortedPkgs[i].getNsURI();
		
				try {
					String componentId = ComponentRegistry.INSTANCE.getComponentId (packageUri);
					RepositoryInitalizerContext2 ctx = new RepositoryInitalizerContext2(this, getService(IContentService.class), componentId);
					AbstractRepositoryComponentInitializer initializer = registry.getInitializer(sortedPkgs[i]);
					// A package without a registered initializer is skipped silently; only its
					// version record was written.
					if (initializer != null)
						invokeInitializer (sortedPkgs[i], initializer, ctx);
				} catch (Exception e) {
					// Catches Exception, so checked repository errors and unchecked errors alike
					// abort with the package URI in the message.
					String message = NLS.bind(Messages.getServerString("RepositoryItemService.ExceptionInitializingComponent"), packageUri); //$NON-NLS-1$
					throw new RuntimeException (message, e);
				}
			}
		} finally {
			registry.stop();
		}
	}
	
	
	
	
	// Runs one initializer in its own transaction and times it in wall-clock milliseconds.
	// Example: a run of 750 ms exceeds the 500 ms threshold and logs a warning naming the elapsed
	// time, the threshold and the package URI. A run of exactly 500 ms logs nothing.
	private void invokeInitializer (final EPackage componentPackage, final AbstractRepositoryComponentInitializer initializer,
			final IRepositoryInitializerContext ctx) throws TeamRepositoryException {
		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable () {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				long now = new Date().getTime();
				initializer.initializeNewRepository(ctx);
				long initializationTime = new Date().getTime() - now;
				if (initializationTime > INITIALIZER_THRESHOLD) {
					String message = NLS.bind(Messages.getServerString("RepositoryItemService.InitializerExceededTimeThreshold"),  //$NON-NLS-1$
							Long.valueOf (initializationTime),
							new Object [] {
									Long.valueOf (INITIALIZER_THRESHOLD),
									componentPackage.getNsURI ()
							}
					);
					logger.warn (message);
				}
				return null;
			}
		});

	}

	
	private IServerQueryService getQueryService () {
		return getService (IServerQueryService.class);
	}
	

	private Collection<EPackage> getComponentPackages () {
		return getService(IComponentService.class).getComponentPackages();
	}
	
	// Builds a map from namespace URI to package. If two packages share a URI, the one seen later
	// replaces the earlier one. Callers get a fresh map each time, which matters because
	// validation consumes it.
	private Map<String,EPackage> getComponentPackageMap () {
		Map<String,EPackage> urisToPackages = new HashMap<String,EPackage>();
		Collection componentPackages = getComponentPackages();
		Iterator iterator = componentPackages.iterator();
		while (iterator.hasNext()) {
			EPackage ePackage = (EPackage)iterator.next();
			String packageNsUri = ePackage.getNsURI();
			urisToPackages.put (packageNsUri, ePackage);
		}
		return urisToPackages;
	}
	
	
	/**
	 * @param packageURIs URIs of the component packages
	 * that haven't been installed in the database
	 */
	private void logErrorForUninstalledComponents (Collection<String>packageURIs) {
		// Logs one error per URI under a dedicated logger name. Nothing is thrown, so the caller
		// continues.
		Logger componentNotInstalledLogger = Logger.getLogger("ComponentNotInstalled"); //$NON-NLS-1$
		for (String packageURI : packageURIs) {
			String message = NLS.bind("Component has not been installed in the database: {0}", packageURI);  //$NON-NLS-1$
			componentNotInstalledLogger.error (message);
		}
	}
	
	
	// Creates a fresh record for the package URI with the component's current model version and
	// the public context. It is stored through saveItemInTxn, which applies the same context check
	// and write check as any caller's save.
	private void createServerVersionRecord (EPackage pkg) throws TeamRepositoryException {
		String verticalVersion = getModelVersion(pkg);
		ServerVersionRecord record = RepositoryFactory.eINSTANCE.createServerVersionRecord();
			
		record.initNew();
		
		// set the package URI
		record.setVerticalId(pkg.getNsURI());
		// set the version record
		record.setVerticalVersion(verticalVersion);
		
		// set the ContextId
		record.setContextId(IContext.PUBLIC);
			
		saveItemInTxn (record);
	}
	
	// Version string as reported by the component service. checkServerVersionRecords and
	// compareDatabaseAndServerVersions compare it to stored records with equals.
	private String getModelVersion (EPackage pkg) {
		IComponentService componentService = (IComponentService)getService(IComponentService.class);
		String version = componentService.getModelVersion(pkg);
		return version;
	}
	
	// Reads the root through the mediator in a transaction. Startup calls it directly only on the
	// migration path.
	IRepositoryRoot fetchRepositoryRoot () throws TeamRepositoryException {
		return (RepositoryRoot)getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<RepositoryRoot> () {
			public RepositoryRoot run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return (RepositoryRoot)txMediator.getRepositoryRoot(getComponentMetadataProviderManagerService(), getMappingService());
			}
		});
	}
	
	// Returns a deep EMF copy of the cached root, so callers can modify the result without
	// affecting the shared field.
	public IRepositoryRoot getRepositoryRoot() throws TeamRepositoryException {
		return (RepositoryRoot) EcoreUtil.copy((EObject)root);
	}
	
	
	private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
		return (IComponentMetadataProviderManagerService)getService(IComponentMetadataProviderManagerService.class);
	}	

	private IMappingService getMappingService() {
		return (IMappingService)getService(IMappingService.class);
	}
	
	// Validation happens before any transaction starts. The handle must be non-null, refer to an
	// auditable or simple item, carry an item id, and name only properties valid for its type. The
	// requested properties are expanded for state extensions, and doFetchItem then does the
	// lookup, including its common-configuration fallback and not-found handling.
	public IItem fetchItem (final IItemHandle itemHandle, String [] properties) throws TeamRepositoryException {
		if (itemHandle == null) 
			throw new IllegalArgumentException ("Item Handle must not be null"); //$NON-NLS-1$
		if (!itemHandle.isAuditable() && !itemHandle.isSimple() ) 
			throw new IllegalArgumentException ("fetchItem() must be used to fetch an Auditable or a Simple Item"); //$NON-NLS-1$
		if (!isValidItemHandle(itemHandle))
			throw new IllegalArgumentException ("Item id must not be null"); //$NON-NLS-1$
		assertValidPropertyNames (itemHandle.getItemType(), properties);
		final String[] expandedProperties = ItemUtil.expandPropertiesForStateExtensions(itemHandle.getItemType(), properties);
		Object finalResult  = getInternalTransactionService().runInTransaction (true, new IRepositoryRunnable () {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				// When the current context asks for caches to be cleared before fetching and the
				// mediator supports invalidation, the cached copy of this one item is dropped
				// first.
				if (TeamServiceContext.getCurrent().isClearCachesBeforeFetch() && txMediator instanceof IRdbRepositoryCacheInvalidatingMediator) {
					IRdbRepositoryCacheInvalidatingMediator mediator = (IRdbRepositoryCacheInvalidatingMediator)txMediator;
					mediator.invalidateCachedItem(itemHandle);
				}
				Object result = doFetchItem ((ItemHandle)itemHandle, expandedProperties, txMediator);
				return result;
			}
		});
		return ((IItem)finalResult);

	}

	// Returns the caller's own item when the mediator reports its state as current, which avoids a
	// fetch. If the item lacks any requested property, it is refetched through fetchItem, which
	// also rechecks the handle. Otherwise a fetch happens only when the state is not current, or
	// when the mediator is not the relational one, because then currency cannot be checked here.
	public IItem fetchItemIfNotCurrent(final IItem item, final String[] properties)
	throws TeamRepositoryException {
		// The state handle of the given item carries its state id, which is what the currency
		// check compares against the stored current state.
		final IItemHandle itemHandle = item.getStateHandle();
		if (itemHandle == null) 
			throw new IllegalArgumentException ("Item Handle must not be null"); //$NON-NLS-1$
		if (!itemHandle.isAuditable() && !itemHandle.isSimple() ) 
			throw new IllegalArgumentException ("fetchItem() must be used to fetch an Auditable or a Simple Item"); //$NON-NLS-1$
		if (!isValidItemHandle(itemHandle))
			throw new IllegalArgumentException ("Item id must not be null"); //$NON-NLS-1$
		assertValidPropertyNames (itemHandle.getItemType(), properties);
		
		// Properties the caller wants but the item does not hold force a full fetch, even if the
		// held state is current.
		if (!ItemUtil.itemHasRequestedProperties(properties, item)) {
			return fetchItem(itemHandle, properties);
		}
		
		Object finalResult  = getInternalTransactionService().runInTransaction (true, new IRepositoryRunnable () {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				// Only the relational mediator can answer the currency question here; with any
				// other mediator the code always falls through to a fresh fetch.
				if (txMediator instanceof RdbRepositoryDataMediator) {
					boolean isCurrent = ((RdbRepositoryDataMediator) txMediator).itemStateIsCurrent(itemHandle);
					if(isCurrent)
						return item;
				}
				
				if (TeamServiceContext.getCurrent().isClearCachesBeforeFetch() && txMediator instanceof IRdbRepositoryCacheInvalidatingMediator) {
					IRdbRepositoryCacheInvalidatingMediator mediator = (IRdbRepositoryCacheInvalidatingMediator)txMediator;
					mediator.invalidateCachedItem(itemHandle);
				}
				final String[] expandedProperties = ItemUtil.expandPropertiesForStateExtensions(item.getItemType(), properties);
				Object result = doFetchItem ((ItemHandle)itemHandle, expandedProperties, txMediator);
				return result;
			}
		});
		
		return ((IItem)finalResult);
	}
	
	// Same flow as the two-argument variant, but the properties to refetch are taken from the item
	// itself, so the result has the same shape as the input. No property names are validated,
	// since they come from the item.
	public IItem fetchItemIfNotCurrent(final IItem item) throws TeamRepositoryException {
		final IItemHandle itemHandle = item.getStateHandle();
		if (itemHandle == null) 
			throw new IllegalArgumentException ("Item Handle must not be null"); //$NON-NLS-1$
		if (!itemHandle.isAuditable() && !itemHandle.isSimple() ) 
			throw new IllegalArgumentException ("fetchItem() must be used to fetch an Auditable or a Simple Item"); //$NON-NLS-1$
		if (!isValidItemHandle(itemHandle))
			throw new IllegalArgumentException ("Item id must not be null"); //$NON-NLS-1$
		
		Object finalResult  = getInternalTransactionService().runInTransaction (true, new IRepositoryRunnable () {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				if (txMediator instanceof RdbRepositoryDataMediator) {
					boolean isCurrent = ((RdbRepositoryDataMediator) txMediator).itemStateIsCurrent(itemHandle);
					if(isCurrent)
						return item;
				}
				
				if (TeamServiceContext.getCurrent().isClearCachesBeforeFetch() && txMediator instanceof IRdbRepositoryCacheInvalidatingMediator) {
					IRdbRepositoryCacheInvalidatingMediator mediator = (IRdbRepositoryCacheInvalidatingMediator)txMediator;
					mediator.invalidateCachedItem(itemHandle);
				}
				
				String[] properties = ItemUtil.getItemProperties(item);
				final String[] expandedProperties = ItemUtil.expandPropertiesForStateExtensions(itemHandle.getItemType(), properties);
				Object result = doFetchItem ((ItemHandle)itemHandle, expandedProperties, txMediator);
				return result;
			}
		});
		
		return ((IItem)finalResult);

	}

	
	// With the relational mediator the answer comes from the mediator directly. With any other
	// mediator, a handle without a state id is never current, and one with a state id is compared
	// against a minimal fetch of the current state. Example: a handle naming state S is current
	// only if the fetched item also has state S.
	public boolean itemStateIsCurrent(final IItemHandle itemHandle)
			throws TeamRepositoryException {
		if (itemHandle == null) 
			throw new IllegalArgumentException ("Item Handle must not be null"); //$NON-NLS-1$
		if (!itemHandle.isAuditable() && !itemHandle.isSimple() ) 
			throw new IllegalArgumentException ("fetchItem() must be used to fetch an Auditable or a Simple Item"); //$NON-NLS-1$
		if (!isValidItemHandle(itemHandle))
			throw new IllegalArgumentException ("Item id must not be null"); //$NON-NLS-1$
		
		Object finalResult  = getInternalTransactionService().runInTransaction (true, new IRepositoryRunnable () {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				if (txMediator instanceof RdbRepositoryDataMediator) {
					boolean isCurrent = ((RdbRepositoryDataMediator) txMediator).itemStateIsCurrent(itemHandle);
					if(isCurrent)
						return Boolean.TRUE;
				}
				else if (itemHandle.hasStateId()) {
					if (TeamServiceContext.getCurrent().isClearCachesBeforeFetch() && txMediator instanceof IRdbRepositoryCacheInvalidatingMediator) {
						IRdbRepositoryCacheInvalidatingMediator mediator = (IRdbRepositoryCacheInvalidatingMediator)txMediator;
						mediator.invalidateCachedItem(itemHandle);
					}
						
					IItem item = doFetchItem((ItemHandle)itemHandle, MINIMUM, txMediator);
					if(item != null && itemHandle.sameStateId(item))
						return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
		});
		
		// Comparing against Boolean.TRUE maps any other result to false.
		return Boolean.TRUE.equals(finalResult);
	}

	
	// Returns a handle naming the current state of the item. The relational mediator answers
	// directly; otherwise the minimal current state is fetched and its state handle is returned.
	public IItemHandle getCurrentState(final IItemHandle itemHandle)
			throws TeamRepositoryException {
		if (itemHandle == null) 
			throw new IllegalArgumentException ("Item Handle must not be null"); //$NON-NLS-1$
		if (!itemHandle.isAuditable() && !itemHandle.isSimple() ) 
			throw new IllegalArgumentException ("fetchItem() must be used to fetch an Auditable or a Simple Item"); //$NON-NLS-1$
		if (!isValidItemHandle(itemHandle))
			throw new IllegalArgumentException ("Item id must not be null"); //$NON-NLS-1$
		
		Object finalResult  = getInternalTransactionService().runInTransaction (true, new IRepositoryRunnable () {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				if (txMediator instanceof RdbRepositoryDataMediator) {
					return ((RdbRepositoryDataMediator) txMediator).getCurrentState(itemHandle);
				}
				else {
					if (TeamServiceContext.getCurrent().isClearCachesBeforeFetch() && txMediator instanceof IRdbRepositoryCacheInvalidatingMediator) {
						IRdbRepositoryCacheInvalidatingMediator mediator = (IRdbRepositoryCacheInvalidatingMediator)txMediator;
						mediator.invalidateCachedItem(itemHandle);
					}
						
					IItem item = doFetchItem((ItemHandle)itemHandle, MINIMUM, txMediator);
					// doFetchItem throws ItemNotFoundException rather than returning null, so a
					// missing item surfaces as that exception here.
					if(itemHandle != null && item != null)
						return item.getStateHandle();
				}
				return null;
			}
		});
		
		return (IItemHandle)finalResult;
	}
	
	
	// Asks the mediator first. If that finds nothing, or throws because no configuration is set,
	// and the server is configuration-aware and the type may live in the common configuration, the
	// lookup is retried there. If both attempts fail, the original configuration exception is
	// rethrown when there was one; otherwise ItemNotFoundException is thrown. So this method never
	// returns null.
	private Item doFetchItem(ItemHandle itemHandle,
			String[] properties,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		Item anItem = null;
		UnsetConfigurationException originalException = null;
		try {
			// An unset-configuration failure is held back rather than rethrown at once, so the
			// common-configuration retry gets a chance first.
			anItem = txMediator.fetchItem(itemHandle, properties);
		} catch(UnsetConfigurationException e) {
			originalException = e;
		}
		
		if(anItem == null && SimpleServerDescription.INSTANCE.isConfigurationAware() && itemHandle.getItemType().isStoreableInCommonConfiguration()) {
			anItem = doFetchItemInCommonConfiguration(itemHandle, properties, txMediator);
		}
		
		if (anItem == null) {
			if(originalException != null) throw originalException;
			
			throw new ItemNotFoundException (itemHandle);
		}
			
		return anItem;
	}
	
	// Runs the same mediator fetch with the common configuration active. Only
	// ItemNotFoundException is turned into null; other failures propagate.
	private Item doFetchItemInCommonConfiguration(final ItemHandle itemHandle, 
			final String[] properties,
			final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		Callable<Item> block = new Callable<Item>()  {
			public Item call() throws TeamRepositoryException {
				return (Item)txMediator.fetchItem(itemHandle, properties);
			}
		};
		try {
			return (Item)runWithActiveConfiguration(block, getCommonConfiguration());
		} 
		// we're only looking for not-found exceptions
		catch(ItemNotFoundException e) {
			return null;
		}
	}
	

	// Result positions follow the input handles. A handle whose item was not found or not
	// permitted leaves null at its index. Validation is done by fetchItemsPermissionAware.
	public IItem[] fetchItems(IItemHandle itemHandles [], String [] properties) throws TeamRepositoryException {
		IFetchResult fetchResult = fetchItemsPermissionAware(itemHandles, properties);
		IItem[] result = new IItem[itemHandles.length];
		populateResultArray(fetchResult, itemHandles, result, false);
		return result;
	}
	
	

	// Matches every retrieved item against every handle, by state id when useStates is set and by
	// item id otherwise, so a repeated handle gets the same item at each of its indexes. Example:
	// handles A, B, A with only A retrieved give A, null, A. The cost grows with the product of
	// the two lengths.
	private void populateResultArray(IFetchResult fetchResult, IItemHandle itemHandles[], IItem result[], boolean useStates) {
		for(IItem retrievedItem : fetchResult.getRetrievedItems()) {
			for(int i = 0;i < itemHandles.length;i++) {
				boolean match;
				if (useStates) {
					match = itemHandles[i].sameStateId(retrievedItem);
				} else {
					match = itemHandles[i].sameItemId(retrievedItem);
				}
				if(match)
					result[i] = retrievedItem;
			}
		}
	}

	// Handles must be non-null, carry item ids, number at most 2048, and not be unmanaged.
	// Property names are checked against the common type when all handles share a table hierarchy.
	// Handles from different hierarchies are allowed only with the COMPLETE array, compared by
	// reference. The result lists retrieved items and not-found handles separately.
	public IFetchResult fetchItemsPermissionAware(final IItemHandle itemHandles [], String [] properties) throws TeamRepositoryException {
		if (itemHandles == null) 
			throw new IllegalArgumentException ("Item Handles must not be null"); //$NON-NLS-1$
		
		// An empty input returns this empty result before any per-handle check runs.
		IFetchResult result = RepositoryFactory.eINSTANCE.createFetchResult();
		//the empty array is a valid case as a common pattern for the requester is to do: 
		//
		//IItemHandle[] handles = identifyItemHandles(..);
		//IItem items[] = service.fetchItems(handles);
		//The first operation can legitimately return none if the input criteria have rules out any possible match, 
		//but there is no reason to error out when the user provided a list of item handles and the implementation decided to fetch none..
		//Hence the empty case useful.
		if (itemHandles.length == 0)
			return result;
		if (! isValidItemHandles(itemHandles))
			throw new IllegalArgumentException ("Item ids  must not be null"); //$NON-NLS-1$
		// The 2048 limit is checked after the id check, so a too-large array that also holds a
		// null id reports the null id.
		if (itemHandles.length > 2048){
			String msg = "Item Handle array cannot exceed {0} elements."; //$NON-NLS-1$
			throw new IllegalArgumentException(NLS.bind(msg, Integer.valueOf(2048)));
			}
		// isSameItemType compares only table sharing, so two related types stored in one table
		// count as the same here.
		if (isSameItemType(itemHandles)){
			assertValidPropertyNames(itemHandles, properties);
		}
		else if (properties != COMPLETE)
			throw new IllegalArgumentException ("Item Handles must be of the same item type or in the same hierarchy"); //$NON-NLS-1$
		
		for (IItemHandle itemHandle : itemHandles) {
			if (itemHandle.isUnmanaged())
				throw new IllegalArgumentException ("fetchItems must be used to retrieve Auditables or Simple Items"); //$NON-NLS-1$
			}
		
		// Property expansion uses the common type: the single shared type, or the table's base
		// type when the types differ.
		final String[] expandedProperties = ItemUtil.expandPropertiesForStateExtensions(getCommonItemType(itemHandles), properties);
		Object finalResult  = getInternalTransactionService().runInTransaction (true, new IRepositoryRunnable () {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				// Unlike fetchItem, the cached items of all handles are invalidated at once when
				// the context asks for it.
				if (TeamServiceContext.getCurrent().isClearCachesBeforeFetch() && txMediator instanceof IRdbRepositoryCacheInvalidatingMediator) {
					IRdbRepositoryCacheInvalidatingMediator mediator = (IRdbRepositoryCacheInvalidatingMediator)txMediator;
					mediator.invalidateCachedItems(itemHandles);
				}
				Object rslt = doFetchItems (itemHandles, expandedProperties, txMediator);
				return rslt;
			}
		});
		return (IFetchResult)finalResult;
	}
	
	// With one distinct type, that type is returned. With several, the base type of the first
	// handle's table map is used. Example: two handles of one type give that type, while a mix
	// gives the item class of the first handle's table. The array must not be empty.
	private IItemType getCommonItemType(IItemHandle itemHandles[]) {
		Set distinctTypes = new HashSet(3);
		IItemType firstType = itemHandles[0].getItemType();
		for(int i=0; i<itemHandles.length; i++)  {
			distinctTypes.add(itemHandles[i].getItemType());
		}
		if(distinctTypes.size() == 1)
			return itemHandles[0].getItemType();
		else 
			return baseType(firstType);
	}
	
	// Walks the handles and items in step, so the items must line up with the handles by index. A
	// null slot triggers a common-configuration retry when a mediator is supplied, the server is
	// configuration-aware and the type allows it; a slot that is still null is recorded as not
	// found. A configuration-aware handle with no configuration set in the current context raises
	// an error instead of becoming a not-found entry.
	private IFetchResult buildFetchResult(IItemHandle[] itemHandles, Item[] items, String[] properties, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		IFetchResult result = RepositoryFactory.eINSTANCE.createFetchResult();
		for (int i = 0;i<itemHandles.length;i++) {
			if(items[i] == null) {
				if (txMediator != null && SimpleServerDescription.INSTANCE.isConfigurationAware() && itemHandles[i].getItemType().isStoreableInCommonConfiguration()) {
					items[i] = doFetchItemInCommonConfiguration((ItemHandle)itemHandles[i], properties, txMediator);
					if(items[i] == null) {
						if(itemHandles[i].isConfigurationAware() && TeamServiceContext.getCurrent().getConfiguration() == null)
							throw new InternalRepositoryException("Attempt to fetch config aware type with no configuration set");
						
						result.getNotFoundItems().add(itemHandles[i]);
					} else {
						result.getRetrievedItems().add(items[i]);
					}
				} else {
					// Without the retry, the unset-configuration check must also test that the
					// server is configuration-aware; in the retry branch that is already known.
					if(itemHandles[i].isConfigurationAware() && SimpleServerDescription.INSTANCE.isConfigurationAware() && TeamServiceContext.getCurrent().getConfiguration() == null)
						throw new InternalRepositoryException("Attempt to fetch config aware type with no configuration set");
					
					result.getNotFoundItems().add(itemHandles[i]);
				}  
			}	else {
				result.getRetrievedItems().add(items[i]);
			}
		}
		return result;
	}
	
	// Uses two fetch styles. The COMPLETE array, compared by reference, fetches by whole handles,
	// while any other property list fetches by item ids under the common type. If the mediator
	// throws because no configuration is set, a list of nulls as long as the input is used
	// instead, so buildFetchResult can retry each handle in the common configuration or report it.
	private IFetchResult doFetchItems(IItemHandle[] itemHandles, String[] properties,
			IRepositoryDataMediator txMediator)
	throws TeamRepositoryException {
		List<Item> items;
		if (properties == COMPLETE) {
			List<IItemHandle> handleList = Arrays.asList(itemHandles);
			try {
				items = txMediator.fetchItems(handleList);
			} catch(UnsetConfigurationException e) {
				items = new ArrayList<Item>(handleList.size());
				for(int i=0; i<handleList.size(); i++)
					items.add(null);
			}
			return buildFetchResult(itemHandles, (Item[])items.toArray(new Item[items.size()]), properties, txMediator);
		} else {
			
			//use the common base class type so that handles of mixed types can be fetched
			ItemType itemType = (ItemType)getCommonItemType(itemHandles);

			List itemIds = new ArrayList (itemHandles.length);
			for (int i=0;i<itemHandles.length;i++) {
				IItemHandle itemHandle = itemHandles[i];
				itemIds.add (itemHandle.getItemId());
			}			
			try {
				items = txMediator.fetchItems(itemType, itemIds, properties);
			} catch(UnsetConfigurationException e) {
				items = new ArrayList<Item>(itemIds.size());
				for(int i=0; i<itemIds.size(); i++)
					items.add(null);
			}
			// A null list from the id-based fetch is passed back as a null result without building
			// anything.
			if (items == null) {
				return null;
			} else {
				return buildFetchResult(itemHandles, (Item[])items.toArray(new Item[items.size()]), properties, txMediator);
			}
	
		}
	}
	
	// Fetches one specific historical state. Unlike fetchItem, the handle must carry both an item
	// id and a state id, and there is no cache invalidation or common-configuration retry.
	public IAuditable fetchState(final IAuditableHandle auditableHandle,  String [] properties) throws TeamRepositoryException {
		if (auditableHandle == null) 
			throw new IllegalArgumentException ("Item Handle must not be null"); //$NON-NLS-1$
		if (!isValidStateHandle(auditableHandle))
			throw new IllegalArgumentException ("Item id and State id must not be null"); //$NON-NLS-1$
		assertValidPropertyNames(auditableHandle.getItemType(), properties);

		final String[] expandedProperties = ItemUtil.expandPropertiesForStateExtensions(auditableHandle.getItemType(), properties);
		
		Object finalResult  = getInternalTransactionService().runInTransaction (true, new IRepositoryRunnable () {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Object result = doFetchAuditableState ((AuditableHandle)auditableHandle, expandedProperties, txMediator);
				return result;
			}
		});
		return ((IAuditable)finalResult);
	}
	
	// A null state from the mediator becomes ItemNotFoundException.
	private IAuditable doFetchAuditableState(AuditableHandle auditableHandle, 
			String[] properties, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		Auditable anAuditableState = (Auditable)txMediator.fetchState(auditableHandle, properties);
		if (anAuditableState == null) {
			throw new ItemNotFoundException (auditableHandle);
		}
		return anAuditableState;
	}
	
	// Returns handles for every stored state of one item. An item with no states raises
	// ItemNotFoundException.
	public IAuditableHandle [] fetchAllStates(final IAuditableHandle auditableHandle) throws TeamRepositoryException {
		if (auditableHandle == null) 
			throw new IllegalArgumentException ("Auditable Handle must not be null"); //$NON-NLS-1$
		if (!isValidItemHandle(auditableHandle))
			throw new IllegalArgumentException ("Item Id must not be null");  //$NON-NLS-1$
	
		Object finalResult  = getInternalTransactionService().runInTransaction (true, new IRepositoryRunnable () {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Object result = doFetchAllAuditableStates((AuditableHandle)auditableHandle, txMediator);
				return result;
			}
		});
		return (IAuditableHandle [])finalResult;
	}

	/**
	 * Fetch all historied items (aka auditables) in the repository for the given auditable handles
	 * @param auditableHandles Handles of the auditables to be fetched, must have same item type(item class)
	 * @throws TeamRepositoryException 
	 */
	public IAuditableHandle [] fetchMultipleAllStates(final IAuditableHandle auditableHandles[]) throws TeamRepositoryException {
		// Every handle needs an item id and exactly the same item type as the first one, which is
		// stricter than the table-hierarchy rule used by fetchItems. An empty array returns an
		// empty array, and unlike the single-handle form no not-found check is applied to the
		// result.
		if (auditableHandles == null) 
			throw new IllegalArgumentException ("Auditable Handles must not be null"); //$NON-NLS-1$
		
		if (auditableHandles.length == 0)
			return new IAuditableHandle[0];
		
		IItemType t = auditableHandles[0].getItemType();
		
		for (IAuditableHandle h: auditableHandles) {
			if (!isValidItemHandle(h))
				throw new IllegalArgumentException ("Item Id must not be null");  //$NON-NLS-1$
			if (!h.getItemType().equals(t))
				throw new IllegalArgumentException("Differing item types found in 'auditableHandles':  '" + t.getName() + "' and '" + h.getItemType().getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	
		Object finalResult  = getInternalTransactionService().runInTransaction (true, new IRepositoryRunnable () {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Object result = doFetchAllAuditableStates((AuditableHandle[])ItemUtil.cast(auditableHandles, AuditableHandle[].class), txMediator);
				return result;
			}
		});
		return (IAuditableHandle [])finalResult;
	}

	// Same as fetchAllStates but limited to the states the mediator reports as modified since the
	// timestamp. No matching states raises ItemNotFoundException.
	public IAuditableHandle [] fetchStatesModifiedSince(final IAuditableHandle auditableHandle, final Timestamp modifiedSince) throws TeamRepositoryException {
		if (auditableHandle == null) 
			throw new IllegalArgumentException ("Auditable Handle must not be null"); //$NON-NLS-1$
		
		if (modifiedSince == null) 
			throw new IllegalArgumentException ("Modified Since must not be null"); //$NON-NLS-1$
		
		if (!isValidItemHandle(auditableHandle))
			throw new IllegalArgumentException ("Item Id must not be null");  //$NON-NLS-1$
	
		Object finalResult  = getInternalTransactionService().runInTransaction (true, new IRepositoryRunnable () {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Object result = doFetchModifiedAuditableStatesSince((AuditableHandle)auditableHandle, modifiedSince, txMediator);
				return result;
			}
		});
		return (IAuditableHandle [])finalResult;
	}

	// A null or empty history means the item is unknown, which is reported as not found.
	private IAuditableHandle[] doFetchAllAuditableStates(AuditableHandle auditableHandle, 
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		IItemHandle [] historiedItems = txMediator.fetchAllStates(auditableHandle);
		if (historiedItems == null || historiedItems.length == 0) {
			throw new ItemNotFoundException (auditableHandle);
		} 
		return convertToAuditableArray (historiedItems);
	}
	
	private IAuditableHandle[] doFetchAllAuditableStates(AuditableHandle[] auditableHandles, 			
			IRepositoryDataMediator txMediator)  throws TeamRepositoryException {
		IItemHandle [] historiedItems = txMediator.fetchAllStates(auditableHandles);
		return (IAuditableHandle[])ItemUtil.cast(historiedItems, IAuditableHandle[].class);
	}	
	
	
	private IAuditableHandle[] doFetchModifiedAuditableStatesSince(AuditableHandle auditableHandle, 
			Timestamp modifiedSince, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		IItemHandle [] historiedItems = txMediator.fetchStatesModifiedSince(auditableHandle, modifiedSince);
		if (historiedItems == null || historiedItems.length == 0) {
			throw new ItemNotFoundException (auditableHandle);
		} 
		return convertToAuditableArray (historiedItems);
	}
	
	private IAuditableHandle[] convertToAuditableArray (IItemHandle [] historiedItems) {
		return (IAuditableHandle[])ItemUtil.cast (historiedItems, IAuditableHandle[].class);
	}
	
	// Result positions follow the input handles and are matched by state id, so two handles for
	// different states of one item get different entries.
	public IAuditable[] fetchStates(IAuditableHandle[] auditableHandles, String[] properties) throws TeamRepositoryException {
		IFetchResult fetchResult = fetchStatesPermissionAware(auditableHandles, properties);
		IAuditable[] result = new IAuditable[auditableHandles.length];
		populateResultArray(fetchResult, auditableHandles, result, true);
		return result;
	}
	
	// Validation order: null array, then an empty array returning an empty result, the 2048 limit,
	// item and state ids on every handle, the same table hierarchy, and finally property names.
	// Unlike fetchItems, mixed hierarchies are rejected even with the COMPLETE array.
	public IFetchResult fetchStatesPermissionAware(final IAuditableHandle auditableHandles[], String[] properties) throws TeamRepositoryException {
		IFetchResult result = RepositoryFactory.eINSTANCE.createFetchResult();
		if (auditableHandles == null)
			throw new IllegalArgumentException ("Item State Handles must not be null"); //$NON-NLS-1$
		//see fetchItems for comment as to accept/allow empty case as legit..
		if (auditableHandles.length == 0)
			return result;
		if (auditableHandles.length > 2048){
			String msg = "Auditable State Handle array cannot exceed {0} elements."; //$NON-NLS-1$
			throw new IllegalArgumentException(NLS.bind(msg, Integer.valueOf(2048)));
			}
		if (!isValidStateHandles(auditableHandles) )
			throw new IllegalArgumentException ("Item ID and State ID must not be null"); //$NON-NLS-1$
		if (!isSameItemType(auditableHandles))
			throw new IllegalArgumentException ("Item Handles must be of the same item type or in the same hierarchy"); //$NON-NLS-1$
		assertValidPropertyNames(auditableHandles, properties);
		
		final String[] expandedProperties = ItemUtil.expandPropertiesForStateExtensions(getCommonItemType(auditableHandles), properties);
		
		Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				Object rslt = doFetchStates (auditableHandles, expandedProperties, txMediator);
				return rslt;
			}
		});
		return (IFetchResult)finalResult;
	}
	
	// Two types count as the same hierarchy when the mapping service reports that they share a
	// table.
	private boolean sameHierarchy (IItemHandle a, IItemHandle b) {
		return getMappingService().sharesTable(a.getItemType(), b.getItemType());
	}
	
	// The item class of the table map that stores the given type.
	private EClass baseClass (IItemType itemType){
		ItemTableMap tblMap = getMappingService().getTableMapFor(itemType);
		return tblMap.getItemClass();
	}
	
	// Resolves the base class back to an item type by class name and package namespace URI.
	private IItemType baseType (IItemType itemType){
		EClass baseClass = baseClass(itemType);
		return (IItemType.IRegistry.INSTANCE.getItemType( baseClass.getName(), baseClass.getEPackage().getNsURI()));
	}
	
	// Compares each handle with the first one only. A null or empty input counts as uniform.
	private boolean isSameItemType(IItemHandle[] itemStateHandles) {
		if (itemStateHandles == null || itemStateHandles.length == 0)
			return true;

		IItemHandle first = itemStateHandles[0];
		IItemHandle next = null;
		for (int i = 1; i < itemStateHandles.length; i++) {
			next = (IItemHandle) itemStateHandles[i];
			if (! sameHierarchy(first, next))
				return false;
		}
		return true;
	}	

	// No mediator is passed to buildFetchResult, so missing states are never retried in the common
	// configuration. They go straight to not found or to the unset-configuration error.
	private IFetchResult doFetchStates(IAuditableHandle auditableHandles[], 
			String[] properties, 
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {

		List<IAuditableHandle> handles = Arrays.asList(auditableHandles);

		List<Item> itemStates = txMediator.fetchStates(handles, properties);
		if (itemStates == null) {
			return null;
		}
		
		return buildFetchResult(auditableHandles, (Item[])itemStates.toArray(new Auditable[itemStates.size()]), properties, null);
	}


	// Rejects simple items and returns the mediator's list as an array, so the order and length of
	// the result are whatever the mediator returns, not matched to the input. A null list becomes
	// an empty array. Property names are not validated here.
	@Deprecated
	public IItem [] fetchStates2(final IItemHandle itemStateHandles[], final String[] properties) throws TeamRepositoryException {
		if (itemStateHandles == null)
			throw new IllegalArgumentException ("Item State Handles must not be null"); //$NON-NLS-1$
		//see fetchItems comment as to accept/allow empty case as legit..
		if (itemStateHandles.length == 0)
			return new IItem[0];
		if (itemStateHandles.length > 2048){
			String msg = "Item State Handles array cannot exceed {0} elements."; //$NON-NLS-1$
			throw new IllegalArgumentException(NLS.bind(msg, Integer.valueOf(2048)));
			}
		//we do not do any further valid props check at this point as we don't yet know if the 
		//state handles are known by internal lingo of simple item 
		//val property check is done downstream once a resolution is done to auditable and isSimple status
		for(int i=0; i<itemStateHandles.length; i++) {
			IItemHandle handle = itemStateHandles[i];
			if (handle == null)
				throw new IllegalArgumentException ("Item State Handle must not be null"); //$NON-NLS-1$
			if (handle.getItemId() == null)
				throw new IllegalArgumentException ("Item ID not be null: " + handle.toString()); //$NON-NLS-1$
			if (handle.getStateId() == null)
				throw new IllegalArgumentException ("State ID not be null: " + handle.toString()); //$NON-NLS-1$
			if (handle.isSimple())
				throw new IllegalArgumentException ("SimpleItems not supported: " + handle.toString()); //$NON-NLS-1$
		}
		
		List<IItemHandle> handlesList = Arrays.asList(itemStateHandles);
		IRepositoryRunnable<List<Item>> block = new IRepositoryRunnable<List<Item>>() {
			public List<Item> run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				List<Item> itemStates = txMediator.fetchStates(handlesList, properties);
				return itemStates;
			}
		};
		
		IInternalPrimitiveTransactionService svc = getInternalTransactionService();
		List<Item> itemsList = svc.runInTransaction(true, block);

		if (itemsList == null) {
			return new IItem[0];
		} 

		Item[] results = new Item[itemsList.size()];
		results = (Item[]) itemsList.toArray(results);
		return results;
	}
	
	public void deleteItem (final IItemHandle itemHandle) throws TeamRepositoryException {
		if (itemHandle == null)
			throw new IllegalArgumentException ("Item to be deleted must not be null"); //$NON-NLS-1$
		if (! isValidItemHandle(itemHandle))
			throw new IllegalArgumentException ("Item ID must not be null"); //$NON-NLS-1$
		if (!itemHandle.isAuditable() && !itemHandle.isSimple() ) 
			throw new IllegalArgumentException ("DeleteItem() must be used on an Auditable or a Simple Item"); //$NON-NLS-1$
		// The write check runs on the caller's thread before the transaction; the permission check
		// runs inside it, in doDeleteItem.
		assertWriteAllowed(itemHandle);
		getInternalTransactionService().runInTransaction (false, new IRepositoryRunnable() {

			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				doDeleteItem(itemHandle, txMediator);
				return null;
			}
			});
	}
	
	// In deferred mode the deletion is queued in the transaction. Otherwise it is issued at once,
	// dispatched by whether the handle is auditable or simple. In both modes the authenticated
	// contributor is passed as the deleter.
	private void doDeleteItem (final IItemHandle itemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		assertPermission("JazzUsers"); //$NON-NLS-1$
		ContributorHandle authenticatedContributorHandle = (ContributorHandle) getAuthenticatedContributor();
		
		if (enableDeferredMode) {
			txMediator.deleteItemInTxn(itemHandle, authenticatedContributorHandle);
		}
		else {
			if (itemHandle.isAuditable())
				txMediator.delete((AuditableHandle)itemHandle, authenticatedContributorHandle);
			else
				txMediator.delete((SimpleItemHandle)itemHandle, authenticatedContributorHandle);
		}
	}
	
	// The runnable returns the handle when the item exists and null otherwise, and the caller
	// turns that into a boolean. Existence is checked first in the active configuration and then,
	// on configuration-aware servers for types allowed there, in the common configuration. If
	// neither check finds the item and the first one failed because no configuration was set, that
	// failure is rethrown instead of returning false.
	public boolean itemExists (final IItemHandle itemHandle) throws TeamRepositoryException {
		
		if (itemHandle == null)
			throw new IllegalArgumentException ("Item Handle must not be null"); //$NON-NLS-1$
		if( !isValidItemHandle(itemHandle))
			throw new IllegalArgumentException ("Item ID must not be null"); //$NON-NLS-1$
		
		Object result = getInternalTransactionService().runInTransaction (true, new IRepositoryRunnable() {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				
				UnsetConfigurationException originalException = null;
				try {
					if(txMediator.itemExists(itemHandle))
						return itemHandle;
				} catch(UnsetConfigurationException e) {
					originalException = e;
				}
				
				if (SimpleServerDescription.INSTANCE.isConfigurationAware() && itemHandle.getItemType().isStoreableInCommonConfiguration()) {
					Callable<Boolean> block = new Callable<Boolean>() {
						public Boolean call() throws TeamRepositoryException {
							return txMediator.itemExists(itemHandle);			
						}
					};
					boolean itemExistsInCommonConfiguration = runWithActiveConfiguration(block, getCommonConfiguration());
					
					if(itemExistsInCommonConfiguration)
						return itemHandle;
				}
		
				if(originalException != null) throw originalException;
				
				return null;
			}
		});
			
		if (result == null)
			return false;
		else
			return true;
	}
	
	@Override
	public IItemHandle fetchStateHandle(final IItemHandle itemHandle) throws TeamRepositoryException {
		if (itemHandle == null)
			throw new IllegalArgumentException ("itemHandle must not be null"); //$NON-NLS-1$
		if (!isValidItemHandle(itemHandle))
			throw new IllegalArgumentException ("itemHandle's item ID must not be null"); //$NON-NLS-1$
		if (itemHandle.isUnmanaged())
			throw new IllegalArgumentException ("itemHandle must be an Auditable or Simple Item"); //$NON-NLS-1$
		// The single handle is passed as a one-element varargs array, so index 0 holds its current
		// state handle, or null when none was found.
		return doFetchStateHandles(itemHandle)[0];
	}

	// Checks for nulls and item ids before the 2048 limit, then rejects unmanaged handles. An
	// empty array returns an empty array without starting a transaction.
	@Override
	public IItemHandle[] fetchStateHandles(final IItemHandle... itemHandles)
			throws TeamRepositoryException {
		if (itemHandles == null)
			throw new IllegalArgumentException ("itemHandles must not be null"); //$NON-NLS-1$
		if (itemHandles.length == 0)
			return new IItemHandle[0];
		if (!isValidItemHandles(itemHandles))
			throw new IllegalArgumentException ("itemHandles' elements must not be null or have null item ID"); //$NON-NLS-1$
		if (itemHandles.length > 2048)
			throw new IllegalArgumentException (NLS.bind("itemHandles' size must not exceed {0}", Integer.valueOf(2048))); //$NON-NLS-1$
		for (IItemHandle itemHandle : itemHandles) {
			if (itemHandle.isUnmanaged()) 
				throw new IllegalArgumentException ("itemHandles' elements must all be Auditables or Simple Items"); //$NON-NLS-1$
		}
		return doFetchStateHandles(itemHandles);
	}
	
	// Returns one entry per input handle, in input order. Handles the mediator cannot resolve, or
	// all of them when it throws because no configuration is set, are retried together in the
	// common configuration on configuration-aware servers for types stored there. The retry's
	// answers are written back by item id.
	private IItemHandle[] doFetchStateHandles (final IItemHandle... itemHandles) throws TeamRepositoryException {
		IItemHandle[] stateHandles = getInternalTransactionService().runInTransaction (true, new IRepositoryRunnable<IItemHandle[]>() {
			public IItemHandle[] run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {

				IItemHandle[] stateHandles = null;
				try {
					stateHandles = txMediator.fetchStateHandles(itemHandles);
				} catch(UnsetConfigurationException exception) {
					// A fresh array of nulls marks every handle as missing, so the retry below
					// covers all of them.
					stateHandles = new IItemHandle[itemHandles.length];
				}
				
				if (SimpleServerDescription.INSTANCE.isConfigurationAware()) {
					Map<UUID,Integer> missingMap = null;
					List<IItemHandle> missingList = null;
					for(int i=0; i<itemHandles.length; i++) {
						// The map remembers each missing handle's position by item id, so each
						// answer from the retry can be written back to the right slot.
						if((stateHandles[i] == null) && itemHandles[i].getItemType().isStoreableInCommonConfiguration()) {
							if(missingMap == null) {
								missingMap = new HashMap<UUID,Integer>();
								missingList = new ArrayList<IItemHandle>();
							}
							missingMap.put(itemHandles[i].getItemId(), i);
							missingList.add(itemHandles[i]);
						}
					}
					
					if(missingMap != null) {
						final IItemHandle[] missing = missingList.toArray(new IItemHandle[missingList.size()]);
						
						Callable<IItemHandle[]> block = new Callable<IItemHandle[]>()  {
							public IItemHandle[] call() throws TeamRepositoryException {
								return txMediator.fetchStateHandles(missing);
							}
						};
						
						IItemHandle[] stateHandlesInCommonConfiguration = (IItemHandle[])runWithActiveConfiguration(block, getCommonConfiguration());
						for(IItemHandle stateHandleInCommonConfiguration : stateHandlesInCommonConfiguration) {
							// A null answer from the retry leaves its slot null.
							if(stateHandleInCommonConfiguration != null) {
								Integer index = missingMap.get(stateHandleInCommonConfiguration.getItemId());
								if(index != null)
									stateHandles[index] = stateHandleInCommonConfiguration;
							}
						}
					}
				}
				
				return stateHandles;
			}
		});
		
		return stateHandles;
	}


	// Saves through the mediator's in-transaction path and returns a handle carrying the new state
	// id the mediator reports. The working copy must have an item id, be a working copy, and not
	// be redacted. The context check and write check run before the transaction and the permission
	// check runs inside it. The history of the item is kept.
	public IItemHandle saveItemInTxn (final IItem workingCopy) throws TeamRepositoryException {
				
		if (workingCopy == null)
			throw new IllegalArgumentException ("Item must not be null"); //$NON-NLS-1$
		if (!isValidItemHandle(workingCopy))
			throw new IllegalArgumentException ("Item id must not be null"); //$NON-NLS-1$
		if (!workingCopy.isWorkingCopy())
			throw new IllegalArgumentException ("Item to be saved must be a working copy" ); //$NON-NLS-1$
		if( workingCopy.isRedactedCopy() )
			throw new IllegalArgumentException("Item to be saved must not have been redacted");  //$NON-NLS-1$
		
		checkContext(workingCopy);
		assertWriteAllowed(workingCopy);
		
		final IContributorHandle authenticatedContributorHandle = getAuthenticatedContributor();
		Object result = getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
		public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doSaveItemInTxn (workingCopy, authenticatedContributorHandle, txMediator, false /* no history removal */);
			}
		});
		
		UUID stateId = (UUID)result; 
		return workingCopy.getItemType().createItemHandle(workingCopy.getItemId(), stateId);
	}
	
	// Converts the authenticated contributor's identities into a UUID array, or passes null when
	// there are none. The context verifier then checks the working copy's context against them,
	// using the query service and the read-only context service.
	private void checkContext(final IItem workingCopy) throws TeamRepositoryException {
		IServerQueryService queryService = getQueryService();
		IInternalReadOnlyContextManagerService internalContextManagerService = getInternalReadOnlyContextManagerService();
		List<IContributorIdentity> authenticatedContributorIds = getAuthenticatedContributorIdentities();		
		UUID[] ids;
		
		if(authenticatedContributorIds!=null) {
			ids = new UUID[authenticatedContributorIds.size()];
			int i=0;
			for(IContributorIdentity id : authenticatedContributorIds) {
				ids[i++] = id.getId();
			}
		} else {
			ids = null;
		}
		ContextVerifier.INSTANCE.checkContext(workingCopy, ids, queryService, internalContextManagerService);
	}

	// Checks the permission inside the transaction, then lets the mediator store the item and its
	// content with the content service. The mediator returns the new state id.
	private UUID doSaveItemInTxn (final IItem item, 
			final IContributorHandle authenticatedContributorHandle, 
			IRepositoryDataMediator txMediator,
			boolean deleteHistory) throws TeamRepositoryException {

		assertPermission("JazzUsers"); //$NON-NLS-1$
		UUID stateid = txMediator.saveItemInTxn (item, authenticatedContributorHandle, getContentService(), deleteHistory);
		return stateid;
	}
	
	// Unlike deleteItem, this always queues the deletion in the transaction, whatever the
	// deferred-mode setting, and it does not restrict the handle to auditable or simple items.
	public void deleteItemInTxn (final IItemHandle itemHandle) throws TeamRepositoryException {
		
		if (itemHandle == null)
			throw new IllegalArgumentException ("Handle must not be null"); //$NON-NLS-1$
		if (!isValidItemHandle(itemHandle))
			throw new IllegalArgumentException ("Item id must not be null"); //$NON-NLS-1$
		
		assertWriteAllowed(itemHandle);		

		final IContributorHandle authenticatedContributorHandle = getAuthenticatedContributor();
		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				doDeleteItemInTxn (itemHandle, authenticatedContributorHandle, txMediator);
				return null;
				}
			});

	}
	
	private void doDeleteItemInTxn (final IItemHandle itemHandle, 
			final IContributorHandle authContributorHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		assertPermission ("JazzUsers"); //$NON-NLS-1$
		txMediator.deleteItemInTxn (itemHandle, authContributorHandle);   
	}
	
	
	// Refused with a checked exception when the deferredItemInsertsMode property is true; the
	// message includes the item id. Otherwise the write check runs before the transaction and the
	// work happens in doDeleteHistory.
	@Override
	public IAuditable deleteHistory (final IAuditableHandle auditableHandle) throws TeamRepositoryException {
		if (auditableHandle == null)
			throw new IllegalArgumentException ("Handle must not be null"); //$NON-NLS-1$
		if (!isValidItemHandle(auditableHandle))
			throw new IllegalArgumentException ("Item id must not be null"); //$NON-NLS-1$
		if (RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.deferredItemInsertsMode")) //$NON-NLS-1$
			throw new TeamRepositoryException (Messages.getServerString("RepositoryItemService.DisabledDeleteHistory") + " " + auditableHandle.getItemId().getUuidValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertWriteAllowed(auditableHandle);
		
		return getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable<IAuditable>() {
			public IAuditable run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doDeleteHistory (auditableHandle, txMediator);
			}
		});
	}

	/**
	 * Deletes all history, except that the latest state of the given Auditable is made a root.
	 * If concurrent changes are detected, an IllegalArgumentException will be thrown.
	 */
	private IAuditable doDeleteHistory(final IAuditableHandle auditableHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		// Returns null when the item no longer exists and refuses when the handle names an older
		// state. The current state becomes a root: its predecessor is cleared, queued changes for
		// the item are executed, a new root state is saved with the history-clearing flag, and
		// then the mediator deletes the remaining history.
		assertPermission ("JazzUsers"); //$NON-NLS-1$
		
		Auditable auditable;
		try {
			auditable = (Auditable) doFetchItem((ItemHandle)auditableHandle, COMPLETE, txMediator);
		} catch (ItemNotFoundException e) {
			return null;
		}
		
		// check the state: we only support delete history when the auditable is in the current state
		if (!isAuditableCurrent(auditableHandle, auditable)) {
			throw new IllegalArgumentException(Messages.getServerString("RepositoryItemService.DeleteHistoryItemNotCurrent")); //$NON-NLS-1$
		}
		
		// get the working copy
		auditable = (Auditable) auditable.getWorkingCopy();
		
		// the auditable to work with has to be a root in the repository
		auditable.setPredecessor(null);
		
		// write any pending changes out to the database before this history delete
		if (txMediator.hasPendingChanges(auditableHandle)) {
			// Pending changes are executed only when the mediator reports some for this item.
			txMediator.executePendingChanges();
		}
		
		// save the new state before deleting the old records
		auditable = doSaveAuditable(auditable, txMediator, true);
		
		// delete all history records belonging to this auditable.
		ContributorHandle authenticatedContributorHandle = (ContributorHandle) getAuthenticatedContributor();
		// The handle is taken from the newly saved root state, and that new state is what the
		// method returns.
		txMediator.deleteHistory((AuditableHandle)auditable.getItemHandle(), authenticatedContributorHandle, getMappingService());
		
		return auditable;
		
	}
	
	// The fetched auditable is the current state. A handle without a state id always matches it; a
	// handle with one matches only when both state ids are equal.
	private boolean isAuditableCurrent(final IAuditableHandle auditableHandle, final IAuditable auditable) {
		UUID auditableStateId = auditableHandle.getStateId();
		
		// a handle without a state id refers to the current state
		if (auditableStateId == null) {
			return true;
		}
		
		if (!auditable.getStateId().equals(auditableStateId)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the state handles saved in the current transaction, as tracked by the
	 * {@link IRepositoryDataMediator}.
	 */	
	public java.util.List<IItemHandle> statesSavedInTxn() throws TeamRepositoryException  {
		// The transaction service validates the current transaction before the permission check.
		// The list returned is the mediator's record of the states saved in this transaction.
		getTransactionService().checkValidTransaction(4);
		assertPermission("JazzUsers"); //$NON-NLS-1$
		
		IRepositoryRunnable block = new IRepositoryRunnable() {
			  public Object run(IRepositoryDataMediator txMediator) 
			         				throws TeamRepositoryException {
				  List<IItemHandle> result = txMediator.statesSavedInTxn();
				  return result;
			  }
			};
			
		Object finalResult  = getInternalTransactionService().runInTransaction(false, block);
		
		return (List<IItemHandle>)finalResult;
	}
	
	/*
	 * Visits the pending changes of the transaction to collect the saved and deleted items
	 * matching the filter.
	 */
	public void itemsModifiedInTxn (final Object filter, final List<IItemHandle> itemsSaved, final List<IItemHandle> itemsDeleted) throws TeamRepositoryException {
		// Fills the caller's two lists by visiting the transaction's pending changes. A null
		// filter keeps everything, an item type keeps changes to instances of that type, and a
		// query hands the choice to a query-based visitor. Any other filter is rejected before the
		// transaction starts. Only the latest pending state of each item is reported as saved.
		assertPermission("JazzUsers"); //$NON-NLS-1$
		
		IRepositoryDataMediator.PendingChangesVisitor visitor;

		if (filter == null) {
			visitor = new IRepositoryDataMediator.PendingChangesVisitor() {
				public void acceptDelete(IItemHandle handle) {
					IItemType type = handle.getItemType();
					// Deleted items are reported by item id only; the state id is dropped from the
					// handle.
					IItemHandle h2 = type.createItemHandle(handle.getItemId(),null);
					itemsDeleted.add(h2);
				}

				public void acceptState(IItem state,boolean isLatest) {
					// Earlier states saved in the same transaction are ignored.
					if (!isLatest) return;
					IItemHandle handle = state.getItemHandle();
					itemsSaved.add(handle);
				}
			};
		} else if (filter instanceof IItemType) {
			final IItemType typeFilter = (IItemType)filter;
			visitor = new IRepositoryDataMediator.PendingChangesVisitor() {
				public void acceptDelete(IItemHandle handle) {
					if (!ItemUtil.isInstanceOf(typeFilter,handle)) return;
					IItemType type = handle.getItemType();
					IItemHandle h2 = type.createItemHandle(handle.getItemId(),null);
					itemsDeleted.add(h2);
				}

				public void acceptState(IItem state,boolean isLatest) {
					if (!isLatest) return;
					if (!ItemUtil.isInstanceOf(typeFilter,state)) return;
					IItemHandle handle = state.getItemHandle();
					itemsSaved.add(handle);
				}
			};
		} else if (filter instanceof IQuery) {
			visitor = new ItemsModifiedByTxnAndQueried((IQuery)filter,itemsSaved,itemsDeleted);
		} else {
			throw new IllegalArgumentException("filter must be an IItemType or an IQuery, or null"); //$NON-NLS-1$
		}

		final IRepositoryDataMediator.PendingChangesVisitor finalVisitor = visitor;
		IRepositoryRunnable block = new IRepositoryRunnable() {
			  public Object run(IRepositoryDataMediator txMediator) 
			         				throws TeamRepositoryException {
				  	txMediator.visitPendingChanges(finalVisitor);
				  	return null;
			  	}
			};

		getInternalTransactionService().runInTransaction(true, block);
	}
	
	public void abortTxnIfModified ( final IManagedItemHandle requiredItemState) throws TeamRepositoryException {
		// The transaction service validates the current transaction before the handle checks. The
		// handle must name both an item and a state, and the mediator receives it inside the
		// transaction.
		getTransactionService().checkValidTransaction(4);
		if (requiredItemState == null)
			throw new IllegalArgumentException ("Handle must not be null"); //$NON-NLS-1$
		if (!isValidStateHandle(requiredItemState))
			throw new IllegalArgumentException ("itemId and stateId must not be null"); //$NON-NLS-1$
		
			IRepositoryRunnable block = new IRepositoryRunnable() {
				  public Object run(IRepositoryDataMediator txMediator) 
				         				throws TeamRepositoryException {
					  	txMediator.abortTxnIfModified(requiredItemState);
					  	return null;
				  	}
				};

		getInternalTransactionService().runInTransaction(false, block);
	}


	/* 
	 * Saves complete working copies as well as partial working copies. A partial working copy
	 * contains a subset of properties; the properties it has set are merged into the full
	 * base state before saving.
	 */
	public IManagedItem saveItem (final IManagedItem itemWorkingCopy) throws TeamRepositoryException {
		
		// The working copy must have an item id, be a working copy of an auditable or simple item,
		// and not be redacted. A new item must be complete, while an existing item may be a
		// partial copy. After the context and write checks, doSaveItem runs in a transaction and
		// its saved state is returned.
		if (itemWorkingCopy == null)
			throw new IllegalArgumentException ("Item must not be null"); //$NON-NLS-1$
		if (! isValidItemHandle(itemWorkingCopy))
			throw new IllegalArgumentException ("Item id must not be null"); //$NON-NLS-1$
		if (! itemWorkingCopy.isWorkingCopy())
			throw new IllegalArgumentException ("Item to be saved must be a working copy"); //$NON-NLS-1$
		if (!itemWorkingCopy.isSimple() && !itemWorkingCopy.isAuditable() ) 
			throw new IllegalArgumentException ("saveItem() must be used on an Auditable or a Simple Item"); //$NON-NLS-1$
		if (itemWorkingCopy.isNewItem() && !itemWorkingCopy.isComplete())
			throw new IllegalArgumentException ("New item to be saved must be complete"); //$NON-NLS-1$
		if( itemWorkingCopy.isRedactedCopy() )
			throw new IllegalArgumentException("Item to be saved must not have been redacted"); //$NON-NLS-1$
		
		checkContext(itemWorkingCopy);
		assertWriteAllowed(itemWorkingCopy);
		
		IManagedItem finalResult  = getInternalTransactionService().runInTransaction (false, new IRepositoryRunnable<IManagedItem>() {
			public IManagedItem run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doSaveItem(itemWorkingCopy, txMediator);
			}
		});
		
		return finalResult;
	}
	
	private IManagedItem doSaveItem(IItem workingCopy, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		// Deferred mode stores the working copy through the mediator's in-transaction save, then
		// reads the new state back with the working copy's fetch properties, so callers get the
		// same shape of result as in immediate mode.
		if (enableDeferredMode) {
			IContributorHandle authenticatedContributorHandle = getAuthenticatedContributor();
			// fully deferred save:
			UUID stateId = doSaveItemInTxn(workingCopy, authenticatedContributorHandle, txMediator, false /* don't remove any previous states for the specified item id */);
			IItemType type = workingCopy.getItemType();
			IItemHandle handle = type.createItemHandle(workingCopy.getItemId(), stateId);
			
			// Return a fully populated item, just like what the immediate save returns.
			String[] propertiesToFetch = ItemFetchUtils.getFetchItemProperties(workingCopy);
			Item item = txMediator.fetchItem((ItemHandle)handle, propertiesToFetch);
			return (IManagedItem)item;
		}
		
		Item item = null;
		// Immediate mode builds the successor state here, chosen by whether the copy is auditable
		// or simple.
		if (workingCopy.isAuditable()) {
			item = doSaveAuditable((Auditable)workingCopy, txMediator, false);
		}
		else {
			item = doSaveSimpleItem((SimpleItem)workingCopy, txMediator);
		}
		
		if (item != null) {
			// For a partial working copy, the saved full state is copied and every persistent
			// feature the working copy did not set is unset in the copy, so the returned item is
			// partial in the same way as the input. Example: saving a copy that holds only a name
			// returns a state whose only persistent feature set is that name.
			if (!workingCopy.isComplete()) {
				// restore image matching
				item = (Item)EcoreUtil.copy((EObject)item);
				EObject orig = (EObject) workingCopy;
				EObject newState = (EObject) item;
				for (Iterator iter = orig.eClass().getEAllStructuralFeatures().iterator(); iter.hasNext();) {
					EStructuralFeature feature = (EStructuralFeature) iter.next();
					if (ItemUtil.isPersistent(newState.eClass(), feature)) {
						if (!orig.eIsSet(feature)) {
							newState.eUnset(feature);
						}
					}
				}
			}
			// The returned state is made immutable and protected before it leaves the transaction.
			item.makeImmutable();
			item.protect();
		}
		
		return (IManagedItem)item;
	}

	
	// Copies the working copy, assigns ids to its helper objects, and merges it into the full base
	// state when it is partial. It then derives a successor with a new state id and timestamps,
	// applies any requested state id and modification time, flattens references, and saves the
	// content and then the item. A new item is created with no predecessor; an existing one is
	// saved as its next state.
	private Auditable doSaveAuditable ( Auditable auditableWorkingCopy, IRepositoryDataMediator txMediator, boolean clearHistory) throws TeamRepositoryException {
		assertPermission("JazzUsers"); //$NON-NLS-1$
		
		// set ids on new collections and fetch full item
		Auditable tempAuditableWorkingCopy = cloneAuditable(auditableWorkingCopy);
		ItemEmfUtils.setIdOfAllHelpers(tempAuditableWorkingCopy, auditableWorkingCopy.isNewItem());
		// A complete copy passes through unchanged; a partial one is laid over a fetched complete
		// base state.
		Auditable fullItem = (Auditable)convertItemToFullState(tempAuditableWorkingCopy, txMediator);
		// apply changes from working copy to full item
		Auditable newState = createAuditableSuccessor(fullItem, tempAuditableWorkingCopy, clearHistory);
		// handle updates that need to occur on the working copy itself
		UUID requestedStateId = auditableWorkingCopy.getRequestedStateId();
		// Requested values replace the generated state id and timestamp after the successor is
		// built, so they win over populateBaseItemFields.
		if (requestedStateId != null) newState.setStateId(requestedStateId);
		Timestamp requestedModified = auditableWorkingCopy.getRequestedModified();
		if (requestedModified != null) newState.setModified(requestedModified);

		ItemEmfUtils.INSTANCE.dissolveAndBundleReferencesDepthZero((EObject) newState, null);
		
		if( auditableWorkingCopy.isNewItem() ){
			newState.setPredecessor(null);
			
			// Content is saved before the item in both branches.
			getContentService().saveAllContent(newState, txMediator);
			
			txMediator.createAuditable(newState);
		}else{
			getContentService().saveAllContent(newState, txMediator);
			
			txMediator.saveAuditable(newState);
		}
		
		return newState;
		
	}

	// Takes an EMF copy and then sets the working-copy predecessor links and the working-copy and
	// redacted flags again from the source, so the clone carries them for the save steps that
	// follow.
	private Auditable cloneAuditable(Auditable auditable) {
		Auditable clonedAuditable = (Auditable) EcoreUtil.copy((EObject) auditable);
		
		clonedAuditable.setWorkingCopyMergePredecessor(auditable.getWorkingCopyMergePredecessor());
		clonedAuditable.setWorkingCopyPredecessor(auditable.getWorkingCopyPredecessor());
		clonedAuditable.setWorkingCopy(auditable.isWorkingCopy());
		clonedAuditable.setRedactedCopy(auditable.isRedactedCopy());
		
		return clonedAuditable;
	}

	// Returns a complete state with the partial copy's changes applied. For auditable working
	// copies the base is the stored state the copy was made from; for other items it is their own
	// handle. Every persistent feature set on the partial copy replaces the base value, and unset
	// features keep the stored value. Example: a partial copy that sets only a description yields
	// the stored item with the new description.
	private Item convertItemToFullState(Item partialState, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		// merge the incomplete working copies into a complete working copy so we can
		// save the result
		if (partialState.isComplete()) return partialState;
		
		// find the base state handle to fetch the full state
		ItemHandle baseState;
		// An auditable working copy records its predecessor state id, which names the exact base
		// state to fetch.
		if (partialState instanceof Auditable && ((Auditable)partialState).isWorkingCopy()) {
			baseState = ItemUtil.createItemHandle((ItemType)partialState.getItemType(),
					partialState.getItemId(), ((Auditable)partialState).getWorkingCopyPredecessor());
		} else
			baseState = (ItemHandle)partialState;
		
		// fetch the full state
		Item fullBaseState;
		// These calls go through the public fetch methods, so their validation and, for fetchItem,
		// the common-configuration fallback apply.
		if(baseState.isAuditable())
			fullBaseState = (Item)fetchState((IAuditableHandle)baseState, COMPLETE);
		else
			fullBaseState = (Item)fetchItem(baseState, COMPLETE);
		
		// replace the full state with items from the partial state
		EObject fullBaseStateEObject = EcoreUtil.copy((EObject) fullBaseState);   
        EObject partialStateEObject = EcoreUtil.copy((EObject) partialState);
        // A simple item's merged result takes the partial copy's predecessor rather than the one
        // on the fetched state.
        if(fullBaseState.isSimple()) 
            ((SimpleItem)fullBaseStateEObject).setPredecessor(((SimpleItem)partialState).getPredecessor());

		// The loop runs over the partial copy's features but checks persistence against the base
		// state's class, so only stored features are merged.
		for (Iterator iter = partialStateEObject.eClass().getEAllStructuralFeatures().iterator(); iter.hasNext();) {
		    EStructuralFeature feature = (EStructuralFeature) iter.next();
		    if (ItemUtil.isPersistent(fullBaseStateEObject.eClass(), feature)) {
		        if ( partialStateEObject.eIsSet(feature) ) {
		            fullBaseStateEObject.eSet(feature, partialStateEObject.eGet(feature));
		        } 
		    }
		}
		
		return (Item)fullBaseStateEObject;
	}

	/**
	 * Create a successor of the full working copy. The predecessor links are taken from the
	 * passed-in working copy.
	 * 
	 * @param fullWorkingCopy the complete working copy to create the successor from
	 * @param passedInWorkingCopy the working copy as passed in by the caller
	 * @param clearHistory true if the successor is to become a root in the repository
	 */
	private Auditable createAuditableSuccessor (Auditable fullWorkingCopy, Auditable passedInWorkingCopy, boolean clearHistory) throws TeamRepositoryException {		
		// The successor is a copy of the full working copy with a new state id, contributor and
		// timestamp, and it is no longer marked as a working copy.
		Auditable successorState = (Auditable)createItemSuccessor (fullWorkingCopy);
		successorState.setWorkingCopy(false);

		// When clearing history, the successor has no predecessor but keeps the working-copy
		// predecessor. Otherwise that link becomes the real predecessor and the working-copy link
		// is cleared. Example: a copy made from state S becomes a successor of S in the normal
		// case.
		if(clearHistory) {
			successorState.setPredecessor(null);
			successorState.setWorkingCopyPredecessor(passedInWorkingCopy.getWorkingCopyPredecessor());
		} else {
			successorState.setPredecessor(passedInWorkingCopy.getWorkingCopyPredecessor());
			successorState.setWorkingCopyPredecessor(null);
		}
		
		// The merge predecessor moves from the working-copy link to the real link in both cases.
		successorState.setMergePredecessor(passedInWorkingCopy.getWorkingCopyMergePredecessor());
		successorState.setWorkingCopyMergePredecessor(null);
		return successorState;
	}
	
	@SuppressWarnings("unchecked")//I is always of generic type ManagedItem
	private <I extends ManagedItem> I createItemSuccessor (I aItem) throws TeamRepositoryException {
		/* Create a successor in identical containment with the passed in item. */
		I successorState = (I)EcoreUtil.copy( (EObject) aItem );

		populateBaseItemFields(successorState);
		return successorState;
	}
	
	// Every new state built in this class passes through here. It receives a new random state id,
	// the authenticated contributor, the time service's current timestamp, and configuration
	// fields when it is configuration-aware; fixDerivedProperties runs last, after those fields
	// are set.
	private void populateBaseItemFields ( ManagedItem item) throws TeamRepositoryException {
        
		// establish a new UUID and modified timestamp
        item.setStateId(UUID.generate());
		item.setModifiedBy(getAuthenticatedContributor());
		item.setModified (getService (ITimeService.class).getCurrentTimestamp());
		if(item.isConfigurationAware())
			populateBaseConfigurationAwareItemFields ((IConfigurationAwareItem)item);
		item.fixDerivedProperties();
	}
	
	// Stamps component and change set ids from the current configuration. Nothing is stamped when
	// there is no configuration or it is the common configuration. A configuration without a
	// component, or a change-set configuration without a change set, is an internal error. For a
	// configuration that is not a change set, the change set id is set to null.
	private void populateBaseConfigurationAwareItemFields (IConfigurationAwareItem item) throws InternalRepositoryException {
		IConfiguration configuration = TeamServiceContext.getCurrent().getConfiguration();
		if( configuration== null || configuration.getItemId().equals(getCommonConfiguration().getItemId()) ) 
			return;
		if (configuration.getComponent() == null)
			throw new InternalRepositoryException ("Configuration has no component: " + configuration) ; //$NON-NLS-1$
		UUID componentId = configuration.getComponent().getItemId();
		UUID changeSetId = null;
		if (configuration.isChangeSet()) {
			if (configuration.getChangeSet() == null)
				throw new InternalRepositoryException ("Change set configuration has no change set: " + configuration);  //$NON-NLS-1$
			changeSetId = configuration.getChangeSet().getItemId();
		}
		
		if (item.isAuditable()) {
			ConfigurationAwareAuditable auditable = (ConfigurationAwareAuditable) item;
			auditable.setComponentId(componentId);
			auditable.setChangeSetId(changeSetId);
		}
		else {
			ConfigurationAwareSimpleItem simpleItem = (ConfigurationAwareSimpleItem) item;
			simpleItem.setComponentId(componentId);
			simpleItem.setChangeSetId(changeSetId);
		}
	}
	
	// Copies the item, assigns helper ids, then creates a first state or updates an existing one.
	// A requested state id equal to the predecessor id is refused, because a new state needs an id
	// of its own.
	private SimpleItem doSaveSimpleItem (ISimpleItem item, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		assertPermission( "JazzUsers" ); //$NON-NLS-1$

		// pull off ids for new references and correct any bi-directionality
		SimpleItem itemData = cloneSimpleItem( (SimpleItem) item);
		ItemEmfUtils.setIdOfAllHelpers(itemData, item.isNewItem());
		UUID requestedStateId = item.getRequestedStateId();
		if  (requestedStateId != null 
		  && requestedStateId.equals(itemData.getPredecessor()) ) {
			throw new TeamRepositoryException("You must request a different state id when saving a new state"); //$NON-NLS-1$
		}
		Timestamp requestedModified = item.getRequestedModified();
		

		SimpleItem result;
		if (itemData.isInitialState()) {
			result = doCreateSimpleItem(itemData, requestedStateId, requestedModified, txMediator);
		} else {
			result = doUpdateSimpleItem(itemData, requestedStateId, requestedModified, txMediator);
		}

		return result;
	}
	
	// Takes an EMF copy and then sets the predecessor and the working-copy and redacted flags
	// again from the source.
	private SimpleItem cloneSimpleItem(SimpleItem simpleItem) {
		SimpleItem clonedSimpleItem = (SimpleItem) EcoreUtil.copy( (EObject) simpleItem );
		
		clonedSimpleItem.setPredecessor(simpleItem.getPredecessor());
		clonedSimpleItem.setWorkingCopy(simpleItem.isWorkingCopy());
		clonedSimpleItem.setRedactedCopy(simpleItem.isRedactedCopy());
		
		return clonedSimpleItem;
	}
	
	// A first state gets its base fields, any requested overrides and flattened references; its
	// content is saved before the item is created.
	private SimpleItem doCreateSimpleItem(SimpleItem simpleItem,
			UUID requestedStateId, Timestamp requestedModified,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		
		populateBaseItemFields(simpleItem);
		simpleItem.setWorkingCopy(false);
		
		
		// handle updates that need to occur on the working copy itself
		if (requestedStateId != null) simpleItem.setStateId(requestedStateId);
		// Overrides are applied after populateBaseItemFields, so they replace the generated
		// values.
		if (requestedModified != null) simpleItem.setModified(requestedModified);		
		// reduce to the flat association model
		ItemEmfUtils.INSTANCE.dissolveAndBundleReferencesDepthZero((EObject) simpleItem, null);
		
		// save the content
		getContentService().saveAllContent(simpleItem, txMediator);		
		
		// save the item
		txMediator.createSimpleItem(simpleItem);
		
		return simpleItem;
	}
	
	// Merges the working copy into the full current state, stamps new base fields, flattens
	// references, saves content and lets the mediator update the item. The state the mediator
	// returns is what the caller gets.
	private SimpleItem doUpdateSimpleItem(SimpleItem simpleItem,
			UUID requestedStateId, Timestamp requestedModified,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		
		// first convert the simple item to updatable target. This involves 
		// fetching the full state and merging the working copy changes
		SimpleItem newState = (SimpleItem)convertItemToFullState(simpleItem, txMediator);
		
		populateBaseItemFields(newState);
		newState.setWorkingCopy(false);
		
		
		// handle updates that need to occur on the working copy itself
		if (requestedStateId != null) simpleItem.setStateId(requestedStateId);
		if (requestedModified != null) simpleItem.setModified(requestedModified);
		
		// reduce to the flat association model
		ItemEmfUtils.INSTANCE.dissolveAndBundleReferencesDepthZero((EObject)newState, null);
		
		// save the content
		getContentService().saveAllContent(simpleItem, txMediator);		
		
		// save the item
		newState = txMediator.updateSimpleItem(newState);
		
		return newState;
		
	}
	
	IInternalContentService getContentService () {
		return (IInternalContentService)getService(IInternalContentService.class);
	}
	
		
	// Null handles and handles without item ids are invalid; state ids are not required.
	private boolean isValidItemHandle (IItemHandle itemHandle) {
		if (itemHandle != null && itemHandle.getItemId() != null) 
			return true;
		else 
			return false;
	}

	// The array itself must be non-null. Any null element or missing item id fails the whole
	// array.
	private boolean isValidItemHandles (IItemHandle itemHandles []) {
		for (int i=0;i<itemHandles.length;i++) {
			IItemHandle itemHandle = itemHandles[i];
			if (itemHandle == null || itemHandle.getItemId() == null) 
				return false;
		}
		return true;
	}
	// Requires both an item id and a state id.
	private boolean isValidStateHandle (IItemHandle handle) {
		if (handle != null && handle.getItemId() != null && handle.getStateId() != null) 
			return true;
		else
			return false;
	}


	private boolean isValidStateHandles (IAuditableHandle auditableHandles []) {
		for (int i=0;i<auditableHandles.length;i++) {
			IAuditableHandle auditableHandle = auditableHandles[i];
			if (auditableHandle == null || auditableHandle.getItemId() == null || auditableHandle.getStateId() == null) 
				return false;
		}
		return true;
	}	


	// The COMPLETE array, compared by reference, always passes. Other lists are checked against
	// the common type of the handles.
	private void assertValidPropertyNames( IItemHandle handles[], String[] properties) {
		if( properties == COMPLETE )
			return;
		IItemType commonType = getCommonItemType(handles);
		assertValidPropertyNames( commonType, properties);
	}

	// Each name must appear in the valid fetch property list for the type, and the first invalid
	// name throws with that name and the type. An empty list passes. Example: a name not listed
	// for the type fails at its position even if the earlier names were valid.
	private void assertValidPropertyNames( IItemType itemType, String[] properties) {		
		if( properties == COMPLETE )
			return;
		List validPropertyNames = ItemUtil.getValidFetchPropertyNames((ItemType)itemType);
		for (int i=0;i<properties.length;i++) {
			if (! validPropertyNames.contains(properties[i])) {
				String message = NLS.bind ("Invalid property name list. The property list includes the name \"{0}\" but that is not a valid property for the {1} item type.", //$NON-NLS-1$
							properties[i],
							new Object [] { ItemUtil.itemType2String (itemType)}
						);
				throw new IllegalArgumentException (message);
			}
		}
	}



	// Write access is validated by a separate service before any transaction starts.
	private void assertWriteAllowed(IItemHandle itemHandle) throws TeamRepositoryException {
		getItemAccessValidationService().assertWrite(itemHandle);
	}

	// Returns one message per installed package whose version differs from its stored record, in
	// no particular order. Packages without records and records without packages produce nothing,
	// and a database with no records returns an empty array.
	public String [] validatePackages () throws TeamRepositoryException {
		Map urisToPackages = getComponentPackageMap();
		Map<String,String> allErrors = new HashMap<String,String> (5);
		//query the server version records
		IItem[] serverVersionRecords = fetchAllServerVersionRecords();
		if (serverVersionRecords == null || serverVersionRecords.length == 0) {
			return new String[0];
		}
		
		Map<String,String> versionMismatchErrors = compareDatabaseAndServerVersions(urisToPackages, serverVersionRecords);
		allErrors.putAll(versionMismatchErrors);

		return (String [])allErrors.values (). toArray (new String[allErrors.values().size()]);
	}
	
	/**
	 * @return all server version records
	 * @throws TeamRepositoryException
	 */
	private IItem[] fetchAllServerVersionRecords() throws TeamRepositoryException {
		// Works in two steps: a query returns handles for every record, then they are fetched
		// COMPLETE in a transaction. The query result is closed even if converting it fails.
		// Returns null when there are no records, so callers check for both null and empty.
		IServerQueryService queryService = getQueryService();
		IItemQuery allServerVersionRecordsQuery = createAllServerVersionRecordsQuery();
		IItemQueryResult aResult = queryService.queryItems(allServerVersionRecordsQuery, IServerQueryService.EMPTY_PARAMETERS);
		List serverVersionRecordHandles;
		try {
			serverVersionRecordHandles = aResult.toList();
		} finally {
			aResult.close();
		}
		if (serverVersionRecordHandles == null || serverVersionRecordHandles.size() == 0) {
			return null;
		}
		// convert the result into a handle array
		final IItemHandle[] itemHandles = (IItemHandle[])serverVersionRecordHandles.toArray(new IItemHandle[serverVersionRecordHandles.size()]);
		IFetchResult fetchResult = (IFetchResult) getInternalTransactionService().runInTransaction (true, new IRepositoryRunnable () {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doFetchItems (itemHandles, COMPLETE, txMediator);
			}
		});
		// Records the fetch could not return are dropped, so the array may be shorter than the
		// handle list.
		IItem[] serverVersionRecords = (Item[])fetchResult.getRetrievedItems().toArray(new Item[0]);
		return serverVersionRecords;
	}

	// Read-only counterpart of checkServerVersionRecords. It also removes matched packages from
	// the given map, but it collects messages keyed by package URI instead of logging them.
	private Map<String,String> compareDatabaseAndServerVersions(Map urisToPackages,	IItem[] serverVersionRecords) {
		Map<String,String> errors = new HashMap<String,String>(5);
		ServerVersionRecord serverVersionRecord = null;
		EPackage ePackage = null;

		for (int i = 0; i < serverVersionRecords.length; i++) {
			serverVersionRecord = (ServerVersionRecord) serverVersionRecords[i];
			ePackage = (EPackage) urisToPackages.remove(serverVersionRecord
					.getVerticalId());
			if( ePackage == null ) {
				continue;
			}

			String loadedVersion = getModelVersion(ePackage);
			if (! loadedVersion.equals(serverVersionRecord.getVerticalVersion())) {
				StringBuffer buffer = new StringBuffer();
				String pattern = Messages.getServerString("RepositoryItemService.ComponentVersionMismatchInfo"); //$NON-NLS-1$
				String message = NLS.bind(pattern, serverVersionRecord.getVerticalId(), new Object[] {loadedVersion, serverVersionRecord.getVerticalVersion()});
				buffer.append(message);
				errors.put(ePackage.getNsURI(), buffer.toString());
			}
		}

		return errors;
	}

	// A null map revalidates all records and initializes the packages that lack one. A non-null
	// map updates or creates just the named records.
	public void updateServerVersionRecords (Map<String,String> versions) throws TeamRepositoryException {
		if (versions == null)
			updateAllVersionRecordsAndInitDb();
		else 
			updateSelectedVersionRecords(versions);
	}
	
	
	// Continues only when no stored version differs; the map then holds the packages that had no
	// record. With an empty record table no package is removed, so every installed package is
	// initialized.
	private void updateAllVersionRecordsAndInitDb () throws TeamRepositoryException {
		Map urisToPackages = getComponentPackageMap();
		boolean samePackageVersions = doValidateInstalledComponents (urisToPackages);
		if (samePackageVersions) {
			doUpdateServerVersionRecordsAndInitializeComponents(urisToPackages);
		}
	}
	
	// The map goes from URI to version. An existing record gets its version replaced through
	// saveItem, a null version skips the entry, and a URI with no record gets a new record for the
	// component service's package. Nothing is done when no records exist at all.
	private void updateSelectedVersionRecords (Map<String,String> versions) throws TeamRepositoryException {
		IItem[] serverVersionRecords = fetchAllServerVersionRecords();
		if (serverVersionRecords == null || serverVersionRecords.length == 0) {
			return;
		}
		// A capacity of twice the record count plus one keeps the map under the default load
		// factor, so it does not resize while it is filled.
		Map<String,ServerVersionRecord> verticalIds = new HashMap<String,ServerVersionRecord>(serverVersionRecords.length*2+1);
		
		for (IItem item : serverVersionRecords) {
			ServerVersionRecord svr = (ServerVersionRecord)item;
			verticalIds.put(svr.getVerticalId(),svr);
		}
		
		for (Map.Entry<String, String> version : versions.entrySet()) {
			if (verticalIds.containsKey(version.getKey())) {
				String newVersion = version.getValue();
				if (newVersion == null)
					continue;
				ServerVersionRecord svr = verticalIds.get(version.getKey());
				ServerVersionRecord workingCopy = (ServerVersionRecord) svr.getWorkingCopy();
				workingCopy.setVerticalVersion(newVersion);
				// saveItem applies the normal context, write and permission checks, so the caller
				// needs the same rights as for any other save.
				saveItem(workingCopy);
			}
			else {
				EPackage ePackage = getService(IComponentService.class).getPackage(version.getKey());
				createServerVersionRecord(ePackage);
			}
		}
		
	}
	
	// Splits the unrecorded packages by whether their schema is installed. Installed ones get
	// version records and their initializers run; the rest are only logged as errors.
	private void doUpdateServerVersionRecordsAndInitializeComponents (Map<String,EPackage> urisToPackages) throws TeamRepositoryException {
		List<String> installedPackages = getInstalledPackages();
		List<EPackage> packagesToInstall = new ArrayList<EPackage>(5);
		List<String> schemasNotPresentInDatabase = new ArrayList<String>(5);
		
		Set<Map.Entry<String,EPackage>> entries = urisToPackages.entrySet();
		for (Map.Entry<String,EPackage> entry : entries) {
			String packageURI = entry.getKey();
			if (installedPackages.contains(packageURI)) {
				EPackage packageToInstall = entry.getValue();
				packagesToInstall.add(packageToInstall);
			} else {
				// the package's schema is not present in the database
				schemasNotPresentInDatabase.add(packageURI);
			}
		}
		if (packagesToInstall.size() != 0)
			initNewRepository(packagesToInstall);
		if (schemasNotPresentInDatabase.size() == 0) {
			return;
		} else {
			logErrorForUninstalledComponents(schemasNotPresentInDatabase);
		}
	}

	// Finds the record by URI among all records and deletes it through deleteItem. A missing
	// record is not an error.
	@Override
	public void removeServerVersionRecord(String componentId) throws TeamRepositoryException {
		ServerVersionRecord recordToRemove = fetchServerVersionRecordForComponent(componentId);
		if(recordToRemove == null)
			return;
		
		deleteItem(recordToRemove);
	}
	
	@Override
	public boolean isServerVersionRecordPresentForComponent(String componentId) throws TeamRepositoryException {
		ServerVersionRecord record = fetchServerVersionRecordForComponent(componentId);
		boolean recordPresent = record != null ? true : false;
		return recordPresent;
	}

	// Scans every stored record in turn, comparing its vertical id with the given id using equals.
	// Returns null when none matches.
	private ServerVersionRecord fetchServerVersionRecordForComponent(String componentId) throws TeamRepositoryException {
		IItem[] serverVersionRecords = fetchAllServerVersionRecords();
		if (serverVersionRecords == null || serverVersionRecords.length == 0)
			return null;
		
		for (IItem item : serverVersionRecords) {
			ServerVersionRecord versionRecord = (ServerVersionRecord)item;
			if (versionRecord.getVerticalId().equals(componentId)){
				return versionRecord;
			}
		}
		return null;
	}

	private IRepositoryItemAccessValidationService getItemAccessValidationService() {
		return getService(IRepositoryItemAccessValidationService.class);
	}

	
	// Requires a non-redacted working copy and hands both states to the mediator's migration
	// interface in a transaction. The mediator must implement that interface for the cast to
	// succeed.
	@Override
	public void updateState(final IItem originalState, final IItem workingCopy)
	throws TeamRepositoryException {
		if (originalState == null) {
			throw new IllegalArgumentException("originalState cannot be null"); //$NON-NLS-1$
		}
		
		if (workingCopy == null) {
			throw new IllegalArgumentException("workingCopy cannot be null"); //$NON-NLS-1$
		}
		
		if(!workingCopy.isWorkingCopy()) {
			throw new IllegalArgumentException ("workingCopy must be a workingCopy");
		}
		
		if( workingCopy.isRedactedCopy() ) {
			throw new IllegalArgumentException("Item to be updated must not have been redacted");  //$NON-NLS-1$
		}
		
		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				((IMigrationMediator)txMediator).updateState((Item) originalState, (Item) workingCopy);
				return null;
			}
		});		
		
	}
	
	// At least one bound must be given. The transaction service reports the current transaction
	// type, and the call is refused unless the caller is already inside a transaction.
	public IItemQueryResult fetchDeletedItems(final IItemType itemType, final Timestamp deletedAfter, final Timestamp deletedBefore)
			throws TeamRepositoryException {
		if(itemType == null)
			throw new IllegalArgumentException ("itemType cannot be null"); //$NON-NLS-1$
		if(deletedAfter == null && deletedBefore == null)
			throw new IllegalArgumentException("deletedAfter and deletedBefore cannot both be null"); //$NON-NLS-1$
		
		IInternalPrimitiveTransactionService transactionService = getInternalTransactionService();

		if (1 == transactionService.currentTransactionType())
			throw new IllegalStateException ("The caller of this method must be inside a transaction.");  //$NON-NLS-1$
		
		IItemQueryResult finalResult = transactionService.runInTransaction(true, new IRepositoryRunnable<IItemQueryResult>() {
				public IItemQueryResult run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					IItemQueryResult result = txMediator.fetchDeletedItems(itemType, deletedAfter, deletedBefore);
					return result;
				}
		});
		
		return finalResult;
	}
	
	private IJPIMappingService getJPIMappingService() {
		return (IJPIMappingService)getService(IJPIMappingService.class);
	}
	
	// Starts the URL rewriter registry, then gives the mediator dependencies the JPI mapping
	// service. deactivateJPIMappings undoes these steps in reverse order.
	public void activateJPIMappings() throws InternalRepositoryException {
		RepositoryItemURLRewriterRegistry.INSTANCE.start();
		MediatorDependencies mediatorDependencies = getComponentMetadataProviderManagerService().getMediatorDependencies();
		mediatorDependencies.setJPIMappingService(getJPIMappingService());
	}

	
	public void deactivateJPIMappings() throws InternalRepositoryException {
		MediatorDependencies mediatorDependencies = getComponentMetadataProviderManagerService().getMediatorDependencies();
		mediatorDependencies.setJPIMappingService(null);
		RepositoryItemURLRewriterRegistry.INSTANCE.stop();
	}


	// Validation runs first. The content is then unclaimed and the working copy saved in one
	// transaction, with the same result as saveItem.
	@Override
	public IManagedItem removeContentFromItem(final IManagedItem itemWorkingCopy, final IContent content)
	throws TeamRepositoryException {
		validateReadyToRemoveContent(itemWorkingCopy, content);
		
		IManagedItem finalResult  = getInternalTransactionService().runInTransaction (false, new IRepositoryRunnable<IManagedItem>() {
			public IManagedItem run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				getContentService().unclaimContent(content);
				
				return doSaveItem(itemWorkingCopy, txMediator);
			}
		});
		
		return finalResult;				
	}

	// Applies saveItem's rules, then requires that the working copy no longer references the
	// content anywhere and that the content object is not contained in another EMF object.
	private void validateReadyToRemoveContent(IManagedItem itemWorkingCopy, IContent content)
			throws TeamRepositoryException {
		if (!isValidItemHandle(itemWorkingCopy))
			throw new IllegalArgumentException ("itemWorkingCopy must be valid"); //$NON-NLS-1$
		
		if(content == null)
			throw new IllegalArgumentException ("content must not be null"); //$NON-NLS-1$
		
		if (!itemWorkingCopy.isWorkingCopy())
			throw new IllegalArgumentException ("Item to be saved must be a working copy"); //$NON-NLS-1$
		
		if (!itemWorkingCopy.isSimple() && !itemWorkingCopy.isAuditable() ) 
			throw new IllegalArgumentException ("saveItem() must be used on an Auditable or a Simple Item"); //$NON-NLS-1$
		
		if (itemWorkingCopy.isNewItem() && !itemWorkingCopy.isComplete())
			throw new IllegalArgumentException ("New item to be saved must be complete"); //$NON-NLS-1$
		
		if( itemWorkingCopy.isRedactedCopy() )
			throw new IllegalArgumentException("Item to be saved must not have been redacted"); //$NON-NLS-1$
		
		checkContext(itemWorkingCopy);
		assertWriteAllowed(itemWorkingCopy);
		
		EObject obj = (EObject)itemWorkingCopy;
		recursiveCheckForContent(obj, content);
		
		//the content must not be contained in another object
		if(((ContentImpl)content).eContainer() != null)
			throw new IllegalArgumentException("The content must be based off of the working copy"); //$NON-NLS-1$
	}
	
	// Searches the object's features for the content id. Single-valued features are compared
	// directly. List features are compared element by element, and EMF objects found in lists are
	// searched recursively. Single-valued EMF objects are not descended into. Example: content
	// held in a list of helper objects is found at any list depth.
	private void recursiveCheckForContent(EObject obj, IContent content) {
		EClass cls = obj.eClass();
		for ( EStructuralFeature feature : cls.getEAllStructuralFeatures()) {
			if (! feature.isMany()) {
				Object featureVal = obj.eGet(feature);
				if(featureVal instanceof IContent) {
					IContent foundContent = (IContent)featureVal;
					if(foundContent.getContentId().equals(content.getContentId()))
						throw new IllegalArgumentException("working copy cannot contain content"); //$NON-NLS-1$
				}
			} else {
				List manyVal = (List)obj.eGet(feature);
				for(Object listMember : manyVal) {
					if(listMember instanceof IContent) {
						IContent foundContent = (IContent)listMember;
						if(foundContent.getContentId().equals(content.getContentId()))
							throw new IllegalArgumentException("working copy cannot contain content"); //$NON-NLS-1$
					} else if (listMember instanceof EObject) {
						EObject helperObj = (EObject)listMember;
						recursiveCheckForContent(helperObj, content);
					}
				}
			}
		}
	}

	// Requires only a non-null handle, checks write access, and lets the mediator delete every
	// state, passing the authenticated contributor.
	public void deleteAllStates(final IConfigurationAwareItemHandle itemHandle) throws TeamRepositoryException {
		if (itemHandle == null)
			throw new IllegalArgumentException ("itemHandle must not be null"); //$NON-NLS-1$

		assertWriteAllowed(itemHandle);
		getInternalTransactionService().runInTransaction (false, new IRepositoryRunnable() {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				doDeleteAllStates(itemHandle, txMediator);
				return null;
			}
		});
	}
	

	private void doDeleteAllStates (final IConfigurationAwareItemHandle itemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		assertPermission("JazzUsers"); //$NON-NLS-1$
		ContributorHandle authenticatedContributorHandle = (ContributorHandle) getAuthenticatedContributor();
		
		txMediator.deleteAllStates(itemHandle, authenticatedContributorHandle);
	}

	// The handle must name a state. The mediator returns the configurations and timestamps it
	// finds as predecessors of that state in the given configuration.
	public List<ConfigurationAndTimestamp> getPredecessorConfigurations(final IConfigurationAwareItemHandle stateHandle, final IConfiguration configuration) throws TeamRepositoryException {
		if (!isValidStateHandle(stateHandle))
			throw new IllegalArgumentException ("stateHandle must not be null and must contain a stateId"); //$NON-NLS-1$
		if (configuration == null)
			throw new IllegalArgumentException ("configuration must not be null"); //$NON-NLS-1$

		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<List<ConfigurationAndTimestamp>>() {
			public List<ConfigurationAndTimestamp> run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getPredecessorConfigurations(stateHandle, configuration);
			}
		});
	}
	
	public void setPredecessorConfiguration(final IConfigurationAwareItemHandle itemHandle, final IConfigurationHandle predecessorConfiguration) throws TeamRepositoryException {
		if (!isValidItemHandle(itemHandle))
			throw new IllegalArgumentException ("itemHandle must not be null"); //$NON-NLS-1$

		// The permission is checked before the transaction here, unlike the do-prefixed save and
		// delete helpers.
		assertPermission("JazzUsers"); //$NON-NLS-1$
		
		getInternalTransactionService().runInTransaction (false, new IRepositoryRunnable() {
			public Object run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				txMediator.setPredecessorConfiguration(itemHandle, predecessorConfiguration);
				return null;
			}
		});
	}

	// Fetches each configuration COMPLETE first and fails with ItemNotFoundException naming the
	// first missing one. It then asks the mediator for the item's history in each configuration.
	// At most 1000 configurations are accepted.
	public <T extends IConfigurationAwareItemHandle>Map<IConfigurationHandle,List<ItemHistoryRecord<T>>> getItemHistory(final T itemHandle, final IConfigurationHandle... configurationHandles) throws TeamRepositoryException {
		if (!isValidItemHandle(itemHandle))
			throw new IllegalArgumentException ("itemHandle must not be null"); //$NON-NLS-1$
		if (configurationHandles == null || configurationHandles.length == 0)
			throw new IllegalArgumentException ("configurationHandles must not be null or empty"); //$NON-NLS-1$
		if (configurationHandles.length > 1000)
			throw new IllegalArgumentException ("length of configurationHandles must not exceed 1000"); //$NON-NLS-1$
		IItem[] items = fetchItems(configurationHandles, IRepositoryItemService.COMPLETE);
		for(int i=0; i<items.length; i++) {
			if(items[i] == null)
				throw new ItemNotFoundException(configurationHandles[i]);
		}
		// The typed copy is what the mediator receives.
		final IConfiguration[] configurations = Arrays.copyOf(items, items.length, IConfiguration[].class);
		
		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<Map<IConfigurationHandle,List<ItemHistoryRecord<T>>>>() {
			public Map<IConfigurationHandle,List<ItemHistoryRecord<T>>> run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getItemHistory(itemHandle, configurations);
			}
		});
	}
	
	// Not available with fine-grained components. The handle must name a state, and the permission
	// is checked before the transaction.
	public IConfigurationHandle getOriginalStreamForState(final IConfigurationAwareItemHandle stateHandle) throws TeamRepositoryException {
		if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
			throw new IllegalStateException ("getOriginalStreamForState is not yet implemented for fine grained components"); //$NON-NLS-1$
		}
		if (!isValidStateHandle(stateHandle)) {
			throw new IllegalArgumentException("stateHandle must be a valid state handle: " + stateHandle); //$NON-NLS-1$
		}
		
		assertPermission("JazzUsers"); //$NON-NLS-1$
		
		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<IConfigurationHandle> () {
			public IConfigurationHandle run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getOriginalStreamForState(stateHandle);
			}
		});
			
	}

	// The final flag passed to the mediator is false for the containing-item queries and true for
	// the containing-state queries below; otherwise those queries share the same mediator calls.
	public List<IConfigurationHandle> getConfigurationsContainingItem(final IConfigurationAwareItemHandle itemHandle, final boolean includeBaselines) throws TeamRepositoryException {
		if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
			throw new IllegalStateException ("getConfigurationsContainingItem is not yet implemented for fine grained components"); //$NON-NLS-1$
		}
		if (!isValidItemHandle(itemHandle)) {
			throw new IllegalArgumentException ("itemHandle must not be null"); //$NON-NLS-1$
		}
		
		assertPermission("JazzUsers"); //$NON-NLS-1$
		
		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<List<IConfigurationHandle>> () {
			public List<IConfigurationHandle> run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getConfigurationsContainingItem(itemHandle, includeBaselines, false);
			}
		});
	}

	// Like getConfigurationsContainingItem, but filtered to the given configuration query types,
	// which must be non-empty.
	public List<IConfigurationHandle> getConfigurationsForConfigurationQueryTypesContainingItem(final IConfigurationAwareItemHandle itemHandle, final Set<ConfigurationQueryType> configurationQueryTypes) throws TeamRepositoryException {
		if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
			throw new IllegalStateException ("getConfigurationsForConfigurationQueryTypesContainingItem is not yet implemented for fine grained components"); //$NON-NLS-1$
		}
		if (!isValidItemHandle(itemHandle)) {
			throw new IllegalArgumentException ("itemHandle must not be null"); //$NON-NLS-1$
		}
		
		if (configurationQueryTypes == null || configurationQueryTypes.isEmpty()) {
			throw new IllegalArgumentException ("configurationQueryTypes must not be null or empty"); //$NON-NLS-1$
		}
		
		assertPermission("JazzUsers"); //$NON-NLS-1$

		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<List<IConfigurationHandle>> () {
			public List<IConfigurationHandle> run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getConfigurationsForConfigurationTypesContainingItem(itemHandle, configurationQueryTypes, false);
			}
		});
	}

	// State-based variant: the handle must carry a state id, and fine-grained components are not
	// rejected here.
	public List<IConfigurationHandle> getConfigurationsContainingState(final IConfigurationAwareItemHandle stateHandle, final boolean includeBaselines) throws TeamRepositoryException {
		if (!isValidStateHandle(stateHandle)) {
			throw new IllegalArgumentException("stateHandle must be a valid state handle: " + stateHandle); //$NON-NLS-1$
		}
		
		assertPermission("JazzUsers"); //$NON-NLS-1$

		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<List<IConfigurationHandle>> () {
			public List<IConfigurationHandle> run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getConfigurationsContainingItem(stateHandle, includeBaselines, true);
			}
		});
	}
	
	// State-based variant filtered by configuration query types, which must be non-empty.
	public List<IConfigurationHandle> getConfigurationsForConfigurationTypesContainingState(final IConfigurationAwareItemHandle stateHandle, final Set<ConfigurationQueryType> configurationQueryTypes) throws TeamRepositoryException {
		if (!isValidStateHandle(stateHandle)) {
			throw new IllegalArgumentException("stateHandle must be a valid state handle: " + stateHandle); //$NON-NLS-1$
		}
		
		if (configurationQueryTypes == null || configurationQueryTypes.isEmpty()) {
			throw new IllegalArgumentException ("configurationQueryTypes must not be null or empty"); //$NON-NLS-1$
		}
		
		assertPermission("JazzUsers"); //$NON-NLS-1$

		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<List<IConfigurationHandle>> () {
			public List<IConfigurationHandle> run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getConfigurationsForConfigurationTypesContainingItem(stateHandle, configurationQueryTypes, true);
			}
		});
	}

	// Component-level counterpart of the configuration queries; only an item id is required.
	public List<IComponentHandle> getComponentsContainingItem(final IConfigurationAwareItemHandle itemHandle, final boolean includeBaselines) throws TeamRepositoryException {
		if (!isValidItemHandle(itemHandle)) {
			throw new IllegalArgumentException ("itemHandle must not be null"); //$NON-NLS-1$
		}
		
		assertPermission("JazzUsers"); //$NON-NLS-1$
		
		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<List<IComponentHandle>> () {
			public List<IComponentHandle> run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getComponentsContainingItem(itemHandle, includeBaselines, false);
			}
		});
	}

	public List<IComponentHandle> getComponentsForConfigurationTypesContainingItem(final IConfigurationAwareItemHandle itemHandle, final Set<ConfigurationQueryType> configurationQueryTypes) throws TeamRepositoryException {
		if (!isValidItemHandle(itemHandle)) {
			throw new IllegalArgumentException ("itemHandle must not be null"); //$NON-NLS-1$
		}
		
		if (configurationQueryTypes == null || configurationQueryTypes.isEmpty()) {
			throw new IllegalArgumentException ("configurationQueryTypes must not be null or empty"); //$NON-NLS-1$
		}
		
		assertPermission("JazzUsers"); //$NON-NLS-1$

		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<List<IComponentHandle>> () {
			public List<IComponentHandle> run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getComponentsForConfigurationTypesContainingItem(itemHandle, configurationQueryTypes, false);
			}
		});
	}

	// Passes true for the state flag but validates only the item id, like the item-based variant.
	public List<IComponentHandle> getComponentsContainingState(final IConfigurationAwareItemHandle itemHandle, final boolean includeBaselines) throws TeamRepositoryException {
		if (!isValidItemHandle(itemHandle)) {
			throw new IllegalArgumentException ("itemHandle must not be null"); //$NON-NLS-1$
		}
		
		assertPermission("JazzUsers"); //$NON-NLS-1$

		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<List<IComponentHandle>> () {
			public List<IComponentHandle> run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getComponentsContainingItem(itemHandle, includeBaselines, true);
			}
		});
	}

	public List<IComponentHandle> getComponentsForConfigurationTypesContainingState(final IConfigurationAwareItemHandle itemHandle, final Set<ConfigurationQueryType> configurationQueryTypes) throws TeamRepositoryException {
		if (!isValidItemHandle(itemHandle)) {
			throw new IllegalArgumentException ("itemHandle must not be null"); //$NON-NLS-1$
		}
		
		if (configurationQueryTypes == null || configurationQueryTypes.isEmpty()) {
			throw new IllegalArgumentException ("configurationQueryTypes must not be null or empty"); //$NON-NLS-1$
		}
		
		assertPermission("JazzUsers"); //$NON-NLS-1$

		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<List<IComponentHandle>> () {
			public List<IComponentHandle> run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getComponentsForConfigurationTypesContainingItem(itemHandle, configurationQueryTypes, true);
			}
		});
	}

	// Asks for the configurations that contain any state in the item's history. Rejected when
	// fine-grained components are enabled.
	public List<IConfigurationHandle> getConfigurationsContainingItemHistory(final IConfigurationAwareItemHandle itemHandle, final boolean includeBaselines) throws TeamRepositoryException {
		if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
			throw new IllegalStateException ("getConfigurationsContainingItemHistory is not yet implemented for fine grained components"); //$NON-NLS-1$
		}
		if (!isValidItemHandle(itemHandle)) {
			throw new IllegalArgumentException ("itemHandle must not be null"); //$NON-NLS-1$
		}
		
		assertPermission("JazzUsers"); //$NON-NLS-1$
		
		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<List<IConfigurationHandle>> () {
			public List<IConfigurationHandle> run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getConfigurationsContainingItemHistory(itemHandle, includeBaselines);
			}
		});
	}

	public List<IConfigurationHandle> getConfigurationsForConfigurationQueryTypesContainingItemHistory(final IConfigurationAwareItemHandle itemHandle, final Set<ConfigurationQueryType> configurationQueryTypes) throws TeamRepositoryException {
		if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
			throw new IllegalStateException ("getConfigurationsForConfigurationQueryTypesContainingItemHistory is not yet implemented for fine grained components"); //$NON-NLS-1$
		}
		if (!isValidItemHandle(itemHandle)) {
			throw new IllegalArgumentException ("itemHandle must not be null"); //$NON-NLS-1$
		}
		
		if (configurationQueryTypes == null || configurationQueryTypes.isEmpty()) {
			throw new IllegalArgumentException ("configurationQueryTypes must not be null or empty"); //$NON-NLS-1$
		}
		
		assertPermission("JazzUsers"); //$NON-NLS-1$

		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<List<IConfigurationHandle>> () {
			public List<IConfigurationHandle> run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getConfigurationsForConfigurationTypesContainingItemHistory(itemHandle, configurationQueryTypes);
			}
		});
	}

	// Runs the ordinary saveItem with the common configuration active, so every saveItem rule
	// applies and populateBaseConfigurationAwareItemFields stamps no component or change set.
	// Requires a configuration-aware server and a type allowed in the common configuration.
	public <T extends IConfigurationAwareItem> T saveItemInCommonConfiguration(final T itemWorkingCopy) throws TeamRepositoryException {
		if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
			throw new IllegalStateException ("saveItemInCommonConfiguration is not yet implemented for fine grained components"); //$NON-NLS-1$
		}
		if(!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			throw new IllegalStateException("Attempt to invoke configuration functionality on server that is not configuration-aware");
		}
		if (itemWorkingCopy == null)
			throw new IllegalArgumentException ("itemWorkingCopy must not be null"); //$NON-NLS-1$
		if(!itemWorkingCopy.getItemType().isStoreableInCommonConfiguration())
			throw new IllegalArgumentException("The type of itemWorkingCopy must be annotated to allow it to be stored in the common configuration");
		
		Callable<T> block = new Callable<T>() {
			public T call() throws TeamRepositoryException {
				return (T)saveItem(itemWorkingCopy);				
			}
		};
		return runWithActiveConfiguration(block, getCommonConfiguration());
	}

	// In-transaction counterpart: runs saveItemInTxn in the common configuration. It has no
	// fine-grained component check.
	public IConfigurationAwareItemHandle saveItemInCommonConfigurationInTxn(final IConfigurationAwareItem workingCopy) throws TeamRepositoryException {
		if(!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			throw new IllegalStateException("Attempt to invoke configuration functionality on server that is not configuration-aware");
		}
		if (workingCopy == null)
			throw new IllegalArgumentException ("itemWorkingCopy must not be null"); //$NON-NLS-1$
		if(!workingCopy.getItemType().isStoreableInCommonConfiguration())
			throw new IllegalArgumentException("The type of itemWorkingCopy must be annotated to allow it to be stored in the common configuration");
		
		Callable<IConfigurationAwareItemHandle> block = new Callable<IConfigurationAwareItemHandle>() {
			public IConfigurationAwareItemHandle call () throws TeamRepositoryException {
				return (IConfigurationAwareItemHandle)saveItemInTxn(workingCopy);
			}
		};
		
		return runWithActiveConfiguration(block, getCommonConfiguration());
	}
	
	// The common configuration is an unpersisted constant;
	// populateBaseConfigurationAwareItemFields compares it with the current configuration by item
	// id.
	private IConfiguration getCommonConfiguration() {
		IConfiguration commonConfigurationHandle = UnpersistedConfiguration.COMMON_CONFIGURATION;
		return commonConfigurationHandle;
	}

	// A null configuration raises a checked exception here rather than IllegalArgumentException.
	public boolean isStateInConfiguration(final IConfigurationAwareItemHandle stateHandle, final IConfiguration configuration) throws TeamRepositoryException {
		if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
			throw new IllegalStateException ("isStateInConfiguration is not yet implemented for fine grained components"); //$NON-NLS-1$
		}
		if(!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			throw new IllegalStateException("Attempt to invoke configuration functionality on server that is not configuration-aware");
		}
		if (!isValidStateHandle(stateHandle)) {
			throw new IllegalArgumentException("stateHandle must be a valid state handle: " + stateHandle); //$NON-NLS-1$
		}
		if(configuration == null) 
			throw new TeamRepositoryException("configuration must not be null");
		
		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<Boolean>() {
			public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.isStateInConfiguration(stateHandle, configuration);
			}
		});
	}
	
	// The configuration must be a change-set configuration. The mediator decides whether the state
	// was explicitly placed in it.
	public boolean isStateExplicitlyInChangeSet(final IConfigurationAwareItemHandle stateHandle, final IConfiguration changeSetConfiguration) throws TeamRepositoryException {
		if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
			throw new IllegalStateException ("isStateExplicitlyInChangeSet is not yet implemented for fine grained components"); //$NON-NLS-1$
		}
		if(!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			throw new IllegalStateException("Attempt to invoke configuration functionality on server that is not configuration-aware");
		}
		if (!isValidStateHandle(stateHandle)) {
			throw new IllegalArgumentException("stateHandle must be a valid state handle: " + stateHandle); //$NON-NLS-1$
		}
		if(changeSetConfiguration == null) 
			throw new TeamRepositoryException("changeSetConfiguration must not be null");
		if(!changeSetConfiguration.isChangeSet())
			throw new IllegalArgumentException("changeSetConfiguration parameter must be a change set configuration");
		
		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<Boolean>() {
			public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.isStateExplicitlyInChangeSet(stateHandle, changeSetConfiguration);
			}
		});

	}

	// The change set is fetched COMPLETE outside the transaction and must be committed. The
	// mediator then lists the state handles it holds across the installed component packages.
	public IConfigurationAwareItemHandle[] fetchStateHandlesInChangeSet(IChangeSetHandle changeSetHandle) throws TeamRepositoryException {
		if(changeSetHandle == null)
			throw new IllegalArgumentException("changeSetHandle must not be null");
		
		final IChangeSet changeSet = (IChangeSet)fetchItem(changeSetHandle, COMPLETE);
		if(changeSet.getState() != ChangeSetState.COMMITTED_LITERAL)
			throw new IllegalArgumentException("change set must be committed: " + changeSet);
		
		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<IConfigurationAwareItemHandle[]>() {
			public IConfigurationAwareItemHandle[] run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.fetchStateHandlesInChangeSet(changeSet, getComponentPackages());
			}
		});
	}

	// Uses the opposite guard from the other configuration queries: it is valid only with
	// fine-grained components enabled, and only an item id is required.
	public IConfigurationHandle getSubconfiguration(final IConfigurationAwareItemHandle stateHandle) throws TeamRepositoryException {
		if (!SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
			throw new IllegalStateException ("This call is not valid except for fine grained components"); //$NON-NLS-1$
		}
		if(!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			throw new IllegalStateException("Attempt to invoke configuration functionality on server that is not configuration-aware");
		}
		if (!isValidItemHandle(stateHandle)) {
			throw new IllegalArgumentException("stateHandle must be a valid state handle: " + stateHandle); //$NON-NLS-1$
		}
		
		return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<IConfigurationHandle>() {
			public IConfigurationHandle run (IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return txMediator.getSubconfiguration(stateHandle);
			}
		});
	}	
	
	/**
	 * Calculate the storage size of items.
	 * 
	 * @param itemHandles	IItemHandle []
	 * @param shouldIncludeReferencedContentsSize True ; size will include referenced contents
	 * @return long -;Size of the Stored items
	 * @throws TeamRepositoryException
	 */
	@Override
	public long calculateItemStorageSize(final IItemHandle [] itemHandles, final boolean shouldIncludeReferencedContentsSize)
	throws TeamRepositoryException {

		// Both sizes are computed in one transaction, and handle validation happens inside it, in
		// the helpers. Example: an item size of 1200 and a referenced content size of 800 give
		// 2000 when content is included and 1200 otherwise.
		Long size = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<Long>() {
			public Long run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				long totalSize = doCalculateItemStorageSize(itemHandles, txMediator);
				if(shouldIncludeReferencedContentsSize)	{
					totalSize = totalSize + doGetReferencedContentSize(itemHandles, txMediator);
				}
				return totalSize;
			}
		});
		return size;
	}

	/**
	 * Calculate the storage size of items.
	 * 
	 * @param itemHandles	IItemHandle []
	 * @param txMediator IRepositoryDataMediator
	 * @return long -;Size of the Stored items
	 * @throws TeamRepositoryException
	 */
	private long doCalculateItemStorageSize(final IItemHandle[] itemHandles, IRepositoryDataMediator txMediator)
	throws TeamRepositoryException {
		// Every handle must be non-null with an item id, and all handles must share a table
		// hierarchy. An empty array passes both checks and goes to the mediator.
		if (itemHandles == null)
			throw new IllegalArgumentException ("ItemHandle array must not be null." ); //$NON-NLS-1$

		for(int i=0; i<itemHandles.length; i++) {
			IItemHandle handle = itemHandles[i];
			if (handle == null)
				throw new IllegalArgumentException ("ItemHandle must not be null."); //$NON-NLS-1$
			if (handle.getItemId() == null)
				throw new IllegalArgumentException ("Item ID not be null: " + handle.toString()); //$NON-NLS-1$
		}

		if (!isSameItemType(itemHandles)) 
			throw new IllegalArgumentException ("All the items should belong to the same type");

		return txMediator.calculateItemStorageSize(itemHandles);
	}
	
	/**
	 * Return the size of the contents referenced from the items.
	 * 
	 * @param itemHandles IItemHandle[]
	 * @return long - Size of the referenced contents
	 * @throws TeamRepositoryException
	 */
	@Override
	public long getReferencedContentSize(final IItemHandle [] itemHandles)
	throws TeamRepositoryException {

		// Standalone form of the referenced-content size, run in its own transaction.
		Long size = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<Long>() {
			public Long run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doGetReferencedContentSize(itemHandles, txMediator);
			}
		});
		return size;
	}
	
	// Applies the same handle checks as the storage-size helper, then the mediator computes the
	// referenced content size.
	private long doGetReferencedContentSize(final IItemHandle[] itemHandles, IRepositoryDataMediator txMediator)
	throws TeamRepositoryException {

		for(int i=0; i<itemHandles.length; i++) {
			IItemHandle handle = itemHandles[i];
			if (handle == null)
				throw new IllegalArgumentException ("Item Handle must not be null"); //$NON-NLS-1$
			if (handle.getItemId() == null)
				throw new IllegalArgumentException ("Item ID not be null: " + handle.toString()); //$NON-NLS-1$
		}
		
		if (!isSameItemType(itemHandles)) 
			throw new IllegalArgumentException ("All the items should belong to the same type");

		return txMediator.getReferencedContentSize(itemHandles);

	}

}
