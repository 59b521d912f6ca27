/*
 * Converts electronic-signature values, held as plain strings, to and from the UIItemDTO form used
 * by the legacy layer, and labels each value with its own text. The constructor gives
 * AttributeType a label provider and a binding, and passes null where the other types pass a
 * script value resolver.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.model.types.AttributeType;

/**
 * <p>Represents the type of an Electronic Signature.</p>
 * 
 */
public class ESignatureAttributeType extends AttributeType<String> {

	private static class LabelProvider extends DojoObject implements ILabelProvider<String> {

		public ILabel getLabel(final String object) {
			return new Label(object);
		}

	}	
	
	private static class TextBinding extends LegacyModelBinding<String> {

		/**
		 * Prefers the id, then the label, then the raw value if it is a string; any other input
		 * yields an empty string, so the result is never null.
		 */
		public String fromLegacy(final Object _proxyValue) {
			String returnString = "";
			UIItemDTO result = (UIItemDTO)_proxyValue;
			if (result.id != null) {
				returnString = result.id;
			} else if (result.label != null){
				returnString = result.label;
			} else if(dojo.isString(_proxyValue)){
				returnString = String.valueOf(_proxyValue);
			}
			return returnString;
		}

		/**
		 * Writes the same string into both id and label, so fromLegacy gets it back from either
		 * field.
		 */
		public Object toLegacy(final String modelValue) {
			UIItemDTO result = new UIItemDTO();
			result.id = modelValue;
			result.label = modelValue;
			return result;
		}
		
	}	


	public ESignatureAttributeType(String typeId) {
		super(typeId, new LabelProvider(), null,
				new TextBinding());
	}

}
