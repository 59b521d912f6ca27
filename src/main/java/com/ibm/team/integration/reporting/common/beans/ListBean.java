package com.ibm.team.integration.reporting.common.beans;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.integration.reporting.common.vocabulary.GW;

import java.util.Map;

/**
 * A stored list resource (the query list, the endpoint list ...): its own properties and the beans
 * it holds.
 */
public class ListBean extends IndividualResourceBean {

	/**
	 * Says how a member is linked from the list's RDF: the member's URL and the property that links
	 * it.
	 */
	public interface IMemberSerializer {
		String getMemberURL(IndividualResourceBean bean);

		String getPropertyURL(IndividualResourceBean bean);
	}

	private ResourceBean[] members = new ResourceBean[0];

	public ListBean(String title, String description, int index, String creator) {
		super(title, description, index, creator);
	}

	/**
	 * Fills the list from the stored resource's properties, keyed by the local names of their
	 * predicates.
	 */
	public ListBean(Map<String, Object> attributes) {
		super(attributes);
		if (attributes != null) {
			populateFromMap(attributes);
		}
	}

	/**
	 * The list's identifier and its common resource properties.
	 */
	@Override
	protected void populateFromMap(Map<String, Object> attributes) {
		Object value = attributes.get("identifier"); //$NON-NLS-1$
		if (value instanceof Integer) {
			identifier = (Integer) value;
		}
		ResourceAttributes.populate(this, attributes);
	}

	public ResourceBean[] getMembers() {
		return members;
	}

	public void setMembers(ResourceBean[] members) {
		this.members = members != null ? members : new ResourceBean[0];
	}

	/**
	 * The list as RDF: the list resource of the given type, a link to each member that is an
	 * IndividualResourceBean (through the serializer's property and URL), and the list's own title,
	 * description, creator, creation and modification.
	 */
	public Model serializeToRDF(String listURL, Resource listType, IMemberSerializer serializer) {
		Model model = ModelFactory.createDefaultModel();
		Resource listResource = model.createResource(listURL, listType);

		for (ResourceBean member : members) {
			if (member instanceof IndividualResourceBean) {
				IndividualResourceBean bean = (IndividualResourceBean) member;
				String memberURL = serializer.getMemberURL(bean);
				if (memberURL != null) {
					listResource.addProperty(model.createProperty(serializer.getPropertyURL(bean)),
							model.createResource(memberURL));
				}
			}
		}

		if (getTitle() != null) {
			listResource.addProperty(DCTerms.title, model.createTypedLiteral(getTitle()));
		}
		if (getDescription() != null) {
			listResource.addProperty(DCTerms.description, model.createTypedLiteral(getDescription()));
		}
		listResource.addProperty(DCTerms.creator, model.createResource(getCreator()));
		if (getCreated() != null && getCreated().length() > 0) {
			listResource.addProperty(DCTerms.created, model.createTypedLiteral(getCreated(), XSDDatatype.XSDdateTime));
		}
		if (getModified() != null && getModified().length() > 0) {
			listResource.addProperty(DCTerms.modified, model.createTypedLiteral(getModified(), XSDDatatype.XSDdateTime));
		}
		listResource.addProperty(model.createProperty(GW.getURI() + "modifiedBy"), model.createResource(getModifiedBy())); //$NON-NLS-1$
		return model;
	}
}
