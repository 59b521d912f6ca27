package com.ibm.xmlns.field._1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3._1999.xhtml.Div;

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
 *         &lt;element ref="{http://www.w3.org/1999/xhtml}div" minOccurs="0"/>
 *       &lt;/choice>
 *       &lt;attribute ref="{http://www.ibm.com/xmlns/field/1.0/}type"/>
 *       &lt;attribute ref="{http://www.ibm.com/xmlns/field/1.0/}url"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "div"
})
@XmlRootElement(name = "value", namespace = "http://www.ibm.com/xmlns/field/1.0/")
public class Value {

    // The div element is taken from the XHTML namespace, not the field namespace. The choice
    // allows it zero times, so null here marshals as an empty value element.
    @XmlElement(namespace = "http://www.w3.org/1999/xhtml")
    protected Div div;
    // Attribute qualified with the field namespace. Null when absent.
    @XmlAttribute(name = "type", namespace = "http://www.ibm.com/xmlns/field/1.0/")
    protected String type;
    // Kept as a plain string, so no URL syntax check happens on read or write.
    @XmlAttribute(name = "url", namespace = "http://www.ibm.com/xmlns/field/1.0/")
    protected String url;

    /**
     * Gets the value of the div property.
     * 
     * @return
     *     possible object is
     *     {@link Div }
     *     
     */
    public Div getDiv() {
        return div;
    }

    /**
     * Sets the value of the div property.
     * 
     * @param value
     *     allowed object is
     *     {@link Div }
     *     
     */
    public void setDiv(Div value) {
        this.div = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the url property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUrl(String value) {
        this.url = value;
    }

}
