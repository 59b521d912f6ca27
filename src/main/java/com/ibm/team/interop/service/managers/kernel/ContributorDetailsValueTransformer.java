package com.ibm.team.interop.service.managers.kernel;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.AbstractInteropItemManager;
import com.ibm.team.interop.service.IValueTransformer;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;

import java.util.Map;

/**
 * Can be used for a <b>reference</b> property that refers to a <code>ContributorDetails</code> item.
 * 
 * If there's no proxy for the target ContributorDetails item, a new proxy object
 * will be created based on the sync rule that is mapped to the internal <i>Details</i> property of its parent Contributor
 * item.
 * 
 * This only applies in one direction (external item to Contributor item).
 */
public class ContributorDetailsValueTransformer extends AbstractService implements IValueTransformer {
    
    public static final String ID = "com.ibm.team.interop.service.managers.kernel.ContributorDetailsValueTransformer";
    
    private static final String EMPTY = ""; //$NON-NLS-1$

    /* (non-Javadoc)
     * @see com.ibm.team.interop.service.IValueTransformer#transformExternalToJazz(java.lang.String, java.util.Map, java.lang.String, java.util.Map, java.util.Map, com.ibm.team.interop.common.IExternalProxy, com.ibm.team.interop.common.ISyncRule, com.ibm.team.process.common.IProcessArea)
     */
    public Object transformExternalToJazz(
            String externalPropertyName,
            Map<String, ?> externalState, 
            String jazzPropertyName, 
            Map<String, ?> currentJazzState, 
            Map<String, ?> newJazzState, 
            IExternalProxy workingProxy,
            ISyncRule syncRule, 
            IProcessArea processArea) throws TeamRepositoryException {
        
        // Only the Contributor Details property is handled, and the name is compared
        // case-insensitively. Any other target property is rejected, so this transformer must be
        // mapped to Details only.
        if (!jazzPropertyName.equalsIgnoreCase(InteropContributorManager.DETAILS_PROPERTY)) {
            throw new IllegalArgumentException(NLS.bind("The {0} property is not supported by ContributorDetailsValueTransformer", jazzPropertyName));
        }
        
        Object value = externalState.get(externalPropertyName);
        String uri = value == null ? null : value.toString();
        // A missing or empty external URI keeps the current Jazz value unchanged. With no current
        // state the result is an empty string, so an absent reference never replaces an existing
        // link.
        if (uri == null || uri.length() == 0) {
            return (currentJazzState == null) ? EMPTY : currentJazzState.get(jazzPropertyName);
        }
        
        IExternalProxy proxy = interopService().findProxybyUri(uri);
        // An existing proxy that already resolves to a Jazz item yields that item's reference
        // encoding straight away.
        if (proxy != null) {
            IItemHandle linkedItem = interopService().getTargetItem(proxy);
            if (linkedItem != null) {
                return AbstractInteropItemManager.encodeReference(linkedItem);
            }
        }

        // A proxy that exists but has no target item yet skips this block. No second proxy is
        // created for the same URI, and the result stays empty until that item is synchronized.
        if (proxy == null) {
            // Create a new proxy, using the reference sync rule mapped to the Details property if there is one
            proxy = InteropFactory.INSTANCE.createExternalProxy();
            // The reference sync rule is optional. Without a mapping, an id or a matching rule,
            // the proxy is saved with no sync rule set.
            IPropertyMapping propMapping = syncRule.getItemPropertyMapping(InteropContributorManager.DETAILS_PROPERTY);
            if (propMapping != null) {
                String refSyncRuleId = propMapping.getReferenceSyncRule();
                if (refSyncRuleId != null && refSyncRuleId.length() != 0) {
                    ISyncRule refSyncRule = interopService().findSyncRule(refSyncRuleId);
                    if (refSyncRule != null) {
                        proxy.setSyncRule(refSyncRule);
                    }
                }
            }
            // The proxy is saved under the URI before it is linked, so a later lookup of the same
            // URI finds it. The saved instance, not the unsaved one, is then registered as
            // blocking the working proxy.
            proxy = interopService().saveProxyWithUri(proxy, uri);
            interopService().addBlockingProxy(proxy, workingProxy, true);
        }

        // For ContributorDetails, the Jazz value of the property could be empty until the next sync has run
        return EMPTY;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.interop.service.IValueTransformer#transformJazzToExternal(java.lang.String, java.util.Map, java.lang.String, java.util.Map, java.util.Map, com.ibm.team.interop.common.IExternalProxy, com.ibm.team.interop.common.ISyncRule, com.ibm.team.process.common.IProcessArea)
     */
    public Object transformJazzToExternal(
            String jazzPropertyName, 
            Map<String, ?> jazzState, 
            String externalPropertyname,
            Map<String, ?> currentExternalState,
            Map<String, ?> newExternalState, 
            IExternalProxy workingProxy, ISyncRule syncRule, 
            IProcessArea processArea) throws TeamRepositoryException {
        
        // One-way transformer; nothing is converted in this direction
        return null;
    }

    /**
     * The service is looked up on every call rather than held in a field.
     */
    private IInteropService interopService() {
        return (IInteropService) getService(IInteropService.class);
    }
}
