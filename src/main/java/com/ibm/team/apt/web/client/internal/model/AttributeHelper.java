/*
 * Builds helper attribute descriptions from a given planning attribute description. Each builder
 * fills a fresh PlanAttributeDTO with an id, item type, attribute type and one parameter, then
 * wraps it in a PlanningAttributeDescription. isRanking recognizes the two ranking implementation
 * names. The reference and work-item builders return null when their required parameter is absent.
 * The class keeps only final strings, so one shared INSTANCE is exposed.
 */
package com.ibm.team.apt.web.client.internal.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.web.client.internal.dto.ParameterDTO;
import com.ibm.team.apt.web.client.internal.dto.PlanAttributeDTO;
import com.ibm.team.apt.web.client.internal.items.planning.PlanningAttributeDescription;

public class AttributeHelper extends DojoObject {

	public static final AttributeHelper INSTANCE= new AttributeHelper();
	
	private final String RANKING_IMPLEMENTATION_NAME= "com.ibm.team.apt.shared.client.RankingAttribute"; //$NON-NLS-1$
	private final String NEW_RANKING_IMPLEMENTATION_NAME= "com.ibm.team.apt.shared.client.NewRankingAttribute"; //$NON-NLS-1$
	
	public boolean isRanking(String implementation) {
		// Only these two implementation names match; any other value, including null, yields
		// false.
		if (RANKING_IMPLEMENTATION_NAME == implementation || NEW_RANKING_IMPLEMENTATION_NAME == implementation) {
			return true;
		}
		return false;
	}
	
	public IPlanningAttributeDescription getRankingHelperAttributeDescription(IPlanningAttributeDescription description) {
		ParameterDTO param=new ParameterDTO();
		param.key="itemId"; //$NON-NLS-1$
		// The helper's single itemId parameter carries the source's synAttributeItemId parameter
		// value.
		param.value=description.getParameter("synAttributeItemId"); //$NON-NLS-1$
		
		PlanAttributeDTO helper=new PlanAttributeDTO();
		// The id is formatted from the source's attribute parameter and a fixed suffix, and the
		// same value is reused as itemId.
		helper.id=NLS.bind("${0}.${1}", description.getParameter("attribute"), "_pm7NmRYUEd6L1tNIGdz5qQ");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		helper.itemId=helper.id;
		helper.itemType=ItemType.PlanningAttributeDesc.getQualifiedName();
		helper.attributeType=PlanningAttributeType.SEQUENCEVALUE.name();
		helper.parameters=new ParameterDTO[] { param };
		return new PlanningAttributeDescription(helper);
	}

	public final String REFERENCE_IMPLEMENTATION_NAME= "com.ibm.team.apt.client.ReferenceAttribute"; //$NON-NLS-1$
	
	public IPlanningAttributeDescription getReferenceHelperAttributeDescription(IPlanningAttributeDescription description) {
		// isMaster holds only when the parameter equals the text "true". Any other value,
		// including none, skips the helper and returns null.
		boolean isMaster = description.getParameter("isMaster") == String.valueOf(true); //$NON-NLS-1$
		
		if(isMaster){
		ParameterDTO param=new ParameterDTO();
		param.key="linkType"; //$NON-NLS-1$
		param.value=description.getParameter(param.key );
		
		PlanAttributeDTO helper=new PlanAttributeDTO();
		// The last id segment falls back to the source id when no linkType is set, giving for
		// example planning, linkType, <source id>.
		helper.id=CombinedIdentifier.of(new Object[] { "planning", "linkType", param.value != null ? param.value : description.getId() }); //$NON-NLS-1$ //$NON-NLS-2$
		helper.itemId=helper.id;
		helper.itemType=ItemType.PlanningAttributeDesc.getQualifiedName();
		helper.attributeType=PlanningAttributeType.VOID.name();
		helper.implementation="com.ibm.team.apt.web.client.internal.model.attributes.LinkAttribute"; //$NON-NLS-1$
		helper.parameters=new ParameterDTO[] { param };
		return new PlanningAttributeDescription(helper);
		}
		else
		return null;
	}	

	public final String PLANNING_WORK_ITEM_ATTR_IMPLEMENTATION_NAME= "com.ibm.team.apt.client.BuiltInAttribute"; //$NON-NLS-1$

	public IPlanningAttributeDescription getPlanningWorkItemHelperAttributeDescription(IPlanningAttributeDescription description) {
		ParameterDTO param=new ParameterDTO();
		param.key="itemId"; //$NON-NLS-1$
		param.value= description.getParameter(param.key);
		
		// Without an itemId parameter the helper has nothing to refer to, so no description is
		// built.
		if (param.value == null) {
			return null;
		}
		
		PlanAttributeDTO helper=new PlanAttributeDTO();
		// The id joins the source id with "helper". Because internal is set, this helper is marked
		// as an internal attribute rather than one built from user input.
		helper.id=CombinedIdentifier.of(new Object[] { description.getId(), "helper" }); //$NON-NLS-1$
		helper.itemId=helper.id;
		helper.itemType=ItemType.PlanningAttributeDesc.getQualifiedName();
		helper.attributeType=PlanningAttributeType.ITEM.name();
		helper.internal = true;
		helper.implementation="com.ibm.team.apt.web.client.internal.model.attributes.workitems.PlanningWorkItemAttributeAttribute"; //$NON-NLS-1$
		helper.parameters=new ParameterDTO[] { param };
		return new PlanningAttributeDescription(helper);
	}
}
