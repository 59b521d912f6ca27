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
 * Root element info with mixed content. Text and the listed child elements share one list in
 * document order, so there is no separate field per child and element order survives a round trip.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "content"
})
@XmlRootElement(name = "info", namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
public class Info {

    // Each reference tells JAXB which Java type a child is read into. format, collaboration and
    // title map straight to their classes. location and about arrive as JAXBElement wrappers,
    // because they are named only by ObjectFactory element declarations. Because of XmlMixed,
    // character data between elements lands in the same list as String. Dropping a reference means
    // that child element is no longer bound on unmarshal.
    @XmlElementRefs({ @XmlElementRef(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class, required = false),
            @XmlElementRef(name = "location", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "collaboration", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Collaboration.class, required = false),
            @XmlElementRef(name = "about", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class, required = false) })
    @XmlMixed
    protected List<Object> content;

    /**
     * Gets the value of the content property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the content property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getContent().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Format }
     * {@link JAXBElement }{@code <}{@link Location }{@code >} {@link Collaboration }
     * {@link JAXBElement }{@code <}{@link String }{@code >} {@link Title } {@link String }
     * 
     * 
     */
    public List<Object> getContent() {
        // Created lazily, so a fresh object or a document with no content still returns an empty
        // list, never null. Callers change this list in place, since there is no setter.
        if (content == null) {
            content = new ArrayList<Object>();
        }
        return this.content;
    }


    
    // Value of the location element. It has no root element annotation of its own, so it is
    // reached only as JAXBElement<Info.Location> scoped to Info.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "project"
    })
    public static class Location {

        protected Project project;
            
        /**
         * Gets the value of the project property.
         * 
         * @return
         *     possible object is
         *     {@link Project }
         *     
         */
        public Project getProject() {
            return project;
        }

        /**
         * Sets the value of the project property.
         * 
         * @param value
         *     allowed object is
         *     {@link Project }
         *     
         */
        public void setProject(Project value) {
            this.project = value;
        }


        // Children are written in propOrder sequence: title, description, about, alternative. Any
        // field may be null, and its element is then left out on marshal.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "title",
                "description",
                "about",
                "alternative"
        })         
        public static class Project {

            // With field access, these unannotated fields map to child elements named after the
            // field.
            protected Title title;
            protected Description description;
            protected String about;
            protected String alternative;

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

        }

    }

}
