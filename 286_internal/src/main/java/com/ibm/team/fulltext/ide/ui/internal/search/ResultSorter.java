/*
 * Orders search result items in a viewer by score, type, name or details, using the column set
 * through setSortBy and the direction set through setSortOrder. The direction is held as a sign, 1
 * for descending and -1 for ascending, and is multiplied into each comparison. Text columns use a
 * locale-sensitive Collator.
 */
package com.ibm.team.fulltext.ide.ui.internal.search;

import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.fulltext.ide.ui.internal.ResultItem;
import com.ibm.team.fulltext.ide.ui.internal.search.ArtifactSearchResultPage.ArtifactColumn;
import com.ibm.team.fulltext.ide.ui.internal.search.ArtifactSearchResultPage.SortOrder;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class ResultSorter extends ViewerComparator {

	private ArtifactColumn fSortBy = ArtifactColumn.SCORE;
	/**
	 * 1 means DESCENDING and -1 means ASCENDING. The default, with SCORE, lists the highest scores
	 * first.
	 */
	private int fSortDirection = 1;
	private final Collator fCollator= Collator.getInstance();

	public void setSortBy(ArtifactColumn sortBy) {
		fSortBy = sortBy;
	}

	public ArtifactColumn getSortBy() {
		return fSortBy;
	}

	public void setSortOrder(SortOrder order) {
		if (order == SortOrder.ASCENDING) {
			fSortDirection = -1;
		} else {
			fSortDirection = 1;
		}
	}

	public SortOrder getSortOrder() {
		return (fSortDirection == -1) ? SortOrder.ASCENDING : SortOrder.DESCENDING;
	}

	/*
	 * @see ViewerComparator#compare
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
		ResultItem r1 = (ResultItem) e1;
		ResultItem r2 = (ResultItem) e2;

		switch (fSortBy) {
		case TYPE:
			return compareByType(r1.getResult(), r2.getResult());
		case NAME:
			return compareByName(r1.getResult(), r2.getResult());
		case DETAILS:
			return compareByDetails(r1.getResult(), r2.getResult());
		default:
			// SCORE and any other column not listed fall back to score order.
			return compareByScore(r1.getResult(), r2.getResult());
		}
	}

	private int compareByScore(IScoredResult h1, IScoredResult h2) {
		// reverse order
		long s1 = h1.getScore();
		long s2 = h2.getScore();
		if (s1 == s2)
			return 0;
		// Returns 1 when the second item scores higher, so with direction 1 a score of 90 sorts
		// before 40. Direction -1 reverses this.
		return (s2 > s1) ? 1 * fSortDirection : -1 * fSortDirection;
	}

	private int compareByType(IScoredResult h1, IScoredResult h2) {
		// sort by type then score
		String type1 = h1.getResult().getType();
		String type2 = h2.getResult().getType();
		int r= fCollator.compare(type1, type2);
		if (r != 0)
			return r * fSortDirection;

		long s1 = h1.getScore();
		long s2 = h2.getScore();
		if (s1 == s2)
			return 0;
		// Equal types are broken by score, highest first, without applying the direction.
		return s2 > s1 ? 1 : -1;
	}

	private int compareByName(IScoredResult h1, IScoredResult h2) {
		String name1 = h1.getResult().getName();
		String name2 = h2.getResult().getName();
		// The arguments are swapped, so DESCENDING (1) puts "B" before "A", and ASCENDING (-1)
		// gives collation order.
		return fCollator.compare(name2, name1) * fSortDirection;
	}

	private int compareByDetails(IScoredResult h1, IScoredResult h2) {
		String details1 = h1.getResult().getDetails();
		String details2 = h2.getResult().getDetails();
		// results without details compare as empty text
		if (details1 == null)
			details1 = ""; //$NON-NLS-1$
		if (details2 == null)
			details2 = ""; //$NON-NLS-1$
		// Same swapped order as names, so under DESCENDING empty details sort after any non-empty
		// text.
		return fCollator.compare(details2, details1) * fSortDirection;
	}
}
