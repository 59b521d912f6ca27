/*
 * Registers the "oslcResourcePreview" item type with one resolver that turns item handles into
 * resource previews. The resolver reads each handle's item id as a URI string, collects the URIs
 * in handle order, and fetches all previews in one call to IResourcePreviewService. The
 * serializers keyed to ITEM_TYPE_ID then read titles and URIs from those previews. No item writers
 * are offered, since getItemWriters returns null.
 */
package com.ibm.team.rtc.common.internal.service.web.items.buildIn;

import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.calm.foundation.server.preview.IResourcePreviewService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.common.internal.service.web.items.AttributeInfo;
import com.ibm.team.rtc.common.internal.service.web.items.Handle;
import com.ibm.team.rtc.common.internal.service.web.items.IItemResolver;
import com.ibm.team.rtc.common.internal.service.web.items.IItemTypeProvider;
import com.ibm.team.rtc.common.internal.service.web.items.IItemWriter;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class OSLCResourcePreviewItemTypeProvider extends AbstractService implements IItemTypeProvider {

    private class OSLCResourcePreviewResolver implements IItemResolver<ResourcePreview> {

        @Override
        public List<ResourcePreview> readItems(List<Handle> handles, Collection<AttributeInfo> attributes, boolean write) throws TeamRepositoryException {
            List<URI> uris = new ArrayList<URI>(handles.size());
            for (Handle handle : handles) {
                // URI.create throws IllegalArgumentException for an item id that is not valid URI
                // syntax, before any fetch is made.
                uris.add(URI.create(handle.getItemId()));
            }
            // The preview service is looked up on each call rather than held in a field.
            IResourcePreviewService service = (IResourcePreviewService) getService(IResourcePreviewService.class);
            List<ResourcePreview> previews = service.fetchPreviewFromURIs(uris);
            return previews;
        }

        @Override
        public Collection<String> getApplicableItemTypeIds() {
            return Collections.singleton(ITEM_TYPE_ID);
        }
    }

    /**
     * The attribute provider uses this id to find its item type, which ties its serializers to
     * this resolver.
     */
    public final static String ITEM_TYPE_ID = "oslcResourcePreview";  //$NON-NLS-1$

    @Override
    public Collection<IItemResolver<?>> getItemResolvers() throws TeamRepositoryException {
        // A new resolver is created on each call; it holds no state of its own.
        return Collections.<IItemResolver<?>>singleton(new OSLCResourcePreviewResolver());
    }

    @Override
    public Collection<IItemWriter<?>> getItemWriters() throws TeamRepositoryException {
        return null;
    }

}
