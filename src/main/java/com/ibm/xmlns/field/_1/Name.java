package com.ibm.xmlns.field._1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute ref="{http://www.ibm.com/xmlns/field/1.0/}width"/>
 *       &lt;attribute ref="{http://www.ibm.com/xmlns/field/1.0/}fieldId"/>
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "name", namespace = "http://www.ibm.com/xmlns/field/1.0/")
public class Name {

    // Text content of the name element. With FIELD access JAXB reads and writes these fields
    // directly, so logic added to the setters would not run during unmarshalling.
    @XmlValue
    protected String value;
    // The attribute is qualified with the field namespace, so an unprefixed width attribute will
    // not bind and leaves this null. It is held as text, so no number check is made on read.
    @XmlAttribute(name = "width", namespace = "http://www.ibm.com/xmlns/field/1.0/")
    protected String width;
    // Same namespace rule as width. Null when the attribute is absent.
    @XmlAttribute(name = "fieldId", namespace = "http://www.ibm.com/xmlns/field/1.0/")
    protected String fieldId;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the width property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWidth() {
        return width;
    }

    /**
     * Sets the value of the width property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWidth(String value) {
        this.width = value;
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

}
