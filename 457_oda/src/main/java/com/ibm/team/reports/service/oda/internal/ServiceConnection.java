/*
 * An ODA connection that takes its services and project area from an application-context map and
 * passes them, with its snapshot descriptor, to each ServiceQuery it creates. setAppContext must
 * run before queries are made, because createQuery uses the fields as they stand, which are null
 * until then. fetchSnapshotDescriptor resolves a snapshot name through the data warehouse service.
 */
package com.ibm.team.reports.service.oda.internal;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.oda.generic.DataSetType;
import com.ibm.team.reports.common.oda.generic.GenericConnection;
import com.ibm.team.reports.service.IInternalReportService;
import com.ibm.team.reports.service.oda.Constants;
import com.ibm.team.reports.service.oda.internal.nls.Messages;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ServiceConnection extends GenericConnection {

	private IInternalDataWarehouseService dataWarehouseService = null;
	private IInternalReportService reportService = null;
	private IProjectAreaHandle projectArea = null;
	/**
	 * Stays false when the context map has no SHOW_ARCHIVED entry.
	 */
	private boolean showArchived = false;
	
	
	public void open(Properties connProperties) throws OdaException {
		super.open(connProperties);
	}

	public IQuery createQuery(DataSetType dataSetType) throws OdaException {
		// The snapshot descriptor comes from GenericConnection.
		return new ServiceQuery(this, dataSetType, getSnapshotDescriptor(), dataWarehouseService, reportService, projectArea, showArchived);
	}

	public void setAppContext(Object context) throws OdaException {
		try {
			// A context that is not a Map, or a missing service or project area, ends in an
			// OdaException carrying only the message, so ODAService wraps that OdaException
			// itself. Fields assigned before the failure keep their values.
			final Map contextMap = (Map) context;
			dataWarehouseService = (IInternalDataWarehouseService) contextMap.get(Constants.DATAWAREHOUSE_SERVICE);
			if (dataWarehouseService == null) {
				throw new IllegalArgumentException(Messages.getString("ServiceConnection.5")); //$NON-NLS-1$
			}
			reportService = (IInternalReportService) contextMap.get(Constants.REPORT_SERVICE);
			if (reportService == null) {
				throw new IllegalArgumentException(Messages.getString("ServiceConnection.7")); //$NON-NLS-1$
			}
			projectArea= (IProjectAreaHandle) contextMap.get(Constants.PROJECT_AREA);
			if (projectArea == null) {
				throw new IllegalArgumentException(Messages.getString("ServiceConnection.8")); //$NON-NLS-1$
			}
			Boolean showArchived =  (Boolean) contextMap.get(Constants.SHOW_ARCHIVED);
			if (showArchived != null) {
				this.showArchived = showArchived.booleanValue();
			}
		} catch (Exception e) {
			throw new OdaException(e.getMessage());  
		}
	}
	
	/**
	 * Fails with TeamRepositoryException when no service has been set, and with
	 * ItemNotFoundException, prefixed by the snapshot name, when no descriptor is found.
	 */
	protected ISnapshotDescriptor fetchSnapshotDescriptor(String snapshot) throws TeamRepositoryException {
		if (dataWarehouseService == null) {
			throw new TeamRepositoryException(Messages.getString("ServiceConnection.9")); //$NON-NLS-1$
		}
		final ISnapshotDescriptor snapshotDescriptor = dataWarehouseService.fetchSnapshotDescriptorByName(snapshot);
		if (snapshotDescriptor == null) {
			throw new ItemNotFoundException(snapshot + ' ' + Messages.getString("ServiceConnection.10")); //$NON-NLS-1$
		}
		return snapshotDescriptor;
	}
	
}
