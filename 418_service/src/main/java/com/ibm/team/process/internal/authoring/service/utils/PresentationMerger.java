/*
 * Replaces or adds one presentation view inside a stored model representation, taking the view
 * from a practice element's own model. The constructor finds the slot in the stored presentations
 * array whose type matches the element's public representation and remembers it. merge later
 * writes the element's view into that slot, or appends it when no slot matched. The slot index is
 * fixed at construction, so merge relies on the stored array not being replaced or reordered in
 * between.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.service.representations.storage.ModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PresentationsModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ViewModelRepresentation;

import java.util.Arrays;

public class PresentationMerger {

	/**
	 * Position of the matching view in the stored presentations array; -1 when the container or
	 * array is null or no entry matched.
	 */
	private int index = -1;

	private ViewModelRepresentation modelPresentation = null;
	
	private PracticeElement element;
	
	private ModelRepresentation modelRepresentation;
	
	public PresentationMerger(PracticeElement element, ModelRepresentation modelRepresentation) {
		this.element = element;
		this.modelRepresentation = modelRepresentation;
		
		if (modelRepresentation.presentations != null && modelRepresentation.presentations.presentations != null) {
			index = indexOf(modelRepresentation.presentations.presentations, element.getPublicRepresentation().presentationType);
			if (index != -1) {
				modelPresentation = (ViewModelRepresentation) modelRepresentation.presentations.presentations[index];
			}
		}

	}
	
	public ViewModelRepresentation getModelPresentation() {
		return modelPresentation;
	}

	/**
	 * Only the first presentation of the element's model is copied. Example: stored types
	 * [description, structure] and element type structure give index 1, and that entry is
	 * overwritten; with no match, the two-entry array is copied to length three and the view goes
	 * to index 2.
	 */
	public void merge() {
		ModelRepresentation newModel = element.getModelRepresentation();
		if (newModel.presentations != null && newModel.presentations.presentations != null &&
			newModel.presentations.presentations.length > 0) {
			Object newDescriptionView = newModel.presentations.presentations[0];
			if (index != -1) {
				modelRepresentation.presentations.presentations[index] = newDescriptionView;
			} else {
				if (modelRepresentation.presentations == null) {
					modelRepresentation.presentations = new PresentationsModelRepresentation();
				}
				if (modelRepresentation.presentations.presentations == null) {
					modelRepresentation.presentations.presentations = new Object[1];
					modelRepresentation.presentations.presentations[0] = newDescriptionView;
				} else {

					int len = modelRepresentation.presentations.presentations.length;
					modelRepresentation.presentations.presentations = Arrays.copyOf(
							modelRepresentation.presentations.presentations, len + 1);
					modelRepresentation.presentations.presentations[len] = newDescriptionView;
				}
			}
		}
	}

	/**
	 * Linear search that returns the first position holding a ViewModelRepresentation with an
	 * equal type; entries of other kinds are skipped.
	 */
	public static final int indexOf(Object[] presentations, String presentationType) {

		if (presentations != null) {
			int len = presentations.length;
			for (int i = 0; i < len; i++) {
				Object p = presentations[i];
				if (p instanceof ViewModelRepresentation) {
					ViewModelRepresentation presentation = (ViewModelRepresentation) p;
					if (presentationType.equals(presentation.type)) {
						return i;
					}
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

}
