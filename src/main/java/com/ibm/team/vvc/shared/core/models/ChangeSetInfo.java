/*
 * Summary view of a change set whose public fields are read and written by RdfSerializer through
 * their annotations: title, description, state, completion time kept as a plain string, end point
 * URI and concept. Its nested States enum is separate from ChangeSet.States.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class ChangeSetInfo extends AbstractModel {

    @RdfPersistent("http://purl.org/dc/terms/title")
    public String title;
    
    @RdfPersistent("http://purl.org/dc/terms/description")
    public String description;

    @RdfPersistent("http://galbenia.net/ns/vvc#state")
	public States state;

    @RdfPersistent("http://galbenia.net/ns/vvc#completionTime")
    public String completed;

    @RdfPersistentUri("http://galbenia.net/ns/vvc#endPoint")
    public String endPoint;
    
    @RdfPersistent("http://galbenia.net/ns/vvc#concept")
    public String changesetConcept;
    
	public static enum States {
		IN_PROGRESS, COMPLETED, COMMITTED 
	}
	
}
