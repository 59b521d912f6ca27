/*
 * Fills a Collaboration whose content list starts with the created and modified elements, which
 * the constructor appends, so they precede any attributes added later. Timestamps are stored only
 * when non-empty, and setting a creation time also fills an unset modification time with the same
 * value.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.xmlns.rrm._1.Attributes;
import com.ibm.xmlns.rrm._1.Collaboration;
import com.ibm.xmlns.rrm._1.Created;
import com.ibm.xmlns.rrm._1.Modified;

class CollaborationBuilder {
    private final Collaboration collaboration;
    private final Created created;
    private final Modified modified;

    public CollaborationBuilder(Created created, Modified modified, Collaboration collaboration) {
        this.created = created;
        this.modified = modified;
        this.collaboration = collaboration;
        
        addContent(created);
        addContent(modified);
    }
    
    void addContent(final Object object) {
        collaboration.getContent().add(object);
    }
    
    boolean isSet(final String string) {
        return null != string && !string.isEmpty();
    }
    
    /**
     * setCreated(t1) then setModified(t2) leaves modified as t2; setModified(t2) then
     * setCreated(t1) also keeps t2 because it is already set; setCreated(t1) alone leaves both as
     * t1.
     */
    public void setCreated(String timestamp) {
        //Without a creation date leave both dates unchanged.
        if (!isSet(timestamp)) {
            return;
        }

        created.setValue(timestamp);

        //If a modification date is unset then default it to the creation date
        if (!isSet(modified.getValue())) {
            setModified(timestamp);
        }
    }

    /**
     * Null or empty text leaves the current value in place.
     */
    public void setModified(String timestamp) {
        if (!isSet(timestamp)) {
            return;
        }

        modified.setValue(timestamp);
    }

    /**
     * Appended after created and modified, in call order.
     */
    public void setAttributes(final Attributes attributes) {
        addContent(attributes);
    }
    
    public Collaboration getPojo() {
        return collaboration;
    }
}
