/*
 * Collects item type providers from the itemTypeProvider extension point and builds one ItemType
 * per item type id, attaching at most one resolver and one writer to each. handleExtensionAdded
 * starts each extensionService child, asks the provider for its resolvers and writers, and merges
 * them into the shared map through getOrCreateItemType. On start, handleStarted lays the collected
 * types out in an array, gives each a hex short id equal to its index, and seals the reader.
 * Lookups are served from the map by full identifier and from the array by short id.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.rtc.common.internal.service.web.items.buildIn.EMFItemTypeProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Reads the item type providers from the extension point and populates the
 * {@link ItemType} instances on their item type ids. After start no new
 * extension services are added and the {@link ItemType} instances are sealed.
 */
class ItemTypeRegistryReader extends ExtensionRegistryReader<Void> {

    /**
     * The plugin and extension point names passed to the base reader; together they name the
     * extension point being read.
     */
    public static final String PLUGIN = "com.ibm.team.rtc.common.service";
    public static final String POINT = "itemTypeProvider";
    
    private final Log fLog;
    
    /**
     * Created on the first added extension, so it stays null when no extension was contributed.
     */
    private Map<String,ItemType> fItemTypesMap;
    /**
     * The index of each entry equals the parsed short id of the type stored there; filled only in
     * handleStarted.
     */
    private ItemType[] fItemTypes;
    /**
     * Set once the short ids are assigned; any extension added afterwards fails.
     */
    private boolean fSealed;
    
    protected ItemTypeRegistryReader() {
        super(PLUGIN, POINT);
        
        fSealed = false;
        fLog = LogFactory.getLog(ItemTypeRegistryReader.class.getName());
    }
    
    public Collection<ItemType> getItemTypes() {
     // TODO what happens if no item types are defined?
        if (!isStarted()) {
            // Lookups by identifier need a started reader; the collection returned is the map's
            // values view.
            throw new IllegalStateException("NOT STARTED");
        }
        return fItemTypesMap.values();
    }

    public ItemType getItemType(String itemType) {
       if (!isStarted()) {
            throw new IllegalStateException("NOT STARTED");
        }
        return fItemTypesMap.get(itemType);    
    }
    
    /**
     * @param shortId the hex encoded number of the {@link ItemType}, see {@link ItemType#getShortId()}.
     * @return the {@link ItemType}, or <code>null</code>.
     */
    public ItemType getItemTypeByShortId(String shortId) {
        int idx;
        try {
            // A null or non-hex input throws NumberFormatException, a subclass of
            // IllegalArgumentException, and yields null; for example, "1f" parses to 31.
            idx = Integer.parseInt(shortId, 16); // radix 16 for hex
        } catch (java.lang.IllegalArgumentException e) {
            return null;
        }
        // Indices outside the array, including negative values such as the one parsed from "-1",
        // return null instead of throwing.
        if (fItemTypes != null && (idx < 0 || idx >= fItemTypes.length)) {
            return null;
        }
        return fItemTypes[idx];
    }
        
    /**
     * Populates the internal {@link Collection} of {@link ItemType}s.
     */
    @Override
    protected void handleStarted() {
        
        // No extension was added, so there is nothing to lay out; the reader stays unsealed and no
        // short ids are assigned.
        if (fItemTypesMap == null) {
            // TODO make IItemService and web.xml robust and report a problem?
            return;
        }
        
        // item types are now ready to be laid out in the array
        int ordinalPool = 0;
        // Short ids follow the HashMap's iteration order, which is not fixed, so a type's short id
        // can differ between runs; the eleventh type visited gets index 10 and short id "a".
        Collection<ItemType> values = fItemTypesMap.values();
        fItemTypes = new ItemType[values.size()];
        for (ItemType itemType : values) {
            fItemTypes[ordinalPool] = itemType;
            itemType.setShortId(Integer.toHexString(ordinalPool));
            ordinalPool++;
        }
        
        fSealed = true;
    }

    @Override
    protected Void handleExtensionAdded(IConfigurationElement element) throws Exception {
        
        // Extensions arriving after handleStarted are rejected because the array and the short ids
        // would not cover their types.
        if (fSealed) throw new IllegalStateException();
        
        if (fItemTypesMap == null) {
            fItemTypesMap = new HashMap<String, ItemType>();
        }
        
        IConfigurationElement[] children = element.getChildren("extensionService");
        for (IConfigurationElement child : children) {
            
            ExtensionServiceElementDescriptor<IItemTypeProvider> descriptor =
                new ExtensionServiceElementDescriptor<IItemTypeProvider>(child, IItemTypeProvider.class);
        
            try {
                // A provider that fails to start is logged and skipped, so the other children of
                // the same element are still read.
                descriptor.start();
                
            } catch (Exception e) {
                logException(e);
                continue;
            }
        
            IItemTypeProvider provider = descriptor.getImplementation();

            Collection<IItemResolver<?>> itemResolvers = provider.getItemResolvers();
            if (itemResolvers != null) {
                for (IItemResolver<?> resolver : itemResolvers) {
                    Collection<String> itemTypeIds = resolver.getApplicableItemTypeIds();
                    for (String itemTypeId : itemTypeIds) {
                        ItemType itemType = getOrCreateItemType(itemTypeId);
                        IItemResolver<?> existingResolver = itemType.getItemResolver();
                        // The first resolver for an id is kept unless it is the default EMF
                        // resolver, which any later resolver replaces. A later default EMF
                        // resolver is ignored, and a second resolver of the same class is ignored.
                        // Two different non-default classes throw a conflict.
                        if (existingResolver == null) {
                            itemType.setItemResolver(resolver);
                        } else {
                            if (existingResolver instanceof EMFItemTypeProvider.EMFItemResolver<?>) {
                                itemType.setItemResolver(resolver);
                                fLog.info(
                                    String.format(
                                        "[%s] OVERWRITING default EMFItemResolver with %s",
                                        itemType.getIdentifier(),
                                        resolver.getClass().getName()
                                    )
                                );
                            } else if (resolver instanceof EMFItemTypeProvider.EMFItemResolver<?>) {
                                fLog.info(
                                    String.format(
                                        "[%s] IGNORE default EMFItemResolver because there is a more specific one",
                                        itemType.getIdentifier()
                                    )
                                );
                            } else if (resolver.getClass().equals(existingResolver.getClass())) {
                                fLog.info(
                                    String.format(
                                        "[%s] IGNORE the resolver because it is already set",
                                        itemType.getIdentifier()
                                    )
                                );
                            } else {
                                throw new IllegalStateException(
                                    String.format(
                                        "[%s] CONFLICT <<%s>> can not be overwritten with <<%s>>",
                                        itemType.getIdentifier(),
                                        existingResolver.getClass().getName(),
                                        resolver.getClass().getName()
                                    )
                                );
                            }
                        }
                    }
                }
            }
            
            // Writers have no precedence rules: a second writer for the same id throws even if it
            // has the same class. A null collection, which EMFItemTypeProvider returns,
            // contributes no writers.
            Collection<IItemWriter<?>> itemWriters = provider.getItemWriters();
            if (itemWriters != null) {
                for (IItemWriter<?> writer : itemWriters) {
                    Collection<String> itemTypeIds = writer.getApplicableItemTypeIds();
                    for (String itemTypeId : itemTypeIds) {
                        ItemType itemType = getOrCreateItemType(itemTypeId);
                        IItemWriter<?> existingWriter = itemType.getItemWriter();
                        if (existingWriter == null) {
                            itemType.setItemWriter(writer);
                        } else {
                            throw new IllegalStateException(
                                String.format(
                                    "[%s] CONFLICT <<%s>> can not be overwritten with <<%s>>",
                                    itemType.getIdentifier(),
                                    existingWriter.getClass().getName(),
                                    writer.getClass().getName()
                                )
                            );
                        }
                    }
                }
            }    
        }        
        
        return null;
    }
    
    /**
     * Creates the ItemType the first time an id is seen, so resolvers and writers from different
     * providers attach to the same instance.
     */
    private ItemType getOrCreateItemType(String identifier) {
        ItemType itemType = fItemTypesMap.get(identifier);
        if (itemType == null) {
            itemType = new ItemType(identifier);
            fItemTypesMap.put(identifier, itemType);
        }
        return itemType;
    }
}
