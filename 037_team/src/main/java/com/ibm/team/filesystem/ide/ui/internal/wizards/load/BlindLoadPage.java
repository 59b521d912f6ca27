/*
 * Wizard page offering one radio button per load choice: five fixed load types, plus one button
 * for each wizard registered on the extraLoadWizards extension point. Fixed buttons carry their
 * Integer load type as data and extra buttons carry the wizard id String, so one shared selection
 * listener can tell them apart. Choosing a fixed button stores the load type in the shared
 * LoadWizardInput. Choosing an extra button instantiates that wizard and hands it to the input
 * with its id. createControl builds the buttons, sets them from the input's current state and only
 * then attaches listeners, and dispose detaches the page's property listener from the input.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class BlindLoadPage extends WizardPage implements IPropertyChangeListener {

    /**
     * extension point where extra load wizards are registered
     */
    final static String EXTRA_LOAD_WIZARDS_EP = "extraLoadWizards";

    /**
     * 'id' attribute of an ep extension
     */
    final static String EXTRA_LOAD_WIZARD_ID_ATTR = "id";

    /**
     * 'label' attribute of an ep extension
     */
    private final static String EXTRA_LOAD_WIZARD_LABEL_ATTR = "label";

    /**
     * 'default' attribute of an ep extension
     */
    final static String EXTRA_LOAD_WIZARD_DEFAULT = "default";

    /**
     * Radio buttons for the fixed load types; initControls and setVisible map each one to its
     * numeric load type, and the same numbers are stored as button data.
     */
    private Button roots;

    private Button projects;

    private Button browse;

    private Button loadRule;

    private Button sync;

    /**
     * array of extra buttons, one per registered extra load wizard. The
     * button data holds the id of the wizard.
     */
    private Button[] extra;

    /**
     * Shared input that the page reads its initial selection from and writes the user's choice
     * into; it also fires the property events this page listens for.
     */
    private final LoadWizardInput loadOp;

    public BlindLoadPage(LoadWizardInput loadOp) {
        super(BlindLoadPage.class.getName());
        this.loadOp = loadOp;
        setTitle(Messages.CheckoutSelectedWizard_7);
        setDescription(Messages.CheckoutSelectedWizard_9);
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        createButtons(composite);
        Dialog.applyDialogFont(composite);
        GridLayoutFactory.fillDefaults()
                .extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(composite, "com.ibm.team.filesystem.ide.ui.wizard_load"); //$NON-NLS-1$
        // initControls needs the buttons to exist and may call initExtraLoadWizard, which passes
        // getContainer() to the created wizard, so it runs after setControl and before listeners
        // are registered.
        setControl(composite);
        initControls();
        registerListeners();
    }

    private void createButtons(Composite composite) {
        Map<String, String> wizardInfos = getExtraWizardInformation();
        // The array is sized from the map, so there is one button per distinct id; these buttons
        // are added before the fixed ones, in HashMap iteration order, which is unspecified.
        extra = new Button[wizardInfos.size()];
        int i = 0;
        for (Map.Entry<String, String> wizard : wizardInfos.entrySet()) {
            Button wizardButton = new Button(composite, SWT.RADIO | SWT.WRAP);
            wizardButton.setText(wizard.getValue());
            wizardButton.setData(wizard.getKey());
            extra[i] = wizardButton;
            i++;
        }

        // the data of the predefined buttons is their load type
        projects = new Button(composite, SWT.RADIO | SWT.WRAP);
        projects.setText(Messages.CheckoutSelectedWizard_12);
        // Load types used by this page are 1 for projects, 2 for roots, 3 for browse, 6 for load
        // rule and 5 for sync; setVisible also handles 7 for an extra wizard.
        projects.setData(Integer.valueOf(1));

        roots = new Button(composite, SWT.RADIO | SWT.WRAP);
        roots.setText(Messages.CheckoutSelectedWizard_11);
        roots.setData(Integer.valueOf(2));

        browse = new Button(composite, SWT.RADIO | SWT.WRAP);
        browse.setText(Messages.CheckoutSelectedWizard_10);
        browse.setData(Integer.valueOf(3));

        loadRule = new Button(composite, SWT.RADIO | SWT.WRAP);
        loadRule.setText(Messages.CheckoutSelectedWizard_16);
        loadRule.setData(Integer.valueOf(6));

        sync = new Button(composite, SWT.RADIO | SWT.WRAP);
        sync.setText(Messages.BlindLoadPage_ReloadOutOfSync);
        sync.setData(Integer.valueOf(5));

    }

    /**
     * Maps id to label across every configuration element of every extension; if two elements
     * share an id, the label of the last one visited wins.
     */
    private Map<String, String> getExtraWizardInformation() {
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.team.filesystem.ide.ui", EXTRA_LOAD_WIZARDS_EP); //$NON-NLS-1$
        Map<String, String> infos = new HashMap<String, String>();
        for (IExtension extension : ep.getExtensions()) {
            for (IConfigurationElement ce : extension.getConfigurationElements()) {
                String id = ce.getAttribute(EXTRA_LOAD_WIZARD_ID_ATTR);
                String label = ce.getAttribute(EXTRA_LOAD_WIZARD_LABEL_ATTR);
                infos.put(id, label);
            }
        }
        return infos;
    }

    /**
     * Returns null if no element has a matching id or every matching element failed to
     * instantiate; the caller passes that null to setExtraWizard unchanged.
     */
    private IExtraLoadWizard initExtraLoadWizard(final String id) {
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.team.filesystem.ide.ui", EXTRA_LOAD_WIZARDS_EP); //$NON-NLS-1$
        for (IExtension extension : ep.getExtensions()) {
            for (IConfigurationElement ce : extension.getConfigurationElements()) {
                try {
                    // The class is instantiated before the id is compared, so each element visited
                    // up to the match is created. A failure on any of them is logged, and the scan
                    // goes on instead of aborting.
                    final IExtraLoadWizard wizard = (IExtraLoadWizard) ce.createExecutableExtension("class");
                    if (!id.equals(ce.getAttribute(EXTRA_LOAD_WIZARD_ID_ATTR))) {
                        continue;
                    }
                    // The wizard receives the shared input and this page's container before
                    // addPages runs, so its pages are created with both already set.
                    wizard.setLoadWizardInput(loadOp);
                    wizard.setContainer(getContainer());
                    wizard.addPages();
                    return wizard;
                } catch (CoreException e) {
                    // will immediately log but continue as we might find others
                    StatusUtil.log(e.getStatus());
                } catch (ClassCastException e) {
                    // something wrong in the specification: log an appropriate
                    // message
                    StatusUtil.log("com.ibm.team.filesystem.ide.ui", e.getMessage(), e); //$NON-NLS-1$
                }
            }
        }
        // indicate failure
        return null;
    }

    private void registerListeners() {
        loadOp.addPropertyChangeListener(this);

        // predefined buttons
        SelectionListener listener = new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {/* ignore */
            }

            public void widgetSelected(SelectionEvent e) {
                Button source = (Button) e.getSource();
                Object data = source.getData();

                // Radio buttons also send a selection event when they are turned off, so the
                // getSelection check ignores the button being deselected. Integer data marks a
                // fixed load type and String data marks an extra wizard id.
                if (source.getSelection() && data instanceof Integer) {
                    // predefined button
                    loadOp.setLoadType((Integer) data);
                } else if (source.getSelection() && data instanceof String) {
                    // instantiate the appropriate wizard
                    IExtraLoadWizard wizard = initExtraLoadWizard((String) data);
                    // A new wizard instance is created each time an extra button is selected, even
                    // if the same id was chosen before.
                    loadOp.setExtraWizard(wizard, (String) data);
                }

                // Runs for every event, including deselection, so the container's buttons are
                // refreshed after each change of choice.
                getContainer().updateButtons();
            }

        };
        roots.addSelectionListener(listener);
        projects.addSelectionListener(listener);
        browse.addSelectionListener(listener);
        loadRule.addSelectionListener(listener);
        sync.addSelectionListener(listener);
        for (Button wizardButton : extra) {
            wizardButton.addSelectionListener(listener);
        }
    }

    @Override
    public void dispose() {
        // Detaching the listener stops the shared input from calling updateButtons through a page
        // that is already disposed.
        loadOp.removePropertyChangeListener(this);
        super.dispose();
    }

    private void initControls() {
        // At most one fixed button is selected: the one whose number equals the stored load type.
        // A type such as 7 selects none of the five.
        projects.setSelection(loadOp.getLoadType() == 1);
        roots.setSelection(loadOp.getLoadType() == 2);
        browse.setSelection(loadOp.getLoadType() == 3);
        loadRule.setSelection(loadOp.getLoadType() == 6);
        sync.setSelection(loadOp.getLoadType() == 5);

        for (int i = 0; i < extra.length; i++) {
            // The button data is the id String, so calling equals on it returns false rather than
            // failing when the current extra wizard id is null.
            extra[i].setSelection(extra[i].getData().equals(loadOp.getCurrentExtraLoadWizardId()));
            if (extra[i].getSelection()) {
                // the wizard was implicitly selected so we have to trick it
                // into initializing again
                IExtraLoadWizard wizard = initExtraLoadWizard(loadOp.getCurrentExtraLoadWizardId());
                loadOp.setExtraWizard(wizard, (String) extra[i].getData());
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Focus follows the stored load type. Type 7 focuses the extra button whose id matches
            // the current extra wizard, and any unlisted type, such as 4, falls back to the
            // projects button.
            switch (loadOp.getLoadType()) {
            case 1:
                projects.setFocus();
                break;
            case 2:
                roots.setFocus();
                break;
            case 3:
                browse.setFocus();
                break;
            case 5:
                sync.setFocus();
                break;
            case 6:
                loadRule.setFocus();
                break;
            case 7:
                // extra load wizard
                for (int i = 0; i < extra.length; i++) {
                    if (extra[i].getData().equals(loadOp.getCurrentExtraLoadWizardId())) {
                        extra[i].setFocus();
                    }
                }
                break;
            default:
                // set default focus
                projects.setFocus();
                break;
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only the load type property triggers a refresh of the wizard buttons; any other property
        // fired by the shared input is ignored.
        if (event.getProperty().equals("com.ibm.team.filesystem.ide.ui.LoadTypeProperty")) { //$NON-NLS-1$
            getContainer().updateButtons();
        }
    }

}
