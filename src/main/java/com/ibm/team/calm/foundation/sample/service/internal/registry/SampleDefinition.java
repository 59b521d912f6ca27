package com.ibm.team.calm.foundation.sample.service.internal.registry;

import com.ibm.team.calm.foundation.sample.service.ISampleContribution;
import com.ibm.team.calm.foundation.sample.service.ISampleDefinition;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.eclipse.core.runtime.Assert;

/**
 * One sample definition read from the registry: its name, the delegate that checks, begins and ends
 * the sample setup, and its contributions in the order they run.
 */
public class SampleDefinition {
    private final String fName;
    private final ISampleDefinition fSampleDelegate;
    private final LinkedHashMap<String, ISampleContribution> fSampleContributions;

    public SampleDefinition(String name, ISampleDefinition sampleDelegate,
                            LinkedHashMap<String, ISampleContribution> sampleContributions) {
        Assert.isTrue(name != null && name.trim().length() > 0);
        fName = name;
        fSampleDelegate = sampleDelegate;
        fSampleContributions = sampleContributions;
    }

    public String getName() {
        return fName;
    }

    public ISampleDefinition getSampleDelegate() {
        return fSampleDelegate;
    }

    /**
     * The contributions in the map's order, which the registry fills by sequence number.
     */
    public Collection<ISampleContribution> getSampleContributions() {
        return Collections.unmodifiableCollection(fSampleContributions.values());
    }
}
