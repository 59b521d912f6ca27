package com.ibm.team.foundation.common.internal;

import com.ibm.team.foundation.common.IArtifactType;
import com.ibm.team.foundation.common.IArtifactTypeManager;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Reads the artifact types contributed to the extension point {@value #EXTENSION_POINT_ID}:
 * 
 * <pre>
 * &lt;artifactType id="..." icon="/icons/..."&gt;
 *     &lt;itemType namespaceURI="..." name="..."/&gt;
 * &lt;/artifactType&gt;
 * </pre>
 * 
 * An item or item handle is of the artifact type that names its item type. A subclass makes the
 * icon URLs from the icon path, which it is given with a leading '/'; a contribution whose icon
 * cannot be made is logged and left out. The contributions
 * are read when the first element is mapped, so that a subclass is ready to make URLs by then.
 */
public abstract class AbstractArtifactTypeManager implements IArtifactTypeManager {

	private static final String EXTENSION_POINT_ID = "com.ibm.team.foundation.common.artifactTypes"; //$NON-NLS-1$

	private static final String ELEMENT_ARTIFACT_TYPE = "artifactType"; //$NON-NLS-1$
	private static final String ELEMENT_ITEM_TYPE = "itemType"; //$NON-NLS-1$
	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_ICON = "icon"; //$NON-NLS-1$
	private static final String ATTR_NAMESPACE_URI = "namespaceURI"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$

	/** artifact type by the key of an item type: namespace URI '#' name */
	private final Map<String, IArtifactType> fTypesByItemType = new HashMap<String, IArtifactType>();
	private boolean fRead;
	private boolean fDisposed;

	/**
	 * Makes the absolute URL of a resource of the plug-in that contributed the element.
	 * 
	 * @param pluginRelativeUrl the path of the resource in the plug-in
	 * @param configurationElement the contributed element
	 * @return the URL
	 * @throws MalformedURLException if no URL can be made
	 */
	protected abstract URL createAbsoluteUrl(String pluginRelativeUrl, IConfigurationElement configurationElement)
			throws MalformedURLException;

	public synchronized IArtifactType mapElementToType(Object element) throws TeamRepositoryException {
		if (!(element instanceof IItemHandle)) {
			throw new TeamRepositoryException("No artifact type for an element that is no item: " + element); //$NON-NLS-1$
		}
		if (!fRead && !fDisposed) {
			readContributions();
		}
		IItemType itemType = ((IItemHandle) element).getItemType();
		IArtifactType type = fTypesByItemType.get(key(itemType.getNamespaceURI(), itemType.getName()));
		if (type == null) {
			throw new TeamRepositoryException("No artifact type for the item type " + itemType.getNamespaceURI() + '#' //$NON-NLS-1$
					+ itemType.getName());
		}
		return type;
	}

	private void readContributions() {
		fRead = true;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null) {
			return;
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			if (!ELEMENT_ARTIFACT_TYPE.equals(element.getName())) {
				continue;
			}
			try {
				String icon = element.getAttribute(ATTR_ICON);
				if (icon != null && !icon.startsWith("/")) { //$NON-NLS-1$
					icon = '/' + icon;
				}
				ArtifactType type = new ArtifactType(element.getAttribute(ATTR_ID), icon == null ? null : createAbsoluteUrl(icon,
						element));
				if (type.fId == null) {
					continue;
				}
				for (IConfigurationElement itemType : element.getChildren(ELEMENT_ITEM_TYPE)) {
					String namespaceURI = itemType.getAttribute(ATTR_NAMESPACE_URI);
					String name = itemType.getAttribute(ATTR_NAME);
					if (namespaceURI != null && name != null) {
						fTypesByItemType.put(key(namespaceURI, name), type);
					}
				}
			} catch (MalformedURLException e) {
				logError(element, e);
			} catch (RuntimeException e) {
				logError(element, e);
			}
		}
	}

	private static String key(String namespaceURI, String name) {
		return namespaceURI + '#' + name;
	}

	/**
	 * Logs a contribution that could not be read into the log of the plug-in that made it.
	 */
	private void logError(IConfigurationElement element, Exception e) {
		String contributor = element.getContributor().getName();
		Bundle bundle = Platform.getBundle(contributor);
		if (bundle == null) {
			return;
		}
		ILog log = Platform.getLog(bundle);
		log.log(new Status(IStatus.ERROR, contributor, 0, String.valueOf(e.getMessage()), e));
	}

	/**
	 * Forgets the contributions read; no element maps to a type afterwards.
	 */
	public synchronized void dispose() {
		fTypesByItemType.clear();
		fDisposed = true;
	}

	public synchronized boolean isDisposed() {
		return fDisposed;
	}

	private static class ArtifactType implements IArtifactType {
		final String fId;
		private final URL fIconUrl;

		ArtifactType(String id, URL iconUrl) {
			fId = id;
			fIconUrl = iconUrl;
		}

		public String getId() {
			return fId;
		}

		public URL getDefaultIconUri() {
			return fIconUrl;
		}
	}
}
