package com.ibm.team.jface.internal.tooltip;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.jface.BrowserLocationListener;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

/**
 * A Tooltip is a child shell of a given parent shell. It can be closed or
 * reopened any number of times. It gets disposed when its parent shell
 * gets disposed.
 */
public abstract class Tooltip {	
	
	/**
	 * No-op site installed by close(), so fHoverSite is never null afterwards and an old site is
	 * not notified a second time.
	 */
	private static final IHoverSite NULL_SITE = new IHoverSite() { 
		public void openRequested() {} 
		public void navigatedToPrevious(Tooltip hover) {}
		public void navigatedToNext(Tooltip hover) {}
		public void focusRequested() {}
		public void closeRequested() {}
	};
	
	/**
	 * True on the Carbon and Cocoa SWT ports.
	 */
	protected static final boolean fIsMac= "carbon".equals (SWT.getPlatform ()) || "cocoa".equals (SWT.getPlatform ()); //$NON-NLS-1$
	
	/** sentinel for ensuring that only one tooltip shows at any given time */
	private static boolean fgBlockTooltips;
	
	/** tooltip UI components */
	private Control fHeader;
	private Control fFooter;
	
	/** parent shell */
	private Shell fParentShell;	
	/** tool tip shell */
	private Shell fToolTipShell;
	/** hover site for opened tooltips */
	private IHoverSite fHoverSite;
	
	/** preferred height */
	public final static int PREFERRED_HEIGHT = 70;
	/** preferred width */
	public final static int PREFERRED_WIDTH = 240;
	/** preferred size */
	public final static Point PREFERRED_SIZE = new Point(PREFERRED_WIDTH, PREFERRED_HEIGHT);
	private Point fPreferredSize;
	
	/** long that stores the time the tooltip's text was set */
	private long fTextTimestamp;	
	/** string that records the text of the tooltip */
	private String fText;
	
	/** model context for hyperlink resolution */
	private StandardContextProvider fContextProvider = new StandardContextProvider(null);
	
	/** sentinel for tooltip visibility */
	private boolean fVisible;

	/**
	 * Kept so that remove() can detach the same listener instance that store() added.
	 */
	private DisposeListener fParentShellDisposeListener;
	
	/**
	 * Creates a tool tip which is a child of the given parent shell.
	 * 
	 * @param parent
	 *            the parent shell
	 */
	protected Tooltip(Shell parent, IHoverSite hoverSite, Point preferredDlgUIUnitsSize) {
		this(parent, hoverSite, preferredDlgUIUnitsSize, true);
	}

	/**
	 * Constructs an instance of Tooltip.  
	 * The size is specified in pixels if convertToPixels is false and dialog units if it is true
	 */
	protected Tooltip(Shell parent, IHoverSite hoverSite, Point preferredSize, boolean convertToPixels) {
		fParentShell = parent;
		fHoverSite= hoverSite;
		// Registers this tooltip in the parent's data under its runtime class name, so each parent
		// shell holds one tooltip per concrete class; a later instance of the same class replaces
		// the entry.
		store(fParentShell);
		if (convertToPixels) {
			setPreferredSize(preferredSize);
		} else {
			setPreferredSizeInPixels(preferredSize);
		}
		fContextProvider.setUIContext(fParentShell);
	}

	/**
	 * Closes the tool tip and sets the text to <code>null</code>.
	 */
	public void close() {
		// Returns early when not opened, so the hover site is told at most once per open.
		if (!fVisible) return;
		fVisible = false;
		fgBlockTooltips = false;
		fText= null;
		
		if (!isDisposed()) {
			fToolTipShell.setVisible(false);
		}
		
		// The site is notified, then replaced by NULL_SITE; a reopened tooltip notifies nobody
		// unless setHoverSite() is called again.
		fHoverSite.closeRequested();
		fHoverSite= NULL_SITE;
	}
	
	/**
	 * Creates the tooltip's shell and contents.
	 */
	public void create() {
		// The shell uses a one-column GridLayout, so creation order sets the vertical order:
		// header, contents, then footer.
		fToolTipShell = createShell();
		fHeader = createHeader(fToolTipShell);
		createContents(fToolTipShell);
		fFooter = createFooter(fToolTipShell);
		pack();
	}
	
	/**
	 * Creates the tooltip's contents. Must be overridden.
	 * 
	 * @param parent
	 *            the parent composite
	 * @return the control that was created.
	 */
	public abstract Control createContents(Composite parent);
	
	/**
	 * Creates the footer bar for this tooltip.
	 * 
	 * @param parent
	 *            the parent composite
	 * @return the control that was created for the footer bar
	 */
	public abstract Control createFooter(Composite parent);
	
	/**
	 * Creates the header bar for this tooltip.
	 * 
	 * @param parent
	 *            the parent composite
	 * @return the control that was created for the header bar
	 */
	public abstract Control createHeader(Composite parent);
	
	/**
	 * Returns whether or not the tooltip is blocked. When a tooltip is opened
	 * this is set to block other uses of the tooltip.
	 * 
	 * @return <code>true</code> if the tooltip is blocked.
	 */
	public static boolean isBlocked() {
		return fgBlockTooltips;
	}

	/**
	 * Creates and initializes the tool tip shell.
	 * 
	 * @return the new shell
	 */
	protected Shell createShell() {
		// create a tooltip
		Shell shell = new Shell(fParentShell, getShellStyle());
		shell.setForeground(getForeground());
		shell.setBackground(getBackground());

		// configure layout
		shell.setLayout(getShellLayout());

		// add shell listener
		shell.addShellListener(new ShellAdapter() {
			// event.doit is left unchanged, so SWT still disposes the shell after close(); the
			// next open() then re-creates it.
			public void shellClosed(ShellEvent e) {
				close();
			}
			
			// Losing activation, for example by clicking elsewhere, hides the tooltip.
			public void shellDeactivated(ShellEvent e) {
				close();
			}
		});

		return shell;
	}
	
	/**
	 * Closes the tooltip, disposes its shell and removes it from the parent shell.
	 */
	public void dispose() {
		close();
		// The shell is disposed only when it has no child shells; otherwise it is left as is.
		if (!isDisposed() && fToolTipShell.getShells().length == 0) {
			fToolTipShell.dispose();
		}
		// Runs even when the shell is kept, so the parent's entry and dispose listener are always
		// dropped.
		remove(fParentShell);
	}

	/**
	 * Returns the tooltip's background color.
	 * 
	 * @return the tooltip's background color
	 */
	protected Color getBackground() {
		return fParentShell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
	}

	/**
	 * Returns the footer control for the tooltip.
	 * 
	 * @return the footer
	 */
	protected final Control getFooter() {
		return fFooter;
	}

	/**
	 * Sets the footer control for the tooltip.
	 * 
	 * @param footer
	 *            the new footer
	 */
	protected final void setFooter(Control footer) {
		this.fFooter = footer;
	}

	/**
	 * Returns the tooltip's foreground color.
	 * 
	 * @return the tooltip's foreground color
	 */
	protected Color getForeground() {
		return fParentShell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND);
	}

	/**
	 * Returns the header control for the tooltip.
	 * 
	 * @return the header
	 */
	protected final Control getHeader() {
		return fHeader;
	}

	/**
	 * Gets the site that is managing this tooltip.
	 * 
	 * @return the site
	 */
	protected IHoverSite getHoverSite() {
		return fHoverSite;
	}

	/**
	 * Sets the hover site that is managing this tooltip.
	 * 
	 * @param site
	 */
	protected void setHoverSite(IHoverSite site) {
		fHoverSite = site;
	}

	/**
	 * Gets the preferred height of the tooltip.
	 * 
	 * @return the preferred height
	 */
	public int getPreferredHeight()
	{
		return fPreferredSize.y;
	}
	
	public int getPreferredWidth()
	{
		return fPreferredSize.x;
	}
	
	/**
	 * Set the preferred size in dialog UI units
	 */
	public void setPreferredSize(Point size) {
		// The GC is only needed for font metrics and is disposed at once because it holds a native
		// resource.
		GC gc= new GC(fParentShell);
		FontMetrics fontMetrics= gc.getFontMetrics();
		gc.dispose();

		// Compute size
		int width = Dialog.convertHorizontalDLUsToPixels(fontMetrics, size.x);
		// With average char width 6 and font height 16, a size of (240, 70) DLUs gives (1440+2)/4
		// = 360 by (1120+4)/8 = 140 pixels.
		int height= Dialog.convertVerticalDLUsToPixels(fontMetrics, size.y);
		
		fPreferredSize = new Point(width, height);
	}
	
	public void setPreferredSizeInPixels(Point size) {
		// Copies the point, so later changes to the caller's Point do not alter the preferred
		// size.
		fPreferredSize = new Point(size.x, size.y);
	}
	
	/**
	 * Updates the tooltip's size.
	 */
	protected abstract void updateSize();
	
	/**
	 * Gets the tooltip shell.
	 * 
	 * @return the tooltip shell
	 */
	public final Shell getShell() {
		return fToolTipShell;
	}
	
	/**
	 * Returns the layout that is set as the layout for the tool tip shell.
	 * 
	 * @return the layout for the tool tip
	 */
	protected Layout getShellLayout() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 2;
		return layout;
	}
	
	/**
	 * Returns the style to apply to the tooltip.
	 * 
	 * @return the style
	 */
	protected int getShellStyle() {
		// NO_FOCUS keeps the shell from taking focus when it is shown.
		return SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL;
	}
	
	/**
	 * Returns <code>true</code> if the tooltip is disposed.
	 * 
	 * @return <code>true</code> if the tooltip is disposed
	 */
	public boolean isDisposed() {
		if (fToolTipShell == null || fToolTipShell.isDisposed()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns <code>true</code> if the tooltip is open.
	 */
	public boolean isVisible() {
		if (!isDisposed() && fToolTipShell.isVisible()) return true;
		return false;
	}
	
	/**
	 * Opens the tooltip below the given <code>location</code>, using a
	 * default item height.
	 * 
	 * @param location
	 *            location of the item that triggered opening the tool tip
	 */
	public void open(Point location) {
		// Uses 8 pixels as the item height when none is given.
		open(location, 8);
	}
	
	/**
	 * Opens the tooltip at the given <code>itemLocation</code> using the given
	 * item's height.
	 * 
	 * @param itemLocation
	 *            location of the item that triggered opening the tool tip
	 * @param itemHeight
	 *            height of the item
	 */
	public void open(Point itemLocation, int itemHeight) {
		internalOpen(itemLocation, itemHeight);
	}
	
	/**
	 * Opens the tool tip next to the item at the specified location, keeping it
	 * inside the monitor's client area.
	 * 
	 * @param itemLocation the location of the item
	 * @param itemHeight the height of the item
	 */
	private void internalOpen(Point itemLocation, int itemHeight) {
		// Set before creating the shell so isBlocked() reports true while opening; only close()
		// clears it.
		fgBlockTooltips = true;
		
		// An existing shell is reused and re-packed to fit its current contents.
		if (fToolTipShell != null && !fToolTipShell.isDisposed()) {
			pack();
		} else {
			create();
		}
		
		// Place the tool tip
		Control cursorControl = fToolTipShell.getDisplay().getCursorControl();
		Rectangle clientArea = null;
		if (cursorControl != null && !cursorControl.isDisposed())
			clientArea = cursorControl.getShell().getMonitor().getClientArea();
		else
			clientArea = fToolTipShell.getMonitor().getClientArea();

		Rectangle bounds = fToolTipShell.getBounds();
		// With a null location the shell keeps its current position.
		if (itemLocation != null) {
			// Places the tooltip 8 px below the item: an item at (100, 200) with height 8 gives
			// (100, 216). If it overflows on the right, its right edge is aligned to the item's x.
			// If it overflows at the bottom, it goes above: item y 950, height 140, area height
			// 1000 gives 950-140-8 = 802.
			Point p= new Point(itemLocation.x, itemLocation.y + itemHeight + 8);
			if (p.x + bounds.width > clientArea.x + clientArea.width)
				p.x = itemLocation.x - bounds.width;
			if (p.y + bounds.height > clientArea.y + clientArea.height)
				p.y = itemLocation.y - bounds.height - 8;
			fToolTipShell.setLocation(p);
		}
		
		fToolTipShell.setVisible(true);
		fVisible = true;
	}
	
	public void pack() {
		if (!isDisposed()) {
			fToolTipShell.pack();
		}
	}
	
	/**
	 * Removes the stored tooltip from the given shell.
	 * 
	 * @param parent the parent to remove from
	 */
	protected void remove(Shell parent) {
		if (!parent.isDisposed()) {
			// Skipped when the parent is already disposed, for example when called from its own
			// dispose listener.
			parent.setData(getClass().getName(), null);
			parent.removeDisposeListener(fParentShellDisposeListener);
		}
	}
	
	/**
	 * Sets the text of the tooltip and sets the timestamp.
	 * 
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		fTextTimestamp = System.currentTimeMillis();
		this.fText = text;
	}
	
	/**
	 * Returns the text of the tooltip.
	 * 
	 * @return the text on the tooltip
	 */
	public String getText() {
		return fText;
	}


	
	/**
	 * Returns the timestamp the tooltip text was last updated.
	 * @return the time stamp
	 */
	public long getTextTimestamp() {
		return fTextTimestamp;
	}
	
	
	
	public void setContext(URIReference context) {
		fContextProvider.setContext(context);
	}
	
	/**
	 * Returns the context provider for resolving context-sensitive
	 * links.
	 * 
	 * @return the context provider
	 */
	protected ContextProvider getContextProvider() {
		return fContextProvider;
	}
	
	/**
	 * Stores the tooltip in the given parent shell's data.
	 *
	 * @param parent the parent to store in
	 */
	protected void store(Shell parent) {
		parent.setData(getClass().getName(), this);
		fParentShellDisposeListener = new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Disposing the parent shell closes and disposes the tooltip.
				Tooltip.this.dispose();
			}
		};
		parent.addDisposeListener(fParentShellDisposeListener);
	}


	/**
	 * Retrieves the stored tooltip in the given parent shell's data.
	 * 
	 * @param parent
	 *            the parent to retrieve from
	 * @param tooltip
	 *            the class of the tooltip to retrieve
	 * @return a tooltip of the specified class
	 */
	protected static Tooltip getCachedTooltip(Shell parent, Class<? extends Tooltip> tooltip) {
		// Looks up by exact class name, so a subclass instance is not found under its superclass;
		// returns null when nothing is stored.
		return (Tooltip) parent.getData(tooltip.getName());
	}
	
	protected Browser createBrowser(Composite parent) {
		Browser browser = new Browser(parent, SWT.NONE);
		browser.addLocationListener(new BrowserLocationListener(fContextProvider) {
			public void changing( LocationEvent event ) {
				// about:blank bypasses link handling, so locally set content can load.
				if ( "about:blank".equals(event.location) ) {
					// let the blank page load without link handling
					return;
				}
				
				super.changing( event );
				// When the base listener vetoed the navigation, the tooltip closes.
				if ( ! event.doit )
					close();
			}
		});
		browser.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if( e.character == SWT.ESC ) {
					close();
				}
			}
		});
		return browser;
	}
}
