/*
 * Defines a String-valued wiki attribute type that reuses the string label provider and resolver,
 * with a private binding that converts to and from the legacy ContentDTO form.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.team.workitem.web.client.dtos.ContentDTO;
import com.ibm.team.workitem.web.model.types.AttributeType;

/**
 * The wiki attribute type.
 */
public class WikiAttributeType extends AttributeType<String> {

	/**
	 * The binding between legacy and String.
	 */
	private static class WikiBinding extends LegacyModelBinding<String> {

		/**
         * {@inheritDoc}
         */
		@Override
        public String fromLegacy(Object proxyValue) {
			// The legacy value is cast to ContentDTO and only its content text is kept, so its
			// isHTML flag is dropped.
			ContentDTO contentDto = (ContentDTO) proxyValue;
			return contentDto.content;
        }
		
        /**
         * {@inheritDoc}
         */
		@Override
        public Object toLegacy(String modelValue) {
			ContentDTO contentDTO = new ContentDTO();
			contentDTO.content = modelValue;
			// Content built from the model is always marked as not HTML.
			contentDTO.isHTML = false;
			return contentDTO;
        }
		
		 
        /** {@inheritDoc} 
         */
		@Override
		public String toLegacyId(String modelValue) {
			// The legacy id is the content text itself, built into a DTO and read back, so it
			// equals the input string.
			return ((ContentDTO) toLegacy(modelValue)).content;
		}
	}

	/**
	 * Constructor.
	 * @param typeId the constructed type id.
	 */
	public WikiAttributeType(String typeId) {
		super(typeId,  new StringAttributeType.StringLabelProvider(), new StringAttributeType.StringResolver(),
   	    	new WikiBinding() );
	}

	/**
     * {@inheritDoc}
     */
    @Override
    public boolean compareValue(String value1, String value2) {
    	if(value1 == null) {
    		if(value2 == null)
    			return true;
    		else
    			return false;
    	}
    	  
    	if(value2 == null)
    		return false;
    	
    	// Non-null values match when their normalized forms compare equal; two nulls match, and
    	// one null does not.
    	if(StringAttributeType.normalize(value1) == StringAttributeType.normalize(value2))
    		return true;
    	
    	return false;
    }

}
