/*
 * Creates seven predefined users in the repository, each from the email, login and permission
 * carried by its JUnitUser constant, plus a photo from this plugin's bundle when one is found;
 * contributeToProcessSpec leaves the process specification untouched.
 */
package com.ibm.team.workitem.setup.junit.internal;

import com.ibm.team.foundation.setup.client.IProjectSetupContribution;
import com.ibm.team.foundation.setup.client.ProcessDescription;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.setup.client.builder.ContributorBuilder;
import com.ibm.team.repository.setup.junit.constants.JUnitUser;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;

public class RepositoryContribution implements IProjectSetupContribution {

	/**
	 * The photo path comes from the constant name in lower case: a constant named Sample looks up
	 * resources/photos/sample.png in this plugin's bundle.
	 */
	private ContributorBuilder newUser(ISetupContext setup, JUnitUser predefined) {
		ContributorBuilder build = ContributorBuilder.create(setup).predefined(predefined);
		build.email(predefined.getEmail());
		build.login(predefined.getLogin());
		build.permission(predefined.getRole());

		// look up photo
		Bundle ourBundle = Platform.getBundle(JUnitRepositorySetupPlugin.getPluginId());
		URL photoURL = FileLocator.find(ourBundle,
				new Path("resources/photos/" //$NON-NLS-1$
						+ predefined.name().toLowerCase() + ".png"), null); //$NON-NLS-1$
		// A missing photo is not an error; the user is built without one.
		if (photoURL != null) {
			build.photo(photoURL);
		}

		return build;
	}

	@Override
	public void contributeToProcessSpec(ISetupContext setup, ProcessDescription processSpec,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// nothing to be done
		monitor.done();
	}

	@Override
	public void contributeArtifacts(ISetupContext setup, ProcessDescription processDescription,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// 80 units are reserved, but the seven builds below take one unit each, so 7 are used.
		SubMonitor progress = SubMonitor.convert(monitor, Messages.RepositoryContribution_MONITOR_CREATE_USERS, 80);
		try {
			newUser(setup, JUnitUser.Bill).build(progress.newChild(1));
			newUser(setup, JUnitUser.Markus).build(progress.newChild(1));
			newUser(setup, JUnitUser.Jason).build(progress.newChild(1));
			newUser(setup, JUnitUser.Marlene).build(progress.newChild(1));
			newUser(setup, JUnitUser.Jennifer).build(progress.newChild(1));
			newUser(setup, JUnitUser.Rick).build(progress.newChild(1));
			newUser(setup, JUnitUser.Freddy).build(progress.newChild(1));
		} finally {
			// Calling done on the caller's monitor marks the rest of the 80 units complete, even
			// when a build throws.
			monitor.done();
		}
	}
}
