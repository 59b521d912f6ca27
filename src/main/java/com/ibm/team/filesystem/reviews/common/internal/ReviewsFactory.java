/*
 * Creates the review model objects, with one create method for each model type, and exposes the
 * package that describes them.
 */
package com.ibm.team.filesystem.reviews.common.internal;

import com.ibm.team.filesystem.reviews.common.internal.impl.ReviewsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ReviewsFactory
extends EFactory
{
	/**
	 * Built by ReviewsFactoryImpl.init when the interface is first initialized, so callers share
	 * this one instance.
	 */
	ReviewsFactory eINSTANCE = ReviewsFactoryImpl.init();
	CodeReview createCodeReview();
	CodeReviewHandle createCodeReviewHandle();
	IssueEvent createIssueEvent();
	VersionableIssueGroup createVersionableIssueGroup();
	Issue createIssue();
	MapOfFileIdToStateList createMapOfFileIdToStateList();
	StateList createStateList();
	ReviewIteration createReviewIteration();
	ReviewerRecord createReviewerRecord();
	CodeReviewEvent createCodeReviewEvent();
	ReviewsPackage getReviewsPackage();
}
