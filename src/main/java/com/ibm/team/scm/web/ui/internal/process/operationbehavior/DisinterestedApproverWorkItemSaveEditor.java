/*
 * Edits one operation behavior setting, whether descendant work items are checked, through a
 * single checkbox whose state is kept as JSON. postCreate must create the checkbox in its template
 * element before initialize reads the stored JSON and checks or unchecks it. getContent writes the
 * box back as a descendant traversal value of "CHILDREN" or "NONE". Clicks flag pending changes
 * and notify the base editor, and destroy frees the checkbox first.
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

public class DisinterestedApproverWorkItemSaveEditor extends AbstractOperationBehaviorCustomEditor implements _Templated {

    public DisinterestedApproverWorkItemSaveEditor(AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params) {
        super(params);
    }

    /**
     * Set on the prototype so the templated mixin finds this HTML path when it builds the editor's
     * DOM.
     */
    @InitializeInPrototype
    protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web",
        "ui/internal/process/operationbehavior/templates/DisinterestedApproverWorkItemSaveEditor.html"); //$NON-NLS-1$

    private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

    /**
     * Element that receives the checkbox's DOM node in postCreate.
     */
    HTMLElement _checkDescendantsCheckBoxNode;

    private CheckBox _checkDescendantsCheckBox;

    /**
     * Cleared by initialize and set by every click; changesPending returns it unchanged.
     */
    private boolean _changesPending;

    @Override
    public void postCreate() {
        super.postCreate();

        CheckBox.CheckBoxParameters checkBoxParams = new CheckBox.CheckBoxParameters();
        // Unchecked only until initialize applies the saved value.
        checkBoxParams.checked = false;
        checkBoxParams.label = "Check all descendant work items (those with child links)";
        checkBoxParams.onClickHandler = new AbstractFormWidget.IClickHandler() {
            public boolean handleClick(MouseEvent event) {
                // Any click counts as a change, including one that undoes an earlier click.
                _changesPending = true;
                notifyContentChanged();
                return false;
            }
        };
        _checkDescendantsCheckBox = new CheckBox(checkBoxParams);
        dojo.place(_checkDescendantsCheckBox.domNode, _checkDescendantsCheckBoxNode);
    }

    /**
     * JSON form, e.g. {"traverseWorkitemDescendents":{"value":"CHILDREN"}}; the field names must
     * match what getContent writes.
     */
    public static class DisinterestedApproverWorkItemSaveData
    {
        public WorkItemDescendentTraversalType traverseWorkitemDescendents;
    }

    public static class WorkItemDescendentTraversalType
    {
        public String value;
    }

    @Override
    public void initialize(String content, String operationBehaviorId) {
        super.initialize(content, operationBehaviorId);

        // Cleared before reading content, so a fresh load reports nothing pending.
        _changesPending = false;

        DisinterestedApproverWorkItemSaveData preConditionData =
                (DisinterestedApproverWorkItemSaveData) dojo.fromJson(content);
        WorkItemDescendentTraversalType traversalType = null;
        // A null parse result or a missing field leaves traversalType null, which unchecks the
        // box.
        if (preConditionData != null) {
            traversalType = preConditionData.traverseWorkitemDescendents;
        }

        // Only the value "CHILDREN" checks the box; "NONE" or anything else unchecks it.
        _checkDescendantsCheckBox.setChecked(traversalType != null && traversalType.value == "CHILDREN"); //$NON-NLS-1$
    }

    @Override
    public void destroy(boolean preserveDom) {
        // Skips the checkbox when it was never created or was already destroyed, since the field
        // is set to null afterwards.
        if (_checkDescendantsCheckBox != null) {
            _checkDescendantsCheckBox.destroy(preserveDom);
            _checkDescendantsCheckBox = null;
        }

        super.destroy(preserveDom);
    }

    protected String getContent() {
        DisinterestedApproverWorkItemSaveData preConditionData = new DisinterestedApproverWorkItemSaveData();
        WorkItemDescendentTraversalType traversalType = new WorkItemDescendentTraversalType();
        // The value is always written, so unchecked content is
        // {"traverseWorkitemDescendents":{"value":"NONE"}} rather than an empty object; false
        // means compact JSON.
        traversalType.value = _checkDescendantsCheckBox.isChecked() ? "CHILDREN" : "NONE"; //$NON-NLS-1$ //$NON-NLS-2$
        preConditionData.traverseWorkitemDescendents = traversalType;

        return dojo.toJson(preConditionData, false);
    }

    /**
     * Both checkbox states are valid, so saving is always allowed and validate reports no problem.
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
