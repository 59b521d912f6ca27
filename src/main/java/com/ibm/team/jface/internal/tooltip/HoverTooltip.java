/*
 * Shows hover markup in a browser or, when no browser is requested or one cannot be created, in a
 * read-only styled text that gets the markup reduced to plain text. When the tooltip is focusable,
 * opening it attaches one shared key listener to the control that has focus and, for a browser's
 * inner site control, to the enclosing browser as well. Any key press closes the tooltip, and F2
 * also asks the hover site for focus. Closing detaches those listeners and blanks a browser page.
 * The static createTooltip reuses a tooltip stored on the parent shell when its exact class and
 * browser mode match, adding or removing the F2 footer to suit the new focus setting.
 */
package com.ibm.team.jface.internal.tooltip;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.JazzResources;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * {@link Tooltip} implementation that is used for hover tooltips.
 * 
 */
public class HoverTooltip extends Tooltip {

	/**
	 * Class name of the control that has the focus inside a browser widget.
	 */
	private final static String SWT_WEBSITE_CONTROL = "org.eclipse.swt.browser.WebSite"; //$NON-NLS-1$

	/**
	 * Key under which createTooltip looks up an existing tooltip in the parent shell's data.
	 */
	private static final String TOOLTIP_ID = HoverTooltip.class.getName();

	/**
	 * Control displaying the content: either a browser or a styled text.
	 */
	private Composite fContentControl;

	/**
	 * Controls that currently carry fKeyListener, kept so they can be detached later; emptied on
	 * every removal.
	 */
	private List<Control> fKeyListeningControls = new ArrayList<Control>();

	private Font fFocusFont;

	/**
	 * Governs both whether key listeners are attached on open and whether createFooter builds the
	 * F2 hint.
	 */
	private boolean fIsFocusable;

	private KeyAdapter fKeyListener;

	/**
	 * The constructor always overwrites this default with its useBrowser argument.
	 */
	private boolean fUseBrowser = true;

	protected HoverTooltip(Shell parent, IHoverSite hoverSite, boolean isFocusable, boolean useBrowser, Point preferredSize) {
		super(parent, hoverSite, preferredSize);
		fIsFocusable = isFocusable;
		fUseBrowser = useBrowser;
		// The listener is built once so the same instance can be added to controls and later
		// removed from them.
		createKeyListener();
	}

	/**
	 * Add a key listener to the focus control so the site can be notified that focus is being requested.
	 */
	private void addKeyListenerOnFocusControl() {
		// Reads the control holding keyboard focus when the tooltip opens; if there is none or it
		// is disposed, no listener is attached.
		Control focusControl = getShell().getDisplay().getFocusControl();
		if (focusControl == null || focusControl.isDisposed())
			return;

		Class< ? extends Control> clazz = focusControl.getClass();
		addKeyListenerOnControl(focusControl);

		// Controls of any other class only get the single listener added above.
		if (!SWT_WEBSITE_CONTROL.equals(clazz.getName()))
			return;

		// If the focus control is the browser's website control, the browser widget itself is
		// two levels up its hierarchy. We want a KeyListener on the browser as well.
		Control parent = focusControl.getParent();
		if(parent == null || parent.isDisposed())
			return;
		// The browser is the grandparent of its site control; it is listened to only if it really
		// is a Browser.
		Control browser = parent.getParent();
		if ( browser instanceof Browser )
			addKeyListenerOnControl( browser );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.jface.tooltip.Tooltip#close()
	 */
	@Override
	public void close() {
		// Listeners exist only in focusable mode, so there is nothing to detach otherwise.
		if (fIsFocusable) {
			removeKeyListenerFromControls();
		}
		// A live browser gets an empty page in the tooltip's background colour before the
		// superclass closes the tooltip.
		if (fContentControl instanceof Browser && !fContentControl.isDisposed())
			resetBrowser();
		super.close();
	}

	@Override
	public void open(Point itemLocation, int itemHeight) {
		super.open(itemLocation, itemHeight);

		if (fIsFocusable) {
			// Runs after the superclass open, so the focus control read is the one in place once
			// the tooltip is shown.
			addKeyListenerOnFocusControl();
		}
	}

	@Override
	protected Browser createBrowser(Composite parent) {
		// An SWTError is swallowed and null is returned, which makes createContents fall back to a
		// styled text.
		try {
			return super.createBrowser(parent);
		} catch (SWTError e) {
			// browser can't be created
		}
		return null;
	}

	@Override
	public Control createContents(Composite parent) {
		// The content sits in a one-column grid with 2-pixel margins, painted in the tooltip
		// background.
		Composite stContainer = new Composite(parent, SWT.NONE);
		stContainer.setBackground(getBackground());
		GridLayout grid = new GridLayout(1, false);
		grid.marginWidth = 2;
		grid.marginHeight = 2;
		stContainer.setLayout(grid);
		// Attempt to create browser
		if (fUseBrowser)
			fContentControl = createBrowser(stContainer);
		// If it can't be created, use styled text
		if (fContentControl == null)
			fContentControl = createStyledText(stContainer);
		// Assigns the content control's layout data, which differs for a browser and a styled
		// text.
		updateSize();
		return stContainer;
	}

	@Override
	protected void updateSize() {
		if (fContentControl == null || fContentControl.isDisposed() )
			return;
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		if (fContentControl instanceof Browser) {
			// A browser is given the preferred width and height as size hints.
			data.widthHint = getPreferredWidth();
			data.heightHint = getPreferredHeight();
		} else {
			// Allow the StyledText widget to do it's natural resizing, which may not always
			// expand to the full preferred width if the text is short.
			data.widthHint = -1;
			data.heightHint = -1;
		}
		fContentControl.setLayoutData(data);
	}
	
	
	@Override
	public Control createFooter(Composite parent) {
		// A null footer means a non-focusable tooltip shows no F2 hint.
		if (!fIsFocusable)
			return null;
		
		// The footer is a full-width separator above a right-aligned hint label.
		Composite footerContainer = new Composite(parent, SWT.NONE);
		footerContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		footerContainer.setBackground(getBackground());
		GridLayout grid = new GridLayout(1, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.verticalSpacing = 0;
		footerContainer.setLayout(grid);
		Label separator = new Label(footerContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		separator.setBackground(footerContainer.getBackground());
		
		Composite infoContainer = new Composite(footerContainer, SWT.NONE);
		infoContainer.setBackground(footerContainer.getBackground());
		infoContainer.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, true, false));
		FillLayout fill = new FillLayout(SWT.VERTICAL);
		fill.marginWidth = 2;
		fill.marginHeight = 0;
		infoContainer.setLayout(fill);
		
		Label infoLabel = new Label(infoContainer, SWT.RIGHT);
		infoLabel.setText(Messages.HoverTooltip_PRESS_F2_FOCUS);
		infoLabel.setForeground(footerContainer.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		infoLabel.setBackground(footerContainer.getBackground());
		// The resource manager is tied to the label, so fonts it allocates are released when the
		// label is disposed.
		ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), infoLabel);
		Font f = JFaceResources.getDialogFont();
		// The hint font is one size smaller than the dialog font; for example, a 9-point dialog
		// font gives an 8-point hint.
		FontData defFont = f.getFontData()[0];  
		fFocusFont = JazzResources.getFont(resourceManager, FontDescriptor.createFrom(defFont.getName(), defFont.getHeight()-1, SWT.NORMAL), f);
		infoLabel.setFont(fFocusFont);
		return footerContainer;
	}

	@Override
	public Control createHeader(Composite parent) {
		// no header
		return null;
	}
	
	private void createKeyListener() {
		if(fKeyListener == null) {
			fKeyListener = new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Every key closes the tooltip; the site is read first so that F2 can still
					// notify it after closing.
					IHoverSite oldSite = getHoverSite();
					close();
					// If F2 is pressed, we want to notify the hover site that focus is being requested.
					if (e.keyCode == SWT.F2 && oldSite != null) {
						// notify hover site that focus is being requested
						oldSite.focusRequested();
					}
				}
			};
		}
	}

	protected StyledText createStyledText(Composite parent) {
		// Multi-line, wrapped and read-only, used as the plain-text fallback for the browser.
		StyledText st = new StyledText(parent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		st.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		st.setForeground(getForeground());
		st.setBackground(getBackground());
		return st;
	}

	/**
	 * Builds a CSS declaration from the background colour; for example, RGB 255,255,225 gives
	 * "background: rgb(255,255,225);".
	 */
	protected String getBackgroundAsCSS() {
		StringBuffer background = new StringBuffer();
		RGB bgColor = getBackground().getRGB();
		background.append("background: rgb(").append(bgColor.red); //$NON-NLS-1$
		background.append(",").append(bgColor.green).append(",").append(bgColor.blue).append(");"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return background.toString();
	}
	
	protected String getFontAsCSS() {
		StringBuffer font = new StringBuffer();
		Font defFont = JFaceResources.getDefaultFont();
		// Uses the height and name of the first default FontData, in px when fIsMac is set and in
		// pt otherwise; for example, 9 and Sans give "font: 9pt Sans;".
		font.append("font: ").append(defFont.getFontData()[0].getHeight()).append(fIsMac?"px":"pt"); //$NON-NLS-1$ //$NON-NLS-2$
		font.append(" ").append(defFont.getFontData()[0].getName()).append(";"); //$NON-NLS-1$ //$NON-NLS-2$
		return font.toString();
	}

	protected final boolean isFocusable() {
		return fIsFocusable;
	}

	/**
	 * A control is recorded only when the listener was actually added to it, so removal matches
	 * what was attached.
	 */
	private void addKeyListenerOnControl(Control control) {
		if ( control != null && !control.isDisposed()) {
			control.addKeyListener(fKeyListener);
			fKeyListeningControls.add(control);
		}
	}


	private void removeKeyListenerFromControls() {
		// Disposed controls are skipped, but the whole list is still cleared afterwards.
		for (Control control : fKeyListeningControls) {
			if(control != null && !control.isDisposed()) {
				control.removeKeyListener(fKeyListener);
			}
		}
		fKeyListeningControls.clear();
	}

	/**
	 * Lets createTooltip reuse a tooltip only when its content kind matches the requested browser
	 * mode.
	 */
	private boolean isBrowser() {
		return fContentControl instanceof Browser;
	}
	
	protected void setContentControl(Composite contentControl) {
		fContentControl = contentControl;
	}

	protected void setFocusable(boolean focusable) {
		// Listeners are always cleared first, so even setFocusable(true) drops those from the last
		// opening; new ones are attached on the next open.
		removeKeyListenerFromControls();
		fIsFocusable = focusable;
	}

	private void resetBrowser() {
		if (fContentControl instanceof Browser) {
			StringBuffer html = new StringBuffer();
			// Unlike the page setText builds, this empty page uses overflow auto and sets no font.
			html.append("<html><body style=\"margin: 1; overflow: auto; "); //$NON-NLS-1$
			html.append(getBackgroundAsCSS());
			html.append("\"></body></html>"); //$NON-NLS-1$
			((Browser) fContentControl).setText(html.toString());
		}
	}

	@Override
	public void setText(String text) {
		// text must not be null; identical text returns early, with no re-render and no pack.
		if (text.equals(getText()))
			return;

		super.setText(text);
		
		// When no content control exists yet, create() is called so that one is available below.
		if (fContentControl == null)
			create();
		
		if (fContentControl instanceof Browser) {
			StringBuffer html = new StringBuffer();
			// The style injected into the body supplies the default font and background colour as
			// CSS.
			String body = new StringBuilder("<body style=\"margin: 1; overflow: hidden; ").append(getFontAsCSS()).append(getBackgroundAsCSS()).append("\">\n").toString();
			String BODY_TAG = "<body>"; //$NON-NLS-1$
			// Only a literal lowercase "<body>" with no attributes is replaced; for example,
			// "<html><body>Hi</body></html>" becomes "<html><body style=...>" followed by a
			// newline, "Hi</body></html>".
			int pos = text.indexOf(BODY_TAG);
			if (pos >= 0) {
				String part1 = text.substring(0, pos);
				String part2 = text.substring(pos + BODY_TAG.length());
				html.append(part1);
				html.append(body);
				html.append(part2);
			} else {
				// Text without that tag is wrapped in a full document that declares UTF-8.
				html.append("<html>\n"); //$NON-NLS-1$
				html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"); //$NON-NLS-1$
				html.append(body);
				html.append(text);
				html.append("\n</body></html>\n"); //$NON-NLS-1$
			}
			((Browser) fContentControl).setText(html.toString());
		} else {
			// The styled text cannot render markup, so the text is parsed as XML and only its
			// plain text is shown.
			String t = XMLString.createFromXMLText(text).getPlainText();
			((StyledText) fContentControl).setText(t);
		}
		// Resizes the tooltip to the new content.
		pack();
	}
	
	protected void setTextControl(StyledText styledText) {
		fContentControl = styledText;
	}	


	public static HoverTooltip createTooltip(Shell parent, IHoverSite hoverSite, boolean isFocusable, boolean useBrowser, Point preferredSize) {
		if (parent.getData(TOOLTIP_ID) != null) {
			Object data = parent.getData(TOOLTIP_ID);
			// we want the class of the tooltip not the superclass
			if (data.getClass().getName().equals(HoverTooltip.class.getName())) {
				// A stored tooltip is reused only if it is not disposed and its browser mode
				// matches; in any other case a new tooltip is built.
				if (!((Tooltip) data).isDisposed() && useBrowser == ((HoverTooltip) data).isBrowser()) {
					HoverTooltip toolTip = (HoverTooltip) data;
					toolTip.setHoverSite(hoverSite);
					boolean oldFocusState = toolTip.isFocusable();
					// Switching focus off clears the listeners, disposes the F2 footer and lays
					// out the shell again.
					if (oldFocusState && !isFocusable) {
						toolTip.setFocusable(false);
						toolTip.getFooter().dispose();
						toolTip.getShell().layout(); // required
					} else if (!oldFocusState && isFocusable) {
						// createKeyListener does nothing when a listener already exists; otherwise
						// it builds one before the footer is recreated.
						toolTip.createKeyListener();
						toolTip.setFocusable(true);
						toolTip.setFooter(toolTip.createFooter(toolTip.getShell()));
						toolTip.getShell().layout(); // required
					} else if (oldFocusState && isFocusable) { //replace keyListener
						toolTip.setFocusable(true);
					}
					toolTip.setPreferredSize(preferredSize);
					return toolTip;
				}
			}
		}
		// Reached when nothing reusable is stored on the shell.
		return new HoverTooltip(parent, hoverSite, isFocusable, useBrowser, preferredSize);
	}

}
