package com.ibm.rdm.client.api.tests.publish;

import com.ibm.rdm.fronting.server.common.util.XPathParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps track of important elements of a "publish result" artifact
 *
 */
public class ReportResource extends ReportNode {

    /**
     * Every path starts with "./", so it is evaluated relative to artifactNode and not from the
     * document root.
     */
    protected static final String path_requirementRichtext = "./content/text/richTextBody/div";
    protected static final String path_primaryText = "./primaryText";
    protected static final String path_termRichtext = "./content/term/richTextBody";

    protected static final String path_about = "./about";
    protected static final String path_title = "./title";
    protected static final String path_description = "./description";
    protected static final String path_identifier = "./identifier";
    protected static final String path_format = "./format";
    /**
     * The href sits one level below the revisions or comments element.
     */
    protected static final String path_revisionsHref = "./revisions/href";
    protected static final String path_commentsHref = "./comments/href";
    /**
     * The project is reached two ways: by its about URL and by its alternative URL.
     */
    protected static final String path_projectUrl = "./location/project/about";    
    protected static final String path_projectAltUrl = "./location/project/alternative";
    protected static final String path_folder = "./location/folder/about";

    protected static final String path_alternative = "./alternative";
    protected static final String path_versionLabel = "./versionLabel";
    protected static final String path_links = "./traceability/links/*";

    protected static final String path_relation = "./relation";

    protected static final String path_content = "./content";
    protected static final String path_artifactFormat = "./artifactFormat";

    protected static final String path_objectType = "./collaboration/attributes/objectType";
    /**
     * The attr_ constants are "attribute:" qualified names, not paths. attr_objectTypeItemId and
     * attr_itemId hold the same string, as do attr_objectTypeName and attr_name.
     */
    protected static final String attr_objectTypeItemId = "attribute:itemId";
    protected static final String attr_objectTypeName = "attribute:name";
    protected static final String attr_objectTypeProjectAreaItemId = "attribute:projectAreaItemId";
    protected static final String attr_objectTypeProjectAreaName = "attribute:projectAreaName";

    protected static final String path_objectTypeCustomAttributes = "./customAttribute";

    protected static final String attr_itemId = "attribute:itemId";
    protected static final String attr_name = "attribute:name";
    protected static final String attr_value = "attribute:value";
    protected static final String attr_datatype = "attribute:datatype";
    protected static final String attr_isEnumeration = "attribute:isEnumeration";
    protected static final String attr_isMultiValued = "attribute:isMultiValued";
    protected static final String attr_literalId = "attribute:literalId";
    protected static final String attr_literalName = "attribute:literalName";

    protected static final String path_linkType = "./linkType";

    protected static final String path_moduleContext = "./moduleContext";
    /**
     * Bindings are nested inside moduleContext, so this path extends path_moduleContext.
     */
    protected static final String path_moduleBinding = "./moduleContext/contextBinding";

    protected static final String path_moduleUrl = "./moduleUrl";
    protected static final String path_parentbinding = "./parentBindingUrl";

    protected static final String path_section = "./section";
    protected static final String path_bookOrder = "./bookOrder";
    protected static final String path_isHeading = "./isHeading";

    /**
     * The node is kept by reference, so every getter reads the live DOM node each time it is
     * called.
     */
    Node artifactNode;

    /**
     * The node is expected to be an artifact element, such as one selected by
     * "/dataSource/artifact".
     */
    public ReportResource(Node node){
        this.artifactNode = node;
    }

    /**
     * @return The "About" URL for the artifact, or null of not present
     */
    public String getUrl(){
        return getNodeValue(artifactNode, path_about);
    }

    /**
     * @return The "Title" field for the artifact, or null of not present
     */
    public String getTitle(){
        return getNodeValue(artifactNode, path_title);
    }

    /**
     * @return The "Description" field for the artifact, or null of not present
     */
    public String getDescription(){
        return getNodeValue(artifactNode, path_description);
    }

    /**
     * @return The "Identifier"field for the artifact, or null of not present
     */
    public String getIdentifier(){
        return getNodeValue(artifactNode, path_identifier);
    }

    /**
     * @return The "Format" field for the artifact, or null of not present
     */
    public String getFormat(){
        return getNodeValue(artifactNode, path_format);
    }

    /**
     * @return The "Version Label", marker for the version, or null of not present
     */
    public String getVersionLabel(){
        return getNodeValue(artifactNode, path_versionLabel);
    }

    /**
     * @return The "Revisions" HREF field for the artifact, or null of not present
     */
    public String getRevisionsHref(){
        return getNodeValue(artifactNode, path_revisionsHref);
    }

    /**
     * @return The "Comments" HREF field for the artifact, or null of not present
     */
    public String getCommentsHref(){
        return getNodeValue(artifactNode, path_commentsHref);
    }

    /**
     * @return The "Project/About" field for the artifact, or null of not present
     */
    public String getProjectUrl(){
        return getNodeValue(artifactNode, path_projectUrl);
    }
    
    /**
     * @return The "Project/Alternative" field for the artifact, or null of not present
     */
    public String getProjectAltUrl(){
        return getNodeValue(artifactNode, path_projectAltUrl);
    }

    
    /**
     * @return The "Folder/About" field for the artifact, or null of not present
     */
    public String getFolder(){
        return getNodeValue(artifactNode, path_folder);
    }

    /**
     * @return The RichText body of the artifact as an XML string, or null of not present
     */
    public String getRequirementRichText(){
        // Unlike the plain getters, the matched node is returned as serialized XML markup rather
        // than as its text value.
        return getNodeAsString(artifactNode, path_requirementRichtext);
    }

    /**
     * @return The Primary RichText body of the artifact as an XML string, or null of not present
     */
    public String getPrimaryText(){
        return getNodeAsString(artifactNode, path_primaryText);
    }
    
    /**
     * @return The Term RichText body of the artifact as an XML string, or null of not present
     */
    public String getTermRichText(){
        return getNodeAsString(artifactNode, path_termRichtext);
    }

    /**
     * Extracts all link nodes from the current artifact node, package as Link objects
     */
    public List<Link> getLinks(){
        // A new list is built on each call, so callers can change it without affecting the DOM or
        // later calls.
        NodeList nodes = XPathParser.findNodes(path_links, artifactNode);
        List<Link> links = new ArrayList<Link>();

        for(int i = 0; i < nodes.getLength(); i++){
            links.add(new Link( nodes.item(i)));
        }

        return links;
    }

    /**
     * Extracts Binding objects in the current artifact node
     */
    public List<ContextBinding> getBindings(){
        // Each binding node is wrapped in its own ContextBinding, in document order.
        NodeList nodes = XPathParser.findNodes(path_moduleBinding, artifactNode);
        List<ContextBinding> bindings = new ArrayList<ContextBinding>();

        for(int i = 0; i < nodes.getLength(); i++){
            bindings.add(new ContextBinding( nodes.item(i)));
        }

        return bindings;
    }

    public ObjectType getObjectType(){
        NodeList nodes = XPathParser.findNodes(path_objectType, artifactNode);

        // Only the first objectType is used. When none matches, DOM item(0) returns null, and that
        // null is passed to ObjectType.
        return new ObjectType(nodes.item(0));
    }
}
