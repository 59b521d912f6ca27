/*
 * Reads and writes values in IMemento trees. The two-argument typed getters throw CoreException
 * through missingKeyException when a key is absent, while the others return a caller default.
 * Objects are saved by adapting them to IPersistableElement and recording its factory id under
 * FACTORY_ID. loadState looks that id up among the workbench element factories and adapts the
 * created element, so anything loaded must have been written by saveState. Lists are stored as
 * children whose ids count up from 0.
 */
package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.core.preferences.StringStoreToPreferencesAdapter;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.Preferences;

public class MementoUtil {
	/**
	 * Key under which saveState records the element factory id, or the literal "null" when the
	 * saved object was null.
	 */
	public static final String FACTORY_ID = "InputUtil.factoryID"; //$NON-NLS-1$
	private MementoUtil() {
		//Utility
	}
	
	public static Preferences getPreferencesFor(IMemento toConvert) {
		return new StringStoreToPreferencesAdapter(new MementoStore(toConvert));
	}



	/**
	 * missingKeyException always throws, so the unboxing below is reached only when the key is
	 * present.
	 */
	public static float getFloat(IMemento memento, String key) throws CoreException {
		Float result = memento.getFloat(key);
		if (result == null) {
			missingKeyException(key);
		}
		return result.floatValue();
	}

	public static int getInt(IMemento memento, String key) throws CoreException {
		Integer result = memento.getInteger(key);
		if (result == null) {
			missingKeyException(key);
		}
		return result.intValue();
	}


	/**
	 * Reads an extension attribute; an absent attribute becomes the same missing-key CoreException
	 * as the memento getters.
	 */
	public static String getString(IConfigurationElement config, String key) throws CoreException {
		String result = config.getAttribute(key);
		if (result == null) {
			missingKeyException(key);
		}
		return result;	
	}
	
	public static String getString(IMemento memento, String key) throws CoreException {
		String result = memento.getString(key);
		if (result == null) {
			missingKeyException(key);
		}
		return result;
	}

	public static float getFloat(IMemento memento, String key, float defaultValue) {
		Float f = memento.getFloat(key);
		if(f == null) {
			return defaultValue;
		} else {
			return f.floatValue();
		}
	}

	public static int getInt(IMemento memento, String key, int defaultValue) {
		Integer integer = memento.getInteger(key);
		if(integer == null) {
			return defaultValue;
		} else {
			return integer.intValue();
		}
	}


	public static String getString(IMemento memento, String key, String defaultValue) {
		String value = memento.getString(key);
		if(value == null) {
			value = defaultValue;
		}
		return value;
	}

	
	public static void saveChild(IMemento parentMemento, String childId, Object toSave) {
		IMemento child = parentMemento.createChild(childId);
		saveState(child, toSave);		
	}
	
	/**
	 * A missing child throws; otherwise any failure from loadState propagates.
	 */
	public static <T> T loadRequiredChild(IMemento parentMemento, String childId, Class<T> expectedClass) throws CoreException {
		IMemento child = parentMemento.getChild(childId);
		if(child == null) {
			throw new CoreException(StatusUtil.newStatus(MementoUtil.class, "Missing required element " + childId)); //$NON-NLS-1$
		} else {
			return loadState(child, expectedClass);
		}
	}

	/**
	 * Only an absent child yields defaultResult; a child that exists but cannot be loaded still
	 * throws, and a child saved from null returns null rather than the default.
	 */
	public static <T> T loadChild(IMemento parentMemento, String childId, Class<T> expectedClass, T defaultResult) throws CoreException {
		IMemento child = parentMemento.getChild(childId);
		if(child == null) {
			return defaultResult;
		} else {
			return loadState(child, expectedClass);
		}
	}
	

	/**
	 * A null object is stored as the "null" marker. An object that cannot be adapted is only
	 * logged, which leaves the memento without FACTORY_ID, so a later loadState on it throws the
	 * missing-factory-ID error.
	 */
	public static void saveState(IMemento whereToSave, Object toSave) {
		if (toSave == null) {
			whereToSave.putString(FACTORY_ID, "null"); //$NON-NLS-1$
			return;
		} else {
			IPersistableElement element = (IPersistableElement) Adapters.getAdapter(toSave, IPersistableElement.class);
			if (element == null) {
				StatusUtil.log(MementoUtil.class, NLS.bind("Object {0} is not adaptable to {1}", toSave.toString(), IPersistableElement.class.getName())); //$NON-NLS-1$
				return;
			} else {
				// Saving before asking for the factory id matters for elements from
				// PersistableAdapter, whose id is known only once their save method has run;
				// asking first would make them save into a throwaway memento.
				element.saveState(whereToSave);
				whereToSave.putString(FACTORY_ID, element.getFactoryId());
			}
		}
	}
	
	/**
	 * Resolves in four steps, each failure a CoreException with code 2: read FACTORY_ID, find the
	 * workbench factory, create the element from this memento, adapt it to expectedClass. The
	 * "null" marker returns null at once.
	 */
	public static <T> T loadState(IMemento whereToLoad, Class<T> expectedClass) throws CoreException{

		String factoryId = whereToLoad.getString(FACTORY_ID);
		if (factoryId == null) {
			throw new CoreException(StatusUtil.newStatus(RepositoryUiPlugin.PLUGIN_ID, 2, "Persistable element is missing factory ID"));  //$NON-NLS-1$
		} else if (factoryId.equals("null")) { //$NON-NLS-1$
			return null;
		}
		IElementFactory factory = PlatformUI.getWorkbench().getElementFactory(factoryId);
		if (factory != null) {	
			IAdaptable result = factory.createElement(whereToLoad);
			if (result == null) {
				throw new CoreException(StatusUtil.newStatus(RepositoryUiPlugin.PLUGIN_ID, 2, NLS.bind("Persistable element factory {0} returned null", factoryId))); //$NON-NLS-1$
			} else {
				T adaptedResult = (T) result.getAdapter(expectedClass);
				if (adaptedResult == null) {
					throw new CoreException(StatusUtil.newStatus(RepositoryUiPlugin.PLUGIN_ID, 2, NLS.bind("Persistable element {0} is not adaptable to {1}", result.getClass().getName(), expectedClass.getName()))); //$NON-NLS-1$
				} else {
					return adaptedResult;
				}
			}
		} else {
			throw new CoreException(StatusUtil.newStatus(RepositoryUiPlugin.PLUGIN_ID, 2, NLS.bind("Invalid persistable element factory: {0}", factoryId))); //$NON-NLS-1$
		}
		
	}
	/**
	 * Always throws; callers rely on this to skip their following dereference.
	 */
	private static void missingKeyException(String key) throws CoreException {
		throw new CoreException(StatusUtil.newStatus(RepositoryUiPlugin.PLUGIN_ID, NLS.bind("Missing required key {0}", key))); //$NON-NLS-1$
	}
	/**
	 * Load a list of state information from the memento
	 * @param <T> the type of each element
	 * @param memento the memento to load from
	 * @param attributeId the name used to save the elements in the memento
	 * @param elementType the type to which each element must be adaptable
	 * @return a possibly empty list containing the elements that were saved in the memento
	 * @throws CoreException if an element from a persistable element factory could not be created
	 */
	public static <T> List<T> loadList(IMemento memento, String attributeId, Class<T> elementType) throws CoreException {
		List<T> result = new ArrayList<T>();
		IMemento[] children = memento.getChildren(attributeId);
		Map<String, IMemento> idsToMementos = new HashMap<String, IMemento>();
		for (int i = 0; i < children.length; i++) {
			IMemento next = children[i];
			// Indexed by child id; when two children share an id, the later one wins.
			idsToMementos.put(next.getID(), next);
		}
		// Walks ids "0", "1", ... and stops at the first gap, so children with ids 0, 1 and 3 load
		// only 0 and 1.
		int idx = 0;
		IMemento next = ((IMemento) idsToMementos.get(String.valueOf(idx)));
		while (next != null) {
			result.add(loadState(next, elementType));
			idx++;
			next = ((IMemento) idsToMementos.get(String.valueOf(idx)));
		}
		return result;
	}
	
	/**
	 * Numbers children from 0 without gaps, matching what loadList walks. A null element reloads
	 * as null; an element that cannot be adapted leaves a child without FACTORY_ID, which makes
	 * loadList throw.
	 */
	public static <T> void saveList(IMemento memento, String attributeId, List<T> elements) {
		int idx = 0;
		for (T next : elements) {
			IMemento nextMemento = memento.createChild(attributeId, String.valueOf(idx));
			saveState(nextMemento, next);
			idx++;
		}
	}

	public static void putBoolean(IMemento memento, String key, boolean selection) {
		memento.putString(key, selection ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Any stored string other than "true", such as "TRUE" or "1", reads as false; only an absent
	 * key gives defaultValue.
	 */
	public static boolean getBoolean(IMemento memento, String key, boolean defaultValue) {
		String result = memento.getString(key);
		if (result == null) {
			return defaultValue;
		} else {
			return result.equals("true"); //$NON-NLS-1$
		}
	}


	
}
