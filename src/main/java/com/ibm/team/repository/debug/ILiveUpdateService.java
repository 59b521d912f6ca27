/*
 * Contract for provisioning-based updates: connecting to and leaving an update site, listing its
 * features, a precheck and the update itself, which reports an Eclipse IStatus. The provisioning
 * calls fail with ProvisionException, while the zip upload fails with IOException.
 */
package com.ibm.team.repository.debug;

import com.ibm.team.repository.provision.ProvisionException;
import com.ibm.team.repository.provision.model.Feature;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public interface ILiveUpdateService {
	public final static int REQUIRES_RESET_CODE = 1;
	boolean isFileBasedUpdateSite()						throws ProvisionException;
	void connect()										throws ProvisionException;
	Feature[] getFeatures()								throws ProvisionException;
	void assertCanUpdate(String featureToUpdate)		throws ProvisionException;
	IStatus update()									throws ProvisionException;
	void disconnect()									throws ProvisionException;
	Map<String,List<Feature>> getInstalledUpdates();
	void uploadUpdateZip(File f) throws IOException;
}
