/*
 * Two static helpers for data access. fetchData runs a parameterized SQL query and copies chosen
 * result columns into Object arrays. reduceItemToRequestedProperties strips an item down to the
 * properties a caller asked for. The helpers share no state; the static fields are only localized
 * message templates used when failures are wrapped in InternalRepositoryException.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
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

public class MediatorUtils {
    
    static final String ERROR_EXEC_STMT_MSG = Messages.getServerString("MediatorUtils.errorExecutingStmt"); //$NON-NLS-1$
    static final String NOT_VALID_PROPERTY_NAME_MSG =  Messages.getServerString("MediatorUtils.notValidProperty"); //$NON-NLS-1$

    
    /**
     * Entry i of each result array comes from result column outputShape[i], so outputShape both
     * selects and orders the columns. For example, outputShape {3, 1} yields arrays holding column
     * 3 and then column 1. If an SQLException escapes, the query text is bound into the error
     * message.
     */
    public static List<Object[]> fetchData(Connection conn, String sqlQuery, int[] parmTypes, Object[] parameters, final int[] outputShape, int maxRows) throws InternalRepositoryException {
        try {
            final List<Object[]> results = new LinkedList<Object[]>();
            FetchRows fetcher = new FetchRows (conn, sqlQuery, parmTypes, parameters) {
                protected void processRow() throws SQLException {
                    Object[] row = new Object[outputShape.length];
                    for (int i=0; i<outputShape.length; i++) {
                        int colIndex = outputShape[i];
                        // Clobs are read as plain strings and timestamps as timestamps. Other
                        // string columns go through the current database provider's
                        // convertOutputStringData, and all remaining types are kept as getObject
                        // returns them. Because the clob test comes first, a clob column is never
                        // passed to convertOutputStringData.
                        if (isClob(colIndex))
                            row[i] = getString(colIndex);
                        else if (isTimestamp(colIndex))
                            row[i] = getTimestamp(colIndex);
                        else if( isString(colIndex))
                            row[i] = RepositoryDatabase.getCurrentDatabase().getDbProvider().convertOutputStringData(getString(colIndex));
                        else
                            row[i]= getObject(colIndex);
                    }
                    
                    // results is final and captured by the anonymous FetchRows subclass, so each
                    // call of processRow adds one array to the list returned below.
                    results.add(row);
                }
            };
            
            
            fetcher.execute(maxRows);
            return results;
        } catch (SQLException e) {
            throw new InternalRepositoryException(NLS.bind(ERROR_EXEC_STMT_MSG, 
                new Object[] {sqlQuery}), e);
       }
    }
    
    public static Item reduceItemToRequestedProperties(Item item, String[]properties) throws InternalRepositoryException {
        Item reducedItem = item;
        // Only the persistent structural features of the item's type are candidates for unsetting.
        // The result is the same item instance that was passed in, not a copy.
        List features = ItemUtil.getPersistentStructuralFeatures((ItemType)item.getItemType());
        reducedItem = reduceItem(item, features, properties);
        return reducedItem;
    }
    
    
    private static Item reduceItem(Item item, List allFeatures, String[] properties) throws InternalRepositoryException {
        EClass clazz = (EClass)item.getAdapter(EClass.class);
  
        // Starts from every persistent feature and removes the ones to keep. Item id and state id
        // are always kept, so an empty properties array unsets every other persistent feature but
        // leaves those two.
        Set unsetThese = (Set) new HashSet(allFeatures);
        unsetThese.remove(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
        unsetThese.remove(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
        
        for (int i=0; i<properties.length; i++) {
            String featureName = properties[i];
            EStructuralFeature feature = clazz.getEStructuralFeature(featureName);
            // Every name is checked before any feature is unset, so an unknown name throws while
            // the item is still unchanged. The message names the property and the item's EClass.
            if (feature == null){
                throw new InternalRepositoryException(NLS.bind(NOT_VALID_PROPERTY_NAME_MSG, new Object[] {featureName, clazz.getName()}));
            }
            unsetThese.remove(feature);
        }
        
        // Features not named in properties are unset on the caller's own object.
        java.util.Iterator iter = unsetThese.iterator();
        while (iter.hasNext()) {
            EStructuralFeature feature = (EStructuralFeature) iter.next();
            ((EObject)item).eUnset(feature);
        }
        return item;
    }
}
