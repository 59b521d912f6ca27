package com.ibm.xmlns.rrm._1;

import com.ibm.xmlns.field._1.Value;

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
 *       &lt;choice>
 *         &lt;element ref="{http://www.ibm.com/xmlns/field/1.0/}value" minOccurs="0"/>
 *       &lt;/choice>
 *       &lt;attribute ref="{http://www.ibm.com/xmlns/field/1.0/}fieldId"/>
 *       &lt;attribute ref="{http://www.ibm.com/xmlns/field/1.0/}isContent"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "value"
})
@XmlRootElement(name = "field", namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
public class Field {

    // This element is taken from the field namespace, while Field itself is in rrm. It is typed as
    // the field Value class, so its div, type and url come with it. Null when the optional element
    // is absent.
    @XmlElement(namespace = "http://www.ibm.com/xmlns/field/1.0/")
    protected Value value;
    // The attributes use the field namespace even though the element is in rrm, so a prefix bound
    // to rrm will not match.
    @XmlAttribute(name = "fieldId", namespace = "http://www.ibm.com/xmlns/field/1.0/")
    protected String fieldId;
    // Held as text, not boolean. No parsing occurs, so callers compare the raw attribute value.
    @XmlAttribute(name = "isContent", namespace = "http://www.ibm.com/xmlns/field/1.0/")
    protected String isContent;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link Value }
     *     
     */
    public Value getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link Value }
     *     
     */
    public void setValue(Value value) {
        this.value = value;
    }

    /**
     * Gets the value of the fieldId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFieldId() {
        return fieldId;
    }

    /**
     * Sets the value of the fieldId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFieldId(String value) {
        this.fieldId = value;
    }

    /**
     * Gets the value of the isContent property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIsContent() {
        return isContent;
    }

    /**
     * Sets the value of the isContent property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIsContent(String value) {
        this.isContent = value;
    }

}
