/*
 * Serves as the base for readers of one single-valued feature, answering with the feature and its
 * columns from the FeatureMap given at construction. Subclasses supply the conversion of values
 * from a result set.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;

import java.util.List;

import org.eclipse.emf.ecore.EStructuralFeature;

public abstract class AbstractSingleValuedFeatureReader implements ISingleValuedFeatureReader {

	
	protected FeatureMap featureMap;

	protected List<Column> columnsToSelect;

	public AbstractSingleValuedFeatureReader(FeatureMap featureMap) {
		this.featureMap = featureMap;
	}

	public List<ColumnMap> getColumns() {
		return featureMap.getColumnMaps();
	}

	
	/**
	 * The count comes from the same list that getColumns returns, so the two always agree with the
	 * FeatureMap.
	 */
	public int getNumberOfColumns() {
		return getColumns().size();
	}
	
	public EStructuralFeature getFeature() {
		return featureMap.getFeature();
	}
}
