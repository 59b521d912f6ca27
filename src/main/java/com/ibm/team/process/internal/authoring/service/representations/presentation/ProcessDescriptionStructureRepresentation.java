package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.ISharable;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;
import com.ibm.team.process.internal.common.rest.representations.RepresentationCondition;
import com.ibm.team.process.internal.common.rest.representations.RepresentationConditionType;

/**
 * The structure view of a process description as specified in the JTP namespace.
 * 
 * This representation extends the {@link StructureRepresentation}, and may be nested in
 * the "descriptions" element list of a {@link ProcessDescriptionsRepresentation}.
 */
@Representation("ProcessDescription")
@RepresentationCondition(type = RepresentationConditionType.ELEMENT, name = "presentation-type", 
		value = "structure", namespace = @Namespace(
				prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"))
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class ProcessDescriptionStructureRepresentation extends StructureRepresentation implements ISharable {
	
    /**
     * The <jtp:shared> element, contains true or false
     */
    @Element
    @Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
    public Boolean shared;
	
	/**
	 * The practices of the process
	 */
	@ElementList
	@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public PracticeReferenceRepresentation[] practices;

	/**
	 * Getter for the shared field
	 * @return the shared value
	 */
	@Override
	public Boolean getShared() {
		// Returns the boxed field as is, so callers must handle null when no shared value has been
		// set or read.
		return shared;
	}
	
	/**
	 * Setter for the shared field
	 * @param shared the shared value
	 */
	@Override
	public void setShared(Boolean shared) {
	    // Stores null as given, so null clears the value. The storage models ignore null instead,
	    // because their shared field is a primitive boolean.
	    this.shared = shared;
	}
}
