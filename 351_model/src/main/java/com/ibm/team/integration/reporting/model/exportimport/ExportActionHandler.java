/*
 * Builds a downloadable zip of the selected report definitions and the queries they use, as Turtle
 * files plus properties files for their text. execute calls export, which runs the report
 * definition pass before the query pass. Rewriting each definition replaces query URIs with query
 * names and records those queries, so the query pass knows what to write. Subreports referenced by
 * a written definition are exported recursively, and server-specific URIs, endpoint links and
 * metadata are rewritten or stripped along the way. If any query URI cannot be resolved, the
 * request gets a forbidden response and no archive is built; otherwise an index file is added, the
 * folder is zipped and sent, and the temporary files are deleted.
 */
package com.ibm.team.integration.reporting.model.exportimport;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.integration.reporting.common.beans.IndividualResourceBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionReferenceBean;
import com.ibm.team.integration.reporting.model.constants.EI_Constants;
import com.ibm.team.integration.reporting.model.constants.ServletConstants;
import com.ibm.team.integration.reporting.model.stores.BeanActionHandler;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.integration.reporting.model.utils.ModelUtils;
import com.ibm.team.integration.reporting.model.vocabulary.GW;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tied to the request and response passed to its constructor; the lazily built maps and sets below
 * fill during one export and are never reset.
 */
public class ExportActionHandler extends BeanActionHandler {

	// header written at the top of every exported file
	private static final String COMMENT_TEXT = "##############################################################################\r\n# Licensed Materials - Property of Example Vendor\r\n# (c) Copyright Example Vendor 2015. All Rights Reserved.\r\n# \r\n# Note to U.S. Government Users Restricted Rights:\r\n# Use, duplication or disclosure restricted by GSA ADP Schedule\r\n# Contract with Example Vendor.\r\n###############################################################################\r\n\r\n";

	private final boolean modifyRdfBeforeExport = true;
	/**
	 * Assigned only after every file is written and no unknown query was found; download reads it.
	 */
	private File zipFile;

	/**
	 * Holds the timestamped working folder and the zip, deleted together after the download.
	 */
	private List<File> tempFiles;

	/**
	 * Query beans keyed by the URI built in getUriQueryBeanMap, used to resolve query links in
	 * report definitions.
	 */
	private Map<String, QueryBean> uriQueryBeanMap;

	/**
	 * Caches the exported name of each query so repeated references use one value.
	 */
	private Map<QueryBean, String> queryBeanToNameMap;

	/**
	 * Report definition indexes as strings, taken from the selections request parameter.
	 */
	private Set<String> selectedRepDefIxStrings;

	/**
	 * Queries referenced by exported report definitions; filled while definitions are rewritten,
	 * so it is complete only after the report definition pass.
	 */
	private Set<QueryBean> queryBeansToExport;

	/**
	 * Endpoint URL to example endpoint URI, built once by buildEpUriMaps; values can be null.
	 */
	private Map<String, String> epUriToExampleUriMap;

	/**
	 * Every language tag seen in exported title, description or subject literals, with the empty
	 * string for untagged ones; it grows across all report definitions in the export.
	 */
	private Set<String> languagesToExport;

	/**
	 * Query URIs that could not be resolved; a non-empty set stops the export before the zip is
	 * built.
	 */
	private Set<String> unknownQueries;

	/**
	 * Report definitions already written, which keeps a subreport referenced twice or in a cycle
	 * from being exported again.
	 */
	private Set<IndividualResourceBean> exportedSet = new HashSet<IndividualResourceBean>();

	/**
	 * Report reference beans keyed by title, filled by ensure2MapsBuilt.
	 */
	private Map<String, IndividualResourceBean> nameToReferenceBeanMap;

	/**
	 * Report reference URL to title, filled by ensure2MapsBuilt and used to turn subreport links
	 * into names.
	 */
	private Map<String, String> rdUriToNameMap;

	/**
	 * Full definition of the report being written; exportListToFiles sets it before getExportRdf
	 * and exportProperties read it.
	 */
	private ReportDefinitionBean currentExportedRepBean;

	public ExportActionHandler(ServletContext servletContext,
			HttpServletRequest request, HttpServletResponse response) {

		super(servletContext, request, response);
	}

	private Set<String> getUnknownQueries() {
		if (unknownQueries == null) {
			unknownQueries = new HashSet<String>();
		}
		return unknownQueries;
	}

	@Override
	public void execute() {

		try {
			// Turtle with the .ttl extension is the only format requested; any exception is only
			// logged here.
			export("TURTLE", ".ttl");

		} catch (Exception e) {
			getLogger().error("Error in export", e);
		}

	}

	private File getZipFile() {
		return zipFile;
	}

	/**
	 * Parses the request once: only the first value of selections is used, split on commas, so
	 * "3,7" yields {"3","7"}. Entries are not trimmed, so each must equal the decimal text of an
	 * index to match in toExport. A missing or empty parameter gives an empty set, which is cached
	 * like any other result.
	 */
	private Set<String> getSelectedRepDefIxStrings() {
		if (selectedRepDefIxStrings == null) {
			selectedRepDefIxStrings = new HashSet<String>();
			Map<String, String[]> parameters = getRequest().getParameterMap();
			String[] selections = parameters.get("selections");

			if ((selections == null) || (selections.length == 0)) {
				return selectedRepDefIxStrings;
			}
			String[] parts = selections[0].split(",");
			for (String ix : parts) {
				selectedRepDefIxStrings.add(ix);
			}
		}
		return selectedRepDefIxStrings;
	}

	private Set<QueryBean> getQueryBeansToExport() {
		if (queryBeansToExport == null) {
			queryBeansToExport = new HashSet<QueryBean>();
		}
		return queryBeansToExport;
	}

	private void export(String format, String fileExt) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm_ss");
		Date date = Calendar.getInstance().getTime();
		String timeStamp = sdf.format(date);
		// The same timestamp names the working folder and the zip so the two correspond.
		File tempExportFolder = new File(getServerExportFolder(), timeStamp);
		tempExportFolder.mkdirs();
		// Registered for deletion at once so download removes it together with the zip.
		getTempFiles().add(tempExportFolder);

		String subFolderNames[] = { "reportDefinitions", "queries" };
		File[] subFolderFiles = new File[] { new File(tempExportFolder, subFolderNames[0]),
				new File(tempExportFolder, subFolderNames[1]) };
		// Report definitions must come first: rewriting each one fills queryBeansToExport and
		// unknownQueries, which the query pass and the check below depend on.
		List<?>[] resourceLists = new List<?>[] { getReportDefinitionBeans(), getQueryBeans() };
		EI_Constants.BeanType[] types = new EI_Constants.BeanType[] { EI_Constants.BeanType.Reportdefinition,
				EI_Constants.BeanType.Query };

		int sz = resourceLists.length;
		for (int i = 0; i < sz; i++) {
			exportListToFiles(subFolderFiles[i], resourceLists[i], format, fileExt, types[i], false);
		}

		// Any unresolved query URI stops the export with a forbidden response whose message lists
		// them, each prefixed by an arrow; no index, zip or download follows.
		if (!getUnknownQueries().isEmpty()) {
			String unknownListStr = "";
			for (String str : getUnknownQueries()) {
				unknownListStr += "->" + str;
			}

			String msg = SGSMessages.getClientString("ExportReportDefinition_UnknownQueries", getRequest(),
					new Object[] { unknownListStr });
			HttpServletErrHandler.forbidden(getRequest(), getResponse(), "CRRGW6005E", msg, null);
			return;
		}

		// Written after both passes so it reflects the final set of exported queries.
		File indexFile = new File(tempExportFolder, "index.txt");
		writeIndexFile(indexFile, format);

		// The zip sits in the parent export folder, so the folder being zipped never contains it.
		zipFile = new File(getServerExportFolder(), new StringBuilder("ReportExport_").append(timeStamp).append(".zip")
				.toString());

		FileUtils.buildZipFile(zipFile, tempExportFolder);
		getTempFiles().add(zipFile);

		download();
	}

	/**
	 * Lists selected report definitions and queries as index and title lines. It filters with
	 * toExport, so queries pulled in by report definitions appear, while subreports that were
	 * written only through recursion are not listed.
	 */
	private void writeIndexFile(File indexFile, String format) {

		String text = "Exported queries:";
		for (IndividualResourceBean bean : getQueryBeans()) {
			if ((!(bean instanceof QueryBean)) || !toExport(bean)) {
				continue;
			}
			text += "\r\n\t" + bean.getIndex() + ": " + bean.getTitle();
		}

		text += "\r\n\r\nExported report definitions:";
		for (IndividualResourceBean bean : getReportDefinitionBeans()) {
			if ((!(bean instanceof ReportDefinitionReferenceBean)) || !toExport(bean)) {
				continue;
			}
			text += "\r\n\t" + bean.getIndex() + ": " + bean.getTitle();
		}
		FileUtils.writeToFile(indexFile.getAbsolutePath(), text);

	}

	/**
	 * Writes one file per exportable bean into folderFile. On the top-level call a bean must pass
	 * toExport; on the recursive call (subreportCall true) every bean passed in is written, which
	 * is how unselected subreports get in. Beans already in exportedSet are skipped. Subreports
	 * found during one pass are gathered and exported together in a single recursive call after
	 * the loop, using the same folder and type.
	 */
	private void exportListToFiles(File folderFile, List rList, String format, String fileExt,
			EI_Constants.BeanType type, boolean subreportCall) throws ModelHandleException {

		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}

		Set<IndividualResourceBean> extraBeanToExport = new HashSet<IndividualResourceBean>();

		for (Object rbean : rList) {
			if (!(rbean instanceof IndividualResourceBean)) {
				continue;
			}
			IndividualResourceBean bean = (IndividualResourceBean) rbean;
			// check if the bean is already added to this exportedSet
			if ((((!toExport(bean)) && (!subreportCall))) || exportedSet.contains(bean)) {
				continue;
			}

			Set<String> referencedNames = null;
			boolean exportingReport = rbean instanceof ReportDefinitionReferenceBean;
			// The full definition is loaded from the store by index; if none is found the bean is
			// skipped silently. Its subreport names are read here, before getExportRdf replaces
			// subreport links with names.
			if (exportingReport) {
				ReportDefinitionBean defBean = TDBReportDefinitionResourceOperations.getReportDefinition(getModel2(),
						bean.getIndex(), format);
				if (defBean == null) {
					continue;
				}
				// getExportRdf and exportProperties read this field rather than taking the
				// definition as an argument, so it must be set first.
				currentExportedRepBean = defBean;
				referencedNames = defBean.getReferencedReportNames(getRdUriToNameMap());

			}
			String rdf = getExportRdf(bean, format);
			// Null or empty RDF, for example from a format getReportDefinitionBeanRdf does not
			// handle, writes nothing, and a report is then not marked as exported.
			if ((rdf == null) || rdf.length() == 0) {
				continue;
			}
			rdf = COMMENT_TEXT + rdf;
			// The base name comes from the bean title through Utils.computeSafeFilename.
			String fileName = getFileName(bean, type);

			File file = new File(folderFile, fileName + fileExt);

			FileUtils.writeToFile(file.getAbsolutePath(), rdf);
			if (exportingReport) {
				// Two sets of properties files: under properties the language files are escaped to
				// Unicode sequences, under propertiesUTF8 they keep their characters; the
				// default-language file is escaped in both.
				File propertyFolderFile = new File(folderFile, "properties");
				exportProperties(getCurrentExportedRepBean(), propertyFolderFile, fileName, true);
				// export UTF8 properties
				File propertiesUtf8Folder = new File(folderFile, "propertiesUTF8");
				exportProperties(getCurrentExportedRepBean(), propertiesUtf8Folder, fileName, false);

				// Only reports are recorded, which is enough to stop repeated or cyclic subreport
				// references.
				exportedSet.add((ReportDefinitionReferenceBean) rbean);

				// Names with no matching report are dropped by getReferencedBeans.
				Set<IndividualResourceBean> referencedBeans = getReferencedBeans(referencedNames);
				extraBeanToExport.addAll(referencedBeans);
			}

		}
		if (!extraBeanToExport.isEmpty()) {
			List<IndividualResourceBean> extraListToImport = new ArrayList<IndividualResourceBean>();
			extraListToImport.addAll(extraBeanToExport);
			exportListToFiles(folderFile, extraListToImport, format, fileExt, type, true);

		}

	}

	/**
	 * Looks up each subreport name in the title-keyed map; names with no report are ignored.
	 */
	private Set<IndividualResourceBean> getReferencedBeans(Set<String> referencedNames) {
		Set<IndividualResourceBean> ret = new HashSet<IndividualResourceBean>();
		for (String name : referencedNames) {
			IndividualResourceBean bean = getNameToReferenceBeanMap().get(name);
			if (bean != null) {
				ret.add(bean);
			}
		}
		return ret;
	}

	// This exportProperties function just gets reportDefinition beans
	public void exportProperties(Object bean, File propertyFolderFile, String fileName, boolean escapedUnicode) {

		// Anything other than a full report definition writes nothing.
		if (!(bean instanceof ReportDefinitionBean)) {
			return;
		}

		// The default-language call must run first: getPropertiesText adds every tag it meets to
		// languagesToExport, which the loop below then walks.
		exportProperties((ReportDefinitionBean) bean, propertyFolderFile, fileName, "", true);

		// The language set is shared by all reports, so a tag found in an earlier report is also
		// tried here; a report without text in that tag writes no file, though its subfolder is
		// still created.
		for (String exportedlang : getLanguagesToExport()) {
			File folderFile = new File(propertyFolderFile, exportedlang);
			exportProperties((ReportDefinitionBean) bean, folderFile, fileName, exportedlang, escapedUnicode);
		}
	}

	// folderFile is the folder you want to add this property file to
	private void exportProperties(ReportDefinitionBean bean, File folderFile, String fileName, String exportedLang,
			boolean escapedUnicode) {

		// The folder is created even when no file follows. No file is written when the report has
		// no text in exportedLang; otherwise the shared header and an NLS message-format marker
		// are prefixed.
		folderFile.mkdirs();

		String propertiesText = getPropertiesText(bean, exportedLang, escapedUnicode);
		if (propertiesText == null) {
			return;
		}
		propertiesText = COMMENT_TEXT + "#NLS_MESSAGEFORMAT_VAR\r\n\r\n" + propertiesText;

		File file = new File(folderFile, fileName + ".properties");

		FileUtils.writeToFile(file.getAbsolutePath(), propertiesText);

	}

	private Set<String> getLanguagesToExport() {
		if (languagesToExport == null) {
			languagesToExport = new HashSet<String>();
		}
		return languagesToExport;
	}

	/**
	 * Collects each title, description or subject statement with a literal object whose language
	 * tag equals exportedLang, untagged literals counting as the empty string. Match number i
	 * gives a Subject_Predicate_i key naming the statement inside the non-translatable block and
	 * an Object_Value_i key holding the text after it; a definition with an untagged title and
	 * description gives indexes 0 and 1 for exportedLang "". Every language seen is recorded even
	 * when not written, and null is returned when nothing matched.
	 */
	private String getPropertiesText(ReportDefinitionBean repDefBean, String exportedLang, boolean escapedUnicode) {

		Model model = repDefBean.getReportDefinitionModel();

		StmtIterator iter = model.listStatements();
		int ix = 0;

		String subjectPredicatePart = "# NLS_ENCODING=UNICODE\r\n\r\n" + "# START NON-TRANSLATABLE" + "\r\n";
		String objectValuePart = "";
		while (iter.hasNext()) {
			Statement statement = iter.next();
			Resource sub = statement.getSubject();
			Property pre = statement.getPredicate();
			RDFNode obj = statement.getObject();

			// Those predicates should be exported into the properties file
			if (!DCTerms.title.equals(pre) && !DCTerms.description.equals(pre) && !DCTerms.subject.equals(pre)) {
				continue;
			}
			Literal literal = obj instanceof Literal ? (Literal) obj : null;
			if (literal == null) {
				continue;
			}

			String valueLang = literal.getLanguage();
			if (valueLang == null) {
				valueLang = "";
			}

			getLanguagesToExport().add(valueLang);
			if (exportedLang.equals(valueLang)) { // only export a particular
													// language
				// version
				String value = literal.getString();
				// Escaping applies only to the value, not to the subject and predicate text.
				if (escapedUnicode) {
					value = FileUtils.toEscapedUnicode(value, true);
				}
				subjectPredicatePart += "Subject_Predicate_" + ix + " = " + "<" + sub.toString() + ">" + "<"
						+ pre.toString() + ">" + "\r\n";

				objectValuePart += "Object_Value_" + ix + " = " + value + "\r\n";
				++ix;
			}

		}
		String text = subjectPredicatePart + "# END NON-TRANSLATABLE";

		text += "\r\n\r\n";
		text += objectValuePart;
		return (ix == 0) ? null : text;
	}

	/**
	 * Report references are chosen by index from the request, queries by having been referenced
	 * from a rewritten report definition; any other bean type is never exported.
	 */
	private boolean toExport(IndividualResourceBean bean) {

		if (bean instanceof ReportDefinitionReferenceBean) {
			String ix = Integer.toString(bean.getIndex());
			return getSelectedRepDefIxStrings().contains(ix);
		} else if (bean instanceof QueryBean) {
			return getQueryBeansToExport().contains(bean);
		}

		return false;
	}

	private ReportDefinitionBean getCurrentExportedRepBean() {
		return currentExportedRepBean;
	}

	/**
	 * Report beans are rendered from currentExportedRepBean rather than from the reference bean
	 * passed in, so that field must already hold the matching definition.
	 */
	private String getExportRdf(IndividualResourceBean bean, String format) throws ModelHandleException {
		if (bean instanceof ReportDefinitionReferenceBean) {
			return getReportDefinitionBeanRdf(getCurrentExportedRepBean(), format);
		} else if (bean instanceof QueryBean) {
			return getQueryBeanExportRdf((QueryBean) bean, format);
		}

		return null;
	}

	/**
	 * Changes defBean's models in place: query links become query names (recording the referenced
	 * queries), the definition URL becomes a fixed example, and subreport links become report
	 * titles. The locale is then set to empty so the default-language model is taken, its metadata
	 * is removed, and it is serialised as Turtle or RDF/XML; any other format returns null.
	 */
	private String getReportDefinitionBeanRdf(ReportDefinitionBean defBean, String format) {

		// REPLACE query Uri with sparqlQueryName in a specific report Definition
		// property.
		replaceQueryUrisWithNames(defBean);
		defBean.replaceReportDefinitionURL("http://sample.com/SPARQL_Gateway/reportdefinition/1");

		// replace sub report Uri with sparqlSubReportName in a specific report
		// Definition property.
		replaceSubreportUrisWithNamesInResource(defBean, SparqlReporting.subreport, SparqlReporting.subreportName);

		String rdf = null;
		defBean.setLocale("");

		Model defaultLocaleModel = defBean.getReportDefinitionModelLang();
		Resource subject = FileUtils.getSubject(defaultLocaleModel, SparqlReporting.ReportDefinition);
		if (subject != null) {

			removeSomeProperties(defBean, subject);
		}

		if ("TURTLE".equals(format)) {
			rdf = ReportDefinitionBean.getTurtle(defaultLocaleModel);

		} else if (ServletConstants.RDF_DATA_FORMAT.equals(format)) {
			rdf = defBean.getRDFXML();
		}

		return rdf;

	}

	/**
	 * Returns null for endpoints whose URL is not mapped or whose data source type has no example
	 * URI.
	 */
	private String getExampleEndpointUri(EndpointBean endpointBean) {
		buildEpUriMaps();
		return epUriToExampleUriMap.get(endpointBean.getEndpointURL());
	}

	/**
	 * Built once per handler. Configuration-aware LQE endpoints, other LQE endpoints and DW SQL
	 * endpoints each get their own fixed example URI, and any other type maps to null. When
	 * several endpoints share a URL, the first one listed decides the entry.
	 */
	private void buildEpUriMaps() {
		if (epUriToExampleUriMap != null) {
			return;
		}
		epUriToExampleUriMap = new HashMap<String, String>();
		for (IndividualResourceBean iBean : getEndpointBeans()) {
			if ((!(iBean instanceof EndpointBean))) {
				continue;
			}
			EndpointBean eBean = (EndpointBean) iBean;
			String exampleEndpointUri = null;

			String type = eBean.getDataSourceType();
			if ("ds.sparql.lqe".equals(type)) {
				if (eBean.isConfigurationAware()) {
					exampleEndpointUri = "http://sample.com/SPARQL_Gateway/endpoint/" + "LQE-CONFIG";
				} else {
					exampleEndpointUri = "http://sample.com/SPARQL_Gateway/endpoint/" + "LQE";
				}
			} else if ("ds.sql.dw".equals(type)) {
				exampleEndpointUri = "http://sample.com/SPARQL_Gateway/endpoint/" + "DW-SQL";
			}

			if (!epUriToExampleUriMap.containsKey(eBean.getEndpointURL())) {
				epUriToExampleUriMap.put(eBean.getEndpointURL(), exampleEndpointUri);
			}
		}

	}

	/**
	 * Used by the query-text rewriter for each SERVICE endpoint it finds; unmapped URLs give null.
	 */
	private String getExampleEndpointUri(String endpointUrl) {
		buildEpUriMaps();
		return epUriToExampleUriMap == null ? null : epUriToExampleUriMap.get(endpointUrl);
	}

	/**
	 * Reads the stored query RDF into a fresh model. When that model has no query subject, or no
	 * literal query text under the expected property, the stored RDF is returned as read.
	 * Otherwise metadata is stripped, the endpoint link and SERVICE endpoints in the query text
	 * are moved to example URIs, and every URI under the gateway base is moved to the example base
	 * before serialising.
	 */
	private String getQueryBeanExportRdf(QueryBean queryBean, String format) throws ModelHandleException {
		String rdf = getModel2().getQueryRDF(queryBean.getIndex(), format);

		Model model = ModelFactory.createDefaultModel();
		model.read(new StringReader(rdf), null, format);

		Resource subject = FileUtils.getSubject(model, GW.Query);
		if (subject == null) {
			return rdf;
		}

		removeSomeProperties(queryBean, subject);

		// point the query at an example endpoint
		EndpointBean endpointBean = queryBean.getEndpoint();
		if (endpointBean != null) {
			// All existing endpoint links are removed before the single example link is added.
			Property p = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "queriesEndpoint");
			subject.removeAll(p);
			String newEndpointResUri = getExampleEndpointUri(endpointBean);
			Resource newEndpointResource = new ResourceImpl(newEndpointResUri);
			subject.addProperty(p, newEndpointResource);
		}

		boolean isTemplate = ModelUtils.getBooleanValue(subject, new PropertyImpl(
				"http://galbenia.net/ns/reporting/sparqlgateway#", "isTemplate"));
		// Templates keep their text under a different property than plain queries, and the same
		// flag chooses how SERVICE clauses are rewritten.
		Property p = isTemplate ? new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "sparqlTemplate")
				: new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "sparqlQuery");

		Statement queryStatement = subject.getProperty(p);
		if (queryStatement == null) {
			return rdf;
		}
		RDFNode queryObjectValue = queryStatement.getObject();
		if (!(queryObjectValue instanceof Literal)) {
			return rdf;
		}

		String queryStr = ((Literal) queryObjectValue).getString();
		String newQueryStr = replaceServiceEndpoints(queryStr, isTemplate);
		// The literal is replaced only when the rewrite changed the text, and then as an explicit
		// xsd:string.
		if (!queryStr.equals(newQueryStr)) {
			Literal newValue = model.createTypedLiteral(newQueryStr, XSDDatatype.XSDstring);
			subject.removeAll(p);
			subject.addProperty(p, newValue);
		}

		// The gateway base is everything before the last "query" in the subject URI, so
		// base/query/12 gives base/; replaceGwURI then moves each URI with that prefix.
		String uri = subject.getURI();
		int ix = uri.lastIndexOf("query");
		String oldGwURI = uri.substring(0, ix);

		model = replaceGwURI(model, oldGwURI, "http://sample.com/SPARQL_Gateway/");

		rdf = FileUtils.getRdf(model, format);

		return rdf;
	}

	/**
	 * Templates go through FileUtils.replaceServiceEndpoints and plain queries through the
	 * PureJena variant; both ask this handler for the example URI of each endpoint URL they meet.
	 */
	private String replaceServiceEndpoints(String queryStr, boolean isTemplate) {
		FileUtils.ReplaceServiceEPContext context = new FileUtils.ReplaceServiceEPContext() {

			@Override
			public String getNewUri(String oldUri) {
				return getExampleEndpointUri(oldUri);
			}
		};
		return isTemplate ? FileUtils.replaceServiceEndpoints(queryStr, context) : FileUtils.replaceServiceEndpointsPureJena(
				queryStr, context);
	}

	private String getFileName(IndividualResourceBean bean, EI_Constants.BeanType type) {
		return Utils.computeSafeFilename(bean.getTitle(), "");
	}

	// replace the query Uris in rdf with query name
	private void replaceQueryUrisWithNames(ReportDefinitionBean bean) {
		// Handles report queries, then parameter queries; both passes queue the queries they
		// resolve for export.
		replaceQueryUrisWithNamesInResource(bean, SparqlReporting.reportQuery, SparqlReporting.reportQueryName);
		replaceQueryUrisWithNamesInResource(bean, SparqlReporting.parameterQuery, SparqlReporting.parameterQueryName);

	}

	/**
	 * Keys are the application URL, then "query/", then the index, so index 5 gives the
	 * application URL plus "query/5". Non-query entries in the list are skipped.
	 */
	private Map<String, QueryBean> getUriQueryBeanMap() {
		if (uriQueryBeanMap == null) {
			String prefix = AppConfiguration.getInstance().getAppURL() + "query" + "/";
			uriQueryBeanMap = new HashMap<String, QueryBean>();
			for (Object item : getQueryBeans()) {
				QueryBean queryBean = (item instanceof QueryBean) ? (QueryBean) item : null;
				if (queryBean == null) {
					continue;
				}
				String uri = prefix + queryBean.getIndex();
				uriQueryBeanMap.put(uri, queryBean);

			}
		}
		return uriQueryBeanMap;
	}

	/**
	 * For parameter queries a metamodel kind wins over the configuration-picker kind. Outcomes in
	 * order: a known query that is not a configuration picker gets its title as the name and is
	 * queued for export; a metamodel query with no known bean keeps its URI with the application
	 * URL swapped for the example base; a configuration picker gets a fixed name; anything else is
	 * recorded as unknown, which later stops the export, and its link is left in place.
	 */
	private void replaceQueryUrisWithNamesInResource(ReportDefinitionBean bean, Property queryUrlProp,
			Property queryNameProp) {
		Model reportDefinitionModel = bean.getReportDefinitionModel();
		if (reportDefinitionModel == null) {
			return;
		}
		ResIterator iter = reportDefinitionModel.listResourcesWithProperty(queryUrlProp);
		while (iter.hasNext()) {
			Resource res = iter.next();
			boolean isMetaModelQuery = false;
			boolean isConfigPicker = false;

			if (queryUrlProp == SparqlReporting.parameterQuery) {
				Resource parameterKind = res.getPropertyResourceValue(SparqlReporting.parameterKind);
				Resource paramQueryKind = res.getPropertyResourceValue(SparqlReporting.reportQueryVariableKind);
				if (SparqlReporting.MetamodelKind.equals(parameterKind)) {
					isMetaModelQuery = true;
				} else if (SparqlReporting.ConfigurationPickerKind.equals(paramQueryKind)) {
					isConfigPicker = true;
				}

			}

			res.getProperty(queryUrlProp).getObject();
			String queryUri = res.getProperty(queryUrlProp).getObject().toString();
			QueryBean queryBean = getUriQueryBeanMap().get(queryUri);
			String queryName = null;
			if ((queryBean != null) && (!isConfigPicker)) {
				getQueryBeansToExport().add(queryBean);

				queryName = getQueryName(queryBean);
			}
			if (queryName != null) {
				if (res.hasProperty(queryNameProp)) {
					res.removeAll(queryNameProp);
				}
				res.addProperty(queryNameProp, queryName);

				res.removeAll(queryUrlProp);
			} else if (isMetaModelQuery) {

				String appUrl = AppConfiguration.getInstance().getAppURL();
				res.removeAll(queryUrlProp);
				res.addProperty(queryNameProp, queryUri.replace(appUrl, "http://sample.com/SPARQL_Gateway/"));

			} else if (isConfigPicker) {
				res.removeAll(queryUrlProp);
				res.addProperty(queryNameProp, "ConfigurationPickerKind");
			} else {
				getUnknownQueries().add(queryUri);
				getLogger().error("Export error: " + queryUri + " is a unknown query!");
			}

		}

	}

	/**
	 * Subreport links whose URI equals a report reference URL become that report's title;
	 * unmatched links stay as they are and do not stop the export.
	 */
	private void replaceSubreportUrisWithNamesInResource(ReportDefinitionBean bean, Property urlProp, Property nameProp) {
		Model reportDefinitionModel = bean.getReportDefinitionModel();
		if (reportDefinitionModel == null) {
			return;
		}
		ResIterator iter = reportDefinitionModel.listResourcesWithProperty(urlProp);
		while (iter.hasNext()) {
			Resource res = iter.next();
			String uri = res.getProperty(urlProp).getObject().toString();
			String name = getRdUriToNameMap().get(uri);
			if (name != null) {
				if (res.hasProperty(nameProp)) {
					res.removeAll(nameProp);
				}
				res.addProperty(nameProp, name);
				res.removeAll(urlProp);
			}

		}
	}

	/**
	 * The exported name of a query is its title, cached so every reference to the same query uses
	 * one name.
	 */
	private String getQueryName(QueryBean queryBean) {
		if (queryBeanToNameMap == null) {
			queryBeanToNameMap = new HashMap<QueryBean, String>();
		}
		String name = queryBeanToNameMap.get(queryBean);
		if (name == null) {
			name = queryBean.getTitle();
			queryBeanToNameMap.put(queryBean, name);
		}
		return name;

	}

	/**
	 * Temporary files are deleted only after the zip is sent; an exception from download(file)
	 * leaves them in place.
	 */
	protected void download() throws ServletException, IOException {

		File file = getZipFile();
		download(file);
		FileUtils.delete(getTempFiles());
	}

	/**
	 * Copies every statement into a new model, rewriting subject URIs and resource object URIs
	 * that start with oldGwURI to use newGwURI; predicates and literals are copied unchanged.
	 */
	private Model replaceGwURI(Model oldModel, String oldGwURI, String newGwURI) {

		Model newModel = ModelFactory.createDefaultModel();
		StmtIterator iter = oldModel.listStatements();
		while (iter.hasNext()) {
			Statement oldStatement = iter.next();

			Resource s = oldStatement.getSubject();
			String uri = s.getURI();
			if (uri.startsWith(oldGwURI)) {
				uri = uri.replaceAll(oldGwURI, newGwURI);
				s = new ResourceImpl(uri);
			}
			Property p = oldStatement.getPredicate();
			RDFNode o = oldStatement.getObject();
			if (o instanceof Resource) {
				uri = ((Resource) o).getURI();
				if (uri.startsWith(oldGwURI)) {
					uri = uri.replaceAll(oldGwURI, newGwURI);
					o = new ResourceImpl(uri);
				}
			}

			Statement newStatement = newModel.createStatement(s, p, o);
			newModel.add(newStatement);
		}

		return newModel;
	}

	/**
	 * Created on first use; holds the working folder and the zip until download deletes them.
	 */
	public List<File> getTempFiles() {
		if (tempFiles == null) {
			tempFiles = new ArrayList<File>();
		}
		return tempFiles;
	}

	/**
	 * Strips creation metadata and list membership from a subject in place. Report definitions use
	 * the SparqlReporting modifiedBy and list properties, while queries and endpoints use the
	 * gateway-namespace properties built here; endpoint subjects also lose their data source
	 * location and password.
	 */
	private void removeSomeProperties(IndividualResourceBean bean, Resource subject) {
		if (subject == null) {
			return;
		}

		subject.removeAll(DCTerms.creator);
		subject.removeAll(DCTerms.created);
		subject.removeAll(DCTerms.modified);
		subject.removeAll(DCTerms.identifier);

		Property moreModifiedProp = SparqlReporting.modifiedBy;
		Property inListProp = SparqlReporting.inReportDefinitionList;

		if (bean instanceof QueryBean) {
			moreModifiedProp = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "modifiedBy");
			inListProp = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "inQueryList");
		} else if (bean instanceof EndpointBean) {
			moreModifiedProp = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "modifiedBy");
			inListProp = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "inEndpointList");

		}

		subject.removeAll(moreModifiedProp);
		subject.removeAll(inListProp);

		if (bean instanceof EndpointBean) {
			Property[] toRemoveProps = new Property[] {
					new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "dataSourceLocation"),
					new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "dataSourcePassword") };
			for (Property prop : toRemoveProps) {
				subject.removeAll(prop);
			}
		}

	}

	private Map<String, IndividualResourceBean> getNameToReferenceBeanMap() {
		ensure2MapsBuilt();
		return nameToReferenceBeanMap;
	}

	/**
	 * Creates both maps when either is missing, then refills them from the report definition list
	 * on every call, so a later title wins when titles repeat. Every bean in that list is cast to
	 * ReportDefinitionReferenceBean, so the list must hold only those.
	 */
	private void ensure2MapsBuilt() {
		if ((nameToReferenceBeanMap == null) || (rdUriToNameMap == null)) {
			nameToReferenceBeanMap = new HashMap<String, IndividualResourceBean>();
			rdUriToNameMap = new HashMap<String, String>();
		}
		for (IndividualResourceBean bean : getReportDefinitionBeans()) {

			ReportDefinitionReferenceBean rBean = (ReportDefinitionReferenceBean) bean;
			nameToReferenceBeanMap.put(bean.getTitle(), bean);
			rdUriToNameMap.put(rBean.getUrl(), bean.getTitle());
		}
	}

	private Map<String, String> getRdUriToNameMap() {
		ensure2MapsBuilt();
		return rdUriToNameMap;
	}

}
