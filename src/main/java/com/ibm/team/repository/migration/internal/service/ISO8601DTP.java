package com.ibm.team.repository.migration.internal.service;

import com.ibm.juno.core.ClassMeta;
import com.ibm.juno.core.filters.DateFilter;
import com.ibm.juno.core.parser.ParseException;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;

/**
 * A filter for converting ISO8601 time to/from Date objects.
 */
public class ISO8601DTP extends DateFilter {
	
	/**
	 * The "Z" pattern gives the offset in the JVM default zone in compact form, for example
	 * "+0530" or "-0800".
	 */
	private SimpleDateFormat tzFormat = new SimpleDateFormat("Z");

	public ISO8601DTP() {
	    // The base pattern stops at milliseconds and carries no zone; filter() appends the zone
	    // afterwards.
	    super("yyyy-MM-dd'T'HH:mm:ss.SSS");
	}
	
	public Date unfilter(String o, ClassMeta<?> hint) throws ParseException {
		try {
			// Accepts xsd:dateTime text, with or without a zone designator.
			return DatatypeConverter.parseDateTime(o).getTime();
		} catch (Exception e) {
			throw new ParseException(e);
		}
	}

	/** {@inheritDoc} */
	@Override /* PojoFilter */
	public String filter(Date o) {
		// generate the date according to the default format
		String s = super.filter(o);

		// add time zone information
		String tz = tzFormat.format(o);
		
		// we need to add this as a separate component because the timezone offset does
		// not follow ISO8601 standard
		if (tz.equals("+0000")) {
			return s + "Z";
		}
		else {
			// Inserts the colon ISO 8601 expects, so "-0800" becomes "-08:00".
			return s + tz.substring(0,3) + ':' + tz.substring(3);
		}
	}
}
