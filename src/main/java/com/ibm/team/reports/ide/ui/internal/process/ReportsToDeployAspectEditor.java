/*
 * Lets a user maintain the list of report templates kept in a process configuration, and edit each
 * one in a modal dialog. restoreState walks an IMemento tree and turns each "report" node into a
 * ReportTemplate with its nested Resource entries, and saveState writes the list back under each
 * "followup-action" node. createControl shows the list as a one-column table with create, remove,
 * edit and sort buttons, and each change marks the editor dirty. ProcessReportTemplateDialog edits
 * a copy of a template and writes the copy back into the original only when OK is pressed. Each
 * template and resource is in one of two modes: a process attachment path, or a plugin name plus a
 * file inside that plugin.
 */
package com.ibm.team.reports.ide.ui.internal.process;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.util.ImagePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Keeps reportTemplates and the rows of reportTemplatesTable in the same order, so a table index
 * is also a list index. create, remove, edit and sort all rely on this.
 */
public class ReportsToDeployAspectEditor extends OperationDetailsAspectEditor {
    /**
     * Default for every string field, so length() checks in saveState, checkOKButton and the
     * content provider run on non-null values unless something else assigns null.
     */
    private final static String BLANK= ""; //$NON-NLS-1$

    /**
     * Created in createControl; the shared button listener tells the four actions apart by
     * comparing the event source with these fields.
     */
    private Button createButton= null;
    private Button removeButton= null;
    private Button editButton= null;
    private Button sortButton= null;

    /**
     * Null until createControl runs, which is why fillTable checks for null first.
     */
    private Table reportTemplatesTable= null;
    /**
     * The model that restoreState fills and saveState writes out; row i of the table shows the
     * template at index i.
     */
    private final List<ReportTemplate> reportTemplates= new ArrayList<ReportTemplate>(100);

    /**
     * A single icon shared by all instances and all table rows, set once when the class is loaded.
     */
    private static Image image;
    
    static {
        // If find gives back an Image for the descriptor, that one is used. Otherwise
        // createImageWithDefault builds it and falls back to a default image if loading fails, so
        // image is set either way.
        final LocalResourceManager resourceManager= new LocalResourceManager(JFaceResources.getResources());
        final Object o= resourceManager.find(ImagePool.REPORT_TEMPLATE);
        if (o instanceof Image) {
            image= (Image)o;
        } else {
            image= resourceManager.createImageWithDefault(ImagePool.REPORT_TEMPLATE);
        }
    }
    
    /**
     * Builds a two-column layout: a bold label across both columns, the template table on the left
     * and a column of buttons on the right. The table rows are filled from whatever restoreState
     * has already loaded.
     */
    @Override
    public void createControl(final Composite parent, final FormToolkit toolkit) {
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);

        final Label reportTemplatesLabel= toolkit.createLabel(parent, Messages.getString("ReportsToDeployAspectEditor.0")); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(reportTemplatesLabel);
        reportTemplatesLabel.setFont(getBoldFont());

        // SWT.MULTI allows several rows to be selected for removal, while editing needs exactly
        // one; the selection listener below enforces that.
        reportTemplatesTable= toolkit.createTable(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, true).hint(150, 100).applyTo(reportTemplatesTable);
        reportTemplatesTable.setFont(parent.getFont());
        reportTemplatesTable.setHeaderVisible(false);
        reportTemplatesTable.setLinesVisible(false);

        // Enables the buttons from the selection count: 0 disables remove and edit, 1 enables
        // both, and 2 or more enables only remove, because editing works on a single template.
        final SelectionListener tableListener= new SelectionListener() {
            public void widgetDefaultSelected(final SelectionEvent e) {
            }
            public void widgetSelected(final SelectionEvent e) {
                if (reportTemplatesTable.getSelectionCount() == 0) {
                    removeButton.setEnabled(false);
                    editButton.setEnabled(false);
                } else if (reportTemplatesTable.getSelectionCount() == 1) {
                    removeButton.setEnabled(true);
                    editButton.setEnabled(true);
                } else {
                    removeButton.setEnabled(true);
                    editButton.setEnabled(false);
                }
            }
        };
        reportTemplatesTable.addSelectionListener(tableListener);

        // Fills the table here in case restoreState ran before the widgets existed, when its own
        // fillTable call did nothing.
        fillTable();

        final Composite reportTemplatesButtonBar= toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(false, true).applyTo(reportTemplatesButtonBar);
        GridLayoutFactory.fillDefaults().spacing(5, 3).applyTo(reportTemplatesButtonBar);

        // One listener for all four buttons. The parent shell becomes the owner of any dialog that
        // is opened.
        final SelectionAdapter buttonListener= new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                if (e.getSource() == createButton) {
                    createReportTemplate(parent.getShell());
                } else if (e.getSource() == removeButton) {
                    removeReportTemplates(parent.getShell());
                } else if (e.getSource() == editButton) {
                    editReportTemplate(parent.getShell());
                } else if (e.getSource() == sortButton) {
                    sortReportTemplates(parent.getShell());
                }
            }
        };

        createButton= toolkit.createButton(reportTemplatesButtonBar, Messages.getString("ReportsToDeployAspectEditor.1"), SWT.FLAT); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(createButton);
        createButton.addSelectionListener(buttonListener);

        removeButton= toolkit.createButton(reportTemplatesButtonBar, Messages.getString("ReportsToDeployAspectEditor.2"), SWT.FLAT); //$NON-NLS-1$
        // Remove and edit start disabled because the new table has no selection yet.
        removeButton.setEnabled(false);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(removeButton);
        removeButton.addSelectionListener(buttonListener);

        editButton= toolkit.createButton(reportTemplatesButtonBar, Messages.getString("ReportsToDeployAspectEditor.3"), SWT.FLAT); //$NON-NLS-1$
        editButton.setEnabled(false);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(editButton);
        editButton.addSelectionListener(buttonListener);

        sortButton= toolkit.createButton(reportTemplatesButtonBar, Messages.getString("ReportsToDeployAspectEditor.22"), SWT.FLAT); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(sortButton);
        sortButton.addSelectionListener(buttonListener);
    }

    /**
     * Rebuilds reportTemplates from the memento. Each "report" node found anywhere in the tree
     * becomes a template, and each "resource" node below it becomes one of its resources. Absent
     * attributes leave the field at its blank or false default.
     */
    @Override
    public void restoreState(final IMemento memento) {
        // Clears first so that restoring again replaces the list and does not append duplicates.
        reportTemplates.clear();
        visit(memento, new IVisitor() {
            @Override
            public boolean visit(final IMemento report) {
                // Other node types return true at the end so the walk goes on into their children
                // to look for "report" nodes.
                if (report.getType().equals("report")) { //$NON-NLS-1$
                    final String name= report.getString("name"); //$NON-NLS-1$
                    final String id= report.getString("id"); //$NON-NLS-1$
                    final String description= report.getString("description"); //$NON-NLS-1$
                    final String pluginName= report.getString("plugin"); //$NON-NLS-1$
                    final String fileName= report.getString("file"); //$NON-NLS-1$
                    final String folderName= report.getString("folder"); //$NON-NLS-1$
                    final Boolean isDefault= report.getBoolean("isDefault"); //$NON-NLS-1$
                    final Boolean noCaching= report.getBoolean("noCaching"); //$NON-NLS-1$
                    final Boolean aptChart= report.getBoolean("aptChart"); //$NON-NLS-1$
                    final ReportTemplate template= new ReportTemplate();
                    if (name != null) {
                        template.name= name;
                    }
                    if (id != null) {
                        template.id= id;
                    }
                    if (description != null) {
                        template.description= description;
                    }
                    // An empty or missing plugin means attachment mode, and the "file" value is
                    // read as an attachment path. For example, plugin="" with file="x" gives
                    // attachment="x" and leaves file blank, while plugin="p" with file="x" gives
                    // plugin="p" and file="x".
                    if (pluginName == null || pluginName.length() == 0) {
                        if (fileName != null) {
                            template.attachment= fileName;
                        }
                    } else {
                        template.plugin= pluginName;
                        if (fileName != null) {
                            template.file= fileName;
                        }
                    }
                    if (folderName != null) {
                        template.folder= folderName;
                    }
                    if (isDefault != null) {
                        template.isDefault= isDefault;
                    }
                    if (noCaching != null) {
                        template.noCaching= noCaching;
                    }
                    if (aptChart != null) {
                        template.aptChart= aptChart;
                    }
                    // A second walk over the report's own subtree picks up "resource" nodes at any
                    // depth below it, with the same plugin-or-attachment rule as the report.
                    ReportsToDeployAspectEditor.visit(report, new IVisitor() {
                        @Override
                        public boolean visit(final IMemento resource) {
                            if (resource.getType().equals("resource")) { //$NON-NLS-1$
                                final String pluginName= resource.getString("plugin"); //$NON-NLS-1$
                                final String resourceName= resource.getString("resource"); //$NON-NLS-1$
                                final Resource r= new Resource();
                                // The mode of each resource is decided by its own plugin
                                // attribute, not by the template's mode.
                                if (pluginName == null || pluginName.length() == 0) {
                                    if (resourceName != null) {
                                        r.attachment= resourceName;
                                    }
                                } else {
                                    r.plugin= pluginName;
                                    if (resourceName != null) {
                                        r.resource= resourceName;
                                    }
                                }
                                template.resources.add(r);
                            }
                            return true;
                        }
                    });
                    // Returning false keeps the outer walk from going into this report's children,
                    // since the inner walk has already read them.
                    reportTemplates.add(template);
                    return false;
                }
                return true;
            }
        });
        fillTable();
    }

    /**
     * Writes every template under a new "reports" child of each "followup-action" node in the
     * tree. It always returns true.
     */
    @Override
    public boolean saveState(final IMemento memento) {
        visit(memento, new IVisitor() {
            @Override
            public boolean visit(final IMemento memento) {
                // Only "followup-action" nodes get output. Other nodes return true so the walk
                // goes on down to find them.
                if (memento.getType().equals("followup-action")) { //$NON-NLS-1$
                    final IMemento reports= memento.createChild("reports"); //$NON-NLS-1$
                    for (final ReportTemplate template : reportTemplates) {
                        final IMemento report= reports.createChild("report"); //$NON-NLS-1$
                        report.putString("name", template.name); //$NON-NLS-1$
                        report.putString("id", template.id); //$NON-NLS-1$
                        report.putString("description", template.description); //$NON-NLS-1$
                        report.putString("plugin", template.plugin); //$NON-NLS-1$
                        // Mirrors restoreState. An empty plugin stores the attachment path under
                        // "file", otherwise the plugin file. When both are read back, the same
                        // field is filled again.
                        if (template.plugin.length() == 0) {
                            report.putString("file", template.attachment); //$NON-NLS-1$
                        } else {
                            report.putString("file", template.file); //$NON-NLS-1$
                        }
                        report.putString("folder", template.folder); //$NON-NLS-1$
                        report.putBoolean("isDefault", template.isDefault); //$NON-NLS-1$
                        report.putBoolean("noCaching", template.noCaching); //$NON-NLS-1$
                        report.putBoolean("aptChart", template.aptChart); //$NON-NLS-1$
                        final IMemento resources= report.createChild("resources"); //$NON-NLS-1$
                        for (final Resource r : template.resources) {
                            final IMemento resource= resources.createChild("resource"); //$NON-NLS-1$
                            resource.putString("plugin", r.plugin); //$NON-NLS-1$
                            // The key is chosen by the template's plugin, not the resource's, so
                            // in attachment mode each resource writes its attachment path under
                            // "resource".
                            if (template.plugin.length() == 0) {
                                resource.putString("resource", r.attachment); //$NON-NLS-1$
                            } else {
                                resource.putString("resource", r.resource); //$NON-NLS-1$
                            }
                        }
                    }
                    // Returning false stops the walk from going into the node just written, so the
                    // newly created "reports" children are never visited.
                    return false;
                }
                return true;
            }
        });
        return true;
    }

    /**
     * Nothing is released here; the icon is held in a static field, not per instance.
     */
    @Override
    public void dispose() {
    }

    /**
     * Callback for the memento walk: returning true means the walk goes on into this node's
     * children.
     */
    private interface IVisitor {
        boolean visit(IMemento memento);
    }

    /**
     * Depth-first, pre-order walk: a node is passed to the visitor before its children, and a
     * false result skips that node's whole subtree but not its siblings.
     */
    private static void visit(final IMemento memento, final IVisitor visitor) {
        if (visitor.visit(memento)) {
            final IMemento[] children= memento.getChildren();
            // A null child array is treated as a leaf.
            if (children == null) {
                return;
            }
            for (final IMemento child : children) {
                visit(child, visitor);
            }
        }
    }

    /**
     * Rebuilds every row from reportTemplates in list order, so row index and list index match
     * afterwards. Any current selection is lost.
     */
    private void fillTable() {
        // restoreState may call this before createControl has made the table.
        if (reportTemplatesTable == null) {
            return;
        }
        reportTemplatesTable.removeAll();
        for (final ReportTemplate t : reportTemplates) {
            final TableItem item= new TableItem(reportTemplatesTable, SWT.NONE);
            item.setImage(image);
            item.setText(t.name);
        }
    }

    /**
     * Comes from the JFace font registry, so the font is shared there rather than created and
     * owned here.
     */
    private Font getBoldFont() {
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }

    /**
     * Opens the dialog on a new blank template and adds it only when the user confirms with OK.
     * Cancel throws it away.
     */
    private void createReportTemplate(final Shell shell) {
        final ReportTemplate template= new ReportTemplate();
        if (editReportTemplate(shell, template)) {
            reportTemplates.add(template);
            final TableItem item= new TableItem(reportTemplatesTable, SWT.NONE);
            item.setImage(image);
            item.setText(template.name);
            // The new row is appended at the end, so its index is size()-1 both in the list and in
            // the table.
            reportTemplatesTable.setSelection(reportTemplates.size() - 1);
            // Marks the editor dirty only if it isn't already.
            if (!isDirty()) {
                setDirty();
            }
        }
    }

    /**
     * Removes every selected template from both the table and the list. The table's indices are
     * used before the rows vanish, and the list is then trimmed to match.
     */
    private void removeReportTemplates(final Shell shell) {
        final int[] indices= reportTemplatesTable.getSelectionIndices();
        if (indices == null || indices.length == 0) {
            return;
        }
        // The table can take the unsorted index array directly; the list cannot, so a sorted copy
        // is used below.
        reportTemplatesTable.remove(indices);
        final int[] sortedIndices= new int[indices.length];
        System.arraycopy(indices, 0, sortedIndices, 0, indices.length);
        Arrays.sort(sortedIndices);
        // remove from the highest index down so earlier removals don't shift later ones
        for (int i= sortedIndices.length; i > 0; i--) {
            final int index= sortedIndices[i-1];
            reportTemplates.remove(index);
            // setDirty is reached on the first pass of the loop; later passes find isDirty already
            // true.
            if (!isDirty()) {
                setDirty();
            }
        }
    }

    /**
     * Edits the template of the first selected row. Since the edit button is enabled only for a
     * single selection, that row is normally the only one.
     */
    private void editReportTemplate(final Shell shell) {
        final int index= reportTemplatesTable.getSelectionIndex();
        if (index == -1) {
            return;
        }
        // Works because list index and table index match.
        final ReportTemplate template= reportTemplates.get(index);
        if (editReportTemplate(shell, template)) {
            // The name may have changed in the dialog; other fields aren't shown in the table.
            reportTemplatesTable.getItem(index).setText(template.name);
            reportTemplatesTable.setSelection(index);
            if (!isDirty()) {
                setDirty();
            }
        }
    }

    /**
     * Sorts the templates by name with String.compareTo, which is case-sensitive, so "Zeta" comes
     * before "alpha". A null template or name counts as blank and sorts first. The table is then
     * rebuilt and the editor marked dirty even if the order didn't change.
     */
    private void sortReportTemplates(final Shell shell) {
        Collections.sort(reportTemplates, new Comparator<ReportTemplate>() {
            @Override
            public int compare(final ReportTemplate t1, final ReportTemplate t2) {
                String n1= BLANK;
                if (t1 != null) {
                    if (t1.name != null) {
                        n1= t1.name;
                    }
                }
                String n2= BLANK;
                if (t2 != null) {
                    if (t2.name != null) {
                        n2= t2.name;
                    }
                }
                return n1.compareTo(n2);
            }
        });
        // fillTable redraws every row in the new list order and clears the selection.
        fillTable();
        if (!isDirty()) {
            setDirty();
        }
    }

    /**
     * Opens the template dialog and returns true only when it closes with OK, after okPressed has
     * copied the edits into the given template.
     */
    private boolean editReportTemplate(final Shell shell, final ReportTemplate template) {
        final ProcessAspect aspect= getAspect();
        final List<String> paths= new ArrayList<String>();
        // The blank first entry lets the attachment combo show "no attachment" as choice 0. Real
        // attachment paths follow from index 1.
        paths.add(BLANK);
        if (aspect != null) {
            final IProcessContainerWorkingCopy process = aspect.getProcessContainerWorkingCopy();
            if (process != null) {
                final IProcessAttachmentsWorkingCopy processAttachments= process.getProcessAttachments();
                for (final IProcessAttachmentHandle attachement : processAttachments.getAttachments()) {
                    final String path= processAttachments.getPath(attachement);
                    // Only non-empty attachment paths are offered, so the blank entry at index 0
                    // is the only empty choice.
                    if (path != null && path.length() > 0) {
                        paths.add(path);
                    }
                }
            }
        }
        // The same paths list feeds the main attachment combo and the resource-table combo editor.
        final Dialog dialog= new ProcessReportTemplateDialog(shell, template, paths);
        if (dialog.open() == Window.OK) {
            return true;
        }
        return false;
    }

    /**
     * One report to deploy. An empty plugin means it is read from the process attachment in
     * attachment; otherwise from file inside the named plugin. The dialog and saveState both pick
     * the mode by this rule.
     */
    static class ReportTemplate {
        public String name= BLANK;
        public String id= BLANK;
        public String description= BLANK;
        /**
         * Empty selects attachment mode everywhere: restoreState, saveState, the dialog's initial
         * radio choice and checkOKButton.
         */
        public String plugin= BLANK;
        public String file= BLANK;
        public String attachment= BLANK;
        public String folder= BLANK;
        public boolean isDefault= false;
        public boolean aptChart= false;
        public boolean noCaching= false;
        /**
         * Extra files the report needs. Each one follows the same plugin-or-attachment split as
         * the template.
         */
        public List<Resource> resources= new ArrayList<Resource>();
    }

    /**
     * Modal editor for one ReportTemplate. All widgets write into newReportTemplate, a copy, and
     * only okPressed copies the result into the original. Closing in any other way leaves the
     * original as it was.
     */
    static class ProcessReportTemplateDialog extends Dialog {
        /**
         * These headings are also the viewer's column properties, so TableCellModifier finds a
         * column by looking up its heading text in these arrays.
         */
        private final static String[] RESOURCES_COLUMN_HEADINGS= new String[] { Messages.getString("ReportsToDeployAspectEditor.16"), Messages.getString("ReportsToDeployAspectEditor.17") }; //$NON-NLS-1$ //$NON-NLS-2$
        private final static String[] ATTACHMENT_COLUMN_HEADINGS= new String[] { Messages.getString("ReportsToDeployAspectEditor.20") }; //$NON-NLS-1$

        /**
         * The caller's template, changed only in okPressed.
         */
        private final ReportTemplate oldReportTemplate;
        /**
         * Working copy that every widget listener writes into.
         */
        final ReportTemplate newReportTemplate;
        private final List<String> paths;

        Button attachmentSelected= null;
        Button pluginSelected= null;
        private Group resourceArea= null;
        private TableViewer fileTableViewer= null;
        private TableViewer attachmentTableViewer= null;

        /**
         * Copies every field, and builds new Resource objects, so that removing or editing
         * resources in the dialog cannot reach the caller's list before OK.
         */
        public ProcessReportTemplateDialog(final Shell parent, final ReportTemplate reportTemplate, final List<String> paths) {
            super(parent);
            oldReportTemplate= reportTemplate;
            newReportTemplate= new ReportTemplate();
            newReportTemplate.name= reportTemplate.name;
            newReportTemplate.id= reportTemplate.id;
            newReportTemplate.description= reportTemplate.description;
            newReportTemplate.plugin= reportTemplate.plugin;
            newReportTemplate.file= reportTemplate.file;
            newReportTemplate.attachment= reportTemplate.attachment;
            newReportTemplate.folder= reportTemplate.folder;
            newReportTemplate.isDefault= reportTemplate.isDefault;
            newReportTemplate.noCaching= reportTemplate.noCaching;
            newReportTemplate.aptChart= reportTemplate.aptChart;
            for (final Resource r : reportTemplate.resources) {
                final Resource newResource= new Resource();
                newResource.plugin= r.plugin;
                newResource.resource= r.resource;
                newResource.attachment= r.attachment;
                newReportTemplate.resources.add(newResource);
            }
            // Kept by reference. Index positions in it are what the attachment combo cell editor
            // reads and writes.
            this.paths= paths;
        }

        /**
         * Titles the shell and builds three stacked groups: properties, content source and
         * resources. The resources group is built last because it reads the radio state that
         * createContentsArea sets.
         */
        @Override
        protected Control createDialogArea(final Composite parent) {
            getShell().setText(Messages.getString("ReportsToDeployAspectEditor.13")); //$NON-NLS-1$

            // The composite from super already has the dialog's standard margins and a layout.
            final Composite composite= (Composite)super.createDialogArea(parent);

            createPopertiesArea(composite);
            createContentsArea(composite);
            createResourcesArea(composite);

            return composite;
        }

        /**
         * Name, id, description and folder text fields and three check boxes, each bound to
         * newReportTemplate. Each field's initial text is set before its listener is attached, so
         * building the dialog doesn't fire them.
         */
        private void createPopertiesArea(final Composite parent) {
            final Group group= new Group(parent, SWT.NONE);
            group.setText(Messages.getString("ReportsToDeployAspectEditor.14")); //$NON-NLS-1$

            GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).applyTo(group);
            GridDataFactory.fillDefaults().hint(500, SWT.DEFAULT).applyTo(group);

            final Label label= new Label(group, SWT.NONE);
            label.setText(Messages.getString("ReportsToDeployAspectEditor.4")); //$NON-NLS-1$

            final Text text= new Text(group, SWT.BORDER);
            text.setText(newReportTemplate.name);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
            // Name, id and description are required fields, so their listeners re-check the OK
            // button, while the folder and check box listeners below don't.
            text.addModifyListener(new ModifyListener() {
                public void modifyText(final ModifyEvent e) {
                    newReportTemplate.name= text.getText();
                    checkOKButton();
                }
            });

            final Label label1= new Label(group, SWT.NONE);
            label1.setText(Messages.getString("ReportsToDeployAspectEditor.5")); //$NON-NLS-1$

            final Text text1= new Text(group, SWT.BORDER);
            text1.setText(newReportTemplate.id);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(text1);
            text1.addModifyListener(new ModifyListener() {
                public void modifyText(final ModifyEvent e) {
                    newReportTemplate.id= text1.getText();
                    checkOKButton();
                }
            });

            final Label label2= new Label(group, SWT.NONE);
            label2.setText(Messages.getString("ReportsToDeployAspectEditor.11")); //$NON-NLS-1$
            GridDataFactory.fillDefaults().span(2, 1).applyTo(label2);

            final Text text2= new Text(group, SWT.MULTI | SWT.BORDER);
            text2.setText(newReportTemplate.description);
            GridDataFactory.fillDefaults().span(2, 1).hint(500, 60).grab(true, false).applyTo(text2);
            text2.addModifyListener(new ModifyListener() {
                public void modifyText(final ModifyEvent e) {
                    newReportTemplate.description= text2.getText();
                    checkOKButton();
                }
            });

            final Label label3= new Label(group, SWT.NONE);
            label3.setText(Messages.getString("ReportsToDeployAspectEditor.8")); //$NON-NLS-1$

            final Text text3= new Text(group, SWT.BORDER);
            text3.setText(newReportTemplate.folder);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(text3);
            // Folder is optional and doesn't affect whether OK is enabled.
            text3.addModifyListener(new ModifyListener() {
                public void modifyText(final ModifyEvent e) {
                    newReportTemplate.folder= text3.getText();
                }
            });

            final Button button= new Button(group, SWT.CHECK);
            button.setText(Messages.getString("ReportsToDeployAspectEditor.9")); //$NON-NLS-1$
            button.setSelection(newReportTemplate.isDefault);
            GridDataFactory.fillDefaults().span(2, 1).applyTo(button);
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    newReportTemplate.isDefault= button.getSelection();
                }
            });

            final Button button1= new Button(group, SWT.CHECK);
            button1.setText(Messages.getString("ReportsToDeployAspectEditor.10")); //$NON-NLS-1$
            // The box is shown as "caching on", the inverse of noCaching. For example,
            // noCaching=false gives a checked box, and unchecking it stores noCaching=true.
            button1.setSelection(!newReportTemplate.noCaching);
            GridDataFactory.fillDefaults().span(2, 1).applyTo(button1);
            button1.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    newReportTemplate.noCaching= !button1.getSelection();
                }
            });

            final Button button2= new Button(group, SWT.CHECK);
            button2.setText(Messages.getString("ReportsToDeployAspectEditor.21")); //$NON-NLS-1$
            button2.setSelection(newReportTemplate.aptChart);
            GridDataFactory.fillDefaults().span(2, 1).applyTo(button2);
            button2.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    newReportTemplate.aptChart= button2.getSelection();
                }
            });
        }

        /**
         * Two radio buttons pick attachment mode or plugin mode. The combo, or the plugin and file
         * text fields, are enabled to match, and a switch rebuilds the resources group for the new
         * mode.
         */
        private void createContentsArea(final Composite parent) {
            final Group group= new Group(parent, SWT.NONE);
            group.setText(Messages.getString("ReportsToDeployAspectEditor.15")); //$NON-NLS-1$

            GridLayoutFactory.fillDefaults().numColumns(4).margins(10, 10).applyTo(group);
            GridDataFactory.fillDefaults().hint(500, SWT.DEFAULT).applyTo(group);

            attachmentSelected= new Button(group, SWT.RADIO);
            attachmentSelected.setText(Messages.getString("ReportsToDeployAspectEditor.7")); //$NON-NLS-1$

            // Read-only, so only entries from paths can be chosen; index 0 is the blank entry.
            final Combo attachment= new Combo(group, SWT.BORDER | SWT.READ_ONLY);
            for (final String path : paths) {
                attachment.add(path);
            }
            // On a read-only combo, setText selects the matching entry if there is one. It is
            // called before the modify listener is added, so it fires nothing.
            attachment.setText(newReportTemplate.attachment);
            GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(attachment);

            pluginSelected= new Button(group, SWT.RADIO);
            pluginSelected.setText(Messages.getString("ReportsToDeployAspectEditor.6")); //$NON-NLS-1$

            final Text plugin= new Text(group, SWT.BORDER);
            plugin.setText(newReportTemplate.plugin);
            GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).applyTo(plugin);

            final Label label= new Label(group, SWT.NONE);
            label.setText("/"); //$NON-NLS-1$

            final Text file= new Text(group, SWT.BORDER);
            file.setText(newReportTemplate.file);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(file);

            // The initial mode follows ReportTemplate's rule: an empty plugin means attachment.
            // Exactly one radio is therefore selected, which createResourcesArea and
            // getTableViewer depend on.
            if (newReportTemplate.plugin.length() == 0) {
                attachmentSelected.setSelection(true);
                plugin.setEnabled(false);
                file.setEnabled(false);
                attachment.setEnabled(true);
            } else {
                pluginSelected.setSelection(true);
                plugin.setEnabled(true);
                file.setEnabled(true);
                attachment.setEnabled(false);
            }

            // SWT sends selection events to both the radio being deselected and the one being
            // selected, so only the newly selected one rebuilds the resources group.
            attachmentSelected.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    // parent here is the dialog area, the same composite that holds the resources
                    // group, so the rebuilt group takes the old group's place at the bottom.
                    if (attachmentSelected.getSelection()) {
                        plugin.setEnabled(false);
                        file.setEnabled(false);
                        attachment.setEnabled(true);
                        updateResourcesArea(parent);
                    }
                    checkOKButton();
                }
            });
            // The combo's text is the chosen path; the blank entry makes the attachment empty,
            // which disables OK in attachment mode.
            attachment.addModifyListener(new ModifyListener() {
                public void modifyText(final ModifyEvent e) {
                    newReportTemplate.attachment= attachment.getText();
                    checkOKButton();
                }
            });
            pluginSelected.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    if (pluginSelected.getSelection()) {
                        plugin.setEnabled(true);
                        file.setEnabled(true);
                        attachment.setEnabled(false);
                        updateResourcesArea(parent);
                    }
                    checkOKButton();
                }
            });
            plugin.addModifyListener(new ModifyListener() {
                public void modifyText(final ModifyEvent e) {
                    newReportTemplate.plugin= plugin.getText();
                    checkOKButton();
                }
            });
            file.addModifyListener(new ModifyListener() {
                public void modifyText(final ModifyEvent e) {
                    newReportTemplate.file= file.getText();
                    checkOKButton();
                }
            });
        }

        /**
         * Builds, or rebuilds after a mode switch, the resources group for the current mode: a
         * two-column plugin/file table in plugin mode or a one-column attachment table in
         * attachment mode, with add and remove buttons. Only the viewer for the current mode is
         * kept; the other field is set to null.
         */
        private void createResourcesArea(final Composite parent) {
            // Disposing the old group also disposes its table, so the viewer field is re-pointed
            // below.
            if (resourceArea != null) {
                resourceArea.dispose();
            }

            resourceArea= new Group(parent, SWT.NONE);
            resourceArea.setText(Messages.getString("ReportsToDeployAspectEditor.18")); //$NON-NLS-1$

            GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).applyTo(resourceArea);
            GridDataFactory.fillDefaults().hint(500, SWT.DEFAULT).applyTo(resourceArea);

            // Attachment mode: resources are picked from the same attachment paths through a combo
            // cell editor.
            if (attachmentSelected.getSelection()) {
                final Table attachmentTable= new Table(resourceArea, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
                GridDataFactory.fillDefaults().span(4, 4).grab(true, false).applyTo(attachmentTable);

                final TableLayout tableLayout= new TableLayout();
                attachmentTable.setLayout(tableLayout);
                attachmentTable.setHeaderVisible(true);

                tableLayout.addColumnData(new ColumnWeightData(10, 100, true));

                final TableColumn attachmentColumn= new TableColumn(attachmentTable, SWT.NONE);
                attachmentColumn.setText(ATTACHMENT_COLUMN_HEADINGS[0]);
                tableLayout.addColumnData(new ColumnWeightData(20, 100, true));

                GridDataFactory.fillDefaults().span(3, 1).grab(true, true).hint(SWT.DEFAULT, 50).applyTo(attachmentTable);

                attachmentTableViewer= new TableViewer(attachmentTable);
                attachmentTableViewer.setColumnProperties(ATTACHMENT_COLUMN_HEADINGS);
                attachmentTableViewer.setLabelProvider(new TableLabelProvider(false));
                attachmentTableViewer.setContentProvider(new TableContentProvider(false));
                // ComboBoxCellEditor works with Integer indexes into this array, which is why
                // TableCellModifier converts between paths indexes and path strings.
                attachmentTableViewer.setCellEditors(new CellEditor[] { new ComboBoxCellEditor(attachmentTable, paths.toArray(new String[paths.size()]), SWT.READ_ONLY) });
                attachmentTableViewer.setCellModifier(new TableCellModifier());
                // The content provider keeps this list, and getElements shows only entries whose
                // field for this mode is filled in. Resources left blank, or filled in only for
                // the other mode, don't appear after a rebuild.
                attachmentTableViewer.setInput(newReportTemplate.resources);

                // TableCellModifier and getTableViewer decide the mode from which viewer field is
                // non-null, so the other one must be cleared.
                fileTableViewer= null;
            } else if (pluginSelected.getSelection()) {
                final Table fileTable= new Table(resourceArea, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
                GridDataFactory.fillDefaults().span(4, 4).grab(true, false).applyTo(fileTable);

                final TableLayout tableLayout= new TableLayout();
                fileTable.setLayout(tableLayout);
                fileTable.setHeaderVisible(true);

                tableLayout.addColumnData(new ColumnWeightData(10, 100, true));

                final TableColumn pluginColumn= new TableColumn(fileTable, SWT.NONE);
                pluginColumn.setText(RESOURCES_COLUMN_HEADINGS[0]);
                tableLayout.addColumnData(new ColumnWeightData(20, 100, true));

                final TableColumn fileColumn= new TableColumn(fileTable, SWT.NONE);
                fileColumn.setText(RESOURCES_COLUMN_HEADINGS[1]);

                GridDataFactory.fillDefaults().span(3, 1).grab(true, true).hint(SWT.DEFAULT, 50).applyTo(fileTable);

                fileTableViewer= new TableViewer(fileTable);
                fileTableViewer.setColumnProperties(RESOURCES_COLUMN_HEADINGS);
                fileTableViewer.setLabelProvider(new TableLabelProvider(true));
                fileTableViewer.setContentProvider(new TableContentProvider(true));
                fileTableViewer.setCellEditors(new CellEditor[] { new TextCellEditor(fileTable), new TextCellEditor(fileTable) });
                fileTableViewer.setCellModifier(new TableCellModifier());
                fileTableViewer.setInput(newReportTemplate.resources);

                attachmentTableViewer= null;
            } else {
                // Not reached from the dialog as built, since createContentsArea always selects
                // one radio, but it leaves the group empty without add or remove buttons.
                return;
            }

            final Button addButton= new Button(resourceArea, SWT.PUSH);
            addButton.setText(Messages.getString("ReportsToDeployAspectEditor.19")); //$NON-NLS-1$

            final Button removeButton= new Button(resourceArea, SWT.PUSH);
            removeButton.setText(Messages.getString("ReportsToDeployAspectEditor.2")); //$NON-NLS-1$
            removeButton.setEnabled(false);

            GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).grab(true, false).applyTo(addButton);
            GridDataFactory.fillDefaults().applyTo(removeButton);

            // generateLayout sets the group's layout to three columns and also fills in layout
            // data for any child that has none.
            GridLayoutFactory.fillDefaults().numColumns(3).margins(LayoutConstants.getMargins()).generateLayout(resourceArea);

            // After removing, selects the last remaining row, or disables remove when the table is
            // empty.
            final SelectionAdapter buttonListener= new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    if (e.getSource() == addButton) {
                        addResource(parent.getShell());
                    } else if (e.getSource() == removeButton) {
                        removeResources(parent.getShell());
                        // This selection is set in code, so it doesn't fire the table's selection
                        // listener.
                        final int itemCount= getTableViewer().getTable().getItemCount();
                        if (itemCount == 0) {
                            removeButton.setEnabled(false);
                        } else {
                            getTableViewer().getTable().select(itemCount - 1);
                        }
                    }
                }
            };

            addButton.addSelectionListener(buttonListener);
            removeButton.addSelectionListener(buttonListener);

            // Remove is enabled whenever at least one resource row is selected.
            final SelectionListener tableListener= new SelectionListener() {
                public void widgetDefaultSelected(final SelectionEvent e) {
                }
                public void widgetSelected(final SelectionEvent e) {
                    if (getTableViewer().getTable().getSelectionCount() > 0) {
                        removeButton.setEnabled(true);
                    } else {
                        removeButton.setEnabled(false);
                    }
                }
            };
            getTableViewer().getTable().addSelectionListener(tableListener);
        }

        /**
         * Rebuilds the resources group and lays the parent out again so the new group is sized and
         * shown.
         */
        final void updateResourcesArea(final Composite parent) {
            createResourcesArea(parent);
            parent.layout();
        }

        /**
         * Returns the viewer for the current mode. createResourcesArea always sets one of the two
         * fields and clears the other whenever it builds buttons, so callers reached from those
         * buttons get a viewer.
         */
        final TableViewer getTableViewer() {
            if (fileTableViewer != null) {
                return fileTableViewer;
            } else if (attachmentTableViewer != null) {
                return attachmentTableViewer;
            } else {
                // Reached only if neither mode's viewer has been built.
                throw new IllegalStateException();
            }
        }

        /**
         * Appends a blank resource to the working copy and to the table, then starts editing its
         * first cell right away.
         */
        protected void addResource(final Shell shell) {
            final TableViewer tableViewer= getTableViewer();
            final Resource resource= new Resource();
            // The model list and the viewer are updated separately because tableViewer.add adds
            // the row directly and doesn't call getElements again.
            newReportTemplate.resources.add(resource);
            tableViewer.add(resource);
            // Opens column 0's editor: a text field in plugin mode, the attachment combo in
            // attachment mode.
            tableViewer.editElement(resource, 0);
        }

        /**
         * Removes each selected resource from both the working copy and the viewer. Elements are
         * matched by identity in the list, since Resource doesn't override equals.
         */
        protected void removeResources(final Shell shell) {
            final TableViewer tableViewer= getTableViewer();
            ISelection selection= tableViewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structuredSelection= (IStructuredSelection)selection;
                for (final Iterator<?> i= structuredSelection.iterator(); i.hasNext();) {
                    // Every viewer element is a Resource, so the cast holds for any selection.
                    final Resource resource= (Resource)i.next();
                    newReportTemplate.resources.remove(resource);
                    tableViewer.remove(resource);
                }
            }
        }

        /**
         * Checks the OK button once the button bar exists. super.createContents builds the dialog
         * area first and the buttons after it.
         */
        @Override
        protected Control createContents(final Composite parent) {
            final Control contents= super.createContents(parent);
            // Disables OK at once for a new blank template, since name, id and description are
            // still empty.
            checkOKButton();
            return contents;
        }

        /**
         * Copies the working copy back into the caller's template, keeping only the data of the
         * mode chosen by the radio. The other mode's fields are set blank. Resources with missing
         * fields for that mode are dropped. For example, in plugin mode a resource with plugin "p"
         * but an empty resource name isn't kept.
         */
        @Override
        protected void okPressed() {
            oldReportTemplate.name= newReportTemplate.name;
            oldReportTemplate.id= newReportTemplate.id;
            oldReportTemplate.description= newReportTemplate.description;
            // In plugin mode, only resources with both a plugin and a resource name are copied, as
            // fresh Resource objects.
            if (pluginSelected.getSelection()) {
                oldReportTemplate.plugin= newReportTemplate.plugin;
                oldReportTemplate.file= newReportTemplate.file;
                oldReportTemplate.attachment= BLANK;
                oldReportTemplate.resources.clear();
                for (final Resource r : newReportTemplate.resources) {
                    if (r.plugin != null && r.plugin.length() != 0) {
                        if (r.resource != null && r.resource.length() != 0) {
                            final Resource oldResource= new Resource();
                            oldResource.plugin= r.plugin;
                            oldResource.resource= r.resource;
                            oldResource.attachment= r.attachment;
                            oldReportTemplate.resources.add(oldResource);
                        }
                    }
                }
            } else if (attachmentSelected.getSelection()) {
                // Attachment mode blanks the plugin fields so later checks of plugin.length()==0
                // see attachment mode.
                oldReportTemplate.plugin= BLANK;
                oldReportTemplate.file= BLANK;
                oldReportTemplate.attachment= newReportTemplate.attachment;
                oldReportTemplate.resources.clear();
                // Each kept resource holds only its attachment path; its plugin and resource name
                // are set blank.
                for (final Resource r : newReportTemplate.resources) {
                    if (r.attachment != null && r.attachment.length() != 0) {
                        final Resource oldResource= new Resource();
                        oldResource.plugin= BLANK;
                        oldResource.resource= BLANK;
                        oldResource.attachment= r.attachment;
                        oldReportTemplate.resources.add(oldResource);
                    }
                }
            }
            // These fields don't depend on the mode and are always copied.
            oldReportTemplate.folder= newReportTemplate.folder;
            oldReportTemplate.isDefault= newReportTemplate.isDefault;
            oldReportTemplate.noCaching= newReportTemplate.noCaching;
            oldReportTemplate.aptChart= newReportTemplate.aptChart;

            // Closes the dialog with the OK return code, which editReportTemplate checks.
            super.okPressed();
        }

        /**
         * Enables OK only when name, id and description are non-empty and the chosen mode has its
         * source. Plugin mode needs both plugin and file; attachment mode needs an attachment
         * path. Resources aren't checked here; okPressed filters them instead.
         */
        final void checkOKButton() {
            final Button button= getButton(IDialogConstants.OK_ID);
            if (newReportTemplate.name.length() == 0) {
                button.setEnabled(false);
                return;
            }
            if (newReportTemplate.id.length() == 0) {
                button.setEnabled(false);
                return;
            }
            if (newReportTemplate.description.length() == 0) {
                button.setEnabled(false);
                return;
            }
            // Only the selected mode is checked, so a half-filled plugin field is ignored while
            // attachment mode is chosen.
            if (pluginSelected.getSelection()) {
                if (newReportTemplate.plugin.length() == 0 || newReportTemplate.file.length() == 0) {
                    button.setEnabled(false);
                    return;
                }
            } else if (attachmentSelected.getSelection()) {
                if (newReportTemplate.attachment.length() == 0) {
                    button.setEnabled(false);
                    return;
                }
            }
            button.setEnabled(true);
        }

        /**
         * Column text for resource rows. With file true, column 0 is the plugin and column 1 the
         * resource name; otherwise column 0 is the attachment path.
         */
        private static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
            private final boolean file;

            public TableLabelProvider(final boolean file) {
                this.file= file;
            }

            public Image getColumnImage(final Object element, final int columnIndex) {
                return null;
            }

            /**
             * The element is always a Resource, because both viewers take the resources list as
             * input.
             */
            public String getColumnText(final Object element, final int columnIndex) {
                final Resource resource= (Resource)element;
                if (file) {
                    switch (columnIndex) {
                        case 0:
                            return resource.plugin;
                        case 1:
                            return resource.resource;
                    }
                } else {
                    switch (columnIndex) {
                        case 0:
                            return resource.attachment;
                    }
                }
                // Any column not handled above gets null.
                return null;
            }
        }

        /**
         * Supplies the resources of the current mode from the list given as viewer input, leaving
         * out entries whose fields for that mode are empty.
         */
        private static class TableContentProvider implements IStructuredContentProvider {
            private final boolean file;
            private List<Resource> resources= null;

            public TableContentProvider(final boolean file) {
                this.file= file;
            }

            /**
             * In file mode a resource is listed only if plugin and resource are both non-empty; in
             * attachment mode only if attachment is non-empty.
             */
            public Object[] getElements(final Object parent) {
                final List<Object> elements= new ArrayList<Object>();
                for (final Resource r : resources) {
                    if (file) {
                        if (r.plugin.length() > 0) {
                            if (r.resource.length() > 0) {
                                elements.add(r);
                            }
                        }
                    } else {
                        if (r.attachment.length() > 0) {
                            elements.add(r);
                        }
                    }
                }
                return elements.toArray();
            }

            public void dispose() {
            }

            /**
             * The input is always newReportTemplate.resources, set by createResourcesArea, so the
             * unchecked cast holds.
             */
            @SuppressWarnings("unchecked")
            public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
                resources= (List<Resource>)newInput;
            }
        }

        /**
         * Moves values between the cell editors and Resource fields. The viewer mode is read from
         * which viewer field of the dialog is non-null, and the column from the position of the
         * property, a heading string, in that mode's heading array.
         */
        private class TableCellModifier implements ICellModifier {
            public boolean canModify(final Object element, final String property) {
                return true;
            }

            /**
             * In attachment mode this returns an Integer index into paths, as the combo editor
             * expects. A path not in the list gives -1.
             */
            public Object getValue(final Object element, final String property) {
                final Resource resource= (Resource)element;

                if (fileTableViewer != null) {
                    final List<String> list= Arrays.asList(RESOURCES_COLUMN_HEADINGS);
                    final int columnIndex= list.indexOf(property);
                    switch (columnIndex) {
                        case 0:
                            return resource.plugin;
                        case 1:
                            return resource.resource;
                    }
                } else if (attachmentTableViewer != null) {
                    final List<String> list= Arrays.asList(ATTACHMENT_COLUMN_HEADINGS);
                    final int columnIndex= list.indexOf(property);
                    switch (columnIndex) {
                        case 0:
                            // For example, with paths ["", a, b] and attachment b, the value is 2.
                            return paths.indexOf(resource.attachment);
                    }
                }

                return null;
            }

            /**
             * Writes an edited cell value into the Resource behind the row, then refreshes that
             * row's labels.
             */
            public void modify(final Object element, final String property, final Object value) {
                // JFace passes the table item here, not the model element, so the Resource is
                // taken from the item's data.
                final TableItem tableItem= (TableItem)element;
                final Resource resource= (Resource)tableItem.getData();

                if (fileTableViewer != null) {
                    final List<String> list= Arrays.asList(RESOURCES_COLUMN_HEADINGS);
                    final int columnIndex= list.indexOf(property);
                    switch (columnIndex) {
                        case 0:
                            resource.plugin= (String)value;
                            break;
                        case 1:
                            resource.resource= (String)value;
                            break;
                    }
                    // A null property list refreshes every column label of this row.
                    fileTableViewer.update(resource, null);
                } else if (attachmentTableViewer != null) {
                    final List<String> list= Arrays.asList(ATTACHMENT_COLUMN_HEADINGS);
                    final int columnIndex= list.indexOf(property);
                    switch (columnIndex) {
                        case 0:
                            // The combo editor gives back an Integer index into paths, which is
                            // turned back into a path string; index 0 gives the blank entry.
                            resource.attachment= paths.get((Integer)value);
                            break;
                    }
                    attachmentTableViewer.update(resource, null);
                }
            }
        }
    }

    /**
     * One extra file for a report. plugin with resource names a file in a plugin, while attachment
     * names a process attachment path. Which pair counts depends on the mode of the owning
     * template.
     */
    static class Resource {
        public String plugin= BLANK;
        public String resource= BLANK;
        public String attachment= BLANK;
    }
}
