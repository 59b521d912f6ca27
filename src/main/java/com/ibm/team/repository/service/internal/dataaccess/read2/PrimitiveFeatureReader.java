/*
 * Reads one single-valued feature from result-set columns by handing each conversion to an
 * IPropertyTransformer. The columns are the list given to the constructor or, when that is null,
 * those of the feature map. The reader reports no many-valued features, and its many-valued fetch
 * does nothing.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.dataaccess.transformer.IPropertyTransformer;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Transforms the columns from a result set to form a single valued feature
 */
public class PrimitiveFeatureReader implements ISingleValuedFeatureReader {

    static final String PRIM_TO_STRING = "PrimitiveFeatureReader(%s)"; //$NLS-1$
    
    protected  FeatureMap featureMap;
	protected final IPropertyTransformer transformer;

    protected final List<ColumnMap> columnMaps;
    
    public PrimitiveFeatureReader(FeatureMap featureMap, IPropertyTransformer transformer, List colMaps)
    {
        this.featureMap = featureMap;
        this.transformer = transformer;
        // A null column list falls back to the feature map's own columns.
        if (colMaps != null) {
        	this.columnMaps = colMaps;
        } else {
        	this.columnMaps = featureMap.getColumnMaps();
        }
    }
    
    public EStructuralFeature getFeature() {
        return featureMap.getFeature();
    }

    public int getType()
    {
    	// Returns 0, while ManyValuedFeatureReader returns 4 from the same method.
    	return 0;
    }
    
	public boolean hasManyValuedFeatures() {
		return false;
	}

    public List getColumns() {
        return columnMaps;
    }

    public int getNumberOfColumns() {
        return getColumns().size();
    }

    /**
     * Both overloads pass straight through to the transformer; this one also passes the column
     * number it is given.
     */
    public Object transformToObject(ResultSet rs, int columnNumber)
        throws SQLException {
        return transformer.transformToObject(rs, columnNumber);
    }
    
    public Object transformToObject(ResultSet resultSet) throws SQLException {
        return transformer.transformToObject(resultSet);
    }
    

	/**
	 * Does nothing, in line with hasManyValuedFeatures returning false.
	 */
	public void getManyValuedFeatures(Connection connection, Map fkToOwner)
			throws InternalRepositoryException {
		// There are no many valued features
	}

    @Override
    public String toString() {
        // Fills the pattern with the feature path, giving "PrimitiveFeatureReader(" followed by
        // the path and ")".
        return String.format(PRIM_TO_STRING, featureMap.computeFeaturePath());

    }

}
