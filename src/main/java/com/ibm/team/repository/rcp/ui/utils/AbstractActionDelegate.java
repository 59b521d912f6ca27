package com.ibm.team.repository.rcp.ui.utils;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.openactions.IWorkbenchRunnable;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Provides a base class implementation which implements the various Eclipse UI
 * APIs for actions and wizards. Subclasses should implement the method {@link #run(Shell, IWorkbenchPage, IStructuredSelection)} 
 * with their contributed behavior.
 * <p>
 * This implementation is suitable for assigning to Eclipse ui extension points such as
 * <i>org.eclipse.ui.actionSets</i>, <i>org.eclipse.ui.viewActions</i>, and
 * <i>org.eclipse.ui.editorActions</i>. This implementation is also suitable
 * for use in wizard implementations.
 * </p>
 * <p>
 * Subclasses should not override the methods declared to be <i>final</i>. Others may be
 * overridden where appropriate.
 * </p>
 * 
 */
public abstract class AbstractActionDelegate implements IObjectActionDelegate,
        IWorkbenchWindowActionDelegate, IViewActionDelegate,
        IEditorActionDelegate, IWorkbenchRunnable, INewWizard {

    // The current workbench part the action is bound to. Null if the action is
    // contributed to the workbench window.
    private IWorkbenchPart part;

    // The current selection the action is bound to.
    private ISelection selection;

    // The current window the action is bound to. Null if the action is
    // contributed to a part.
    private IWorkbenchWindow window;

    // The workbench reference provided by the #init(IWorkbench, IStructuredSelection) method.
    private IWorkbench workbench;

    // The current action that is invoking this delegate.
    private IAction action;

    // The current context for this action which contains the shell and page it is bound to.
    private UIContext context;

    /**
     * Runs the subclass action with the shell, page and selection resolved at call time, inside
     * the realm set up by run(IAction).
     */
    private Runnable realmRunnable = new Runnable() {
        public void run() {
            UIContext context = getContext();
            AbstractActionDelegate.this.run(
                    context.getShell(),
                    context.getPage(),
                    getStructuredSelection()
                    );
        }
    };

    /**
     * Returns the current selection bound to this delegate.
     * 
     * @return an empty <code>IStructuredSelection</code> if the selection is null
     * or not a structured selection. Otherwise an
     * <code>IStructuredSelection</code> with the elements of the current selection.
     */
    protected IStructuredSelection getStructuredSelection() {
        // Resolution order: a structured selection, then the adapted editor input for editor
        // parts, otherwise the empty selection. Null is never returned.
        if (selection instanceof IStructuredSelection) {
            return (IStructuredSelection) selection;
        } else if (part != null && part instanceof IEditorPart) {
            // A contributed editor action that doesn't provide a selection,
            // try adapting the editor input.
            IEditorPart editorPart = (IEditorPart) part;
            // A null from adaptEditorInput falls through to the empty selection.
            Object o = adaptEditorInput(editorPart.getEditorInput());
            if (o != null) {
                return new StructuredSelection(o);
            }
        }
        return StructuredSelection.EMPTY;

    }

    /**
     * Called from the <code>getStructuredSelection()</code> method
     * if the current part is an editor and the selection is not a structured
     * selection. Intended to provide some support for editor contributed
     * actions.
     * 
     * @param input The editor's input.
     * @return An object based on the editor input which may or may not be of interest for the contributed
     * action. The default implementation returns null.
     */
    protected Object adaptEditorInput(IEditorInput input) {
        return null;
    }

    /**
     * Called by the Eclipse UI framework when this action delegate is
     * contributed to a menu or coolbar. You should not need to invoke this method yourself.
     * 
     * @param window
     */
    public final void init(IWorkbenchWindow window) {
        // A window contribution clears the part, so getContext takes the window path.
        this.window = window;
        this.part = null;
    }

    /**
     * Called by the Eclipse UI framework when this action delegate is invoked
     * from a view. You should not need to invoke this method yourself.
     * 
     * @param action
     * @param targetPart
     */
    public final void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // The cached context belongs to the previous part, so it is dropped before rebinding.
        this.context = null; // Context cache may be wrong at this point.
        this.action = action;
        this.part = targetPart;
        this.window = null;
    }

    /*
     * Required by IEditorActionDelegate.
     */
    public final void setActiveEditor(IAction action, IEditorPart targetEditor) {
        setActivePart(action, targetEditor);
    }

    /**
     * Invoked by the UI when the action is pressed. The current implementation
     * sets up the realm of the current display and then
     * delegates to the
     * {@link #run(Shell, IWorkbenchPage, IStructuredSelection)} with the
     * current elements.
     * 
     * @param action The action the was pressed and requested to be run.
     */
    public final void run(IAction action) {
        this.action = action;
        // Display.getCurrent() is only non-null on the UI thread, so this must be invoked there.
        // The realm becomes the default only for the duration of the runnable.
        Realm.runWithDefault(DisplayRealm.getRealm(Display.getCurrent()), realmRunnable);
    }

    /**
     * Gets an operation runner suitable for the current UI context.
     * 
     * @return the user operation runner of the current context.
     */
    protected final IOperationRunner getOperationRunner() {
        return getContext().getUserOperationRunner();
    }

    /**
     * Gets the context that is associated with this action. Derived from the
     * workbench window plus page for a contributed window or may be the part
     * and display and associated elements if a part was specified via one of
     * the methods used to identify the part.
     * 
     * @return The current context for this action delegate.
     */
    protected final UIContext getContext() {
        // The context is resolved lazily and cached. A part context wins; otherwise the bound
        // window, then the active window, then the first open window. Whichever window is chosen
        // is stored back into the field.
        if (context == null) {
            if (part != null) {
                // The part context takes its name from getName(), which subclasses may override.
                // The page context below uses computeActionName() directly.
                context = UIContext.createPartContext(part, getName());
            } else {
                if (window == null) {
                    // Try the active workbench window.
                    window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    if (window == null) {
                        // Grab the first one.
                        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
                        if (windows.length > 0) {
                            window = windows[0];
                        }
                    }
                }
                if (window != null) {
                    IWorkbenchPage activePage = window.getActivePage();
                    // A window with no active page yields no context.
                    if (activePage != null) {
                        context = UIContext.createPageContext(window.getShell(),
                                activePage, computeActionName());
                    }
                }
            }
        }
        // Reached when there is no part and no window with an active page.
        if (context == null) {
            // This is an error.
            throw new IllegalStateException("This action was not initialized properly"); //$NON-NLS-1$
        }

        return context;
    }

    /*
     * Gets the name for the current action based on its text label.
     */
    private String computeActionName() {
        // Falls back to a generic message when there is no action or it has no text.
        if (action != null && action.getText() != null) {
            return SWTUtil.filterMnemonics(action.getText());
        } else {
            return Messages.AbstractActionDelegate_1;
        }
    }

    /**
     * Subclasses should implement this method to provide the behavior of the action.
     * 
     * @param shell The shell that was either directly associated with this action, or is the active shell
     * from the page test.
     * @param page The page that was either directly associated with this action or is the active page for the 
     * provided shell.
     * @param structuredSelection The selection as previously set.
     */
    public abstract void run(Shell shell, IWorkbenchPage page,
            IStructuredSelection structuredSelection);

    /*
     * This method can be used by subclasses to return the part that this action
     * was bound to. Null may be returned if the action is contributed to the
     * workbench window.
     * 
     * @return The current part, if the action was bound to a part. Otherwise
     * null if the action is from the workbench.
     */
    public IWorkbenchPart getPart() {
        return part;
    }

    /*
     * Selection changed is basically the central point for all actions. Whenever any value
     * used by the action is changed, it calls here to results requiring updating.
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // getStructuredSelection reads this field, so overrides that skip this method leave the
        // selection stale.
        this.selection = selection;
        this.action = action;
    }

    /*
     * Nothing to clean up.
     */
    public final void dispose() {
    }

    /*
     * Same as #init(IWorkbenchPart) below.
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        init((IWorkbenchPart) view);
    }

    /*
     * Binds this delegate to the given part and drops the cached context.
     */
    public void init(IWorkbenchPart part) {
        // Unlike the window init, this also drops the cached context.
        this.part = part;
        this.window = null;
        this.context = null;
    }
    
    /**
     * Runs the action delegate without assigning it to a workbench page. This method
     * instantiates the delegate and invokes the {@link #run(Shell, IWorkbenchPage, IStructuredSelection)}
     * method with the shell and page of the given context. If the delegate does not enable
     * its action for the given selection, an error message is shown instead.
     * @param actionDelegate The class of the implementation class of the delegate.
     * @param context The context providing the shell and page.
     * @param selection The initial selection for the delegate.
     */
	public static void execute(Class actionDelegate, UIContext context, IStructuredSelection selection) {
		try {
			// Requires an accessible no-argument constructor. Instantiation failures are logged
			// and swallowed, while the wrong type throws IllegalArgumentException to the caller.
			Object newObject = actionDelegate.newInstance();
			if (!(newObject instanceof AbstractActionDelegate)) {
				throw new IllegalArgumentException(NLS.bind("The given class must be an instance of {0}", 
						AbstractActionDelegate.class.getName()));
			}
			AbstractActionDelegate oad = (AbstractActionDelegate) newObject;
            // Test the enablement flag.
            Action tempAction = new Action() {};
            // A new JFace Action starts enabled, so execution is blocked only when the subclass's
            // selectionChanged disables it.
            oad.selectionChanged(tempAction, selection);
            if (tempAction.isEnabled() == false) {
                MessageDialogFactory.showMessage(context.getShell(),
                        4, Messages.AbstractActionDelegate_2,
                        Messages.AbstractActionDelegate_3);
                return;
            }
            // The injected context makes getContext and getOperationRunner use it rather than
            // resolving one from the workbench.
            oad.setContext(context);
            oad.run(context.getShell(), context.getPage(), selection);
		} catch (IllegalAccessException e) {
			StatusUtil.log(AbstractActionDelegate.class, e);
		} catch (InstantiationException e) {
			StatusUtil.log(AbstractActionDelegate.class, e);
		}
	}
    
    private void setContext(UIContext context) {
    	this.context = context;
    }

    /*
     * Gets the name of the current action or a suitable name if it is based
     * on a workbench action.
     */
    protected String getName() {
        return computeActionName();
    }
    
    //
    // The following methods are provided to support INewWizard when used
    // in a Workbench Action Set. Right now the implementation lacks the
    // the ability to supply pages so it is not currently sensible to use
    // multi-page wizards.
    //

    /**
     * Stores the workbench and the selection used when the wizard finishes.
     */
    public final void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        // The stored selection is what performFinish passes to run.
        this.selection = selection; // The selection is used.
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    public final boolean performFinish() {
        // Uses whatever window is active at finish time. Returning false when there is no active
        // window or page keeps the wizard open.
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (window != null) {
            IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                run(window.getShell(), page, getStructuredSelection());
                return true;
            }
        }
        return false;
    }

    // Stub wizard methods for the above to handle missing Wizard implementation.

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    public final void addPages() {
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#canFinish()
     */
    public final boolean canFinish() {
        // With no pages, the wizard can always finish.
        return true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#createPageControls(org.eclipse.swt.widgets.Composite)
     */
    public final void createPageControls(Composite pageContainer) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getContainer()
     */
    public final IWizardContainer getContainer() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getDefaultPageImage()
     */
    public final Image getDefaultPageImage() {
        // Reuses the standard JFace wizard banner image from the image registry.
        return JFaceResources
                .getImage("org.eclipse.jface.wizard.Wizard.pageImage"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getDialogSettings()
     */
    public final IDialogSettings getDialogSettings() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
     */
    public final IWizardPage getNextPage(IWizardPage page) {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getPage(java.lang.String)
     */
    public final IWizardPage getPage(String pageName) {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getPageCount()
     */
    public final int getPageCount() {
        return 0;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getPages()
     */
    public final IWizardPage[] getPages() {
        return new IWizardPage[0];
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getPreviousPage(org.eclipse.jface.wizard.IWizardPage)
     */
    public final IWizardPage getPreviousPage(IWizardPage page) {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getStartingPage()
     */
    public final IWizardPage getStartingPage() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getTitleBarColor()
     */
    public final RGB getTitleBarColor() {
        return new RGB(0, 0, 0);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getWindowTitle()
     */
    public final String getWindowTitle() {
        return ""; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#isHelpAvailable()
     */
    public final boolean isHelpAvailable() {
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#needsPreviousAndNextButtons()
     */
    public final boolean needsPreviousAndNextButtons() {
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#needsProgressMonitor()
     */
    public final boolean needsProgressMonitor() {
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#performCancel()
     */
    public final boolean performCancel() {
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#setContainer(org.eclipse.jface.wizard.IWizardContainer)
     */
    public final void setContainer(IWizardContainer wizardContainer) {
    }
}
