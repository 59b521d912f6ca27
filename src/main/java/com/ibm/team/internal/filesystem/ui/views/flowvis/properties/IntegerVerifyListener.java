/*
 * Blocks edits to a text field that would leave anything but an integer within optional bounds,
 * while still allowing empty text and a lone minus sign.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.properties;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

class IntegerVerifyListener implements VerifyListener {
	
	private Integer lowerbound;
	private Integer upperbound;

	public IntegerVerifyListener(Integer lowerbound, Integer upperbound) {
		this.lowerbound = lowerbound;
		this.upperbound = upperbound;
	}
	
	public void verifyText(VerifyEvent event) {
		
		// Splices event.text over start to end of the current text to get the text after the edit;
		// inserting "3" at 2 in "12" gives "123".
		String data = new StringBuilder(((Text) event.getSource()).getText()).replace(
				event.start, event.end, event.text).toString();
		
		// Empty text passes so the field can be cleared.
		if (data.length() == 0)
			return;
		
		// Allow a lone minus sign while a negative number is being typed
		if (lowerbound != null && lowerbound < 0 && "-".equals(data))
			return;
		
		Integer value = verifyInteger(data, lowerbound, upperbound);
		if (value == null)
			event.doit = false;
	}
	
	/**
	 * Returns the parsed value, or null if data is not an integer or lies outside a bound; a null
	 * bound means no limit on that side, so with bounds 0 and 10, "11" gives null.
	 */
	public static Integer verifyInteger(String data, Integer lowerbound, Integer upperbound) {
		int x;
		try {
			x = Integer.parseInt(data);
			if (lowerbound != null && x < lowerbound)
				return null;
			if (upperbound != null && x > upperbound)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}
		return x;
	}

}
