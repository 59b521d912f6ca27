/*
 * Shows a single list of the work item types held in the cache and records the user's choice in
 * the working copy's workItemType attribute. postCreate registers a change listener and reads the
 * types. When there are none it aborts with an alert; otherwise it builds one list presentation
 * and runs the base setup. Selecting a type enables the OK button, and double-clicking an entry
 * goes straight to the OK handling. destroy removes the listener before the base teardown.
 */
package com.ibm.team.workitem.web.ui2.internal.dialog;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.cache.internal.Cache;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.PolicyRequestProxy;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

/**
 * This component defines a dialog that presents the user a list of work item types to select.
 * 
 * This dialog stores the selected workItemType in its "working copy".
 */
@ImplementationRequires({
    "com.ibm.team.workitem.web.ui2.internal.widget.DialogListWidget"
})
public class CreateWorkItemDialog
extends PolicyDialog {


    private PolicyDialogPresentationParameter[] presentations;

    /**
     * @param parameters Initialization parameters for the dialog
     */
    public CreateWorkItemDialog(PolicyDialogParameters parameters) {
        super(parameters);
    }

    public void postCreate() {
        // An empty request proxy is created only when no working copy was supplied.
        if (workingCopy == null) {
            workingCopy = new PolicyRequestProxy();
        }

        ItemProxy.AddListenerParameters parms = new ItemProxy.AddListenerParameters();
        parms.path = new String[] {"attributes", "workItemType"};
        parms.event = "onchange";
        parms.functionName = "_handleWorkItemTypeChange";
        parms.listener = this;
        workingCopy.addListener(parms);

        // The cached value is cast without a check and is treated as an array of items each
        // carrying an id and a label.
        UIItemDTO[] types = (UIItemDTO[]) Cache.getItem("workitems/itemTypes");
        // Null or empty input aborts after the listener is registered but before the title,
        // presentations and base setup, so the dialog is never built; destroy still removes the
        // listener.
        if (types == null || types.length == 0) {
           BrowserEnvironment.window.alert("The project area does not have any work item types. The " +
                            "work item cannot be created. Contact your project administrator " +
                            "to add a work item type to the project area.");
           return;
        }
        
        height = "270px";
        dialogTitle = "Create Work Item";
        secondaryTitle = "Select Work Item Type";

        initPresentations(types);
        super.postCreate();
    }

    private void initPresentations(UIItemDTO[] types) {
        PolicyDialogListItem[] items = new PolicyDialogListItem[0];
        // Each type becomes one list item in cache order, with its label as the shown message and
        // its id as the stored value; for example, a type with id task and label Task becomes an
        // item with id task and message Task.
        for (int i = 0; i < types.length; i++) {
            PolicyDialogListItem item = new PolicyDialogListItem();
            item.message = types[i].label;
            item.id = types[i].id;
            JSArrays.push(items, item, new PolicyDialogListItem[0]);
        }

        Deferred.IDeferredHandler<Object> doubleClickHandler = new Deferred.IDeferredHandler<Object>() {
            /**
             * @see com.ibm.jdojo.base.Deferred.IDeferredHandler#handle(java.lang.Object)
             */
            @Override
            public Object handle(Object event) {
                // A double-click behaves like pressing OK and passes the event through, whether or
                // not the button has been enabled yet.
                CreateWorkItemDialog.this._handleOkClick(event);
                return event;
            }
        };

        // The presentation is hardcoded here
        presentations = new PolicyDialogListPresentationParameter[0];
        // List of the available work item types
        PolicyDialogListPresentationParameter workItemTypeList = new PolicyDialogListPresentationParameter();
        workItemTypeList.onDoubleClick = doubleClickHandler;
        workItemTypeList.label = "Work Item Types";
        workItemTypeList.attributeId = "workItemType";
        workItemTypeList.isWide = true;
        workItemTypeList.size = 12;
        workItemTypeList.width = "97%";
        workItemTypeList.id = "workItemTypeListWidget";
        workItemTypeList.widget = "com.ibm.team.workitem.web.ui2.internal.widget.DialogListWidget";
        workItemTypeList.isErrorList = false;
        workItemTypeList.possibleValues = items;

        JSArrays.push(presentations, workItemTypeList, new PolicyDialogPresentationParameter[0]);
    }

    private void _handleWorkItemTypeChange(ItemProxy.ItemProxyCallbackParameters parms) {
        // Assigning the empty string, a falsy value, to disabled enables the OK button.
        HTMLButtonElement btn = (HTMLButtonElement) (Object) okButton;
        btn.disabled = "";
    }

    // Always true; OK becomes usable only when _handleWorkItemTypeChange clears the DOM disabled
    // flag.
    public boolean isOkButtonDisabled() {
        return true;
        }

    public void destroy(boolean preserveDom) {
        ItemProxy.RemoveListenerParameters parms = new ItemProxy.RemoveListenerParameters();
        parms.path = new String[] {"attributes", "workItemType"};
        parms.listener = this;
        workingCopy.removeListener(parms);

        super.destroy(preserveDom);
    }
}
