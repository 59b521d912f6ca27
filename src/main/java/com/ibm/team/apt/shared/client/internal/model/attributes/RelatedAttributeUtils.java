package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.IWorkItem;

/**
 * Helper class to avoid scattering Related line specific logic throughout the code. See also HumanReadableNewRankingAttribute.
 */

public class RelatedAttributeUtils extends DojoObject {

	/**
	 * Helper method to test, if a reference indicates that the related line is used.
	 * 
	 * @param attributeIdentifier
	 */
	public static boolean isRelatedReference(IPlanningAttributeIdentifier attributeIdentifier) {
		// attributeIdentifier must be non-null.
		return (IPlanItem.RELATED.getId() == attributeIdentifier.getId());
	}

	/**
	 * Check if the given elements are related in a way, that "parentCandidate" is assigned the parent of "testedChildElement"
	 * 
	 * @param parentCandidate
	 * @param testedChildElement
	 */
	public static boolean isRelatedParent(IPlanElement parentCandidate, IPlanElement testedChildElement) {
		// A null candidate is never a parent. Between two positive ids the lower one is the
		// parent; for example, 5 is a parent of 9. A positive child never has a non-positive
		// parent. A non-positive child takes any non-negative candidate as parent. Two negative
		// ids are ordered by locale comparison of their id labels.
		boolean isParentElement = false;
		if(parentCandidate != null) {
			int parentCandidateId = (Integer) parentCandidate.getAttributeValue(IPlanItem.ID);
			int testedChildElementId = (Integer) testedChildElement.getAttributeValue(IPlanItem.ID);
			if(testedChildElementId > 0) {
				if(parentCandidateId > 0) {
					isParentElement = parentCandidateId < testedChildElementId;
				} else {
					isParentElement = false;
				}
			} else {
				if(parentCandidateId < 0) {
					IPlanItem elementPlanItem = parentCandidate.getAdapter(IPlanItem.class);
					IWorkItem elementWi = elementPlanItem.getWorkItem();
					String elementIdLabel = elementWi.getIdLabel();
					IPlanItem testedChildElementPlanItem = testedChildElement.getAdapter(IPlanItem.class);
					IWorkItem testedChildElementWi = testedChildElementPlanItem.getWorkItem();
					String testedChildElementIdLabel = testedChildElementWi.getIdLabel();
					isParentElement = JSStrings.localeCompare(elementIdLabel, testedChildElementIdLabel) < 0;
				} else {
					isParentElement = true;
				}
			}
		}
		return isParentElement;
	}

	/**
	 * For the given PlanElement, test its Related references if the contain a PlanElement that is assignable as parent
	 * 
	 * @param testedPlanElement
	 * @return true, if {@link #isRelatedParent} returns true at least once
	 */
	public static boolean hasRelatedParents(IPlanElement testedPlanElement) {

		// business rule: we can only reference relations 'upwards'
		// if planElement with a positive ID has a negative ID in the relations, this relation is not considered if planElement has a negative ID as well, the reference to a positive ID
		// counts

		IReferences references = (IReferences) testedPlanElement.getAttributeValue(IPlanItem.RELATED);
		// Unlike getRelatedParentRefs, this expects a non-null RELATED value.
		IReference[] allReferences = references.getReferences();
		if(allReferences.length == 0) {
			return false;
		} else {
			IPlanModel planModel = testedPlanElement.getPlanModel();
			for(IReference reference: allReferences) {
				// Stops at the first reference that qualifies as a parent.
				boolean relatedParent = isRelatedParent(planModel.getPlanElementByReference(reference), testedPlanElement);
				if(relatedParent) {
					return true;
				}
			}

		}
		return false;
	}

	public static IReference[] getRelatedParentRefs(IPlanElement testedPlanElement) {

		IReference[] relatedRefs = new IReference[0];

		IReferences references = (IReferences) testedPlanElement.getAttributeValue(IPlanItem.RELATED);
		// A null RELATED value is treated as having no references.
		IReference[] allReferences = references != null ? references.getReferences() : new IReference[0];
		if(allReferences.length == 0) {
			return relatedRefs;
		} else {
			IPlanModel planModel = testedPlanElement.getPlanModel();
			for(IReference reference: allReferences) {
				boolean relatedParent = isRelatedParent(planModel.getPlanElementByReference(reference), testedPlanElement);
				if(relatedParent) {
					// Pushed onto the array in place; the result lists only the references that
					// qualify as parents.
					JSArrays.push(relatedRefs, reference);
				}
			}
		}

		return relatedRefs;
	}

	/**
	 * For the given PlanElement, test its Related references if the contain a parent element that is assignable as declared parent for HumanReadableNewRanking
	 * 
	 * @param presumedParent
	 * @param testedPlanElement
	 * @return true if the given parent is referenced from the Related references and the rules specified also in isRelatedParent() match up
	 */
	public static boolean isMatchingParent(IPlanElement presumedParent, IPlanElement testedPlanElement) {

		// A null parent means the element is a root, which holds only when it has no qualifying
		// related parent.
		if(presumedParent == null) {
			// no parent, confirm if no parent is allowed
			return !hasRelatedParents(testedPlanElement);
		}

		IReferences references = (IReferences) testedPlanElement.getAttributeValue(IPlanItem.RELATED);
		IReference[] allReferences = references.getReferences();
		if(allReferences.length == 0) {
			return false;
		} else {
			IPlanModel planModel = testedPlanElement.getPlanModel();
			for(IReference reference: allReferences) {
				boolean relatedParent = isRelatedParent(planModel.getPlanElementByReference(reference), testedPlanElement);
				// The reference must qualify as a parent and point to the presumed parent by item
				// id.
				if(relatedParent && reference.getItemHandle().getItemId() == presumedParent.getIdentifier()) {
					return true;
				}
			}

		}
		// given presumed parent is not connected to the child element
		if(presumedParent == null) {
			return true;
		}

		return false;
	}

}
