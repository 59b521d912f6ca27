/*
 * Lists the access groups of a team repository and lets the user pick one. Pressing Enter in the
 * search field or clicking the search button wraps the typed text in asterisks and starts a
 * background Job that queries the repository's access group client service. While the job runs,
 * the list holds a single placeholder string. When it ends, the results or a message string are
 * pushed back on the UI thread. The details tool item opens a read-only editor for the selected
 * group, and close() disposes the image the dialog created.
 */
package com.ibm.team.process.ide.ui.accessgroups.dialogs;

import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.util.DeferredElementListSelectionDialog;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Dialog to select an access group from the repository.
 * 
 */
public class AccessGroupSelectionDialog extends DeferredElementListSelectionDialog {

	/**
	 * Used by the fetch job to obtain the client service, and handed to the editor dialog for
	 * details.
	 */
	private ITeamRepository fTeamRepository;
	/**
	 * Assigned in createDialogArea; updateButtons dereferences it, so button updates must come
	 * after the dialog area is built.
	 */
	private ToolItem fDetailsButton;
	
	/**
	 * Owns the details button image, which is released when close() disposes this manager.
	 */
	private final ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

	/**
	 * The label provider shows group names and falls back to plain text for the String message
	 * rows.
	 */
	public AccessGroupSelectionDialog(Shell parent, ITeamRepository teamRepository) {
		super(null, parent, new AccessGroupLabelProvider());
		fTeamRepository = teamRepository;
		setTitle(Messages.AccessGroupSelectionDialog_1);
		setMessage(Messages.AccessGroupSelectionDialog_2);
	}
	
	public IAccessGroup getSelectedAccessGroup() {
		// The list can also hold message strings, but the details button is gated to non-String
		// selections in updateButtons.
		return (IAccessGroup)getFirstResult();
	}
	
	@Override
	protected Control createDialogArea(Composite container) {
		// The base class builds the area that holds the table viewer; the controls added below are
		// then moved above that table.
		final Composite parent = (Composite) super.createDialogArea(container);
		
		Composite searchComposite = new Composite(parent, SWT.RESIZE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spans two columns so the search row stretches across the whole parent grid.
		gridData.horizontalSpan = 2;
		searchComposite.setLayoutData(gridData);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = layout.marginWidth = 0;
		searchComposite.setLayout(layout);
		
		final Text searchText = new Text(searchComposite, SWT.BORDER | SWT.SINGLE);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		searchText.addKeyListener(new KeyAdapter() {			
			public void keyPressed(KeyEvent e) {
				// Only Enter starts a search, so typing alone does not refresh the list. For
				// example, text "dev" followed by Enter fetches with filter "*dev*".
				if (e.keyCode == SWT.CR) {
					fetchAccessGroups("*" + searchText.getText() + "*"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		});
		
		final Button searchButton = new Button(searchComposite, SWT.PUSH);
		searchButton.setText(Messages.AccessGroupSelectionDialog_7);
		searchButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fetchAccessGroups("*" + searchText.getText() + "*"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		// Places the search row above the list instead of after it.
		searchComposite.moveAbove(getTableViewer().getControl());
		
		// Passing false means the header gets no required-field decoration.
		AccessGroupSectionHeader sectionHeader = new AccessGroupSectionHeader(parent, Messages.AccessGroupSelectionDialog_8, false);
		fDetailsButton = new ToolItem(sectionHeader.getToolBar(), SWT.PUSH);
		fDetailsButton.setImage(fResourceManager.createImageWithDefault(ImagePool.ACCESS_GROUP));
		fDetailsButton.setToolTipText(Messages.AccessGroupSelectionDialog_9);
		fDetailsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showAccessGroupDetails();
			}
		});
		// Moved after the search row, so the header ends up between the search row and the table.
		sectionHeader.moveAbove(getTableViewer().getControl());
		
		return parent;
	}
	
	@Override
	protected void updateButtons() {
		super.updateButtons();
		IStructuredSelection selection = (IStructuredSelection) getTableViewer().getSelection();
		// Placeholder and message rows are Strings, so the details button stays disabled for them,
		// while a fetch is running, and for zero or several selected rows.
		fDetailsButton.setEnabled(isFetchingDone() && selection.size() == 1 && !(selection.getFirstElement() instanceof String));
	}

	/**
	 * Shows a placeholder immediately, then fills the list asynchronously with either IAccessGroup
	 * objects or one String message.
	 */
	private void fetchAccessGroups(final String filter) {
		final Job job = new Job(Messages.AccessGroupSelectionDialog_3) {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The service receives this monitor and can report progress against the 1000
				// units.
				monitor.beginTask("", 1000); //$NON-NLS-1$

				Object[] elements = null;
				try {
					IAccessGroupClientService service = (IAccessGroupClientService)fTeamRepository.getClientLibrary(IAccessGroupClientService.class);
					elements = service.getAccessGroups(filter, monitor);
					if (elements.length == 0) {
						// An empty text gives the filter "**", which is empty once asterisks are
						// removed, so message 4 is shown. A filter such as "*dev*" that matches
						// nothing shows message 6 instead.
						if (filter == null || filter.replace("*", "").length() == 0) {  //$NON-NLS-1$//$NON-NLS-2$
							elements = new String[] { Messages.AccessGroupSelectionDialog_4 };
						} else {
							elements = new String[] { Messages.AccessGroupSelectionDialog_6 };
						}
					}
				} catch (TeamRepositoryException e) {
					// A repository failure is logged, and the list shows message 5 in place of
					// results.
					elements = new String[] { Messages.AccessGroupSelectionDialog_5 };
					ProcessIdeUIPlugin.getDefault().log(e);
				} finally {
					monitor.done();
					// This runs in the finally block, so the UI update is queued on the success
					// path and the failure path alike. The copy into a final local lets the
					// Runnable capture it.
					final Object[] finalElements = elements;
					// setElements touches SWT widgets, so it must run on the display thread rather
					// than the job thread.
					DisplayHelper.asyncExec(AccessGroupSelectionDialog.this.getShell(), new Runnable() {
						@Override
						public void run() {
							setFetchingDone();
							setElements(finalElements);
						}
					});
				}
				// Returns OK even after a failure, because the error is reported through the list
				// contents.
				return Status.OK_STATUS;
			}
		};
		// The job is registered with the base dialog first, then the placeholder is shown, and
		// scheduling comes last.
		setFetchingJob(job);
		setElements(new String[] {Messages.AccessGroupSelectionDialog_0});
		job.schedule();
	}
	
	private static class AccessGroupLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			if (element instanceof IAccessGroup) {
				return ((IAccessGroup)element).getName();
			}
			// Falls back to the base LabelProvider text, which is the element's toString, so
			// message strings appear as they are.
			return super.getText(element);
		}
	}
	
	private void showAccessGroupDetails() {
		// Reached only through the details button, whose enablement ensures exactly one non-String
		// element is selected.
		IAccessGroup accessGroup = (IAccessGroup) ((IStructuredSelection) getTableViewer().getSelection()).getFirstElement();
		AccessGroupEditorDialog dialog = new AccessGroupEditorDialog(getShell(), fTeamRepository, accessGroup, true);
		dialog.open();
	}
	
	@Override
	public boolean close() {
		// Disposed before the shell closes, so the details button image does not outlive the
		// dialog.
		fResourceManager.dispose();
		return super.close();
	}

}
