/*
 * Holds an Attributes object and sets the ObjectType it carries; getPojo returns that same object
 * for adding to a collaboration.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.xmlns.rrm._1.Attributes;

import net.galbenia.xmlns.alm.rm.attribute.v0.ObjectType;

class AttributesBuilder {
    private final Attributes attributes;

    AttributesBuilder(Attributes attributes) {
        this.attributes = attributes;
    }

    /**
     * Replaces any object type set earlier.
     */
    public void setObjectType(ObjectType objectType){
        attributes.setObjectType(objectType);
    }
    
    public Attributes getPojo() {
        return attributes;
    }
}
