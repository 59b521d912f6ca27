/*
 * Shows a complexity value as a label followed by a units abbreviation and lets the user edit it
 * in place. Clicks and F2 key presses on the gadget's node both lead to startEditing, which wraps
 * the node in an InPlaceLabelEditor. Text typed there is trimmed, converted by the complexity
 * attribute and written to both the gadget and the model. Clicking starts editing only for a
 * top-level plan item whose attribute presentation is not read-only. Listeners hear EDIT_START
 * when editing begins and EDIT_FINISH when the editor ends.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;

public class ComplexityIntegerGadget extends EditableGadget<Double> {
	/**
	 * Span holding the units abbreviation with a leading space; it is created once and reused
	 * across refills, and is built without a parent node here.
	 */
	private HTMLElement fUnitsElement;
	/**
	 * Set by startEditing and kept afterwards; it stays null until the first edit, and isEditing
	 * and onKeyDown check it.
	 */
	private InPlaceLabelEditor fEditor;

	public ComplexityIntegerGadget(AttributeGadgetParameters args) {
		super(args);
	}

	@Override
	public void initializeEventHandlers() {
		connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				ComplexityIntegerGadget.this.onMouseClick(event);
			}
		});
		connect(domNode, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {
				ComplexityIntegerGadget.this.onKeyDown(event);
			}
		});
	}

	@Override
	protected void fillGadgetHTML(Double value) {
		// The label and units spans are created lazily, so repeated fills reuse the same elements
		// instead of adding new spans to domNode each time.
		if (fLabelContainer == null) {
			fLabelContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label"), domNode);
		}
		if (fUnitsElement == null) {
			fUnitsElement = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label"));
			fUnitsElement.appendChild(dojo.doc.createTextNode(" " + ((ComplexityAttribute) fAttribute).getPresentationOptions().abbreviation));
		}
		fillLabelContainer(value);
	}

	private boolean isTopLevelPlanItem() {
		if (fElement instanceof IPlanElement) {
			IPlanItem planItem = (IPlanItem) ((IPlanElement) fElement).getAdapter(IPlanItem.class);
			// Only a plan element that adapts to a plan item whose work item type is top-level
			// qualifies; a missing adapter gives false.
			if (planItem != null && planItem.getWorkItemType().isTopLevel()) {
				return true;
			}
		}
		return false;
	}

	public boolean onMouseClick(MouseEvent event) {
		if (!((ComplexityAttribute) fAttribute).getPresentationOptions().isReadOnly && isTopLevelPlanItem()) {
			HTMLElement element = (HTMLElement) event.target;
			// A click landing on an element with the input class passes through untouched and
			// returns false.
			if (!dojo.hasClass(element, "input")) {
				event.preventDefault();
				startEditing();
				return true;
			}
		}

		return false;
	}

	@Override
	public void startEditing() {
		final ComplexityIntegerGadget self = this;
		InPlaceLabelEditor.InPlaceLabelEditorAttrs attrs = new InPlaceLabelEditor.InPlaceLabelEditorAttrs(domNode, new InPlaceLabelEditor.IInPlaceInputChanged() {
			public String textChanged(String newValue, String oldValue) {
				newValue = dojo.trim(newValue);
				// The trimmed text is converted by the complexity attribute and pushed to the
				// gadget first and the model second; the trimmed string is returned as the
				// editor's text.
				Double value = ((ComplexityAttribute) fAttribute).convertValue(newValue);
				_setGadgetValue(value);
				_setModelValue(value);
				return newValue;
			}
		});
		attrs.fEditEndHandler = new InPlaceLabelEditor.IEditEndHandler() {
			public void onEditEnd(boolean natural) {
				// Uses the captured self because inside the anonymous class this names the
				// handler, not the gadget.
				self.fListeners.callListeners(EditableGadgetListenerType.EDIT_FINISH.name(), self);
			}
		};
		fEditor = new InPlaceLabelEditor(attrs);
		fEditor.startEdit();
		fListeners.callListeners(EditableGadgetListenerType.EDIT_START.name(), this);
	}

	public void stopEditing() {
		if (fEditor != null) {
			fEditor.stopEdit();
		}
	}

	public boolean isEditing() {
		if (fEditor != null && fEditor.isEditing()) {
			return true;
		}
		return false;
	}

	public boolean onKeyDown(KeyboardEvent event) {
		// While the editor is active, keys are passed through so it gets normal key handling. F2
		// starts editing without the read-only or top-level checks that clicks apply.
		if (fEditor != null && fEditor.isEditing()) {
			// don't prevent default behaviour for regular keys; e.g., left arrow etc.
			return true;
		}
		switch (event.charOrCode) {
			case dojo.keys.F2:
				startEditing();
				event.preventDefault();
				return true;
		}

		return false;
	}
}
