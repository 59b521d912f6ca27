/*
 * Wraps another IInteropExternalManager and forwards every call to it. Lookups and comparisons
 * (type info, creatability, findObject, both getState overloads, equalProperty, mergeProperty,
 * syncRuleApplies) are wrapped in an ITransactionRunnable. They run through the runReadOnly helper
 * inherited from ExtensionServiceProxy, which is built on the transaction service given to the
 * constructor. createObject, updateState, suspend and resume, credential lookup, createOslcLink
 * and syncRuleChanged call the wrapped manager directly, outside any such runnable.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.service.IInteropExternalManager;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import java.net.URI;
import java.util.List;
import java.util.Map;

public class ExternalManagerProxy extends ExtensionServiceProxy implements IInteropExternalManager {
    /**
     * The transaction service goes to the superclass for runReadOnly; the wrapped manager receives
     * every forwarded call.
     */
    public ExternalManagerProxy(IInteropExternalManager actualManager, ITransactionService transactionService) {
        super(transactionService);
        fActualManager = actualManager;
    }
    
    @Override
    public ITypeInfoDTO[] getSupportedTypeInfo(final IExternalRepositoryConnection externalConnection) {
        // The anonymous runnable captures the final parameters and calls the wrapped manager only
        // when runReadOnly invokes run.
        return runReadOnly(new ITransactionRunnable<ITypeInfoDTO[]>() {
            public ITypeInfoDTO[] run() throws TeamRepositoryException {
                return fActualManager.getSupportedTypeInfo(externalConnection);
            }
        });
    }

    @Override
    public boolean canCreateObject(final String typeName) {
        return runReadOnly(new ITransactionRunnable<Boolean>() {
            public Boolean run() throws TeamRepositoryException {
                // The runnable is generic, so the primitive result is boxed here and unboxed again
                // when runReadOnly's value is returned as boolean.
                return new Boolean(fActualManager.canCreateObject(typeName));
            }
        });
    }

    @Override
    public CreationInfo createObject(final String typeName, final Map<String, ?> state, final Map<String, Object> returnedState, final List<String> propertyNames,
            final IExternalRepositoryConnection externalConnection, IProcessArea processArea) 
    {
        // Called directly, not through runReadOnly, so the call runs in whatever context the
        // caller is already in.
        return fActualManager.createObject(typeName, state, returnedState, propertyNames, externalConnection, processArea);
    }
    
    @Override
    public URI findObject(final String typeName, final String idPropName, final Map<String, ?> state, final Map<String, Object> returnedState, final List<String> propertyNames,
            final IExternalRepositoryConnection externalConnection) 
    {
        return runReadOnly(new ITransactionRunnable<URI>() {
            public URI run() throws TeamRepositoryException {
                return fActualManager.findObject(typeName, idPropName, state, returnedState, propertyNames, externalConnection);
            }
        });

    }

    @Override
    public Map getState(final URI uri, final List<String> propertyNames, final IExternalRepositoryConnection externalConnection) {
        return runReadOnly(new ITransactionRunnable<Map>() {
            public Map run() throws TeamRepositoryException {
                return fActualManager.getState(uri, propertyNames, externalConnection);
            }
        });
    }

    /**
     * An overload that adds a project area handle. It takes a raw List and is forwarded the same
     * way as the other getState.
     */
    public Map getState(final URI uri, final List propertyNames, final IExternalRepositoryConnection externalConnection, final IProjectAreaHandle projectArea) {
        return runReadOnly(new ITransactionRunnable<Map>() {
            public Map run() throws TeamRepositoryException {
                return fActualManager.getState(uri, propertyNames, externalConnection, projectArea);
            }
        });
    }

    @Override
    public boolean updateState(final String typeName, final URI uri, final Map<String, ?> newState, final Map<String, ?> lastState, final Map<String, Object> returnedState,
            final List<String> propertyNames, final IExternalRepositoryConnection externalConnection, IProcessArea processArea) {
        // Like createObject, this update goes straight to the wrapped manager without a runnable.
        return fActualManager.updateState(typeName, uri, newState, lastState, returnedState, propertyNames, externalConnection, processArea);
    }
    
    @Override
    public Boolean equalProperty(final String propertyName, final Object value1, final Object value2, final Map<String, ?> preferences) {
        return runReadOnly(new ITransactionRunnable<Boolean>() {
            public Boolean run() throws TeamRepositoryException {
                return fActualManager.equalProperty(propertyName, value1, value2, preferences);
            }
        });
    }
    
    @Override
    public Object mergeProperty(final String propertyName, final Object baseValue, final Object currentValue, final Object newValue, final Map<String, ?> preferences) {
        return runReadOnly(new ITransactionRunnable<Object>() {
            public Object run() throws TeamRepositoryException {
                return fActualManager.mergeProperty(propertyName, baseValue, currentValue, newValue, preferences);
            }
        });
    }

    @Override
    public boolean syncRuleApplies(final ISyncRule syncRule, final URI uri, final Map<String, ?> lastState) {
        return runReadOnly(new ITransactionRunnable<Boolean>() {
            public Boolean run() throws TeamRepositoryException {
                // Boxed for the generic runnable, then unboxed to boolean on return.
                return new Boolean(fActualManager.syncRuleApplies(syncRule, uri, lastState));
            }
        });
    }

    @Override
    public void resumeSynchronization(IProjectAreaHandle projectAreaHandle,
            IExternalRepositoryConnection externalConnection, String URL) {
        // Forwarded directly with the same arguments, without a transaction wrapper.
        fActualManager.resumeSynchronization(projectAreaHandle, externalConnection, URL);
    }
    
    @Override
    public void suspendSynchronization(IProjectAreaHandle projectAreaHandle,
            IExternalRepositoryConnection externalConnection, String URL) {
        // Forwarded directly with the same arguments, without a transaction wrapper.
        fActualManager.suspendSynchronization(projectAreaHandle, externalConnection, URL);
    }
    
    public String getJazzServerCredentials(IExternalRepositoryConnection externalConnection) {
        return fActualManager.getJazzServerCredentials(externalConnection);
    }

    public void createOslcLink(IExternalRepositoryConnection externalConnection,
            IItemHandle targetItemHandle, String jazzUrl,
            IProjectAreaHandle projectArea, URI uri) throws TeamRepositoryException {
        // Called directly, so a TeamRepositoryException from the wrapped manager reaches the
        // caller unchanged.
        fActualManager.createOslcLink(externalConnection, targetItemHandle, jazzUrl, projectArea, uri);
    }

	public void syncRuleChanged(ISyncRule syncRule){
		fActualManager.syncRuleChanged(syncRule);
	}
    /**
     * The delegate that receives every call; it is set once in the constructor.
     */
    private final IInteropExternalManager fActualManager;
}
