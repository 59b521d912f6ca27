/*
 * Supplies the IBM i language definition editor with the definition it edits. It creates and seeds
 * a fresh definition when none is passed in. initializeEditorInput must run before
 * getSystemDefinition, which otherwise returns null. For a new definition, addDefaultScanner runs
 * a platform job that asks the repository for the IBM i default metadata scanner. It then waits
 * for that job and copies the scanner's name and dependency types into the definition.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.metadata.client.scanner.IMetadataScannerClientLibrary;
import com.ibm.team.enterprise.metadata.client.scanner.MetadataScannerUtil;
import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.common.service.IMetadataScannerService;
import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class LanguageDefinitionEditorInput extends AbstractEditorInput{

	/**
	 * Set only by initializeEditorInput, either to the passed definition or to a newly created
	 * item.
	 */
	private IIBMiLanguageDefinition fLanguageDefinition;
	/**
	 * Written by the background job and read by addDefaultScanner once the job has been joined.
	 */
	private IFileMetadataScanner fDefaultScanner;

	public LanguageDefinitionEditorInput(ISystemDefinition languageDefinition, IProjectAreaHandle projectArea) throws TeamRepositoryException
	{
		super(languageDefinition, projectArea);
	}

	public LanguageDefinitionEditorInput(ISystemDefinition languageDefinition,
			IProjectAreaHandle projectArea, AbstractEnterpriseExtensionsNode node) throws TeamRepositoryException {
		super(languageDefinition, projectArea, node);
	}

	@Override
	public String getEditorId() {
		return "com.ibm.team.enterprise.ibmi.systemdefinition.ui.editors.languageDefinitionEditor"; //$NON-NLS-1$
	}
	
	@Override
	public ISystemDefinition getSystemDefinition()
	{
		return fLanguageDefinition;
	}	

	@Override
	public void initializeEditorInput(ISystemDefinition systemDefinition) {
		fLanguageDefinition = (IIBMiLanguageDefinition) systemDefinition;
	
		// A null definition means the editor is creating one, so a new item is built for the
		// current project area.
		if (fLanguageDefinition == null)
		{
			fIsNewSystemDefinition = true;
			fLanguageDefinition = (IIBMiLanguageDefinition) IIBMiLanguageDefinition.ITEM_TYPE.createItem();
			fLanguageDefinition.setProjectArea(getProjectArea());
			// Only new definitions are seeded with the default scanner; existing ones keep their
			// stored scanners.
			addDefaultScanner();
		}
		else
		{
			fIsNewSystemDefinition = false;
		}
		
	}
	
	private void addDefaultScanner()
	{
		ITeamRepository fTeamRepository = getTeamRepository();
		if (fLanguageDefinition != null && fTeamRepository != null)
		{
			// Cleared first so that a value left from an earlier call is not reused when this
			// fetch fails.
			fDefaultScanner = null;
			fetchDefaultScannerInBackground();
			if(fDefaultScanner != null){
				IStringHelper helper = ModelFactory.eINSTANCE.createStringHelper();
				helper.setValue(fDefaultScanner.getName());
				fLanguageDefinition.getSourceCodeDataScanners().add(helper);
				// this is where to add the dependency types for the default scanner, if available
				List<String> defaultDependencyTypes = MetadataScannerUtil.getDependencyTypes(fDefaultScanner);
				List<IDependencyType> types = fLanguageDefinition.getDependencyTypes();
				if(defaultDependencyTypes != null){
					for(String type: defaultDependencyTypes){
						IDependencyType t = ModelFactory.eINSTANCE.createDependencyType();
						// Each reported type enters at level 0; a scanner reporting two types adds
						// two level-0 entries.
						t.setLevel(0);
						t.setName(type);
						// If the definition has no type list, the types are built but none is
						// added.
						if(types != null){
							types.add(t);
						}
					}
				}
			}
		}
	}
	
	private void fetchDefaultScannerInBackground()
	{
		Job fetchScannerJob = new Job(Messages.LanguageDefinitionEditorInput_FetchingScanner)
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				try
				{
					IMetadataScannerClientLibrary library = (IMetadataScannerClientLibrary) getTeamRepository().getClientLibrary(IMetadataScannerClientLibrary.class);
					fDefaultScanner = library.getDefaultMetadataScanner(IMetadataScannerService.Platform.ibmi);
				} catch (TeamRepositoryException e)
				{
					// On failure the field stays null, so addDefaultScanner adds neither a scanner
					// nor types.
					e.printStackTrace();
				}

				return Status.OK_STATUS;
			}
		};
		fetchScannerJob.schedule();
		try
		{
			// Waiting here makes the fetch synchronous for the caller, even though it runs as a
			// job.
			fetchScannerJob.join();
		} catch (InterruptedException e)
		{
			// If interrupted, the method returns anyway, and the scanner may still be null.
			e.printStackTrace();
		}
	}

}
