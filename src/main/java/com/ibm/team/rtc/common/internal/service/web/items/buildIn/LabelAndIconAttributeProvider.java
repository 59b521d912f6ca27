/*
 * Adds a label attribute and an icon attribute for each registered item type that the artifact
 * type manager maps to an artifact type. getSerializers probes every item type with a throwaway
 * handle; for those that map, it pairs a LabelAttribute and an IconAttribute sharing one server
 * label provider. Their identifiers are the item type name plus a fixed suffix, and each applies
 * to the single web item type matching that item type. At serialization time each writes one
 * string per item, taken from the label provider. No deserializers are offered.
 */
package com.ibm.team.rtc.common.internal.service.web.items.buildIn;

import com.ibm.team.foundation.common.IArtifactType;
import com.ibm.team.foundation.common.IArtifactTypeManager;
import com.ibm.team.foundation.service.IFoundationServerService;
import com.ibm.team.foundation.service.IServerLabelProvider;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.common.internal.service.web.items.EMFItemTypeBridge;
import com.ibm.team.rtc.common.internal.service.web.items.IAttributeDeserializer;
import com.ibm.team.rtc.common.internal.service.web.items.IAttributeProvider;
import com.ibm.team.rtc.common.internal.service.web.items.IAttributeSerializer;
import com.ibm.team.rtc.common.internal.service.web.items.IItemService;
import com.ibm.team.rtc.common.internal.service.web.items.ItemType;
import com.ibm.team.rtc.common.internal.service.web.items.JSONCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Reads the label and icon properties for all {@link IItemType}s that have a {@link IArtifactType}.
 */
public class LabelAndIconAttributeProvider extends AbstractService implements IAttributeProvider<IItem> {

    /**
     * Returns null rather than an empty collection for this provider's deserializers.
     */
    @Override
    public Collection<IAttributeDeserializer<IItem>> getDeserializers()
        throws TeamRepositoryException
    {
        return null;
    }
    
    /**
     * Serializes the text the server label provider gives for each item.
     */
    private class LabelAttribute implements IAttributeSerializer<IItem> {
        
        private final IServerLabelProvider fLabelProvider;
        private final String fIdentifier;
        private final Set<ItemType> fApplicableItemTypes;

        public LabelAttribute(IItemType itemType, IServerLabelProvider labelProvider) {
            fLabelProvider = labelProvider;
            fIdentifier = itemType.getName() + "@serverLabelProvider.label";
            // The web item type is resolved once here through IItemService and held as a
            // one-element set.
            fApplicableItemTypes =
                Collections.singleton(
                    getService(IItemService.class).getItemType(EMFItemTypeBridge.toIdentifier(itemType))
                );
        }
        
        @Override
        public String getIdentifier() {
            return fIdentifier;
        }

        @Override
        public Collection<ItemType> getApplicableItemTypes() {
            return fApplicableItemTypes;
        }

        @Override
        public void insertValues(List<IItem> items, JSONCollection to) throws TeamRepositoryException {
            // Adds one entry per item, in list order, with no check on the item's class.
            for (IItem item : items) {
                to.add(fLabelProvider.getText(item));
            }
        }
    }
    
    /**
     * Serializes, as a string, the image URL the server label provider gives for each item.
     */
    private class IconAttribute implements IAttributeSerializer<IItem> {
        
        private final IServerLabelProvider fLabelProvider;
        private final Set<ItemType> fApplicableItemTypes;
        private final String fIdentifier;
        
        public IconAttribute(IItemType itemType, IServerLabelProvider labelProvider) {
            fLabelProvider = labelProvider;
            fIdentifier = itemType.getName() + "@serverLabelProvider.icon";
            fApplicableItemTypes =
                Collections.singleton(
                    getService(IItemService.class).getItemType(EMFItemTypeBridge.toIdentifier(itemType))
                );
        }
        
        @Override
        public String getIdentifier() {
            return fIdentifier;
        }

        @Override
        public Collection<ItemType> getApplicableItemTypes() {
            return fApplicableItemTypes;
        }

        @Override
        public void insertValues(List<IItem> items, JSONCollection to) throws TeamRepositoryException {
            for (IItem item : items) {
                // Each URL is converted with toString, so the collection receives plain strings,
                // one per item in list order.
                to.add(fLabelProvider.getImageUrl(item).toString());
            }
        }
    }

    @Override
    public Collection<IAttributeSerializer<IItem>> getSerializers() throws TeamRepositoryException {
    
        Collection<IAttributeSerializer<IItem>> result = new ArrayList<IAttributeSerializer<IItem>>();
        
        // The foundation service, type manager and label provider are fetched once per call, and
        // every serializer created here shares the same label provider.
        IFoundationServerService service = getService(IFoundationServerService.class);
        IArtifactTypeManager typeManager = service.getArtifactTypeManager();
        IServerLabelProvider labelProvider = service.getServerLabelProvider();
        
        // All registered item types are probed, not only the local ones used by the EMF provider.
        for (IItemType itemType : IItemType.IRegistry.INSTANCE.getAllItemTypes()) {
            
            IArtifactType type = null;
           
            try {
                // A handle with a freshly generated UUID is built only to ask the type manager for
                // the artifact type; it is never stored or used afterwards.
                IItemHandle dummyHandle = itemType.createItemHandle(UUID.generate(), null);
                type = typeManager.mapElementToType(dummyHandle);
                
            } catch (TeamRepositoryException e) {
                // no artifact type, the item type is skipped
            }
           
            // The label and icon attributes are added together, label first. Item types that threw
            // during mapping or mapped to null get neither.
            if (type != null) {
                result.add(new LabelAttribute(itemType, labelProvider));
                result.add(new IconAttribute(itemType, labelProvider));
            }
        }
        
        return result;
    }

}
