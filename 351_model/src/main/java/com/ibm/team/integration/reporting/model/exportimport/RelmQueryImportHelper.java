/*
 * Converts exported query definitions and enumeration files into Turtle RDF files, writing one
 * query file and one report-definition file per query under the import folder. Callers first feed
 * each query XML file to addFile, which parses every query element into a QueryInfo with its typed
 * parameters and collects it in a shared set. Then createImportFiles turns each enumeration into a
 * small SPARQL values query, writes the query files with enum queries ahead of the others, and
 * writes a table report definition for each parsed query. A single counter numbers every query,
 * enum or not, and that number names the files and the query resource.
 */
package com.ibm.team.integration.reporting.model.exportimport;

import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.CurrentUserKind;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.DateKind;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.QueryKind;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.ReportDefinition;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.ReportParameter;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.ReportQueryDataItem;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.ReportTableVisualization;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.TableVisualization;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.TextKind;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.dataItemPosition;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.dataItemType;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.defaultReportVisualization;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.multiSelect;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.parameterQueryDisplayNameVariable;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.parameterQueryName;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.parameterQuerySubjectVariable;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.reportParameter;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.reportQueryDataItem;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.reportQueryDisplayValueVariable;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.reportQueryName;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.reportQueryVariable;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.reportQueryVariableKind;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.reportVisualization;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.reportVisualizationKind;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.required;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.tablePageSize;
import static com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting.tablePagination;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.exceptions.STParseException;
import com.ibm.team.integration.reporting.common.utils.StringtemplateUtil;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.integration.reporting.model.utils.RelmQueryUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.model.vocabulary.GW;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;
import com.ibm.team.jfs.app.xml.util.XmlDocument;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.antlr.stringtemplate.StringTemplate;
import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds per-import state, so one instance serves one import folder; all addFile calls must happen
 * before createImportFiles, because that method reads the collected set.
 */
public class RelmQueryImportHelper {

	
	private static Logger logger = Logger.getLogger(RelmQueryImportHelper.class);

	/**
	 * Maps an imported parameter's class and type pair to the reporting parameter kind it becomes;
	 * date-like types map to DateKind, enumerations to QueryKind, the current user to
	 * CurrentUserKind, and the rest to TextKind.
	 */
	private static enum ParameterType {
		ARTIFACT("simple", "artifact") {
			@Override Resource getParameterKind() {
				return TextKind;
			}
		},
		BOOLEAN("simple", "boolean") {
			@Override Resource getParameterKind() {
				return TextKind;
			}
		},
		DATE("simple", "date") {
			@Override Resource getParameterKind() {
				return DateKind;
			}
		},
		NUMBER("simple", "number") {
			@Override Resource getParameterKind() {
				return TextKind;
			}
		},
		PROJECT_AREA("simple", "projectArea") {
			@Override Resource getParameterKind() {
				return TextKind;
			}
		},
		STRING("simple", "string") {
			@Override Resource getParameterKind() {
				return TextKind;
			}
		},
		ENUMERATION("enum", "enum") {
			@Override Resource getParameterKind() {
				return QueryKind;
			}
		},
		CURRENTDATE("system", "date") {
			@Override Resource getParameterKind() {
				return DateKind;
			}
		},
		CURRENTDATETIME("system", "dateTime") {
			@Override Resource getParameterKind() {
				return DateKind;
			}
		},
		CURRENTTIME("system", "time") {
			@Override Resource getParameterKind() {
				return DateKind;
			}
		},
		CURRENTUSER("system", "user") {
			@Override Resource getParameterKind() {
				return CurrentUserKind;
			}
		},
		;

		/**
		 * Two-level index filled once at class load: parameter class, then type name, then
		 * constant. "date" appears under both "simple" and "system", so the class is needed to
		 * tell DATE from CURRENTDATE.
		 */
		private static Map<String, Map<String, ParameterType>> classMap = new HashMap<String, Map<String,ParameterType>>();

		static { 
			// Groups every constant under its class, creating the inner map the first time a class
			// is seen.
			for(ParameterType paramType : values()) {
				Map<String, ParameterType> typeMap = classMap.get(paramType.getParameterClass());
				if(typeMap == null) {
					typeMap = new HashMap<String, ParameterType>();
					classMap.put(paramType.getParameterClass(), typeMap);
				}
				typeMap.put(paramType.getName(), paramType);				
			}
		}

		private ParameterType(String parameterClass, String name) {
			this.parameterClass = parameterClass;
			this.name = name;
		}

		private final String parameterClass;

		private final String name;

		/**
		 * Resolves a class and type; a known class with an unknown type falls back to ARTIFACT,
		 * and an unknown class gives null. For example ("simple", "foo") gives ARTIFACT,
		 * ("system", "user") gives CURRENTUSER, ("other", "x") gives null.
		 */
		private static ParameterType get(String parameterClass, String type) {
			// LQ seems to use only "enum" at the parameter class for enumeration
			if("enum".equals(parameterClass)) {
				return ENUMERATION;
			}
			Map<String, ParameterType> typeMap = classMap.get(parameterClass);
			if(typeMap != null) {
				ParameterType paramType = typeMap.get(type);
				return (paramType != null) ? paramType : ARTIFACT;
			}
			return null;
		}

		/**
		 * Each constant overrides this to give its reporting kind resource.
		 */
		abstract Resource getParameterKind();

		private String getParameterClass() {
			return parameterClass;
		}

		private String getName() {
			return name;
		}
	}

	/**
	 * Shared by addFile and addEnumFile, so enum and regular queries get distinct indices. Enum
	 * indices come after all regular ones, because enumerations are read only in
	 * createImportFiles.
	 */
	private int queryCounter = 0;
	private String tag;
	private File importFolder;
	private File queryFolder;
	private File reportDefinitionFolder;
	/**
	 * QueryInfo does not override equals or hashCode, so this set keeps every parsed query, even
	 * ones with the same name.
	 */
	private Set<QueryInfo> queryInfoSet = new HashSet<QueryInfo>();
	/**
	 * Enum queries keyed by enumeration label; a parameter finds its enum query by its own label.
	 */
	private Map<String, QueryInfo> enumInfoMap = new HashMap<String, QueryInfo>();
	/**
	 * Consulted to rename enum parameter types while parsing; nothing shown in this class adds
	 * entries to it.
	 */
	private Map<String, String> enumMap = new HashMap<String, String>();

	/**
	 * Creates the "queries" and "reportDefinitions" output subfolders up front, so the later
	 * writes have a target directory.
	 */
	RelmQueryImportHelper(File importFolder, String tag) {
		this.importFolder = importFolder;
		queryFolder = new File(importFolder, "queries");
		if(!queryFolder.exists()) {
			queryFolder.mkdirs();
		}
		reportDefinitionFolder = new File(importFolder, "reportDefinitions");
		if(!reportDefinitionFolder.exists()) {
			reportDefinitionFolder.mkdirs();
		}
		this.tag = tag;
	}

	/**
	 * Parses one XML file and adds a QueryInfo for each query element that has both a name and a
	 * sparql child. Its description defaults to empty. Parameters are read in document order from
	 * the first parameters child. A parameter lacking required data throws
	 * IllegalArgumentException, which is not caught here.
	 */
	void addFile(File f) throws ParserConfigurationException, SAXException, IOException {
		try {
			DocumentBuilder builder = XmlDocument.createNewBuilder();

			Document doc = builder.parse(f);
			XmlDocument xml = new XmlDocument(doc);

			NodeList nl = xml.query("//query");
			for(int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);

				// A query without a name element is skipped silently.
				NodeList nls = xml.query(node, "name");
				if(nls.getLength() > 0) {
					String name = nls.item(0).getTextContent();
					nls = xml.query(node, "sparql");
					// A query without a sparql element is also skipped, so it consumes no counter
					// value.
					if(nls.getLength() > 0) {
						String description = "";
						NodeList descriptions = xml.query(node, "description");
						if(descriptions.getLength() > 0) {
							description = descriptions.item(0).getTextContent();
						}
						String sparql = nls.item(0).getTextContent();
						// The post-increment gives the first query index 0.
						QueryInfo queryInfo = new QueryInfo(queryCounter++, name, sparql);
						queryInfo.setDescription(description);
						nls = xml.query(node, "parameters");
						if(nls.getLength() > 0) {
							Node parametersNode = nls.item(0);
							nls = xml.query(parametersNode, "parameter");
							for(int j = 0; j < nls.getLength(); j++) {
								Node parameterNode = nls.item(j);
								QueryParameter parameter = _extractParameterFromNode(xml, parameterNode, j);
								queryInfo.addParameter(parameter);
							}
						}
						// Only queries that got this far are exported later.
						queryInfoSet.add(queryInfo);
					}
				}
			}

		} catch (ParserConfigurationException e) {
			// Parser errors are logged and rethrown unchanged, so the caller sees the original
			// exception type.
			logger.error("Failed to load queries.", e);
			throw e;
		} catch (SAXException e) {
			logger.error("Failed to load queries.", e);
			throw e;
		} catch (IOException e) {
			logger.error("Failed to load queries.", e);
			throw e;
		}

	}

	/**
	 * Reads the first parameterName, parameterClass, parameterType and parameterLabel children.
	 * All four must be present, otherwise it logs and throws IllegalArgumentException. The class
	 * and type are resolved to a ParameterType by the QueryParameter constructor.
	 */
	private QueryParameter _extractParameterFromNode(XmlDocument xml, Node parameterNode, int position) {
		String name = null;
		String parameterClass = null;
		String type = null;
		String label = null;

		NodeList nl = xml.query(parameterNode, "parameterName");
		if(nl.getLength() > 0) {
			name = nl.item(0).getTextContent();
		}

		nl = xml.query(parameterNode, "parameterClass");
		if(nl.getLength() > 0) {
			parameterClass = nl.item(0).getTextContent();
		}

		nl = xml.query(parameterNode, "parameterType");
		if(nl.getLength() > 0) {
			type = nl.item(0).getTextContent();
			// For enum parameters, a type found in enumMap is replaced by its mapped value before
			// resolution.
			if(parameterClass.equals("enum") && enumMap.containsKey(type)) {
				type = enumMap.get(type);
			}
		}

		nl = xml.query(parameterNode, "parameterLabel");
		if(nl.getLength() > 0) {
			label = nl.item(0).getTextContent();
		}

		// Presence alone is checked; empty text still counts as present.
		if(name != null && parameterClass != null && type != null && label != null) {
			return new QueryParameter(name, parameterClass, type, label);
		}
		logger.error("Failed to load parameters in query.");
		throw new IllegalArgumentException("Query parameter was missing required information.");
	}

	/**
	 * One query to export: its counter index, name, raw SPARQL (a string template when it has
	 * parameters), description and ordered parameters. The index fixes both its file names and its
	 * resource URI.
	 */
	private class QueryInfo {
		private final int index;
		private final String name;
		private final String sparql;
		private final List<QueryParameter> parameters = new ArrayList<QueryParameter>();
		private String description;

		private QueryInfo(int index, String name, String sparql) {
			this.index = index;
			this.name = name;
			this.sparql = sparql;
			this.description = "";
		}

		private void setDescription(String description) {
			this.description = description;
		}

		private void addParameter(QueryParameter parameter) {
			parameters.add(parameter);
		}

		private int getIndex() {
			return this.index;
		}

		private String getName() {
			return this.name;
		}

		private String getSparql() {
			return this.sparql;
		}

		/**
		 * Returns a read-only view, so parameters can only be added through addParameter.
		 */
		private List<QueryParameter> getParameters() {
			return Collections.unmodifiableList(parameters);
		}

		private String getDescription() {
			return this.description;
		}
	}

	/**
	 * A parameter with its template attribute name, resolved type and label. For enum parameters
	 * the label also names the enum query they use.
	 */
	private class QueryParameter {
		private final String name;
		private final ParameterType type;
		private final String label;

		private QueryParameter(String name, String parameterClass, String type, String label) {
			this.name = name;
			// The type is null when the class is unknown, and later code must tolerate that.
			this.type = ParameterType.get(parameterClass, type);
			this.label = label;
		}

		private String getName() {
			return this.name;
		}

		private ParameterType getType() {
			return this.type;
		}

		private String getLabel() {
			return label;
		}

	}

	/**
	 * The order matters: enum queries must be loaded before query files are written, since
	 * createQueryFiles and createReportDefinitionFiles both read enumInfoMap.
	 */
	void createImportFiles() throws Exception {
		createEnumQueryFiles();
		createQueryFiles();
		createReportDefinitionFiles();
	}

	/**
	 * Loads the sample enumeration file, then the custom one, when each exists. A custom
	 * enumeration with the same label replaces the sample one in enumInfoMap.
	 */
	private void createEnumQueryFiles() throws ParserConfigurationException, 
		SAXException, IOException {
		File relmSampleEnumFile = new File(importFolder, "sample.enumeration");
		if (relmSampleEnumFile.exists()) {
			addEnumFile(relmSampleEnumFile);
		}
		File relmCustomEnumFile = new File(importFolder, "custom.enumeration");
		if (relmCustomEnumFile.exists()) {
			addEnumFile(relmCustomEnumFile);
		}
	}
	/**
	 * Builds one SPARQL VALUES query per enumeration element, with ?label as the member label and
	 * ?value as its substitution. It adds the query to enumInfoMap only when at least one member
	 * is usable.
	 */
	private void addEnumFile(File enumFile) throws ParserConfigurationException, 
		SAXException, IOException {
		try {
			DocumentBuilder builder = XmlDocument.createNewBuilder();

			Document doc = builder.parse(enumFile);
			XmlDocument xml = new XmlDocument(doc);

			NodeList enumerationList = xml.query("//enumeration");
			for(int i = 0; i < enumerationList.getLength(); i++) {
				Node enumerationNode = enumerationList.item(i);
				// Only the first label child names the enumeration; one without a label is
				// ignored.
				NodeList labelList = xml.query(enumerationNode, "label[1]");
				if(labelList.getLength() > 0) {
					String label = labelList.item(0).getTextContent();
					boolean existsEnumMember = false;
					StringBuilder sparql = new StringBuilder(
						"select ?label ?value where{values(?label ?value){");

					NodeList memberList = xml.query(enumerationNode, "members/member");
					for(int memberIndex=0; memberIndex < memberList.getLength(); memberIndex++) {
						Node member = memberList.item(memberIndex);
						NodeList keyList = xml.query(member, "label[1]");
						String key = null;
						if(keyList.getLength() > 0) {
							key = keyList.item(0).getTextContent();
						}
						NodeList valueList = xml.query(member, "substitution[1]");
						String value = null;
						if(valueList.getLength() > 0) {
							value = valueList.item(0).getTextContent();
						}
						// A member needs a non-empty label and a present substitution (which may
						// be empty); other members are dropped silently.
						if(key != null && key.length() > 0 && value != null) {
							// A member labeled High with substitution 1 appends ("High" "1"),
							// giving select ?label ?value where{values(?label ?value){("High"
							// "1")}} when it is the only member. The text is inserted without
							// escaping.
							sparql.append(
								new StringBuilder("(\"").append(key).append("\"")
									.append(" \"").append(value).append("\")").toString());
							existsEnumMember = true;
						}
					}
					sparql.append("}}");

					// Empty enum is not allowed
					if(existsEnumMember) {
						// The enum label becomes the query's name, and so its title in the
						// exported query RDF.
						QueryInfo enumInfo = new QueryInfo(queryCounter++, label, sparql.toString());
						enumInfoMap.put(label, enumInfo);
					}
				}
			}
		} catch (ParserConfigurationException e) {
			logger.error("Failed to load queries.", e);
			throw e;
		} catch (SAXException e) {
			logger.error("Failed to load queries.", e);
			throw e;
		} catch (IOException e) {
			logger.error("Failed to load queries.", e);
			throw e;
		}
	}

	/**
	 * Writes relm_query_N.ttl for each enum query referenced by an enum parameter, then for each
	 * parsed query. A failure for one query is recorded and the loop goes on, so the other files
	 * are still written. The first recorded exception is thrown at the end.
	 */
	private void createQueryFiles() throws Exception {
		List<Exception> exceptions = new ArrayList<Exception>();

		List<QueryInfo> listForQueryFile = new ArrayList<QueryInfo>();
		// Enum queries should be created first. So add enum info first.
		for(QueryInfo queryInfo : queryInfoSet) {
			// An enum query is written only when some parameter of type ENUMERATION has a label
			// matching an enumeration label. Unreferenced enumerations produce no file.
			for (QueryParameter queryParameter : queryInfo.getParameters()) {
				if(queryParameter.getType() == ParameterType.ENUMERATION) {
					if(enumInfoMap.containsKey(queryParameter.getLabel())) {
						listForQueryFile.add(enumInfoMap.get(queryParameter.getLabel()));
					}
				}
			}
		}
		// Regular queries follow the enum queries in the write order.
		listForQueryFile.addAll(queryInfoSet);

		for (QueryInfo queryInfo : listForQueryFile) {
			String queryRdf = null;
			try {
				// Any exception from building one query's RDF, including failure to parse its
				// rendered SPARQL, is kept and that query is skipped.
				queryRdf = getQueryInfoExportRdf(queryInfo);
			} catch (Exception e) {
				exceptions.add(e);

				continue;
			}

			// Empty or null RDF counts as a failure and is reported as InfoInsufficientException
			// naming the query.
			if (queryRdf != null && queryRdf.length() > 0) {
				// The content is a fixed comment header, a blank line, then the Turtle text, with
				// CRLF line endings in the header.
				StringBuilder queryRdfBuilder = new StringBuilder()
					.append("##############################################################################").append("\r\n")
					.append("# Licensed Materials - Property of IBM").append("\r\n")
					.append("# (c) Copyright IBM Corporation 2015. All Rights Reserved.").append("\r\n")
					.append("# ").append("\r\n")
					.append("# Note to U.S. Government Users Restricted Rights:").append("\r\n")
					.append("# Use, duplication or disclosure restricted by GSA ADP Schedule").append("\r\n")
					.append("# Contract with IBM Corp.").append("\r\n")
					.append("###############################################################################\r\n")
					.append("\r\n")
					.append(queryRdf);
				// The index gives the file name, for example index 3 writes
				// queries/relm_query_3.ttl.
				String fileName = new StringBuilder("relm_query_").append(queryInfo.getIndex()).toString();

				File file = new File(queryFolder, new StringBuilder(fileName).append(".ttl").toString());
				FileUtils.writeToFile(file.getAbsolutePath(), queryRdfBuilder.toString());
			} else {
				exceptions.add(new InfoInsufficientException(
						new StringBuilder("Generating query rdf for ")
							.append(queryInfo.getName()).append(" failed.").toString()));
			}
		}

		// Only the first failure surfaces; later ones are dropped after all files have been
		// attempted.
		if(!exceptions.isEmpty()) {
			throw exceptions.get(0);
		}
	}

	/**
	 * Mirrors createQueryFiles for report definitions, covering only parsed queries and not enum
	 * queries. Files go to reportDefinitions/relm_reportDefinition_N.ttl using the same index as
	 * the matching query file.
	 */
	private void createReportDefinitionFiles() throws Exception {
		List<Exception> exceptions = new ArrayList<Exception>();

		// The loop collects failures, continues with the remaining queries, and rethrows the first
		// failure after the loop.
		for (QueryInfo queryInfo : queryInfoSet) {
			String reportDefinitionRdf = null;
			try {
				reportDefinitionRdf = getReportDefinitionBeanExportRdf(queryInfo);
			} catch (Exception e) {
				exceptions.add(e);

				continue;
			}

			if (reportDefinitionRdf != null && reportDefinitionRdf.length() > 0) {
				StringBuilder reportDefinitionRdfBuilder = new StringBuilder()
					.append("##############################################################################").append("\r\n")
					.append("# Licensed Materials - Property of IBM").append("\r\n")
					.append("# (c) Copyright IBM Corporation 2015. All Rights Reserved.").append("\r\n")
					.append("# ").append("\r\n")
					.append("# Note to U.S. Government Users Restricted Rights:").append("\r\n")
					.append("# Use, duplication or disclosure restricted by GSA ADP Schedule").append("\r\n")
					.append("# Contract with IBM Corp.").append("\r\n")
					.append("###############################################################################\r\n")
					.append("\r\n")
					.append(reportDefinitionRdf);
				String fileName = new StringBuilder("relm_reportDefinition_").append(queryInfo.getIndex()).toString();

				File file = new File(reportDefinitionFolder, new StringBuilder(fileName).append(".ttl").toString());
				FileUtils.writeToFile(file.getAbsolutePath(), reportDefinitionRdfBuilder.toString());
			} else {
				exceptions.add(new InfoInsufficientException(
						new StringBuilder("Generating report definition rdf for ")
						.append(queryInfo.getName()).append(" failed.").toString()));
			}
		}

		if(!exceptions.isEmpty()) {
			throw exceptions.get(0);
		}
	}

	/**
	 * Builds a fresh RDF model for one query, serializes it as Turtle and returns it. The query
	 * resource URI ends in the query index and points to a fixed endpoint resource. Its result
	 * variables come from rendering the template with dummy parameter values and parsing the
	 * outcome.
	 */
	private String getQueryInfoExportRdf(QueryInfo queryInfo) throws SGGeneralException {
		Model model = ModelFactory.createDefaultModel();
		Resource queryResource = model.createResource(
				new StringBuilder("http://sample.com/SPARQL_Gateway/query/")
					.append(String.valueOf(queryInfo.getIndex())).toString());
		queryResource.addProperty(RDF.type, GW.Query);
		Resource endpointResource = model.createResource("http://sample.com/SPARQL_Gateway/endpoint/LQE");
		
		// get query variables for current query
		List<String> vars = getVarsFromQueryString(queryInfo);
		
		// Each result variable becomes a string-typed Variable resource whose fragment is
		// S-VARIABLE_ plus the name. Its position is 1-based, so the first variable of [a, b] gets
		// 1 and b gets 2.
		if (vars != null) {
			for (int i = 0; i < vars.size(); i++) {
				String var = vars.get(i);
	
				Resource varResource = model.createResource(
						new StringBuilder(queryResource.getURI())
							.append("#S-VARIABLE_").append(var).toString());
				queryResource.addProperty(GW.hasVariable, varResource);
				varResource.addProperty(RDF.type, GW.Variable);
				varResource.addProperty(RDFS.label, var);
				varResource.addProperty(GW.hasDatatype, XSD.xstring);
				varResource.addProperty(GW.metamodelId, "");
				varResource.addProperty(GW.position, model.createTypedLiteral(i + 1));
				varResource.addProperty(DCTerms.identifier, var);
			}
		}
		
		// A query with parameters is stored as a template to be filled at run time; one without
		// parameters is stored as a plain query.
		boolean hasParameter = !queryInfo.getParameters().isEmpty();
		
		if (hasParameter) {
			queryResource.addProperty(GW.isTemplate, "true");
			queryResource.addProperty(GW.sparqlTemplate, queryInfo.getSparql());
		} else {
			queryResource.addProperty(GW.isTemplate, "false");
			queryResource.addProperty(GW.sparqlQuery, queryInfo.getSparql());
		}
		
		queryResource.addProperty(GW.queriesEndpoint, endpointResource);
		queryResource.addProperty(GW.Visibility, "public");
		queryResource.addProperty(DCTerms.description, queryInfo.getDescription());
		queryResource.addProperty(DCTerms.title, queryInfo.getName());
		
		// A minimal query-builder state with an empty resultColumns array, flagged as manually
		// edited and imported. processQbJsonString fills its columns from the query variables.
		String tmpQueryBuilderOutput = "" +
			"{" +
				"\"QueryBuilder\":{" +
					"\"topPathGroup\":{" +
						"\"group\":{" +
							"\"operation\":\"AND\"," +
							"\"pathsAndGroups\":[" +
								"{" +
									"\"path\":{" +
										"\"conditions\":[" +
											"{" +
												"\"condition\":{" +
													"\"domain\":\"rtc_cm:WorkItem\"," +
													"\"domainLabel\":\"Work Item\"" +
												"}" +
											"}" +
										"]" +
									"}" +
								"}" +
							"]" +
						"}" +
					"}," +
					"\"topFilterGroup\":{" +
						"\"group\":{" +
							"\"operation\":\"AND\"," +
							"\"filtersAndGroups\":[]" +
						"}" +
					"}," +
					"\"resultColumns\":[]," +
					"\"projects\":[]," +
					"\"manualEdit\":\"true\", " +
					"\"importFromRelm\":\"true\"" +
				"}" +
			"}";
		
		// Because resultColumns starts empty and no existing variables are passed, every query
		// variable becomes a new custom column with default naming and type.
		String queryBuilderOutput = processQbJsonString(tmpQueryBuilderOutput, vars, 
			new ArrayList<VariableBean>());
		queryResource.addProperty(GW.queryBuilderOutput, queryBuilderOutput);
		
		String rdf = FileUtils.getRdf(model, "TURTLE");
		
		return rdf;
	}
	
	private String getReportDefinitionBeanExportRdf(QueryInfo queryInfo)
			throws SparqlParseException, InfoInsufficientException, STParseException {
		Model model = ModelFactory.createDefaultModel();
		
		// Every report definition uses the same resource URI; each is serialized into its own
		// file, so they do not collide within a model.
		Resource reportResource = model.createResource("http://sample.com/SPARQL_Gateway/reportdefinition/1");
		reportResource.addProperty(RDF.type, ReportDefinition);
		reportResource.addProperty(GW.Visibility, "private");
		reportResource.addProperty(reportVisualizationKind, TableVisualization);
		reportResource.addProperty(DCTerms.title, queryInfo.getName());
		
		// A single paginated table visualization, 20 rows per page, serves as both the default and
		// the only visualization.
		Resource visualizationTableResource = model.createResource(
			new StringBuilder(reportResource.getURI()).append("#reportvisualization-table").toString());
		visualizationTableResource.addProperty(RDF.type, ReportTableVisualization);
		visualizationTableResource.addProperty(tablePageSize, model.createTypedLiteral(20));
		visualizationTableResource.addProperty(tablePagination, "true");
		reportResource.addProperty(defaultReportVisualization, visualizationTableResource);
		reportResource.addProperty(reportVisualization, visualizationTableResource);
		
		// The tag is added as a subject only when non-empty.
		if(tag != null && tag.length() > 0) {
			reportResource.addProperty(DCTerms.subject, tag);
		}
		
		// Each parameter becomes a required, single-select ReportParameter, numbered from 1 in
		// parameter order. It is bound to its template variable by name and marked as a
		// string-template variable.
		for(int i = 0; i < queryInfo.getParameters().size(); i++) {
			QueryParameter queryParameter = queryInfo.getParameters().get(i);
			
			Resource paramResource = model.createResource(
				new StringBuilder(reportResource.getURI())
					.append("#reportparameter-").append(i + 1).toString());
			reportResource.addProperty(reportParameter, paramResource);
			paramResource.addProperty(RDF.type, ReportParameter);
			paramResource.addLiteral(multiSelect, false);
			
			ParameterType type = queryParameter.getType();
			
			Resource parameterKind = type.getParameterKind();
			// An enum parameter with a loaded enum query is pointed at that query by label, with
			// display variable "label" and subject variable "value" to match the VALUES query.
			// Without one it falls back to TextKind.
			if(queryParameter.getType() == ParameterType.ENUMERATION) {
				if(enumInfoMap.get(queryParameter.getLabel()) != null) {
					paramResource.addProperty(parameterQueryName, queryParameter.getLabel());
					paramResource.addProperty(parameterQueryDisplayNameVariable, "label");
					paramResource.addProperty(parameterQuerySubjectVariable, "value");
				} else {
					parameterKind = null;
				}
			}
			if (parameterKind != null) {
				paramResource.addProperty(SparqlReporting.parameterKind, parameterKind);
			} else {
				paramResource.addProperty(SparqlReporting.parameterKind, SparqlReporting.TextKind);
			}
			paramResource.addProperty(required, "true");
			paramResource.addProperty(DCTerms.title, queryParameter.getLabel());
			paramResource.addProperty(reportQueryVariable, queryParameter.getName());
			paramResource.addProperty(reportQueryVariableKind, SparqlReporting.stringTemplateKind);		
		}
		
		EndpointBean endpointBean = new EndpointBean();
		endpointBean.setDataSourceType("ds.sparql.lqe");

		// get query variables for current query
		List<String> vars = getVarsFromQueryString(queryInfo);
		
		// Each query variable becomes a string data item, positioned from 1 and titled with the
		// variable name. It is attached to both the report and the table, so the table shows every
		// variable as a column.
		for (int i = 0; i < vars.size(); i++) {
			String var = vars.get(i);
			
			Resource dataItemResource = model.createResource(
				new StringBuilder(reportResource.getURI())
					.append("#reportdataitem-").append(i + 1).toString());
			reportResource.addProperty(reportQueryDataItem, dataItemResource);
			visualizationTableResource.addProperty(reportQueryDataItem, dataItemResource);
			dataItemResource.addProperty(RDF.type, ReportQueryDataItem);
			dataItemResource.addProperty(dataItemPosition, model.createTypedLiteral(i + 1));
			dataItemResource.addProperty(dataItemType, XSD.xstring);
			dataItemResource.addProperty(reportQueryDisplayValueVariable, var);
			
			dataItemResource.addProperty(DCTerms.title, var);
		}
		// The report refers to its query by name, which is the title given to the query resource.
		reportResource.addProperty(reportQueryName, queryInfo.getName());
		
		String rdf = FileUtils.getRdf(model, "TURTLE");
		
		return rdf;
	}
	
	/**
	 * Renders the SPARQL template with a dummy value per parameter so the result parses as a
	 * concrete query, then returns the projected variable names found by the parser. Parameters
	 * whose type resolved to null are left unset.
	 */
	private static List<String> getVarsFromQueryString(QueryInfo queryInfo)
			throws STParseException, SparqlParseException, InfoInsufficientException {
		StringTemplate st = StringtemplateUtil.getTemplate(queryInfo.getSparql());
		
		Map<String, Object> attributeMap = new HashMap<String, Object>();
		for (QueryParameter param : queryInfo.getParameters()) {
			ParameterType paramType = param.getType();
			if(paramType == null)
				continue;
			switch(param.getType()) {
			// Dummy values follow the type: true for booleans, a fixed date-time string for the
			// date types, 1 for numbers and a placeholder user for CURRENTUSER.
			case BOOLEAN:
				attributeMap.put(param.getName(), true);
				break;
			case DATE:
			case CURRENTDATE:
			case CURRENTDATETIME:
			case CURRENTTIME:
				attributeMap.put(param.getName(), "2015-01-01T00:00:00.0Z");
				break;
			case NUMBER:
				attributeMap.put(param.getName(), 1);
				break;
			case ENUMERATION:
				// Empty string can be set to enum
				attributeMap.put(param.getName(), "");
				break;
			case CURRENTUSER:
				attributeMap.put(param.getName(), RelmQueryUtils.DUMMY_USER);
				break;
			// ARTIFACT, PROJECT_AREA and STRING parameters get their own name as the value.
			default:
				attributeMap.put(param.getName(), param.getName());
			}
		}
		// Attributes are set only after all values are collected, in one call.
		st.setAttributes(attributeMap);
		
		String sparql = st.toString();
		logger.debug(new StringBuilder("Sparql replaced with dummy parameters: \n")
			.append(sparql).toString());
		
		EndpointBean endpointBean = new EndpointBean();
		endpointBean.setDataSourceType("ds.sparql.lqe");

		// Parse failures surface as SparqlParseException or InfoInsufficientException to the
		// caller, which records them as failures for that query.
		List<String> vars = Utils.getVarsFromQueryString(sparql, endpointBean);
		return vars;
	}
	
	/**
	 * Brings a query-builder JSON document in line with the query's variables. It drops result
	 * columns whose variable is no longer in the query, then appends a custom column for each
	 * query variable not yet covered. Those new columns take name, label and type from
	 * existingVariables when a case-insensitive name match exists. The passed queryVariables list
	 * is modified in place.
	 */
	private String processQbJsonString(String qbJsonString, List<String> queryVariables,
			List<VariableBean> existingVariables) throws SGGeneralException {
		String updatedQbJsonString = qbJsonString;

		JsonFactory factory = new JsonFactory();
		JsonParser parser = null;
		ObjectMapper mapper = null;

		JsonNode rootNode = null;

		// A malformed input string is reported as ModelHandleException, so mapper is always set
		// when the code below runs.
		try {
			parser = factory.createJsonParser(new StringReader(qbJsonString));
			mapper = new ObjectMapper(factory);
			rootNode = mapper.readTree(parser);
		} catch (JsonParseException e) {
			throw new ModelHandleException(e.getMessage());
		} catch (IOException e) {
			throw new ModelHandleException(e.getMessage());
		}

		// The input must have a QueryBuilder object holding a resultColumns array; anything else
		// fails with a cast or null error.
		ObjectNode root = (ObjectNode) rootNode;
		ObjectNode qbNode = (ObjectNode) root.get("QueryBuilder");

		ArrayNode columns = (ArrayNode) qbNode.get(QueryBuilderConstants.resultColumns);

		List<Integer> columnsToRemove = new ArrayList<Integer>();

		for (int i = 0; i < columns.size(); i++) {

			JsonNode column = columns.get(i).get(QueryBuilderConstants.resultColumn);

			if (column != null) {

				JsonNode variableNameObj = column.get(QueryBuilderConstants.variableName);
				String variableName = null;
				if (variableNameObj != null) {
					variableName = variableNameObj.getTextValue();
				} else {
					variableName = "";
				}

				// Searches the query variables from the end, ignoring case; the index stays at -1
				// when nothing matches.
				int queryVariableIndex = queryVariables.size() - 1;
				for (; queryVariableIndex >= 0; queryVariableIndex--) {
					String queryVariableName = queryVariables.get(queryVariableIndex);
					if (queryVariableName.equalsIgnoreCase(variableName))
						break;
				}
				// variable exist in sparql query remove it from list
				if (queryVariableIndex >= 0) {
					// Removing the matched variable leaves only uncovered variables to be added as
					// new columns below.
					queryVariables.remove(queryVariableIndex);
				} else { // remove variable from columns
					// Columns without a variable name compare against the empty string, so they
					// are removed unless a query variable is literally empty.
					columnsToRemove.add(new Integer(i));
				}
			}
		}

		// now remove columns that are not in query anymore
		for (int i = columnsToRemove.size() - 1; i >= 0; i--) {
			// Removal runs from the highest index down so earlier indices stay valid; for example,
			// removing columns 1 and 3 takes 3 first, then 1.
			int columnIndex = columnsToRemove.get(i).intValue();
			// column does not exist in sparql query, remove it from columns
			columns.remove(columnIndex);
		}

		// Stays null when there are no existing variables, so every new column then uses the
		// variable name and the default XSD type name.
		Map<String, VariableBean> existingVarMap = null;
		if (existingVariables != null && existingVariables.size() > 0) {
			existingVarMap = new HashMap<String, VariableBean>();
			for (VariableBean variable : existingVariables) {
				String key = variable.getName().toLowerCase(Locale.ENGLISH);
				existingVarMap.put(key, variable);
			}
		}

		// now add new variables to columns
		for (String variableName : queryVariables) {

			// Lower-casing with a fixed locale matches the keys built above regardless of the
			// default locale.
			String key = variableName.toLowerCase(Locale.ENGLISH);

			VariableBean var = (existingVarMap != null) ? existingVarMap.get(key) : null;

			ObjectNode column = mapper.createObjectNode();
			column.put(QueryBuilderConstants.id, QueryBuilderConstants.CustomColumnId);
			column.put(QueryBuilderConstants.filterLabel, (var != null) ? var.getName() : variableName);
			column.put(QueryBuilderConstants.domain, QueryBuilderConstants.CustomDomain);
			column.put(QueryBuilderConstants.domainLabel, QueryBuilderConstants.CustomDomainLabel);
			column.put(QueryBuilderConstants.customLabel, (var != null) ? var.getLabel() : variableName);
			column.put(QueryBuilderConstants.variableName, (var != null) ? var.getName() : variableName);
			column.put(QueryBuilderConstants.variableType, (var != null) ? var.getType()
					: XSDTypeMap.getInstance().getDefaultTypeName());

			ObjectNode resultColumn = mapper.createObjectNode();
			resultColumn.put(QueryBuilderConstants.resultColumn, column);
			// Each new column is wrapped in its own resultColumn object and appended after the
			// retained columns.
			columns.add(resultColumn);
		}

		// The modified tree is written back to a string; a write failure also becomes
		// ModelHandleException.
		try {
			StringWriter w = new StringWriter();
			JsonGenerator generator = factory.createJsonGenerator(w);
			mapper.writeTree(generator, rootNode);

			updatedQbJsonString = w.toString();
		} catch (JsonParseException e) {
			throw new ModelHandleException(e.getMessage());
		} catch (IOException e) {
			throw new ModelHandleException(e.getMessage());
		}

		return updatedQbJsonString;
	}
}
