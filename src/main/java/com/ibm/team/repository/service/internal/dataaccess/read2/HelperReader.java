package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A reader for the helper objects of a feature: reads a helper from its columns through the
 * single-valued feature readers of the helper's class, and then its own many-valued features for
 * the helpers read, keyed by their primary key (see
 * {@link ManyValuedFeatureReader#setPrimaryKeyColumnNumber(int)}).
 */
public class HelperReader extends EObjectReader implements ISingleValuedFeatureReader {

	private final FeatureMap helperFeatureMap;

	/**
	 * @param featureMap the helper feature read
	 * @param columnsToSelect the columns of the helper
	 * @param singleValuedFeatureReaders the readers of the helper's single-valued features
	 * @param singleValuedFeatureReaderMap the same, by feature
	 * @param manyValuedFeatureReaderMap the readers of the helper's many-valued features, by feature
	 */
	public HelperReader(FeatureMap featureMap, List<ColumnMap> columnsToSelect, List singleValuedFeatureReaders,
			Map singleValuedFeatureReaderMap, Map manyValuedFeatureReaderMap) {
		super(featureMap.getEReferenceType(), featureMap.getTableMap(), singleValuedFeatureReaders, singleValuedFeatureReaderMap,
				manyValuedFeatureReaderMap, columnsToSelect);
		this.helperFeatureMap = featureMap;
	}

	public EStructuralFeature getFeature() {
		return helperFeatureMap.getFeature();
	}

	/** type code for a helper */
	public int getType() {
		return 0x01;
	}

	public List<ColumnMap> getColumns() {
		return allColumns;
	}

	public int getNumberOfColumns() {
		return allColumns.size();
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformResultSetToObject(resultSet);
	}

	public Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException {
		return transformResultSetToObjectPartial(resultSet, singleValuedFeatureReaders, columnNumber);
	}

	/**
	 * Fetches the many-valued features of the helpers in the map, keyed by the helpers' primary key.
	 */
	public void getManyValuedFeatures(Connection connection, Map pkToSelf) throws InternalRepositoryException {
		fetchManyValuedFeatures(connection, pkToSelf);
	}
}
