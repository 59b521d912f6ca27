/*
 * Base for adapter factories created from plug-in extensions: setInitializationData keeps the
 * configuration element, and getAdapterList builds the adapter types from it on first use.
 * Subclasses supply getAdapter. getAdapterList needs setInitializationData to have run first,
 * because it reads the stored element.
 */
package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.repository.rcp.core.utils.ClassIdentifier;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Base class for adapter factories declared as executable extensions. The
 * adapter list is read from the "adapter" children of the configuration
 * element.
 * 
 * @see org.eclipse.core.runtime.IAdapterFactory
 * @see org.eclipse.core.runtime.IExecutableExtension
 */
public abstract class EclipseAdapterFactory implements IAdapterFactory, IExecutableExtension {

	private IConfigurationElement element;
	private Class[] adapterList;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		this.element = config;
	}

	public abstract Object getAdapter(Object adaptableObject, Class adapterType);
	
	public final Class[] getAdapterList() {
		// Built once and then reused. A class that fails to load is logged and left out, so the
		// array can be shorter than the number of adapter children, or even empty.
		if (adapterList == null) {
			List alist = new ArrayList();
			IConfigurationElement[] children = this.element.getChildren();
			for (int i = 0; i < children.length; i++) {
				IConfigurationElement element = children[i];
				// Only children named adapter that have a type attribute count, and each class is
				// resolved in the child's own namespace.
				if (element.getName().equals("adapter")) {
					String className = element.getAttribute("type");
					if (className != null) {
						ClassIdentifier classId = new ClassIdentifier(element.getNamespace(), className);
						try {
							alist.add(classId.loadClass());
						} catch (ClassNotFoundException e) {
							RepositoryUiPlugin.log(e);
						}
					}
				}
			}
			adapterList = (Class[]) alist.toArray(new Class[alist.size()]);
		}
		return adapterList;
	}
	
	protected final IConfigurationElement getConfigurationElement() {
		return element;
	}
}
