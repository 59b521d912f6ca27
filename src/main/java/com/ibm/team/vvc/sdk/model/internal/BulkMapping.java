/*
 * Collects concept-to-version pairs under a title in memory, holding them in a BulkMappings model
 * without any server call. A Workspace later reads the title and the pairs through getTitle and
 * getMappings and commits them.
 */
package com.ibm.team.vvc.sdk.model.internal;

import com.ibm.team.vvc.sdk.model.IBulkMapping;
import com.ibm.team.vvc.shared.core.models.BulkMappings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BulkMapping implements IBulkMapping {
	
	private BulkMappings bulkmapping = new BulkMappings();
	
	public BulkMapping(String title)
	{
		bulkmapping.description = title;
	}

	@Override
	public void addMappings(Map<String, String> mappings) {
		Iterator<Map.Entry<String, String>> it = mappings.entrySet().iterator();
		
		while (it.hasNext())
		{
			Map.Entry<String, String> entry = it.next();
			String concept = entry.getKey();
			String version = entry.getValue();
			
			this.bulkmapping.mappings.add(new com.ibm.team.vvc.shared.core.models.BulkMapping(concept, version));
		}
		
	}

	@Override
	public void removeVersionsFor(Collection<String> conceptUris) {
		// A null version marks the concept for removal. Because getMappings builds a HashMap, a
		// later entry for the same concept wins: addMappings {a→v1} followed by removeVersionsFor
		// [a] yields a→null.
		for(String concept : conceptUris)
			this.bulkmapping.mappings.add(new com.ibm.team.vvc.shared.core.models.BulkMapping(concept,null));
		
	}

	@Override
	public Map<String, String> getMappings() {
		Map<String, String> mappings = new HashMap<String, String>(bulkmapping.mappings.size());
		for(com.ibm.team.vvc.shared.core.models.BulkMapping mapping : bulkmapping.mappings)
			mappings.put(mapping.concept, mapping.version);
		return mappings;
	}

	@Override
	public String getTitle() {
		return this.bulkmapping.description;
	}

	@Override
	public void setTitle(String title) {
		this.bulkmapping.description = title;
		
	}

}
