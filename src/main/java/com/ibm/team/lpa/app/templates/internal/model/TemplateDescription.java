package com.ibm.team.lpa.app.templates.internal.model;

/**
 * The description block of a template (dc:identifier, dc:title, dc:description, dc:creator and
 * lpa:version), filled by DescriptionHandler while the template is parsed.
 */
public class TemplateDescription {

	private String fId;
	private String fName;
	private String fDescription;
	private String fCreator;
	private String fVersion;

	public void setId(String id) {
		fId = id;
	}

	public String getId() {
		return fId;
	}

	public void setName(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}

	public void setDescription(String description) {
		fDescription = description;
	}

	public void setCreator(String creator) {
		fCreator = creator;
	}

	public void setVersion(String version) {
		fVersion = version;
	}

	public String getVersion() {
		return fVersion;
	}
}
