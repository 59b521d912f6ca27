/*
 * Maps preference ids to classes, and classes back to ids, using the contributions to the
 * "persistable" extension point. The two maps are built together on first use and held through
 * soft references, so the garbage collector may drop them. They are then rebuilt on the next
 * lookup. A registry change listener clears both maps and removes itself, and the following build
 * installs a fresh listener. lookupClass and lookupName throw CoreException when a key has no
 * entry.
 */
package com.ibm.team.repository.rcp.core.internal;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.core.utils.ClassIdentifier;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;

/**
 * Identifies preference object classes available via extension point.
 */
public class PrefSerializableRegistry{
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String CLASS = "class"; //$NON-NLS-1$
	
	/**
	 * A reference that returns null means the map has not been built yet, was reclaimed by the
	 * garbage collector, or was cleared by the change listener.
	 */
	private static SoftReference<Map<String, ClassIdentifier>> mapNamesOntoClasses = new SoftReference<Map<String, ClassIdentifier>>(null);
	private static SoftReference<Map<String, String>> mapClassesOntoNames = new SoftReference<Map<String, String>>(null);
	
	@SuppressWarnings("unchecked")
	private static void buildMaps(){
		Map<String, ClassIdentifier> namesOntoClasses = new HashMap<String, ClassIdentifier>();
		final Map<String, String> classesOntoNames = new HashMap<String, String>();
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Each contribution gives its class and id attributes, and the contributing bundle's
		// namespace is paired with the class name.
		final IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.ibm.team.repository.rcp.core", "persistable"); //$NON-NLS-1$ //$NON-NLS-2$
		for(int i=0; i<elements.length; i++){
			final IConfigurationElement next = elements[i];
			final String bundle = next.getNamespaceIdentifier();
			final String clazz = NullUtil.safeString(next.getAttribute(CLASS));
			final String id = NullUtil.safeString(next.getAttribute(ID));
			ClassIdentifier classId = new ClassIdentifier(bundle, clazz);
			// The maps are keyed by plain strings, so a later element with the same class or id
			// overwrites the earlier entry.
			classesOntoNames.put(clazz, id);
			namesOntoClasses.put(id, classId);
		}
		
		mapNamesOntoClasses = new SoftReference<Map<String,ClassIdentifier>>(namesOntoClasses);
		mapClassesOntoNames = new SoftReference<Map<String, String>>(classesOntoNames);
		
		// At most one listener is installed here. On the first registry change it clears the maps,
		// nulls this field and unregisters itself, so the next buildMaps registers a new one.
		if(registryChangeListener == null){
			final IRegistryChangeListener changeListener = new IRegistryChangeListener(){
				public void registryChanged(IRegistryChangeEvent event) {
					registryChangeListener = null;
					mapNamesOntoClasses = new SoftReference<Map<String, ClassIdentifier>>(null);
					mapClassesOntoNames = new SoftReference<Map<String, String>>(null);
					Platform.getExtensionRegistry().removeRegistryChangeListener(this);
				}
			};
			registryChangeListener = changeListener;
			registry.addRegistryChangeListener(changeListener);
		}
	}
	
	/**
	 * Null when no change listener is currently installed.
	 */
	private static IRegistryChangeListener registryChangeListener = null;
	
	private static Map<String, ClassIdentifier> getNamesOntoClasses() {
		// The fresh map is only softly reachable once buildMaps returns, so it can be collected
		// before get() runs. The loop rebuilds until it gets a non-null map.
		while(true){
			Map<String, ClassIdentifier> next = mapNamesOntoClasses.get();
			if(next != null) return next;
			buildMaps();
		}
	}
	
	private static Map<String, String> getClassesOntoNames() {
		while(true){
			Map<String, String> next = mapClassesOntoNames.get();
			if(next != null) return next;
			buildMaps();
		}
	}
	
	/**
	 * Find class corresponding to pref node identifier.
	 * @param className class name from pref node
	 * @return class associated with name.
	 * @throws CoreException if no class found.
	 */
	public static ClassIdentifier lookupClass(String className) throws CoreException{
		ClassIdentifier result = getNamesOntoClasses().get(className);
		if(result == null) throw new CoreException(StatusUtil.newStatus(PrefSerializableRegistry.class, NLS.bind(Messages.PrefSerializableRegistry_0, className)));
		return result;
	}
	
	/**
	 * Find an id corresponding to a class.
	 * @param className class to find
	 * @return class associated with name
	 * @throws CoreException if no name found
	 */
	public static String lookupName(ClassIdentifier className) throws CoreException{
		// Only the type name is used as the key, so the bundle part of the identifier has no
		// effect on the lookup.
		String result = getClassesOntoNames().get(className.getTypeName());
		if(result == null) throw new CoreException(StatusUtil.newStatus(PrefSerializableRegistry.class, NLS.bind(Messages.PrefSerializableRegistry_1,className.getTypeName())));
		return result;
	}

	
}
