/*
 * Runs a workbench wizard that writes packaging metadata for a selected project. init accepts the
 * first selected element when it is an IProject that passes isProjectValid, and loads its
 * properties and languages. addPages hands the project and properties to the single page, so init
 * must run first. performFinish builds an IImporterMetadata from the project name, the languages
 * and the properties, and runs the creation through the wizard container. Any failure is shown in
 * an error dialog.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterLanguage;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterMetadata;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterProperties;
import com.ibm.team.enterprise.systemdefinition.common.importer.ImporterException;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.plugin.AbstractUIPlugin;

@DebugGroup("zPackaging")
public class NewPackagingMetadataWizard extends Wizard implements IWorkbenchWizard {
	
	private final String                    cls                 = this.getClass().getSimpleName();
	private final IDebugger                 dbg                 = new Debugger(this.getClass());

	private NewPackagingMetadataWizardPage00 page00;
	private IProject                        project;
	private String                          projectName         = "";
	private IImporterProperties             properties;
   	/**
   	 * The list is final and setLanguages refills it in place, so a reference returned by
   	 * getLanguages stays current.
   	 */
   	private final List<IImporterLanguage>   languages = new ArrayList<IImporterLanguage>();

	public final void init(IWorkbench workbench, IStructuredSelection selection) {
		final Mnm $ = new Mnm(){}.enter(dbg, cls);
		
		// An empty selection, or a first element that is not a project, leaves project null and
		// projectName empty.
		if (!selection.isEmpty() && selection.getFirstElement() instanceof IProject) {
			IProject selectedProject = (IProject)selection.getFirstElement();
			if (PackagingUtilities.isProjectValid(selectedProject)) {
			    project = selectedProject;
			    projectName = project.getName();
		        properties = PackagingUtilities.getProjectProperties(project);
		        setLanguages();
			} else {
				// An invalid project is reported with INFO severity, and the wizard state stays
				// unset.
				openErrorDialog(new Status(IStatus.INFO, "com.ibm.team.enterprise.systemdefinition.ui", 
					NLS.bind(Messages.NewPackagingMetadataWizard_Error_Project, selectedProject.getName())));
			}
		}

		this.setWindowTitle(Messages.NewPackagingMetadataWizard_Title);

		ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.enterprise.systemdefinition.ui", "icons/wizban/antscript_wizban.gif"); //$NON-NLS-1$
		this.setDefaultPageImageDescriptor(imageDescriptor);
		this.setHelpAvailable(true);
		
		$.leave();
	}

	public final void addPages() {
		final Mnm $ = new Mnm(){}.enter(dbg, cls);
		
		page00 = new NewPackagingMetadataWizardPage00(Messages.NewPackagingMetadataWizardPage00_Title);
		page00.setTitle(Messages.NewPackagingMetadataWizardPage00_Title);
		page00.setDescription(Messages.NewPackagingMetadataWizardPage00_Description);
		// Receives whatever init stored, so a project that was not accepted arrives here as null.
		page00.setProject(project);
		page00.setProperties(properties);

		addPage(page00);
		
		$.leave();
	}


    public final boolean canFinish() {
    	return super.canFinish();
    }
    
	public final List<IImporterLanguage> getLanguages() {
		return languages;
	}

	public final IProject getProject() {
		return project;
	}

	public final String getProjectName() {
		return projectName;
	}
		
	public final IImporterProperties getProperties() {
		return properties;
	}
	
    public final void openErrorDialog(IStatus status) {
    	openErrorDialog(null, status);
    }
    
    public final void openErrorDialog(Shell parent, IStatus status) {
        // The mask includes OK, INFO, WARNING and ERROR, so a status of any of these severities is
        // shown.
        final ErrorDialog dialog = new ErrorDialog(parent,
    	    Messages.NewPackagingMetadataWizard_Error_Dialog_Title,
    	    Messages.NewPackagingMetadataWizard_Error_Dialog_Message,
    	    status,
    	    IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
        dialog.setBlockOnOpen(true);
        // A null current Display means the caller is not on the UI thread. The dialog is then
        // queued with asyncExec and this method returns without waiting. On the UI thread the
        // dialog opens and blocks.
        if (Display.getCurrent() == null) {
    	    Display.getDefault().asyncExec(new Runnable() {
    		    public void run() {
    			    dialog.open();
    		    }
    	    });
        } else {
    	    dialog.open();
        }
    }
	
	public final boolean performFinish() {
		final Mnm $ = new Mnm(){}.enter(dbg, cls);
		
		final IImporterMetadata metadata = PackagingFactory.createMetadata();
		// The metadata object is filled before the operation runs. The runnable captures it, so
		// the values are fixed at finish time.
		metadata.setLanguages(languages);
		metadata.setProjectName(project.getName());
		metadata.setProperties(properties);
		
		IRunnableWithProgress operation = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					// Any exception is wrapped in InvocationTargetException, the checked type that
					// IRunnableWithProgress.run may throw.
					PackagingFactory.createMetadata(NewPackagingMetadataWizard.this.getProject(), metadata, monitor);
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				}
			}
		};

		try {
			// fork false runs the operation in the UI thread, and cancelable false gives the user
			// no cancel button.
			getContainer().run(false, false, operation);
		} catch (InvocationTargetException ite) {
			// getTargetException unwraps the wrapped cause, so the dialog shows the original
			// message rather than the wrapper's.
			openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", ite.getTargetException().getMessage()));
			ite.printStackTrace();
		} catch (Exception e1) {
			// Catches the InterruptedException that run declares, among others.
			openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", e1.getMessage()));
			e1.printStackTrace();
		}
		
		$.leave();
		// Returns true even after a failure, so the wizard closes once the error has been
		// reported.
		return true;
	}
	
	public final void setLanguages() {
		try {
			// The list is cleared first, so if getLanguages throws, the list stays empty instead
			// of keeping old entries.
			languages.clear();
			languages.addAll(PackagingUtilities.getLanguages(project));
		} catch (ImporterException ie) {
			openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", ie.getMessage()));
			ie.printStackTrace();
		}
	}
	
	public final void setProject(IProject project) {
		this.project = project;
	}

	public final void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	public final void setProperties(IImporterProperties properties) {
		this.properties = properties;
	}
}
