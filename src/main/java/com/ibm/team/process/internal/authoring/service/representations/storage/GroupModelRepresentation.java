/*
 * Storage model of a jtp:grouping element, a labelled node whose children mix further groupings
 * with practice and practice element references, which forms a tree.
 */
package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.MixedElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * <code>&lt;jtp:grouping&gt;</code>
 */
@Representation("grouping")
@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class GroupModelRepresentation extends LabelModelRepresentation {

    /**
     * Because GroupModelRepresentation lists itself, groupings nest to any depth, and the entries
     * are untyped Objects that need instanceof checks.
     */
    @MixedElementList({
    	GroupModelRepresentation.class, 
    	PracticeElementModelReferenceRepresentation.class, 
    	PracticeModelReferenceRepresentation.class})
    @Namespace(prefix="", uri= "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
    public Object[] nodes;
    
    /**
     * Kept as a raw string attribute rather than a boolean.
     */
    @Attribute
    public String archived;
    
}
