/*
 * Lets the user pick a planned-for iteration for the attribute named by attributeId and writes the
 * choice into the working copy. postCreate registers a change listener on that attribute and
 * builds one list presentation from the attribute's edit-property values and current value. It
 * then runs the base setup and requests the project area's iterations from the server, which
 * replace the list contents. loadIterations has two callers, postCreate and the list's onLoading
 * hook, and both refill the same widget asynchronously. A change to the attribute sets isChanged
 * and enables OK, and a double-click acts as OK.
 */
package com.ibm.team.workitem.web.ui2.internal.dialog;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.PolicyRequestProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.IterationDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.ui2.internal.presentation.IterationFilter;
import com.ibm.team.workitem.web.ui2.internal.widget.DialogListWidget;

@ImplementationRequires({
    "com.ibm.team.workitem.web.ui2.internal.widget.DialogListWidget",
    "com.ibm.team.workitem.web.ui.internal.view.layout.IconMessageWidget"
})
public class SelectTargetDialog extends PolicyDialog {

    public static class SelectTargetDialogParameters extends PolicyDialogParameters {
        public String attributeId;
    }
    private PolicyDialogPresentationParameter[] presentations;

    /**
     * @param parameters Initialization parameters for the dialog
     */
    public SelectTargetDialog(PolicyDialogParameters parameters) {
        super(parameters);
    }

    // Names the attribute the dialog edits; postCreate and initPresentations read it for the
    // listener path, the edit values and the current value, so it must be set before postCreate
    // runs.
    public String  attributeId;

    // Set by _handleTargetChange and never cleared; isOkButtonDisabled reports its inverse.
    boolean isChanged = false;
    public void postCreate() {
        if (workingCopy == null) {
            workingCopy = new PolicyRequestProxy();
        }

        ItemProxy.AddListenerParameters parms = new ItemProxy.AddListenerParameters();
        parms.path = new String[] {"attributes", attributeId};
        parms.event = "onchange";
        parms.functionName = "_handleTargetChange";
        parms.listener = this;
        workingCopy.addListener(parms);
        dialogTitle = "Set Iteration";
        secondaryTitle = "- Select Planned For Target";

        initPresentations();
        super.postCreate();

        // Looked up by the id assigned in initPresentations; the cast relies on that presentation
        // naming DialogListWidget.
        DialogListWidget listWidget = (DialogListWidget) getChildWidget("targetListWidget");
        
        loadIterations(listWidget);
        width = "700px";
        height = "500px";
    }

    // Called by the list's double-click handler; it starts OK handling with a null event.
    public void onDoubleClick() {
        _handleOkClick(null);
    }

    private void initPresentations() {
        // The presentation is hardcoded here
        presentations = new PolicyDialogListPresentationParameter[0];
        // These values fill the list at first, until loadIterations replaces them with the
        // server's iterations.
        UIItemDTO[] iterationDTOs = ((WorkItemProxy)workingCopy).getEditPropsValuesForAttribute(attributeId,true);
        
        ItemProxy.GetValueArgs getArgs = new ItemProxy.GetValueArgs();
        getArgs.path = new String[] {"attributes", attributeId};
        // The current value is handed to the list and flagged through isCurrentValueDisabled
        // below.
        final UIItemDTO currentValue = (UIItemDTO) workingCopy.getValue (getArgs);

        Deferred.IDeferredHandler<Object> doubleClickHandler = new Deferred.IDeferredHandler<Object>() {
            /**
             * @see com.ibm.jdojo.base.Deferred.IDeferredHandler#handle(java.lang.Object)
             */
            @Override
            public Object handle(Object object) {
                SelectTargetDialog.this.onDoubleClick();
                return null;
            }
        };

        Deferred.IDeferredHandler<DialogListWidget> loadingHandler = new Deferred.IDeferredHandler<DialogListWidget>() {
            public DialogListWidget handle(DialogListWidget widget) {
                SelectTargetDialog.this.loadIterations(widget);
                return widget;
            }
        };

        // List of the iterations to plan for
        PolicyDialogListPresentationParameter targetSelectList = new PolicyDialogListPresentationParameter();
        targetSelectList.label = "Planned For";
        // Both the message and the details text of each entry come from the item's label property.
        targetSelectList.messageSelector = "label";
        targetSelectList.detailsSelector = "label";
        targetSelectList.possibleValues = iterationDTOs;
        targetSelectList.currentValue = currentValue;
        
        targetSelectList.isCurrentValueDisabled = true;
        

        targetSelectList.onDoubleClick = doubleClickHandler;
        targetSelectList.onLoading = loadingHandler;
        targetSelectList.attributeId = attributeId;
        targetSelectList.isWide = true;
        targetSelectList.size = 15;
        targetSelectList.id = "targetListWidget";
        targetSelectList.widget = "com.ibm.team.workitem.web.ui2.internal.widget.DialogListWidget";
        targetSelectList.isErrorList = false;

        JSArrays.push(presentations, targetSelectList, new PolicyDialogPresentationParameter[0]);
    }

private void loadIterations(final DialogListWidget widget) {
        
        ServiceResponseHandler.IServiceResponseCallback<IterationDTO[]> getIterationsSuccess = new ServiceResponseHandler.IServiceResponseCallback<IterationDTO[]>() {
            public void invoke(IterationDTO[] iterationDtos) {
                // The marker is obtained by decorating an empty label, so a label that already
                // contains it is not decorated twice.
                String currentIndicator = IterationFilter.createCurrentLabel("");
                IterationDTO unassigned = null;
                IterationDTO[] result = new IterationDTO[0];
                for (int i = 0; i < iterationDtos.length; i++) {
                    IterationDTO value = iterationDtos[i];
                    // Only iterations flagged current receive the marker.
                    if (value.current && value.label.indexOf(currentIndicator) == -1) {
                        value.label = IterationFilter.createCurrentLabel(value.label);
                    }
                        // An entry with an empty id is held aside as the unassigned choice, and
                        // the last such entry wins. Every other entry is inserted at index 0,
                        // which reverses the server order. For input [A, U with empty id, C] the
                        // loop yields [C, A], and the step below gives [U, C, A].
                        if (value.id == "")
                            unassigned = value;
                        else {
                            JSArrays.splice(result, 0, 0, new IterationDTO[]{value});
                       }
                }
                if (unassigned != null) {
                    JSArrays.splice(result, 0, 0, new IterationDTO[]{unassigned});
                }
                // The widget's values are replaced with the reordered result, discarding the
                // edit-property values shown before.
                widget.setPossibleValues(result);
            }
        };
        
         ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> getIterationsFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                // A failed fetch only alerts the server message; the list keeps its previous
                // contents.
                BrowserEnvironment.window.alert(result.message);
            }
        };
        
        ItemProxy.GetValueArgs getArgs = new ItemProxy.GetValueArgs();
        getArgs.path = new String[] {"attributes", "projectArea", "id"};
        // Iterations are requested for the project area id read from the working copy.
        String projectAreaItemId = (String) workingCopy.getValue(getArgs);
        WorkItemClient.ParamsGetIterations params = new WorkItemClient.ParamsGetIterations();
        
        
        params.projectAreaItemId= projectAreaItemId;
        WorkItemClient.getIterations(
            new ServiceResponseHandler(getIterationsSuccess, getIterationsFailure),
            params);

       
    }
    
    public boolean isOkButtonDisabled() {
        // OK stays disabled until the attribute first changes.
        if (isChanged)
            return false;
        else
            return true;
    }

    public static class ButtonElement
    extends PolicyDialogPresentationParameter {
        /**
         * Message presented to the user
         */
        public String message;

        /**
         * Severity level of the message
         */
        public int severity;

        /**
         * Size of icon to be used to style the message
         */
        public int iconSize;
    }

    private void _handleTargetChange(ItemProxy.ItemProxyCallbackParameters parms) {
        HTMLButtonElement btn = (HTMLButtonElement) (Object) okButton;
        // The empty string clears the DOM disabled flag, and isChanged keeps isOkButtonDisabled in
        // step with the button's state.
        btn.disabled = "";
        this.isChanged = true;
    }

    public void destroy(boolean preserveDom) {
        super.destroy(preserveDom);
    }
}
