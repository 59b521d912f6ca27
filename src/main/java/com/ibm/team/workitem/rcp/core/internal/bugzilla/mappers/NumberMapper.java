package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.ULocale;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeTypeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.ValueMapping;

import java.math.BigDecimal;
import java.text.ParsePosition;

/**
 * Attribute mapper the copies a numerical field from the source to the target work item.
 */
public class NumberMapper extends SimpleMapper {

	/**
	 * Constructs a number mapper that maps one source attribute to a target.
	 * @param attributeMapping The attribute mapping that defines the source and target mapping.
	 * @param attributeTypeMapping The attribute type mapping that defines mapping options for the target.
	 */
	public NumberMapper(AttributeMapping attributeMapping, AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}

	@Override
	protected Object findValue(String valueId) {
		// Empty or unparseable input becomes a zero of the attribute's type, never null.
		if (valueId == null || valueId.length() == 0)
			return getNullValue();
		Number value = parseNumber(valueId);
		if (value == null)
			return getNullValue();
		// "long" gives Long, "decimal" gives BigDecimal, and any other type is narrowed to Integer
		// with intValue().
		if ("long".equals(getAttribute().getAttributeType())) //$NON-NLS-1$
			return Long.valueOf(value.longValue());
		if ("decimal".equals(getAttribute().getAttributeType())) //$NON-NLS-1$
			return new BigDecimal(value.toString());
		return Integer.valueOf(value.intValue());
	}

	private Number getNullValue() {
		if ("long".equals(getAttribute().getAttributeType())) //$NON-NLS-1$
			return Long.valueOf(0);
		if ("decimal".equals(getAttribute().getAttributeType())) //$NON-NLS-1$
			return BigDecimal.ZERO;
		return Integer.valueOf(0);
	}

	/**
	 * Parses the text value as a number, and returns the number. If a number can't be parsed, null is returned.
	 * @param valueId The text value to parse.
	 * @return The number that is represented in the text value.
	 */
	protected Number parseNumber(String valueId) {
		// BigDecimal parsing keeps every digit exact until the value is narrowed to the target
		// type.
		NumberFormat format = DecimalFormat.getNumberInstance();
		if (format instanceof DecimalFormat)
			((DecimalFormat) format).setParseBigDecimal(true);
		ParsePosition position = new ParsePosition(0);
		Number value = format.parse(valueId, position);
		// When the default locale is not US, the US format is also tried, and the one that
		// consumed more characters wins. Ties go to the default locale. In a German locale,
		// "1,234.5" stops at "." (1.234, index 5), while US reads all 7 characters (1234.5).
		if (ULocale.US.equals(ULocale.getDefault()))
			return value;
		NumberFormat usFormat = NumberFormat.getNumberInstance(ULocale.US);
		if (usFormat instanceof DecimalFormat)
			((DecimalFormat) usFormat).setParseBigDecimal(true);
		ParsePosition usPosition = new ParsePosition(0);
		Number usValue = usFormat.parse(valueId, usPosition);
		if (position.getIndex() >= usPosition.getIndex())
			return value;
		else
			return usValue;
	}

	@Override
	protected boolean isAccurate(ValueMapping valueMapping, String valueId) {
		// An inaccurate value mapping always makes the result inaccurate. Empty input counts as
		// accurate because it maps to zero.
		if (valueMapping != null && !valueMapping.isAccurate())
			return false;
		if (valueId == null || valueId.length() == 0)
			return true;
		return parsesAccurately(valueId);
	}

	/**
	 * Accurate only if the default or the US format consumes the whole string. Trailing text such
	 * as "12abc" is reported.
	 */
	private boolean parsesAccurately(String valueId) {
		NumberFormat format = NumberFormat.getNumberInstance();
		ParsePosition position = new ParsePosition(0);
		format.parse(valueId, position);
		if (position.getIndex() == valueId.length())
			return true;
		if (ULocale.US.equals(ULocale.getDefault()))
			return false;
		NumberFormat usFormat = NumberFormat.getNumberInstance(ULocale.US);
		ParsePosition usPosition = new ParsePosition(0);
		usFormat.parse(valueId, usPosition);
		if (usPosition.getIndex() == valueId.length())
			return true;
		return false;
	}

}
