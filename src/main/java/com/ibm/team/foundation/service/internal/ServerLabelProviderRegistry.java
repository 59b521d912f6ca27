/*
 * Tracks two extension points in the "com.ibm.team.foundation.service" namespace. One supplies
 * server label provider contributions under an id; the other binds an artifact type id to a
 * contribution id. Two extension registry readers, started in the constructor, keep a map for each
 * point up to date as extensions are added and removed, and every map access holds one shared
 * lock. A lookup goes from type to type id, then to contribution id, then to descriptor, and
 * createLabelProviderForType starts that descriptor to get the implementation. dispose stops both
 * readers and then every stored descriptor.
 */
package com.ibm.team.foundation.service.internal;

import com.ibm.team.foundation.common.IArtifactType;
import com.ibm.team.foundation.service.IServerLabelProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Hold registration info for ServerLabelProviderContributions and their bindings.
 */
public class ServerLabelProviderRegistry {

	private static final Log LOGGER = LogFactory.getLog(ServerLabelProviderRegistry.class);
	
	private static final String EXT_POINT_COMMON_LABEL_PROVIDER = "serverLabelProvider"; //$NON-NLS-1$

	private static final String EXT_ATTRIBUTE_CONTRIBUTION_ID = "id"; //$NON-NLS-1$

	private static final String EXT_POINT_TYPE_BINDING = "serverLabelProviderTypeBinding"; //$NON-NLS-1$
	private static final String EXT_ATTRIBUTE_COMMON_LABEL_PROVIDER_ID = "serverLabelProviderId"; //$NON-NLS-1$
	private static final String EXT_ATTRIBUTE_ARTIFACT_TYPE_ID = "artifactTypeId"; //$NON-NLS-1$
	
	private ExtensionRegistryReader<ServerLabelProviderContribution> fLabelProviderReader;
	private ExtensionRegistryReader<ServerLabelProviderBinding> fBindingReader;

	/**
	 * Guards both maps below; the reader callbacks and the public lookups all synchronize on this
	 * one object.
	 */
	private Object fModelLock = new Object();

	/**
	 * Maps an artifact type id to a contribution id. A later binding for the same type id replaces
	 * the earlier one, and removing either binding drops the entry.
	 */
	private Map<String,String> fTypeIdToContributionId = new HashMap<String, String>();	
	/**
	 * Maps a contribution id to the descriptor of the child element that names the provider
	 * implementation; this map is not cleared on dispose.
	 */
	private Map<String,ExtensionServiceElementDescriptor<IServerLabelProvider>> fCommonLabelProviderContributions = new HashMap<String,ExtensionServiceElementDescriptor<IServerLabelProvider>>();

	/**
	 * The value the contribution reader keeps for each added extension and passes back to
	 * handleExtensionRemoved.
	 */
	public static class ServerLabelProviderContribution  {

		private String fId;
		private ExtensionServiceElementDescriptor<IServerLabelProvider> fExtensionServiceElementDescriptor;

		public ServerLabelProviderContribution(String id, ExtensionServiceElementDescriptor<IServerLabelProvider> extension) {
			fId = id;
			fExtensionServiceElementDescriptor = extension;
		}

		public String getId() {
			return fId;
		}

		public ExtensionServiceElementDescriptor<IServerLabelProvider> getExtensionServiceElementDescriptor() {
			return fExtensionServiceElementDescriptor;
		}
	}

	/**
	 * The value the binding reader keeps for each added binding; on removal, its stored artifact
	 * type id is the key that gets removed.
	 */
	public static class ServerLabelProviderBinding {

		private String fArtifactId;
		private String fServerLabelProviderId;

		public ServerLabelProviderBinding(String artifactTypeId, String serverLabelProviderId) {
			fArtifactId = artifactTypeId;
			fServerLabelProviderId = serverLabelProviderId;
		}

		public String getArtifactId() {
			return fArtifactId;
		}

		public String getServerLabelProviderId() {	
			return fServerLabelProviderId;
		}
	}

	/**
	 * Constructor that hooks the registry reader to monitor for configuration changes.
	 */
	public ServerLabelProviderRegistry() {

		fLabelProviderReader = new ExtensionRegistryReader<ServerLabelProviderContribution>(
				"com.ibm.team.foundation.service", EXT_POINT_COMMON_LABEL_PROVIDER) { //$NON-NLS-1$

			@Override
			protected ServerLabelProviderContribution handleExtensionAdded(
					IConfigurationElement element) throws Exception {
				String id = element.getAttribute(EXT_ATTRIBUTE_CONTRIBUTION_ID);

				IConfigurationElement[] children = element.getChildren();
				ExtensionServiceElementDescriptor<IServerLabelProvider> elementDescriptor = null;
				synchronized (fModelLock) {
					// Each child overwrites the entry under the same id. With children A and B,
					// only B's descriptor stays mapped and is returned. With no children, nothing
					// is stored and the returned contribution carries a null descriptor.
					for (IConfigurationElement child : children) {
						elementDescriptor = new ExtensionServiceElementDescriptor<IServerLabelProvider>(child, IServerLabelProvider.class);
						fCommonLabelProviderContributions .put(id, elementDescriptor);
					}
				}
				return new ServerLabelProviderContribution(id, elementDescriptor);
			}

			@Override
			protected void handleExtensionRemoved(IConfigurationElement element, ServerLabelProviderContribution descriptor) throws Exception {
				// The id is read again from the element rather than taken from the kept
				// contribution.
				String id = element.getAttribute(EXT_ATTRIBUTE_CONTRIBUTION_ID);				
				synchronized (fModelLock) {
					ExtensionServiceElementDescriptor<IServerLabelProvider> elementDescriptor =   fCommonLabelProviderContributions.remove(id);
					// The removed descriptor is stopped so that any implementation it started is
					// released along with the map entry.
					if (elementDescriptor != null)
						elementDescriptor.stop();
				}
			}
		};
		// From here on, the callbacks above may fill the contributions map; lookups made before
		// any binding is read fail as unbound.
		fLabelProviderReader.start();

		fBindingReader = new ExtensionRegistryReader<ServerLabelProviderBinding>("com.ibm.team.foundation.service", //$NON-NLS-1$
				EXT_POINT_TYPE_BINDING) {

			@Override
			protected ServerLabelProviderBinding handleExtensionAdded(IConfigurationElement element) throws Exception {
				String typeId = element.getAttribute(EXT_ATTRIBUTE_ARTIFACT_TYPE_ID);
				String contributionId = element.getAttribute(EXT_ATTRIBUTE_COMMON_LABEL_PROVIDER_ID);

				synchronized (fModelLock) {
					// Both attribute values are stored as they were read, so a missing attribute
					// puts a null key or value into the map.
					fTypeIdToContributionId.put(typeId, contributionId);
				}
				return new ServerLabelProviderBinding(typeId, contributionId);
			}

			@Override
			protected void handleExtensionRemoved(IConfigurationElement element, ServerLabelProviderBinding descriptor) throws Exception {
				String typeId = descriptor.getArtifactId();
				synchronized (fModelLock) {
					fTypeIdToContributionId.remove(typeId);
				}
			}
		};
		fBindingReader.start();
	}

	/**
	 * Dispose of resources, particularly ExtensionRegistryReaders.
	 */
	public void dispose() {
		// The readers are stopped first, then every descriptor still in the map. A
		// TeamServiceRegistryException from one descriptor is ignored so the remaining descriptors
		// are still stopped.
		fLabelProviderReader.stop();
		fBindingReader.stop();
		synchronized (fModelLock) {
			for (ExtensionServiceElementDescriptor<IServerLabelProvider> descriptor : fCommonLabelProviderContributions.values()) {
				try {
					descriptor.stop();
				} catch (TeamServiceRegistryException e) {
					// don't care - continue
				}
			}
		}
	}
	
	/**
	 * Returns <code>true</code> if the given type has a {@link IServerLabelProvider} registered for it.
	 *
	 * @param type the type whose label provider is checked
	 * @return <code>true</code> if a label provider is registered for that type
	 * @throws TeamRepositoryException if an error occurs
	 */
	public boolean hasCommonLabelProvider(IArtifactType type) throws TeamRepositoryException {

		// This call throws if the type is null or unbound, so a false result means only that the
		// bound contribution id has no registered contribution.
		String contributionId = getLabelProviderIdForType(type);

		synchronized (fModelLock) {
			return fCommonLabelProviderContributions .containsKey(contributionId);
		}
	}
	

	/**
	 * Resolves the bound contribution id, reads its descriptor under the lock, and then starts it
	 * outside the lock. A missing descriptor or a failed start becomes a TeamRepositoryException;
	 * a failed start is also logged with the type id.
	 */
	public IServerLabelProvider createLabelProviderForType(IArtifactType type) throws TeamRepositoryException {
		
		String contributionId = getLabelProviderIdForType(type);
 
		ExtensionServiceElementDescriptor<IServerLabelProvider> element;
		synchronized (fModelLock) {
			element = fCommonLabelProviderContributions.get(contributionId);
		}

		if (element == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("ServerLabelProviderRegistry.ERROR_NO_LABELPROVIDER"), contributionId));
		}

		try {
			// start runs on every request, not only the first one for a given contribution.
			element.start();
			return (IServerLabelProvider)element.getImplementation();
		} catch (TeamServiceRegistryException e) {

			LOGGER.error(NLS.bind(Messages.getString("ServerLabelProviderRegistry.ERROR_INSTANTIATING_LABELPROVIDER"), type.getId()), e); //$NON-NLS-1$
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Returns the contribution id bound to the type's id. For example, a type whose id is bound to
	 * "x" yields "x". A null type causes an IllegalArgumentException, and an unbound id causes a
	 * TeamRepositoryException.
	 */
	public String getLabelProviderIdForType(IArtifactType type) throws TeamRepositoryException {

		if (type == null) {
			throw new IllegalArgumentException(Messages.getString("ServerLabelProviderRegistry.ERROR_TYPE_NULL")); //$NON-NLS-1$
		}

		String contributionId;

		synchronized (fModelLock) {
			contributionId = fTypeIdToContributionId.get(type.getId());
		}
		if (contributionId == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("ServerLabelProviderRegistry.ERROR_UNBOUND_LABELPROVIDER"), type.getId())); //$NON-NLS-1$
		}
		return contributionId;
	}


}
