package com.ibm.xmlns.rrm._1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for contextBinding complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="contextBinding">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="about"/>
 *         &lt;element name="identifier"/>
 *         &lt;element name="title"/>
 *         &lt;element name="moduleUrl"/>
 *         &lt;element name="moduleDisplayName"/>
 *         &lt;element name="parentBindingUrl"/>
 *         &lt;element name="section"/>
 *         &lt;element name="bookOrder"/>
 *         &lt;element name="depth"/>
 *         &lt;element name="isHeading"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contextBinding", propOrder = {
        "about",
        "identifier",
        "title",
        "moduleUrl",
        "moduleDisplayName",
        "parentBindingUrl",
        "section",
        "bookOrder",
        "depth",
        "isHeading"
})
public class ContextBinding {

    // propOrder fixes these ten elements in schema sequence order, and marshalling writes them in
    // that order. This type has no @XmlRootElement, so it is bound only where another class or a
    // JAXBElement refers to it. required is not enforced without a schema, so absent elements
    // leave nulls.
    @XmlElement(required = true)
    protected String about;
    // Typed Identifier, so its itemId attribute is kept alongside the text.
    @XmlElement(required = true)
    protected Identifier identifier;
    @XmlElement(required = true)
    protected Title title;
    @XmlElement(required = true)
    protected String moduleUrl;
    @XmlElement(required = true)
    protected String moduleDisplayName;
    @XmlElement(required = true)
    protected String parentBindingUrl;
    @XmlElement(required = true)
    protected String section;
    // Primitive int: an absent element leaves 0, so absent and zero cannot be told apart.
    // Primitives are never null, so marshalling always writes the element.
    protected int bookOrder;
    // Same rule as bookOrder: a depth of 0 and a missing depth read alike.
    protected int depth;
    // Absent reads as false. The getter is named isIsHeading by the boolean is-prefix rule on the
    // field isHeading. Renaming the field changes the element name.
    protected boolean isHeading;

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
     * Gets the value of the identifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getIdentifier() {
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setIdentifier(Identifier value) {
        this.identifier = value;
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
     * Gets the value of the moduleUrl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getModuleUrl() {
        return moduleUrl;
    }

    /**
     * Sets the value of the moduleUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setModuleUrl(String value) {
        this.moduleUrl = value;
    }

    /**
     * Gets the value of the moduleDisplayName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getModuleDisplayName() {
        return moduleDisplayName;
    }

    /**
     * Sets the value of the moduleDisplayName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setModuleDisplayName(String value) {
        this.moduleDisplayName = value;
    }

    /**
     * Gets the value of the parentBindingUrl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParentBindingUrl() {
        return parentBindingUrl;
    }

    /**
     * Sets the value of the parentBindingUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParentBindingUrl(String value) {
        this.parentBindingUrl = value;
    }

    /**
     * Gets the value of the section property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSection() {
        return section;
    }

    /**
     * Sets the value of the section property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSection(String value) {
        this.section = value;
    }

    /**
     * Gets the value of the bookOrder property.
     * 
     */
    public int getBookOrder() {
        return bookOrder;
    }

    /**
     * Sets the value of the bookOrder property.
     * 
     */
    public void setBookOrder(int value) {
        this.bookOrder = value;
    }

    /**
     * Gets the value of the depth property.
     * 
     */
    public int getDepth() {
        return depth;
    }

    /**
     * Sets the value of the depth property.
     * 
     */
    public void setDepth(int value) {
        this.depth = value;
    }

    /**
     * Gets the value of the isHeading property.
     * 
     */
    public boolean isIsHeading() {
        return isHeading;
    }

    /**
     * Sets the value of the isHeading property.
     * 
     */
    public void setIsHeading(boolean value) {
        this.isHeading = value;
    }

}
