/*
 * Provides the editor input for a z/OS language definition, holding either an existing definition
 * or a new one created for the project area. initializeEditorInput must run before
 * getSystemDefinition returns anything other than null. For a new definition, a job fetches the
 * default z/OS metadata scanner from the repository while the caller waits for it. The scanner's
 * name and its dependency types are then copied into the definition. The job and the caller share
 * the fDefaultScanner field.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.metadata.client.scanner.IMetadataScannerClientLibrary;
import com.ibm.team.enterprise.metadata.client.scanner.MetadataScannerUtil;
import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.common.service.IMetadataScannerService;
import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class LanguageDefinitionEditorInput extends AbstractEditorInput {

	// The Language Definition being edited (either a new one or one selected from the navigator).
	private IZosLanguageDefinition fLanguageDefinition;
	
	/**
	 * Default z/OS scanner, set by the fetch job and read after the job is joined; null when none
	 * was returned or the fetch threw.
	 */
	private IFileMetadataScanner fDefaultScanner;


	public LanguageDefinitionEditorInput(ISystemDefinition systemDefinition, IProjectAreaHandle projectArea)
			throws TeamRepositoryException {
		super(systemDefinition, projectArea);
	}

	public LanguageDefinitionEditorInput(ISystemDefinition systemDefinition, IProjectAreaHandle projectArea,
			AbstractEnterpriseExtensionsNode node) throws TeamRepositoryException {
		super(systemDefinition, projectArea, node);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput#getEditorId()
	 */
	@Override
	public String getEditorId() {
		return "com.ibm.team.enterprise.zos.systemdefinition.ui.editors.languageDefinitionEditor"; //$NON-NLS-1$
	}

	public ISystemDefinition getSystemDefinition() {
		// Returns null until initializeEditorInput has been called.
		return fLanguageDefinition;
	}

	public void initializeEditorInput(final ISystemDefinition pLanguageDefinition) {
		fLanguageDefinition = (IZosLanguageDefinition) pLanguageDefinition;
		// A null argument means a new definition is wanted, so one is created and marked as new
		// instead of editing an existing item.
		if (fLanguageDefinition == null) {
			fIsNewSystemDefinition = true;
			fLanguageDefinition = (IZosLanguageDefinition) IZosLanguageDefinition.ITEM_TYPE.createItem();
			fLanguageDefinition.setProjectArea(getProjectArea());
			// Runs after the project area is set, so the default scanner is added to a definition
			// that already belongs to its project.
			addDefaultScanner();
		} else {
			fIsNewSystemDefinition = false;
		}
	}
	
	private void addDefaultScanner(){
		ITeamRepository fTeamRepository = getTeamRepository();
		if (fLanguageDefinition != null && fTeamRepository != null){
			// Cleared first so that a value left from an earlier call is not reused when this
			// fetch yields nothing.
			fDefaultScanner = null;
			// Returns only after the job has ended, so the check below sees the job's result.
			fetchDefaultScannerInBackground();
			if (fDefaultScanner != null){
				//First add the scanner
				IStringHelper scanner = ModelFactory.eINSTANCE.createStringHelper();
				scanner.setValue(fDefaultScanner.getName());
				fLanguageDefinition.getSourceCodeDataScanners().add(scanner);
			
				// Now get dependency types of the default scanner and add the types to the 
				// language definition.
				List<String> defaultDependencyTypes = MetadataScannerUtil.getDependencyTypes(fDefaultScanner);
				List<IDependencyType> types = fLanguageDefinition.getDependencyTypes();
				// When no dependency types come back, the scanner name is still kept and only the
				// type list is left unchanged.
				if (defaultDependencyTypes != null){
					for (String type : defaultDependencyTypes){
						IDependencyType t = ModelFactory.eINSTANCE.createDependencyType();
						// Each type name from the scanner becomes a dependency type at level 1,
						// appended in the order the scanner lists them.
						t.setLevel(1);
						t.setName(type);
						types.add(t);
					}
				}
			}
		}
	}
	
	// Fetches the default z/OS scanner in a job and waits for it to finish
	private void fetchDefaultScannerInBackground(){

		Job fetchScannerJob = new Job(Messages.LanguageDefinitionEditorInput_FetchingScanner){

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				IMetadataScannerClientLibrary cl;
				try {
					cl = (IMetadataScannerClientLibrary) 
							getTeamRepository().getClientLibrary(IMetadataScannerClientLibrary.class);
					// On a repository exception the trace is printed and the field stays null; the
					// job still reports OK, so the caller simply adds no default scanner.
					fDefaultScanner = cl.getDefaultMetadataScanner(IMetadataScannerService.Platform.zos);
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
				return Status.OK_STATUS;
			}
		};
		fetchScannerJob.schedule();
		try {
			// If the wait is interrupted, the trace is printed and the method returns, so the
			// caller may find no scanner set.
			fetchScannerJob.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
}
