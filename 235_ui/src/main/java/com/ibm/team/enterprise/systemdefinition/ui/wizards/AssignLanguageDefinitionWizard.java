/*
 * Assigns a chosen language definition to a set of shared files by writing its UUID into each
 * file's "team.enterprise.language.definition" metadata property. The first page picks the
 * definition through a selection dialog and chooses the scope: every file under the selection,
 * files matching include/exclude patterns, or files checked by hand in a tree. Its getNextPage
 * sends the flow either to the browse page, fed with the projects of the selection, or straight to
 * the summary page, fed with the filtered file list. performFinish rebuilds the final file list
 * from the same source and applies the property change in a forked container runnable.
 * setSelection must run before the pages are shown, because the selection and the item type it
 * derives (z/OS or IBM i) are read by the repository lookup, the selection dialog, the tree filter
 * and the label cache.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.common.common.utils.StringMatcher;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDefinitionSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.helper.Utils;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class AssignLanguageDefinitionWizard
  extends Wizard {
  /**
   * Width hint, in pixels, given to the read-only language definition text field so the first row
   * does not collapse.
   */
  private static final int SIZING_TEXT_FIELD_WIDTH = 250;

  /**
   * The three pages are created in addPages and reached from each other's methods through these
   * fields, so they must not be replaced after addPages.
   */
  private LanguageDefinitionSelectionAndFilterPage fLanguageDefinitionPage;
  private SummaryPage fSummaryPage;
  private BrowsePage fBrowsePage;

  /**
   * Set by setSelection and read later by the repository lookup and by both extract methods, which
   * walk its elements.
   */
  private IStructuredSelection fSelection;
  /**
   * Filled by performFinish just before the update runnable starts; the runnable iterates it from
   * the forked thread.
   */
  private List<IShareable> fFiles;

  /**
   * Patterns typed in the include and exclude fields are split on this delimiter by createFilters,
   * e.g. "*.cbl,*.cpy" becomes two matchers.
   */
  private static final String PATTERN_DELIMITER = ",";
  /**
   * Initial content of the exclude field; it only takes effect when the include/exclude radio is
   * selected.
   */
  private static final String DEFAULT_EXCLUDE_FILTERS = "*/.*,*.properties,*.xml";

  /**
   * Rebuilt from the page's text fields at the start of extractSelectedShareableFiles, and only
   * while the include/exclude radio is selected; otherwise they keep whatever they held before and
   * are not read.
   */
  private List<StringMatcher> fIncludeFilters;
  private List<StringMatcher> fExcludeFilters;
  
  /**
   * Item type chosen by setSelection; it decides which definitions the dialog offers, whether the
   * browse tree hides non-z content and which definitions the label cache loads.
   */
  private IItemType type;
  /**
   * Map from item id to definition, filled once on the first label lookup that needs it and never
   * cleared, so later lookups reuse the first repository's result.
   */
  private Map<com.ibm.team.repository.common.UUID, ISystemDefinition> _cache;
  
  public AssignLanguageDefinitionWizard(IWorkbench workbench) {
    super();
    setWindowTitle(Messages.AssignLanguageDefinitionWizard_TITLE);
    // The update runs through getContainer().run, which needs the dialog's progress monitor part
    // to be present.
    setNeedsProgressMonitor(true);
  }

  /**
   * @param selection
   *          the selection used to feed this wizard
   */
  public void setSelection(IStructuredSelection selection) {
    fSelection = selection;
    // Only the first element decides the type: a resource inside a z component project, or a z
    // file, gives z/OS; an empty selection or anything else gives IBM i.
    try {
      if (!selection.isEmpty() && ((selection.getFirstElement() instanceof IResource && Utils.isInZComponentProject(selection.getFirstElement())) || 
          Utils.isZFile(selection.getFirstElement())))
        type = IZosLanguageDefinition.ITEM_TYPE;
      else
        type = IIBMiLanguageDefinition.ITEM_TYPE;
    } catch (CoreException e) {
      // If the project check throws, the wizard falls back to IBM i rather than failing to open.
      type = IIBMiLanguageDefinition.ITEM_TYPE;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#addPages()
   */
  public void addPages() {
    // Pages are added in this order, but getNextPage on each page overrides the default ordering,
    // so the summary page can be reached directly from the first page.
    fLanguageDefinitionPage = new LanguageDefinitionSelectionAndFilterPage();
    addPage(fLanguageDefinitionPage);
    
    fBrowsePage = new BrowsePage();
    addPage(fBrowsePage);

    fSummaryPage = new SummaryPage();
    addPage(fSummaryPage);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#performFinish()
   */
  public boolean performFinish() {
    try {
      // In browse mode the files come from the tree's checked items, which bypasses the pattern
      // filters and the exclude-assigned option.
      if (fLanguageDefinitionPage.fBrowseFilesButton.getSelection()) {
        fFiles = fBrowsePage.gatherCheckedShareableFiles();
        updateLanguageDefinitionProperty();
        return true;
      }

      // Otherwise the list is recomputed here from the selection rather than reused from the
      // summary page, so it reflects the current filter fields even if they changed after the
      // summary was shown.
      fFiles = extractSelectedShareableFiles(new NullProgressMonitor());
      updateLanguageDefinitionProperty();
      // Returning true closes the wizard even when some files failed, because per-file errors
      // inside the runnable are printed and not rethrown.
      return true;
      
    } catch (FileSystemException e) {
      Activator.log(e);
      MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
    } catch (CoreException e) {
      Activator.log(e);
      MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
    } catch (InvocationTargetException e) {
      Activator.log(e);
      MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
    } catch (InterruptedException e) {
      Activator.log(e);
      MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
    }

    return false;
  }

  /**
   * Runs the property change for every file in fFiles inside the wizard container's progress area.
   */
  private void updateLanguageDefinitionProperty()
    throws InvocationTargetException, InterruptedException {

    // fork=true runs the loop off the UI thread; cancelable=false means the progress monitor's
    // cancel state is never checked.
    getContainer().run(true, false, new IRunnableWithProgress() {
      public void run(IProgressMonitor progress)
        throws InvocationTargetException, InterruptedException {

        // One unit of work per file; a file that fails does not call worked, so the bar may stop
        // short of the total.
        progress.beginTask(Messages.AssignLanguageDefinitionWizard_PROGRESS_MESSAGE, fFiles.size());
        for (IShareable shareable : fFiles) {
          try {
            // A fresh operation is built for each file, so one file's failure does not leave state
            // in the next file's operation.
            IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());
            
            IMetadataProperties metadataProperties = shareable.getMetadataProperties(null);
            Map<String,String> currentProperties = metadataProperties.getCurrentProperties();
            // The current properties are copied first so that only the language definition key
            // changes and every other property on the file is kept.
            Map<String,String> newProperties = new HashMap<String, String>();
            newProperties.putAll(currentProperties);
            // The stored value is the UUID string captured when the user picked a definition, not
            // the name shown in the text field.
            newProperties.put("team.enterprise.language.definition", fLanguageDefinitionPage.fLanguageDefinitionUUID);
            operation.setProperties(shareable, newProperties);
            operation.run(null);
            progress.worked(1);
          } catch (Exception e) {
            // A failure on one file is printed and the loop moves on, so the remaining files are
            // still updated.
            e.printStackTrace();
          }
        }
        progress.done();
      }
    });
  }

  /**
   * First page: language definition picker, scope radios with their pattern fields, and the
   * exclude-assigned option; the wizard and the other pages read its widgets directly.
   */
  private class LanguageDefinitionSelectionAndFilterPage extends WizardPage {
    Text fLanguageDefinitionField;
    /**
     * Set only when the selection dialog returns a definition; validate checks the visible name
     * instead, which is set at the same moment.
     */
    String fLanguageDefinitionUUID;
    Button fApplyAllButton;
    Button fIncludeExcludeFilterButton;
    Button fBrowseFilesButton;
    Text fIncludeFilterField;
    Text fExcludeFilterField;
    Button fExcludeAssignedButton;

    protected LanguageDefinitionSelectionAndFilterPage() {
      super(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_PAGETITLE);
      setTitle(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_TITLE);
      setDescription(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_DESCRIPTION);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets
     * .Composite)
     */
    public void createControl(Composite parent) {
      Composite composite = new Composite(parent, SWT.NONE);
      composite.setFont(parent.getFont());

      // Dialog units must be initialised from the parent font before any layout code that converts
      // them.
      initializeDialogUnits(parent);

      composite.setLayout(new GridLayout());
      composite
        .setLayoutData(new GridData(GridData.FILL_BOTH));

      // Three columns so the first row holds label, text field and browse button side by side.
      Composite subGroup = new Composite(composite, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.numColumns = 3;
      subGroup.setLayout(layout);
      subGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      createLanguageDefinitionGroup(subGroup);
      createFilterGroup(subGroup);
      createExcludeAlreadyAssignedGroup(subGroup);

      // Validate runs now so the page starts incomplete, because no definition has been picked
      // yet.
      setPageComplete(validate());
      setControl(composite);
    }

    /**
     * Returns the repository of the first selected element that resolves to one, or null when none
     * does; the selection dialog then receives null.
     */
    private ITeamRepository getTeamRepository() {
      for (Iterator<?> iterator = fSelection.iterator(); iterator.hasNext();) {
        IAdaptable resource = (IAdaptable) iterator.next();
        ITeamRepository repository = getTeamRepository(resource);
        if (repository != null)
          return repository;
      }

      return null;
    }

    /**
     * For a project or folder, children are searched depth-first and the first repository found
     * wins; if none is found, the container itself is tried as a shareable. Any exception yields
     * null, so a broken child only ends the search for that branch.
     */
    private ITeamRepository getTeamRepository(IAdaptable adaptable) {
      try {
        if (adaptable.getAdapter(IResource.class) != null) {
          IResource resource = (IResource) adaptable.getAdapter(IResource.class);

          // If Resource is IFolder or IProject, then check each child for
          // IShareable
          if (resource.getType() == IResource.PROJECT
              || resource.getType() == IResource.FOLDER) {
            for (IResource child : ((IContainer) resource).members()) {
              ITeamRepository repository = getTeamRepository(child);
              if (repository != null)
                return repository;
            }
          }
        }

        IShareable shareable = getShareable(adaptable);
        if (shareable == null)
          return null;

        IShare share = shareable.getShare(null);
        if (share == null)
          return null;

        ISharingDescriptor desc = share.getSharingDescriptor();
        return com.ibm.team.enterprise.common.ui.util.Utils.getTeamRepository(desc);
      } catch (Exception e) {
        return null;
      }
    }

    /**
     * Builds the first row: label, read-only name field, and a browse button that opens the
     * definition dialog.
     */
    private final void createLanguageDefinitionGroup(Composite subGroup) {
      Label label = new Label(subGroup, SWT.NONE);
      label.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_LANGUAGE_DEFINITION_LABEL);

      fLanguageDefinitionField = new Text(subGroup, SWT.BORDER);
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      data.widthHint = SIZING_TEXT_FIELD_WIDTH;
      fLanguageDefinitionField.setLayoutData(data);
      fLanguageDefinitionField.setFont(subGroup.getFont());
      fLanguageDefinitionField.setEditable(false);

      Button button = new Button(subGroup, SWT.NONE);
      button.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          try {
            ITeamRepository repository = getTeamRepository();
  
            // The dialog lists definitions of the type chosen in setSelection, from the repository
            // of the selection.
            LanguageDefinitionSelectionDialog dialog = new LanguageDefinitionSelectionDialog(getShell(), repository, null, false, type);
            if (dialog.open() == Window.OK) {
              ISystemDefinition langDef = (ISystemDefinition) dialog.getFirstResult();
              if (langDef != null) {
                // The UUID and the visible name are stored together; the page's completeness
                // depends on the name field being non-empty.
                fLanguageDefinitionUUID = langDef.getItemId().getUuidValue();
                fLanguageDefinitionField.setText(langDef.getName());
                fLanguageDefinitionPage.setPageComplete(validate());
                // updateButtons makes the container ask the page again for completeness and the
                // next page.
                getWizard().getContainer().updateButtons();
              }
            }
          } catch (Exception exception) {
            // Failures opening the dialog or reading the result are printed only; the page keeps
            // its earlier choice.
            exception.printStackTrace();
          }
        }
      });
      button.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_BROWSE_LABEL);
    }

    private final void createExcludeAlreadyAssignedGroup(Composite subGroup) {
      fExcludeAssignedButton = new Button(subGroup, SWT.CHECK);
      // Selected by default, so already-assigned files are left out unless the user clears it;
      // handleRadioUpdate turns it off in browse mode.
      fExcludeAssignedButton.setSelection(true);
      fExcludeAssignedButton.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_ASSIGNED_LABEL);
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      // Spans all three columns so the checkbox sits on its own row below the filter group.
      data.horizontalSpan = 3;
      fExcludeAssignedButton.setLayoutData(data);
    }

    private final void createFilterGroup(Composite subGroup) {
      final int NUM_COLUMNS = 2;
      Label label = new Label(subGroup, SWT.WRAP);
      label.setText(""); //$NON-NLS-1$
      // An empty label spanning two columns fills the rest of the row after the browse button, so
      // the filter group starts on a new row.
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.horizontalSpan = 2;
      label.setLayoutData(gridData);

      Group applyGroup = new Group(subGroup, SWT.NONE);
      GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(
        applyGroup);
      applyGroup.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_FILTER_GROUP_LABEL);
      GridLayoutFactory.fillDefaults().numColumns(1).applyTo(applyGroup);

      // All three radios share applyGroup, so SWT keeps exactly one of them selected.
      fApplyAllButton = createRadioButton(
        applyGroup, Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_APPLY_ALL_LABEL,
        SWT.RADIO | SWT.LEFT);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(fApplyAllButton);

      fIncludeExcludeFilterButton = createRadioButton(
        applyGroup, Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_INCLUDE_FILTER_LABEL,
        SWT.RADIO | SWT.LEFT);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(fIncludeExcludeFilterButton);

      Composite includeExcludeComposite = new Composite(applyGroup, SWT.NONE);
      // The pattern fields are indented 15 pixels under their radio button to show they belong to
      // it.
      GridDataFactory.fillDefaults().indent(15, -1).grab(true, true).applyTo(
        includeExcludeComposite);
      GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).applyTo(
        includeExcludeComposite);

      label = new Label(includeExcludeComposite, SWT.LEFT);
      label.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_INCLUDE_PATTERN_LABEL);
      GridDataFactory.fillDefaults().applyTo(label);

      fIncludeFilterField = new Text(
        includeExcludeComposite, SWT.SINGLE | SWT.BORDER);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(
        fIncludeFilterField);

      // Each edit revalidates, so clearing both patterns in filter mode disables Next and Finish
      // at once.
      fIncludeFilterField.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          fLanguageDefinitionPage.setPageComplete(validate());
          getWizard().getContainer().updateButtons();
        }
      });

      // Gives screen readers a name for the text field, since its visible label is a separate
      // widget.
      fIncludeFilterField.getAccessible().addAccessibleListener(
        new AccessibleAdapter() {
          public void getName(AccessibleEvent e) {
            e.result = Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_INCLUDE_FILTER_LABEL;
          }
        });

      label = new Label(includeExcludeComposite, SWT.LEFT);
      label.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_PATTERN_LABEL);
      GridDataFactory.fillDefaults().applyTo(label);

      fExcludeFilterField = new Text(
        includeExcludeComposite, SWT.SINGLE | SWT.BORDER);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(
        fExcludeFilterField);
      
      // Set before the modify listener is added, so this assignment does not trigger validation
      // while the page is still being built.
      fExcludeFilterField.setText(DEFAULT_EXCLUDE_FILTERS);

      fExcludeFilterField.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          fLanguageDefinitionPage.setPageComplete(validate());
          getWizard().getContainer().updateButtons();
        }
      });

      fExcludeFilterField.getAccessible().addAccessibleListener(
        new AccessibleAdapter() {
          public void getName(AccessibleEvent e) {
            e.result = Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_FILTER_LABEL;
          }
        });

      // The first empty label fills the left column so the pattern hint below sits in the same
      // column as the text fields.
      label = new Label(includeExcludeComposite, SWT.LEFT);
      label = new Label(includeExcludeComposite, SWT.LEFT);
      label.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_PATTERN_LABEL);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(label);

      fBrowseFilesButton = createRadioButton(
        applyGroup, Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_BROWSE_FILES_LABEL,
        SWT.RADIO | SWT.LEFT);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(fBrowseFilesButton);

      // Apply-to-all is the default scope.
      fApplyAllButton.setSelection(true);
      // Passing false skips the exclude-assigned checkbox, which is created after this group and
      // is still null here, and skips the container button update during construction.
      handleRadioUpdate(false);
    }

    /**
     * Creates a radio in the given parent whose selection listener re-runs
     * handleRadioUpdate(true).
     */
    private Button createRadioButton(Composite parent,
      String label,
      int style) {
      Button radioButton = new Button(parent, style);
      radioButton.setText(label);
      radioButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          // SWT fires this for the radio being deselected as well as the one being selected, so
          // the update may run twice per click.
          handleRadioUpdate(true);
        }
      });

      return radioButton;
    }

    /**
     * The pattern fields are enabled only in include/exclude mode. Browse mode clears and disables
     * exclude-assigned, since the tree lists every file; leaving browse mode re-enables the
     * checkbox but does not restore its check.
     */
    private void handleRadioUpdate(boolean wizardInitialized) {
      fIncludeFilterField.setEnabled(fIncludeExcludeFilterButton.getSelection());
      fExcludeFilterField.setEnabled(fIncludeExcludeFilterButton.getSelection());
      
      fLanguageDefinitionPage.setPageComplete(validate());
      if (wizardInitialized) {
        getWizard().getContainer().updateButtons();
        if (fBrowseFilesButton.getSelection()) {
          fExcludeAssignedButton.setSelection(false);
          fExcludeAssignedButton.setEnabled(false);
        } else {
          fExcludeAssignedButton.setEnabled(true);
        }
      }
    }

    /**
     * Incomplete when no definition name is shown, or when include/exclude mode is selected and
     * both pattern fields are empty. Returns true while the page field is still null, i.e. before
     * addPages has assigned it.
     */
    private boolean validate() {
      if (fLanguageDefinitionPage != null) {
        if (fLanguageDefinitionPage.fLanguageDefinitionField.getText().equals(""))
          return false;
        
        // One non-empty field is enough here; note that with an empty include field no file can
        // match later, since isFiltered on an empty list returns false.
        if (fLanguageDefinitionPage.fIncludeExcludeFilterButton.getSelection()) {
          if (fLanguageDefinitionPage.fIncludeFilterField.getText().equals("") && //$NON-NLS-1$
            fLanguageDefinitionPage.fExcludeFilterField.getText().equals("")) //$NON-NLS-1$
            return false;
        }
      }

      return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
      // WizardPage.canFlipToNextPage calls getNextPage, so this file or project extraction also
      // runs whenever the container refreshes its buttons, not only when Next is pressed.
      if (fBrowseFilesButton.getSelection()) {
        try {
          // In browse mode only the projects of the selection are handed over; the tree then lists
          // their contents.
          fBrowsePage.updateProjectSelection(extractSelectedShareableProjects(new NullProgressMonitor()), fLanguageDefinitionField.getText());
        } catch (Exception e) {
          Activator.log(e);
          MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
        }
        // Errors are reported but the browse page is still returned, so navigation continues with
        // whatever the tree held before.
        return fBrowsePage;
      } else {
        try {
          // The summary shows the same filtered list that performFinish will later compute from
          // the same fields.
          fSummaryPage.updateSummary(extractSelectedShareableFiles(new NullProgressMonitor()), fLanguageDefinitionField.getText());
          // The browse page is skipped in this mode; marking it complete lets the wizard's
          // all-pages-complete check enable Finish.
          fBrowsePage.setPageComplete(true);
        } catch (Exception e) {
          Activator.log(e);
          MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
        }
      }
      return fSummaryPage;
    }
  }

  /**
   * Describes the upcoming operation in the result page
   */
  private class SummaryPage
    extends WizardPage {
    /**
     * Table owned by the viewer; it is also written directly to show the no-matches placeholder
     * row.
     */
    private Table matchBox;
    private TableViewer fSummaryTableViewer;

    protected SummaryPage() {
      super(Messages.AssignLanguageDefinitionWizard_SummaryPage_PAGETITLE);
      setTitle(Messages.AssignLanguageDefinitionWizard_SummaryPage_TITLE);
      // The description is bound with an empty name until updateSummary supplies the chosen
      // definition's name.
      setDescription(NLS.bind(Messages.AssignLanguageDefinitionWizard_SummaryPage_DESCRIPTION, "")); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets
     * .Composite)
     */
    public void createControl(Composite parent) {
      Composite composite = new Composite(parent, SWT.NONE);
      composite.setFont(parent.getFont());

      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      composite.setLayout(layout);
      composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

      Label label = new Label(composite, SWT.NONE);
      label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      label.setText(Messages.AssignLanguageDefinitionWizard_SummaryPage_Table_Description);

      // The 50-pixel height hint is only a minimum request; FILL_BOTH lets the table grow with the
      // dialog.
      matchBox = new Table(composite, SWT.BORDER);
      GridData data = new GridData(GridData.FILL_BOTH);
      data.heightHint = 50;
      data.horizontalSpan = 1;
      matchBox.setLayoutData(data);
      
      fSummaryTableViewer = new TableViewer(matchBox);
      // Turns a list input into its array of shareables; any other input yields null.
      fSummaryTableViewer.setContentProvider(new ListContentProvider());
      fSummaryTableViewer.setLabelProvider(new CurrentAssignedLangdefLabelProvider());  
      
      setPageComplete(true);
      setControl(composite);
    }

    class ListContentProvider implements IStructuredContentProvider {
      /** {@inheritDoc} */
      public Object[] getElements(Object inputElement) {
        if (inputElement instanceof List) {
          return ((List<?>)inputElement).toArray();
        }

        return null;
      }
 
      /** {@inheritDoc} */
      public void dispose() {
      }

      /** {@inheritDoc} */
      public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      }

    }

    /**
     * Posted with asyncExec, so the table is refreshed later on the UI thread after the caller
     * returns. Rows are cleared first; an empty list shows a single placeholder row instead of
     * setting the viewer's input.
     */
    public void updateSummary(final List<IShareable> files, final String langDefLabel) {

      Display.getDefault().asyncExec( new Runnable() {
        public void run() {
          setDescription(NLS.bind(Messages.AssignLanguageDefinitionWizard_SummaryPage_DESCRIPTION, langDefLabel));
          matchBox.removeAll();
          
          if (files.size() == 0) {   
            TableItem tableItem = new TableItem(matchBox, SWT.NULL);
            tableItem.setText(Messages.AssignLanguageDefinitionWizard_SummaryPage_NO_MATCHES);
          } else {
            fSummaryTableViewer.setInput(files);
          }
        }
      });     
    } 
  }

  /**
   * Second page: a checkbox tree of the selection's projects in which checks cascade down to
   * children and up to ancestors, where mixed children make the parent grayed.
   */
  private class BrowsePage
    extends WizardPage
    implements ICheckStateListener {
    private CheckboxTreeViewer fBrowseTreeViewer;
    private BrowseTreeContentProvider fContentProvider;
    
    /**
     * Name of the chosen definition, passed on to the summary page's description.
     */
    private String fLanguageDefinitionName;

    protected BrowsePage() {
      super(Messages.AssignLanguageDefinitionWizard_BrowsePage_PAGETITLE);
      setTitle(Messages.AssignLanguageDefinitionWizard_BrowsePage_TITLE);
      setDescription(NLS.bind(Messages.AssignLanguageDefinitionWizard_BrowsePage_DESCRIPTION, "")); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets
     * .Composite)
     */
    public void createControl(Composite parent) {
      Composite composite = new Composite(parent, SWT.NONE);
      composite.setFont(parent.getFont());

      Label label = new Label(composite, SWT.NONE);
      label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      ((GridData) (label.getLayoutData())).horizontalSpan = 2;
      label.setText(Messages.AssignLanguageDefinitionWizard_BrowsePage_Table_Description);

      fBrowseTreeViewer = new CheckboxTreeViewer(composite, SWT.BORDER);
      fBrowseTreeViewer.setLabelProvider(new CurrentAssignedLangdefLabelProvider());
      fContentProvider = new BrowseTreeContentProvider();
      fBrowseTreeViewer.setContentProvider(fContentProvider);
      
      // Resources whose name begins with a dot are hidden; for the z/OS type only z files and
      // containers that hold them are shown; a CoreException from the check leaves the element
      // visible.
      fBrowseTreeViewer.setFilters(new ViewerFilter[] { new ViewerFilter() {
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
          try {
            if (isHiddenResource(element))
              return false;
            
            else if (SystemDefinitionUtil.isTypeOf(type, IZosLanguageDefinition.ITEM_TYPE)) {
              return Utils.isZFileOrZFileContainer(element);
            }
            
            return true;
          } catch (CoreException e) {
            return true;
          } 
        } 
      }});
      
      fBrowseTreeViewer.addCheckStateListener(this);

      final int NUM_COLUMNS = 2;
      // The tree asks for at least 150 by 150 pixels and takes the spare space.
      GridDataFactory.fillDefaults().grab(true, true).hint(150, 150).applyTo(
        fBrowseTreeViewer.getTree());

      Composite buttons = createButtonComposite(composite);
      GridLayoutFactory.fillDefaults().generateLayout(buttons);
      // Two columns: the tree on the left and the button column on the right.
      GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).generateLayout(
        composite);

      setControl(composite);

    }

    /**
     * @param composite
     * @return the created button composite.
     */
    private Composite createButtonComposite(Composite composite) {
      Composite buttons = new Composite(composite, SWT.NONE);
      Button selectAllButton = new Button(buttons, SWT.PUSH);
      selectAllButton.setText(Messages.AssignLanguageDefinitionWizard_BrowsePage_SelectAllLabel);
      selectAllButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          // Gray marks are cleared first, since a fully checked subtree has no mixed parents.
          fBrowseTreeViewer.setGrayedElements(new Object[0]);
          // The argument is ignored by the content provider; the roots are the project list it
          // holds.
          Object[] elements = fContentProvider.getElements("root");
          for (Object element : elements) {
            fBrowseTreeViewer.setSubtreeChecked(element, true);
          }
          // Set directly, since setSubtreeChecked does not fire the check listener that normally
          // updates completeness.
          setPageComplete(true);
        }
      });
      Button deselectAllButton = new Button(buttons, SWT.PUSH);
      deselectAllButton.setText(Messages.AssignLanguageDefinitionWizard_BrowsePage_DeselectAllLabel);
      deselectAllButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          fBrowseTreeViewer.setGrayedElements(new Object[0]);
          fBrowseTreeViewer.setCheckedElements(new Object[0]);
          setPageComplete(false);
        }
      });
      // Empty label used as a spacer between the select/deselect pair and the unassigned button.
      new Label(buttons, SWT.NONE);

      Button selectAllUnassignedButton = new Button(buttons, SWT.PUSH);
      selectAllUnassignedButton.setText(Messages.AssignLanguageDefinitionWizard_BrowsePage_SelectAllUnassigned);
      selectAllUnassignedButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          try {
            checkAllUnassignedElements();
          } catch (Exception e1) {
            Activator.log(e1);
            MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
          }     
        }
      });
      
      return buttons;
    }

    /**
     * Checks every file under the roots whose language definition property is missing or blank,
     * without unchecking anything already checked.
     */
    protected void checkAllUnassignedElements() throws Exception {
      Object[] elements = fContentProvider.getElements("root");
      for (Object element : elements) {
        checkUnassigned(element);
      }
    }

    /**
     * Walks workspace members directly rather than the viewer's filtered children; non-file
     * elements are treated as containers and recursed into.
     */
    private void checkUnassigned(Object element) throws Exception {
      if (!(element instanceof IFile)) {
        for (Object member : ((IContainer) element).members())
          checkUnassigned(member);
        return;
      }
      
      IShareable shareable = (IShareable) ((IFile) element).getAdapter(IShareable.class);
      IMetadataProperties metadataProperties = shareable.getMetadataProperties(null);
      String langDefUUID = (String) metadataProperties.getCurrentProperties().get("team.enterprise.language.definition");
      // A property made only of spaces counts as unassigned, the same rule the extract method uses
      // for exclude-assigned.
      if (langDefUUID == null || langDefUUID.trim().equals("")) {
        fBrowseTreeViewer.setChecked(element, true);
        // Propagates the new check to parents so grayed states and page completeness stay
        // consistent.
        updateCheckedState(element, true);
      }
    }

    /**
     * The tree is filled only on the first call; later calls, for example after going back and
     * returning, keep the earlier roots, description and check marks and only refresh the stored
     * name.
     */
    public void updateProjectSelection(final List<IProject> projects, final String langDefLabel) {
      fLanguageDefinitionName = langDefLabel;
      
      if (fBrowseTreeViewer.getInput() == null) {
        Display.getDefault().asyncExec( new Runnable() {
          public void run() {
            setDescription(NLS.bind(Messages.AssignLanguageDefinitionWizard_BrowsePage_DESCRIPTION, langDefLabel));
            fContentProvider.setRootProjects(projects);
            fBrowseTreeViewer.setInput("root");
          }
        });
      }
      // On the first call the input is set later by the async runnable, so nothing is checked yet
      // and the page starts incomplete.
      setPageComplete(fBrowseTreeViewer.getCheckedElements().length > 0);
    }

    /**
     * {@inheritDoc}
     */
    public void checkStateChanged(CheckStateChangedEvent event) {
      // Called for user clicks on a checkbox; the cascade to children and ancestors is done here
      // because the viewer does not do it itself.
      boolean isChecked = event.getChecked();
      Object element = event.getElement();
      updateCheckedState(element, isChecked);
    }

    /**
     * Cascades downward first so that the children's final states are in place when ancestors are
     * recomputed. The page is complete when any element is checked, grayed parents included.
     */
    private void updateCheckedState(Object element, boolean isChecked) {
      updateElementAndChildren(element, isChecked);
      updateAncestors(((IResource) element).getParent(), isChecked, false);
      int count = fBrowseTreeViewer.getCheckedElements().length;
      setPageComplete(count > 0);
    }

    /**
     * Check or uncheck an element and its subtree.
     * 
     * @param element the element to check
     * @param check -
     *          if true then check the element, otherwise uncheck it
     */
    private void updateElementAndChildren(Object element, boolean check) {
      // Recurses through the content provider's children, which are unfiltered members, so hidden
      // files inside the subtree change state too.
      fBrowseTreeViewer.setGrayed(element, false);
      fBrowseTreeViewer.setChecked(element, check);
      for (Object child : ((BrowseTreeContentProvider) fBrowseTreeViewer.getContentProvider()).getChildren(element)) {
        updateElementAndChildren(child, check);
      }
    }

    /**
     * Recursively update the grayed state of each parent.
     * 
     * @param element the element to start updating from
     * @param check -
     *          the state to assign if it should not be grayed
     * @param gray -
     *          the state to assign if it should be grayed
     */
    private void updateAncestors(Object element, boolean check, boolean gray) {
      // Recomputes each ancestor from its children. If any child is grayed or differs from the new
      // state, the parent becomes checked and grayed, and every higher ancestor then takes checked
      // and grayed directly. Example: folder with a and b, user checks a only: b is unchecked, so
      // the folder is checked and grayed; checking b as well leaves both equal, so the folder is
      // checked and not grayed.
      if (element == null)
        return;

      if (gray)
        check = true;

      else {
        Object children[] = ((BrowseTreeContentProvider) fBrowseTreeViewer.getContentProvider()).getChildren(element);
        for (Object child : children) {
          if (fBrowseTreeViewer.getGrayed(child) || check != fBrowseTreeViewer.getChecked(child)) {
            check = gray = true;
            break;
          }
        }
      }

      fBrowseTreeViewer.setChecked(element, check);
      fBrowseTreeViewer.setGrayed(element, gray);
      // Stops when getParent returns null, which happens above a project.
      updateAncestors(((IResource) element).getParent(), check, gray);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
      // The summary gets exactly the files checked in the tree, which is also what performFinish
      // uses in browse mode.
      fSummaryPage.updateSummary(gatherCheckedShareableFiles(), fLanguageDefinitionName);
      return fSummaryPage;
    }

    /**
     * Only checked IFile elements are kept; checked or grayed folders and projects add nothing by
     * themselves.
     */
    private List<IShareable> gatherCheckedShareableFiles() {
      List<IShareable> files = new ArrayList<IShareable>();
      for (Object element : fBrowseTreeViewer.getCheckedElements()) {
        if (element instanceof IFile)
          files.add((IShareable) ((IFile) element).getAdapter(IShareable.class));
      }
      return files;
    }

    /**
     * Tree content built from the workspace: the roots are the projects set by
     * updateProjectSelection and children are container members.
     */
    class BrowseTreeContentProvider implements ITreeContentProvider {

      private List<IProject> fRootProjects;

      /**
       * @param rootProjects the rootProjects to set
       */
      public void setRootProjects(List<IProject> rootProjects) {
        fRootProjects = rootProjects;
      }

      /*
       * (non-Javadoc)
       * @see
       * org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang
       * .Object)
       */
      public Object[] getChildren(Object element) {
        // Files are leaves.
        if (element instanceof IFile)
          return new Object[0];

        if (element instanceof IContainer) {
          try {
            return (((IContainer) element).members());
          } catch (CoreException e) {
            // A member listing failure is logged and shown to the user, and the element is then
            // given no children.
            Activator.log(e);
            MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
            return null;
          }
        }

        return null;
      }

      /*
       * (non-Javadoc)
       * @see
       * org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang
       * .Object)
       */
      public Object getParent(Object element) {
        return ((IResource) element).getParent();
      }

      /*
       * (non-Javadoc)
       * @see
       * org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang
       * .Object)
       */
      public boolean hasChildren(Object element) {
        // Every non-file is reported as having children, so an empty folder still shows an expand
        // arrow until it is opened.
        if (element instanceof IFile)
          return false;

        return true;
      }

      /*
       * (non-Javadoc)
       * @see
       * org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java
       * .lang.Object)
       */
      public Object[] getElements(Object element) {
        // Returns null until setRootProjects has been called, i.e. before the first
        // updateProjectSelection runnable executes.
        if (fRootProjects != null)
          return fRootProjects.toArray();

        return null;
      }

      /*
       * (non-Javadoc)
       * @see org.eclipse.jface.viewers.IContentProvider#dispose()
       */
      public void dispose() {
      }

      /*
       * (non-Javadoc)
       * @see
       * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface
       * .viewers.Viewer, java.lang.Object, java.lang.Object)
       */
      public void inputChanged(Viewer inputViewer, Object oldInput, Object newInput) {
      }
    }
  }

  /**
   * Hidden means the resource name, after trimming, starts with a dot; non-resource elements are
   * never hidden.
   */
  private boolean isHiddenResource(Object element) {
    if (element instanceof IResource)
      return ((IResource) element).getName().trim().startsWith(".");
    
    return false;
  }

  /**
   * Removes one leading slash unless the path is exactly "/", e.g. "/proj/src/a.cbl" becomes
   * "proj/src/a.cbl"; null is returned unchanged.
   */
  private String stripBackSlashAtBeginning(String path) {
    if (path != null && path.startsWith("/") && path.length() > 1)
      return path.substring(1);

    return path;
  }

  /**
   * Splits a comma-separated pattern string into matchers; StringTokenizer drops empty tokens, so
   * ",," yields none, and tokens are not trimmed, so a space after a comma stays in the pattern.
   * Null input gives an empty list.
   */
  private List<StringMatcher> createFilters(String patternString) {
    List<StringMatcher> filters = new ArrayList<StringMatcher>();
    if (patternString != null) {
      for (StringTokenizer t = new StringTokenizer(patternString,
        PATTERN_DELIMITER); t.hasMoreElements();) {
        filters.add(new StringMatcher(stripBackSlashAtBeginning(t.nextToken()), true, false));
      }
      return filters;
    }
    return filters;
  }

  private List<IShareable> extractSelectedShareableFiles(IProgressMonitor monitor)
    throws FileSystemException, CoreException {

    // Matchers are rebuilt only in include/exclude mode; extractShareableFilesFromResource reads
    // them under the same condition.
    if (fLanguageDefinitionPage.fIncludeExcludeFilterButton.getSelection()) {
      fIncludeFilters = createFilters(fLanguageDefinitionPage.fIncludeFilterField.getText());
      fExcludeFilters = createFilters(fLanguageDefinitionPage.fExcludeFilterField.getText());
    }

    List<IShareable> shared = new ArrayList<IShareable>(fSelection.size());

    List<?> selList = fSelection.toList();
    // One unit per selected element, split further through newChild as each file's share is looked
    // up.
    SubMonitor progress = SubMonitor.convert(monitor, selList.size());
    for (Object obj : selList) {
      // Non-adaptable elements are skipped.
      if (obj instanceof IAdaptable)
        extractShareableFilesFromResource((IAdaptable) obj, shared, progress);
    }

    return shared;
  }

  @SuppressWarnings("unchecked")
  private List<IProject> extractSelectedShareableProjects(IProgressMonitor monitor)
    throws FileSystemException, CoreException {
    // Collects the distinct shared projects that own the selected elements; each element is cast
    // to IResource.
    List<IProject> selectedSharedProjects = new ArrayList<IProject>(fSelection.size());

    List selList = fSelection.toList();
    SubMonitor progress = SubMonitor.convert(monitor, selList.size());
    for (Object obj : selList) {
      extractShareableProjectsFromResource((IResource) obj, selectedSharedProjects, progress);
    }
    return selectedSharedProjects;
  }

  /**
   * Recursively adds the shareable files under the given element to the list, applying the pattern
   * filters, the z component rule and the exclude-assigned option.
   */
  private void extractShareableFilesFromResource(IAdaptable resource,
    List<IShareable> shared,
    SubMonitor progress) throws FileSystemException, CoreException {
    // Containers are expanded through their members; files are never reached through this branch.
    if (resource instanceof IContainer) {
      IContainer container = (IContainer) resource;
      for (IResource child : container.members())
        extractShareableFilesFromResource(child, shared, progress);

    } else {
      IShareable shareable = getShareable(resource);
      // Elements without a shareable, or whose shareable is not in a share, are skipped.
      if (shareable == null || shareable.getShare(progress.newChild(1)) == null)
        return;
     
      // Paths are matched without a leading slash, so patterns are written relative to the top of
      // the local path.
      String shareablePath = stripBackSlashAtBeginning(shareable.getLocalPath().toString());
      if (fLanguageDefinitionPage.fIncludeExcludeFilterButton.getSelection()) {
        // A file passes when at least one include matcher matches and no exclude matcher matches.
        boolean isMatch = isFiltered(shareablePath, fIncludeFilters)
          && !isFiltered(shareablePath, fExcludeFilters);
        if (!isMatch)
          return;
      }
      
      // Resources that sit in a z component project but are not z files are skipped; all other
      // resources, and non-resource elements, go on to the checks below.
      if (!(resource instanceof IResource && 
          Utils.isZComponentProject(((IResource)resource).getProject()) && 
          !Utils.isZFile(resource))) 
      {
        if (fLanguageDefinitionPage.fExcludeAssignedButton.getSelection()) {
          // With exclude-assigned on, files whose language definition property is already
          // non-blank are left out.
          IMetadataProperties metadataProperties = shareable.getMetadataProperties(null);
          String langDefUUID = (String) metadataProperties.getCurrentProperties().get("team.enterprise.language.definition");
          if (langDefUUID != null && !langDefUUID.trim().equals(""))
            return;
        }
        
        // Overlapping selections, such as a folder and a file inside it, must not add the same
        // file twice.
        if (!shared.contains(shareable))
          shared.add(shareable);
      }
    }
  }

  /**
   * Adds the project owning the resource when that project is shared; selecting two files in one
   * project therefore gives a single root.
   */
  private void extractShareableProjectsFromResource(IResource resource,
    List<IProject> sharedProjects,
    SubMonitor progress) throws FileSystemException, CoreException {
    IShareable shareable = null;
    IProject project = resource.getProject();
    // The project, not the resource itself, is adapted, so any selected resource stands for its
    // whole project.
    shareable = (IShareable) project.getAdapter(IShareable.class);
    if (shareable == null || shareable.getShare(progress.newChild(1)) == null)
      return;

    if (!sharedProjects.contains(project))
      sharedProjects.add(project);
  }

  /**
   * Tries the element's own IShareable adapter first, then the adapter of its
   * AbstractAdaptableRemoteResource form; null when neither yields one or the input is null.
   */
  private IShareable getShareable(IAdaptable adaptable) {
    if (adaptable == null)
      return null;

    IShareable shareable = (IShareable) adaptable.getAdapter(IShareable.class);
    if (shareable != null)
      return shareable;

    AbstractAdaptableRemoteResource aarr = (AbstractAdaptableRemoteResource) adaptable.getAdapter(AbstractAdaptableRemoteResource.class);
    if (aarr != null) {
      shareable = (IShareable) aarr.getAdapter(IShareable.class);
      if (shareable != null)
        return shareable;
    }

    return null;
  }

  /**
   * True when any matcher in the list matches the path; an empty list always gives false.
   */
  private boolean isFiltered(String fileName, List<StringMatcher> filters) {
    for (StringMatcher filter : filters) {
      if (filter.match(fileName)) {
        return true;
      }

    }

    return false;
  }
  
  /**
   * Labels shared by the summary table and the browse tree: shareables and files show their local
   * path with the assigned definition's name, other resources show their plain name.
   */
  class CurrentAssignedLangdefLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
      if (element instanceof IShareable || element instanceof IFile) {
        IShareable shareable = null;
        if (element instanceof IFile)
          shareable = (IShareable) ((IFile) element).getAdapter(IShareable.class);
        else
          shareable = (IShareable) element;

        // The label starts as the local path and gains a suffix only when the property holds a
        // UUID.
        String path = shareable.getLocalPath().toString();
        try {
          IMetadataProperties metadataProperties = shareable.getMetadataProperties(null);
          String langDefUUID = (String) metadataProperties.getCurrentProperties().get("team.enterprise.language.definition");
          if (langDefUUID != null && !langDefUUID.trim().equals("")) {    
            IShare share = shareable.getShare(null);
            ISharingDescriptor desc = share.getSharingDescriptor();
            ITeamRepository repository = com.ibm.team.enterprise.common.ui.util.Utils.getTeamRepository(desc);
            // The UUID is resolved through the wizard-wide cache, which may block on its first use
            // while definitions are fetched.
            ISystemDefinition langdef = getLanguageDefinition(com.ibm.team.repository.common.UUID.valueOf(langDefUUID), repository);
            
            if (langdef != null) {
              path += (" (" + langdef.getName() + ")");
            } else 
              path += (" (" + Messages.AbstractSystemDefinitionEditor_MISSING + ")");
          }
        } catch (Exception e) {
          // Ignore
        }
        // Any failure reading properties or the repository leaves the plain path as the label.
        return path;
      } else if (element instanceof IResource) {
        return ((IResource) element).getName();
      }
      return element.toString();
    }

    /**
     * Workbench shared images are fetched once per provider and reused for every element of the
     * same kind.
     */
    private Image fProjectImage;
    private Image fFolderImage;
    private Image fFileImage;

    @Override
    public Image getImage(Object element) {
      if (element instanceof IFile) {
        if (fFileImage == null) {
          ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
          fFileImage = sharedImages.getImage(ISharedImages.IMG_OBJ_FILE);
        }
        return fFileImage;
      } else if (element instanceof IFolder) {
        if (fFolderImage == null) {
          ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
          fFolderImage = sharedImages.getImage(ISharedImages.IMG_OBJ_FOLDER);
        }
        return fFolderImage;
      } else if (element instanceof IProject) {
        if (fProjectImage == null) {
          ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
          fProjectImage = sharedImages.getImage("IMG_OBJ_PROJECT");
        }
        return fProjectImage;
      }
      return null;
    }
  
    /**
     * On first use, loads every system definition of the wizard's type from the given repository
     * on a separate single-thread executor and waits for it through future.get, so the calling
     * thread blocks until the load ends. The map is keyed by item id, and later calls, even for
     * another repository, only read it.
     */
    private ISystemDefinition getLanguageDefinition(final com.ibm.team.repository.common.UUID uuid,
        final ITeamRepository repository) 
      throws Exception {
      
      if (_cache == null) {
        Future<Map<com.ibm.team.repository.common.UUID, ISystemDefinition>> future = Executors.newSingleThreadExecutor().submit(
          new Callable<Map<com.ibm.team.repository.common.UUID, ISystemDefinition>>() {
            public Map<com.ibm.team.repository.common.UUID, ISystemDefinition> call()
              throws Exception {
              ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.
                getClientLibrary(ISystemDefinitionModelClient.class);
              List<ISystemDefinition> sysDefs = client.findSystemDefinitions(type, null, -1, true, null, null);
              Map<com.ibm.team.repository.common.UUID, ISystemDefinition> cache = new HashMap<com.ibm.team.repository.common.UUID, ISystemDefinition>();
              
              for (ISystemDefinition systemDefinition : sysDefs) {
                cache.put(systemDefinition.getItemId(), systemDefinition); 
              }
              
              return cache;
            }
          });
        
        // A failure inside the load surfaces here as an exception, which getText catches; _cache
        // stays null, so the next label tries the load again.
        _cache = future.get();
      }
        
      // Returns null when the id is not among the loaded definitions, which getText shows as
      // missing.
      return _cache.get(uuid);
    }
  }
}
