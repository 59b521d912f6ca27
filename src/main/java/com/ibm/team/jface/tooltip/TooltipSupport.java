package com.ibm.team.jface.tooltip;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.internal.JFacePlugin;
import com.ibm.team.jface.internal.tooltip.FocusTooltip;
import com.ibm.team.jface.internal.tooltip.HoverTooltip;
import com.ibm.team.jface.internal.tooltip.IHoverSite;
import com.ibm.team.jface.internal.tooltip.MarkupJob;
import com.ibm.team.jface.internal.tooltip.NavigatorFocusTooltip;
import com.ibm.team.jface.internal.tooltip.Tooltip;
import com.ibm.team.jface.internal.tooltip.TooltipUtils;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TooltipSupport {
    
	public static final int PREFERRED_HEIGHT = 70;
	public static final int PREFERRED_WIDTH = 240;
	public static final Point PREFERRED_SIZE = Tooltip.PREFERRED_SIZE;
	
    private static final int[] LISTENER_TYPES = { SWT.MouseWheel, SWT.MouseMove, SWT.MouseExit, SWT.MouseDown, SWT.MouseHover };
    
    static final int DEFAULT_MARK_READ_AFTER = 2000;
    /**
     * MOD1 and ALT are distinct bits, so this sum equals their bitwise OR. The listener tests for
     * both bits at once.
     */
    final static int  OPEN_MODIFY_KEY = SWT.MOD1 + SWT.ALT;	
    
    /**
     * The platform name is "gtk" on Linux. On GTK, a Browser also closes the hover when its shell
     * deactivates.
     */
    static final boolean fgIsLinux = "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$
    
    
	private boolean fIsHoverHospotReduced;
	private Control fControl;
    private Object fElement;
    private IHoverSite fHoverSite = new IHoverSite() {
        public void closeRequested() {
            // The read state is recorded before the markup jobs are cancelled and subclasses are
            // notified, while fToolTip and fElement still describe the closing tooltip.
            updateReadState();
            // Cancels every markup job whose family matches, not only the one for this element.
            Job.getJobManager().cancel(MarkupJob.MarkupJobIdentifier.class);
            hoverToolTipClosed();
        }
        public void focusRequested() {
            TooltipSupport.this.showFocusToolTip(fElement, fControl.getDisplay().getCursorLocation());
        }
        public void navigatedToNext(Tooltip tooltip) {
            navigated(tooltip, true);
        }
        public void navigatedToPrevious(Tooltip tooltip) {
            navigated(tooltip, false);
        }
        public void openRequested() {
            TooltipSupport.this.openRequested(fElement);
        }
    };
    private boolean fIsFocusable;
    private boolean fIsOpenable;
    private boolean fUseBrowser = true;
    private Rectangle fItemBounds;
    private Listener fListener;
    private Tooltip fHoverTooltip;
    private FocusTooltip fFocusToolTip;
    private Tooltip fToolTip;
    private MarkupJob fMarkupJob;
    private Point fPreferredFocusSize = FocusTooltip.PREFERRED_SIZE;
	private Point fPreferredHoverSize = Tooltip.PREFERRED_SIZE;

    private boolean fEnableMarkReadOnFocus;

    private boolean fEnableMarkReadOnHover;
    private long fMarkReadAfter = DEFAULT_MARK_READ_AFTER;
    
    public TooltipSupport(final Control control, boolean isFocusable, boolean isOpenable) {
        // By default the native tooltip of the control is disabled.
        this(control, isFocusable, isOpenable, true);
    }
    /**
     * The dispose listener ties cleanup to the lifetime of the control.
     */
    public TooltipSupport(final Control control, boolean isFocusable, boolean isOpenable, boolean disableNativeTooltip) {
        fIsFocusable = isFocusable;
        fIsOpenable = isOpenable;
        installHover(control, disableNativeTooltip);
        control.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                dispose();
            }
        });
    }
    
    
    /**
     * Disposes of ressources.  This is automatically called when the widget is
     * disposed.
     */
    public void dispose() {
        // Listeners are detached only while the control is alive and only once, because fListener
        // is cleared at the end.
        if (!fControl.isDisposed() && fListener != null) {
            for (int t = 0; t < LISTENER_TYPES.length; t++) {
                fControl.removeListener(LISTENER_TYPES[t], fListener);
            }
            // Mirrors installHover, which adds the shell Deactivate listener only for a Browser on
            // GTK.
            if (fgIsLinux && fControl instanceof Browser) {
            	  fControl.getShell().removeListener(SWT.Deactivate, fListener);
            }
        }
        if (fHoverTooltip != null) {
            fHoverTooltip.close();
        }
        // The job manager cancels by family, so this stops every MarkupJob, not only the ones
        // started by this instance.
        Job.getJobManager().cancel(MarkupJob.MarkupJobIdentifier.class); // signal hard cancel requested
        fMarkupJob = null;
        fHoverTooltip = null;
        fHoverSite = null;
        fListener = null;
    }

    /**
     * Sets how to make sure auto-mark-as-read works or not.
     * <p>
     * By default it is not set.
     *
     * @param enableMarkReadOnFocus if <code>true</code> the auto-mark-as-read enabled (if auto-mark-as-read is set for a given element)
     */
    public void setEnableMarkReadOnFocus(boolean enableMarkReadOnFocus) {
        fEnableMarkReadOnFocus = enableMarkReadOnFocus;
    }

    /**
     * Sets how to make sure auto-mark-as-read works or not.
     * <p>
     * By default it is not set.
     *
     * @param enableMarkReadOnHover if <code>true</code> the auto-mark-as-read enabled (if auto-mark-as-read is set for a given element)
     */
    public void setEnableMarkReadOnHover(boolean enableMarkReadOnHover) {
        fEnableMarkReadOnHover = enableMarkReadOnHover;
    }

    /**
     * Set number of milliseconds a hover tooltip's text must have been shown
     * before auto-mark-as-read will be done.
     * <p>
     * By default this is 2000 milliseconds.
     *
     * @param markReadAfter number of milliseconds after to auto-mark-as-read will be done.
     */
    public void setMarkReadAfter(int markReadAfter) {
        // Takes effect the next time updateReadState runs. It compares the value against the time
        // the text has been shown.
        fMarkReadAfter = markReadAfter;
    }

    /**
     * Sets the size to be used for the focus tooltip.
     * <p>
     * Note: This has no effect after the focus tip is opened,
     * but will be used for the next time opening tooltip
     *
     * @param size Size to be used
     */
    public void setPreferredFocusSize(Point size) {
        fPreferredFocusSize = size;
    }

    /**
     * Sets the size to be used for the hover tooltip.
     * <p>
     * Note: This has no effect after the hover tip is opened,
     * but will be used for the next time opening tooltip
     *
     * @param size Size to be used
     */
    public void setPreferredHoverSize(Point size) {
    	fPreferredHoverSize = size;
    }
    
    /**
     * Enable the focus feature for hover tooltips created afterwards.
     *
     * @param isFocusable The focusable flag.
     */
    public void setFocusable(boolean isFocusable) {
    	fIsFocusable = isFocusable;
    }
    
    /**
     * Enable the openable feature for focus tooltips created afterwards.
     *
     * @param isOpenable The openable flag.
     */
    public void setOpenable(boolean isOpenable) {
    	fIsOpenable = isOpenable;
    }
    
    public void setUseBrowser(boolean useBrowser) {
		fUseBrowser = useBrowser;
	}
    
    /**
     * Can be used to connect an individual MarkupJob with this TooltipSupport.
     * This can be used to override one or more of the stages in the markup job
     * @param markupJob A MarkupJob
     */
    public void setMarkupJob(final MarkupJob markupJob) {
    	// This job is replaced by the next getMarkup call, and cleared whenever a hover closes or
    	// a tooltip is shown.
    	fMarkupJob = markupJob;
    }
    
    public boolean isBlockHoverEvent() {
    	return false;
    }
    
    public boolean isHoverHotspotReduced() {
    	return fIsHoverHospotReduced;
    }
    
    /**
     * Override to record/update the read state when this tooltip goes away
     */
    protected void updateReadState() {
        boolean isFocus = fToolTip instanceof FocusTooltip;
        // Nothing is marked when there is no element or tooltip. A hover tooltip must also have
        // shown its text for at least fMarkReadAfter ms; with the default of 2000, a text shown
        // for 1500 ms is not marked. A focus tooltip has no time threshold.
        if (fElement == null || fToolTip == null || (!isFocus && (System.currentTimeMillis() - fToolTip.getTextTimestamp() < fMarkReadAfter)))
            return;
        if ((isFocus && fEnableMarkReadOnFocus) || (!isFocus && fEnableMarkReadOnHover)) {                    
            // For navigator content, only the currently shown entry is marked, not the navigator
            // itself.
            Object element = fElement instanceof INavigatorContent ? ((INavigatorContent) fElement).current() : fElement;
            IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(element);
            if (adapter != null)
                adapter.markAsRead(element, 0);
        }
    }

    /**
     * Get the current object being shown.  If there is a tooltip active, this will
     * be the element represented by that tool tip.
     * Otherwise if we are generating a tooltip for a subsequent element, this will be that element.
     * 
     * @return the object represented by the current tooltip
     */
    protected final Object getElement() {
        return fElement;
    }
    
    /**
     * Override this method if you need to map the given mouse coordinates to
     * another element. For instance if you need to map a sub item to it's
     * container.
     * 
     * @param control
     *            the control
     * @param x
     *            the x coordinate
     * @param y
     *            the y coordinate
     * @return element at the given coordinates
     */
    public Object getElement(Control control, int x, int y) {
    	if (control instanceof Tree) {
    		Tree tree= (Tree) control;
    		TreeItem item = tree.getItem(new Point(x, y));
    		if (isHoverHotspotReduced()) {
    			// With the reduced hotspot, an item whose first column has an image responds only
    			// when the point is inside that image. Items without an image respond anywhere.
    			return item != null && (item.getImage(0) == null || item.getImageBounds(0).contains(x, y))?item.getData():null;
    		}
    		return item != null?item.getData():null;
    	}
    	if (control instanceof Table) {
    		Table table= (Table) control;
    		TableItem item = table.getItem(new Point(x, y));
    		if (isHoverHotspotReduced()) {
    			return item != null && (item.getImage(0) == null || item.getImageBounds(0).contains(x, y))?item.getData():null;
    		}
    		return item != null?item.getData():null;
    	}
    	return null;
    }

    /**
	 * Returns bounds for a given control's coordinates. In other words:
	 * returns a region where the given map coordinates will return the same
	 * element as this coordinates for method <code>mapElement</code>.
	 * @param control the control
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @return item bounds
	 */
    public Rectangle getElementBounds(final Control control, int x, int y) {      
    	if (control instanceof Table) {
    		Table table= (Table) control;
        	TableItem item= table.getItem(new Point(x, y));
    		if (item != null) {
    			int columnCount= table.getColumnCount();
    			// A table or tree without columns still has one implicit column, which is index 0.
    			if (columnCount <= 0)
    				return isHoverHotspotReduced() && item.getImage(0) != null? item.getImageBounds(0) : item.getBounds(0);
    			for (int i = 0; i < columnCount; i++) {
    				Rectangle bounds = item.getBounds(i);
    				if (bounds.contains(x, y)) {
    					return isHoverHotspotReduced() && item.getImage(i) != null?item.getImageBounds(i):bounds;
    				}
    			}
    		}
    		// The all-zero rectangle means there is no item or cell at the point. The listener
    		// treats it as "no tooltip".
    		return new Rectangle(0,0,0,0);
    	}
    	if (control instanceof Tree) {
    		Tree tree= (Tree) control;
        	TreeItem  item= tree.getItem(new Point(x, y));
    		if (item != null) {
    			int columnCount= tree.getColumnCount();
    			if (columnCount <= 0)
    				return isHoverHotspotReduced() && item.getImage(0) != null? item.getImageBounds(0) : item.getBounds(0);
    			for (int i = 0; i < columnCount; i++) {
    				Rectangle bounds = item.getBounds(i);
    				if (bounds.contains(x, y)) {
    					return isHoverHotspotReduced() && item.getImage(i) != null?item.getImageBounds(i):bounds;
    				}
    			}
    		}
    		return new Rectangle(0,0,0,0);
    	}
    	// Any other control counts as one element that covers its whole client area.
    	Point e = control.getSize();
    	return  new Rectangle(0,0, e.x, e.y);
    }     
    
    /**
     * For the given element return its "initial" markup string for use in the
     * tooltip. A background markup job is prepared that computes the more
     * detailed markup string through the corresponding {@link IDomainAdapter}.
     * 
     * @param element the input element 
     * @param isFocus flag for distinguishing between hover and focus tooltip requests 
     * @return markup string for the tooltip display
     */
    protected String getMarkup(Object element, boolean isFocus) {
    	if (element == null) {
    		return null;
    	}
    	final Object finalElem = doResolve(element);
    	if (finalElem == null)
    		return null;
    	final IDomainAdapter adapter;
        if (useDomainAdapter(element)) {
            adapter = DomainAdapterUtils.getDomainAdapter(finalElem);
            if (adapter == null)
                return null;
        } else {
            adapter = null;
        }
        final IDomainAdapter.Info info = new IDomainAdapter.Info();
        info.isHoverTooltip = !isFocus;
        info.isFocusTooltip = isFocus;
        final String jobInfo = adapter != null ? adapter.generateJobInfo(finalElem, info) : null;
        // An adapter returns this marker string to suppress the tooltip for the element.
        if ("__do--not__show//".equals(jobInfo)) { //$NON-NLS-1$
        	return null;
        }
        // When the adapter gives no job info, a generic processing message is shown until the
        // background markup arrives.
        final String initMarkup = jobInfo != null ? jobInfo : Messages.TooltipSupport_PROCESSING;
        
        // This is the job that setMarkup consumes. The show methods clear fMarkupJob before
        // calling createMarkup, so any early null return above leaves no job behind.
        fMarkupJob = new MarkupJob(new MarkupJob.MarkupJobIdentifier(finalElem, info), initMarkup){
			@Override
			protected String doRun(IProgressMonitor monitor) {
				return getMarkupInBackground(adapter, finalElem, info, monitor);
			}
        };
        // The initial text is plain text and is converted to XML here. The background result from
        // getMarkupInBackground is used as markup as it is.
        return XMLString.createFromPlainText(initMarkup).getXMLText();
    }
    
    protected boolean useDomainAdapter(Object element) {
        return true;
    }
    
	/**
	 * Method called upon opening a tooltip. Subclasses may want to override
	 * this method. The implementation in this class delegates the method call
	 * to the domain adapter of the given element. In case you override this
	 * method we advice you to use the given info for initialization of the
	 * tooltip's markup text.
	 * 
	 * @param adapter
	 * @param element
	 * @param info
	 * @param monitor
	 * @return the markup string for the tooltip display
	 */
    protected String getMarkupInBackground(IDomainAdapter adapter, Object element, IDomainAdapter.Info info, IProgressMonitor monitor) {
        if (adapter != null)
            return DomainAdapterUtils.generateContentAsHTML(adapter, element, info, monitor);
        return null;
    }
    
    /**
     * Override to provide the object for which a tool tip has been requested.
     * By default it is the object given.
     * 
     * @param viewerElement 
     * @return the element
     */
    protected Object doResolve(Object viewerElement) {
        return viewerElement;
    }

    /**
     * Override this method if you need to map the given mouse coordinates to another object
     * E.g. you want only certain columns to be selectable
     * 
     * @param x
     * @param y
     * @return element for the tooltip
     */
    protected Object mapElement(int x, int y) {
        // By default, delegates to getElement on the control this instance was installed on.
        return getElement(fControl, x, y);
    }
   
    /**
     * Override to do anything on open of a tooltip, e.g. set as active in view.
     * @param element for the open request
     */
    protected void openRequested(Object element) {
    }

    /**
     * Show focus tooltip.  This can be overriden to change the tooltip style.
     * 
     * @param element the element
     * @param location the location where to show it
     */
    protected void showFocusToolTip(Object element, Point location) {
        // Precondition: the element must already be stored in fElement. The hover listener and the
        // hover site always pass fElement.
        Assert.isTrue(element == fElement);
        fMarkupJob = null;
        openFocusToolTip(fElement, location, createMarkup(element, false), null);
    }

	protected void showHoverToolTip(Object element, Point location) {
	    Assert.isTrue(element == fElement);
	    fMarkupJob = null;
	    openHoverToolTip(location, createMarkup(element, true), null);
	}

	private void installHover(final Control control, boolean disableNativeToolTip) {
        fControl = control;
        if(disableNativeToolTip)
        	fControl.setToolTipText(""); //$NON-NLS-1$
        fListener = new Listener() {
            public void handleEvent(Event event)
            {
                switch (event.type)
                {
	                case SWT.MouseDown:
	                case SWT.MouseExit:
	                case SWT.Deactivate:
	                case SWT.MouseWheel: {
	                    closeCurrentHover();
	                    break;
	                }
	                case SWT.MouseMove: {
	                    if (fHoverTooltip!=null && !fHoverTooltip.isDisposed() && fHoverTooltip.isVisible()) {
	                        if (fItemBounds!=null && fItemBounds.contains(event.x, event.y)) {
	                            return; // just moving inside the item of the open tooltip
	                        }
	                        closeCurrentHover();
	                        return;
	                    }
	                    // A mouse move opens a hover only while both MOD1 and ALT are held;
	                    // without them it returns here. With them it falls through into the
	                    // MouseHover case below.
	                    if ((event.stateMask & OPEN_MODIFY_KEY) != OPEN_MODIFY_KEY) {
	                    	return;
	                    }
	                    // continue with openHoverTooltip
	                }
	                case SWT.MouseHover: {
	                    // A native hover with any modifier pressed is ignored. A modifier move
	                    // that fell through still passes this check, because its type is
	                    // MouseMove.
	                    if (event.type == SWT.MouseHover && event.stateMask!=0)
	                        return;
	                    if (Tooltip.isBlocked()) {
	                        return;
	                    }
	                    // The reduced hotspot applies only to a plain hover. A modifier-triggered
	                    // move uses the whole item or cell, because getElement and
	                    // getElementBounds read this flag.
	                    fIsHoverHospotReduced = event.type == SWT.MouseHover;
	                    fElement = mapElement(event.x, event.y);
	                    fItemBounds = getElementBounds(fControl, event.x, event.y);
	                    // getElementBounds returns the all-zero rectangle when no item or cell
	                    // lies under the cursor. Either that or a null element means there is
	                    // nothing to show.
	                    if (fElement == null || (fItemBounds.x == 0 && fItemBounds.y == 0 && fItemBounds.height == 0 && fItemBounds.width == 0))
	                        return;
	                    closeCurrentHover();
	                    Point location = computeHoverLocation(event);
	                    showHoverToolTip(fElement, location);
	                    break;
	                }
                }
            }

			private Point computeHoverLocation(Event event) {
				Point location = fControl.getDisplay().getCursorLocation();
                // The x coordinate stays at the cursor. The y coordinate is the top of the hovered
                // item, mapped to display coordinates, so the tooltip lines up with the row rather
                // than with the pointer.
                location.y = fControl.getDisplay().map(fControl, null, event.x, fItemBounds.y).y;
				return location;
			}
        };
        for (int t = 0; t < LISTENER_TYPES.length; t++) {
            fControl.addListener(LISTENER_TYPES[t], fListener);
        }
        if (fgIsLinux && fControl instanceof Browser) { // close the hover when the shell is deactivated
        	fControl.getShell().addListener(SWT.Deactivate, fListener);
        }
    }
    
    private void openHoverToolTip(Point location, String markup, URIReference context) {
        if (markup == null) {
        	return;
        }
        fHoverTooltip = HoverTooltip.createTooltip(fControl.getShell(), fHoverSite, fIsFocusable, fUseBrowser, fPreferredHoverSize);
        setMarkup(fHoverTooltip, markup, context);
        // The item height is passed so the tooltip can be positioned relative to the hovered row.
        fHoverTooltip.open(location, fItemBounds.height);
        fToolTip = fHoverTooltip;
        hoverToolTipOpened();
    }

	/**
	 * Override to do anything on open of a hover tooltip
	 */
	protected void hoverToolTipOpened() {
	}

	/**
	 * Override to do anything on close of a hover tooltip
	 */
	protected void hoverToolTipClosed() {
	}

    private void openFocusToolTip(Object element, Point location, String markup, URIReference context) {
        // Navigator content gets a tooltip with next and previous controls. The cast further below
        // relies on this choice.
        if (element instanceof INavigatorContent) {
            fFocusToolTip = NavigatorFocusTooltip.createTooltip(fControl.getShell(), fHoverSite, fIsOpenable, fPreferredFocusSize);
        } else {
            fFocusToolTip = FocusTooltip.createTooltip(fControl.getShell(), fHoverSite, fIsOpenable, fPreferredFocusSize);
        }
        fToolTip = fFocusToolTip;
        fFocusToolTip.setText(markup);
        fFocusToolTip.setContext(context);
        TooltipUtils.updateTooltipTitle(element, fFocusToolTip);

        if (fFocusToolTip instanceof NavigatorFocusTooltip) {
            NavigatorFocusTooltip navTooltip = (NavigatorFocusTooltip) fFocusToolTip;
            INavigatorContent content = (INavigatorContent) element;
            navTooltip.setNextEnabled(content.hasNext());
            navTooltip.setPrevEnabled(content.hasPrevious());
            // The position is zero-based, so it is shifted by one for display. Position 0 of 3
            // binds the arguments 1 and 3.
            navTooltip.setTitle(NLS.bind(Messages.TooltipSupport_N_OF_M, content.getPosition() + 1, content.size()));
        }
        setMarkup(fFocusToolTip, markup, context);
        fFocusToolTip.open(location);
    }

	/**
	 * Closes the hover tooltip if it is showing and drops the pending markup job.
	 */
	private void closeCurrentHover() {
		if(fHoverTooltip!=null && !fHoverTooltip.isDisposed() && fHoverTooltip.isVisible())
			fHoverTooltip.close();
		// This only drops the reference to the job. A job that is already scheduled is not
		// cancelled here.
		fMarkupJob = null;
	}
	
	private void navigated(Tooltip navTooltip, boolean next) {
		if (fElement instanceof INavigatorContent && navTooltip instanceof NavigatorFocusTooltip) {
            // The old job is dropped first, so the getMarkup call below creates a fresh job for
            // the new entry.
            fMarkupJob = null; // abort markup job
            // The read state is recorded for the entry being left, before the content moves on.
            updateReadState();
            
			INavigatorContent content = (INavigatorContent) fElement;
			NavigatorFocusTooltip tooltip = (NavigatorFocusTooltip) navTooltip;
			// The content is advanced first, so the button states and the title reflect the new
			// position.
			Object element = next ? content.next() : content.previous();
			tooltip.setNextEnabled(content.hasNext());
			tooltip.setPrevEnabled(content.hasPrevious());
			tooltip.setTitle(NLS.bind(Messages.TooltipSupport_N_OF_M, content.getPosition() + 1, content.size()));
			// The markup is requested as focus markup, because navigation happens only in focus
			// tooltips.
			setMarkup(navTooltip, getMarkup(element, true), null);
		}
	}

    /**
     * Opens the markup in the given toolTip and sets the context. This
     * method also interacts with the markup jobs that are used to update the
     * markup asynchronously in the background.
     * 
     * When markup jobs are used (and currently running), then this method should
     * reuse the markup job if necessary.
     * 
     * @param toolTip
     * @param markup
     * @param context
     */
	private void setMarkup(Tooltip toolTip, String markup, URIReference context) {
		if (fMarkupJob != null) {
			Job[] job;
			// If a job with the same identifier is already known to the job manager, it is reused
			// and pointed at this tooltip instead of scheduling a duplicate.
			job = Job.getJobManager().find(fMarkupJob.getJobIdentifier());
			MarkupJob existingMarkupJob= null;
			for (int i= 0; i < job.length; i++) {
				if (job[i] instanceof MarkupJob) {
					existingMarkupJob= (MarkupJob) job[i];
					break;
				}
			}
			if (existingMarkupJob == null) {
				// The job is told which tooltip it belongs to before it is scheduled.
				fMarkupJob.init(toolTip);
				fMarkupJob.schedule();
			} else {
				fMarkupJob= existingMarkupJob;
				fMarkupJob.init(toolTip);
			}
			try {
				// Blocks the UI thread for at most 5 x 30 = 150 ms, waiting for the background
				// markup. If the markup is still not ready, the initial markup is shown instead.
				for (int i = 0; fMarkupJob.getMarkup() == null && i < 5; i++)
					Thread.sleep(30);
			} catch (InterruptedException e) {
				JFacePlugin.log(e);
			}
			if (fMarkupJob.getMarkup() == null) {
				toolTip.setText(markup);
				toolTip.setContext(context);
			} else {
				toolTip.setText(fMarkupJob.getMarkup());
				toolTip.setContext(fMarkupJob.getContext());
			}
		} else {
			toolTip.setText(markup);
			toolTip.setContext(context);
		}
	}
	
	private String createMarkup(Object element, boolean isHover) {
		// Navigator content is rendered through its current entry. The isHover flag is inverted
		// into getMarkup's isFocus parameter.
		if (element instanceof INavigatorContent)
			element = ((INavigatorContent) element).current();
		return getMarkup(element, !isHover);
	}
}
