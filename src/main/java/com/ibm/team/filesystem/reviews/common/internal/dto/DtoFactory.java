package com.ibm.team.filesystem.reviews.common.internal.dto;

import com.ibm.team.filesystem.reviews.common.internal.dto.impl.DtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * 
 * This is the Factory for the model.  It provides a create method for each class of the model.
 * 
 */
public interface DtoFactory extends EFactory {
	/**
	 * Built by DtoFactoryImpl.init() when this interface is first loaded; callers share this
	 * single instance.
	 */
	DtoFactory eINSTANCE = DtoFactoryImpl.init();

	CodeReviewUpdateCollision createCodeReviewUpdateCollision();

	CodeReviewSaveResult createCodeReviewSaveResult();

	CodeReviewSaveValidationFailure createCodeReviewSaveValidationFailure();

	CodeReviewSearchResult createCodeReviewSearchResult();

	AddedIssue createAddedIssue();

	UpdatedIssueChange createUpdatedIssueChange();

	AddedComment createAddedComment();

	UpdatedMetadataChange createUpdatedMetadataChange();

	IssueCollision createIssueCollision();

	MetadataCollision createMetadataCollision();

	CodeReviewSearchCriteria createCodeReviewSearchCriteria();

	/**
	 * Gives the package that describes the classes this factory creates.
	 */
	DtoPackage getDtoPackage();
}
