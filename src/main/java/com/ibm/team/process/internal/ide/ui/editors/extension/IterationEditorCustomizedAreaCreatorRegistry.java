/*
 * Loads the area creators contributed to the iteration editor's extension point and hands out the
 * first one. The single instance is created on the first getInstance call, and its constructor
 * reads the extension registry only then, so contributions installed later are not picked up.
 */
package com.ibm.team.process.internal.ide.ui.editors.extension;

import com.ibm.team.repository.common.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Registry for 'com.ibm.team.process.ide.ui.iterationEditorCustomizedAreaCreator'
 * extensions.
 */
public class IterationEditorCustomizedAreaCreatorRegistry {

    private static final String EXTENSION_POINT = "com.ibm.team.process.ide.ui.iterationEditorCustomizedAreaCreator"; //$NON-NLS-1$
    private static final String ELEMENT_NAME = "customizedAreaCreator"; //$NON-NLS-1$
    private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	
    private static IterationEditorCustomizedAreaCreatorRegistry INSTANCE = null;
	
    private List<IIterationEditorCustomizedAreaCreator> fCustomizedAreaCreators;
	
    private IterationEditorCustomizedAreaCreatorRegistry() {
        initialize();
    }
	
    public static IterationEditorCustomizedAreaCreatorRegistry getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IterationEditorCustomizedAreaCreatorRegistry();
        }
        return INSTANCE;
    }

    private void initialize() {
        fCustomizedAreaCreators = new ArrayList<IIterationEditorCustomizedAreaCreator>();
        
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_POINT);
        for (int i = 0; i < elements.length; i++) {
            IConfigurationElement element = elements[i];
		    
            // Only elements named customizedAreaCreator are used. Objects that do not implement
            // the interface are dropped silently, while instantiation failures are logged and the
            // loop moves on.
            if (ELEMENT_NAME.equals(element.getName())) {
                try {
                    Object customizedAreaCreator = element.createExecutableExtension(CLASS_ATTRIBUTE);
                    if (customizedAreaCreator instanceof IIterationEditorCustomizedAreaCreator) {
                        fCustomizedAreaCreators.add((IIterationEditorCustomizedAreaCreator)customizedAreaCreator);
                    }
                }
                catch (Exception e) {
                    Log logger = LogFactory.getLog("com.ibm.team.process.ide.ui"); //$NON-NLS-1$
                    logger.error(e.getLocalizedMessage(), e);
                }
            }
        }
    }
    
    /**
     * Only the first successfully loaded creator is returned; null means none loaded.
     */
    public IIterationEditorCustomizedAreaCreator getIterationEditorCustomizedAreaCreator() {
        if (fCustomizedAreaCreators != null && fCustomizedAreaCreators.size() > 0) {
            return fCustomizedAreaCreators.get(0);
        }
        return null;
    }
}
