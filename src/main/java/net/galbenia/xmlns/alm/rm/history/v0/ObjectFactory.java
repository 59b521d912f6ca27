package net.galbenia.xmlns.alm.rm.history.v0;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Building a context from this package name needs this registry. The nested ChangeEntry types also
 * need their own create methods here.
 */
@XmlRegistry
public class ObjectFactory {


    public ObjectFactory() {
    }

    /**
     * Create a new ChangeEntry instance.
     * 
     * @return
     *     the new instance.
     */
    public ChangeEntry createChangeEntry() {
        return new ChangeEntry();
    }

    /**
     * Create a new History instance.
     * 
     * @return
     *     the new instance.
     */
    public History createHistory() {
        return new History();
    }

    /**
     * Create a new ChangeLog instance.
     * 
     * @return
     *     the new instance.
     */
    public ChangeLog createChangeLog() {
        return new ChangeLog();
    }

    /**
     * Create a new ChangeEntry.Value instance.
     * 
     * @return
     *     the new instance.
     */
    public ChangeEntry.Value createChangeEntryValue() {
        // Nested classes get factory methods named after the outer class followed by the inner
        // class.
        return new ChangeEntry.Value();
    }

    /**
     * Create a new ChangeEntry.OldValue instance.
     * 
     * @return
     *     the new instance.
     */
    public ChangeEntry.OldValue createChangeEntryOldValue() {
        return new ChangeEntry.OldValue();
    }

    /**
     * Create a new ChangeOrigin instance.
     * 
     * @return
     *     the new instance.
     */
    public ChangeOrigin createChangeOrigin() {
        return new ChangeOrigin();
    }

}
