package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Checkbox section to select whether the Jazz sync engine should be started later
 * instead of as a part of this operation
 */
public class StartJBELaterCheckboxPart {

    /**
     * Selection checkbox
     */
    private final Button m_button;

    /**
     * Creates the checkbox section
     *
     * @param userGroup {@link Composite} to use as a
     * parent for this section
     * @param formToolkit toolkit to use for creating the widget
     * @param bDefaultValue default value to initialize the button
     */
    public StartJBELaterCheckboxPart(final Composite userGroup, final FormToolkit formToolkit,
        boolean bDefaultValue) {
        m_button =
            formToolkit.createButton(userGroup, Messages.JazzWorkspaceNamePage_START_JAZZ_SYNC_ENGINE_LATER_CHECKBOX,
                SWT.CHECK);
        // In SWT, setSelection does not fire a selection event, so listeners added later are not
        // told about this initial value. Callers must read it with getSelection.
        m_button.setSelection(bDefaultValue);
        m_button.setToolTipText(Messages.JazzWorkspaceNamePage_START_JAZZ_SYNC_ENGINE_LATER_TOOLTIP);
    }

    /**
     * Returns the underlying checkbox button
     *
     * @return checkbox button
     */
    public Button getButton() {
        // The part keeps no separate state, so the button's selection is the only record of the
        // choice.
        return m_button;
    }
    
}
