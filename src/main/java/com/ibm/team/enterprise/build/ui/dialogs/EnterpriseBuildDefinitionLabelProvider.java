package com.ibm.team.enterprise.build.ui.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.BuildDefinitionLabelProvider;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * A special {@link BuildDefinitionLabelProvider} extends to BuildDefinitionLabelProvider that to render items using the lable id.
 * 
 */
@SuppressWarnings("restriction")
public class EnterpriseBuildDefinitionLabelProvider extends BuildDefinitionLabelProvider {

	private boolean fShowProjectArea = true;
	private boolean fShowRepository = false;
	private HashMap<String, String> fUUIDToProcessAreaNames = null;
	private IProcessAreaHandle fProcessArea = null;
	
	/**
	 * Constructor for this label provider.  This label provider does not show the 
	 * repository context for the item.
	 * @param processArea the Process Area
	 */
	public EnterpriseBuildDefinitionLabelProvider(IProcessAreaHandle processArea) {
		this(false, processArea);
	}

	/**
	 * Constructor for this label provider.  This label provider can be set to show the 
	 * repository context (if any) for the item.
	 * @param showRepository show the repository in the label.
	 * @param processArea the Process Area
	 */
	public EnterpriseBuildDefinitionLabelProvider(boolean showRepository, IProcessAreaHandle processArea) {
		// The repository is taken from the process area's origin, and the cast requires that
		// origin to be an ITeamRepository. The area names are loaded inside this call, before
		// fProcessArea is set.
		this(showRepository, processArea != null ? (ITeamRepository)processArea.getOrigin() : null);
		fProcessArea = processArea;
	}
	
	/**
	 * Constructor for this label provider.  This label provider can be set to show the 
	 * repository context (if any) for the item.
	 * @param showRepository show the repository in the label.
	 * @param repository the repository
	 */
	public EnterpriseBuildDefinitionLabelProvider(boolean showRepository, ITeamRepository repository) {
		super(showRepository);
		fShowRepository = showRepository;
		// Without a repository the name map stays null, and getLabel then never adds a process
		// area name.
		if (repository != null) {
			try {
				fUUIDToProcessAreaNames = getProcessAreaNames(getProcessAreas(repository));
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Retrieve the process area names
	 * @param projectAreas List of project areas
	 * @return a map of the project areas UUID to process area names
	 */
	private HashMap<String, String> getProcessAreaNames(List<IProcessArea> projectAreas) {
		HashMap<String, String> paNames = new HashMap<String, String>();
		if (projectAreas != null) {
			for (IProcessArea pa : projectAreas) {
				if (pa != null)
					paNames.put(pa.getItemId().getUuidValue(), pa.getName());
			}
		}
		return paNames;
	}

	/**
	 * Retrieves the multiple process areas in the repository
	 * @param repository the ITeamRepository to fetch the data from
	 * @return the list of process areas in the repository
	 * @throws TeamRepositoryException 
	 */
	private List<IProcessArea> getProcessAreas(ITeamRepository repository) throws TeamRepositoryException {
		// The job is scheduled and then joined, so the caller blocks until both fetches finish.
		// Fetch errors are printed and OK is returned, so a partial or empty list comes back, and
		// the declared TeamRepositoryException is never thrown from here.
		final List<IProcessArea> processAreas = new ArrayList<IProcessArea>();
		
		Job fetchProjectAreasJob = new Job(Messages.EnterpriseBuildDefinitionLabelProvider_JOB_FETCH_PROCESS_AREAS) {		
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (repository != null) {
						// Project Areas
						processAreas.addAll(
								repository.itemManager().fetchCompleteItems(
										repository.itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE), 2, new NullProgressMonitor()));
						// Team Areas
						processAreas.addAll(
								repository.itemManager().fetchCompleteItems(
										repository.itemManager().getKnownSharedItems(ITeamArea.ITEM_TYPE), 2, new NullProgressMonitor()));
					}
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}			
				return Status.OK_STATUS;
			}
		};
			
		fetchProjectAreasJob.schedule();
		try {
			fetchProjectAreasJob.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return processAreas;
	}
	
/**
	 * A flag indicating project area should displayed in the label
	 * @param showProjectArea true displays the project area in the lable
	 */
	public void setShowProjectArea(boolean showProjectArea) {
		fShowProjectArea = showProjectArea;
	}

	@Override
	protected String getLabel(IBuildDefinitionHandle definitionHandle, String id) {
		// The label starts as the plain id. The area name is added only when the flag is on and
		// names were loaded.
		String completeId = id;
		if (fShowProjectArea && fUUIDToProcessAreaNames != null) {
			try {
				// Only full IBuildDefinition items get the area name, while bare handles keep the
				// plain id.
				if(definitionHandle != null && definitionHandle instanceof IBuildDefinition) {
					IBuildDefinition buildDef =	(IBuildDefinition)definitionHandle.getFullState();
					IProcessAreaHandle pa = buildDef.getProcessArea();
					completeId = NLS.bind(Messages.EnterpriseBuildDefinitionLabelProvider_BUILD_DEFINITION_LABEL_WITH_PROJECT_AREA, id, fUUIDToProcessAreaNames.get(pa.getItemId().getUuidValue()));
				}
			} catch (Exception e) {
				e.printStackTrace();
                return super.getLabel(definitionHandle, id);
			}
		}
		if(fShowRepository && definitionHandle.getOrigin() != null) {
			ITeamRepository repo = (ITeamRepository)definitionHandle.getOrigin();
			// show repository name / address
			String repoId = repo.getName();
			// The repository name is preferred, and a null or empty name falls back to the
			// repository URI.
			if(repoId == null || repoId.length() == 0) {
				repoId =  repo.getRepositoryURI();
			}			
			return NLS.bind(BuildUIMessages.BUILD_DEFINITION_LABEL_WITH_REPOSITORY, completeId, repoId);
		} else {
			return completeId;
		}
	}
	
}
