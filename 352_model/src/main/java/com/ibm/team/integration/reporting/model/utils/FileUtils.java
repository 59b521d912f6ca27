/*
 * Gathers static helpers that a reporting server uses around RDF models, files and query jobs:
 * reading and writing models with Jena, writing text files, zipping and unzipping folders, reading
 * simple key=value files, and escaping text as Unicode. The query-job helpers work together:
 * populateQueryParaMapFromModel turns a query description in an RDF model into indexed request
 * parameters such as name-0 or templateVarName-0, haveSameQueryVariables checks such a parameter
 * map against a QueryBean, and getQueryName builds a name from the same variable lists. Two
 * rewriters swap endpoint URIs in a query, one by regex and one by parsing the query, and both ask
 * a ReplaceServiceEPContext for each new URI. The only instance state is the servlet context and
 * its root path; the other members are static and share the two debug flags and the logger.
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
import com.ibm.team.integration.reporting.model.constants.EI_Constants;
import com.ibm.team.integration.reporting.model.vocabulary.GW;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class FileUtils {

	// ---------------------------------------------------
	// Configurations
	// ---------------------------------------------------
	public static boolean debugServer = false;
	/**
	 * Both switches are public and static, so setting either affects every caller of debug:
	 * debugServer sends lines to the logger at trace level, debugConsole sends them to standard
	 * output, and both may be on at once.
	 */
	public static boolean debugConsole = false;

	// ---------------------------------------------------
	// Logger
	// ---------------------------------------------------
	private static final Logger logger = Logger.getLogger(FileUtils.class.getName());

	// ---------------------------------------------------
	// Instance
	// ---------------------------------------------------
	private final static FileUtils instance = new FileUtils();

	/**
	 * Returns the single shared instance created when the class loads; the protected constructor
	 * still allows subclasses.
	 */
	public static FileUtils getInstance() {return instance;}

	protected FileUtils() {
	}

	// ---------------------------------------------------
	// Constants
	// ---------------------------------------------------
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	// ---------------------------------------------------
	// ServletContext
	// ---------------------------------------------------
	private String contextRootPath;
	public String getContextRootPath() {return contextRootPath;}

	/**
	 * Servlet context used to resolve real paths; it stays null until setContext is given one.
	 */
	private ServletContext context;
	/**
	 * Once a non-null context is stored, later calls are ignored; a null argument leaves the slot
	 * open for a later call.
	 */
	public void setContext(ServletContext context) {
		if(this.context != null){
			return;//one time setting;
		}
		this.context = context;
	}
	/**
	 * Without a context the path comes back as given, so code run outside a servlet container sees
	 * its paths unchanged.
	 */
	public String getRealPath(String path){
		return context == null ? path : context.getRealPath(path);
	}

	// ---------------------------------------------------
	// read model
	// ---------------------------------------------------
	public static Model readModel(String modelFilePath, String baseUri, String format) {
		// FileManager resolves the path through Jena's configured locators; a null stream is
		// logged with the path, and format is a Jena language name passed straight to read.
		Model model = createDefaultModel();
		InputStream in = FileManager.get().open(modelFilePath);

		if (in == null) {
			logger.error("readModel error, modelFilePath: " + modelFilePath);
		}

		model.read(in, baseUri, format);
		return model;
	}

	// ---------------------------------------------------
	// write file
	// ---------------------------------------------------
	public static boolean writeToFile(String filePath, String text) {
		// Overwrites the file rather than appending, encodes the text as UTF-8, and reports
		// failures as false after logging them instead of throwing.
		return writeToFile(filePath, text, "UTF-8", false);
	}

	private static boolean writeToFile(String filePath, String text, String encoding, boolean append) {
		try {
			writeToFile_(filePath, text, encoding, append);
			return true;
		} catch (Exception e){
			logger.error("Error writeToFile, filePath: " + filePath, e);
			return false;
		}
	}

	/**
	 * Flushing the writer pushes its encoder's buffered bytes into fileOut before either stream is
	 * closed.
	 */
	private static void writeToFile_(String filePath, String text, String encoding, boolean append) throws Exception {
		OutputStreamWriter writer = null;
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(filePath, append);
			writer = new OutputStreamWriter(fileOut, encoding);
			writer.write(text);
			writer.flush();
			fileOut.flush();
		} finally {
			if (writer != null) {
				writer.close();
			}
			if (fileOut != null) {
				fileOut.close();
			}
		}
	}

	// ---------------------------------------------------
	// build ZipFile
	// ---------------------------------------------------
	public static void buildZipFile(File zipFile, File contentDir) throws IOException {
		ZipOutputStream out = null;
		try {
			// Non-IO exceptions are rewrapped as an IOException that carries only the message, and
			// any error while closing the zip stream is ignored so it cannot replace the first
			// error.
			out = new ZipOutputStream(new FileOutputStream(zipFile.getAbsolutePath()));
			writeToZipFile(out, contentDir.getAbsolutePath(), contentDir);
		} catch(IOException e){
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Walks the tree depth-first; rootPath stays the top folder on every recursive call, so every
	 * entry name is relative to it. Only files produce entries, so an empty folder adds nothing to
	 * the archive.
	 */
	private static void writeToZipFile(ZipOutputStream out, String rootPath, File file) throws IOException {
		File[] files = file.listFiles();
		if(files == null){return;}

		for (int i = 0; i < files.length; i++) {
			if (!files[i].isDirectory()) {
				String filePath = files[i].getAbsolutePath();
				FileInputStream in = new FileInputStream(filePath);
				// The +1 drops the separator after the root: root /data/out and file
				// /data/out/sub/a.txt give sub/a.txt. On Windows the backslash form is turned into
				// sub/a.txt below, since zip entry names use forward slashes.
				String relativePath = filePath.substring(rootPath.length() + 1);

				relativePath = relativePath.replaceAll("\\\\", "/"); // for windows
				out.putNextEntry(new ZipEntry(relativePath));
				int len;
				byte[] buffer = new byte[1024];
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.closeEntry();
				in.close();
			} else {
				writeToZipFile(out, rootPath, files[i]);
			}
		}
	}

	// ---------------------------------------------------
	// unZip
	// ---------------------------------------------------
	public static boolean unzip(File srcZipFile, File tgtDir){
		// Returns false instead of throwing when the archive or the target folder is missing, when
		// the target is not a folder, or on any IOException while extracting.
		if(!srcZipFile.exists() || !tgtDir.exists()){return false;}
		if(!tgtDir.isDirectory()){return false;}

		try {
			ZipFile zipFile = new ZipFile(srcZipFile);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// The trailing separator makes the prefix test below match only paths inside the
			// folder, so a sibling such as /out2 does not pass as inside /out.
			String tgtRoot = tgtDir.getCanonicalPath() + File.separator;
			while(entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File tgtFile = new File(tgtDir, entry.getName());
				// skip entries that would end up outside the target folder
				if (!tgtFile.getCanonicalPath().startsWith(tgtRoot)) {
					continue;
				}
				// Directory entries create their folder. Every other entry first gets its parent
				// folders created, then its bytes are copied into a new or overwritten file.
				if (entry.isDirectory() && !tgtFile.exists()) {
					tgtFile.mkdirs();
				} else {
					File parentFolder = tgtFile.getParentFile();
					if(!parentFolder.exists()){
						parentFolder.mkdirs();
					}
					copyInputStream(zipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(new File(tgtDir, entry.getName()))));
				}
			}
			zipFile.close();
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Copies until read returns -1 and then closes both streams, so callers hand over ownership of
	 * both.
	 */
	private static final void copyInputStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
	}

	// ---------------------------------------------------
	// Read File
	// ---------------------------------------------------
	public static StringBuffer readFile(File file, String encoding) throws IOException {
		// On any failure after the buffer is created, including an unknown encoding name, the
		// error is logged and the text read so far is returned, so an empty result may mean an
		// unreadable file. Only errors from the closes in finally propagate as IOException.
		StringBuffer result = new StringBuffer();
		FileInputStream fis = null;
		InputStreamReader reader = null;
		try {

			Charset cs = Charset.forName(encoding);
			CharsetDecoder csd = cs.newDecoder();
			// Malformed byte sequences become replacement characters rather than errors, while
			// unmappable input keeps the decoder's default action.
			csd.onMalformedInput(CodingErrorAction.REPLACE);
			char[] buffer = new char[1024]; // Size here doesn't actually matter

			fis = new FileInputStream(file);
			reader = new InputStreamReader(fis, csd);

			int size;
			while ((size = reader.read(buffer, 0, 1024)) > 0) {
				result.append(buffer, 0, size);
			}
			return result;
		} catch (Exception e) {
			logger.error("Error readFile, file: " + file, e);
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (reader != null) {
				reader.close();
			}
		}
		return result;
	}

	// ---------------------------------------------------
	// Debug
	// ---------------------------------------------------
	public static void debug(Object line) {
		if(debugServer){logger.trace(line);}
		if(debugConsole){System.out.println(line);}
	}

	public static void debug() {
		debug("");
	}

	/**
	 * Prints each statement as subject, predicate and object lines followed by a blank line. The
	 * model is iterated even when neither debug flag is set and nothing is printed.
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
     * Returns the subject of the first rdf:type statement with the given type, or null if there is
     * none. With several matches, the choice follows the model's listing order.
     */
    public static Resource getSubject(Model model, Resource rdfType) {
    	Selector s = new SimpleSelector(null, RDF.type, rdfType);
		StmtIterator iter = model.listStatements(s);
		if (iter.hasNext()) {
			Statement typeStatement = (Statement) iter.next();
			Resource subject = typeStatement.getSubject();
			return subject;
		}
		return null;
	}

    /**
     * Serializes the model into memory and decodes the bytes as UTF-8. If decoding throws, the
     * exception is swallowed and null is returned.
     */
    public static String getRdf(Model model, String format) {
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.write(out, format);
		String rdf = null;
		try {
			rdf = out.toString("UTF-8");
			out.close();
		} catch (Exception e) {
		}
		return rdf;
	}

    public static Model createDefaultModel() {
	    return ModelFactory.createDefaultModel();
    }

    /**
     * Deletes everything inside the folder, recursing into subfolders first so they are empty when
     * their own delete runs, but leaves the folder itself. Returns true for a non-folder or one
     * that cannot be listed. Returns false if any deletion failed, while still attempting the
     * rest.
     */
    public static boolean emptyFolder(File folder){
    	if(!folder.isDirectory()){
    		return true;
    	}
    	boolean ret = true;
    	File[] files = folder.listFiles();
    	if(files == null){
    		return true;
    	}
    	for(int i = 0; i < files.length; i++){
    		if(files[i].isDirectory()){
    			if(!emptyFolder(files[i])){
    				ret = false;
    			}
    		}
    		if(!files[i].delete()){
    			ret = false;
    		}
    	}
    	return ret;
    }

    /**
     * Folders are emptied before deletion because File.delete removes only empty folders; the
     * results of both steps are ignored.
     */
    public static void delete(List<File> files) {
		for (Iterator<File> iterator = files.iterator(); iterator.hasNext();) {
			File file = (File) iterator.next();
			if (file.isDirectory()) {
				FileUtils.emptyFolder(file);
			}
			file.delete();
		}
	}

    /**
     * toString() decodes the serialized bytes with the platform default charset, and writeToFile
     * then writes them as UTF-8; its boolean result is not checked.
     */
    public static void outputModel(Model model, String filePath, String lang){
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			model.write(out, lang);
			String outputString = out.toString();
			writeToFile(filePath, outputString);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					logger.error(e);
				}
			}
		}
	}

    // ---------------------------------------------------
	// Job Output related code
	// ---------------------------------------------------
    public static String getQueryName(QueryBean queryBean) {
		// Appends each result variable after a ?, then, for template queries, each template
		// variable after a $. For example, title Report with result variables x and y and template
		// variable p gives Report?x?y$p. If either list cannot be built, the error is logged and
		// that part is left out.
		String name = queryBean.getTitle();
		boolean isTemplate = queryBean.isTemplate();
		String queryStr = isTemplate ? queryBean.getTemplateString() : queryBean.getQueryString();

		List<String> resultVars = getResultVars(isTemplate, queryStr, queryBean.getEndpoint());
		if(resultVars != null){
			for(String vbname : resultVars){
				name += "?" + vbname;
			}
		}
		if(!isTemplate){
			return name;
		}

		List<String> templateVars = null;
		try {
			templateVars = StringtemplateUtil.getVariables(queryStr);
		} catch (Exception e) {
			logger.error(e);
		}
		if(templateVars != null){
			for(String tvbname: templateVars){
				name += "$" + tvbname;
			}
		}
		return name;
	}

    /**
     * Template queries are first rendered with an empty variable map so the parser sees a concrete
     * query. Returns null when rendering yields null or an exception is logged.
     */
    private static List<String> getResultVars(boolean isTemplate, String queryStr, EndpointBean endpoint) {
		List<String> resultVars = null;
		try {
			String updatedQuery = "";
			if(isTemplate){
				updatedQuery = StringtemplateUtil.getTemplateString(queryStr, new HashMap<String, Object>());
				if(updatedQuery != null){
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

	public static final String gw_uri = "http://galbenia.net/ns/reporting/sparqlgateway#";

	/**
	 * Compares indexed parameters against the variables derived from the bean. The isTemplated
	 * flag must agree, and name-0, name-1 and so on must equal the result variables in order, with
	 * no name-N beyond them. Templates also need templateVarName-0 onward to match the template
	 * variables the same way. For example, result variables x and y match name-0=x and name-1=y
	 * only when name-2 is absent.
	 */
	public static boolean haveSameQueryVariables(QueryBean queryBean, Map<String, String[]> parameters) {
		String nameKey;
		String tvbName;
		int i;

		boolean isTemplate = "true".equalsIgnoreCase(getParaValue(parameters, "isTemplated"));
		if(queryBean.isTemplate() != isTemplate){
			return false;
		}

		String queryStr = isTemplate ? queryBean.getTemplateString() : queryBean.getQueryString();
		List<String> resultVars = getResultVars(isTemplate, queryStr, queryBean.getEndpoint());

		// When the variables cannot be determined, the map matches only if it lists none either.
		if(resultVars == null){
			nameKey = "name-" + 0;
			if(getParaValue(parameters, nameKey) == null){
				return true; // ok
			} else {
				return false;
			}
		}

		i = 0;
		for(String vbName : resultVars){
			String v1 = vbName;
			nameKey = "name-" + i;
			String v2 = getParaValue(parameters, nameKey);
			if(!v1.equals(v2)){
				return false;
			}
			i++;
		}

		nameKey = "name-"+i;
		if(getParaValue(parameters, nameKey) != null){
			return false;
		}

		if(!isTemplate){
			return true; // ok;
		}

		List<String> templateVars = null;
		try {
			templateVars = StringtemplateUtil.getVariables(queryStr);
		} catch (Exception e) {
			logger.error(e);
		}
		i = 0;
		for(String t : templateVars){
			String v1 = t;
			tvbName = "templateVarName-"+i;
			String v2 = getParaValue(parameters, tvbName);
			if(!v1.equals(v2)){
				return false;
			}
			i++;
		}

		tvbName = "templateVarName-"+i;
		if(getParaValue(parameters, tvbName) == null){
			return true; // ok;
		} else {
			return false;
		}
	}

	/**
	 * Fills the map from the first gw Query resource in the model, writing name-i, type-i and
	 * label-i for each result variable. For templates it also writes templateVarName-i,
	 * templateVarType-i, templateVarDesc-i and templateVarDefault-i. Existing keys are
	 * overwritten. If the model has no such resource or no query literal, the method returns early
	 * and leaves the map untouched.
	 */
	public static void populateQueryParaMapFromModel(Map<String, String[]> parameters, Model model, EndpointBean endpoint) {
		String nameKey, nameValue;
		String typeKey, typeValue;
		String labelKey, labelValue;
		String descKey, descValue;
		String defaultKey, defaultValue;
		int i;
		Statement st;
		RDFNode object;
		Resource res;

		Resource subject = getSubject(model, GW.Query);
		if(subject == null){
			return;
		}

		List<String> resultVars = null;

		debug(subject);
		boolean isTemplate = ModelUtils.getBooleanValue(subject, new PropertyImpl(gw_uri, "isTemplate"));
		// get query string
		Property queryProperty = null;
		// The query literal is looked up under a property chosen by data source kind and template
		// flag; for example, a templated non-SPARQL source reads sqlTemplate.
		if(DataSourceTypeRegistry.isSparqlDataSource(endpoint)){
			queryProperty = isTemplate? new PropertyImpl(gw_uri, "sparqlTemplate") : new PropertyImpl(gw_uri, "sparqlQuery");
		} else {
			queryProperty = isTemplate? new PropertyImpl(gw_uri, "sqlTemplate") : new PropertyImpl(gw_uri, "sqlQuery");
		}

		RDFNode queryObjectValue = subject.getProperty(queryProperty) == null ? null :
			subject.getProperty(queryProperty).getObject();
		String queryStr = null;
		if(queryObjectValue instanceof Literal){
			Literal l = (Literal) queryObjectValue;
			queryStr = l.getString();
		}
		if(queryStr == null){return;}
		// Same rendering and parsing as getResultVars; a failure leaves resultVars null, which
		// makes the loop below write descriptions in model order.
		try {
			String updatedQuery = "";
			if(isTemplate){
				updatedQuery = StringtemplateUtil.getTemplateString(queryStr, new HashMap<String, Object>());
				if(updatedQuery != null){
					resultVars = Utils.getVarsFromQueryString(updatedQuery, endpoint);
				}
			} else {
				resultVars = Utils.getVarsFromQueryString(queryStr, endpoint);
			}
		} catch (Exception e) {
			logger.error(e);
		}

		// varMap holds described variables keyed by their identifier, so they can be emitted again
		// in the order the query gives them.
		Map<String, String[]> varMap = new HashMap<String, String[]>();

		// resultVariable list in the job not templated
		Property p = new PropertyImpl(gw_uri, "hasVariable");
		Property pname = new PropertyImpl("http://purl.org/dc/terms/identifier");
		Property ptype = new PropertyImpl(gw_uri +"hasDatatype");
		Property plabel = new PropertyImpl("http://www.w3.org/2000/01/rdf-schema#label");
		StmtIterator iter = subject.listProperties(p);
		i = 0;
		while(iter.hasNext()){
		   st = (Statement) iter.next();
		   object = st.getObject();
		   if(object instanceof Resource){
			   res = (Resource) object;
			   nameKey = "name" + "-" + i;
			   nameValue = res.getProperty(pname).getObject().toString();

			   typeKey = "type" + "-" + i;
			   typeValue = res.getProperty(ptype).getObject().toString();

			   labelKey = "label" + "-" + i;
			   labelValue = res.getProperty(plabel).getObject().toString();

			   // Without parsed variables, the descriptions are written under indexes that follow
			   // the model's listing order.
			   if(resultVars == null){
				   addPara(parameters, nameKey, nameValue);
				   addPara(parameters, typeKey, typeValue);
				   addPara(parameters, labelKey, labelValue);
			   }else{
				   String key = nameValue;
				   String[] value = new String[]{typeValue, labelValue};
				   varMap.put(key, value);
			   }
			   i++;
		   }
		}

		// (fake) resultVariable list in the job templated
		if(resultVars != null){
			// Indexes follow the query's variable order, and a variable with no description in the
			// model is skipped without its index being reused. Keys can therefore have gaps:
			// variables a, b and c with only a and c described give name-0=a and name-2=c.
			for(i = 0; i < resultVars.size(); i++) {
				nameKey = "name" + "-" + i;
				typeKey = "type" + "-" + i;
				labelKey = "label" + "-" + i;

				nameValue = resultVars.get(i);
				String[] value = varMap.get(nameValue);

				if(value != null){
					typeValue = value[0];
					labelValue = value[1];

					addPara(parameters, nameKey, nameValue);
					addPara(parameters, typeKey, typeValue);
					addPara(parameters, labelKey, labelValue);
				}
			}
		}

		if(!isTemplate){
			return;
		}
		// The same map is reused for template variables, so the result-variable entries are
		// cleared first.
		varMap.clear();
		List<String> templateVars = null;
		try {
			templateVars = StringtemplateUtil.getVariables(queryStr);
		} catch (Exception e) {
			logger.error(e);
		}

		// template variable list
		p = new PropertyImpl(gw_uri, "hasTemplateVariable");
		Property pdesc = new PropertyImpl("http://purl.org/dc/terms/description");
		Property pdefault = new PropertyImpl(gw_uri +"defaultValue");
		iter = subject.listProperties(p);
		i = 0;
		while(iter.hasNext()){
		   st = (Statement) iter.next();
		   object = st.getObject();
		   if(object instanceof Resource){
			   res = (Resource) object;
			   nameKey = "templateVarName" + "-" + i;
			   nameValue = res.getProperty(pname).getObject().toString();

			   typeKey = "templateVarType" + "-" + i;
			   typeValue = res.getProperty(ptype).getObject().toString();

			   descKey = "templateVarDesc" + "-" + i;
			   descValue = res.getProperty(pdesc).getObject().toString();

			   defaultKey = "templateVarDefault" + "-" + i;
			   defaultValue = res.getProperty(pdefault).getObject().toString();

			   if(templateVars == null){
				   addPara(parameters, nameKey, nameValue);
				   addPara(parameters, typeKey, typeValue);
				   addPara(parameters, descKey, descValue);
				   addPara(parameters, defaultKey, defaultValue);
			   }else{
				   String key = nameValue;
				   String[] value = new String[]{typeValue, descValue, defaultValue};
				   varMap.put(key, value);
			   }
			   i++;
		   }
		}

		// template variables in the order they appear in the query
		if(templateVars != null){
			for(i = 0; i < templateVars.size(); i++) {
				nameKey = "templateVarName" + "-" + i;
				typeKey = "templateVarType" + "-" + i;
				descKey = "templateVarDesc" + "-" + i;
				defaultKey = "templateVarDefault" + "-" + i;

				nameValue = templateVars.get(i);
				String[] value = varMap.get(nameValue);

				// As with result variables, a template variable with no description in the model
				// leaves a gap in the indexes.
				if(value != null){
					typeValue = value[0];
					descValue = value[1];
					defaultValue = value[2];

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
	 * Stores the value as a one-element array, the shape of servlet request parameter maps, and
	 * replaces any earlier value. A null value is skipped, so the key stays absent or keeps its
	 * old value.
	 */
	public static void addPara(Map<String, String[]> parameters, String paraName, String paraValue){
		if(paraValue == null){return;}
		String key = paraName;
		String[] value = new String[1];
		value[0] = paraValue;
		parameters.put(key, value);
		debug("paraName:  " + paraName);
		debug("paraValue: " + paraValue);
		debug("");
	}

	/**
	 * Returns the first value, or null when the key is missing or maps to an empty array.
	 */
	public static String getParaValue(Map<String, String[]> parameters, String paraName){
		String[] values = parameters.get(paraName);
		if(values == null || values.length <= 0){return null;}
		return values[0];
	}

	/**
	 * The default context maps every URI to itself, so it never triggers a replacement; subclasses
	 * supply new URIs and are told of each one replaced.
	 */
	public static class ReplaceServiceEPContext {
		public String getNewUri(String oldUri) {return oldUri;}
		public void notifyReplaced(String oldUri) {}
	}

	/**
	 * Scans for matches of EI_Constants.p_service and takes group 1 as the old endpoint URI.
	 * Within each match only the first occurrence of that URI is replaced, and notifyReplaced runs
	 * once per changed match. quoteReplacement keeps dollar signs and backslashes literal. If
	 * nothing changed, the original string object is returned.
	 */
	public static String replaceServiceEndpoints(String queryStr, ReplaceServiceEPContext context) {
		boolean modified = false;
		StringBuffer sb = new StringBuffer();
		Matcher m = EI_Constants.p_service.matcher(queryStr);
		while (m.find()){
			String text = m.group();
			String replacement = text;
			String oldUri = m.group(1);
			String newUri = context.getNewUri(oldUri);
			if(newUri != null && !oldUri.equals(newUri)){
				modified = true;
				replacement = text.replaceFirst(Pattern.quote(oldUri), Matcher.quoteReplacement(newUri));
				context.notifyReplaced(oldUri);
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return modified ? sb.toString() : queryStr;
	}

	/**
	 * Any exception from parsing or rewriting is logged, and the input is returned unchanged.
	 */
	public static String replaceServiceEndpointsPureJena(String queryStr, ReplaceServiceEPContext context) {
		try {
			return replaceServiceEndpointsPureJena_(queryStr, context);
		} catch (Exception e) {
			logger.error(e);
			return queryStr;
		}
	}

	private static String replaceServiceEndpointsPureJena_(String queryStr, ReplaceServiceEPContext context) {
		// An array holds the flag because the anonymous visitor can only capture effectively final
		// locals.
		final boolean[] modified = new boolean[]{false};
		Query query = null;
		try {
			query = QueryFactory.create(queryStr, Syntax.syntaxARQ);
		} catch (Exception e) {
			logger.error(e);
		}
		Element topElement = query.getQueryPattern();
		// Rewrites services in place inside each group, putting at the same index a new element
		// that carries the new URI, the old body and the old SILENT flag.
		ElementVisitor visitor = new ElementVisitorBase(){
			@Override
			public void visit(ElementGroup el) {
				for(int i = 0; i < el.getElements().size(); i++){
					Element element = el.getElements().get(i);
					if(element instanceof ElementService){
						ElementService oldService = (ElementService) element;
						String oldUri = oldService.getServiceNode().getURI();
						String newUri = (oldUri == null) ? null : context.getNewUri(oldUri);
						if(newUri != null && !oldUri.equals(newUri)){
							modified[0] = true;
							ElementService newService = new ElementService(Node.createURI(newUri),
																		   oldService.getElement(),
																		   oldService.getSilent());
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
			}};
		ElementWalker.walk(topElement, visitor);
		// When something changed, Jena serializes the query again, so its layout may differ from
		// the input; otherwise the exact input string comes back.
		return modified[0] ? query.toString() : queryStr;
	}

	// ---------------------------------------------------
	// Get property map from file
	// ---------------------------------------------------
	public static Map<String, String> getPropertyMap(String filePath) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		String text = null;
		try {
			text = Utils.readFromFile(filePath);
		} catch (FileNotFoundException e) {
			return map;
		}

		// Splitting on CR, LF and form feed drops blank lines. Lines starting with # are skipped,
		// as are lines with no = or with = first. Only the first = splits a line, so " a = b=c "
		// gives key a and value b=c.
		StringTokenizer tokenizer = new StringTokenizer(text, "\n\r\f");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken().trim();
			if (token.startsWith("#")) {
				continue;
			}
			int ix = token.indexOf("=");
			if (ix < 1) {
				continue;
			}
			String propName = token.substring(0, ix).trim();
			String propValue = token.substring(ix + 1).trim();
			map.put(propName, propValue);
		}
		return map;
	}

	// ---------------------------------------------------
	// Encoding
	// ---------------------------------------------------
	public static String toEscapedUnicode(String str, boolean skipASCII) {
		return toEscapedUnicode(str, skipASCII, false);
	}

	/**
	 * Each char becomes a backslash-u escape with four hex digits from its 16 bits, high nibble
	 * first. For example, é (char 0xE9) gives digits 00E9, or 00e9 with lowercase. With skipASCII,
	 * chars below ~ are copied as they are, so ~ itself and DEL are still escaped. Characters
	 * beyond 16 bits are escaped as their two surrogate chars.
	 */
	public static String toEscapedUnicode(String str, boolean skipASCII, boolean lowercase) {
		int len = str.length();
		StringBuffer result = new StringBuffer(len * 2);
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			if(skipASCII && ch < '~'){
				result.append(ch);
			} else {
				result.append("\\u");
				result.append(toHex((ch >> 12) & 0xF, lowercase));
				result.append(toHex((ch >> 8) & 0xF, lowercase));
				result.append(toHex((ch >> 4) & 0xF, lowercase));
				result.append(toHex(ch & 0xF, lowercase));
			}
		}
		return result.toString();
	}

	/**
	 * Maps a nibble to its digit; the mask keeps any int within 0..15, and lowercase shifts only
	 * the letters A to F.
	 */
	private static char toHex(int value, boolean lowercase) {
		char c = HEX_DIGITS[value & 0x0F];
		if('A' <= c && c <= 'Z' && lowercase) {
			return (char) (c - 'A' + 'a');
		}
		else {
			return c;
		}
	}


	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Reads the stream to its end and decodes it as UTF-8; the stream is left open for the caller
	 * to close.
	 */
	public static String readInputStream(InputStream input) throws IOException {
		return IOUtils.toString(input, "UTF-8");
	}
}
