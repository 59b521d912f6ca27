/*
 * Row data pairing a review entry with its author; the merge graph painter reaches a row's
 * MergeInfo through getReviewEntry.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.repository.common.IContributor;

class MergeGraphEntry {
	
	private CombinedChangeSetsItemReviewEntry reviewEntry;
	private IContributor author;
	
	public MergeGraphEntry(CombinedChangeSetsItemReviewEntry reviewEntry, IContributor author) {
		this.reviewEntry= reviewEntry;
		this.author= author;
	}

	public CombinedChangeSetsItemReviewEntry getReviewEntry() {
		return reviewEntry;
	}

	public IContributor getAuthor() {
		return author;
	}

}
