package com.ibm.rdm.fronting.server.common.types;

/**
 * What every type resource of a project (object type, attribute type, attribute definition, link
 * type) has: its URL, title and description, and who made and changed it when.
 */
public class BaseType {

	/** The URL of the type resource. */
	protected String url;
	protected String title;
	protected String description;
	/** Who made the type resource (a user's URI). */
	protected String creator;
	/** When the type resource was made (xsd:dateTime). */
	protected String created;
	/** Who last changed the type resource (a user's URI). */
	protected String contributor;
	/** When the type resource was last changed (xsd:dateTime). */
	protected String modified;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setContributor(String contributor) {
		this.contributor = contributor;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}
}
