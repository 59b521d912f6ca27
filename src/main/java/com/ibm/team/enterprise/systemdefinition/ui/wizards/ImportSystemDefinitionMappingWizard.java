/*
 * Imports system definition mappings from a UTF-8 XML file into a team repository and then opens
 * the mapping editor. A single wizard page supplies the repository, the overwrite flag, the
 * mapping types and the file name. performFinish reads these and runs a non-cancellable background
 * job that checks permission, parses the file for those types and, for each mapping, merges its
 * pairs into the server's mapping or saves it as new. Failures leave the job as
 * InvocationTargetException and are shown in an error dialog through the workbench stored by init.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.systemdefinition.client.mapping.ISystemDefinitionMappingClient;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.common.mapping.SystemDefinitionMappingParser;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.editors.SystemDefinitionMappingEditorInput;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ImportSystemDefinitionMappingWizard extends Wizard implements IExportWizard {

	private ImportSystemDefinitionMappingPage page1;
	/**
	 * Set by init and used only to find the parent shell for error dialogs.
	 */
	private IWorkbench workbench;

	public ImportSystemDefinitionMappingWizard() {
		super();
		setNeedsProgressMonitor(true);
		// Banner image shown on every page that sets none of its own.
		setDefaultPageImageDescriptor(Activator.imageDescriptorFromPlugin("com.ibm.team.enterprise.systemdefinition.ui", "icons/wizban/sysdef_import_wiz.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean performFinish() {
		boolean error = false;
		final ITeamRepository repository = page1.getTeamRepository();
		try {
			// Page values are read here, on the UI thread, because the job below runs forked on
			// another thread, where SWT widgets may not be touched.
			final boolean isOverwrite = page1.isOverwrite();
			final List<String> types = page1.getAvailableTypes();
			final String filename = page1.getFile();
			// fork is true and cancelable is false, so the user sees progress but cannot stop a
			// partly finished import.
			getContainer().run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					if (monitor == null) {
						monitor = new NullProgressMonitor();
					}
		            monitor.beginTask("", 100); //$NON-NLS-1$
					ISystemDefinitionMappingClient client = (ISystemDefinitionMappingClient) repository
							.getClientLibrary(ISystemDefinitionMappingClient.class);

					if (client.hasPermission()) {
						// Splits 100 units across the types, so 4 types give 25 units to each
						// monitor conversion below.
						int numWork = 100 / types.size();
						try {
							final String xmlContent = readFromFile(new File(filename));
							List<ISystemDefinitionMapping> mappings = new SystemDefinitionMappingParser().parse(
									xmlContent, types);
							if (mappings != null && !mappings.isEmpty()) {
								for (ISystemDefinitionMapping mapping : mappings) {

									// Fetches the server's current mapping for this type before
									// deciding between merge and plain save.
									ISystemDefinitionMapping existingMapping = client.getSystemDefinitionMapping(mapping.getType(),
											SubMonitor.convert(monitor, numWork));
									// merge only if mappings in server exist
									// else overwrite all
									if (existingMapping != null && existingMapping.getPairs().size() > 0) {
										List<ISystemDefinitionMappingPair> pairs = existingMapping.getPairs();

										for (ISystemDefinitionMappingPair newPair : mapping.getPairs()) {
											boolean skip = false;
											// find index in existing mapping
											int index = existingMapping.indexOf(newPair.getSrcUUID(),
													newPair.getSrcName());

											// A match is found by source UUID and name; without a
											// match the new pair is always appended.
											if (index > -1) {
												// if is overwrite then remove
												// exiting entry that will be
												// replaced.
												skip = !isOverwrite;
												if (!skip) {
													pairs.remove(index);
												}
											}
											if (!skip) {
												pairs.add(newPair);
											}
										}
										client.save(existingMapping, SubMonitor.convert(monitor, numWork));
									} else {
										client.save(mapping, SubMonitor.convert(monitor, numWork));
									}
								}
							} else {
								// An empty or unparseable result is reported as an error naming
								// the file rather than saved.
								throw new Exception(NLS.bind(Messages.ImportSystemDefinitionMappingPage_ERROR_NO_MAPPING, filename));
							}
						} catch (Exception e) {
							throw new InvocationTargetException(e);
						}
					} else {
						// Built with a null target, so the handler below falls back to this
						// exception's own message.
						throw new InvocationTargetException(null, Messages.ImportSystemDefinitionMappingPage_NO_PERMISSION);
					}
				}
			});
		} catch (InvocationTargetException e) {
			error = true;
			// Prefers the wrapped cause's message, which carries the parser or client error text.
			if (e.getTargetException() != null){
				MessageDialog.openError(workbench.getActiveWorkbenchWindow().getShell(),
						Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE, e.getTargetException()
								.getLocalizedMessage());
			}else{
				MessageDialog.openError(workbench.getActiveWorkbenchWindow().getShell(),
						Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE, e.getLocalizedMessage());
			}
		}catch (Exception e) {
			error = true;
			MessageDialog.openError(workbench.getActiveWorkbenchWindow().getShell(),
					Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE, e.getLocalizedMessage());
		}
		
		// The editor opens only after a successful import, and a failure to open it is ignored.
		if (!error) {
			try {
				final SystemDefinitionMappingEditorInput input = new SystemDefinitionMappingEditorInput(repository);
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, input.getEditorId());
			} catch (PartInitException e) {}
		}
		// Returns true even after an error, so the wizard closes once the dialog is dismissed.
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}

	/*
	 * (non-Javadoc) Method declared on IWizard.
	 */
	@Override
	public void addPages() {

		page1 = new ImportSystemDefinitionMappingPage();
		addPage(page1);
	}
	
	private String readFromFile(File file) throws IOException {
		StringBuffer fileContent = new StringBuffer();
		FileInputStream is = new FileInputStream(file);
		InputStreamReader isr = new InputStreamReader(is, "UTF-8");
		final char[] cb = new char[256];
		
		// Each read returns the count of chars filled, and only that many are appended, until it
		// returns -1 at end of stream.
		for (int n = isr.read(cb); n != -1; n = isr.read(cb)) {
			fileContent.append(new String(cb, 0, n));
		}
		// Closing the reader also closes the underlying file stream.
		isr.close();
		return fileContent.toString();
	}
}
