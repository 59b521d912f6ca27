/*
 * Draws the My Work outline with a vertical scroll bar and adds a few behaviours on top of the
 * shared plan canvas. A drop effect tracks whether a drag is over the canvas, and a traverse
 * listener selects the first item when focus arrives with nothing selected. Key presses go to
 * registered intercepting listeners first and reach the inherited handling only if none consumes
 * them. The scrollable height can be stretched so that the item given by a current item provider
 * can be scrolled to the top.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.PlanCanvas;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Insets;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineDropTargetEffect;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.RootItem;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;

public class MyWorkCanvas extends PlanCanvas {

    /**
     * Supplies the item whose position sets how far the canvas may scroll, as used by
     * getMaximalHeight.
     */
    public static interface CurrentItemProvider {
        public OutlineItem getCurrentItem();
    }

    /**
     * Listener that sees key presses before the canvas and can consume them.
     */
    public static interface InterceptingKeyListener {
        /**
         * Invoked for every key pressed.
         * 
         * @param e
         *            the key event
         * @return <code>true</code> if the event was consumed (and no more listeners should be notified), <code>false</code>
         *         if the event wasn't consumed.
         */
        boolean keyPressed(KeyEvent e);
    }

    /**
     * True between dragEnter and dragLeave of the drop effect.
     */
    private boolean fIsDndActive;

    private CurrentItemProvider fCurrentItemProvider;

    /**
     * The height returned by the last getMaximalHeight call, reused when the current item cannot
     * be measured.
     */
    private int fCachedMaxHeight;

    private final ListenerList fInterceptionKeyListeners = new ListenerList();

    public MyWorkCanvas(Composite parent, int style, IMyWorkSettings data) {
        // SWT.V_SCROLL is always added to the caller's style, so the canvas always has a vertical
        // scroll bar.
        super(parent, style | SWT.V_SCROLL, data);

        setBackground(getTimelineResources().getBackgroundColor());

        OutlineDropTargetEffect dropEffect = new OutlineDropTargetEffect(this) {
            // The flag is set before the inherited dragEnter runs, so it already reads true during
            // that call.
            public void dragEnter(DropTargetEvent event) {
                fIsDndActive = true;
                super.dragEnter(event);
            }

            // The flag is cleared only after the inherited dragLeave has finished.
            public void dragLeave(DropTargetEvent event) {
                super.dragLeave(event);
                fIsDndActive = false;
            }
        };
        dropEffect.setScrollZone(10, 5);

        // The effect is stored as widget data under this key.
        setData("DEFAULT_DROP_TARGET_EFFECT", dropEffect);

        addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                e.doit = true; // always let event go through
                // When traversal reaches the canvas with no previous selection and at least one
                // item, the first item is selected as if by the user.
                if (fLastSelectedItem == null && getItemCount() > 0) {
                    // Default the starting selection to be the first available item:
                    setSelectionByUserInteraction(getItem(0), Outline.SelectionMode.SINGLE, null);
                }
            }
        });
    }

    public MyWorkResources getTimelineResources() {
        return (MyWorkResources) getOutlineResources();
    }

    public boolean isDndActive() {
        return fIsDndActive;
    }

    public IMyWorkSettings getSettings() {
        return (IMyWorkSettings) super.getSettings();
    }

    public void addInterceptingKeyListener(InterceptingKeyListener listener) {
        fInterceptionKeyListeners.add(listener);
    }

    public void removeInterceptingKeyListener(InterceptingKeyListener listener) {
        fInterceptionKeyListeners.remove(listener);
    }

    public void setCurrentItemProvider(CurrentItemProvider topItemProvider) {
        fCurrentItemProvider = topItemProvider;
    }

    protected void handleDisposed(DisposeEvent e) {
        super.handleDisposed(e);
    }

    protected OutlineItem createRootItem() {
        // The root item uses fixed zero insets, created on first use and then reused.
        return new RootItem(this, 0) {
            private Insets fInsets;

            protected com.ibm.team.apt.internal.ide.ui.widgets.outliner.Insets getInsets() {
                if (fInsets == null) {
                    fInsets = new Insets(0, 0, 0, 0);
                }
                return fInsets;
            };
        };
    }

    protected OutlineResources createOutlineResource() {
        return new MyWorkResources(this);
    }

    /**
     * Starts from the root item's height. With a provider, a live and laid-out current item raises
     * the height to the client area height plus that item's top. For example, root 300, client
     * area 200 and item top 250 give max(300, 450) = 450, enough to scroll the item to the top. If
     * the item cannot be measured, the last returned height is used instead.
     */
    protected int getMaximalHeight() {
        int height = getRootItem().getHeight();
        if (fCurrentItemProvider != null) {
            // Include current item's height in layout, but only scroll past
            // it if the application asks us to:
            int currentHeight = fCachedMaxHeight;
            OutlineItem currentItem = fCurrentItemProvider.getCurrentItem();
            if (currentItem != null && !currentItem.isDisposed() && currentItem.isLayouted()) {
                currentHeight = getClientArea().height + currentItem.getBounds().y;
            }
            height = Math.max(height, currentHeight);
        }
        fCachedMaxHeight = height;
        return height;
    }

    /**
     * Listeners are asked in registration order from a snapshot, and the loop stops at the first
     * one that returns true. The inherited key handling runs only if no listener consumed the
     * event.
     */
    protected void doKeyPressed(KeyEvent e) {
        boolean isHandled = false;
        Object[] listeners = fInterceptionKeyListeners.getListeners();
        for (int i = 0; !isHandled && i < listeners.length; i++) {
            isHandled |= ((InterceptingKeyListener) listeners[i]).keyPressed(e);
        }
        if (!isHandled) {
            super.doKeyPressed(e);
        }
    }
}
