/*
 * Number cell for integer plan attributes, using one IntegerFormat both for showing values and for
 * parsing in-place edits.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.workitem.web.ui.internal.IntegerFormat;

public class IntegerCell extends NumberCell{
	
	private IntegerFormat _formatter;
	private IPlanningAttribute<Integer> _fAttribute;

	public IntegerCell(IPlanningAttribute<Integer> attribute,IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute,column, rowEntry, viewer);
		_fAttribute=attribute;
		_formatter = new IntegerFormat();
	}
	
	@Override
	public InPlaceLabelEditor.IInPlaceInputChanged createInPlaceInputChangedHandler() {
		
		return new InPlaceLabelEditor.IInPlaceInputChanged() {
			
			// Trims the input, rejects text the formatter does not accept, then compares the
			// formatted parse result with the initial text, so input that formats to the same text
			// writes nothing; only a changed value is stored on the row's plan element, and its
			// formatted text returned.
			@Override
			public String textChanged(String content, String initialText) {
				content = dojo.trim(content);
				if (_formatter.isValid(content)) {
					Integer newValue = _formatter.parse(content);
					content = _formatter.format(newValue);
					if (!content.equals(initialText)) {
						_fAttribute.setValue((IPlanElement) fRowEntry.getElement(), newValue);
						return content;
					}
				}
				return null;
			}
		};
	}
	
	/**
	 * The superclass string is parsed back into an int and formatted again with the integer
	 * formatter.
	 */
	@Override
	protected String getFormattedValue(){
		int value=JSNumbers.parseInt(super.getFormattedValue());
		return getNumberFormat().format(value);
	}

	@Override
	protected IntegerFormat getNumberFormat(){
		return _formatter;
	}

}
