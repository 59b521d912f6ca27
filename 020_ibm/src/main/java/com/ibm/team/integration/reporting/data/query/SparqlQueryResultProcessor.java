/*
 * Streams rows out of a SPARQL XML results document carried in an HTTP response, one result
 * element per call to next. The constructor indexes the query's variables by name, looks up
 * localized labels, opens a StAX event reader and advances it to the first result start tag;
 * checkForMoreData repeats that advance after each row and closes the reader and response once no
 * result remains. Each binding's text goes through transformVariableValue, which adds a
 * configuration context to URIs, builds configuration titles, maps enumeration values through a
 * static per-endpoint table filled by addEnumeration, and converts millisecond durations to
 * minutes. Callers check hasNext before each next.
 */
package com.ibm.team.integration.reporting.data.query;

import com.ibm.team.integration.reporting.common.exceptions.QueryRunningException;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import org.apache.http.HttpResponse;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URIBuilder;

/**
 * Parse an incomming stream containing SPARQL Results as XML (application/sparql-results+xml) and provides an implementation of {@link IQueryResultProcessor}
 */
public class SparqlQueryResultProcessor implements IQueryResultProcessor {

	/**
	 * Only local names are compared against events, so the element namespace of these names is
	 * never checked.
	 */
	private static final String T_Binding = "binding"; //$NON-NLS-1$
	private static final String T_Literal = "literal"; //$NON-NLS-1$
	private static final String T_Result = "result"; //$NON-NLS-1$
	private static final String A_Name = "name"; //$NON-NLS-1$
	private static final String A_Lang = "lang"; //$NON-NLS-1$
	/**
	 * Namespace of the xml:lang attribute read from literal elements.
	 */
	private static final String NS_XML = "http://www.w3.org/XML/1998/namespace"; //$NON-NLS-1$

	
	/**
	 * One factory is shared by every instance and configured once by the static block below.
	 */
	private static XMLInputFactory inputFactory = XMLInputFactory.newInstance();
	
	/** 
	 * Static initializer to setup {@link #inputFactory}
	 */
	static {
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
		inputFactory.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, Boolean.TRUE);
		// Coalescing makes a literal's whole text arrive as a single characters event, which next
		// relies on when it reads exactly one event for the value.
		inputFactory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
	}
	
	//XML Stream reader
	private XMLEventReader reader = null;
	
	/**
	 * True only while the reader sits just after a result start tag that has not yet been read by
	 * next.
	 */
	private boolean hasMoreData;
	
	
	/**
	 * Keyed by variable name; bindings whose name is not in this table are stored untransformed.
	 */
	private Map<String, VariableBean> variableTable = new HashMap<String, VariableBean>();
	
	/**
	 * Selects the enumeration table in endpointEnums; stays null when no query is given.
	 */
	private String endpointURL = null;

	private String configuration = null;
	/**
	 * Localized labels used when building configuration titles.
	 */
	private String configStream;
	private String configBaseline;
	
	
	//Response to close when done
	private HttpResponse response;
	
	
	/**
	 * Keep track of enumerations for various endpoints
	 */
	private static class EnumValueTable extends HashMap<String, String>{
		private static final long serialVersionUID = 1L;
	}
	private static class PropertyIdEnumTable extends HashMap<String, EnumValueTable>{
		private static final long serialVersionUID = 2L;
	}
	private static class EndpointPropertyIdTable extends HashMap<String, PropertyIdEnumTable >{
		private static final long serialVersionUID = 3L;
	}
	
	/**
	 * Nested lookup: endpoint URL, then metamodel property id, then value pattern, then display
	 * name.
	 */
	private static EndpointPropertyIdTable endpointEnums = new EndpointPropertyIdTable();

	//Once the information is available, set up the enum property tables
	public static synchronized void addEnumeration(String endpointURL, String propertyId, String[] enums){
		PropertyIdEnumTable enumProperties = endpointEnums.get(endpointURL);
		if (enumProperties == null){
			enumProperties = new PropertyIdEnumTable();
			endpointEnums.put(endpointURL, enumProperties);
		}
		EnumValueTable enumPropertyValues = enumProperties.get(propertyId);
		if (enumPropertyValues == null){
			enumPropertyValues = new EnumValueTable();
			enumProperties.put(propertyId, enumPropertyValues);
		} else {
			// An existing table is emptied, so a repeated call replaces the property's enumeration
			// rather than merging into it.
			enumPropertyValues.clear();
		}
		
		
		for (int i=0; i<enums.length; i++){
			// Each entry is split at its first '='; entries with no '=' or a leading '=' are
			// skipped. Example: "a||b=Open" maps both "a" and "b" to "Open".
			int equals = enums[i].indexOf('=');
			if (equals > 0){
				String enumName = enums[i].substring(equals+1);
				String enumUri = enums[i].substring(0, equals);
				
				if (enumUri.startsWith(QueryBuilderConstants.EnumerationRegex)){
					enumUri = enumUri.substring(QueryBuilderConstants.EnumerationRegex.length());
				}
				
				String altUri = null;
				
				int orSep = enumUri.indexOf("||"); //$NON-NLS-1$
				// Only the first "||" splits; anything after it stays in the alternate key.
				if (orSep > 0){
					altUri = enumUri.substring(orSep+2);
					enumUri = enumUri.substring(0, orSep);
				}
				
				enumPropertyValues.put(enumUri, enumName);
				if (altUri != null){
					enumPropertyValues.put(altUri, enumName);
				}
			}
		}
	}
	
	
	
	
	/**
	 * Transform the raw variable value into the value to return for the result entry
	 */
	private String transformVariableValue(IQueryResults.QueryResultsEntry resultData, VariableBean variable, String value){
		// Stays null unless an enumeration or time conversion applies; otherwise the possibly
		// rewritten value is returned.
		String newValue = null;
		if (variable.getType().endsWith("anyURI") && value.indexOf("?oslc_config.context=") > 0) { //$NON-NLS-1$ //$NON-NLS-2$
			int index = value.indexOf("?oslc_config.context="); //$NON-NLS-1$
			String configUri = value.substring(index + "?oslc_config.context=".length()); //$NON-NLS-1$
			value = value.substring(0, index);
			
			if(configUri.length()==0) {
				configUri = configuration;
			}
			
			// The fallback reads resultData, which holds only bindings already parsed earlier in
			// the same result, so a config column that comes later is not seen.
			if((configUri==null)||(configUri.length()==0)) {
				for (VariableBean columnVar : variableTable.values()) {
					if("config".equals(columnVar.getMetamodelId())) { //$NON-NLS-1$
						configUri = resultData.get(columnVar.getName());
						break;
					}
				}
			}
			
			if(configUri!=null && configUri.length()>0) {
				
				try {
					// URIBuilder encodes the added parameter; the catch branch appends it
					// unencoded.
					URIBuilder url = new URIBuilder(value);
					url.addParameter(
						"oslc_config.context", //$NON-NLS-1$
						configUri);
					value = url.toString();
				} catch(URISyntaxException e) {
					// A '?' past the first character means a query string already exists, so '&'
					// joins the parameter.
					String sep = value.indexOf('?') > 0 ? "&" : "?"; //$NON-NLS-1$ //$NON-NLS-2$
					value = value + sep + 
						"oslc_config.context" + //$NON-NLS-1$
						'=' +
						configUri;
				}
			}
			
		} else if (variable.getMetamodelId() != null && variable.getType().endsWith("string")) { //$NON-NLS-1$
			//Calculate the value requested from the special queries
			
			if ("config:title".equals(variable.getMetamodelId())){ //$NON-NLS-1$
				
				// These lookups also see only bindings that appeared before this one in the
				// result.
				String configType = resultData.get("config_type"); //$NON-NLS-1$
				boolean baseline = "baseline".equalsIgnoreCase(configType); //$NON-NLS-1$

				String baselineParent = resultData.get("parent"); //$NON-NLS-1$
				String projectName = resultData.get("project"); //$NON-NLS-1$
				// An empty or missing project falls back to the localized stream label.
				if (projectName == null || projectName.length() == 0) {
					projectName = configStream;
				}
				
				// A '/' inside a name becomes "&#47;", so only the added '/' characters separate
				// the parts. Example: component "C", config "S/1" gives "C/S&#47;1" followed by
				// projectDelimiter and the project.
				String configName = value.replace("/", "&#47;");	 //$NON-NLS-1$ //$NON-NLS-2$
				
				String component = resultData.get("component"); //$NON-NLS-1$
				if (component !=null && component.length() > 0){
					component = component.replace("/", "&#47;") + '/'; //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					component = ""; //$NON-NLS-1$
				}
				
				if (!baseline){
					// Stream form: component, name, delimiter, project.
					value = component + configName + QueryBuilderConstants.projectDelimiter + projectName; 
				} else {
					if (baselineParent != null){
						baselineParent = baselineParent.replace("/", "&#47;"); //$NON-NLS-1$ //$NON-NLS-2$
						// Baseline with a parent: the parent stream and the localized baseline
						// label come between the component and the name.
						value = component + baselineParent + '/' + configBaseline + '/' + configName + QueryBuilderConstants.projectDelimiter + projectName; 
					} else {
						// Without a parent, the component and project are dropped and the baseline
						// label follows the delimiter.
						value = configName + QueryBuilderConstants.projectDelimiter + configBaseline;
					}
				}
			} else {
				
				EnumValueTable enumPropertyValues = null;
				PropertyIdEnumTable enumProperties = endpointEnums.get(endpointURL);
				if (enumProperties != null){
					enumPropertyValues = enumProperties.get(variable.getMetamodelId());
				}
				
				if (enumPropertyValues != null){
					// Each key is tried as an exact match and then as a regular expression; the
					// first hit in HashMap iteration order wins, so with overlapping patterns the
					// chosen name is not fixed.
					for (String valueRegex : enumPropertyValues.keySet()){
						if (value.equals(valueRegex) || value.matches(valueRegex)){
							newValue = enumPropertyValues.get(valueRegex);
							break;
						}
					}
				}
			}
		}
		
		//Special case time units for times
		if (!variable.getName().contains("_" + QueryBuilderConstants.custom) //$NON-NLS-1$
				&& ("rtc_cm:timeSpent".equals(variable.getMetamodelId()) //$NON-NLS-1$
			  || "rtc_cm:estimate".equals(variable.getMetamodelId()) //$NON-NLS-1$
			  || "rtc_cm:correctedEstimate".equals(variable.getMetamodelId()) //$NON-NLS-1$
			  || "rqm:estimate".equals(variable.getMetamodelId()) //$NON-NLS-1$
			  || "rqm:timeSpent".equals(variable.getMetamodelId())) //$NON-NLS-1$
		){
			// Names containing "_" plus the custom marker are excluded. Example: "5400000" parses
			// to 5400000 ms and gives 5400000/60000 = 90.
			try {
				Integer timeInMs = (int)Double.parseDouble(value);
				// Integer division truncates, so 90000 ms gives "1".
				newValue = Integer.toString(timeInMs/(1000*60));
			} catch (NumberFormatException e) {
				//Not a number, ignore
			}
		}
		
		return newValue != null ? newValue : value;
	}
	
	
	
	/**
	 * Constructor, create an instance to read in the data from the Httpresponse
	 * @param sparqlResponse
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	public SparqlQueryResultProcessor(HttpResponse sparqlResponse, QueryBean query, String configurationUri) throws IOException, XMLStreamException{
		// With a null query the table stays empty and no binding is transformed.
		if (query != null){
			for (VariableBean variable : query.getDataTypes()){
				variableTable.put(variable.getName(), variable);			
			}
			endpointURL = query.getEndpoint().getEndpointURL();
		}
		
		this.configuration = configurationUri;
		
		response = sparqlResponse;
		//Setup for fetching of message if necessary
		Locale locale = Locale.ENGLISH;
		// Outside a servlet request thread, the labels stay in English.
		ServletThreadContext servletThreadContext = ServletThreadContext.getCurrent();
		HttpServletRequest servletRequest = servletThreadContext != null
				? servletThreadContext.getServletRequest()
				: null;
		if (servletRequest != null) {
			locale = servletRequest.getLocale();
		}
		
		configStream = SGSMessages.getClientString("WebUI_ConfigStream", locale); //$NON-NLS-1$
		configBaseline = SGSMessages.getClientString("WebUI_ConfigBaseline", locale); //$NON-NLS-1$

		//Create a reader for XML events
		InputStream is = response.getEntity().getContent();
		// The body is always decoded as UTF-8, whatever the response headers say.
		reader = inputFactory.createXMLEventReader(is, java.nio.charset.StandardCharsets.UTF_8.name());
		
		// Positions the reader at the first result; with none, the processor closes at once.
		checkForMoreData();
	}
	
	
	@Override
	public boolean hasNext() {
		return hasMoreData;
	}

	@Override
	public IQueryResults.QueryResultsEntry next() throws QueryRunningException {
		// Null is returned only once the reader is closed; otherwise an entry is returned, which
		// may be empty.
		IQueryResults.QueryResultsEntry resultData = null;
		
		if (reader != null){
			try {
				resultData = new IQueryResults.QueryResultsEntry();
				XMLEvent event;
				boolean processResultData = true;
				// Consumes events until the end tag of the current result.
				while (processResultData && reader.hasNext()){
					event = reader.nextEvent();
					if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(T_Result)){
						processResultData = false;
					} else if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(T_Binding)){
						String varName = event.asStartElement().getAttributeByName(new QName(A_Name)).getValue();
						if (varName != null && varName.length() > 0){
							//Expect a value of some sort
							event = reader.nextTag(); //Soak the literal if present
							if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(T_Literal)) {
								Attribute attr = event.asStartElement().getAttributeByName(new QName(NS_XML, A_Lang));
								if( attr != null )
								{
									String language = attr.getValue();
									if( (language != null) && (language.length() > 0) )
									{
										String varNameLang = varName + "_lang"; //$NON-NLS-1$
										resultData.put(varNameLang, language);
									}
								}
							}
							
							//Try to read a character event from the reader
							event = reader.nextEvent();
							// A non-empty value arrives as one characters event; an empty literal
							// gives its end tag and stores "", while other empty value elements
							// store nothing.
							if (event.isCharacters()){
								String varValue = event.asCharacters().getData();
								VariableBean variable = variableTable.get(varName);
								if (variable != null){
									varValue = transformVariableValue(resultData, variable, varValue);
								}
								resultData.put(varName, varValue);
							}
							else if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(T_Literal)) {
								resultData.put(varName, "");	 //$NON-NLS-1$
							}
						}
					}
				}
			} catch (XMLStreamException e){
				throw new QueryRunningException("QueryResults_processor_read_error", e); //$NON-NLS-1$
			} finally {
				// Runs even after a read error, so hasNext reflects whether another result
				// follows.
				checkForMoreData();
			}
		}
		
		return resultData;
	}

	
	@Override
	public void close() {
		// Clearing the flag first means a repeated call only resets it and returns.
		hasMoreData = false;
		if (reader == null){
			return;
		}
		
		try {
			// The response is closed before the reader; a reader close failure is ignored.
			HttpClientUtils.closeQuietly(response);
			reader.close();
		} catch (XMLStreamException e) {
			//Ignore
		}
		
		reader = null;

	}
	
	private void checkForMoreData(){
		// Consumes events up to and including the next result start tag; at document end or on a
		// parse error the processor closes itself.
		hasMoreData = false;
		
		if (reader != null){
			try {
				XMLEvent event;
				while (!hasMoreData && reader.hasNext()){
					event = reader.nextEvent();
					if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(T_Result)){
						hasMoreData = true;
					}
				}
			} catch (XMLStreamException e) {
				hasMoreData = false;
			}	
			
			if (!hasMoreData){
				close();
			}
		}
	}
	

}
