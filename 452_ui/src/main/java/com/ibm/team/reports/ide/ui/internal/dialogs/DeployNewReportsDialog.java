/*
 * Shows a dialog that lists report descriptors in a checkbox table and deploys the checked ones to
 * a repository. The constructor builds the widgets around a RootNode that holds one TemplateNode
 * per descriptor. Each node carries its own checked flag, which the check listener and the
 * select-all and deselect-all buttons keep in step with the table. Pressing OK calls ok(), which
 * schedules a background job, and then closes the dialog at once. The job reads the node flags
 * rather than the widget, saves each checked descriptor through IReportManager, and gathers any
 * failures into one MultiStatus.
 */
package com.ibm.team.reports.ide.ui.internal.dialogs;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.util.Util;
import com.ibm.team.reports.rcp.ui.parts.AbstractPart;
import com.ibm.team.reports.rcp.ui.parts.IControlSite;
import com.ibm.team.reports.rcp.ui.parts.PartFactory;
import com.ibm.team.reports.rcp.ui.parts.Parts;
import com.ibm.team.reports.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;

public class DeployNewReportsDialog extends AbstractPart {
    
    /**
     * Repository whose IReportManager client library the deploy job uses to save descriptors.
     */
    private final ITeamRepository repository;
    
    /**
     * Process area whose name the label provider appends to every row.
     */
    private final IProcessArea processArea;
    
    /**
     * Model behind the table; the check listener, both selection buttons and the deploy job all
     * share it.
     */
    private final RootNode rootNode;
    
    /**
     * Packs the arguments into an Input, the type the constructor takes, and opens the dialog on
     * the workbench window's shell.
     */
    public static void open(IWorkbenchPage page, ITeamRepository repository, IProcessArea processArea, List<IReportDescriptor> reports) {
        Parts.openDialog(page.getWorkbenchWindow().getShell(), new Input(repository, reports, processArea), new PartFactory(DeployNewReportsDialog.class));
    }

    /**
     * Constructor input
     */
    protected static class Input {
        
        public final ITeamRepository repository;
        
        public final IProcessArea processArea;
        
        public final List<IReportDescriptor> reports;
        
        /**
         * Rejects a null repository or report list with IllegalArgumentException; processArea is
         * stored without a check, and the list is kept as given.
         */
        public Input(ITeamRepository repository, List<IReportDescriptor> reports, IProcessArea processArea) {
            if (repository == null)
                throw new IllegalArgumentException();
            if (reports == null)
                throw new IllegalArgumentException();
            this.repository = repository;
            this.processArea = processArea;
            this.reports = reports;
        }
        
    }
    
    public DeployNewReportsDialog(final IControlSite site, Input input) {
        super(site, input);
        this.repository = input.repository;
        this.processArea = input.processArea;
        
        Composite parent = site.getParent();
        
        WidgetToolkit toolkit = site.getToolkit();
        Label label = toolkit.createLabel(parent, Messages.getString("DeployNewReportsDialog.0")); //$NON-NLS-1$
        GridDataFactory.fillDefaults().applyTo(label);

        // The model must exist before the viewer is given it as input a few lines below.
        this.rootNode = new RootNode(input.reports);
        
        Composite table = toolkit.createComposite(parent);
        // Two columns: the report table on the left and the select and deselect buttons on the
        // right.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(table);
        GridDataFactory.fillDefaults().hint(500, 400).grab(true, true).applyTo(table);
        Table reports = toolkit.createTable(table, SWT.CHECK);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(reports);
        final CheckboxTableViewer viewer = new CheckboxTableViewer(reports);
        viewer.setContentProvider(new ContentProvider());
        viewer.setLabelProvider(new LabelProvider());
        // With a RootNode as input, the content provider turns its report nodes into the table
        // rows.
        viewer.setInput(rootNode);
        // Every TemplateNode starts with checked set to true, so checking every row here makes the
        // table and the model agree from the start.
        viewer.setAllChecked(true);
        // Copies each user click into the node's flag, because the deploy job reads the flags and
        // not the table.
        viewer.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                Object element = event.getElement();
                if (element instanceof TemplateNode) {
                    ((TemplateNode) element).checked = viewer.getChecked(element);
                }
            }
        });
        
        Composite selection = toolkit.createComposite(table);
        GridLayoutFactory.fillDefaults().generateLayout(selection);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(selection);
        Button selectAll = toolkit.createButton(selection, Messages.getString("DeployNewReportsDialog.6"), SWT.PUSH); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(selectAll);
        Button deselectAll = toolkit.createButton(selection, Messages.getString("DeployNewReportsDialog.7"), SWT.PUSH); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(deselectAll);
        
        selectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Setting checks from code does not raise check-state events, so the listener
                // above never sees this change and the loop sets the flags itself.
                viewer.setAllChecked(true);
                for (TemplateNode reportNode : rootNode.reportNodes) {
                    reportNode.checked = true;
                }
            }
        });
        
        deselectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same as select all: the flags are cleared by hand because the widget change
                // fires no listener.
                viewer.setAllChecked(false);
               for (TemplateNode reportNode : rootNode.reportNodes) {
                    reportNode.checked = false;
                }
            }
        });
        
        Label separator = toolkit.createSeparator(parent, SWT.HORIZONTAL);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(separator);

        Composite buttons = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).grab(false, false).applyTo(buttons);

        final Button okButton = toolkit.createButton(buttons, Messages.getString("DeployNewReportsDialog.1"), SWT.PUSH); //$NON-NLS-1$
        site.setDefaultButton(okButton);
        Button cancelButton = toolkit.createButton(buttons, Messages.getString("DeployNewReportsDialog.2"), SWT.PUSH); //$NON-NLS-1$
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(buttons);

        okButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // ok() only schedules the job and returns, so the dialog closes without waiting
                // for the deployment to finish.
                ok();
                site.close();
            }
        });
        
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                site.close();
            }
        });

        site.getNameable().setName(Messages.getString("DeployNewReportsDialog.5")); //$NON-NLS-1$
        
        GridLayoutFactory.fillDefaults().generateLayout(parent);
        
        // Attaches this help context id to the dialog's controls.
        Util.hookHelpListener(parent, "com.ibm.team.reports.ide.ui.deployNewReportTemplatesDialog"); //$NON-NLS-1$
    }
    
    /**
     * Runs the deployment as a background job so the UI thread does not block on repository calls.
     */
    private void ok() {
        Job job = new Job(Messages.getString("DeployNewReportsDialog.3")) { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    monitor.beginTask(Messages.getString("DeployNewReportsDialog.4"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                    // The second argument is the status code, not the severity. The MultiStatus
                    // starts at OK and rises to ERROR only when a failed save is added, so a run
                    // with no failures returns an OK status.
                    MultiStatus status = new MultiStatus("com.ibm.team.reports.ide.ui", IStatus.ERROR, Messages.getString("DeployNewReportsDialog.3"), null); //$NON-NLS-1$ //$NON-NLS-2$
                    // Saves follow the input list's order, and unchecked nodes are skipped; with
                    // nothing checked the job adds no children and returns an OK status.
                    for (TemplateNode reportNode : rootNode.reportNodes) {
                        if (!reportNode.checked) {
                            continue;
                        }
                        IReportDescriptor report = reportNode.report;
                        // The progress text is the message followed by a space and the report
                        // name.
                        monitor.subTask(Messages.getString("DeployNewReportsDialog.8") + " " + report.getName()); //$NON-NLS-1$ //$NON-NLS-2$
                        
                        // A failed save is recorded and the loop goes on, so one bad descriptor
                        // does not stop the others from being deployed.
                        try {
                            ((IReportManager) repository.getClientLibrary(IReportManager.class)).saveReportDescriptor(
                                            report, new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
                        } catch (TeamRepositoryException e) {
                            status.add(new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", e.getMessage())); //$NON-NLS-1$
                        }
                    }
                    return status;
                } finally {
                    // Runs on success or on an unchecked exception, so the progress monitor is
                    // always closed.
                    monitor.done();
                }
            }
        };
        // Marks the job as started by the user, so the workbench shows its progress to them.
        job.setUser(true);
        job.schedule();
    }
    
    /**
     * Shows a flat list. Only a RootNode has children, a TemplateNode's parent is its RootNode,
     * and any other element yields null.
     */
    private class ContentProvider implements ITreeContentProvider {
        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public Object[] getChildren(Object element) {
            if (element instanceof RootNode) {
                RootNode rootNode = (RootNode) element;
                return rootNode.reportNodes.toArray();
            }
            return null;
        }

        public Object getParent(Object element) {
            if (element instanceof TemplateNode) {
                return ((TemplateNode) element).rootNode;
            }
            return null;
        }

        public boolean hasChildren(Object element) {
            if (element instanceof RootNode) {
                return true;
            }
            return false;
        }

        /**
         * The table asks for its top-level rows here, which come from the RootNode input just as
         * its children would.
         */
        public Object[] getElements(Object element) {
            return getChildren(element);
        }
        
    }
    
    private class LabelProvider implements ILabelProvider {
        
        public Image getImage(Object element) {
            // No image is provided
            return null;
        }

        /**
         * Shows the report name followed by the process area name in parentheses. For example,
         * report "Open Defects" in area "Alpha" shows as "Open Defects (Alpha)".
         */
        public String getText(Object element) {
            if (element instanceof TemplateNode) {
                return ((TemplateNode) element).report.getName() + " (" + processArea.getName() + ')'; //$NON-NLS-1$
            }
            return null;
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void addListener(ILabelProviderListener listener) {
        }

        public void removeListener(ILabelProviderListener listener) {
        }
        
    }
    
    /**
     * Builds one node per descriptor in list order, so a descriptor listed twice gives two rows
     * that are deployed separately.
     */
    private static class RootNode {
        
        public final List<TemplateNode> reportNodes = new LinkedList<TemplateNode>();
        
        public RootNode(List<IReportDescriptor> reports) {
            for (IReportDescriptor report : reports) {
                reportNodes.add(new TemplateNode(this, report));
            }
        }
        
    }
    
    /**
     * One table row. Its checked flag is written by UI listeners and read later by the deploy job.
     */
    private static class TemplateNode {
        
        public final RootNode rootNode;
        
        public final IReportDescriptor report;
        
        public boolean checked = true;
        
        public TemplateNode(RootNode rootNode, IReportDescriptor report) {
            this.rootNode = rootNode;
            this.report = report;
        }
        
    }

}
