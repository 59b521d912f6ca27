package net.galbenia.xmlns.alm.rm.attribute.v0;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB finds the bindable classes of this package through this registry when a context is built
 * from the package name, so every bound class needs a create method here.
 */
@XmlRegistry
public class ObjectFactory {


    public ObjectFactory() {
    }

    
    /**
     * Create a new ObjectType instance.
     * 
     * @return
     *     the new instance.
     */
    public ObjectType createObjectType() {
        return new ObjectType();
    }

    /**
     * Create a new ObjectType.CustomAttribute instance.
     * 
     * @return
     *     the new instance.
     */
    public ObjectType.CustomAttribute createObjectTypeCustomAttribute() {
        return new ObjectType.CustomAttribute();
    }

}
