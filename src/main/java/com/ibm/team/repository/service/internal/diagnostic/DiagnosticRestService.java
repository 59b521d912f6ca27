/*
 * Serves the diagnostics REST operations: it lists the latest result of each visible, enabled
 * diagnostic, runs a diagnostic on demand, returns its stored result, and cancels, disables or
 * enables it. Diagnostics and their descriptors come from DiagnosticRegistry, which activate
 * starts and deactivate stops. Runs go to the execution service, and stored results come from the
 * result service. Both kinds of result are turned into DiagnosticTestResultDTOs by the
 * convertToResultDTO overloads, which grade status with moreSevere against the severity list that
 * activate fills.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.diagnostic.IDiagnosticRestService;
import com.ibm.team.repository.common.internal.distributed.AllowProxyingToClusterNodes;
import com.ibm.team.repository.common.model.DiagnosticTestResultDTO;
import com.ibm.team.repository.common.model.NodeDiagnosticTestResultDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.diagnostic.IDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DiagnosticRestService extends AbstractService implements IDiagnosticRestService {

	private static final String NLS_NODE_UNKNOWN = "DiagnosticRestService.NodeUnknown"; //$NON-NLS-1$

	private static final String COULD_NOT_FIND_DESCRIPTION = "Could not find description for id {0}"; //$NON-NLS-1$

	private static final String COULD_NOT_FIND_TEST = "Could not find test for id {0}"; //$NON-NLS-1$

    /**
     * Orders results by severity (errors first, then warnings, then OK, disabled tests last) and then by id.
     */
    private static class DiagnosticTestResultDTOComparator implements Comparator<DiagnosticTestResultDTO> {

        /**
         * @param o1
         * @param o2
         * @return The comparison of the severity priorities, or of the ids when the priorities are equal.
         */
        public int compare(DiagnosticTestResultDTO o1, DiagnosticTestResultDTO o2) {
        	Integer priority1 = 0; //OK
        	Integer priority2 = 0; //OK
        	// Disabled is checked first, so a disabled test that also has an error still gets 10
        	// and sorts after all enabled tests.
        	if (o1.isDisabled()) priority1 = 10;
        	else if (o1.isError()) priority1 = -20;
        	else if (o1.isWarning()) priority1 = -10;
        	if (o2.isDisabled()) priority2 = 10;
        	else if (o2.isError()) priority2 = -20;
        	else if (o2.isWarning()) priority2 = -10;
        	// Results of equal priority fall back to id order, which makes the sort stable across
        	// calls for tests with the same status.
        	if (priority1==priority2) return compareUsingIds(o1, o2);
            return priority1.compareTo(priority2);
        }

        private int compareUsingIds(DiagnosticTestResultDTO o1, DiagnosticTestResultDTO o2) {
            return o1.getId().compareTo(o2.getId());
        }
    };
	/**
	 * Ordered from least to most severe, so a status's list index is its severity rank for
	 * moreSevere; it is filled in activate, not at class load.
	 */
	private static final ArrayList<String> ms_statusSeverity = new ArrayList<String>();


	@Override
	protected void activate() {
		super.activate();
		//less severe (incluing ok) to more severe - added order is important
		ms_statusSeverity.add("OK"); //$NON-NLS-1$
		ms_statusSeverity.add("WARN"); //$NON-NLS-1$
		ms_statusSeverity.add("ERROR"); //$NON-NLS-1$
		DiagnosticRegistry.INSTANCE.start();
	}

	@Override
	protected void deactivate() {
		DiagnosticRegistry.INSTANCE.stop();
		super.deactivate();
	}

	@AllowProxyingToClusterNodes
	public DiagnosticTestResultDTO[] getAllDiagnosticResults() throws TeamServiceRegistryException, TeamRepositoryException {

		// Hidden descriptors and diagnostics reporting not enabled are skipped; a diagnostic only
		// disabled by the user is kept and flagged, so it still shows and sorts last.
		DiagnosticDescriptor[] descriptions = DiagnosticRegistry.INSTANCE.getAllDiagnosticDescriptions();
		List<DiagnosticTestResultDTO> dtosList = new ArrayList<DiagnosticTestResultDTO>(descriptions.length);
		for (DiagnosticDescriptor description : descriptions) {
			if (!description.isVisible()) continue;
			String id = description.getId();
			IDiagnostic diag = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id);
			if (!diag.isEnabled()) continue;

			// The stored result for this test is converted with its descriptor; with no stored
			// result the DTO carries only descriptor data and no error or warning.
			List<DiagnosticTestResultItem> allResults = getDiagnosticResultService().getAllResultsForTest(id);
			DiagnosticTestResultDTO dto = convertToResultDTO(allResults, description);
			
			if (diag.isDisabledByUser()) dto.setDisabled(true);
			// -1 means no progress was reported; a non-null progress from the execution service
			// replaces it.
			int totalProgress = -1;
			Integer testProgress = getDiagnosticExecutionService().getExecutionProgress(id);
			if (testProgress!=null) totalProgress = testProgress;
			// While a run reports progress only the progress is set; otherwise the next run time
			// is worked out from the last execution.
			if (totalProgress!=-1) dto.setCurrentProgress(totalProgress);
			else {
				int period = dto.getInvocationPeriod();
				if (period!=-1) {
					Timestamp ts = dto.getExecutionTime();
					if (ts!=null) {
						// The period is in minutes: a period of 60 adds 60*60*1000 = 3,600,000 ms
						// to the last execution time. The long cast keeps the product from
						// overflowing int for large periods.
						ts = new Timestamp(ts.getTime()+((long)period)*60*1000);
						dto.setNextInvocation(ts);
					}
				}
			}
			dtosList.add(dto);
		}
		DiagnosticTestResultDTO[] dtos = dtosList.toArray(new DiagnosticTestResultDTO[dtosList.size()]);
		// Sorting happens after the list is built, so callers get errors, then warnings, then OK,
		// then user-disabled tests, each group by id.
		Arrays.sort(dtos, new DiagnosticTestResultDTOComparator());
		return dtos;
	}

	/**
	 * Runs the diagnostic now on this node and returns the fresh result; an unknown id fails with
	 * TeamRepositoryException before anything runs.
	 */
	public DiagnosticTestResultDTO getNewDiagnosticResultOnNode(ParamsID id) throws TeamServiceRegistryException, TeamRepositoryException {
		DiagnosticDescriptor desc = DiagnosticRegistry.INSTANCE.getDescriptionForId(id.id);
		if (desc == null) {
			String message = NLS.bind(COULD_NOT_FIND_DESCRIPTION, id.id);
			throw new TeamRepositoryException(message);
		}
		IDiagnostic test = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id.id);
		if (test == null) {
			String message = NLS.bind(COULD_NOT_FIND_TEST, id.id);
			throw new TeamRepositoryException(message);
		}
		DiagnosticTestResultDTO dto = null;
		// Returns null when the execution service produces no result.
		dto = runDiagnosticOnLocalNode(test, desc, getDistributedOperationService().humanReadableNodeId());

		return dto;
	}

	/**
	 * Takes the same steps as getNewDiagnosticResultOnNode, running the test on the local node.
	 */
	public DiagnosticTestResultDTO getNewDiagnosticResult(ParamsID id) throws TeamServiceRegistryException, TeamRepositoryException {
		DiagnosticDescriptor desc = DiagnosticRegistry.INSTANCE.getDescriptionForId(id.id);
		if (desc == null) {
			String message = NLS.bind(COULD_NOT_FIND_DESCRIPTION, id.id);
			throw new TeamRepositoryException(message);
		}
		IDiagnostic test = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id.id);
		if (test == null) {
			String message = NLS.bind(COULD_NOT_FIND_TEST, id.id);
			throw new TeamRepositoryException(message);
		}
		
			DiagnosticTestResultDTO dto = runDiagnosticOnLocalNode(test, desc, getDistributedOperationService().humanReadableNodeId());
		return dto;
	}

	private DiagnosticTestResultDTO runDiagnosticOnLocalNode(IDiagnostic test, DiagnosticDescriptor desc, String nodeID) throws TeamServiceRegistryException, TeamRepositoryException {
		// The returned DTO has one node entry, labelled with the node id passed in.
		IDiagnosticTestResult result = getDiagnosticExecutionService().execute(test);
		if (result == null) return null;
		DiagnosticTestResultDTO dto = convertToResultDTO(result, desc, nodeID);
		return dto;
	}

	public DiagnosticTestResultDTO getPreviousDiagnosticResult(
			ParamsID id) throws TeamServiceRegistryException,
			TeamRepositoryException {
		// Called before the stored result is read, so that read happens only after this call
		// returns for any run of this id in progress.
		getDiagnosticExecutionService().joinWithDiagnosticInProgress(id.id);
		DiagnosticDescriptor desc = DiagnosticRegistry.INSTANCE.getDescriptionForId(id.id);
		List<DiagnosticTestResultItem> allResults = getDiagnosticResultService().getAllResultsForTest(id.id);
		DiagnosticTestResultDTO dto = convertToResultDTO(allResults, desc);
		return dto;
	}

	public void getSendEmailReport() throws TeamRepositoryException {
		getDiagnosticEmailService().sendUserInitiatedAdminEmail();
	}

	public void postCancelDiagnostic(ParamsID id) throws TeamRepositoryException {
		getDiagnosticExecutionService().cancel(id.id);
	}

	/**
	 * Only the user-disabled flag changes; getAllDiagnosticResults still lists the test but marks
	 * it disabled and sorts it last.
	 */
	public void postDisableDiagnostic(ParamsID id) throws TeamRepositoryException,
			TeamServiceRegistryException {
		IDiagnostic test = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id.id);
		if (test == null) {
			String message = NLS.bind(COULD_NOT_FIND_TEST, id.id);
			throw new TeamRepositoryException(message);
		}
		test.setDisabledByUser(true);
	}

	public void postEnableDiagnostic(ParamsID id) throws TeamRepositoryException,
			TeamServiceRegistryException {
		IDiagnostic test = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id.id);
		if (test == null) {
			String message = NLS.bind(COULD_NOT_FIND_TEST, id.id);
			throw new TeamRepositoryException(message);
		}
		test.setDisabledByUser(false);
	}

	/**
	 * Builds a DTO with one node entry from a single result; a null result gives a DTO with
	 * descriptor fields only and error and warning false.
	 */
	private DiagnosticTestResultDTO convertToResultDTO(IDiagnosticTestResult result, DiagnosticDescriptor desc, String nodeID) {
		DiagnosticTestResultDTO dto = RepositoryFactory.eINSTANCE.createDiagnosticTestResultDTO();
		dto.setId(desc.getId());
		dto.setTitle(desc.getTitle());
		dto.setDescription(desc.getDescription());
		dto.setInvocationPeriod(desc.getPeriod());
		if (result==null) {
			dto.setError(false);
			dto.setWarning(false);
		} else {
			if (nodeID==null) nodeID = Messages.getClientString(NLS_NODE_UNKNOWN);
			// Grading starts from OK, so a status missing from the severity list (indexOf -1)
			// stays OK; "WARN" (index 1) beats OK (0) and is kept.
			String status = moreSevere("OK", result.getStatus()); //from OK //$NON-NLS-1$
			dto.setNodeScopedTest(false);
			NodeDiagnosticTestResultDTO nodeData = RepositoryFactory.eINSTANCE.createNodeDiagnosticTestResultDTO();
			dto.getNodesResults().add(nodeData);
			nodeData.setNodeID(nodeID);
			nodeData.setStatus(result.getLongStatusDescription());
			nodeData.setError("ERROR".equals(status)); //$NON-NLS-1$
			nodeData.setWarning("WARN".equals(status)); //$NON-NLS-1$
			nodeData.setExecutionTime(result.getExecutionTime());
			nodeData.setExecutionDuration(result.getExecutionDuration());
			// The DTO-level error and warning flags copy the single node entry, so the comparator
			// sorts by this node's outcome.
			dto.setError(nodeData.isError());
			dto.setWarning(nodeData.isWarning());
			Timestamp newTs = result.getExecutionTime();
			Timestamp oldTs = dto.getExecutionTime();
			// Keeps the later of the DTO's execution time and this result's time, and the duration
			// is added to the DTO's running total.
			if (oldTs==null) dto.setExecutionTime(newTs); 
			else if (newTs.after(oldTs)) dto.setExecutionTime(newTs); 
			dto.setExecutionDuration(dto.getExecutionDuration()+result.getExecutionDuration());
		}
		return dto;
	}

	/**
	 * Status starts as OK. An empty list gives a DTO with no error or warning; exactly one item is
	 * converted through the single-result overload with the local node id, and that overload also
	 * handles a null item. A list of two or more returns the basic DTO without any node data.
	 */
	private DiagnosticTestResultDTO convertToResultDTO(List<DiagnosticTestResultItem> results, DiagnosticDescriptor desc) throws TeamRepositoryException {
		DiagnosticTestResultDTO dto = RepositoryFactory.eINSTANCE.createDiagnosticTestResultDTO();
		dto.setId(desc.getId());
		dto.setTitle(desc.getTitle());
		dto.setDescription(desc.getDescription());
		dto.setStatus("OK"); //$NON-NLS-1$
		dto.setNodeScopedTest(false); // never
		if (results.isEmpty()) {
			dto.setError(false);
			dto.setWarning(false);
		} else if (results.size()==1) {
			return convertToResultDTO(results.get(0), desc, getDistributedOperationService().humanReadableNodeId());
		}
		return dto;
	}

	/**
	 * Returns whichever status ranks higher in the severity list, keeping prevStatus on a tie or
	 * when newStatus is not in the list.
	 */
	private String moreSevere(String prevStatus, String newStatus) {
		return ms_statusSeverity.indexOf(newStatus)>ms_statusSeverity.indexOf(prevStatus) ? newStatus : prevStatus;
	}

	private IDiagnosticEmailService getDiagnosticEmailService() {
		return getService(IDiagnosticEmailService.class);	
	}

	private IDistributedOperationService getDistributedOperationService() {
		return getService(IDistributedOperationService.class);	
	}

	private IDiagnosticExecutionService getDiagnosticExecutionService() {
		return getService(IDiagnosticExecutionService.class);	
	}

	private IDiagnosticResultService getDiagnosticResultService() {
		return getService(IDiagnosticResultService.class);	
	}

}
