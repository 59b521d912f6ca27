/*
 * Registers JAXB element declarations for the rrm 1.0 namespace and hands out fresh instances of
 * its bound classes. Each no-argument create method returns a new, empty object. The methods
 * annotated with XmlElementDecl wrap a value in a JAXBElement tagged with one of the static QName
 * constants, so the value is written under that element name. Info's mixed content refers to its
 * location and about elements by JAXBElement type, and JAXB resolves those references through the
 * declarations here.
 */
package com.ibm.xmlns.rrm._1;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * The wrapping methods below share these constants, each pairing the namespace URI with a
     * local name. The namespace string must match the one in the classes' annotations, or the
     * declarations and the references in those classes would name different elements.
     */
    private final static QName _Value_QNAME = new QName("http://www.ibm.com/xmlns/rrm/1.0/", "value");
    private final static QName _About_QNAME = new QName("http://www.ibm.com/xmlns/rrm/1.0/", "about");
    private final static QName _WrappedResourceURI_QNAME = new QName("http://www.ibm.com/xmlns/rrm/1.0/", "wrappedResourceURI");
    private final static QName _Relation_QNAME = new QName("http://www.ibm.com/xmlns/rrm/1.0/", "relation");
    private final static QName _ContextBinding_QNAME = new QName("http://www.ibm.com/xmlns/rrm/1.0/", "contextBinding");
    private final static QName _Alternative_QNAME = new QName("http://www.ibm.com/xmlns/rrm/1.0/", "alternative");
    private final static QName _Href_QNAME = new QName("http://www.ibm.com/xmlns/rrm/1.0/", "href");
    private final static QName _Type_QNAME = new QName("http://www.ibm.com/xmlns/rrm/1.0/", "type");
    private final static QName _Deleted_QNAME = new QName("http://www.ibm.com/xmlns/rrm/1.0/", "deleted");
    /**
     * These two are bound below with a scope, so they apply only inside Info and Collaboration
     * respectively.
     */
    private final static QName _InfoLocation_QNAME = new QName("http://www.ibm.com/xmlns/rrm/1.0/", "location");
    private final static QName _CollaborationTags_QNAME = new QName("http://www.ibm.com/xmlns/rrm/1.0/", "tags");

    /**
     * JAXB needs a public no-argument constructor to instantiate the registry, which holds no
     * state.
     */
    public ObjectFactory() {
    }

    public Collaboration createCollaboration() {
        return new Collaboration();
    }

    public Info createInfo() {
        return new Info();
    }

    public Info.Location createInfoLocation() {
        return new Info.Location();
    }

    public Collaboration.Tags createCollaborationTags() {
        return new Collaboration.Tags();
    }

    public Title createTitle() {
        return new Title();
    }

    public Identifier createIdentifier() {
        return new Identifier();
    }

    public Description createDescription() {
        return new Description();
    }

    public Headers createHeaders() {
        return new Headers();
    }

    public MigratedReqProProject createMigratedReqProProject() {
        return new MigratedReqProProject();
    }

    public MigratedRequirement createMigratedRequirement() {
        return new MigratedRequirement();
    }

    public Creator createCreator() {
        return new Creator();
    }

    public Created createCreated() {
        return new Created();
    }

    public Modified createModified() {
        return new Modified();
    }

    public Attributes createAttributes() {
        return new Attributes();
    }

    public Comments createComments() {
        return new Comments();
    }

    public Revisions createRevisions() {
        return new Revisions();
    }

    public PrimaryText createPrimaryText() {
        return new PrimaryText();
    }

    public Format createFormat() {
        return new Format();
    }

    public ContextBinding createContextBinding() {
        return new ContextBinding();
    }

    public Fields createFields() {
        return new Fields();
    }

    public Field createField() {
        return new Field();
    }

    /**
     * Info.Location.Project has no root-element annotation, so it appears only as the project
     * child of a Location.
     */
    public Info.Location.Project createInfoLocationProject() {
        return new Info.Location.Project();
    }

    public Collaboration.Tags.Tag createCollaborationTagsTag() {
        return new Collaboration.Tags.Tag();
    }
        
    /**
     * Passing null as the scope argument gives the element global scope. For example,
     * createAbout("x") yields an about element in the rrm namespace with text x, the form that
     * Info's about reference expects.
     */
    @XmlElementDecl(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", name = "value")
    public JAXBElement<String> createValue(String value) {
        return new JAXBElement<String>(_Value_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", name = "about")
    public JAXBElement<String> createAbout(String value) {
        return new JAXBElement<String>(_About_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", name = "wrappedResourceURI")
    public JAXBElement<String> createWrappedResourceURI(String value) {
        return new JAXBElement<String>(_WrappedResourceURI_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", name = "relation")
    public JAXBElement<String> createRelation(String value) {
        return new JAXBElement<String>(_Relation_QNAME, String.class, null, value);
    }

    /**
     * This overload shares its name with the no-argument createContextBinding, which builds the
     * object; this one wraps an existing object as a contextBinding element.
     */
    @XmlElementDecl(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", name = "contextBinding")
    public JAXBElement<ContextBinding> createContextBinding(ContextBinding value) {
        return new JAXBElement<ContextBinding>(_ContextBinding_QNAME, ContextBinding.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", name = "alternative")
    public JAXBElement<String> createAlternative(String value) {
        return new JAXBElement<String>(_Alternative_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", name = "href")
    public JAXBElement<String> createHref(String value) {
        return new JAXBElement<String>(_Href_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", name = "type")
    public JAXBElement<String> createType(String value) {
        return new JAXBElement<String>(_Type_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", name = "deleted")
    public JAXBElement<String> createDeleted(String value) {
        return new JAXBElement<String>(_Deleted_QNAME, String.class, null, value);
    }

    /**
     * The scope Info.class limits this declaration to Info's content, matching Info's location
     * reference of type JAXBElement. Info.class as the third constructor argument records the same
     * scope on the returned element, so renaming the element here requires the same change in
     * Info.
     */
    @XmlElementDecl(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", name = "location", scope = Info.class)
    public JAXBElement<Info.Location> createInfoLocation(Info.Location value) {
        return new JAXBElement<Info.Location>(_InfoLocation_QNAME, Info.Location.class, Info.class, value);
    }

    /**
     * Same pattern for tags, which this declaration covers only within Collaboration.
     */
    @XmlElementDecl(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", name = "tags", scope = Collaboration.class)
    public JAXBElement<Collaboration.Tags> createCollaborationTags(Collaboration.Tags value) {
        return new JAXBElement<Collaboration.Tags>(_CollaborationTags_QNAME, Collaboration.Tags.class, Collaboration.class, value);
    }

}
