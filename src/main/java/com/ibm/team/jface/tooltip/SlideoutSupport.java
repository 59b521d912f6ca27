package com.ibm.team.jface.tooltip;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.jface.internal.JFacePlugin;
import com.ibm.team.jface.internal.tooltip.IHoverSite;
import com.ibm.team.jface.internal.tooltip.Slideout;
import com.ibm.team.jface.internal.tooltip.Tooltip;
import com.ibm.team.jface.internal.util.LoggingUIJob;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.util.UIUpdaterJob;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * Schedules a slideout to be opened when the provided ISelectionProvider selection changes,
 * and closes it when the parent Control loses focus.
 * 
 * The domain adaption is done by a subclass implementing {@link #convertSelectionToNavigatorContent(ISelection)}
 * 
 */
public abstract class SlideoutSupport {

	private static final int SPACING = 7;
	private static final String PREFERENCES_KEY = SlideoutSupport.class.getName();
	private static final String PREFERRED_WIDTH_KEY = PREFERENCES_KEY + "width"; //$NON-NLS-1$
	private static final String PREFERRED_HEIGHT_KEY = PREFERENCES_KEY + "height"; //$NON-NLS-1$
	private static final String MEMENTO_WRITE_TYPE = PREFERENCES_KEY + "writetype"; //$NON-NLS-1$
	private static final String ID_KEY = PREFERENCES_KEY + "id"; //$NON-NLS-1$
	private static final String CHILD_TYPE = PREFERENCES_KEY + "childtype"; //$NON-NLS-1$
	private Control fParent;
	private Shell fShell;
	private ISelectionProvider fSelectionProvider;

	private boolean fMarkReadOnOpen;

	public void setMarkReadOnOpen(boolean markReadOnOpen) {
		fMarkReadOnOpen = markReadOnOpen;
	}

	/**
	 * Runs on the UI thread after a selection change. A mouse down while no slideout existed, or a
	 * non-left click, only refreshes a slideout that is already open and never opens a new one.
	 * Both flags are cleared so the next selection change behaves normally.
	 */
	private UIJob fShowSlideoutJob = new LoggingUIJob(Messages.SlideoutSupport_SHOW_SLIDEOUT) {

		@Override
		public IStatus runProtectedInUI(IProgressMonitor monitor) {
			fAwaitingDoubleclick = false;
			if (fMouseDownDuringClose || fIsNotLeftClick) {
				//this was scheduled during the mouse down just before slideout was closed.
				if (fMouseDownDuringClose) {
					fMouseDownDuringClose = false;
				}
				if (fIsNotLeftClick) {
					fIsNotLeftClick = false;
				}
				if (fToolTip == null || fToolTip.isDisposed()) {
					//the slideout is not open, ignore.
					return Status.OK_STATUS;
				}
			}
			internalShowSlideout();
			return Status.OK_STATUS;
		}

	};
	private ISelection fCurrentSelection;

	private ISelectionChangedListener fSelectionChangedListener = new ISelectionChangedListener() {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();

			INavigatorContent newContent = convertSelectionToNavigatorContent(selection);
			if (newContent != null) {
				// Skips a repeat event for the same selection while the slideout is visible, so
				// the content is not rebuilt and the job is not rescheduled.
				if (selection.equals(fCurrentSelection) && fToolTip != null && fToolTip.isVisible()) {
					return;
				}
				fCurrentSelection = selection;
				fCurrentContent = newContent;
				// While a delayed show is pending, only the content is replaced. The pending job
				// then shows the latest selection instead of being scheduled a second time.
				if (!fAwaitingDoubleclick) {
					if (fMouseDownDuringClose) {
						// Delayed by the double-click time so that the second click of a
						// double-click can set fMouseDownDuringClose again before the job runs.
						// The job then discards itself, so a double-click in the parent does not
						// open the slideout.
						fShowSlideoutJob.schedule(Display.getCurrent().getDoubleClickTime());
						fAwaitingDoubleclick = true;
					} else {
						fShowSlideoutJob.schedule();
					}
					fMouseDownDuringClose = false;
				}
			} else {
				//slideout might be showing at the given parent location.
				close();
			}
		}

	};
	/**
	 * Measured in dialog units. It is turned into pixels only when the slideout is first created
	 * and no size was loaded or resized.
	 */
	private Point fInitialPreferredSizeInDLUs = new Point(300, 150);
	/**
	 * Holds the raw DLU numbers until converted, and pixels from then on. Preferences and resizes
	 * always store pixels.
	 */
	private Point fPreferredSize = new Point(fInitialPreferredSizeInDLUs.x, fInitialPreferredSizeInDLUs.y);

	private boolean fIsOpenable;
	private Slideout fToolTip;
	private String fSlideoutSupportId;

	protected boolean fIsShowOnFocusRequest;

	public interface ISlideoutHoverSite extends IHoverSite {

		void parentFocusRequested(boolean showOnFocus);

		void slideoutResized();
	}

	private boolean fWasResized = false;

	private ISlideoutHoverSite fHoverSite = new ISlideoutHoverSite() {

		@Override
		public void closeRequested() {
			slideoutCloseRequested();
		}

		@Override
		public void focusRequested() {
			// no-op

		}

		@Override
		public void navigatedToNext(Tooltip tooltip) {
			navigateRight(1);
		}

		@Override
		public void navigatedToPrevious(Tooltip tooltip) {
			navigateLeft(1);
		}

		@Override
		public void openRequested() {
			Object current = fCurrentContent.current();
			SlideoutSupport.this.openRequested(current);
		}

		@Override
		public void parentFocusRequested(boolean showOnFocus) {
			fIsShowOnFocusRequest = showOnFocus;
			if (fSelectionProvider != null) {
				// Restores the selection the slideout was showing before focus returns to the
				// parent.
				fSelectionProvider.setSelection(fCurrentSelection);
			}
			if (fParent != null) {
				fParent.setFocus();
			}
		}

		@Override
		public void slideoutResized() {
			if (fToolTip != null && fToolTip.getShell() != null && !fToolTip.getShell().isDisposed()) {
				// Any resize in the slideout marks the size for saving on dispose.
				fPreferredSize.x = fToolTip.getPreferredWidth();
				fPreferredSize.y = fToolTip.getPreferredHeight();
				fWasResized = true;
			}
		}

	};

	private INavigatorContent fCurrentContent;
	private ShellAdapter fParentShellListener = new ShellAdapter() {
		@Override
		public void shellDeactivated(final ShellEvent e) {
			// The check is deferred to a later UI job rather than done inside the deactivation
			// event. Moving focus into the slideout's own shell must not close it; any other shell
			// becoming active does.
			UIJob job = new LoggingUIJob(Messages.SlideoutSupport_AWAIT_SHELL_DEACTIVATION) {
				@Override
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					if (fToolTip != null && e.display.getActiveShell() != fToolTip.getShell()) {
						close();
					}
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}

		@Override
		public void shellClosed(ShellEvent e) {
			close();
		}

		@Override
		public void shellIconified(ShellEvent e) {
			close();
		}

	};

	private FocusListener fParentFocusListener = new FocusListener() {

		@Override
		public void focusGained(FocusEvent e) {
			// The slideout opens on focus only after parentFocusRequested(true); the flag is
			// single-use.
			if (fIsShowOnFocusRequest) {
				fIsShowOnFocusRequest = false;
				internalShowSlideout();
			}
		}

		@Override
		public void focusLost(FocusEvent e) {
			Point cursorLocation = e.display.getCursorLocation();
			if (fToolTip != null && !fToolTip.isDisposed()) {
				// Focus leaving the parent keeps the slideout open when the cursor is over it or
				// its shell is active, which covers a click into the slideout.
				if (!fToolTip.getShell().getBounds().contains(cursorLocation)) {
					if (fToolTip.getShell().getDisplay().getActiveShell() != fToolTip.getShell()) {
						close();
					}
				}
			}
		}

	};

	private KeyListener fKeyListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			// True when MOD1 is not held, so a plain arrow moves one entry and MOD1 plus an arrow
			// moves ten.
			boolean isMod1 = (e.stateMask & SWT.MOD1) == 0;
			boolean isLeft = false;
			switch (e.keyCode) {
			case SWT.ESC:
				close();
				break;
			case SWT.ARROW_LEFT:
				// Falls through on purpose: both arrows share the handling below, and isLeft tells
				// them apart.
				isLeft = true;
			case SWT.ARROW_RIGHT:
				e.doit = false;
				int steps = isMod1 ? 1 : 10;

				// With no visible slideout, an arrow key opens it on the current entry instead of
				// navigating.
				if (fToolTip == null || !fToolTip.isVisible()) {
					internalShowSlideout();
					return;
				}
				navigate(isLeft, steps);
			}
		}
	};

	private TraverseListener fParentTraverseListener = new TraverseListener() {
		@Override
		public void keyTraversed(TraverseEvent e) {
			switch (e.detail) {
			case SWT.TRAVERSE_ESCAPE:
				close();
				break;
			case SWT.TRAVERSE_TAB_NEXT:
				// Tab moves focus into a visible slideout, and doit=false cancels the parent's
				// normal tab traversal.
				if (fToolTip != null && fToolTip.isVisible()) {
					fToolTip.getShell().forceActive();
					e.doit = false;
				}
				break;
			}
		}
	};
	protected boolean fAwaitingDoubleclick;
	protected boolean fMouseDownDuringClose;
	protected boolean fIsNotLeftClick;
	private final boolean fDisableNativeTooltip;

	private MouseListener fMouseListener = new MouseAdapter() {
		@Override
		public void mouseDown(MouseEvent e) {
			if (e.button != 1) {
				fIsNotLeftClick = true;
			} else {
				fIsNotLeftClick = false;
			}
			// Recorded only when no slideout exists, for the show job to check.
			if (fToolTip == null) {
				fMouseDownDuringClose = true;
			}
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			close();
		}
	};

	/**
	 * Constructs a {@link SlideoutSupport} instance that will use a root memento stored in the default preference store
	 * under the {@link #PREFERENCES_KEY} key and a child memento keyed by the given <code>slideoutSupportId</code> to
	 * determine the preferred size of the Slideout. The default slideout is 300x150 (measured in dialog units) so it is
	 * easily visible next to a given ISelectionProvider. On dispose, if the Slideout was resized, the preference memento
	 * is updated and stored in the default preferences store. The value for <code>slideoutSupportId</code> should be
	 * unique (ie the name of the class that is using the SlideoutSupport with the ISelectionProvider it was constructed
	 * with.
	 * 
	 * @param parent the control to activate the slideout relative to and to install listeners on
	 * @param provider selection provider to install the showing (delta) listener to
	 * @param slideoutSupportId a key to identify the slideout preference
	 * @param isOpenable whether the Slideout offers to open what it displays
	 */
	public SlideoutSupport(Control parent, ISelectionProvider provider, String slideoutSupportId,
			boolean isOpenable) {
		this(parent, provider, slideoutSupportId, isOpenable, false);
	}
	/**
	 * Constructs a {@link SlideoutSupport} instance that will use a root memento stored in the default preference store
	 * under the {@link #PREFERENCES_KEY} key and a child memento keyed by the given <code>slideoutSupportId</code> to
	 * determine the preferred size of the Slideout. The default slideout is 300x150 (measured in dialog units) so it is
	 * easily visible next to a given ISelectionProvider. On dispose, if the Slideout was resized, the preference memento
	 * is updated and stored in the default preferences store. The value for <code>slideoutSupportId</code> should be
	 * unique (ie the name of the class that is using the SlideoutSupport with the ISelectionProvider it was constructed
	 * with.
	 * 
	 * @param parent the control to activate the slideout relative to and to install listeners on
	 * @param provider selection provider to install the showing (delta) listener to
	 * @param slideoutSupportId a key to identify the slideout preference
	 * @param isOpenable whether the Slideout offers to open what it displays
	 * @param disableNativeTooltip if this is set to true then setToolTip(null) will be called when the slideout tooltip closes
	 */
	public SlideoutSupport(Control parent, ISelectionProvider provider, String slideoutSupportId,
			boolean isOpenable, boolean disableNativeTooltip) {
		this.fParent = parent;
		this.fSelectionProvider = provider;
		fDisableNativeTooltip = disableNativeTooltip;
		// The listeners are removed again in dispose(), which also runs when the parent is
		// disposed.
		fSelectionProvider.addSelectionChangedListener(fSelectionChangedListener);
		fShell = fParent.getShell();
		fShell.addShellListener(fParentShellListener);
		fParent.addFocusListener(fParentFocusListener);
		fParent.addKeyListener(fKeyListener);
		fParent.addTraverseListener(fParentTraverseListener);
		fParent.addMouseListener(fMouseListener);
		fIsOpenable = isOpenable;
		fSlideoutSupportId = slideoutSupportId;
		fShowSlideoutJob.setSystem(true);
		// Must run after fSlideoutSupportId is set, since the stored size is looked up by that id.
		init();

		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
		parent.setData("com.ibm.team.jface.internal.tooltip.Slideout#Marker", true); //$NON-NLS-1$
	}

	private void init() {
		IPreferenceStore preferenceStore = JFacePlugin.getDefault().getPreferenceStore();
		String s = preferenceStore.getString(PREFERENCES_KEY);
		if (s == null || s.length() == 0) {
			return;
		}
		try {
			// Only the first child whose id matches is used. A child missing width or height
			// leaves the default size and stops the search.
			XMLMemento evolveRoot = XMLMemento.createReadRoot(new StringReader(s));
			IMemento[] children = evolveRoot.getChildren(CHILD_TYPE);
			if (children == null) {
				return;
			}
			for (IMemento child : children) {
				if (fSlideoutSupportId.equals(child.getString(ID_KEY))) {
					Integer width = child.getInteger(PREFERRED_WIDTH_KEY);
					Integer height = child.getInteger(PREFERRED_HEIGHT_KEY);
					if (width != null && height != null) {
						fPreferredSize = new Point(width, height);
						// Marks the loaded size as pixels, so it is not recomputed from DLUs and
						// is written back on dispose.
						fWasResized = true;
					}
					return;
				}
			}
		} catch (CoreException e) {
			JFacePlugin.getDefault().log(
					"Error reading preferred slideout size for slideout: " + fSlideoutSupportId, e); //$NON-NLS-1$
		}
	}

	private void store() {
		// Nothing is written unless the size came from preferences or the user resized the
		// slideout.
		if (!fWasResized) {
			return;
		}
		IPreferenceStore preferenceStore = JFacePlugin.getDefault().getPreferenceStore();
		String s = preferenceStore.getString(PREFERENCES_KEY);
		XMLMemento evolveRoot = null;
		if (s == null || s.length() == 0) {
			evolveRoot = XMLMemento.createWriteRoot(MEMENTO_WRITE_TYPE);
		} else {
			try {
				evolveRoot = XMLMemento.createReadRoot(new StringReader(s));
			} catch (CoreException e) {
				JFacePlugin.getDefault().log(
						"Error reading preferred slidout sizes before storing: overwriting", e); //$NON-NLS-1$
				// An unreadable stored value is replaced by a fresh root, which discards the sizes
				// saved under every other id.
				evolveRoot = XMLMemento.createWriteRoot(MEMENTO_WRITE_TYPE);
			}
		}
		IMemento[] children = evolveRoot.getChildren(CHILD_TYPE);
		IMemento child = null;
		if (children != null) {
			for (IMemento candidate : children) {
				if (fSlideoutSupportId.equals(candidate.getString(ID_KEY))) {
					child = candidate;
					break;
				}
			}
		}
		// The first store for an id adds a new child. Later stores overwrite that child's width
		// and height in place.
		if (child == null) {
			child = evolveRoot.createChild(CHILD_TYPE);
			child.putString(ID_KEY, fSlideoutSupportId);
		}
		child.putInteger(PREFERRED_HEIGHT_KEY, fPreferredSize.y);
		child.putInteger(PREFERRED_WIDTH_KEY, fPreferredSize.x);

		try {
			StringWriter writer = new StringWriter();
			evolveRoot.save(writer);
			preferenceStore.putValue(PREFERENCES_KEY, writer.toString());
		} catch (IOException e) {
			JFacePlugin.getDefault().log(
					"Error saving preferred size of slideout: " + fSlideoutSupportId, e); //$NON-NLS-1$
		}
	}

	private void internalShowSlideout() {
		if (fCurrentContent == null) {
			// Without content there is nothing to show, so a visible slideout is closed.
			if (fToolTip != null && fToolTip.isVisible()) {
				close();
				return;
			}
			return;
		}
		if (fToolTip == null) {
			if (!fWasResized) {
				//compute a new point in pixels
				Shell parentShell = fParent.getShell();
				GC gc = new GC(parentShell);
				FontMetrics fontMetrics = gc.getFontMetrics();
				gc.dispose();
				// With an average character width of 7 px, 300 horizontal DLUs is 300 / 4 * 7 =
				// 525 px.
				int width = Dialog.convertHorizontalDLUsToPixels(fontMetrics, fInitialPreferredSizeInDLUs.x);
				int height = Dialog.convertVerticalDLUsToPixels(fontMetrics, fInitialPreferredSizeInDLUs.y);
				fPreferredSize = new Point(width, height);
			}

			fToolTip = Slideout.createSlideoutTooltip(fParent, fHoverSite, fIsOpenable, fPreferredSize, fKeyListener);
		}

		final Object current = fCurrentContent.current();
		update(current);
		// An already visible slideout only gets its content refreshed in place; it is opened at a
		// new location only when not showing.
		if (fToolTip.isDisposed() || fToolTip.getShell() == null || !fToolTip.getShell().isVisible()) {
			if (fDisableNativeTooltip && fParent != null && !fParent.isDisposed()) {
				// The empty text hides the parent's native tooltip while the slideout is open.
				// close() and slideoutCloseRequested() set it back to null.
				fParent.setToolTipText(""); //$NON-NLS-1$
			}
			fToolTip.open(getLocation());
		}
	}

	private void update(final Object current) {

		// Positions are zero-based, so the first of five entries is shown as 1 of 5.
		String footerText = NLS.bind(
				Messages.SlideoutSupport_N_OF_M,
				fCurrentContent.getPosition() + 1, fCurrentContent.size());
		fToolTip.setNumbersText(footerText);
		if (fCurrentContent instanceof NavigatorContentAdapter) {
			fToolTip.setUnreadCount(((NavigatorContentAdapter) fCurrentContent).getUnreadCount());
		}

		// There are two possible content providers for the Slideout.  Either
		// a simple string or a complex Object.  If it is a string we can 
		// display it directly otherwise we need to query its IDomainAdapter
		// to determine what to display as the Object might know about
		// its info but a string doesn't.
		if (current instanceof String) {
			setText((String) current);
		} else {
			final IDomainAdapter domainAdapter = DomainAdapterUtils.getDomainAdapter(current);
			if (domainAdapter == null) {
				setText(Messages.SlideoutSupport_SELECTION_UNKNOWN_TYPE);
			} else {
				final IDomainAdapter.Info info = new IDomainAdapter.Info();
				String jobInfo = domainAdapter.generateJobInfo(current, info);
				if (jobInfo == null) {
					jobInfo = Messages.SlideoutSupport_PROCESSING;
				}

				String xmlText = XMLString.createFromPlainText(jobInfo).getXMLText();
				// An empty placeholder does not blank text already shown, except when the slideout
				// has no text yet.
				if (xmlText.length() > 0 || fToolTip.getText() == null) {
					setText(xmlText);
				}
				// The HTML is built off the UI thread. The UI part checks the slideout again
				// because it may have closed or been disposed meanwhile.
				new UIUpdaterJob(Messages.SlideoutSupport_COMPUTING_SLIDEOUT_CONTENT) {
					private String fHtml;

					@Override
					public IStatus runInBackground(IProgressMonitor monitor) {
						fHtml = DomainAdapterUtils.generateContentAsHTML(domainAdapter, current, info);
						return super.runInBackground(monitor);
					}

					@Override
					public IStatus runInUI(IProgressMonitor monitor) {
						if (fToolTip != null && !fToolTip.isDisposed()) {
							setText(fHtml);
							fToolTip.update();
						}
						return super.runInUI(monitor);
					}
				}.schedule();
				// Runs on every update, so navigating to an entry also marks it as read.
				if (fMarkReadOnOpen) {
					domainAdapter.markAsRead(current, 0);
				}
			}
		}
		fToolTip.setLeftNavigationEnabled(fCurrentContent.hasPrevious());
		fToolTip.setRightNavigationEnabled(fCurrentContent.hasNext());
		fToolTip.update();
	}

	/**
	 * Returns the location at which the Slideout should appear.  Subclasses can provide
	 * their own logic, but should remember to set {@link #fPreferredSize} and call
	 * {@link Slideout#setPreferredSizeInPixels(Point)} to ensure the preferred size
	 * is retained on resize.
	 * 
	 * <p>By default this method places the slideout to the left/right of the {@link #fParent} using the
	 * following algorithm:
	 * <ol>
	 * <li> Place the slideout to the left of {@link #fParent} if there is room
	 * <li> If not place it to the right of {@link #fParent} if there is room
	 * <li> If not place it above {@link #fParent} if there is room
	 * <li> Otherwise place it below {@link #fParent}
	 * </ol>
	 * </p>
	 */
	protected Point getLocation() {
		Shell parentShell = fParent.getShell();
		Rectangle usableArea = parentShell.getMonitor().getClientArea();
		Rectangle parentBoundsOnDisplay = getParentBounds();

		//clip the preferred size at the size of the main display
		if (fPreferredSize.y > usableArea.height) {
			fPreferredSize.y = usableArea.height;
			fToolTip.setPreferredSizeInPixels(fPreferredSize);
		}
		int preferredX = fPreferredSize.x;
		int preferredY = fPreferredSize.y;

		//Place it to the left or right of the tree
		/* true if there is enough horizontal space for the slideout to appear to the left or  right
		 * of the table */
		boolean isRoomLeft = parentBoundsOnDisplay.x - preferredX - SPACING >= usableArea.x;
		// With the parent at x=400, width 300, a 525 px slideout and a client area from x=0 to
		// 1920: left needs 400-525-7 >= 0 (false); right needs 400+300+525+7 = 1232 <= 1920
		// (true), giving x = 707.
		boolean isRoomRight = parentBoundsOnDisplay.x + parentBoundsOnDisplay.width + preferredX + SPACING <= usableArea.x + usableArea.width;
		//true if there is enough vertical space above the table for the slideout
		boolean isRoomAbove = parentBoundsOnDisplay.y - preferredY - SPACING >= usableArea.y;

		//Point in which the slideout will appear
		Point locationOnDisplay = new Point(0, 0);
		if (isRoomRight || isRoomLeft) {
			//check if the slideout will be overlapping outside the lower border
			boolean overlapsLowerBorder = parentBoundsOnDisplay.y + preferredY > usableArea.y
					+ usableArea.height;
			if (!overlapsLowerBorder) {
				locationOnDisplay.y = parentBoundsOnDisplay.y;
			} else {
				//there is not room below the tree. (If there is above, it's irrelevant)
				//Align to the bottom
				locationOnDisplay.y = usableArea.y + usableArea.height - preferredY;
			}

			//check if there is room to the left
			if (isRoomLeft) {
				// Left is preferred whenever both sides fit.
				locationOnDisplay.x = parentBoundsOnDisplay.x - preferredX - SPACING;
			} else {
				//place right of table
				locationOnDisplay.x = parentBoundsOnDisplay.x + parentBoundsOnDisplay.width + SPACING;
			}
		} else {
			//No room to the left or right of the tree. We try it above and below.
			locationOnDisplay.x = parentBoundsOnDisplay.x;
			if (isRoomAbove) {
				locationOnDisplay.y = parentBoundsOnDisplay.y - preferredY - SPACING;
			} else {
				locationOnDisplay.y = parentBoundsOnDisplay.y + parentBoundsOnDisplay.height + SPACING;
			}
		}
		return locationOnDisplay;
	}

	private void setText(String text) {
		fToolTip.setText(text);
	}

	private void navigate(boolean isLeft, int steps) {
		if (isLeft) {
			navigateLeft(steps);
		} else {
			navigateRight(steps);
		}
	}

	private void navigateLeft(int steps) {
		if (fToolTip == null || !fToolTip.isVisible()) {
			return;
		}
		if (fCurrentContent == null) {
			close();
			return;
		}
		Object target = null;
		Object current = fCurrentContent.current();
		// Stops at the first entry instead of wrapping. Ten steps from position 3 land on position
		// 0.
		for (int i = 0; i < steps; i++) {
			if (!fCurrentContent.hasPrevious()) {
				break;
			}
			target = fCurrentContent.previous();
		}
		// No step was possible, so the current entry stays.
		if (target == null) {
			target = fCurrentContent.current();
		}
		// Identity comparison: update() is skipped when the content did not move.
		if (current != target) {
			update(target);
		}
	}

	private void navigateRight(int steps) {
		if (fToolTip == null || !fToolTip.isVisible()) {
			return;
		}
		if (fCurrentContent == null) {
			close();
			return;
		}
		Object next = null;
		Object current = fCurrentContent.current();
		// Stops at the last entry instead of wrapping.
		for (int i = 0; i < steps; i++) {
			if (!fCurrentContent.hasNext()) {
				break;
			}
			next = fCurrentContent.next();
		}
		if (next == null) {
			next = fCurrentContent.current();
		}
		if (current != next) {
			update(next);
		}
	}

	/**
	 * Turns the given selection into a INavigatorContent. Create a new NavigatorContentAdapter if, for
	 * example, you want the ability to be able to traverse a list of selected objects.
	 * 
	 * @param selection the current selection of the selection provider
	 * @return the INavigatorContent, or null to indicate that nothing is selected
	 */
	protected abstract INavigatorContent convertSelectionToNavigatorContent(ISelection selection);

	protected void openRequested(Object element) {
	};

	protected void slideoutCloseRequested() {
		if (fToolTip != null) {
			Tooltip tooltip = fToolTip;
			if (!tooltip.getShell().isDisposed()) {
				Shell shell = fToolTip.getShell();
				// Captures the closing shell's size in pixels. store() persists it only when
				// fWasResized is set.
				Point sizeInPix = shell.getSize();
				fPreferredSize.x = sizeInPix.x;
				fPreferredSize.y = sizeInPix.y;
			}
			// Cleared before disposing, so the next show creates a fresh slideout and recomputes
			// content from the selection.
			fToolTip = null;
			fCurrentContent = null;
			// The slideout is disposed here only on platforms whose name starts with "win".
			if (SWT.getPlatform().startsWith("win")) { //$NON-NLS-1$
				tooltip.dispose();
			}
			if (fDisableNativeTooltip && fParent != null && !fParent.isDisposed()) {
				fParent.setToolTipText(null);
			}
		}
	}

	protected Rectangle getParentBounds() {
		return fParent.getDisplay().map(fParent, null, fParent.getBounds());
	}

	/**
	 * Also called from the parent's dispose listener. Fields are nulled so that listeners are
	 * removed only once; the size is stored last.
	 */
	public void dispose() {
		if (fSelectionProvider != null) {
			fSelectionProvider.removeSelectionChangedListener(fSelectionChangedListener);
			fSelectionProvider = null;
		}
		if (fParent != null && !fParent.isDisposed()) {
			fParent.removeKeyListener(fKeyListener);
			fParent.removeFocusListener(fParentFocusListener);
			fParent.removeTraverseListener(fParentTraverseListener);
			fParent.removeMouseListener(fMouseListener);
			fParent = null;
		}
		if (fShell != null && !fShell.isDisposed()) {
			fShell.removeShellListener(fParentShellListener);
			fShell = null;
		}

		if (fToolTip != null) {
			fToolTip.removeKeyListener(fKeyListener);
		}
		store();
	}

	private void close() {
		if (fToolTip != null) {
			// The shared key listener is removed from the slideout before it closes.
			fToolTip.removeKeyListener(fKeyListener);
			fToolTip.close();
			// Cleared so showSlideout() reads the selection again instead of reusing old content.
			fCurrentContent = null;
			if (fDisableNativeTooltip && fParent != null && !fParent.isDisposed()) {
				fParent.setToolTipText(null);
			}
		}
	}

	/**
	 * Whether or not the Slideout is currently visible.
	 * 
	 * @return true if it is visible
	 */

	public boolean isSlideoutVisible() {
		if (fToolTip != null && !fToolTip.isDisposed()) {
			return fToolTip.isVisible();
		}
		return false;
	}

	/**
	 * Requests that the parent selection provider show a slideout. If no content is currently available at the time of
	 * this request, this operation is a noop.
	 */
	public void showSlideout() {
		if (isSlideoutVisible()) {
			return;
		}
		// Content may be gone after a close, so it is rebuilt from the provider's current
		// selection. A null result makes this a no-op.
		if (fCurrentContent == null) {
			ISelection selection = fSelectionProvider.getSelection();
			fCurrentSelection = selection;
			INavigatorContent navigatorContent = convertSelectionToNavigatorContent(selection);
			this.fCurrentContent = navigatorContent;
		}
		if (fCurrentContent != null) {
			internalShowSlideout();
		}
	}

	/**
	 * Requests that the Slideout shown by this instance be closed
	 * 
	 */
	public void closeSlideout() {
		if (isSlideoutVisible()) {
			close();
		}
	}

}
