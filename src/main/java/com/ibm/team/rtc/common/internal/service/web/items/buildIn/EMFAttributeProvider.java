/*
 * Exposes every persistent EMF structural feature of each locally registered item type as a JSON
 * attribute serializer; no deserializers are offered. getSerializers walks the registry's local
 * item types, adapts each to its EClass, and creates one EMFAttributeSerializer per persistent
 * feature. Each serializer resolves its web item type once, in its constructor. At serialization
 * time it reads the feature's property from each Item by name and hands it to the JSONCollection,
 * which decides whether it can hold values of the feature's instance class.
 */
package com.ibm.team.rtc.common.internal.service.web.items.buildIn;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.common.internal.service.web.items.EMFItemTypeBridge;
import com.ibm.team.rtc.common.internal.service.web.items.IAttributeDeserializer;
import com.ibm.team.rtc.common.internal.service.web.items.IAttributeProvider;
import com.ibm.team.rtc.common.internal.service.web.items.IAttributeSerializer;
import com.ibm.team.rtc.common.internal.service.web.items.IItemService;
import com.ibm.team.rtc.common.internal.service.web.items.JSONCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.osgi.util.NLS;

/**
 * Service for accessing properties of persistent ItemTypes.
 * The service serializes the value, or adds null if it does not know how to do that.
 */
public class EMFAttributeProvider extends AbstractService implements IAttributeProvider<IItem> {

    /**
     * Returns null, not an empty collection, so callers receive null for this provider's
     * deserializers.
     */
    @Override
    public Collection<IAttributeDeserializer<IItem>> getDeserializers() throws TeamRepositoryException {
        return null;
    }
    
    /**
     * TODO should introduce a marker for {@link #insertValues(List, JSONCollection)} to support chunk loading.
     */
    public class EMFAttributeSerializer implements IAttributeSerializer<IItem> {
        
        /**
         * Always holds exactly one web item type: the one matching the EMF item type the
         * serializer was built for.
         */
        private final Collection<com.ibm.team.rtc.common.internal.service.web.items.ItemType> fApplicableItemTypes;
        /**
         * Instance class of the feature's type, passed to JSONCollection.supports and addUnknown
         * so the collection can choose how to encode the value.
         */
        private final Class<?> fValueType;
        private final EStructuralFeature fFeature;
        
        public EMFAttributeSerializer(IItemType emfItemType, EStructuralFeature feature) {
            fFeature = feature;
            EClassifier eType = feature.getEType();
            fValueType = eType.getInstanceClass();
            
            // The web item type is looked up through IItemService once per serializer, so
            // getApplicableItemTypes does no lookup.
            String identifier = EMFItemTypeBridge.toIdentifier(emfItemType);
            com.ibm.team.rtc.common.internal.service.web.items.ItemType itemType =
                getService(IItemService.class).getItemType(identifier);
            fApplicableItemTypes = Collections.singleton(itemType);
        }

        @Override
        public String getIdentifier() {
            // Only the bare feature name is used, so features with the same name on different item
            // types give equal identifiers and differ only in their applicable item types.
            return fFeature.getName();
        }

        @Override
        public Collection<com.ibm.team.rtc.common.internal.service.web.items.ItemType> getApplicableItemTypes() {
            return fApplicableItemTypes;
        }

        @Override
        public void insertValues(List<IItem> items, JSONCollection to)
            throws TeamRepositoryException
        {
            // Items that are not model Item instances add no entry at all; for the rest, exactly
            // one entry is added per item, either the property value or null plus a warning when
            // the collection cannot hold the value type.
            for (IItem item : items) {
                if (item instanceof Item) {
                    if (to.supports(fValueType)) {
                        Object value = ((Item)item).getPropertyValue(fFeature.getName());
                        to.addUnknown(fValueType, value);
                    } else {
                        to.addNull();
                        getLog().warn(NLS.bind("Don't know how to handle {0}", fValueType));
                    }
                }
            }
        }
    }
    
    @Override
    public Collection<IAttributeSerializer<IItem>> getSerializers() throws TeamRepositoryException {
        Collection<IAttributeSerializer<IItem>> result = new ArrayList<IAttributeSerializer<IItem>>();
        // Each registry entry is cast to the model ItemType so it can be adapted to its EClass;
        // only local item types are covered.
        for (IItemType emfItemType : IItemType.IRegistry.INSTANCE.getLocalItemTypes()) {
            ItemType repoItemType = (ItemType)emfItemType;
            EClass adapter = (EClass)repoItemType.getAdapter(EClass.class);
            // Only persistent features get serializers, giving one serializer per persistent
            // feature per local item type.
            List<EStructuralFeature> features = ItemUtil.getPersistentStructuralFeatures(adapter);
            for (EStructuralFeature feature : features) {
                result.add(new EMFAttributeSerializer(emfItemType, feature));
            }
        }
        return result;
    }
}
