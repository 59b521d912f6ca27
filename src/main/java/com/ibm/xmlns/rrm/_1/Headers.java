package com.ibm.xmlns.rrm._1;

import com.ibm.xmlns.field._1.Name;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="&lt;http://www.w3.org/2001/XMLSchema>anyType">
 *       &lt;sequence minOccurs="0">
 *         &lt;element ref="{http://www.ibm.com/xmlns/field/1.0/}name" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute ref="{http://www.ibm.com/xmlns/rrm/1.0/}totalCount"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name"
})
@XmlRootElement(name = "headers", namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
public class Headers {

    // The name element comes from the field namespace. Both the sequence and the element are
    // optional, so null covers an empty headers element.
    @XmlElement(namespace = "http://www.ibm.com/xmlns/field/1.0/")
    protected Name name;
    // Kept as a string: no numeric parse is done. A non-numeric value is stored unchanged, and
    // callers convert it themselves.
    @XmlAttribute(name = "totalCount", namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
    protected String totalCount;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link Name }
     *     
     */
    public Name getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link Name }
     *     
     */
    public void setName(Name value) {
        this.name = value;
    }

    /**
     * Gets the value of the totalCount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotalCount() {
        return totalCount;
    }

    /**
     * Sets the value of the totalCount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotalCount(String value) {
        this.totalCount = value;
    }

}
