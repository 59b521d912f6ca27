/*
 * Wizard page that lists the available sample setup definitions and stores the chosen one in the
 * shared setup context. Each time the page becomes visible it reloads the list from the definition
 * registry. It then reselects the context's earlier choice if that is still listed, or else the
 * first row. Every selection change writes the choice to the context, updates the description box
 * and sets whether the page is complete. When the repository is not logged in, or no definitions
 * exist, the table shows a single message string that never counts as a definition. Opening a row
 * finishes the wizard directly.
 */
package com.ibm.team.apt.setup.ui.internal.wizard;

import com.ibm.team.foundation.setup.client.internal.registry.ProjectSetupDefinition;
import com.ibm.team.foundation.setup.client.internal.registry.ProjectSetupDefinitionRegistry;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page to select a sample project setup.
 * 
 */
public class SampleSetupSelectionWizardPage extends WizardPage {

    private SampleRepositorySetupContext fContext;
    private TableViewer fViewer;
    /**
     * Package-visible manager built on the shared JFace resources and disposed along with the
     * page.
     */
    ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    private Text fDescriptionText;

    protected SampleSetupSelectionWizardPage(SampleRepositorySetupContext context) {
        super("com.ibm.team.apt.setup.ui.internal.wizard.sampleSelection", Messages.SampleSetupSelectionWizardPage_TITLE, SetupUIPlugin.WIZARD_BANNER); //$NON-NLS-1$
        fContext= context;
        setDescription(Messages.SampleSetupSelectionWizardPage_DESCRIPTION);
    }

    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        
        Composite container = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(container);

        Label label = new Label(container, SWT.NONE);
        label.setText(Messages.SampleSetupSelectionWizardPage_EXAMPLE_LIST_LABEL);
        
        // Single selection, so updateSelection only has to look at the first element.
        fViewer = new TableViewer(container, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fViewer.getControl());
        fViewer.setContentProvider(new SimpleContentProvider());
        fViewer.setSorter(new ViewerSorter());
        // Rows are either definitions, shown by name, or a single message string shown as it is.
        fViewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                if (element instanceof ProjectSetupDefinition) {
                    return ((ProjectSetupDefinition) element).getName();
                } else if (element instanceof String) {
                    return (String) element;
                } else {
                    return ""; //$NON-NLS-1$
                }
            }
        });
        
        fViewer.addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                // Finishes only inside a WizardDialog and only when the wizard can finish; the
                // dialog is closed even if performFinish throws.
                IWizardContainer container = getContainer();
                if (container instanceof WizardDialog) {
                    WizardDialog dialog = (WizardDialog) container;
                    if (getWizard().canFinish()) {
                        try {
                            getWizard().performFinish();
                        } finally {
                            dialog.close();
                        }
                    }
                }
            }
        });
        
        fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateSelection((IStructuredSelection) event.getSelection());
            }
        });
        
        Label descTitle = new Label(container, SWT.LEFT);
        descTitle.setText(Messages.SampleSetupSelectionWizardPage_DESCRIPTION_BOX_LABEL);
        
        fDescriptionText = new Text(container, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, convertHeightInCharsToPixels(8)).applyTo(fDescriptionText);
        
        // Starts incomplete; only selecting a definition in updateSelection makes the page
        // complete.
        setPageComplete(false);
        setControl(container);
        Dialog.applyDialogFont(container);
    }
    
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Recomputed every time the page is shown, not once at creation, so the list reflects
            // the context's repository at that moment.
            computeAvailableSetupDefinitions();
        }
        super.setVisible(visible);
    }
    
    private void computeAvailableSetupDefinitions() {
        setErrorMessage(null);
        // The context must already hold a repository; its login state decides between the list and
        // a message row.
        ITeamRepository teamRepository = fContext.getTeamRepository();
        if (teamRepository.loggedIn()) {
            Collection<String> availableSetupDefinitions = ProjectSetupDefinitionRegistry.getAvailableSetupDefinitions();
            List<ProjectSetupDefinition> setupDefinitions = new ArrayList<ProjectSetupDefinition>();
            
            for (String definitionId : availableSetupDefinitions) {
                // Each registered id is turned into its definition; the viewer's sorter then
                // orders the rows by label.
                setupDefinitions.add(ProjectSetupDefinitionRegistry.getSetupDefinition(definitionId));
            }            
            if (setupDefinitions.size() == 0) {
                // A string input shows as a single row through SimpleContentProvider, with an
                // information message above the table.
                fViewer.setInput(Messages.SampleSetupSelectionWizardPage_ERROR_NO_EXAMPLES_FOUND);
                setMessage(Messages.SampleSetupSelectionWizardPage_ERROR_NO_EXAMPLES_FOUND_MESSAGE, INFORMATION);
                return;
            } else {
                // Clears a no-examples message left over from an earlier showing.
                setMessage(null, NONE);
            }
    
            fViewer.setInput(setupDefinitions);
    
            ProjectSetupDefinition setupDefinition = fContext.getSetupDefinition();
            // contains uses equals, so an earlier choice is reselected only if the registry
            // returns an equal object.
            if (setupDefinition != null && setupDefinitions.contains(setupDefinition)) {
                fViewer.setSelection(new StructuredSelection(setupDefinition));
                return;
            }
            /* no previous state, or that's no longer visible */
            fViewer.setSelection(new StructuredSelection(fViewer.getElementAt(0)));
        } else {
            // Not logged in: only the message row is shown, and no page message is set.
            fViewer.setInput(Messages.SampleSetupSelectionWizardPage_ERROR_NOT_LOGGED_IN);
        }
    }

    @Override
    public void dispose() {
        // Releases anything made through the local manager before the page itself is disposed.
        fResourceManager.dispose();
        super.dispose();
    }
    
    private void updateSelection(IStructuredSelection selection) {
        ProjectSetupDefinition setupDescription = null;
        
        if (selection != null) {
            Object selectedObject= selection.getFirstElement();
            if (selectedObject instanceof ProjectSetupDefinition) {
                setupDescription= (ProjectSetupDefinition) selectedObject;
            }
        }
        
        // A message row or an empty selection stores null, which clears the context's choice and
        // makes the page incomplete.
        fContext.setSetupDefinition(setupDescription);
        setPageComplete(setupDescription != null);
        fDescriptionText.setText(setupDescription != null ? setupDescription.getDescription() : ""); //$NON-NLS-1$
    }
    
    private static class SimpleContentProvider implements IStructuredContentProvider {

        public Object[] getElements(Object inputElement) {
            // A collection gives its elements; any other input, such as a message string, becomes
            // a single element.
            if (inputElement instanceof Collection) {
                return ((Collection) inputElement).toArray();
            }
            return new Object[] { inputElement };
        }
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
        public void dispose() {
        }
    }
    

}
