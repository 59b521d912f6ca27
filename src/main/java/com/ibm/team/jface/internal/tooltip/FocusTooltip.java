/*
 * Shows HTML in a floating tooltip shell whose draggable header (title label, open and close
 * buttons) sits above an SWT browser, and sizes the shell to the rendered content. setText wraps
 * the given markup with a styled body, then injectSizeDiv adds a script and wraps the body in a
 * table with id sizerdiv. After each page load a timer runs that script, which reports the table's
 * pixel size through the CommunicatableBrowser callback to onContentLoaded, which grows, clamps
 * and repositions the shell. createTooltip reuses a live instance found in the parent shell's data
 * under the class-name key. While fPreventClose is set, close does nothing.
 */
package com.ibm.team.jface.internal.tooltip;

import com.ibm.team.jface.BrowserLocationListener;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.util.CommunicatableBrowser;

import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tracker;

/**
 * Tooltip for displaying HTML content.
 */
@SuppressWarnings("restriction")
public class FocusTooltip extends Tooltip {

    /**
     * Default preferred width and height in pixels, exposed to callers.
     */
    public static final Point PREFERRED_SIZE = new Point(240, 70);
    /**
     * Smallest size the user may resize the shell to; applied in open.
     */
    private static final Point FOCUS_TOOLTIP_MIN_SIZE = new Point(100, 100);

    private static final String TOOLTIP_ID = FocusTooltip.class.getName();

    /**
     * Callback id shared by the injected script and the browser callback; both must match for size
     * reports to reach onContentLoaded.
     */
    private static final String CALLBACK_SHELL_SIZE = "updateShellSize";

    /**
     * Fraction of the monitor's client width and height that trimSize first caps the shell at.
     */
    private static final float MAX_WIDTH_RATIO = 0.5f;
    private static final float MAX_HEIGHT_RATIO = 0.5f;

    /**
     * Milliseconds waited after a page load before asking the page for its size.
     */
    private static final int SIZE_UPDATE_DELAY = 50;

    /**
     * Platform flags from SWT.getPlatform; they pick the shell style, the header cursor and the
     * extra width trim in onContentLoaded.
     */
    private static final boolean IS_LINUX= "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$
    private static final boolean IS_MAC= "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$

    /**
     * Pixel allowance for a scrollbar, added when trimSize hits a cap and to the width trim on
     * GTK.
     */
    private static final int SCROLLBAR_SIZE = 24;

    /**
     * Null until createContents runs; setText calls create while it is still null, and close and
     * updateSize check it before use.
     */
    private Browser fBrowser;
    private boolean fIsOpenable;
    protected LocalResourceManager fResources;

    private CLabel fTitleLabel;
    private ToolItem fOpenItem;

    /**
     * True while a child window opened by the page is alive; close returns early during that time.
     */
    private boolean fPreventClose= false;

    /**
     * Only builds state; widgets come later through create. The resource manager wraps the global
     * JFace registry and owns the header button images, so dispose releases it.
     */
    protected FocusTooltip(Shell parent, IHoverSite hoverSite, boolean isOpenable, Point preferredSize) {
        super(parent, hoverSite, preferredSize);
        fIsOpenable= isOpenable;
        fResources= new LocalResourceManager(JFaceResources.getResources());
    }

    @Override
    public void dispose() {
        super.dispose();
        fResources.dispose();
    }

    @Override
    public Control createContents(Composite parent) {
        // This is the root container.
        Composite browserContainer = new Composite(parent, SWT.NONE);
        // Zero margins let the browser fill the content area; updateSize then sets the preferred
        // size as its layout hint.
        browserContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout grid = new GridLayout(1, false);
        grid.marginWidth = 0;
        grid.marginHeight = 0;
        browserContainer.setLayout(grid);
        fBrowser= createBrowser(browserContainer);
        updateSize();
        return browserContainer;
    }

    @Override
    protected Browser createBrowser(Composite parent) {
        // The anonymous subclass receives messages from the page script. For the size id the value
        // is 'width height', e.g. '320 180' splits into two ints passed to onContentLoaded. Other
        // ids are ignored, and any other part count returns without resizing.
        final CommunicatableBrowser browser = new CommunicatableBrowser(parent, SWT.NONE) {
            @Override
            public void callback(String id, String value) {
                if (CALLBACK_SHELL_SIZE.equals(id)) {
                    String[] sizeVal = value.split(" "); //$NON-NLS-1$
                    if (sizeVal.length != 2) {
                        return;
                    }
                    int contentWidth = Integer.parseInt(sizeVal[0]);
                    int contentHeight = Integer.parseInt(sizeVal[1]);
                    onContentLoaded(contentWidth, contentHeight);
                }
            }
        };
        // Navigation to about:blank passes straight through. Any other location goes to the
        // inherited handler, and if that handler cancels it by clearing doit, the tooltip closes.
        browser.getBrowser().addLocationListener(new BrowserLocationListener(getContextProvider()) {
            @Override
            public void changing(LocationEvent event) {
                if ("about:blank".equals(event.location)) { //$NON-NLS-1$
                    return;
                }
                super.changing(event);
                if (!event.doit) {
                    close();
                }
            }
        });
        // Escape closes the tooltip; open puts focus in the browser, so this works as soon as it
        // appears.
        browser.getBrowser().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.character == SWT.ESC)
                    close();
            }
        });
        browser.getBrowser().addLocationListener(new LocationAdapter() {
            @Override
            public void changed(LocationEvent event) {
                if (event.location != null && event.location.contains("#")) { //$NON-NLS-1$
                    // Ignore anchor jumps
                    return;
                }
                // Request the content size with a small delay.
                getShell().getDisplay().timerExec(SIZE_UPDATE_DELAY, new Runnable() {
                    @Override
                    public void run() {
                        // The guard makes this a no-op for pages without the injected function,
                        // e.g. text with no <head> for injectSizeDiv to insert into. The disposed
                        // check covers the tooltip being torn down during the delay.
                        String js = "if(this.propagateContentSize) { propagateContentSize(); }"; //$NON-NLS-1$
                        if (!browser.getBrowser().isDisposed()) {
                            browser.getBrowser().execute(js);
                        }
                    }
                });
            }
        });
        // When the page asks for a new window, it gets a browser in a child shell of the tooltip.
        // fPreventClose stays true until that shell is disposed, so close requests on the tooltip
        // are ignored while the popup is up.
        browser.getBrowser().addOpenWindowListener(new OpenWindowListener() {
            @Override
            public void open(WindowEvent event) {
                fPreventClose= true;
                Shell shell= new Shell(fBrowser.getShell());
                shell.setLayout(new FillLayout());
                final Browser logInBrowser= new Browser(shell, SWT.NONE);
                event.browser= logInBrowser;
                shell.addDisposeListener(new DisposeListener() {
                    @Override
                    public void widgetDisposed(DisposeEvent e) {
                        fPreventClose= false;
                    }
                });
                // Places the popup where the page asked; any requested size becomes a 650 by 500
                // shell.
                logInBrowser.addVisibilityWindowListener(new VisibilityWindowListener() {
                    @Override
                    public void show(WindowEvent event) {
                        Shell shell= logInBrowser.getShell();
                        if (event.location != null)
                        shell.setLocation(event.location);
                        if (event.size != null)
                        shell.setSize(650, 500);
                        shell.open();
                    }

                    @Override
                    public void hide(WindowEvent event) {
                    // ignore
                    }
                });
                // When the page's script closes its window, the popup shell closes. That disposes
                // it, and the dispose listener clears fPreventClose.
                logInBrowser.addCloseWindowListener(new CloseWindowListener() {
                    @Override
                    public void close(WindowEvent event) {
                        Browser browser= (Browser) event.widget;
                        Shell shell= browser.getShell();
                        shell.close();
                    }
                });
            }
        });
        return browser.getBrowser();
    }

    private String injectSizeDiv(StringBuilder html) {
        String htmlStr= html.toString();

        int headIndex= htmlStr.indexOf("<head>"); //$NON-NLS-1$
        if (headIndex >= 0) {
            // The insertion point is just after the tag, e.g. '<html><head>' gives index 12.
            headIndex+= "<head>".length(); //$NON-NLS-1$
            StringBuilder builder= new StringBuilder(htmlStr);
            StringBuilder js= new StringBuilder();
            js.append("<script type=\"text/javascript\">\n"); //$NON-NLS-1$
            js.append("function propagateContentSize() {\n"); //$NON-NLS-1$
            js.append("var sizediv = document.getElementById('sizerdiv');\n"); //$NON-NLS-1$
            js.append("communicateToJava('").append(CALLBACK_SHELL_SIZE).append("', sizediv.offsetWidth + ' ' + sizediv.offsetHeight)\n"); //$NON-NLS-1$ //$NON-NLS-2$
            js.append("}\n"); //$NON-NLS-1$
            js.append("function communicateToJava(id, value) {\n\t"); //$NON-NLS-1$
            js.append("window.status = 'comBrowser://' + id + '/' + value;\n"); //$NON-NLS-1$
            js.append("window.status = '';\n"); //$NON-NLS-1$
            js.append(" }\n"); //$NON-NLS-1$
            js.append("</script>"); //$NON-NLS-1$
            builder.insert(headIndex, js);
            htmlStr= builder.toString();
        }

        // wrap the body content in a table for capturing its width and height
        int bodyStartIndex= htmlStr.indexOf("<body"); //$NON-NLS-1$
        // Finds the end of the opening body tag so its attributes, such as the style from setText,
        // stay intact; the table goes right after its '>'.
        bodyStartIndex= htmlStr.indexOf('>', bodyStartIndex);
        int bodyEndIndex= htmlStr.indexOf("</body>"); //$NON-NLS-1$
        if (bodyStartIndex >= 0 && bodyEndIndex >= 0) {
            bodyStartIndex++;
            StringBuilder builder= new StringBuilder(htmlStr);
            StringBuilder table= new StringBuilder();
            table.append(new StringBuilder(
                    "<table cellspacing=\"0\" cellpadding=\"0\" style=\"border: 0; padding: 0; margin: 0; ") //$NON-NLS-1$
                    .append(MarkupUtil.getGlobalFont()).append("\" id=\"sizerdiv\">\n").toString()); //$NON-NLS-1$
            table.append("<tr><td style=\"border: 0;\">"); //$NON-NLS-1$
            builder.insert(bodyStartIndex, table);

            // Searches again in the builder because the table insert shifted the end tag;
            // lastIndexOf picks the final </body>.
            bodyEndIndex= builder.lastIndexOf("</body>"); //$NON-NLS-1$
            builder.insert(bodyEndIndex, "</td></tr></table>"); //$NON-NLS-1$
            htmlStr= builder.toString();
        }

        return htmlStr;
    }

    @Override
    public Control createFooter(Composite parent) {
        return null;
    }

    @Override
    public Control createHeader(Composite parent) {
        // The header is draggable. shellMovement remembers the press point and, while the button
        // is held, maps each move point from shell to display coordinates and places the shell at
        // that point minus the press point. For example, a press at (10, 5) followed by a move
        // that maps to (400, 300) puts the shell at (390, 295).
        Composite headContainer = new Composite(parent, SWT.NONE);
        headContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        Listener shellMovement = new Listener() {
            Point origin;
            public void handleEvent(Event e) {
                switch (e.type) {
                    case SWT.MouseDown:
                        origin = new Point(e.x, e.y);
                        break;
                    case SWT.MouseUp:
                        origin = null;
                        break;
                    case SWT.MouseMove:
                        if (origin != null) {
                            Point p = getShell().getDisplay().map(getShell(), null, e.x, e.y);
                            getShell().setLocation(p.x - origin.x, p.y - origin.y);
                        }
                        break;
                }
            }
        };
        headContainer.addListener(SWT.MouseDown, shellMovement);
        headContainer.addListener(SWT.MouseUp, shellMovement);
        headContainer.addListener(SWT.MouseMove, shellMovement);

        // Hand cursor on Mac, move cursor elsewhere, marking the header as a drag handle.
        headContainer.setCursor(getShell().getDisplay().getSystemCursor(IS_MAC ? SWT.CURSOR_HAND : SWT.CURSOR_SIZEALL));

        GridLayout titleBarLayout= new GridLayout(2, false);
        titleBarLayout.marginHeight= 0;
        titleBarLayout.marginWidth= 0;
        titleBarLayout.horizontalSpacing= 0;
        titleBarLayout.verticalSpacing= 0;
        headContainer.setLayout(titleBarLayout);

        // The bold title takes the free width and shares the drag listener; when openable it looks
        // and acts like a link.
        fTitleLabel= new CLabel(headContainer, SWT.NONE);
        fTitleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        fTitleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true));
        fTitleLabel.addListener(SWT.MouseDown, shellMovement);
        fTitleLabel.addListener(SWT.MouseUp, shellMovement);
        fTitleLabel.addListener(SWT.MouseMove, shellMovement);

        fTitleLabel.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                fTitleLabel.setForeground(fIsOpenable ? JFaceColors.getActiveHyperlinkText(fTitleLabel.getDisplay()) : null);
            }

            public void mouseExit(MouseEvent e) {
                fTitleLabel.setForeground(fIsOpenable ? JFaceColors.getHyperlinkText(fTitleLabel.getDisplay()) : null);
            }
        });
        // Open fires only if the button is released at the exact press point, so a drag that
        // starts on the title does not also open.
        fTitleLabel.addMouseListener(new MouseAdapter() {
            private Point location;

            public void mouseDown(MouseEvent e) {
                location= new Point(e.x, e.y);
            }

            @Override
            public void mouseUp(MouseEvent e) {
                if (fIsOpenable && new Point(e.x, e.y).equals(location)) {
                    getHoverSite().openRequested();
                    close();
                }

            }
        });
        // Initial link styling; later changes in openability go through updateOpenable.
        if (fIsOpenable) {
            fTitleLabel.setForeground(JFaceColors.getHyperlinkText(fTitleLabel.getDisplay()));
            fTitleLabel.setCursor(fTitleLabel.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        }

        Composite barContainer= createHeaderBar(headContainer);
        // The arrow cursor on the buttons replaces the header's drag cursor there.
        barContainer.setCursor(barContainer.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
        barContainer.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));

        Label separator= new Label(headContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
        // The separator spans both columns, under the title and the buttons.
        separator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

        return headContainer;
    }

    /**
     * Syncs the title's link look and the open button with a changed state; createHeader must have
     * run, since both widgets are dereferenced.
     */
    private void updateOpenable(boolean isOpenAble) {
        fTitleLabel.setForeground(isOpenAble ? JFaceColors.getHyperlinkText(fTitleLabel.getDisplay()) : null);
        fTitleLabel.setCursor(isOpenAble ? fTitleLabel.getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
        fOpenItem.setEnabled(isOpenAble);
    }

    /**
     * Sets the title of the tooltip.
     * The title will get shortened by SWT, if it is too long.
     * @param title
     *          The new title of the tooltip or <code>null</code>, if no title should be displayed.
     */
    public void setTitle(String title) {
        // Ignored before the header exists, after disposal, or while the tooltip is hidden; the
        // title is not stored for later.
        if (fTitleLabel == null || fTitleLabel.isDisposed() || !isVisible())
            return;

        // For example, 'A & B' becomes 'A && B'.
        if (title != null)
            title= title.replace("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$ // quote ampersand so it will show up

        fTitleLabel.setText(title);
        fTitleLabel.setToolTipText(null);
        // relayout as the size of the label changed
        fTitleLabel.getParent().getParent().layout(true, true);
    }

    /**
     * Creates a container that holds the buttons in the right upper corner of the floating window.
     * @param parent The parent.
     * @return The composite container.
     */
    protected Composite createHeaderBar(Composite parent) {
        // Two flat toolbars side by side. The open item, enabled from isOpenable, acts like a
        // title click; the close item just closes. fOpenItem is kept for updateOpenable.
        Composite barContainer= new Composite(parent, SWT.NONE);
        GridLayout layout= new GridLayout(2, false);
        layout.marginWidth= 0;
        layout.marginHeight= 0;
        layout.horizontalSpacing= 0;
        barContainer.setLayout(layout);

        ToolBar bar= new ToolBar(barContainer, SWT.FLAT);
        fOpenItem = new ToolItem(bar, SWT.PUSH);
        fOpenItem.setToolTipText(Messages.FocusTooltip_OPEN);
        fOpenItem.setImage(JazzResources.getImageWithDefault(fResources, ImagePool.LNCH_VIEW));
        fOpenItem.setDisabledImage(JazzResources.getImageWithDefault(fResources, ImagePool.LNCH_VIEW_DISABLED));
        fOpenItem.setEnabled(isOpenable());
        fOpenItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                getHoverSite().openRequested();
                close();
            }
        });

        bar= new ToolBar(barContainer, SWT.FLAT);
        ToolItem close = new ToolItem(bar, SWT.PUSH);
        close.setToolTipText(Messages.FocusTooltip_CLOSE);
        close.setImage(JazzResources.getImageWithDefault(fResources, ImagePool.CLOSE));
        close.setHotImage(JazzResources.getImageWithDefault(fResources, ImagePool.CLOSE_ACTIVE));
        close.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                close();
            }
        });
        return barContainer;
    }

    /**
     * CSS from the tooltip background so the page matches the shell, e.g. RGB 255,255,225 gives
     * 'background: rgb(255,255,225);'.
     */
    protected String getBackgroundAsCSS() {
        StringBuffer background= new StringBuffer();
        RGB bgColor= getBackground().getRGB();
        background.append("background: rgb(").append(bgColor.red); //$NON-NLS-1$
        background.append(",").append(bgColor.green).append(",").append(bgColor.blue).append(");"); //$NON-NLS-1$ //$NON-NLS-2$
        return background.toString();
    }

    protected String getFontAsCSS() {
        StringBuffer font= new StringBuffer();
        Font defFont = JFaceResources.getDefaultFont();
        // Uses the first FontData of the JFace default font, with its height written in px on Mac
        // and pt elsewhere, e.g. 'font: 9pt Sans;'.
        font.append("font: ").append(defFont.getFontData()[0].getHeight()).append(fIsMac ? "px" : "pt"); //$NON-NLS-1$ //$NON-NLS-2$
        font.append(" ").append(defFont.getFontData()[0].getName()).append(";"); //$NON-NLS-1$ //$NON-NLS-2$
        return font.toString();
    }

    @Override
    protected int getShellStyle() {
        // GTK gets only a resizable shell; other platforms also get an on-top, bordered shell.
        return IS_LINUX ? SWT.RESIZE : (SWT.ON_TOP | SWT.BORDER | SWT.RESIZE);
    }

    /**
     * Returns whether the tooltip is openable.
     * @return <code>true</code>, if the tooltip can be opened in a dedicated view, <code>false</code> otherwise.
     */
    protected boolean isOpenable() {
        return fIsOpenable;
    }

    @Override
    public void open(Point location) {
        // After super.open, focus goes to the browser so Escape works at once, and the shell gets
        // its minimum size.
        super.open(location);
        fBrowser.setFocus();
        Shell toolTipShell= getShell();
        toolTipShell.setMinimumSize(FOCUS_TOOLTIP_MIN_SIZE);
    }

    @Override
    public void close() {
        // Does nothing while a popup window is open. Otherwise the browser is blanked to the
        // background color and the title is cleared before hiding, so a tooltip reused by
        // createTooltip does not show old content.
        if (fPreventClose)
            return;
        if (fBrowser != null && !fBrowser.isDisposed()) {
            resetBrowser();
            resetTitle();
        }
        super.close();
    }

    private void resetBrowser() {
        StringBuffer html= new StringBuffer();
        // The blank page has no injected script, so it never sends a size report.
        html.append("<html><body style=\"margin: 1; overflow: auto; "); //$NON-NLS-1$
        html.append(getBackgroundAsCSS());
        html.append("\"></body></html>"); //$NON-NLS-1$
        fBrowser.setText(html.toString());
    }

    private void resetTitle() {
        if (fTitleLabel == null || fTitleLabel.isDisposed())
            return;

        fTitleLabel.setText(null);
        fTitleLabel.setToolTipText(null);
    }

    /**
     * Sets whether the tooltip is openable in a dedicated view or not.
     * @param openable Whether the tooltip can be opened.
     */
    protected void setOpenable(boolean openable) {
        fIsOpenable= openable;
    }

    /**
     * Creates the widgets on first use, then builds the page. If the text contains a bare '<body>'
     * tag, that tag is replaced by a body carrying margin, font and background styles; otherwise
     * the text is wrapped in a full UTF-8 page with that body. The result goes through
     * injectSizeDiv before loading.
     */
    @Override
    public void setText(String text) {
        super.setText(text);
        if (fBrowser == null) {
            create();
        }
        StringBuilder html= new StringBuilder();

        String body= new StringBuilder("<body style=\"margin: 1; overflow: auto; ") //$NON-NLS-1$
        .append(getFontAsCSS())
        .append(getBackgroundAsCSS())
        .append("\">\n").toString(); //$NON-NLS-1$
        String BODY_TAG= "<body>"; //$NON-NLS-1$
        // For example, '<html><body>Hi</body></html>' becomes '<html>', then the styled body, then
        // 'Hi</body></html>'.
        int pos= text.indexOf(BODY_TAG);
        if (pos >= 0) {
            String part1= text.substring(0, pos);
            String part2= text.substring(pos + BODY_TAG.length());
            html.append(part1);
            html.append(body);
            html.append(part2);
        } else {
            // The generated page has both <head> and </body>, so injectSizeDiv can add the script
            // and the table.
            html.append("<html>\n"); //$NON-NLS-1$
            html.append("<head>\n"); //$NON-NLS-1$
            html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"); //$NON-NLS-1$
            html.append("</head>\n"); //$NON-NLS-1$
            html.append(body);
            html.append(text);
            html.append("\n</body></html>\n"); //$NON-NLS-1$
        }

        String htmlStr= injectSizeDiv(html);
        fBrowser.setText(htmlStr);
    }

    /**
     * Returns the parent shell's existing tooltip when its exact class is FocusTooltip and it is
     * not disposed, after pointing it at the new hover site, openability and preferred size.
     * Otherwise it builds a new instance. Subclass instances under the key are not reused, because
     * the class names must match exactly.
     */
    public static FocusTooltip createTooltip(Shell parent, IHoverSite hoverSite, boolean isOpenable, Point preferredSize) {
        if (parent.getData(TOOLTIP_ID) != null) {
            Object data= parent.getData(TOOLTIP_ID);
            if (data.getClass().getName().equals(FocusTooltip.class.getName())) {
                if (!((Tooltip) data).isDisposed()) {
                    FocusTooltip toolTip= (FocusTooltip) data;
                    toolTip.setHoverSite(hoverSite);
                    boolean oldOpenableState= toolTip.isOpenable();
                    toolTip.setOpenable(isOpenable);
                    // The widgets are restyled only when the flag actually changes, e.g. from true
                    // to false.
                    if ((oldOpenableState && !isOpenable)
                        || (!oldOpenableState && isOpenable)) {
                        toolTip.updateOpenable(isOpenable);
                    }
                    toolTip.setPreferredSize(preferredSize);
                    return toolTip;
                }
            }
        }
        return new FocusTooltip(parent, hoverSite, isOpenable, preferredSize);
    }

    @Override
    protected void updateSize() {
        // Does nothing before createContents. After that, the preferred size becomes the browser's
        // layout hints, which apply on the next layout.
        if (fBrowser == null || fBrowser.isDisposed())
            return;
        GridData data= new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = getPreferredWidth();
        data.heightHint = getPreferredHeight();
        fBrowser.setLayoutData(data);
    }

    /**
     * Grows the shell to fit the content and never shrinks it. Trim is the shell size minus the
     * browser size, plus 2 wide and 8 high. For example, a 300x120 shell with a 280x90 browser and
     * 500x200 content gives trim 22x38 and size 522x238. trimSize then caps that against the
     * monitor.
     */
    protected void onContentLoaded(int preferredWidth, int preferredHeight) {

        Rectangle monitorClientArea= getShell().getMonitor().getClientArea();
        Point shellSize= getShell().getSize();
        Point shellLocation= getShell().getLocation();

        Point browserSize= fBrowser.getSize();
        int trimWidth= shellSize.x - browserSize.x + 2;
        int trimHeight= shellSize.y - browserSize.y + 8;

        if (IS_LINUX) {
            trimWidth+= SCROLLBAR_SIZE;
            trimWidth-= 4;
        }

        shellSize.x= Math.max(shellSize.x, preferredWidth + trimWidth);
        shellSize.y= Math.max(shellSize.y, preferredHeight + trimHeight);

        trimSize(shellSize, shellLocation, monitorClientArea);
        // Each overlap is how far the shell would extend past the monitor's right or bottom edge;
        // a positive value means it sticks out.
        int widthOverlap= (shellLocation.x + shellSize.x) - (monitorClientArea.x + monitorClientArea.width);
        int heightOverlap= (shellLocation.y + shellSize.y) - (monitorClientArea.y + monitorClientArea.height);
        if (widthOverlap > 0) {
            // The shell flips to the left of its old x. For example, x 1500 and width 522 on a
            // 1920-wide area give an overlap of 102 and a new x of 1500-522-16=962.
            shellLocation.x= shellLocation.x - shellSize.x - 16;
        }
        if (heightOverlap > 0) {
            // Moves up by the overlap; the 8-pixel nudge right applies only when the shell did not
            // flip horizontally.
            shellLocation.y-= heightOverlap;
            if (widthOverlap <= 0)
                shellLocation.x+= 8;
        }

        Rectangle newShellBounds= new Rectangle(shellLocation.x, shellLocation.y, shellSize.x, shellSize.y);
        getShell().setBounds(newShellBounds);
    }

    /**
     * Trims the size in the case that the tooltip would expand beyond the monitor border.
     * @param sizeHint The size hint for the tooltip.
     * @param tooltipLocation The location of the tooltip.
     * @param monitorBounds The monitor bounds as a rectangle.
     */
    private void trimSize(Point sizeHint, Point tooltipLocation, Rectangle monitorBounds) {
        // Changes sizeHint in place, which is the caller's shell size. It first caps each side at
        // half the monitor and adds SCROLLBAR_SIZE to the other side when a cap was hit. A capped
        // side then grows back toward its original value, up to the monitor edge, if the shell
        // still ends inside the monitor. For example, on a 1920x1080 monitor, a 1200x300 hint at x
        // 200 gives width 960 and height 324; since 200+960 is less than 1920, the width becomes
        // min(1200, 1720)=1200.
        Point originalSizeHint= new Point(sizeHint.x, sizeHint.y);

        float maxWidth= monitorBounds.width * MAX_WIDTH_RATIO;
        float maxHeight= monitorBounds.height * MAX_HEIGHT_RATIO;
        sizeHint.x= (int) Math.min(maxWidth, sizeHint.x);
        sizeHint.y= (int) Math.min(maxHeight, sizeHint.y);

        if (sizeHint.x == maxWidth)
            sizeHint.y+= SCROLLBAR_SIZE;
        if (sizeHint.y == maxHeight)
            sizeHint.x+= SCROLLBAR_SIZE;

        if (originalSizeHint.x > sizeHint.x) {
            if (tooltipLocation.x + sizeHint.x < monitorBounds.x + monitorBounds.width)
                sizeHint.x= Math.min(originalSizeHint.x, monitorBounds.x + monitorBounds.width - tooltipLocation.x);
        }
        if (originalSizeHint.y > sizeHint.y) {
            if (tooltipLocation.y + sizeHint.y < monitorBounds.y + monitorBounds.height)
                sizeHint.y= Math.min(originalSizeHint.y, monitorBounds.y + monitorBounds.height - tooltipLocation.y);
        }
    }

    /**
     * Lets the user drag an outline of the control's bounds with an SWT Tracker. Returns the final
     * rectangle, or null when tracking is cancelled.
     */
    private static Rectangle track(Control control, int flags) {
        Rectangle bounds= control.getBounds();
        Tracker tracker= new Tracker(control.getDisplay(), flags);
        tracker.setRectangles(new Rectangle[] { bounds });
        if (tracker.open())
            return tracker.getRectangles()[0];
        return null;
    }

    /**
     * Moves the shell by dragging; uses a tracker on Mac and Linux.
     */
    class WindowMover implements Listener {
        /**
         * Press point in the widget's coordinates; null when no drag is in progress.
         */
        Point fOrigin;
        public void handleEvent(Event e) {
            switch (e.type) {
                case SWT.MouseDown:
                    // On Mac and GTK the Tracker runs the whole move inside the press handler.
                    // Elsewhere, move and exit listeners are added for the length of the drag and
                    // removed on release or exit.
                    if (IS_MAC || IS_LINUX) {
                        Rectangle bounds= track(getShell(), 0);
                        if (bounds != null)
                            getShell().setLocation(bounds.x, bounds.y);
                    } else {
                        fOrigin = new Point(e.x, e.y);
                        ((Control) e.widget).addListener(SWT.MouseMove, this);
                        ((Control) e.widget).addListener(SWT.MouseExit, this);
                    }
                    break;
                case SWT.MouseUp:
                // Leaving the widget ends the drag the same way releasing the button does.
                case SWT.MouseExit:
                    fOrigin = null;
                    ((Control) e.widget).removeListener(SWT.MouseMove, this);
                    ((Control) e.widget).removeListener(SWT.MouseExit, this);
                    break;
                case SWT.MouseMove:
                    if (fOrigin != null) {
                        Point p = getShell().getDisplay().map(getShell(), null, e.x, e.y);
                        getShell().setLocation(p.x - fOrigin.x, p.y - fOrigin.y);
                    }
                    break;
            }
        }
        }

}
