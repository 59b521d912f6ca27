/*
 * Edits one operation behavior setting, whether ancestor work items are traversed, through a
 * single checkbox stored as JSON. postCreate builds the checkbox inside the template element, so
 * it must run before initialize, which parses the saved JSON and sets the checkbox to match.
 * getContent turns the checkbox back into JSON with the value "ANCESTORS" or "NONE". A click marks
 * changes as pending and notifies the base editor, and destroy releases the checkbox before the
 * base widget.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;

public class DisinterestedApproverChangeSetLinkEditor extends AbstractOperationBehaviorCustomEditor implements _Templated {

    public DisinterestedApproverChangeSetLinkEditor(AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params) {
        super(params);
    }

    /**
     * The path is resolved once from the module and set on the prototype, where the templated
     * mixin reads it to build this editor's DOM.
     */
    @InitializeInPrototype
    protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web",
        "ui/internal/process/operationbehavior/templates/DisinterestedApproverChangeSetLinkEditor.html"); //$NON-NLS-1$

    private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

    /**
     * Host element for the checkbox; postCreate places the checkbox inside it, so it must be set
     * by then.
     */
    HTMLElement _checkAncestorsCheckBoxNode;

    private CheckBox _checkAncestorsCheckBox;

    /**
     * False after each initialize and true after any click; changesPending reports it, and
     * getContent does not reset it.
     */
    private boolean _changesPending;

    @Override
    public void postCreate() {
        super.postCreate();

        CheckBox.CheckBoxParameters checkBoxParams = new CheckBox.CheckBoxParameters();
        // Starts unchecked; initialize sets the stored state afterwards.
        checkBoxParams.checked = false;
        checkBoxParams.label = "Check all ancestors for approvals";
        checkBoxParams.onClickHandler = new AbstractFormWidget.IClickHandler() {
            public boolean handleClick(MouseEvent event) {
                // Any click sets the flag, even one that returns the box to its loaded state.
                _changesPending = true;
                notifyContentChanged();
                return false;
            }
        };
        _checkAncestorsCheckBox = new CheckBox(checkBoxParams);
        dojo.place(_checkAncestorsCheckBox.domNode, _checkAncestorsCheckBoxNode);
    }

    /**
     * Serialized shape, e.g. {"traverseWorkitemAncestors":{"value":"ANCESTORS"}}.
     */
    public static class DisinterestedApproverChangeSetLinkData
    {
        public WorkItemAncestorTraversalType traverseWorkitemAncestors;
    }

    public static class WorkItemAncestorTraversalType
    {
        public String value;
    }

    @Override
    public void initialize(String content, String operationBehaviorId) {
        super.initialize(content, operationBehaviorId);

        // Reset before parsing so that loading new content starts with no pending changes.
        _changesPending = false;

        DisinterestedApproverChangeSetLinkData preConditionData =
                (DisinterestedApproverChangeSetLinkData) dojo.fromJson(content);
        WorkItemAncestorTraversalType traversalType = null;
        // If parsing gives null, or the field is absent, traversalType stays null and the box ends
        // up unchecked.
        if (preConditionData != null) {
            traversalType = preConditionData.traverseWorkitemAncestors;
        }

        // Only "ANCESTORS" checks the box; for example "NONE", any other value or a missing field
        // leaves it unchecked.
        _checkAncestorsCheckBox.setChecked(traversalType != null && traversalType.value == "ANCESTORS"); //$NON-NLS-1$
    }

    @Override
    public void destroy(boolean preserveDom) {
        // The null check makes a second destroy call skip the checkbox, because the first call
        // cleared the field.
        if (_checkAncestorsCheckBox != null) {
            _checkAncestorsCheckBox.destroy(preserveDom);
            _checkAncestorsCheckBox = null;
        }

        super.destroy(preserveDom);
    }

    protected String getContent() {
        DisinterestedApproverChangeSetLinkData preConditionData = new DisinterestedApproverChangeSetLinkData();
        WorkItemAncestorTraversalType traversalType = new WorkItemAncestorTraversalType();
        // An explicit value is always written, so an unchecked box saves
        // {"traverseWorkitemAncestors":{"value":"NONE"}} rather than leaving the field out; the
        // false argument turns off pretty printing.
        traversalType.value = _checkAncestorsCheckBox.isChecked() ? "ANCESTORS" : "NONE"; //$NON-NLS-1$ //$NON-NLS-2$
        preConditionData.traverseWorkitemAncestors = traversalType;

        return dojo.toJson(preConditionData, false);
    }

    /**
     * Every checkbox state is a valid setting, so saving is never blocked and validate returns no
     * message.
     */
    protected boolean canSave() {
        return true;
    }

    protected String validate() {
        return null;
    }

    protected boolean changesPending() {
        return _changesPending;
    }
}
