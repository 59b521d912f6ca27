/*
 * Opens a hyperlink's href through URLHelper, either in a browser or not, as set by the flag fixed
 * at construction. The hover status-line behaviour is inherited.
 */
package com.ibm.team.build.internal.ui.editors.result;

import com.ibm.team.build.internal.ui.helper.URLHelper;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class OpenURLHyperlinkListener extends StatusLineHyperlinkListener {
	private boolean fOpenInBrowser;

	public OpenURLHyperlinkListener(boolean openInBrowser, IEditorPart part) {
		super(part);
		this.fOpenInBrowser = openInBrowser;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent)
	 */
	public void linkActivated(HyperlinkEvent e) {
		// The cast assumes the href was set as a String.
		String url = (String) ((Hyperlink) e.getSource()).getHref();
		openURL(url, fOpenInBrowser);
	}

	protected void openURL(String url, boolean openInBrowser) {
		URLHelper.openURL(url, openInBrowser, getEditorPart().getEditorSite());
	}
	

}
