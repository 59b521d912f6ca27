/*
 * Blocks ordinary deliveries into configured streams: for a legacy deliver operation running
 * outside a promotion, the destination workspace UUID is compared with a comma-separated UUID list
 * taken from the first child of the advisor configuration. Each match adds a problem to the
 * collector. Promotion deliveries, other operation types and deliveries with no destination return
 * without reporting anything.
 */
package com.ibm.team.enterprise.internal.process.advisors;

import com.ibm.team.enterprise.internal.promotion.common.DeliveryContext;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.service.internal.process.LegacyDeliverOperationData;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class PreventDeliveryAdvisor extends AbstractService implements
		IOperationAdvisor {

	public void run(
			AdvisableOperation operation,
			IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector,
			IProgressMonitor monitor) throws TeamRepositoryException {
		
		// Deliveries made as part of a promotion skip the check entirely, so the listed streams
		// still accept changes moved by promotion.
		if(DeliveryContext.isInPromotionContext()) {
			getLog().debug(
					"The delivery is part of promotion so ignore the prevent delivery precondition check"); //$NON-NLS-1$
			return;
		}
	
		if(!(operation.getOperationData() instanceof LegacyDeliverOperationData)) {
			getLog().debug(
					"It's not part of legacy delivery operation"); //$NON-NLS-1$
			return;
		}
		
		LegacyDeliverOperationData data = (LegacyDeliverOperationData) operation.getOperationData();
		IWorkspace targetStream = data.getDestWorkspace();
        if (targetStream == null) {
            return;
        }
        
        // Only the first child element is read; with no children, nothing is reported.
        IProcessConfigurationElement[] elements = advisorConfiguration.getChildren();
        if(elements != null && elements.length > 0) {
        	String targetStreamUuid = targetStream.getItemId().getUuidValue();
        	IProcessConfigurationElement preventDeliveryToStreamsElement = elements[0];
        	String uuids = preventDeliveryToStreamsElement.getAttribute("uuids"); //$NON-NLS-1$
        	// Entries are compared exactly, without trimming, so a list written as "a, b" yields "
        	// b", which does not match a stream whose UUID is "b".
        	String[] streamUuids = uuids.split(","); //$NON-NLS-1$
        	// The loop keeps going after a match, so a UUID listed twice adds two problem entries.
        	for(String streamUuid : streamUuids) {
        		if(streamUuid.equals(targetStreamUuid)) {
        			IAdvisorInfo info = collector.createProblemInfo(Messages.PreventDeliveryAdvisor_ERROR_SUMMARY, 
        					NLS.bind(Messages.PreventDeliveryAdvisor_ERROR_DESCRIPTION, targetStream.getName()), 
        					"com.ibm.team.enterprise.process.preventDeliveryProblem"); //$NON-NLS-1$
        			collector.addInfo(info);
        		}
        	}
        }
	}

}
