/*
 * Lazily creates and caches a label provider, an artifact type manager and an event type manager
 * for a repository server service, and disposes of them when the service is deactivated. The label
 * provider is built on top of the artifact type manager, so the first call to
 * getServerLabelProvider also creates that manager. A field that deactivate sets back to null is
 * rebuilt on the next getter call.
 */
package com.ibm.team.foundation.service.internal;

import com.ibm.team.foundation.common.IArtifactTypeManager;
import com.ibm.team.foundation.common.IEventTypeManager;
import com.ibm.team.foundation.service.IFoundationServerService;
import com.ibm.team.foundation.service.IServerLabelProvider;
import com.ibm.team.repository.service.AbstractService;

/**
 * Provides foundation-related service methods for a repository server.
 */
public class FoundationServerService extends AbstractService implements IFoundationServerService {

	private ServerStandardLabelProvider fLabelProvider;
	private ServerArtifactTypeManager fArtifactTypeManager;
	private ServerEventTypeManager fEventTypeManager;
	
	/**
	 * Default Constructor
	 */
	public FoundationServerService() {
		super();
	}
	
	public IServerLabelProvider getServerLabelProvider() {
		if (fLabelProvider == null) {
			// The provider maps elements to artifact types through this manager; if the manager
			// does not exist yet, this call creates it.
			fLabelProvider = new ServerStandardLabelProvider(getArtifactTypeManager());
		}
		return fLabelProvider;
	}

	public IArtifactTypeManager getArtifactTypeManager() {
		if (fArtifactTypeManager == null) {
			fArtifactTypeManager = new ServerArtifactTypeManager(this);
		}
		return fArtifactTypeManager;
	}

	public IEventTypeManager getEventTypeManager() {
		if (fEventTypeManager == null) {
			fEventTypeManager = new ServerEventTypeManager(this);
		}
		return fEventTypeManager;
	}

	@Override
	protected void deactivate() {
		if (fLabelProvider != null) {
			// Disposing the label provider stops its registry's extension readers and the provider
			// descriptors that registry holds.
			fLabelProvider.dispose();
			fLabelProvider = null;
		}
		if (fArtifactTypeManager != null && !fArtifactTypeManager.isDisposed()) {
			fArtifactTypeManager.dispose();
			// Setting the field to null lets a later getArtifactTypeManager call build a new
			// manager.
			fArtifactTypeManager = null;
		}
		if (fEventTypeManager != null && !fEventTypeManager.isDisposed()) {
			fEventTypeManager.dispose();
			fEventTypeManager = null;
		}
	}
}
