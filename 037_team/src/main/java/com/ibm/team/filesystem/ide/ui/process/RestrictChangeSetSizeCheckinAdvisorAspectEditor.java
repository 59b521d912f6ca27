/*
 * Adds a change-set size limit field to the component-scoped advisor editor and keeps it in step
 * with RestrictChangeSetSizeAdvisorConfig. Input is filtered by the positive integer verify
 * listener from the file size editor. Each accepted edit is written to the config and marks the
 * editor dirty, and validateState refuses a limit that is not positive.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.common.internal.process.config.ComponentScopedAdvisorConfig;
import com.ibm.team.filesystem.common.internal.process.config.RestrictChangeSetSizeAdvisorConfig;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RestrictChangeSetSizeCheckinAdvisorAspectEditor extends ComponentScopedAdvisorAspectEditor {

    @Override
    public void createControl(Composite parent, FormToolkit toolkit) {
        super.createControl(parent, toolkit);
        Composite changeSetSizeComposite = new Composite(parent, SWT.NONE);

        // Four columns, of which the label takes one and the text field two.
        GridLayoutFactory.fillDefaults().numColumns(4).applyTo(changeSetSizeComposite);

        Label changeSetSizeLimitLabel = toolkit.createLabel(changeSetSizeComposite,
                Messages.RestrictChangeSetSinceCheckinAdvisorAspectEditor_0);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).span(1, 1)
                .applyTo(changeSetSizeLimitLabel);

        final Text changeSetSizeLimit = toolkit.createText(changeSetSizeComposite, "", //$NON-NLS-1$
                SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER);
        // Width hint for nine digits, the most characters the verify listener lets through.
        int width = RestrictFileSizeCheckinAdvisorAspectEditor.calculateSizeForDigits(changeSetSizeLimit, 9);

        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(width, SWT.DEFAULT)
                .span(2, 1).applyTo(changeSetSizeLimit);

        changeSetSizeLimit.addVerifyListener(new RestrictFileSizeCheckinAdvisorAspectEditor.PositiveIntegerVerifyListener());
        // Empty text leaves the config unchanged, and text equal to the current value writes
        // nothing and leaves the dirty flag alone.
        changeSetSizeLimit.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String text = changeSetSizeLimit.getText();
                if (text.length() > 0
                        && !Integer.toString(getChangeSetSizeConfig().changeSetSizeLimit).equalsIgnoreCase(text)) {
                    getChangeSetSizeConfig().changeSetSizeLimit = Integer.parseInt(text);
                    setDirty(true);
                }
            }
        });

        int initialChangeSetSizeLimit = getChangeSetSizeConfig().changeSetSizeLimit;
        // Set after the listeners are attached; because the text equals the config value, the
        // modify listener does not mark the editor dirty.
        changeSetSizeLimit.setText(String.valueOf(initialChangeSetSizeLimit));
    }

    @Override
    protected boolean validateState() {
        int size = getChangeSetSizeConfig().changeSetSizeLimit;
        // signum yields -1, 0 or 1, so zero and negative limits are both rejected with a warning.
        if (Integer.signum(size) <= 0) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                    Messages.RestrictFileSizeCheckinAdvisorAspectEditor_VALIDATE_WARNING,
                    Messages.RestrictChangeSetSinceCheckinAdvisorAspectEditor_1);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected Class<? extends ComponentScopedAdvisorConfig> getConfigClass() {
        return RestrictChangeSetSizeAdvisorConfig.class;
    }

    /**
     * The cast relies on the config being of the class returned by getConfigClass.
     */
    private RestrictChangeSetSizeAdvisorConfig getChangeSetSizeConfig() {
        return (RestrictChangeSetSizeAdvisorConfig) getConfig();
    }

}
