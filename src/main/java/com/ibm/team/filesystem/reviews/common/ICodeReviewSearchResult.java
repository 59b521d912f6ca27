/*
 * Search result carrying the code reviews it found as a list.
 */
package com.ibm.team.filesystem.reviews.common;

import java.util.List;

public interface ICodeReviewSearchResult {
	public List<ICodeReview> getReviews();
}
