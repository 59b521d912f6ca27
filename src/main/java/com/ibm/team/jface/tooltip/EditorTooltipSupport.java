package com.ibm.team.jface.tooltip;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.jface.internal.JFacePlugin;
import com.ibm.team.jface.internal.tooltip.FocusTooltip;
import com.ibm.team.jface.internal.tooltip.HoverTooltip;
import com.ibm.team.jface.internal.tooltip.IHoverSite;
import com.ibm.team.jface.internal.tooltip.NavigatorFocusTooltip;
import com.ibm.team.jface.internal.tooltip.Tooltip;
import com.ibm.team.jface.internal.tooltip.TooltipUtils;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.util.UIUpdaterJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * Manages hover and focus tooltips for editor based controls.
 */
public class EditorTooltipSupport implements IInformationControl {

	/**
	 * connect Tooltip handling to this class
	 */
	private IHoverSite fHoverSite = new IHoverSite() {

		// Cancels a pending markup job so it cannot write into a tooltip that has been closed.
		public void closeRequested() {
			if (fUpdaterJob != null) {
				fUpdaterJob.cancel();
				fUpdaterJob = null;
			}
		}

		public void focusRequested() {
			EditorTooltipSupport.this.focusRequested();
		}

		public void navigatedToNext(Tooltip navTooltip) {
			EditorTooltipSupport.this.navigatedToNext(navTooltip);
		}

		public void navigatedToPrevious(Tooltip navTooltip) {
			EditorTooltipSupport.this.navigatedToPrevious(navTooltip);
		}

		public void openRequested() {
			EditorTooltipSupport.this.openRequested();
		}
	};
	
	private Object fElement;
	private ContextProvider fContextProvider;
	private boolean fIsFocusable;
	private boolean fIsOpenable;
	private Point fLocation;
	private Shell fShell;
	private Tooltip fTooltip;
	private UIUpdaterJob fUpdaterJob;
	
	/**
	 * Constructs a tooltip manager using the default StandardContextProvider.
	 * 
	 * @param parent the parent shell of the view this class is monitoring
	 * @param isFocusable true if the tooltip can be focused
	 * @param isOpenable true if there is an open command available when the tooltip is focused
	 */
	public EditorTooltipSupport(Shell parent, boolean isFocusable, boolean isOpenable) {
		// The other constructor sets the shell as this provider's UI context.
		this(parent, new StandardContextProvider(null), isFocusable, isOpenable);
	}

	/**
	 * Constructs a tooltip manager using the provided context provider.
	 * 
	 * @param parent the parent shell of the view this class is monitoring
	 * @param contextProvider supplies information related to artifacts selected for displays by hovers
	 * @param isFocusable true if the tooltip can be focused
	 * @param isOpenable true if there is an open command available when the tooltip is focused
	 */
	public EditorTooltipSupport(Shell parent, ContextProvider contextProvider, boolean isFocusable, boolean isOpenable) {
		fShell = parent;
		fContextProvider = contextProvider;
		fIsFocusable = isFocusable;
		fIsOpenable = isOpenable;
		// Only a StandardContextProvider is given the shell. Other providers are used exactly as
		// passed in.
		if (fContextProvider instanceof StandardContextProvider) {
			((StandardContextProvider) fContextProvider).setUIContext(fShell);
		}
	}		

	public void addDisposeListener(DisposeListener listener) {
		// Listener calls do nothing until a tooltip with a shell exists. Listeners added before
		// that are not kept.
		if (fTooltip != null  &&  fTooltip.getShell() != null) {
			fTooltip.getShell().addDisposeListener(listener);
		}
	}

	public void addFocusListener(FocusListener listener) {
		if (fTooltip != null  &&  fTooltip.getShell() != null) {
			fTooltip.getShell().addFocusListener(listener);
		}
	}

	public Point computeSizeHint() {
		if (fTooltip != null  &&  fTooltip.getShell() != null) {
			return fTooltip.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		}
		
		// With no tooltip shell, the size hint is zero.
		return new Point(0,0);
	}

	public void dispose() {
		if (fTooltip != null) {
			fTooltip.close();
		}
	}

	/**
	 * Callback from IHoverSite
	 */
	public void focusRequested() {
		Tooltip newFocus = showFocusToolTip(fElement);
		if (newFocus != null) {
			// fLocation must already be set by setLocation or setVisible. The Point is changed in
			// place, so each focus request moves it 16 pixels higher.
			fLocation.y -= 16;
			newFocus.open(fLocation);
		}
	}

	/**
	 * Return the HTML markup for the specified element or null if none exists
	 * 
	 * @param elem the element from the Input
	 * @param isFocus is true if this is for the focus tooltip
	 * @return String
	 */
	protected String getMarkup(Object elem, boolean isFocus) {
		String markup = null;
		
		if (elem != null) {
			IDomainAdapter domainAdapter = DomainAdapterUtils.getDomainAdapter(elem);
			if (domainAdapter != null) {
				IDomainAdapter.Info info = new IDomainAdapter.Info();
				// Exactly one of the two flags is true.
				info.isHoverTooltip = ! isFocus;
				info.isFocusTooltip = isFocus;
				markup = DomainAdapterUtils.generateContentAsHTML(domainAdapter, elem, info);
			}
		}
		
		return markup;
	}
	
	/**
	 * Return a URIReference associated with the provided element
	 * @param elem the element
	 * @return URIReference
	 */
	protected URIReference getContext(Object elem) {
		// Called on the job thread and on the UI thread during navigation. The monitor cannot be
		// cancelled.
		return Hyperlinks.create(elem, new NullProgressMonitor());
	}
	
	public boolean isFocusControl() {
		if (fTooltip != null  &&  fTooltip.getShell() != null) {
			return fTooltip.getShell().isFocusControl();
		}
		return false;
	}

	/**
	 * Callback from IHoverSite
	 * 
	 * @param navTooltip the bottom focus tooltip associated with the new position
	 */
	private void navigatedToNext(Tooltip navTooltip) {
		// Navigation applies only when the input is navigable and the tooltip is a navigator
		// tooltip. At the last item next() returns null, and getMarkup(null) returns null.
		if (fElement instanceof INavigatorContent && navTooltip instanceof NavigatorFocusTooltip) {
			INavigatorContent content = (INavigatorContent) fElement;
			Object newElement = content.next();
			navTooltip.setText(getMarkup(newElement, true));
			navTooltip.setContext(getContext(newElement));
			NavigatorFocusTooltip nt = (NavigatorFocusTooltip) navTooltip;
			nt.setNextEnabled(content.hasNext());
			nt.setPrevEnabled(content.hasPrevious());
			// The position is zero-based, so position 0 of 5 items is bound as 1 and 5.
			nt.setTitle(NLS.bind(Messages.EditorTooltipSupport_SHOWING_N_OF_M,
					Integer.valueOf(content.getPosition() + 1), Integer.valueOf(content.size())));
		}
	}

	/**
	 * Callback from IHoverSite
	 * 
	 * @param navTooltip the bottom focus tooltip associated with the new position
	 */
	private void navigatedToPrevious(Tooltip navTooltip) {
		if (fElement instanceof INavigatorContent && navTooltip instanceof NavigatorFocusTooltip) {
			INavigatorContent content = (INavigatorContent) fElement;
			Object newElement = content.previous();
			navTooltip.setText(getMarkup(newElement, true));
			navTooltip.setContext(getContext(newElement));
			NavigatorFocusTooltip nt = (NavigatorFocusTooltip) navTooltip;
			nt.setNextEnabled(content.hasNext());
			nt.setPrevEnabled(content.hasPrevious());
			nt.setTitle(NLS.bind(Messages.EditorTooltipSupport_SHOWING_N_OF_M,
					Integer.valueOf(content.getPosition() + 1), Integer.valueOf(content.size())));
		}
	}

	/**
	 * Callback from IHoverSite, open the input if it is openable
	 */
	public void openRequested() {
		openRequested(fElement);
	}

	/**
	 * Override if you want to open something or react to the open command
	 * @param obj the current element displayed in the tooltip
	 */
	protected void openRequested(Object obj) {
	}
	
	public void removeDisposeListener(DisposeListener listener) {
		if (fTooltip != null  &&  fTooltip.getShell() != null) {
			fTooltip.getShell().removeDisposeListener(listener);
		}
	}

	public void removeFocusListener(FocusListener listener) {
		if (fTooltip != null  &&  fTooltip.getShell() != null) {
			fTooltip.getShell().removeFocusListener(listener);
		}
	}

	public void setBackgroundColor(Color background) {
	}

	public void setFocus() {
		if (fTooltip != null) {
			fTooltip.getShell().forceFocus();
		}
	}

	public void setForegroundColor(Color foreground) {
	}

	public void setInformation(String information) {
		try {
			// The string is resolved later through doResolve in the markup job. Failures are
			// logged and not thrown to the caller.
			fElement = information;
			if (fElement != null) {
				fTooltip = showHoverToolTip(fElement);
			}
		} catch (Exception e) {
			JFacePlugin.log(e);
		}
	}
	
	/**
	 * Set the current information with the uriString string
	 *
	 * @param uriString the string description to be used as query
	 */
	public void setElement(String uriString) {
		fElement = uriString;
	}

	/**
	 * Override to resolve the information into an object, this method is called
	 * in a job thread
	 * 
	 * @param information to be used
	 * @param monitor progress monitor of the job
	 * 
	 * @return Object
	 */
	protected Object doResolve(String information, IProgressMonitor monitor) {
		return information;
	}
	
	/**
	 * Accepts anything as input, but it should be one of the following:<br>
	 * 
	 * 1> An object that has a IDomainAdapter associated with it<br>
	 * 2> An instance of INavigatorContent<br>
	 * 3> URI string that will resolve to an object (see 1> above)<br>
	 */
	public void setInput(Object input) {
		fElement = input;
		if (fElement != null) {
			fTooltip = showHoverToolTip(fElement);
		}
	}

	public void setLocation(Point location) {
		fLocation = location;
		if (fTooltip != null  &&  fTooltip.getShell() != null) {
			Rectangle trim = fTooltip.getShell().computeTrim(0, 0, 0, 0);
			// The given Point is changed in place, and fLocation refers to it. Adding the trim
			// origin places the client area, not the outer frame, at the requested point.
			location.x += trim.x;
			location.y += trim.y;
			fTooltip.getShell().setLocation(location);
		}
	}

	public void setSize(int width, int height) {
	}

	public void setSizeConstraints(int maxWidth, int maxHeight) {
	}

	public void setVisible(boolean visible) {
		if (fTooltip != null) {
			if (visible) {
				Shell shell = fTooltip.getShell();
				// When there is no usable shell, the tooltip opens at its default position.
				if (shell == null || shell.isDisposed()) {
					fTooltip.open(null);
				} else {
					Point point = shell.getLocation();
					Point cursor = shell.getDisplay().getCursorLocation();
					// A shell at or above the cursor row is moved down to that row. For example,
					// shell y 300 and cursor y 320 opens at y 320.
					if (point.y <= cursor.y) {
						point.y = cursor.y;
						fTooltip.open(point);
					} else {
						fTooltip.open(null);
					}
				}
				if (fTooltip.getShell() != null 
					&&  ! fTooltip.getShell().isDisposed()) {
					// Stores where the tooltip actually opened, for later use by focusRequested.
					fLocation = fTooltip.getShell().getLocation();
				}
			} else {
				fTooltip.close();
			}
		}
	}
	
	/**
	 * @param element the object that will be used to set the display
	 * @return Tooltip if successful
	 */
	protected Tooltip showFocusToolTip(Object element) {
		// From here on, element is the navigator's current item, not the navigator.
		if (element instanceof INavigatorContent){
			element = ((INavigatorContent) element).current();
		}
		
		FocusTooltip tt = null;
		
		if (element instanceof INavigatorContent) {
			tt = NavigatorFocusTooltip.createTooltip(fShell, fHoverSite, fIsOpenable, 
					FocusTooltip.PREFERRED_SIZE);
		} else {
			tt = FocusTooltip.createTooltip(fShell, fHoverSite, fIsOpenable, 
					FocusTooltip.PREFERRED_SIZE); 
		}

		if (tt instanceof NavigatorFocusTooltip) {
			NavigatorFocusTooltip nt = (NavigatorFocusTooltip) tt;
			INavigatorContent content = (INavigatorContent) element;
			nt.setNextEnabled(content.hasNext());
			nt.setPrevEnabled(content.hasPrevious());
			nt.setTitle(NLS.bind(Messages.EditorTooltipSupport_SHOWING_N_OF_M,
					Integer.valueOf(content.getPosition() + 1), Integer.valueOf(content.size())));
		}
		
		// Returns null when no markup job was started.
		return getMarkupInJob(tt, element, true) ? tt : null;
	}

	/**
	 * @param element the object that will be used to set the display or a string
	 * that is resolved using doResolve(String, IProgressMonitor)
	 * @return Tooltip if successful
	 */
	protected final Tooltip showHoverToolTip(Object element) {
		// While tooltips are blocked, no hover is created.
		if (Tooltip.isBlocked()) {
			return null;
		}
		
		if (element instanceof INavigatorContent)
			element = ((INavigatorContent) element).current();

		if (element != null) {
			DomainAdapterUtils.getDomainAdapter(element);
			HoverTooltip tt = HoverTooltip.createTooltip(fShell, fHoverSite, fIsFocusable, true,
					Tooltip.PREFERRED_SIZE); 
			if (getMarkupInJob(tt, element, false)) {
				return tt;
			}
		}
		
		return null;
	}
	
	/**
	 * Create markup in job to prevent blocking UI
	 * 
	 * @param tooltip the tooltip to display the data
	 * @param element the element to retrieve the markup for
	 * @param forFocus true if the markup being generated is for a focus tooltip
	 * @return true if markup generation was started
	 */
	protected boolean getMarkupInJob(final Tooltip tooltip, final Object element, final boolean forFocus) {
		// Strings skip the adapter check because doResolve turns them into objects later, inside
		// the job.
		if (element == null) {
			return false;
		}
		
		if (! (element instanceof String)) {
			IDomainAdapter da = DomainAdapterUtils.getDomainAdapter(element);
			if (da == null) {
				// nothing to do
				return false;
			}
		}
		
		// This placeholder stays until the job's UI phase replaces it.
		tooltip.setText(Messages.EditorTooltipSupport_CREATING_CONTENT);
		tooltip.setContext(null);
		
		// Only one markup job runs at a time. Starting a new one cancels the previous job.
		if (fUpdaterJob != null) {
			fUpdaterJob.cancel();
		}

		final Object element2 = element;
		fUpdaterJob = new UIUpdaterJob(Messages.EditorTooltipSupport_CREATING_MARKUP) {
			
			String fMarkup;
			URIReference fContext;
			Object fFinalelem = element2;
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				if (element2 instanceof String) {
					// Runs on the job thread. A null result shows the raw string as the markup.
					fFinalelem = doResolve((String)element2, monitor);
					if (fFinalelem != null) {
						try {
							fMarkup = getMarkup(fFinalelem, forFocus);
						} catch (Exception e) {
							// pipe into the log but don't blow up the UI
							JFacePlugin.log(e);
						}
						TooltipUtils.updateTooltipTitle(fFinalelem, tooltip);
					} else {
						fMarkup = (String) element2;
					}
				}
				fContext = getContext(fFinalelem);
				return super.runInBackground(monitor);
			}
			
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// With no markup, an error text is shown and no context is attached.
				if (fMarkup == null) {
					tooltip.setText(Messages.EditorTooltipSupport_COULD_NOT_CREATE_CONTENT);
					tooltip.setContext(null);
				} else {
					if (fFinalelem != null) {
						IDomainAdapter da = DomainAdapterUtils.getDomainAdapter(fFinalelem);
						if (da != null) {
							// Items are marked read only when markup was produced and shown.
							da.markAsRead(fFinalelem, 2000);
						}
					}
					tooltip.setText(fMarkup);
					tooltip.setContext(fContext);
				}
				return super.runInUI(monitor);
			}
		};
		fUpdaterJob.schedule();
		
		// True means a job was scheduled, not that content will be produced.
		return true; // assume we'll be okay
	}
	
	protected ContextProvider getContextProvider() {
		return fContextProvider;
	}
}
