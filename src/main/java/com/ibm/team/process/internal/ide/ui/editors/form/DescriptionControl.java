/*
 * Shows HTML text in a read-only SWT widget and reports its line height. The constructor builds
 * the widget. When the text widget is in use, setContent passes the HTML through the presenter,
 * which returns plain text and fills a style presentation sized to the widget's client area. A
 * resize listener calls setContent again with the stored content, so the layout follows the
 * widget's size.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DescriptionControl {

	/**
	 * Last content shown; it is null until the first setContent or resize, and it is replayed on
	 * each resize.
	 */
	private String fContent;
	private Browser fBrowser;
	private StyledText fText;
	private DefaultInformationControl.IInformationPresenter fPresenter;
	/**
	 * Style ranges are reused across renders; the presenter refills them on each setContent.
	 */
	private TextPresentation fPresentation = new TextPresentation();
	private String fDefaultContent = "";

	DescriptionControl(Composite parent) {
		createControl(parent);
	}

	public Control getControl() {
		if (fBrowser != null) {
			return fBrowser;
		}
		if (fText != null) {
			return fText;
		}

		return null;
	}

	private void createControl(Composite parent) {
		if (fBrowser == null) {
			fText = new StyledText(parent, SWT.READ_ONLY);
			fText.setEditable(false);
			fPresenter = new HTMLTextPresenter(false);
			// The presenter lays out text for the current width and height, so a resize must
			// render again.
			fText.addControlListener(new ControlAdapter() {
				public void controlResized(ControlEvent e) {
					setContent(fContent);
				}
			});
		}
	}

	public void setDefaultContent(String defaultText) {
		Assert.isNotNull(defaultText);
		fDefaultContent = defaultText;
	}

	public void setContent(String htmlText) {
		// A null argument falls back to the default text, which is the empty string unless
		// setDefaultContent was called.
		if (htmlText == null) {
			htmlText = fDefaultContent;
		}
		fContent = htmlText;
		if (fBrowser != null) {
			fBrowser.setText(fContent);
		} else {
			// Clearing first stops ranges from the previous text being applied to the new text.
			fPresentation.clear();
			Rectangle size = fText.getClientArea();
			String htmlContent = ((DefaultInformationControl.IInformationPresenterExtension) fPresenter).updatePresentation(
					fText.getShell(), fContent, fPresentation, size.width, size.height);
			fText.setText(htmlContent);
			TextPresentation.applyTextPresentation(fPresentation, fText);
		}
	}

	public int getLineHeight() {
		if (fBrowser != null) {
			// The GC holds a native resource, so it is disposed right after the font height is
			// read.
			GC gc = new GC(fBrowser);
			int h = gc.getFontMetrics().getHeight();
			gc.dispose();
			return h;
		}
		return fText.getLineHeight();
	}
}
