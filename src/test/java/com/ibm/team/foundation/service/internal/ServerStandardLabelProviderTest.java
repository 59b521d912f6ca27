package com.ibm.team.foundation.service.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;

import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.Test;

import com.ibm.team.foundation.common.internal.AbstractArtifactTypeManager;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.ScmPackage;

public class ServerStandardLabelProviderTest {

	@Test
	public void itemWithoutArtifactTypeIsNotLabelled() throws Exception {
		ScmPackage.eINSTANCE.getNsURI();
		AbstractArtifactTypeManager types = new AbstractArtifactTypeManager() {
			@Override
			protected URL createAbsoluteUrl(String pluginRelativeUrl, IConfigurationElement configurationElement) {
				throw new IllegalStateException("no artifact type is contributed here"); //$NON-NLS-1$
			}
		};
		ServerStandardLabelProvider labels = new ServerStandardLabelProvider(types);
		try {
			IItemHandle changeSet = (IItemHandle) IChangeSet.ITEM_TYPE.createItemHandle(UUID.generate(), null);
			assertFalse(labels.handles(changeSet));
			try {
				labels.getText(changeSet);
				fail();
			} catch (TeamRepositoryException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(IChangeSet.ITEM_TYPE.getName()));
			}
		} finally {
			labels.dispose();
			types.dispose();
		}
	}
}
