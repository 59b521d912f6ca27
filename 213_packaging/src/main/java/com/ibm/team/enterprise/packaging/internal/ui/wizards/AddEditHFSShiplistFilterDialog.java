/*
 * Builds the list of HFS shiplist include or exclude filter entries that this dialog returns. The
 * user either types a directory and pattern by hand (generic mode) or queries a build definition's
 * outputs and checks table rows (specific mode). createDialogArea builds a header with two radio
 * buttons and two alternative composites; updateVisibility swaps which composite is laid out, and
 * validate runs after every radio change or text edit to drive the status line and OK button. In
 * specific mode, the run button starts a background Job that calls runQuery and runSelectQuery,
 * then hands the rows to a UIJob that fills the table. When OK is pressed, computeResult turns
 * whichever mode is selected into a list of IncludeExcludeMember objects.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.enterprise.build.client.packaging.IPackagingClient;
import com.ibm.team.enterprise.packaging.common.util.CreateShiplistUtil;
import com.ibm.team.enterprise.packaging.common.util.FilteringIterator;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeMember;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableContentProvider;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableLabelIBMiProvider;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableLabelZProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.text.StringMatcher;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.ui.progress.UIJob;

/**
 * Extends SelectionStatusDialog, so the IStatus passed to updateStatus in validate appears in the
 * status line, and the list passed to setResult in computeResult becomes the dialog's result.
 */
public class AddEditHFSShiplistFilterDialog extends SelectionStatusDialog {

    // Model objects
    private String buildDefUUID;
    /**
     * Used only in runSelectQuery, to obtain the packaging client; when it is null, the
     * constructor blanks buildDefUUID, which keeps specific mode unreachable.
     */
    private final ITeamRepository repository;

    /**
     * Initial text for the two generic fields; a null value leaves the matching field empty rather
     * than calling setText with null.
     */
    private final String directoryFilter;
    private final String patternFilter;

    /**
     * isZos picks the table label provider, isInclude picks the description text, and editType
     * forces generic mode when the controls are built.
     */
    private final boolean isZos;
    private final boolean isInclude;
    private final boolean editType;

    // Widgets
    private Button addGenericFilter;
    /**
     * Both radios share the header composite, so SWT keeps at most one selected; updateVisibility
     * and validate branch on addGenericFilter alone.
     */
    private Button useSpecificFilter;

    /**
     * Disabled while a query runs, and re-enabled only when a query returns at least one row.
     */
    private Button selectAll;
    private Button deselectAll;

    /**
     * At most one of these is visible at a time; updateVisibility flags the hidden one as excluded
     * in its GridData so it takes no space.
     */
    private Composite genericComposite;
    private Composite specificComposite;

    private Text genericDirectoryText;
    private Text genericPatternText;

    private Text specificPathFilterText;
    /**
     * Its input is a list of IncludeExcludeMember; in specific mode its checked elements are
     * exactly what computeResult returns.
     */
    private CheckboxTableViewer specificTableViewer;

    /**
     * @param parent
     *            the parent shell
     */
    public AddEditHFSShiplistFilterDialog(Shell parent, String buildDefUUID, ITeamRepository repository, String directoryFilter, String patternFilter,
            boolean isZos, boolean isInclude, boolean editType) {
        super(parent);
        // Puts the status line from validate above the OK and Cancel buttons.
        setStatusLineAboveButtons(true);

        this.buildDefUUID = buildDefUUID;
        this.repository = repository;

        this.directoryFilter = directoryFilter;
        this.patternFilter = patternFilter;

        this.isZos = isZos;
        this.isInclude = isInclude;
        this.editType = editType;

        setTitle(Messages.AddEditShiplistFilterDialog_TITLE);
        setHelpAvailable(false);

        // With no repository, no query can be run, so the UUID is set to empty; createInputControl
        // then disables the specific radio and validate shows the no-build-definition INFO
        // message.
        if (repository == null) {
            this.buildDefUUID = "";
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Dialog.applyDialogFont(parent);
        Composite result = new Composite(parent, SWT.NONE);
        GridLayout headerLayout = new GridLayout(1, false);
        headerLayout.marginRight = 0;
        result.setLayout(headerLayout);
        // Asks for at least 800 by 350 so that swapping between the short generic form and the
        // tall table does not squeeze the dialog.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).minSize(800, 350).applyTo(result);

        createInputControl(result);

        // The first applyDialogFont call ran before any child existed, so the font is applied
        // again to reach the controls built by createInputControl.
        Dialog.applyDialogFont(result);
        return result;
    }

    /**
     * Order matters here: both control groups must exist before the initial-mode block touches
     * genericDirectoryText or specificPathFilterText, and before updateVisibility and validate
     * read the radio state.
     */
    protected void createInputControl(Composite parent) {
        Composite header = new Composite(parent, SWT.NONE);
        GridLayout headerLayout = new GridLayout(2, false);
        headerLayout.verticalSpacing = 0;
        header.setLayout(headerLayout);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).minSize(400, 0).applyTo(header);

        String desc;
        if (isInclude) {
            desc = Messages.AddEditHFSShiplistFilterDialog_INCLUDE_SHIPLIST_DESC;
        } else {
            desc = Messages.AddEditHFSShiplistFilterDialog_EXCLUDE_SHIPLIST_DESC;
        }
        Label shiplistDesc = new Label(header, SWT.NONE);
        shiplistDesc.setText(desc);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).span(2, 1).applyTo(shiplistDesc);

        createSpacer(header, 2);

        addGenericFilter = new Button(header, SWT.RADIO);
        addGenericFilter.setText(Messages.AddEditShiplistFilterDialog_AddGenericFilter);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(addGenericFilter);
        // Switching radios changes which fields matter, so the layout is swapped first and the
        // status is then recomputed for the new mode.
        addGenericFilter.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateVisibility();
                validate();
            }
        });
        // The tooltip markup is fixed, and getElement returns the button for any cursor position,
        // so the whole button shows the same tip.
        new TooltipSupport(addGenericFilter, true, false) {
            @Override
            protected String getMarkup(Object element, boolean isFocus) {
                return Messages.AddEditHFSShiplistFilterDialog_Generic_Filter_Tooltip;
            }

            @Override
            public Object getElement(Control control, int x, int y) {
                return addGenericFilter;
            }
        };

        useSpecificFilter = new Button(header, SWT.RADIO);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false).applyTo(useSpecificFilter);
        useSpecificFilter.setText(Messages.AddEditHFSShiplistFilterDialog_SelectSpecificObjectsFromBuild);
        useSpecificFilter.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateVisibility();
                validate();
            }
        });
        new TooltipSupport(useSpecificFilter, true, false) {
            @Override
            protected String getMarkup(Object element, boolean isFocus) {
                return Messages.AddEditHFSShiplistFilterDialog_SelectSpecific_Filter_Tooltip;
            }

            @Override
            public Object getElement(Control control, int x, int y) {
                return useSpecificFilter;
            }
        };

        createSpacer(header, 2);

        createGenericControls(header);
        createSpecificControls(header);

        // With no build definition or when editing an existing filter, only generic mode is
        // offered; for example, editType true with a valid UUID still disables the specific radio
        // and preselects generic.
        if (buildDefUUID.isEmpty() || editType) {
            useSpecificFilter.setEnabled(false);
            addGenericFilter.setSelection(true);
            genericDirectoryText.setFocus();
        } else {
            useSpecificFilter.setSelection(true);
            specificPathFilterText.setFocus();
        }

        // Must run after a radio has been selected, because updateVisibility reads
        // addGenericFilter's selection to decide which composite to show.
        updateVisibility();
        validate();
    }

    /**
     * Creates the widgets used when setting up a generic filter
     * directly in this dialog.
     *
     * Consists mainly of two fields- directory and pattern- as well
     * as documentation and examples.
     *
     * @param parent the parent composite for these controls
     */
    protected void createGenericControls(Composite parent) {
        // updateVisibility casts this composite's layout data to GridData, so it must keep a
        // GridData such as the one the factory applies here.
        genericComposite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).applyTo(genericComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(genericComposite);

        Label genericDesc = new Label(genericComposite, SWT.WRAP);
        genericDesc.setText(Messages.AddEditHFSShiplistFilterDialog_Generic_Filter_Description);

        // The 100-pixel width hint stops the wrapping label from asking for its full unwrapped
        // text width; FILL and grab then let it widen to the space available.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).span(2, 1).hint(100, SWT.DEFAULT).applyTo(genericDesc);

        Label directoryLabel = new Label(genericComposite, SWT.NONE);
        directoryLabel.setText(Messages.AddEditHFSShiplistFilterDialog_Generic_Filter_Directory);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).applyTo(directoryLabel);

        genericDirectoryText = new Text(genericComposite, SWT.SINGLE | SWT.BORDER);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(genericDirectoryText);
        if (directoryFilter != null) {
            genericDirectoryText.setText(directoryFilter);
        }
        // Each keystroke re-runs validate, so the empty-pattern and absolute-directory errors
        // appear and clear as the user types.
        genericDirectoryText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validate();
            }
        });

        Label patternLabel = new Label(genericComposite, SWT.NONE);
        patternLabel.setText(Messages.AddEditHFSShiplistFilterDialog_Generic_Filter_Pattern);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).applyTo(patternLabel);

        genericPatternText = new Text(genericComposite, SWT.SINGLE | SWT.BORDER);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(genericPatternText);
        if (patternFilter != null) {
            genericPatternText.setText(patternFilter);
        }
        genericPatternText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validate();
            }
        });

        createSpacer(genericComposite, 2);

        // Create some non-interactive examples.
        Label example = new Label(genericComposite, SWT.NONE);
        // These example widgets are dark gray, read-only and have no listeners; validate and
        // computeResult never read them.
        example.setText(Messages.AddEditHFSShiplistFilterDialog_Generic_Filter_Example_Label);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(example);
        example.setForeground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

        Label exampleDirectoryLabel = new Label(genericComposite, SWT.NONE);
        exampleDirectoryLabel.setText(Messages.AddEditHFSShiplistFilterDialog_Generic_Filter_Directory);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).applyTo(exampleDirectoryLabel);
        exampleDirectoryLabel.setForeground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

        Text exampleDirectoryText = new Text(genericComposite, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(exampleDirectoryText);
        exampleDirectoryText.setText(Messages.AddEditHFSShiplistFilterDialog_Generic_Filter_Example_Directory);
        exampleDirectoryText.setForeground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

        Label examplePatternLabel = new Label(genericComposite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).applyTo(examplePatternLabel);
        examplePatternLabel.setText(Messages.AddEditHFSShiplistFilterDialog_Generic_Filter_Pattern);
        examplePatternLabel.setForeground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

        Text examplePatternText = new Text(genericComposite, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(examplePatternText);
        // The example pattern is a literal rather than a Messages entry, unlike the example
        // directory above.
        examplePatternText.setText("**/*.jar");
        examplePatternText.setForeground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
    }

    /**
     * Creates the widgets used when setting up a filter from files loaded
     * from the selected build definition.
     *
     * Consists mostly of a text field allowing for partial file path matching,
     * as well as a table view for results, though the query is carried out in
     * a non-UI thread.
     *
     * @param parent the parent composite for these controls
     */
    protected void createSpecificControls(Composite parent) {
        // Three columns: the path filter row is label, text and run button, and the next row is
        // the table spanning two columns with the button bar in the third.
        specificComposite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).applyTo(specificComposite);
        GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(specificComposite);

        // Widgets for filtering the provided file list based on the file path
        Label filterLabel = new Label(specificComposite, SWT.NONE);
        filterLabel.setText(Messages.AddEditHFSShiplistFilterDialog_Specific_Filter_Path_Filter_Label);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).applyTo(filterLabel);

        // No modify listener is attached, so typing here does not filter anything; the filter is
        // applied only when the run button is pressed.
        specificPathFilterText = new Text(specificComposite, SWT.SINGLE | SWT.BORDER);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(specificPathFilterText);

        new TooltipSupport(filterLabel, true, false) {
            @Override
            protected String getMarkup(Object element, boolean isFocus) {
                return Messages.AddEditHFSShiplistFilterDialog_Specific_Filter_Path_Filter_Tooltip;
            }

            @Override
            public Object getElement(Control control, int x, int y) {
                return filterLabel;
            }
        };

        new TooltipSupport(specificPathFilterText, true, false) {
            @Override
            protected String getMarkup(Object element, boolean isFocus) {
                return Messages.AddEditHFSShiplistFilterDialog_Specific_Filter_Path_Filter_Tooltip;
            }

            @Override
            public Object getElement(Control control, int x, int y) {
                return specificPathFilterText;
            }
        };

        // The button to run the query and update the table
        Button runButton = new Button(specificComposite, SWT.PUSH);
        runButton.setText(Messages.AddEditShiplistFilterDialog_RUN_BUTTON_TEXT);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(false, false).applyTo(runButton);

        runButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The trimmed text is passed on, so a filter of only spaces arrives empty and
                // runSelectQuery skips matching entirely.
                runQueryAndUpdateTable(specificPathFilterText.getText().trim());
            }
        });

        // Create the table to hold the results from running the query
        Composite tableComposite = new Composite(specificComposite, SWT.NONE);
        // Holds only the table, because TableColumnLayout must own the composite that directly
        // contains the table.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).minSize(200, 200).applyTo(tableComposite);

        Table resultsTable = new Table(tableComposite,
                SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.CHECK);
        TableColumnLayout tcl = new TableColumnLayout();
        TableColumn column = new TableColumn(resultsTable, SWT.NONE);
        column.setText(Messages.AddEditHFSShiplistFilterDialog_Specific_Filter_Table_Column);
        // A single weighted column with weight 100 is stretched by TableColumnLayout to the full
        // table width.
        tcl.setColumnData(column, new ColumnWeightData(100));
        tableComposite.setLayout(tcl);

        // Create the viewer to contain the table
        specificTableViewer = new CheckboxTableViewer(resultsTable);
        specificTableViewer.setContentProvider(new IncludeExcludeTableContentProvider());
        // When isZos is false, rows are labelled by the IBM i provider; otherwise they use the
        // z/OS provider.
        if (!isZos) {
            specificTableViewer.setLabelProvider(new IncludeExcludeTableLabelIBMiProvider());
        } else {
            specificTableViewer.setLabelProvider(new IncludeExcludeTableLabelZProvider());
        }

        // Select All / Deselect All Buttons
        Composite buttonBar = new Composite(specificComposite, SWT.NONE);
        // Grabs vertical space so the select and deselect buttons sit at the top of a column as
        // tall as the table.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(false, true).applyTo(buttonBar);

        GridLayout buttonLayout = new GridLayout(1, false);
        buttonLayout.horizontalSpacing = 0;
        buttonLayout.marginRight = 0;
        buttonLayout.marginWidth = 0;
        buttonBar.setLayout(buttonLayout);

        selectAll = new Button(buttonBar, SWT.NONE);
        selectAll.setText(Messages.AddEditShiplistFilterDialog_SELECT_ALL_BUTTON_TEXT);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(selectAll);
        selectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Acts only on the elements currently in the viewer, so it affects only the latest
                // query's rows.
                specificTableViewer.setAllChecked(true);
            }
        });

        deselectAll = new Button(buttonBar, SWT.NONE);
        deselectAll.setText(Messages.AddEditShiplistFilterDialog_DESELECT_ALL_BUTTON_TEXT);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(deselectAll);
        deselectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                specificTableViewer.setAllChecked(false);
            }
        });
    }

    /**
     * Adds vertical separation with an empty label spanning colspan grid columns.
     */
    protected void createSpacer(Composite parent, int colspan) {
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setText(""); //$NON-NLS-1$
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).span(colspan, 1).applyTo(spacer);
    }

    /**
     * Runs on the UI thread. It shows a placeholder row and locks the table, runs the repository
     * query on a worker Job, and then applies the rows through a UIJob, because SWT widgets may
     * only be touched from the UI thread.
     */
    protected void runQueryAndUpdateTable(final String pathFilter) {
        // Update the input to show that the search is proceeding
        List<IncludeExcludeMember> querying = new ArrayList<IncludeExcludeMember>();
        querying.add(new IncludeExcludeMember("", Messages.AddEditShiplistFilterDialog_QUERYING_MSG_TEXT, "", false, false)); //$NON-NLS-1$
        specificTableViewer.setInput(querying);

        // Uncheck and lock the table while we are searching
        specificTableViewer.setAllChecked(false);
        specificTableViewer.getTable().setEnabled(false);
        selectAll.setEnabled(false);
        deselectAll.setEnabled(false);

        // Run the query in a background thread, then update the UI when completed
        Job job = new Job(Messages.AddEditShiplistFilterDialog_RUNNING_QUERY_JOB_NAME) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // The query runs on the worker thread. If it throws, no UIJob is scheduled, so
                    // the table keeps the querying placeholder and stays disabled.
                    final List filteredResults = runQuery(pathFilter);

                    UIJob updateJob = new UIJob(Messages.AddEditShiplistFilterDialog_UI_UPDATE_JOB_NAME) {
                        public IStatus runInUIThread(IProgressMonitor monitor) {
                            // The dialog may have closed while the query ran, so widgets are
                            // touched only if the viewer's control still exists.
                            if (!specificTableViewer.getControl().isDisposed()) {
                                // Display a message if there were no results
                                if (filteredResults.isEmpty()) {
                                    List<IncludeExcludeMember> emptyResults = new ArrayList<IncludeExcludeMember>();
                                    emptyResults.add(
                                            new IncludeExcludeMember("", Messages.AddEditShiplistFilterDialog_EMPTY_RESULTS_MSG_TEXT, "", false, false)); //$NON-NLS-1$
                                    specificTableViewer.setInput(emptyResults);
                                    specificTableViewer.setAllChecked(false);
                                } else {
                                    specificTableViewer.setInput(filteredResults);
                                    // Every returned row starts checked, so pressing OK right
                                    // after a query accepts all matches.
                                    specificTableViewer.setAllChecked(true);
                                    specificTableViewer.getTable().setEnabled(true);
                                    selectAll.setEnabled(true);
                                    deselectAll.setEnabled(true);
                                }
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    updateJob.schedule();
                } catch (Exception e) {
                    e.printStackTrace();
                    return Status.CANCEL_STATUS;
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * Converts each matching row into a member: column 1 is the directory and column 2 is the
     * pattern. A row such as ("bin", "  ") becomes a member with pattern "**" and directory "bin".
     * Any failure, including repository errors from runSelectQuery, is rethrown as a
     * TeamBuildException with the parsing message.
     */
    protected List<IncludeExcludeMember> runQuery(final String pathFilter) throws TeamBuildException {
        List<IncludeExcludeMember> fileList = new ArrayList<IncludeExcludeMember>();

        try {
            FilteringIterator iterator = runSelectQuery(pathFilter);
            while (iterator.hasNext()) {
                IDataRow row = (IDataRow) iterator.next();
                String directory = row.getString(1);
                String pattern = row.getString(2);
                // A blank pattern becomes "**", so the member covers the whole directory instead
                // of carrying an empty pattern.
                if (pattern.trim().isEmpty()) {
                    pattern = "**";
                }

                // Argument order is pattern first, then directory, the same order computeResult
                // uses for generic entries.
                fileList.add(new IncludeExcludeMember(pattern, directory, "", true, true));
            }
        } catch (Exception e) {
            throw new TeamBuildException(Messages.AddEditShiplistFilterDialog_ERROR_PARSING, e);
        }
        return fileList;
    }

    protected FilteringIterator<IDataRow> runSelectQuery(final String pathFilter) throws TeamRepositoryException {
        // Wraps the filter in "*" on both sides, with case-insensitive matching and wildcards left
        // active. For example, "LIB" becomes "*LIB*" and matches any joined path containing "lib"
        // in any case, and a "?" typed by the user matches any single character. An empty filter
        // leaves the matcher null.
        final StringMatcher matcher = pathFilter.isEmpty() ? null : new StringMatcher("*" + pathFilter.trim() + "*", true, false); //$NON-NLS-1$ //$NON-NLS-2$
        IPackagingClient packagingClient = (IPackagingClient) repository.getClientLibrary(IPackagingClient.class);
        // Fetches every output recorded for the build definition; the filtering below happens on
        // the client as rows are iterated.
        Iterator<IDataRow> unfilteredResults = packagingClient.getAllOutputs(UUID.valueOf(buildDefUUID), true);

        // The returned iterator applies the filter lazily, so rows are tested only as runQuery
        // advances through them.
        return new FilteringIterator<IDataRow>(unfilteredResults, new FilteringIterator.Filter<IDataRow>() {
            @Override
            public boolean accept(IDataRow row) {
                // A null matcher means no filter text was given, so every row is accepted.
                if (matcher == null) {
                    return true;
                }

                String directory = row.getString(1);
                String pattern = row.getString(2);
                // Matching runs against the directory and pattern joined into one HFS path, so a
                // filter may span both parts of the path.
                String joined = CreateShiplistUtil.joinHFSSegments(directory, pattern);

                return matcher.match(joined.toString());
            }
        });
    }

    /**
     * Shows the composite for the selected radio and hides the other. Setting GridData.exclude
     * removes the hidden composite from layout, and each child's visibility is toggled along with
     * its composite.
     */
    protected void updateVisibility() {
        Composite toShow;
        Composite toHide;
        if (addGenericFilter.getSelection()) {
            toShow = genericComposite;
            toHide = specificComposite;
        } else {
            toShow = specificComposite;
            toHide = genericComposite;
        }

        toShow.setVisible(true);
        ((GridData) toShow.getLayoutData()).exclude = false;
        for (Control c : toShow.getChildren()) {
            c.setVisible(true);
        }

        toHide.setVisible(false);
        ((GridData) toHide.getLayoutData()).exclude = true;
        for (Control c : toHide.getChildren()) {
            c.setVisible(false);
        }

        // Lay out two levels up so the dialog area adjusts to the swapped composites
        toShow.getParent().getParent().layout(true);
    }

    /**
     * Validate the information provided on this page.
     */
    protected void validate() {
        // Valid if the generic filter has a pattern and its directory is not an absolute path.
        IStatus status = new Status(IStatus.OK, "com.ibm.team.enterprise.packaging.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$

        // Checks apply only in generic mode and run in order, and the isOK guard keeps the first
        // failure. For example, an empty pattern with directory "/usr" reports only the
        // missing-pattern error.
        if (addGenericFilter.getSelection()) {
            if (status.isOK() && genericPatternText.getText().trim().isEmpty()) {
                status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.packaging.ui", Messages.AddEditHFSShiplistFilterDialog_ERROR_NO_PATTERN); //$NON-NLS-1$
            }

            // A directory starting with "/" after trimming is rejected as absolute; relative
            // directories such as "bin/lib" pass.
            if (status.isOK() && genericDirectoryText.getText().trim().startsWith("/")) {
                status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.packaging.ui", Messages.AddEditHFSShiplistFilterDialog_WARNING_ABSOLUTE_DIRECTORY); //$NON-NLS-1$
            }
        }

        // This message is only INFO, so it never blocks OK, and it is shown only when no error was
        // found first.
        if (status.isOK() && buildDefUUID.isEmpty()) {
            status = new Status(IStatus.INFO, "com.ibm.team.enterprise.packaging.ui", Messages.AddEditHFSShiplistFilterDialog_NO_BUILD_DEF); //$NON-NLS-1$
        }

        updateStatus(status);
        // updateButtonsEnableState disables OK only for an ERROR status, so specific mode never
        // blocks OK, even with no rows checked.
        updateButtonsEnableState(status);
    }

    /**
     * Fill in the return value for this dialog
     */
    protected void computeResult() {
        // SelectionStatusDialog calls this when OK is pressed, before the dialog closes.
        List result = new ArrayList<IncludeExcludeMember>();

        if (useSpecificFilter.getSelection()) {
            // Specific mode returns the checked rows, which may be an empty list if none are
            // checked.
            for (Object element : specificTableViewer.getCheckedElements()) {
                result.add(element);
            }
        } else {
            // Generic mode always yields exactly one member built from the field text as typed;
            // the text is not trimmed here, although validate trims it for its checks.
            result.add(new IncludeExcludeMember(genericPatternText.getText(), genericDirectoryText.getText(), "", true, true));
        }

        setResult(result);
    }
}
