/*
 * A collision type that inherits fieldName, its set flag and its reflective access. Only the
 * EClass it reports differs.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto.impl;

import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;
import com.ibm.team.filesystem.reviews.common.internal.dto.MetadataCollision;

import org.eclipse.emf.ecore.EClass;

public class MetadataCollisionImpl extends CodeReviewUpdateCollisionImpl implements MetadataCollision {
	
		protected MetadataCollisionImpl() {
			super();
		}

		/**
		 * This makes reflective callers see METADATA_COLLISION instead of the parent class.
		 */
		protected EClass eStaticClass() {
			return DtoPackage.Literals.METADATA_COLLISION;
		}

	} //MetadataCollisionImpl
