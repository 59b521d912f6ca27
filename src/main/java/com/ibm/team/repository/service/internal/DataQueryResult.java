package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.DataField;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.QueryFetchRows;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of IDataQueryResult backed either by an array of rows or by
 * rows fetched from a result set.
 */
public class DataQueryResult extends AbstractQueryResult implements
		IDataQueryResult {
	
	private List fDataFields = new ArrayList();
	private int[] fParsedReturnTypes;
	private Map fNamesToPositions;

	public DataQueryResult(Object[] results, IDataQuery query, List<String> impactedTableDBNames) {
		super();
		setData(results);
		initalize(query, impactedTableDBNames);
	}

	public DataQueryResult(QueryFetchRows results, IDataQuery query, List<String> impactedTableDBNames) {
		super();
		setFetchRows(results);
		initalize(query, impactedTableDBNames);
	}

	public IDataRow nextDataRow() throws TeamRepositoryException {
        if(isUsingResultSet()){
            if(!getFetchRows().hasStarted()){
                getFetchRows().next();
            }              
            if(getFetchRows().hasFinished()){
                throw new TeamRepositoryException("No more elements available");
            }
  
            IDataRow r = createDataRow(getFetchRows().currentRow());           
            posAndIncr();
            getFetchRows().next();
            
            return r;
        }else{
			if (position() < end()) {
			    return createDataRow(getRow(posAndIncr()));
			} else {
				throw new TeamRepositoryException("No more elements available"); //$NON-NLS-1$
			}
        }
	}
    private void parsedReturnTypes(int[] types) {
        this.fParsedReturnTypes = types;
    }

    private int[] parsedReturnTypes() {
        return fParsedReturnTypes;
    }
 
    /**
     * Return this as a List of data rows and close the result.
     * @exception TeamRepositoryException 
     */
    public List toList() throws TeamRepositoryException {
        if(isClosed()){
            throw new TeamRepositoryException("Query result has been closed.");
        }
        if(isUsingResultSet()){
            emptyResultSet();
        }
        List aList = new ArrayList(numberRemaining());  
        while (hasNext()) {
            aList.add(nextDataRow());
        }
        close();
        return aList;
    }

    /**
     * Return this as IDataRow array and close the result.
     * @exception TeamRepositoryException 
     */
    public IDataRow[] toDataRowArray() throws TeamRepositoryException {
        if(isClosed()){
            throw new TeamRepositoryException("Query result has been closed.");
        }
        if(isUsingResultSet()){
            emptyResultSet();
        }
        IDataRow[] anArray = new IDataRow[numberRemaining()];      
        int i = 0;
        while (hasNext()) {
            anArray[i++] = nextDataRow();
        }
        close();
        return anArray;
    }

	public List getDataFields() {
		return fDataFields;
	}

	private void initalize(IDataQuery query, List<String> impactedTableDBNames) {
		parsedReturnTypes(((AstQuery) query).getReturnTypes());
		for (int i = 0; i < parsedReturnTypes().length; i++) {
			DataField field = RepositoryFactory.eINSTANCE.createDataField();
			field.setFieldType(parsedReturnTypes()[i]);
			field.setName(impactedTableDBNames.get(i));
			getDataFields().add(field);
		}
	}

	/**
	 * A static factory method to convert a row or returned data into a list of
	 * Java objects.
	 * 
	 * @param currentRow
	 *            The row returned from a query
	 * @param returnTypes
	 *            The return type for each column within the row
	 * @return A list of data row values
	 * @throws InternalRepositoryException
	 */
	public static List createRawDataList(Object[] currentRow, int[] returnTypes) throws InternalRepositoryException {
		List aList = new ArrayList(currentRow.length);
		// Take every column and create the correct JFS object based on the
		// basic returnType that the query generator define (for the whole row).
		for (int j = 0; j < currentRow.length; j++) {
			Object each = currentRow[j];

			if (each == null)
	            aList.add(null);
			else if(returnTypes[j] == 7) {
				// Convert the ItemType id column to a ItemType String
				Integer dbid;
				if (each instanceof BigDecimal) {
					dbid = ((BigDecimal) each).intValueExact();
				} else {
					dbid = (Integer) each;
				}
				ItemType type = ItemTypesToDBIDs.INSTANCE.getType(dbid);
				aList.add(ItemUtil.itemType2String(type));
			}
			else if (each instanceof Timestamp) {
            	// Convert the time stamp to long
				Timestamp time = (Timestamp) each;
            	aList.add(Long.toString(time.getTime()));
            } else {
            	aList.add(each.toString());
			}
		}
		return aList;
	}

	/**
     * Create a data row for currentRow.
     * @exception TeamRepositoryException 
     */
    private IDataRow createDataRow(Object[] currentRow)
			throws TeamRepositoryException {

		List aList = createRawDataList(currentRow, parsedReturnTypes());
		
		return IDataRow.FACTORY.newInstance(getDataFields(), getNamesToPositions(), aList, 0);
	}

	private Map getNamesToPositions() {
		if (fNamesToPositions != null) return fNamesToPositions;

		fNamesToPositions = new HashMap(getDataFields().size()*4/3 + 1); 
		for (int i = 0; i < getDataFields().size(); i++) {
			fNamesToPositions.put(((DataField)getDataFields().get(i)).getName(), i);
		}
		return fNamesToPositions;
	}
}
