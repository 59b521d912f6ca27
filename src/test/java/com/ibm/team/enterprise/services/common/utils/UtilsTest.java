package com.ibm.team.enterprise.services.common.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.Workspace;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.junit.Test;

public class UtilsTest {

    private static Workspace workspace(UUID id, boolean stream) {
        EClass eClass = ScmPackage.Literals.WORKSPACE;
        Workspace workspace = (Workspace) ScmFactory.eINSTANCE.create(eClass);
        workspace.setItemId(id);
        workspace.eSet(eClass.getEStructuralFeature("stream"), Boolean.valueOf(stream)); //$NON-NLS-1$
        return workspace;
    }

    private static IRepositoryItemService itemService(final Map<UUID, Object> items) {
        return (IRepositoryItemService) Proxy.newProxyInstance(UtilsTest.class.getClassLoader(),
                new Class<?>[] { IRepositoryItemService.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("fetchItem")) { //$NON-NLS-1$
                            return items.get(((IItemHandle) args[0]).getItemId());
                        }
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    public void aWorkspaceGivesTheStreamItsDefaultAcceptFlowTargets() throws Exception {
        Workspace stream = workspace(UUID.generate(), true);
        Workspace other = workspace(UUID.generate(), true);
        Workspace workspace = workspace(UUID.generate(), false);
        CurrentFlows flows = ScmFactory.eINSTANCE.createCurrentFlows();
        flows.setCurrentAcceptFlow(other.getItemId());
        flows.setDefaultAcceptFlow(stream.getItemId());
        workspace.eSet(ScmPackage.Literals.WORKSPACE.getEStructuralFeature("currentFlows"), flows); //$NON-NLS-1$
        Map<UUID, Object> items = new HashMap<UUID, Object>();
        items.put(stream.getItemId(), stream);
        items.put(other.getItemId(), other);
        items.put(workspace.getItemId(), workspace);

        IWorkspace result = Utils.getWorkspaceStream((IWorkspaceHandle) workspace.getItemHandle(), itemService(items));

        assertSame(stream, result);
    }

    @Test
    public void aWorkspaceWithoutFlowsHasNoStream() throws Exception {
        Workspace workspace = workspace(UUID.generate(), false);
        Map<UUID, Object> items = new HashMap<UUID, Object>();
        items.put(workspace.getItemId(), workspace);

        assertNull(Utils.getWorkspaceStream((IWorkspaceHandle) workspace.getItemHandle(), itemService(items)));
    }
}
