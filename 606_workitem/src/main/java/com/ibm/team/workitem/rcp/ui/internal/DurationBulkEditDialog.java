/*
 * Lets the user type one duration for a bulk edit and turns it into a Long value for the base
 * dialog. updateResult first screens the text with containsNonDigits, then parses it with the
 * shared DurationFormat and passes the parsed duration's long value to setValue. It returns false
 * whenever the text is empty, holds a disallowed character or fails to parse. The same format
 * instance renders the hint, so the hint and the input use the same unit strings.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;
import com.ibm.team.workitem.common.model.IAttribute;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class DurationBulkEditDialog extends SingleInputBulkEditDialog<Long> {
	
    private DurationFormat fDurationFormat = new  DurationFormat(3);

	public DurationBulkEditDialog(IAttribute attribute,
			IStructuredSelection selection, Shell parentShell) {
		
		super(attribute, selection, parentShell);
		fDurationFormat.setUpperBoundOutputUnit(DurationFormat.Units.Hours);
	}

	@Override
	protected String getHintMessage() {
		// The sample is 90 * 60 * 1000 = 5,400,000 milliseconds, that is, ninety minutes.
		return fDurationFormat.format(new Duration(90*60*1000));
	}

	@Override
	protected String getUnitLabel() {
		return Messages.DurationBulkEditDialog_UNIT_LABEL;
	}

	@Override
	protected boolean updateResult(String text) {
		
		// The character screen runs before parsing, so text such as "2 x" is rejected at once when
		// x is not the first letter of either unit string.
		if ("".equals(text)||containsNonDigits(text)) return false;
				
		try {
			Duration duration = fDurationFormat.parse(text);
			setValue(duration.longValue());
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	@Override
	protected String getHelpContextId() {
		return null;
	}
	
	// Only digits, blanks and the first letters of the hour and minute unit strings are allowed.
	private boolean containsNonDigits(String s){
		// A null string counts as having no disallowed characters, so the method returns false.
		if(s!=null){
			int len = s.length();
			char h = fDurationFormat.getUnitString(DurationFormat.UNIT_HOURS,0.0).toCharArray()[0];
			char m = fDurationFormat.getUnitString(DurationFormat.UNIT_MINUTES,0.0).toCharArray()[0];
			for (int idx = 0 ; idx < len ; idx++ ) {
				char cur = s.charAt(idx);
				List<Character> allowedUnits = Arrays.asList(h,m,' ');
				if (!(Character.isDigit(cur) || allowedUnits.contains(cur))) return true;
			}
		}
		return false;
	}

}
