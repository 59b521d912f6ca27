/*
 * Answers whether an aspect's editor factory is the hidden-aspect factory by scanning this
 * plugin's editor factory extension point once and caching the matching aspect ids in a static
 * list.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class HiddenProcessAspectEditorLocator {

	private static final String CLASS = "class"; //$NON-NLS-1$
	private static final String ASPECT_ID = "aspectId"; //$NON-NLS-1$
	private static final String HIDDEN_CLASS_NAME ="com.ibm.team.process.ide.ui.HiddenAspectEditorFactory"; //$NON-NLS-1$

	/**
	 * stores aspect ids for which the registered editor factory is of the type HiddenAspectEditorFactory
	 */
	static private List<String> fProcessAspectNullFactories;
	
	public static boolean isHiddenAspect(AbstractProcessAspect aspect) {
		// The list is loaded on the first query and never refreshed, so extensions added later are
		// not seen.
		if (fProcessAspectNullFactories == null) {
			loadFactoryExtensions();
		}
		return fProcessAspectNullFactories.contains(aspect.getId());
	}

	private static void loadFactoryExtensions() {
		fProcessAspectNullFactories = new ArrayList<String>();
		IExtensionRegistry xr = Platform.getExtensionRegistry();
		IExtensionPoint xp = xr.getExtensionPoint(ProcessIdeUIPlugin.getDefault().getBundle().getSymbolicName(), "processAspectEditorFactories"); //$NON-NLS-1$
		IConfigurationElement[] cfes = xp.getConfigurationElements();
		for (IConfigurationElement factoryElement : cfes) {
			String identifier = factoryElement.getAttribute(ASPECT_ID);
			// Compares the class attribute as text without loading the factory class; an aspect id
			// may be listed more than once, which the contains lookup tolerates.
			if (factoryElement.getAttribute(CLASS).equals(HIDDEN_CLASS_NAME)) {
				fProcessAspectNullFactories.add(identifier);
			}
		}
	}
}
