package com.ibm.team.repository.common.query;

import java.util.List;

/**
 * A page of the results of a data query: rows of values.
 */
public interface IDataQueryPage extends IQueryPage {

	/** a page of a query that found nothing */
	IDataQueryPage EMPTY_RESULT = new EmptyQueryPage();

	/**
	 * @return the row at the index on this page
	 * @throws IndexOutOfBoundsException if the page has no such row
	 */
	IDataRow getRow(int index);

	/**
	 * @return the fields that make up the rows
	 */
	List getDataFields();
}
