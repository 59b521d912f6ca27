package com.ibm.team.repository.service.vvc;

import java.util.HashMap;
import java.util.Map;

/**
 * Superclass for participants in {@link ILocalConfigurationManagementService}.
 * See their JavaDoc for an description of their functionality.
 */
public class LocalConfigurationManagementParticipant {
	
	public LocalConfigurationManagementParticipant() {
	}
	
	/**
	 * Convert some uris (by now, usually the subjects of the mapping to be created) and create appropriate wrappers.
	 * 
	 * @param artefactUri the context the uris are defined in, this can be considered unknown
	 * @param concepts artefact uri to item uri
	 * @return a map of version infos, empty by default
	 */
    public Map<String, IVersionInfo> getConceptAndVersionURIs(String artefactUri,
			Map<String, String> concepts) {
    	// The default contributes nothing. It returns a new empty map on each call, never null,
    	// and subclasses override it to supply mappings.
    	return new HashMap<String, IVersionInfo>();
    }


}
