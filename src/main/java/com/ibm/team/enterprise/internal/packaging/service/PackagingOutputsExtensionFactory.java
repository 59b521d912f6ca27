/*
 * Collects packaging-output extensions from the Eclipse extension registry and keeps them in a
 * list. The constructor walks every configuration element of the outputs extension point. It
 * instantiates each element's class and records the service interfaces listed under its
 * prerequisites. Elements that fail or produce the wrong type are skipped. getInstance lazily
 * creates and then reuses one shared factory.
 */
package com.ibm.team.enterprise.internal.packaging.service;

import com.ibm.team.enterprise.packaging.service.IPackagingOutputsExtension;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Package Outputs Extension factory implementation.
 * 
 */
public class PackagingOutputsExtensionFactory {

    /**
     * This logger reports extensions that fail to load.
     */
    private static Log logger =  LogFactory.getLog("com.ibm.team.enterprise.internal.packaging.service"); //$NON-NLS-1$
    /**
     * The list is filled once in the constructor and holds only the extensions that were created
     * successfully, in registry order.
     */
    private final List<IPackagingOutputsExtension> extensions;
    /**
     * This field stays null until the first getInstance call.
     */
    private static PackagingOutputsExtensionFactory instance;
    
    /**
     * Constructor.
     */
    public PackagingOutputsExtensionFactory(){
    	this.extensions = new ArrayList<IPackagingOutputsExtension>();
    	
    	final IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
        final IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint("com.ibm.team.enterprise.packaging.service.outputs");
        final IConfigurationElement[] members = extensionPoint.getConfigurationElements();
        // Each element is handled on its own, so one that fails is logged and the rest still load.
        for (int m = 0; m < members.length; m++) {
        	final IConfigurationElement member = members[m];
        	try {
                IPackagingOutputsExtension ext = createExtension(member);
                // A null here means the element's class did not implement
                // IPackagingOutputsExtension.
                if (ext != null) {
                	extensions.add(ext);
                }
            } catch (Exception e) {                	
                logger.error("An error occurred when parsing extension point", e);
            }
        }
    }
    
    /**
     * Create an IPackagingOutputsExtension from the passed configuration element.
     * @param element The passed configuration element.
     * @return IPackagingOutputsExtension. Can be null if the object is malformed.
     * @throws ClassNotFoundException If the extension class cannot be found.
     */
    private IPackagingOutputsExtension createExtension(IConfigurationElement element) throws ClassNotFoundException {
        try {
            // The object is instantiated from the element's "class" attribute.
            final Object obj = element.createExecutableExtension("class");
            if (obj instanceof IPackagingOutputsExtension) {
                final IPackagingOutputsExtension ext = (IPackagingOutputsExtension) obj;
                    
                // Parse prerequisite required services elements.
                final IConfigurationElement[] prerequisiteElements = element.getChildren("prerequisites");
                for (IConfigurationElement prerequisiteElement : prerequisiteElements) {
                	final IConfigurationElement[] requiredServiceElements = prerequisiteElement.getChildren("requiredService");
                	for (IConfigurationElement requiredServiceElement : requiredServiceElements) {
                		String interfaceName = requiredServiceElement.getAttribute("interface");
                		ext.addRequiredService(interfaceName);
                	}
                }
                    
                return ext;
                    
            }
            
            // An object of any other type is dropped rather than cast.
            return null;
        }
        catch (CoreException e) {
                // CoreException is rewrapped as ClassNotFoundException, which the constructor's
                // loop catches and logs.
                throw new ClassNotFoundException(e.getLocalizedMessage(), e);
        } 
    }
    
    
    /**
     * Get the currently registered extensions.
     * @return List<IPackagingOutputsExtension>
     */
    public List<IPackagingOutputsExtension> getExtensions(){
        // This returns the list itself, not a copy.
        return this.extensions;
    }
    
    /**
     * Return the singleton instance.
     * @return PackagingOutputsExtensionFactory
     */
    public static PackagingOutputsExtensionFactory getInstance() {
    	// The factory and the registry scan are created on the first call and reused afterwards.
    	if ( instance == null){
    		instance = new PackagingOutputsExtensionFactory();
    	} 
    	return instance;
    }
    
}
