/*
 * Runs SQL queries into lists of column arrays and trims repository items down to a chosen set of
 * properties. fetchData hands the query to an anonymous FetchRows subclass whose processRow
 * callback copies each result row into an Object array, and SQL errors come back as
 * InternalRepositoryException. reduceItemToRequestedProperties collects the item type's persistent
 * features and lets reduceItem unset every one that was not requested, changing the item passed
 * in.
 */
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
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * An assortment of useful Mediator utility methods.
 */
public class MediatorUtils {

    /**
     * Message pattern that is bound with the failing query text when SQL execution fails.
     */
    final static String ERROR_EXEC_STMT_MSG = Messages.getServerString("MediatorUtils.errorExecutingStmt"); //$NON-NLS-1$

    /**
     * Each outputShape entry is a column index, so outputShape {3,1} yields two-element rows
     * holding column 3 then column 1.
     */
    public static List<Object[]> fetchData(Connection conn, String sqlQuery, int[] parmTypes, Object[] parameters, final int[] outputShape,
            int maxRows) throws InternalRepositoryException {
        try {
            final List<Object[]> results = new LinkedList<Object[]>();
            FetchRows fetcher = new FetchRows(conn, sqlQuery, parmTypes, parameters) {

                protected void processRow() throws SQLException {
                    Object[] row = new Object[outputShape.length];
                    for(int i=0; i<outputShape.length; i++) {
                        int colIndex = outputShape[i];
                        // Clobs are tested first, so they are read as strings before the
                        // timestamp, string and generic branches are tried.
                        if (isClob(colIndex)) {
                            row[i] = getString(colIndex);
                        } else if (isTimestamp(colIndex)) {
                            row[i] = getTimestamp(colIndex);
                        } else if (isString(colIndex)) {
                            // Plain string columns pass through the current database provider's
                            // output conversion, unlike clob text.
                            row[i] = RepositoryDatabase.getCurrentDatabase().getDbProvider().convertOutputStringData(getString(colIndex));
                        } else {
                            row[i] = getObject(colIndex);
                        }
                    }
                    results.add(row);
                }

            };
            // execute drives processRow once per fetched row, and maxRows is handed to it
            // unchanged.
            fetcher.execute(maxRows);
            return results;
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(NLS.bind(ERROR_EXEC_STMT_MSG, sqlQuery), e);
        }
    }

    /**
     * The returned item is the same object as the argument, with its unrequested properties unset.
     */
    public static Item reduceItemToRequestedProperties(Item item, String[] properties) throws InternalRepositoryException {
        Item reducedItem = item;
        ItemType itemType = (ItemType) item.getItemType();
        List features = ItemUtil.getPersistentStructuralFeatures(itemType);
        reducedItem= reduceItem(item, features, properties);        
        return reducedItem;
    }

    /**
     * CAVEAT: This actually reduces the Item argument and returns it.
     */
    @SuppressWarnings("unchecked")
    private static Item reduceItem(Item item, List allFeatures, String[] properties) throws InternalRepositoryException {
        EClass clazz = (EClass)item.getAdapter(EClass.class);
        // Starts from every persistent feature, and whatever is left in this set at the end gets
        // unset.
        Set unsetThese = new HashSet(allFeatures);
        // Item id, state id and context id are always kept, even when not requested.
        unsetThese.remove(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
        unsetThese.remove(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
        unsetThese.remove(RepositoryPackage.eINSTANCE.getItem_ContextId());
        for(int i=0; i < properties.length; i++) {
            String featureName = properties[i];
            EStructuralFeature feature = clazz.getEStructuralFeature(featureName);
            // An unknown name throws before any feature is unset, so the item stays unchanged.
            // Repeated names are harmless because removing a feature twice does nothing.
            if (feature == null) {
                throw new InternalRepositoryException(
                        NLS.bind("{0} is not a valid property for {1}", featureName, clazz.getName())); //$NON-NLS-1$
            }
            unsetThese.remove(feature);
        }

        for(Object o :  unsetThese){
            EStructuralFeature feature = (EStructuralFeature)o;
            ((EObject)item).eUnset(feature);
        }
        return item;        
    }


}
