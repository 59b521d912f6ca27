/*
 * Builds viewer labels for baseline wrappers from a message format: {3}, {4} or {5} show the
 * baseline's id, name or comment alone, and otherwise {0}, {1} and {2} bind its label, date and
 * component. If the format asks for the component, init stacks a converting label provider on a
 * component function, and labelListener batches that provider's change events into one refresh run
 * on the display.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.common.IBaseline;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class BaselineLabelProvider extends SharedItemLabelProvider {

    private boolean shouldShowBaselineIcon = true;

    private Image baselineImage;

    private String formatString;

    private IOperationRunner background;

    private ConvertingLabelProvider componentLabel;

    /**
     * Elements reported by the component label provider since the last flush; ignored while
     * allItemsEnqueued is set.
     */
    private Set<Object> enqueuedEvents = new HashSet<Object>();

    /**
     * Set by an event with no element list, meaning every label changed; a flush then fires one
     * all-elements event instead of the collected list.
     */
    private boolean allItemsEnqueued = false;

    /**
     * Number of flush runnables handed to the display and not yet run; only the runnable that
     * brings it back to zero fires.
     */
    private int enqueueCounter = 0;

    private ILabelProviderListener labelListener = new ILabelProviderListener() {
        public void labelProviderChanged(LabelProviderChangedEvent event) {
            Object[] elements = event.getElements();
            // A null element array stands for a change to all elements, so the per-element set is
            // dropped and the flag covers everything.
            if (elements == null) {
                allItemsEnqueued = true;
                enqueuedEvents.clear();
            } else {
                if (!allItemsEnqueued) {
                    for (int i = 0; i < elements.length; i++) {
                        Object next = elements[i];
                        enqueuedEvents.add(next);
                    }
                }
            }
            enqueueChange();
        }
    };

    /**
     * Coalesces bursts of events: for example, three events arriving before the display runs any
     * runnable raise the counter to 3; the first two runnables drop it to 2 and 1 and return, and
     * the third fires a single event for everything gathered.
     */
    protected void enqueueChange() {
        enqueueCounter++;
        SWTUtil.greedyExec(getDisplay(), new Runnable() {
            public void run() {
                enqueueCounter--;
                if (enqueueCounter > 0) {
                    // Allow a subsequent change event to catch this one
                    return;
                }

                // Snapshot and reset the shared state before firing, so anything enqueued after
                // this point lands in a new batch.
                boolean allItems = allItemsEnqueued;
                Collection<Object> changedItems = new ArrayList<Object>();
                changedItems.addAll(enqueuedEvents);
                enqueuedEvents.clear();
                allItemsEnqueued = false;
                if (allItems) {
                    fireAllElementsChangedEvent();
                } else {
                    fireChangeEvent(changedItems);
                }

            }
        });
    }

    /**
     * Format the baseline ID, Name, and the Component ID/Name and date
     */
    public static final String BASELINE_ID_NAME_FORMAT_STR = "{0}"; //$NON-NLS-1$

    public static final String BASELINE_DATE_FORMAT_STR = "{1}"; //$NON-NLS-1$

    public static final String BASELINE_COMPONENT_FORMAT_STR = "{2}"; //$NON-NLS-1$

    public static final String BASELINE_ID_FORMAT_STR = "{3}"; //$NON-NLS-1$

    public static final String BASELINE_NAME_FORMAT_STR = "{4}"; //$NON-NLS-1$

    public static final String BASELINE_DESC_FORMAT_STR = "{5}"; //$NON-NLS-1$


    public BaselineLabelProvider() {
        this(true);
    }

    public BaselineLabelProvider(boolean showDate) {
        this.background = new JobRunner(false);
        // showDate selects the localized format from Messages or the bare {0} format, which binds
        // only the baseline label.
        init(showDate ? Messages.BaselineLabelProvider_0 : BASELINE_ID_NAME_FORMAT_STR);
    }

    public BaselineLabelProvider(String formatString, ISetWithListeners<BaselineWrapper> baselines, IOperationRunner ops) {
        super(baselines);
        background = ops;
        init(formatString);
    }

    /**
     * Must run after background is set, since the component function and its label provider both
     * take it.
     */
    private void init(String formatString) {
        this.formatString = formatString;
        baselineImage = getImage(ImagePool.BASELINE);

        // The component provider is only built when the format contains {2}; otherwise
        // componentLabel stays null and getText yields empty text for it.
        if (formatString.contains(BASELINE_COMPONENT_FORMAT_STR)) {
            ISetWithListeners<BaselineWrapper> baselines = getKnownElements();
            BaselineComponentFunction changeSetComponents = new BaselineComponentFunction(baselines, background, Display.getCurrent(), true);
            componentLabel = new ConvertingLabelProvider(new ComponentShortLabelProvider(changeSetComponents.getRange(), background), changeSetComponents);
            componentLabel.addListener(labelListener);
        }
    }

    public boolean getShouldShowIcon() {
        return shouldShowBaselineIcon;
    }

    public void setShouldShowIcon(boolean shouldShowIcon) {
        this.shouldShowBaselineIcon = shouldShowIcon;
    }


    public void doUpdateLabel(ViewerLabel label, Object element) {
        if (element instanceof BaselineWrapper) {
            BaselineWrapper wrapper = (BaselineWrapper)element;
            if (getShouldShowIcon()) {
                label.setImage(baselineImage);
            }
            // The checks run in order and the first match wins, so a format containing both {3}
            // and {0} shows only the id.
            if (formatString.contains(BASELINE_ID_FORMAT_STR)) {
                setBaselineIdAsLabel(wrapper.getBaseline(), label);
            } else if (formatString.contains(BASELINE_NAME_FORMAT_STR)) {
                setBaselineNameAsLabel(wrapper.getBaseline(), label);
            } else if (formatString.contains(BASELINE_DESC_FORMAT_STR)) {
                setBaselineDescriptionAsLabel(wrapper.getBaseline(), label);
            } else {
                // Fallback case: with format "{0} - {1}", a baseline labelled B and dated D gives
                // "B - D"; a missing date uses a localized placeholder message instead.
                String componentString = getText(componentLabel, element);
                String dateString = Messages.BaselineLabelProvider_2;
                Date date = wrapper.getDate();
                if (date != null) {
                    dateString = getDate(date);
                }
                String shortName = BaselineWrapper.getLabel(wrapper.getBaseline());
                label.setText(NLS.bind(formatString, new String[] { shortName, dateString, componentString }));
            }
        }
    }

    private void setBaselineIdAsLabel(IBaseline baseLine, ViewerLabel label) {
        label.setText(String.valueOf(baseLine.getId()));
    }

    private void setBaselineNameAsLabel(IBaseline baseLine, ViewerLabel label) {
        label.setText(baseLine.getName());
    }

    private void setBaselineDescriptionAsLabel(IBaseline baseLine, ViewerLabel label) {
        label.setText(baseLine.getComment());
    }

    public static String getDate(Date date) {
        DateFormat shortDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        return shortDateFormat.format(date);
    }

    /**
     * Runs the nested provider into a scratch ViewerLabel and returns its text; a null provider,
     * as when the format has no {2} or after dispose, gives empty text.
     */
    private String getText(IViewerLabelProvider labelProvider, Object element) {
        if (labelProvider == null) {
            return ""; //$NON-NLS-1$
        }
        ViewerLabel vl = new ViewerLabel("", null); //$NON-NLS-1$
        labelProvider.updateLabel(vl, element);
        return vl.getText();
    }

    /**
     * Return the label text for the given baseline
     * 
     * @param baseline
     * @param showDate true to include the creation date, false to leave it out
     * @return the label text
     */
    public static String getText(IBaseline baseline, boolean showDate) {
        // The date is appended only when asked for and the baseline has a creation date; otherwise
        // the plain label is returned.
        String text = BaselineWrapper.getLabel(baseline);
        if (showDate) {
            Date date = baseline.getCreationDate();
            if (date != null) {
                text = NLS.bind(Messages.BaselineLabelProvider_0, text, getDate(date));
            }
        }
        return text;
    }

    @Override
    public void dispose() {
        // Clearing the field makes a later dispose skip the nested provider and later label
        // updates bind empty component text.
        if (componentLabel != null) {
            componentLabel.dispose();
            componentLabel = null;
        }
        super.dispose();
    }

    @Override
    protected IItem getSharedItemFor(Object element) {
        // Assumes every element is an AbstractWrapper; any other element fails with a
        // ClassCastException.
        return ((AbstractWrapper)element).getItem();
    }

}
