/*
 * Wraps one report definition held as a Jena RDF model. The constructors parse text (Turtle by
 * default) against the definition URL, which serves as both base URI and subject, and copy title,
 * description, creator, dates, tags and visibility into the inherited bean fields. Validation has
 * three layers: an rdf:type check, ReportDefValidation, and an optional reportNameID uniqueness
 * check against a store. A failure clears hasValidModel and records invalidSource plus error text.
 * Before saving, fixupModel rewrites query names into query URLs. A locale-filtered copy of the
 * model is built lazily for JSON and localized fields. Drill-down settings are derived from
 * visualizations and query-builder JSON.
 */
package com.ibm.team.integration.reporting.model.beans;

import com.hp.hpl.jena.n3.turtle.TurtleParseException;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.team.integration.reporting.common.beans.IndividualResourceBean;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.exceptions.STParseException;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.exportimport.ReportDefinitionImportHelper;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.stores.BeanActionHandler;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.stores.TDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.ConfigurationUtil;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.integration.reporting.model.utils.RelmQueryUtils;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.model.validation.ReportDefValidation;
import com.ibm.team.integration.reporting.model.validation.ReportValidationBasic;
import com.ibm.team.integration.reporting.model.vocabulary.GW;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;

import de.dfki.km.json.JSONUtils;
import de.dfki.km.json.jsonld.JSONLD;
import de.dfki.km.json.jsonld.JSONLDProcessingError;
import de.dfki.km.json.jsonld.impl.JenaJSONLDSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;



/**
 * State is split between the parsed model and cached bean fields. Many accessors read
 * reportDefinitionModel without a null check, so they need a bean whose constructor received
 * non-empty text.
 */
public class ReportDefinitionBean extends IndividualResourceBean {

	private static Logger repDefBnLogger = Logger.getLogger(ReportDefinitionBean.class.getName());

	public static final String langTurtle = "TURTLE";
	public static final String langNTriple = "N-TRIPLE";
	public static final String defaultGwURI = "http://sample.com/SPARQL_Gateway/";
	public static final String defaultURIPrefix = "http://sample.com/SPARQL_Gateway/reportdefinition/";
	/**
	 * Base URI used by the one-argument constructor. basicModelCheck compares against this exact
	 * text to tell when the input named its own definition subject.
	 */
	public static final String defaultURI = "http://sample.com/SPARQL_Gateway/reportdefinition/1";

	/**
	 * Properties whose literal values are filtered per locale in buildLanguageModel. Any statement
	 * whose predicate is not in this set is copied to the language model unchanged.
	 */
	public static Set<Property> langPropeties = new HashSet<Property>();
	static {
		langPropeties.add(DCTerms.title);
		langPropeties.add(DCTerms.description);
		langPropeties.add(DCTerms.subject);
	}

	/**
	 * Stays null when the constructor gets null or empty text, or when the copy constructor is
	 * used. readToModel replaces it with a new model on every call.
	 */
	protected Model reportDefinitionModel = null;
	/**
	 * Subject URI of the definition resource and base URI for parsing. Every lookup in this class
	 * goes through getResource on this value.
	 */
	protected String reportDefinitionURL = "";
	/**
	 * Set to true only at the end of a fully successful constructor. Every later check can only
	 * clear it, and nothing in this class sets it back to true.
	 */
	private boolean hasValidModel = false;
	/**
	 * True only when the definition URL ends in a positive numeric index.
	 * replaceReportDefinitionURL refuses to run without it.
	 */
	private boolean hasIndex = false;
	private String missingInformation = "";
	private String validationErrorInfo = "";
	private String invalidSource = "";
	private String lastParseErrorMsg = "";
	private Exception lastParseErrorException = null;
	/**
	 * Raw input text. It is copied into invalidSource whenever a validation layer fails, so the UI
	 * can show what the user submitted.
	 */
	private String originalReportDefinition = null;
	/**
	 * Null until replaceQueryNamesWithUris reaches the rewrite step, then reset to empty. After
	 * that it accumulates "-> property: name" entries for each name that could not be resolved.
	 */
	private String queryNameError = null;
	/**
	 * When true, getTurtle and getTurtle4UI return copiedTurtle verbatim. No model is parsed for
	 * such a bean.
	 */
	private boolean copy = false;
	private String copiedTurtle;
	/**
	 * Null means no locale, and getLocale maps it to an empty string. An empty locale keeps only
	 * untagged localized literals in the language model.
	 */
	private String locale;
	/**
	 * Built on first use by buildLanguageModel. setLocale closes and rebuilds it; nothing else
	 * resets it.
	 */
	private Model reportDefinitionModelLang;
	private ReportDefinitionImportHelper importHelper;
	/**
	 * Passed to ReportDefValidation, ConfigurationUtil and StringUtils, so validation and copy
	 * naming can use request-specific data.
	 */
	private HttpServletRequest request;

	/**
	 * A null String resolves to the String,String overload. The model therefore stays null,
	 * identifier stays 0 from the super call's default, and hasValidModel stays false.
	 */
	public ReportDefinitionBean() {
		this(null, null);
	}

	/**
	 * Stores the text without parsing it. The model stays null, so only getTurtle and getTurtle4UI
	 * give meaningful results on such a bean.
	 */
	public ReportDefinitionBean(String reportDefinitionTurtle, boolean copy) {
		super("", "", 0, "");
		this.copy = copy;
		this.copiedTurtle = reportDefinitionTurtle;
	}

	public ReportDefinitionBean(String reportDefinitionTurtle) {
		this(reportDefinitionTurtle, defaultURI);
	}

	public ReportDefinitionBean(String reportDefinitionTurtle, String reportDefinitionURL) {
		this(reportDefinitionTurtle, reportDefinitionURL, langTurtle);
	}

	/**
	 * Steps run in order: detect an index in the URL, parse, force the identifier from that index,
	 * copy metadata into fields, then default the visibility. Returning early at any step leaves
	 * hasValidModel false.
	 */
	public ReportDefinitionBean(String reportDefinition, String reportDefinitionURL,
			String reportDefinitionFormat) {
		super("", "", 0, "");
		this.reportDefinitionURL = reportDefinitionURL;
		identifier = -1;
		originalReportDefinition = reportDefinition;

		// Empty input is not a parse error. lastParseErrorMsg stays empty and identifier stays -1.
		if (reportDefinition == null || reportDefinition.length() == 0) {
			hasValidModel = false;
			return;
		}

		/**
		 * check from reportDefURL constructed from index, e.g.
		 * http://sample.com/SPARQL_Gateway/reportdefinition/123
		 */
		int iID = -1;
		try {
			// A non-numeric tail throws NumberFormatException, which only clears hasIndex instead
			// of aborting construction. Zero or a negative index also leaves hasIndex false.
			iID = SR_Utils.urlWithExtensionToIndex(reportDefinitionURL);
			if (iID > 0) {
				hasIndex = true;
			}
		}
		catch (NumberFormatException e) {
			hasIndex = false;
		}

		// read inputString to model
		if (!readToModel(reportDefinition, reportDefinitionURL, reportDefinitionFormat)) {
			hasValidModel = false;
			return;
		}

		// The URL must match the subject used in the parsed text. If it does not, the lookups
		// below find no properties and basicModelCheck later fails on rdf:type.
		Resource repdef = reportDefinitionModel.getResource(reportDefinitionURL);
		if (repdef == null) {
			hasValidModel = false;
			return;
		}

		if (hasIndex) {
			// update the report definition model identifier if index contentd in
			// reportDefinitionURL
			repdef.removeAll(DCTerms.identifier);
			repdef.addProperty(DCTerms.identifier, Integer.toString(iID));
			identifier = iID;
		}

		if (repdef.hasProperty(DCTerms.title)) {
			title = repdef.getProperty(DCTerms.title).getObject().toString();
		}
		if (repdef.hasProperty(DCTerms.description)) {
			description = repdef.getProperty(DCTerms.description).getObject().toString();
		}
		if (repdef.hasProperty(SparqlReporting.modifiedBy)) {
			modifiedBy = repdef.getProperty(SparqlReporting.modifiedBy).getObject().toString();
		}
		if (repdef.hasProperty(DCTerms.modified)) {
			modified = repdef.getProperty(DCTerms.modified).getString();
		}
		if (repdef.hasProperty(DCTerms.creator)) {
			// Besides returning the creator text, getCleanedCreator rewrites a literal creator
			// into a resource node in the model.
			creator = getCleanedCreator();
		}
		if (repdef.hasProperty(DCTerms.created)) {
			created = repdef.getProperty(DCTerms.created).getString();
		}
		// The set collects subject literals in every language, in iteration order, with equal
		// literals merged. addAndUpdateTags and removeAndUpdateTags later read this set back
		// through getAllLangTagLiterals.
		LinkedHashSet<Literal> set = new LinkedHashSet<Literal>();

		if (repdef.hasProperty(DCTerms.subject)) {
			StmtIterator stmtIter = repdef.listProperties(DCTerms.subject);
			while (stmtIter.hasNext()) {
				Statement stmt = stmtIter.next();
				set.add(stmt.getLiteral());
			}
			setAllLangTagLiterals(set);
		}
		if (repdef.hasProperty(GW.Visibility)) {
			setVisibility(repdef.getProperty(GW.Visibility).getObject().toString());
		}
		else {
			// Writing the inherited default into the model makes every later serialization carry
			// an explicit visibility.
			repdef.addProperty(GW.Visibility, getVisibility());
		}

		hasValidModel = true;
		return;
	}

	/**
	 * Each call first replaces reportDefinitionModel with a new empty model, and the previous
	 * model is discarded. Returns false after recording the failing source and message. The
	 * finally block releases the critical section on every path.
	 */
	private boolean readToModel(String reportDefinition, String reportDefinitionURL,
			String reportDefinitionFormat) {
		reportDefinitionModel = ModelFactory.createDefaultModel();
		try {
			reportDefinitionModel.enterCriticalSection(true);
			reportDefinitionModel.read(new ByteArrayInputStream(reportDefinition.getBytes("UTF-8")),
					reportDefinitionURL, reportDefinitionFormat);
		}
		catch (UnsupportedEncodingException e) {
		}
		catch (TurtleParseException e) {
			// Both parse-failure branches record the same three fields. Only the log text differs.
			repDefBnLogger.info("Turtle Parse Exception caught parsing report definiton:", e);
			invalidSource = reportDefinition;
			lastParseErrorException = e;
			lastParseErrorMsg = e.getLocalizedMessage();
			hasValidModel = false;
			return false;
		}
		catch (JenaException e) {
			repDefBnLogger.info("Jena Exception caught parsing report definiton:", e);
			invalidSource = reportDefinition;
			lastParseErrorException = e;
			lastParseErrorMsg = e.getLocalizedMessage();
			hasValidModel = false;
			return false;
		}
		finally {
			reportDefinitionModel.leaveCriticalSection();
		}
		return true;
	}

	/**
	 * Adds the standard prefix map plus the dcterms, sr and gw prefixes, so Turtle and RDF/XML
	 * output use short names. It changes the model's own prefix map; N-Triples output ignores
	 * prefixes.
	 */
	public void restorePrefixes() {
		reportDefinitionModel.setNsPrefixes(PrefixMapping.Standard);
		reportDefinitionModel.setNsPrefix("dcterms", "http://purl.org/dc/terms/");
		reportDefinitionModel.setNsPrefix("sr",
				"http://galbenia.net/ns/reporting/sparqlreporting#");
		reportDefinitionModel.setNsPrefix("gw", GW.getURI());
	}

	/**
	 * hasValidModel() runs the full validation, including ReportDefValidation against the request,
	 * before touching the model. doSetCreatorProperties skips those checks.
	 */
	public boolean setCreatorProperties(String userURL) {
		if (!hasValidModel()) {
			return false;
		}
		return doSetCreatorProperties(userURL);

	}

	public boolean doSetCreatorProperties(String userURL) {
		Resource repdef = reportDefinitionModel.getResource(reportDefinitionURL);
		if (repdef == null) {
			hasValidModel = false;
			return false;
		}
		// Creator is stored as a resource, and created as a plain string literal holding the
		// current time in xsd:dateTime lexical form. Any earlier values are removed first, so
		// exactly one of each remains.
		repdef.removeAll(DCTerms.creator);
		repdef.addProperty(DCTerms.creator, reportDefinitionModel.createResource(userURL));
		creator = userURL;
		Calendar calCreated = Calendar.getInstance();
		String dateTimeCreated = DatatypeConverter.printDateTime(calCreated);
		repdef.removeAll(DCTerms.created);
		repdef.addProperty(DCTerms.created, dateTimeCreated);
		created = dateTimeCreated;
		return true;
	}

	/**
	 * If the creator was a literal, its text is re-added as a resource URI with the same text. If
	 * it was already a resource, toString yields its URI and the rewrite adds the same node back.
	 */
	private String getCleanedCreator() {
		String creator = null;
		Resource repdef = reportDefinitionModel.getResource(reportDefinitionURL);
		if (repdef != null && repdef.hasProperty(DCTerms.creator)) {
			creator = repdef.getProperty(DCTerms.creator).getObject().toString();
			repdef.removeAll(DCTerms.creator);
			repdef.addProperty(DCTerms.creator, reportDefinitionModel.createResource(creator));
		}
		return creator;
	}

	/**
	 * Replaces sr:modifiedBy with the user resource and dcterms:modified with the current
	 * timestamp. Both properties end up with exactly one value.
	 */
	public boolean setModifierProperties(String userURL) {
		if (!hasValidModel()) {
			return false;
		}

		Resource repdef = reportDefinitionModel.getResource(reportDefinitionURL);
		if (repdef == null) {
			hasValidModel = false;
			return false;
		}
		repdef.removeAll(SparqlReporting.modifiedBy);
		repdef.addProperty(SparqlReporting.modifiedBy,
				reportDefinitionModel.createResource(userURL));
		creator = userURL;
		Calendar calModified = Calendar.getInstance();
		String dateTimeModified = DatatypeConverter.printDateTime(calModified);
		repdef.removeAll(DCTerms.modified);
		repdef.addProperty(DCTerms.modified, dateTimeModified);
		created = dateTimeModified;
		return true;
	}

	/**
	 * check for existence of mandatory items in the reportDefintion
	 */
	private boolean basicModelCheck() {
		if (reportDefinitionModel == null) {
			return false;
		}
		Resource repdef = reportDefinitionModel.getResource(reportDefinitionURL);
		if (repdef == null) {
			this.hasValidModel = false;
			return false;
		}

		missingInformation = "";
		// only rdf:type is checked here
		if (!repdef.hasProperty(RDF.type, SparqlReporting.ReportDefinition)) {
			// With the default URL, a typed report definition under another subject means the text
			// named its own URI. That case gets a dedicated message instead of a missing-type
			// note. For example, text describing a definition ending in /5 read by the
			// one-argument constructor takes this branch.
			if (reportDefinitionURL
					.equals("http://sample.com/SPARQL_Gateway/reportdefinition/1")) {
				Resource loadedRepDef = FileUtils.getSubject(reportDefinitionModel,
						SparqlReporting.ReportDefinition);
				if (loadedRepDef != null && !repdef.equals(loadedRepDef)) {
					validationErrorInfo = SGSMessages
							.getString("ValidationErrorNonEmptyReportDefUrl");
					return false;
				}
			}
			missingInformation = missingInformation + "->rdf:type  "
					+ SparqlReporting.ReportDefinition.toString() + " ";
			return false;
		}
		return true;
	}

	public boolean hasValidModel() {
		return hasValidModel(false, null);
	}

	/**
	 * The basic check always runs, ReportDefValidation runs only while the model is still valid,
	 * and the name check runs only on request. validationErrorInfo is appended to, never reset, so
	 * repeated calls repeat messages.
	 */
	public boolean hasValidModel(boolean checkNameIDProperty, ITDBResourceStore store) {
		if (!basicModelCheck()) {
			hasValidModel = false;
			invalidSource = originalReportDefinition;
			return false;
		}

		if (hasValidModel && reportDefinitionModel != null) {
			ReportDefValidation validation = new ReportDefValidation(reportDefinitionModel);
			ReportValidationBasic.ValidateResult result = validation.validate(getRequest());
			if (!result.isValid()) {
				hasValidModel = false;
				invalidSource = originalReportDefinition;
				validationErrorInfo += result.getErrors();
			}
		}

		if (checkNameIDProperty) {
			// The store is needed only here. hasUniqueReportNameID casts it to TDBResourceStore.
			if (!hasUniqueReportNameID(store)) {
				hasValidModel = false;
				validationErrorInfo += "reportNameID has to be unique";
			}
		}

		return hasValidModel;
	}

	public boolean hasIndex() {
		return hasIndex;
	}

	public String getMissingInformation() {
		return missingInformation;
	}

	public String getQueryNameError() {
		return queryNameError;
	}

	public String getValidationErrorInfo() {
		return validationErrorInfo;
	}

	public String getReportDefinitionURL() {
		return reportDefinitionURL;
	}

	public String getInvalidSource() {
		return invalidSource;
	}

	public String getInvalidSource4UI() {
		return Utils.getSafeHTMLStr(invalidSource);
	}

	public Exception getLastParseErrorException() {
		return lastParseErrorException;
	}

	public String getLastParseErrorMsg() {
		return lastParseErrorMsg;
	}

	/**
	 * return a beautiful turtle string based on Jena model.
	 */
	public String getTurtle() {
		// A copy bean returns its stored text untouched. Otherwise restorePrefixes changes the
		// model's prefix map before writing.
		if (copy) {
			return copiedTurtle;
		}
		String turtle = "";
		if (reportDefinitionModel != null) {
			restorePrefixes();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				reportDefinitionModel.enterCriticalSection(true);
				reportDefinitionModel.write(out, "TURTLE");
				turtle = out.toString("UTF-8");
			}
			catch (Exception e) {
				// If UTF-8 decoding throws, or the writer fails, whatever bytes were written are
				// decoded with the platform charset instead.
				turtle = out.toString();
			}
			finally {
				reportDefinitionModel.leaveCriticalSection();
			}
		}
		return turtle;
	}

	/**
	 * Same as the instance getTurtle, but it works on any model and sets only the standard,
	 * dcterms and sr prefixes, changing that model's prefix map.
	 */
	public static String getTurtle(Model model) {
		String turtle = "";
		if (model != null) {
			model.setNsPrefixes(PrefixMapping.Standard);
			model.setNsPrefix("dcterms", "http://purl.org/dc/terms/");
			model.setNsPrefix("sr", "http://galbenia.net/ns/reporting/sparqlreporting#");

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				model.enterCriticalSection(true);
				model.write(out, "TURTLE");
				turtle = out.toString("UTF-8");
			}
			catch (Exception e) {
				turtle = out.toString();
			}
			finally {
				model.leaveCriticalSection();
			}
		}
		return turtle;
	}

	public static String getRDF(Model model, String format) {
		// Both JSON format names go to getJSON and skip the prefix setup. Any other name is passed
		// straight to Model.write, such as "RDF/XML", "N-TRIPLE" or "TURTLE".
		if ("RDF/JSON".equalsIgnoreCase(format) || "RDF/JSON-LD".equalsIgnoreCase(format)) {
			return getJSON(model);
		}

		String rdfText = "";
		if (model != null) {
			model.setNsPrefixes(PrefixMapping.Standard);
			model.setNsPrefix("dcterms", "http://purl.org/dc/terms/");
			model.setNsPrefix("sr", "http://galbenia.net/ns/reporting/sparqlreporting#");

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				model.enterCriticalSection(true);
				model.write(out, format);
				rdfText = out.toString("UTF-8");
			}
			catch (Exception e) {
				rdfText = out.toString();
			}
			finally {
				model.leaveCriticalSection();
			}
		}
		return rdfText;
	}

	public String getTurtle4UI() {
		// An invalid bean shows its rejected raw input instead of a serialization. Note that
		// hasValidModel() re-runs validation on each call.
		if (copy || hasValidModel()) {
			return Utils.getSafeHTMLStr(getTurtle());
		}
		else {
			if (invalidSource != null) {
				return getInvalidSource4UI();
			}
		}
		return "";
	}

	/**
	 * Serializes the full model with every language variant.
	 */
	public String getJSON4AllLocales() {
		return getJSON(reportDefinitionModel);
	}

	public String getJSON() {
		// Uses the locale-filtered model, building it on first call. With no locale set, only
		// untagged titles, descriptions and tags appear.
		buildLanguageModel();
		return getJSON(reportDefinitionModelLang);
	}

	/**
	 * JSON-LD is produced from RDF, then simplified, then turned into a string. A null model or a
	 * JSONLDProcessingError yields an empty string.
	 */
	public static String getJSON(Model model) {
		String json = "";
		if (model != null) {
			try {
				JenaJSONLDSerializer serializer = new JenaJSONLDSerializer();
				model.enterCriticalSection(true);
				Object output = JSONLD.fromRDF(model, serializer);
				output = JSONLD.simplify(output);
				json = JSONUtils.toString(output);
			}
			catch (JSONLDProcessingError e) {
			}
			finally {
				model.leaveCriticalSection();
			}
		}
		return json;
	}

	public String getRDFXML() {
		String rdfxml = "";
		if (reportDefinitionModel != null) {
			restorePrefixes();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				reportDefinitionModel.enterCriticalSection(true);
				reportDefinitionModel.write(out, "RDF/XML");
				rdfxml = out.toString("UTF-8");
			}
			catch (Exception e) {
				rdfxml = out.toString();
			}
			finally {
				reportDefinitionModel.leaveCriticalSection();
			}
		}
		return rdfxml;
	}

	public String getNTriples() {
		String ntriple = "";
		if (reportDefinitionModel != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				reportDefinitionModel.enterCriticalSection(true);
				reportDefinitionModel.write(out, "N-TRIPLE");
				ntriple = out.toString("UTF-8");
			}
			catch (Exception e) {
				ntriple = out.toString();
			}
			finally {
				reportDefinitionModel.leaveCriticalSection();
			}
		}
		return ntriple;
	}

	/*
	 * lang : N-TRIPLE, TURTLE
	 */
	public String getRelativeRDF(String lang) {
		String result = "";
		if (langNTriple.equals(lang)) {
			result = getNTriples();
		}
		if (langTurtle.equals(lang)) {
			result = getTurtle();
		}
		if (result.length() > 0) {
			// remove gateway uri prefix
			String uri = getReportDefinitionURL();
			result = result.replace(uri, "");
		}
		return result;
	}

	/*
	 * replace reportdefinition url like http://sample.com/SPARQL_Gateway0/ to
	 * http://sample.com/SPARQL_Gateway1/ or to any another url.
	 */
	public boolean replaceReportDefinitionURL(String newUri) {
		// does not support blank node (which should have no impact here)
		if (!hasValidModel || !hasIndex) {
			return false;
		}
		// check validation of newUri
		int newIndex = -1;
		String[] path = newUri.split("/");
		if (!path[path.length - 2].equals("reportdefinition")) {
			return false;
		}
		newIndex = Utils.urlToIndex(newUri);
		if (newIndex == -1) {
			return false;
		}

		// reload reportDefinitionModel with new URL
		String currentTurtle = getTurtle();
		// The model is rewritten textually, then re-parsed with the new URI as base. The URL and
		// identifier fields change only after that parse succeeds.
		String newTurtle = currentTurtle.replace(getReportDefinitionURL(), newUri);
		if(!readToModel(newTurtle, newUri, langTurtle)){
			return false;
		}
		
		reportDefinitionURL = newUri;
		identifier = newIndex;
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ReportDefinitionBean) {
			ReportDefinitionBean x = (ReportDefinitionBean) obj;
			return x.reportDefinitionModel.isIsomorphicWith(this.reportDefinitionModel);
		}
		return false;
	}

	protected void populateFromMap(Map<String, Object> attributes) {
	}

	/**
	 * Query names are resolved before localized properties are imported from the helper, when a
	 * helper is set.
	 */
	public void fixupModel(String userURL, ITDBResourceStore store)  {
		replaceQueryNamesWithUris(userURL, store);
		if (getImportHelper() != null){
			getImportHelper().importLocalizedProperties();
		}
	}

	// pre-process for persisting report defifition
	private void replaceQueryNamesWithUris(String userURL, ITDBResourceStore store)  {
		if (store == null || userURL == null || reportDefinitionModel == null) {
			return;
		}
		ResIterator titleIter = reportDefinitionModel
				.listResourcesWithProperty(SparqlReporting.reportQueryName);
		ResIterator parameterIter = reportDefinitionModel
				.listResourcesWithProperty(SparqlReporting.parameterQueryName);
		if (!titleIter.hasNext() && !parameterIter.hasNext()) {
			// nothing to process
			return;
		}

		boolean isAdminUser = AppConfiguration.getInstance().isAdminUser(userURL);
		Map<String, String> titleUrlMap = new HashMap<String, String>(); 
		try {
			// For an app URL "A/", query 15 maps to "A/query/15".
			String prefix = AppConfiguration.getInstance().getAppURL() + "query" + "/";
			ListBean listBean = store.getQueryList(null);
			Map<String, String> titleNameMap = new HashMap<String, String>();
			for (ResourceBean bean : listBean.getMembers()) {
				if (!(bean instanceof QueryBean)) {
					continue;
				}
				QueryBean queryBean = (QueryBean)bean;
				// Each list member is reloaded by index before the visibility test and before its
				// name is derived.
				queryBean = store.getQuery(queryBean.getIndex());
				if (!BeanActionHandler.isVisibile(userURL, queryBean, isAdminUser)) {
					continue;
				}
				String title = bean.getTitle();
				String url = prefix + queryBean.getIndex();
				// Title and derived name both map to the same URL. If two visible queries share a
				// title, the one iterated last wins.
				titleUrlMap.put(title, url);
				String name = getQueryName(queryBean);
				titleUrlMap.put(name, url);
				titleNameMap.put(title, name);
			}
			
			// When an import renamed a query's title because that title was taken, the old title
			// and old-style name are pointed at the renamed query. For example, with old title T
			// renamed to T2 whose name is "T2?x", both T and "T?x" map to T2's URL. A name without
			// "?" past its first character adds only the title.
			if (getImportHelper() != null && getImportHelper().getQueryOldNewTitleMap() != null){
				for (ResourceBean bean : listBean.getMembers()) {
					if (bean instanceof QueryBean) {
						String title = bean.getTitle();
						// if title used by query is changed during import (if there are already a query with the same title)
						String newTitle = getImportHelper().getQueryOldNewTitleMap().get(title);
						if (newTitle != null){
							// then the old name used by the old title should point to the new url 
							String newUrl = titleUrlMap.get(newTitle);
							if (newUrl != null){
								titleUrlMap.put(title, newUrl);
								String newName = titleNameMap.get(newTitle);
								int ix = newName.indexOf("?");
								if (ix > 0){
									String nameInImport = title + newName.substring(ix);
									titleUrlMap.put(nameInImport, newUrl);
								}
							}
						}								
					}
				}
			}
		}
		catch(Exception e){
			return;
		}

		queryNameError = "";
		// Both calls always run, so errors for both properties accumulate in queryNameError. The
		// report query is rewritten first; this matters because the configuration-picker branch
		// reads the report query URL from the model.
		boolean b1 = replaceQueryNamesWithUrisInResource(titleUrlMap, SparqlReporting.reportQueryName, SparqlReporting.reportQuery, store);
		boolean b2 = replaceQueryNamesWithUrisInResource(titleUrlMap, SparqlReporting.parameterQueryName, SparqlReporting.parameterQuery, store);
		if (!b1 || !b2) {
			hasValidModel = false;
			invalidSource = originalReportDefinition;
		}
	}
	
	/**
	 * With an import helper that has a title-to-name map, names are computed once per title and
	 * cached in that map. With variables enabled, a RELM template query has its SPARQL filled with
	 * dummy data before the name is derived; this changes the template on the QueryBean in memory.
	 * Without variables, the title is the name.
	 */
	private String getQueryName(QueryBean queryBean) {
		if (getImportHelper() != null){
			Map<String, String> queryTitleToNameMap = getImportHelper().getQueryTitleToNameMap();
			if (queryTitleToNameMap != null){
				String title = queryBean.getTitle();
				String name = queryTitleToNameMap.get(title);
				if (name == null){
					if (getImportHelper().useVarsInQueryName()){
						if (queryBean.isRelmQuery() && queryBean.isTemplate()) {
							try {
								String replacedSparql = RelmQueryUtils.getSparqlReplacedWithDummyData(this, queryBean);
								queryBean.setQueryStringTemplate(replacedSparql);
							} catch (STParseException e) {
								repDefBnLogger.debug("Jena Exception caught parsing report definiton:", e);
							}
						}
						name = FileUtils.getQueryName(queryBean);
					}
					else {
						name = title;
					}
					queryTitleToNameMap.put(title, name);
				}
				return name;
			}
		}
		return FileUtils.getQueryName(queryBean);
	}


	/**
	 * Frame 1 of a fresh stack trace is the calling method. The result is that caller's file and
	 * line formatted as "(File.java:N)", used to prefix error logs.
	 */
	private String errInfo(){
	  StackTraceElement e = (new Exception()).getStackTrace()[1];
	  return String.format("(%s:%s)", e.getFileName(),e.getLineNumber());
	}

	/**
	 * Handles every resource carrying the name property. Resolved names are swapped for a URL
	 * resource. Unresolved names stay in place, get added to queryNameError, and make the result
	 * false. Only the first name value of each resource is read.
	 */
	private boolean replaceQueryNamesWithUrisInResource(Map<String, String> titleUrlMap, Property queryNameProp, Property queryUrlProp, ITDBResourceStore store) {
		boolean result = true;
		ResIterator iter = reportDefinitionModel.listResourcesWithProperty(queryNameProp);
		while (iter.hasNext()) {
			Resource res = iter.next();
			String queryName = res.getProperty(queryNameProp).getObject().toString();
			if (queryNameProp == SparqlReporting.parameterQueryName) {
				Resource parameterKind = res.getPropertyResourceValue(SparqlReporting.parameterKind);
				Resource paramQueryKind = res.getPropertyResourceValue(SparqlReporting.reportQueryVariableKind);
				// Metamodel parameters need no lookup. The default gateway base prefix in the name
				// is replaced by the app URL, and the result becomes the query URL.
				if (SparqlReporting.MetamodelKind.equals(parameterKind)) {
					res.removeAll(queryNameProp);
					String appUrl = AppConfiguration.getInstance().getAppURL();
					String queryUrl = queryName.replace("http://sample.com/SPARQL_Gateway/", appUrl);
					
					res.addProperty(queryUrlProp, reportDefinitionModel.createResource(queryUrl));
					continue;
				}
				else if (SparqlReporting.ConfigurationPickerKind.equals(paramQueryKind)) {
					// The name is removed before the picker lookup. If the data source is not
					// configuration-aware, has no picker query, or throws, the parameter is left
					// with neither a name nor a query URL.
					res.removeAll(queryNameProp);
					try {
						EndpointBean dataSource = null;
							QueryBean reportQuery = getReportQuery(store);
							if (reportQuery != null)
								dataSource = reportQuery.getEndpoint();					
						if (dataSource != null && dataSource.isConfigurationAware()) {
							QueryBean lqeConfigPicker = ConfigurationUtil.getConfigQueryForDataSource(dataSource, getRequest());
							if (lqeConfigPicker != null) {
								String configPickerUrl = lqeConfigPicker.getUrl();
								res.addProperty(queryUrlProp, reportDefinitionModel.createResource(configPickerUrl));
							}
						}
					}
					catch (Exception e) {
					}
					
					continue;
				}
			}
			String queryUrl = titleUrlMap.get(queryName);
			
			if (queryUrl != null) {
				Resource queryUrlValue = reportDefinitionModel.createResource(queryUrl);
				if (res.hasProperty(queryUrlProp))
					res.removeAll(queryUrlProp);
				res.addProperty(queryUrlProp, queryUrlValue);
				res.removeAll(queryNameProp);
			} else {
				queryNameError += "-> " + queryNameProp.toString() + ": " + queryName;
				repDefBnLogger.error(errInfo() + queryNameError);
				result = false;
			}
		}
		return result;
	}

	public Model getReportDefinitionModel() {
		return reportDefinitionModel;
	}

	/**
	 * Returns the URI of the sr:reportQuery object on the definition resource.
	 */
	public String getReportQueryURL() {
		Resource repdef = reportDefinitionModel.getResource(reportDefinitionURL);
		if (repdef == null) {
			return "";
		}
		Property prop = SparqlReporting.reportQuery;
		return repdef.getPropertyResourceValue(prop).getURI();
	}

	/**
	 * Collects the report query plus the query of each non-metamodel parameter. Duplicates are
	 * kept, so a query used by two parameters appears twice.
	 */
	public Collection<QueryBean> getAllReferencedQueries(ITDBResourceStore store) throws SGGeneralException {
		Collection<QueryBean> queryBeans = new ArrayList<QueryBean>();
		QueryBean bean = getReportQuery(store);
		if (bean != null) {
			queryBeans.add(bean);
		}
		Resource report = reportDefinitionModel.getResource(reportDefinitionURL);
		Collection<Resource> reportParameters = getResourcesByProperty(report, SparqlReporting.reportParameter);
		for (Resource reportParameter : reportParameters) {
			Resource parameterKind = reportParameter.getPropertyResourceValue(SparqlReporting.parameterKind);
			if (!SparqlReporting.MetamodelKind.equals(parameterKind)) { 
				Resource parameterQueryRes = reportParameter.getPropertyResourceValue(SparqlReporting.parameterQuery);
				if (parameterQueryRes != null) {
					String queryUri = parameterQueryRes.getURI();
					// The index is the last path segment; a URI ending in /query/15 gives 15. A
					// non-numeric segment throws NumberFormatException.
					int queryIndex = Integer.parseInt(queryUri.substring(queryUri.lastIndexOf("/") + 1));
					bean = store.getQuery(queryIndex);
					if (bean != null) {
						queryBeans.add(bean);
					}
				}
			}
		}
		return queryBeans;
	}

	public QueryBean getReportQuery(ITDBResourceStore store) throws SGGeneralException {
			String queryUri = getReportQueryURL();
			int queryIndex = Integer.parseInt(queryUri.substring(queryUri.lastIndexOf("/") + 1));
			return store.getQuery(queryIndex);
	}

	/**
	 * Falls back to the default visualization when no visualization has the given id.
	 */
	public ReportVisualizationBean getReportVisualization(String vizID) {
		Collection<ReportVisualizationBean> reportVizs = this.getReportVisualizations();
		for (ReportVisualizationBean reportViz : reportVizs) {
			if (reportViz.getID().equals(vizID)) {
				return reportViz;
			}
		}
		
		return getDefaultVisualization();
	}
	
	/**
	 * Returns null when the definition resource cannot be obtained. Each call creates new beans
	 * over the shared model, so changes made through a bean go straight into
	 * reportDefinitionModel.
	 */
	public Collection<ReportVisualizationBean> getReportVisualizations() {
		Resource repDef = reportDefinitionModel.getResource(reportDefinitionURL);
		if (repDef == null) {
			return null;
		}
		Collection<Resource> resources = getResourcesByProperty(repDef, SparqlReporting.reportVisualization);
		Collection<ReportVisualizationBean> repVizCol = new ArrayList<ReportVisualizationBean>();
		for (Resource resource : resources) {
			repVizCol.add(new ReportVisualizationBean(reportDefinitionModel, resource));
		}
		return repVizCol;
	}
	
	/**
	 * Reads the first value as a literal; null when the resource or the property is absent.
	 */
	private String getPropertyValue(Resource resource, Property property) {
		if (resource != null) {
			Statement propertyStatement = resource.getProperty(property);
			if (propertyStatement != null) {
				return propertyStatement.getLiteral().toString();
			}
		}
		return null;
	}
	
	/**
	 * Returns the objects of every statement with the property, which must be resources. A null
	 * container gives an empty list. The list is new, so callers may add to it without touching
	 * the model.
	 */
	private static Collection<Resource> getResourcesByProperty(Resource container, Property prop) {
		Collection<Resource> resources = new ArrayList<Resource>();
		if (container != null) {
			StmtIterator statIter = container.listProperties(prop);
			while (statIter.hasNext()) {
				Statement stat = statIter.next();
				if (null != stat) {
					Resource resource = stat.getResource();
					resources.add(resource);
				}
			}
		}
		else {
			return resources;
		}
		return resources;
	}

	// for template
	public Resource getReportDefinition() {
		return reportDefinitionModel.getResource(reportDefinitionURL);
	}

	/**
	 * An explicit default visualization wins; otherwise the first listed one is used. At least one
	 * visualization is needed when no default is set, or next() throws NoSuchElementException.
	 */
	public ReportVisualizationBean getDefaultVisualization() {
		Resource reportDefinition = getReportDefinition();
		if (reportDefinition == null) {
			return null;
		}
		Resource defViz = reportDefinition
				.getPropertyResourceValue(SparqlReporting.defaultReportVisualization);
		if (defViz != null) {
			return new ReportVisualizationBean(reportDefinitionModel,
					reportDefinition
							.getPropertyResourceValue(SparqlReporting.defaultReportVisualization));
		} else {
			return getReportVisualizations().iterator().next();
		}
	}

	public ReportVisualizationBean getDefaultTableVisualization() {
		Collection<ReportVisualizationBean> reportVizs = getReportVisualizations();
		for (ReportVisualizationBean reportViz: reportVizs) {
			if (reportViz.isTableVisualization()) {
				return reportViz;
			}
		}
		return null;
	}
	
	public String getStringValue(Resource resource, Property property) {
		if (resource.getProperty(property) == null)
			return null;
		return resource.getProperty(property).getString();
	}

	/**
	 * Uses the RDF type test, whereas getDefaultTableVisualization relies on isTableVisualization.
	 */
	public boolean hasTableVisualization() {
		Collection<ReportVisualizationBean> visualizations = getReportVisualizations();
		for (ReportVisualizationBean reportViz: visualizations) {
			if (reportViz.isTypeOf(SparqlReporting.ReportTableVisualization)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only these five chart types count as charts.
	 */
	public boolean hasChartVisualization() {
		Collection<ReportVisualizationBean> visualizations = getReportVisualizations();
		for (ReportVisualizationBean reportViz: visualizations) {
			if (reportViz.isTypeOf(SparqlReporting.ReportBarChartVisualization) ||
				reportViz.isTypeOf(SparqlReporting.ReportBubbleChartVisualization) ||
				reportViz.isTypeOf(SparqlReporting.ReportLineChartVisualization) ||
				reportViz.isTypeOf(SparqlReporting.ReportPieChartVisualization) ||
				reportViz.isTypeOf(SparqlReporting.ReportScatterplotVisualization)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the local names of the kind resources, e.g. a kind URI ending in
	 * #ReportBarChartVisualization gives "ReportBarChartVisualization".
	 */
	public Collection<String> getVisualizationKinds() {
		Collection<String> kinds = new ArrayList<String>();
		Resource repDef = reportDefinitionModel.getResource(reportDefinitionURL);
		Collection<Resource> visualizations = getResourcesByProperty(repDef, SparqlReporting.reportVisualizationKind);
		for (Resource visualization: visualizations) {
			kinds.add(visualization.getLocalName());
		}
		return kinds;
	}

	public String getDefaultVisualizationSimpleType() {
		ReportVisualizationBean defaultVisualization = this.getDefaultVisualization();
		if (defaultVisualization == null) return null;
		return defaultVisualization.isTableVisualization() ? "table" : "graph";
	}

	/**
	 * Column variables come only from the first table visualization. An empty list means there is
	 * none.
	 */
	public List<String> getReportVariables() {
		Collection<ReportVisualizationBean> reportVizes = getReportVisualizations();
		for (ReportVisualizationBean reportViz : reportVizes) {
			if (reportViz.isTableVisualization()) {
				return reportViz.getReportVariables();
			}
		}
		ArrayList<String> array = new ArrayList<String>();
		return array;
	}

	public Collection<Resource> getReportParameters() {
		Resource report = reportDefinitionModel.getResource(reportDefinitionURL);
		Collection<Resource> reportParameters = getResourcesByProperty(report, SparqlReporting.reportParameter);
		return reportParameters;
	}

	/**
	 * Returns copies of the query's variables relabeled from the report's data-item titles. A
	 * query other than this report's own query gives an empty list. The label for each display
	 * variable is chosen in this order: an exact locale match (case-insensitive), a prefix match
	 * in either direction, then the untagged title, and finally the query's own label.
	 */
	public List<VariableBean>  getDataTypes(QueryBean query, boolean includeHidden, boolean forGraph) throws ModelHandleException {
		List<VariableBean> newVariableBeans = new ArrayList<VariableBean>();
		if (!query.getUrl().equals(getReportQueryURL())) {
			return newVariableBeans;
		}
		List<VariableBean> variables = includeHidden ? query.getAllDataTypes(getLocale()) : query.getDataTypes();
		Map<String,String> variableToTitleMap = new HashMap<String, String>();
		for (VariableBean bean: variables) {
			variableToTitleMap.put(bean.getName(), bean.getLabel4UI());
		}
		Resource repDef = reportDefinitionModel.getResource(reportDefinitionURL);
		if (repDef == null) {
			return variables;
		}
		Collection<Resource> reportDataItems = null;
		// For graphs, the measures of every non-table visualization are combined with the
		// report-level data items. Otherwise only the report-level items are used.
		if (forGraph) {
			Collection<ReportVisualizationBean> reportVizs = this.getReportVisualizations();
			for (ReportVisualizationBean viz: reportVizs) {
				if (!viz.isTableVisualization()) {
					Collection<Resource> measureRes = viz.getResourcesByProperty(SparqlReporting.chartMeasure);
					if (reportDataItems == null) {
						reportDataItems = measureRes;
					}
					else {
						reportDataItems.addAll(measureRes);
					}
				}
			}
			Collection<Resource> otherDataItems = getResourcesByProperty(repDef, SparqlReporting.reportQueryDataItem);
			if (reportDataItems == null) {
				reportDataItems = otherDataItems;
			}
			else {
				reportDataItems.addAll(otherDataItems);
			}
		}
		else {
			reportDataItems= getResourcesByProperty(repDef, SparqlReporting.reportQueryDataItem);
		}
		Set<String> variableSet = new HashSet<String>();
		for (Resource reportDataItem : reportDataItems) {
			String displayVar = getPropertyValue(reportDataItem,
					SparqlReporting.reportQueryDisplayValueVariable);
			// Only the first data item for each display variable sets its label; later items for
			// the same variable are skipped.
			if (displayVar != null && ! variableSet.contains(displayVar)) {
				StmtIterator stmts = reportDataItem.listProperties(DCTerms.title);
				boolean match = false;
				String defaultTitle = "";
				while (stmts.hasNext()) {
					Statement propertyStatement = stmts.next();
					String titleLang = propertyStatement.getLiteral().getLanguage().toLowerCase(Locale.ENGLISH);
					if (titleLang.isEmpty()){
						defaultTitle = propertyStatement.getLiteral().getString(); 
						continue;
					}
					if (getLocale().toLowerCase(Locale.ENGLISH).equals(titleLang)) {// match to exact locale
						
						variableToTitleMap.put(displayVar, propertyStatement.getLiteral().getString());
						match = true;
						break;
					}
				}
				if (!match) {
					stmts = reportDataItem.listProperties(DCTerms.title);
					while (stmts.hasNext()) {
						Statement propertyStatement = stmts.next();
						String titleLang = propertyStatement.getLiteral().getLanguage();
						if (!titleLang.isEmpty()){
							// The prefix test is case-sensitive and works both ways: locale
							// "en_US" matches a title tagged "en", and locale "en" matches a title
							// tagged "en-gb".
							if (getLocale().startsWith(propertyStatement.getLiteral().getLanguage()) || propertyStatement.getLiteral().getLanguage().startsWith(getLocale())){
								variableToTitleMap.put(displayVar, propertyStatement.getLiteral().getString());
								match = true;
								break;
							}
						}
					}
				}
				if (!match && !defaultTitle.isEmpty()){
					variableToTitleMap.put(displayVar, defaultTitle);
				}
				variableSet.add(displayVar);
			}
		}

		for (VariableBean bean : variables) {
			// Every variable already has its query label in the map, so a variable without a
			// report title keeps that label.
			newVariableBeans.add(new VariableBean(bean.getName(), bean.getType(), variableToTitleMap.get(bean.getName()), bean.getPosition()));
		}

		return newVariableBeans;
	}

	public List<VariableBean> getDataTypes(QueryBean query) throws ModelHandleException {
		return getDataTypes(query, false, false);
	}

	public String getLocale() {
		if (locale == null) {
			return "";
		}
		return locale;
	}

	/**
	 * A null or unchanged locale is ignored. Otherwise the language model is rebuilt immediately,
	 * which also overwrites the title, description and tags fields.
	 */
	public void setLocale(String locale) {
		if (locale == null || locale.equals(this.locale)) {
			return;
		}
		this.locale = locale;

		if (reportDefinitionModelLang != null) {
			reportDefinitionModelLang.close();
		}
		reportDefinitionModelLang = null;
		buildLanguageModel(); // the language specific model is built only
								// when setLocale is called.

	}

	/**
	 * Statements added to the language model for one subject and property, tagged with the
	 * language of the literal that started the list. That language can be a prefix of the locale
	 * or empty, not only the locale itself.
	 */
	static class LocalizedValueStatements extends ArrayList<Statement> {

		private static final long serialVersionUID = 1L;
		private String locale; // locale of report definition model

		public LocalizedValueStatements(String locale) {
			this.locale = locale;
		}

		public String getLocale() {
			return locale;
		}
	}

	/*
	 * From the report definition model, build the language specific report
	 * definition model for the current locale. The title, tags and
	 * description fields of ReportDefinitionBean are also set here.
	 */
	private void buildLanguageModel() {

		// Built at most once per locale; only setLocale clears it.
		if (reportDefinitionModel == null || reportDefinitionModelLang != null) { // error case or already built
			return;
		}
		Resource repdef = reportDefinitionModel.getResource(reportDefinitionURL);

		// Key is the subject string joined to the property string, e.g. a definition and
		// dcterms:title give one key per subject-property pair.
		Map<String, LocalizedValueStatements> tgtStatementMap = new HashMap<String, LocalizedValueStatements>();

		reportDefinitionModelLang = FileUtils.createDefaultModel();
		StmtIterator iter = reportDefinitionModel.listStatements();
		while (iter.hasNext()) {
			Statement srcStatement = iter.next();
			Resource s = srcStatement.getSubject();
			Property p = srcStatement.getPredicate();
			RDFNode o = srcStatement.getObject();
			boolean addToModel = false;
			boolean isLocalizedProp = langPropeties.contains(p) && o instanceof Literal;
			if (isLocalizedProp) {
				// a property like dcterms:title is a localized property
				Literal literal = (Literal) o;
				// An exact match (case-insensitive) evicts a list started by another language,
				// whether untagged or a prefix match. This makes the exact locale win whatever
				// order the statements arrive in.
				if (getLocale().toLowerCase(Locale.ENGLISH).equals(literal.getLanguage().toLowerCase(Locale.ENGLISH))) { // locale language
					String spKey = s.toString() + p.toString();
					LocalizedValueStatements existingStements = tgtStatementMap.get(spKey);
					if (existingStements != null && !existingStements.getLocale().equals(getLocale())) {
						// using the new locale settings, so statements using
						// previous locale need to be removed.
						for (Statement existingStement : existingStements) {
							reportDefinitionModelLang.remove(existingStement);
						}
						tgtStatementMap.remove(spKey);
					}

					addToModel = true;
				} else if (literal.getLanguage().length() == 0) {// common no-locale statement
					LocalizedValueStatements existingStements = tgtStatementMap
							.get(s.toString() + p.toString());
					if (existingStements == null || existingStements.getLocale() == null
							|| existingStements.getLocale().length() == 0) {
						addToModel = true;
					}
				} else if (getLocale().startsWith(literal.getLanguage())) {
					LocalizedValueStatements existingStements = tgtStatementMap
							.get(s.toString() + p.toString());
					if (existingStements == null
							|| !existingStements.getLocale().equals(getLocale())) {
						if (existingStements != null
								&& existingStements.getLocale().length() == 0) {
							// a language-tagged value is preferred, so remove
							// the existing common no-locale statements.
							for (Statement existingStement : existingStements) {
								reportDefinitionModelLang.remove(existingStement);
							}
							existingStements = null;
						}
						if (existingStements == null
								|| existingStements.getLocale().equals(literal.getLanguage())) {
							addToModel = true;
						}
					}
				}
			} else {
				addToModel = true;
			}

			if (addToModel) {
				RDFNode oo = o;
				// Tags in the language model lose their language tag, so JSON output shows plain
				// strings.
				if(DCTerms.subject.equals(p)){ // subject literals are recreated in the language model without a language tag
					oo = reportDefinitionModelLang.createLiteral(((Literal)o).getString());
				}
				Statement tgtStatement = reportDefinitionModelLang.createStatement(s, p, oo);
				reportDefinitionModelLang.add(tgtStatement);

				if (isLocalizedProp) {
					String spKey = s.toString() + p.toString();
					LocalizedValueStatements tgtStatements = tgtStatementMap.get(spKey);
					if (tgtStatements == null) {
						tgtStatements = new LocalizedValueStatements(
								((Literal) o).getLanguage());
					}
					tgtStatements.add(tgtStatement);
					tgtStatementMap.put(spKey, tgtStatements);
					// The bean fields are refreshed each time a list grows, so they reflect the
					// final choice once iteration ends.
					updateLocalizedProperties(repdef, s, p, tgtStatements);
				}
			}
		}
	}

	/**
	 * Only statements about the definition resource update fields. Title and description come from
	 * the first statement in the list; tags come from all of them.
	 */
	private void updateLocalizedProperties(Resource repdef, Resource s, Property p,
			LocalizedValueStatements localizedValueStatements) {

		if (localizedValueStatements == null || localizedValueStatements.isEmpty()) {
			return;
		}
		if (!s.equals(repdef)) { // only update for localized report definition
									// resource
			return;
		}

		Literal literal = localizedValueStatements.get(0).getLiteral();
		if (p.equals(DCTerms.title)) {
			title = literal.getString();
		} else if (p.equals(DCTerms.description)) {
			description = literal.getString();
		} else if (p.equals(DCTerms.subject)) {
			List<String> tags = new ArrayList<String>();
			for (Statement statement : localizedValueStatements) {
				tags.add(statement.getLiteral().getString());
			}
			setTags(tags);
		}

	}

	public Model getReportDefinitionModelLang() {
		return reportDefinitionModelLang;
	}

	public ReportDefinitionImportHelper getImportHelper() {
		return importHelper;
	}

	/**
	 * Also gives the helper a back-reference to this bean, which fixupModel and getQueryName then
	 * use.
	 */
	public void setImportHelper(ReportDefinitionImportHelper importHelper) {
		this.importHelper = importHelper;
		if (importHelper != null){
			importHelper.setReportDefinitionBean(this);
		}
	}

	public HttpServletRequest getRequest() {
		return request;
	}


	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public String getTitle(String locale) {
		throw new UnsupportedOperationException();
	}

	public String getDescription(String locale) {
		throw new UnsupportedOperationException();
	}

	public String getJSON(String locale) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Loads the stored definition as Turtle by identifier, then produces copy-ready RDF in the
	 * requested format.
	 */
	public static String getCopiedRDF(int identifier, ServletContext sc, ITDBResourceStore store, String format) throws Exception {
		ReportDefinitionBean repDefBean = TDBReportDefinitionResourceOperations.getReportDefinition(store, identifier, "TURTLE");
		return repDefBean.getCopiedRDF(format, sc,store);
	}

	/**
	 * Changes this bean's model in place. It removes ownership, timestamps, identifier and list
	 * membership, makes title and reportNameID unique, serializes, then strips the definition URL
	 * so the text is relative. The bean no longer matches the stored definition afterwards.
	 */
	public String getCopiedRDF(String format, ServletContext sc, ITDBResourceStore store) {
		Model model = getReportDefinitionModel();		
		Resource repdefRes = FileUtils.getSubject(model, SparqlReporting.ReportDefinition);
		repdefRes.removeAll(DCTerms.creator);
		repdefRes.removeAll(DCTerms.created);
		repdefRes.removeAll(DCTerms.modified);
		repdefRes.removeAll(DCTerms.identifier);
		repdefRes.removeAll(SparqlReporting.modifiedBy);
		repdefRes.removeAll(SparqlReporting.inReportDefinitionList);
		ensureUniqueTitle(model, sc, store, repdefRes);
		ensureUniqueNameID(model, store, repdefRes);
		String rdf0 = getRDF(model, format);
		String rdf = rdf0.replace(getReportDefinitionURL(), "");
		return rdf;
	}

	/**
	 * Titles of every stored definition for the current locale form the taken set. A title tagged
	 * exactly with the locale (case-sensitive) is renamed. Otherwise the last untagged title seen
	 * is renamed.
	 */
	private void ensureUniqueTitle(Model model, ServletContext sc, ITDBResourceStore store, Resource repdefRes) {
		ReportDefinitionListBean listBean = null;
		try {
			listBean = TDBReportDefinitionResourceOperations.getReportDefinitionList(store, sc, getLocale());
		} catch (ModelHandleException e) {
			repDefBnLogger.error(e);
		}
		Set<String> titleSet = new HashSet<String>();
		for (ResourceBean rBean : listBean.getMembers()) {
			titleSet.add(rBean.getTitle());
		}
		Statement defaulStatement = null;
		StmtIterator iter = repdefRes.listProperties(DCTerms.title);
		while (iter.hasNext()) {
			Statement statement = iter.next();
			RDFNode obj = statement.getObject();
			Literal literal = obj instanceof Literal? (Literal)obj: null;
			if (literal == null)
				continue;
			if (literal.getLanguage().isEmpty()) {
				defaulStatement = statement;
			}
			if (getLocale().equals(literal.getLanguage())) {
				replaceTitle(model, repdefRes, titleSet, statement);
				return;
			}
		}

		replaceTitle(model, repdefRes, titleSet, defaulStatement);
	}

	/**
	 * The new title keeps the old literal's language tag. It is added before the old statement is
	 * removed.
	 */
	private void replaceTitle(Model model, Resource repdefRes, Set<String> titleSet, Statement statement) {
		Literal literal = (Literal)statement.getObject();
		String valueLang = literal.getLanguage();
		String originalTitle = literal.getString();
		String newTitle = StringUtils.getUniqueTitle(originalTitle, request, titleSet);
		Literal newLiteral = valueLang.isEmpty()? (Literal)model.createLiteral(newTitle): model.createLiteral(newTitle, valueLang);
		repdefRes.addProperty(DCTerms.title, newLiteral);
		statement.remove();
	}
	
	/**
	 * Only the first reportNameID value is renamed. If the store cannot list existing ids, a
	 * localized copy-name message built from the original id is used instead. The new value is a
	 * plain literal.
	 */
	private void ensureUniqueNameID(Model model, ITDBResourceStore store, Resource repdefRes) {
		StmtIterator iter = repdefRes.listProperties(SparqlReporting.reportNameID);
		if (!iter.hasNext()) {
			return;
		}
		Statement statement = iter.next();
		Literal literal = (Literal)statement.getObject();
		String originalNameID = literal.getString();
		String newNameID;
		Set<String> reportNameIDSet = Collections.emptySet();
		try {
			reportNameIDSet = ((TDBResourceStore) store).getAllReportNameIDs();
			newNameID = StringUtils.getUniqueTitle(originalNameID, request, reportNameIDSet);
		} catch (ModelHandleException e) {
			repDefBnLogger.info(e);
			newNameID = SGSMessages.getClientString(SGSMessages.WebUI_Query_CopyName, request, originalNameID);
		}
		Literal newLiteral = model.createLiteral(newNameID);
		repdefRes.addProperty(SparqlReporting.reportNameID, newLiteral);
		statement.remove();
	}

	/**
	 * True when there is no reportNameID, or when every definition URL registered for that id is
	 * this definition's own. For example, an id registered for this URL alone passes, while the
	 * same id also registered for another URL fails. Store errors are logged and treated as
	 * unique.
	 */
	public boolean hasUniqueReportNameID(ITDBResourceStore store) {
		Model model = getReportDefinitionModel();
		Resource repdefRes = FileUtils.getSubject(model, SparqlReporting.ReportDefinition);
		StmtIterator iter = repdefRes.listProperties(SparqlReporting.reportNameID);
		if (!iter.hasNext()) {
			return true;
		}
		boolean result = true;
		Statement statement = iter.next();
		Literal literal = (Literal)statement.getObject();
		String reportNameID = literal.getString();
		String reportUrl = statement.getSubject().getURI();
		try {
			List<String> urls = ((TDBResourceStore) store).getReportURLByNameID(reportNameID);
			for (String url: urls) {
				if (! reportUrl.equals(url)) {
					return false;
				}
			}
		} catch (ModelHandleException e) {
			repDefBnLogger.info(e);
		}	
		return result;
	}

	public static class DrillDownDataItem {
		public String subreportUrl;
		public String displayVariable;
		public String displayVarLabel;
		public String valueConstraint;
	}

	/**
	 * variableNames lists the variables passed to drill-down targets. dataItems maps a display
	 * variable to its target. getDrillDownInfos writes both fields directly and may replace
	 * variableNames entirely.
	 */
	public static class DrillDownInfo {
		private boolean fixedDrillDown;
		private Collection<String> variableNames = new HashSet<String>();
		private Map<String, DrillDownDataItem> dataItems = new HashMap<String, DrillDownDataItem>();
		private String defaultSubReportURL;

		/**
		 * The default target is the URL of the default table visualization, or null when there is
		 * none.
		 */
		public DrillDownInfo(ReportVisualizationBean defaultVisualizationBean) {
			defaultSubReportURL = defaultVisualizationBean != null ? defaultVisualizationBean
					.getURL() : null;
			fixedDrillDown = false;
		}

		/**
		 * Items are keyed by display variable, so a second call for the same variable replaces the
		 * first item.
		 */
		public DrillDownDataItem newDataItem(String displayVar, String displayVarLabel) {
			DrillDownDataItem dataItem = new DrillDownDataItem();
			dataItem.displayVariable = displayVar;
			dataItem.displayVarLabel = displayVarLabel;
			dataItems.put(displayVar, dataItem);
			return dataItem;
		}

		public DrillDownDataItem getDataItem(String displayVar) {
			return dataItems.get(displayVar);
		}

		public String getDefaultSubReportURL() {
			return defaultSubReportURL;
		}

		public Collection<String> getVariableNames() {
			return variableNames;
		}

		public Collection<DrillDownDataItem> getDataItems() {
			return dataItems.values();
		}

		public boolean isFixedDrillDown() {
			return fixedDrillDown;
		}

		public void setFixedDrillDown(boolean fixedDrillDown) {
			this.fixedDrillDown = fixedDrillDown;
		}
	}

	/**
	 * Four passes. Collect every parameter's query variable. Pick the visualization's data items:
	 * table items, or chart measures plus aggregate functions. Let the first item with an explicit
	 * subreport fix the variable list. Then build per-item targets. Exceptions in the last pass
	 * are logged and the partly filled info is returned.
	 */
	public DrillDownInfo getDrillDownInfos(ITDBResourceStore store, String vizID) {
		DrillDownInfo drillDownInfo = new DrillDownInfo(getDefaultTableVisualization());
		Resource report = reportDefinitionModel.getResource(reportDefinitionURL);
		Collection<Resource> reportParameters = getResourcesByProperty(report,SparqlReporting.reportParameter);
		Collection<String> allVariableNames = new HashSet<String>();
		for (Resource reportParameter : reportParameters) {
			Statement reportQueryVariable = reportParameter.getProperty(SparqlReporting.reportQueryVariable);
			if (reportQueryVariable != null) {
				allVariableNames.add(reportQueryVariable.getString());
			}
		}

		ReportVisualizationBean reportViz = getReportVisualization(vizID);
		
		Collection<Resource> reportDataItems = null;
		if (reportViz.isTableVisualization()){
			reportDataItems  = reportViz.getResourcesByProperty(SparqlReporting.reportQueryDataItem);
		} else {
			reportDataItems = reportViz.getResourcesByProperty( SparqlReporting.chartMeasure);
			reportDataItems.addAll(reportViz.getResourcesByProperty( SparqlReporting.chartAggregateFunction));
		}
	
		for (Resource reportDataItem : reportDataItems) {
			Collection<Resource> subreportUrls = getResourcesByProperty(
					reportDataItem, SparqlReporting.subreport);
			if (subreportUrls.isEmpty()) {
				continue;
			}
			drillDownInfo.setFixedDrillDown(true);
			// Explicit subreport variables take precedence; without them all parameter variables
			// are passed. Additional subreport variables are always appended.
			Collection<String> subreportVars = reportViz.getValuesByProperty(SparqlReporting.subreportVariables);
			if (subreportVars.size() > 0) {
				drillDownInfo.variableNames.addAll(subreportVars);
			} else {
				drillDownInfo.variableNames.addAll(allVariableNames);
			}
			Collection<String> moreSubreportVars = reportViz.getValuesByProperty(SparqlReporting.additionalSubreportVariables);
			drillDownInfo.variableNames.addAll(moreSubreportVars);
			break;
		}

		try {
			QueryBean queryBean = getReportQuery(store);
			if (reportDataItems != null) {
				for (Resource reportDataItem : reportDataItems) {
					String displayVariable = getPropertyValue(reportDataItem, SparqlReporting.reportQueryDisplayValueVariable);
					Collection<Resource> subreportUrls = getResourcesByProperty(reportDataItem,SparqlReporting.subreport);

					if (displayVariable == null) {
						String aggregateFunction = getPropertyValue(reportDataItem, SparqlReporting.aggregateFunction);
						// An aggregate-only item without a subreport, such as a count, resets the
						// variable list to the single series and category variables, discarding
						// earlier ones.
						if ( aggregateFunction!= null && (subreportUrls == null  || subreportUrls.isEmpty())) {
							drillDownInfo.variableNames = new HashSet<String>();
							Collection<Resource> seriesDataItems = reportViz.getResourcesByProperty(SparqlReporting.chartSeries);
							if (seriesDataItems.size() == 1) {
								drillDownInfo.variableNames.add(getPropertyValue(seriesDataItems.iterator().next(), 
										SparqlReporting.reportQueryDisplayValueVariable));
								}
							Collection<Resource> countDataItems = reportViz.getResourcesByProperty(SparqlReporting.chartCategories);
							if (countDataItems.size() == 1) {
								drillDownInfo.variableNames.add(getPropertyValue(countDataItems.iterator().next(), 
										SparqlReporting.reportQueryDisplayValueVariable));
								}
						}
						continue;
					}
					// A METRICS-prefixed variable fixes the drill-down, which blocks the
					// query-builder branch for all later items.
					if (displayVariable.startsWith("METRICS")) {
						drillDownInfo.fixedDrillDown = true;
					}
					// An explicit subreport uses the first subreport URI and carries no label or
					// constraint.
					if (!subreportUrls.isEmpty()) {
						DrillDownDataItem dataItem = drillDownInfo.newDataItem(
								displayVariable, null);
						dataItem.subreportUrl = subreportUrls.iterator().next().getURI();
					} else if (queryBean.usesQueryBuilder() && !queryBean.isManual() && !drillDownInfo.isFixedDrillDown()) {
						Collection<Resource> categoryDataItems = reportViz.getResourcesByProperty(SparqlReporting.chartCategories);
						if (categoryDataItems.size() == 1) {
							drillDownInfo.variableNames.add(getPropertyValue(categoryDataItems.iterator().next(), 
									SparqlReporting.reportQueryDisplayValueVariable));
							Collection<Resource> seriesDataItems = reportViz.getResourcesByProperty(SparqlReporting.chartSeries);
							if (seriesDataItems.size() == 1) {
								drillDownInfo.variableNames.add(getPropertyValue(seriesDataItems.iterator().next(), 
										SparqlReporting.reportQueryDisplayValueVariable));
								}
						}
						// The type name is the fragment of the data item type URI, e.g. a URI
						// ending in #integer gives "integer" for the numeric test.
						Statement propertyStatement = reportDataItem.getProperty(SparqlReporting.dataItemType);
						boolean hasDrillDown = false;
						String valueConstraint = null;
						String type = "";
						if (propertyStatement != null) {
							type = propertyStatement.getResource().getURI();
							int hashIndex = type.lastIndexOf("#");
							if (hashIndex != -1) {
								type = type.substring(hashIndex+1);
							}
						}
						if (XSDTypeMap.isNumericType(type)) {

							ObjectMapper mapper = new ObjectMapper();
							
							if (queryBean.getQueryBuilderOutput() != null) {
								JsonNode qbo = mapper.readTree(queryBean.getQueryBuilderOutput());
								JsonNode queryBuilder = qbo.get(QueryBuilderConstants.queryBuilder);
								JsonNode columnsNode = queryBuilder.get(QueryBuilderConstants.resultColumns);
								if (columnsNode.isArray()) {
									for (int c=0;c<columnsNode.size();c++) {
										// Any result column with a modifier enables drill-down,
										// even one for another variable. The loop stops at the
										// column matching the display variable.
										JsonNode column = columnsNode.get(c).get(QueryBuilderConstants.resultColumn);
										JsonNode modifier = column.get(QueryBuilderConstants.modifier);
										if (modifier != null) {
											hasDrillDown = true;
											JsonNode variableNameObj = column.get(QueryBuilderConstants.variableName);
											if (variableNameObj != null)
											{
												String variableName = variableNameObj.getTextValue();
												if (variableName.equals(displayVariable)) {																							
													JsonNode relativeDateOpObj = column.get(QueryBuilderConstants.filterRelativeDateOp);
													if (relativeDateOpObj != null && !relativeDateOpObj.isNull()) {
														String relativeDateOp = relativeDateOpObj.getTextValue();
														String operator = null, relativeDateOpEnd = null, operatorEnd = null, valueEnd = null;
														JsonNode valuesObj = column.get(QueryBuilderConstants.filterValue);
														if (valuesObj != null) {
															if (valuesObj.getTextValue() != null) {
																// Double quotes are backslash-escaped because the
																// value is embedded in a quoted string below.
																valueConstraint = valuesObj.getTextValue().replace("\"", "\\\"");
															}
															else if (valuesObj.get(0).getTextValue() != null) {
																valueConstraint = valuesObj.get(0).getTextValue().replace("\"", "\\\"");
															}
														}
														JsonNode operatorObj = column.get(QueryBuilderConstants.filterOperator);
														if (operatorObj != null) {
															operator = operatorObj.getTextValue();
														}
														String startDate = null, endDate = null;
														// A "before" filter spans from the date of time zero
														// to the computed bound. Any other operator spans
														// from the computed bound to today.
														if (operator.contains(QueryBuilderConstants.filterBefore)) {
															endDate = getAbsoluteTime(valueConstraint, relativeDateOp, operator);
															SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
															startDate = sdf.format(new Date(0));
														}
														else {
															startDate = getAbsoluteTime(valueConstraint, relativeDateOp, operator);															
															endDate = getAbsoluteTime(null, QueryBuilderConstants.filterToday, QueryBuilderConstants.filterBeforeIncluding);
														}
														
														JsonNode relativeDateOpEndObj = column.get(QueryBuilderConstants.filterRelativeDateOpEnd);
														if (relativeDateOpEndObj != null) {
															relativeDateOpEnd = relativeDateOpEndObj.getTextValue();
															// The end bound is overridden only when its relative
															// operator is present and is not the text "null".
															if (!"null".equals(relativeDateOpEnd)) {
																JsonNode operatorEndObj = column.get(QueryBuilderConstants.filterOperatorEnd);
																if (operatorEndObj != null) {
																	operatorEnd = operatorEndObj.getTextValue();
																}
																JsonNode valueEndObj = column.get(QueryBuilderConstants.filterValueEnd);
																if (valueEndObj != null) {
																	if (valueEndObj.getTextValue() != null) {
																		valueEnd = valueEndObj.getTextValue().replace("\"", "\\\"");
																	}
																	else if (valueEndObj.get(0).getTextValue() != null) {
																		valueEnd = valueEndObj.get(0).getTextValue().replace("\"", "\\\"");
																	}
																}
																endDate = getAbsoluteTime(valueEnd, relativeDateOpEnd, operatorEnd);
															}
														}																											
														// With start S and end E the constraint reads
														// ["__daterangeParm__S", "E"].
														valueConstraint = new StringBuilder("[\"__daterangeParm__").append(startDate).append("\", \"").append(endDate).append("\"]").toString();
														drillDownInfo.variableNames.add(displayVariable);																					
													} else {																	
														JsonNode valuesObj = column.get(QueryBuilderConstants.filterValue);
														if (valuesObj != null && valuesObj.size() > 0 && !valuesObj.get(0).isNull()) {
															// Without a relative date, the constraint is the
															// filter-value node's JSON text, e.g. values 5 and
															// 10 give [5,10]. A missing, empty or leading-null
															// value array adds no constraint.
															valueConstraint = valuesObj.toString();
															drillDownInfo.variableNames.add(displayVariable);
														}
													}
													break;
												}
											}
										}
									}
								}
							}
							// The label comes from this report's titles; a lookup failure leaves
							// it null. The target is the default table visualization.
							if (hasDrillDown) {								
								String displayVarLabel = null;
								try {
									List<VariableBean> variables = getDataTypes(queryBean);
									for (VariableBean varBean : variables) {
										if (varBean.getName().equals(displayVariable)) {
											displayVarLabel = varBean.getLabel4UI();
											break;
										}
									}
								}
								catch (Exception e) {									
								}
								DrillDownDataItem dataItem = drillDownInfo.newDataItem(displayVariable, displayVarLabel);
								dataItem.subreportUrl = drillDownInfo.getDefaultSubReportURL();
								dataItem.valueConstraint = valueConstraint; 
							}
						} 
						else {
							// A non-numeric item passes its variable along unless the name
							// contains "_title".
							if (!displayVariable.contains("_title"))
								drillDownInfo.variableNames.add(displayVariable);
						}
					}
				}
			}
		} catch (Exception e) {
			repDefBnLogger.error(e.getMessage(), e);
		}
		return drillDownInfo;
	}

	/**
	 * Turns a relative date filter into a yyyy-MM-dd string. For days-ago and exact-date filters,
	 * before-including and after shift one day forward. For others, before shifts one day back and
	 * after one day forward. For example, days-ago "7" with after gives six days ago, and today
	 * with before gives yesterday. Exact dates are returned as given, and an unrecognized operator
	 * gives today.
	 */
	private String getAbsoluteTime(String valueConstraint, String relativeDateOp, String operator) throws ParseException {
		GregorianCalendar cal = new GregorianCalendar();
		int extraIncrement = 0;
		if (QueryBuilderConstants.filterDaysAgo.equals(relativeDateOp) || QueryBuilderConstants.filterExactdate.equals(relativeDateOp)) { 
			if (operator.equals(QueryBuilderConstants.filterBeforeIncluding)) {
				extraIncrement++; // ie, change days to up-to nights
			}
			else if (operator.equals(QueryBuilderConstants.filterAfter)) { // >
				extraIncrement++; //+1 to date
			}
		}
		else if (operator.equals(QueryBuilderConstants.filterBefore)) { 
			extraIncrement--; // ie, change days to up-to nights
		}
		else if (operator.equals(QueryBuilderConstants.filterAfter)) {
			extraIncrement++;
		}
		if (QueryBuilderConstants.filterToday.equals(relativeDateOp)) {
            cal.add(GregorianCalendar.DAY_OF_YEAR, extraIncrement);
		}
		else if (QueryBuilderConstants.filterYesterday.equals(relativeDateOp)) {
            cal.add(GregorianCalendar.DAY_OF_YEAR, -1+extraIncrement);
		}
		else if (QueryBuilderConstants.filterDaysAgo.equals(relativeDateOp))  {
            // The count is parsed with Integer.parseInt; non-numeric text throws
            // NumberFormatException, which the caller's catch handles.
            cal.add(GregorianCalendar.DAY_OF_YEAR, -Integer.parseInt(valueConstraint)+extraIncrement);
		}		
		else if (QueryBuilderConstants.filterHoursAgo.equals(relativeDateOp)) {
	        cal.add(GregorianCalendar.HOUR, -Integer.parseInt(valueConstraint)+extraIncrement);
		}
		else if (QueryBuilderConstants.filterMonthsAgo.equals(relativeDateOp)) {
	        cal.add(GregorianCalendar.MONTH, -Integer.parseInt(valueConstraint));
	        if (extraIncrement != 0) {
	            cal.add(GregorianCalendar.DAY_OF_YEAR, extraIncrement);
	        }
		}
		else if (QueryBuilderConstants.filterYearsAgo.equals(relativeDateOp)) {
	        cal.add(GregorianCalendar.YEAR, -Integer.parseInt(valueConstraint)+extraIncrement);
            if (extraIncrement != 0) {
                cal.add(GregorianCalendar.DAY_OF_YEAR, extraIncrement);
            }
		}	
		else if (QueryBuilderConstants.filterExactdate.equals(relativeDateOp)) {
	        return valueConstraint;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(cal.getTime());
	}

	/**
	 * Names missing from the map stay as names. The method always returns true.
	 */
	public boolean replaceSubreportNamesByUrls(Map<String, String> nameUrlMap) {
		ResIterator iter = getReportDefinitionModel().listResourcesWithProperty(SparqlReporting.subreportName);
		while (iter.hasNext()) {
			Resource res = iter.next();
			String name = res.getProperty(SparqlReporting.subreportName).getObject().toString();
			String url = nameUrlMap.get(name);
			if (url != null) {
				res.removeAll(SparqlReporting.subreportName);
				res.addProperty(SparqlReporting.subreport, reportDefinitionModel.createResource(url));
			}
		}
		return true;
	}

	public Set<String> getReferencedReportNames(Map<String, String> uriToNameMap) {
		return getReferencedReportNames(getReportDefinitionModel(), uriToNameMap);
	}

	/**
	 * With no map, returns the raw subreport names as still written in imported text. With a map,
	 * translates subreport URIs to names and skips unmapped URIs. Only the first value of each
	 * resource is read.
	 */
	public static Set<String> getReferencedReportNames(Model model, Map<String, String> uriToNameMap) {
		Property prop =  uriToNameMap == null? SparqlReporting.subreportName: SparqlReporting.subreport;
		Set<String> set = new HashSet<String>();
		ResIterator iter = model.listResourcesWithProperty(prop);
		while (iter.hasNext()) {
			Resource res = iter.next();
			String propValue = res.getProperty(prop).getObject().toString();
			String reportName = prop == SparqlReporting.subreportName? propValue : uriToNameMap.get(propValue);			
			if (reportName != null) {
				set.add(reportName);
			}
		}
		return set;
	}
	
	private static SimpleDateFormat draftTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

	/**
	 * Localized draft prefix, a space, then the current time with its zone offset.
	 */
	public static String getDraftTitle(){
		return SGSMessages.getString("QueryReport_DraftTitle") + " " + draftTimestampFormat.format(new Date());
	}
	
	public static boolean isDraftTitle(String title){		
		// The prefix must start the title. The rest, from the space on, must parse as the
		// timestamp format. DateFormat.parse need not consume all the text, so trailing characters
		// after a valid timestamp still count as a draft.
		boolean isDraft = title.indexOf(SGSMessages.getString("QueryReport_DraftTitle")) == 0;
		if (isDraft){
			try {
				title = title.substring(SGSMessages.getString("QueryReport_DraftTitle").length());
				draftTimestampFormat.parse(title);
			}
			catch (Exception e){
				isDraft = false;
			}
		}
		return isDraft;
	}

	/**
	 * Replaces every dcterms:subject value on the typed definition resource with exactly the given
	 * literals.
	 */
	private static void updateTags(Set<Literal> tagLiterals, Model model){
		Resource repdefRes = FileUtils.getSubject(model, SparqlReporting.ReportDefinition);
		repdefRes.removeAll(DCTerms.subject);
		for (Literal tagLiteral: tagLiterals) {
			 repdefRes.addProperty(DCTerms.subject, tagLiteral);
		}
	}

	/**
	 * Setting the locale refreshes the tags shown for it. Those tags are appended to the caller's
	 * list, and each string is added tagged with the locale (untagged when the locale is empty) to
	 * the tags of all languages. The set merges equal literals, so repeats collapse.
	 */
	public void addAndUpdateTags(List<String> newTags, String locale) {
		if (newTags == null || newTags.isEmpty()) return;
		// at here, we let tags displayed for the current locale 
		// means, tags from a new import which in a different locale, 
		// in case of duplicates, may be removed. but that won't affect.
		if (locale == null) {
			locale = "";
		}
		this.setLocale(locale);
		newTags.addAll(getTags());
		Set<Literal> tagLiterals = getAllLangTagLiterals();
		Model model = getReportDefinitionModel();
		for (String newTag: newTags) {
			Literal literal = locale.isEmpty()?
					(Literal)model.createLiteral(newTag):
						model.createLiteral(newTag, locale);
			tagLiterals.add(literal);
		}
		updateTags(tagLiterals, model);
	}

	public void removeAndUpdateTags(List<String> tagsToRemove, String locale) {
		if (tagsToRemove == null || tagsToRemove.isEmpty()) return;
		if (locale == null) {
			locale = "";
		}
		this.setLocale(locale);
		Set<String> tagsetToRemove = new HashSet<String>(tagsToRemove);
		Set<Literal> updatedTagLiterals = new LinkedHashSet<Literal>();
		Model model = getReportDefinitionModel();
		for (Literal tagLiteral: this.getAllLangTagLiterals()) {
			if (!tagsetToRemove.contains(tagLiteral.getString())) {
				updatedTagLiterals.add(tagLiteral);
			}
		}
		updateTags(updatedTagLiterals, model);
	}

	/**
	 * Adds a plain-literal version value to the definition resource.
	 */
	public void setReportVersion(String version) {
		Resource reportResource = this.getReportDefinitionModel().getResource(this.getReportDefinitionURL());
		reportResource.addProperty(SparqlReporting.reportVersion, version);
	}

	public String getReportVersion() {
		Resource reportResource = this.getReportDefinitionModel().getResource(this.getReportDefinitionURL());
		Statement stmt = reportResource.getProperty(SparqlReporting.reportVersion);
		// Null when no version is set; otherwise the lexical form of one version value.
		return (stmt == null) ? null : stmt.getObject().asLiteral().getString();
	}
	
} // end of class
