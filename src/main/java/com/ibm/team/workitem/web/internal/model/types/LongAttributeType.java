/*
 * Holds a whole-number attribute as a string and wires the shared string label provider to a
 * resolver and a legacy binding. The binding reads legacy values by trying the id, then the label,
 * then the raw value if it is a string. Writing back puts the same text into both id and label.
 * The resolver turns script values into that string and uses "0" for the null value.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojox.util.IList;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.model.types.AttributeType;

public class LongAttributeType extends AttributeType<String> {

	private static class LongBinding extends LegacyModelBinding<String> {

		@Override
		public String fromLegacy(Object proxyValue) {
			// Starts empty so that an unreadable value yields "" rather than null; for example
			// {id:"42", label:"x"} gives "42", because the id is checked before the label.
			String returnString = "";
			UIItemDTO result = ( UIItemDTO) proxyValue;
			if ( result.id != null) {
				returnString = result.id;
			}else if ( result.label != null) {
				returnString = result.label;
			}else if ( dojo.isString( proxyValue)) {
				returnString = String.valueOf( proxyValue);
			}else {
				Console.debug( "[Value Conversion]: could not interpret " + proxyValue + " as a string. Returning as empty string.");
			}
			return returnString;
		}

		@Override
		public Object toLegacy(String modelValue) {
			UIItemDTO result = new UIItemDTO();
			result.id = modelValue;
			result.label = modelValue;
			return result;
		}
		
	}
	
	private static class LongResolver extends ScriptValueResolver<String> {

		@Override
		protected String _resolve(Object value, IList<String> values) {
			// A NaN value resolves to null instead of being turned into text.
			if ( JSNumbers.isNaN( value)) {
				return null;
			}
			// Strings pass through unchanged; any other value is treated as an Integer and
			// formatted, so 7 becomes "7".
			return dojo.isString( value) ? (String) value : JSNumbers.toString( ((Integer) value).intValue());
		}

		@Override
		protected String _getNullValue() {
			return "0";
		}
	}
	
	public LongAttributeType(String typeId) {
		super(typeId, new StringAttributeType.StringLabelProvider(), new LongResolver(), new LongBinding());
	}
	
}
