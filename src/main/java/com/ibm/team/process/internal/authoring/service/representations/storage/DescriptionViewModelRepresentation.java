/*
 * Storage-side jtp:presentation element for a description view, which holds ordered section
 * models, and the condition on its type attribute separates it from other elements of the same
 * name.
 */
package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;
import com.ibm.team.process.internal.common.rest.representations.RepresentationCondition;
import com.ibm.team.process.internal.common.rest.representations.RepresentationConditionType;

/**
 * <code>&lt;jtp:presentation&gt;</code>
 */
@Representation("presentation")
@RepresentationCondition(type = RepresentationConditionType.ATTRIBUTE,
	name = "type", value = "description", namespace = @Namespace(
			prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"
	))
@Namespace(prefix="",uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class DescriptionViewModelRepresentation extends ViewModelRepresentation {
	
	/**
	 * Setting the inherited type means a new instance carries the same value that its
	 * RepresentationCondition matches on.
	 */
	public DescriptionViewModelRepresentation() {
		type = "description";
	}
	
    /**
     * Sections of the description, kept in document order.
     */
    @ElementList
    @Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
    public SectionModelRepresentation[] sections;

}
