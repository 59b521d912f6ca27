/*
 * Rejects an edit in a Text field when the text it would produce does not parse as the configured
 * number class. The pending text is rebuilt from the current text and the event range. A parse
 * failure cancels the event.
 */
package com.ibm.team.workitem.rcp.ui.internal.util;

import java.math.BigDecimal;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Verify listener that checks entered numbers are of the corrent type.
 */
public class NumberVerifyListener implements VerifyListener {
    private final Class<? extends Number> fClass;
    
    public NumberVerifyListener(Class<? extends Number> clazz) {
        fClass = clazz;
    }
    
    public void verifyText(VerifyEvent event) {
        try {
            Text numberText = (Text) event.widget;
            String currentText = numberText.getText();
            // Create a string that would be created by the event
            String newText = new StringBuilder(currentText.substring(0, event.start)).append(event.text)
                    .append(currentText.substring(event.end)).toString();
            // Empty text is let through so the field can be cleared.
            if (newText.length() > 0) {
                // A single character gets a trailing zero so partial input can be typed: "-" is
                // checked as "-0" and "5" as "50", both of which parse.
                if (newText.length() == 1)
                    newText = new StringBuilder(newText).append("0").toString(); //$NON-NLS-1$
                if (Long.class == fClass) {
                    Long.parseLong(newText);
                } else if (Integer.class == fClass) {
                    Integer.parseInt(newText);
                } else if (BigDecimal.class == fClass) {
                    new BigDecimal(newText);
                } else if (Short.class == fClass) {
                    Short.parseShort(newText);
                } else if (Double.class == fClass) {
                    Double.parseDouble(newText);
                } else if (Float.class == fClass) {
                    Float.parseFloat(newText);
                }
            }
        } catch (NumberFormatException e) {
            // Values out of range also land here, since the parse methods throw for them; for
            // example, an Integer field rejects "99999999999".
            event.doit = false;
        }
    }
}
