/*
 * Binds an integer attribute to a text field: text is checked by a view validator and parsed with
 * the shared IntegerFormat, while integers are shown through dojo number formatting with no
 * decimal places.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.jdojo.base.number;
import com.ibm.jdojo.lang.Console;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.shared.common.BigDecimal;
import com.ibm.team.workitem.web.ui.internal.DecimalFormat;
import com.ibm.team.workitem.web.ui.internal.IntegerFormat;

public class IntegerToStringBinder extends AttributeViewModelBinder<String, Integer> {

	public static final IntegerFormat FORMAT = new IntegerFormat();
	/**
	 * Bounds of a 32-bit signed int, kept as strings so the range check runs on BigDecimal and
	 * cannot overflow.
	 */
	private static final String MAX_VALUE = "2147483647";
	private static final String MIN_VALUE = "-2147483648";

	public IntegerToStringBinder() {
		super();
		addViewValidator(new IViewValidator<String>() {
			@Override
			public IStatus validate(String viewValue) {
				// Check the format of the value before checking if it's out of range.
				try {
					// Format is checked before range: text that passes is parsed as a decimal and
					// rejected when outside the int bounds, e.g. "2147483648" compares greater
					// than MAX_VALUE and fails, while "2147483647" itself is accepted.
					if (!FORMAT.isValid(viewValue)) {
						String errorMessage = "The value must be an integer number.";
						return new Status(Severity.ERROR, errorMessage);				
					} else {					
						DecimalFormat df = new DecimalFormat();
						BigDecimal decimal = df.parse(viewValue);
						boolean moreThanMax = decimal.compareTo(new BigDecimal(MAX_VALUE)) >= 1;
						boolean lessThanMin = decimal.compareTo(new BigDecimal(MIN_VALUE)) < 0;
						
						if (moreThanMax || lessThanMin) {
							String errorMessage = "The value must be an integer number.";
							return new Status(Severity.ERROR, errorMessage);				
						}
					}
				} catch (com.ibm.team.workitem.shared.common.NumberFormatException e) {
					// A parse failure is logged to the console and reported with the same message
					// as the other failures.
					Console.log(e);
					String errorMessage = "The value must be an integer number.";
					return new Status(Severity.ERROR, errorMessage);				
				}
				
				
				return Status.OK_STATUS;
			}
		});
	}
	
	@Override
	public String asViewValue(Integer input) {
		// A null integer logs an error and is shown as an empty string instead of being formatted.
		if (input == null) {
			Console.error("Attempted to transform a null integer into a string. Application logic error");
			return "";
		}
		number.FormatOptions formatOptions = new number.FormatOptions();
		formatOptions.places = 0;
		return number.format(input, formatOptions); 
	}
	
	@Override
	public Integer asModelValue(String value) {
		return FORMAT.parse(value);
	}
}
