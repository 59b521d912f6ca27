/*
 * Describes a generic data set's input parameters as a 1-based list: the table's parameter fields
 * in discovery order, then a result-set size, then a from-time and a to-time when the table tree
 * holds a time field. The main constructor walks the table and its referenced tables once, fixing
 * the field order in an array and a name-to-position map; the getters answer by position and
 * findParameter answers by name. GenericQuery builds one per query and sizes its positional value
 * array with getBaseParameterCount.
 */
package com.ibm.team.reports.common.oda.generic;

import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.reports.common.oda.ReportParameterMetaData;
import com.ibm.team.reports.common.oda.internal.nls.Messages;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class GenericParameterMetaData extends ReportParameterMetaData {

	public static final String RESULT_SET_SIZE_PARAMETER = "RESULT_SET_SIZE"; //$NON-NLS-1$

	public static final String RESULT_SET_POSITION_PARAMETER = "RESULT_SET_POSITION"; //$NON-NLS-1$

	private static final String FROM_TIME_PARAMETER = "FROM_TIME"; //$NON-NLS-1$

	private static final String TO_TIME_PARAMETER = "TO_TIME"; //$NON-NLS-1$

	private final DataSetType dataSetType;

	/**
	 * LinkedHashMap keeps discovery order; a repeated qualified name keeps its first slot but
	 * takes the later descriptor.
	 */
	private final Map<String, IFieldDescriptor> fieldsMap = new LinkedHashMap<String, IFieldDescriptor>();
	private final IFieldDescriptor[] fieldsArray;
	private final Map<String, Integer> fieldsPositions;

	public GenericParameterMetaData(ITableDescriptor table, DataSetType dataSetType, Set<String> parameterFields) {
		this.dataSetType = dataSetType;
		IFieldDescriptor timeField = populateFields(table, parameterFields);
		fieldsArray = new IFieldDescriptor[fieldsMap.size()];
		fieldsPositions = new LinkedHashMap<String, Integer>(fieldsMap.size() + 1);
		int index = 0;
		for (Map.Entry<String, IFieldDescriptor> entry : fieldsMap.entrySet()) {
			IFieldDescriptor field = entry.getValue();
			fieldsArray[index] = field;
			fieldsPositions.put(entry.getKey(), index + 1);
			index++;
		}
		// With three parameter fields and a time field, the fields take positions 1 to 3,
		// RESULT_SET_SIZE takes 4, FROM_TIME 5 and TO_TIME 6, so getParameterCount returns 6;
		// without a time field it returns 4.
		fieldsPositions.put(RESULT_SET_SIZE_PARAMETER, fieldsMap.size() + 1);
		if (timeField != null) {
			fieldsPositions.put(FROM_TIME_PARAMETER, fieldsMap.size() + 2);
			fieldsPositions.put(TO_TIME_PARAMETER, fieldsMap.size() + 3);
		}
	}

	/**
	 * Used for ADVANCED data sets: no fields and no positions, so the count is 0 and findParameter
	 * returns -1 for every name.
	 */
	public GenericParameterMetaData(DataSetType dataSetType) {
		this.dataSetType = dataSetType;
		fieldsArray = new IFieldDescriptor[0];
		fieldsPositions = new LinkedHashMap<String, Integer>();
	}

	@Override
	public int getParameterCount() throws OdaException {
		return fieldsPositions.size();
	}

	@Override
	public String getParameterName(int param) throws OdaException {
		// Positions past the fields resolve to the fixed names even when no time field registered
		// them; 0, or anything above length + 3, indexes outside the array and throws
		// ArrayIndexOutOfBoundsException.
		if (param == fieldsArray.length + 1) {
			return RESULT_SET_SIZE_PARAMETER;
		}
		if (param == fieldsArray.length + 2) {
			return FROM_TIME_PARAMETER;
		}
		if (param == fieldsArray.length + 3) {
			return TO_TIME_PARAMETER;
		}
		return fieldsArray[param - 1].getQualifiedName();
	}

	@Override
	public int getParameterMode(int param) throws OdaException {
		return parameterModeIn;
	}

	@Override
	public int getParameterType(int param) throws OdaException {
		if (param == fieldsArray.length + 1) {
			// Type codes are the FieldKind ordinal plus one, so the first kind is code 1.
			return FieldKind.INTEGER.ordinal() + 1;
		}
		if (param == fieldsArray.length + 2) {
			return FieldKind.TIMESTAMP.ordinal() + 1;
		}
		if (param == fieldsArray.length + 3) {
			return FieldKind.TIMESTAMP.ordinal() + 1;
		}
		return fieldsArray[param - 1].getFieldKind().ordinal() + 1;
	}

	@Override
	public String getParameterTypeName(int param) throws OdaException {
		if (param == fieldsArray.length + 1) {
			return FieldKind.INTEGER.toString();
		}
		if (param == fieldsArray.length + 2) {
			return FieldKind.TIMESTAMP.toString();
		}
		if (param == fieldsArray.length + 3) {
			return FieldKind.TIMESTAMP.toString();
		}
		return fieldsArray[param - 1].getFieldKind().toString();
	}

	@Override
	public int isNullable(int param) throws OdaException {
		return 2;
	}

	/**
	 * Exact, case-sensitive lookup; RESULT_SET_POSITION is never registered, so in NORMAL and
	 * PARAMETER data sets it fails here like any unknown name.
	 */
	public int findParameter(String parameterName) throws OdaException {
		if (fieldsPositions.containsKey(parameterName))
			return fieldsPositions.get(parameterName);
		if (dataSetType == DataSetType.NORMAL || dataSetType == DataSetType.PARAMETER)
			throw new OdaException(Messages.getString("GenericParameterMetaData.4") + ' ' + parameterName); //$NON-NLS-1$
		if (dataSetType == DataSetType.ADVANCED)
			return -1;
		throw new IllegalStateException();
	}

	public int getBaseParameterCount() {
		return fieldsArray.length;
	}

	/**
	 * Depth-first: a field that references another table is not itself a parameter, but that
	 * table's fields are visited in its place; the first field with flag bit 0x10 found in this
	 * order becomes the time field.
	 */
	private IFieldDescriptor populateFields(ITableDescriptor table, Set<String> parameterFields) {
		IFieldDescriptor timeField = null;
		List<IFieldDescriptor> fields = table.getPublicFieldDescriptors();
		for (IFieldDescriptor field : fields) {
			ITableDescriptor reference = field.getReference();
			if (reference == null) {
				if (GenericQuery.isParameterField(dataSetType, field, parameterFields))
					fieldsMap.put(field.getQualifiedName(), field);
				if (timeField == null && (field.getFlags() & 0x10) != 0)
					timeField = field;
			} else {
				IFieldDescriptor f = populateFields(reference, parameterFields);
				if (timeField == null && f != null)
					timeField = f;
			}
		}
		return timeField;
	}

}
