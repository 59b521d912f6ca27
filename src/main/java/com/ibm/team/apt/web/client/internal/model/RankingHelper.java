/*
 * Builds a synthetic SEQUENCEVALUE planning attribute description from another attribute
 * description, to serve as that attribute's ranking sequence attribute. A single shared instance
 * is exposed as INSTANCE.
 */
package com.ibm.team.apt.web.client.internal.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.web.client.internal.dto.ParameterDTO;
import com.ibm.team.apt.web.client.internal.dto.PlanAttributeDTO;
import com.ibm.team.apt.web.client.internal.items.planning.PlanningAttributeDescription;

public class RankingHelper extends DojoObject {

	public static final RankingHelper INSTANCE= new RankingHelper();

	/**
	 * Returns an attribute description that contains a ranking sequence attribute.
	 * 
	 * @param description An attribute description
	 * @return An attribute description that contains a ranking sequence attribute.
	 */
    public IPlanningAttributeDescription getHelperAttributeDescription(final IPlanningAttributeDescription description) {
		// The only parameter carries the source description's synAttributeItemId value under the
		// key itemId.
		ParameterDTO param= new ParameterDTO();
		param.key= "itemId";
		param.value= description.getParameter("synAttributeItemId");
		PlanAttributeDTO source= new PlanAttributeDTO();
		// The id joins the source's attribute parameter, a dot and the suffix constant, so
		// attribute "x" gives "x." followed by the suffix; the item id reuses the same string.
		source.id= NLS.bind("${0}.${1}", description.getParameter("attribute"), RANKING_SEQUENCE_ATTRIBUTE_ID_SUFFIX);
		source.itemId= source.id;
		source.itemType= ItemType.PlanningAttributeDesc.getQualifiedName();
		source.attributeType= PlanningAttributeType.SEQUENCEVALUE.name();
		source.parameters= new ParameterDTO[] { param };
		return new PlanningAttributeDescription(source);
	}
	
    public final String IMPLEMENTATION_NAME= "com.ibm.team.apt.shared.client.RankingAttribute";
    /**
     * Suffix appended after the dot to form the helper description's id; as an instance field, it
     * is set by the time the method runs.
     */
    public final String RANKING_SEQUENCE_ATTRIBUTE_ID_SUFFIX= "_pm7NmRYUEd6L1tNIGdz5qQ";
}
