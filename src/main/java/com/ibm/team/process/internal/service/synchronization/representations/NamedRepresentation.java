/*
 * A representation that carries a name plus summary and description data and a URL. It extends
 * AbstractRepresentation directly, not ProcessItemRepresentation. The description is referenced by
 * a URL and a part name and is not written inline, which matches the URL and part-name pairing in
 * AttachmentRepresentation and ProcessDataEntryRepresentation.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("named-process-element")
public class NamedRepresentation extends AbstractRepresentation {

    /**
     * The name is written as an attribute; every other field is an element.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Attribute("name")
    public String name;
    
    /**
     * Inline short text, unlike the full description, which is reached through the two fields
     * below.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element
    public String summary;

    /**
     * With descriptionPartName, locates the description content; a reader needs both to fetch it.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("description-url")
    public String descriptionURL;
    
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("description-part-name")
    public String descriptionPartName;

    /**
     * The item's own location, separate from the description's URL.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("url")
    public String url;
}
