/*
 * Holds the description of a process as five public string fields, each tagged with the jp
 * namespace. The name field is tagged as an attribute and the other four as elements, so callers
 * fill or read the fields directly.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("process-description")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class ProcessDescriptionRepresentation extends AbstractRepresentation 
{
    /**
     * Leaves every field null until it is assigned.
     */
    public ProcessDescriptionRepresentation() {
	}
    
    @Attribute("name")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String name;

    @Element
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String summary;

    /**
     * The field name differs from the tag value "description-url", so anything looking up this
     * value by name must use the tag.
     */
    @Element("description-url")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String descriptionURL;

    @Element("description-part-name")    
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String descriptionPartName;

    @Element("process-content-path")    
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String processContentPath;
    
}
