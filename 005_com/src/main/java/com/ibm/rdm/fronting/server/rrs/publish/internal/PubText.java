package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.rrs.embeddeddocumentrenderer.IEmbeddedDocumentRenderer;
import com.ibm.rdm.fronting.server.rrs.publish.PublishMessages;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.rrs.publish.utils.ReportingConfiguration;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.embeddeddocuments.EmbeddedDocumentsUtils;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectAreaService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/* This class contains the processing for the publish of Text elements.
 */

public class PubText extends PubResourceBase {

  /** Adds the text namespace to the data source.
   */
  @Override
  public void addMoreNameSpaces(PubElement datasource) {
    datasource.addAttribute("xmlns:text", "http://galbenia.net/xmlns/alm/rm/text/v0.1");
  }

	@Override
	public void doContent(PubElement artifact, PubResourceContext context, int artifactCount, Document srcDom, String rdmURIBase) throws Exception {
		// The content is built before createDiv is called for the same resource path.
		doContent(
				context, 
				artifact, 
				artifactCount, 
				srcDom, 
				PubType.TEXT.singular.toLowerCase(), //$NON-NLS-1$ 
				PubType.TEXT.singular.toLowerCase(), //$NON-NLS-1$ 
				"/resources/resource", //$NON-NLS-1$ 
				PubType.TEXT.singular.toLowerCase(), //$NON-NLS-1$ 
				PubType.TEXT.singular.toLowerCase(), //$NON-NLS-1$ 
				rdmURIBase);		createDiv(srcDom, PubType.TEXT, artifactCount, "/resources/resource"); //$NON-NLS-1$
	}
  
  /**
   * -1 means no maximum width, so embedded images are not scaled.
   */
  public void embeddArtifacts(PubElement datasource, PubResourceContext context, Document document) {
    // default image max width value is passed as -1 to this method
    embeddArtifacts(datasource, context, document, -1);
  }
  /**
   * Used to embedd artifacts into other artifacts like embedded terms
   * 
   * @param datasource
   *          - the publish element whose links to embedded artifacts are resolved
   * @param context
   *          - the context - which describes the scope of the publish
   * @param document
   *          - the source document used when loading the embedded artifacts
   * @param imageMaxWidth
   *          - the default maximum width to consider for embedded images
   */
  public void embeddArtifacts(PubElement datasource, PubResourceContext context, Document document, int imageMaxWidth) {
    
    NodeList list = PublishServiceUtil.xPathQuery(datasource.getDocument(), "//*[local-name()='a']"); //$NON-NLS-1$
    for (int i = 0; i < list.getLength(); i++) {
      String id = null;
      try {
        Node node = list.item(i);
        if (node.getAttributes().getNamedItem("class") != null && node.getAttributes().getNamedItem("class").getTextContent().equals("embedded"))
        { //found an embedded artifact
          String hrefURI = node.getAttributes().getNamedItem("href").getTextContent();
          // the artifact id is the last segment of the uri
          id = hrefURI.substring(hrefURI.lastIndexOf("/") + 1);
          // determine the embed style from the enclosing span
          Node parent = node.getParentNode();
          EmbedStyle embedStyle = null;
          // The style is read only from an enclosing span whose class string equals one of the
          // EmbedStyle values exactly; anything else falls back to CONTENT.
          if(parent.getNodeName().equalsIgnoreCase("span")){
            Node attrs = parent.getAttributes().getNamedItem("class");
            if(attrs != null){
              embedStyle = EmbedStyle.getEmbedStyle(attrs.getNodeValue());
            }
          }
          if(embedStyle == null){
            embedStyle = EmbedStyle.CONTENT;
          }
          
          // if this document does not have a context project,
          // we need to load the project for the artifact we want to embed
          String resourceProjectUrl = context.getContextProjectUrl();
          if(CharUtil.isNullOrBlank(resourceProjectUrl)) {
            resourceProjectUrl = context.getResourceProject(hrefURI);
          }
          
          if(CharUtil.isNullOrBlank(resourceProjectUrl) && !CharUtil.isNullOrBlank(context.getContextConfiguration().getLocalUri())){
            // load the project from the configuration context instead
            IConfigurationCacheService configService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
            resourceProjectUrl = configService.findProjectForConfiguration(context.getContextConfiguration().getLocalUri());
          }

          // Forced global only when the project is found, has configuration management off, and
          // the context configuration is the global default; otherwise the describe uses the
          // context configuration.
          boolean forceGlobal = false;

          if (resourceProjectUrl != null) {
            boolean isImplicitGC = ProjectAreaService.isCMEnabled(resourceProjectUrl);
            // if configuration management is not enabled for this project,
            // force the global default when the context configuration is the global default
            if (!isImplicitGC) {
              ReportingConfiguration baseConfig = context.getContextConfiguration();
              forceGlobal = (baseConfig != null && baseConfig.isGlobalDefault());
            }
          }

          PubResourceContext.DescribeInfo artifactInfo = context.getDescribeInfo(
              id, true, false, forceGlobal
              );
          if (artifactInfo != null) // the describe succeeded
          {
            Element div = null;
            // A titled wrapper is built when titles are shown or the embed is minimized; a
            // minimized embed gets no content below unless maximized display is on.
            if(context.showEmbedTitles() || embedStyle == EmbedStyle.MINIMIZED){
              //We need a div for the Title to live in
              div = node.getOwnerDocument().createElement("div");
              //Build a link to the Embedded Artifact and set the title as content
              Element link = node.getOwnerDocument().createElement("a");
              link.setAttribute("href", PublishServiceUtil.removeDefaultPort(artifactInfo.uri));
              link.setTextContent(artifactInfo.identifier + ": " + artifactInfo.title);
              //Append the newly created Link to the div
              div.appendChild(link);
            }else{
              // no title shown, a span is enough
              div = node.getOwnerDocument().createElement("span");
            }
            //Append the newly created DIV to the parent of the a node
            node.getParentNode().appendChild(div);

            // Only the diagram, storyboard and widget types fall through to the image rendering
            // after the switch; every "break embedding" leaves this labeled block and skips that
            // image.
            embedding:
            if(context.showEmbedMaximized() && (embedStyle == EmbedStyle.MAXIMIZED || embedStyle == EmbedStyle.CONTENT)){
              PubElement artifact = new PubElement("embeddedContent"); //$NON-NLS-1$
              PubType type = PubType.searchType(artifactInfo.format);
              if (type == null) {
                PublishService.logger.debug("Incompatible format found: " + artifactInfo.format); //$NON-NLS-1$
                // An unknown format is treated as DEFINITIONS, which the switch sends to the
                // default thumbnail-or-link handling.
                type = PubType.DEFINITIONS;
              }
              String params = ""; //$NON-NLS-1$
              switch (type) {
              case BUSINESSPROCESSDIAGRAM:
              case USECASEDIAGRAM:
              case UISKETCH:
              case SCREENFLOW:
              case SIMPLEFLOWDIAGRAM:
              case UIPART:
              case WIDGET:
                params = ""; //$NON-NLS-1$
                break;
              case STORYBOARD:
                params = "&storyboardFrameIndex=0"; //$NON-NLS-1$
                break;
              case COLLECTION: {
                  URLDisector url = new URLDisector(Config.getInstance().getRDMFrontSideURL() + "?collectionURI=" + id); //$NON-NLS-1$
                  url = LegacyPublishService.createCollectionUrl(context, url);
                  String[] ids = url.getValues("resourceURI"); //$NON-NLS-1$
                  if (ids.length > 0) {
                    Element ul = node.getOwnerDocument().createElement("ul");
                    Map<String, PubResourceContext.DescribeInfo> rdmMap = context.describe(Arrays.asList(ids));
                    List<Node> elementsList = new ArrayList<Node>();
                    for(int id1 = 0; id1 < ids.length; id1++){
                      PubResourceContext.DescribeInfo linkInfo = rdmMap.get(ids[id1]);
                      // Resources the describe did not return are logged and left out of the list
                      // rather than failing the whole collection.
                      if (linkInfo == null) {
                        PublishService.logger.error(NLS.bind(((PublishMessages) RRSNLS.getNLS(PublishMessages.class)).Load_Embed_Artifact_From_Collection_failed, ids[id1], id));
                        continue;
                      }
                      Element link = node.getOwnerDocument().createElement("a");
                      link.setAttribute("href", PublishServiceUtil.removeDefaultPort(linkInfo.uri));
                      link.setTextContent(linkInfo.identifier + ": " + linkInfo.title);
                      elementsList.add(link);
                    }
                    Node[] e = new Node[elementsList.size()];
                    e = elementsList.toArray(e);
                    // Orders by the numeric identifier before ":" in "identifier: title". A
                    // non-numeric identifier throws, which ends this anchor in the outer catch and
                    // leaves the original link in place.
                    Arrays.sort(e, new LinkNodesComparator());
                    for (Node embeddNode : e) {
                      Element li = node.getOwnerDocument().createElement("li");
                      li.appendChild(embeddNode);
                      ul.appendChild(li);
                    }
                    div.appendChild(ul);
                  }
                }
                break embedding;
              case TERM:
              case TEXT:
                // need to embed text related elements
                Document embeddedDoc = null;
                // The embedded id is harvested first so that getResource can load it; the nested
                // doContent then renders it into the separate embeddedContent element.
                context.startHarvesting(new String[] { id }, true, forceGlobal);
                embeddedDoc = LegacyPublishService.getResource(context, id, true, document, false, true, true);
                doContent(artifact, context, 0, embeddedDoc, id);

                // Only the first rendered div is moved into this document; it is adopted because
                // it belongs to another document.
                NodeList content = PublishServiceUtil.xPathQuery(artifact.getDocument(), "//*[local-name()='div']"); //$NON-NLS-1$
                if (content != null && content.item(0) != null) {
                	Node a;
                  //The embedded content should be treated with specific styling and so we need the class attribute to be copied
                  if (context.showEmbedTitles() || context.showEmbedMaximized() || embedStyle == EmbedStyle.MAXIMIZED || embedStyle == EmbedStyle.CONTENT) {
                    // in maximized mode - embed the div as is
                    a = node.getOwnerDocument().adoptNode(content.item(0));
                  } else {
                    // extract the span containing the content 
                    Node contentSpan = content.item(0).getFirstChild().getChildNodes().item(1);
                    // extract the text value
                    String contentValue = contentSpan.getFirstChild().getNodeValue();
                    // and use that value in a span
                    Element span = node.getOwnerDocument().createElement("span");
                    span.setTextContent(contentValue);
                    a = node.getOwnerDocument().adoptNode(span);
                  }
                  div.appendChild(a);
                }
                break embedding;
              default:
              {
                // use a thumbnail if a renderer is available, otherwise possibly a link
                boolean linkEmbedded = context.showEmbedTitles() || !context.showEmbedMaximized();
                try {
                  String embeddedArtfactUri = artifactInfo.uri;
                  if (embeddedArtfactUri != null) {
                    // initialize rendering parameters based on the associated resource Id
                    embeddedArtfactUri = URLEncoder.encode(PublishServiceUtil.removeDefaultPort(embeddedArtfactUri), "UTF-8"); //$NON-NLS-1$
                    StringBuilder imageUrl = new StringBuilder(Config.getInstance().getRDMFrontSideURL());
                    imageUrl.append("/").append(RRCConstants.Service.EmbeddedDocuments.getName()); //$NON-NLS-1$ 
                    imageUrl.append("/image?resourceRevisionURL=").append(embeddedArtfactUri); //$NON-NLS-1$
                    ReportingConfiguration configuration = artifactInfo.configuration;
                    // obtain and configure provider storage params
                    StorageParams storageParams = (StorageParams) context.getExecutionContext().getRestParams().init(new StorageParams());
                    // each artifact may be from a different project,
                    // so set the project scope per that artifact's project
                    String oslcUri =  context.getResourceProject(artifactInfo.uri);
                    storageParams.setProjectContext(oslcUri);
                    // for the global default, use the default configuration of that imaged artifact's project
                    if (configuration.isGlobalDefault()) {
                      configuration = context.getDefaultConfiguration(oslcUri);
                    }
                    // Skipped when the project has no default configuration, so the storage
                    // parameters keep only the project context.
                    if(configuration != null){
                      configuration.apply(storageParams);
                    }
                    // append to the imageURL
                    imageUrl.append("&accept=*&private=true"); //$NON-NLS-1$
                    // Try to check if an embedded renderer exists for the
                    // embedded document
                    IEmbeddedDocumentRenderer renderer = null;
                    // Any Throwable, errors included, only means no thumbnail; the plain link
                    // fallback still applies.
                    try
                    {
                      renderer = EmbeddedDocumentsUtils.getImageRenderer(storageParams, artifactInfo.uri);
                    } catch (Throwable t)
                    {
                      // no renderer available for the embedded document
                      PublishService.logger.warn("Renderer error: "+ t.getMessage()); //$NON-NLS-1$
                    }
                    if(renderer != null && renderer.getEmbeddedDocumentHelper().isMIMETypeSupportedForResource(storageParams, artifactInfo.uri)){
                      // there is a renderer, we can render a thumbnail for that embedded artifact
                      Element a = null;
                      // need to see if the thumbnail should link to the Embedded Artifact or not
                      if (Config.getInstance().addLinksToTheReportEmbeddedImages()) {
                        // link the thumbnail to the embedded artifact
                        Element br = div.getOwnerDocument().createElement("br"); //  //$NON-NLS-1$
                        div.appendChild(br);
                        a = node.getOwnerDocument().createElement("a"); //$NON-NLS-1$
                        a.setAttribute("href", PublishServiceUtil.removeDefaultPort(artifactInfo.uri));
                        div.appendChild(a);
                      }
                      Element img = div.getOwnerDocument().createElement("img"); //  //$NON-NLS-1$
                      img.setAttribute("src", imageUrl.toString());
                      img.setAttribute("alt", artifactInfo.title + " " + artifactInfo.format);
                      if (a != null) {
                        a.appendChild(img);
                      } else {
                        div.appendChild(img);
                      }
                      //Image support -> don't link it
                      linkEmbedded = false;
                    }
                  }
                } catch(Exception e){
                  // Any failure while building the thumbnail is logged, and the link below is
                  // still added if linkEmbedded is set.
                  PublishService.logger.warn(e);
                }
                if (linkEmbedded) {
                  Element link = node.getOwnerDocument().createElement("a");
                  // Links to the original href, not the described URI, and shows only the title.
                  link.setAttribute("href", PublishServiceUtil.removeDefaultPort(hrefURI));
                  link.setTextContent(artifactInfo.title);
                  div.appendChild(link);
                }
                break embedding;
              } // end default case
              }
              // Reached only by the types that just break out of the switch; params is empty for
              // all of them except the storyboard, which asks for frame 0.
              String url = context.generateImageRendering(artifactInfo) + params;
              // append scaling width and height to the URL
              if (imageMaxWidth > 0) {
                url += "&width=" + imageMaxWidth;
                url += "&height=" + imageMaxWidth;
              }
              Element embeddedImage = node.getOwnerDocument().createElement("img"); //  //$NON-NLS-1$
              embeddedImage.setAttribute("src", PublishServiceUtil.removeDefaultPort(url));
              embeddedImage.setAttribute("alt", artifactInfo.title + " " + artifactInfo.format);
              div.appendChild(embeddedImage);
            }
          }

          // remove the embedded link
          node.getParentNode().removeChild(node);
        }

      } catch (Exception e) {
        // A failure on one anchor is logged and the loop goes on with the next; the failed anchor
        // is not removed.
        PublishService.logger.error(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).PreviewRequirementsTask_error_loading_embed, id));
      }

    }

  }
  /**
   * Each value is the full class attribute of the enclosing span, so the tokens must match in this
   * order and spacing.
   */
  enum EmbedStyle{
    CONTENT("showContent com-ibm-rdm-editor-EmbeddedResourceDecorator"),
    MINIMIZED("com-ibm-rdm-editor-EmbeddedResourceDecorator minimised"),
    MAXIMIZED("com-ibm-rdm-editor-EmbeddedResourceDecorator maximised");
    private String classValue = "";
    EmbedStyle(String classValue){
      this.classValue = classValue;
    }
    public static EmbedStyle getEmbedStyle(String classValue){
      for(EmbedStyle style:EmbedStyle.values()){
        if(style.classValue.equals(classValue)){
          return style;
        }
      }
      // Unknown class values give null, which the caller treats as CONTENT.
      return null;
    }
  }

  /**
   * Expects each node's first child text to start with an integer identifier followed by ":", as
   * built for collection links.
   */
  private class LinkNodesComparator implements Comparator<Node> {

    @Override
    public int compare(Node node1, Node node2) {
      String title1 = node1.getFirstChild().getTextContent();
      String title2 = node2.getFirstChild().getTextContent();
      int id1 = Integer.parseInt(title1.substring(0, title1.indexOf(":")));
      int id2 = Integer.parseInt(title2.substring(0, title2.indexOf(":")));
      if (id1 > id2) {
        return 1;
      } else if (id1 < id2) {
        return -1;
      }
      return 0;
    }
  }
}
