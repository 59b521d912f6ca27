package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.team.jfs.app.distributed.objectgrid.CacheService;

/**
 * Interface implemented by beans holding data from a &lt;map&gt; element in a
 * contributed <code>com.ibm.team.jfs.app.distributed.objectgrid.maps</code>
 * extension point. &lt;map&gt; has attribute values supporting properties from this
 * interface.
 */
public interface IBackingMapDescriptor {

    /**
     * Element and attribute names read from plugin.xml. ELEMENT also forms the "maps" extension
     * point id.
     */
    final static String ELEMENT = "map"; //$NON-NLS-1$
    final static String NAME_ATTRIBUTE = "jazzName"; //$NON-NLS-1$
    final static String REPLICATION_CAT_ATTRIBUTE = "replicationCategory"; //$NON-NLS-1$
    final static String IS_CUSTOM_MAP_ATTRIBUTE = "isCustomMap"; //$NON-NLS-1$
    /**
     * Used when the isCustomMap attribute is absent or blank.
     */
    final static boolean DEFAULT_IS_CUSTOM_MAP_VALUE = false;
    final static boolean DEFAULT_HAS_PREFIX_VALUE = false;
    
    String getJazzName();
    CacheService.BackingMapReplicationCategory getReplicationCategory();
    boolean isCustomMap();
        
}
