/*
 * Maps a configuration resource's RDF/XML properties onto fields through JAXB: the Dublin Core
 * title and description, the OSLC config mutable flag, component and previous baselines, and the
 * RDF types. Field access lets JAXB bind the package-private fields directly without accessors.
 */
package com.ibm.team.vvc.server.core.internal.globalConfiguration;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ContributionConfigurationConfigurationXML {

    /**
     * Holds only the rdf:resource attribute of an element, which is how previous baselines and
     * types are given as references.
     */
    public static class Resource {
        @XmlAttribute(name = "resource", namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
        public String resource;
    }

    @XmlElement(name = "description", namespace = "http://purl.org/dc/terms/")
    String description;

    @XmlElement(name = "title", namespace = "http://purl.org/dc/terms/")
    String title;

    /**
     * Left false when the element is absent, since a Java boolean field starts as false.
     */
    @XmlElement(name = "mutable", namespace = "http://open-services.net/ns/config#")
    boolean mutable;

    @XmlElement(name = "previous-baselines", namespace = "http://open-services.net/ns/config#")
    List<Resource> previousBaselines;

    /**
     * Bound as element text, so a component given only as an rdf:resource attribute would leave
     * this null.
     */
    @XmlElement(name = "component", namespace = "http://open-services.net/ns/config#")
    String component;

    @XmlElement(name = "type", namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
    List<Resource> type;

}
