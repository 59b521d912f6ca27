package com.ibm.team.jface.internal.dashboard.views;

import com.ibm.team.jface.internal.util.LoggingUIJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Vertical layout that stacks the visible SectionPart children of the team central part;
 * subclasses supply each section's bounds through getLayout.
 */
public abstract class TeamCentralLayout extends Layout { // (Vertical) layout for the team central part

    /**
     * Margin between a section and another - in pixels.
     */
    public static final int MARGIN_HEIGHT = 0;            
    /**
     * Margin of the TC Vertical Layout - in pixels
     */
    public final static int SECTION_MARGIN = 0;            

    private static final int ANIMATION_SLEEP = 10;
    private static final int ANIMATION_STEPS = 5;   
    private static final int ANIMATION_DELAY = 200;

    private boolean fLayoutAnimated = false;
    protected TeamCentralView fTeamCentralView;    
    private boolean fAnimationRunning = false;
    private UIJob fCurrentAnimatorJob;

    static final boolean DEBUG = false;

    /**
     * Computes the size of a Composite from all of its visible sections
     * 
     * @param composite A Composite to give the size of.
     * @param wHint ignored.
     * @param hHint ignored.
     * @param changed ignored.
     * @return Returns the computed size.
     */
    public Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
	    return computeSize(composite, false);
    }
    
    /**
     * When ignoredExpandedSections is true, expanded sections add nothing, so only collapsed
     * sections are counted. The width is always the current client width.
     */
    protected Point computeSize(Composite composite, boolean ignoredExpandedSections) {
        Rectangle tcClientArea = composite.getClientArea();

        int computedX = tcClientArea.width;
        int computedY = 0;

        for (SectionPart section: getVisibleSections(composite)) {
            if (!section.isExpanded() || !ignoredExpandedSections) {
                // Each section is measured at the full client width with an unconstrained height,
                // so its height depends on how its content wraps at that width.
                computedY += section.computeSize(tcClientArea.width, SWT.DEFAULT).y; // uses horizontal size
                computedY += MARGIN_HEIGHT;
            }
        }
        // One margin above and one below the whole stack. With both constants at 0, the result is
        // the sum of the section heights.
        computedY += SECTION_MARGIN;
        computedY += SECTION_MARGIN;
                                
        return new Point(computedX, computedY);
    }

    /**
     * Layout the section parts in the given composite.  This changes the size
     * and position of each section part.
     * 
     * @param composite the Composite to lay out
	 * @param flushCache Whether any cached computations in the control hierarchy should be flushed. This is
	 * true if children have changed, have been added or removed, or have had a style or font setting 
	 * change that might affect their sizes.
     */
    protected final void layout(Composite composite, boolean flushCache) {
        Rectangle dashboardClientArea = composite.getClientArea();

        // A zero-height client area gives nothing to fit into, so no bounds are computed or
        // applied.
        if (dashboardClientArea.height == 0)
            return;

        int maximumWidth = dashboardClientArea.width;
        int maximumHeight = dashboardClientArea.height - SECTION_MARGIN;

        // get the bounds for each section and apply them        
        Map<SectionPart, Rectangle> newSectionBounds = getLayout(composite, maximumWidth, maximumHeight);
        // A null map keeps the current bounds and leaves the animated flag unchanged.
        if (newSectionBounds != null) {
            applyLayout(composite, newSectionBounds);
            fLayoutAnimated = false;
        }
    }

    /**
     * Must hold an entry for every visible section, because applyLayout looks each one up in this
     * map. Returning null leaves the layout unchanged.
     */
    abstract Map<SectionPart, Rectangle> getLayout(Composite composite, int maximumWidth, int maximumHeight);

    /**
	 * Answers the SectionPart that is before the SectionPart passed
	 * 
	 * @param sectionPart
	 *            the part to retrieve the previous of.
	 * @return the previous SectionPart; or null if (a) no previous exists; or
	 *         (b) the given SectionPart is not a child.
	 */
    protected SectionPart getPreviousSection(SectionPart sectionPart) {
        // Only visible sections are searched, so passing a hidden section, or the first one,
        // yields null.
        SectionPart[] children = getVisibleSections((Composite) fTeamCentralView.getPartControl());
        for (int i = 0; i < children.length; ++i) {
            SectionPart child = children[i];
            if (child == sectionPart &&
                    i > 0) {
                return children[i - 1];
            }
        }
        return null;
    }

    protected boolean[] getExpandedIndices(SectionPart[] controls) {
        boolean[] ret = new boolean[controls.length];
        for (int j = 0; j < controls.length; j++) {
            ret[j] = controls[j].isExpanded();
        }
        return ret;
    }

    protected int countExpanded(boolean[] expandedIndices) {
        int ret = 0;
        for (boolean curExpandedInfo : expandedIndices) {
            if (curExpandedInfo) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * The index refers to the visible sections of the view's part control. Returns -1 when no
     * later visible section is expanded.
     */
    protected int getNextExpandedSectionIndex(int curSectionIndex) {
        SectionPart[] sections = getVisibleSections((Composite) fTeamCentralView.getPartControl());
        for (int i = curSectionIndex + 1; i < sections.length; i++) {
            if (sections[i].isExpanded()) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Create a new layout using a TC View
     * 
     * @param teamCentralView
     */
    TeamCentralLayout(TeamCentralView teamCentralView) {
        this.fTeamCentralView = teamCentralView;
    }

    TeamCentralView getTeamCentralView() {
        return this.fTeamCentralView;
    }

    boolean getLayoutAnimated() {
        return this.fLayoutAnimated;
    }

    void setLayoutAnimated(boolean layoutAnimated) {
        this.fLayoutAnimated = layoutAnimated;
    }

    /**
     * TC-specific utility
     * @param parent A parent composite
     * @return The visible portion of the child widgets
     */
    static SectionPart[] getVisibleSections(Composite parent) {
        // Every visible child is cast to SectionPart, so a visible child of any other type throws
        // ClassCastException. Child order is kept, so indices follow the stacking order.
        Control[] children = parent.getChildren();
        List<SectionPart> visibleChildren = new ArrayList<SectionPart>(children.length);
        for (Control control: children) {
            if (control.getVisible()) {
                visibleChildren.add((SectionPart)control);
            }
        }
        return visibleChildren.toArray(new SectionPart[visibleChildren.size()]);
    }
    
    /**
     * @param parent A parent composite
     * @return Number of children that are expanded
     */
    static int getExpandedSectionsCount(Composite parent) {
        int expandedSections = 0;
        for (SectionPart child : getVisibleSections(parent)) {
            if (child.isExpanded()) {
                expandedSections ++;
            }
        }
        return expandedSections;
    }
    
    /**
     * Apply the new layout immediately to all visible sections.
     * 
     * @param composite the composite to layout
     * @param newSectionBounds the new layout
     */
    private void applyLayout(Composite composite, Map<SectionPart, Rectangle> newSectionBounds) {
        // Each section gets its bounds first, then the resize notice, then a deep layout, so its
        // contents are laid out at the new size.
        Control[] children = getVisibleSections(composite);
        for (Control control : children) {
            Rectangle newBounds = newSectionBounds.get(control);
            control.setBounds(newBounds);
            ((SectionPart)control).notifyResize();
            ((SectionPart)control).layout(true, true);
        }
        composite.redraw();
        // For whatever reason the parent composite may need a redraw...
        composite.getParent().redraw();
    }
     
    /**
     * Animate the reconfiguration of the layout. If there's an animation
     * running from a previous change, this animation is aborted.
     */
    private void applyLayoutAnimated(Composite composite, Map<SectionPart, Rectangle> newSectionBounds) {
        // The cancelled job returns CANCEL_STATUS at its next check, so only one animation moves
        // the sections.
        if (fCurrentAnimatorJob != null) {
            fCurrentAnimatorJob.cancel();
        }
        
        Control[] sections = getVisibleSections(composite);
        final Display display = Display.getCurrent();
        // Captured once, so every redraw in the animation uses this size.
        final Rectangle teamCentralBounds = composite.getBounds();
        final ArrayList<Control> sectionCache = new ArrayList<Control>();
        final ArrayList<Rectangle> newBoundsCache = new ArrayList<Rectangle>();
        final ArrayList<Rectangle> oldBoundsCache = new ArrayList<Rectangle>();
        for (int i = 0; i < sections.length; i++) {
            final Rectangle newBounds = newSectionBounds.get(sections[i]);
            final Rectangle oldBounds = sections[i].getBounds();
        
            // Only sections whose bounds change are animated. Entry i of all three lists belongs
            // to the same section.
            if (!newBounds.equals(oldBounds)) {
                sectionCache.add(sections[i]);
                newBoundsCache.add(newBounds);
                oldBoundsCache.add(oldBounds);                
            }
        }
        
        // Set before scheduling, so the event loop below keeps running until the final step clears
        // it.
        fAnimationRunning = true;
        
        class MyUIJob extends LoggingUIJob {
            int fSteps = 1;
            MyUIJob(String name) {
                super(name);
            }
            @Override
            public IStatus runProtectedInUI(IProgressMonitor monitor) {
                long start = System.currentTimeMillis();
                
                for (int i = 0; i < sectionCache.size(); i++) {
                    final SectionPart section = (SectionPart)sectionCache.get(i);
                    final Rectangle newBounds = newBoundsCache.get(i);
                    final Rectangle oldBounds = oldBoundsCache.get(i);

                    // Linear integer interpolation. For y moving from 100 to 200: 120, 140, 160,
                    // 180, then exactly 200 at step 5. x and width keep their old values.
                    final int newYPos = oldBounds.y + ((newBounds.y - oldBounds.y) * fSteps) / ANIMATION_STEPS;
                    final int newYSize = oldBounds.height + ((newBounds.height - oldBounds.height) * fSteps) / ANIMATION_STEPS;
                    
                    if (monitor.isCanceled()) {
                        fCurrentAnimatorJob = null;
                        return Status.CANCEL_STATUS;
                    }
                    if (!section.isDisposed())
                        section.setBounds(oldBounds.x, newYPos, oldBounds.width, newYSize);
                    
                    section.notifyResize();
                }
                
                if (sectionCache.size() > 0) {
                    Rectangle firstSectionBounds = oldBoundsCache.get(0);
                    if (!composite.isDisposed()) {
                        composite.redraw(firstSectionBounds.x, firstSectionBounds.y - SECTION_MARGIN,
                                teamCentralBounds.width,
                                teamCentralBounds.height - (firstSectionBounds.y), false);
                        composite.update();
                    }
                }

                if (monitor.isCanceled()) {
                    fCurrentAnimatorJob = null;
                    return Status.CANCEL_STATUS;
                }
                long end = System.currentTimeMillis();

                if (fSteps < ANIMATION_STEPS) {
                    fSteps++;
                    
                    // Aims for one step every ANIMATION_SLEEP ms. A step that took 4 ms waits 6
                    // ms; one that took over 10 ms reschedules at once.
                    int sleepTime = ANIMATION_SLEEP - (int)(end - start);
                    
                    if (monitor.isCanceled()) {
                        fCurrentAnimatorJob = null;
                        return Status.CANCEL_STATUS;
                    }
                    schedule(sleepTime < 0 ? 0 : sleepTime);

                } else {
                    fAnimationRunning = false;
                    fCurrentAnimatorJob = null;
                }
                
                if (sectionCache.size() > 0) {
                    Rectangle firstSectionBounds = oldBoundsCache.get(0);                    
                    // The higher of the old and new first-section tops is used, so both the
                    // vacated and the newly covered areas are repainted.
                    if (newBoundsCache.get(0).y < firstSectionBounds.y) {
                        firstSectionBounds = newBoundsCache.get(0);
                    }

                    if (monitor.isCanceled()) {
                        fCurrentAnimatorJob = null;
                        return Status.CANCEL_STATUS;
                    }

                    if (!composite.isDisposed()) {
                        composite.redraw(firstSectionBounds.x, firstSectionBounds.y - SECTION_MARGIN - 0,
                                teamCentralBounds.width,
                                teamCentralBounds.height - (firstSectionBounds.y), false);
                        composite.update();
                    }
                }
                return Status.OK_STATUS;
            }
        }
        
        // A system job, so it is hidden from progress views. The first step runs after
        // ANIMATION_DELAY ms.
        fCurrentAnimatorJob = new MyUIJob(Messages.TeamCentralLayout_TC_ANIMATION);
        fCurrentAnimatorJob.setSystem(true);
        fCurrentAnimatorJob.schedule(ANIMATION_DELAY);
        
        // Blocks the caller while it dispatches events, which lets the UI job run on this display.
        // This relies on Display.getCurrent, so it must be called on the UI thread.
        while (fAnimationRunning && PlatformUI.isWorkbenchRunning() && !getTeamCentralView().getViewSite().getShell().isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
    }

}
