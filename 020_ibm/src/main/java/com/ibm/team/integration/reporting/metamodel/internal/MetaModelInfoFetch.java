/*
 * Static helpers that turn a data source URL and a "prefix:resource" short id into reporting
 * metamodel objects: types, properties, enumeration values, users and projects. The data source is
 * looked up as an endpoint in the "model2" resource store held by the servlet context.
 * MetaModelManager is then asked for a metamodel URI configured for the prefix, or "prefix/" is
 * used. Relationship and attribute lists are split by isAttribute, sorted by lower-cased display
 * name, then renamed where custom properties share a name. The locale comes from the current
 * servlet thread's request, so those calls need an active request.
 */
package com.ibm.team.integration.reporting.metamodel.internal;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.IProject;
import com.ibm.team.integration.reporting.common.metamodel.IUser;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.extension.dw.DWEnumerationExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.dw.DWMetricsExtension;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

public class MetaModelInfoFetch {
	

	/**
	 * Builds the metamodel list from the artifact types tied to the metrics of shortid, keeping
	 * only the non-null models; the shortid's own metamodel is used only when that yields nothing,
	 * which includes an empty type list.
	 */
	public static List<IMetaModel> fetchApplicationDomainMetaModels(String dataSourceURL, String shortid) throws ModelHandleException {
		List<IMetaType> metaTypes = DWMetricsExtension.getAssociatedArtifactTypesForMetrics(shortid, dataSourceURL);
		List<IMetaModel> metaModels = new ArrayList<IMetaModel>();
		for (IMetaType metaType : metaTypes) {
			IMetaModel metaModel = MetaModelInfoFetch.fetchMetaModel(dataSourceURL, metaType.getShortID());
			if (metaModel != null) {
				metaModels.add(metaModel);
			}
		}
		if (metaModels.isEmpty()) {
			IMetaModel metaModel = MetaModelInfoFetch.fetchMetaModel(dataSourceURL, shortid);
			if (metaModel != null) {
				metaModels.add(metaModel);
			}
		}
		return metaModels;
	}
	
	public static IMetaModel fetchMetaModel(String dataSourceURL, String shortid) throws ModelHandleException {
		
		// Only the first colon splits the id, so "a:b:c" gives prefix "a"; an empty id also has no
		// colon and is rejected here.
		int colon = shortid.indexOf(":");
		if (shortid.isEmpty() || colon == -1) {
			throw new ModelHandleException("Unable to parse prefix from shortid: [" + Utils.encodeForHTML(shortid) + "].");	
		}
		
		String prefix = shortid.substring(0, colon);
		
		// Stays null when there is no data source URL, no endpoint matches it, or the manager has
		// no override for the prefix; each case falls back to "prefix/" below.
		String metamodelURI = null;
		//check if there are any configured overrides for this dataSource
		if (dataSourceURL != null) {
			// go find the Endpoint in the model		
			ServletContext servletContext =	AppConfiguration.getInstance().getServletContext();
			// The store is read from the servlet context attribute on every call rather than
			// cached.
			ITDBResourceStore resourceStore = (ITDBResourceStore)servletContext.getAttribute("model2");		
			EndpointBean dataSource = resourceStore.getEndpoint(Utils.urlToIndex(dataSourceURL));
			if (dataSource != null) {
				metamodelURI = MetaModelManager.getInstance().getURLForPrefix(dataSource.getEndpointURL(), prefix);
			}
		}
		
		if (metamodelURI == null) {
			metamodelURI = prefix + "/";
		}
		
		// May return null; fetchApplicationDomainMetaModels drops null results.
		IMetaModel metamodel = MetaModelManager.getInstance().getMetaModel(dataSourceURL, metamodelURI);
		return metamodel;
	}

	/**
	 * Resolves the metamodel exactly as fetchMetaModel does, then looks up the type by appending
	 * the part after the first colon to the metamodel URI.
	 */
	public static IMetaType fetchTypeInfo(String dataSourceURL, String shortid) throws ModelHandleException {
		
		int colon = shortid.indexOf(":");
		if (shortid.isEmpty() || colon == -1) {
			throw new ModelHandleException("Unable to parse prefix from shortid: [" + Utils.encodeForHTML(shortid) + "].");	
		}
		
		String prefix = shortid.substring(0, colon);
		// For "abc:Task" with no override, the type URI looked up below is "abc/" + "Task" =
		// "abc/Task".
		String resource = shortid.substring(colon + 1);
		
		String metamodelURI = null;
		//check if there are any configured overrides for this dataSource
		if (dataSourceURL != null) {
			// go find the Endpoint in the model		
			ServletContext servletContext =	AppConfiguration.getInstance().getServletContext();
			ITDBResourceStore resourceStore = (ITDBResourceStore)servletContext.getAttribute("model2");		
			EndpointBean dataSource = resourceStore.getEndpoint(Utils.urlToIndex(dataSourceURL));
			if (dataSource != null) {
				metamodelURI = MetaModelManager.getInstance().getURLForPrefix(dataSource.getEndpointURL(), prefix);
			}
		}
		
		if (metamodelURI == null) {
			metamodelURI = prefix + "/";
		}

		IMetaModel metamodel = MetaModelManager.getInstance().getMetaModel(dataSourceURL, metamodelURI);
		
		IMetaType reqType = metamodel.getTypeByURI(metamodelURI + resource);	
		return reqType; 
	}
	
	/**
	 * Pairs a property with a display name that can change, so formatCustomDisplayName can rename
	 * entries without altering the shared IMetaProperty.
	 */
	static class MetaPropertyWrapper {
		private IMetaProperty property;
		private String displayName; //this is the display name and may be formatted
		public MetaPropertyWrapper(IMetaProperty property, String displayName) {
			this.property = property;
			this.displayName = displayName;
		}
		IMetaProperty getProperty() {
			return property;
		}
		String getDisplayName() {
			return displayName;
		}
		void setDisplayName(String name) { //should be just used for custom attributes with the same display name
			displayName = name;
		}
	}
	
	/**
	 * Keeps only non-attribute properties (links), restricted to projectIds through
	 * getAllProperties, then sorts them and renames custom properties whose names clash.
	 */
	public static List<MetaPropertyWrapper> fetchRelationships(UserAccountBean user, String dataSourceURL, String shortid, BaseRestService service, List<String> projectIds) throws ModelHandleException {
		IMetaType reqType = fetchTypeInfo(dataSourceURL, shortid);
		
		List<IMetaProperty> properties = reqType.getAllProperties(service, projectIds);
		List<MetaPropertyWrapper> relationships = new ArrayList<MetaPropertyWrapper>();
		
		Locale locale = MetamodelService.getLocale(ServletThreadContext.getCurrent().getServletRequest());
		
		for (int i = 0; i < properties.size(); ++i) {
			IMetaProperty property = properties.get(i);
			
			if (property.isAttribute() == false) {
				String displayName = property.getDisplayName(locale);
				relationships.add(new MetaPropertyWrapper(property, displayName));
			}
		}
		
		// Sorting must come before formatCustomDisplayName, which only finds clashes between
		// neighbouring entries with equal names.
		Collections.sort(relationships, new Comparator<MetaPropertyWrapper>() {
		    public int compare(MetaPropertyWrapper o1, MetaPropertyWrapper o2) {
		    	if (o1.getProperty().isAllRelatedLinkType()) { //link wildcard goes first
		    		return -1;
		    	}
		    	if (o2.getProperty().isAllRelatedLinkType()) { //link wildcard goes first
		    		return 1;
		    	}
		        return o1.getDisplayName().toLowerCase(locale).compareTo(o2.getDisplayName().toLowerCase(locale));
		    }
		});
		
		formatCustomDisplayName(user, dataSourceURL, service, projectIds, relationships);
		
		return relationships;
	}

	/**
	 * Same flow as fetchRelationships but keeps attributes only and has no wildcard entry to put
	 * first.
	 */
	public static List<MetaPropertyWrapper> fetchAttributes(UserAccountBean user, String dataSourceURL, String shortid, BaseRestService service, List<String> projectIds) throws ModelHandleException {
		Locale locale = MetamodelService.getLocale(ServletThreadContext.getCurrent().getServletRequest());
		IMetaType reqType = fetchTypeInfo(dataSourceURL, shortid);
		List<IMetaProperty> allProperties = reqType.getAllProperties(service, projectIds);
		
		List<MetaPropertyWrapper> attributes = new ArrayList<MetaPropertyWrapper>();
		for (int i = 0; i < allProperties.size(); ++i) {
			IMetaProperty property = allProperties.get(i);
			if (property.isAttribute()) {
				String displayName = property.getDisplayName(locale);
				attributes.add(new MetaPropertyWrapper(property, displayName));
			}
		}
		
		Collections.sort(attributes, new Comparator<MetaPropertyWrapper>() {
		    public int compare(MetaPropertyWrapper o1, MetaPropertyWrapper o2) {
		        return o1.getDisplayName().toLowerCase(locale).compareTo(o2.getDisplayName().toLowerCase(locale));
		    }
		});
		
		formatCustomDisplayName(user, dataSourceURL, service, projectIds, attributes);
		
		return attributes;
	}
	
	/**
	 * Walks the sorted list looking for runs of equal display names that start at a custom
	 * property. Within a run, a project id seen in more than one property maps to TRUE. More than
	 * one distinct project in the run means names are qualified by project. Example: custom
	 * "Severity" in P1 for Defect and again in P1 for Task gives P1=TRUE and a single key, so the
	 * results are "Severity(Defect)" and "Severity(Task)"; the same name in P1 and in P2 gives two
	 * FALSE keys, so each is suffixed with its project name instead.
	 */
	private static void formatCustomDisplayName(UserAccountBean user, String dataSourceURL, BaseRestService service, List<String> projectIds, List<MetaPropertyWrapper> attributes) throws ModelHandleException {
		//update properties with the same name
		Map<String, String> projectIdToNameMap = null;
	
		int i = 0;
		// The bound is size-1 because each step compares entry i with i+1; an empty or
		// single-entry list is left as is.
		while (i < attributes.size() - 1) {
			if (!attributes.get(i).getProperty().isCustomProperty()) {
				i++;
				continue;
			}
			String curDisplayName = attributes.get(i).getDisplayName();
			
			if (!curDisplayName.equals(attributes.get(i+1).getDisplayName())) {
				i++;
				continue;
			}
			
			int startIndex = i;
			Map<String, Boolean> qualifyTypeForProject = new HashMap<String, Boolean>();
			
			// Extends the run over every following entry with the same name, custom or not, and
			// records how often each project appears.
			while (true) { //loop through all the attributes with the same name
				IMetaProperty curProperty = attributes.get(i).property;
				for (String id : curProperty.getProjectsAndTypes().keySet()) {
					// When projectIds is given, projects outside it are ignored both here and when
					// building suffixes.
					if (projectIds != null && projectIds.contains(id) == false) {
						continue;
					}
					//if the project is already in the map, qualify it
					if (!qualifyTypeForProject.containsKey(id)) {
						qualifyTypeForProject.put(id, Boolean.FALSE);
					} else {
						qualifyTypeForProject.put(id, Boolean.TRUE);
					}
				}
				// On exit i points just past the run, so the outer loop resumes there without a
				// further increment.
				++i;
				
				if (i >= attributes.size()) {
					break; //done
				}
				if (!curDisplayName.equals(attributes.get(i).getDisplayName())) {
					break;
				}
			}
			
			//should we qualify the project?
			boolean qualifyProject = qualifyTypeForProject.keySet().size() > 1;
			
			//format custom attributes if at least two types have the same name
			for (int j = startIndex; j < i; ++j) {
				// Each entry of the run gets its own suffix built from its own project-to-types
				// map.
				MetaPropertyWrapper propertyWrapper = attributes.get(j);
				String suffix = "";
				
				Map<String, Set<String>> projectIdToTypes = propertyWrapper.property.getProjectsAndTypes();
				for (String projectId : projectIdToTypes.keySet()) {
					boolean addedProjectName = false;
					if (projectIds != null && projectIds.contains(projectId) == false) {
						continue;
					}
					
					if (qualifyProject) {
						//populate project map if it is null
						if (projectIdToNameMap == null) {
							List<IProject> projects = fetchProjects(dataSourceURL, user, null, false, service);
							projectIdToNameMap = new HashMap<String, String>();
							for (IProject project : projects) {
								projectIdToNameMap.put(project.getId(), project.getName());
							}
						}
						String projectName = projectIdToNameMap.get(projectId);
						
						// A project missing from the fetched list, or one with an empty name, adds
						// no name and so no ": " separator before its types.
						if (projectName != null && !projectName.isEmpty()) {
							if (!suffix.isEmpty()) {
								suffix += ", ";
							}
							suffix += projectName;
							addedProjectName = true;
						}
					}
					
					// Type names are added only for projects shared by several properties of the
					// run, since only there is a project name alone not enough.
					if (Boolean.TRUE.equals(qualifyTypeForProject.get(projectId))) {
						if (addedProjectName == true) {
							suffix += ": ";
						}
						String typesStr = "";
						for (String type : projectIdToTypes.get(projectId)) {
							if (!typesStr.isEmpty()) {
								typesStr += ", "; 
							}
							typesStr += type;
						}
						suffix += typesStr;
					}
				}
				
				// A name already ending in ")" gets the suffix inside its bracket: "Cost (USD)"
				// with suffix "P1" becomes "Cost (USD - P1)"; otherwise the bracket is appended
				// with no space, as in "Severity(P1)".
				if (curDisplayName.endsWith(")")) {
					attributes.get(j).setDisplayName(curDisplayName.substring(0, curDisplayName.length() - 1) + " - " + suffix + ")");
				} else {
					attributes.get(j).setDisplayName(curDisplayName + "(" + suffix + ")");
				}
			}
		}
	}
	
	/**
	 * Finds the property whose short id equals property among all properties of the type.
	 * metaProperty acts as an out-parameter: its first slot receives the matched property when the
	 * array is non-empty. An unknown property yields an empty list.
	 */
	public static List<EnumerationValue> fetchPossibleValues(UserAccountBean user, String dataSourceURL, String type, String property, List<String> projectIds, String searchString, boolean showArchived, IMetaProperty[] metaProperty, BaseRestService service)  throws ModelHandleException {
		IMetaType reqType = fetchTypeInfo(dataSourceURL, type);
		List<IMetaProperty> relationships = reqType.getAllProperties(service);
		
		List<EnumerationValue> possibleValues = null;
		
		boolean doSort = true; //will set to false in some cases

		for (int i = 0; i < relationships.size(); ++i) {
			IMetaProperty curRel = relationships.get(i);
			
			if (curRel.getShortID().equals(property)) {
				if (metaProperty != null && metaProperty.length > 0) {
					metaProperty[0] = curRel;
				}
				
				boolean limitNumberOfResults = true;
				IMetaProperty.EnumPropertyKind enumPropertyKind = curRel.getEnumPropertyKind();
				// Result limiting is switched off for hierarchical properties and tree-valued
				// dereferenced enumerations, and on for every other property.
				if (DWEnumerationExtension.isHierarchicalProperty(curRel.getURI()) || IMetaProperty.EnumPropertyKind.DEREF_TREE_VALUES == enumPropertyKind) {
					//we don't limit the number of results for hierarchical or tree-valued properties
					limitNumberOfResults = false;
				}
				
				//special processing for project names, which are an enum
				if (curRel.equals(reqType.getProjectNameProperty())) {
					// Returns null when the user has no projects, which lets the generic lookup
					// below run; an empty list does not trigger that fallback.
					possibleValues = getUserProjectsAsEnumeration(dataSourceURL, reqType, projectIds, user, service);
				}
				
				if (possibleValues == null) {
					possibleValues = curRel.getListOfPossibleValues(projectIds, searchString, showArchived, limitNumberOfResults, service);
				}

				//if the property is an ID property, we will not sort the values, because that messes up the order
				if (curRel.getIdEquivalentProperty() != null) {
					// Values of a property with an ID equivalent keep the order the property
					// returned.
					doSort = false;
				}
				
				break;
			}
		}
		
		if (possibleValues == null) {
			possibleValues = new ArrayList<EnumerationValue>();
		}
		
		Locale locale = MetamodelService.getLocale(ServletThreadContext.getCurrent().getServletRequest());
		
		// Labels are compared after lower-casing in the request locale, so "apple" and "Banana"
		// sort as a, b.
		if (doSort) {
			Collections.sort(possibleValues, new Comparator<EnumerationValue>() {
			    public int compare(EnumerationValue o1, EnumerationValue o2) {
			        return o1.getLabel(locale).toLowerCase(locale).compareTo(o2.getLabel(locale).toLowerCase(locale));
			    }
			});
		}
		
		return possibleValues;
	}
	
  public static IMetaType fetchTypeInfoFromURI(String endpointURL, String type) throws ModelHandleException {
      return MetaModelManager.getInstance().getType(endpointURL, type);
  }

	public static List<IUser> fetchUsers(String endpointURL, String searchString, boolean showArchived, BaseRestService service) throws ModelHandleException {
		return MetaModelManager.getInstance().getEndpointUsers(endpointURL, searchString, showArchived, service);
	}
	public static List<IUser> resolveUsers(String endpointURL, String[] userIds, BaseRestService service) throws ModelHandleException {
		return MetaModelManager.getInstance().resolveEndpointUsers(endpointURL, userIds, service);
	}
	/**
	 * Within this class it is always called with null metaModels and filterProjects false.
	 */
	public static List<IProject> fetchProjects(String dataSourceURL, UserAccountBean user, Set<IMetaModel> metaModels, boolean filterProjects, BaseRestService service) throws ModelHandleException {
		return MetaModelManager.getInstance().getEndpointUserProjects(dataSourceURL, user, metaModels, filterProjects, service);
	}
	
	/**
	 * Lists the user's projects that support at least one project type required by the type's
	 * metamodel and, when projectIds is given, are among those ids. An empty required set means no
	 * project matches, so the result is an empty list. Null is returned only when no projects were
	 * fetched at all.
	 */
	private static List<EnumerationValue> getUserProjectsAsEnumeration(String dataSourceURL, IMetaType metaType, List<String> projectIds, UserAccountBean user, BaseRestService service) throws ModelHandleException {
		
		
		List<EnumerationValue> projectEnums = null;
		
		Set<String> reqProjectTypes = metaType.getMetaModel().getRequiredProjectTypes();

		List<IProject> projects = fetchProjects(dataSourceURL, user, null, false, service);
		if (projects != null && projects.size() > 0) {
			projectEnums = new ArrayList<EnumerationValue>(projects.size());
			
			for (IProject project : projects) {
				boolean projectSupportsType = false;
				List<String> projectTypes = project.getProjectTypes();
				for (String projectType : reqProjectTypes) {
					if (projectTypes.contains(projectType)) {
						projectSupportsType = true;
						break;
					}
				}
				
				if (projectSupportsType && ((projectIds == null) || (projectIds.contains(project.getId())))) {
					// The project name is used as both the first and the last constructor
					// argument, with the id in second place.
					EnumerationValue projectEnum = new EnumerationValue(project.getName(), project.getId(), null, project.getName());
					projectEnums.add(projectEnum);
				}
			}
		}
		return projectEnums;
	}
	
	// Collects the visible primary types of the data source's metamodels that belong to the given projects
	public static void fetchAllPrimaryTypes(String dataSourceURL, List<IMetaType> targetTypes, List<IMetaType> rootTypes, List<String> projectIds) {
		
		// Any failure while resolving the endpoint leaves endpointURL null, so the method returns
		// without adding anything rather than throwing.
		String endpointURL = null;
		
		//check if there are any configured overrides for this dataSource
		try {
			if (dataSourceURL != null) {
				// go find the Endpoint in the model		
				ServletContext servletContext =	AppConfiguration.getInstance().getServletContext();
				ITDBResourceStore resourceStore = (ITDBResourceStore)servletContext.getAttribute("model2");		
				EndpointBean dataSource = resourceStore.getEndpoint(Utils.urlToIndex(dataSourceURL));
				if (dataSource != null) {
					endpointURL = dataSource.getEndpointURL();
				}
			}
		} catch (Exception e) {
			endpointURL = null;
		}

		if (endpointURL != null) {
			Map<String, IMetaModel> metaModels = MetaModelManager.getInstance().getMetaModelsForEndpointURL(endpointURL);
			// Results are appended to the caller's lists, which are never cleared here.
			for (IMetaModel metaModel : metaModels.values()) {
				
				// Hidden models and those of kind LQE_MetricShape, XSD or Unknown contribute no
				// types.
				if (metaModel.isHidden() || metaModel.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_MetricShape || 
						metaModel.getMetaModelKind() == IMetaModel.MetaModelKind.XSD ||
						metaModel.getMetaModelKind() == IMetaModel.MetaModelKind.Unknown) {
					continue;
				}
				
				for (IMetaType type : metaModel.getTypes()) {
					if (!type.isPrimary() || type.isHidden()) {
						continue;
					}
					
					// With no project filter, or a type that carries no project table, the type
					// counts as matching; otherwise it must share at least one id with projectIds.
					boolean inProjectList = (projectIds == null || type.getProjectIdNameTable() == null);
					if (!inProjectList) {
						Collection<String> typeProjectIds = type.getProjectIdNameTable().keySet();
						for (String projectId : projectIds) {
							if (typeProjectIds.contains(projectId)) {
								inProjectList = true;
								break;
							}
						}
					}
					
					if (inProjectList) {
						targetTypes.add(type);
						// Visible root types go into both lists, so rootTypes is always a subset
						// of what this call adds to targetTypes.
						if (type.isVisibleRootType()) {
							rootTypes.add(type);
						}
					}
				}
			}
		}
	}
}
