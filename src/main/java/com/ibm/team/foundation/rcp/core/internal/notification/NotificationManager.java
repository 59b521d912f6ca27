/*
 * Keeps the notification setup: notifier, event-category and trigger contributions are read from
 * extension points into id-keyed maps, and events are routed to matching triggers' notifiers. The
 * single instance builds this in order: contributions first, then a snapshot of them as defaults,
 * then user settings from preferences merged on top. saveSettings stores only categories and
 * triggers that differ from the snapshot, as an XML memento string in plugin preferences.
 * sendNotification resolves the event type, gathers the triggers for its category and type, and
 * passes the event to each enabled trigger's notifier that accepts it.
 */
package com.ibm.team.foundation.rcp.core.internal.notification;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.foundation.rcp.core.extensionpoint.ExtensionPointHandler;
import com.ibm.team.foundation.rcp.core.extensionpoint.ExtensionPointManager;
import com.ibm.team.foundation.rcp.core.internal.FoundationRCPCorePlugin;
import com.ibm.team.foundation.rcp.core.notification.NotificationInfo;
import com.ibm.team.foundation.rcp.core.notification.NotificationTrigger;
import com.ibm.team.foundation.rcp.core.notification.Notifier;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.osgi.framework.Bundle;

public class NotificationManager {

	private static final String EVENT_CATEGORY_EXTENSION_POINT = "eventcategory"; //$NON-NLS-1$
	private static final String TRIGGER_EXTENSION_POINT = "trigger"; //$NON-NLS-1$
	private static final String NOTIFIER_EXTENSION_POINT = "notifier"; //$NON-NLS-1$
	private static final String NOTIFICATION_EXTENSION_POINT = "notification"; //$NON-NLS-1$
	
	/**
	 * Root element name of the XML written by saveSettings; the trigger and category child names
	 * below are used both for writing and for reading back in loadSettings.
	 */
	private static final String MEMENTO_WRITEROOT = "eventmanager"; //$NON-NLS-1$
	private static final String MEMENTO_TRIGGER = "trigger";  //$NON-NLS-1$
	private static final String MEMENTO_EVENTCATEGORY = "eventcategory";  //$NON-NLS-1$
	
	// persistent property keys
	private static final String PREFERENCE_ID= "com.ibm.team.foundation.rcp.core.internal.events.EventManager"; //$NON-NLS-1$

	/**
	 * Lazily created singleton, assigned only inside getInstance while holding LOCK.
	 */
	private static NotificationManager fNotificationManager;
	private static final Object LOCK= new Object();
	
	/**
	 * Notifier id used by getDefaultNotifier and, through it, as the fallback in
	 * getNotifierWithDefault.
	 */
	private static final String ALERT_NOTIFIER= "com.ibm.team.jface.AlertNotifier"; //$NON-NLS-1$
	
	private Map/*<id, EventCategory>*/ fCategories;
	private Map/*<id, Notifier>*/ fNotifiers;
	private Map/*<id, NotificationTrigger>*/ fTriggers;
	/**
	 * Snapshots of the contributed categories and triggers taken before user settings are merged
	 * in; they hold duplicates, so later edits to the live maps do not change them.
	 */
	private Map/*<id, EventCategory>*/ fDefaultCategories;
	private Map/*<id, NotificationTrigger>*/ fDefaultTriggers;
	
	private ExtensionPointHandler fEventCategoryExtensionPointHandler;
	private ExtensionPointHandler fTriggerExtensionPointHandler;
	private ExtensionPointHandler fNotifierExtensionPointHandler;
	/**
	 * Collator for the default locale, used to order notifiers by display name.
	 */
	private final Collator fCollator= Collator.getInstance();

	private NotificationManager() {
		fCategories= new HashMap();
		fNotifiers= new HashMap();
		fTriggers= new HashMap();
		fDefaultCategories= new HashMap();
		fDefaultTriggers= new HashMap();
		// Order matters: notifiers must exist before settings load, because
		// NotificationTrigger.loadFrom receives fNotifiers, and defaults must be captured after
		// contributions but before loadSettings so they reflect contributed state only.
		loadContributions();
		rememberDefaults();
		loadSettings();
	}
	
	private void rememberDefaults() {
		//remember the default values
		Collection values= fCategories.values();
		Iterator iterator= values.iterator();
		while (iterator.hasNext()) {
			EventCategory cat= (EventCategory) iterator.next();
			// Duplicates are stored so that merging user settings into the live category leaves
			// the default copy untouched for later comparison.
			fDefaultCategories.put(cat.getId(), cat.duplicate());
		}
		values= fTriggers.values();
		iterator= values.iterator();
		while (iterator.hasNext()) {
			NotificationTrigger trigger= (NotificationTrigger) iterator.next();
			fDefaultTriggers.put(trigger.getId(), trigger.duplicate());
		}
	}
	
	/**
	 * Replaces the live maps with fresh duplicates of the snapshots; duplicating again keeps the
	 * snapshots intact, so repeated restores always return the contributed state. Nothing is
	 * persisted until saveSettings is called.
	 */
	public void restoreDefaults() {
		fCategories.clear();
		fTriggers.clear();
		//reset from the default values
		Collection values= fDefaultCategories.values();
		Iterator iterator= values.iterator();
		while (iterator.hasNext()) {
			EventCategory cat= (EventCategory) iterator.next();
			fCategories.put(cat.getId(), cat.duplicate());
		}
		values= fDefaultTriggers.values();
		iterator= values.iterator();
		while (iterator.hasNext()) {
			NotificationTrigger trigger= (NotificationTrigger) iterator.next();
			fTriggers.put(trigger.getId(), trigger.duplicate());
		}		
	}
	
	private void loadContributions() {
		// Each handler forwards added configuration elements to the matching private method below;
		// notifiers are initialised first, so the notifier map is filled before any trigger or
		// category handler runs.
		ExtensionPointManager extensionPointManager= FoundationRCPCorePlugin.getDefault().getExtensionPointManager();
		fNotifierExtensionPointHandler= new ExtensionPointHandler(extensionPointManager, NOTIFIER_EXTENSION_POINT, NOTIFIER_EXTENSION_POINT) {
			protected Object elementAdded(IConfigurationElement configurationElement) {
				return notifierAdded(configurationElement);
			}
			protected void elementsRemoved(List elements) {
				notifierRemoved(elements);
			};
		};
		fNotifierExtensionPointHandler.init();
		
		// Categories and triggers come from the same extension point and are told apart by element
		// name, eventcategory versus trigger.
		fEventCategoryExtensionPointHandler= new ExtensionPointHandler(extensionPointManager, NOTIFICATION_EXTENSION_POINT, EVENT_CATEGORY_EXTENSION_POINT) {
			protected Object elementAdded(IConfigurationElement configurationElement) {
				return eventCategoryAdded(configurationElement);
			}

			protected void elementsRemoved(List elements) {
				eventCategoryRemoved(elements);
			};

		};
		fEventCategoryExtensionPointHandler.init();
		
		fTriggerExtensionPointHandler= new ExtensionPointHandler(extensionPointManager, NOTIFICATION_EXTENSION_POINT, TRIGGER_EXTENSION_POINT) {
			protected Object elementAdded(IConfigurationElement configurationElement) {
				return triggerAdded(configurationElement);
			}

			protected void elementsRemoved(List elements) {
				triggerRemoved(elements);
			};

		};
		fTriggerExtensionPointHandler.init();
	}
	
	private void loadSettings() {
		String engineIdentifier= PREFERENCE_ID;
		Preferences preference = FoundationRCPCorePlugin.getDefault().getPluginPreferences();
		// A missing or empty preference leaves settings null, so only contributed state is used.
		String eventMgrString = preference.getString(engineIdentifier);
		IMemento settings= null;
		if (eventMgrString != null && eventMgrString.length() > 0) {
			try {
				settings= XMLMemento.createReadRoot(new StringReader(eventMgrString));
			} catch (CoreException e) {
				// invalid settings
			}
		}
		
		if (settings != null) {
			IMemento[] eventCategories= settings.getChildren(MEMENTO_EVENTCATEGORY);
			for (int i = 0; i < eventCategories.length; i++) {
				IMemento memento = eventCategories[i];
				EventCategory cat= EventCategory.loadFrom(memento);
				// A saved category with a known id is merged into the contributed instance,
				// keeping that object identity; unknown ids are added as new categories.
				if (fCategories.containsKey(cat.getId())) {
					EventCategory existingCategory= (EventCategory) fCategories.get(cat.getId());
					existingCategory.merge(cat);
				} else {
					fCategories.put(cat.getId(), cat);
				}
			}
			
			IMemento[] triggers= settings.getChildren(MEMENTO_TRIGGER);
			for (int i = 0; i < triggers.length; i++) {
				IMemento memento = triggers[i];
				NotificationTrigger tt= NotificationTrigger.loadFrom(memento, this.fNotifiers);
				// Triggers follow the same rule: merge into an existing trigger with that id,
				// otherwise register the loaded trigger as a new one.
				if (fTriggers.containsKey(tt.getId())) {
					NotificationTrigger existingTrigger= (NotificationTrigger) fTriggers.get(tt.getId());
					existingTrigger.merge(tt);
				} else {
					addTrigger(tt);
				}
			}
		}
	}
	
	private void saveSettings(IMemento memento) {
		Collection values= fCategories.values();
		Iterator iterator= values.iterator();
		while (iterator.hasNext()) {
			EventCategory cat= (EventCategory) iterator.next();
			boolean isCustom= true;
			//be smart: only add modified categories. 
			EventCategory defaultCategory= (EventCategory) fDefaultCategories.get(cat.getId());
			// A category with no default snapshot is always written; one with a snapshot is
			// written only when isIdenticalTo reports a difference. The default, possibly null, is
			// passed to save.
			if (defaultCategory != null) {
				isCustom= !defaultCategory.isIdenticalTo(cat);
			}
			if (isCustom) {
				IMemento child= memento.createChild(MEMENTO_EVENTCATEGORY);
				cat.save(child, defaultCategory);
			}
		}
		
		values= fTriggers.values();
		iterator= values.iterator();
		while (iterator.hasNext()) {
			NotificationTrigger trigger= (NotificationTrigger) iterator.next();
			boolean isCustom= true;
			if (fDefaultTriggers.containsKey(trigger.getId())) {
				// A trigger is skipped only when a default with the same id exists and is
				// identical, so user-created triggers are always written.
				isCustom= !((NotificationTrigger) fDefaultTriggers.get(trigger.getId())).isIdenticalTo(trigger);
			} 
			if (isCustom) {
				IMemento child= memento.createChild(MEMENTO_TRIGGER);
				trigger.save(child);
			}
		}
	}
	
	public void saveSettings() {
		XMLMemento memento= XMLMemento.createWriteRoot(MEMENTO_WRITEROOT) ; 
		saveSettings(memento);
		StringWriter writer= new StringWriter();
		try {
			// Serializing into a StringWriter means the whole state becomes one preference string;
			// on IOException the preference is left unchanged and nothing is reported.
			memento.save(writer);
			String engineIdentifier= PREFERENCE_ID;
			Preferences preference = FoundationRCPCorePlugin.getDefault().getPluginPreferences();
			preference.setValue(engineIdentifier, writer.getBuffer().toString());
			FoundationRCPCorePlugin.getDefault().savePluginPreferences();
		} catch (IOException e) {
		}
	}
	
	/**
	 * @return The notifier to be used when no other notifier can be found
	 */
	public Notifier getDefaultNotifier() {
		// Returns null if no notifier was contributed under this id.
		return (Notifier) fNotifiers.get(ALERT_NOTIFIER);
	}
	
	public static NotificationManager getInstance() {
		// Creation happens under LOCK, so the constructor and its extension loading run once even
		// with concurrent first callers.
		synchronized (LOCK) {
			if (fNotificationManager == null) {
				fNotificationManager= new NotificationManager();
			}
		}
		return fNotificationManager;
	}
	
	public static boolean isInstantiated() {
		// Reports whether getInstance has already built the manager, without creating it.
		if (fNotificationManager != null) {
			return true;
		}
		return false;
	}
	
	public void addTrigger(NotificationTrigger trigger) {
		// A trigger with an existing id replaces the previous one.
		fTriggers.put(trigger.getId(), trigger);
	}
	
	public void removeTrigger(NotificationTrigger trigger) {
		fTriggers.remove(trigger.getId());
	}
	
	public NotificationTrigger getTrigger(String id) {
		// Linear scan comparing ids; returns null when no trigger's id equals the argument.
		Collection values= fTriggers.values();
		Iterator iter= values.iterator();
		while (iter.hasNext()) {
			NotificationTrigger trigger= (NotificationTrigger) iter.next();
			if (trigger.getId().equals(id)) {
				return trigger;
			}
		}
		return null;
	}
	
	/**
	 * Does only return explicitly configured trigger.
	 * 
	 * @param type Event type
	 * @return Array of triggers configured for the event type
	 */
	public NotificationTrigger[] getTriggerForType(EventType type) {
		// Collects every trigger whose belongsTo accepts this type; the result is a new array,
		// empty when none match.
		List/*<NotificationTrigger>*/ triggers= new ArrayList/*<NotificationTrigger>*/();
		Collection values= fTriggers.values();
		Iterator iter= values.iterator();
		while (iter.hasNext()) {
			NotificationTrigger trigger= (NotificationTrigger) iter.next();
			if (trigger.belongsTo(type)) {
				triggers.add(trigger);
			}
		}
		return (NotificationTrigger[]) triggers.toArray(new NotificationTrigger[triggers.size()]);
	}
	
	public NotificationTrigger[] getTriggerForCategory(EventCategory category) {
		List/*<NotificationTrigger>*/ triggers= new ArrayList/*<NotificationTrigger>*/();
		Collection values= fTriggers.values();
		Iterator iter= values.iterator();
		while (iter.hasNext()) {
			NotificationTrigger trigger= (NotificationTrigger) iter.next();
			if (trigger.belongsTo(category)) {
				triggers.add(trigger);
			}
		}
		return (NotificationTrigger[]) triggers.toArray(new NotificationTrigger[triggers.size()]);
	}
	
	public void sendNotification(String eventTypeId, NotificationInfo event) {
		Assert.isNotNull(eventTypeId, "The given Event-Type-ID is null!"); //$NON-NLS-1$
		EventType eventType= getEventType(eventTypeId);
		String exceptionMessage= new StringBuilder("The given Event-Type-ID ").append(eventTypeId).append(" is unknown!").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		// Both asserts throw on failure: a null id, or an id not found among the event types of
		// any loaded category.
		Assert.isNotNull(eventType, exceptionMessage);
		EventCategory eventCategory= eventType.getCategory();
		
		NotificationTrigger[] triggerForCategory= getTriggerForCategory(eventCategory);
		NotificationTrigger[] triggerForType= getTriggerForType(eventType);
		List/*<NotificationTrigger>*/ activeTriggers= new ArrayList/*<NotificationTrigger>*/();
		activeTriggers.addAll(Arrays.asList(triggerForCategory));
		activeTriggers.addAll(Arrays.asList(triggerForType));
		
		// The caller's event object is changed here: a missing title is filled with the event
		// type's name before any notifier sees it.
		if (event.getTitle() == null) {
			event.setTitle(eventType.getName());
		}
		Iterator iter= activeTriggers.iterator();
		while (iter.hasNext()) {
			NotificationTrigger trigger= (NotificationTrigger) iter.next();
			//TODO sort triggers?
			if (trigger.isEnabled() && trigger.shouldHandle(eventCategory.getId(), eventType.getId(), event)) {
				getNotifierWithDefault(trigger.getNotifierId()).notify(eventCategory.getId(), eventType.getId(), trigger.getId(), event);
			}
		}
	}
	
	public EventType getEventType(String eventTypeId) {
		// First match wins while walking categories in map order, which HashMap leaves
		// unspecified, so duplicate type ids across categories give no fixed choice.
		Collection categories= fCategories.values();
		Iterator iterator= categories.iterator();
		while (iterator.hasNext()) {
			EventCategory cat= (EventCategory) iterator.next();
			EventType[] eventTypes= cat.getEventTypes();
			for (int i= 0; i < eventTypes.length; i++) {
				EventType type = eventTypes[i];
				if (type.getId().equals(eventTypeId)) {
					return type;
				}
			}
		}
		return null;
	}
	
	public EventCategory[] getCategories() {
		Collection values= fCategories.values();
		// Returns a new array of the live category objects in map order.
		return (EventCategory[]) values.toArray(new EventCategory[values.size()]);
	}
	
	public EventCategory getCategory(String id) {
		Collection values= fCategories.values();
		Iterator iter= values.iterator();
		while (iter.hasNext()) {
			EventCategory category= (EventCategory) iter.next();
			if (category.getId().equals(id)) {
				return category;
			}
		}
		return null;
	}
	
	public Notifier[] getNotifier(boolean sorted) {
		Collection values= fNotifiers.values();
		if (! sorted) {
			return (Notifier[]) values.toArray(new Notifier[values.size()]);
		} else {
			// The TreeSet treats collator-equal names as duplicates, so two notifiers whose names
			// compare equal yield only the first one added.
			Set sortedValues= new TreeSet(new Comparator() {

				public int compare(Object arg0, Object arg1) {
					return fCollator.compare(((Notifier) arg0).getName(), ((Notifier) arg1).getName());
				}
				
			});
			sortedValues.addAll(values);
			return (Notifier[]) sortedValues.toArray(new Notifier[sortedValues.size()]);
		}
	}
	
	public Notifier getNotifierWithDefault(String notifierId) {
		// Falls back to getDefaultNotifier, which may itself return null when that notifier is
		// absent.
		Notifier n= (Notifier) fNotifiers.get(notifierId);
		if (n != null) {
			return n;
		}
		return getDefaultNotifier();
	}
	
	private Object eventCategoryAdded(IConfigurationElement element) {
		String categoryId = element.getAttribute("id"); //$NON-NLS-1$
		String categoryName = element.getAttribute("name"); //$NON-NLS-1$
		String iconPath = element.getAttribute("icon"); //$NON-NLS-1$
		EventCategory category= new EventCategory(categoryId, categoryName);
		if (iconPath != null) {
			URL url= null;
			// The icon path is resolved inside the contributing bundle; if the file is not found,
			// the category simply has no image.
			Bundle bundle= Platform.getBundle(element.getNamespaceIdentifier());
			url = FileLocator.find(bundle, new Path(iconPath), null);
			if (url != null) {
				try {
					// toFileURL gives a file URL the image can be loaded from; getConformingURL
					// then adjusts its slashes. A failure is logged and the category is kept
					// without an image.
					url = FileLocator.toFileURL(url);
					category.setImageUrl(getConformingURL(url));
				} catch (IOException e) {
					FoundationRCPCorePlugin.getDefault().log(e.getMessage(), e);
				}
			}
		}

		// When an equal category is already present, the instance stored under its id is reused so
		// the new event types attach to it rather than to the fresh object.
		if (fCategories.containsValue(category)) {
			category= (EventCategory) fCategories.get(category.getId());
		} else {
			fCategories.put(category.getId(), category);
		}
		IConfigurationElement[] children= element.getChildren("eventtype"); //$NON-NLS-1$
		for (int i= 0; i < children.length; i++) {
			IConfigurationElement child= children[i];
			String eventTypeId= child.getAttribute("id"); //$NON-NLS-1$
			String eventTypeName= child.getAttribute("name"); //$NON-NLS-1$
			// Event types are skipped when the category already contains the name; the constructor
			// receives the category and the created object is not kept here.
			if (! category.contains(eventTypeName)) {
				new EventType(category, eventTypeId, eventTypeName);
			}
		}
		
		return element;
	}
	
	private void eventCategoryRemoved(List elements) {
		
	}
	
	private Object triggerAdded(IConfigurationElement element) {
		String id= element.getAttribute("id"); //$NON-NLS-1$
		String name= element.getAttribute("name"); //$NON-NLS-1$
		String eventCategoryId= element.getAttribute("eventCategoryId"); //$NON-NLS-1$
		String eventTypeId= element.getAttribute("eventTypeId"); //$NON-NLS-1$
		String notifierId= element.getAttribute("notifierId"); //$NON-NLS-1$
		String textFilter= element.getAttribute("textMatch"); //$NON-NLS-1$
		String enabled= element.getAttribute("enabled"); //$NON-NLS-1$
		String showInfosStr= element.getAttribute("showInfos"); //$NON-NLS-1$
		String showWarningsStr= element.getAttribute("showWarnings"); //$NON-NLS-1$
		String showErrorsStr= element.getAttribute("showErrors"); //$NON-NLS-1$
		
		// Absent show flags default to true; present values go through Boolean.valueOf, so "TRUE"
		// gives true and "yes" gives false.
		boolean showInfos= (showInfosStr != null)?Boolean.valueOf(showInfosStr).booleanValue():true;
		boolean showWarnings= (showWarningsStr != null)?Boolean.valueOf(showWarningsStr).booleanValue():true;
		boolean showErrors= (showErrorsStr != null)?Boolean.valueOf(showErrorsStr).booleanValue():true;
		
		String minPriority= element.getAttribute("minimumPriority"); //$NON-NLS-1$
		// Priority words map case-insensitively: low 2, normal 3, high 4, highest 5. A missing
		// attribute or any other word, e.g. "urgent", leaves the minimum at 1.
		int minPriorityI= 1;
		if (minPriority != null) {
			if ("highest".equalsIgnoreCase(minPriority))  //$NON-NLS-1$
				minPriorityI= 5;
			else if ("high".equalsIgnoreCase(minPriority))  //$NON-NLS-1$
				minPriorityI= 4;
			else if ("normal".equalsIgnoreCase(minPriority))  //$NON-NLS-1$
				minPriorityI= 3;
			else if ("low".equalsIgnoreCase(minPriority))  //$NON-NLS-1$
				minPriorityI= 2;
		}
		
		NotificationTrigger trigger;
		// A non-empty eventTypeId makes a type-level trigger; otherwise the trigger covers the
		// whole category.
		if (eventTypeId != null && !"".equals(eventTypeId)) { //$NON-NLS-1$
			trigger= new NotificationTrigger(id, eventCategoryId, eventTypeId, notifierId);
		} else {
			trigger= new NotificationTrigger(id, eventCategoryId, notifierId);
		}
		trigger.setName(name);
		trigger.setShowInfo(showInfos);
		trigger.setShowWarning(showWarnings);
		trigger.setShowError(showErrors);
		trigger.setTextFilter(textFilter);
		trigger.setMinPriority(minPriorityI);
		trigger.setContributed(true);
		// Enabled unless the attribute is present and not "true" ignoring case, so "True" enables
		// and "false" or "no" disables.
		trigger.setEnabled(enabled == null || "true".equalsIgnoreCase(enabled)); //$NON-NLS-1$
		
		// Contributed triggers go straight into the map, replacing any earlier trigger with the
		// same id.
		fTriggers.put(trigger.getId(), trigger);
		return element;
	}
	
	private void triggerRemoved(List elements) {
		
	}
	
	private Object notifierAdded(IConfigurationElement element) {
		String id= element.getAttribute("id"); //$NON-NLS-1$
		String name= element.getAttribute("name"); //$NON-NLS-1$
		try {
			// The notifier instance is created from the element's class attribute; a CoreException
			// is logged and the element is still returned to the handler.
			Notifier n= (Notifier) element.createExecutableExtension("class"); //$NON-NLS-1$
			n.setId(id);
			n.setName(name);
			// The first notifier contributed under an id wins; later ones with the same id are
			// dropped.
			if (! fNotifiers.containsKey(n.getId())) {
				fNotifiers.put(n.getId(), n);
			}
		} catch (CoreException e) {
			FoundationRCPCorePlugin.getDefault().log(e.getStatus());
		}
		return element;
	}
	
	private void notifierRemoved(List elements) {
		
	}
	
	/**
	 * Checks whether the trailing Slash is missed to fulfill a URL format.
	 * 
	 * @param url
	 * @return Conform URL
	 */
	private String getConformingURL(URL url) {
		String s= url.toExternalForm();
		if (s.startsWith("file:/")) {  //$NON-NLS-1$
			return s.replaceFirst("/", "///");  //$NON-NLS-1$//$NON-NLS-2$
		} else {
			return s;
		}
	}
}
