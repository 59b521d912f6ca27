/*
 * Serves as the base hyperlink listener for the editor. When registered for SWT MouseEnter and
 * MouseExit events on a Hyperlink, it shows the link's href on the editor's status line while the
 * pointer hovers and clears it on exit, optionally underlining the link. Subclasses add what a
 * click does through linkActivated.
 */
package com.ibm.team.build.internal.ui.editors.result;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class StatusLineHyperlinkListener extends HyperlinkAdapter implements Listener {
	private final IEditorPart fPart;
	private boolean fUnderlineOnHover;

	public StatusLineHyperlinkListener(IEditorPart part) {
		this.fPart = part;
	}

	/**
	 * Sets whether to underline this hyperlink when it is in hover mode.
	 * @param flag whether to underline on hover
	 */
	public void setUnderlineOnHover(boolean flag) {
		fUnderlineOnHover = flag;
	}

	protected IStatusLineManager getStatusLineManager() {
		return fPart.getEditorSite().getActionBars().getStatusLineManager();
	}

	protected IEditorPart getEditorPart() {
		return fPart;
	}

	public void handleEvent(Event event) {
		// The cast assumes this listener is registered only on Hyperlink widgets.
		Hyperlink hyperlink = (Hyperlink)event.widget;
		// Event types other than enter and exit are ignored.
		switch(event.type) {
		case SWT.MouseEnter:
			if (fUnderlineOnHover) {
				hyperlink.setUnderlined(true);
			}
			// A sub status line manager may be hidden, so it is made visible first; otherwise the
			// message would not appear.
			if (getStatusLineManager() instanceof SubStatusLineManager) {
				((SubStatusLineManager)getStatusLineManager()).setVisible(true);				
			}
			getStatusLineManager().setMessage(((Hyperlink)event.widget).getHref().toString());
			break;
		case SWT.MouseExit:
			if (fUnderlineOnHover) {
			hyperlink.setUnderlined(false);
			}
			// Clearing with null removes the href shown on enter, so the status line does not keep
			// a stale link.
			getStatusLineManager().setMessage(null);
			break;
		}
	}

}
