/*
 * Binds a string attribute that must hold a 64-bit signed integer. Both conversions pass the text
 * through unchanged; all checking happens in a view validator registered by the constructor. The
 * validator first checks the integer format, then parses the text as a decimal and compares it
 * with the long bounds, so well-formed digit strings beyond the long range are still rejected.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.shared.common.BigDecimal;
import com.ibm.team.workitem.shared.common.NumberFormatException;
import com.ibm.team.workitem.web.ui.internal.DecimalFormat;
import com.ibm.team.workitem.web.ui.internal.IntegerFormat;

public class LongToStringBinder extends AttributeViewModelBinder<String, String> {

    /**
     * The long bounds are kept as text so they can be turned into BigDecimal values and compared
     * without overflowing a long.
     */
    private static final String MAX_VALUE = "9223372036854775807";
    private static final String MIN_VALUE = "-9223372036854775808";
    
    public LongToStringBinder() {
        addViewValidator(new IViewValidator<String>() {

            public IStatus validate(String viewValue) {
            
                try {
                    IntegerFormat format = new IntegerFormat();
                    if(!format.isValid(viewValue)){
                        return new Status(Severity.ERROR, "The value must be a long number.");
                    }
                    
                    DecimalFormat df = new DecimalFormat();
                    // Parsing as a decimal keeps out-of-range input representable; for example
                    // 9223372036854775808 parses, then exceeds MAX_VALUE by one and gets the error
                    // status.
                    BigDecimal parsedValue = df.parse(viewValue);
                    
                    boolean tooBig = (parsedValue.compareTo(new BigDecimal(LongToStringBinder.MAX_VALUE)) >= 1);
                    boolean tooSmall = (parsedValue.compareTo(new BigDecimal(LongToStringBinder.MIN_VALUE)) < 0);
                    if (tooBig || tooSmall)
                        return new Status(Severity.ERROR, "The value must be a long number.");
                    
                    
                    
                } catch (NumberFormatException e) {
                    // A parse failure gets the same message as a bad format or an out-of-range
                    // value.
                    return new Status(Severity.ERROR, "The value must be a long number.");
                }
                
                return Status.OK_STATUS;
            }
            
        });
    }

    /**
     * Identity in both directions, so the model holds the text exactly as entered.
     */
    @Override
    public String asViewValue(String attribute) {
        return attribute;
    }

    @Override
    public String asModelValue(String value) {
        return value;
    }

 
    
}
