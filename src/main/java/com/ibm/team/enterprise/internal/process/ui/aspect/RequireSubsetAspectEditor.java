/*
 * Edits the settings of one process aspect: which request types (team, personal or any) and which
 * change scopes (incremental, full or any) it applies to, plus a list of build definitions.
 * restoreState turns the stored memento into an InitialConfiguration. createControl later builds
 * the widgets and selects radio buttons from it, so restoreState must run first or initConfig is
 * still null. Stored build definitions are only UUIDs; background jobs fetch the full items into
 * the table's input list and refresh the table on the UI thread. saveState writes the selected
 * literals and the row UUIDs back, and widget edits mark the editor dirty.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.BuildDefinitionLabelProvider;
import com.ibm.team.enterprise.build.ui.dialogs.DependencyBuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.buildablesubset.common.process.ProcessConstants;
import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Aspect editor for required Buildable SubSets
 *
 */
public class RequireSubsetAspectEditor extends OperationDetailsAspectEditor {

  /**
   * Holds the values read by restoreState until createControl can apply them: two literals mapped
   * to enum constants, and the handles of the build definitions to load.
   */
  private static class InitialConfiguration {

    private static enum scopeType {
      FULL("full"), INCREMENTAL("incremental"), ANY("any"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      private String value;

      private scopeType(String v) {
        value = v;
      }

      /**
       * Matches without regard to case and falls back to ANY, so "FULL" gives FULL while null or
       * "partial" give ANY; a memento missing the key therefore restores as any.
       */
      public static scopeType getValueForLiteral(String lit) {
        if ("full".equalsIgnoreCase(lit)) { //$NON-NLS-1$
          return scopeType.FULL;
        } else if ("incremental".equalsIgnoreCase(lit)) { //$NON-NLS-1$
          return scopeType.INCREMENTAL;
        } else {
          return scopeType.ANY;
        }

      }

      public String getValue() {
        return value;
      }
    };

    private static enum requestType {
      TEAM("team"), PERSONAL("personal"), ANY("any"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      private String value;

      private requestType(String v) {
        value = v;
      }

      /**
       * Same mapping as the scope enum: "Team" gives TEAM, "personal" gives PERSONAL, and null or
       * any other text gives ANY.
       */
      public static requestType getValueForLiteral(String lit) {
        if ("team".equalsIgnoreCase(lit)) { //$NON-NLS-1$
          return requestType.TEAM;
        } else if ("personal".equalsIgnoreCase(lit)) { //$NON-NLS-1$
          return requestType.PERSONAL;
        } else {
          return requestType.ANY;
        }

      }

      public String getValue() {
        return value;
      }
    };

    private scopeType changeItems;

    private requestType request;

    private List<IBuildDefinitionHandle> initialScope;

    /**
     * A null list is replaced by a new ArrayList so that addInitialBuild can append; a non-null
     * list is kept and later changed in place.
     */
    public InitialConfiguration(String scope, String request, List<IBuildDefinitionHandle> initialScope) {
      this.changeItems = scopeType.getValueForLiteral(scope);
      this.request = requestType.getValueForLiteral(request);
      this.initialScope = (initialScope == null) ? new ArrayList<IBuildDefinitionHandle>() : initialScope;
    }

    /**
     * Builds an item handle from the stored UUID string alone, with no state attached; the
     * complete build definitions are fetched later in readAndLoadBuildDefinitions.
     */
    public void addInitialBuild(String uuid) {
      IBuildDefinitionHandle bh = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(
          UUID.valueOf(uuid), null);
      this.initialScope.add(bh);
    }

    /**
     * Returns the live list, which readAndLoadBuildDefinitions copies before passing it to the
     * fetch.
     */
    public List<IBuildDefinitionHandle> getHandles() {
      return this.initialScope;
    }

    public String getScopeTypeValue() {
      return this.changeItems.getValue();
    }

    public String getRequestTypeValue() {
      return this.request.getValue();
    }

    /**
     * Decides whether the loading job fetches anything at all.
     */
    public boolean hasBuildsConfigured() {
      return !this.initialScope.isEmpty();
    }
  };

  /**
   * Radio buttons for the request type; createControl fills slots 0 to 2 and stores on each the
   * literal that saveState writes and computeInitialButtonsStatus matches.
   */
  private Button[] fRequestScopeButton = new Button[ProcessConstants.ATT_SUBSET_REQTYPES_VALUES.length];

  /**
   * Radio buttons for the change scope, filled the same way with incremental, full and any.
   */
  private Button[] fChangeScopeButton = new Button[ProcessConstants.ATT_SUBSET_SCOPETYPES_VALUES.length];

  private static final String REQUEST_BUTTON_KEY = "request.type"; //$NON-NLS-1$

  private static final String SCOPE_BUTTON_KEY = "scope.type"; //$NON-NLS-1$

  private InitialConfiguration initConfig;

  /**
   * Its input is a plain ArrayList of IBuildDefinition that the add and remove handlers and the
   * loading job change directly before calling refresh.
   */
  private TableViewer fScopedBuildsTableV;

  /**
   * Writes a requireSubset child holding the literal of the first selected button in each group
   * and one buildDefinition child per table row. A group with no selection writes no key, which
   * restoreState reads back as any.
   */
  @Override
  public boolean saveState(IMemento memento) {

    IMemento requireSubSetMemento = memento.createChild("requireSubset"); //$NON-NLS-1$

    for (Button scopeButton : fChangeScopeButton) {
      if (scopeButton.getSelection()) {
        requireSubSetMemento.putString("request.scope", (String) scopeButton.getData(SCOPE_BUTTON_KEY)); //$NON-NLS-1$
        break;
      }
    }

    for (Button scopeButton : fRequestScopeButton) {
      if (scopeButton.getSelection()) {
        requireSubSetMemento.putString("request.types", (String) scopeButton.getData(REQUEST_BUTTON_KEY)); //$NON-NLS-1$
        break;
      }
    }

    // Rows come from the table widget, not the input list, so only definitions shown by the last
    // refresh are saved; with no rows no scope child is written.
    TableItem[] items = fScopedBuildsTableV.getTable().getItems();

    if (items != null && items.length > 0) {

      IMemento scopeMemento = requireSubSetMemento.createChild("scope"); //$NON-NLS-1$

      for (TableItem item : items) {
        IMemento bDefScope = scopeMemento.createChild("buildDefinition"); //$NON-NLS-1$
        IBuildDefinition bDef = (IBuildDefinition) item.getData();
        bDefScope.putString("uuid", bDef.getItemId().getUuidValue()); //$NON-NLS-1$
      }

    }

    return true;
  }

  /**
   * Reverses saveState: the two keys become an InitialConfiguration and each buildDefinition child
   * under scope adds one handle, while children of other types are skipped.
   */
  @Override
  public void restoreState(IMemento memento) {
    IMemento requireSubSetMemento = memento.getChild("requireSubset"); //$NON-NLS-1$

    if (requireSubSetMemento != null) {
      initConfig = new InitialConfiguration(requireSubSetMemento.getString("request.scope"), //$NON-NLS-1$
          requireSubSetMemento.getString("request.types"), //$NON-NLS-1$
          null);

      IMemento scopeMemento = requireSubSetMemento.getChild("scope"); //$NON-NLS-1$

      if (scopeMemento != null) {
        IMemento[] bDefsMementos = scopeMemento.getChildren();

        if (bDefsMementos != null && bDefsMementos.length > 0) {
          for (IMemento bDefsMemento : bDefsMementos) {
            if (bDefsMemento.getType().equals("buildDefinition")) { //$NON-NLS-1$
              initConfig.addInitialBuild(bDefsMemento.getString("uuid")); //$NON-NLS-1$
            }
          }
        }
      }
    } else {
      // With no stored state the editor starts at any and any and marks itself dirty, so these
      // defaults get saved even if the user changes nothing.
      initConfig = new InitialConfiguration("any", "any", null); //$NON-NLS-1$ //$NON-NLS-2$
      setDirty();
    }
  }

  @Override
  public void createControl(Composite parent, FormToolkit toolkit) {
    GridLayoutFactory.fillDefaults().spacing(1, 8).numColumns(1).applyTo(parent);

    Label heading = toolkit.createLabel(parent, Messages.RequireSubsetAspectEditor_1);

    heading.setFont(getBoldFont());

    Composite buildsComposite = toolkit.createComposite(parent);
    GridLayoutFactory.fillDefaults().spacing(5, 1).numColumns(1).applyTo(buildsComposite);
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(true, true).applyTo(buildsComposite);

    heading = toolkit.createLabel(buildsComposite, Messages.RequireSubsetAspectEditor_4);
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).span(3, 1).grab(true, true).applyTo(heading);

    fRequestScopeButton[0] = toolkit.createButton(buildsComposite, Messages.RequireSubsetAspectEditor_5, SWT.RADIO);
    GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).applyTo(fRequestScopeButton[0]);
    // The literal stored under the key is what saveState writes and computeInitialButtonsStatus
    // compares, so it must match an enum value.
    fRequestScopeButton[0].setData(REQUEST_BUTTON_KEY, "team"); //$NON-NLS-1$
    fRequestScopeButton[0].addSelectionListener(new SimpleDirtyAdapter());

    fRequestScopeButton[1] = toolkit.createButton(buildsComposite, Messages.RequireSubsetAspectEditor_6, SWT.RADIO);
    GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).applyTo(fRequestScopeButton[1]);
    fRequestScopeButton[1].setData(REQUEST_BUTTON_KEY, "personal"); //$NON-NLS-1$
    fRequestScopeButton[1].addSelectionListener(new SimpleDirtyAdapter());

    fRequestScopeButton[2] = toolkit.createButton(buildsComposite, Messages.RequireSubsetAspectEditor_7, SWT.RADIO);
    GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).applyTo(fRequestScopeButton[2]);
    fRequestScopeButton[2].setData(REQUEST_BUTTON_KEY, "any"); //$NON-NLS-1$
    fRequestScopeButton[2].addSelectionListener(new SimpleDirtyAdapter());

    Composite changeOptComposite = toolkit.createComposite(parent);
    GridLayoutFactory.fillDefaults().spacing(5, 1).numColumns(1).applyTo(changeOptComposite);
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(true, true).applyTo(changeOptComposite);

    heading = toolkit.createLabel(changeOptComposite, Messages.RequireSubsetAspectEditor_2);

    fChangeScopeButton[0] = toolkit.createButton(changeOptComposite, Messages.RequireSubsetAspectEditor_0, SWT.RADIO);
    GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).applyTo(fChangeScopeButton[0]);
    fChangeScopeButton[0].setData(SCOPE_BUTTON_KEY, "incremental"); //$NON-NLS-1$
    fChangeScopeButton[0].addSelectionListener(new SimpleDirtyAdapter());

    fChangeScopeButton[1] = toolkit.createButton(changeOptComposite, Messages.RequireSubsetAspectEditor_12, SWT.RADIO);
    GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).applyTo(fChangeScopeButton[1]);
    fChangeScopeButton[1].setData(SCOPE_BUTTON_KEY, "full"); //$NON-NLS-1$
    fChangeScopeButton[1].addSelectionListener(new SimpleDirtyAdapter());

    fChangeScopeButton[2] = toolkit.createButton(changeOptComposite, Messages.RequireSubsetAspectEditor_13, SWT.RADIO);
    GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).applyTo(fChangeScopeButton[2]);
    fChangeScopeButton[2].setData(SCOPE_BUTTON_KEY, "any"); //$NON-NLS-1$
    fChangeScopeButton[2].addSelectionListener(new SimpleDirtyAdapter());

    heading = toolkit.createLabel(parent, Messages.RequireSubsetAspectEditor_8);
    heading.setFont(getBoldFont());

    heading = toolkit.createLabel(parent, Messages.RequireSubsetAspectEditor_9);

    Composite scopeBuildsComposite = toolkit.createComposite(parent);
    GridLayoutFactory.fillDefaults().spacing(5, 1).numColumns(2).applyTo(scopeBuildsComposite);
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).indent(10, 0).grab(true, true).applyTo(
        scopeBuildsComposite);

    fScopedBuildsTableV = new TableViewer(scopeBuildsComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

    toolkit.adapt(fScopedBuildsTableV.getTable(), true, true);
    fScopedBuildsTableV.setContentProvider(new ArrayContentProvider());
    fScopedBuildsTableV.setLabelProvider(new BuildDefinitionLabelProvider());
    // A fresh mutable list; later code casts getInput() back to ArrayList and adds or removes
    // elements in place.
    fScopedBuildsTableV.setInput(new ArrayList<IBuildDefinition>());

    // Sizes the table for two rows: with an item height of 18 pixels h starts at 36, and
    // computeTrim adds the border and scroll-bar space around a 500 by 36 area before its height
    // becomes the height hint.
    int h = fScopedBuildsTableV.getTable().getItemHeight() * 2;
    Rectangle trim = fScopedBuildsTableV.getTable().computeTrim(0, 0, 500, h);
    h = trim.height;
    GridDataFactory.fillDefaults().grab(true, true).hint(300, h).applyTo(fScopedBuildsTableV.getTable());

    Composite buttonComposite = toolkit.createComposite(scopeBuildsComposite);
    GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).grab(false, true).applyTo(buttonComposite);
    GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(buttonComposite);

    Button addBuildButton = toolkit.createButton(buttonComposite, Messages.RequireSubsetAspectEditor_10, SWT.FLAT);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(addBuildButton);
    addBuildButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Opens the selection dialog with multiple selection; each chosen IBuildDefinition not
        // already in the input list, by its equals, is appended, and the first append marks the
        // editor dirty.
        DependencyBuildDefinitionSelectionDialog dlg = new DependencyBuildDefinitionSelectionDialog(parent.getShell(),
            false, null);
        dlg.setAllowDuplicates(false);
        dlg.setMultipleSelection(true);

        if (dlg.open() == Window.OK) {
          for (Object selection : dlg.getResult()) {
            if (selection instanceof IBuildDefinition
                && !((ArrayList) fScopedBuildsTableV.getInput()).contains(selection)) {
              ((ArrayList) fScopedBuildsTableV.getInput()).add(selection);

              if (!isDirty()) {
                setDirty();
              }
            }
          }

          // Refreshes whenever the editor is dirty, which includes an editor already dirty before
          // this click even if nothing was added.
          if (isDirty()) {
            // Updating builds table
            fScopedBuildsTableV.refresh();
          }
        }
      }
    });

    final Button removeBuildButton = toolkit.createButton(buttonComposite,
        Messages.RequireSubsetAspectEditor_11, SWT.FLAT);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(removeBuildButton);
    removeBuildButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        ISelection selection = fScopedBuildsTableV.getSelection();

        if (selection instanceof IStructuredSelection) {
          IStructuredSelection ss = (IStructuredSelection) selection;

          ((ArrayList) fScopedBuildsTableV.getInput()).removeAll(ss.toList());
          setDirty();
          // Refreshing builds table
          fScopedBuildsTableV.refresh();
        }
      }
    });

    // Starts disabled; the listener below enables it only while the table has a non-empty
    // selection.
    removeBuildButton.setEnabled(false);

    fScopedBuildsTableV.addSelectionChangedListener(new ISelectionChangedListener() {

      public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();

        removeBuildButton.setEnabled((selection != null && !selection.isEmpty()));
      }
    });

    // Runs last because it selects radio buttons and fills the table, which must both exist by
    // now.
    computeInitialButtonsStatus();
  }

  /**
   * Selects the one button in each group whose stored literal equals the configured value; the
   * enums only yield literals that some button carries, so each group gets a selection. It then
   * schedules a system job, hidden from the progress view, that starts the loading.
   */
  private void computeInitialButtonsStatus() {

    for (Button b : fChangeScopeButton) {
      if (b.getData(SCOPE_BUTTON_KEY).equals(initConfig.getScopeTypeValue())) {
        b.setSelection(true);
        break;
      }
    }

    for (Button b : fRequestScopeButton) {
      if (b.getData(REQUEST_BUTTON_KEY).equals(initConfig.getRequestTypeValue())) {
        b.setSelection(true);
        break;
      }
    }

    Job populateStreamsDataJob = new Job("Populate build definitions data") { //$NON-NLS-1$
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        readAndLoadBuildDefinitions();

        return Status.OK_STATUS;
      }
    };
    populateStreamsDataJob.setSystem(true);
    populateStreamsDataJob.schedule();
  }

  public void dispose() {

  }

  /**
   * Resolves the repository from the origin of the edited process item, then schedules a second
   * job that fetches the complete build definitions and appends them to the table input off the UI
   * thread. A TeamRepositoryException becomes an error status and leaves the table input
   * unchanged.
   */
  private void readAndLoadBuildDefinitions() {

    final IProcessItem processItem = getAspect().getProcessContainerWorkingCopy()
        .getUnderlyingProcessItem();
    final ITeamRepository repo = (ITeamRepository) processItem.getOrigin();
    final Job job = new Job(Messages.RequireSubsetAspectEditor_14) {

      List<IBuildDefinition> initialBuilds;

      protected IStatus run(IProgressMonitor monitor) {
        try {
          if (initConfig.hasBuildsConfigured()) {
            // The handles are copied into a new list for the fetch; the result is added to the
            // input but shown only after the refresh below.
            initialBuilds = repo.itemManager().fetchCompleteItems(new ArrayList<IBuildDefinitionHandle>(initConfig.getHandles()),
                0, null);

            ((ArrayList) fScopedBuildsTableV.getInput()).addAll(initialBuilds);
          }
          return Status.OK_STATUS;
        } catch (TeamRepositoryException e) {
          return new Status(IStatus.ERROR, "com.ibm.team.enterprise.process.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
        }
      }
    };

    job.schedule();
    // When the fetch job ends, with either status, the refresh is posted to the UI thread: first
    // via the default display, then via the table's own display, and skipped if the table was
    // disposed meanwhile.
    job.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(IJobChangeEvent event) {
        Display.getDefault().asyncExec(new Runnable() {

          public void run() {
            Display display = fScopedBuildsTableV.getTable().getDisplay();

            if (display != null) {
              display.asyncExec(new Runnable() {
                public void run() {
                  if (fScopedBuildsTableV.getTable().isDisposed()) {
                    return;
                  }
                  fScopedBuildsTableV.refresh();
                }
              });
            }
          }
        });
      }
    });
  }

  /**
   * The bold font comes from the shared JFace font registry, which owns it, so this class never
   * disposes it.
   */
  private Font getBoldFont() {
    return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
  }

  /**
   * Shared listener for every radio button: any selection event marks the editor dirty, and the
   * check skips setDirty when it already is.
   */
  private class SimpleDirtyAdapter extends SelectionAdapter {

    @Override
    public void widgetSelected(SelectionEvent e) {
      if (!isDirty()) {
        setDirty();
      }
    }

  }

}
