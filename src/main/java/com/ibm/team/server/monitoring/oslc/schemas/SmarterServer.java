/*
 * Defines the RDF terms of one monitoring namespace as shared static constants, plus an HTML query
 * page served as a string. Each Resource and Property is created from a single private Jena
 * default model, so the terms are built once during class initialization, in declaration order.
 * The page posts a form back to its own URL. Its script pre-fills a SPARQL textarea with one of
 * two preset queries, which join on terms defined here. All members are static, so callers use the
 * class directly without creating an instance.
 */
package com.ibm.team.server.monitoring.oslc.schemas;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

public class SmarterServer {

	/**
	 * Platform line separator, so PAGE contains CRLF on Windows and LF elsewhere; the served bytes
	 * therefore differ between hosts.
	 */
	private static final String LS = System.getProperty("line.separator");
	/**
	 * Built once when the class is initialized. The title and head-closing lines append a
	 * separator twice, leaving a blank line after each. The meta tag declares ISO-8859-1, so
	 * whoever writes this string to a response should use a matching encoding. Both submit inputs
	 * share the name "submit", so the posted value ("Submit" or "Dump DB") tells the handler which
	 * one was pressed. The paste buttons are type="button" and return false, so they only swap the
	 * textarea text and never submit. On load the textarea is set to REQUEST_SPARQL.
	 * SERVICE_SPARQL links a service to its request through NS followed by "parent" and reaches
	 * the user through NS followed by "session", the same URIs as the parent and session
	 * properties below. It computes each duration as now() minus the stored start time.
	 */
	public static final String PAGE = new StringBuilder("<html>").append(LS)
	.append("\t<head>").append(LS)
	.append("		<meta http-equiv=\"content-type\" content=\"text/html;charset=ISO-8859-1\">").append(LS)
	.append("		<title>Smarter Server</title>").append(System.getProperty("line.separator")).append(LS)
	.append("	</head>").append(System.getProperty("line.separator")).append(LS)
	.append("	<body>").append(LS)
	.append("	<form method=\"POST\" action=\"\">").append(LS)
	.append("		<table \"\" border=\"0\" cellpadding=\"2\" cellspacing=\"2\">").append(LS)
	.append("			<tbody>").append(LS)
	.append("				<tr>").append(LS)
	.append("					<td valign=\"top\"><br>").append(LS)
	.append("						<textarea id=\"sparqlid\" name=\"sparql\" cols=\"80\" rows=\"20\"></textarea>").append(LS)
	.append("					</td>").append(LS)
	.append("					<td valign=\"top\"><br>").append(LS)
	.append("						<button type=\"button\" onclick=\"CopySPARQL(REQUEST_SPARQL); return false;\">&lt; Paste Request SPARQL</button><br>").append(LS)
	.append("						<button type=\"button\" onclick=\"CopySPARQL(SERVICE_SPARQL); return false;\">&lt; Paste Service SPARQL</button><br>").append(LS)
	.append("					</td>").append(LS)
	.append("				</tr>").append(LS)
	.append("				<tr>").append(LS)
	.append("					<td valign=\"top\"><br>").append(LS)
	.append("						<input name=\"submit\" value=\"Submit\" type=\"submit\"> <input name=\"submit\" value=\"Dump DB\" type=\"submit\"> </td>").append(LS)
	.append("					<td valign\"top\"><br>").append(LS)
	.append("				</td>").append(LS)
	.append("				</tr>").append(LS)
	.append("			</tbody>").append(LS)
	.append("		</table>").append(LS)
	.append("	</form>").append(LS)
	.append("	<script type=\"text/javascript\">").append(LS)
	.append("	var REQUEST_SPARQL= \"SELECT ?context ?username (now() -?startTime as ?duration) WHERE { ?x <http://open-services.net/ns/ems#dateTimeValue> ?startTime . ?x <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://open-services.net/ns/ems#Measurement> . ?a <http://open-services.net/ns/ems#observes> ?x . ?a <http://purl.org/dc/terms/identifier> ?context . ?a <http://galbenia.net/ns/smarterserver/session> ?session . ?session <http://xmlns.com/foaf/0.1/nick> ?username } ORDER BY ?c\";").append(LS)
	.append("	var SERVICE_SPARQL = \"SELECT ?context ?username (now() -?startTime as ?RequestDuration) ?serviceid (now() -?serviceStartTime as ?ServiceDuration) WHERE { ?servicemeasure <http://open-services.net/ns/ems#dateTimeValue> ?serviceStartTime . ?servicemeasure <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://open-services.net/ns/ems#Measurement> . ?service <http://open-services.net/ns/ems#observes> ?servicemeasure . ?service <http://purl.org/dc/terms/identifier> ?serviceid . ?service <http://galbenia.net/ns/smarterserver/parent> ?request . ?requestmeasure <http://open-services.net/ns/ems#dateTimeValue> ?startTime . ?requestmeasure <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://open-services.net/ns/ems#Measurement> . ?request <http://open-services.net/ns/ems#observes> ?requestmeasure . ?request <http://purl.org/dc/terms/identifier> ?context . ?request <http://galbenia.net/ns/smarterserver/session> ?session . ?session <http://xmlns.com/foaf/0.1/nick> ?username } ORDER BY ?RequestDuration\";").append(LS)
	.append("	var sparqltext = document.getElementById(\"sparqlid\"); //$NON-NLS-1$").append(LS)
	.append("	sparqltext.value = REQUEST_SPARQL;").append(LS)
	.append("	function CopySPARQL(sparql)").append(LS)
	.append("	{").append(LS)
	.append("		sparqltext.value = sparql;").append(LS)
	.append("	}").append(LS)
	.append("	</script>").append(LS)
	.append("	</body>").append(LS)
	.append("</html>").toString();
		
	/**
	 * Must stay declared above every term that calls it. Static initializers run in textual order,
	 * so a term declared earlier would see a null model and fail class initialization. It also
	 * owns every Resource and Property handed out here.
	 */
	private static Model m_model = ModelFactory.createDefaultModel();	
//	 namespace
	public static String getURI() {
		// NS is a compile-time constant, so this returns the namespace even though NS is declared
		// further down.
		return NS;
	}
	
	/**
	 * Ends in a slash, so NS plus a local name forms the full term URI; for example, NS plus
	 * "session" is the session property used by the page queries.
	 */
	public static final String NS = "http://galbenia.net/ns/smarterserver/" ;
	/**
	 * The namespace URI itself as a resource, for statements about the vocabulary rather than
	 * about a monitored item.
	 */
	public static final Resource NAMESPACE = m_model.createResource(NS);
	
	//Terms
	//Active User
	public static final Property activeUserSessions = m_model.createProperty(NS + "activeUserSessions");
	/**
	 * Plural properties such as this one appear to link a container to its items, next to the
	 * capitalized Resource that names the item kind.
	 */
	public static final Property activeRequests = m_model.createProperty(NS + "activeRequests");
	public static final Property activeSQL = m_model.createProperty(NS + "activeSQL");
	/**
	 * Declared as Resource but built with createProperty, which compiles because a Jena Property
	 * is a Resource. Its local name is "Session", not the field name.
	 */
	public static final Resource ActiveUserSession = m_model.createProperty(NS + "Session");
	
	public static final Property application = m_model.createProperty(NS+"application");
	public static final Property session = m_model.createProperty(NS+"session");
	/**
	 * The field is named user, but its URI ends in "userName".
	 */
	public static final Property user = m_model.createProperty(NS+"userName");
	/**
	 * A different URI from lastAccessed below, so data written with one is not matched by queries
	 * on the other.
	 */
	public static final Property lastAccess = m_model.createProperty(NS+"lastAccess");
	public static final Property age = m_model.createProperty(NS+"age");
	
	// ActiveRequest
	public static final Resource ActiveRequest = m_model.createResource(NS+"ActiveRequest");

	public static final Resource ActiveService = m_model.createResource(NS+"ActiveService");

	/**
	 * Capitalized "StartTime" resource, distinct from the lowercase "startTime" property on the
	 * next line. URIs are case-sensitive, so the two never match each other.
	 */
	public static final Resource startTime = m_model.createResource(NS+"StartTime");
	public static final Property startTimeProperty = m_model.createProperty(NS+"startTime");
	public static final Property lastAccessed = m_model.createProperty(NS+"lastAccessed");
	public static final Property expiry = m_model.createProperty(NS+"expiry");
	public static final Property created = m_model.createProperty(NS+"created");
	
	/**
	 * Links a child item to the item that contains it. SERVICE_SPARQL follows this link from a
	 * service to its request.
	 */
	public static final Property parent = m_model.createProperty(NS+"parent");
	public static final Property activeServices = m_model.createProperty(NS+"activeServices");
	//Properties
	public static final Resource EnvironmentalVariables = m_model.createResource(NS+"EnvironmentalVariables");
	public static final Property environmentalVariables = m_model.createProperty(NS+"environmentalVariables");
	//DatabaseConnection
	public static final Resource DatabaseConnection = m_model.createResource(NS+"DatabaseConnection");
	public static final Property databaseConnections = m_model.createProperty(NS+"databaseConnections");
	public static final Property database = m_model.createProperty(NS+"database");
	public static final Property SQL = m_model.createProperty(NS+"SQL");
	/**
	 * Lives in this namespace and is therefore a different URI from the RDF type predicate used in
	 * the page queries.
	 */
	public static final Property type = m_model.createProperty(NS+"type");

	/**
	 * Pairs with the plural requests property on the next line, following the same
	 * class-plus-collection pattern as Service and services.
	 */
	public static final Resource Request = m_model.createResource(NS+"Request");
	public static final Property requests = m_model.createProperty(NS+"requests");
	
	
	/**
	 * Same case split as StartTime: "EndTime" here, and "endTime" for the property on the next
	 * line.
	 */
	public static final Resource endTime = m_model.createResource(NS+"EndTime");
	public static final Property endTimeProperty = m_model.createProperty(NS+"endTime");
	public static final Resource MaxResponseTime = m_model.createResource(NS+"MaxResponseTime");
	public static final Resource MinResponseTime = m_model.createResource(NS+"MinResponseTime");
	/**
	 * Capitalized "Count" resource. The countProperty field further down has the lowercase local
	 * name "count".
	 */
	public static final Resource Count = m_model.createResource(NS+"Count");
	
	public static final Resource Service = m_model.createResource(NS+"Service");
	public static final Property services = m_model.createProperty(NS+"services");
	
	public static final Resource ActiveSQL = m_model.createResource(NS+"ActiveSQL");
	/**
	 * Lowercase "sql", while the SQL field above uses "SQL"; these are two separate URIs.
	 */
	public static final Property sql = m_model.createProperty(NS+"sql");
	public static final Resource DataSize = m_model.createResource(NS+"DataSize");
	public static final Resource MaxDataSize = m_model.createResource(NS+"MaxDataSize");
	public static final Resource MinDataSize = m_model.createResource(NS+"MinDataSize");
//	active properties
	public static final Property request = m_model.createProperty(NS+"request");
	public static final Property service = m_model.createProperty(NS+"service");
	
//	system properties
	public static final Property architecture = m_model.createProperty(NS+"architecture");
	/**
	 * Part of a group of host facts (processors, OS, memory, capacity), each stored as a plain
	 * property of one subject.
	 */
	public static final Property numberOfProcessors = m_model.createProperty(NS+"numberOfProcessors");
	public static final Property operatingSystem = m_model.createProperty(NS+"operatingSystem");
	public static final Property operatingSystemVersion = m_model.createProperty(NS+"operatingSystemVersion");
	public static final Property totalPhysicalMemory = m_model.createProperty(NS+"totalPhysicalMemory");
	public static final Property processingCapacity = m_model.createProperty(NS+"processingCapacity");
//	runtime properties
	public static final Resource Properties = m_model.createResource(NS+"Properties");
	/**
	 * Pairs the Properties resource with a lowercase property of the same spelling, so the two
	 * differ only by case.
	 */
	public static final Property properties = m_model.createProperty(NS+"properties");
	public static final Property bootClasspath = m_model.createProperty(NS+"bootClasspath");
	public static final Property inputArguments = m_model.createProperty(NS+"inputArguments");
	public static final Property libraryPath = m_model.createProperty(NS+"libraryPath");
	public static final Property managementSpecVersion = m_model.createProperty(NS+"managementSpecVersion");
	/**
	 * Generic "name" term in this namespace, separate from the implementation and spec names
	 * below.
	 */
	public static final Property name = m_model.createProperty(NS+"name");
	public static final Property specName = m_model.createProperty(NS+"specName");
	public static final Property specVendor = m_model.createProperty(NS+"specVendor");
	public static final Property implementationVmName = m_model.createProperty(NS+"implementationVmName");
	public static final Property implementationVmVendor = m_model.createProperty(NS+"implementationVmVendor");
	public static final Property implementationVmVersion = m_model.createProperty(NS+"implementationVmVersion");
	public static final Property classpath = m_model.createProperty(NS+"classpath");
	public static final Property uptime = m_model.createProperty(NS+"uptime");
//	request/service properties
	public static final Property countProperty = m_model.createProperty(NS+"count");
	public static final Property avgResponseTimeProperty = m_model.createProperty(NS+"avgResponseTime");
	public static final Property maxResponseTimeProperty = m_model.createProperty(NS+"maxResponseTime");
	public static final Property minResponseTimeProperty = m_model.createProperty(NS+"minResponseTime");
	public static final Property dataSizeProperty = m_model.createProperty(NS+"dataSize");
	/**
	 * Unlike dataSize, this URI's local name keeps the "Property" suffix ("maxDataSizeProperty"),
	 * so queries must use that exact spelling; the next line does the same.
	 */
	public static final Property maxDataSizeProperty = m_model.createProperty(NS+"maxDataSizeProperty");
	public static final Property minDataSizeProperty = m_model.createProperty(NS+"minDataSizeProperty");
//	thread properties
	public static final Property threadID = m_model.createProperty(NS+"threadID");
	public static final Property threadName = m_model.createProperty(NS+"threadName");
//	sparql properties
	public static final Property startPrepareTimeProperty = m_model.createProperty(NS+"startPrepareTimeProperty");
	public static final Property endPrepareTimeProperty = m_model.createProperty(NS+"endPrepareTimeProperty");
	public static final Property startExecuteTimeProperty = m_model.createProperty(NS+"startExecuteTimeProperty");
	public static final Property endExecuteTimeProperty = m_model.createProperty(NS+"endExecuteTimeProperty");
	
	/**
	 * Kinds of outbound or active work (HTTP client, SPARQL, CORBA), declared in the same way as
	 * ActiveRequest and ActiveService.
	 */
	public static final Resource HTTPClientRequest = m_model.createResource(NS+"HTTPClientRequest");
	public static final Resource ActiveSPARQL = m_model.createResource(NS+"ActiveSPARQL");
	public static final Resource ActiveCORBA = m_model.createResource(NS+"ActiveCORBA");
//	corba properties
	public static final Property startInvokeTimeProperty = m_model.createProperty(NS+"startInvokeTimeProperty");
	public static final Property startResultTimeProperty = m_model.createProperty(NS+"startResultTimeProperty");
	public static final Property endInvokeTimeProperty = m_model.createProperty(NS+"endInvokeTimeProperty");
	public static final Property endResultTimeProperty = m_model.createProperty(NS+"endResultTimeProperty");

}
