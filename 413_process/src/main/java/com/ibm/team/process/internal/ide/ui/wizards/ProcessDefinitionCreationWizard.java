/*
 * Wizard that creates a process definition (template) in a team repository. A shared WizardContext
 * carries the repository, workbench page, selection, name, id and summary between the wizard and
 * its definition page. Repository selection and creation pages exist only when no repository is
 * known by the time addPages runs. With a project area, the definition is derived from that area.
 * Without one, it is built from a bundled template file plus generated process-state XML, each
 * stored as repository content before the definition is saved. The editor opens on the result, and
 * on success the template explorer view is shown. init supplies the page used by both steps, so it
 * must run before finishing.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDescription;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.ide.ui.WizardContext;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.osgi.framework.Bundle;

public class ProcessDefinitionCreationWizard extends AbstractProcessWizard implements INewWizard {

    /**
     * The same context instance is handed to the definition page and to its getNextPage, so values
     * set on either side are visible to both.
     */
    private WizardContext fWizardContext = new WizardContext();

    private RepositorySelectionPage fRepositorySelectionPage;
    private RepositoryCreationPage fRepositoryCreationPage;

    private ProcessDefinitionCreationWizardPage fProcessDefinitionCreationWizardPage;

    /**
     * Non-null only through the project-area constructor. In doFinish it chooses deriving the
     * definition from the area over building it from the template file.
     */
    private IProjectArea fProjectArea;

    public ProcessDefinitionCreationWizard(IProjectArea projectArea) {
        this();
        fProjectArea = projectArea;
        fWizardContext.fProjectArea = projectArea;
        // The area's origin is cast to a repository. Because this sets fTeamRepository, addPages
        // then skips the repository pages.
        fWizardContext.fTeamRepository = (ITeamRepository)projectArea.getOrigin();
    }

    public ProcessDefinitionCreationWizard() {
        setNeedsProgressMonitor(true);
        setWindowTitle(Messages.ProcessDefinitionCreationWizard_0);
        setDefaultPageImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/wizban/new_pt_wizban.gif")); //$NON-NLS-1$
    }

    public void createPageControls(Composite pageContainer) {
        HelpContextIds.hookHelpListener(pageContainer, "com.ibm.team.process.ide.ui.csh_new_process_template"); //$NON-NLS-1$
        super.createPageControls(pageContainer);
    }

    public void addPages() {
        // When the repository pages are skipped, both page fields stay null, and getNextPage
        // passes those nulls on.
        if (fWizardContext.fTeamRepository == null) {
            fRepositorySelectionPage = new RepositorySelectionPage(Messages.ProcessDefinitionCreationWizard_2);
            addPage(fRepositorySelectionPage);
            fRepositoryCreationPage = new RepositoryCreationPage(Messages.ProcessDefinitionCreationWizard_3);
            addPage(fRepositoryCreationPage);
        }
        fProcessDefinitionCreationWizardPage = new ProcessDefinitionCreationWizardPage(fWizardContext);
        addPage(fProcessDefinitionCreationWizardPage);
    }

    public IWizardPage getNextPage(IWizardPage page) {
        // The definition page decides navigation first. A null answer falls back to the default
        // page order.
        IWizardPage nextPage = fProcessDefinitionCreationWizardPage.getNextPage(page, fRepositorySelectionPage, fRepositoryCreationPage, fWizardContext);
        if (nextPage != null) {
            return nextPage;
        }
        return super.getNextPage(page);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        fWizardContext.fPage =  workbench.getActiveWorkbenchWindow().getActivePage();
        // Only the first selected element is kept. A null selection leaves the context selection
        // null.
        fWizardContext.fSelection = selection == null ? null : selection.getFirstElement();

        // Preselect the repository in the repository selection wizard page.
        if (fWizardContext.fSelection instanceof ITeamRepository) {
            // init runs before addPages in the usual wizard flow, so a selected repository here
            // also removes the repository pages.
            fWizardContext.fTeamRepository = (ITeamRepository)fWizardContext.fSelection;
        }
    }

    public boolean performFinish() {
        boolean result = super.performFinish();
        // The view is shown only when the superclass finish reports success. A failure to open the
        // view is ignored and does not change the returned result.
        if (result == true) {
            try {
                fWizardContext.fPage.showView("com.ibm.team.process.processTemplateExplorer"); //$NON-NLS-1$
            } catch (PartInitException e) {
                // ignore
            }
        }
        return result;
    }

    protected String getErrorMessage() {
        return Messages.ProcessDefinitionCreationWizard_4;
    }

    protected void doFinish(IProgressMonitor monitor) throws TeamRepositoryException {
        // The task totals 1000 units. The template branch spends 400, 400 and 200 through
        // sub-monitors, which adds up to exactly 1000. The project-area branch passes the whole
        // monitor on.
        monitor.beginTask(NLS.bind(Messages.ProcessDefinitionCreationWizard_5, fWizardContext.fName), 1000);
        try {
            IProcessItemService processService = (IProcessItemService)fWizardContext.fTeamRepository.getClientLibrary(IProcessItemService.class);
            IProcessDefinition processDefinition;
            if(fProjectArea!=null){
                // The cast to ProcessClientService is needed because the derive-from-area method
                // is called through that class rather than through the interface.
                processDefinition = ((ProcessClientService)processService).createProcessDefinitionFromProjectArea(fProjectArea, fWizardContext.fName, fWizardContext.fProcessDefinitionId, fWizardContext.fSummary, monitor);
            } else {
                processDefinition = processService.createProcessDefinition();
                processDefinition.setName(fWizardContext.fName);
                processDefinition.setProcessId(fWizardContext.fProcessDefinitionId);
                // The bundled template specification is stored as content under this process data
                // key before the definition is saved.
                processDefinition.getProcessData().put("com.ibm.team.internal.process.40.compiled.xml", //$NON-NLS-1$
                        createXMLContentFromFile("data/templateSpecification.xml", new SubProgressMonitor(monitor, 400))); //$NON-NLS-1$
                processDefinition.getProcessData().put("com.ibm.team.internal.process.state.xml", //$NON-NLS-1$
                        createProcessState(new SubProgressMonitor(monitor, 400)));
                // A null or empty summary leaves the description untouched.
                if(fWizardContext.fSummary != null && fWizardContext.fSummary.length() > 0) {
                    IDescription description = processDefinition.getDescription();
                    description.setSummary(fWizardContext.fSummary);
                }
                // The saved object returned by the service replaces the local one, and that saved
                // object is what the editor opens.
                processDefinition = (IProcessDefinition)processService.save(processDefinition, new SubProgressMonitor(monitor, 200));
            }
            EditorUtilities.openProcessContainerEditor(fWizardContext.fPage, processDefinition);
        } finally {
            // The monitor is finished even when creation or saving throws.
            monitor.done();
        }
    }

    public boolean canFinish() {
        // Finishing needs a logged-in repository and a non-null name and id. Empty strings still
        // pass this check.
        if (fWizardContext.fTeamRepository == null || !fWizardContext.fTeamRepository.loggedIn() ||
                fWizardContext.fName == null || fWizardContext.fProcessDefinitionId == null) {
            return false;
        }
        return true;
    }

    private IContent createProcessState(IProgressMonitor monitor) throws TeamRepositoryException {
        // The platform line separator is used, so the stored XML's line endings depend on the
        // client OS.
        String newLine = System.getProperty("line.separator"); //$NON-NLS-1$

        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(newLine); //$NON-NLS-1$
        xml.append("<process-state xmlns=\"http://com.ibm.team.process\">").append(newLine); //$NON-NLS-1$
        // Builds one project timeline holding one iteration, which contains a single child
        // iteration. The display names come from localized messages and are inserted as they
        // stand.
        xml.append("\t<timeline id=\"line_1\" name=\"").append(Messages.ProcessDefinitionCreationWizard_10).append("\" projectTimeline=\"true\">").append(newLine); //$NON-NLS-1$ //$NON-NLS-2$
        xml.append("\t\t<iteration id=\"iteration_1\" name=\"").append(Messages.ProcessDefinitionCreationWizard_13).append("\">").append(newLine); //$NON-NLS-1$ //$NON-NLS-2$
        xml.append("\t\t\t<iteration id=\"iteration_1_1\" name=\"").append(Messages.ProcessDefinitionCreationWizard_16).append("\">").append(newLine); //$NON-NLS-1$ //$NON-NLS-2$
        xml.append("\t\t\t</iteration>").append(newLine); //$NON-NLS-1$
        xml.append("\t\t</iteration>").append(newLine); //$NON-NLS-1$
        xml.append("\t</timeline>").append(newLine); //$NON-NLS-1$
        xml.append("</process-state>").append(newLine); //$NON-NLS-1$

        // The generated document is stored in the repository as XML content, and the returned
        // handle goes into the definition's process data.
        return fWizardContext.fTeamRepository.contentManager().storeContent("application/xml", xml.toString(), monitor); //$NON-NLS-1$
    }


    protected IContent createXMLContentFromFile(String path, IProgressMonitor monitor) throws TeamRepositoryException {
        String xml = null;
        // The template is read from this plug-in bundle, not from the repository.
        Bundle bundle = Platform.getBundle("com.ibm.team.process.ide.ui"); //$NON-NLS-1$
        try {
            InputStream stream = FileLocator.openStream(bundle, new Path(path), false);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                    // Copies one byte at a time until end of stream (-1), then decodes the whole
                    // buffer as UTF-8.
                    int data = stream.read();
                    while (data != -1) {
                        output.write(data);
                        data = stream.read();
                    }
                    xml = output.toString("UTF-8"); //$NON-NLS-1$
            } finally {
                // The stream is closed even if reading or decoding fails.
                stream.close();
            }
        } catch (IOException e) {
            // I/O failures are wrapped so callers only deal with TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }

        return fWizardContext.fTeamRepository.contentManager().storeContent("application/xml", xml, monitor); //$NON-NLS-1$
    }
}
