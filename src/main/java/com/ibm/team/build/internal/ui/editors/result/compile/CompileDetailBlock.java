/*
 * Shows the compile errors or warnings of a build result inside an editor, switching between a
 * read-only text page and a two-column tree page stacked in one PageBook. createContents must run
 * first, because it builds both pages and stores the editor the menu and open actions rely on.
 * setDetailProvider then records the provider and the error/warning choice and starts a background
 * job. The job fetches either an array of problems (for an IComplexCompileDetailProvider) or one
 * string, then passes the result to the UI thread, which fills the matching page and shows or
 * hides the block. Double-clicking a tree row opens that problem's Java source at its line.
 */
package com.ibm.team.build.internal.ui.editors.result.compile;

import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.internal.ui.helper.CompileSourceHelper;
import com.ibm.team.build.internal.java.ui.JdtWorkspaceHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.jface.tooltip.TooltipSupport;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;

public class CompileDetailBlock {

    /**
     * Column 0 holds the formatted line number and column 1 the message text, as filled in
     * showComplexDetails.
     */
    private static final int NUMBER_OF_COLUMNS = 2;

    /**
     * Read by the background job when it runs, not when it is scheduled, so a later
     * setDetailProvider call changes what an already scheduled job fetches.
     */
    private ICompileDetailProvider fProvider;
    private boolean fShowErrors;

    protected FormEditor fEditor;

    protected PageBook fPageBook;

    protected Page fSimplePage;

    protected Page fComplexPage;

    protected Control fSimpleDetailsControl;

    protected Control fComplexDetailsControl;

    protected Tree fTree;

    protected TreeViewer fTreeViewer;

    protected Text fText;

    public Composite createContents(Composite parent, final FormToolkit toolkit, final FormEditor editor) {
        // showPage on the PageBook swaps which of the two stacked page controls is visible; the
        // PageBook is the block's root control.
        fPageBook = new PageBook(parent, SWT.NONE);
        fEditor = editor;

        // pagebook fills up complete composite
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fPageBook);

        // initialize simple page (text control)
        fSimplePage = new Page() {
            public void createControl(Composite innerParent) {
                createSimpleDetailsControl(innerParent, toolkit);
            }

            public Control getControl() {
                return fSimpleDetailsControl;
            }

            public void setFocus() {

            }
        };
        // Called directly with the PageBook as parent so both controls exist before any details
        // arrive; getControl returns the field set by the create method.
        fSimplePage.createControl(fPageBook);

        // initialize complex page (tree with description and line number)
        fComplexPage = new Page() {
            public void createControl(Composite innerParent) {
                createComplexDetailsControl(innerParent, toolkit);
            }

            public Control getControl() {
                return fComplexDetailsControl;
            }

            public void setFocus() {

            }
        };
        fComplexPage.createControl(fPageBook);

        return fPageBook;
    }

    /**
     * The composite stored in fSimpleDetailsControl is the key showSimplePage passes to the
     * PageBook, so the text is shown through its parent.
     */
    protected void createSimpleDetailsControl(Composite parent, FormToolkit toolkit) {
        Composite composite = toolkit.createComposite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        fText = toolkit.createText(composite, "", SWT.MULTI | SWT.BORDER | //$NON-NLS-1$
                SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);

        GridData gridData = new GridData(GridData.FILL_BOTH);
        fText.setLayoutData(gridData);
        // Uses the JFace text font, the one text editors use, for the raw detail string.
        fText.setFont(JFaceResources.getTextFont());

        fSimpleDetailsControl = composite;
    }

    protected void createComplexDetailsControl(Composite parent, FormToolkit toolkit) {
        Composite composite = toolkit.createComposite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // MULTI lets several rows be selected for copying; FULL_SELECTION highlights the whole row
        // rather than only the first cell.
        fTree = toolkit.createTree(composite, SWT.MULTI | SWT.FULL_SELECTION);
        fTree.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Columns get no header text or width here; their widths come from pack after rows are
        // added.
        for (int i = 0; i < NUMBER_OF_COLUMNS; i++) {
            TreeColumn column = new TreeColumn(fTree, SWT.NONE, i);
            column.setResizable(true);
        }

        // No content provider is set, so rows are TreeItems built in showComplexDetails, and the
        // viewer reports each item's data, an ICompileProblem, as the selected element.
        fTreeViewer = new TreeViewer(fTree);
        fTreeViewer.addDoubleClickListener(getDoubleClickListener());
        // Needs fTreeViewer and fEditor, so it must follow the viewer's creation and the editor
        // assignment in createContents.
        createContextMenu();
        addTooltipSupport();

        fComplexDetailsControl = composite;
    }

    protected TooltipSupport addTooltipSupport() {
        // For a problem element whose tooltip has focus, a 500 by 40 preferred focus size is set
        // before the inherited markup is returned.
        return new TooltipSupport(fTree, true, false) {
            protected String getMarkup(Object element, boolean isFocus) {
                String markup = super.getMarkup(element, isFocus);
                if ((element instanceof ICompileProblem) && isFocus) {
                    this.setPreferredFocusSize(new Point(500, 40));
                }
                return markup;
            }
        };
    }

    /**
     * Create a double-click listener.
     * @return an <code>IDoubleClickListener</code>.
     */
    protected IDoubleClickListener getDoubleClickListener() {
        // Only the first element of a multi-row selection is opened.
        return new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                openCompileProblem((ICompileProblem) selection.getFirstElement());
            }
        };
    }

    /**
     * Create a popup menu for this viewer, and register it to be extended by other
     * plug-ins.
     */
    protected void createContextMenu() {
        MenuManager mgr = new MenuManager();
        // The menu is emptied each time it opens, so the listener rebuilds it on every show.
        mgr.setRemoveAllWhenShown(true);
        mgr.addMenuListener(getMenuListener());
        Menu menu = mgr.createContextMenu(fTreeViewer.getControl());
        fTreeViewer.getControl().setMenu(menu);
        // register the context menu for extension
        fEditor.getEditorSite().registerContextMenu(mgr, fTreeViewer);
    }

    /**
     * Create an <code>IMenuListener</code>
     * @return an <code>IMenuListener</code>
     */
    protected IMenuListener getMenuListener() {
        return new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                // A fresh Copy retarget action is built on every show; partActivated ties it to
                // the editor so it uses the copy handler the editor provides.
                ActionFactory.IWorkbenchAction copyAction = ActionFactory.COPY.create(fEditor.getEditorSite()
                        .getWorkbenchWindow());
                copyAction.setEnabled(true);
                if (copyAction instanceof RetargetAction) {
                    ((RetargetAction) copyAction).partActivated(fEditor);
                }
                manager.add(copyAction);
                manager.add(new GroupMarker("additions")); //$NON-NLS-1$
            }
        };
    }

    /**
     * Turns the problem's compile source into a fully qualified type name and asks the JDT helper
     * to open it at the problem's line, returning the helper's result.
     */
    protected boolean openCompileProblem(ICompileProblem compileProblem) {
        String fullTypeName = CompileSourceHelper.getFullyQualifiedTypeName(compileProblem.getCompileSource());
        return JdtWorkspaceHelper.openJavaSourceFile(fullTypeName, compileProblem.getLineNumber(), fEditor.getEditorSite());
    }

    public void setDetailProvider(ICompileDetailProvider provider, boolean showErrors) {
        // Same provider instance and same flag means nothing reloads; switching only between
        // errors and warnings still starts a new job.
        if (provider == fProvider && fShowErrors == showErrors) {
            // nothing to do
            return;
        }

        fProvider = provider;
        fShowErrors = showErrors;

        // A null provider hides the block without starting a job.
        if (provider == null) {
            setVisible(false);
        } else {
            updateDetailsAsync();
        }
    }

    protected void updateDetailsAsync() {
        TeamBuildJob job = new TeamBuildJob(Messages.CompileDetailBlock_RETRIEVING_PROBLEM_DETAILS, true) {

            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                final boolean complexDetails = fProvider instanceof IComplexCompileDetailProvider;
                // One-element arrays let the final Runnable read values set here; only one gets
                // filled, so problems stays null for a simple provider and details stays empty for
                // a complex one.
                final ICompileProblem[][] problems = new ICompileProblem[1][];
                final String[] details = new String[1];
                details[0] = ""; //$NON-NLS-1$
                if (complexDetails) {
                    IComplexCompileDetailProvider complexProvider = (IComplexCompileDetailProvider) fProvider;
                    problems[0] = fShowErrors ? complexProvider.getErrors(monitor) : complexProvider.getWarnings(monitor);
                } else {
                    details[0] = fShowErrors ? fProvider.getErrorDetails(monitor) : fProvider.getWarningDetails(monitor);
                }

                // SWT widgets may be touched only on the UI thread, so the result is handed over
                // with asyncExec and the job returns at once.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        handleShowDetailsAsync(complexDetails, problems[0], details[0]);
                    }
                });

                return Status.OK_STATUS;
            }

            @Override
            protected void jobFinished(IStatus status) {
                // On an ERROR status the block is hidden on the UI thread instead of keeping the
                // previous details.
                if (status.getSeverity() == IStatus.ERROR) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            setVisible(false);
                        }
                    });
                }
            }
        };

        scheduleJob(job);
    }

    /**
     * Kept as a separate protected method so a subclass can replace how the job is scheduled.
     */
    protected void scheduleJob(TeamBuildJob job) {
        job.schedule();
    }

    protected void handleShowDetailsAsync(boolean complex, ICompileProblem[] problems, String details) {
        // The editor may close between scheduling and this callback; the disposed check keeps the
        // code from touching destroyed widgets.
        if (!fPageBook.isDisposed()) {
            if (complex) {
                showComplexDetails(problems);
            } else {
                showSimpleDetails(details);
            }
        }
    }

    protected void showSimpleDetails(String problemString) {
        // Null or an empty string hides the block; any other text replaces the previous contents
        // and brings the text page forward.
        if (problemString != null && problemString.length() > 0) {
            fText.setText(problemString);
            showSimplePage();
            setVisible(true);
        } else {
            setVisible(false);
        }
    }

    protected void showComplexDetails(ICompileProblem[] problems) {
        // Old rows are disposed first so repeated loads do not pile up.
        cleanupTree();

        ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
        Image image = fShowErrors ? sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK) : sharedImages
                .getImage(ISharedImages.IMG_OBJS_WARN_TSK);

        // With no problems the tree is left empty, but the page and visibility stay as they were.
        if (problems == null || problems.length == 0) {
            return;
        } else {
            for (int i = 0; i < problems.length; i++) {
                ICompileProblem problem = problems[i];
                TreeItem treeItem = new TreeItem(fTree, SWT.NONE);
                treeItem.setImage(image);
                String lineNumber = NLS.bind(Messages.CompileDetailBlock_LINE_NUMBER, Integer.valueOf(problem.getLineNumber()));
                treeItem.setText(0, lineNumber);
                treeItem.setText(1, problem.getMessageText());
                // Storing the problem as item data is what makes double-click and tooltips receive
                // ICompileProblem objects.
                treeItem.setData(problem);
            }

            // pack columns to fit their content
            for (int i = 0; i < 2; i++) {
                // Packing after the rows exist sizes each column to its widest entry.
                fTree.getColumn(i).pack();
            }

            // The tree page is brought forward before the block is made visible, so the old page
            // is not shown first.
            showComplexPage();
            setVisible(true);
        }
    }

    protected void showSimplePage() {
        fPageBook.showPage(fSimpleDetailsControl);
    }

    protected void showComplexPage() {
        fPageBook.showPage(fComplexDetailsControl);
    }

    /**
     * Hides or shows the whole PageBook, whichever page is current.
     */
    protected void setVisible(boolean visible) {
        fPageBook.setVisible(visible);
    }

    private void cleanupTree() {
        // Disposing an item also removes it from the tree.
        for (TreeItem item : fTree.getItems()) {
            item.dispose();
        }
    }
}
