/*
 * An auditable handle for a code review that reports the reviews package's code-review-handle
 * EClass as its static class, so EMF treats instances as that model type.
 */
package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.reviews.common.internal.CodeReviewHandle;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class CodeReviewHandleImpl extends AuditableHandleImpl implements CodeReviewHandle {

	protected CodeReviewHandleImpl() {
		super();
	}

	protected int ALL_FLAGS = 0;

	@Override
	protected EClass eStaticClass() {
		return ReviewsPackage.Literals.CODE_REVIEW_HANDLE;
	}

}
