/*
 * Converts between the string-based AttributeValue used by the attribute parts and IDuration
 * objects. getDuration decodes an AttributeValue whose id holds a millisecond count as a decimal
 * string, and isValid, isSpecified and isEqual all build on it. getAttributeValue and
 * getAttributeValueFromDuration go the other way, from typed text plus a unit or from a duration,
 * and write the label in hours.
 */
package com.ibm.team.apt.web.ui.internal.parts;

import com.ibm.jdojo.base.number;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.web.ui.internal.common.util.ProjectDurationFormat;
import com.ibm.team.apt.web.ui.internal.common.util.SimpleDurationFormat;
import com.ibm.team.apt.web.ui.internal.parts.AbstractAttributePart.AttributeValue;

public class DurationUtil extends DojoObject
{

	static public boolean isValid(AttributeValue durationValue)
	{
		IDuration duration= getDuration(durationValue);
		return duration.isValid();
	}
	
	static public boolean isSpecified(AttributeValue durationValue)
	{
		IDuration duration= getDuration(durationValue);
		return duration.isSpecified();
	}

	/**
	 * A null value, or one with neither id nor label, counts as unspecified. A label without an id
	 * means text that could not be parsed, so it counts as invalid. Example: id "5400000" gives a
	 * Duration of 5400000 ms, while id "abc" parses to NaN and gives INVALID.
	 */
	static public IDuration getDuration(AttributeValue value)
	{
		if(value==null) return Duration.UNSPECIFIED;
		if((value.id==null)) {
			if(value.label==null) {
				return Duration.UNSPECIFIED;
			}
			return Duration.INVALID;
		} else {
			int milliseconds= JSNumbers.parseInt(value.id);
			if(JSNumbers.isNaN(milliseconds)) {
				return Duration.INVALID;
			} else {
			  return new Duration(milliseconds);
			}
		}
	}
	
	static public boolean isEqual(AttributeValue durationValue, AttributeValue otherValue)
	{
		// Two invalid values count as equal only when their labels match, so retyping the same bad
		// text reports no change. An invalid value never equals a valid one.
		if(!isValid(durationValue)){
			return !isValid(otherValue) ? (durationValue.label==otherValue.label) : false;
		}
		IDuration dur = getDuration(durationValue);
		IDuration other = getDuration(otherValue);
		if(dur.compareTo(other)==0) return true;
		return false;
	}
	
	public static AttributeValue getAttributeValue(String newValue, ProjectDurationFormat formater, SimpleDurationFormat.DurationUnit newUnit)
	{
		AttributeValue result= new AttributeValue();
		// Empty input clears the duration instead of flagging an error, so its label is empty as
		// well.
		if(newValue.length()==0) {
			
			result.id=String.valueOf(Duration.UNSPECIFIED.getMilliseconds());
			result.label="";
		} else {
			double newDoubleValue= number.parse(newValue, new number.ParseOptions());
			// Negative or unparsable text keeps the raw input as its label, so the typed text can
			// be shown back to the user.
			if(JSNumbers.isNaN(newDoubleValue)|| newDoubleValue<0.0) {
	      result.id=String.valueOf(Duration.INVALID.getMilliseconds());
	      result.label=newValue;
			} else {
			  long milliseconds = formater.convertToMilliseconds(newDoubleValue, newUnit);
	      result.id=String.valueOf(milliseconds);
	      number.FormatOptions formatOptions = new number.FormatOptions();
	      formatOptions.places=20;
	      
	      // The label is expressed in hours whatever unit was typed, with up to 20 decimal places
	      // so the converted value is not visibly rounded.
	      result.label=number.format(formater.convertToUnit(new Duration(milliseconds),SimpleDurationFormat.DurationUnit.Hours), formatOptions);
			}
		}
		return result;
	}
	
	public static AttributeValue getAttributeValueFromDuration(IDuration newValue, ProjectDurationFormat formater)
	{
		AttributeValue result= new AttributeValue();
		result.id = String.valueOf(newValue.getMilliseconds());
		if (newValue.isSpecified()){
			// This label comes from String.valueOf rather than number.format, so it is not locale
			// formatted the way getAttributeValue's label is.
			result.label=String.valueOf(formater.convertToUnit(newValue, SimpleDurationFormat.DurationUnit.Hours));
		} else {
			result.label="";
		}
		return result;		
	}
}
