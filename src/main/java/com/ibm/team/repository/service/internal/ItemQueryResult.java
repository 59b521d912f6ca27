package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.QueryFetchRows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * Implementation of IItemQueryResult backed either by an array of rows or by
 * rows fetched from a result set. A row holds the item id string in column 0,
 * the state id string in column 1 when the query selects it, and the item type's
 * database id in column 2 when the query selects a subtype discriminator.
 */
public class ItemQueryResult extends AbstractQueryResult implements IItemQueryResult {

    private final IItemType fReturnType;

    public ItemQueryResult(Object[] results, IItemType returnType) {
        super();
        setData(results);
        fReturnType = returnType;
    }

    public ItemQueryResult(QueryFetchRows results, IItemType returnType) {
        super();
        setFetchRows(results);
        fReturnType = returnType;
    }

    public IItemHandle nextHandle() throws TeamRepositoryException {
        if (isUsingResultSet()) {
            if (!getFetchRows().hasStarted()) {
                getFetchRows().next();
            }
            if (getFetchRows().hasFinished()) {
                throw new TeamRepositoryException(NO_MORE_ELEMENTS_MSG);
            }
            IItemHandle handle = createHandle(getFetchRows().currentRow());
            posAndIncr();
            getFetchRows().next();
            return handle;
        } else {
            if (position() < end()) {
                return createHandle(getRow(posAndIncr()));
            } else {
                throw new TeamRepositoryException(NO_MORE_ELEMENTS_MSG);
            }
        }
    }

    public IItemHandle[] nextHandles(int maxLength) throws TeamRepositoryException {
        List<IItemHandle> handles = new ArrayList<IItemHandle>();
        while (handles.size() < maxLength && hasNext()) {
            handles.add(nextHandle());
        }
        return handles.toArray(new IItemHandle[handles.size()]);
    }

    /**
     * Return this as an IItemHandle array and close the result.
     * @exception TeamRepositoryException 
     */
    public IItemHandle[] toHandleArray() throws TeamRepositoryException {
        if (isClosed()) {
            throw new TeamRepositoryException(QUERY_RESULT_CLOSED_MSG);
        }
        if (isUsingResultSet()) {
            emptyResultSet();
        }
        IItemHandle[] anArray = new IItemHandle[numberRemaining()];
        int i = 0;
        while (hasNext()) {
            anArray[i++] = nextHandle();
        }
        close();
        return anArray;
    }

    /**
     * Return this as a List of item handles and close the result.
     * @exception TeamRepositoryException 
     */
    public List toList() throws TeamRepositoryException {
        if (isClosed()) {
            throw new TeamRepositoryException(QUERY_RESULT_CLOSED_MSG);
        }
        if (isUsingResultSet()) {
            emptyResultSet();
        }
        List aList = new ArrayList(numberRemaining());
        while (hasNext()) {
            aList.add(nextHandle());
        }
        close();
        return aList;
    }

    private IItemHandle createHandle(Object[] row) throws TeamRepositoryException {
        IItemType instanceType = fReturnType;
        UUID itemId = UUID.valueOf((String) row[0]);
        UUID stateId = null;
        if (row.length > 1 && row[1] != null) {
            stateId = UUID.valueOf((String) row[1]);
        }
        if (row.length > 2 && row[2] != null) {
            int dbid;
            if (row[2] instanceof BigDecimal) {
                dbid = ((BigDecimal) row[2]).intValue();
            } else {
                dbid = (Integer) row[2];
            }
            instanceType = ItemTypesToDBIDs.INSTANCE.getType(dbid);
            if (!isSubclass(instanceType, fReturnType)) {
                throw new TeamRepositoryException(NLS.bind("{0} is not an instance of return type: {1}", //$NON-NLS-1$
                        instanceType.getName(), fReturnType.getName()));
            }
        }
        return instanceType.createItemHandle(itemId, stateId);
    }

    private static boolean isSubclass(IItemType instanceType, IItemType returnItemType) {
        EClass supertype = ItemUtil.getTypeEClass((Type) returnItemType);
        EClass subtype = ItemUtil.getTypeEClass((Type) instanceType);
        return supertype.isSuperTypeOf(subtype);
    }
}
