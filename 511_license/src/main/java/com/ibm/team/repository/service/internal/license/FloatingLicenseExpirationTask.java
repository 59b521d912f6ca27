/*
 * Runs lease expiration for floating licenses by pointing the inherited
 * AbstractLeaseExpirationTask at IFloatingLicenseServiceIntrospectService. The task keeps the
 * inherited delay only on servers whose IServerDescriptionService reports core integration
 * services; elsewhere getFixedDelay returns -1.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IServerDescriptionService;

@AwareOfApplicationMigrationMode
public class FloatingLicenseExpirationTask extends AbstractLeaseExpirationTask {

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.license.AbstractLeaseExpirationTask#getIntrospectServiceClass()
     */
    @Override
    protected Class<? extends ILicenseIntrospectService> getIntrospectServiceClass() {
        return IFloatingLicenseServiceIntrospectService.class;
    }

    public String getTaskId() {
        return "FloatingLicenseExpirationTask"; //$NON-NLS-1$
    }
	
	@Override
	public long getFixedDelay() {
		// The server description is consulted on every call, so the answer follows its state at
		// the moment the delay is asked for.
		if (shouldRunTask()){
			return super.getFixedDelay();
		}
		return -1;
	}

	private boolean shouldRunTask() {
		return getService(IServerDescriptionService.class).providesCoreIntegrationServices();
	}


}
