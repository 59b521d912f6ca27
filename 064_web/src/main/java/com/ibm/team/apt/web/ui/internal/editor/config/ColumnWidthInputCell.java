/*
 * Renders a grid cell that shows a column description's width followed by " %" and lets the user
 * edit that number in place by clicking it or pressing F2. doFillCellContent builds the label
 * spans. onMouseClick and onKeyDown start doEditSummary, which sets up an in-place editor that
 * reads through getWidth and writes by replacing the value span's text. Accepted input replaces
 * the column description in the plan mode with a clone carrying the new width. onEndEdit, bound by
 * name, clears the editing state and closes the viewer's edit session.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;

public class ColumnWidthInputCell extends AbstractGadget implements IMouseClickHandler, IMouseOverListener, IKeyboardHandler {
	
	/**
	 * Every part of the label carries CLICKABLE_CLASS, and the mouse handlers react only to
	 * targets that have that class.
	 */
	private static final String VALUEBOX_CLASS = "value-box"; //$NON-NLS-1$
	private static final String CLICKABLE_CLASS = "clickable";//$NON-NLS-1$
	private static final String VALUE_CLASS = "value";//$NON-NLS-1$
	private static final String DIVISOR_CLASS = "divisor";//$NON-NLS-1$
	
	
	/**
	 * Carries the value provider and value reactor alongside the base editor attributes, so the
	 * editor constructor can pick them up.
	 */
	private static class ColumnWidthInPlaceEditorAttrs extends InPlaceLabelEditor.InPlaceLabelEditorAttrs {
		protected InPlaceEditorValueProvider fValueProvider;
		
		protected InPlaceEditorValueReactor fValueReactor;
		
		public ColumnWidthInPlaceEditorAttrs(HTMLElement labelNode, InPlaceLabelEditor.IInPlaceInputChanged callback, InPlaceEditorValueProvider valueProvider, InPlaceEditorValueReactor valueReactor) {
			super(labelNode, callback);
			fValueProvider=valueProvider;
			fValueReactor=valueReactor;
		}
	}
	
	/**
	 * Sends the editor's value reads and writes to the two callbacks supplied in its attributes.
	 */
	private static class ColumnWidthInPlaceEditor extends InPlaceLabelEditor {
		protected InPlaceEditorValueProvider fValueProvider;
		
		protected InPlaceEditorValueReactor fValueReactor;
		
		public ColumnWidthInPlaceEditor(ColumnWidthInPlaceEditorAttrs params) {
			super(params);
			fValueProvider=params.fValueProvider;
			fValueReactor=params.fValueReactor;
		}
		
		@Override
		public void setValue(String newValue) {
			fValueReactor.setValue(newValue);
		}
		
		@Override
		public String getValue() {
			return fValueProvider.getValue();
		}
	}
	
	private static interface InPlaceEditorValueProvider extends IJSFunction {
		public String getValue();
	}
	
	private static interface InPlaceEditorValueReactor extends IJSFunction {
		public void setValue(String newValue);
	}
	
	public ColumnWidthInputCell(IPropertyColumn column, IViewEntry<? extends IMappable> item, GridViewer viewer) {
		super(column, item, viewer);
	}

	private HTMLElement fCellContainer;
	private HTMLElement fContentContainer;
	/**
	 * True between doEditSummary and onEndEdit; onKeyDown checks it to claim every key while an
	 * edit is open.
	 */
	private boolean fIsEditing;
	/**
	 * Span holding the width text; the editor's setValue replaces its only child.
	 */
	private HTMLElement fValueField;
	
	@Override
	protected void doFillCellContent(HTMLElement container) {
		fCellContainer=container;
		dojo.addClass(container, "com-ibm-team-apt-web-ui-internal-editor-config-ColumnWidthInputCell"); //$NON-NLS-1$
		container.removeAttribute("title"); //$NON-NLS-1$
		fContentContainer=(HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(VALUEBOX_CLASS+" "+CLICKABLE_CLASS) , container); //$NON-NLS-1$
		
		fValueField=(HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(VALUE_CLASS+" "+CLICKABLE_CLASS) , fContentContainer); //$NON-NLS-1$
		dojo.place(dojo.doc.createTextNode(getWidth()), fValueField);
		
		HTMLElement divisorSpan=(HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(DIVISOR_CLASS+" "+CLICKABLE_CLASS) , fContentContainer); //$NON-NLS-1$
		dojo.place(dojo.doc.createTextNode(" %"), divisorSpan); //$NON-NLS-1$
		
	}
	
	private String getWidth() {
		// Assumes the row's item is an IColumnDescription, so any other item fails the cast.
		IColumnDescription column=(IColumnDescription)fItem;
		return column.getWidth();
	}

	/**
	 * When the pointer enters any clickable part of an editable cell, the hover style goes on the
	 * whole value box; the method always returns false.
	 */
	public boolean onMouseEnter(HTMLElement target) {
		if(!isReadOnly() && dojo.hasClass(target, CLICKABLE_CLASS)) {
			dojo.addClass(fContentContainer, "hover");
		}
		return false;
	}

	public boolean onMouseLeave(HTMLElement target) {
		if(!isReadOnly() && dojo.hasClass(target, CLICKABLE_CLASS)) {
			dojo.removeClass(fContentContainer, "hover");
		}
		return false;
	}

	/**
	 * Starts an edit and returns true only for clicks on a clickable part of an editable cell;
	 * every other click returns false.
	 */
	public boolean onMouseClick(MouseEvent event) {
		if(!isReadOnly()) {
			HTMLElement element=(HTMLElement)event.target;
			if(dojo.hasClass(element, CLICKABLE_CLASS)) {
				doEditSummary();
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * The editor is given fContentContainer as its label node, which is the box holding both the
	 * value and the percent sign.
	 */
	public void doEditSummary() {
		final ColumnWidthInputCell cell=this;
		ColumnWidthInPlaceEditorAttrs attrs=new ColumnWidthInPlaceEditorAttrs(fContentContainer, new InPlaceLabelEditor.IInPlaceInputChanged() {
			
			public String textChanged(String newValue, String oldValue) {
				newValue=dojo.trim(newValue);
				// Trace: the input " 40 " trims to "40", parses to 40 and is stored as "40". Input
				// that yields NaN, or any negative number, returns the old value and leaves the
				// model unchanged.
				int intValue=JSNumbers.parseInt(newValue);
				if(JSNumbers.isNaN(intValue) || intValue<0) {
					// Keep the old value.
					newValue=oldValue;
				}
				else {
					newValue=JSNumbers.toString(intValue);
					IColumnDescription column=(IColumnDescription)fItem;
					// The description is not changed in place; a clone with the new width replaces
					// it in the plan mode.
					getPlanMode().replaceConfigurationElement(column, column.cloneWithWidth(newValue));
				}
				return newValue;
			}
		}, new InPlaceEditorValueProvider() {

			public String getValue() {
				return cell.getWidth();
			}
		}, new InPlaceEditorValueReactor() {

			public void setValue(String newValue) {
				// Position.only makes the new text node the span's single child, which drops the
				// previous width text.
				dojo.place(dojo.doc.createTextNode(newValue), fValueField, dojo.Position.only);
			}
		});
		// Bound by method name, so renaming onEndEdit breaks the end-of-edit callback.
		attrs.fEditEndHandler=(InPlaceLabelEditor.IEditEndHandler)Functions.getFunction(this, "onEndEdit"); //$NON-NLS-1$
		attrs.fSelectOnFocus=true;
		dojo.addClass(fCellContainer, "editing"); //$NON-NLS-1$
		new ColumnWidthInPlaceEditor(attrs).startEdit();
		fViewer.onBeginEditSession();
		fIsEditing=true;
		
	}
	
	/**
	 * Undoes the state set by doEditSummary: it removes the editing style, clears the flag and
	 * tells the viewer whether the edit was confirmed.
	 */
	private void onEndEdit(boolean confirm) {
		dojo.removeClass(fCellContainer, "editing"); //$NON-NLS-1$
		fIsEditing=false;
		fViewer.onEndEditSession(confirm);
	}

	/**
	 * Read-only cells claim no keys. During an edit, every key returns true. Otherwise only F2,
	 * which starts an edit, and Enter, whose default action is suppressed, return true.
	 */
	public boolean onKeyDown(KeyboardEvent event) {
		if(isReadOnly()) {
			return false;
		}
		if(fIsEditing) {
			return true;
		}
		switch(event.keyCode) {
		case 113: // F2
			doEditSummary();
			event.preventDefault();
			return true;
		case 13: // Enter
			event.preventDefault();
			return true;
		}
		return false;
	}
	
	/**
	 * Reads the plan mode from the viewer's input, which must be a PlanModeEditData.
	 */
	private ResolvedPlanMode getPlanMode() {
		return ((PlanModeConfigWidget.PlanModeEditData)fViewer.getViewModel().getInput()).planMode;
	}

}
