/*
 * Holds the shared behaviour for LQE metamodel extensions: default properties for root types,
 * sub-type registration, inverse-link wiring, hiding of metamodels and prefix maps.
 * updateProgrammatically takes the map of loaded metamodels and handles the metamodel keyed by
 * getOntologyURI. Each root type gets copies of the default property templates. Each other type is
 * registered as a sub type of its merged type, the WorkItem type, or its declared super types. The
 * static processBidirectionalLinks walks every type of every metamodel and pairs each linking
 * property that carries inverse labels with an inverse property, which it either finds or creates
 * on the target types. The first three entries of the default property list must stay name, URL
 * and identifier, because addDefaultPropertiesToType reads them by fixed index.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.sparql.vocabulary.FOAF;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.vocabulary.JrsVocabulary;
import com.ibm.team.integration.reporting.metamodel.internal.extension.IMetamodelExtensionDefinition;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaData;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaType;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetamodelType;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetaType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractLQEExtension implements IMetamodelExtensionDefinition {
	
	public static final String TypeUri_ChangeRequest = "http://open-services.net/ns/cm#ChangeRequest";
	public static final String TypeUri_WorkItem = "http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem";
	public static final String TypeUri_TimeSheetEntry = "http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/TimeSheetEntry";
	
	/**
	 * Source type URI for which processReversiblePropertiesForType accepts qm validatesRequirement
	 * as an inverse even when that inverse's targets do not include it; the %20 escapes are part
	 * of the string as compared, so it must match the stored type URI exactly.
	 */
	private static final String DM_UML_ROOT_TYPE = "http://galbenia.net/ns/lqe/merge/gensym/dm/Rhapsody%20%20UML";
	
	/**
	 * Prefixes checked by isMetamodelHidden with startsWith, so each entry hides every metamodel
	 * URI that begins with it; the capacity of 5 is only a starting size, and the list grows to
	 * hold the nine entries added below.
	 */
	private static List<String> hiddenMetamodels = new ArrayList<String>(5);
	static {
		hiddenMetamodels.add("http://open-services.net/ns/basicProfile#");
		hiddenMetamodels.add("http://open-services.net/ns/asset#");
		hiddenMetamodels.add("http://galbenia.net/ns/pd#");
		hiddenMetamodels.add("http://www.w3.org/ns/ldp#");
		hiddenMetamodels.add("http://open-services.net/ns/am#");
		hiddenMetamodels.add("http://open-services.net/ns/core#");
		hiddenMetamodels.add("http://www.w3.org/2001/XMLSchema#");
		hiddenMetamodels.add("http://open-services.net/ns/config#"); // Don't show the base OSLC Config extension's types
		// Matched whatever the show.dm.types setting is; only the separate merge/gensym/dm prefix
		// tested in isMetamodelHidden depends on that setting.
		hiddenMetamodels.add("http://galbenia.net/ns/dm"); // hide the DM metamodels
	}
	
	/**
	 * Positions in the list built by getDefaultProperties; addDefaultPropertiesToType reads these
	 * three slots, so reordering that list changes which properties become the name, URL and
	 * reference ID properties.
	 */
	protected static final int NAME_PROPERTY_INDEX = 0;
	protected static final int URL_PROPERTY_INDEX = 1;
	protected static final int ID_PROPERTY_INDEX = 2;
	
	/**
	 * Returns true if configuration does not indicate that DM types should be visible in client.  By default
	 * DM types are hidden in client, this method provides a way to show them.
	 */
	public static boolean hideDMTypes() {
		
		// Read as a raw string; a missing key or any value other than a case-insensitive "true"
		// keeps DM types hidden, so "TRUE" shows them while "yes" or "1" hides them.
		String showDMTypes = AppConfiguration.getInstance().getRawProperty("show.dm.types");
		
		if (showDMTypes != null && Boolean.parseBoolean(showDMTypes)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String getMetaTypes() {
		// Each of these four getters returns null here; subclasses that supply their own types,
		// properties, ontology name or enumeration values override them.
		return null;
	}

	@Override
	public String getMetaProperties() {
		return null;
	}
	
	@Override
	public String getOntologyName() {
		return null;
	}

	@Override
	public List<EnumerationValue> getListOfPossibleValues() {
		return null;
	}

	/**
	 * Return a IMetaProperty representing an identifier 
	 */
	protected MetaProperty getIdentifierProperty() {
        // Built fresh on each call, so every caller gets its own template; the dcterms identifier
        // is typed as xsd string because createOwnerlessProperty leaves the type unset.
        MetaProperty idProp = createOwnerlessProperty(DCTerms.identifier);
        idProp.setType("http://www.w3.org/2001/XMLSchema#string");
        return idProp;
    }
	
	/**
     * Define a set of default properties to be set on all types. The first three are
     * the name, URL and identifier properties.
     */
    protected List<MetaProperty> getDefaultProperties() {
        
        // Ten templates are added: title (index 0, name), URL (1), identifier (2), then
        // description, creator, created, contributor, modified, short title and subject.
        List<MetaProperty> properties = new ArrayList<MetaProperty>();
        
        properties.add(createOwnerlessProperty(DCTerms.title));
        // Sets the type on the entry just added, which is always the last one; the same pattern
        // follows every createOwnerlessProperty call below.
        properties.get(properties.size() - 1).setType("http://www.w3.org/2001/XMLSchema#string");
        
        // The URL template is built directly with a null owner, because there is no vocabulary
        // term for it; it uses the xsd anyURI URI as its own property URI and gets the same
        // attribute flag and upper bound of 1 as the helper-built templates.
        MetaProperty property = new LqeMetaProperty(null, 
                "http://www.w3.org/2001/XMLSchema#anyURI", "URL", "URL");
        property.setAttribute(true);
        property.setUpperBound(1);
        property.setType("http://www.w3.org/2001/XMLSchema#anyURI");
        properties.add(property);
        
        properties.add(getIdentifierProperty());
        
        properties.add(createOwnerlessProperty(DCTerms.description));
        properties.get(properties.size() - 1).setType("http://www.w3.org/2001/XMLSchema#string");
        
        properties.add(createOwnerlessProperty(DCTerms.creator)); 
        // Creator and contributor are typed with the FOAF Person URI, so they point to person
        // resources rather than holding literal values.
        properties.get(properties.size() - 1).setType(FOAF.Person.getURI());
        
        properties.add(createOwnerlessProperty(DCTerms.created)); 
        properties.get(properties.size() - 1).setType("http://www.w3.org/2001/XMLSchema#dateTime");
        
        properties.add(createOwnerlessProperty(DCTerms.contributor));
        properties.get(properties.size() - 1).setType(FOAF.Person.getURI());
        
        properties.add(createOwnerlessProperty(DCTerms.modified));
        properties.get(properties.size() - 1).setType("http://www.w3.org/2001/XMLSchema#dateTime");
        
        // Short name uses the OSLC core shortTitle predicate with its own label "Short Name"
        // rather than a label formatted from the local name.
        property = new LqeMetaProperty(null, 
                "http://open-services.net/ns/core#shortTitle", "shortName", "Short Name");
        property.setAttribute(true);
        property.setUpperBound(1);
        property.setType("http://www.w3.org/2001/XMLSchema#string");
        properties.add(property);
        
        properties.add(createOwnerlessProperty(DCTerms.subject));
        properties.get(properties.size() - 1).setType("http://www.w3.org/2001/XMLSchema#string");
                
        return properties;
    }
    
    /**
     * Copies templates onto a root type as owned default properties. An empty list returns at
     * once; any other list needs at least three entries, because the three index lookups run
     * before the loop.
     */
    protected void addDefaultPropertiesToType(IMetaType metaType, List<MetaProperty> defProperties,
            IMetaModel.MetaModelKind metaModelKind) {
        if (defProperties.isEmpty()) {
            return;
        }
        
        MetaProperty nameProperty = defProperties.get(NAME_PROPERTY_INDEX);
        MetaProperty urlProperty = defProperties.get(URL_PROPERTY_INDEX);
        MetaProperty idProperty = defProperties.get(ID_PROPERTY_INDEX);
        
        // non-RDF metamodels only get the name and URL properties
        int numProperties = 
            metaModelKind == IMetaModel.MetaModelKind.LQE_RDF ? defProperties.size() : URL_PROPERTY_INDEX + 1;
        
        for (int i = 0; i < numProperties; i++) {
            MetaProperty prop = defProperties.get(i);
            if (prop != null) {
                // createProperty makes a property owned by metaType from the ownerless template;
                // the name, reference ID and URL roles go to the created property, chosen by
                // testing the template with equals against the three indexed entries.
                IMetaProperty newProp = metaType.createProperty(prop,  null);
                ((MetaProperty) newProp).setAsDefaultProperty();
                if (prop.equals(nameProperty)) {
                    metaType.setNameProperty(newProp);
                } else if (prop.equals(idProperty)) {
                    metaType.setReferenceIDProperty(newProp);
                } else if (prop.equals(urlProperty)) {
                    metaType.setURLProperty(newProp);
                }
            }
        }

    }


    @Override
    public void updateProgrammatically(Map<String, IMetaModel> metaModels, BaseRestService service) {

        // A new template list is built on every call, so templates are not shared between
        // extensions or between calls.
        List<MetaProperty> defProperties = getDefaultProperties();
        IMetaModel metaModel = metaModels.get(getOntologyURI());
        
        // look up the version skew and component properties of the RB internal type
        IMetaProperty versionSkew = null;
        IMetaProperty rbComponent = null;
        // RbInternalType in the OSLC core metamodel supplies the version skew and component
        // properties reused below; when it is absent both stay null, and the steps that use them
        // are skipped.
        IMetaModel coreMetaModel = metaModels.get("http://open-services.net/ns/core#");
        IMetaType rbInternalType = coreMetaModel.getTypeByURI("http://open-services.net/ns/core#RbInternalType");
        if( rbInternalType != null ){
            versionSkew = rbInternalType.getProperty(JrsVocabulary.versionSkew.getURI(), service);
            rbComponent = rbInternalType.getProperty(JrsVocabulary.component.getURI(), service);
        }

        if (metaModel.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_MetricShape || 
                metaModel.getURI().equals("http://galbenia.net/ns/lqe/metric#")) {
            // metric shapes and metrics do not use the RB version skew and component properties
            versionSkew = null;
            rbComponent = null;
        }

        for (IMetaType metaType : metaModel.getTypes()) {

            // hide specific types defined by the extension
            List<String> hiddenTypeUris = getHiddenTypes();
            if(hiddenTypeUris != null && hiddenTypeUris.contains(metaType.getURI())) {
            	metaType.setHidden(true);
            }

            // align the descriptions of this type's component property with the RB component property
            IMetaProperty componentProp = metaType.getProperty("http://open-services.net/ns/config#component", service);
            // Skipped for types that OSLC_ConfigExtension.isConfigurationType reports as
            // configuration types, and whenever the RB component or this type's config component
            // property is missing.
            if( rbComponent != null && componentProp != null  && !OSLC_ConfigExtension.isConfigurationType(metaType)) {
            	((MetaData)componentProp).copyDescriptions(rbComponent);
            }
            
            // Both casts require every type of this metamodel to be an LqeMetaType; a non-null
            // merged type, or a non-null RTC internal work item type, selects the branch below.
            IMetaType mergedType = ((LqeMetaType) metaType).getMergedType();
            boolean rtcShapeType = ((LqeMetaType) metaType).getRtcInternalWorkItemType() != null;
                        
            List<IMetaType> superTypes = metaType.getSuperTypes();
            
            // Exactly one branch runs for each type, in this order: a root type gets default
            // properties; otherwise the type is registered under its merged type if it has one,
            // else under WorkItem for RTC shape types, else under each declared super type. So a
            // type with both a merged type and super types is registered only under the merged
            // type.
            if (superTypes.size() == 0) {
                addDefaultPropertiesToType(metaType, defProperties, metaType.getMetaModelKind());
                // add the version skew property to all primary root types
                if( metaType.isPrimary() && versionSkew!=null ){
                    metaType.createProperty(versionSkew, null);
                }
            } else if (mergedType != null){
                ((MetaType)mergedType).addSubType(metaType.getURI());
            } else if (rtcShapeType) {
                MetamodelType metamodelType = ((LqeMetaType) metaType).getMetamodelType();
                // Resolved through the type's own MetamodelType; if WorkItem cannot be resolved,
                // the type is registered under no super type at all.
                IMetaType workItemType = metamodelType.resolveType("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem");
                if (workItemType != null) {
                    ((MetaType)workItemType).addSubType(metaType.getURI());
                }
            } else {
                for (IMetaType superType : superTypes) {
                    ((MetaType)superType).addSubType(metaType.getURI());
                }
            }
        }
        
    }
    
    /**
     * Each type is handled in turn, but inverse properties and proxies created on a target type
     * become part of that type's properties, so a type visited later also sees what earlier types
     * added to it.
     */
    public static void processBidirectionalLinks(Map<String, IMetaModel> metaModels) {
        for (IMetaModel metaModel : metaModels.values()) {
            for (IMetaType metaType : metaModel.getTypes()) {
                processReversiblePropertiesForType(metaType);
            }
        }
    }
    
    protected static void processReversiblePropertiesForType(IMetaType sourceType) {
        // sourceTypes holds the source type and all its ancestors; it is used to test whether an
        // existing candidate inverse points back at the source.
        List<IMetaType> sourceTypes = sourceType.getAllSuperTypes();
        sourceTypes.add(sourceType);
        // Only non-attribute properties that carry inverse labels are handled; attribute
        // properties and those without inverse labels are passed over.
        for (IMetaProperty revProp : sourceType.getProperties(null)) {
            List<LqeMetaProperty.LabelLang> inverseLabels = ((LqeMetaProperty) revProp).getInverseLabels();
            List<String> inversePredicates = ((LqeMetaProperty) revProp).getInversePredicates();
            IMetaProperty.PropertyConflict inverseConflict = ((LqeMetaProperty)revProp).getInverseConflict();
             
            if (!revProp.isAttribute() && inverseLabels != null) {
                String reversiblePropertyURI = revProp.getURI();
                // When the property already has a reversible partner, only projects are passed on:
                // the partner gets this property's project IDs, and if the partner's owner is an
                // ancestor of the source type, that ancestor's copy of the forward property gets
                // them too.
                IMetaProperty invProp = revProp.getReversibleProperty(null);
                if (invProp != null) {
                    Collection<String> revProjectIds = revProp.getProjects();
                    invProp.setProjects(revProjectIds);
                    IMetaType targetType = (IMetaType)invProp.getOwner();
                    if (sourceType.getAllSuperTypes().contains(targetType)) {
                        IMetaProperty superTypeRevProp = targetType.getProperty(reversiblePropertyURI, null);
                        if (superTypeRevProp != null) {
                            superTypeRevProp.setProjects(revProjectIds);
                        }
                    }
                } else {            
                    // Creation is allowed when there is exactly one inverse predicate that
                    // contains "_inv" after its first character, or when the first inverse
                    // predicate is the forward URI itself. Example: a single predicate ending in
                    // "foo_inv" allows it, while two predicates allow it only if the first equals
                    // the forward URI.
                    boolean createPropertyIfNotExists = 
                            (inversePredicates != null && inversePredicates.size() == 1 && inversePredicates.get(0).indexOf("_inv") > 0) ||
                             inversePredicates.get(0).equals(reversiblePropertyURI);
                    
                    // A property whose inverses include rm validatedBy also tries rm
                    // validatedByTestPlan as a candidate inverse URI.
                    if (inversePredicates.contains("http://open-services.net/ns/rm#validatedBy")) {
                        inversePredicates.add("http://open-services.net/ns/rm#validatedByTestPlan");
                    }
                    
                    // Only the most general referenced types are tried, and the generic OSLC core
                    // Reference and Resource types are skipped, so no inverse is placed on them.
                    List<IMetaType> revPropTargetTypes = getUniqueTargetTypes(revProp);
                    for (IMetaType targetType : revPropTargetTypes) {
                        if (!targetType.getURI().equals("http://open-services.net/ns/core#Reference") &&
                            !targetType.getURI().equals("http://open-services.net/ns/core#Resource")) {
                            // When creation is not allowed, a found property is kept only if one
                            // of its own unique targets is the source type or one of its
                            // ancestors; otherwise the next URI is tried. When creation is
                            // allowed, no check is made, and invProp ends up holding the lookup
                            // result for the last URI.
                            for (String inversePropertyURI : inversePredicates) {
                                invProp = targetType.getProperty(inversePropertyURI, null);
                                if (invProp != null && !createPropertyIfNotExists) {
                                    boolean invPropertyisValid = false;
                                    List<IMetaType> invPropTargetTypes = getUniqueTargetTypes(invProp);
                                    for (IMetaType invPropertyTargetType : invPropTargetTypes) {
                                        if (sourceTypes.contains(invPropertyTargetType)) {
                                            invPropertyisValid = true;
                                            break;
                                        }
                                    }
                                    if (!invPropertyisValid) {
                                        // special case: validatesRequirement is accepted for the DM UML root type
                                        if (invProp.getURI().equals("http://open-services.net/ns/qm#validatesRequirement") &&
                                            sourceType.getURI().equals(DM_UML_ROOT_TYPE)) {
                                            invPropertyisValid = true;
                                        }
                                    }
                                    if (invPropertyisValid) {
                                        break;
                                    }
                                    // Reset so that a rejected candidate does not reach the
                                    // linking step below.
                                    invProp = null;
                                }
                            }
                            if (invProp != null) {
                                // inverse property exists - just update it and set the two up as reversibles
                                List<String> invPropTypeUris = invProp.getPossibleTypes();
                                if (invPropTypeUris == null) {
                                    invPropTypeUris = new ArrayList<String>();
                                    invPropTypeUris.add(invProp.getTypeURI());
                                }
                                if (!invPropTypeUris.contains(sourceType.getURI())) {
                                    // just add source type to inverse property as an additional target type
                                    invPropTypeUris.add(sourceType.getURI());
                                    invProp.setPossibleTypes(invPropTypeUris);
                                }
                                Collection<String> invProjectIds = invProp.getProjects();
                                Collection<String> revProjectIds = revProp.getProjects();
                                // Projects are merged as a set union only when both sides have a
                                // non-empty collection; if either is null or empty, the inverse
                                // keeps its own projects unchanged.
                                if (invProjectIds != null && invProjectIds.size() > 0 &&
                                    revProjectIds != null && revProjectIds.size() > 0) {
                                    Set<String> combinedProjectIds = new HashSet<String>(invProjectIds);
                                    combinedProjectIds.addAll(revProjectIds);
                                    invProp.setProjects(combinedProjectIds);
                                }
                                // Links are set only where none exists yet, so an earlier pairing
                                // of either property is never overwritten.
                                if (invProp.getReversibleProperty(null) == null) {
                                    invProp.setReversibleProperty(revProp);
                                }
                                if (revProp.getReversibleProperty(null) == null) {
                                    revProp.setReversibleProperty(invProp);
                                }
                            } else if (createPropertyIfNotExists) {
                                // Creates the inverse on the target type from revProp, using the
                                // first inverse predicate as its URI; each inverse label becomes a
                                // display name, and the label with a null language also becomes
                                // the property name.
                                String inversePropertyURI = inversePredicates.get(0);
                                invProp = targetType.createProperty(revProp, inversePropertyURI);
                                for (LqeMetaProperty.LabelLang labelLang: inverseLabels) {
                                    ((MetaData) invProp).addDisplayName(labelLang.lang, labelLang.label);
                                    if (labelLang.lang == null) {
                                        ((LqeMetaProperty) invProp).setName(labelLang.label);
                                    }
                                }
                                ((LqeMetaProperty) invProp).clearInverseData();
                                
                                // Targets of the new inverse: if the target type is an ancestor of
                                // the source, they are the forward property's unique targets
                                // without Reference, Resource or duplicates; otherwise they are
                                // only the source type.
                                List<String> invPropTargetTypes = new ArrayList<String>();
                                if (sourceType.getAllSuperTypes().contains(targetType)) {
                                    for (IMetaType revPropTargetType : revPropTargetTypes) {
                                        if (!revPropTargetType.getURI().equals("http://open-services.net/ns/core#Reference") &&
                                            !revPropTargetType.getURI().equals("http://open-services.net/ns/core#Resource") &&
                                            !invPropTargetTypes.contains(revPropTargetType.getURI())) {
                                            invPropTargetTypes.add(revPropTargetType.getURI());
                                        }
                                    }                            
                                } else {
                                    invPropTargetTypes.add(sourceType.getURI());
                                }
                                                               
                                // The list is never empty here: in the ancestor branch, targetType
                                // is itself one of the forward property's unique targets and has
                                // already passed the Reference/Resource filter.
                                invProp.setType(invPropTargetTypes.get(0));
                                
                                if (invPropTargetTypes.size() == 1) {
                                    // if inverse property has only a single target type then no need to set this.
                                    // otherwise it needs to be set 
                                    invProp.setPossibleTypes(null);
                                } else {
                                    invProp.setPossibleTypes(invPropTargetTypes);
                                }
                                invProp.setReversibleProperty(revProp);
                                if (revProp.getConflict() == null) {
                                    // If revProp has no conflict data then give the inverse property the inverse conflict
                                    ((LqeMetaProperty)invProp).setConflict(inverseConflict);
                                }
                                if (revProp.getReversibleProperty(null) == null) {
                                    revProp.setReversibleProperty(invProp);
                                }
                                // create a proxy of the forward property on targetType unless the source type is among
                                // the inverse property's target types or targetType already has the forward property
                                if (!invPropTargetTypes.contains(sourceType.getURI()) && targetType.getProperty(reversiblePropertyURI, null) == null) {
                                    // The proxy on the target type is linked back to the new
                                    // inverse as its reversible property.
                                    IMetaProperty targetRevProp = targetType.createProperty(revProp, null);
                                    targetRevProp.setReversibleProperty(invProp);  
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Keeps a referenced type only when none of its ancestors is also referenced. Example: for
     * referenced types [Requirement, Resource], where Resource is an ancestor of Requirement, the
     * result is [Resource].
     */
    private static List<IMetaType> getUniqueTargetTypes(IMetaProperty property) {
        List<IMetaType> uniqueTypes = new ArrayList<IMetaType>();
        List<IMetaType> targetTypes = ((LqeMetaProperty) property).getReferencedTypes();
        for (IMetaType targetType : targetTypes) {
            List<IMetaType> superTypes =  targetType.getAllSuperTypes();
            boolean targetTypeIsUnique = true;
            for (IMetaType superType : superTypes) {
                if (targetTypes.contains(superType)) {
                    targetTypeIsUnique = false;
                    break;
                }
            }
            if (targetTypeIsUnique) {
                uniqueTypes.add(targetType);
            }
        }
        return uniqueTypes;
    }
    
    /**
     * Builds a template with a null owner, the URI and local name of the vocabulary property, and
     * a display name formatted from the local name; the type is left unset, so callers set it
     * afterwards.
     */
    protected MetaProperty createOwnerlessProperty(Property prop) {
        MetaProperty property = new LqeMetaProperty(null, prop.getURI(), prop.getLocalName(),
        		MetaType.formatForDisplay(prop.getLocalName()));
        property.setAttribute(true);
        property.setUpperBound(1);
        return property;
    }

	/**
	 * Uses prefix matching, so any URI beginning with a listed namespace counts as hidden; the
	 * show.dm.types setting is read again on every call through hideDMTypes.
	 */
	public static boolean isMetamodelHidden(String metamodelURI) {
		for (String hiddenmetaModelUri : hiddenMetamodels) {
			if (metamodelURI.startsWith(hiddenmetaModelUri))
				return true;
		}
		
		// hide the DM types too
		if (hideDMTypes() && metamodelURI.startsWith("http://galbenia.net/ns/lqe/merge/gensym/dm/")) {
			return true;
		}

		return false;
	}

    @Override
    public List<String> getHiddenTypes() {
     // no types are hidden by the extension
        return null; 
    }
    
    /**
     * Returns an empty list rather than null, so this default hides no properties for any type.
     */
    @Override
    public List<String> getHiddenProperties(IMetaType metaType) {
        return Collections.emptyList();
    }
    
    @Override
    public void setUpPrefix(Map<String, String> resourceURLToPrefix,
                            Map<String, String> prefixToResourceURL) {
        // Registers this extension's ontology URI and prefix in both directions; Map.put replaces
        // any earlier entry for the same URI or prefix.
        resourceURLToPrefix.put(getOntologyURI(), getPrefix());
        prefixToResourceURL.put(getPrefix(), getOntologyURI());
    }
    
    protected abstract String getPrefix();
    
    /**
     * Each put into one map is matched by the opposite put into the other, so the two maps stay
     * inverses of each other for these fixed vocabulary prefixes.
     */
    public static void addCommonPrefixes(Map<String, String> resourceURLToPrefix,
                                         Map<String, String> prefixToResourceURL) {
        resourceURLToPrefix.put("http://purl.org/dc/terms/", "dcterms");
        prefixToResourceURL.put("dcterms", "http://purl.org/dc/terms/");
        resourceURLToPrefix.put("http://www.w3.org/2000/01/rdf-schema#", "rdfs");
        prefixToResourceURL.put("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
        resourceURLToPrefix.put("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf");
        prefixToResourceURL.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        resourceURLToPrefix.put("http://xmlns.com/foaf/0.1/", "foaf");
        prefixToResourceURL.put("foaf", "http://xmlns.com/foaf/0.1/");
        resourceURLToPrefix.put("http://galbenia.net/ns/lqe/merge/", "merge");
        prefixToResourceURL.put("merge", "http://galbenia.net/ns/lqe/merge/");
        resourceURLToPrefix.put("http://www.w3.org/2002/07/owl#", "owl");
        prefixToResourceURL.put("owl", "http://www.w3.org/2002/07/owl#");
        resourceURLToPrefix.put("http://www.w3.org/2001/XMLSchema#", "xsd");
        prefixToResourceURL.put("xsd", "http://www.w3.org/2001/XMLSchema#");
        resourceURLToPrefix.put("http://open-services.net/ns/config#", "oslc_config");
        prefixToResourceURL.put("oslc_config", "http://open-services.net/ns/config#");
        resourceURLToPrefix.put("http://www.w3.org/2004/02/skos/core#", "skos");
        prefixToResourceURL.put("skos", "http://www.w3.org/2004/02/skos/core#");
        resourceURLToPrefix.put("http://open-services.net/ns/cm-x#", "oslc_cmx");
        prefixToResourceURL.put("oslc_cmx", "http://open-services.net/ns/cm-x#");
        resourceURLToPrefix.put("http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/", "rtc_cmx");
        prefixToResourceURL.put("rtc_cmx", "http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/");
        resourceURLToPrefix.put("http://galbenia.net/ns/scm#", "rtc_scm");
        prefixToResourceURL.put("rtc_scm", "http://galbenia.net/ns/scm#");
        resourceURLToPrefix.put("http://galbenia.net/ns/jrs#", "jrs");
        prefixToResourceURL.put("jrs", "http://galbenia.net/ns/jrs#");
    }
}
