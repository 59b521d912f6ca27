/*
 * Holds the rows of a data query, each an Object array of column values, with the query's field
 * names and return types, and turns a requested window of rows into a DataQueryPage. getPage takes
 * a capped copy of rows from the base class's getSubset and fills in the page header. It then adds
 * one DataField per return type and appends each non-null row's raw data, built by
 * DataQueryResult.createRawDataList. The names and types are read at construction by casting the
 * ast to AstQuery.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ObjectSizer;
import com.ibm.team.repository.common.model.DataField;
import com.ibm.team.repository.common.model.DataQueryPage;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.query.IDataQuery;

import java.util.List;

/**
 * A list of the fully fetched values of the ast query. THIS CLASS GETS SERIALIZED AND WE DON'T WANT TO LOOSE VARIABLES.
 *
 */
public class CachedDataQueryResult extends CachedQueryResult<Object[]> 
{

	private static final long serialVersionUID = 1285976389774110214L;
	
	/**
	 * Read at the same index as returnTypes in getPage, so it must hold at least as many names as
	 * there are return types, or get(i) fails.
	 */
	private final List<String> dataFieldNames;
	private final int[] returnTypes;
	
	public CachedDataQueryResult(IDataQuery ast, Object[][] result)
	{
		super(result);
		this.dataFieldNames = ((AstQuery)ast).getDataFieldNames();
		this.returnTypes = ((AstQuery)ast).getReturnTypes();
	}

	@Override
	protected Object[][] createResultArray(int length) 
	{
		return new Object[length][];
	}

	@Override
	protected int getMaximumPageSize()
	{
		// Caps every page; e.g. a request for 1000 rows from 0 out of 700 cached rows yields
		// min(512, 700) = 512 rows.
		return 512;
	}
	
	@Override
	protected DataQueryPage getPage(int starting, int size, UUID previousPageToken) throws TeamRepositoryException
	{
		Object[][] pageresults = getSubset(starting, size);		

		DataQueryPage page = RepositoryFactory.eINSTANCE.createDataQueryPage();
		// Result size counts every cached row, while the size set below counts only this page's
		// rows.
		page.setResultSize(fullResult.length);
		page.setSize(pageresults.length);
		page.setStartPosition(starting);
		page.setToken(previousPageToken);

		//builds data fields array
		int[] parsedReturnTypes = returnTypes;
		for( int i = 0; i < parsedReturnTypes.length; i++) {
			DataField dataField = RepositoryFactory.eINSTANCE.createDataField();
			dataField.setFieldType(parsedReturnTypes[i]);
			dataField.setName(dataFieldNames.get(i));
			page.getDataFields().add(dataField);
		}
		
		//No page data, so return
		if ( pageresults.length == 0 || 
			( pageresults[ 0 ] == null ) ) {
			return page;
		}
		
		// Only the first row's width is compared with the return types; later rows are not
		// checked. If the first row is null, the page was already returned above with no raw data,
		// even when later rows are not null.
		if ( pageresults[ 0 ].length != parsedReturnTypes.length ) {
			throw new IllegalStateException( "Mismatch between declared return types and data returned; check query" );
		}
	
		//populate data fields values;
		for ( int i=0; i<pageresults.length; i++ ) {
			
			//null rows are skipped
			if ( pageresults[ i ] == null ) {
				continue;
			}

			Object row[] = pageresults[i];
			// Each row's raw data is appended in row order to one flat list on the page.
			List rawData = DataQueryResult.createRawDataList( row, parsedReturnTypes );
			page.getRawData().addAll(rawData);
		}
		return page;
	}
	
	@Override
	public long getObjectSize(ObjectSizer objectSizer)
	{
		long thisSize = 0;
		// The field names and return types, each sized with 4L as the sizer's second argument, are
		// added to the base class's size of the cached rows.
		thisSize += objectSizer.getSize(dataFieldNames, 4L);
		thisSize += objectSizer.getSize(returnTypes, 4L);
		return super.getObjectSize(objectSizer) + thisSize;
	}
}
