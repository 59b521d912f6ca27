package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterLanguage;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterProperties;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizard;
import com.ibm.team.enterprise.systemdefinition.ui.LanguageWizardItems;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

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

/**
 * Wizard for creating the language definition files of a packaging project.
 * The first page is generic; the language specific pages are collected
 * separately and added through {@link #addLanguagePages()}.
 */
@DebugGroup("zPackaging")
public class NewPackagingLanguageWizard extends Wizard implements IWorkbenchWizard {

  private final String cls = getClass().getSimpleName();
  private final IDebugger dbg = new Debugger(getClass());

  private NewPackagingLanguageWizardPage00 page00;

  private IProject project;
  private String projectName = ""; //$NON-NLS-1$
  private Itemtype type;
  private IImporterProperties properties;
  private ILanguageWizard languageWizard;
  private Map<Object, ILanguageWizard> languageWizards;

  /**
   * Pages collected by the overridden addPage. They are not part of the wizard until
   * addLanguagePages hands them to super.addPage.
   */
  private List<IWizardPage> pages = new ArrayList<IWizardPage>();

  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
   */
  public final void init(final IWorkbench workbench, final IStructuredSelection selection) {
    final Mnm mnm = new Mnm() {}.enter(dbg, cls);

    /*
     * Initialize global wizard variables for the project and importer properties. Retrieve the
     * selected project for the wizard.
     */
    if (!selection.isEmpty() && (selection.getFirstElement() instanceof IProject)) {
      final IProject selectedProject = (IProject) selection.getFirstElement();
      /*
       * Associate the wizard global project variable with the project selected. Verify if it is
       * appropriate to display the wizard on the project selected, e.g. it has sanctioned
       * importer property files associated with it. If the project is valid, then set the wizard
       * properties.
       */
      if (PackagingUtilities.isProjectValid(selectedProject)) {
        project = selectedProject;
        projectName = project.getName();
        properties = PackagingUtilities.getProjectProperties(project);
      } else {
        openErrorDialog(new Status(IStatus.INFO, "com.ibm.team.enterprise.systemdefinition.ui", //$NON-NLS-1$
            NLS.bind(Messages.NewPackagingLanguageWizard_Error_Project, selectedProject.getName())));
      }
    }

    /*
     * Retrieve the available language wizards.
     */
    final LanguageWizardItems itemInstance = LanguageWizardItems.getInstance(dbg);
    languageWizards = itemInstance.getItemMap();

    /*
     * Set the wizard components.
     */
    setWindowTitle(Messages.NewPackagingLanguageWizard_Title);
    final ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
        "com.ibm.team.enterprise.systemdefinition.ui", "icons/wizban/language_wizban.gif"); //$NON-NLS-1$ //$NON-NLS-2$
    setDefaultPageImageDescriptor(imageDescriptor);
    setHelpAvailable(true);

    mnm.leave();
  }

  /**
   * Add the language wizard pages.
   */
  public void addLanguagePages() {
    for (final IWizardPage page : pages) {
      // Must call super.addPage. This class's addPage only appends to the list being iterated,
      // which would throw ConcurrentModificationException.
      super.addPage(page);
    }
  }

  /**
   * Clear all language wizard pages.
   */
  public void clearLanguagePages() {
    // Disposes every collected page before discarding the list, so the next language wizard starts
    // with an empty collection.
    for (final IWizardPage page : pages) {
      page.dispose();
    }
    pages = new ArrayList<IWizardPage>();
  }

  /**
   * Overrides to collect the language pages instead of adding them to the wizard directly.
   *
   * @see Wizard#addPage(IWizardPage)
   */
  @Override
  public void addPage(final IWizardPage page) {
    // Anything calling addPage, including language wizards contributing pages, is only collected
    // here and is not shown yet.
    pages.add(page);
  }

  /**
   * Overrides to create the new pages for the wizard and add them to the wizard.
   */
  @Override
  public final void addPages() {
    final Mnm mnm = new Mnm() {}.enter(dbg, cls);

    page00 = new NewPackagingLanguageWizardPage00(Messages.NewPackagingLanguageWizardPage00_Title);
    page00.setTitle(Messages.NewPackagingLanguageWizardPage00_Title);
    page00.setDescription(Messages.NewPackagingLanguageWizardPage00_Description);
    page00.setProject(project);
    page00.setProperties(properties);
    // Bypasses the collecting override so the generic page goes straight into the wizard as its
    // first page.
    super.addPage(page00);

    mnm.leave();
  }

  /**
   * Overrides to determine the handling of the finish button.
   *
   * @see Wizard#canFinish()
   */
  @Override
  public final boolean canFinish() {
    // Finish stays disabled until a language wizard is chosen. This also keeps languageWizard
    // non-null in performFinish.
    if (languageWizard == null) { return false; }
    return super.canFinish();
  }

  /**
   * Returns the language wizard being used.
   *
   * @return the language wizard being used
   */
  public final ILanguageWizard getLanguageWizard() {
    return languageWizard;
  }

  /**
   * Returns the language wizards.
   *
   * @return the language wizards
   */
  public final Map<Object, ILanguageWizard> getLanguageWizards() {
    return languageWizards;
  }

  /**
   * Returns the selected type.
   *
   * @return the itemtype of the selected content
   */
  public final Itemtype getType() {
    return type;
  }

  /**
   * Returns the wizard project.
   *
   * @return the wizard project
   */
  public final IProject getProject() {
    return project;
  }

  /**
   * Returns the wizard project name.
   *
   * @return the wizard project name
   */
  public final String getProjectName() {
    return projectName;
  }

  /**
   * Returns the wizard properties object.
   *
   * @return the wizard properties object
   */
  public final IImporterProperties getProperties() {
    return properties;
  }

  /**
   * Inform the user of an error condition.
   *
   * @param status The exception status of the error condition.
   */
  public final void openErrorDialog(final IStatus status) {
    openErrorDialog(null, status);
  }

  /**
   * Inform the user of an error condition.
   *
   * @param shell The parent shell to the dialog.
   * @param status The exception status of the error condition.
   */
  public final void openErrorDialog(final Shell shell, final IStatus status) {
    final ErrorDialog dialog = new ErrorDialog(shell,
        Messages.NewPackagingLanguageWizard_Error_Dialog_Title,
        Messages.NewPackagingLanguageWizard_Error_Dialog_Message,
        status, IStatus.ERROR | IStatus.WARNING | IStatus.INFO
    );
    dialog.setBlockOnOpen(true);
    if (Display.getCurrent() == null) {
      Display.getDefault().asyncExec(new Runnable() {
        @Override
        public void run() {
          dialog.open();
        }
      });
    } else {
      dialog.open();
    }
  }

  /**
   * Overrides to perform the primary operation for this wizard. If all input values are validated
   * and the user selects to finish, then this method is called on the UI thread.
   *
   * @see #canFinish()
   */
  @Override
  public final boolean performFinish() {
    final Mnm mnm = new Mnm() {}.enter(dbg, cls);

    /*
     * Get the language from the language wizard.
     */
    final IImporterLanguage language = languageWizard.getLangugage();

    /*
     * Create the runnable to create the language files.
     */
    final IRunnableWithProgress operation = new IRunnableWithProgress() {
      @Override
      public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
          PackagingFactory.createLanguageFiles(getProject(), language, monitor);
        } catch (final Exception e) {
          // IRunnableWithProgress.run may throw only InvocationTargetException or
          // InterruptedException, so every other failure is wrapped and unwrapped below.
          throw new InvocationTargetException(e);
        }
      }
    };

    /*
     * Run the operation.
     */
    try {
      // fork=false runs the operation on the UI thread, and cancelable=false disables the cancel
      // button. Errors are shown in a blocking dialog, and true is still returned, so the wizard
      // closes either way.
      getContainer().run(false,  false, operation);
    } catch (final InvocationTargetException ite) {
      // The message comes from the wrapped cause and may be null when that exception carries no
      // message.
      openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", ite.getTargetException().getMessage())); //$NON-NLS-1$
      ite.printStackTrace();
    } catch (final Exception e) {
      openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", e.getMessage())); //$NON-NLS-1$
      e.printStackTrace();
    }

    mnm.leave();
    return true;
  }

//
// Java bean methods
//
  /**
   * Sets the language wizard to be used.
   *
   * @param languageWizard the language wizard to be used
   */
  public final void setLanguageWizard(final ILanguageWizard languageWizard) {
    this.languageWizard = languageWizard;
  }

  /**
   * Sets the selected type.
   *
   * @param type the itemtype of the selected content
   */
  public final void setType(final Itemtype type) {
    this.type = type;
  }

  /**
   * Sets the wizard project from the selection made.
   *
   * @param project the wizard project
   */
  public final void setProject(final IProject project) {
    this.project = project;
  }

  /**
   * Set the wizard global project name. The project name variable is
   * used in several other methods in the wizard, component pages, etc.
   * as a means of taking the current string entered in the project
   * name text field instead of accessing indirectly via other text
   * fields and wizard global variables, which may not be up to date.
   *
   * @param projectName the new value of the project name text field
   */
  public final void setProjectName(final String projectName) {
    this.projectName = projectName;
  }

  /**
   * Sets the wizard properties object from the project selected.
   *
   * @param properties the wizard properties object
   */
  public final void setProperties(final IImporterProperties properties) {
    this.properties = properties;
  }

}
