package com.ibm.xmlns.rrm._1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import net.galbenia.xmlns.alm.rm.attribute.v0.ObjectType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="&lt;http://www.w3.org/2001/XMLSchema>anyType">
 *       &lt;choice>
 *         &lt;element ref="{http://galbenia.net/xmlns/alm/rm/attribute/v0.1}objectType"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "objectType"
})
@XmlRootElement(name = "attributes", namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
public class Attributes {

    // Element from the jazz attribute namespace. The schema choice expects exactly one objectType,
    // but nothing here enforces it: without validation the field is null when the element is
    // missing.
    @XmlElement(namespace = "http://galbenia.net/xmlns/alm/rm/attribute/v0.1")
    protected ObjectType objectType;

    /**
     * Gets the value of the objectType property.
     * 
     * @return
     *     possible object is
     *     {@link ObjectType }
     *     
     */
    public ObjectType getObjectType() {
        return objectType;
    }

    /**
     * Sets the value of the objectType property.
     * 
     * @param value
     *     allowed object is
     *     {@link ObjectType }
     *     
     */
    public void setObjectType(ObjectType value) {
        this.objectType = value;
    }

}
