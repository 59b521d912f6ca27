package com.ibm.team.vvc.server.core.internal.globalConfiguration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The RDF/XML document of a contributed configuration, as another application serves it:
 * an rdf:RDF root holding the oslc_config:Configuration node, whose properties
 * ContributionConfigurationConfigurationXML binds.
 */
@XmlRootElement(name = "RDF", namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
@XmlAccessorType(XmlAccessType.FIELD)
public class ContributionConfigurationXML {

    /**
     * The configuration node; null when the document holds none.
     */
    @XmlElement(name = "Configuration", namespace = "http://open-services.net/ns/config#")
    ContributionConfigurationConfigurationXML allChildren;

}
