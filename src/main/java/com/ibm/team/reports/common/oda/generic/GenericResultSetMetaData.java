/*
 * Builds result-set column metadata by walking a table descriptor's public fields, recursing into
 * referenced tables, and keeping the fields the data set type selects. NORMAL and ADVANCED keep
 * fields that GenericQuery.isSelectedField accepts, PARAMETER keeps those
 * GenericQuery.isParameterField accepts, and any other type throws IllegalStateException. Kept
 * fields are keyed by qualified name, so a repeated name keeps its first position but holds the
 * later descriptor. The order is then copied into an array that the 1-based column accessors
 * index.
 */
package com.ibm.team.reports.common.oda.generic;

import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.reports.common.oda.ReportResultSetMetaData;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class GenericResultSetMetaData extends ReportResultSetMetaData {

    private final DataSetType dataSetType;

    /**
     * The insertion order of this map becomes the column order.
     */
    private final Map<String, IFieldDescriptor> fieldsMap = new LinkedHashMap<String, IFieldDescriptor>();
    private final IFieldDescriptor[] fieldsArray;

    public GenericResultSetMetaData(ITableDescriptor table,
            DataSetType dataSetType, Set<String> selectedFields,
            Set<String> parameterFields) {
        // Must be assigned before populateFields runs, since the walk branches on it.
        this.dataSetType = dataSetType;
        populateFields(table, selectedFields, parameterFields);
        // Copies the map values in iteration order, so column n is the nth distinct field kept.
        fieldsArray = new IFieldDescriptor[fieldsMap.size()];
        int index = 0;
        for (Iterator<Map.Entry<String, IFieldDescriptor>> i = fieldsMap.entrySet().iterator(); i.hasNext(); ) {        
            Map.Entry<String, IFieldDescriptor> entry = i.next();
            fieldsArray[index] = entry.getValue();
            index++;
        }
    }

    public int getColumnCount() throws OdaException {
        return fieldsArray.length;
    }

    public String getColumnName(int column) throws OdaException {
        // Column numbers are 1-based; 0 or a value above getColumnCount() throws
        // ArrayIndexOutOfBoundsException.
        IFieldDescriptor field = fieldsArray[column - 1];
        return field.getQualifiedName();
    }

    public int getColumnType(int column) throws OdaException {
        // Type codes are the FieldKind ordinal plus one, so the first FieldKind constant maps to
        // 1.
        return getFieldKind(column).ordinal() + 1;
    }

    public String getColumnTypeName(int column) throws OdaException {
        return getFieldKind(column).toString();
    }
    
    public FieldKind getFieldKind(int column) {
        IFieldDescriptor field = fieldsArray[column - 1];
        return field.getFieldKind();
    }
    
    public int getFieldFlags(int column) {
        IFieldDescriptor field = fieldsArray[column - 1];
        return field.getFlags();
    }

    private void populateFields(ITableDescriptor table, Set<String> selectedFields,
            Set<String> parameterFields) {
        List<IFieldDescriptor> fields = table.getPublicFieldDescriptors();
        for (Iterator<IFieldDescriptor> i = fields.iterator(); i.hasNext(); ) {
            IFieldDescriptor field = i.next();
            ITableDescriptor reference = field.getReference();
            // A field that references another table adds no column itself; that table's fields are
            // walked in its place.
            if (reference != null) {
                populateFields(reference, selectedFields, parameterFields);
            } else if (dataSetType == DataSetType.NORMAL
                    || dataSetType == DataSetType.ADVANCED) {
                if (GenericQuery.isSelectedField(field, selectedFields)) {
                    fieldsMap.put(field.getQualifiedName(), field);
                }
            } else if (dataSetType == DataSetType.PARAMETER) {
                if (GenericQuery.isParameterField(dataSetType, field, parameterFields)) {
                    fieldsMap.put(field.getQualifiedName(), field);
                }
            } else {
                throw new IllegalStateException();
            }
        }
    }

}
