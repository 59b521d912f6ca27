package com.ibm.rqm.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Fields are bound directly, not through the getters. propOrder sets the element order on marshal,
 * not the field declaration order below. Every mapped field must be listed there, or building the
 * JAXBContext fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "title",
        "description",
        "updated",
        "state",
        "creator",
        "owner",
        "expectedTotalPoints",
        "expectedDefects",
        "expectedValidityRate",
        "expectedStartDate",
        "expectedEndDate",
        "starttime",
        "endtime",
        "custom1",
        "custom2",
        "custom3",
        "testplan",
        "iteration",
        "detail"
})
@XmlRootElement(name = "testphase")
public class Testphase extends ReportableArtifact {
    // title and description are in the Dublin Core namespace. required=true shapes the schema and
    // does not reject a null value; a null is simply not written.
    @XmlElement(namespace = "http://purl.org/dc/elements/1.1/", required = true)
    protected String title;
    @XmlElement(namespace = "http://purl.org/dc/elements/1.1/", required = true)
    protected String description;
    /**
     * <p>
     * Java class for anonymous complex type
     * 
     * The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     *  &lt;complexType>
     *  &lt;complexContent>
     *  &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *  &lt;sequence>
     *   &lt;element name="comment" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *   &lt;element name="date" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
     *   &lt;element name="pointsAttempted" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
     *   &lt;element name="pointsCompleted" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
     *  &lt;/sequence>
     *  &lt;/restriction>
     *  &lt;/complexContent>
     *  &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "comment",
            "date",
            "pointsAttempted",
            "pointsCompleted"
    })
    public static class Detail {
        // The comment is required even though the points fields below may be absent.
        @XmlElement(required = true)
        protected String comment;
        // Mapped as xs:dateTime. The calendar keeps whatever timezone and fractional seconds it
        // was given.
        @XmlElement(required = true)
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar date;
        // Integer rather than int so that an absent element (minOccurs="0") reads as null, not 0.
        protected Integer pointsAttempted;
        protected Integer pointsCompleted;

        /**
         * Gets the value of the comment property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getComment() {
            return this.comment;
        }

        /**
         * Sets the value of the comment property.
         * 
         * @param value
         *        allowed object is {@link String }
         * 
         */
        public void setComment(String value) {
            this.comment = value;
        }

        /**
         * Gets the value of the date property.
         * 
         * @return possible object is {@link XMLGregorianCalendar }
         * 
         */
        public XMLGregorianCalendar getDate() {
            return this.date;
        }

        /**
         * Sets the value of the date property.
         * 
         * @param value
         *        allowed object is {@link XMLGregorianCalendar }
         * 
         */
        public void setDate(XMLGregorianCalendar value) {
            this.date = value;
        }

        /**
         * Gets the value of the pointsAttempted property.
         * 
         * @return possible object is {@link Integer }
         * 
         */
        public Integer getPointsAttempted() {
            return this.pointsAttempted;
        }

        /**
         * Sets the value of the pointsAttempted property.
         * 
         * @param value
         *        allowed object is {@link Integer }
         * 
         */
        public void setPointsAttempted(Integer value) {
            this.pointsAttempted = value;
        }

        /**
         * Gets the value of the pointsCompleted property.
         * 
         * @return possible object is {@link Integer }
         * 
         */
        public Integer getPointsCompleted() {
            return this.pointsCompleted;
        }

        /**
         * Sets the value of the pointsCompleted property.
         * 
         * @param value
         *        allowed object is {@link Integer }
         * 
         */
        public void setPointsCompleted(Integer value) {
            this.pointsCompleted = value;
        }
    }

    // Declared here, but its place in the XML comes from propOrder: after state and before owner.
    @XmlElement(namespace = "http://purl.org/dc/elements/1.1/", required = true)
    protected Creator creator;
    /**
     * <p>
     * Java class for anonymous complex type
     * 
     * The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     *  &lt;complexType>
     *  &lt;complexContent>
     *  &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *  &lt;attribute name="href" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
     *  &lt;/restriction>
     *  &lt;/complexContent>
     *  &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Iteration {
        /**
         * Marked required, but the value is a plain String and no URI check is made here. A null
         * is simply left out when marshalled.
         */
        @XmlAttribute(required = true)
        @XmlSchemaType(name = "anyURI")
        protected String href;

        /**
         * Gets the value of the href property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getHref() {
            return this.href;
        }

        /**
         * Sets the value of the href property.
         * 
         * @param value
         *        allowed object is {@link String }
         * 
         */
        public void setHref(String value) {
            this.href = value;
        }
    }

    // updated, state and owner use the jazz.net alm namespace, so they cannot be moved to the
    // namespaces of their neighbours without changing the XML.
    @XmlElement(namespace = "http://galbenia.net/xmlns/alm/v0.1/", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar updated;
    @XmlElement(namespace = "http://galbenia.net/xmlns/alm/v0.1/", required = true)
    protected State state;
    @XmlElement(namespace = "http://galbenia.net/xmlns/alm/v0.1/", required = true)
    protected Owner owner;
    // These three have no @XmlElement and are nullable, so each is optional and omitted when null.
    protected Integer expectedTotalPoints;
    protected Integer expectedDefects;
    protected Integer expectedValidityRate;
    // No namespace is given here, unlike the Dublin Core and jazz.net elements above. Its
    // namespace is therefore not set in this class.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar expectedStartDate;
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar expectedEndDate;
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar starttime;
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endtime;
    // The three custom fields are required strings with no format rule. Any text, including empty,
    // is accepted.
    @XmlElement(required = true)
    protected String custom1;
    @XmlElement(required = true)
    protected String custom2;
    @XmlElement(required = true)
    protected String custom3;

    /**
     * <p>
     * Java class for anonymous complex type
     * 
     * The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     *  &lt;complexType>
     *  &lt;complexContent>
     *  &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *  &lt;attribute name="removed" type="{http://www.w3.org/2001/XMLSchema}boolean" />
     *  &lt;attribute name="href" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
     *  &lt;attribute name="id" type="{http://schema.ibm.com/vega/2008/}alphaNumeric" />
     *  &lt;/restriction>
     *  &lt;/complexContent>
     *  &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Testplan {
        @XmlAttribute
        protected Boolean removed;
        /**
         * Required in the schema fragment, but nothing in this class enforces it.
         */
        @XmlAttribute(required = true)
        @XmlSchemaType(name = "anyURI")
        protected String href;
        /**
         * Unlike href and removed, this attribute is qualified with its own namespace. It is
         * optional, so it may be null.
         */
        @XmlAttribute(namespace = "http://schema.ibm.com/vega/2008/")
        protected String id;

        /**
         * Gets the value of the removed property.
         * 
         * @return possible object is {@link Boolean }
         * 
         */
        public Boolean isRemoved() {
            return this.removed;
        }

        /**
         * Sets the value of the removed property.
         * 
         * @param value
         *        allowed object is {@link Boolean }
         * 
         */
        public void setRemoved(Boolean value) {
            this.removed = value;
        }

        /**
         * Gets the value of the href property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getHref() {
            return this.href;
        }

        /**
         * Sets the value of the href property.
         * 
         * @param value
         *        allowed object is {@link String }
         * 
         */
        public void setHref(String value) {
            this.href = value;
        }

        /**
         * Gets the value of the id property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getId() {
            return this.id;
        }

        /**
         * Sets the value of the id property.
         * 
         * @param value
         *        allowed object is {@link String }
         * 
         */
        public void setId(String value) {
            this.id = value;
        }
    }

    // Has no @XmlElement, so it is optional. A null value writes no testplan element.
    protected Testphase.Testplan testplan;
    // Required, unlike testplan. A null still marshals without error and just omits the element.
    @XmlElement(required = true)
    protected Testphase.Iteration iteration;
    // There is no setter. Callers and the unmarshaller fill the list returned by getDetail().
    protected List<Testphase.Detail> detail;

    /**
     * Gets the value of the title property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *        allowed object is {@link String }
     * 
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *        allowed object is {@link String }
     * 
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the updated property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getUpdated() {
        return this.updated;
    }

    /**
     * Sets the value of the updated property.
     * 
     * @param value
     *        allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setUpdated(XMLGregorianCalendar value) {
        this.updated = value;
    }

    /**
     * Gets the value of the state property.
     * 
     * @return possible object is {@link State }
     * 
     */
    public State getState() {
        return this.state;
    }

    /**
     * Sets the value of the state property.
     * 
     * @param value
     *        allowed object is {@link State }
     * 
     */
    public void setState(State value) {
        this.state = value;
    }

    /**
     * Gets the value of the creator property.
     * 
     * @return possible object is {@link Creator }
     * 
     */
    public Creator getCreator() {
        return this.creator;
    }

    /**
     * Sets the value of the creator property.
     * 
     * @param value
     *        allowed object is {@link Creator }
     * 
     */
    public void setCreator(Creator value) {
        this.creator = value;
    }

    /**
     * Gets the value of the owner property.
     * 
     * @return possible object is {@link Owner }
     * 
     */
    public Owner getOwner() {
        return this.owner;
    }

    /**
     * Sets the value of the owner property.
     * 
     * @param value
     *        allowed object is {@link Owner }
     * 
     */
    public void setOwner(Owner value) {
        this.owner = value;
    }

    /**
     * Gets the value of the expectedTotalPoints property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getExpectedTotalPoints() {
        return this.expectedTotalPoints;
    }

    /**
     * Sets the value of the expectedTotalPoints property.
     * 
     * @param value
     *        allowed object is {@link Integer }
     * 
     */
    public void setExpectedTotalPoints(Integer value) {
        this.expectedTotalPoints = value;
    }

    /**
     * Gets the value of the expectedDefects property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getExpectedDefects() {
        return this.expectedDefects;
    }

    /**
     * Sets the value of the expectedDefects property.
     * 
     * @param value
     *        allowed object is {@link Integer }
     * 
     */
    public void setExpectedDefects(Integer value) {
        this.expectedDefects = value;
    }

    /**
     * Gets the value of the expectedValidityRate property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getExpectedValidityRate() {
        return this.expectedValidityRate;
    }

    /**
     * Sets the value of the expectedValidityRate property.
     * 
     * @param value
     *        allowed object is {@link Integer }
     * 
     */
    public void setExpectedValidityRate(Integer value) {
        this.expectedValidityRate = value;
    }

    /**
     * Gets the value of the expectedStartDate property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getExpectedStartDate() {
        return this.expectedStartDate;
    }

    /**
     * Sets the value of the expectedStartDate property.
     * 
     * @param value
     *        allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setExpectedStartDate(XMLGregorianCalendar value) {
        this.expectedStartDate = value;
    }

    /**
     * Gets the value of the expectedEndDate property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getExpectedEndDate() {
        return this.expectedEndDate;
    }

    /**
     * Sets the value of the expectedEndDate property.
     * 
     * @param value
     *        allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setExpectedEndDate(XMLGregorianCalendar value) {
        this.expectedEndDate = value;
    }

    /**
     * Gets the value of the starttime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getStarttime() {
        return this.starttime;
    }

    /**
     * Sets the value of the starttime property.
     * 
     * @param value
     *        allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setStarttime(XMLGregorianCalendar value) {
        this.starttime = value;
    }

    /**
     * Gets the value of the endtime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getEndtime() {
        return this.endtime;
    }

    /**
     * Sets the value of the endtime property.
     * 
     * @param value
     *        allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setEndtime(XMLGregorianCalendar value) {
        this.endtime = value;
    }

    /**
     * Gets the value of the custom1 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCustom1() {
        return this.custom1;
    }

    /**
     * Sets the value of the custom1 property.
     * 
     * @param value
     *        allowed object is {@link String }
     * 
     */
    public void setCustom1(String value) {
        this.custom1 = value;
    }

    /**
     * Gets the value of the custom2 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCustom2() {
        return this.custom2;
    }

    /**
     * Sets the value of the custom2 property.
     * 
     * @param value
     *        allowed object is {@link String }
     * 
     */
    public void setCustom2(String value) {
        this.custom2 = value;
    }

    /**
     * Gets the value of the custom3 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCustom3() {
        return this.custom3;
    }

    /**
     * Sets the value of the custom3 property.
     * 
     * @param value
     *        allowed object is {@link String }
     * 
     */
    public void setCustom3(String value) {
        this.custom3 = value;
    }

    /**
     * Gets the value of the testplan property.
     * 
     * @return possible object is {@link Testphase.Testplan }
     * 
     */
    public Testphase.Testplan getTestplan() {
        return this.testplan;
    }

    /**
     * Sets the value of the testplan property.
     * 
     * @param value
     *        allowed object is {@link Testphase.Testplan }
     * 
     */
    public void setTestplan(Testphase.Testplan value) {
        this.testplan = value;
    }

    /**
     * Gets the value of the iteration property.
     * 
     * @return possible object is {@link Testphase.Iteration }
     * 
     */
    public Testphase.Iteration getIteration() {
        return this.iteration;
    }

    /**
     * Sets the value of the iteration property.
     * 
     * @param value
     *        allowed object is {@link Testphase.Iteration }
     * 
     */
    public void setIteration(Testphase.Iteration value) {
        this.iteration = value;
    }

    /**
     * Gets the value of the detail property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the detail property.
     * </p>
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDetail().add(newItem);
     * </pre>
     * 
     * </p>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Testphase.Detail }
     * </p>
     * 
     */
    public List<Testphase.Detail> getDetail() {
        // Created lazily, so this getter never returns null even when no detail elements were
        // read. A null field and an empty list both marshal to no detail elements.
        if (this.detail == null) {
            this.detail = new ArrayList<Testphase.Detail>();
        }
        return this.detail;
    }
}
