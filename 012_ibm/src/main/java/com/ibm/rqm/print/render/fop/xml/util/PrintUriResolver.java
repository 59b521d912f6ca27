/*
 * Resolves hrefs met during print transformations and FO rendering by their custom scheme prefix,
 * turning each into a JAXP Source. resolve splits the scheme off the href, maps it to a
 * PrintProtocol and passes the remainder to one helper. rest fetches XML over the integration
 * service, cache and basecache load classpath or bundle files, image streams attachment content,
 * and attachment builds a small XML description of an attachment. Repository services are fetched
 * from TeamServiceRegistry on each call. An exception from any helper is logged and becomes an
 * empty StreamSource rather than propagating.
 */
package com.ibm.rqm.print.render.fop.xml.util;

import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.planning.common.IAttachment;
import com.ibm.rqm.planning.service.integration.IAttachmentUtilService;
import com.ibm.rqm.print.common.IPrintJob;
import com.ibm.rqm.print.common.exception.PrintException;
import com.ibm.rqm.print.common.util.PrintUtils;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.xml.source.Sources;
import com.ibm.rqm.xml.util.AbstractUriResolver;
import com.ibm.rqm.xml.util.XMLUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.FOURIResolver;

public class PrintUriResolver extends AbstractUriResolver {

	/**
	 * Used only for data:image hrefs, which are handed to FOP's own resolver.
	 */
	private final FOURIResolver foUriResolver = new FOURIResolver();

	private static final String PRINT_RENDER_FOP_BUNDLE = "com.ibm.rqm.print.render.fop";

	/**
	 * Shared instance bound to the FOP render bundle id. FactoryCache sets it on its transformer
	 * factory and uses it to find the FOP configuration file.
	 */
	public static final PrintUriResolver INSTANCE = new PrintUriResolver(PRINT_RENDER_FOP_BUNDLE);

	private static final Log _logger = LogFactory.getLog(PrintUriResolver.class);


	protected PrintUriResolver(String bundleId) {
		super(bundleId);
	}

	@Override
	public Source resolve(String href, String base) throws TransformerException
	{

		try {

			//Extract the protocol from the given href.
			int protocolIndex = href.indexOf(":/");
			String protocol;
			if (href.charAt(protocolIndex + 2) == '/')
				protocol = href.substring(0, protocolIndex + 3);

			else
				protocol = href.substring(0, protocolIndex + 2);

			//Determine which protocol is being used and then call the appropriate helper method.
			PrintProtocol p = PrintProtocol.resolve(protocol);
			// The request is cut at the enum's own string length, so it starts right after the
			// scheme's slashes.
			String request = href.substring(p.toString().length());

			//If a request includes nothing but the protocol, it will ultimately cause an error.
			//Instead, just create an empty DOMSource.
			if (request.equals("")) {
				// An href that is nothing but the scheme gets an empty DOMSource, and no helper is
				// called.
				return new DOMSource();
			}

			StreamSource result;
			switch (p) {
			case REST:
				result = resolveRestRequest(request, base);
				return result;
			case CACHE:
				return resolveCacheRequest(request);
			case IMAGE:
				return resolveImageRequest(request, base);
			case ATTACHMENT:
				return resolveAttachmentRequest(request, base);
			case BASECACHE:
				result = resolveBaseCacheRequest(request);
				// basecache is the only case that leaves the switch, and its source is returned
				// after it.
				break;
			default:
				throw new PrintException("The requested item is using an unsupported protocol: " + href);
			}

			return result;
			
		} catch (Exception e) {
			// Failures are logged at error level along with both base and href. The caller then
			// still receives a non-null, empty StreamSource.
			if (_logger.isErrorEnabled())
				_logger.error("an error occurred while trying to resolve the uri with base=\"" + base + "\" and href=\"" +href + "\"",e);
		}

		//If something went wrong, return an empty StreamSource
		return new StreamSource();
	}
	
	/**
	 * Turns the request into an absolute integration URI using the project alias and repository
	 * item services. It then performs a REST GET and wraps the returned XML text in a
	 * reader-backed source.
	 */
	private StreamSource resolveRestRequest(String request, String base) throws PrintException
	{

		IIntegrationService intService = (IIntegrationService)TeamServiceRegistry.INSTANCE.getService(IIntegrationService.class);
		IProjectAliasService projectAliasService = (IProjectAliasService)TeamServiceRegistry.INSTANCE.getService(IProjectAliasService.class);
		IRepositoryItemService repItemService = (IRepositoryItemService)TeamServiceRegistry.INSTANCE.getService(IRepositoryItemService.class);

		IIntegrationServiceURI uri = PrintUtils.resolveAbsoluteHref(request, projectAliasService, repItemService);
		String xml = PrintUtils.restGet(uri, intService);
		StreamSource result = new StreamSource(new StringReader(xml));
		return result;
	}
	
	/**
	 * Marks image hrefs that refer to an attachment by its external id.
	 */
	private static final String INTEGRATION_SERVICE_ID = "com.ibm.rqm.integration.service.IIntegrationService";

	private final Source resolveImageRequest(String imageHref, String base) throws TeamRepositoryException, TransformerException
	{		
		// Inline data URIs carry the image itself, so no repository lookup is needed.
		if (imageHref.startsWith("data:image")){
			return this.foUriResolver.resolve ( imageHref, base );
		}
		IAttachmentUtilService service = (IAttachmentUtilService)TeamServiceRegistry.INSTANCE.getService(IAttachmentUtilService.class);
		final IContentService contentService = (IContentService)TeamServiceRegistry.INSTANCE.getService(IContentService.class);
		// Example: "server/attachment/123" yields id "123", the text after the last '/'.
		final String id = imageHref.substring(imageHref.lastIndexOf("/")+1);
		
		final ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
		IAttachment attachement =  null;
		// Hrefs containing the integration service id are looked up by external id, and all others
		// by plain id.
		if(imageHref.contains(INTEGRATION_SERVICE_ID)){
			attachement = service.getAttachmentByExternalId(id);
		}else{
			attachement = service.getAttachment(id);
		}
		
		// The whole attachment content is copied into memory before the source is built over the
		// byte array.
		contentService.retrieveContent(attachement.getContent(), imageStream);
		
		byte[] array = imageStream.toByteArray();
		StreamSource streamSource = new StreamSource(new ByteArrayInputStream(array));
		return streamSource;	
	}

	private final Source resolveAttachmentRequest(String request, String base) throws PrintException, TeamRepositoryException {

		//Resolve the attach href into an attachment uri and prepare a string for the response.
		IAttachmentUtilService attachService = (IAttachmentUtilService)TeamServiceRegistry.INSTANCE.getService(IAttachmentUtilService.class);
		IProjectAliasService projectAliasService = (IProjectAliasService)TeamServiceRegistry.INSTANCE.getService(IProjectAliasService.class);
		IRepositoryItemService repItemService = (IRepositoryItemService)TeamServiceRegistry.INSTANCE.getService(IRepositoryItemService.class);

		// Uses the same absolute-href resolution as rest requests.
		IIntegrationServiceURI iuri = PrintUtils.resolveAbsoluteHref(request, projectAliasService, repItemService);

		IAttachment attachment;
		// Prefers the internal id when the resolved URI carries one.
		if (iuri.hasInternalId()) {
			attachment = attachService.getAttachmentByInternalId(iuri.getInternalId());
		}
		else {
			//Without an internal id, look the attachment up by its external id.
			attachment = attachService.getAttachmentByExternalId(iuri.getId());
		}

		if (attachment != null) {
			StringBuffer attachmentXml  = new StringBuffer();
			attachmentXml.append("<attachment href=\"" + StringEscapeUtils.escapeXml(request) + "\">");
			attachmentXml.append("<id>" + getAttachmentId(attachment) + "</id>");
			attachmentXml.append("<filename>" + Util.scrubXmlCharacters(StringEscapeUtils.escapeXml(getAttachmentFilename(attachment))) + "</filename>");
			attachmentXml.append("<file-size>" + getAttachmentFileSize(attachment) + "</file-size>");
			attachmentXml.append("</attachment>");
			StreamSource result = new StreamSource(new StringReader(attachmentXml.toString()));
			return result;
		}
		else {
			// A missing attachment becomes a PrintException, which resolve logs and turns into an
			// empty StreamSource.
			throw new PrintException("Could not find an attachment for the given uri: " + request);
		}
	}

	private Source resolveCacheRequest(String requestedPath)
	{
		//String resources are loaded through the class loader of the print common bundle.
		if (requestedPath.startsWith("strings/")){
			// strings/ paths are loaded with IPrintJob's class loader, while any other path uses
			// the single-argument overload of Sources.fromClasspath.
			return Sources.fromClasspath(requestedPath, IPrintJob.class.getClassLoader());
		}
		return Sources.fromClasspath(requestedPath);
	}

	private StreamSource resolveBaseCacheRequest(String requestedPath) throws IOException, URISyntaxException
	{
		//Ex: basecache://com.ibm.rqm.core/stylesheets/html.xsl
		//Filepath = path - protocol
		//		bundleID = filepath before the first '/'
		//		relativePath = filepath after the first '/'

		String bundleID = requestedPath.substring(0, requestedPath.indexOf("/"));
		// Example: "com.ibm.rqm.core/stylesheets/html.xsl" splits at the first '/' into bundle
		// "com.ibm.rqm.core" and path "stylesheets/html.xsl". A request with no '/' makes indexOf
		// return -1 and substring throw, which resolve catches.
		String relativePath = requestedPath.substring(requestedPath.indexOf("/") + 1);

		File file = XMLUtils.getFile(bundleID, relativePath);

		return Sources.fromFile(file);
	}


	//ENUM For the different protocols that can be resolved.
	//The toString() method gives you the actual String representation of the protocol.
	//ex. PrintProtocol.REST.toString() returns "rest://".
	private enum PrintProtocol
	{
		REST("rest://"),
		CACHE("cache://"),
		IMAGE("image://"),
		ATTACHMENT("attachment://"),
		BASECACHE("basecache://");

		private String protocol;
		private static final Map<String, PrintProtocol> protocolMap = new HashMap<String, PrintProtocol>();

		static {
			protocolMap.put(REST.toString(), 	   REST);
			protocolMap.put(CACHE.toString(), 	   CACHE);
			protocolMap.put(IMAGE.toString(), 	   IMAGE);
			protocolMap.put(ATTACHMENT.toString(), ATTACHMENT);
			protocolMap.put(BASECACHE.toString(), BASECACHE);
		}

		private PrintProtocol(String protocol)
		{
			this.protocol = protocol;
		}

		@Override
		public String toString()
		{
			return this.protocol;
		}

		/**
		 * Unknown schemes raise PrintException instead of returning null, so resolve's switch
		 * always receives a real constant.
		 */
		public static PrintProtocol resolve(String protocol) throws PrintException
		{
			PrintProtocol result = protocolMap.get(protocol);

			if (result == null)
				throw new PrintException("The given protocol (" + protocol + ") is not a valid PrintProtocol.");

			return result;
		}
	}

	private static final String getAttachmentId (IAttachment attachment) {
		return String.valueOf(attachment.getId());
	}

	private static final String getAttachmentFilename(IAttachment attachment) {
		return attachment.getName();
	}

	private static final String getAttachmentFileSize(IAttachment attachment) {
		// Integer division by 1000: an estimated length of 2500 gives "2", and anything under 1000
		// gives "0".
		return String.valueOf(attachment.getContent().getEstimatedConvertedLength() / 1000);
	}
}
