package com.ibm.xmlns.rdm.rdf;

import com.ibm.xmlns.rrm._1.Description;
import com.ibm.xmlns.rrm._1.Title;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A link type with two labels, one from the subject to object and one from the
 * object to subject point of view.
 * 
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="{http://www.ibm.com/xmlns/rdm/rdf/}sameAs" minOccurs="0"/>
 *         &lt;element ref="{http://www.ibm.com/xmlns/rdm/rdf/}objectToSubjectLabel"/>
 *         &lt;element ref="{http://www.ibm.com/xmlns/rdm/rdf/}subjectToObjectLabel"/>
 *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
 *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description" minOccurs="0"/>
 *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}type" minOccurs="0"/>
 *       &lt;/all>
 *       &lt;attribute ref="{http://www.ibm.com/xmlns/rdm/rdf/}about use="required""/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "LinkType", namespace = "http://www.ibm.com/xmlns/rdm/rdf/")
public class LinkType {

    // The schema uses an all group, so the empty propOrder lets children arrive in any order. This
    // field has no annotation, so it binds by its own name in the package default namespace;
    // renaming the field renames the element.
    protected SameAs sameAs;
    // required only marks the element mandatory in the schema. Without a schema set on the
    // unmarshaller, a missing label just leaves this null.
    @XmlElement(required = true)
    protected String objectToSubjectLabel;
    // Label seen from the subject's side. Same null rule as objectToSubjectLabel.
    @XmlElement(required = true)
    protected String subjectToObjectLabel;
    // Title and the two elements below come from the rrm namespace, not the rdf namespace of this
    // class.
    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
    protected Title title;
    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
    protected Description description;
    // Plain string here, unlike the typed title and description, so any attribute on a type
    // element is not kept.
    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
    protected String type;
    // Required rdf-qualified attribute. The same null rule as the required elements applies when
    // it is missing.
    @XmlAttribute(name = "about", namespace = "http://www.ibm.com/xmlns/rdm/rdf/", required = true)
    protected String about;

    /**
     * Gets the value of the sameAs property.
     * 
     * @return
     *     possible object is
     *     {@link SameAs }
     *     
     */
    public SameAs getSameAs() {
        return sameAs;
    }

    /**
     * Sets the value of the sameAs property.
     * 
     * @param value
     *     allowed object is
     *     {@link SameAs }
     *     
     */
    public void setSameAs(SameAs value) {
        this.sameAs = value;
    }

    /**
     * Gets the value of the objectToSubjectLabel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getObjectToSubjectLabel() {
        return objectToSubjectLabel;
    }

    /**
     * Sets the value of the objectToSubjectLabel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setObjectToSubjectLabel(String value) {
        this.objectToSubjectLabel = value;
    }

    /**
     * Gets the value of the subjectToObjectLabel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSubjectToObjectLabel() {
        return subjectToObjectLabel;
    }

    /**
     * Sets the value of the subjectToObjectLabel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSubjectToObjectLabel(String value) {
        this.subjectToObjectLabel = value;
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
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link Description }
     *     
     */
    public Description getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link Description }
     *     
     */
    public void setDescription(Description value) {
        this.description = value;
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
