/*
 * Builds a toolbar button that opens a popup for copying the work item's ID and summary. On each
 * click the handler reads the id and summary from the working copy and builds "id: summary" text.
 * It then opens a CopyWorkItemIdAndSummaryDialog inside a HoverView placed at the button. The
 * dialog's result callback destroys that hover view, so _hoverView carries the popup from the
 * click to the callback. The button goes into the inherited _toolbarButton, which getActionButton
 * requires to be set here in the constructor.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.actions.copyidandsummary;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.views.HoverView;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.ui.internal.view.editor.ImagePool;
import com.ibm.team.workitem.web.ui.internal.view.editor.actions.WorkItemToolbarAction;

/**
 *  Creates a Button (displayed in the toolbar) which, when clicked, shows a popup.
 * This popup allows the user to copy the workitem
 * ID and summary, as plain text or as a link, to the clipboard.
 */
public class CopyWorkItemIdAndSummaryAction extends WorkItemToolbarAction{
	
	public static String COPY_OPERATION = "copy";
	/**
	 * Holds the popup created by the most recent click; the result callback destroys whichever
	 * view this field references when it runs.
	 */
	private HoverView _hoverView;
	
	public CopyWorkItemIdAndSummaryAction(final WorkItemWorkingCopy workingCopy, ToolbarActionParams parms){
		Button.ButtonParameters buttonParms = new Button.ButtonParameters();
		buttonParms.title = "Copy ID and Summary";
		buttonParms.enabled = parms.enabled;
		buttonParms.visible = parms.visible;
		buttonParms.imgClass = Sprites.cssClassName(ImagePool.COPY_ID_SUMMARY);
		// Values are read when the button is clicked, not when the action is built, so the popup
		// reflects the working copy's current edits.
		buttonParms.onClick = new IEventHandler<MouseEvent>() {
			
			@Override
			public void handle(MouseEvent event) {
				
				//Get the current value of the summary attribute and obtain the XML text for it.
				final XMLString summary = (XMLString)workingCopy.getValue("summary");
				// For id 42 and summary "Fix login" this gives "42: Fix login"; getXMLText keeps
				// the summary in XML form, which the dialog parses back with createFromXMLText.
				String textToCopy = workingCopy.getValue("id") + ": "+ summary.getXMLText();
				CopyWorkItemIdAndSummaryDialog.CopyWorkItemIdAndSummaryDialogParams params = new CopyWorkItemIdAndSummaryDialog.CopyWorkItemIdAndSummaryDialogParams();
				params.textToCopy = textToCopy;
				params.linkContent = workingCopy.getLocationUri();
				params.resultCallback = new CallBacks.ICallback<CopyWorkItemIdAndSummaryDialog.CopyWorkItemIdAndSummaryDialogParams>() {
					@Override
					public void invokeCallback(CopyWorkItemIdAndSummaryDialog.CopyWorkItemIdAndSummaryDialogParams callbackArg) {
						// The dialog calls this with null after a successful copy or when Close is
						// pressed; the argument is ignored.
						_hoverView.destroy(false);
					}
				};
				CopyWorkItemIdAndSummaryDialog dialog = new CopyWorkItemIdAndSummaryDialog(params);
		        // The popup is anchored to the button's own DOM position, not to the mouse event
		        // coordinates.
		        dojo.Coordinates cursorPosition = ViewUtils.getDomNodePosition(_toolbarButton.domNode);
		        HoverView.HoverViewParam viewParam = new HoverView.HoverViewParam().x(cursorPosition.x).y(cursorPosition.y)
		        		.content(dialog);
				_hoverView = new HoverView(viewParam, null);
			}
		};
		// Assigned before the constructor returns, as getActionButton throws if _toolbarButton is
		// still null.
		_toolbarButton = new Button(buttonParms);
		
	}
	
}
