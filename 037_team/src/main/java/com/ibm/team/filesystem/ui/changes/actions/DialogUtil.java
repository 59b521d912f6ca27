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
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Utilities for dialogs for Change Management actions
 */
public final class DialogUtil {

	/**
	 * Only static helpers; no instances are created.
	 */
	private DialogUtil() {
	}
	
	/**
	 * Opens a dialog to select a single context from the local contexts of the given model.
	 */
	public static IComponentSyncContext selectContext(Shell shell, IComponentSyncModel model) {
		// Only contexts whose isLocal() is true are offered; the others are dropped before
		// counting.
		IComponentSyncContext[] contexts = model.getComponentSyncContexts();
		List localContexts = new ArrayList();
		for (int i=0; i < contexts.length; ++i) {
			IComponentSyncContext context = contexts[i];
			if (context.isLocal()) {
				localContexts.add(context);
			}
		}
		
		// optimization: if there's only one context, just return it
		if (localContexts.size() == 1) {
			return (IComponentSyncContext) localContexts.get(0);
		}
		
		// select a managed sandbox from the list
		IComponentSyncContext[] localContextsArray = (IComponentSyncContext[]) localContexts.toArray(new IComponentSyncContext[localContexts.size()]);
		// With exactly one local context no dialog is shown. With none, the dialog still opens and
		// shows the empty-list message.
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new ComponentContextLabelProvider());
		dialog.setBlockOnOpen(true);
		dialog.setMultipleSelection(false);
		dialog.setSize(60, 15);
		dialog.setEmptyListMessage(Messages.DialogUtil_NoComponentsDefinedMessage);
		dialog.setMessage(Messages.DialogUtil_SelectComponentMessage);
		dialog.setTitle(Messages.DialogUtil_SelectComponentTitle);
		sort(localContextsArray);
		dialog.setElements(localContextsArray);
		
		int result = dialog.open();
		// Multiple selection is off, so on OK the result holds one element. Any other return code
		// gives null.
		return result == Window.OK ? (IComponentSyncContext) dialog.getResult()[0] : null; 
	}
	
	/**
	 * Returns the name for the given context.
	 */
	private static String getName(IComponentSyncContext context) {
		// A disposed context gets an empty name, so getComponent() is not called on it. Disposed
		// contexts then sort ahead of every named one.
		if (context.isDisposed()) {
			return ""; //$NON-NLS-1$
		}
		return context.getComponent().getName();
	}
	
	/**
	 * Returns true if the given context is loaded.
	 */
	private static boolean isLoaded(IComponentSyncContext context) {
		ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
		IWorkspaceConnection connection = context.getOutgoingTeamPlace();
		// A context with no outgoing team place is shown as unloaded.
		if (connection == null) {
			return false;
		}
		return mgr.isShared(connection.getResolvedWorkspace(), context.getComponent());
	}
	
	/**
	 * Sorts the array in place by name, ignoring case. Two names that differ only in case compare
	 * equal and keep their order.
	 */
	public static void sort(IComponentSyncContext[] contexts) {
		Arrays.sort(contexts, new Comparator() {
			public int compare(Object o1, Object o2) {
				String n1 = getName((IComponentSyncContext) o1);
				String n2 = getName((IComponentSyncContext) o2);
				return n1.compareToIgnoreCase(n2);
			}
		});
	}

	private static class ComponentContextLabelProvider extends TypeLabelProvider {
		private Image loadedImage;
		private Image unloadedImage;
		
		public ComponentContextLabelProvider() {
			// Both images are fetched once here and reused for every label.
			loadedImage = getImage(ImagePool.COMPONENT);
			unloadedImage = getImage(ImagePool.COMPONENT_UNLOADED);
		}
		
		public void updateLabel(ViewerLabel label, Object element) {
			IComponentSyncContext context = (IComponentSyncContext) element;
			String name = getName(context);
			IBaseline basis = context.getLocalBaseline();
			// The baseline decoration is added only when a local baseline exists; otherwise the
			// bare name is shown.
			if (basis != null) {
				label.setText(NLS.bind(Messages.DialogUtil_componentWithBaselineDecoration, name, BaselineWrapper.getLabel(basis)));
			} else {
				label.setText(name);
			}
			
			label.setImage(isLoaded(context) ? loadedImage : unloadedImage);
		}
	}
	
	/**
	 * Displays a confirmation dialog with the given title and message. The dialog will have
	 * OK and Cancel buttons. This method is thread safe.
	 * @param parent parent shell for the dialog
	 * @param title the dialog title
	 * @param message message displayed in dialog
	 * @param defaultIsOK true if OK is the default button
	 * @return true if OK, false if cancelled
	 */
	public static boolean openConfirm(Shell parent, final String title, final String message, boolean defaultIsOK) {
		return openConfirm(parent, title, message, MessageDialog.QUESTION, defaultIsOK);
	}
	
	public static void openError(Shell parent, final String title, final String message) {
		pauseIfNeededBeforeShowingDialog();
		// syncExec blocks the calling thread until the dialog closes. That is why these methods
		// can be called from any thread and read the result right after.
		Display display = parent == null ? Display.getDefault() : parent.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				// The shell is resolved on the UI thread when the dialog is about to open. A
				// parent that is null or disposed falls back to the active window shell, or to no
				// parent at all.
				Shell shell = getParentShell(parent);
				MessageDialog.openError(shell, title, message);
			}
		});
	}
		
	/**
	 * Displays a confirmation dialog with the given title, message, and image. The dialog will have
	 * OK and Cancel buttons. This method is thread safe.
	 * @param parent parent shell for the dialog
	 * @param title the dialog title
	 * @param message message displayed in dialog
	 * @param dialogImageType type of dialog image (see MessageDialog.WARNING etc. fields)
	 * @param defaultIsOK true if OK is the default button
	 * @return true if OK, false if cancelled
	 */
	public static boolean openConfirm(Shell parent, final String title, final String message, final int dialogImageType, final boolean defaultIsOK) {
		pauseIfNeededBeforeShowingDialog();
		// A one-element array lets the runnable hand its result back to the calling thread.
		final boolean[] result = new boolean[1];
		Display display = parent == null ? Display.getDefault() : parent.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				Shell shell = getParentShell(parent);
				result[0] = openConfirm0(shell, title, message, dialogImageType, defaultIsOK);
			}
		});
		return result[0];
	}
	
	private static boolean openConfirm0(Shell parent, String title, String message, int dialogImageType, boolean defaultIsOK) {
		MessageDialog dialog = new MessageDialog(parent, title, null, message, 
				dialogImageType,
				new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, defaultIsOK ? 0 : 1);
		// OK is button index 0, which is the same value as MessageDialog.OK. Cancel or closing the
		// window gives false.
		if (dialog.open() == MessageDialog.OK) {
			return true;
		}
		return false;
	}
	
	/**
	 * Opens a confirmation dialog with Yes, No, and Cancel buttons. This method is thread safe.
	 * @param parent parent shell for the dialog
	 * @param title the dialog title
	 * @param message message displayed in dialog
	 * @param defaultIsYes true if Yes is the default button
	 * @return 0, 1, or -1 if Yes, No, or Cancel were pressed respectively.
	 */
	public static int openYesNoCancel(Shell parent, String title, String message, boolean defaultIsYes) {
		return openYesNoCancel(parent, title, message, MessageDialog.QUESTION, defaultIsYes);
	}
	
	/**
	 * Opens a confirmation dialog with Yes, No, and Cancel buttons. This method is thread safe.
	 * @param parent parent shell for the dialog
	 * @param title the dialog title
	 * @param message message displayed in dialog
	 * @param dialogImageType type of dialog image (see MessageDialog.WARNING etc. fields)
	 * @param defaultIsYes true if Yes is the default button
	 * @return 0, 1, or -1 if Yes, No, or Cancel were pressed respectively.
	 */
	public static int openYesNoCancel(Shell parent, final String title, final String message, final int dialogImageType, final boolean defaultIsYes) {
		pauseIfNeededBeforeShowingDialog();
		final int[] result = new int[1];
		Display display = parent == null ? Display.getDefault() : parent.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				Shell shell = getParentShell(parent);
				result[0] = openYesNoCancel0(shell, title, message, dialogImageType, defaultIsYes);
			}
		});
		return result[0];
	}

	private static int openYesNoCancel0(Shell parent, String title, String message, int dialogImageType, boolean defaultIsYes) {
		MessageDialog dialog = new MessageDialog(parent, title, null, message, 
				dialogImageType,
				new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL}, defaultIsYes ? 0 : 1);
		int result = dialog.open();
		// Cancel's index 2 is reported as -1. Closing the window returns MessageDialog's own code,
		// which is passed through unchanged.
		if (result == 2) {
			result = -1;
		}
		return result;
	}
	
	/**
	 * Pauses briefly before a dialog is shown from a non-UI thread, unless the
	 * workbench "RUN_IN_BACKGROUND" preference is set.
	 */
	public static void pauseIfNeededBeforeShowingDialog() {
		// Display.getCurrent() is null only off the UI thread, so UI-thread callers never pause.
		if ((Display.getCurrent() == null) && PlatformUI.isWorkbenchRunning()) {
			IWorkbench workbench = PlatformUI.getWorkbench();
			if (!(workbench.getPreferenceStore().getBoolean("RUN_IN_BACKGROUND"))) { //$NON-NLS-1$
				try {
					// Waits 300 ms. An interrupt only cuts the pause short.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}
	}
	
	public static boolean openQuestionDialog(Shell parent, String title, String message, boolean defaultIsYes) {
		pauseIfNeededBeforeShowingDialog();
		final boolean[] result = new boolean[1];
		Display display = parent == null ? Display.getDefault() : parent.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				Shell shell = getParentShell(parent);
				result[0] = openQuestionDialog0(shell, title, message, defaultIsYes);
			}
		});
		return result[0];
	}
	
	/**
	 * Checks the given shell to see if it is non-null and not disposed, in which case the parent is returned.
	 * Otherwise, if the workbench is running, the active workbench window shell is returned.
	 */
	private static Shell getParentShell(Shell parent) {
		if ((parent != null) && !parent.isDisposed()) {
			return parent;
		}
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if ((window != null) && (window.getShell() != null)) {
				return window.getShell();
			}
		}
		// The dialog is then opened without a parent shell.
		return null;
	}
	
	private static boolean openQuestionDialog0(Shell parent, String title, String message, boolean defaultIsYes) {
		MessageDialog dialog = new MessageDialog(parent, title, null, message, 
				MessageDialog.QUESTION,
				new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, defaultIsYes ? 0 : 1);
		// Yes is button index 0, the same value as MessageDialog.OK; No or closing gives false.
		if (dialog.open() == MessageDialog.OK) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks a shell to determine if it is null or disposed
	 * @param shell shell to be checked
	 * @return shell or null if it is null or disposed
	 */
	public static Shell checkShell(Shell shell) {
		if (shell == null || shell.isDisposed()) {
			return null;
		}
		return shell;
	}
	
	/**
	 * Associates a label's mnemonic with a certain focusControl.
	 */
	public static void setFocusControl(final Label label, final Control focusControl) {
		// A null label or control throws IllegalArgumentException before any listener is added.
		Assert.isLegal(label != null);
		Assert.isLegal(focusControl != null);
		label.addTraverseListener( new TraverseListener() {
			public void keyTraversed(TraverseEvent event) {
				if (event.detail == SWT.TRAVERSE_MNEMONIC) {
					// The mnemonic is read from the label's current text on each key, so later
					// text changes take effect. The comparison ignores case.
					char mnemonic = _findMnemonic(label.getText());
					if (mnemonic == '\0') return;
					if (Character.toUpperCase(event.character) != Character.toUpperCase(mnemonic)) return;
					// The traversal is consumed only if focus really moved. Setting TRAVERSE_NONE
					// stops further mnemonic handling for this key.
					if (focusControl.setFocus()) {
						event.doit = true;
						event.detail = SWT.TRAVERSE_NONE;
					}
				}
			}
		});
	}
	
	/**
	 * Returns the character after the first single '&'. "&&" is a literal ampersand, so "Save &&
	 * &Close" yields 'C'. It returns '\0' for null, no '&', or an '&' at the end.
	 */
	private static char _findMnemonic(String string) {
		if (string == null) {
			return '\0';
		}
		
		int index = 0;
		int length = string.length();
		do {
			while (index < length && string.charAt(index) != '&') {
				index++;
			}
			if (++index >= length) {
				return '\0';
			}
			if (string.charAt(index) != '&') {
				return string.charAt(index);
			}
			index++;
		} while (index < length);
		return '\0';
	}
}
