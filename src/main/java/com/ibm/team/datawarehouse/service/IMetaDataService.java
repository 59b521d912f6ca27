package com.ibm.team.datawarehouse.service;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService.AuthType;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService.DataSource;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService.ProviderType;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The data warehouse's catalogue of snapshots: their names, their descriptors (tables, fields,
 * views) for the local or the remote provider, and the services that build them.
 */
public interface IMetaDataService {

	/**
	 * The names of all snapshots.
	 */
	public String[] getSnapshotNames() throws TeamRepositoryException;

	/**
	 * The descriptor of the named snapshot for the provider, or null when it has none there.
	 */
	public ISnapshotDescriptor getSnapshotDescriptor(ProviderType providerType, String snapshotName) throws TeamRepositoryException;

	/**
	 * The service that builds the named snapshot.
	 */
	public ISnapshotService getSnapshotService(String snapshotName) throws TeamRepositoryException;

	/**
	 * The prefix of the warehouse's schema names.
	 */
	public void setSchemaPrefix(String schemaPrefix) throws TeamRepositoryException;

	/**
	 * Whether this server's warehouse is the local one or a remote one.
	 */
	public ProviderType getProviderType() throws TeamRepositoryException;

	/**
	 * How the data collection jobs authenticate.
	 */
	public AuthType getXdcAuthType() throws TeamRepositoryException;

	/**
	 * The user the data collection jobs run as.
	 */
	public String getEtlUser() throws TeamRepositoryException;

	public String getEtlPassword() throws TeamRepositoryException;

	/**
	 * The data source reports read from.
	 */
	public DataSource getReportingDataSource() throws TeamRepositoryException;

	/**
	 * Whether the data mart still has to be imported.
	 */
	public boolean needsToImportDataMart() throws TeamRepositoryException;

	/**
	 * The alias under which the URL is known to the warehouse.
	 */
	public String getUrlAlias(String url) throws TeamRepositoryException;

	/**
	 * The hour of the day at which the snapshots are taken.
	 */
	public int getSnapshotHour() throws TeamRepositoryException;

	/**
	 * Whether the data warehouse jobs are enabled.
	 */
	public boolean isDataWarehouseJobsEnabled() throws TeamRepositoryException;
}
