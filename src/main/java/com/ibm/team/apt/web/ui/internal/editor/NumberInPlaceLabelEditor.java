/*
 * Specializes the in-place label editor for numbers by handing both per-key filtering and the
 * final value check to a NumberFormat. The overrides take effect only when the base attributes
 * enable validation, because the base editor calls them only in that mode.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.ui.internal.NumberFormat;

public class NumberInPlaceLabelEditor extends InPlaceLabelEditor
{
	public static class NumberInPlaceLabelEditorAttrs
	{
		InPlaceLabelEditorAttrs fBaseAttrs;

		NumberFormat<?> fFormat;

		public NumberInPlaceLabelEditorAttrs(NumberFormat<?> format, InPlaceLabelEditorAttrs baseAttrs)
		{
			this.fBaseAttrs = baseAttrs;
			this.fFormat = format;
		}
	}

	private NumberFormat<?> fFormat;

	public NumberInPlaceLabelEditor(NumberInPlaceLabelEditorAttrs numberParams)
	{
		super(numberParams.fBaseAttrs);
		this.fFormat = numberParams.fFormat;
	}

	@Override
	public String checkForInvalidInput(String newValue, String oldValue)
	{
		// Surrounding whitespace is dropped first, so " 3 " commits as "3" if the format accepts
		// it.
		newValue = dojo.trim(newValue);
		if (this.fFormat.isValid(newValue))
		{
			return newValue;
		}
		return oldValue;
	}

	@Override
	public boolean isValidCharacterCode(int charCode)
	{
		// The key's code becomes a one-character string for the format's character test.
		return this.fFormat.isValidCharacter(JSStrings.fromCharCode(new int[] { charCode }).charAt(0));
	}

	@Override
	protected boolean isValidKeyPressed(KeyboardEvent event)
	{
		// Keys pressed with Ctrl skip the character test. Other keys get the base check, which
		// calls the overridden isValidCharacterCode.
		if (!event.ctrlKey && !super.isValidKeyPressed(event))
		{
			return false;
		}
		return true;
	}
}
