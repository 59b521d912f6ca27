/*
 * Provides static helpers for a servlet-hosted reporting service: reading and writing text files,
 * zipping a directory tree, emptying folders, serializing Jena RDF models and streaming a file to
 * an HTTP response. The largest part turns a query description stored as RDF into a flat
 * request-parameter map. getSubject finds the query resource, Utils and StringtemplateUtil list
 * its result and template variables, and addPara stores each value under an indexed key such as
 * name-0. Query strings can also have the endpoint URIs of their SERVICE clauses rewritten, either
 * by regex or through Jena's SPARQL syntax tree, with a ReplaceServiceEPContext choosing the new
 * URIs. One shared instance holds the servlet context used for path resolution, and two static
 * flags decide where debug output goes.
 */
package com.ibm.team.integration.reporting.model.utils;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Selector;
import com.hp.hpl.jena.rdf.model.SimpleSelector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.sparql.syntax.Element;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.hp.hpl.jena.sparql.syntax.ElementOptional;
import com.hp.hpl.jena.sparql.syntax.ElementService;
import com.hp.hpl.jena.sparql.syntax.ElementSubQuery;
import com.hp.hpl.jena.sparql.syntax.ElementVisitor;
import com.hp.hpl.jena.sparql.syntax.ElementVisitorBase;
import com.hp.hpl.jena.sparql.syntax.ElementWalker;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.reporting.common.utils.StringtemplateUtil;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.TemplateVariableBean;
import com.ibm.team.integration.reporting.model.constants.EI_Constants;
import com.ibm.team.integration.reporting.model.vocabulary.GW;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.antlr.stringtemplate.StringTemplate;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class FileUtils {

	/**
	 * When true, debug() sends its argument to the log at trace level.
	 */
	public static boolean debugServer = false;
	/**
	 * When true, debug() also prints to standard output; both flags can be on at once.
	 */
	public static boolean debugConsole = false;
	/**
	 * Eager singleton returned by getInstance; with the constructor protected, outside code
	 * reaches the shared servlet context through this one object.
	 */
	private static final FileUtils instance = new FileUtils();
	private final static Logger logger = Logger.getLogger(FileUtils.class.getName());
	/**
	 * Indexed by a nibble value from 0 to 15; toHex lowercases the letters on request.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	private String contextRootPath;
	private ServletContext context;

	public final static String gw_uri = "http://galbenia.net/ns/reporting/sparqlgateway#";

	protected FileUtils() {}

	public static FileUtils getInstance() {
		return instance;
	}

	public String getContextRootPath() {
		return contextRootPath;
	}

	/**
	 * The first non-null context is kept and later calls are ignored, so the context cannot be
	 * swapped once set; passing null leaves the field empty, so a later call can still set it.
	 */
	public void setContext(ServletContext context) {
		if (this.context != null) return;
		this.context = context;
	}

	/**
	 * Without a servlet context the path comes back unchanged, so code running outside a container
	 * gets its own input path.
	 */
	public String getRealPath(String path) {
		return context == null ? path : context.getRealPath(path);
	}

	/**
	 * Opens the path through Jena's FileManager and parses it in the given syntax, with baseUri
	 * resolving relative URIs in the data.
	 */
	public static Model readModel(String modelFilePath, String baseUri, String format) {
		Model model = createDefaultModel();

		InputStream in = FileManager.get().open(modelFilePath);
		if (in == null) {
			logger.error("readModel error, modelFilePath: " + modelFilePath);
		}
		model.read(in, baseUri, format);

		return model;
	}

	/**
	 * Overwrites rather than appends, always in UTF-8, and reports failure as false with the error
	 * logged instead of throwing.
	 */
	public static boolean writeToFile(String filePath, String text) {
		return writeToFile(filePath, text, "UTF-8", false);
	}

	/**
	 * Catches every exception from the write, so callers see only the success flag.
	 */
	private static boolean writeToFile(String filePath, String text, String encoding, boolean append) {
		try {
			writeToFile_(filePath, text, encoding, append);
			return true;
		} catch (Exception e) {
			logger.error("Error writeToFile, filePath: " + filePath, e);
		}

		return false;
	}

	/**
	 * Closing the OutputStreamWriter also closes fileOut, so the second close in the finally block
	 * has no further effect.
	 */
	private static void writeToFile_(String filePath, String text, String encoding, boolean append)
			throws Exception {
		OutputStreamWriter writer = null;

		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(filePath, append);
			writer = new OutputStreamWriter(fileOut, encoding);
			writer.write(text);
			writer.flush();
			fileOut.flush();
		} finally {
			if (writer != null)
				writer.close();
			if (fileOut != null)
				fileOut.close();
		}

	}

	/**
	 * Zips every regular file beneath contentDir with entry names relative to it; directories get
	 * no entries of their own, so empty directories do not appear in the archive. Non-IO
	 * exceptions are rethrown as IOException keeping only the message, and close failures are
	 * ignored so they cannot hide the exception already being thrown.
	 */
	public static void buildZipFile(File zipFile, File contentDir) throws IOException {
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFile.getAbsolutePath()));
			writeToZipFile(out, contentDir.getAbsolutePath(), contentDir);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					//IGNORE
				}
			}
		}
	}

	/**
	 * Recurses depth-first; rootPath stays fixed at every level, so all entry names are relative
	 * to the top directory, not to the current subdirectory.
	 */
	private static void writeToZipFile(ZipOutputStream out, String rootPath, File file)
			throws IOException {
		// listFiles returns null for a non-directory or an unreadable directory, which ends this
		// branch quietly.
		File[] files = file.listFiles();
		if (files == null)
			return;

		for (int i = 0; i < files.length; i++) {
			if (!files[i].isDirectory()) {
				String filePath = files[i].getAbsolutePath();
				FileInputStream in = new FileInputStream(filePath);

				// Strips the root path plus its separator: root /data/out and file
				// /data/out/a/b.txt give a/b.txt; backslashes then become forward slashes because
				// zip entry names use '/'.
				String relativePath = filePath.substring(rootPath.length() + 1);
				relativePath = relativePath.replaceAll("\\\\", "/");

				out.putNextEntry(new ZipEntry(relativePath));
				// Copies in 1 KB chunks until read reports end of stream.
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.closeEntry();
				in.close();
			} else
				writeToZipFile(out, rootPath, files[i]);
		}
	}

	/**
	 * Decodes the file with the named charset, substituting a replacement character for malformed
	 * byte sequences instead of failing. Errors, including an unknown charset name, are logged
	 * rather than thrown, and the caller gets whatever was read so far, possibly an empty buffer.
	 */
	public static StringBuffer readFile(File file, String encoding) throws IOException {
		StringBuffer result = new StringBuffer();

		FileInputStream fis = null;
		InputStreamReader reader = null;
		try {
			Charset cs = Charset.forName(encoding);
			CharsetDecoder csd = cs.newDecoder();
			csd.onMalformedInput(CodingErrorAction.REPLACE);

			final int fileLen = 1024;
			char[] buffer = new char[fileLen];
			fis = new FileInputStream(file);
			reader = new InputStreamReader(fis, csd);
			int size;
			while ((size = reader.read(buffer, 0, fileLen)) > 0) {
				result.append(buffer, 0, size);
			}
		} catch (Exception e) {
			logger.error("Error readFile, file: " + file, e);
		} finally {
			if (fis != null)
				fis.close();
			if (reader != null)
				reader.close();
		}
		return result;
	}

	/**
	 * Both flags start false, so this produces no output until one is switched on.
	 */
	public static void debug(Object line) {
		if (FileUtils.debugServer)
			logger.trace(line);
		if (FileUtils.debugConsole)
			System.out.println(line);
	}

	public static void debug() {
		debug("");
	}

	/**
	 * Prints each statement as s:, p: and o: lines followed by a blank separator line, all through
	 * debug(), so nothing appears unless a debug flag is set.
	 */
	public static void debugDumpModel(Model model, String title) {
		debug("debugDumpModel: " + title);
		StmtIterator iter = model.listStatements();
		while (iter.hasNext()) {
			Statement statement = (Statement) iter.next();
			debug("s: " + statement.getSubject());
			debug("p: " + statement.getPredicate());
			debug("o: " + statement.getObject());
			debug("");
		}
	}

	/**
	 * Returns the subject of the first rdf:type statement with the given type, or null if none
	 * exists; when several resources share the type, the model's iteration order decides which one
	 * is returned.
	 */
	public static Resource getSubject(Model model, Resource rdfType) {
		Selector selector = new SimpleSelector(null, RDF.type, rdfType);
		StmtIterator iter = model.listStatements(selector);
		if (iter.hasNext()) {
			Statement typeStatement = (Statement) iter.next();
			Resource subject = typeStatement.getSubject();
			return subject;
		} else
			return null;
	}

	/**
	 * Serializes into memory in the named Jena writer language and decodes the bytes as UTF-8; a
	 * decoding failure is swallowed and null is returned.
	 */
	public static String getRdf(Model model, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.write(out, format);
		String rdf = null;
		try {
			rdf = out.toString("UTF-8");
			out.close();
		} catch (Exception e) {
			//ignore 
		}
		return rdf;
	}

	public static Model createDefaultModel() {
		return ModelFactory.createDefaultModel();
	}

	/**
	 * returns true if dir was successfully emptied.
	 */
	public static boolean emptyFolder(File folder) {

		// A non-directory, including a path that does not exist, counts as already empty; the
		// folder itself is kept and only its contents are removed.
		if (!folder.isDirectory()) return true;

		boolean ret = true;
		File[] files = folder.listFiles();
		if (files == null)
			return true;
		for (int i = 0; i < files.length; i++) {
			// Subfolders are emptied first because File.delete fails on a non-empty directory; any
			// failure makes the result false, but the loop still tries every remaining entry.
			if (files[i].isDirectory() && !emptyFolder(files[i]))
				ret = false;

			if (!files[i].delete())
				ret = false;
		}
		return ret;
	}

	/**
	 * Removes each entry, emptying directories first; the results of emptyFolder and delete are
	 * ignored, so entries that cannot be removed stay without any signal.
	 */
	public static void delete(List<File> files) {
		Iterator<File> iterator = files.iterator();
		while (iterator.hasNext()) {
			File file = iterator.next();
			if (file.isDirectory())
				FileUtils.emptyFolder(file);
			file.delete();
		}
	}

	/**
	 * Serializes the model in lang and overwrites filePath via writeToFile, whose failure is only
	 * logged, so the caller gets no indication of it.
	 */
	public static void outputModel(Model model, String filePath, String lang) {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			model.write(out, lang);
			String outputString = out.toString();
			FileUtils.writeToFile(filePath, outputString);
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
					logger.error(e);
				}
		}
	}

	/**
	 * Builds an identifying name from the title, then "?" plus each result variable, then for
	 * templates "$" plus each template variable. Example: title Defects, result variables id and
	 * owner, template variable project gives Defects?id?owner$project.
	 */
	public static String getQueryName(QueryBean queryBean) {
		String name = queryBean.getTitle();
		boolean isTemplate = queryBean.isTemplate();

		String queryStr = isTemplate ? queryBean.getTemplateString() : queryBean.getQueryString();
		// For RELM queries each declared template variable is bound to the text '' (two single
		// quotes) and the template is rendered, so each reference becomes an empty quoted literal
		// before result variables are read; a rendering failure leaves queryStr as it was.
		if (queryBean.isRelmQuery()) {
			try {
				StringTemplate template = StringtemplateUtil.getTemplate(queryStr);
				for (TemplateVariableBean tempVarBean : queryBean.getTemplateVariables()) {
					template.setAttribute(tempVarBean.getName(), "''");
				}
				queryStr = template.toString();
			} catch (Exception e) {
				logger.error(e);
			}
		}

		// Null when the query could not be parsed, in which case the name gets no "?" part.
		List<String> resultVars = getResultVars(isTemplate, queryStr, queryBean.getEndpoint());
		if (resultVars != null) {
			for (String vbname : resultVars) {
				name += "?" + vbname;
			}
		}

		if (!isTemplate)
			return name;

		// Variables are read from queryStr, which for RELM queries is the already rendered text.
		List<String> templateVars = null;
		try {
			templateVars = StringtemplateUtil.getVariables(queryStr);
		} catch (Exception e) {
			logger.error(e);
		}
		if (templateVars != null) {
			for (String tvbname : templateVars) {
				name += "$" + tvbname;
			}
		}

		return name;
	}

	/**
	 * For a template, renders it with an empty attribute map first and reads result variables from
	 * that text; any exception is logged and yields null.
	 */
	private static List<String> getResultVars(boolean isTemplate, String queryStr,
			EndpointBean endpoint) {

		List<String> resultVars = null;
		try {
			if (isTemplate) {
				String updatedQuery = StringtemplateUtil.getTemplateString(queryStr,
						new HashMap<>());
				if (updatedQuery != null) {
					resultVars = Utils.getVarsFromQueryString(updatedQuery, endpoint);
				}
			} else {
				resultVars = Utils.getVarsFromQueryString(queryStr, endpoint);
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return resultVars;
	}

	/**
	 * Finds the GW.Query resource, picks the query text property by data source type and template
	 * flag, and writes result-variable metadata as name-N, type-N and label-N, then, for
	 * templates, template-variable metadata as templateVarName-N and related keys. Returns without
	 * adding anything when no query resource or no literal query text exists.
	 */
	public static void populateQueryParaMapFromModel(Map<String, String[]> parameters, Model model,
			EndpointBean endpoint) {
		Resource subject = getSubject(model, GW.Query);
		if (subject == null)
			return;

		debug(subject);

		boolean isTemplate = ModelUtils.getBooleanValue(subject, new PropertyImpl(gw_uri,
				"isTemplate"));
		Property queryProp = null;
		if (DataSourceTypeRegistry.isSparqlDataSource(endpoint)) {
			queryProp = isTemplate ? new PropertyImpl(gw_uri, "sparqlTemplate") : new PropertyImpl(
					gw_uri, "sparqlQuery");
		} else {
			queryProp = isTemplate ? new PropertyImpl(gw_uri, "sqlTemplate") : new PropertyImpl(
					gw_uri, "sqlQuery");
		}

		// Only a literal value is accepted; a resource object or a missing property ends the
		// method before any parameter is added.
		RDFNode queryObjectValue = subject.getProperty(queryProp) == null ? null : subject
				.getProperty(queryProp).getObject();
		String queryStr = null;
		if (queryObjectValue instanceof Literal) queryStr = ((Literal) queryObjectValue).getString();
		if (queryStr == null)
			return;

		// Maps a template variable's name to {type, description, default}; it is filled only in
		// the template pass.
		Map<String, String[]> varMap = new HashMap<String, String[]>();
		Property varProp = new PropertyImpl(gw_uri, "hasVariable");
		Property pname = new PropertyImpl("http://purl.org/dc/terms/identifier");
		Property ptype = new PropertyImpl(gw_uri + "hasDatatype");
		Property plabel = new PropertyImpl("http://www.w3.org/2000/01/rdf-schema#label");
		StmtIterator iter = subject.listProperties(varProp);
		// Stored positions are used only if every variable has one and none repeats
		boolean usePositions = true;
		List<String> usedPositions = new ArrayList<String>();
		// The scan stops at the first variable that lacks a position or repeats one already seen.
		while (iter.hasNext() && usePositions) {
			Statement statement = (Statement) iter.next();
			RDFNode object = statement.getObject();
			if (!(object instanceof Resource))
				continue;
			Statement positionStmt = ((Resource) object).getProperty(GW.position);
			if (positionStmt != null) {
				String position = positionStmt.getObject().toString();
				if (!usedPositions.contains(position)) {
					usedPositions.add(position);
				} else {
					usePositions = false;
				}
			} else {
				usePositions = false;
			}
		}
		List<String> resultVars = null;
		// Without usable stored positions, a variable's position is its index in the query's
		// result variable list; a query selecting ?id ?owner gives owner position 1.
		if (!usePositions) {
			try {
				resultVars = Utils.getVarsFromQueryString(queryStr, endpoint);
			} catch (Exception e) {
				logger.error(e);
			}
		}

		// A fresh iterator is needed because the first pass may have stopped partway through the
		// statements.
		iter = subject.listProperties(varProp);
		int i = 0;
		while (iter.hasNext()) {
			Statement statement = (Statement) iter.next();
			RDFNode object = statement.getObject();
			if (!(object instanceof Resource)) continue;
			Resource res = (Resource) object;

			String nameValue = res.getProperty(pname).getObject().toString();
			String position = null;
			if (usePositions) {
				position = res.getProperty(GW.position).getObject().toString();
			} else {
				if (resultVars != null) {
					for (int j = 0; j < resultVars.size(); j++) {
						if (resultVars.get(j).equals(nameValue)) {
							position = String.valueOf(j);
							break;
						}
					}
				}
			}
			// A variable not found in the result list, or any variable when that list is null,
			// falls back to its statement order i, which counts only resource objects.
			if (position == null)
				position = String.valueOf(i);

			// Keys carry the position so the three values of one variable share a suffix, e.g.
			// name-0, type-0, label-0; addPara replaces any value already under the same key.
			String nameKey = "name-" + position;
			String typeKey = "type-" + position;
			String typeValue = res.getProperty(ptype).getObject().toString();

			String labelKey = "label-" + position;
			String labelValue = res.getProperty(plabel).getObject().toString();

			addPara(parameters, nameKey, nameValue);
			addPara(parameters, typeKey, typeValue);

			addPara(parameters, labelKey, labelValue);

			i++;
		}

		// Non-template queries have no template variables, so processing ends here.
		if (!isTemplate)
			return;

		varMap.clear();

		List<String> templateVars = null;
		try {
			// A null result, from a parse failure, makes the next loop number variables in
			// statement order instead of template order.
			templateVars = StringtemplateUtil.getVariables(queryStr);
		} catch (Exception e) {
			logger.error(e);
		}

		varProp = new PropertyImpl(gw_uri, "hasTemplateVariable");

		Property pdesc = new PropertyImpl("http://purl.org/dc/terms/description");
		Property pdefault = new PropertyImpl(gw_uri + "defaultValue");
		iter = subject.listProperties(varProp);
		i = 0;
		while (iter.hasNext()) {
			Statement statement = (Statement) iter.next();
			RDFNode object = statement.getObject();
			if (!(object instanceof Resource)) continue;
			Resource res = (Resource) object;

			String nameKey = "templateVarName-" + i;
			String nameValue = res.getProperty(pname).getObject().toString();

			String typeKey = "templateVarType-" + i;
			String typeValue = res.getProperty(ptype).getObject().toString();

			String descKey = "templateVarDesc-" + i;
			String descValue = res.getProperty(pdesc).getObject().toString();

			String defaultKey = "templateVarDefault-" + i;
			String defaultValue = res.getProperty(pdefault).getObject().toString();
			// Without a variable list from the template, stored variables are written directly in
			// statement order; otherwise they are only collected into varMap by name, and a
			// repeated name keeps the last statement's values.
			if (templateVars == null) {
				addPara(parameters, nameKey, nameValue);
				addPara(parameters, typeKey, typeValue);
				addPara(parameters, descKey, descValue);
				addPara(parameters, defaultKey, defaultValue);
			} else {
				String key = nameValue;
				String[] value = new String[] { typeValue, descValue, defaultValue };
				varMap.put(key, value);
			}

			i++;
		}

		// Numbering follows the template's variable list, and the index is that list's index, so a
		// variable without stored metadata leaves a gap (templateVarName-0 and templateVarName-2
		// with no -1), and metadata for names absent from the template is dropped.
		if (templateVars != null) {
			for (i = 0; i < templateVars.size(); i++) {
				String nameKey = "templateVarName-" + i;
				String typeKey = "templateVarType-" + i;
				String descKey = "templateVarDesc-" + i;
				String defaultKey = "templateVarDefault-" + i;

				String nameValue = templateVars.get(i);
				String[] value = varMap.get(nameValue);
				if (value != null) {
					String typeValue = value[0];
					String descValue = value[1];
					String defaultValue = value[2];

					addPara(parameters, nameKey, nameValue);
					addPara(parameters, typeKey, typeValue);
					addPara(parameters, descKey, descValue);
					addPara(parameters, defaultKey, defaultValue);
				}
			}
		}

		debug(subject);
	}

	/**
	 * A null value is skipped, leaving any existing entry; otherwise the key gets a new
	 * single-element array, replacing whatever was there.
	 */
	public static void addPara(Map<String, String[]> parameters, String paraName, String paraValue) {
		if (paraValue == null) {
			return;
		}
		String key = paraName;
		String[] value = new String[1];
		value[0] = paraValue;
		parameters.put(key, value);
		debug("paraName:  " + paraName);
		debug("paraValue: " + paraValue);
		debug("");
	}

	/**
	 * Returns only the first element, or null when the key is missing or maps to an empty array.
	 */
	public static String getParaValue(Map<String, String[]> parameters, String paraName) {
		String[] values = parameters.get(paraName);
		if (values != null && values.length > 0) {
			return values[0];
		}
		return null;
	}

	/**
	 * The default context maps every URI to itself, so with it both replace methods return their
	 * input; a subclass overrides getNewUri to remap endpoints and is told through notifyReplaced
	 * of each occurrence that was rewritten.
	 */
	public static class ReplaceServiceEPContext {
		public String getNewUri(String oldUri) {
			return oldUri;
		}

		public void notifyReplaced(String oldUri) {
			// no-op
		}
	}

	/**
	 * Each match of EI_Constants.p_service whose group 1 maps to a different non-null URI has the
	 * first occurrence of that URI inside the matched text replaced. When nothing changes, the
	 * original string object is returned.
	 */
	public static String replaceServiceEndpoints(String queryStr, ReplaceServiceEPContext context) {
		boolean modified = false;
		StringBuffer sb = new StringBuffer();
		Matcher m = EI_Constants.p_service.matcher(queryStr);
		while (m.find()) {
			String text = m.group();
			String replacement = text;
			String oldUri = m.group(1);
			String newUri = context.getNewUri(oldUri);
			if (newUri != null && !oldUri.equals(newUri)) {
				modified = true;
				// Quoting makes regex metacharacters in the old URI and '$' or '\' in the new one
				// literal; unquoted, a URI containing '?' would be treated as a pattern.
				replacement = text.replaceFirst(Pattern.quote(oldUri), Matcher.quoteReplacement(newUri));
				context.notifyReplaced(oldUri);
			}
			// Quoted again because appendReplacement would otherwise read '$' and '\' in the
			// rebuilt text as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);

		return (modified) ? sb.toString() : queryStr;
	}

	/**
	 * Any exception from the rewrite is logged and the query comes back unchanged.
	 */
	public static String replaceServiceEndpointsPureJena(String queryStr,
			final ReplaceServiceEPContext context) {
		try {
			return replaceServiceEndpointsPureJena_(queryStr, context);
		} catch (Exception e) {
			logger.error(e);
		}
		return queryStr;
	}

	/**
	 * Parses with ARQ syntax and swaps SERVICE nodes in the syntax tree; the query is
	 * re-serialized only if something changed, so unchanged queries keep their original text, and
	 * an unparsable query is returned as given.
	 */
	private static String replaceServiceEndpointsPureJena_(String queryStr,
			final ReplaceServiceEPContext context) {
		// A one-element array because the anonymous visitor cannot assign to a local variable but
		// can set an array element.
		final boolean[] modified = new boolean[] { false };
		Query query = null;
		try {
			query = QueryFactory.create(queryStr, Syntax.syntaxARQ);
		} catch (Exception e) {
			logger.error(e);
		}
		if (query == null) return queryStr;

		Element topElement = query.getQueryPattern();
		ElementVisitor visitor = new ElementVisitorBase() {
			@Override
			public void visit(ElementGroup el) {
				// Only SERVICE elements that are direct children of a group are examined; each
				// replacement keeps the old inner pattern and SILENT flag and is set in place at
				// the same index, so element order in the group is kept.
				for (int i = 0; i < el.getElements().size(); i++) {
					Element element = (Element) el.getElements().get(i);
					if (element instanceof ElementService) {
						ElementService oldService = (ElementService) element;
						String oldUri = oldService.getServiceNode().getURI();
						String newUri = oldUri == null ? null : context.getNewUri(oldUri);
						if (newUri != null && !oldUri.equals(newUri)) {
							modified[0] = true;
							ElementService newService = new ElementService(Node.createURI(newUri),
									oldService.getElement(), oldService.getSilent());
							el.getElements().set(i, newService);
							context.notifyReplaced(oldUri);
						}
					}
				}
			}

			@Override
			public void visit(ElementSubQuery el) {
				Element subTopElement = el.getQuery().getQueryPattern();
				ElementWalker.walk(subTopElement, this);
			}

			@Override
			public void visit(ElementOptional el) {
				Element subTopElement = el.getOptionalElement();
				ElementWalker.walk(subTopElement, this);
			}
		};
		ElementWalker.walk(topElement, visitor);

		return modified[0] ? query.toString() : queryStr;
	}

	/**
	 * Reads key=value lines into a map that keeps insertion order. Lines split on CR, LF and FF,
	 * so blank lines vanish; lines starting with '#', lacking '=' or starting with '=' are
	 * skipped. The split is at the first '=', so "url = a=b" gives key url and value a=b; a
	 * repeated key keeps its first position but the last value. A missing file gives an empty map.
	 */
	public static Map<String, String> getPropertyMap(String filePath) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		String text = null;
		try {
			text = Utils.readFromFile(filePath);
		} catch (FileNotFoundException e) {
			//not found, return an empty map.
			return map;
		}
		StringTokenizer tokenizer = new StringTokenizer(text, "\n\r\f");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken().trim();
			if (token.startsWith("#"))
				continue;
			int ix = token.indexOf("=");
			if (ix < 1)
				continue;
			String propName = token.substring(0, ix).trim();
			String propValue = token.substring(ix + 1).trim();
			map.put(propName, propValue);
		}
		return map;
	}

	/**
	 * Uses uppercase hex digits.
	 */
	public static String toEscapedUnicode(String str, boolean skipASCII) {
		return toEscapedUnicode(str, skipASCII, false);
	}

	public static String toEscapedUnicode(String str, boolean skipASCII, boolean lowercase) {
		int len = str.length();
		StringBuffer result = new StringBuffer(len * 2);

		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			if (skipASCII && ch < '~') {
				result.append(ch);
			} else {
				result.append("\\u");
				// The shifts take the four nibbles from most to least significant.
				result.append(toHex(ch >> 12 & 0xF, lowercase));
				result.append(toHex(ch >> 8 & 0xF, lowercase));
				result.append(toHex(ch >> 4 & 0xF, lowercase));
				result.append(toHex(ch & 0xF, lowercase));
			}
		}
		return result.toString();
	}

	private static char toHex(int value, boolean lowercase) {
		char hex = HEX_DIGITS[value & 0xF];
		// Only the digits A to F are letters, so only they change case.
		if (lowercase && 'A' <= hex && hex <= 'Z') hex = (char) (hex - 'A' + 'a');
		return hex;

	}

	public static Logger getLogger() {
		return FileUtils.logger;
	}

	/**
	 * Reads the whole stream as UTF-8 into one string; the stream is not closed here.
	 */
	public static String readInputStream(InputStream input) throws IOException {
		return IOUtils.toString(input, "UTF-8");
	}

	/**
	 * Sends the file as an attachment, with the MIME type taken from the servlet context by file
	 * name or application/octet-stream when unknown; a null file sends nothing, and the length is
	 * cast to int for the header.
	 */
	public static void download(ServletContext context, HttpServletRequest request,
			HttpServletResponse response, File file) throws IOException, FileNotFoundException {
		if (file == null) return;
		String filePath = file.getAbsolutePath();
		int length = 0;
		ServletOutputStream outStream = response.getOutputStream();
		String mimetype = context.getMimeType(filePath);

		if (mimetype == null) {
			mimetype = "application/octet-stream";
		}
		response.setContentType(mimetype);
		response.setContentLength((int) file.length());

		String userAgent = request.getHeader("user-agent");
		if (userAgent != null && userAgent.contains("MSIE 8.0")) {
			response.setHeader("Cache-Control", "private");
			response.setHeader("Pragma", "cache");
		}
		response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");

		// Copy the contents of the file to the output stream
		byte[] byteBuffer = new byte[4096];
		DataInputStream in = new DataInputStream(new FileInputStream(file));

		// Read in the bytes and write to the output stream
		while ((in != null) && ((length = in.read(byteBuffer)) != -1)) {
			outStream.write(byteBuffer, 0, length);
		}

		// Closing the response stream ends the response, so nothing more can be written to it
		// after this call.
		in.close();
		outStream.close();
	}
}
