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

/**
 * A label provider for a baseline.  Assumes the baselines are
 * {@link BaselineWrapper}s.
 */
public class BaselineLabelProvider extends SharedItemLabelProvider {

	/**
	 * The format substitute token used to indicate
	 * the location at which the baseline ID should be inserted.  (Defined to be "{0}".)
	 */
	public final static String BASELINE_ID_NAME_FORMAT_STR = "{0}"; //$NON-NLS-1$
	
	/**
	 * The format substitute token used to indicate
	 * the location at which the baseline date should be inserted.  (Defined to be "{1}".)
	 */
	public final static String BASELINE_DATE_FORMAT_STR = "{1}"; //$NON-NLS-1$
	
	/**
	 * The format substitute token used to indicate
	 * the location at which the baseline's component name should be inserted.  (Defined to be "{2}".)
	 */
	public final static String BASELINE_COMPONENT_FORMAT_STR = "{2}"; //$NON-NLS-1$
    
    /**
     * The format substitute token used to indicate
     * the location at which the baseline's Id should be inserted.  (Defined to be "{3}".)
     */
    public final static String BASELINE_ID_FORMAT_STR = "{3}"; //$NON-NLS-1$
    
    /**
     * The format substitute token used to indicate
     * the location at which the baseline's name should be inserted.  (Defined to be "{4}".)
     */
    public final static String BASELINE_NAME_FORMAT_STR = "{4}"; //$NON-NLS-1$
    
    /**
     * The format substitute token used to indicate
     * the location at which the baseline's description should be inserted.  (Defined to be "{5}".)
     */
    public final static String BASELINE_DESC_FORMAT_STR = "{5}"; //$NON-NLS-1$
    
	/**
	 * Try to show the baseline's icon.
	 */
	private boolean shouldShowBaselineIcon = true;	
	
	/**
	 * The image for baselines.
	 */
	private Image baselineImage;
	
	
	/**
	 * The format string to use when rendering the label
	 */
	private String formatString;
	
	
	/**
	 * The operation runner used to compute the component labels.
	 */
	private IOperationRunner background;
	
	/**
	 * Used to compute the component for the current baseline
	 */
	private ConvertingLabelProvider componentLabel;
	
	/**
	 * The set of elements enqueued for a change.
	 */
	private Set<Object> enqueuedEvents = new HashSet<Object>();
	
	/**
	 * A flag that is set to true if ALL the items should be put on the
	 * refresh list.
	 */
	private boolean allItemsEnqueued = false;
	
	/**
	 * The number of simultaneous greedy exec requests that
	 * are enqueued.
	 */
	private int enqueueCounter = 0;
	
	
	/**
	 * Listens for changes in the labels of the child elements 
	 * and refreshes this label. 
	 */
	private ILabelProviderListener labelListener =
		new ILabelProviderListener() {
			// Null elements mean every label changed. The flag is set and the pending set is
			// cleared because a full refresh covers them all. While the flag is set, individual
			// elements are not collected.
			public void labelProviderChanged(LabelProviderChangedEvent event) {
				Object[] elements = event.getElements();
				if (elements == null) {
					allItemsEnqueued = true;
					enqueuedEvents.clear();
				} else if (!allItemsEnqueued) { //chew some cycles now to limit extra work
					for (int i=0;i<elements.length;i++) {
						Object next = elements[i];
						enqueuedEvents.add(next);
					}
				}

				enqueueChange();
			}			
			
		};
		
	/**
	 * Coalesces bursts of changes into one event. Each request increments the counter, and each
	 * queued runnable decrements it. Only the run that brings it to zero fires. For example, three
	 * changes queued before the display runs give a count of 3. The first two runs return at 2 and
	 * 1, and the third fires once with everything collected.
	 */
	protected void enqueueChange() {
		enqueueCounter++;
		SWTUtil.greedyExec(getDisplay(), new Runnable() {
			public void run() {
				enqueueCounter--;
				if (enqueueCounter>0) return;
				
				// The pending state is copied and reset before firing, so changes reported while
				// listeners run start a new batch instead of being lost or fired twice.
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
	 * Create a baseline label provider that displays the baseline label 
	 * followed by its date (the format is {0} ({1})).  
	 */
	public BaselineLabelProvider() {
		// The default provider shows the date.
		this(true);
	}

	/**
	 * Create a baseline label provider that displays the baseline label 
	 * optionally followed by its date (the format is {0} or {0} ({1})).
	 * @param showDate true shows the it's date in addition to the name,
	 *    false shows only the name.
	 */
	public BaselineLabelProvider(boolean showDate) {
		background = new JobRunner(false);
		// Messages.BaselineLabelProvider_0 is the format with a date; without a date only the
		// "{0}" token is used.
		init(showDate ? Messages.BaselineLabelProvider_0 : BASELINE_ID_NAME_FORMAT_STR);
	}
	
	
	/**
	 * Create a baseline label provider that displays the baseline label 
	 * in the given format.
	 * @param formatString the format of the label.  The format
	 *   string can contain substitute tokens as the following:
	 *     {@link #BASELINE_ID_NAME_FORMAT_STR} - the baseline ID and name
	 *     {@link #BASELINE_DATE_FORMAT_STR} - the baseline date
	 *     {@link #BASELINE_COMPONENT_FORMAT_STR} - the baseline's component name
     *     {@link #BASELINE_NAME_FORMAT_STR} - the baseline's name
     *     {@link #BASELINE_DESC_FORMAT_STR} - the baseline's description
	 *   <p>
	 *   Note:
	 *   Set this parameter if you want different formatting strings from the ones
	 *   provided by the previous constructor.  For typical usage, clients should
	 *   use the previous constructors.
	 * 
	 */
	public BaselineLabelProvider(String formatString, ISetWithListeners<BaselineWrapper> baselines, IOperationRunner ops) {
	    super(baselines);
	    this.background = ops;
	    init(formatString);
	}
	
	private void init(String formatString) {
		this.formatString = formatString;
		baselineImage = getImage(ImagePool.BASELINE);		
				
		//am i supposed to set the component image?
		if (formatString.contains(BASELINE_COMPONENT_FORMAT_STR)) {
			initComponentLabel();
		} 
	}
	
	private void initComponentLabel() {
		// The null guard keeps repeated calls to one provider and one listener registration.
		if (componentLabel == null) {
			ISetWithListeners<BaselineWrapper> baselines = getKnownElements();
	        BaselineComponentFunction baselineComponents = new BaselineComponentFunction(baselines, background, Display.getCurrent(), true);
	        componentLabel = new ConvertingLabelProvider(new ComponentShortLabelProvider(baselineComponents.getRange(), background), baselineComponents);
	        componentLabel.addListener(labelListener);
		}
	}
	
	public boolean getShouldShowIcon() { return shouldShowBaselineIcon; }
	
	public void setShouldShowIcon(boolean shouldShowIcon) { 
		shouldShowBaselineIcon = shouldShowIcon; 
	}
	
	public void doUpdateLabel(ViewerLabel label, Object element) {
		if (element instanceof BaselineWrapper) {
			BaselineWrapper w = (BaselineWrapper)element;

			//Image baseline icon
			if (getShouldShowIcon()) {
				label.setImage(baselineImage);
			}

			
			//is there a component or not?
			String formatStringToUse = formatString;
			if (w.getParentSnapshot() == null) {
				formatStringToUse = formatString;
			} else {
				//yes, component
                initComponentLabel();
                // A baseline with a parent snapshot ignores the configured format. Binding "{2}"
                // and "{0}" into the message yields a format that still contains those tokens, and
                // they are filled in at the final bind below.
                formatStringToUse = NLS.bind(Messages.BaselineLabelProvider_0, BASELINE_COMPONENT_FORMAT_STR, BASELINE_ID_NAME_FORMAT_STR);
			}
            //if asked for the ID or name of the baseline, just return that
            if (formatStringToUse.contains(BASELINE_ID_FORMAT_STR)) {
               setBaselineIdAsLabel(w.getBaseline(), label);
            } else if (formatStringToUse.contains(BASELINE_NAME_FORMAT_STR)) {
                setBaselineNameAsLabel(w.getBaseline(), label);
            } else if (formatStringToUse.contains(BASELINE_DESC_FORMAT_STR)) {
                setBaselineDescriptionAsLabel(w.getBaseline(), label);
            } else {
    			//component name first
    			String componentString = getText(componentLabel, element);
    			//date next
    			String dateString = Messages.BaselineLabelProvider_2;
    			Date date = w.getDate();
    			if (date != null) {
    				String d = getDate(date);
    				dateString = d;
    			}
    			//bind the component and date to the label
    			String shortName = BaselineWrapper.getLabel(w.getBaseline());
    			// The array order maps to {0} short name, {1} date and {2} component. Tokens {3}
    			// to {5} never reach this bind because they are handled above.
    			label.setText(NLS.bind(formatStringToUse, new String[] { shortName, dateString, componentString }));
            }
			
		}
	}
    
	private void setBaselineIdAsLabel(IBaseline baseline, ViewerLabel label) {
	    label.setText(String.valueOf(baseline.getId()));
	}
	
	private void setBaselineNameAsLabel(IBaseline baseline, ViewerLabel label) {
	    label.setText(baseline.getName());
    }
	
	
	private void setBaselineDescriptionAsLabel(IBaseline baseline, ViewerLabel label) {
        label.setText(baseline.getComment());
    }
	
	/**
	 * Returns the date as a string based on locale
	 * @param date
	 * @return the date as a string (i.e., "Jan 1, 2006 12:34 pm")
	 */
	public static String getDate(Date date) {
		// A fresh DateFormat is created per call because DateFormat instances are not thread-safe
		// and this method is static.
		DateFormat shortDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		return shortDateFormat.format(date);
	}
	
	/**
	 * Runs the provider against a scratch label and returns only its text. A null provider yields
	 * "".
	 */
	private String getText(IViewerLabelProvider labelProvider, Object elem) {
		if (labelProvider == null) {
			return ""; //$NON-NLS-1$
		}
		ViewerLabel vl = new ViewerLabel("", null); //$NON-NLS-1$
		labelProvider.updateLabel(vl, elem);
		String text = vl.getText();
		return text;
	}
	
	/**
	 * The date is appended only when requested and when the baseline has a creation date;
	 * otherwise only the label is returned.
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
	
	public void dispose() {
		// The component provider is disposed and cleared before the superclass is disposed. It may
		// never have been created.
		if (componentLabel != null) {
			componentLabel.dispose();
			componentLabel= null;
		}
		
		super.dispose();
	}

	@Override
	protected IItem getSharedItemFor(Object element) {
		// This assumes every element is an AbstractWrapper; any other element throws
		// ClassCastException.
		return ((AbstractWrapper) element).getItem();
	}
}
