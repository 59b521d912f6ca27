/*
 * Answers label text and image URL requests for any element. It maps the element to an artifact
 * type with the artifact type manager, then delegates to the label provider contributed for that
 * type through a ServerLabelProviderRegistry it owns. handles reports whether such a provider
 * exists and turns lookup failures into false. The text and image methods reject null elements.
 * They rethrow TeamRepositoryException and runtime exceptions from the delegate unchanged and wrap
 * any other exception. dispose stops the registry.
 */
package com.ibm.team.foundation.service.internal;

import com.ibm.team.foundation.common.IArtifactType;
import com.ibm.team.foundation.common.IArtifactTypeManager;
import com.ibm.team.foundation.service.IServerLabelProvider;
import com.ibm.team.foundation.service.ServerLabelProviderContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.net.URL;

/**
 * Internal implementation of {@link IServerLabelProvider}.
 *
 */
public class ServerStandardLabelProvider implements IServerLabelProvider  {

	/**
	 * A shared default context that the one-argument getText passes along.
	 */
	private static final ServerLabelProviderContext SERVER_LABEL_PROVIDER_CONTEXT = new ServerLabelProviderContext(1);

	private ServerLabelProviderRegistry fRegistry; 
	private IArtifactTypeManager fArtifactTypeManager; 
			
	public ServerStandardLabelProvider(IArtifactTypeManager artifactTypeManager) {	
		fArtifactTypeManager = artifactTypeManager;
		// Each instance owns its own registry, whose extension readers start in its constructor;
		// dispose stops them.
		fRegistry = new ServerLabelProviderRegistry();
	}
	
	private IServerLabelProvider getCommonLabelProviderForType(IArtifactType type) throws TeamRepositoryException {
		// Each call starts the bound descriptor again; a missing binding or contribution surfaces
		// as a TeamRepositoryException.
		return fRegistry.createLabelProviderForType(type);
	}
	
	public boolean handles(Object element) {

		if (element == null) {
			throw new IllegalArgumentException(Messages.getString("ServerStandardLabelProvider.ERROR_ELEMENT_NULL")); //$NON-NLS-1$
		}

		try {
			IArtifactType type = fArtifactTypeManager.mapElementToType(element);
			return fRegistry.hasCommonLabelProvider(type);

		} catch (TeamRepositoryException e) {
			// A TeamRepositoryException from type mapping or from the binding lookup yields false
			// instead of propagating.
			return false;
		}
	}

	public String getText(Object element) throws TeamRepositoryException {
		return getText(SERVER_LABEL_PROVIDER_CONTEXT, element);
	}
	
	public String getText(ServerLabelProviderContext context, Object element) throws TeamRepositoryException {

		if (element == null) {
			throw new IllegalArgumentException(Messages.getString("ServerStandardLabelProvider.ERROR_ELEMENT_NULL")); //$NON-NLS-1$
		}
		if (context == null) {
			throw new IllegalArgumentException(Messages.getString("ServerStandardLabelProvider.ERROR_CONTEXT_NULL")); //$NON-NLS-1$
		}

		IArtifactType type = fArtifactTypeManager.mapElementToType(element);
		IServerLabelProvider labelProvider = getCommonLabelProviderForType(type);
		
		// Only the delegate's own call is guarded: the mapping and lookup exceptions above
		// propagate directly, and only checked exceptions other than TeamRepositoryException get
		// wrapped.
		try {
			String text = labelProvider.getText(context, element);
			if (text == null) {
				// A null text from the delegate is treated as an error; the message names both the
				// bound contribution id and the type id.
				String contributionId = fRegistry.getLabelProviderIdForType(type);
				String msg = NLS.bind(Messages.getString("ServerStandardLabelProvider.ERROR_RETURN_NULL"), contributionId, type.getId()); //$NON-NLS-1$
				throw new TeamRepositoryException(msg.toString());
			}
			return text;
		} catch (TeamRepositoryException e) {
			throw e;
		} catch (Exception e) {
			if (e instanceof RuntimeException)
				 throw (RuntimeException)e;
			
			throw new TeamRepositoryException(e);
		}
	}

	public URL getImageUrl(Object element) throws TeamRepositoryException {
		return getImageUrl(element, null, true);
	}

	public URL getImageUrl(Object element, URL missingImageUrl) throws TeamRepositoryException {
		return getImageUrl(element, missingImageUrl, false);
	}
	
	/**
	 * useDefaultIconUri picks the fallback used when the delegate returns null. True gives the
	 * type's default icon URI, as the one-argument form asks for. False gives the caller's
	 * missingImageUrl, which may itself be null.
	 */
	private URL getImageUrl(Object element, URL missingImageUrl, boolean useDefaultIconUri) throws TeamRepositoryException {
		
		if (element == null) {
			throw new IllegalArgumentException(Messages.getString("ServerStandardLabelProvider.ERROR_ELEMENT_NULL")); //$NON-NLS-1$
		}
		IArtifactType type = fArtifactTypeManager.mapElementToType(element);
		IServerLabelProvider labelProvider = getCommonLabelProviderForType(type);
		try {
			URL imageUrl = labelProvider.getImageUrl(element);
			if (imageUrl != null) {
				return imageUrl;
			} else if (!useDefaultIconUri) {
				return missingImageUrl;
			} else {
				return type.getDefaultIconUri();
			}
		} catch (TeamRepositoryException e) {
			throw e;
		} catch (Exception e) {
			if (e instanceof RuntimeException)
				 throw (RuntimeException)e;
			
			throw new TeamRepositoryException(e);
		}
	}

	public void dispose() {
		// Stops the registry's readers and every descriptor it holds; the registry is not
		// recreated afterwards.
		fRegistry.dispose();
	}
}
