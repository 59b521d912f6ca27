/*
 * Holds one stored report query and keeps its parts consistent: its endpoint, the SPARQL and SQL
 * query texts and templates, result variables, template variables, optional query-builder JSON,
 * and the service URLs derived from its index. A bean is built by copying another, from
 * constructor arguments, from an attribute map (populateFromMap and then updateVariables), or from
 * an RDF model (populateFromModel, which passes each triple to assignBeanPropertyFromTriple). The
 * isSparqlDataSource flag, set by setEndpoint, picks which field of each SPARQL/SQL pair the query
 * getters and setters without a boolean argument touch, so the endpoint must be set before query
 * text. Builder JSON is turned into query text and variables by updateFromReportBuilderOutput,
 * while hand-written queries get their variables by parsing the query or template.
 */
package com.ibm.team.integration.reporting.model.beans;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.SimpleSelector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.juno.core.JsonList;
import com.ibm.juno.core.JsonMap;
import com.ibm.team.integration.reporting.common.beans.IndividualResourceBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.exceptions.STParseException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.MetaModelManagerAccessor;
import com.ibm.team.integration.reporting.common.utils.StringtemplateUtil;
import com.ibm.team.integration.reporting.model.constants.StringTemplateDataType;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidDataTypeException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser_SPARQL;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser_SQL;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.DbUtils;
import com.ibm.team.integration.reporting.model.utils.RelmQueryUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.model.vocabulary.GW;

import de.dfki.km.json.JSONUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Identifier, title, description, creator, tags, inList and visibility come from
 * IndividualResourceBean; this class writes them through the super fields and through
 * super.assignBeanPropertyFromTriple.
 */
public class QueryBean extends IndividualResourceBean {

	
	/**
	 * Used only to log failures in clearModifiersInQueryBuilderOutput.
	 */
	private static Logger queryBnLogger = Logger.getLogger(QueryBean.class.getName());

	/**
	 * Change this only through setEndpoint, so that isSparqlDataSource stays in step with it.
	 */
	private EndpointBean queriesEndpoint;
	/**
	 * Result variables with name, type, label and position. This may be null until it is set, and
	 * the list built by populateFromModel is sorted by position.
	 */
	private List<VariableBean> variables;
	
	/**
	 * Selects the SPARQL or SQL field of each pair below. It is false until an endpoint is set,
	 * and it is written only by setEndpoint and the copy constructor.
	 */
	private boolean isSparqlDataSource;
	/**
	 * Both languages have a template field and a runnable query field, so one bean can carry text
	 * for either language, and the constructors and populateFromMap can fill all four.
	 */
	private String sparqlTemplate;
	private String sparqlQuery;
	private String sqlTemplate;
	private String sqlQuery;
	
	/**
	 * Set by setQueryStringTemplate and cleared by setQueryString. It decides whether equals uses
	 * the super class and whether updateTemplateVariables does anything.
	 */
	private boolean isTemplate = false;
	/**
	 * Parameters of the current template in template order, rebuilt by updateTemplateVariables.
	 * This stays null for a non-template bean unless one is passed in.
	 */
	private List<TemplateVariableBean> templateVariables;
	
	// query builder JSON string
	private String queryBuilderOutput;

	private String resultLabel = "";
	/**
	 * The service URLs hold the application URL, then query/, the index and a suffix when built by
	 * the manual-builder constructor; otherwise they are read from the map or the model.
	 */
	private String hasSparqlResults;
	
	private String resultsLabel = "";	
	private String hasDataService;
	private String hasDataServiceXsd;
	private String hasCognosXml;

	//key name used in json
	public static String VARIABLES_KEYNAME = "variables";
	/**
	 * Map keys under which populateFromMap expects the variable list and the template-variable
	 * list.
	 */
	public static String TEMPLATE_VARIABLES_KEYNAME = "template_variables";

	/**
	 * The variable lists are copied into new ArrayLists, so adding to or removing from them leaves
	 * the original alone, but the VariableBean and TemplateVariableBean elements are shared
	 * between both beans.
	 */
	public QueryBean(QueryBean original) {
		super(original);
		this.resultsLabel = original.resultsLabel;
		this.resultLabel = original.resultLabel;
		this.queriesEndpoint	=  original.queriesEndpoint;
		if (original.variables != null) {
			this.variables = new ArrayList<VariableBean>(original.variables);
		}
		isTemplate	=	original.isTemplate();
		if (original.templateVariables != null) {
			this.templateVariables	=	new ArrayList<TemplateVariableBean>(original.templateVariables);
		}
		this.isSparqlDataSource	=	original.isSparqlDataSource;
		this.sparqlTemplate		=	original.sparqlTemplate;
		this.sparqlQuery		=	original.sparqlQuery;
		this.sqlTemplate		=	original.sqlTemplate;
		this.sqlQuery			=	original.sqlQuery;
		this.queryBuilderOutput	=	original.queryBuilderOutput;
	}

	//Used for Manual builder
	public QueryBean(String queryString, 
			EndpointBean endpoint, 
			int index, 
			String title, 
            String description, 
            String creatorURL) {
		// proper query bean initialization is handled in setters.
		super (title, description, index, creatorURL);
		// setEndpoint must run before setQueryString, because setQueryString stores the text in
		// the SPARQL or SQL field according to the flag that setEndpoint sets.
		this.setEndpoint(endpoint);
		this.setQueryString(queryString);
		inList = AppConfiguration.getInstance().getAppURL() + "query";
		// With index 12 this gives appURL + query/12/dataservice, and the XSD URL below gives
		// appURL + query/12/dataservice/xsd.
		this.hasDataService = AppConfiguration.getInstance().getAppURL()
				+ "query" + "/" + index + "/" + "dataservice";
		this.hasSparqlResults = AppConfiguration.getInstance().getAppURL()
				+ "query" + "/" + index + "/" + "sparqlresults";
		this.hasDataServiceXsd = AppConfiguration.getInstance().getAppURL()
				+ "query" + "/" + index + "/" + "dataservice"
				+ "/" + "xsd";
		this.hasCognosXml = AppConfiguration.getInstance().getAppURL()
				+ "query" + "/" + index + "/" + "cognosxml";
	}
	
	//Used for QueryBuilder
	public QueryBean(String queryString, EndpointBean endpoint, int index, String title, String description, String creatorURL, String queryBuilderOutput) {
		// Passing null stores no query text; the text is produced later by
		// updateFromReportBuilderOutput from the builder JSON kept here.
		this(null, endpoint, index, title, description, creatorURL);
		this.queryBuilderOutput = queryBuilderOutput;
	}
	
	//Used for QueryTemplate
	public QueryBean(String sparqlQuery, 
			String sqlQuery,
						EndpointBean endpoint,
						int index, 
						String title, 
			            String description, 
			            String creatorURL, 
			            List<VariableBean> dataTypes, 
			            String resultsLabel, 
			            String resultLabel, 
			            boolean isTemplate, 
			            String sparqlTemplate,
			            String sqlTemplate,
			            List<TemplateVariableBean> templateVariables) {
		// The null query from the delegate is replaced right away: both SPARQL and SQL fields are
		// assigned directly, whatever the endpoint type.
		this(null, endpoint, index, title, description, creatorURL);
		this.sparqlQuery	=	sparqlQuery;
		this.sparqlTemplate =	sparqlTemplate;
		this.sqlQuery		=	sqlQuery;
		this.sqlTemplate	=	sqlTemplate;
		// proper query bean initialization is handled in setters.
		setDataTypes(dataTypes);
		
		this.resultsLabel = resultsLabel;
		this.resultLabel = resultLabel;
		this.isTemplate =	isTemplate;
		// Template variables are kept only for template queries; otherwise templateVariables stays
		// null.
		if(isTemplate) {
			this.sparqlTemplate	=	sparqlTemplate;
			this.sqlTemplate	=	sqlTemplate;
			this.templateVariables	=	templateVariables;
		}
	}
	
	/**
	 * Manual query with known result columns. setQueryString has already cleared isTemplate, and
	 * it is cleared again below.
	 */
	public QueryBean(String queryString, EndpointBean endpoint, int index, String title, String description, String creatorURL, List<VariableBean> dataTypes, String resultsLabel, String resultLabel) {
		this (queryString, endpoint, index, title, description, creatorURL);
		// proper query bean initialization is handled in setters.
		setDataTypes(dataTypes);
		this.resultsLabel = resultsLabel;
		this.resultLabel = resultLabel;
		isTemplate = false;
	}
	
	/**
	 * Constructor using a map as input
	 * @param attributes
	 * @throws SGGeneralException 
	 */
	public QueryBean(Map<String, Object> attributes) throws SGGeneralException {
		super(attributes);
		// The super constructor has already read shared attributes from the same map, and this
		// pass overwrites any it also recognises.
		populateFromMap(attributes);
		// This must run after populateFromMap, because it reads the query, the template and the
		// endpoint that the map has just set.
		updateVariables();		
	}

	/**
	 * Constructor for use with ModelHandler
	 * @param model
	 * @param queryUrl
	 * @throws SGGeneralException 
	 */
	public QueryBean(Model model, String queryUrl) throws SGGeneralException {
		super(model);  //for identifier, title, description, creator and so on...
		// Fields from the super class are already set by super(model); this pass handles the
		// query-specific triples and the variable resources.
		populateFromModel(model, queryUrl);
	}
	
	/**
	 * Reflects the endpoint type recorded by setEndpoint, not the content of any query text.
	 */
	public boolean isSparqlQuery () {
		return this.isSparqlDataSource;
	}
	
	/**
	 * @return the appropriate query string according to the query data source.	<br/>
	 */
	public String getQueryString () {
		return getQueryString( isSparqlQuery() );
	}

		/**
		 * Encoding has to happen before the two replacements; otherwise the inserted "<br/>" and
		 * "&nbsp;" markup would itself be escaped.
		 */
		public String getQueryStringHTML () {
			String str = getQueryString( isSparqlQuery() );
			str =  Utils.encodeForHTML(str);
			
			// Newlines become line breaks and every space becomes a non-breaking space, so
			// indentation survives in HTML; for example, "a  b" becomes "a&nbsp;&nbsp;b".
			str = str.replaceAll("\n", "<br/>");
			str = str.replaceAll(" ", "&nbsp;");
			
			return str;
		}
		
	/**
	 * Never returns null. A missing query gives an empty string, which getQueryBuilderQueryString
	 * tests to fall back to the template.
	 */
	public String getQueryString (boolean isSparqlQuery) {
		String queryString = isSparqlQuery ? this.sparqlQuery : this.sqlQuery;
		return queryString!=null? queryString : "";
	}
	
	/**
	 * Like getTemplateString(), this returns an empty string instead of null.
	 */
	public String getQueryTemplateString () {
		String queryString = isSparqlQuery() ? this.sparqlTemplate : this.sqlTemplate;
		return queryString!=null? queryString : "";
	}

	/**
	 * Storing plain text always clears isTemplate, but the template fields and templateVariables
	 * keep their contents.
	 */
	public void setQueryString (String query) {
		isTemplate = false;
		if ( isSparqlQuery() ) { 
			this.sparqlQuery = query;
		}else {
			this.sqlQuery = query;
		}
	}
	
	/**
	 * The bean is marked as a template before the text is stored, and templateVariables is then
	 * rebuilt from it. If parsing throws, the new text stays and templateVariables keeps its
	 * previous list.
	 */
	public void setQueryStringTemplate (String query) {
		isTemplate = true;
		try {
			if ( isSparqlQuery() ) { 
				this.sparqlTemplate = query;
			}else {
				this.sqlTemplate = query;
			}
			updateTemplateVariables();
		}catch (Exception e) {
			// template variables stay as they were
		}
	}
	
	public String getQueryBuilderOutput() {
		return this.queryBuilderOutput;
	}
	
	public void setQueryBuilderOutput(String queryBuilderOutput) {
		this.queryBuilderOutput = queryBuilderOutput;
	}
	
	/**
	 * Any non-null JSON counts, even an empty string. This decides whether updateVariables parses
	 * the query text itself.
	 */
	public boolean usesQueryBuilder() {
		if (this.queryBuilderOutput != null)
			return true;
		return false;
	}
	/**
	 * JSON keys of a column object under QueryBuilder.resultColumns. The modifier keys are the
	 * ones clearModifiersInQueryBuilderOutput strips.
	 */
	private static String RESULT_COLUMNS = "resultColumns";
	private static String RESULT_COLUMN = "resultColumn";
	private static String VARIABLE_NAME = "variableName";
	private static String VARIABLE_TYPE = "variableType";
	private static String COLUMN_LABEL = "label";
	private static String COLUMN_ID = "id";
	private static String COLUMN_DOMAIN = "domain";
	private static String COLUMN_DOMAIN_LABEL = "domainLabel"; 
	private static String COLUMN_CUSTOM_LABEL = "customLabel";
	private static String COLUMN_MODIFIER = "modifier";
	private static String COLUMN_MODIFIER_VALUE = "value";
	private static String COLUMN_MODIFIER_OPERATOR = "operator";
	private static String COLUMN_MODIFIER_VALUE_LABEL = "valueLabel";
	private static String COLUMN_MODIFIER_AS_PERCENTAGE = "asPercentage";
	private static String COLUMN_MODIFIER_RELATIVE_DATE_OP = "relativeDateOp";
	private static String COLUMN_HIDDEN_ID = "hidden-id";
	private static String COLUMN_HIDE = "hide";
	private static String COLUMN_MODIFIER_VALUE_END = "valueEnd";
	private static String COLUMN_MODIFIER_OPERATOR_END = "operatorEnd";
	private static String COLUMN_MODIFIER_RELATIVE_DATE_OP_END = "relativeDateOpEnd";
	/**
	 * Prefix that getAllDataTypes uses to recognise metrics columns when they are also marked
	 * hide.
	 */
	private static final String METRICS_VAR_NAME = "METRICSVAR";

	
	/**
	 * Joins name, type, label, id and domain with no separator, so columns with equal fields
	 * collide on purpose. For example, a, b, c, d, e gives "abcde"; a null field adds the text
	 * "null" through string concatenation.
	 */
	private static String getColumnKey (JsonMap columnMap)
	{
		String key = columnMap.getString(VARIABLE_NAME);
		key += columnMap.getString(VARIABLE_TYPE);
		key += columnMap.getString(COLUMN_LABEL);
		key += columnMap.getString(COLUMN_ID);
		key += columnMap.getString(COLUMN_DOMAIN);
		return key;
	}

	/**
	 * Removes filter modifiers from the builder JSON and rebuilds its column list, returning true
	 * only when a column had a modifier and the rewrite completed. Plain columns are deduplicated,
	 * then each modifier column's domain gets its default columns, then the modifier keys are
	 * stripped and only the modifier columns chosen by fields are kept. Finally the query is
	 * regenerated from the new JSON. Any exception is logged and gives false.
	 */
	@SuppressWarnings("unchecked") 
	public boolean clearModifiersInQueryBuilderOutput (IMetaModelManager metamodelManager, String userURL, Locale locale, String fields) {
		if (this.queryBuilderOutput != null && 
				!this.queryBuilderOutput.isEmpty()) {
			try {
				// The stored JSON is parsed as it is, with no HTML decoding.
				JsonMap queryBuilderOutput = (JsonMap) JSONUtils.fromString(this.queryBuilderOutput);
				JsonMap queryBuilder = queryBuilderOutput.getJsonMap("QueryBuilder");
				JsonList resultColumns =queryBuilder.getJsonList(RESULT_COLUMNS);
				JsonList newResultColumns = new JsonList();
				JsonList oldResultColumns = new JsonList();
				JsonList modifierColumns = new JsonList();
				Set<String> addedColumns = new HashSet<String>();
				Set<String> existingColumnsAdded = new HashSet<String>();
				Set<String> defaultDomainPropertiesAdded = new HashSet<String>();

				boolean queryChanged = false;
				for (int i = 0; i< resultColumns.size(); ++i)
				{
					JsonMap resultColumn = resultColumns.getJsonMap(i);
					JsonMap columnMap = resultColumn.getJsonMap(RESULT_COLUMN);
					String domainId =  columnMap.getString(COLUMN_DOMAIN);
					String domainLabel = columnMap.getString(COLUMN_DOMAIN_LABEL);
					// Columns are grouped by domain id and label; for example, domain "rm:Req"
					// with label "Requirement" gives "rm:Req:Requirement".
					String domainKey = domainId + ":" + domainLabel;
					String modifier = columnMap.getString( COLUMN_MODIFIER);
					// Plain columns are kept once each. The key of domain plus id is recorded so
					// that the same property is not added again later as a default.
					if (modifier == null) {
						String columnKey = getColumnKey(columnMap);
						if (!addedColumns.contains(columnKey))
						{
							oldResultColumns.add(resultColumn);
							addedColumns.add(columnKey);
							String columnID = columnMap.getString(COLUMN_ID);
	
								existingColumnsAdded.add(domainKey +columnID);
							
						}
					} else {
						// A single modifier column is enough for the JSON and the query to be
						// rewritten.
						modifierColumns.add(resultColumn);
						queryChanged = true;
					}
				}
				
				// With no modifiers, nothing is rewritten and the method falls through to return
				// false.
				if (queryChanged)
				{
					//first we need to add back default columns, the default columns may be already removed if exists
					Iterator<Object> iter = modifierColumns.iterator();
					while (iter.hasNext())
					{
						JsonMap modifierColumn = (JsonMap) iter.next();
						String domainId = ((JsonMap)modifierColumn.getJsonMap(RESULT_COLUMN)).getString(COLUMN_DOMAIN);
						String domainLabel = ((JsonMap)modifierColumn.getJsonMap(RESULT_COLUMN)).getString(COLUMN_DOMAIN_LABEL);
						String domainKey = domainId + ":" + domainLabel;

						String modifierColumnId = modifierColumn.getJsonMap(RESULT_COLUMN).getString(COLUMN_ID);
						// Default columns are fetched only once for each domain key, even when
						// several modifier columns share a domain.
						if (!defaultDomainPropertiesAdded.contains(domainKey))
						{
							defaultDomainPropertiesAdded.add(domainKey);
							List<IMetaProperty> defaultProperties = new ArrayList<IMetaProperty>();
							List<String[]> resourceTypes = new ArrayList<String[]>();
							// getDefaultColumns fills the two lists in parallel, and the loop
							// below stops at the end of the shorter one.
							metamodelManager.getDefaultColumns(this.queryBuilderOutput, Utils.indexToEndpointUrl(getEndpoint().getIndex()),
												defaultProperties,
												resourceTypes, locale, domainKey);
							
							ListIterator<IMetaProperty> li = defaultProperties.listIterator();
							ListIterator<String []> li2 = resourceTypes.listIterator();
							while (li.hasNext() && li2.hasNext())
							{
								IMetaProperty property = li.next();
								String propertyLabel = property.getDisplayName(locale);
								JsonMap newResultColumn = new JsonMap();

								JsonMap newColumn = new JsonMap();
								newResultColumn.put(RESULT_COLUMN, newColumn);
								// The name is the property name with QueryBuilderConstants.dot
								// removed, plus the current column count; with five columns in the
								// input, the suffix is 5.
								String variableName = property.getName().replace(QueryBuilderConstants.dot, "") + resultColumns.size();
								newColumn.put(VARIABLE_NAME, variableName);
								newColumn.put(VARIABLE_TYPE, property.getTypeURI());
								String columnLabel = domainLabel;
								// The domain's name property is labelled with the domain label
								// alone; any other property gets the localized header template
								// that combines the domain and property labels.
								if (!property.equals( ((IMetaType) property.getOwner()).getNameProperty()))
									columnLabel = SGSMessages.getClientString("WebUI_ColumnHeaderTemplate", locale, domainLabel, propertyLabel);
								newColumn.put(COLUMN_LABEL, columnLabel);
								newColumn.put(COLUMN_CUSTOM_LABEL, columnLabel);
								newColumn.put(COLUMN_ID, property.getShortID());
								newColumn.put(COLUMN_DOMAIN, domainId);
								newColumn.put(COLUMN_DOMAIN_LABEL, domainLabel);

								String columnKey = getColumnKey(newColumn);
								// A default column is added only when neither an identical column
								// nor a column with the same domain and id exists, and the
								// property is not the modifier column's own.
								if (!addedColumns.contains(columnKey) &&
										!existingColumnsAdded.contains(domainKey + 
												property.getShortID())
										&& !property.getShortID().equals(modifierColumnId))
								{
									newResultColumns.add(newResultColumn);
									addedColumns.add(columnKey);
										existingColumnsAdded.add(domainKey + 
												 property.getShortID());
								}
							}
						}
					}
					
					JsonList allResultColumns = new JsonList();
					if (oldResultColumns.size() > 0)
					{
						// Each plain column's domain plus id was already recorded when the column
						// was collected, so every plain column lands in allResultColumns in its
						// original order.
						iter = oldResultColumns.iterator();
						while (iter.hasNext())
						{
							JsonMap	existingColumn = (JsonMap) iter.next();
							String domainId =  ((JsonMap )existingColumn.getJsonMap(RESULT_COLUMN)).getString(COLUMN_DOMAIN);
							String domainLabel = ((JsonMap )existingColumn.getJsonMap(RESULT_COLUMN)).getString(COLUMN_DOMAIN_LABEL);
							String columnId = ((JsonMap )existingColumn.getJsonMap(RESULT_COLUMN)).getString(COLUMN_ID);
							String domainKey = domainId + ":" + domainLabel;
							if (defaultDomainPropertiesAdded.contains(domainKey) && !existingColumnsAdded.contains(domainKey + columnId))
								newResultColumns.add(existingColumn );
							else 
								allResultColumns.add(existingColumn);
							existingColumnsAdded.add(domainKey +columnId );
						}
					}
					// Default columns follow the plain columns.
					allResultColumns.addAll(newResultColumns);

					if (modifierColumns.size() > 0)
					{
						iter = modifierColumns.iterator();
						while (iter.hasNext())
						{
							// If modifier, just remove it
								JsonMap modifierColumn = (JsonMap) iter.next();
							JsonMap resultColumn = (JsonMap)modifierColumn.getJsonMap(RESULT_COLUMN);
							// Every modifier-related key is removed, including the custom label,
							// so the column falls back to its plain label.
							resultColumn.remove(COLUMN_MODIFIER);
							resultColumn.remove(COLUMN_MODIFIER_VALUE);
							resultColumn.remove(COLUMN_MODIFIER_OPERATOR);
							resultColumn.remove(COLUMN_MODIFIER_VALUE_LABEL);
							resultColumn.remove(COLUMN_CUSTOM_LABEL);
							resultColumn.remove(COLUMN_MODIFIER_AS_PERCENTAGE);
							resultColumn.remove(COLUMN_MODIFIER_RELATIVE_DATE_OP);
							resultColumn.remove(COLUMN_MODIFIER_VALUE_END);
							resultColumn.remove(COLUMN_MODIFIER_OPERATOR_END);
							resultColumn.remove(COLUMN_MODIFIER_RELATIVE_DATE_OP_END);

							String domainId =  resultColumn.getString(COLUMN_DOMAIN);
							String domainLabel = resultColumn.getString(COLUMN_DOMAIN_LABEL);
							String domainKey = domainId + ":" + domainLabel;

							String columnID = resultColumn.getString(COLUMN_ID);
							String variableName = resultColumn.getString(VARIABLE_NAME);
							// A modifier column is kept when it is the only one, when fields is
							// null and its domain plus id is not yet present, or when fields
							// contains "name=" or "name>" for its variable; for example, fields
							// "status=open" keeps the column named status. All others are dropped.
							if (modifierColumns.size() == 1 ||
									(fields == null  && !existingColumnsAdded.contains(domainKey + columnID)) ||
									(fields != null && (fields.contains(variableName+"=") || fields.contains(variableName+">")))) {
								// Recording the key stops a later modifier column on the same
								// property from also being kept while fields is null.
								existingColumnsAdded.add(domainKey + columnID);
								// Ids are stored with ':' where the metamodel lookups here use
								// '/'.
								IMetaType columnType = metamodelManager.getType(getEndpoint(), domainId.replace(":", "/"));
								if (columnType != null) {
									IMetaProperty columnProp = columnType.getProperty(columnID.replace(":", "/"), null);
									// If the type is found but has no such property, the column is
									// dropped; if the type is unknown, the column is kept as it
									// is.
									if (columnProp != null) {
										// For reference-like properties, two columns are emitted:
										// the original, renamed to name_displayName, then a copy
										// that keeps the original name and is flagged hidden-id.
										if (columnProp.isRelationshipAsAttribute() ||
												columnProp.getIdEquivalentProperty() != null ||
												columnProp.isOfUserType()){
											//Resolve the display name if the property is resource uri
											JsonMap newResultColumn = new JsonMap();
											JsonMap newColumn = new JsonMap();
											newResultColumn.put(RESULT_COLUMN, newColumn);
											newColumn.putAll(resultColumn);
											newColumn.put(VARIABLE_NAME, variableName);
											resultColumn.put(VARIABLE_NAME, variableName+"_displayName");
											newColumn.put(COLUMN_HIDDEN_ID, true);
											allResultColumns.add(modifierColumn);	
											allResultColumns.add(newResultColumn);	
										}else {
											allResultColumns.add(modifierColumn);
										}
									}
								}else {
										allResultColumns.add(modifierColumn);
								}
							}
						}
					}
					// Writes the new column list back, stores pretty-printed JSON, then
					// regenerates query and variables with empty filters and no manual query.
					queryBuilder.put(RESULT_COLUMNS, allResultColumns);
					this.queryBuilderOutput = JSONUtils.toPrettyString(queryBuilderOutput);
					ReportFilterItems filters = new ReportFilterItems();
					this.updateFromReportBuilderOutput(metamodelManager, locale, filters, null);
					return queryChanged;
				}
			}
			catch (Exception e)
			{
				// The error is only logged, and the method returns false below.
				queryBnLogger.error(e);                                                
			}
		}
		return false;
	}
	
	/**
	 * Without builder JSON the query counts as manual. With JSON, it counts as manual only when
	 * QueryBuilder.manualEdit is a text value that parses as true in any case; unreadable JSON or
	 * a missing QueryBuilder node ends in the catch and gives false.
	 */
	public boolean isManual() {
		if (this.usesQueryBuilder()) {
			try {
				ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
				JsonNode qbo = mapper.readTree(getQueryBuilderOutput());
				JsonNode manualEditNode = qbo.get(QueryBuilderConstants.queryBuilder).get(QueryBuilderConstants.manualEdit);
				String manualEdit = manualEditNode!=null?manualEditNode.getTextValue() : null;
				if (manualEdit != null && Boolean.parseBoolean(manualEdit))
					return true;
			}catch (Exception e) {
				// treated as not manually edited
			}
			return false;
		}else {
			return true;
		}

	}
	/**
	 * Regenerates query text and result variables from the builder JSON. Endpoints for which
	 * isSparqlLqeDataSource holds use the SPARQL parser, those for which isSqlDwDataSource holds
	 * use the SQL parser, and other endpoints generate nothing. The parser fills dataTypes and may
	 * hand back revised JSON. A non-null manualQuery replaces the generated text.
	 */
	public void updateFromReportBuilderOutput (IMetaModelManager metamodelManager, Locale locale, ReportFilterItems filters, String manualQuery) throws ModelHandleException, SparqlParseException, InfoInsufficientException{
		// This branch does not return; the steps below still run and set the query string and data
		// types again.
		if(isRelmQuery()) {
			this.updateFromReportBuilderOutputForRelmQuery(metamodelManager, locale, filters, manualQuery, this.isTemplate);
		}
		
		String generatedQuery = null;
		List<VariableBean> dataTypes = new ArrayList<VariableBean>();
		EndpointBean endpoint = this.getEndpoint();
		boolean isSparqlQuery = DataSourceTypeRegistry.isSparqlDataSource(endpoint);
		
		// One-element array through which the parser can return revised JSON; if it stays null,
		// the stored JSON is kept.
		final String[] updatedQueryBuilderOutput = new String[1];
		if (isSparqlQuery && DataSourceTypeRegistry.isSparqlLqeDataSource(endpoint)) {
			QueryBuilderParser_SPARQL parser = new QueryBuilderParser_SPARQL(endpoint, locale);
			generatedQuery = parser.fromJsonToSparql(queryBuilderOutput, metamodelManager, this.getCreator(), dataTypes, updatedQueryBuilderOutput, filters);
		}else {
			if(DataSourceTypeRegistry.isSqlDwDataSource(endpoint)) {
				QueryBuilderParser_SQL parser = new QueryBuilderParser_SQL(endpoint, locale);
				generatedQuery = parser.fromJsonToSql(queryBuilderOutput, metamodelManager, dataTypes, updatedQueryBuilderOutput, filters);
			}
		}
		
		if(manualQuery != null){
			//manually modified query string
			generatedQuery = manualQuery;			
		}

		if (updatedQueryBuilderOutput[0] != null) {
			this.setQueryBuilderOutput(updatedQueryBuilderOutput[0]);
		}
		// With no matching parser and no manual query, generatedQuery is null here. Either way,
		// setQueryString clears isTemplate.
		this.setQueryString(generatedQuery);
		this.setDataTypes(dataTypes);
	}
	
	/**
	 * Falls back to the template when the query is empty, so template-only queries still show
	 * text.
	 */
	public String getQueryBuilderQueryString () {
		String qbQueryString = getQueryString( isSparqlQuery() );
		if(qbQueryString == null || qbQueryString.length() ==0){
			qbQueryString = getTemplateString( isSparqlQuery() );
		}
		return qbQueryString;
	}
	
	public String getTemplateString () {
		return getTemplateString(isSparqlQuery());
	}
	
	public String getTemplateString (boolean isSparqlQuery) {
		String templateString = isSparqlQuery ? this.sparqlTemplate : this.sqlTemplate;
		return templateString!=null ? templateString : "";
	}
	
	/**
	 * Copies a plain, non-empty SPARQL query into sparqlTemplate and marks the bean as a template.
	 * sparqlQuery keeps its text and templateVariables is not rebuilt. Returns false for SQL, for
	 * existing templates and for an empty query.
	 */
	public boolean migrateSparqlQueryToTemplate() {
		if(isSparqlQuery() && !isTemplate() && getQueryString().length() > 0) {
			sparqlTemplate 	=	getQueryString();
			isTemplate		=	true;
			return true;
		}else {
			return false;
		}
	}
		
	
	@Override
	public int getIndex() {
		// The index is the identifier held by the super class.
		return this.identifier;
	}
	
	public String getResultsLabel() {
		return this.resultsLabel;
	}
	
		/**
		 * HTML-safe form of the label for display.
		 */
		public String getResultsLabel4UI() {
			return Utils.getSafeHTMLStr(this.getResultsLabel());
		}
	
	public String getUrl() {
		return Utils.indexToQueryUrl(getIndex());
	}
	
	public void setResultsLabel(String resultsLabel) {
		this.resultsLabel = resultsLabel;
	}
	
	public String getResultLabel() {
		return resultLabel;
	}
	
		public String getResultLabel4UI() {
			return Utils.getSafeHTMLStr(this.getResultLabel());
		}
	
	public void setResultLabel(String resultLabel) {
		this.resultLabel = resultLabel;
	}

	public EndpointBean getEndpoint() {
		return queriesEndpoint;
	}

	/**
	 * Also recomputes isSparqlDataSource, which selects the field pair for later query access.
	 * Text already stored is not moved between the SPARQL and SQL fields.
	 */
	public void setEndpoint(EndpointBean endpoint) {
		this.queriesEndpoint = endpoint;
		this.isSparqlDataSource = DataSourceTypeRegistry.isSparqlDataSource(endpoint);
	}

	/**
	 * Returns the stored list itself, which may be null.
	 */
	public List<VariableBean> getDataTypes() {
		return this.variables;
	}
	
	/**
	 * Lists the builder's result columns as VariableBeans with positions 0, 1, 2, and so on. A
	 * column is skipped when its type has a metrics date property that the type can resolve,
	 * unless the column's type is xsd:dateTime. With no builder JSON, or on any exception while
	 * parsing or resolving, this returns getDataTypes().
	 */
	public List<VariableBean> getAllDataTypes(String locale) {
		if (this.queryBuilderOutput != null && 
				!this.queryBuilderOutput.isEmpty()) {
			try {
				// Unlike clearModifiersInQueryBuilderOutput, this HTML-decodes the stored JSON
				// before parsing it.
				JsonMap queryBuilderOutput = (JsonMap) JSONUtils.fromString(Utils.decodeForHTML(this.queryBuilderOutput));
				JsonMap queryBuilder = queryBuilderOutput.getJsonMap("QueryBuilder");
				JsonList resultColumns =queryBuilder.getJsonList(RESULT_COLUMNS);
				List<VariableBean> allDataTypes =  new ArrayList<VariableBean> ();
				int position =0;
				for (int i = 0; i< resultColumns.size(); ++i)
				{
					JsonMap resultColumn = resultColumns.getJsonMap(i);
					JsonMap columnMap = resultColumn.getJsonMap(RESULT_COLUMN);
					String domainId =  columnMap.getString(COLUMN_DOMAIN);
					
					IMetaModelManager metamodelManager = MetaModelManagerAccessor.getMetaModelManager();
					IMetaType columnType = metamodelManager.getType(getEndpoint(), domainId.replace(":", "/"));
					
					String type = columnMap.getString( QueryBuilderConstants.variableType);
					if(columnType.getMetricsDateProperty()==null || columnType.getProperty(columnType.getMetricsDateProperty().getURI(), null)==null || type.equals("xsd:dateTime")){
						String label = columnMap.getString(COLUMN_LABEL);
						String customLabel = columnMap.getString(COLUMN_CUSTOM_LABEL);
	
						String name = columnMap.getString(QueryBuilderConstants.variableName);
						// Hidden METRICSVAR columns get a label that names their type and an xsd:
						// type taken from their property.
						if (name.startsWith(METRICS_VAR_NAME) && "true".equals(columnMap.getString(COLUMN_HIDE))) {
							Locale localeObj = fromString(locale);
							// For example, label "Count" on a type displayed as "Defect" gives
							// "Count (Defect)".
							customLabel = label +" ("+ columnType.getDisplayName(localeObj) + ")";
							String id = columnMap.getString(QueryBuilderConstants.id);						
							IMetaProperty prop = columnType.getProperty(id.replace(":", "/"), null);
							if (prop !=null) {
								String xsdType = prop.getTypeURI();
								// For example, an XMLSchema#integer URI becomes "xsd:integer"; any
								// other type URI leaves the column's own type.
								if (xsdType.startsWith("http://www.w3.org/2001/XMLSchema#")) {
									type = "xsd:"+xsdType.substring("http://www.w3.org/2001/XMLSchema#".length());
								}
							}
						}
						// A non-empty custom label wins over the label. Positions count only the
						// columns that are included.
						VariableBean dataItem = new VariableBean(name, type,customLabel !=null && !customLabel.isEmpty()?customLabel : label , position++, domainId);
						allDataTypes.add(dataItem);	
					}
				}
				return allDataTypes;
			} catch (Exception e) {
				return getDataTypes();
			}
		}else {
			return getDataTypes();
		}
		
	}
	
	/**
	 * Splits on '_' keeping empty parts: "en" gives a language only, "en_US" gives language and
	 * country, and "en_US_POSIX" adds a variant. A third part starting with '#', as in
	 * "zh_TW_#Hant", is ignored, and any parts past the third are dropped.
	 */
	private static Locale fromString(String str) {
		String[] elements = str.split("_", -1);
		if (elements.length == 1)
			return new Locale(elements[0]);
		if (elements.length == 2 || (elements.length == 3 && elements[2].startsWith("#")))
			return new Locale(elements[0], elements[1]);
		else
			return new Locale(elements[0], elements[1], elements[2]);
	}

	
	
	
	/**
	 * Stores the caller's list as it is, without copying.
	 */
	public void setDataTypes(List<VariableBean> dataTypes) {
		this.variables = dataTypes;
	}
	
	public boolean isTemplate() {
		return isTemplate;
	}
	
	public List<TemplateVariableBean> getTemplateVariables() {
		return templateVariables;
	}
	
	public String getDataservice() {
		return this.hasDataService;
	}
	
	/**
	 * Rebuilds hasDataService from the part before any '?', followed by the parameters URL-encoded
	 * as UTF-8. Null values are skipped, and a null or empty map leaves only the base URL. For
	 * example, a=[1,2] and b=[x y] give base?a=1&a=2&b=x+y, in the map's key order.
	 */
	public void setDataServiceParameters(Map<String, String[]> parameters)
	{
		 int index = hasDataService.indexOf('?');
		 StringBuilder dataServiceURL = new StringBuilder((index > 0) ? hasDataService.substring(0, index) : hasDataService);
		 
		 if (parameters != null && parameters.size() > 0) {
			 String separator = "?";
			 for (String paramName : parameters.keySet())
			 {
				 for (String value : parameters.get(paramName))
				 {
					 if (value != null) {
					 	String encodedValue = value;
					 	try {
							encodedValue = URLEncoder.encode(value, "UTF-8");
						} catch (Exception e) {
							// If encoding fails, the raw value is appended.
							encodedValue = value;
						}
					 	
						dataServiceURL.append(separator + paramName + "=" + encodedValue);
						separator = "&";
					 }
				 }
			 }
		 }
		 hasDataService = dataServiceURL.toString();
	}
	
	public String getResult() {
		return this.hasSparqlResults;
	}
	
	public String getXsd()
	{
		return this.hasDataServiceXsd;
	}
	
	public String getCognosXml()
	{
		return this.hasCognosXml;
	}
	
	/**
	 * Template beans use the super class equality. Otherwise, two beans are equal when their
	 * endpoints are equal or both null, they are of the same language, and their query texts
	 * match: SPARQL is compared as queries parsed by QueryFactory, which throws on unparsable
	 * text, and SQL is compared by DbUtils.compareSQLQueries.
	 */
	@Override
	public boolean equals(Object obj) {
		if( isTemplate() ) {
			return super.equals(obj);
		} else {
			if ( !(obj instanceof QueryBean) ) { 
				return false;
			}
			QueryBean that = (QueryBean)obj;
			boolean isEqual = (this.getEndpoint()!= null) ? (this.getEndpoint().equals(that.getEndpoint())) : (that.getEndpoint() == null);
			boolean isSame =  this.isSparqlQuery() == that.isSparqlQuery();
			
			if (isEqual && isSame) {
			
				String thisQueryString = this.getQueryString();
				String thatQueryString = that.getQueryString();
			
				if(this.isSparqlQuery()){
					isSame = QueryFactory.create(thisQueryString).equals(QueryFactory.create(thatQueryString));
				}else{
					isSame = DbUtils.compareSQLQueries(thisQueryString, thatQueryString, this.getEndpoint());
				}
			}
			return  (isSame && isEqual);
		}
	}

  /***************** Setup ********************/

	@SuppressWarnings("unchecked")
	protected void populateFromMap (Map<String, Object> attributes) {
		
		// Each recognised key is applied only when its value has the expected Java type; unknown
		// keys and values of the wrong type are ignored. Query and template fields are assigned
		// directly, so it does not matter whether queriesEndpoint comes before or after them, and
		// isTemplate arrives as the string "true" or "false".
		for (String attrKey : attributes.keySet()) {
			Object attribute = attributes.get(attrKey);
			if ("identifier".equals(attrKey) && attribute instanceof Integer) {
				super.identifier = (Integer)attribute;
			}
			if ("title".equals(attrKey) && attribute instanceof String) { 
				super.title = (String) attribute;
			}
			if ("description".equals(attrKey) && attribute instanceof String) {
				super.description = (String) attribute;
			}
			// Both the subject term's local name and "tag" add a tag, one tag per string value.
			if ((DCTerms.subject.getLocalName().equals(attrKey) || "tag".equals(attrKey) 
					) && attribute instanceof String) {
				super.addTag((String) attribute);
			}
			if ("creator".equals(attrKey) && attribute instanceof String) {
				super.creator = (String) attribute;
			}
			if ("created".equals(attrKey) && attribute instanceof XSDDateTime) {
				super.created = ((XSDDateTime)attribute).toString();
			}
			if ("modifiedBy".equals(attrKey) && attribute instanceof String) {
				super.modifiedBy = (String)attribute;
			}
			if ("modified".equals(attrKey) && attribute instanceof XSDDateTime) {
				super.modified = ((XSDDateTime)attribute).toString();
			}
			if ("visibility".equals(attrKey) && attribute instanceof String) {
				setVisibility((String)attribute);
			}
			if ("inQueryList".equals(attrKey) && attribute instanceof String) {
				super.inList = (String)attribute;
			}
			if ("sparqlQuery".equals(attrKey) && attribute instanceof String) {
				this.sparqlQuery = (String)attribute;
			}
			if ("sqlQuery".equals(attrKey) && attribute instanceof String) {
				this.sqlQuery = (String)attribute;
			}
			if ("resultLabel".equals(attrKey) && attribute instanceof String) {
				this.resultLabel = (String) attribute;
			}
			if ("resultsLabel".equals(attrKey) && attribute instanceof String) {
				this.resultsLabel = (String) attribute;
			}
			if ("hasSparqlResults".equals(attrKey) && attribute instanceof String) {
				this.hasSparqlResults = (String) attribute;
			}
			if ("hasDataService".equals(attrKey) && attribute instanceof String) {
				this.hasDataService = (String) attribute;
			}
			if ("hasDataServiceXsd".equals(attrKey) && attribute instanceof String) {
				this.hasDataServiceXsd = (String) attribute;
			}
			if ("hasCognosXml".equals(attrKey) && attribute instanceof String) {
				this.hasCognosXml =	(String) attribute;
			}
			if ("queriesEndpoint".equals(attrKey) && attribute instanceof EndpointBean) {
				setEndpoint((EndpointBean)attribute);
			}
			if (VARIABLES_KEYNAME.equals(attrKey) && attribute instanceof List) {
				this.variables = (List<VariableBean>) attribute;
			}
			if ("isTemplate".equals(attrKey) && attribute instanceof String) {
				boolean attributeVal = Boolean.parseBoolean((String) attribute);
				this.isTemplate = attributeVal;
			}
			if ("sparqlTemplate".equals(attrKey) && attribute instanceof String) {
				this.sparqlTemplate =	(String) attribute;
			}
			if ("sqlTemplate".equals(attrKey) && attribute instanceof String) {
				this.sqlTemplate =	(String) attribute;
			}
			if (TEMPLATE_VARIABLES_KEYNAME.equals(attrKey) && attribute instanceof List) {
				this.templateVariables	=	(List<TemplateVariableBean>)attribute;
			}
		}
		// When the map gives no non-zero identifier, the index is derived from queryUrl if
		// present.
		if(super.identifier == 0 && attributes.get("queryUrl") != null) {
			super.identifier = Utils.urlToIndex((String)attributes.get("queryUrl"));
		}
	}
		
	
	/**
	 * When the model has a subject typed GW.Query, that subject's URI replaces the queryUrl passed
	 * in, and each triple about it is assigned.
	 */
	private void populateFromModel (Model model, String queryUrl) {
		// set query URL to the outer query if necessary
		StmtIterator stmtIt = model.listStatements(new SimpleSelector(null,RDF.type, GW.Query));
		  // This should really be just 1 wide
		if ( stmtIt.hasNext() ) {
		  queryUrl = stmtIt.next().getSubject().asResource().getURI();
		}
		
		stmtIt = model.listStatements(new SimpleSelector(new ResourceImpl(queryUrl), null, (RDFNode)null));
		while (stmtIt.hasNext( ) ) {
			assignBeanPropertyFromTriple(stmtIt.next());
		}
		
		// Variables are collected from every GW.hasVariable triple in the model, whatever its
		// subject, and are then sorted by position in ascending order.
		this.variables = new LinkedList<VariableBean>();
		
		stmtIt = model.listStatements(new SimpleSelector(null,GW.hasVariable, (RDFNode)null));
		while ( stmtIt.hasNext() ) {
		  Statement stmt = stmtIt.next();
		  Resource variableRes = stmt.getObject().asResource(); 		
		  this.variables.add(new VariableBean(variableRes));
		}
		
		
		// sort the variables by position. 
		Collections.sort(this.variables, new Comparator<VariableBean>() {
			
			@Override
			public int compare(VariableBean v1, VariableBean v2) {
				return v1.getPosition() - v2.getPosition();
			}
		});
		
		// When the model has no GW.hasTemplateVariable triple, templateVariables keeps its value,
		// which is null in a new bean.
		stmtIt = model.listStatements(new SimpleSelector(null,GW.hasTemplateVariable, (RDFNode)null));
		if(stmtIt.hasNext()){
			this.templateVariables	=	new LinkedList<TemplateVariableBean>();
		}
		while ( stmtIt.hasNext() ) {
		  Resource templVariableRes = stmtIt.next().getObject().asResource(); 		
		  this.templateVariables.add(new TemplateVariableBean(templVariableRes));
		}
		
	}

	/**
	 * Method to set the bean property according to a triple.
	 * At the moment, triple tests are only performed for beans originating from a model. 
	 * when constructed from a map, predicates in GW namespace might not be processed.
	 * 
	 * @param stmt
	 * @return true if a stmt was processed, false if there was no match for the stmt, so the triple was not processed.
	 */
	@Override
	protected boolean assignBeanPropertyFromTriple (Statement stmt) {
		// allow the super class to do its stuff first:
		if (super.assignBeanPropertyFromTriple(stmt)) {
			return true;
		}
		
		boolean assigned = true;
		// Each predicate is compared with GW.getURI() followed by a local name. Resource-valued
		// entries store the object's URI, and literal ones store its string or boolean.
		String predicate = stmt.getPredicate().getURI();
		RDFNode obj = stmt.getObject();
		
		if (new StringBuilder().append(GW.getURI()).append("inQueryList").toString().equals(predicate)) {
			this.inList = obj.asResource().getURI();
		} else if (new StringBuilder().append(GW.getURI()).append("visibility").toString().equals(predicate)) {
			this.setVisibility(obj.asLiteral().getString());
		} else if (new StringBuilder().append(GW.getURI()).append("sparqlQuery").toString().equals(predicate)) {
			this.sparqlQuery = obj.asLiteral().getString();
		} else if (new StringBuilder().append(GW.getURI()).append("sqlQuery").toString().equals(predicate)) {
			this.sqlQuery = obj.asLiteral().getString();
		} else if (new StringBuilder().append(GW.getURI()).append("resultLabel").toString().equals(predicate)) {
			this.resultLabel = obj.asLiteral().getString();
		} else if (new StringBuilder().append(GW.getURI()).append("resultsLabel").toString().equals(predicate)) {
			this.resultsLabel = obj.asLiteral().getString();
		} else if (new StringBuilder().append(GW.getURI()).append("hasSparqlResults").toString().equals(predicate)) {
			this.hasSparqlResults = obj.asResource().getURI();
		} else if (new StringBuilder().append(GW.getURI()).append("hasDataService").toString().equals(predicate)) {
			this.hasDataService = obj.asResource().getURI();
		} else if (new StringBuilder().append(GW.getURI()).append("hasDataServiceXsd").toString().equals(predicate)) {
			this.hasDataServiceXsd = obj.asResource().getURI();
		} else if (new StringBuilder().append(GW.getURI()).append("hasCognosXml").toString().equals(predicate)) {
			this.hasCognosXml = obj.asResource().getURI();
		}  else if (new StringBuilder().append(GW.getURI()).append("isTemplate").toString().equals(predicate)) {
			this.isTemplate = obj.asLiteral().getBoolean();
		} else if (new StringBuilder().append(GW.getURI()).append("sparqlTemplate").toString().equals(predicate)) {
			this.sparqlTemplate = obj.asLiteral().getString();
		} else if (new StringBuilder().append(GW.getURI()).append("sqlTemplate").toString().equals(predicate)) {
			this.sqlTemplate = obj.asLiteral().getString();
		} else if (new StringBuilder().append(GW.getURI()).append("queryBuilderOutput").toString().equals(predicate)) {
			this.queryBuilderOutput = obj.asLiteral().getString();

		} 
		else 
		{
			// Unmatched predicates report false, so the caller knows the triple was left
			// unprocessed.
			assigned = false;
		}
		
		return assigned;
	}
	/**
	 * Only hand-written queries are handled here. Template variables are refreshed first, because
	 * the SPARQL step fills the template with their defaults to find the result variables.
	 */
	public void updateVariables() throws STParseException, SparqlParseException, InvalidDataTypeException, InfoInsufficientException, ModelHandleException{
		if(!this.usesQueryBuilder()) {
			updateTemplateVariables();
			updateSPARQLVariables();
		}
	}
	/**
	 * Rebuilds templateVariables in the order StringtemplateUtil lists the variables, reusing an
	 * existing bean with the same name and creating new ones otherwise; names no longer in the
	 * template are dropped. Nothing is done for non-templates or for empty templates.
	 */
	private void updateTemplateVariables() throws STParseException{
		if(isTemplate){
			String templateStr = getTemplateString();
			if(!templateStr.isEmpty()){
				boolean isRelmQuery =	isRelmQuery();
				List<String> varsFromTemplate = StringtemplateUtil.getVariables(templateStr);
				
				List<TemplateVariableBean> templateVarsFromInput = getTemplateVariables();
				List<TemplateVariableBean> updatedtemplateVars =  new LinkedList<TemplateVariableBean>();
				for(String var: varsFromTemplate) {
					boolean update = false;
					if(templateVarsFromInput != null)
					for(TemplateVariableBean tempVar: templateVarsFromInput) {
						if (tempVar.getName().equals(var)) {
							updatedtemplateVars.add(tempVar);
							update = true;
							break;
						}						
					}
					if(!update) {
						// add as a new template variable with the default data type
						String defaultValue;
						// SPARQL defaults to two single quotes for Relm queries and to empty text
						// otherwise. SQL keeps the placeholder itself, so a variable named id
						// gives "$id$".
						if(isSparqlQuery()){
							defaultValue	=	isRelmQuery ? "''" : "";
						}else{
							defaultValue	=	'$' + var + '$';
						}
						updatedtemplateVars.add(new TemplateVariableBean(var, "", StringTemplateDataType.getInstance().getDefaultTypeName(), defaultValue));
					}
				}
				templateVariables = updatedtemplateVars;
			}
		}
	}
	/**
	 * For SPARQL endpoints, reads the result variables from the query text, or for templates from
	 * the template filled with default values, and rebuilds variables in that order. For example,
	 * query variables a and b with an existing b reuse b at position 1 and create a at position 0
	 * with the default XSD type and an empty label. SQL beans are unchanged.
	 */
	private void updateSPARQLVariables() throws SparqlParseException, STParseException, InvalidDataTypeException, InfoInsufficientException, ModelHandleException
	{
		if(isSparqlQuery()) {
			
			List<String> varsFromQuery;
			if(isTemplate) {
				
				Map<String, Object> defaultTempVarMap = Utils.getDefaultTemplatevarMap(this);
				String defaultQueryString =	StringtemplateUtil.getTemplateString(getTemplateString(), defaultTempVarMap);				
				varsFromQuery = Utils.getVarsFromQueryString(defaultQueryString, this.getEndpoint());
			}else{
				varsFromQuery = Utils.getVarsFromQueryString(getQueryString(), this.getEndpoint());
			}
			List<VariableBean> varsFromInput = variables;
			int index=0;
			List<VariableBean> updatedVars = new LinkedList<VariableBean>();
			for(String var: varsFromQuery){
				boolean update =false;
				if(varsFromInput != null){
					for(VariableBean varBean: varsFromInput){
						if (varBean.getName().equals(var)){
							// The position is set on the existing bean, so elements of the input
							// list change as well.
							varBean.setPosition(index);
							updatedVars.add(varBean);
							update =true;
							break;
						}
					}		
				}
				if(!update){
					updatedVars.add(new VariableBean(var, XSDTypeMap.getInstance().getDefaultTypeName(), "", index));
				}
				index++;
			}
			variables = updatedVars;
		}
	}
	/**
	 * Cached result; it stays null and is recomputed on each call while there is no builder JSON.
	 */
	private Boolean isRelmQuery = null;
	public boolean isRelmQuery(){
		if(isRelmQuery==null) {
			if(queryBuilderOutput == null){
				return false;
			}
			isRelmQuery = RelmQueryUtils.isImportFromRelm(queryBuilderOutput);
		}
		return isRelmQuery;
	}
	/**
	 * Runs the SPARQL parser for its data types; the text it generates is not stored. manualQuery
	 * becomes the template when isTemplate is true, which also rebuilds the template variables,
	 * and becomes the plain query otherwise.
	 */
	public void updateFromReportBuilderOutputForRelmQuery(IMetaModelManager metamodelManager, Locale locale, ReportFilterItems filters, String manualQuery, boolean isTemplate) throws ModelHandleException{
		EndpointBean endpoint = this.getEndpoint();
		QueryBuilderParser_SPARQL parser = new QueryBuilderParser_SPARQL(endpoint, locale);
		List<VariableBean> dataTypes = new ArrayList<VariableBean>();
		
		final String[] updatedQueryBuilderOutput = new String[1];
		parser.fromJsonToSparql(queryBuilderOutput, metamodelManager, this.getCreator(), dataTypes, updatedQueryBuilderOutput, filters);
		if(isTemplate){
			this.setQueryStringTemplate(manualQuery);
		}else{
			this.setQueryString(manualQuery);
		}
		this.setDataTypes(dataTypes);
	}
	
}
