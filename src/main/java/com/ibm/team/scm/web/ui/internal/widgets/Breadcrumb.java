/*
 * Shows a path of entries inside a templated widget, either by handing them to the shared
 * Breadcrumbs widget or by building icons, links and text into a table cell itself.
 * setBreadcrumbEntries stores the entries in scmData, then picks the path by USE_COMMON: a fresh
 * Breadcrumbs whose node goes into currentPathCommon, or _redraw filling currentPath. Both
 * elements come from the template's attach points, so entries can only be set once the template
 * has been built. destroy tears down the inner Breadcrumbs before the widget itself.
 */
package com.ibm.team.scm.web.ui.internal.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.jazz.ui.Breadcrumbs;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.utilNative;

public class Breadcrumb extends _Widget implements _Templated
{
	/**
	 * The outer div binds to currentPathCommon and the cell binds to currentPath, so these attach
	 * point names must match the field names.
	 */
	@InitializeInPrototype	
	private String templateString = "<div class='com-ibm-team-scm-Breadcrumb' dojoAttachPoint='currentPathCommon'>" +
		"<table>" +
		"<td dojoAttachPoint='currentPath' class='com-ibm-team-scm-Breadcrumb-label'></td>" +
		"</table></div>";


	private Messages messages = utilNative.messages;
	
	private Object controller;
	
	private HTMLElement currentPath;
	private HTMLElement currentPathCommon;
	
	private Breadcrumbs breadcrumbs = null;
	
	private ScmData scmData;
	
	/**
	 * Because this starts true and nothing shown assigns it, setBreadcrumbEntries always takes the
	 * Breadcrumbs path and _redraw stays unused.
	 */
	private static boolean USE_COMMON = true;
	
	@Stub("dojox.xml.parser")
	public static class DOMParser
	{
			public static native void removeChildren(Object node);
	}
	
	public static class BreadcrumbParams extends _Widget._WidgetParameters
	{
		public Object controller;

	}
	
	private static class ScmData
	{
		BreadcrumbEntry[] breadcrumbEntries;
	}
	
	public Breadcrumb(BreadcrumbParams args)
	{
		this.controller = args.controller;
		this.scmData = new ScmData();
	}
	
	/**
	 * Data for a breadcrumb entry.
	 */
	public static class BreadcrumbEntry extends _Widget._WidgetParameters
	{
		public String name;
		public String link;
		public String tooltip;
		public String iconSrc;
	}
	
	public void setBreadcrumbEntries(BreadcrumbEntry [] breadcrumbEntries)
	{
		this.scmData.breadcrumbEntries = breadcrumbEntries;
		if (USE_COMMON)
		{
			// The old Breadcrumbs is destroyed first, so repeated calls leave only one of them
			// attached under currentPathCommon.
			if (this.breadcrumbs != null)
				this.breadcrumbs.destroy(Undefined.BOOLEAN());
			this.breadcrumbs = new Breadcrumbs();
			Breadcrumbs.Segment[] segments = new Breadcrumbs.Segment[0];
			// Each entry supplies only its name as the label and its link as the href. Tooltip and
			// iconSrc are dropped on this path, and a null array throws here.
			for (int i=0; i<this.scmData.breadcrumbEntries.length; i++) {
				Breadcrumbs.Segment segment = new Breadcrumbs.Segment();
				segment.label = this.scmData.breadcrumbEntries[i].name;
				segment.href = this.scmData.breadcrumbEntries[i].link;
				JSArrays.push(segments, segment, new Breadcrumbs.Segment[0]);
			}
			this.breadcrumbs.segments = segments; 
			this.breadcrumbs.refresh();
			
			// Adding the class on every call is harmless because dojo.addClass does not add a
			// class twice.
			dojo.addClass(this.currentPathCommon, "com-ibm-team-scm-Breadcrumb-common");
			this.currentPathCommon.appendChild(this.breadcrumbs.domNode);
		}else
			this._redraw();
	}
	private void _redraw()
	{
		// Emptying the cell first lets each redraw replace the previous rendering instead of
		// appending to it.
		dojo.empty(this.currentPath);
        BreadcrumbEntry[] entries = this.scmData.breadcrumbEntries;
        for (int i=0; i<entries.length; i++) {
                // long paths show the first three and last three entries around an ellipsis
                if ((entries.length > 6) && (i == 3)) {
        			Text text = BrowserEnvironment.window.document.createTextNode(this.messages.Breadcrumb_dotdotdot);
        			this.currentPath.appendChild(text);
                	// With 8 entries, the loop draws 0 to 2 and a separator, inserts the ellipsis
                	// at i = 3, jumps to i = 5, then draws 5 to 7.
                	i = entries.length - 3;
                }
        		HTMLImageElement img = null;
                if (entries[i].iconSrc != null) {
                        img = (HTMLImageElement)BrowserEnvironment.window.document.createElement("img");
                        img.src = entries[i].iconSrc;
                        img.className = "com-ibm-team-scm-Breadcrumb-headerIcon";
                }
        		Text text = BrowserEnvironment.window.document.createTextNode(entries[i].name);
                // A link counts only when it is neither undefined nor null. Only then do the icon
                // and text sit inside an anchor, and the tooltip is used only there.
                if (entries[i].link != Undefined.VALUE() && entries[i].link != null) {
                        HTMLAnchorElement anchor = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement("a");
                        anchor.href = entries[i].link;
                        if (entries[i].tooltip != null){
                        	anchor.title = entries[i].tooltip;
                        } 
                        if (img != null) {
                                anchor.appendChild(img);
                        }
                        anchor.appendChild(text);
                        this.currentPath.appendChild(anchor);
                }else{
	            	if (img != null) {
	            		this.currentPath.appendChild(img);
	                }
	        		this.currentPath.appendChild(text);
	            }
	            // Separators go between entries, never after the last one.
	            if (i < entries.length - 1) {
	    			text = BrowserEnvironment.window.document.createTextNode(this.messages.Breadcrumb_separator);
	            	this.currentPath.appendChild(text);
	            }
        }
	}

    @Override
    public void destroy(boolean finalize)
    {
        // breadcrumbs stays null until the first setBreadcrumbEntries call, so this check guards a
        // widget that never received entries.
        if(this.breadcrumbs != null) {
        	this.breadcrumbs.destroy(finalize);
        }
        super.destroy(finalize);
    }

}
