/*
 * Answers GET and POST requests from a query-building client with XML documents describing a data
 * source's metamodel, and can also start metamodel loading for endpoints. processMetamodelRequest
 * either passes an endpointURL request to MetaModelManager as an add, update or delete, or
 * branches on the opType parameter. Each opType builds one DOM document: relationships or
 * attributes, possible resource types, users, enumeration values, the user's projects or default
 * result columns. The document is then serialized as UTF-8 text/xml. Data comes through
 * MetaModelInfoFetch and MetaModelManager, and helpers resolve the calling user, the projects the
 * request may see, the locale and whether the data source is SQL DW. refreshMetamodelInBackground
 * installs a synthetic request under the functional user before asking MetaModelManager to
 * initialize, and getDataSource caches its endpoint lookup on the servlet request so each request
 * resolves it once.
 */
package com.ibm.team.integration.reporting.metamodel.internal;

import com.ibm.team.integration.reporting.common.auth.HTTPClientManager;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.ClientMessages;
import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.IMetamodelServletRequest;
import com.ibm.team.integration.reporting.common.metamodel.IProject;
import com.ibm.team.integration.reporting.common.metamodel.IUser;
import com.ibm.team.integration.reporting.common.restservices.WhoAmIService;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.data.restservices.DataSourceBaseService;
import com.ibm.team.integration.reporting.metamodel.internal.extension.dw.DWEnumerationExtension;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.LQEEnumerationExtension;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.http.internal.params.BasicHttpParamsMap;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Overrides the HTTP verbs, refreshMetamodelInBackground and getDataSource of
 * DataSourceBaseService; instances pass themselves as the service argument into
 * MetaModelInfoFetch, MetaModelManager and the enumeration extension calls.
 */
public class MetamodelService extends DataSourceBaseService {
	
	private static Logger logger = Logger.getLogger(MetamodelService.class.getName());
	
	/**
	 * Request parameter names: opType selects the operation and shortid names the resource type
	 * whose relationships or attributes are wanted.
	 */
	public static String opTypeParameter = "opType";
	public static String shortidParameter = "shortid";
	
	/**
	 * Recognised opType values; processMetamodelRequest compares opType against each with equals,
	 * and an opType matching none leaves the document without a root element before serialization.
	 */
	public static String possibleValues = "possibleValues";
	public static String possibleResources = "possibleResources";
	public static String attributes = "attributes";
	public static String relationships = "relationships";
	public static String users = "users";
	public static String userProjects = "userProjects";
	public static String defaultColumns = "defaultColumns";
	public static String filterName = "filterName";
	
	/**
	 * Parameter names for the type and property whose possible values are requested, and for the
	 * comma separated resource type short ids of a userProjects request.
	 */
	public static String resourceType = "type";
	public static String resourceProperty = "property";
	public static String resourceURIParam = "resource";
	
	/**
	 * Further parameter names: the data source URL, the count of r0..rN type URIs, the count of
	 * p0..pN project ids, the user search text, a comma separated list of user ids and the query
	 * JSON used for default columns.
	 */
	public static String endpoint = "endpoint";
	public static String numPossible = "numPossible";
	public static String numProjects = "numProjects";
	public static String searchString = "searchString";
	public static String userIds = "userIds";
	public static String queryJson = "queryJson";
	
	/**
	 * Written as the Range of any property whose values are users, in place of the property's own
	 * type URI.
	 */
	public static String personURI = "http://xmlns.com/foaf/0.1/Person";
	
	/**
	 * Servlet request attribute under which getDataSource caches the resolved EndpointBean, or
	 * Boolean.FALSE once a lookup has found none.
	 */
	private static final String REQ_ATTR_DATA_SOURCE = "DataSourceResource";	// NON-NLS-1

	
	/**
	 * POST and GET are handled identically; parameters are read through HttpUtil.getParameterMap,
	 * so either method can carry them.
	 */
	@Override
	public void doPost(HttpRequest httpRequest, HttpResponse httpResponse) throws IOException {
			
		processMetamodelRequest(httpRequest, httpResponse);
	}

	@Override
	public void doGet(HttpRequest httpRequest, HttpResponse httpResponse) {
		
		processMetamodelRequest(httpRequest, httpResponse);
	}
	
	/**
	 * Errors are reported in two ways: a ModelHandleException from endpoint initialization is only
	 * logged, while any other exception escaping the body turns the response into a 400 with a
	 * generic localized message.
	 */
	private void processMetamodelRequest(HttpRequest httpRequest, HttpResponse httpResponse) {
		HttpParams params;
		HttpServletRequest request;
		String errorMsg = null;
		try {
			params = httpRequest.getParams();
			// The servlet request travels inside the HTTP params; it is used later to localize
			// messages and property descriptions.
			request = (HttpServletRequest)params.getParameter("com.ibm.team.jfs.servlet.request");
			
			Map<String, String[]> paramMap = HttpUtil.getParameterMap(httpRequest);
			
			// A request naming endpointURL is a maintenance call and writes no XML body; every
			// other request is a query answered with XML.
			String[] endpointUrl = paramMap.get("endpointURL");
			if (endpointUrl != null) {
				try {
					boolean update = false;
					boolean delete = false;
					boolean add = false;
					
					// update takes precedence over delete, and add is assumed when neither is
					// present, so exactly one of the three flags is set; for example
					// update=1&delete=1 initializes with update only.
					String[] param = paramMap.get("update");
					if (param != null && param.length > 0) {
						update = true;
					}
					else {
						param = paramMap.get("delete");
						if (param != null && param.length > 0) {
							delete = true;
						}
						else {
							add = true;
						}
					}
					
					MetaModelManager.getInstance().initializeForEndpoint(endpointUrl, this, add, update, delete);						
				}
				catch(ModelHandleException e) {
					// The failure is only logged; the response keeps its current status and gets
					// no entity.
					errorMsg = e.getMessage();
					logger.error(errorMsg, e);
				}
			}
			else {
				// Projects are filtered for the data source unless showAllProjects is present with
				// any value; only the userProjects branch uses this local, the others recompute it
				// inside getUserProjects.
				boolean filterProjectsForDS = paramMap.get("showAllProjects") == null;
				// First preferred locale of the current thread's servlet request, or null when
				// there is none; it localizes display names and labels in every branch.
				Locale locale = getLocale((HttpServletRequest)ServletThreadContext.getCurrent().getServletRequest());
				
				String opType = HttpUtil.getParameter(paramMap, opTypeParameter);
				
				// A fresh DOM document per request; each branch below appends exactly one root
				// element: Resources, Users, Values, Projects or ResultColumns.
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder;
				dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.newDocument();
				
				String dataSourceURL = HttpUtil.getParameter(paramMap, endpoint);
			
				// Relationships and attributes share the same project scoping and element layout;
				// they differ only in the fetch call and in the derived target type step done for
				// relationships.
				if (opType.equals(relationships) || opType.equals(attributes)){
					
					Element resourcesEle = doc.createElement("Resources");
					doc.appendChild(resourcesEle);
					
					String shortid = HttpUtil.getParameter(paramMap, shortidParameter);
				
					// Map of project id to project for the projects this request may see;
					// buildResourceElement uses it both to filter target types and to name the
					// project behind a conflict, and an empty map disables the type filtering.
					Map<String, IProject> userProjects = getUserProjects(httpRequest, httpResponse, paramMap, dataSourceURL);

					List<String> userProjectIds = new ArrayList<String>(userProjects.size());
					userProjectIds.addAll(userProjects.keySet());
					
					// Resolved separately in each branch that needs it; falls back to a whoami
					// lookup for anonymous or functional users.
					UserAccountBean user = getUserAccount(httpRequest, httpResponse);

					if (opType.equals(relationships)) 
					{
						List<MetaModelInfoFetch.MetaPropertyWrapper> resources = MetaModelInfoFetch.fetchRelationships(user, dataSourceURL, shortid, this, userProjectIds);
									
						// Derived target types of each relationship are processed before its
						// element is built; the cast requires the wrapped property to be a
						// MetaProperty, otherwise the ClassCastException ends in the 400 handler.
						for(MetaModelInfoFetch.MetaPropertyWrapper relProperty : resources)
						{
							((MetaProperty) relProperty.getProperty()).processDerivedTargetTypes();

							Element resourceEle = buildResourceElement(relProperty.getProperty(), relProperty.getDisplayName(), userProjects, request, doc);
							resourcesEle.appendChild(resourceEle);		
						}
					}
					else 
					{
						List<MetaModelInfoFetch.MetaPropertyWrapper> resources = MetaModelInfoFetch.fetchAttributes(user, dataSourceURL, shortid, this, userProjectIds);				
								
						for(MetaModelInfoFetch.MetaPropertyWrapper relProperty : resources)
						{
							Element resourceEle = buildResourceElement(relProperty.getProperty(), relProperty.getDisplayName(), userProjects, request, doc);							
							resourcesEle.appendChild(resourceEle);
						}						
					}
				} 
				
				else if (opType.equals(possibleResources)) {
	
					// Lists candidate resource types as Resource elements sorted by display
					// hierarchy, with OptionIndent holding each entry's depth within its
					// hierarchy.
					Element resourcesEle = doc.createElement("Resources");
					doc.appendChild(resourcesEle);

					Element resourceEle = null;  
					Element uri = null;  
					Element srtID = null;  
					Element display_name = null;   
					Element description = null;   
					Element name = null; 
					Element indent = null;
					
					Map<String, IProject> userProjects = getUserProjects(httpRequest, httpResponse, paramMap, dataSourceURL);
					List<String> userProjectIds = new ArrayList<String>(userProjects.size());
					userProjectIds.addAll(userProjects.keySet());
					
					// numPossible says how many type URIs follow as r0, r1 and so on; for
					// numPossible=2 the URIs come from r0 and r1. A non-numeric value throws and
					// ends in the 400 handler.
					int numPossibilities = Integer.valueOf(HttpUtil.getParameter(paramMap, numPossible));
					List<IMetaType> targetTypes = new ArrayList<IMetaType>();
					List<IMetaType> rootTypes = new ArrayList<IMetaType>();
					// Build targetTypes List
					for(int i = 0; i < numPossibilities; i++)
					{
						// URIs the data source does not resolve yield null and are skipped; types
						// flagged as visible root types are also collected in rootTypes, which is
						// later passed to getTypeHierarchiesForUI.
						IMetaType possibleType = MetaModelInfoFetch.fetchTypeInfoFromURI(dataSourceURL, HttpUtil.getParameter(paramMap, "r" + i));	//$NON-NLS-1$
						if (possibleType != null) {
							targetTypes.add(possibleType); 
							if (possibleType.isVisibleRootType())
								rootTypes.add(possibleType);
						}
					}
						
					// When the only requested type is generic, fetchAllPrimaryTypes fills
					// targetTypes and rootTypes with the primary types for the user's projects.
					if ((targetTypes.size() == 1) && (targetTypes.get(0).isGenericType()))
					{
						MetaModelInfoFetch.fetchAllPrimaryTypes(dataSourceURL, targetTypes, rootTypes, userProjectIds);
					}
		
					// Pairs a sortable hierarchy string with its type; a type is added once per
					// display hierarchy it has, so one type can yield several Resource elements.
					final class HierarchyOfType {
						String displayHierarchy;
						IMetaType type;
						HierarchyOfType(String displayHierarchy, IMetaType type)
						{
							this.displayHierarchy = displayHierarchy;
							this.type = type;
						}
					}
					
					// Build possibility elements
					List<HierarchyOfType> possibleTypes = new ArrayList<HierarchyOfType>();
					for(IMetaType targetType : targetTypes)
					{
						List<String> displayHierarchies = targetType.getTypeHierarchiesForUI(rootTypes, locale);
						for(String displayHierarchy : displayHierarchies)
						{
							// Replace the / separator with a space, but before that replace any of the spaces in names with the ! separator, so that we can use the space for sorting.
							String hierarchyForSort = displayHierarchy.replace(' ', '!').replace('/', ' ');
							// Example: the hierarchy 'Change Request/Defect' becomes
							// 'Change!Request Defect'. Spaces now only separate levels, and
							// because a space sorts before '!', a child 'Task Sub' of Task sorts
							// before a sibling named 'Task List', stored as 'Task!List'.
							HierarchyOfType hier = new HierarchyOfType(hierarchyForSort, targetType);
							possibleTypes.add(hier);
						}
					}
					// Plain String.compareTo, so the order follows character codes and is case
					// sensitive rather than locale aware.
					Collections.sort(possibleTypes, new Comparator<HierarchyOfType>(){
						public int compare(HierarchyOfType t1, HierarchyOfType t2)
						{
							return t1.displayHierarchy.compareTo(t2.displayHierarchy);
						}
					});
					
					// The element variables are reset and recreated on each pass; every Resource
					// gets all six children, with text only where the type supplies a value.
					for(int i = 0; i < possibleTypes.size(); i++)
					{
						uri = null;
						srtID = null;
						display_name = null;
						name = null; 
						indent = null;
						description = null;
						// Create a possible target resource dom element
						IMetaType possibleType = possibleTypes.get(i).type;
						// Depth equals the number of level separators in the sort string:
						// 'Change!Request Defect' splits into two parts, giving an indent of 1,
						// and a top level type gives 0.
						int numSupertypes = possibleTypes.get(i).displayHierarchy.split(" ").length - 1;   //$NON-NLS-1$
						
						resourceEle = doc.createElement("Resource");
						uri = doc.createElement("URI"); //$NON-NLS-1$
						srtID = doc.createElement("ShortID"); //$NON-NLS-1$
						display_name = doc.createElement("DisplayName"); //$NON-NLS-1$
						name = doc.createElement("Name"); //$NON-NLS-1$
						indent = doc.createElement("OptionIndent"); //$NON-NLS-1$
						description = doc.createElement("Description"); //$NON-NLS-1$

						if (possibleType.getURI() != null) {
							uri.appendChild(doc.createTextNode(possibleType.getURI()));
						}
						if (possibleType.getShortID() != null) {
							srtID.appendChild(doc.createTextNode(possibleType.getShortID()));
						}
						if (possibleType.getDisplayName(locale) != null) {
							display_name.appendChild(doc.createTextNode(possibleType.getDisplayName(locale)));
						}
						if (possibleType.getName() != null) {
							name.appendChild(doc.createTextNode(possibleType.getName()));
						}

						indent.appendChild(doc.createTextNode(Integer.toString(numSupertypes)));
						
						// An absent description is written as an empty text node, so the
						// Description element always has a text child.
						String descriptionTooltip = possibleType.getDescription(getLocale(request));
						if (descriptionTooltip == null)
							descriptionTooltip = "";
						description.appendChild(doc.createTextNode(descriptionTooltip)); //$NON-NLS-1$
						
						resourceEle.appendChild(uri);
						resourceEle.appendChild(srtID);
						resourceEle.appendChild(display_name);
						resourceEle.appendChild(name);
						resourceEle.appendChild(indent);
						resourceEle.appendChild(description);
						
						resourcesEle.appendChild(resourceEle);
					}
					
				}
				
				else if (opType.equals(users)) {
					
					// Archived users are included only when showArchived is exactly 'true'.
					boolean showArchived = Boolean.TRUE.toString().equals(HttpUtil.getParameter(paramMap, "showArchived")); //$NON-NLS-1$
					String userIds_param = HttpUtil.getParameter(paramMap, userIds);
					
					String searchString_param = HttpUtil.getParameter(paramMap, searchString);
					List<IUser> rawUsers;
					boolean tooManyResults = false;
					boolean dwDataSource = isSqlDwDataSource(dataSourceURL);
					// Explicit user ids take priority: they are resolved directly and no search or
					// user count happens.
					if (userIds_param != null && !userIds_param.isEmpty()) {
						String[] uids = userIds_param.split(","); //$NON-NLS-1$
						rawUsers = MetaModelInfoFetch.resolveUsers(HttpUtil.getParameter(paramMap, MetamodelService.endpoint), uids, this);
					}
					else {
						// useStore is true for a SQL DW data source or for real search text; it is
						// false only for a non-DW source whose search text is absent, empty or
						// '*'.
						boolean useStore = !(!dwDataSource && (searchString_param == null || searchString_param.isEmpty() || searchString_param.equals("*"))); //$NON-NLS-1$
						if (!useStore) 
						{
							// We will use LQE to find how many users are available, if the count is too high, we don't wont to
							// push this large number of users down to the browser.
							int numUsers = LQEEnumerationExtension.getInstance().countUsers(HttpUtil.getParameter(paramMap, MetamodelService.endpoint), this);		
							// Above the limit no users are fetched at all; the empty list together
							// with tooManyResults yields only a MoreValuesExist marker.
							if (numUsers > MetaModelManager.maxNumOfResultsReturned)								
							{
								rawUsers = new ArrayList<IUser>();
								tooManyResults = true;
							}
							else
								rawUsers = MetaModelInfoFetch.fetchUsers(HttpUtil.getParameter(paramMap, MetamodelService.endpoint), searchString_param, showArchived, this);
						}
						else
							rawUsers = MetaModelInfoFetch.fetchUsers(HttpUtil.getParameter(paramMap, MetamodelService.endpoint), searchString_param, showArchived, this);
					}
					
					// Counted from what the fetch returned, before the completeness filter below
					// removes any users.
					int numElementsReturned = rawUsers.size();
					
					List<IUser> users = new ArrayList<IUser>();
					if (rawUsers != null) {
						for(IUser u : rawUsers) {
							// Users missing an id, name, user id or email, or whose email has no
							// '@' after its first character, are dropped; 'a@b' passes while '@b'
							// and 'ab' do not.
							if (u.getId()!=null && u.getName()!=null && u.getUserId()!=null && u.getEmail()!=null && u.getEmail().indexOf('@') > 0) {
								users.add(u);
							}
						}
					}

					Element usersEle = doc.createElement("Users");
					doc.appendChild(usersEle);

					Element userEle = null;  
					Element id = null;
					Element name = null;
					Element email = null;
					Element userID = null;

					if (numElementsReturned > MetaModelManager.maxNumOfResultsReturned)
					{
						numElementsReturned = MetaModelManager.maxNumOfResultsReturned;
						tooManyResults = true;
					}
					for(int i = 0; i < users.size(); i ++)
					{
						userEle = doc.createElement("User");
						
						id = doc.createElement("ID");
						name = doc.createElement("Name");
						email = doc.createElement("Email");
						userID = doc.createElement("UserID");
					
						id.appendChild(doc.createTextNode(users.get(i).getId()));
						String nameStr = users.get(i).getName();
						// Archived users get a localized archived marker after their name, wrapped
						// in QueryBuilderConstants.openBrace and closedBrace, e.g. 'Name
						// (Archived)' when those are parentheses.
						if (users.get(i).isArchieved()) {
							nameStr = nameStr + " " + QueryBuilderConstants.openBrace + SGSMessages.getClientString("WebUI_Archived", request) + QueryBuilderConstants.closedBrace; //$NON-NLS-2$
						}
						name.appendChild(doc.createTextNode(nameStr));
						email.appendChild(doc.createTextNode(users.get(i).getEmail()));
						userID.appendChild(doc.createTextNode(users.get(i).getUserId())); 
						
						userEle.appendChild(id);
						userEle.appendChild(name);
						userEle.appendChild(email);
						userEle.appendChild(userID);

						usersEle.appendChild(userEle);
					}
					// MoreValuesExist follows the User elements when the fetched count exceeded
					// maxNumOfResultsReturned or the user count query was over the limit.
					if (tooManyResults)
					{					
						userEle = doc.createElement("MoreValuesExist");
						userEle.appendChild(doc.createTextNode("true")); //$NON-NLS-1$
						usersEle.appendChild(userEle);
					}
				}
			
				else if (opType.equals(possibleValues)) {

					String search = HttpUtil.getParameter(paramMap, searchString);
					UserAccountBean user = getUserAccount(httpRequest, httpResponse);
					
					// For SQL DW sources the ids come straight from p0..pN and stay null when
					// numProjects is absent or 0; other sources pass the ids of the projects
					// getUserProjects resolves, which may be an empty list.
					List<String> userProjectIds = null;
					
					boolean dwDataSource = isSqlDwDataSource(dataSourceURL);
					
					if (dwDataSource)
					{
						// userProjectIds will be null if all projects are to be examined.
						userProjectIds = getUserProjects(paramMap);
					}
					else
					{
						Map<String, IProject> userProjects = getUserProjects(httpRequest, httpResponse, paramMap, dataSourceURL);
						userProjectIds = new ArrayList<String>(userProjects.size());
						userProjectIds.addAll(userProjects.keySet());
					}					

					boolean showArchived = Boolean.TRUE.toString().equals(HttpUtil.getParameter(paramMap, "showArchived")); //$NON-NLS-1$
					
					// One-slot out parameter: fetchPossibleValues may store the resolved property
					// here, and isTree and the tree attributes read it back.
					IMetaProperty[] outMetaProperty = new IMetaProperty[1];
					
					List<EnumerationValue> values = MetaModelInfoFetch.fetchPossibleValues(user, dataSourceURL, HttpUtil.getParameter(paramMap, resourceType), 
							HttpUtil.getParameter(paramMap, resourceProperty), 
							userProjectIds, search, showArchived, outMetaProperty, this);
										
					Element valuesEle = doc.createElement("Values");
					doc.appendChild(valuesEle);

					Element valueEle = null;  
							
					int numElementsReturned = values.size();
					
					boolean tooManyResults = false;
					
					// isTree returns false when the slot is null, so the getters on
					// outMetaProperty[0] below run only when a property is present.
					boolean isTree = isTree(values, outMetaProperty[0]);
										
					if (isTree) {						
						valuesEle.setAttribute("tree", "true"); //$NON-NLS-1$
						valuesEle.setAttribute("filterByFQN", Boolean.toString(outMetaProperty[0].getIsFilterByFQN()));
						valuesEle.setAttribute("filterByTwoLevels", Boolean.toString(outMetaProperty[0].getTreeFilterByTwoLevels() != null));
					}
								
					// Tree results are written in full; flat lists longer than
					// maxNumOfResultsReturned are cut, e.g. with a limit of 100 and 250 values
					// only the first 100 are sent, followed by MoreValuesExist.
					if (!isTree && numElementsReturned > MetaModelManager.maxNumOfResultsReturned)
					{
						numElementsReturned = MetaModelManager.maxNumOfResultsReturned;
						tooManyResults = true;
					}
					for(int i = 0; i < numElementsReturned; i ++)
					{
						EnumerationValue value = values.get(i);
						
						valueEle = doc.createElement("Value");			
						valueEle.appendChild(doc.createTextNode(value.getLabel(locale)));
						valueEle.setAttribute("id", value.getId());
						
						String parentId = values.get(i).getParentId();
						if (parentId != null)
							valueEle.setAttribute("parentId", parentId);
												
						// Each extra property of the value becomes an XML attribute; a property
						// named id or parentId would overwrite the attribute set above.
						for(Map.Entry<String, String> entry : value.properties.entrySet()) {
							valueEle.setAttribute(entry.getKey(), entry.getValue());
						}

						valuesEle.appendChild(valueEle);
					}
					if (tooManyResults)
					{					
						valueEle = doc.createElement("MoreValuesExist");
						valueEle.appendChild(doc.createTextNode("true")); //$NON-NLS-1$
						valuesEle.appendChild(valueEle);
					}
				}

				else if (opType.equals(userProjects)) {
					UserAccountBean user = getUserAccount(httpRequest, httpResponse);

					// A comma separated list of resource short ids is given.
					String resourceURIs_param = HttpUtil.getParameter(paramMap, resourceURIParam);

					// Split on commas; empty entries such as the middle one in 'a,,b' are skipped
					// below, and the Set merges metamodels shared by several short ids.
					String[] shortIDs = resourceURIs_param.split(","); //$NON-NLS-1$
					
					Set<IMetaModel> metaModels = new HashSet<IMetaModel>();
					for(String shortID : shortIDs)
					{
						// Ensure that the entry is not empty before using it.
						if (!shortID.isEmpty())
						{		
							List<IMetaModel> appDomainMetaModels = MetaModelInfoFetch.fetchApplicationDomainMetaModels(dataSourceURL, shortID);
	
							if (appDomainMetaModels != null) {
								metaModels.addAll(appDomainMetaModels);
							}
						}
					}

					// Unlike the other branches, projects are listed from the metamodels of the
					// requested types rather than from all metamodels of the endpoint, and are not
					// narrowed by p0..pN.
					List<IProject> projects = MetaModelInfoFetch.fetchProjects(dataSourceURL, user, metaModels, filterProjectsForDS, this);
					
					Element projectsEle = doc.createElement("Projects");
					doc.appendChild(projectsEle);

					Element projectEle = null;  

					for(int i = 0; i < projects.size(); i ++) {
						projectEle = doc.createElement("Project"); //$NON-NLS-1$
						projectEle.appendChild(doc.createTextNode(projects.get(i).getDisplayName(locale)));
						projectEle.setAttribute("id", projects.get(i).getId());
						String projectTypes = projects.get(i).getProjectTypesAsString();
						// Projects with configuration support advertise an extra project type, so
						// types 'A' become 'A,' followed by PROJECT_TYPE_GC.
						if (projects.get(i).getConfigSupport() == IProject.ConfigSupport.Config) {
							projectTypes = projectTypes + ',' + QueryBuilderConstants.PROJECT_TYPE_GC; //$NON-NLS-1$
						}
						
						projectEle.setAttribute("projectTypes", projectTypes); //$NON-NLS-1$

						projectsEle.appendChild(projectEle);
					}
				}
				else if (opType.equals(defaultColumns)) {
					List<IMetaProperty> defaultProperties = new ArrayList<IMetaProperty>();
					// Each entry holds the short id, the original name and the label of the resource type
					List<String[]> resourceType = new ArrayList<String[]>();
					// getDefaultColumns fills both lists in step: entry i of resourceType
					// describes the type owning entry i of defaultProperties, which the loop
					// relies on when it indexes both with i.
					MetaModelManager.getInstance().getDefaultColumns(HttpUtil.getParameter(paramMap, queryJson), HttpUtil.getParameter(paramMap, endpoint), 
							defaultProperties, resourceType, getLocale(request), null);
					
					Element resultColumnsEle = doc.createElement("ResultColumns"); //$NON-NLS-1$
					doc.appendChild(resultColumnsEle);

					Element columnEle = null;
					for(int i = 0; i < defaultProperties.size(); i ++) {
						// Create each column
						columnEle = doc.createElement("Column"); //$NON-NLS-1$
						
						// Add the column name
						Element nameEle = doc.createElement("Name"); //$NON-NLS-1$
						nameEle.appendChild(doc.createTextNode(defaultProperties.get(i).getDisplayName(locale)));
						nameEle.setAttribute("shortid", defaultProperties.get(i).getShortID()); //$NON-NLS-1$
						
						// Add the label
						Element labelEle = doc.createElement("Label"); //$NON-NLS-1$
						// The name property of the owning type is labelled with the resource type label
						IMetaProperty property = defaultProperties.get(i);
						String propertyLabel = property.getDisplayName(locale);
						// The type label at index 2 serves as the column label for name
						// properties, as the prefix in the reference id template and as the
						// ResourceType text.
						String domainLabel = resourceType.get(i)[2];
						String columnLabel;
						if (property.equals(((IMetaType) property.getOwner()).getNameProperty()))
						{
							columnLabel = domainLabel;
							labelEle.appendChild(doc.createTextNode(columnLabel));
						}
						else
						{
							columnLabel = propertyLabel;
							// If the property is the reference id property, force it to display the disambiguated label for the domain at the front of the propn label
							if (property.equals(((IMetaType) property.getOwner()).getReferenceIDProperty()))
								columnLabel =  SGSMessages.getClientString("WebUI_ColumnHeaderTemplate", request, new Object[] { domainLabel, propertyLabel }); //$NON-NLS-1;
							labelEle.appendChild(doc.createTextNode(columnLabel));
						}

						Element resourceTypeEle = doc.createElement("ResourceType"); //$NON-NLS-1$
						// ResourceType carries the owning type's short id and original name as
						// attributes and its label as text.
						resourceTypeEle.setAttribute("shortid", resourceType.get(i)[0]); //$NON-NLS-1$
						resourceTypeEle.setAttribute("original-name", resourceType.get(i)[1]); //$NON-NLS-1$
						resourceTypeEle.appendChild(doc.createTextNode(domainLabel));
						
						columnEle.appendChild(nameEle);
						columnEle.appendChild(labelEle);
						columnEle.appendChild(resourceTypeEle);						

						resultColumnsEle.appendChild(columnEle);
					}
				}
				
				// An identity Transformer writes the DOM into a string; headers are set before
				// serialization and the entity is then built from that string as UTF-8 with a
				// text/xml content type.
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer(); 
				DOMSource source = new DOMSource(doc); 
				
				StreamResult result = new StreamResult(new StringWriter());
				httpResponse.setHeader("Content-Type", "text/xml");
				httpResponse.setHeader("Cache-Control", "no-cache");
				transformer.transform(source, result);

		        StringEntity resultEntity = new StringEntity(result.getWriter().toString(), "UTF-8");
				resultEntity.setContentType("text/xml");
		        httpResponse.setEntity(resultEntity);
			}
		} catch(Exception e) {
			// Any failure lands here, including a malformed number parameter: it is logged and
			// answered with 400 and a generic localized message, and if that message cannot be
			// encoded the body stays empty.
			errorMsg = e.getMessage();
			logger.error(errorMsg, e);
			httpResponse.setStatusCode(HttpServletResponse.SC_BAD_REQUEST);
			try {
				httpResponse.setEntity(new StringEntity(SGSMessages.getString("JRS_catch_exception")));
			} catch (UnsupportedEncodingException e1) {
			}
		}
	}

	/**
	 * Returns true only when the endpoint for the URL is found in the model2 store and
	 * DataSourceTypeRegistry classifies it as SQL DW; any exception during the lookup yields
	 * false.
	 */
	private boolean isSqlDwDataSource(String dataSourceURL) {
		boolean dwDataSource = false;
		try {
			ServletContext servletContext = AppConfiguration.getInstance().getServletContext();
			ITDBResourceStore resourceStore = (ITDBResourceStore) servletContext.getAttribute("model2");
			EndpointBean dataSource = resourceStore.getEndpoint(Utils.urlToIndex(dataSourceURL));
			dwDataSource = DataSourceTypeRegistry.isSqlDwDataSource(dataSource);
		}
		catch (Exception e) {
			dwDataSource = false;
		}
		return dwDataSource;
	}
	
	/**
	 * Builds one Resource element for a relationship or attribute. Children come in a fixed order:
	 * ConflictTooltip and Description, then either PossibleValues with optional Hierarchical,
	 * PossibleTypes or Range, then URI, ShortID, DisplayName, Name, Derived and the optional
	 * HiddenCondition, ExcludeMultiSelect and Highlight flags.
	 */
	private Element buildResourceElement(IMetaProperty property, String displayName, Map<String, IProject> userProjects, HttpServletRequest request, Document doc)
	{
		Element resourceEle = doc.createElement("Resource");
		Element uri = doc.createElement("URI"); //$NON-NLS-1$
		Element srtID = doc.createElement("ShortID"); //$NON-NLS-1$
		Element display_name = doc.createElement("DisplayName"); //$NON-NLS-1$
		Element name = doc.createElement("Name"); //$NON-NLS-1$
		Element derived = doc.createElement("Derived"); //$NON-NLS-1$
		Element conflict = doc.createElement("ConflictTooltip"); //$NON-NLS-1$
		Element description = doc.createElement("Description"); //$NON-NLS-1$
		
		Element hidden = null;
		// Flag elements are created only when their condition holds, so a property without the
		// condition carries no such element at all.
		if (property.isExcludedFromConditions())
		{
			// Identify the hidden properties in the resourceElement
			hidden = doc.createElement("HiddenCondition"); //$NON-NLS-1$
			hidden.appendChild(doc.createTextNode("true"));
		}

		Element excludeMultiSelect = null;
		Element highlight = null;

		if (property.isAllRelatedLinkType())
		{
			// Identify that the all related links property is special in the
			// resourceElement in order to highlight it in the UI
			highlight = doc.createElement("Highlight"); //$NON-NLS-1$
			highlight.appendChild(doc.createTextNode("true"));
			
			// Identify that the all related links property can't be used in
			// a multi-select condition.
			excludeMultiSelect = doc.createElement("ExcludeMultiSelect"); //$NON-NLS-1$
			excludeMultiSelect.appendChild(doc.createTextNode("true"));
		}

		// Both decomposition URIs get ExcludeMultiSelect even without the all-related-links flag;
		// if both conditions hold, the second element replaces the first and only one is appended.
		if ("RIDW.VW_REQUIRE_REQUIRE_LOOKUP.Decomposition_TRG".equals(property.getURI()) ||
			"RIDW.VW_REQUIRE_REQUIRE_LOOKUP.Decomposition_SRC".equals(property.getURI()))
		{
			// Identify the decomposition properties as special within an ExcludeMultiSelect
			excludeMultiSelect = doc.createElement("ExcludeMultiSelect"); //$NON-NLS-1$
			excludeMultiSelect.appendChild(doc.createTextNode("true"));
		}

		// String to build up the conflict information
		String conflictTooltip = "";
		// String to append to the display name
		String appendConflictToDisplayName = "";

		// The conflict kind decides a localized tooltip and, for name, target and predicate
		// conflicts, either a project suffix on the display name or the property short id appended
		// to the tooltip; enum name conflicts get only the tooltip, and no conflict leaves the
		// tooltip empty.
		IMetaProperty.PropertyConflict conflictType = (IMetaProperty.PropertyConflict) property.getConflict();

		if (conflictType != null)
		{
			switch(conflictType) 
			{
				case PropertyNames:
				{
					conflictTooltip = SGSMessages.getClientString("WebUI_Conflict_PropertyNames", request);
					break;
				}
				case PropertyEnumNames:
				{
					conflictTooltip = SGSMessages.getClientString("WebUI_Conflict_PropertyEnumNames", request);
					break;
				}
				case PropertyTargets:
				{
					conflictTooltip = SGSMessages.getClientString("WebUI_Conflict_PropertyTargets", request);
					break;
				}
				case PropertyPrediates:
				{
					conflictTooltip = SGSMessages.getClientString("WebUI_Conflict_PropertyPrediates", request);
					break;
				}
			}
			// Indicate which project the conflict exists in.
			if ((conflictType == IMetaProperty.PropertyConflict.PropertyNames)
				||
				(conflictType == IMetaProperty.PropertyConflict.PropertyTargets)
				||
				(conflictType == IMetaProperty.PropertyConflict.PropertyPrediates))
			{	
				// Using this property's projects, we want to display the name of its project
				Collection<String> projectIds = property.getProjects();
				String projectName = null;

				// A project suffix is possible only when the property belongs to exactly one
				// project and that project is among userProjects; a property in projects A and B
				// instead gets its short id added to the tooltip.
				if ((projectIds != null) && (projectIds.size() == 1))
				{
					Iterator<String> projectIdsIter = projectIds.iterator();
					IProject project = userProjects.get(projectIdsIter.next());
					if (project != null)
						projectName = project.getName();
				}
	
				// otherwise append the property id to the tooltip
				if (projectName != null)
				{
					// Appended to the display name further down, e.g. 'Owner' becomes 'Owner
					// (Project A)'.
					appendConflictToDisplayName = " (" + projectName + ")";
				}
				else
				{
					String propertyId = property.getShortID();
					conflictTooltip += SGSMessages.getClientString("WebUI_Conflict_AppendPropertyPredicate", request, new Object[] {propertyId});
				}
			}
		}
		
		// ConflictTooltip and Description are appended first and are always present, possibly with
		// empty text.
		conflict.appendChild(doc.createTextNode(conflictTooltip));
		
		resourceEle.appendChild(conflict);
		
		String descriptionTooltip = property.getDescription(getLocale(request));
		if (descriptionTooltip == null)
			descriptionTooltip = "";
		description.appendChild(doc.createTextNode(descriptionTooltip));
		
		resourceEle.appendChild(description);
		
		Element range = null;

		Element possibleValuesEle = null;
		Element possibleTypesEle = null;
		
		// A type is kept when it shares any project id with userProjects; types without a project
		// table, or every type when userProjects is null or empty, are kept. With projects {P1}, a
		// type in {P2, P1} is kept and one in {P2} is dropped.
		List<IMetaType> possibleTypes = new ArrayList<IMetaType>();
		// only types that are in the project scope will be added.
		for (IMetaType targetType : ((MetaProperty) property).resolvePossibleTypes()) {
			if (userProjects != null && userProjects.size() > 0 && targetType.getProjectIdNameTable() != null)
			{
				final Set<String> targetTypeProjectIds = targetType.getProjectIdNameTable().keySet();
				for (String projectId : targetTypeProjectIds) {
					if (userProjects.keySet().contains(projectId))
					{
						possibleTypes.add(targetType);
						break;
					}
				}
			}
			else
			{
				possibleTypes.add(targetType);
			}
		}
		
		if (property.getURI() != null) {
			uri.appendChild(doc.createTextNode(property.getURI()));
		}
		if (property.getShortID() != null) {
			srtID.appendChild(doc.createTextNode(property.getShortID()));
		}
		
		// If the displayName is null, use the local definition of displayName
		if (displayName == null)
			displayName = property.getDisplayName(getLocale(request));
		// When both the passed display name and the property's localized name are null,
		// DisplayName stays empty and the conflict suffix is dropped with it.
		if (displayName != null) {
			display_name.appendChild(doc.createTextNode(displayName + appendConflictToDisplayName));
		}

		if (property.getName() != null) {
			name.appendChild(doc.createTextNode(property.getName()));
		}

		// Derived is written as 'false' for every property.
		derived.appendChild(doc.createTextNode("false")); //$NON-NLS-1$

		// Enumeration takes precedence over the type count: such properties get an empty
		// PossibleValues element and never PossibleTypes or Range.
		if (property.isEnumerationProperty()) {
			possibleValuesEle = doc.createElement("PossibleValues"); //$NON-NLS-1$

			resourceEle.appendChild(possibleValuesEle);
			
			if (property.isHierarchicalProperty())
			{
				Element hierarchyEle = doc.createElement("Hierarchical"); //$NON-NLS-1$
				hierarchyEle.appendChild(doc.createTextNode("true"));
				resourceEle.appendChild(hierarchyEle);				
			}
		} 
		else if ((possibleTypes != null) && (possibleTypes.size() > 1)) {
			// PossibleTypes is used only when more than one in-scope type remains; with one or
			// none, the Range below uses the property's own type URI rather than the filtered
			// list.
			possibleTypesEle = doc.createElement("PossibleTypes"); //$NON-NLS-1$

			IMetaType possibleType = null;
			for(int m = 0; m < possibleTypes.size(); m++) {
				possibleType = possibleTypes.get(m);
				Element type = doc.createElement("Type"); //$NON-NLS-1$
				type.appendChild(doc.createTextNode(possibleType.getURI()));
				if (!property.isAttribute()) {
					List<IMetaType> superTypes = possibleType.getSuperTypes();
					// For relationships only, decide whether the type gets a GroupName: a type
					// without supertypes always does; otherwise each visible supertype, and a
					// hidden change-request supertype, reset the decision to whether the type is
					// the work item type, so the last such supertype wins.
					boolean addGroupForType = superTypes.isEmpty(); 
					if (!addGroupForType) {
						addGroupForType = true;
	
						// A visible super type, or "cmx:ChangeRequest" as hidden super type, leaves the
						// option group only for "rtc:WorkItem"; other hidden super types keep the group.
						for (IMetaType superType : superTypes) {
							if (!superType.isHidden()) {
								addGroupForType = possibleType.getURI().equals("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem"); //$NON-NLS-1$
							} else if (superType.getURI().equals("http://open-services.net/ns/cm#ChangeRequest")) { //$NON-NLS-1$
								addGroupForType = possibleType.getURI().equals("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem"); //$NON-NLS-1;
							}
						}
					}
					if (addGroupForType) { // all relation properties need to be group by target/range type
						appendGroup(type, doc, possibleType.getDisplayName(getLocale(request)));
					}
				}
				possibleTypesEle.appendChild(type);
			}	
			resourceEle.appendChild(possibleTypesEle);
		} else {
			range = doc.createElement("Range"); //$NON-NLS-1$
			
			// user typed properties use the person type as range
			if (property.isOfUserType()) {
				// User-typed properties ignore their type URI and get no GroupName.
				range.appendChild(doc.createTextNode(personURI));
			} else {
				range.appendChild(doc.createTextNode(property.getTypeURI()));

				if (!property.isAttribute()) {
					// Relationship ranges are grouped by the display name of the property's type;
					// appendGroup skips a null or empty name.
					IMetaType type = property.getType();
					if (type != null) {
						appendGroup(range, doc, type.getDisplayName(getLocale(request)));
					}
				}
			}
			resourceEle.appendChild(range);
		}

		// Identity fields are appended after the type or range information, so the Resource
		// children do not follow their creation order.
		resourceEle.appendChild(uri);
		resourceEle.appendChild(srtID);
		resourceEle.appendChild(display_name);
		resourceEle.appendChild(name);
		resourceEle.appendChild(derived);
		if (hidden != null)
			resourceEle.appendChild(hidden);
		if (excludeMultiSelect != null)
			resourceEle.appendChild(excludeMultiSelect);
		if (highlight != null)
			resourceEle.appendChild(highlight);

		return resourceEle;
	}
	
	/**
	 * Append an optional group name to an element, if the group name is not empty.
	 */
	private void appendGroup(Element element, Document doc, String groupName) {
		if (groupName != null && !groupName.isEmpty()) {
			Element group = doc.createElement("GroupName"); //$NON-NLS-1$
			group.appendChild(doc.createTextNode(groupName));
			element.appendChild(group);
		}
	}

	/**
	 * Resolves the projects visible to the request, keyed by project id. Returns an empty map when
	 * the URL is null, the endpoint is unknown, it has no metamodels or no projects come back;
	 * otherwise the projects of all the endpoint's metamodels, narrowed to the p0..pN ids when any
	 * are given, so numProjects=1 with p0=X returns at most project X.
	 */
	private Map<String, IProject> getUserProjects(HttpRequest httpRequest, HttpResponse httpResponse, Map<String, String[]> paramMap, String dataSourceURL) throws IOException, ModelHandleException {
		Map<String, IProject> userProjects = new HashMap<String, IProject>();
		// List of userProjectIds to filter by, may be null, this determines which projects we will be able to provide 
		// to the user for selection as part of the query.
		List<String> userProjectIds = getUserProjects(paramMap);
		// Unless showAllProjects is given, the projects are filtered for the data source.
		boolean filterProjectsForDS = paramMap.get("showAllProjects") == null;
		
		UserAccountBean user = getUserAccount(httpRequest, httpResponse);
		
		if (dataSourceURL != null) {
			// model2 is the resource store kept as a servlet context attribute; endpoints are
			// looked up by Utils.urlToIndex of the URL, as in isSqlDwDataSource and getDataSource.
			ITDBResourceStore model2 = (ITDBResourceStore) ((ServletThreadContext) ServletThreadContext.getCurrent()).getServlet().getServletContext().getAttribute("model2");
			EndpointBean endpointBean = model2.getEndpoint(Utils.urlToIndex(dataSourceURL));
			if (endpointBean != null) {
				// Metamodels are looked up by the endpoint bean's URL rather than by the raw
				// request parameter.
				Map<String, IMetaModel> metaModels = MetaModelManager.getInstance().getMetaModelsForEndpointURL(endpointBean.getEndpointURL());
				if (metaModels != null && !metaModels.isEmpty()) {
					List<IProject> projects = MetaModelInfoFetch.fetchProjects(dataSourceURL, user, new HashSet<IMetaModel>(metaModels.values()), filterProjectsForDS, this);

					// Given the userProjectIds list, we need to return only those projects 
					// that are in the userProjectIds list, if it is not null.
					if (projects != null && !projects.isEmpty()) {
						// No requested ids means no narrowing: every fetched project is returned.
						if (userProjectIds == null || userProjectIds.size() == 0) {
							for (IProject project : projects) {
								userProjects.put(project.getId(), project);
							}
							return userProjects;
						}
						// Requested ids that match no fetched project are ignored, so the result
						// can hold fewer entries than numProjects.
						for (IProject project : projects) {
							if (userProjectIds.contains(project.getId())) {
								userProjects.put(project.getId(), project);
							}
						}
					}
				}
			}
		}
		return userProjects;
	}
		
	/**
	 * Reads numProjects and then p0 to p(n-1); returns null when numProjects is absent or 0, which
	 * the project lookup treats as no narrowing. For numProjects=2, p0=A and p1=B it returns [A,
	 * B].
	 */
	private List<String> getUserProjects(Map<String, String[]> paramMap) {
		String numProjects_param = HttpUtil.getParameter(paramMap, numProjects);

		int numUserProjects = 0;
		if (numProjects_param != null) {
			numUserProjects = Integer.valueOf(numProjects_param);
		}
		
		if (numUserProjects == 0) {
			return null;
		}
		
		List<String> userProjects = new ArrayList<String>();
		for(int i = 0; i < numUserProjects; i++)
		{
			String project = HttpUtil.getParameter(paramMap, "p" + i);
			userProjects.add(project);
		}
		
		if (userProjects.size() == 0)
			return null;
		
		return userProjects;
	}

	/**
	 * Prefers the account stored on the request; otherwise WhoAmIService is serviced with the same
	 * request and response before its getUserAccount is asked for the account.
	 */
	private UserAccountBean getUserAccount(HttpRequest httpRequest, HttpResponse httpResponse) throws IOException {
		UserAccountBean user = HttpUtil.getUserAccountFromRequest(httpRequest);
		
		// If the user has not been logged in yet, or we are executing
		// as the functional user, we must get the current user being accessed.
		if (user == null || user.isFunctionalUser()) {
			WhoAmIService whoAmIService = new WhoAmIService();
			whoAmIService.service(null, httpRequest, httpResponse);
			user = whoAmIService.getUserAccount(httpRequest, httpResponse);
		}
		
		return user;
	}

	/**
	 * Reads the locales of the current thread's servlet request through ClientMessages and returns
	 * the first one, or null when the enumeration is null or empty; callers then pass that null
	 * locale to the label and description getters.
	 */
	public static Locale getLocale(HttpServletRequest request) {
		Enumeration<Locale> locales = ClientMessages.getLocales((HttpServletRequest)ServletThreadContext.getCurrent().getServletRequest());
		
		Locale locale = null;
		if (locales != null && locales.hasMoreElements())
			locale = locales.nextElement();
		
		return locale;
	}
	
	/**
	 * DELETE and PUT only write a trace message and leave the response untouched.
	 */
	@Override
	public void doDelete(HttpRequest httpRequest, HttpResponse httptResponse) throws IOException {

		logger.trace("doDelete"); //$NON-NLS-1$

	
	}

	@Override
	public void doPut(HttpRequest httpRequest, HttpResponse httptResponse) throws IOException {

		logger.trace("doPut"); //$NON-NLS-1$

		
	}
	
	/**
	 * Decides whether possible values form a tree. A null property means flat. Hierarchical SQL DW
	 * properties and DEREF_TREE_VALUES properties are trees outright; otherwise the first label
	 * holding both the project delimiter and '/', or holding the category delimiter, makes it a
	 * tree, and an empty list stays flat.
	 */
	private boolean isTree(List<EnumerationValue> data, IMetaProperty metaProperty) {
		if (metaProperty != null) {
			if (DWEnumerationExtension.isHierarchicalProperty(metaProperty.getURI())) {
				return true;
			}
		
			IMetaProperty.EnumPropertyKind enumPropertyKind = metaProperty.getEnumPropertyKind();
			if (IMetaProperty.EnumPropertyKind.DEREF_TREE_VALUES == enumPropertyKind) {
				return true;
			}

			// iterate through the one level list, and check to see whether we have data in the value string for
			// project,categoryPath, or filter by 2 level portion.
			for (EnumerationValue value : data) {
				// Labels are read with a null locale here, unlike the output loop in
				// processMetamodelRequest.
				String label = value.getLabel(null);
				if (label.indexOf(QueryBuilderConstants.projectDelimiter) > -1 && label.indexOf("/") > -1) {
					// the label contains a project delimiter and a / path separator
					return true;
				}
				if (label.indexOf(QueryBuilderConstants.rqmCategoryDelimiter) > -1){
					// the label contains the category delimiter of the 2 level filter
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void refreshMetamodelInBackground() throws IOException, HttpException, ModelHandleException {
		// Passes null as the endpoint list, leaving the choice of endpoints to
		// MetaModelManager.initialize.
		refreshMetamodelInBackground(null);
	}
		
	/**
	 * Sets up a synthetic request context under the functional user account so metamodel loading
	 * can run without an incoming HTTP request.
	 */
	public void refreshMetamodelInBackground(List<String> endpointURLs) throws IOException, HttpException, ModelHandleException {
		IMetamodelServletRequest request = new MetamodelServletRequest(AppConfiguration.getInstance().getServletContext(), "GET");
		UserAccountBean functionalUser = AuthenticationUtil.getFunctionalUserAccount(request);
		HttpUtil.addUserAccountToRequest(request, functionalUser);

		// The params mirror a servlet-driven request: the servlet request under the same key
		// processMetamodelRequest reads, an English-only locale enumeration and the shared HTTP
		// client.
		HttpRequest httpRequest = new BasicHttpEntityEnclosingRequest("GET", "");
		HttpParams requestParams = new BasicHttpParamsMap();
		List<Locale> locales = new LinkedList<Locale>();
		locales.add(Locale.ENGLISH);
		requestParams.setParameter("com.ibm.team.jfs.request.locale", Collections.enumeration(locales));

		requestParams.setParameter("com.ibm.team.jfs.servlet.request", request);
		requestParams.setParameter("httpClient", HTTPClientManager.getJazzHttpClient());
		httpRequest.setParams(requestParams);

		HttpResponse httpResponse = new BasicHttpResponse(HttpVersion.HTTP_1_1, 
				HttpStatus.SC_OK, "OK");
		
		// Request and response are installed on this service before initialize, which receives
		// this service as its argument.
		setHttpRequest(httpRequest);
		setHttpResponse(httpResponse);
		
		MetaModelManager.getInstance().initialize(this, endpointURLs);
	}
	
	@Override
	protected EndpointBean getDataSource() {
		EndpointBean dataSource = null;
		
		HttpServletRequest servletRequest = ((ServletThreadContext) ServletThreadContext.getCurrent()).getServletRequest();
		// The attribute has three states: an EndpointBean is returned directly, null triggers one
		// lookup, and Boolean.FALSE means an earlier lookup found nothing, so null is returned
		// without looking again.
		Object reqAttr = servletRequest.getAttribute(REQ_ATTR_DATA_SOURCE);
		if (reqAttr instanceof EndpointBean) {
			dataSource = (EndpointBean) reqAttr;
		} 
		else if (reqAttr == null) {
			Map<String, String[]> paramMap = servletRequest.getParameterMap();

			String dataSourceURL = HttpUtil.getParameter(paramMap, endpoint);
			
			// Defaults to the not-found marker; it is replaced only when the store returns an
			// endpoint, and lookup exceptions leave it in place.
			reqAttr = Boolean.FALSE;

			if (dataSourceURL != null && dataSourceURL.length() > 0) {
				ITDBResourceStore model2 = (ITDBResourceStore) AppConfiguration.getInstance().getServletContext().getAttribute("model2");
				
				try {
					dataSource = model2.getEndpoint(Utils.urlToIndex(dataSourceURL));
					
					if (dataSource != null) {
						reqAttr = dataSource;
					}
				} catch (Exception e) {
					// do nothing, will set Boolean.FALSE
				}
			}
			// The result is cached even when no endpoint parameter was given, so later calls
			// during the same request skip the lookup.
			servletRequest.setAttribute(REQ_ATTR_DATA_SOURCE, reqAttr);
		}
		
		return dataSource;
	}
}
