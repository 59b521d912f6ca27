/*
 * Describes one change set offered for delivery: its concept, title, state and creator, the URIs
 * of change sets listed as gap dependencies, and an integer order. The fields are public and set
 * directly. The dependency list starts empty, and order starts at 0 until assigned.
 */
package com.ibm.team.vvc.shared.core.models.deliver;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUriCollection;
import com.ibm.team.vvc.shared.core.models.ChangeSetInfo;

import java.util.ArrayList;
import java.util.List;

public class DeliverableChangeset {
	@RdfPersistent("http://galbenia.net/ns/vvc#concept")
	public String changesetConcept;
	
	@RdfPersistent("http://purl.org/dc/terms/title")
	public String title;

	@RdfPersistent("http://galbenia.net/ns/vvc#state")
	public ChangeSetInfo.States state;
	
	@RdfPersistent("http://purl.org/dc/terms/creator")
	public String creator;

	@RdfPersistentUriCollection("http://galbenia.net/ns/vvc/deliver#gapDependentChangesets")
	public List<String> gapDependentChangesets = new ArrayList<String>();
	
	@RdfPersistent("http://galbenia.net/ns/vvc/deliver#order")
	public int order;
	

}
