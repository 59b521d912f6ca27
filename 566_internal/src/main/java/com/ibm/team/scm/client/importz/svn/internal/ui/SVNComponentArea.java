/*
 * Builds the wizard options area where the user picks how Subversion folders become components: be
 * prompted for paths during the import, enter a list of name and path pairs, or enter one folder
 * path. Three radio buttons write the PROMPT_FOR_PATHS property to the ImportConfiguration and
 * swap the mapping field, which is also the TreeViewer's input; the content provider, label
 * provider and NamePathDialog all read that shared field. Push buttons add, edit, remove, save and
 * load entries, and each change ends in refresh or updateEnablements, which also tells the owning
 * wizard page to re-check itself.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.client.importz.internal.ui.AbstractImportWizardPage;
import com.ibm.team.scm.client.importz.internal.ui.AbstractOptionsArea;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.svn.internal.FolderToComponentMapping;
import com.ibm.team.scm.client.importz.svn.internal.ISVN2ComponentPathMapping;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;
import com.ibm.team.scm.client.importz.svn.internal.SimpleSVN2ComponentPathMapping;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * The mapping field is what both the viewer and the dialog validate against, so replacing it
 * should go through setMapping to keep the viewer input in step.
 */
public class SVNComponentArea extends AbstractOptionsArea {


    /**
     * Gives text to one tree column; the column index passed in is compared with NAME_COLUMN and
     * PATH_COLUMN.
     */
    private class ColumnLabelProvider extends CellLabelProvider {


        private final int column;


        public ColumnLabelProvider(int column) {
            this.column = column;
        }


        @Override
        public void update(ViewerCell cell) {
            Object element = cell.getElement();
            if (element instanceof String) {
                String path = (String)element;
                if (column == NAME_COLUMN) {
                    if (mapping instanceof SimpleSVN2ComponentPathMapping) {
                        cell.setText(((SimpleSVN2ComponentPathMapping)mapping).getNameForPath(path));
                    } else {
                        cell.setText(""); //$NON-NLS-1$
                    }
                } else if (column == PATH_COLUMN) {
                    cell.setText(path);
                }
            }
        }


    }


    /**
     * Serves a flat list: the viewer input is the mapping object itself and its paths are the root
     * rows.
     */
    private class ComponentContentProvider implements ITreeContentProvider {


        public void dispose() {
        }


        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }


        /**
         * A simple mapping yields all of its paths and a folder mapping yields a one-element array
         * holding its folder path. Everything else, including a String row, gets an empty array,
         * which keeps the tree one level deep.
         */
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof SimpleSVN2ComponentPathMapping) {
                SimpleSVN2ComponentPathMapping mapping = (SimpleSVN2ComponentPathMapping)parentElement;
                return mapping.getPaths().toArray();
            } else if (parentElement instanceof FolderToComponentMapping) {
                FolderToComponentMapping mapping = (FolderToComponentMapping)parentElement;
                return new String[] {mapping.getFolderPath()};
            }
            return new Object[] {};
        }


        /**
         * The parent returned is the shared mapping field, not the viewer input; the two match
         * only because setMapping updates both together.
         */
        public Object getParent(Object element) {
            if (element instanceof String) {
                return mapping;
            }
            return null;
        }


        /**
         * Answers from the shared mapping's emptiness rather than from the element passed in;
         * String rows never have children.
         */
        public boolean hasChildren(Object element) {
            if (element instanceof ISVN2ComponentPathMapping) {
                return !mapping.isEmpty();
            }
            return false;
        }


        /**
         * Root elements are just the children of the input mapping.
         */
        public Object[] getElements(Object inputElement) {
            return getChildren(inputElement);
        }


    }


    /**
     * Modal dialog that asks for a path and, when includeName is set, a component name. Both
     * initial values are null when adding and hold the selected entry when editing. Duplicate
     * paths or names in the shared simple mapping are reported in the title area's error message.
     */
    private class NamePathDialog extends TitleAreaDialog {


        private Text pathText;
        /**
         * When false no name field is built and nameText stays null, which initializeValues checks
         * before using it.
         */
        private final boolean includeName;
        private final String description;
        private final String title;


        /**
         * Current values, seeded from the constructor and then overwritten by the modify listeners
         * on each keystroke.
         */
        private String path;
        private Text nameText;
        private final String initialName;
        private final String initialPath;
        private String name;


        public NamePathDialog(Shell parentShell, String title, String description, String nameFromPath,
                        String pathFromPath, boolean includeName) {
            super(parentShell);
            this.title = title;
            this.description = description;
            this.initialName = nameFromPath;
            this.initialPath = pathFromPath;
            this.name = nameFromPath;
            this.path = pathFromPath;
            this.includeName = includeName;
        }


        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(this.title);
        }


        public String getPath() {
            return this.path;
        }


        @Override
        protected Control createDialogArea(Composite parent) {
            Composite composite = (Composite)super.createDialogArea(parent);
            setTitle(this.title);
            setMessage(this.description);
            Composite panel = new Composite(composite, SWT.NONE);
            panel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
            panel.setLayout(new GridLayout(2, false));
            Label label = new Label(panel, SWT.NONE);
            label.setText(SVNImportMessages.SVNComponentArea_2);
            label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
            this.pathText = new Text(panel, SWT.BORDER | SWT.SINGLE);
            this.pathText.addModifyListener(new ModifyListener() {


                public void modifyText(ModifyEvent e) {
                    handlePathChange();
                }
            });
            this.pathText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
            if (this.includeName) {
                label = new Label(panel, SWT.NONE);
                label.setText(SVNImportMessages.SVNComponentArea_23);
                label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
                this.nameText = new Text(panel, SWT.BORDER | SWT.SINGLE);
                this.nameText.addModifyListener(new ModifyListener() {


                    public void modifyText(ModifyEvent e) {
                        handleNameChange();
                    }
                });
                this.nameText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
            }
            applyDialogFont(composite);
            initializeValues();
            return composite;
        }


        /**
         * Does nothing when adding (path is null), so no error shows at first. When a path is
         * given but no name, the name field is filled with PathUtils.getBaseName of the path, and
         * the resulting modify event also stores that into name.
         */
        private void initializeValues() {
            if (this.path != null) {
                this.pathText.setText(this.path);
                if (this.nameText != null) {
                    if (this.name == null) {
                        this.nameText.setText(PathUtils.getBaseName(this.path));
                    } else {
                        this.nameText.setText(this.name);
                    }
                }
            }
        }


        protected void handleNameChange() {
            this.name = this.nameText.getText();
            updateEnablements();
        }


        protected void handlePathChange() {
            this.path = this.pathText.getText();
            updateEnablements();
        }


        /**
         * A path is checked only when there was no initial path or it differs from it, so editing
         * an entry is not flagged as clashing with itself; the name follows the same rule. The
         * first clash found sets its message and returns, otherwise the error is cleared. A folder
         * mapping is never checked.
         */
        protected void updateEnablements() {
            if (this.initialPath == null || !this.path.equals(this.initialPath)) {
                if (mapping instanceof SimpleSVN2ComponentPathMapping) {
                    if (((SimpleSVN2ComponentPathMapping)mapping).hasPathMatching(this.path)) {
                        setErrorMessage(SVNImportMessages.SVNComponentArea_3);
                        return;
                    }
                }

            }
            if (this.initialName == null || !this.name.equals(this.initialName)) {
                if (mapping instanceof SimpleSVN2ComponentPathMapping) {
                    if (((SimpleSVN2ComponentPathMapping)mapping).hasProjectNamed(this.name)) {
                        setErrorMessage(SVNImportMessages.SVNComponentArea_24);
                        return;
                    }
                }

            }
            setErrorMessage(null);
        }


        /**
         * Falls back to the path's base name when no name was set, for example when the dialog was
         * opened without a name field.
         */
        public String getName() {
            if (this.name == null) {
                return PathUtils.getBaseName(getPath());
            } else {
                return this.name;
            }
        }
    }


    /**
     * Column indexes, matching the order in which createColumns adds the columns.
     */
    private static final int NAME_COLUMN = 0;
    private static final int PATH_COLUMN = 1;
    /**
     * Key of the configuration property; it is set to true when the prompt radio is chosen and to
     * false by either of the other two radios.
     */
    public static final String PROMPT_FOR_PATHS = "promptForPaths";
    private Group componentGroup;
    private TreeViewer viewer;
    /**
     * Starts as an empty simple mapping; the viewer input and later setMapping calls keep it and
     * the viewer in step.
     */
    private ISVN2ComponentPathMapping mapping = new SimpleSVN2ComponentPathMapping();
    private Button removeButton;
    private Button addProjectButton;
    private Button editButton;

    /**
     * Told to update its own enablement at the end of every updateEnablements call.
     */
    private final AbstractImportWizardPage page;

    private Button promptForPaths;
    private Button useEnteredPaths;

    private Button saveButton;

    private Button loadButton;

    private Button useEnteredComponentPath;


    /**
     * Controls are built in order (radios, tree, buttons) and only then does updateEnablements
     * run, because it reads every button and the viewer.
     */
    public SVNComponentArea(Composite parent, final AbstractImportWizardPage page, final ImportConfiguration configuration) {
        this.page = page;

        // Two columns so the tree and the button pane sit side by side; the wrapping label and the
        // radios span both.
        this.componentGroup = createGroup(parent, SVNImportMessages.SVNComponentArea_5, 2, true);
        Label label = new Label(this.componentGroup, SWT.WRAP);
        label.setText(SVNImportMessages.SVNComponentArea_6);
        GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        data.horizontalSpan = 2;
        // The width hint caps the label's preferred width so its text wraps instead of widening
        // the page.
        data.widthHint = 400;
        label.setLayoutData(data);

        this.promptForPaths = new Button(this.componentGroup, SWT.RADIO);
        this.promptForPaths.setText(SVNImportMessages.SVNComponentArea_7);
        this.promptForPaths.setToolTipText(SVNImportMessages.SVNComponentArea_8);
        data = new GridData(SWT.FILL, SWT.FILL, true, false);
        data.horizontalSpan = 2;
        this.promptForPaths.setLayoutData(data);
        // Radio buttons also fire on deselection, so the selection check ignores that event. The
        // current mapping is kept as it is; updateEnablements disables the tree and the buttons.
        this.promptForPaths.addSelectionListener(new SelectionAdapter () {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (SVNComponentArea.this.promptForPaths.getSelection()) {
                    configuration.setProperty(PROMPT_FOR_PATHS, true);
                    updateEnablements();
                }
            }
        });

        this.useEnteredPaths = new Button(this.componentGroup, SWT.RADIO);
        this.useEnteredPaths.setText(SVNImportMessages.SVNComponentArea_9);
        data = new GridData(SWT.FILL, SWT.FILL, true, false);
        data.horizontalSpan = 2;
        this.useEnteredPaths.setLayoutData(data);
        // Choosing this mode installs a fresh, empty simple mapping, so entries from an earlier
        // visit to this mode or a folder path are dropped.
        this.useEnteredPaths.addSelectionListener(new SelectionAdapter () {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (SVNComponentArea.this.useEnteredPaths.getSelection()) {
                    configuration.setProperty(PROMPT_FOR_PATHS, false);
                    setMapping(new SimpleSVN2ComponentPathMapping());
                    SVNComponentArea.this.addProjectButton.setToolTipText(SVNImportMessages.SVNComponentArea_1);
                    updateEnablements();
                }
            }
        });

        this.useEnteredComponentPath = new Button(this.componentGroup, SWT.RADIO);
        this.useEnteredComponentPath.setText(SVNImportMessages.SVNComponentArea_10);
        data = new GridData(SWT.FILL, SWT.FILL, true, false);
        data.horizontalSpan = 2;
        this.useEnteredComponentPath.setLayoutData(data);
        // Installs an empty folder mapping; the add button's tooltip changes even though
        // updateEnablements keeps that button disabled in this mode.
        this.useEnteredComponentPath.addSelectionListener(new SelectionAdapter () {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (SVNComponentArea.this.useEnteredComponentPath.getSelection()) {
                    configuration.setProperty(PROMPT_FOR_PATHS, false);
                    setMapping(new FolderToComponentMapping());
                    SVNComponentArea.this.addProjectButton.setToolTipText(SVNImportMessages.SVNComponentArea_21);
                    updateEnablements();
                }
            }
        });

        createComponentTree(this.componentGroup);

        Composite buttonPane = new Composite(this.componentGroup, SWT.NONE);
        buttonPane.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        FillLayout layout = new FillLayout(SWT.VERTICAL);
        layout.spacing = LayoutConstants.getSpacing().y;
        buttonPane.setLayout(layout);
        createButtons(buttonPane);

        initControls();

        updateEnablements();

    }
    /**
     * Sets the field and the viewer input together; getParent and the label provider read the
     * field, the viewer reads the input.
     */
    protected void setMapping(ISVN2ComponentPathMapping newMapping) {
        this.mapping = newMapping;
        this.viewer.setInput(newMapping);
    }
    @Override
	public void initControls() {
        super.initControls();
        this.promptForPaths.setSelection(true);
        this.useEnteredPaths.setSelection(false);
    }


    /**
     * Each button only delegates to a method here. Load also calls refresh, because loadPaths
     * changes the mapping without updating the viewer.
     */
    private void createButtons(Composite buttonPane) {
        this.addProjectButton = new Button(buttonPane, SWT.PUSH);
        this.addProjectButton.setText(SVNImportMessages.SVNComponentArea_11);
        this.addProjectButton.setToolTipText(SVNImportMessages.SVNComponentArea_1);
        this.addProjectButton.addSelectionListener(new SelectionListener(){

            public void widgetSelected(SelectionEvent e) {
                addProject();
            }

            public void widgetDefaultSelected(SelectionEvent e) {}
        });

        this.editButton = new Button(buttonPane, SWT.PUSH);
        this.editButton.setText(SVNImportMessages.SVNComponentArea_12);
        this.editButton.setToolTipText(SVNImportMessages.SVNComponentArea_0);
        this.editButton.addSelectionListener(new SelectionListener(){

            public void widgetSelected(SelectionEvent e) {
                editSelection();
            }

            public void widgetDefaultSelected(SelectionEvent e) {}
        });

        this.removeButton = new Button(buttonPane, SWT.PUSH);
        this.removeButton.setText(SVNImportMessages.SVNComponentArea_13);
        this.removeButton.setToolTipText(SVNImportMessages.SVNComponentArea_27);
        this.removeButton.addSelectionListener(new SelectionListener(){

            public void widgetSelected(SelectionEvent e) {
                removeSelection();
            }

            public void widgetDefaultSelected(SelectionEvent e) {}
        });

        this.saveButton = new Button(buttonPane, SWT.PUSH);
        this.saveButton.setText(SVNImportMessages.SVNComponentArea_28);
        this.saveButton.setToolTipText(SVNImportMessages.SVNComponentArea_29);
        this.saveButton.addSelectionListener(new SelectionListener(){

            public void widgetSelected(SelectionEvent e) {
                savePaths();
            }

            public void widgetDefaultSelected(SelectionEvent e) {}
        });

        this.loadButton = new Button(buttonPane, SWT.PUSH);
        this.loadButton.setText(SVNImportMessages.SVNComponentArea_30);
        this.loadButton.setToolTipText(SVNImportMessages.SVNComponentArea_31);
        this.loadButton.addSelectionListener(new SelectionListener(){

            public void widgetSelected(SelectionEvent e) {
                loadPaths();
                refresh();
            }

            public void widgetDefaultSelected(SelectionEvent e) {}
        });


    }

    /**
     * A cancelled file dialog returns null and nothing happens. The cast assumes a simple mapping,
     * which updateEnablements guarantees by enabling Load only in that case. A read failure is
     * shown with the file name, and the reader is always closed with any close failure ignored.
     */
    protected void loadPaths() {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        String fileName = dialog.open();
        BufferedReader in = null;
        if (fileName != null) {
            try {
                in = new BufferedReader(new FileReader(fileName));
                ((SimpleSVN2ComponentPathMapping)this.mapping).load(in);
            } catch (IOException e) {
                JFaceUtils.showError(null, NLS.bind(SVNImportMessages.SVNComponentArea_32, fileName), e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * A cancelled dialog returns null and nothing is written. Failing to open the file is an
     * IOException and is reported with the file name; the stream is closed in finally. Save is
     * enabled only for a non-empty simple mapping, which the cast relies on.
     */
    protected void savePaths() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        String fileName = dialog.open();
        PrintStream out = null;
        if (fileName != null) {
            try {
                out = new PrintStream(new FileOutputStream(fileName));
                ((SimpleSVN2ComponentPathMapping)this.mapping).write(out);
            } catch (IOException e) {
                JFaceUtils.showError(null, NLS.bind(SVNImportMessages.SVNComponentArea_33, fileName), e);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    /**
     * Replaces the selected entry with the dialog's result. In folder mode getSelectedElement
     * returns the folder path even with nothing selected. For a simple mapping the old entry is
     * removed by name when one was found, otherwise by path, and the new name and path are added.
     * A folder mapping just takes the new path.
     */
    protected void editSelection() {
        String entry = getSelectedElement();
        if (entry != null) {
            String name = null;
            if (this.useEnteredPaths.getSelection()) {
                if (this.mapping instanceof SimpleSVN2ComponentPathMapping) {
                    name = ((SimpleSVN2ComponentPathMapping)this.mapping).getNameForPath(entry);
                }
            }
            // The name field and the description text are chosen by whether the entered-paths mode
            // is active.
            NamePathDialog dialog = new NamePathDialog(getShell(), SVNImportMessages.SVNComponentArea_14, this.useEnteredPaths.getSelection() ? SVNImportMessages.SVNComponentArea_15 : SVNImportMessages.SVNComponentArea_16,
                            name, entry, this.useEnteredPaths.getSelection());
            int result = dialog.open();
            if (result == Window.OK) {
                String path = dialog.getPath();
                if (this.mapping instanceof SimpleSVN2ComponentPathMapping) {
                    if (name != null) {
                        ((SimpleSVN2ComponentPathMapping)this.mapping).remove(name);
                    } else {
                        ((SimpleSVN2ComponentPathMapping)this.mapping).remove(entry);
                    }
                    ((SimpleSVN2ComponentPathMapping)this.mapping).add(dialog.getName(), path);
                } else {
                    ((FolderToComponentMapping)this.mapping).setFolderPath(path);
                }
                this.viewer.setSelection(new StructuredSelection(path));
                refresh();
            }
        }
    }


    /**
     * Recomputes every control from the mode, the mapping type and the selection. For example, in
     * entered-paths mode with an empty list and no selection, Add and Load are on while Edit,
     * Remove and Save are off. In folder mode Edit is always on and the tree is enabled. In prompt
     * mode the tree and all buttons are off.
     */
    protected void updateEnablements() {
        this.viewer.getControl().setEnabled(!this.promptForPaths.getSelection());
        this.addProjectButton.setEnabled(this.useEnteredPaths.getSelection() && this.mapping instanceof SimpleSVN2ComponentPathMapping);
        this.removeButton.setEnabled(this.useEnteredPaths.getSelection() && this.mapping instanceof SimpleSVN2ComponentPathMapping &&
                        !this.viewer.getSelection().isEmpty());
        this.editButton.setEnabled((this.useEnteredPaths.getSelection() && getSelectedElement() != null) || this.useEnteredComponentPath.getSelection());
        this.saveButton.setEnabled(this.useEnteredPaths.getSelection() && this.mapping instanceof SimpleSVN2ComponentPathMapping && !this.mapping.isEmpty());
        this.loadButton.setEnabled(this.useEnteredPaths.getSelection() && this.mapping instanceof SimpleSVN2ComponentPathMapping);
        this.page.updateEnablements();
    }


    /**
     * Asks for confirmation first. Each selected String row is turned into its stored name and
     * removed by that name. The cast assumes a simple mapping, as Remove is enabled only then.
     */
    protected void removeSelection() {
        if (MessageDialog.openConfirm(getShell(),SVNImportMessages.SVNComponentArea_17,
                        SVNImportMessages.SVNComponentArea_18)) {
            ISelection selection = this.viewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection)selection;
                for (Iterator<?> iter = ss.iterator(); iter.hasNext();) {
                    Object element = iter.next();
                    if (element instanceof String) {
                        ((SimpleSVN2ComponentPathMapping)this.mapping).remove(((SimpleSVN2ComponentPathMapping)this.mapping).getNameForPath((String)element));
                    }
                }
            }
            refresh();
        }

    }
    /**
     * Reloads the rows first so the enablement checks see the new emptiness and selection.
     */
    private void refresh() {
        this.viewer.refresh();
        updateEnablements();
    }

    /**
     * Takes the shell from the tree control, so it works only after createComponentTree has run.
     */
    private Shell getShell() {
        return this.viewer.getControl().getShell();
    }


    /**
     * Only the dialog's path is passed to add; the name typed in the dialog is not read here.
     * Refresh runs before the new path is selected so that its row already exists in the viewer.
     */
    protected void addProject() {
        NamePathDialog dialog = new NamePathDialog(getShell(), SVNImportMessages.SVNComponentArea_19,
                        this.useEnteredPaths.getSelection() ? SVNImportMessages.SVNComponentArea_20 : SVNImportMessages.SVNComponentArea_22,
                        null, null, this.useEnteredPaths.getSelection());
        int result = dialog.open();
        if (result == Window.OK) {
            String path = dialog.getPath();
            ((SimpleSVN2ComponentPathMapping)this.mapping).add(path);
            refresh();
            this.viewer.setSelection(new StructuredSelection(path));
        }
    }


    /**
     * Returns the path of exactly one selected row. With no selection or with several rows it
     * falls back to the folder path in folder mode and returns null otherwise, which is what keeps
     * Edit disabled for a multi-selection.
     */
    private String getSelectedElement() {
        ISelection selection = this.viewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection)selection;
            if (ss.size() == 1) {
                if (ss.getFirstElement() instanceof String) {
                    return (String)ss.getFirstElement();
                }
            }
        }
        if (this.mapping instanceof FolderToComponentMapping) {
            return ((FolderToComponentMapping)this.mapping).getFolderPath();
        }
        return null;
    }

    /**
     * MULTI lets several rows be removed at once. The TableLayout spreads column widths by weight.
     * Columns are added after the viewer exists and before the input is set, so the first
     * rendering already has both label providers.
     */
    private void createComponentTree(Composite parent) {
        Tree tree = new Tree(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        tree.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));
        TableLayout layout = new TableLayout();
        tree.setLayout(layout);

        this.viewer = new TreeViewer(tree);
        createColumns(layout);
        this.viewer.setContentProvider(new ComponentContentProvider());
        this.viewer.setInput(this.mapping);
        this.viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateEnablements();
            }
        });
    }


    /**
     * Weights 30 and 70 split the tree's width between the name and path columns; the order of
     * creation fixes indexes 0 and 1.
     */
    private void createColumns(TableLayout layout) {
        TreeViewerColumn nameColumn = new TreeViewerColumn(this.viewer, SWT.NONE);
        nameColumn.setLabelProvider(new ColumnLabelProvider(NAME_COLUMN));
        TreeColumn col = nameColumn.getColumn();
        col.setResizable(true);
        col.setText(SVNImportMessages.SVNComponentArea_25);
        layout.addColumnData(new ColumnWeightData(30, true));
        TreeViewerColumn pathColumn = new TreeViewerColumn(this.viewer, SWT.NONE);
        pathColumn.setLabelProvider(new ColumnLabelProvider(PATH_COLUMN));
        col = pathColumn.getColumn();
        col.setResizable(true);
        col.setText(SVNImportMessages.SVNComponentArea_26);
        layout.addColumnData(new ColumnWeightData(70, true));
    }

    /**
     * Returns the live mapping object that the viewer and the dialogs also use.
     */
    public ISVN2ComponentPathMapping getComponentMappings() {
        return this.mapping;
    }

    /**
     * True when the prompt radio is selected.
     */
    public boolean isPromptForMapping() {
        return this.promptForPaths.getSelection();
    }

    /**
     * Delegates to whichever mapping the current mode installed.
     */
    public IStatus validateState() {
        return this.mapping.validateState();
    }

}
