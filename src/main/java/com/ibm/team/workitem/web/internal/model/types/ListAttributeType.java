/*
 * Lifts any element attribute type to an attribute type over lists of that element. The list's
 * label provider and binding default to wrappers that call the element type's own provider and
 * binding for each entry, unless a subclass passes its own. The resolver is passed through with no
 * default. Labels are joined with commas, and the list binding reads and writes ListDTO objects.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.workitem.web.client.dtos.ListDTO;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.model.types.AttributeType;

public class ListAttributeType<T> extends AttributeType<IList<T>> {

	/**
	 * Element type, kept so callers can reach the per-element provider and binding through
	 * getBaseType.
	 */
	private final AttributeType<T> _baseType;
	
	static class ListLabelProvider<T> extends DojoObject implements ILabelProvider<IList<T>> {
		
		ILabelProvider<T> _baseLabelProvider;

		public ListLabelProvider(ILabelProvider<T> baseLabelProvider) {
			_baseLabelProvider = baseLabelProvider;
		}

		@Override
		public ILabel getLabel(IList<T> values) {
			String result = "";
			String seperator = ", ";
			String icon = null;
			
			for (T value : values) {
				ILabel label = _baseLabelProvider.getLabel(value);
				// Every entry is followed by the separator, including the last one, which is
				// trimmed below.
				result = result + label.getLabel() + seperator;
				icon = (icon == null) ? label.getIconUrl() : null;
			}
			
			// If the string ends with the separator, it is cut off. For example, labels A and B
			// build "A, B, " (length 6), the separator is found at index 4, and the result becomes
			// "A, B". An empty list stays the empty string.
			if (JSStrings.indexOf(result, seperator, result.length() -seperator.length()) != -1) {
				result = JSStrings.substring(result, 0, result.length()-seperator.length());
			}
			
			ILabel resultLabel = new Label(result);
			
			return resultLabel;
		}
	};

	static class ListBinding<T> extends LegacyModelBinding<IList<T>> {

		private final LegacyModelBinding<T> _binding;

		public ListBinding(LegacyModelBinding<T> binding) {
			_binding = binding;
		}
		
		@Override
		public IList<T> fromLegacy(Object proxyValue) {
			IList<T> list = new ArrayList<T>();
			ListDTO listDto = (ListDTO)proxyValue;
			Object[] listItems = listDto.items;
			// A missing items array gives an empty list, not null.
			if (listItems != null) {
				for (int i = 0; i < listItems.length; ++i) {
					list.add(_binding.fromLegacy(listItems[i]));
				}
			}
			return list;
		}

		@Override
		public Object toLegacy(IList<T> modelValue) {
			ListDTO dto = new ListDTO();
			dto.items = JSArrays.create();
			// Two parallel arrays are filled: items holds each converted element and content holds
			// its id from toLegacyId, at the same index.
			dto.content = (String[])JSArrays.create();
			for (T cur : modelValue) {
				JSArrays.push(dto.items, _binding.toLegacy(cur));
				JSArrays.push(dto.content, _binding.toLegacyId(cur), new String[0]);
			}
			return dto;
		}
	}
	
	@Overload
	public ListAttributeType(String typeId, AttributeType<T> baseType) {
		// Passes JSConstants.VOID for provider, resolver and binding, leaving the protected
		// constructor to build the default provider and binding from baseType.
		this(typeId, baseType, (ILabelProvider)JSConstants.VOID, (ScriptValueResolver)JSConstants.VOID, (LegacyModelBinding)JSConstants.VOID);
	}
	
	protected ListAttributeType(String typeId, AttributeType<T> baseType, ILabelProvider<IList<T>> labelProvider, ScriptValueResolver<IList<T>> valueResolver, LegacyModelBinding<IList<T>> listBinding) {
		// baseType is dereferenced here only when a default provider or binding has to be built.
		super(typeId, labelProvider != null ? labelProvider : (ILabelProvider<IList<T>>)new ListLabelProvider<T>(baseType.getLabelProvider()), 
				valueResolver, 
				(LegacyModelBinding)(listBinding != null ? listBinding : new ListBinding<T>(baseType.getLegacyModelBinding())));
		assert(baseType != null);
		_baseType = baseType;
	}
	
	public AttributeType<T> getBaseType() {
		return _baseType;
	}

	@Override
	public IList<T> copy(IList<T> value) {
		// Builds a new list object from the array of value's elements. Null is returned as null.
		return value != null ? new ArrayList<T>(value.toArray()) : null;
	}
}
