/*
 * Provides a wizard page for an ODA data set built on a data warehouse snapshot, where the user
 * picks a table, checks which of its columns to return or expose as parameters and, for the
 * advanced type, types a filter query. createPageCustomControl builds only the sections that match
 * the data set's extension id. updateWidgets then fetches the snapshot descriptor in a background
 * job and fills every widget on the UI thread from the saved private properties. The fields
 * tableName, selectedNames, parameterNames and filter hold the current choices: listeners rewrite
 * them and isComplete checks them. collectDataSetDesign writes them into the design and derives
 * result-set and parameter metadata through a GenericDataSource query.
 */
package com.ibm.team.reports.ide.ui.oda.internal.wizards;

import com.ibm.team.datawarehouse.common.IDataDescriptor;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.oda.generic.GenericDataSource;
import com.ibm.team.reports.ide.ui.oda.internal.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.datatools.connectivity.oda.design.DataSetParameters;
import org.eclipse.datatools.connectivity.oda.design.DesignFactory;
import org.eclipse.datatools.connectivity.oda.design.ResultSetColumns;
import org.eclipse.datatools.connectivity.oda.design.ResultSetDefinition;
import org.eclipse.datatools.connectivity.oda.design.ui.designsession.DesignSessionUtil;
import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSetWizardPage;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

public class GenericDataSetWizardPage extends DataSetWizardPage {
    /**
     * ODA extension data-set id of the initial design, read while the page is built; it decides
     * which sections exist and what isComplete requires.
     */
    private String dataSetType = null;
    /**
     * Editable combo whose text is the chosen table name; its modify listener copies the text into
     * tableName and refreshes the dependent lists.
     */
    private Combo table = null;
    /**
     * Checkable column list; stays null when the data set type has no column section, and
     * updateSelectedList then returns at once.
     */
    private Table selectedTable = null;
    /**
     * Checkable parameter list; stays null when the data set type has no parameter section, and
     * updateParameterList then returns at once.
     */
    private Table parametersTable = null;
    private Text filterText = null;
    /**
     * Snapshot descriptor set from the background job in updateWidgets; while it is null every
     * update method returns without changing anything.
     */
    private ISnapshotDescriptor snapshot = null;
    private String tableName = null;
    /**
     * Checked column names; null until updateSelectedList fills it, and a null list adds no
     * selectedFields property in collectDataSetDesign.
     */
    private List<String> selectedNames = null;
    /**
     * Checked parameter names; null until updateParameterList fills it, and a null list adds no
     * parameterFields property in collectDataSetDesign.
     */
    private List<String> parameterNames = null;
    private String filter = null;
    /**
     * Content assist source for the filter text; null unless the advanced section was built and
     * the key stroke parsed.
     */
    private SimpleContentProposalProvider proposalProvider = null;
    /**
     * Cached design, first taken from getInitializationDesign and replaced by each successfully
     * collected design.
     */
    private DataSetDesign initialDesign = null;

    public GenericDataSetWizardPage(String pageName) {
        super(pageName);
    }

    public GenericDataSetWizardPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    @Override
    public void createPageCustomControl(Composite parent) {
        // The page starts incomplete and becomes complete only when a listener or the loaded state
        // passes isComplete.
        setPageComplete(false);

        // Without a design no controls are built and setControl is never called.
        DataSetDesign design = getInitialDesign();
        if (design == null) {
            return;
        }

        /* Containers */

        Composite content = new Composite(parent, SWT.NONE);
        // A vertical FillLayout gives each section that follows an equal share of the page height.
        content.setLayout(new FillLayout(SWT.VERTICAL));

        /* Snapshot Tables */

        Composite group = new Composite(content, SWT.NONE);
        group.setLayout(new GridLayout(1, false));

        Label label = new Label(group, SWT.NONE);
        label.setText(Messages.getString("GenericDataSetWizardPage.0")); //$NON-NLS-1$

        // SWT.SIMPLE keeps the list of table names always visible beneath the text field.
        table = new Combo(group, SWT.SIMPLE);
        GridDataFactory.fillDefaults().grab(true, true).hint(150, 100).applyTo(table);

        // Changing the table reloads both lists for the new table from the saved private
        // properties, or from the flag defaults when none are saved. tableName must be set first
        // because each update method reads it.
        table.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                tableName = table.getText();
                updateSelectedList();
                updateParameterList();
                updateProposalList();
                setPageComplete(isComplete());
            }
        });

        /* Snapshot Columns */

        dataSetType = design.getOdaExtensionDataSetId();

        // The data set id picks the sections: the plain type gets columns and parameters, the
        // advanced type gets columns and a filter, and the parameter type gets parameters only.
        if (dataSetType.equals("com.ibm.team.reports.generic.dataSet") || dataSetType.equals("com.ibm.team.reports.generic.advancedDataSet")) { //$NON-NLS-1$ //$NON-NLS-2$
            group = new Composite(content, SWT.NONE);
            group.setLayout(new GridLayout(1, false));

            label = new Label(group, SWT.NONE);
            label.setText(Messages.getString("GenericDataSetWizardPage.1")); //$NON-NLS-1$

            Composite base = new Composite(group, SWT.NONE);
            base.setLayout(new GridLayout(2, false));

            GridDataFactory.fillDefaults().grab(true, true).hint(150, 100).applyTo(base);

            selectedTable = new Table(base, SWT.CHECK | SWT.MULTI | SWT.BORDER);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(selectedTable);

            // Each click rebuilds selectedNames from the checked rows, so the list keeps the
            // sorted row order.
            selectedTable.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                }

                @Override
                public void widgetSelected(SelectionEvent e) {
                    selectedNames.clear();
                    for (TableItem item : selectedTable.getItems()) {
                        if (item.getChecked()) {
                            selectedNames.add(item.getText());
                        }
                    }
                    setPageComplete(isComplete());
                }
            });

            // The nested composite goes into the second column of the two-column grid and stacks
            // the two buttons vertically.
            base = new Composite(base, SWT.NONE);
            base.setLayout(new GridLayout(1, false));

            GridDataFactory.fillDefaults().applyTo(base);

            Button select = new Button(base, SWT.PUSH);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(select);
            select.setText(Messages.getString("GenericDataSetWizardPage.4")); //$NON-NLS-1$

            Button deselect = new Button(base, SWT.PUSH);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(deselect);
            deselect.setText(Messages.getString("GenericDataSetWizardPage.5")); //$NON-NLS-1$

            // Checks every row and rebuilds the list from all row texts in table order.
            select.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    selectedNames.clear();
                    for (TableItem item : selectedTable.getItems()) {
                        item.setChecked(true);
                        selectedNames.add(item.getText());
                    }
                    setPageComplete(isComplete());
                }
            });

            // Unchecks every row and empties the list, so for the plain and advanced types
            // isComplete turns false until a column is checked again.
            deselect.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    selectedNames.clear();
                    for (TableItem item : selectedTable.getItems()) {
                        item.setChecked(false);
                    }
                    setPageComplete(isComplete());
                }
            });
        }

        /* Snapshot Parameters */

        if (dataSetType.equals("com.ibm.team.reports.generic.dataSet") || dataSetType.equals("com.ibm.team.reports.generic.parameterDataSet")) { //$NON-NLS-1$ //$NON-NLS-2$
            group = new Composite(content, SWT.NONE);
            group.setLayout(new GridLayout(1, false));

            label = new Label(group, SWT.NONE);
            label.setText(Messages.getString("GenericDataSetWizardPage.2")); //$NON-NLS-1$

            Composite base = new Composite(group, SWT.NONE);
            base.setLayout(new GridLayout(2, false));

            GridDataFactory.fillDefaults().grab(true, true).hint(150, 100).applyTo(base);

            parametersTable = new Table(base, SWT.CHECK | SWT.MULTI | SWT.BORDER);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(parametersTable);

            // Same rebuild as for the column list, done for parameterNames from the parameter
            // rows.
            parametersTable.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                }

                @Override
                public void widgetSelected(SelectionEvent e) {
                    parameterNames.clear();
                    for (TableItem item : parametersTable.getItems()) {
                        if (item.getChecked()) {
                            parameterNames.add(item.getText());
                        }
                    }
                    setPageComplete(isComplete());
                }
            });

            base = new Composite(base, SWT.NONE);
            base.setLayout(new GridLayout(1, false));
            GridDataFactory.fillDefaults().applyTo(base);

            Button select = new Button(base, SWT.PUSH);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(select);
            select.setText(Messages.getString("GenericDataSetWizardPage.4")); //$NON-NLS-1$

            Button deselect = new Button(base, SWT.PUSH);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(deselect);
            deselect.setText(Messages.getString("GenericDataSetWizardPage.5")); //$NON-NLS-1$

            // Checks every parameter row and rebuilds parameterNames from all row texts in table
            // order.
            select.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    parameterNames.clear();
                    for (TableItem item : parametersTable.getItems()) {
                        item.setChecked(true);
                        parameterNames.add(item.getText());
                    }
                    setPageComplete(isComplete());
                }
            });

            // An empty parameter list blocks completion only for the parameter type; the plain
            // type still completes and later stores "{Null}" for the parameter fields.
            deselect.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    parameterNames.clear();
                    for (TableItem item : parametersTable.getItems()) {
                        item.setChecked(false);
                    }
                    setPageComplete(isComplete());
                }
            });
        }

        /* Filter */

        if (dataSetType.equals("com.ibm.team.reports.generic.advancedDataSet")) { //$NON-NLS-1$
            // Only the advanced type gets a free-text filter whose content ends up as the design's
            // query text.
            group = new Composite(content, SWT.NONE);
            group.setLayout(new GridLayout(1, false));

            label = new Label(group, SWT.NONE);
            label.setText(Messages.getString("GenericDataSetWizardPage.6")); //$NON-NLS-1$

            filterText = new Text(group, SWT.MULTI | SWT.BORDER | SWT.WRAP);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(filterText);

            /* Filter Proposals */

            char[] autoActivationCharacters = new char[] { '#', '(' };
            KeyStroke keyStroke;
            try {
                keyStroke = KeyStroke.getInstance("Ctrl+Space"); //$NON-NLS-1$
                // The provider starts with no proposals and is filled with the queryable columns
                // once a table is known; assist opens on Ctrl+Space or after '#' or '('.
                proposalProvider = new SimpleContentProposalProvider(new String[0]);
                new ContentProposalAdapter(filterText, new TextContentAdapter(), proposalProvider, keyStroke, autoActivationCharacters);
            } catch (ParseException e) {
            }

            /* Filter Events */

            filterText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    // The filter field tracks the text on each edit so collectDataSetDesign can
                    // read it without touching the widget.
                    filter = filterText.getText();
                }
            });
        }

        /* Initialize Page */

        setControl(content);
        // Widgets are filled after setControl, and the work runs asynchronously, so the page shows
        // before the snapshot arrives.
        updateWidgets();
    }

    @Override
    protected void refresh(DataSetDesign dataSetDesign) {
        super.refresh(dataSetDesign);
    }

    /**
     * Collects the design definition of the data set from the current page selections.
     * 
     * @return The collected data set design.
     */
    @Override
    protected DataSetDesign collectDataSetDesign(DataSetDesign dataSetDesign) {
        // While the page is incomplete or no table is named, the design passed in is returned
        // unchanged.
        if (!isComplete()) {
            return dataSetDesign;
        }

        if (tableName == null || tableName.length() <= 0) {
            return dataSetDesign;
        }

        // A null list yields null and its property is skipped, an empty list yields "{Null}", and
        // a list such as [a, b] yields "a,b".
        String selectedValue = getPropertyValue(selectedNames);
        String parametersValue = getPropertyValue(parameterNames);

        try {
            /* Create Parameters */

            Properties connectionProperties = new Properties();

            // Repository, snapshot and project area are copied from the data source's public
            // properties to open the connection.
            connectionProperties.setProperty("repository", getInitialDesign().getDataSourceDesign().getPublicProperties().getProperty("repository")); //$NON-NLS-1$ //$NON-NLS-2$
            connectionProperties.setProperty("snapshot", getInitialDesign().getDataSourceDesign().getPublicProperties().getProperty("snapshot")); //$NON-NLS-1$ //$NON-NLS-2$
            connectionProperties.setProperty("projectArea", getInitialDesign().getDataSourceDesign().getPublicProperties().getProperty("projectArea")); //$NON-NLS-1$ //$NON-NLS-2$

            org.eclipse.datatools.connectivity.oda.design.Properties dataSetProperties = DesignFactory.eINSTANCE.createProperties();

            // The design's public properties are replaced by a new set holding the table name and,
            // when present, the two field lists.
            dataSetProperties.setProperty("fact", tableName); //$NON-NLS-1$
            if (selectedValue != null) {
                dataSetProperties.setProperty("selectedFields", selectedValue); //$NON-NLS-1$
            }
            if (parametersValue != null) {
                dataSetProperties.setProperty("parameterFields", parametersValue); //$NON-NLS-1$
            }

            /* Update Design */

            dataSetDesign.setPublicProperties(dataSetProperties);

            /* create the connection */

            IDriver driver = new GenericDataSource();
            // A GenericDataSource connection is opened with the copied properties, and a query for
            // this data set id gets the same three values so its metadata reflects the current
            // choices.
            IConnection connection = driver.getConnection(null);
            connection.open(connectionProperties);

            /* create query */

            IQuery query = connection.newQuery(dataSetDesign.getOdaExtensionDataSetId());
            query.setProperty("fact", tableName); //$NON-NLS-1$

            if (selectedValue != null) {
                query.setProperty("selectedFields", selectedValue); //$NON-NLS-1$
            }
            if (parametersValue != null) {
                query.setProperty("parameterFields", parametersValue); //$NON-NLS-1$
            }

            /* Update Metadata */

            updateResultSetDesign(dataSetDesign, query.getMetaData());
            // Result columns and input parameters are derived from the query's metadata rather
            // than built from the lists here.
            updateParameterDesign(dataSetDesign, query.getParameterMetaData());

            /* Update Private Properties */

            org.eclipse.datatools.connectivity.oda.design.Properties properties = dataSetDesign.getPrivateProperties();

            // Private properties are created when missing; the same keys are stored there because
            // the update methods read them back from the initialization design.
            if (properties == null) {
                properties = DesignFactory.eINSTANCE.createProperties();
                dataSetDesign.setPrivateProperties(properties);
            }

            dataSetDesign.getPrivateProperties().setProperty("fact", tableName); //$NON-NLS-1$
            if (selectedValue != null) {
                dataSetDesign.getPrivateProperties().setProperty("selectedFields", selectedValue); //$NON-NLS-1$
            }
            if (parametersValue != null) {
                dataSetDesign.getPrivateProperties().setProperty("parameterFields", parametersValue); //$NON-NLS-1$
            }

            /* Update Query */

            if (filter != null && filter.length() > 0) {
                // Query text is set only for a non-empty filter, so clearing the filter leaves any
                // earlier query text in place.
                dataSetDesign.setQueryText(filter);
            }
        } catch (OdaException e) {
            // The method declares no checked exception, so OdaException is rethrown unchecked; the
            // public properties set above stay on the design.
            throw new RuntimeException(e);
        }

        /* cache it for later use */

        initialDesign = dataSetDesign;

        // The collected design is also cached in initialDesign above, so later calls to
        // getInitialDesign return it.
        return dataSetDesign;
    }

    /* Private Helper Methods */

    private void updateResultSetDesign(DataSetDesign dataSetDesign, IResultSetMetaData metaData) throws OdaException {
        // Converts the query's column metadata into a column design, installs it as the primary
        // result set and marks the result sets as derived.
        ResultSetColumns columns = DesignSessionUtil.toResultSetColumnsDesign(metaData);

        ResultSetDefinition resultSetDefn = DesignFactory.eINSTANCE.createResultSetDefinition();
        resultSetDefn.setResultSetColumns(columns);

        /* Update Result Sets */

        dataSetDesign.setPrimaryResultSet(resultSetDefn);
        dataSetDesign.getResultSets().setDerivedMetaData(true);
    }

    /**
     * All parameters are converted in input mode; when the conversion returns null, the design's
     * parameters are set to null and nothing is marked derived.
     */
    private void updateParameterDesign(DataSetDesign dataSetDesign, IParameterMetaData metaData) throws OdaException {
        DataSetParameters parameters = DesignSessionUtil.toDataSetParametersDesign(metaData, DesignSessionUtil.toParameterModeDesign(IParameterMetaData.parameterModeIn));

        if (parameters != null) {
            parameters.setDerivedMetaData(true);
        }

        /* Update Parameters */

        dataSetDesign.setParameters(parameters);
    }

    /**
     * Loads the snapshot named in the data source properties and then fills every widget; it
     * returns early, leaving snapshot null and the widgets empty, when the repository URI or
     * snapshot name is missing or empty.
     */
    private void updateWidgets() {
        DataSetDesign design = getInitializationDesign();
        if (design == null) {
            return;
        }
        String repositoryURI = design.getDataSourceDesign().getPublicProperties().getProperty("repository"); //$NON-NLS-1$
        final String snapshotName = design.getDataSourceDesign().getPublicProperties().getProperty("snapshot"); //$NON-NLS-1$
        if (repositoryURI == null || repositoryURI.length() <= 0 || snapshotName == null || snapshotName.length() <= 0) {
            return;
        }
        // The repository comes from the team platform by URI, and the report manager is its client
        // library for snapshot lookups.
        final ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryURI);
        final IReportManager reportManager = (IReportManager) repo.getClientLibrary(IReportManager.class);
        // The snapshot fetch runs in a background job, and the widget updates are handed to a
        // UIJob because SWT widgets must be touched on the UI thread.
        Job job = new Job(Messages.getString("GenericDataSetWizardPage.3")) { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    snapshot = reportManager.fetchSnapshotDescriptorByName(snapshotName, monitor);
                    UIJob uiJob = new UIJob(getName()) {
                        @Override
                        public IStatus runInUIThread(IProgressMonitor monitor) {
                            try {
                                // The table combo goes first because it sets tableName from the
                                // saved properties, which the list, proposal and completion steps
                                // then use.
                                updateTableCombo();
                                updateSelectedList();
                                updateParameterList();
                                updateProposalList();
                                updateFilterText();
                                setPageComplete(isComplete());
                                return Status.OK_STATUS;
                            } finally {
                                monitor.done();
                            }
                        }
                    };
                    uiJob.setUser(true);
                    uiJob.schedule();
                } catch (TeamRepositoryException e) {
                } finally {
                    // The monitor is marked done whether or not the fetch succeeded.
                    monitor.done();
                }
                return Status.OK_STATUS;
            }
        };
        job.setUser(true);
        job.schedule();
    }

    /**
     * Restores the saved table into the combo and lists the snapshot's tables sorted by name; it
     * stops early if the combo is missing or disposed, or if the snapshot or design is absent.
     */
    private void updateTableCombo() {
        if (table == null) {
            return;
        }
        if (table.isDisposed()) {
            return;
        }
        if (snapshot == null) {
            return;
        }
        DataSetDesign design = getInitializationDesign();
        if (design == null) {
            return;
        }

        org.eclipse.datatools.connectivity.oda.design.Properties properties = design.getPrivateProperties();

        if (properties != null) {
            // tableName is reset from the saved "fact" property, and with no saved value it
            // becomes empty so the combo shows no table.
            tableName = properties.getProperty("fact"); //$NON-NLS-1$
        }

        if (tableName == null) {
            tableName = ""; //$NON-NLS-1$
        }

        // The name is copied before the combo is rebuilt so it can be put back as the combo's text
        // afterward.
        String savedTableName = tableName;

        table.removeAll();

        List<String> tableNames = new LinkedList<String>();
        for (Object element : snapshot.getTableDescriptors()) {
            ITableDescriptor t = (ITableDescriptor) element;
            // For the advanced type, tables that are data descriptors are left out of the choice.
            if (dataSetType.equals("com.ibm.team.reports.generic.advancedDataSet") && (t instanceof IDataDescriptor)) { //$NON-NLS-1$
                continue;
            }
            tableNames.add(t.getName());
        }
        Collections.sort(tableNames);

        table.setItems(tableNames.toArray(new String[tableNames.size()]));

        // Restoring the text selects the saved table even if it is absent from the rebuilt list.
        table.setText(savedTableName);
    }

    /**
     * Rebuilds the column rows for the current table and decides which are checked; an unknown
     * table or a table with no columns leaves the rows unchanged.
     */
    private void updateSelectedList() {
        if (selectedTable == null) {
            return;
        }
        if (selectedTable.isDisposed()) {
            return;
        }
        if (snapshot == null) {
            return;
        }
        DataSetDesign design = getInitializationDesign();
        if (design == null) {
            return;
        }

        ITableDescriptor tableDescriptor = snapshot.getTableDescriptor(tableName);
        if (tableDescriptor == null) {
            return;
        }

        // false asks for every non-reference column, not only the queryable ones.
        List<String> allColumnNames = getAllColumnNames(tableDescriptor, false);
        if (allColumnNames.isEmpty()) {
            return;
        }

        // This local shadows the field and is published at the end only when the rows have been
        // rebuilt.
        List<String> selectedNames = null;

        org.eclipse.datatools.connectivity.oda.design.Properties properties = design.getPrivateProperties();

        if (properties != null) {
            String property = properties.getProperty("selectedFields"); //$NON-NLS-1$
            if (property != null) {
                selectedNames = new LinkedList<String>();
                // A saved "{Null}" means no columns were chosen; otherwise only saved names that
                // are still columns survive, so "a,b,x" against columns a, b, c gives [a, b].
                if (!property.equals("{Null}")) { //$NON-NLS-1$
                    for (String column : property.split(",")) { //$NON-NLS-1$
                        if (allColumnNames.contains(column)) {
                            selectedNames.add(column);
                        }
                    }
                }
            }
        }

        if (selectedNames == null) {
            // With no saved property, the defaults come from the fields carrying flag bit 4.
            selectedNames = getAllSelectedNames(tableDescriptor);
        }

        // Rows follow the sorted column order, and only names in the chosen list are checked.
        selectedTable.removeAll();
        for (String name : allColumnNames) {
            TableItem item = new TableItem(selectedTable, SWT.NONE);
            item.setText(name);
            if (selectedNames.contains(name)) {
                item.setChecked(true);
            }
        }

        this.selectedNames = selectedNames;
    }

    /**
     * Rebuilds the parameter rows for the current table; it uses the same restore rules as the
     * column list, but offers only queryable columns and the key field.
     */
    private void updateParameterList() {
        if (parametersTable == null) {
            return;
        }
        if (parametersTable.isDisposed()) {
            return;
        }
        if (snapshot == null) {
            return;
        }
        DataSetDesign design = getInitializationDesign();
        if (design == null) {
            return;
        }

        ITableDescriptor tableDescriptor = snapshot.getTableDescriptor(tableName);
        if (tableDescriptor == null) {
            return;
        }

        List<String> allColumnNames = getAllColumnNames(tableDescriptor, true);
        if (allColumnNames.isEmpty()) {
            return;
        }

        List<String> parameterNames = null;

        org.eclipse.datatools.connectivity.oda.design.Properties properties = design.getPrivateProperties();

        if (properties != null) {
            String property = properties.getProperty("parameterFields"); //$NON-NLS-1$
            if (property != null) {
                parameterNames = new LinkedList<String>();
                if (!property.equals("{Null}")) { //$NON-NLS-1$
                    for (String column : property.split(",")) { //$NON-NLS-1$
                        if (allColumnNames.contains(column)) {
                            parameterNames.add(column);
                        }
                    }
                }
            }
        }

        if (parameterNames == null) {
            // With no saved property, the defaults come from the fields carrying flag bit 2.
            parameterNames = getAllParameterNames(tableDescriptor);
        }

        parametersTable.removeAll();
        for (String name : allColumnNames) {
            TableItem item = new TableItem(parametersTable, SWT.NONE);
            item.setText(name);
            if (parameterNames.contains(name)) {
                item.setChecked(true);
            }
        }

        this.parameterNames = parameterNames;
    }

    /**
     * Offers the queryable columns of the current table as filter completions, and does nothing
     * without a snapshot, a provider or a known table.
     */
    private void updateProposalList() {
        if (snapshot == null) {
            return;
        }
        if (proposalProvider == null) {
            return;
        }

        ITableDescriptor tableDescriptor = snapshot.getTableDescriptor(tableName);
        if (tableDescriptor == null) {
            return;
        }

        List<String> proposals = getAllColumnNames(tableDescriptor, true);
        proposalProvider.setProposals(proposals.toArray(new String[proposals.size()]));
    }

    /**
     * Copies the saved query text into the filter field and the filter field value, and does
     * nothing when the advanced section is absent or disposed.
     */
    private void updateFilterText() {
        if (filterText == null) {
            return;
        }
        if (filterText.isDisposed()) {
            return;
        }

        DataSetDesign design = getInitializationDesign();
        if (design == null) {
            return;
        }

        String queryText = design.getQueryText();

        filterText.setText(queryText);
        filter = queryText;
    }

    /**
     * Walks the table's public fields and, for each field that references another table, recurses
     * into that table, adding leaf fields by qualified name. The result is sorted, so for leaves b
     * and a plus a reference holding c it returns [a, b, c].
     */
    private List<String> getAllColumnNames(ITableDescriptor tableDescriptor, boolean onlyQueryable) {
        List<String> columnNames = new LinkedList<String>();
        IFieldDescriptor keyField = tableDescriptor.getKeyFieldDescriptor();
        for (IFieldDescriptor field : tableDescriptor.getPublicFieldDescriptors()) {
            ITableDescriptor reference = field.getReference();
            if (reference == null) {
                // flag bit 1 marks a queryable field; the key field is always included
                if (!onlyQueryable || ((field.getFlags() & 1) != 0) || field == keyField || (keyField != null && field.getName().equals(keyField.getName()))) {
                    columnNames.add(field.getQualifiedName());
                }
            } else {
                List<String> childColumnNames = getAllColumnNames(reference, onlyQueryable);
                columnNames.addAll(childColumnNames);
            }
        }
        Collections.sort(columnNames);
        return columnNames;
    }

    /**
     * Gathers the default-selected leaf fields, recursing through references; each level's list is
     * sorted and the merged list is sorted again.
     */
    private List<String> getAllSelectedNames(ITableDescriptor tableDescriptor) {
        List<String> selectedNames = new LinkedList<String>();
        for (IFieldDescriptor field : tableDescriptor.getPublicFieldDescriptors()) {
            ITableDescriptor reference = field.getReference();
            if (reference == null) {
                // flag bit 4 marks a field selected by default
                if ((field.getFlags() & 4) != 0) {
                    selectedNames.add(field.getQualifiedName());
                }
            } else {
                List<String> childSelectedNames = getAllSelectedNames(reference);
                selectedNames.addAll(childSelectedNames);
            }
        }
        Collections.sort(selectedNames);
        return selectedNames;
    }

    /**
     * Gathers the default parameter leaf fields, recursing through references and sorting the
     * merged list.
     */
    private List<String> getAllParameterNames(ITableDescriptor tableDescriptor) {
        List<String> parameterNames = new LinkedList<String>();
        for (IFieldDescriptor field : tableDescriptor.getPublicFieldDescriptors()) {
            ITableDescriptor reference = field.getReference();
            if (reference == null) {
                // flag bit 2 marks a default parameter field
                if ((field.getFlags() & 2) != 0) {
                    parameterNames.add(field.getQualifiedName());
                }
            } else {
                List<String> childParameterNames = getAllParameterNames(reference);
                parameterNames.addAll(childParameterNames);
            }
        }
        Collections.sort(parameterNames);
        return parameterNames;
    }

    /**
     * Joins names with commas for storage; a name holding a comma would not split back the same,
     * since the readers split on ','.
     */
    private String getPropertyValue(List<String> values) {
        if (values == null) {
            return null;
        }
        if (values.isEmpty()) {
            return "{Null}"; //$NON-NLS-1$
        }
        StringBuffer buffer = new StringBuffer();
        boolean first = true;
        for (String s : values) {
            if (first) {
                first = false;
            } else {
                buffer.append(","); //$NON-NLS-1$
            }
            buffer.append(s);
        }
        return buffer.toString();
    }

    /**
     * The page is complete when a table and a data set type are set, the plain and advanced types
     * have a checked column, and the parameter type has a checked parameter.
     */
    private boolean isComplete() {
        if (tableName == null || tableName.length() == 0) {
            return false;
        }
        if (dataSetType == null || dataSetType.length() == 0) {
            return false;
        }
        if (dataSetType.equals("com.ibm.team.reports.generic.dataSet") || dataSetType.equals("com.ibm.team.reports.generic.advancedDataSet")) { //$NON-NLS-1$ //$NON-NLS-2$
            if (selectedNames == null || selectedNames.isEmpty()) {
                return false;
            }
        }
        if (dataSetType.equals("com.ibm.team.reports.generic.parameterDataSet")) { //$NON-NLS-1$
            if (parameterNames == null || parameterNames.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first call caches getInitializationDesign, and each later call returns the cached
     * design, which collectDataSetDesign replaces.
     */
    private DataSetDesign getInitialDesign() {
        if (initialDesign == null) {
            initialDesign = getInitializationDesign();
        }
        return initialDesign;
    }
}
