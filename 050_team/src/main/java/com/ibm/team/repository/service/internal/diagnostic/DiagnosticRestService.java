/*
 * Serves the diagnostics REST calls: listing the latest stored results, running a diagnostic now,
 * waiting for a run, cancelling it, enabling or disabling it, and sending the admin email report.
 * Stored or fresh results go through convertToResultDTO, which builds one per-node entry, and
 * mergeResultsDTOs, which folds many such DTOs into one. In the merged DTO the error and warning
 * flags are OR'd, the latest execution time is kept and the duration is averaged over node
 * entries. When a run must cover several cluster members, a RedirectToClusterNode per member
 * forwards the call and blocks until that node's answer is deserialized. activate fills the
 * severity list read by moreSevere and starts the shared DiagnosticRegistry, which deactivate
 * stops.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.diagnostic.IDiagnosticRestService;
import com.ibm.team.repository.common.internal.distributed.AllowProxyingToClusterNodes;
import com.ibm.team.repository.common.model.DiagnosticTestResultDTO;
import com.ibm.team.repository.common.model.NodeDiagnosticTestResultDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.diagnostic.IDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnostictestsFactory;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.distributed.IClusterMemberService;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rest service implementation for diagnostics.
 */
public class DiagnosticRestService extends AbstractService implements IDiagnosticRestService {
    /**
     * Message key for the label shown when a result carries no node id.
     */
    private static final String NLS_NODE_UNKNOWN = "DiagnosticRestService.NodeUnknown";

        /**
         * Orders DTOs so errors come first (-20), then warnings (-10), then plain results (0),
         * then user-disabled ones (10). Disabled is checked first, so a disabled DTO that also has
         * its error flag set still sorts last.
         */
        private static class DiagnosticTestResultDTOComparator implements Comparator<DiagnosticTestResultDTO> {
            @Override
            public int compare(DiagnosticTestResultDTO o1, DiagnosticTestResultDTO o2) {
                Integer priority1 = 0;
                Integer priority2 = 0;

                if (o1.isDisabled())
                {
                    priority1 = 10;
                }
                else if (o1.isError()) {
                    priority1 = -20;
                } else if (o1.isWarning()) {
                    priority1 = -10;
                }
                if (o2.isDisabled())
                {
                    priority2 = 10;
                }
                else if (o2.isError()) {
                    priority2 = -20;
                } else if (o2.isWarning()) {
                    priority2 = -10;
                }

                // The Integer objects are compared by reference, but every priority here (-20,
                // -10, 0, 10) is autoboxed through Integer.valueOf's -128..127 cache, so equal
                // values share one instance.
                if (priority1 == priority2) {
                    return compareUsingIds(o1, o2);
                }

                return priority1.compareTo(priority2);
            }

            private int compareUsingIds(DiagnosticTestResultDTO o1, DiagnosticTestResultDTO o2) {
                // Equal priorities fall back to id order, which gives a stable ordering across
                // calls.
                return o1.getId().compareTo(o2.getId());
            }
        }

    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticRestService.class);
    private static final String DIAGNOSTIC_FAILED = "DiagnosticRestService.DiagnosticFailed";
    private static final String COULD_NOT_FIND_DESCRIPTION = "Could not find description for id {0}";
    private static final String COULD_NOT_FIND_TEST = "Could not find test for id {0}";
    /**
     * Status names in rising severity: the list index is the rank moreSevere compares, and a
     * status not in the list gets index -1.
     */
    private static final ArrayList<String> ms_statusSeverity = new ArrayList<>();

	@Override
	protected void activate() {
		super.activate();
		// Each activation appends the three names again, but indexOf returns the first match, so
		// the ranks stay 0, 1 and 2.
		ms_statusSeverity.add("OK");
		ms_statusSeverity.add("WARN");
		ms_statusSeverity.add("ERROR");
		DiagnosticRegistry.INSTANCE.start();
	}

	@Override
	protected void deactivate() {
    	DiagnosticRegistry.INSTANCE.stop();
		super.deactivate();
	}

    /**
     * Forwards one getNewDiagnosticResult call to a given cluster member and keeps the
     * deserialized DTO from its response for the thread that waits on getDiagnosticTestResultDTO.
     */
    static class RedirectToClusterNode extends ServiceRedirectToClusterNode {
    	private ClusterMemberDTO m_targetClusterMemberDTO;
    	private DiagnosticTestResultDTO m_diagnosticTestResultDTO;
    	private boolean m_resultProcessed = false;

    	RedirectToClusterNode(TeamServiceContext context, ClusterMemberDTO clusterMemberDTO) {
    		super(context, null);
    		m_targetClusterMemberDTO = clusterMemberDTO;
    	}

    	@Override
    	public String getMethodName() {
    		return "getNewDiagnosticResult";
    	}

    	@Override
        protected String shouldCopyHeader(String headerName, String headerValue) {
            // The Accept-Encoding header is rewritten to application/json for the forwarded
            // request, and every other header is left to the superclass rule.
            if (headerName.equalsIgnoreCase("Accept-Encoding")) { //$NON-NLS-1$
                return "application/json";
            }
            return super.shouldCopyHeader(headerName, headerValue);
        }

    	@Override
    	protected String getRequestedNodeAddress() throws TeamRepositoryException {
    		// Returning null tells the superclass to handle the request on this node. Nodes are
    		// matched by human-readable id, not by URL.
    		if (getClusterMemberService().getNodeId().equals(getRequestedNodeId())) {
    			return null; /// Do it locally if the requested node is this node...
    		} else {
    			return m_targetClusterMemberDTO.getUrl();
    		}
    	}

    	@Override
    	public String getRequestedNodeId() {
    		return m_targetClusterMemberDTO.getHumanReadableNodeId();
    	}

    	@Override
    	protected String getOriginalURI() {
    		String uri = super.getOriginalURI();
    		// Appending OnNode makes the forwarded request name the node-local variant, so the
    		// target runs the diagnostic itself instead of fanning out to the cluster again.
    		return uri + "OnNode";
    	}

    	@Override
    	protected void onProcessResponse(HttpResponse response, boolean closeStream) throws IOException {
    		try {
    			// A deserialization failure still sets the processed flag, with a null DTO, so a
    			// thread blocked in getDiagnosticTestResultDTO is released either way.
    			m_diagnosticTestResultDTO = deserialize(response, DiagnosticTestResultDTO.class);
    			m_resultProcessed = true;
    		} catch(TeamRepositoryException e) {
    			m_diagnosticTestResultDTO = null;
    			m_resultProcessed = true;
    		}
    	}

    	/**
    	 * Polls every 100 ms until onProcessResponse has run. Interrupts are swallowed, so the
    	 * loop keeps waiting.
    	 */
    	DiagnosticTestResultDTO getDiagnosticTestResultDTO() {
    		while(!m_resultProcessed) {
    			try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
    		}
    		return m_diagnosticTestResultDTO;
    	}
    };

	@Override
	@AllowProxyingToClusterNodes
	public DiagnosticTestResultDTO[] getAllDiagnosticResults() throws TeamServiceRegistryException, TeamRepositoryException {
		// Only Jazz admins may list results, and this check runs before any registry access.
		getService(IPermissionService.class).assertJazzAdmins();
		// look for latest results
		DiagnosticDescriptor[] descriptions = DiagnosticRegistry.INSTANCE.getAllDiagnosticDescriptions();
		List<DiagnosticTestResultDTO> dtosList = new ArrayList<DiagnosticTestResultDTO>(descriptions.length);
		for (DiagnosticDescriptor description : descriptions) {
			// Invisible diagnostics are left out of the list entirely.
			if (!description.isVisible()) {
				continue;
			}
			String id = description.getId();
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("DiagnosticRestService is gathering diagnostic results for : " + id);
			}
			DiagnosticTestResultDTO dto = null;
			List<DiagnosticTestResultItem> allResults = new ArrayList<DiagnosticTestResultItem>();
			try {
				IDiagnostic diag = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id);
				// The continue inside try still runs the finally block, but dto is still null
				// there, so a diagnostic that is not enabled adds nothing.
				if(!diag.isEnabled()) {
					continue;
				}
				allResults = getDiagnosticResultService().getAllResultsForTest(id);
				dto = convertToResultDTO(allResults, description);
				// A diagnostic the user disabled is still listed, with its disabled flag set so
				// the comparator moves it to the end.
				if (diag.isDisabledByUser()) {
					dto.setDisabled(true);
				}
				// check if diagnostic is currently running
				// look for progress
				int totalProgress = -1;
				// for node-scoped diagnostics, take the highest progress among the nodes
				if (description.getClusterPolicy().equals(DiagnosticDescriptor.ClusterPolicy.SCOPED_TO_NODE)) {
					// For node-scoped tests the reported progress is the highest among the nodes
					// that have one. -1 means no node is running the test.
					Iterator iter = dto.getNodesResults().iterator();

					while (iter.hasNext()) {
						NodeDiagnosticTestResultDTO nodeData = (NodeDiagnosticTestResultDTO) iter.next();
						Integer nodeProgress = getDiagnosticExecutionService().getExecutionProgressForThisNode(id,
								nodeData.getNodeID());
						if (nodeProgress != null) {
							totalProgress = Math.max(totalProgress, nodeProgress.intValue());
						}
					}
				} else {
					Integer testProgress = getDiagnosticExecutionService().getExecutionProgress(id);

					if (testProgress != null) {
						totalProgress = testProgress;
					}
				}
				// Progress is shown only while a run is in progress. Otherwise, for a periodic
				// test, the next run time is derived instead.
				if (totalProgress != -1) {
					dto.setCurrentProgress(totalProgress);
				} else {
					int period = dto.getInvocationPeriod();
					if (period != -1) {
						Timestamp ts = dto.getExecutionTime();
						if (ts != null) {
							// The next invocation is the last execution time plus the period in
							// minutes. For example, a period of 60 adds 60*60*1000 = 3,600,000 ms,
							// and the long literals keep the product from overflowing int.
							ts = new Timestamp(ts.getTime() + period * 60L * 1000L);
							dto.setNextInvocation(ts);
						}
					}
				}
			}
			catch (TeamRepositoryException | TeamServiceRegistryException ex) {
				// A lookup or read failure becomes an ERROR result item appended to any results
				// already loaded, so the failure shows in the list instead of failing the whole
				// call.
				String message = Messages.getServerString(DIAGNOSTIC_FAILED, description.getTitle(), ex.getMessage());
				LOGGER.error(message, ex);
				// we consider that a diagnostic result without any result is definitely an issue
				// we create an error so that it is raised to the user
				DiagnosticTestResultItem result = DiagnostictestsFactory.eINSTANCE.createDiagnosticTestResultItem();
				result.setStatus("ERROR");
				result.setLongStatusDescription(ex.getMessage());
				result.setExecutionTime(new Timestamp(System.currentTimeMillis()));
				result.setExecutionDuration(0);
				allResults.add(result);
				dto = convertToResultDTO(allResults, description);
			}
			finally {
				if (dto != null) dtosList.add(dto);
			}
		}
		DiagnosticTestResultDTO[] dtos = dtosList.toArray(new DiagnosticTestResultDTO[dtosList.size()]);
		// The list is sorted by the comparator above, so errors and warnings come first.
		Arrays.sort(dtos, new DiagnosticTestResultDTOComparator());
		return dtos;
	}

	@Override
	public DiagnosticTestResultDTO getNewDiagnosticResultOnNode(IDiagnosticRestService.ParamsID id) throws TeamServiceRegistryException, TeamRepositoryException {
		getService(IPermissionService.class).assertJazzAdmins();
 		DiagnosticDescriptor desc = DiagnosticRegistry.INSTANCE.getDescriptionForId(id.id);
		if(desc == null) {
			String message = NLS.bind(COULD_NOT_FIND_DESCRIPTION, id.id, new Object[0]);
			throw new TeamRepositoryException(message);
		}
		IDiagnostic test = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id.id);
		if(test == null) {
			String message = NLS.bind(COULD_NOT_FIND_TEST, id.id, new Object[0]);
			throw new TeamRepositoryException(message);
		}

		DiagnosticTestResultDTO dto = null;
		dto = runDiagnosticOnLocalNode(test, desc, getClusterMemberService().getNodeId());

		return dto;
	}

	@Override
	public DiagnosticTestResultDTO getNewDiagnosticResult(IDiagnosticRestService.ParamsID id) throws TeamServiceRegistryException, TeamRepositoryException {
		// getNewDiagnosticResult repeats the admin check, so a direct call and a forwarded call
		// are both guarded.
		getService(IPermissionService.class).assertJazzAdmins();
 		DiagnosticDescriptor desc = DiagnosticRegistry.INSTANCE.getDescriptionForId(id.id);
		if(desc == null) {
			String message = NLS.bind(COULD_NOT_FIND_DESCRIPTION, id.id, new Object[0]);
			throw new TeamRepositoryException(message);
		}
		IDiagnostic test = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id.id);
		if(test == null) {
			String message = NLS.bind(COULD_NOT_FIND_TEST, id.id, new Object[0]);
			throw new TeamRepositoryException(message);
		}

		DiagnosticTestResultDTO dto = null;
		ClusterMemberDTO[] nodes= getClusterMemberService().getClusterMembers();
		// if we have 0 or 1 server, or the diagnostic is cluster-wide
		if (nodes.length <= 1 || desc.getClusterPolicy().equals(DiagnosticDescriptor.ClusterPolicy.SCOPED_TO_CLUSTER)) {
			dto = runDiagnosticOnLocalNode(test, desc, getClusterMemberService().getNodeId());
		} else {
			ArrayList<DiagnosticTestResultDTO> otherNodesDTOList = new ArrayList<>(nodes.length-1);
			for(int i=0; i<nodes.length; i++) {
				try {
					ClusterMemberDTO clusterMemberDTO = nodes[i];

					RedirectToClusterNode r2cn = new RedirectToClusterNode(TeamServiceContext.getCurrent(), clusterMemberDTO);

					// Each member either yields a forwarded result to merge later or, when it is
					// this node, a local run that becomes the base DTO.
					if (r2cn.isRedirectedToAnotherClusterNode()) {
						otherNodesDTOList.add(r2cn.getDiagnosticTestResultDTO());
					} else {
						dto = runDiagnosticOnLocalNode(test, desc, clusterMemberDTO.getHumanReadableNodeId());
					}
				}
				catch(TeamRepositoryException ex) {
					// An exception whose data is NonLocalClusterForJASException turns into a WARN
					// entry for that node only. Any other repository exception aborts the whole
					// request.
					if ("NonLocalClusterForJASException".equals(ex.getData())) {
						IDiagnosticTestResult result = DiagnostictestsFactory.eINSTANCE.createDiagnosticTestResultItem();
						result.setStatus("WARN");
						result.setLongStatusDescription(ex.getMessage());
						result.setExecutionTime(new Timestamp(System.currentTimeMillis()));
						result.setExecutionDuration(0);
						otherNodesDTOList.add(convertToResultDTO(result, desc, nodes[i].getHumanReadableNodeId()));
					} else {
						throw ex;
					}
				}
				catch(Exception ex) {
					throw ex;
				}
			}
			// Remote results are merged only into a local result. If the local run returned null,
			// the method returns null and the collected remote results are dropped.
			if(dto != null) {
				mergeResultsDTOs(dto, otherNodesDTOList);
			}
		}
		return dto;
	}

	/**
	 * Folds the node entries of other DTOs into dto. Durations are summed and then averaged over
	 * all node entries. Example: a local 100 ms plus remote 200 ms and 300 ms gives 600 / 3 = 200
	 * ms.
	 */
	private void mergeResultsDTOs(DiagnosticTestResultDTO dto, ArrayList<DiagnosticTestResultDTO> otherNodesDTOList)
            throws TeamRepositoryException {
        // A missing status defaults to OK. The error and warning flags below only ever switch on,
        // never off.
        if (dto.getStatus() == null) {
        	dto.setStatus("OK");
        }
    	// merge results
    	for (DiagnosticTestResultDTO nodeDTO : otherNodesDTOList) {
    		Iterator<NodeDiagnosticTestResultDTO> iter = nodeDTO.getNodesResults().iterator();

    		while (iter.hasNext()) {
    			NodeDiagnosticTestResultDTO otherNodeDTO = iter.next();

    			// Results from nodes outside the current membership are skipped, so departed nodes
    			// do not affect flags, time or duration.
    			if (!nodeResultShouldBeIncluded(otherNodeDTO)) {
    				continue;
    			}
    			dto.getNodesResults().add(otherNodeDTO);
    			if (otherNodeDTO.isError()) {
    				dto.setError(true);
    			}
    			if (otherNodeDTO.isWarning()) {
    				dto.setWarning(true);
    			}
    			Timestamp newTs = otherNodeDTO.getExecutionTime();
    			Timestamp oldTs = dto.getExecutionTime();

    			// The merged execution time is the latest one among the included node entries.
    			if ((oldTs == null) || (newTs.after(oldTs))) {
    				dto.setExecutionTime(newTs);
    			}
    			dto.setExecutionDuration(dto.getExecutionDuration() + otherNodeDTO.getExecutionDuration());
    		}
    	}
    	// compute average duration of the result
    	if (dto.getNodesResults().size() != 0) {
    		dto.setExecutionDuration(dto.getExecutionDuration() / dto.getNodesResults().size());
    	}
    }

	/**
	 * In a cluster, a node result is kept only if its node id matches a current member's
	 * human-readable id. Outside a cluster, it must match this node's id.
	 */
	private boolean nodeResultShouldBeIncluded(NodeDiagnosticTestResultDTO nodeData) throws TeamRepositoryException {
		ClusterMemberDTO member;

		String resultNodeID = nodeData.getNodeID();
		if (getClusterMemberService().getIsInCluster()) {
			// make sure that this node belongs to the cluster
			for (ClusterMemberDTO clusterMember : getClusterMemberService().getClusterMembers()) {
				member = clusterMember;
				String memberNodeId = member.getHumanReadableNodeId();
				if (memberNodeId.equals(resultNodeID)) {
					return true;
				}
			}
			return false;
		} else {
			String thisNodeId = getClusterMemberService().getNodeId();
			return thisNodeId.equals(resultNodeID);
		}
	}

    private DiagnosticTestResultDTO runDiagnosticOnLocalNode(IDiagnostic test, DiagnosticDescriptor desc, String nodeID)
    		throws TeamServiceRegistryException, TeamRepositoryException {
		// A null result from the execution service yields a null DTO, which callers treat as "no
		// result".
		IDiagnosticTestResult result = getDiagnosticExecutionService().execute(test);
		if(null == result) {
			return null;
		}
		return convertToResultDTO(result, desc, nodeID);
    }

	@Override
	public DiagnosticTestResultDTO getPreviousDiagnosticResult(IDiagnosticRestService.ParamsID id) throws TeamServiceRegistryException, TeamRepositoryException {
		// Blocks until any in-progress run of this diagnostic finishes, so the stored results read
		// next include it.
		getDiagnosticExecutionService().joinWithDiagnosticInProgress(id.id);
		DiagnosticDescriptor desc = DiagnosticRegistry.INSTANCE.getDescriptionForId(id.id);
		List<DiagnosticTestResultItem> allResults = getDiagnosticResultService().getAllResultsForTest(id.id);
		DiagnosticTestResultDTO dto = convertToResultDTO(allResults, desc);
		return dto;
	}

	@Override
	public void getSendEmailReport() throws TeamRepositoryException {
		getDiagnosticEmailService().sendUserInitiatedAdminEmail();
	}

	@Override
	public void postCancelDiagnostic(IDiagnosticRestService.ParamsID id) throws TeamRepositoryException {
		getDiagnosticExecutionService().cancel(id.id);
	}

	@Override
	public void postDisableDiagnostic(IDiagnosticRestService.ParamsID id) throws TeamRepositoryException, TeamServiceRegistryException {
		IDiagnostic test = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id.id);
		if(test == null) {
			String message = NLS.bind(COULD_NOT_FIND_TEST, id.id, new Object[0]);
			throw new TeamRepositoryException(message);
		}
		// The flag is set on the instance held by the registry, which getAllDiagnosticResults
		// reads back through isDisabledByUser.
		test.setDisabledByUser(true);
	}

	@Override
	public void postEnableDiagnostic(IDiagnosticRestService.ParamsID id) throws TeamRepositoryException, TeamServiceRegistryException {
		IDiagnostic test = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id.id);
		if(test == null) {
			String message = NLS.bind(COULD_NOT_FIND_TEST, id.id, new Object[0]);
			throw new TeamRepositoryException(message);
		}
		test.setDisabledByUser(false);
	}

    /**
     * Builds a DTO from descriptor fields plus at most one node entry. A null result gives a DTO
     * with both flags cleared and no node entry.
     */
    private DiagnosticTestResultDTO convertToResultDTO(IDiagnosticTestResult result, DiagnosticDescriptor desc, String nodeID) {
    	DiagnosticTestResultDTO dto = RepositoryFactory.eINSTANCE.createDiagnosticTestResultDTO();
		dto.setId(desc.getId());
		dto.setTitle(desc.getTitle());
		dto.setDescription(desc.getDescription());
		dto.setInvocationPeriod(desc.getPeriod());

		if (result == null) {
			dto.setError(false);
			dto.setWarning(false);
		} else {
			if (nodeID == null) {
				// A result with no node id is labelled with the localized "unknown node" text.
				nodeID = Messages.getClientString(NLS_NODE_UNKNOWN);
			}
			// Status is clamped against OK: WARN (rank 1) beats OK (rank 0) and is kept, while an
			// unlisted status (rank -1) becomes OK.
			String status = moreSevere("OK", result.getStatus());
			dto.setNodeScopedTest(desc.getClusterPolicy().equals(DiagnosticDescriptor.ClusterPolicy.SCOPED_TO_NODE));
			NodeDiagnosticTestResultDTO nodeData = RepositoryFactory.eINSTANCE.createNodeDiagnosticTestResultDTO();
			dto.getNodesResults().add(nodeData);
			nodeData.setNodeID(nodeID);
			nodeData.setStatus(result.getLongStatusDescription());
			nodeData.setError("ERROR".equals(status));
			nodeData.setWarning("WARN".equals(status));
			nodeData.setExecutionTime(result.getExecutionTime());
			nodeData.setExecutionDuration(result.getExecutionDuration());
			dto.setError(nodeData.isError());
			dto.setWarning(nodeData.isWarning());
			Timestamp newTs = result.getExecutionTime();
			Timestamp oldTs = dto.getExecutionTime();
			// dto was created just above, so oldTs is normally null and the result's time is taken
			// as is.
			if ((oldTs == null) || (newTs.after(oldTs))) {
				dto.setExecutionTime(newTs);
			}
			dto.setExecutionDuration(dto.getExecutionDuration() + result.getExecutionDuration());
		}
		return dto;
    }

	/**
	 * Builds the listing DTO from all stored items. An empty list gives OK with both flags
	 * cleared, and several items are converted one by one and merged.
	 */
	private DiagnosticTestResultDTO convertToResultDTO(List<DiagnosticTestResultItem> results, DiagnosticDescriptor desc)
            throws TeamRepositoryException {
    	DiagnosticTestResultDTO dto = RepositoryFactory.eINSTANCE.createDiagnosticTestResultDTO();
		dto.setId(desc.getId());
		dto.setTitle(desc.getTitle());
		dto.setDescription(desc.getDescription());
        dto.setStatus("OK"); // default status
		dto.setNodeScopedTest(desc.getClusterPolicy().equals(DiagnosticDescriptor.ClusterPolicy.SCOPED_TO_NODE));
		if (!results.isEmpty()) {
			// A cluster-scoped test with exactly one stored item is converted directly under this
			// node's id, so the membership filter in mergeResultsDTOs is not applied to it.
			if (desc.getClusterPolicy().equals(DiagnosticDescriptor.ClusterPolicy.SCOPED_TO_CLUSTER)
					&& (results.size() == 1)) {
				return convertToResultDTO(results.get(0), desc, getClusterMemberService().getNodeId());
			}

			ArrayList<DiagnosticTestResultDTO> otherDtos = new ArrayList<>();

			for (DiagnosticTestResultItem result : results) {
				// Each stored item is converted under its own recorded node id, so the membership
				// filter can judge it.
				otherDtos.add(convertToResultDTO(result, desc, result.getNodeId()));
			}
			mergeResultsDTOs(dto, otherDtos);
		} else {
			dto.setError(false);
			dto.setWarning(false);
		}
		return dto;
	}

	private String moreSevere(String prevStatus, String newStatus) {
		// Returns whichever status ranks higher in ms_statusSeverity. On a tie, prevStatus is
		// kept.
		return ms_statusSeverity.indexOf(newStatus) > ms_statusSeverity.indexOf(prevStatus) ? newStatus : prevStatus;
	}

	/**
	 * Each accessor looks up the service on every call instead of caching it.
	 */
	private IDiagnosticEmailService getDiagnosticEmailService() {
		return getService(IDiagnosticEmailService.class);
	}

	private IClusterMemberService getClusterMemberService() {
		return getService(IClusterMemberService.class);
	}

	private IDiagnosticExecutionService getDiagnosticExecutionService() {
		return getService(IDiagnosticExecutionService.class);
	}

	private IDiagnosticResultService getDiagnosticResultService() {
		return getService(IDiagnosticResultService.class);
	}
}
