/*
 * Replaces each anchor with class "embedded" in a published text artifact's XHTML with an inline
 * rendering of the artifact it points to. For each such anchor, embeddArtifacts reads the display
 * style from the enclosing span's class through EmbedStyle, then fetches the target's DescribeInfo
 * from the shared PubResourceContext. It then builds a span holding an optional title link and
 * content chosen by the target's PubType. Text and terms are published again through doContent and
 * their first div is moved in. Collections become a bullet list sorted by LinkNodesComparator,
 * diagram-like types become an img of their rendering, and other formats try an image renderer
 * before falling back to a plain link. Each anchor is handled in its own try, so a failure is
 * logged and the rest still run.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.rrs.embeddeddocumentrenderer.IEmbeddedDocumentRenderer;
import com.ibm.rdm.fronting.server.rrs.publish.PublishMessages;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.rrs.publish.utils.DescribeInfo;
import com.ibm.rdm.fronting.server.rrs.publish.utils.ReportingConfiguration;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.embeddeddocuments.EmbeddedDocumentsUtils;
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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PubText extends PubResourceBase {
	
	@Override
	public void addMoreNameSpaces(PubElement datasource) {
       // Declares the text namespace prefix on the datasource element so that text-typed content
       // in the published output resolves to it.
       datasource.addAttribute("xmlns:text", "http://galbenia.net/xmlns/alm/rm/text/v0.1");
	}


	@Override
	public void doContent(PubElement artifact, PubResourceContext context, int revision, Document d, String id) throws Exception
	{
		// Delegates to the inherited overload with the text type's lower-case name for its name
		// arguments and the /resources/resource path, then adds the div for the same path;
		// createDiv runs after the content is in place.
		doContent(context, artifact, revision, d, PubType.TEXT.singular.toLowerCase(), PubType.TEXT.singular.toLowerCase(),
				 "/resources/resource", PubType.TEXT.singular.toLowerCase(), PubType.TEXT.singular.toLowerCase(), id);
		createDiv(d, PubType.TEXT, revision, "/resources/resource");
	}

	/**
	 * Embedded artifact processing
	 *
	 */
	public void embeddArtifacts(PubElement parent, PubResourceContext context, Document src) {
		// Passes -1 because only a positive width adds size parameters to rendering URLs, so this
		// overload never limits image size.
		embeddArtifacts(parent, context, src, -1);
	}
	

	@SuppressWarnings("deprecation")
	public void embeddArtifacts(PubElement parent, PubResourceContext context, Document src, int imageMaxWidth) {

        // Matching on local-name() finds anchors whether or not the XHTML elements carry a
        // namespace.
        NodeList links = PublishServiceUtil.xPathQuery(parent.getDocument(), "//*[local-name()='a']");

        for (int index = 0; index < links.getLength(); ++index) {
        	// Declared outside the try so the catch can put the slug in its log message; it is
        	// still null if the failure happens before the slug is read.
        	String id = null;
        	try {
	            Node link = links.item(index);
	            if (link.getAttributes().getNamedItem("class") != null && link.getAttributes().getNamedItem("class").getTextContent().equals("embedded")) {
	                String href = link.getAttributes().getNamedItem("href").getTextContent();     
	                id = PublishServiceUtil.getSlug(href);
	                
	                Node parentNode = link.getParentNode();
	                
	                //Find out which view should be displayed for the embedded content
	                EmbedStyle embedStyle = null;
	            	// Only a span parent can set the style, and only when its class matches an
	            	// EmbedStyle string exactly; anything else falls back to CONTENT.
	            	if (parentNode.getNodeName().equalsIgnoreCase("span")) {
	            		Node classNode = parentNode.getAttributes().getNamedItem("class");
	            		if (classNode != null) {
							embedStyle = EmbedStyle.getEmbedStyle(classNode.getNodeValue());
						}
	            	}
	            	if (embedStyle == null) {
	            		embedStyle = EmbedStyle.CONTENT;
	            	}
	                
	                // A null DescribeInfo skips all rendering, but the original anchor is still
	                // removed below, so the reference vanishes from the output.
	                DescribeInfo info = context.getDescribeInfo(id, true);

	                if (info != null) {	                
		                Element embeds;
		                
		                // Both branches create the wrapper span; the title link "identifier:
		                // title" is added unless titles are hidden and the style is not MINIMIZED,
		                // so a minimized embed always keeps its link.
		                if (!context.showEmbedTitles() && (embedStyle != EmbedStyle.MINIMIZED)) {
		                	embeds = link.getOwnerDocument().createElement("span");
		                } else {
		                	embeds = link.getOwnerDocument().createElement("span");
			                Element linkNode = link.getOwnerDocument().createElement("a");
			                linkNode.setAttribute("href", PublishServiceUtil.removeDefaultPort(info.uri));
			                linkNode.setTextContent(info.identifier + ": " + info.title);
			                embeds.appendChild(linkNode);		                	
		                }
		                
			                // Copies the style attribute of the wrapper around the span (the
			                // anchor's grandparent) so the embed keeps its layout.
			                NamedNodeMap styleMap = parentNode.getParentNode().getAttributes();
	                	if ( styleMap.getNamedItem("style") != null) {
	                		embeds.setAttribute("style",styleMap.getNamedItem("style").getNodeValue());
	                	}
	                	
		                // The wrapper is appended after the anchor in the same parent, and the
		                // anchor is removed at the end, so the wrapper effectively takes its place
		                // at the end of that parent's children.
		                link.getParentNode().appendChild(embeds);
		                		                
		                // Content is embedded for MAXIMIZED and CONTENT, and for MINIMIZED only
		                // when the context asks for maximized embeds; otherwise the span keeps
		                // just its title link.
		                if (embedStyle == EmbedStyle.MAXIMIZED ||
		                		(context.showEmbedMaximized() && embedStyle == EmbedStyle.MINIMIZED) ||
		                		embedStyle == EmbedStyle.CONTENT) {
			                PubElement dr = new PubElement("embeddedContent");
			                
			                // An unknown format falls back to DEFINITIONS, which has no case of
			                // its own and so takes the default image-or-link branch.
			                PubType pubType = PubType.searchType(info.format);
			                if (pubType == null) {
			                	PublishService.logger.debug("Incompatible format found: " + info.format);
			                	pubType = PubType.DEFINITIONS;
			                }
			                
			                String storyboardFrame = "";
			                switch (pubType) {
			                    case TEXT:
			                    case TERM: {
			                    	Document doc = null;
			                    	// Harvesting starts for this one id before the resource is
			                    	// fetched and published recursively into the scratch element
			                    	// dr.
			                    	context.startHarvesting(new String[]{id});
			                        doc = LegacyPublishService.getResource( context, id, true, src, false, true, true);
			                		doContent(dr, context, 0, doc, id);

			                		NodeList links2 = PublishServiceUtil.xPathQuery(dr.getDocument(), "//*[local-name()='div']");
			                		
			                		if (links2 != null && links2.item(0) != null) {	
			                			Node toAppend;

			                			if (!context.showEmbedTitles() && (!context.showEmbedMaximized() &&
			                				    (embedStyle != EmbedStyle.MAXIMIZED) &&	(embedStyle != EmbedStyle.CONTENT) )) {
			            			                Node node = links2.item(0).getFirstChild().getChildNodes().item(1);
			            			                String content = node.getFirstChild().getNodeValue();
			            			                Element linkNode1 = link.getOwnerDocument().createElement("span");
			            			                linkNode1.setTextContent(content);
			            			                toAppend = link.getOwnerDocument().adoptNode(linkNode1);
			            			        
			                			} else {
			            			        // adoptNode moves the div from dr's document into the
			            			        // anchor's document; appending a node owned by another
			            			        // DOM document would fail.
			            			        toAppend = link.getOwnerDocument().adoptNode(links2.item(0));
			                			}
			                			
			                            embeds.appendChild(toAppend);
			                		}		                		
			                        break;
			                    }
		                    
			                    case COLLECTION:	{
			                    	// A null or empty member list leaves the wrapper with only its
			                    	// title link, if any.
			                    	List<String> collar = context.getRequestFilters().getCollectionMembers(new String[]{id});
			                    	if (collar == null || collar.isEmpty()) {
			                    		break;
			                    	}
			                        Element embeds1 = link.getOwnerDocument().createElement("ul");
			                        // Describes all members in one call using the embedding link's
			                        // project; members absent from the result are logged and
			                        // skipped rather than aborting the list.
			                        Map<String, DescribeInfo> artifactsInfo = context.bulkDescribe(collar, context.getResourceProject(href) );
			                        
			                        List<Node> nodes = new ArrayList<Node>();
			                        for(int cIndex = 0; cIndex < collar.size(); cIndex++){
			                        	DescribeInfo artInfo = artifactsInfo.get(collar.get(cIndex));

			                        	if (artInfo == null) {
			                            	PublishService.logger.error(NLS.bind(RRSNLS.getNLS(PublishMessages.class).Load_Embed_Artifact_From_Collection_failed, collar.get(cIndex), id)); 
			                            	continue;
			                            }
			                        	Element linkNode = link.getOwnerDocument().createElement("a");
			            	            linkNode.setAttribute("href", PublishServiceUtil.removeDefaultPort(artInfo.uri));
			            	            linkNode.setTextContent(artInfo.identifier + ": " + artInfo.title);
			                            nodes.add(linkNode);
			                        }
			                        Node[] nodeArrayToSort = new Node[nodes.size()];
			                        nodeArrayToSort = nodes.toArray(nodeArrayToSort);
			                        // Sort the links by their numeric identifier
			                        Arrays.sort(nodeArrayToSort, new LinkNodesComparator());
			                        Node[] sortedNodes = nodeArrayToSort;
			                        for ( Node sortedNode : sortedNodes ) {
			                        	Element bulletNode = link.getOwnerDocument().createElement("li");
			            	            bulletNode.appendChild(sortedNode);
			            	            embeds1.appendChild(bulletNode);
			            	        }

		                            embeds.appendChild(embeds1);
		                            break;
		                    	}

			                    default: {

			                    	// Attempt to embed an image
			                    	boolean useDefaultLink = context.showEmbedTitles() || !context.showEmbedMaximized();
			                    	try {
			                    		if (info.uri != null) {
			                    			// The revision URL is URL-encoded because it becomes a
			                    			// query parameter of the embedded-documents image
			                    			// service URL.
			                    			String encodedUrl = URLEncoder.encode(PublishServiceUtil.removeDefaultPort(info.uri), "UTF-8");
			                    			StringBuilder embeddedImagePath = new StringBuilder( Config.getInstance().getRDMFrontSideURL());
						                    embeddedImagePath.append("/").append(RRCConstants.Service.EmbeddedDocuments.getFrontingName());
						                    embeddedImagePath.append("/image?resourceRevisionURL=").append(encodedUrl);
						                    
	
			                                ReportingConfiguration configuration = info.configuration;
			                                // StorageParams is built from the request's REST
			                                // parameters and given the embedded resource's
			                                // project, which the renderer lookup needs.
			                                StorageParams uiParams = (StorageParams) context.getExecutionContext().getRestParams().init(new StorageParams());
			                                String embeddedResourceProject = context.getResourceProject(info.uri); // project prefix needed when obtaining renderer
			                                uiParams.setProjectContext(embeddedResourceProject);
			                                // A configuration marked global default is replaced
			                                // with the default configuration of the embedded
			                                // resource's project before it is applied to the
			                                // parameters.
			                                if (configuration.isGlobalDefault()) {
			                                	configuration = context.getDefaultConfiguration(embeddedResourceProject);

			                                }
			                                
			                                embeddedImagePath.append("&accept=*&private=true");			                    
			        					

			                    			if (configuration != null){
			                                	configuration.apply(uiParams);			                									
			                    			}
			                				IEmbeddedDocumentRenderer imageRenderer = null;
			                				// Renderer lookup failures, including Errors, are only
			                				// logged; a null renderer means the default link is
			                				// used.
			                				try {
			                					imageRenderer = EmbeddedDocumentsUtils.getImageRenderer(uiParams, info.uri);
			                				}catch(Throwable e){
			                					PublishService.logger.warn("Renderer error: " + e.getMessage());
			                				}
	
			                				if( imageRenderer != null && imageRenderer.getEmbeddedDocumentHelper().isMIMETypeSupportedForResource(uiParams, info.uri) ){

				        					    // When the server setting is on, the img is wrapped
				        					    // in an anchor to the resource after a line break so
				        					    // readers can open it.
				        					    boolean provideLinkForEmbeddedRenderings = Config.getInstance().addLinksToTheReportEmbeddedImages();
				        					    Element linkToEmbedded = null;
				        					    if (provideLinkForEmbeddedRenderings){
				        						    embeds.appendChild( embeds.getOwnerDocument().createElement("br") );
				        					    	linkToEmbedded = link.getOwnerDocument().createElement("a");
				        					    	linkToEmbedded.setAttribute("href", PublishServiceUtil.removeDefaultPort(info.uri) );
				        					    	embeds.appendChild( linkToEmbedded );
				        						}
				        					    
				        			    		Element embeddedImageNode = embeds.getOwnerDocument().createElement("img");
				        			    		embeddedImageNode.setAttribute("src", embeddedImagePath.toString() );
				        			    		embeddedImageNode.setAttribute("alt", info.title + " " + info.format);
				        			    		if (linkToEmbedded != null) {
				        			    			linkToEmbedded.appendChild(embeddedImageNode);
				        			    		} else {
				        			    			embeds.appendChild(embeddedImageNode);
				        			    		}
				        			    		useDefaultLink = false;			                    			
				        			    	}
	
			                    		}
			                    	}
		                            catch(Exception e) {
												// Any failure while building the image is logged as
												// a warning and control falls through to the default
												// link check.
												PublishService.logger.warn(e);
		                            }
			                        if ( useDefaultLink) {
			                            Element linkNode = link.getOwnerDocument().createElement("a");
			                            linkNode.setAttribute("href", PublishServiceUtil.removeDefaultPort(href));
			                            linkNode.setTextContent(info.title);
			                            embeds.appendChild(linkNode);
			                    	}		                    
	
			                        break;
			                    }
			                    //Image based artifacts are embedded through their rendering
			                    case STORYBOARD:
				            		// Storyboards render only their first frame; the parameter is
				            		// appended to the rendering URL after falling through to the
				            		// shared image code.
				            		storyboardFrame = "&storyboardFrameIndex=0";
			                    //$FALL-THROUGH$
			                    case BUSINESSPROCESSDIAGRAM:
			                    case USECASEDIAGRAM:
			                    case WIDGET :
			                    case UISKETCH :
			                    case SCREENFLOW :
			                    case SIMPLEFLOWDIAGRAM :
			                    case UIPART:
				                    String renderURL = "";
				                    renderURL = context.generateImageRendering(info);
	
	
	
				    
				                    renderURL = renderURL + storyboardFrame ;
				                    // Width and height both use imageMaxWidth; for a storyboard
				                    // with 400 the URL gains
				                    // "&storyboardFrameIndex=0&width=400&height=400".
				                    if (imageMaxWidth > 0) {
				                    	renderURL = renderURL + "&width=" + imageMaxWidth ;
				                    	renderURL = renderURL + "&height=" + imageMaxWidth ;
				                    }
	
				                    Element linkNode1 =	link.getOwnerDocument().createElement("img");
				                    linkNode1.setAttribute("src", PublishServiceUtil.removeDefaultPort(renderURL));
				                    linkNode1.setAttribute("alt", info.title + " " + info.format );
				                    embeds.appendChild(linkNode1);
			                }
		                }
	                }
	                // Removing the anchor inside the try means a failure earlier for this link
	                // leaves the original anchor in place.
	                link.getParentNode().removeChild(link);
	            }
	
        	} catch (Exception e) {
        		//keep going even in the event of an exception
        		PublishService.logger.error( NLS.bind(RRSNLS.getNLS(ServerMessages.class).PreviewRequirementsTask_error_loading_embed, id));
        	}
        }
    }
	
	
	
	/**
	 * Orders the collection's link nodes by the integer before the first colon in their first
	 * child's text.
	 */
	private class LinkNodesComparator implements Comparator<Node> {

	    @Override
	    public int compare(Node node1, Node node2) {
	    	String node1Title = node1.getFirstChild().getTextContent();
	    	String node2Title = node2.getFirstChild().getTextContent();
	    	
	    	// For "12: A" and "9: B" this parses 12 and 9 and returns 1, so 9 comes first where a
	    	// string comparison would put "12" first; a text without a numeric prefix throws, and
	    	// the catch in embeddArtifacts logs it.
	    	int node1Id = Integer.parseInt((node1Title.substring(0,node1Title.indexOf(":"))));
	    	int node2Id = Integer.parseInt((node2Title.substring(0,node2Title.indexOf(":"))));
	   

	        if (node1Id > node2Id)
	            return 1;
	        if (node1Id < node2Id)
	            return -1;
	        return 0;
	    }
	}
	
	
	/**
	 * How content from the embedded artifact will be rendered
	 */
	enum EmbedStyle
	{
		/**
		 * Each constant holds the full class attribute of the enclosing span, matched as one exact
		 * string.
		 */
		CONTENT("showContent com-ibm-rdm-editor-EmbeddedResourceDecorator"),
		MINIMIZED("com-ibm-rdm-editor-EmbeddedResourceDecorator minimised"),
		MAXIMIZED("com-ibm-rdm-editor-EmbeddedResourceDecorator maximised");
		
		/**
		 * The complete class string, so a span with extra or reordered classes maps to no style.
		 */
		private String classValue = "";
		
		EmbedStyle(String s) {
			this.classValue = s;
		}
		
		/**
		 * Returns null when no constant matches; embeddArtifacts then uses CONTENT.
		 */
		public static EmbedStyle getEmbedStyle(String s) {
			for (EmbedStyle tmp : EmbedStyle.values()) {
				if (tmp.classValue.equals(s)) {
					return tmp;
				}
			}
			return null;
		}
	}
}
