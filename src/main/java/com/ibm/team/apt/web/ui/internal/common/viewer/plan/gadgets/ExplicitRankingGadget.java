/*
 * Lets the user edit a plan item's rank number in place. A click on the label starts editing
 * unless the gadget is read-only. The editor is built once, on the first edit, with a callback
 * that reads the typed number. It keeps the old rank if the input is empty, and limits the value
 * to the largest assignable rank after the user confirms. It then stores the new rank and has the
 * helper move the item. Listeners get EDIT_START when editing begins and EDIT_FINISH when it ends,
 * after the gadget is rebuilt.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.shared.client.internal.model.attributes.HumanReadableNewRankingAttribute;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.rtc.foundation.web.ui.util.NodeUtils;

public class ExplicitRankingGadget extends EditableGadget<HumanReadableNewRankingAttribute.RankInfo> {

	private static final String EXPLICIT_RANKING_GADGET_STYLE = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-ExplicitRankingGadget";
	
	private InPlaceLabelEditor fLabelEditor;

	public ExplicitRankingGadget(AttributeGadgetParameters args) {
		super(args);
	}

	@Override
	protected String getDefaultLabel() {
		// Shown for an item with no absolute rank and cleared from the label before editing, so
		// the editor never starts with "-" as its text.
		return "-";
	}

	@Override
	public void initializeEventHandlers() {
		connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				onMouseClick(event);
			}
		});
	}

	@Override
	protected void addGadgetClass(HTMLElement domNode) {
		super.addGadgetClass(domNode);
		dojo.addClass(domNode, EXPLICIT_RANKING_GADGET_STYLE);
	}

	public boolean onMouseClick(MouseEvent event) {
		if (!isReadOnly()) {
			HTMLElement element = (HTMLElement) event.target;
			// Only a click on the label container itself starts editing; clicks on other child
			// nodes are ignored and return false.
			if (element == fLabelContainer) {
				startEditing();
				return true;
			}
		}
		return false;
	}

	@Override
	public void startEditing() {
		final ExplicitRankingGadget self = this;
		final ExplicitRankingGadgetHelper helper = new ExplicitRankingGadgetHelper(fElement);
		// These values are captured by the callback below, which is only created once. Later edits
		// reuse that callback and so keep the helper and limit from the first edit.
		final int largestAssignableRank = helper.getLargestAssignableRank();
		
		if (fLabelEditor == null) {
			InPlaceLabelEditor.InPlaceLabelEditorAttrs attrs = new InPlaceLabelEditor.InPlaceLabelEditorAttrs(fLabelContainer,
					new InPlaceLabelEditor.IInPlaceInputChanged() {
				public String textChanged(String newValue, String oldValue) {
					newValue= dojo.trim(newValue);
					int finalItemRank;
					if (newValue == ""){
						// With blank input the item is moved to its previous rank, taken from the
						// old label text.
						finalItemRank = JSNumbers.parseInt(oldValue);
					} else if (JSNumbers.parseInt(newValue) > largestAssignableRank) {
						if (BrowserEnvironment.window.confirm(NLS.bind("The number entered creates a gap in the plan ranking." +
								" Proceed with assigning the next available rank (${0}) to the plan item?",
								largestAssignableRank))){
							finalItemRank = largestAssignableRank;
							newValue = JSNumbers.toString(finalItemRank);
						} else {
							return null;
						}
					} else {
						finalItemRank = JSNumbers.parseInt(newValue);						
					}
					
					if (self._getGadgetValue().getAbsoluteRank() != newValue) {
						// The new rank info carries only the number string; the plan attribute
						// itself is changed by moveItemToFinalPosition.
						self._setGadgetValue(new HumanReadableNewRankingAttribute.RankInfo(newValue, null));
						helper.moveItemToFinalPosition(finalItemRank);
					}
					return newValue;
			}}, new InPlaceLabelEditor.IInPlaceValueSet() {
				public void setValueDone() {
					// we dont need to set value because we are Explicitly
					// setting the Plan Element's Attribute value
					// in a part of our explicit ranking algo
				}},
				true /* labelMayBeInvisible */);
			
			attrs.fEditEndHandler = new InPlaceLabelEditor.IEditEndHandler() {
				public void onEditEnd(boolean natural) {
					// Rebuilding the gadget restores its label from the stored value before
					// listeners hear the edit has finished.
					initializeGadget();
					self.fListeners.callListeners(EditableGadgetListenerType.EDIT_FINISH.name(), self);
				}
			};
			attrs.fEditorType = InPlaceLabelEditor.InPlaceEditorType.HTMLTextArea;
			// The editor takes the gadget's current on-screen size, measured when it is first
			// created.
			attrs.fWidth = dojo.position(this.domNode).w;
			attrs.fHeight = dojo.position(this.domNode).h;
			
			fLabelEditor = new InPlaceLabelEditor(attrs);
		}
		
		// if we are editing and there is only the default label, dont use the label as the text
		if (dojo.trim(fLabelContainer.innerHTML).equals(getDefaultLabel())) {
			NodeUtils.empty(fLabelContainer);
		}

		fLabelEditor.startEdit();
		fListeners.callListeners(EditableGadgetListenerType.EDIT_START.name(), this);
	}

	@Override
	protected String getLabelTextValue(HumanReadableNewRankingAttribute.RankInfo value) {
		// A null absolute rank displays as the default label.
		return value.getAbsoluteRank() == null ? getDefaultLabel() : value.getAbsoluteRank();
	}

	public void stopEditing() {
		// Does nothing if editing never started, since the editor does not exist yet.
		if (fLabelEditor != null) {
			fLabelEditor.stopEdit();
		}
	}

	public boolean isEditing() {
		// Reports false until the first edit has created the editor.
		if (fLabelEditor != null && fLabelEditor.isEditing()) {
			return true;
		}
		return false;
	}
}
