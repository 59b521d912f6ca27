/*
 * Adds a maximum file size field, followed by a unit label, to the component-scoped advisor editor
 * and keeps it in step with RestrictFileSizeAdvisorConfig. The nested verify listener and the
 * digit-width helper are also used by the change-set size editor. Typed text is filtered to
 * positive integers of up to nine digits. Accepted edits update the config and mark the editor
 * dirty, and validateState blocks a limit that is not positive.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.common.internal.process.config.ComponentScopedAdvisorConfig;
import com.ibm.team.filesystem.common.internal.process.config.RestrictFileSizeAdvisorConfig;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RestrictFileSizeCheckinAdvisorAspectEditor extends ComponentScopedAdvisorAspectEditor {

    /**
     * Accepts an edit only if the text it would produce is empty or a positive integer of at most
     * nine characters with no leading zero; empty stays allowed so the field can be cleared while
     * typing.
     */
    public static final class PositiveIntegerVerifyListener implements VerifyListener {
        public void verifyText(VerifyEvent e) {
            e.doit = true;

            String oldTextValue = ((Text) e.widget).getText();
            // Splices the inserted text over the replaced range, e.g. old "123", start 1, end 2,
            // text "9" gives "193".
            String newTextValue = new StringBuilder(oldTextValue.substring(0, e.start)).append(e.text)
                    .append(oldTextValue.substring(e.end)).toString();

            // At most nine digits keeps the value below Integer.MAX_VALUE, so parseInt cannot
            // overflow; 999999999 is the largest accepted.
            if (newTextValue.length() > 9) {
                e.doit = false;
                return;
            } else if (!newTextValue.isEmpty()) {

                int newValue;
                try {
                    // Non-numeric results such as "12a" or "-" fail here and the edit is refused.
                    newValue = Integer.parseInt(newTextValue);
                } catch (NumberFormatException e1) {
                    e.doit = false;
                    return;
                }

                // "0" fails the positive check, while "05" parses to 5 but is refused by the
                // leading-zero check.
                if (newValue <= 0) {
                    e.doit = false;
                    return;
                } else if (newTextValue.startsWith("0")) { //$NON-NLS-1$
                    e.doit = false;
                    return;
                }

            }
        }
    }

    /**
     * Measures with a temporary GC that is disposed right after reading its font metrics; the
     * result is average character width times digits, e.g. 7 pixels times 9 gives 63.
     */
    public static int calculateSizeForDigits(Text testWidget, int digits) {
        GC gc = new GC(testWidget);
        FontMetrics fm = gc.getFontMetrics();
        gc.dispose();
        int width = fm.getAverageCharWidth() * digits;
        return width;

    }

    @Override
    protected boolean validateState() {
        int fileSizeLimit = getFileSizeConfig().fileSizeLimit;
        // Zero or negative limits are refused with a warning dialog on the active shell.
        if (fileSizeLimit <= 0) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                    Messages.RestrictFileSizeCheckinAdvisorAspectEditor_VALIDATE_WARNING,
                    Messages.RestrictFileSizeCheckinAdvisorAspectEditor_INVALID_SIZE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void createControl(Composite parent, FormToolkit toolkit) {
        super.createControl(parent, toolkit);

        Composite fileSizeComposite = new Composite(parent, SWT.NONE);

        // Four columns: label, text field spanning two, and the unit label.
        GridLayoutFactory.fillDefaults().numColumns(4).applyTo(fileSizeComposite);

        Label fileSizeLimitLabel = toolkit.createLabel(fileSizeComposite,
                Messages.RestrictFileSizeCheckinAdvisorAspectEditor_LABEL_MAX_FILE_SIZE);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).span(1, 1)
                .applyTo(fileSizeLimitLabel);

        final Text fileSizeLimit = toolkit.createText(fileSizeComposite, "", //$NON-NLS-1$
                SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER);

        int width = calculateSizeForDigits(fileSizeLimit, 9);

        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(width, SWT.DEFAULT).span(2, 1)
                .applyTo(fileSizeLimit);

        fileSizeLimit.addVerifyListener(new PositiveIntegerVerifyListener());
        // Empty text keeps the config value; only a number different from the stored one is
        // written and marks the editor dirty.
        fileSizeLimit.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String text = fileSizeLimit.getText();
                if (text.length() > 0
                        && !Integer.toString(getFileSizeConfig().fileSizeLimit).equalsIgnoreCase(text)) {
                    getFileSizeConfig().fileSizeLimit = Integer.parseInt(text);
                    setDirty(true);
                }
            }
        });
        // Set after the listeners are attached; the text matches the config, so this does not mark
        // the editor dirty.
        fileSizeLimit.setText(String.valueOf(getFileSizeConfig().fileSizeLimit));

        Label labelMB = toolkit.createLabel(fileSizeComposite,
                Messages.RestrictFileSizeCheckinAdvisorAspectEditor_LABEL_MB, SWT.CENTER);

        GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).span(1, 1).applyTo(labelMB);

    }

    @Override
    protected Class<? extends ComponentScopedAdvisorConfig> getConfigClass() {
        return RestrictFileSizeAdvisorConfig.class;
    }

    /**
     * The cast relies on the config being of the class returned by getConfigClass.
     */
    private RestrictFileSizeAdvisorConfig getFileSizeConfig() {
        return (RestrictFileSizeAdvisorConfig) getConfig();
    }

}
