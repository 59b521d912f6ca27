package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.authoring.service.representations.ISharable;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;

public class PracticeCollectionModelRepresentation extends ModelRepresentation implements ISharable {

	/**
	 * Practices encountered directly on a Practice Collection.
	 */
	@ElementList
	@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public PracticeModelReferenceRepresentation[] practices;
	
	/**
	 * The shareable element.
	 */
	@Element
	@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public boolean shared;
	
	/**
	 * Getter for the shared field
	 * @return the shared value
	 */
	@Override
	public Boolean getShared() {
	    // Autoboxed from the primitive field, so this never returns null.
	    return shared;
	}

	/**
	 * Setter for the shared field
	 * @param shared the shared value
	 */
	@Override
	public void setShared(Boolean shared) {
	    // Assigning null to the primitive field would throw a NullPointerException on unboxing, so
	    // null is ignored and the previous value is kept.
	    if(shared != null)
		this.shared = shared;

	}
		
}
