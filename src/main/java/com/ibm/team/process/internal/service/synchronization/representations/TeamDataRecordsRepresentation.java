/*
 * Wraps an array of TeamDataRecordRepresentation objects, each holding a contributor URL, a key
 * and a value, so that a whole set of records can travel as one team-data-records element.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("team-data-records")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class TeamDataRecordsRepresentation extends  AbstractRepresentation {

    /**
     * Null until assigned, and no uniqueness of keys is enforced across entries.
     */
    @ElementList
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public TeamDataRecordRepresentation[] records;
    
    public TeamDataRecordsRepresentation() {
	}

}
