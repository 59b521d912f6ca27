package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.IRepositoryItemURLRewriter;
import com.ibm.team.repository.service.mapping.internal.RepositoryItemURLRewriterRegistry;
import com.ibm.team.repository.service.mapping.internal.util.QueryablePropertyRow;

import java.sql.Connection;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * Translates the URLs an item holds between their stored form, a JPI (which stays valid when the
 * server moves), and their URL on this server. The URLs are the values of the attributes the model
 * marks as URL strings, in the item and in the objects it contains; then the rewriter registered
 * for the item's type (if any) rewrites what the model does not mark.
 */
public final class ItemURLRewriter {

    private static final String HASH = "#"; //$NON-NLS-1$

    private ItemURLRewriter() {
    }

    /**
     * Rewrites the item's URLs into their JPI form, as they are stored.
     */
    public static void rewriteItem(Item item, IJPIMappingService mappingService) throws TeamRepositoryException {
        rewrite(item, mappingService, false, null);
    }

    /**
     * Rewrites the JPIs a stored item holds into the URLs of this server.
     */
    public static void rewriteItemOnFetch(Item item, IJPIMappingService mappingService) throws TeamRepositoryException {
        rewrite(item, mappingService, true, null);
    }

    /**
     * On save (onSave true), rewrites the item's URLs into their JPI form and records, for each
     * value of a queryable URL attribute, the JPI and URL in the queryable JPI mapping table
     * (rows queued on the connection's row receiver), so that queries by URL find the item.
     * Otherwise rewrites the item's JPIs into URLs, as on fetch.
     */
    public static void rewriteItemAndPopulateQueryableJPIMapping(Item item, IJPIMappingService mappingService, boolean onSave,
            IComponentMetadataProviderManagerService cmpms, Connection connection) throws TeamRepositoryException {
        if (!onSave) {
            rewrite(item, mappingService, true, null);
            return;
        }
        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, cmpms.getMediatorDependencies());
        rewrite(item, mappingService, false, rowReceiver);
    }

    /**
     * @param mappingRows where the queryable JPI mapping rows go when saving, or <code>null</code>
     */
    private static void rewrite(Item item, IJPIMappingService mappingService, boolean onFetch, IRowReceiver mappingRows)
            throws TeamRepositoryException {
        // Without a mapping service or without mappings every URL is its own JPI.
        if (item == null || mappingService == null || !mappingService.hasMappings()) {
            return;
        }
        rewriteURLAttributes(item, (EObject) item, mappingService, onFetch, mappingRows);

        IItemType itemType = item.getItemType();
        IRepositoryItemURLRewriter<IItem> rewriter = RepositoryItemURLRewriterRegistry.INSTANCE
                .getItemValueRewriter(itemType.getNamespaceURI() + HASH + itemType.getName());
        if (rewriter != null) {
            if (onFetch) {
                rewriter.rewriteItemOnFetch(mappingService, item);
            } else {
                rewriter.rewriteItemOnSave(mappingService, item);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void rewriteURLAttributes(Item item, EObject eObject, IJPIMappingService mappingService, boolean onFetch,
            IRowReceiver mappingRows) throws TeamRepositoryException {
        for (EAttribute attribute : eObject.eClass().getEAllAttributes()) {
            if (!ItemUtil.isURLAttribute(attribute) || !eObject.eIsSet(attribute)) {
                continue;
            }
            IRowReceiver rows = ItemUtil.isQueryable(attribute) ? mappingRows : null;
            if (attribute.isMany()) {
                List<Object> values = (List<Object>) eObject.eGet(attribute);
                for (int i = 0; i < values.size(); i++) {
                    String source = (String) values.get(i);
                    String target = translate(source, mappingService, onFetch);
                    if (target != null) {
                        values.set(i, target);
                        recordMapping(item, source, target, rows);
                    }
                }
            } else {
                String source = (String) eObject.eGet(attribute);
                String target = translate(source, mappingService, onFetch);
                if (target != null) {
                    eObject.eSet(attribute, target);
                    recordMapping(item, source, target, rows);
                }
            }
        }
        for (EReference reference : eObject.eClass().getEAllContainments()) {
            if (!eObject.eIsSet(reference)) {
                continue;
            }
            if (reference.isMany()) {
                for (EObject contained : (List<EObject>) eObject.eGet(reference)) {
                    rewriteURLAttributes(item, contained, mappingService, onFetch, mappingRows);
                }
            } else {
                rewriteURLAttributes(item, (EObject) eObject.eGet(reference), mappingService, onFetch, mappingRows);
            }
        }
    }

    /**
     * Queues the row that maps the JPI a URL was saved as back to the URL.
     */
    private static void recordMapping(Item item, String url, String jpi, IRowReceiver rows) throws TeamRepositoryException {
        if (rows != null) {
            rows.receiveInsert(new QueryablePropertyRow(item, jpi, url));
        }
    }

    /**
     * @return the translated value, or <code>null</code> where there is nothing to change: no
     *         value, no mapping for it, or a mapping to the same value
     */
    private static String translate(String source, IJPIMappingService mappingService, boolean onFetch)
            throws TeamRepositoryException {
        if (source == null) {
            return null;
        }
        String target = onFetch ? mappingService.jpiToUrl(source) : mappingService.urlToJpi(source);
        if (target == null || target.equals(source)) {
            return null;
        }
        return target;
    }
}
