package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Hands out files inside a named folder under the plugin's state location, e.g. <state
 * location>/patch. Names are flat, with no subdirectories.
 */
public class TempFileStore {
    private static TempFileStore patchStore = null;
    
    
    /**
     * The patch store is created on first use and reused afterwards.
     */
    public static TempFileStore getPatchStore() {
        if (patchStore == null) {
            patchStore = new TempFileStore(FileSystemResourcesPlugin.getDefault().getBundle(), "patch"); //$NON-NLS-1$
        }
        return patchStore;
    }

    private IPath location;

    public TempFileStore(Bundle bundle, String storeName) {
        location = Platform.getStateLocation(bundle).append(storeName);
    }
    /**
     * Return a file object at the given relative location.
     */
    public File getFile(String relativeName){
        return location.append(relativeName).toFile();
    }

    /**
     * Return the relative location of the file object passed.
     * 
     */
    public String getRelativeName(File theFile){        
        // Returns only the last name segment, so it round-trips through getFile only for files
        // that sit directly in this store, as createFile makes them.
        return theFile.getName();
    }
    
    /**
     * Create a new empty file with a random, unused name in the temporary
     * storage space and return it.
     * 
     */
    public File createFile() throws IOException{
        File theFile;        
        // Draws fresh random UUID names until one is not already on disk.
        do{
            String randomFilename= UUID.generate().toString();            
            theFile= location.append(randomFilename).toFile();    
        } while(theFile.exists() == true);
        // The directory may be missing on first use or after clearStore, so it is created before
        // the file.
        location.toFile().mkdirs();
        theFile.createNewFile();        
        return theFile;
    }
    
    public void clearStore() {
        File[] files = location.toFile().listFiles();
        // listFiles returns null when the directory does not exist, leaving nothing to clear.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            file.delete();
        }
        // Removed last, because File.delete fails on a directory that still has entries.
        location.toFile().delete();
        
            
    }
    
}
