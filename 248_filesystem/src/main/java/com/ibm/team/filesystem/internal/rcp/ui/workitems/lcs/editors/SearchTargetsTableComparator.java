package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import java.text.Collator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetResultEntry;

/**
 * Comparator used to sort the input to the table viewer for search targets part
 * of {@link LocateChangeSetsPage}.
 */
public class SearchTargetsTableComparator extends ViewerComparator {
	// Label provider used to obtain values from SearchTargetEntry objects
	private ITableLabelProvider fLabelProvider;

	// Currently selected column used for sorting
	private int fCurrentSortColumn;
	// Default sort column
	private final int fDefaultSortColumn = 0;
	// Whether to reverse sort or not
	private boolean fReverseSelected;

	// Collator used
	private Collator fCollator = Collator.getInstance();
	
	/**
	 * Constructor
	 * 
	 * @param labelProvider Label provider to use for sorting
	 */
	public SearchTargetsTableComparator(ITableLabelProvider labelProvider) {
		fLabelProvider = labelProvider;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Viewer viewer, Object obj1, Object obj2) {
		// The casts change nothing, and both rows stay plain Objects. Only the type checks on
		// columns 1 to 3 decide which rows get compared by their result data.
		Object searchTargetRow1 = (Object) obj1;
		Object searchTargetRow2 = (Object) obj2;
		// Stays 0 when the column is unknown, or when either row on columns 1 to 3 is not a
		// SearchTargetEntry, so such rows compare as equal.
		int result = 0;
		int totalIncluded1 = 0;
		int totalIncluded2 = 0;
		
		// Search Targets column - sort by target's name (default)
		if (fCurrentSortColumn == SearchTargetsTableControl.SEARCH_TARGET_COLUMN_INDEX) {
			String string1 = fLabelProvider.getColumnText(searchTargetRow1,
					fCurrentSortColumn);
			String string2 = fLabelProvider.getColumnText(searchTargetRow2,
					fCurrentSortColumn);
			// Uses the displayed text with locale rules rather than raw char codes, so the order
			// matches what the user reads in column 0.
			result = fCollator.compare(string1, string2);
		}
		// Results column - sort by result enums, break ties using number of Cs
		else if (fCurrentSortColumn == SearchTargetsTableControl.RESULTS_COLUMN_INDEX
				&& (searchTargetRow1 instanceof SearchTargetEntry)
				&& (searchTargetRow2 instanceof SearchTargetEntry)) {
			// Compare enum values
			SearchTargetResultEntry searchResult1 =
				((SearchTargetEntry)searchTargetRow1).getResultEntry();
			SearchTargetResultEntry searchResult2 =
				((SearchTargetEntry)searchTargetRow2).getResultEntry();
			// A higher result state sorts after a lower one when ascending. The next branch only
			// runs when neither state is higher on row 1, so "both 3" implies equal states.
			if (searchResult1.getResultState() > searchResult2.getResultState()) {
				result = 1;
			}
			// If equal, and the search result is successful for both, compare number of C's
			else if (searchResult1.getResultState() == 3 &&
					searchResult2.getResultState() == 3) {
				// sum up directly included and included via porting
				totalIncluded1 = searchResult1.getNumChangeSetsIncluded() + searchResult1.getNumChangeSetsWithEquivalenceIncluded();
				// Rows in state 3 are ranked by the sum of both counts. For example, 2 direct plus
				// 1 ported gives 3, which sorts after 1 plus 1 = 2.
				totalIncluded2 = searchResult2.getNumChangeSetsIncluded() + searchResult2.getNumChangeSetsWithEquivalenceIncluded();				
				if (totalIncluded1 > totalIncluded2) {
					result = 1;
				}
				else if (totalIncluded1 == totalIncluded2){
					// Secondary sort by target name
					return performSecondarySorting(searchTargetRow1, searchTargetRow2);				
				}
				else {
					result = -1;
				}
			}
			// If equal, secondary sort on target name
			else if (searchResult1.getResultState() == searchResult2.getResultState()) {
				// Ties return directly and skip the reverse step below, so equal rows are always
				// ordered by ascending name.
				return performSecondarySorting(searchTargetRow1, searchTargetRow2);
			}
			else {
				result = -1;
			}
		}
		// Directly included column- sort by number of C's included in target
		else if (fCurrentSortColumn == SearchTargetsTableControl.INCLUDED_DIRECTLY_COLUMN_INDEX
				&& (searchTargetRow1 instanceof SearchTargetEntry)
				&& (searchTargetRow2 instanceof SearchTargetEntry)) {
			// Compare number of C's
			SearchTargetResultEntry searchResult1 =
				((SearchTargetEntry)searchTargetRow1).getResultEntry();
			SearchTargetResultEntry searchResult2 =
				((SearchTargetEntry)searchTargetRow2).getResultEntry();
			int included1 = searchResult1.getNumChangeSetsIncluded();
			int included2 = searchResult2.getNumChangeSetsIncluded();
			if (included1 > included2) {
				result = 1;
			}
			// Secondary sort on target name
			else if (included1 == included2){
				return performSecondarySorting(searchTargetRow1, searchTargetRow2);						
			}
			else {
				result =-1;
			}
		}
		// Included via porting column- sort by number of C's included in target
		else if (fCurrentSortColumn == SearchTargetsTableControl.INCLUDED_VIA_PORTING_COLUMN_INDEX
				&& (searchTargetRow1 instanceof SearchTargetEntry)
				&& (searchTargetRow2 instanceof SearchTargetEntry)) {
			// Compare number of C's
			SearchTargetResultEntry searchResult1 =
				((SearchTargetEntry)searchTargetRow1).getResultEntry();
			SearchTargetResultEntry searchResult2 =
				((SearchTargetEntry)searchTargetRow2).getResultEntry();
			int included1 = searchResult1.getNumChangeSetsWithEquivalenceIncluded();
			int included2 = searchResult2.getNumChangeSetsWithEquivalenceIncluded();
			if (included1 > included2) {
				result = 1;
			}
			// Secondary sort on target name
			else if (included1 == included2){
				return performSecondarySorting(searchTargetRow1, searchTargetRow2);						
			}
			else {
				result =-1;
			}
		}
		// Reverse sort if selected
		if (fReverseSelected) {
			// Only the exact values -1 and 1 are swapped, and 0 stays 0. The column 0 branch
			// passes the collator's result through this step unchanged in form.
			if (result == -1) {
				result = 1;
			}
			else if (result == 1) {
				result = -1;
			}
		}
		
	    return result;
	}
	
	/**
	 * Sets whether to reverse sort or not
	 * 
	 * @param reverse true to reverse sort, false otherwise
	 */
	public void setReverse(boolean reverse) {
		fReverseSelected = reverse;
	}
	
	/**
	 * Sets which column to sort on
	 * 
	 * @param column Column to sort on
	 */
	public void setSortColumn(int column) {
		// Any index other than the four sortable columns falls back to sorting by name.
		if (isValidColumn(column)) {
			fCurrentSortColumn = column;
		}
		else {
			fCurrentSortColumn = fDefaultSortColumn;
		}
	}
	
	/**
	 * Checks to see if the column has a corresponding sort method
	 * 
	 * @param column	Column index to check
	 * @return true if the column has an appropriate sort method, false otherwise
	 */
	public boolean isValidColumn(int column) {
		// Must list exactly the columns that have a branch in compare.
		boolean isValid = false;
		if (column == SearchTargetsTableControl.SEARCH_TARGET_COLUMN_INDEX
				|| column == SearchTargetsTableControl.RESULTS_COLUMN_INDEX 
				|| column == SearchTargetsTableControl.INCLUDED_DIRECTLY_COLUMN_INDEX
				|| column == SearchTargetsTableControl.INCLUDED_VIA_PORTING_COLUMN_INDEX) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Performs a secondary sort on target name.  This method assumes that column 0 represents
	 * target names
	 * 
	 * @param searchTargetRow1	First search target entry
	 * @param searchTargetRow2	Second search target entry
	 * @return -1 if searchTargetRow1 is to be sorted ahead of searchTargetRow2, 0 if sorted equally,
	 * 		   and 1 if searchTargetRow2 is ahead of searchTargetRow1
	 */
	private int performSecondarySorting(Object searchTargetRow1, Object searchTargetRow2) {
		// Always reads the column 0 text, whatever column is currently sorted.
		String string1 = fLabelProvider.getColumnText(searchTargetRow1,
				SearchTargetsTableControl.SEARCH_TARGET_COLUMN_INDEX);
		String string2 = fLabelProvider.getColumnText(searchTargetRow2,
				SearchTargetsTableControl.SEARCH_TARGET_COLUMN_INDEX);

		return fCollator.compare(string1, string2);		
	}

}
