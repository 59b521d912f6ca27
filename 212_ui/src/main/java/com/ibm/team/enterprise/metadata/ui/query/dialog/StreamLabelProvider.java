/*
 * Builds list labels for streams and can add the name of the process area that owns each one.
 * Given a process area, the constructor blocks on a background job that fetches the project and
 * team areas its repository knows about. It then fills two maps: area UUID to area name, and
 * project area UUID to the UUIDs of its team areas. getText reads both maps, and getPAToSteamsMap
 * hands the second to a dialog that filters streams by project area.
 */
package com.ibm.team.enterprise.metadata.ui.query.dialog;

import com.ibm.team.enterprise.metadata.ui.query.util.Utils;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;

@SuppressWarnings("restriction")
public class StreamLabelProvider  extends LabelProvider {
	
	/**
	 * When true, getText adds every known owner's name; when false, only owners that are not keys
	 * of fPAToTeamAreasMap (i.e. not fetched project areas) get their name added.
	 */
	private boolean fShowProcessArea=true;
	private boolean fShowDescription =true;
	/**
	 * Filled only by the constructor when a process area is given; while it stays null, getText
	 * adds no owner name.
	 */
	private Map<String, String> fUUIDToProcessAreaNames = null;
	private IProcessAreaHandle fProcessArea = null;
	private Map<String, Set<String>> fPAToTeamAreasMap = null; //map the PA to team areas to calculate which streams belong to which project area

	public StreamLabelProvider(){
		this(null);
	}
	
	public StreamLabelProvider(IProcessAreaHandle processArea) {
		super();
		fProcessArea = processArea;
		if (processArea != null) {
			try {
				// The repository is taken from the handle's origin. Fetch errors inside the job
				// are only printed, so the maps can end up empty rather than null.
				retrieveProcessAreaNames(getProcessAreas((ITeamRepository)processArea.getOrigin()));
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getText(Object element){
		String text;
		if(element instanceof IWorkspace){
			// Utils.getStreamDisplayName is used while descriptions are shown, otherwise the bare
			// workspace name.
			if(fShowDescription)
			  text =Utils.getStreamDisplayName((IWorkspace) element);
			else
			  text = ((IWorkspace)element).getName();
			boolean showTeamArea = fShowProcessArea;
			if( !fShowProcessArea){
			  //the owner is not a project area (e.g. a team area), so show its name
			  IProcessAreaHandle pa = (IProcessAreaHandle) ((IWorkspace)element).getOwner();
			  // Example: in subset mode, a stream owned by a team area (not a key) still shows its
			  // owner's name, while one owned by the project area itself shows only its own name.
			  if(pa != null && !fPAToTeamAreasMap.containsKey(pa.getItemId().getUuidValue()))
			     showTeamArea = true;
			}
			if (showTeamArea && fProcessArea != null && fUUIDToProcessAreaNames != null) {
				try {
					IProcessAreaHandle pa = (IProcessAreaHandle) ((IWorkspace)element).getOwner();
					// The name is added only when the owner's UUID was among the fetched areas;
					// otherwise the plain text is kept.
					if (pa != null && fUUIDToProcessAreaNames.containsKey(pa.getItemId().getUuidValue())) {
						text = NLS.bind(Messages.StreamLabelProvider_STREAM_WITH_PROJECT_AREA, text, fUUIDToProcessAreaNames.get(pa.getItemId().getUuidValue()));
					}
				} catch (Exception e) {
					// Any failure while resolving the owner falls back to the default label
					// instead of a partial one.
					e.printStackTrace();
					return super.getText(element);
				}
			}
		}else{
		  text = super.getText(element);	
		}
		return text;
	}
	
	public void setShowProjectArea(boolean showProjectArea ){
		fShowProcessArea = showProjectArea;
	}
	
	public void setDescription(boolean showDescription){
		fShowDescription = showDescription;
	}
	
	/**
	 * Runs the fetch in a Job but joins it at once, so the caller waits until the list is filled.
	 * An interrupted join is printed and the list is returned as it stands, possibly empty.
	 */
	private List<IProcessArea> getProcessAreas(final ITeamRepository repository)	throws TeamRepositoryException {
		final List<IProcessArea> processAreas = new ArrayList<IProcessArea>();
		final Job fetchProcessAreasJob = new Job(Messages.StreamSelectionDialog_JOB_FETCH_PROCESS_AREAS) {
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					if (repository != null) {
						List<IProcessArea> projectAreaList = repository.itemManager().fetchCompleteItems(
								repository.itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE), 2,
								new NullProgressMonitor());
						List<IProcessArea> teamAreaList = repository.itemManager().fetchCompleteItems(
								repository.itemManager().getKnownSharedItems(ITeamArea.ITEM_TYPE), 2,
								new NullProgressMonitor());
						processAreas.addAll(projectAreaList);
						processAreas.addAll(teamAreaList);
					}
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
				// OK is returned even after a failed fetch, so the caller cannot tell a failure
				// from a repository with no areas.
				return Status.OK_STATUS;
			}
		};
		fetchProcessAreasJob.schedule();
		try {
			fetchProcessAreasJob.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return processAreas;
	}

	/**
	 * Rebuilds both maps from scratch. Every non-null area gets a name entry, but only project
	 * areas get a team-area set, so being a key of fPAToTeamAreasMap marks a UUID as a project
	 * area.
	 */
	private void retrieveProcessAreaNames(List<IProcessArea> processAreas) {
		fUUIDToProcessAreaNames = new HashMap<String, String>();
		fPAToTeamAreasMap = new HashMap<String, Set<String>>();
		if (processAreas != null) {			
			for (IProcessArea pa : processAreas) {
				if (pa != null) {
					fUUIDToProcessAreaNames.put(pa.getItemId().getUuidValue(), pa.getName());
					if(pa instanceof IProjectArea){
						List<ITeamAreaHandle> teams = ((IProjectArea)pa).getTeamAreas();
						// The set holds team area UUIDs, which StreamSelectionDialog compares with
						// stream owner UUIDs.
						Set<String> streamSet = new HashSet<String>();
						for(ITeamAreaHandle team : teams){
							streamSet.add(team.getItemId().getUuidValue());							
						}
						fPAToTeamAreasMap.put(pa.getItemId().getUuidValue(), streamSet);
					}
				
				}
			}
		}
	}
	
	/**
	 * Returns the provider's own map; it is null when no process area was given.
	 */
	public Map<String, Set<String>> getPAToSteamsMap(){
		return fPAToTeamAreasMap;
	}
	

}
