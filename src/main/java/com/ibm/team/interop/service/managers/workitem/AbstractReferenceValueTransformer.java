/*
 * Resolves the value of a field on an external record reached through one or more reference fields
 * of the current record, using a dotted path such as "A.B.C". Each reference segment is mapped to
 * a referenced sync rule through the parent rule's property mapping. Its URI is then looked up as
 * a proxy, and that proxy's stored external state is read. When a proxy, its state or the final
 * field value is not yet available, the parent proxy is set to block on the referenced proxy and
 * marked PENDING. An incoming synchronization of the referenced record is started, and null is
 * returned.
 */
package com.ibm.team.interop.service.managers.workitem;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxy.SynchronizationStatus;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.managers.workitem.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbstractReferenceValueTransformer extends AbstractService {
	
	/**
	 * Walks the dotted path: with "A.B.C", A is read from externalState to find the first
	 * referenced proxy, B from that proxy's state to find the next, and C is the field returned.
	 * Returns the empty string when a reference field is blank, null while a referenced record is
	 * still being synchronized, otherwise the field value.
	 */
	protected String getFieldFromReferenceProperty(String externalPropertyName, Map<String, ?> externalState, ISyncRule parentSyncRule, IExternalProxy workingProxy) throws TeamRepositoryException
	{
		int dotPos = externalPropertyName.indexOf("."); //$NON-NLS-1$
		if (dotPos == -1)
			throw new TeamRepositoryException(NLS.bind("Not a field name of a referenced record: {0}", externalPropertyName));
		
		// Segments joined with "/" are rejected here, so each call handles exactly one dotted
		// path.
		int slashPos = externalPropertyName.indexOf("/"); //$NON-NLS-1$
		if (slashPos != -1)
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("AbstractReferenceValueTransformer.NO_CONCATENATION_IN_REFERENCE_FIELD"), externalPropertyName)); //$NON-NLS-1$
		
		// The dot is escaped because split takes a regular expression; "A.B.C" gives three
		// elements, the last being the field name.
		String [] referenceProperties = externalPropertyName.split("\\."); //$NON-NLS-1$
		
		String referenceProperty = null;
		IExternalProxy refProxy = null;
		Map<String, Object> refExternalState = null;
		
		IExternalProxy parentProxy = workingProxy;
		List<IExternalProxy> parentProxies = new ArrayList<IExternalProxy>();
		
		// Visits every element but the last, i.e. only the reference segments; for "A.B" the loop
		// runs once.
		for (int i = 0; i < referenceProperties.length - 1; i++)
		{
			referenceProperty = referenceProperties[i];
			
			// Lookup the reference sync rule which will allow us to obtain a proxy for the referenced record
			ISyncRule refSyncRule = this.getReferenceSyncRule(parentSyncRule, referenceProperty);
			
			// Find the proxy for the referenced record
			refProxy = findProxyByReference(referenceProperty, externalState, refSyncRule, parentProxy);
			
			// A blank reference means there is no referenced record, reported as the empty string
			// rather than the null used for pending synchronization.
			if (refProxy == null)
				return PropertyConstants.EMPTY_STRING;
			
			// and the external state
			refExternalState = getExternalState(refProxy, parentProxy);
			
			// Null means getExternalState has already blocked the parent and requested
			// synchronization.
			if (refExternalState == null)
				return null;
			
			// Only references before the last one become the next parent. For "A.B.C" this holds
			// at i=0 only, so the loop ends with refProxy for B and parentProxy being the working
			// copy of A's proxy.
			if (i < referenceProperties.length - 2)
			{
				externalState = refExternalState;
				// A working copy is taken so that blocking and status changes made on it by later
				// steps can be saved after the loop.
				parentProxy = (IExternalProxy)refProxy.getWorkingCopy();
				parentProxies.add(parentProxy);
				parentSyncRule = refSyncRule;
			}
		}
		
		// Get the field value
		String fieldValue = getFieldValue(refExternalState, referenceProperties[referenceProperties.length - 1], refProxy, parentProxy);
		
		// If we made proxy working copies changes to them need to be saved
		for (IExternalProxy workingParentProxy : parentProxies)
			this.interopService().saveProxy(workingParentProxy);
		
		return fieldValue;
    }
	
	/**
	 * Returns null when the reference field is blank. If no proxy exists for the URI, one is
	 * created with the referenced sync rule and stored under that URI. It is registered as
	 * blocking the parent, the parent is set PENDING, and incoming synchronization is requested;
	 * the new proxy is still returned.
	 */
	protected IExternalProxy findProxyByReference(String referenceProperty, Map<String, ?> externalState, ISyncRule syncRule, IExternalProxy parentProxy) throws TeamRepositoryException
	{
		// Find the uri reference for the referenced record
		String uriReference = (String)externalState.get(referenceProperty);
		
		if (uriReference == null || uriReference.length() == 0)
			return null;
		
		IExternalProxy proxy = this.interopService().findProxybyUri(uriReference);
		
		if (proxy == null) {
			proxy = InteropFactory.INSTANCE.createExternalProxy();
			proxy.setSyncRule(syncRule);
			this.interopService().saveProxyWithUri(proxy, uriReference);
			this.interopService().addBlockingProxy(parentProxy, proxy, true);
			parentProxy.setSynchronizationStatus(SynchronizationStatus.PENDING);
			//Synchronize the referenced record
			this.interopService().synchronizeIncoming(proxy, null, null, syncRule);
		}
		
		return proxy;
	}
	
	/**
	 * Returns the stored state map. If none is stored yet, it blocks the parent on the proxy,
	 * marks the parent PENDING, requests synchronization and returns null.
	 */
	protected Map<String, Object> getExternalState(IExternalProxy proxy, IExternalProxy parentProxy) throws TeamRepositoryException
	{
		IExternalState xState = this.interopService().getExternalState(proxy);
		
		if (xState == null)
		{
			this.interopService().addBlockingProxy(parentProxy, proxy, true);
			parentProxy.setSynchronizationStatus(SynchronizationStatus.PENDING);
			this.interopService().synchronizeIncoming(proxy, null, null, null);
			return null;
		}
		
		return xState.getState();
	}
	
	/**
	 * A missing or empty field value is handled like unsynchronized state: the parent is blocked
	 * and set PENDING, and null is returned. A found value also records a depends-on link from
	 * parent to proxy.
	 */
	protected String getFieldValue(Map<String, Object> state, String fieldName, IExternalProxy proxy, IExternalProxy parentProxy) throws TeamRepositoryException
	{
		String fieldValue = (String)state.get(fieldName);
		
		if (fieldValue == null || fieldValue.length() == 0)
		{
			this.interopService().addBlockingProxy(parentProxy, proxy, true);
			parentProxy.setSynchronizationStatus(SynchronizationStatus.PENDING);
			this.interopService().synchronizeIncoming(proxy, null, null, null);
			return null;
		}

		// Add a dependsOn, so that when the proxy is next synchronized this custom transformer runs again
		this.interopService().addDependsOnProxy(parentProxy, proxy);
		
		return fieldValue;
	}
	
	/**
	 * Single-level variant: it splits at the first dot only, so "A.B.C" uses reference A and field
	 * "B.C". It returns null right after creating a new proxy, and works directly on workingProxy
	 * rather than on working copies.
	 */
	protected String getFieldFromReferencePropertyOrg(String externalPropertyName, Map<String, ?> externalState, ISyncRule syncRule, IExternalProxy workingProxy) throws TeamRepositoryException
	{
		int dotPos = externalPropertyName.indexOf("."); //$NON-NLS-1$
		if (dotPos == -1)
			throw new TeamRepositoryException(NLS.bind("Not a field name of a referenced record: {0}", externalPropertyName));
		
		String referencePropertyName = externalPropertyName.substring(0,dotPos);	
		String referencePropertyFieldName = externalPropertyName.substring(dotPos + 1);	
		
		// Find the uri reference for the referenced record
		String uriReference = (String)externalState.get(referencePropertyName);
		
		if (uriReference == null || uriReference.length() == 0)
			return PropertyConstants.EMPTY_STRING;
		
		IExternalProxy proxy = this.interopService().findProxybyUri(uriReference);
		
		if (proxy == null) {
			proxy = InteropFactory.INSTANCE.createExternalProxy();
			ISyncRuleHandle refSyncRule = this.getReferenceSyncRule(syncRule, referencePropertyName);
			proxy.setSyncRule(refSyncRule);
			this.interopService().saveProxyWithUri(proxy, uriReference);
		
			this.interopService().addBlockingProxy(workingProxy, proxy, true);
			workingProxy.setSynchronizationStatus(SynchronizationStatus.PENDING);
			//Synchronize the referenced record
			this.interopService().synchronizeIncoming(proxy, null, null, refSyncRule);
			return null;
		}
		
		IExternalState xState = this.interopService().getExternalState(proxy);
		
		if (xState == null)
		{
			this.interopService().addBlockingProxy(workingProxy, proxy, true);
			workingProxy.setSynchronizationStatus(SynchronizationStatus.PENDING);
			this.interopService().synchronizeIncoming(proxy, null, null, null);
			return null;
		}
		
		Map<String, Object> state = xState.getState();
		
		String fieldValue = (String)state.get(referencePropertyFieldName);
		
		if (fieldValue == null || fieldValue.length() == 0)
		{
			this.interopService().addBlockingProxy(workingProxy, proxy, true);
			workingProxy.setSynchronizationStatus(SynchronizationStatus.PENDING);
			this.interopService().synchronizeIncoming(proxy, null, null, null);
			return null;
		}

		// Add a dependsOn, so that when the proxy is next synchronized this custom transformer runs again
		this.interopService().addDependsOnProxy(workingProxy, proxy);
		
		return fieldValue;
    }

	/**
	 * Follows three links: the external property mapping for propertyName, the reference sync rule
	 * name on that mapping, and the sync rule found by that name. Any missing link throws
	 * TeamRepositoryException naming what was not found.
	 */
	protected ISyncRule getReferenceSyncRule(ISyncRule parentSyncRule, String propertyName) throws TeamRepositoryException
    {
	    ISyncRule refSyncRule = null;
		
		// Get the property mapping for the referenced record, extract the referenced sync rule name and lookup an sync rule object of the same name
		IPropertyMapping refPropertyMapping = parentSyncRule.getExternalPropertyMapping(propertyName);
		
		if (refPropertyMapping == null)
			throw new TeamRepositoryException(NLS.bind("Expected an external property mapping but none found for {0}", propertyName));
		
		String refSyncRuleName = refPropertyMapping.getReferenceSyncRule();
		
		if (refSyncRuleName == null || refSyncRuleName.length() == 0)
			throw new TeamRepositoryException(NLS.bind("Expected a referenced sync rule but none found for {0}", propertyName));
		
		refSyncRule = this.interopService().findSyncRule(refSyncRuleName);
		
		if (refSyncRule == null)
			throw new TeamRepositoryException(NLS.bind("Sync rule not found: {0}",refSyncRuleName));
	    return refSyncRule;
    }
	
	
	/**
	 * The service is fetched through getService on every call rather than cached.
	 */
	protected IInteropService interopService()
    {
    	return (IInteropService)this.getService(IInteropService.class);
    }
	
    protected IWorkItemServer workItemService()
    {
    	return (IWorkItemServer)this.getService(IWorkItemServer.class);
    }
}
