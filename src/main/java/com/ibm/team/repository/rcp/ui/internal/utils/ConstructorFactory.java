/*
 * An adapter factory configured from a plug-in extension that creates each adapter by calling a
 * public one-argument constructor of a named implementation class, passing the adaptable object.
 * setInitializationData records the implementation class and the adaptableType attribute. The
 * first getAdapter call loads both classes, checks that the implementation is assignable to every
 * declared adapter type, looks up the constructor, and logs any problem. Later calls reuse that
 * outcome and return null whenever setup failed or the request does not fit.
 */
package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.repository.rcp.core.utils.ClassIdentifier;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.lang.reflect.Constructor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

public final class ConstructorFactory extends EclipseAdapterFactory {

	private ClassIdentifier implementationClass;
	private Class theClass = null;
	private Class adaptableClass = null;
	private Constructor theConstructor = null;
	
	/**
	 * Set in the finally block after the first attempt, whether it succeeds or not, so a failed
	 * setup is not retried and later calls return null.
	 */
	boolean initialized = false;

	private ClassIdentifier adaptableClassId;
	
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (!initialized) {
			try {
				Class clazz = implementationClass.loadClass();
				Class[] adapterList = getAdapterList();

				for (int i = 0; i < adapterList.length; i++) {
					Class nextAdapter = adapterList[i];
					// A single declared adapter type that the implementation does not implement
					// stops setup and leaves theClass null.
					if (!nextAdapter.isAssignableFrom(clazz)) {
						log(formatError(NLS.bind(
								"The class {0} does not implement the adapter type {1}", //$NON-NLS-1$
								clazz.getName(), nextAdapter.getName())));
						return null;
					}
				}

				Class constructorArgument;

				try {
					constructorArgument = adaptableClassId.loadClass();
				} catch (ClassNotFoundException e) {
					log(formatError(NLS.bind("Unable to load class {0}", adaptableClassId.getTypeName()))); //$NON-NLS-1$
					return null;
				}

				Constructor constructor;
				try {
					constructor = clazz.getConstructor(new Class[] {constructorArgument});
				} catch (NoSuchMethodException e) {
					log(formatError(NLS.bind("The class {0} is missing a constructor of type {1}", clazz.getName(), constructorArgument.getName()))); //$NON-NLS-1$
					return null;
				} catch (SecurityException e) {
					log(formatError(NLS.bind("The constructor of type {1} in class {0} is not public", clazz.getName(), constructorArgument.getName()))); //$NON-NLS-1$
					return null;
				}

				// The three fields are assigned only after every check passes, so a non-null
				// theClass means the constructor and argument class are set too.
				theConstructor = constructor;
				theClass = clazz;
				adaptableClass = constructorArgument;
				
			} catch (ClassNotFoundException e) {
				log(formatError(NLS.bind("Unable to load class {0}", implementationClass.getTypeName()))); //$NON-NLS-1$
			} finally {
				initialized = true;
			}
		}

		if (theClass == null) {
			return null;
		}

		if (!adapterType.isAssignableFrom(theClass)) {
			return null;		
		}
		
		// The constructor takes the adaptableType class, so objects of other types get no adapter
		// instead of a reflection failure.
		if (!adaptableClass.isInstance(adaptableObject)) {
			return null;
		}
		
		Object result;
		try {
			result = theConstructor.newInstance(new Object[] {adaptableObject});
			return result;
		} catch (Exception e) {
			StatusUtil.log(this, e);
			return null;
		}
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		super.setInitializationData(config, propertyName, data);
		// data is the text after the colon in the extension's class attribute, naming the
		// implementation class; a missing or empty value is rejected.
		if (!(data instanceof String) || ((String)data).length() == 0) {
			throwException(config, NLS.bind("ConstructorFactory needs to specify the name of the adapter. Correct usage: '{0}:com.ibm.NameOfAnAdapterImplementation", this.getClass().getName())); //$NON-NLS-1$
		}
		
		String innerData = (String) data;
		
		implementationClass = new ClassIdentifier(config.getNamespace(), innerData);
		
		String adaptableType = config.getAttribute("adaptableType"); //$NON-NLS-1$
		if (adaptableType == null) {
			throwException(config, "The adaptableType attribute is missing");
		}
		adaptableClassId = new ClassIdentifier(config.getNamespace(), adaptableType);
	}

	private void throwException(IConfigurationElement config, String message) throws CoreException {
		throw new CoreException(StatusUtil.newStatus(this, formatError(message)));
	}

	private String formatError(String message) {
		return NLS.bind("Error in the ContructorFactory adapter declared in plugin {0}: {1}", getConfigurationElement().getNamespace(), message); //$NON-NLS-1$
	}

	
	private void log(String message) {
		StatusUtil.log(this, message);
	}

}
