/*
 * Renders one grid cell for a release configuration entry. If the entry has a URL, it builds a
 * link container with an icon image followed by a ResourceLink wrapped around an anchor. Otherwise
 * it writes the plain label. In both cases it then strips the title attribute that the parent cell
 * adds.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

/**
 * A cell gadget to create a grid cell for a release configuration
 */
public class ReleaseConfigurationCell extends CellGadget {
	
	private ReleasesModel.ConfigurationEntry fConfigurationEntry;
	/**
	 * Created only in doCreateCellContent, and only when the entry has a URL; otherwise it stays
	 * null.
	 */
	private ResourceLink fResourceLink;
		
	public ReleaseConfigurationCell(ReleasesModel.ConfigurationEntry configurationEntry, IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, (IViewEntry) rowEntry, viewer);
		fConfigurationEntry = configurationEntry;
	}
	
    protected void doCreateCellContent(HTMLElement cellContainer) {
    	Document doc = dojo.doc;
    
    	HTMLElement linkContainer =  (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("linkContainer"), cellContainer);
    	if (fConfigurationEntry.getUrl() != null) {
	    	// rtcLink
	    	String configLabel = fConfigurationEntry.getLabel();
	    	// A null or empty label falls back to the URL, so an entry with label "" shows its URL
	    	// as the link text.
	    	configLabel = (configLabel != null && configLabel.length() != 0) ? configLabel : fConfigurationEntry.getUrl();
							
			HTMLAnchorElement anchor = (HTMLAnchorElement) doc.createElement(HTMLTags.A);
			anchor.appendChild(doc.createTextNode(configLabel));
			anchor.href = fConfigurationEntry.getUrl();

	    	ResourceLink.ResourceLinkParameters args = new ResourceLink.ResourceLinkParameters();
	    	args.uri = fConfigurationEntry.getUrl();
	    	args.presentationUri = fConfigurationEntry.getUrl();
			// The label is HTML-escaped for the ResourceLink parameters, while the anchor above
			// gets it as a text node, which the browser does not parse as markup.
			args.label = Html.escape(configLabel);
	
			// icon support
			String imageUrl = fConfigurationEntry.getIconUrl();

			// The image is created inside linkContainer before the link div, so the icon sits
			// ahead of the link and is handed to the ResourceLink through iconNode.
			HTMLImageElement	img = (HTMLImageElement) dojo.create(HTMLTags.IMG,
				new HTMLImageElement.HTMLImageElementAttrs().src(imageUrl).className("icon"), linkContainer);
			args.iconNode = img;
			
			fResourceLink = new ResourceLink(args, anchor);
			HTMLElement linkNode = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("link"), linkContainer);
			dojo.place(fResourceLink.domNode, linkNode);
	    } else {
	    	// just text
	    	dojo.place(doc.createTextNode(fConfigurationEntry.getLabel()), cellContainer);
	    }
	    	
    	// remove unintended title from our parent widget's implementation
    	cellContainer.removeAttribute("title");
    }

}
