package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.IValueMapping;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.AbstractInteropExternalManager;
import com.ibm.team.interop.service.AbstractInteropItemManager;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.interop.service.IInteropRepositoryManager;
import com.ibm.team.interop.service.IValueTransformer;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InteropService extends AbstractInteropService implements IInteropService, IInternalInteropService, ICredentialStrings {

	/**
	 * Compute the new state of the synchronized properties and put it into <code>newDestState</code>.
	 * @return <code>true</code> if a property mapped in the synchronization direction was set
	 * @throws TeamRepositoryException
	 */
	private boolean computeNewState(boolean incoming, ISyncRule syncRule, boolean syncRuleModified, ExternalProxy workingProxy, IProcessArea processArea,
			IInteropRepositoryManager sourceManager, Map<String, ?> sourceManagerPreferences, 
			IInteropRepositoryManager destManager, Map<String, ?> destManagerPreferences, 
			Map<String, ?> newSourceState, Map<String, ?> baseSourceState, Map<String, ?> currentDestState, Map<String, Object> newDestState) 
		throws TeamRepositoryException 
	{
		List/*<IPropertyMapping>*/ mappings = ((SyncRule) syncRule).getOrderedPropertyMappings(incoming);
		Iterator/*<IPropertyMapping>*/ i = mappings.iterator();

		boolean foundSyncedProperty = false;
		
		while (i.hasNext()) {
			IPropertyMapping mapping = (IPropertyMapping) i.next();
			
			// Direction filter. Identifier mappings still pass in their own direction: item
			// identifiers when incoming, external identifiers when outgoing. They are written, but
			// they never set foundSyncedProperty (see line 159).
			if ((incoming && !mapping.isIncoming() && !mapping.isItemIdentifier()) ||
				(!incoming && !mapping.isOutgoing() && !mapping.isExternalIdentifier()))
				continue;
			
			
			String sourcePropName = incoming ? mapping.getExternalPropertyName() : mapping.getItemPropertyName();
			String destPropName = incoming ? mapping.getItemPropertyName() : mapping.getExternalPropertyName();

			// Mappings with no destination property cannot be written and are skipped.
			if (destPropName == null || destPropName.length() == 0) {
				continue;
			}
				
			
			Object baseSourceValue = (baseSourceState == null) ? null : baseSourceState.get(sourcePropName);
			Object currentDestValue = (currentDestState == null) ? null : currentDestState.get(destPropName);
			Object newSourceValue = newSourceState.get(sourcePropName);
					
			boolean propertyHasHistory = true;
			if (sourceManager instanceof IInteropItemManager) {
				propertyHasHistory = ((IInteropItemManager) sourceManager).propertyHasHistory(sourcePropName);				
			}
			
			// The property counts as modified when there is no base state (first sync), when the
			// rule changed, or when the source manager reports that the property has no history.
			// In those cases the base value is not compared.
			boolean sourceModified = (baseSourceState == null) || syncRuleModified || !propertyHasHistory || 
					!equalPropertyValues(baseSourceValue, newSourceValue, sourcePropName, sourceManager, sourceManagerPreferences, true); 

			
			// Empty strings and empty lists are turned into null, so the checks below only test
			// for null.
			String transformExtensionName = mapping.getTransformExtension();
			if (transformExtensionName != null && transformExtensionName.length() == 0)
				transformExtensionName = null;
			String referenceSyncRuleName = mapping.getReferenceSyncRule();
			if (referenceSyncRuleName != null && referenceSyncRuleName.length() == 0)
				referenceSyncRuleName = null;
			
			List valueMappings = mapping.getValueMappings();
			if (valueMappings != null && valueMappings.size() == 0)
				valueMappings = null;
			
			Object newDestValue = null;
			if (transformExtensionName != null) {
				IValueTransformer vt = (IValueTransformer) valueTransformerRegistry().getExtensionService(transformExtensionName);			
				// An unknown transformer name stops the whole computation instead of skipping the
				// property.
				if (vt == null) {
					throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropService.ERROR_LOADING_VALUE_TRANSFORMER"),  //$NON-NLS-1$
							mapping.getTransformExtension()));
				}
				
				IInteropExtensionDescriptor<IValueTransformer> vtef = valueTransformerRegistry().getExtensionDescriptor(transformExtensionName);
				
				if (incoming) {
					Map<String,?> sourceState = newSourceState;
					String mappingOption = vtef.getAttributeByName("allowIncomingValueMapping"); //$NON-NLS-1$
					// The value mapping is applied before the transform on a copy of the source
					// state. Only sourcePropName is replaced, and the caller's newSourceState is
					// not changed.
					if (valueMappings != null && mappingOption != null && mappingOption.equals(IInteropExtensionDescriptor.ValueMappingOption.BEFORE_TRANSFORM.name())) {
						// Map the incoming value before passing through the transform
						Object mappedSourceValue = mapPropertyValue(sourcePropName, destPropName, newSourceValue, currentDestValue, valueMappings, syncRule, sourceManager, sourceManagerPreferences, destManager, destManagerPreferences, incoming);
						Map tempSourceState = new HashMap(newSourceState);
						tempSourceState.put(sourcePropName, mappedSourceValue);
						sourceState = tempSourceState;
					}				
					newDestValue = vt.transformExternalToJazz(
							sourcePropName, sourceState, destPropName, currentDestState, newDestState,
							workingProxy, syncRule, processArea);
					// The value mapping is applied to the transformer output. currentDestValue is
					// still used to prefer the existing destination value.
					if (valueMappings != null && mappingOption != null && mappingOption.equals(IInteropExtensionDescriptor.ValueMappingOption.AFTER_TRANSFORM.name())) {
						// Map the transformed value after passing through the transform
						newDestValue = mapPropertyValue(sourcePropName, destPropName, newDestValue, currentDestValue, valueMappings, syncRule, sourceManager, sourceManagerPreferences, destManager, destManagerPreferences, incoming);
					}
				} else {
					Map<String,?> sourceState = newSourceState;
					String mappingOption = vtef.getAttributeByName("allowOutgoingValueMapping"); //$NON-NLS-1$
					if (valueMappings != null && mappingOption != null && mappingOption.equals(IInteropExtensionDescriptor.ValueMappingOption.BEFORE_TRANSFORM.name())) {
						// Map the value before passing through the transform
						Object mappedSourceValue = mapPropertyValue(sourcePropName, destPropName, newSourceValue, currentDestValue, valueMappings, syncRule, sourceManager, sourceManagerPreferences, destManager, destManagerPreferences, incoming);
						Map tempSourceState = new HashMap(newSourceState);
						tempSourceState.put(sourcePropName, mappedSourceValue);
						sourceState = tempSourceState;
					}
					newDestValue = vt.transformJazzToExternal(
							sourcePropName, sourceState, destPropName, currentDestState, newDestState, 
							workingProxy, syncRule, processArea);
					if (valueMappings != null && mappingOption != null && mappingOption.equals(IInteropExtensionDescriptor.ValueMappingOption.AFTER_TRANSFORM.name())) {
						// Map the transformed value after passing through the transform
						newDestValue = mapPropertyValue(sourcePropName, destPropName, newDestValue, currentDestValue, valueMappings, syncRule, sourceManager, sourceManagerPreferences, destManager, destManagerPreferences, incoming);
					}
				}
			}
			// A transformer that returns null gives no value. Control then falls through to the
			// reference or direct mapping below.
			if (newDestValue == null) {
				// The reference path runs even when the source is unmodified.
				// transformReferenceValue receives sourceModified and decides itself whether the
				// value can be omitted by returning null.
				if (newSourceValue != null && referenceSyncRuleName != null) {
					// Treat the value as a reference, and get corresponding references on the other side
					newDestValue = transformReferenceValue(incoming, sourceModified, newSourceValue, sourcePropName, syncRule, referenceSyncRuleName, workingProxy);
					if (newDestValue == null)
						continue;
				} else {	
					// If the source value hasn't been modified since last synchronize, 
					// don't do anything (only apply direct mappings if the source value has been modified)
					if (!sourceModified)
						continue;
					
					if (valueMappings != null) {
						newDestValue = mapPropertyValue(sourcePropName, destPropName, newSourceValue, currentDestValue, valueMappings, syncRule, sourceManager, sourceManagerPreferences, destManager, destManagerPreferences, incoming);
					} else {
						newDestValue = newSourceValue;
					}
				}
			}
			// A null destination value is written only when the source state holds the key. That
			// case means the value was cleared. When the key is simply absent, the property is
			// skipped and the destination is left untouched.
			if (newDestValue == null && !newSourceState.containsKey(sourcePropName)) {
				continue;
			}
			newDestState.put(destPropName, newDestValue);
			if ((incoming && mapping.isIncoming()) || (!incoming && mapping.isOutgoing()))
				foundSyncedProperty = true;
		}
		return foundSyncedProperty;
	}

	
	/**
	 * Apply a new state to the destination object and return an indication of whether any properties were actually modified.
	 * @param incoming <code>true</code> for incoming, <code>false</code> for outgoing
	 * @param syncRule The sync rule in use
	 * @param newDestState The new destination properties
	 * @param baseDestState The base destination property values from which newDestState is derived,
	 *            or <code>null</code> if there are none
	 * @param currentDestState The current destination property values
	 * @param workingProxy Information about the object being synchronized
	 * @param repoManager
	 * @param repoManagerPreferences
	 * @return <code>false</code> if no properties were changed and the new state not applied
	 * @throws TeamRepositoryException 
	 */
	private boolean applyNewState(boolean incoming, ISyncRule syncRule, Map<String, Object> newDestState, 
			Map<String, ?> baseDestState, Map<String, ?> currentDestState, ExternalProxy workingProxy,
			IInteropRepositoryManager repoManager, Map<String, ?> repoManagerPreferences)
		throws TeamRepositoryException 
	{
		boolean shouldApply = false;
		// Entries are removed through the iterator. On return, newDestState holds only the
		// properties that actually change.
		Iterator/*<Map.Entry<String, Object>>*/ e = newDestState.entrySet().iterator();
		
		while (e.hasNext()) {
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e.next();
			String propName = entry.getKey();
			Object newDestValue = entry.getValue();
			
			Object baseDestValue = (baseDestState == null) ? null : baseDestState.get(propName);
			Object currentDestValue = (currentDestState == null) ? null : currentDestState.get(propName);
				
			// A value equal to the last synced base was not changed by this sync. It is dropped
			// even if the current destination differs, so changes made on the destination are
			// kept.
			if (equalPropertyValues(baseDestValue, newDestValue, propName, repoManager, repoManagerPreferences, true)) {
				// this property value hasn't changed, so don't modify it
				e.remove();
				continue;
			}

			// Check for conflicts
			boolean destChanged = ((baseDestState == null) || !equalPropertyValues(baseDestValue, currentDestValue, propName, repoManager, repoManagerPreferences, true));
			if (destChanged && currentDestState != null) {
				if (!equalPropertyValues(currentDestValue, newDestValue, propName, repoManager, repoManagerPreferences, true)) {

					String lastSyncedValue = (baseDestValue == null) ? EMPTY : baseDestValue.toString();
					String currentValue = (currentDestValue == null) ? EMPTY : currentDestValue.toString();
					String newValue = (newDestValue == null) ? EMPTY : newDestValue.toString();
					
					StringBuilder msg = new StringBuilder(NLS.bind(Messages.getServerString("InteropService.ERROR_CONFLICTING_VALUES"), propName)); //$NON-NLS-1$
					msg.append('\n'); 
					msg.append(NLS.bind(Messages.getServerString("InteropService.LAST_SYNCED_VALUE"), lastSyncedValue)); //$NON-NLS-1$
					msg.append('\n'); 
					if (incoming) {
						msg.append(NLS.bind(Messages.getServerString("InteropService.CURRENT_ITEM_VALUE"), currentValue)); //$NON-NLS-1$
						msg.append('\n'); 
						msg.append(NLS.bind(Messages.getServerString("InteropService.NEW_INCOMING_VALUE"), newValue)); //$NON-NLS-1$
					} else {
						msg.append(NLS.bind(Messages.getServerString("InteropService.CURRENT_EXTERNAL_VALUE"), currentValue)); //$NON-NLS-1$
						msg.append('\n'); 
						msg.append(NLS.bind(Messages.getServerString("InteropService.NEW_OUTGOING_VALUE"), newValue)); //$NON-NLS-1$
					}
					
					if (getLog().isDebugEnabled()) {
						getLog().debug(logPrefix(workingProxy) + msg);
					}
					
					// Attempt to merge the property values
					if (currentDestValue != null && newDestValue != null) {
						newDestValue = repoManager.mergeProperty(propName, baseDestValue, currentDestValue, newDestValue, repoManagerPreferences);
					} else {
						newDestValue = null;
					}
					
					// One unresolved conflict blocks the whole state. The method returns false
					// even if earlier properties would have applied, and entries after this one
					// are left unfiltered.
					if (newDestValue == null) {
						workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.CONFLICT);
						workingProxy.setLastErrorString(msg.toString());
						shouldApply = false;
						break;
					} else {
						if (getLog().isDebugEnabled()) {
							getLog().debug(logPrefix(workingProxy) + 
									NLS.bind("Conflict for {0} property resolved by merging:\n  new value = \"{1}\"", propName, newDestValue.toString()));
						}
						// The key is already present, so this replaces its value rather than
						// adding an entry during iteration.
						newDestState.put(propName, newDestValue);
					}
				}
			}

			// This check runs after any merge. A merged value equal to the current one needs no
			// write.
			if (equalPropertyValues(newDestValue, currentDestValue, propName, repoManager, repoManagerPreferences, true)) {
				// this property value isn't changing, so don't modify it
				e.remove();
				continue;
			}

			workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.PENDING);
			shouldApply = true;
		}
		if (shouldApply && getLog().isDebugEnabled()) {
			getLog().debug(logPrefix(workingProxy) + 
					NLS.bind("Applying properties to {0}:\n  {1}", incoming ? "Jazz item" : "external object", newDestState.toString()));
		}
		
		return shouldApply;
	}


	/**
	 * Turn a value containing one or more references into the corresponding references for the reference sync rule
	 * @param incoming <code>true</code> when processing incoming synchronization
	 * @param sourceModified 
	 * @param sourceValue The original value from source, holding one or more encoded references
	 * @param sourcePropName Indicates the source property for reporting any value conversion errors
	 * @param sourceSyncRule Indicates the source sync rule for reporting any synchronization errors
	 * @param referenceSyncRuleName The sync rule that contains the values on the other side of <code>sourceValue</code>
	 * @param workingProxy proxy for source object
	 * @return The converted value, or <code>null</code> if the value can be omitted
	 * @throws TeamRepositoryException 
	 */
	private Object transformReferenceValue(boolean incoming, boolean sourceModified, Object sourceValue, String sourcePropName, 
			ISyncRule sourceSyncRule, String referenceSyncRuleName, ExternalProxy workingProxy) throws TeamRepositoryException {
		
		// A blank value returns EMPTY rather than null. The caller then writes an empty value,
		// which clears the destination, instead of skipping the property.
		String sourceString = sourceValue.toString().trim();
		if (sourceString.length() == 0)
			return EMPTY;
		
		// A reference rule name that matches no sync rule is an error, not a skipped property.
		ISyncRule referenceSyncRule = findSyncRule(referenceSyncRuleName);
		if (referenceSyncRule == null)
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropService.ERROR_REFERENCE_SYNCRULE_NOT_FOUND"),  //$NON-NLS-1$
					referenceSyncRuleName, new Object[] {sourcePropName, sourceSyncRule.getName()}));
		
		boolean nestedSyncs = false;
		
		if (incoming) {
			List<IItemHandle> itemHandles = new ArrayList<IItemHandle>();
			
			Collection/*URIs*/ uris = AbstractInteropExternalManager.decodeReferences(sourceString, sourcePropName, false);
			Iterator/*URIs*/ iterator = uris.iterator();
			while (iterator.hasNext()) {
				URI uri = (URI) iterator.next();
				
				SyncRule actualSyncRule = (SyncRule) referenceSyncRule;
				IItemHandle itemHandle = null;
				
				// An unknown URI gets a new proxy under the reference sync rule. That proxy has no
				// linked item, so the reference is unlinked.
				IExternalProxy proxy = findProxyForUri(uri);
				if (proxy == null) {
					proxy = InteropFactory.INSTANCE.createExternalProxy();
					proxy.setSyncRule(actualSyncRule);
					proxy = doSaveProxy((ExternalProxy) proxy, false, null, actualSyncRule, uri, null);
				} else {
					// An existing proxy keeps its own sync rule. The reference rule is used only
					// when the proxy has none.
					itemHandle = getLinkedItemHandle(proxy);
					actualSyncRule = (SyncRule) getSyncRule(proxy);
					if (actualSyncRule == null)
						actualSyncRule = (SyncRule) referenceSyncRule;
				}
				
				// When detecting a linked item, schedule an additional synchronize for any modified syncRules
				actualSyncRule = syncRuleFinder().findBestSyncRuleForExternalObject(actualSyncRule, uri, (ExternalProxy) proxy, (ExternalState) getExternalState(proxy), true);
				// A sync is queued when the reference has no linked item yet, or when its rule
				// changed since the last sync. Only the unlinked case blocks the working proxy and
				// counts as a nested sync.
				if ((itemHandle == null) || syncRuleModifiedSinceLastSync(actualSyncRule, (ExternalProxy) proxy)) {
					if (itemHandle != null && getLog().isDebugEnabled()) {
						getLog().debug(logPrefix(proxy) + "Scheduling incoming sync due to modified sync rule " + actualSyncRule.getName()); //$NON-NLS-1$
					}
					if (itemHandle == null) {
						// Block the source object until the referenced item has been created
						addBlockingProxy(workingProxy, proxy, incoming);
						workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.PENDING);
						nestedSyncs = true;
					}
					queueSynchronizeIncoming(proxy, null, null, actualSyncRule, true, false, null);
				}

				// Unlinked references are left out. The encoded result can hold fewer handles than
				// there were URIs until the nested syncs have created the items.
				if (itemHandle != null) {
					itemHandles.add(itemHandle);
				}
			}

						
			// When incoming, only contributor sync rules allow the unchanged value to be omitted.
			// Other rules always return the encoding, even for an unchanged source.
			if (!sourceModified && !nestedSyncs) {
				// The value can be omitted for sync rules that sync contributors
				if (IContributor.ITEM_TYPE.equals(referenceSyncRule.getSyncItemType())) {
					return null;
				}
			}

			return AbstractInteropItemManager.encodeReferenceCollection(itemHandles);

		} else {	// Outgoing synchronization			
			// Find the item handle
			IItemType itemType = referenceSyncRule.getSyncItemType();
			if (itemType == null)
				throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropService.ERROR_REFERENCE_SYNCRULE_MISSING_ITEM_TYPE"),  //$NON-NLS-1$
						referenceSyncRuleName, new Object[] {sourcePropName, sourceSyncRule.getName()}));
			
			List<URI> uris = new ArrayList<URI>();
			
			Collection/*IItemHandle*/ itemHandles;
			// Any decoding failure is reported as an invalid item reference value for this
			// property.
			try {
				itemHandles = AbstractInteropItemManager.decodeReferences(sourceString, itemType, sourcePropName, false);
			} catch (Exception e) {
				throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropService.ERROR_INVALID_ITEM_REFERENCE_VALUE"),  //$NON-NLS-1$
						sourcePropName, new Object[] {sourceString}));
			}
			Iterator/*IItemHandle*/ iterator = itemHandles.iterator();
			while (iterator.hasNext()) {
				IItemHandle itemHandle = (IItemHandle) iterator.next();
				
				SyncRule actualSyncRule = (SyncRule) referenceSyncRule;
				URI uri = null;
				
				IExternalProxy proxy = findProxybyTargetItem(itemHandle);
				if (proxy == null) {
					proxy = InteropFactory.INSTANCE.createExternalProxy();
					proxy.setSyncRule(actualSyncRule);
					proxy = doSaveProxy((ExternalProxy) proxy, false, null, actualSyncRule, null, itemHandle);
				} else {
					uri = getExternalLinkUri(proxy);
					actualSyncRule = (SyncRule) getSyncRule(proxy);
					if (actualSyncRule == null)
						actualSyncRule = (SyncRule) referenceSyncRule;
				}

				// When detecting a linked item, schedule an additional synchronize for any modified syncRules
				actualSyncRule = syncRuleFinder().findBestSyncRuleForItem(actualSyncRule, itemHandle, true);
				if ((uri == null) || syncRuleModifiedSinceLastSync(actualSyncRule, (ExternalProxy) proxy)) {
					if (uri != null && getLog().isDebugEnabled()) {
						getLog().debug(logPrefix(proxy) + "Scheduling outgoing sync due to modified sync rule " + actualSyncRule.getName()); //$NON-NLS-1$
					}
					if (uri == null) {
						// Block the source item until the referenced external object has been created
						addBlockingProxy(workingProxy, proxy, incoming);
						workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.PENDING);
						nestedSyncs = true;
					}
					queueSynchronizeOutgoing(itemHandle, null, actualSyncRule, true, false);
				}

				if (uri != null) {
					uris.add(uri);
				}
			}
			
			// When outgoing, the value is omitted whatever the item type, as long as the source is
			// unchanged and nothing was queued as blocking.
			if (!sourceModified && !nestedSyncs) {
				// Unchanged source and no pending syncs: the value can be omitted
				return null;
			}
			
			return AbstractInteropExternalManager.encodeReferenceCollection(uris);
		}
	}

	/**
	 * Picks the destination value for newValue from the value mappings whose source side matches
	 * it. A match whose target equals currentValue wins, so the destination keeps what it has.
	 * Otherwise the first default match wins, then a single plain match. Example: High->1
	 * (default) and High->2 give 2 when current is 2, and 1 when current is 3. Two plain matches
	 * with no default throw. A non-null value with no match throws, and a null value with no match
	 * returns null.
	 */
	private Object mapPropertyValue(String sourcePropName,
			String targetPropName, Object newValue, Object currentValue,
			List valueMappings, ISyncRule syncRule,
			IInteropRepositoryManager sourceManager,
			Map<String, ?> sourceManagerPreferences,
			IInteropRepositoryManager targetManager,
			Map<String, ?> targetManagerPreferences,
			boolean incoming) throws TeamRepositoryException {

		Object mappedValue = null;
		Object defaultValue = null;
		boolean multiValued = false;
		Iterator i = valueMappings.iterator();
		while (i.hasNext()) {
			IValueMapping vm = (IValueMapping) i.next();
			
			Object sourceValue = incoming ? vm.getExternalValue() : vm.getItemValue();
			if (equalPropertyValues(newValue, sourceValue, sourcePropName, sourceManager, sourceManagerPreferences, true)) {
				Object targetValue = incoming ? vm.getItemValue() : vm.getExternalValue();
				boolean isDefault = incoming ? vm.isDefaultItemValue() : vm.isDefaultExternalValue();
				if (equalPropertyValues(currentValue, targetValue, targetPropName, targetManager, targetManagerPreferences, true)) {
					// Current value on destination already matches a mapping, so just leave it
					defaultValue = targetValue;
				} else if (defaultValue == null && isDefault) {
					// Otherwise use the default value of the mapping
					defaultValue = targetValue;
				} else if (mappedValue == null) {
					mappedValue = targetValue;
				} else {
					multiValued = true;
				}
			}
		}
		
		if (defaultValue != null) {
			mappedValue = defaultValue;
		} else if (multiValued) {
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropService.ERROR_NO_DEFAULT_VALUE"), //$NON-NLS-1$ 
					newValue, new Object[] {sourcePropName, syncRule.getName()}));
		} else if (mappedValue == null) {
			if (newValue != null) {
				throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropService.ERROR_NO_VALUE_MAPPING"), //$NON-NLS-1$ 
						newValue, new Object[] {sourcePropName, syncRule.getName()}));
			}
		}
		return mappedValue;
	}


	/**
	 * Compare two property values, asking the repository manager first when one is given.
	 */
	private boolean equalPropertyValues(Object object1, Object object2, String propertyName, IInteropRepositoryManager manager, Map<String, ?> managerPreferences, boolean nullEqualsEmptyString) throws TeamRepositoryException {
		
		// With the flag set, null and the empty string compare equal before the manager is asked.
		// The manager therefore never sees a null/"" pair.
		if (nullEqualsEmptyString && (object1 == null || object2 == null)) {
			String string1 = (object1 == null) ? EMPTY : object1.toString();
			String string2 = (object2 == null) ? EMPTY : object2.toString();
			if (string1.length() == 0 && string2.length() == 0) {
				return true;
			}
		}
		
		if (manager != null) {
			// A null result from the manager means it gives no answer, and plain equals decides.
			Boolean managerResult = manager.equalProperty(propertyName, object1, object2, managerPreferences);
			if (managerResult != null)
				return managerResult.booleanValue();
		}
		if (object1 == null) {
			if (object2 == null)
				return true;
		} else {
			if (object2 != null)
				return object1.equals(object2);
		}
		return false;
	}

	
}
