/*
 * Process runnable that performs the actual save of one configuration through the service obtained
 * from the owning client. It exposes the resulting handle in a public field for the caller to read
 * after execution.
 */
package com.ibm.team.enterprise.internal.common.client;

import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.common.common.IEnterpriseConfigurationHandle;
import com.ibm.team.enterprise.common.common.IEnterpriseConfigurationService;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class SaveItemRunnable extends ProcessRunnable {

	final EnterpriseConfigurationClient client;
	private final IEnterpriseConfiguration configuration;
	public IEnterpriseConfigurationHandle handle;
	SaveItemRunnable(
			EnterpriseConfigurationClient client,
			IEnterpriseConfiguration configuration) {
        super();
		this.client = client;
		this.configuration = configuration;
	}

	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		handle = client.getService(IEnterpriseConfigurationService.class).save(configuration);
		// No operation report is returned; the save result travels only through the handle field.
		return null;
	}
}
