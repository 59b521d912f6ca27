/*
 * Describes one process attachment: a ProcessItemRepresentation plus the URL and part name of its
 * content and a path string. AttachmentsRepresentation collects these under
 * ProcessContainerRepresentation.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("attachment")
public class AttachmentRepresentation extends ProcessItemRepresentation {

    /**
     * Together with partName, follows the same URL and part-name pairing that NamedRepresentation
     * and ProcessDataEntryRepresentation use.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("content-url")
    public String contentUrl;

    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("part-name")
    public String partName;
    
    /**
     * Element with no explicit name, unlike the two fields above.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element
    public String path;
}
