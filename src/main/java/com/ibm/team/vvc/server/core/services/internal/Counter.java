package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.core.models.AbstractModel;

/**
 * Persisted counter, holding the next unused resource identifier.
 * Identifiers are reserved in blocks, so the stored value is only
 * modified once per reserved block.
 */
public class Counter extends AbstractModel {
	
	/**
	 * Stored as a decimal string; CounterService parses it with Long.parseLong.
	 */
	@RdfPersistent("http://galbenia.net/ns/vvc#counter")
	public String counter;
	
	public Counter(){
		
	}
	
	public Counter(String uri, String counter){
		this.counter=counter;
		
		setUri(uri);
	}
}
