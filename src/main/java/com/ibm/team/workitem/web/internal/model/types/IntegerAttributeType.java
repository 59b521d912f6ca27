/*
 * Converts integer attribute values. IntegerBinding parses the id of a legacy DTO, or a raw number
 * or string, with dojo's number.parse, and writes the value into both id and label.
 * IntegerResolver parses script strings and passes numbers through. Zero serves as the null value
 * in both the type and its resolver, and a label is the number's string form.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.number;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.model.types.AttributeType;

/**
 * <p>Represents the type of an integer.</p>
 * 
 */
public class IntegerAttributeType extends AttributeType<Integer> {

	private static class IntegerBinding extends LegacyModelBinding<Integer> {

		public Integer fromLegacy(Object value) {
			// Takes the DTO id first; failing that, accepts a raw number or string. Any other
			// input is logged and yields 0.
			UIItemDTO integerDto = (UIItemDTO)value;
			String stringValue = null;
			if (integerDto.id != null) {
				stringValue = integerDto.id;
			} else if (this.typeof(value) == "number" || dojo.isString(value)) {
				stringValue = (String)value;
			}
			if (stringValue != null) {
				return (int) number.parse(stringValue, new number.ParseOptions());
			}
			Console.debug("[Value Conversion]: could not interpret " + value + " as an integer. Returning as 0.");
			return 0;
		}

		public Object toLegacy(Integer modelValue) {
			UIItemDTO uiItemDTO = new UIItemDTO();
			uiItemDTO.id = (String) (Object) modelValue;
			uiItemDTO.label = (String) (Object) modelValue;
			return uiItemDTO;
		}

		/**
		 * Emitted inline as the JavaScript typeof operator, so it returns strings such as "number"
		 * or "string".
		 */
		@Inline("typeof ${o}")
		private native String typeof(Object o);
		
	}

	private static class IntegerLabelProvider extends DojoObject implements ILabelProvider<Integer> {

		public ILabel getLabel(final Integer object) {
			return new Label(JSNumbers.toString(object));
		}

	}

	private static class IntegerResolver extends ScriptValueResolver<Integer> {

		@Override
		protected Integer _resolve(Object value, IList<Integer> values) {
			// Strings are parsed with number.parse, and other values that are not NaN are taken as
			// integers; NaN gives null.
			return dojo.isString(value) ? (int) number.parse((String)value, new number.ParseOptions()) : !JSNumbers.isNaN(value) ? (Integer.valueOf((Integer)value)) : null;
		}

		@Override
		protected Integer _getNullValue() {
			return 0;
		}

	}

	public IntegerAttributeType(String typeId) {
		super(typeId, new IntegerLabelProvider(), new IntegerResolver(), new IntegerBinding());
	}

	@Override
	public Integer getNullValue() {
		return 0;
	}

}
