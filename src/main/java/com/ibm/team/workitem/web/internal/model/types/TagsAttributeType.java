/*
 * Represents tags as a list of strings that legacy code stores as one formatted string. The
 * binding reads any string-shaped legacy value through the plain string binding and parses it with
 * TagsFormatter into a list. If no string can be read, it falls back to a list binding built over
 * that same string binding. Writing formats the list back into one string wrapped as a non-HTML
 * content DTO.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.ui.views.tags.TagsFormatter;
import com.ibm.team.workitem.web.model.types.AttributeType;

public class TagsAttributeType extends ListAttributeType<String>{

	public TagsAttributeType(String typeId, AttributeType<String> stringAttribtueType) {
		// No resolver is passed; labels come from the list label provider wrapped around the
		// element type's label provider.
		super(typeId, stringAttribtueType, new ListAttributeType.ListLabelProvider( stringAttribtueType.getLabelProvider()), null, new TagsBinding( stringAttribtueType.getLegacyModelBinding()));

	}

	static class TagsBinding extends ListAttributeType.ListBinding<String> {

		public TagsBinding(LegacyModelBinding<String> binding) {
			super(binding);
		}
		/**
		 * These fields are used instead of the binding passed to the constructor, so parsing and
		 * formatting always go through the plain string binding.
		 */
		private final StringAttributeType.StringBinding _stringBinding = new StringAttributeType.StringBinding();
		private final ListBinding<String> _listBinding = new ListBinding<String>(this._stringBinding);

		@Override
		public IList<String> fromLegacy(Object proxyValue) {
			String stringValue = this._stringBinding.getString( proxyValue);
			// A non-null result means the legacy value held text, which is split into tags.
			// Otherwise the value is handed to the element-wise list binding.
			if ( stringValue != null) {
				return (IList) new ArrayList( TagsFormatter.parse( stringValue));
			}else {
				return this._listBinding.fromLegacy( proxyValue);
			}
		}
		
		@Override
		public Object toLegacy(IList<String> modelValue) {
			// The list is formatted into a single tags string and then wrapped exactly like a
			// plain string attribute value.
			return this._stringBinding.toLegacy( TagsFormatter.format((String[])modelValue.toArray()));
		}
		
	}
}
