/*
 * Shows a grid of contributor photos, each with a name label below it, inside a ScrolledComposite,
 * and acts as a JFace selection provider for the shown contributors. setTeamMembers replaces the
 * members and starts a background Job that fetches each contributor's details and photo, reusing
 * photos from a cache keyed by details state ID. The Job queues throttled redraws as photos
 * arrive. Each paint recomputes every member's bounds, and mouse hit-testing and selection frame
 * drawing read those stored bounds. The member list is guarded by the canvas monitor and the cache
 * by a static lock.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.jface.DoubleBufferPainter;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ImageUtilities;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.rcp.ui.UserLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * A grid of zero or more team member photos.
 */
public class TeamPhotoCanvas extends Canvas implements ISelectionProvider {

	/**
	 * A cache entry, for storing memory images and contributor details.
	 */
	private final class CacheEntry {

		/**
		 * May hold the shared NO_PHOTO placeholder, which several entries can reference at once.
		 */
		public Image fPhoto;

		public IContributorDetails fDetails;

		public CacheEntry(IContributorDetails details, Image photo) {
			fPhoto = photo;
			fDetails = details;
		}

		/**
		 * Skips NO_PHOTO because it is shared across entries; the canvas disposes it once in its
		 * own dispose.
		 */
		public void dispose() {
			if (fPhoto != null && fPhoto != NO_PHOTO) {
				fPhoto.dispose();
				fPhoto = null;
			}
			fDetails = null;
		}
	}

	/**
	 * One placeholder per canvas, scaled from the pool image, used for contributors with no
	 * details or no photo content.
	 */
	private final Image NO_PHOTO = new Image(getDisplay(),ImageUtilities.scale(ImagePool.NO_USER_PHOTO.getImageData()));
	
	// team members and their associated photos
	private List fPortraitedMembers = new ArrayList();
	/**
	 * Recomputed from the client width on every paint and used to wrap the layout into rows.
	 */
	private int fImagesPerRow;
	
	// selection 
	private List fCurrentSelection = new ArrayList(0); // PortraitedTeamMember
	private ListenerList fSelectionChangedListeners = new ListenerList();
	
	// photo cache: keyed by the state ID of the contributor details
	private HashMap fImageCache = new HashMap();
	/**
	 * Static, so all canvases share it; it guards swapping and iterating fImageCache between the
	 * UI thread and the loading Job.
	 */
	private static final Object CACHE_LOCK = new Object();
	
	/**
	 * Supplies the small icon beside each name and is disposed with the canvas.
	 */
	private ILabelProvider fLabelProvider = new UserLabelProvider();

	/**
	 * Layout adds VERTICAL_MARGIN to x coordinates and HORIZONTAL_MARGIN to y coordinates; both
	 * are 10.
	 */
	private static final int VERTICAL_MARGIN = 10;
	private static final int HORIZONTAL_MARGIN = 10;
	private static final int VERTICAL_PHOTO_SPACING = 35;
	private static final int HORIZONTAL_PHOTO_SPACING = 15;
	private static final int SCROLL_INCREMENT = 35;
	/**
	 * Each item is drawn 104x104: this 100x100 frame plus a 2 px border on every side.
	 */
	private static final int PHOTO_FRAME_HEIGHT = 100;
	private static final int PHOTO_FRAME_WIDTH = 100;
	private static final int SCROLL_PAGE_INCREMENT = 100;

	/**
	 * Construct a new team photo canvas. Must be
	 * issued in a <code>ScrolledComposite</code> as the
	 * parent.
	 */
	public TeamPhotoCanvas(ScrolledComposite parent, int style) {
		// The parent becomes the scroll host; expanding both ways lets the canvas fill the
		// viewport while setMinSize sets the scroll extent.
		super(parent, style);
		
		((ScrolledComposite)parent).setContent(this);
		((ScrolledComposite)parent).setExpandHorizontal(true);
		((ScrolledComposite)parent).setExpandVertical(true);
		
		((ScrolledComposite) parent).getVerticalBar().setPageIncrement(SCROLL_PAGE_INCREMENT);
		((ScrolledComposite) parent).getVerticalBar().setIncrement(SCROLL_INCREMENT);
		
		setBackground(((ScrolledComposite) parent).getBackground());
		// INHERIT_FORCE makes the child name composites and labels take the parent's background
		// too.
		setBackgroundMode(SWT.INHERIT_FORCE);
		
		// A width change changes the column count and so the total height, so the scroll minimum
		// size is recomputed on each resize.
		parent.addListener(SWT.Resize, new Listener() {
			
			public void handleEvent(Event event) {
				updateScrolledComposite();
			}
			
		});
		
		addMouseListener(new MouseAdapter() {

            public void mouseDown(MouseEvent e) {
                // select the member under the cursor on mouse down
                updateCurrentSelection(e.x, e.y);
            }
		    
		});

		// The painter double-buffers the paint event and hands onPaint only the damaged region.
		new DoubleBufferPainter(this) {
			public void doPaint(PaintEvent event) {
				onPaint(event.gc, new Rectangle(event.x, event.y, event.width, event.height));
			}
		};
	}

	/**
	 * Lays out all members row by row and stores their bounds, drawing only those that meet the
	 * paint region. Example at width 400: 3 per row, x = 10, 129, 248; the fourth item wraps to x
	 * = 10, y = 10 + 104 + 35 = 149.
	 */
	protected void onPaint(GC gc, Rectangle paintRegion) {
		Rectangle clientArea = getClientArea();
		
		// Set before the empty check so fImagesPerRow stays current even with no members.
		fImagesPerRow = computeImagesPerRow(clientArea.width);
		
		if (fPortraitedMembers.isEmpty())
			return;
		
		int currentX = VERTICAL_MARGIN + clientArea.x;
		int currentY = HORIZONTAL_MARGIN + clientArea.y;
		int i = 1;
		for (Iterator iterator = fPortraitedMembers.iterator(); iterator.hasNext();) {
			PortraitedTeamMember item = (PortraitedTeamMember) iterator.next();
			
			Rectangle itemBounds = new Rectangle(currentX, currentY, PHOTO_FRAME_WIDTH + 4, PHOTO_FRAME_HEIGHT + 4);
			// Stored on the member for hit-testing and for drawPhotoFrame outside of paint.
			item.setBounds(itemBounds);
			
			Control control = item.getControl();
			
			if (paintRegion.intersects(itemBounds)) {
				Image photo = item.getImage();
				if (photo != null) {
					Rectangle photoBounds = photo.getBounds();
					// Centres the photo in the frame; an 80x60 image at item (10,10) is drawn at
					// (22,32).
					gc.drawImage(photo, itemBounds.x + 2 + (PHOTO_FRAME_WIDTH - photoBounds.width) / 2, itemBounds.y + 2 + (PHOTO_FRAME_HEIGHT - photoBounds.height) / 2);
				}
				
				if (control != null) {
					// Name control goes 5 px under the frame, inset 5 px per side (94 px wide),
					// with height computed for wrapping at that width.
					control.setBounds(itemBounds.x + 5, itemBounds.y + itemBounds.height + 5, itemBounds.width - 10, control.computeSize(itemBounds.width - 10, -1).y);
				}
				
				drawPhotoFrame(gc, item, fCurrentSelection.contains(item));
			} else {
				// The photo may lie outside the damaged region while its name control lies inside,
				// so the control is still repositioned.
				if (control != null) {
					if (paintRegion.intersects(control.getBounds())) {
						control.setBounds(itemBounds.x + 5, itemBounds.y + itemBounds.height + 5, itemBounds.width - 10, control.computeSize(itemBounds.width - 10, -1).y);
					}
				}
			}
			
			// i starts at 1, so after every fImagesPerRow-th item the layout moves to the next
			// row's left margin.
			if (i++ % fImagesPerRow == 0) {
				currentY += itemBounds.height + VERTICAL_PHOTO_SPACING;
				currentX = clientArea.x + VERTICAL_MARGIN;
			} else {
				currentX += itemBounds.width + HORIZONTAL_PHOTO_SPACING;
			}
		}
	}
	
	/**
	 * Outer rounded border is green when selected and gray otherwise, with a white inner border;
	 * the GC foreground is restored afterwards. Does nothing before the item has bounds from a
	 * paint.
	 */
	protected void drawPhotoFrame(GC gc, PortraitedTeamMember item, boolean selected) {
		Rectangle itemBounds = item.getBounds();

		if (isDisposed() || itemBounds == null)
			return;
		
		Color origfg = gc.getForeground();
		
		if (selected) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GREEN));
		} else {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		}
		gc.drawRoundRectangle(itemBounds.x, itemBounds.y, itemBounds.width - 1, itemBounds.height - 1, 7, 7);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.drawRoundRectangle(itemBounds.x + 1, itemBounds.y + 1, itemBounds.width - 3, itemBounds.height - 3, 7, 7);
		
		gc.setForeground(origfg);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#computeSize(int, int, boolean)
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// SWT.DEFAULT (-1) width falls back to the current client width. Example: 7 members, 3 per
		// row gives 3 rows, width 10 + 306 + 30 = 346 and height 20 + 3 × 137 = 431.
		int imagesPerRow = computeImagesPerRow(wHint == -1 ? getClientArea().width : wHint);
		int rows = ((int) Math.ceil((float) fPortraitedMembers.size() / imagesPerRow));
		
		int x = VERTICAL_MARGIN + imagesPerRow * (PHOTO_FRAME_WIDTH + 2) + (imagesPerRow - 1) * HORIZONTAL_PHOTO_SPACING;
		int y = HORIZONTAL_MARGIN * 2 + rows * ((PHOTO_FRAME_HEIGHT + 2) + VERTICAL_PHOTO_SPACING);
		
		return new Point(x, y);
	}

	/**
	 * Columns step 117 px; adding back one spacing lets the last column fit without trailing
	 * spacing. Clamped to at least 1 so narrow widths still show one column and the modulo in
	 * onPaint never divides by zero.
	 */
	protected int computeImagesPerRow(int width) {
		int imagesPerRow = (width - VERTICAL_MARGIN + HORIZONTAL_PHOTO_SPACING + 1) / (PHOTO_FRAME_WIDTH + 2 + HORIZONTAL_PHOTO_SPACING);
		if (imagesPerRow < 1) return 1;
		return imagesPerRow;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		// Tears down member objects, cached photos, the placeholder, then the label provider.
		super.dispose();
		synchronized (this)
		{
			for (Iterator iterator = fPortraitedMembers.iterator(); iterator.hasNext();) {
				PortraitedTeamMember member = (PortraitedTeamMember) iterator.next();
				member.dispose();
			}
		}
		
		// Locked because a loading Job may still be swapping or filling the map.
		synchronized (CACHE_LOCK) 
		{
			Set entrySet = fImageCache.entrySet();
			for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				CacheEntry ce = (CacheEntry) entry.getValue();
				ce.dispose();
			}
		}
		
		// Disposed separately because cache entries never dispose the shared placeholder.
		NO_PHOTO.dispose();
		
		fLabelProvider.dispose();
	}

	/**
	 * Set the team members shown by this team photo canvas.
	 * 
	 * @param teamMembers List of <code>IContributor</code>
	 */
	public void setTeamMembers(List teamMembers) {
		// Old items go first; new members start with no image until the Job sets one. An empty
		// list only clears the grid.
		destroyItems();
		
		updateScrolledComposite();
		
		if (!teamMembers.isEmpty()) {
			synchronized (this) {
				for (Iterator iterator = teamMembers.iterator(); iterator.hasNext();) {
					IContributor member = (IContributor) iterator.next();
					fPortraitedMembers.add(new PortraitedTeamMember(member, null, createMemberNameControl(member)));
				}
			}
			
			// The Job works on an array snapshot, not on the live list.
			startFetchingTeamPhotos((PortraitedTeamMember[]) fPortraitedMembers.toArray(new PortraitedTeamMember[fPortraitedMembers.size()]));
		}
			
		updateScrolledComposite();
	}

	/**
	 * Two-column composite: the provider's icon, then a wrapping label with the contributor's name
	 * that fills the rest.
	 */
	private Control createMemberNameControl(IContributor contributor) {
		Composite composite = new Composite(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setImage(fLabelProvider.getImage(contributor));
		nameLabel = new Label(composite, SWT.WRAP);
		nameLabel.setText(contributor.getName());
		nameLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
		return composite;
	}

	/**
	 * Uses the first member's origin as the repository for every member. Progress uses 1000 ticks
	 * per member, split 500 for fetching details and 500 for the photo.
	 */
	private void startFetchingTeamPhotos(final PortraitedTeamMember[] teamMembers) {
		if (teamMembers.length > 0) {
			final ITeamRepository repo = (ITeamRepository) teamMembers[0].getContributor().getOrigin();
			Job load = new Job(Messages.TeamPhotoCanvas_0) {
				protected IStatus run(IProgressMonitor monitor) {
					Map currentCache;
					
					synchronized (CACHE_LOCK) 
						{
							// Swaps in a fresh map. Entries whose state ID is still current move
							// across; whatever stays in the old map is disposed after the loop.
							currentCache = fImageCache;
							fImageCache = new HashMap(currentCache.size());
						
							monitor.beginTask("", 1000 * teamMembers.length); //$NON-NLS-1$
							try {
								// One-element array so the inner runnables can clear the flag; it
								// coalesces photo arrivals into at most one queued redraw.
								final boolean[] paintRequestPending = new boolean[1]; // not exactly thread-safe but it's not a big deal if it's skipped by mistake
								for (int i = 0; i < teamMembers.length; i++) {
									final IContributor member = teamMembers[i].getContributor();
									if (member != null) {
										SubProgressMonitor memberMonitor = new SubProgressMonitor(monitor, 1000);
										memberMonitor.beginTask(NLS.bind(Messages.TeamPhotoCanvas_2, member.getName()), 1000);
										try {
											IContributorDetailsHandle detailsHandle = member.getDetails();	
											if (detailsHandle != null) {
												InputStream stream = null;
												try {
													IContributorDetails details = (IContributorDetails) repo.itemManager().fetchCompleteItem(detailsHandle, 0, new SubProgressMonitor(memberMonitor, 500));
													// A changed state ID misses here, so changed details
													// trigger a new photo download.
													CacheEntry entry = (CacheEntry) currentCache.remove(details.getStateId());
													Image photo = NO_PHOTO;
													if (entry != null) {
														photo = entry.fPhoto;
													} else {
														IContent photoContent = details.getPhoto();
														if (photoContent != null) {
															stream = repo.contentManager().retrieveContentStream(photoContent, new SubProgressMonitor(memberMonitor, 500));
															// Image is built on the Job thread for the canvas
															// display from the scaled image data.
															photo = new Image(getDisplay(), ImageUtilities.scale(new ImageData(stream)));
														} 
														entry = new CacheEntry(details, photo);
													}
													teamMembers[i].setImage(photo);
													// Entries with the placeholder are cached too, so
													// unchanged details without a photo are not
													// refetched.
													fImageCache.put(details.getStateId(), entry);
												} catch (SWTException e) {
												    // disposed
												    return Status.OK_STATUS;
												}  catch (TeamRepositoryException e) {
													// Logged and the loop continues; this member keeps
													// whatever image it had, null for new members, so
													// onPaint draws just the frame.
													ProcessIdeUIPlugin.getDefault().log(e);
												}  finally {
													if (stream != null)
													{
														try {
															stream.close();
														} catch (IOException e) {
														}
													}
												}
											} else {
												// No details handle: the placeholder is used
												// directly and nothing is cached.
												teamMembers[i].setImage(NO_PHOTO);
											}
											// asyncExec reaches the UI thread, then timerExec
											// delays 500 ms; the flag clears when the redraw runs,
											// so loading repaints about twice a second.
											if (!paintRequestPending[0]) {
												paintRequestPending[0] = true;
												getDisplay().asyncExec(new Runnable() {
													public void run() {
														if (!isDisposed()) {
															getDisplay().timerExec(500, new Runnable() {
																public void run() {
																	paintRequestPending[0] = false; 
																	if (!isDisposed()) {
																		redraw();
																	}
																}
															});
														}
													}
												});
											}
											monitor.worked(1000);
										} finally {
											memberMonitor.done();
										}
									} else {
										// A null contributor still counts its ticks so the
										// progress total stays reached.
										monitor.worked(1000);
									}
								}
							} finally {
								monitor.done();
							}
						}
						
						// Runs outside the lock and disposes photos of contributors no longer
						// shown or whose details changed.
						for (Iterator iterator = currentCache.entrySet().iterator(); iterator.hasNext();) {
							Map.Entry entry = (Map.Entry) iterator.next();
							CacheEntry ce = (CacheEntry) entry.getValue();
							ce.dispose();
							iterator.remove();
						}
					
					return Status.OK_STATUS;
				}
			};
			load.schedule();
		}
	}

	/**
	 * The image reference is cleared before the member's dispose; photos belong to the cache
	 * entries, which dispose them.
	 */
	protected void destroyItems() 
	{
		synchronized (this) {
			for (Iterator iterator = fPortraitedMembers.iterator(); iterator.hasNext();) {
				PortraitedTeamMember member = (PortraitedTeamMember) iterator.next();
				member.setImage(null);
				member.dispose();
				iterator.remove();
			}
		}
	}

	/**
	 * Returns an empty rectangle when no member is at the point.
	 */
	public Rectangle getBoundsForMember(int x, int y) {
		PortraitedTeamMember portraitedMember = internalGetMember(x, y);
		return (portraitedMember != null) ? portraitedMember.getBounds() : new Rectangle(0, 0, 0, 0);
	}

	public IContributor getContributorAtPosition(int x, int y) {
		PortraitedTeamMember portraitedMember = internalGetMember(x, y);
		return (portraitedMember != null) ? portraitedMember.getContributor() : null;
	}

	/**
	 * Linear search for the first member whose frame or name control contains the point, using
	 * bounds from the last paint.
	 */
	private PortraitedTeamMember internalGetMember(int x, int y) {
		if (fPortraitedMembers != null) {
			for (Iterator iterator = fPortraitedMembers.iterator(); iterator.hasNext();) {
				PortraitedTeamMember item = (PortraitedTeamMember) iterator.next();
				if (item.getBounds().contains(x, y) || item.getControl().getBounds().contains(x, y)) {
					return item;
				}
			}
		}
		return null;
	}
	
	/**
	 * Minimum height follows computeSize at the current client width.
	 */
	protected void updateScrolledComposite() {
		ScrolledComposite sc = (ScrolledComposite) getParent();
		// fixed minimum width so that there is room for at least one team photo
		sc.setMinSize(new Point(111, computeSize(-1, -1).y));
	}
	
	/**
	 * A press on empty space yields an empty selection, clearing it.
	 */
	protected void updateCurrentSelection(int x, int y) {
	    PortraitedTeamMember portraitedMember = internalGetMember(x, y);
	    if (portraitedMember != null) {
	        updateCurrentSelection(new StructuredSelection(portraitedMember.getContributor()));
	    }
	    else {
	        updateCurrentSelection(StructuredSelection.EMPTY);
	    }
	}

	/**
	 * Convert an IStructuredSelection to a List of PortraitedTeamMembers 
	 * @param selection
	 * @return List of PortraitedTeamMember objects which are selected.
	 */
    private List convertToPortraitedMemberSelection(IStructuredSelection selection) {
        // Result keeps grid order, not selection order, and holds only contributors currently
        // shown.
        ItemHandleAwareHashSet selections = new ItemHandleAwareHashSet(selection.toList());
        ArrayList result = new ArrayList(selection.size());
        for (Iterator iterator = fPortraitedMembers.iterator(); iterator.hasNext();) {
            PortraitedTeamMember portraitedMember = (PortraitedTeamMember) iterator.next();
            if (selections.contains(portraitedMember.getContributor())) {
                result.add(portraitedMember);
            }
        }
        return result;
    }

	/**
	 * Frames are repainted directly through a new GC, old ones gray then new ones green, without a
	 * full redraw. A non-structured selection leaves the state unchanged, but listeners are still
	 * notified with it.
	 */
	protected void updateCurrentSelection(ISelection selection) {
	    if (selection instanceof IStructuredSelection) {
	        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
	        List oldSelection = fCurrentSelection;
	        List currentSelection = convertToPortraitedMemberSelection(structuredSelection);
	        fCurrentSelection = currentSelection;
	        
	        GC gc = new GC(this);
	        try {
		        for (Iterator iterator = oldSelection.iterator(); iterator.hasNext();) {
		            PortraitedTeamMember oldSelectedTeamMember = (PortraitedTeamMember) iterator.next();
		            redrawOldSelection(gc, oldSelectedTeamMember);
		        }
		        for (Iterator iterator = currentSelection.iterator(); iterator.hasNext();) {
		            PortraitedTeamMember selectedTeamMember = (PortraitedTeamMember) iterator.next();
		            drawPhotoFrame(gc, selectedTeamMember, true);
				}
	        } finally {
	            gc.dispose();
	        }
	    }
	    fireSelectionChanged(new SelectionChangedEvent(this, selection));
	}

    /**
     * Repaints the gray frame only if a member with the same item id is still in the grid.
     */
    private void redrawOldSelection(GC gc, PortraitedTeamMember oldSelectedTeamMember) {
        for (Iterator iterator = fPortraitedMembers.iterator(); iterator.hasNext();) {
            PortraitedTeamMember existing = (PortraitedTeamMember) iterator.next();
            if (existing.getContributor().sameItemId(oldSelectedTeamMember.getContributor())) {
                drawPhotoFrame(gc, oldSelectedTeamMember, false);
                break;
            }
        }
    }

	/**
	 * Holds the member objects, whereas fired events carry the selection passed in.
	 */
	public ISelection getSelection() {
		return new StructuredSelection(fCurrentSelection);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fSelectionChangedListeners.add(listener);		
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		fSelectionChangedListeners.remove(listener);		
	}

	public void setSelection(ISelection selection) {
	    updateCurrentSelection(selection);
	}
	
	protected void fireSelectionChanged(SelectionChangedEvent event) {
		// Iterates the array ListenerList returns, so listeners may add or remove listeners during
		// notification.
		Object[] listeners = fSelectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			ISelectionChangedListener listener = (ISelectionChangedListener) listeners[i];
			listener.selectionChanged(event);
		}
	}

	/**
	 * True only for details found in the cache built by the latest loading Job.
	 */
	boolean isDisplayedContributorDetail(IContributorDetails details) {
		return fImageCache.containsKey(details.getStateId());
	}

}
