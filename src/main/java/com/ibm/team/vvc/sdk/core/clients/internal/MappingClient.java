/*
 * Creates mappings that link a concept to a point, optionally through a baseline or change set,
 * and posts a request that turns mapping skipping on.
 */
package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.shared.core.models.Mapping;

public class MappingClient extends AbstractVvcClient<Mapping> {
	public MappingClient(IRequestExecutor executor){
		super(executor, Mapping.class);
	}
	
	/**
	 * Relative path, appended to the executor's base URL by doPost.
	 */
	private static final String SkipEnabled = "mappings/skipEnabled";
	
	public Mapping create(String conceptUri, String baselineOrChangeSetUri, String pointUri) {
		if(conceptUri == null) {
			throw new IllegalArgumentException("conceptUri is null");
		}
		// The baselineOrChangeSetUri argument is optional and is set as is, even when null.
		if(pointUri == null) {
			throw new IllegalArgumentException("pointUri is null");
		}
		Mapping mapping = new Mapping();
		mapping.setConcept(conceptUri);
		mapping.setVersion(baselineOrChangeSetUri);
		mapping.setPoint(pointUri);
		this.create(mapping);
		return mapping;
	}

	
	public void setSkipMappings(){
		// Sends no body and no handler, and the method itself reads nothing from the response.
		doPost(MappingClient.SkipEnabled, true, null, null);
	}
	
	@Override
	public String toString(Mapping mapping) {
		return String.format("mapping %s %s --> %s, point %s",
				this.toStringUri(mapping.getUri()), this.toStringUri(mapping.getConcept()), this.toStringUri(mapping.getVersion()), this.toStringUri(mapping.getPoint()));
	}
}
