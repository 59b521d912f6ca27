/*
 * Saves the resource named by a hyperlink's href to a file through URLHelper, using the editor
 * site's shell; the hover behaviour is inherited.
 */
package com.ibm.team.build.internal.ui.editors.result;

import com.ibm.team.build.internal.ui.helper.URLHelper;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class SaveURLHyperlinkListener extends StatusLineHyperlinkListener {

	public SaveURLHyperlinkListener(IEditorPart part) {
		super(part);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent)
	 */
	public void linkActivated(HyperlinkEvent e) {
		String url = (String) ((Hyperlink) e.getSource()).getHref();
		saveURL(url);
	}
	/**
	 * A hook that subclasses can override to change how the URL is saved.
	 */
	protected void saveURL(String url) {
		URLHelper.saveURLToFile(url, this.getEditorPart().getEditorSite().getShell());
		
	}
}
