package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.service.internal.dataaccess.transformer.InvalidPropertyException;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A Reader for Content (blob) objects
 */
public class ContentReader extends EObjectReader implements ISingleValuedFeatureReader {

	private FeatureMap contentFeatureMap;

	/**
	 * Creates a new ContentReader instance.
	 * 
	 * @param featureMap Which feature we're reading. Never <code>null</code>.
	 * @param columnsToSelect The columns to select. Never <code>null</code> or empty.
	 * @param singleValuedFeatureReaders The single value feature readers. Never <code>null</code> or empty.
	 * @param singleValuedFeatureReaderMap Map of single value feature readers. Never <code>null</code> or empty.
	 * @param manyValuedFeatureReaderMap Map of many value feature readers.
	 */
	public ContentReader(
		FeatureMap featureMap,
		List<ColumnMap> columnsToSelect,
		List singleValuedFeatureReaders,
		Map singleValuedFeatureReaderMap,
		Map manyValuedFeatureReaderMap) {
		// Reads from the table of the referenced Content type, not the owning item's table.
		super(featureMap.getEReferenceType(), featureMap.getTableMap(), singleValuedFeatureReaders, singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, columnsToSelect);
		
		this.contentFeatureMap = featureMap;
	}
	
	
	/** @see IFeatureReader#getColumns() */
	public List<ColumnMap> getColumns() {
		// Reports all selected columns of the content, so the owning row reader reserves that many
		// positions.
		return allColumns;
	}
	
	/** @see IFeatureReader#getNumberOfColumns() */
	public int getNumberOfColumns() {
		return allColumns.size();
	}
	
	public EStructuralFeature getFeature() {
		return contentFeatureMap.getFeature();
	}

	// type code for Content
	public int getType() {
		return 0x02;
	}
	
	public Object transformToObject(ResultSet resultSet) throws SQLException {
		Content content = (Content) transformResultSetToObject(resultSet);
		// mask a {null, null} blob property as not being set
		return processContent(content);
	}
	
	/** @see EObjectReader#transformResultSetToObject(ResultSet) */
	protected Object transformResultSetToObject(ResultSet resultSet) throws SQLException {
		// Each reader reads its own fixed columns; no column counter is carried here, unlike the
		// partial version.
		EObject eObject = classFactory.create(clazz);
		Iterator i = singleValuedFeatureReaders.iterator();
		while(i.hasNext()) {
			ISingleValuedFeatureReader featureReader = (ISingleValuedFeatureReader) i.next();
			try {
				Object value = featureReader.transformToObject(resultSet);
				eObject.eSet(featureReader.getFeature(), value);
			} catch(InvalidPropertyException e) {
				// a property that cannot be read is left not set
			}
		}
		
		return eObject;
	}
	
	private Object processContent(Content content) {
		// mask a {null, null} blob property as not being set
		if (content != null && content.getContentId() == null) {
			return null;
		}
		return content;		
	}

	/** @see ISingleValuedFeatureReader#transformToObject(java.sql.ResultSet, int) */
	public Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException {
		Content content = (Content) transformResultSetToObjectPartial(resultSet, singleValuedFeatureReaders, columnNumber);
		// mask a {null, null} blob property as not being set
		return processContent(content);
	}
	
	/** @see EObjectReader#transformResultSetToObjectPartial(ResultSet, List, int) */
	protected Object transformResultSetToObjectPartial(ResultSet resultSet, List featureReaders, int columnNumber) throws SQLException {
		EObject eObject = classFactory.create(clazz);
		Iterator i = featureReaders.iterator();
		while(i.hasNext()) {
			ISingleValuedFeatureReader featureReader = (ISingleValuedFeatureReader) i.next();
			try {
				Object value = featureReader.transformToObject(resultSet, columnNumber);
				eObject.eSet(featureReader.getFeature(), value);
			} catch(InvalidPropertyException e) {
				// see corresponding catch in transformResultSetToObject(ResultSet resultSet)
			}
			// Advances even when the property was skipped, so later readers stay aligned. Starting
			// at column 5, a reader with 2 columns leaves the next at 7.
			columnNumber += featureReader.getNumberOfColumns();
		}
		return eObject;
	}

	/**
	 * False, so no many-valued fetch is needed. processResult and getManyValuedFeatures are
	 * therefore no-ops.
	 */
	public boolean hasManyValuedFeatures() {
		return false;
	}

	/** @see EObjectReader#processResult(Object, ResultSet, Map, Map) */
	protected void processResult(Object value, ResultSet rs, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
		// no op
	}
	
	public void getManyValuedFeatures(Connection connection, Map fkToOwner) throws InternalRepositoryException {
		// no op
	}
}
