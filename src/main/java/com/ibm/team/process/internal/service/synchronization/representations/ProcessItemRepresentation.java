/*
 * Extends NamedRepresentation with an element id and two nested containers for boolean and string
 * state extensions. ProjectLinkRepresentation, ReadAccessListRepresentation and
 * TimelineRepresentation subclass this type and inherit all three fields.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("process-item-element")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class ProcessItemRepresentation extends
		NamedRepresentation {

    /**
     * This string is distinct from any other id field a subclass adds, such as the separate id
     * element in TimelineRepresentation.
     */
    @Element("element-id")   
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String elementID;

    @Element("boolean-extensions")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public BooleanStateExtensionsRepresentation booleanExtensions;

    /**
     * Holds a StringStateExtensionsRepresentation, whose array holds
     * StringStateExtensionRepresentation entries that each carry a typed-value string.
     */
    @Element("string-extensions")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public StringStateExtensionsRepresentation stringExtensions;
    
    
	public ProcessItemRepresentation() {
	}

}
