/*
 * Wizard page that offers a radio choice between loading locally and the extra load wizards
 * registered through the file system UI extension point. createControl builds one radio button per
 * registered wizard, with the wizard id as the button's data, then adds the local-load button, and
 * initControls selects the first wizard button. getSelectedExtraWizardId reads the choice back:
 * null for the local load, otherwise the id held by the selected button. Changes to the load type
 * property make the container recheck its buttons.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.IExtraLoadWizard;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class BlindLoadPage extends WizardPage implements IPropertyChangeListener {
    private Button eclipseWks;
    private Button[] extra;

    public String getSelectedExtraWizardId() {
        // The local choice is checked first, so it wins over any extra button.
        if (eclipseWks.getSelection()) return null; // no extra
        for (final Button b : extra) {
            if (b.getSelection()) {
                final Object data = b.getData();
                // Only String data counts as a wizard id, so a selected button without one is
                // skipped.
                if (data instanceof String) {
                    return (String) b.getData();
                }
            }
        }
        return null;
    }

    public BlindLoadPage() {
        // The class name serves as the page name.
        super(BlindLoadPage.class.getName());
        setTitle(Messages.SparseLoadWizard_BlindLoadPage_Title);
        setDescription(Messages.SparseLoadWizard_BlindLoadPage_Description);
    }

    /**
     * Create the control that lets the user choose between the extra load wizards and a local load.
     */
    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        createButtons(composite);
        Dialog.applyDialogFont(composite);
        // The layout is generated after the buttons exist, so every button already created is
        // placed in the grid.
        GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);

        setControl(composite);
        initControls();
    }

    /**
     * Create the buttons.
     * 
     * @param composite
     */
    private void createButtons(Composite composite) {
        final Map<String, String> wizardInfos = getExtraLoadWizardInformations(true);
        // The array is sized from the map, so each entry gets exactly one slot. Buttons follow
        // HashMap iteration order, not registration order.
        extra = new Button[wizardInfos.size()];
        int i = 0;
        for (final Map.Entry<String, String> wizard : wizardInfos.entrySet()) {
            final Button wizardButton = new Button(composite, SWT.RADIO | SWT.WRAP);
            wizardButton.setText(wizard.getValue());
            wizardButton.setData(wizard.getKey());
            extra[i] = wizardButton;
            i++;
        }
        eclipseWks = new Button(composite, SWT.RADIO | SWT.WRAP);
        eclipseWks.setText(Messages.SparseLoadWizard_BlindLoadPage_Load_Locally);
        eclipseWks.setData(1); // non-String data: not an extra load wizard id
        eclipseWks.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // SWT radio buttons send a selection event both when they gain and when they lose
                // selection. So the page is complete while the local load is chosen and becomes
                // incomplete once an extra wizard is picked.
                setPageComplete(eclipseWks.getSelection());
            }
        });
    }

    /**
     * Returns a map of the available extra load wizards' labels indexed by their ids.
     * 
     * @return The information on all extra load wizards defined through the <b>extraLoadWizards</b> extension point
     */
    protected static Map<String, String> getExtraLoadWizardInformations(boolean canLoadFilesNeeded) {
        final IExtensionPoint ep =
                Platform.getExtensionRegistry().getExtensionPoint(FILESYSTEM_IDE_UI_PLUGIN_ID, EXTRA_LOAD_WIZARDS_EP);

        final Map<String, String> infos = new HashMap<String, String>();
        for (IExtension extension : ep.getExtensions()) {
            for (IConfigurationElement configElement : extension.getConfigurationElements()) {
                // When canLoadFilesNeeded is set, each wizard class is instantiated only to ask
                // canLoadFiles.
                if (canLoadFilesNeeded) {
                    try {
                        final IExtraLoadWizard wizard =
                                (IExtraLoadWizard) configElement.createExecutableExtension("class");
                        if (!wizard.canLoadFiles()) {
                            // This break leaves the inner loop. A wizard that cannot load files is
                            // not listed, and neither are the later elements of the same
                            // extension.
                            break;
                        }
                    } catch (CoreException e) {
                        // If the wizard cannot be created or cast, the error is logged and the
                        // element is still listed below.
                        MetadataUIPlugin.log(e.getStatus());
                    } catch (ClassCastException e) {
                        MetadataUIPlugin.log(e.getMessage(), e);
                    }
                }
                // Entries are keyed by id, so a later element with the same id replaces the label
                // of the earlier one.
                infos.put(configElement.getAttribute(EXTRA_LOAD_WIZARD_ID_ATTR),
                        configElement.getAttribute(EXTRA_LOAD_WIZARD_LABEL_ATTR));
            }
        }
        return infos;
    }

    /**
     * Dispose of the UI resources.
     * 
     * @see org.eclipse.jface.wizard.WizardPage#dispose()
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public boolean canFlipToNextPage() {
        // Next is allowed whenever a next page exists, whatever the completion state.
        if (getNextPage() != null) return true;
        return false;
    }

    private void initControls() {
        eclipseWks.setSelection(false);

        // The initial choice is the first button built from the map rather than the local load.
        // Setting it in code sends no selection event.
        extra[0].setSelection(true);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only the load type property matters here. updateButtons makes the container query
        // canFlipToNextPage and page completion again.
        if (event.getProperty().equals("com.ibm.team.filesystem.ide.ui.LoadTypeProperty")) {
            getContainer().updateButtons();
        }
    }

    static final String FILESYSTEM_IDE_UI_PLUGIN_ID = "com.ibm.team.filesystem.ide.ui";
    static final String EXTRA_LOAD_WIZARDS_EP = "extraLoadWizards";

    static final String EXTRA_LOAD_WIZARD_ID_ATTR = "id";
    static final String EXTRA_LOAD_WIZARD_LABEL_ATTR = "label";
}
