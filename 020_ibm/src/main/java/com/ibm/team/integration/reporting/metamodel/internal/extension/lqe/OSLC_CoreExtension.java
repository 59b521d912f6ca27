/*
 * Sets up the OSLC core vocabulary in the reporting metamodel by supplying its namespace, prefix,
 * labels for three types, and triples that declare two properties on an internal type.
 * updateProgrammatically attaches URL and name properties, adds localised tooltips to the
 * internal-type properties, and sets visibility flags on every type in this model as its final
 * step.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.vocabulary.JrsVocabulary;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetaProperty;
import com.ibm.team.integration.reporting.model.messages.LQEMetaModelMessages;

import java.util.Locale;
import java.util.Map;

/**
 * Extend the LQE model for Linked Data facet.  Add a 'url' and 'name' meta property to the LQE Resource type.
 * All types are hidden; only the Reference and Resource types are primary.
 *
 */
public class OSLC_CoreExtension extends AbstractLQEExtension {

    public static final String ONTOLOGY_URI = "http://open-services.net/ns/core#"; //$NON-NLS-1$

    public static final String REFERENCE_URI = ONTOLOGY_URI + "Reference"; //$NON-NLS-1$
    public static final String RESOURCE_URI = ONTOLOGY_URI + "Resource"; //$NON-NLS-1$
    /**
     * An internal type whose two properties are declared in getMetaProperties and later given
     * tooltips in updateProgrammatically.
     */
    public static final String RB_TYPE_URI = ONTOLOGY_URI + "RbInternalType"; //$NON-NLS-1$

    /**
     * Message keys that LQEMetaModelMessages.getClientString resolves into tooltip text for a
     * given locale.
     */
    private static final String JRS_VersionSkew_Toolip = "jazz_net_ns_jrs_versionSkew_tooltip"; //$NON-NLS-1$ 
    private static final String JRS_Component_Toolip = "jazz_net_ns_jrs_component_tooltip"; //$NON-NLS-1$ 

    @Override
    public String getOntologyURI() {
        return ONTOLOGY_URI;
    }

    @Override
    public String getOntologyName() {
        return "OSLC Core Metamodel";
    }
    @Override
    public String getMetaProperties() {
        // Declares versionSkew with an integer range and component with a string range, each with
        // RbInternalType as its domain and each with a label.
        String propertyTriples = "<http://galbenia.net/ns/jrs#versionSkew><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/core#RbInternalType> .\n<http://galbenia.net/ns/jrs#versionSkew><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#integer> .\n<http://galbenia.net/ns/jrs#versionSkew><http://www.w3.org/2000/01/rdf-schema#label>'Version resource count' .\n<http://galbenia.net/ns/jrs#component><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/core#RbInternalType> .\n<http://galbenia.net/ns/jrs#component><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string> .\n<http://galbenia.net/ns/jrs#component><http://www.w3.org/2000/01/rdf-schema#label>'RB internal component' .\n";
        return propertyTriples;
    }


    @Override
    public void updateProgrammatically(Map<String, IMetaModel> metaModels, BaseRestService service) {
        // A template property: single-valued, an attribute, typed anyURI. createProperty(urlProp,
        // null) builds each type's own property from it, so the same template serves both
        // Reference and Resource.
        MetaProperty urlProp = new LqeMetaProperty(null, "http://www.w3.org/2001/XMLSchema#anyURI", "URL", "URL");//$NON-NLS-1$ //$NON-NLS-2$ 
        urlProp.setAttribute(true);
        urlProp.setUpperBound(1);
        urlProp.setType("http://www.w3.org/2001/XMLSchema#anyURI");

        // The Dublin Core title, typed as a string, becomes Resource's name property.
        MetaProperty titleProp = createOwnerlessProperty(DCTerms.title);
        titleProp.setType("http://www.w3.org/2001/XMLSchema#string");

        IMetaModel rbModel = metaModels.get(getOntologyURI());

        IMetaType type = rbModel.getTypeByURI(REFERENCE_URI);
        if (type != null) {
            IMetaProperty oslcUrlProp = type.createProperty(urlProp, null);
            type.setURLProperty(oslcUrlProp);
        }

        type = rbModel.getTypeByURI(RESOURCE_URI);
        if (type != null) {
            IMetaProperty oslcUrlProp = type.createProperty(urlProp, null);
            type.setURLProperty(oslcUrlProp);

            IMetaProperty oslcNameProp = type.createProperty(titleProp, null);
            type.setNameProperty(oslcNameProp);
        }
        
        // Only do JRS props if the RbInternalType exists in the metamodel
        type = rbModel.getTypeByURI(RB_TYPE_URI);
        if (type != null) {
            // The lookup passes the service. A null result skips the tooltip setup for that
            // property.
            IMetaProperty versionSkewProp = type.getProperty(JrsVocabulary.versionSkew.getURI(), service);
            if (versionSkewProp != null) {
                // This property is kept out of report conditions, so it cannot be used as a
                // filter.
                versionSkewProp.setIsExcludedFromConditions(true);
                // English text is stored under a null key as the default. Each supported locale
                // then adds its own text, keyed by locale.toString(), e.g. "fr".
                String toolTip = LQEMetaModelMessages.getClientString(JRS_VersionSkew_Toolip, Locale.ENGLISH);
                versionSkewProp.addDescription(null, toolTip);
                for (Locale locale : SGSMessages.getSupportedLocales()) {
                    toolTip = LQEMetaModelMessages.getClientString(JRS_VersionSkew_Toolip, locale);
                    versionSkewProp.addDescription(locale.toString(), toolTip);
                }
            }
            IMetaProperty componentProp = type.getProperty(JrsVocabulary.component.getURI(), service);
            if (componentProp != null) {

                String toolTip = LQEMetaModelMessages.getClientString(JRS_Component_Toolip, Locale.ENGLISH);
                componentProp.addDescription(null, toolTip);
                for (Locale locale : SGSMessages.getSupportedLocales()) {
                    toolTip = LQEMetaModelMessages.getClientString(JRS_Component_Toolip, locale);
                    componentProp.addDescription(locale.toString(), toolTip);
                }
            }

        }

        // Runs last, over every type, so each one ends hidden. Only Reference and Resource are
        // marked primary.
        for (IMetaType metaType : rbModel.getTypes()) {
            if (!(REFERENCE_URI.equals(metaType.getURI()) || RESOURCE_URI.equals(metaType.getURI()))) {
                metaType.setPrimary(false);
                metaType.setHidden(true);
            } else {
                metaType.setPrimary(true);
                metaType.setHidden(true);
            }
            
        }
    }

    @Override
    protected String getPrefix() {
        return "oslc"; //$NON-NLS-1$
    }

    @Override
    public String getMetaTypes() {
        return "<http://open-services.net/ns/core#Reference><http://www.w3.org/2000/01/rdf-schema#label>'Some Reference' .\n<http://open-services.net/ns/core#Resource><http://www.w3.org/2000/01/rdf-schema#label>'Some Resource' .\n<http://open-services.net/ns/core#RbInternalType><http://www.w3.org/2000/01/rdf-schema#label>'RB Internal Type' .\n"; //$NON-NLS-1$
    }

}
