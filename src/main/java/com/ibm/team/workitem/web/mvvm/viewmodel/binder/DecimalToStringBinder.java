/*
 * Binds a decimal attribute to a text field, formatting and parsing through
 * DecimalAttributeType.FORMAT. The constructor registers a view validator, and convert and render
 * expose the same two conversions through the converter and renderer interfaces, with convert
 * checking validity before parsing.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.ui.views.controller.ConvertException;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IConverter;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IRenderer;
import com.ibm.team.workitem.shared.common.BigDecimal;
import com.ibm.team.workitem.web.internal.model.types.DecimalAttributeType;

public class DecimalToStringBinder extends AttributeViewModelBinder<String, BigDecimal> implements IRenderer<BigDecimal, String>, IConverter<String, BigDecimal> {

	public DecimalToStringBinder() {
		super();
		// Text counts as valid only if FORMAT.parse does not throw and FORMAT.isValid also accepts
		// it; both failure paths give the same error status.
		addViewValidator(new IViewValidator<String>() {
			@Override
			public IStatus validate(String value) {
				IStatus status = Status.OK_STATUS;
				
				// Catch exceptions to indicate that this was an invalid big decimal
				try {
					@SuppressWarnings("unused")
					BigDecimal decimal = DecimalAttributeType.FORMAT.parse(value);
					if (!DecimalAttributeType.FORMAT.isValid(value)) {
						String message = "The value must be a decimal number. The number cannot have more than 24 significant digits and more than 4 fraction digits";
						status = new Status(Severity.ERROR, message);
					}
				} catch (com.ibm.team.workitem.shared.common.NumberFormatException e) {
					String message = "The value must be a decimal number. The number cannot have more than 24 significant digits and more than 4 fraction digits";
					status = new Status(Severity.ERROR, message);
				}
				
				return status != null ? status : Status.OK_STATUS;
			}			
		});
	}
	
	@Override
	public String asViewValue(BigDecimal input) {
		// A null decimal is shown as an empty string rather than being passed to the formatter.
		return (input == null) ? "" : DecimalAttributeType.FORMAT.format(input);
	}
	
	@Override
	public BigDecimal asModelValue(String value) {
		return DecimalAttributeType.FORMAT.parse(value);
	}

	/**
	 * Implements IConverter.convert to perform a string-to-decimal conversion.
	 * @param t
	 * @return
	 * @throws ConvertException
	 */
	@Override
	public BigDecimal convert(String t) throws ConvertException {
		// Invalid text raises ConvertException carrying the status message, so asModelValue is
		// reached only when isViewValid reports OK.
		IStatus status = this.isViewValid(t);
		if (!status.isOK()) {
			throw new ConvertException(status.getMessage());
		} else {
			return this.asModelValue(t);
		}
	}

	@Override
	public String render(BigDecimal n) {
		return this.asViewValue(n);
	}
}
