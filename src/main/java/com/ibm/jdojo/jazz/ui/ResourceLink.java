/*
 * Declares a widget stub, bound through the Stub annotation to jazz.ui.ResourceLink, exposing its
 * public fields and a native refresh call. A nested parameters class holds construction options.
 * Its native setters each return the parameters object, so calls can be chained before the object
 * is passed with an anchor element to the constructor.
 */
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub ("jazz.ui.ResourceLink")
public class ResourceLink extends _Widget {
		
	public ResourceLinkParameters params;
	
	public Node arrowNode;
	
	public String presentationUri;

	public String target;

	public String uri;

	public boolean lazyFetch;
	
	public boolean retainLinkText;
	
	public HoverPopup popup;
	
	// Options for construction; its fields match the values the chained native setters take.
	public static class ResourceLinkParameters extends _Widget._WidgetParameters {
		public String uri;
		public String presentationUri;
		public String label;
		public boolean useAbbreviation;
		public boolean retainLinkText;
		public Node iconNode;
		public boolean lazyFetch;
		public Node srcNodeRef;
		public boolean isExternalContent;
		
		public native ResourceLinkParameters uri(String uri);
		
		public native ResourceLinkParameters presentationUri(String presentationUri);
		
		public native ResourceLinkParameters label(String label);
		
		public native ResourceLinkParameters useAbbreviation(boolean useAbbreviation);
		
		public native ResourceLinkParameters retainLinkText(boolean retainLinkText);
		
		public native ResourceLinkParameters iconNode(Node iconNode);
		
		public native ResourceLinkParameters lazyFetch(boolean lazyFetch);
		
		public native ResourceLinkParameters srcNodeRef(Node srcNodeRef);
		
		public native ResourceLinkParameters isExternalContent(boolean isExternalContent);
	}

	// The Java body only runs the superclass constructor; neither argument is read here.
	public ResourceLink(ResourceLinkParameters args, HTMLAnchorElement srcNodeRef) {
		super();
	}
	
	// Native, so what it does is defined outside this Java code.
	public native void refresh();
}
