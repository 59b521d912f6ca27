/*
 * Defines the decimal attribute type, whose label provider and legacy binding share one
 * DecimalFormat limited to four fraction digits. Labels and the legacy DTO label go through that
 * format. The DTO id keeps the BigDecimal's full string representation, which is what fromLegacy
 * parses back.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.workitem.shared.common.BigDecimal;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.model.types.AttributeType;
import com.ibm.team.workitem.web.ui.internal.DecimalFormat;

/**
 * Decimals type 
 */
public class DecimalAttributeType extends AttributeType<BigDecimal> {

	public static final DecimalFormat FORMAT = new DecimalFormat(null).setMaximumFractionDigits(4);
	
	/**
	 * Formats a number into a string
	 * 
	 * @param value decimal value
	 * @return the formatted number
	 */
	public static String format(final BigDecimal value) {
		// A null value is logged as an error and yields an empty string instead of throwing.
		if(value == null) {
			Console.error("Attempted to format a null decimal into a string. Application logic error"); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		return FORMAT.format(value);
	}

	/**
	 * Label provider
	 * 
	 * @see com.ibm.team.rtc.foundation.web.model.ILabelProvider
	 */
	private static class DecimalLabelProvider extends DojoObject implements ILabelProvider<BigDecimal> {

		/** {@inheritDoc} */
		public ILabel getLabel(final BigDecimal pInput) {
			// A null decimal gets the empty label.
			return (pInput != null ? new Label(FORMAT.format(pInput)) : Label.EMPTY_LABEL );
		}
	}

	/**
	 * Resolver
	 * 
	 * @see com.ibm.team.workitem.web.client.internal.ScriptValueResolver
	 */
	private static class DecimalResolver extends ScriptValueResolver<BigDecimal> {

		/**
		 * @see com.ibm.team.workitem.web.client.internal.ScriptValueResolver#_resolve(Object, IList)
		 */
		@Override
		protected BigDecimal _resolve(final Object pValue, final IList<BigDecimal> pValues) {
			// Strings are parsed directly; other values that are not NaN are read as integers and
			// rebuilt from their string form; NaN yields null.
			return dojo.isString(pValue) ? new BigDecimal((String) pValue) :
									(!JSNumbers.isNaN(pValue) ? new BigDecimal(JSNumbers.toString(((Integer) pValue).intValue()))
									 : null);
		}

		/**
		 * @see com.ibm.team.workitem.web.client.internal.ScriptValueResolver#_getNullValue()
		 */
		@Override
		protected BigDecimal _getNullValue() {
			// An unset decimal resolves to zero.
			return new BigDecimal("0"); //$NON-NLS-1$
		}
	}

	/**
	 * Binding
	 */
	private static class DecimalBinding extends LegacyModelBinding<BigDecimal> {
		/** {@inheritDoc} */
		public BigDecimal fromLegacy(final Object value) {
			return new BigDecimal(((UIItemDTO)value).id);
		}

		/** {@inheritDoc} */
		public Object toLegacy(final BigDecimal pValue) {
			UIItemDTO uiItemDTO = new UIItemDTO();
			// The id carries the exact value and the label the formatted one, so a value with more
			// than four fraction digits keeps its precision through a round trip via fromLegacy.
			uiItemDTO.id = pValue.getStringRepresentation();
			uiItemDTO.label = DecimalAttributeType.format(pValue);
			return uiItemDTO;
		}
	}

	/**
	 * @param pId
	 *            Decimal typeId
	 */
	public DecimalAttributeType(final String pId) {
		super(pId, new DecimalLabelProvider(), new DecimalResolver(), new DecimalBinding());
	}
}
