package com.ibm.xmlns.rrm._1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlMixed;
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
 *     &lt;extension base="{http://www.ibm.com/xmlns/rrm/1.0/}CollaborationSuper">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;group ref="{http://www.ibm.com/xmlns/rrm/1.0/}ExtensionSuper"/>
 *       &lt;/choice>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "content"
})
@XmlRootElement(name = "collaboration", namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
public class Collaboration {

    // Mixed content: text between child elements lands in the same list as String entries,
    // interleaved with the element objects in document order. Each listed name maps to one class.
    // tags maps to JAXBElement because Tags has no @XmlRootElement, so its value comes wrapped. An
    // element not listed here is not bound into the list.
    @XmlElementRefs({
            @XmlElementRef(name = "created", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Created.class),
            @XmlElementRef(name = "revisions", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Revisions.class),
            @XmlElementRef(name = "comments", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Comments.class),
            @XmlElementRef(name = "creator", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Creator.class),
            @XmlElementRef(name = "attributes", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Attributes.class),
            @XmlElementRef(name = "tags", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = JAXBElement.class),
            @XmlElementRef(name = "modified", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Modified.class)
    })
    @XmlMixed
    protected List<Object> content;

    /**
     * Gets the mixed content of this element. 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Created }
     * {@link Revisions }
     * {@link Comments }
     * {@link Creator }
     * {@link Attributes }
     * {@link JAXBElement }
     * {@link Modified }
     * {@link String }
     * 
     * 
     */
    public List<Object> getContent() {
        // Created on first access so the getter never returns null. An empty list marshals no
        // children.
        if (this.content == null) {
            this.content = new ArrayList<Object>();
        }
        // Returns the live list, not a copy, and there is no setter, so edits through it change
        // what is marshalled.
        return this.content;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="&lt;http://www.w3.org/2001/XMLSchema>anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}tag" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "tag"
    })
    public static class Tags {

        // No annotation, so each entry binds to a tag element in the package default namespace.
        // Null until getTag is first called.
        protected List<Tag> tag;

        /**
         * Gets the value of the tag property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the tag property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getTag().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Tag }
         * 
         * 
         */
        public List<Tag> getTag() {
            // Lazy creation mirrors getContent: never null, and the list returned is the one JAXB
            // reads when marshalling.
            if (this.tag == null) {
                this.tag = new ArrayList<Tag>();
            }
            return this.tag;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="&lt;http://www.w3.org/2001/XMLSchema>anyType">
         *       &lt;sequence>
         *         &lt;element name="title" minOccurs="0"/>
         *         &lt;element name="description" minOccurs="0"/>
         *         &lt;element name="scope" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "title",
                "description",
                "scope"
        })
        public static class Tag {

            // These three bind in propOrder order: title, then description, then scope. Reordering
            // propOrder changes the output order and the sequence the schema expects.
            protected Title title;
            protected Description description;
            // scope is untyped text. Null when the element is absent.
            protected String scope;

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
             * Gets the value of the scope property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getScope() {
                return scope;
            }

            /**
             * Sets the value of the scope property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setScope(String value) {
                this.scope = value;
            }

        }

    }

}
