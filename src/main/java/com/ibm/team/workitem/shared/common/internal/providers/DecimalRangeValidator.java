/*
 * Checks a work item attribute holding a decimal string against optional min and max bounds from
 * the "range" configuration child. A null or empty value passes. A bound that is not a valid
 * decimal fails the check, and so does a value outside the bounds. The failure status takes its
 * severity and message from the same configuration, with ERROR and an empty message as defaults.
 */
package com.ibm.team.workitem.shared.common.internal.providers;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.api.common.WorkItem;
import com.ibm.team.workitem.api.common.providers.ConfigurationParameters;
import com.ibm.team.workitem.api.common.providers.IContext;
import com.ibm.team.workitem.api.common.providers.IValidator;
import com.ibm.team.workitem.shared.common.BigDecimal;

public class DecimalRangeValidator extends DojoObject implements IValidator {
	private static final String RANGE = "range"; //$NON-NLS-1$
	private static final String MIN = "min"; //$NON-NLS-1$
	private static final String MAX = "max"; //$NON-NLS-1$
	
	public DecimalRangeValidator() {
		super();
	}
	public IStatus validate(String attributeId, WorkItem workItem,
			IContext context) {
		String currentValue = (String) workItem.getValue(attributeId);
		if (currentValue != null && currentValue.length() != 0) {
			ConfigurationParameters range = context.getChild(RANGE);
			String min = range.getStringDefault(MIN, null);
			String max = range.getStringDefault(MAX, null);
			
			// Only the bounds are checked with isValid; the value goes straight to the
			// constructor.
			BigDecimal numberValue = new BigDecimal(currentValue);
			if (min != null) {
				if (!BigDecimal.isValid(min)) {
					return createStatus(range);
				}
				BigDecimal minimum = new BigDecimal(min);
				// Only a strictly smaller value fails: with min "1.5", the value "1.5" passes and
				// "1.4" fails.
				if (numberValue.compareTo(minimum) == -1) {
					return createStatus(range);
				}
			}
			if (max != null) {
				if (!BigDecimal.isValid(max)) {
					return createStatus(range);
				}
				BigDecimal maximum = new BigDecimal(max);
				// Only a strictly larger value fails, so both bounds are inclusive.
				if (numberValue.compareTo(maximum) == 1) {
					return createStatus(range);
				}
			}
		}
		return Status.OK_STATUS;
	}
	private IStatus createStatus(ConfigurationParameters range) {
		// Severity.valueOf throws IllegalArgumentException if the configured name is not a
		// Severity constant.
		String severity = range.getStringDefault(ValidatorConstants.SEVERITY, Severity.ERROR.name());
		String message = range.getStringDefault(ValidatorConstants.MESSAGE, "");// TODO NLS message //$NON-NLS-1$
		return new Status(Severity.valueOf(severity), message);
	}
}
