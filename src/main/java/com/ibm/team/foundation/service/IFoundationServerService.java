package com.ibm.team.foundation.service;

import com.ibm.team.foundation.common.IArtifactTypeManager;
import com.ibm.team.foundation.common.IEventTypeManager;

/**
 * Client interface to the service offered by the foundation services
 * 
 * 
 */
public interface IFoundationServerService {
	/**
	 * Provides an implementation of a server label provider, which provides
	 * a label for server items has defined by the plugins extending the
	 * server label provider contribution point
	 * @return an implementation of a server label provider
	 */
	public IServerLabelProvider getServerLabelProvider();
	
	/**
	 * @return an implementation of the artifact type manager, which provides
	 * informations on the artifact type as defined by plugins extending the
	 * artifact type contribution point 
	 */
	public IArtifactTypeManager getArtifactTypeManager();
	
	/**
	 * @return an implementation of the event type manager, which provides
	 * informations on the event type as defined by plugins extending the
	 * event type contribution point 
	 */
	public IEventTypeManager getEventTypeManager();
}
