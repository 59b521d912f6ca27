/*
 * Shows the progress of a work-item import as a wizard page. When the page gets focus it draws an
 * initial list of steps, then polls the server every five seconds for an ImportProgressDTO and
 * redraws the matching step until the server reports the Done state. Each step is a list item kept
 * in fImportStates and indexed by its ImportState ordinal; a percentage span in the first item is
 * swapped for a new one on each update. fCreated and fUpdated record which steps have been marked
 * complete, so later states can fill in rows the polls skipped. Finish is enabled only when Done
 * is drawn, and finishing reloads the plan model.
 */
package com.ibm.team.tpt.web.ui.impex.internal.wizard;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.i18n.I18N;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.web.ui.internal.common.util.SimpleDurationFormat;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.tpt.web.client.internal.MSPImportClient;
import com.ibm.team.tpt.web.dtos.ImportProgressDTO;
import com.ibm.team.tpt.web.ui.impex.internal.ImpexMessages;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

public class ProgressStep extends ImportWizardPage {

    private static final ImageSource SUCCESS_ICON = ImageSource.fromBundleImage(
        "com.ibm.team.tpt.web.ui", "impex/internal/wizard/graphics/checkmark.png"); //$NON-NLS-1$ //$NON-NLS-2$
    
    private static final ImageSource PENDING_ICON = ImageSource.fromBundleImage(
        "com.ibm.team.tpt.web.ui", "impex/internal/wizard/graphics/arrow.png"); //$NON-NLS-1$ //$NON-NLS-2$
    
    private static final ImageSource PROGRESS_ICON = ImageSource.fromBundleImage(
        "com.ibm.team.tpt.web.ui", "impex/internal/wizard/graphics/progress.gif"); //$NON-NLS-1$ //$NON-NLS-2$
    
    private static final ImageSource FAILURE_ICON = ImageSource.fromBundleImage(
        "com.ibm.team.tpt.web.ui", "impex/internal/wizard/graphics/error_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$

    private static final ImageSource BLANK_ICON = ImageSource.fromBundleImage(
        "com.ibm.team.tpt.web.ui", "impex/internal/wizard/graphics/blank.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Millisecond units used to turn avgTimePerWorkItem, which is in milliseconds, into seconds
	 * and minutes.
	 */
	private static final long SECOND_MILLIS = 1000L;
	private static final long MINUTE_MILLIS = 60000L;
	
    @InitializeInPrototype
    String templatePath = dojo.moduleUrl("com.ibm.team.tpt.web.ui", "impex/internal/wizard/templates/ProgressStep.html"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Container the step list is appended to in postCreate; it is not assigned in this class, so
     * it must already be set when postCreate runs.
     */
    private Node ftProgressBody;
    public ImpexMessages fMessages = (ImpexMessages) I18N.getLocalization("com.ibm.team.tpt.web.ui.impex.internal", "ImpexMessages"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * True once the Creating row has been drawn as complete, so Updating and Done know whether to
	 * backfill it; the Init state resets both flags.
	 */
	private boolean fCreated;
	private boolean fUpdated;
	
	/**
	 * Delay in milliseconds before the first poll and between polls.
	 */
	private static final int TIMEOUT = 5000;
	
	/**
	 * The UL holding one LI per import state.
	 */
	private HTMLElement fProgressContainer;
	/**
	 * Percentage span currently attached to the Init row; each update replaces exactly this node,
	 * so it must always be the attached one.
	 */
	private HTMLElement fProgressTextContainer;
	/**
	 * Rows indexed by ImportState ordinal and created lazily by getElement, so the order of first
	 * access decides their order in the list.
	 */
	private HTMLElement[] fImportStates;
	
    private enum ImportState {
        Init(null),
        Creating("ImportProgressStates.Creating"), //$NON-NLS-1$
        Updating("ImportProgressStates.Updating"), //$NON-NLS-1$
        Done("ImportProgressStates.Done"); //$NON-NLS-1$
        
        /**
         * Maps the server's progressState string to a state by its key. Init's key is null, so a
         * null value maps to Init, and an unknown string returns null.
         */
        static ImportState fromValue(String value) {
        	for (ImportState state : values()) {
        		if (value == state.fKey)
        			return state;
        	}
        	return null;
        }
        
        private final String fKey;

        private ImportState(String key) {
            this.fKey = key;
        }
    }

	ProgressStep(ImportWizardPageParameters params) {
		super(params);
        stepTitle = "Import"; //$NON-NLS-1$
	}
	
	@Override
	public void focusStep() {
        // Init must be drawn first: it creates the header, Creating and Updating rows in that
        // order, so later states find their rows in place.
        updateProgress(ImportState.Init, null);
        // Starts polling; the first request goes out only after TIMEOUT.
        updateImportProgress(this.fContext.fImportJobId, this.fContext.fWorkItemsCount);
        // All buttons stay disabled until the Done state calls setFinish(true).
        this.setCancel(false);
        this.setFinish(false);
        this.setCanFlipToNextPage(false);
        this.setCanFlipToPreviousPage(false);
	}
	
    @Override
    public void postCreate() {
        super.postCreate();
        
		dojo.addClass(domNode, "com-ibm-team-tpt-web-ui-impex-wizard-ImportProgressStep"); //$NON-NLS-1$

        fProgressContainer = (HTMLElement) dojo.create(HTMLTags.UL, null);

        // Starts empty; getElement adds rows on demand.
        fImportStates = new HTMLElement[0];
        ftProgressBody.appendChild(fProgressContainer);
    }
	
	private void updateImportProgress(final String jobId, int workItemsTotalCount) {
		// The holder lets the runnable reach itself, so a success callback can schedule the next
		// poll with the same object.
		final ScopeVariable<Window.IDeferredRunnable> runnable = new ScopeVariable<Window.IDeferredRunnable>(null);
		
		runnable.value = new Window.IDeferredRunnable() {
      
		  public void run() {
			  MSPImportClient.ParamsMSPImportProgress params = new MSPImportClient.ParamsMSPImportProgress();
			  params.jobId = jobId;
			  
			  ServiceResponseHandler.IServiceResponseCallback<ImportProgressDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ImportProgressDTO>() {

				  public void invoke(ImportProgressDTO progress) {
					ImportState importState = ImportState.fromValue(progress.progressState);
					// An unrecognised state ends polling, since no new timeout is set.
					if (importState == null) {
					    // probably shouldn't happen
						return;
					}
					
	  			    updateProgress(importState, progress);
	  			    
					// Only non-Done states reschedule, so the loop ends once Done is drawn.
					if (importState != ImportState.Done) {
	  			        BrowserEnvironment.window.setTimeout(runnable.value, TIMEOUT);
					}
				}
			  };
				
			  ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

				  // A failed request shows an error box and does not reschedule, so polling stops
				  // after the first failure.
				  public void invoke(TeamRepositoryExceptionData data) {
					Console.debug(data);
					TeamRepositoryException exception = TeamRepositoryExceptionFactory.INSTANCE.createException(data);
					MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();
		    	 	params.type = MessageBox.Type.Error;
		    	 	params.summary = exception.getMessage();
		    	 	showMessage(params);
				}
			  };
			  
			  ServiceResponseHandler<ImportProgressDTO> responseHandler = new ServiceResponseHandler<ImportProgressDTO>(onSuccess, onFailure);
			  MSPImportClient.getImportProgress(responseHandler, params);
		  }
		};
		BrowserEnvironment.window.setTimeout(runnable.value, TIMEOUT);
	}
	
	private void updateProgress(ImportState state, ImportProgressDTO progress) {
		// Keep the current percentage span so the branch below can replace it in place.
		HTMLElement oldNode = fProgressTextContainer;
		
		// Undefined counts default to fWorkItemsCount, which makes the related step read as
		// finished.
		if (progress != null) {
			// Fill in values the server left undefined
			if (progress.workItemsCreated == Undefined.INT()) {
				progress.workItemsCreated = this.fContext.fWorkItemsCount;
			}
			if (progress.workItemsUpdated == Undefined.INT()) {
				progress.workItemsUpdated = this.fContext.fWorkItemsCount;
			}
			if (progress.avgTimePerWorkItem == Undefined.INT()) {
				// estimate half a second per work item
				progress.avgTimePerWorkItem = (int) (SECOND_MILLIS / 2);
			}
		}
		
		// getElement empties the row, so each call redraws it from scratch; other states never
		// fetch the Init row, which keeps oldNode attached there.
		HTMLElement element = getElement(state.ordinal());
	    switch (state) {
	        case Init:
	        	element.appendChild(dojo.doc.createTextNode(NLS.bind("Importing '${0}' ... ", this.fContext.fFileName))); //$NON-NLS-1$
	        	dojo.addClass(element, "progress-header"); //$NON-NLS-1$

	        	// Starting percentage: 0 completed out of twice the work items gives 0%, or 100%
	        	// when there are no work items, because 0 equals 0.
	        	fProgressTextContainer = getProgressPercentageHTMLElement(0, (int) SECOND_MILLIS / 2);
	        	element.appendChild(fProgressTextContainer);
	        	
	        	HTMLElement creatingStepElement = getElement(ImportState.Creating.ordinal());
	        	fCreated = false;
	        	
	        	creatingStepElement.appendChild(dojo.doc.createTextNode(NLS.bind("Creating ${0} work items ", this.fContext.fWorkItemsCount))); //$NON-NLS-1$
	        	dojo.addClass(creatingStepElement, "future"); //$NON-NLS-1$
	        	
	        	HTMLElement updatingStepElement = getElement(ImportState.Updating.ordinal());
	        	fUpdated = false;
	        	
	        	updatingStepElement.appendChild(dojo.doc.createTextNode(NLS.bind("Updating ${0} work items ", this.fContext.fWorkItemsCount))); //$NON-NLS-1$
	        	dojo.addClass(updatingStepElement, "future"); //$NON-NLS-1$

	            break;
	            
	        case Creating:
	        	// Minutes left, from the average time in ms; for example, avg 500, 200 items and
	        	// 80 created give 500 × 120 / 60000 = 1 minute.
	        	long minRemaining = (progress.avgTimePerWorkItem * (this.fContext.fWorkItemsCount - progress.workItemsCreated)) / MINUTE_MILLIS;
	        	int completedWorkItems = progress.workItemsCreated;
	        	// The step is still running unless created plus duplicates reach the total or the
	        	// job is already Done, so duplicates count as finished items.
	        	if (progress.workItemsCreated + progress.duplicateWorkItems != this.fContext.fWorkItemsCount &&
	        			progress.progressState != ImportState.Done.fKey) {
	        		String message = "${0} of ${1} work items created (estimated ${2} left)."; //$NON-NLS-1$
	        		// Duplicates are added to completedWorkItems for the overall percentage, but
	        		// the row text still shows only the created count.
	        		if (progress.duplicateWorkItems == 1) {
	        			message = message + NLS.bind(" Ignoring ${0} duplicate work item.", progress.duplicateWorkItems); //$NON-NLS-1$
	        			completedWorkItems = completedWorkItems + progress.duplicateWorkItems;
	        		} else if (progress.duplicateWorkItems > 1) {
	        			message = message + NLS.bind(" Ignoring ${0} duplicate work items.", progress.duplicateWorkItems); //$NON-NLS-1$
	        			completedWorkItems = completedWorkItems + progress.duplicateWorkItems;
	        		} 
	        		updateStepProgress(element, 
	        				message,
	        				progress.workItemsCreated, 
	        				this.fContext.fWorkItemsCount, 
	        				minRemaining);
	        	} else {
	        	    boolean fSuccess = true;
	        	    // Only a Done report carries a final outcome; otherwise the step counts as
	        	    // successful.
	        	    if (progress.progressState == ImportState.Done.fKey) {
	        	        fSuccess = progress.isSuccessful;
	        	    }
	        		fCreated = true;
	        		String message = "${0} of ${1} work items created."; //$NON-NLS-1$
            		if (progress.duplicateWorkItems == 1) {
            			message = message + NLS.bind(" Ignored ${0} duplicate work item.", progress.duplicateWorkItems); //$NON-NLS-1$
            			completedWorkItems = completedWorkItems + progress.duplicateWorkItems;
            		} else if (progress.duplicateWorkItems > 1) {
            			message = message + NLS.bind(" Ignored ${0} duplicate work items.", progress.duplicateWorkItems); //$NON-NLS-1$
            			completedWorkItems = completedWorkItems + progress.duplicateWorkItems;
            		} 
	        		updateStepComplete(element, 
	        	        message, 
	        	        progress.workItemsCreated, 
	        	        fContext.fWorkItemsCount, 
	        	        fSuccess);
	        	}
	        	fProgressTextContainer = getProgressPercentageHTMLElement(completedWorkItems, progress.avgTimePerWorkItem);
	        	// Swap the new span into the Init row in place of the one captured at entry.
	        	fImportStates[ImportState.Init.ordinal()].replaceChild(fProgressTextContainer, oldNode);
	        	break;
	        	
	        case Updating:
	        	// Scales the updated items to the full count so this row reads out of
	        	// fWorkItemsCount; for example, 50 of 100 to be updated with 200 items gives 50 ×
	        	// 200 / 100 = 100.
	        	int effectiveWorkItemsUpdated = (progress.workItemsUpdated * fContext.fWorkItemsCount) / progress.workItemsToBeUpdated;
	        	// Unlike the row count, the time estimate uses the raw updated count against the
	        	// total.
	        	minRemaining = (progress.avgTimePerWorkItem * (this.fContext.fWorkItemsCount - progress.workItemsUpdated)) / MINUTE_MILLIS;
	        	
	        	if (progress.workItemsUpdated != progress.workItemsToBeUpdated &&
	        			progress.progressState != ImportState.Done.fKey) {
	        		updateStepProgress(element,
	        				"${0} of ${1} work items updated (estimated ${2} left) ", //$NON-NLS-1$
	        		        effectiveWorkItemsUpdated, 
	        		        fContext.fWorkItemsCount,
	        		        minRemaining);
	        	} else {
	        	    boolean fSuccess = true;
	        	    if (progress.progressState == ImportState.Done.fKey) {
	        	        fSuccess = progress.isSuccessful;
	        	    }
	        		fUpdated = true;
	        		updateStepComplete(element,	
	        			"${0} of ${1} work items updated.", //$NON-NLS-1$
	        		    effectiveWorkItemsUpdated,
	        		    fContext.fWorkItemsCount, 
	        		    fSuccess);
	        	}
	        	
	        	// Overall progress adds created, scaled updated and duplicate items, measured
	        	// against twice the item count.
	        	fProgressTextContainer = getProgressPercentageHTMLElement(
	        			progress.workItemsCreated + effectiveWorkItemsUpdated + progress.duplicateWorkItems, 
	        			progress.avgTimePerWorkItem);
	        	fImportStates[ImportState.Init.ordinal()].replaceChild(fProgressTextContainer, oldNode);
	        	
	        	// If polling jumped past Creating, draw that row too; this nested call runs after
	        	// the swap above, so its own percentage span replaces this one.
	        	if (!fCreated)
	        		updateProgress(ImportState.Creating, progress);
	        	break;
	        	
	        case Done:
	        	// Counts the update half as fully done: created items plus all work items.
	        	fProgressTextContainer = getProgressPercentageHTMLElement(
	        			progress.workItemsCreated + fContext.fWorkItemsCount, 
	        			progress.avgTimePerWorkItem);
	        	fImportStates[ImportState.Init.ordinal()].replaceChild(fProgressTextContainer, oldNode);
	        	
	            MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();
	            params.closeable(false);
	        	
	            // Fill in any rows the polls never completed, each through its own case using this
	            // final report.
	            if (!fCreated)
	            	updateProgress(ImportState.Creating, progress);
	            if (!fUpdated)
	            	updateProgress(ImportState.Updating, progress);
	            
	            if (progress.isSuccessful) {
	                dojo.place(createIcon(SUCCESS_ICON), element);
	                element.appendChild(dojo.doc.createTextNode(NLS.bind("Successfully imported '${0}'.", this.fContext.fFileName))); //$NON-NLS-1$
	            } else {
	                dojo.place(createIcon(FAILURE_ICON), element);
	                element.appendChild(dojo.doc.createTextNode(NLS.bind("Import of '${0}' was not successful.", this.fContext.fFileName))); //$NON-NLS-1$
	                params.type(MessageBox.Type.Error);
	            }

	            // Only a non-empty summary is shown, and on failure it appears as an error.
	            if (progress.summaryMessage != null && progress.summaryMessage != "") { //$NON-NLS-1$
		            params.summary = progress.summaryMessage;

		            showMessage(params);
	            }
	            
	            // Finish is enabled only here.
	            this.setFinish(true);
	            break;
	    }
	}
	
	private void updateStepProgress(HTMLElement element, String message, int completedWorkItems, int totalWorkItems, long minRemaining) {
		// Rounds the minute estimate and formats it; anything under one minute gets fixed text
		// instead.
		String remaingTimeStr = SimpleDurationFormat.getAsString(JSMath.round(minRemaining), SimpleDurationFormat.DurationUnit.Minutes, null, false);
    	   
    	if (minRemaining < 1) {
    	    remaingTimeStr = "less than a minute"; //$NON-NLS-1$
    	}

    	// The row gets the pending icon, then text with the completed, total and remaining values,
    	// then the animated progress image, and it moves from future to current styling.
    	dojo.place(createIcon(PENDING_ICON), element);
        element.appendChild(dojo.doc.createTextNode(NLS.bind(message, completedWorkItems, totalWorkItems, remaingTimeStr)));
        dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(PROGRESS_ICON.toUri()), element);
        
    	dojo.removeClass(element, "future"); //$NON-NLS-1$
    	dojo.addClass(element, "current"); //$NON-NLS-1$
	}
	
	private void updateStepComplete(HTMLElement element, String message, int completedWorkItems, int totalWorkItems, boolean fSuccess) {
        // Marks a row finished with a success or failure icon and the count text, and clears both
        // the current and future classes.
        if (fSuccess) {
            dojo.place(createIcon(SUCCESS_ICON), element);
        } else {
            dojo.place(createIcon(FAILURE_ICON), element);
        }

        element.appendChild(dojo.doc.createTextNode(NLS.bind(message, completedWorkItems, totalWorkItems)));
        
    	dojo.removeClass(element, "current"); //$NON-NLS-1$
    	dojo.removeClass(element, "future"); //$NON-NLS-1$
	}
	
	@Override
	public void onFinish() {
		// Reload the plan so the imported work items show before the wizard closes.
		this.fContext.fPlanEditor.reloadPlanModel(this.fContext.fPlanEditor.getPlanRecord());
		super.onFinish();
	}
	
	private HTMLElement getProgressPercentageHTMLElement(int completedWorkItems, int avgTimePerWorkItem) {
		// Each work item is counted twice, once created and once updated, so the whole import
		// spans 2 × fWorkItemsCount.
		int totalWorkItems = this.fContext.fWorkItemsCount * 2;
		long percentComplete = 0;
		
		if (totalWorkItems == completedWorkItems) {
			percentComplete = 100;
		} else {
		    // Both times use the same average; for example, 100 items, avg 500 ms and 50 done give
		    // totalTimeInSec 100 and completedTimeInSec 25, and their ratio times 100 is rounded.
		    long totalTimeInSec = (avgTimePerWorkItem * totalWorkItems) / SECOND_MILLIS;
			long completedTimeInSec = (avgTimePerWorkItem * completedWorkItems) / SECOND_MILLIS;
		
			// When the total time is zero, for example with a zero average, the value shown is 0.
			percentComplete = (totalTimeInSec > 0) ? JSMath.round((completedTimeInSec / totalTimeInSec) * 100) : totalTimeInSec;
		}
		
		String innerHTML = NLS.bind("(${0}% complete)", percentComplete); //$NON-NLS-1$
		return (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("percent-complete").innerHTML(innerHTML)); //$NON-NLS-1$
	}
	
    /**
     * If no image is specified a placeholder image will be used instead.
     * 
     * @param image
     *            a source image for the icon
     * @return the icon element
     */
    protected HTMLElement createIcon(ImageSource image) {
        if (image == null) {
            image = BLANK_ICON;
        }

        return Sprites.create(image, new HTMLImageElement.HTMLImageElementAttrs().className("icon")); //$NON-NLS-1$
    }
	
    private HTMLElement getElement(int index) {
    	HTMLElement element = fImportStates[index];
        // A row is created on first use and appended to the list, so the list order follows first
        // access.
        if (element == null) {
            element = (HTMLElement) dojo.create(HTMLTags.LI, null, fProgressContainer);
            fImportStates[index] = element;
        }
        // Every caller gets an empty row to redraw.
        dojo.empty(element);
        return element;
    }

}
