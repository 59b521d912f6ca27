/*
 * Lazily created singleton that, on first access, instantiates each userPreviewPart contribution
 * to the internal user preview part extension point. It keeps the instances that implement
 * IUserPreviewPart, in registry order. The list is built once in the constructor and is not
 * reloaded afterwards.
 */
package com.ibm.team.process.internal.ide.ui.extension;

import com.ibm.team.process.internal.ide.ui.hover.extension.IUserPreviewPart;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class UserPreviewPartRegistry {
	
	private static final String EXTENSION_POINT = "com.ibm.team.process.ide.ui.internalUserPreviewPart"; //$NON-NLS-1$	
	private static final String ELEMENT_NAME = "userPreviewPart"; //$NON-NLS-1$					
	private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	
	private static UserPreviewPartRegistry INSTANCE;

	/*
     * the parts
     */
	private List<IUserPreviewPart> fUserPreviewParts;

	private UserPreviewPartRegistry() {
		initialize();
	}
	
	public static UserPreviewPartRegistry getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UserPreviewPartRegistry();
		}
		return INSTANCE;
	}

	private void initialize() {
		fUserPreviewParts = new ArrayList<IUserPreviewPart>();
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configurationElements;

		configurationElements = registry.getConfigurationElementsFor(EXTENSION_POINT);
		for (int i = 0; i < configurationElements.length; i++) {
			IConfigurationElement configurationElement = configurationElements[i];
			String elementName = configurationElement.getName();
			// Elements with other names under the same extension point are ignored.
			if (ELEMENT_NAME.equals(elementName)) {
				try {
					// A contribution whose class cannot be created is logged and skipped, so the
					// remaining contributions still load; created objects of other types are
					// dropped without logging.
					Object instance = configurationElement.createExecutableExtension(CLASS_ATTRIBUTE);
					if (instance instanceof IUserPreviewPart) {   
						fUserPreviewParts.add((IUserPreviewPart) instance);
					}
				} catch (Exception e) {
					Log log = LogFactory.getLog("com.ibm.team.process.ide.ui"); //$NON-NLS-1$
					log.error(NLS.bind(Messages.UserPreviewPartRegistry_0, e.getLocalizedMessage()), e);
				} 			
			}
		}
	}

	public List<IUserPreviewPart> getUserPreviewParts() {
		// Returns the registry's own list, so changes made by one caller are seen by every later
		// caller.
		return fUserPreviewParts; 
	}

}
