/*
 * Supplies EMF adapters for objects of the review DTO model. createAdapter passes the target to a
 * DtoSwitch, and each case method of that switch calls a matching per-type create method. Every
 * one of those create methods returns null, so this class creates no adapter by itself; a subclass
 * overrides the create methods for the types it wants to adapt. isFactoryForType limits the
 * factory to the DTO package and its objects, and that package reference is a static field shared
 * by all instances.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto.util;

import com.ibm.team.filesystem.reviews.common.ICodeReviewSaveResult;
import com.ibm.team.filesystem.reviews.common.ICodeReviewSearchResult;
import com.ibm.team.filesystem.reviews.common.ICodeReviewService;
import com.ibm.team.filesystem.reviews.common.internal.dto.AddedComment;
import com.ibm.team.filesystem.reviews.common.internal.dto.AddedIssue;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveResult;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveValidationFailure;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchResult;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewUpdateCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;
import com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.MetadataCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange;
import com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedMetadataChange;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class DtoAdapterFactory extends AdapterFactoryImpl {
	/**
	 * Static, so one reference is shared by every instance; isFactoryForType compares against it
	 * by identity.
	 */
	protected static DtoPackage modelPackage;

	public DtoAdapterFactory() {
		// Only the first construction assigns the field; later instances reuse the package already
		// stored.
		if (modelPackage == null) {
			modelPackage = DtoPackage.eINSTANCE;
		}
	}

	@Override
	public boolean isFactoryForType(Object object) {
		// Passing the package object itself counts as a supported type.
		if (object == modelPackage) {
			return true;
		}
		// Objects that are not EObjects, including null, answer false. An EObject answers true
		// only when its EClass belongs to this exact package instance.
		if (object instanceof EObject) {
			if (((EObject)object).eClass().getEPackage() == modelPackage) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Each case ignores its argument and forwards to the create method of the same type, so a
	 * subclass changes behaviour by overriding create methods, not cases.
	 */
	protected DtoSwitch modelSwitch =
		new DtoSwitch() {
			@Override
			public Object caseCodeReviewUpdateCollision(CodeReviewUpdateCollision object) {
				return createCodeReviewUpdateCollisionAdapter();
			}
			@Override
			public Object caseCodeReviewSaveResult(CodeReviewSaveResult object) {
				return createCodeReviewSaveResultAdapter();
			}
			// Facade cases are typed by the public interfaces from the common package rather than
			// by the internal DTO types.
			@Override
			public Object caseCodeReviewSaveResultFacade(ICodeReviewSaveResult object) {
				return createCodeReviewSaveResultFacadeAdapter();
			}
			@Override
			public Object caseCodeReviewSaveValidationFailure(CodeReviewSaveValidationFailure object) {
				return createCodeReviewSaveValidationFailureAdapter();
			}
			@Override
			public Object caseCodeReviewSearchResult(CodeReviewSearchResult object) {
				return createCodeReviewSearchResultAdapter();
			}
			@Override
			public Object caseCodeReviewSearchResultFacade(ICodeReviewSearchResult object) {
				return createCodeReviewSearchResultFacadeAdapter();
			}
			@Override
			public Object caseAddedIssue(AddedIssue object) {
				return createAddedIssueAdapter();
			}
			@Override
			public Object caseAddedIssueFacade(ICodeReviewService.IAddedIssue object) {
				return createAddedIssueFacadeAdapter();
			}
			@Override
			public Object caseUpdatedIssueChange(UpdatedIssueChange object) {
				return createUpdatedIssueChangeAdapter();
			}
			@Override
			public Object caseUpdatedIssueChangeFacade(ICodeReviewService.IUpdatedIssueChange object) {
				return createUpdatedIssueChangeFacadeAdapter();
			}
			@Override
			public Object caseAddedComment(AddedComment object) {
				return createAddedCommentAdapter();
			}
			@Override
			public Object caseAddedCommentFacade(ICodeReviewService.IAddedComment object) {
				return createAddedCommentFacadeAdapter();
			}
			@Override
			public Object caseUpdatedMetadataChange(UpdatedMetadataChange object) {
				return createUpdatedMetadataChangeAdapter();
			}
			@Override
			public Object caseUpdatedMetadataChangeFacade(ICodeReviewService.IUpdatedMetadataChange object) {
				return createUpdatedMetadataChangeFacadeAdapter();
			}
			@Override
			public Object caseIssueCollision(IssueCollision object) {
				return createIssueCollisionAdapter();
			}
			@Override
			public Object caseIssueCollisionFacade(ICodeReviewService.IIssueCollision object) {
				return createIssueCollisionFacadeAdapter();
			}
			@Override
			public Object caseMetadataCollision(MetadataCollision object) {
				return createMetadataCollisionAdapter();
			}
			@Override
			public Object caseMetadataCollisionFacade(ICodeReviewService.IMetadataCollision object) {
				return createMetadataCollisionFacadeAdapter();
			}
			@Override
			public Object caseCodeReviewSearchCriteria(CodeReviewSearchCriteria object) {
				return createCodeReviewSearchCriteriaAdapter();
			}
			// Handles objects that the typed cases do not cover; it forwards to
			// createEObjectAdapter.
			@Override
			public Object defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	/**
	 * The target is cast to EObject, so a Notifier that is not an EObject raises
	 * ClassCastException. isFactoryForType tells callers which objects can be passed here.
	 */
	@Override
	public Adapter createAdapter(Notifier target) {
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}

	/**
	 * Returning null means no adapter is made for this type unless a subclass overrides this
	 * method; the same holds for each create method below.
	 */
	public Adapter createCodeReviewUpdateCollisionAdapter() {
		return null;
	}

	public Adapter createCodeReviewSaveResultAdapter() {
		return null;
	}

	/**
	 * Facade variants are separate hooks, so a subclass can adapt the public-interface view of a
	 * type without overriding the DTO hook.
	 */
	public Adapter createCodeReviewSaveResultFacadeAdapter() {
		return null;
	}

	public Adapter createCodeReviewSaveValidationFailureAdapter() {
		return null;
	}

	public Adapter createCodeReviewSearchResultAdapter() {
		return null;
	}

	public Adapter createCodeReviewSearchResultFacadeAdapter() {
		return null;
	}

	public Adapter createAddedIssueAdapter() {
		return null;
	}

	public Adapter createAddedIssueFacadeAdapter() {
		return null;
	}

	public Adapter createUpdatedIssueChangeAdapter() {
		return null;
	}

	public Adapter createUpdatedIssueChangeFacadeAdapter() {
		return null;
	}

	public Adapter createAddedCommentAdapter() {
		return null;
	}

	public Adapter createAddedCommentFacadeAdapter() {
		return null;
	}

	public Adapter createUpdatedMetadataChangeAdapter() {
		return null;
	}

	public Adapter createUpdatedMetadataChangeFacadeAdapter() {
		return null;
	}

	public Adapter createIssueCollisionAdapter() {
		return null;
	}

	public Adapter createIssueCollisionFacadeAdapter() {
		return null;
	}

	public Adapter createMetadataCollisionAdapter() {
		return null;
	}

	public Adapter createMetadataCollisionFacadeAdapter() {
		return null;
	}

	/**
	 * Search criteria have no facade hook here, unlike the other DTO types.
	 */
	public Adapter createCodeReviewSearchCriteriaAdapter() {
		return null;
	}

	/**
	 * Fallback for defaultCase; returning null leaves any object without a typed case unadapted.
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
