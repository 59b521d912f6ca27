/*
 * Builds a link dialog in which the user chooses between creating a new artifact and selecting an
 * existing one, then picks a service provider from a list. postCreate registers change listeners
 * on the working copy's newOrExisting and serviceProvider attributes, builds three hardcoded
 * presentation entries, runs the base setup and then preselects "New". A change of newOrExisting
 * replaces the provider list with a single loading placeholder. A change of serviceProvider
 * enables the OK button, which isOkButtonDisabled otherwise reports as disabled. destroy removes
 * both listeners by the same paths before the base teardown.
 */
package com.ibm.team.workitem.web.ui2.internal.dialog;

import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.PolicyRequestProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.ui2.internal.widget.TableListWidget;

@ImplementationRequires({
    "com.ibm.team.workitem.web.ui2.internal.widget.DialogListWidget",
    "com.ibm.team.workitem.web.ui.internal.view.editor.parts.RadioGroupPart",
    "com.ibm.team.workitem.web.ui.internal.view.layout.IconMessageWidget"
})
public class AddDelegatedArtifactDialog extends PolicyDialog {


    // Ordered presentation entries filled by initPresentations: the radio group, the service
    // provider list and the message area, in that order.
    private PolicyDialogPresentationParameter[] presentations;

    /**
     * @param parameters Initialization parameters for the dialog
     */
    public AddDelegatedArtifactDialog(PolicyDialogParameters parameters) {
        super(parameters);
    }

    public void postCreate() {
        // A working copy may already exist; an empty request proxy is created only when none is
        // present, so the listeners below always have a target.
        if (workingCopy == null) {
            workingCopy = new PolicyRequestProxy();
        }

        ItemProxy.AddListenerParameters parms = new ItemProxy.AddListenerParameters();
        parms.path = new String[] {"attributes", "newOrExisting"};
        parms.event = "onchange";
        // The handler is bound by its name as a string, so renaming _handleNewOrExistingChange
        // breaks the binding without a compile error; the same holds for the second listener.
        parms.functionName = "_handleNewOrExistingChange";
        parms.listener = this;
        workingCopy.addListener(parms);
        
        ItemProxy.AddListenerParameters parms2 = new ItemProxy.AddListenerParameters();
        parms2.path = new String[] {"attributes", "serviceProvider"};
        parms2.event = "onchange";
       parms2.functionName = "_handleServiceProviderChange";
        parms2.listener = this;
        workingCopy.addListener(parms2);
        

        dialogTitle = "Add Link";
        secondaryTitle = " - Select Service Provider";

        // Presentations are built before super.postCreate runs the shared dialog setup.
        initPresentations();

        super.postCreate();

        // Preselect the "New" radio button
        WorkItemProxy.Attribute initialValue = new WorkItemProxy.Attribute();
        // The value is written at the id level beneath the listened path. It is set after
        // super.postCreate, so the base setup has already run when the initial selection is
        // stored.
        initialValue.attributeId = "newOrExisting";
        initialValue.value = "New";
        initialValue.path = new String[] {"attributes", "newOrExisting", "id"};
        workingCopy.setValue(initialValue);
    }

    private void initPresentations() {
        // The presentation is hardcoded here
        presentations = new PolicyDialogListPresentationParameter[0];
        // there should be a radio button for "new" or "pick existing"
        PolicyDialogListPresentationParameter newOrExistingRadioButtonGroup = new PolicyDialogListPresentationParameter();
        newOrExistingRadioButtonGroup.widgetCssClass = "DialogRadioGroup";
        newOrExistingRadioButtonGroup.attributeId = "newOrExisting";
        newOrExistingRadioButtonGroup.isWide = true;
        newOrExistingRadioButtonGroup.id = "newOrExistingRadioButtonWidget";
        newOrExistingRadioButtonGroup.widget = "com.ibm.team.workitem.web.ui.internal.view.editor.parts.RadioGroupPart";
        newOrExistingRadioButtonGroup.possibleValues = new PolicyDialogListItem[0];

        PolicyDialogListItem newItem = new PolicyDialogListItem();
        // The ids "New" and "Select" are the values the radio group stores for newOrExisting;
        // _handleNewOrExistingChange tests only for "Select" and treats every other value as New.
        newItem.id = "New";
        newItem.label = "Create New";
        JSArrays.push(newOrExistingRadioButtonGroup.possibleValues, newItem, new PolicyDialogListItem[0]);

        PolicyDialogListItem selectItem = new PolicyDialogListItem();
        selectItem.id = "Select";
        selectItem.label = "Select Existing";
        JSArrays.push(newOrExistingRadioButtonGroup.possibleValues, selectItem, new PolicyDialogListItem[0]);

        JSArrays.push(presentations, newOrExistingRadioButtonGroup, new PolicyDialogPresentationParameter[0]);

        // There should then be a list of relevant service providers below the radio buttons
        PolicyDialogListPresentationParameter serviceProviderSelectorList = new PolicyDialogListPresentationParameter();
        serviceProviderSelectorList.label = "Service Providers";
        serviceProviderSelectorList.attributeId = "serviceProvider";
        serviceProviderSelectorList.isWide = true;
        serviceProviderSelectorList.size = 10;
        // _handleNewOrExistingChange looks this list up by this exact id and casts it to
        // TableListWidget, so both must change together.
        serviceProviderSelectorList.id = "serviceProviderListWidget";
        serviceProviderSelectorList.widget = "com.ibm.team.workitem.web.ui2.internal.widget.DialogListWidget";
        serviceProviderSelectorList.isErrorList = false;

        JSArrays.push(
        presentations, serviceProviderSelectorList, new PolicyDialogPresentationParameter[0]);

        // Message area at the bottom of the dialog
        
        PolicyDialogMessagePresentationParameter actionMessage = new PolicyDialogMessagePresentationParameter();
        actionMessage.message = "Select a Service Provider and press OK to link to a resource.";
        // Severity and iconSize are handed unchanged to the message widget, which defines what
        // they mean.
        actionMessage.severity = 3;
        actionMessage.iconSize = -1;
        actionMessage.label = "";
        actionMessage.isWide = true;
        actionMessage.id = "messageArea";
        actionMessage.widget = "com.ibm.team.workitem.web.ui.internal.view.layout.IconMessageWidget";
        JSArrays.push(presentations, actionMessage, new PolicyDialogPresentationParameter[0]);
    }

    private void _handleNewOrExistingChange(ItemProxy.ItemProxyCallbackParameters parms) {
        String message;
        // Only the exact value "Select" chooses the existing-item text; "New", null or any other
        // value falls through to the new-item text.
        if (parms.value == "Select") {
             message ="Loading Select Item service providers...";
        } else {
            message="Loading New Item service providers...";
        }

        // The list is replaced by one placeholder entry with the id loading-message, so any
        // provider the user had highlighted is no longer listed.
        PolicyDialogListItem[] items = new PolicyDialogListItem[0];
        PolicyDialogListItem loadingItem = new PolicyDialogListItem();
        loadingItem.id = "loading-message";
        loadingItem.message = message;
        JSArrays.push(items, loadingItem, new PolicyDialogListItem[0]);

        TableListWidget list = (TableListWidget) getChildWidget("serviceProviderListWidget");

        list.setPossibleValues(items);
    }

    // Always reports the OK button as disabled; it is enabled only by _handleServiceProviderChange
    // writing directly to the DOM element.
    public boolean isOkButtonDisabled() {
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

    private void _handleServiceProviderChange(ItemProxy.ItemProxyCallbackParameters parms) {
        // okButton is cast through Object to reach the DOM element; assigning an empty string, a
        // falsy value, to disabled enables the button, and nothing here disables it again.
        HTMLButtonElement btn = (HTMLButtonElement) (Object) okButton;
        btn.disabled = "";
        Console.debug("Service provider selected");
    }




    public void destroy(boolean preserveDom) {
        // Listeners are removed by path and listener object, matching the two registrations in
        // postCreate, before the base teardown runs.
        ItemProxy.RemoveListenerParameters parms = new ItemProxy.RemoveListenerParameters();
        parms.path = new String[] {"attributes", "newOrExisting"};
        parms.listener = this;
        workingCopy.removeListener(parms);

        ItemProxy.RemoveListenerParameters parms2 = new ItemProxy.RemoveListenerParameters();
        parms2.path = new String[] {"attributes", "serviceProvider"};
        parms2.listener = this;
        workingCopy.removeListener(parms2);
        super.destroy(preserveDom);
    }
}
