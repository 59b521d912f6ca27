package com.ibm.team.foundation.common.internal;

import com.ibm.team.foundation.common.IEventGroup;
import com.ibm.team.foundation.common.IEventType;
import com.ibm.team.foundation.common.IEventTypeManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Reads the event types and event groups contributed to the extension point
 * {@value #EXTENSION_POINT_ID}:
 * 
 * <pre>
 * &lt;eventType id="..." name="..." category="..." icon="icons/..."/&gt;
 * &lt;eventGroup id="..." name="..." icon="icons/..." visibleByDefault="true"&gt;
 *     &lt;eventTypeRef id="..."/&gt;
 * &lt;/eventGroup&gt;
 * </pre>
 * 
 * The category of an event type is its id when not given; a group is visible by default unless
 * visibleByDefault is "false". A subclass makes the icon URLs; a contribution whose icon cannot be
 * made is logged and left out. Subclasses call {@link #readContributions()} once they are ready to
 * make URLs.
 */
public abstract class AbstractEventTypeManager implements IEventTypeManager {

	public static final String EXTENSION_POINT_ID = "com.ibm.team.foundation.common.eventTypes"; //$NON-NLS-1$

	private static final String ELEMENT_EVENT_TYPE = "eventType"; //$NON-NLS-1$
	private static final String ELEMENT_EVENT_GROUP = "eventGroup"; //$NON-NLS-1$
	private static final String ELEMENT_EVENT_TYPE_REF = "eventTypeRef"; //$NON-NLS-1$
	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_CATEGORY = "category"; //$NON-NLS-1$
	private static final String ATTR_ICON = "icon"; //$NON-NLS-1$
	private static final String ATTR_VISIBLE_BY_DEFAULT = "visibleByDefault"; //$NON-NLS-1$

	private final Map<String, IEventType> fEventTypes = new LinkedHashMap<String, IEventType>();
	private final Map<String, IEventGroup> fEventGroups = new LinkedHashMap<String, IEventGroup>();
	private boolean fDisposed;

	/**
	 * Makes the absolute URL of a resource of the plug-in that contributed the element.
	 * 
	 * @param pluginRelativeUri the path of the resource in the plug-in
	 * @param configurationElement the contributed element
	 * @return the URL
	 * @throws MalformedURLException if no URL can be made
	 */
	protected abstract URL createAbsoluteUrl(String pluginRelativeUri, IConfigurationElement configurationElement)
			throws MalformedURLException;

	/**
	 * Reads the contributions of the extension registry; the ones read before are replaced.
	 */
	protected synchronized void readContributions() {
		fEventTypes.clear();
		fEventGroups.clear();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null) {
			return;
		}
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_POINT_ID);
		for (IConfigurationElement element : elements) {
			try {
				if (ELEMENT_EVENT_TYPE.equals(element.getName())) {
					EventType type = new EventType(element.getAttribute(ATTR_ID), element.getAttribute(ATTR_CATEGORY),
							getIconUrl(element));
					if (type.fId != null) {
						fEventTypes.put(type.fId, type);
					}
				} else if (ELEMENT_EVENT_GROUP.equals(element.getName())) {
					List<String> typeIds = new ArrayList<String>();
					for (IConfigurationElement ref : element.getChildren(ELEMENT_EVENT_TYPE_REF)) {
						String typeId = ref.getAttribute(ATTR_ID);
						if (typeId != null) {
							typeIds.add(typeId);
						}
					}
					String visible = element.getAttribute(ATTR_VISIBLE_BY_DEFAULT);
					EventGroup group = new EventGroup(element.getAttribute(ATTR_ID), element.getAttribute(ATTR_NAME),
							getIconUrl(element), typeIds, !"false".equalsIgnoreCase(visible)); //$NON-NLS-1$
					if (group.fId != null) {
						fEventGroups.put(group.fId, group);
					}
				}
			} catch (MalformedURLException e) {
				logError(element, e);
			} catch (RuntimeException e) {
				logError(element, e);
			}
		}
	}

	private URL getIconUrl(IConfigurationElement element) throws MalformedURLException {
		String icon = element.getAttribute(ATTR_ICON);
		return icon == null ? null : createAbsoluteUrl(icon, element);
	}

	/**
	 * Logs a contribution that could not be read into the log of the plug-in that made it.
	 */
	protected void logError(IConfigurationElement element, Exception e) {
		String contributor = element.getContributor().getName();
		Bundle bundle = Platform.getBundle(contributor);
		if (bundle == null) {
			return;
		}
		ILog log = Platform.getLog(bundle);
		log.log(new Status(IStatus.ERROR, contributor, 0, String.valueOf(e.getMessage()), e));
	}

	public synchronized Collection<IEventType> getEventTypes() {
		return Collections.unmodifiableList(new ArrayList<IEventType>(fEventTypes.values()));
	}

	public synchronized Collection<IEventGroup> getEventGroups() {
		return Collections.unmodifiableList(new ArrayList<IEventGroup>(fEventGroups.values()));
	}

	/**
	 * Forgets the contributions read.
	 */
	public synchronized void dispose() {
		fEventTypes.clear();
		fEventGroups.clear();
		fDisposed = true;
	}

	public synchronized boolean isDisposed() {
		return fDisposed;
	}

	private static class EventType implements IEventType {
		final String fId;
		private final String fCategoryId;
		private final URL fIconUrl;

		EventType(String id, String categoryId, URL iconUrl) {
			fId = id;
			fCategoryId = categoryId != null ? categoryId : id;
			fIconUrl = iconUrl;
		}

		public String getCategoryId() {
			return fCategoryId;
		}

		public URL getIconUrl() {
			return fIconUrl;
		}
	}

	private static class EventGroup implements IEventGroup {
		final String fId;
		private final String fName;
		private final URL fIconUrl;
		private final Collection<String> fEventTypeIds;
		private final boolean fVisibleByDefault;

		EventGroup(String id, String name, URL iconUrl, List<String> eventTypeIds, boolean visibleByDefault) {
			fId = id;
			fName = name;
			fIconUrl = iconUrl;
			fEventTypeIds = Collections.unmodifiableList(eventTypeIds);
			fVisibleByDefault = visibleByDefault;
		}

		public String getId() {
			return fId;
		}

		public String getName() {
			return fName;
		}

		public URL getIconUrl() {
			return fIconUrl;
		}

		public Collection<String> getEventTypeIds() {
			return fEventTypeIds;
		}

		public boolean isVisibleByDefault() {
			return fVisibleByDefault;
		}
	}
}
