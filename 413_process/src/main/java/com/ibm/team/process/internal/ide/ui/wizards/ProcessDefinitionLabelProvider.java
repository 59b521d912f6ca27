/*
 * Supplies viewer labels for process definitions, given either directly or wrapped with a locale.
 * Wrapped entries show the name translated for that locale, then the default translation, then the
 * plain name. All elements get the same definition image, which comes from a local resource
 * manager released when the provider is disposed.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.common.ProcessDefinition;
import com.ibm.team.process.internal.ide.ui.ImagePool;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ProcessDefinitionLabelProvider extends LabelProvider {
	
	private ResourceManager fResourceManager;

	public ProcessDefinitionLabelProvider() {
		super();
		// A local manager over the shared JFace resources, so the images it creates can be freed
		// together in dispose.
		fResourceManager= new LocalResourceManager(JFaceResources.getResources());
	}

	public String getText(Object element) {
		if (element instanceof ProcessDefinitionLocaleEntry) {
			ProcessDefinitionLocaleEntry entry= (ProcessDefinitionLocaleEntry) element;
			
			ProcessDefinition processDefinition= (ProcessDefinition) entry.getProcessDefinition();
			// Fallback chain: the locale's translation, then the translation for a null locale,
			// then the untranslated name.
			String name= null;
			if (entry.getLocale() != null)
				name= processDefinition.getTranslatedName(entry.getLocale().toString());
			if (name == null)
				name= processDefinition.getTranslatedName(null);
			if (name == null)
				name= processDefinition.getName();
			return name;
		}
		// Any element other than a locale entry must be an IProcessDefinition, or this cast fails.
		IProcessDefinition definition = (IProcessDefinition) element;
		return definition.getName();
	}
	
	public Image getImage(Object element) {
		// The manager keeps the created image and returns a default image if creation fails.
		return fResourceManager.createImageWithDefault(ImagePool.PROCESS_DEFINITION);
	}
	
	public void dispose() {
		super.dispose();
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager= null;
		}
	}
}
