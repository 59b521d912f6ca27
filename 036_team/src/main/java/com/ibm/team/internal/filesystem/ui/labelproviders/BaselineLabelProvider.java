/*
 * Builds viewer labels for baseline wrappers from a pattern whose placeholders {0} to {5} stand
 * for short name, date, component, id, name and description. A pattern containing {3}, {4} or {5}
 * shows only that one field. Otherwise the short name, date and component text are bound into the
 * pattern. Component text comes from a nested ConvertingLabelProvider over a
 * BaselineComponentFunction, created lazily when the pattern or a wrapper needs it. Change
 * notifications from that nested provider are gathered and forwarded in batches on the display
 * thread.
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
    /**
     * Placeholder indices; doUpdateLabel binds only {0} to {2}, while {3}, {4} and {5} are only
     * tested for presence.
     */
    public static final String BASELINE_ID_NAME_FORMAT_STR = "{0}"; //$NON-NLS-1$
    public static final String BASELINE_DATE_FORMAT_STR = "{1}"; //$NON-NLS-1$
    public static final String BASELINE_COMPONENT_FORMAT_STR = "{2}"; //$NON-NLS-1$
    public static final String BASELINE_ID_FORMAT_STR = "{3}"; //$NON-NLS-1$
    public static final String BASELINE_NAME_FORMAT_STR = "{4}"; //$NON-NLS-1$
    public static final String BASELINE_DESC_FORMAT_STR = "{5}"; //$NON-NLS-1$
    /**
     * When false, doUpdateLabel leaves the label image unset.
     */
    private boolean shouldShowBaselineIcon = true;
    private Image baselineImage;
    private String formatString;
    private IOperationRunner background;
    private ConvertingLabelProvider componentLabel;

    /**
     * Elements reported as changed since the last flush; not added to while allItemsEnqueued is
     * set.
     */
    private Set<Object> enqueuedEvents = new HashSet<Object>();
    /**
     * Set when a change event without elements arrives, meaning every element changed; each flush
     * clears it.
     */
    private boolean allItemsEnqueued = false;
    /**
     * Number of flush runnables handed to SWTUtil.greedyExec that have not run yet.
     */
    private int enqueueCounter = 0;

    private ILabelProviderListener labelListener = new ILabelProviderListener() {
        public void labelProviderChanged(LabelProviderChangedEvent event) {
            Object[] elements = event.getElements();
            // A null element array stands for all elements, so the individual set is emptied as no
            // longer needed.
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
     * Coalesces bursts: each call schedules a runnable, and only the runnable that brings the
     * counter to zero fires. Example: three events arriving before any runnable runs give a
     * counter of 3. The first two runnables lower it to 2 and 1 and return, and the third fires
     * one event covering every element gathered.
     */
    protected void enqueueChange() {
        enqueueCounter++;
        SWTUtil.greedyExec(getDisplay(), new Runnable() {
            public void run() {
                enqueueCounter--;
                if (enqueueCounter > 0) {
                    return; //someone else will pick up our change
                }
                // State is copied and reset before firing, so events raised while listeners run
                // start a new batch.
                boolean allItems = allItemsEnqueued;
                Collection<Object> changedItems = new ArrayList<Object>();
                changedItems.addAll(enqueuedEvents);
                enqueuedEvents.clear();
                allItemsEnqueued = false;
                if (allItems)
                    fireAllElementsChangedEvent();
                else
                    fireChangeEvent(changedItems);
            }
        });
    }

    public BaselineLabelProvider() {
        this(true);
    }

    /**
     * Without a date the pattern is just {0}, the short name; this constructor receives no runner,
     * so it creates its own.
     */
    public BaselineLabelProvider(boolean showDate) {
        background = new JobRunner(false);
        init(showDate ? Messages.BaselineLabelProvider_0 : BASELINE_ID_NAME_FORMAT_STR);
    }

    /**
     * Uses the supplied baseline set and runner; formatString decides which fields appear.
     */
    public BaselineLabelProvider(String formatString, ISetWithListeners<BaselineWrapper> baselines, IOperationRunner ops) {
        super(baselines);
        background = ops;
        init(formatString);
    }

    /**
     * The component label is built here only when the pattern uses {2}; doUpdateLabel may still
     * build it later for snapshot or hierarchy wrappers.
     */
    private void init(String formatString) {
        this.formatString = formatString;
        baselineImage = getImage(ImagePool.BASELINE);
        if (formatString.contains("{2}")) { //$NON-NLS-1$
            initComponentLabel();
        }
    }

    /**
     * Runs at most once; it passes the calling thread's display to the component function, and the
     * nested provider's changes feed labelListener.
     */
    private void initComponentLabel() {
        if (componentLabel == null) {
            ISetWithListeners<BaselineWrapper> baselines = getKnownElements();
            BaselineComponentFunction baselineComponents = new BaselineComponentFunction(baselines, background,Display.getCurrent(), true);
            componentLabel = new ConvertingLabelProvider(
                    new ComponentShortLabelProvider(baselineComponents.getRange(), background), baselineComponents);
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
            BaselineWrapper wrapper = ((BaselineWrapper)element);
            if (getShouldShowIcon())
                label.setImage(baselineImage);

            String formatStringToUse = this.formatString;
            // Wrappers with a parent snapshot or hierarchy data always show the component and
            // short name. The date-style message is bound with {2} and {0} as its arguments, which
            // puts the component and short name in place of the short name and date.
            if(wrapper.getParentSnapshot()!= null || wrapper.getHierarchyData() != null){
                initComponentLabel();
                formatStringToUse = NLS.bind(Messages.BaselineLabelProvider_0,BASELINE_COMPONENT_FORMAT_STR,BASELINE_ID_NAME_FORMAT_STR);
            }
			/*
			 * Only one of id, name or description is shown for a baseline at a time.
			 */
            if (formatStringToUse.contains(BASELINE_ID_FORMAT_STR)) { // if format specifies "baseline id" text then just return the id
                setBaselineIdAsLabel(wrapper.getBaseline(), label);
            } else if (formatStringToUse.contains(BASELINE_NAME_FORMAT_STR)) { // if format specifies "baseline name" text just return the name
                setBaselineNameAsLabel(wrapper.getBaseline(), label);
            } else if (formatStringToUse.contains(BASELINE_DESC_FORMAT_STR)){ // if format specifies "baseline description" text just return the description
                setBaselineDescriptionAsLabel(wrapper.getBaseline(), label);
            } else {
                // Empty when no component label exists, that is, when the pattern has no {2} and
                // no snapshot or hierarchy wrapper has been labelled.
                String componentString = getText(this.componentLabel, element);

                // Fallback text used when the wrapper carries no date.
                String dateString = Messages.BaselineLabelProvider_2;
                Date date = wrapper.getDate();
                if (date != null) {
                    dateString = getDate(date);
                }
                String shortName = BaselineWrapper.getLabel(wrapper.getBaseline());
                // Only three arguments are bound, so a pattern using {3} to {5} never reaches this
                // branch.
                label.setText(NLS.bind(formatStringToUse, new String[] {
                        shortName, dateString, componentString }));
            }
            // Cycle text, when present, is appended through a second message to whichever text was
            // set above.
            String subcomponentCycleText = WorkspaceComponentLabelProvider.getSubcomponentCycleText(wrapper);
            if(subcomponentCycleText != null){
                label.setText(NLS.bind(Messages.WorkspaceComponentLabelProvider_0, label.getText(),subcomponentCycleText));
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

    /**
     * Uses a medium date style and a short time style in the default locale; a new formatter is
     * made on each call, so no formatter state is shared.
     */
    public static String getDate(Date date) {
        DateFormat shortDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        return shortDateFormat.format(date);
    }


    /**
     * Asks a label provider for the text it would show for the element, returning an empty string
     * when there is no provider.
     */
    private String getText(IViewerLabelProvider labelProvider, Object element){
        if(labelProvider == null){
            return ""; //$NON-NLS-1$
        }
        ViewerLabel vl = new ViewerLabel("", null); //$NON-NLS-1$
        labelProvider.updateLabel(vl, element);
        return vl.getText();
    }

    /**
     * Static form that needs no provider: the short name, plus the creation date through the same
     * message when showDate is set and the baseline has a date.
     */
    public static String getText(IBaseline baseline, boolean showDate) {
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
        // The nested provider is disposed and cleared, so a second dispose does not touch it
        // again.
        if (componentLabel != null) {
            componentLabel.dispose();
            componentLabel = null;
        }
        super.dispose();
    }

    @Override
    protected IItem getSharedItemFor(Object element) {
        return ((AbstractWrapper)element).getItem();
    }
}
