package com.ibm.team.gc.sdk.common.vocabulary;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * Vocabulary definitions for OSLC Configuration Management properties.
 */
public final class OslcConfig
{

    /**
     * Only the static terms below are meant for use. Construction by reflection fails with this
     * exception too.
     */
    private OslcConfig(){
        throw new UnsupportedOperationException("Do not instantiate");
    }

    /**
     * Returns NAMESPACE, the base every term in this class is built on.
     */
    public static String getURI() {
        return NAMESPACE;
    }

    /**
     * This is the prefix addNamespaces binds, so terms are written as, for example,
     * oslc_config:Stream.
     */
    public static final String NAMESPACE_PREFIX = "oslc_config";
    public static final String NAMESPACE = "http://open-services.net/ns/config#";

    /**
     * Service provider property pointing to the ServiceProvider that defines the
     * managed configuration resources and operations.
     */
    public static final Property CM_SERVICE_PROVIDERS =
            ResourceFactory.createProperty(NAMESPACE + "cmServiceProviders");
    /**
     * A property of Stream and Configuration resources indicating whether contributions can be added.
     */
    public static final Property MUTABLE =
            ResourceFactory.createProperty(NAMESPACE + "mutable");
    /**
     * A Component is a collection of related artifacts in a managed resource.
     */
    public static final Resource RDF_TYPE_COMPONENT =
            ResourceFactory.createResource(NAMESPACE + "Component");
    /**
     * A Component property holding the collection of configurations in the component.
     */
    public static final Property CONFIGURATIONS =
            ResourceFactory.createProperty(NAMESPACE + "configurations");
    /**
     * A property holding the Component the configuration is part of.
     */
    public static final Property COMPONENT =
            ResourceFactory.createProperty(NAMESPACE + "component");
    /**
     * A property holding a contribution of a configuration.
     */
    public static final Property CONTRIBUTION =
            ResourceFactory.createProperty(NAMESPACE + "contribution");
    /**
     * A Configuration is a marker for a state of a Component.
     */
    public static final Resource RDF_TYPE_CONFIGURATION =
            ResourceFactory.createResource(NAMESPACE + "Configuration");
    /**
     * The Baseline resource type.
     */
    public static final Resource RDF_TYPE_BASELINE =
            ResourceFactory.createResource(NAMESPACE + "Baseline");
    /**
     * A Stream is a marker for a continuous composition of configurations.
     */
    public static final Resource RDF_TYPE_STREAM =
            ResourceFactory.createResource(NAMESPACE + "Stream");
    /**
     * A ChangeSet is a marker for the difference between two configurations.
     */
    public static final Resource RDF_TYPE_CHANGE_SET =
            ResourceFactory.createResource(NAMESPACE + "ChangeSet");
    /**
     * A Stream property holding the collection of baselines in the stream.
     */
    public static final Property BASELINES =
            ResourceFactory.createProperty(NAMESPACE + "baselines");
    /**
     * A property holding the collection of streams.
     */
    public static final Property STREAMS =
            ResourceFactory.createProperty(NAMESPACE + "streams");
    /**
     * A Contribution property holding the parent configuration the change set was added to.
     */
    public static final Property CONFIGURATION =
            ResourceFactory.createProperty(NAMESPACE + "configuration");
    /**
     * A property holding the ChangeSet order of a contribution in a configuration.
     */
    public static final Property CONTRIBUTION_ORDER =
            ResourceFactory.createProperty(NAMESPACE + "contributionOrder");
    /**
     * A property of Configuration and ChangeSet resources indicating the ChangeSets accepted
     * by this resource.
     */
    public static final Property ACCEPTS =
            ResourceFactory.createProperty(NAMESPACE + "accepts");
    /**
     * A property of ChangeSet resources indicating the resources that accept
     * this ChangeSet.
     */
    public static final Property ACCEPTED_BY =
            ResourceFactory.createProperty(NAMESPACE + "acceptedBy");
    /**
     * A property of Configuration resources indicating the immediately derived from Configurations.
     */
    public static final Property DERIVED_FROM =
            ResourceFactory.createProperty(NAMESPACE + "derivedFrom");
    /**
     * A property of Configuration resources indicating Stream containing the Baseline.
     */
    public static final Property BASELINE_OF_STREAM =
            ResourceFactory.createProperty(NAMESPACE + "baselineOfStream");
    /**
     * A property of Configuration resources indicating the Stream branched from the Baseline.
     */
    public static final Property BRANCH =
            ResourceFactory.createProperty(NAMESPACE + "branch");
    /**
     * A property of Baseline resources indicating the Baseline preceding this Baseline.
     */
    public static final Property PREVIOUS_BASELINE =
            ResourceFactory.createProperty(NAMESPACE + "previousBaseline");

    /**
     * A GcConfiguration property holding a collection of GC selections to be used in match
     */
    public static final Property SELECTIONS =
            ResourceFactory.createProperty(NAMESPACE + "selections");

    /**
     * A GcConfiguration property holding its matches
     */

    public static final Property MATCH =
            ResourceFactory.createProperty(NAMESPACE + "match");

    /**  Contains the order (smallest to largest) in which a matches should be applied
     */
    public static final Property MATCH_ORDER =
            ResourceFactory.createProperty(NAMESPACE + "matchOrder");

    public static final Resource RDF_TYPE_CONFIGURATION_MATCH =
            ResourceFactory.createResource(NAMESPACE + "ConfigurationMatch");

    /**
     * This is a separate extension namespace. addNamespaces binds no prefix for it, so these terms
     * are written without oslc_config.
     */
    public static final String EXT_NAMESPACE = "http://open-services.net/ns/config_ext#";

    public static final Property GC_ERROR_CODE =
            ResourceFactory.createProperty(EXT_NAMESPACE + "errorCode"); //$NON-NLS-1$

    /**
     * The local name is "message", not "errorMessage", so readers must look for
     * config_ext#message.
     */
    public static final Property GC_ERROR_MESSAGE =
            ResourceFactory.createProperty(EXT_NAMESPACE + "message"); //$NON-NLS-1$

    /**
     * Binds only oslc_config to NAMESPACE and leaves other prefixes untouched. A null model throws
     * NullPointerException.
     */
    public static void addNamespaces(final Model model){
        model.setNsPrefix(NAMESPACE_PREFIX, NAMESPACE);
    }
}
