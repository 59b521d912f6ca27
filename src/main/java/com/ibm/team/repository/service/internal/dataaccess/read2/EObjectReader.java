/*
 * Turns the rows of a JDBC query into new EMF objects of one EClass. An executeQuery overload runs
 * the SQL, either as a plain prepared statement or through QueryByBlocksFactory with a parameter
 * list. Each row then becomes a fresh instance, filled by single-valued feature readers: either
 * the full reader list or a caller-supplied partial list read from consecutive columns. Each
 * object is passed to processResult together with the fkToOwner and pkToSelf maps; since that hook
 * does nothing here, overriding it is the only way the built objects leave this class. Many-valued
 * features are loaded afterwards by separate calls that use pkToSelf. Those calls skip all work
 * when the map is empty.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.QueryByBlocksFactory;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class EObjectReader {
    /**
     * Message used when preparing or executing a statement throws SQLException.
     */
    static final String ERROR_EXECUTING_QUERY_MSG = Messages.getServerString("EObjectReader.errorQuery");
    /**
     * Message bound with the EClass name when reading rows fails, so the error names the class
     * being built.
     */
    static final String PROCESSING_RESULT_SET_MSG = Messages.getServerString("EObjectReader.processResultSet");

    protected TableMap tableMap;
    protected EClass clazz;
    /**
     * ISingleValuedFeatureReader instances, each cast on use; the full-row read walks them in list
     * order.
     */
    protected final List singleValuedFeatureReaders;
    protected final Map singleValuedFeatureReaderMap;
    /**
     * Keys are EStructuralFeature objects and values are ManyValuedFeatureReader instances; looked
     * up per feature in the selective fetch.
     */
    protected final Map manyValuedFeatureReaderMap;
    protected final List<ColumnMap> allColumns;
    /**
     * Taken from the EClass's own package in the constructor and used to create one new instance
     * per row.
     */
    protected final EFactory classFactory;

    public EObjectReader(EClass clazz, TableMap tableMap, List singleValuedFeatureReaders, Map singleValuedFeatureReaderMap,
            Map manyValuedFeatureReaderMap, List<ColumnMap> allColumns) {
        this.clazz = clazz;
        this.tableMap = tableMap;
        this.singleValuedFeatureReaders = singleValuedFeatureReaders;
        this.singleValuedFeatureReaderMap = singleValuedFeatureReaderMap;
        this.manyValuedFeatureReaderMap = manyValuedFeatureReaderMap;
        this.allColumns = allColumns;
        classFactory = clazz.getEPackage().getEFactoryInstance();
    }

    public EClass getEClass() {
        return clazz;
    }

    /**
     * Full read with no parameters. SQLException from prepare or execute is wrapped with the
     * generic query message. Failures while reading rows are wrapped inside processResultSet with
     * the class-specific message instead.
     */
    protected void executeQuery(Connection conn, String sql, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();

            // perform the default operation on the result set
            processResultSet(rs, fkToOwner, pkToSelf);
        } catch (SQLException sqle) {
            throw new InternalRepositoryException(ERROR_EXECUTING_QUERY_MSG, sqle);
        } finally {
            // The result set is closed before its statement. Both closes run even when the query
            // failed, and either tolerates null.
            closeResultSet(rs);
            closePreparedStatement(ps);
        }
    }

    /**
     * Like the full read, but only the given readers fill each object, so their order must match
     * the column order of the SELECT.
     */
    protected void executeQuery(Connection conn, String sql, List featureReaders, Map fkToOwner, Map pkToSelf)
            throws InternalRepositoryException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();

            processResultSetPartial(rs, fkToOwner, pkToSelf, featureReaders);
        } catch (SQLException sqle) {
            throw new InternalRepositoryException(ERROR_EXECUTING_QUERY_MSG, sqle);
        } finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
        }
    }

    protected void executeQuery(Connection conn, String sqlBeforeList, Object[] paramList, String sqlAfterList, Map fkToOwner,
            Map pkToSelf) throws InternalRepositoryException {
        ResultSet rs = null;
        try {
            // The block-based executor is given the SQL text that goes before and after the
            // parameter list, with null as its third argument.
            rs = QueryByBlocksFactory.exec(conn, sqlBeforeList, null, paramList, sqlAfterList);

            // perform the default operation on the result set
            processResultSet(rs, fkToOwner, pkToSelf);
        } finally {
            closeResultSet(rs);
        }
    }

    protected void executeQuery(Connection conn, String sqlBeforeList, Object[] paramList, String sqlAfterList,
            List featureReaders, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
        ResultSet rs = null;
        try {
            rs = QueryByBlocksFactory.exec(conn, sqlBeforeList, null, paramList, sqlAfterList);

            processResultSetPartial(rs, fkToOwner, pkToSelf, featureReaders);
        } finally {
            closeResultSet(rs);
        }
    }

    protected void processResultSet(ResultSet resultSet, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
        Object result;
        // The message is bound once per call, before any row is read, even if the result set turns
        // out to be empty.
        String processResultSet = NLS.bind(PROCESSING_RESULT_SET_MSG, new Object[] { clazz.getName() });

        try {
            while (resultSet.next()) {
                result = transformResultSetToObject(resultSet);
                // Called once per row, after the object is fully populated, with the cursor still
                // on that row.
                processResult(result, resultSet, fkToOwner, pkToSelf);
            }
        } catch (SQLException ses) {
            throw new InternalRepositoryException(processResultSet, ses);
        }
    }

    /**
     * Each reader locates its own value through the one-argument transformToObject. No column
     * position is passed, unlike the partial read.
     */
    protected Object transformResultSetToObject(ResultSet resultSet) throws SQLException {
        EObject eObject = (EObject) classFactory.create(clazz);
        ISingleValuedFeatureReader featureReader;
        Iterator it = singleValuedFeatureReaders.iterator(); // iterates through simple fields only
        Object value;
        // Now read all the values and set the fields of the new instance as
        // appropriate
        while (it.hasNext()) {
            featureReader = (ISingleValuedFeatureReader) it.next();
            value = featureReader.transformToObject(resultSet);
            eObject.eSet(featureReader.getFeature(), value);
        }
        return eObject;
    }

    /**
     * Extension hook; with this empty body the object built for each row is discarded.
     */
    protected void processResult(Object result, ResultSet rs, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
        // do nothing
    }


    protected void processResultSetPartial(ResultSet resultSet, Map fkToOwner, Map pkToSelf, List featureReaders)
            throws InternalRepositoryException {
        Object result;
        String processResultSet = NLS.bind(PROCESSING_RESULT_SET_MSG, new Object[] { clazz.getName() });

        try {
            while (resultSet.next()) {
                result = transformResultSetToObjectPartial(resultSet, featureReaders); // column number starts with 1
                processResult(result, resultSet, fkToOwner, pkToSelf);
            }
        } catch (SQLException ses) {
            throw new InternalRepositoryException(processResultSet, ses);
        }
    }

    protected Object transformResultSetToObjectPartial(ResultSet resultSet, List featureReaders) throws SQLException {
        int columnNumber = 1;
        // Starts at 1 because JDBC column indexes are 1-based.
        return transformResultSetToObjectPartial(resultSet, featureReaders, columnNumber);
    }

    /**
     * Readers consume consecutive columns starting at columnNumber. For example, readers taking 1,
     * 2 and 1 columns, starting from 1, read at columns 1, 2 and 4.
     */
    protected Object transformResultSetToObjectPartial(ResultSet resultSet, List featureReaders, int columnNumber)
            throws SQLException {
        EObject eObject = (EObject) classFactory.create(clazz);
        ISingleValuedFeatureReader featureReader;
        Iterator it = featureReaders.iterator();
        Object value;

        // Now read all the values and set the fields of the new instance as
        // appropriate
        while (it.hasNext()) {
            featureReader = (ISingleValuedFeatureReader) it.next();

            value = featureReader.transformToObject(resultSet, columnNumber); // column number starts with 1
            eObject.eSet(featureReader.getFeature(), value);
            // Advancing by the reader's column count keeps the next reader aligned when one
            // feature spans several columns.
            columnNumber = columnNumber + featureReader.getNumberOfColumns();
        }
        return eObject;
    }

    protected void fetchManyValuedFeatures(Connection conn, Map pkToSelf) throws InternalRepositoryException {
        // Loads every many-valued feature this reader knows about for the objects already in
        // pkToSelf.
        fetchManyValuedFeaturesUsingFeatureReaders(conn, manyValuedFeatureReaderMap.values(), pkToSelf);
    }

    protected void fetchManyValuedFeaturesUsingFeatureReaders(Connection conn, Collection manyValuedFeatureReaders, Map pkToSelf)
            throws InternalRepositoryException {
        ManyValuedFeatureReader manyValuedFeatureReader;
        Iterator it;

        // Nothing to attach or nothing to read, so no query is issued.
        if (pkToSelf.size() == 0 || manyValuedFeatureReaders.size() == 0) {
            return;
        }

        it = manyValuedFeatureReaders.iterator();
        while (it.hasNext()) {
            manyValuedFeatureReader = (ManyValuedFeatureReader) it.next();
            manyValuedFeatureReader.getManyValuedFeatures(conn, pkToSelf);
        }
    }

    /**
     * Loads only the requested features. A feature with no entry in the many-valued map is skipped
     * without error.
     */
    protected void fetchManyValuedFeatures(Connection conn, List featuresToRetrieve, Map pkToSelf)
            throws InternalRepositoryException {
        ManyValuedFeatureReader manyValuedFeatureReader;
        Iterator it;
        EStructuralFeature feature;

        // Same early exit as the full fetch, checked before any map lookup.
        if (pkToSelf.size() == 0 || featuresToRetrieve.size() == 0) {
            return;
        }

        it = featuresToRetrieve.iterator();
        while (it.hasNext()) {
            feature = (EStructuralFeature) it.next();
            manyValuedFeatureReader = (ManyValuedFeatureReader) manyValuedFeatureReaderMap.get(feature);
            if (manyValuedFeatureReader != null)
                manyValuedFeatureReader.getManyValuedFeatures(conn, pkToSelf);
        }
    }

    /**
     * A failing close is ignored, so cleanup in a finally block cannot replace the exception that
     * is already propagating.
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

    protected void closePreparedStatement(PreparedStatement ps) {
        try {
            if (ps != null) {
                ps.close();
                ps = null;
            }
        } catch (SQLException e) {
            // ignore
        }
    }

}
