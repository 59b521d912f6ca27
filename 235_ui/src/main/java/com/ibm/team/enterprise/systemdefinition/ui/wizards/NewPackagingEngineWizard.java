/*
 * Creates a packaging engine from a single page of input. init inspects the workbench selection
 * and, when its first element is a project accepted by PackagingUtilities.isProjectValid, records
 * that project, its name and its properties; addPages then hands the project to the page.
 * performFinish reads the engine id, description and project name from the page and runs
 * PackagingFactory.createEngine in the wizard container, reporting failures through
 * openErrorDialog. openErrorDialog opens the dialog directly on the UI thread and otherwise
 * schedules it on the default display.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterEngine;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterProperties;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.lang.reflect.InvocationTargetException;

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

/**
 * <p>
 * This wizard creates a new packaging engine in the selected project
 * from the values collected on its page.
 * </p>
 */
@DebugGroup("zPackaging")
@SuppressWarnings("restriction")
public class NewPackagingEngineWizard extends Wizard implements IWorkbenchWizard
{
  private final String cls = this.getClass().getSimpleName();
  /**
   * Class name and debug handle paired in each Mnm enter call, which the method closes with leave
   * before returning.
   */
  private final IDebugger dbg = new Debugger(this.getClass());

  private NewPackagingEngineWizardPage00 page00;

  private IProject project;
  private String projectName = ""; //$NON-NLS-N$
  /**
   * Filled from the selected project in init; stays null when the selection held no valid project.
   */
  private IImporterProperties properties;

  //
  // MAIN...
  //

  public final void init(final IWorkbench workbench, final IStructuredSelection selection)
  {
    final Mnm mnm = new Mnm() {}.enter(dbg, cls);

    // See if we are starting from a project...
    if (!selection.isEmpty() && selection.getFirstElement() instanceof IProject)
    {
      // Only the first selected element is considered; an empty selection or a non-project first
      // element leaves project null and projectName empty.
      final IProject p = (IProject) selection.getFirstElement();
      if (PackagingUtilities.isProjectValid(p))
      {
        // Ok - handle special case initialization
        this.project = p;
        this.projectName = this.project.getName();
        this.properties = PackagingUtilities.getProjectProperties(this.project);
      }
      else
      {
        // The status is INFO, which the mask in openErrorDialog includes, so it is still shown;
        // the wizard goes on opening without a project.
        openErrorDialog(new Status(IStatus.INFO, "com.ibm.team.enterprise.systemdefinition.ui", NLS.bind(Messages.NewPackagingEngineWizard_Error_Project, p.getName()))); //$NON-NLS-N$
      }
    }

    // Set window title
    setWindowTitle(Messages.NewPackagingEngineWizard_Title);

    // Image
    final ImageDescriptor id = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.enterprise.systemdefinition.ui", "icons/wizban/engine_wizban.gif"); //$NON-NLS-N$
    setDefaultPageImageDescriptor(id);
    setHelpAvailable(true);

    mnm.leave();
  }

  /**
   * Plumb in the individual pages
   */
  public final void addPages()
  {
    final Mnm mnm = new Mnm() {}.enter(dbg, cls);

    this.page00 = new NewPackagingEngineWizardPage00(Messages.NewPackagingEngineWizardPage00_Title);
    this.page00.setTitle(Messages.NewPackagingEngineWizardPage00_Title);
    this.page00.setDescription(Messages.NewPackagingEngineWizardPage00_Description);
    // May be null when init found no valid project in the selection.
    this.page00.setProject(project);
    addPage(this.page00);

    mnm.leave();
  }

  public final boolean canFinish()
  {
    return super.canFinish();
  }

  public final IProject getProject()
  {
    return this.project;
  }

  public final String getProjectName()
  {
    return this.projectName;
  }

  public final IImporterProperties getProperties()
  {
    return this.properties;
  }

  /**
   * Activate an error dialog built on the provided status.
   *
   * @param status The status to report.
   */
  public final void openErrorDialog(final IStatus status)
  {
    openErrorDialog(null, status);
  }

  /**
   * Activate an error dialog built on the provided status.
   *
   * @param parent The parent shell.
   * @param status The status to report.
   */
  public final void openErrorDialog(Shell parent, final IStatus status)
  {
    // The mask covers ERROR, WARNING and INFO, so statuses of all three severities are displayed.
    final ErrorDialog dialog = new ErrorDialog(parent,
        Messages.NewPackagingEngineWizard_Error_Dialog_Title,
        Messages.NewPackagingEngineWizard_Error_Dialog_Message,
        status, IStatus.ERROR | IStatus.WARNING | IStatus.INFO);
    // Blocking open applies only when the dialog is opened on the UI thread; off it
    // (Display.getCurrent() is null) the open is queued with asyncExec and the caller returns
    // before the dialog appears.
    dialog.setBlockOnOpen(true);

    // @formatter:off
    if(Display.getCurrent() == null)
      Display.getDefault().asyncExec(new Runnable()
      {
        public void run()
        {
          dialog.open();
        }
      });
    else
      dialog.open();
    // @formatter:on
  }

  /**
   * Finish the wizard action and create the packaging engine.
   * 
   * @return The boolean value of this method.
   */
  public final boolean performFinish()
  {
    final Mnm mnm = new Mnm()
    {
    }.enter(dbg, cls);

    final IImporterEngine engineJbe = PackagingFactory.createEngine();
    engineJbe.setId(this.page00.getEngineId());
    engineJbe.setDescription(this.page00.getEngineDesc());
    // The project name comes from the page, while the project passed to createEngine below is the
    // wizard's own field set in init or setProject.
    engineJbe.setProjectName(this.page00.getProjectName());

    // Do it
    final IRunnableWithProgress operation = new IRunnableWithProgress()
    {
      // @formatter:off
      public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
      {
        try
        {
          PackagingFactory.createEngine(getProject(), engineJbe, monitor);
        }
        catch(final Exception xc)
        {
          throw new InvocationTargetException(xc);
        }
      }
      // @formatter:on
    };

    /* Run the operation in the wizard container */
    try
    {
      // Not forked and not cancelable, so the operation runs to completion before run returns; any
      // exception from createEngine arrives here wrapped in InvocationTargetException.
      getContainer().run(/* fork */false, /* cancelable */false, operation);
    }
    catch(final InvocationTargetException ite)
    {
      // Unwrap so the dialog shows the cause's message rather than the wrapper's.
      openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", ite.getTargetException().getMessage())); //$NON-NLS-N$
      ite.printStackTrace();
    }
    catch(final Exception e)
    {
      openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", e.getMessage())); //$NON-NLS-N$
      e.printStackTrace();
    }

    mnm.leave();
    // True is returned even after an error, so the wizard closes once the error dialog has been
    // raised.
    return true;
  }

  // Setters
  public final void setProject(final IProject project)
  {
    this.project = project;
  }

  public final void setProjectName(final String name)
  {
    this.projectName = name;
  }

  public final void setProperties(final IImporterProperties properties)
  {
    this.properties = properties;
  }

}
