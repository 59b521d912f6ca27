/*
 * Base for one-argument SPARQL functions that read an xsd:dateTime and inspect it as a Calendar in
 * GMT. fromNode rejects other values, and fromXml converts the XML instant. fieldToInt returns one
 * Calendar field as an integer node.
 */
package com.ibm.team.jis.lqe.history.functions;

import com.hp.hpl.jena.sparql.expr.ExprEvalException;
import com.hp.hpl.jena.sparql.expr.NodeValue;
import com.hp.hpl.jena.sparql.function.FunctionBase1;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.XMLGregorianCalendar;

abstract class CalendarConverter extends FunctionBase1 {
	
	protected CalendarConverter() {}

	/**
	 * Read in GMT, so 10:30 at +02:00 gives 8 for HOUR_OF_DAY. Calendar.MONTH is zero-based, so
	 * January gives 0.
	 */
	protected NodeValue fieldToInt(NodeValue v, int field) {
		Calendar utc = fromNode(v);
		return NodeValue.makeInteger(utc.get(field));
	}

	
	protected Calendar fromNode(NodeValue v) {
		// An ExprEvalException makes the function call an evaluation error rather than returning a
		// value.
		if (!v.isDateTime()) {
			throw new ExprEvalException(Messages.getServerString("CalendarConverter.funcerror"));
		}

		return fromXml(v.getDateTime());
	}
	
	protected Calendar fromXml(XMLGregorianCalendar xml) {
		GregorianCalendar gc = xml.toGregorianCalendar();
		Calendar cal = Calendar.getInstance();
        // Only the instant is copied, and switching the zone to GMT keeps that instant and
        // recomputes the fields on the next get.
        cal.setTimeInMillis(gc.getTimeInMillis());
        // forces the calendar fields to be computed before the time zone change
        cal.get(Calendar.ZONE_OFFSET);
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        return cal;
		
	}
}
