package com.ibm.team.enterprise.build.ui.metadata.core.api;

import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;
import com.ibm.team.enterprise.build.ui.metadata.api.IMetadataFactory;
import com.ibm.team.enterprise.build.ui.metadata.api.IValidator;
import com.ibm.team.enterprise.build.ui.metadata.core.validators.DefaultValidator;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Factory to get instances of IMetadata
 */
public class MetadataFactory implements IMetadataFactory {

    /** The one and only factory instance */
    private static MetadataFactory instance = null;
    
    /** Default validator for metadataElements */
    private IValidator defaultMetadataValidator = null;
    
    /** Maps the key for the metadata element to its configuration extension element */
    private HashMap<String, IConfigurationElement> metadataElementMap = null;
    
    /** Protected constructor */
    protected MetadataFactory() {
    }

    /**
     * Get the metadata factory
     * @return the metadata factory
     */
    public static MetadataFactory getInstance(){
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (instance == null){
            instance = new MetadataFactory();
        }
        return instance;
    }
    
    /** 
     * @see com.ibm.team.enterprise.build.ui.metadata.api.IMetadataFactory#getMetadata(java.io.File)
     */
    @Override
    public IMetadata getMetadata(File file){
        // Treats the argument as a plain file; getContainerMetadata passes true instead for
        // folders.
        return getMetadata(file, false);
    }
    
    /**
     * Get an IMetadata instance for the file
     * @param file {@link IShareable} for the file
     * @return an IMetadata instance for the file 
     */
    public IMetadata getMetadata(IShareable file){
        try {
            // A FileSystemException yields null rather than propagating to the caller.
            return new Metadata(file);
        } catch (FileSystemException e) {
            return null;
        }       
    }
    
    /**
     * @see com.ibm.team.enterprise.build.ui.metadata.api.IMetadataFactory#getContainerMetadata(java.io.File)
     */
    @Override
    public IMetadata getContainerMetadata(File container){
        return getMetadata(container, true);
   }
    
    /** 
     * Get an instance of metadata associated with the file
     * 
     * @param file
     * @return a new instance of metadata associated with the file
     */
    private IMetadata getMetadata(File file, boolean isFolder){
        try {
            // Every failure to build the metadata becomes null, so callers cannot tell a missing
            // file from a read or file-system error.
            return new Metadata(file, isFolder);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (FileSystemException e) {
            return null;
        }       
    }

    /**
     * Get an instance of metadata associated with the file
     * 
     * @param sourceFileURI
     * @return instance of metadata associated with the file; null if the 
     * metadata could not be created. 
     */
    public IMetadata getMetadata(URI sourceFileURI){
        return getMetadata(sourceFileURI, false);
    }
    
    /**
     * Get an instance of metadata associated with the container
     * 
     * @param containerURI
     * @return instance of metadata associated with the container; null if the 
     * metadata could not be created. 
     */
    public IMetadata getContainerMetadata(URI containerURI){
       return getMetadata(containerURI, true);
  }
    
    /**
     * Get an instance of metadata associated with the project
     * 
     * @param teamProject
     * @return instance of metadata associated with the project.
     */
    public IMetadata getProjectMetadata(IProject teamProject){
        try {
            // Unlike the other lookups, failures here are printed as stack traces before null is
            // returned.
            return new Metadata(teamProject);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (FileSystemException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }       
    
    /**
     * Get an instance of metadata associated with the file
     * 
     * @param fileURI
     * @return a new instance of metadata associated with the file
     */
    private IMetadata getMetadata(URI fileURI, boolean isFolder){
        try {
            // Follows the same null-on-failure rule as the File variant.
            return new Metadata(fileURI, isFolder);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (FileSystemException e) {
            return null;
        }       
    }
    
    /** 
     * Get the default IValidator for metadata elements
     * @return the default IValidator 
     */
    public IValidator getDefaultMetadataValidator(){
        // Built once per factory and then shared by every caller. DefaultValidator reports OK for
        // every input.
        if (defaultMetadataValidator == null){
            defaultMetadataValidator = new DefaultValidator();
        }
        return defaultMetadataValidator;
    }
    
    /**
     * Retrieve the extension element for the provided metadata key.
     * 
     * @param metadataKey
     * @return the configuration element; this may be null.
     */
    public IConfigurationElement getExtensionElement(String metadataKey){
        // The map is created on first use. An empty map triggers a fresh registry scan on every
        // call, whether it is new or the registry held no matching elements.
        if (metadataElementMap == null){
            metadataElementMap = new HashMap<String, IConfigurationElement>();
        }
        
        // If we don't have anything from the extension registry load it.
        if (metadataElementMap.isEmpty()) {
            loadExtensions();
        }
        
        // If we load the map, then return the element for the metadata key.
        if (!metadataElementMap.isEmpty()) {
            // Returns null for a key that no loaded element declared.
            return metadataElementMap.get(metadataKey);
        }
        
        // No extensions were loaded.
        return null;
    }
    
    /**
     * Load the extensions and store them into the metadataElementMap.
     */
    private void loadExtensions() {
        // prepare to use the extension registry 
        IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
        
        // prepare the elements
        ArrayList<IConfigurationElement> metadataElementArray = new ArrayList<IConfigurationElement>();
        
        // point to our Metadata extension
        IExtensionPoint metadataExtensionPoint = extensionRegistry.getExtensionPoint("com.ibm.teamz.metadata.core.extension"); //$NON-NLS-1$
        
        for (IConfigurationElement point : metadataExtensionPoint.getConfigurationElements()) {
            // Only children named metadataElement are kept, matched ignoring case. Any other
            // element of the extension point is skipped.
            if (point.getName().equalsIgnoreCase("metadataElement")) { //$NON-NLS-1$
                metadataElementArray.add(point);
            }
        }
        
        // now process the elements in the element array
        Iterator<IConfigurationElement> it = metadataElementArray.iterator();
        
        while (it.hasNext()) {
            IConfigurationElement element = it.next();
            String elementKey = element.getAttribute("key"); //$NON-NLS-1$
            // The key comes from the element's key attribute. When two elements share a key, the
            // later one replaces the earlier. An element without that attribute is stored under a
            // null key.
            metadataElementMap.put(elementKey, element);
        }
    }
}
