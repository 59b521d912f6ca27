/*
 * Handles rich text attributes as XMLString values. RichTextBinding reads legacy content or label
 * fields and writes ContentDTOs flagged as HTML. RichTextResolver wraps script strings as plain
 * text, and labels show the XML text. Values are compared after a pass through the browser's HTML
 * parser, and XMLString.EMPTY stands for null in both the type and its resolver.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.workitem.web.client.dtos.ContentDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.model.types.AttributeType;

/**
 * <p>Represents the type of a rich text attribute.</p>
 * 
 */
public class HTMLAttributeType extends AttributeType<XMLString> {

	static class RichTextBinding extends LegacyModelBinding<XMLString> {

		@Override
		public XMLString fromLegacy(Object proxyValue) {
			String returnString = "";
			ContentDTO stringValue = (ContentDTO)proxyValue;
			UIItemDTO stringDto = (UIItemDTO)proxyValue;
			if (stringValue.content != null) {
				returnString = stringValue.content;
			} 
			else if (stringDto.label != null)
			{
				returnString = stringDto.label;
			}
			else if(dojo.isString(proxyValue)){
				returnString = String.valueOf(proxyValue);
			} else {
				Console.debug("[Value Conversion]: could not interpret " + proxyValue + " as rich text. Returning as empty string.");
			}
			return XMLString.createFromXMLText(returnString);
		}

		@Override
		public Object toLegacy(XMLString modelValue) {
			XMLString richText = (XMLString) modelValue;
			ContentDTO contentDTO = new ContentDTO();
			contentDTO.content = richText.getXMLText();
			contentDTO.isHTML = true;
			return contentDTO;
		}

		/**
		 * Overrides the base method because a ContentDTO has no id, so the identifier used here is
		 * the XML text itself.
		 */
		@Override
		public String toLegacyId(XMLString modelValue) {
			return ((ContentDTO)this.toLegacy(modelValue)).content;
		}

	}

	private static class RichTextLabelProvider extends DojoObject implements ILabelProvider<XMLString> {

		public ILabel getLabel(final XMLString object) {
			return new Label(object.getXMLText());
		}

	}

	private static class RichTextResolver extends ScriptValueResolver<XMLString> {

		@Override
		protected XMLString _resolve(Object value, IList<XMLString> values) {
			// Script strings are escaped as plain text, unlike fromLegacy, which takes its string
			// as markup; non-string values give null.
			return dojo.isString(value) ? XMLString.createFromPlainText((String)value) : null;
		}

		@Override
		protected XMLString _getNullValue() {
			return XMLString.EMPTY;
		}

	}

	public HTMLAttributeType(String typeId) {
		super(typeId, new RichTextLabelProvider(), new RichTextResolver(), new RichTextBinding());
	}

	@Override
	public boolean compareValue(final XMLString value1, final XMLString value2) {
		if (value1 == null) {
			return value2 == null ? true : false;
		}
		if (value2 == null) {
			return false;
		}
		if (_normalize(value1) == _normalize(value2)) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the text as the innerHTML of a new div and reads it back, so that different spellings
	 * of markup which parse to the same nodes produce the same string.
	 */
	private static String _normalize(final XMLString nonNormalized) {
		return ((HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().innerHTML(nonNormalized.getXMLText()))).innerHTML;
	}

	@Override
	public XMLString getNullValue() {
		return XMLString.EMPTY;
	}

}
