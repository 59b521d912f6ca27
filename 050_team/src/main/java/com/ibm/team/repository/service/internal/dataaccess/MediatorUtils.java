package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Static helpers shared by mediators for raw SQL fetches and for trimming items to requested
 * properties.
 */
public class MediatorUtils {
    static final String ERROR_EXEC_STMT_MSG =  Messages.getServerString("MediatorUtils.errorExecutingStmt");  //$NON-NLS-1$


    /**
     * Fetches the data from the sqlQuery.
     *
     * @param conn The database connection
     * @param sqlQuery The query to be executed
     * @param parmTypes The types of the parms to set for the query.
     * @param parameters The params to send to the query
     * @param outputShape The columns that need to be returned. E.g.,
     *  if these are <int> 2, 5, 3 </int>, then the query result columns
     *  for index 2, 5 and 3 will be returned. These must be 1-based
     *  (i.e., the 1st column is indicated by an index of 1, the 2nd column
     *  by 2, etc.).
     * @param maxRows The maximum rows to return
     * @return The data, one <code>Object[]</code> per returned row
     * @throws InternalRepositoryException
     */
    @SuppressWarnings("unchecked")
    public static List<Object[]> fetchData(Connection conn,
            String sqlQuery, int [] parmTypes, Object[] parameters, final int[] outputShape,
            int maxRows) throws InternalRepositoryException {
        // Declared outside the try so the finally block can close it even when execute throws. It
        // stays null if the FetchRows constructor itself throws.
        FetchRows fetcher = null;
        try {
            List<Object[]> results = new LinkedList<Object[]>();
            fetcher = new FetchRows(conn, sqlQuery, parmTypes, parameters) {
                @Override
                protected void processRow() throws SQLException {
                    // Each row is as wide as outputShape and follows its order. For outputShape
                    // {2, 5, 3}, row[0] holds column 2, row[1] column 5 and row[2] column 3. An
                    // empty outputShape yields a zero-length array per row.
                    Object[] row = new Object[outputShape.length];
                    for (int i =0; i < outputShape.length; ++ i) {
                        // Checks run in order, CLOB first. A CLOB column is read as a String
                        // without the provider conversion that plain string columns get below.
                        int colIndex = outputShape[i];
                        //TODO: cache isClob and isTimestamp for efficiency?
                        // Probably not very worthwhile.
                        if (isClob(colIndex)) {
                            row[i] = getString(colIndex);
                        } else if (isTimestamp(colIndex)) {
                            row[i] = getTimestamp(colIndex);
                        } else if (isString(colIndex)) {
                            // Only non-CLOB string columns go through the current database
                            // provider's output conversion.
                            row[i] = RepositoryDatabase.getCurrentDatabase().getDbProvider().convertOutputStringData(getString(colIndex));
                        } else {
                            row[i] = getObject(colIndex);
                        }
                    }
                    results.add(row);
                }
            };

            // maxRows is handed to execute, which decides how many rows processRow sees. results
            // holds only what processRow added.
            fetcher.execute(maxRows);
            return results;
        } catch (SQLException e) {
            // The SQL text is bound into the message, so the failing statement appears in the
            // wrapped exception.
            throw TeamRepositoryExceptionHelper.wrapInternalException
                (NLS.bind(ERROR_EXEC_STMT_MSG, sqlQuery), e);
        } finally {
            if (fetcher != null) {
                fetcher.close();
            }
        }
    }

    /**
     * Simple item reduction.  Properties not supported by the item type cause an exception.
     * @param item
     * @param properties must not be null
     * @return the reduced item
     * @throws InternalRepositoryException
     */
    public static Item reduceItemToRequestedProperties(Item item, String[] properties)
    throws InternalRepositoryException {
        Item reducedItem = item;
        @SuppressWarnings("unchecked")
        List<EStructuralFeature> features = ItemUtil.getPersistentStructuralFeatures((ItemType) item.getItemType());

        // The item passed in is modified in place. The returned reference is that same object, not
        // a copy.
        reducedItem = reduceItem(item, features, properties);
        return reducedItem;
    }

    /**
     * A null properties array throws NullPointerException. Duplicate names are harmless because
     * removing from a set twice has no further effect.
     */
    private static Item reduceItem(Item item, @SuppressWarnings("unchecked") List allFeatures, String[] properties)
    throws InternalRepositoryException {
        // Walk through the item's features, eunsetting any that was present in the
        // database for this item but not requested as part of this fetch.
        EClass clazz = (EClass) item.getAdapter(EClass.class);
        // Note: we need a modifiable set
        Set unsetThese = new HashSet(allFeatures);
        // We always want ItemId /StateId and ContextId
        unsetThese.remove(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
        unsetThese.remove(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
        unsetThese.remove(RepositoryPackage.eINSTANCE.getItem_ContextId());
        // Names are looked up on the item's EClass, not in allFeatures. A valid name for a
        // non-persistent feature therefore passes the check and changes nothing.
        for (int i=0; i < properties.length; ++i) {
            String featureName = properties[i];
            EStructuralFeature feature = clazz.getEStructuralFeature(featureName);
            if (feature == null) {
                throw new InternalRepositoryException(NLS.bind("{0} is not a valid property for {1}", featureName, clazz.getName()));
            }
            unsetThese.remove(feature);
        }
        // Unsetting starts only after every name has been checked. An invalid property throws
        // before any feature is cleared, so the item is left unchanged.
        for (Iterator keyIter = unsetThese.iterator(); keyIter.hasNext();) {
            EStructuralFeature feature = (EStructuralFeature) keyIter.next();
            ((EObject)item).eUnset(feature);
        }
        return item;
    }


}
