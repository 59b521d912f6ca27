/*
 * Holds the three String results of a catalog data task as attributes, each under a key prefixed
 * with this class's canonical name. The task side fills them through the setters, and a later
 * reader takes them back through the getters. clear removes all three keys, and no other method
 * here removes them.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

/**
 * Outputs for {@link com.ibm.team.lpa.common.tasks.GetCatalogDataTask}
 *
 */
public class GetCatalogDataTaskOutput extends AbstractTaskIO {

    /**
     * Prefix shared by the three keys below. Because it is this class's canonical name plus a dot,
     * these keys cannot match same-named keys in the input classes, even when the short names
     * agree.
     */
    private static final String NS = GetCatalogDataTaskOutput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String CATALOG_DETAILS = NS + "CATALOG_DETAILS"; //$NON-NLS-1$
    private static final String CATALOG_SERVICES = NS + "CATALOG_SERVICES"; //$NON-NLS-1$
    private static final String CATALOG_CONSUMER_REGISTRY = NS + "CATALOG_CONSUMER_REGISTRY"; //$NON-NLS-1$

    public GetCatalogDataTaskOutput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(CATALOG_DETAILS);
        removeAttribute(CATALOG_SERVICES);
        removeAttribute(CATALOG_CONSUMER_REGISTRY);
    }

    public String getCatalogDetails() {
        return getStringAttribute(CATALOG_DETAILS);
    }

    public String getCatalogServices() {
        return getStringAttribute(CATALOG_SERVICES);
    }

    public String getCatalogConsumerRegistry() {
        return getStringAttribute(CATALOG_CONSUMER_REGISTRY);
    }

    public void setCatalogDetails(String catalogDetails) {
        setAttribute(CATALOG_DETAILS, catalogDetails);
    }

    public void setCatalogServices(String catalogServices) {
        setAttribute(CATALOG_SERVICES, catalogServices);
    }

    public void setCatalogConsumerRegistry(String catalogConsumerRegistry) {
        setAttribute(CATALOG_CONSUMER_REGISTRY, catalogConsumerRegistry);
    }

}
