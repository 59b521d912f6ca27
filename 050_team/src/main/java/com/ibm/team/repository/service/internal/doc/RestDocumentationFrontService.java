/*
 * Serves HTML documentation under /doc for the server's REST services, usage scenarios and
 * architecture notes. The listing and details routes fetch a ServiceDocumentationRegistry and
 * build a DOM tree whose root is preceded by an xml-stylesheet instruction. They pass that tree to
 * xmlToString, which turns link and linkplain elements into anchors and applies a bundled XSL
 * stylesheet on the server, so the response is already HTML. The scenario, architecture, page and
 * overview routes instead fill <%=token%> placeholders in bundled HTML templates, rewriting
 * relative links and images to the page and image routes and injecting tags for listed JS modules.
 * The details routes refill urlDefinitionMap before writing methods, so that urlDef can show a
 * method path as its {label}.
 */
package com.ibm.team.repository.service.internal.doc;

import com.ibm.juno.server.ReaderResource;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.StreamResource;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.QParam;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.foundation.documentation.annotation.Client;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.Example;
import com.ibm.team.foundation.documentation.annotation.HeaderParam;
import com.ibm.team.foundation.documentation.annotation.KnownClients;
import com.ibm.team.foundation.documentation.annotation.MethodExample;
import com.ibm.team.foundation.documentation.annotation.MethodExamples;
import com.ibm.team.foundation.documentation.annotation.Produces;
import com.ibm.team.foundation.documentation.annotation.QueryParam;
import com.ibm.team.foundation.documentation.annotation.ResponseStatusCode;
import com.ibm.team.foundation.documentation.annotation.ResponseStatusCodes;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMethod;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Singleton;
import com.ibm.team.foundation.documentation.annotation.SuppressApiDocumentation;
import com.ibm.team.foundation.documentation.annotation.UrlDescription;
import com.ibm.team.foundation.documentation.annotation.UrlDescriptions;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.galbenia.ajax.model.RenderContext;
import net.galbenia.ajax.model.Resource;
import net.galbenia.ajax.servlets.ResourceGraph;

import org.eclipse.core.runtime.Path;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * For documenting our REST APIs.
 */
@RestResource(path = "/doc", properties = {
        @Property(name="BeanContext.beanClassVisibility", value="PUBLIC"),
        @Property(name="Serializer.relativeUriBase", value="$R{servletURI}")
}, messages="nls/messages", stylesheet="doc.css")
@Singleton
// Service annotations describe this service.
@ServiceName("Jazz API Documentation Service")
@Comment("Provides documentation for the public REST APIs.")
@ServiceDescription("This service provides API documentation on Jazz services. Any valid login is required to view API docs. All roles are permitted " +
		" to see the documentation).")
@ServiceMotivation("Provides API documentation and examples for programatic clients wishing to interact with Jazz services.")
@UrlDescriptions({
	@UrlDescription(path="/doc/services",  label="services-url",  description="Service listing URL"),
	@UrlDescription(path="/doc/service",   label="service-url",   description="Service details document URL.")
})
// Common status codes for all routes of this service
@ResponseStatusCodes({
	@ResponseStatusCode(code="401", description="Returned when the server detects a request that does not provide any authentication credentials " +
	        "(see JFSCoreSecurity). "),
	@ResponseStatusCode(code="500", description="Internal service error")
})
// Server annotations describe how this service is implemented on the server side.
@KnownClients(Client.Web)
@Visibility("public")
@Service(
		provides= @ProvidesService(service=IRestDocumentationFrontService.class),
		requiredServices= IBaseServerDescriptionService.class
	)
public class RestDocumentationFrontService extends JazzDefaultRestResource implements IRestDocumentationFrontService {

	private static final long serialVersionUID = 1L;

	// Static logger shared by every instance; warn(), the HTML fragment parser, the XSL transform
	// and JS-module injection all report through it.
	private static JazzLog LOG = JazzLog.getLog(RestDocumentationFrontService.class);

	// Map of url to url link definition:
	//  /foundation/type/check -> {type-mgmt-url}
	private Map<String, String> urlDefinitionMap;

	// Builds one <service> entry for each documented service that passes the visibility filter, in
	// the services' natural order, then renders it to HTML through service-listing.xsl. The arch
	// parameter is read with Boolean.parseBoolean, so only the value true, in any letter case,
	// adds the implementation and known-clients entries; the details routes instead react to any
	// arch value.
	@Comment("Provides a listing of documented services.")
	@Produces("application/xml")
	@ResponseStatusCodes({
		@ResponseStatusCode(code="200", description="Successful XML service listing, with reference to XSL for HTML formatting."),
		@ResponseStatusCode(code="500", description="Internal error.")
	})
	@RestMethod(name = "GET",
				path="/services",
				rc={401, 500}
	)
	public ReaderResource serviceList(RestRequest req,
			@QParam(value="refresh",    description="Force the fresh collection of annotations on services.") String refresh,
			@QParam(value="visibility", description="Show only services with the given visibility.")           String showVisibility,
			@QParam(value="arch",       description="Include additional internal architectural information (internal).")          String archInfo
	) {

		// Namespace awareness applies only to the builder for this output document; fragments
		// parsed by appendHtmlElements use a separate default builder.
		DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);

		// Only the presence of refresh matters: a bare ?refresh and ?refresh=false both make the
		// argument passed to getRegistry true.
		String publicUri = getService(IBaseServerDescriptionService.class).getPublicUriRoot();

		try {

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();

			// Add HTML transform instruction to the document
			ProcessingInstruction xlsInstruction = document.createProcessingInstruction(
					"xml-stylesheet",
					"type=\"text/xsl\" href=\"service-listing.xsl\"");
			// Appended before the root element so it precedes <services> in the serialized XML;
			// xmlToString still applies the same stylesheet on the server.
			document.appendChild(xlsInstruction);

			Element elmServices = document.createElement("services");
			document.appendChild(elmServices);

			// Build registry of services by parsing relevant service annotations.
			ServiceDocumentationRegistry registry = ServiceDocumentationRegistry.getRegistry((refresh != null), publicUri);

			// getServiceDocumentations() returns a map; sortToList copies its values into a new
			// list and sorts that list by ServiceDocumentation's natural order, leaving the
			// registry's map as it was.
			Map<String, ServiceDocumentation> serviceDocs = registry.getServiceDocumentations();
			Collection<ServiceDocumentation> docs = serviceDocs.values();
			List<ServiceDocumentation> sortedServiceDocs = sortToList(docs);

			for (ServiceDocumentation serviceDocumentation : sortedServiceDocs) {

				// With no visibility parameter, show() keeps public services only; a parameter of
				// * lets everything through, and a service whose own visibility is null or empty
				// passes any filter. Undocumented services are skipped whatever the filter.
				String visibility = serviceDocumentation.getVisibility();

				// Skip undocumented services and services not matching the visibility filter.
				if (!serviceDocumentation.isDocumented() || !show(showVisibility, visibility))
					continue;

				Element elmService = document.createElement("service");
				elmServices.appendChild(elmService);

				appendTextElement(elmService, "name", serviceDocumentation.getName());

				Set<ImplementsInterfaces> implInterfaces = serviceDocumentation.getImplInterfaces();
				// Every written <service> carries an interfaces element, even when the service
				// implements no interfaces.
				Element elmImplInterfaces = document.createElement("interfaces");
				elmService.appendChild(elmImplInterfaces);
				for (ImplementsInterfaces implInterface : implInterfaces) {
					String interfaceName = implInterface.getInterfaceName();
					// lastIndexOf gives -1 for a name without a dot, and substring(0) then yields
					// the whole name; for a.b.IFoo the display name is IFoo.
					int position = interfaceName.lastIndexOf('.');

					Element elmInterface = document.createElement("interfaceName");
					appendTextElement(elmInterface, "displayname", interfaceName.substring(position +1));
					// interfaceURI is written only when the interface has a URI, while url below
					// always holds the full dotted name next to the short displayname.
					if (implInterface.getUri() != null) {
						appendTextElement(elmInterface, "interfaceURI", implInterface.getUri().toString());
					}

					appendTextElement(elmInterface, "url", interfaceName);
					elmImplInterfaces.appendChild(elmInterface);
				}

				String path = serviceDocumentation.getPath();
				appendTextElement(elmService, "path", path);

				String implCls = serviceDocumentation.getImplementingClass();
				// implementationUrl carries the full class name; the arch branch below adds only
				// the part after the last dot.
				appendTextElement(elmService, "implementationUrl", implCls);

				// Internal architectural information.
				if ( Boolean.parseBoolean(archInfo) ) {
					// implementation
					{
						int pos = implCls.lastIndexOf('.');
						appendTextElement(elmService, "implementation", implCls.substring(pos+1));
					}
					// known-clients
					{
						// Clients are joined as "A, B, " and the last two characters are cut, so
						// [Web] gives Web. With no clients the element is still written with empty
						// text, because appendTextElement skips only null.
						String strClients="";
						List<Client> knownClients = serviceDocumentation.getKnownClients();
						if ( knownClients.size() > 0 ) {
							StringBuffer sb = new StringBuffer();
							for ( Client client : knownClients ) {
								sb.append( client.toString() + ", ");
							}
							strClients = sb.toString();
							// remove last comma
							strClients = strClients.substring(0,strClients.length()-2);
						}
						appendTextElement(elmService, "known-clients", strClients);
					}
				}

				// description
				String comment    = serviceDocumentation.getComment();
				// The comment is parsed as an XML fragment into <description>; the implementing
				// class name only identifies the service in the warning logged when the fragment
				// is not well formed.
				appendHtmlElements(elmService, "description", comment, serviceDocumentation.getImplementingClass());

				// A null visibility writes no element, since appendTextElement adds nothing for
				// null text.
				appendTextElement(elmService, "visibility", visibility);
			}

			// create the final XML data and use XSL to turn it into HTML
			String finalxml = xmlToString(document,"service-listing.xsl");

			return req.getReaderResourceFromString (finalxml, false, "text/html");

		} catch (Throwable e) {
			// Every failure, parser and transformer exceptions included, is wrapped in an
			// unchecked RuntimeException because this method declares no checked exceptions.
			throw new RuntimeException(e);
		}

	}


	/**
	 * REST method for fetching service listing XSL stylesheet file.
	 */
	@Comment("Serves up the listing xsl.")
	@Produces("application/xml")
	@SuppressApiDocumentation
	@RestMethod(name = "GET", path = "/service-listing.xsl")
	public ReaderResource serviceListingXsl(RestRequest req) throws IOException {
		// Serves the stylesheet named in the listing's xml-stylesheet instruction; the relative
		// href service-listing.xsl resolves next to /doc/services, which is this route.
		return req.getReaderResource("service-listing.xsl", false, "application/xml");
	}

	/**
	 * REST method for fetching service details XSL stylesheet file.
	 */
	@Comment("Serves up the details xsl.")
	@Produces("application/xml")
	@SuppressApiDocumentation
	@RestMethod(name = "GET", path = "/service-details.xsl")
	public ReaderResource serviceDetailsXsl(RestRequest req) throws IOException  {
		return req.getReaderResource("service-details.xsl", false, "application/xml");
	}

	/**
	 * REST method for fetching scenario listing XSL stylesheet file.
	 */
	@Comment("Serves up the scenario listing xsl.")
	@Produces("application/xml")
	@SuppressApiDocumentation
	@RestMethod(name = "GET", path = "/scenario-listing.xsl")
	public ReaderResource serviceSenarioListingXsl(RestRequest req) throws IOException  {
		return req.getReaderResource("scenario-listing.xsl", false, "application/xml");
	}

	/**
	 * REST method for fetching scenario description XSL stylesheet file.
	 */
	@Comment("Serves up the scenario description xsl.")
	@Produces("application/xml")
	@SuppressApiDocumentation
	@RestMethod(name = "GET", path = "/scenario-description.xsl")
	public ReaderResource serviceScenarioDescriptionXsl(RestRequest req) throws IOException  {
		return req.getReaderResource("scenario-description.xsl", false, "application/xml");
	}

	/**
	 * REST method for fetching architecture listing XSL stylesheet file.
	 */
	@Comment("Serves up the architecture listing xsl.")
	@Produces("application/xml")
	@SuppressApiDocumentation
	@RestMethod(name = "GET", path = "/architecture-listing.xsl")
	public ReaderResource serviceArchitectureListingXsl(RestRequest req) throws IOException  {
		return req.getReaderResource("/resources/architecture-listing.xsl", false, "application/xml");
	}

	/**
	 * REST method for fetching architecture description XSL stylesheet file.
	 */
	@Comment("Serves up the architecture description xsl.")
	@Produces("application/xml")
	@SuppressApiDocumentation
	@RestMethod(name = "GET", path = "/architecture-description.xsl")
	public ReaderResource serviceArchitectureDescriptionXsl(RestRequest req) throws IOException  {
		return req.getReaderResource("architecture-description.xsl", false, "application/xml");
	}

	/**
	 * REST method for fetching css resource file.
	 */
	@Comment("Serves up the css.")
	@Produces("text/css")
	@SuppressApiDocumentation
	@RestMethod(name = "GET", path = "/doc.css")
	public ReaderResource serviceDocCss(RestRequest req) throws IOException  {
		// Serves doc.css, the file named by the stylesheet property of the class's RestResource
		// annotation.
		return req.getReaderResource("/resources/doc.css", false, "text/css");
	}

	// Renders the details page for one service found in the registry's by-interface map under
	// serviceInterfaceUrl, and answers 404 when the map has no such key. The layout matches
	// serviceDescription, except that service methods here get no resp-status-codes element.
	@RestMethod(name = "GET",
				path="/serviceInterface",
				rc={200, 404}
	)
	public ReaderResource serviceInterfaceDescription(RestRequest req,
			@QParam(value="serviceInterfaceUrl", description="Force the fresh collection of annotations on services.") String serviceInterfaceUrl,
			@QParam(value="refresh", description="Force the fresh collection of annotations on services.") String refresh,
			@QParam(value="arch",    description="Include internal architecture information.")            String archInfo
		) throws IOException, TeamRepositoryException, ClassNotFoundException {

		String publicUri  = getService(IBaseServerDescriptionService.class).getPublicUriRoot();

		// Build registry of services by parsing relevant service annotations.
		ServiceDocumentationRegistry registry = ServiceDocumentationRegistry.getRegistry((refresh != null), publicUri);

		Map<String, ServiceDocumentation> serviceDocs = registry.getServiceDocumentationsForInterfaces();
		// Looks up getServiceDocumentationsForInterfaces, a different map from the one
		// serviceDescription and serviceList read.
		ServiceDocumentation svc = serviceDocs.get(serviceInterfaceUrl);

		if (svc == null)
			throw new RestException(404, "Service not documented.");

		// A fresh map replaces the previous request's entries. The url-definitions loop must fill
		// it before the service-methods loop calls urlDef, which is why that loop runs first.
		urlDefinitionMap = new HashMap<String, String>();

		DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);

		try {

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();

			// Add HTML transform instruction to the document
			ProcessingInstruction xlsInstruction = document.createProcessingInstruction(
					"xml-stylesheet",
					"type=\"text/xsl\" href=\"service-details.xsl\"");
			document.appendChild(xlsInstruction);

			Element elmService = document.createElement("service");
			document.appendChild(elmService);

			// If architectural information has been requested then add it to the representation.
			if ( archInfo != null ) {
				// Any arch value, arch=false included, switches the architecture content on here,
				// because only non-null is checked; the attribute passes the same signal to the
				// stylesheet.
				elmService.setAttribute("arch", "true");
			}

			appendTextElement(elmService, "service-title", svc.getName());

			// Description and motivation go through appendHtmlElements, which writes nothing for
			// null or empty text; the interface key only labels the warning for a badly formed
			// fragment.
			appendHtmlElements(elmService, "service-description", svc.getDescription(), serviceInterfaceUrl);
			appendHtmlElements(elmService, "service-motivation", svc.getMotivation(), serviceInterfaceUrl);

			appendTextElement(elmService, "service-visibility", svc.getVisibility());


			Element elmResourceExamples = document.createElement("resource-examples");
			elmService.appendChild(elmResourceExamples);
			List<Example> resourceExamples = svc.getResourceExamples();
			for (Example resourceExample : resourceExamples) {

				Element elmResourceExample = document.createElement("resource-example");
				elmResourceExample.setAttribute("title", resourceExample.title);
				appendHtmlElements(elmResourceExample, "resource-example-description", resourceExample.description, serviceInterfaceUrl);

				// The example description is parsed as markup, but the example itself goes into
				// CDATA, so tags or XML inside it reach the stylesheet as literal text and not as
				// elements.
				CDATASection cdDataResourceExample = document.createCDATASection(resourceExample.example);
				Element elmResourceExampleContent = document.createElement("resource-example-content");
				elmResourceExampleContent.appendChild(cdDataResourceExample);
				elmResourceExample.appendChild(elmResourceExampleContent);

				elmResourceExamples.appendChild(elmResourceExample);
			}

			Element elmStatusCodes = document.createElement("common-status-codes");
			elmService.appendChild(elmStatusCodes);
			// These are the service-wide codes; per-method codes are written only by
			// serviceDescription.
			List<ResponseStatusCode> statusCodes = svc.getResponseStatusCodes();
			for (ResponseStatusCode responseStatusCode : statusCodes) {
				Element elmStatusCode = document.createElement("common-status-code");
				appendTextElement(elmStatusCode, "code", responseStatusCode.code());
				appendTextElement(elmStatusCode, "comment", responseStatusCode.description());

				elmStatusCodes.appendChild(elmStatusCode);
			}

			Element elmUrlDefinitions = document.createElement("url-definitions");
			elmService.appendChild(elmUrlDefinitions);
			Map<String, UrlDescription> urlDescriptions = svc.getUrlDescriptions();
			// Each entry maps a path to a UrlDescription. Both path and label are written for the
			// page and also recorded for urlDef.
			for (Map.Entry<String, UrlDescription> urlDescription : urlDescriptions.entrySet()) {
				Element elmUrlDefinition = document.createElement("url-definition");
				appendTextElement(elmUrlDefinition, "label", urlDescription.getValue().label());
				appendTextElement(elmUrlDefinition, "path", urlDescription.getKey());
				appendTextElement(elmUrlDefinition, "description", urlDescription.getValue().description());
				elmUrlDefinitions.appendChild(elmUrlDefinition);

				// Stores the label wrapped in braces. A path /doc/service with label service-url
				// maps to {service-url}, which urlDef then shows in place of any method path equal
				// to /doc/service.
				urlDefinitionMap.put(urlDescription.getKey(), '{' + urlDescription.getValue().label() + '}');
			}


			// Internal architectural information.
			if ( archInfo != null ) {
				// architectural information container
				Element elmArch = document.createElement("architecture");
				elmService.appendChild(elmArch);

				// Implementing class
				Element elmImplClass = appendTextElement(elmArch, "implementing-class", svc.getImplementingClass());
				// The annotated-service attribute holds the string true or false, from
				// Boolean.toString.
				elmImplClass.setAttribute("annotated-service", Boolean.toString(svc.isAnnotatedService()));
				elmArch.appendChild(elmImplClass);

				// Known clients
				Element elmKnownClients = document.createElement("known-clients");
				elmArch.appendChild(elmKnownClients);
				List<Client> knownClients = svc.getKnownClients();
				for (Client client : knownClients ) {
					appendTextElement(elmKnownClients, "known-client", client.toString());
				}

				// Internal architectural comment
				if (svc.getArchitecturalComment() != null)
					appendHtmlElements(elmArch, "comment", svc.getArchitecturalComment(), serviceInterfaceUrl );

			}
			// end internal service information

			// service-methods
			Element elmServiceMethods = document.createElement("service-methods");
			elmService.appendChild(elmServiceMethods);


			List<ServiceMethod> serviceMethods = svc.getServiceMethods();
			for (ServiceMethod serviceMethod : serviceMethods) {

				Element elmServiceMethod = document.createElement("service-method");

				appendTextElement(elmServiceMethod, "method", serviceMethod.getMethods());
				// urlDef replaces the raw path with its {label} only on an exact key match; other
				// paths are written unchanged.
				appendTextElement(elmServiceMethod, "url", urlDef(serviceMethod.getPath()));

				String visibility = serviceMethod.getVisibility();
				if (visibility != null) {
					appendTextElement(elmServiceMethod, "visibility", serviceMethod.getVisibility());
				}

				// The warning key joins interface and method name, for example pkg.IFoo:GET, so a
				// badly formed fragment can be traced to its method.
				appendHtmlElements(elmServiceMethod, "method-comment", serviceMethod.getDescription(), serviceInterfaceUrl +':' + serviceMethod.getMethods());

				if (serviceMethod.isInternal()) {
					appendTextElement(elmServiceMethod, "internal", "Internal call");
				}

				// The produces and consumes arrays are joined with ", "; a null or empty array
				// yields an element with empty text, not a missing element.
				appendTextElement(elmServiceMethod, "produces", commaSeparatedString(serviceMethod.getProduces()));
				appendTextElement(elmServiceMethod, "consumes", commaSeparatedString(serviceMethod.getConsumes()));

				elmServiceMethods.appendChild(elmServiceMethod);

				// Both parameter kinds go into one query-parameters list: the framework's QParam
				// entries first, then the documentation QueryParam entries, with no merging of
				// duplicate names.
				Element elmQueryParameters = document.createElement("query-parameters");
				elmServiceMethod.appendChild(elmQueryParameters);
				List<QParam> qParams = serviceMethod.getQParameters();
				for (QParam qParam : qParams) {
					Element elmQueryParam = document.createElement("query-parameter");
					elmQueryParameters.appendChild(elmQueryParam);
					appendTextElement(elmQueryParam, "name", qParam.value());
					appendTextElement(elmQueryParam, "description", qParam.description());
				}

				List<QueryParam> queryParams = serviceMethod.getQueryParameters();
				for (QueryParam queryParam : queryParams) {
					Element elmQueryParam = document.createElement("query-parameter");
					elmQueryParameters.appendChild(elmQueryParam);
					appendTextElement(elmQueryParam, "name", queryParam.value());
					appendTextElement(elmQueryParam, "description", queryParam.description());
				}

				Element elmHeaders = document.createElement("header-parameters");
				elmServiceMethod.appendChild(elmHeaders);
				// Header parameters get their own container, written even when the method declares
				// none.
				List<HeaderParam> headers = serviceMethod.getHeaderParameters();
				for (HeaderParam header : headers) {
					Element elmHeader = document.createElement("header");
					elmHeaders.appendChild(elmHeader);
					appendTextElement(elmHeader, "name", header.value());
					appendTextElement(elmHeader, "description", header.description());
				}

				Element elmMethodExamples = document.createElement("method-examples");
				elmServiceMethod.appendChild(elmMethodExamples);
				List<Example> examples = serviceMethod.getExamples();
				// Unlike resource examples, method example text is parsed as markup by
				// appendHtmlElements, and the title is set on the element it returns.
				for (Example example : examples) {
					Element elmMethodExample = appendHtmlElements(elmMethodExamples, "method-example", example.example, serviceInterfaceUrl +':' + serviceMethod.getMethods());
					elmMethodExample.setAttribute("title", example.title);
				}

				// Additional architectural information.
				if ( archInfo != null && serviceMethod.getKnownClients().size() > 0) {
					Element elmKnownClients = document.createElement("known-clients");
					elmServiceMethod.appendChild(elmKnownClients);
					List<Client> knownClients = svc.getKnownClients();
					for (Client client : knownClients ) {
						appendTextElement(elmKnownClients, "known-client", client.toString());
					}
				}
			}

			// create the final XML data  and use XSL to turn it into HTML
			String finalxml = xmlToString(document, "service-details.xsl");
			return req.getReaderResourceFromString(finalxml, false, "text/html");

		} catch (Throwable e) {
			// The 404 above is raised before this try block and reaches the caller unchanged;
			// anything that fails while the page is built is wrapped in a TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}

	}

	// Renders the details page for one service found in the registry's main map under serviceUrl,
	// the map serviceList iterates. It writes the same sections as serviceInterfaceDescription,
	// plus a resp-status-codes list for each method.
	@Comment("Provides a description about a specific service.")
	@Produces("application/xml")
	@ResponseStatusCodes({
		@ResponseStatusCode(code="200", description="Successful HTML service details document."),
		@ResponseStatusCode(code="404", description="The service specified by the path in the serviceUrl query parameter does not exist.")
	})
	@MethodExamples(
		@MethodExample(
			title="Gets the service details documentation for the service with path /doc/service (this service)",
			description=
				"<p><b>Request:</b></p>" +
					"<code>GET https://host:9443/jazz/doc/services?serviceUrl=Fully qualified Service name<br/>" +
					"Accept: text/html<br/>" +
					"</code>" +
				"<p><b>Response:</b></p>" +
					"<code>[.. html details of requested service ]</code>"
		)
	)
	@RestMethod(name = "GET",
				path = "/service",
				rc   = {200, 404}
	)
	public ReaderResource serviceDescription(RestRequest req,
			@QParam(value="serviceUrl", description="Force the fresh collection of annotations on services.") String serviceUrl,
			@QParam(value="refresh",    description="Force the fresh collection of annotations on services.") String refresh,
			@QParam(value="arch",       description="Include internal architecture information.")             String archInfo
		) throws IOException, TeamRepositoryException, ClassNotFoundException {

		String publicUri 		 = getService(IBaseServerDescriptionService.class).getPublicUriRoot();

		// Build registry of services by parsing relevant service annotations.
		ServiceDocumentationRegistry registry = ServiceDocumentationRegistry.getRegistry((refresh != null), publicUri);

		// Searches the main map, not the by-interface one; an unknown serviceUrl raises the 404
		// before any DOM work starts.
		Map<String, ServiceDocumentation> serviceDocs = registry.getServiceDocumentations();
		ServiceDocumentation svc = serviceDocs.get(serviceUrl);

		if (svc == null)
			throw new RestException(404, "Service not documented.");

		// Reset for each request for the same ordering reason as in serviceInterfaceDescription:
		// the url-definitions loop fills it before the method loop reads it through urlDef.
		urlDefinitionMap = new HashMap<String, String>();

		DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);

		try {

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();

			// Add HTML transform instruction to the document
			ProcessingInstruction xlsInstruction = document.createProcessingInstruction(
					"xml-stylesheet",
					"type=\"text/xsl\" href=\"service-details.xsl\"");
			document.appendChild(xlsInstruction);

			Element elmService = document.createElement("service");
			document.appendChild(elmService);

			// If architectural information has been requested then add it to the representation.
			if ( archInfo != null ) {
				elmService.setAttribute("arch", "true");
			}

			appendTextElement(elmService, "service-title", svc.getName());

			appendHtmlElements(elmService, "service-description", svc.getDescription(), serviceUrl);
			appendHtmlElements(elmService, "service-motivation", svc.getMotivation(), serviceUrl);

			appendTextElement(elmService, "service-visibility", svc.getVisibility());


			Element elmResourceExamples = document.createElement("resource-examples");
			elmService.appendChild(elmResourceExamples);
			List<Example> resourceExamples = svc.getResourceExamples();
			for (Example resourceExample : resourceExamples) {

				Element elmResourceExample = document.createElement("resource-example");
				elmResourceExample.setAttribute("title", resourceExample.title);
				appendHtmlElements(elmResourceExample, "resource-example-description", resourceExample.description, serviceUrl);

				CDATASection cdDataResourceExample = document.createCDATASection(resourceExample.example);
				Element elmResourceExampleContent = document.createElement("resource-example-content");
				elmResourceExampleContent.appendChild(cdDataResourceExample);
				elmResourceExample.appendChild(elmResourceExampleContent);

				elmResourceExamples.appendChild(elmResourceExample);
			}

			Element elmStatusCodes = document.createElement("common-status-codes");
			elmService.appendChild(elmStatusCodes);
			List<ResponseStatusCode> statusCodes = svc.getResponseStatusCodes();
			for (ResponseStatusCode responseStatusCode : statusCodes) {
				Element elmStatusCode = document.createElement("common-status-code");
				appendTextElement(elmStatusCode, "code", responseStatusCode.code());
				appendTextElement(elmStatusCode, "comment", responseStatusCode.description());

				elmStatusCodes.appendChild(elmStatusCode);
			}

			Element elmUrlDefinitions = document.createElement("url-definitions");
			elmService.appendChild(elmUrlDefinitions);
			Map<String, UrlDescription> urlDescriptions = svc.getUrlDescriptions();
			for (Map.Entry<String, UrlDescription> urlDescription : urlDescriptions.entrySet()) {
				Element elmUrlDefinition = document.createElement("url-definition");
				appendTextElement(elmUrlDefinition, "label", urlDescription.getValue().label());
				appendTextElement(elmUrlDefinition, "path", urlDescription.getKey());
				appendTextElement(elmUrlDefinition, "description", urlDescription.getValue().description());
				elmUrlDefinitions.appendChild(elmUrlDefinition);

				urlDefinitionMap.put(urlDescription.getKey(), '{' + urlDescription.getValue().label() + '}');
			}


			// Internal architectural information.
			if ( archInfo != null ) {
				// architectural information container
				Element elmArch = document.createElement("architecture");
				elmService.appendChild(elmArch);

				// Implementing class
				Element elmImplClass = appendTextElement(elmArch, "implementing-class", svc.getImplementingClass());
				elmImplClass.setAttribute("annotated-service", Boolean.toString(svc.isAnnotatedService()));
				elmArch.appendChild(elmImplClass);

				// Known clients
				Element elmKnownClients = document.createElement("known-clients");
				elmArch.appendChild(elmKnownClients);
				List<Client> knownClients = svc.getKnownClients();
				for (Client client : knownClients ) {
					appendTextElement(elmKnownClients, "known-client", client.toString());
				}

				// Internal architectural comment
				if (svc.getArchitecturalComment() != null)
					appendHtmlElements(elmArch, "comment", svc.getArchitecturalComment(), serviceUrl );

			}
			// end internal service information

			// service-methods
			Element elmServiceMethods = document.createElement("service-methods");
			elmService.appendChild(elmServiceMethods);


			List<ServiceMethod> serviceMethods = svc.getServiceMethods();
			for (ServiceMethod serviceMethod : serviceMethods) {

				Element elmServiceMethod = document.createElement("service-method");

				appendTextElement(elmServiceMethod, "method", serviceMethod.getMethods());
				appendTextElement(elmServiceMethod, "url", urlDef(serviceMethod.getPath()));

				String visibility = serviceMethod.getVisibility();
				if (visibility != null) {
					appendTextElement(elmServiceMethod, "visibility", serviceMethod.getVisibility());
				}

				appendHtmlElements(elmServiceMethod, "method-comment", serviceMethod.getDescription(), serviceUrl +':' + serviceMethod.getMethods());

				if (serviceMethod.isInternal()) {
					appendTextElement(elmServiceMethod, "internal", "Internal call");
				}

				appendTextElement(elmServiceMethod, "produces", commaSeparatedString(serviceMethod.getProduces()));
				appendTextElement(elmServiceMethod, "consumes", commaSeparatedString(serviceMethod.getConsumes()));

				elmServiceMethods.appendChild(elmServiceMethod);

				// resp-status-codes
				Element elmRespCodes = document.createElement("resp-status-codes");
				// Per-method status codes come from serviceMethod.getStatusCodes and sit beside
				// the service-wide common-status-codes written earlier.
				elmServiceMethod.appendChild(elmRespCodes);
				List<ResponseStatusCode> respCodes = serviceMethod.getStatusCodes();
				for (ResponseStatusCode responseCode : respCodes) {
					Element elmRespStatusCode = document.createElement("resp-status-code");
					appendTextElement(elmRespStatusCode, "code",    responseCode.code());
					appendTextElement(elmRespStatusCode, "comment", responseCode.description());
					elmRespCodes.appendChild(elmRespStatusCode);
				}

				Element elmQueryParameters = document.createElement("query-parameters");
				elmServiceMethod.appendChild(elmQueryParameters);
				List<QParam> qParams = serviceMethod.getQParameters();
				for (QParam qParam : qParams) {
					Element elmQueryParam = document.createElement("query-parameter");
					elmQueryParameters.appendChild(elmQueryParam);
					appendTextElement(elmQueryParam, "name", qParam.value());
					appendTextElement(elmQueryParam, "description", qParam.description());
				}

				List<QueryParam> queryParams = serviceMethod.getQueryParameters();
				for (QueryParam queryParam : queryParams) {
					Element elmQueryParam = document.createElement("query-parameter");
					elmQueryParameters.appendChild(elmQueryParam);
					appendTextElement(elmQueryParam, "name", queryParam.value());
					appendTextElement(elmQueryParam, "description", queryParam.description());
				}

				Element elmHeaders = document.createElement("header-parameters");
				elmServiceMethod.appendChild(elmHeaders);
				List<HeaderParam> headers = serviceMethod.getHeaderParameters();
				for (HeaderParam header : headers) {
					Element elmHeader = document.createElement("header");
					elmHeaders.appendChild(elmHeader);
					appendTextElement(elmHeader, "name", header.value());
					appendTextElement(elmHeader, "description", header.description());
				}

				Element elmMethodExamples = document.createElement("method-examples");
				elmServiceMethod.appendChild(elmMethodExamples);
				List<Example> examples = serviceMethod.getExamples();
				for (Example example : examples) {
					Element elmMethodExample = appendHtmlElements(elmMethodExamples, "method-example", example.example, serviceUrl +':' + serviceMethod.getMethods());
					elmMethodExample.setAttribute("title", example.title);
				}

				// Additional architectural information.
				if ( archInfo != null && serviceMethod.getKnownClients().size() > 0) {
					Element elmKnownClients = document.createElement("known-clients");
					elmServiceMethod.appendChild(elmKnownClients);
					List<Client> knownClients = svc.getKnownClients();
					for (Client client : knownClients ) {
						appendTextElement(elmKnownClients, "known-client", client.toString());
					}
				}
			}

			// create the final XML data and use XSL to turn it into HTML
			String finalxml = xmlToString(document,"service-details.xsl");

			return req.getReaderResourceFromString(finalxml, false, "text/html");

		} catch (Throwable e) {
			throw new TeamRepositoryException(e);
		}

	}

	/**
	 * Returns true if visibility matches filter.
	 * @param showParam Visibility filter.
	 * @param visibility Service visibility.
	 * @return True if visibility matches a visibility filter.
	 */
	private boolean show(String showParam, String visibility) {
		// Checked first: a filter of * or a service with null or empty visibility passes.
		// Otherwise a missing filter means public. For showParam "internal, public" the tokens are
		// trimmed and compared ignoring case, so visibility Public passes and private does not.
		if ("*".equals(showParam) || visibility == null || visibility.equals(""))
			return true;

		if (showParam == null)
			showParam = "public";

		// StringTokenizer drops empty tokens, so a filter such as public,,internal is read as two
		// names.
		StringTokenizer st = new StringTokenizer(showParam, ",");
		while (st.hasMoreElements()) {
			String v = st.nextToken().trim();
			if (v.equalsIgnoreCase(visibility))
				return true;
		}
		return false;
	}


	// Lists scenario categories in their natural order. Each category carries its description as
	// plain text and one scenario element per entry with id, title and summary attributes. The
	// result is rendered to HTML through scenario-listing.xsl.
	@Comment("Provides a listing of documented usage scenarios.")
	@RestMethod(name = "GET", path = "/scenarios")
	@Produces("application/xml")
	@ResponseStatusCodes({
		@ResponseStatusCode(code = "200", description = "Successful scenario listing."),
		@ResponseStatusCode(code = "500", description = "Internal error.")
	})
	public ReaderResource scenarioList(RestRequest req,
			@QParam(value="refresh", description="Force the fresh collection of annotations on services.") String refresh)
	    		throws TeamRepositoryException {

		DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);


		try {

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();

			// Add HTML transform instruction to the document
			ProcessingInstruction xlsInstruction = document.createProcessingInstruction(
					"xml-stylesheet",
					"type=\"text/xsl\" href=\"scenario-listing.xsl\"");
			document.appendChild(xlsInstruction);

			Element elmScenarios = document.createElement("scenarios");
			document.appendChild(elmScenarios);

			// Fetched inside the try block, so a failure here is wrapped in a
			// TeamRepositoryException like the rest of the build.
			String publicUri = getService(IBaseServerDescriptionService.class).getPublicUriRoot();

			// Build and iterate over registry of services by parsing relevant service annotations.
			ServiceDocumentationRegistry registry = ServiceDocumentationRegistry.getRegistry((refresh != null), publicUri);

			// All scenario categories can be found via registry.getScenarioCategories(). Build an XML document.
			List<ScenarioCategory> scenarioCategories = registry.getScenarioCategories();
			// Collections.sort sorts the list the registry returned in place, by
			// ScenarioCategory's natural order.
			Collections.sort(scenarioCategories);

			for (ScenarioCategory category : scenarioCategories) {
				Element elmCategory = document.createElement("category");
				elmCategory.setAttribute("name", category.getTitle());
				elmScenarios.appendChild(elmCategory);

				Element elmDescription = document.createElement("description");
				// setTextContent stores the description as plain text, so any markup in it is
				// escaped in the output instead of being parsed as appendHtmlElements would do.
				elmDescription.setTextContent(category.getDescription());
				elmCategory.appendChild(elmDescription);

				for (ScenarioDocumentation scenarioDocumentation : category.getScenarios()) {
					Element elmScenario = document.createElement("scenario");
					elmScenario.setAttribute("id", scenarioDocumentation.getId());
					elmScenario.setAttribute("title", scenarioDocumentation.getTitle());
					elmScenario.setAttribute("summary", scenarioDocumentation.getSummary());
					elmCategory.appendChild(elmScenario);
				}
			}

			// create the final XML data  and use XSL to turn it into HTML
			String finalxml = xmlToString(document, "scenario-listing.xsl");
			return req.getReaderResourceFromString(finalxml, false, "text/html");

		} catch (Throwable e) {
			throw new TeamRepositoryException(e);
		}

	}

	// Fills the scenario-description.html template from this service's own bundle with the
	// scenario's title, summary and body, then injects the scenario's JS modules. Relative links
	// and image sources in the body are first rewritten to this service's page and image routes.
	@Comment("Returns an HTML document with a description of a usage scenario of one or more Foundation services.")
	@Produces("text/html")
	@RestMethod(name = "GET", path = "/scenario")
	public ReaderResource scenario(RestRequest req,
			@QParam(value="id",      description="The scenario id.")                                    String id,
			@QParam(value="refresh", description="Force the fresh collection of annotations on services.") String refresh
	) throws IOException, ClassNotFoundException, RestException {

		// A missing id is a 400; an id the registry doesn't know becomes a 404 just below.
		if (id == null)
			throw new RestException(400, "Missing required id parameter");

		String publicUri = getService(IBaseServerDescriptionService.class).getPublicUriRoot();
		ServiceDocumentationRegistry registry = ServiceDocumentationRegistry.getRegistry((refresh != null), publicUri);

		ScenarioDocumentation scenario = registry.getScenario(id);
		if (scenario == null)
			throw new RestException(404, "Unable to find scenario with id: " + id);

		URL url = FileLocator.find("com.ibm.team.repository.service", new Path("resources/scenario-description.html"), null);
		InputStream is   = url.openStream();
		String      html = StringUtils.isToString(is);

		// Bundle name and relative path locate the scenario's source files; both are encoded into
		// the rewritten links, so the page and image routes load files from the same place.
		String bundleName = scenario.getBundleName();
		String relativePath = scenario.getRelativePath();

		// Anchors are rewritten first, then image sources in the result.
		String body = replaceRelativeAnchors(scenario.getBody(), bundleName, relativePath);
		body = replaceRelativeImgSrc(body, bundleName, relativePath);

		// The tokens contain no regex metacharacters, so replaceAll matches them literally.
		html = html.replaceAll("<%=title%>",   scenario.getTitle());
		html = html.replaceAll("<%=summary%>", scenario.getSummary());
		// Matcher.quoteReplacement escapes $ and \ in the body, so replaceAll inserts it verbatim
		// instead of reading $1 or backslashes as replacement syntax.
		html = html.replaceAll("<%=body%>",    Matcher.quoteReplacement(body));

		// Module injection runs last and fills <%=moduleScriptTag%> and <%=moduleCssLink%>, or
		// removes both when the scenario lists no modules.
		html = injectJsModules(req, scenario.getJsModuleIds(), html);

		return req.getReaderResourceFromString(html, false, "text/html");
	}

	/**
	 * Replace relative anchors with links pointing back to the page resource of this service.
	 * @param html HTML fragment that contains relative anchors.
	 * @param bundleName Name of the bundle having the HTML page.
	 * @param relativePath Path, in the bundle, that relative links are resolved against.
	 * @return HTML fragment with relative anchors replaced with links pointing back to this service.
	 */
	private String replaceRelativeAnchors(String html, String bundleName, String relativePath) throws UnsupportedEncodingException {
		// Copies the HTML in pieces: the text up to each href value, the value itself (rewritten
		// or not), then the rest of that tag, with lastEnd marking how far the copy has reached.
		// For bundle b, path docs and <a href="x.html">, the result is <a
		// href="page?pluginId=b&relativePath=docs/x.html">; bundle and path are URL-encoded, and
		// the href value is appended as is.
		StringBuilder inBuffer = new StringBuilder();
		int lastEnd = 0;

		// Matches only double-quoted href values in tags that start with <a and whitespace.
		// Attributes before href may not contain quotes, so <a class="c" href="x"> and
		// single-quoted hrefs are left untouched.
		Pattern pattern = Pattern.compile("<a\\s[^>\"]*href=\"([^\"]*)\"[^>]*>");
		Matcher matcher = pattern.matcher(html);
		while (matcher.find()) {
			String uriString = matcher.group(1);
			int startOfUri = matcher.start(1);
			// This piece runs from the end of the previous tag to the start of the href value, so
			// it includes the <a ... href=" prefix of the current tag.
			if (startOfUri > lastEnd)
				inBuffer.append(html.substring(lastEnd, startOfUri));
			if (isRelativePathUri(uriString))
				inBuffer.append("page?pluginId=")
				        .append(URLEncoder.encode(bundleName, "UTF-8"))
				        .append("&relativePath=")
				        .append(URLEncoder.encode(relativePath, "UTF-8"))
				        .append("/").append(uriString);
			else inBuffer.append(uriString);
			// lastEnd moves to the end of the whole tag, and the remainder after the value,
			// meaning the closing quote and any later attributes, is copied.
			lastEnd = matcher.end(0);
			inBuffer.append(html.substring(matcher.end(1), lastEnd));
		}

		// With no match lastEnd stays 0, and the input string is returned unchanged.
		if (lastEnd == 0)
			return html;
		// Text after the last matched tag is copied here.
		if (lastEnd < html.length())
			inBuffer.append(html.substring(lastEnd));

		return inBuffer.toString();
	}

	/**
	 * Replace relative image links with contextually absolute image links.
	 * @param html HTML fragment that contains relative image links.
	 * @param bundleName Name of the bundle having the HTML page.
	 * @param relativePath Path, in the bundle, that relative image links are resolved against.
	 * @return HTML fragment with image links pointing back to us.
	 */
	private String replaceRelativeImgSrc(String html, String bundleName, String relativePath) throws UnsupportedEncodingException {
		// Uses the same piecewise copy as replaceRelativeAnchors, applied to img src values. With
		// bundle b and path docs, <img src="pics/a.png"> becomes <img
		// src="image?pluginId=b&relativeImagePath=docs/pics/a.png">, which the image route
		// resolves inside bundle b.
		StringBuilder inBuffer = new StringBuilder();
		int lastEnd = 0;

		// Has the same quoting limits as the anchor pattern: only double-quoted src values, in
		// <img tags whose earlier attributes contain no quotes.
		Pattern pattern = Pattern.compile("<img\\s[^>\"]*src=\"([^\"]*)\"[^>]*>");
		Matcher matcher = pattern.matcher(html);
		while (matcher.find()) {
			String uriString = matcher.group(1);
			int startOfUri = matcher.start(1);
			if (startOfUri > lastEnd)
				inBuffer.append(html.substring(lastEnd, startOfUri));
			if (isRelativePathUri(uriString))
				inBuffer.append("image?pluginId=")
				        .append(URLEncoder.encode(bundleName, "UTF-8"))
				        .append("&relativeImagePath=")
				        .append(URLEncoder.encode(relativePath, "UTF-8"))
				        .append("/").append(uriString);
			else inBuffer.append(uriString);
			lastEnd = matcher.end(0);
			inBuffer.append(html.substring(matcher.end(1), lastEnd));
		}

		if (lastEnd == 0)
			return html;
		if (lastEnd < html.length())
			inBuffer.append(html.substring(lastEnd));

		return inBuffer.toString();
	}

	/**
	 * Is the supplied URI string a relative-path URI?
	 * @param uriString A URI
	 * @return True if the URI is a relative-path URI, otherwise false.
	 */
	private boolean isRelativePathUri(String uriString) {
		try {
			URI uri = new URI(uriString);
			return !uri.getPath().startsWith("/");
		} catch (Throwable throwable) {
			// Unparseable strings throw URISyntaxException, and opaque URIs such as mailto:x have
			// a null path, so startsWith throws; either way the value is reported as not relative
			// and kept as is.
			return false;
		}
	}

	// Streams a file from any bundle, found by bundle id and bundle-relative path; rewritten img
	// sources point here.
	@Comment("Returns an image")
	@Produces("image/png")
	@RestMethod(name = "GET", path = "/image")
	public StreamResource image(RestRequest req,
			@QParam(value="pluginId", description="The plugin id.") String pluginId,
			@QParam(value="relativeImagePath", description="The location of the image") String relativeImagePath
			) throws IOException, RestException {

		// A missing pluginId is a 400.
		if (pluginId == null)
			throw new RestException(400, "No pluginId specified in request");

		// FileLocator.find returns null when the bundle or the file isn't found, which becomes the
		// 404 below.
		URL url = FileLocator.find(pluginId, new Path(relativeImagePath), null);

		if (url == null) {
			throw new RestException(404,
					"Could not find image at " + relativeImagePath + " in plugin " + pluginId);
		}

		InputStream is = url.openStream();

		// The response type is image/png whatever the file holds; the open stream is handed to the
		// StreamResource, which writes the response body from it.
		StreamResource output = new StreamResource(is, "image/png");

		return output;
	}

	/**
	 * Returns an HTML document specified by a plugin ID and a relative path.
	 * @param req An HTTP request.
	 * @param pluginId The ID of the plugin bundle containing the page to render.
	 * @param relativePath The bundle-relative path to the page to render.
	 * @return HTML document with content taken from the specified plugin and relative path. Relative anchors and
	 *         image links will point back to this service.
	 */
	@Comment("Returns an HTML document specified by a plugin ID and a relative path.")
	@Produces("text/html")
	@RestMethod(name = "GET", path = "/page")
	public ReaderResource page(RestRequest req,
			@QParam(value = "pluginId", description = "The plugin id. This is required.") String pluginId,
			@QParam(value = "relativePath", description = "The location of the file in the plugin. This is required.") String relativePath
			) throws RestException, IOException {

		// Both parameters are required; each missing one is a 400 before any file is read.
		if (pluginId == null)
			throw new RestException(400, "No pluginId specified in request");
        if (relativePath == null)
            throw new RestException(400, "No relativePath specified in request");

        // The referenced-page.html template comes from this service's own bundle, while the body
        // below comes from the requested bundle.
        URL url = FileLocator.find("com.ibm.team.repository.service", new Path("resources/referenced-page.html"), null);
        InputStream is   = url.openStream();
        String      html = StringUtils.isToString(is);

        // patch up body references & inject into the referenced page template
        url = FileLocator.find(pluginId, new Path(relativePath), null);
        // A path not found in the requested bundle is a 404.
        if (url == null) {
        	throw new RestException(404,
        			"Could not find path " + relativePath + " in plugin " + pluginId);
        }
        is = url.openStream();
        String body = StringUtils.isToString(is);
        // basePath is the folder part of relativePath: guides/intro.html gives guides, and
        // intro.html with no slash gives an empty string. Relative links and images in the body
        // are rewritten against that folder, so a link to next.html in guides/intro.html comes
        // back to this route as relativePath=guides/next.html.
        int indexOfLastSlash = relativePath.lastIndexOf("/");
        String basePath = indexOfLastSlash >= 0 ? relativePath.substring(0, indexOfLastSlash) : "";
        body = replaceRelativeAnchors(body, pluginId,basePath);
        body = replaceRelativeImgSrc(body, pluginId, basePath);
        // quoteReplacement keeps $ and \ in the page body literal.
        html = html.replaceAll("<%=body%>", Matcher.quoteReplacement(body));

        return req.getReaderResourceFromString(html, false, "text/html");
	}

	// Builds the architecture category listing the same way scenarioList builds scenarios, writing
	// one architecture element per entry, then renders it through architecture-listing.xsl.
	@Comment("Provides a listing of  documented architecture documents.")
	@RestMethod(name = "GET", path = "/architectures")
	@Produces("application/xml")
	@ResponseStatusCodes({
		@ResponseStatusCode(code = "200", description = "Successful architecture listing."),
		@ResponseStatusCode(code = "500", description = "Internal error.")
	})
	public ReaderResource architectureList(RestRequest req,
			@QParam(value="refresh", description="Force the fresh collection of annotations on services.") String refresh)
	    		throws TeamRepositoryException {

		DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);


		try {

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();

			// Add HTML transform instruction to the document
			ProcessingInstruction xlsInstruction = document.createProcessingInstruction(
					"xml-stylesheet",
					"type=\"text/xsl\" href=\"architecture-listing.xsl\"");
			document.appendChild(xlsInstruction);

			Element elmScenarios = document.createElement("architectures");
			document.appendChild(elmScenarios);

			String publicUri = getService(IBaseServerDescriptionService.class).getPublicUriRoot();

			// Build and iterate over registry of services by parsing relevant service annotations.
			ServiceDocumentationRegistry registry = ServiceDocumentationRegistry.getRegistry((refresh != null), publicUri);

			// All ArchitectureCategory categories can be found via registry.getArchitectureCategories(). Build an XML document.
			List<ArchitectureCategory> architectureCategories = registry.getArchitectureCategories();
			// Sorts the registry's list in place by ArchitectureCategory's natural order.
			Collections.sort(architectureCategories);

			for (ArchitectureCategory category : architectureCategories) {
				Element elmCategory = document.createElement("category");
				elmCategory.setAttribute("name", category.getTitle());
				elmScenarios.appendChild(elmCategory);

				Element elmDescription = document.createElement("description");
				elmDescription.setTextContent(category.getDescription());
				elmCategory.appendChild(elmDescription);

				for (ArchitectureDocumentation architectureDocumentation : category.getArchitectures()) {
					Element elmScenario = document.createElement("architecture");
					elmScenario.setAttribute("id", architectureDocumentation.getId());
					elmScenario.setAttribute("title", architectureDocumentation.getTitle());
					elmScenario.setAttribute("summary", architectureDocumentation.getSummary());
					elmCategory.appendChild(elmScenario);
				}
			}

			// create the final XML data  and use XSL to turn it into HTML
			String finalxml = xmlToString(document, "architecture-listing.xsl");
			// After the transform, every occurrence of the text imageURL in the HTML is replaced
			// by the image route prefix, the public root followed by /doc/image?. The stylesheet
			// can therefore emit imageURL followed by query parameters.
			String docURL = getService(IBaseServerDescriptionService.class).getPublicUriRoot() + "/doc" + "/image?";

			finalxml = finalxml.replaceAll("imageURL", docURL);
			return req.getReaderResourceFromString(finalxml, false, "text/html");

		} catch (Throwable e) {
			throw new TeamRepositoryException(e);
		}

	}

	// Fills architecture-description.html with the architecture's title, summary and body plus two
	// base URLs, then injects its JS modules. The body is inserted as stored, without the link
	// rewriting that scenario applies.
	@Comment("Returns an HTML document with an architectural overview of one or more components")
	@Produces("text/html")
	@RestMethod(name = "GET", path = "/architecture")
	public ReaderResource architecture(RestRequest req,
			@QParam(value="id",      description="The architecture id.")                                    String id,
			@QParam(value="refresh", description="Force the fresh collection of annotations on services.") String refresh
	) throws IOException, RestException, ClassNotFoundException {

		if (id == null)
			throw new RestException(400, "Missing required id parameter");

		String publicUri  = getService(IBaseServerDescriptionService.class).getPublicUriRoot();
		ServiceDocumentationRegistry registry = ServiceDocumentationRegistry.getRegistry((refresh != null), publicUri);

		ArchitectureDocumentation architecture = registry.getArchitecture(id);
		
		// The web/dojo path under the public root, substituted for <%=baseUrl%> below.
		String dojoBaseUrl = publicUri + "/web/" + "dojo";
		
		// An unknown id is a 404; a missing id was already rejected with a 400 above.
		if (architecture == null)
			throw new RestException(404, "Unable to find architecture with id: " + id);

		URL url = FileLocator.find("com.ibm.team.repository.service", new Path("resources/architecture-description.html"), null);
		InputStream is   = url.openStream();
		String      html = StringUtils.isToString(is);

		String docURL = getService(IBaseServerDescriptionService.class).getPublicUriRoot() + "/doc" + "/image?";

		html = html.replaceAll("<%=title%>",   architecture.getTitle());
		html = html.replaceAll("<%=baseUrl%>",  dojoBaseUrl);
		html = html.replaceAll("<%=summary%>", architecture.getSummary());

		// quoteReplacement keeps $ and \ in the body literal; the docURL substituted next is the
		// image route prefix.
		html = html.replaceAll("<%=body%>",    Matcher.quoteReplacement(architecture.getBody()));
		html = html.replaceAll("<%=docURL%>",  docURL);

		html = injectJsModules(req, architecture.getJsModuleIds(), html);

		return req.getReaderResourceFromString(html, false, "text/html");
	}


	// Serves architecture/overview.html from this service's bundle, with <%=imageURL%> set to the
	// image route prefix and <%=docURL%> set to the public root plus /doc.
	@Comment("Returns an HTML document with an overview page")
	@Produces("text/html")
	@RestMethod(name = "GET", path = "/")
	public ReaderResource overview(RestRequest req) throws IOException {

		URL url = FileLocator.find("com.ibm.team.repository.service", new Path("architecture/overview.html"), null);
		InputStream is   = url.openStream();
		String      html = StringUtils.isToString(is);
		String imageURL = getService(IBaseServerDescriptionService.class).getPublicUriRoot() + "/doc" + "/image?";
		String docURL = getService(IBaseServerDescriptionService.class).getPublicUriRoot() + "/doc";

		html = html.replaceAll("<%=imageURL%>", imageURL);
		html = html.replaceAll("<%=docURL%>", docURL);
		
		return req.getReaderResourceFromString(html, false, "text/html");
	}

	/**
	 * Injects script tags and CSS link tags for the supplied JavaScript module IDs into the supplied HTML.
	 * If the supplied IDs list is empty, this will do nothing but remove the tokens from the HTML. If the
	 * injection fails, it returns the HTML as far as it got after writing a warning message to the log.
	 * @param req The current REST request context.
	 * @param jsModuleIds A List of JS module IDs to add to the supplied HTML. Can be empty, but not null.
	 * @param html The HTML document to inject JS tags into.
	 * @return HTML with the given JavaScript modules injected.
	 * @see RenderContext
	 * @see Resource
	 * @see ResourceGraph
	 */
	private String injectJsModules(RestRequest req, List<String> jsModuleIds, String html) {
	    // With no module IDs both tokens are removed, so they don't appear in the page.
	    if (jsModuleIds.isEmpty()) {
	        html = html.replaceAll("<%=moduleScriptTag%>", "");
	        html = html.replaceAll("<%=moduleCssLink%>", "");
	        return html;
	    }

	    try {
            // The IDs are resolved into resources and placed in a ResourceGraph built for this
            // request; the graph writes the script tags into jsTags.
            RenderContext renderContext = RenderContext.forRequest(req);
            List<Resource> jsResources = Resource.resolveAll(jsModuleIds.toArray(new String[jsModuleIds.size()]));
            ResourceGraph resourceGraph = new ResourceGraph(renderContext, jsResources, null);

            StringBuilder jsTags = new StringBuilder();
            resourceGraph.writeJavascriptTags(jsTags);
            html = html.replaceAll("<%=moduleScriptTag%>", jsTags.toString());

            // Only the first stylesheet URI is used. If the graph has none, next() throws
            // NoSuchElementException, which the catch below logs; the script tags are already in
            // html by then, and the CSS token stays.
            String oneAndOnlyUrl = (String) resourceGraph.getStyleSheetURIs().iterator().next();
            html = html.replaceAll(
                    "<%=moduleCssLink%>",
                    String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\">", oneAndOnlyUrl));

            return html;
        }
	    catch (Exception e) {
            // The message lists every ID, so a mistyped one can be found in the log.
            LOG.warn(
                    "Failed to include some JavaScript modules in a documentation page. Check your IDs for typos. "
                    + "List of IDs: " + jsModuleIds,
                    e);
	    }

	    return html;
	}

	// Before any details request the map is null, and every path comes back unchanged. After one,
	// a path recorded from url-definitions is shown as its {label}, for example /doc/service as
	// {service-url}.
	private String urlDef(String url) {
		if (urlDefinitionMap != null && urlDefinitionMap.containsKey(url))
			return urlDefinitionMap.get(url);

		return url;
	}

	// Joins with ", ": {"text/html", "application/xml"} gives text/html, application/xml, and null
	// or empty input gives an empty string.
	private String commaSeparatedString(String[] things) {
		if (things == null || things.length == 0)
			return "";

		StringBuilder sb = new StringBuilder();
		sb.append(things[0]);

		for (int i=1; i<things.length; i++) {
			sb.append(", " + things[i]);
		}

		return sb.toString();
	}

	// Returns null and adds nothing for null text, but an empty string still yields an empty
	// element. The created element is returned so callers can add attributes to it.
	private Element appendTextElement(Element elmParent, String tagName, String textContent) {
		if (textContent == null)
			return null;

		Element elm = elmParent.getOwnerDocument().createElement(tagName);
		elm.setTextContent(textContent);
		elmParent.appendChild(elm);

		return elm;
	}

	// Parses html as an XML fragment and places it, wrapped in a div, inside a new tagName element
	// under parentElement; returns null for null or empty input.
	private Element appendHtmlElements(Element parentElement, String tagName, String html, String serviceName)
	        throws ParserConfigurationException, IOException {

		Element newElm = null;

		if (html != null && html.length() > 0) {				// Produce no elements if there is no HTML

			newElm = parentElement.getOwnerDocument().createElement(tagName);

			// A new default factory is made on each call; it is not namespace aware, unlike the
			// factories that build the output documents.
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Wrapping in a div gives the parser a single root, so fragments with several
			// top-level elements or with bare text, such as <p>a</p><p>b</p>, still parse.
			String wrappedHtml = "<div>" + html + "</div>";
			// The string is encoded as UTF-8, the parser's default for a document without an XML
			// declaration, so non-ASCII text survives the round trip.
			ByteArrayInputStream bais = new ByteArrayInputStream(wrappedHtml.getBytes("UTF-8"));
			try {
				// Let's attempt to parse the supplied html fragment
				Document htmlDocument = builder.parse(bais);

				Element htmlElement = htmlDocument.getDocumentElement();

				// newElm is attached to the parent only after parsing succeeds.
				parentElement.appendChild(newElm);
				// The parsed nodes belong to a different Document, so a deep clone is adopted into
				// the target document before it is appended; the result is
				// <tagName><div>...</div></tagName>.
				Node adoptedNode = newElm.getOwnerDocument().adoptNode(htmlElement.cloneNode(true));
				newElm.appendChild(adoptedNode);

			} catch (SAXException e) {
				// HTML fragment is not well formed - embed in a CDATA section.
				CDATASection cdata = parentElement.getOwnerDocument().createCDATASection(html);
				// On a parse failure the raw fragment becomes a CDATA child of newElm, and a
				// warning naming the service is logged.
				newElm.appendChild(cdata);
				LOG.warn("Embedded html documentation for service: " + serviceName + " is not well formed.");
			}
		}
		return newElm;
	}


	/**
	 * Serializes a node to a string.
	 *
	 * @param node The node to serialize.
	 * @return The serialized form of the node.
	 */
	private String nodeToString(Node node) {

		// Used only for debug logging in xmlToString; a transform failure is logged, and whatever
		// was written so far is returned.
		StringWriter writer = new StringWriter();

		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty("indent", "yes");
			transformer.transform(new DOMSource(node), new StreamResult(writer));

		} catch (TransformerException e) {
			LOG.warn(e);
		}

		return writer.toString();
	}

	public String xmlToString(Node node, String stylesheetFileName) {

		try {
			// nodeToString runs only when debug logging is on, so normal requests skip this extra
			// serialization.
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("xmlToString input:%n%s%n===== end of xmlToString input =====", nodeToString(node)));

			// Runs before the transform so the stylesheet sees <a> anchors instead of link and
			// linkplain elements; it changes the caller's DOM in place.
			convertLinkElements(node);

			// The stylesheet is read from resources/ in this service's bundle; if it is not there,
			// find returns null and the failure ends in the catch below.
			URL stylesheetUrl = FileLocator.find("com.ibm.team.repository.service", new Path("resources/" + stylesheetFileName), null);

			Source source      = new DOMSource(node);
			// The stylesheet is given as a URL string rather than a stream, so relative imports or
			// includes inside it can be resolved against its location.
			StreamSource stylesource = new StreamSource(stylesheetUrl.toExternalForm());
			StringWriter stringWriter = new StringWriter();
			Result result      = new StreamResult(stringWriter);

			// Build a transformer for the stylesheet-defined transformation.
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer    = factory.newTransformer(stylesource);
			// Requests indented output with the XML declaration kept; the third property is a
			// processor-specific indent width of two spaces.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"no");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

			transformer.transform(source, result);

			// Obtain the transformed output from the StringWriter buffer
			String resultString = stringWriter.getBuffer().toString();

			if (LOG.isDebugEnabled())
				LOG.debug(String.format("xmlToString output:%n%s%n===== end of xmlToString output =====", resultString));

			return resultString;
		} catch (Exception e) {
			// Any failure is logged and null is returned instead of being thrown, so callers
			// receive null as the page text.
			LOG.error(e, "Processing XML to String");
		}
		return null;
	}

	// Formats the message only when warnings are enabled, so String.format is not run when that
	// level is off.
	private void warn(String format, Object... args) {
	    if (LOG.isWarnEnabled())
	        LOG.warn(String.format(format, args));
	}

	/**
	 * Map of module/project/feature/etc. name to root URL of Javadoc for that item.
	 */
	private static final Map<String, String> JavadocRootMap = new HashMap<String, String>();

	static {
		// The map holds a single entry, keyed repository. A link target's component, the part
		// before its colon, must equal a key here for getAnchorHref to produce an href.
		JavadocRootMap.put(
				"repository",
				"https://javadoc.example:7443/docs");
	}

	/**
	 * Splits a link target into package name (group 1), class name (group 2) and fragment (group 3).
	 */
	private static final Pattern LinkTargetPathPattern =
	        Pattern.compile("(?:((?:[a-z0-9_]+\\.)*[a-z0-9_]+)\\.)?([A-Z][^#]*)(?:#(.*))?");

	/**
	 * Converts link elements to anchors (&lt;a/>).
	 *
	 * @param node     An XML node in which to convert link elements.
	 */
	private void convertLinkElements(Node node) {
		// Walks the tree depth first. A link or linkplain element is replaced by an anchor and its
		// children are not visited; replaceChild swaps one node for one, so the index into the
		// live NodeList stays valid.
		if (!isLinkElement(node)) {
			NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); i++)
				convertLinkElements(list.item(i));
			return;
		}

		convertLinkElement((Element) node);
	}

	/**
	 * Is the supplied node an Eclipse documentation (link, linkplain) element?
	 * @param node A node to test.
	 * @return True if the node is an Eclipse documentation link OR linkplain element.
	 */
	private boolean isLinkElement(Node node) {
		// Tag names are compared ignoring case, so LINK and LinkPlain also qualify; text, comment
		// and other non-element nodes never do.
		if (node.getNodeType() != Node.ELEMENT_NODE ||
				(!node.getNodeName().equalsIgnoreCase("link") && !node.getNodeName().equalsIgnoreCase("linkplain"))) {
			return false;
		}
		return true;
	}

	/**
	 * Converts an Eclipse documentation (link, linkplain) element into an anchor (&lt;a/>).
	 * @param link An XML element to convert.
	 */
	private void convertLinkElement(Element link) {
		checkIsLinkTagElement(link, "link");

		Node parent = link.getParentNode();

		// A link element with no parent, such as a document root, has no place for the anchor, so
		// it is left in place with a warning.
		if (parent == null) {
			warn("Link or linkplain element has no parent node: %s", link);
			return;
		}

		LinkInfo targetInfo = getLinkInfo(link);

		Element anchor = link.getOwnerDocument().createElement("a");
		// Every generated anchor gets target="_", whether or not it receives an href.
		anchor.setAttribute("target", "_");

		// href is left off when the target lacks a known component or a class; label text, when
		// present, is still inserted.
		String href = getAnchorHref(targetInfo);
		if (null != href)
			anchor.setAttribute("href", href);


		Node content = getAnchorContent(targetInfo, anchor.getOwnerDocument());
		if (null != content)
			anchor.appendChild(content);

		// The anchor takes the link element's place in its parent, so the link's original text
		// content is dropped.
		parent.replaceChild(anchor, link);
	}

	/**
	 * Checks if a node is an Eclipse documentation link or linkplain element.
	 *
	 * @param node A node to check to confirm whether it is an Eclipse documentation (link, linkplain) element.
	 * @param name The tag name for the node.
	 * @throws IllegalArgumentException if the node is not an Eclipse documentation link or linkplain element.
	 */
	private void checkIsLinkTagElement(Node node, String name) {
		// Guard used by convertLinkElement and getLinkInfo: a null or non-link node throws
		// IllegalArgumentException, with name appearing in the message.
		if (node == null)
			throw new IllegalArgumentException(name + " is null");
		if (!isLinkElement(node))
			throw new IllegalArgumentException(name + " is not a link or linkplain element:" + node.getNodeName());
	}

	// Immutable result of parsing one link element. Fields that could not be determined are null,
	// and getAnchorHref and getAnchorContent test them for null to decide what to emit.
	private static class LinkInfo {
	    public final boolean isPlain;
		public final String label;
		public final String target;

		public final String component;
		public final String packageName;
		public final String className;
		public final String fragment;

		public LinkInfo( boolean isPlain, String label, String target, String component, String packageName, String className,
		        String fragment ) {
		    this.isPlain     = isPlain;
		    this.label       = label;
			this.target      = target;
			this.component   = component;
			this.packageName = packageName;
			this.className   = className;
			this.fragment    = fragment;
		}
	}

	private LinkInfo getLinkInfo(Element link) {
	    checkIsLinkTagElement(link, "link");

	    // linkplain gives plain text in the anchor; link gives text wrapped in <code>.
	    boolean isPlain = link.getNodeName().equalsIgnoreCase("linkplain");
	    // The label attribute is optional and overrides the generated text; the element's text
	    // content is the target.
	    String label  = StringUtils.normalize(link.getAttribute("label"));
	    String target = StringUtils.normalize(link.getTextContent());

	    // If normalization leaves no target, a LinkInfo with only isPlain and label is returned,
	    // so the anchor can carry a label but never an href.
	    if (target == null) {
	        warn("Link or linkplain element has no target (content): %s", link);
	        return new LinkInfo(isPlain, label, null, null, null, null, null);
	    }

	    String component = null;
	    String restOfTarget = null;

	    // The target is split at its first colon, so repository:pkg.util.Foo#bar() gives component
	    // repository and the rest pkg.util.Foo#bar(). Without a colon the whole target is parsed
	    // and the component stays null.
	    int colonIndex = target.indexOf(':');
	    if (colonIndex == -1) {
	        restOfTarget = target;
	    }
	    else {
	        component    = StringUtils.normalize(target.substring(0, colonIndex));
	        restOfTarget = StringUtils.normalize(target.substring(colonIndex + 1));
	    }

	    // A missing component only causes a warning. Parsing continues so the anchor can still
	    // show the class text, but getAnchorHref will give no href.
	    if (component == null)
	        warn("Link or linkplain target \"%s\" has no component: %s", target, link);

	    if (restOfTarget == null) {
	        warn("Could not parse target information \"%s\" from link or linkplain element: %s", target, link);
	        return new LinkInfo(isPlain, label, target, component, null, null, null);
	    }

	    // The pattern must match the whole rest: lowercase dot-separated package segments, a class
	    // part starting with an uppercase letter, and an optional #fragment. For
	    // pkg.util.Foo#bar() that is package pkg.util, class Foo and fragment bar(). For Foo alone
	    // the package is null. For pkg.Foo.Inner the class is Foo.Inner, because the class part
	    // may contain dots.
	    Matcher matcher = LinkTargetPathPattern.matcher(restOfTarget);
	    if (!matcher.matches()) {
	        warn("Could not parse target information \"%s\" from link or linkplain element: %s", target, link);
	        return new LinkInfo(isPlain, label, target, component, null, null, null);
	    }

	    String packageName = StringUtils.normalize(matcher.group(1));
	    String className   = StringUtils.normalize(matcher.group(2));
	    String fragment    = StringUtils.normalize(matcher.group(3));

	    return new LinkInfo(isPlain, label, target, component, packageName, className, fragment);
	}

	// Builds root/package-as-path/Class.html#fragment; continuing the pkg.util.Foo#bar() example
	// with component repository, the result is the repository root followed by
	// /pkg/util/Foo.html#bar(). Null comes back when the component is missing or absent from
	// JavadocRootMap, or when no class was parsed.
	private String getAnchorHref(LinkInfo targetInfo) {
	    if (targetInfo.component == null)
	        return null;

	    String root = JavadocRootMap.get(targetInfo.component);
	    if (root == null) {
	        warn("No remote Javadoc root URL for \"%s\"", targetInfo.target);
	        return null;
	    }

	    // Unparsed targets carry no class to link to
	    if (targetInfo.className == null)
	        return null;

	    StringBuilder builder = new StringBuilder();
	    builder.append(root);
	    builder.append('/');
	    if (targetInfo.packageName != null) {
	        builder.append(targetInfo.packageName.replace('.', '/'));
	        builder.append('/');
	    }
	    builder.append(targetInfo.className);
	    builder.append(".html");
	    if (targetInfo.fragment != null) {
	        builder.append('#');
	        builder.append(targetInfo.fragment);
	    }

	    return builder.toString();
	}

	// The text is the label if one is given, otherwise Class or Class.fragment, so Foo#bar() shows
	// as Foo.bar(); with neither label nor class there is no content. Plain links return bare
	// text, and the others wrap it in a code element.
	private Node getAnchorContent(LinkInfo targetInfo, Document document) {
        String textString = targetInfo.label;
        if (textString == null && targetInfo.className != null){
            StringBuilder builder = new StringBuilder();
            builder.append(targetInfo.className);
            if (targetInfo.fragment != null) {
                builder.append('.');
                builder.append(targetInfo.fragment);
            }
            textString = builder.toString();
        }

        if (textString == null)
            return null;

        Text textNode = document.createTextNode(textString);

        if (targetInfo.isPlain)
            return textNode;

        Element code = document.createElement("code");
        code.appendChild(textNode);
        return code;
	}

	/**
	 * Returns a list of the elements in a Collection in sorted order.
	 *
	 * @param <T>         The type of element.
	 * @param aCollection a collection of elements to be sorted.
	 * @return a list of the elements of aCollection in sorted order.
	 */
	private static <T extends Comparable<? super T>> List<T> sortToList(Collection<T> aCollection) {
	    // Copies into an ArrayList because Collections.sort needs a modifiable List, which a
	    // Collection such as Map.values() is not; the source collection is left as it was.
	    List<T> aList = new ArrayList<T>(aCollection);
	    Collections.sort(aList);
	    return aList;
	}
}
