package com.ibm.team.filesystem.rcp.ui.internal.util;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IFolderHandle;

import java.util.Collection;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Utility methods for dialogs and wizards
 */
@SuppressWarnings("restriction")
public class DialogUtil {

	/**
	 * Public and mutable. Assigning another factory changes every dialog returned by
	 * createConflictDialog.
	 */
	public static IConflictDialogFactory conflictDialogFactory = new IConflictDialogFactory() {

		public ListDialog createConflictDialog(Shell shell,
				Collection<ILogicalChange> conflictItems, String title,
				String message) {
			ListDialog dialog = new ListDialog(shell);
			dialog.setContentProvider(new ArrayContentProvider());
			dialog.setLabelProvider(new LogicalChangeLabelProvider());
			dialog.setInput(conflictItems);
			dialog.setBlockOnOpen(true);
			dialog.setMessage(message);
			dialog.setTitle(title);
			return dialog;
		}
	};

	/**
	 * Check that the specified shell is usable for creating controls, etc.
	 * @param shell The shell to check or null
	 * @return The specified shell or null if it is not usable
	 */
	public static Shell checkShell(Shell shell) {
		if (shell == null) return null;
		if (shell.isDisposed()) return null;
		return shell;
	}

	private static class LogicalChangeLabelProvider extends LabelProvider {
		/**
		 * Images are created through this manager and all released together when the provider is
		 * disposed.
		 */
		private LocalResourceManager resources = new LocalResourceManager(JFaceResources.getResources(Display.getDefault()));

		public LogicalChangeLabelProvider() {
			super();
		}

		@Override
		public void dispose() {
			super.dispose();
			resources.dispose();
		}
		
		@Override
		public String getText(Object element) {
			if (element instanceof ILogicalChange) {
				ILogicalChange change = (ILogicalChange) element;
				String[] path = change.getPathHint();
				// Shows the last segment of the path hint. An empty hint shows the unknown-path
				// text.
				if (path.length > 0) {
					return path[path.length - 1];
				}
				return ILogicalChange.UNKNOWN_PATH;
			}
			return super.getText(element);
		}

		@Override
		public Image getImage(Object element) {
			if (element instanceof ILogicalChange) {
				ILogicalChange change = (ILogicalChange) element;
				// a null name selects the folder image
				String simpleName = null;
				// Folders keep a null name so they get the folder image. Files are looked up by
				// name in the editor registry.
				if (!(change.item() instanceof IFolderHandle)) {
					String[] path = change.getPathHint();
					if (path.length > 0) {
						simpleName = path[path.length - 1];
					} else {
						simpleName = IChangeSummary.UNKNOWN_PATH;
					}
				}
				ImageDescriptor desc = getFileSystemImageDescriptor(simpleName);
				// The manager owns the created image, so it is not disposed separately.
				return resources.createImage(desc);
			}
			return super.getImage(element);
		}
		
		public ImageDescriptor getFileSystemImageDescriptor(String filename) {
			if (filename == null) {
	            return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER);
			} else {
	        	return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(filename);
			}
		}		
		
	}
    
	/**
	 * Create a conflict dialog for the specified parameters
	 * @param shell a shell
	 * @param conflictItems the set of conflicting items to display
	 * @param title the dialog title
	 * @param message the dialog message
	 * @return the newly created conflict dialog
	 */
	public static ListDialog createConflictDialog(Shell shell, Collection<ILogicalChange> conflictItems, String title, String message) {
		// Delegates to the replaceable factory so that callers always go through
		// conflictDialogFactory.
		return conflictDialogFactory.createConflictDialog(shell, conflictItems, title, message);
	}

	/**
	 * Create a button for dialogs and wizards
	 * @param context the active context
	 * @param parent the parent composite
	 * @param text the label for the button
	 * @param listener the listener for the button
	 * @return the newly created button
	 */
	public static Button createPushButton(WidgetFactoryContext context, Composite parent, String text, SelectionListener listener) {
		final WidgetToolkit toolkit = context.getToolkit();
		Button button = toolkit.createButton(parent, text, SWT.PUSH);
		button.addSelectionListener(listener);
		// The width is never below the platform's minimum button width. A label needing fewer
		// pixels than the minimum gets the minimum.
		int minX = Math.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, LayoutConstants.getMinButtonSize().x);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(minX,SWT.DEFAULT).applyTo(button);
		return button;
	}

	/**
	 * Set an accesssibility description for the specified button
	 * @param button the button
	 */
	public static void setAccessibleDescription(final Button button) {
		button.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				// The text is read when the name is requested, so later changes to the button text
				// are reported.
				e.result = button.getText();
			}
		});
	}

	/**
	 * Set an accessibility description for the specified button
	 * @param button the button
	 * @param supplementalDescription supplemental information that is included in the
	 * description
	 */
	public static void setAccessibleDescription(final Button button, final String supplementalDescription) {
		button.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				// Combines the current button text with the supplemental description through a
				// message pattern.
				e.result = NLS.bind(Messages.DialogUtil_ACCESSIBLE_BUTTON_DESCRIPTION,button.getText(),supplementalDescription); 
			}
		});
	}	
}
