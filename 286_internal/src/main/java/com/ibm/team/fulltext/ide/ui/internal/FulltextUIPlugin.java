package com.ibm.team.fulltext.ide.ui.internal;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin class for the full text search ui.
 */
public class FulltextUIPlugin extends AbstractUIPlugin implements
		ExtensionRegistryReaderListener<Object> {

	/**
	 * Also used as the bundle for this plugin's icons and as the plugin id in logged statuses.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.fulltext.ide.ui";

	private static final String ARTIFACT_TYPE_EXTENSION_POINT = "artifactType";

	private static final String ARTIFACT_TYPE_ID_ATTRIBUTE = "id";

	private static final String ARTIFACT_TYPE_NAME_ATTRIBUTE = "name";

	private static final String ARTIFACT_TYPE_ICON_ATTRIBUTE = "icon";
	
	private static final String ARTIFACT_TYPE_SCOPE_ATTRIBUTE = "scope";

	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null before activation and
	 * after shutdown.
	 */
	private static FulltextUIPlugin fgPlugin;
	
	private ExtensionRegistryReader<Object> fExtensionReader;
	
	public static enum ArtifactTypeScope {
		
		CLIENT("CLIENT"),
		
		SERVER("SERVER"),
		
		CLIENT_SERVER("CLIENT_SERVER");
		
		private String fId;
		
		private ArtifactTypeScope(String id) {
			fId = id;
		}
		
		/**
		 * A null or unrecognized id falls through to SERVER, so a missing scope attribute makes
		 * the type server-only.
		 */
		String getId() {
			return fId;
		}
		
		static ArtifactTypeScope from(String id) {
			if(CLIENT.getId().equals(id)) 
				return CLIENT;
			else if(CLIENT_SERVER.getId().equals(id)) 
				return CLIENT_SERVER;
			// use server per default
			return SERVER;
		}
	}
	
	private Map<String, ArtifactType> fArtifactTypes = new HashMap<String, ArtifactType>();
	
	/**
	 * Default constructor. Should never be called on its own. Is done
	 * automatically by Eclipse.
	 */
	public FulltextUIPlugin() {
		fgPlugin = this;
	}

	public static FulltextUIPlugin getDefault() {
		return fgPlugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The listener is added before start so that extensions already in the registry are also
		// reported to handleExtensionAdded.
		fExtensionReader = new ExtensionRegistryReader<Object>(PLUGIN_ID, ARTIFACT_TYPE_EXTENSION_POINT) {};
		fExtensionReader.addListener(this);
		fExtensionReader.start();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The reader is stopped before the bundle shuts down so that no extension callbacks reach
		// a stopped plugin.
		fExtensionReader.stop();
		super.stop(context);
		fgPlugin = null;
	}
	
	/**
	 * Create an image descriptor from a given path to an image file in this plugin.
	 * @param path
	 * @return The <code>ImageDescriptor</code> or <code>null</code>, if no image
	 * could be found in the specified path.
	 */
	public ImageDescriptor createDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path); 
	}
	
	/**
	 * @return A collection containing all artifact types which can be handled by the server.
	 */
	public Collection<ArtifactType> getServerArtifactTypes() {
		// Types whose isClientOnly is false. The result is a new list on each call, in HashMap
		// order.
		Collection<ArtifactType> values = fArtifactTypes.values();
		List<ArtifactType> list = new ArrayList<ArtifactType>(values.size());
		for (ArtifactType artifactType : values) {
			if(!artifactType.isClientOnly() ) {
				list.add(artifactType);
			}
		}
		return list;
	}
	
	/**
	 * @return A collection containing all artifact types which are of special interest for 
	 * the client plugin.
	 */
	public Collection<ArtifactType> getClientArtifactTypes() {
		// Mirror of getServerArtifactTypes that excludes server-only types instead. A
		// CLIENT_SERVER type can appear in both lists.
		Collection<ArtifactType> values = fArtifactTypes.values();
		List<ArtifactType> list = new ArrayList<ArtifactType>(values.size());
		for (ArtifactType artifactType : values) {
			if(!artifactType.isServerOnly() ) {
				list.add(artifactType);
			}
		}
		return list;
	}
	
	/**
	 * @param id - the id passed to the constructor.
	 * {@link ArtifactType#ArtifactType(String, String, org.eclipse.jface.resource.ImageDescriptor, ArtifactTypeScope)}.
	 * @return the artifact type with the given id.
	 */
	public ArtifactType getArtifactType(String id) {
		return fArtifactTypes.get(id);
	}
	
	/**
	 * @param type
	 * @return <code>true</code> if an artifact type with the given id is
	 *         registered (and therefore supported) by the full text search.
	 */
	public boolean isSupported(String type) {
		return fArtifactTypes.containsKey(type);
	}

	/**
	 * The icon path is resolved against the contributing bundle, not against this plugin. A
	 * missing id attribute is stored under the null key.
	 */
	public void handleExtensionAdded(IConfigurationElement element,
			Object descriptor) throws Exception {
		String id = element.getAttribute(ARTIFACT_TYPE_ID_ATTRIBUTE);
		String name = element.getAttribute(ARTIFACT_TYPE_NAME_ATTRIBUTE);
		String iconPath = element.getAttribute(ARTIFACT_TYPE_ICON_ATTRIBUTE);
		String scope = element.getAttribute(ARTIFACT_TYPE_SCOPE_ATTRIBUTE);
		ImageDescriptor icon = imageDescriptorFromPlugin(element.getNamespaceIdentifier(), iconPath);
		// Take only the first one that appears.
		if(!fArtifactTypes.containsKey(id)) {
			ArtifactType artifactType = new ArtifactType(id, name, icon, ArtifactTypeScope.from(scope));
			fArtifactTypes.put(id, artifactType);
		}
	}

	public void handleExtensionRemoved(IConfigurationElement element,
			Object descriptor) throws Exception {
		String id = element.getAttribute(ARTIFACT_TYPE_ID_ATTRIBUTE);
		fArtifactTypes.remove(id);
	}

	public void handleBundleStarted(String bundleSymbolicName,
			List<IConfigurationElement> elements, List<Object> descriptors)
			throws Exception {
	}

	public void handleBundleStopped(String bundleSymbolicName,
			List<IConfigurationElement> elements, List<Object> descriptor)
			throws Exception {
	}
	
	/**
	 * Always logged at ERROR severity. The status message is null when the throwable has no
	 * message.
	 */
	public void log(Throwable e) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getLocalizedMessage(), e));
	}
}
