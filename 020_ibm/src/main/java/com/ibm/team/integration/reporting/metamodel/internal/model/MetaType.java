package com.ibm.team.integration.reporting.metamodel.internal.model;

import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.OWL;
import com.ibm.team.integration.reporting.common.metamodel.IMetaData;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.MetricTrends;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.vocabulary.JrsVocabulary;
import com.ibm.team.integration.reporting.common.vocabulary.MergedShape;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaDataExt;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaPropertyExt;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaTypeExt;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetaProperty;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.validation.ResourceShapeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A type in a metamodel. Super and sub types are stored as URIs and resolved on each read, and
 * properties are loaded lazily on first access. TYPE_LOCK guards the type lists; PROPERTIES_LOCK
 * guards the property maps.
 */
public class MetaType extends MetaData implements IMetaType {
	protected final List<String> superTypes = new ArrayList<String>();
	protected final List<String> subTypes = new ArrayList<String>();
	private List<String> compatibleTypes = null;
	private final Object TYPE_LOCK = new Object();
	private boolean isAbstract = false;
	/**
	 * Visible properties keyed by URI; propertiesById maps short ids to the same URIs. Hidden
	 * properties are moved out of properties into hiddenProperties.
	 */
	protected final Map<String,IMetaProperty> properties = new HashMap<String, IMetaProperty>();
	protected final Map<String,String> propertiesById = new HashMap<String, String>();
	protected final Map<String,IMetaProperty> hiddenProperties = new HashMap<String, IMetaProperty>();
	private final Object PROPERTIES_LOCK = new Object();
	protected boolean initProperties = true;
	private IMetaProperty nameProperty;
	private IMetaProperty typeProperty;
	private IMetaProperty urlProperty;
	private IMetaProperty referenceIDProperty;
	private List<IMetaProperty> dbIDProperty;
	private boolean isPrimary = true;
	/**
	 * Stays null until a project area triple with both an id and a name is read, or a cache or
	 * copy supplies one.
	 */
	private Map<String,String> projectIdNameTable = null;
	
	private static final String OBJECT_LANG_VAR = "value_lang";
	
	public MetaType(IMetaModel owner, String typeUri, String name, String displayName) {
		super(owner, typeUri, name, displayName);
	}

	@Override
	public boolean isPrimary() {
		return isPrimary;
	}

	@Override
	public void setPrimary(boolean primary) {
		isPrimary = primary;
	}

	public boolean isAbstract() {
		return isAbstract;
	}
	
	@Override
	public boolean isGenericType() {
	    return false;
	}

	/**
	 * This method returns a list of all the super types (parent types) of this type.
	 * @return The list of super types defined, or an empty list if there are none.
	 */
	@Override
	public List<IMetaType> getSuperTypes() {
		List<IMetaType> result = null;
		synchronized (TYPE_LOCK) {
			result = resolvesTypes(superTypes);
		}
		return result;
	}
	
	/**
	 * This method returns a list of all the super types, including transitively-inherited parent types, of this type.
	 * @return The list of all super types defined (including the super types of each super type in turn),
	 * or an empty list if there are none.
	 */
	@Override
	public List<IMetaType> getAllSuperTypes() {
		// A LinkedHashSet keeps discovery order, with direct super types first. getProperty and
		// getAllProperties depend on that order to decide precedence.
		Set<IMetaType> allTypesSet = new LinkedHashSet<IMetaType>();
		getAllTypes(allTypesSet, false);
		List<IMetaType> allTypes = new ArrayList<IMetaType>();
		allTypes.addAll(allTypesSet);
		return allTypes;
	}
	
	/**
	 * This method returns a list of all the subtypes (child types) of this type.
	 * @return The list of sub types defined, or an empty list if there are none.
	 */
	@Override
	public List<IMetaType> getSubTypes() {
		List<IMetaType> result = null;
		synchronized (TYPE_LOCK) {
			result = resolvesTypes(subTypes);
		}
		return result;
	}
	
	/**
	 * This method returns a list of all the subtypes, including transitively inherited subtypes, of this type.
	 * @return The list of all sub types defined (including the sub types of each sub type in turn),
	 * or an empty list if there are none.
	 */
	@Override
	public List<IMetaType> getAllSubTypes() {
		// A HashSet is used here, so the order of sub types is unspecified. Use the Locale
		// overload to get a sorted list.
		Set<IMetaType> allTypesSet = new HashSet<IMetaType>();
		getAllTypes(allTypesSet, true);
		List<IMetaType> allTypes = new ArrayList<IMetaType>();
		allTypes.addAll(allTypesSet);
		return allTypes;
	}
	
	public List<IMetaType> getAllSubTypes(final Locale locale) {
		List<IMetaType> allSubTypes = getAllSubTypes();
		// String.compareTo orders by UTF-16 code units, so the sort is case-sensitive and "b"
		// sorts after "Z".
		Collections.sort(allSubTypes, new Comparator<IMetaType>() {
			@Override
			public int compare(IMetaType o1, IMetaType o2) {
				return o1.getDisplayName(locale).compareTo(o2.getDisplayName(locale));
			}});
		return allSubTypes;				
	}
	
	/**
	 * Returns true if a compatibleTypes list has been set.
	 */
	public boolean hasCompatibleTypes() {
		// A set but empty list also counts as having compatible types.
		if (compatibleTypes != null) {
			return true;
		}
		return false;
	}

	/**
	 * Gets a property by specifying the property id (URI).
	 * @param propertyUri The property id (URI)
	 * @return A property (MetaProperty) or null if it was not found.
	 */
	@Override
	public IMetaProperty getProperty(String propertyUri, BaseRestService service) {
		return getProperty(propertyUri, service, false);
	}

	/**
	 * Gets a property by specifying it's id (URI). The locally-defined properties are checked
	 * first, then all super types. A property found on a super type is used if none was found
	 * locally, or if it is a default property, which takes precedence over all others.
	 * @param propertyUri The property id (URI)
	 * @param service A service to query for LQE properties, if needed. May be null.
	 * @param includeHidden If true, hidden properties are also considered.
	 * @return A property (IMetaProperty), or null if it was not found.
	 */
	@Override
	public IMetaProperty getProperty(String propertyUri, BaseRestService service, boolean includeHidden) {
		IMetaProperty property = null;
		synchronized (PROPERTIES_LOCK) {
			initProperties(service);
			property = properties.get(propertyUri);
			if (property == null && includeHidden)
				property = hiddenProperties.get(propertyUri);
		}
		List<IMetaType> superTypes = this.getAllSuperTypes();
		// Super types are visited in getAllSuperTypes order, so direct super types come before
		// deeper ones. The first super type that has the property ends the search. Its definition
		// replaces a local one only if it is a default property, and replaces nothing when no
		// local one exists.
		for (IMetaType superType : superTypes) {
			IMetaProperty superProperty = superType.getProperty(propertyUri, service, includeHidden);
			if (superProperty != null && (property == null || superProperty.isDefaultProperty())) {
				property = superProperty;
				break;
			}
		}
		return property;
	}
	
	/**
	 * Gets all properties with a given URI, from this type and all of its super types.
	 * If a property is defined both as a visible and a hidden property, and hidden
	 * properties are included, both definitions are returned.
	 * @param propertyUri The property id (URI)
	 * @param service A service to query for LQE properties, if needed. May be null.
	 * @return A list of properties (IMetaProperty); empty if none was found.
	 */
	@Override
	public List<IMetaProperty> getProperties(String propertyUri, BaseRestService service, boolean includeHidden) {
		List<IMetaProperty> props = new LinkedList<IMetaProperty>();
		synchronized (PROPERTIES_LOCK) {
			initProperties(service);
			IMetaProperty property = properties.get(propertyUri);
			if (property != null)
				props.add(property);
			if (includeHidden) {
				property = hiddenProperties.get(propertyUri);
				if (property != null)
					props.add(property);
			}
		}
		List<IMetaType> superTypes = this.getAllSuperTypes();
		for (IMetaType superType : superTypes) {
			List<IMetaProperty> superProperties = superType.getProperties(propertyUri, service, includeHidden);
			props.addAll(superProperties);
		}
		return props;
	}
	
	/**
	 * This method returns a list of the locally defined properties (MetaProperty) of this
	 * MetaType, without inherited ones. In almost all cases
	 * we should be using {@link #getAllProperties(BaseRestService)}.
	 * @param service An optional service used to query the properties.
	 * @return A list of IMetaProperty objects. Never returns null.
	 */
	@Override
	public List<IMetaProperty> getProperties(BaseRestService service) {
		return getProperties(service, null);
	}
	
	/**
	 * This method returns a list of the locally defined properties (MetaProperty) of this
	 * MetaType, without inherited ones. In almost all cases
	 * we should be using {@link #getAllProperties(BaseRestService)}.
	 * @param service An optional service used to query the properties.
	 * @param projectIds If not null, only properties of these projects (or of no project) are returned.
	 * @return A list of IMetaProperty objects. Never returns null.
	 */
	public List<IMetaProperty> getProperties(BaseRestService service, List<String> projectIds) {
		return getProperties(service, projectIds, false);
	}
	
	/**
	 * This method returns a list of the locally defined properties (MetaProperty) of this
	 * MetaType, without inherited ones. In almost all cases
	 * we should be using {@link #getAllProperties(BaseRestService, boolean)}.
	 * @param service An optional service used to query the properties.
	 * @param includeHidden If true hidden properties will be returned.
	 * @return A list of IMetaProperty objects. Never returns null.
	 */
	@Override
	public List<IMetaProperty> getProperties(BaseRestService service, boolean includeHidden) {
	    return getProperties(service, null, includeHidden);
	}
	
	/**
	 * This method returns a list of the locally defined properties (MetaProperty) of this
	 * MetaType, without inherited ones. In almost all cases
	 * we should be using {@link #getAllProperties(BaseRestService, boolean)}.
	 * @param service An optional service used to query the properties.
	 * @param projectIds If not null, only properties of these projects (or of no project) are returned.
	 * @param includeHidden If true hidden properties will be returned.
	 * @return A list of IMetaProperty objects. Never returns null.
	 */
	@Override
	public List<IMetaProperty> getProperties(BaseRestService service,
	        List<String> projectIds,
	        boolean includeHidden) {
		List<IMetaProperty> result = null;
		synchronized (PROPERTIES_LOCK) {
		    // Without includeHidden this is the live map, read only under the lock and copied
		    // before it is returned. With includeHidden it is a merged copy, and putAll of the
		    // hidden map last makes a hidden definition replace a visible one with the same URI.
		    Map<String,IMetaProperty> allProperties = properties;
		    
		    if (includeHidden) {
		        allProperties = new HashMap<String, IMetaProperty>();
		        allProperties.putAll(properties);
		        allProperties.putAll(hiddenProperties);
		    }
			initProperties(service);
			// A non-null but empty projectIds list returns only properties that belong to no
			// project.
			if (projectIds != null) {
	            // filter base on Project-IDs
	            result = new ArrayList<IMetaProperty>(allProperties.size());
	            for (final IMetaProperty prop : allProperties.values()) {
	                if (prop.getProjects() == null || prop.getProjects().isEmpty()) {
	                    result.add(prop);
	                } else {
	                    // The labelled break leaves the project loop after the first match, so a
	                    // property shared by several requested projects is added once.
	                    nextProp: for (String projectId : prop.getProjects()) {
	                        if (projectIds.contains(projectId)) {
	                            result.add(prop);
	                            break nextProp;
	                        }
	                    }
	                }
	            }			    
			} else {
	            // Return a copy of the properties
	            result = new ArrayList<IMetaProperty>(allProperties.values());
			}
		}
		return result;
	}
	
	/**
	 * This returns all properties this type supports, including
	 * any inherited properties. A definition on a super type replaces an
	 * existing one only if it is a default property.
	 * @param service An optional service used to query the properties.
	 * @param includeHidden If true hidden properties will be returned.
	 * @return A list of all properties supported by this type.
	 */
	@Override
	public List<IMetaProperty> getAllProperties(BaseRestService service, boolean includeHidden) {
	    return getAllProperties(service, null, includeHidden);
	}

	/**
	 * This returns all properties this type supports, including
	 * any inherited properties. A definition on a super type replaces an
	 * existing one only if it is a default property. Hidden properties are excluded.
	 * @param service An optional service used to query the properties.
	 * @return A list of all properties supported by this type.
	 */
	@Override
	public List<IMetaProperty> getAllProperties(BaseRestService service) {
        return getAllProperties(service, null);
	}
	
	@Override
	public List<IMetaProperty> getAllProperties(BaseRestService service, List<String> projectIds) {
		return getAllProperties(service, projectIds, false);
	}

	public List<IMetaProperty> getAllProperties(BaseRestService service, List<String> projectIds, boolean includeHidden) {
		Map<String, IMetaProperty> propertyMap = new HashMap<String, IMetaProperty>();
		for (IMetaProperty property: getProperties(service, projectIds, includeHidden)) {
			propertyMap.put(property.getURI(), property);
		}
		
		// the local definitions come first; a super type's definition
		// only replaces them if it is the default property
		boolean addValidatedBy = propertyMap.get("http://open-services.net/ns/rm#validatedBy") == null;
		for (IMetaType superType: getAllSuperTypes()) {
			for (IMetaProperty property: superType.getProperties(service, projectIds, includeHidden)) {
				if ("http://open-services.net/ns/rm#validatedBy".equals(property.getURI()) ||
						"http://open-services.net/ns/rm#validatedByTestPlan".equals(property.getURI()) ) {
					// assume the conflict is okay.
					if (addValidatedBy && !propertyMap.containsKey(property.getURI()))
						propertyMap.put(property.getURI(), property);
				} else {
					// For other URIs, a super type adds the property when it is absent and always
					// overwrites it when the property is a default property. When several super
					// types define a default property, the one visited last wins. getProperty
					// instead stops at the first.
					if (!propertyMap.containsKey(property.getURI()) || (property.isDefaultProperty())) {
						propertyMap.put(property.getURI(), property);
					}
				}
			}
		}
				
		List<IMetaProperty> result = new ArrayList<IMetaProperty>();
		result.addAll(propertyMap.values());
		return result;
	}
	
	/**
	 * This returns the project map of this type. It maps the project IDs
	 * to the project names.
	 * Default is null.
	 * 
	 * @return the map of projects for this type
	 */
	@Override
	public Map<String, String> getProjectIdNameTable() {
		return projectIdNameTable;
	}

	/**
	 * Returns the localized name for the given locale. Metric types get a name
	 * built from their trends and related types, and the project name is appended
	 * if the type belongs to exactly one project.
	 */
	@Override
	public String getDisplayName(Locale locale) {
	    
	    String typeName = super.getDisplayName(locale);
	    
	    List<MetricTrends.Trend> trends = getMetricTrends();
	    if (trends != null) {
	        // Metric type uses the created name "trend for artifact"
	        String localizedTrend = "";
	        for (MetricTrends.Trend trend : trends) {
	            // Trends are joined with ", ", so two trends give "A, B".
	            if (!localizedTrend.isEmpty())
	                localizedTrend += ", ";
	            localizedTrend += MetricTrends.getLocalizedTrend(trend, locale);
	        }
            String metricsGroupName = null;
            List<IMetaType> relatedTypes = getRelatedMetaTypes();
            // With no related types, metricsGroupName stays null and the plain type name is kept.
            // With more than two, only the first two are named.
            if (relatedTypes.size() == 1) {
                metricsGroupName = relatedTypes.get(0).getDisplayName(locale);
            } else if (relatedTypes.size() > 1) {
                // We have more that one related type
                metricsGroupName = SGSMessages.getClientString("WebUI_MultipleArtifacts", locale, new Object[] {relatedTypes.get(0).getDisplayName(locale), relatedTypes.get(1).getDisplayName(locale)});
            }
	        if (metricsGroupName != null) {
	            typeName = SGSMessages.getClientString("WebUI_TrendForArtifact", locale, new Object[] {localizedTrend, metricsGroupName});
	            
	        }
	    }
	    String projectName = null;
	    if (getMetaModelKind() != IMetaModel.MetaModelKind.LQE_MergedShape
	            && projectIdNameTable != null && projectIdNameTable.size() == 1) {
	        // With exactly one project its name is shown.
	        // LQE merged shapes cover all projects, so they are excluded.
	        String projectId = projectIdNameTable.keySet().iterator().next();
	        projectName = projectIdNameTable.get(projectId);
	    }
        // indexOf keeps the project name from being appended twice. For example, "Defect" in
        // project "Alpha" becomes "Defect (Alpha)", while "Alpha Defect" stays unchanged.
        if (projectName != null && typeName.indexOf(projectName) < 0) {
            typeName += " (" + projectName + ")";
        }
	    
		return typeName;
	}
	/**
	 * This is called to initialize this type from a result set in the structure:
	 * <ul>
	 * <li>item</li>
	 * <li>predicate</li>
	 * <li>value</li>
	 * <li>value_lang</li>
	 * </ul>
	 * All triples for a given type must be provided.
	 * @param typeTriples
	 *                Required. All triples for the type
	 */
	public void initialize(IQueryResults.QueryResultsList typeTriples) {
		for (IQueryResults.QueryResultsEntry triple : typeTriples) {
			String predicate = (String) triple.get("predicate");
			// A label is stored only when it has both a language tag and a value. Language-less
			// labels are ignored here, unlike descriptions.
			if ("http://www.w3.org/2000/01/rdf-schema#label".equals(predicate) || DCTerms.title.getURI().equals(predicate)) {
				String localeName = (String) triple.get(OBJECT_LANG_VAR);
				String displayName = (String) triple.get("value");
				if (localeName != null && displayName != null) {
					addDisplayName(localeName, displayName);
				}
			} else if (MergedShape.describes.getURI().equals(predicate) ||
			    MergedShape.superShape.getURI().equals(predicate) ||
			    "http://www.w3.org/2000/01/rdf-schema#subClassOf".equals(predicate) ||
			    ResourceShapeManager.oslcdescribes.getURI().equals(predicate) ||
			    JrsVocabulary.superShape.getURI().equals(predicate) ) {
				// The mergedShapeUri column, when bound, is preferred over value. One of the two
				// must be bound for the comparison below.
				String superType = (String) triple.get("mergedShapeUri");
				if (superType == null)
					superType = (String) triple.get("value");
				
				if (!superType.equals(getURI())) {
					// a type is not its own super type
					this.addSuperType(superType);
				}
			} else if (DCTerms.description.getURI().equals(predicate)) {
				String localeName = (String) triple.get(OBJECT_LANG_VAR);
				String description = (String) triple.get("value");
				if (description != null)
					addDescription(localeName, description);
			} else if (ResourceShapeManager.oslchidden.getURI().equals(predicate) || MergedShape.hidden.getURI().equals(predicate) ) {
				String booleanStr = (String) triple.get("value");
				// parseBoolean yields true only for "true", ignoring case; null or any other text
				// gives false. A false triple therefore never un-hides a type.
				boolean result = Boolean.parseBoolean(booleanStr);
				if (result)
					this.setHidden(true);
			} else if (ResourceShapeManager.process_projectArea.getURI().equals(predicate)) {
				String projectId = (String) triple.get("value");
				String projectName = (String) triple.get("projectName");
				if (projectId != null && projectName != null) {
					if (projectIdNameTable == null) {
						projectIdNameTable = new HashMap<String, String>();
					}
					// When a project id appears more than once, the first name read is kept.
					if (!projectIdNameTable.keySet().contains(projectId)) {
						projectIdNameTable.put(projectId, projectName);
					}
				}
			}
		}
	}

	/**
	 * This method queries the properties of this type and
	 * initializes the type with the properties discovered. It runs only once.
	 * It is actually optional to call it from the start, as the property accessor methods will
	 * trigger it.
	 * @param service The service used to query the properties.
	 */
	public void initProperties(BaseRestService service) {
		// Clearing the flag before the query means the properties are queried at most once, even
		// when the query returns no rows or throws. The accessors call this while holding
		// PROPERTIES_LOCK, so concurrent first calls through them query only once.
		if (initProperties) {
			initProperties = false;
			String ontologyUri = this.getMetaModel().getURI();
			String typeUri = this.getURI();

			processPropertyResults(ontologyUri, typeUri, true, properties, this, service);
		}
	}

	@Override
	public IMetaProperty createProperty(IMetaProperty srcProperty, String uri) {
	    if (uri == null) {
	        // use the same uri for this type as well
	        uri = srcProperty.getURI();
	    }
        MetaProperty property = createPropertyInstance(uri, srcProperty.getName(), srcProperty.getDisplayName(null));
        property.copyMetaData(srcProperty);
        this.addProperty(property);
        return property;
	}
	
	protected MetaProperty createPropertyInstance(String uri, String propertyName, String displayName) {
        return new MetaProperty(this, uri, propertyName, displayName);
	}

    public void addProperty(IMetaProperty property) {
	    synchronized (PROPERTIES_LOCK) {
	        this.properties.put(property.getURI(), property);
	        propertiesById.put(property.getShortID(), property.getURI());
	    }
    }

    protected MetaProperty createOwnedProperty(String uri, String propertyName, String displayName) {
        MetaProperty property = createPropertyInstance(uri, propertyName, displayName);
        this.addProperty(property);
        return property;
	}

	/**
	 * Processes the property results queried for a type (or, without domain, for a metamodel)
	 * and adds the resulting properties to the given map. The display name is taken from
	 * the English label, otherwise from a label without language, and otherwise from the
	 * oslc:name value.
	 * @param ontologyUri
	 * @param typeUri
	 * @param withDomain
	 * @param propertiesMap
	 * @param metaData
	 * @param service
	 */
	public static void processPropertyResults(String ontologyUri, String typeUri, boolean withDomain,
			Map<String,IMetaProperty> propertiesMap, MetaData metaData, BaseRestService service) {
		String LABEL_LANG_VAR = "value_lang";
		MetaType metaType = null;
		if (metaData instanceof MetaType)
			metaType = (MetaType)metaData;
		IQueryResults.QueryResultsList queryResults = metaData.getMetamodelType().queryTypeProperties(metaData.getMetaModelKind(), 
		ontologyUri, typeUri, withDomain, service);
		// No results leave propertiesMap unchanged. For a type this still counts as initialized,
		// because the flag is already cleared.
		if (queryResults == null || queryResults.size() == 0) {
			return;
		}
        Map<String,IQueryResults.QueryResultsList> propertyMap = extractPropertyTriples(queryResults);
        Map<String,MetaProperty> propertyNameMap = new HashMap<String, MetaProperty>();

        // propertyUri is reassigned inside the loop. That affects only this iteration; the map is
        // still iterated by the original keys.
        for (String propertyUri: propertyMap.keySet()) {
        	IQueryResults.QueryResultsList propTriples = propertyMap.get(propertyUri);
        	
        	// The actual property URI may come from owl:sameAs or from the property definition.
        	String sameAsUri = metaData.getPredicateValue(propTriples, OWL.sameAs.getURI());
        	// A propertyDefinition triple takes precedence over owl:sameAs. When one exists, its
        	// owlSameAsUri column decides whether the value is read indirectly, and only the first
        	// such triple is used.
        	boolean obtainValueIndirectly = sameAsUri != null;
        	if (sameAsUri != null)
        		propertyUri = sameAsUri;
        	IQueryResults.QueryResultsList propertyDefnTriples = metaData.filterTriples(propTriples, "predicate", ResourceShapeManager.oslcpropertyDefinition.getURI(), MergedShape.propertyDefinition.getURI());
			if (propertyDefnTriples.size() > 0) {
				String propertyDefn = (String) ((IQueryResults.QueryResultsEntry) propertyDefnTriples.get(0)).get("value");
				sameAsUri = (String) ((IQueryResults.QueryResultsEntry) propertyDefnTriples.get(0)).get("owlSameAsUri");
				obtainValueIndirectly = sameAsUri != null;
				propertyUri = obtainValueIndirectly ? sameAsUri : propertyDefn;
			}
        	if (ResourceShapeManager.oslcinstanceShape.getURI().equals(propertyUri)) // quirk of LQE merged shapes
        		continue;
        		
        	String ontologyURI = MetaModelManager.getInstance().getOntologyURI(propertyUri);
			// A URI needs at least two slashes to pass. A scheme followed by "//" and a host
			// already splits into three parts ("http:", "" and the host), while a value with at
			// most one slash is skipped.
			String[] path = ontologyURI.split("/");
			if (path.length < 3) {
				// skip properties whose ontology URI has too few path segments
				continue;
			}
        	IQueryResults.QueryResultsList enumTriples = metaData.filterTriples(propTriples, "predicate",
        			ResourceShapeManager.oslcallowedValue.getURI(),
        			ResourceShapeManager.oslcallowedValues.getURI(), MergedShape.allowedValue.getURI());
        	
        	String enumValueType = metaData.getPredicateValue(propTriples, 
        			ResourceShapeManager.oslcvalueType.getURI(), MergedShape.valueType.getURI());
        	// Local and any-resource value types are normalized to plain resource before the
        	// property is initialized.
        	if (ResourceShapeManager.OslcLocalResource.getURI().equals(enumValueType) ||
        		ResourceShapeManager.OslcAnyResource.getURI().equals(enumValueType))
        		enumValueType = ResourceShapeManager.OslcResource.getURI();
        	IQueryResults.QueryResultsList propLabels = metaData.filterTriples(propTriples, "predicate", 
        			DCTerms.title.getURI(),
        			"http://www.w3.org/2000/01/rdf-schema#label",
        			ResourceShapeManager.oslcname.getURI(),
        			MergedShape.name.getURI());
        	IMetaProperty.PropertyConflict nameConflict = null;
        	// Only dcterms:title labels without a language tag are compared, and case is ignored.
        	// For example "Owner" and "owner" are not a conflict, but "Owner" and "Assignee" are.
        	if (withDomain) {
        		// we check for multiple definitions for this type of the property's name.
        		String tempName = null;
        		for (IQueryResults.QueryResultsEntry labelEntry : propLabels) {
    				// look for one name and report a conflict if we find two different ones
        			if (labelEntry.get(LABEL_LANG_VAR) == null && ((String) labelEntry.get("predicate")).equals(DCTerms.title.getURI())) {
        				String name = (String) labelEntry.get("value");
        				if (tempName != null && !tempName.equalsIgnoreCase(name)) {
        					nameConflict = IMetaProperty.PropertyConflict.PropertyNames;
        					break;
        				}
        				tempName = name;
        			}
        		}
        	}
            String displayName = null;
            String fallbackName = null;
			// Label precedence: an English label ("en", "en-US", "EN-gb") wins, and a later
			// English label replaces an earlier one. A label without a language is used only while
			// no display name is set. oslc:name is kept only as a fallback.
			for (IQueryResults.QueryResultsEntry labelEntry : propLabels) {
				String predicate = (String) labelEntry.get("predicate");
				if (predicate.equals(ResourceShapeManager.oslcname.getURI()) ||
						predicate.equals(MergedShape.name.getURI())) {
					// store it just in case we don't find any other.
					if (fallbackName == null) fallbackName = (String) labelEntry.get("value");
					continue;
				}
				String localeName = (String) labelEntry.get(LABEL_LANG_VAR);
				// Lowercasing with Locale.ENGLISH keeps the prefix test independent of the default
				// locale. For example, Turkish case rules would otherwise map "EN" differently.
				if (localeName != null && localeName.toLowerCase(Locale.ENGLISH).startsWith("en")) {
					displayName = (String) labelEntry.get("value");
				} else if (localeName == null && displayName == null) {
					// take a label without language if no English one has been found yet.
					displayName = (String) labelEntry.get("value");
				}
				if (predicate.equals("http://www.w3.org/2000/01/rdf-schema#label")) {
					// rdfs:label values are formatted for display
					displayName = formatForDisplay(displayName);
				}
			}
			if (displayName == null)
				displayName = formatForDisplay(fallbackName);
			String propertyName = metaData.getMetamodelType().computeDataName(propertyUri, displayName);
			propertyName = metaData.convertToUseableName(propertyName);

        	MetaProperty existingPropertyWithDifferentPredicate = null;
			// If two properties map to the same usable name but have different URIs, both are
			// marked PropertyPrediates. That overwrites a PropertyNames conflict found above for
			// the current one.
			if (withDomain) {
	            // we need to check for repeated property names with disparate predicates;
	            // both properties are then marked as conflicting
	            MetaProperty existingProperty = propertyNameMap.get(propertyName);
	            if (existingProperty != null && !existingProperty.getURI().equals(propertyUri)) {
	            	nameConflict = IMetaProperty.PropertyConflict.PropertyPrediates;
	            	existingPropertyWithDifferentPredicate = existingProperty;
	            }
			}
			MetaProperty property = null;
			if (withDomain && metaType != null) {
				property = metaType.createPropertyInstance(propertyUri, propertyName, displayName);
			} else if (metaData instanceof MetaModel) {
				MetaModel metaModel = (MetaModel)metaData;
				property = metaModel.createPropertyWithNoDomain(propertyUri, propertyName, displayName);
			}
			// If the sameAs or propertyDefinition remapping sends two groups to one URI, the later
			// group replaces the earlier entry.
			propertiesMap.put(propertyUri, property);
			if (metaType != null)
				metaType.propertiesById.put(property.getShortID(), propertyUri);
            // Only LQE properties receive the allowed-value triples and the normalized value type.
            // Other properties are initialized from their own triples alone.
            if (property instanceof LqeMetaProperty) {
                ((LqeMetaProperty)property).initialize(propTriples, enumTriples, enumValueType);
            } else {
            	property.initialize(propTriples);
            }
            if (obtainValueIndirectly) {
            	property.setIndirectPropertyAccess();
            }
            // Hidden properties get no conflict flag and are not put in propertyNameMap, so they
            // never clash with visible ones by name.
            if (!property.isHidden()) {
            	if (nameConflict != null) {
            		property.setConflict(nameConflict);
            	}
            	if (existingPropertyWithDifferentPredicate != null) {
            		existingPropertyWithDifferentPredicate.setConflict(nameConflict);
            	}
            	propertyNameMap.put(propertyName, property);
            }
		}
	}
	
	/**
	 * Apply the extensions.
	 * @param ext the type extension to apply.
	 * @param service for accessing other data. May be null.
	 * @return true if the extension could be applied, false if it cannot due to a conflict that would occur.
	 */
	public boolean applyExtension(MetaTypeExt ext, BaseRestService service) {
		boolean canApply = super.applyExtension(ext, service);
		if (canApply) {
			// An ignored type clears the type of its local properties and returns at once. Its
			// super types and property extensions are not applied.
			if (ext.getVisiblility() != null && ext.getVisiblility() == MetaDataExt.Visibility.IGNORE) {
				// an ignored type clears the type of its properties
				for (IMetaProperty property : this.properties.values()) {
					property.setType(null);
				}
				return canApply;
			}
			if (ext.getSuperTypes() != null) {
				for (String superTypeUri : ext.getSuperTypes()) {
					addSuperType(superTypeUri);
				}
			}
			for (MetaPropertyExt propExt : ext.getPropertyExts()) {
				String propertyUri = propExt.getURI();
				String propDisplayName = propExt.getName();
				String propertyName = convertToUseableName(propDisplayName);
				// getProperty loads properties and searches super types, so an inherited property
				// is reused and no local copy is created.
				IMetaProperty property = getProperty(propertyUri, service);
				if (property == null) {
					// The property might already be defined without a domain
					property = (IMetaProperty) this.getMetaModel().getPropertiesWithNoDomain().get(propertyUri);
					if (property != null) {
						// Without multiple domains, the shared no-domain property is moved to this
						// type. It is removed from the metamodel map so no other type can claim
						// it. With multiple domains the shared one stays, and this type gets its
						// own copy.
						if (!propExt.hasMultiDomains()) {
							// Use the existing one
							property.setType(this.getURI());
							property.setOwner(this);
							this.getMetaModel().getPropertiesWithNoDomain().remove(propertyUri);
						} else {
							// If there are multiple domains we must construct a separate
							// property for this type instead of using the one in the
							// "properties without domain".
							MetaProperty newProp = createPropertyInstance(propertyUri, property.getName(), property.getDisplayName(null));
							newProp.setType(property.getTypeURI());
							newProp.copyDescriptions(property);
							newProp.setAttribute(property.isAttribute());
							newProp.setLowerBound(property.getLowerBound());
							newProp.setUpperBound(property.getUpperBound());
							property = newProp;
						}
						this.addProperty(property);
					} else if (propExt.getTypeUri() != null) {
						// We have to create a new property completely
						if (propertyUri == null) {
							propertyUri = formatResourceURI(this.getMetaModel().getURI(), this.getName(), propertyName);
						}
						property = this.createPropertyInstance(propertyUri, propertyName, propDisplayName); 
						this.addProperty(property);
					}
				}
				// If no property was found or created (no no-domain entry and no type URI in the
				// extension), the extension for it is skipped.
				if (property instanceof MetaProperty) {
					((MetaProperty)property).applyExtension(propExt, service);
				}
			}
		}
		return canApply;
	}
	
	// Depth-first traversal of the super-type or sub-type hierarchy
	// to collect all super/subtypes.
	// This is potentially very expensive, so it shouldn't be called very often.
	private void getAllTypes(Set<IMetaType> typeSet, boolean subtype) {
		List<IMetaType> types = subtype ? getSubTypes() : getSuperTypes();
		List<IMetaType> typesAdded = new ArrayList<IMetaType>();
		for (IMetaType type : types) {
			// Types already in the set are neither added again nor descended into. This keeps
			// diamond hierarchies from being walked twice and stops the walk on a cycle. All
			// direct types are added before any is descended into, which puts them ahead of deeper
			// ones.
			if (!typeSet.contains(type)) {
				typeSet.add(type);
				typesAdded.add(type);
			}
		}
		for (IMetaType type : typesAdded) {
			// Every type in the hierarchy must be a MetaType, or this cast throws
			// ClassCastException.
			MetaType theType = (MetaType)type;
			theType.getAllTypes(typeSet, subtype);
		}
	}
	
	public void addSuperType(String typeUri) {
	    synchronized (TYPE_LOCK) {
	        // Duplicate super types are ignored. The reverse sub-type link is added only if the
	        // super type is already known to the metamodel. The super type's TYPE_LOCK is taken
	        // while this one is held, always child before parent.
	        if (!this.superTypes.contains(typeUri)) {
		        this.superTypes.add(typeUri);
		        // add to subtypes array too
		        MetaType superType = (MetaType)this.getMetaModel().getTypeByURI(typeUri);
		        if (superType != null) {
		        superType.addSubType(this.getURI());
		        }
	        }
	    }
	}

	/**
	 * Add a subtype of this type.
	 * @param rdfType URI of the subtype
	 */
	public void addSubType(String rdfType) {
	    synchronized (TYPE_LOCK) {
	        if (!this.subTypes.contains(rdfType)) {
	            this.subTypes.add(rdfType);
	        }
	    }
	}


	/**
	 * Remove a property.
	 * @param propertyURI The property URI.
	 */
	public void removeProperty(String propertyURI) {
		synchronized (PROPERTIES_LOCK) {
			properties.remove(propertyURI);
		}
		// reset the name, type, url or reference id property if it was the removed one
		if (nameProperty != null && nameProperty.getURI().equals(propertyURI)){
			this.setNameProperty(null);
		}
		else if (typeProperty != null && typeProperty.getURI().equals(propertyURI)){
			this.setTypeProperty(null);
		}
		else if (urlProperty != null && urlProperty.getURI().equals(propertyURI)){
			this.setURLProperty(null);
		}
		else if (referenceIDProperty != null && referenceIDProperty.getURI().equals(propertyURI)){
			this.setReferenceIDProperty(null);
		}
	}
	
	/**
	 * Hide the property with this URI, if it occurs in the object.
	 * @param propertyURI URI of the property to hide
	 */
	@Override
	public void hideProperty(String propertyURI) {
		// removeProperty also clears the name, type, URL or reference id role if it pointed at
		// this property, so a hidden property loses that role.
		IMetaProperty prop = properties.get(propertyURI);
		if (prop != null) {
			removeProperty(propertyURI);
			hiddenProperties.put(propertyURI, prop);
			prop.setHidden(true);
		}
	}
	/**
	 * This method determines if this type has "relationships", by checking
	 * to see if there are any properties that are not attributes,
	 * indicating that they link to another artifact.
	 * @param service An optional service used to query the properties.
	 * @return true if there are any relationships; otherwise false.
	 */
	public boolean hasRelationships(BaseRestService service) {
		List<IMetaProperty> properties = getAllProperties(service);
		for (int i=0; i < properties.size(); i++) {
			if (!properties.get(i).isAttribute())
				return true;
		}
		return false;
	}
	/**
	 * Gets the type property, which is the property that identifies the type of this object
	 * if one has been identified, either on this type or on a super type. It may
	 * return null otherwise.
	 * @return Returns the typeProperty.
	 */
	@Override
	public IMetaProperty getTypeProperty() {
		// The local value wins. Otherwise the first direct super type that resolves one, itself
		// searching upward, supplies it. Null when no ancestor defines one.
		IMetaProperty typeProp = typeProperty;
		if (typeProp == null) {
			Iterator i = getSuperTypes().iterator();
			while (i.hasNext() && typeProp == null){
				IMetaType superType = (IMetaType)i.next();
				typeProp = superType.getTypeProperty();
			}
		}
		return typeProp;
	}
	/**
	 * Sets the type property for this type. Should be null if it cannot be
	 * identified.
	 * @param typeProperty The typeProperty to set.
	 */
	public void setTypeProperty(IMetaProperty typeProperty) {
		this.typeProperty = typeProperty;
	}
	
	/**
	 * Finds a property for this type based on its short ID, which is of the
	 * form "prefix:value".
	 * @param propertyId the short id. Cannot be null.
	 * @param service. Can be null.
	 * @return null if the property is not found.
	 */
	@Override
	public IMetaProperty getPropertyForShortId(String propertyId, BaseRestService service) {
		// On a cache miss the URI is built from the prefix's namespace plus the local part. For
		// example "dc:title" becomes the namespace mapped to "dc" followed by "title". The id must
		// contain ':', or substring throws StringIndexOutOfBoundsException. Hidden properties are
		// included.
		String propertyURI = propertiesById.get(propertyId);
		if (propertyURI == null) {
			// Build the full URI from the prefix and the local part
			MetamodelType metaModelType = getMetamodelType();
			String metamodelURI = metaModelType.getURLForPrefix(propertyId.substring(0, propertyId.indexOf(":")));
			String resourceId = propertyId.substring(propertyId.indexOf(":") + 1);
			propertyURI = metamodelURI + resourceId;
		}
		return getProperty(propertyURI, service, true);
	}
	
	
	public List<IMetaProperty> getPropertiesForShortId(String propertyId, BaseRestService service) {
		// Same short-id resolution as getPropertyForShortId, returning every definition found,
		// including hidden ones.
		String propertyURI = propertiesById.get(propertyId);
		if (propertyURI == null) {
			// Build the full URI from the prefix and the local part
			MetamodelType metaModelType = getMetamodelType();
			String metamodelURI = metaModelType.getURLForPrefix(propertyId.substring(0, propertyId.indexOf(":")));
			String resourceId = propertyId.substring(propertyId.indexOf(":") + 1);
			propertyURI = metamodelURI + resourceId;
		}
		return getProperties(propertyURI, service, true);
	}
	
	
	public List<IMetaProperty> getPropertiesForType(BaseRestService service, String typeUri) {
	    List<IMetaProperty> properties = new ArrayList<IMetaProperty>();
	    for (IMetaProperty property : getAllProperties(service, null, true)) {
	        if (typeUri.equals(property.getTypeURI())) {
	            properties.add(property);
	        }
	    }
	    return properties;
	}
	
	/**
	 * This gets the endpoint that the type comes from, taken from the metamodel type
	 * of the owning MetaModel.
	 * @return An EndPoint object, if available.
	 */
	public EndpointBean getEndpoint() {
		MetaModel owner = (MetaModel)this.getOwner();
		if (owner instanceof MetaModel) {
			MetaModel model = (MetaModel)owner;
			if (model.getMetamodelType() != null)
				return model.getMetamodelType().getEndpoint();
		}
		return null;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IMetaProperty getNameProperty() {
		// Resolved like getTypeProperty: the local value first, then the first direct super type
		// that yields one.
		IMetaProperty nameProp = nameProperty;
		if (nameProp == null) {
			Iterator i = getSuperTypes().iterator();
			while (i.hasNext() && nameProp == null){
				IMetaType superType = (IMetaType)i.next();
				nameProp = superType.getNameProperty();
			}
		}
		return nameProp;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setNameProperty(IMetaProperty nameProperty) {
		this.nameProperty = nameProperty;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IMetaProperty getReferenceIDProperty() {
		IMetaProperty refIdProp = referenceIDProperty;
		if (refIdProp == null) {
			Iterator i = getSuperTypes().iterator();
			while (i.hasNext() && refIdProp == null){
				IMetaType superType = (IMetaType)i.next();
				refIdProp = superType.getReferenceIDProperty();
			}
		}
		return refIdProp;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setReferenceIDProperty(IMetaProperty referenceIDProperty) {
		this.referenceIDProperty = referenceIDProperty;
	}
	
	/**
	 * @return Returns the urlProperty.
	 */
	@Override
	public IMetaProperty getURLProperty() {
		IMetaProperty urlProp = urlProperty;
		if (urlProp == null) {
			Iterator i = getSuperTypes().iterator();
			while (i.hasNext() && urlProp == null){
				IMetaType superType = (IMetaType)i.next();
				urlProp = superType.getURLProperty();
			}
		}
		return urlProp;
	}
	/**
	 * @param urlProperty The urlProperty to set.
	 */
	@Override
	public void setURLProperty(IMetaProperty urlProperty) {
		this.urlProperty = urlProperty;
	}
	
	public IMetaProperty getProjectProperty() {
		return null;
	}
	
	@Override
	public IMetaProperty getProjectNameProperty() {
		return null;
	}

	@Override
	public void setDbIDProperties(IMetaProperty[] dbIDPropertyArray) {
		// The array is copied into a new list, so later changes to it do not affect this type.
		this.dbIDProperty = new ArrayList<IMetaProperty>(dbIDPropertyArray.length);
		for (int i = 0; i < dbIDPropertyArray.length; i++){
			this.dbIDProperty.add(dbIDPropertyArray[i]);
		}
	}

	public IMetaProperty[] getDbIDProperties() {
		IMetaProperty[] dbIDPropertyArray = new IMetaProperty[this.dbIDProperty.size()];
		dbIDPropertyArray = this.dbIDProperty.toArray(dbIDPropertyArray);		
		return dbIDPropertyArray;
	}
	
	public boolean hasCustomProperties() {
		return false;
	}

	/**
	 * Groups result rows by their "uri" column, keeping the row order within each group.
	 */
	private static Map<String,IQueryResults.QueryResultsList> extractPropertyTriples(IQueryResults.QueryResultsList queryResults) {
		Map<String,IQueryResults.QueryResultsList> propMap = new HashMap<String,IQueryResults.QueryResultsList>();
		for (IQueryResults.QueryResultsEntry oneResult : queryResults) {
			String propertyUri = (String) oneResult.get("uri");
			IQueryResults.QueryResultsList propTriples = propMap.get(propertyUri);
			if (propTriples == null) {
				propTriples = new IQueryResults.QueryResultsList();
				propMap.put(propertyUri, propTriples);
			}
			propTriples.add(oneResult);
		}
		return propMap;
	}
	private List<IMetaType> relatedMetaTypes = new ArrayList<IMetaType>();	

	/**
	 * A comma-delimited set of short names for the related types,
	 * or an empty string if there are no related types.
	 */
	public String getRelatedShortIds() {
		String shortIds = "";
		boolean first = true;
		for (IMetaType relatedType : this.getRelatedMetaTypes()) {
			// A hidden related type is replaced by its first visible direct subtype. If there is
			// none, the hidden type's own id is used. Two types give "a:X, b:Y".
			if (relatedType.isHidden()) {
				// use the first visible subtype of a hidden related type instead
				for (IMetaType subType : relatedType.getSubTypes()) {
					if (!subType.isHidden()) {
						relatedType = subType;
						break;
					}
				}
			}
			if (!first)
				shortIds += ", ";
			shortIds += relatedType.getShortID();
			first = false;
		}
		return shortIds;
	}

	/**
	 * For internal use. Used to store the set of related
	 * MetaTypes.
	 * @param metaType
	 */
	@Override
	public void addRelatedMetaType(IMetaType metaType) {
		relatedMetaTypes.add(metaType);
	}

	/**
	 * The list of related types, if any. May be empty. 
	 * This is used for metric types to specify the set of types
	 * to show metrics for.
	 * @return the set of related types, empty if none.
	 */
	@Override
	public List<IMetaType> getRelatedMetaTypes() {
		return relatedMetaTypes;
	}

	private List<MetricTrends.Trend> metricTrends = null;
	/**
	 * Returns a list of trends types defined for metric types
	 * 
	 * @return a list of trends types defined for metric types. Otherwise null
	 */
	public List<MetricTrends.Trend> getMetricTrends() {
		return this.metricTrends;
	}

	/**
	 * For internal use. Used to store the set of defined
	 * {@link MetricTrends.Trend} for metric types.
	 * @param trend
	 */
	@Override
	public void addMetricTrend(MetricTrends.Trend trend) {
		// The list is created lazily, so null means "not a metric type", which getDisplayName
		// tests.
		if (metricTrends == null) {
			metricTrends = new ArrayList<MetricTrends.Trend>();
		}
		metricTrends.add(trend);
	}
	private IMetaProperty metricsDateProp = null;
	/**
	 * Only defined for trends types.
	 * @return the property for the date range. Null for normal types.
	 */
	@Override
	public IMetaProperty getMetricsDateProperty() {
		return metricsDateProp;
	}
	@Override
	public void setMetricsDateProperty(IMetaProperty dateProperty) {
		this.metricsDateProp = dateProperty;
		
	}
	/**
	 * For the given type, computes the inheritance branches from the root type(s)
	 * down to this type.
	 *
	 * Example: Given RequirementCollectionMetrics it computes below parent type
	 * (Metrics):
	 * 
	 * <pre>
	 * Requirement Artifact Metrics/Collection Metrics
	 * Test Artifact Metrics/Collection Metrics
	 * Team Metrics/Collection Metrics
	 * Change Management Metrics/Collection Metrics
	 * Any Artifact Metrics/Collection Metrics

	 * </pre>
	 *
	 * @param rootTypes
	 *                root type to stop. It can be <code>null</code> if we want
	 *                to stop at top.
	 * @param  locale
	 */
	@Override
	public List<String> getTypeHierarchiesForUI(List<IMetaType> rootTypes, Locale locale) {
		List<String> typeHierarchies = new ArrayList<String>();
		if (rootTypes == null) {
			// find root by looking for types with no super types
			rootTypes = new ArrayList<IMetaType>();
			for (IMetaType superType : this.getAllSuperTypes()) {
				if (superType.getSuperTypes().isEmpty()) {
					rootTypes.add(superType);
				}
			}
		}
		// If no root is found, or this type is itself one of the roots, no paths are built and the
		// type's own name is returned alone.
		if (rootTypes.isEmpty() || rootTypes.contains(this)) {
			// the type is the last type (no more hierarchy)
		} else {
			// hierarchy with more than one type
			// Start to find roots
			for (IMetaType rootType : rootTypes) {
				String hierarchy = rootType.getDisplayName(locale);
				List<String> rootHierarchies = lookForTypeInHierarchy(rootType,
						hierarchy, locale);
				if (rootHierarchies.size() > 0) {
					typeHierarchies.addAll(rootHierarchies);

				}
			}
		}
		// if no hierarchy was found, use this type's own name
		if (typeHierarchies.size() == 0) {
			typeHierarchies.add(this.getDisplayName(locale));
		}
		return typeHierarchies;
	}
	
	
	/**
	 * Each path from the root down to this type becomes one entry, for example "Root/Middle/This".
	 * A type reachable through two parents yields two entries. The recursion ends only if the
	 * subtype graph has no cycle.
	 */
	private List<String> lookForTypeInHierarchy(IMetaType currentType, String hierarchy, Locale locale){
		List<String> typeHierarchies = new ArrayList<String>();
		boolean found	= currentType.equals(this);
		if (!found) {
			for (IMetaType subType : currentType.getSubTypes()) {
				String subTypeHierarchy = hierarchy + '/' + subType.getDisplayName(locale);
				List<String> subHierarchies = lookForTypeInHierarchy(subType, subTypeHierarchy, locale);
				typeHierarchies.addAll(subHierarchies);
			}
			return typeHierarchies;
		} else {
			// I find the type, returns only this type as hierarchy
			typeHierarchies.add(hierarchy);
			return typeHierarchies;
		}
	}

	/**
	 * Returns true if this is a visible artifact type (not hidden) and none of its
	 * super types is visible.
	 * @return true if this is a visible artifact type (not hidden) without visible
	 * super types.
	 */
	@Override
	public boolean isVisibleRootType() {
		boolean visibleRootType = !this.isHidden();
		List<IMetaType> supers = getAllSuperTypes();
		// A hidden type is never a visible root. A visible type is a root only when all of its
		// ancestors, not just the direct ones, are hidden.
		if (visibleRootType  && supers.size() > 0) {
			// look for a visible super type
			for (IMetaType superType : supers){
				if (!superType.isHidden()) {
					visibleRootType = false;
					break;
				}
			}
		}
		return visibleRootType;
	}

	/**
	 * Lists are appended to, not replaced, so the copy is meant for a freshly constructed type.
	 * Empty source collections leave the target's fields at their defaults.
	 */
	@Override
	protected void copyMetaData(IMetaData srcMetaData) {
		if (srcMetaData instanceof MetaType) {
			MetaType srcType = (MetaType)srcMetaData;
			super.copyMetaData(srcType);
			superTypes.addAll(srcType.superTypes);
			subTypes.addAll(srcType.subTypes);
			if (srcType.compatibleTypes != null && srcType.compatibleTypes.size() > 0)
				this.compatibleTypes = new ArrayList<String>(srcType.compatibleTypes);
			this.isAbstract = srcType.isAbstract;
			this.isPrimary = srcType.isPrimary;
			if (srcType.relatedMetaTypes != null && srcType.relatedMetaTypes.size() > 0)
				relatedMetaTypes = new ArrayList<IMetaType>(srcType.relatedMetaTypes);
			if (srcType.metricTrends != null && srcType.metricTrends.size() > 0) {
				metricTrends = new ArrayList<MetricTrends.Trend>(srcType.metricTrends);
			}
			if (srcType.projectIdNameTable != null && srcType.projectIdNameTable.size() > 0) {
				projectIdNameTable = new HashMap<String, String>(srcType.projectIdNameTable);
			}
			if (srcType.dbIDProperty != null) {
			    dbIDProperty = new ArrayList<IMetaProperty>(srcType.dbIDProperty.size());
			}
			// The visible list is taken first because createProperty always adds the copy as
			// visible. Properties that were hidden in the source are moved back to hidden right
			// afterwards.
			List<IMetaProperty> visibleProperties = srcType.getProperties(null,false);
			for (IMetaProperty srcProperty : srcType.getProperties(null,true)) {
			    IMetaProperty property = this.createProperty(srcProperty, null);
				if (!visibleProperties.contains(srcProperty)) {
					this.hideProperty(property.getURI());
				}
			    // Through the else-if chain, each copied property takes at most one role (name,
			    // type, URL, reference id or metrics date). Roles the source inherits from its
			    // super types also match here.
			    if (srcProperty.equals(srcType.getNameProperty())) {
			        this.setNameProperty(property);
			    } else if (srcProperty.equals(srcType.getTypeProperty())) {
			        this.setTypeProperty(property);
			    } else if (srcProperty.equals(srcType.getURLProperty())) {
			        this.setURLProperty(property);
			    } else if (srcProperty.equals(srcType.getReferenceIDProperty())) {
			        this.setReferenceIDProperty(property);
			    } else if (srcProperty.equals(srcType.metricsDateProp)) {
			        this.metricsDateProp = property;
			    } 
			    // The copied db id properties follow the iteration order of the source's
			    // properties.
			    if (srcType.dbIDProperty != null && srcType.dbIDProperty.contains(srcProperty)) {
			        this.dbIDProperty.add(property);
			    }
			}
            // Copying the flag means a copy of an initialized type does not query its properties
            // again.
            initProperties = srcType.initProperties;
		}
	}

	@Override
	public void writeMetaDataToCache(MetaModelCache cache) throws Exception {
		super.writeMetaDataToCache(cache);
		// Only non-default values are written. On reading, an absent attribute leaves the field at
		// its default.
		if (superTypes != null && superTypes.size() > 0) 
			cache.writeAttributeList("superTypes", superTypes);
		if (subTypes != null && subTypes.size() > 0) 
			cache.writeAttributeList("subTypes", subTypes);
		if (compatibleTypes != null && compatibleTypes.size() > 0) 
			cache.writeAttributeList("compatibleTypes", compatibleTypes);
		if (isAbstract) 
			cache.writeAttributeValue("isAbstract", isAbstract);
		// initProperties is stored only when false. A type read from the cache then skips the
		// property query.
		if (!initProperties) 
			cache.writeAttributeValue("initProperties", initProperties);
		if (nameProperty != null)
			cache.writeAttributeValue("nameProperty", nameProperty);
		if (typeProperty != null)
			cache.writeAttributeValue("typeProperty", typeProperty);
		if (urlProperty != null)
			cache.writeAttributeValue("urlProperty", urlProperty);
		if (referenceIDProperty != null)
			cache.writeAttributeValue("referenceIDProperty", referenceIDProperty);
		if (dbIDProperty != null && dbIDProperty.size() > 0)
			cache.writeAttributeList("dbIDProperty", dbIDProperty);
		if (!isPrimary) 
			cache.writeAttributeValue("isPrimary", isPrimary);
		if (projectIdNameTable != null && projectIdNameTable.size() >0)
			cache.writeAttributeMap("projectIdNameTable", projectIdNameTable);
		if (relatedMetaTypes != null && relatedMetaTypes.size() > 0) 
			cache.writeAttributeList("relatedMetaTypes", relatedMetaTypes);
		if (metricsDateProp != null) 
			cache.writeAttributeValue("metricsDateProp", metricsDateProp);
		if (metricTrends != null && metricTrends.size() > 0) {
			List<String> trendIds = new ArrayList<String>(metricTrends.size());
			for (MetricTrends.Trend trend : metricTrends) {
				// Trends are stored by their id's enum name and restored through Trend.valueOf.
				// Renaming a constant makes older cache entries unreadable.
				trendIds.add(trend.getId().name());
			}
			cache.writeAttributeList("metricTrends", trendIds);
		}
	}

	@Override
	public void readMetaDataFromCache(MetaModelCache cache) throws Exception {
		super.readMetaDataFromCache(cache);
		List<String> stringListValue;
		// Read values are appended to the lists already present, so this expects a freshly
		// constructed type.
		stringListValue = (List<String>) cache.readAttributeList("superTypes", MetaModelCache.Attr_Kind.String);
		if (stringListValue != null) 
			superTypes.addAll(stringListValue);
		stringListValue = (List<String>) cache.readAttributeList("subTypes", MetaModelCache.Attr_Kind.String);
		if (stringListValue != null) 
			subTypes.addAll(stringListValue);
		// Assigned directly, so a missing attribute leaves compatibleTypes null, which
		// hasCompatibleTypes reports as not set.
		compatibleTypes = (List<String>) cache.readAttributeList("compatibleTypes", MetaModelCache.Attr_Kind.String);
		Object value = cache.readAttributeValue("isAbstract", MetaModelCache.Attr_Kind.Bool);
		if (value instanceof Boolean)
			isAbstract = ((Boolean)value).booleanValue();
		value = cache.readAttributeValue("initProperties", MetaModelCache.Attr_Kind.Bool);
		if (value instanceof Boolean)
			initProperties = ((Boolean)value).booleanValue();
		this.nameProperty = (IMetaProperty)cache.readAttributeValue("nameProperty", MetaModelCache.Attr_Kind.MetaProperty);
	    this.typeProperty = (IMetaProperty)cache.readAttributeValue("typeProperty", MetaModelCache.Attr_Kind.MetaProperty);
	    this.urlProperty = (IMetaProperty)cache.readAttributeValue("urlProperty", MetaModelCache.Attr_Kind.MetaProperty);
	    this.referenceIDProperty = (IMetaProperty)cache.readAttributeValue("referenceIDProperty", MetaModelCache.Attr_Kind.MetaProperty);
	    this.dbIDProperty = (List<IMetaProperty>)cache.readAttributeList("dbIDProperty", MetaModelCache.Attr_Kind.MetaProperty);
		value = cache.readAttributeValue("isPrimary", MetaModelCache.Attr_Kind.Bool);
		if (value instanceof Boolean)
			isPrimary = ((Boolean)value).booleanValue();
		projectIdNameTable = (Map<String,String>)cache.readAttributeMap("projectIdNameTable", MetaModelCache.Attr_Kind.String);
		List<IMetaType> metaTypeList = (List<IMetaType>)cache.readAttributeList("relatedMetaTypes", MetaModelCache.Attr_Kind.MetaType);
		if (metaTypeList != null) 
			relatedMetaTypes.addAll(metaTypeList);
		this.metricsDateProp = (IMetaProperty) cache.readAttributeValue("metricsDateProp", MetaModelCache.Attr_Kind.MetaProperty);
		List<String> trendIds = (List<String>) cache.readAttributeList("metricTrends", MetaModelCache.Attr_Kind.String);
		if (trendIds != null && trendIds.size() > 0) {
			metricTrends = new ArrayList<MetricTrends.Trend>(trendIds.size());
			for (String trendId : trendIds) {
				MetricTrends.Trend trend = MetricTrends.Trend.valueOf(trendId);
				if (trend != null)
					metricTrends.add(trend);
			}
		}
	}

}
