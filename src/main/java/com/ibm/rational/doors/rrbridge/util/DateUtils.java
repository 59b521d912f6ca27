package com.ibm.rational.doors.rrbridge.util;

import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Reads the dates the bridge is given: the modified-since parameter of its requests and the
 * values of date and date-time attributes, in the lexical forms of XML Schema's date and
 * dateTime (<code>2010-08-20</code>, <code>2010-08-20T19:18:16.100Z</code>).
 */
public class DateUtils {

    private static final DatatypeFactory FACTORY;
    static {
        try {
            FACTORY = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private DateUtils() {
        // static methods only
    }

    /**
     * @param text a date or date-time; one without a time zone is read in the local one
     * @return the time it names, or null when the text is null, empty or no such date
     */
    public static Date parseDate(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return FACTORY.newXMLGregorianCalendar(text.trim()).toGregorianCalendar().getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
