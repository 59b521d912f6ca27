/*
 * Gathers the terms of the OSLC configuration management vocabulary, covering components, streams,
 * baselines, change sets, selections and contributions. Each term appears twice: as a URI string
 * in ResourceUris or PropertyUris, and as a Jena Resource or Property in Resources or Properties,
 * built from the string of the same name. To add a term, write its string first and then the
 * object that reads it. The order of names within each list has no effect, since every reference
 * is by name.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class OSLC_Config {
    /**
     * Namespace shared by every term below; each full URI is this string followed by the term's
     * local name, and PREFIX is its short form, so Baseline is written oslc_config:Baseline in
     * prefixed syntax.
     */
    public static final String URI = "http://open-services.net/ns/config#";
    public static final String PREFIX = "oslc_config";
    
    /**
     * Each Resource is built from the ResourceUris string of the same name with only a URI and no
     * Model, so the object names a class and carries no statements of its own; the nine names here
     * match the nine strings one to one.
     */
    public interface Resources  {
        public static final Resource Baseline = new ResourceImpl (ResourceUris.Baseline);
        public static final Resource ChangeSet = new ResourceImpl (ResourceUris.ChangeSet);
        public static final Resource Component = new ResourceImpl (ResourceUris.Component);
        public static final Resource Configuration = new ResourceImpl (ResourceUris.Configuration);
        public static final Resource ConfigurationMatch = new ResourceImpl (ResourceUris.ConfigurationMatch);
        public static final Resource Contribution = new ResourceImpl (ResourceUris.Contribution);
        public static final Resource Selections = new ResourceImpl (ResourceUris.Selections);
        public static final Resource Stream = new ResourceImpl (ResourceUris.Stream);
        public static final Resource VersionResource = new ResourceImpl (ResourceUris.VersionResource);
    }
    
    public interface Properties  {
        /**
         * Each Property takes its URI from the PropertyUris field of the same name, so the two
         * stay equal; the twenty names here are matched one to one by the twenty strings below.
         */
        public static final Property acceptedBy = new PropertyImpl (PropertyUris.acceptedBy);
        public static final Property accepts = new PropertyImpl (PropertyUris.accepts);
        public static final Property action = new PropertyImpl (PropertyUris.action);
        public static final Property baselineOfStream = new PropertyImpl (PropertyUris.baselineOfStream);
        public static final Property baselines = new PropertyImpl (PropertyUris.baselines);
        public static final Property component = new PropertyImpl (PropertyUris.component);
        public static final Property configuration = new PropertyImpl (PropertyUris.configuration);
        public static final Property configurations = new PropertyImpl (PropertyUris.configurations);
        public static final Property context = new PropertyImpl (PropertyUris.context);
        public static final Property contribution = new PropertyImpl (PropertyUris.contribution);
        public static final Property contributionOrder = new PropertyImpl (PropertyUris.contributionOrder);
        public static final Property match = new PropertyImpl (PropertyUris.match);
        public static final Property matchOrder = new PropertyImpl (PropertyUris.matchOrder);
        public static final Property mutable = new PropertyImpl (PropertyUris.mutable);
        public static final Property previousBaseline = new PropertyImpl (PropertyUris.previousBaseline);
        public static final Property selections = new PropertyImpl (PropertyUris.selections);
        public static final Property selects = new PropertyImpl (PropertyUris.selects);
        public static final Property shortId = new PropertyImpl (PropertyUris.shortId);
        public static final Property streams = new PropertyImpl (PropertyUris.streams);
        public static final Property versionId = new PropertyImpl (PropertyUris.versionId);
    }
    
    /**
     * These are compile-time constant strings, so they can serve as switch case labels or
     * annotation values, and they are inlined into callers at compile time.
     */
    public interface ResourceUris {
        public static final String Baseline = URI + "Baseline";
        public static final String ChangeSet = URI + "ChangeSet";
        public static final String Component = URI + "Component";
        public static final String Configuration = URI + "Configuration";
        public static final String ConfigurationMatch = URI + "ConfigurationMatch";
        public static final String Contribution = URI + "Contribution";
        public static final String Selections = URI + "Selections";
        public static final String Stream = URI + "Stream";
        public static final String VersionResource = URI + "VersionResource";
    }
    
    /**
     * Listed in nearly the same order as Properties, with streams and shortId swapped; the order
     * has no effect.
     */
    public interface PropertyUris {
        public static final String acceptedBy = URI + "acceptedBy";
        public static final String accepts = URI + "accepts";
        public static final String action = URI + "action";
        public static final String baselineOfStream = URI + "baselineOfStream";
        public static final String baselines = URI + "baselines";
        public static final String component = URI + "component";
        public static final String configuration = URI + "configuration";
        public static final String configurations = URI + "configurations";
        public static final String context = URI + "context";
        public static final String contribution = URI + "contribution";
        public static final String contributionOrder = URI + "contributionOrder";
        public static final String match = URI + "match";
        public static final String matchOrder = URI + "matchOrder";
        public static final String mutable = URI + "mutable";
        public static final String previousBaseline = URI + "previousBaseline";
        public static final String selections = URI + "selections";
        public static final String selects = URI + "selects";
        public static final String streams = URI + "streams";
        public static final String shortId = URI + "shortId";
        public static final String versionId = URI + "versionId";
    }
}
