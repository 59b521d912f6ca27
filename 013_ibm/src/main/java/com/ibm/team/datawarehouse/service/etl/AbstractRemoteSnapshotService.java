package com.ibm.team.datawarehouse.service.etl;

import com.ibm.rational.etl.data.model.ResourceGroup;
import com.ibm.rational.etl.data.model.ResourceGroupCategory;
import com.ibm.rational.etl.data.model.XMLDataConfiguration;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.ITransactionRunner;
import com.ibm.team.datawarehouse.service.XdcFileElementDescriptor;
import com.ibm.team.datawarehouse.service.internal.DataWarehousePropertyValidator;
import com.ibm.team.datawarehouse.service.internal.nls.Messages;
import com.ibm.team.datawarehouse.service.internal.util.Util;
import com.ibm.team.datawarehouse.service.util.FriendsUtil;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestException;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.oauth.OAuthException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * 
 * This class is the common base implementation for all remote data sources and
 * provides the framework for querying data from remote servers and exporting
 * that data to local data sources. The data of interest is described using
 * ETL's XML Data Configuration.
 * 
 * @see IRemoteSnapshotService
 * @see AbstractSnapshotService
 */
@SuppressWarnings("nls")
public abstract class AbstractRemoteSnapshotService extends AbstractService implements IRemoteSnapshotService
{
	/**
	 * Format strings filled with getSnapshotName() to build per-snapshot configuration keys; for a
	 * snapshot named "abc" the user id key is "abc.remoteSnapshot.userid".
	 */
	private static final String USERID_CONFIGURATION_PROPERTY = "%s.remoteSnapshot.userid";
	private static final String PASSWORD_CONFIGURATION_PROPERTY = "%s.remoteSnapshot.password";
	private static final String ENABLED_CONFIGURATION_PROPERTY = "%s.remoteSnapshot.enabled";

	/**
	 * Relative service path appended to the request repository URL in
	 * isDataUpdateInProgressInAnyNode; the response body is searched for this snapshot's display
	 * name.
	 */
	private static final String GET_RUNNING_ETL_JOBS_SUFFIX = "service/com.ibm.team.reports.common.internal.service.IReportRestService/runningEtlJobs";

	/**
	 * Suffixes that substituteResourceGroupForDownload appends, after an underscore, to resource
	 * group names in downloaded XDC files.
	 */
	private static final String JTS = "JTS";
	private static final String QM = "QM";
	private static final String CCM = "CCM";

	/**
	 * Set under the lock by stopExecuting and tested by stopIfRequested. No method in this class
	 * clears it, so after one stopExecuting call every later stopIfRequested check throws.
	 */
	private boolean stopRequested = false;

	private String snapshotName = null;
	private String displayName = null;
	/**
	 * Decides in updateData whether a run happens at all, compared against the provider type and
	 * reporting data source.
	 */
	private ISnapshotService.SnapshotType snapshotType = ISnapshotService.SnapshotType.local;
	private boolean hidden = false;

	/**
	 * Becomes true only after init has looked up every snapshot service without an exception.
	 */
	private boolean inited = false;
	/**
	 * Single monitor for every mutable field here; getters and setters take it even for simple
	 * reads so values written by another thread are seen.
	 */
	private final Object lock = new Object();
	private Date startTime = null;
	/**
	 * True while updateData or fixupData is running; a second caller of either method sees it
	 * under the lock and returns without doing anything.
	 */
	private boolean updating = false;
	/**
	 * Stores the inverse of the delta flag, so false (the default) means incremental. updateData's
	 * context reports getDelta() as !full, and updateData resets it to incremental in its finally
	 * block.
	 */
	private boolean full = false;
	/**
	 * Lets a single updateData run proceed even when isEnabled() is false; updateData copies it
	 * under the lock and clears it in its finally block.
	 */
	private boolean overrideDisabled = false;

	/*
	 * @see com.ibm.team.repository.service.AbstractService#activate()
	 */
	protected void activate()
	{
		super.activate();
		// Runs after the base activation and sets a JVM-wide system property, visible to any code
		// in the same process that reads it.
		System.setProperty("disable.logger.config", "true");
	}

	public final ISnapshotDescriptor getSnapshotDescriptor() throws TeamRepositoryException
	{
		// init ensures all snapshot services have been looked up before the descriptor is fetched
		// under the remote provider type and this snapshot's name.
		init();
		return getDataWarehouseService().fetchSnapshotDescriptor(IInternalDataWarehouseService.ProviderType.remote, getSnapshotName());
	}

	/**
	 * Entry point for a normal run; the gates run in a fixed order and any failing gate returns
	 * quietly. Cheap local checks come first, then the cluster-wide job query, then the type and
	 * in-progress checks under the lock. The enable and read-only checks run after updating is
	 * set, so the finally block still resets it for them.
	 */
	public final void updateData() throws TeamRepositoryException
	{
		init();

		// Exit immediately if this data source cannot be run.
		if (!canRun())
			return;
		
		// exit if update in progress in another node of the cluster
		if (isDataUpdateInProgressInAnyNode())
		{
			return;
		}
		
		// Captured under the same lock as the updating flag, so a setOverrideDisabled call made
		// during the run does not change this run's enable decision.
		boolean override;
		IInternalDataWarehouseService dataWarehouseService = getDataWarehouseService();
		synchronized (this.lock)
		{
			IInternalDataWarehouseService.ProviderType provider = dataWarehouseService.getProviderType();
			IInternalDataWarehouseService.DataSource source = dataWarehouseService.getReportingDataSource();
			// Type decision: both always runs. local runs when either the provider type or the
			// reporting data source is local, and remote likewise. Any other type leaves run
			// false; for example, a remote snapshot on a local provider with a local source is
			// skipped.
			boolean run = false;
			if (this.snapshotType.equals(ISnapshotService.SnapshotType.both))
			{
				run = true;
			}
			else if (this.snapshotType.equals(ISnapshotService.SnapshotType.local))
			{
				run = provider.equals(IInternalDataWarehouseService.ProviderType.local) || source.equals(IInternalDataWarehouseService.DataSource.local);
			}
			else if (this.snapshotType.equals(ISnapshotService.SnapshotType.remote))
			{
				run = provider.equals(IInternalDataWarehouseService.ProviderType.remote) || source.equals(IInternalDataWarehouseService.DataSource.remote);
			}

			if (run == false)
				return;

			// force a single update at a time
			if (this.updating)
				return;

			// Set in the same synchronized block as the check above, so two concurrent callers
			// cannot both get past it.
			this.updating = true;
			override = this.overrideDisabled;
		}

		// Filled by getResourceGroups with one connection per XDC id whose export succeeded and
		// the matching temporary file paths. They are passed in rather than returned, so the
		// finally block can release whatever was created before a failure.
		Map<String, Connection> dataServicesConnections = new HashMap<String, Connection>();
		List<String> filesToCleanUp = new ArrayList<String>();
		try
		{
			// OperationCanceledException is unchecked and is not caught below, so a stop request
			// ends the run after the finally block has cleaned up.
			stopIfRequested();

			// Exit immediately if this data source is disabled.
			if (!isEnabled() && !override)
				return;

			// Exit immediately if the data warehouse is in read only mode or if
			// a project move is currently in progress.
			if (dataWarehouseService.isReadOnlyMode() || dataWarehouseService.isProjectMoveInProgress())
				return;

			// Get the resource group memento
			final Map<String, Map<String, String>> resourceGroups = getResourceGroups(dataServicesConnections, filesToCleanUp);

			// Checked again because exporting every XDC and opening connections may take long.
			stopIfRequested();

			// Update the data source.
			dataWarehouseService.getTransactionRunner(IInternalDataWarehouseService.ProviderType.remote).write(new ITransactionRunner.IRunnable()
			{

				// The context wraps the transaction's connection and the captured maps. Schema
				// names and vendor are read from the data warehouse service on each call, not
				// cached.
				@SuppressWarnings("synthetic-access")
				public Object run(final Connection connection) throws TeamRepositoryException
				{
					// The boolean returned by updateSnapshot is ignored; the runnable returns null
					// and the transaction result is not used.
					updateSnapshot(new IContext()
					{
						public Connection getDataWarehouseConnection()
						{
							return connection;
						}

						public Connection getDataServicesConnection(String xdcId)
						{
							return dataServicesConnections.get(xdcId);
						}

						public String getConfigSchemaName() throws TeamRepositoryException
						{
							return getConfigSchema();
						}

						public String getODSSchemaName() throws TeamRepositoryException
						{
							return getOdsSchema();
						}

						public String getCALMSchemaName() throws TeamRepositoryException
						{
							return getCalmSchema();
						}

						public String getDWSchemaName() throws TeamRepositoryException
						{
							return getDwSchema();
						}

						public void checkSchemaVersion() throws TeamRepositoryException
						{
							// Fails if either version is too low: core below 15 or CALM below 31.
							// For example, core 16 with CALM 30 still throws because one failing
							// test is enough.
							if (DataWarehousePropertyValidator.getCurrentCoreNumericVersion(connection, getConfigSchema()) < 15
									|| DataWarehousePropertyValidator.getCurrentCALMNumericVersion(connection, getConfigSchema()) < 31)
								throw new TeamRepositoryException(Messages.getString("DataWarehousePropertyValidator.DatabaseMayNeedUpgrade"));
						}

						public Map<String, String> getResourceGroups(String xdcId)
						{
							// Returns null for an XDC id that has no entry, such as one whose
							// export returned false.
							return resourceGroups.get(xdcId);
						}
						
						public String getDbVendor() throws TeamRepositoryException
						{
							return AbstractRemoteSnapshotService.this.getDbVendor();
						}

						@Override
						public boolean getDelta()
						{
							// Read under the lock at call time, so the value reflects the delta
							// flag when the subclass asks, not when the run started.
							synchronized(AbstractRemoteSnapshotService.this.lock)
							{
								return !AbstractRemoteSnapshotService.this.full;
							}
						}											
					});
					return null;
				}
			}, true);
		}
		catch (ClassNotFoundException e)
		{
			// Checked driver and SQL failures from the connection phase are wrapped so callers see
			// only TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
		catch (SQLException e)
		{
			throw new TeamRepositoryException(e);
		}
		finally
		{
			// Runs on every exit, including the quiet early returns above. The next run defaults
			// to incremental and must re-enable the override if it needs it.
			setDelta(true);
			setOverrideDisabled(false);
			try
			{
				// Temporary files are deleted first, then connections closed; a close failure is
				// wrapped and rethrown.
				cleanup(dataServicesConnections, filesToCleanUp);
			}
			catch (SQLException e)
			{
				throw new TeamRepositoryException(e);
			}
			finally
			{
				// Innermost finally, so updating is cleared even when cleanup throws; otherwise
				// every later update and fixup would return immediately.
				synchronized (this.lock)
				{
					this.updating = false;
				}
			}
		}
	}

	public final void fixupData() throws TeamRepositoryException
	{
		// Unlike updateData, fixup checks only canFixup, the in-progress flag and project moves.
		// It skips the cluster query, the snapshot type, the enabled state and read-only mode, and
		// it leaves the delta and override flags untouched.
		init();

		// Exit immediately if this data source cannot be run.
		if (!canFixup())
			return;

		synchronized (this.lock)
		{
			if (this.updating)
				return;

			// Shares the updating flag with updateData, so a fixup and an update never overlap in
			// this instance.
			this.updating = true;
		}

		Map<String, Connection> dataServicesConnections = new HashMap<String, Connection>();
		List<String> filesToCleanUp = new ArrayList<String>();
		try
		{
			// Exit immediately if a project move is currently in progress.
			if (getDataWarehouseService().isProjectMoveInProgress())
				return;

			// Get the resource group memento
			final Map<String, Map<String, String>> resourceGroups = getResourceGroups(dataServicesConnections, filesToCleanUp);

			// Update the data source.
			getDataWarehouseService().getTransactionRunner(IInternalDataWarehouseService.ProviderType.remote).write(new ITransactionRunner.IRunnable()
			{
				// Same context as in updateData except that getDelta always returns false, and the
				// transaction is started with false instead of true.
				@SuppressWarnings("synthetic-access")
				public Object run(final Connection connection) throws TeamRepositoryException
				{
					fixupSnapshot(new IContext()
					{
						public Connection getDataWarehouseConnection()
						{
							return connection;
						}

						public Connection getDataServicesConnection(String xdcId)
						{
							return dataServicesConnections.get(xdcId);
						}

						public String getConfigSchemaName() throws TeamRepositoryException
						{
							return getConfigSchema();
						}

						public String getODSSchemaName() throws TeamRepositoryException
						{
							return getOdsSchema();
						}

						public String getCALMSchemaName() throws TeamRepositoryException
						{
							return getCalmSchema();
						}

						public String getDWSchemaName() throws TeamRepositoryException
						{
							return getDwSchema();
						}

						public void checkSchemaVersion() throws TeamRepositoryException
						{
							if (DataWarehousePropertyValidator.getCurrentCoreNumericVersion(connection, getConfigSchema()) < 15
									|| DataWarehousePropertyValidator.getCurrentCALMNumericVersion(connection, getConfigSchema()) < 31)
								throw new TeamRepositoryException(Messages.getString("DataWarehousePropertyValidator.DatabaseMayNeedUpgrade"));
						}

						public Map<String, String> getResourceGroups(String xdcId)
						{
							return resourceGroups.get(xdcId);
						}
						
						public String getDbVendor() throws TeamRepositoryException
						{
							return AbstractRemoteSnapshotService.this.getDbVendor();
						}

						@Override
						public boolean getDelta()
						{
							return false;
						}											
					});
					return null;
				}
			}, false);
		}
		catch (ClassNotFoundException e)
		{
			throw new TeamRepositoryException(e);
		}
		catch (SQLException e)
		{
			throw new TeamRepositoryException(e);
		}
		finally
		{
			try
			{
				// Same order as cleanup(): files are deleted before connections are closed. A
				// SQLException from one close skips the remaining connections and is rethrown
				// wrapped.
				for (String path : filesToCleanUp)
				{
					File f = new File(path);
					if (f.exists())
					{
						f.delete();
					}
				}

				for (Connection conn : dataServicesConnections.values())
				{
					if (conn != null)
					{
						conn.close();
					}
				}
			}
			catch (SQLException e)
			{
				throw new TeamRepositoryException(e);
			}
			finally
			{
				// Cleared last so the in-progress state lasts until all resources are released.
				synchronized (this.lock)
				{
					this.updating = false;
				}
			}
		}
	}


	/*
	 * @see
	 * com.ibm.team.datawarehouse.service.IRemoteSnapshotService#exportXdcForETL
	 * (java.lang.String, java.io.OutputStream)
	 */
	public boolean exportXdcForETL(String xdcId, OutputStream out) throws TeamRepositoryException
	{
		init();
		// Passes no variables and forDownload false, so each resource group keeps its one URL and
		// always receives credentials.
		return exportXdc(xdcId, out, null, false);
	}

	/*
	 * @see
	 * com.ibm.team.datawarehouse.service.IRemoteSnapshotService#exportXdcForDownload
	 * (java.lang.String, java.io.OutputStream, java.util.List)
	 */
	public boolean exportXdcForDownload(String xdcId, OutputStream out, List<String> variables) throws TeamRepositoryException
	{
		init();
		// The variables list fans each resource group out to one copy per matching server URL;
		// forDownload also renames groups and may omit credentials.
		return exportXdc(xdcId, out, variables, true);
	}

	/**
	 * These accessors forward to the data warehouse service on each call; the anonymous contexts
	 * in updateData and fixupData read schema names through them.
	 */
	public String getDbVendor() throws TeamRepositoryException
	{
		String s = getDataWarehouseService().getDbVendor();
		return s;
	}

	public String getConfigSchema() throws TeamRepositoryException
	{
		return getDataWarehouseService().getConfigSchema();
	}

	public String getOdsSchema() throws TeamRepositoryException
	{
		return getDataWarehouseService().getOdsSchema();
	}

	public String getDwSchema() throws TeamRepositoryException
	{
		return getDataWarehouseService().getDwSchema();
	}

	public String getCalmSchema() throws TeamRepositoryException
	{
		return getDataWarehouseService().getCalmSchema();
	}

	public String getUserId()  throws TeamRepositoryException
	{
		init();
		// A null or empty per-snapshot property falls back to the data warehouse ETL user.
		String userId = getStringConfigProperty(String.format(USERID_CONFIGURATION_PROPERTY, getSnapshotName()));
		if (userId == null || userId.length() == 0)
		{
			userId = getInternalDataWarehouseService().getEtlUser();
		}

		return userId;
	}

	public String getPassword() throws TeamRepositoryException
	{
		init();
		// The choice depends on the user id property, not the password property. When no
		// per-snapshot user id is set, the ETL password is paired with the ETL user that getUserId
		// falls back to.
		String userId = getStringConfigProperty(String.format(USERID_CONFIGURATION_PROPERTY, getSnapshotName()));
		if (userId == null || userId.length() == 0)
		{
			return getInternalDataWarehouseService().getEtlPassword();
		}

		return getStringConfigProperty(String.format(PASSWORD_CONFIGURATION_PROPERTY, getSnapshotName()));
	}

	public boolean isEnabled() throws TeamRepositoryException
	{
		init();
		// All three conditions must hold: the per-snapshot enabled property, data warehouse jobs
		// enabled, and not read-only. updateData can bypass only the first one, through the
		// override flag.
		boolean enabled = getBooleanConfigProperty(String.format(ENABLED_CONFIGURATION_PROPERTY, getSnapshotName()));
		IInternalDataWarehouseService dataWarehouseService = getInternalDataWarehouseService();
		if (enabled && dataWarehouseService.isDataWarehouseJobsEnabled() && !dataWarehouseService.isReadOnlyMode())
			return true;

		return false;
	}

	public boolean isDataUpdateInProgress() throws TeamRepositoryException
	{
		init();
		synchronized (this.lock)
		{
			return this.updating;
		}
	}

	/**
	 * Writes one marker string and returns 0 regardless of recordCount; importData reads exactly
	 * that one string, so the two stay paired on a shared stream.
	 */
	public final long exportData(OutputStream stream, long recordCount) throws TeamRepositoryException
	{
		if (stream == null)
			throw new IllegalArgumentException();

		init();

		// The stream is wrapped only when it is not already a DataOutputStream; the wrapper is not
		// closed, so the caller keeps ownership of the stream.
		DataOutputStream dataStream = stream instanceof DataOutputStream ? (DataOutputStream) stream : new DataOutputStream(stream);
		try
		{
			dataStream.writeUTF("#"); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw new TeamRepositoryException(e);
		}
		return 0;
	}

	public final long importData(InputStream stream, String version, long recordCount) throws TeamRepositoryException
	{
		if (stream == null)
			throw new IllegalArgumentException();

		init();
		// Consumes the single marker written by exportData or exportProjectData; an empty or
		// truncated stream surfaces as a wrapped IOException.
		DataInputStream dataStream = stream instanceof DataInputStream ? (DataInputStream) stream : new DataInputStream(stream);
		try
		{
			dataStream.readUTF();
		}
		catch (IOException e)
		{
			throw new TeamRepositoryException(e);
		}

		return 0;
	}

	/**
	 * Rejects null for each of its three arguments, then writes the same marker as exportData and
	 * returns an ExportData with null and 0.
	 */
	public final ISnapshotService.ExportData exportProjectData(IItemHandle[] projectAreas, OutputStream stream, String marker) throws TeamRepositoryException
	{
		if (projectAreas == null)
			throw new IllegalArgumentException();

		if (stream == null)
			throw new IllegalArgumentException();

		if (marker == null)
			throw new IllegalArgumentException();

		init();

		DataOutputStream dataStream = stream instanceof DataOutputStream ? (DataOutputStream) stream : new DataOutputStream(stream);
		try
		{
			dataStream.writeUTF("#"); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw new TeamRepositoryException(e);
		}
		return new ISnapshotService.ExportData(null, 0);
	}

	/**
	 * Only the stream is null-checked here; projectAreas and version are unused.
	 */
	public final long importProjectData(IItemHandle[] projectAreas, InputStream stream, String version) throws TeamRepositoryException
	{
		if (stream == null)
			throw new IllegalArgumentException();

		init();

		DataInputStream dataStream = stream instanceof DataInputStream ? (DataInputStream) stream : new DataInputStream(stream);
		try
		{
			dataStream.readUTF();
		}
		catch (IOException e)
		{
			throw new TeamRepositoryException(e);
		}

		return 0;
	}

	/**
	 * Remote data is not stored per project here, so delete, fetch and visit do nothing, and
	 * fetchData returns null.
	 */
	public final void deleteProjectData(IItemHandle[] projectAreas) throws TeamRepositoryException
	{
	}

	public final Object[][] fetchData(String tableName, IFieldDescriptor[] selectedFields, IFieldDescriptor[] parameterFields, Object[][] parameterValues, int resultSetSize, int resultSetPosition, IFieldDescriptor timeField, Timestamp fromTime, Timestamp toTime) throws TeamRepositoryException
	{
		return null;
	}

	public final void visitAllTableRecords(ITableDescriptor table, ISnapshotService.IVisitor visitor) throws TeamRepositoryException
	{
	}

	public final void visitTableRecordsCreatedSince(ITableDescriptor table, ISnapshotService.IVisitor visitor, Timestamp createdSince) throws TeamRepositoryException
	{
	}

	public final void visitTableRecords(ITableDescriptor table, ISnapshotService.IVisitor visitor, boolean ordered, String lastKey, IItemHandle[] projectAreas) throws TeamRepositoryException
	{
	}

	/**
	 * @return an instance of the internal data warehouse service
	 */
	public IInternalDataWarehouseService getDataWarehouseService()
	{
		// Looked up from the service registry on each call rather than cached.
		return (IInternalDataWarehouseService) getService(IInternalDataWarehouseService.class);
	}

	/**
	 * Get the unique id of this implementation.
	 * 
	 * @return The unique snapshot id for this plugin
	 */
	public String getSnapshotName()
	{
		synchronized (this.lock)
		{
			return this.snapshotName;
		}
	}

	/**
	 * The name is also the key for configuration properties and the descriptor, so changing it
	 * after a run starts changes which properties later calls read.
	 */
	public void setSnapshotName(String snapshotName)
	{
		synchronized (this.lock)
		{
			this.snapshotName = snapshotName;
		}
	}

	/**
	 * Get the displayable name of this plugin.
	 * 
	 * @return displayable plugin name
	 */
	public String getDisplayName()
	{
		synchronized (this.lock)
		{
			return this.displayName;
		}
	}

	/*
	 * @see
	 * com.ibm.team.datawarehouse.service.ISnapshotService#getDisplayNameForResourceGroupId
	 * (java.lang.String)
	 */
	public String getDisplayNameForResourceGroupId(String resourceGroupId)
	{
		// Ignores the id, so every resource group of this source reports the same display name.
		return getDisplayName();
	}

	public void setDisplayName(String displayName)
	{
		synchronized (this.lock)
		{
			this.displayName = displayName;
		}
	}

	public ISnapshotService.SnapshotType getSnapshotType()
	{
		synchronized (this.lock)
		{
			return this.snapshotType;
		}
	}

	public void setSnapshotType(ISnapshotService.SnapshotType snapshotType)
	{
		synchronized (this.lock)
		{
			this.snapshotType = snapshotType;
		}
	}

	/**
	 * Stores the inverse; setDelta(false) makes the next updateData context report a full run
	 * until its finally block resets the flag.
	 */
	@Override
	public void setDelta(boolean delta) throws TeamRepositoryException
	{
		synchronized(this.lock)
		{
			this.full = !delta;
		}		
	}

	/**
	 * Applies to the next updateData only, which copies and then clears it.
	 */
	@Override
	public void setOverrideDisabled(boolean override) throws TeamRepositoryException
	{
		synchronized(this.lock)
		{
			this.overrideDisabled = override;
		}		
	}
	
	/*
	 * @see
	 * com.ibm.team.datawarehouse.service.ISnapshotService#getHidden()
	 */
	public boolean getHidden()
	{
		synchronized (this.lock)
		{
			return this.hidden;
		}
	}

	public void setHidden(boolean hidden)
	{
		synchronized (this.lock)
		{
			this.hidden = hidden;
		}
	}

	/**
	 * Get the qualified class name for this implementation. This default
	 * implementation returns the (this) implementation class name.
	 * 
	 * @return plugin qualified class name
	 */
	public String getQualifiedClassName()
	{
		// Uses the runtime subclass, not this abstract class; Class.getCanonicalName returns null
		// for anonymous or local classes.
		return this.getClass().getCanonicalName();
	}

	/**
	 * Default hooks; subclasses override them to restrict or reconfigure the source.
	 */
	public boolean jtsOnly()
	{
		return false;
	}

	public boolean isConfigurable()
	{
		return true;
	}

	/**
	 * Tests only the first XDC id, so an empty getXDCIds() array ends in the catch and returns
	 * false. The XDC is exported to a temp file and connected to, then the file is reloaded to
	 * pick a probe table. Any failure yields false rather than an exception, and the temp file is
	 * deleted in finally.
	 */
	@Override
	public boolean pingConnection() throws TeamRepositoryException
	{
		init();
		String toDelete = null;
		try
		{
			registerRDSDriver();
			String id = getXDCIds()[0];
			String tempFilePath = writeModifiedXDCFile(id);
			if (tempFilePath != null)
			{
				toDelete = tempFilePath;
				final Connection dataServicesConnection = DriverManager.getConnection(new StringBuilder("jdbc:rds://").append(tempFilePath).toString());
				Boolean toReturn = (Boolean) getDataWarehouseService().getTransactionRunner(IInternalDataWarehouseService.ProviderType.remote).write(new ITransactionRunner.IRunnable()
				{
					@SuppressWarnings("synthetic-access")
					public Object run(final Connection connection) throws TeamRepositoryException
					{
						Resource resource = new XMIResourceFactoryImpl().createResource(URI.createURI(new String()));
						try
						{
							InputStream input = new FileInputStream(tempFilePath);
							resource.load(input, null);
							XMLDataConfiguration dataConfig = (XMLDataConfiguration) resource.getContents().get(0);
							// Probe target: the first group of the first child category under the
							// root category; its first resource names the table queried below.
							ResourceGroup rg = (ResourceGroup) dataConfig.getResourceGroupCategory().getResourceGroupCategory().get(0).getResourceGroup().get(0);

							// The group name is used as the schema and the first resource name as
							// the table, inserted verbatim; only success matters, as the rows are
							// never read.
							dataServicesConnection.createStatement().executeQuery(String.format("SELECT  * FROM %s.%s #where PAGESIZE = 1", rg.getName(), rg.getResource().get(0).getName()));
						}
						catch (Exception e)
						{
							// Any load, cast, index or SQL failure inside the transaction is
							// reported as an unsuccessful ping.
							return false;
						}
						return true;
					}
				}, true);
				return toReturn;
			}

			return false;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (toDelete != null)
			{
				File f = new File(toDelete);
				if (f.exists())
				{
					f.delete();
				}
			}
		}
	}

	@Override
	public Date getCurrentStartTime() throws TeamRepositoryException
	{
		init();
		synchronized (this.lock)
		{
			return this.startTime;
		}
	}

	@Override
	public List<String> getResourceGroupIds() throws TeamRepositoryException
	{
		// Returns an empty list when nothing applies, and null when a SQLException occurs while
		// connecting or querying.
		init();
		List<String> filesToCleanUp = new ArrayList<String>();
		List<String> resourceGroupIds = new ArrayList<String>();

		// Without an "$rm" server friend, the presence of the rrc XDC id (compared ignoring case)
		// makes the whole method return an empty list, even if other XDC ids are configured.
		if (!FriendsUtil.hasServerFriend("$rm"))
		{
			for (String id : getXDCIds())
			{
				if (id.compareToIgnoreCase("com.ibm.team.datawarehouse.service.rrc.rrc.xdc") == 0)
				{
					// No RM server is known, so the RRC configuration has no
					// resource groups.
					return resourceGroupIds;
				}
			}
		}

		try
		{
			registerRDSDriver();

			for (String id : getXDCIds())
			{
				String tempFilePath = writeModifiedXDCFile(id);
				if (tempFilePath != null)
				{
					filesToCleanUp.add(tempFilePath);
					final Connection dataServicesConnection = DriverManager.getConnection(new StringBuilder("jdbc:rds://").append(tempFilePath).toString());
					// Only the keys are kept; these are the guid column values read by
					// getResourceGroups(Connection).
					resourceGroupIds.addAll(getResourceGroups(dataServicesConnection).keySet());
				}
			}
		}
		catch (SQLException e)
		{
			return null;
		}
		finally
		{
			for (String path : filesToCleanUp)
			{
				File f = new File(path);
				if (f.exists())
				{
					f.delete();
				}
			}
		}

		return resourceGroupIds;
	}

	/**
	 * This method should be overridden by sub-classes that should not be run
	 * under certain conditions.
	 * 
	 * @return true if this data source should be run
	 */
	public boolean canRun()
	{
		return true;
	}

	public boolean canFixup()
	{
		return true;
	}

	/**
	 * Default answer for callers asking whether snapshots may proceed; subclasses may override it.
	 */
	public boolean getCanSnapshotsProceed() throws TeamRepositoryException
	{
		return true;
	}

	/**
	 * Only requests a stop; the running update notices it at its next stopIfRequested check.
	 */
	public void stopExecuting()
	{
		synchronized (this.lock)
		{
			this.stopRequested = true;
		}

		getLog().warn(Messages.getString("AbstractRemoteSnapshotService.2"));
	}

	/**
	 * Called by getResourceGroups, so every update and fixup records its start before the XDC
	 * export begins.
	 */
	protected void setCurrentStartTime(Date time) throws TeamRepositoryException
	{
		init();
		synchronized (this.lock)
		{
			this.startTime = time;
		}
	}

	/**
	 * Default hook that does nothing; subclasses put their extract and load logic here and use the
	 * context for connections and schema names.
	 */
	protected boolean updateSnapshot(IContext context) throws TeamRepositoryException
	{
		return false;
	}

	protected boolean fixupSnapshot(IContext context) throws TeamRepositoryException
	{
		return false;
	}

	/**
	 * Called by exportXdc right after the XDC model is loaded and before its categories are
	 * substituted.
	 */
	protected void preProcessXDC(XMLDataConfiguration dataConfiguration) throws TeamRepositoryException
	{
	}

	/**
	 * Called after all categories were substituted and before the model is saved, for both ETL and
	 * download exports.
	 */
	protected void postProcessXDC(XMLDataConfiguration dataConfiguration) throws TeamRepositoryException
	{
	}

	/**
	 * Called only for downloads, after postProcessXDC, with the same variables list used to fan
	 * out resource groups.
	 */
	protected void postProcessXDCForDownload(XMLDataConfiguration dataConfiguration, List<String> serverVariables) throws TeamRepositoryException
	{
	}

	/**
	 * Ids are matched against registered descriptor file ids; their order matters because
	 * pingConnection uses only the first.
	 */
	protected abstract String[] getXDCIds();

	/**
	 * Values are inserted unquoted into the DATASOURCES query, and at least one element is
	 * required, since the first is read by index.
	 */
	protected abstract String[] getResourceCategories();

	protected void notifyListeners(String event) throws TeamRepositoryException
	{

	}

	/**
	 * Default event name; subclasses may override it.
	 */
	protected String getSnapshotUpdateEvent()
	{
		return "Normal Update";
	}

	/**
	 * Get the snapshot implementation with the given name.
	 * 
	 * @param snapshotName
	 *            The name of the snapshot
	 * @return the snapshot service implementation
	 */
	protected final ISnapshotService getSnapshotService(String snapshotName) throws TeamRepositoryException
	{
		return getDataWarehouseService().getSnapshotService(snapshotName);
	}

	/**
	 * The GUID is the prefix (a repository root id in substituteResourceGroup) followed by the
	 * group name, passed through resizeString with 36. The same prefix is then applied recursively
	 * to every group of each child category of the contained category.
	 */
	protected void generateGUID(ResourceGroup resourceGroup, String prefix)
	{
		if (resourceGroup == null)
		{
			return;
		}
		
		String guid = prefix + resourceGroup.getName();
		guid = AbstractSnapshotService.resizeString(guid, 36L);
		resourceGroup.setGuid(guid);
		EList resourceGroupCategory = resourceGroup.getContainedCategory().getResourceGroupCategory();
		if (resourceGroupCategory == null)
		{
			return;
		}
		
		for (Iterator iterator = resourceGroupCategory.iterator(); iterator.hasNext();)
		{
			ResourceGroupCategory c = (ResourceGroupCategory) iterator.next();
			for (ResourceGroup g : c.getResourceGroup())
			{
				generateGUID(g, prefix);
			}
		}
	}

	/**
	 * Throws an unchecked exception so callers deep in the export need no throws clause;
	 * updateData and fixupData let it propagate after their finally blocks.
	 */
	protected void stopIfRequested()
	{
		if (this.stopRequested)
		{
			throw new OperationCanceledException();
		}
	}

	/**
	 * Resolution order: a URL containing the public repository URL gives this repository's root;
	 * one containing the server URI gives that friend's root. Otherwise an unknown URL is resolved
	 * through that server and a known one through its friend entry. Matching is a case-insensitive
	 * substring test on normalized URLs. Errors are logged and yield null.
	 */
	protected String getRepoRootId(String url) throws TeamRepositoryException, IOException
	{
		url = UriUtil.trimTrailingSlash(url);
		String publicUrl = UriUtil.trimTrailingSlash(getPublicRepositoryURL());
		String jtsUrl = UriUtil.trimTrailingSlash(getServerDescriptionService().getJazzTeamServerURI());
		try
		{
			if (UriUtil.normalize(url, false).toLowerCase(Locale.ENGLISH).contains(UriUtil.normalize(publicUrl, false).toLowerCase(Locale.ENGLISH)))
			{
				String uuidValue = getItemService().getRepositoryRoot().getItemId().getUuidValue();
				return uuidValue;
			}
		}
		catch (URISyntaxException e)
		{
			getLog().error(e.getMessage(), e);
			return null;
		}
		
		try 
		{
			if (UriUtil.normalize(url, false).toLowerCase(Locale.ENGLISH).contains(UriUtil.normalize(jtsUrl, false).toLowerCase(Locale.ENGLISH)))
			{
				String uuidValue = FriendsUtil.getRepositoryRootUUID(FriendsUtil.getJtsFriend(jtsUrl));			
				return uuidValue;
			}
			else 
			{
				if (FriendsUtil.getRegisteredAppForUrl(url) == null)
				{
					// We do not yet know about this friend
					String uuidValue = FriendsUtil.getRepoRootUUIDFromJts(jtsUrl, url);			
					return uuidValue;
				}
				else 
				{
					IFriend friend = FriendsUtil.getFriendForUrl(url);
					String uuidValue = FriendsUtil.getRepositoryRootUUID(friend);			
					return uuidValue;
				}				
			} 
		} 
		catch (IOException e)
		{
			getLog().error(e);
		}				
		catch (URISyntaxException e)
		{
			getLog().error(e);
		}			
		
		return null;
	}

	/**
	 * Flag check and flag set are separate locked blocks, and the lookups run outside the lock, so
	 * two first callers may both perform them. A lookup that throws leaves inited false, and the
	 * next call retries.
	 */
	private void init() throws TeamRepositoryException
	{
		synchronized (this.lock)
		{
			if (this.inited)
				return;
		}

		// Each lookup result is discarded; only the side effect of obtaining every snapshot
		// service by name is needed.
		for (String snapshotName : getDataWarehouseService().fetchAllSnapshotNames())
		{
			getSnapshotService(snapshotName);
		}

		synchronized (this.lock)
		{
			this.inited = true;
		}
	}

	/**
	 * Fills the caller's connection map and file list as it goes, so cleanup sees partial progress
	 * if a later XDC fails. XDC ids whose export returns false get no connection and no resource
	 * group entry.
	 */
	private Map<String, Map<String, String>> getResourceGroups(Map<String, Connection> dataServicesConnections, List<String> filesToCleanUp) throws TeamRepositoryException, ClassNotFoundException, SQLException
	{
		Map<String, Map<String, String>> resourceGroups = new HashMap<String, Map<String, String>>();
		setCurrentStartTime(new Date());

		registerRDSDriver();

		for (String id : getXDCIds())
		{
			stopIfRequested();

			String tempFilePath = writeModifiedXDCFile(id);
			if (tempFilePath != null)
			{
				filesToCleanUp.add(tempFilePath);
				// The connection URL is the temp file path appended to the scheme, so the driver
				// reads the substituted XDC from that file.
				Connection dataServicesConnection = DriverManager.getConnection(new StringBuilder("jdbc:rds://").append(tempFilePath).toString());
				dataServicesConnections.put(id, dataServicesConnection);
				resourceGroups.put(id, getResourceGroups(dataServicesConnection));
			}
		}
		return resourceGroups;
	}

	private void cleanup(Map<String, Connection> dataServicesConnections, List<String> filesToCleanUp) throws SQLException
	{
		// Deleting files before closing connections keeps temp files from lingering when a close
		// throws.
		for (String path : filesToCleanUp)
		{
			File f = new File(path);
			if (f.exists())
			{
				f.delete();
			}
		}

		for (Connection conn : dataServicesConnections.values())
		{
			if (conn != null)
			{
				conn.close();
			}
		}
	}

	/**
	 * Writes the substituted XDC to a new temporary file whose name starts with the XDC id and
	 * ends in ".xdc", then returns its path. If the export declines, the file is deleted and null
	 * is returned. Any exception, including File.createTempFile rejecting a prefix shorter than
	 * three characters, is logged and wrapped. The stream is closed in finally, before the caller
	 * reads the file.
	 */
	private String writeModifiedXDCFile(String xdcId) throws TeamRepositoryException
	{
		File tempFile = null;
		OutputStream out = null;
		try
		{
			tempFile = File.createTempFile(xdcId, ".xdc");
			out = new FileOutputStream(tempFile);
			if (exportXdcForETL(xdcId, out))
			{
				return tempFile == null ? null : tempFile.getPath();
			}

			tempFile.delete();
		}
		catch (Exception e)
		{
			getLog().error(e.getMessage(), e);
			throw new TeamRepositoryException(e);
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (IOException e)
			{
				throw new TeamRepositoryException(e);
			}
		}

		return null;
	}

	private boolean canExportXdc(String xdcId)
	{
		// Only ids this subclass declares can be exported, so a foreign id makes both export
		// methods return false.
		return Arrays.asList(getXDCIds()).contains(xdcId);
	}

	/**
	 * Returns false for an undeclared id, when no descriptor with this id has a resource URL, or
	 * when a category fails or OAuth rejects a request. Other I/O errors are thrown. The first
	 * matching descriptor with a URL decides the result.
	 */
	private boolean exportXdc(String xdcId, OutputStream out, List<String> variables, boolean forDownload) throws TeamRepositoryException
	{
		init();
		if (!canExportXdc(xdcId))
			return false;

		// Gather the authentication details.
		String userId = getUserId();
		String password = getPassword();
		Resource resource = new XMIResourceFactoryImpl().createResource(URI.createURI(new String()));

		// Maps the configured auth type to the numeric code stored in the XDC: none 0, basic 1,
		// form 2, oauth 3, jts 4. Any other type gives -1, which leaves each group's existing auth
		// type unchanged.
		int xdcAuthType;
		IInternalDataWarehouseService.AuthType authType = getDataWarehouseService().getXdcAuthType();
		if (authType.equals(IInternalDataWarehouseService.AuthType.none))
		{
			xdcAuthType = 0;
		}
		else if (authType.equals(IInternalDataWarehouseService.AuthType.basic))
		{
			xdcAuthType = 1;
		}
		else if (authType.equals(IInternalDataWarehouseService.AuthType.form))
		{
			xdcAuthType = 2;
		}
		else if (authType.equals(IInternalDataWarehouseService.AuthType.oauth))
		{
			xdcAuthType = 3;
		}
		else if (authType.equals(IInternalDataWarehouseService.AuthType.jts))
		{
			xdcAuthType = 4;
		}
		else
		{
			xdcAuthType = -1;
		}

		for (XdcFileElementDescriptor descriptor : getInternalDataWarehouseService().getXdcFileDescriptors())
		{
			if (descriptor.getFileId().equals(xdcId))
			{
				URL url = descriptor.getResourceURL();
				// A descriptor without a resource URL is skipped so a later descriptor with the
				// same id can still be used.
				if (url == null)
					continue;

				InputStream input = null;
				try
				{
					input = url.openStream();
					resource.load(input, null);
					// The first root object of the loaded resource is expected to be the
					// XMLDataConfiguration; the cast fails otherwise.
					XMLDataConfiguration dataConfig = (XMLDataConfiguration) resource.getContents().get(0);

					preProcessXDC(dataConfig);
					
					ResourceGroupCategory category = dataConfig.getResourceGroupCategory();
					if (!exportCategory(xdcId, category, variables, userId, password, xdcAuthType, forDownload))
					{
						return false;
					}

					postProcessXDC(dataConfig);
					
					if (forDownload)
					{
						postProcessXDCForDownload(dataConfig, variables);
					}

					// Saves the whole modified model to the caller's stream, which is not closed
					// here.
					resource.save(out, null);
					return true;
				}
				catch (OAuthRequestException e)
				{
					getLog().error(e.getMessage(), e);
					return false;
				}
				catch (IOException e)
				{
					getLog().error(e.getMessage(), e);
					throw new TeamRepositoryException(e);
				}
				finally
				{
					if (input != null)
						try
						{
							input.close();
						}
						catch (IOException e1)
						{
							// ignore
						}
				}
			}
		}

		return false;
	}

	/**
	 * Substitutes every resource group in this category and then recurses into child categories;
	 * any null group or failing child aborts with false. With variables, each group is duplicated
	 * once per resolved server URL. For downloads, duplicate names within the category are then
	 * numbered.
	 */
	private boolean exportCategory(String xdcId, ResourceGroupCategory category, List<String> variables, String userId, String password, int xdcAuthType, boolean forDownload) throws TeamRepositoryException, IOException
	{
		Dictionary<String, Integer> nameMap = new Hashtable<String, Integer>();
		// The size is captured before the loop, so copies appended during fan-out are not visited
		// again as originals.
		for (int i = 0, size = category.getResourceGroup().size(); i < size; i++)
		{
			ResourceGroup group = category.getResourceGroup().get(i);
			if (group == null)
			{
				return false;
			}

			if (variables != null && variables.size() != 0)
			{
				List<String> appUrls = new ArrayList<String>();
				for (String var : variables)
				{
					try
					{
						// An IOException for one variable is logged and that variable contributes
						// no URLs; the others still count.
						appUrls.addAll(getAppUrls(var));
					}
					catch (IOException e)
					{
						getLog().error(e);
					}
				}

				String name = group.getName();
				String testPath = group.getTestRelativePath();

				// Example: URLs u1 and u2 give the original group u1, and one appended copy u2,
				// both with the original name and test path. If no URLs resolve, the group is left
				// entirely unsubstituted.
				for (int j = 0; j < appUrls.size(); j++)
				{
					ResourceGroup newGroup = group;
					if (j > 0)
					{
						newGroup = copyGroup(group);
						category.getResourceGroup().add(newGroup);
					}

					newGroup.setUrl(appUrls.get(j));
					newGroup.setName(name);
					newGroup.setTestRelativePath(testPath);
					substituteResourceGroup(xdcId, newGroup, userId, password, xdcAuthType, forDownload);
				}
			}
			else
			{
				substituteResourceGroup(xdcId, group, userId, password, xdcAuthType, forDownload);
			}
		}

		// Per-category numbering. Three groups named "X" become "X", "X2" and "X3": the first
		// stores count 1, and each later one increments it and appends the new count. The map is
		// local to this call, so child categories number independently.
		if (forDownload)
		{
			for (ResourceGroup g : category.getResourceGroup())
			{
				Integer count = nameMap.get(g.getName());
				if (count != null)
				{
					nameMap.put(g.getName(), ++count);
					g.setName(g.getName() + count);
				}
				else
				{
					nameMap.put(g.getName(), 1);
				}
			}
		}

		for (ResourceGroupCategory c : category.getResourceGroupCategory())
		{
			// Child categories are processed after this category's groups, with the same
			// credentials and variables.
			if (!exportCategory(xdcId, c, variables, userId, password, xdcAuthType, forDownload))
			{
				return false;
			}
		}

		return true;
	}

	// Adds the service type to each descriptor name, if forDownload is true
	private void substituteResourceGroupForDownload(ResourceGroup group, String url) throws IOException, TeamRepositoryException
	{
		// Tests run in this order, and only the first match renames: "$jts" or "$rm" servers get
		// the JTS suffix, then QM, then CCM. A URL of no listed type keeps its name.
		if (FriendsUtil.isServerOfType("$jts", url) || FriendsUtil.isServerOfType("$rm", url))
		{
			group.setName(group.getName() + "_" + JTS);
		}
		else if (FriendsUtil.isServerOfType("$qm", url))
		{
			group.setName(group.getName() + "_" + QM);
		}
		else if (FriendsUtil.isServerOfType("$cm", url))
		{
			group.setName(group.getName() + "_" + CCM);
		}

	}

	/**
	 * "$public" and "$jts" (matched ignoring case) each yield one URL without a trailing slash.
	 * Any other variable is looked up as a server type: from the server's registry when running as
	 * an application, or from the local registry otherwise. In standalone mode the public URL is
	 * added if it has that type and is not listed yet.
	 */
	private List<String> getAppUrls(String var) throws IOException
	{
		List<String> appUrls = new ArrayList<String>();
		if (var.compareToIgnoreCase("$public") == 0) //$NON-NLS-1$
		{
			appUrls.add(Util.ensureNoTrailingSlash(getServerDescriptionService().getPublicUriRoot()));
		}
		else if (var.compareToIgnoreCase("$jts") == 0) //$NON-NLS-1$
		{
			appUrls.add(Util.ensureNoTrailingSlash(getServerDescriptionService().getJazzTeamServerURI()));
		}
		else
		{
			if (getServerDescriptionService().isThisApplication())
			{
				// running as an application: get the list of other servers
				// from the JTS server
				appUrls.addAll(FriendsUtil.getJtsRegisteredAppsOfType(getServerDescriptionService().getJazzTeamServerURI(), var));
			}
			else if (getServerDescriptionService().isThisStandalone())
			{
				appUrls.addAll(FriendsUtil.getRegisteredAppsOfType(var));

				// add the public URL if it is of the requested type and not
				// listed yet
				String publicUrl = getPublicRepositoryURL();
				if (FriendsUtil.isServerOfType(var, publicUrl))
				{
					publicUrl = Util.ensureNoTrailingSlash(publicUrl);
					if (!appUrls.contains(publicUrl))
					{
						appUrls.add(publicUrl);
					}
				}
			}
			else
			{
				// otherwise just check our list of registered apps
				appUrls.addAll(FriendsUtil.getRegisteredAppsOfType(var));
			}
		}
		return appUrls;
	}

	/**
	 * The copy links back to the original through its target, is marked linkable and carries no
	 * resources of its own. The random GUID is replaced by generateGUID when
	 * substituteResourceGroup finds a repository root.
	 */
	private ResourceGroup copyGroup(ResourceGroup old)
	{
		ResourceGroup group = (ResourceGroup) EcoreUtil.copy(old);
		group.setGuid(UUID.randomUUID().toString());
		group.getResource().clear();
		group.setLinkable(true);
		group.setTarget(old);
		return group;
	}

	/**
	 * Resolves URL placeholders, sets credentials and auth type, and derives GUIDs from the target
	 * repository's root id. When no root id can be found, the GUID is emptied and the error is
	 * logged and thrown, which aborts the whole export.
	 */
	private void substituteResourceGroup(String xdcId, ResourceGroup group, String userId, String password, int xdcAuthType, boolean forDownload) throws IOException, TeamRepositoryException
	{
		String jtsUri = getServerDescriptionService().getJazzTeamServerURI();
		String publicUri = getPublicRepositoryURL();
		jtsUri = Util.ensureNoTrailingSlash(jtsUri);
		publicUri = Util.ensureNoTrailingSlash(publicUri);

		boolean isRm = false;
		String oldGroupURL = group.getUrl();
		String newGroupURL = oldGroupURL;
		if ((oldGroupURL).contains("$jts"))
		{
			newGroupURL = oldGroupURL.replace("$jts", jtsUri);
		}
		else if ((oldGroupURL).contains("$public"))
		{
			newGroupURL = oldGroupURL.replace("$public", publicUri);
		}
		else if ((oldGroupURL).contains("$rm"))
		{
			// If no "$rm" server is known, the URL keeps its placeholder, but isRm still makes the
			// root id come from the server URI below.
			String rmURL = FriendsUtil.lookupServerUrl("$rm", getServerDescriptionService());
			if (rmURL != null)
			{
				newGroupURL = oldGroupURL.replace("$rm", rmURL);
			}

			isRm = true;
		}

		if (!newGroupURL.equals(oldGroupURL))
		{
			newGroupURL = Util.ensureNoTrailingSlash(newGroupURL);
			// A trailing slash is added for the alias lookup and removed from its result, so the
			// stored URL never ends in a slash.
			group.setUrl(Util.ensureNoTrailingSlash(getInternalDataWarehouseService().getUrlAlias(Util.ensureTrailingSlash(newGroupURL))));
		}

		// Credentials are skipped only for a download with auth type 4 whose id does not end in
		// "livexdc"; every ETL export gets them. The value is Base64 of "userId:password" in
		// UTF-8.
		if (!forDownload || (xdcAuthType != 4 || xdcId.endsWith("livexdc")))
		{
			byte[] base64Encoded = Base64.encode(String.format("%s:%s", userId, password).getBytes("UTF-8"));

			String authentication = new String(base64Encoded, "UTF-8");

			group.setAuthentication(authentication);
			if (xdcAuthType != -1)
			{
				group.setAuthtype(xdcAuthType);
			}
		}

		String repoRootId = getRepoRootId(!isRm ? newGroupURL : getServerDescriptionService().getJazzTeamServerURI());
		if (repoRootId != null)
		{
			generateGUID(group, repoRootId);
			if (forDownload)
			{
				substituteResourceGroupForDownload(group, newGroupURL);
			}
		}
		else
		{
			group.setGuid("");
			TeamRepositoryException e = new TeamRepositoryException(Messages.getString("AbstractRemoteSnapshotService.1") + " " + newGroupURL);
			getLog().error(e);
			throw e;
		}
	}

	/**
	 * Builds a condition like "( category = 1 OR category = 2)" from getResourceCategories and
	 * maps each returned guid to its name. A later row with the same guid replaces the earlier
	 * name. An empty categories array fails on index 0.
	 */
	private Map<String, String> getResourceGroups(Connection dataServicesConnection) throws TeamRepositoryException
	{
		Map<String, String> resourceGroups = new HashMap<String, String>();
		Statement s = null;
		ResultSet r = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			String[] categories = getResourceCategories();
			sb.append("( category = ").append(categories[0]);
			for (int i = 1; i < categories.length; i++)
			{
				sb.append(" OR category = ").append(categories[i]);
			}
			sb.append(")");

			s = dataServicesConnection.createStatement();
			r = s.executeQuery(String.format("SELECT * FROM System.DATASOURCES where %s", sb.toString()));
			while (r.next())
			{
				resourceGroups.put(r.getString("guid"), r.getString("name"));
			}
		}
		catch (SQLException e)
		{
			throw new TeamRepositoryException(e);
		}
		finally
		{
			try
			{
				if (s != null)
				{
					s.close();
				}
				if (r != null)
				{
					r.close();
				}
			}
			catch (SQLException e)
			{
				throw new TeamRepositoryException(e);
			}
		}

		return resourceGroups;
	}
	
	/**
	 * Sends an OAuth-signed GET for the running ETL jobs as the current user and reports true when
	 * the body contains "<name>" plus the display name plus "</name>". Lines are joined without
	 * separators. An IOException counts as not running, so an unreachable service does not block
	 * the local update.
	 */
	private boolean isDataUpdateInProgressInAnyNode() throws TeamRepositoryException
	{
		String value = null;
		
		try 
		{
			String url = getRequestRepositoryURL();
			// Ensures exactly one slash between the repository URL and the relative service path.
			if (!url.endsWith("/"))
			{
				url = url.concat("/");
			}
			
			HttpGet request = new HttpGet(url + GET_RUNNING_ETL_JOBS_SUFFIX);
			
			OAuthConsumerProperties consumer = getConsumer();
			
			OAuthAccessToken token = acquireAccessToken(consumer);			
			HttpResponse response = FriendsUtil.send(request, consumer, token);
			
			InputStreamReader reader = new InputStreamReader(response.getEntity().getContent());
			BufferedReader in = new BufferedReader(reader);
			String line;
			StringBuilder content = new StringBuilder();
			line = in.readLine();
			while (line != null)
			{
				content.append(line);
				line = in.readLine();
			}

			value = content.toString();
			
			if (value.contains("<name>" + this.getDisplayName() + "</name>"))
			{
				return true; 
			}
		} 
		catch (IOException e)
		{
			return false;
		}
		
		return false;
	}
	
	/**
	 * Gets the consumer key and secret for the "com.ibm.team.datawarehouse" id and the current
	 * user. The SecurityHelper flag is set to false for the lookup, and its previous value is
	 * restored in finally even if the lookup throws.
	 */
	private OAuthConsumerProperties getConsumer() throws TeamRepositoryException 
	{
		IOAuthImplicitKeyService oauthImplicitKeyService = (IOAuthImplicitKeyService)getDataWarehouseService().getOAuthService();
		
		IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = null;
		Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
		try
		{
			keyAndSecret= oauthImplicitKeyService.getKeyAndSecret("com.ibm.team.datawarehouse", getCurrentUserId());
			return new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);
		}
		catch (OAuthException e)
		{
			throw new TeamRepositoryException(e.getMessage(), e);
		}
		finally
		{
			SecurityHelper.setCouldBeSCRFAttack(oldValue);
		}
	}
	
	/**
	 * The token is fetched for the consumer key and the current user, then paired with the
	 * consumer secret that FriendsUtil.send signs with.
	 */
	private OAuthAccessToken acquireAccessToken(OAuthConsumerProperties consumerProps) throws TeamRepositoryException 
	{
		IOAuthImplicitKeyService oauthImplicitKeyService = (IOAuthImplicitKeyService)getDataWarehouseService().getOAuthService();
		
		String accessTokenStr = null;
		try 
		{
			accessTokenStr = oauthImplicitKeyService.getAccessToken(consumerProps.consumerKey, getCurrentUserId());
		}
		catch (OAuthException e)
		{
			throw new TeamRepositoryException(e.getMessage(), e);
		}
		return new OAuthAccessToken(accessTokenStr, consumerProps.consumerSecret);
	}
	
	private String getCurrentUserId() throws TeamRepositoryException 
	{
		// Fetches the complete contributor item because the authenticated handle alone does not
		// carry the user id.
		IContributorHandle contributorHandle = (IContributorHandle)getAuthenticatedContributor();
		IContributor contributor = (IContributor)getItemService().fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
		return contributor.getUserId();
	}
	
	private IInternalDataWarehouseService getInternalDataWarehouseService()
	{
		return (IInternalDataWarehouseService) getService(IInternalDataWarehouseService.class);
	}

	private IServerDescriptionService getServerDescriptionService()
	{
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}
	
	private IRepositoryItemService getItemService()
	{
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	/**
	 * Per-run view handed to updateSnapshot and fixupSnapshot. The data warehouse connection
	 * belongs to the transaction runner, and the data services connections are closed by this
	 * class after the hook returns, so hooks must not keep any of them.
	 */
	protected interface IContext
	{
		/**
		 * Get the connection to the data warehouse being run by the service.
		 * 
		 * @return The database connection object.
		 */
		public Connection getDataWarehouseConnection();

		/**
		 * Gets the connection to the data source being queried
		 * 
		 * @param xdcId
		 * @return The database connection object.
		 */
		public Connection getDataServicesConnection(String xdcId);

		/**
		 * Gets the configuration schema name
		 * 
		 * @return
		 * @throws TeamRepositoryException
		 */
		public String getConfigSchemaName() throws TeamRepositoryException;

		/**
		 * Gets the ODS schema name
		 * 
		 * @return
		 * @throws TeamRepositoryException
		 */
		public String getODSSchemaName() throws TeamRepositoryException;

		/**
		 * Gets the CALM schema name
		 * 
		 * @return
		 * @throws TeamRepositoryException
		 */
		public String getCALMSchemaName() throws TeamRepositoryException;

		/**
		 * Gets the dw schema name
		 * 
		 * @return
		 * @throws TeamRepositoryException
		 */
		public String getDWSchemaName() throws TeamRepositoryException;
		
		/**
		 * Forwards to the data warehouse service's database vendor string.
		 */
		public String getDbVendor() throws TeamRepositoryException;

		/**
		 * Check if the schema version is OK for this plugin
		 */
		public void checkSchemaVersion() throws TeamRepositoryException;

		/**
		 * Get the resource groups in the given xdcId
		 * 
		 * @param xdcId
		 * @return
		 */
		public Map<String, String> getResourceGroups(String xdcId);
		
		/**
		 * In updateData, true unless setDelta(false) was called; in fixupData, always false.
		 */
		public boolean getDelta();
	}

	private void registerRDSDriver() throws SQLException
	{
		Util.registerRDSDriver();
	}

}
