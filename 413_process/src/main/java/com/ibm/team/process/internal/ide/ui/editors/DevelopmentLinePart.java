/*
 * Shows and edits the development line of a team area's working copy in a read-only single-line
 * text field, with Browse and Clear buttons beside it. setInput registers a listener on the
 * working copy. When the "developmentLine" property changes, the listener posts
 * updateDevelopmentLine to the display, which refreshes the text and the button states. If the
 * line is inherited, updateDevelopmentLine disposes the buttons instead. Browse opens a selection
 * dialog whose elements come from a background job; the job fetches the project area's development
 * lines, with the project development line placed first. dispose removes the listener.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;
import com.ibm.team.process.internal.ide.ui.editors.util.DeferredElementListSelectionDialog;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormPart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Form part to show and edit the development line of a team area.
 * 
 */
public class DevelopmentLinePart extends TeamFormPart {

	/**
	 * Its document is the working copy's development line document; getSummary reads the text back
	 * from here.
	 */
	private TextViewer fDevelopmentLine;
	private Button fBrowseButton;
	private Button fClearButton;
	/**
	 * handleBrowse replaces this and fFetchingJob on every click. The job's callbacks read fDialog
	 * when they run, so fDialog must be assigned right after the job is created.
	 */
	private DeferredElementListSelectionDialog fDialog;
	private Job fFetchingJob;
	/**
	 * Null when the input is not a ProcessAreaEditorInput, and after dispose; fWorkingCopyListener
	 * is registered on whichever copy this holds.
	 */
	private ITeamAreaWorkingCopy fTeamAreaWorkingCopy;

	/**
	 * Ignores every property except "developmentLine". The refresh is posted asynchronously
	 * through fToolbar's display instead of running inside the change callback.
	 */
	private class WorkingCopyListener implements IWorkingCopyListener {
		public void workingCopyChanged(WorkingCopyChangeEvent event) {
			if ("developmentLine".equals(event.getProperty())) { //$NON-NLS-1$
				DisplayHelper.asyncExec(fToolbar, new Runnable() {
					public void run() {
						updateDevelopmentLine();
					}
				});
			}
		}
	}

	// Data
	private IWorkingCopyListener fWorkingCopyListener = new WorkingCopyListener();

	// UI
	private Composite fToolbar;

	/**
	 * Builds a two-column grid: the bordered text container stretches in the first column, and a
	 * right-aligned toolbar holding the Browse and Clear buttons sits in the second.
	 */
	public void createContent(Composite parent) {
		parent.setLayout(new FillLayout());
		// From here on, the wrapper composite, not the original parent, is the grid's parent and
		// holds every widget below.
		parent = new WidthConstrainedComposite(parent, SWT.NONE);
		FormToolkit toolkit = getSite().getToolkit();
		toolkit.paintBordersFor(parent);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 1;
		layout.marginTop = 2;
		layout.marginBottom = 5;
		layout.verticalSpacing = 3;
		parent.setLayout(layout);

		Composite container = new Composite(parent, SWT.NONE);
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginWidth = 2;
		container.setLayout(fillLayout);
		// paintBordersFor was called on the grid parent, so tagging this child container with
		// TEXT_BORDER makes the toolkit draw a text-style border around it.
		container.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

		fDevelopmentLine = new TextViewer(container, SWT.SINGLE);
		// The value changes only through Browse and Clear, never by typing.
		fDevelopmentLine.setEditable(false);
		Control control = fDevelopmentLine.getControl();
		toolkit.adapt(control, false, false);
		// The text field has no label widget beside it, so its accessible name is supplied here.
		control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.DevelopmentLinePart_1;
			}
		});

		// Both buttons live inside this composite, so disposing it in updateDevelopmentLine
		// removes them together.
		fToolbar = toolkit.createComposite(parent);
		fToolbar.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 3;
		layout.marginHeight = 0;
		fToolbar.setLayout(layout);

		fBrowseButton = toolkit.createButton(fToolbar,
				Messages.DevelopmentLinePart_0, SWT.FLAT);
		fBrowseButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
				false));
		fBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowse();
			}
		});

		fClearButton = toolkit.createButton(fToolbar,
				Messages.DevelopmentLinePart_8, SWT.FLAT);
		fClearButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
				false));
		fClearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleClear();
			}
		});
	}

	/**
	 * Removes the listener from the previous working copy first, so a copy that is no longer shown
	 * stops triggering refreshes. Any other kind of input leaves no working copy, and the field is
	 * cleared by the final update.
	 */
	public void setInput(Object input) {
		if (fTeamAreaWorkingCopy != null) {
			fTeamAreaWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
		}
		if (input instanceof ProcessAreaEditorInput) {
			ProcessAreaEditorInput paei = (ProcessAreaEditorInput) input;
			// A working copy that is not an ITeamAreaWorkingCopy makes this cast throw.
			ITeamAreaWorkingCopy teamAreaWorkingCopy = (ITeamAreaWorkingCopy) paei.getWorkingCopy();
			fTeamAreaWorkingCopy = teamAreaWorkingCopy;
			fTeamAreaWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
		} else {
			fTeamAreaWorkingCopy = null;
		}
		updateDevelopmentLine();
	}
	
	/**
	 * With no working copy the document is null and the line counts as changeable, so the buttons
	 * stay but are disabled. Once an inherited line disposes the toolbar, fToolbar is null, both
	 * branches are skipped on later calls, and the buttons are not recreated.
	 */
	private void updateDevelopmentLine() {
		IDocument lineDocument = null;
		boolean isChangeable = true;
		if (fTeamAreaWorkingCopy != null) {
			lineDocument = fTeamAreaWorkingCopy.getDevelopmentLine();
			isChangeable = !fTeamAreaWorkingCopy.isDevelopmentLineInherited();
		}
		if (fDevelopmentLine != null) {
			fDevelopmentLine.setDocument(lineDocument);
		}
		if (!isChangeable && fToolbar != null) {
			fToolbar.dispose();
			fDevelopmentLine.getTextWidget().getParent().layout();
			fToolbar = null;
		} else if (fToolbar != null) {
			// the buttons are gone once the toolbar has been disposed
			fBrowseButton.setEnabled(lineDocument != null);
			// Browse needs a document to show; Clear also needs a development line item to be set,
			// since clearing an empty line would change nothing.
			fClearButton.setEnabled(lineDocument != null && fTeamAreaWorkingCopy.getDevelopmentLineItem() != null);
		}
	}

	public boolean stretchHorizontally() {
		return true;
	}

	/**
	 * Returns the text currently shown, or the empty string before createContent or when there is
	 * no document.
	 */
	public String getSummary() {
		if (fDevelopmentLine != null) {
			IDocument lineDocument = fDevelopmentLine.getDocument();
			if (lineDocument != null) {
				return lineDocument.get();
			}
		}
		return ""; //$NON-NLS-1$
	}
	
	private void handleBrowse() {
		// Find a shell for the dialog.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		// The job is created before the dialog, but it only dereferences fDialog when it runs, and
		// by then fDialog is set.
		fFetchingJob = createFetchingJob();
		fDialog = new DeferredElementListSelectionDialog(fFetchingJob, shell, new ProcessLabelProvider());

		// Initialize dialog.
		fDialog.setElements(new String[] { Messages.DevelopmentLinePart_2 });
		fDialog.setTitle(Messages.DevelopmentLinePart_3);
		fDialog.setMessage(Messages.DevelopmentLinePart_4);
		// Until the job delivers its results, the dialog lists only the single placeholder string
		// set just above.
		int choice = fDialog.open();

		if (choice != Window.OK)
			return;

		// The choice is written into the working copy and then the view is refreshed directly; the
		// property listener may post a second refresh.
		IDevelopmentLine line = (IDevelopmentLine) fDialog.getFirstResult();
		fTeamAreaWorkingCopy.setDevelopmentLine(line);
		updateDevelopmentLine();
	}
	
	private void handleClear() {
		// Passing null removes the team area's development line; updateDevelopmentLine then
		// disables Clear because the item is gone.
		fTeamAreaWorkingCopy.setDevelopmentLine(null);
		updateDevelopmentLine();
	}

	/**
	 * On success, posts setFetchingDone and the fetched lines to the dialog shell's display. On a
	 * repository error, it replaces the list with a single message string and logs the exception.
	 * In both cases it returns OK, so a failure is visible only inside the dialog.
	 */
	private Job createFetchingJob() {
		Job job = new Job(Messages.DevelopmentLinePart_5) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final IDevelopmentLine[] lines = getDevelopmentLines(monitor);

					DisplayHelper.asyncExec(fDialog.getShell(), new Runnable() {
						public void run() {
							fDialog.setFetchingDone();
							fDialog.setElements(lines);
						}
					});
				} catch (TeamRepositoryException e) {
					DisplayHelper.asyncExec(fDialog.getShell(), new Runnable() {
						public void run() {
							fDialog.setElements(new String[] { Messages.DevelopmentLinePart_6 });
						}
					});
					// Log exception
					ProcessIdeUIPlugin.getDefault().log(e);
				}

				return Status.OK_STATUS;
			}
		};
		// Not a user job, so it runs without a progress dialog of its own.
		job.setUser(false);
		return job;
	}

	/**
	 * The 1000 ticks are split evenly: 500 for fetching the project area and 500 for fetching its
	 * lines. Null entries in the fetched list are skipped. Example: fetched [A, P, B] with P the
	 * project line gives [A], then P inserted at 0 gives [P, A], then [P, A, B].
	 */
	private IDevelopmentLine[] getDevelopmentLines(IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(Messages.DevelopmentLinePart_7, 1000);
		try {
			ITeamArea teamArea = (ITeamArea) fTeamAreaWorkingCopy.getUnderlyingProcessArea();
			// The team area's origin is taken to be the repository it was fetched from; all item
			// fetches below go through its item manager.
			ITeamRepository repository = (ITeamRepository) teamArea.getOrigin();

			// Fetch complete project area
			IProjectAreaHandle handle = teamArea.getProjectArea();
			IProjectArea projectArea = (IProjectArea) repository.itemManager().fetchCompleteItem(handle,
					IItemManager.DEFAULT, new SubProgressMonitor(monitor, 500));
			IDevelopmentLineHandle projectDevelopmentLine = projectArea.getProjectDevelopmentLine();
			IDevelopmentLineHandle[] lineHandles = projectArea.getDevelopmentLines();

			
			// Fetch complete development lines and resort them so that the project development line is first
			List lines = repository.itemManager().fetchCompleteItems(Arrays.asList(lineHandles),
					IItemManager.DEFAULT, new SubProgressMonitor(monitor, 500));
			List filteredLines = new ArrayList();
			Iterator e = lines.iterator();
			while (e.hasNext()) {
				IDevelopmentLine line = (IDevelopmentLine) e.next();
				if (line != null) {
					if (line.sameItemId(projectDevelopmentLine)) {
						filteredLines.add(0, line);
					} else {
						filteredLines.add(line);
					}
				}
			}
			return (IDevelopmentLine[]) filteredLines.toArray(new IDevelopmentLine[filteredLines.size()]);
		} finally {
			// Runs in finally so the monitor is closed even when a fetch throws.
			monitor.done();
		}
	}	
	
	/**
	 * Detaches the listener before the superclass cleanup, so a later working copy change cannot
	 * post a refresh to this part.
	 */
	public void dispose() {
		if (fTeamAreaWorkingCopy != null) {
			fTeamAreaWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			fTeamAreaWorkingCopy = null;
		}
		super.dispose();
	}
}
