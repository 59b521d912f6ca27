package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.authoring.service.representations.ISharable;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * Model specifying the format of a practice in storage.
 * 
 */
@Representation("Practice")
@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class PracticeModelRepresentation extends ModelRepresentation implements ISharable {
        
        /**
         * The shareable element.
         */
        @Element
        @Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
        public boolean shared;

	/**
	 * The practice elements nested directly within the root node of this practice.
	 */
	@ElementList
	@Namespace(prefix="",uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public PracticeElementModelReferenceRepresentation[] practiceElements;

	/**
         * Getter for the shared field
         * @return the shared value
         */
        @Override
        public Boolean getShared() {
            // Autoboxed from the primitive field, so this never returns null, and an unset value
            // reads as false.
            return shared;
        }

        /**
         * Setter for the shared field
         * @param shared the shared value
         */
        @Override
        public void setShared(Boolean shared) {
	    // Null leaves shared unchanged, because unboxing it into the primitive field would throw.
	    // Unlike the structure view's setter, a null here cannot clear the value.
	    if(shared != null)
		this.shared = shared;
        }

}
