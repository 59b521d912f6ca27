/*
 * Records the service interface names a processor needs, creating the list on the first add and
 * reporting an empty list until then.
 */
package com.ibm.team.enterprise.build.preprocess.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base implementation that keeps track of the services required by the processor.
 * 
 */
public abstract class AbstractProcessBuildableFilesAndOutputs implements IProcessBuildableFilesAndOutputs {
    
    private List<String> services;
    
    @Override
    public void addRequiredService(String serviceInterface) {
        if (services == null) {
            services = new ArrayList<String>();
        }
        // Duplicates and nulls are kept as given, in call order.
        services.add(serviceInterface);
    }
    
    @Override
    public List<String> getRequiredServices() {
        // Before any add this is an immutable empty list; afterwards the stored list itself is
        // returned, so caller changes show up here.
        return (services == null) ? Collections.<String>emptyList() : services;
    }
    
    

}
