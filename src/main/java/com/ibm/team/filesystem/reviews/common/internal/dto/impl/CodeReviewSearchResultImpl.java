/*
 * An EMF data object that holds a list of code review references, created on first access. Set and
 * unset state is kept inside the list itself. The reflective eGet, eSet, eUnset and eIsSet methods
 * send feature ID 0 to the reviews accessors and pass any other ID to EObjectImpl.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto.impl;

import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchResult;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class CodeReviewSearchResultImpl extends EObjectImpl implements
		CodeReviewSearchResult {
	
		protected int ALL_FLAGS = 0;


		protected EList reviews;

		protected CodeReviewSearchResultImpl() {
			super();
		}

		protected EClass eStaticClass() {
			return DtoPackage.Literals.CODE_REVIEW_SEARCH_RESULT;
		}

		/**
		 * Creates the list lazily, passing this object and feature ID 0 so the list's changes are
		 * reported against the reviews feature. Being unsettable, the list itself records whether
		 * it has been set.
		 */
		public List getReviews() {
			if (reviews == null) {
				reviews = new EObjectResolvingEList.Unsettable(
						ICodeReview.class, this, 0);
			}
			return reviews;
		}

		/**
		 * A list that was never created is already unset, so there is nothing to clear.
		 */
		public void unsetReviews() {
			if (reviews != null)
				((InternalEList.Unsettable)reviews).unset();
		}

		/**
		 * A null list reports false, so a result whose reviews were never touched counts as unset.
		 */
		public boolean isSetReviews() {
			if ((reviews != null) && ((InternalEList.Unsettable)reviews).isSet())
				return true;
			return false;
		}

		public Object eGet(int featureID, boolean resolve, boolean coreType) {
			switch (featureID) {
				case 0:
					return getReviews();
			}
			return super.eGet(featureID, resolve, coreType);
		}

		public void eSet(int featureID, Object newValue) {
			switch (featureID) {
				case 0:
					// Replaces the contents rather than the list instance, so holders of an
					// earlier getReviews() reference see the new values. The new value must be a
					// Collection.
					getReviews().clear();
					getReviews().addAll((Collection)newValue);
					return;
			}
			super.eSet(featureID, newValue);
		}

		public void eUnset(int featureID) {
			switch (featureID) {
				case 0:
					unsetReviews();
					return;
			}
			super.eUnset(featureID);
		}

		public boolean eIsSet(int featureID) {
			switch (featureID) {
				case 0:
					return isSetReviews();
			}
			return super.eIsSet(featureID);
		}

	} //CodeReviewSearchResultImpl
