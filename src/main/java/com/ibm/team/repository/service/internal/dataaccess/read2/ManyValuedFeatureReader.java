package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.dataaccess.QueryByBlocksFactory;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * {@link IFeatureReader} for a many valued feature
 */
public class ManyValuedFeatureReader implements IFeatureReader {

	static final String ERROR_EXECUTING_QUERY_MSG = Messages.getServerString("ManyValuedFeatureReader.errorQuery"); //$NLS-1$
	static final String PROCESSING_RESULT_SET_MSG = Messages.getServerString("ManyValuedFeatureReader.processingResult"); //$NLS-1$
	static final String UNABLE_TO_FETCH_PK_MSG = Messages.getServerString("ManyValuedFeatureReader.unableToFetchPK"); //$NLS-1$
	static final String UNABLE_TO_FETCH_FK_MSG = Messages.getServerString("ManyValuedFeatureReader.unableToFetchFK"); //$NLS-1$
	static final String FK_NUL_MSG = Messages.getServerString("ManyValuedFeatureReader.fkNull"); //$NLS-1$

    private FeatureMap manyValuedFeatureMap;

    private final ISingleValuedFeatureReader singleValuedFeatureReader;

    private final String sqlBeforeParams;
    private final String sqlAfterParams;

    private int pkColumnNumber = -1;
    private final int fkColumnNumber;
    private boolean pkColumnNumberSet;
    
    /**
     * Constructs a {@link ManyValuedFeatureReader}
     * 
     * @param featureMap the feature map
	 * @param singleValuedFeatureReader the single valued feature reader to transform the selected columns
	 * @param sqlBeforeParams SQL before the params
	 * @param sqlAfterParams SQL after the params
	 * @param fkColumnNumber the column number for the foreign key
     */
    public ManyValuedFeatureReader(FeatureMap featureMap, ISingleValuedFeatureReader singleValuedFeatureReader,
    		String sqlBeforeParams, String sqlAfterParams, int fkColumnNumber) {
        // The reader starts with no primary key column; pkColumnNumber stays -1 and is never read
        // until setPrimaryKeyColumnNumber is called.
        this.manyValuedFeatureMap = featureMap;
        this.singleValuedFeatureReader = singleValuedFeatureReader;
        this.sqlBeforeParams = sqlBeforeParams;
        this.sqlAfterParams = sqlAfterParams;
    	this.fkColumnNumber = fkColumnNumber;
		pkColumnNumberSet = false;

    }
    
    /**
     * Once this is called, every row's primary key is recorded against its value, and the nested
     * many-valued fetch runs after the query.
     */
    public void setPrimaryKeyColumnNumber(int pkColumnNumber) {
    	this.pkColumnNumber  = pkColumnNumber;
    	pkColumnNumberSet = true;
    }

    public EStructuralFeature getFeature() {
        return manyValuedFeatureMap.getFeature();
    }

    public int getType()
    {
    	return 4;
    }

	public boolean hasManyValuedFeatures() {
		return true;
	}

	/**
	 * Fetches the many valued features
	 */
	public void getManyValuedFeatures(Connection connection, Map fkToOwner) throws InternalRepositoryException {
		Map pkToSelf = new HashMap();
    	// The owners' foreign keys become the query parameters, so one query covers every owner in
    	// fkToOwner.
    	executeQuery(connection, sqlBeforeParams, fkToOwner.keySet().toArray(), sqlAfterParams, fkToOwner, pkToSelf);

    	// This runs only after every row of this level has been read, so pkToSelf is complete. The
    	// cast assumes that a reader given a primary key column is a HelperReader.
    	if (pkColumnNumberSet) {
    		((HelperReader)singleValuedFeatureReader).fetchManyValuedFeatures(connection, pkToSelf);
    	}
	}

	private void executeQuery(Connection connection, String sqlBeforeParamsString, Object[] params,
			String sqlAfterParamsString, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
		
		ResultSet resultSet = null;
		
		try {
			resultSet = QueryByBlocksFactory.exec(connection, sqlBeforeParamsString, (Object[])null, params, sqlAfterParamsString);
			
			while (resultSet.next()) {
				// Each row is converted once, and the same object goes into the owner's collection
				// and into pkToSelf.
				Object value = singleValuedFeatureReader.transformToObject(resultSet);	
				processResult(value, resultSet, fkToOwner, pkToSelf);
			}
			
			// This runs after the loop, so only owners whose feature no row has set receive the
			// empty list.
			setDefaultValueForUnSetManyValuedFeature(fkToOwner, manyValuedFeatureMap.getFeature());
		} catch (InternalRepositoryException e) {
			// Reader failures are rewrapped with the query message. SQL failures below carry the
			// feature name instead.
			throw new InternalRepositoryException(ERROR_EXECUTING_QUERY_MSG, e);
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(
	                NLS.bind(PROCESSING_RESULT_SET_MSG, 
	                         manyValuedFeatureMap.getFeature().getName()), 
	                e); 		
		} finally {
			closeResultSet(resultSet);	
		}
	}

	private void processResult(Object value, ResultSet rs, Map fkToOwner, Map pkToSelf)
			throws InternalRepositoryException {
		addFeatureValue(rs, value, fkColumnNumber, fkToOwner, manyValuedFeatureMap.getFeature());
		if (pkColumnNumberSet) {
			Object key;
			try {
				key = rs.getObject(pkColumnNumber);
			} catch (SQLException e) {
				throw TeamRepositoryExceptionHelper.wrapInternalException(
		                NLS.bind(UNABLE_TO_FETCH_PK_MSG, 
		                         manyValuedFeatureMap.getFeature().getName()), 
		                e); 
			}
			// A repeated primary key replaces the earlier value in pkToSelf.
			pkToSelf.put(key, value);
		}
	}


    /**
     * Adds the feature value to the owner object.
     *
     * @param fkColumnNum The index of the column from which to retrieve the
     *        owner object's primary key used in 'fkToOwner'.
     * @param value The value representing the feature value. This only makes
     *        sense for many-valued features.
     * @param fkToOwner The mapping from a many-valued feature's foreign key to
     *        its owner object.
     * @param feature The EMF feature whose value is to be added to the 
     *        object.
     * @throws InternalRepositoryException
     */
    private void addFeatureValue(
        ResultSet rs,
        Object value,
        int fkColumnNum,
        Map fkToOwner,
        EStructuralFeature feature) throws InternalRepositoryException 
    {
    	Object key;
		try {
			key = rs.getObject(fkColumnNum);
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(
	                NLS.bind(UNABLE_TO_FETCH_FK_MSG, 
	                         manyValuedFeatureMap.getFeature().getName()), 
	                e); 
		}
        
        // A null value is skipped for that row. A null foreign key throws, because the row cannot
        // be tied to an owner.
        if (key != null) {
            if (value != null) {
                EObject owner = (EObject)fkToOwner.get(key);  
                Collection destination = (Collection) owner.eGet(feature);
                destination.add(value);
            }
        } else {
        	throw new InternalRepositoryException(NLS.bind(FK_NUL_MSG, 
                    manyValuedFeatureMap.getFeature().getName()));
        }
    }
    
    private void setDefaultValueForUnSetManyValuedFeature(Map fkToOwner, EStructuralFeature feature){
        Iterator i = fkToOwner.values().iterator();
        while (i.hasNext()) {
            EObject eObject = (EObject)i.next();
            if (!eObject.eIsSet(feature)){
                eObject.eSet(feature, Collections.EMPTY_LIST);
            }
        }
        
    }
    /**
     * Close failures are ignored so that they never replace an exception already thrown by the
     * query or its processing.
     */
    protected void closeResultSet(ResultSet resultSet) {
        if (resultSet != null) {
            try {
                resultSet.close();
                resultSet = null;
            } catch (SQLException e) { }
        }
    }
}
