/*
 * Binds a changeEntry element for JAXB, with title, value and oldValue children in that order plus
 * changeEvent and eventType attributes. The nested Value and OldValue types each hold one
 * element's text together with its type attribute, and ChangeLog holds one ChangeEntry.
 */
package net.galbenia.xmlns.alm.rm.history.v0;

import com.ibm.xmlns.rrm._1.Title;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Maps a changeEntry element, e.g.:
 * <changeEntry changeEvent="reqpro:attribute" eventType="add">
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "title",
    "value",
    "oldValue"
})
@XmlRootElement(name = "changeEntry", namespace = "http://galbenia.net/xmlns/alm/rm/history/v0.1")
public class ChangeEntry {

    // Only title names an element namespace here; value and oldValue have no annotation and bind
    // as child elements named after their fields.
    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
    protected Title title;
    protected Value value;
    protected OldValue oldValue;
    // Both attributes are stored as raw strings, with no check of their text, and a missing
    // attribute leaves null.
    @XmlAttribute(name = "changeEvent", namespace = "http://galbenia.net/xmlns/alm/rm/history/v0.1")
    protected String changeEvent;
    @XmlAttribute(name = "eventType", namespace = "http://galbenia.net/xmlns/alm/rm/history/v0.1")
    protected String eventType;


    public Title getTitle() {
        return title;
    }


    public void setTitle(Title value) {
        this.title = value;
    }


    public Value getValue() {
        return value;
    }

 
    // Passing null removes the value child on marshal, since JAXB writes no element for a null
    // field.
    public void setValue(Value value) {
        this.value = value;
    }

 
    public OldValue getOldValue() {
        return oldValue;
    }

   
    public void setOldValue(OldValue value) {
        this.oldValue = value;
    }

 
    public String getChangeEvent() {
        return changeEvent;
    }

 
    public void setChangeEvent(String value) {
        this.changeEvent = value;
    }

 
    public String getEventType() {
        return eventType;
    }

 
    public void setEventType(String value) {
        this.eventType = value;
    }


    /**
     * Text content and type attribute of the "changeEntry -> oldValue" element, e.g.:
     *   <oldValue type="xsd:string">Reqs 1</oldValue>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class OldValue {

        // Maps the element's text content. Because of XmlValue, this class may hold only
        // attributes besides it, so no child elements can be bound here.
        @XmlValue
        protected String value;
        // The type attribute is stored as given, so the text in value is never converted to the
        // type it names.
        @XmlAttribute(name = "type", namespace = "http://galbenia.net/xmlns/alm/rm/history/v0.1")
        protected String type;

        public String getValue() {
            return value;
        }


        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Gets the value of the type property.
         * 
         * 
         */
        public String getType() {
            return type;
        }

        /**
         * Sets the value of the type property.
         * 
         * 
         */
        public void setType(String value) {
            this.type = value;
        }

    }


    /**
     * Text content and type attribute of the "changeEntry -> value" element, e.g.:
     *   <value type="xsd:string">Reqs 2</value>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class Value {

        // Same binding as OldValue, with text content here and the type attribute below, but as a
        // separate class for the value child.
        @XmlValue
        protected String value;
        @XmlAttribute(name = "type", namespace = "http://galbenia.net/xmlns/alm/rm/history/v0.1")
        protected String type;

        public String getValue() {
            return value;
        }


        public void setValue(String value) {
            this.value = value;
        }


        public String getType() {
            return type;
        }

  
        public void setType(String value) {
            this.type = value;
        }

    }

}
