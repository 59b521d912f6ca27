/*
 * Exposes two read-only attributes of resource previews, "title" and "resourceURI", to the web
 * item service. getSerializers builds one serializer per attribute identifier. Given a list of
 * previews, each serializer appends one value per preview to the JSON collection, in list order,
 * and picks the field by its identifier. The serializers apply only to the item type registered
 * under the preview item type provider's id, which is looked up through IItemService. No
 * deserializers are offered, since getDeserializers returns null.
 */
package com.ibm.team.rtc.common.internal.service.web.items.buildIn;

import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.common.internal.service.web.items.IAttributeDeserializer;
import com.ibm.team.rtc.common.internal.service.web.items.IAttributeProvider;
import com.ibm.team.rtc.common.internal.service.web.items.IAttributeSerializer;
import com.ibm.team.rtc.common.internal.service.web.items.IItemService;
import com.ibm.team.rtc.common.internal.service.web.items.ItemType;
import com.ibm.team.rtc.common.internal.service.web.items.JSONCollection;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class OSLCResourcePreviewAttributeProvider extends AbstractService implements IAttributeProvider<ResourcePreview> {

    private class ResourcePreviewSerializer implements IAttributeSerializer<ResourcePreview> {

        /**
         * Fixed at construction; decides which preview field insertValues writes for every item.
         */
        private final String fIdentifier;

        public ResourcePreviewSerializer(String identifier) {
            fIdentifier = identifier;
        }

        @Override
        public String getIdentifier() {
            return fIdentifier;
        }

        @Override
        public Collection<ItemType> getApplicableItemTypes() {
            // The item type is looked up through the service registry on each call rather than
            // held in a field.
            return Collections.singleton(((IItemService) getService(IItemService.class)).getItemType(OSLCResourcePreviewItemTypeProvider.ITEM_TYPE_ID));
        }

        @Override
        public void insertValues(List<ResourcePreview> items, JSONCollection to) throws TeamRepositoryException {
            for (ResourcePreview resource : items) {
                // The title is written as the plain text of its XMLString. Any identifier other
                // than these two makes the loop throw IllegalStateException naming it, possibly
                // after values for earlier items were already added.
                if ("title".equals(fIdentifier)) {  //$NON-NLS-1$
                    XMLString xmlString = resource.getTitle();
                    to.add(xmlString.getPlainText());
                } else if (RESOURCE_URI.equals(fIdentifier)) {
                    URI resourceURI = resource.getResourceURI();
                    to.add(resourceURI.toString());
                } else
                    throw new IllegalStateException(fIdentifier);
            }
        }
    }

    /**
     * Shared by getSerializers and the dispatch in insertValues, so the identifier a serializer is
     * created with is the one it matches.
     */
    private final static String RESOURCE_URI = "resourceURI";

    @Override
    public Collection<IAttributeSerializer<ResourcePreview>> getSerializers() throws TeamRepositoryException {
        // New serializer instances are built on each call, title first and then resourceURI.
        return Arrays.<IAttributeSerializer<ResourcePreview>>asList(
            new ResourcePreviewSerializer("title"),  //$NON-NLS-1$
            new ResourcePreviewSerializer(RESOURCE_URI)
        );
    }

    @Override
    public Collection<IAttributeDeserializer<ResourcePreview>> getDeserializers() throws TeamRepositoryException {
        return null;
    }

}
