/*
 * Lets the user pick contributors, a date range and a required number of hours, search their
 * availability, and add chosen contributors with their available allocation buckets to the
 * allocation view model. postCreate builds the results table, the hours and date widgets and the
 * button and input listeners, and setViewModel then seeds the dates from the plan iteration. The
 * Run button sends a GetUserAvailabilityParams request through the table, and a selection in the
 * table enables the Add buttons. Add resolves the selected handles into contributors before
 * updating the view model. Each change to a date or hours field and each user selection re-runs
 * validateControls, which enables or disables the buttons, and closing the dialog destroys the
 * widget and disconnects the stored listeners.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.string;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.form.DateTextBox;
import com.ibm.jdojo.dijit.form.ValidationTextBox;
import com.ibm.jdojo.dijit.form._DateTimeTextBox.DateTimeTextBoxParameters;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.Dialog.DialogParameters;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog;
import com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog.SelectedUsers;
import com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.tpt.web.client.internal.TptClient.GetUserAvailabilityParams;
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;
import com.ibm.team.tpt.web.ui.allocation.internal.Messages;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ContributorElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ProcessAreaElement;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements.AvailableAllocationElement;

import java.util.List;

/**
 * Dialog for finding and adding resources.
 */
public class AddResourcesDialog extends _Widget implements _Templated {

	public Class<Messages> fMessages = Messages.class;

    @InitializeInPrototype
    public String templatePath = dojo.moduleUrl("com.ibm.team.tpt.web.ui", //$NON-NLS-1$
    "allocation/internal/tab/dialogs/templates/AddResourcesDialog.html"); //$NON-NLS-1$

    // Dialog boxes
    private Dialog fDialog;

    /**
     * Each of these five buttons gets a click listener in connectHandlers. Run, Add and
     * Add-and-close are also switched on and off by validateControls.
     */
    private HTMLButtonElement ftRunButton;
    private HTMLButtonElement ftResetButton;
    private HTMLButtonElement ftAddButton;
    private HTMLButtonElement ftAddCloseButton;
    private HTMLButtonElement ftCloseButton;
    private HTMLInputElement fStartDateInput;
    private HTMLInputElement fEndDateInput;
    private HTMLInputElement fAllocationEffort;
	/**
	 * Wraps fAllocationEffort. Its value is text, limited by the regular expression set in
	 * postCreate to whole numbers from 1 to 1000.
	 */
	private ValidationTextWidget fAllocationEffortWidget;
    private HTMLInputElement ftFilterUserInput;
    private HTMLElement ftAddResourceTable;
    /**
     * Created in postCreate and owns the search results, the name filter and the row selection
     * that Add reads.
     */
    private AddResourcesTable fResourceTable;
    private HTMLElement ftSelectedElementText; // number of selected elements
    /**
     * Every handle connected by this widget is pushed here, including the one made for each user
     * selection dialog, so that disconnectHandlers can release them all on destroy.
     */
    private ConnectHandle[] fHandlers = (ConnectHandle[]) JSArrays.create();

    private HTMLButtonElement ftSelectUsersButton;
    /**
     * Filled by onUserDialogOK and emptied by onResetFields and at the start of each
     * _launchUserDialog. The itemIds become the request's contributorIds, and a non-empty array is
     * one condition for enabling Run.
     */
    private SelectedUsers[] ftAllSelectedUsers = (SelectedUsers[]) JSArrays.create();
    /**
     * Container that holds one label at a time. setSelectUsersName replaces that label and stores
     * the new one in ftSelectedUsersName, which is also where the tooltip is attached.
     */
    private HTMLElement fSelectedUsersName;
    private HTMLElement ftSelectedUsersName;

    private HTMLElement ftSearchProgressText;
    /**
     * Number of years used by setConstraints to bound the start date below and the end date above.
     */
    private final int DATE_RANGE = 5;
    private ViewModel fViewModel;
	/**
	 * Kept as text because it is set directly as the hours widget's value, both at creation and on
	 * reset.
	 */
	public static final String DEFAULT_HOURS_REQUIRED = "8"; //$NON-NLS-1$
    private EndDateWidget fEndDateWidget;
    private StartDateWidget fStartDateWidget;

	/**
	 * Needs postCreate to have run first, because setStartAndFinishDates writes into the date
	 * widgets created there.
	 */
	public void setViewModel(ViewModel viewModel) {
    	fViewModel=viewModel;
    	setStartAndFinishDates();
    }
    

    /**
     * The order matters: setSelectUsersName needs fSelectedUsersName, and setConstraints needs
     * both date widgets to exist. The handlers can be connected before the widgets because they
     * only read them when an event fires.
     */
    public void postCreate() {
        super.postCreate();
        fResourceTable = new AddResourcesTable();
        fResourceTable.setSelectionTextTag(ftSelectedElementText);
        fResourceTable.setProgressTextTag(ftSearchProgressText);
        fResourceTable.setAddHandlers(ftAddButton, ftAddCloseButton);
        ftAddResourceTable.appendChild(fResourceTable.domNode);
        connectHandlers();        
        setSelectUsersName("(No user selected)"); //$NON-NLS-1$
        ValidationTextBox.ValidationTextBoxParameters textParams= new ValidationTextBox.ValidationTextBoxParameters();
        // Accepts 1–9, 10–99, 100–999 or exactly 1000, with no leading zero. For example "1000"
        // passes, while "1001" and "07" fail.
        textParams.regExp("^([1-9]|[1-9][0-9]|[1-9][0-9][0-9]|1000)$"); //$NON-NLS-1$
        textParams.required(true);
        textParams.promptMessage("Invalid hours. Enter a whole number from 1 to 1000."); //$NON-NLS-1$
        textParams.invalidMessage("Invalid hours. Enter a whole number from 1 to 1000."); //$NON-NLS-1$
        fAllocationEffortWidget = new ValidationTextWidget(textParams,fAllocationEffort,this); 
		fAllocationEffortWidget.set("value", DEFAULT_HOURS_REQUIRED); //$NON-NLS-1$
		// The same placeholder text is compared literally in the focus and blur handlers, so all
		// three must change together.
		ftFilterUserInput.value="Type to filter results"; //$NON-NLS-1$
        // Both date widgets start at the current time. setConstraints derives its bounds from
        // these initial values before setStartAndFinishDates replaces them.
        fStartDateWidget = new StartDateWidget(new DateTimeTextBoxParameters().value(new JSDate()),fStartDateInput,this);
		fEndDateWidget = new EndDateWidget(new DateTimeTextBoxParameters().value(new JSDate()),fEndDateInput,this);
        setConstraints();
    }

	/**
	 * Cross-links the two date widgets. The earliest start date is the end widget's value minus
	 * DATE_RANGE years, and the latest end date is the start widget's value plus DATE_RANGE years.
	 * For example, if both values fall in year Y, the bounds fall in Y−5 and Y+5.
	 */
	private void setConstraints() {
        fStartDateWidget.finishDateWidget = fEndDateWidget;
        fEndDateWidget.startDateWidget = fStartDateWidget;

        DateTextBoxConstraint startDateConstraint = (DateTextBoxConstraint)fStartDateWidget.constraints;
        JSDate minStartDate = fEndDateWidget.value;
        minStartDate.setFullYear(minStartDate.getFullYear()-DATE_RANGE);
        startDateConstraint.min = minStartDate;

        DateTextBoxConstraint endDateConstraint = (DateTextBoxConstraint)fEndDateWidget.constraints;
        JSDate maxFinishDate = fStartDateWidget.value;
        maxFinishDate.setFullYear(maxFinishDate.getFullYear()+DATE_RANGE);
        endDateConstraint.max = maxFinishDate;
        setStartAndFinishDates();
    }

    /**
     * Each connection is pushed into fHandlers. The focus and blur connections name their target
     * methods as strings, so onFilterUserInputFocused and onFilterUserInputBlurred must stay
     * public and keep those exact names.
     */
    private void connectHandlers() {
        JSArrays.push(fHandlers, (ConnectHandle) connect(ftRunButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onSearch(event);
            }
        }), new ConnectHandle[0]);
        JSArrays.push(fHandlers, (ConnectHandle) connect(ftResetButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onResetFields(event);
            }
        }), new ConnectHandle[0]);
        JSArrays.push(fHandlers, (ConnectHandle) connect(ftAddButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onAdd(event, false);
            }
        }), new ConnectHandle[0]);
        JSArrays.push(fHandlers, (ConnectHandle) connect(ftAddCloseButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onAddClose(event);
            }
        }), new ConnectHandle[0]);
        JSArrays.push(fHandlers, (ConnectHandle) connect(ftCloseButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onClose(event);
            }
        }), new ConnectHandle[0]);
        JSArrays.push(fHandlers, (ConnectHandle) connect(ftFilterUserInput, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
            public void handle(KeyboardEvent event) {
                filterSearchedUsers(ftFilterUserInput.value);
            }
        }), new ConnectHandle[0]);
        JSArrays.push(fHandlers, (ConnectHandle) dojo.connect(ftFilterUserInput, "onfocus", this, "onFilterUserInputFocused"),//$NON-NLS-1$ //$NON-NLS-2$
                new ConnectHandle[0]);
        JSArrays.push(fHandlers, (ConnectHandle) dojo.connect(ftFilterUserInput, "onblur", this, "onFilterUserInputBlurred"),//$NON-NLS-1$ //$NON-NLS-2$
                new ConnectHandle[0]);
        JSArrays.push(fHandlers, (ConnectHandle) connect(ftSelectUsersButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onSelectUsers(event);
            }
        }), new ConnectHandle[0]);
    }

    /**
     * Removes the placeholder text on focus so the user starts typing into an empty field; text
     * the user typed themselves is left alone.
     */
    public void onFilterUserInputFocused() {
        if (ftFilterUserInput.value == "Type to filter results") { //$NON-NLS-1$
            ftFilterUserInput.value = ""; //$NON-NLS-1$
        }
    }

    /**
     * Restores the placeholder when the field is left empty or holds only spaces.
     */
    public void onFilterUserInputBlurred() {
        if (string.trim(ftFilterUserInput.value) == "") { //$NON-NLS-1$
            ftFilterUserInput.value = "Type to filter results"; //$NON-NLS-1$
        }
    }
    
    /**
     * Reads and trims the input's current value instead of using the argument, so "  ann " filters
     * by "ann". It does nothing until the table has a filter, and refreshFilters re-applies the
     * criteria to the grid's view model.
     */
    private void filterSearchedUsers(String name) {
   	 	name = string.trim(ftFilterUserInput.value);
   	 	if (fResourceTable.fFilter == null)
   	 		return;
    	ViewModel gridViewModel = fResourceTable.getViewModel();
    	fResourceTable.fFilter.setFilterCriteria(name);
    	gridViewModel.refreshFilters();
    }

    /**
     * Clears the table first, so old results disappear even when the inputs are invalid and no
     * request is sent. Dates go out as ISO strings, and endTime is left unset when the end date is
     * empty.
     */
    private void onSearch(MouseEvent event) {
        fResourceTable.resetTable();
        GetUserAvailabilityParams params = new GetUserAvailabilityParams();
        if (fStartDateWidget.isValid(false) && fEndDateWidget.isValid(false) && isAllocationEffortValid()) {
	        params.startTime = Stamp.toISOString(fStartDateWidget.value);
	    	if (fEndDateWidget.value != null)
	            params.endTime = Stamp.toISOString(fEndDateWidget.value);
	        params.contributorIds = getSelectedContributorIds();
	        params.hoursRequired = getAllocationEffort();
	        fResourceTable.fetchResources(params);
        }
    }

    /**
     * Parses the text and checks the 1–1000 range again, on top of the widget's own pattern check.
     */
    private boolean isAllocationEffortValid() {
    	boolean bValid = false;
    	if(fAllocationEffortWidget.isValid(false)){
    		int value= JSNumbers.parseInt(fAllocationEffortWidget.value);
    		 bValid =  (value > 0 && value <= 1000); 
    	}
    	return bValid;
	}
    
	/**
	 * Supplies the hours text from the widget that onSearch sends as hoursRequired.
	 */
	private String getAllocationEffort() {
		return (String) (((fAllocationEffortWidget.value != null) && (fAllocationEffortWidget.value != "")) ? fAllocationEffortWidget.value: 0); //$NON-NLS-1$
	}

	/**
	 * Returns every input to its starting state: the plan-based dates, the default hours and no
	 * selected users. validateControls then disables Run, because the user list is now empty.
	 */
	private void onResetFields(MouseEvent event) {
        fResourceTable.resetTable();
        setStartAndFinishDates();
        fAllocationEffortWidget.set("value", DEFAULT_HOURS_REQUIRED); //$NON-NLS-1$
        ftAllSelectedUsers = (SelectedUsers[]) JSArrays.create();
        setSelectUsersName("(No user selected)"); //$NON-NLS-1$
        validateControls();
    }

    /**
     * Both dates default to today. The start moves to the plan iteration's start only if that lies
     * in the future, and the end moves to the plan's end only if that is after the chosen start.
     * For example, a plan running from 10 to 20 days ahead gives those two days, while a plan that
     * ended yesterday leaves both dates at today.
     */
    private void setStartAndFinishDates() {
        JSDate startDate = new JSDate();
        JSDate endDate = new JSDate();
		if( fViewModel != null ) {
			AllocationRootElement rootElement = (AllocationRootElement) fViewModel.getInput();
			IIteration planIteration = rootElement.getPlanIteration();
			IInstant planStartDate = planIteration.getStartDate();
			if (planStartDate != null) {
				if (planStartDate.getTime() > new JSDate().getTime()) {
					startDate = new JSDate((double)planStartDate.getTime());
				}
			}
			
			IInstant planEndDate = planIteration.getEndDate();
			if (planEndDate != null) {				
				if (planEndDate.getTime() > startDate.getTime()) {
					endDate = new JSDate((double)planEndDate.getTime());
				}
			}
		}
        // Truncating both dates to midnight makes the comparison below work by calendar day.
        startDate.setHours(0, 0, 0, 0);
        endDate.setHours(0, 0, 0, 0);
		// Stops the end date from coming before the start date. In that case both widgets receive
		// the same JSDate object.
		if (startDate.getTime() > endDate.getTime())
			endDate = startDate;
        fStartDateWidget.set("value", startDate); //$NON-NLS-1$
        fEndDateWidget.set("value", endDate); //$NON-NLS-1$
    }

    private void onAddClose(MouseEvent event) {
        onAdd(event, true);
    }
   
    @SuppressWarnings("unchecked")
	private void onAdd(final MouseEvent event, final boolean closeDialog) {
        if (fResourceTable.getViewModel() == null)
            return;
        
        IUIItemHandle[] handles = fResourceTable.getSelectedContributorHandles();
        if (handles == null || handles.length == 0)
            return;
        
    	final IFuture<IUIItem[],Object> future = (IFuture<IUIItem[],Object>)new Future();
		future.setCallback(new IFuture.IResultCallback<IUIItem[]>(){
			@Override
			public void call(IUIItem[] items) {
				IContributor[] selectedContributors =  (IContributor[]) JSArrays.create();
				for (int i = 0; i < items.length; i++) {
					IUIItem retItem = (IUIItem) items[i];
					if (retItem instanceof IContributor) {
						IContributor contrib = (IContributor) retItem;
						JSArrays.push(selectedContributors,contrib, new IContributor[0]);
					}
				}
				addToResourcesTab(selectedContributors);
				if (closeDialog) {
					onClose(event);
				}
			}	    		
		}
	    );
		PlanningClient2.getInstance().getItemStore().withItems(handles, future);
    }

    /**
     * For each contributor, it looks up the contributor element and its plan-owner process area,
     * then runs one view model update. The contributor gets a top-level entry if the view has none
     * for it, and each available allocation bucket from the search becomes a new allocation entry
     * under that contributor. For example, a contributor with two buckets gains two allocation
     * rows.
     */
    private void addToResourcesTab(IContributor[] selectedContributors) {		
		final AllocationRootElement viewModelElement = (AllocationRootElement) fViewModel.getInput();
		for (int i = 0; i < selectedContributors.length; i++) {
			final ContributorElement contribElement = viewModelElement.getContributor(selectedContributors[i]);
			final ProcessAreaElement processArea = viewModelElement.getPlanOwnerElement(contribElement);
			fViewModel.updateModel(new IViewModelUpdateFunction<AllocationElement, RuntimeException>() {
				@Override
				public AllocationElement run(IViewModelUpdater updateAccessor) throws RuntimeException {
					List<IViewEntry<ContributorElement>> contributorEntries = updateAccessor.getElementEntries(contribElement);
					// we may have filtered contributors
					if (contributorEntries == null || contributorEntries.isEmpty()) {
						updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], contribElement);
					}
					JSArray<AvailableAllocationElement> allocationBuckets = fResourceTable.fAvailableUsersModel.getAllocationBuckets(contribElement);
			        for (AvailableAllocationElement allocationBucket : allocationBuckets.<AvailableAllocationElement>toArray()) {
			        	AllocationElement allocationElement = viewModelElement.createNewAllocation(processArea, allocationBucket.getStartDate(), allocationBucket.getEndDate(), allocationBucket.getAllocation());
			        	updateAccessor.addEntry(IViewModel.Domain.Content, new Object[]{contribElement}, allocationElement);			
			        }
					return null;
				}
			});
		}
    }

    private void onClose(MouseEvent event) {
    	hide();
    }

    /**
     * Stops the button click's default action and propagation before opening the user picker.
     */
    private void onSelectUsers(MouseEvent event) {
        dojo.stopEvent(event);
        _launchUserDialog(event);
    }

    /**
     * Disconnects each non-null handle. The array itself is not emptied.
     */
    private void disconnectHandlers() {
        for (int i = 0; i < fHandlers.length; i++) {
            ConnectHandle handler = (ConnectHandle) fHandlers[i];
            if (handler != null) {
                disconnect(handler);
                handler = null;
            }
        }
    }

    /**
     * A new Dialog is built around this widget's DOM on each call. validateControls sets the
     * initial button states.
     */
    public void show() {
        DialogParameters args = new DialogParameters();
        args.contentNode = domNode;
        args.primaryTitle = "Add Resources";//$NON-NLS-1$
        args.width = "auto";//$NON-NLS-1$
        args.onClose = new StyledBox.IStyledBoxCallback() {
            public boolean invoke() {
                onDialogClosed();
                return true;
            }
        };

        fDialog = new Dialog(args);
        validateControls();
    }

    public void hide() {
        if (fDialog != null) {
            fDialog.close(null);
        }
    }

    /**
     * Clears fDialog so that hide will not try to close it again. destroy(false) also removes the
     * DOM.
     */
    private void onDialogClosed() {
        fDialog = null;
        destroy(false);
    }

    /**
     * Listeners are disconnected before the base class tears the widget down.
     */
    public void destroy(boolean preserveDom) {
        disconnectHandlers();
        super.destroy(preserveDom);
    }
    
    /**
     * Empties the previous selection, so the users confirmed next replace the earlier choice
     * instead of adding to it. onOK is connected by name to onUserDialogOK, and that handle is
     * also stored for cleanup.
     */
    private void _launchUserDialog(Event event) {
       	ftAllSelectedUsers = (SelectedUsers[]) JSArrays.create();
		TeamContributorSelectionDialogParameters params = new TeamContributorSelectionDialogParameters();
		params.allowMultiple = true;
		params.hideAdminGuest = true;
        TeamContributorSelectionDialog fUserDialog = new TeamContributorSelectionDialog(params);
        JSArrays.push(fHandlers, (ConnectHandle) dojo.connect(fUserDialog, "onOK", this,//$NON-NLS-1$
                "onUserDialogOK"), new ConnectHandle[0]);//$NON-NLS-1$
    }

    /**
     * Builds the label from the first names. One user gives "A", two give "A and B", and five give
     * "A, B and 3 more selected". An empty result leaves the label unchanged but still revalidates
     * the buttons.
     */
    public void onUserDialogOK(SelectedUsers[] users) {
        JSArrays.pushArray(ftAllSelectedUsers, users);
        if (ftAllSelectedUsers.length > 0) {
            String displayUserNames = ftAllSelectedUsers[0].name;
            if (ftAllSelectedUsers.length == 2)
                displayUserNames = JSStrings.substitute("${0} and ${1}", new Object[] {//$NON-NLS-1$
                        ftAllSelectedUsers[0].name, ftAllSelectedUsers[1].name });
            if (ftAllSelectedUsers.length > 2)
                displayUserNames = JSStrings.substitute("${0}, ${1} and ${2} more selected", new Object[] {//$NON-NLS-1$
                        ftAllSelectedUsers[0].name, ftAllSelectedUsers[1].name, ftAllSelectedUsers.length - 2 });

            setSelectUsersName(displayUserNames);
            setSelectedUsersTooltip();
        }
        validateControls();
    }
    
    /**
     * The hover tooltip lists every selected name. The toolTipText class is present only while at
     * least one user is selected.
     */
    private void setSelectedUsersTooltip() {
    	JSArray<String> selectedElements = JSArray.create();
    	for (SelectedUsers user : ftAllSelectedUsers) {
    		selectedElements.push(user.name);
    	}
		AllocationUtils.addTooltipHover(ftSelectedUsersName, selectedElements);
		if (ftAllSelectedUsers.length > 0)
			dojo.addClass(ftSelectedUsersName, "toolTipText"); //$NON-NLS-1$
		else
			dojo.removeClass(ftSelectedUsersName, "toolTipText"); //$NON-NLS-1$
    }

    /**
     * Swaps the single label in the container for a new one holding the given text.
     */
    private void setSelectUsersName(String displayUserNames) {
    	if (fSelectedUsersName.lastChild != null)
    		fSelectedUsersName.removeChild(fSelectedUsersName.lastChild);
    	ftSelectedUsersName = (HTMLElement) dojo.create(HTMLTags.LABEL, null);
        dojo.place(dojo.doc.createTextNode(displayUserNames), ftSelectedUsersName);
        dojo.place(ftSelectedUsersName, fSelectedUsersName);
    }

    /**
     * Keeps the selection order of the users' itemIds; the result is empty when no users are
     * selected.
     */
    private String[] getSelectedContributorIds() {
        String[] contributorIds = (String[]) JSArrays.create();
        for (SelectedUsers user : ftAllSelectedUsers) {
            JSArrays.push(contributorIds, user.itemId, new String[0]);
        }
        return contributorIds;
    }

    /**
     * Run is enabled only when at least one user is selected, the dates are valid and in order,
     * and the hours are valid. Both Add buttons are enabled only when the results table has at
     * least one selected row.
     */
    private void validateControls() {
        Boolean runDisabled = true;
        if (ftAllSelectedUsers.length > 0 && startDateLessThanFinishDate() && isAllocationEffortValid())
            runDisabled = false;
        setButtonState(ftRunButton, runDisabled);
        if (fResourceTable != null && fResourceTable.getSelectedItemCount() > 0) {
            setButtonState(ftAddButton, false);
            setButtonState(ftAddCloseButton, false);
        } else {
        	setButtonState(ftAddButton, true);
        	setButtonState(ftAddCloseButton, true);
        }
    }

    /**
     * Despite the name, an equal start and end date passes, because beforeEq is used. An empty end
     * date counts as valid, in line with onSearch leaving endTime unset.
     */
    private boolean startDateLessThanFinishDate() {
        boolean result = false;
        if (!fStartDateWidget.isValid(false) || fStartDateWidget.value == null)
            return result;
        if (!fEndDateWidget.isValid(false))
        	return result;
        if (fEndDateWidget.value == null)
            return true;
        Instant startDateInstant = Instant.fromDate(fStartDateWidget.value);
        Instant finishDateInstant = Instant.fromDate(fEndDateWidget.value);
        if (startDateInstant.beforeEq(finishDateInstant))
            return true;
        return result;
    }

    /**
     * A button counts as disabled when its disabled property holds "disabled", and as enabled when
     * it holds the empty string.
     */
    private void setButtonState(HTMLButtonElement ftButton, boolean setDisabled) {
        if (setDisabled)
            ftButton.disabled = "disabled"; //$NON-NLS-1$
        else
            ftButton.disabled = ""; //$NON-NLS-1$
    }
    
    /**
     * Typed view of a date box's constraints object, used to set its min and max bounds.
     */
    static class DateTextBoxConstraint {
        JSDate min;

        JSDate max;
    }

    /**
     * Start date box. setConstraints links it to the finish widget, and each value change re-runs
     * the dialog's button validation.
     */
    static class StartDateWidget extends DateTextBox {
        DateTextBox finishDateWidget;
        
        private AddResourcesDialog fContext;

        public StartDateWidget(DateTimeTextBoxParameters params, HTMLElement element, AddResourcesDialog context) {
            super(params, element);
            params.required(true);
            fContext=context;
         }

        public void onChange(Object newValue) {
            super.onChange(newValue);
            fContext.validateControls();
        }        
    }

    /**
     * End date box. setConstraints links it to the start widget, and each value change re-runs the
     * dialog's button validation.
     */
    static class EndDateWidget extends DateTextBox {
        DateTextBox startDateWidget;
        private AddResourcesDialog fContext;

        public EndDateWidget(DateTimeTextBoxParameters params, HTMLElement element,AddResourcesDialog context) {
            super(params, element);
            fContext=context;
        }

        public void onChange(Object newValue) {
            super.onChange(newValue);
            fContext.validateControls();
        }
    }
    
  
	/**
	 * Hours text box that re-runs the dialog's button validation on each change. isValid delegates
	 * to the base class, and the dialog calls it with false.
	 */
	static class ValidationTextWidget extends ValidationTextBox {
		private AddResourcesDialog fContext;
		public ValidationTextWidget(ValidationTextBoxParameters params, HTMLElement element,AddResourcesDialog context) {
			super(params, element);
			fContext=context;
		}
		@Override
		public void onChange(Object newValue) {
			super.onChange(newValue);
			fContext.validateControls();
		}
		public boolean isValid(boolean isFocused) {
			return super.isValid(isFocused);
		}
	}
	
}
