/*
 * Stores one key-value entry of team data together with the URL of the contributor it belongs to.
 * All three parts are plain strings, and TeamDataRecordsRepresentation collects the records in an
 * array.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("team-data-record")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class TeamDataRecordRepresentation extends AbstractRepresentation  {

    @Element("contributor-url")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String contributorURL;
    
    /**
     * The field name dataValue differs from its element name "value", and dataKey likewise maps to
     * "key". Code uses the field names, while tagged data uses the short names.
     */
    @Element("value")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String dataValue;
    
    /**
     * This class does not check keys, so two records in one array may share the same key and
     * contributor.
     */
    @Element("key")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String dataKey;
    
    public TeamDataRecordRepresentation() {
	}

}
