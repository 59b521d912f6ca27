/*
 * Wraps an EditComponentsPermissionWidget as a wizard step and reports whether the step can
 * finish. postCreate hooks the widget's permission change callback to this step. The first
 * reported change enables finishing and refreshes the wizard buttons, and until then
 * getStreamComponentsPermission returns null.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.wizard.WizardStepHeader;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;

public class EditComponentsPermissionWizardStep extends WizardStepHeader implements _Templated {
    @InitializeInPrototype
    protected String templatePath = dojo
            .moduleUrl(
                    "com.ibm.team.scm.web",
                    "ui/internal/process/operationbehavior/templates/EditComponentsPermissionWizardStep.html");

    private HTMLElement _contentNode;

    private EditComponentsPermissionWidget _editComponentsPermissionWidget;

    private EditComponentsPermissionWidget.EditComponentsPermissionWidgetParams _widgetParams;
    private boolean _canFinish = false;
    private boolean _cancelled = false;

    public EditComponentsPermissionWizardStep(EditComponentsPermissionWidget.EditComponentsPermissionWidgetParams params) {
        super(params);
        _widgetParams = params;
    }

    @Override
    public void postCreate() {
        super.postCreate();
        // The handler must be set on the shared params before the widget is constructed from them.
        _widgetParams.permissionChangeHandler = (EditComponentsPermissionWidget.IComponentsPermissionChangedHandler) Functions.getFunction(this,
                "_componentsPermissionChanged");
        _editComponentsPermissionWidget = new EditComponentsPermissionWidget(_widgetParams);
        // _contentNode is an attach point from the template, filled in before postCreate runs.
        dojo.place(_editComponentsPermissionWidget.domNode, _contentNode);
    }

    public StreamComponentsPreconditionRepresentation.StreamComponentsPermissionWrapper getStreamComponentsPermission() {
        if (_canFinish) {
            return _editComponentsPermissionWidget.getStreamComponentsPermission();
        }
        return null;
    }

    public Object canFinish() {
        return _canFinish;
    }

    /**
     * Overriding the onCancel function to ensure _cancelled is set to true.
     */
    @Override
    public void onCancel() {
        // Set before super.onCancel, so it is already true for anything that runs during
        // cancellation.
        _cancelled = true;
        super.onCancel();
    }

    /**
     * Returns true if the wizard step was cancelled.
     */
    public boolean isCancelled() {
        return _cancelled;
    }

    /**
     * Once set, _canFinish stays true, since no shown code sets it back to false.
     */
    private void _componentsPermissionChanged() {
        _canFinish = true;
        triggerButtonStateUpdate();
    }
}
