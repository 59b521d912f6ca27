package com.ibm.team.social.common.contentlibrary.social;

/**
 * Holds necassary data about the page on which data is to be displayed
 * and can be used for pageing.
 */
public class PageArguments {
	/**
	 * 
	 * @param startRowIndex
	 * @param maximunRows
	 * @param sortExpression The column title to sort on
	 * @param ascending
	 */
	public PageArguments(int startRowIndex, int maximunRows, String sortExpression, boolean ascending) {
		this(startRowIndex, maximunRows);
		this._sortExpression =sortExpression;
		this._ascending =ascending;
	}
	/**
	 * No sort is set here. getSortExpression returns null and getAscending returns false until a
	 * sort is supplied.
	 */
	public PageArguments(int startRowIndex, int maximunRows) {
		this._pageStartIndex =startRowIndex;
		this._pageSize =maximunRows;
	}
	
	// -- Members -- //
	private int _pageStartIndex,
				_pageSize,
				_totalResultsCount = -1;
	
	private String _sortExpression;
	private boolean _ascending;
	
	// -- Properties -- //
	
	public final void setSortExpression(String value) {
		_sortExpression =value;
	}
	public final String getSortExpression() {
		return _sortExpression;
	}
	
	public final boolean getAscending() {
		return _ascending;
	}
	
	public final int getPageSize() {
		return _pageSize;
	}
	
	/**
	 * The row/item index of the user's requested page.
	 * @return
	 */
	public final int getPageStartIndex() {
		return _pageStartIndex;
	}
	
	
	/**
	 * Returns the total result count if it's known (no less than zero) 
	 */
	public final int getTotalResultsCount() {
		// Stays -1 until setTotalResultsCount is called. A negative value means the total is not
		// known.
		return _totalResultsCount;
	}
	/**
	 * After performing the query corresponding to args on the paged args,
	 * set the total query hits. Setting this, means that you take the full
	 * response and set start index and size parameters on it...
	 */
	public final void setTotalResultsCount(int totalRowCount) {
		// No check is applied, so any int, including a negative one, is stored as given.
		_totalResultsCount =totalRowCount;
	}
	
	

}
