/*
 * Builds a clickable tree of DOM nodes for exploring OSLC links, from a root services document
 * down through catalogs, service providers, selection dialogs and finally picked resources. Every
 * level is made by createNodeInfo, which wraps a label in an anchor inside an indented div and,
 * given an OpenNodeCallback, runs it on click with that node's NodeInfo. Each callback fetches the
 * node's URI as XML and appends the next level's nodes under the clicked div, so the tree grows
 * one click at a time. Selection dialogs load in an iframe and answer through window message
 * events, which FrameCallback turns into a resource node.
 */
package com.ibm.team.scm.web.ui.internal.view.test;

import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.XhrArgs;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLIFrameElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.jazz.web.client.Xhr;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker;
import com.ibm.team.calm.foundation.web.calmdialogs.ServiceProviderSelectionDialog;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient;
import com.ibm.team.calm.foundation.web.client.dtos.ServiceProviderDTO;
import com.ibm.team.scm.web.client.util;

public class OslcUtil extends DojoObject {

	/**
	 * Per-node state: the indented div that holds the node and receives children, the label shown
	 * including any suffixes, and the URI the anchor points to.
	 */
	static class NodeInfo {
		HTMLElement node;
		String label;
		String uri;
		IEventHandler<MouseEvent> openCallback;
	}

	/**
	 * Called with the clicked node's NodeInfo; implementations append child nodes to opts.node.
	 */
	public interface OpenNodeCallback extends IJSFunction {
		public void open(NodeInfo opts);
	}

	/**
	 * Writes the intro HTML into parentNode first, then the dialog launcher, then the root
	 * services node, so they appear in that order.
	 */
	public static NodeInfo createRootServicesNodeInfo(final _Widget parent, String rootServicesURI, HTMLElement parentNode) {
		TestView._dojo.place(
				"<div>" +
					"<h1>OSLC Root Services</h1><h1/>" +
					"<div>This section inspects the links in OSLC root services.</div>" + 
				"</div>" +
				"<br>Tips</br>" +
				"<ul><li>Click on a link to expand it, navigating to OSLC services or resources it gives access to.</li></ul>",
				parentNode);
		createServiceProviderSelectionDialog(parent, parentNode);
		NodeInfo result = createNodeInfo(parent, rootServicesURI, "OSLC Root Services at " + rootServicesURI, new OpenNodeCallback() {
			
			@Override
			public void open(final NodeInfo src) {
				// The accept header and handleAs "xml" make the load callback receive a parsed
				// Document.
				XhrArgs args = new XhrArgs();
				args.url = src.uri;
				args.headers = new JSMap<CharSequence>();
				args.headers.put("accept", "xml");
				args.handleAs = "xml";
				args.load = new IoArgs.IIOCallback() {
					@Override
					public void call(Object response, IoCallbackArgs ioArgs) {
						
						// TODO: We should use PropertyMapping here to get the information we need
						Document document = (Document)response;
						// The "*" namespace matches these elements whatever prefix the document
						// binds.
						NodeList cm = document.getElementsByTagNameNS("*", "cmServiceProviders");
						NodeList scm = document.getElementsByTagNameNS("*", "scmServiceProviders");
						// These alerts only inform the user; the handler keeps going and reads the
						// first match of each list below.
						if (cm.length == 0) {
							BrowserEnvironment.window.alert("Cannot find cmServiceProviders node");
						} 
						if (scm.length == 0) {
							BrowserEnvironment.window.alert("Cannot find scmServiceProviders node");
						}
						if (cm.length > 1) {
							BrowserEnvironment.window.alert("Found multiple cmServiceProviders nodes");
						}
						if (scm.length > 1) {
							BrowserEnvironment.window.alert("Found multiple scmServiceProviders nodes");
						}
						Node cmNode = cm.item(0);
						Node scmNode = scm.item(0);
						// Each providers element's rdf:resource attribute holds a catalog URL; the
						// change management catalog is appended under the root node before the SCM
						// one.
						String catalogUrl1 = cmNode.attributes.getNamedItem("rdf:resource").nodeValue;
						createCatalogNodeInfo(parent, catalogUrl1, src.node);
						String catalogUrl2 = scmNode.attributes.getNamedItem("rdf:resource").nodeValue;
						createCatalogNodeInfo(parent, catalogUrl2, src.node);
					}
				};
				args.error = new IoArgs.IIOCallback() {
					
					@Override
					public void call(Object response, IoCallbackArgs ioArgs) {
						Console.log("Error: ", response);
					}
				};
				// Nothing removes earlier children, so clicking the same node again appends
				// another set.
				Xhr.xhrGet(args);
			}
		}, false);
		parentNode.appendChild(result.node);
		return result;
	}
	
	/**
	 * The empty URI is not null, so createNodeInfo still builds a clickable anchor; a click asks
	 * the server for service providers that can hold work item links of the related change
	 * management type in the current project area, then opens the selection dialog with them.
	 */
	public static NodeInfo createServiceProviderSelectionDialog(final _Widget parent, HTMLElement parentNode) {
		NodeInfo result = createNodeInfo(parent, "", "Open Service Provider Selection Dialog", new OpenNodeCallback() {
			
			@Override
			public void open(final NodeInfo src) {
				
				CALMFoundationClient.ParmsGetServiceProvider parmsProvider = new CALMFoundationClient.ParmsGetServiceProvider();
				parmsProvider.itemType = "com.ibm.team.workitem.WorkItem";
				parmsProvider.projectAreaItemId = util.getCurrentProjectArea().itemId;
				parmsProvider.itemLinkTypeIds = new String[]{"com.ibm.team.workitem.linktype.relatedChangeManagement"}; // See "ScopedIdentifiers.java"
				
				ServiceResponseHandler.IServiceResponseCallback<ServiceProviderDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ServiceProviderDTO[]>() {
					@Override
					public void invoke(ServiceProviderDTO[] result) {
						// A null response becomes an empty array, so the dialog always receives an
						// array.
						if (result == null) {
							result = new ServiceProviderDTO[0];
						}
						Console.log(result);
						ServiceProviderSelectionDialog.ServiceProviderSelectionDialogParameters params = new ServiceProviderSelectionDialog.ServiceProviderSelectionDialogParameters();
						params.linkTypeId = "com.ibm.team.workitem.linktype.relatedChangeManagement";
						params.projectAreaItemId = util.getCurrentProjectArea().itemId;
						params.title = "Select a service provider";
						params.serviceProviderDTOs = result;
						params.resultCallback = new RemoteItemPicker.IPickerResultCallback() {
							
							@Override
							public void onResult(RemoteItemPicker.PickerResult[] result) {
								// The picked items are only logged to the console.
								Console.log(result);
								
							}
						};
						ServiceProviderSelectionDialog dialog = new ServiceProviderSelectionDialog(params);
						dialog.open();
					}
				};
				
				// Failures reach this callback, which does nothing, so the dialog simply does not
				// open.
				ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
					
					@Override
					public void invoke(TeamRepositoryExceptionData result) {
					}
				};
				
				CALMFoundationClient.getServiceProviders(new ServiceResponseHandler(onSuccess, onFailure), parmsProvider);
			}
		}, false);
		parentNode.appendChild(result.node);
		return result;
	}
	
	/**
	 * Clicking a catalog node fetches the catalog XML and adds one child per ServiceProvider
	 * element found anywhere in it.
	 */
	public static NodeInfo createCatalogNodeInfo(final _Widget parent, String catalogUrl, HTMLElement parentNode) {
		NodeInfo result = createNodeInfo(parent, catalogUrl, "Catalog: " + catalogUrl, new OpenNodeCallback() {
			
			@Override
			public void open(final NodeInfo src) {
				XhrArgs args = new XhrArgs();
				args.url = src.uri;
				args.headers = new JSMap<CharSequence>();
				args.headers.put("accept", "xml");
				args.handleAs = "xml";
				args.load = new IoArgs.IIOCallback() {
					@Override
					public void call(Object response, IoCallbackArgs ioArgs) {
						
						// TODO: We should use PropertyMapping here to get the information we need
						Document document = (Document)response;
						NodeList providers = document.getElementsByTagNameNS("*", "ServiceProvider");

						for (int i = 0; i < providers.length; i++) {
							Node provider = providers.item(i);
							// Queries are rooted at the provider element, so each takes the first
							// title and services descendants of that provider; the title's first
							// child text node becomes the label, and the services element's
							// rdf:resource becomes the child's URI.
							String title = ((Node) dojo.query("title", (HTMLElement)provider).get(0)).childNodes.item(0).nodeValue;
							String servicesURI = ((Node) dojo.query("services", (HTMLElement)provider).get(0)).attributes.getNamedItem("rdf:resource").nodeValue;
							createCatalogServicesNodeInfo(parent, title, servicesURI, src.node);
						}
					}
				};
				args.error = new IoArgs.IIOCallback() {
					
					@Override
					public void call(Object response, IoCallbackArgs ioArgs) {
						Console.log("Error: ", response);
					}
				};
				Xhr.xhrGet(args);
			}
		}, false);
		parentNode.appendChild(result.node);
		return result;
	}
	
	/**
	 * Clicking fetches the provider's services document and adds one child per selectionDialog
	 * element, labelled by its title and pointing at its url text.
	 */
	public static NodeInfo createCatalogServicesNodeInfo(final _Widget parent, String title, String servicesURI, HTMLElement parentNode) {
		NodeInfo result = createNodeInfo(parent, servicesURI, title, new OpenNodeCallback() {
			
			@Override
			public void open(final NodeInfo src) {
				XhrArgs args = new XhrArgs();
				args.url = src.uri;
				args.headers = new JSMap<CharSequence>();
				args.headers.put("accept", "xml");
				args.handleAs = "xml";
				args.load = new IoArgs.IIOCallback() {
					@Override
					public void call(Object response, IoCallbackArgs ioArgs) {
						
						// TODO: We should use PropertyMapping here to get the information we need
						Document document = (Document)response;
						NodeList selectionDialogs = document.getElementsByTagNameNS("*", "selectionDialog");

						for (int i = 0; i < selectionDialogs.length; i++) {
							Node selectionDialog = selectionDialogs.item(i);
							String title = ((Node) dojo.query("title", (HTMLElement)selectionDialog).get(0)).childNodes.item(0).nodeValue;
							Node defaultAttribute = selectionDialog.attributes.getNamedItem("oslc_cm:default");
							// Only the exact attribute value "true" marks a default dialog, for
							// example turning "Find Defect" into "Find Defect (default)".
							if (defaultAttribute != null && "true".equals(defaultAttribute.nodeValue)) {
								title += " (default)";
							}
							String url = ((Node) dojo.query("url", (HTMLElement)selectionDialog).get(0)).childNodes.item(0).nodeValue;
							createSelectionDialogInfo(parent, title, url, src.node);
						}
					}
				};
				args.error = new IoArgs.IIOCallback() {
					
					@Override
					public void call(Object response, IoCallbackArgs ioArgs) {
						Console.log("Error: ", response);
					}
				};
				Xhr.xhrGet(args);
			}
		}, false);
		parentNode.appendChild(result.node);
		return result;
	}
	
	
	/**
	 * The two message event fields read here: the window that posted the message and its string
	 * data.
	 */
	static class WindowEvent {
		Window source;
		String data;
	}
	
	/**
	 * Exposes the frame's contentWindow so a message's source can be compared with it.
	 */
	public static class HTMLIFrameElement2 extends HTMLIFrameElement {
		public Window contentWindow;
	}

	/**
	 * The Inline mappings read JSON keys such as "oslc_cm:message", whose colon cannot appear in a
	 * Java field name.
	 */
	public static class OslcResponse {
		@Inline("#{expression}['oslc_cm:message']")
		public String message;
		
		@Inline("#{expression}['oslc_cm:results']")
		public OslcResult[] results;
	}
	
	public static class OslcResult {
		@Inline("#{expression}['rdf:resource']")
		public String resource;
		
		@Inline("#{expression}['oslc_cm:label']")
		public String label;
		
		// TODO: Get more fields of interest
	}
	
	public interface IFrameCallback extends IJSFunction {
		public void handleEvent(WindowEvent evt);
	}
	
	/**
	 * Holds what one dialog iframe's message listener needs: the widget for new nodes, the node to
	 * attach the result under, and the frame to match and later destroy.
	 */
	public static class FrameCallback extends DojoObject {
		_Widget parent;
		NodeInfo src;
		HTMLIFrameElement2 frame;
		
		public FrameCallback(_Widget parent, NodeInfo src, HTMLIFrameElement2 frame) {
			this.parent = parent;
			this.src = src;
			this.frame = frame;
		}
		
		public void handleEvent(WindowEvent e) {
			final String HEADER = "oslc-response:";
			// Messages from other windows, or without the prefix at index 0, are ignored and the
			// listener stays registered.
			if (e.source == frame.contentWindow && e.data.indexOf(HEADER) == 0) {
				Console.log(e.data);
				// After a matching message the handler asks the window to drop the listener and
				// destroys the iframe, so the dialog is not kept on the page.
				Functions.callDirect(BrowserEnvironment.window, "removeEventListener", "message", this, false);
				dojo.destroy(frame);
				// The prefix is 14 characters, so "oslc-response:{...}" yields the JSON text
				// starting at index 14.
				String json = e.data.substring(HEADER.length());
				OslcResponse response = (OslcResponse)dojo.fromJson(json);
				// A resource node is added only when there is exactly one result; a missing array,
				// an empty array or several results add nothing.
				if (response.results != null && response.results.length == 1) {
					createOslcResourceInfo(parent, response.results[0].label, response.results[0].resource, src.node);
				}
			}
		}
		
	}
	
	/**
	 * The fragment is appended to the dialog URL before the node is made, so both the anchor href
	 * and the iframe src carry it.
	 */
	public static NodeInfo createSelectionDialogInfo(final _Widget parent, String title, String url, HTMLElement parentNode) {
		// TODO: This is just a test URL.  We'd like to use the proposed 'oslctarget'
		// query parameter in its place.  If that situation turns out to be fragmented,
		// we could use the URI fragment instead.
		url += "#oslc-postMessage-1.0";
		NodeInfo result = createNodeInfo(parent, url, title, new OpenNodeCallback() {
			
			@Override
			public void open(final NodeInfo src) {
				final HTMLIFrameElement2 frame = (HTMLIFrameElement2)BrowserEnvironment.window.document.createElement("iframe");
				FrameCallback callbackObject = new FrameCallback(parent, src, frame);
				// Wraps handleEvent of callbackObject as a JS function so the listener reaches
				// that object's parent, src and frame fields.
				IFrameCallback callback = (IFrameCallback)Functions.getFunction(callbackObject, "handleEvent");
				// The listener is registered before src is set below, so it is in place before the
				// dialog page starts loading and can post.
				Functions.callDirect(BrowserEnvironment.window, "addEventListener", "message", callback, false);
				src.node.appendChild(frame);
				frame.style.width = "640px";
				frame.style.height = "480px";
				frame.setAttribute("src", src.uri);
			}
		}, false);
		parentNode.appendChild(result.node);
		return result;
	}
	
	/**
	 * Leaf node with no click callback, so clicking follows the link normally; hover is on, so the
	 * label gains "  (support hover)".
	 */
	public static NodeInfo createOslcResourceInfo(final _Widget parent, String label, String url, HTMLElement parentNode) {
		NodeInfo result = createNodeInfo(parent, url, label, null, true);
		parentNode.appendChild(result.node);
		return result;		
	}
	
	
	/**
	 * Suffixes are added in a fixed order: a label "Catalog: X" with a callback and no hover
	 * becomes "Catalog: X  (click to expand)". A null uri gives plain text, with neither click nor
	 * hover handling.
	 */
	static NodeInfo createNodeInfo(final _Widget parent, String uri, String label, final OpenNodeCallback callback, boolean hover) {
		final NodeInfo result = new NodeInfo();
		
		if (callback != null) {
			label += "  (click to expand)";
		}
		if (hover) {
			label += "  (support hover)";
		}
		result.uri = uri;
		result.label = label;
		HTMLElement div = (HTMLElement)BrowserEnvironment.window.document.createElement("div");
		div.setAttribute("style", "padding-left:2em");
		result.node = div;
		Text textNode = BrowserEnvironment.window.document.createTextNode(label);

		if (uri != null) {
			HTMLAnchorElement anchor = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement("a"); 
			div.appendChild(anchor);
			anchor.href = uri;
			anchor.appendChild(textNode);
			
			if (callback != null) {
				// Connecting through the parent widget ties the handler to that widget's lifetime;
				// preventDefault keeps the browser from following the href so the node expands in
				// place.
				parent.connect(anchor, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						event.preventDefault();
						callback.open(result);
					}
				});
			}
			
			if (hover) {
				// Hover nodes replace the div style to add a background colour, and a ResourceLink
				// is attached to the existing anchor using the same uri for both the resource and
				// the presentation URI.
				div.setAttribute("style", "padding-left:2em; background-color: #00FFCC;");
				ResourceLink.ResourceLinkParameters linkArgs = new ResourceLink.ResourceLinkParameters();
				linkArgs.lazyFetch = true;
				linkArgs.uri = uri;
				linkArgs.label = label;
				linkArgs.presentationUri = uri;
				new ResourceLink(linkArgs, anchor);
			}
		} else {
			div.appendChild(textNode);
		}
		
		return result;
	}	
}
