/*
 * Records which planning attributes a plan element has defined, as a set keyed by attribute id,
 * and reports which attributes from a requested list that set lacks. A profile is built either
 * from an explicit identifier list through from, or by scanning every attribute of the element's
 * plan model through compute. matches and computeMissing then compare a requested list against it.
 * The static helpers work on element arrays directly, calling isDefined on each element.
 */
package com.ibm.team.apt.shared.client.internal.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;

class PlanElementProfile extends DojoObject {

	/**
	 * Returns true for an empty array, because no element can fail the check, and stops at the
	 * first element that lacks the attribute.
	 */
	public static boolean isInitializedForAll(IPlanningAttributeIdentifier attribute, IPlanElement[] planElements) {
		for (int i= 0; i < planElements.length; i++) {
			if (!planElements[i].isDefined(attribute)) {
				return false;
			}
		}
		return true;
	}
	
	public static IPlanElement[] subsetOfInitialized(IPlanningAttributeIdentifier attribute, IPlanElement[] planElements) {
		return subsetOf(attribute, planElements, true);
	}
	
	public static IPlanElement[] subsetOfUninitialized(IPlanningAttributeIdentifier attribute, IPlanElement[] planElements) {
		return subsetOf(attribute, planElements, false);
	}
	
	/**
	 * Keeps each element whose isDefined result equals the flag, in input order, so the two public
	 * wrappers split the input between them.
	 */
	private static IPlanElement[] subsetOf(IPlanningAttributeIdentifier attribute, IPlanElement[] planElements, boolean initialized) {
		IPlanElement[] result= new IPlanElement[0];
		for (int i= 0; i < planElements.length; i++) {
			if (initialized == planElements[i].isDefined(attribute)) {
				JSArrays.push(result, planElements[i]);
			}
		}
		return result;
	}

	public static PlanElementProfile from(IPlanningAttributeIdentifier[] attributes) {
		return new PlanElementProfile(attributes);
	}
	
	public static PlanElementProfile compute(IPlanElement planElement) {
		IPlanModel planModel= planElement.getPlanModel();
		IPlanningAttribute[] allAttributes= planModel.getAllAttributes();
		IPlanningAttributeIdentifier[] attributes= new IPlanningAttributeIdentifier[0];
		for (IPlanningAttribute<?> attribute : allAttributes) {
			if (planElement.isDefined(attribute)) {
				JSArrays.push(attributes, attribute);
			}
		}
		return new PlanElementProfile(attributes);
	}
	
	private final JSMap<IPlanningAttributeIdentifier> fAttributes= new JSMap<IPlanningAttributeIdentifier>();

	/**
	 * Ids are the map keys, so two identifiers with the same id collapse into one entry and the
	 * later one wins.
	 */
	private PlanElementProfile(IPlanningAttributeIdentifier[] attributes) {
		for (IPlanningAttributeIdentifier identifier : attributes) {
			fAttributes.put(identifier.getId(), identifier);
		}
	}
	
	public boolean matches(IPlanningAttributeIdentifier[] attributes) {
		if (computeMissing(attributes).length == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The result follows the argument's order; an empty argument gives an empty result, so matches
	 * returns true for it.
	 */
	public IPlanningAttributeIdentifier[] computeMissing(IPlanningAttributeIdentifier[] attributes) {
		IPlanningAttributeIdentifier[] result= new IPlanningAttributeIdentifier[0];
		for (IPlanningAttributeIdentifier identifier : attributes) {
			if (!fAttributes.contains(identifier.getId())) {
				JSArrays.push(result, identifier);
			}
		}
		return result;
	}
}
