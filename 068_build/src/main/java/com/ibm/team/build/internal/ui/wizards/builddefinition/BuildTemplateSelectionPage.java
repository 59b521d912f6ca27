/*
 * Collects a build definition id and description and lets the user pick one template from a sorted
 * single-selection table. Each edit or selection writes into the shared WizardContext and then
 * calls validate, which sets the error message and page completion and refreshes the wizard
 * buttons. The table is filled lazily in setVisible, from templates that pass getValidTemplates,
 * and its first sorted entry is preselected along with a suggested id. getNextPage picks the
 * following page from the context's pre-build, post-build and unspecified element id lists, and a
 * double-click jumps there only when validation passes.
 */
package com.ibm.team.build.internal.ui.wizards.builddefinition;

import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.internal.common.builddefinition.BuildDefinitionTemplateExtension;
import com.ibm.team.build.internal.ui.helper.EnterpriseHelper;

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

/**
 * An UI page which allow you to select a build template to create build
 * definition from.
 * 
 */

public class BuildTemplateSelectionPage extends WizardPage {
    /**
     * Shared with the other wizard pages; this page stores the chosen template, id and description
     * in it.
     */
    protected final WizardContext fWizardContext;
    protected Text fBuildDefinitionIdText;
    protected Text fBuildDescriptionText;
    protected TableViewer fTableViewer;
    protected Composite fTemplateDescriptionComposite;
    protected Label fTemplateDescriptionLabel;
    /**
     * Stays true until a non-empty template list has been loaded, so when no template is valid
     * every later showing tries loading again.
     */
    private boolean fFirstShowing = true;

    /**
     * Constructs a BuildTemplateSelectionPage object.
     * 
     * @param context
     *            The build definition wizard context.
     */
    public BuildTemplateSelectionPage(WizardContext context) {
        super(BuildTemplateSelectionPage.class.getName());
        fWizardContext = context;
        setTitle(Messages.BuildDefinitionSelectionPage_GENERAL_INFO_TITLE);
        setDescription(Messages.BuildDefinitionSelectionPage_GENERAL_INFO_DESC);
        // Starts incomplete; the validate call made when the page becomes visible decides
        // completion.
        setPageComplete(false);
    }

    /**
     * Creates the build type selection page.
     * 
     * @param parent
     *            Parent widget
     */
    public void createControl(Composite parent) {
        Composite container = createPageContent(parent);
        setControl(container);
        Dialog.applyDialogFont(container);
    }

    /**
     * Creates a container to host controls for a build type selection
     * 
     * @param parent
     *            parent widget
     * @return Composite which is the container that contains the controls
     */
    private Composite createPageContent(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        // Two columns: each row holds a label and its field, and the table and description area
        // span both columns.
        GridLayout gridLayout = new GridLayout(2, false);
        page.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        page.setLayoutData(gridData);

        // Build Definition Id field
        Label idLabel = new Label(page, SWT.NONE);
        idLabel.setText(Messages.BuildTemplateSelectionPage_LABEL_BUILD_ID);
        fBuildDefinitionIdText = new Text(page, SWT.BORDER);
        fBuildDefinitionIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fBuildDefinitionIdText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // validate reads the text widget directly, so an empty id is still copied into the
                // build definition while the error message is shown.
                handleNameTextModified();
            }
        });

        // Description field
        Label descriptionLabel = new Label(page, SWT.NONE);
        descriptionLabel.setText(Messages.BuildTemplateSelectionPage_LABEL_BUILD_DESCRIPTION);
        fBuildDescriptionText = new Text(page, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        fBuildDescriptionText.setLayoutData(gridData);
        fBuildDescriptionText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                handleDescriptionTextModified();
            }
        });

        createBuildTypeSelectionTable(page);

        return page;
    }

    /**
     * Subclasses may override this to change the caption shown above the template table.
     */
    protected String getSelectTableLabel() {
        return Messages.BuildTemplateSelectionPage_LABEL_AVAILABLE_TEMPLATES;
    }

    /**
     * Creates build type selection table
     * 
     * @param parent
     *            The container which contains the controls.
     */
    protected void createBuildTypeSelectionTable(final Composite parent) {
        // This first label gets no text and serves as a spacer row across both columns.
        Label label = new Label(parent, SWT.NONE);
        GridData gridData = new GridData();
        gridData.horizontalSpan = 2;
        label.setLayoutData(gridData);

        label = new Label(parent, SWT.WRAP);
        label.setText(getSelectTableLabel());
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        label.setLayoutData(gridData);

        // SWT.SINGLE keeps the selection to at most one template, which is why
        // handleSelectionChanged only reads the first element.
        fTableViewer = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 2;
        fTableViewer.getTable().setLayoutData(gridData);
        fTableViewer.setContentProvider(new ArrayContentProvider());
        fTableViewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                return ((IBuildDefinitionTemplate) element).getName();
            }
        });

        // Sorts rows by template name with the viewer's default string comparator, so the element
        // at index 0 used for the default selection is the first name in that order.
        fTableViewer.setComparator(new ViewerComparator() {
            public int compare(Viewer viewer, Object e1, Object e2) {
                return super.getComparator().compare(
                        ((IBuildDefinitionTemplate) e1).getName(),
                        ((IBuildDefinitionTemplate) e2).getName());
            }
        });

        fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleSelectionChanged();
            }
        });

        fTableViewer.addDoubleClickListener(getDoubleClickListener());

        fTemplateDescriptionComposite = new Composite(parent, SWT.NONE);
        // Fills the width of both columns but does not grab vertical space, leaving extra height
        // to the table.
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fTemplateDescriptionComposite);
        GridLayoutFactory.fillDefaults().applyTo(fTemplateDescriptionComposite);

        Label descriptionTitle = new Label(fTemplateDescriptionComposite, SWT.NONE);
        descriptionTitle.setText(Messages.BuildTemplateSelectionPage_TEMPLATE_DESCRIPTION_LABEL);
        descriptionTitle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        fTemplateDescriptionLabel = new Label(fTemplateDescriptionComposite, SWT.WRAP);
        GridDataFactory.fillDefaults().indent(10, 0).grab(true, false).applyTo(fTemplateDescriptionLabel);
    }

    /**
     * Subclasses can replace this to change what a double-click on a template does.
     */
    protected IDoubleClickListener getDoubleClickListener() {
        return new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                handleDoubleClick();
            }
        };
    }

    private void handleDoubleClick() {
        // Advances only when the id is non-empty; if no page follows (all element id lists empty),
        // the wizard stays on this page.
        if (validate()) {
            IWizardPage nextPage = getNextPage();
            if (nextPage != null) {
                getContainer().showPage(nextPage);
            }
        }
    }

    private void handleSelectionChanged() {
        IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
        // An empty selection leaves the previously stored template and description text unchanged,
        // but validation still runs.
        if (selection.size() > 0) {
            BuildDefinitionTemplateExtension template = (BuildDefinitionTemplateExtension) selection
                    .getFirstElement();
            fWizardContext.setBuildTemplate(template);

            String description = template.getDescription();
            // A null or empty template description is replaced by a fixed message so the label is
            // never blank.
            if (description == null || description.length() == 0) {
                description = Messages.BuildTemplateSelectionPage_NO_DESCRIPTION;
            }
            fTemplateDescriptionLabel.setText(description);
            // The wrapping label's height depends on the text length, so the parent is laid out
            // again to resize it.
            fTemplateDescriptionComposite.getParent().layout(true);
        }

        validate();
    }

    /**
     * Handle the build definition name text being modified
     */
    private void handleNameTextModified() {
        validate();
        fWizardContext.getBuildDefinition().setId(fBuildDefinitionIdText.getText());
    }

    /**
     * Handle the description text being modified
     */
    private void handleDescriptionTextModified() {
        validate();
        fWizardContext.getBuildDefinition().setDescription(fBuildDescriptionText.getText());
    }

    /**
     * Validate user inputs
     * 
     * @return <code>true</code>, inputs are valid, otherwise
     *         <code>false</code>, inputs are invalid.
     */
    protected boolean validate() {
        String errorMessage = null;

        // The only rule checked here is a non-empty id; the description may be empty and the
        // template choice is not checked.
        if (fBuildDefinitionIdText.getText().length() < 1) {
            errorMessage = Messages.BuildTemplateSelectionPage_ERROR_NAME_MISSING;
        }

        setErrorMessage(errorMessage);
        setPageComplete(errorMessage == null);
        // Refreshes Next and Finish right away so they follow the new completion state.
        getContainer().updateButtons();

        return errorMessage == null;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible) {
            if (fFirstShowing) {
                List<IBuildDefinitionTemplate> validTemplates = getValidTemplates();
                // With no valid templates the table stays empty, no template is set in the
                // context, and fFirstShowing stays true.
                if (!validTemplates.isEmpty()) {
                    fTableViewer.setInput(validTemplates);

                    // Default to selection first element
                    IBuildDefinitionTemplate defaultTemplate = (IBuildDefinitionTemplate) fTableViewer.getElementAt(0);
                    fTableViewer.setSelection(new StructuredSelection(defaultTemplate));
                    fWizardContext.setBuildTemplate(defaultTemplate);

                    fFirstShowing = false;

                    // Default to suggested build name
                    String suggestedBuildName = fWizardContext.getSuggestedBuildName();
                    fBuildDefinitionIdText.setText(suggestedBuildName);
                    fBuildDefinitionIdText.setFocus();
                    // Selecting the suggested id means the user's first keystroke replaces it.
                    fBuildDefinitionIdText.selectAll();
                    fWizardContext.getBuildDefinition().setId(suggestedBuildName);
                }

                // Sits inside the first-showing block but outside the non-empty check, so it runs
                // on every showing until templates have been loaded.
                PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.ibm.team.build.ui.wizard_templateselection"); //$NON-NLS-1$
            }

            // Runs on every showing, so coming back from a later page brings the error message and
            // buttons up to date.
            validate();
        }

    }

    protected List<IBuildDefinitionTemplate> getValidTemplates() {
        List<IBuildDefinitionTemplate> validTemplates = new ArrayList<IBuildDefinitionTemplate>();
        // Keeps a registry template only if its id is not an enterprise template and every element
        // it names is registered.
        for (IBuildDefinitionTemplate template : BuildConfigurationRegistry.getInstance().getBuildDefinitionTemplates()) {
            // filter the enterprise templates
            if (!EnterpriseHelper.isEnterpriseTemplate(template.getId()) && isValidTemplate(template)) {
                validTemplates.add(template);
            }
        }
        return validTemplates;
    }

    protected boolean isValidTemplate(IBuildDefinitionTemplate template) {
        // A template is rejected as soon as one configuration element id has no registered
        // element; for example ids a and b with b unregistered gives false. A template with no
        // element ids passes.
        for (String elementId : template.getConfigurationElementIds()) {
            IBuildConfigurationElement element = BuildConfigurationRegistry.getInstance().getBuildConfigurationElement(
                    elementId);
            if (element == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the same help context that setVisible registers for the page control.
     */
    public void performHelp() {
        PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.ibm.team.build.ui.wizard_templateselection"); //$NON-NLS-1$
    }

    /**
     * Get the next page in the sequence of wizard pages. This will be one
     * of: the pre-build configuration page, post-build configuration page
     * or additional configuration page, or <code>null</code> if there is
     * none.
     */
    public IWizardPage getNextPage() {
        IWizardPage nextPage = null;
        // The checks run in order pre-build, post-build, additional, the reverse of
        // AdditionalConfigPage.getPreviousPage. For example, with no pre-build ids and two
        // post-build ids, the post-build page comes next; with all three lists empty the result is
        // null.
        if (fWizardContext.getPreBuildElementIds().size() > 0) {
            nextPage = fWizardContext.getWizard().getPreBuildConfigPage();
        } else if (fWizardContext.getPostBuildElementIds().size() > 0) {
            nextPage = fWizardContext.getWizard().getPostBuildConfigPage();
        } else if (fWizardContext.getUnspecifiedBuildElementIds().size() > 0) {
            nextPage = fWizardContext.getWizard().getAdditionalConfigPage();
        }

        return nextPage;
    }

}
