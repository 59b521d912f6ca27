/*
 * A wizard page that asks for a build engine id and description and lets the user pick a build
 * engine template from the registry. Each edit or selection is written into the shared wizard
 * context and followed by a validate call, which keeps the error message, the page-complete flag
 * and the wizard buttons in step. The first time the page is shown with at least one usable
 * template, it loads the sorted templates, selects the first one and fills in a suggested id.
 * getNextPage returns null, so a double-click on a valid page goes straight to the finish path.
 */
package com.ibm.team.build.internal.ui.wizards.buildengine;

import com.ibm.team.build.common.buildengine.BuildEngineConfigurationRegistry;
import com.ibm.team.build.common.buildengine.IBuildEngineTemplate;
import com.ibm.team.build.common.model.IBuildConfigurationElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class BuildEngineTemplateSelectionPage extends WizardPage {
    /**
     * The context shared with the other wizard pages. It receives the selected template, the
     * engine id and the description as the user edits them.
     */
    protected final WizardContext fWizardContext;

    protected Text fBuildEngineIdText;
    protected Text fBuildDescriptionText;
    protected TableViewer fTableViewer;
    protected Composite fTemplateDescriptionComposite;
    protected Label fTemplateDescriptionLabel;
    /**
     * Becomes false only after templates were loaded successfully. If no usable template is found,
     * loading and name suggestion are tried again each time the page is shown.
     */
    private boolean fFirstShowing = true;

    public BuildEngineTemplateSelectionPage(WizardContext context) {
        super(BuildEngineTemplateSelectionPage.class.getName());
        this.fWizardContext= context;
        setTitle(Messages.BuildEngineTemplateSelectionPage_GENERAL_INFO_TITLE);
        setDescription(Messages.BuildEngineTemplateSelectionPage_GENERAL_INFO_DESC);
        // The page starts out incomplete, so Finish stays disabled until validate succeeds.
        setPageComplete(false);
    }

    public void createControl(Composite parent) {
        Composite container= createPageContent(parent);
        setControl(container);
        // The dialog font is applied after all the content is created, so every child control
        // picks it up.
        Dialog.applyDialogFont(container);
    }

    private Composite createPageContent(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        // A two-column grid puts labels on the left and text fields on the right. The table and
        // the description area span both columns.
        GridLayout gridLayout =  new GridLayout(2, false);
        page.setLayout(gridLayout);
        page.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label idLabel = new Label(page, SWT.NONE);
        idLabel.setText(Messages.BuildEngineTemplateSelectionPage_LABEL_BUILD_ID);
        fBuildEngineIdText = new Text(page, SWT.BORDER);
        fBuildEngineIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Each change to the id text revalidates the page and then copies the text into the
        // context's build engine.
        fBuildEngineIdText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                handleNameTextModified();
            }
        });

        Label descriptionLabel= new Label(page, SWT.NONE);
        descriptionLabel.setText(Messages.BuildEngineTemplateSelectionPage_LABEL_BUILD_DESCRIPTION);
        fBuildDescriptionText = new Text(page, SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        fBuildDescriptionText.setLayoutData(gridData);
        fBuildDescriptionText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                handleDescriptionTextModified();
            }
        });

        createBuildEngineTypeSelectionTable(page);

        return page;
    }

    private void createBuildEngineTypeSelectionTable(Composite parent) {
        // This first label has no text and acts as a spacer row across both columns.
        Label label = new Label(parent, SWT.NONE);
        GridData gridData = new GridData();
        gridData.horizontalSpan = 2;
        label.setLayoutData(gridData);

        label = new Label(parent, SWT.WRAP);
        label.setText(Messages.BuildEngineTemplateSelectionPage_LABEL_AVAILABLE_TEMPLATES);
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        label.setLayoutData(gridData);

        // SWT.SINGLE allows only one selected template, which handleSelectionChanged relies on
        // when it takes the first element.
        fTableViewer = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        gridData= new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 2;
        fTableViewer.getTable().setLayoutData(gridData);
        // ArrayContentProvider accepts the List passed to setInput in setVisible.
        fTableViewer.setContentProvider(new ArrayContentProvider());
        fTableViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
				return ((IBuildEngineTemplate)element).getName();
            }
        });

        // The template whose id is the string tested below is placed ahead of all others, and the
        // rest are ordered by name. For example, names Zeta and Alpha plus that template give that
        // template first, then Alpha, then Zeta.
        fTableViewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                IBuildEngineTemplate t1 = (IBuildEngineTemplate)e1;
                IBuildEngineTemplate t2 = (IBuildEngineTemplate)e2;
                if ("com.ibm.team.build.engine.jbe".equals(t1.getId())) //$NON-NLS-1$
                    return -1;
                if ("com.ibm.team.build.engine.jbe".equals(t2.getId())) //$NON-NLS-1$
                    return 1;
                // Uses the comparator that ViewerComparator provides for comparing the two display
                // names.
                return super.getComparator().compare(t1.getName(), t2.getName());
            };
        });

        fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleSelectionChanged();
            }
        });

        fTableViewer.addDoubleClickListener(getDoubleClickListener());

        fTemplateDescriptionComposite= new Composite(parent, SWT.NONE);
        // The description area spans both columns and grows horizontally but not vertically.
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fTemplateDescriptionComposite);
        GridLayoutFactory.fillDefaults().applyTo(fTemplateDescriptionComposite);
        Label descriptionTitle= new Label(fTemplateDescriptionComposite, SWT.NONE);
        descriptionTitle.setText(Messages.BuildEngineTemplateSelectionPage_TEMPLATE_DESCRIPTION_LABEL);
        descriptionTitle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        fTemplateDescriptionLabel= new Label(fTemplateDescriptionComposite, SWT.WRAP);
        // The width hint gives the wrapping label a width to wrap against, and the indent offsets
        // the text under its title.
        GridDataFactory.fillDefaults().indent(10, 0).grab(true, false).hint(300, SWT.DEFAULT).applyTo(fTemplateDescriptionLabel);
    }

    /**
     * Protected so that a subclass can replace what a double-click does.
     */
    protected IDoubleClickListener getDoubleClickListener() {
        return new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                handleDoubleClick();
            }
        };
    }

    /**
     * Does nothing unless the page validates. If there is a next page it moves there; otherwise it
     * finishes the wizard and closes the dialog only when the container is a WizardDialog and
     * finishing succeeds.
     */
    private void handleDoubleClick() {
        if (validate()) {
            IWizardPage nextPage= getNextPage();
            if (nextPage != null) {
                getContainer().showPage(nextPage);
            } else {
                if (getWizard().canFinish() && getWizard().performFinish()) {
                    if (getWizard().getContainer() instanceof WizardDialog) {
                        ((WizardDialog)getWizard().getContainer()).close();
                    }
                }
            }
        }
    }

    private void handleSelectionChanged() {
        // With an empty selection, the context keeps its earlier template and the page is only
        // revalidated.
        IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
        if (selection.size() > 0) {
            IBuildEngineTemplate template = (IBuildEngineTemplate)selection.getFirstElement();
            this.fWizardContext.setBuildEngineTemplate(template);
            String description = template.getDescription();
            // A null or empty template description is replaced with a placeholder message.
            if (description == null || description.length() == 0) {
                description = Messages.BuildEngineTemplateSelectionPage_NO_DESCRIPTION;
            }
            fTemplateDescriptionLabel.setText(description);
            // The parent is laid out again because the wrapped description can change height.
            fTemplateDescriptionComposite.getParent().layout(true);
        }
        validate();
    }

    private void handleNameTextModified() {
        // Validation runs first, but the id is copied into the context even when it is empty or a
        // duplicate.
        validate();
        this.fWizardContext.getBuildEngine().setId(fBuildEngineIdText.getText());
    }

    private void handleDescriptionTextModified() {
        // The description is trimmed before it is stored, while the id is stored exactly as typed.
        fWizardContext.getBuildEngine().setDescription(fBuildDescriptionText.getText().trim());
    }

    /**
     * Sets the error message and the page-complete flag together and refreshes the container
     * buttons. The boolean result lets handleDoubleClick decide whether to continue.
     */
    protected boolean validate() {
        String error= validateId();
        if (error != null) {
            setErrorMessage(error);
            setPageComplete(false);
            getContainer().updateButtons();
            return false;
        } else {
            setErrorMessage(null);
            setPageComplete(true);
            getContainer().updateButtons();
            return true;
        }
    }

    /**
     * Returns null when the id is acceptable. The empty check comes first, so an empty id reports
     * the missing-name error rather than the duplicate error.
     */
    private String validateId() {
        String engineId = fBuildEngineIdText.getText();
        if (engineId.length() < 1) {
            return Messages.BuildEngineTemplateSelectionPage_ERROR_NAME_MISSING;
        }

        if (fWizardContext.isExistingEngineId(engineId)) {
            return Messages.BuildEngineTemplateSelectionPage_DUPLICATE;
        }

        return null;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Runs only when the page becomes visible. Hiding the page changes nothing here.
        if (visible) {
            if (fFirstShowing) {
                List<IBuildEngineTemplate> templates = getValidTemplates();
                if (!templates.isEmpty()) {
                    fTableViewer.setInput(templates);
                    // Reads element 0 after setInput, so the comparator's order decides which
                    // template is selected by default.
                    IBuildEngineTemplate template = (IBuildEngineTemplate) fTableViewer.getElementAt(0);
                    fTableViewer.setSelection(new StructuredSelection(template));
                    this.fWizardContext.setBuildEngineTemplate(template);
                    fFirstShowing= false;
                    // The suggested name is requested only after the context has a template, and
                    // it is selected in the text field so typing replaces it.
                    String buildName = this.fWizardContext.getSuggestedBuildName();
                    fBuildEngineIdText.setText(buildName);
                    fBuildEngineIdText.setFocus();
                    fBuildEngineIdText.selectAll();

                    // Also update the build engine contained in the wizard context
                    this.fWizardContext.getBuildEngine().setId(buildName);
                }
                // The help context is registered on the first showing even when no templates were
                // loaded.
                PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpId());
            }
            // Revalidating on every showing brings the error message and buttons up to date with
            // the current id.
            validate();
        }
    }

    /**
     * Keeps, in registry order, only the templates whose configuration elements can all be
     * resolved.
     */
    protected List<IBuildEngineTemplate> getValidTemplates() {
        List<IBuildEngineTemplate> validTemplates = new ArrayList<IBuildEngineTemplate>();
        for (IBuildEngineTemplate template : BuildEngineConfigurationRegistry.getInstance().getBuildEngineTemplates()) {
            if (isValidTemplate(template))
                validTemplates.add(template);
        }
        return validTemplates;
    }

    /**
     * Returns false at the first element id the registry cannot resolve. A template with no
     * element ids counts as valid.
     */
    private boolean isValidTemplate(IBuildEngineTemplate template) {
        for (String elementId : template.getConfigurationElementIds()) {
            IBuildConfigurationElement element = BuildEngineConfigurationRegistry.getInstance().getBuildEngineConfigurationElement(elementId);
            if (element == null)
                return false;
        }
        return true;
    }

    public String getHelpId() {
        return "com.ibm.team.build.ui.wizard_enginetemplateselection"; //$NON-NLS-1$
    }

    public void performHelp() {
        PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpId());
    }

    /**
     * Returning null makes this the last page, which sends handleDoubleClick down the finish path.
     */
    public IWizardPage getNextPage() {
        return null;
    }
}
