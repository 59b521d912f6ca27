/*
 * Renders a print job into document bytes with Apache FOP, choosing one of three pipelines by the
 * job's print type: artifact summary, table summary or history. Each pipeline builds a source XML
 * string, either fetched over REST from the integration service or built by the history builder.
 * It then passes that string, a SAX result wrapping a FOP handler over an in-memory byte stream,
 * and an ordered array of XSLT TransformerHandlers to the transform service. Each handler loads a
 * stylesheet and receives parameters taken from the job (locale, project area, first target's
 * URI), the options DOM and shared factories. Collaborators are resolved once in the constructor.
 * Subclasses supply the summary and table render stylesheets and may override the protected
 * factory and input hooks.
 */
package com.ibm.rqm.print.render.fop.printer;

import com.ibm.rqm.common.http.IHttpClient;
import com.ibm.rqm.common.http.build.HttpBuildFactory;
import com.ibm.rqm.common.http.impl.HttpFactory;
import com.ibm.rqm.common.service.rest.IOptionRestService;
import com.ibm.rqm.common.xml.transform.IXmlTransformService;
import com.ibm.rqm.export.pdf.option.IOptions;
import com.ibm.rqm.export.xml.transform.IPdfTransformService;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.http.client.impl.ClientFactory;
import com.ibm.rqm.planning.service.internal.utils.PlanningRestUtil;
import com.ibm.rqm.print.common.exception.InvalidPrintRequestException;
import com.ibm.rqm.print.common.exception.PrintException;
import com.ibm.rqm.print.common.exception.PrintRuntimeException;
import com.ibm.rqm.print.common.rest.dto.PrintJobDTO;
import com.ibm.rqm.print.common.rest.dto.TargetItemDTO;
import com.ibm.rqm.print.common.util.MimeType;
import com.ibm.rqm.print.common.util.PrintUtils;
import com.ibm.rqm.print.render.fop.FopDocumentRenderingService;
import com.ibm.rqm.print.render.fop.config.Config;
import com.ibm.rqm.print.render.fop.xml.build.impl.HistoryXmlBuilder;
import com.ibm.rqm.print.render.fop.xml.util.PrintUriResolver;
import com.ibm.rqm.print.render.fop.xml.util.UriResolverChain;
import com.ibm.rqm.print.render.fop.xml.util.UriResolvers;
import com.ibm.rqm.xml.util.FileReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Subclasses must provide the two render handlers; every other step has a default that they may
 * override.
 */
public abstract class AbstractPrinter {

	/**
	 * Supplies the per-locale page master id that each render handler passes as the "page-layout"
	 * parameter.
	 */
	private Config config = Config.INSTANCE;
	/**
	 * Several handlers read only the first target item, so the artifact-summary and history paths
	 * need at least one target.
	 */
	protected final PrintJobDTO printJob;
	
	private final String publicRepositoryURL;
	protected final DocumentBuilder docBuilder;
	private final IOptions options;
	private final HistoryXmlBuilder historyXmlBuilder;
	
	private TeamServiceRegistry teamServiceRegistry;
	
	private HttpFactory httpFactory;
	private HttpBuildFactory httpBuildFactory;
	private ClientFactory clientFactory;
	
	private FopFactory fopFactory;
	private IXmlTransformService transformService;
	private IIntegrationService integrationService;
	private IOptionRestService optionRestService; 
	private Log log;
	
	/**
	 * Package-private, so instances come from subclasses in this package; the field order below
	 * matters because later steps use earlier ones.
	 */
	AbstractPrinter(PrintJobDTO printJob, String publicRepositoryURL, DocumentBuilder docBuilder, IOptions options, HistoryXmlBuilder historyXmlBuilder) {
		this.printJob = printJob;
		this.publicRepositoryURL = publicRepositoryURL;
		this.docBuilder = docBuilder;
		this.options = options;
		this.historyXmlBuilder = historyXmlBuilder;
		// the log must exist before newFopFactory(), which logs on failure
		this.log = LogFactory.getLog(AbstractPrinter.class);
		this.teamServiceRegistry = TeamServiceRegistry.INSTANCE;
		this.httpFactory = newHttpFactory();
		this.httpBuildFactory = new HttpBuildFactory(httpFactory);
		this.clientFactory = newClientFactory();
		this.fopFactory = newFopFactory();
		// The service is looked up under the PDF transform interface and cast to the general XML
		// transform interface used by every handler factory.
		this.transformService = (IXmlTransformService) getService(IPdfTransformService.class);
		this.integrationService = getService(IIntegrationService.class);
		this.optionRestService = getService(IOptionRestService.class);
	}
	
	//services
	@SuppressWarnings("unchecked")
	protected <T> T getService(Class<T> clazz) {
		// The unchecked cast relies on the registry returning an instance of the requested class.
		return (T) this.teamServiceRegistry.getService(clazz);
	}
	
	//dependent building
	protected Locale newLocale(String locale) {
		// The string is used whole as the language; the constructor does not split a value such as
		// "en_US" into language and country.
		return new Locale(locale);
	}
	
	protected IIntegrationServiceURI newURI(IIntegrationServiceURI iuri) {
		/*copy of the Integration Service URI without its id*/
		IIntegrationServiceURI uri = iuri.clone();
		uri.setId(null);
		return uri;
	}

	protected ClientFactory newClientFactory() {
		return ClientFactory.INSTANCE;
	}
	
	protected HttpFactory newHttpFactory() {
		return HttpFactory.INSTANCE;
	}
	
	protected IHttpClient newHttpClient(String locale, IIntegrationServiceURI iuri) {
		final IIntegrationServiceURI baseIURI = newURI(iuri);
		final List<Locale> localeList = Arrays.asList(newLocale(locale));
		// The client is built for a single locale and the id-less base URI, then wrapped by the
		// HTTP factory for logging.
		IHttpClient httpClient = this.clientFactory.newIntegrationServiceHttpClient(localeList, baseIURI, integrationService);
		httpClient = this.httpFactory.enhanceWithLogging(httpClient);
		return httpClient;
	}
	
	//direct building
	protected StreamSource newSource(String xml) {
		return new StreamSource(new StringReader(xml));
	}
	
	protected SAXResult newResult(DefaultHandler fopHandler) {
		return new SAXResult(fopHandler);
	}
	
	protected PrintUriResolver newPrintUriResolver() {
		return PrintUriResolver.INSTANCE;
	}
	
	//these are the core building blocks for transformation processes
	protected TransformerHandler newTransformerHandler(String stylesheetPath) {
		// Stylesheet paths given as plain strings are resolved inside this package's bundle; the
		// FileReference overload below carries its own bundle.
		return transformService.newHandlerFromFileLocation("com.ibm.rqm.print.render.fop", stylesheetPath);
	}
	
	protected TransformerHandler newTransformerHandler(FileReference file) {
		return transformService.newHandlerFromFileLocation(file.bundle, file.path);
	}
	
	protected TransformerHandler newTranslateToExecScriptHandler() {
		return newTransformerHandler("stylesheets/prep/translate-to-executionscript.xsl");
	}
	
	protected TransformerHandler newVirtualAttachmentHandler() {
		return newTransformerHandler(FileReference.PRINT_VIRTUAL_ATTACHMENTS);
	}
	
	protected TransformerHandler newEncodeUrlsHandler() {
		return newTransformerHandler(FileReference.PRINT_ENCODE_URLS);
	}
	
	protected TransformerHandler newUpdateFontNamesHandler() {
		return newTransformerHandler(FileReference.PRINT_UPDATE_FONT_NAMES);
	}
	
	//artifact-summary printing
	protected TransformerHandler newAbstractPrepHandler() {
		return newTransformerHandler(FileReference.PRINT_ABSTRACT_PREP_XSL);
	}
	
	protected TransformerHandler newSummaryPrepHandler(TargetItemDTO target) {
		return newAbstractPrepHandler();
	}
	
	/**
	 * Private no-argument variant that configures the overridable prep handler for the first
	 * target; it hands Java objects (HTTP client, build factory, DOM builder) to the stylesheet as
	 * parameters.
	 */
	private TransformerHandler newSummaryPrepHandler() throws ParserConfigurationException {
		final TargetItemDTO target = (TargetItemDTO)this.printJob.getTargetItems().get(0);
		final TransformerHandler prepHandler = newSummaryPrepHandler(target);
		final Transformer transformer = prepHandler.getTransformer();
		IHttpClient httpClient = newHttpClient(this.printJob.getLocale(), target.getUri());
		transformer.setParameter("projectArea", this.printJob.getProjectArea());
		transformer.setParameter("publicRepositoryURL", this.publicRepositoryURL);
		transformer.setParameter("httpBuildFactory", this.httpBuildFactory);
		transformer.setParameter("httpClient", httpClient);
		transformer.setParameter("docBuilder", this.docBuilder);
		transformer.setParameter("preferencesDOM", this.options.toDOM());
		return prepHandler;
	}
	
	protected abstract TransformerHandler newSummaryRenderHandler();
	/**
	 * Wraps the subclass's render stylesheet with locale-dependent font and page layout, the
	 * target URL and the shared rendering details.
	 */
	private TransformerHandler newSummaryRenderHandler(Node renderingDetails) throws PrintException {
		TransformerHandler renderHandler = newSummaryRenderHandler();
		Transformer transformer = renderHandler.getTransformer();
		String locale = this.printJob.getLocale();
		// Uses toString(true) here, while the history renderer uses the no-argument form.
		String url = ((TargetItemDTO)this.printJob.getTargetItems().get(0)).getUri().toString(true);
		String pageMasterId = this.config.getPageMasterId(locale);
		transformer.setParameter("projectArea", printJob.getProjectArea());
		transformer.setParameter("font", FopDocumentRenderingService.getFontName(locale));
		transformer.setParameter("page-layout", pageMasterId);
		transformer.setParameter("locale", locale);
		transformer.setParameter("url", url);

		// Resolves to false when the planning lookup fails, so rendering continues without
		// channels.
		transformer.setParameter("channelsEnabled", isChannelsEnabled(printJob.getProjectArea()));
		// The same node is also given to the expand-tables handler in the artifact pipeline, so
		// both stylesheets see one rendering-details object.
		transformer.setParameter("renderingDetails", renderingDetails);
		transformer.setParameter("preferencesDOM", options.toDOM());
		return renderHandler;
	}
	
	//table-summary printing
	protected TransformerHandler newExpandTablesHandler() {
		return newTransformerHandler(FileReference.PRINT_EXPAND_TABLES_XSL); 
	}
	
	/**
	 * Configures the table-expansion step with a fresh HTTP client for the first target.
	 */
	private TransformerHandler newExpandTablesHandler(Node renderingDetails) throws ParserConfigurationException {
		final TransformerHandler tablePrepHandler = newExpandTablesHandler();
		final Transformer transformer = tablePrepHandler.getTransformer();
		final String locale = this.printJob.getLocale();
		final IIntegrationServiceURI iuri = ((TargetItemDTO)this.printJob.getTargetItems().get(0)).getUri();
		transformer.setParameter("projectArea", printJob.getProjectArea());
		transformer.setParameter("httpBuildFactory", httpBuildFactory);
		transformer.setParameter("httpClient", newHttpClient(locale, iuri));
		transformer.setParameter("docBuilder", docBuilder);
		transformer.setParameter("renderingDetails", renderingDetails);
		transformer.setParameter("preferencesDOM", options.toDOM());
		return tablePrepHandler;
	}
	
	protected TransformerHandler getTableSummaryPrepHandler() {
		return newAbstractPrepHandler();
	}
	
	/**
	 * Table-summary prep is the only handler that also receives the raw HTTP factory alongside the
	 * build factory.
	 */
	private TransformerHandler newTableSummaryPrepHandler(Node renderingDetails) throws ParserConfigurationException {
		TransformerHandler prepHandler = getTableSummaryPrepHandler();
		Transformer transformer = prepHandler.getTransformer();
		String locale = this.printJob.getLocale();
		IIntegrationServiceURI iuri = ((TargetItemDTO)this.printJob.getTargetItems().get(0)).getUri();
		transformer.setParameter("projectArea", printJob.getProjectArea());
		transformer.setParameter("httpFactory", httpFactory);
		transformer.setParameter("httpBuildFactory", httpBuildFactory);
		transformer.setParameter("httpClient", newHttpClient(locale, iuri));
		transformer.setParameter("docBuilder", docBuilder);
		transformer.setParameter("renderingDetails", renderingDetails);
		transformer.setParameter("preferencesDOM", options.toDOM());
		return prepHandler;
	}
	
	protected abstract TransformerHandler getTableSummaryRenderHandler();
	/**
	 * Like the summary render handler but with no target URL, since a table summary may cover
	 * several targets.
	 */
	private TransformerHandler newTableSummaryRenderHandler(Node renderingDetails) throws PrintException {
		
		TransformerHandler tableSummaryHandler = getTableSummaryRenderHandler();
		Transformer transformer = tableSummaryHandler.getTransformer();
		String locale = this.printJob.getLocale();
		IProjectAreaHandle projectArea = this.printJob.getProjectArea();
		String pageMasterId = this.config.getPageMasterId(locale);
		transformer.setParameter("projectArea", printJob.getProjectArea());
		transformer.setParameter("font", FopDocumentRenderingService.getFontName(locale));
		transformer.setParameter("page-layout", pageMasterId);
		transformer.setParameter("locale", locale);
		// The project area is set a second time from the local variable, which holds the same
		// value as the line above.
		transformer.setParameter("projectArea", projectArea);
		transformer.setParameter("renderingDetails", renderingDetails);
		transformer.setParameter("preferencesDOM", options.toDOM());
		return tableSummaryHandler;
	}
	
	//history printing (no abstract builders required)
	private TransformerHandler newHistoryPrepHandler() {
		final TransformerHandler prepHandler = newAbstractPrepHandler();
		final Transformer transformer = prepHandler.getTransformer();
		transformer.setParameter("publicRepositoryURL", this.publicRepositoryURL);
		return prepHandler;
	}
	
	private TransformerHandler newHistoryRenderHandler() throws PrintException {
		TransformerHandler historyHandler = newTransformerHandler(FileReference.PRINT_HISTORY_XSL);
		Transformer transformer = historyHandler.getTransformer();
		TargetItemDTO target = (TargetItemDTO)this.printJob.getTargetItems().get(0);
		String locale = this.printJob.getLocale();
		String pageMasterId = this.config.getPageMasterId(locale);
		String url = target.getUri().toString();
		transformer.setParameter("font", FopDocumentRenderingService.getFontName(locale));
		transformer.setParameter("page-layout", pageMasterId);
		transformer.setParameter("locale", locale);
		transformer.setParameter("url", url);
		transformer.setParameter("preferencesDOM", options.toDOM());
		return historyHandler;
	}
	
	//fop building
	protected FopFactory newFopFactory() {
		FopFactory fopFactory = FopFactory.newInstance();
		try {
			DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
			Configuration config = builder.buildFromFile(
					this.newPrintUriResolver().getFile(FileReference.PRINT_FOP_CONFIGURATION));
			fopFactory.setUserConfig(config);
		} catch (Exception e) {
			// Leave the user config unset and continue
			this.log.error("an unexpected exception was thrown while trying to load the configuration file for the default FopFactory.", e);
		}
		return fopFactory;
	}

	/**
	 * The mime type's name selects FOP's output format, and output is written into the given byte
	 * stream.
	 */
	protected Fop newFop(ByteArrayOutputStream resultBytes, MimeType mimeType) throws FOPException {
		Fop fop = this.fopFactory.newFop(mimeType.getName(), resultBytes);
		// The user agent resolves URIs through a chain of the FO resolver and the print resolver,
		// in that order.
		fop.getUserAgent().setURIResolver(
				UriResolverChain.of(UriResolvers.createFoUriResolver(),
						UriResolvers.createPrintUriResolver()));
		return fop;
	}

	/**
	 * The output format comes from the job, so the same pipeline can produce any mime type that
	 * FOP supports.
	 */
	protected DefaultHandler newFopHandler(ByteArrayOutputStream resultBytes) throws FOPException {
		Fop fop = newFop(resultBytes, this.printJob.getMimeType());
		return fop.getDefaultHandler();
	}
	
	//miscellaneous
	
	boolean isChannelsEnabled(IProjectAreaHandle projectArea) {
		try{
			return PlanningRestUtil.isChannelEnabled(optionRestService, projectArea.getItemId());
		} catch (TeamRepositoryException t) {
			this.log.error("An error occured while checking if channels are enabled.", t);
			return false;
		}
	}
	
	/**
	 * Each branch returns the full rendered document as bytes; a print type other than the three
	 * handled throws InvalidPrintRequestException.
	 */
	public byte[] print() {
		switch (printJob.getPrintType()) {
			case ARTIFACT_SUMMARY : 
				return printArtifactSummary();
			case SUMMARY_TABLE : 
				return printTableSummary();
			case HISTORY : 
				return printHistory();
			default : 
				throw new InvalidPrintRequestException("the FopDocumentRenderingService does not support the PrintType \"" + this.printJob.getTargetItemType() + "\"");
		}
	}
	
	/*print type handling occurs here*/
	private byte[] printArtifactSummary() throws PrintRuntimeException {
		// Read before the try so the error message can name the URI; with an empty target list the
		// IndexOutOfBoundsException escapes unwrapped.
		TargetItemDTO target = (TargetItemDTO)this.printJob.getTargetItems().get(0);
		try {
			Node renderingDetails = getArtifactSummaryRenderingDetails();
			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			// Handlers are passed in pipeline order: virtual attachments, script translation,
			// summary prep, a second script translation, table expansion, summary render, URL
			// encoding and font-name update.
			this.transformService.transform(newSource(getArtifactSummaryInput(target)),
					newResult(newFopHandler(resultBytes)),
					new TransformerHandler[]{
							newVirtualAttachmentHandler(), newTranslateToExecScriptHandler(),
							newSummaryPrepHandler(), newTranslateToExecScriptHandler(),
							newExpandTablesHandler(renderingDetails),
							newSummaryRenderHandler(renderingDetails),
							newEncodeUrlsHandler(), newUpdateFontNamesHandler() });
			// toByteArray still works after close, because closing a ByteArrayOutputStream has no
			// effect.
			resultBytes.flush();
			resultBytes.close();
			return resultBytes.toByteArray();
		} catch (Exception e) {
			throw new PrintRuntimeException("A fatal exception was thrown while trying to create the requested artifact-summary report for the artifact with uri='" + target.getUri() + "'.  Aborting print job.", e);
		}
	}
	
	/**
	 * Default input is the target resource fetched over REST; subclasses may override to supply
	 * different XML.
	 */
	protected String getArtifactSummaryInput(TargetItemDTO artifact) throws PrintException {
		return PrintUtils.restGet(artifact.getUri(), this.integrationService);
	}
	
	/**
	 * Default rendering details are an empty document, which subclasses may fill with extra
	 * rendering data.
	 */
	protected Node getArtifactSummaryRenderingDetails() throws ParserConfigurationException {
		return this.docBuilder.newDocument();
	}
	
	/**
	 * Unlike the other two paths, this one covers every target, whose XML is combined into one
	 * list document.
	 */
	private byte[] printTableSummary() throws PrintRuntimeException {
		try {
			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			// One rendering-details node is shared by the table prep and render handlers.
			Node renderingDetails = getTableSummaryRenderingDetails();
			this.transformService.transform(newSource(buildTableListXML()), newResult(newFopHandler(resultBytes)),
					new TransformerHandler[]{
						newTableSummaryPrepHandler(renderingDetails), newTableSummaryRenderHandler(renderingDetails),
						newEncodeUrlsHandler(), newUpdateFontNamesHandler()
					});
			resultBytes.flush();
			resultBytes.close();
			return resultBytes.toByteArray();
		} catch (Exception e) {
			throw new PrintRuntimeException("A fatal exception was thrown while trying to create the requested table-summary report.  Aborting print job.", e);
		}
	}
	
	/**
	 * Declared to throw Exception; buildTableListXML catches any failure from it per target.
	 */
	protected String getTableSummaryInput(TargetItemDTO target) throws Exception {
		 return PrintUtils.restGet(target.getUri(), this.integrationService);
	}
	
	protected Node getTableSummaryRenderingDetails() throws ParserConfigurationException {
		return this.docBuilder.newDocument();
	}
	
	/**
	 * Concatenates each target's XML inside a table-list root; for example, three targets where
	 * the second fetch fails yield a root with two children.
	 */
	private String buildTableListXML() {
			StringBuilder xmlBuilder = new StringBuilder();
			xmlBuilder.append("<table-list>");
			for (TargetItemDTO target : this.printJob.getTargetItems()) {
				try {
				    xmlBuilder.append(getTableSummaryInput(target));
                } catch (Exception e) {
                    // A failed target is logged and skipped, so the report is still produced; if
                    // every fetch fails the input is an empty <table-list></table-list>.
                    log.error("", e);
                }
			}
			xmlBuilder.append("</table-list>");
			return xmlBuilder.toString();
	}
	
	/**
	 * The history pipeline uses only built-in stylesheets, with no subclass hooks.
	 */
	private byte[] printHistory() throws PrintRuntimeException {
		TargetItemDTO target = (TargetItemDTO)this.printJob.getTargetItems().get(0);
		try {
			ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
			this.transformService.transform(newSource(getHistoryXML()), newResult(newFopHandler(resultBytes)),
					new TransformerHandler[]{
						newHistoryPrepHandler(), newHistoryRenderHandler(),
						newEncodeUrlsHandler(), newUpdateFontNamesHandler() });   	
			// Flush and close are no-ops on this in-memory stream, so the bytes are read
			// afterwards.
			resultBytes.flush();
			resultBytes.close();
			return resultBytes.toByteArray();
		} catch (Exception e) {
			throw new PrintRuntimeException("An unexpected exception was thrown while trying to print history for the artifact with uri='" + target.getUri() + "'", e);
		}
	}
	
	/**
	 * Built from the first target and the job's history parameters; a TeamRepositoryException here
	 * is wrapped by printHistory.
	 */
	private String getHistoryXML() throws TeamRepositoryException {
		TargetItemDTO target = (TargetItemDTO)this.printJob.getTargetItems().get(0);
		return this.historyXmlBuilder.getHistoryXML(target, printJob.getHistoryParams());
	}
	
}
