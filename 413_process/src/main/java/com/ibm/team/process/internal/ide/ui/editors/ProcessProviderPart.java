/*
 * An editor form part that sets whether a project area uses no process provider, is a process
 * provider itself, or uses another provider, and lets the user pick that provider. setInput binds
 * the part to a project area working copy and listens to its process provider working copy.
 * update() copies that working copy's state into the radio buttons, name text and link, and
 * disables everything when no full working copy is bound. Radio clicks write back into the working
 * copy, and the Change button opens a selection dialog filled by a background fetching job.
 * createContent must run before setInput, because update() touches the widgets it creates.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.client.workingcopies.ProcessProviderWorkingCopy;
import com.ibm.team.process.internal.client.workingcopies.ProjectAreaWorkingCopy;
import com.ibm.team.process.internal.common.ProcessProviderCacheItem;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.enterprise.IProcessProvider;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;
import com.ibm.team.process.internal.ide.ui.editors.jobs.FetchAndOpenProjectAreaJob;
import com.ibm.team.process.internal.ide.ui.editors.util.DeferredElementListSelectionDialog;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProcessProviderPart extends TeamFormPart {
	protected IProcessItem fPartialProcessItem;
	protected IProcessItemWorkingCopy  fProcessItemWorkingCopy;
	private ProcessProviderWorkingCopy fProcessProviderWorkingCopy;
	protected TextViewer  	fSummary;
	protected TextViewer    fDescription;
	private Button fEnterpriseProcessNotUsedButton;
	private Button fEnterpriseProcessIsButton;
	private Button fEnterpriseProcessUsesButton;
	private Link fProcessProviderNameLabel;
	private Button fChangeButton;
	private Text fProcessProviderText;

	/**
	 * Shared by all three radio buttons; the handler ignores deselection events, so each click is
	 * acted on once.
	 */
	private final SelectionListener fButtonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			handleProcessProviderSettingChanged(e);
		}
	};
	

	private SelectionListener fChangeButtonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			handleChangeButtonClicked();
		}
	};
	
	/**
	 * Registered only on the process provider working copy, and detached while this part writes to
	 * that copy itself and again in dispose().
	 */
	private final IWorkingCopyListener fWorkingCopyListener = new IWorkingCopyListener() {
		public void workingCopyChanged(WorkingCopyChangeEvent event) {
			handleWorkingCopyChanged(event);
		}
	};

	private Job fFetchingJob;

	private DeferredElementListSelectionDialog fDialog;
		
	/**
	 * Working-copy events can arrive off the UI thread, where Display.getCurrent() is null; the
	 * refresh is then posted asynchronously through the display of fChangeButton, otherwise it
	 * runs at once.
	 */
	public void handleWorkingCopyChanged(final WorkingCopyChangeEvent event) {
		Display display = Display.getCurrent();
		if (display == null) {
			DisplayHelper.asyncExec(fChangeButton, new Runnable() {
				public void run() {
					doHandleWorkingCopyChanged(event);
				}
			});
		} else {
			doHandleWorkingCopyChanged(event);
		}
	}
	
	protected void doHandleWorkingCopyChanged(WorkingCopyChangeEvent event) {
		// Only events from the bound process provider working copy cause a refresh; with no input
		// bound every event is ignored.
		if (fProcessProviderWorkingCopy != null && fProcessProviderWorkingCopy == event.getSource()) {
			update();
		}
	}
	
	/**
	 * The dialog first shows one placeholder element until the fetching job replaces the list. The
	 * job is created before the dialog, but it reads fDialog only in its finally block, so fDialog
	 * must be assigned before the job posts its results. On OK the first selected element is
	 * stored as the provider in the working copy.
	 */
	protected void handleChangeButtonClicked() {
		fFetchingJob = createFetchingJob();
		fDialog=  new ProcessProviderDialog(fFetchingJob, fProcessProviderText.getShell(), new ProcessLabelProvider());
		fDialog.setElements(new String[] {Messages.ProcessProviderPart_0});
		fDialog.setTitle(Messages.ProcessProviderPart_1);
		fDialog.setMessage(Messages.ProcessProviderPart_2);
		if (fDialog.open() == Dialog.OK) {
			fProcessProviderWorkingCopy.setProcessProvider((ProjectArea) fDialog.getFirstResult());
		}
	}
	
	/**
	 * Selection dialog that adds a wrapped explanatory label under the standard dialog area, sized
	 * to the dialog's width in characters.
	 */
	private class ProcessProviderDialog extends DeferredElementListSelectionDialog {

		public ProcessProviderDialog(Job fetchingJob, Shell parent, ILabelProvider labelProvider) {
			super(fetchingJob, parent, labelProvider);
		}

		protected Control createDialogArea(Composite container) {
			Composite parent = (Composite) super.createDialogArea(container);
			Label label = new Label(parent, SWT.WRAP);
			label.setText(Messages.ProcessProviderPart_8); 
			label.setFont(parent.getFont());
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.widthHint = convertWidthInCharsToPixels(getWidthInChars());
			label.setLayoutData(data);
			return parent;
		}
	}

	/**
	 * The job gets the IProcessItemService of the repository the working copy came from and loads
	 * all process providers. It drops the entry with the same item id as the edited project area,
	 * so an area cannot choose itself: for three providers, one being this area, the dialog lists
	 * two. An empty result becomes a single message string, and a repository error becomes a
	 * different message and is logged. The finally block always posts the elements to the dialog
	 * on the UI thread and marks fetching done, and the status is OK even after an error.
	 */
	private Job createFetchingJob() {
		Job job = new Job(Messages.ProcessProviderPart_3) {
			
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("", 1000); //$NON-NLS-1$
				Object[] elements = null;
				try {
					ITeamRepository teamRepository= fProcessProviderWorkingCopy.getOrigin();
					IProcessItemService service = (IProcessItemService) teamRepository.getClientLibrary(IProcessItemService.class);
					elements = service.getAllProcessProviders(monitor);
					ArrayList filteredAreas = new ArrayList();
					IProcessItem thisProjectArea = getProcessItem();
					for (Object element: elements) {
						if (! ((IProjectArea) element).sameItemId(thisProjectArea))
							filteredAreas.add(element);
					}
					elements = filteredAreas.toArray(new Object[filteredAreas.size()]);
					
					if (elements.length == 0) {
						elements= new String[] { Messages.ProcessProviderPart_5 };
					}
				} catch (TeamRepositoryException exception) {
					elements= new String[] { Messages.ProcessProviderPart_4 };
					ProcessIdeUIPlugin.getDefault().log(exception);
				} finally {
					monitor.done();
					final Object[] finalElements = elements;
					DisplayHelper.asyncExec(fDialog.getShell(), new Runnable(){
						public void run() {
							fDialog.setFetchingDone();
							fDialog.setElements(finalElements);
						}});
				}
				return Status.OK_STATUS;
			}
		};
		return job;
	}

	/**
	 * Returns the full working copy's underlying item when one is bound, else the partial item
	 * from a future input, else null.
	 */
	private IProcessItem getProcessItem() {
		if (fProcessItemWorkingCopy != null) {
			return fProcessItemWorkingCopy.getUnderlyingProcessItem();
		} else if (fPartialProcessItem != null) {
			return fPartialProcessItem;
		}
		return null;
	}

	/**
	 * Does nothing unless a full working copy is bound and it uses a provider. A remote provider
	 * is reached through the cache item's URL by a background job in the workbench window. A local
	 * one opens in the project area editor on its overview page, and that step is skipped when the
	 * provider is null.
	 */
	protected void handleProcessAreaLinkClicked() {
		// Open the enterprise process area editor
		if (fProcessItemWorkingCopy != null && fProcessProviderWorkingCopy.getUsesProcessProvider()) {
			if (fProcessProviderWorkingCopy.isProcessProviderRemote()) {
				String processProviderProjectAreaUrl = ((ProcessProviderCacheItem) fProcessProviderWorkingCopy.getProcessProvider()).getProcessProviderUrl();
			
				Job job = new FetchAndOpenProjectAreaJob(getSite().getWorkbenchPage().getWorkbenchWindow().getShell(), processProviderProjectAreaUrl, getSite().getWorkbenchPage());
				job.schedule();
			} else {
				IProjectArea processProvider = (IProjectArea) fProcessProviderWorkingCopy.getProcessProvider();
				if (processProvider != null)
					EditorUtilities.openProjectAreaEditor(getSite().getWorkbenchPage(), processProvider.getProjectArea(), "processAreaOverview");  //$NON-NLS-1$
			}
		}
	}

	/**
	 * Builds a single-column container with the widgets, then calls update() so the controls start
	 * out matching the current input, or disabled when there is none.
	 */
	public void createContent(Composite parent) {
		parent.setLayout(new FillLayout());
		Composite container= new Composite(parent, SWT.NULL);
		FormToolkit toolkit= getSite().getToolkit();
		toolkit.paintBordersFor(container);
		GridLayout layout= new GridLayout();
		layout.numColumns= 1;
		layout.marginTop= 3;
		layout.marginBottom= 5;
		layout.marginHeight= 0;
		container.setLayout(layout);
		createContents(container, toolkit);
		update();
	}

	protected void createContents(Composite container, FormToolkit toolkit) {
		createRadioButtons(container, toolkit);
		createProcessProviderInformationGroup(container, toolkit);
	}


	/**
	 * One three-column row: a link that opens the provider's editor, a read-only text holding the
	 * provider name, and the Change button.
	 */
	private void createProcessProviderInformationGroup(Composite parent, FormToolkit toolkit) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		final GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = 10;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		fProcessProviderNameLabel = new Link(composite, SWT.NONE);
		toolkit.adapt(fProcessProviderNameLabel, true, true);
		fProcessProviderNameLabel.setText(Messages.ProcessProviderPart_6);
		fProcessProviderNameLabel.setLayoutData(new GridData(SWT.CENTER,  SWT.CENTER, false, false));
		fProcessProviderNameLabel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleProcessAreaLinkClicked();
			}
			
		});
		
		fProcessProviderText = toolkit.createText(composite, "", SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		fProcessProviderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

		fChangeButton = toolkit.createButton(composite, Messages.ProcessProviderPart_BUTTON_LABEL, SWT.PUSH);
		fChangeButton.setLayoutData(new GridData(SWT.CENTER,  SWT.CENTER, false, false));
		fChangeButton.addSelectionListener(fChangeButtonListener);
	}
	
	
	/**
	 * The three radio buttons share one parent, so SWT keeps at most one of them selected.
	 */
	protected void createRadioButtons(Composite parent, FormToolkit toolkit) {
		// Enterprise process area radio button section
		fEnterpriseProcessNotUsedButton = toolkit.createButton(parent, Messages.ProcessProviderPart_NO_PROCESS_PROVIDER_LABEL, SWT.RADIO);
		fEnterpriseProcessNotUsedButton.addSelectionListener(fButtonListener);

		fEnterpriseProcessIsButton = toolkit.createButton(parent, Messages.ProcessProviderPart_IS_PROCESS_PROVIDER_LABEL, SWT.RADIO);
		fEnterpriseProcessIsButton.addSelectionListener(fButtonListener);

		fEnterpriseProcessUsesButton = toolkit.createButton(parent, Messages.ProcessProviderPart_USES_PROCESS_PROVIDER_LABEL, SWT.RADIO);
		fEnterpriseProcessUsesButton.addSelectionListener(fButtonListener);
	}
	
	private void handleProcessProviderSettingChanged(SelectionEvent e) {
		// SWT sends a selection event to both the newly selected and the deselected radio button,
		// and this return skips the deselected one.
		if (!((Button) e.widget).getSelection()) return;
		if (fProcessProviderWorkingCopy != null) {
			// Ask the user to confirm that the process will be shared.
			if( e.widget.equals( fEnterpriseProcessIsButton) ) 
			{
				// Becoming a provider needs confirmation; when it is declined, update() restores
				// the radios from the unchanged working copy.
				boolean oktoShareProcess = MessageDialog.openQuestion( e.widget.getDisplay().getActiveShell(), 
						Messages.ProcessProviderPart_PROCESS_SHARING_DIALOG_TITLE, 
						Messages.ProcessProviderPart_PROCESS_SHARING_DIALOG_MESSAGE);
				if ( !oktoShareProcess)
				{
					update();
					return;
				}
			}
			// The listener is removed around the two setters so the working copy's own change
			// events don't refresh the widgets halfway through the write. The finally block
			// re-adds it even if a setter throws. Example: choosing "uses" writes isProvider=false
			// and usesProvider=true, and choosing "not used" writes both as false.
			fProcessProviderWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			try {
				fProcessProviderWorkingCopy.setIsProcessProvider(fEnterpriseProcessIsButton.getSelection());
				fProcessProviderWorkingCopy.setUsesProcessProvider(fEnterpriseProcessUsesButton.getSelection());
			} finally {
				fProcessProviderWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
			}
			// A single refresh after both flags are written.
			update();
		}
	}

	/**
	 * Same layout as createContent, but it uses a WidthConstrainedComposite with vertical spacing
	 * and returns the container to the caller instead of filling it.
	 */
	protected Composite createContainer(Composite parent, FormToolkit toolkit) {
		parent.setLayout(new FillLayout());
		Composite container= new WidthConstrainedComposite(parent, SWT.NULL);
		toolkit.paintBordersFor(container);
		GridLayout layout= new GridLayout();
		layout.numColumns= 1;
		layout.marginTop= 3;
		layout.marginBottom= 5;
		layout.verticalSpacing= 5;
		container.setLayout(layout);
		return container;
	}
	
	public void setInput(Object input) {
		// A future input carries only a partial item and no working copy, so update() disables the
		// controls.
		if (input instanceof ProcessItemEditorInputFuture) {
			ProcessItemEditorInputFuture future= (ProcessItemEditorInputFuture) input;
			fPartialProcessItem= future.getPartialProcessItem();
			fProcessItemWorkingCopy =  null;
		} else if (input instanceof ProcessItemEditorInput) {
			ProcessItemEditorInput piei= (ProcessItemEditorInput) input;
			fPartialProcessItem= null;
			fProcessItemWorkingCopy= piei.getWorkingCopy();
			// The listener moves from the previous provider working copy to the new one, so only
			// the current copy is listened to.
			if (fProcessProviderWorkingCopy != null) {
				fProcessProviderWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			}
			// The cast means a full input must wrap a project area working copy.
			fProcessProviderWorkingCopy = ((ProjectAreaWorkingCopy) fProcessItemWorkingCopy).getProcessProvider();
			fProcessProviderWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
		} else {
			fPartialProcessItem= null;
			fProcessItemWorkingCopy= null;
		}
		update();
	}
	
	protected void update() {
		if (fProcessItemWorkingCopy != null) {
			fEnterpriseProcessIsButton.setEnabled(true);
			fEnterpriseProcessNotUsedButton.setEnabled(true);
			fEnterpriseProcessUsesButton.setEnabled(true);
			fEnterpriseProcessIsButton.setSelection(fProcessProviderWorkingCopy.getIsProcessProvider());
			fEnterpriseProcessUsesButton.setSelection(fProcessProviderWorkingCopy.getUsesProcessProvider());
			// The "not used" radio has no flag of its own; it is selected only when neither the
			// "is" flag nor the "uses" flag is set.
			fEnterpriseProcessNotUsedButton.setSelection(!(fEnterpriseProcessIsButton.getSelection() 
					|| fEnterpriseProcessUsesButton.getSelection()));

			Boolean usesProcessProvider = fProcessProviderWorkingCopy.getUsesProcessProvider();
			fChangeButton.setEnabled(usesProcessProvider);
			fProcessProviderText.setEnabled(usesProcessProvider);
			fProcessProviderNameLabel.setEnabled(usesProcessProvider);
			
			// The name stays empty unless a provider is used and set. A non-empty remote server
			// title is bound into the name through Messages.ProcessProviderPart_7.
			String processProviderName = ""; //$NON-NLS-1$
			if (usesProcessProvider) {
				IProcessProvider processProvider = fProcessProviderWorkingCopy.getProcessProvider();
				if (processProvider != null) {
					processProviderName = processProvider.getName();
					String serverTitle = fProcessProviderWorkingCopy.getRemoteServerTitle();
					if (serverTitle != null && !("".equals(serverTitle))) { //$NON-NLS-1$
						processProviderName = NLS.bind(Messages.ProcessProviderPart_7, processProviderName, new Object[] { serverTitle });
					}
				}
			}
			fProcessProviderText.setText(processProviderName);
		} else {
			disableControls();
		}
	}

	/**
	 * Used when no full working copy is bound; it disables all six controls and leaves their
	 * selection and text as they are.
	 */
	private void disableControls() {
		fEnterpriseProcessIsButton.setEnabled(false);
		fEnterpriseProcessNotUsedButton.setEnabled(false);
		fEnterpriseProcessUsesButton.setEnabled(false);
		fProcessProviderText.setEnabled(false);
		fProcessProviderNameLabel.setEnabled(false);
		fChangeButton.setEnabled(false);
	}
	
	/**
	 * Both stretch flags are true, so the part takes the extra space in both directions.
	 */
	public boolean stretchVertically() {
		return true;
	}
	
	public boolean stretchHorizontally() {
		return true;
	}
	
	public void dispose() {
		// Detaches the listener from the last bound provider working copy before the superclass
		// disposes the part.
		if (fWorkingCopyListener != null && fProcessProviderWorkingCopy != null)
			fProcessProviderWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
		super.dispose();
	}
}
