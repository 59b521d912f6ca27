/*
 * Rewrites contributor references inside an item so that each points at the primary identity
 * recorded in an IContributorIdentityMappingService. Starting from the item as an EMF object, it
 * walks every set reference of its class. Containment references are followed recursively into the
 * contained objects, while non-containment references are scanned for contributor handles. Each
 * handle whose id maps to a different id gets its item id changed in place, and a debug line names
 * the top-level item, the reference and both ids. The top-level item is carried through the
 * recursion only for that log line.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.osgi.util.NLS;

public class ContributorMigrationHelper {

    private static final Log LOGGER = LogFactory.getLog(ContributorMigrationHelper.class);
    private static final char SLASH = '/';

    /**
     * Source of replacement ids. It must be non-null whenever an item holding contributor handles
     * is processed.
     */
    private IContributorIdentityMappingService identityMappingService;

    public ContributorMigrationHelper(IContributorIdentityMappingService contributorIdentityMappingService) {
        identityMappingService = contributorIdentityMappingService;
    }

    /**
     * The item is cast to EObject, so it must be an EMF object. A null item is ignored.
     */
    public void replaceContributorReferenceWithItsPrimaryIdentity(IItem item) {
        if (item == null) {
            return;
        }
        EObject eObject = (EObject) item;
        doReplaceContributorReferenceWithItsPrimaryIdentity(item, eObject);
    }

    private void doReplaceContributorReferenceWithItsPrimaryIdentity(IItem topLevelItem, EObject eObject) {
        // getEAllReferences includes inherited references, so references declared on supertypes
        // are visited too.
        List<EReference> features = eObject.eClass().getEAllReferences();
        for (EReference reference : features) {
            boolean isSet = eObject.eIsSet(reference);
            if (!isSet) {
                continue;
            }
            if (reference.isContainment()) {
                doReplaceContributorWithPrimaryIdentityForContainmentReference(topLevelItem, eObject, reference);
            } else {
                doReplaceContributorWithPrimaryIdentityForAssociationReference(topLevelItem, eObject, reference);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void doReplaceContributorWithPrimaryIdentityForContainmentReference(IItem topLevelItem, EObject eObject, EReference reference) {
        // eGet with resolve set to false returns proxies as they are, so the walk loads no proxy.
        Object value = eObject.eGet(reference, false);
        if (value == null) {
            return;
        }
        if (reference.isMany()) {
            List<Object> values = (List<Object>) value;
            for (Object objectValue : values) {
                // Recursion follows containment only, and containment forms a tree, so cross
                // references cannot send the walk round a cycle.
                doReplaceContributorReferenceWithItsPrimaryIdentity(topLevelItem, (EObject) objectValue);
            }
        } else {
            doReplaceContributorReferenceWithItsPrimaryIdentity(topLevelItem, (EObject) value);
        }
    }

    @SuppressWarnings("unchecked")
    private void doReplaceContributorWithPrimaryIdentityForAssociationReference(IItem topLevelItem, EObject eObject, EReference reference) {
        Object value = eObject.eGet(reference, false);
        if (value == null) {
            return;
        }
        if (reference.isMany()) {
            List<Object> values = (List<Object>) value;
            for (Object objectValue : values) {
                // Other value types in the list are ignored; only contributor handles are
                // rewritten.
                if (objectValue instanceof IContributorHandle) {
                    doReplaceContributorWithPrimaryIdentity(topLevelItem, reference, (IContributorHandle) objectValue);
                }
            }
        } else {
            if (value instanceof IContributorHandle) {
                doReplaceContributorWithPrimaryIdentity(topLevelItem, reference, (IContributorHandle) value);
            }
        }
    }

    private void doReplaceContributorWithPrimaryIdentity(IItem topLevelItem, EReference reference, IContributorHandle handle) {
        if (handle == null) {
            return;
        }
        UUID originalItemId = handle.getItemId();
        UUID replacementId = identityMappingService.getReplacementIdentityId(originalItemId);
        // No mapping, or a mapping to the same id, leaves the handle unchanged and logs nothing.
        if (replacementId == null || replacementId.equals(originalItemId)) {
            return;
        }
        // The log is written before the change. The handle is then cast to the ContributorHandle
        // model class and changed in place, so the item itself now refers to the primary id.
        logItemProcessed(topLevelItem, reference, originalItemId, replacementId);
        ((ContributorHandle) handle).setItemId(replacementId);
    }

    private void logItemProcessed(IItem item, EReference reference, UUID originalItemId, UUID primaryIdentityItemId) {
        String pattern = Messages.getServerString("ContributorMigrationHelper.ContributorReferencesReplacedWithPrimaryIdentity"); //$NON-NLS-1$
        // Item info has the form namespaceURI/typeName/uuid, joined with the SLASH constant.
        String itemInfo = new StringBuilder(String.valueOf(item.getItemType().getNamespaceURI())).append(SLASH).append(item.getItemType().getName()).append(SLASH)
                .append(item.getItemId().getUuidValue()).toString();
        String referenceInfo = reference.getName();
        // Placeholders are bound in order: item info, reference name, original id, primary id.
        String message = NLS.bind(pattern, new Object[] { itemInfo, referenceInfo, originalItemId.getUuidValue(), primaryIdentityItemId.getUuidValue() });
        LOGGER.debug(message);
    }

}
