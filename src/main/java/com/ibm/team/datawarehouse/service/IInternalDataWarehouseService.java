package com.ibm.team.datawarehouse.service;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

import com.ibm.team.datawarehouse.common.IEtlApplicationData;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.internal.dto.DiagnosticsDTO;
import com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerQueryService;

/**
 * The server's data warehouse: its snapshots (the data collection jobs), the schemas of its
 * databases and the transactions run against them.
 */
public interface IInternalDataWarehouseService {

	/**
	 * Which data warehouse database: the one of the repository (local) or a separate one
	 * (remote). The names are those of the data warehouse providers.
	 */
	public enum ProviderType {
		local, remote
	}

	/**
	 * How the data collection reaches the applications it reads from.
	 */
	public enum AuthType {
		none, basic, form, oauth, jts
	}

	/**
	 * Which database the reports read from.
	 */
	public enum DataSource {
		local, remote
	}

	/**
	 * Told of the events of the snapshots.
	 */
	public interface IListener {
		/**
		 * @param snapshotName the snapshot the event is about
		 * @param event what happened
		 */
		public void handleEvent(String snapshotName, String event);
	}

	public String[] fetchAllSnapshotNames() throws TeamRepositoryException;

	public ISnapshotDescriptor fetchSnapshotDescriptor(ProviderType providerType, String snapshotName) throws TeamRepositoryException;

	public SnapshotDescriptorDTO[] fetchSnapshotDescriptors(int flags) throws TeamRepositoryException;

	public ISnapshotDescriptor fetchSnapshotDescriptorByName(String snapshotName) throws TeamRepositoryException;

	/**
	 * A prepended listener is told before those already registered.
	 */
	public void prependSnapshotListener(IListener listener);

	public void removeSnapshotListener(IListener listener);

	public ProviderType getProviderType() throws TeamRepositoryException;

	public AuthType getXdcAuthType() throws TeamRepositoryException;

	public String getEtlUser() throws TeamRepositoryException;

	public String getEtlPassword() throws TeamRepositoryException;

	public int getDefaultProjectClassificationId() throws TeamRepositoryException;

	public String getProjectClassification(IProjectAreaHandle projectArea) throws TeamRepositoryException;

	public DataSource getReportingDataSource() throws TeamRepositoryException;

	/**
	 * @return the name of the database product of the data warehouse
	 */
	public String getDbVendor() throws TeamRepositoryException;

	public String getConfigSchema() throws TeamRepositoryException;

	public String getOdsSchema() throws TeamRepositoryException;

	public String getDwSchema() throws TeamRepositoryException;

	public String getCalmSchema() throws TeamRepositoryException;

	public void updateAllSnapshotData(int flags) throws TeamRepositoryException;

	public void updateSnapshotData(String snapshotName, boolean delta, boolean overrideDisabled) throws TeamRepositoryException;

	public void updateAllRemoteSnapshotData() throws TeamRepositoryException;

	/**
	 * Runs the remote snapshots of the given precedence.
	 */
	public void updateRemoteSnapshotData(IRemoteSnapshotService.Precedence precedence) throws TeamRepositoryException;

	public void sendSnapshotFailureNotification(String jobId) throws TeamRepositoryException;

	public boolean currentlyExecutingEtls() throws TeamRepositoryException;

	public String getUrlAlias(String url) throws TeamRepositoryException;

	public boolean pingRemoteSnapshot(String snapshotName) throws TeamRepositoryException;

	public void exportAllSnapshotData(String filePath, long recordCount) throws TeamRepositoryException;

	public void exportSnapshotData(String snapshotName, String filePath, long recordCount) throws TeamRepositoryException;

	public void importSnapshotData(String filePath, long recordCount) throws TeamRepositoryException;

	public boolean initializeDataWarehouse() throws TeamRepositoryException;

	public void grantReadAccess() throws TeamRepositoryException;

	/**
	 * Refreshes the database statistics of a table.
	 */
	public void updateStatistics(Connection connection, String schema, String table) throws TeamRepositoryException;

	public void createAllSnapshotSchemas() throws TeamRepositoryException;

	public void createSnapshotSchema(String snapshotName) throws TeamRepositoryException;

	public Object[][] fetchData(String snapshotName, String tableName, IFieldDescriptor[] selectedFields,
			IFieldDescriptor[] parameterFields, Object[][] parameterValues, int resultSetSize, int resultSetPosition,
			IFieldDescriptor timeField, Timestamp fromTime, Timestamp toTime) throws TeamRepositoryException;

	public boolean storesLongsForTimestamps(ProviderType provider) throws TeamRepositoryException;

	/**
	 * @return the timestamp as an SQL literal of the given database
	 */
	public String getTimestampLiteral(ProviderType provider, Timestamp timestamp) throws TeamRepositoryException;

	public boolean isProjectMoveInProgress() throws TeamRepositoryException;

	public ITransactionRunner getTransactionRunner(ProviderType providerType) throws TeamRepositoryException;

	public List<IEtlApplicationData> getApplicationEtlData(String type);

	public ByteArrayOutputStream getLocalApplicationEtlData() throws TeamRepositoryException;

	public List<DiagnosticsDTO> getDataWarehouseDiagnostics() throws TeamRepositoryException;

	public IServerQueryService getQueryService();

	public IOAuthImplicitKeyService getOAuthService();

	public boolean isDataWarehouseJobsEnabled() throws TeamRepositoryException;

	public boolean isReadOnlyMode() throws TeamRepositoryException;
}
