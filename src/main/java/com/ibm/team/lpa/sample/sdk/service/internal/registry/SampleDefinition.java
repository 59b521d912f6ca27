/*
 * Holds one sample definition: its id, name, description, setup delegate and its contributions
 * keyed by contribution id.
 */
package com.ibm.team.lpa.sample.sdk.service.internal.registry;

import com.ibm.team.lpa.sample.sdk.service.ISampleContribution;
import com.ibm.team.lpa.sample.sdk.service.ISampleDefinition;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.eclipse.core.runtime.Assert;

public class SampleDefinition {
    private final String fId;
    private final String fName;
    private final String fDescription;
    private final ISampleDefinition fSetupDelegate;
    private final LinkedHashMap<String, ISampleContribution> fSetupContributions;

    public SampleDefinition(String id, String name, String description, ISampleDefinition sampleDelegate,
                            LinkedHashMap<String, ISampleContribution> sampleContributions) {
        // Id and name must be non-null and not blank, otherwise Assert.isTrue throws. A null
        // description becomes an empty string.
        Assert.isTrue(id != null && id.trim().length() > 0);
        Assert.isTrue(name != null && name.trim().length() > 0);
        fId = id;
        fName = name;
        fDescription = description != null ? description : ""; //$NON-NLS-1$
        fSetupDelegate = sampleDelegate;
        // The caller's map is stored without copying, so later changes to it show through the
        // getters.
        fSetupContributions = sampleContributions;
    }

    public String getId() {
        return fId;
    }

    public String getName() {
        return fName;
    }

    public String getDescription() {
        return fDescription;
    }

    public ISampleDefinition getSampleDelegate() {
        return fSetupDelegate;
    }

    public Collection<ISampleContribution> getSampleContributions() {
        // Read-only view in the LinkedHashMap's insertion order; getSampleContributionIds sees the
        // same order.
        return Collections.unmodifiableCollection(fSetupContributions.values());
    }

    public Collection<String> getSampleContributionIds() {
        return Collections.unmodifiableCollection(fSetupContributions.keySet());
    }
}
