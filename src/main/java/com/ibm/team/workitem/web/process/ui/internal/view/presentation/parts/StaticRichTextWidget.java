/*
 * Renders read-only rich text inside a grey-labelled inner div from its template. In postCreate it
 * reads the richText entry of properties through LayoutUtil, turns it into a span using
 * getSafeTextSpan of the same-named layout widget, and puts that span into the div.
 */
package com.ibm.team.workitem.web.process.ui.internal.view.presentation.parts;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.workitem.web.process.ui.internal.view.presentation.layout.LayoutUtil;

@ImplementationRequires( value = { "jazz.util.html", "dojo.html" } )
public class StaticRichTextWidget extends _Widget implements _Templated {

	@InitializeInPrototype
	public String templateString = "<div class=\"StaticRichTextWidget\"><div dojoAttachPoint=\"_valueDIV\" class=\"StaticRichText GreyLabel\"></div></div>";

	private HTMLElement _valueDIV;

	@InitializeInPrototype
	public Object properties = null;

	@Override
	public void postCreate() {
		super.postCreate();
		// Clearing first means the div ends up empty whenever no rich text is given.
		_valueDIV.innerHTML = "";
		String origTextHtml = (String) LayoutUtil.getProperty(properties, "richText");
		// Null, undefined and the empty string are all treated as no text and skip rendering.
		if (origTextHtml != null && origTextHtml != JSConstants.UNDEFINED && origTextHtml != "") {
			HTMLElement span = com.ibm.team.workitem.web.ui.internal.view.layout.StaticRichTextWidget.getSafeTextSpan(origTextHtml, this);
			// The span replaces whatever children the value div still holds.
			parser.replaceChildren(_valueDIV, span);
		}

	}

}
