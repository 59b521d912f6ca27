package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Static helpers that open dialogs on the UI thread from any thread. It also offers component
 * context selection and a mnemonic focus helper for labels.
 */
public final class DialogUtil {

    private DialogUtil() { }
    
    /**
     * Only local contexts are offered. With exactly one local context it is returned without a
     * dialog. With none, the dialog opens and shows the empty-list message. Returns null on
     * cancel.
     */
    public static IComponentSyncContext selectContext(Shell shell, IComponentSyncModel  model) {
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        // Filter out context for other components
        List localContexts = new ArrayList();
        for (int i = 0; i < contexts.length; i++) {
            IComponentSyncContext context = contexts[i];
            if (context.isLocal())
            localContexts.add(context);
        }
        // If only one, return it
        if (localContexts.size() == 1)
            return (IComponentSyncContext)localContexts.get(0);
        // Otherwise, ask
        IComponentSyncContext[] localContextsArray = (IComponentSyncContext[])localContexts.toArray(new IComponentSyncContext[localContexts.size()]);
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new ComponentContextLabelProvider());
        dialog.setBlockOnOpen(true);
        dialog.setMultipleSelection(false);
        dialog.setSize(60, 15);
        dialog.setEmptyListMessage(Messages.DialogUtil_NoComponentsDefinedMessage); 
        dialog.setMessage(Messages.DialogUtil_SelectComponentMessage);
        dialog.setTitle(Messages.DialogUtil_SelectComponentTitle);
        // Sort the component contexts
        sort(localContextsArray);
        dialog.setElements(localContextsArray);
        int result = dialog.open();
        // Multiple selection is off, so after OK the result holds exactly the chosen context.
        return result == Window.OK ? (IComponentSyncContext)dialog.getResult()[0] : null;
        
    }
    
    private static class ComponentContextLabelProvider extends TypeLabelProvider {
        
        /**
         * Both images are fetched once per provider instance and reused for every element.
         */
        private Image loadedImage = getImage(ImagePool.COMPONENT);
        private Image unloadedImage = getImage(ImagePool.COMPONENT_UNLOADED);
            
        @Override
        public void updateLabel(ViewerLabel label, Object element) {
            IComponentSyncContext context = (IComponentSyncContext) element;
            String name = getName(context);
            IBaseline basis = context.getLocalBaseline();
            if (basis != null){
                label.setText(NLS.bind(Messages.DialogUtil_componentWithBaselineDecoration, name, BaselineWrapper.getLabel(basis)));
            } else {
                label.setText(name);
            }
            label.setImage(isLoaded(context) ? loadedImage : unloadedImage);
        }
    }
    
    
    /**
     * A disposed context yields an empty name instead of its component name.
     */
    private static String getName(IComponentSyncContext context) {
        if (context.isDisposed())
            return ""; //$NON-NLS-1$
        return context.getComponent().getName();
    }
    
    /**
     * A context counts as loaded only if it has an outgoing workspace connection and the local
     * manager shares its component in that resolved workspace.
     */
    private static boolean isLoaded(IComponentSyncContext context) {
        ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
        IWorkspaceConnection connection = context.getOutgoingTeamPlace();
        if (connection != null && mgr.isShared(connection.getResolvedWorkspace(), context.getComponent()))
            return true;
        return false;
    }

    
    /**
     * Sorts in place by component name, ignoring case. Disposed contexts have empty names and
     * therefore sort first.
     */
    public static void sort(IComponentSyncContext[] contexts) {
        Arrays.sort(contexts, new Comparator() {
            public int compare(Object o1, Object o2) {
                String n1 = getName((IComponentSyncContext)o1);
                String n2 = getName((IComponentSyncContext)o2);
                return n1.compareToIgnoreCase(n2);
            }
        });
    }

    public static boolean openConfirm(final Shell parent, final String title, final String message, boolean defaultIsOK) {
        return openConfirm(parent, title, message, MessageDialog.QUESTION, defaultIsOK);
    }


    /**
     * syncExec blocks the caller until the dialog closes. When parent is null, the default display
     * is used.
     */
    public static void openError(final Shell parent, final String title, final String message) {
        pauseIfNeededBeforeShowingDialog();
        
        // make sure dialogs are opened in the UI thread
        Display display = parent == null ? Display.getDefault() : parent.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                // need to get the parent's shell or the active shell now before it is changed in the UI thread, i.e., when runnable is executed.
                Shell shell = getParentShell(parent);
                MessageDialog.openError(shell, title, message);
            }
        });
    }

    public static void openWarning(final Shell parent, final String title, final String message) {
        pauseIfNeededBeforeShowingDialog();
        
        // make sure dialogs are opened in the UI thread
        Display display = parent == null ? Display.getDefault() : parent.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                //need to get the parent's shell or the active shell now before it is changed in the UI thread, i.e., when runnable is executed.
                Shell shell = getParentShell(parent);
                MessageDialog.openWarning(shell, title, message);
            }
        });
    }
    
    /**
     * syncExec blocks until the dialog closes, so the one-element array holds the answer when the
     * call returns. The array is needed because the runnable cannot assign a local variable.
     */
    public static boolean openConfirm(final Shell parent, final String title, final String message, final int dialogImageType, final boolean defaultIsOK) {
        pauseIfNeededBeforeShowingDialog();

        // make sure dialogs are opened in the UI thread
        final boolean[] result = new boolean[1];
        Display display = parent == null ? Display.getDefault() : parent.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                // need to get the parent's shell or the active shell now before it is changed in the UI thread, i.e., when runnable is executed.
                Shell shell = getParentShell(parent);
                result[0] = openConfirm0(shell, title, message, dialogImageType, defaultIsOK);
            }
        });
        return result[0];
    }

    private static boolean openConfirm0(final Shell parent, String title, String message, int dialogImageType, boolean defaultIsOK) {
        // null for the image
        MessageDialog dialog = new MessageDialog(parent, title, null, message, dialogImageType,
                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, defaultIsOK ? Window.OK : Window.CANCEL);
        // Only the first button confirms. Any other result, including closing the dialog, counts
        // as not confirmed.
        if (dialog.open() == Window.OK)
            return true;
        return false;
    }

    /**
     * Opens a Yes/No/Cancel question dialog on the UI thread.
     *
     * @param parent
     * @param title
     * @param message
     * @param defaultIsYes
     * @return 0 if yes was pressed, 1 if no was pressed, -1 if cancel was pressed.
     */
    public static int openYesNoCancel(final Shell parent, final String title, final String message, boolean defaultIsYes) {
        return openYesNoCancel(parent, title, message, MessageDialog.QUESTION, defaultIsYes);
    }

    public static int openYesNoCancel(final Shell parent, final String title, final String message, final int dialogImageType, final boolean defaultIsYes) {
        pauseIfNeededBeforeShowingDialog();

        // make sure dialogs are opened in the UI thread
        final int[] result = new int[1];
        Display display = parent == null ? Display.getDefault() : parent.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                // need to get the parent's shell or the active shell now before it is changed in the UI thread, i.e., when runnable is executed.
                Shell shell = getParentShell(parent);
                result[0] = openYesNoCancel0(shell, title, message, dialogImageType, defaultIsYes);
            }
        });
        return result[0];
    }

    //todo refactor out to one dialog
    private static int openYesNoCancel0(final Shell parent, String title, String message, int dialogImageType, boolean defaultIsYes) {
        MessageDialog dialog = new MessageDialog(parent, title, null, // accept the default window icon
                message, dialogImageType, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, defaultIsYes ? 0
                        : 1); // yes::0, no::1
        // Only button index 2 (Cancel) is remapped to -1. Any other value is returned unchanged.
        int result = dialog.open();
        if (result == 2) //cancel
            result = -1;
        return result;
    }

    /**
     * Sleeps 300 ms only when called off the UI thread, the workbench is running and the
     * run-in-background preference is off. Otherwise it returns at once.
     */
    public static void pauseIfNeededBeforeShowingDialog() {
        if (Display.getCurrent() == null && PlatformUI.isWorkbenchRunning() && ! 
             PlatformUI.getWorkbench().getPreferenceStore().getBoolean(IWorkbenchPreferenceConstants.RUN_IN_BACKGROUND)) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    /**
     * Method to open a single dialog on the UI thread so that calls can be done
     * on any old thread.
     *
     * @param parent
     * @param title The shell title
     * @param message
     * @param defaultIsYes
     * @return <code>true</code> if yes was pressed, <code>false</code> otherwise
     */
    public static boolean openQuestionDialog(final Shell parent, final String title, final String message, boolean defaultIsYes) {
        pauseIfNeededBeforeShowingDialog();

        // make sure dialogs are opened in the UI thread
        final boolean[] result = new boolean[1];
        Display display = parent == null ? Display.getDefault() : parent.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                // need to get the parent's shell or the active shell now before it is changed in the UI thread, i.e., when runnable is executed.
                Shell shell = getParentShell(parent);
                result[0] = openQuestionDialog0(shell, title, message, defaultIsYes);
            }
        });
        return result[0];
    }

    /**
     * Runs inside the UI runnable, so the active window is read when the dialog is about to open.
     * If the parent is null or disposed and no active window shell exists, it returns null and the
     * dialog has no parent.
     */
    private static Shell getParentShell(Shell parent) {
        if (parent != null && ! parent.isDisposed()) {
            return parent;
        }
        if (PlatformUI.isWorkbenchRunning()) {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window != null && window.getShell() != null) {
                return window.getShell();
            }
        }
        return null; 
    }

    private static boolean openQuestionDialog0(Shell parent, String title, String message, boolean defaultIsYes) {
        MessageDialog dialog = new MessageDialog(parent,
                                                 title,
                                                 null,
                                                 message,
                                                 MessageDialog.QUESTION,
                                                 new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
                                                 defaultIsYes ? Window.OK : Window.CANCEL);
        if (dialog.open() == Window.OK)
            return true;
        return false;
    }

    /**
     * Turns a disposed shell into null so that callers need only a null check.
     */
    public static Shell checkShell(Shell shell) {
        if (shell == null || shell.isDisposed())
            shell = null;
        return shell;
    }

    /**
     * On a mnemonic traversal whose key matches the label's mnemonic, ignoring case, focus moves
     * to focusControl. The traversal is consumed only if setFocus succeeds.
     */
    public static void setFocusControl(Label label, Control focusControl) {
        Assert.isLegal(label != null);
        Assert.isLegal(focusControl != null);   
        label.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent event) {
                if (event.detail == SWT.TRAVERSE_MNEMONIC) {
                    char mnemonic = _findMnemonic(label.getText());
                    if (mnemonic == '\0')
                        return;
                    if (Character.toUpperCase(event.character) != Character.toUpperCase(mnemonic))
                        return;
                    if (focusControl.setFocus()) {
                        event.doit = true;
                        event.detail = SWT.TRAVERSE_NONE;
                    }
                }
            }
        });
    }

    /**
     * Finds the mnemonic for given text.
     * @param string - text string containing mnemonic
     * @return char - the mnemonic character
     */
    private static char _findMnemonic(String string) {
        if (string == null)
            return '\0';

        int index = 0;
        int length = string.length();
        do {
            while (index < length && string.charAt(index) != '&')
                index++;
            if (++index >= length)
                return '\0';
            if (string.charAt(index) != '&')
                return string.charAt(index);
            index++;
        }
        while (true);
    }


    
}
