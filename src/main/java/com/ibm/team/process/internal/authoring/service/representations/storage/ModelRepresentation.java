/*
 * Common content of stored models, which adds text content references, a presentations block and
 * an archived value to the basic resource fields.
 */
package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;

public abstract class ModelRepresentation extends BasicResourceRepresentation {

    @ElementList
    @Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
    public TextContentReferenceRepresentation[] textContents;
	
        @Element
	@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public PresentationsModelRepresentation presentations;
        
        /**
         * Here archived is written as an element, while groupings carry it as an attribute.
         */
        @Element
        @Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
        public String archived;
	
}
