/*
 * Binds an objectType XML element to Java objects through JAXB. Four namespace-qualified
 * attributes become string fields, and each customAttribute child becomes a CustomAttribute in a
 * list. Unmarshalling fills the fields directly, and callers then read or change them through the
 * accessors. The list has no setter, so callers extend it by adding to the list that
 * getCustomAttribute returns.
 */
package net.galbenia.xmlns.alm.rm.attribute.v0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access makes JAXB read and write the fields themselves, so the accessors take no part in
 * binding. propOrder names the only child element, and the empty type name makes the type
 * anonymous and tied to this root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "customAttribute"
})
@XmlRootElement(name = "objectType", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
public class ObjectType {

    // This field has no annotation, so under field access it binds to repeated child elements
    // named customAttribute. It stays null until JAXB finds such a child or getCustomAttribute is
    // first called.
    protected List<ObjectType.CustomAttribute> customAttribute;
    // All four attributes are read as plain strings with no conversion or check, and an attribute
    // missing from the XML leaves its field null.
    @XmlAttribute(name = "itemId", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
    protected String itemId;
    @XmlAttribute(name = "name", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
    protected String name;
    @XmlAttribute(name = "projectAreaItemId", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
    protected String projectAreaItemId;
    @XmlAttribute(name = "projectAreaName", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
    protected String projectAreaName;

    /**
     * Gets the value of the customAttribute property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the customAttribute property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCustomAttribute().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ObjectType.CustomAttribute }
     * 
     * 
     */
    public List<ObjectType.CustomAttribute> getCustomAttribute() {
        // Creating the list on first use means callers never get null. With no customAttribute
        // children, the first call returns an empty list, and later calls return that same list,
        // so any item added to it is marshalled.
        if (customAttribute == null) {
            customAttribute = new ArrayList<ObjectType.CustomAttribute>();
        }
        return this.customAttribute;
    }

   
    public String getItemId() {
        return itemId;
    }

   
    public void setItemId(String value) {
        this.itemId = value;
    }

   
    public String getName() {
        return name;
    }

  
    public void setName(String value) {
        this.name = value;
    }

 
    public String getProjectAreaItemId() {
        return projectAreaItemId;
    }

    
    public void setProjectAreaItemId(String value) {
        this.projectAreaItemId = value;
    }

 
    public String getProjectAreaName() {
        return projectAreaName;
    }

 
    public void setProjectAreaName(String value) {
        this.projectAreaName = value;
    }




    // Anonymous type for one customAttribute child; it binds only attributes, through its fields,
    // and has no child elements or text.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class CustomAttribute {

        /**
         * Flags such as isEnumeration and isMultiValued stay strings, so text like true is not
         * parsed into a boolean and any value is accepted as written.
         */
        @XmlAttribute(name = "isEnumeration", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
        protected String isEnumeration;
        @XmlAttribute(name = "itemId", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
        protected String itemId;
        @XmlAttribute(name = "literalId", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
        protected String literalId;
        @XmlAttribute(name = "literalName", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
        protected String literalName;
        @XmlAttribute(name = "name", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
        protected String name;

        /**
         * value and valueTS are both kept as raw text, and nothing here links or parses them.
         */
        @XmlAttribute(name = "value", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
        protected String value;
        @XmlAttribute(name = "valueTS", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
        protected String valueTS;
         @XmlAttribute(name = "datatype", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
        protected String datatype;
        @XmlAttribute(name = "isMultiValued", namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
        protected String isMultiValued;

    
        /**
         * Each accessor in this class only gets or sets one field, with no checks. A null value
         * leaves that attribute out when marshalled.
         */
        public String getIsEnumeration() {
            return isEnumeration;
        }

  
        public void setIsEnumeration(String value) {
            this.isEnumeration = value;
        }

        public String getItemId() {
            return itemId;
        }

 
        public void setItemId(String value) {
            this.itemId = value;
        }

    
        public String getLiteralId() {
            return literalId;
        }

  
        public void setLiteralId(String value) {
            this.literalId = value;
        }

    
        public String getLiteralName() {
            return literalName;
        }

   
        public void setLiteralName(String value) {
            this.literalName = value;
        }

  
        public String getName() {
            return name;
        }

   
        public void setName(String value) {
            this.name = value;
        }

   
        public String getValue() {
            return value;
        }

    
        public void setValue(String value) {
            this.value = value;
        }

   
        public String getValueTS() {
            return valueTS;
        }

   
        public void setValueTS(String value) {
            this.valueTS = value;
        }

   
        public String getDatatype() {
            return datatype;
        }

    
        public void setDatatype(String value) {
            this.datatype = value;
        }

    
        public String getIsMultiValued() {
            return isMultiValued;
        }

   
        public void setIsMultiValued(String value) {
            this.isMultiValued = value;
        }

    }

}
