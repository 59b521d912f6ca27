/*
 * Wizard that generates builder language files for a workspace project taken from the selection.
 * init validates the selected project, loads its importer properties, and shares one DatasetCache
 * with every registered language wizard; addPages then shows a first page built from that project
 * and properties. Language pages are not added directly. addPage only collects them,
 * addLanguagePages appends the collected ones, and clearLanguagePages disposes them, so a caller
 * can swap the page set. setRepository resolves the repository, project area and enterprise
 * configuration from the properties. Finish is enabled only after a language wizard is set, and
 * performFinish passes its language, the project and the shared cache to
 * BuilderFactory.createLanguageFiles.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.internal.common.client.EnterpriseConfigurationCache;
import com.ibm.team.enterprise.systemdefinition.client.builder.BuilderFactory;
import com.ibm.team.enterprise.systemdefinition.client.builder.BuilderUtilities;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterLanguage;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterProperties;
import com.ibm.team.enterprise.systemdefinition.common.model.LanguageCode;
import com.ibm.team.enterprise.systemdefinition.common.util.DatasetCache;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizard;
import com.ibm.team.enterprise.systemdefinition.ui.LanguageWizardItems;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.plugin.AbstractUIPlugin;

@DebugGroup("zBuilder")
public class NewBuilderLanguageWizard extends Wizard implements IWorkbenchWizard {

    /*
     * DEBUG SETUP
     */
	private final String cls = this.getClass().getSimpleName();
    /**
     * Debugger bound to this class; the public steps below enter and leave on it under the cls
     * name.
     */
    private final IDebugger dbg = new Debugger(this.getClass());

    /*
     * UI
     */
    private NewBuilderLanguageWizardPage00 page00;

    /*
     * PROJECT and PROPERTIES
     */
    private IProject project;
    /**
     * Stays empty when the selection holds no valid project.
     */
    private String projectName = "";
    private IEnterpriseConfiguration configuration;
    private IImporterProperties properties;

    /*
     * LANGUAGE WIZARD
     */
    private ILanguageWizard languageWizard;
    /**
     * Filled in init from the LanguageWizardItems singleton, keyed however that item map is keyed.
     */
    private Map<Object, ILanguageWizard> languageWizards;
    private LanguageCode code;
    /**
     * One cache shared by all language wizards and by performFinish, so datasets loaded while
     * paging are reused when the files are created.
     */
    private DatasetCache datasetCache = new DatasetCache();
    /**
     * Pages gathered by the overridden addPage; they reach the wizard only through
     * addLanguagePages.
     */
    private List<IWizardPage> pages = new ArrayList<IWizardPage>();

    /*
     * PROVIDERS
     */

    private IProjectAreaHandle projectAreaHandle;
    /**
     * Set by fetchTeamRepository; null until setRepository has run.
     */
    private ITeamRepository repository;

	@Override
    public final void init(IWorkbench workbench, IStructuredSelection selection) {
        Mnm mnm = new Mnm(){}.enter(dbg, cls);

        // Initialize the main class variable.
        if ( !selection.isEmpty() &&
                selection.getFirstElement() instanceof IProject ) {
            IProject project = (IProject) selection.getFirstElement();
            if (BuilderUtilities.isProjectValid(project)) {
            	this.project = project;
            	this.projectName = this.project.getName();
            	this.properties = BuilderUtilities.getProjectProperties(this.project);
            } else {
            	// An invalid project is reported with INFO severity; the wizard still opens,
            	// without a project.
            	openErrorDialog(new Status(IStatus.INFO,
            			"com.ibm.team.enterprise.systemdefinition.ui", //$NON-NLS-1$
						NLS.bind(Messages.NewBuilderLanguageWizard_Error_Project, project.getName())));
            }
        }
        // Get the language wizard items
        LanguageWizardItems itemInstance = LanguageWizardItems.getInstance(dbg);
        languageWizards = (Map<Object, ILanguageWizard>)itemInstance.getItemMap();
        // Every language wizard receives the same datasetCache instance.
        languageWizards.values().forEach((wizard) -> wizard.setCache(datasetCache));
        
        // Initialize wizard attributes
        this.setWindowTitle(Messages.NewBuilderLanguageWizard_Title);
        ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.enterprise.systemdefinition.ui", "icons/wizban/language_wizban.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        this.setDefaultPageImageDescriptor(imageDescriptor);
        this.setHelpAvailable(true);

        mnm.leave();
    }

	/**
	 * Adds the collected language pages to the wizard.
	 */
	public void addLanguagePages() {
		for (IWizardPage page : pages) {
			// super.addPage is needed here because this class's addPage only collects.
			super.addPage(page);
		}
	}

	/**
	 * Disposes the collected language pages and starts a new list.
	 */
    public void clearLanguagePages() {
		for (IWizardPage page : pages) {
			page.dispose();
		}
		// A fresh list follows the disposal, so disposed pages are never added again.
		pages = new ArrayList<IWizardPage>();
	}

	/**
	 * Collects a language page; the collected pages are added to the wizard
	 * by {@link #addLanguagePages()}.
	 *
	 * @param page the wizard page to collect
	 */
	@Override
	public void addPage(IWizardPage page) {
		// Does not register the page with the wizard; addLanguagePages does that later.
		pages.add(page);
	}

    @Override
    public final void addPages() {
        Mnm mnm = new Mnm(){}.enter(dbg, cls);

        page00 = new NewBuilderLanguageWizardPage00(Messages.NewBuilderLanguageWizardPage00_Title);
        page00.setTitle(Messages.NewBuilderLanguageWizardPage00_Title);
        page00.setDescription(Messages.NewBuilderLanguageWizardPage00_Description);
        // Relies on init having run first, since project and properties are set there.
        page00.setProject(this.project);
        page00.setProperties(this.properties);
        super.addPage(page00);

        mnm.leave();
    }

    @Override
    public final boolean canFinish() {

        // Note: This method is invoked whenever the wizard controller decides
        // that the finish button should be
        // enabled/disabled. This call is made after the pages' canFlipToNextPage()
        // and isPageComplete() method have been called.
    	
    	// if language is not defined, finishing is not possible
    	if (languageWizard == null){
    		return false;
    	}

        return super.canFinish();
    }

    private void fetchTeamRepository(final String respositoryAddress, final String projectName) {
        Mnm mnm = new Mnm(){}.enter(dbg, cls);
        IRunnableWithProgress operation = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    EnterpriseConfigurationCache instance = EnterpriseConfigurationCache.getInstance();
                    // Runs on the UI thread, because fork is false, and cannot be canceled. It
                    // fills repository, projectAreaHandle and configuration as side effects.
                    repository = Utils.getTeamRepository(respositoryAddress);
                    ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
                    List<IProjectAreaHandle> areas;
                    if (registry != null) {
                        areas = registry.getConnectedProjectAreas(repository);
                        for (IProjectAreaHandle area : areas) {
                            // Project areas are matched by name against the connected areas, and
                            // the first match wins. If none matches, projectAreaHandle keeps its
                            // earlier value.
                            if ( projectName.equals( registry.getProjectAreaName(area))) {
                                projectAreaHandle = area;
                                break;
                            }
                        }
                    }

                    if (projectAreaHandle != null) {
                        try {
                            // A fetch failure is logged, and the default below is used instead of
                            // aborting.
                            configuration = instance.fetch(repository, projectAreaHandle);
                        } catch (TeamRepositoryException e) {
                            Activator.log(e);
                        }
                    }

                    if (configuration == null) {
                        // Also reached when no project area was found, in which case createDefault
                        // gets the current, possibly null, handle.
                        configuration = instance.createDefault(projectAreaHandle);
                    }

                } catch(final Exception e) {
                    throw new InvocationTargetException(e);
                }
            }
        };

        try {
            this.getContainer().run(false, false, operation);
        } catch (InvocationTargetException ite) {
        	// Failures inside the operation show the cause's message; any other failure shows the
        	// exception's string.
        	openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", ite.getTargetException().getMessage())); //$NON-NLS-1$
            Activator.log(ite);
        } catch (Exception e) {
        	openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", e.toString())); //$NON-NLS-1$
            Activator.log(e);
        }
        mnm.leave();
    }

    /**
     * @return the code
     */
    public final LanguageCode getCode() {
        return code;
    }

    /**
     * @return the configuration
     */
    public final IEnterpriseConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * @param configuration the configuration to set
     */
    public final void setConfiguration(IEnterpriseConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * @return the languageWizard
     */
    public final ILanguageWizard getLanguageWizard() {
        return languageWizard;
    }

    /**
     * @return the languageWizards
     */
    public final Map<Object, ILanguageWizard> getLanguageWizards() {
        return languageWizards;
    }

    /**
     * @return the project
     */
    public final IProject getProject() {
        return this.project;
    }

    /**
     * @return the projectName
     */
    public final String getProjectName() {
        return this.projectName;
    }

    /**
     * @return the projectAreaHandle
     */
    public final IProjectAreaHandle getProjectAreaHandle() {
        return projectAreaHandle;
    }

    /**
     * @return the properties
     */
    public final IImporterProperties getProperties() {
        return properties;
    }

    /**
     * @return the repository
     */
    public final ITeamRepository getRepository() {
        return repository;
    }

    public final void openErrorDialog(IStatus status) {
		openErrorDialog(null, status);
	}

	public final void openErrorDialog(Shell parent, IStatus status) {
	    final ErrorDialog dialog = new ErrorDialog(parent,
				Messages.NewBuilderLanguageWizard_Error_Dialog_Title,
				Messages.NewBuilderLanguageWizard_Error_Dialog_Message,
				status, IStatus.ERROR | IStatus.WARNING | IStatus.INFO);
		dialog.setBlockOnOpen(true);
        // When the calling thread has no Display, the dialog is opened later on the default
        // display's UI thread; otherwise it opens at once and blocks.
        if (Display.getCurrent() == null){
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    dialog.open();
                }
            });

        }
        else{
            dialog.open();
        }
	}

    @Override
    public final boolean performFinish() {
        Mnm mnm = new Mnm(){}.enter(dbg, cls);
        // languageWizard is non-null here only because canFinish keeps Finish disabled until it is
        // set.
        final IImporterLanguage language = languageWizard.getLangugage();
        IRunnableWithProgress operation = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    // The same cache the language wizards filled is handed to file creation.
                    BuilderFactory.createLanguageFiles(getProject(), language, datasetCache, monitor);
                } catch (final Exception e) {
                    throw new InvocationTargetException(e);
                }
            }
        };

        try {
            this.getContainer().run(false, false, operation);
        } catch (InvocationTargetException ite) {
        	// Errors are shown and printed to standard error; the method still returns true, so
        	// the wizard closes.
        	openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", ite.getTargetException().getMessage())); //$NON-NLS-1$
            ite.printStackTrace();
        } catch (Exception e) {
        	openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", e.getMessage())); //$NON-NLS-1$
            e.printStackTrace();
        }
        mnm.leave();

        return true;
    }

    /**
     * @param languageWizard the languageWizard to set
     */
    public final void setLanguageWizard(ILanguageWizard languageWizard) {
        this.languageWizard = languageWizard;
    }

    /**
     * @param code the code to set
     */
    public final void setCode(LanguageCode code) {
        this.code = code;
    }

    /**
     * @param project the project to set
     */
    public final void setProject(IProject project) {
        this.project = project;
    }

    /**
     * @param projectName the projectName to set
     */
    public final void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * @param properties the properties to set
     */
    public final void setProperties(IImporterProperties properties) {
        this.properties = properties;
    }

    public final void setRepository() {
        // Requires properties, which init sets only when the selection held a valid project.
        this.fetchTeamRepository(properties.getRepositoryAddress(), properties.getProjectArea());
    }
}
