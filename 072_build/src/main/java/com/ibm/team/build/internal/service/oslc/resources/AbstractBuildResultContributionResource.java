package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

/**
 * 
 * This class represents a composite resource for resources associated to a build result
 * For example https://server:port/jazz/oslc/buildcontribution/log/dd3a7630-f04b-49c6-af84-219254e3913e?oslc_cm.pageSize=30
 * The resource describes the whole result and not just the results listed in the collection of
 * results.
 *  
 */

public abstract class AbstractBuildResultContributionResource extends BuildCompositeResource {

    /**
     * The type string is what BuildCompositeResource uses to look up attribute descriptors for
     * this resource.
     */
    public AbstractBuildResultContributionResource(ResourceContext context, String type) {
        super(context, type);
    }
}
