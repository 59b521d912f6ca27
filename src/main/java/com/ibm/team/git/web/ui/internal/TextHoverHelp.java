/*
 * Declares a widget type bound by @Stub to a named widget, with parameters for a UA key and for
 * content and help content, each given as a Node or a String. postCreate and destroy are native,
 * so they have no Java body.
 */
package com.ibm.team.git.web.ui.internal;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.app.ua.TextHoverHelp")
public class TextHoverHelp  extends _Widget  {

	public static class TextHoverHelpParameters extends _Widget._WidgetParameters {

	    public String uaKey;
	    public Node contentNode;
	    public String contentString;
	    public Node helpContentNode; 
	    public String helpContentString;

	    public TextHoverHelpParameters() {
	    }

	    public TextHoverHelpParameters(String uaKey) {
	    }
	}
	
	@Override
	public native void postCreate();
	
	public TextHoverHelp(TextHoverHelpParameters p) {
		
	}


	public native void destroy();
	
}
