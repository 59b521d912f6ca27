package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ImageUtilities;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Viewer for displaying contributors in team areas.
 */
public class TeamPhotoViewer extends ContentViewer {
	
	// The main control.
	private Composite fControl;
	
	// The base composite that holds all the controls.
	private Composite fComposite;
	
	// The scrolled composite displaying the photos.
	private final ScrolledComposite fScrolledComposite;
	
	// The lock used to protect the fetching job.
	private final Object fFetchingLock = new Object();
	
	// The job responsible for fetching and updating contributor photos. May
	// be replaced by a new job if the content or the input changes.
	private Job fFetchingJob;
	
	// A mapping of contributors to controls.
	protected ItemHandleAwareHashMap fContributorControls = new ItemHandleAwareHashMap();
	
	// The list of currently selected controls. Order is important, last in list is
	// most recently selected.
	private List fCurrentlySelected = new ArrayList();
	
	// Listeners.
	private ListenerList fDoubleClickListeners = new ListenerList();
	private ListenerList fKeyListeners = new ListenerList();
	
	// Special focus listener that will make certain that there is always a selected
	// control when the focus is gained (some control will be selected).
	private FocusListener fFocusListener = new FocusListener() {
		// When the viewer gains focus with nothing selected, select the top-left control. A state
		// mask of 0 makes this replace the selection rather than extend it.
		public void focusGained(FocusEvent e) {
			if (fCurrentlySelected.isEmpty()) {
				TeamContributorControl control = findFirstControl();
				if (control != null) {
					keyboardSelect(control, 0);
				}
			}
		}
		public void focusLost(FocusEvent e) {
		}
	};
	
	// Comparator used to sort the team members.
	private static Comparator fMemberComparator = new Comparator() {
		// Contributors are ordered by locale-aware collation of their names. In the TreeSet built
		// by getContributors, two contributors whose names compare equal count as one, so only the
		// first one added is kept.
		public int compare(Object m1, Object m2) {
			IContributor c1 = ((IContributor)m1);
			IContributor c2 = ((IContributor)m2);
			Collator collator = CollatorCache.getInstance();
			return collator.compare(c1.getName(), c2.getName());
		}
	};
	
	// A default image used for all general displays.
	private Image fDefaultImage;
	
	/**
	 * Constructs a new <code>TeamPhotoViewer</code>.
	 * 
	 * @param parent The scrolled composite that we are displaying contributors on.
	 */
	public TeamPhotoViewer(ScrolledComposite parent) {
		fScrolledComposite = parent;
		// This image is created and owned by the viewer, shared by every contributor control, and
		// disposed in dispose(). It must outlive all of those controls.
		fDefaultImage = new Image(fScrolledComposite.getDisplay(), ImageUtilities.scale(ImagePool.NO_USER_PHOTO.getImageData()));
		
		// Create the control.
		fControl = new Composite(parent, SWT.NONE) {
			public boolean setFocus() {
				// forceFocus gives focus to this composite itself instead of passing it to a
				// child. The key and traverse listeners are registered on this composite, so it
				// has to hold the focus to receive them.
				return forceFocus();
			}
			public Point computeSize(int arg0, int arg1, boolean arg2) {
				// The width hint is ignored, so the rows always wrap to the visible width. For
				// example, a 500 px wide scrolled composite with a 17 px vertical bar lays out
				// rows within 483 px.
				Point size = fScrolledComposite.getSize();
				
				// The size that is used to determine the number of rows of contributor
				// controls is the width of the scrolled composite that holds this control
				// minus the size of the vertical bar if it is currently shown (we assume that 
				// it is always shown, and will only be hidden in certain boundary conditions).
				// This helps keep this control from having a horizontal scrollbar, and allows
				// the number of rows to change when the size of the shell changes.
				return super.computeSize(size.x - fScrolledComposite.getVerticalBar().getSize().x, arg1, arg2);
			}
		};
		fControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		fControl.setLayout(new GridLayout());
		registerListeners();
		
		// Initialize the scrolling composite.
		parent.setContent(fControl);
		parent.setExpandHorizontal(true);
		parent.setExpandVertical(true);
		// Scroll steps are in pixels: 100 per page and 35 per arrow click.
		parent.getVerticalBar().setPageIncrement(100);
		parent.getVerticalBar().setIncrement(35);
		fControl.setBackground(parent.getBackground());
		// Forces the children to paint with this background, so the contributor controls match the
		// scrolled composite.
		fControl.setBackgroundMode(SWT.INHERIT_FORCE);

		// A resize listener on the scrolled control.
		ControlListener resizeListener = new ControlListener() {
			public void controlResized(ControlEvent e) {
				// On every resize, recompute the content size so the rows re-wrap to the new width
				// and the scroll range follows.
				fScrolledComposite.setMinSize(fControl.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				fControl.setSize(fControl.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
			public void controlMoved(ControlEvent e) {
			}
		};
		parent.addControlListener(resizeListener);
		// The minimum width is 101 px, and the height is that of the current content.
		parent.setMinSize(new Point(101, fControl.computeSize(SWT.DEFAULT, SWT.DEFAULT).y));
	}
	
	/**
	 * Registers any listeners on important controls.
	 */
	private void registerListeners() {
		// Listen for focus events on the control so that we can make certain that always some
		// member is selected.
		fControl.addFocusListener(fFocusListener);
		
		// Listen for mouse events so that we can restore focus.
		MouseListener mouseListener = new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				// The focus listener is removed around setFocus so that a click does not
				// auto-select the first control. The click handlers decide the selection
				// themselves.
				fControl.removeFocusListener(fFocusListener);
				fControl.setFocus();
				fControl.addFocusListener(fFocusListener);
			}
			public void mouseDoubleClick(MouseEvent e) {
			}
		};
		fControl.addMouseListener(mouseListener);
		
		// Listen for traverse events so that we can react appropriately.
		TraverseListener traverseListener = new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				switch(e.detail) {
					// Tab and Shift+Tab always move focus out of the viewer. Other traversal keys
					// keep their default handling.
					case SWT.TRAVERSE_TAB_PREVIOUS:
					case SWT.TRAVERSE_TAB_NEXT:
						e.doit = true;
						break;
				}
			}
		};
		fControl.addTraverseListener(traverseListener);
		// An empty tab list keeps Tab from stepping through each contributor control. Arrow keys
		// handle navigation inside the viewer.
		fControl.setTabList(new Control[0]);
		
		// Listen for key events on this control.
		KeyListener keyListener = new KeyListener() {
			public void keyReleased(KeyEvent event) {
			}
			public void keyPressed(KeyEvent event) {
				handleKeyPressed(event);
			}
		};
		fControl.addKeyListener(keyListener);
	}
	
	/**
	 * Re-creates the base composite that contains the contributor controls.
	 */
	private void reCreateBaseComposite() {
		// If the base composite already exists then we should dispose of its resources.
		if (fComposite != null) {
			// Disposing the old composite also disposes every contributor control and clears the
			// map and the selection.
			disposeBaseComposite();
		}
		
		// Create the base composite.
		fComposite = new Composite(fControl, SWT.NONE);
		fComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// Create a simple row layout with no margins at all.
		RowLayout rowLayout = new RowLayout();
		// Controls are 10 px apart, with no outer margin, so rows wrap to the full width.
		rowLayout.spacing = 10;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.center = false;
		fComposite.setLayout(rowLayout);
	}
	
	/**
	 * Disposes the base composite and all of its child resources.
	 */
	private void disposeBaseComposite() {
		// Get rid of the controls and the composite.
		disposeContributorControls();
		fComposite.dispose();
	}
	
	/**
	 * Disposes all of the currently defined contributor controls.
	 */
	private void disposeContributorControls() {
		// The map is also read by the photo fetching job on a background thread. That is why it is
		// accessed under its own monitor.
		synchronized (fContributorControls) {
			Collection controls = fContributorControls.values();
			for (Iterator iterator = controls.iterator(); iterator.hasNext();) {
				TeamContributorControl control = (TeamContributorControl)iterator.next();
				control.dispose();
			}
			fContributorControls.clear();
			// The selection holds control instances, which are now disposed, so it is cleared
			// together with the map.
			fCurrentlySelected.clear();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Control getControl() {
		return fControl;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ISelection getSelection() {
		// The selection is returned in selection order, so the most recently selected contributor
		// comes last.
		IContributor[] selected = new IContributor[fCurrentlySelected.size()];
		int i = 0;
		for (Iterator iterator = fCurrentlySelected.iterator(); iterator.hasNext();) {
			TeamContributorControl control = (TeamContributorControl)iterator.next();
			selected[i++] = control.getContributor();
		}
		return new StructuredSelection(selected);
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void inputChanged(Object input, Object oldInput) {
		refresh();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void refresh() {
		// The selection is captured as contributors before the controls are rebuilt. It is then
		// re-applied through a map lookup, so it survives the rebuild for every contributor that
		// is still shown.
		ISelection selection = getSelection();
		IContributor[] contributors = getContributors();
		setContributors(contributors);
		setSelection(selection);
		
		// Cancel any job still fetching photos for the previous contents.
		synchronized (fFetchingLock) {
			// Cancel the previous job. Its finally block clears fFetchingJob only when the field
			// still refers to that job, so it cannot clear a newer job.
			if (fFetchingJob != null) {
				fFetchingJob.cancel();
				fFetchingJob = null;
			}
		}
		
		// Go fetch the photos.
		if (contributors.length > 0) {
			fFetchingJob = new Job(Messages.TeamPhotoViewer_0) {
				private List<TeamContributorControl> fPendingContributors = new ArrayList<TeamContributorControl>();
				private List<ImageData> fPendingPhotos = new ArrayList<ImageData>();
				private long fLastProcessTime = System.currentTimeMillis();
				protected IStatus run(IProgressMonitor monitor) {
					// Each contributor gets 1000 ticks, e.g. 5 contributors give 5000.
					// fetchContributorPhoto splits each 1000 into 500 for the details and 500 for
					// the content.
					monitor.beginTask("", 1000 * contributors.length); //$NON-NLS-1$
					try {
						// Simply go through each of the loaded contributors and grab the appropriate photo.
						for (int i = 0; i < contributors.length; i++) {
							IProgressMonitor contributorMonitor = new SubProgressMonitor(monitor, 1000);
							IContributor contributor = contributors[i];
							ITeamRepository repository = (ITeamRepository)contributor.getOrigin();
							TeamContributorControl control;
							synchronized (fContributorControls) {
								control = (TeamContributorControl)fContributorControls.get(contributor);
							}
							// Contributors with no control in the map are skipped.
							if (control != null) {
								ImageData imageData = fetchContributorPhoto(contributor, repository, contributorMonitor);
								queuePhotoUpdate(control, imageData);
							}
						}
						// Flush the photos queued since the last batch.
						processPendingUpdates();
					} catch (TeamRepositoryException e) {
						// After this exception, the remaining contributors are not fetched, and
						// photos queued since the last flush are not applied.
						ProcessIdeUIPlugin.getDefault().log(Messages.TeamPhotoViewer_1, e);
					} finally {
						synchronized (fFetchingLock) {
							if (fFetchingJob == this) {
								fFetchingJob = null;
							}
						}
					}
					// OK is returned even after a failure has been logged.
					return Status.OK_STATUS;
				}
				private void queuePhotoUpdate(TeamContributorControl contributor, ImageData imageData) {
					fPendingContributors.add(contributor);
					fPendingPhotos.add(imageData);
					// UI updates are batched, flushing at most once per 2 seconds while fetching.
					// With a photo every 0.5 s, each batch holds about 4 photos.
					if (System.currentTimeMillis() > fLastProcessTime + 2000) {
						processPendingUpdates();
					}
				}
				private void processPendingUpdates() {
					// Snapshot and clear the pending lists before posting. The runnable runs later
					// on the UI thread while this job keeps appending.
					final TeamContributorControl[] contributors = (TeamContributorControl[])fPendingContributors.toArray(new TeamContributorControl[fPendingContributors.size()]);
					final ImageData[] imageDatas = (ImageData[])fPendingPhotos.toArray(new ImageData[fPendingPhotos.size()]);
					fPendingContributors.clear();
					fPendingPhotos.clear();
					fLastProcessTime = System.currentTimeMillis();
					DisplayHelper.asyncExec(fControl, new Runnable() {
						public void run() {
							for (int i = 0; i < contributors.length; i++) {
								TeamContributorControl teamContributorControl = contributors[i];
								// A refresh or dispose may have disposed the control before this
								// runnable runs.
								if (!teamContributorControl.isDisposed()) {
									// imageData is null when the contributor has no photo.
									teamContributorControl.setPhoto(imageDatas[i]);
								}
							}
						}
					});
				}
			};
			fFetchingJob.schedule();
		}
	}
	
	/**
	 * Fetches the photo image data of the specified contributor.
	 * 
	 * @param contributor The contributor whose photo we are to fetch.
	 * @param repo The team repository from which to fetch the photo.
	 * @param monitor A progress monitor used to report progress on execution.
	 * @return The image data for the contributor or <code>null</code> if the contributor does not
	 * have an associated photo.
	 * @throws TeamRepositoryException if an error occurs while fetching information from the server.
	 */
	private ImageData fetchContributorPhoto(IContributor contributor, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		try {
			IContributorDetailsHandle detailsHandle = contributor.getDetails();
			// A null result means no photo, and the control keeps the default image.
			if (detailsHandle == null) {
				return null;
			}
			IContributorDetails details = (IContributorDetails)repo.itemManager().fetchCompleteItem(detailsHandle, 0, new SubProgressMonitor(monitor, 500));
			IContent photoContent = details.getPhoto();
			if (photoContent == null) {
				return null;
			}
			InputStream stream = repo.contentManager().retrieveContentStream(photoContent, new SubProgressMonitor(monitor, 500));
			try {
				return new ImageData(stream);
			} finally {
				try {
					// Close failures are ignored so they neither replace the decoded image nor
					// mask a decoding exception.
					stream.close();
				} catch (IOException e) {
				}
			}
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Fetches all of the contributors we will display.
	 * 
	 * @return All of the contributors we will display.
	 */
	private IContributor[] getContributors() {
		// Load all of the contributors from this viewer's content, sorted by name.
		SortedSet contributors = new TreeSet(fMemberComparator);
		// The content provider must be an IStructuredContentProvider. Elements that are not
		// IContributor are dropped.
		Object[] elements = ((IStructuredContentProvider)getContentProvider()).getElements(getInput());
		for (int i = 0; i < elements.length; i++) {
			Object element = elements[i];
			if (element instanceof IContributor) {
				// The set is ordered by name, so the array returned is sorted alphabetically.
				contributors.add(element);
			}
		}
		return (IContributor[])contributors.toArray(new IContributor[contributors.size()]);
	}
	
	/**
	 * Sets the contributors that are to be displayed in the viewer.
	 * 
	 * @param contributors The contributors to be displayed.
	 */
	private void setContributors(IContributor[] contributors) {
		// This also clears fCurrentlySelected, so callers must capture the selection first.
		reCreateBaseComposite();
		
		// Add in the set of controls.
		for (int i = 0; i < contributors.length; i++) {
			IContributor contributor = contributors[i];
			TeamContributorControl control = createContributorControl(contributor);
			synchronized (fContributorControls) {
				fContributorControls.put(contributor, control);
			}
		}
		
		// Size the control and the scroll range to the new set of controls before laying out.
		Point size = fControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		fControl.setSize(size);
		fScrolledComposite.setMinSize(size);
		fControl.layout();
	}

	/**
	 * Creates a new control for the specified contributor.
	 * 
	 * @param contributor The contributor for whom we will create the control.
	 */
	private TeamContributorControl createContributorControl(IContributor contributor) {
		// Every control uses the viewer's fDefaultImage until its photo arrives.
		final TeamContributorControl control = new TeamContributorControl(fComposite, contributor, fDefaultImage);

		// Attach listeners for mouse events.
		MouseListener listener = new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				handleContributorMouseDown(control, e);
			}
			public void mouseDoubleClick(MouseEvent e) {
				handleContributorMouseDoubleClick(control, e);
			}
		};
		control.addMouseListener(listener);
		
		return control;
	}
	
	/**
	 * Handles mouse double clicks on a contributor control.
	 * 
	 * @param contributorControl The contributor control on which the event occurred.
	 * @param e The mouse event.
	 */
	protected void handleContributorMouseDoubleClick(TeamContributorControl contributorControl, MouseEvent e) {
		// Double-click does not change the selection itself. The listeners receive the selection
		// left by the preceding mouse-down.
		Object[] listeners =  fDoubleClickListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IDoubleClickListener)listeners[i]).doubleClick(new DoubleClickEvent(this, getSelection()));
		}
	}
	
	/**
	 * Handles mouse down on a contributor control.
	 * 
	 * @param contributorControl The contributor control on which the event occurred.
	 * @param e The mouse event.
	 */
	protected void handleContributorMouseDown(TeamContributorControl contributorControl, MouseEvent e) {
		// If the focus is not currently in this viewer then we need to set it there.
		if (!fControl.isFocusControl()) {
			fControl.removeFocusListener(fFocusListener);
			fControl.setFocus();
			fControl.addFocusListener(fFocusListener);
		}
		
		// If it was a right click then we must clean out the list of selected elements
		// but only if it is a right click with one or zero elements currently selected.
		// If there are more than one elements selected with the right click then we must
		// preserve the selection.
		if (e.button == 1 || (e.button == 3 && fCurrentlySelected.size() <= 1)) {
			// The mask must be exactly CTRL, so Ctrl+Shift+click replaces the selection instead of
			// toggling it.
			if (e.stateMask == SWT.CTRL) {
				if (fCurrentlySelected.contains(contributorControl)) {
					internalRemoveFromSelection(Collections.singletonList(contributorControl));
				} else {
					internalAddToSelection(Collections.singletonList(contributorControl));
				}
			} else {
				internalSetSelection(Collections.singletonList(contributorControl));
			}
		}
	}
	
	/**
	 * Handles key pressed events on this viewer.
	 * 
	 * @param event The key event.
	 */
	private void handleKeyPressed(KeyEvent event) {
		// If it is an arrow key, then we handle the movement.
		int keyCode = event.keyCode;
		if (keyCode == SWT.ARROW_RIGHT || keyCode == SWT.ARROW_LEFT || keyCode == SWT.ARROW_DOWN || keyCode == SWT.ARROW_UP) {
			handleArrowKeyPressed(event);
		} else {
			if ((event.stateMask & SWT.CTRL) != 0 && event.keyCode == 'a') {
				selectAll();
			}
		}
		
		// Send all other events to other registered listeners.
		Object[] listeners = fKeyListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((KeyListener)listeners[i]).keyPressed(event);
		}
	}

	/**
	 * Handles arrow key events on this viewer.
	 * 
	 * @param event The key event.
	 */
	private void handleArrowKeyPressed(KeyEvent event) {
		int keyCode = event.keyCode;
		// If there is nothing currently selected then select the first element in the display. One 
		// of the contributor controls should be selected. If the display is empty (the control map is 
		// empty) then you cannot do anything.
		if (fCurrentlySelected.isEmpty()) {
			if (!fContributorControls.isEmpty()) {
				TeamContributorControl control = findFirstControl();
				if (control != null) {
					keyboardSelect(control, event.stateMask);
				}
			}
			return;
		}
		
		// First, get the current location of the last selected.
		TeamContributorControl current = (TeamContributorControl)fCurrentlySelected.get(fCurrentlySelected.size() - 1);
		Point location = current.getLocation();
		
		// Now, go through all other controls and find the nearest one that is in the direction specified
		// by the arrow key.
		Collection allControls;
		synchronized (fContributorControls) {
			allControls = fContributorControls.values();
		}
		
		TeamContributorControl controlToSelect = null;
		for (Iterator iterator = allControls.iterator(); iterator.hasNext();) {
			TeamContributorControl temp = (TeamContributorControl)iterator.next();
			Point tempLocation = temp.getLocation();
			if (temp != current) {
				// Are we moving down?
				if (keyCode == SWT.ARROW_DOWN) {
					// Only controls in exactly the same column (same x) or the same row (same y)
					// qualify, and the nearest one in that direction wins. If none match,
					// controlToSelect stays null.
					if (tempLocation.x == location.x && tempLocation.y > location.y) {
						if (controlToSelect == null || tempLocation.y < controlToSelect.getLocation().y) {
							controlToSelect = temp;
						}
					}
				} else
				// Are we moving up?
				if (keyCode == SWT.ARROW_UP) {
					if (tempLocation.x == location.x && tempLocation.y < location.y) {
						if (controlToSelect == null || tempLocation.y > controlToSelect.getLocation().y) {
							controlToSelect = temp;
						}
					}
				} else
				// Are we moving left?
				if (keyCode == SWT.ARROW_LEFT) {
					if (tempLocation.y == location.y && tempLocation.x < location.x) {
						if (controlToSelect == null || tempLocation.x > controlToSelect.getLocation().x) {
							controlToSelect = temp;
						}
					}
				} else
				// Are we moving right?
				if (keyCode == SWT.ARROW_RIGHT) {
					if (tempLocation.y == location.y && tempLocation.x > location.x) {
						if (controlToSelect == null || tempLocation.x < controlToSelect.getLocation().x) {
							controlToSelect = temp;
						}
					}
				}
			}
		}
		
		// Now select the control (if it exists).
		keyboardSelect(controlToSelect, event.stateMask);
	}
	
	/**
	 * Finds the first control in the display.
	 * 
	 * @return The first control in the display or <code>null</code> if the control map is empty.
	 */
	private TeamContributorControl findFirstControl() {
		// Go through each of the controls to find the most north-west.
		TeamContributorControl closestToOrigin = null;
		Point closestLocation = null;
		Collection controls;
		controls = fContributorControls.values();
		for (Iterator iterator = controls.iterator(); iterator.hasNext();) {
			TeamContributorControl control = (TeamContributorControl)iterator.next();
			Point location = control.getLocation();
			// Order is by row, then column: the smallest y wins, then the smallest x. For example,
			// (120,0) beats (0,50).
			if (closestToOrigin == null || location.y < closestLocation.y || (location.y == closestLocation.y && location.x < closestLocation.x)) {
				closestToOrigin = control;
				closestLocation = location;
			}
		}
		return closestToOrigin;
	}
	
	/**
	 * Selects or adds a member of this viewer, taking into account the event state mask.
	 * Note, that if no member is specified, then nothing happens.
	 * 
	 * @param control The control to select, may be <code>null</code>.
	 * @param stateMask The state mask of the current event.
	 */
	private void keyboardSelect(TeamContributorControl control, int stateMask) {
		if (control != null) {
			reveal(control);
			// MOD2 is Shift. Shift+arrow extends the selection, appending the new control as the
			// most recent.
			if ((stateMask & SWT.MOD2) != 0) {
				internalAddToSelection(Collections.singletonList(control));
			} else {
				internalSetSelection(Collections.singletonList(control));
			}
		}
	}
	
	/**
	 * Selects all of the contributor controls.
	 */
	protected void selectAll() {
		// The selection follows the map's iteration order, so the control treated as most recent
		// for arrow navigation need not be the last one displayed.
		internalSetSelection(fContributorControls.values());
	}
	
	/**
	 * Sets the selected controls to the specified collection. This also fires a selection
	 * change event.
	 * 
	 * @param controls The controls to select (as a collection).
	 */
	private void internalSetSelection(Collection controls) {
		// Deselect any that we had previously selected.
		for (Iterator iterator = fCurrentlySelected.iterator(); iterator.hasNext();) {
			TeamContributorControl previous = (TeamContributorControl)iterator.next();
			// Controls that stay selected are not deselected and then reselected.
			if (!controls.contains(previous)) {
				previous.setSelected(false);
			}
		}
		
		// Now select the appropriate controls.
		for (Iterator iterator = controls.iterator(); iterator.hasNext();) {
			TeamContributorControl control = (TeamContributorControl)iterator.next();
			control.setSelected(true);
		}
		
		// The list is copied so that later changes to the passed collection, such as the map's
		// values view, do not alter the selection.
		fCurrentlySelected = new ArrayList(controls);
		
		// Fire off a selection change event.
		fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
	}
	
	/**
	 * Adds the specified controls to the current selection.
	 * 
	 * @param controls The controls to add to the current selection.
	 */
	private void internalAddToSelection(List controls) {
		for (Iterator iterator = controls.iterator(); iterator.hasNext();) {
			TeamContributorControl control = (TeamContributorControl)iterator.next();
			// Controls already selected are skipped. New ones are appended and become the most
			// recent.
			if (!fCurrentlySelected.contains(control)) {
				control.setSelected(true);
				fCurrentlySelected.add(control);
			}
		}
		
		// Fire off a selection change event.
		fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
	}
	
	/**
	 * Removes the specified controls from the current selection.
	 * 
	 * @param controls The controls to be removed from the current selection.
	 */
	private void internalRemoveFromSelection(List controls) {
		for (Iterator iterator = controls.iterator(); iterator.hasNext();) {
			TeamContributorControl control = (TeamContributorControl)iterator.next();
			if (fCurrentlySelected.remove(control)) {
				control.setSelected(false);
			}
		}
		
		// Fire off a selection change event.
		fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setSelection(ISelection sel, boolean reveal) {
		// Unlike the internal selection methods, this one fires no selection-changed event.
		Point size = fControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		fScrolledComposite.setMinSize(size);
		fControl.setSize(size);
		
		if (sel instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection)sel;
			// Redraw is suspended so that clearing and reselecting paint only once.
			fControl.setRedraw(false);
			try {
				// Clear out any controls that are no longer selected.
				for (Iterator iterator = fCurrentlySelected.iterator(); iterator.hasNext();) {
					TeamContributorControl previous = (TeamContributorControl)iterator.next();
					previous.setSelected(false);
				}
				fCurrentlySelected.clear();
				
				// Now select the controls that are newly selected.
				for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
					Object element = iterator.next();
					if (element instanceof IContributor) {
						TeamContributorControl control;
						synchronized (fContributorControls) {
							// Contributors without a control are dropped, and duplicates are
							// collapsed.
							control = (TeamContributorControl)fContributorControls.get(element);
						}
						if (control != null && !fCurrentlySelected.contains(control)) {
							fCurrentlySelected.add(control);
							control.setSelected(true);
						}
					}
				}
			} finally {
				fControl.setRedraw(true);
			}
			
			if (reveal) {
				// Only the first selected element is scrolled into view.
				reveal(selection.getFirstElement());
			}
		}		
	}

	/**
	 * Attempts to reveal the specified element.
	 * 
	 * @param element The element we are trying to reveal. May be <code>null</code>, in which case
	 * it is ignored.
	 */
	private void reveal(Object element) {
		if (element instanceof IContributor) {
			synchronized (fContributorControls) {
				// A contributor is translated to its control. An unknown contributor becomes null
				// and is ignored.
				element = fContributorControls.get(element);
			}
		}
		if (element instanceof TeamContributorControl) {
			// Scrolls so that the control's top-left corner becomes the viewport origin.
			fScrolledComposite.setOrigin(((TeamContributorControl)element).getLocation());
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		// Cancel the fetching job if it is active.
		synchronized (fFetchingLock) {
			if (fFetchingJob != null) {
				// Cancel only requests a stop. UI runnables that are already posted check
				// isDisposed before touching a control.
				fFetchingJob.cancel();
			}
		}
		
		// Dispose of any composites.
		disposeBaseComposite();
		
		// Dispose of any shared elements.
		if (fDefaultImage != null) {
			// The image is disposed after the controls that used it.
			fDefaultImage.dispose();
		}
	}
	
	public void addDoubleClickListener(IDoubleClickListener doubleClickListener) {
		fDoubleClickListeners.add(doubleClickListener);
	}
	
	public void removeDoubleClickListener(IDoubleClickListener doubleClickListener) {
		fDoubleClickListeners.remove(doubleClickListener);
	}
	
	public void addKeyListener(KeyListener keyListener) {
		fKeyListeners.add(keyListener);
	}
	
	public void removeKeyListener(KeyListener keyListener) {
		fKeyListeners.remove(keyListener);
	}
}
