package com.ibm.team.workitem.common.internal.presentations;

import java.util.Map;

import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;

/**
 * A presentation in a section of a work item editor presentation: its kind (how it is shown), and
 * the attribute it shows, if any. It is listed under the id of its section.
 */
public class PresentationDescriptor extends AbstractPresentationDescriptor {

	private final String fId;

	private final String fKind;

	private final String fLabel;

	private final String fDescription;

	private Identifier<IAttribute> fAttributeId;

	/**
	 * @param sectionId the id of the section the presentation is in
	 * @param id the id of the presentation
	 * @param kind the kind of the presentation
	 * @param label the label of the presentation, or null
	 * @param description the description of the presentation, or null
	 * @param attributeId the attribute the presentation shows, or null
	 * @param properties the properties of the presentation
	 */
	public PresentationDescriptor(String sectionId, String id, String kind, String label, String description, Identifier<IAttribute> attributeId, Map<String, String> properties) {
		super(sectionId, properties);
		fId= id;
		fKind= kind;
		fLabel= label;
		fDescription= description;
		fAttributeId= attributeId;
	}

	/**
	 * @return the id of the presentation
	 */
	public String getId() {
		return fId;
	}

	/**
	 * @return the kind of the presentation
	 */
	public String getKind() {
		return fKind;
	}

	/**
	 * @return the label of the presentation, or null
	 */
	public String getLabel() {
		return fLabel;
	}

	/**
	 * @return the description of the presentation, or null
	 */
	public String getDescription() {
		return fDescription;
	}

	/**
	 * @return the attribute the presentation shows, or null
	 */
	public Identifier<IAttribute> getAttributeId() {
		return fAttributeId;
	}

	/**
	 * @param attributeId the attribute the presentation shows, or null
	 */
	public void setAttributeId(Identifier<IAttribute> attributeId) {
		fAttributeId= attributeId;
	}
}
