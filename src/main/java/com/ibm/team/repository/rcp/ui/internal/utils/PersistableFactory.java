/*
 * Element factory that builds objects by calling a public static loadState(IMemento, String)
 * method of an implementation class named in the extension data, passing the extension's id
 * attribute as the second argument. setInitializationData must run first. The method is looked up
 * by reflection once, on the first create call.
 */
package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.repository.rcp.core.utils.ClassIdentifier;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IMemento;

public class PersistableFactory extends AbstractElementFactory<Object> implements IExecutableExtension {
	private IConfigurationElement element;
	private ClassIdentifier implementation;
	/**
	 * Set in a finally block, so the lookup is attempted only once, even when it fails.
	 */
	private boolean initialized = false;
	private Method loadMethod;
	private Object id;
	
	@Override
	protected Object create(IMemento memento) throws CoreException {
		if (!initialized ) {
			try {
				Class clazz; 
				try {
					clazz = implementation.loadClass();
				} catch (ClassNotFoundException e) {
					StatusUtil.log(this, e);
					return null;
				}
				Method theMethod;
				try {
					theMethod = clazz.getMethod("loadState", new Class[] {IMemento.class, String.class}); //$NON-NLS-1$
				} catch (NoSuchMethodException e) {
					StatusUtil.log(this, e);
					return null;
				} catch (SecurityException e) {
					StatusUtil.log(this, e);
					return null;
				}
				if (!Modifier.isStatic(theMethod.getModifiers())) { 
					log("The loadState method must be static"); //$NON-NLS-1$
					return null;
				} else {
					loadMethod = theMethod;
				}
			} finally {
				initialized = true;
			}
		} 
		// Any exception from the call, including one thrown inside loadState, is wrapped in a
		// CoreException.
		try {
			return loadMethod.invoke(null, new Object[] {memento, id});
		} catch (Exception e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		// Stored before validation so formatError can name the contributing plugin when the checks
		// below throw.
		this.element = config;
		if (!(data instanceof String) || ((String)data).length() == 0) {
			throwException(config, NLS.bind("PersistableFactory needs to specify the name of the adapter. Correct usage: '{0}:com.ibm.NameOfAnAdapterImplementation", this.getClass().getName())); //$NON-NLS-1$
		}
		// Required: an absent id attribute throws a missing-key CoreException.
		this.id = MementoUtil.getString(config, "id"); //$NON-NLS-1$
		// Resolved against the contributing plugin's namespace only at the first create call.
		this.implementation = new ClassIdentifier(config.getNamespace(), (String) data);
	}
	
	private void throwException(IConfigurationElement config, String string)
	throws CoreException {
		throw new CoreException(StatusUtil.newStatus(this, formatError(string)));
	}
	
	private String formatError(String string) {
		return NLS.bind("Error in the {0} adapter declared in plugin {1}: {2}", new String[] {this.getClass().getName(), element.getNamespace(), string}); //$NON-NLS-1$
	}
	
	private void log(String formatError) {
		StatusUtil.log(this, formatError);
	}
}
