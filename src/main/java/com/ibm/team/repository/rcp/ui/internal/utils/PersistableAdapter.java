/*
 * Adapter factory that makes objects of a configured type persistable through a public static
 * saveState(adaptableType, IMemento) method of a configured implementation class.
 * setInitializationData must run first, because it records both classes and a default factory id.
 * The method is looked up by reflection on the first IPersistableElement request only. Each
 * returned element calls that method with the adapted object and takes its String result as the
 * factory id.
 */
package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.jface.labelProviders.LabelProviderFactory;
import com.ibm.team.repository.rcp.core.utils.ClassIdentifier;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.XMLMemento;

public class PersistableAdapter extends EclipseAdapterFactory {
	private ClassIdentifier implementationClass;
	/**
	 * Set in a finally block, so a failed lookup is not retried and every later request returns
	 * null.
	 */
	private boolean initialized = false;
	private ClassIdentifier adaptableClassId;
	private Method saveMethod;
	/**
	 * The extension's id entry, or the adaptableType name when that entry is absent or empty.
	 */
	private String defaultFactoryId;

	public Object getAdapter(final Object adaptableObject, Class adapterType) {
		// Serves only IPersistableElement requests.
		if (adapterType != IPersistableElement.class) {
			return null;
		} else if (!initialized ) {
			try {
				Class clazz; 
				try {
					clazz = implementationClass.loadClass();
				} catch (ClassNotFoundException e) {
					log (e);
					return null;
				}
				Class arg;
				try {
					arg = adaptableClassId.loadClass();
				} catch (ClassNotFoundException e) {
					log (e);
					return null;
				}
				Method theMethod;
				try {
					// getMethod finds only public methods whose parameters are exactly the
					// adaptable class and IMemento.
					theMethod = clazz.getMethod("saveState", new Class[] {arg, IMemento.class}); //$NON-NLS-1$
				} catch (NoSuchMethodException e) {
					log (e);
					return null;
				} catch (SecurityException e) {
					log (e);
					return null;
				}
				if (!Modifier.isStatic(theMethod.getModifiers())) { 
					log("The saveState method must be static"); //$NON-NLS-1$
					return null;
				} else {
					saveMethod = theMethod;
				}
			} finally {
				initialized = true;
			}
		} 
		if (saveMethod != null) {
			return new IPersistableElement() {
				private String savedFactoryId;
				public String getFactoryId() {
					// Called before any saveState, the factory id is learned by saving into a
					// throwaway memento; if that save fails, the id stays null.
					if (savedFactoryId == null) {
						IMemento tempMemento = XMLMemento.createWriteRoot("temp"); //$NON-NLS-1$
						saveState(tempMemento);	
					}
					return savedFactoryId;
				}

				public void saveState(IMemento memento) {
					try {
						// Static, so no receiver is passed; a null return falls back to
						// defaultFactoryId. Reflective failures, including exceptions thrown
						// inside saveState, are logged and leave the previous id in place.
						savedFactoryId = (String) saveMethod.invoke(null, new Object[] {adaptableObject, memento});
						if (savedFactoryId == null) {
							savedFactoryId = defaultFactoryId;
						}
					} catch (IllegalArgumentException e) {
						log(e);
					} catch (IllegalAccessException e) {
						log(e);
					} catch (InvocationTargetException e) {
						log(e);
					}
				}};
		} else {
			return null;
		}
	}

	private void log(Throwable e) {
		StatusUtil.log(this, e);
	}

	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		super.setInitializationData(config, propertyName, data);
		String classname = ""; //$NON-NLS-1$
		String id = ""; //$NON-NLS-1$
		// Data is either a plain class name or a Hashtable with "implementation" and "id" entries;
		// for example, data "a.Impl" with adaptableType "a.Foo" gives default factory id "a.Foo".
		if (data instanceof String) {
			classname = (String)data;
		} else if (data instanceof Hashtable) {
			Hashtable hashtable = (Hashtable) data;
			classname = (String)hashtable.get("implementation"); //$NON-NLS-1$
			id = (String) hashtable.get("id"); //$NON-NLS-1$
		}
		if (classname.length() == 0) {
			throwException(config, NLS.bind("PersistanceAdapter needs to specify the name of the adapter. Correct usage: '{0}:com.ibm.NameOfAnAdapterImplementation", LabelProviderFactory.class.getName())); //$NON-NLS-1$
		}
		// Classes are resolved against the contributing plugin's namespace, and only when first
		// needed.
		this.implementationClass = new ClassIdentifier(config.getNamespace(), classname);
		String adaptableType = config.getAttribute("adaptableType"); //$NON-NLS-1$
		if (adaptableType == null) {
			throwException(config, "The adaptableType attribute is missing"); //$NON-NLS-1$
		}
		this.adaptableClassId = new ClassIdentifier(config.getNamespace(), adaptableType);
		if (id == null || id.length() == 0) {
			id = adaptableType;
		}
		this.defaultFactoryId = id;
	}

	private void throwException(IConfigurationElement config, String string)
			throws CoreException {
		throw new CoreException(StatusUtil.newStatus(this, formatError(string)));
	}

	private String formatError(String string) {
		return NLS.bind("Error in the PersistanceAdapter declared in plugin {0}: {1}", getConfigurationElement().getNamespace(), string); //$NON-NLS-1$
	}

	private void log(String formatError) {
		StatusUtil.log(this, formatError);
	}
}
