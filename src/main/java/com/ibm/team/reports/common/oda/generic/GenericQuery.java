/*
 * Base for ODA queries over one warehouse table: properties pick the table and the selected and
 * parameter field lists, prepare parses an optional filter text, and the typed setters store
 * parameter values that subclasses read in getValues when executeQuery builds a GenericResultSet.
 * init lazily builds the result-set metadata, the parameter metadata and the positional value
 * array under a lock, and each typed setter and metadata call runs it first, so the table property
 * must be set before them. Positional ids beyond the table fields map to the result-set size and
 * the time window, while named values the metadata does not know go to a filter-value map.
 */
package com.ibm.team.reports.common.oda.generic;

import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.internal.DatawarehouseFactory;
import com.ibm.team.reports.common.internal.dto.FilterDTO;
import com.ibm.team.reports.common.internal.dto.LogicalOperatorDTO;
import com.ibm.team.reports.common.internal.dto.RelationalOperatorDTO;
import com.ibm.team.reports.common.oda.ReportQuery;
import com.ibm.team.reports.common.oda.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

public abstract class GenericQuery extends ReportQuery {

	public static final String TABLE_PROPERTY = "fact"; //$NON-NLS-1$

	/**
	 * Each value is a comma-separated list of qualified field names.
	 */
	public static final String SELECTED_FIEDLS_PROPERTY = "selectedFields"; //$NON-NLS-1$

	public static final String PARAMETER_FIELDS_PROPERTY = "parameterFields"; //$NON-NLS-1$

	private final GenericConnection connection;
	private final DataSetType dataSetType;
	private final ISnapshotDescriptor snapshotDescriptor;

	private ITableDescriptor tableDescriptor = null;
	private GenericResultSetMetaData metaData = null;
	private GenericParameterMetaData parameterMetaData = null;
	
	// the command text
	private FilterDTO filter = null;
	/**
	 * Sized by init to the base parameter count; positional parameter id n is stored at index n -
	 * 1.
	 */
	private Object[] mainParameterValues = null;
	/**
	 * Holds named values the parameter metadata does not know, kept under the name exactly as
	 * given.
	 */
	private Map<String, Object> filterParameterValues = new HashMap<String, Object>();
	private Set<String> selectedFields = null;
	private Set<String> parameterFields = null;
	private Set<String> filterFields = null;
	/**
	 * Stays at Integer.MAX_VALUE unless a caller sets RESULT_SET_SIZE, and is handed to
	 * GenericResultSet.
	 */
	private int resultSetSize = Integer.MAX_VALUE;
	private int resultSetPosition = 0;
	private Timestamp fromTime = null;
	private Timestamp toTime = null;
	
	/**
	 * Guards the lazy creation in init and getFilterFields.
	 */
	private final Object lock = new Object();
	
	public GenericQuery(GenericConnection con, DataSetType dataSetType, ISnapshotDescriptor snapshotDescriptor)
			throws OdaException {
		this.connection = con;
		this.dataSetType = dataSetType;
		this.snapshotDescriptor = snapshotDescriptor;
	}

	@Override
	public IResultSet executeQuery() throws OdaException {
		init();
		try {
			// A TeamRepositoryException from getValues is unwrapped: an OdaException cause is
			// rethrown unchanged, and any other cause contributes only its message.
			return new GenericResultSet(getMetaData(), getValues(), getResultSetSize());
		} catch (TeamRepositoryException e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				if (cause instanceof OdaException)
					throw (OdaException) cause;
				throw new OdaException(cause.getMessage());
			}
			throw new OdaException(e.getMessage());
		}
	}

	@Override
	public int findInParameter(String parameterName) throws OdaException {
		init();
		// The cast holds because init only ever assigns a GenericParameterMetaData.
		return ((GenericParameterMetaData) this.getParameterMetaData()).findParameter(parameterName);
	}

	@Override
	public IResultSetMetaData getMetaData() throws OdaException {
		init();
		return metaData;
	}

	@Override
	public IParameterMetaData getParameterMetaData() throws OdaException {
		init();
		return parameterMetaData;
	}

	@Override
	public void prepare(String queryText) throws OdaException {
		// Null or blank text leaves any earlier filter in place rather than clearing it.
		if (queryText != null && queryText.trim().length() > 0) {
			filter = Filter.parse(queryText);
		}
	}

	@Override
	public void setInt(int parameterId, int value) throws OdaException {
		init();
		// Ids 1 to the field count fill the value array and the next id sets the result-set size;
		// with two fields, setInt(3, 50) limits results to 50 and setInt(4, 1) throws.
		if (parameterId <= mainParameterValues.length) {
			mainParameterValues[parameterId - 1] = value;
		} else if (parameterId == mainParameterValues.length + 1) {
			resultSetSize = value;
		} else {
			throw new OdaException(Messages.getString("GenericQuery.3")); //$NON-NLS-1$
		}
	}

	@Override
	public void setInt(String parameterName, int value) throws OdaException {
		init();
		// Only ADVANCED data sets yield -1; there the size and position names are matched ignoring
		// case and anything else becomes a filter value, while in NORMAL or PARAMETER sets
		// RESULT_SET_SIZE resolves to its position and goes through the positional overload.
		int p = findInParameter(parameterName);
		if (p == -1) {
			if (GenericParameterMetaData.RESULT_SET_SIZE_PARAMETER.equalsIgnoreCase(parameterName)) {
				resultSetSize = value;
			} else if (GenericParameterMetaData.RESULT_SET_POSITION_PARAMETER.equalsIgnoreCase(parameterName)) {
				// Zero or negative positions are ignored, keeping the previous value.
				if (value > 0)
					resultSetPosition = value;
			} else {
				filterParameterValues.put(parameterName, value);
			}
		} else {
			setInt(p, value);
		}
	}

	@Override
	public void setBoolean(int parameterId, boolean value) throws OdaException {
		init();
		// Booleans are accepted only for table fields; the size and time positions are rejected.
		if (parameterId <= mainParameterValues.length) {
			mainParameterValues[parameterId - 1] = value;
		} else {
			throw new OdaException(Messages.getString("GenericQuery.3")); //$NON-NLS-1$
		}
	}

	@Override
	public void setBoolean(String parameterName, boolean value) throws OdaException {
		init();
		int p = findInParameter(parameterName);
		if (p == -1) {
			filterParameterValues.put(parameterName, value);
		} else {
			setBoolean(p, value);
		}
	}

	@Override
	public void setDouble(int parameterId, double value) throws OdaException {
		init();
		if (parameterId <= mainParameterValues.length) {
			mainParameterValues[parameterId - 1] = value;
		} else {
			throw new OdaException(Messages.getString("GenericQuery.3")); //$NON-NLS-1$
		}
	}

	@Override
	public void setDouble(String parameterName, double value) throws OdaException {
		init();
		int p = findInParameter(parameterName);
		if (p == -1) {
			filterParameterValues.put(parameterName, value);
		} else {
			setDouble(p, value);
		}
	}

	@Override
	public void setProperty(String name, String value) throws OdaException {
		// Without a snapshot every property is ignored, so the table stays null and the first call
		// to init throws.
		if (snapshotDescriptor == null)
			return;
		if (name.equals(TABLE_PROPERTY)) {
			if (value == null) {
				throw new OdaException(Messages.getString("GenericQuery.6")); //$NON-NLS-1$
			}
			// An unknown table name gets a new empty descriptor with that name, padded with string
			// fields for any selected or parameter field names that arrived before it.
			ITableDescriptor tableDescriptor = snapshotDescriptor.getTableDescriptor(value);
			if (tableDescriptor == null) {
				tableDescriptor = DatawarehouseFactory.eINSTANCE.createTableDescriptor();
				tableDescriptor.setName(value);
	
				if (selectedFields != null) {
					addMissingFields(tableDescriptor, selectedFields);
				}
				if (parameterFields != null) {
					addMissingFields(tableDescriptor, parameterFields);
				}
			}
			this.tableDescriptor = tableDescriptor;
		} else if (name.equals(SELECTED_FIEDLS_PROPERTY)) {
			if (value != null) {
				selectedFields = new HashSet<String>();
				// split does not trim, so "a, b" yields " b" as a name, and an empty value yields
				// one empty name; each call replaces the earlier set. Metadata already built by
				// init is kept, so lists set afterwards do not change it.
				selectedFields.addAll(Arrays.asList(value.split(","))); //$NON-NLS-1$
				if (tableDescriptor != null) {
					// a table without a snapshot name gets placeholders for the missing fields
					String snapshotName = tableDescriptor.getSnapshotName();
					if (snapshotName == null || snapshotName.isEmpty())
						addMissingFields(tableDescriptor, selectedFields);
				}
			}
		} else if (name.equals(PARAMETER_FIELDS_PROPERTY)) {
			if (value != null) {
				parameterFields = new HashSet<String>();
				parameterFields.addAll(Arrays.asList(value.split(","))); //$NON-NLS-1$
				if (tableDescriptor != null) {
					// a table without a snapshot name gets placeholders for the missing fields
					String snapshotName = tableDescriptor.getSnapshotName();
					if (snapshotName == null || snapshotName.isEmpty())
						addMissingFields(tableDescriptor, parameterFields);
				}
			}
		}
	}

	@Override
	public void setString(int parameterId, String value) throws OdaException {
		init();
		if (parameterId <= mainParameterValues.length) {
			// Values are wrapped in single quotes unless they already start with one: abc becomes
			// 'abc' while 'abc' is stored as is; a null value throws NullPointerException here.
			if (!value.startsWith("'")) //$NON-NLS-1$
				value = '\'' + value + '\'';
			mainParameterValues[parameterId - 1] = value;
		} else {
			throw new OdaException(Messages.getString("GenericQuery.13")); //$NON-NLS-1$
		}
	}

	@Override
	public void setString(String parameterName, String value) throws OdaException {
		init();
		int p = findInParameter(parameterName);
		if (p == -1) {
			filterParameterValues.put(parameterName, value);
		} else {
			setString(p, value);
		}
	}

	@Override
	public void setTimestamp(int parameterId, Timestamp value) throws OdaException {
		init();
		// Table fields fill the array, field count + 2 sets the from-time and + 3 the to-time;
		// with two fields, ids 4 and 5 set the window and id 3, the size position, is rejected.
		if (parameterId <= mainParameterValues.length) {
			mainParameterValues[parameterId - 1] = value;
		} else if (parameterId == mainParameterValues.length + 2) {
			fromTime = value;
		} else if (parameterId == mainParameterValues.length + 3) {
			toTime = value;
		} else {
			throw new OdaException(Messages.getString("GenericQuery.14")); //$NON-NLS-1$
		}
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp value) throws OdaException {
		init();
		int p = findInParameter(parameterName);
		if (p == -1) {
			filterParameterValues.put(parameterName, value);
		} else {
			setTimestamp(p, value);
		}
	}

	public final FilterDTO getFilter() {
		return filter;
	}

	public final void setFilter(FilterDTO filter) {
		this.filter = filter;
	}

	/**
	 * An explicit list wins and is matched on qualified name; without one, NORMAL and PARAMETER
	 * sets take fields with flag bit 2 and ADVANCED sets take none.
	 */
	public static boolean isParameterField(DataSetType dataSetType, IFieldDescriptor field,
			Set<String> parameterFields) {
		if (parameterFields == null) {
			if (dataSetType == DataSetType.NORMAL || dataSetType == DataSetType.PARAMETER) {
				if ((field.getFlags() & 2) != 0)
					return true;
				else
					return false;
			}
			if (dataSetType == DataSetType.ADVANCED)
				return false;
			throw new IllegalStateException();
		}
		return parameterFields.contains(field.getQualifiedName());
	}

	/**
	 * Without an explicit list, fields with flag bit 4 are selected.
	 */
	public static boolean isSelectedField(IFieldDescriptor field, Set<String> selectedFields) {
		if (selectedFields == null) {
			if ((field.getFlags() & 4) != 0)
				return true;
			return false;
		}
		return selectedFields.contains(field.getQualifiedName());
	}

	
	protected final GenericConnection getConnection() {
		return connection;
	}

	protected final DataSetType getDataSetType() {
		return dataSetType;
	}

	protected final Timestamp getFromTime() {
		return fromTime;
	}

	protected final Set<String> getParameterFields() {
		return parameterFields;
	}

	protected final Object[] getMainParameterValues() {
		return mainParameterValues;
	}

	protected final Map<String, Object> getFilterParameterValues() {
		return filterParameterValues;
	}

	protected final Set<String> getFilterFields() {
		// No filter gives null; otherwise the field names are collected once and the same set is
		// returned on later calls.
		if (filter == null)
			return null;
		synchronized (lock) {
			if (filterFields == null) {
				filterFields = new HashSet<String>();
				fillFilterFields(filter, filterFields);
			}
			return filterFields;
		}
	}

	protected final int getResultSetSize() {
		return resultSetSize;
	}

	protected final int getResultSetPosition() {
		return resultSetPosition;
	}

	protected final Set<String> getSelectedFields() {
		return selectedFields;
	}

	protected final ISnapshotDescriptor getSnapshotDescriptor() {
		return snapshotDescriptor;
	}

	protected final ITableDescriptor getTableDescriptor() {
		return tableDescriptor;
	}

	protected final Timestamp getToTime() {
		return toTime;
	}

	protected abstract List<Object[]> getValues() throws TeamRepositoryException;

	/**
	 * Must follow setProperty for the table; afterwards it builds each piece only while it is
	 * still null. For ADVANCED the value array has length 0, so positional id 1 sets the size and
	 * ids 2 and 3 set the time window.
	 */
	private void init() throws OdaException {
		if (tableDescriptor == null) {
			throw new OdaException(Messages.getString("GenericQuery.15")); //$NON-NLS-1$
		}
		synchronized (lock) {
			if (metaData == null) {
				metaData = new GenericResultSetMetaData(tableDescriptor, dataSetType, selectedFields, parameterFields);
			}
			if (parameterMetaData == null) {
				if (dataSetType.equals(DataSetType.NORMAL)) {
					parameterMetaData = new GenericParameterMetaData(tableDescriptor, DataSetType.NORMAL, parameterFields);
				} else if (dataSetType.equals(DataSetType.PARAMETER)) {
					parameterMetaData = new GenericParameterMetaData(tableDescriptor, DataSetType.PARAMETER,
							parameterFields);
				} else if (dataSetType.equals(DataSetType.ADVANCED)) {
					parameterMetaData = new GenericParameterMetaData(DataSetType.ADVANCED);
				} else {
					throw new IllegalStateException();
				}
			}
			if (mainParameterValues == null) {
				mainParameterValues = new Object[parameterMetaData.getBaseParameterCount()];
			}
		}
	}

	private static void fillFilterFields(FilterDTO filter, Set<String> filterFields) {
		// Recurses through logical operands and collects the field of each relational leaf; other
		// filter node types contribute nothing.
		if (filter instanceof LogicalOperatorDTO) {
			for (Object o : ((LogicalOperatorDTO) filter).getOperands())
				fillFilterFields((FilterDTO) o, filterFields);
		} else if (filter instanceof RelationalOperatorDTO) {
			filterFields.add(((RelationalOperatorDTO) filter).getField());
		}
	}

	/**
	 * Each name the table lacks is appended to the returned field list as a STRING field with
	 * flags 5; since 5 has bit 4 set but not bit 2, such fields count as selected by default but
	 * not as parameters.
	 */
	private void addMissingFields(ITableDescriptor tableDescriptor, Set<String> fields) {
		List<IFieldDescriptor> fieldDescriptors = tableDescriptor.getFieldDescriptors();
		for (String f : fields) {
			if (tableDescriptor.getFieldDescriptor(f) == null) {
				IFieldDescriptor field = DatawarehouseFactory.eINSTANCE.createFieldDescriptor();
				field.setName(f);
				field.setFieldKind(FieldKind.STRING);
				field.setFlags(5);
				fieldDescriptors.add(field);
			}
		}
	}

}
