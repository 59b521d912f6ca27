/*
 * Collects the input for a new z/OS Builder project on one wizard page: a project name, an id,
 * name and description, and repository connection values. createControl builds three two-column
 * groups of DialogTextItem widgets, and every text change calls validate, which checks the fields
 * in a fixed order, marks the first failing field and sets the page error message, then feeds the
 * result to setPageComplete. The started flag holds the page incomplete until canFlipToNextPage
 * has been called once. The getters return trimmed text, or an empty string before the widgets
 * exist.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.foundation.common.text.XMLString;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Collects the properties required to create the z/OS Builder project.
 */
@DebugGroup("zBuilder")
@SuppressWarnings("restriction")
public class NewBuilderProjectWizardPage00 extends AbstractImporterWizardPage
{
  /**
   * Class name and debug handle passed to each Mnm enter call for tracing.
   */
  private final String cls = this.getClass().getSimpleName();
  private final IDebugger dbg = new Debugger(this.getClass());

  // Call-backs error messages...
  private final static String NonEmpty_Id            = Messages.NewBuilderProjectWizardPage00_Error_NonEmpty_Id; //$NON-NLS-N$
  /**
   * Error texts, like NonEmpty_Id above, that validateNonBlank shows when the matching required
   * field is blank.
   */
  private final static String NonEmpty_Password      = Messages.NewBuilderProjectWizardPage00_Error_NonEmpty_Password; //$NON-NLS-N$
  private final static String NonEmpty_ProjectArea   = Messages.NewBuilderProjectWizardPage00_Error_NonEmpty_ProjectArea; //$NON-NLS-N$
  private final static String NonEmpty_ProjectName   = Messages.NewBuilderProjectWizardPage00_Error_NonEmpty_ProjectName; //$NON-NLS-N$
  private final static String NonEmpty_Repository    = Messages.NewBuilderProjectWizardPage00_Error_NonEmpty_Repository; //$NON-NLS-N$
  private final static String NonEmpty_UserId        = Messages.NewBuilderProjectWizardPage00_Error_NonEmpty_UserId; //$NON-NLS-N$
  // @formatter:off
  
  // Widths
  private static final int PROJECT_GROUP_LABEL_WIDTH = 120;
  /**
   * Label and value widths passed to DialogTextItem.create; every group uses 120 for labels and
   * 350 for values.
   */
  private static final int PROJECT_GROUP_VALUE_WIDTH = 350;
  private static final int SPECIFY_GROUP_LABEL_WIDTH = 120;
  private static final int SPECIFY_GROUP_VALUE_WIDTH = 350;
  private static final int PROPERTY_GROUP_LABEL_WIDTH = 120;
  private static final int PROPERTY_GROUP_VALUE_WIDTH = 350;

  // User defined widgets
  private final DialogTextItem projectName    = new DialogTextItem();
  
  /**
   * Fields of the specify group; id is limited to 8 characters in createControlSpecifyGroup.
   */
  private final DialogTextItem id             = new DialogTextItem();
  private final DialogTextItem name           = new DialogTextItem();
  private final DialogTextItem description    = new DialogTextItem();

  private final DialogTextItem repository     = new DialogTextItem();
  private final DialogTextItem userId         = new DialogTextItem();
  private final DialogTextItem password       = new DialogTextItem();
  /**
   * Collected and exposed through getPasswordFile, but validate never checks it, so it may be left
   * empty.
   */
  private final DialogTextItem passwordFile   = new DialogTextItem();
  private final DialogTextItem projectArea    = new DialogTextItem();

  /**
   * Stays false until canFlipToNextPage first runs; while false, isPageComplete reports false
   * regardless of the field contents.
   */
  private boolean started;        /* Flipping to main page on first can */
                                  /* result in duplicate project name   */
                                  /* validation.                        */

  private FormToolkit toolkit;


  public NewBuilderProjectWizardPage00(final String pageName)
  {
    super(pageName);
    // Starts incomplete because all required fields are empty when the page is built.
    setPageComplete(false);
  }

  public final void performHelp()
  {
    final IWorkbench pui = PlatformUI.getWorkbench();
    final IWorkbenchHelpSystem wbhs = pui.getHelpSystem();
    // Same help context as the one attached to the page composite in createControl.
    wbhs.displayHelp("com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_project"); //$NON-NLS-N$
  }

  public final void createControl(final Composite parent)
  {
    final Mnm mnm = new Mnm() {}.enter(dbg, cls);

    // Keep only the first help listener of the shell
    final Shell s = getShell();
    final Listener[] listeners = s.getListeners(SWT.Help);
    // Only the listener at index 1 is removed, so a shell with exactly two keeps just the first;
    // with three or more, those after index 1 remain.
    if (listeners.length > 1) s.removeListener(SWT.Help, listeners[1]);

    toolkit = new FormToolkit(Display.getDefault());
    toolkit.setBackground(null);
    initializeDialogUnits(parent);

    // Page composite
    final Composite pageComposite = new Composite(parent, SWT.NONE);
    pageComposite.setFont(parent.getFont());
    pageComposite.setLayout(new GridLayout());
    pageComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

    // Help assets
    final IWorkbench pluginWorkbench = PlatformUI.getWorkbench();
    final IWorkbenchHelpSystem helpSystem = pluginWorkbench.getHelpSystem();
    helpSystem.setHelp(pageComposite, 
                                      "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_project"); //$NON-NLS-N$

    // Groups are stacked top to bottom in this call order inside the single-column page layout;
    // the second and third add a separator before themselves.
    createControlProjectGroup(pageComposite);
    createControlSpecifyGroup(pageComposite);
    createControlPropertyGroup(pageComposite);

    // Start with no messages so the page does not open showing errors for an empty form; the
    // modify listeners set them once the user types.
    setPageComplete(false);
    setErrorMessage(null);
    setMessage(null);
    setControl(pageComposite);

    mnm.leave();
  }

  private void createControlProjectGroup(final Composite composite)
  {
    final Mnm mnm = new Mnm() {}.enter(dbg, cls);

    final GridLayout layout = new GridLayout();
    // Two columns place each label beside its value field.
    layout.numColumns = 2;
    layout.horizontalSpacing = 10;

    // Project group...
    final Composite projectGroup = new Composite(composite, SWT.NONE);
    projectGroup.setLayout(layout);
    projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // Widgets
    projectName.create(projectGroup, Messages.NewBuilderProjectWizardPage00_Label_ProjectName, //$NON-NLS-N$
                                     "", //$NON-NLS-N$
                                     PROJECT_GROUP_LABEL_WIDTH, 
                                     PROJECT_GROUP_VALUE_WIDTH);
    projectName.addHelp(Messages.NewBuilderProjectWizardPage00_HelpLbl_ProjectName, 
                        Messages.NewBuilderProjectWizardPage00_HelpTxt_ProjectName, this); //$NON-NLS-N$
    // Every keystroke reruns the whole validate chain, including the workspace name and existence
    // checks on the project name.
    projectName.item.addModifyListener(new ModifyListener()
    {  
      public void modifyText(ModifyEvent e)
      {
        setPageComplete(validate());
      }
    });

    // Clean up
    mnm.leave();
  }

  private void createControlSpecifyGroup(final Composite composite)
  {
    final Mnm mnm = new Mnm() {}.enter(dbg, cls);
    
    // Split pane(s)...
    GridTools.createSeparator(composite);

    final GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.horizontalSpacing = 10;

    // Specify group...
    final Composite specifyGroup = new Composite(composite, SWT.NONE);
    specifyGroup.setLayout(layout);
    specifyGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // Widgets
    id.create(specifyGroup, Messages.NewBuilderProjectWizardPage00_Label_Id, //$NON-NLS-N$
                            "", //$NON-NLS-N$
                            SPECIFY_GROUP_LABEL_WIDTH, 
                            SPECIFY_GROUP_VALUE_WIDTH);
    id.addHelp(Messages.NewBuilderProjectWizardPage00_HelpLbl_Id, 
               Messages.NewBuilderProjectWizardPage00_HelpTxt_Id); //$NON-NLS-N$
    // Caps the id at 8 characters at input time; validateId then checks its characters.
    id.item.setTextLimit(8);
    id.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(final ModifyEvent e)
      {
        setPageComplete(validate());
      }
    });
    
    name.create(specifyGroup, Messages.NewBuilderProjectWizardPage00_Label_Name, //$NON-NLS-N$
                              "", //$NON-NLS-N$
                              SPECIFY_GROUP_LABEL_WIDTH, 
                              SPECIFY_GROUP_VALUE_WIDTH);
    name.addHelp(Messages.NewBuilderProjectWizardPage00_HelpLbl_Name, 
            Messages.NewBuilderProjectWizardPage00_HelpTxt_Name); //$NON-NLS-N$
    name.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(final ModifyEvent e)
      {
        setPageComplete(validate());
      }
    });

    description.create(specifyGroup, Messages.NewBuilderProjectWizardPage00_Label_Description, //$NON-NLS-N$
                                     "", //$NON-NLS-N$
                                     SPECIFY_GROUP_LABEL_WIDTH, 
                                     SPECIFY_GROUP_VALUE_WIDTH,
                                     80);
    description.addHelp(Messages.NewBuilderProjectWizardPage00_HelpLbl_Description, 
            Messages.NewBuilderProjectWizardPage00_HelpTxt_Description); //$NON-NLS-N$
    description.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(final ModifyEvent e)
      {
        setPageComplete(validate());
      }
    });

    // Clean up
    mnm.leave();
  }

  private void createControlPropertyGroup(final Composite composite)
  {
    final Mnm mnm = new Mnm() {}.enter(dbg, cls);

    // Split pane(s)...
    GridTools.createSeparator(composite);

    final GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.horizontalSpacing = 10;

    // Property group...
    final Composite propertyGroup = new Composite(composite, SWT.NONE);
    propertyGroup.setLayout(layout);
    propertyGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // Widgets
    repository.create(propertyGroup, Messages.NewBuilderProjectWizardPage00_Label_Repository, //$NON-NLS-N$
                                     "", //$NON-NLS-N$
                                     PROPERTY_GROUP_LABEL_WIDTH, 
                                     PROPERTY_GROUP_VALUE_WIDTH);
    repository.addHelp(Messages.NewBuilderProjectWizardPage00_HelpLbl_Repository, 
            Messages.NewBuilderProjectWizardPage00_HelpTxt_Repository); //$NON-NLS-N$
    repository.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(final ModifyEvent e)
      {
        setPageComplete(validate());
      }
    });

    userId.create(propertyGroup, Messages.NewBuilderProjectWizardPage00_Label_UserId, //$NON-NLS-N$
                                 "", //$NON-NLS-N$
                                 PROPERTY_GROUP_LABEL_WIDTH, 
                                 PROPERTY_GROUP_VALUE_WIDTH);
    userId.addHelp(Messages.NewBuilderProjectWizardPage00_HelpLbl_UserId, 
            Messages.NewBuilderProjectWizardPage00_HelpTxt_UserId); //$NON-NLS-N$
    userId.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(final ModifyEvent e)
      {
        setPageComplete(validate());
      }
    });
    
    // PASSWORD style masks the typed text; getPassword still returns it trimmed.
    password.create(propertyGroup, Messages.NewBuilderProjectWizardPage00_Label_Password, //$NON-NLS-N$
                                   "", //$NON-NLS-N$
                                   PROPERTY_GROUP_LABEL_WIDTH, 
                                   PROPERTY_GROUP_VALUE_WIDTH, 
                                   IDialogItem.Style.PASSWORD);
    password.addHelp(Messages.NewBuilderProjectWizardPage00_HelpLbl_Password, 
            Messages.NewBuilderProjectWizardPage00_HelpTxt_Password); //$NON-NLS-N$
    password.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(final ModifyEvent e)
      {
        setPageComplete(validate());
      }
    });
    
    passwordFile.create(propertyGroup, Messages.NewBuilderProjectWizardPage00_Label_PasswordFile, //$NON-NLS-N$
                                       "", //$NON-NLS-N$
                                       PROPERTY_GROUP_LABEL_WIDTH, 
                                       PROPERTY_GROUP_VALUE_WIDTH);
    passwordFile.addHelp(Messages.NewBuilderProjectWizardPage00_HelpLbl_PasswordFile, 
            Messages.NewBuilderProjectWizardPage00_HelpTxt_PasswordFile); //$NON-NLS-N$
    passwordFile.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(final ModifyEvent e)
      {
        setPageComplete(validate());
      }
    });
    
    projectArea.create(propertyGroup, Messages.NewBuilderProjectWizardPage00_Label_ProjectArea, //$NON-NLS-N$
                                      "", //$NON-NLS-N$
                                      PROPERTY_GROUP_LABEL_WIDTH, 
                                      PROPERTY_GROUP_VALUE_WIDTH);
    projectArea.addHelp(Messages.NewBuilderProjectWizardPage00_HelpLbl_ProjectArea, 
            Messages.NewBuilderProjectWizardPage00_HelpTxt_ProjectArea); //$NON-NLS-N$
    projectArea.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(final ModifyEvent e)
      {
        setPageComplete(validate());
      }
    });
    
    // Clean up
    mnm.leave();
  }

  /**
   * Scorecard: getNextPage and canFlipToNextPage
   *
   * @return Boolean flag.
   */

  public final boolean canFlipToNextPage()
  {
    // The first call only flips started and answers false; from the second call on the answer is
    // isPageComplete, which then runs validate. Example: on a fully valid page the first call
    // returns false and a repeat call returns true.
    if (!isStarted())
    {
      setStarted();
      return false;
    }
    
    return isPageComplete();
  }

  /**
   * Getter...
   *
   * @return The value of the description field.
   */
  public final String GetDescription()
  {
    // Trimmed text is turned into XML-escaped form by XMLString.createFromPlainText, unlike the
    // other getters, which return plain trimmed text.
    return (this.description.item == null) ? "" : XMLString.createFromPlainText(this.description.item.getText().trim()).toString(); //$NON-NLS-N$
  }
   
  /**
   * Getter...
   *
   * @return The value of the id field.
   */
  public final String getId()
  {
    // Empty before createControl has created the widget; otherwise surrounding whitespace is
    // removed, so " ab1 " yields "ab1".
    return (this.id.item == null) ? "" : this.id.item.getText().trim(); //$NON-NLS-N$
  }
  
  /**
   * Getter...
   *
   * @return The value of the name field.
   */
  public final String GetName() 
  {
    return (this.name.item == null) ? "" : this.name.item.getText().trim(); //$NON-NLS-N$
  }

  /**
   * Getter...
   *
   * @return The value of the password field.
   */
  public final String getPassword()
  {
    return (this.password.item == null) ? "" : this.password.item.getText().trim(); //$NON-NLS-N$
  }
  
  /**
   * Getter...
   *
   * @return The value of the passwordFile field.
   */
  public final String getPasswordFile()
  {
    return (this.passwordFile.item == null) ? "" : this.passwordFile.item.getText().trim(); //$NON-NLS-N$
  }
  
  /**
   * Getter...
   *
   * @return The value of the projectArea field.
   */
  public final String getProjectArea()
  {
    return (this.projectArea.item == null) ? "" : this.projectArea.item.getText().trim(); //$NON-NLS-N$
  }
  
  /**
   * Getter...
   *
   * @return The workspace handle of the project named in the projectName field.
   */
  public final IProject getProjectHandle()
  {
    // Returns a handle whether or not the project exists; validateProjectName calls exists() on it
    // to reject names already in use.
    return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName()); //$NON-NLS-N$
  }
  
  /**
   * Getter...
   *
   * @return The value of the projectName field.
   */
  public final String getProjectName()
  {
    // getProjectHandle and every project-name check read this trimmed value, so leading and
    // trailing spaces never reach the workspace lookup.
    return (this.projectName.item == null) ? "" : this.projectName.item.getText().trim(); //$NON-NLS-N$
  }
  
  /**
   * Getter...
   *
   * @return The value of the repository field.
   */
  public final String getRepository()
  {
    return (this.repository.item == null) ? "" : this.repository.item.getText().trim(); //$NON-NLS-N$
  }
  
  /**
   * Getter...
   *
   * @return The value of the userId field.
   */
  public final String getUserId()
  {
    return (this.userId.item == null) ? "" : this.userId.item.getText().trim(); //$NON-NLS-N$
  }

  /**
   * Scorecard
   *
   * @return Boolean flag.
   */
  public final boolean isPageComplete()
  {
    // This override recomputes the answer each time instead of returning the flag stored by
    // setPageComplete.
    if (!isStarted())
    {
      return false;
    }

    // validate also sets field decorations and error messages, so every call here updates what the
    // page displays.
    return validate();
  }

  /**
   * Scorecard
   *
   * @return Boolean flag.
   */
  public final boolean isStarted()
  {
    return started;
  }

  /**
   * Scorecard
   *
   */
  public final boolean setStarted()
  {
    // Assignment expression, so it always returns true.
    return started = true;
  }

  // Event call backs
  /**
   * Dialog is now visible.
   * 
   * @param visible The visible state.
   */
  public final void setVisible(final boolean visible)
  {
    super.setVisible(visible);

    if (visible)
    {
      // Requires createControl to have run, since projectName.item is dereferenced without a null
      // check.
      projectName.item.setFocus();
    }
  }

  /**
   * This is the place to validate the data. Each field is
   * checked in turn and validation stops at the first failure.
   *
   * @return The boolean value of this method.
   */
  public final boolean validate()
  {
    // Order matters: only the first failing field is marked and reported, so a blank project name
    // hides errors in every field below it. The passwordFile field is not part of the chain.
    if (!validateProjectName()) return false;
    if (!validateId()) return false;
    if (!validateName()) return false;
    if (!validateDescription()) return false;
    if (!validateRepository()) return false;
    if (!validateUserId()) return false;
    if (!validatePassword()) return false;
    if (!validateProjectArea()) return false;

    return true;
  }

  private boolean validateDescription()
  {
    // Description and name add no rule of their own; the result of the inherited validateClear
    // decides.
    return validateClear(description);
  }

  private boolean validateId()
  {
    // A blank id stops here with NonEmpty_Id before the character check runs.
    if (!validateNonBlank(id, this.getId(), NonEmpty_Id)) return false;
    
    if (!Verification.isAlphaAlphaNumeric(this.getId()))
    {
      final String msg = Messages.NewBuilderProjectWizardPage00_Error_Alphanum_Id; //$NON-NLS-N$
      // The failure path marks the field decoration, shows the error and clears the informational
      // message, the same three steps each failing check here takes.
      setItemMessage(id.deco, msg);
      setErrorMessage(msg);
      setMessage(null);
      return false;
    }

    return validateClear(id);
  }

  private boolean validateName()
  {
    return validateClear(name);
  }
  
  private boolean validatePassword()
  {
    // Repository, user id, password and project area have no further checks; they only need
    // non-blank text.
    return validateNonBlank(password, this.getPassword(), NonEmpty_Password);
  }
  
  private boolean validateProjectArea()
  {
    return validateNonBlank(projectArea, this.getProjectArea(), NonEmpty_ProjectArea);
  }
  
  private boolean validateProjectName()
  {
    if (!validateNonBlank(projectName, this.getProjectName(), NonEmpty_ProjectName)) return false;

    // Input is already trimmed, so this catches only inner spaces; for example "my proj" fails
    // here before the workspace check.
    if (this.getProjectName().indexOf(' ') > -1)
    {
      final String msg = Messages.NewBuilderProjectWizardPage00_Error_HasSpace_ProjectName; //$NON-NLS-N$
      setItemMessage(this.projectName.deco, msg);
      setErrorMessage(msg);
      setMessage(null);
      return false;
    }

    /* Verify name against IWorkspace rules. */
    final IWorkspace workspace = ResourcesPlugin.getWorkspace();
    // Applies the workspace naming rules for projects; its own message is shown when the name is
    // rejected.
    final IStatus result = workspace.validateName(this.getProjectName(), IResource.PROJECT);
    if (!result.isOK())
    {
      setItemMessage(this.projectName.deco, result.getMessage());
      setErrorMessage(result.getMessage());
      setMessage(null);
      return false;
    }

    /* Verify project does not already exist. */
    final IProject project = this.getProjectHandle();
    // A name that passes all rules but matches an existing workspace project is still rejected.
    if (project.exists())
    {
      final String msg = Messages.NewBuilderProjectWizardPage00_Error_Original_ProjectName; //$NON-NLS-N$
      setItemMessage(this.projectName.deco, msg);
      setErrorMessage(msg);
      setMessage(null);
      return false;
    }

    // All checks passed, so any earlier error decoration on the field is cleared.
    return validateClear(this.projectName);
  }
  
  private boolean validateRepository()
  {
    return validateNonBlank(repository, this.getRepository(), NonEmpty_Repository);
  }
  
  private boolean validateUserId()
  {
    return validateNonBlank(userId, this.getUserId(), NonEmpty_UserId);
  }
	
	// @formatter:on
}
