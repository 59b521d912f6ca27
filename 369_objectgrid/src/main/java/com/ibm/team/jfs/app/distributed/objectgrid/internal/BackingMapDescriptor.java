/*
 * Builds one immutable-after-construction bean from a map configuration element. The constructor
 * runs the checks in a fixed order: name, replication category, custom-map flag, then no children.
 * Any failing check throws IllegalArgumentException and no descriptor is produced. Setters are
 * private, so the values are fixed once construction ends. Equality covers all three values, while
 * the hash uses only the name.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.team.jfs.app.distributed.objectgrid.CacheService;

import org.eclipse.core.runtime.IConfigurationElement;

/** Not thread-safe, but will most likely begin life in a single thread,
 * be set up (immutable), and be used in a multithreaded fashion after
 * creation. */
public class BackingMapDescriptor implements IBackingMapDescriptor {

    private String jazzName;
    private CacheService.BackingMapReplicationCategory replicationCategory;
    private boolean isCustomMap;
    
    public BackingMapDescriptor(IConfigurationElement element) {
        checkElement(element);
    }

    /**
     * Every attribute read goes through this protected hook, so a subclass can change where
     * attribute values come from.
     */
    protected String getAttribute(IConfigurationElement element, String name) {
        return element.getAttribute(name);
    }
    
    /**
     * The name is checked first, so an element that is bad in several ways is reported for its
     * name.
     */
    protected void checkElement(IConfigurationElement element) {
        checkNameAttribute(element);
        checkReplicationCategoryAttribute(element);
        checkIsCustomMapAttribute(element);
        checkNoChildren(element);
    }

    private void checkNoChildren(IConfigurationElement element) {
        // Any nested child element makes the whole element invalid.
        if (element.getChildren().length > 0) {
            String pattern = "<%1$s> element must not contain children, but does"; //$NON-NLS-1$
            String message = String.format(pattern, IBackingMapDescriptor.ELEMENT);
            throw new IllegalArgumentException(message);
        }
    }

    private void checkNameAttribute(IConfigurationElement element) {
        String nameAttr = getAttribute(element, IBackingMapDescriptor.NAME_ATTRIBUTE);
        // Leading and trailing whitespace is trimmed. A null or blank value, such as "   ", falls
        // through to the exception; a blank value appears trimmed in the message.
        if ( (nameAttr != null) ) {
            nameAttr = nameAttr.trim();
            if (!"".equals(nameAttr)) { //$NON-NLS-1$
                setJazzName(nameAttr);
                return;
            }
        }
        String pattern = "<%1$s> element has a missing or invalid \"%2$s\" attribute (%3$s)";  //$NON-NLS-1$
        String message = String.format(pattern, IBackingMapDescriptor.ELEMENT, IBackingMapDescriptor.NAME_ATTRIBUTE, nameAttr);
        throw new IllegalArgumentException(message);
    }
    
    private void checkReplicationCategoryAttribute(IConfigurationElement element) {
        String replCatAttr = getAttribute(element, IBackingMapDescriptor.REPLICATION_CAT_ATTRIBUTE);
        // The value is passed to fromString untrimmed. A missing value, or one fromString does not
        // recognise (it returns null), is an error. Unlike the custom-map flag, there is no
        // default.
        if (replCatAttr != null) {
            CacheService.BackingMapReplicationCategory replCat = CacheService.BackingMapReplicationCategory.fromString(replCatAttr);
            if (replCat != null) {
                setReplicationCategory(replCat);
                return;
            }
        }
        String pattern = "<%1$s> element has a missing or invalid \"%2$s\" attribute (%3$s)";  //$NON-NLS-1$
        String message = String.format(pattern, IBackingMapDescriptor.ELEMENT, IBackingMapDescriptor.REPLICATION_CAT_ATTRIBUTE, replCatAttr);
        throw new IllegalArgumentException(message);
    }

    private void checkIsCustomMapAttribute(IConfigurationElement element) {
        String isCustomMapAttr = getAttribute(element, IBackingMapDescriptor.IS_CUSTOM_MAP_ATTRIBUTE);
        if ( (isCustomMapAttr != null) ) {
            isCustomMapAttr = isCustomMapAttr.trim();
            if (!"".equals(isCustomMapAttr)) { //$NON-NLS-1$
                // Boolean.valueOf gives true only for "true" in any letter case. Any other
                // non-blank text, such as "yes", gives false.
                setIsCustomMap(Boolean.valueOf(isCustomMapAttr));
                return;
            }
        }
        // A missing or blank attribute falls back to the interface default, which is false.
        setIsCustomMap(IBackingMapDescriptor.DEFAULT_IS_CUSTOM_MAP_VALUE);
    }

    @Override
    public String getJazzName() {
        return jazzName;
    }

    private void setJazzName(String jazzName) {
        this.jazzName = jazzName;
    }

    @Override
    public CacheService.BackingMapReplicationCategory getReplicationCategory() {
        return replicationCategory;
    }

    private void setReplicationCategory(
            CacheService.BackingMapReplicationCategory replicationCategory) {
        this.replicationCategory = replicationCategory;
    }

    @Override
    public boolean isCustomMap() {
        return isCustomMap;
    }

    private void setIsCustomMap(boolean isCustomMap) {
        this.isCustomMap = isCustomMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        
        BackingMapDescriptor d = (BackingMapDescriptor) o;
        // Descriptors are equal only when name, replication category and custom-map flag all
        // match. This is the test used when a descriptor is removed from the registry's
        // collection.
        if (getJazzName().equals(d.getJazzName()) &&
                getReplicationCategory().equals(d.getReplicationCategory()) &&
                isCustomMap == d.isCustomMap())
            return true;
        return false;
    }
    
    @Override
    public int hashCode() {
        // Hashing by name alone is consistent with equals, because equal descriptors always share
        // a name.
        return getJazzName().hashCode();
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(getClass().getSimpleName());
        b.append("["); //$NON-NLS-1$
        b.append(getJazzName());
        b.append(", "); //$NON-NLS-1$
        b.append(getReplicationCategory());
        // The custom-map marker is printed only when the flag is set, giving
        // "BackingMapDescriptor[myMap, <category>, custom map]".
        if (isCustomMap())
            b.append(", custom map"); //$NON-NLS-1$
        b.append("]"); //$NON-NLS-1$
        return b.toString();
    }
}
