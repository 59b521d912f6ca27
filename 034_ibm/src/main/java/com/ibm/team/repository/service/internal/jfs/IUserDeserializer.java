package com.ibm.team.repository.service.internal.jfs;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.Reader;

/**
 * An IUserDeserializer object is reponsible for deserializing an representation
 * of an IContributor object that is provided as a Reader. This deserializer
 * must be created using the FACTORY field.
 * 
 */
public interface IUserDeserializer {
    
    /**
     * A factory for creating the default deserializer
     */
    public static final Factory FACTORY = new Factory() {
        // Creates the deserializer with no save helper.
        public IUserDeserializer newInstance(String mimeType) {
            return newInstance(mimeType, null);
        }
        
        /**
         * Return an IUserDeserializer that is capable of deserializing the
         * requested MIME type.
         * 
         * @param mimeType the accept type of the format that is supported by
         *                 the deserializer. Cannot be <code>null</code>.
         * @param saveHelper used to save the IContributor or IContributorDetails 
         *                   for new users  
         * @return an implementation of an IUserDeserializer. Only the type 
         *         "application/rdf+xml" is supported.
         * @throws UnsupportedOperationException
         */
        public IUserDeserializer newInstance(String mimeType, IDeserializerSaveHelper saveHelper) {
            if( mimeType == null ) throw new IllegalArgumentException("acceptHeader must not be null");
            // Anything after the first ';' is dropped before matching. For example,
            // "application/rdf+xml; charset=UTF-8" becomes "application/rdf+xml". Whitespace
            // before the ';' is kept, so "application/rdf+xml ;q=1" does not match.
            String typeOnly = stripParameters(mimeType);
            // Matched case-insensitively, so "Application/RDF+XML" is accepted.
            if( "application/rdf+xml".equalsIgnoreCase(typeOnly) ) {
                // The deserializer records the stripped type, not the full header value.
                return new RDFDeserializer(typeOnly, saveHelper);
            }
            // Every other type throws, and the message quotes the original string, parameters
            // included.
            throw new UnsupportedOperationException(String.format("Unsupported mediaType: %s", mimeType));
        }   
        
        private String stripParameters(String mimeType) {
            if( mimeType.contains(";") ) {
                return mimeType.substring(0, mimeType.indexOf(';'));
            } else {
                return mimeType;
            }
        }
    };
    
    /**
     * Returns the media type of this deserializer.
     */
    public String getMediaType();

    /**
     * Deserialize a new user
     * 
     * @param userResource a Resource Reader that contains a serialized contributor
     * @return a new IContributor object that represents the contents in 
     *         userResource.
     * @throws SerializeException 
     * @throws TeamRepositoryException 
     */
    public IContributor deserializeNewUser(Reader userResource) throws SerializeException, TeamRepositoryException;

    /**
     * Deserialize the contributor working copy.
     * 
     * @param contributor contributor working copy to update
     * @param details contributor details working copy to update. Can be <code>null</code>.
     * @param userResource a Resource Reader that contains a serialized contributor
     * @return an IContributor object that represents the contents in 
     *         userResource.
     * @throws SerializeException 
     * @throws TeamRepositoryException 
     */
    public IContributor deserializeWorkingCopy(IContributor contributor, IContributorDetails details, Reader userResource) 
    	throws SerializeException, TeamRepositoryException;
    
    /**
     * Factory for creating IUserDeserializer objects based on a named
     * mimeType. The deserializer that is created much match the format of
     * resourceReader passed at deserialization time.
     */
    static interface Factory {
        
        /**
         * Return an IUserDeserializer that is capable of deserializing the
         * requested MIME type.
         * 
         * @param mimeType the accept type of the format that is supported by
         *                 the deserializer. Cannot be <code>null</code>.
         * @return an implementation of an IUserDeserializer. Only the type 
         *         "application/rdf+xml" is supported.
         * @throws UnsupportedOperationException
         */
        public IUserDeserializer newInstance(String mimeType);
        
        /**
         * Return an IUserDeserializer that is capable of deserializing the
         * requested MIME type.
         * 
         * @param mimeType the accept type of the format that is supported by
         *                 the deserializer. Cannot be <code>null</code>.
         * @param saveHelper used to save the IContributor or IContributorDetails 
         *                   for new users  
         * @return an implementation of an IUserDeserializer. Only the type
         *                   "application/rdf+xml" is supported.
         * @throws UnsupportedOperationException unsupported type
         */
        public IUserDeserializer newInstance(String mimeType, IDeserializerSaveHelper saveHelper);
    }
    

    /**
     * Passed through the factory. It is null when the one-argument newInstance is used, so
     * implementations must allow a missing helper.
     */
    interface IDeserializerSaveHelper {
		IContributor saveContributor(IContributor contributor)
				throws TeamRepositoryException;
		
		IContributor setContributorDetails(IContributorHandle contributor, IContributorDetails details) 
			throws TeamRepositoryException;
	}
}
