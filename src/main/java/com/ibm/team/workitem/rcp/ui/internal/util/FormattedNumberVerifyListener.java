package com.ibm.team.workitem.rcp.ui.internal.util;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Verify listener that checks the format of entered numbers.
 */
public class FormattedNumberVerifyListener implements VerifyListener {
    private final NumberFormat fFormat;

    public FormattedNumberVerifyListener(NumberFormat format) {
        fFormat = format;
    }

    public void verifyText (VerifyEvent event) {
        Text numberText = (Text) event.widget;
        String currentText = numberText.getText();
        // Create a string that would be created by the event
        String newText = new StringBuilder(currentText.substring(0, event.start)).append(event.text).append(currentText.substring(event.end)).toString();

        ParsePosition parsePosition = new ParsePosition(0);
        // HACK : Pretend the string ends with zero, so the full input string is always consumed by the parser
        //        otherwise "12abc" would be retuned as valid 12. Even though it is valid, we don't want
        //        to hit this for every key entry so only the hack display value is accepted.
        Object nr = fFormat.parseObject(new StringBuilder(newText).append("0").toString(), parsePosition); //$NON-NLS-1$
        // The edit is rejected if parsing fails or stops before the end of the edited text. The
        // appended "0" lets partial input such as "-" or "1." parse as "-0" or "1.0", and it lets
        // empty text pass.
        if (nr == null || parsePosition.getIndex() < newText.length()) {
            event.doit = false;
        }
        // End of HACK
    }
}
