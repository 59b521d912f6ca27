package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

/**
 * Resolving versionables through a workspace connection: the configuration of their component is
 * asked for their ancestors.
 */
public class RemotePathResolverTest {

	@Test
	public void aFolderGetsItsPathFromTheRootAndAMissingItemStaysUnresolved() throws Exception {
		final IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		IVersionableHandle root = (IVersionableHandle) IFolder.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		IVersionableHandle src = (IVersionableHandle) IFolder.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		final IVersionableHandle lib = (IVersionableHandle) IFolder.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		IVersionableHandle gone = (IVersionableHandle) IFolder.ITEM_TYPE.createItemHandle(UUID.generate(), null);

		final IAncestorReport libReport = report(Arrays.asList(pair("", root), pair("src", src), pair("lib", lib))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final IAncestorReport goneReport = report(Collections.<INameItemPair> emptyList());
		final IConfiguration configuration = proxy(IConfiguration.class, new InvocationHandler() {
			public Object invoke(Object self, Method method, Object[] args) {
				if (method.getName().equals("component")) { //$NON-NLS-1$
					return component;
				}
				// One report per handle, in the order asked
				List<IAncestorReport> reports = new ArrayList<IAncestorReport>();
				for (Object handle : (List<?>) args[0]) {
					reports.add(((IVersionableHandle) handle).sameItemId(lib) ? libReport : goneReport);
				}
				return reports;
			}
		});
		IWorkspaceConnection connection = proxy(IWorkspaceConnection.class, new InvocationHandler() {
			public Object invoke(Object self, Method method, Object[] args) {
				return configuration;
			}
		});

		SiloedItemId<IVersionable> libId = SiloedItemId.create(lib, component);
		SiloedItemId<IVersionable> goneId = SiloedItemId.create(gone, component);
		Map<SiloedItemId<IVersionable>, VersionablePath> paths = new RemotePathResolver(connection).resolve(
				Arrays.asList(libId, goneId), null);

		assertEquals(2, paths.size());
		VersionablePath libPath = paths.get(libId);
		assertTrue(libPath.isResolved());
		assertArrayEquals(new String[] { "src", "lib" }, libPath.getStringSegments()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(libId, libPath.getSiloedItemId());
		assertFalse(paths.get(goneId).isResolved());
		assertEquals(goneId, paths.get(goneId).getSiloedItemId());
	}

	private static IAncestorReport report(final List<INameItemPair> pairs) {
		return proxy(IAncestorReport.class, new InvocationHandler() {
			public Object invoke(Object self, Method method, Object[] args) {
				return pairs;
			}
		});
	}

	private static INameItemPair pair(final String name, final IVersionableHandle item) {
		return proxy(INameItemPair.class, new InvocationHandler() {
			public Object invoke(Object self, Method method, Object[] args) {
				return method.getName().equals("getName") ? name : item; //$NON-NLS-1$
			}
		});
	}

	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(RemotePathResolverTest.class.getClassLoader(), new Class<?>[] { type }, handler));
	}
}
