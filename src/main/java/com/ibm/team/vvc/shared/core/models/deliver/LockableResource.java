/*
 * Pairs a resource concept with a flag telling whether it is locked; the flag is false until
 * setLocked is called, and the accessors only read and write these two fields.
 */
package com.ibm.team.vvc.shared.core.models.deliver;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class LockableResource {

	@RdfPersistentUri("http://galbenia.net/ns/vvc#concept")
	private String concept;
	
	@RdfPersistent("http://galbenia.net/ns/vvc/deliver#isLocked")
	private boolean isLocked;

	public String getConcept() {
		return concept;
	}

	public void setConcept(String concept) {
		this.concept = concept;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	
	
}
