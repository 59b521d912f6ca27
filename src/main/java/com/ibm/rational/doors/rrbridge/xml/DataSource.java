package com.ibm.rational.doors.rrbridge.xml;

import com.ibm.xmlns.rrm._1.Collaboration;
import com.ibm.xmlns.rrm._1.ContextBinding;
import com.ibm.xmlns.rrm._1.Description;
import com.ibm.xmlns.rrm._1.Format;
import com.ibm.xmlns.rrm._1.Identifier;
import com.ibm.xmlns.rrm._1.PrimaryText;
import com.ibm.xmlns.rrm._1.Title;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import net.galbenia.xmlns.alm.rm.history.v0.History;

/**
 * <p>Root element {@code dataSource} holding the projects and the artifacts
 * of a data source, together with its paging and version attributes.
 */ 
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "project",
    "artifact"
})
@XmlRootElement(name = "dataSource", namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1")

public class DataSource {
	// Access is by FIELD, so JAXB binds this field directly and never calls getProject. Renaming
	// the field renames the element, since no name is given. required = true only shapes a
	// generated schema: without schema validation, a document with no project element still loads
	// and leaves this field null. The fully qualified type keeps this class apart from
	// Artifact.Location.Project, which is a different class with the same simple name.
	@XmlElement(required = true)
	protected List<com.ibm.rational.doors.rrbridge.xml.Project> project;
    // With no annotation, the element name comes from the field name "artifact". The name must
    // stay in propOrder above, or JAXB rejects the class when the context is built. On output,
    // artifact entries follow all project entries, because propOrder lists project first.
    protected List<DataSource.Artifact> artifact;

    // Attributes stay out of propOrder, since that order applies only to elements. A null value
    // leaves the attribute out of the output. BigInteger holds a count of any size without
    // overflow.
    @XmlAttribute(name = "totalCount")
    protected BigInteger totalCount;
	// Attribute value kept exactly as read; null when the attribute was absent. An attribute
	// present but empty arrives as an empty string, not null.
	@XmlAttribute(name = "href")
    protected String href;
    @XmlAttribute(name = "rel")
    protected String rel;
    @XmlAttribute(name = "appId")
    protected String appId;
    // Version parts are plain text. A caller comparing versions must parse them first, because as
    // strings "10" sorts before "9".
    @XmlAttribute(name = "vMajor")
    protected String vMajor;
    @XmlAttribute(name = "vMinor")
    protected String vMinor;


    /**
     * Gets the value of the project property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     *
     * @return
     *     List of Project
     */
	public List<com.ibm.rational.doors.rrbridge.xml.Project> getProject() {
        // Creates the list on first call, so this never returns null. Reading alone also creates
        // the list. Until then the field stays null whenever the document had no project element.
        // A null list and an empty one marshal the same way: no project element is written.
        if (project == null) {
            project = new ArrayList<com.ibm.rational.doors.rrbridge.xml.Project>();
        }
        // Returns the stored list itself, not a copy. Since there is no setter, clear() followed
        // by addAll() is the way to replace the contents.
        return this.project;
    }

    /**
     * Gets the value of the artifact property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the artifact property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getArtifact().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Artifact }
     *
     * @return
     *     List of DataSource.Artifact
     */
    public List<DataSource.Artifact> getArtifact() {
        // Same lazy creation as getProject: never returns null, and the field stays null until
        // this is first called. An empty list writes no artifact element.
        if (artifact == null) {
            artifact = new ArrayList<Artifact>();
        }
        // Live list; entries are marshalled in list order.
        return this.artifact;
    }

    /**
     * Gets the value of the totalCount property.
     *
     * @return
     *     possible object is
     *     {@link BigInteger }
     *
     */
    public BigInteger getTotalCount() {
        // null when the attribute was absent; there is no default of zero.
        return totalCount;
    }

    /**
     * Sets the value of the totalCount property.
     *
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *
     */
    public void setTotalCount(BigInteger value) {
        // Passing null drops the attribute from the next marshal.
        this.totalCount = value;
    }

    /**
     * Gets the value of the href property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getHref() {
        // null when the attribute was absent, and an empty string when it was present but empty.
        return href;
    }

    /**
     * Sets the value of the href property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHref(String value) {
        // Stored as given, with no check on its form; null removes the attribute on output.
        this.href = value;
    }

    /**
     * Gets the value of the rel property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRel() {
        // null when absent; the text is not interpreted here.
        return rel;
    }

    /**
     * Sets the value of the rel property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRel(String value) {
        this.rel = value;
    }

    /**
     * Gets the value of the appId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAppId() {
        // null when absent; kept verbatim.
        return appId;
    }

    /**
     * Sets the value of the appId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAppId(String value) {
        this.appId = value;
    }

    /**
     * Gets the value of the vMajor property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVMajor() {
        // Text as read, with no numeric check; null when absent.
        return vMajor;
    }

    /**
     * Sets the value of the vMajor property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVMajor(String value) {
        // Any string is accepted, including one that is not a number.
        this.vMajor = value;
    }

    /**
     * Gets the value of the vMinor property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVMinor() {
        // Text as read; null when absent. Compare only after parsing, as for vMajor.
        return vMinor;
    }

    /**
     * Sets the value of the vMinor property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVMinor(String value) {
        // Any string is accepted; null removes the attribute.
        this.vMinor = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format" minOccurs="0"/>
     *         &lt;element ref="{http://galbenia.net/xmlns/alm/rm/datasource/v0.1}moduleContext" minOccurs="0"/>
     *         &lt;element ref="{http://galbenia.net/xmlns/alm/rm/datasource/v0.1}location" minOccurs="0"/>
     *         &lt;element ref="{http://galbenia.net/xmlns/alm/rm/datasource/v0.1}traceability" minOccurs="0"/>
     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}primaryText" minOccurs="0"/>
     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}deleted" minOccurs="0"/>
     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier" minOccurs="0"/>
     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}wrappedResourceURI" minOccurs="0"/>
     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}collaboration" minOccurs="0"/>
     *         &lt;element ref="{http://galbenia.net/xmlns/alm/rm/datasource/v0.1}aggregatedContent" minOccurs="0"/>
     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description" minOccurs="0"/>
     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}about" minOccurs="0"/>
     *         &lt;element ref="{http://galbenia.net/xmlns/alm/rm/datasource/v0.1}content" minOccurs="0"/>
     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title" minOccurs="0"/>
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
        "content"
    })
    public static class Artifact {

        // This one list holds every child of an artifact, in document order. The schema above
        // gives a fixed sequence with each element at most once, but the list accepts the elements
        // in any order and any number. JAXB checks neither rule on output: it writes whatever
        // order the list holds.
        @XmlElementRefs({
            // Each ref whose type is JAXBElement is resolved when the JAXBContext is built,
            // through an @XmlElementDecl with the same name and namespace. A name with no such
            // declaration makes JAXB reject the context. A ref that names a class (Format,
            // PrimaryText, Identifier, Collaboration, Description, Title) requires that class to
            // be a root element with exactly this name and namespace.
            @XmlElementRef(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class, required = false),
            @XmlElementRef(name = "moduleContext", namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "location", namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "traceability", namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "primaryText", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = PrimaryText.class, required = false),
            @XmlElementRef(name = "deleted", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class, required = false),
            @XmlElementRef(name = "wrappedResourceURI", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "collaboration", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Collaboration.class, required = false),
            @XmlElementRef(name = "aggregatedContent", namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class, required = false),
            @XmlElementRef(name = "about", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "content", namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class, required = false)
        })
        @XmlMixed
        protected List<Object> content;

        /**
         * Gets the value of the content property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the content property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getContent().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * {@link Format }
         * {@link PrimaryText }
         * {@link Identifier }
         * {@link Collaboration }
         * {@link Description }
         * {@link Title }
         * {@link JAXBElement }
         *
         *
         */
        public List<Object> getContent() {
            // With @XmlMixed, text between child elements arrives as String entries. This includes
            // the line breaks and indentation of pretty-printed input, so code that looks for
            // elements must skip Strings rather than take the first entry. For example, "<a>\n
            // <title/>\n</a>" yields a String of whitespace before the Title.
            if (content == null) {
                content = new ArrayList<Object>();
            }
            // Eight of the refs share the JAXBElement type. An entry for moduleContext, location,
            // traceability, deleted, wrappedResourceURI, aggregatedContent, about or content can
            // only be told apart by the wrapper's getName(), and that name includes the namespace.
            // Note that this field is also named content, while one possible entry is an element
            // called content; they are not the same thing.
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
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{http://galbenia.net/xmlns/alm/rm/history/v0.1}history" minOccurs="0"/>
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
            "history"
        })
        public static class AggregatedContent {

            // The only child, history, sits in its own history namespace, separate from both the
            // datasource and the rrm namespaces. The field is null when the element is absent.
            @XmlElement(namespace = "http://galbenia.net/xmlns/alm/rm/history/v0.1")
            protected History history;

            /**
             * Gets the value of the history property.
             *
             * @return
             *     possible object is
             *     {@link History }
             *
             */
            public History getHistory() {
                // null when no history element was present.
                return history;
            }

            /**
             * Sets the value of the history property.
             *
             * @param value
             *     allowed object is
             *     {@link History }
             *
             */
            public void setHistory(History value) {
                this.history = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{http://galbenia.net/xmlns/alm/rm/datasource/v0.1}project" minOccurs="0"/>
         *         &lt;element ref="{http://galbenia.net/xmlns/alm/rm/datasource/v0.1}parentFolder" minOccurs="0"/>
         *         &lt;element ref="{http://galbenia.net/xmlns/alm/rm/datasource/v0.1}resource" minOccurs="0"/>
         *         &lt;element ref="{http://galbenia.net/xmlns/alm/rm/datasource/v0.1}parentComment" minOccurs="0"/>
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
            "project",
            "parentFolder",
            "resource",
            "parentComment"
        })
        public static class Location {

            // These four fields carry no annotation, so each element name comes from its field
            // name and the namespace from JAXB's package-level default. All four are optional and
            // may be null. Output follows propOrder (project, parentFolder, resource,
            // parentComment) whatever order the setters were called in. This project is
            // Location.Project, not the top-level Project class.
            protected Location.Project project;
            protected Location.ParentFolder parentFolder;
            protected Location.Resource resource;
            protected Location.ParentComment parentComment;

            /**
             * Gets the value of the project property.
             *
             * @return
             *     possible object is
             *     {@link Location.Project }
             *
             */
            public Location.Project getProject() {
                // null when the location names no project.
                return project;
            }

            /**
             * Sets the value of the project property.
             *
             * @param value
             *     allowed object is
             *     {@link Location.Project }
             *
             */
            public void setProject(Location.Project value) {
                // Only Location.Project fits here; the top-level Project class is a different
                // type.
                this.project = value;
            }

            /**
             * Gets the value of the parentFolder property.
             *
             * @return
             *     possible object is
             *     {@link Location.ParentFolder }
             *
             */
            public Location.ParentFolder getParentFolder() {
                // null when no parentFolder element was present.
                return parentFolder;
            }

            /**
             * Sets the value of the parentFolder property.
             *
             * @param value
             *     allowed object is
             *     {@link Location.ParentFolder }
             *
             */
            public void setParentFolder(Location.ParentFolder value) {
                this.parentFolder = value;
            }

            /**
             * Gets the value of the resource property.
             *
             * @return
             *     possible object is
             *     {@link Location.Resource }
             *
             */
            public Location.Resource getResource() {
                // null when no resource element was present.
                return resource;
            }

            /**
             * Sets the value of the resource property.
             *
             * @param value
             *     allowed object is
             *     {@link Location.Resource }
             *
             */
            public void setResource(Location.Resource value) {
                this.resource = value;
            }

            /**
             * Gets the value of the parentComment property.
             *
             * @return
             *     possible object is
             *     {@link Location.ParentComment }
             *
             */
            public Location.ParentComment getParentComment() {
                // null when no parentComment element was present.
                return parentComment;
            }

            /**
             * Sets the value of the parentComment property.
             *
             * @param value
             *     allowed object is
             *     {@link Location.ParentComment }
             *
             */
            public void setParentComment(Location.ParentComment value) {
                this.parentComment = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "title",
                "description",
                "about"
            })
            public static class ParentComment {

                // title and description hold typed objects, while about is plain text; all three
                // are in the rrm namespace and each is null when absent. ParentFolder and Resource
                // have the same shape but are separate classes, so an instance of one cannot be
                // passed where another is expected.
                @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                protected Title title;
                @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                protected Description description;
                @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                protected String about;

                /**
                 * Gets the value of the title property.
                 *
                 * @return
                 *     possible object is
                 *     {@link Title }
                 *
                 */
                public Title getTitle() {
                    // null when the parent comment had no title.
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
                    // Plain text, not converted to a URI or any other type; null when absent.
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


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "title",
                "description",
                "about"
            })
            public static class ParentFolder {

                // Same three elements as ParentComment, in the same order and namespace, but a
                // distinct class. Each field is null when its element is absent.
                @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                protected Title title;
                @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                protected Description description;
                @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                protected String about;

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
                    // Text as read; null when absent.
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


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "title",
                "description",
                "about",
                "alternative"
            })
            public static class Project {

                // Same as the other location parts, with alternative added; propOrder places
                // alternative last. All four elements are in the rrm namespace.
                @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                protected Title title;
                @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                protected Description description;
                @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                protected String about;
                // Plain text, null when absent. Its order after about is fixed by propOrder, not
                // by the order of setter calls.
                @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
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
                    // null when no alternative element was present.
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


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "title",
                "description",
                "about"
            })
            public static class Resource {

                // Same title, description and about shape as ParentComment and ParentFolder, kept
                // as its own class.
                @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                protected Title title;
                @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                protected Description description;
                @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                protected String about;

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
                    // Text as read; null when absent.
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

        }


        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}contextBinding" maxOccurs="unbounded" minOccurs="0"/>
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
            "contextBinding"
        })
        public static class ModuleContext {

            // Repeating element: zero or more contextBinding entries in the rrm namespace, kept in
            // document order.
            @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
            protected List<ContextBinding> contextBinding;

            /**
             * Gets the value of the contextBinding property.
             *
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the contextBinding property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getContextBinding().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link ContextBinding }
             *
             *
             */
            public List<ContextBinding> getContextBinding() {
                // Never returns null. The field stays null until the first call when the document
                // held no contextBinding. An empty list writes no contextBinding element.
                if (contextBinding == null) {
                    contextBinding = new ArrayList<ContextBinding>();
                }
                return this.contextBinding;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{http://galbenia.net/xmlns/alm/rm/datasource/v0.1}links" minOccurs="0"/>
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
            "links"
        })
        public static class Traceability {

            // null means no links element at all. A Links object with an empty list is different:
            // it still writes an empty links element.
            protected Traceability.Links links;

            /**
             * Gets the value of the links property.
             *
             * @return
             *     possible object is
             *     {@link Traceability.Links }
             *
             */
            public Traceability.Links getLinks() {
                // May be null; check before reading the link list.
                return links;
            }

            /**
             * Sets the value of the links property.
             *
             * @param value
             *     allowed object is
             *     {@link Traceability.Links }
             *
             */
            public void setLinks(Traceability.Links value) {
                // Passing null removes the links element from the output.
                this.links = value;
            }


            /**
             * <p>Java class for anonymous complex type: any number of the
             * link elements listed on its single property, in any order.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "reqArtifactOrDecompositionOrEmbedding"
            })
            public static class Links {

                // On output, the Java class of each entry picks the element name. On input, the
                // element name picks the class. Each name maps to its own class, so a read
                // followed by a write keeps every link's kind and its place in the list. An entry
                // of a class not named here has no element it can be written as.
                @XmlElements({
                    // Element names are case-sensitive and not uniform: reqArtifact starts in
                    // lower case and every other name here starts with a capital. An input element
                    // spelled "decomposition" or "ReqArtifact" matches none of them. No namespace
                    // is given, so JAXB takes it from the package-level default, not from the rrm
                    // namespace used by the fields inside each class.
                    @XmlElement(name = "reqArtifact", type = ReqArtifact.class),
                    @XmlElement(name = "Decomposition", type = Decomposition.class),
                    @XmlElement(name = "Embedding", type = Embedding.class),
                    @XmlElement(name = "External", type = External.class),
                    @XmlElement(name = "Extraction", type = Extraction.class),
                    @XmlElement(name = "ArtifactTermReferenceLink", type = ArtifactTermReferenceLink.class),
                    @XmlElement(name = "GlossaryLink", type = GlossaryLink.class),
                    @XmlElement(name = "Link", type = Link.class),
                    @XmlElement(name = "SynonymLink", type = SynonymLink.class),
                    @XmlElement(name = "ElaboratedBy", type = ElaboratedBy.class),
                    @XmlElement(name = "SpecifiedBy", type = SpecifiedBy.class),
                    @XmlElement(name = "AffectedBy", type = AffectedBy.class),
                    @XmlElement(name = "TrackedBy", type = TrackedBy.class),
                    @XmlElement(name = "ImplementedBy", type = ImplementedBy.class),
                    @XmlElement(name = "ValidatedBy", type = ValidatedBy.class),
                    @XmlElement(name = "Elaborates", type = Elaborates.class),
                    @XmlElement(name = "Specifies", type = Specifies.class),
                    @XmlElement(name = "References", type = References.class),
                    @XmlElement(name = "Derives", type = Derives.class),
                    @XmlElement(name = "DerivedLink", type = DerivedLink.class)
                })
                protected List<Object> reqArtifactOrDecompositionOrEmbedding;

                /**
                 * Gets the value of the reqArtifactOrDecompositionOrEmbedding property.
                 *
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the reqArtifactOrDecompositionOrEmbedding property.
                 *
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getReqArtifactOrDecompositionOrEmbedding().add(newItem);
                 * </pre>
                 *
                 *
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link ReqArtifact }
                 * {@link Decomposition }
                 * {@link Embedding }
                 * {@link External }
                 * {@link Extraction }
                 * {@link ArtifactTermReferenceLink }
                 * {@link GlossaryLink }
                 * {@link Link }
                 * {@link SynonymLink }
                 * {@link ElaboratedBy }
                 * {@link SpecifiedBy }
                 * {@link AffectedBy }
                 * {@link TrackedBy }
                 * {@link ImplementedBy }
                 * {@link ValidatedBy }
                 * {@link Elaborates }
                 * {@link Specifies }
                 * {@link References }
                 * {@link Derives }
                 * {@link DerivedLink }
                 *
                 *
                 */
                public List<Object> getReqArtifactOrDecompositionOrEmbedding() {
                    // Creates the list on first call, so this never returns null. The field stays
                    // null until then when links had no children.
                    if (reqArtifactOrDecompositionOrEmbedding == null) {
                        reqArtifactOrDecompositionOrEmbedding = new ArrayList<Object>();
                    }
                    // Entries keep document order, and link kinds may be mixed in any order.
                    return this.reqArtifactOrDecompositionOrEmbedding;
                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class AffectedBy {

                    // required = true is used when a schema is generated. Unmarshalling does not
                    // check it unless a schema is set on the unmarshaller, so a link read without
                    // a title element has a null title.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // No annotation here, unlike relation, alternative and identifier below. The
                    // element name is "linkType" and its namespace comes from the package-level
                    // default, not the rrm namespace.
                    protected String linkType;
                    // Kept as text, not as a boolean. Values such as "true" or "1" arrive
                    // unchanged, and the caller decides what counts as set; null means the element
                    // was absent.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // Written as an element named "content", after identifier, as set by
                    // propOrder. null means no content element.
                    protected AffectedBy.Content content;
                    // An XML attribute, so it is left out of propOrder and omitted on output when
                    // null.
                    @XmlAttribute(name = "type")
                    protected String type;

                    /**
                     * Gets the value of the title property.
                     *
                     * @return
                     *     possible object is
                     *     {@link Title }
                     *
                     */
                    public Title getTitle() {
                        // Can be null after unmarshalling despite required = true, since
                        // unmarshalling does not enforce it.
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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        // Raw text; see isParentLink.
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link AffectedBy.Content }
                     *
                     */
                    public AffectedBy.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link AffectedBy.Content }
                     *
                     */
                    public void setContent(AffectedBy.Content value) {
                        // Takes only AffectedBy.Content. The Content class of each other link kind
                        // has the same shape but is a separate type.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Zero or more of these five elements in any mix and order, as in the
                        // choice above. The order in the list is the order written.
                        @XmlElements({
                            // Because String is bound only to artifactFormat, every String in this
                            // list is written as an artifactFormat element. Unlike
                            // Artifact.content, this list is not mixed, so no text or whitespace
                            // entries appear here. artifactFormat carries no namespace, while the
                            // other four use the rrm namespace.
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Never returns null; the field stays null until the first call when
                            // content had no children.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class ArtifactTermReferenceLink {

                    // Unmarshalling does not enforce required = true, so title may be null unless
                    // a schema is set on the unmarshaller.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Unannotated, so its namespace follows the package-level default, unlike the
                    // rrm elements around it.
                    protected String linkType;
                    // Text, not boolean; the value arrives exactly as written.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // Element "content" of this link's own Content type; null when absent.
                    protected ArtifactTermReferenceLink.Content content;
                    // Attribute, so it is not in propOrder; null leaves it out.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link ArtifactTermReferenceLink.Content }
                     *
                     */
                    public ArtifactTermReferenceLink.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link ArtifactTermReferenceLink.Content }
                     *
                     */
                    public void setContent(ArtifactTermReferenceLink.Content value) {
                        // Only ArtifactTermReferenceLink.Content is accepted here.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // String entries here are artifactFormat values, not text. The element
                        // name is chosen from the entry's class.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Lazily created; never null from here on.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class Decomposition {

                    // required = true does not stop a title-less link from loading; check getTitle
                    // for null.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Default-namespace element, unlike the rrm-namespace relation and
                    // alternative.
                    protected String linkType;
                    // Kept as text; the caller parses it.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // Holds Decomposition.Content; null when there is no content element.
                    protected Decomposition.Content content;
                    // XML attribute; left out of propOrder and omitted when null.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link Decomposition.Content }
                     *
                     */
                    public Decomposition.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link Decomposition.Content }
                     *
                     */
                    public void setContent(Decomposition.Content value) {
                        // Only Decomposition.Content fits; other Content classes are distinct
                        // types.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Any mix of the five kinds, in any order. A String entry is always
                        // written as artifactFormat.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Never null once called; an empty list writes an empty content
                            // element only if this Content object itself is set.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class DerivedLink {

                    // Only a generated schema enforces this required title. After unmarshalling,
                    // title may still be null.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Namespace from the package-level default, not rrm.
                    protected String linkType;
                    // Raw text of the element, with no boolean conversion.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // This link's own Content type, written last per propOrder.
                    protected DerivedLink.Content content;
                    // Attribute; null means it is omitted.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link DerivedLink.Content }
                     *
                     */
                    public DerivedLink.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link DerivedLink.Content }
                     *
                     */
                    public void setContent(DerivedLink.Content value) {
                        // Takes DerivedLink.Content only.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Element name follows the entry's class; Strings become artifactFormat.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Lazily created; never returns null.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class Derives {

                    // Title may be null after unmarshalling despite required = true.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Unannotated, so the default namespace applies.
                    protected String linkType;
                    // String, not boolean; e.g. "true" stays "true".
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // Derives.Content; null when absent.
                    protected Derives.Content content;
                    // Attribute; not part of propOrder.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link Derives.Content }
                     *
                     */
                    public Derives.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link Derives.Content }
                     *
                     */
                    public void setContent(Derives.Content value) {
                        // Only Derives.Content is accepted.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Five element kinds in one ordered list; output order is list order.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Never returns null after the first call.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class ElaboratedBy {

                    // required = true is not checked at unmarshal time without a schema.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Package-default namespace, unlike the rrm elements that follow.
                    protected String linkType;
                    // Text kept as read; null when absent.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // ElaboratedBy.Content; null means no content element.
                    protected ElaboratedBy.Content content;
                    // Attribute; omitted on output when null.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link ElaboratedBy.Content }
                     *
                     */
                    public ElaboratedBy.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link ElaboratedBy.Content }
                     *
                     */
                    public void setContent(ElaboratedBy.Content value) {
                        // Only ElaboratedBy.Content fits.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Strings map only to artifactFormat; the other kinds use the rrm
                        // namespace.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Lazily created; never null from here on.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class Elaborates {

                    // Title can be null after unmarshalling; required only shapes a schema.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Default namespace, not rrm.
                    protected String linkType;
                    // Not converted to boolean; the text is kept as written.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // Elaborates.Content; null when absent.
                    protected Elaborates.Content content;
                    // Attribute; left out when null.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link Elaborates.Content }
                     *
                     */
                    public Elaborates.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link Elaborates.Content }
                     *
                     */
                    public void setContent(Elaborates.Content value) {
                        // Only Elaborates.Content is accepted.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Any order and count of the five kinds.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Never returns null once called.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class Embedding {

                    // Without schema validation, a missing title loads as null.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Namespace taken from the package-level default.
                    protected String linkType;
                    // Raw text value of the element.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // Embedding.Content; null means the element is absent.
                    protected Embedding.Content content;
                    // XML attribute; not in propOrder.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link Embedding.Content }
                     *
                     */
                    public Embedding.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link Embedding.Content }
                     *
                     */
                    public void setContent(Embedding.Content value) {
                        // Only Embedding.Content fits.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // A String entry is always an artifactFormat element, never mixed text.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Lazily created; never returns null.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class External {

                    // required = true is not enforced when reading; title may be null.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Default-namespace element.
                    protected String linkType;
                    // Kept as text; the caller decides its meaning.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // External.Content; null when absent.
                    protected External.Content content;
                    // Attribute; omitted when null.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link External.Content }
                     *
                     */
                    public External.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link External.Content }
                     *
                     */
                    public void setContent(External.Content value) {
                        // Only External.Content is accepted.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Mixed list of the five kinds, kept in document order.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Never returns null after the first call.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class Extraction {

                    // A title-less Extraction still unmarshals, with title null.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Namespace follows the package-level default.
                    protected String linkType;
                    // String, not boolean.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // Extraction.Content; null when absent.
                    protected Extraction.Content content;
                    // Attribute; not listed in propOrder.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link Extraction.Content }
                     *
                     */
                    public Extraction.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link Extraction.Content }
                     *
                     */
                    public void setContent(Extraction.Content value) {
                        // Only Extraction.Content fits.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // The entry's class picks the element name on output.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Lazily created; never null from here on.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class GlossaryLink {

                    // Title may be null after unmarshalling despite required = true.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Default namespace, unlike relation and alternative.
                    protected String linkType;
                    // Raw text; no boolean parsing.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // GlossaryLink.Content; null when absent.
                    protected GlossaryLink.Content content;
                    // Attribute; null leaves it out.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link GlossaryLink.Content }
                     *
                     */
                    public GlossaryLink.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link GlossaryLink.Content }
                     *
                     */
                    public void setContent(GlossaryLink.Content value) {
                        // Only GlossaryLink.Content is accepted.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Strings become artifactFormat elements, which have no namespace.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Never returns null once called.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class ImplementedBy {

                    // required = true is not checked without a schema on the unmarshaller.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Package-default namespace.
                    protected String linkType;
                    // Kept as the text read.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // ImplementedBy.Content; null means no content element.
                    protected ImplementedBy.Content content;
                    // Attribute; omitted when null.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link ImplementedBy.Content }
                     *
                     */
                    public ImplementedBy.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link ImplementedBy.Content }
                     *
                     */
                    public void setContent(ImplementedBy.Content value) {
                        // Only ImplementedBy.Content fits.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Five kinds, any order, any count.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Lazily created; never returns null.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class Link {

                    // A missing title loads as null; required only shapes a schema.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Namespace from the package-level default, not rrm.
                    protected String linkType;
                    // Text value, not a boolean.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // Link.Content; null when absent.
                    protected Link.Content content;
                    // Attribute; not in propOrder.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link Link.Content }
                     *
                     */
                    public Link.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link Link.Content }
                     *
                     */
                    public void setContent(Link.Content value) {
                        // Only Link.Content is accepted.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Element name comes from each entry's class; Strings become
                        // artifactFormat.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Never returns null after the first call.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class References {

                    // Title may be null after unmarshalling.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Default-namespace element.
                    protected String linkType;
                    // Kept as text exactly as read.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // References.Content; null when absent.
                    protected References.Content content;
                    // Attribute; null omits it.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link References.Content }
                     *
                     */
                    public References.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link References.Content }
                     *
                     */
                    public void setContent(References.Content value) {
                        // Only References.Content fits.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Entries keep document order and may mix kinds.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Lazily created; never null from here on.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "relation",
                    "alternative",
                    "identifier",
                    "format",
                    "content"
                })
                public static class ReqArtifact {

                    // Unlike the other link kinds, this class has no linkType or isParentLink, and
                    // carries its own format element instead. Title may be null after
                    // unmarshalling despite required = true.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // A direct format child in the rrm namespace, written after identifier and
                    // before content. The Content list below may hold further format entries, so a
                    // format can sit in either place.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Format format;
                    // ReqArtifact.Content; null when absent.
                    protected ReqArtifact.Content content;
                    // Attribute; not part of propOrder.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the format property.
                     *
                     * @return
                     *     possible object is
                     *     {@link Format }
                     *
                     */
                    public Format getFormat() {
                        // Only the direct format element; format entries inside content are not
                        // returned here.
                        return format;
                    }

                    /**
                     * Sets the value of the format property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link Format }
                     *
                     */
                    public void setFormat(Format value) {
                        this.format = value;
                    }

                    /**
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link ReqArtifact.Content }
                     *
                     */
                    public ReqArtifact.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link ReqArtifact.Content }
                     *
                     */
                    public void setContent(ReqArtifact.Content value) {
                        // Only ReqArtifact.Content is accepted.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Strings map to artifactFormat only; format entries here are separate
                        // from the format field.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Never returns null once called.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class SpecifiedBy {

                    // required = true is not enforced when reading; title may be null.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Namespace from the package-level default.
                    protected String linkType;
                    // Text, not boolean.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // SpecifiedBy.Content; null when absent.
                    protected SpecifiedBy.Content content;
                    // Attribute; omitted when null.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link SpecifiedBy.Content }
                     *
                     */
                    public SpecifiedBy.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link SpecifiedBy.Content }
                     *
                     */
                    public void setContent(SpecifiedBy.Content value) {
                        // Only SpecifiedBy.Content fits.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Any mix of the five kinds, in list order.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Lazily created; never returns null.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class Specifies {

                    // A title-less Specifies still loads, with title null.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Default namespace, not rrm.
                    protected String linkType;
                    // Raw text; the caller interprets it.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // Specifies.Content; null when absent.
                    protected Specifies.Content content;
                    // Attribute; null leaves it out.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link Specifies.Content }
                     *
                     */
                    public Specifies.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link Specifies.Content }
                     *
                     */
                    public void setContent(Specifies.Content value) {
                        // Only Specifies.Content is accepted.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // A String entry is written as artifactFormat.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Never returns null after the first call.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class SynonymLink {

                    // Title may be null after unmarshalling despite required = true.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Package-default namespace element.
                    protected String linkType;
                    // Kept as text.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // SynonymLink.Content; null when absent.
                    protected SynonymLink.Content content;
                    // Attribute; not in propOrder.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link SynonymLink.Content }
                     *
                     */
                    public SynonymLink.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link SynonymLink.Content }
                     *
                     */
                    public void setContent(SynonymLink.Content value) {
                        // Only SynonymLink.Content fits.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Five element kinds in one ordered list.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Lazily created; never null from here on.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class TrackedBy {

                    // required = true is not checked without schema validation.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Namespace follows the package-level default.
                    protected String linkType;
                    // String, not boolean.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // TrackedBy.Content; null when absent.
                    protected TrackedBy.Content content;
                    // Attribute; omitted when null.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link TrackedBy.Content }
                     *
                     */
                    public TrackedBy.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link TrackedBy.Content }
                     *
                     */
                    public void setContent(TrackedBy.Content value) {
                        // Only TrackedBy.Content is accepted.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // The entry's class decides the element name written.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Never returns null once called.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "title",
                    "linkType",
                    "isParentLink",
                    "relation",
                    "alternative",
                    "identifier",
                    "content"
                })
                public static class ValidatedBy {

                    // A missing title loads as null; required only shapes a schema.
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
                    protected Title title;
                    // Default namespace, unlike the rrm elements below.
                    protected String linkType;
                    // Text as read, not parsed.
                    protected String isParentLink;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String relation;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected String alternative;
                    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
                    protected Identifier identifier;
                    // ValidatedBy.Content; null when absent.
                    protected ValidatedBy.Content content;
                    // Attribute; null omits it.
                    @XmlAttribute(name = "type")
                    protected String type;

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
                     * Gets the value of the linkType property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getLinkType() {
                        return linkType;
                    }

                    /**
                     * Sets the value of the linkType property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setLinkType(String value) {
                        this.linkType = value;
                    }

                    /**
                     * Gets the value of the isParentLink property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getIsParentLink() {
                        return isParentLink;
                    }

                    /**
                     * Sets the value of the isParentLink property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setIsParentLink(String value) {
                        this.isParentLink = value;
                    }

                    /**
                     * Gets the value of the relation property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getRelation() {
                        return relation;
                    }

                    /**
                     * Sets the value of the relation property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setRelation(String value) {
                        this.relation = value;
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
                     * Gets the value of the content property.
                     *
                     * @return
                     *     possible object is
                     *     {@link ValidatedBy.Content }
                     *
                     */
                    public ValidatedBy.Content getContent() {
                        return content;
                    }

                    /**
                     * Sets the value of the content property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link ValidatedBy.Content }
                     *
                     */
                    public void setContent(ValidatedBy.Content value) {
                        // Only ValidatedBy.Content fits.
                        this.content = value;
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
                     * <p>Java class for anonymous complex type.
                     *
                     * <p>The following schema fragment specifies the expected content contained within this class.
                     *
                     * <pre>
                     * &lt;complexType>
                     *   &lt;complexContent>
                     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}format"/>
                     *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}description"/>
                     *         &lt;element name="artifactFormat" type="{http://www.w3.org/2001/XMLSchema}string"/>
                     *       &lt;/choice>
                     *     &lt;/restriction>
                     *   &lt;/complexContent>
                     * &lt;/complexType>
                     * </pre>
                     * 
                     * 
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "titleOrIdentifierOrFormat"
                    })
                    public static class Content {

                        // Any order and count of the five kinds; Strings become artifactFormat.
                        @XmlElements({
                            @XmlElement(name = "title", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Title.class),
                            @XmlElement(name = "identifier", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Identifier.class),
                            @XmlElement(name = "format", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Format.class),
                            @XmlElement(name = "description", namespace = "http://www.ibm.com/xmlns/rrm/1.0/", type = Description.class),
                            @XmlElement(name = "artifactFormat", type = String.class)
                        })
                        protected List<Object> titleOrIdentifierOrFormat;

                        /**
                         * Gets the value of the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * This accessor method returns a reference to the live list,
                         * not a snapshot. Therefore any modification you make to the
                         * returned list will be present inside the JAXB object.
                         * This is why there is not a <CODE>set</CODE> method for the titleOrIdentifierOrFormat property.
                         *
                         * <p>
                         * For example, to add a new item, do as follows:
                         * <pre>
                         *    getTitleOrIdentifierOrFormat().add(newItem);
                         * </pre>
                         *
                         *
                         * <p>
                         * Objects of the following type(s) are allowed in the list
                         * {@link Title }
                         * {@link Identifier }
                         * {@link Format }
                         * {@link Description }
                         * {@link String }
                         *
                         *
                         */
                        public List<Object> getTitleOrIdentifierOrFormat() {
                            // Lazily created; never returns null.
                            if (titleOrIdentifierOrFormat == null) {
                                titleOrIdentifierOrFormat = new ArrayList<Object>();
                            }
                            return this.titleOrIdentifierOrFormat;
                        }

                    }

                }

            }

        }

    }

}
