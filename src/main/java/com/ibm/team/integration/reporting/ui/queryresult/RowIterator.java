package com.ibm.team.integration.reporting.ui.queryresult;

import java.util.Iterator;
import java.util.List;

/**
 * The purpose of this iterator is to present rows from user specified order, which is ( ORDER BY column ASC/DESC ).
 * 
 *
 */
public class RowIterator implements Iterator<String>{
	private List<String> tableRows;
	private int[] rowIndexArray;
	private boolean ascending;
	private int endIndex;
	private int currentIndex;
	
	/**
	 * startIndex and endIndex are positions in the requested order, with endIndex exclusive. When
	 * rowIndexArray is null they index tableRows directly.
	 */
	public RowIterator (List<String> tableRows, int[] rowIndexArray, boolean ascending, int startIndex, int endIndex) {
		this.tableRows = tableRows;
		this.rowIndexArray = rowIndexArray;
		this.ascending = ascending;
		this.endIndex = endIndex;
		this.currentIndex = startIndex;
	}
	
	public boolean hasNext(){
		if ( currentIndex < endIndex) {
			return true;
		} else {
			return false;
		}
	}
	
	public String next() {
		int index = currentIndex++;
		//If rowIndexArray is not null, we need to return rows based on rowIndexArray
		if (rowIndexArray != null) {
			if (ascending) {
				index = rowIndexArray[index];
			} else {
				// Descending reads rowIndexArray from its end. With length 5, position 0 reads
				// rowIndexArray[4] and position 4 reads rowIndexArray[0].
				index = rowIndexArray[rowIndexArray.length - index -1];
			}
		}
		return tableRows.get(index);
	}
	
	public void remove() {
		
	}
}
