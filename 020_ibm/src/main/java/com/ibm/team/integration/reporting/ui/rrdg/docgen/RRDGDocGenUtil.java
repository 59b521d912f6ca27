package com.ibm.team.integration.reporting.ui.rrdg.docgen;

import com.ibm.rational.rpe.api.docgen.IDocumentGenerator;
import com.ibm.rational.rpe.api.docgen.LocalDocumentGenerator;
import com.ibm.rational.rpe.api.docspec.DocumentSpecificationBuilder;
import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEListener;
import com.ibm.rational.rpe.api.docspec.RPEMetadata;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.api.docspec.RPERuntime;
import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.api.docspec.RPEVariable;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.RRDGEngine;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.data.cache.ExportDataCache;
import com.ibm.team.integration.reporting.data.utils.ExportUtil;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.ui.rrdg.template.BuildRPETemplate;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * This class contains the static utility operations to perform RPE template generation and export and document generation for Deep link's report 
 *  
 */

public class RRDGDocGenUtil {

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    public static final String TEMP_RPE_HOME_PATH = "TEMP_RPE_HOME_PATH";

    private static Logger rrdgDocGenLogger = Logger.getLogger(RRDGDocGenUtil.class.getName());

    /**
     * Builds the template, streams it to the client as a .dta zip, then removes the temporary
     * folder used to repack it.
     */
    public void exportRPETemplate(QueryBean query, String queryXSD, HttpServletRequest servletRequest, HttpServletResponse servletResponse,
            ServletContext servletContext, Credential credential) throws IOException, RPEException {

        String rpeTemplateFilePath = createTemplate(query, queryXSD, servletRequest, servletResponse, credential);
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_TEMPLATE_FILE_PATH") + rpeTemplateFilePath);

        File tempFolder = downloadRPETemplate(query, servletResponse, rpeTemplateFilePath);
        ExportDataCache.INSTANCE.deleteExportFolder(tempFolder);
    }

    public String createTemplate(QueryBean query, String schemaURI, HttpServletRequest servletRequest, HttpServletResponse servletResponse, Credential credential) throws RPEException, IOException {

        return createTemplate(query, schemaURI, servletRequest, servletResponse, credential, null);

    }

    /**
     * tempFolder may be null, in which case the builder chooses where the template is written.
     */
    public String createTemplate(QueryBean query, String schemaURI, HttpServletRequest servletRequest, HttpServletResponse servletResponse, Credential credential, File tempFolder)
            throws RPEException, IOException {
        String templatePath = null;

        // Without a templateFormat parameter, the table format is built.
        String templateFormat = servletRequest.getParameter("templateFormat");
        if (templateFormat == null) {
            templateFormat = "table";
        }
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_TEMPLATE_FORMAT") + templateFormat);

        BuildRPETemplate jrsTemplateBuilder = new BuildRPETemplate(query, schemaURI, credential);
        jrsTemplateBuilder.setFormat(templateFormat);
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_CREATING_TEMPLATE"));
        templatePath = jrsTemplateBuilder.buildTemplate(query, query.getDataservice(), query.getTitle(), tempFolder);
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_TEMPLATE_CREATED_AT_PATH") + templatePath);
        
        return templatePath;
    }

    /**
     * This operation extracts the RPE template to a temp location and sends it to the client as a download.
     * 
     * 
     * @param query
     * @param response
     * @param rpeTemplateFilePath
     * @return
     */
    private File downloadRPETemplate(QueryBean query, HttpServletResponse response, String rpeTemplateFilePath) throws IOException {

        // The template zip is unpacked into a fresh folder and repacked straight into the
        // response. The caller deletes the returned folder once the download is written.
        File tempFolder = ExportDataCache.INSTANCE.createExportFolder("rpe_template");
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_EXTRACT_TEMPLATE_TO_TEMP_LOCATION") + tempFolder.getAbsolutePath());

        // Extract the zip file at the temp location
        ExportUtil.unzip(rpeTemplateFilePath, tempFolder.getAbsolutePath());

        String fileName = ExportUtil.computeQueryFilename(query, ".dta");

        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/download");
        // The same name goes into both the plain filename and the UTF-8 filename* form of the
        // header.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"; filename*=UTF-8''" + fileName);

        ExportUtil.createZipFromDirectory(response, tempFolder);
        return tempFolder;
    }

    /**
     * @param query
     * @param queryXSD
     * @param servletRequest
     * @param servletResponse
     * @param credential
     * @throws IOException
     * @throws RPEException
     * @throws URISyntaxException
     */
    public void exportRPESpecification(QueryBean query, String queryXSD, HttpServletRequest servletRequest, HttpServletResponse servletResponse, Credential credential)
            throws IOException, RPEException, URISyntaxException {

        exportRPESpecification(query, queryXSD, servletRequest, servletResponse, credential, null);

    }

    /**
     * @param query
     * @param queryXSD
     * @param servletRequest
     * @param servletResponse
     * @param credential
     * @param templateFilePath
     * @throws IOException
     * @throws RPEException
     * @throws URISyntaxException
     */
    public void exportRPESpecification(QueryBean query, String queryXSD, HttpServletRequest servletRequest, HttpServletResponse servletResponse, Credential credential,
            String templateFilePath) throws IOException, RPEException, URISyntaxException {
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_INITIATING_RPE_SPEC_EXPORT"));

        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_CREAT_RPE_SPEC"));

        // The folder is created first, so the template built here and the saved .dsx share one
        // folder and are removed together at the end.
        File tempFolder = ExportDataCache.INSTANCE.createExportFolder("rpe_template");
        RPEDocumentSpecification docSpecification = createRPESpecification(query, queryXSD, servletRequest, servletResponse, credential, templateFilePath, tempFolder);
        // Passing null cookies keeps the current session's authentication out of the exported
        // .dsx.
        configureDataSource(query, docSpecification, null);
        configureTemplate(query, docSpecification);
        String rpeSpecificationFileName = ExportUtil.computeQueryFilename(query, ".dsx");
        downloadRPESpecification(servletResponse, docSpecification, rpeSpecificationFileName, tempFolder);
        // The folder is deleted only after the response has been written.
        ExportDataCache.INSTANCE.deleteExportFolder(tempFolder);
    }

    /**
     * @param query
     * @param queryXSD
     * @param servletRequest
     * @param servletResponse
     * @param credential
     * @param templateFilePath
     * @return
     * @throws RPEException
     * @throws IOException
     */
    private RPEDocumentSpecification createRPESpecification(QueryBean query, String queryXSD, HttpServletRequest servletRequest, HttpServletResponse servletResponse, Credential credential,
            String templateFilePath) throws RPEException, IOException {
        return createRPESpecification(query, queryXSD, servletRequest, servletResponse, credential, templateFilePath, null);
    }

    /**
     * @param query
     * @param queryXSD  
     * @param servletRequest
     * @param servletResponse
     * @param credential
     * @param templateFilePath
     * @param tempFolder 
     * @return
     * @throws RPEException
     * @throws IOException
     */
    private RPEDocumentSpecification createRPESpecification(QueryBean query, String queryXSD, HttpServletRequest servletRequest, HttpServletResponse servletResponse, Credential credential,
            String templateFilePath, File tempFolder) throws RPEException, IOException {

        RPEDocumentSpecification docSpecification = null;
        DocumentSpecificationBuilder builder = new DocumentSpecificationBuilder();

        // Without a given template path, a new template is built, in tempFolder when one is
        // passed.
        if (templateFilePath == null) {
            templateFilePath = createTemplate(query, queryXSD, servletRequest, servletResponse, credential, tempFolder);

        }

        List<String> templatesFile = new ArrayList<String>();
        templatesFile.add(templateFilePath);
        String configPath = AppUtils.getConfigFileURI().toString();
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_SPEC_BEING_CREATED"));
        // The specification is created from the application config file and this single template.
        docSpecification = builder.create(configPath, templatesFile);
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_SPEC_IS_CREATED"));
        return docSpecification;
    }

    /**
     * This operation downloads the RPE specification file at the client location. 
     * 
     * @param servletResponse
     * @param docSpecification
     * @param rpeSpecificationFileName
     * @param dsxFolder temp location where to save specification file
     * @throws RPEException
     * @throws IOException
     * @throws URISyntaxException
     */
    private void downloadRPESpecification(HttpServletResponse servletResponse, RPEDocumentSpecification docSpecification, String rpeSpecificationFileName, File dsxFolder)
            throws RPEException, IOException, URISyntaxException {
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_INIT_SPEC_DOWNLOAD_PROCESS"));
        DocumentSpecificationBuilder builder = new DocumentSpecificationBuilder();
        String rpeSpecificationFilePath = dsxFolder.getAbsolutePath() + File.separator + rpeSpecificationFileName;
        // The specification is saved to disk by file URI and read back as text, then sent as UTF-8
        // bytes.
        builder.save(docSpecification, new File(dsxFolder.getAbsolutePath() + File.separator + rpeSpecificationFileName).toURI().toString());
        String specificationContent = ExportUtil.readFile(new File(rpeSpecificationFilePath));
        servletResponse.setCharacterEncoding("UTF-8");
        servletResponse.setContentType("application/download");
        servletResponse.setHeader("Content-Disposition", "attachment; filename=\"" + rpeSpecificationFileName + "\"; filename*=UTF-8''" + rpeSpecificationFileName);
        OutputStream os = servletResponse.getOutputStream();
        os.write(specificationContent.getBytes(UTF8_CHARSET));
        os.flush();
    }


    /**
     * This operation performs document generation.
     * 
     * @param query
     * @param queryXSD
     * @param servletRequest
     * @param servletResponse
     * @param credential
     * @param paramMap
     * @param templateFilePath
     */
    public void generateDocument(QueryBean query, String queryXSD, HttpServletRequest servletRequest, HttpServletResponse servletResponse, Credential credential,
            Map<String, String[]> paramMap, String templateFilePath) throws IOException, RPEException {

        // Create the RPE specification        
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_DOCGEN_PROCESS_INIT"));
        RPEDocumentSpecification rpeDocSpecification = createRPESpecification(query, queryXSD, servletRequest, servletResponse, credential, templateFilePath);

        // Create a temporary folder at the server for document generation
        File tempFolder = ExportDataCache.INSTANCE.createExportFolder("rpe_docgen");
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_DOWNLOAD_DOCGEN_TEMP_FOLDER") + " = " + tempFolder.getAbsolutePath());

        // For the files generated as a part of document generation the name will be the same as the report name
        String fileName = ExportUtil.computeQueryFilename(query, "");
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_DOWNLOAD_DOCGEN_TEMP_FILE_NAME") + " = " + fileName);

        // The request must carry at least one outputFormat value, since Arrays.asList needs a
        // non-null array.
        String[] outPutFormats = paramMap.get("outputFormat");
        List<String> outputFormatList = new ArrayList<>(Arrays.asList(outPutFormats));

        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_REMOVE_UNWANTED_FORMATS"));
        // Unselected outputs are removed before output paths are set, so paths are set only on the
        // outputs that remain.
        removeFormats(outputFormatList, rpeDocSpecification);
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_SETTING_OUTPUT_PATH_FOR_FORMATS"));
        // Files on disk use the URL-decoded name, while the Content-Disposition header further
        // down uses the name as computeQueryFilename returned it.
        String decodedFileName = URLDecoder.decode(fileName,"UTF-8");
        setOutputPath(rpeDocSpecification, tempFolder.getAbsolutePath(), decodedFileName);

        // For the DataSource Element we need to set both the URI and the authentication cookies
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_CONF_DATA_SOURCE"));
        configureDataSource(query, rpeDocSpecification, credential.getCookies());

        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_CONF_VARIABLES"));
        configureVariables(servletRequest, rpeDocSpecification);

        configureMetadataProperties(servletRequest, rpeDocSpecification);

        RRDGEngine engine = new RRDGEngineImpl();

        IDocumentGenerator generator = new LocalDocumentGenerator(engine);
        generator.registerListener(new DocGenListener(servletRequest));
        rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_ACTUAL_DOCGEN_INITIATED"));

        // While this call runs, DocGenListener records progress messages in the session for
        // displayProgressTable to poll.
        RRDGEngine.EngineStatus resultStatus = generator.publishSync(rpeDocSpecification, 0);
        String progressStatusAttName = getSessionAttName(servletRequest, "docgenProgressStatus");

        // The status is set to Completed whatever status the engine returns; only the log line
        // below depends on a finished result. It is set before the zip is streamed, so a poll can
        // see Completed while the download is still being written.
        servletRequest.getSession().setAttribute(progressStatusAttName, "Completed");
        if (resultStatus == RRDGEngine.EngineStatus.finished) {
            rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_DOCGEN_FINISHED"));
        }

        // Provide the zip file to the client for download        
        servletResponse.setCharacterEncoding("UTF-8");
        servletResponse.setContentType("application/download");
        servletResponse.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + ".zip\"; filename*=UTF-8''" + fileName + ".zip");
        // The whole temp folder is zipped, including the html subfolder set up in setOutputPath.
        ExportUtil.createZipFromDirectory(servletResponse, tempFolder);

        // Remove the temporary folder created for document generation
        ExportDataCache.INSTANCE.deleteExportFolder(tempFolder);
    }

    /**
     * This operation adds the metadata properties based on the request attributes to the <code>RPEDocumentSpecification</code> object for the image specific properties i.e. 
     * maximum width and maximum height of the images in the report.
     *   
     * @param servletRequest
     * @param rpeDocSpecification
     */
    private void configureMetadataProperties(HttpServletRequest servletRequest, RPEDocumentSpecification rpeDocSpecification) {

        RPEMetadata metadata = rpeDocSpecification.getRuntime().getMetadata();

        String imageMaxWidth = servletRequest.getParameter("maxImageWidth");
        String imageMaxHeight = servletRequest.getParameter("maxImageHeight");

        // Blank or missing values leave the metadata untouched. A given value replaces an existing
        // property or is added as a new one, and is passed on as text without being checked as a
        // number.
        if (imageMaxWidth != null && !imageMaxWidth.trim().isEmpty()) {
            Property property = metadata.getProperty("image max width");
            if (property == null) {
                property = PropertyUtils.makeProperty("image max width", null, imageMaxWidth);
                metadata.addProperty(property);
            } else {
                property.setValue(new Value("", imageMaxWidth));
            }
        }
        if (imageMaxHeight != null && !imageMaxHeight.trim().isEmpty()) {
            Property property = metadata.getProperty("image max height");
            if (property == null) {
                property = PropertyUtils.makeProperty("image max height", null, imageMaxHeight);
                metadata.addProperty(property);
            } else {
                property.setValue(new Value("", imageMaxHeight));
            }
        }
    }

    /**
     * This operation adds the variables based on the request attributes to the <code>RPEDocumentSpecification</code> object.
     * In the <code>RPEDocumentSpecification</code> object the value fetched from the request object are put as a variable
     * <code>"var_"</code> + <i>variable_name</i>
     * To make sure that the variable's name do not clash with any other variable names used in the report, the prefix <code>"var_"</code> is added to it
     * In the servlet request the same <code>"var_"</code> + <i>variable_name</i> prefix is added to it.
     * @param servletRequest
     */
    public void configureVariables(HttpServletRequest servletRequest, RPEDocumentSpecification rpeDocSpecification) {
        Value value;
        RPERuntime rpeRuntime = rpeDocSpecification.getRuntime();

        List<RPETemplate> templates = rpeRuntime.getTemplates();

        for (RPETemplate rpeTemplate : templates) {
            List<RPEVariable> variables = rpeTemplate.getVariables();
            for (RPEVariable rpeVariable : variables) {
                servletRequest.getParameter(rpeVariable.getName());
                // Each template variable takes the request parameter named "var_" plus the
                // variable's name. When that parameter is absent, the variable is still set, with
                // a null raw value.
                value = new Value(null, servletRequest.getParameter("var_" + rpeVariable.getName()));
                rpeVariable.setValue(value);
            }
        }
    }

    /**
     * This operation updates the configuration information for the DataSource in the <code>RPEDocumentSpecification</code> object.
     * Specifically the values for the properties URI, name and cookies are set.
     *  
     * @param query
     * @param rpeDocSpecification
     */
    private void configureDataSource(QueryBean query, RPEDocumentSpecification rpeDocSpecification, String authCookies) {
        for (RPETemplate template : rpeDocSpecification.getRuntime().getTemplates()) {
            for (RPEDataSource dataSource : template.getDataSources()) {
                Property property = dataSource.getProperty("URI");
                // "&rpe=true" is appended without a "?", so the data service URL is expected to
                // carry a query string already, e.g. ".../ds?id=7" becomes ".../ds?id=7&rpe=true".
                String dataServiceUrl = query.getDataservice() + "&rpe=true";
                if (property == null) {
                    property = PropertyUtils.makeProperty("URI", null, dataServiceUrl);
                    dataSource.addProperty(property);
                } else {
                    property.setValue(new Value("", dataServiceUrl));
                }

                // set the name of the RPEDatasource to be Query's Title
                property = dataSource.getProperty("name");
                if (property == null) {
                    property = PropertyUtils.makeProperty("name", null, query.getTitle());
                    dataSource.addProperty(property);
                } else {
                    property.setValue(new Value("", query.getTitle()));
                }
                // Pass on the authentication cookies to the data provider
                // so that it can retrieve the data from the service provider
                if (authCookies != null) {
                    property = dataSource.getProperty("cookies");
                    if (property == null) {
                        property = PropertyUtils.makeProperty("cookies", null, authCookies);
                        dataSource.addProperty(property);
                    } else {
                        property.setValue(new Value("", authCookies));
                    }
                }
            }
        }
    }

    /**
     * This operation sets the configuration information for the RPETemplate Element.
     *  
     * @param query 
     * @param rpeDocSpecification
     */
    private void configureTemplate(QueryBean query, RPEDocumentSpecification rpeDocSpecification) {
        for (RPETemplate template : rpeDocSpecification.getRuntime().getTemplates()) {

            Property property = template.getProperty("path");
            if (property == null) {
                property = PropertyUtils.makeProperty("path", null, query.getTitle());
                template.addProperty(property);
            } else {
                property.setValue(new Value("", ExportUtil.computeQueryFilename(query, ".dta")));
            }
        }
    }

    /**
     * This operation sets the output file path for the individual <code>RPEOutput</code> elements of the document specification based on the type i.e. HTML, PDF or Word
     * For document specification each <code>RPEOutput</code> element defines the properties for a particular output and the output file path for that particular output format.
     *  
     * @param rpeDocSpecification
     * @param outputFileBasePath Base directory where the output files to be generated
     * @param outputFileName name of the file to be generated without the extension
     */
    private void setOutputPath(final RPEDocumentSpecification rpeDocSpecification, final String outputFileBasePath, final String outputFileName) {

        for (RPEOutput output : rpeDocSpecification.getRuntime().getOutputs()) {
            Property outputTypeProperty = output.getProperty("type");
            String type = outputTypeProperty.getValue().getRawValue();
            Property outputPathProperty = output.getProperty("path");

            rrdgDocGenLogger.info(SGSMessages.getString("RPE_RRDG_LOG_FILE_SEPERATOR") + "=" + File.separator);
            // HTML goes into an html subfolder, while PDF and Word go straight into the base
            // folder. With base /tmp/d and name Report this gives /tmp/d/html/Report.html,
            // /tmp/d/Report.pdf and /tmp/d/Report.doc. Other types keep their existing path. Each
            // output must carry type and path properties.
            if (type.trim().equalsIgnoreCase("html")) {

                Value newOutputValue = new Value(null, outputFileBasePath + File.separator + "html" + File.separator + outputFileName + ".html");
                outputPathProperty.setValue(newOutputValue);

            } else if (type.trim().equalsIgnoreCase("pdf")) {

                Value newOutputValue = new Value(null, outputFileBasePath + File.separator + outputFileName + ".pdf");
                outputPathProperty.setValue(newOutputValue);

            } else if (type.trim().equalsIgnoreCase("word")) {

                Value newOutputValue = new Value(null, outputFileBasePath + File.separator + outputFileName + ".doc");
                outputPathProperty.setValue(newOutputValue);

            }

        }
    }

    /**
     * This operation removes the various outputs from the document specification which were not selected for document generation.
     * The outputs to be removed are identified based on the <code>"type"</code> element value in the <code>RPEOutput</code> element of the document specification.  
     * 
     * @param outputFormatList user selected output formats
     * @param rpeDocSpecification
     */
    // Remove the "Outputs" from the RPEDocumentSpecification which are not required as they were not selected by the user.
    private void removeFormats(List<String> outputFormatList, final RPEDocumentSpecification rpeDocSpecification) {
        for (Iterator<RPEOutput> i = rpeDocSpecification.getRuntime().getOutputs().iterator(); i.hasNext();) {

            RPEOutput rpeOutput = i.next();
            String outputType = rpeOutput.getProperty("type").getValue().getRawValue();
            // Matching trims the type but is case-sensitive, unlike setOutputPath, so an
            // outputFormat of "PDF" does not keep an output typed "pdf". Removal goes through the
            // iterator rather than the list, which is what allows removing inside the loop.
            if (!outputFormatList.contains(outputType.trim())) {

                i.remove();
            }
        }
    }

    public String getHostFromURL(String urlString) throws URISyntaxException {
        URI uri = new URI(urlString);
        String hostString = uri.getHost();

        // getPort returns -1 when the URL has no explicit port, so the port is appended only when
        // one was written, e.g. host h with port 9443 gives "h:9443".
        if (uri.getPort() != -1) {
            hostString = hostString + ":" + uri.getPort();
        }
        return hostString;
    }

    /**
     * This operation returns a list of template formats that the deep links template builder program will generate. 
     * by default it appends "table" and "book" formats to the list but if the report contains even one graph, it appends the "graph"
     * format to this list.
     * 
     * @param reportHasGraph
     * @return templateFormatList
     */
    public List<String> getTemplateFormatList(boolean reportHasGraph) {
        // The order is table, book, then graph when the report has one.
        List<String> templateFormatList = new ArrayList<>();
        templateFormatList.add("table");
        templateFormatList.add("book");
        if (reportHasGraph) {
            templateFormatList.add("graph");
        }
        return templateFormatList;

    }

    /**
     * Cookie names copied into the credential in JSA mode. The list is filled once in the static
     * block below and only read afterwards.
     */
    private final static List<String> JAS_Cookies = new ArrayList<>();

    static {
        JAS_Cookies.add("JSESSIONID");
        JAS_Cookies.add("JSA_SESSION_IDENTITY");
        JAS_Cookies.add("jazzop_sso_cookie");
        JAS_Cookies.add("oidc_bsc");
    }

    /**
     * This operation returns the credential information based on the type of authentication i.e. JTS/OAuth or JAS/Basic identified in
     * the AppConfiguration object.
     * @param query
     * @param servletRequest
     * @return
     * @throws URISyntaxException
     * @throws OauthHandleException 
     */
    public Credential getCredential(QueryBean query, HttpServletRequest servletRequest) throws URISyntaxException, OauthHandleException {
        Credential credential = null;
        AppConfiguration config = AppConfiguration.getInstance();
        if ("authtype.jts".equals(config.getAuthType())) {
            OAuthAccessToken accessToken = AuthenticationUtil.getAccessTokenFromRequest(servletRequest,
                    HttpUtil.getJTSAccessTokenHolderName(AppConfiguration.getInstance().getJTSRootURL()), HttpUtil.getJTSAccessTokenSecretHolderName(AppConfiguration.getInstance().getJTSRootURL()));

            String jtsServerHostString = getHostFromURL(AppConfiguration.getInstance().getJTSRootURL());
            String jrsServerHostString = getHostFromURL(query.getXsd());

            // Each OAuth cookie name pairs the host of the query's XSD URL with the JTS host, e.g.
            // access_token_h1:9443:h2:9443. Values are wrapped in double quotes and the two
            // cookies are separated by "; ".
            String cookies = "access_token_" + jrsServerHostString + ":" + jtsServerHostString + "=" + "\"" + accessToken.token + "\"; " + "access_token_secret_" + jrsServerHostString + ":"
                    + jtsServerHostString + "=" + "\"" + accessToken.secret + "\"";
            credential = new Credential(null, null, cookies, "OAuth");
        } else if ("authtype.jsa".equals(config.getAuthType())) {

            StringBuilder cookieString = new StringBuilder();
            for (Cookie cookie : servletRequest.getCookies()) {
                String name = cookie.getName();
                String value = cookie.getValue();
                // Only cookies named in JAS_Cookies are forwarded, matched by exact,
                // case-sensitive name. They are joined with "; " and each value is quoted.
                if (JAS_Cookies.contains(name)) {
                    if (cookieString.length() > 0) {
                        cookieString.append("; ");
                    }
                    cookieString.append(name).append("=\"").append(value).append("\"");
                }
            }
            credential = new Credential(null, null, cookieString.toString(), "Basic");
        }
        return credential;
    }

    /**
     * This operation gets the list of variables created in the RPE template for a particular report
     * 
     * @param templatePath
     * @return
     * @throws RPEException
     */
    public ArrayList<String> getVariables(String templatePath) throws RPEException {

        ArrayList<String> variableList = new ArrayList<String>();
        DocumentSpecificationBuilder builder = new DocumentSpecificationBuilder();
        // Names come back in the order the loaded template lists its variables.
        RPETemplate rpeTemplate = builder.loadTemplate(AppUtils.getConfigFileURI().toString(), templatePath);
        List<RPEVariable> variables = rpeTemplate.getVariables();
        for (RPEVariable rpeVariable : variables) {
            variableList.add(rpeVariable.getName());
        }
        return variableList;
    }

    /**
     * Records engine progress messages in the session of the request it was created with, under a
     * name keyed by that request's docgenUniqueId.
     */
    public class DocGenListener implements RPEListener {
        private HttpServletRequest servletRequest;

        public DocGenListener(HttpServletRequest servletRequest) {
            this.servletRequest = servletRequest;
        }

        @Override
        public void progress(String currentProgress) {

            String docgenProgressAttName = getSessionAttName(servletRequest, "docgenProgressData");
            // The session list is appended to in place. It is set again afterwards so that a newly
            // created list is stored and the session sees the change.
            ArrayList<String> progressDataList = (ArrayList<String>) servletRequest.getSession().getAttribute(docgenProgressAttName);

            String encodedCurrentProgress = "";
            try {
                // Messages are URL-encoded, so spaces become "+" and the client has to decode
                // them. UTF-8 is always supported by Java, so the fallback to the raw text is not
                // expected to run.
                encodedCurrentProgress = URLEncoder.encode(currentProgress, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedCurrentProgress = currentProgress;
            }

            if (progressDataList != null) {
                progressDataList.add(encodedCurrentProgress);
            } else {
                progressDataList = new ArrayList<String>();
                progressDataList.add(encodedCurrentProgress);
            }

            servletRequest.getSession().setAttribute(docgenProgressAttName, progressDataList);
        }
    }

    public void displayProgressTable(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        List<String> docgenProgressData = (ArrayList<String>) req.getSession().getAttribute(getSessionAttName(req, "docgenProgressData"));
        String docgenProgressStatus = (String) req.getSession().getAttribute(getSessionAttName(req, "docgenProgressStatus"));

        // Both attributes are read and then cleared, so each poll returns only the messages logged
        // since the previous poll. The status is reported once and comes back null on later polls.
        clearDocGenProgress(req);

        // Ensure that the list is not null so that an empty list is returned when there is no progress data yet
        if (docgenProgressData == null) {
            docgenProgressData = new ArrayList<String>();
        }
        RRDGDocGenProgress rrdgDocGenProgress = new RRDGDocGenProgress();
        rrdgDocGenProgress.setData(docgenProgressData);
        rrdgDocGenProgress.setStatus(docgenProgressStatus);

        ObjectMapper mapper = new ObjectMapper();
        String jsonInString = mapper.writeValueAsString(rrdgDocGenProgress);
        resp.setContentType("application/json");
        resp.setCharacterEncoding("UTF-8");
        PrintWriter out = resp.getWriter();
        out.println(jsonInString);
        out.close();

    }

    public void clearDocGenProgress(HttpServletRequest servletRequest) {
        String progressDataAttName = getSessionAttName(servletRequest, "docgenProgressData");
        String progressStatusAttName = getSessionAttName(servletRequest, "docgenProgressStatus");

        servletRequest.getSession().removeAttribute(progressDataAttName);
        servletRequest.getSession().removeAttribute(progressStatusAttName);
    }

    private String getSessionAttName(HttpServletRequest servletRequest, String attributeBaseName) {
        String docgenUniqueId = servletRequest.getParameter("docgenUniqueId");
        // Session attributes are keyed by the docgenUniqueId request parameter, which keeps
        // several generations in one session apart, e.g. "docgenProgressData_42". Without that
        // parameter the name ends in "_null" and those runs share one slot.
        String attributeName = attributeBaseName + "_" + docgenUniqueId;
        return attributeName;
    }

    /**
     * Returns null when the report parameter is absent or negative or the model lookup fails. A
     * non-numeric value throws NumberFormatException.
     */
    public static ReportDefinitionBean getReportDefinition(HttpServletRequest servletRequest) {
        int repDefId = -1;
        String repDefIdParam = servletRequest.getParameter("report");
        if (null != repDefIdParam) {
            repDefId = Integer.parseInt(repDefIdParam);
        }
        if (repDefId >= 0) {
            try {
                // The model is read through ServletThreadContext from the servlet context
                // attribute "model2", and the definition is loaded in TURTLE format.
                ITDBResourceStore model = (ITDBResourceStore) ServletThreadContext.getCurrent().getServlet().getServletContext().getAttribute("model2");
                ReportDefinitionBean repDef = TDBReportDefinitionResourceOperations.getReportDefinition(model,repDefId,"TURTLE");

                return repDef;
            } catch (ModelHandleException e) {
                return null;
            }
        }
        return null;
    }

}
