/*
 * Models date-time attributes as JSDate values. The binding reads legacy item DTOs, whose id holds
 * either an ISO string or a millisecond count, as well as bare ISO strings, and writes UTC ISO
 * strings with milliseconds into both id and label. The resolver accepts dates, ISO strings or
 * numbers. Labels show only the locale date, and equality compares millisecond times.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.model.types.AttributeType;

public class TimestampAttributeType extends AttributeType<JSDate> {

	private static class TimeStampBinding extends LegacyModelBinding<JSDate> {
		
		@Override
		public JSDate fromLegacy( Object proxyValue){
			UIItemDTO dateDto = ( UIItemDTO) proxyValue;
			// A non-numeric id is parsed as ISO text, while a numeric id is read as milliseconds
			// since the epoch; for example "1000" becomes one second after the epoch.
			if ( dateDto.id != null) {
				if ( JSNumbers.isNaN( dateDto.id)) { //assume this is iso string, which is in the id
					return TimestampAttributeType.createFromIsoString( dateDto.id);
				}else {
					return new JSDate( JSNumbers.parseInt( dateDto.id));
				}
			}else if ( dojo.isString( proxyValue)) {
				return TimestampAttributeType.createFromIsoString( (String) proxyValue);
			}
			// Returns null when the value has no id and is not a string.
			return null;
		};
		@Override
		public Object toLegacy(JSDate modelValue){
			if ( modelValue == null) {
				// A null date is written as an empty string, not as a DTO.
				return "";
			}
			// UTC ("zulu") output with milliseconds keeps the full precision of the date, and the
			// same text fills both id and label.
			Stamp.__Options options = new Stamp.__Options();
			options.zulu = true;
			options.milliseconds = true;
			String legacyValue = ( String) Stamp.toISOString( modelValue, options);
			UIItemDTO uiItemDTO = new UIItemDTO();
			uiItemDTO.id = legacyValue;
			uiItemDTO.label = legacyValue;
			return uiItemDTO;		
		};
		
	}
	
	private static class TimestampLabelProvider extends DojoObject implements ILabelProvider<JSDate>{


		@Override
		public ILabel getLabel( JSDate object) {
			// Uses only the locale date part, so two times on the same day produce the same label.
			return new Label( object.toLocaleDateString());
		}
		
	}
	private static class TimestampResolver extends ScriptValueResolver<JSDate> {

		@Override
		protected JSDate _resolve(Object value, IList<JSDate> values) {
			// Tried in order: an existing JSDate is returned as is, a string is parsed as ISO, a
			// number is read as milliseconds, and anything else, including NaN, gives null.
			return 
				( value instanceof JSDate) ? ( JSDate) value : 
					dojo.isString( value) ? ( Stamp.fromISOString( (String) value)) :
						!( JSNumbers.isNaN( value))? new JSDate( ((Integer) value).intValue()) : null;
		}
		
	}
	public TimestampAttributeType(String typeId) {
		super(typeId, new TimestampLabelProvider(), new TimestampResolver(), new TimeStampBinding());
	}
	
	 @Override
	 public boolean compareValue(JSDate value1, JSDate value2) {
	     // Two nulls are equal and one null is unequal. Otherwise the dates match only when their
	     // millisecond times are identical, not when they are the same object.
	     if ( value1 == null) {
	    	 if ( value2 == null) {
	    		 return true;
	    	 }else {
	    		 return false;
	    	 } 
	     }else if ( value2 == null){
	    	 return false;
	     }
	     if ( value1.getTime() == value2.getTime()){
	    	 return true;
	     }else {
	    	 return false;
	     }
	  }

	public static String toIsoString( JSDate value) {
		if ( value == null ) {
			// Only logs the problem; execution continues into the conversion with the null value.
			Console.error( "Attempted to transform a null date into a string. Application logic error");
		}
		Stamp.__Options options = new Stamp.__Options();
		options.zulu = true;
		options.milliseconds = true;
		return (String) Stamp.toISOString(value, options);
	}
	
	public static JSDate createFromIsoString( String isoString) {
		// A null or empty string yields null instead of being parsed.
		return (isoString != null) && ( isoString.length() > 0) ?  Stamp.fromISOString( isoString) : null;
	}
}
