/*
 * Central data warehouse service that holds the extension-contributed warehouse providers,
 * project-area attribute contributors and snapshot listeners, and sends snapshot lookups and
 * settings to the metadata service. Snapshot updates run under admin impersonation: local
 * snapshots first, then remote snapshots grouped by precedence, either directly or through a task
 * scheduled after the current transaction. Snapshot and project data move through a tagged UTF
 * stream format: a VERSION header, then one section per snapshot, then a "#" terminator; project
 * exports are paged by a marker string. Schema-creation progress and errors live in distributed
 * value holders that activate creates, so those methods need the service to be active. The
 * listeners, stop flag, updating flag, cached resource-group map and last ETL_INFO row count are
 * all guarded by one shared lock.
 */
package com.ibm.team.datawarehouse.service.internal;

import com.ibm.team.datawarehouse.common.IEtlApplicationData;
import com.ibm.team.datawarehouse.common.IEtlJobData;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.internal.dto.DiagnosticsDTO;
import com.ibm.team.datawarehouse.common.internal.dto.DtoFactory;
import com.ibm.team.datawarehouse.common.internal.dto.EtlApplications;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobDTO;
import com.ibm.team.datawarehouse.common.internal.dto.PrecedenceDTO;
import com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO;
import com.ibm.team.datawarehouse.common.internal.dto.StatusCode;
import com.ibm.team.datawarehouse.common.internal.dto.StatusDTO;
import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.CognosReportServerArchiveFileElementDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.IMetaDataService;
import com.ibm.team.datawarehouse.service.IProjectAreaExternalAttributesContributor;
import com.ibm.team.datawarehouse.service.IRemoteDatabaseService;
import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.ITransactionRunner;
import com.ibm.team.datawarehouse.service.IWritableDataRow;
import com.ibm.team.datawarehouse.service.XdcFileElementDescriptor;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.etl.IEtlData;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.internal.nls.Messages;
import com.ibm.team.datawarehouse.service.internal.util.Util;
import com.ibm.team.datawarehouse.service.util.FriendsUtil;
import com.ibm.team.jfs.app.distributed.BooleanValueSerializer;
import com.ibm.team.jfs.app.distributed.IntegerValueSerializer;
import com.ibm.team.jfs.app.distributed.LongValueSerializer;
import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.jfs.app.distributed.StringValueSerializer;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.projectmove.service.IProjectMoveProgressService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.mail.MessagingException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceFactoryImpl;
import org.eclipse.osgi.util.NLS;

/**
 * Most public administrative operations call checkPermission first; the snapshot update scheduling
 * entry points, fetchData and the simple getters do not.
 */
public class InternalDataWarehouseService extends AbstractService implements
		IInternalDataWarehouseService {

	/**
	 * Written right after the "VERSION" tag of every export; an importer that reads exactly this
	 * value switches to format 1 and then expects a version string after each snapshot name.
	 */
	private static final String VERSION = "1.0"; //$NON-NLS-1$

	/**
	 * Prefixes for the distributed value holder names; activate appends the class name to each
	 * one, so every holder name is specific to this service class.
	 */
	private static final String CREATING_DATAMART = 
		"com.ibm.team.datawarehouse.creating.datamart"; //$NON-NLS-1$
	
	private static final String CREATING_DATAWAREHOUSE = 
		"com.ibm.team.datawarehouse.creating.datawarehouse"; //$NON-NLS-1$
	
	private static final String CREATED_DATAWAREHOUSE = 
		"com.ibm.team.datawarehouse.created.datawarehouse"; //$NON-NLS-1$
	
	private static final String CREATION_ERROR =		
		"com.ibm.team.datawarehouse.creation.error"; //$NON-NLS-1$

	/**
	 * Holds the started extension descriptors of contributed warehouse providers, keyed by
	 * lower-cased provider name, so getLocalProvider and getRemoteProvider can find them by the
	 * ProviderType constant names "local" and "remote".
	 */
	private static class DataWarehouseProviderRegistry extends ExtensionRegistryReader<String>{

		private static final String EXTENSION_POINT_ID = "dataWarehouseProvider"; //$NON-NLS-1$
		
		private static final String PROVIDER_ELEMENT_NAME = "provider"; //$NON-NLS-1$
		
		private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	
		/**
		 * Written from extension add and remove callbacks and read by provider lookups, so every
		 * access goes through the lock.
		 */
		private final Map<String, IExtensionServiceElementDescriptor<IDataWarehouseProvider>> descriptors;
		
		private final Object lock;
		
		protected DataWarehouseProviderRegistry() {
			super("com.ibm.team.datawarehouse.service", EXTENSION_POINT_ID); //$NON-NLS-1$
			descriptors = new HashMap<String, IExtensionServiceElementDescriptor<IDataWarehouseProvider>>();
			lock = new Object();
		}
		
		public IDataWarehouseProvider getLocalProvider() {
			return getProvider(ProviderType.local.name());
		}
		
		public IDataWarehouseProvider getRemoteProvider() {
			return getProvider(ProviderType.remote.name());
		}

		/**
		 * Returns the provider's implementation, or null when no provider of that name is
		 * registered or getImplementation throws; that failure is logged and not propagated, so
		 * callers get null either way.
		 */
		private IDataWarehouseProvider getProvider(String providerName) {
			synchronized (lock) {
				IExtensionServiceElementDescriptor<IDataWarehouseProvider> descriptor = null;
				synchronized (lock) {
					descriptor = descriptors.get(providerName);
				}
				if (null != descriptor) {
					try {
						return descriptor.getImplementation();
					} catch (Exception e) {
						Util.getLog().error(e.getMessage(),e);
					}
				}
				return null;
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected String handleExtensionAdded(IConfigurationElement element) {
			if(element.getName().equals(PROVIDER_ELEMENT_NAME)){ 
				// Lower-cased with Locale.ENGLISH so that a name attribute of "Remote" or "REMOTE"
				// becomes "remote" and matches ProviderType.remote.name() whatever the default
				// locale is; a default locale such as Turkish would map "I" differently.
				String providerName = element.getAttribute(NAME_ATTRIBUTE).toLowerCase(Locale.ENGLISH); 
				IConfigurationElement[] children = element.getChildren("extensionService"); //$NON-NLS-1$
				// With zero or several extensionService children nothing is stored, but the name
				// is still returned, so a later removal finds no descriptor and does nothing.
				if(children.length == 1){
					IConfigurationElement child = children[0];
					IExtensionServiceElementDescriptor<IDataWarehouseProvider> extensionServiceElement = 
						(IExtensionServiceElementDescriptor) new ExtensionServiceElementDescriptor(child, IDataWarehouseProvider.class);
					try {
						extensionServiceElement.start();
					} catch (Exception e) {
						Util.getLog().error(e.getMessage(),e);
					}
					synchronized (lock) {
						descriptors.put(providerName, extensionServiceElement);
					}
				}
				return providerName;
			}	
			return null;
		}

		@Override
		protected void handleExtensionRemoved(IConfigurationElement element,
				String providerName) {
			// The descriptor is removed under the lock but stopped outside it, so a slow stop does
			// not hold up provider lookups.
			if(element.getName().equals(PROVIDER_ELEMENT_NAME)){ 
				IExtensionServiceElementDescriptor<IDataWarehouseProvider> provider = null;
				synchronized (lock) {
					provider = descriptors.remove(providerName);
				}
				if (null != provider) {
					try {
						provider.stop();
					} catch (Exception e) {
						Util.getLog().error(e.getMessage(),e);
					}
				}
			}
		}
	}
	
	/**
	 * Non-static because it logs through the enclosing service's getLog(); its keys are
	 * upper-cased, unlike the provider registry's lower-cased keys.
	 */
	private class ProjectAreaExternalAttributesContributorRegistry extends ExtensionRegistryReader<String>{

		private static final String EXTENSION_POINT_ID = "projectAreaExternalAttributesContributor"; //$NON-NLS-1$
		
		private static final String CONTRIBUTOR_ELEMENT_NAME = "contributor"; //$NON-NLS-1$
		
		private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
		
		private final Map<String, IExtensionServiceElementDescriptor<IProjectAreaExternalAttributesContributor>> descriptors;
		
		private final Object lock;
		
		protected ProjectAreaExternalAttributesContributorRegistry() {
			super("com.ibm.team.datawarehouse.service", EXTENSION_POINT_ID); //$NON-NLS-1$
			descriptors = new HashMap<String, IExtensionServiceElementDescriptor<IProjectAreaExternalAttributesContributor>>();
			lock = new Object();
		}
		
		/**
		 * Returns a copy of the keys taken under the lock, so callers can iterate it while
		 * extensions come and go; the order is HashMap order and not defined.
		 */
		public String[] getContributorNames() {
			synchronized (lock) {
				Set<String> contributorNames = descriptors.keySet();
				return contributorNames.toArray(new String[contributorNames.size()]);
			}
		}
		
		/**
		 * Returns null when the name is not registered or the implementation cannot be obtained;
		 * the failure is logged.
		 */
		private IProjectAreaExternalAttributesContributor getContributor(String contributorName) {
			synchronized (lock) {
				IExtensionServiceElementDescriptor<IProjectAreaExternalAttributesContributor> descriptor = null;
				synchronized (lock) {
					descriptor = descriptors.get(contributorName);
				}
				if (null != descriptor) {
					try {
						return descriptor.getImplementation();
					} catch (Exception e) {
						getLog().error(e.getMessage(),e);
					}
				}
				return null;
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected String handleExtensionAdded(IConfigurationElement element) {
			if(element.getName().equals(CONTRIBUTOR_ELEMENT_NAME)){ 
				// Contributor names are upper-cased with an English locale, so lookups must use
				// the upper-case form that getContributorNames returns.
				String contributorName = element.getAttribute(NAME_ATTRIBUTE).toUpperCase(Locale.ENGLISH); 
				IConfigurationElement[] children = element.getChildren("extensionService"); //$NON-NLS-1$
				if(children.length == 1){
					IConfigurationElement child = children[0];
					IExtensionServiceElementDescriptor<IProjectAreaExternalAttributesContributor> extensionServiceElement = 
						(IExtensionServiceElementDescriptor) new ExtensionServiceElementDescriptor(child, IProjectAreaExternalAttributesContributor.class);
					try {
						extensionServiceElement.start();
					} catch (Exception e) {
						getLog().error(e.getMessage(),e);
					}
					synchronized (lock) {
						descriptors.put(contributorName, extensionServiceElement);
					}
				}
				return contributorName;
			}	
			return null;
		}

		@Override
		protected void handleExtensionRemoved(IConfigurationElement element,
				String contributorName) {
			// Same removal rule as the provider registry: remove under the lock, stop outside it,
			// and log any failure from stop.
			if(element.getName().equals(CONTRIBUTOR_ELEMENT_NAME)){ 
				IExtensionServiceElementDescriptor<IProjectAreaExternalAttributesContributor> contributor = null;
				synchronized (lock) {
					contributor = descriptors.remove(contributorName);
				}
				if (null != contributor) {
					try {
						contributor.stop();
					} catch (Exception e) {
						getLog().error(e.getMessage(),e);
					}
				}
			}
		}
	}
	
	/**
	 * Handle for the built-in admin contributor; update and ping operations impersonate it through
	 * runAs, and checkPermission lets it through without asking the permission service.
	 */
	private static final IContributorHandle ADMIN_CONTRIBUTOR_HANDLE = 
		(IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(Contributor.ADMIN_UUID, null);	

	/**
	 * In seconds; each sleep multiplies it by 1000, so a friend server is polled every 15000 ms
	 * while its ETLs run.
	 */
	private static final long SNAPSHOT_POLL_DELAY = 15; 
	
	private final DataWarehouseProviderRegistry dataWarehouseProviderRegistry;
	
	private final EtlDataRegistry etlDataRegistry;
	
	private final CognosReportServerArchiveFileExtensionRegistry cognosReportServerArchiveFileRegistry;
	
	private final ProjectAreaExternalAttributesContributorRegistry projectAreaExternalAttributesContributorRegistry;
	
	/**
	 * Ordered list of event listeners; prepend and append decide the call order in fireEvent, and
	 * all access is under lock.
	 */
	private final LinkedList<IListener> snapshotListeners;
	
	/**
	 * Cache that maps a resource group id to its display name, snapshot name and hidden flag; it
	 * is null until getXdcResourceInfos first builds it and is then replaced as a whole, never
	 * edited in place.
	 */
	private Map<String,XdcResourceInfo> xdcResourceInfos;

	/**
	 * Distributed flags are null until activate assigns them and are set back to null in
	 * deactivate. A holder that has never been written can also return null from get, which is why
	 * the guards try compareAndSet with false and then with null.
	 */
	private IDistributedOperationService.IDistributedValue<Boolean> creatingDatamart;
	
	private IDistributedOperationService.IDistributedValue<Boolean> creatingDatawarehouse;
	
	private IDistributedOperationService.IDistributedValue<Boolean> createdDatawarehouse;

	/**
	 * Local to this instance and guarded by lock; the task-driven remote updates set it for the
	 * length of a run, so a second run started meanwhile returns at once.
	 */
	private boolean updatingDatawarehouse;
	
	/**
	 * Throwable from the last failed background schema creation; the creation thread clears it at
	 * the start of each run.
	 */
	private IDistributedOperationService.IDistributedValue<Throwable> creationError;

	/**
	 * Row count of ETL_INFO seen by the previous history query; it starts at 0, so the first query
	 * that finds any rows forces the resource-group cache to be rebuilt.
	 */
	private long dataSourceCount;

	/**
	 * Set only by stopExecutingSnapshots and checked under lock by every update path; no method
	 * here clears it, so after a stop request the update entry points return early for the rest of
	 * the instance's life.
	 */
	private boolean stopRequested;

	private final Object lock;
	
	public InternalDataWarehouseService(){
		dataWarehouseProviderRegistry = new DataWarehouseProviderRegistry();
		etlDataRegistry = new EtlDataRegistry();
		cognosReportServerArchiveFileRegistry = new CognosReportServerArchiveFileExtensionRegistry();
		projectAreaExternalAttributesContributorRegistry = new ProjectAreaExternalAttributesContributorRegistry();
		snapshotListeners = new LinkedList<IListener>();
		xdcResourceInfos = null;
		creatingDatamart = null;
		creatingDatawarehouse = null;
		createdDatawarehouse = null;
		updatingDatawarehouse = false;
		creationError = null;
		dataSourceCount = 0;
		stopRequested = false;
		lock = new Object();
	}
	
	public String[] fetchAllSnapshotNames() throws TeamRepositoryException {
		return getMetaDataService().getSnapshotNames();
	}
	
	/**
	 * Adds one entry per snapshot name, in the metadata service's order; whatever
	 * getSnapshotDescriptor returns, null included, is stored without filtering.
	 */
	public ISnapshotDescriptor[] fetchAllSnapshotDescriptors(ProviderType providerType) throws TeamRepositoryException {
		IMetaDataService metaDataService = getMetaDataService();
		String[] snapshotNames = metaDataService.getSnapshotNames();
		List<ISnapshotDescriptor> descriptors = new ArrayList<ISnapshotDescriptor>(snapshotNames.length);
		for (String snapshotName : snapshotNames) {
			descriptors.add(metaDataService.getSnapshotDescriptor(providerType, snapshotName));
		}
		return descriptors.toArray(new ISnapshotDescriptor[descriptors.size()]);
	}
	
	/**
	 * Unlike fetchSnapshotDescriptorByName, the caller chooses the provider type here; a null name
	 * gives IllegalArgumentException and a missing descriptor gives ItemNotFoundException.
	 */
	public ISnapshotDescriptor fetchSnapshotDescriptor(ProviderType providerType, String snapshotName) throws TeamRepositoryException {
		if (null == snapshotName) {
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}
		ISnapshotDescriptor snapshotDescriptor = 
			getMetaDataService().getSnapshotDescriptor(providerType, snapshotName);
		if (null == snapshotDescriptor) {
			throw new ItemNotFoundException(Messages.getString("InternalDataWarehouseService.1")); //$NON-NLS-1$
		}
		return snapshotDescriptor;
	}
	

	/**
	 * Bit 1 of flags selects local snapshots and bit 2 selects remote ones; for example flags 2
	 * gives local false and remote true, while flags 0 is changed to 3 so both sets are returned.
	 * Local entries come first in metadata order, then remote entries sorted by precedence.
	 */
	public SnapshotDescriptorDTO[] fetchSnapshotDescriptors(int flags) throws TeamRepositoryException {
		checkPermission();
		List<SnapshotDescriptorDTO> dtos = new ArrayList<SnapshotDescriptorDTO>();

		//if neither is set, we want both
		if (flags == 0){
			flags = 3;
		}

		boolean local = (flags & 1) != 0;
		boolean remote = (flags & 2) != 0;

		IMetaDataService metaDataService = getMetaDataService();
		IServerDescriptionService serverDescriptionService = getServerDescriptionService();
		// True on a team server or a standalone server; used below so that snapshots marked
		// jtsOnly are listed only there.
		boolean isJts = serverDescriptionService.isThisJazzTeamServer() || serverDescriptionService.isThisStandalone();

		if (local){
			for (String snapshotName : metaDataService.getSnapshotNames()) {
				ISnapshotService snapshotService = metaDataService.getSnapshotService(snapshotName);
				// A snapshot is listed as local unless its type is remote; when this server's
				// provider type is remote, only snapshots of type both pass. Trace: provider local
				// with type local is listed, provider remote with type local is not, and provider
				// remote with type both is listed.
				if (!snapshotService.getSnapshotType().equals(ISnapshotService.SnapshotType.remote)
						&& !(getProviderType().equals(ProviderType.remote)
								&& !snapshotService.getSnapshotType().equals(ISnapshotService.SnapshotType.both))) {
					ISnapshotDescriptor descriptor = metaDataService.getSnapshotDescriptor(ProviderType.local, snapshotName);
					SnapshotDescriptorDTO dto = DtoFactory.eINSTANCE.createSnapshotDescriptorDTO();
					dto.setName(descriptor.getName());
					dto.setDisplayName(snapshotService.getDisplayName());
					dtos.add(dto);
				}
			}
		}

		if (remote){
			List<IRemoteSnapshotService> remoteSnapshots = new ArrayList<IRemoteSnapshotService>();
			for (String snapshotName : metaDataService.getSnapshotNames()) {
				ISnapshotService snapshotService = metaDataService.getSnapshotService(snapshotName);
				// Taken together these clauses admit only snapshots whose type is exactly remote,
				// and only when the provider type is not local; a snapshot of type both fails the
				// final equality checks.
				if (!snapshotService.getSnapshotType().equals(ISnapshotService.SnapshotType.local)
						&& !(getProviderType().equals(ProviderType.local)
								&& !snapshotService.getSnapshotType().equals(ISnapshotService.SnapshotType.both))
								&& snapshotService.getSnapshotType().equals(ISnapshotService.SnapshotType.remote)
								&& snapshotService.getSnapshotType().equals(ISnapshotService.SnapshotType.remote)){
					IRemoteSnapshotService remoteService = (IRemoteSnapshotService) snapshotService;
					//only add it if it either can run stand alone, or if we are jts
					if ((isJts || !remoteService.jtsOnly()) && remoteService.canRun()){
						remoteSnapshots.add((IRemoteSnapshotService) snapshotService);
					}
				}
			}

			// Orders by the natural order of the precedence values; if either precedence cannot be
			// read, the pair counts as equal, and because Collections.sort is stable such
			// snapshots keep their metadata order.
			Collections.sort(remoteSnapshots, new Comparator<IRemoteSnapshotService>() {
				public int compare(IRemoteSnapshotService o1,
						IRemoteSnapshotService o2) {
					try {
						return o1.getPrecedence().compareTo(o2.getPrecedence());
					} catch (TeamRepositoryException e) {
						return 0;
					}
				}
			});
			for (IRemoteSnapshotService remoteService: remoteSnapshots){
				ISnapshotDescriptor descriptor = 
					metaDataService.getSnapshotDescriptor(ProviderType.remote, remoteService.getSnapshotName());
				SnapshotDescriptorDTO dto = DtoFactory.eINSTANCE.createSnapshotDescriptorDTO();
				dto.setName(descriptor.getName());
				// Remote entries carry more fields than local ones (user id, enabled, class name,
				// configurable, running), which the local branch leaves unset.
				dto.setUserId(remoteService.getUserId());
				dto.setEnabled(remoteService.isEnabled());
				dto.setQualifiedClassName(remoteService.getQualifiedClassName());
				dto.setDisplayName(remoteService.getDisplayName());
				dto.setConfigurable(remoteService.isConfigurable());
				dto.setCurrentlyRunning(remoteService.isDataUpdateInProgress());
				dtos.add(dto);
			}
		}
		return dtos.toArray(new SnapshotDescriptorDTO[dtos.size()]);
	}
	
	/**
	 * Returns null, not an empty array, when the provider type is local. The size is clamped: 0 or
	 * 1001 becomes 10, while 500 is kept as the row limit.
	 */
	public EtlJobDTO[] fetchEtlJobHistory(final String snapshotName, int size, final boolean hideJobs)
	throws TeamRepositoryException
	{

		if (getProviderType() == IInternalDataWarehouseService.ProviderType.local) {
			return null;
		}

		if (size < 1 || size > 1000) {
			size = 10;
		}

		final int rowLimit = size;

		// Runs on a connection from the remote provider's read transaction; SQL failures are
		// logged and rethrown as TeamRepositoryException.
		return (EtlJobDTO[]) getTransactionRunner(IInternalDataWarehouseService.ProviderType.remote).read(new ITransactionRunner.IRunnable() {
			public Object run(Connection connection) throws TeamRepositoryException {
				List<EtlJobDTO> etlHistory = new ArrayList<EtlJobDTO>();

				Statement statement = null;
				ResultSet resultSet = null;

				try {
					statement = connection.createStatement();
					//query the count from ETL_INFO and compare
					//to the last count seen.
					//we use this as a proxy for knowing if ETL has been
					//updated during the last period our cache
					//was good for
					resultSet =
						statement.executeQuery("SELECT COUNT(*) FROM " + getConfigSchema() +".ETL_INFO");
					// The ETL_INFO row count serves as a cheap check for whether new data sources
					// have appeared since the last call; the count is 0 when the query returns no
					// row.
					long newDataSourceCount = 0;
					if (resultSet.next()) {
						newDataSourceCount = resultSet.getLong(1);
					}
					resultSet.close();
					resultSet = null;
					statement.close();
					statement = null;
					//if the data source count has changed, we need to refresh the list of
					//resource group ids
					boolean refresh = false;
					// The comparison and the update happen together under the lock, so any change
					// in the count, up or down, triggers exactly one refresh for this caller.
					synchronized (lock) {
						refresh = newDataSourceCount != dataSourceCount;
						dataSourceCount = newDataSourceCount;
					}
					Map<String,XdcResourceInfo> resourceInfos = getXdcResourceInfos(refresh);
					Set<String> keySet = new HashSet<String>();
					// With a null snapshotName every entry is kept; otherwise an entry matches its
					// own snapshot name ignoring case, or that name after "_REMOTE_" becomes "_"
					// and "REMOTE_" is removed, so a stored "REMOTE_FOO" matches a request for
					// "FOO". Hidden entries are dropped when hideJobs is set.
					for (Map.Entry<String,XdcResourceInfo> e: resourceInfos.entrySet()) {
						String key = e.getKey();
						XdcResourceInfo info = e.getValue();
						if ((snapshotName != null && !(snapshotName.equalsIgnoreCase(info.snapshotName)
													  || snapshotName.equalsIgnoreCase(info.snapshotName.replace("_REMOTE_","_").replace("REMOTE_","")))) //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
															  || (hideJobs && info.hidden)) {
							continue;
						}
						keySet.add(key);
					}
					// Ids come from a HashSet, so the batch order is undefined; the final sort by
					// end time makes the result independent of it.
					String[] keys = keySet.toArray(new String[keySet.size()]);
					// set an upper limit on the number of entries to fetch at a time
					final int batchSize = 50;
					// The inner loop advances i, so each outer pass builds one IN list of at most
					// 50 ids; 120 ids, for example, give three queries with 50, 50 and 20 ids.
					for (int i = 0; i < keys.length;) {
						StringBuilder query = new StringBuilder();
						query.append("SELECT * FROM " + getConfigSchema() + ".ETL_INFO WHERE DATASOURCE_ID IN (");
						for (int j = 0; i < keys.length && j < batchSize; i++, j++) {
							if (j > 0) {
								query.append(", ");
							}
							query.append("'");
							query.append(keys[i]);
							query.append("'");
						}
						query.append(") ORDER BY END_DATETIME DESC");
						statement = connection.createStatement();
						resultSet = statement.executeQuery(query.toString());
						// Each batch contributes at most rowLimit rows, newest end time first, so
						// the merged list can hold up to rowLimit rows per batch before the final
						// trim.
						for (int count = 0; resultSet.next() && count < rowLimit; count++) {
							EtlJobDTO job = DtoFactory.eINSTANCE.createEtlJobDTO();
							String dataSource = resultSet.getString("DATASOURCE_ID"); //$NON-NLS-1$
							// Every DATASOURCE_ID returned comes from the IN list, and every id in
							// that list was taken from resourceInfos, so this lookup finds an
							// entry.
							XdcResourceInfo info = resourceInfos.get(dataSource);
							int status = resultSet.getInt("STATUS"); //$NON-NLS-1$

							// A STATUS above 1 appends a localized suffix to the job name; values
							// 0 and 1 leave the display name unchanged.
							job.setName(info.displayName + (status > 1 ? " " + Messages.getString("InternalDataWarehouseService.11") : "")); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$

							// Reads the same STATUS column as a boolean; under JDBC numeric rules
							// 0 gives false and 1 gives true.
							job.setSuccessful(resultSet.getBoolean("STATUS")); //$NON-NLS-1$
							Timestamp timestamp = resultSet.getTimestamp("END_DATETIME"); //$NON-NLS-1$
							// Missing timestamps become -1, and the descending sort below puts
							// such jobs last.
							job.setEndTime(timestamp != null ? timestamp.getTime() : -1);
							timestamp = resultSet.getTimestamp("START_DATETIME"); //$NON-NLS-1$
							job.setStartTime(timestamp != null ? timestamp.getTime() : -1);
							etlHistory.add(job);
						}
						resultSet.close();
						// Each resource is closed and its variable set to null at once, so the
						// finally block closes only what a failed iteration left open and never
						// closes anything twice.
						resultSet = null;
						statement.close();
						statement = null;
					}
				} catch (SQLException e) {
					getLog().error(e.getMessage(), e);
					throw new TeamRepositoryException(e);
				} finally {
					try {
						if (null != resultSet) {
							resultSet.close();
						}
						if (null != statement) {
							statement.close();
						}
					} catch (SQLException e) {
						//ignore
					}
				}

				// Merges the batches into one list, newest end time first; equal end times count
				// as equal.
				Collections.sort(etlHistory, new Comparator<EtlJobDTO>() {
					public int compare(EtlJobDTO o1, EtlJobDTO o2) {
						long end1 = o1.getEndTime();
						long end2 = o2.getEndTime();
						if (end1 == end2) {
							return 0;
						}
						if (end1 > end2) {
							return -1;
						}
						return 1;
					}
				});
				// Trims the merged list to rowLimit; with three batches of 10 rows and a limit of
				// 10, the 30 jobs are cut to the 10 newest.
				if (etlHistory.size() <= rowLimit) {
					return etlHistory.toArray(new EtlJobDTO[etlHistory.size()]);
				}
				return etlHistory.subList(0, rowLimit).toArray(new EtlJobDTO[rowLimit]);
			}
		});
	}

	/**
	 * Builds one job per remote snapshot whose update is in progress, with the current time as end
	 * time and successful false as placeholder values; the start time is -1 when the snapshot has
	 * none.
	 */
	public EtlJobDTO[] fetchRunningEtlJobs()
	throws TeamRepositoryException
	{
		List<EtlJobDTO> jobs = new ArrayList<EtlJobDTO>();
		for (IRemoteSnapshotService remoteSnapshot : fetchRemoteSnapshotServices()) {
			if (remoteSnapshot.isDataUpdateInProgress()) {
				EtlJobDTO job = DtoFactory.eINSTANCE.createEtlJobDTO();
				job.setName(remoteSnapshot.getDisplayName());
				job.setEndTime(new Date().getTime());
				job.setSuccessful(false);
				Date start = remoteSnapshot.getCurrentStartTime();
				job.setStartTime(start != null ? start.getTime() : -1);
				jobs.add(job);
			}
		}
		return jobs.toArray(new EtlJobDTO[jobs.size()]);
	}

	/**
	 * Keeps a name only when a remote descriptor exists and its service implements
	 * IRemoteSnapshotService, in the metadata service's name order; many other methods here
	 * iterate this result.
	 */
	public IRemoteSnapshotService[] fetchRemoteSnapshotServices() throws TeamRepositoryException {
		IMetaDataService metaDataService = getMetaDataService();

		String[] snapshotNames = metaDataService.getSnapshotNames();
		List<IRemoteSnapshotService> remoteSnapshots = new ArrayList<IRemoteSnapshotService>();
		for (int i = 0; i < snapshotNames.length; i++) {
			if (null != metaDataService.getSnapshotDescriptor(ProviderType.remote, snapshotNames[i])) {
				ISnapshotService snapshotService = metaDataService.getSnapshotService(snapshotNames[i]);
				if (snapshotService instanceof IRemoteSnapshotService) {
					remoteSnapshots.add((IRemoteSnapshotService) snapshotService);
				}			
			}
		}
		return remoteSnapshots.toArray(new IRemoteSnapshotService[remoteSnapshots.size()]);
	}

	/**
	 * The reporting data source takes priority over the provider type: local or remote forces that
	 * provider type, and any other value keeps getProviderType's answer.
	 */
	public ISnapshotDescriptor fetchSnapshotDescriptorByName(String snapshotName) throws TeamRepositoryException {
		if (null == snapshotName) {
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}
		ProviderType providerType = getProviderType();
		DataSource dataSource = getReportingDataSource();
		if (dataSource.equals(DataSource.local)) {
			providerType = ProviderType.local;
		} else if (dataSource.equals(DataSource.remote)) {
			providerType = ProviderType.remote;
		}
		ISnapshotDescriptor snapshotDescriptor = 
			getMetaDataService().getSnapshotDescriptor(providerType, snapshotName);
		if (null == snapshotDescriptor) {
			throw new ItemNotFoundException(Messages.getString("InternalDataWarehouseService.1")); //$NON-NLS-1$
		}
		return snapshotDescriptor;
	}

	
	/**
	 * A missing service raises a plain TeamRepositoryException, not ItemNotFoundException as the
	 * descriptor lookups do; callers that loop over all names therefore stop at the first unknown
	 * one.
	 */
	public ISnapshotService getSnapshotService(String snapshotName) throws TeamRepositoryException {
		if (null == snapshotName) {
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}
		
		ISnapshotService snapshotService = getMetaDataService().getSnapshotService(snapshotName);
		if(snapshotService == null){
			throw new TeamRepositoryException(Messages.getString("InternalDataWarehouseService.1")); //$NON-NLS-1$
		}
		return snapshotService;
	}
	
	public void prependSnapshotListener(IListener listener) {
		synchronized (lock) {
			snapshotListeners.addFirst(listener);
		}
	}
	
	public void appendSnapshotListener(IListener listener) {
		synchronized (lock) {
			snapshotListeners.addLast(listener);
		}		
	}
	
	public void removeSnapshotListener(IListener listener) {
		synchronized (lock) {
			snapshotListeners.remove(listener);
		}	
	}
	
	/**
	 * Listeners are copied under the lock and called outside it, so a listener may add or remove
	 * listeners without a ConcurrentModificationException and no lock is held during callbacks. An
	 * exception from one listener skips the listeners after it.
	 */
	public void fireEvent(String snapshotName, String event) throws TeamRepositoryException {
		if (null == snapshotName) {
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}		

		IListener[] listeners;
		synchronized (lock) {
			listeners = snapshotListeners.toArray(new IListener[snapshotListeners.size()]);
		}
		for (IListener listener: listeners) {
			listener.handleEvent(snapshotName, event);
		}
	}

	public ProviderType getProviderType() throws TeamRepositoryException {
		return getMetaDataService().getProviderType();
	}

	public AuthType getXdcAuthType() throws TeamRepositoryException {
		return getMetaDataService().getXdcAuthType();
	}

	public String getEtlUser() throws TeamRepositoryException {
		return getMetaDataService().getEtlUser();
	}
		
	public String getEtlPassword() throws TeamRepositoryException {
		return getMetaDataService().getEtlPassword();
	}

	/**
	 * The checks run in a fixed order ($cm, $rm, $qm, then team server or standalone) and the
	 * first match wins; a server that matches none gets null.
	 */
	public String getDefaultProjectClassification() throws TeamRepositoryException {	
		IServerDescriptionService serverDescriptionService = getServerDescriptionService();
		String serverUrl = getPublicRepositoryURL();
		String defaultProjectClassification;
		if (FriendsUtil.isServerOfType("$cm", serverUrl)) { //$NON-NLS-1$
			defaultProjectClassification = "RTC Project Area"; //$NON-NLS-1$
		} else if (FriendsUtil.isServerOfType("$rm", serverUrl)) { //$NON-NLS-1$
			defaultProjectClassification = "RRC Project"; //$NON-NLS-1$
		} else if (FriendsUtil.isServerOfType("$qm", serverUrl)) { //$NON-NLS-1$
			defaultProjectClassification = "RQM Project"; //$NON-NLS-1$
		} else if (serverDescriptionService.isThisJazzTeamServer() || serverDescriptionService.isThisStandalone()){
			defaultProjectClassification = "JTS Project"; //$NON-NLS-1$
		} else {
			defaultProjectClassification = null;
		}
		return defaultProjectClassification;
	}
	
	/**
	 * Returns -1 when there is no default classification or the ODS lookup throws SQLException;
	 * the lookup runs in a remote read transaction so it can query the ODS schema.
	 */
	public int getDefaultProjectClassificationId() throws TeamRepositoryException {		
		return (Integer) getTransactionRunner(ProviderType.remote).read(new ITransactionRunner.IRunnable() {
			public Object run(Connection connection) throws TeamRepositoryException {
				String classification = getDefaultProjectClassification();
				if (null == classification || classification.length() == 0) {
					return -1;
				}
				try {
					return ProjectAreaDimension.getProjectClassificationId(connection,
							getOdsSchema(), classification);
				} catch (SQLException e) {
					return -1;
				}
			}
		});
	}
	
	/**
	 * Contributors are asked only when the default is null or "JTS Project"; the first non-null
	 * answer wins, in getContributorNames' undefined order. A contributor that throws is logged as
	 * a warning and the next one is tried.
	 */
	public String getProjectClassification(IProjectAreaHandle projectArea) throws TeamRepositoryException {
		String classification = getDefaultProjectClassification();
		if (null == classification || classification.equals("JTS Project")) { //$NON-NLS-1$
			//let the registered contributors supply a more specific classification
			for (String contributorName: projectAreaExternalAttributesContributorRegistry.getContributorNames()) {
				IProjectAreaExternalAttributesContributor contributor = 
					projectAreaExternalAttributesContributorRegistry.getContributor(contributorName);
				if (null != contributor) {
					try {
						String contributedClassification = contributor.getProjectClassification(projectArea);
						if (null != contributedClassification) {
							return contributedClassification;
						}
					} catch (Exception e) {
						getLog().warn(e);
					}
				}
			}
		}
		return classification;
	}
	
	public UUID getRepoRootId() throws TeamRepositoryException{
		return getItemService().getRepositoryRoot().getItemId();
	}
	
	public long getCurrentTime() throws TeamRepositoryException {
		return getTimeServive().getCurrentTimeMillis();
	}
	
	public DataSource getReportingDataSource() throws TeamRepositoryException{
		return getMetaDataService().getReportingDataSource();
	}
	
	public boolean needsToImportDataMart() throws TeamRepositoryException{
		return getMetaDataService().needsToImportDataMart();
	}

	public String getDbVendor() throws TeamRepositoryException {
		return getProvider(getProviderType()).getDbProvider().getName();
	}

	/**
	 * All four schema names are built from the remote database service's schema prefix on each
	 * call, so a changed prefix shows up at once.
	 */
	public String getConfigSchema() throws TeamRepositoryException {
		return DataWarehouseFunctions.getConfigSchema(getRemoteDatabaseService().getSchemaPrefix());
	}

	public String getOdsSchema() throws TeamRepositoryException {
		return DataWarehouseFunctions.getOdsSchema(getRemoteDatabaseService().getSchemaPrefix());
	}

	public String getDwSchema() throws TeamRepositoryException {
		return DataWarehouseFunctions.getDwSchema(getRemoteDatabaseService().getSchemaPrefix());
	}
	
	public String getCalmSchema() throws TeamRepositoryException {
		return DataWarehouseFunctions.getCalmSchema(getRemoteDatabaseService().getSchemaPrefix());
	}
	
	/**
	 * Same flag encoding as fetchSnapshotDescriptors: bit 1 local, bit 2 remote, 0 means both.
	 * Local snapshots are updated inside the name loop; remote ones are collected and then updated
	 * grouped by precedence, all while impersonating the admin.
	 */
	public void updateAllSnapshotData(int flags) throws TeamRepositoryException {
		checkPermission();
		synchronized (lock) {
			if (stopRequested) {
				return;
			}
		}
		//If neither is set, we want both
		if (flags == 0) {
			flags = 3;
		}
		final boolean local = (flags & 1) != 0;
		final boolean remote = (flags & 2) != 0;

		// A one-element array lets the anonymous runnable hand a failure back to this method,
		// because it can only capture final locals.
		final Exception[] exception = new Exception[1];
		IImpersonationService impersonationService = (IImpersonationService) getService(IImpersonationService.class);
		try {
			impersonationService.runAs(ADMIN_CONTRIBUTOR_HANDLE, new IImpersonationService.ImpersonationRunnable() {
				public void run() throws Exception {
					List<IRemoteSnapshotService> remoteSnapshots = new ArrayList<IRemoteSnapshotService>();
					for(String snapshotName: getMetaDataService().getSnapshotNames()){
						// Checked before each snapshot, so a stop request takes effect between
						// snapshots but does not interrupt one already updating.
						synchronized (lock) {
							if (stopRequested) {
								return;
							}
						}
						// A failed lookup or local update is recorded and the loop goes on with
						// the next name; only the last such failure is kept and thrown.
						try {
							ISnapshotService service = getSnapshotService(snapshotName);
							if (local && !(service instanceof IRemoteSnapshotService)) {
								service.updateData();
							}
							if (remote && service instanceof IRemoteSnapshotService){
								remoteSnapshots.add((IRemoteSnapshotService)service);
							}
						} catch (Exception e) {
							exception[0] = e;
						}
					}
					if (remote) {
						// Precedence values are walked in declaration order, and for each one
						// every collected snapshot with that precedence is updated; all snapshots
						// of the first precedence finish before any of the second starts. A
						// failing remote update is not caught here, so it leaves the runnable and
						// skips the rest.
						for (IRemoteSnapshotService.Precedence precedence: IRemoteSnapshotService.Precedence.values()) {
							for (IRemoteSnapshotService remoteSnapshot : remoteSnapshots) {
								synchronized (lock) {
									if (stopRequested) {
										return;
									}
								}
								if (remoteSnapshot.getPrecedence().equals(precedence)) {
									remoteSnapshot.updateData();
								}
							}
						}
					}
				}
			});
		} catch (ExecutionException e) {
			throw new TeamRepositoryException(e);
		}

		// Rethrown only after runAs returns, so the impersonation has ended; a
		// TeamRepositoryException passes through unchanged and anything else is wrapped.
		if (null != exception[0]) {
			if (exception[0] instanceof TeamRepositoryException) {
				throw (TeamRepositoryException) exception[0];
			}
			throw new TeamRepositoryException(exception[0]);
		}
	}
	
		
	/**
	 * For a remote snapshot the delta and override-disabled settings are set on the service before
	 * updateData, and they stay on that service afterwards; a local snapshot ignores both
	 * arguments.
	 */
	public void updateSnapshotData(final String snapshotName, 
			final boolean delta, final boolean overrideDisabled)
	throws TeamRepositoryException {
		checkPermission();
		if (null == snapshotName) {
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}
		synchronized (lock) {
			if (stopRequested) {
				return;
			}
		}
		final Exception[] exception = new Exception[1];
		IImpersonationService impersonationService = (IImpersonationService) getService(IImpersonationService.class);
		try {
			impersonationService.runAs(ADMIN_CONTRIBUTOR_HANDLE, new IImpersonationService.ImpersonationRunnable() {
				public void run() throws Exception {
					try {
						ISnapshotService service = getSnapshotService(snapshotName);
						if (service instanceof IRemoteSnapshotService) {
							((IRemoteSnapshotService) service).setDelta(delta);
							((IRemoteSnapshotService) service).setOverrideDisabled(overrideDisabled);
							service.updateData();
						} else {
							service.updateData();
						}
					} catch (Exception e) {
						// The failure is printed to standard error as well as recorded, and it is
						// rethrown after impersonation ends.
						e.printStackTrace();
						exception[0] = e;
					}
				}
			});
		} catch (ExecutionException e) {
			throw new TeamRepositoryException(e);
		}
		
		if (null != exception[0]) {
			if(exception[0] instanceof TeamRepositoryException){
				throw (TeamRepositoryException) exception[0];
			}
			throw new TeamRepositoryException(exception[0]);
		}
	}
		
	/**
	 * Does not update anything itself: it schedules SnapshotRunnerTask to run after the outermost
	 * transaction and passes the precedence name in a DTO. This method makes no permission check.
	 */
	public void updateRemoteSnapshotData(IRemoteSnapshotService.Precedence precedence)
	throws TeamRepositoryException {
		
		synchronized (lock) {
			if (stopRequested) {
				return;
			}
		}
		
		final PrecedenceDTO prec = DtoFactory.eINSTANCE.createPrecedenceDTO();
		prec.setPrecedence(precedence.name());
		
		getTransactionService().runInTransaction(false, new ITransactionRunnable<Object>() {
			public Object run() throws TeamRepositoryException {
				getTransactionService().executeTaskAfterCurrentOutermostTransaction(SnapshotRunnerTask.COMPONENT_ID, 
						SnapshotRunnerTask.TASK_ID, new EObject[]{prec});
				return null;
			}
		});
	}
	
	/**
	 * Intended as the task-side counterpart of updateRemoteSnapshotData: it refuses to start when
	 * another task-driven run holds the updating flag, and it checks that every remote snapshot
	 * can proceed before updating those with the given precedence.
	 */
	public void updateRemoteSnapshotDataFromTask(final IRemoteSnapshotService.Precedence precedence)
	throws TeamRepositoryException {
		checkPermission();		
		synchronized (lock) {
			if (stopRequested) {
				return;
			}
			// A run that finds another in progress returns silently, without an error, so
			// overlapping schedules fold into one run.
			if (updatingDatawarehouse) {
				return;
			}
			updatingDatawarehouse = true;
		}
		final Exception[] exception = new Exception[1];
		IImpersonationService impersonationService = (IImpersonationService) getService(IImpersonationService.class);
		try {
			impersonationService.runAs(ADMIN_CONTRIBUTOR_HANDLE,
					new IImpersonationService.ImpersonationRunnable() {
				public void run() throws Exception {
					try {
						IRemoteSnapshotService[] remoteSnapshots = fetchRemoteSnapshotServices();
						for (IRemoteSnapshotService remoteSnapshotService: remoteSnapshots) {
							// One snapshot that cannot proceed aborts the whole run before any
							// update; the exception is recorded and rethrown after impersonation
							// ends.
							if (!remoteSnapshotService.getCanSnapshotsProceed()) {
								throw new TeamRepositoryException(
										"Snapshots are attempted to have run when " + //$NON-NLS-1$
										remoteSnapshotService.getDisplayName() +
										" is not in a state to support the snapshots running."); //$NON-NLS-1$
							}
						}
						for (IRemoteSnapshotService remoteSnapshot : remoteSnapshots) {
							synchronized (lock) {
								if (stopRequested) {
									return;
								}
							}
							if (precedence.equals(remoteSnapshot.getPrecedence())) {
								remoteSnapshot.updateData();
							}
						}
					} catch (Exception e) {
						exception[0] = e;
					}
				}
			});
		} catch (ExecutionException e) {
			throw new TeamRepositoryException(e);
		} finally {			
			synchronized (lock) {
				updatingDatawarehouse = false;
			}
		}
		
		if (null != exception[0]) {
			if (exception[0] instanceof TeamRepositoryException) {
				throw (TeamRepositoryException) exception[0];
			}
			throw new TeamRepositoryException(exception[0]);
		}
	}
		
	/**
	 * Schedules SnapshotRunnerTask with no parameters after the outermost transaction; the task is
	 * expected to call updateAllRemoteSnapshotDataFromTask.
	 */
	public void updateAllRemoteSnapshotData()
	throws TeamRepositoryException {
		synchronized (lock) {
			if (stopRequested) {
				return;
			}
		}
		getTransactionService().runInTransaction(true, new ITransactionRunnable<Object>() {
			public Object run() throws TeamRepositoryException {
				getTransactionService().executeTaskAfterCurrentOutermostTransaction(SnapshotRunnerTask.COMPONENT_ID, 
						SnapshotRunnerTask.TASK_ID, null);
				return null;
			}
		});	
	}
	
	/**
	 * Returns at once when the provider type is local. It runs without impersonation or a
	 * permission check, and exceptions escape directly. For each precedence in declaration order
	 * it updates this server's remote snapshots of that precedence, then makes each friend server
	 * run the same precedence and waits for it to finish.
	 */
	public void updateAllRemoteSnapshotDataFromTask()
	throws TeamRepositoryException {	
		if (getProviderType().equals(ProviderType.local)) { 
			return;
		}
		synchronized (lock) {
			
			if (stopRequested) {
				return;
			}
			if (updatingDatawarehouse) {
				return;
			}
			updatingDatawarehouse = true;		
		}
		try {
			// The friend list is read once, before any update, so servers registered during the
			// run are not visited.
			List<IFriend> serverFriends = FriendsUtil.getRegisteredApps(false);
			List<IRemoteSnapshotService> remoteSnapshots = Arrays.asList(fetchRemoteSnapshotServices());
			for (IRemoteSnapshotService remoteSnapshotService: remoteSnapshots) {
				if (!remoteSnapshotService.getCanSnapshotsProceed()) {
					throw new TeamRepositoryException(
							"Snapshots are attempted to have run when " +  //$NON-NLS-1$
							remoteSnapshotService.getDisplayName() +
							" is not in a state to support the snapshots running."); //$NON-NLS-1$
				}
			}
			// The stop flag is checked before each precedence, each snapshot and each friend, so a
			// stop request ends the run at the next of these points.
			for (IRemoteSnapshotService.Precedence precedence: IRemoteSnapshotService.Precedence.values()) {
				synchronized (lock) {
					if (stopRequested) {
						return;
					}
				}
				for (IRemoteSnapshotService remoteSnapshot : remoteSnapshots) {	
					synchronized (lock) {
						if (stopRequested) {
							return;
						}
					}
					if (remoteSnapshot.getPrecedence().equals(precedence)) {
						remoteSnapshot.updateData();
					}
				}
				if (serverFriends != null) {
					for (IFriend friend : serverFriends) {
						synchronized (lock) {
							if (stopRequested) {
								return;
							}
						}
						try {
							FriendsUtil.runSnapshotsForPrecedence(friend, precedence);
							//wait a bit
							try {
								// One fixed wait after the request, before the first poll of the
								// friend's ETL status.
								Thread.sleep(SNAPSHOT_POLL_DELAY * 1000);
							} catch (InterruptedException e) {
								// ignore
							}
							//execute the current until it is complete before executing the next server
							boolean etlRunning = FriendsUtil.areEtlsCurrentlyExecuting(friend);
							// Polls every 15 seconds until the friend reports no running ETLs, so
							// friends are handled one at a time; the stop flag is checked only
							// before each friend, not during this wait.
							while (etlRunning) {
								try {
									Thread.sleep(SNAPSHOT_POLL_DELAY * 1000);
								} catch (InterruptedException e) {
									// ignore
								}
								etlRunning = FriendsUtil.areEtlsCurrentlyExecuting(friend);
							}
						} catch (IOException e) {
							getLog().error(e.getMessage(), e);
						}
					}
				}
			}	
		} finally {
			synchronized (lock) {
				updatingDatawarehouse = false;
			}
		}
	}
	
	/**
	 * Sends mail only when mail is enabled and the "admin.email" property is non-empty; the value
	 * is split on commas and each part is one recipient. The job id is looked up in the cached
	 * resource map without a refresh, so an unknown id gives a null snapshot name in the message.
	 * A MessagingException stops the remaining recipients.
	 */
	public void sendSnapshotFailureNotification(String jobId) throws TeamRepositoryException {
		IMailerService mailService = getMailerService();
		if (mailService.isMailEnabled()) {
			String emailString = getStringConfigProperty("admin.email"); //$NON-NLS-1$
			if (emailString != null && !emailString.isEmpty()) {
				XdcResourceInfo resourceInfo = getXdcResourceInfos(false).get(jobId);
				String snapshotName = null;
				if (resourceInfo != null) {
					snapshotName = resourceInfo.displayName;			
				}
				String[] emailAddresses = emailString.split(","); //$NON-NLS-1$ 
				try {
					for (String emailAddress: emailAddresses) {
						mailService.sendMail(mailService.getDefaultSender(), emailAddress, MessageFormat.format(
								Messages.getString("InternalDataWarehouseService.12"), snapshotName), //$NON-NLS-1$
								MessageFormat.format(Messages.getString("InternalDataWarehouseService.13"), snapshotName, //$NON-NLS-1$
								getPublicRepositoryURL() + "admin#action=com.ibm.team.reportsManagement.etlStatus"), null);
					}
				} catch (MessagingException e) {
					getLog().error(e.getMessage(), e);
					throw new TeamRepositoryException(e);
				}
			}
		}
	}
		
	/**
	 * Calls fixupData on every snapshot even after failures; only the last failure is kept, then
	 * logged and thrown once the loop ends.
	 */
	public void fixupURLs() throws TeamRepositoryException {
			
		IMetaDataService metaDataService = getMetaDataService();

		String[] snapshotNames = metaDataService.getSnapshotNames();
		TeamRepositoryException tre = null;
		for (int i = 0; i < snapshotNames.length; i++) {
			ISnapshotService snapshotService = metaDataService.getSnapshotService(snapshotNames[i]);
			try {
				snapshotService.fixupData();
			} catch (Exception e) {
				if (e instanceof TeamRepositoryException) {
					tre = (TeamRepositoryException) e;
				} else {
					tre = new TeamRepositoryException(e);
				}
			}
		}
		if (null != tre) {
			getLog().error(tre.getMessage(), tre);
			throw tre;
		}
	}

	

	/**
	 * True when any remote snapshot reports an update in progress, or when a task-driven run
	 * currently holds the updating flag.
	 */
	public boolean currentlyExecutingEtls() throws TeamRepositoryException {
		for (IRemoteSnapshotService remoteSnapshot : fetchRemoteSnapshotServices()) {
			if (remoteSnapshot.isDataUpdateInProgress()) {
				return true;
			}
		}
		// The flag is read under the lock into a local of the same name, which hides the field for
		// the rest of the method.
		boolean updatingDatawarehouse;
		synchronized (lock) {
			updatingDatawarehouse = this.updatingDatawarehouse;
		}
		return updatingDatawarehouse;
	}

	public String getUrlAlias(String url) throws TeamRepositoryException {
		return getMetaDataService().getUrlAlias(url);
	}
		
	/**
	 * Runs as the admin; the result is false for a snapshot that is not remote, and the && skips
	 * pingConnection in that case.
	 */
	public boolean pingRemoteSnapshot(final String snapshotName) throws TeamRepositoryException {
		checkPermission();
		if (null == snapshotName) {
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}	
		final Exception[] exception = new Exception[1];
		IImpersonationService impersonationService = (IImpersonationService) getService(IImpersonationService.class);
		final boolean[] result = new boolean[1];
		try {
			impersonationService.runAs(ADMIN_CONTRIBUTOR_HANDLE, new IImpersonationService.ImpersonationRunnable() {
				public void run() throws Exception {
					try {
						ISnapshotService service = getSnapshotService(snapshotName);
						result[0] = (service instanceof IRemoteSnapshotService) &&
									((IRemoteSnapshotService) service).pingConnection();
					} catch (Exception e) {
						exception[0] = e;
					}
				}
			});
		} catch (ExecutionException e) {
			throw new TeamRepositoryException(e);
		}
		if (null != exception[0]) {
			if(exception[0] instanceof TeamRepositoryException){
				throw (TeamRepositoryException) exception[0];
			}
			throw new TeamRepositoryException(exception[0]);
		}
		return result[0];
	}
			
	/**
	 * Returns true at the first snapshot whose update is in progress; an unknown name makes
	 * getSnapshotService throw.
	 */
	public boolean isSnapshotDataUpdateInProgress() throws TeamRepositoryException {
		for(String snapshotName: getMetaDataService().getSnapshotNames()){
			ISnapshotService service = getSnapshotService(snapshotName);
			if(service.isDataUpdateInProgress()) return true;
		}
		return false;
	}
	
	/**
	 * Opens the file for writing, replacing any existing content, and closes it in finally; a file
	 * that cannot be opened and a failed close both become TeamRepositoryException.
	 */
	public void exportAllSnapshotData(String filePath, long recordCount) throws TeamRepositoryException {
		checkPermission();
		if(filePath == null){
			throw new IllegalArgumentException();
		}
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(filePath);
			exportAllSnapshotDataToStream(stream, recordCount);
		} catch (FileNotFoundException e) {
			throw new TeamRepositoryException(e);
		}
		finally{
			if(stream != null){
				try {
					stream.close();
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				}
			}
		}
	}
	
	public void exportSnapshotData(String snapshotName, String filePath, long recordCount) throws TeamRepositoryException {
		checkPermission();
		if(snapshotName == null){
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}
		if(filePath == null){
			throw new IllegalArgumentException();
		}
		
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(filePath);
			exportSnapshotDataToStream(snapshotName, stream, recordCount);
		} catch (FileNotFoundException e) {
			throw new TeamRepositoryException(e);
		}
		finally{
			if(stream != null){
				try {
					stream.close();
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				}
			}
		}
	}
	
	/**
	 * Writes "VERSION", VERSION, then for each snapshot its name, its descriptor version and its
	 * data, and finally "#". Each writeUTF writes a two-byte length followed by modified UTF-8.
	 * The DataOutputStream is not closed, so closing the underlying stream is the caller's job.
	 */
	public void exportAllSnapshotDataToStream(OutputStream outputStream, long recordCount) throws TeamRepositoryException {
		checkPermission();
		if(outputStream == null){
			throw new IllegalArgumentException();
		}
		DataOutputStream stream = new DataOutputStream(outputStream);
		try {		
			stream.writeUTF("VERSION"); //$NON-NLS-1$
			stream.writeUTF(VERSION);
			for(String snapshotName: getMetaDataService().getSnapshotNames()){
				ISnapshotService service = getSnapshotService(snapshotName);
				// avoid exporting templates which don't have a version
				if (service.getSnapshotDescriptor().getVersion() != null) {
					stream.writeUTF(snapshotName);
					stream.writeUTF(service.getSnapshotDescriptor().getVersion());
					// COMMON_SNAPSHOT is always exported with -1 in place of the caller's record
					// count.
					long exportCount = service.exportData(stream,
							snapshotName.equals("COMMON_SNAPSHOT") ? //$NON-NLS-1$
									-1L : recordCount);
					getLog().info("Exported " + exportCount + " records from " + snapshotName + '.'); //$NON-NLS-1$
				}
			}
			stream.writeUTF("#"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Writes the same header and terminator as the full export around a single snapshot section,
	 * so importSnapshotDataFromStream can read the result.
	 */
	public void exportSnapshotDataToStream(String snapshotName, OutputStream outputStream, long recordCount) throws TeamRepositoryException {
		checkPermission();
		
		if(snapshotName == null){
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}
		if(outputStream == null){
			throw new IllegalArgumentException();
		}
		
		ISnapshotService service = getSnapshotService(snapshotName);

		DataOutputStream stream = new DataOutputStream(outputStream);
		try {		
			stream.writeUTF("VERSION"); //$NON-NLS-1$
			stream.writeUTF(VERSION);
			stream.writeUTF(snapshotName);
			stream.writeUTF(service.getSnapshotDescriptor().getVersion());
			long exportCount = service.exportData(stream, recordCount);
			getLog().info("Exported " + exportCount + " records from " + snapshotName + '.'); //$NON-NLS-1$
			stream.writeUTF("#"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	public void importSnapshotData(String filePath, long recordCount) throws TeamRepositoryException {
		checkPermission();
		if(filePath == null){
			throw new IllegalArgumentException();
		}
		
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(filePath);
			importSnapshotDataFromStream(stream, recordCount);
		} catch (FileNotFoundException e) {
			throw new TeamRepositoryException(e);
		}
		finally{
			if(stream != null){
				try {
					stream.close();
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				}
			}
		}
	}
	
	/**
	 * Reads the header written by the export methods. If the second string equals VERSION, format
	 * 1 applies and a version is read after each snapshot name; otherwise that header string
	 * becomes the version passed for every snapshot. Sections are read until the "#" terminator.
	 */
	public void importSnapshotDataFromStream(InputStream inputStream, long recordCount) throws TeamRepositoryException {
		checkPermission();
		if(inputStream == null){
			throw new IllegalArgumentException();
		}
		DataInputStream stream = new DataInputStream(inputStream);
		try {
			String version = stream.readUTF();
			if(!version.equals("VERSION")){ //$NON-NLS-1$
				throw new TeamRepositoryException(Messages.getString("InternalDataWarehouseService.2")); //$NON-NLS-1$
			}
			version = stream.readUTF();
			int formatVersion = 0;
			if(version.equals(VERSION)){
				formatVersion = 1;
			}
			IMetaDataService metaDataService = getMetaDataService();
			while(true){
				final String snapshotName = stream.readUTF();
				if(snapshotName.equals("#")){ //$NON-NLS-1$
					break;
				}
				// With a format-0 stream the version variable keeps the header value, so each
				// importData receives that value.
				if (formatVersion >= 1) {
					version = stream.readUTF();
				}
				// A name with no registered service gets a placeholder service whose migrateData
				// returns false, and importData is still called on it for that section.
				ISnapshotService service = metaDataService.getSnapshotService(snapshotName);
				if(service == null){
					service = new AbstractSnapshotService() {
						
						public String getSnapshotName() {
							return snapshotName;
						}
						protected boolean migrateData(String tableName,
								IWritableDataRow dataRow,
								Map<String, Object> dataMap, String version)
								throws TeamRepositoryException {
							return false;
						}
						
						public IInternalDataWarehouseService getDataWarehouseService() {
							return InternalDataWarehouseService.this;
						}
					};
				}
				// COMMON_SNAPSHOT is imported with -1 in place of the caller's record count,
				// matching the export side.
				long importCount = service.importData(stream, version,
						snapshotName.equals("COMMON_SNAPSHOT") ? -1L : recordCount); //$NON-NLS-1$
				getLog().info("Imported " + importCount + " records into " + snapshotName + '.'); //$NON-NLS-1$
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Wraps exportAllProjectDataToStream around a file and returns the marker for the next call; a
	 * null marker or "end" is rejected because the export has either nothing to resume or has
	 * already finished.
	 */
	public String exportAllProjectData(IItemHandle[] projectAreas, String filePath, String marker) throws TeamRepositoryException {
		checkPermission();
		if((projectAreas == null) || (projectAreas.length == 0)){
			throw new IllegalArgumentException();
		}
		if(filePath == null){
			throw new IllegalArgumentException();
		}
		if((marker == null) || marker.equals("end")){ //$NON-NLS-1$
			throw new IllegalArgumentException();
		}
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(filePath);
			marker = exportAllProjectDataToStream(projectAreas, stream, marker);	
		} catch (FileNotFoundException e) {
			throw new TeamRepositoryException(e);
		}
		finally{
			if(stream != null){
				try {
					stream.close();
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				}
			}
		}	
		return marker;
	}
	
	/**
	 * Paged export. The header holds the project-area UUIDs, ended by "#". Snapshots are exported
	 * from the one named by the marker's text before the first "#", and the call ends once a
	 * service returns a non-null marker. The returned marker says where the next call resumes, and
	 * "end" means done.
	 */
	public String exportAllProjectDataToStream(IItemHandle[] projectAreas, OutputStream outputStream, String marker) throws TeamRepositoryException{
		checkPermission();

		if((projectAreas == null) || (projectAreas.length == 0)){
			throw new IllegalArgumentException();
		}
		if(outputStream == null){
			throw new IllegalArgumentException();
		}
		if((marker == null) || marker.equals("end")){ //$NON-NLS-1$
			throw new IllegalArgumentException();
		}
		
		IMetaDataService metaDataService = getMetaDataService();

		String[] snapshotNames = metaDataService.getSnapshotNames();
		if(marker.equals("start")){ //$NON-NLS-1$
			// "start" means begin with the first snapshot name in metadata order.
			marker = snapshotNames[0];
		}
		
		DataOutputStream stream = new DataOutputStream(outputStream);
		try {		
			stream.writeUTF("VERSION"); //$NON-NLS-1$
			stream.writeUTF(VERSION);
			for(IItemHandle projectArea: projectAreas){
				stream.writeUTF(projectArea.getItemId().getUuidValue());
			}
			stream.writeUTF("#"); //$NON-NLS-1$
			// Only the text before the first "#" picks the starting snapshot; the whole marker is
			// passed to that snapshot's exportProjectData so it can resume inside its own data.
			String[] tokens = marker.split("#"); //$NON-NLS-1$
			String firstSnapshotName = tokens[0];
			boolean process = false;
			for(int i = 0; i < snapshotNames.length; i++){
				String snapshotName = snapshotNames[i];
				// The assignment inside the condition turns processing on at the first matching
				// name, and it stays on for every later name.
				if(process || (process = snapshotName.equals(firstSnapshotName))){
					stream.writeUTF(snapshotName);
					ISnapshotService service = getSnapshotService(snapshotName);
					stream.writeUTF(service.getSnapshotDescriptor().getVersion());
					ISnapshotService.ExportData data = service.exportProjectData(projectAreas, stream, marker);
					String newMarker = (data == null) ? null : data.marker;
					long recordCount = (data == null) ? 0 : data.count;
					getLog().info("Exported " + recordCount + " records from " + snapshotName + '.'); //$NON-NLS-1$
					// Trace with names A, B, C starting at A: if A returns no marker the marker
					// becomes "B" and the loop goes on; if B returns "B#500" that becomes the
					// marker and the loop ends; if B returns "end" the marker becomes "C". After
					// C, or when C returns "end", the result is "end".
					if(newMarker != null){
						if(newMarker.equals("end")){ //$NON-NLS-1$
							if(i == (snapshotNames.length - 1)){
								marker = "end"; //$NON-NLS-1$
								break;
							}
							marker = snapshotNames[i + 1];
							break;
						}
						marker = newMarker;
						break;
					}
					if(i == (snapshotNames.length - 1)){
						marker = "end"; //$NON-NLS-1$
						break;
					}
					marker = snapshotNames[i + 1];
				}
			}
			// If no snapshot name matched the marker, nothing is exported and the marker becomes
			// "end", which ends the caller's paging.
			if(!process) marker = "end"; //$NON-NLS-1$
			stream.writeUTF("#"); //$NON-NLS-1$
			return marker;
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Single-snapshot form of the paged export; the marker it returns comes straight from the
	 * snapshot service and may be null.
	 */
	public String exportProjectData(String snapshotName, IItemHandle[] projectAreas, String filePath, String marker) throws TeamRepositoryException {
		checkPermission();
		if(snapshotName == null){
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}
		if((projectAreas == null) || (projectAreas.length == 0)){
			throw new IllegalArgumentException();
		}
		if(filePath == null){
			throw new IllegalArgumentException();
		}
		if((marker == null) || marker.equals("end")){ //$NON-NLS-1$
			throw new IllegalArgumentException();
		}
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(filePath);
			marker = exportProjectDataToStream(snapshotName, projectAreas, stream, marker);	
		} catch (FileNotFoundException e) {
			throw new TeamRepositoryException(e);
		}
		finally{
			if(stream != null){
				try {
					stream.close();
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				}
			}
		}	
		return marker;
	}
	
	/**
	 * Writes the header, one snapshot section and the terminator; unlike the multi-snapshot form
	 * it writes no project UUID list, so its output does not match what
	 * importProjectDataFromStream reads first.
	 */
	public String exportProjectDataToStream(String snapshotName, IItemHandle[] projectAreas, OutputStream outputStream, String marker) throws TeamRepositoryException{
		checkPermission();
		if(snapshotName == null){
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}
		if((projectAreas == null) || (projectAreas.length == 0)){
			throw new IllegalArgumentException();
		}
		if(outputStream == null){
			throw new IllegalArgumentException();
		}
		if((marker == null) || marker.equals("end")){ //$NON-NLS-1$
			throw new IllegalArgumentException();
		}
		
		ISnapshotService service = getSnapshotService(snapshotName);

		DataOutputStream stream = new DataOutputStream(outputStream);
		try {		
			stream.writeUTF("VERSION"); //$NON-NLS-1$
			stream.writeUTF(VERSION);
			stream.writeUTF(snapshotName);
			stream.writeUTF(service.getSnapshotDescriptor().getVersion());
			ISnapshotService.ExportData data = service.exportProjectData(projectAreas, stream, marker);
			String newMarker = (data == null) ? null : data.marker;
			long recordCount = (data == null) ? 0 : data.count;
			getLog().info("Exported " + recordCount + " records from " + snapshotName + '.'); //$NON-NLS-1$
			stream.writeUTF("#"); //$NON-NLS-1$
			return newMarker;
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	public void importProjectData(String filePath) throws TeamRepositoryException {
		checkPermission();
		if(filePath == null){
			throw new IllegalArgumentException();
		}
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(filePath);
			importProjectDataFromStream(stream);	
		} catch (FileNotFoundException e) {
			throw new TeamRepositoryException(e);
		}
		finally{
			if(stream != null){
				try {
					stream.close();
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				}
			}
		}
	}
	
	/**
	 * Reads the project UUIDs up to "#" and turns each into a project-area handle, then imports
	 * each snapshot section up to the final "#", passing the handles to importProjectData. The
	 * version handling matches importSnapshotDataFromStream.
	 */
	public void importProjectDataFromStream(InputStream inputStream) throws TeamRepositoryException{
		checkPermission();

		if(inputStream == null){
			throw new IllegalArgumentException();
		}
		DataInputStream stream = new DataInputStream(inputStream);
		try {
			String version = stream.readUTF();
			if(!version.equals("VERSION")){ //$NON-NLS-1$
				throw new TeamRepositoryException(Messages.getString("InternalDataWarehouseService.2")); //$NON-NLS-1$
			}
			version = stream.readUTF();
			int formatVersion = 0;
			if(version.equals(VERSION)){
				formatVersion = 1;
			}
			List<IItemHandle> items = new LinkedList<IItemHandle>();
			while(true){
				String itemId = stream.readUTF();
				if(itemId.equals("#")){ //$NON-NLS-1$
					break;
				}
				items.add(IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null));
			}
			IItemHandle[] projectAreas = items.toArray(new IItemHandle[items.size()]);
			IMetaDataService metaDataService = getMetaDataService();
			while(true){
				final String snapshotName = stream.readUTF();
				if(snapshotName.equals("#")){ //$NON-NLS-1$
					break;
				}
				if (formatVersion >= 1) {
					version = stream.readUTF();
				}
				ISnapshotService service = metaDataService.getSnapshotService(snapshotName);
				// A placeholder service is used when no service is registered for the name or the
				// stream listed no project areas; it gets its name through setSnapshotName,
				// whereas the placeholder in importSnapshotDataFromStream overrides
				// getSnapshotName.
				if((service == null) || (projectAreas.length == 0)){
					service = new AbstractSnapshotService() {
						protected boolean migrateData(String tableName,
								IWritableDataRow dataRow,
								Map<String, Object> dataMap, String version)
								throws TeamRepositoryException {
							return false;
						}
						
						public IInternalDataWarehouseService getDataWarehouseService() {
							return InternalDataWarehouseService.this;
						}
					}; 
					service.setSnapshotName(snapshotName);
				}
				long importCount = service.importProjectData(projectAreas, stream, version);
				getLog().info("Imported " + importCount + " records into " + snapshotName + '.'); //$NON-NLS-1$
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Deletes the given projects' data from every snapshot in name order; the first failure stops
	 * the loop and later snapshots keep their data.
	 */
	public void deleteAllProjectData(IItemHandle[] projectAreas) throws TeamRepositoryException {
		checkPermission();
		for(String snapshotName: getMetaDataService().getSnapshotNames()){
			ISnapshotService service = getSnapshotService(snapshotName);		
			service.deleteProjectData(projectAreas);
		}
	}
	
	public void deleteProjectData(String snapshotName, IItemHandle[] projectAreas) 
	throws TeamRepositoryException {
		checkPermission();
		if(snapshotName == null){
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}
		ISnapshotService service = getSnapshotService(snapshotName);		
		service.deleteProjectData(projectAreas);
	}

	/**
	 * Starts creating the remote data warehouse schemas on a background thread.
	 * 
	 * @return	always true; the creation itself happens asynchronously and its progress
	 * 			is reported by {@link #getDataWarehouseInitializationStatus()}
	 * @throws	TeamRepositoryException	if the creation state cannot be accessed
	 */
	public boolean initializeDataWarehouse() throws TeamRepositoryException {

		// Trying false and then null treats a holder that was never written as idle. If both swaps
		// fail, creation is already running, and the method returns true without starting a second
		// thread.
		if (!creatingDatawarehouse.compareAndSet(false, true)
				&& !creatingDatawarehouse.compareAndSet(null, true)) {
			//creation is already in progress
			return true;
		}

		final IRemoteDatabaseService service = getRemoteDatabaseService();
		// The thread clears any earlier error, creates the remote schemas, stores any Throwable as
		// the new error, and always ends by marking the warehouse as created and clearing the
		// creating flag. Each read-then-compareAndSet loop retries once a second until its swap
		// succeeds, because the shared value may change between get and compareAndSet.
		Thread thread = new Thread("Data warehouse creation") { //$NON-NLS-1$
			public void run(){
				try {
					//clear the error
					while(!creationError.compareAndSet(creationError.get(), null)) {
						sleepOneSecond();
					}
					service.createRemoteSchemas();
				} catch (Throwable e) {
					//set the new throwable
					try {
						while(!creationError.compareAndSet(creationError.get(), e)) {
							sleepOneSecond();
						}
					} catch (TeamRepositoryException tre) {
						//log it
						getLog().error(tre);
					}
				} finally {
					try {
						try {
							// Set to true even when creation failed, so the status reports the
							// stored error first and "previously created" only when there is none.
							while (!createdDatawarehouse.compareAndSet(createdDatawarehouse.get(), true)) {
								sleepOneSecond();
							}
						} finally {
							// Placed in an inner finally so the creating flag is released even if
							// marking the warehouse as created throws.
							creatingDatawarehouse.compareAndSet(true, false);
						}
					} catch (TeamRepositoryException tre) {
						//log it
						getLog().error(tre);
					}
				}
			}
		};
		thread.start();			
		return true;
	}

	
	public void grantReadAccess() throws TeamRepositoryException {
		getRemoteDatabaseService().grantReadAccess();
	}
	
	public void updateStatistics(Connection connection, String schema, String table)
	throws TeamRepositoryException{
		synchronized (lock) {
			if (stopRequested) {
				return;
			}
		}
		getRemoteDatabaseService().updateStatistics(connection, schema, table);	
	}
	
	/**
	 * An error takes priority and is reported with id 2 and the error status. Otherwise the code
	 * is OK, with id 4 while creating, 6 once created, and 5 when neither flag is set; a null flag
	 * counts as false.
	 */
	public StatusDTO getDataWarehouseInitializationStatus() throws TeamRepositoryException {
		
		StatusDTO dto = DtoFactory.eINSTANCE.createStatusDTO();
		Boolean b = creatingDatawarehouse.get();
		boolean creating = null != b && b;
		b = createdDatawarehouse.get();
		boolean previouslyCreated = null != b && b;
		Throwable error = creationError.get();
		
		if (null != error) {
			dto.setId(2L);
			dto.setErrorStatus(error);
			dto.setMessage(Messages.getString("InternalDataWarehouseService.5")); //$NON-NLS-1$
		} else {		
			dto.setCode(StatusCode.OK_LITERAL);
			if (creating) {
				dto.setId(4L);
				dto.setMessage(Messages.getString("InternalDataWarehouseService.6")); //$NON-NLS-1$
			} else if(previouslyCreated) {
				dto.setId(6L);
				dto.setMessage(Messages.getString("InternalDataWarehouseService.7")); //$NON-NLS-1$
			} else {
				dto.setId(5L);
				dto.setMessage(Messages.getString("InternalDataWarehouseService.8")); //$NON-NLS-1$
			}
		}
		
		return dto;
	}

	/**
	 * Drops and re-creates the data warehouse schemas of all snapshots.
	 * 
	 * @throws TeamRepositoryException if the schemas are already being created or
	 * 			a schema could not be dropped or created
	 */
	public void createAllSnapshotSchemas() throws TeamRepositoryException {
		// Guarded by the creatingDatamart flag, so only one schema rebuild runs at a time. Schemas
		// are dropped from last to first and then created from first to last. A failed drop or
		// create does not stop the others; the last failure is thrown at the end, and the flag is
		// reset in finally.
		checkPermission();
		
		//already set to create
		if (!creatingDatamart.compareAndSet(false, true)
				&& !creatingDatamart.compareAndSet(null, true)) {
			throw new TeamRepositoryException(Messages.getString("InternalDataWarehouseService.3")); //$NON-NLS-1$
		}
		
		try{
			IDatabaseMaintenanceService service = 
				(IDatabaseMaintenanceService) getService(IDatabaseMaintenanceService.class);
			Collection<? extends ISchema> schemaCollection = new DataWarehouseSchemaProvider().getSchemas();
			ISchema[] schemas = (ISchema[]) schemaCollection.toArray(new ISchema[schemaCollection.size()]);
			Exception exception = null;
			for (int i = schemas.length-1; i >= 0; i--){
				try {
					service.dropContributedSchema(schemas[i].getName());
				} catch (Exception e) {
					exception = e;
				}
			}
			for (int i = 0; i < schemas.length; i++){
				try {
					service.createSchema(schemas[i]);
				} catch (Exception e) {
					exception = e;
				}
			}
			if(exception != null){
				if(exception instanceof TeamRepositoryException){
					throw (TeamRepositoryException) exception;
				}
				throw new TeamRepositoryException(exception);
			}
		} finally {
			//reset the boolean flag
			creatingDatamart.compareAndSet(true, false);
		}
	}
	
	/**
	 * Uses the same guard flag as createAllSnapshotSchemas, so the two cannot run together. Only
	 * snapshots with a local descriptor qualify; a failed drop throws before the create runs.
	 */
	public void createSnapshotSchema(String snapshotName) throws TeamRepositoryException {
		checkPermission();
		if(snapshotName == null){
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}
		
		if (!creatingDatamart.compareAndSet(false, true)
				&& !creatingDatamart.compareAndSet(null, true)) {
			throw new TeamRepositoryException(Messages.getString("InternalDataWarehouseService.3")); //$NON-NLS-1$
		}
		
		try { 
			IDatabaseMaintenanceService service = 
				(IDatabaseMaintenanceService) getService(IDatabaseMaintenanceService.class);
			ISnapshotDescriptor snapshotDescriptor = 
				getMetaDataService().getSnapshotDescriptor(ProviderType.local, snapshotName);
			//this must be a local snapshot
			if(null == snapshotDescriptor){
				throw new TeamRepositoryException(Messages.getString("InternalDataWarehouseService.1") + ' ' + snapshotName); //$NON-NLS-1$
			}
			ISchema schema = new SnapshotSchema(snapshotDescriptor);
			service.dropContributedSchema(schema.getName());
			service.createSchema(schema);
		} finally {
			creatingDatamart.compareAndSet(true, false);
		}
	}
	
	public Object[][] fetchData(String snapshotName, String tableName,
			IFieldDescriptor[] selectedFields,
			IFieldDescriptor[] parameterFields,
			Object[][] parameterValues, int resultSetSize, int resultSetPosition, IFieldDescriptor timeField, 
			java.sql.Timestamp fromTime, java.sql.Timestamp toTime )
	throws TeamRepositoryException {
		if (null == snapshotName) {
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}
		if(tableName == null){
			throw new IllegalArgumentException();
		}
		ISnapshotService service = getSnapshotService(snapshotName);
		return service.fetchData(tableName, selectedFields,
				parameterFields, parameterValues, resultSetSize, resultSetPosition, timeField, fromTime, toTime);
	}
    
    /**
     * The remote provider always answers false; for the local provider the database provider
     * decides.
     */
    public boolean storesLongsForTimestamps(ProviderType provider) throws TeamRepositoryException {
    	//remote provider never stores longs
    	if (provider.equals(ProviderType.remote)) {
    		return false;
    	}
    	return getProvider(provider).getDbProvider().storesLongsForTimestamps();
    }
    
    /**
     * Renders a timestamp as SQL text for the given provider. A local provider that stores longs
     * gets the millisecond count, so Timestamp(1000) becomes 1000. A provider whose name matches
     * the vendor string below ignoring case gets TIMESTAMP'...' around toString(), and all others
     * get toString() in plain single quotes.
     */
    public String getTimestampLiteral(ProviderType provider, java.sql.Timestamp timestamp)
    throws TeamRepositoryException {
    	IDbProvider dbProvider = getProvider(provider).getDbProvider();
    	if (dbProvider.storesLongsForTimestamps() && provider.equals(ProviderType.local)) {
    		return Long.valueOf(timestamp.getTime()).toString();
    	}
    	if (dbProvider.getName().equalsIgnoreCase("ORACLE")) { //$NON-NLS-1$
    		return "TIMESTAMP'" + timestamp.toString() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
    	}
    	return "'" + timestamp.toString() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Works only on snapshots with a local descriptor and collects statistics for that snapshot's
     * schema inside a write on the local provider.
     */
    public void collectStatistics(String snapshotName) 
    throws TeamRepositoryException {
		checkPermission();
		if(snapshotName == null){
			throw new IllegalArgumentException(Messages.getString("InternalDataWarehouseService.0")); //$NON-NLS-1$
		}
		IDataWarehouseProvider provider = getProvider(ProviderType.local);
		final IDbProvider dbProvider = provider.getDbProvider();
		ISnapshotDescriptor snapshotDescriptor = 
			getMetaDataService().getSnapshotDescriptor(ProviderType.local, snapshotName);
		//this must be a local snapshot
		if(null == snapshotDescriptor){
			throw new TeamRepositoryException(Messages.getString("InternalDataWarehouseService.1") + ' ' + snapshotName); //$NON-NLS-1$
		}
		final ISchema schema = new SnapshotSchema(snapshotDescriptor);
		provider.write(new ITransactionRunner.IRunnable() {
			public Object run(Connection connection) throws TeamRepositoryException {
				dbProvider.collectStatistics(schema, connection);
				return null;
			}}, false);
    }
    
    public boolean isProjectMoveInProgress() throws TeamRepositoryException {
    	return getProjectMoveProgressService().isProjectMoveInProgress();
    }	

	/**
	 * The data warehouse provider itself serves as the transaction runner; like getProvider it may
	 * return null when the provider is not registered.
	 */
	public ITransactionRunner getTransactionRunner(ProviderType providerType)
	throws TeamRepositoryException {
		return getProvider(providerType);
	}
	
	public int getSnapshotHour() throws TeamRepositoryException {
		return getMetaDataService().getSnapshotHour();
	}

	public Map<String, IEtlData> getLocalEtlData() {
		return etlDataRegistry.getEtlData();
	}

	/**
	 * On an application server it fetches all application data from the team server and keeps the
	 * entries of the requested type. Otherwise it asks each registered $cm and $qm application in
	 * turn, logging and skipping any that cannot be reached.
	 */
	public List<IEtlApplicationData> getApplicationEtlData(String type) {
		List<IEtlApplicationData> data = new ArrayList<IEtlApplicationData>();
		IServerDescriptionService serverDescriptionService = getServerDescriptionService();		
		String jtsUri = serverDescriptionService.getJazzTeamServerURI();

		if (serverDescriptionService.isThisApplication()) {
			EtlApplications allEtlApplicationData = 
				FriendsUtil.getAllEtlApplicationData(jtsUri);
			if (allEtlApplicationData != null) {
				for (Object item: allEtlApplicationData.getApplicationData()) {
					IEtlApplicationData app = (IEtlApplicationData) item;
					if (app.isAppType(type)) {
						data.add(app);
					}
				}	
			}
		} else {
			List<String> appUrls = new ArrayList<String>();
			appUrls.addAll(FriendsUtil.getRegisteredAppsOfType("$cm")); //$NON-NLS-1$
			appUrls.addAll(FriendsUtil.getRegisteredAppsOfType("$qm")); //$NON-NLS-1$
			for (String url: appUrls) {
				try {
					IEtlApplicationData app = FriendsUtil.getEtlApplicationData(url);
					if (app != null && app.isAppType(type)) {
						data.add(app);
					}
				} catch (IOException e) {
					getLog().error(e.getMessage(), e);
				}
			}
		}
		return data;
	}

	
	/**
	 * On an application server the team server's aggregate is returned as is. On the team server
	 * the registered applications are gathered and an entry of type JTS is added for this server
	 * with its local ETL jobs; a job whose data cannot be read is logged and left out.
	 */
	public EtlApplications getEtlApplications() {
		IServerDescriptionService serverDescriptionService = getServerDescriptionService();		
		String jtsUri = serverDescriptionService.getJazzTeamServerURI();

		if (serverDescriptionService.isThisApplication()) {
			return FriendsUtil.getAllEtlApplicationData(jtsUri);
		}
		List<String> appUrls = new ArrayList<String>();
		appUrls.addAll(FriendsUtil.getRegisteredAppsOfType("$cm")); //$NON-NLS-1$
		appUrls.addAll(FriendsUtil.getRegisteredAppsOfType("$qm")); //$NON-NLS-1$
		EtlApplications appData = DtoFactory.eINSTANCE.createEtlApplications();
		for (String url: appUrls) {
			try {
				IEtlApplicationData d = FriendsUtil.getEtlApplicationData(url);
				if (null != d) {
					appData.getApplicationData().add(d);
				}
			} catch (IOException e) {
				getLog().error(e.getMessage(), e);
			}
		}
		IEtlApplicationData local = DtoFactory.eINSTANCE.createEtlApplicationData();
		local.setLocation(getPublicRepositoryURL());
		local.setType("JTS"); //$NON-NLS-1$
		for (String key: getLocalEtlData().keySet()) {
			IEtlJobData job = DtoFactory.eINSTANCE.createEtlJobData();
			try {
				job.setData(getLocalEtlData().get(key).getData());
			} catch (TeamRepositoryException e) {
				getLog().error(e.getMessage(), e);
				continue;
			}
			local.putJob(key, job);
		}
		appData.getApplicationData().add(local);
		return appData;
	}

	/**
	 * Serializes this server's ETL job data as XML into memory. The type is CCM or QM on an
	 * application server, stays unset if neither matches, and is JTS otherwise. Unlike
	 * getEtlApplications, a job whose data cannot be read makes the whole call fail.
	 */
	public ByteArrayOutputStream getLocalApplicationEtlData() throws TeamRepositoryException {
		ByteArrayOutputStream stream = null;
		IEtlApplicationData appData = DtoFactory.eINSTANCE.createEtlApplicationData();
		appData.setLocation(getPublicRepositoryURL());

		if (getServerDescriptionService().isThisApplication()) {
			if (FriendsUtil.isServerOfType("$cm", getPublicRepositoryURL())) { //$NON-NLS-1$
				appData.setType("CCM"); //$NON-NLS-1$
			} else if (FriendsUtil.isServerOfType("$qm", getPublicRepositoryURL())) { //$NON-NLS-1$
				appData.setType("QM"); //$NON-NLS-1$
			}
		} else {
			appData.setType("JTS"); //$NON-NLS-1$
		}

		for (String key: getLocalEtlData().keySet()) {
			IEtlJobData job = DtoFactory.eINSTANCE.createEtlJobData();
			job.setData(getLocalEtlData().get(key).getData());
			appData.putJob(key, job);
		}

		Resource resource = new XMLResourceFactoryImpl().createResource(URI.createURI(new String()));  
		resource.getContents().add(appData);

		stream = new ByteArrayOutputStream();
		try {
			resource.save(stream, null);
		} catch (IOException e) {
			getLog().error(e.getMessage(), e);
			throw new TeamRepositoryException(e);
		}

		return stream;
	}
	
	public List<XdcFileElementDescriptor> getXdcFileDescriptors() throws TeamRepositoryException {
		return getMetaDataService().getXdcFileDescriptors();
	}
	
	public List<CognosReportServerArchiveFileElementDescriptor> getCognosReportServerArchiveFileDescriptors() {
		return cognosReportServerArchiveFileRegistry.getDescriptors();
	}

	/**
	 * Returns an empty list on an application server; on other servers each registered friend gets
	 * its root URL, title and a diagnostics result.
	 */
	public List<DiagnosticsDTO> getDataWarehouseDiagnostics()
			throws TeamRepositoryException {
		List<DiagnosticsDTO> diagnostics = new ArrayList<DiagnosticsDTO>();
		if (!getServerDescriptionService().isThisApplication()) {
			for (IFriend friend: FriendsUtil.getRegisteredApps(false)) {
				DiagnosticsDTO diagnostic = DtoFactory.eINSTANCE.createDiagnosticsDTO();
				diagnostic.setLocation(FriendsUtil.getRootUrlForFriend(friend));
				diagnostic.setName(friend.getTitle());
				diagnostic.setValid(FriendsUtil.performDiagnostics(friend));
				diagnostics.add(diagnostic);
			}
		} 
		return diagnostics;
	}	
	
	/**
	 * The flag is set before the snapshots are told to stop, so the update loops see it at their
	 * next check; a snapshot whose lookup fails is logged and the others are still stopped.
	 */
	public void stopExecutingSnapshots() throws TeamRepositoryException {
		synchronized (lock) {
			stopRequested = true;
		}
		for (String snapshotName: getMetaDataService().getSnapshotNames()) {
			try {
				getSnapshotService(snapshotName).stopExecuting();
			} catch (TeamRepositoryException e) {
				getLog().error(e.getMessage(), e);
			}
		}		
	}
	
	public IServerQueryService getQueryService(){
		return (IServerQueryService) getService(IServerQueryService.class);
	}
	
	public IOAuthImplicitKeyService getOAuthService(){
		return (IOAuthImplicitKeyService) getService(IOAuthImplicitKeyService.class);
	}

	public boolean isDataWarehouseJobsEnabled() throws TeamRepositoryException {
		return getMetaDataService().isDataWarehouseJobsEnabled();
	}

	public boolean isReadOnlyMode() throws TeamRepositoryException {
		return getReadOnlyModeService().isReadOnlyMode();
	}

	/**
	 * Each getter returns the distributed value registered under the given name, with a serializer
	 * for its value type.
	 */
	public IDistributedOperationService.IDistributedValue<Boolean> getBooleanValueHolder(String name)
	throws TeamRepositoryException {
		return getOperationService().getValueHolder(name, new BooleanValueSerializer());
	}

	public IDistributedOperationService.IDistributedValue<Integer> getIntegerValueHolder(String name)
	throws TeamRepositoryException {
		return getOperationService().getValueHolder(name, new IntegerValueSerializer());
	}

	public IDistributedOperationService.IDistributedValue<Long> getLongValueHolder(String name)
	throws TeamRepositoryException {
		return getOperationService().getValueHolder(name, new LongValueSerializer());
	}

	public IDistributedOperationService.IDistributedValue<String> getStringValueHolder(String name)
	throws TeamRepositoryException {
		return getOperationService().getValueHolder(name, new StringValueSerializer());
	}

	/**
	 * The serializer uses this class's class loader so that stored Throwables can be deserialized
	 * back into their classes; the unchecked cast lets a caller pick any Throwable subtype.
	 */
	@SuppressWarnings("unchecked")
	public <V extends Throwable> IDistributedOperationService.IDistributedValue<V> getThrowableValueHolder(String name)
	throws TeamRepositoryException {
		return getOperationService().getValueHolder(name,
				new SerializeableSerializer(getClass().getClassLoader()));
	}
	
	/**
	 * Starts all four registries first, then creates the distributed holders the creation and
	 * status methods depend on; a failure to create a holder is rethrown as RuntimeException, so
	 * activation fails.
	 */
	protected void activate() {
		super.activate();
		dataWarehouseProviderRegistry.start();
		etlDataRegistry.start();
		cognosReportServerArchiveFileRegistry.start();
		projectAreaExternalAttributesContributorRegistry.start();
		try {
			creatingDatamart = getBooleanValueHolder(CREATING_DATAMART + getClass().getName());
			creatingDatawarehouse = getBooleanValueHolder(CREATING_DATAWAREHOUSE + getClass().getName());
			createdDatawarehouse = getBooleanValueHolder(CREATED_DATAWAREHOUSE + getClass().getName());
			creationError = getThrowableValueHolder(CREATION_ERROR + getClass().getName());
		} catch (TeamRepositoryException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Clears three of the distributed holders and stops the registries in the reverse of the order
	 * activate started them.
	 */
	protected void deactivate() {
		creatingDatamart = null;
		creatingDatawarehouse = null;
		createdDatawarehouse = null;
		projectAreaExternalAttributesContributorRegistry.stop();
		cognosReportServerArchiveFileRegistry.stop();
		etlDataRegistry.stop();
		dataWarehouseProviderRegistry.stop();
		super.deactivate();
	}
	
	/**
	 * Maps a provider type to the registered provider, which can be null; any type other than
	 * local or remote raises a TeamRepositoryException.
	 */
	private IDataWarehouseProvider getProvider(ProviderType providerType)
	throws TeamRepositoryException {
		if (providerType.equals(ProviderType.local)) {
			return dataWarehouseProviderRegistry.getLocalProvider();	
		}
		if (providerType.equals(ProviderType.remote)) {
			return dataWarehouseProviderRegistry.getRemoteProvider();
		}
		throw new TeamRepositoryException(NLS.bind(Messages.getString("InternalDataWarehouseService.4"), providerType)); //$NON-NLS-1$
	}

	private void sleepOneSecond() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			//ignore
		}
	}

	/**
	 * Each call copies the current schema prefix of the remote database service into the metadata
	 * service; if the prefix cannot be read, this is logged and the service is returned with its
	 * previous prefix.
	 */
	private IMetaDataService getMetaDataService() {
		IMetaDataService metaDataService = (IMetaDataService) getService(IMetaDataService.class);
		try {
			metaDataService.setSchemaPrefix(getRemoteDatabaseService().getSchemaPrefix());
		} catch (TeamRepositoryException e) {
			getLog().error(e);
		}
		return metaDataService;
	}

	private IRemoteDatabaseService getRemoteDatabaseService() {
		return (IRemoteDatabaseService) getService(IRemoteDatabaseService.class);
	}
	
	private IRepositoryItemService getItemService(){
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
	private IProjectMoveProgressService getProjectMoveProgressService(){
		return (IProjectMoveProgressService) getService(IProjectMoveProgressService.class);
	}
	
	private IServerDescriptionService getServerDescriptionService() {
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}

	private ITransactionService getTransactionService() {
		return (ITransactionService)getService(ITransactionService.class);
	}
	
	private IDistributedOperationService getOperationService() {
		return (IDistributedOperationService)getService(IDistributedOperationService.class);
	}
	
	private IReadOnlyModeService getReadOnlyModeService() {
		return (IReadOnlyModeService)getService(IReadOnlyModeService.class);
	}

	private ITimeService getTimeServive() {
		return (ITimeService)getService(ITimeService.class);
	}
	
	private IMailerService getMailerService() {
		return (IMailerService)getService(IMailerService.class);
	}

	/**
	 * The impersonated admin contributor passes without further checks; any other caller is
	 * checked by the permission service against the "JazzAdmins" permission.
	 */
	private void checkPermission() throws TeamRepositoryException {

		IContributorHandle authenticatedContributor = getAuthenticatedContributor();
		if (authenticatedContributor != null && authenticatedContributor.getItemId().equals(ADMIN_CONTRIBUTOR_HANDLE.getItemId())) {
			return;
		}
		IPermissionService permissionService = 
			(IPermissionService) getService(IPermissionService.class);
		permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
	}
	
	/**
	 * Immutable description of one resource group id: its display name, the owning snapshot's
	 * name, and whether its jobs count as hidden in the ETL history.
	 */
	private static class XdcResourceInfo {
		public final String displayName;
		public final String snapshotName;
		public final boolean hidden;

		public XdcResourceInfo(String displayName, String snapshotName, boolean hidden) {
			this.displayName = displayName;
			this.snapshotName = snapshotName;
			this.hidden = hidden;
		}
	}
	
	/**
	 * Returns the cached map unless refresh is set or the cache is still null. A new map is built
	 * outside the lock, so two callers may build at the same time and the later assignment wins.
	 * When two remote services report the same resource group id, the later one in
	 * fetchRemoteSnapshotServices order overwrites the earlier.
	 */
	private Map<String,XdcResourceInfo> getXdcResourceInfos(boolean refresh) throws TeamRepositoryException {
			//reuse the existing map if we are able to
			synchronized (lock) {
				if (!refresh && null != xdcResourceInfos) {
					return xdcResourceInfos;
				}
			}
			//create a new map and populate it
			Map<String,XdcResourceInfo> infos = new HashMap<String,XdcResourceInfo>();
			for (IRemoteSnapshotService remoteService: fetchRemoteSnapshotServices()) {
				for (String id: remoteService.getResourceGroupIds()){
					infos.put(id,
							new XdcResourceInfo(remoteService.getDisplayNameForResourceGroupId(id),
									remoteService.getSnapshotName(),
									remoteService.getHidden()));
				}
			}
			//synchronize the assignment
			synchronized (lock) {
				// The returned map is the shared cache itself, so callers read it and never modify
				// it.
				xdcResourceInfos = infos;
			}
			return infos;
	}
	
}
