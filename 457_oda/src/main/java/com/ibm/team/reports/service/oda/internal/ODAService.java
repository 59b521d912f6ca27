/*
 * Serves report rows from a named data warehouse snapshot through the ODA connection and query
 * classes. fetchReportData asserts the license, checks its arguments, builds a context map of
 * services and the project area, opens a ServiceConnection on the snapshot, binds positional and
 * named parameters on the query, then copies each result row into a RowDTO. activate registers the
 * cache listener from ServiceQuery with the data warehouse service through
 * prependSnapshotListener, and deactivate removes it. OdaExceptions raised on the way are turned
 * into TeamRepositoryExceptions.
 */
package com.ibm.team.reports.service.oda.internal;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.internal.dto.DtoFactory;
import com.ibm.team.reports.common.internal.dto.FilterDTO;
import com.ibm.team.reports.common.internal.dto.RowDTO;
import com.ibm.team.reports.common.internal.dto.ValueDTO;
import com.ibm.team.reports.common.oda.generic.GenericQuery;
import com.ibm.team.reports.common.oda.generic.GenericResultSet;
import com.ibm.team.reports.common.oda.internal.service.IODAService;
import com.ibm.team.reports.common.util.Util;
import com.ibm.team.reports.service.IInternalReportService;
import com.ibm.team.reports.service.oda.Constants;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ODAService extends AbstractService implements IODAService {
	
	/**
	 * Operation id checked by the license service before any argument is examined or any query
	 * runs.
	 */
	private static final String REPORT_DISPLAY_OPERATION = "com.ibm.team.reports.service.report.display";
	
	/**
	 * The listener is added after super.activate, and deactivate removes it before
	 * super.deactivate, so it is registered only while the service is active.
	 */
	protected void activate(){
		super.activate();
		getDataWarehouseService().prependSnapshotListener(ServiceQuery.getCacheListener());
	}
	
	@Override
	protected void deactivate() {
		getDataWarehouseService().removeSnapshotListener(ServiceQuery.getCacheListener());
		super.deactivate();
	}

	/**
	 * The license is asserted first, so an unlicensed caller fails before the argument checks;
	 * snapshotName, dimensionName and datasetName must then each be non-null and non-empty, or an
	 * IllegalArgumentException with no message is thrown.
	 */
	public RowDTO[] fetchReportData(IProjectAreaHandle projectArea, String snapshotName, String dimensionName, String datasetName, String[] selectedFields, String[] parameterFields, ValueDTO[] queryParameterValues, int queryParameterValuesCount, Timestamp queryParameterValuesDateFrom, Timestamp queryParameterValuesDateTo, FilterDTO filter, String[] filterParameterNames, ValueDTO[] filterParameterValues) throws TeamRepositoryException {
		getLicenseService().assertLicense(REPORT_DISPLAY_OPERATION);
		final IConnection connection;
		
		if (snapshotName == null || snapshotName.length() == 0) {
			throw new IllegalArgumentException();
		}
		if (dimensionName == null || dimensionName.length() == 0) {
			throw new IllegalArgumentException();
		}
		if (datasetName == null || datasetName.length() == 0){
			throw new IllegalArgumentException();
		}
		
		try {
			connection = new ServiceConnection();
			HashMap map = new HashMap();
			// The handle is fetched as a complete item and cast to IProjectArea before it goes
			// into the map, and archived data is always requested (showArchived is true).
			setupContextMap(map, getDataWarehouseService(), getReportService(), (IProjectArea) getItemService().fetchItem(projectArea, IRepositoryItemService.COMPLETE), true);
			// The context has to reach the connection before open, because ServiceConnection reads
			// its services and project area from it and passes them to each query it creates.
			connection.setAppContext(map);
			final Properties properties = new Properties();
			properties.setProperty("snapshot", snapshotName);
			connection.open(properties);
			
			final IQuery query = connection.newQuery(datasetName);
			// The dimension name is handed to the query under the "fact" property.
			query.setProperty("fact", dimensionName);
			if (selectedFields != null) {
				query.setProperty("selectedFields", getPropertyValue(selectedFields));
			}
			if (parameterFields != null) {
				query.setProperty("parameterFields", getPropertyValue(parameterFields));
			}
			((GenericQuery) query).setFilter(filter);
			
			// ctr holds the number of main parameter values so that the count and date parameters
			// are bound right after them.
			int ctr = 0;
			if (queryParameterValues != null) {
				final Object[] queryParameterValuesCasted = Util.valueDTOs2Objects(queryParameterValues);
				ctr = queryParameterValues.length;
				// Value i is bound at the 1-based index i+1; a null value is skipped and its index
				// stays unbound. A Long is bound with setInt after intValue, keeping only its low
				// 32 bits, a Float is widened to double, a UUID is bound as its string value, and
				// any other type throws IllegalArgumentException.
				for (int i = 0; i < queryParameterValuesCasted.length; i++) {
					Object value = queryParameterValuesCasted[i];
					if (value != null) {
						if (value instanceof Integer) {
							query.setInt(i + 1, ((Integer) value).intValue());
						} else if (value instanceof String) {
							query.setString(i + 1, (String) value);
						} else if (value instanceof Boolean) {
							query.setBoolean(i + 1, ((Boolean) value).booleanValue());
						} else if (value instanceof Long) {
							query.setInt(i + 1, ((Long) value).intValue());
						} else if (value instanceof Double) {
							query.setDouble(i + 1, ((Double) value).doubleValue());
						} else if (value instanceof Float) {
							query.setDouble(i + 1, ((Float) value).doubleValue());
						} else if (value instanceof Timestamp) {
							query.setTimestamp(i + 1, ((Timestamp) value));
						} else if (value instanceof UUID) {
							query.setString(i + 1, ((UUID) value).getUuidValue());
						} else {
							throw new IllegalArgumentException();
						}
					}
				}
			}
			// the result set size and the time range follow the main parameters
			query.setInt(ctr + 1, queryParameterValuesCount);
			// With two main values the count is bound at index 3, the start date at 4 and the end
			// date at 5; with no main values they go to 1, 2 and 3, and a null date leaves its
			// index unbound.
			if (queryParameterValuesDateFrom != null) {
				query.setTimestamp(ctr + 2, queryParameterValuesDateFrom);
			}
			if (queryParameterValuesDateTo != null) {
				query.setTimestamp(ctr + 3, queryParameterValuesDateTo);
			}
			// Named filter parameters are bound only when both arrays are non-null and equally
			// long; otherwise all of them are skipped without error. Types map to setters as for
			// the positional values.
			if (filterParameterNames != null && filterParameterValues != null && filterParameterNames.length == filterParameterValues.length) {
				final Object[] filterParameterValuesCasted = Util.valueDTOs2Objects(filterParameterValues);
				for (int i = 0; i < filterParameterNames.length && i < filterParameterValues.length; i++) {
					final String filterParameterName = filterParameterNames[i];
					final Object value = filterParameterValuesCasted[i];
					if (value != null) {
						if (value instanceof Integer) {
							query.setInt(filterParameterName, ((Integer) value).intValue());
						} else if (value instanceof String) {
							query.setString(filterParameterName, (String) value);
						} else if (value instanceof Boolean) {
							query.setBoolean(filterParameterName, ((Boolean) value).booleanValue());
						} else if (value instanceof Long) {
							query.setInt(filterParameterName, ((Long) value).intValue());
						} else if (value instanceof Double) {
							query.setDouble(filterParameterName, ((Double) value).doubleValue());
						} else if (value instanceof Float) {
							query.setDouble(filterParameterName, ((Float) value).doubleValue());
						} else if (value instanceof Timestamp) {
							query.setTimestamp(filterParameterName, ((Timestamp) value));
						} else if (value instanceof UUID) {
							query.setString(filterParameterName, ((UUID) value).getUuidValue());
						} else {
							throw new IllegalArgumentException();
						}
					}
				}
			}
			// The result is cast to GenericResultSet; the column count is read again for every row
			// and the values are added in column order 1 to n.
			final GenericResultSet resultSet = (GenericResultSet) query.executeQuery();
			final List rows = new LinkedList();
			while (resultSet.next()) {
				final RowDTO row = DtoFactory.eINSTANCE.createRowDTO();
				rows.add(row);
				final int columnCount = resultSet.getMetaData().getColumnCount();
				for (int i = 1; i <= columnCount; i++) {
					Object object = resultSet.getObject(i);
					final ValueDTO val = Util.object2ValueDTO(object);
					row.getValues().add(val);
				}
			}
			// A query with no rows yields an empty array, not null.
			return ((RowDTO[]) rows.toArray(new RowDTO[rows.size()]));
		} catch (final OdaException e) {
			// A TeamRepositoryException cause is rethrown unchanged, any other cause is wrapped,
			// and an OdaException without a cause is wrapped itself; exceptions of other types,
			// such as the IllegalArgumentException from binding, pass through this catch.
			final Throwable cause = e.getCause();
			if (cause != null) {
				if (cause instanceof TeamRepositoryException) {
					throw (TeamRepositoryException) cause;
				} else {
					throw new TeamRepositoryException(cause);
				}
			} else {
				throw new TeamRepositoryException(e);
			}
		}
	}
	
	/**
	 * Joins the values with commas and no spaces, so {"a","b"} becomes "a,b" and an empty array
	 * becomes the empty string; null gives null.
	 */
	private String getPropertyValue(String[] values) {
		if (values == null) {
			return null;
		}
		StringBuffer b = new StringBuffer();
		boolean first = true;
		for (String value : values) {
			if (first) {
				first = false;
			} else {
				b.append(",");
			}
			b.append(value);
		}
		return b.toString();
	}
	
	/**
	 * The keys are the ones ServiceConnection.setAppContext reads back; the same map carries both
	 * services, the project area and the archive flag.
	 */
	private static void setupContextMap(Map contextMap, IInternalDataWarehouseService dataWarehouseService, IInternalReportService reportService, IProjectAreaHandle projectArea, boolean showArchived) {
		contextMap.put(Constants.DATAWAREHOUSE_SERVICE, dataWarehouseService);
		contextMap.put(Constants.REPORT_SERVICE, reportService);
		contextMap.put(Constants.PROJECT_AREA, projectArea);
		contextMap.put(Constants.SHOW_ARCHIVED, Boolean.valueOf(showArchived));
	}

	/**
	 * Each getter looks the service up again on every call rather than keeping a reference.
	 */
	private IInternalDataWarehouseService getDataWarehouseService() {
		return (IInternalDataWarehouseService) getService(IInternalDataWarehouseService.class);
	}
	
	private IRepositoryItemService getItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
	private IInternalReportService getReportService() {
		return (IInternalReportService) getService(IInternalReportService.class);
	}
	
	private ILicenseService getLicenseService() {
		return (ILicenseService) getService(ILicenseService.class);
	}
}
