/*
 * Holds one session's repository, process area and snapshot, keeping each item both as a handle
 * and as a relative location string. The handle constructor stores the strings at once and
 * schedules hidden jobs that replace each handle with the fully fetched item. The string
 * constructor finds the repository by ID or URI and leaves both items unresolved until startBgJob
 * or fetchItems looks them up by location. equals and hashCode use each handle's location, or the
 * stored string when the handle is null, so resolved and unresolved instances can compare equal.
 * Fetch failures are swallowed and leave the affected handle null.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wvcm;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 *         This class is used to hold Jazz info (like repos and snapshot name for a session)
 */
public final class JazzInfo {

	private final ITeamRepository m_jazzRepo;
	/**
	 * Starts as whatever the caller passed and is later replaced by the fetched item, or by null
	 * if the fetch fails.
	 */
	private IProcessAreaHandle m_processAreaHandle;
	private final String m_processAreaStr;
	/**
	 * Same life cycle as the process area handle; getSnapshot casts it to the full item.
	 */
	private IBaselineSetHandle m_snapshotHandle;
	/**
	 * Empty when the handle constructor got no snapshot, but may be null after the string
	 * constructor, so readers treat null as empty.
	 */
	private final String m_snapshotStr;
	/**
	 * The single fetch job shared by startBgJob and fetchItems; reset to null when the process
	 * area could not be resolved so a later call can retry.
	 */
	private Job m_job;
	private String m_syncUserID;

	/**
	 * Any argument may be null; a null process area leaves its string null, while a null snapshot
	 * leaves its string empty.
	 */
	public JazzInfo(ITeamRepository jazzRepo, IProcessAreaHandle processArea, IBaselineSetHandle snapshot) {
		m_jazzRepo = jazzRepo;
		m_processAreaHandle = processArea;
		m_snapshotHandle = snapshot;
		m_job = null;
		m_syncUserID = null;
		if (m_processAreaHandle != null) {
			m_processAreaStr = getJazzHandleAsString(m_processAreaHandle);
			
			// Resolve the handle in the background
			Job backgroundJob = new Job(InteropConstants.EMPTY_STRING) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// Turn the temp item handle into a real item.
					m_processAreaHandle = getProcessAreaFromHandle(m_jazzRepo, m_processAreaHandle, monitor);
					return Status.OK_STATUS;
				}
			};
			// DECORATE priority and the system flag keep the lookup low priority and out of the
			// progress views.
			backgroundJob.setPriority(Job.DECORATE);
			backgroundJob.setSystem(true);
			backgroundJob.schedule();
		
		} else { 
			m_processAreaStr = null;
		}
		if (m_snapshotHandle != null) {
			m_snapshotStr = getJazzHandleAsString(m_snapshotHandle);
			Job backgroundJob = new Job(InteropConstants.EMPTY_STRING) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// Turn the temp item handle into a real item.
					m_snapshotHandle = getSnapshotFromHandle(m_jazzRepo, m_snapshotHandle, monitor);
					return Status.OK_STATUS;
				}
			};
			backgroundJob.setPriority(Job.DECORATE);
			backgroundJob.setSystem(true);
			backgroundJob.schedule();
		} else {
			m_snapshotStr = InteropConstants.EMPTY_STRING;
		}
	}
	
	/**
	 * Produces the repository-relative URI form that is stored as the item string and compared by
	 * equals and hashCode.
	 */
	public static String getJazzHandleAsString(IItemHandle handle) {
		return Location.itemLocation(handle, null).toRelativeUri().toString();
    }
	
	/**
	 * Returns null when either argument is null or when anything fails, such as a malformed URI or
	 * an unknown item type.
	 */
	private static IItemHandle lookupItemHandleByLocation(ITeamRepository teamRepository, String locationString) {
		IItemHandle result = null;
				
	    if (locationString == null || teamRepository == null) {
	        return result;
	    }
		
	    try {
	      URI itemUri = new URI(locationString);
	      // The relative string is combined with the repository's URI so the location names a
	      // concrete repository item.
	      Location usableLoc = Location.location(Location.location(itemUri), teamRepository.getRepositoryURI(), null);
	      result = usableLoc.getItemHandle();
	      
	      // An odd case.  Resulting handle may be disconnected (just a URI).  Use similar type with REPO set
	      if ( result != null && result.getOrigin() == null ) {
	          // Rebuilds the handle with the same type, item ID and state ID but bound to this
	          // repository, so its item manager can fetch it.
	          result = result.getItemType().createItemHandle(teamRepository, result.getItemId(), result.getStateId());
	      }
	    }
	    catch (Exception e) {
	    }
	    
	    return result;
	    
	}
	
	/**
	 * Neither handle is set here; m_snapshotHandle and m_job keep their null defaults until
	 * fetchJazzItemsInThisThread runs.
	 */
	public JazzInfo(String jazzRepoURIStr, String jazzRepoIDStr, String processAreaStr, String snapshotStr) {
		m_jazzRepo = createJazzRepo(jazzRepoURIStr, jazzRepoIDStr);
		m_processAreaStr = processAreaStr;
		m_snapshotStr = snapshotStr;
		m_syncUserID = null;
		m_processAreaHandle = null;
	}

	private static IBaselineSet getSnapshotFromHandle(ITeamRepository repo, IBaselineSetHandle  handle, IProgressMonitor monitor) {
        IBaselineSet snapshot = null;
        try {
        	// A TeamRepositoryException or a failed cast target yields null rather than
        	// propagating.
        	snapshot = (IBaselineSet) repo.itemManager().fetchCompleteItem(handle, 0, monitor);
        } catch (TeamRepositoryException e) {
        } 
        return snapshot;
	}
	
	private static IProcessArea getProcessAreaFromHandle(ITeamRepository repo, IProcessAreaHandle processAreaHandle, IProgressMonitor monitor) {
		IProcessArea processArea = null;
		try {
			// A handle that is already the full item is returned as is, so repeated calls do not
			// hit the repository.
			if (processAreaHandle instanceof IProcessArea) {
				processArea =(IProcessArea) processAreaHandle;
			} else {
				processArea = (IProcessArea) repo.itemManager().fetchCompleteItem(processAreaHandle, 1, monitor);
			}
		} catch (TeamRepositoryException except) {
			// can fail if process areas are unavailable
			return null;
		}
		
		return processArea;
	}
	
	public String getJazzRepoAsString() {
		return m_jazzRepo != null ? m_jazzRepo.getRepositoryURI() : InteropConstants.EMPTY_STRING;
	}
	
	public String getJazzRepoIDAsString() {
		return (m_jazzRepo != null && m_jazzRepo.getId() != null) ? m_jazzRepo.getId().getUuidValue() : InteropConstants.EMPTY_STRING;
	}
	
	public String getProcessAreaAsString() {
		return m_processAreaStr;
	}
	
	public String getSnapshotAsString() {
        return m_snapshotStr;
    }
	
	public ITeamRepository getJazzRepo() {
		return m_jazzRepo;
	}
	
	// looks up the jazz repo by repoID, falling back to repoURI
	private static ITeamRepository createJazzRepo(String repoURI, String repoUuid) {
		ITeamRepository repo = null;
		
		ITeamRepositoryService
		jazzSvc = TeamPlatform.getTeamRepositoryService();

		if (repoUuid != null && repoUuid.trim().length() > 0) {
			repo = jazzSvc.getTeamRepository(UUID.valueOf(repoUuid));
		}
		
		if (repo == null && repoURI != null && repoURI.length() > 0) {
			repo = jazzSvc.getTeamRepository(repoURI);
	    }
 
		return repo;
	}
	
	public IProcessAreaHandle getProcessArea() {
		return m_processAreaHandle;
	}
	
	@Override
	public boolean equals(Object obj) {
		// quick checks to filter out wrong types, null objects, and same objects
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof JazzInfo)) {
            return false;
        }
        
        JazzInfo otherObj = (JazzInfo) obj;
        
        
        // Special case to handle where handle can't be resolved (i.e. getX() returns null)
        // A null handle means it can't be resolved and is now a string so compare the string
        // BUT if only one value has a handle and then the handle is not equal to the other str -- unequal
        String processArea = m_processAreaHandle == null ? m_processAreaStr : getJazzHandleAsString(m_processAreaHandle);
        // A null snapshot string is treated as empty so it matches an instance built with no
        // snapshot handle.
        String snapshot = m_snapshotHandle == null ? (m_snapshotStr == null ? InteropConstants.EMPTY_STRING : m_snapshotStr) : getJazzHandleAsString(m_snapshotHandle);
		String otherProcessArea = otherObj.m_processAreaHandle == null ? otherObj.m_processAreaStr : getJazzHandleAsString(otherObj.m_processAreaHandle);
		String otherSnapshot = otherObj.m_snapshotHandle == null ? (otherObj.m_snapshotStr == null ? InteropConstants.EMPTY_STRING : otherObj.m_snapshotStr) : getJazzHandleAsString(otherObj.m_snapshotHandle);
		
		// Repository identity goes through equalsRepo; the process area may be null on both sides,
		// while the snapshot string is never null here.
		if ( equalsRepo(otherObj.m_jazzRepo)
             && (processArea == null ? otherProcessArea == null : processArea.equals(otherProcessArea))
             && snapshot.equals(otherSnapshot)) {
		    return true;
        } else {
            return false;
        }
	}
    
    /**
     * Built from the same derived strings as equals, but the repository contributes its URI; with
     * empty repo, null process area and empty snapshot the result is (37*17+0)*37*37+0 = 23*...
     * i.e. 629*1369 = 861101.
     */
    @Override
    public int hashCode() {
        //this hash code needs to be stable across multiple instances based on the fields that are used to test equality.
        int nResult = 17; //start with non-zero value
        
        String repo = m_jazzRepo == null ? InteropConstants.EMPTY_STRING : m_jazzRepo.getRepositoryURI();
		String processArea = m_processAreaHandle == null ? m_processAreaStr : getJazzHandleAsString(m_processAreaHandle);
		String snapshot = m_snapshotHandle == null ? (m_snapshotStr == null ? InteropConstants.EMPTY_STRING : m_snapshotStr) : getJazzHandleAsString(m_snapshotHandle);
    
        nResult = 37 * nResult + repo.hashCode();
        nResult = 37 * nResult + (processArea == null ? 0 : processArea.hashCode());
        nResult = 37 * nResult + snapshot.hashCode();

        return nResult;
    }


    public boolean equalsRepo(ITeamRepository repository) {
        boolean ret;
        if (m_jazzRepo == null) {
            ret = repository == null;
        }
        else {
            if (repository == null) {
                ret = false;
            }
            else {
                // An unlogged-in repository may or may not have an ID.  That's
                //  why we have to check for null ids.
                if ((m_jazzRepo.getId() == null) || (repository.getId() == null)) {
                    ret = m_jazzRepo.getRepositoryURI().equals(repository.getRepositoryURI());
                }
                else {
                    ret = m_jazzRepo.getId().equals(repository.getId());
                }
            }
        }
        return ret;
     
    }

	public String getRepoDisplayName() {
		String retStr = Messages.JazzInfo_NO_REPOS_FOUND_MSG;
		if (m_jazzRepo != null) {
			retStr = m_jazzRepo.getName();
		}
		return retStr;
	}

	/**
	 * Passes no monitor, so a process area that is still only a handle is fetched synchronously on
	 * the caller's thread.
	 */
	public String getProcessAreaDisplayName() {
		String retStr = Messages.JazzInfo_NO_TEAM_AREAS_FOUND_MSG;
		if (m_processAreaHandle != null) {
			retStr = getProcessAreaDisplayName(m_processAreaHandle, null);
		}
		return retStr;
	}
		
	/**
	 * Returns null for a null handle, for a handle whose origin is not a repository, and when the
	 * fetch fails.
	 */
	public static String getProcessAreaDisplayName(IProcessAreaHandle processAreaHandle, IProgressMonitor monitor) {
		if (processAreaHandle == null) {
			return null;
		}
		Object obj = processAreaHandle.getOrigin();
		ITeamRepository repo = null;
		if (obj instanceof ITeamRepository) {
			repo = (ITeamRepository) obj;
			IProcessArea processArea = getProcessAreaFromHandle(repo, processAreaHandle, monitor);
			if (processArea != null) {
				return processArea.getName();
			} else {
				return null;
			}
		} else { 
			return null;
		}
	}

	/**
	 * When the snapshot is not yet a full item and a location string exists, the caller blocks in
	 * fetchItems until the shared job finishes.
	 */
	public IBaselineSet getSnapshot() {
		IBaselineSet snapshot = null;
		if (m_snapshotHandle instanceof IBaselineSet) {
			snapshot = (IBaselineSet) m_snapshotHandle;
		} else if (m_snapshotStr != null) {
            fetchItems ();
            snapshot = (IBaselineSet) m_snapshotHandle;
		}		
		return snapshot;
	}

	/**
	 * Reuses a running job if one exists, then waits; an interrupt ends the wait early without
	 * rethrowing.
	 */
	public void fetchItems () {
	    startBgJob();
	    try {
			m_job.join();
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Synchronized so concurrent callers schedule at most one job and share it.
	 */
	public synchronized void startBgJob() {
        if (m_job == null) {
        	m_job = new Job(Messages.JazzInfo_FETCHING_JAZZ_INFO_TASK ) {
                @Override
				protected IStatus run (IProgressMonitor monitor) {
                	fetchJazzItemsInThisThread(monitor);
                	// Only the process area decides the reset; an unresolved snapshot alone does
                	// not allow a retry.
                	if (m_processAreaHandle == null) { // process area not fetched; allow the job to be started again
                		m_job = null;
                	}
                	return Status.OK_STATUS;
                }
            };
            m_job.setSystem(true);
            m_job.setPriority(Job.DECORATE);
            m_job.schedule();
        }
	}

	
	public void setSyncUserID (String syncUserID) {
		m_syncUserID = syncUserID;
	}
	
	public String getSyncUserID () {
		return m_syncUserID;
	}

	/**
	 * Resolves only items whose handle is still null, looking each up from its stored location
	 * string.
	 */
	private void fetchJazzItemsInThisThread (IProgressMonitor monitor) {
		
        ITeamRepository repo = getJazzRepo();
        if (m_processAreaHandle == null) {
        	// A null process area string makes the lookup return null, so nothing changes.
        	IItemHandle h = lookupItemHandleByLocation(repo, m_processAreaStr);
        	if (h instanceof IProcessAreaHandle) {
        		// Turn the temp item handle into a real item.
        		m_processAreaHandle = (IProcessAreaHandle) h; 
        		// If the fetch throws, the field goes back to null, which lets the job's reset
        		// allow another attempt.
        		m_processAreaHandle = getProcessAreaFromHandle(repo, m_processAreaHandle, monitor); 
        	}
        }
		// The null check on the string skips lookup when no snapshot was ever recorded.
		if (m_snapshotHandle == null && m_snapshotStr != null) {
        	IItemHandle h = lookupItemHandleByLocation(repo, m_snapshotStr);
        	if (h instanceof IBaselineSetHandle) {
        		// Turn the temp item handle into a real item.
        		m_snapshotHandle = (IBaselineSetHandle)h; 
        		m_snapshotHandle= getSnapshotFromHandle (repo, m_snapshotHandle, monitor); 
        	}
        } 
		return;
	}
	
	
	
}
