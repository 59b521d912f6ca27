/*
 * Adapts an active resource into a serializer advisor that leaves out short-lived resources by
 * comparing the resource's duration with the minimum duration threshold in the serializer options.
 */
package com.ibm.team.server.monitoring.resources.advisors.internal;

import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.advisors.IResourceSerializerAdvisor;
import com.ibm.team.server.monitoring.resources.serialize.ISerializer;

public class ActiveResourceSerializerAdvisor implements
		IResourceSerializerAdvisor {

	IActiveResource resource = null;
	
	public ActiveResourceSerializerAdvisor(IActiveResource resource) {
		super();
		this.resource = resource;
	}

	@Override
	public boolean shouldSerialize(ISerializer.Options options) {
		long duration = resource.getDuration();
		
		// A duration of -1 always passes. For example, with a threshold of 100, a duration of 40
		// is skipped and a duration of 100 is kept.
		if(duration != -1 && duration < options.minDurationThreshold)
			return false;
		else
			return true;
	}

}
