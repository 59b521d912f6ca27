/*
 * Fills in one Project object through setters and hands it back with getPojo. The String overloads
 * of setTitle and setIdentifier wrap the value in a new Title or Identifier from the rrm object
 * factory, while the other overloads store the given object as is. Calling a setter again replaces
 * the earlier value.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.Project;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Identifier;
import com.ibm.xmlns.rrm._1.ObjectFactory;
import com.ibm.xmlns.rrm._1.Title;

class ProjectBuilder {

	private final Project project;
	private final ObjectFactory rrmObjectFactory;

	public ProjectBuilder(Project project, ObjectFactory rrmObjectFactory) {
		this.project = project;
		this.rrmObjectFactory = rrmObjectFactory;
	}

	public void setTitle(String title) {
		Title titlePojo = rrmObjectFactory.createTitle();
		titlePojo.setValue(title);
		project.setTitle(titlePojo);
	}

	public void setTitle(Title title) {
		project.setTitle(title);
	}

	public void setIdentifier(String identifier) {
		Identifier idPojo = rrmObjectFactory.createIdentifier();
		idPojo.setValue(identifier);
		project.setIdentifier(idPojo);
	}

	public void setIdentifier(Identifier identifier) {
		project.setIdentifier(identifier);
	}

	public void setAbout(String projectUri) {
		project.setAbout(projectUri);
	}

	/**
	 * Appends to the project's link-type list with no duplicate check, so adding the same LinkType
	 * twice lists it twice.
	 */
	public void addLinkType(LinkType linkType) {
		project.getLinkType().add(linkType);
	}

	public Project getPojo() {
		return project;
	}
}
