/*
 * Hosts the Quick Planner in an iframe and loads it whenever the page is shown, unless
 * QuickPlannerUtil asks for the raw URL to replace the whole window. Showing and hiding swap the
 * body's overflow and min-width between the values found at creation and the values the page had
 * while active. A hash-change subscription copies the frame's title into the workbench title, and
 * a topic subscription answers the frame's request for calendar preferences.
 */
package com.ibm.team.apt.web.ui.internal.page;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLIFrameElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.jazz.ajax.ui.IWorkspaceAction;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.app.I18n;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.team.apt.web.ui.internal.util.QuickPlannerUtil;

public class QuickPlannerPage extends _Widget implements _Templated{

	public static class GlobalizationPreferences {
		public String calendar;
	}

	@InitializeInPrototype
	public String templateString = "<div dojoAttachPoint='ftQpPageWidgetContainer'>" + "<iframe dojoAttachPoint=\"qpContent\" name=\"qpContent\" scrolling=\"no\" frameborder=\"0\""
											+ " style=\"width: auto; height: auto;min-width: 100%; min-height: 100%; \""
											+ " marginheight=\"0\" marginwidth=\"0\"  "
											+ " ></iframe></div>";
	
	private HTMLIFrameElement qpContent;
	private String fBodyOverflowStyle;
	private String fBodyPrevOverflowStyle;
	private String fBodyMinWidth;
	private String fBodyPrevMinWidth;
	
	private Window frameWindow;
	private Object hashChangeListener;

	public QuickPlannerPage() {
		
		// The action reloads the frame only once it has loaded something other than about:blank
		// and its hash, without the leading '#', is not found in the outer page's hash; deleting
		// the navigate property first makes show load the frame.
		PlatformUI.getWorkbench().getActionRegistry().registerAction("com.ibm.team.apt.showQuickPlanner", new IWorkspaceAction() {

			public void run(ActionParams params) {
				Window frameWindow = (Window) BrowserEnvironment.eval("window.frames['" + qpContent.name + "']");
				if (frameWindow != null && !"about:blank".equals(frameWindow.location.href)) {
					// Check hash 
					if (-1 == BrowserEnvironment.window.location.hash.indexOf(frameWindow.location.hash.substring(1))) {
						Properties.deleteProperty(qpContent, "navigate");
						show();						
					}
				}
			}
			
		});
	}
	
	@Override
	public void _onShow() {
		super._onShow();
		onActivatePage();
	}
	
	@Override
	public void onHide() {
		onDeactivatePage();
		super.onHide();
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		
		// Values captured here are the body styles restored whenever the page is hidden; a null
		// overflow is stored as visible.
		this.fBodyOverflowStyle = dojo.style(dojo.body(), CSSAttributeName.OVERFLOW);
		this.fBodyMinWidth = dojo.style(dojo.body(), CSSAttributeName.MIN_WIDTH);

		if (this.fBodyOverflowStyle == null) {
			this.fBodyOverflowStyle = "visible";
		}
		
		
		// Replies on a separate topic with the calendar from I18n, converted to a string.
		dojo.subscribe("qpGetGlobalizationPreferences", this, new dojo.ITopicListener() {

			public void topicInvoked(Object... args) {
				GlobalizationPreferences prefs = new GlobalizationPreferences();
				prefs.calendar = String.valueOf(I18n.getCalendar());
				dojo.publish("qpSetGlobalizationPreferences", prefs);
			}
		});
	}
	
	public void show() {
		if (QuickPlannerUtil.useRawUrl()) {
			BrowserEnvironment.window.location.replace(QuickPlannerUtil.getRawUrl());
		} else {
			// A navigate property of false skips one load and is then deleted, so the next call
			// loads again; a missing or true property loads the frame.
			Object navigate = Properties.getProperty(qpContent, "navigate");
			if (navigate == null || ((Boolean)navigate).booleanValue()) {
				final String urlString = QuickPlannerUtil.getRawUrl();

				// Change the frame url
				frameWindow = (Window) BrowserEnvironment.eval("window.frames['" + qpContent.name + "']");
				if (frameWindow != null) {
					frameWindow.location.replace(urlString);
					// A new subscription is added each time the frame is loaded here.
					addHashChangeListener();
				}
			} else {
				Properties.deleteProperty(qpContent, "navigate");
			}

		}
	}
	
	public void onActivatePage() {
		// Restores the styles the body had when the page was last hidden; the saved value is
		// cleared so it applies only once.
		if (this.fBodyPrevOverflowStyle != null) {
			dojo.style(dojo.body(), CSSAttributeName.OVERFLOW, this.fBodyPrevOverflowStyle);
			this.fBodyPrevOverflowStyle = null;
		}

		// Min-width is restored, with px appended, only when it differs from the value captured in
		// postCreate; otherwise the saved value is kept.
		if (this.fBodyPrevMinWidth != null && this.fBodyPrevMinWidth != this.fBodyMinWidth) {
			dojo.style(dojo.body(), CSSAttributeName.MIN_WIDTH, this.fBodyPrevMinWidth + "px");
			this.fBodyPrevMinWidth = null;
		}
		
		PlatformUI.getWorkbench().setTitle("Quick Planner");

		show();
	}
	
	public void onDeactivatePage() {
		// Saves the active page's body styles for onActivatePage, then puts back the values
		// captured at creation.
		this.fBodyPrevOverflowStyle = dojo.style(dojo.body(), CSSAttributeName.OVERFLOW);
		this.fBodyPrevMinWidth = dojo.style(dojo.body(), CSSAttributeName.MIN_WIDTH);
		
		dojo.style(dojo.body(), CSSAttributeName.OVERFLOW, this.fBodyOverflowStyle);

		if (this.fBodyMinWidth != null) {
			dojo.style(dojo.body(), CSSAttributeName.MIN_WIDTH, this.fBodyMinWidth + "px");
		}		
	}
	
	@Inline("hashChangeListener = dojo.subscribe(\"/dojo/hashchange\", this, \"frameHashChange\")")
	private native void addHashChangeListener();
	
	@Inline("dojo.unsubscribe(hashChangeListener);")
	private native void removeHashChangeListener();
	
	/**
	 * Only hashes containing the Quick Planner action copy the title. frameWindow must already
	 * have been set by show, because the constructor's action assigns only a local variable of the
	 * same name.
	 */
	private void frameHashChange(String hash) {
		if (hash.indexOf("action=com.ibm.team.apt.showQuickPlanner") > -1) {
			this._setDocumentTitle(this._getFrameTitle());
		}
	}	

	private String _getFrameTitle() {
		return frameWindow.document.title;
	}
	
	private void _setDocumentTitle(String title) {
		PlatformUI.getWorkbench().setTitle(title);
	}
}
