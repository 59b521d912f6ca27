/*
 * Describes the OSLC configuration vocabulary to the reporting metamodel by supplying its
 * namespace, display name, prefix, a block of RDF triples declaring property domains, ranges and
 * labels, and an identifier property. Once the metamodels are built and keyed by ontology URI,
 * updateProgrammatically edits the Configuration type so that reports reach Contribution and
 * Selections data through properties copied onto Configuration, and it hides the originals. The
 * hidden-type list and the per-type hidden-property list keep the helper types and their generic
 * metadata out of the report surface. The static isConfigurationType check lets other code
 * recognise Configuration or any type derived from it.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetaType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OSLC_ConfigExtension extends AbstractLQEExtension {

    /**
     * Namespace ending in '#'; each type and property constant below is this prefix plus a local
     * name, e.g. ComponentType is the namespace followed by "Component".
     */
    public static final String ONTOLOGY_URI = "http://open-services.net/ns/config#"; //$NON-NLS-1$
    private static final String ONTOLOGY_NAME = "OSLC Configurations";
    private static final String ONTOLOGY_PREFIX = "oslc_config";
    
    public static final String ComponentType = ONTOLOGY_URI+"Component";
    public static final String ConfigurationType = ONTOLOGY_URI+"Configuration";
    public static final String ContributionType = ONTOLOGY_URI+"Contribution";
    public static final String SelectionsType = ONTOLOGY_URI+"Selections";
    
    /**
     * Property constants use lower-case local names and type constants capitalised ones, so
     * ConfigurationProp and ConfigurationType differ only in case; updateProgrammatically relies
     * on that to look up a property on a type.
     */
    public static final String ComponentProp = ONTOLOGY_URI+"component";
    public static final String ConfigurationProp = ONTOLOGY_URI+"configuration";
    public static final String ContributionProp = ONTOLOGY_URI+"contribution";
    public static final String SelectionsProp = ONTOLOGY_URI+"selections";
    public static final String SelectsProp = ONTOLOGY_URI+"selects";
    
    @Override
    public String getOntologyURI() {
        return ONTOLOGY_URI;
    }

    @Override
    public String getOntologyName() {
        return ONTOLOGY_NAME;
    }

    @Override
    protected String getPrefix() {
        return ONTOLOGY_PREFIX;
    }

    @Override
    public String getMetaProperties() {
        // Each line is one triple in subject, predicate, object order, ended by " ." and a
        // newline, with literals in single quotes. The predicates are rdfs:domain (the type that
        // owns the property), rdfs:range (its value type), rdfs:label and oslc inverseLabel.
        // Properties from other vocabularies are attached to config types here too; for example
        // wasDerivedFrom has Configuration as both domain and range, so one configuration links to
        // the one it came from.
        String propertyTriples = "<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#Component> .\n<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string> .\n<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#label>'Project Area' .\n<http://open-services.net/ns/config#component><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#Configuration> .\n<http://open-services.net/ns/config#component><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/config#Component> .\n<http://open-services.net/ns/config#component><http://open-services.net/ns/core#inverseLabel>'Configurations' .\n<http://open-services.net/ns/config#contribution><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#Configuration> .\n<http://open-services.net/ns/config#contribution><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/config#Contribution> .\n<http://open-services.net/ns/config#mutable><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#Configuration> .\n<http://open-services.net/ns/config#mutable><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#boolean> .\n<http://open-services.net/ns/config#selections><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#Configuration> .\n<http://open-services.net/ns/config#selections><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/config#Selections> .\n<http://www.w3.org/ns/prov#wasDerivedFrom><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#Configuration> .\n<http://www.w3.org/ns/prov#wasDerivedFrom><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/config#Configuration> .\n<http://www.w3.org/ns/prov#wasDerivedFrom><http://www.w3.org/2000/01/rdf-schema#label>'was derived from' .\n<http://www.w3.org/ns/prov#wasDerivedFrom><http://open-services.net/ns/core#inverseLabel>'Derived Configurations' .\n<http://open-services.net/ns/config#baselineOfStream><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#Baseline> .\n<http://open-services.net/ns/config#baselineOfStream><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/config#Stream> .\n<http://open-services.net/ns/config#baselineOfStream><http://open-services.net/ns/core#inverseLabel>'Baselines' .\n<http://open-services.net/ns/config#committed><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#Baseline> .\n<http://open-services.net/ns/config#committed><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#dateTime> .\n<http://open-services.net/ns/config#committer><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#Baseline> .\n<http://open-services.net/ns/config#committer><http://www.w3.org/2000/01/rdf-schema#range><http://xmlns.com/foaf/0.1/Person> .\n<http://open-services.net/ns/config#previousBaseline><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#Baseline> .\n<http://open-services.net/ns/config#configuration><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#Contribution> .\n<http://open-services.net/ns/config#configuration><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/config#Configuration> .\n<http://open-services.net/ns/config#selects><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#Selections> .\n<http://open-services.net/ns/config#selects><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/config#VersionResource> .\n<http://open-services.net/ns/config#versionId><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#VersionResource> .\n<http://open-services.net/ns/config#versionId><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string> .\n<http://purl.org/dc/terms/isVersionOf><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/config#VersionResource> .\n<http://purl.org/dc/terms/isVersionOf><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/core#Resource> .\n<http://purl.org/dc/terms/isVersionOf><http://www.w3.org/2000/01/rdf-schema#label>'is version of' .\n";
        return propertyTriples;
        
    }
    

    @Override
    protected MetaProperty getIdentifierProperty() {
        // The identifier is the OSLC core shortId, created without an owning type and typed as an
        // XML Schema string.
        MetaProperty idProp = this.createOwnerlessProperty(ResourceFactory.createProperty("http://open-services.net/ns/core#shortId"));
        idProp.setType("http://www.w3.org/2001/XMLSchema#string");
        return idProp;
    }
    
    @Override
    public void updateProgrammatically(Map<String, IMetaModel> metaModels, BaseRestService service) {
        // The base processing runs first; the edits below assume this ontology's metamodel is
        // already present in the map.
        super.updateProgrammatically(metaModels,service);
        LqeMetaType lqeMetaTypeConfig = null;
        LqeMetaType lqeMetaTypeContri = null;
        LqeMetaType lqeMetaTypeSelec = null;

        // Looks up the config model under this extension's own ontology URI.
        IMetaModel cfgMetaModel = metaModels.get(getOntologyURI());
        // scan the types for the Configuration, Contribution and Selections types
        for (IMetaType metaType : cfgMetaModel.getTypes()) {
            // An exact URI match, so subtypes are not picked up; if a URI were listed twice, the
            // last match would be kept.
            if(metaType.getURI().equals(OSLC_ConfigExtension.ConfigurationType)){
                lqeMetaTypeConfig = (LqeMetaType)metaType;
            }else if(metaType.getURI().equals(OSLC_ConfigExtension.ContributionType)){
                lqeMetaTypeContri = (LqeMetaType)metaType;
            }else if(metaType.getURI().equals(OSLC_ConfigExtension.SelectionsType)){
                lqeMetaTypeSelec = (LqeMetaType)metaType;
            }
        }
        //1. Add the 'configuration' property of Contribution to Configuration for compound fields in reports
        //2. Hide 'contribution' property on Configuration because we only want to report on the inverse
        if(lqeMetaTypeConfig != null && lqeMetaTypeContri != null){
            // 'configuration' is declared on Contribution with range Configuration, and
            // 'contribution' on Configuration with range Contribution. The Contribution-side
            // property takes the display names and descriptions of the Configuration-side one
            // before it is added to Configuration.
            LqeMetaProperty lqeMetaPropConfig = (LqeMetaProperty) lqeMetaTypeContri.getProperty(ConfigurationProp, null);
            LqeMetaProperty lqeMetaPropContri = (LqeMetaProperty) lqeMetaTypeConfig.getProperty(ContributionProp, null);
            lqeMetaPropConfig.copyDisplayNames(lqeMetaPropContri);
            lqeMetaPropConfig.copyDescriptions(lqeMetaPropContri);
            lqeMetaTypeConfig.addProperty(lqeMetaPropConfig);
            // Hiding comes after adding, so Configuration ends with one visible field carrying the
            // contribution labels instead of two.
            lqeMetaTypeConfig.hideProperty(ContributionProp);
        }
        //1. Add the 'selects' property of Selections to Configuration for compound fields in reports
        //2. Hide 'selections' property because we only want to use the reverse
        if(lqeMetaTypeSelec != null && lqeMetaTypeConfig != null){
            // The same pattern applies to 'selects' on Selections and 'selections' on
            // Configuration: copy the labels and descriptions, add the property to Configuration,
            // then hide the original.
            LqeMetaProperty lqeMetaPropSelects = (LqeMetaProperty) lqeMetaTypeSelec.getProperty(SelectsProp, null);
            LqeMetaProperty lqeMetaPropSelections = (LqeMetaProperty) lqeMetaTypeConfig.getProperty(SelectionsProp, null);
            lqeMetaPropSelects.copyDisplayNames(lqeMetaPropSelections);
            lqeMetaPropSelects.copyDescriptions(lqeMetaPropSelections);
            lqeMetaTypeConfig.addProperty(lqeMetaPropSelects);
            lqeMetaTypeConfig.hideProperty(SelectionsProp);
        }
    }
    

    @Override
    public List<String> getHiddenTypes() {
        // Contribution, Selections and VersionResource are hidden as types, but their data stays
        // reachable through the properties that updateProgrammatically adds to Configuration.
        List<String> result = new ArrayList<String>(6);
        result.add(ONTOLOGY_URI+"Activity");
        result.add(ONTOLOGY_URI+"ChangeSet");
        result.add(ONTOLOGY_URI+"ConfigurationMatch");
        result.add(ONTOLOGY_URI+"ConfigurationMatches");
        result.add(ONTOLOGY_URI+"Contribution");
        result.add(ONTOLOGY_URI+"Selections");
        result.add(ONTOLOGY_URI+"VersionResource");
        return result;
    }
    
    @Override
    public List<String> getHiddenProperties(IMetaType metaType) {
        List<String> result = new ArrayList<String>();
        // Only these three helper types get a non-empty list. Any other type gets an empty list,
        // never null.
        if(metaType.getURI().equals(ONTOLOGY_URI+"Contribution")
           || metaType.getURI().equals(ONTOLOGY_URI+"Selections")
           || metaType.getURI().equals(ONTOLOGY_URI+"VersionResource")){
            // Hides shortId and eight Dublin Core metadata terms, so the helper types show none of
            // the generic resource fields.
            result.add("http://open-services.net/ns/core#shortId");
            result.add("http://purl.org/dc/terms/creator");
            result.add("http://purl.org/dc/terms/created");
            result.add("http://purl.org/dc/terms/contributor");
            result.add("http://purl.org/dc/terms/description");
            result.add("http://purl.org/dc/terms/identifier");
            result.add("http://purl.org/dc/terms/modified");
            result.add("http://purl.org/dc/terms/subject");
            result.add("http://purl.org/dc/terms/title");
        }
        return result;
    }
    
    /**
     * Returns <tt>true</tt> if the specified {@link IMetaType} is a
     * Configuration OSLC type or a subtype of it.
     * @param type - {@code IMetaType} to check.
     * @return {@code boolean}
     */
    static public boolean isConfigurationType(IMetaType type){
        // Gathers the type's own URI and the URIs of all its supertypes, then tests whether
        // ConfigurationType is among them. A null type leaves the set empty and returns false. A
        // type whose supertype chain includes Configuration returns true.
        Set<String> typeUris = new HashSet<String>();
        if(type != null){
            typeUris.add(type.getURI());
            for(IMetaType superType : type.getAllSuperTypes()){
                typeUris.add(superType.getURI());
            }
        }
        return typeUris.contains(ConfigurationType);
    }
}
