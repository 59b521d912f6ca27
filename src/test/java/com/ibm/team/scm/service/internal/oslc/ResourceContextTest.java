package com.ibm.team.scm.service.internal.oslc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.net.URI;

import org.junit.Test;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.service.internal.oslc.utils.ScmUtils;

/**
 * The OSLC configuration resources: the URI made for a stream is read back as a resource of
 * that stream.
 */
public class ResourceContextTest {

	@Test
	public void streamUriResolvesToTheStream() throws Exception {
		String repository = "https://example.com/ccm/"; //$NON-NLS-1$
		IWorkspaceHandle stream = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.generate(), null);

		URI uri = ScmUtils.createResourceUri(repository, ConfigResourceType.Configuration, stream);
		String relative = uri.getPath().substring(URI.create(repository).resolve("rtcoslc/").getPath().length()); //$NON-NLS-1$
		IResourceContext context = ResourceContext.create(relative, repository);

		assertEquals(uri, context.getResourceUri());
		assertSame(IWorkspace.ITEM_TYPE, context.getItemType());
		IWorkspaceHandle resolved = ScmUtils.getItemHandle(context);
		assertEquals(stream.getItemId(), resolved.getItemId());
	}
}
