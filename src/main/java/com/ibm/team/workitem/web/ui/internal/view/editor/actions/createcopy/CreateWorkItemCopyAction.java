/*
 * Builds a toolbar button for copying the current work item. Clicking it builds a
 * SelectCopyAttributesDialog seeded with the working copy and shows it in a HoverView placed at
 * the button. When the dialog hands back the new working copy, the popup is closed and the copy is
 * passed on to the caller's onWorkItemCopied callback.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.actions.createcopy;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.views.HoverView;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.ui.internal.view.editor.ImagePool;
import com.ibm.team.workitem.web.ui.internal.view.editor.actions.WorkItemToolbarAction;

public class CreateWorkItemCopyAction extends WorkItemToolbarAction {

    /**
     * Popup from the latest click. The click handler sets it and the dialog's result callback
     * reads it, so each new click replaces the stored reference.
     */
    private HoverView _hoverView;

    public CreateWorkItemCopyAction(final WorkItemWorkingCopy workingCopy, final CreateWorkItemCopyActionParams parms) {
        Button.ButtonParameters buttonParms = new Button.ButtonParameters();
        buttonParms.title = "Create Work Item Copy";
        buttonParms.enabled = parms.enabled;
        buttonParms.visible = parms.visible;
        buttonParms.imgClass = Sprites.cssClassName(ImagePool.CREATE_COPY);
        buttonParms.onClick = new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                SelectCopyAttributesDialog dialog = new SelectCopyAttributesDialog(new SelectCopyAttributesDialog.SelectCopyAttributesDialogParams().sourceWorkingCopy(workingCopy).resultCallback(new CallBacks.ICallback<WorkItemWorkingCopy>() {
                    public void invokeCallback(WorkItemWorkingCopy callbackArg) {
                        // Closes the popup before forwarding the copy. _hoverView is only assigned
                        // below, after the dialog has been built.
                        _hoverView.destroy(false);
                        parms.onWorkItemCopied.invokeCallback(callbackArg);
                    }
                }));

                // Despite the variable name, the position comes from the button's DOM node rather
                // than the mouse event, so the popup opens at the button.
                dojo.Coordinates cursorPosition = ViewUtils.getDomNodePosition(_toolbarButton.domNode);
                HoverView.HoverViewParam param = new HoverView.HoverViewParam().x(cursorPosition.x).y(cursorPosition.y).content(dialog);
                _hoverView = new HoverView(param, null);
            }
        };

        // The click handler above reads _toolbarButton, which is inherited and set here before any
        // click can reach it.
        _toolbarButton = new Button(buttonParms);
    }

    public static class CreateWorkItemCopyActionParams extends ToolbarActionParams {

        /**
         * Receives the new working copy when the dialog's result callback fires.
         */
        public CallBacks.ICallback<WorkItemWorkingCopy> onWorkItemCopied;

        public native CreateWorkItemCopyActionParams onWorkItemCopied(CallBacks.ICallback<WorkItemWorkingCopy> value);
    }
}
