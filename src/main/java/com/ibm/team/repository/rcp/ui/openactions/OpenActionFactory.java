/*
 * Adapter factory configured from an extension declaration. setInitializationData checks that the
 * declaration has exactly one "adapter" child of type IOpenAction and that the extension data
 * names a class, which it records in the declaring plugin's namespace. getAdapter then hands out
 * one shared IOpenAction whose runnable the factory loads and instantiates on first use.
 * setInitializationData must run before any adapter request, since getRunnable reads the recorded
 * class.
 */
package com.ibm.team.repository.rcp.ui.openactions;

import com.ibm.team.repository.rcp.core.utils.ClassIdentifier;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.osgi.util.NLS;

/**
 * Adapter factory that adapts objects to an {@link IOpenAction} whose runnable class is
 * named in the extension declaration.
 */
public final class OpenActionFactory implements IExecutableExtension, IAdapterFactory {
	private IConfigurationElement element;
	private ClassIdentifier runnableClass;
	private IWorkbenchRunnable runnable;
	/**
	 * One instance serves every adapted object, so each caller gets the same cached runnable
	 * regardless of which object was adapted.
	 */
	private IOpenAction openAction= new IOpenAction() {
		public IWorkbenchRunnable getRunnable() {
			return OpenActionFactory.this.getRunnable();
		}
	};
	private boolean initialized;

	/**
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement,
	 *      java.lang.String, java.lang.Object)
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		element= config;
		IConfigurationElement[] children= element.getChildren();
		if (children.length != 1) {
			throwException(config, NLS.bind("{0} adapters found in the XML. OpenActionFactory expects exactly 1 adapter of type {1}", //$NON-NLS-1$
					children.length + "", IWorkbenchRunnable.class.getName())); //$NON-NLS-1$
		}
		// Safe to index because throwException always throws when the child count is not exactly
		// one.
		IConfigurationElement child= children[0];
		if (!child.getName().equals("adapter")) { //$NON-NLS-1$
			throwException(config, NLS.bind("Unknown element type {0}. Expecting one element of type {1}", child.getName(), "adapter")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String className= child.getAttribute("type"); //$NON-NLS-1$
		if (className == null || !className.equals(IOpenAction.class.getName())) {
			throwException(config, NLS.bind("OpenActionFactory expects one adapter of type {0}. Found incorrect adapter of type {1}", //$NON-NLS-1$
					IOpenAction.class.getName(), className));
		}
		// The data is the text after the colon in a "class:data" extension attribute, as the error
		// message shows.
		if (!(data instanceof String) || ((String)data).length() == 0) {
			throwException(
					config,
					NLS.bind(
							"OpenActionFactory needs to specify the name of an IWorkbenchRunnable class. Correct usage: '{0}:com.ibm.NameOfALabelProviderClass", //$NON-NLS-1$
							OpenActionFactory.class.getName()));
		}
		runnableClass= new ClassIdentifier(config.getNamespace(), (String)data);
	}

	protected IWorkbenchRunnable getRunnable() {
	    if (!initialized) {
	        // Set before loading, so a failed load is logged once and later calls return null
	        // without retrying.
	        initialized = true;
	        try {
	            Class clazz = runnableClass.loadClass();
	            runnable = (IWorkbenchRunnable) clazz.newInstance();
	        } catch (Exception e) {
	            RepositoryUiPlugin.log(e);
	        }
	    }
		return runnable;
	}

	private void throwException(IConfigurationElement config, String message) throws CoreException {
		throw new CoreException(StatusUtil.newStatus(config.getNamespace(), formatError(message)));
	}

	private String formatError(String message) {
	    return NLS.bind("Error in the OpenActionFactory declared in plugin {0}: {1}", element.getNamespace(), message); //$NON-NLS-1$
	}

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Adaptation fails when the runnable class could not be loaded, so callers never get an
		// IOpenAction with a null runnable.
		if (adapterType == IOpenAction.class && getRunnable() != null) {
			return openAction;
		}
		return null;
	}

	public final Class[] getAdapterList() {
		return new Class[] { IOpenAction.class };
	}
}
