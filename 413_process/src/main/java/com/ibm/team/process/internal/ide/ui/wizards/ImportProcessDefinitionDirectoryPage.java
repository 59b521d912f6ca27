/*
 * Wizard page where the user picks a directory to import a process definition from. It reads
 * name.txt and processId.txt from that directory into editable name and id fields, and warns when
 * a definition already in the repository has the same name or id. When the page is shown it logs
 * in to the context's repository and loads that repository's process definitions into a cache
 * once, then validates. Validation writes the directory path, name, id and any definition to
 * overwrite into the shared import context. The page is complete when a directory path is stored
 * and no error message is set.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportProcessDefinitionDirectoryPage extends AbstractProcessWizardPage {

	/**
	 * Preference key prefix the HistoryCombo uses to store and restore earlier directory choices
	 * in the plugin preference store.
	 */
	private static final String IMPORT_HISTORY_PREFIX= "importDirectoryHistory"; //$NON-NLS-1$

	private HistoryCombo fDirectoryCombo;
	/**
	 * Cache of fetched process definition lists, keyed by repository UUID string; once a key has
	 * an entry, fetchAllProcessDefinitions skips the server call for it.
	 */
	private Map/*<String, List<IProcessDefinition>>*/ fProcessDefintions= new HashMap();
	private Text fName;
	private Text fProcessId;

	protected ImportProcessDefinitionDirectoryPage(ImportProcessDefinitionContext context) {
		super(Messages.ImportProcessDefinitionDirectoryPage_1);
		setDescription(Messages.ImportProcessDefinitionDirectoryPage_2);
		fWizardContext = context;
	}

	/**
	 * Shared by the combo and both text fields: a directory change re-reads the files from disk,
	 * while edits to name or id only revalidate the typed text.
	 */
	private ModifyListener fModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			updateStatus(e.widget == fDirectoryCombo);
		}
	};

	public void createControl(final Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);

		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		layout.makeColumnsEqualWidth= false;
		composite.setLayout(layout);

		GridData gridData= new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);

		setControl(composite);

		Label label= new Label(composite, SWT.NONE);
		label.setText(Messages.ImportProcessDefinitionDirectoryPage_3);
		gridData= new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan= 2;
		label.setLayoutData(gridData);

		fDirectoryCombo= new HistoryCombo(composite, SWT.DROP_DOWN, ProcessIdeUIPlugin.getDefault().getPreferenceStore(), IMPORT_HISTORY_PREFIX);
		fDirectoryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fDirectoryCombo.addModifyListener(fModifyListener);

		Button button= new Button(composite, SWT.PUSH);
		button.setText(Messages.ImportProcessDefinitionDirectoryPage_4);
		initializeDialogUnits(button);
		setButtonLayoutData(button);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog= new DirectoryDialog(parent.getShell());
				directoryDialog.setText(Messages.ImportProcessDefinitionDirectoryPage_5);
				String directory= fDirectoryCombo.getText();
				// Opens the chooser at the directory already typed, so browsing starts from the
				// current choice.
				if (directory != null)
					directoryDialog.setFilterPath(directory);
				String result= directoryDialog.open();
				if (result != null)
					fDirectoryCombo.setText(result);
			}
		});

		final Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		nameLabel.setText(Messages.ImportProcessDefinitionDirectoryPage_0);

		fName = new Text(composite, SWT.SINGLE | SWT.BORDER);
		fName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Both fields stay disabled until a chosen directory supplies a non-empty name and process
		// id.
		fName.setEnabled(false);
		fName.addModifyListener(fModifyListener);

		final Label processIdLabel = new Label(composite, SWT.NONE);
		processIdLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		processIdLabel.setText(Messages.ImportProcessDefinitionDirectoryPage_8);

		fProcessId = new Text(composite, SWT.SINGLE | SWT.BORDER);
		fProcessId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fProcessId.setEnabled(false);
		fProcessId.addModifyListener(fModifyListener);

		Dialog.applyDialogFont(composite);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			// With an empty combo and a non-empty history, the first history item is filled in;
			// setting the text fires the modify listener, which validates it as a directory.
			if (fDirectoryCombo.getText().length() == 0 && fDirectoryCombo.getItems().length > 0) {
				fDirectoryCombo.setText(fDirectoryCombo.getItem(0));
			}
			initialize();
		}
		super.setVisible(visible);
	}

	private void initialize() {
		// Login comes first because the fetch uses the same repository, and the fetch runs before
		// updateStatus so the duplicate check has definitions to compare against.
		loginRepository(fWizardContext.fTeamRepository);
		fetchAllProcessDefinitions(fWizardContext.fTeamRepository);
		updateStatus(true);
	}

	private void fetchAllProcessDefinitions(final ITeamRepository teamRepository) {
		// Repeated page visits for the same repository reuse the cached list instead of querying
		// again.
		if (fProcessDefintions.get(teamRepository.getId().getUuidValue()) != null )
			return;

			// One-element array lets the anonymous runnable hand a failure status back to this
			// method after run returns.
			final IStatus[] deployStatus = new IStatus[]{ null };

			IRunnableWithProgress deploy = new IRunnableWithProgress() {
			
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

				IProcessItemService pis = (IProcessItemService) fWizardContext.fTeamRepository.getClientLibrary(IProcessItemService.class);
				try {
					monitor.beginTask(Messages.ImportProcessDefinitionDirectoryPage_9,IProgressMonitor.UNKNOWN);

					List processDefinitions = pis.findAllProcessDefinitions(IProcessClientService.ALL_PROPERTIES, monitor);
					fProcessDefintions.put(teamRepository.getId().getUuidValue(), processDefinitions);
				} catch (TeamRepositoryException x) {
					deployStatus[0] = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", -1, Messages.ImportProcessDefinitionDirectoryPage_10,x); //$NON-NLS-1$
				} finally {
					monitor.done();
				}
			}
		};

		try {
			// Runs the fetch forked and cancelable; the error dialog is opened only after run
			// returns, outside the runnable.
			getContainer().run(true, true, deploy);
			if (deployStatus[0] != null && !deployStatus[0].isOK()) {
				Shell shell = getContainer().getShell();
				if (shell != null && !shell.isDisposed()) {
					ErrorDialog.openError(shell, Messages.ImportProcessDefinitionDirectoryPage_18, null, deployStatus[0]);
				}
			}
		} catch (InvocationTargetException e) {
			// ignored
		} catch (InterruptedException e) {
			// ignored
		}


	}

	private void updateStatus(boolean directoryUpdated) {
		String text= fDirectoryCombo.getText();
		if (directoryUpdated) {
			// Cleared first so that isPageComplete returns false unless the directory below proves
			// valid.
			getWizardContext().fDirectoryPath= null;
			File f= new File(text);
			if (!f.exists()) {
				fProcessId.setEnabled(false);
				fName.setEnabled(false);
				setErrorMessage(Messages.ImportProcessDefinitionDirectoryPage_6);
			} else if (!f.isDirectory()) {
				fProcessId.setEnabled(false);
				fName.setEnabled(false);
				setErrorMessage(Messages.ImportProcessDefinitionDirectoryPage_7);
			} else {
				// Fields are disabled again for a new directory and are re-enabled only when both
				// files yield text.
				fProcessId.setEnabled(false);
				fName.setEnabled(false);
				getWizardContext().fDirectoryPath= text;
				String processIdF = "processId.txt"; //$NON-NLS-1$
				try {
					String nameF = "name.txt"; //$NON-NLS-1$
					String name = ImportProcessDefinitionWizard.createStringFromFile(f, nameF);
				    if (name != null && name.length() != 0) {

				    	String processId = ImportProcessDefinitionWizard.createStringFromFile(f, processIdF);

					    if (processId != null && processId.length() != 0){

				    		// Listeners are detached while the fields are filled from files;
				    		// otherwise each setText would trigger updateStatus(false) partway
				    		// through loading.
				    		fName.removeModifyListener(fModifyListener);
				    		fProcessId.removeModifyListener(fModifyListener);
					        fName.setText(name);
					        fProcessId.setText(processId);

					        fName.addModifyListener(fModifyListener);
				    		fProcessId.addModifyListener(fModifyListener);

					        fProcessId.setEnabled(true);
					        fName.setEnabled(true);

					        // Besides returning a warning, this call stores the name, id and any
					        // matching definition in the context; a warning still leaves the page
					        // completable.
					        String msg = verifyUniqueNameAndProcessId(name,processId);
					        setErrorMessage(null);
					        if (msg != null) {
					        	setMessage(msg, IMessageProvider.WARNING);
					        }else{
					        	setMessage(null, IMessageProvider.WARNING);
					        }
				        }else{
				        	setErrorMessage(NLS.bind(Messages.ImportProcessDefinitionDirectoryPage_12, processIdF));
				        }
				    }else{
			        	setErrorMessage(NLS.bind(Messages.ImportProcessDefinitionDirectoryPage_11, nameF));
			        }

				} catch (IOException e) {
					// Any IOException from reading either file ends up here.
					setErrorMessage(NLS.bind(Messages.ImportProcessDefinitionDirectoryPage_13, processIdF));
				}
			}
		} else {

			// Edits to name or id: blank or whitespace-only values are errors, otherwise the
			// trimmed check passes and the untrimmed text is checked for duplicates.
			if (fName.getText().trim().length() == 0) {
				setErrorMessage(Messages.ImportProcessDefinitionDirectoryPage_14);
			}
			else if (fProcessId.getText().trim().length() == 0){
				setErrorMessage(Messages.ImportProcessDefinitionDirectoryPage_15);
			}else{

				String msg = verifyUniqueNameAndProcessId(fName.getText(),fProcessId.getText());

				setErrorMessage(null);
		        if (msg != null) {
		        	setMessage(msg, IMessageProvider.WARNING);
		        }else{
		        	setMessage(null, IMessageProvider.WARNING);
		        }
			}
		}
		// Buttons are refreshed because isPageComplete depends on the error message just set or
		// cleared.
		getContainer().updateButtons();
	}

	public void persistHistory() {
		fDirectoryCombo.persistValue();
	}

	public boolean isPageComplete() {
		String path= getWizardContext().fDirectoryPath;
		// Only the error message is checked, so a duplicate warning set through setMessage does
		// not block finishing.
		if (path != null && path.trim().length() > 0 && getErrorMessage() == null) {
			return true;
		}
		return false;
	}

	private ImportProcessDefinitionContext getWizardContext() {
		return (ImportProcessDefinitionContext) fWizardContext;
	}

	/**
	 * Each definition is checked for a name match before an id match, and the first hit wins.
	 * Example: definitions A (name "X", id "a") and B (name "Y", id "b") with name "Y" and id "a":
	 * A's name fails, A's id matches, so A becomes the definition to overwrite with the id
	 * warning, and B is never reached.
	 */
	private String verifyUniqueNameAndProcessId(String name,String processId){
		ImportProcessDefinitionContext context = getWizardContext();
		context.fName = name;
		context.fId = processId;
		List all = getProcessDefinitions();
		String result = null;

		for(Iterator it = all.iterator();it.hasNext();){

			IProcessDefinition next = (IProcessDefinition) it.next();
			if (next.getName().equals(name)){
				context.fDefinitionToOverwrite = next;
				result =  Messages.ImportProcessDefinitionDirectoryPage_16;

				break;
			}

			if (next.getProcessId().equals(processId)){
				context.fDefinitionToOverwrite = next;
				result =  Messages.ImportProcessDefinitionDirectoryPage_17;
				break;
			}
		}
		// Without a match any previously chosen definition to overwrite is cleared, so a stale
		// target is not kept.
		if (result == null)
			context.fDefinitionToOverwrite = null;

		return result;
	}

	/**
	 * Returns the list of whichever cache entry the iterator yields first, or an empty list before
	 * anything has been fetched.
	 */
	private List getProcessDefinitions(){

		Set entries = fProcessDefintions.entrySet();
		if (entries.isEmpty())
			return Collections.EMPTY_LIST;

		Map.Entry entry = (Map.Entry) entries.iterator().next();
		List value = (List) entry.getValue();
		return value;
	}

}
