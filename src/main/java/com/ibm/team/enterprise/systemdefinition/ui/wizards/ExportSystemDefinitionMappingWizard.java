/*
 * Exports mappings of system definitions to an XML file chosen on its one page. On Finish it reads
 * the repository, types and destination from the page, then, off the UI thread, asks the
 * repository's system definition client for the definitions of each type and builds one mapping
 * per type from their item ids and names. The mappings are turned into XML by the parser and
 * written as UTF-8; any failure is shown in an error dialog using the workbench saved by init, and
 * the wizard stays open.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.common.mapping.SystemDefinitionMappingParser;
import com.ibm.team.enterprise.systemdefinition.common.mapping.impl.SystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.impl.SystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportSystemDefinitionMappingWizard extends Wizard implements IExportWizard {

	private ExportSystemDefinitionMappingPage page1;
	private IWorkbench workbench;

	public ExportSystemDefinitionMappingWizard() {
		setNeedsProgressMonitor(true);
		// Banner image shown on the wizard page, loaded from this UI plug-in's icons.
		setDefaultPageImageDescriptor(Activator.imageDescriptorFromPlugin("com.ibm.team.enterprise.systemdefinition.ui", "icons/wizban/sysdef_export_wiz.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean performFinish() {
		boolean error = false;
		try {

			// Page values are read here, on the UI thread, because the runnable below runs on
			// another thread and may not touch SWT widgets.
			final ITeamRepository repository = page1.getTeamRepository();
			final List<String> types = page1.getSelectedTypes();
			final String destinationFile = page1.getDestination();

			// Forked and not cancelable: the export runs in the background with progress but
			// cannot be stopped midway.
			getContainer().run(true, false, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					if (monitor == null) {
						monitor = new NullProgressMonitor();
					}
					monitor.beginTask("", 100); //$NON-NLS-1$
					ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository
							.getClientLibrary(ISystemDefinitionModelClient.class);
					// Splits 100 progress units evenly, e.g. 4 types give 25 each and 3 give 33
					// (99 in all); types is never empty here since the page blocks Finish when
					// nothing is checked.
					int numWork = 100 / types.size();
					List<ISystemDefinitionMapping> mappings = new ArrayList<ISystemDefinitionMapping>();
					try {
						for (String type : types) {
							IItemType newType = SystemDefinitionUtil.getTypeFromName(type);
							if (newType != null) {
								ISystemDefinitionMapping mapping = new SystemDefinitionMapping(type);
								// Only the name property is requested, which is all the pairs
								// below need besides the item id.
								List<ISystemDefinition> handles = client.findSystemDefinitions(newType, null, -1, false,
										Arrays.asList(new String[] { ISystemDefinition.NAME_PROPERTY }), null);
								for (ISystemDefinition handle : handles) {
									// Each pair carries the definition's item id and name, with
									// its last two values left null.
									ISystemDefinitionMappingPair pair = new SystemDefinitionMappingPair(handle
											.getItemId(), handle.getName(), null, null);
									mapping.addPair(pair);
								}
								// Types with no definitions add no mapping, so the XML holds only
								// non-empty mappings.
								if (mapping.getPairs().size() > 0) {
									mappings.add(mapping);
								}
							} else {
								// An unknown type name is logged and skipped; progress is still
								// advanced for it below.
								Activator.log(NLS.bind("Unable to find item type to map {0}", type));
							}
							monitor.worked(numWork);
						}
						// The file is written only after every type is processed, so one failing
						// query leaves no file.
						writeToFile(new SystemDefinitionMappingParser().toXML(mappings), new File(destinationFile));
					} catch (Exception e) {
						// Wrapping lets the failure cross the container's run call, where the
						// outer catch unwraps and shows it.
						throw new InvocationTargetException(e);
					}
				}
			});

		} catch (InvocationTargetException e) {
			error = true;
			// Prefers the wrapped cause's message, which is the real failure thrown inside the
			// runnable.
			if (e.getTargetException() != null) {
				MessageDialog.openError(workbench.getActiveWorkbenchWindow().getShell(),
						Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE, e.getTargetException()
								.getLocalizedMessage());
			} else {
				MessageDialog.openError(workbench.getActiveWorkbenchWindow().getShell(),
						Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE, e.getLocalizedMessage());
			}
		} catch (Exception e) {
			error = true;
			MessageDialog.openError(workbench.getActiveWorkbenchWindow().getShell(),
					Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE, e.getLocalizedMessage());
		}

		// Returning false keeps the wizard open after an error so the user can change the choices
		// and try again.
		if (error) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only the workbench is kept, for the error dialogs' shell; the selection is not used.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}

	@Override
	public void addPages() {
		page1 = new ExportSystemDefinitionMappingPage();
		addPage(page1);
	}

	/**
	 * Overwrites any existing file at that path and encodes the XML as UTF-8.
	 */
	private void writeToFile(String content, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8"); //$NON-NLS-1$
		osw.write(content);
		osw.flush();
		osw.close();
	}
}
