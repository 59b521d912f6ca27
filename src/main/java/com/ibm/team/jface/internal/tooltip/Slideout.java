/*
 * Shows HTML content in an SWT Browser inside a small resizable popup shell, topped by a header
 * bar with previous/next buttons, a counter label, an unread-count label, and open and close
 * buttons. The factory looks up a cached instance keyed by the parent's shell and reconfigures it,
 * or else builds a new one. Callers store text, counter and unread values through setters, and
 * update() pushes them into the widgets and then calls pack(), which applies the stored preferred
 * size. The popup closes when the parent control or its shell moves or resizes, when its own shell
 * deactivates, when a mouse-up lands outside it, or when the browser vetoes a navigation.
 * Navigation, open and focus-return requests go to the hover site.
 */
package com.ibm.team.jface.internal.tooltip;

import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.jface.BrowserLocationListener;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.tooltip.SlideoutSupport.ISlideoutHoverSite;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tracker;

/**
 * Widget fields stay null until createHeader and createContents build them, so every method that
 * touches a widget first checks that it exists and is not disposed.
 */
public class Slideout extends Tooltip {
    /**
     * Data key marking controls that keep the slideout open while the mouse is over them
     */
    public static final String SLIDEOUT_CONTROL_MARKER = "com.ibm.team.jface.internal.tooltip.Slideout#Marker"; //$NON-NLS-1$
    
    /**
     * Lower bounds in pixels that updateSize enforces; a drag to 100x40 is stored as a preferred
     * size of 160x60.
     */
    private static final int MIN_WIDTH = 160;
    private static final int MIN_HEIGHT = 60;
    /**
     * Width of the counter label in average character widths, turned into pixels in
     * createNavigation.
     */
    private static final int DEFAULT_COUNTER_SIZE = 7;

    private Browser fBrowser;
    /**
     * Counter text for fHeadLabel; it stays null until setNumbersText is called, and
     * createNavigation only sets the label when it is non-null.
     */
    private String fNumbers;
    /**
     * Created on the first createNavigation call and bound to fNavContainer, so the images it
     * hands out are released when that composite is disposed.
     */
    private ResourceManager fResources;
    private Composite fHeadContainer;
    private ToolBar fLeftBar;
    private ToolItem fNavLeft;
    private Label fHeadLabel;
    private ToolBar fRightBar;
    private ToolItem fNavRight;
    private KeyListener fKeyListener;    
    private Composite fNavContainer;
    private Composite fBrowserComp;
    /**
     * The enabled states are kept here so that navigation buttons created later start in the state
     * that was requested before they existed.
     */
    private boolean fIsLeftEnabled;
    private boolean fIsRightEnabled;
    /**
     * Read only when createOpenCloseContainer builds the open button.
     */
    private boolean fIsOpenable;
    private ToolItem fCloseButton;
    /**
     * Shell listener that handles resizing: on GTK it receives mouse enter, move, down and exit
     * and does edge dragging itself; on other platforms it only receives Resize events and clamps
     * the size.
     */
    private Listener fListener = new Listener() {
        // Codes for the border edge or corner under the pointer, as returned by getOrientation; -1
        // means the pointer is inside the margins.
        private static final int N = 0;
        private static final int E = 1;
        private static final int S = 2;
        private static final int W = 3;
        private static final int NE = 4;
        private static final int NW = 5;
        private static final int SE = 6;
        private static final int SW = 7;
        
        public void handleEvent(Event event) {
            switch (event.type){
            case SWT.MouseDown:
                // A press on the border opens a Tracker, which blocks until the button is
                // released; only the width and height of the tracked rectangle are kept, and
                // pack() then applies them.
                Rectangle bounds = getShell().getBounds();
                int orientation = getOrientation(event, bounds);
                if( orientation > -1 ){
                    Tracker tracker = new Tracker(event.display, getTrackerStyle(orientation));
                    tracker.setRectangles(new Rectangle[] {
                        getShell().getBounds()});;
                    tracker.open();
                    Rectangle r = tracker.getRectangles()[0];
                    tracker.dispose();
                    updateSize(new Point(r.width, r.height));
                    pack();
                }
                break;
            // The cursor shape follows the edge under the pointer and falls back to the arrow when
            // the pointer is inside the margins.
            case SWT.MouseMove:
            case SWT.MouseEnter:
                bounds = getShell().getBounds();
                orientation = getOrientation(event, bounds);
                getShell().setCursor(event.display.getSystemCursor(getCursor(orientation)));
                break;
            case SWT.MouseExit:
                getShell().setCursor(event.display.getSystemCursor(SWT.CURSOR_ARROW));
                break;
            // An undersized shell has doit cleared, and updateSize still stores the clamped size,
            // so the preferred size never falls below the minimum.
            case SWT.Resize :
                Point s = getShell().getSize();
                if( s.x < MIN_WIDTH || s.y < MIN_HEIGHT ){
                    event.doit = false;
                }
                updateSize(s);
                break;
            }
        }
        
        // Clamps each dimension on its own, so (120, 200) becomes (160, 200), and stores the
        // result as the preferred size. The shell itself is not resized here; a slideout-aware
        // hover site is told so it can react.
        private void updateSize(Point s){
            int w = s.x;
            int h = s.y;
            if( s.x < MIN_WIDTH ){
                w = MIN_WIDTH;
            }
            if( s.y < MIN_HEIGHT ){
                h = MIN_HEIGHT;
            }
            setPreferredSizeInPixels(new Point(w, h));
            IHoverSite site = getHoverSite();
            if( site instanceof ISlideoutHoverSite ){
                ((ISlideoutHoverSite)site).slideoutResized();
            }
        }

        // Classifies the point against a band fMargin pixels wide on each side. With fMargin 2 and
        // bounds 300x200, the point (299, 100) passes x > 297 and falls between the top and bottom
        // bands, so it gives E, and (1, 1) gives NW. With fMargin 0, no point inside the shell
        // matches any band, so the result is -1.
        private int getOrientation(Event event, Rectangle bounds) {
            int orientation = -1;
            if (event.x < fMargin) {
                if (event.y < fMargin) {
                    orientation = NW;
                } else if (event.y > bounds.height - fMargin - 1) {
                    orientation = SW;
                } else {
                    orientation = W;
                }
            } else if (event.x > bounds.width - fMargin - 1) {
                if (event.y < fMargin) {
                    orientation = NE;
                } else if (event.y > bounds.height - fMargin - 1) {
                    orientation = SE;
                } else {
                    orientation = E;
                }
            } else {
                if (event.y < fMargin) {
                    orientation = N;
                } else if (event.y > bounds.height - fMargin - 1) {
                    orientation = S;
                }
            }
            return orientation;
        }
        
        // The direction bits tell the Tracker which edges follow the mouse; an unknown orientation
        // gets a plain RESIZE.
        private int getTrackerStyle(int orientation) {
            switch(orientation){
            case N:
                return SWT.UP | SWT.RESIZE;
            case NE:
                return SWT.UP | SWT.RIGHT | SWT.RESIZE;
            case NW:
                return SWT.UP | SWT.LEFT | SWT.RESIZE;
            case S:
                return SWT.DOWN | SWT.RESIZE;
            case SE:
                return SWT.DOWN | SWT.RIGHT | SWT.RESIZE;
            case SW:
                return SWT.DOWN | SWT.LEFT | SWT.RESIZE;
            case E:
                return SWT.RIGHT | SWT.RESIZE;
            case W:
                return SWT.LEFT | SWT.RESIZE;
            default:
                return SWT.RESIZE;
            }
        }
        
        // Maps each orientation code to the matching system resize cursor; -1 maps to the arrow.
        private int getCursor(int orientation) {
            switch(orientation){
            case N:
                return SWT.CURSOR_SIZEN;
            case NE:
                return SWT.CURSOR_SIZENE;
            case NW:
                return SWT.CURSOR_SIZENW;
            case S:
                return SWT.CURSOR_SIZES;
            case SE:
                return SWT.CURSOR_SIZESE;
            case SW:
                return SWT.CURSOR_SIZESW;
            case E:
                return SWT.CURSOR_SIZEE;
            case W:
                return SWT.CURSOR_SIZEW;
            default:
                return SWT.CURSOR_ARROW;
           }
        }
    };
    /**
     * Set in getShellLayout to 1, or 2 on GTK, or 0 on Windows; it serves both as the layout
     * margin and as the width of the drag band in getOrientation, so the layout must be built
     * before the mouse listener runs.
     */
    private int fMargin;
    /**
     * Stored by setUnreadCount and shown by update(); zero or a negative count shows an empty
     * label.
     */
    private int fUnreadCount;
    /**
     * Platform flags are computed once from SWT.getPlatform() and choose the margin width and the
     * resize strategy.
     */
    private final static boolean IS_LINUX = "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$
    private final static boolean IS_WIN = SWT.getPlatform().startsWith("win"); //$NON-NLS-1$
    private Label fUnreadLabel;
    /**
     * Control the slideout is anchored to: its moves and resizes close the popup, while clicks on
     * it do not. A popup reused by the factory keeps the parent it was first built with.
     */
    private final Control fParent;
    /**
     * Kept in a field so that the dispose listener removes the same filter instance it added.
     */
    private Listener fGlobalMouseListener;
    
    /**
     * Only the factory calls this; the parent's shell becomes the Tooltip owner.
     */
    private Slideout(Control parent, ISlideoutHoverSite siteAdapter, boolean isOpenable, Point size, KeyListener listener) {
        super(parent.getShell(), siteAdapter, size, false);
        fParent = parent;
        fKeyListener = listener;
        fIsOpenable = isOpenable;
    }
    
    /**
     * On reuse, the text is reset to empty, and the hover site, preferred size, openable flag and
     * key listener are replaced before pack() resizes the shell. A cached instance that has been
     * disposed is not reused.
     */
    public static Slideout createSlideoutTooltip(Control parent, ISlideoutHoverSite siteAdapter, boolean isOpenable, Point size, KeyListener listener) {
        Slideout popup = (Slideout) getCachedTooltip(parent.getShell(), Slideout.class);
        if (popup != null && !popup.isDisposed()) {
            popup.setText(""); //$NON-NLS-1$
            popup.setHoverSite(siteAdapter);
            popup.setPreferredSizeInPixels(size);
            popup.fIsOpenable = isOpenable;
            popup.setKeyListener(listener);
            popup.pack();
            return popup;
        } else {
            return new Slideout(parent, siteAdapter, isOpenable, size, listener);
        }
    }
    
    @Override
    protected Layout getShellLayout() {
        // Besides building the layout, this sets fMargin, which the resize listener later reads.
        // The margins and the one-pixel vertical gap leave room for the shell background, which
        // createContents sets to the widget shadow color.
        GridLayout layout = new GridLayout();
        fMargin = 1;
        if( IS_LINUX ){
            fMargin = 2;
        }
        if( IS_WIN ){
            fMargin = 0;
        }
        layout.marginHeight = fMargin;
        layout.marginWidth = fMargin;
        layout.verticalSpacing = 1;
        return layout;
    }
    
    public void open(Point location) {
        // Passes a fixed second argument to Tooltip.open along with the caller's location.
        super.open(location, -8);
    }
    
    protected Shell createShell() {
        final Display display = fParent.getDisplay();
        // The popup shell is a child of the parent control's shell and takes its colors and layout
        // from this class.
        Shell shell = new Shell(fParent.getShell(), getShellStyle());
        shell.setForeground(getForeground());
        shell.setBackground(getBackground());
        shell.setLayout(getShellLayout());
       
        // One listener instance is registered on both the parent control and its shell, so moving
        // or resizing either one closes a visible slideout.
        ControlListener resizeListener = new ControlListener() {
            
            public void controlResized(ControlEvent e) {
                if (isVisible()) {
                    close();
                }
            }
            
            public void controlMoved(ControlEvent e) {
                if (isVisible()) {
                    close();
                }
            }
        };
        fParent.addControlListener(resizeListener);
        fParent.getShell().addControlListener(resizeListener);
        
        // Deactivation closes the popup unless the pointer is over the parent control, so clicking
        // back on the parent leaves it open; nothing happens once the parent is disposed.
        shell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e) {
                close();
            }
            
            public void shellDeactivated(ShellEvent e) {
                if (!fParent.isDisposed()) {
                    Control activeControl = fParent.getDisplay().getCursorControl();
                    if (fParent.equals(activeControl)) {
                        return;
                    }
                    close();
                }
            }
        });
        
        // Runs for every mouse-up anywhere on the display while the popup is visible. The popup
        // stays open when the pointer is over the parent, over any control in the popup's own
        // shell, or over a control carrying SLIDEOUT_CONTROL_MARKER data, and also when no control
        // is under the pointer.
        fGlobalMouseListener = new Listener() {
            public void handleEvent(Event event){
                if( isVisible() ){
                    Control cursorControl = display.getCursorControl();
                    if( cursorControl != null && !cursorControl.isDisposed() ){
                        if( fParent.equals(cursorControl) ||
                                getShell().equals(cursorControl.getShell()) ||
                                cursorControl.getData(SLIDEOUT_CONTROL_MARKER) != null ){
                            return;
                        }
                        close();
                    }
                }
            }
        };
        display.addFilter(SWT.MouseUp, fGlobalMouseListener);
        // A display filter outlives the shell, so disposing the shell removes it; without this,
        // the display would keep calling into a dead popup.
        shell.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e) {
                display.removeFilter(SWT.MouseUp, fGlobalMouseListener);
            }
        });
        
        return shell;
    }

    public Control createContents(Composite parent) {
        // The shadow color shows through the shell margins as the popup's border.
        getShell().setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        
        // Escape closes the slideout and hands focus back to the parent.
        getShell().addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event event) {
                switch(event.detail) {
                    case SWT.TRAVERSE_ESCAPE:
                        IHoverSite site = getHoverSite();
                        if( site instanceof ISlideoutHoverSite ){
                            ((ISlideoutHoverSite)site).parentFocusRequested(false);
                        }
                        close();
                        // Clearing detail and doit stops SWT from applying its own Escape handling
                        // to the shell after close().
                        event.detail = SWT.TRAVERSE_NONE;
                        event.doit = false;
                        break;
                }
            }
        });
        // Activation moves focus into the browser so keys reach the content; closing on
        // deactivation is handled by the listener added in createShell.
        getShell().addShellListener(new ShellAdapter(){
            @Override
            public void shellActivated(ShellEvent e) {
                if( fBrowser != null ){
                    fBrowser.setFocus();
                }
            }
            @Override
            public void shellDeactivated(ShellEvent e) {
            }
        });
        // GTK gets the mouse handlers for manual edge dragging; other platforms rely on the RESIZE
        // shell style and only clamp the size through Resize events.
        if( IS_LINUX ){
            getShell().addListener(SWT.MouseEnter, fListener);
            getShell().addListener(SWT.MouseMove, fListener);
            getShell().addListener(SWT.MouseDown, fListener);
            getShell().addListener(SWT.MouseExit, fListener);
        } else {
            getShell().addListener(SWT.Resize, fListener);
        }
       
        // Wrapper with zero margins that lets the browser fill all the space below the header.
        fBrowserComp = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        fBrowserComp.setLayout(layout);
        fBrowserComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        fBrowser = new Browser(fBrowserComp, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        fBrowser.setLayoutData(gd);
        // The caller's key listener goes on the browser; setKeyListener and removeKeyListener keep
        // this registration in step with fKeyListener.
        fBrowser.addKeyListener(fKeyListener);
        // When the base location listener cancels a navigation by clearing doit, the slideout
        // closes as well.
        fBrowser.addLocationListener(new BrowserLocationListener(new StandardContextProvider(null)) {
            public void changing(LocationEvent event) {
                super.changing(event);
                if( !event.doit ){
                    close();
                }
            }
        });
        // Shift+Tab out of the browser hands focus back to the parent and cancels the traversal;
        // the close button's Tab does the same from the other end, so keyboard focus leaves the
        // popup at both ends.
        fBrowser.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if( e.detail == SWT.TRAVERSE_TAB_PREVIOUS ){
                    IHoverSite site = getHoverSite();
                    if( site instanceof ISlideoutHoverSite ){
                        ((ISlideoutHoverSite)site).parentFocusRequested(true);
                    }
                    e.doit = false;
                }
            }
        });
        // Initial HTML comes from getText(), which the factory resets to an empty string when it
        // reuses a popup.
        setBrowserText(getText());
        fBrowser.setFocus();
        return fBrowser;
    }

    @Override
    protected int getShellStyle() {
        // NO_FOCUS and ON_TOP keep the popup floating above its parent; RESIZE gives the border
        // that the Resize and mouse handlers act on.
        return SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS | SWT.BORDER | SWT.RESIZE;
    }
    
    @Override
    public Control createFooter(Composite parent) {
        return null;
    }
    
    @Override
    public Control createHeader(Composite parent) {
        // Three-column header holding the navigation, the unread count and the open/close buttons,
        // with no margins or spacing.
        fHeadContainer = new Composite(parent, SWT.NONE);
        fHeadContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        
        GridLayout titleBarLayout = new GridLayout(3, false);
        titleBarLayout.marginHeight = 0;
        titleBarLayout.marginWidth = 0;
        titleBarLayout.horizontalSpacing = 0;
        titleBarLayout.verticalSpacing = 0;
        fHeadContainer.setLayout(titleBarLayout);

        // Navigation must be built before the open/close buttons, because this call creates
        // fResources, which supplies their images.
        Composite navContainer = createNavigation(fHeadContainer);
        navContainer.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true));
        
        Composite unreadContainer = new Composite(fHeadContainer, SWT.NONE);
        unreadContainer.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, true));
        unreadContainer.setLayout(new GridLayout());
        ((GridLayout)unreadContainer.getLayout()).marginHeight = 0;
        fUnreadLabel = new Label(unreadContainer, SWT.NONE);
        unreadContainer.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true));
        
        Composite openCloseContainer = createOpenCloseContainer(fHeadContainer);
        openCloseContainer.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true));
        return fHeadContainer;
    }
    
    // The size is not recomputed here.
    @Override
    protected void updateSize() {
        if( fBrowser != null && !fBrowser.isDisposed() ){
            return;
        }
        
    }
    
    public void pack() {
        // The shell takes the stored preferred size rather than a size computed from its contents;
        // requestLayout then lays out the browser again inside the new bounds.
        getShell().setSize(getPreferredWidth(), getPreferredHeight());
        getShell().layout();
        if( fBrowser != null ){
            fBrowser.requestLayout();
        }
    }
    
    /**
     * Update the browser html
     * @param html body html to display in the browser
     */
    public void setBrowserText(String html){
        // TextProcessor handles the markup for bidirectional text, using parentheses as extra
        // delimiters, before the style block is spliced in.
        StringBuilder sb = new StringBuilder(TextProcessor.process(html, "()")); //$NON-NLS-1$
        
        // Builds one CSS rule for the body with auto scrolling, the default markup font and the
        // popup's background color; a background of (255, 255, 225) ends the rule with
        // "rgb(255,255,225); }".
        RGB bg = getBackground().getRGB();
        StringBuilder bgcss = new StringBuilder();
        bgcss.append(    "body { overflow: auto; " + //$NON-NLS-1$
                MarkupUtil.getDefaultFont() + " "+ //$NON-NLS-1$
                "background-color: rgb("); //$NON-NLS-1$
        bgcss.append(bg.red).append(","); //$NON-NLS-1$
        bgcss.append(bg.green).append(","); //$NON-NLS-1$
        bgcss.append(bg.blue);
        bgcss.append(  "); }"); //$NON-NLS-1$
        
        // The style block goes right after the first "<head>" found. idx advances by each inserted
        // length so the pieces stay in order; for "<html><head>" the head tag is found at 6 and
        // the style opens at 12.
        int idx = sb.indexOf("<head>"); //$NON-NLS-1$
        if( idx > 0 ){
            idx += "<head>".length(); //$NON-NLS-1$
            sb.insert(idx, "<style type=\"text/css\">"); //$NON-NLS-1$
            idx += "<style type=\"text/css\">".length(); //$NON-NLS-1$
            sb.insert(idx, bgcss);
            idx += bgcss.length();
            sb.insert(idx, "</style>");       //$NON-NLS-1$
        } else {
            // With no usable head tag, a new head holding the style is put at the very start of
            // the text.
            idx = 0;
            sb.insert(idx, "<head><style type=\"text/css\">"); //$NON-NLS-1$
            idx += "<head><style type=\"text/css\">".length(); //$NON-NLS-1$
            sb.insert(idx, bgcss);
            idx += bgcss.length();
            sb.insert(idx, "</style></head>");       //$NON-NLS-1$
        }
        fBrowser.setText(sb.toString());    
    }
    
    public void setNumbersText(String text) {
        // Only stored; the label shows it on the next update().
        fNumbers = text;
    }
    
    /**
     * Update the unread count label text
     * @param count of unread items
     */
    public void setUnreadCount(int count) {
        // Only stored; the unread label changes when update() runs.
        fUnreadCount = count;
    }
    
    /**
     * Pushes the stored text, counter and unread count into whichever widgets exist and are not
     * disposed, then resizes the shell to the preferred size.
     */
    public void update(){
        if( fBrowser != null && !fBrowser.isDisposed() ){
            setBrowserText(getText());
        }
        if( fHeadLabel != null && !fHeadLabel.isDisposed() ){
            fHeadLabel.setText(fNumbers);
            // Counter texts longer than five characters are measured: text 70 pixels wide in a
            // 50-pixel label gets a widthHint of 70. The label is widened here but never narrowed.
            if( fNumbers != null && fNumbers.length() > 5 ){
                GC gc = new GC(fHeadLabel);
                Point p = gc.stringExtent(fNumbers);
                gc.dispose();
                if( p.x > fHeadLabel.getSize().x ){
                    GridData gd = new GridData();
                    gd.widthHint = p.x;
                    fHeadLabel.setLayoutData(gd);
                    fHeadContainer.layout();
                }
            }
        }
        if( fUnreadLabel != null && !fUnreadLabel.isDisposed()) {
            if(fUnreadCount > 0) {
                fUnreadLabel.setText(NLS.bind(Messages.Slideout_N_UNREAD, Integer.valueOf(fUnreadCount)));
            } else {
                fUnreadLabel.setText(""); //$NON-NLS-1$
            }
            // A full layout of the header lets the changed unread label be measured again.
            fHeadContainer.layout(true, true);
        }
        if( getShell() != null && !getShell().isDisposed() ){
            pack();
        }
        
    }
    
    /**
     * Left button, counter label and right button in three tight columns; the buttons start in the
     * remembered enabled states.
     */
    protected Composite createNavigation(Composite parent) {
        fNavContainer = new Composite(parent, SWT.NONE);
        if( fResources == null ){
            fResources = new LocalResourceManager(JFaceResources.getResources(), fNavContainer);
        }
        GridLayout layout = new GridLayout(3, false);
        setHeaderLayoutProperties(layout);
        fNavContainer.setLayout(layout);

        fLeftBar = new ToolBar(fNavContainer, SWT.FLAT);
        fNavLeft = new ToolItem(fLeftBar, SWT.PUSH);
        fNavLeft.setToolTipText(Messages.Slideout_PREVIOUS);
        fNavLeft.setImage(JazzResources.getImageWithDefault(fResources, ImagePool.NAV_LEFT));
        fNavLeft.setHotImage(JazzResources.getImageWithDefault(fResources, ImagePool.NAV_LEFT_HOVER));
        fNavLeft.setDisabledImage(JazzResources.getImageWithDefault(fResources, ImagePool.NAV_LEFT_DISABLED));
        fNavLeft.setEnabled(fIsLeftEnabled);
        fNavLeft.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                // The hover site decides what "previous" means; this popup is passed in so the
                // site can update it.
                getHoverSite().navigatedToPrevious(Slideout.this);
            }
        });
        
        fHeadLabel = new Label(fNavContainer, SWT.CENTER);
        GC gc = new GC(fHeadLabel);
        // The counter label starts at a fixed width of DEFAULT_COUNTER_SIZE average characters in
        // the label's font.
        int fixedWidth = Dialog.convertWidthInCharsToPixels(gc.getFontMetrics(), DEFAULT_COUNTER_SIZE);
        gc.dispose();
        GridData gd = new GridData();
        gd.widthHint = fixedWidth;
        fHeadLabel.setLayoutData(gd);
        if( fNumbers != null ){
            fHeadLabel.setText(fNumbers);
        }
        fRightBar = new ToolBar(fNavContainer, SWT.FLAT);
        fNavRight = new ToolItem(fRightBar, SWT.PUSH);
        fNavRight.setToolTipText(Messages.Slideout_NEXT);
        fNavRight.setImage(JazzResources.getImageWithDefault(fResources, ImagePool.NAV_RIGHT));
        fNavRight.setHotImage(JazzResources.getImageWithDefault(fResources, ImagePool.NAV_RIGHT_HOVER));
        fNavRight.setDisabledImage(JazzResources.getImageWithDefault(fResources, ImagePool.NAV_RIGHT_DISABLED));
        fNavRight.setEnabled(fIsRightEnabled);
        fNavRight.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                getHoverSite().navigatedToNext(Slideout.this);
            }
        });
        return fNavContainer;
    }
    
    /**
     * Holds the open button, which is enabled by fIsOpenable, and the close button, each on its
     * own flat toolbar.
     */
    protected Composite createOpenCloseContainer(Composite parent) {
        Composite openCloseComp = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        setHeaderLayoutProperties(layout);
        openCloseComp.setLayout(layout);
        
        
        ToolBar openbar = new ToolBar(openCloseComp, SWT.FLAT);
        ToolItem open = new ToolItem(openbar, SWT.PUSH);
        open.setImage(JazzResources.getImageWithDefault(fResources, ImagePool.LNCH_VIEW));
        open.setToolTipText(Messages.Slideout_OPEN);
        open.setDisabledImage(JazzResources.getImageWithDefault(fResources, ImagePool.LNCH_VIEW_DISABLED));
        open.setEnabled(fIsOpenable);
        open.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                // The site is asked to open the item before the popup closes itself.
                getHoverSite().openRequested();
                close();
            }
        });

        ToolBar closebar = new ToolBar(openCloseComp, SWT.FLAT);
        fCloseButton = new ToolItem(closebar, SWT.PUSH);
        fCloseButton.setImage(JazzResources.getImageWithDefault(fResources, ImagePool.CLOSE));
        fCloseButton.setToolTipText(Messages.Slideout_CLOSE);
        fCloseButton.setHotImage(JazzResources.getImageWithDefault(fResources, ImagePool.CLOSE_ACTIVE));
        fCloseButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                // The close button returns focus to the parent without the traversal flag and then
                // closes the popup, the same as Escape.
                IHoverSite site = getHoverSite();
                if( site instanceof ISlideoutHoverSite ){
                    ((ISlideoutHoverSite)site).parentFocusRequested(false);
                }
                close();
            }
        });
        // Tab past the close button, the last control in the header, hands focus back to the
        // parent and cancels the traversal.
        closebar.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if( e.detail == SWT.TRAVERSE_TAB_NEXT ){
                    IHoverSite site = getHoverSite();
                    if( site instanceof ISlideoutHoverSite ){
                        ((ISlideoutHoverSite)site).parentFocusRequested(true);
                    }
                    e.doit = false;
                }
            }
        });


        return openCloseComp;
    }
    
    /**
     * Zero margins and spacing so the header pieces sit flush against each other.
     */
    private void setHeaderLayoutProperties(GridLayout layout) {
        layout.marginHeight = 0;
        layout.marginLeft = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
    }
    
    /**
     * The state is stored for a button not built yet and applied at once to a live one; the same
     * holds for the right button.
     */
    public void setLeftNavigationEnabled(boolean isEnabled) {
        fIsLeftEnabled = isEnabled;
        if( fNavLeft != null && !fNavLeft.isDisposed() ){
            fNavLeft.setEnabled(isEnabled);
        }
    }

    public void setRightNavigationEnabled(boolean isEnabled) {
        fIsRightEnabled = isEnabled;
        if( fNavRight != null && !fNavRight.isDisposed() ){
            fNavRight.setEnabled(isEnabled);
        }
    }

    /**
     * Swaps the listener on a live browser. When no browser exists yet, the listener is only
     * stored, and createContents attaches it later.
     */
    private void setKeyListener(KeyListener listener ) {
        if( fBrowser != null && !fBrowser.isDisposed() ){
            if( fKeyListener != null ){
                fBrowser.removeKeyListener(fKeyListener);
            }
            fBrowser.addKeyListener(listener);
        }
        fKeyListener = listener;
    }
    
    /**
     * Acts only when the given listener is the current one and the browser is alive; otherwise the
     * browser registration and the field are both left unchanged.
     */
    public void removeKeyListener(KeyListener listener) {
        if( fKeyListener != null && 
                fKeyListener == listener &&
                fBrowser != null &&
                !fBrowser.isDisposed() ){
            fBrowser.removeKeyListener(listener);
            fKeyListener = null;
        }
    }
}
