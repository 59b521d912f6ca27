/*
 * Shows an error dialog for an IStatus, with a message line, an optional support area and a
 * details area holding the status tree. The constructor works out the message text. When the
 * details area is built, it creates one label provider and one tree content provider and shares
 * them between the tree viewer and the copy command. The copy command walks the same tree with
 * those providers, indents each level and places the text on the clipboard. The clipboard is
 * rebuilt on each copy and disposed on close.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs;

import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorSupportProvider;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.Policy;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * An error dialog showing a status message, with the status tree (including
 * nested core exceptions) available in the details area. The details can be
 * copied to the clipboard.
 */
public class ErrorDialog extends DetailsDialog {
	/**
	 * Kept across copies so the previous clipboard can be disposed before a new one is made, and
	 * the last one when the dialog closes.
	 */
	private Clipboard clipboard;
	/**
	 * The root status; it feeds the message, the support area, the tree and the copied text.
	 */
	private IStatus input;
	/**
	 * Added once per nesting level in the copied text, so depth 2 starts with four spaces.
	 */
	private static final String NESTING_INDENT= "  ";//$NON-NLS-1$

	/**
	 * Gives one text per node: the status message, or the localized message of a Throwable node;
	 * there are no images and no listeners are kept.
	 */
	private final class StatusLabelProvider implements IViewerLabelProvider, ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IStatus) {
				IStatus status=(IStatus) element;
				Throwable t=status.getException();
				String message=status.getMessage();
				if (t!=null){
					String throwableMessage=t.getLocalizedMessage();
					// When the exception's text already appears inside the status message, the
					// shorter exception text is shown instead: status "Save failed: disk full"
					// with exception "disk full" shows "disk full".
					if (throwableMessage!=null && message.contains(throwableMessage)){
						return throwableMessage;
					}
				}
				return message;
			} else if (element instanceof Throwable) {
				Throwable t=(Throwable) element;
				return t.getLocalizedMessage();
			}
			return null;
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}

		/**
		 * Reuses the column-0 text so the tree labels and the copied text match; a null text
		 * leaves the label unchanged.
		 */
		public void updateLabel(ViewerLabel label, Object element) {
			String text=getColumnText(element, 0);
			if (text!=null)
				label.setText(text);
		}

	}

	/**
	 * Builds the tree from the status and its nested core exceptions. The viewer input is this
	 * provider itself, whose only child is the root status. A CoreException never becomes a node
	 * itself: only its own status is added, after the status's own children.
	 */
	private static class StatusTreeContentLabelProvider implements ITreeContentProvider {

		private IStatus input;

		public StatusTreeContentLabelProvider(IStatus input) {
			this.input=input;
		}

		public Object[] getChildren(Object parentElement) {
			// Matches the viewer input passed as this provider, which makes the root status the
			// single top-level node.
			if (parentElement == this) {
				return new Object[] { input };
			}
			if (parentElement instanceof IStatus) {
				IStatus status=(IStatus) parentElement;
				Throwable t=status.getException();
				IStatus[] sChildren=status.getChildren();
				Object[] children=sChildren;
				// The exception's status goes after the status's own children: two children plus
				// one from the exception give three nodes in that order.
				if (t instanceof CoreException) {
					CoreException ce=(CoreException) t;
					Object[] cChildren=getChildren(ce);
					if (cChildren.length>0) {
						// Reuses the exception's array when the status has no children of its own,
						// so no copy is made.
						if (children.length==0) {
							children=cChildren;
						} else {
							children=new Object[children.length + cChildren.length];
							System.arraycopy(sChildren, 0, children, 0, sChildren.length);
							System.arraycopy(cChildren, 0, children, sChildren.length, cChildren.length);
						}
					}
				}
				return children;
			}
			if (parentElement instanceof CoreException) {
				CoreException ce=(CoreException) parentElement;
				IStatus eStatus=ce.getStatus();
				// Skips the exception's status when it is the root input, or when it points back
				// to this same exception, which would make the tree recurse without end.
				if (!input.equals(eStatus) && eStatus!=null && !ce.equals(eStatus.getException())){
					// A leaf status whose message is already part of the exception's message adds
					// nothing, so it is shown only when it has children or extra text.
					if (eStatus.getChildren().length!=0 || !ce.getLocalizedMessage().contains(eStatus.getMessage())) {
						return new Object[] { eStatus };
					}
				}
			}
			return new Object[0];
		}

		public Object getParent(Object element) {
			return null; // Not needed
		}

		/**
		 * Works this out by building the full child array, so each expand check does the same
		 * merging work as the children lookup.
		 */
		public boolean hasChildren(Object element) {
			return getChildren(element).length>0;
		}

		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public void dispose() {
			// Do nothing
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Do nothing
		}

	}

	/**
	 * Falls back to "\n" when the system property is missing, so the copied lines are always
	 * separated.
	 */
	private static final String LINE_SEPARATOR=System.getProperty("line.separator")==null ? "\n" : System.getProperty("line.separator"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private StatusTreeContentLabelProvider contentProvider;
	private StatusLabelProvider labelProvider;

	/**
	 * The status must not be null, since its message is read at once. A null title falls back to
	 * the JFace "Problem_Occurred" string.
	 */
	public ErrorDialog(Shell parentShell, String dialogTitle, String message, int imageKey, IStatus status, ButtonBar buttonBar) {
		super(parentShell, dialogTitle==null ? JFaceResources.getString("Problem_Occurred") : dialogTitle, buttonBar); //$NON-NLS-1$
		input=status;
		String statusMessage=status.getMessage();
		// if no message is given, use the one from the status
		if (message==null) {
			message=statusMessage;
		}
		// If the message from the status is different,
		// then append it to the message
		if (statusMessage!=null && !statusMessage.equals(message)) {
			// With message "Save failed" and status message "Out of space", both go through the
			// JFace "Reason" pattern, so the status text still shows.
			message=JFaceResources.format("Reason", new Object[] { message, status.getMessage() }); //$NON-NLS-1$
		}
		initializeMessage(message, imageKey);
		setHelpAvailable(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Composite createDialogArea(Composite parent) {
		// The parent's area and the support area are put in one new composite, and the generated
		// grid layout then places both of them.
		Composite composite=new Composite(parent, SWT.NONE);
		super.createDialogArea(composite);
		createSupportArea(composite);
		GridLayoutFactory.fillDefaults().generateLayout(composite);
		return composite;
	}

	/**
	 * Creates the support area.
	 * 
	 * @param parent
	 */
	private void createSupportArea(Composite parent) {
		// Get the optional error support.
		ErrorSupportProvider provider=Policy.getErrorSupportProvider();
		// With no error support provider registered in the JFace Policy, no support area is made.
		if (provider==null) {
			return;
		}
		Composite supportArea=new Composite(parent, SWT.NONE);
		provider.createSupportArea(supportArea, input);
		GridData supportData=new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spans four rows of the surrounding grid and fills spare space in both directions.
		supportData.verticalSpan=4;
		supportArea.setLayoutData(supportData);
		// A default grid layout with no margins is set only when the provider did not set a layout
		// of its own.
		if (supportArea.getLayout()==null) {
			GridLayout layout=new GridLayout();
			layout.marginWidth=0;
			layout.marginHeight=0;
			supportArea.setLayout(layout);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see DetailsDialog#createDropDownDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Composite createDropDownDialogArea(Composite parent) {
		// With no status there is no details area; the copy command is built only here, so it
		// can't run without the providers.
		if (input==null) {
			return null;
		}
		Composite composite=new Composite(parent, SWT.NONE);
		Label label=new Label(composite, SWT.NONE);
		label.setText(Messages.ErrorDialog_Errors);
		TreeViewer viewer=new TreeViewer(composite);
		labelProvider=new StatusLabelProvider();
		viewer.setLabelProvider(labelProvider);
		contentProvider=new StatusTreeContentLabelProvider(input);
		viewer.setContentProvider(contentProvider);
		viewer.setInput(contentProvider);
		Menu copyMenu=new Menu(viewer.getTree());
		MenuItem copyItem=new MenuItem(copyMenu, SWT.NONE);
		// Both plain and default selection of the menu item copy the same text.
		copyItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				copyToClipboard();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				copyToClipboard();
			}
		});
		copyItem.setText(JFaceResources.getString("copy")); //$NON-NLS-1$
		viewer.getTree().setMenu(copyMenu);
		// The dialog font is applied before the layout is generated, so the sizes are worked out
		// with the final font.
		applyDialogFont(composite);
		GridLayoutFactory.fillDefaults().generateLayout(composite);
		return composite;
	}

	private void copyToClipboard() {
		if (clipboard!=null) {
			clipboard.dispose();
		}
		// Walks the same providers as the tree from the root status at depth 0, so the copied text
		// matches what the tree shows.
		StringBuffer statusBuffer=new StringBuffer();
		populateCopyBuffer(input, statusBuffer, 0);
		clipboard=new Clipboard(getShell().getDisplay());
		clipboard.setContents(new Object[] { statusBuffer.toString() }, new Transfer[] { TextTransfer.getInstance() });
	}

	/**
	 * Writes one line per node and then its children one level deeper: root, a child with two
	 * spaces, a grandchild with four.
	 */
	private void populateCopyBuffer(Object o, StringBuffer buffer, int nesting) {
		for (int i=0; i<nesting; i++) {
			buffer.append(NESTING_INDENT);
		}
		buffer.append(labelProvider.getColumnText(o, 0));
		buffer.append(LINE_SEPARATOR);
		Object[] children=contentProvider.getChildren(o);
		for (Object child : children) {
			populateCopyBuffer(child, buffer, nesting+1);
		}
	}

	/**
	 * Disposes the last clipboard the copy command made before the normal close.
	 */
	public boolean close() {
		if (clipboard!=null) {
			clipboard.dispose();
		}
		return super.close();
	}

}
