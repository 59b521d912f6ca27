/*
 * Shows the elements of a structured content provider as a vertical list of check, radio or push
 * buttons inside one composite, each button followed by a small canvas that can paint a
 * configuration icon. fControls holds them as button/canvas pairs, optionally ending with one
 * more/less label, and findElement, updateConfigurationUI and ListLayout all rely on that pairing.
 * refresh disposes every control, then sorts, filters and rebuilds the pairs while keeping
 * previously checked elements checked, and lays them out through ListLayout. ListLayout stacks the
 * rows, pins each canvas to the right edge and stores shortened button texts that
 * updateConfigurationUI later swaps in. User clicks on buttons notify check-state listeners,
 * clicks on a canvas open its configuration UI, and clicks on the label toggle whether the filter
 * is applied.
 */
package com.ibm.team.apt.internal.ide.ui.jface;

import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarPainters;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarPainters.Alignment;
import com.ibm.team.jface.DoubleBufferPainter;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;

/**
 * A viewer that can show a list of checkboxes.
 * 
 */
public class CheckboxListViewer extends ContentViewer implements ICheckable {

    /**
     * Square canvas beside each button, painted double-buffered by its drawing strategy; the
     * mouse-hover flag lets a strategy paint differently while the pointer is over it.
     */
    private class SecondaryControl extends Canvas {
        private IDrawingStrategy fPaintStrategy;

        private boolean fMouseHover;

        public SecondaryControl(Composite parent, int style) {
            // SWT.NO_BACKGROUND is added to whatever style is passed, so SWT does not erase the
            // area before each paint event.
            super(parent, style | SWT.NO_BACKGROUND);
            new DoubleBufferPainter(this) {
                // Incremented on every paint of an animated strategy; a scheduled timer only
                // redraws if no newer paint has happened since. For example, paint 1 schedules
                // with token 1, a hover repaint raises the pool to 2, and the first timer then
                // returns, so only one redraw chain stays alive.
                long fTokenPool = 0l;

                @Override
                public void doPaint(final PaintEvent event) {
                    if (fPaintStrategy != null) {
                        final GC gc = event.gc;
                        gc.setAdvanced(true);
                        gc.setAntialias(SWT.ON);
                        fPaintStrategy.paint(fResources, gc, SecondaryControl.this.getClientArea(), fMouseHover);
                        if (fPaintStrategy instanceof IAnimatedDrawingStrategy) {
                            final long token = ++fTokenPool;
                            final int interval = ((IAnimatedDrawingStrategy) fPaintStrategy).getInterval();
                            // An interval of zero or less means the animation is not repeated.
                            if (interval > 0) {
                                parent.getDisplay().timerExec(interval, new Runnable() {
                                    public void run() {
                                        // The canvas may already be disposed when the timer fires,
                                        // since refresh disposes every control.
                                        if (SecondaryControl.this.isDisposed()) {
                                            return;
                                        }
                                        if (token != fTokenPool) {
                                            return;
                                        }
                                        SecondaryControl.this.redraw();
                                    }
                                });
                            }
                        }
                    }
                }

            };
            Listener listener = new Listener() {
                public void handleEvent(Event event) {
                    switch (event.type) {
                    // Entering shows a hand cursor and repaints with hover=true; leaving restores
                    // the arrow and repaints.
                    case SWT.MouseEnter:
                        fMouseHover = true;
                        setCursor(event.display.getSystemCursor(SWT.CURSOR_HAND));
                        redraw();
                        break;
                    case SWT.MouseExit:
                        fMouseHover = false;
                        setCursor(event.display.getSystemCursor(SWT.CURSOR_ARROW));
                        redraw();
                        break;
                    }
                }
            };
            addListener(SWT.MouseEnter, listener);
            addListener(SWT.MouseExit, listener);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.widgets.Control#computeTrim(int, int, int, int)
         */
        @Override
        public Rectangle computeTrim(int x, int y, int width, int height) {
            // No border trim is added, so ListLayout's computeSize(h, h) call on this canvas
            // yields an h by h square.
            return new Rectangle(x, y, width, height);
        }

        /**
         * With a null strategy nothing is painted, and updateConfigurationUI leaves such canvases
         * alone.
         */
        public void setDrawingStrategy(IDrawingStrategy paintStrategy) {
            fPaintStrategy = paintStrategy;
        }
    }

    /**
     * A paint strategy that is used to determine what is painted in the secondary button region.
     * Implementers can, for example, draw an image, but also show an animated progress bar.
     * 
     */
    public static interface IDrawingStrategy {
        /**
         * Paints into bounds, the canvas client area, creating images through the given resource
         * manager.
         */
        public void paint(ResourceManager resources, GC gc, Rectangle bounds, boolean hover);
    }

    public static interface IAnimatedDrawingStrategy extends IDrawingStrategy {
        /**
         * Milliseconds until the canvas repaints itself after a paint; zero or less stops
         * repainting.
         */
        public int getInterval();
    }

    /**
     * Paints a grey filled circle with a white cross at the top right of the bounds, sized from
     * the current font.
     */
    public static class DeletationMarkDrawingStrategy implements IDrawingStrategy {

        /*
         * (non-Javadoc)
         * @see com.ibm.team.apt.internal.ide.ui.jface.CheckboxListViewer.IDrawingStrategy#paint(org.eclipse.jface.resource.ResourceManager,
         * org.eclipse.swt.graphics.GC, org.eclipse.swt.graphics.Rectangle, boolean)
         */
        @SuppressWarnings("restriction")
        public void paint(ResourceManager resources, GC gc, Rectangle bounds, boolean hover) {
            // Fully opaque while hovered, slightly transparent otherwise.
            gc.setAlpha(hover ? 255 : 200);
            // Circle diameter is font height minus leading; for height 15 and leading 2 it is 13,
            // placed 14 pixels left of the right edge and 2 below the top.
            int length = gc.getFontMetrics().getHeight() - gc.getFontMetrics().getLeading();
            int x = bounds.x + bounds.width - length - 1;
            int y = bounds.y + 2;
            gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
            gc.fillOval(x, y, length, length);

            // Inset of the cross from the circle's box; with length 13 and offset 3 the strokes
            // run from (x+3, y+3) to (x+10, y+10) and crosswise.
            int offset = SWT.getPlatform().equals("carbon") ? 4 : 3; //$NON-NLS-1$

            gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
            gc.setLineWidth(2);
            gc.setLineCap(SWT.CAP_ROUND);
            gc.setLineJoin(SWT.JOIN_ROUND);
            gc.drawLine(x + offset, y + offset, x + length - offset, y + length - offset);
            gc.drawLine(x + length - offset, y + offset, x + offset, y + length - offset);
        }

    }

    /**
     * The drawing strategy that is used for this list of checkboxes. It uses an image, paints it
     * in the upper right corner depending on the hover state.
     * 
     * 
     */
    public static class ImageDrawingStrategy implements IDrawingStrategy {
        /**
         * Image shown while the mouse hovers.
         */
        private ImageDescriptor fEnabled;

        /**
         * Image shown when not hovered; note the constructor takes it first.
         */
        private ImageDescriptor fDisabled;

        public ImageDrawingStrategy(ImageDescriptor disabled, ImageDescriptor enabled) {
            fDisabled = disabled;
            fEnabled = enabled;
        }

        /*
         * (non-Javadoc)
         * @see com.ibm.team.apt.internal.ide.ui.jface.CheckboxListViewer.IDrawingStrategy#paint(org.eclipse.jface.resource.ResourceManager,
         * org.eclipse.swt.graphics.GC, org.eclipse.swt.graphics.Rectangle, boolean)
         */
        public void paint(ResourceManager resources, GC gc, Rectangle bounds, boolean hover) {
            // The image comes from the viewer's LocalResourceManager, which is tied to the parent
            // composite.
            Image icon = resources.createImage(hover ? fEnabled : fDisabled);
            // Places the icon in the top right corner of the bounds.
            Point location = BarPainters.align(bounds, icon.getBounds().width, icon.getBounds().height, Alignment.Top,
                    Alignment.Right);
            gc.drawImage(icon, location.x, location.y);
        }
    }

    public static class AnimatedImageDrawingStrategy implements IAnimatedDrawingStrategy {
        /**
         * Animation frames, shown in array order and wrapping around.
         */
        private ImageDescriptor[] fAnimation;

        public AnimatedImageDrawingStrategy(ImageDescriptor[] animation) {
            fAnimation = animation;
        }

        /*
         * (non-Javadoc)
         * @see com.ibm.team.apt.internal.ide.ui.jface.CheckboxListViewer.IDrawingStrategy#paint(org.eclipse.jface.resource.ResourceManager,
         * org.eclipse.swt.graphics.GC, org.eclipse.swt.graphics.Rectangle, boolean)
         */
        public void paint(ResourceManager resources, GC gc, Rectangle bounds, boolean hover) {
            // The frame follows the wall clock, one frame per 180 ms; with 4 frames at 1000 ms,
            // 1000/180 = 5 and 5 % 4 = 1 gives the second frame.
            Image icon = resources.createImage(fAnimation[(int) ((System.currentTimeMillis() / 180) % fAnimation.length)]);
            Point location = BarPainters.align(bounds, icon.getBounds().width, icon.getBounds().height, Alignment.Top,
                    Alignment.Right);
            gc.drawImage(icon, location.x, location.y);
        }

        public int getInterval() {
            // Matches the 180 ms frame length, so each timed redraw lands on the next frame.
            return 180;
        }
    }

    /**
     * Parent of every button, canvas and label; it is laid out by ListLayout and returned as the
     * viewer's control.
     */
    private final Composite fContainer;

    /**
     * Even indices hold a Button, the next odd index its SecondaryControl, and an optional CLabel
     * may be the last entry; index arithmetic elsewhere depends on this order.
     */
    private final List<Control> fControls = new ArrayList<Control>();

    private ListenerList fCheckStateListeners = new ListenerList();

    private ListenerList fSecondaryListeners = new ListenerList();

    private ListenerList fExpansionListener = new ListenerList();

    /**
     * One of SWT.RADIO, SWT.PUSH or SWT.CHECK, chosen by extractButtonStyle.
     */
    private int fButtonStyle;

    private ViewerComparator fSorter;

    private ViewerFilter fFilter;

    /**
     * True after the user clicked "more": the filter is skipped and every element is shown.
     */
    private boolean fIgnoreFilter = false;

    /**
     * When false, no more/less label is created, so the user cannot switch off the filter.
     */
    private boolean fAllowToIgnoreFilter = true;

    private ConfigurationUIProvider fConfigurationUiProvider;

    private LocalResourceManager fResources;

    /**
     * Whether canvases with a drawing strategy are shown; applied both to new and to existing
     * rows.
     */
    private boolean fEnableConfigurationUI;

    /**
     * Set at the start of refresh and cleared once the new buttons exist, so getSelection called
     * in between (for example by the comparator or filter) reports the earlier checked elements
     * rather than the half-rebuilt list.
     */
    private IStructuredSelection fTemporarySelection;

    /**
     * Create a new instance of this viewer.
     * 
     * @param parent
     *            the parent composite
     * @param style
     *            the supported styles are {@link SWT#CHECK} for checkboxes, {@link SWT#RADIO} for
     *            radio buttons or {@link SWT#PUSH} for push buttons.
     */
    public CheckboxListViewer(Composite parent, int style) {
        // Images created through this manager are released when the parent composite is disposed.
        fResources = new LocalResourceManager(JFaceResources.getResources(), parent);
        // Button style bits are removed before creating the container so they only apply to the
        // element buttons.
        style = extractButtonStyle(style);
        fContainer = new Composite(parent, style) {
            /*
             * (non-Javadoc)
             * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
             */
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                for (Control control : getChildren()) {
                    control.setEnabled(enabled);
                }
            }
        };
        // ListLayout positions the entries of fControls, not the composite's children list.
        fContainer.setLayout(new ListLayout());
    }

    private int extractButtonStyle(int style) {
        // RADIO wins over PUSH, and CHECK is the default; SWT.BORDER | SWT.RADIO | SWT.PUSH yields
        // RADIO buttons and a BORDER container.
        fButtonStyle = ((style & SWT.RADIO) != 0 ? SWT.RADIO : ((style & SWT.PUSH) != 0 ? SWT.PUSH : SWT.CHECK));
        style &= ~SWT.RADIO;
        style &= ~SWT.CHECK;
        style &= ~SWT.PUSH;
        return style;
    }

    @Override
    public Control getControl() {
        return fContainer;
    }

    @Override
    public void setLabelProvider(IBaseLabelProvider labelProvider) {
        // refresh casts to ILabelProvider, so other providers are rejected here with an
        // IllegalArgumentException.
        Assert.isLegal(labelProvider instanceof ILabelProvider);
        super.setLabelProvider(labelProvider);
    }

    @Override
    public void setContentProvider(IContentProvider contentProvider) {
        Assert.isLegal(contentProvider instanceof IStructuredContentProvider);
        super.setContentProvider(contentProvider);
    }

    public void setConfigurationUIProvider(ConfigurationUIProvider configurationUIProvider) {
        fConfigurationUiProvider = configurationUIProvider;
    }

    /**
     * Only a different comparator instance triggers a refresh.
     */
    public void setComparator(ViewerComparator comparator) {
        if (fSorter != comparator) {
            fSorter = comparator;
            refresh();
        }
    }

    public void setFilter(ViewerFilter filter) {
        if (fFilter != filter) {
            fFilter = filter;
            refresh();
        }
    }

    /**
     * Use this method to define whether a "more/less" button will be added.
     * 
     * @param filter
     * @param allowToIgnore
     *            <code>false</code> to suppress the display of a "more/less" button.
     */
    public void setFilter(ViewerFilter filter, boolean allowToIgnore) {
        // Stored before setFilter so the refresh it may trigger already uses it; if the filter
        // instance is unchanged no refresh happens and the new flag waits for the next one.
        fAllowToIgnoreFilter = allowToIgnore;
        setFilter(filter);
    }

    /**
     * True while the filter is being ignored, that is after "more" was clicked.
     */
    public boolean isExpanded() {
        return fIgnoreFilter;
    }

    /**
     * Add a listener, it is notified when the selection of a checkbox changes.
     * 
     * @param listener
     *            the listener to add.
     */
    public void addCheckStateListener(ICheckStateListener listener) {
        fCheckStateListeners.add(listener);
    }

    /**
     * Remove the listener.
     * 
     * @param listener
     *            the listener to remove.
     */
    public void removeCheckStateListener(ICheckStateListener listener) {
        fCheckStateListeners.remove(listener);
    }

    public void removeSecondarySelectionListener(ISelectionChangedListener listener) {
        fSecondaryListeners.remove(listener);
    }

    public void addExpansionListener(IExpansionListener listener) {
        fExpansionListener.add(listener);
    }

    public void removeExpansionListener(IExpansionListener listener) {
        fExpansionListener.remove(listener);
    }

    /**
     * Enable or disable a control
     * 
     * @param element
     * @param enabled
     */
    public void setEnabled(Object element, boolean enabled) {
        // Looks up the button whose data equals the element.
        Control control = findElement(element, false);
        control.setEnabled(enabled);
    }

    /**
     * Get the state of a control
     * 
     * @param element
     * @return <code>true</code> if the control is enabled.
     */
    public boolean getEnabled(Object element) {
        return findElement(element, false).getEnabled();
    }

    /**
     * Get the given checkbox state.
     * 
     * @param element
     *            identifies the checkbox.
     * @return the checkbox state.
     */
    @Override
    public boolean getChecked(Object element) {
        // Returns false when the element has no button, for instance because the filter hid it.
        Button button = (Button) findElement(element, false);
        return button != null ? button.getSelection() : false;
    }

    /**
     * If this viewer uses radio buttons, the selection state for the given {@code element} is
     * changed to {@code state}. All other buttons are unselected. If this viewer uses checkboxes,
     * the selection state for the given {@code element} is changed to {@code state}.
     * 
     * @param element
     * @param state
     * @return <code>true</code> if a button for the element has been found.
     */
    @Override
    public boolean setChecked(Object element, boolean state) {
        Button button = (Button) findElement(element, false);
        if (button != null) {
            if (fButtonStyle == SWT.RADIO) {
                // For radio buttons every button is cleared first so at most one stays selected;
                // Button.setSelection sends no selection events, so check-state listeners are not
                // notified.
                setAllChecked(false);
            }
            button.setSelection(state);
            return true;
        }
        return false;
    }

    /**
     * Affects every Button in fControls without notifying listeners.
     */
    public void setAllChecked(boolean state) {
        for (Control control : fControls) {
            if (control instanceof Button) {
                ((Button) control).setSelection(state);
            }
        }
    }

    public void setEnableConfigurationUI(boolean enabled) {
        fEnableConfigurationUI = enabled;
        // Applies the setting to rows that already exist; rows created later read the field.
        updateConfigurationUI(enabled);
    }

    private void updateConfigurationUI(boolean enabled) {
        // Each canvas with a strategy sits directly after its button, which is why fControls.get(i
        // - 1) is that button.
        for (int i = 0; i < fControls.size(); i++) {
            Control control = fControls.get(i);
            if (control instanceof SecondaryControl && ((SecondaryControl) control).fPaintStrategy != null) {
                control.setVisible(enabled);
                Button button = (Button) fControls.get(i - 1);
                // SHORT_TEXT was sized to fit beside the visible canvas and MEDIUM_TEXT to the
                // full row width; both are stored by ListLayout.layout.
                String text = (String) button.getData(enabled ? ListLayout.SHORT_TEXT : ListLayout.MEDIUM_TEXT);
                button.setText(text);
                Rectangle bounds = button.getBounds();
                // The button gives up or takes back the canvas width: a 200 px button next to a 20
                // px canvas becomes 180 px when enabled and 200 px again when disabled.
                bounds.width += control.getBounds().width * (enabled ? -1 : 1);
                button.setBounds(bounds);
            }
        }
        // Repaints immediately without a new layout pass.
        fContainer.redraw();
        fContainer.update();
    }

    @Override
    public void setInput(Object input) {
        // ContentViewer.setInput informs the content provider; the buttons are then rebuilt for
        // the new input.
        super.setInput(input);
        refresh();
    }

    @Override
    public void refresh() {
        // Snapshot of the checked elements before the old buttons are disposed.
        fTemporarySelection = (IStructuredSelection) getSelection();
        List selectedElements = fTemporarySelection.toList();

        IStructuredContentProvider contentProvider = (IStructuredContentProvider) getContentProvider();
        ILabelProvider labelProvider = (ILabelProvider) getLabelProvider();
        // Old controls are disposed even when a provider is missing, leaving an empty list.
        removeAll();
        if (contentProvider != null && labelProvider != null) {
            Object[] elements = contentProvider.getElements(getInput());

            // sort elements if we have a comparator
            if (fSorter != null) {
                // Sorts the array in place before filtering.
                fSorter.sort(this, elements);
            }

            // filter and protocol the number of removed elements
            int filtered = elements.length;
            // The filter is skipped while expanded; filtered ends as the hidden count, so 10
            // elements with 7 kept gives 3.
            if (fFilter != null && !fIgnoreFilter) {
                elements = fFilter.filter(this, null, elements);
                filtered -= elements.length;
            }

            // create view controls
            for (Object element : elements) {
                // Elements checked before the refresh, compared with equals, stay checked.
                boolean selected = selectedElements.contains(element);
                createElementControl(element, labelProvider.getText(element), selected);
            }
            // From here on getSelection reads the new buttons again.
            fTemporarySelection = null;

            // add some kind of indication that we have more elements
            if (fFilter != null && (fIgnoreFilter || filtered > 0) && fAllowToIgnoreFilter) {
                CLabel label = new CLabel(fContainer, SWT.NONE);
                label.setImage(fIgnoreFilter ? fResources.createImage(ImagePool.CHEVRON_UP) : fResources.createImage(ImagePool.CHEVRON_DOWN));
                label.setText(fIgnoreFilter ? Messages.CheckboxListViewer_LABEL_LESS : Messages.CheckboxListViewer_LABEL_MORE);
                label.setToolTipText(fIgnoreFilter ? Messages.CheckboxListViewer_DESC_LESS : NLS.bind(Messages.CheckboxListViewer_DESC_MORE, filtered));
                label.setCursor(fContainer.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
                label.addMouseListener(new MouseAdapter() {

                    /*
                     * (non-Javadoc)
                     * @see org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events.MouseEvent)
                     */
                    @Override
                    public void mouseDown(MouseEvent e) {
                        // toggle between the two states of this list
                        fIgnoreFilter = !fIgnoreFilter;

                        // take note of current state, refresh viewer, and reset selection
                        ISelection selection = getSelection();
                        // refresh disposes this label itself; the selection captured beforehand is
                        // applied to the rebuilt buttons.
                        refresh();
                        setSelection(selection, true);

                        // notify all expansion listeners
                        for (Object listener : fExpansionListener.getListeners()) {
                            // The event's state is true when the list has just been expanded.
                            ExpansionEvent event = new ExpansionEvent(CheckboxListViewer.this, fIgnoreFilter);
                            ((IExpansionListener) listener).expansionStateChanged(event);
                        }
                    }

                });
                // Added after all pairs so it stays the last entry, where ListLayout stops and
                // findElement never matches it.
                fControls.add(label);
            }
        }

        // Flushes cached sizes and lays out all descendants.
        fContainer.layout(true, true);
    }

    @Override
    public ISelection getSelection() {
        // During refresh the snapshot is returned instead of reading buttons being disposed.
        if (fTemporarySelection != null) {
            return fTemporarySelection;
        }
        ArrayList<Object> result = new ArrayList<Object>(fControls.size());
        Iterator<Control> iter = fControls.iterator();
        while (iter.hasNext()) {
            Control next = iter.next();
            // Only buttons are checked; canvases and the label are skipped, and the elements come
            // back in list order.
            if (next instanceof Button && ((Button) next).getSelection()) {
                result.add(next.getData());
            }
        }
        return new StructuredSelection(result);
    }

    @Override
    public void setSelection(ISelection selection, boolean reveal) {
        // The selection replaces the current one rather than adding to it.
        setAllChecked(false);
        boolean radio = fButtonStyle == SWT.RADIO;
        if (selection instanceof IStructuredSelection) {
            for (Iterator iter = ((IStructuredSelection) selection).toList().iterator(); iter.hasNext();) {
                Object element = iter.next();
                setChecked(element, true);
                if (radio) {
                    // For radio buttons only the first element of the selection is considered,
                    // found or not.
                    return;
                }
            }
        }
    }

    /**
     * Steps over the pairs by two and compares the element with each button's data using equals;
     * with secondary set, the paired canvas is returned instead. Null elements are rejected.
     */
    private Control findElement(Object element, boolean secondary) {
        Assert.isLegal(element != null);
        for (int i = 0; i < fControls.size(); i += 2) {
            Control control = fControls.get(i);
            if (element.equals(control.getData())) {
                return secondary ? fControls.get(i + 1) : control;
            }
        }
        return null;
    }

    private void removeAll() {
        // Disposes every button, canvas and label before emptying the list.
        for (Control control : fControls) {
            control.dispose();
        }
        fControls.clear();
    }

    /**
     * Creates a fresh event for each listener; it is only called from the button's selection
     * listener, so programmatic changes do not reach it.
     */
    private void fireEvent(Object element, boolean newState) {
        Object[] listeners = fCheckStateListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            ICheckStateListener listener = (ICheckStateListener) listeners[i];
            CheckStateChangedEvent event = new CheckStateChangedEvent(this, element, newState);
            listener.checkStateChanged(event);
        }
    }

    private Button createElementControl(final Object element, String text, boolean selected) {
        // Each element gets a button and then a canvas; the canvas is added even without a
        // configuration UI to keep the pairing intact.
        final Button button = new Button(fContainer, fButtonStyle);
        button.setText(UI.safeString(text));
        button.setToolTipText(UI.safeString(text));
        button.setSelection(selected);
        // The element is stored as button data, which findElement and getSelection read back.
        button.setData(element);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // For radio buttons SWT sends selection events to both the deselected and the
                // newly selected button, so listeners see a false and a true state.
                fireEvent(element, button.getSelection());
            }
        });
        fControls.add(button);
        final SecondaryControl canvas = new SecondaryControl(fContainer, SWT.NONE);
        canvas.setFont(button.getFont());
        fControls.add(canvas);
        // Hidden unless the element can be configured and the configuration UI is enabled.
        canvas.setVisible(false);
        if (fConfigurationUiProvider != null && fConfigurationUiProvider.canConfigure(element)) {
            final ConfigurationUIProvider.IConfigurationUI ui = fConfigurationUiProvider.getConfigureUI(element);
            canvas.setVisible(fEnableConfigurationUI);
            canvas.setDrawingStrategy(ui.getDrawingStrategy(element));
            canvas.setToolTipText(UI.safeString(ui.getText(element)));
            canvas.addListener(SWT.MouseDown, new Listener() {

                public void handleEvent(Event event) {
                    // A mouse press on the canvas opens the element's configuration UI on the
                    // viewer's shell.
                    ui.configure(element, fContainer.getShell());
                }
            });
        }
        return button;
    }

    /**
     * Places each button/canvas pair on its own row, with the canvas at the right edge, and the
     * more/less label under the last row.
     */
    private class ListLayout extends Layout {

        /**
         * Button data keys: the original text, a version shortened to the full row width, and one
         * shortened to the width beside the canvas.
         */
        private static final String LONG_TEXT = "__long_text"; //$NON-NLS-1$
        private static final String MEDIUM_TEXT = "__medium_text"; //$NON-NLS-1$
        private static final String SHORT_TEXT = "__short_text"; //$NON-NLS-1$

        final int HORIZONTAL_INDENT = 5;

        final int VERTICAL_SPACING = 5;

        /**
         * Width of the check or radio indicator, measured once from the first button laid out and
         * reused for all; -1 until measured.
         */
        private int fCheckWidth = -1;

        private final int MARGIN = 4;

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets.Composite, int, int,
         * boolean)
         */
        @Override
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
            // Width is the widest button or label; height sums each button plus 5 px spacing and
            // the label. Three 20 px buttons and an 18 px label give 3 * 25 + 18 = 93.
            Assert.isLegal(composite == fContainer);
            int preferredWidth = 0;
            int preferredHeight = 0;
            for (ListIterator<Control> iter = fControls.listIterator(); iter.hasNext();) {
                Control control = iter.next();
                if (control instanceof Button || control instanceof CLabel) {
                    Point preferredSize = control.computeSize(wHint, hHint);
                    preferredWidth = Math.max(preferredSize.x, preferredWidth);
                    preferredHeight += preferredSize.y + ((control instanceof Button) ? VERTICAL_SPACING : 0);
                }
            }
            return new Point(preferredWidth, preferredHeight);
        }

        @Override
        @SuppressWarnings("restriction")
        protected void layout(Composite composite, boolean flushCache) {
            Assert.isLegal(composite == fContainer);
            CLabel label;
            Rectangle clientArea = fContainer.getClientArea();
            int startX = clientArea.x + HORIZONTAL_INDENT;
            int startY = clientArea.y;

            for (int i = 0; i < fControls.size(); i += 2) {
                int width = clientArea.width - HORIZONTAL_INDENT;
                if (fControls.get(i) instanceof CLabel) {
                    label = (CLabel) fControls.get(i);
                    // Placed VERTICAL_SPACING above the next row position, taking back the spacing
                    // added after the last button; the label is the final entry, hence the break.
                    int height = label.computeSize(width, SWT.DEFAULT).y;
                    label.setBounds(startX, startY - VERTICAL_SPACING, width, height);
                    break;
                }
                final Button button = (Button) fControls.get(i);
                Control control = (Control) fControls.get(i + 1);

                String longText = button.getText();

                Point btnPreferredSize = button.computeSize(width, SWT.DEFAULT);

                // Asks the canvas for a square as tall as the button.
                Point cvsPreferredSize = control.computeSize(btnPreferredSize.y, btnPreferredSize.y);

                // The canvas is right-aligned to the client area regardless of the indent.
                control.setBounds(clientArea.x + clientArea.width - cvsPreferredSize.x, startY, cvsPreferredSize.x,
                        cvsPreferredSize.y);

                int buttonWidth = width - cvsPreferredSize.x;

                // A hidden canvas gives the button the full row width.
                button.setBounds(startX, startY, control.getVisible() ? buttonWidth : width, btnPreferredSize.y);

                // store long string as "detail" in button data
                if (button.getData(LONG_TEXT) != null) {
                    longText = (String) button.getData(LONG_TEXT);
                } else {
                    longText = button.getText();
                    button.setData(LONG_TEXT, longText);
                }

                // Shortened to the row width minus indicator width minus 5; with width 195 and a
                // 20 px indicator that is 170 px.
                button.setData(MEDIUM_TEXT, shortenText(longText, button, width - getCheckWidth(button) - 5));
                button.setData(SHORT_TEXT, shortenText(longText, button, buttonWidth - getCheckWidth(button) - 5));

                // reset value of label
                if (control.getVisible()) {
                    // The shown text follows the canvas visibility, matching what
                    // updateConfigurationUI swaps in.
                    button.setText((String) button.getData(SHORT_TEXT));
                } else {
                    button.setText((String) button.getData(MEDIUM_TEXT));
                }

                startY += btnPreferredSize.y + VERTICAL_SPACING;
            }
        }

        private int getCheckWidth(Button button) {
            // Measures the indicator as the width difference between a push button and a button of
            // the viewer's style with the same font, text and image, plus MARGIN; for push-style
            // viewers this is just 4. Both temporary buttons are disposed in the finally block.
            if (fCheckWidth == -1) {
                Composite composite = button.getParent();
                Button pushButton = null;
                Button styledButton = null;
                try {
                    pushButton = new Button(composite, SWT.PUSH);
                    styledButton = new Button(composite, fButtonStyle);
                    pushButton.setFont(button.getFont());
                    pushButton.setText(button.getText());
                    pushButton.setImage(button.getImage());
                    styledButton.setFont(button.getFont());
                    styledButton.setText(button.getText());
                    styledButton.setImage(button.getImage());
                    fCheckWidth = MARGIN + Math.abs(pushButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x - styledButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
                } finally {
                    if (pushButton != null) {
                        pushButton.dispose();
                    }
                    if (styledButton != null) {
                        styledButton.dispose();
                    }
                }
            }
            return fCheckWidth == -1 ? 0 : fCheckWidth;
        }

        /**
         * Returns the text if it is narrower than width; otherwise tries ever shorter prefixes,
         * skipping those that end in whitespace, and returns the first one that fits with "..."
         * appended. If none fits, the unshortened text is returned.
         */
        private String shortenText(String text, Drawable drawable, int width) {
            if (text == null) {
                return null;
            }
            // The GC is created on the button and disposed on each return path.
            GC gc = new GC(drawable);
            int w = gc.textExtent(text).x;
            if (w < width) {
                gc.dispose();
                return text;
            }
            int l = text.length();
            for (int i = l; i >= 0; i--) {
                if (Character.isWhitespace(text.charAt(Math.max(0, i - 1)))) {
                    continue;
                }
                String temp = text.substring(0, i) + "..."; //$NON-NLS-1$
                int w2 = gc.textExtent(temp).x;
                if (w2 < width) {
                    gc.dispose();
                    return temp;
                }
            }
            gc.dispose();
            return text;
        }
    }
}
