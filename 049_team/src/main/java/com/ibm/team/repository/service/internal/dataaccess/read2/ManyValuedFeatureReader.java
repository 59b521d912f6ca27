/*
 * Loads one many-valued feature for a batch of owner objects with one parameterised query.
 * getManyValuedFeatures passes the owners' keys from fkToSelf as query parameters. The wrapped
 * single-valued reader turns each row into a value, which is added to the owner found through the
 * row's foreign-key column. When a primary-key column is configured, each value is also recorded
 * by its key, so the values' own many-valued features can be fetched next through HelperReader.
 * Owners that get no rows are given an empty list.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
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

public class ManyValuedFeatureReader implements IFeatureReader {
    static final String ERROR_EXECUTING_QUERY_MSG = Messages.getServerString("ManyValuedFeatureReader.errorQuery");
    static final String PROCESSING_RESULT_SET_MSG = Messages.getServerString("ManyValuedFeatureReader.processingResult");
    static final String UNABLE_TO_FETCH_PK_MSG = Messages.getServerString("ManyValuedFeatureReader.unableToFetchPK");
    static final String UNABLE_TO_FETCH_FK_MSG = Messages.getServerString("ManyValuedFeatureReader.unableToFetchFK");
    static final String FK_NUL_MSG = Messages.getServerString("ManyValuedFeatureReader.fkNull");

    private FeatureMap manyValuedFeatureMap;
    /**
     * Reads one value per row. When a primary key column is set, this reader must also be a
     * HelperReader, because getManyValuedFeatures casts it.
     */
    private final ISingleValuedFeatureReader singleValuedFeatureReader;
    private final String sqlBeforeParams;
    private final String sqlAfterParams;
    /**
     * Stays -1 until setPrimaryKeyColumnNumber is called; pkColumnNumberSet, not this value,
     * decides whether keys are read.
     */
    private int pkColumnNumber = -1;
    /**
     * 1-based column holding the owner's key, whose value must match a key in fkToOwner.
     */
    private final int fkColumnNumber;
    private boolean pkColumnNumberSet;

    public ManyValuedFeatureReader(FeatureMap featureMap, ISingleValuedFeatureReader singleValuedFeatureReader,
            String sqlBeforeParams, String sqlAfterParams, int fkColumnNumber) {
        this.manyValuedFeatureMap = featureMap;
        this.singleValuedFeatureReader = singleValuedFeatureReader;
        this.sqlBeforeParams = sqlBeforeParams;
        this.sqlAfterParams = sqlAfterParams;
        this.fkColumnNumber = fkColumnNumber;
        this.pkColumnNumberSet = false;
    }

    /**
     * Enables the nested step: each row's key is read from this column, and the values' own
     * many-valued features are fetched after the main query.
     */
    public void setPrimaryKeyColumnNumber(int pkColumnNumber) {
        this.pkColumnNumber = pkColumnNumber;
        this.pkColumnNumberSet = true;
    }

    public EStructuralFeature getFeature() {
        return manyValuedFeatureMap.getFeature();
    }

    public int getType() {
        return 4;
    }

    public boolean hasManyValuedFeatures() {
        return true;
    }

    /**
     * @param conn
     * @param fkToSelf
     *            typically fkToOwner
     */
    public void getManyValuedFeatures(Connection conn, Map fkToSelf) throws InternalRepositoryException {
        // Filled only when a primary key column is set; it maps each fetched value's key to that
        // value for the nested fetch.
        Map pkToSelf = new HashMap();

        // The query parameters are the owner keys, and the map's values are the owners that
        // receive the rows.
        executeQuery(conn, sqlBeforeParams, fkToSelf.keySet().toArray(), sqlAfterParams, fkToSelf, pkToSelf);
        // with a primary key column, also fetch the many valued features of the fetched values
        if (pkColumnNumberSet)
            ((HelperReader) singleValuedFeatureReader).fetchManyValuedFeatures(conn, pkToSelf);

    }

    private void executeQuery(Connection conn, String sqlBeforeList, Object[] paramList, String sqlAfterList, Map fkToOwner,
            Map pkToSelf) throws InternalRepositoryException {
        ResultSet rs = null;
        try {
            rs = QueryByBlocksFactory.exec(conn, sqlBeforeList, null, paramList, sqlAfterList);

            while (rs.next()) {
                Object value = singleValuedFeatureReader.transformToObject(rs); // doing partial extraction according to the number of Columns the SingleValuedFeatureReader need

                processResult(value, rs, fkToOwner, pkToSelf);
            }

            // Runs after all rows are read, so only owners that received no value are given the
            // empty list.
            setDefaultValueForUnSetManyValuedFeature(fkToOwner, manyValuedFeatureMap.getFeature());
        } catch (InternalRepositoryException sqle) {
            throw new InternalRepositoryException(ERROR_EXECUTING_QUERY_MSG, sqle);
        } catch (SQLException ses) {
            throw new InternalRepositoryException(NLS.bind(PROCESSING_RESULT_SET_MSG,
                    new Object[] { manyValuedFeatureMap.getFeature().getName() }), ses);
        } finally {
            closeResultSet(rs);
        }
    }

    private void processResult(Object value, ResultSet rs, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
        // The value is attached to its owner before its key is recorded, so a row that fails the
        // foreign-key step adds nothing to pkToSelf.
        addFeatureValue(rs, value, fkColumnNumber, fkToOwner, manyValuedFeatureMap.getFeature());
        if (pkColumnNumberSet) {
            Object pkValue;

            try {
                pkValue = rs.getObject(pkColumnNumber);
            } catch (SQLException sqle) {
                throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FETCH_PK_MSG,
                        new Object[] { manyValuedFeatureMap.getFeature().getName() }), sqle);
            }

            // Rows sharing a primary key overwrite earlier entries, so the last value for that key
            // is kept.
            pkToSelf.put(pkValue, value);
        }
    }

    private void addFeatureValue(ResultSet rs, Object value, int fkColumnNumber, Map fkToOwner, EStructuralFeature feature)
            throws InternalRepositoryException {
        EObject owner;
        Object key;
        Collection destination;

        try {
            key = rs.getObject(fkColumnNumber);
        } catch (SQLException sqle) {
            throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FETCH_FK_MSG,
                    new Object[] { manyValuedFeatureMap.getFeature().getName() }), sqle);
        }

        // A null foreign key cannot be matched to any owner, so the whole fetch fails.
        if (key == null) {
            throw new InternalRepositoryException(NLS.bind(FK_NUL_MSG,
                    new Object[] { manyValuedFeatureMap.getFeature().getName() }));
        }

        // insert the value of a many valued feature into the correct eObject
        if (value != null) {
            // Null values are skipped only after the key check has passed; non-null values are
            // added to the collection the owner currently holds for the feature.
            owner = (EObject) fkToOwner.get(key);
            destination = (Collection) owner.eGet(feature);
            destination.add(value);
        }
    }

    private void setDefaultValueForUnSetManyValuedFeature(Map fkToOwner, EStructuralFeature feature) {
        Iterator iterator;
        EObject eObject;

        iterator = fkToOwner.values().iterator();
        while (iterator.hasNext()) {
            eObject = (EObject) iterator.next();

            // Owners whose feature was never set receive Collections.EMPTY_LIST, so none of them
            // is left with the feature unset.
            if (!eObject.eIsSet(feature)) {
                eObject.eSet(feature, Collections.EMPTY_LIST);
            }
        }
    }

    /**
     * Accepts null and ignores close failures, so it can run in a finally block without replacing
     * an exception already being thrown.
     */
    protected void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
                rs = null;
            }
        } catch (SQLException sqle) {
            // ignore
        }
    }
}
