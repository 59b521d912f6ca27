/*
 * Builds a ProcessModel from process XML as a SAX handler. In startElement, each element that maps
 * to a ResourceType pushes a resource onto a stack and may link it to the resource below it. An
 * element that maps to a PropertyType opens a text buffer, and its endElement stores the trimmed
 * text on the resource at the top of the stack. Each start of a resource element is balanced by
 * exactly one pop in endElement, except for three attribute-only elements, which neither push nor
 * pop. The first resource element seen becomes the root.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.lpa.common.clients.ProcessModel;
import com.ibm.team.lpa.common.clients.ProcessModelFactory;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProcessXmlParser extends DefaultHandler {

	/**
	 * Holds every resource the parser creates; getModel returns this same object viewed as a Jena
	 * Model.
	 */
	private final ProcessModel _processModel = ProcessModelFactory
			.createProcessModel();
	/**
	 * The top is the resource that property text is written to; elements with no case of their own
	 * push their parent again so the pops stay balanced.
	 */
	private final Stack<ProcessResource> _resourceStack = new Stack<ProcessResource>();
	private ProcessResource _rootResource;
	private ResourceType _rootResourceType;

	/**
	 * SAX may split one text node across several calls, so the chunks are appended, and only while
	 * a property element is open.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (_value != null) {
			_value.append(ch, start, length);
		}
	}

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
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// This is the parent, read before any push, and it is null for the document element.
		ProcessResource currentResource = _resourceStack.empty() ? null
				: _resourceStack.peek();
		ResourceType resourceType = ResourceType.from(uri, localName);
		if (resourceType != null) {

			switch (resourceType) {
			case jp06_projectAreas:
				_resourceStack.push(_processModel.createProjectAreas(null));
				break;
			case jp06_projectArea:
				_resourceStack.push(_processModel.createProjectArea(null));

				// the name attribute may come with or without a namespace
				String name = attributes
						.getValue(LPASchema.jp06_name.getNameSpace(),
								LPASchema.jp06_name.getLocalName());
				if (name == null) {
					name = attributes.getValue("",
							LPASchema.jp06_name.getLocalName());
				}
				if (name != null) {
					_resourceStack.peek().setStringProperty(
							LPASchema.jp06_name, name.trim());
				}

				// A project area is linked only under a ProjectAreas parent; elsewhere it is still
				// pushed and collects properties, but it is not attached.
				if (currentResource instanceof ProjectAreas) {
					currentResource.addProperty(LPASchema.jp06_projectArea,
							_resourceStack.peek());
				}

				break;
			case jp_links:
				_resourceStack.push(_processModel.createLinks(null));
				break;
			case jp_link:
				_resourceStack.push(_processModel.createLink(null));

				String projectArea = attributes
						.getValue(LPASchema.jp_projectArea.getNameSpace(),
								LPASchema.jp_projectArea.getLocalName());
				if (projectArea == null) {
					projectArea = attributes.getValue("",
							LPASchema.jp_projectArea.getLocalName());
				}
				if (projectArea != null) {
					_resourceStack.peek().setResourceProperty(
							LPASchema.jp_projectArea, projectArea.trim());
				}

				if (currentResource instanceof Links) {
					currentResource.addProperty(LPASchema.jp_link,
							_resourceStack.peek());
				}

				break;

			case jp06_members:
				_resourceStack.push(_processModel.createMembers(null));

				String totalMembers = attributes.getValue(
						LPASchema.jp_totalMembers.getNameSpace(),
						LPASchema.jp_totalMembers.getLocalName());
				if (totalMembers == null) {
					totalMembers = attributes.getValue("",
							LPASchema.jp_totalMembers.getLocalName());
				}
				// Integer.valueOf throws NumberFormatException on non-numeric text, so that error
				// leaves the parser.
				if (totalMembers != null) {
					_resourceStack.peek().setIntegerProperty(
							LPASchema.jp_totalMembers,
							Integer.valueOf(totalMembers.trim()));
				}

				break;
			case jp06_member:
				_resourceStack.push(_processModel.createMember(null));
				if (currentResource instanceof Members) {
					currentResource.addProperty(LPASchema.jp06_member,
							_resourceStack.peek());
				}
				break;
			case jp06_projectAdmins:
				_resourceStack.push(_processModel.createProjectAdmins(null));
				break;
			case jp06_user:
				// The parent decides the type: a user under a read access list becomes a reader,
				// under project admins a project admin, and anywhere else a plain user. It is
				// attached to any non-null parent.
				if (currentResource instanceof ReadAccessList) {
					_resourceStack.push(_processModel.createReader(null));
				} else if (currentResource instanceof ProjectAdmins) {
					_resourceStack.push(_processModel.createProjectAdmin(null));
				} else {
					_resourceStack.push(_processModel.createUser(null));
				}
				if (currentResource != null) {
					currentResource.addProperty(LPASchema.jp06_user,
							_resourceStack.peek());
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
					currentResource.addProperty(LPASchema.jp06_role,
							_resourceStack.peek());
				}
				break;

			case jp06_roleAssignments: {
				// The flag stays set until the matching end tag, so urls inside the assignments
				// are skipped in endElement.
				_nested = true;
				/* fall through */
			}
			default:
				// The parent is pushed again, so properties inside, such as those of a
				// roleAssignment, land on the parent. At the document element this pushes null,
				// which leaves the root unset for a later resource element.
				_resourceStack.push(currentResource);
				break;

			case oslc_ServiceProvider:
				_resourceStack.push(_processModel.createServiceProvider(null));
				// A service provider is linked only under a Link.
				if (currentResource instanceof Link) {
					currentResource.addProperty(
							LPASchema.oslc_ServiceProvider,
							_resourceStack.peek());
				}
				break;
			// Don't push these, they only add a property to the service provider
			case jp_consumerRegistry:
			case oslc_details:
			case oslc_services:
				// The rdf resource attribute is read with or without its namespace. The element's
				// own schema resource is then used as the property name.
				if (currentResource instanceof ServiceProvider) {
					String resource = attributes
							.getValue(
									LPASchema.rdf_resource.getNameSpace(),
									LPASchema.rdf_resource
											.getLocalName());
					if (resource == null) {
						resource = attributes.getValue("",
								LPASchema.rdf_resource.getLocalName());
					}
					if (resource != null) {
						currentResource.addProperty(
								(Property) resourceType.getResource(),
								getModel().createResource(resource));
					}
				}
				break;
			}

			// Only the first resource element sets the root; later ones leave it unchanged.
			if (_rootResource == null) {
				_rootResource = _resourceStack.peek();
				_rootResourceType = resourceType;
			}

		} else {
			PropertyType propertyType = PropertyType.from(uri, localName);
			if (propertyType != null) {
				// A fresh buffer per property element keeps earlier text out of it. Any other
				// element clears the buffer, so text after an unknown child of a property is not
				// collected.
				_value = new StringBuilder();
			} else {
				_value = null;
			}
		}
	}

	/**
	 * Returns the trimmed text, or null when no property element is open.
	 */
	protected String getValue() {
		return _value == null ? null : _value.toString().trim();

	}

	// true while inside a jp06_roleAssignments element
	private boolean _nested = false;

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The top is read before the tag is checked, so the stack must be non-empty at every end
		// tag. This means the document element has to be a resource element.
		ProcessResource currentResource = _resourceStack.peek();
		ResourceType resourceType = ResourceType.from(uri, localName);
		if (resourceType != null) {
			switch (resourceType) {
			case jp_consumerRegistry:
			case oslc_details:
			case oslc_services:
				// These elements pushed nothing, so there is nothing to pop.
				return;
			case jp06_roleAssignments: {
				_nested = false;
				/* fall through */
			}
			default:
				_resourceStack.pop();
			}
		} else {
			PropertyType propertyType = PropertyType.from(uri, localName);
			if (propertyType != null) {
				switch (propertyType) {

				case jp06_summary:
				case jp06_description:
				case jp06_modified:
				case jp06_label:
				case jp06_id:
				case jp_linkType:
				case dc_title:
					currentResource.setStringProperty(propertyType.getProperty(),
							getValue());
					break;
				// urls nested inside roleAssignments are ignored
				case jp06_url:
					if (!_nested) {
						currentResource.setResourceProperty(
								propertyType.getProperty(), getValue());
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

					currentResource.setResourceProperty(
							propertyType.getProperty(), getValue());
					break;
				case jp06_accessPublic:
					((ProjectAreaResource) currentResource)
							.setIsPublicAccess(Boolean.valueOf(getValue()));
					break;
				case jp06_accessVisibleToAccessList:
					((ProjectAreaResource) currentResource)
							.setIsAclAccess(Boolean.valueOf(getValue()));
					break;
				case jp06_accessVisibleToMembers:
					((ProjectAreaResource) currentResource)
							.setIsMemberAccess(Boolean.valueOf(getValue()));
					break;
				case jp06_archived:
					currentResource.setBooleanProperty(
							propertyType.getProperty(),
							Boolean.valueOf(getValue()));
					break;
				case jp06_roleUrl:
					// The text becomes a role resource that is added rather than set, so each
					// roleUrl element adds one more role.
					currentResource.addProperty(LPASchema.jp06_roleUrl,
							getProcessModel().createRole(getValue()));
					break;
				default:
					break;
				}

			}
			// The buffer is closed after every non-resource end tag, so text between elements is
			// not appended to the next property.
			_value = null;
		}
	}

	/**
	 * Maps element names to schema properties for the elements whose text is stored.
	 */
	public enum PropertyType {

		jp06_summary(LPASchema.jp06_summary), jp06_description(
				LPASchema.jp06_description), jp06_url(LPASchema.jp06_url), jp06_rolesUrl(
				LPASchema.jp06_rolesUrl), jp06_linksUrl(LPASchema.jp06_linksUrl), jp06_membersUrl(
				LPASchema.jp06_membersUrl),
		jp06_teamAreasUrl(LPASchema.jp06_teamAreasUrl), jp06_projectAdminsUrl(
				LPASchema.jp06_projectAdminsUrl), jp06_readAccessListUrl(
				LPASchema.jp06_readAccessListUrl), jp06_accessPublic(
				LPASchema.jp06_accessPublic), jp06_accessVisibleToAccessList(
				LPASchema.jp06_accessVisibleToAccessList), jp06_accessVisibleToMembers(
				LPASchema.jp06_accessVisibleToMembers), jp06_modified(
				LPASchema.jp06_modified), jp06_archived(LPASchema.jp06_archived), jp06_label(
				LPASchema.jp06_label), jp06_id(LPASchema.jp06_id), jp06_roleUrl(
				LPASchema.jp06_roleUrl), jp06_userUrl(LPASchema.jp06_userUrl), jp06_roleAssignmentsUrl(
				LPASchema.jp06_roleAssignmentsUrl), jp06_roleAssignmentsEditorUrl(
				LPASchema.jp06_roleAssignmentsEditorUrl), jp_url(
				LPASchema.jp_url), jp_linkType(LPASchema.jp_linkType), dc_title(
				LPASchema.dc_title);

		public final Property _property;

		public Property getProperty() {
			return _property;
		}

		PropertyType(Property property) {
			_property = property;
		}

		/**
		 * The namespace and local name are joined with no separator, e.g. "ns/" plus "summary"
		 * gives "ns/summary", and that URI is compared with each constant in turn. A null argument
		 * or no match returns null.
		 */
		public static PropertyType from(String uri, String localName) {
			if ((uri == null) || (localName == null))
				return null;
			for (PropertyType propertyType : values()) {
				Property targetType = ResourceFactory.createProperty(uri
						+ localName);
				if (propertyType.getProperty().getURI()
						.equals(targetType.getURI()))
					return propertyType;
			}
			return null;
		}
	}

	/**
	 * Maps element names to the schema resources that make startElement push or link a resource.
	 */
	public enum ResourceType {
		jp06_projectAreas(LPASchema.jp06_projectAreas), jp06_projectArea(
				LPASchema.jp06_projectArea), jp_links(LPASchema.jp_links), jp_link(
				LPASchema.jp_link), jp06_members(LPASchema.jp06_members), jp06_member(
				LPASchema.jp06_member), jp06_projectAdmins(
				LPASchema.jp06_projectAdmins), jp06_user(LPASchema.jp06_user), jp06_readAccessList(
				LPASchema.jp06_readAccessList), jp06_roles(LPASchema.jp06_roles), jp06_role(
				LPASchema.jp06_role), jp06_roleAssignments(
				LPASchema.jp06_roleAssignments), jp06_roleAssignment(
				LPASchema.jp06_roleAssignment), oslc_ServiceProvider(
				LPASchema.oslc_ServiceProvider), jp_consumerRegistry(
				LPASchema.jp_consumerRegistry), oslc_details(
				LPASchema.oslc_details), oslc_services(LPASchema.oslc_services);

		public final Resource _resource;

		public Resource getResource() {
			return _resource;
		}

		ResourceType(Resource resource) {
			_resource = resource;
		}

		/**
		 * This uses the same joined-URI linear match as PropertyType.from, returning null for null
		 * arguments or when nothing matches.
		 */
		public static ResourceType from(String uri, String localName) {
			if ((uri == null) || (localName == null))
				return null;
			for (ResourceType resourceType : values()) {
				Resource targetType = ResourceFactory.createResource(uri
						+ localName);
				if (resourceType.getResource().getURI()
						.equals(targetType.getURI()))
					return resourceType;
			}
			return null;
		}
	}

	/**
	 * Buffer for the open property element's text; null when none is open.
	 */
	private StringBuilder _value = null;

}
