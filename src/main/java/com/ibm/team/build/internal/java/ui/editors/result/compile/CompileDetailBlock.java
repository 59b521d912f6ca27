/*
 * Shows the errors or warnings of a build result in a page book that holds two pages, a read-only
 * text page and a two-column problem tree, and fills whichever page fits the current
 * ICompileDetailProvider. setDetailProvider starts a background job that asks the provider for
 * either a problem array (complex providers) or a detail string (all others). The job then passes
 * the result to the UI thread, which picks the page and shows or hides the book. createContents
 * must run before setDetailProvider, because the UI callback uses fPageBook, fText and fTree.
 * Opening a problem in the tree opens its source file at the problem's line.
 */
package com.ibm.team.build.internal.java.ui.editors.result.compile;

import com.ibm.team.build.common.model.ICompileProblem;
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
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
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
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;

/**
 * A block that displays the details for errors or warnings from team build
 * logs.
 * <p>
 * This class is intended to be used inside a Build Result Editor.
 * </p>
 * 
 */
@SuppressWarnings("restriction")
public class CompileDetailBlock {

    /**
     * Column 0 holds the formatted line number and column 1 the message text. Column creation,
     * filling and packing all loop over this count.
     */
    private static final int NUMBER_OF_COLUMNS = 2;

    /**
     * The provider and the fShowErrors flag are read from the fields when the job runs, not copied
     * when it is scheduled, so a later setDetailProvider call changes what a pending job fetches.
     */
    private ICompileDetailProvider fProvider;
    private boolean fShowErrors;
    protected FormEditor fEditor;
    protected PageBook fPageBook;

    protected Page fSimplePage;
    protected Page fComplexPage;

    /* Simple page widgets */
    protected Control fSimpleDetailsControl;

    /* Complex page widgets */
    protected Control fComplexDetailsControl;
    protected Tree fTree;
    protected TreeViewer fTreeViewer;

    /* Simple page widgets */
    protected Text fText;

    /**
     * Build the Log details block.
     * 
     * @param parent
     *            Parent Composite
     * @param editor
     *            the Formeditor that we're creating a details block for
     * @return The Composite created
     */
    public Composite createContents(Composite parent, final FormToolkit toolkit, FormEditor editor) {
        // Add the Page book
        fPageBook = new PageBook(parent, SWT.NONE);
        // fEditor must be set before the complex page is built, because building it registers the
        // context menu with the editor site.
        fEditor = editor;
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fPageBook);

        // Each Page is an anonymous wrapper whose control is the composite built by the matching
        // create method. The page book switches pages by that control.
        fSimplePage = new Page() {
            public void createControl(Composite parent) {
                createSimpleDetailsControl(parent, toolkit);
            }

            public Control getControl() {
                return fSimpleDetailsControl;
            }

            public void setFocus() {
            }
        };
        // Both pages are created at once, so either one can be shown later without any lazy setup.
        fSimplePage.createControl(fPageBook);

        fComplexPage = new Page() {
            public void createControl(Composite parent) {
                createComplexDetailsControl(parent, toolkit);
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
     * Create the contents of the details block
     * 
     * @param parent
     * @param toolkit
     */
    protected void createSimpleDetailsControl(Composite parent, final FormToolkit toolkit) {
        // Create the Composite
        final Composite composite = toolkit.createComposite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Create the details Text control
        fText = toolkit.createText(composite, "", SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        GridData textGridData = new GridData(GridData.FILL_BOTH);
        fText.setLayoutData(textGridData);
        // Uses the JFace text font for the detail text instead of the form's default font.
        fText.setFont(JFaceResources.getTextFont());
        fSimpleDetailsControl = composite;
    }

    protected void createComplexDetailsControl(Composite parent, final FormToolkit toolkit) {
        // Create the Composite
        final Composite composite = toolkit.createComposite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Create the problems tree
        fTree = toolkit.createTree(composite, SWT.MULTI | SWT.FULL_SELECTION);
        fTree.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Set up the columns
        for (int j = 0; j < NUMBER_OF_COLUMNS; j++) {
            TreeColumn newColumn = new TreeColumn(fTree, SWT.NONE, j);
            newColumn.setResizable(true);
        }

        // Set up the view
        fTreeViewer = new TreeViewer(fTree);
        // Opening a row in the tree opens the problem's source through openCompileProblem.
        fTreeViewer.addOpenListener(getOpenListener());
        // Needs fTreeViewer, so it must run after the viewer is created on the line above.
        createContextMenu();
        addTooltipSupport();
        fComplexDetailsControl = composite;
    }

    protected TooltipSupport addTooltipSupport() {
        // Tooltip support for the problem tree. When a compile problem's tooltip has focus, its
        // preferred size is set to 500 by 40 before the markup is returned.
        return new TooltipSupport(fTree, true, false) {

            /*
             * (non-Javadoc)
             * 
             * @see
             * com.ibm.team.jface.tooltip.TooltipSupport#getMarkup(java.lang
             * .Object, boolean)
             */
            protected String getMarkup(Object element, boolean isFocus) {
                String markup = super.getMarkup(element, isFocus);
                if (element instanceof ICompileProblem && isFocus) {
                    setPreferredFocusSize(new Point(500, 40));
                }
                return markup;
            }
        };
    }

    protected IOpenListener getOpenListener() {
        return new IOpenListener() {
            public void open(OpenEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                // The tree allows several rows to be selected, but only the first selected problem
                // is opened.
                CompileDetailBlock.this.openCompileProblem((ICompileProblem) selection.getFirstElement());
            }
        };
    }

    protected void createContextMenu() {
        final MenuManager mgr = new MenuManager();
        // With remove-all-when-shown set, the listener rebuilds the menu from scratch each time
        // the menu opens.
        mgr.setRemoveAllWhenShown(true);
        mgr.addMenuListener(getMenuListener());

        Menu menu = mgr.createContextMenu(fTreeViewer.getControl());
        fTreeViewer.getControl().setMenu(menu);
        // Registering the menu with the editor site lets other contributions add items to it under
        // the additions group.
        fEditor.getEditorSite().registerContextMenu(mgr, fTreeViewer);
    }

    protected IMenuListener getMenuListener() {
        return new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {

                // Add Copy command
                ActionFactory.IWorkbenchAction copyAction = ActionFactory.COPY.create(fEditor.getEditorSite().getWorkbenchWindow());
                // The copy action is enabled on every showing, and as a RetargetAction it is
                // activated for the editor so that copy goes to the editor's handler.
                copyAction.setEnabled(true);
                if (copyAction instanceof RetargetAction) {
                    ((RetargetAction) copyAction).partActivated(fEditor);
                }
                manager.add(copyAction);
                // The additions marker gives contributed actions a place to appear below Copy.
                manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
            }
        };
    }

    /**
     * Open a compile problem
     * 
     * @param compileProblem
     * @return true if the file was opened, false otherwise.
     */
    protected boolean openCompileProblem(ICompileProblem compileProblem) {
        // Returns whatever the helper reports, using the problem's compile source and line number
        // in the editor's site.
        return JdtWorkspaceHelper.openSourceFile(compileProblem.getCompileSource(), compileProblem.getLineNumber(), fEditor.getEditorSite());
    }

    /**
     * Sets the input for the details block
     * 
     * @param provider
     * @param showErrors
     */
    public void setDetailProvider(ICompileDetailProvider provider, boolean showErrors) {
        // Returns early when the same provider instance (by identity) and the same error or
        // warning flag are passed again, so nothing is fetched a second time.
        if (provider == fProvider && fShowErrors == showErrors)
            return;

        fProvider = provider;
        fShowErrors = showErrors;
        // A null provider hides the whole page book rather than clearing its pages.
        if (provider == null) {
            setVisible(false);
        } else {
            updateDetailsAsync();
        }
    }

    protected void updateDetailsAsync() {
        TeamBuildJob job = new TeamBuildJob(Messages.CompileDetailBlock_RETRIEVING_PROBLEM_DETAILS, true) {
            protected IStatus runProtected(final IProgressMonitor monitor) throws Exception {
                // Any provider that implements the complex interface is asked for problem objects.
                // All other providers are asked for a plain detail string.
                final boolean complexDetails = fProvider instanceof IComplexCompileDetailProvider;
                // Single-slot holders that the Runnable can capture. The branch not taken leaves
                // the problems slot null or the details slot an empty string.
                final ICompileProblem[][] problems = new ICompileProblem[1][];
                final String[] details = new String[] { "" }; //$NON-NLS-1$
                if (complexDetails) {
                    IComplexCompileDetailProvider cdp = (IComplexCompileDetailProvider) fProvider;
                    problems[0] = fShowErrors ? cdp.getErrors(monitor) : cdp.getWarnings(monitor);
                } else {
                    details[0] = fShowErrors ? fProvider.getErrorDetails(monitor) : fProvider.getWarningDetails(monitor);
                }
                final Display display = Display.getDefault();
                // The provider calls run on the job's thread, but widgets may only be changed on
                // the UI thread, so the result is handed over through asyncExec.
                display.asyncExec(new Runnable() {
                    public void run() {
                        handleShowDetailsAsync(complexDetails, problems[0], details[0]);
                    }
                });
                return Status.OK_STATUS;
            }

            // When the job ends with an ERROR status, the page book is hidden on the UI thread.
            // Other statuses leave the display to the Runnable above.
            protected void jobFinished(IStatus status) {
                if (status.getSeverity() == IStatus.ERROR) {
                    final Display display = Display.getDefault();
                    display.asyncExec(new Runnable() {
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
     * Schedule the detail retrieval job
     * 
     * @param job
     */
    protected void scheduleJob(final TeamBuildJob job) {
        job.schedule();
    }

    /**
     * Async handling of showing the details
     * 
     * @param complexDetails
     *            whether it is a complex detail or not
     * @param problems
     *            Array of problems if complexDetails
     * @param details
     *            String of detail if not complex details
     * 
     */
    protected void handleShowDetailsAsync(boolean complexDetails, ICompileProblem[] problems, String details) {
        // The editor may have closed while the job ran, so a disposed page book is skipped and
        // nothing is touched.
        if (!fPageBook.isDisposed()) {

            if (complexDetails) {
                showComplexDetails(problems);
            } else {
                showSimpleDetails(details);
            }

        }
    }

    /**
     * Show the simple details
     * 
     * @param problemString
     */
    protected void showSimpleDetails(String problemString) {
        // A null or empty string hides the book. Otherwise the text replaces the previous text,
        // and the simple page is shown.
        if (problemString != null && problemString.length() > 0) {
            fText.setText(problemString);
            showSimplePage();
            setVisible(true);
        } else {
            setVisible(false);
        }
    }

    /**
     * Show the complex details
     * 
     * @param compileProblems
     */
    protected void showComplexDetails(ICompileProblem[] compileProblems) {
        // purge the current data
        cleanupTree();

        // The same icon goes on every row, an error icon or a warning icon depending on
        // fShowErrors.
        ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
        final Image image = fShowErrors ? sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK) : sharedImages
                .getImage(ISharedImages.IMG_OBJS_WARN_TSK);

        // Null or empty input returns after the tree has been cleared, and the current page and
        // visibility stay as they were.
        if (compileProblems == null || compileProblems.length == 0) {
            return;
        }

        for (int i = 0; i < compileProblems.length; i++) {
            ICompileProblem compileProblem = compileProblems[i];
            TreeItem treeItem = new TreeItem(fTree, SWT.NONE);
            treeItem.setImage(image);
            // The line number is formatted through a localized message for column 0.
            String lineNumber = NLS.bind(Messages.CompileDetailBlock_LINE_NUMBER, Integer.valueOf(compileProblem.getLineNumber()));
            treeItem.setText(0, lineNumber);
            treeItem.setText(1, compileProblem.getMessageText());
            // The viewer builds its selection from item data, so the open listener receives this
            // ICompileProblem.
            treeItem.setData(compileProblem);
        }
        for (int j = 0; j < NUMBER_OF_COLUMNS; j++) {
            // Packing runs after all rows exist, so each column fits its widest cell.
            fTree.getColumn(j).pack();
        }
        showComplexPage();
        setVisible(true);
    }

    protected void showSimplePage() {
        fPageBook.showPage(fSimpleDetailsControl);
    }

    protected void showComplexPage() {
        fPageBook.showPage(fComplexDetailsControl);
    }

    protected void setVisible(boolean visible) {
        fPageBook.setVisible(visible);
    }

    /**
     * Clean up old items in the tree
     */
    private void cleanupTree() {
        // cleanup old problems if any
        for (TreeItem treeItem : fTree.getItems()) {
            // Disposing the items empties the tree before the new rows are added.
            treeItem.dispose();
        }
    }
}
