/*
 * Builds a text summary of referenced external records for a string-typed custom work item
 * attribute, in the external-to-Jazz direction only. transformExternalToJazz validates the custom
 * attribute named in the Jazz property, finds the sync rule for the referenced records through the
 * external property's mapping, then walks each referenced URI. Referenced records that are new, or
 * whose sync rule changed since their last sync, are queued for incoming synchronization and block
 * the working proxy instead of being summarized. The reverse direction returns null.
 */
package com.ibm.team.interop.service.managers.workitem;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.AbstractInteropExternalManager;
import com.ibm.team.interop.service.IValueTransformer;
import com.ibm.team.interop.service.managers.workitem.internal.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class ReferenceToCustomAttributeValueTransformer extends AbstractService implements IValueTransformer {
	
	/**
	 * Used only as a label in error messages.
	 */
	private static final String TRANSFORMER_NAME = "Displayed Referenced Record Fields in Custom Attribute Transformer"; //$NON-NLS-1$

	public Object transformExternalToJazz(String externalPropertyName, 
			Map<String, ?> externalState, String jazzPropertyName,
			Map<String, ?> currentJazzState, Map<String, ?> newJazzState,
			IExternalProxy workingProxy, ISyncRule syncRule,
			IProcessArea processArea) throws TeamRepositoryException {
		
		StringBuffer sb = new StringBuffer();
		String type = null;
		
		String attrId = null;
		IAttribute attr = null;
		
		// Accepts "attribute:<id>", which takes its type from the declared attribute, or
		// "attribute:<type>:<id>", which states the type and, if the attribute is declared, must
		// match it.
		String[] customAttributeParts = jazzPropertyName.split(":"); //$NON-NLS-1$
		if (customAttributeParts.length == 2) {
			attrId = customAttributeParts[1];
			
			// look for the individual attr
			attr = workItemService().findAttribute(processArea.getProjectArea(), attrId, null);
			if (attr == null) {
				throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropWorkItemManager.ERROR_CUSTOM_ATTRIBUTE_NOT_DECLARED_IN_PROCESS_SPEC"), attrId)); //$NON-NLS-1$
			}
			
			type = attr.getAttributeType();
		}
		else if (customAttributeParts.length == 3) {
			type = customAttributeParts[1];
			attrId = customAttributeParts[2];
			
			// look for the individual attr
			attr = workItemService().findAttribute(processArea.getProjectArea(), attrId, null);
			if (attr != null) {
				if (!type.equals(attr.getAttributeType())) {				
					throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropWorkItemManager.ERROR_MISMATCH_CUSTOM_ATTRIBUTE_TYPE"), attrId, attr.getAttributeType())); //$NON-NLS-1$
				}
			}
		} else {
			throw new IllegalArgumentException(NLS.bind(Messages.getServerString("InteropWorkItemManager.ERROR_INVALID_CUSTOM_ATTRIBUTE_FORMAT"), jazzPropertyName, "attribute:<type>:<attribute id>")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Only string attribute types can hold the generated multi-line text.
		if (!AttributeTypes.STRING_TYPES.contains(type)) {
			throw new IllegalArgumentException(NLS.bind(Messages.getServerString("ReferenceToCustomAttributeValueTransformer.ERROR_INVALID_CUSTOM_ATTRIBUTE_TYPE"), attrId, syncRule.getName())); //$NON-NLS-1$
		}
		
		// Get reference sync rule
		if (externalPropertyName == null || externalPropertyName.length() == 0) {
			throw new IllegalArgumentException(NLS.bind(Messages.getServerString("ReferenceToCustomAttributeValueTransformer.ERROR_EXTERNAL_PROPERTY_REQUIRED"), TRANSFORMER_NAME, attr.getDisplayName())); //$NON-NLS-1$
		}
		
		// Resolved before the property name checks, so a missing mapping or reference rule is
		// reported first.
		ISyncRule refSyncRule = getSyncRuleReference(syncRule, externalPropertyName);
		
		// The external property must be a plain top-level name; dotted or path-style names are
		// rejected.
		if(externalPropertyName.contains(PropertyConstants.DOT_NOTATION)){
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("ReferenceToCustomAttributeValueTransformer.INVALID_EXTERNAL_PROPERTY"), attr.getDisplayName())); //$NON-NLS-1$
		}
		if(externalPropertyName.contains(PropertyConstants.PATH_SEPARATOR)){
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("ReferenceToCustomAttributeValueTransformer.INVALID_EXTERNAL_PROPERTY"), attr.getDisplayName())); //$NON-NLS-1$
		}
		
		String externalPropValue = (String) externalState.get(externalPropertyName);
		// No references means no value, so null is returned instead of an empty summary.
		if (externalPropValue == null || externalPropValue.length() == 0) {
			return null;
		}
		
		// Get the referenced URI identifiers.
		Collection<URI> uris = AbstractInteropExternalManager.decodeReferences(externalPropValue, externalPropertyName, false);
		// The TreeSet sorts the URIs and drops duplicates, so each record appears once and in a
		// stable order.
		SortedSet<URI> orderedUris = new TreeSet<URI>();
		orderedUris.addAll(uris);
		Iterator<URI> orderedUriIter = orderedUris.iterator();
		while (orderedUriIter.hasNext()) {
			URI uri = orderedUriIter.next();
			
			IExternalProxy proxy = interopService().findProxybyUri(uri.toASCIIString());
			boolean proxyExists = proxy != null ? true : false;		
			// An unknown URI gets a new proxy bound to the reference sync rule, saved under that
			// URI.
			if (!proxyExists) {
				// it should be a new proxy
				proxy = InteropFactory.INSTANCE.createExternalProxy();
				proxy.setSyncRule(refSyncRule);
				proxy = interopService().saveProxyWithUri(proxy, uri.toASCIIString());
			}
			 
			// need to check if the sync rule has been modified in which case the existing state is irrelevant
			if(!proxyExists || syncRuleModifiedSinceLastSync(refSyncRule, proxy)){
				interopService().addBlockingProxy(workingProxy, proxy, true);
				workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.PENDING);
				interopService().synchronizeIncoming(proxy, null, null, refSyncRule);
				continue;
			}
			
			IExternalState xState = interopService().getExternalState(proxy);			
			if (xState != null) {
				// Each record yields one "field: value" line per mapping of the reference rule
				// that names an external property, then a dashed separator line.
				Map<String, Object> state = xState.getState();
				List<IPropertyMapping> propertyMappings = refSyncRule.getPropertyMappings();
				Iterator<IPropertyMapping> propertyMappingIter = propertyMappings.iterator();
				while (propertyMappingIter.hasNext()) {
					IPropertyMapping propertyMapping = propertyMappingIter.next();
					String refPropertyField = propertyMapping.getExternalPropertyName();
					
					// Mappings with no external property name have nothing to read from the
					// record.
					if (refPropertyField == null || refPropertyField.length() == 0) {
						continue;
					}
					
					String refPropertyFieldValue = (String) state.get(refPropertyField);
					// A missing field still prints its label, with an empty value.
					refPropertyFieldValue = refPropertyFieldValue == null ? PropertyConstants.EMPTY_STRING : refPropertyFieldValue;
					
					sb.append(refPropertyField + ": "); //$NON-NLS-1$
					sb.append(refPropertyFieldValue + "\n"); //$NON-NLS-1$
				}
				sb.append("----------------------------------------------------------------------\n"); //$NON-NLS-1$
			}
		}
		
		// If every referenced record was pending, the result is an empty string rather than null.
		return sb.toString();
	}
	
	public Object transformJazzToExternal(String jazzPropertyName, Map<String, ?> jazzState,
			String externalPropertyname, Map<String, ?> currentExternalState,
			Map<String, ?> newExternalState, IExternalProxy workingProxy,
			ISyncRule syncRule, IProcessArea processArea)
			throws TeamRepositoryException {
		// Jazz-to-external is not supported; no value is produced.
		return null;
	}
	
	/**
	 * Gets a reference to a sync rule that is associated with an external property.
	 * @param parentSyncRule
	 * @param propertyName
	 * @return Reference sync rule.
	 * @throws TeamRepositoryException
	 */
	private ISyncRule getSyncRuleReference(ISyncRule parentSyncRule, String propertyName) throws TeamRepositoryException {
		ISyncRule refSyncRule = null;
		// The mapping must exist and must name a reference sync rule, and that rule must be found;
		// each failure throws with the property or rule name.
		IPropertyMapping refPropertyMapping = parentSyncRule.getExternalPropertyMapping(propertyName);
		if (refPropertyMapping == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.getServerString("ReferenceToCustomAttributeValueTransformer.ERROR_NO_EXTERNAL_PROPERTY_MAPPING_FOUND"), propertyName)); //$NON-NLS-1$
		}
				
		String refSyncRuleName = refPropertyMapping.getReferenceSyncRule();
		if (refSyncRuleName == null || refSyncRuleName.length() == 0) {
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("ReferenceToCustomAttributeValueTransformer.ERROR_REFERENCE_SYNC_RULE_NOT_DECLARED"), propertyName)); //$NON-NLS-1$
		}
		
		refSyncRule = interopService().findSyncRule(refSyncRuleName);
		if (refSyncRule == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("ReferenceToCustomAttributeValueTransformer.ERROR_SYNC_RULE_NOT_FOUND"), refSyncRuleName)); //$NON-NLS-1$
		}

		return refSyncRule;
	}
	
	/**
	 * Compares the state ID the proxy last synced with against the rule's current state ID; with
	 * no recorded handle or state ID the rule counts as unmodified.
	 */
	private boolean syncRuleModifiedSinceLastSync(ISyncRule syncRule, IExternalProxy proxy){
		ISyncRuleHandle lastSyncRuleHandle = proxy.getSyncRuleHandle();
		if(lastSyncRuleHandle == null || lastSyncRuleHandle.getStateId() == null){
			return false;		
		}
		
		return lastSyncRuleHandle.getStateId().equals(syncRule.getStateId()) ? false : true;
	}
	
	private IInteropService interopService() {
		return (IInteropService)getService(IInteropService.class); 
	}
	
	private IWorkItemServer workItemService() {
		return (IWorkItemServer) getService(IWorkItemServer.class);
	}
}
