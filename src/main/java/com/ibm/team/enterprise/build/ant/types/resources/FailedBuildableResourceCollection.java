package com.ibm.team.enterprise.build.ant.types.resources;

import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;

import java.util.HashMap;
import java.util.Set;

/**
 * This is a collection for
 * storing sets of failed output files keyed by buildable UUID.
 * 
 * This is singleton data structure and is accessible via getInstance() method. 
 *
 */
public class FailedBuildableResourceCollection implements IStaticReset{
    private static FailedBuildableResourceCollection singleton;
    
    /**
     * The internal data structure: HashMap<String, Set<IOutputBuildFile> >
     */
    private HashMap<String, Set<IOutputBuildFile> > fFailedCollection;
    
    private FailedBuildableResourceCollection(){
        fFailedCollection = new HashMap<String,  Set<IOutputBuildFile> >();
    }
    
    /**
     * Created on first use without synchronization. After staticMemoryReset, the next call builds
     * a fresh, empty instance.
     */
    public static FailedBuildableResourceCollection getInstance(){           
       if(singleton == null){        
           singleton = new FailedBuildableResourceCollection();
       }
       return singleton;
    }
    
    /**
     * A second call with the same UUID replaces the earlier outputs.
     */
    public void addFailedBuildableResource(String builableUUID, Set<IOutputBuildFile> outputs){
        fFailedCollection.put(builableUUID, outputs);
    }
    
    public Set<IOutputBuildFile> getFailedOutput(String builableUUID){
        return fFailedCollection.get(builableUUID);
    }
    
    /**
     * Returns the map's live key set, so removing a UUID from it removes that entry.
     */
    public Set<String> getFailedUUIDSet(){
        return fFailedCollection.keySet();
    }
    
    public int getSize(){
        return fFailedCollection.size();
    }
    
    /**
     * After this the map is null, so the other instance methods throw NullPointerException until
     * staticMemoryReset and getInstance create a new instance.
     */
    public void cleanUp(){
        fFailedCollection.clear();
        fFailedCollection = null;
    }
    
    public static void staticMemoryReset() {
        singleton = null;
    }
}
