/*
 * Builds the properties dialog for a report descriptor on top of the shared dialog base. It adds
 * an id field, a report-file picker and a table of extra resource files, then uploads the chosen
 * files and saves the descriptor when OK is pressed. The resource table's rows live in the
 * resourcePaths map, keyed by resource name. The content provider reads that map, the cell
 * modifier rekeys it and ok() walks it to prune and upload contents. okEnabled is rerun after
 * name, id or process-area edits and after browsing or adding files, so the OK button tracks
 * whether the required fields are set and every chosen file exists.
 */
package com.ibm.team.reports.ide.ui.internal.dialogs;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.util.ImagePool;
import com.ibm.team.reports.ide.ui.internal.util.Util;
import com.ibm.team.reports.rcp.ui.parts.IControlSite;
import com.ibm.team.reports.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.progress.UIJob;

/**
 * Report-specific dialog; the base class supplies the name, description and process-area fields,
 * the descriptor and the OK button used here.
 */
public class ReportDefinitionPropertiesDialog extends AbstractSharablePropertiesDialog {

    /**
     * These strings are both the visible column headings and the viewer's column properties; the
     * cell modifier turns a property back into a column by its index here, so the order must match
     * the column creation order in createResourcesArea.
     */
    private static final String[] COLUMN_HEADINGS = new String[] { Messages.getString("ReportDefinitionPropertiesDialog.18"), Messages.getString("ReportDefinitionPropertiesDialog.19") };

    /**
     * Each edit of this field is copied straight into the descriptor's id by the listener set in
     * createCoreInformationArea.
     */
    private Text idText;
    private TableViewer resourceTableViewer;
    /**
     * Raw path of the report design file picked in the browse dialog; it stays null until one is
     * chosen, which keeps OK disabled for a new item and makes ok() skip the design upload.
     */
    private String reportPath;

    /**
     * Rows of the resource table keyed by resource name; the same map is handed to the viewer
     * through setInput, so each change here is paired with a viewer add, remove or update call to
     * keep the display in step.
     */
    private final Map<String, Row> resourcePaths = new HashMap<String, Row>();

    /**
     * Creates a fresh descriptor in the process area's repository and sets it up with the project
     * area, the process area and the logged-in contributor before opening the dialog; the area's
     * origin must be an ITeamRepository or the cast fails.
     */
    public static void open(final IWorkbenchPage page, final IProcessArea processArea, final boolean shared, final String helpContextId) {
        final IReportDescriptor reportDescriptor = (IReportDescriptor) IReportDescriptor.ITEM_TYPE.createItem(processArea.getOrigin());
        reportDescriptor.setup(processArea.getProjectArea(), processArea, ((ITeamRepository) processArea.getOrigin()).loggedInContributor(), shared);
        open(page, reportDescriptor, processArea, helpContextId);
    }

    /**
     * Passes this class to the base opener so it can build this dialog type for the given
     * descriptor.
     */
    public static void open(final IWorkbenchPage page, final IReportDescriptor reportDescriptor, final IProcessArea processArea, final String helpContextId) {
        open(page, reportDescriptor, processArea, false, ReportDefinitionPropertiesDialog.class, helpContextId);
    }

    public ReportDefinitionPropertiesDialog(final IControlSite site, final Input input) {
        super(site, input);
    }

    /**
     * Returns false as soon as one rule fails. Name, id and process area must be non-blank, a new
     * item needs a report path, and any chosen report or resource path must name an existing file.
     * Example: for an existing descriptor with no new report file chosen, reportFile is null, so
     * both report checks pass.
     */
    @Override
    protected boolean okEnabled() {
        final String name = nameText.getText();
        final String id = idText.getText();
        final String processArea = processAreaText.getText();
        final String reportFile = reportPath;

        if (name == null || name.trim().length() == 0 || id == null || id.trim().length() == 0 || processArea == null || processArea.trim().length() == 0)
            return false;

        if (descriptor.isNewItem()) {
            if (reportFile == null || reportFile.trim().length() == 0)
                return false;
        }

        // For an existing item the report file is optional, but once one is chosen it must still
        // exist on disk.
        if (reportFile != null && reportFile.trim().length() > 0) {
            final File file = new File(reportFile);
            if (!file.exists())
                return false;
        }

        // Rows loaded from existing contents have a null path and are skipped; only newly chosen
        // files are checked.
        for (final Row row : resourcePaths.values()) {
            final String value = row.path;
            if (value != null && value.trim().length() > 0) {
                final File file = new File(value);
                if (!file.exists())
                    return false;
            }
        }

        return true;
    }

    @Override
    protected void createMoreControls(IControlSite site) {
        Composite parent = site.getParent();
        WidgetToolkit toolkit = site.getToolkit();

        // The id row is added to the composite that holds nameText, and that composite is
        // regridded to five columns, so the description text is then given a five-column span and
        // a 50-pixel height hint to fit that grid.
        createCoreInformationArea(toolkit);

        GridDataFactory.fillDefaults().span(5, 1).grab(true, false).hint(-1, 50).applyTo(descriptionText);
        super.createMoreControls(site);

        // One listener shared by the name, id and process-area fields reruns okEnabled on every
        // keystroke, so the OK button follows the field state.
        ModifyListener modifyListner = new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                okButton.setEnabled(okEnabled());
            }
        };
        nameText.addModifyListener(modifyListner);
        idText.addModifyListener(modifyListner);
        processAreaText.addModifyListener(modifyListner);

        // The contents group and then the resources group are added to the same parent in this
        // order.
        createContentsArea(parent, toolkit);
        createResourcesArea(parent, toolkit);

        site.getNameable().setName(Messages.getString("ReportDefinitionPropertiesDialog.8"));
        site.getNameable().setImage(ImagePool.REPORT);
    }

    /**
     * Adds a label and the id text beside the name field, then regenerates that composite's grid
     * as five columns, so the id text spans the four columns after its label. The listener writes
     * each edit into the descriptor at once, so the descriptor already holds the typed id when
     * ok() runs.
     */
    private void createCoreInformationArea(WidgetToolkit toolkit) {

        Composite coreInformation = nameText.getParent();

        // Add Id
        toolkit.createLabel(coreInformation, Messages.getString("ReportDefinitionPropertiesDialog.0"));
        idText = toolkit.createText(coreInformation, ((IReportDescriptor) descriptor).getId());
        GridDataFactory.generate(idText, 4, 1);

        GridLayoutFactory.fillDefaults().numColumns(5).margins(LayoutConstants.getMargins()).generateLayout(coreInformation);

        idText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                ((IReportDescriptor) descriptor).setId(idText.getText());
            }
        });
    }

    /**
     * Builds a three-column group holding a wrapping read-only hint, a read-only path field with a
     * browse button, and a caching check box. The hint text differs for new and existing
     * descriptors. The check box writes into the descriptor on every toggle.
     */
    private void createContentsArea(final Composite parent, WidgetToolkit toolkit) {
        Group reportInformation = new Group(parent, SWT.NONE);
        reportInformation.setText(Messages.getString("ReportDefinitionPropertiesDialog.13"));

        final String text = descriptor.isNewItem() ? Messages.getString("ReportDefinitionPropertiesDialog.11") : Messages.getString("ReportDefinitionPropertiesDialog.12"); //$NON-NLS-1$ //$NON-NLS-2$ 
        final Text groupLabel = new Text(reportInformation, SWT.WRAP | SWT.READ_ONLY);
        groupLabel.setText(text);
        GridData gridData = new GridData();
        gridData.widthHint = 300;
        gridData.horizontalSpan = 3;
        groupLabel.setLayoutData(gridData);

        toolkit.createLabel(reportInformation, Messages.getString("ReportDefinitionPropertiesDialog.1"));

        // The field is not editable, so reportPath changes only through the browse dialog; the
        // field shows the bidi-processed form, while reportPath keeps the raw path.
        final Text filePathText = toolkit.createText(reportInformation, ""); //$NON-NLS-1$
        filePathText.setEditable(false);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(filePathText);

        final Button browseButton = toolkit.createButton(reportInformation, Messages.getString("ReportDefinitionPropertiesDialog.3"), SWT.PUSH); //$NON-NLS-1$

        final Button supportsCachingButton = toolkit.createButton(reportInformation, Messages.getString("ReportDefinitionPropertiesDialog.4"), SWT.CHECK); //$NON-NLS-1$
        supportsCachingButton.setSelection(((IReportDescriptor) descriptor).supportsDataCaching());
        GridDataFactory.fillDefaults().span(2, 1).applyTo(supportsCachingButton);

        GridLayoutFactory.fillDefaults().numColumns(3).margins(LayoutConstants.getMargins()).generateLayout(reportInformation);

        browseButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Fetching the supported extensions goes to the repository, so it runs in a user
                // job off the UI thread. The FileDialog must open on the UI thread, so a nested
                // UIJob is scheduled once the list arrives. A TeamRepositoryException ends the job
                // with an error status, and no dialog is shown.
                final Job job = new Job(Messages.getString("ReportDefinitionPropertiesDialog.20")) { //$NON-NLS-1$

                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        try {
                            ITeamRepository repository = (ITeamRepository) descriptor.getOrigin();
                            IReportManager reportManager = (IReportManager) repository.getClientLibrary(IReportManager.class);
                            final List<String> fileExtensions = reportManager.fetchAllSupportedFileExtensions(monitor);
                            Job uiJob = new UIJob(Messages.getString("ReportDefinitionPropertiesDialog.20")) {

                                @Override
                                public IStatus runInUIThread(IProgressMonitor monitor) {
                                    FileDialog dialog = new FileDialog(parent.getShell(), SWT.NONE | SWT.OPEN);
                                    dialog.setText(Messages.getString("ReportDefinitionPropertiesDialog.5")); //$NON-NLS-1$
                                    // Each extension becomes a filter pattern whether or not it
                                    // has a leading dot: both "xyz" and ".xyz" become "*.xyz".
                                    String[] filterExt = new String[fileExtensions.size()];
                                    int i = 0;
                                    for (String extension : fileExtensions) {
                                        if (extension.startsWith(".")) {
                                            filterExt[i] = "*" + extension;
                                        } else {
                                            filterExt[i] = "*." + extension;
                                        }
                                        i++;
                                    }

                                    dialog.setFilterExtensions(filterExt);
                                    // open returns null when the user cancels, and then every
                                    // field is left untouched.
                                    String path = dialog.open();
                                    if (path != null) {
                                        // TextProcessor treats slash, backslash, colon and dot as
                                        // delimiters so the path reads in the right order in bidi
                                        // locales; only the displayed text is processed.
                                        filePathText.setText(TextProcessor.process(path, "/\\:.")); //$NON-NLS-1$
                                        reportPath = path;
                                        // Name, id and description are filled from the file name
                                        // only when the descriptor's own value is empty, so values
                                        // the user already gave are kept; the id is derived from
                                        // the file name even when the name field was not
                                        // overwritten.
                                        String name = Util.extractFileName(path);
                                        if (descriptor.getName() == null || descriptor.getName().length() == 0) {
                                            nameText.setText(name);
                                        }

                                        // Set the Id from the name
                                        String id = com.ibm.team.reports.common.util.Util.nameToId(name);
                                        if (((IReportDescriptor) descriptor).getId() == null || ((IReportDescriptor) descriptor).getId().length() == 0) {
                                            idText.setText(id);
                                        }

                                        if (descriptor.getDescription() == null || descriptor.getDescription().length() == 0) {
                                            descriptionText.setText(name + ' ' + Messages.getString("ReportDefinitionPropertiesDialog.7"));//$NON-NLS-1$

                                        }
                                        // The setText calls above fire the fields' modify
                                        // listeners, but reportPath is not a text field, so
                                        // okEnabled is rerun here to take in the new path.
                                        okButton.setEnabled(okEnabled());
                                    }
                                    return Status.OK_STATUS;
                                }
                            };
                            uiJob.setUser(false);
                            uiJob.schedule();
                            return Status.OK_STATUS;
                        } catch (TeamRepositoryException e) {
                            return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", getName() + ' ' + Messages.getString("ReportDefinitionPropertiesDialog.10"), e); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                };
                job.setUser(true);
                job.schedule();
            }
        });

        supportsCachingButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ((IReportDescriptor) descriptor).setDataCachingSupport(supportsCachingButton.getSelection());
            }
        });
    }

    /**
     * Builds a bordered, multi-select, two-column table with Add, Remove and Browse buttons beside
     * it. Column weights 10 and 20 make the path column twice as wide as the name column, each at
     * least 100 pixels.
     */
    private void createResourcesArea(final Composite parent, WidgetToolkit toolkit) {

        Group resources = new Group(parent, SWT.NONE);
        resources.setText(Messages.getString("ReportDefinitionPropertiesDialog.14")); //$NON-NLS-1$

        final Table resourceTable = toolkit.createTable(resources, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        GridDataFactory.fillDefaults().span(4, 4).grab(true, false).applyTo(resourceTable);
        TableLayout tableLayout = new TableLayout();
        resourceTable.setLayout(tableLayout);
        resourceTable.setHeaderVisible(true);

        TableColumn resourceColumn;
        TableColumn pathColumn;

        tableLayout.addColumnData(new ColumnWeightData(10, 100, true));
        resourceColumn = new TableColumn(resourceTable, SWT.NONE);
        resourceColumn.setText(COLUMN_HEADINGS[0]);

        tableLayout.addColumnData(new ColumnWeightData(20, 100, true));
        pathColumn = new TableColumn(resourceTable, SWT.NONE);
        pathColumn.setText(COLUMN_HEADINGS[1]);
        // This call replaces the layout data set on the table earlier, so the table spans three
        // columns, grabs both directions and has a 50-pixel height hint.
        GridDataFactory.fillDefaults().span(3, 1).grab(true, true).hint(-1, 50).applyTo(resourceTable);

        final Button addButton = toolkit.createButton(resources, Messages.getString("ReportDefinitionPropertiesDialog.15"), SWT.PUSH); //$NON-NLS-1$
        final Button removeButton = toolkit.createButton(resources, Messages.getString("ReportDefinitionPropertiesDialog.16"), SWT.PUSH); //$NON-NLS-1$
        // Remove and Browse start disabled because the table opens with no selection.
        removeButton.setEnabled(false);
        final Button browseButton = toolkit.createButton(resources, Messages.getString("ReportDefinitionPropertiesDialog.3"), SWT.PUSH); //$NON-NLS-1$
        browseButton.setEnabled(false);

        GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).grab(true, false).applyTo(addButton);
        GridDataFactory.fillDefaults().applyTo(removeButton);
        GridDataFactory.fillDefaults().applyTo(browseButton);
        GridLayoutFactory.fillDefaults().numColumns(3).margins(LayoutConstants.getMargins()).generateLayout(resources);

        // Remove works on any non-empty selection, but Browse needs exactly one selected row
        // because browseResource edits only the first selected row.
        SelectionListener tableListener = new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (resourceTable.getSelectionCount() == 0) {
                    removeButton.setEnabled(false);
                    browseButton.setEnabled(false);
                } else if (resourceTable.getSelectionCount() == 1) {
                    removeButton.setEnabled(true);
                    browseButton.setEnabled(true);
                } else {
                    removeButton.setEnabled(true);
                    browseButton.setEnabled(false);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

        };

        SelectionAdapter buttonListener = new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (e.getSource() == addButton) {
                    addResource(parent.getShell());
                    okButton.setEnabled(okEnabled());
                } else if (e.getSource() == removeButton) {
                    // Table.select sends no selection event, so the table listener does not run
                    // here. Remove is disabled directly when the table is empty; otherwise the
                    // last row is selected so Remove still has something to act on.
                    removeResources(parent.getShell());
                    int itemCount = resourceTable.getItemCount();
                    if (itemCount == 0) {
                        removeButton.setEnabled(false);
                    } else {
                        resourceTable.select(itemCount - 1);
                    }
                } else if (e.getSource() == browseButton) {
                    browseResource(parent.getShell());
                    okButton.setEnabled(okEnabled());
                }
            }
        };

        resourceTable.addSelectionListener(tableListener);
        addButton.addSelectionListener(buttonListener);
        removeButton.addSelectionListener(buttonListener);
        browseButton.addSelectionListener(buttonListener);

        // fillResources loads the existing content names into the map before setInput, so the
        // viewer's first getElements call already sees them. Both columns get a text editor, but
        // the cell modifier allows editing only the name column.
        resourceTableViewer = new TableViewer(resourceTable);
        resourceTableViewer.setColumnProperties(COLUMN_HEADINGS);
        resourceTableViewer.setLabelProvider(new TableLabelProvider());
        resourceTableViewer.setContentProvider(new TableContentProvider());
        CellEditor[] editors = new CellEditor[2];
        editors[0] = new TextCellEditor(resourceTable);
        editors[1] = new TextCellEditor(resourceTable);
        resourceTableViewer.setCellEditors(editors);
        resourceTableViewer.setCellModifier(new TableCellModifier());

        fillResources();
        resourceTableViewer.setInput(resourcePaths);
    }

    @Override
    protected void ok() {

        // The base handling runs first; the upload and save then run in a background user job that
        // reads the descriptor's contents and the row map.
        super.ok();

        // The report path is copied into a final local so the job can read it.
        final String path = reportPath;

        final Job job = new Job(Messages.getString("ReportDefinitionPropertiesDialog.9")) { //$NON-NLS-1$

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // Progress is split out of 100 units: 10 for the design upload, 30 after the
                    // resource uploads and 60 for the save. Resource uploads use a
                    // NullProgressMonitor and report nothing.
                    monitor.beginTask(getName(), 100);
                    ITeamRepository repository = (ITeamRepository) descriptor.getOrigin();
                    IContent content = null;
                    IReportDescriptor reportDescriptor = ((IReportDescriptor) descriptor);
                    final Map<String, IContent> contents = reportDescriptor.getContents();
                    // Report File

                    if (path != null && path.length() > 0) {

                        // The design file is stored with a generic content type, us-ascii encoding
                        // and no line-delimiter conversion, then attached as design content under
                        // its file extension.
                        File file = new File(path);
                        content = repository.contentManager().storeContent("application/unknown", //$NON-NLS-1$
                                        "us-ascii", //$NON-NLS-1$
                                        LineDelimiter.LINE_DELIMITER_NONE, new FileInputStream(file.getAbsolutePath()),
                                        null, new SubProgressMonitor(monitor, 10));
                        if (content != null) {
                            reportDescriptor.setDesignContent(Util.extractFileExtension(path), content);
                        }

                    }

                    // Drop resources that are no longer listed in the table.
                    for (String resourceName : contents.keySet().toArray(new String[contents.keySet().size()])) {
                        if (!resourceName.startsWith("com.ibm.team.reports.design") && !resourcePaths.containsKey(resourceName)) { //$NON-NLS-1$
                            contents.remove(resourceName);
                        }
                    }

                    // Upload the contents
                    for (final Row row : resourcePaths.values()) {
                        // Only rows with a chosen path are uploaded; a row loaded from the
                        // descriptor has a null path and keeps the content already stored under
                        // its name.
                        String resourceName = row.name;
                        String path = row.path;

                        if (path != null && path.length() > 0) {
                            File file = new File(path);
                            content = repository.contentManager().storeContent("application/unknown", //$NON-NLS-1$
                                            "us-ascii", //$NON-NLS-1$
                                            LineDelimiter.LINE_DELIMITER_NONE, new FileInputStream(file.getAbsolutePath()),
                                            null, new NullProgressMonitor());
                            if (content != null) {
                                contents.put(resourceName, content);
                            }
                        }
                    }

                    monitor.worked(30);
                    IReportManager reportManager = (IReportManager) repository.getClientLibrary(IReportManager.class);
                    reportManager.saveReportDescriptor((IReportDescriptor) descriptor, new SubProgressMonitor(monitor, 60));
                    return Status.OK_STATUS;

                } catch (FileNotFoundException e) {
                    return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", getName() + ' ' + Messages.getString("ReportDefinitionPropertiesDialog.10"), e); //$NON-NLS-1$ //$NON-NLS-2$
                } catch (TeamRepositoryException e) {
                    return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", getName() + ' ' + Messages.getString("ReportDefinitionPropertiesDialog.10"), e); //$NON-NLS-1$ //$NON-NLS-2$
                } finally {
                    monitor.done();
                }
            }
        };
        job.setUser(true);
        job.schedule();
    }

    /**
     * Rows are keyed by file name, so picking a second file with the same name from another
     * folder, such as two files called logo.png, updates the existing row's path instead of adding
     * a row. The name cell is then put into edit mode so the user can rename the resource.
     */
    private void addResource(Shell shell) {
        FileDialog dialog = new FileDialog(shell, SWT.NONE | SWT.OPEN);
        dialog.setText(Messages.getString("ReportDefinitionPropertiesDialog.5")); //$NON-NLS-1$
        String[] filterExt = { "*.*" }; //$NON-NLS-1$
        dialog.setFilterExtensions(filterExt);
        String resourcePath = dialog.open();
        if (resourcePath != null) {
            File file = new File(resourcePath);
            String resourceName = file.getName();
            Row row = resourcePaths.get(resourceName);
            String displayPath = TextProcessor.process(resourcePath, "/\\:."); //$NON-NLS-1$
            if (row == null) {
                row = new Row(resourceName, resourcePath, displayPath);
                resourcePaths.put(resourceName, row);
                resourceTableViewer.add(row);
            } else {
                row.path = resourcePath;
                row.displayPath = displayPath;
                resourceTableViewer.update(row, null);
            }
            resourceTableViewer.editElement(row, 0);
        }
    }

    /**
     * Each selected row is removed from both the map and the viewer, so the two stay in step.
     */
    private void removeResources(Shell shell) {
        ISelection selection = resourceTableViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            for (Iterator i = structuredSelection.iterator(); i.hasNext();) {
                Row row = (Row) i.next();
                resourcePaths.remove(row.name);
                resourceTableViewer.remove(row);
            }
        } else {
            return;
        }
    }

    /**
     * Replaces the path of the first selected row while keeping its resource name, even when the
     * new file has another name; cancelling the dialog leaves the row unchanged.
     */
    private void browseResource(Shell shell) {
        Row row = null;
        ISelection selection = resourceTableViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            row = (Row) structuredSelection.getFirstElement();
        }

        FileDialog dialog = new FileDialog(shell, SWT.NONE | SWT.OPEN);
        dialog.setText(Messages.getString("ReportDefinitionPropertiesDialog.5")); //$NON-NLS-1$
        String[] filterExt = { "*.*" }; //$NON-NLS-1$
        dialog.setFilterExtensions(filterExt);
        String resourcePath = dialog.open();
        if (resourcePath != null) {
            row.path = resourcePath;
            row.displayPath = TextProcessor.process(resourcePath, "/\\:."); //$NON-NLS-1$
            resourceTableViewer.update(row, null);
        }
    }

    /**
     * Each existing content except those whose key has the design prefix becomes a row with no
     * path. Such rows show a blank path column, are skipped by okEnabled and are not uploaded
     * again.
     */
    private void fillResources() {
        Map<String, IContent> contents = ((IReportDescriptor) descriptor).getContents();
        for (String resourceName : contents.keySet()) {
            if (resourceName.startsWith("com.ibm.team.reports.design")) { //$NON-NLS-1$
                continue;
            }
            resourcePaths.put(resourceName, new Row(resourceName, null, null));
        }
    }

    /**
     * Column 0 shows the resource name and column 1 the bidi-processed path; no column has an
     * image.
     */
    private static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            Row row = (Row) element;
            switch (columnIndex) {
            case 0:
                return row.name;
            case 1:
                return row.displayPath;
            default:
                return null;
            }
        }
    }

    /**
     * Holds the map given to setInput and returns its rows in HashMap iteration order, so a full
     * refresh may order rows differently from the order they were added.
     */
    private static class TableContentProvider implements IStructuredContentProvider {
        private Map<String, Row> resourcePaths = null;

        @Override
        public Object[] getElements(Object parent) {
            List<Object> results = new ArrayList<Object>();
            for (final Row row : resourcePaths.values()) {
                results.add(row);
            }

            return results.toArray();
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            resourcePaths = (Map<String, Row>) newInput;
        }
    }

    /**
     * Maps each column property to its index in COLUMN_HEADINGS; only column 0, the resource name,
     * can be edited.
     */
    private class TableCellModifier implements ICellModifier {

        @Override
        public boolean canModify(Object element, String property) {
            List<String> list = Arrays.asList(COLUMN_HEADINGS);
            int columnIndex = list.indexOf(property);
            if (columnIndex == 0) {
                return true;
            }
            return false;
        }

        @Override
        public Object getValue(Object element, String property) {
            Row row = (Row) element;
            List<String> list = Arrays.asList(COLUMN_HEADINGS);
            int columnIndex = list.indexOf(property);
            if (columnIndex == 0) {
                return row.name;
            }
            return null;
        }

        @Override
        public void modify(Object element, String property, Object value) {
            List<String> list = Arrays.asList(COLUMN_HEADINGS);
            int columnIndex = list.indexOf(property);
            // The viewer passes the TableItem here rather than the Row, so the row is read from
            // the item's data.
            TableItem tableItem = (TableItem) element;
            Row row = (Row) tableItem.getData();
            if (columnIndex == 0) {
                String resourceName = (String) value;
                // An empty name or an unchanged name does nothing. Renaming to a name another row
                // already holds drops that other row, so names stay unique keys. Example: renaming
                // a.png to b.png while a b.png row exists removes the old b.png row, removes the
                // a.png key and then stores the renamed row under b.png.
                if (resourceName.length() > 0 && !resourceName.equals(row.name)) {
                    Row conflictingRow = resourcePaths.get(resourceName);
                    if (conflictingRow != null) {
                        resourceTableViewer.remove(conflictingRow);
                        resourcePaths.remove(resourceName);
                    }
                    resourcePaths.remove(row.name);
                    row.name = resourceName;
                    resourcePaths.put(resourceName, row);
                }
            }

            resourceTableViewer.update(row, null);
        }

    }

    /**
     * One table row. name is both the map key and the column 0 text, path is the raw file path or
     * null, and displayPath is the bidi-processed form shown in column 1. name must always match
     * its map key, which modify keeps by removing the old key before adding the new one.
     */
    private class Row {
        public String name;
        public String path;
        public String displayPath;

        public Row(String name, String path, String displayPath) {
            this.name = name;
            this.path = path;
            this.displayPath = displayPath;
        }
    }
}
