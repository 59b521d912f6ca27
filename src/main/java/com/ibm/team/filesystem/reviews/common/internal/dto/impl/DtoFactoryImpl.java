/*
 * Creates the review DTO implementation objects for this EMF model. init obtains the factory,
 * preferring one already registered in the global package registry. create maps an EClass's
 * classifier ID to the matching typed create method, and each typed method returns a fresh Impl
 * instance. getDtoPackage and getPackage expose the model package this factory builds objects for.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto.impl;

import com.ibm.team.filesystem.reviews.common.internal.dto.AddedComment;
import com.ibm.team.filesystem.reviews.common.internal.dto.AddedIssue;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveResult;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveValidationFailure;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchResult;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewUpdateCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoFactory;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;
import com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.MetadataCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange;
import com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedMetadataChange;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class DtoFactoryImpl extends EFactoryImpl implements DtoFactory {

	/**
	 * Returns the factory registered under this package's namespace URI, so callers share that
	 * instance; when the lookup finds nothing or fails, a new factory is built that is not itself
	 * registered here.
	 */
	public static DtoFactory init() {
		try {
			DtoFactory theDtoFactory = (DtoFactory)EPackage.Registry.INSTANCE
					.getEFactory("com.ibm.team.filesystem.reviews.dto");
			if (theDtoFactory != null) {
				return theDtoFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		// Reached when the registry returned null or the lookup threw.
		return new DtoFactoryImpl();
	}

	@Override
	public EObject create(EClass eClass) {
		// Classifier IDs as assigned in DtoPackage
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createCodeReviewUpdateCollision();
			case 1: return (EObject)createCodeReviewSaveResult();
			case 3: return (EObject)createCodeReviewSaveValidationFailure();
			case 4: return (EObject)createCodeReviewSearchResult();
			case 6: return (EObject)createAddedIssue();
			case 8: return (EObject)createUpdatedIssueChange();
			case 10: return (EObject)createAddedComment();
			case 12: return (EObject)createUpdatedMetadataChange();
			case 14: return (EObject)createIssueCollision();
			case 16: return (EObject)createMetadataCollision();
			case 18: return (EObject)createCodeReviewSearchCriteria();
			default:
				// An unknown classifier is a caller error, so it throws instead of returning null.
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * This and each typed create method below build a new instance on every call; the factory
	 * keeps no reference to it, so the caller owns it.
	 */
	@Override
	public CodeReviewUpdateCollision createCodeReviewUpdateCollision() {
		CodeReviewUpdateCollisionImpl codeReviewUpdateCollision = new CodeReviewUpdateCollisionImpl();
		return codeReviewUpdateCollision;
	}

	@Override
	public CodeReviewSaveResult createCodeReviewSaveResult() {
		CodeReviewSaveResultImpl codeReviewSaveResult = new CodeReviewSaveResultImpl();
		return codeReviewSaveResult;
	}

	@Override
	public CodeReviewSaveValidationFailure createCodeReviewSaveValidationFailure() {
		CodeReviewSaveValidationFailureImpl codeReviewSaveValidationFailure = new CodeReviewSaveValidationFailureImpl();
		return codeReviewSaveValidationFailure;
	}

	@Override
	public CodeReviewSearchResult createCodeReviewSearchResult() {
		CodeReviewSearchResultImpl codeReviewSearchResult = new CodeReviewSearchResultImpl();
		return codeReviewSearchResult;
	}

	@Override
	public AddedIssue createAddedIssue() {
		AddedIssueImpl addedIssue = new AddedIssueImpl();
		return addedIssue;
	}

	@Override
	public UpdatedIssueChange createUpdatedIssueChange() {
		UpdatedIssueChangeImpl updatedIssueChange = new UpdatedIssueChangeImpl();
		return updatedIssueChange;
	}

	@Override
	public AddedComment createAddedComment() {
		AddedCommentImpl addedComment = new AddedCommentImpl();
		return addedComment;
	}

	@Override
	public UpdatedMetadataChange createUpdatedMetadataChange() {
		UpdatedMetadataChangeImpl updatedMetadataChange = new UpdatedMetadataChangeImpl();
		return updatedMetadataChange;
	}

	@Override
	public IssueCollision createIssueCollision() {
		IssueCollisionImpl issueCollision = new IssueCollisionImpl();
		return issueCollision;
	}

	@Override
	public MetadataCollision createMetadataCollision() {
		MetadataCollisionImpl metadataCollision = new MetadataCollisionImpl();
		return metadataCollision;
	}

	@Override
	public CodeReviewSearchCriteria createCodeReviewSearchCriteria() {
		CodeReviewSearchCriteriaImpl codeReviewSearchCriteria = new CodeReviewSearchCriteriaImpl();
		return codeReviewSearchCriteria;
	}

	/**
	 * Casts the package attached to this factory instance; the cast fails if that package is not a
	 * DtoPackage.
	 */
	@Override
	public DtoPackage getDtoPackage() {
		return (DtoPackage)getEPackage();
	}

	/**
	 * Static access to the package singleton that needs no factory instance, unlike getDtoPackage,
	 * which reads the package attached to this instance.
	 */
	public static DtoPackage getPackage() {
		return DtoPackage.eINSTANCE;
	}

}
