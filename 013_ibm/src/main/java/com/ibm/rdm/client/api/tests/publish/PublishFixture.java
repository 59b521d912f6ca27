/*
 * Test helper for a server's publish REST API. It builds the API's URLs, saves fetched output
 * under a temporary folder, follows paged XML feeds, and finds or creates project areas from
 * templates. Every URL builder starts from getPublishUrl, which appends "publish" to the
 * repository URL. getWorkingFolder creates one timestamped folder the first time it is needed, and
 * dumpStreamAsFile and dumpStaticSchemas both write into it. The project helpers look a project up
 * by name and create it from a template only when it is absent, then wait for the template task to
 * finish.
 */
package com.ibm.rdm.client.api.tests.publish;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.ProjectTemplateServiceTest;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.RRMFixture;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplateApplicant;
import com.ibm.rdm.fronting.server.common.util.TransformerFactoryUtil;
import com.ibm.rdm.fronting.server.common.util.XMLDocumentBuilderUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.util.Formatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Requests go through the inherited test case; the static URL fragments below are joined by the
 * builder methods.
 */
public class PublishFixture extends RRMFixture {
	public static final boolean RETRIEVE_PRIMARY_TEXT = true;
	public static final String ARCHIVE_NAME = "ReportingTestsTemplate.archive";
	public static final String PROJECT_TEMPLATE_REPORTING = "Reporting Tests Template";
	public static final String PROJECT_TEMPLATE_AGILE = "Agile Requirements Template";
	public static final String PROJECT_TEMPLATE_JKE = "JKE Banking";
	public static final String PROJECT_TEMPLATE_METER = "Automated Meter Reader Sample";
	public static final String SYSTEM_TEMP_DIR = "java.io.tmpdir";
	public static final String EOL = "\n";
	public static final String SLASH = "/";
	public static final String STAR = "*";
	public static final String COMMA = ",";
	public static final String QQ = "?";
	public static final String AND = "&";
	public static final String EQUALS = "=";
	public static final String rootContext = "publish";
	public static final String versionContext = "version";
	public static final String reportContext = "report";
	public static final String linkTypesContext = "linktypes";
	public static final String resourcesContext = "resources";
	public static final String metadataSuffix = "?metadata=schema";
	public static final String schemaContext = "schema";
	public static final String tempSuffix = "_original";
	public static final String sizeOneParam = "size=1";
	public static final String sizeOneHundredParam = "size=100";
	public static final String typesPrjParam = "typesPrj";
	public static final String pagePrjParam = "pagePrj";
	public static final String modifiedSinceParam = "modifiedsince";
	public static final String ownLinksParam = "ownLinks=true";
	public static final String primaryTextParam = "ptext=true";
	/**
	 * Sent as the modifiedsince value when no date is given, so the resources feed covers
	 * everything.
	 */
	public static final String BEGINNING_OF_TIME = "1899-12-31T00:00:00.000Z";
	public static final String linksOnlyParam = "linksOnly=true";
	public static final String nolinksParam = "nolinks=true";
	public static final String xPathDatasource = "/dataSource";
	public static final String linkTypeLink = "http://types.example/xmlns/rdm/types/Link";
	/**
	 * Names of attributes on the root dataSource element; retrieveAllPages takes the presence of
	 * rel to mean another page exists, and reads the next page's URL from href.
	 */
	public static final String nextPageUrl = "href";
	public static final String nextPageIndicator = "rel";

	public enum APIContexts {
		collections, comments, linktypes, modules, processes, reqproids, resources, reviews, revisions, screenflows, storyboards, text, terms, uisketches, usecasediagrams
	}

	;

	/**
	 * Each constant's name is used verbatim as the last path segment under publish/schema and as
	 * the saved file's name.
	 */
	enum StaticSchemas {
		actor, attribute, comments, field, history, process, rmlnk, rrm, review, reviewcomment, reviewparticipant, revision, screenflow, storyboard, term, text, uisketch, usecase, usecasediagram, widget, xhtml, xml_2001
	}

	;
	/**
	 * Stays null until getWorkingFolder first creates the folder; after that every dump from this
	 * instance goes into the same folder.
	 */
	String workingFolder = null;

	public PublishFixture(ServerTestCase test) {
		super(test);
	}

	/**
	 * Adds a slash only when one is missing, so both "x/rm" and "x/rm/" become "x/rm/publish".
	 */
	public String getPublishUrl() {
		String url = ServerTestCase.getRepository().getUrlString();
		if (url != null) {
			if (!url.endsWith(SLASH))
				url += SLASH;
		}
		url += rootContext;
		return url;
	}

	public String getPublishVersionUrl() {
		return getPublishUrl() + SLASH + versionContext;
	}

	/**
	 * For example, resources gives "<publish>/resources?metadata=schema".
	 */
	public String getMetadataUrl(APIContexts context) {
		return getPublishUrl() + SLASH + context.name() + metadataSuffix;
	}

	public String getContextSimpleUrl(APIContexts context) {
		return getPublishUrl() + SLASH + context.name() + SLASH + STAR;
	}
	
	/**
	 * Pairs are appended in the map's key-set iteration order, and values are appended as given; a
	 * null or empty map gives the same URL as the one-argument overload.
	 */
	public String getContextSimpleUrl(APIContexts context, Map<String, String> params) {
		StringBuilder urlContext = new StringBuilder(getPublishUrl());
		urlContext.append(SLASH).append(context.name()).append(SLASH).append(STAR);
		if (null!=params && params.keySet().size()>0) {
			
			urlContext.append(QQ);
			String[] keys = params.keySet().toArray(new String[0]);
			for (int i=0; i<keys.length; i++) {
				String key = keys[i];
				urlContext.append(key).append(PublishFixture.EQUALS).append(params.get(key));
				// Places "&" only between pairs, so {size=1, typesPrj=p} gives
				// "?size=1&typesPrj=p", in the map's order.
				if (i<keys.length-1)
					urlContext.append(PublishFixture.AND);
			}
		}
		return urlContext.toString();
	}
	
	public String getPublishReportContextUrl() {
		return getPublishUrl() + SLASH + reportContext;
	}

	public String getPublishLinkTypesETLUrl() {
		return getPublishUrl() + SLASH + linkTypesContext + SLASH + STAR + QQ + sizeOneParam;
	}

	/**
	 * Same as the overload above with "&typesPrj=<projectUUID>" added after size=1.
	 */
	public String getPublishLinkTypesETLUrl(String projectUUID) {
		return getPublishUrl() + SLASH + linkTypesContext + SLASH + STAR + QQ + sizeOneParam + AND + typesPrjParam + EQUALS + projectUUID;
	}
	
	public String getPublishResourcesETLUrl(Date modifiedSince, String projectUUID, boolean primaryText) {
		 return getPublishUrl()+ SLASH + resourcesContext + SLASH + STAR + QQ + sizeOneHundredParam  + AND + modifiedSinceParam + EQUALS + (null!=modifiedSince?Formatter.toXsdString(modifiedSince):BEGINNING_OF_TIME)+ AND + ownLinksParam  + (isNullOrEmpty(projectUUID)?"":(AND + pagePrjParam +EQUALS+ projectUUID))  + (primaryText? ("&"+primaryTextParam) : "");
	}
	 
	public String getPublishResourcesETLUrl(Date modifiedSince) {
		return getPublishResourcesETLUrl(modifiedSince, false);
	}
	
	public String getPublishResourcesETLUrl(Date modifiedSince, boolean primaryText) {
		return getPublishResourcesETLUrl(modifiedSince, null, primaryText);
	}
	
	/**
	 * The linksOnly flag goes after the full resources query, with primary text turned off.
	 */
	public String getPublishResourcesLinksOnlyETLUrl(Date modifiedSince) {
		return getPublishResourcesETLUrl(modifiedSince, false) + "&" + linksOnlyParam;
	}
	public String getPublishResourcesNoLinksETLUrl(Date modifiedSince, boolean primaryText) {
		return getPublishResourcesETLUrl(modifiedSince, primaryText) + "&" + nolinksParam;
	}

	// path functions
	private String getWorkingFolder() throws IOException {
		if (null == workingFolder) {
			// stamp it in the temp directory
			String tempFolder = System.getProperty(SYSTEM_TEMP_DIR);
			System.out.println("Using "+tempFolder);
			// Without this check, a temp path that lacks a trailing separator would be glued
			// straight onto the folder name.
			if (!tempFolder.endsWith(File.separator))
				tempFolder += File.separator;

			String newName = "jUnit"+System.currentTimeMillis();
			File newFolder = new File(tempFolder+newName);
			if (!newFolder.mkdir())
				throw new IOException("Could not create "+newFolder.getAbsolutePath());
			workingFolder = newFolder.getAbsolutePath();
		}
		return workingFolder;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. It closes neither stream, so the caller owns
	 * both.
	 */
	private static void saveStream(InputStream is, OutputStream copy) throws IOException {
		byte[] data = new byte[1024];
		int read = 0;
		while (-1 != (read=is.read(data))) {
			copy.write(data, 0, read);
		}
	}

	/**
	 * name may contain a subfolder, as dumpStaticSchemas passes "schema/<name>", and that
	 * subfolder must already exist. After copying, both the file stream and the input stream are
	 * closed.
	 */
	public File dumpStreamAsFile(InputStream s, String name) throws IOException {
		String target = getWorkingFolder()+File.separator+name;
		System.out.println("Saving to "+target);
		FileOutputStream fos = new FileOutputStream(target);
		saveStream(s, fos);
		fos.close();
		s.close();
		return new File(target);
	}

	// straight copy save to filesystem - mostly for inspection
	public void dumpStaticSchemas() throws Exception {
		// no slash at end, but we're making temp folder so this is ok
		String subfolder = getWorkingFolder()+File.separator+schemaContext;
		System.out.println("Using "+subfolder);
		// Creates the subfolder that dumpStreamAsFile writes each schema into; the boolean result
		// is not checked.
		new File(subfolder).mkdir();

		for (StaticSchemas schema : StaticSchemas.values()) {
			String url = getPublishUrl()+SLASH+schemaContext+SLASH+schema;
			RestResponse response = ServerTestCase.getResourceResponse(url);
			String targetFile = schemaContext+File.separator+schema;
			File target = dumpStreamAsFile(response.getStream(), targetFile);
			System.out.println("Schema for "+schema+" saved to "+target.getAbsolutePath());
			System.out.println("Updating schema to use local paths...");
			// Passing true strips the whole "publish/schema/" prefix, so imports name sibling
			// files in the same folder.
			fixImportedSchemas(target, true);
		}
	}
	/**
	 * Renames source to "<path>_original", then writes a rewritten copy at the original path and
	 * leaves the _original file in place. With true the "<publish>/schema/" prefix is removed;
	 * with false only "<publish>/" is removed, which leaves "schema/..." paths. replaceAll reads
	 * the prefix as a regular expression. Every line is written with "\n", whatever line ending
	 * the source used.
	 */
	public void fixImportedSchemas(File source, boolean removeSchemaContext) throws IOException {
		String originalPath = source.getAbsolutePath();
		File tempFile = new File(originalPath+tempSuffix);
		source.renameTo(tempFile);

		BufferedReader reader = new BufferedReader(new FileReader(tempFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(source));

		String line = null;
		while (null != (line=reader.readLine())) {
			line = line.replaceAll(removeSchemaContext ? getPublishUrl()+SLASH+schemaContext+SLASH : getPublishUrl()+SLASH , "");
			writer.write(line);
			writer.write(EOL);
		}
		reader.close();
		writer.close();
	}

	/**
	 * Borrows a pooled DocumentBuilder and returns it in finally, even when parsing throws. A null
	 * input yields a new empty Document instead of a parse.
	 */
	public static Document loadDOMInputSource(InputSource inputSource) throws Exception {
		Document inputSourceDom = null;
		DocumentBuilder documentBuilder = null;
		try
		{
			documentBuilder = XMLDocumentBuilderUtil.getDocumentBuilder(true);
			if(inputSource != null)
			{
				inputSourceDom = documentBuilder.parse(inputSource);
			}
			else
			{
				inputSourceDom = documentBuilder.newDocument();				
			}
		}
		finally
		{
			if(documentBuilder != null)
			{
				XMLDocumentBuilderUtil.returnDocumentBuilder(documentBuilder);
			}
		}
		return inputSourceDom;
	}
	/**
	 * Loop per page: fetch, parse, validate when a validator is given, then read the root
	 * dataSource element's attributes. Paging stops when rel is absent, or when
	 * pageGroupIdentifier is set and the next href does not contain it. For example, with
	 * identifier "pagePrj=abc" and a next href lacking it, url becomes null and the loop ends.
	 * Only the presence of rel is checked, not its value. The parse result must contain a
	 * dataSource root.
	 */
	public void retrieveAllPages(String url, IReportingXMLValidator validator, String pageGroupIdentifier) throws Exception {
		String nextPageUrl = null;
		while (null != url) {
			System.out.println("Retrieving "+url);
			InputStream response = test.getResource(url);
			Document dom = XMLUtil.parse(response, false);
			if (null != validator) {
				validator.validateDocument(dom);
			}

			NodeList root = XPathParser.findNodes(PublishFixture.xPathDatasource, dom);
			Node rootElement = root.item(0);
			NamedNodeMap attributes = rootElement.getAttributes();
			// any more pages?
			Node morePages = attributes.getNamedItem(PublishFixture.nextPageIndicator);
			if (null != morePages) {
				Node nextPage = attributes.getNamedItem(PublishFixture.nextPageUrl);
				nextPageUrl = nextPage.getTextContent();
				// Whitespace around the href value is trimmed before it is used as the next
				// request URL.
				nextPageUrl = nextPageUrl.trim();
				url = nextPageUrl;
				// if the given URL doesn't have the page group identifier, drop it (no joining page groups)
				if (null != url && null != pageGroupIdentifier && !url.contains(pageGroupIdentifier))
					url = null;
			} else {
				url = null;
			}

		}
	}
	public void retrieveAllPages(String url, IReportingXMLValidator validator) throws Exception {
		retrieveAllPages(url, validator, null);
	}
	public void retrieveAllPages(String url) throws Exception {
		retrieveAllPages(url, null, null);
	}

	public String getPublishTextsUrl() {
		return getPublishUrl() + SLASH + APIContexts.text + SLASH + STAR;
	}
	
	public String getPublishResourcesUrl() {
		return getPublishUrl() + SLASH + APIContexts.resources + SLASH + STAR;
	}
	
	/**
	 * Joins the last path segment of each URI with commas. A URI that has no slash or ends with
	 * one is used whole, so ["a/b/X1", "Y2"] gives "X1,Y2". An empty list gives "".
	 */
	public String getResourceURIsParam(List<String> locations) {
		StringBuilder resourceURIParam = new StringBuilder();
		for (int i=0; i<locations.size(); i++) {
			String uri = locations.get(i);
			String artifactSlug = uri;
			if (uri.lastIndexOf("/")>-1 && uri.lastIndexOf("/")<uri.length()-1) {
				artifactSlug = uri.substring(uri.lastIndexOf("/")+1);
			}
			resourceURIParam.append(artifactSlug); 
			if (i < locations.size() - 1) {
				resourceURIParam.append(PublishFixture.COMMA); 
			}
		}
		return resourceURIParam.toString();
	}
	
	/**
	 * Null or blank input is returned unchanged. So is "a/b/", because its last slash is the final
	 * character; "a/b/C" gives "C".
	 */
	public static String getSlug(String uri) {
		if (null==uri || "".equals(uri.trim()))
			return uri;
		if (uri.lastIndexOf("/")>-1 && uri.lastIndexOf("/")<uri.length()-1) {
			return uri.substring(uri.lastIndexOf("/")+1);
		} else
			return uri;
	}
	
	/**
	 * Borrows a pooled Transformer and checks it back in even if transform fails. Indentation is
	 * turned on only when the system property com.ibm.rdm.fronting.server.services.publish.format
	 * equals "true" (Boolean.getBoolean).
	 */
	public static String domToString(Document srcDom) throws TransformerException {
		String output = null;
		Transformer transformer = TransformerFactoryUtil.checkoutTransformer();
		try {
			StringWriter stringWriter = new StringWriter();
			boolean format = Boolean.getBoolean("com.ibm.rdm.fronting.server.services.publish.format");
			if(format) {
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			}
			transformer.transform(new DOMSource(srcDom), new StreamResult(stringWriter));
			output = stringWriter.toString();
		}
		finally {
			TransformerFactoryUtil.checkinTransformer(transformer);
		}
		return output;
	}
	
	/**
	 * The project URL is URL-encoded as UTF-8 and passed as the resourceContext query parameter of
	 * the repository's types URL, and the response is read into a Jena Model.
	 */
	public static Model getTypesModel(String projectUrl) throws Exception {
		RestMethodObject rmo = new RestMethodObject();
		String encodedProjectUrl = URLEncoder.encode(projectUrl, CharSet.Utf8.toString());
		String typeFeedUrl    = ServerSetupTestCase.repository.getTypesUrl() + "?resourceContext=" + encodedProjectUrl;
		return BaseJenaServiceClient.getModel(typeFeedUrl, ServerSetupTestCase.repository, rmo);		
	}
	
	/**
	 * The name carries today's date, so runs on the same day reuse one project.
	 * createNewAgileProject below uses millis, so each call asks for a new name.
	 */
	public String getAgileProjectCreateIfNotPresent() throws Exception{
		String projectName = "junitAgile-"+getDateString();
		return getProjectCreateIfNotPresent(projectName, PROJECT_TEMPLATE_AGILE);
	}
	
	public String createNewAgileProject() throws Exception {
		String projectName = "junitAgile-"+System.currentTimeMillis();
		return getProjectCreateIfNotPresent(projectName, PROJECT_TEMPLATE_AGILE);
	}
	
	public String getJKEProjectCreateIfNotPresent() throws Exception{
		String projectName = "junitJKE-"+getDateString();
		return getProjectCreateIfNotPresent(projectName, PublishFixture.PROJECT_TEMPLATE_JKE);
	}
	
	public String getReportingProjectName() {
		return "junitReporting-"+getDateString();
	}
	public String getReportingProjectCreateIfNotPresent() throws Exception {
		return getProjectCreateIfNotPresent(getReportingProjectName(), PROJECT_TEMPLATE_REPORTING);
	}
	
	public String getMeterProjectCreateIfNotPresent() throws Exception{
		String projectName = "junitMeter-"+getDateString();
		return getProjectCreateIfNotPresent(projectName, PublishFixture.PROJECT_TEMPLATE_METER);
	}
	
	
	/**
	 * An existing project is reused as is, and templateName is then ignored. Only a new project
	 * area gets the template applied, and the call blocks until that finishes.
	 */
	public String getProjectCreateIfNotPresent(String projectAreaName, String templateName) throws Exception {
		System.out.println("Requested project named: "+projectAreaName);
		String projectUrl = null;
		// Use project name; if already exists, start using it, otherwise create project with template
		Project project = ServerSetupTestCase.getRepository().getProject(projectAreaName);
		if (null != project) {
			projectUrl = project.getUrl();
			System.out.println("Project exists: "+project.getName()+", "+projectUrl);
		}
		else {
			projectUrl = test.createProjectArea(projectAreaName);
			this.applyTemplateToProject(projectUrl, templateName);
			System.out.println("Created the project: "+projectUrl);
		}
		return projectUrl;
	}

	/**
	 * Creates a resource at the template's URL from the applicant's XML, sent as RDF/XML with the
	 * project as resource context. It then waits on the returned status location until the
	 * template task completes.
	 */
	public void applyTemplateToProject(String projectUrl, String templateName) throws Exception {
		ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectUrl);
		String projectStarterTemplate = ProjectTemplateServiceTest.queryForProjectTemplate(templateName);
		RestMethodObject restMethodObject = new RestMethodObject();
		restMethodObject.setResourceContext(projectUrl);
		// The length passed on is that of the UTF-8 bytes, which can differ from the string length
		// for non-ASCII text.
		byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
		String statusLocation = ResourceServiceClient.createResource(projectStarterTemplate, new ByteArrayInputStream(bytes), bytes.length,
		   		HttpContentTypes.RdfXml.getMimeType(), null, ServerTestCase.getRepository(), restMethodObject);
		IProjectTemplateFixture projectTemplateFixture = new ProjectTemplateFixture(null, new ProjectTemplateServiceTest());
		projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);
	}
	
	private static final String DATE_NO_TIME = "yyyyMMdd";
	/**
	 * Gives eight digits (year, month, day) in the default time zone, used to name per-day test
	 * projects.
	 */
	public static String getDateString() {
		Date today = Calendar.getInstance().getTime(); 
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_NO_TIME);
		return dateFormat.format(today);
	}

	/**
	 * Whitespace-only strings count as empty, because the value is trimmed before the comparison.
	 */
	public static boolean isNullOrEmpty(String s) {
		if (null==s) return true;
		return "".equals(s.trim());
	}

	/**
	 * Filled on the first call with 18 names and kept afterwards. Every caller gets the same
	 * mutable set, so a change made by one caller is seen by the later ones.
	 */
	static Set<String> linkTypeNames = null;
	public static Set<String> getReportingLinkTypeNames() {
		if (null==linkTypeNames) {
			linkTypeNames = new HashSet<String>(25);
			linkTypeNames.add("Affected By");
			linkTypeNames.add("Artifact Term Reference");
			linkTypeNames.add("Decomposition");
			linkTypeNames.add("Derives");
			linkTypeNames.add("Elaborated By");
			linkTypeNames.add("Elaborates");
			linkTypeNames.add("Embeds");
			linkTypeNames.add("Extraction");
			linkTypeNames.add("Implemented By");
			linkTypeNames.add("Link");
			linkTypeNames.add("Pointer");
			linkTypeNames.add("References");
			linkTypeNames.add("Specifies");
			linkTypeNames.add("Satisfied By");
			linkTypeNames.add("Specified By");
			linkTypeNames.add("Synonym");
			linkTypeNames.add("Tracked By");
			linkTypeNames.add("Validated By");
		}
 		return linkTypeNames;
	}
}
