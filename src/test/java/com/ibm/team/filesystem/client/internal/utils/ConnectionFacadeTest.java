package com.ibm.team.filesystem.client.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ConnectionFacadeTest {

    private static final String URI = "https://example.org/ccm"; //$NON-NLS-1$

    private final UUID repositoryId = UUID.generate();

    private final ITeamRepository repository = repository(repositoryId, URI);

    private static ITeamRepository repository(final UUID id, final String uri) {
        return (ITeamRepository) Proxy.newProxyInstance(ConnectionFacadeTest.class.getClassLoader(), new Class<?>[] {ITeamRepository.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("getId")) { //$NON-NLS-1$
                    return id;
                }
                if (method.getName().equals("getRepositoryURI")) { //$NON-NLS-1$
                    return uri;
                }
                if (method.getName().equals("equals")) { //$NON-NLS-1$
                    return proxy == args[0];
                }
                if (method.getName().equals("hashCode")) { //$NON-NLS-1$
                    return System.identityHashCode(proxy);
                }
                throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    private static IWorkspaceConnection workspace(final ITeamRepository repository, final IWorkspaceHandle handle, final String name) {
        return (IWorkspaceConnection) Proxy.newProxyInstance(ConnectionFacadeTest.class.getClassLoader(), new Class<?>[] {IWorkspaceConnection.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("teamRepository")) { //$NON-NLS-1$
                    return repository;
                }
                if (method.getName().equals("getContextHandle") || method.getName().equals("getResolvedWorkspace")) { //$NON-NLS-1$ //$NON-NLS-2$
                    return handle;
                }
                if (method.getName().equals("getName")) { //$NON-NLS-1$
                    return name;
                }
                throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    private static IWorkspaceHandle handle(UUID id) {
        return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(id, null);
    }

    /**
     * The workspace sync context gathers the flow targets of its components in a set and leaves
     * out those that are the local workspace itself.
     */
    @Test
    public void facadesOfOneWorkspaceAreOneTargetAndDescribeItsConnection() {
        UUID workspaceId = UUID.generate();
        IWorkspaceConnection local = workspace(repository, handle(workspaceId), "local"); //$NON-NLS-1$
        IWorkspaceConnection stream = workspace(repository, handle(UUID.generate()), "stream"); //$NON-NLS-1$

        ConnectionFacade held = new ConnectionFacade(local);
        ConnectionFacade described = new ConnectionFacade(new ConnectionDescriptor(repositoryId, URI, handle(workspaceId)), IRepositoryResolver.UNSHARED);

        Set<ConnectionFacade> targets = new HashSet<ConnectionFacade>();
        targets.add(held);
        targets.add(described);
        assertEquals(1, targets.size());

        assertTrue(held.describesConnection(local));
        assertTrue(described.describesConnection(local));
        assertFalse(described.describesConnection(stream));
        assertFalse(held.describesConnection(workspace(repository(UUID.generate(), "https://example.org/other"), handle(workspaceId), "local"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertSame(local, held.getCachedConnection());
        assertEquals("local", held.getName()); //$NON-NLS-1$
    }

    @Test
    public void describedConnectionFindsItsRepositoryThroughTheResolverOnce() throws TeamRepositoryException {
        final int[] calls = new int[1];
        IRepositoryResolver resolver = new IRepositoryResolver() {
            public ITeamRepository getRepoFor(String uri, UUID repoId) {
                calls[0]++;
                assertEquals(URI, uri);
                assertEquals(repositoryId, repoId);
                return repository;
            }
        };
        UUID workspaceId = UUID.generate();
        ConnectionFacade facade = new ConnectionFacade(new ConnectionDescriptor(repositoryId, URI, handle(workspaceId)), resolver);

        assertSame(repository, facade.getTeamRepository());
        assertSame(repository, facade.getTeamRepository());
        assertEquals(1, calls[0]);
        assertEquals(null, facade.getCachedConnection());
        assertTrue(facade.getName().contains(workspaceId.getUuidValue()));
    }

    @Test
    public void aRepositoryTheResolverCannotFindIsReported() {
        IRepositoryResolver resolver = new IRepositoryResolver() {
            public ITeamRepository getRepoFor(String uri, UUID repoId) throws TeamRepositoryException {
                throw new TeamRepositoryException("unknown"); //$NON-NLS-1$
            }
        };
        ConnectionFacade facade = new ConnectionFacade(new ConnectionDescriptor(repositoryId, URI, handle(UUID.generate())), resolver);
        try {
            facade.getConnection(new org.eclipse.core.runtime.NullProgressMonitor());
            fail();
        } catch (TeamRepositoryException expected) {
            assertEquals(null, facade.getCachedConnection());
        }
    }
}
