/*
 * Checks an attribute's integer string against optional inclusive min and max bounds in the
 * "range" configuration child. A null or empty value passes. Severity and message are read once at
 * the start and used for every failure.
 */
package com.ibm.team.workitem.shared.common.internal.providers;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.api.common.WorkItem;
import com.ibm.team.workitem.api.common.providers.ConfigurationParameters;
import com.ibm.team.workitem.api.common.providers.IContext;
import com.ibm.team.workitem.api.common.providers.IValidator;

public class NumberRangeValidator extends DojoObject implements IValidator {
	private static final String RANGE = "range"; //$NON-NLS-1$
	private static final String MIN = "min"; //$NON-NLS-1$
	private static final String MAX = "max"; //$NON-NLS-1$
	
	public NumberRangeValidator() {
		super();
	}
	public IStatus validate(String attributeId, WorkItem workItem,
			IContext context) {
		String currentValue = (String) workItem.getValue(attributeId);
		if (currentValue != null && currentValue.length() != 0) {
			ConfigurationParameters range = context.getChild(RANGE);
			String severity = range.getStringDefault(ValidatorConstants.SEVERITY, Severity.ERROR.name());
			String message = range.getStringDefault(ValidatorConstants.MESSAGE, "");// TODO NLS message //$NON-NLS-1$
			String min = range.getStringDefault(MIN, null);
			String max = range.getStringDefault(MAX, null);
			
			// the value must be a valid integer
			int numberValue = JSNumbers.parseInt(currentValue, 10);
			// A value that does not parse fails before any bound is looked at.
			if (JSNumbers.isNaN(numberValue))
				return createStatus(severity, message);
			
			if (min != null) {
				// Unlike DecimalRangeValidator, a bound is parsed without first checking that it
				// is valid. For the value "7", min "5" and max "10" pass it; "11" fails on the max
				// check.
				int minimum = JSNumbers.parseInt(min, 10);
				if (numberValue < minimum) {
					return createStatus(severity, message);
				}
			}
			if (max != null) {
				int maximum = JSNumbers.parseInt(max, 10);
				if (numberValue > maximum) {
					return createStatus(severity, message);
				}
			}
		}
		return Status.OK_STATUS;
	}
	/**
	 * Severity.valueOf throws IllegalArgumentException for a name that is not a Severity constant.
	 */
	private IStatus createStatus(String severity, String message) {
		return new Status(Severity.valueOf(severity), message);
	}
}
