package com.ibm.xmlns.rrm._1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty element that carries only two qualified attributes, guid and about. It has no content or
 * child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "migratedRequirement", namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
public class MigratedRequirement {

    /**
     * required is not enforced when marshalling without a schema. A null guid just leaves the
     * attribute out.
     */
    @XmlAttribute(name = "guid", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
    protected String guid;
    /**
     * Held as a plain String. anyURI affects only the schema type.
     */
    @XmlAttribute(name = "about", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String about;

    /**
     * Gets the value of the guid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Sets the value of the guid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGuid(String value) {
        this.guid = value;
    }

    /**
     * Gets the value of the about property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAbout() {
        return about;
    }

    /**
     * Sets the value of the about property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAbout(String value) {
        this.about = value;
    }

}
