/*
 * Supports tests of the server's publish (reporting) REST API. It builds publish URLs with their
 * query parameters, fetches XML pages and follows each page's next link, saves streams and schemas
 * into a temporary folder for each fixture, and finds or creates project areas from named
 * templates. Project names are cached in a static map keyed by template name, so every fixture in
 * the run reuses the same project until initializeForTesting clears the map. Finding or creating a
 * project records its configuration in testConfiguration, which applyTemplateToProject and
 * versionLabelMatchesFirstRevisionsFeedEntry read directly, while page and schema requests get it
 * through getTestConfiguration only after enableConfigurationUseForTests has been called.
 */
package com.ibm.rdm.client.api.tests.publish;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.icu.util.Calendar;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.ProjectTemplateServiceTest;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.RRMFixture;
import com.ibm.rdm.client.api.tests.views.execution.ViewExecutionTestCase;
import com.ibm.rdm.client.api.tests.views.model.ViewTestModel;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.RRMCollection;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplateApplicant;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.TransformerFactoryUtil;
import com.ibm.rdm.fronting.server.common.util.XMLDocumentBuilderUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.ProjectTemplateUtil;
import com.ibm.rdm.fronting.server.util.CharUtil;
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
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

import org.junit.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PublishFixture extends RRMFixture
{
	public enum APIContexts {collections, comments, linktypes, modules, processes, reqproids, resources, reviews, revisions, screenflows, storyboards, text, terms, uisketches, usecasediagrams};
	
	/**
	 * dumpStaticSchemas requests every constant in declaration order as "<publish>/schema/<name>"
	 * and saves it under a file of the same name, so adding a constant adds one download.
	 */
	enum StaticSchemas {actor, 
						attribute,
						comments,
						field,
						history,
						process,
						rmlnk,
						rrm,
						review,
						reviewcomment,
						reviewparticipant,
						revision,
						screenflow,
						storyboard,
						term,
						text,
						uisketch,
						usecase,
						usecasediagram,
						widget,
						xhtml,
						xml_2001
				};
	
	/* 
	 * Cache of project names used by this fixture, keyed by template name, so that
	 * tests share the same project once it has been created
	 */
	private static Map<String,String> projectNames = new HashMap<String,String>();
	
	/*
	 * Controls whether the primary text is retrieved with the reports.
	 */
	public static final boolean RETRIEVE_PRIMARY_TEXT = true;


	// Archive and project template names
	//
	public static final String ARCHIVE_NAME = "ReportingTestsTemplate.archive";
	public static final String PROJECT_TEMPLATE_REPORTING = "Reporting Testing Template";
	public static final String CM_ARCHIVE_NAME = "ReportingNoCMProject.archive";
	public static final String CM_PROJECT_TEMPLATE_REPORTING = "ReportingNoCMProject";
	public static final String PROJECT_TEMPLATE_AGILE = ProjectTemplateUtil.ProjectTemplates.AgileTemplate.getTemplateName();
	public static final String PROJECT_TEMPLATE_TESTER = ProjectTemplateUtil.ProjectTemplates.RequirementsTemplateForTesters.getTemplateName();
	public static final String PROJECT_TEMPLATE_JKE = ProjectTemplateUtil.ProjectTemplates.JKEClassic.getTemplateName();
	public static final String PROJECT_TEMPLATE_METER = "Automated Meter Reader Sample";

	// The configuration used by the tests of this fixture
	private String testConfiguration = null;
	
	// Constants used to create the publish API urls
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
	
	/**
	 * Expands to "?metadata=schema", so it must be appended directly after a context that has no
	 * other query string.
	 */
	public static final String metadataSuffix = QQ + "metadata" + EQUALS + "schema";
	public static final String schemaContext = "schema";
	public static final String tempSuffix = "_original";
	
	
	public static final String sizeParam = "size" + EQUALS;
	/**
	 * String concatenation yields "size=1" and "size=100"; the link-type ETL URLs ask for one
	 * entry per page and the resources ETL URLs for one hundred.
	 */
	public static final String sizeOneParam = sizeParam + 1;
	public static final String sizeOneHundredParam = sizeParam + 100;
	public static final String pagePrjParam = "projectURI";
	public static final String modifiedSinceParam = "modifiedsince";
	public static final String ownLinksParam = "ownLinks" + EQUALS + "true";
	public static final String primaryTextParam = "ptext" + EQUALS + "true";
	/**
	 * Sent as modifiedsince when no date is given, so the resources ETL request is not narrowed by
	 * modification time.
	 */
	public static final String BEGINNING_OF_TIME = "1899-12-31T00:00:00.000Z";

	public static final String linksOnlyParam = "linksOnly" + EQUALS + "true";
	public static final String nolinksParam = "nolinks" + EQUALS + "true";
	
	/**
	 * XPath paths into each returned page: the dataSource root carries the paging attributes, and
	 * xPathLinks selects every Link element under an artifact's traceability links for the
	 * deleted-links check.
	 */
	public static final String xPathDatasource = "/dataSource";
	public static final String xPathLinks = "/dataSource" + SLASH + "artifact" + SLASH + "traceability" + SLASH + "links" + SLASH + "Link";
	public static final String linkTypeLink = "http://www.ibm.com/xmlns/rdm/types/Link";

	
	
	/**
	 * Attribute names on the dataSource root: a rel attribute marks that another page exists, and
	 * href holds that page's URL.
	 */
	public static final String nextPageUrl = "href";
	public static final String nextPageIndicator = "rel";
	
   public PublishFixture(ReportTestCase test) {
	   super(test);
   }

   
   /**
    * Clears the static project-name cache, so the next get...CreateIfNotPresent call for each
    * template generates a fresh timestamped name instead of reusing a cached one.
    */
   public static void initializeForTesting() {
		projectNames.clear();
		
   }

   /**
    * Appends a slash only when it is missing, so "<server>/rm" and "<server>/rm/" both give
    * "<server>/rm/"; a null repository URL is returned as null.
    */
   public String getRMServerUrl() {
	   String url = ServerTestCase.getRepository().getUrlString();
	   if ((url != null) && !url.endsWith(SLASH))
		   url += SLASH;
	   return url;
   }

   /**
    * Builds the publish root by ensuring a trailing slash and adding "publish", so "<server>/rm"
    * becomes "<server>/rm/publish"; every other URL builder here starts from this value.
    */
   public String getPublishUrl() {
	   String url = ServerTestCase.getRepository().getUrlString();
	   if ((url != null) && !url.endsWith(SLASH))
		   url += SLASH;
	   url += rootContext;

	   return url;
   }

   public String getPublishVersionUrl() {
	   String url = getPublishUrl() + SLASH + versionContext;
	   return url;
   }

   public String getMetadataUrl(APIContexts context) {
	   String url = getPublishUrl() + SLASH + context.name() + metadataSuffix;
	   return url;
   }

   public String getContextSimpleUrl(APIContexts context) {
	   String url = getPublishUrl() + SLASH + context.name() + SLASH + STAR;
	   return url;
   }

   public String getContextSimpleUrl(APIContexts context, Map<String,String> params) {
	   StringBuilder urlContext = new StringBuilder(getPublishUrl());
	   
	   urlContext.append(SLASH).append(context.name()).append(SLASH).append(STAR);
	   if ((params != null) && (params.keySet().size() > 0))
	   {
		   urlContext.append(QQ);
		   String[] keys = params.keySet().toArray(new String[0]);
		   for (int i = 0; i < keys.length; i++)
		   {
			   String key = keys[i];
			   urlContext.append(key).append(EQUALS).append(params.get(key));
			   // An ampersand goes between pairs but not after the last one, so two keys give
			   // "k1=v1&k2=v2".
			   if (i < (keys.length - 1))
				   urlContext.append(AND);
		   }
	   }
	   return urlContext.toString();
   }

   public String getPublishReportContextUrl() {
	   String url = getPublishUrl() + SLASH + reportContext;
	   return url;
   }

   public String getPublishLinkTypesETLUrl() {
	   String url = getPublishUrl() + SLASH + linkTypesContext + SLASH + STAR + QQ + sizeOneParam;
	   return url;
   }

   public String getPublishLinkTypesETLUrl(String projectUUID) {
	   String url = getPublishUrl() + SLASH + linkTypesContext + SLASH + STAR + QQ + sizeOneParam + AND + pagePrjParam + EQUALS + projectUUID;
	   return url;
   }

   public String getPublishTextArtifactsUrl(String projectUUID)
   {
	   return getPublishTextArtifactsUrl(projectUUID, -1);
   }
   public String getPublishTextArtifactsUrl(int size)
   {
	   return getPublishTextArtifactsUrl(null, size);
   }

   public String getPublishTextArtifactsUrl(String projectUUID, int size)
   {
	   String url = getPublishArtifactsUrl(APIContexts.text.name(), projectUUID, size);
	   return url;
   }

   public String getPublishTextArtifactsUrl() {
	   String url = getPublishTextArtifactsUrl(null, -1);
	   return url;
   }

   public String getPublishArtifactsUrl(String context, String projectUUID, int pageSize) {
	   StringBuilder url = new StringBuilder(getPublishUrl());
	   url.append(SLASH).append(context);
	   url.append(SLASH).append(STAR);
	   if ((pageSize > 0) || !CharUtil.isNullOrBlank(projectUUID))
		   url.append(QQ);
       if (pageSize > 0)
    	   url.append(sizeParam).append(pageSize);

       if (!CharUtil.isNullOrBlank(projectUUID)) {
    	   // When no size was written the builder still ends with "?", so the project parameter
    	   // follows it directly rather than after an "&".
    	   if (!url.toString().endsWith(QQ))
    		   url.append(AND);
    	   url.append(pagePrjParam).append(EQUALS).append(projectUUID);
       }

	   return url.toString();
   }

   public String getPublishResourcesETLUrl(Date modifiedSince, String projectUUID, boolean primaryText) {
	   String url = getPublishUrl() + SLASH + resourcesContext + SLASH + STAR + QQ + sizeOneHundredParam + AND + modifiedSinceParam + EQUALS
	   + (modifiedSince != null ? Formatter.toXsdString(modifiedSince) : BEGINNING_OF_TIME)
	   + AND + ownLinksParam 
	   + (isNullOrEmpty(projectUUID) ? "" : AND + pagePrjParam + EQUALS + projectUUID) 
	   + (primaryText ? (AND + primaryTextParam) : "");
	   return url;
   }
   
   public String getPublishResourcesETLUrl(Date modifiedSince)
   {
	   return getPublishResourcesETLUrl(modifiedSince, false);
   }

   public String getPublishResourcesETLUrl(Date modifiedSince, boolean primaryText)
   {
	   return getPublishResourcesETLUrl(modifiedSince, null, primaryText);
   }

   /**
    * Both variants append one more flag to the resources ETL URL that is not scoped to a project;
    * the links-only variant always leaves out primary text.
    */
   public String getPublishResourcesLinksOnlyETLUrl(Date modifiedSince) {
	   String url = getPublishResourcesETLUrl(modifiedSince, false) + AND + linksOnlyParam;
	   return url;
   }

   public String getPublishResourcesNoLinksETLUrl(Date modifiedSince, boolean primaryText) {
	   String url = getPublishResourcesETLUrl(modifiedSince, primaryText) + AND + nolinksParam;
	   return url;
   }

   /*
    * Folder where dumped stream contents are stored
    */
   String workingFolder = null;

   
   /**
    * Created lazily on first use and then reused for the life of this fixture instance, so all
    * dumps from one fixture land in one folder, named "jUnit" plus the current time in
    * milliseconds inside java.io.tmpdir.
    */
   private String getWorkingFolder() throws IOException {
	   if (workingFolder == null) {

		   String tempFolder = System.getProperty(SYSTEM_TEMP_DIR);
		   System.out.println("Using " + tempFolder);
		   if (!tempFolder.endsWith(File.separator)) {
			   tempFolder += File.separator;
		   }

			String newName = "jUnit" + System.currentTimeMillis();
			File newFolder = new File(tempFolder + newName);
			// mkdir fails when the folder already exists or cannot be created, and that case is
			// reported as an IOException instead of sharing an existing folder.
			if (!newFolder.mkdir()) {
				throw new IOException("Could not create " + newFolder.getAbsolutePath());
			}
			
			workingFolder = newFolder.getAbsolutePath();
		}

		return workingFolder;
	}

	/**
	 * Helper method - utility to copy streaming discretely from input stream to output stream
	 * 
	 * @param is input stream
	 * @param copy output stream to be written to
	 * @throws IOException
	 */
	private static void saveStream(InputStream is, OutputStream copy) throws IOException {
		// Copies in 1024-byte chunks until read returns -1; neither stream is closed here, which
		// is left to the caller.
		byte[] data = new byte[1024];
		int read = 0;
		while (-1 != (read = is.read(data))) {
			copy.write(data, 0, read);
		}
	}

	/**
	 * Create a file to hold the contents of an input stream.
	 * 
	 * @param s The input stream
	 * @param name The name of the file within the working folder. This may contain sub path information.
	 * @return new File
	 * @throws IOException
	 */
	public File dumpStreamAsFile(InputStream s, String name) throws IOException {
		// The name may include subfolders, which must already exist because FileOutputStream does
		// not create them; dumpStaticSchemas creates its schema subfolder first for this reason.
		final String target = getWorkingFolder() + File.separator + name;
		System.out.println("Saving to " + target);

		FileOutputStream fos = new FileOutputStream(target);
		saveStream(s, fos);
		fos.close();

		// Closes the source stream as well as the file, so the caller's stream cannot be read
		// again after dumping.
		s.close();

		return new File(target);
	}

	public void dumpStaticSchemas() throws Exception
	{
		final String subfolder = getWorkingFolder() + File.separator + schemaContext;
		System.out.println("Using " + subfolder);
		// The subfolder must exist before dumpStreamAsFile opens files inside it; the mkdir result
		// is ignored, so a folder left by an earlier call is accepted.
		new File(subfolder).mkdir();

		for (StaticSchemas schema : StaticSchemas.values())
		{
			// Derive the location of the schema
			String url = getPublishUrl() + SLASH + schemaContext + SLASH + schema;

			// Uses getTestConfiguration, so the request carries no configuration unless
			// enableConfigurationUseForTests has been called.
			RestResponse response = ServerTestCase.getResourceResponse(url, getTestConfiguration());
			// Determine a name for the temporary file
			String targetFile = schemaContext + File.separator + schema;
			
			// Write the stream content to the named file
			File target = dumpStreamAsFile(response.getStream(), targetFile);

			System.out.println("Schema for " + schema + " saved to " + target.getAbsolutePath());
			System.out.println("Updating schema to use local paths...");
			// Passing true strips "<publish>/schema/" from every line, so an import of
			// "<publish>/schema/rrm" becomes "rrm", matching the file saved beside it.
			fixImportedSchemas(target, true);
		}
	}
	
	// Getter and setter to allow temporary override of configuration
	public String getTestConfiguration() {
		// Returns null until enableConfigurationUseForTests is called, even if a configuration was
		// already stored by the setter or by project creation.
		if (shouldUseConfiguration())
			return testConfiguration;
		return null;
	}

	public void setTestConfiguration(String testConfiguration) {
		this.testConfiguration = testConfiguration;
	}

	/**
	 * Off by default; once enabled it stays on for this fixture instance, since nothing here
	 * resets it.
	 */
	private boolean useConfigurationForTests = false;

	private boolean shouldUseConfiguration() {
		return useConfigurationForTests;
	}

	/**
	 * Allow any test to operate and use the configuration context information when calling the back end to access resources. The Reporting fixture will only explicitly
	 * specify configuration once this has been called
	 */
	public void enableConfigurationUseForTests() {
		this.useConfigurationForTests = true;
	}

	/**
	 * Helper method to fix imported schema to remove http references. Schema is are served up by 
	 * the server using URLs based on the base server context. They will need to be
	 * changed to remove these absolute references and make them relative by simply
	 * removing the base http portion.
	 * 
	 * i.e. { http://host:port/RRM/publish/schema/{schema} --> {schema}
	 * 
	 * @param source source file to alter
	 * @param removeSchemaContext whether the schema context is removed along with the publish url
	 * @throws IOException if things go wrong
	 */
	public void fixImportedSchemas(File source, boolean removeSchemaContext) throws IOException {
		// Rewrites the file in place line by line: the original is renamed with the "_original"
		// suffix, read back, and the result is written under the original name. With
		// removeSchemaContext false only "<publish>/" is removed, so "<publish>/schema/rrm"
		// becomes "schema/rrm".
		String originalPath = source.getAbsolutePath();
		File tempFile = new File(originalPath + tempSuffix);
		// The renamed copy is not deleted afterwards, so the folder holds both versions of each
		// schema.
		source.renameTo(tempFile);

		BufferedReader reader = new BufferedReader(new FileReader(tempFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(source));

		String line = null;
		while ((line = reader.readLine()) != null) {
			line = line.replaceAll(removeSchemaContext ? (getPublishUrl() + SLASH + schemaContext + SLASH) : (getPublishUrl() + SLASH), "");
			writer.write(line);
			// Every line is written with a "\n" ending, whatever line endings the downloaded file
			// used.
			writer.write(EOL);
		}
		reader.close();
		writer.close();
	}

	/**
	 * Standard routine used to create a DOM from the input stream contents
	 * @param inputSource stream to read XML content from
	 * @return located DOM or created if no source
	 * @throws Exception
	 */
	public static Document loadDOMInputSource(InputSource inputSource)
			throws Exception {
		Document inputSourceDom = null;
		DocumentBuilder documentBuilder = null;
		try {
			documentBuilder = XMLDocumentBuilderUtil.getDocumentBuilder(true);
			// A null source yields an empty new Document rather than an exception.
			if (inputSource != null) {
				inputSourceDom = documentBuilder.parse(inputSource);
			} else {
				inputSourceDom = documentBuilder.newDocument();
			}
		} finally {
			// return the document builder back to the pool if it was acquired and used
			if (documentBuilder != null) {
				XMLDocumentBuilderUtil.returnDocumentBuilder(documentBuilder);
			}
		}

		return inputSourceDom;
	}

	/**
	 * Returns the URIs of the RRMCollection.artifact values on the collection resource, in the
	 * model's statement iteration order. A null URL returns null, and a collection with no members
	 * returns an empty list.
	 */
	public List<String> getCollectionMembers(String collectionUrl, String configuration) throws Exception
	{
		if (collectionUrl == null)
			return null;

		Model binding = RRMModel.initialiseRRMModel();	
		if (configuration == null) {
			// A null configuration is replaced by this fixed default configuration URL before
			// fetching; getAllModuleArtifacts substitutes the same value.
			configuration = "http://DEFAULT.GC";
		}
		InputStream stream = this.test.getResource(collectionUrl, configuration);
		// The stream is parsed with the collection URL as its base, so the collection's subject
		// can then be looked up by that same URL.
		BaseJenaServiceClient.readStreamIntoModel(collectionUrl, binding, stream);

		Resource resource = binding.getResource(collectionUrl);

		StmtIterator it = resource.listProperties(RRMCollection.artifact);
		List<String> members = new ArrayList<String>();
		while (it.hasNext())
		{
			Statement member = (Statement)it.next();
			members.add(member.getResource().getURI());
		}
		
		return members;
	}

	/**
	 * Borrows an existing view-execution test case so that its grid-view query methods can be
	 * called from this fixture; initialize must run before use and close afterwards.
	 */
	class ExistingTestCaseLeech extends ViewExecutionTestCase
	{
		public ExistingTestCaseLeech(String name) {
			super(name);
		}

		/**
		 * A distinct subclass lets close recognise a model that this wrapper created itself.
		 */
		class DuplicateViewTestModel extends ViewTestModel
		{
			// Nothing here - just needed to ensure that the original instance of this is not close when this test case is closed
		}

		/**
		 * Fills only unset fields: report becomes a writer on System.out and m a new
		 * DuplicateViewTestModel, and anything already set is left in place.
		 */
		public void initialize() 
		{
			if (report == null) {
				report = new PrintWriter(System.out);
			}
			if (m == null) {
				m = new DuplicateViewTestModel();
			}
		}

		public void close() {
			try
			{
				if (report != null) {
					report.close();
					report = null;
				}
				// Only a DuplicateViewTestModel created by initialize is dropped; any other value
				// is left untouched.
				if (m instanceof DuplicateViewTestModel)
					m = null;
			}
			catch (Exception ie)
			{
				// ignored
			}
		}

	}

	/**
	 * Finds the module's project area from its processArea property, then runs a grid-view query
	 * for every artifact R1 whose module property equals the module URL, and returns the R1 URIs
	 * in result order. A null configuration is replaced by the same default URL used in
	 * getCollectionMembers.
	 */
	public List<String> getAllModuleArtifacts(String moduleUrl, String configuration) throws Exception
	{
		ExistingTestCaseLeech testCase = new ExistingTestCaseLeech("Bindings getter");
		testCase.initialize();

		if (configuration == null) {
			configuration = "http://DEFAULT.GC";
			// Only a defaulted configuration is pushed into the borrowed test case; a
			// configuration supplied by the caller is passed to getResource alone.
			testCase.setCurrentConfiguration(configuration);
		}

		InputStream is = testCase.getResource(moduleUrl, configuration);
		Model module = RRMModel.initialiseRRMModel();
		module.read(is, moduleUrl);
		
		Resource root = module.getResource(moduleUrl);

		// The module's project area is read from the RRS30 processArea property, and it is the
		// project in which the grid view runs.
		Statement projectStmt = root.getProperty(module.createProperty(XmlNamespaces.RRS30.getURL() + "processArea"));
		String project = projectStmt.getResource().getURI();




		try
		{
			// Use the simplest form of query here - this is for the artifacts in the same project area as the module
			String rowQuery = "select R1\n" +
					"where R1.<" + RRMModules.module + "> = <" + moduleUrl + ">\n";
			// A fresh GridViewState is passed, so no saved view settings shape the query.
			QueryResults queryResults = testCase.buildAndExecuteGridView(project, new GridViewState(), rowQuery);

			List<Result> results = queryResults.getResults();
			List<String> artifacts = new ArrayList<String>(results.size());

			for (Result result : results)
			{
				artifacts.add(result.getBindingByName("R1").getUri());
			}
			
			return artifacts;
		}
		finally
		{
			// Closes the borrowed test case after the query, whether the query succeeds or throws.
			testCase.close();
		}
	}

	/**
	 * Reads the binding resource and returns the URI of its RRMModules.boundArtifact value. A null
	 * URL returns null, and the configuration is passed unchanged, with no default substituted.
	 */
	public String getCore(String bindingUrl, String configuration) throws Exception
	{
		// Go and read the module from the specified binding and get from there the resource that is bound
		if (bindingUrl == null)
			return null;

		Model binding = RRMModel.initialiseRRMModel();	
		InputStream stream = this.test.getResource(bindingUrl, configuration);
		BaseJenaServiceClient.readStreamIntoModel(bindingUrl, binding, stream);

		Resource resource = binding.getResource(bindingUrl);

		Statement boundProp = resource.getProperty(RRMModules.boundArtifact);
		return boundProp.getResource().getURI();
	}

	public List<Document> retrieveAllPages(String url, IReportingXMLValidator validator, String pageGroupIdentifier, boolean keep) throws Exception
	{
		return retrieveAllPagesWithLinkValidation(url, validator, pageGroupIdentifier, keep, /* checkDeletedLinks */ false);
	}

	/**
	 * Fetches a page, parses it, optionally keeps and validates it, then follows the href on the
	 * dataSource root for as long as a rel attribute is present. The loop ends when a page has no
	 * rel, or when pageGroupIdentifier is set and the next URL does not contain it. When keep is
	 * false the returned list is empty, and the pages are only validated and checked.
	 */
	public List<Document> retrieveAllPagesWithLinkValidation(String url, IReportingXMLValidator validator, String pageGroupIdentifier, boolean keep, boolean checkDeletedLinks) throws Exception
	{
		List<Document> dataPages = new ArrayList<Document>();
		while (url != null) {
			System.out.println("Retrieving " + url);
			long start = Calendar.getInstance().getTimeInMillis();
			// Sends getTestConfiguration, so the configuration goes with each request only after
			// enableConfigurationUseForTests has been called.
			InputStream response = ServerTestCase.getResourceResponse(url, getTestConfiguration()).getStream();

			Document dom = XMLUtil.parse(response, false);
			
			if (keep)
				dataPages.add(dom);


			// Validate the page if a validator was supplied
			if (validator != null) {
				validator.validateDocument(dom);
			}

			
			NodeList root = XPathParser.findNodes(xPathDatasource, dom);
			// Paging attributes are read from the first dataSource node found.
			Node rootElement = root.item(0);
			NamedNodeMap attributes = rootElement.getAttributes();
			Node morePages = attributes.getNamedItem(nextPageIndicator);

			if (checkDeletedLinks)
			{
				// In this mode any Link element on any page fails the test, since every link is
				// expected to have been deleted before the call.
				NodeList links = XPathParser.findNodes(xPathLinks, dom);
				System.out.println("Number of links this page: " + links.getLength());
				if (links.getLength() > 0)
					Assert.fail("All links were deleted, none should not be present in the response but found " + links.getLength());
			}

			if (morePages != null) {
				// Obtain URL for the next page and stop if it belongs to another page group
				Node nextPage = attributes.getNamedItem(nextPageUrl);

				url = nextPage.getTextContent().trim();
				// Example: with identifier "abc", a next URL containing "abc" is followed, while
				// one without it ends the loop; a null identifier follows every next link.
				if ((url != null) && (pageGroupIdentifier != null) && !url.contains(pageGroupIdentifier))
				{
					url =  null;
				}
			}
			else
				// Reached the end of this page group
				url = null;

			// The elapsed time covers the fetch, parse, validation and checks for this page.
			long stop = Calendar.getInstance().getTimeInMillis();
			System.out.println("Time: " + (stop - start) + "ms");
		}
		
		return dataPages;

	}


	/**
	 * Both convenience forms keep every page and follow every next link, with no group filter.
	 */
	public List<Document> retrieveAllPages(String url, IReportingXMLValidator validator) throws Exception
	{
		return retrieveAllPages(url, validator, null, /* keep */ true);
	}
	public List<Document> retrieveAllPages(String url) throws Exception
	{
		return retrieveAllPages(url, null, null, /* keep */ true);
	}

	public List<Document> retrieveAllPagesWithLinkValidation(String url, boolean checkDeletedLinks) throws Exception
	{
		return retrieveAllPagesWithLinkValidation(url, null, null, /* keep */ true, checkDeletedLinks);
	}

	public String getPublishResourcesUrl()
	{
		return getPublishResourcesUrl(null, -1);
	}
	public String getPublishResourcesUrl(String projectUUID)
	{
		return getPublishResourcesUrl(projectUUID, -1);
	}
	public String getPublishResourcesUrl(int pageSize)
	{
		return getPublishResourcesUrl(null, pageSize);
	}
	/**
	 * Delegates to getPublishArtifactsUrl for the resources context, so the same rules for leaving
	 * out size and project apply.
	 */
	public String getPublishResourcesUrl(String projectUUID, int pageSize)
	{
		String url = getPublishArtifactsUrl(APIContexts.resources.name(), projectUUID, pageSize);
		return url;
	}


	/**
	 * Turns each URI into its last path segment and joins the results with commas; a URI with no
	 * slash, or one ending in a slash, is kept whole. Example: ["<server>/a/X1", "<server>/a/"]
	 * gives "X1,<server>/a/", and an empty list gives "".
	 */
	public String getResourceURIsParam(List<String> locations) {
		StringBuilder resourceURIParam = new StringBuilder();
		for (int i=0; i<locations.size(); i++) {
			String uri = locations.get(i);
			String artifactSlug = uri;
			if (uri.lastIndexOf("/") > -1 && uri.lastIndexOf("/") < uri.length()-1)
				artifactSlug = uri.substring(uri.lastIndexOf("/") + 1);

			resourceURIParam.append(artifactSlug);

			if (i < locations.size()-1)
				resourceURIParam.append(",");
		}
		return resourceURIParam.toString();
	}
	
	/**
	 * Same last-segment rule as getResourceURIsParam, but null or blank input is returned as it
	 * is; "a/b" gives "b" and "a/" gives "a/".
	 */
	public static String getSlug(String uri)
	{
		if ((uri == null) || "".equals(uri.trim()))
			return uri;

		if (uri.lastIndexOf("/") > -1 && uri.lastIndexOf("/") < uri.length()-1)
			return uri.substring(uri.lastIndexOf("/") + 1);
		else
			return uri;

	}

	/**
	 * The transformer is checked out and always checked back in within finally. Indentation is
	 * switched on only when the system property
	 * com.ibm.rdm.fronting.server.services.publish.format is "true", as read by
	 * Boolean.getBoolean.
	 */
	public static String domToString(Document srcDom) throws TransformerException {
		String output = null;
		Transformer transformer = TransformerFactoryUtil.checkoutTransformer();
		try {
			StringWriter stringWriter = new StringWriter();
			boolean format = Boolean.getBoolean("com.ibm.rdm.fronting.server.services.publish.format");

			if (format) {
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			}
			transformer.transform(new DOMSource(srcDom), new StreamResult(stringWriter));
			output = stringWriter.toString();
		} finally {
			TransformerFactoryUtil.checkinTransformer(transformer);
		}
		return output;
	}
	
	/**
	 * Requests the type feed scoped to the project by passing the project URL, URL-encoded as
	 * UTF-8, as resourceContext, and reads it into a Jena model using the configuration gated by
	 * getTestConfiguration.
	 */
	public Model getTypesModel(String projectUrl) throws Exception {
		RestMethodObject rmo = new RestMethodObject(getTestConfiguration());
		String encodedProjectUrl = URLEncoder.encode(projectUrl, CharSet.Utf8.toString());
		String typeFeedUrl = ServerSetupTestCase.repository.getTypesUrl() + "?resourceContext=" + encodedProjectUrl;
		return BaseJenaServiceClient.getModel(typeFeedUrl, ServerSetupTestCase.repository, rmo);
	}

	/**
	 * The first call generates "junitAgile-" plus the current milliseconds and caches it, so later
	 * calls find the same project on the server instead of creating another.
	 */
	public String getAgileProjectCreateIfNotPresent() throws Exception
	{
		String projectName = projectNames.get(PROJECT_TEMPLATE_AGILE);
		if (projectName == null)
		{
			projectName = "junitAgile-" + System.currentTimeMillis();
			projectNames.put(PROJECT_TEMPLATE_AGILE, projectName);
		}
		return getProjectCreateIfNotPresent(projectName, PROJECT_TEMPLATE_AGILE);
	}
	/**
	 * Neither create method touches the cache, so each call uses a new timestamped name and gets a
	 * new project unless that name already exists.
	 */
	public String createNewAgileProject() throws Exception
	{
		String projectName = "junitAgile-" + System.currentTimeMillis();
		return getProjectCreateIfNotPresent(projectName, PROJECT_TEMPLATE_AGILE);
	}
	public String createNewTesterProject() throws Exception
	{
		String projectName = "junitTester-" + System.currentTimeMillis();
		return getProjectCreateIfNotPresent(projectName, PROJECT_TEMPLATE_TESTER);
	}

	/**
	 * The name comes from ServerSetupTestCase.MakeUniqueName for the test's class and is then
	 * cached like the names for the other templates.
	 */
	public String getJKEProjectCreateIfNotPresent() throws Exception
	{
		String projectName = projectNames.get(PROJECT_TEMPLATE_JKE);
		if (projectName == null)
		{
			projectName = ServerSetupTestCase.MakeUniqueName.get(this.test.getClass(), PROJECT_TEMPLATE_JKE);
			projectNames.put(PROJECT_TEMPLATE_JKE, projectName);
		}
		return getProjectCreateIfNotPresent(projectName, PROJECT_TEMPLATE_JKE);
	}

	/**
	 * Generates and caches the name without contacting the server;
	 * getReportingProjectCreateIfNotPresent then finds or creates the project under that name.
	 */
	public String getReportingProjectName()
	{
		String projectName = projectNames.get(PROJECT_TEMPLATE_REPORTING);
		if (projectName == null)
		{
			projectName = "junitReporting-" + System.currentTimeMillis();
			projectNames.put(PROJECT_TEMPLATE_REPORTING, projectName);
		}
		return projectName;
	}
	
	public String getCMProjectName()
	{
		String projectName = projectNames.get(CM_PROJECT_TEMPLATE_REPORTING);
		if (projectName == null)
		{
			projectName = "junitReportingNoCM-" + System.currentTimeMillis();
			projectNames.put(CM_PROJECT_TEMPLATE_REPORTING, projectName);
		}
		return projectName;
	}

	public String getReportingProjectCreateIfNotPresent() throws Exception
	{
		return getProjectCreateIfNotPresent(getReportingProjectName(), PROJECT_TEMPLATE_REPORTING);
	}
	
	public String getCMReportingProjectCreateIfNotPresent() throws Exception
	{
		return getProjectCreateIfNotPresent(getCMProjectName(), CM_PROJECT_TEMPLATE_REPORTING);
	}

	public String getMeterProjectCreateIfNotPresent() throws Exception
	{
		String projectName = projectNames.get(PROJECT_TEMPLATE_METER);
		if (projectName == null)
		{
			projectName = "junitMeter-" + System.currentTimeMillis();
			projectNames.put(PROJECT_TEMPLATE_METER, projectName);
		}
		return getProjectCreateIfNotPresent(projectName, PROJECT_TEMPLATE_METER);
	}

	/**
	 * Looks the project up by name. If it is found, its default configuration becomes the current
	 * configuration of both the test and this fixture; if not, a project is created, its
	 * configuration recorded the same way, and the template applied. Either way the project URL is
	 * returned and testConfiguration stays set for later calls.
	 */
	public String getProjectCreateIfNotPresent(String projectAreaName, String templateName) throws Exception
	{
		System.out.println("Requested project named: " + projectAreaName);
		String projectUrl = null;
		// Look to see if the project is already present
		Project project = ServerSetupTestCase.getRepository().getProject(projectAreaName);
		if (project != null) {
			// Use the project found
			projectUrl = project.getUrl();
			System.out.println("Project exists: " + project.getName() + ", " + projectUrl);
			String configurationUrl = ServerSetupTestCase.getDefaultConfiguration(ServerSetupTestCase.getRepository(), projectUrl);
			this.test.setCurrentConfiguration(configurationUrl);
			// Stored so that later revision checks, which read the field directly, use this
			// project's configuration.
			testConfiguration = configurationUrl;
		} else {
			// Create a new project to be used for this test
			System.out.println("Project does not exist. Creating project " + projectAreaName);
			ServerSetupTestCase.ProjectCreationData projectData = this.test.createProjectAreaWithExtendedData(projectAreaName);
			projectUrl = projectData.projectUrl;
			this.test.setCurrentConfiguration(projectData.configurationUrl);
			// Must be set before applyTemplateToProject, which builds its request from this field.
			testConfiguration = projectData.configurationUrl;
			
			// Apply the project template
			applyTemplateToProject(projectUrl, templateName);
			
			System.out.println("Created the project: " + projectUrl);
		}
		// Return the project URL
		return projectUrl;

	}

	/**
	 * Posts the ProjectTemplateApplicant XML for the project to the template's resource URL, then
	 * blocks until the returned task-status location reports completion, so the template content
	 * exists when this method returns.
	 */
	public void applyTemplateToProject(String projectUrl, String templateName) throws Exception
	{
		// Apply the project template
		ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectUrl);
		String projectStarterTemplate = this.test.queryForProjectTemplateByName(templateName);
		// Use the rest method object with the correct configuration as it will apply to the correct config
		RestMethodObject restMethodObject = new RestMethodObject(testConfiguration);
		restMethodObject.setResourceContext(projectUrl);

		// Encoded as UTF-8 first, so the content length passed is the byte count rather than the
		// character count.
		byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
		String statusLocation = ResourceServiceClient.createResource(projectStarterTemplate, 
			new ByteArrayInputStream(bytes), 
			bytes.length,
			HttpContentTypes.RdfXml.getMimeType(), null, ServerTestCase.getRepository(), restMethodObject);

		IProjectTemplateFixture projectTemplateFixture = new ProjectTemplateFixture(null, new ProjectTemplateServiceTest());
		// A separate ProjectTemplateFixture is built only to reuse its task-tracker polling.
		projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);

	}	


	/**
	 * Whitespace-only strings count as empty, so "  " returns true.
	 */
	public static boolean isNullOrEmpty(String s)
	{
		if (s == null)
			return true;

		return "".equals(s.trim());
	}

	/**
	 * Built lazily on first request and shared by all callers; the same mutable set is returned
	 * each time, so a change made by one caller is seen by the rest.
	 */
	static Set<String> linkTypeNames = null;
	/**
	 * List of the link types used by Reporting tests
	 * @return set of link types
	 */
	public static Set<String> getReportingLinkTypeNames()
	{
		// Filled with 22 link type names on the first call.
		if (linkTypeNames == null)
		{
			linkTypeNames = new HashSet<String>(25);
			linkTypeNames.add("Affected By");
			linkTypeNames.add("Artifact Term Reference");
			linkTypeNames.add("Decomposition");
			linkTypeNames.add("Derives Architecture Element");
			linkTypeNames.add("DOORS External");
			linkTypeNames.add("Elaborated By");
			linkTypeNames.add("Elaborates");
			linkTypeNames.add("Embeds");
			linkTypeNames.add("Extraction");
			linkTypeNames.add("Implemented By");
			linkTypeNames.add("Link");
			linkTypeNames.add("Pointer");
			linkTypeNames.add("References");
			linkTypeNames.add("Refines Architecture Element");
			linkTypeNames.add("Specifies");
			linkTypeNames.add("Satisfied By");
			linkTypeNames.add("Satisfy Architecture Element");
			linkTypeNames.add("Specified By");
			linkTypeNames.add("Synonym");
			linkTypeNames.add("Trace Architecture Element");
			linkTypeNames.add("Tracked By");
			linkTypeNames.add("Validated By");
		}
		return linkTypeNames;
	}
	
	/**
	 * Reads the vvcrevisions feed for the URL and looks only at the link children of the first
	 * entry. It returns true as soon as one href contains "revision=" followed by the label, and
	 * false if the feed is empty, no link matches, or a link lacks an href. Example: label "3"
	 * matches an href containing "revision=3", and also one containing "revision=30", because
	 * contains is used.
	 */
	public boolean versionLabelMatchesFirstRevisionsFeedEntry (String urlToCheckRevisionsFor, String versionLabel) throws Exception
	{
		String revisionsUrl = ServerTestCase.repository.getUrlString() + "vvcrevisions?url=";
		// Uses the testConfiguration field directly, regardless of enableConfigurationUseForTests.
		RestResponse feedResponse = ServerTestCase.getResourceResponse(revisionsUrl + urlToCheckRevisionsFor, testConfiguration);
		Document feedDoc = XMLUtil.parse(feedResponse.getStream(), false);
		NodeList feedEntries = XPathParser.findNodes("/feed/entry", feedDoc);
		if (feedEntries.getLength() == 0) {
			return false;
		}
		Node firstEntry = feedEntries.item(0);
		NodeList firstEntryNodes = firstEntry.getChildNodes();
		boolean existsInFirstRevisionsEntry = false;
		for (int n=0; n<firstEntryNodes.getLength(); n++) {
			Node kid = firstEntryNodes.item(n);
			if ("link".equals(kid.getNodeName())) {
				Node href = kid.getAttributes().getNamedItem("href");
				if (href == null) {
					return false;
				}
				String ref = href.getTextContent();
				if (ref == null) {
					return false;
				}
				existsInFirstRevisionsEntry |= ref.contains("revision=" + versionLabel);
				if (existsInFirstRevisionsEntry) {
					return true;
				}
			}
		}
		return existsInFirstRevisionsEntry;
		
	}

	/**
	 * Archives every project the repository returns through the ReportTestCase helper; a null or
	 * empty project array does nothing.
	 */
	public void archiveAllProjectsPresentInRepository() throws Exception
	{
		Repository repository = ServerTestCase.getRepository();
		Project[] projects = repository.getProjectsWithException();
		if ((projects != null) && (projects.length != 0))
		{
			ReportTestCase helper = null;
			if (this.test instanceof ReportTestCase)
				helper = (ReportTestCase)this.test;

			for (int i = 0; i < projects.length; i++) {
				Project project = (Project) projects[i];
				helper.archiveProject(project);
			}
		}

	}


	/**
	 * Parses the saved page and returns the href attribute of its root element.
	 */
	public static String getNextPageUrl(File file) throws Exception
	{
		Document xmlDoc = loadDOMInputSource(new InputSource(new FileReader(file)));

		return xmlDoc.getDocumentElement().getAttribute("href");
	}
	
	/**
	 * Wraps each /dataSource/artifact node of the page in a ReportResource, in document order.
	 */
	public List<ReportResource> getPageArtifacts(Document document)
	{
		List<ReportResource> resources = new ArrayList<ReportResource>();
		NodeList artifacts = XPathParser.findNodes("/dataSource/artifact", document);
		for (int i = 0; i < artifacts.getLength(); i++)
		{	
			Node node = artifacts.item(i);
			ReportResource resource = new ReportResource(node);
			resources.add(resource);
		}
		return resources;
	}

}
