/*
 * Search result holding a raw List of reviews; lacking a setter, it is filled through the list
 * getReviews returns.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto;

import com.ibm.team.filesystem.reviews.common.ICodeReviewSearchResult;

import java.util.List;

public interface CodeReviewSearchResult extends ICodeReviewSearchResult {
	@Override
	List getReviews();
	void unsetReviews();
	boolean isSetReviews();
}
