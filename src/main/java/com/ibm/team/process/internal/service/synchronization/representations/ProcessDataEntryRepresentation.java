/*
 * One keyed process data value whose content is referenced by a URL and a part name, not stored
 * inline. ProcessDataRepresentation collects these entries for a process container.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("process-data-entry")
public class ProcessDataEntryRepresentation extends AbstractRepresentation {

   /**
    * The data URL and the part name point to the same content, so a reader needs both to fetch it.
    */
   @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("data-url")
    public String dataURL;

    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("data-part-name")
    public String dataPartName;
    
    /**
     * Written under the name "key", although the field is named dataKey.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("key")
    public String dataKey;
}
