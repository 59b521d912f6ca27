/*
 * A multi-page editor for a process definition. It has a header with a name part, an overview
 * page, a links page and a configuration page, plus text editors for the specification and the
 * states at page indices 3 and 4. The name part gets a navigator, whose link opens the template
 * explorer on the underlying definition, and a refresher, which reloads the working copy and
 * reconciles the specification and state models. The indices 3 and STATE_PAGE_INDEX depend on the
 * order in which addFormPages adds pages; the refresher, setActivePage and
 * getContentOutlineForPage all rely on that numbering.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.form.ProcessConfigurationPage;
import com.ibm.team.process.internal.ide.ui.editors.form.ProcessDefinitionLinksPage;
import com.ibm.team.process.internal.ide.ui.settings.ProcessSpecificationEditor;
import com.ibm.team.process.internal.ide.ui.settings.ProcessStateEditor;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInput;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessStateEditorInput;
import com.ibm.team.process.rcp.ui.IRefreshable;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * A managed form used to open editors on template items.
 */
public class ProcessDefinitionEditor extends AbstractProcessItemEditor {

    /**
     * Reloads the working copy and reconciles the text models. Unsaved edits are discarded only
     * after the user confirms.
     */
    private class Refresher implements IRefreshable {
        public void refresh() {
            IEditorInput input = getEditorInput();

            if (input instanceof ProcessItemEditorInput) {

                ProcessItemEditorInput workingCopyInput = (ProcessItemEditorInput) input;
                final IProcessItemWorkingCopy wc = workingCopyInput.getWorkingCopy();
                if (wc != null) {
                    // If the editor is dirty and the user cancels the dialog, refresh returns
                    // before anything is cleared or reloaded.
                    if (isDirty() && !MessageDialog.openConfirm(getEditorSite().getShell(), Messages.ProcessDefinitionEditor_0, Messages.ProcessDefinitionEditor_7)) {
                        return;
                    }

                    // Clears the status line before reloading, so a message from the old state is
                    // not left showing.
                    asyncSetStatus((String)null, (IStatus)null);

                    runLongOperation(new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            wc.asyncRefresh();
                        }
                    });
                }

                // Reconciling runs even when there is no working copy. The casts assume the
                // specification editor is the source page and the state editor sits at
                // STATE_PAGE_INDEX, so changing the page order breaks them.
                ProcessSpecificationEditor specEditor = (ProcessSpecificationEditor) getSourcePage();
                ProcessSpecificationEditorModel model = specEditor.getSpecificationModelHandle();
                if (model != null) {
                    model.reconcile();
                }
                ProcessStateEditor stateEditor = (ProcessStateEditor) getEditor(STATE_PAGE_INDEX);
                ProcessStateModelHandle stateModelHandle = stateEditor.getStateModelHandle();
                if (stateModelHandle != null) {
                    stateModelHandle.reconcile();
                }
                ProcessConfigurationPage configurationPage = getConfigurationPage();
                if (configurationPage != null) {
                    configurationPage.updateUI();
                }
            }
        }
    }

    /**
     * A navigator that offers a link to show the process definition in the process template explorer.
     */
    private class Navigator implements INavigator {
        /**
         * Enabled only while fWorkingCopy holds a process definition working copy.
         */
        private Link fShowInExplorer;
        private IProcessDefinitionWorkingCopy fWorkingCopy;

        /*
         * @see INavigator#createControl(Composite, FormToolkit)
         */
        public void createControl(Composite navigatorContainer, FormToolkit toolkit) {
            navigatorContainer.setLayout(new RowLayout(SWT.HORIZONTAL));

            // Create a link that shows the process definition in the process explorer
            fShowInExplorer = new Link(navigatorContainer, SWT.NONE);
            // Wrapping the message in an anchor tag makes the Link render it as a clickable
            // hyperlink.
            fShowInExplorer.setText(NLS.bind("<a>{0}</a> ", Messages.ProcessDefinitionEditor_1)); //$NON-NLS-1$
            fShowInExplorer.addSelectionListener(new SelectionAdapter() {

                /*
                 * (non-Javadoc)
                 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
                 */
                public void widgetSelected(SelectionEvent e) {
                    try {
                        // Opens or activates the explorer by the same view ID that
                        // computeShowInTargetIds returns. A PartInitException is logged below.
                        IViewPart explorer = getSite().getPage().showView("com.ibm.team.process.processTemplateExplorer"); //$NON-NLS-1$
                        if (explorer != null) {
                            // If the explorer does not adapt to IShowInTarget, the click does
                            // nothing.
                            IShowInTarget target = (IShowInTarget) explorer.getAdapter(IShowInTarget.class);
                            if (target != null) {
                                // The link is enabled only while a working copy is set, so a click
                                // normally finds fWorkingCopy non-null.
                                IProcessDefinition definition = fWorkingCopy.getUnderlyingProcessDefinition();
                                target.show(new ShowInContext(null, new StructuredSelection(definition)));
                            }
                        }
                    } catch (PartInitException x) {
                        ProcessIdeUIPlugin.getDefault().log(x);
                    }
                }

            });
        }

        /*
         * @see INavigator#setInput(Object)
         */
        public void setInput(Object workingCopy) {
            // Resetting first means any input other than a definition working copy leaves the link
            // disabled.
            fWorkingCopy = null;
            if (workingCopy instanceof IProcessDefinitionWorkingCopy) {
                fWorkingCopy = (IProcessDefinitionWorkingCopy) workingCopy;
            }

            // Update the enabled state of the "Show in Explorer" link
            if (fShowInExplorer != null && !fShowInExplorer.isDisposed()) {
                // Because of the null and disposed guard, setInput may run before createControl or
                // after the link is disposed; only the field changes then.
                fShowInExplorer.setEnabled(fWorkingCopy != null);
            }
        }

    }

    /**
     * Shared by createOverviewPage and getOverviewPageId, so the page's ID and the reported
     * overview ID always match.
     */
    public static final String PROCESS_DEFINITION_OVERVIEW_ID = "processDefinitionOverview"; //$NON-NLS-1$

    /**
     * Index of the states text editor. It is a public instance field because ProcessDefinitionPage
     * reads it from the editor.
     */
    public final int STATE_PAGE_INDEX = 4;

    /**
     * Create a new ProcessDefinitionEditor.
     */
    public ProcessDefinitionEditor() {
    }

    /*
     * @see ProcessItemEditor#createHeaderContents(IManagedForm)
     */
    protected void createHeaderContents(IManagedForm headerForm) {
        fNamePart = createNamePart();
        NamePartSection section = new NamePartSection(fNamePart);
        // Builds the name part's control inside the form heading, which is then installed as the
        // head client.
        final Control control = TeamFormPartContainer.setup(section, headerForm, headerForm.getForm().getForm().getHead());
        headerForm.addPart(section);
        headerForm.getForm().setHeadClient(control);
    }

    /*
     * @see ProcessItemEditor#createNamePart()
     */
    protected NamePart createNamePart() {
        // Handing over the Navigator and Refresher lets the name part show the explorer link and
        // trigger refreshes.
        return new NamePart(Messages.ProcessDefinitionEditor_3, new Navigator(), new Refresher(), this);
    }

    /**
     * Create the page that provides an overview of the process definition.
     */
    protected ProcessItemOverviewPage createOverviewPage() {
        return new ProcessDefinitionPage(this, PROCESS_DEFINITION_OVERVIEW_ID, Messages.ProcessDefinitionEditor_4);
    }

    /*
     * @see AbstractProcessItemEditor#getOverviewPageId()
     */
    protected String getOverviewPageId() {
        return PROCESS_DEFINITION_OVERVIEW_ID;
    }

    /*
     * @see AbstractProcessItemEditor#computeShowInTargetIds()
     */
    protected String[] computeShowInTargetIds() {
        return new String[]{ "com.ibm.team.process.processTemplateExplorer" }; //$NON-NLS-1$
    }

    /*
     * @see AbstractProcessItemEditor#createPageContainer(Composite)
     */
    protected Composite createPageContainer(Composite parent) {
        // Assign the help context to the composite shown under the tabs
        HelpContextIds.hookHelpListener(parent, "com.ibm.team.process.ide.ui.csh_process_template_editor"); //$NON-NLS-1$
        return super.createPageContainer(parent);
    }

    /**
     * Adds the form specific pages to the editor.
     */
    protected void addFormPages() {
        // Assumes the input is already a resolved ProcessDefinitionEditorInput. The two text pages
        // take their inputs from its adapters.
        ProcessDefinitionEditorInput input = (ProcessDefinitionEditorInput)getEditorInput();
        try {
            addPage(new ProcessDefinitionLinksPage(this, "links", Messages.ProcessDefinitionEditor_2)); //$NON-NLS-1$

            addPage(new ProcessConfigurationPage(this, "processConfiguration", Messages.ProjectAreaEditor_6)); //$NON-NLS-1$

            // Add the page that shows the specification
            addPage(new ProcessSpecificationEditor(), (ProcessSpecificationEditorInput)input.getAdapter(ProcessSpecificationEditorInput.class));
            // The literal 3 must match the specification page's position after the pages added
            // before it.
            setPageText(3, Messages.ProcessDefinitionEditor_5);

            // Add the page that shows the states and state transitions
            addPage(new ProcessStateEditor(), (ProcessStateEditorInput)input.getAdapter(ProcessStateEditorInput.class));
            setPageText(STATE_PAGE_INDEX, Messages.ProcessDefinitionEditor_6);

        } catch (PartInitException e) {
            // If adding a page fails, the pages after it are not added. The error is logged, and
            // the editor opens with fewer pages.
            ProcessIdeUIPlugin.getDefault().log(e.getStatus());
        }
    }

    /*
     * @see AbstractProcessItemEditor#getContentOutlineForPage(int)
     */
    protected IContentOutlinePage getContentOutlineForPage(int pageIndex) {
        // Only the two text pages have an outline, taken from the active nested editor. Every
        // other index gets null.
        switch (pageIndex) {
            case 3: // The "Specification" page index
            case 4: // The "States" page index
                return (IContentOutlinePage)getActiveEditor().getAdapter(IContentOutlinePage.class);
        }
        return null;
    }

    /*
     * @see MultiPageEditorPart#setActivePage(java.lang.String)
     */
    public IFormPage setActivePage(String pageId) {

        IFormPage activePageInstance = getActivePageInstance();
        // Asking for the page already shown returns it without switching pages.
        if (activePageInstance != null && activePageInstance.getId().equals(pageId)) {
            return activePageInstance;
        }
        IFormPage formPage = super.setActivePage(pageId);
        // A null result means no form page has this ID, which is the case for the two text
        // editors. They are then selected by index.
        if (formPage == null) {
            if (pageId.equals("com.ibm.team.process.ProcessStateEditor")) { //$NON-NLS-1$
                // The page count check keeps a failed addFormPages from causing an out-of-range
                // switch. The method still returns null here.
                if (getActivePage() != STATE_PAGE_INDEX && getPageCount() > STATE_PAGE_INDEX)
                    setActivePage(STATE_PAGE_INDEX);
            } else if (pageId.equals("com.ibm.team.process.ProcessSpecificationEditor")) { //$NON-NLS-1$
                if (getActivePage() != 3 && getPageCount() > 3)
                    setActivePage(3);
            }
        }
        return formPage;
    }

}
