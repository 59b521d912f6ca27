/*
 * Models plain text attributes. The legacy binding reads a value from a content DTO, an item DTO
 * label or a bare string, and writes a non-HTML content DTO. The resolver accepts only strings.
 * Equality treats two nulls as equal and compares non-null values after normalizing \r\n line
 * endings to \n. Other types reuse the label provider and the binding, including the long and tags
 * types.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.workitem.web.client.dtos.ContentDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.model.types.AttributeType;

public class StringAttributeType extends AttributeType<String>{
	
	static class StringBinding extends LegacyModelBinding<String> {

		@Override
		public String fromLegacy(Object proxyValue) {
			// proxy values can be 
			// {"content":"foo", "isHTML":false}
			// or just "foo"
			// or a UIItemDTO, which themselves can be anything
			String returnString = this.getString( proxyValue);
			// getString signals "no readable string" with null, which is replaced here by "" so
			// that fromLegacy never returns null.
			if ( returnString == null) {
				Console.debug( "[Value Conversion]: could not interpret " + proxyValue + " as a string. Returning as empty string.");
				returnString = "";
			}
			return returnString;
		}
		
		/**
		 * Returns null when nothing matches, unlike fromLegacy, so callers such as the tags
		 * binding can tell a missing string from an empty one. The lookup order is content, then
		 * label, then the raw value if it is a string; for example {content:"a", label:"b"} gives
		 * "a".
		 */
		public String getString(Object proxyValue){
			String returnString = null;
			ContentDTO stringValue = ( ContentDTO) proxyValue;
			UIItemDTO stringDto =  ( UIItemDTO) proxyValue;
			if ( stringValue.content != null){
				returnString = stringValue.content;
			}else if ( stringDto.label != null) {
				returnString = stringDto.label;
			}else if ( dojo.isString( proxyValue)) {
				returnString = String.valueOf( proxyValue);
			}
			return returnString;
		}
		@Override
		public Object toLegacy(String modelValue) {
			// Always produces content with isHTML set to false, whatever the text contains.
			ContentDTO contentDTO = new ContentDTO();
			contentDTO.content = modelValue;
			contentDTO.isHTML = false;
			return contentDTO;
		}
		
		/**
		 * @see com.ibm.team.workitem.web.internal.model.types.LegacyModelBinding.toLegacyId(String)
		 */
		@Override
		public String toLegacyId(String modelValue) {
			// The legacy id is just the content text, so the id for "foo" is "foo".
			return ( ( ContentDTO) this.toLegacy(modelValue)).content;
		}
		
	}
	
	/**
	 * Uses the string itself as the label text, unchanged.
	 */
	static class StringLabelProvider extends DojoObject implements ILabelProvider<String> {
		public ILabel getLabel_2( String object){
			return new Label(object);
		}

		@Override
		public ILabel getLabel(String o) {
			return this.getLabel_2( (String) o);
		}
	}
	
	/**
	 * Resolves string values as they are; any other value resolves to null.
	 */
	static class StringResolver extends ScriptValueResolver<String> {
		@Override
		protected String _resolve( Object value, IList<String> values){
			return dojo.isString( value) ? (String) value : null;
		}
		
		@Override
		protected String _getNullValue(){
			// An absent value resolves to an empty string instead of null.
			return "";
		}
	}

	public StringAttributeType(String typeId) {
		super(typeId, new StringLabelProvider(), new StringResolver(), new StringBinding());
	}
	
	 @Override
	 public boolean compareValue(String value1, String value2) {
		 // Two nulls count as equal and exactly one null counts as unequal. Only when both values
		 // are present does the line-ending normalization below run.
		 if ( value1 == null) {
			 if ( value2 == null) {
				 return true;
			 }else {
				 return false;
			 }			 
		 }else if ( value2 == null) {
			 return false;
		 }
	     // Both sides go through normalize first, so a value that differs only in \r\n versus \n
	     // line endings is compared in its \n form.
	     if (normalize( value1) == normalize( value2)) {
	    	 return true;
	     }else {
	    	 return false;
	     }	     	    
	  }
	 
	/**
	 * Method for normalizing line ends.
	 * 
	 * @param nonNormalized The input string that may contain \r\n line endings
	 * @return The input string where \r\n line endings are replaced all by \n.
	 */
	public static String normalize( String nonNormalized){
		return JSStrings.replace( nonNormalized, "\r\n", "\n");
	}
	
}
