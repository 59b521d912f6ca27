/*
 * Builds the form that edits the source-control settings of a build definition, kept as string
 * properties on fWorkingCopy. These settings are the build workspace, stored by UUID, plus the
 * load destination, load method, load policy, components to exclude, load rule files and accept
 * options. createContent lays out three sections. Each widget takes its first value from a
 * working-copy property, and its listener writes the value back, calls validate and marks the
 * editor dirty. Background TeamBuildJobs fetch the workspace, find other definitions using it,
 * count private components and check the excluded components and the load rule format. The jobs
 * store their results in synchronized fields and post validate() to the UI thread with asyncExec.
 * fDisplayLoadPolicy picks between the load-policy layout and the older layout, which has a
 * switch-to-new-format checkbox.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.scm.ComponentLoadRules;
import com.ibm.team.build.internal.scm.LoadComponents;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ui.FileSelectionDialog;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.WorkspaceComponentSelectionDialog;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wizards.newworkspace.NewWorkspaceWizard;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilesPickerOutput;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IPrivateScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Editor that assists client in configuring the properties required for the com.ibm.team.build.jazzscm configuration element.
 */
public class JazzScmConfigurationEditor extends BasicConfigurationElementEditor {

  /**
   * Preference key for the workspace-owner dialog shown after a workspace is picked. The
   * constructor gives it a default of true, and the dialog's checkbox stores the inverse of its
   * own state.
   */
  public static final String PREFERENCE_SHOW_WORKSPACE_OWNER_WARNING = "showWorkspaceOwnerWarning"; //$NON-NLS-1$

  protected Text fFetchDestinationText;

  protected Button fAcceptBeforeFetchButton;
  protected Button fBuildOnlyIfChangesButton;
  protected Button fIncludeLinkInWorkItemsCheckbox;

  protected Button fFullLoadButton;
  protected Button fIncrementalLoadButton;
  protected Button fOptimizedIncrementalLoadButton;
  protected Button fCreateFoldersForComponentsButton;

  private FormToolkit fToolkit;

  protected Hyperlink fWorkspaceTitleHyperlink;
  protected Text fWorkspaceNameText;
  protected Button fSelectWorkspaceButton;
  protected Button fCreateWorkspaceButton;
  /**
   * Resolved build workspace, or null until the fetch job or setWorkspace supplies one. Background
   * jobs read it, so every access goes through the synchronized getter and setter.
   */
  private IWorkspace fBuildWorkspace;

  protected Text fComponentLoadRulesText;
  protected Button fSelectComponentLoadRulesButton;
  protected Button fClearComponentLoadRulesButton;
  /**
   * Load rule files parsed from team.scm.componentLoadRules. It is non-null once
   * createLoadOptionsWidgets has run, and the select and clear actions replace it.
   */
  protected ComponentLoadRules fComponentLoadRules;

  protected Text fLoadComponentsText;
  protected Button fSelectLoadComponentsButton;
  protected Button fClearLoadComponentsButton;
  /**
   * Components to exclude, parsed from team.scm.loadComponents. The select and clear actions
   * replace it through setLoadComponents.
   */
  private LoadComponents fLoadComponents;

  /**
   * Hyperlink colour captured at creation, restored when a workspace is set.
   */
  protected Color fEnabledHyperlinkForegroundColor;
  /**
   * Borrowed from the workspace name text's foreground, so a disabled hyperlink looks like the
   * plain text beside it.
   */
  protected Color fDisabledHyperlinkForegroundColor;

  /**
   * Recreated each time the owner warning dialog builds its custom area.
   */
  protected Button fDontShowWarningButton;

  /**
   * Raised by setWorkspace and lowered just before the duplicate-workspace dialog opens, so the
   * dialog appears at most once per selection. The fetch at editor open leaves it false, so only
   * the inline warning shows then.
   */
  private boolean fShouldShowWorkspaceAlreadyInUseDialog = false;
  /**
   * ID of another definition that uses the same workspace, or null when there is none or the
   * search has not run.
   */
  protected String fBuildDefinitionWithSameBuildWorkspace;
  /**
   * Number of workspace components whose read scope is private; zero when unknown.
   */
  protected int fWorkspacePrivateComponentCount;

  /**
   * Fixed once in createLoadOptionsWidgets. When it is false, the policy radio buttons and the
   * components radio group are never created. Their uses are guarded by this flag or run only from
   * listeners on those buttons.
   */
  private boolean fDisplayLoadPolicy;

  private Button fSpecifyComponentsToLoadButton;
  private Composite fComponentsToLoadRadioGroup;
  private Button fLoadAllComponentsButton;
  protected Button fExcludeSomeComponentsButton;
  protected Button fUseLoadRulesButton;
  private Button fSwitchToNewFormatButton;

  /**
   * Raised by the switch-to-new-format checkbox; proceedWithSave asks once and clears it.
   */
  private boolean fShouldConfirmSave = false;

  /**
   * Written by background jobs or selection handlers and read by validate, always through
   * synchronized accessors.
   */
  private boolean fWarningWorkspaceIsStream = false;
  /**
   * True when the last check found an excluded component that the workspace no longer contains.
   */
  private boolean fWarningMissingComponentInComponentsToExclude = false;
  /**
   * True when the single load rule file failed the XML-format check.
   */
  private boolean fErrorLoadRulesNotInXMLFormat = false;

  public JazzScmConfigurationEditor(String elementId, String title) {
    super(elementId, title);

    // A missing preference value therefore means the owner warning is shown.
    BuildUIPlugin.getDefault().getPreferenceStore().setDefault(PREFERENCE_SHOW_WORKSPACE_OWNER_WARNING, true);
  }

  @Override
  public void createContent(Composite parent, FormToolkit toolkit) {
    // The creation helpers below all use fToolkit, so it must be stored before any section is
    // built.
    fToolkit = toolkit;

    TableWrapLayout twLayout = new TableWrapLayout();
    // Leaves 20 pixels between the three stacked sections.
    twLayout.verticalSpacing = 20;
    parent.setLayout(twLayout);

    createWorkspaceNameWidgets(parent);
    createLoadOptionsWidgets(parent);
    createAcceptOptionsWidgets(parent);
  }

  /**
   * Builds a four-column row: workspace hyperlink, read-only name text, Select button and Create
   * button. If the working copy already holds a workspace UUID, it shows a pending text and
   * resolves the workspace in a background job; otherwise the row starts empty with the hyperlink
   * disabled.
   */
  private void createWorkspaceNameWidgets(Composite parent) {
    Section section = createSection(parent, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SECTION_TEXT_REPOSITORY,
        BuildDefinitionEditorMessages.JazzScmConfigurationEditor_DESCRIPTION, false, 4);

    Composite client = (Composite) section.getClient();
    fWorkspaceTitleHyperlink = fToolkit.createHyperlink(client, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_WORKSPACE_LABEL, SWT.NONE);
    fWorkspaceTitleHyperlink.addHyperlinkListener(getWorkspaceHyperlinkListener());
    fEnabledHyperlinkForegroundColor = fWorkspaceTitleHyperlink.getForeground();
    fWorkspaceTitleHyperlink.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE));
    fWorkspaceTitleHyperlink.addHyperlinkListener(getWorkspaceHyperlinkListener());

    fWorkspaceNameText = fToolkit.createText(client, "", SWT.NONE); //$NON-NLS-1$
    // Captured before the text is disabled, so it is the text's normal foreground.
    fDisabledHyperlinkForegroundColor = fWorkspaceNameText.getForeground();
    // The user cannot type here; only setWorkspaceNameText changes the text. Its enabled state
    // doubles as the "workspace resolved" marker.
    fWorkspaceNameText.setEnabled(false);
    fWorkspaceNameText.setEditable(false);
    TableWrapData twData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
    fWorkspaceNameText.setLayoutData(twData);

    fSelectWorkspaceButton = fToolkit.createButton(client, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SELECT_WORKSPACE_BUTTON_TITLE, SWT.NONE);
    fSelectWorkspaceButton.addSelectionListener(getSelectWorkspaceListener());
    fSelectWorkspaceButton.setLayoutData(new TableWrapData());

    fCreateWorkspaceButton = fToolkit.createButton(client, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_CREATE_WORKSPACE_BUTTON_TITLE, SWT.NONE);
    fCreateWorkspaceButton.addSelectionListener(getCreateWorkspaceListener());
    fCreateWorkspaceButton.setLayoutData(new TableWrapData());

    String uuidAttribute = "team.scm.workspaceUUID"; //$NON-NLS-1$
    createInfoLabel(client, NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_UUID_PROPERTY, uuidAttribute), 4, false, -1);

    String uuid = fWorkingCopy.getPropertyValue(uuidAttribute, ""); //$NON-NLS-1$
    // An empty UUID, the default, means no workspace has been chosen yet.
    if (uuid != null && uuid.length() != 0) {
      setWorkspaceNameText(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_PENDING, false);

      // Handle built from the stored UUID only; fetchWorkspace turns it into a full item.
      final IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);

      String fetchWorkspaceJobName = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_FETCHING_JOB_NAME;
      Job fetchWorkspaceJob = new TeamBuildJob(fetchWorkspaceJobName, true, getTeamRepository()) {
        @Override
        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
          // Ten of the hundred progress units go to the fetch and ninety to the slower checks that
          // follow.
          SubMonitor progress = SubMonitor.convert(monitor, 100);

          // Runs off the UI thread, so the handle* calls below post their widget changes through
          // asyncExec instead of touching widgets directly.
          setBuildWorkspace(fetchWorkspace(workspaceHandle, progress.newChild(10)));
          // The stream flag is stored before any validate run is posted, so the stream warning is
          // in place when validation runs.
          setWarningWorkspaceIsStream(getBuildWorkspace().isStream());
          handleUpdateWorkspaceText(getBuildWorkspace().getName());
          handleUpdateComponentLoadRulesButton(getBuildWorkspace());
          handleUpdateLoadComponentsButton(getBuildWorkspace());

          // Runs after the name and buttons are updated, so the workspace name appears before the
          // duplicate and visibility queries finish.
          checkBuildWorkspace(getBuildWorkspace(), progress.newChild(90));

          // Posted last, so validate sees the duplicate ID and private-component count the checks
          // just stored.
          forceWorkspaceNameWarningUpdate();

          return Status.OK_STATUS;
        }

        @Override
        protected void jobFinished(IStatus status) {
          // Only an ERROR result changes the display; the name text then shows why the fetch
          // failed instead of staying on the pending text.
          if (status.getSeverity() == IStatus.ERROR) {
            handleFetchBuildWorkspaceFailed(status);
          }
        }
      };
      fetchWorkspaceJob.schedule();
    } else {
      setWorkspaceNameText("", false); //$NON-NLS-1$
    }
  }

  /**
   * Runs the duplicate-definition search and then the private-component count, each with half the
   * progress. Both do nothing for a null workspace. The fetch job and the validation job both call
   * it.
   */
  protected void checkBuildWorkspace(IWorkspace buildWorkspace, IProgressMonitor monitor) {
    SubMonitor progress = SubMonitor.convert(monitor, 100);

    fetchBuildDefinitionWithSameBuildWorkspace(buildWorkspace, progress.newChild(50));
    checkComponentVisibility(buildWorkspace, progress.newChild(50));
  }

  // Create a standard label for the left column of the editor's 4-column TableWrapLayout. Define
  // the label's TableWrapData.
  private Label createLabel(Composite client, String labelText, boolean indent, int levels) {
    // The indent applies only when indent is true and equals the standard horizontal margin times
    // levels, so levels 2 gives twice the margin. Callers pass -1 with indent false, where it is
    // ignored.
    Label label = fToolkit.createLabel(client, labelText, SWT.NONE);
    TableWrapData td = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE);
    if (indent) {
      Point margins = LayoutConstants.getMargins();
      td.indent = margins.x * levels;
    }
    label.setLayoutData(td);
    return label;
  }

  // Create a intro label which conveys the purpose of the subsequent controls. Define the
  // label's TableWrapData.
  private Label createIntroLabel(Composite client, String labelText, int colSpan, boolean indent, int levels) {
    // Wrapping label in the normal widget foreground, which sets it apart from the dark-gray info
    // labels.
    Label label = fToolkit.createLabel(client, labelText, SWT.WRAP);
    label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    // The arguments are alignment, vertical alignment, row span 1 and colSpan columns; 4 spans the
    // whole section grid.
    TableWrapData td = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, colSpan);
    if (indent) {
      Point margins = LayoutConstants.getMargins();
      td.indent = margins.x * levels;
    }
    label.setLayoutData(td);
    return label;
  }

  // Create a informational label which is displayed below the standard label in the left column
  // of the editor's 4-column TableWrapLayout. Adjust the label's TableWrapData accordingly.
  private Label createInfoLabel(Composite client, String labelText, int colSpan, boolean indent, int levels) {
    Label label = fToolkit.createLabel(client, labelText, SWT.WRAP);
    // Dark gray marks these as secondary help text, usually naming the property the control above
    // writes.
    label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
    TableWrapData td = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, colSpan);
    if (indent) {
      Point margins = LayoutConstants.getMargins();
      td.indent = margins.x * levels;
    }
    label.setLayoutData(td);
    return label;
  }

  protected void handleFetchBuildWorkspaceFailed(final IStatus status) {
    // The job calls this from a worker thread, so the message change is posted to the UI thread.
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        // The editor may have closed before the runnable runs; disposed widgets must not be
        // touched.
        if (!fWorkspaceNameText.isDisposed()) {
          String workspaceFetchFailedText = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_ERROR_FETCHING;

          // Picks a message by exception type: deleted workspace, no read access, or a generic
          // fetch error.
          if (status.getException() instanceof ItemNotFoundException) {
            workspaceFetchFailedText = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_WORKSPACE_DELETED;
          } else if (status.getException() instanceof PermissionDeniedException) {
            workspaceFetchFailedText = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_NO_READ_ACCESS_TO_WORKSPACE;
          }
          // Passing false leaves the hyperlink disabled, since there is no workspace to open.
          setWorkspaceNameText(workspaceFetchFailedText, false);
        }
      }
    });
  }

  private void setWorkspaceTitleHyperlinkEnablement(boolean enabled) {
    // Shows the disabled state by borrowing the plain-text colour and removing the underline,
    // besides disabling the hyperlink itself.
    fWorkspaceTitleHyperlink.setForeground(enabled ? fEnabledHyperlinkForegroundColor : fDisabledHyperlinkForegroundColor);
    fWorkspaceTitleHyperlink.setUnderlined(enabled);
    fWorkspaceTitleHyperlink.setEnabled(enabled);
  }

  /**
   * Keeps the name text and the hyperlink in step. workspaceSet is true only after a workspace has
   * been resolved, either by the fetch or by a selection.
   */
  private void setWorkspaceNameText(String workspaceName, boolean workspaceSet) {
    fWorkspaceNameText.setText(workspaceName);
    fWorkspaceNameText.setEnabled(workspaceSet);
    setWorkspaceTitleHyperlinkEnablement(workspaceSet);
  }

  /**
   * Builds the load section from top to bottom: destination, load-method radios, optional
   * load-policy radios, create-folders checkbox, components-to-exclude row, load-rules row, and in
   * the old layout the switch checkbox. The order matters. The policy and exclude radios must
   * exist before the enablement rules that read them, and fLoadComponents and the clear buttons
   * must exist before updateLoadComponents and updateComponentLoadRules run. It ends by scheduling
   * the verification jobs.
   */
  private void createLoadOptionsWidgets(Composite parent) {
    Section section = createSection(parent, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SECTION_TEXT_LOAD,
        BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SECTION_DESC_LOAD, true, 4);

    Composite client = (Composite) section.getClient();

    String destinationAttribute = "team.scm.fetchDestination"; //$NON-NLS-1$
    String destination = fWorkingCopy.getPropertyValue(destinationAttribute, ""); //$NON-NLS-1$
    createLabel(client, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_DESTINATION_LABEL, false, -1);
    fFetchDestinationText = fToolkit.createText(client, destination);
    TableWrapData twData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3);
    // Caps the destination field at 300 pixels so it does not stretch across wide editors.
    twData.maxWidth = 300;
    fFetchDestinationText.setLayoutData(twData);
    fFetchDestinationText.addModifyListener(getFetchDestinationModifiedListener());
    createInfoLabel(client, NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_DESTINATION_DESC, destinationAttribute), 4, false, -1);

    String loadMethodCaption = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_METHOD_SECTION_DESC;
    createIntroLabel(client, loadMethodCaption, 4, false, -1);

    String loadMethodDescriptionAttribute = "team.scm.loadMethod"; //$NON-NLS-1$
    String loadMethodDescription = NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_METHOD_DESC, loadMethodDescriptionAttribute);
    createInfoLabel(client, loadMethodDescription, 4, false, -1);

    // Create radio button group for the load method choices
    Composite loadMethodCompositeFrame = fToolkit.createComposite(client);
    // Own four-column composite without side margins; the three load-method radios form one SWT
    // radio group because they share this parent.
    TableWrapLayout loadMethodCompositeLayout = new TableWrapLayout();
    loadMethodCompositeLayout.numColumns = 4;
    loadMethodCompositeLayout.leftMargin = 0;
    loadMethodCompositeLayout.rightMargin = 0;
    loadMethodCompositeFrame.setLayout(loadMethodCompositeLayout);
    twData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 4);
    loadMethodCompositeFrame.setLayoutData(twData);

    String deleteDestinationBeforeFetchAttribute = "team.scm.deleteDestinationBeforeFetch"; //$NON-NLS-1$
    // Defaults to "false", so a definition without this property starts as a non-full load.
    String deleteBeforeFetch = fWorkingCopy.getPropertyValue(deleteDestinationBeforeFetchAttribute, "false"); //$NON-NLS-1$
    String loadMethod = fWorkingCopy.getPropertyValue("team.scm.loadMethod", ""); //$NON-NLS-1$ //$NON-NLS-2$

    // FULL LOAD radio button
    fFullLoadButton = fToolkit.createButton(loadMethodCompositeFrame, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_FULL_LOAD_LABEL, SWT.RADIO);
    twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
    fFullLoadButton.setLayoutData(twData);
    // Boolean.valueOf accepts "true" in any letter case; any other value leaves full load
    // unselected.
    fFullLoadButton.setSelection(Boolean.valueOf(deleteBeforeFetch).booleanValue());
    fFullLoadButton.addSelectionListener(getLoadMethodSelectionListener());
    String fullLoadDescription = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_FULL_LOAD_DESC;
    createInfoLabel(loadMethodCompositeFrame, fullLoadDescription, 4, true, 1);

    // INCREMENTAL LOAD radio button
    fIncrementalLoadButton = fToolkit.createButton(loadMethodCompositeFrame, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_INCREMENTAL_LOAD_LABEL,
        SWT.RADIO);
    twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
    fIncrementalLoadButton.setLayoutData(twData);
    // Incremental is the fallback when not doing a full load. Example:
    // deleteDestinationBeforeFetch "false" with loadMethod "fullLoad" or "" selects incremental,
    // because neither is a valid non-full method.
    fIncrementalLoadButton.setSelection(!Boolean.valueOf(deleteBeforeFetch).booleanValue()
        && (loadMethod == null || loadMethod.trim().length() == 0 || !isLoadMethodValidWhenNotDoingFullLoad(loadMethod) || loadMethod
            .equals("incrementalLoad"))); //$NON-NLS-1$
    fIncrementalLoadButton.addSelectionListener(getLoadMethodSelectionListener());
    String incrementalLoadDescription = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_INCREMENTAL_LOAD_DESC;
    createInfoLabel(loadMethodCompositeFrame, incrementalLoadDescription, 4, true, 1);

    // OPTIMIZED INCREMENTAL LOAD radio button
    fOptimizedIncrementalLoadButton = fToolkit.createButton(loadMethodCompositeFrame,
        BuildDefinitionEditorMessages.JazzScmConfigurationEditor_OPTIMIZED_INCREMENTAL_LOAD_LABEL, SWT.RADIO);
    twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
    fOptimizedIncrementalLoadButton.setLayoutData(twData);
    // Selected only for the exact value "optimizedIncrementalLoad" without a full load. Together
    // with the two lines above, exactly one load-method radio starts selected.
    fOptimizedIncrementalLoadButton.setSelection(!Boolean.valueOf(deleteBeforeFetch).booleanValue()
        && (loadMethod != null && loadMethod.trim().length() != 0) && loadMethod.equals("optimizedIncrementalLoad")); //$NON-NLS-1$
    fOptimizedIncrementalLoadButton.addSelectionListener(getLoadMethodSelectionListener());
    String optimizedIncrementalLoadDescription = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_OPTIMIZED_INCREMENTAL_LOAD_DESC;
    createInfoLabel(loadMethodCompositeFrame, optimizedIncrementalLoadDescription, 4, true, 1);

    String loadPolicyAttribute = "team.scm.loadPolicy"; //$NON-NLS-1$
    String loadPolicy = fWorkingCopy.getPropertyValue(loadPolicyAttribute, ""); //$NON-NLS-1$

    // Note that new build definition editor can be invoked through "Edit Configuration" link.
    boolean newBuildDefinitionWizard = fWorkingCopy.isNewItem() && !isBuildDefinitionCreatedUsingTemplate() || isAddedThroughEditConfiguration();
    // New definitions and definitions that already store a load policy get the policy layout;
    // older definitions keep the former layout and get the switch checkbox instead.
    fDisplayLoadPolicy = newBuildDefinitionWizard
        || (loadPolicy != null && loadPolicy.trim().length() != 0);
    if (fDisplayLoadPolicy) {
      createSpacer(client, 10, 4);

      Label loadPolicyLabel = fToolkit.createLabel(client, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_POLICY_LABEL, SWT.NONE);
      twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
      loadPolicyLabel.setLayoutData(twData);

      String loadPolicyDescription = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_POLICY_DESC;
      createIntroLabel(client, loadPolicyDescription, 4, false, -1);

      fSpecifyComponentsToLoadButton = fToolkit.createButton(client, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SPECIFY_COMPONENTS_TO_LOAD_DESC,
          SWT.RADIO);
      twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
      fSpecifyComponentsToLoadButton.setLayoutData(twData);
      // A blank policy counts as useComponentLoadConfig. Any other value, such as useLoadRules,
      // leaves this radio clear so that fUseLoadRulesButton, created later in the same parent,
      // carries the selection.
      fSpecifyComponentsToLoadButton.setSelection(loadPolicy == null || loadPolicy.trim().length() == 0 || loadPolicy.equals("useComponentLoadConfig")); //$NON-NLS-1$
      fSpecifyComponentsToLoadButton.addSelectionListener(getSpecifyComponentsToLoadListener());
    }

    // In the old layout, spacers replace the policy headings between the groups.
    if (!fDisplayLoadPolicy) {
      createSpacer(client, 10, 4);
    }

    String createFoldersForComponentsAttribute = "team.scm.createFoldersForComponents"; //$NON-NLS-1$
    String createFoldersForComponents = fWorkingCopy.getPropertyValue(createFoldersForComponentsAttribute, "false"); //$NON-NLS-1$
    fCreateFoldersForComponentsButton = fToolkit.createButton(client, NLS.bind(
        BuildDefinitionEditorMessages.JazzScmConfigurationEditor_CREATE_FOLDERS_FOR_COMPONENTS_DESC, createFoldersForComponentsAttribute), SWT.CHECK);
    twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
    if (fDisplayLoadPolicy) {
      Point margins = LayoutConstants.getMargins();
      // In the policy layout the checkbox sits two margins in, under the specify-components radio.
      twData.indent = margins.x * 2;
    }
    fCreateFoldersForComponentsButton.setLayoutData(twData);
    fCreateFoldersForComponentsButton.setSelection(Boolean.valueOf(createFoldersForComponents).booleanValue());
    fCreateFoldersForComponentsButton.addSelectionListener(getCreateFoldersForComponentsSelectionListener());
    // Folder creation is offered only when the components, not load rules, decide what is loaded.
    fCreateFoldersForComponentsButton.setEnabled(!fDisplayLoadPolicy || fSpecifyComponentsToLoadButton.getSelection());
    createInfoLabel(client, NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_CREATE_FOLDERS_FOR_COMPONENTS_PROPERTY,
        createFoldersForComponentsAttribute), 4, fDisplayLoadPolicy, 2);

    if (fDisplayLoadPolicy) {
      String componentLoadConfigAttribute = "team.scm.componentLoadConfig"; //$NON-NLS-1$
      String componentLoadConfig = fWorkingCopy.getPropertyValue(componentLoadConfigAttribute, ""); //$NON-NLS-1$

      Label label = fToolkit.createLabel(client, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_COMPONENTS_TO_LOAD_LABEL, SWT.NONE);
      twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
      Point margins = LayoutConstants.getMargins();
      twData.indent = margins.x * 2;
      label.setLayoutData(twData);

      // Separate composite, so load-all and exclude-some form their own SWT radio group,
      // independent of the policy radios that share the section client.
      fComponentsToLoadRadioGroup = fToolkit.createComposite(client);
      TableWrapLayout layout = new TableWrapLayout();
      layout.numColumns = 4;
      fComponentsToLoadRadioGroup.setLayout(layout);
      twData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 4);
      twData.indent = margins.x * 2;
      fComponentsToLoadRadioGroup.setLayoutData(twData);

      // LOAD ALL COMPONENTS radio button
      fLoadAllComponentsButton = fToolkit.createButton(fComponentsToLoadRadioGroup,
          BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_ALL_COMPONENTS_DESC, SWT.RADIO);
      twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
      fLoadAllComponentsButton.setLayoutData(twData);
      // A blank config counts as load all; only the exact "excludeSomeComponents" selects the
      // exclude radio.
      fLoadAllComponentsButton.setSelection(componentLoadConfig == null || componentLoadConfig.trim().length() == 0
          || componentLoadConfig.equals("loadAllComponents")); //$NON-NLS-1$
      fLoadAllComponentsButton.setEnabled(fSpecifyComponentsToLoadButton.getSelection());
      fLoadAllComponentsButton.addSelectionListener(getLoadAllComponentsSelectionListener());

      // EXCLUDE SOME COMPONENTS radio button
      fExcludeSomeComponentsButton = fToolkit.createButton(fComponentsToLoadRadioGroup,
          BuildDefinitionEditorMessages.JazzScmConfigurationEditor_EXCLUDE_SOME_COMPONENTS_DESC, SWT.RADIO);
      twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
      fExcludeSomeComponentsButton.setLayoutData(twData);
      fExcludeSomeComponentsButton.setSelection("excludeSomeComponents".equals(componentLoadConfig)); //$NON-NLS-1$
      fExcludeSomeComponentsButton.setEnabled(fSpecifyComponentsToLoadButton.getSelection());
      fExcludeSomeComponentsButton.addSelectionListener(getExcludeSomeComponentsSelectionListener());
    }

    String loadComponentsAttribute = "team.scm.loadComponents"; //$NON-NLS-1$
    String loadComponentsValue = fWorkingCopy.getPropertyValue(loadComponentsAttribute, ""); //$NON-NLS-1$
    // Parses the stored property with the repository. The text below first shows the raw value,
    // and updateLoadComponents then replaces it with a count.
    setLoadComponents(new LoadComponents(getTeamRepository(), loadComponentsValue));

    if (!fDisplayLoadPolicy) {
      createSpacer(client, 10, 4);
    }

    String excludedComponentsLabelText = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_COMPONENTS_DESC;
    createIntroLabel(client, excludedComponentsLabelText, 4, fDisplayLoadPolicy, 4);

    String componentsToExcludeGroupText = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_COMPONENTS_LABEL;
    createLabel(client, componentsToExcludeGroupText, fDisplayLoadPolicy, 4);
    fLoadComponentsText = fToolkit.createText(client, loadComponentsValue, SWT.NONE);
    fLoadComponentsText.setEnabled(false);
    fLoadComponentsText.setEditable(false);
    twData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
    twData.maxWidth = 200;
    fLoadComponentsText.setLayoutData(twData);

    fSelectLoadComponentsButton = fToolkit.createButton(client,
        BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SELECT_LOAD_COMPONENTS_BUTTON_TITLE, SWT.NONE);
    fSelectLoadComponentsButton.addSelectionListener(getSelectLoadComponentsListener());
    // Needs a resolved workspace, which is usually still null here because the fetch job runs in
    // the background. handleUpdateLoadComponentsButton applies the same rule once the fetch
    // finishes.
    fSelectLoadComponentsButton.setEnabled(getBuildWorkspace() != null
        && (!fDisplayLoadPolicy || (fSpecifyComponentsToLoadButton.getSelection() && fExcludeSomeComponentsButton.getSelection())));

    fClearLoadComponentsButton = fToolkit.createButton(client,
        BuildDefinitionEditorMessages.JazzScmConfigurationEditor_CLEAR_LOAD_COMPONENTS_BUTTON, SWT.NONE);
    fClearLoadComponentsButton.addSelectionListener(getClearLoadComponentsListener());

    // Must follow the creation of the clear button, whose enablement it sets.
    updateLoadComponents();

    String loadComponentsDescription = NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_COMPONENTS_PROPERTY, loadComponentsAttribute);
    createInfoLabel(client, loadComponentsDescription, 4, fDisplayLoadPolicy, 4);

    if (fDisplayLoadPolicy) {
      fUseLoadRulesButton = fToolkit.createButton(client, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_USE_LOAD_RULES_DESC, SWT.RADIO);
      twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
      fUseLoadRulesButton.setLayoutData(twData);
      // Shares the section client with the specify-components radio, so SWT makes the two mutually
      // exclusive. It is selected only for the exact value "useLoadRules".
      fUseLoadRulesButton.setSelection("useLoadRules".equals(loadPolicy)); //$NON-NLS-1$
      fUseLoadRulesButton.addSelectionListener(getUseLoadRulesSelectionListener());
    }

    if (!fDisplayLoadPolicy) {
      createSpacer(client, 10, 4);
    }

    String componentLoadRulesAttribute = fDisplayLoadPolicy ? "team.scm.componentLoadRules" : "team.scm.componentLoadRules"; //$NON-NLS-1$ //$NON-NLS-2$
    String componentLoadRulesValue = fWorkingCopy.getPropertyValue(componentLoadRulesAttribute, ""); //$NON-NLS-1$
    // Parses the stored value into a map of component handles to load rule file handles.
    fComponentLoadRules = new ComponentLoadRules(componentLoadRulesValue);

    // The policy layout speaks of one load rule file; the old layout speaks of load rules per
    // component.
    String componentLoadRulesCaption = fDisplayLoadPolicy ? BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_RULE_FILE_DESC
        : BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_RULES_DESC;
    createIntroLabel(client, componentLoadRulesCaption, 4, fDisplayLoadPolicy, 2);

    String componentLoadRulesLabel = fDisplayLoadPolicy ? BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_RULE_FILE_LABEL
        : BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_RULES_LABEL;
    createLabel(client, componentLoadRulesLabel, fDisplayLoadPolicy, 2);
    fComponentLoadRulesText = fToolkit.createText(client, componentLoadRulesValue, SWT.NONE);
    fComponentLoadRulesText.setEnabled(false);
    fComponentLoadRulesText.setEditable(false);
    twData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
    twData.maxWidth = 200;
    if (fDisplayLoadPolicy) {
      Point margins = LayoutConstants.getMargins();
      twData.indent = margins.x * 2;
    }
    fComponentLoadRulesText.setLayoutData(twData);

    fSelectComponentLoadRulesButton = fToolkit.createButton(client,
        BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SELECT_LOAD_RULES_BUTTON_TITLE, SWT.NONE);
    fSelectComponentLoadRulesButton.addSelectionListener(getSelectComponentLoadRulesListener());
    // Enabled only with a resolved workspace and, in the policy layout, only while use-load-rules
    // is selected.
    fSelectComponentLoadRulesButton.setEnabled(getBuildWorkspace() != null && (!fDisplayLoadPolicy || fUseLoadRulesButton.getSelection()));

    fClearComponentLoadRulesButton = fToolkit.createButton(client, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_CLEAR_LOAD_RULES_BUTTON, SWT.NONE);
    fClearComponentLoadRulesButton.addSelectionListener(getClearComponentLoadRulesListener());

    // Needs the clear button and, in the policy layout, fUseLoadRulesButton, both created above.
    updateComponentLoadRules(fComponentLoadRules);

    String componentLoadRulesDescription = NLS.bind(fDisplayLoadPolicy ? BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_RULE_FILE_PROPERTY
        : BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_RULES_PROPERTY, componentLoadRulesAttribute);
    createInfoLabel(client, componentLoadRulesDescription, 4, fDisplayLoadPolicy, 2);

    if (!fDisplayLoadPolicy) {
      createSpacer(client, 10, 4);

      // Old layout only: checking this rewrites the definition into the policy properties (see
      // getSwitchToNewFormatSelectionListener).
      fSwitchToNewFormatButton = fToolkit.createButton(client, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SWITCH_TO_NEW_FORMAT_DESC,
          SWT.CHECK);
      twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
      fSwitchToNewFormatButton.setLayoutData(twData);
      fSwitchToNewFormatButton.setSelection(false);
      fSwitchToNewFormatButton.addSelectionListener(getSwitchToNewFormatSelectionListener());
      fSwitchToNewFormatButton.setEnabled(true);
      createInfoLabel(client, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SWITCH_TO_NEW_FORMAT_DETAILED_DESC, 4, false, -1);
    }

    if (newBuildDefinitionWizard) {
      // Writes the policy and component-load config derived from the initial radios, so a new
      // definition stores them even if the user never touches the radios.
      updateLoadPolicyAndComponentLoadConfig();
    }

    createJobToVerifyComponentsToExclude();

    if (fDisplayLoadPolicy) {
      // Only the policy layout needs the XML-format check, since it works with a single load rule
      // file.
      createJobToVerifyLoadRules();
    }
  }

  /**
   * Checks if load method is valid
   * 
   * @param loadMethod Load method
   */
  private boolean isLoadMethodValidWhenNotDoingFullLoad(String loadMethod) {
    // Switch on a String throws on null. The only caller checks for null and blank values before
    // calling.
    switch (loadMethod) {
    case "incrementalLoad":
    {
      return true;
    }

    case "optimizedIncrementalLoad":
    {
      return true;
    }

    default:
      break;
    }

    return false;
  }

  private boolean shouldEnableCreateFoldersForComponentsButton() {
    // Same rule as at creation time; in the old layout the checkbox is always enabled.
    return (!fDisplayLoadPolicy || fSpecifyComponentsToLoadButton.getSelection());
  }

  private boolean shouldEnableSelectLoadComponentsButton(IWorkspace buildWorkspace) {
    // Exclude selection needs a workspace and, in the policy layout, both specify-components and
    // exclude-some selected.
    return buildWorkspace != null && (!fDisplayLoadPolicy || (fSpecifyComponentsToLoadButton.getSelection() && fExcludeSomeComponentsButton.getSelection()));
  }

  private boolean shouldEnableSelectComponentLoadRulesButton(IWorkspace buildWorkspace) {
    return buildWorkspace != null && (!fDisplayLoadPolicy || fUseLoadRulesButton.getSelection());
  }

  private boolean shouldEnableExcludeSomeComponentsButton() {
    return fSpecifyComponentsToLoadButton.getSelection();
  }

  /**
   * Captures the current exclude list. With nothing excluded, the missing-component flag is
   * cleared at once; otherwise a job checks each component against the workspace.
   */
  private void createJobToVerifyComponentsToExclude() {
    final LoadComponents componentsToExclude = getLoadComponents();

    if (componentsToExclude != null && componentsToExclude.getComponentHandles().size() > 0) {
      String verifyComponentsToExcludeJobName = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_VERIFY_COMPONENTS_TO_EXCLUDE_JOB_NAME;
      Job verifyingComponentsToExcludeJob = new TeamBuildJob(verifyComponentsToExcludeJobName, false, getTeamRepository()) {
        @Override
        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
          ITeamRepository repo = getTeamRepository();
          // Read when the job runs, not when it is scheduled. With no repository or workspace the
          // check is skipped and the flag keeps its value.
          IWorkspace buildWorkspace = getBuildWorkspace();

          if (repo != null && buildWorkspace != null) {
            verifyComponentsToExcludeList(repo, buildWorkspace, componentsToExclude.getComponentHandles(), monitor);
          }

          return Status.OK_STATUS;
        }
      };
      verifyingComponentsToExcludeJob.schedule();
    } else {
      setWarningMissingComponentInComponentsToExclude(false);
    }
  }

  /**
   * Called to verify the current list of excluded components. If any component handle in the current excluded list cannot be successfully resolved to an
   * {@code IComponentInfo} then the excluded list is considered to contain a missing component.
   * 
   * @param repo
   * @param workspace
   * @param currentComponentsToExcludeList
   * @param progress
   */
  protected void verifyComponentsToExcludeList(ITeamRepository repo, IWorkspace workspace, Collection<IComponentHandle> currentComponentsToExcludeList,
      IProgressMonitor progress) {

    // Asks the workspace connection for each excluded component and stops at the first one that
    // raises ComponentNotInWorkspaceException. Example: of three excluded components, if the
    // second is gone the result is true after two lookups. A repository error is logged and leaves
    // the result false. The flag is stored and validate is posted in either case.
    boolean missingComponents = false;
    if (currentComponentsToExcludeList != null && currentComponentsToExcludeList.size() > 0) {
      SubMonitor monitor = SubMonitor.convert(progress, 100);
      try {
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
        IWorkspaceConnection connection = workspaceManager.getWorkspaceConnection(workspace, monitor.newChild(10));

        for (IComponentHandle currentExcludedComponentHandle : currentComponentsToExcludeList) {
          try {
            connection.getComponentInfo(currentExcludedComponentHandle);
          } catch (ComponentNotInWorkspaceException ce) {
            missingComponents = true;
            break;
          }
        }
      } catch (TeamRepositoryException e) {
        BuildUIPlugin.log(e);
      }
    }
    setWarningMissingComponentInComponentsToExclude(missingComponents);
    handleUpdateToMissingComponentInComponentsToExcludeList();
  }

  private void handleUpdateToMissingComponentInComponentsToExcludeList() {
    // Called from the job thread; validate touches widgets, so it is posted to the UI thread.
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        if (!fLoadComponentsText.isDisposed()) {
          validate();
        }
      }
    });
  }

  private void createJobToVerifyLoadRules() {
    final ComponentLoadRules componentLoadRules = fComponentLoadRules;

    // Checks only when exactly one rule file is set. With zero or several, validate already
    // reports its own error, so the format flag is just cleared.
    if (componentLoadRules != null && componentLoadRules.getLoadRuleFiles().values().size() == 1) {
      String verifyLoadRulesJobName = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_VERIFY_LOAD_RULES_JOB_NAME;
      Job verifyLoadRulesJob = new TeamBuildJob(verifyLoadRulesJobName, false, getTeamRepository()) {
        @Override
        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
          verifyLoadRulesFormat(getTeamRepository(), getBuildWorkspace(), componentLoadRules, monitor);

          return Status.OK_STATUS;
        }
      };
      verifyLoadRulesJob.schedule();
    } else {
      setErrorLoadRulesNotInXMLFormat(false);
    }
  }

  /**
   * Opens a workspace connection and asks the rules whether they are in XML format. A null
   * workspace, empty rules or any exception, which is logged, leave the error flag false. The flag
   * is then stored and validate is posted.
   */
  protected void verifyLoadRulesFormat(ITeamRepository repo, IWorkspace workspace, ComponentLoadRules currentComponentLoadRules, IProgressMonitor progress) {
    boolean isLoadRulesNotInXMLFormat = false;

    if (workspace != null && currentComponentLoadRules != null && currentComponentLoadRules.getLoadRuleFiles().values().size() > 0) {
      SubMonitor monitor = SubMonitor.convert(progress, 100);
      try {
        IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace, monitor.newChild(10));
        isLoadRulesNotInXMLFormat = !currentComponentLoadRules.isLoadRulesInXMLFormat(connection, monitor);
      } catch (Exception e) {
        BuildUIPlugin.log(e);
      }
    }

    setErrorLoadRulesNotInXMLFormat(isLoadRulesNotInXMLFormat);
    handleUpdateToLoadRulesNotInXMLFormat();
  }

  private void handleUpdateToLoadRulesNotInXMLFormat() {
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        if (!fComponentLoadRulesText.isDisposed()) {
          validate();
        }
      }
    });
  }

  protected void createJobToValidateBuildWorkspace() {
    // An empty name means no workspace, so the duplicate and private-component results are reset
    // synchronously instead of running the checks.
    if (!(fWorkspaceNameText.getText().trim().length() == 0)) {
      String validateBuildWorkspaceJobName = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_VALIDATE_BUILD_WORKSPACE_JOB_NAME;
      Job validateBuildWorkspaceJob = new TeamBuildJob(validateBuildWorkspaceJobName, true, getTeamRepository()) {
        @Override
        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
          checkBuildWorkspace(getBuildWorkspace(), monitor);
          forceWorkspaceNameWarningUpdate();

          return Status.OK_STATUS;
        }
      };
      validateBuildWorkspaceJob.schedule();
    } else {
      setBuildDefinitionWithSameBuildWorkspace(null);
      setWorkspacePrivateComponentCount(0);
    }
  }

  /**
   * Counts the workspace components whose read scope is an IPrivateScope. Example: four
   * components, two of them private, store 2, and validate warns with that number. The finally
   * block stores the count even after an error or the early return for a workspace without
   * components, which then stores 0.
   */
  protected void checkComponentVisibility(IWorkspace buildWorkspace, IProgressMonitor monitor) {
    if (buildWorkspace != null) {
      SubMonitor progress = SubMonitor.convert(monitor, 100);
      int privateComponentCount = 0;
      IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(getTeamRepository());

      try {
        IWorkspaceConnection workspaceConnection = workspaceManager.getWorkspaceConnection(buildWorkspace, progress.newChild(10));
        List components = workspaceConnection.getComponents();
        if (components.isEmpty()) {
          return;
        }
        List<IReadScope> readScopes = workspaceManager.findReadScopeForComponents(components, progress.newChild(90));
        for (IReadScope readScope : readScopes) {
          if (readScope instanceof IPrivateScope) {
            ++privateComponentCount;
          }
        }
      } catch (TeamRepositoryException exception) {
        BuildUIPlugin.log(exception);
      } finally {
        setWorkspacePrivateComponentCount(privateComponentCount);
      }
    }
  }

  /**
   * Searches every build definition that has the jazzscm configuration element for one whose
   * workspaceUUID property equals this workspace's UUID. The definition being edited is skipped.
   * The stored ID is cleared first, so a failed search leaves null rather than an old match. A
   * match also posts the duplicate-workspace dialog.
   */
  protected void fetchBuildDefinitionWithSameBuildWorkspace(IWorkspace buildWorkspace, IProgressMonitor monitor) {
    if (buildWorkspace != null) {
      String buildDefinitionIDWithSameBuildWorkspace = null;
      setBuildDefinitionWithSameBuildWorkspace(buildDefinitionIDWithSameBuildWorkspace);

      try {
        ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(getTeamRepository());

        IItemManager itemManager = getTeamRepository().itemManager();
        BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel buildDefQueryModel = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(buildDefQueryModel);
        itemQuery.filter(buildDefQueryModel.configurationElements().elementId()._eq("com.ibm.team.build.jazzscm")); //$NON-NLS-1$
        // Pages through the query results instead of loading every definition at once.
        ItemQueryIterator<IBuildDefinitionHandle> iter = new ItemQueryIterator<IBuildDefinitionHandle>(buildClient, itemQuery, IQueryService.EMPTY_PARAMETERS);
        // Stops paging as soon as a match is found, and fetches 512 handles per page.
        while (buildDefinitionIDWithSameBuildWorkspace == null && iter.hasNext(monitor)) {
          List<IBuildDefinitionHandle> definitionHandles = iter.next(512, monitor);
          List properties = new ArrayList();
          properties.add(IBuildDefinition.PROPERTY_ID);
          properties.add(IBuildDefinition.PROPERTY_PROPERTIES);
          // Fetches only the ID and property list of each definition, which is all the comparison
          // needs.
          List<IBuildDefinition> items = itemManager.fetchPartialItems(definitionHandles, IItemManager.REFRESH, properties, monitor);
          for (IBuildDefinition item : items) {
            if (item != null) {
              IBuildProperty otherWorkspaceProperty = item.getProperty("team.scm.workspaceUUID"); //$NON-NLS-1$
              if (otherWorkspaceProperty != null) {
                if (buildWorkspace.getItemId().getUuidValue().equals(otherWorkspaceProperty.getValue())) {
                  // The definition being edited also carries this UUID, so it must not count as a
                  // duplicate.
                  if (!item.sameItemId(fWorkingCopy)) {
                    buildDefinitionIDWithSameBuildWorkspace = item.getId();
                    break;
                  }
                }
              }
            }
          }
        }
        setBuildDefinitionWithSameBuildWorkspace(buildDefinitionIDWithSameBuildWorkspace);

        if (buildDefinitionIDWithSameBuildWorkspace != null) {
          handleUpdatesToShowDuplicateWorkspaceWarningDialog();
        }
      } catch (TeamRepositoryException exception) {
        BuildUIPlugin.log(exception);
      }
    }
  }

  protected void forceWorkspaceNameWarningUpdate() {
    // Jobs call this after storing their results; validate runs on the UI thread, and only while
    // the editor is open.
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        if (!fWorkspaceNameText.isDisposed()) {
          validate();
        }
      }
    });
  }

  private void createAcceptOptionsWidgets(Composite parent) {
    // Three checkboxes, each spanning two columns, followed by an info label naming the properties
    // they write and two related properties.
    Section section = createSection(parent, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SECTION_TEXT_ACCEPT,
        BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SECTION_DESC_ACCEPT, true);

    Composite client = (Composite) section.getClient();

    String acceptBeforeFetchAttribute = "team.scm.acceptBeforeFetch"; //$NON-NLS-1$
    String acceptBeforeFetch = fWorkingCopy.getPropertyValue(acceptBeforeFetchAttribute, "false"); //$NON-NLS-1$
    fAcceptBeforeFetchButton = fToolkit.createButton(client, NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_ACCEPT_DESC,
        acceptBeforeFetchAttribute), SWT.CHECK);
    TableWrapData twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 2);
    fAcceptBeforeFetchButton.setLayoutData(twData);
    fAcceptBeforeFetchButton.setSelection(Boolean.valueOf(acceptBeforeFetch).booleanValue());
    fAcceptBeforeFetchButton.addSelectionListener(getAcceptBeforeFetchSelectionListener());

    String buildOnlyIfChangesAttribute = "team.scm.buildOnlyIfChanges"; //$NON-NLS-1$
    String buildOnlyIfChanges = fWorkingCopy.getPropertyValue(buildOnlyIfChangesAttribute, "false"); //$NON-NLS-1$
    fBuildOnlyIfChangesButton = fToolkit.createButton(client, NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_CHANGES_DESC,
        buildOnlyIfChangesAttribute), SWT.CHECK);
    twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 2);
    fBuildOnlyIfChangesButton.setLayoutData(twData);
    fBuildOnlyIfChangesButton.setSelection(Boolean.valueOf(buildOnlyIfChanges).booleanValue());
    fBuildOnlyIfChangesButton.addSelectionListener(getBuildOnlyIfChangesSelectionListener());
    // Build-only-if-changes applies only when changes are accepted before fetching.
    fBuildOnlyIfChangesButton.setEnabled(fAcceptBeforeFetchButton.getSelection());

    String includeLinkInWorkItemsAttribute = "team.build.createWorkItemIncludeLinks"; //$NON-NLS-1$
    // Unlike the other checkboxes, this one defaults to "true" when the property is absent.
    String includeLinkInWorkItems = fWorkingCopy.getPropertyValue(includeLinkInWorkItemsAttribute, "true"); //$NON-NLS-1$
    fIncludeLinkInWorkItemsCheckbox = fToolkit.createButton(client, NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_INCLUDE_IN_WORKITEMS_DESC,
        includeLinkInWorkItemsAttribute), SWT.CHECK);
    twData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 2);
    fIncludeLinkInWorkItemsCheckbox.setLayoutData(twData);
    fIncludeLinkInWorkItemsCheckbox.setSelection(Boolean.valueOf(includeLinkInWorkItems).booleanValue());
    fIncludeLinkInWorkItemsCheckbox.addSelectionListener(getIncludeLinkInWorkItemsSelectionListener());

    Object[] acceptDescriptionAttributes = new Object[] { acceptBeforeFetchAttribute, buildOnlyIfChangesAttribute, includeLinkInWorkItemsAttribute,
        "team.scm.snapshotUUID", "team.scm.changesAccepted" }; //$NON-NLS-1$ //$NON-NLS-2$
    createInfoLabel(client, NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_ACCEPT_PROPERTY, acceptDescriptionAttributes), 2, false, -1);
  }

  protected IHyperlinkListener getWorkspaceHyperlinkListener() {
    return new HyperlinkAdapter() {
      public void linkActivated(HyperlinkEvent e) {
        openWorkspaceEditor();
      }
    };
  }

  /**
   * Opens the current build workspace in its own editor; it does nothing without an active window
   * and page.
   */
  protected void openWorkspaceEditor() {
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (window != null) {
      IWorkbenchPage activePage = window.getActivePage();
      if (activePage != null) {
        TeamPlacePart2.open(activePage, TeamPlaceEditorInput.newForEdit(AbstractPlaceWrapper.newWrapper(getBuildWorkspace())));
      }
    }
  }

  protected IWorkspace fetchWorkspace(IWorkspaceHandle workspaceHandle, IProgressMonitor monitor) throws TeamRepositoryException {
    // Repository errors propagate to the calling job, where jobFinished reports them.
    return (IWorkspace) getTeamRepository().itemManager().fetchCompleteItem(workspaceHandle, IItemManager.DEFAULT, monitor);
  }

  protected void handleUpdateWorkspaceText(final String name) {
    // Called from the fetch job; the UI update is posted and skipped once the editor is disposed.
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        if (!fWorkspaceNameText.isDisposed()) {
          setWorkspaceNameText(name, true);
        }
      }
    });
  }

  private void handleUpdateComponentLoadRulesButton(final IWorkspace buildWorkspace) {
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        if (fSelectComponentLoadRulesButton != null && !fSelectComponentLoadRulesButton.isDisposed()) {
          // Applies the enablement rule to the workspace just fetched, and does nothing once the
          // button is disposed.
          fSelectComponentLoadRulesButton.setEnabled(shouldEnableSelectComponentLoadRulesButton(buildWorkspace));
        }
      }
    });
  }

  private void handleUpdateLoadComponentsButton(final IWorkspace buildWorkspace) {
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        if (fSelectLoadComponentsButton != null && !fSelectLoadComponentsButton.isDisposed()) {
          fSelectLoadComponentsButton.setEnabled(shouldEnableSelectLoadComponentsButton(buildWorkspace));
        }
      }
    });
  }

  @Override
  public boolean validate() {
    // Only errors make the page invalid. Warnings set just the page status indicator. Each control
    // gets at most one message, and the message is removed when its condition clears.
    boolean valid = true;
    boolean warning = false;

    // Only the first matching condition is reported for the workspace. Example: a stream with
    // private components shows just the stream warning.
    if (fWorkspaceNameText.getText().trim().length() == 0) {
      addErrorMessageForRequiredField(fWorkspaceNameText, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_WORKSPACE_REQUIRED, fWorkspaceNameText);
      valid = false;
    } else if (getBuildDefinitionWithSameBuildWorkspace() != null) {
      warning = true;
      String warningText = NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SAME_WORKSPACE_ACROSS_MULTIPLE_DEFINITIONS,
          getBuildDefinitionWithSameBuildWorkspace());
      addWarningMessage(fWorkspaceNameText, warningText, fWorkspaceNameText);
    } else if (getWarningWorkspaceIsStream()) {
      warning = true;
      addWarningMessage(fWorkspaceNameText, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_WARNING_WORKSPACE_IS_STREAM, fWorkspaceNameText);
    } else if (getWorkspacePrivateComponentCount() > 0) {
      warning = true;
      addWarningMessage(fWorkspaceNameText, NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_WARNING_PRIVATE_COMPONENTS,
          getWorkspacePrivateComponentCount()), fWorkspaceNameText);
    } else {
      removeMessage(fWorkspaceNameText, fWorkspaceNameText);
    }

    // Accepting changes into a stream is refused as an error, whatever the workspace message
    // above.
    if (fAcceptBeforeFetchButton.getSelection() && getWarningWorkspaceIsStream()) {
      addErrorMessage(fAcceptBeforeFetchButton, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_ERROR_ACCEPT_AND_STREAM_SELECTED,
          fAcceptBeforeFetchButton);
      valid = false;
    } else {
      removeMessage(fAcceptBeforeFetchButton, fAcceptBeforeFetchButton);
    }

    if (fFetchDestinationText.getText().trim().length() == 0) {
      addErrorMessageForRequiredField(fFetchDestinationText, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_DIRECTORY_REQUIRED,
          fFetchDestinationText);
      valid = false;
    } else {
      removeMessage(fFetchDestinationText, fFetchDestinationText);
    }

    // Old layout: warns when excluded components also have load rule files, reporting how many
    // overlap in the singular or plural message.
    if (!fDisplayLoadPolicy) {
      // Add a warning if these is any components to exclude already in the load rules
      Collection<IComponentHandle> referencedExcludedComponents = getLoadComponents().getIntersectingComponents(
          fComponentLoadRules.getLoadRuleFiles().keySet());

      if (!referencedExcludedComponents.isEmpty()) {
        String message = null;
        if (referencedExcludedComponents.size() == 1) {
          message = NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_EXCLUDED_COMPONENTS_REFERENCED, referencedExcludedComponents.size());
        } else {
          message = NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_EXCLUDED_COMPONENTS_REFERENCED_MULTI, referencedExcludedComponents.size());
        }
        addWarningMessage(fComponentLoadRulesText, message, fComponentLoadRulesText);
      } else {
        removeMessage(fComponentLoadRulesText, fComponentLoadRulesText);
      }
    } else {
      // Policy layout with use-load-rules: too many files, no file, and a non-XML file are checked
      // in that order, and each is an error.
      if (fUseLoadRulesButton.getSelection() && fComponentLoadRules.getLoadRuleFiles().values().size() > 1) {
        addErrorMessage(fComponentLoadRulesText, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_ERROR_MULTIPLE_LOAD_RULE_FILE, fComponentLoadRulesText);
        valid = false;
      } else if (fUseLoadRulesButton.getSelection() && fComponentLoadRules.getLoadRuleFiles().values().size() == 0) {
        addErrorMessageForRequiredField(fComponentLoadRulesText, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_ERROR_SPECIFY_LOAD_RULE_FILE,
            fComponentLoadRulesText);
        valid = false;
      } else if (fUseLoadRulesButton.getSelection() && getErrorLoadRulesNotInXMLFormat()) {
        addErrorMessage(fComponentLoadRulesText, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_ERROR_LOAD_RULES_NOT_XML, fComponentLoadRulesText);
        valid = false;
      } else {
        removeMessage(fComponentLoadRulesText, fComponentLoadRulesText);
      }
    }

    // The missing-component warning shows only while exclusions are in effect: always in the old
    // layout, and in the policy layout only with specify-components and exclude-some selected.
    if (getWarningMissingComponentInComponentsToExclude() && (!fDisplayLoadPolicy || (fSpecifyComponentsToLoadButton.getSelection() && fExcludeSomeComponentsButton
        .getSelection()))) {
      warning = true;
      String warningText = BuildDefinitionEditorMessages.JazzScmConfigurationEditor_WARNING_MISSING_COMPONENT_IN_COMPONENTS_TO_EXCLUDE;
      addWarningMessage(fLoadComponentsText, warningText, fLoadComponentsText);
    } else {
      removeMessage(fLoadComponentsText, fLoadComponentsText);
    }

    // Sets the error marker when invalid and the warning marker when any warning was added.
    setPageStatusIndicator(!valid, warning);

    return valid;
  }

  private ModifyListener getFetchDestinationModifiedListener() {
    return new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        // update the model
        validate();
        // Stored trimmed, so surrounding spaces never reach the property.
        String destination = fFetchDestinationText.getText().trim();
        fWorkingCopy.setProperty("team.scm.fetchDestination", destination); //$NON-NLS-1$
        setDirty(true);
      }
    };
  }

  protected SelectionListener getSelectWorkspaceListener() {
    return new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // A cancelled chooser returns null and leaves everything unchanged.
        IWorkspace workspace = openWorkspaceChooserDialog(fWorkspaceTitleHyperlink.getShell(), getTeamRepository());
        if (workspace != null) {
          // set workspace unless it is a stream and use is not confirmed
          if (!workspace.isStream() || confirmStreamSelection()) {
            setWorkspace(workspace);
          }
        }
      }

    };
  }

  protected boolean confirmStreamSelection() {
    // Yes/No question; only Yes accepts the stream.
    return MessageDialog.openQuestion(fWorkspaceTitleHyperlink.getShell(), BuildDefinitionEditorMessages.JazzScmConfigurationEditor_CONFIRM_STREAM_SELECTION_DIALOG_TITLE,
        BuildDefinitionEditorMessages.JazzScmConfigurationEditor_CONFIRM_STREAM_SELECTION_DIALOG_DESCRIPTION);
  }

  protected SelectionListener getCreateWorkspaceListener() {
    return new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        openWorkspaceCreationDialog();
      }
    };
  }

  protected SelectionListener getClearComponentLoadRulesListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Nothing changes unless the user confirms and the property already exists on the working
        // copy.
        if (confirmClearComponentLoadRules()) {
          IBuildProperty property = fWorkingCopy.getProperty("team.scm.componentLoadRules"); //$NON-NLS-1$
          if (property != null) {
            // Empties the stored property directly, then replaces the in-memory rules with an
            // empty set so the text and buttons match.
            property.setValue(""); //$NON-NLS-1$
            fComponentLoadRules = new ComponentLoadRules(""); //$NON-NLS-1$
            updateComponentLoadRules(fComponentLoadRules);
            validate();
            setDirty(true);
          }
        }
      }
    };
  }

  protected boolean confirmClearComponentLoadRules() {
    return MessageDialog.openConfirm(fClearComponentLoadRulesButton.getShell(), BuildDefinitionEditorMessages.JazzScmConfigurationEditor_CLEAR_LOAD_RULES_CONFIRM_TITLE, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_CLEAR_LOAD_RULES_CONFIRM_TEXT);    
  }

  protected SelectionListener getSelectComponentLoadRulesListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        Map<IComponentHandle, IFileItemHandle> initialSelection;
        // Seeds the picker with the current files so the user edits the existing choice.
        if (fComponentLoadRules != null) {
          initialSelection = fComponentLoadRules.getLoadRuleFiles();
        } else {
          initialSelection = Collections.emptyMap();
        }
        Map<IComponentHandle, IFileItemHandle> componentLoadRuleFiles = openComponentLoadRulesSelector(initialSelection);
        // A null result, from a cancel or a non-file pick, is ignored by setComponentLoadRules.
        setComponentLoadRules(componentLoadRuleFiles);
      }
    };
  }

  protected Map<IComponentHandle, IFileItemHandle> openComponentLoadRulesSelector(Map<IComponentHandle, IFileItemHandle> initialSelection) {
    Map<IComponentHandle, IFileItemHandle> componentLoadRuleFiles = null;
    
    // Policy layout: one file for the whole workspace. Only the first picked item is used, and
    // only if it is a file; its component and file form a one-entry map. Old layout: the picker
    // returns one file per component.
    if (fDisplayLoadPolicy) {
      RepositoryFilesPickerOutput pickerOutput = FileSelectionDialog.pickFile(fWorkspaceTitleHyperlink.getShell(), getTeamRepository(), getBuildWorkspace(),
          BuildDefinitionEditorMessages.JazzScmConfigurationEditor_PICK_LOAD_RULE_FILE_DIALOG_DESCRIPTION, initialSelection, false);

      if (pickerOutput != null && pickerOutput.getItemIds() != null && pickerOutput.getItemIds().size() > 0) {
        SiloedItemId<IVersionable> siloedItem = (SiloedItemId<IVersionable>) pickerOutput.getItemIds().iterator().next();

        if (siloedItem.toHandle() instanceof IFileItemHandle) {
          componentLoadRuleFiles = new HashMap<IComponentHandle, IFileItemHandle>(1);
          componentLoadRuleFiles.put(siloedItem.getComponentHandle(), (IFileItemHandle) siloedItem.toHandle());
        }
      }
    } else {      
      componentLoadRuleFiles = FileSelectionDialog.pickFilePerComponent(fWorkspaceTitleHyperlink.getShell(), getTeamRepository(), getBuildWorkspace(),
          BuildDefinitionEditorMessages.JazzScmConfigurationEditor_PICK_LOAD_RULES_DIALOG_DESCRIPTION, initialSelection);
    }
    
    return componentLoadRuleFiles;
  }

  protected void setComponentLoadRules(Map<IComponentHandle, IFileItemHandle> componentLoadRuleFiles) {
    // Null means nothing was picked. Otherwise the new rules are serialized to the property,
    // shown, validated, and in the policy layout checked again for XML format.
    if (componentLoadRuleFiles != null) {
      fComponentLoadRules = new ComponentLoadRules(componentLoadRuleFiles);
      String componentLoadRulesProperty = fComponentLoadRules.getBuildPropertySetting();
      fWorkingCopy.setProperty("team.scm.componentLoadRules", componentLoadRulesProperty); //$NON-NLS-1$
      updateComponentLoadRules(fComponentLoadRules);
      validate();
      setDirty(true);
      
      if (fDisplayLoadPolicy) {
        createJobToVerifyLoadRules();
      }
    }
  }

  protected void updateComponentLoadRules(ComponentLoadRules rules) {
    // Zero files clears the text and the XML error; one or more shows a count, singular or plural.
    // Example: three files show the plural message bound to 3.
    int numLoadRules = fComponentLoadRules.getLoadRuleFiles().values().size();
    if (numLoadRules == 0) {
      setErrorLoadRulesNotInXMLFormat(false);
      fComponentLoadRulesText.setText(""); //$NON-NLS-1$
    } else {
      String messageId = (numLoadRules > 1) ? BuildDefinitionEditorMessages.JazzScmConfigurationEditor_NUMBER_OF_LOADRULE_FILES_TEXT_MULTI
          : BuildDefinitionEditorMessages.JazzScmConfigurationEditor_NUMBER_OF_LOADRULE_FILES_TEXT;
      fComponentLoadRulesText.setText(NLS.bind(messageId, numLoadRules));
    }

    // Clearing is possible only when files exist and, in the policy layout, only while
    // use-load-rules is selected.
    fClearComponentLoadRulesButton.setEnabled(numLoadRules > 0 && (!fDisplayLoadPolicy || fUseLoadRulesButton.getSelection()));
  }

  protected SelectionListener getSelectLoadComponentsListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        LoadComponents initialSelection = getLoadComponents();
        Collection<IComponentHandle> initialHandleSelection;
        if (initialSelection == null) {
          // With nothing yet excluded, the picker starts from an empty selection.
          initialHandleSelection = Collections.emptyList();
        } else {
          initialHandleSelection = initialSelection.getComponentHandles();
        }
        Collection<IComponentHandle> loadComponents = openLoadComponentsSelector(initialHandleSelection);

        // If loadComponents == null then the selection was cancelled. We can only do something
        // if a list of components was actually selected (which may be an empty list).
        if (initialHandleSelection != loadComponents) {
          setWarningMissingComponentInComponentsToExclude(false);
          createNewLoadComponents(loadComponents);
        }
      }
    };
  }

  /**
   * Return the Collection of component handles that the user selects in the dialog. If the components
   * cannot be retrieved then the previous initialSelection is returned.
   * 
   * @param initialSelection
   * @return the selected component handles
   */
  protected Collection<IComponentHandle> openLoadComponentsSelector(Collection<IComponentHandle> initialSelection) {
    Collection<IComponentHandle> loadComponents;
    try {
      // A repository error is logged and the initial selection is returned unchanged.
      loadComponents = WorkspaceComponentSelectionDialog.pickWorkspaceComponents(fWorkspaceTitleHyperlink.getShell(), getTeamRepository(), getBuildWorkspace(),
          BuildDefinitionEditorMessages.JazzScmConfigurationEditor_PICK_LOAD_COMPONENTS_TITLE, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_PICK_LOAD_COMPONENTS,
          initialSelection, null);
    } catch (TeamRepositoryException e) {
      BuildUIPlugin.log(e);
      loadComponents = initialSelection;
    }

    return loadComponents;
  }

  protected SelectionListener getClearLoadComponentsListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Like clearing load rules: it needs confirmation and an existing property, then it
        // empties the property and the in-memory list.
        if (confirmClearLoadComponents()) {
          IBuildProperty property = fWorkingCopy.getProperty("team.scm.loadComponents"); //$NON-NLS-1$
          if (property != null) {
            property.setValue(""); //$NON-NLS-1$
            setLoadComponents(new LoadComponents(Collections.<IComponentHandle> emptyList()));
            updateLoadComponents();
            validate();
            setDirty(true);
          }
        }
      }
    };
  }

  protected boolean confirmClearLoadComponents() {
    return MessageDialog.openConfirm(fClearComponentLoadRulesButton.getShell(), BuildDefinitionEditorMessages.JazzScmConfigurationEditor_CLEAR_LOAD_COMPONENTS_CONFIRM_TITLE, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_CLEAR_LOAD_COMPONENTS_CONFIRM_TEXT);    
  }

  protected void updateLoadComponents() {
    // Zero components clears the text and the missing-component warning; otherwise it shows a
    // count, singular or plural.
    int numLoadComponents = getLoadComponents().getComponentHandles().size();
    if (numLoadComponents == 0) {
      setWarningMissingComponentInComponentsToExclude(false);
      fLoadComponentsText.setText(""); //$NON-NLS-1$
    } else {
      String messageId = (numLoadComponents > 1) ? BuildDefinitionEditorMessages.JazzScmConfigurationEditor_NUMBER_OF_LOAD_COMPONENTS_TEXT_MULTI
          : BuildDefinitionEditorMessages.JazzScmConfigurationEditor_NUMBER_OF_LOAD_COMPONENTS_TEXT;
      fLoadComponentsText.setText(NLS.bind(messageId, numLoadComponents));
    }

    // Clearing is possible only when components exist and exclusions are in effect under the same
    // rule as the select button.
    fClearLoadComponentsButton.setEnabled(numLoadComponents > 0 && (!fDisplayLoadPolicy || (fSpecifyComponentsToLoadButton.getSelection() && fExcludeSomeComponentsButton.getSelection())));
  }

  protected void createNewLoadComponents(Collection<IComponentHandle> loadComponents) {
    // Null means nothing was picked. Otherwise the collection becomes the exclude list and is
    // serialized into team.scm.loadComponents.
    if (loadComponents != null) {
      LoadComponents componentsToExclude = new LoadComponents(loadComponents);
      setLoadComponents(componentsToExclude);
      String loadComponentsProperty = componentsToExclude.getBuildProperty();
      fWorkingCopy.setProperty("team.scm.loadComponents", loadComponentsProperty); //$NON-NLS-1$
      updateLoadComponents();
      validate();
      setDirty(true);
    }
  }

  protected void handleUpdatesToShowDuplicateWorkspaceWarningDialog() {
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        // Runs on the UI thread after the background search. It shows the modal warning only if
        // the editor is open, a duplicate was found and setWorkspace raised the flag.
        String buildDefinitionID = getBuildDefinitionWithSameBuildWorkspace();

        if (!fWorkspaceNameText.isDisposed() && buildDefinitionID != null && getShouldShowWorkspaceAlreadyInUseWarning()) {
          // Lowered before opening, so later results for the same selection cannot show the dialog
          // again.
          setShouldShowWorkspaceAlreadyInUseWarning(false);

          Dialog workspaceAlreadyInUseWarningDialog = getWorkspaceAlreadyInUseWarningDialog(buildDefinitionID);
          int result = workspaceAlreadyInUseWarningDialog.open();
          if (result == Window.OK) {
            workspaceAlreadyInUseWarningDialog.close();
          }
        }
      }
    });
  }

  protected void setWorkspace(IWorkspace workspace) {
    // A null workspace is ignored. The workspace, stream flag, UUID property and name are updated
    // before validate, so validation sees the new choice.
    if (workspace != null) {
      setBuildWorkspace(workspace);
      setWarningWorkspaceIsStream(workspace.isStream());

      fWorkingCopy.setProperty("team.scm.workspaceUUID", workspace.getItemId().getUuidValue()); //$NON-NLS-1$
      setWorkspaceNameText(workspace.getName(), true);
      validate();
      setDirty(true);

      // Buttons are indexed from 0 and Window.OK is 0, so only the Open Workspace button, the
      // first one, opens the workspace editor.
      if (shouldShowWorkspaceOwnerWarning()) {
        Dialog dialog = getWorkspaceOwnerWarningDialog();
        int result = dialog.open();
        if (result == Window.OK) {
          openWorkspaceEditor();
        }
      }

      // Raising the flag before the job starts lets the job's duplicate search show the dialog
      // once for this selection.
      setShouldShowWorkspaceAlreadyInUseWarning(true);
      createJobToValidateBuildWorkspace();

      if (fSelectComponentLoadRulesButton != null && !fSelectComponentLoadRulesButton.isDisposed()) {
        fSelectComponentLoadRulesButton.setEnabled(shouldEnableSelectComponentLoadRulesButton(workspace));
      }
      if (fSelectLoadComponentsButton != null && !fSelectLoadComponentsButton.isDisposed()) {
        fSelectLoadComponentsButton.setEnabled(shouldEnableSelectLoadComponentsButton(workspace));
      }
      
      // In the policy layout, the existing rule file is checked again against the new workspace.
      if (fDisplayLoadPolicy) {
        createJobToVerifyLoadRules();
      }
    }
  }

  private boolean shouldShowWorkspaceOwnerWarning() {
    return BuildUIPlugin.getDefault().getPreferenceStore().getBoolean(PREFERENCE_SHOW_WORKSPACE_OWNER_WARNING);
  }

  protected Dialog getWorkspaceOwnerWarningDialog() {
    // Two buttons, Open Workspace and OK, with OK (index 1) as the default; the custom area adds a
    // spacer label and the don't-show checkbox.
    return new MessageDialog(fWorkspaceTitleHyperlink.getShell(), BuildDefinitionEditorMessages.JazzScmConfigurationEditor_WORKSPACE_OWNER_WARNING_TITLE, null,
        BuildDefinitionEditorMessages.JazzScmConfigurationEditor_WORKSPACE_OWNER_WARNING_MESSAGE, MessageDialog.INFORMATION, new String[] {
            BuildDefinitionEditorMessages.JazzScmConfigurationEditor_OPEN_WORKSPACE_BUTTON, IDialogConstants.OK_LABEL }, 1) {
      @Override
      protected Control createCustomArea(Composite parent) {
        new Label(parent, SWT.NONE);
        fDontShowWarningButton = new Button(parent, SWT.CHECK);
        fDontShowWarningButton.setText(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_DONT_SHOW_WARNING_AGAIN);
        fDontShowWarningButton.addSelectionListener(getDontShowWarningButtonListener());
        return fDontShowWarningButton;
      }
    };
  }

  protected Dialog getWorkspaceAlreadyInUseWarningDialog(String buildDefinitionID) {
    // Binds the shown workspace name and the other definition's ID into the message.
    return new MessageDialog(fWorkspaceTitleHyperlink.getShell(), BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SAME_WORKSPACE_WARNING_TITLE, null,
        NLS.bind(BuildDefinitionEditorMessages.JazzScmConfigurationEditor_SAME_WORKSPACE_WARNING_MESSAGE, fWorkspaceNameText.getText(), buildDefinitionID),
        MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 1);
  }

  protected SelectionListener getDontShowWarningButtonListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Stores the inverse of the checkbox, so checking it turns the warning off; it is saved at
        // once.
        BuildUIPlugin.getDefault().getPreferenceStore().setValue(PREFERENCE_SHOW_WORKSPACE_OWNER_WARNING, !fDontShowWarningButton.getSelection());
        BuildUIPlugin.getDefault().savePluginPreferences();
      }
    };
  }

  protected SelectionListener getLoadMethodSelectionListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        validate();
        // Full load is stored as deleteDestinationBeforeFetch, and the method string is stored
        // besides.
        fWorkingCopy.setProperty("team.scm.deleteDestinationBeforeFetch", Boolean.toString(fFullLoadButton.getSelection())); //$NON-NLS-1$
        String loadMethod = null;
        // Exactly one radio is selected, so one of the three method strings is written.
        if (fFullLoadButton.getSelection()) {
          loadMethod = "fullLoad"; //$NON-NLS-1$
        } else if (fIncrementalLoadButton.getSelection()) {
          loadMethod = "incrementalLoad"; //$NON-NLS-1$
        } else if (fOptimizedIncrementalLoadButton.getSelection()) {
          loadMethod = "optimizedIncrementalLoad"; //$NON-NLS-1$
        }
        fWorkingCopy.setProperty("team.scm.loadMethod", loadMethod); //$NON-NLS-1$
        IBuildProperty loadMethodProperty = fWorkingCopy.getProperty("team.scm.loadMethod"); //$NON-NLS-1$
        if (loadMethodProperty != null) {
          loadMethodProperty.setGenericEditAllowed(false);
        }
        setDirty(true);
      }
    };
  }

  protected SelectionListener getCreateFoldersForComponentsSelectionListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        validate();
        fWorkingCopy.setProperty("team.scm.createFoldersForComponents", Boolean.toString(fCreateFoldersForComponentsButton.getSelection())); //$NON-NLS-1$
        setDirty(true);      
      }
    };
  }

  protected SelectionListener getSpecifyComponentsToLoadListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        validate();
        setDirty(true);
        
        // Component-based loading makes the load-rule controls inactive.
        fSelectComponentLoadRulesButton.setEnabled(false);
        fClearComponentLoadRulesButton.setEnabled(false);

        fCreateFoldersForComponentsButton.setEnabled(shouldEnableCreateFoldersForComponentsButton());

        fLoadAllComponentsButton.setEnabled(true);
        fExcludeSomeComponentsButton.setEnabled(shouldEnableExcludeSomeComponentsButton());

        fSelectLoadComponentsButton.setEnabled(shouldEnableSelectLoadComponentsButton(getBuildWorkspace()));
        // Clearing needs existing exclusions and exclude-some selected.
        fClearLoadComponentsButton.setEnabled(fLoadComponents.getComponentHandles().size() > 0 && fExcludeSomeComponentsButton.getSelection());

        updateLoadPolicyAndComponentLoadConfig();
      }
    };
  }

  protected SelectionListener getUseLoadRulesSelectionListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        validate();
        setDirty(true);
        
        // Load rules replace component selection, so every component control is disabled.
        fCreateFoldersForComponentsButton.setEnabled(false);

        fLoadAllComponentsButton.setEnabled(false);
        fExcludeSomeComponentsButton.setEnabled(false);

        fSelectLoadComponentsButton.setEnabled(false);
        fClearLoadComponentsButton.setEnabled(false);

        // Picking a rule file needs a resolved workspace; clearing needs at least one file.
        fSelectComponentLoadRulesButton.setEnabled(getBuildWorkspace() != null);
        fClearComponentLoadRulesButton.setEnabled(fComponentLoadRules.getLoadRuleFiles().values().size() > 0);

        updateLoadPolicyAndComponentLoadConfig();
      }
    };
  }

  protected SelectionListener getLoadAllComponentsSelectionListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        validate();
        setDirty(true);

        // Loading all components leaves nothing to exclude.
        fSelectLoadComponentsButton.setEnabled(false);
        fClearLoadComponentsButton.setEnabled(false);

        updateLoadPolicyAndComponentLoadConfig();
      }
    };
  }

  protected SelectionListener getExcludeSomeComponentsSelectionListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        validate();
        setDirty(true);

        // Enables the exclude controls under the same workspace and non-empty-list conditions as
        // at creation.
        fSelectLoadComponentsButton.setEnabled(getBuildWorkspace() != null);
        fClearLoadComponentsButton.setEnabled(fLoadComponents.getComponentHandles().size() > 0);

        updateLoadPolicyAndComponentLoadConfig();
      }
    };
  }

  protected SelectionListener getSwitchToNewFormatSelectionListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Acts only when checked; unchecking changes nothing.
        if (fSwitchToNewFormatButton.getSelection()) {
          fWorkingCopy.setProperty("team.scm.loadPolicy", "useComponentLoadConfig"); //$NON-NLS-1$ //$NON-NLS-2$

          // Derives the new properties from the old ones. Example: two excluded components and one
          // rule file give componentLoadConfig excludeSomeComponents and loadPolicy useLoadRules,
          // because existing rule files override the component policy.
          if (fLoadComponents.getComponentHandles().size() > 0) {
            fWorkingCopy.setProperty("team.scm.componentLoadConfig", "excludeSomeComponents"); //$NON-NLS-1$ //$NON-NLS-2$
          } else {
            fWorkingCopy.setProperty("team.scm.componentLoadConfig", "loadAllComponents"); //$NON-NLS-1$ //$NON-NLS-2$
          }

          if (fComponentLoadRules.getLoadRuleFiles().values().size() > 0) {
            fWorkingCopy.setProperty("team.scm.loadPolicy", "useLoadRules"); //$NON-NLS-1$ //$NON-NLS-2$
          }

          fWorkingCopy.getProperty("team.scm.loadPolicy").setGenericEditAllowed(false); //$NON-NLS-1$
          fWorkingCopy.getProperty("team.scm.componentLoadConfig").setGenericEditAllowed(false); //$NON-NLS-1$

          // Clears all field messages of the old layout before the form refreshes.
          removeMessage(fWorkspaceNameText, fWorkspaceNameText);
          removeMessage(fAcceptBeforeFetchButton, fAcceptBeforeFetchButton);
          removeMessage(fFetchDestinationText, fFetchDestinationText);
          removeMessage(fComponentLoadRulesText, fComponentLoadRulesText);
          removeMessage(fLoadComponentsText, fLoadComponentsText);

          refresh();
          IManagedForm managedForm = getManagedForm();
          if (managedForm != null) {
            managedForm.reflow(true);
          }
          setDirty(true);

          // The next save will ask for confirmation first.
          fShouldConfirmSave = true;
        }
      }
    };
  }

  protected SelectionListener getAcceptBeforeFetchSelectionListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        validate();
        fWorkingCopy.setProperty("team.scm.acceptBeforeFetch", Boolean.toString(fAcceptBeforeFetchButton.getSelection())); //$NON-NLS-1$

        // Build-only-if-changes follows accept: it is checked and enabled together with it, then
        // its own listener is called with no event so its property is rewritten as well.
        fBuildOnlyIfChangesButton.setSelection(fAcceptBeforeFetchButton.getSelection());
        fBuildOnlyIfChangesButton.setEnabled(fAcceptBeforeFetchButton.getSelection());
        getBuildOnlyIfChangesSelectionListener().widgetSelected(null);
        setDirty(true);
      }
    };
  }

  protected SelectionListener getBuildOnlyIfChangesSelectionListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        validate();
        fWorkingCopy.setProperty("team.scm.buildOnlyIfChanges", Boolean.toString(fBuildOnlyIfChangesButton.getSelection())); //$NON-NLS-1$
        setDirty(true);
      }
    };
  }

  protected SelectionListener getIncludeLinkInWorkItemsSelectionListener() {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        validate();
        // update the model
        fWorkingCopy.setProperty("team.build.createWorkItemIncludeLinks", Boolean.toString(fIncludeLinkInWorkItemsCheckbox //$NON-NLS-1$
          .getSelection()));
        fWorkingCopy.getProperty("team.build.createWorkItemIncludeLinks").setGenericEditAllowed(false); //$NON-NLS-1$
        setDirty(true);
      }
    };
  }

  protected void updateLoadPolicyAndComponentLoadConfig() {
    // Use-load-rules is the default. Only specify-components writes a componentLoadConfig, taken
    // from the load-all radio, so the config is left as is under use-load-rules.
    String loadPolicy = "useLoadRules"; //$NON-NLS-1$
    if (fSpecifyComponentsToLoadButton.getSelection()) {
      loadPolicy = "useComponentLoadConfig"; //$NON-NLS-1$
      fWorkingCopy.setProperty("team.scm.componentLoadConfig", fLoadAllComponentsButton.getSelection() ? "loadAllComponents" : "excludeSomeComponents"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    fWorkingCopy.setProperty("team.scm.loadPolicy", loadPolicy); //$NON-NLS-1$
  }

  protected IWorkspace openWorkspaceChooserDialog(Shell shell, ITeamRepository teamRepository) {
    // Lists workspaces only; a cancelled dialog yields null.
    AbstractPlaceWrapper wrapper = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(shell, teamRepository, null, WORKSPACES_OR_STREAMS.WORKSPACES, null);
    if (wrapper != null) {
      return wrapper.getWorkspace();
    }
    return null;
  }

  protected void openWorkspaceCreationDialog() {
    // The wizard's result callback goes through setWorkspace, so a new workspace gets the same
    // handling as a picked one. It is created with a public read scope.
    NewWorkspaceWizard wizard = new NewWorkspaceWizard(UIContext.createPartContext(this), getTeamRepository(), false, new IPartResult<AbstractPlaceWrapper>() {

      @Override
      public void setResult(AbstractPlaceWrapper result) {
        setWorkspace(result.getWorkspace());
      }
    }, true, IReadScope.FACTORY.createPublicScope());

    new WizardDialog(fWorkspaceTitleHyperlink.getShell(), wizard).open();
  }

  @Override
  public Control getFocusControl() {
    return fSelectWorkspaceButton;
  }

  @Override
  public boolean proceedWithSave() {
    boolean proceedWithSave = true;

    // Asks only after the switch-to-new-format checkbox was used; answering No stops the save. The
    // flag is cleared either way.
    if (fDisplayLoadPolicy && fShouldConfirmSave) {
      proceedWithSave = MessageDialog.openQuestion(fSpecifyComponentsToLoadButton.getShell(), BuildDefinitionEditorMessages.JazzScmConfigurationEditor_WARNING_SAVE_CHANGES_TITLE, BuildDefinitionEditorMessages.JazzScmConfigurationEditor_WARNING_SAVE_CHANGES);
      fShouldConfirmSave = false;
    }

    return proceedWithSave;
  }

  @Override
  protected String getContextHelpId() {
    return "com.ibm.team.build.ui.editor_builddefinitionjazzscm"; //$NON-NLS-1$
  }

  /**
   * The synchronized accessors below guard fields that job threads write and the UI thread reads.
   */
  private synchronized boolean getWarningWorkspaceIsStream() {
    return fWarningWorkspaceIsStream;
  }

  private synchronized void setWarningWorkspaceIsStream(boolean isStream) {
    fWarningWorkspaceIsStream = isStream;
  }

  private synchronized boolean getWarningMissingComponentInComponentsToExclude() {
    return fWarningMissingComponentInComponentsToExclude;
  }

  private synchronized void setWarningMissingComponentInComponentsToExclude(boolean usesMissingComponents) {
    fWarningMissingComponentInComponentsToExclude = usesMissingComponents;
  }

  private synchronized boolean getErrorLoadRulesNotInXMLFormat() {
    return fErrorLoadRulesNotInXMLFormat;
  }

  protected synchronized void setErrorLoadRulesNotInXMLFormat(boolean loadRulesNotInXMLFormat) {
    fErrorLoadRulesNotInXMLFormat = loadRulesNotInXMLFormat;
  }

  private synchronized void setBuildDefinitionWithSameBuildWorkspace(String buildDefinitionName) {
    fBuildDefinitionWithSameBuildWorkspace = buildDefinitionName;
  }

  protected synchronized String getBuildDefinitionWithSameBuildWorkspace() {
    return fBuildDefinitionWithSameBuildWorkspace;
  }

  protected synchronized void setWorkspacePrivateComponentCount(int count) {
    fWorkspacePrivateComponentCount = count;
  }

  protected synchronized int getWorkspacePrivateComponentCount() {
    return fWorkspacePrivateComponentCount;
  }

  /**
   * Not synchronized; only setWorkspace and the dialog runnable, both on the UI thread, touch this
   * flag.
   */
  private void setShouldShowWorkspaceAlreadyInUseWarning(boolean shouldShowDialog) {
    fShouldShowWorkspaceAlreadyInUseDialog = shouldShowDialog;
  }

  private boolean getShouldShowWorkspaceAlreadyInUseWarning() {
    return fShouldShowWorkspaceAlreadyInUseDialog;
  }

  protected synchronized IWorkspace getBuildWorkspace() {
    return fBuildWorkspace;
  }

  protected synchronized void setBuildWorkspace(IWorkspace workspace) {
    // A workspace with a new item id schedules a fresh check of the excluded components. The
    // setter holds the lock, so the job's read through getBuildWorkspace cannot complete before
    // the new value is stored.
    if (workspace != null && !workspace.sameItemId(fBuildWorkspace)) {
      createJobToVerifyComponentsToExclude();
    }
    fBuildWorkspace = workspace;
  }

  protected synchronized LoadComponents getLoadComponents() {
    return fLoadComponents;
  }

  protected synchronized void setLoadComponents(LoadComponents loadComponents) {
    // Replaces the whole exclude list; callers refresh the text and write the property themselves.
    fLoadComponents = loadComponents;
  }

}
