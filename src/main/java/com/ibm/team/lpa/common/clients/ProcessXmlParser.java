/*
 * Builds an RDF process model from a streamed process XML document through SAX callbacks.
 * startElement maps each element's namespace plus local name onto ResourceType or PropertyType. A
 * resource element pushes a model resource onto a stack and may link it to the enclosing resource,
 * while a property element opens a text buffer that characters fills. endElement pops resource
 * entries, or writes the trimmed buffered text onto the resource on top of the stack. The first
 * recognized resource becomes the root, and getProcessModel, getModel and getRootResource are read
 * once parsing has finished.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProcessXmlParser extends DefaultHandler {

    /**
     * Element names that open or link a model resource, each tied to the schema resource it stands
     * for.
     */
    public enum ResourceType {
        jp06_projectAreas(LPASchema.jp06_projectAreas), jp06_projectArea(LPASchema.jp06_projectArea), jp_links(
                LPASchema.jp_links), jp_link(LPASchema.jp_link), jp06_members(LPASchema.jp06_members), jp06_member(
                LPASchema.jp06_member), jp06_projectAdmins(LPASchema.jp06_projectAdmins), jp06_user(
                LPASchema.jp06_user), jp06_readAccessList(LPASchema.jp06_readAccessList), jp06_roles(
                LPASchema.jp06_roles), jp06_role(LPASchema.jp06_role), jp06_roleAssignments(
                LPASchema.jp06_roleAssignments), jp06_roleAssignment(LPASchema.jp06_roleAssignment), oslc_ServiceProvider(
                LPASchema.oslc_ServiceProvider), jp_consumerRegistry(LPASchema.jp_consumerRegistry), oslc_details(
                LPASchema.oslc_details), oslc_services(LPASchema.oslc_services);

        public final Resource _resource;

        ResourceType(Resource resource) {
            _resource = resource;
        }

        public Resource getResource() {
            return _resource;
        }

        public static ResourceType from(String uri, String localName) {
            if (uri == null || localName == null) {
                return null;
            }
            for (ResourceType rs : values()) {
                Resource targetType = ResourceFactory.createResource(new StringBuilder(uri).append(localName)
                        .toString());
                if (rs.getResource().getURI().equals(targetType.getURI())) {
                    return rs;
                }
            }
            return null;
        }
    }

    /**
     * Element names whose text content becomes a property value instead of opening a resource.
     */
    public enum PropertyType {

        jp06_summary(LPASchema.jp06_summary), // string
        jp06_description(LPASchema.jp06_description), // string
        jp06_url(LPASchema.jp06_url), // link
        jp06_rolesUrl(LPASchema.jp06_rolesUrl), // link
        jp06_linksUrl(LPASchema.jp06_linksUrl), // link
        jp06_membersUrl(LPASchema.jp06_membersUrl), // link
        jp06_teamAreasUrl(LPASchema.jp06_teamAreasUrl), // link
        jp06_projectAdminsUrl(LPASchema.jp06_projectAdminsUrl), // link
        jp06_readAccessListUrl(LPASchema.jp06_readAccessListUrl), // link
        jp06_accessPublic(LPASchema.jp06_accessPublic), // boolean
        jp06_accessVisibleToAccessList(LPASchema.jp06_accessVisibleToAccessList), // boolean
        jp06_accessVisibleToMembers(LPASchema.jp06_accessVisibleToMembers), // boolean
        jp06_modified(LPASchema.jp06_modified), // string
        jp06_archived(LPASchema.jp06_archived), // boolean
        jp06_label(LPASchema.jp06_label), // string
        jp06_id(LPASchema.jp06_id), // string
        jp06_roleUrl(LPASchema.jp06_roleUrl), // link
        jp06_userUrl(LPASchema.jp06_userUrl), // link
        jp06_roleAssignmentsUrl(LPASchema.jp06_roleAssignmentsUrl), // link
        jp06_roleAssignmentsEditorUrl(LPASchema.jp06_roleAssignmentsEditorUrl), // link
        jp_url(LPASchema.jp_url),
        jp_linkType(LPASchema.jp_linkType), // string
        dc_title(LPASchema.dc_title); // string

        public final Property _property;

        public Property getProperty() {
            return _property;
        }

        PropertyType(Property property) {
            _property = property;
        }

        /**
         * Uses the same concatenate-and-compare lookup as ResourceType.from; a null result makes
         * startElement ignore the element's text.
         */
        public static PropertyType from(String uri, String localName) {
            if (uri == null || localName == null) {
                return null;
            }
            for (PropertyType ps : values()) {
                Property targetType = ResourceFactory.createProperty(new StringBuilder(uri).append(localName)
                        .toString());
                if (ps.getProperty().getURI().equals(targetType.getURI())) {
                    return ps;
                }
            }
            return null;
        }

    }

    /**
     * Model that every created resource is added to; a second document parsed with the same parser
     * adds to this model.
     */
    private final ProcessModel _processModel;

    /**
     * Open resources, innermost on top; each resource element except consumerRegistry, details and
     * services pushes exactly one entry, which its end tag pops.
     */
    private final Stack<ProcessResource> _resourceStack;

    /**
     * Text buffer for the property element being read; null elsewhere, so character data outside
     * known property elements is dropped.
     */
    private StringBuilder _value;

    /**
     * Top of the stack after the first recognized resource element; set once and never replaced,
     * even when another document is parsed.
     */
    private ProcessResource _rootResource;

    private ResourceType _rootResourceType;

    /**
     * True from the start to the end of jp06_roleAssignments, where jp06_url elements are skipped
     * so URLs inside assignments leave the enclosing resource's URL alone.
     */
    private boolean _nested = false;

    /**
     * Creates a new parser
     */
    public ProcessXmlParser() {
        _processModel = ProcessModelFactory.createProcessModel();
        _resourceStack = new Stack<>();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one text node across several calls, so chunks are appended rather than
        // assigned.
        if (_value != null) {
            _value.append(ch, start, length);
        }
    }

    /**
     * Gets the process model created by this parser.
     * 
     * @return ProcessModel.
     */
    public ProcessModel getProcessModel() {
        return _processModel;
    }

    public ProcessResource getRootResource() {
        return _rootResource;
    }

    public ResourceType getRootResourceType() {
        return _rootResourceType;
    }

    public Model getModel() {
        return _processModel;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Enclosing resource, or null at document start; read before any push so a new resource
        // can be attached to its parent.
        ProcessResource currentResource = _resourceStack.empty() ? null : _resourceStack.peek();
        ResourceType resourceType = ResourceType.from(uri, localName);

        if (resourceType != null) {
            switch (resourceType) {
            case jp06_projectAreas:
                _resourceStack.push(_processModel.createProjectAreas(null));
                break;

            case jp06_projectArea: {
                _resourceStack.push(_processModel.createProjectArea(null));
                // The attribute is read namespace-qualified first, then unqualified, so prefixed
                // and plain forms both work; the other attribute reads below use the same
                // fallback.
                String name = attributes.getValue(LPASchema.jp06_name.getNameSpace(),
                        LPASchema.jp06_name.getLocalName());
                if (name == null) {
                    name = attributes.getValue("", LPASchema.jp06_name.getLocalName()); //$NON-NLS-1$
                }
                if (name != null) {
                    _resourceStack.peek().setStringProperty(LPASchema.jp06_name, name.trim());
                }
                // A project area is linked to its parent only inside a projectAreas list; a
                // document whose top element is a project area leaves it unattached as the root.
                if (currentResource instanceof ProjectAreas) {
                    currentResource.addProperty(LPASchema.jp06_projectArea, _resourceStack.peek());
                }
                break;
            }

            case jp_links: {
                _resourceStack.push(_processModel.createLinks(null));
                break;
            }

            case jp_link: {
                _resourceStack.push(_processModel.createLink(null));
                String projectArea = attributes.getValue(LPASchema.jp_projectArea.getNameSpace(),
                        LPASchema.jp_projectArea.getLocalName());
                if (projectArea == null) {
                    projectArea = attributes.getValue("", LPASchema.jp_projectArea.getLocalName()); //$NON-NLS-1$
                }
                if (projectArea != null) {
                    _resourceStack.peek().setResourceProperty(LPASchema.jp_projectArea, projectArea.trim());
                }
                if (currentResource instanceof Links) {
                    currentResource.addProperty(LPASchema.jp_link, _resourceStack.peek());
                }
                break;
            }

            case jp06_members:
                _resourceStack.push(_processModel.createMembers(null));
                // A non-numeric totalMembers value makes Integer.valueOf throw
                // NumberFormatException, which ends the parse.
                String totalMembers = attributes.getValue(LPASchema.jp_totalMembers.getNameSpace(),
                        LPASchema.jp_totalMembers.getLocalName());
                if (totalMembers == null) {
                    totalMembers = attributes.getValue("", LPASchema.jp_totalMembers.getLocalName()); //$NON-NLS-1$
                }
                if (totalMembers != null) {
                    _resourceStack.peek()
                            .setIntegerProperty(LPASchema.jp_totalMembers, Integer.valueOf(totalMembers.trim()));
                }
                break;
            case jp06_member:
                _resourceStack.push(_processModel.createMember(null));
                if (currentResource instanceof Members) {
                    currentResource.addProperty(LPASchema.jp06_member, _resourceStack.peek());
                }
                break;
            case jp06_projectAdmins:
                _resourceStack.push(_processModel.createProjectAdmins(null));
                break;

            case jp06_user:
                // The class created depends on the parent: a reader under a read access list, a
                // project admin under project admins, and a plain user anywhere else.
                if (currentResource instanceof ReadAccessList) {
                    _resourceStack.push(_processModel.createReader(null));
                } else if (currentResource instanceof ProjectAdmins) {
                    _resourceStack.push(_processModel.createProjectAdmin(null));
                } else { // member
                    _resourceStack.push(_processModel.createUser(null));
                }
                // Any non-null parent gets the new entry under jp06_user, whatever its type.
                if (currentResource != null) { // members & readAccessList
                    currentResource.addProperty(LPASchema.jp06_user, _resourceStack.peek());
                }
                break;
            case jp06_readAccessList:
                _resourceStack.push(_processModel.createReadAccessList(null));
                break;
            case jp06_roles:
                _resourceStack.push(_processModel.createRoles(null));
                break;
            case jp06_role:
                _resourceStack.push(_processModel.createRole(null));
                if (currentResource instanceof Roles) {
                    currentResource.addProperty(LPASchema.jp06_role, _resourceStack.peek());
                }
                break;
            // No break: roleAssignments raises the flag and then falls into default.
            case jp06_roleAssignments:
                _nested = true;
            default:
                // Elements without a resource of their own push the enclosing resource again,
                // possibly null, so their end tag still has one entry to pop and properties inside
                // them land on the parent.
                _resourceStack.push(currentResource);
                break;

            case oslc_ServiceProvider:
                _resourceStack.push(_processModel.createServiceProvider(null));
                if (currentResource instanceof Link) {
                    currentResource.addProperty(LPASchema.oslc_ServiceProvider, _resourceStack.peek());
                }
                break;

            case jp_consumerRegistry:
            case oslc_details:
            case oslc_services:
                // These elements push nothing; they only link a service provider to the
                // rdf:resource URI, with the constant's resource cast to Property as predicate,
                // and endElement skips its pop to match.
                if (currentResource instanceof ServiceProvider) {
                    String resource = attributes.getValue(LPASchema.rdf_resource.getNameSpace(),
                            LPASchema.rdf_resource.getLocalName());
                    if (resource == null) {
                        resource = attributes.getValue("", LPASchema.rdf_resource.getLocalName()); //$NON-NLS-1$
                    }
                    if (resource != null) {
                        currentResource.addProperty((Property) resourceType.getResource(), getModel().createResource(resource));
                    }
                }
                break;
            }

            // For the three link-only elements the top of the stack is the enclosing resource, not
            // a new one.
            if (_rootResource == null) {
                _rootResource = _resourceStack.peek();
                _rootResourceType = resourceType;
            }
        } else {
            // Not a resource element: open a fresh buffer for a known property, otherwise clear it
            // so stray text is ignored.
            _value = (PropertyType.from(uri, localName) == null) ? null : new StringBuilder();
        }
    }

    /**
     * Trimmed buffered text, or null when no known property element is open; for example "
     * true\n" becomes "true".
     */
    protected String getValue() {
        return _value == null ? null : _value.toString().trim();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // For a property element the top entry is the resource enclosing it; for a resource
        // element it is the entry its start tag pushed.
        ProcessResource currentResource = _resourceStack.peek();
        ResourceType resourceType = ResourceType.from(uri, localName);
        if (resourceType != null) {
            switch (resourceType) {
            case jp06_roleAssignments:
                _nested = false;
                break;

            case jp_consumerRegistry:
            case oslc_details:
            case oslc_services:
                // Returning skips the pop, since startElement pushed nothing for these elements.
                return;
            default:
                break;
            }

            _resourceStack.pop();
        } else {
            PropertyType propertyType = PropertyType.from(uri, localName);
            if (propertyType != null) {
                switch (propertyType) {
                case jp06_description:
                case jp06_summary:
                case jp06_modified:
                case jp06_label:
                case jp06_id:
                case jp_linkType:
                case dc_title:
                    currentResource.setStringProperty(propertyType.getProperty(), getValue());
                    break;

                case jp06_url:
                    // Skipped inside role assignments; see _nested.
                    if (!_nested) {
                        currentResource.setResourceProperty(propertyType.getProperty(), getValue());
                    }
                    break;

                case jp06_rolesUrl:
                case jp06_linksUrl:
                case jp06_membersUrl:
                case jp06_teamAreasUrl:

                case jp06_projectAdminsUrl:
                case jp06_readAccessListUrl:
                case jp06_userUrl:
                case jp06_roleAssignmentsUrl:
                case jp06_roleAssignmentsEditorUrl:
                case jp_url:
                    currentResource.setResourceProperty(propertyType.getProperty(), getValue());
                    break;

                // The three access flags cast the top resource to ProjectAreaResource, so they
                // must sit directly in a project area or a ClassCastException is thrown;
                // Boolean.valueOf returns true only for "true" in any letter case, so "yes" or
                // null gives false.
                case jp06_accessPublic:
                    ((ProjectAreaResource) currentResource).setIsPublicAccess(Boolean.valueOf(getValue()));
                    break;
                case jp06_accessVisibleToAccessList:
                    ((ProjectAreaResource) currentResource).setIsAclAccess(Boolean.valueOf(getValue()));
                    break;
                case jp06_accessVisibleToMembers:
                    ((ProjectAreaResource) currentResource).setIsMemberAccess(Boolean.valueOf(getValue()));
                    break;

                case jp06_archived:
                    currentResource.setBooleanProperty(propertyType.getProperty(), Boolean.valueOf(getValue()));
                    break;

                case jp06_roleUrl:
                    // Uses addProperty with a role built from the URL text, so each roleUrl
                    // element adds another role link instead of replacing one.
                    currentResource.addProperty(LPASchema.jp06_roleUrl, getProcessModel().createRole(getValue()));
                    break;
                }
            }

            // Cleared after every non-resource end tag so later text is not appended to the next
            // property's value.
            _value = null;
        }
    }

}
