/*
 * Models a jtp:section element as a label, inherited from LabelRepresentation, plus an ordered
 * list of child fields for the presentation view.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.LabelRepresentation;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * <code>&lt;jtp:section&gt;</code>
 */
@Representation("section")
@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class SectionRepresentation extends LabelRepresentation {

    /**
     * Child fields of the section, kept in array order as an element list in the JTP namespace.
     */
    @ElementList
    @Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
    public FieldRepresentation[] fields;
	
}
