package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Central registry class that is responsible for managing all {@link IRelationshipDescriptor}s and
 * registered {@link IRelationProvider}.
 * <p>
 * It provides a <code>getInstance()</code> method for accessing the singleton instance.  
 * <p>
 * Plug-ins can contribute relationship providers by using the extension point
 * <code>com.ibm.team.workitem.rcp.ui.relationships</code>, where the <i>class</i> attribute has to
 * reference a class implementing the interface {@link IRelationProvider}.
 * <p>
 * {@link IRelationshipDescriptor}s are registered together with the corresponding provider and
 * accessed uniformly through management methods within this class.
 * 
 * @see IRelationshipDescriptor
 * @see IRelationProvider
 */
public class RelationshipRegistry {
    /**
     * The extension point id (<code>com.ibm.team.workitem.rcp.ui.relationships</code>).  
     */
    public static final String EXTENSION_POINT_ID = "com.ibm.team.workitem.rcp.ui.relationships"; //$NON-NLS-1$
    
    /**
     * The extension point attribute (<code>class</code>). 
     */
    public static final String CLASS = "class"; //$NON-NLS-1$
    
    /**
     * Created lazily by the first getInstance() call, under the class lock.
     */
    private static RelationshipRegistry fgRegistry = null;
    
    private ArrayList<IRelationProvider> fRelationProviders;

    private RelationshipRegistry() {
        fRelationProviders = new ArrayList<IRelationProvider>();
    }    

    /**
     * Returns the singleton instance.
     * 
     * @return the singleton instance
     */
    public synchronized static RelationshipRegistry getInstance() {
        // initialize() runs while holding the lock, so no caller sees a partly filled registry.
        // This means every contributed provider class is loaded and instantiated on the first
        // call.
        if (fgRegistry == null) {
            fgRegistry = new RelationshipRegistry();
            fgRegistry.initialize();
        }
        return fgRegistry;
    }

    /**
     * Returns all registered relation providers.
     * 
     * @return a list of registered relation providers 
     */
    public List<IRelationProvider> getRelationProviders() {
    	// This is a read-only view, not a copy. The list is filled only during initialize().
    	return Collections.unmodifiableList(fRelationProviders);
    }

    private void initialize() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint(EXTENSION_POINT_ID);
        IExtension[] extensions = extensionPoint.getExtensions();
        for (int i = 0; i < extensions.length; ++i) {
            IExtension extension = extensions[i];
            IConfigurationElement[] configurationElements = extension.getConfigurationElements();
            for (int j = 0; j < configurationElements.length; ++j) {
                IConfigurationElement element = configurationElements[j];
                // A contribution that fails is logged and skipped, so it does not block the
                // others. Providers keep the order the extension registry reports.
                try {
                    fRelationProviders.add(getRelationProvider(element));
                } catch (CoreException e) {
                    WorkItemRCPUIPlugin.getDefault().log(e.getStatus());
                }
            }
        }
    }

    private IRelationProvider getRelationProvider(IConfigurationElement element) throws CoreException {
        // Instantiates the class named by the "class" attribute. Throws CoreException when it
        // cannot be created.
        Object instance = element.createExecutableExtension(CLASS); 
        if (instance instanceof IRelationProvider) {
            return (IRelationProvider)instance;
        }
        // A class of the wrong type is reported as a CoreException, so it takes the same
        // log-and-skip path in initialize().
        String message = NLS.bind(Messages.RelationshipRegistry_MUST_IMPLEMENT_INTERFACE, EXTENSION_POINT_ID, new Object[] {element.getAttribute(CLASS)});
        throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", IStatus.ERROR, message, null)); //$NON-NLS-1$
    }

    /**
     * Returns a registered relationship descriptor specified by the given id
     * 
     * @param id the id of the relationship descriptor to return
     * @return the specified relationship descriptor; may be <code>null</code>
     * if not found
     */
    public IRelationshipDescriptor getRelationshipDescriptor(String id) {
        // The first match wins in provider order, so a duplicate id in a later provider is never
        // returned. id must not be null.
        for (IRelationProvider relationProvider : fRelationProviders) {
            for (IRelationshipDescriptor descriptor : relationProvider.getDescriptors()) {
                if (id.equals(descriptor.getId())) {
                    return descriptor;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns a list of all registered relationship descriptors. 
     * 
     * @return list of all registered relationship descriptors
     */
    public List<IRelationshipDescriptor> getRelationshipDescriptors() {
        // Builds a new list on each call. Descriptors appear in provider order, and duplicates are
        // kept.
        List<IRelationshipDescriptor> result = new LinkedList<IRelationshipDescriptor>();
        for (IRelationProvider provider : fRelationProviders) {
            result.addAll(provider.getDescriptors());
        }
        return result;
    }    
    
}
