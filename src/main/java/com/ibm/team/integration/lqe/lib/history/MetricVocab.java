/*
 * Holds the RDF vocabulary for metric data: namespace strings, local names, full URIs built from
 * them, Jena properties for the dimension and qualifier terms, and two helpers that turn epoch
 * milliseconds into a "yyyy-MM-ddZ" day string in GMT and back. Each helper builds its own
 * formatter on every call, so no formatter state is shared between threads.
 */
package com.ibm.team.integration.lqe.lib.history;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Vocabulary for metric data.
 */
public class MetricVocab {
	/**
	 * Base of every *_URI and *_PROP constant below; the other namespaces stand alone and nothing
	 * here derives from them.
	 */
	public static final String NS = "http://galbenia.net/ns/lqe/metric#";
	public static final String FUNCTION_NS = "http://galbenia.net/ns/lqe/metrics/function/";
	public static final String GENSYM_NS = "http://galbenia.net/ns/lqe/metrics/gensym/";
	public static final String SUBCLASS_NS_PREFIX = "http://galbenia.net/ns/lqe/metrics/";
	public static final String SHAPES_NS_PREFIX = "http://galbenia.net/ns/lqe/metrics/shapes/";

	public static final String DIMENSION_LOCALNAME = "dimension";
	public static final String MEASUREMENT_LOCALNAME = "measurement";
	
	public static final String TEAM_AREA_LOCALNAME = "teamArea";
	public static final String PROJECT_AREA_LOCALNAME = "projectArea";
	public static final String ITERATION_LOCALNAME = "iteration";
	public static final String IN_DATE_LOCALNAME = "inDate";
	public static final String CONFIG_LOCALNAME = "configuration";
	
	public static final String METRIC_LOCALNAME = "Metric";
	public static final String DATE_LOCALNAME = "Date";


	/**
	 * Each URI is NS followed by the local name, so DIMENSION_URI is NS + "dimension".
	 */
	public static final String DIMENSION_URI = NS + DIMENSION_LOCALNAME;
	public static final String MEASUREMENT_URI = NS + MEASUREMENT_LOCALNAME;
	
	public static final String PROJECT_AREA_URI = NS + PROJECT_AREA_LOCALNAME;
	public static final String TEAM_AREA_URI = NS + TEAM_AREA_LOCALNAME;
	public static final String ITERATION_URI = NS + ITERATION_LOCALNAME;
	public static final String IN_DATE_URI = NS + IN_DATE_LOCALNAME;
	public static final String CONFIG_URI = NS + CONFIG_LOCALNAME;

	public static final String METRIC_URI = NS + METRIC_LOCALNAME;
	public static final String DATE_URI = NS + DATE_LOCALNAME;

	/**
	 * These properties denote the same URIs as the matching *_URI strings; METRIC_URI and DATE_URI
	 * have no Property constant.
	 */
	static public final Property DIMENSION_PROP =
		ResourceFactory.createProperty(NS, DIMENSION_LOCALNAME);
	static public final Property MEASUREMENT_PROP =
		ResourceFactory.createProperty(NS, MEASUREMENT_LOCALNAME);

	static public final Property PROJECT_AREA_PROP =
		ResourceFactory.createProperty(NS, PROJECT_AREA_LOCALNAME);	
	static public final Property TEAM_AREA_PROP =
		ResourceFactory.createProperty(NS, TEAM_AREA_LOCALNAME);	
	static public final Property ITERATION_PROP =
		ResourceFactory.createProperty(NS, ITERATION_LOCALNAME);	
	static public final Property IN_DATE_PROP =
		ResourceFactory.createProperty(NS, IN_DATE_LOCALNAME);	
	static public final Property CONFIG_PROP =
		ResourceFactory.createProperty(NS, CONFIG_LOCALNAME);	
	
	
	/**
	 * Formats a long (epoch in milliseconds) to a yyyy-MM-dd date string with a GMT zone offset
	 * @param timeInMillis epoch in milliseconds
	 * @return yyyy-MM-ddZ date string
	 */
	public static String formatDate(long timeInMillis) {
	    // A fresh formatter per call, because SimpleDateFormat keeps mutable state and is not
	    // thread-safe.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddZ");
		
		// GMT fixes the day boundary and makes Z print "+0000", so 0 becomes "1970-01-01+0000"
		// whatever the JVM's default zone is.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	    return sdf.format(timeInMillis);
	}
	
	/**
	 * Same pattern as formatDate, so its output parses back to the start of that GMT day.
	 */
	private static final String ISO_DATE_TEMPLATE = "yyyy-MM-ddZ";

	/**
	 * Parse the date, and return epoch
	 * 
	 * If dateTimeStr is null or empty, then the method will return -1.
	 * 
	 * @param dateTimeStr
	 * @return long
	 * @throws ParseException
	 */
	public static long parse(String dateTimeStr) throws ParseException {
		// Null and empty input skip parsing and yield -1; any other text that does not match the
		// pattern raises ParseException.
		if (dateTimeStr != null && !dateTimeStr.isEmpty()) {
			// Only the part after the last '/' holds the date.
			int i = dateTimeStr.lastIndexOf("/");			
			// For ".../1970-01-01+0000" the last '/' is cut off, leaving "1970-01-01+0000", which
			// parses to 0.
			String str = (i == -1) ? dateTimeStr : dateTimeStr.substring(i+1);
		    
			SimpleDateFormat sdf = new SimpleDateFormat(ISO_DATE_TEMPLATE);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		    Date date = sdf.parse(str);
 
		    return date.getTime(); 	
		} else {
			return -1;	// Indeterminate date
		}
	}


}
