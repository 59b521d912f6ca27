package com.ibm.xmlns.rrm._1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element holding a list of migratedRequirement children and three required attributes:
 * title, guid and about.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "migratedRequirement"
})
@XmlRootElement(name = "migratedReqProProject", namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
public class MigratedReqProProject {

    // required marks the element as mandatory in the schema. Without schema validation, an empty
    // list simply writes no elements.
    @XmlElement(required = true)
    protected List<MigratedRequirement> migratedRequirement;
    // Attributes are namespace-qualified, so documents must use the prefixed form. An unqualified
    // title attribute is not bound to this field.
    @XmlAttribute(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
    protected String title;
    @XmlAttribute(name = "guid", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
    protected String guid;
    // anyURI is only a schema type hint. The value is held and written as a plain String, with no
    // URI parsing.
    @XmlAttribute(name = "about", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String about;

    /**
     * Gets the value of the migratedRequirement property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the migratedRequirement property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getMigratedRequirement().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link MigratedRequirement }
     * 
     * 
     */
    public List<MigratedRequirement> getMigratedRequirement() {
        // Created lazily, so callers always get a list they can add to, even after unmarshalling a
        // document with no such children.
        if (migratedRequirement == null) {
            migratedRequirement = new ArrayList<MigratedRequirement>();
        }
        return this.migratedRequirement;
    }

    /**
     * Gets the value of the title property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTitle(String value) {
        this.title = value;
    }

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
