/*
 * Turns parsed requirement XHTML into artifact models and creates images, links, comments and
 * source associations for them through the link service and comment helpers. persist must run
 * first: it stores the settings, the link service and the link constraint checker, which the
 * helpers then use. createRequirementModel unwraps heading numbers, swaps each embedded image for
 * an img or download link built from a pre-allocated name, and builds an Artifact under a
 * placeholder URI. createLinks, createSourceAssociation and persistComments then read the
 * response's Location header after each service call. imgCount and the artifact type cache live on
 * the instance and persist across calls.
 */
package com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.persistence;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Iterators;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.HttpContentType;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.util.RDFUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.links.ILinkService;
import com.ibm.rdm.fronting.server.core.links.LinkServiceParams;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RichTextModel;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.impl.CommentsUtil;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.impl.RequirementsUtil;
import com.ibm.rdm.fronting.server.services.linkConstraints.LinkConstraintsUtil;
import com.ibm.rdm.fronting.server.services.links.internal.LinkServiceUtil;
import com.ibm.rdm.fronting.server.services.requirements.internal.RequirementCommandHelper;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.RichArtifact;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.parsing.ParsedRequirement;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.repository.common.UUID;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.apache.http.Header;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The base class for persisting parsed requirements.  It provides helpers for:
 * 
 * <ol>
 * <li>image
 * <li>comment
 * <li>(RichArtifact) links to images.
 * <li>source associations (links between supplied src uri and newly created artifacts)
 * </ol>
 */
public class BasePersistence
{
	/**
	 * Link service looked up in persist; it stays null until then, and createLinks and
	 * createSourceAssociation call createLink on it.
	 */
	protected ILinkService helper;
	/**
	 * Configuration from the latest persist call; it supplies the image type, the heading type
	 * fallback and the source association link type.
	 */
	protected ParserConfiguration settings;
	/**
	 * Counter for generated names of unnamed images; nothing resets it, so numbering continues
	 * across calls on one instance: the first unnamed image is "Image 0", the next "Image 1".
	 */
	private int imgCount;
	
	/**
	 * Element names whose wrapper is dropped but whose children are kept; each is used as an XPath
	 * step after "//" in removeTagsKeepContents.
	 */
	private static final String[] XHTML_TAGS_PATH = { 
		"xhtml:headingListNumber"
	};
	
	
	/**
	 * Here persist only sets up the shared state that the helper methods need; rootRequirement and
	 * monitor are not read in this body.
	 */
	public void persist(InternalHttpExecutionContext context, 
			ParserConfiguration settings, 
			ParsedRequirement rootRequirement, 
			IProgressMonitor monitor) {
		this.settings = settings;
		helper = (ILinkService) Activator.getInstance().getService(ILinkService.class); 
		// createLinks checks constraints only once this field is non-null, but
		// createSourceAssociation dereferences it directly, so that method needs persist to have
		// run.
		linkConstraintsUtil = new LinkConstraintsUtil();
	}
	
	/**
	 * Uploads nothing: it takes the next pre-allocated name from the iterator and builds two URLs
	 * for it.
	 */
	protected String[] createImage(Iterator<String> url, InternalHttpExecutionContext context, 
			String parentUrl, InputStream content, String name, HttpContentType contentType) throws Exception
	{
		String imageURI = settings.getImageURI();
		if (imageURI == null) {
			imageURI = settings.getHeadingRequirementTypeURI();
		}
		// getNext returns null once the iterator is exhausted, and the precondition then throws a
		// NullPointerException with this message, so callers must pre-allocate one name per image.
		String imageName = Iterators.getNext(url, null);
		Preconditions.checkNotNull(imageName, "Not enough urls pre-allocated");
		
		
		// Index 0 is the resource URL and index 1 the wrapped resource URL; for name "abc" both
		// end in "/abc". createRequirementModel depends on this order.
		String uris[] = new String[] {
				RRCConstants.Service.Resources.getServiceURI().getRRSFrontingResourceUrl() + "/" + imageName,
				RRCConstants.Service.WrappedResources.getServiceURI().getRRSFrontingResourceUrl() + "/" + imageName
		};
		return uris;
	}
	
	/**
	 * Resolves the project's well-known ArtifactFormat attribute definition and returns the
	 * artifact's value for that definition's URI, or null when the artifact has no such attribute.
	 */
	protected String getFormat(InternalHttpExecutionContext context, Artifact artifact) throws Exception
	{
		IProjectTypeSystem ptp = Activator.getInstance().getProjectTypeSystem(context.getProjectContext(), context.getConfiguration());
		Resource projectScopedArtifactFormatDef = ptp.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
		Attribute attributeIfExists = artifact.getAttributeIfExists(projectScopedArtifactFormatDef.getURI());
		if ( attributeIfExists != null)
		{
			return attributeIfExists.getAttrValue();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Checks link shapes against the link constraints before links are created.
	 */
	private LinkConstraintsUtil linkConstraintsUtil = null;

	/**
	 * Cache of source artifact URI to its artifact type URI.
	 */
	private final Map<String, String> artifactToArtifactTypeMap = new HashMap<String, String>();

	
	/**
	 * Creates one link from sourceURI to each image's resourceURI and returns the Location values
	 * collected; an empty image list creates nothing and returns an empty list.
	 */
	protected List<String> createLinks(InternalHttpExecutionContext context, String sourceURI, String subjectArtifactType, 
			String linkTypeURI, List<RichArtifact.RichTextImage> imgs) throws Exception
	{
		List<String> uris = new ArrayList<String>();

		// The project-internal form of the link type is used both for the constraint check and as
		// the type of every link created.
		String internalUrl = LinkServiceUtil.getLinkTypeInternalURL(linkTypeURI, context.getProjectContext(), context.getConfiguration());
			
		if(linkConstraintsUtil != null && imgs.size() > 0){
			// Only the first image's type is checked; createRequirementModel gives every image in
			// one call the same type from the settings, so a rejection here returns an empty list
			// before any link is made.
			RichArtifact.RichTextImage firstImg = imgs.get(0);
			if(firstImg != null){
				String imageObjectType = firstImg.type;

				boolean allowed = linkConstraintsUtil.getDoesLinkShapeSatisfyConstraints(subjectArtifactType,
																				internalUrl,
																				imageObjectType,
																				context.getRestParams());
				if(!allowed){
					return uris;
				}
			}
		}
		
		for (RichArtifact.RichTextImage element : imgs)
		{
			// Fresh parameters are derived from the context on each pass, so no value from the
			// previous image is reused.
			LinkServiceParams params = context.getParams().as(LinkServiceParams.class); 	
			params.setSource(sourceURI)
				.setTarget(XMLUtil.escapeStringForXML(element.resourceURI))
				.setType(internalUrl)
				.setSubjectElementId(element.id)
				.setSubjectElementLabel(XMLUtil.escapeStringForXML(element.name))
				;
			helper.createLink(params);
			// The Location header is read from the shared response right after each call; when a
			// call sets none, that image adds nothing, so the result can be shorter than imgs.
			Header firstHeader = context.getResponse().getFirstHeader("Location");
			if (firstHeader != null) {
				uris.add(firstHeader.getValue());
			}
		}
		return uris;
	}
	
	/**
	 * @param context
	 * @param targetURI - target URI to associate with. 
	 * @param rootRequirement
	 * @throws Exception
	 */
	protected String createSourceAssociation(InternalHttpExecutionContext context, String targetURI, ParsedRequirement rootRequirement) throws Exception
	{
		// Without a source on the root requirement, or without a configured association link type,
		// no link is attempted and null is returned.
		String sourceURI = rootRequirement.getSrc();
		if (sourceURI == null) {//No source URI, nothing to associate
			return null;
		}
		
		if ( settings.getSourceAssociationLinkTypeURI() == null) {
			return null;
		}
		
		String linkType =  settings.getSourceAssociationLinkTypeURI();
		
		// The source is split into a path with no query or fragment, used as link source and cache
		// key, and a fragment, used as subject element id: ".../res?x=1#p5" gives ".../res" and
		// "p5".
		URIUtil.ParsedURI uri = URIUtil.parse(sourceURI);
		String sourcePath = uri.stripFragment().stripQuery().toString();
		
		String objectType = rootRequirement.getType();
		// The type is cached per source path; only non-null results are stored, so a source
		// without a type is fetched again on every call.
		String subjectArtifactType = artifactToArtifactTypeMap.get(sourcePath);

		if(subjectArtifactType == null){
			// The existing model of the source is loaded and its ofType value is read as the
			// subject's artifact type.
			Model existingModel = RequirementCommandHelper.getExistingModelContent(context.getConfiguration(), sourcePath);
	
			subjectArtifactType = RDFUtil.getValue(existingModel.getResource(sourcePath), RRMType.ofType);
			if(subjectArtifactType != null)
				artifactToArtifactTypeMap.put(sourcePath, subjectArtifactType);
		}
		
		// Unlike createLinks, the configured link type URI is passed to the check and to the link
		// without conversion to the internal URL.
		boolean allowed = linkConstraintsUtil.getDoesLinkShapeSatisfyConstraints(subjectArtifactType,
																		linkType,
																		objectType,
																		context.getRestParams());
		if(!allowed){
			return null;
		}
		
		LinkServiceParams params = context.getParams().as(LinkServiceParams.class); 	
		params.setSource(sourcePath)
			.setTarget(targetURI)
			.setType(linkType)
			.setSubjectElementId(uri.fragment)
			;

		helper.createLink(params);
		// The Location header of the response to createLink is the new link's URI; null is
		// returned when the response sets none.
		Header firstHeader = context.getResponse().getFirstHeader("Location");
		if (firstHeader != null)
			return firstHeader.getValue();
		else
			return null;
	}

	/**
	 * Each matched element is replaced by a fragment of its own children, so text such as heading
	 * list numbers stays in place without its wrapper.
	 */
	private void removeTagsKeepContents(Node node, String... tags) throws Exception {
		for (String tag : tags) {
			// The matches are copied to a list first, so replacing nodes does not disturb the
			// iteration.
			List<Element> list = XPathParser.nodeListToList(XPathParser.findNodes("//" + tag, node));
			for (Element heading : list) {
				DocumentFragment listNumbers = XMLUtil.contents(heading, false);
				heading.getParentNode().replaceChild(listNumbers, heading);
			}
		}
	}

	/**
	 * Unlike removeTagsKeepContents, each matched element is removed together with everything
	 * inside it.
	 */
	protected void removeTags(Node node, String... tags) throws Exception {
		for (String tag : tags) {
			List<Element> list = XPathParser.nodeListToList(XPathParser.findNodes("//" + tag, node));
			for (Element heading : list) {
				heading.getParentNode().removeChild(heading);
			}
		}
	}

	protected RichArtifact createRequirementModel(Iterator<String> imgIds, InternalHttpExecutionContext context, String parentUrl, 
			Node content, ParsedRequirement requirement) throws Exception
	{
		// Heading number wrappers are removed before images are found, so the serialized content
		// holds their text without the wrapper.
		removeTagsKeepContents(content, XHTML_TAGS_PATH);

		List<Element> list = XPathParser.nodeListToList(XPathParser.findNodes("//xhtml:embeddedImage", content));
		List<RichArtifact.RichTextImage> imgs = new ArrayList<RichArtifact.RichTextImage>();
		
		//Images processing
		for (Element element : list)
		{
			// Each embedded image yields a RichTextImage whose data, name, content type and URLs
			// come from the element and from createImage.
			InputStream image = RichTextModel.getData(element); 
			RichArtifact.RichTextImage richImage = new RichArtifact.RichTextImage();
			richImage.data = image;
			richImage.name = RichTextModel.getFileName(element);
			if (richImage.name == null || richImage.name.trim().length() == 0) {
				// Images with a missing or blank file name get a generated name from the instance
				// counter.
				richImage.name = NLS.bind("Image {0}", Integer.valueOf(imgCount++));
			}
			// The id starts with "_" because XML ids may not start with a digit; it is reused as
			// the new element's id and as the subject element id in createLinks.
			richImage.id = "_" + System.nanoTime();
			richImage.contentType = RichTextModel.getContentType(element);
			// Images take the configured image type, or the heading requirement type when none is
			// set.
			richImage.type = settings.getImageURI();
			if (richImage.type == null) {
				richImage.type = settings.getHeadingRequirementTypeURI();
			}
			// Each image consumes one pre-allocated name, so the iterator needs at least as many
			// entries as there are embedded images.
			String[] imageUri = createImage(imgIds, context, parentUrl, image, richImage.name, richImage.contentType);
			richImage.resourceURI = imageUri[0];
			richImage.wrappedResourceURI = imageUri[1];
			
			// EMF, PICT and WMF images are replaced by a download link rather than an inline
			// image; the check compares the content type constants by reference.
			if (richImage.contentType == HttpContentTypes.EMF || richImage.contentType == HttpContentTypes.PICT || richImage.contentType == HttpContentTypes.WMF) {
				//Cannot display this type in the browser. Create a link to the content.
				
				Element link = element.getOwnerDocument().createElement("a");
				link.setAttribute("id", richImage.id);
				link.setTextContent( ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).UnsupportedImageTypeDownloadLink );
			
				// Both the link href and the img src point at the wrapped URL with
				// "accept=none&private=true" appended.
				String href = richImage.wrappedResourceURI+"?accept=none&private=true";
				link.setAttribute("href", href);
				
				element.getParentNode().replaceChild(link, element);
			}
			else {
			
				
				Element img = element.getOwnerDocument().createElement("img");
				//Ensuring that all images will only be treated as attachment
				img.setAttribute("src", richImage.wrappedResourceURI+"?accept=none&private=true");//Make sure the image is not evaluated.
				// The inline style of the embedded image element is carried over to the new img.
				img.setAttribute("style", element.getAttribute("style"));
				img.setAttribute("alt", "");
				img.setAttribute("id", richImage.id);
				element.getParentNode().replaceChild(img, element);
			}
			imgs.add(richImage);
		}
		
		// The rich artifact gets a newly generated UUID as its identifier.
		RichArtifact richArtifact = new RichArtifact(UUID.generate().getUuidValue());
		
		// The content is serialized after every replacement, so the model holds the new img and a
		// elements instead of the embedded images.
		Model model = RequirementsUtil.createModelAndTransferProperties(context, null, null, parentUrl, context.getConfiguration(), null, XMLUtil.serializeXHTML(content), requirement.getType());
		
		// The artifact is read from the model under the placeholder URI, since its real URI does
		// not yet exist.
		Artifact artifact = Artifact.fromModel(model, getArtifactPlaceholder());//Placeholder URI
		richArtifact.artifact = artifact;
		richArtifact.image = imgs;
		return richArtifact;
	}
	protected String getArtifactPlaceholder() {
		return Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Resources.getName() + "/placeholder";
	}

	/**
	 * Joins the escaped text of every text node outside script and style elements and reports
	 * whether anything but whitespace remains.
	 */
	protected boolean hasText(Node content) {
		StringBuilder buffer = new StringBuilder();
		NodeList nodes = XPathParser.findNodes("//text()[not(ancestor::script)][not(ancestor::style)]", content); 
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			String textContent = node.getTextContent();
			buffer.append(XMLUtil.escapeStringForXML(textContent));
		}
		if ( buffer.toString().trim().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Rebuilds the content as a single paragraph inside an XHTML div, keeping only text nodes and
	 * xhtml img elements in document order, so other markup such as spans or emphasis is dropped.
	 */
	protected String sanitizeHeadingNode(Node content) {
		NodeList nodes = XPathParser.findNodes("//text()[not(ancestor::script)][not(ancestor::style)] | //xhtml:img", content); 
		Node firstNode = nodes.getLength() > 0 ? nodes.item(0) : null;
		String dirAttributeValue = null;
		if (firstNode != null) {
			// The paragraph direction comes from the first collected node, searched through its
			// ancestors.
			dirAttributeValue = getDirAttribute(firstNode);
		}

		StringBuilder buffer = new StringBuilder(""+
"<" + "div xmlns=\"http://www.w3.org/1999/xhtml\">" + "\r\n" +
"<" + "p dir=\"" + dirAttributeValue + "\" id=\"_" + System.nanoTime() + "\">");
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			buffer.append(XMLUtil.serializeXHTML(node));
		}
		buffer.append(""+
"<" + "/p>" + "\r\n" +
"<" + "/div>");
		return buffer.toString();
	}
	
	/**
	 * Walks from the node up through its parents and returns the first "dir" attribute found, or
	 * "ltr" when no node on the path has one; text nodes have no attributes and are skipped.
	 */
	private static String getDirAttribute(Node searchedNode) {
		Preconditions.checkArgument(searchedNode != null);
		
		String dirValue = null;
		Node currentNode = searchedNode;
		while(currentNode != null && dirValue == null) {
			NamedNodeMap attributes = currentNode.getAttributes();
			if (attributes != null) {
				// A null namespace matches only a "dir" attribute with no namespace.
				Node namedItem = attributes.getNamedItemNS(null, "dir");
				if (namedItem != null) {
					dirValue = namedItem.getNodeValue();
				}
			}
			currentNode = currentNode.getParentNode();
		}
		
		if (dirValue == null) {
			dirValue = "ltr";
		}
		
		return dirValue;
		
	}

	/**
	 * Creates the comments attached to the elements with an id in the content and
	 * records the created comment locations on the rich artifact.
	 * @param context
	 * @param parentUrl
	 * @param requirement
	 * @param artifactUri
	 * @param richArtifact
	 * @param content
	 * @throws XPathExpressionException
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws UnsupportedEncodingException
	 * @throws Exception
	 */
	protected void persistComments(InternalHttpExecutionContext context, String parentUrl, ParsedRequirement requirement, String artifactUri, RichArtifact richArtifact, Node content) throws XPathExpressionException, ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedEncodingException, Exception
	{
		// Every element carrying an id is checked for comments the parser attached to that id;
		// each comment is created against artifactUri and its Location is added to the rich
		// artifact.
		NodeList nodes = XPathParser.findNodes("//*[@id]", content);
		for( int i = 0; i < nodes.getLength(); i++ )
		{
			Element node = (Element) nodes.item(i);
			String id = node.getAttribute("id");
			Collection<Element> list = requirement.getCommentForRichTextId(id);
			// Ids with no attached comments are skipped.
			if ( list == null )
			{
				continue;
			}
			for( Iterator<Element> it = list.iterator(); it.hasNext(); )
			{
				Element comment = it.next();
				CommentsUtil.createComment(artifactUri, parentUrl, context, comment);
				Header firstHeader = context.getResponse().getFirstHeader("Location");
				if (firstHeader != null) {
					richArtifact.comments.add(firstHeader.getValue());
				}
			}
		}
	}
	
	/**
	 * Builds a model for a placeholder artifact whose format attribute value is the
	 * WrapperResource format and whose title is the given title or "" when null.
	 */
	protected Model createWrappedModel(InternalHttpExecutionContext fakeContext, String title, String resourceURI)
	{
		try
		{
			Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();
			//create a spec compliant resource model
			String resourceURL = Config.getInstance().getRDMFrontSideURL()+"/"+RRCConstants.Service.Resources.getName()+"/"+"placeholder";
			Resource wrapperResource = wrapperResourceModel.createResource(resourceURL, RRMRequirements.artifactType);// Create the artifact uri to be used as a placeholder
		
			//initialize the type system
			IProjectTypeSystemProvider ptsprovider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
			
			IProjectTypeSystem ptp = ptsprovider.getProjectTypesystem(fakeContext.getProjectContext(), fakeContext.getConfiguration());
			
			Resource projectScopedArtifactFormatDef = ptp.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
			Resource projectScopedArticatFormatsValue = ptp.getWellKnownArtifactFormat(RRMType.ArtifactFormats.WrapperResource);
			Resource projectScopedTitleAttrDef = ptp.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title);
			
			//create the wrapper resource's artifact format attrval and add it to the model
			Resource hasAttrValResource = wrapperResourceModel.createResource();
			wrapperResource.addProperty(RRMRequirements.hasAttrVal, hasAttrValResource);
			hasAttrValResource.addProperty(RRMRequirements.hasAttrDef, projectScopedArtifactFormatDef);
			hasAttrValResource.addProperty(RDF.value, projectScopedArticatFormatsValue);
			
			//create the wrapper resource's title attrval and add it to the model
			hasAttrValResource = wrapperResourceModel.createResource();
			wrapperResource.addProperty(RRMRequirements.hasAttrVal, hasAttrValResource);
			hasAttrValResource.addProperty(RRMRequirements.hasAttrDef, projectScopedTitleAttrDef);
			hasAttrValResource.addProperty(RDF.value, title == null ? "" : title);
			
			// The project's default attribute values are added after the format and title values.
			RequirementsUtil.addDefaultAttributeValuesToArtifactModel(ptp, wrapperResourceModel, resourceURL, resourceURI);
			
			// The ofType property is set only when a resourceURI is given.
			if(resourceURI != null){
				wrapperResource.addProperty(RRMRequirements.ofType, wrapperResourceModel.createResource(resourceURI));
			}
			return wrapperResourceModel;
		}catch(Exception e)
		{
			// Throwables.propagate rethrows runtime exceptions as they are and wraps checked ones
			// in a RuntimeException, so callers see only unchecked exceptions.
			throw Throwables.propagate(e);
		}
	}
	
}
