package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.workitem.web.client.dtos.ParameterDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.model.types.AttributeType;

/**
 * Boolean attribute type ({@code true} / {@code false})
 */
public class BooleanAttributeType extends AttributeType<Boolean> {

	/**
	 * Label provider
	 * 
	 * @see com.ibm.team.rtc.foundation.web.model.ILabelProvider#getLabel(java.lang.Object)
	 */
	static class BooleanLabelProvider extends DojoObject implements ILabelProvider<Boolean> {
		/** {@inheritDoc} */
		public ILabel getLabel(Boolean object) {
			return ( object.booleanValue() ? new Label("true") : new Label("false") ); //$NON-NLS-1$//$NON-NLS-2$
		}
	}

	/**
	 * Same shape as the item DTO, but with a boolean id, so a real true or false can be written
	 * without turning it into a string.
	 */
	private static class UIItemDTOBoolean extends ParameterDTO {
		/** Boolean value in place of the id of a {@link UIItemDTO} */
		@SuppressWarnings("hiding")
		public boolean id;
		public String label;
	}

	/**
	 * Binding
	 */
	/*package*/static class BooleanBinding extends LegacyModelBinding<Boolean> {
		/** {@inheritDoc} */
		public Boolean fromLegacy(Object value) {
			// Three inputs are accepted. The first is a DTO whose id is a script boolean. The
			// second is a DTO whose id is the string "true" or "false". The third is a bare script
			// boolean. Any other id throws. A value with no id that is not a boolean becomes
			// false.
			Object idBooleanValue= ((UIItemDTO)value).id;
			if(idBooleanValue != null) {
				// A boolean false id is non-null, so it reaches this typeof check rather than the
				// bare-value branch.
				if(typeof(((UIItemDTO)value).id) == "boolean") { //$NON-NLS-1$
					return ((UIItemDTOBoolean)value).id;
				}
				else {
					if(((UIItemDTO)value).id == "true" //$NON-NLS-1$
						|| ((UIItemDTO)value).id == "false") { //$NON-NLS-1$
						return ((UIItemDTO)value).id == "true"; //$NON-NLS-1$
					}
					else {
						throw new JavaScriptException("Boolean can be true or false. Cannot interpret unknown value: " + ((UIItemDTO) value).id); //$NON-NLS-1$
					}
				}
			}
			else {
				if(typeof(value) == "boolean") { //$NON-NLS-1$
					return ((java.lang.Boolean)value).booleanValue();
				}
				else {
					Console.debug("[Value Conversion]: could not interpret "+ value + " as a boolean. Returning as false."); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
			}
		}

		/**
		 * Returns the value of typeof expression of the specified expression.
		 * 
		 * @param o any object
		 * @return typeof
		 */
		@Inline("typeof ${o}") //$NON-NLS-1$
		public native String typeof(Object o);

		/** {@inheritDoc} */
		public Object toLegacy(Boolean value) {
			// The id holds the boolean itself and the label holds its text. For example, true
			// gives the id true and the label "true".
			UIItemDTOBoolean uiItemDTO = new UIItemDTOBoolean();
			uiItemDTO.id = value;
			uiItemDTO.label = String.valueOf(value);
			return uiItemDTO;
		}
	}

	/**
	 * Resolver
	 * 
	 * @see com.ibm.team.workitem.web.client.internal.ScriptValueResolver
	 */
	static class BooleanResolver extends ScriptValueResolver<Boolean> {
		/**
		 * @see com.ibm.team.workitem.web.client.internal.ScriptValueResolver#_resolve(Object, IList)
		 */
		@Override
		protected Boolean _resolve(Object value, IList<Boolean> values) {
			// String input is matched against "true" and "false". Everything else goes through the
			// script typeof check.
			return dojo.isString(value) ? _computeFromString((String) value) : _compute(value);
		}

		/**
		 * @see com.ibm.team.workitem.web.client.internal.ScriptValueResolver#_getNullValue()
		 */
		@Override
		protected Boolean _getNullValue() {
			// the unset value of a boolean is false
			return Boolean.FALSE;
		}

		/**
		 * Returns the value itself if it is a script boolean, otherwise null.
		 */
		@Inline("typeof ${value} == \"boolean\" ? ${value} : null") //$NON-NLS-1$
		private native boolean _compute(final Object value);

		/**
		 * @param value string value
		 * @return boolean value of the string
		 */
		private Boolean _computeFromString(final String value) {
			return (value == "true" ? Boolean.TRUE : ( value == "false" ? Boolean.FALSE : null) ).booleanValue(); //$NON-NLS-1$//$NON-NLS-2$
		}
	}

	/**
	 * @param pId
	 *            Boolean typeId
	 */
	public BooleanAttributeType(final String pId) {
		super(pId, new BooleanLabelProvider(), new BooleanResolver(), new BooleanBinding());
	}
}
