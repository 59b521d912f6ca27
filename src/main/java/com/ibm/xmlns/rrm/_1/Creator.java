package com.ibm.xmlns.rrm._1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Creator of an artifact
 * 
 * 
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="&lt;http://www.w3.org/2001/XMLSchema>anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}about" minOccurs="0"/>
 *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}alternative" minOccurs="0"/>
 *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute ref="{http://www.ibm.com/xmlns/rrm/1.0/}itemId"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "about",
        "alternative",
        "title"
})
@XmlRootElement(name = "creator", namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
public class Creator {

    // These unannotated fields bind by name in the package default namespace, in the order about,
    // alternative, title set by propOrder. All are optional and null when absent.
    protected String about;
    protected String alternative;
    // Nested typed title, so both its text and its itemId come through. A plain string field would
    // keep only the text.
    protected Title title;
    // Attribute of the creator element itself, separate from any itemId on the nested title.
    @XmlAttribute(name = "itemId", namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
    protected String itemId;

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

    /**
     * Gets the value of the alternative property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlternative() {
        return alternative;
    }

    /**
     * Sets the value of the alternative property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlternative(String value) {
        this.alternative = value;
    }

    /**
     * Gets the value of the title property.
     * 
     * @return
     *     possible object is
     *     {@link Title }
     *     
     */
    public Title getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *     allowed object is
     *     {@link Title }
     *     
     */
    public void setTitle(Title value) {
        this.title = value;
    }

    /**
     * Gets the value of the itemId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * Sets the value of the itemId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setItemId(String value) {
        this.itemId = value;
    }

}
