/*
 * Converts query results into streamed HTTP response bodies in several formats.
 * doTransformationRaw copies an upstream response through as-is. doTransformationStAX installs a
 * ContentProducer that later calls runStAXTransformation, which picks a StAX writer by the
 * targetDataService string. Each writer wraps the caller's OutputStream in a Writer, emits XML
 * events row by row and flushes after every row, so output is produced only when the entity is
 * written, not when the transform method returns. Values are localized through one
 * TypeFormatsForLocale per call, passed down to getLocalizedValueForType; the HTML table writer
 * first reads all rows into memory to estimate column widths.
 */
package com.ibm.team.integration.reporting.data.utils;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.exceptions.InvalidEndpointException;
import com.ibm.team.integration.reporting.model.utils.DayOfWeekFormat;
import com.ibm.team.integration.reporting.model.utils.MonthOfYearFormat;
import com.ibm.team.integration.reporting.model.utils.QuarterOfYearFormat;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.Namespace;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.log4j.Logger;
import org.owasp.html.Sanitizers;

public class DataServiceUtil
{

	/**
	 * Selects element naming and HTML handling in runStAXTransformation4ReportableRD;
	 * runStAXTransformation maps each REPORTABLE_REST_DATA_SERVICE* string to one constant.
	 */
	public enum RestTargetApp {Excel, RPE, Other};
	
/**
 * This function will return the last name which is a final relative path of 
   the url, next to the final slash. 
 * @param userUri
 * @return
 */
	public static String getUserName(String userUri){
		// userName keeps the unstripped input, so it is returned whenever no usable slash is
		// found: "abc/" is stripped to "abc", has no slash and comes back as "abc/"; a null
		// argument throws NullPointerException.
		String userName = userUri;
		if(userUri.endsWith("/"))
			userUri = userUri.substring(0, userUri.length() - 1);
		
		// A slash at index 0 does not count, so "/jdoe" is returned whole, while "/users/jdoe/" is
		// stripped to "/users/jdoe", finds the slash at index 6 and yields "jdoe".
		int lastSegmentIndex = userUri.lastIndexOf('/');
		if( lastSegmentIndex > 0 )
			userName = userUri.substring(lastSegmentIndex+1); 
		return userName;	
	}

	private static Logger logger = Logger.getLogger(DataServiceUtil.class.getName());

	/**
	 * Relays an upstream response: status and headers are copied at once, while the body is
	 * re-streamed later through a ContentProducer in the charset named by the upstream content
	 * type.
	 */
	public static void doTransformationRaw(HttpRequest httpRequest, HttpResponse httpResponse, HttpResponse queryResultResponse) throws InvalidEndpointException, IOException {
			
		logger.trace("Enter doTransformationRaw");
		// Status line and every header, including the upstream Content-Type, are copied before the
		// content type is checked, so they are already set even when the check below throws.
		httpResponse.setStatusLine(queryResultResponse.getStatusLine());
		httpResponse.setHeaders(queryResultResponse.getAllHeaders());
		
		String conType = HttpUtil.getContentType(queryResultResponse);
		// A missing content type is rejected with InvalidEndpointException before any entity is
		// installed on httpResponse.
		if (conType == null)
		{
			InvalidEndpointException ie = new InvalidEndpointException("DataServiceUtil_Unexpected_response_contentType");
			logger.warn(ie.getMessage());
			throw ie;
		}

		String charset;
		try {
			// Takes the text after the first '=' of the second ';' segment, e.g. "text/xml;
			// charset=UTF-16" yields "UTF-16"; a type with no parameters throws
			// ArrayIndexOutOfBoundsException and falls back to UTF-8. No trimming is applied to
			// the result.
			charset = conType.split(";")[1].split("=")[1];
		} catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
			charset = "UTF-8";
		}
		// Copied into a final local so the anonymous ContentProducer can capture it.
		final String final_charset = charset;

		logger.trace("doTransformationRaw obtained charset: "+final_charset);
		
		// The stream is taken now but read only when the entity is written; writeTo closes it, so
		// the first write consumes it.
		final InputStream is = queryResultResponse.getEntity().getContent();
		ContentProducer cp = new ContentProducer() {
			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				logger.trace("doTransformationRaw enter ContentProducer write");

				try{
				
				      // Now read contents of the response and write to outstream on client
				      Writer writer = new OutputStreamWriter(outstream, final_charset);
				      // Reader and writer use the same charset, so text is re-encoded in the
				      // encoding it arrived in.
				      InputStreamReader reader = new InputStreamReader(is, final_charset);
				      BufferedReader in = new BufferedReader(reader);

				      String inputLine;
				      // readLine drops line terminators and none are written back, so the relayed
				      // text has its line breaks removed.
				      while ((inputLine = in.readLine()) != null){
				        logger.trace("doTransformationRaw read a line "+inputLine);
				        writer.write(inputLine);
				        // Flush each line so data is not accumulated until the stream is closed
				        writer.flush();
				      }
				}finally{
					// The upstream stream is closed even if decoding or writing fails; the Writer
					// is only flushed, never closed, leaving outstream to its owner.
					if (is != null) {
						is.close();
						logger.trace(SGSMessages.getString("HTTPCLient_CloseIS"));
				    }
				}
			}
		};
		// EntityTemplate calls writeTo when the body is sent, so the copy runs after this method
		// has returned.
		HttpEntity entity = new EntityTemplate(cp);
		httpResponse.setEntity(entity);
	}
		
	/**
	 * Reformats the repsonse from the query result, and performs a transformation
	 * @param httpRequest
	 * @param httpResponse
	 * @param queryResults
	 * @param query
	 * @param targetDataService
	 * @throws IOException
	 * @throws InvalidEndpointException
	 */
	public static void doTransformationStAX(HttpRequest httpRequest, HttpResponse httpResponse, 
			IQueryResults queryResults, QueryBean query, String targetDataService) throws IOException, InvalidEndpointException
	{
		logger.debug(SGSMessages.getString(SGSMessages.RestDataService_startStAXTransformation, new String[]{targetDataService}));
		
		String charset = queryResults.getResultsCharSet();
		logger.debug(SGSMessages.getString(SGSMessages.RestDataService_transformation_charset, new String[]{charset}));

		// The header is added, not set, and names the charset reported by the results, the same
		// one the producer later encodes with.
		httpResponse.addHeader("Content-Type", "application/xml; charset="+charset);
		// Only builds the producer; the transformation runs when the entity is written, and its
		// failures are reported inside runStAXTransformation.
		ContentProducer cp = getStAXContentProducer(httpRequest, httpResponse, queryResults, charset, query, targetDataService);

		HttpEntity entity = new EntityTemplate(cp);
		httpResponse.setEntity(entity);

	}

	/**
	 * This method changes the content-type of the original header and copies the other headers. 
	 * @param headers
	 * @param charset
	 * @param httpResponse
	 */
	public static void addHeaders(Header[] headers, String charset, HttpResponse httpResponse){
		// Every Content-Type header is replaced by an XML one with the given charset, so
		// duplicates stay duplicated; all other headers are copied in order.
		for(Header header : headers){
			String name = header.getName();
			if("Content-Type".equals(name)){
				httpResponse.addHeader("Content-Type", "application/xml; charset="+charset);
			}else
				httpResponse.addHeader(header);
		}
	}
	
	/**
	 * Transforms data from the queryResults and copies it to the provided OutputStream
	 * The OutputStream should never be closed by this method.
	 * @param queryResults
	 * @param outstream
	 * @param charset
	 * @param query
	 * @param targetApp
	 * @throws XMLStreamException 
	 */
	public static void runStAXTransformation4ReportableRD(final IQueryResults queryResults, OutputStream outstream, 
			String charset, QueryBean query, RestTargetApp targetApp) throws XMLStreamException, IOException
	{
		logger.trace(SGSMessages.getString(SGSMessages.RestDataService_runStAXTransformation, new String[]{"REPORTABLE_REST_DATA_SERVICE"}));
		
		// The locale comes from the servlet request bound to the current thread, so this must run
		// where ServletThreadContext.getCurrent() yields that request.
		final Locale locale = ServletThreadContext.getCurrent().getServletRequest().getLocale();

		// Formats are built once here and reused for every cell of every row.
		final TypeFormatsForLocale typeFormats = new TypeFormatsForLocale(locale);
		
		int queryIndex = query.getIndex();
		
		// The Writer is flushed but never closed here; outstream stays open for the caller, as the
		// method contract requires.
		Writer writer = new OutputStreamWriter(outstream, charset);

		XMLEventWriter ewXML = null;
		XMLOutputFactory outputFactory = null;
		XMLEventFactory efXML = null;

		// create an XMLOutputFactory and an XMLEventFactory
		outputFactory = XMLOutputFactory.newInstance();

		// create an XMLEventWriter which wraps the response writer
		ewXML = outputFactory.createXMLEventWriter(writer);
		efXML = XMLEventFactory.newInstance();
		List<VariableBean> variables = query.getDataTypes();
		
		int count = 0;

		// The XML declaration names the same charset the Writer encodes with.
		ewXML.add(efXML.createStartDocument(charset));

		// Default namespace and schemaLocation both derive from the query index, so the document
		// refers to that query's dataservice namespace and xsd.
		Namespace ns = efXML.createNamespace(getDataServiceNameSpace(queryIndex));
		Namespace msi_ns = efXML.createNamespace("xs",
				"http://www.w3.org/2001/XMLSchema-instance");
		LinkedList<Namespace> ll = new LinkedList<Namespace>();
		ll.add(ns);
		ll.add(msi_ns);

		// Build schemaLocation attribute with namespace and xsd location.
		Attribute schemaLocAttribute = efXML
				.createAttribute("xs:schemaLocation",
						getDataServiceNameSpace(queryIndex) + " "
								+ getDataServiceXSDLocation(queryIndex));
		LinkedList<Attribute> al = new LinkedList<Attribute>();
		al.add(schemaLocAttribute);

		// write start element
		ewXML.add(efXML.createStartElement("", null, "results", al.iterator(),
				ll.iterator()));
		
		// For RestTargetApp.Excel one extra row precedes the data, holding "x" in every column
		// under the same element names the data rows use.
		if (targetApp == RestTargetApp.Excel) {
			// write one placeholder result row
			String fakeData = "x";
			ewXML.add(efXML.createStartElement("", null, "result"));
			int varNum = 0;
			for (VariableBean variable : variables) {
				varNum++;
				String varName = variable.getName();
				// A two-digit position prefix is added to the name: the 3rd variable "owner"
				// becomes "a03owner", the 12th "size" becomes "a12size", and the 100th gets a
				// three-digit "a100" prefix.
				String excelVarName = (varNum<10 ? "a0" : "a") + Integer.toString(varNum) + varName;
				ewXML.add(efXML.createStartElement("", null, excelVarName));
				ewXML.add(efXML.createCharacters(fakeData));
				ewXML.add(efXML.createEndElement("", null, excelVarName));
			}
			ewXML.add(efXML.createEndElement("", null, "result"));
		}

		logger.trace("runStAXTransformation finish initialization.");

		Iterator<IQueryResults.QueryResultsEntry> iter = queryResults.iterator();
		// A null iterator is treated as no rows, giving an empty results element apart from any
		// Excel placeholder row.
		while (iter != null && iter.hasNext()) {
			IQueryResults.QueryResultsEntry result = iter.next();
			ewXML.add(efXML.createStartElement("", null, "result"));
			
			int varNum = 0;
			for (VariableBean variable : variables) {
				varNum++;
				String varName = variable.getName();
				String varType = variable.getType();
				// A key missing from the row gives null, which the localizer passes through and
				// which is written as empty text.
				String value = result.get(varName);
				boolean isNumeric = XSDTypeMap.isNumericType(varType);
				// Columns whose name ends in "_dbid" in any case keep their raw value: no
				// localization and no HTML decoding.
				if (!isDwIdField(varName)) {
					value = getLocalizedValueForType(varType, value, locale, typeFormats);
					// HTML decoding applies only to types ending in "string" and only for Excel
					// and RPE, and it runs after localization.
					if ((targetApp == RestTargetApp.Excel || targetApp == RestTargetApp.RPE) && varType.endsWith("string")) {
						value = Utils.decodeForHTML(value);
					}
				}
				
				// The same prefixed name as the placeholder row is used for Excel; other targets
				// use the plain variable name.
				String excelVarName = (varNum<10 ? "a0" : "a") + Integer.toString(varNum) + varName;
				ewXML.add(efXML.createStartElement("", null, targetApp == RestTargetApp.Excel ? excelVarName : varName));
				String xmlString = (value!=null ? value : "");

				// Numeric columns never enter the HTML branches, even if their text looks like
				// markup.
				if (!isNumeric && HTMLDetector.isHTMLText(xmlString)) {
					if (targetApp == RestTargetApp.Excel) {
						// Tags are stripped for Excel and the remaining text is written as escaped
						// characters.
						xmlString = HTMLDetector.stripHTMLTags(xmlString);
						ewXML.add(efXML.createCharacters(xmlString));
						
					} else if (targetApp == RestTargetApp.RPE) {
						// Line breaks are removed before sanitizing, so the written markup has
						// none.
						xmlString = xmlString.replaceAll("\n", "");
						xmlString = xmlString.replaceAll("\r", "");
						// Close the pending start tag, then write the sanitized HTML directly to the writer
						ewXML.add(efXML.createCharacters(""));
						// writer.write bypasses ewXML, so the markup is not escaped and its
						// position between the start and end tags depends on ewXML having already
						// written everything before it.
						String sanitized = Sanitizers.FORMATTING
								.and(Sanitizers.BLOCKS).and(Sanitizers.IMAGES)
								.and(Sanitizers.LINKS).sanitize(xmlString);
						// If the policy leaves nothing, e.g. text made only of disallowed tags,
						// Utils.getSafeHTMLStr of the unsanitized text is written instead.
						if (sanitized.isEmpty())
							sanitized = Utils.getSafeHTMLStr(xmlString);
						writer.write(sanitized);
						
					} else {
						// Other targets keep HTML as a CDATA section, so the markup travels as
						// unescaped text.
						ewXML.add(efXML.createCData(xmlString));
					}
				} else {
					ewXML.add(efXML.createCharacters(xmlString));
				}
				ewXML.add(efXML.createEndElement("", null, targetApp == RestTargetApp.Excel ? excelVarName : varName));
			}
			ewXML.add(efXML.createEndElement("", null, "result"));

			// count only grows while debug logging is on, so the total logged below is meaningful
			// only then.
			if (logger.isDebugEnabled())
				count++;
			// Flush per row so data is not accumulated until the stream is closed.
			writer.flush();
		}
		// write end element
		ewXML.add(efXML.createEndElement("", null, "results"));
		// The tally counts data rows only; the Excel placeholder row is not included.
		logger.debug("doTransformationSTAX: Processed " + count
				+ " result entries");
		
		// Flush pushes the closing results tag out; closing a StAX event writer does not close the
		// underlying output, so outstream stays open.
		ewXML.flush();
		ewXML.close();
	}
	
	/**
	 * One formatter per supported type for a locale, fetched from XSDTypeMap; a transform builds
	 * one instance per call so each cell reuses the same formatters.
	 */
	public static class TypeFormatsForLocale {
		DateFormat dateFormat;
		DateFormat dateTimeFormat;
		DateFormat timeFormat;
		NumberFormat integerFormat;
		NumberFormat decimalFormat;
		NumberFormat percentageFormat;
		NumberFormat currencyFormat;
		
		MonthOfYearFormat monthOfYearFormat;
		DayOfWeekFormat dayOfWeekFormat;
		QuarterOfYearFormat quarterOfYearFormat;;

		public TypeFormatsForLocale(Locale locale) {
			// Each cast assumes XSDTypeMap returns that subclass for the key; any other type fails
			// with ClassCastException while the object is built.
			dateFormat = (DateFormat)XSDTypeMap.getFormatForType("date", locale);
			dateTimeFormat = (DateFormat)XSDTypeMap.getFormatForType("dateTime", locale);
			timeFormat = (DateFormat)XSDTypeMap.getFormatForType("time", locale);
			
			// Integer values go through NumberFormatterExcludeIgnoreValue wrapped around the
			// locale's integer format; the other formats are used as XSDTypeMap returns them.
			integerFormat = new NumberFormatterExcludeIgnoreValue((NumberFormat)XSDTypeMap.getFormatForType("integer", locale)); 
			decimalFormat = (NumberFormat)XSDTypeMap.getFormatForType("decimal", locale);
			percentageFormat = (NumberFormat)XSDTypeMap.getFormatForType("percentage", locale);
			currencyFormat = (NumberFormat)XSDTypeMap.getFormatForType("currency", locale);

			monthOfYearFormat = (MonthOfYearFormat)XSDTypeMap.getFormatForType("monthOfYear", locale);
			dayOfWeekFormat = (DayOfWeekFormat)XSDTypeMap.getFormatForType("dayOfWeek", locale);
			quarterOfYearFormat = (QuarterOfYearFormat)XSDTypeMap.getFormatForType("quarterOfYear", locale);
		}
	}

	/**
	 * Suffix-matches the XSD type to pick a formatter from typeFormats, parses the value in XSD
	 * lexical form and returns the formatted text, or the input unchanged.
	 */
	public static String getLocalizedValueForType(String varType, String value, Locale locale, TypeFormatsForLocale typeFormats) {
		// A null type, null value or empty value is returned as is.
		if ((varType == null) || (value == null) || (value.isEmpty()))
			return value;
		String localizedValue = value;
		try {
			// Suffix tests run in order and the first match wins; "dateTime" ends in capital
			// "Time", so it misses the "time" test and reaches its own branch, while "xs:time"
			// uses timeFormat.
			if (varType.endsWith("date")) {
				// The three date branches parse with DatatypeConverter.parseDateTime, so the value
				// must be in XSD date or time lexical form.
				localizedValue = typeFormats.dateFormat.format(DatatypeConverter.parseDateTime(value).getTime());
			} else if (varType.endsWith("dateTime")) {
				localizedValue = typeFormats.dateTimeFormat.format(DatatypeConverter.parseDateTime(value).getTime());
			} else if (varType.endsWith("time")) {
				localizedValue = typeFormats.timeFormat.format(DatatypeConverter.parseDateTime(value).getTime());
			} else if (   varType.endsWith("integer") || varType.endsWith("int") 
					   || varType.endsWith("Int") || varType.endsWith("Integer") 
					   || varType.endsWith("hort") || varType.endsWith("yte") || varType.endsWith("ong")) {
				// Integers are parsed as BigDecimal, so text such as "42.0" still parses; the
				// integer format decides how it is shown.
				localizedValue = typeFormats.integerFormat.format(DatatypeConverter.parseDecimal(value));
			} else if (varType.endsWith("decimal") || varType.endsWith("float") || varType.endsWith("double")) {
				localizedValue = typeFormats.decimalFormat.format(DatatypeConverter.parseDecimal(value));
			} else if (varType.endsWith("percentage")) {
				localizedValue = typeFormats.percentageFormat.format(DatatypeConverter.parseDecimal(value));
			} else if (varType.endsWith("currency")) {
				localizedValue = typeFormats.currencyFormat.format(DatatypeConverter.parseDecimal(value));
				
			} else if (varType.endsWith("monthOfYear")) {
				// Month, day and quarter values must be plain integers such as "3"; each is passed
				// to its matching custom format.
				localizedValue = typeFormats.monthOfYearFormat.format(DatatypeConverter.parseInt(value));
			} else if (varType.endsWith("dayOfWeek")) {
				localizedValue = typeFormats.dayOfWeekFormat.format(DatatypeConverter.parseInt(value));
			} else if (varType.endsWith("quarterOfYear")) {
				localizedValue = typeFormats.quarterOfYearFormat.format(DatatypeConverter.parseInt(value));
			}					
		} catch (Exception e) {
			logger.debug("Localized Value "+value+"cannot be converted for type "+varType);
			// Don't replace the value with a localized value
		}
		return localizedValue;
	}
	
	/**
	 * Compares the part after the last ':' with "shortid", ignoring case: "rtc:ShortId" and
	 * "shortId" match, null does not.
	 */
	private static boolean isShortIdField(String metamodelId) {
		if (metamodelId != null) {
			metamodelId = metamodelId.toLowerCase();
			int i = metamodelId.lastIndexOf(':');
			if (i != -1)
				metamodelId = metamodelId.substring(i+1);
			if (metamodelId.equals("shortid"))
				return true;
		}
		return false;
	}

	/**
	 * True for names ending in "_dbid" in any case, e.g. "Owner_DBID"; null gives false.
	 */
	private static boolean isDwIdField(String fieldname) {
		if (fieldname != null) {
			fieldname = fieldname.toLowerCase();
			if (fieldname.endsWith("_dbid")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts every column of the row into a JSON object, including columns outside the query's
	 * variable list, then HTML-encodes the text for use as the data-values attribute.
	 */
	private static String encodeRowValues(IQueryResults.QueryResultsEntry resultEntry) {
		JSONObject jsonObject = new JSONObject();
		
		for (Map.Entry<String, String> entry : resultEntry.entrySet()) {
			jsonObject.put(entry.getKey(), entry.getValue());
		}
		
		return Utils.encodeForHTML(jsonObject.toString(false));
	}
	
	/**
	 * Must be called while a start element is still open, since StAX attributes attach to the
	 * pending start tag; a varName with no entry in colPercentWidths fails with
	 * NullPointerException.
	 */
	private static void addWidth(XMLEventWriter ewXML, XMLEventFactory efXML, Map<String, ColumnWidthSpec> colPercentWidths, String varName) throws XMLStreamException {
		ColumnWidthSpec spec = colPercentWidths.get(varName);		
		ewXML.add(efXML.createAttribute("style", spec.getStyleValue()));
		ewXML.add(efXML.createAttribute("data-varname", varName));
	}
	
	/**
	 * A column's share of the summed average widths plus a minimum width chosen from a table by
	 * average character count.
	 */
	static class ColumnWidthSpec {
		public double widthPercent;
		public long minWidth;
		
		public ColumnWidthSpec(double avgCharCount, double totalCharCount) {
			// E.g. an average of 12 characters out of a total of 48 gives 25.0 percent.
			widthPercent = (avgCharCount/totalCharCount)*100.0;
			// Rows are scanned in order and the first whose bound is at least the average wins: an
			// average of 12 skips {10,15} and takes 30, while 55 passes every bound and reaches
			// the -1 row, getting 100.
			for (long[] items : minWidthsByMaxCharCount) {
				double maxCharCount = items[0];
				if ( (maxCharCount == -1.0) || (avgCharCount <= maxCharCount) ) {
					minWidth = items[1];
					break;
				}
			}
		}
		
		public String getStyleValue() {
			return "";
		}
		
		// pairs of {maximum average char count, minimum width}; -1 matches any count
		private static long[][] minWidthsByMaxCharCount = {
			{10, 15}, 
			{20, 30}, 
			{30, 60}, 
			{40, 80}, 
			{50, 90}, 
			{-1,100} 
		};	
		
		private static DecimalFormat df = new DecimalFormat("#.##");
	}
		
	/**
	 * Transforms data from the queryResults and copies it to the provided OutputStream
	 * The OutputStream should never be closed by this method.
	 * @param queryResults
	 * @param outstream
	 * @param charset
	 * @param query
	 * @param locale
	 * @throws XMLStreamException
	 */
	public static void runStAXTransformation4HTMLTable(final IQueryResults queryResults, OutputStream outstream, 
			String charset, QueryBean query, Locale locale) throws XMLStreamException, IOException
	{
		logger.trace(SGSMessages.getString(SGSMessages.RestDataService_runStAXTransformation, new String[]{"COGNOS_DATA_SERVICE"}));
		
		// Uses the locale passed in by the caller; runStAXTransformation supplies the one from the
		// current request.
		TypeFormatsForLocale typeFormats = new TypeFormatsForLocale(locale);
		
		// No start document or root element is written, so the output is a sequence of bare tr
		// rows separated by newlines.
		Writer writer = new OutputStreamWriter(outstream, charset);

		XMLEventWriter ewXML = null;
		XMLOutputFactory outputFactory = null;
		XMLEventFactory efXML = null;

		// create an XMLOutputFactory and an XMLEventFactory
		outputFactory = XMLOutputFactory.newInstance();

		// create an XMLEventWriter which wraps the response writer
		ewXML = outputFactory.createXMLEventWriter(writer);
		efXML = XMLEventFactory.newInstance();
		List<VariableBean> variables = query.getDataTypes();
		
		// All rows are pulled into memory first so the first ten can be sampled for widths before
		// any row is written; the results iterator is consumed here.
		List<IQueryResults.QueryResultsEntry> resultList = extractResultEntries(queryResults);
		// The 10 caps how many rows are sampled per column; a shorter list samples all its rows.
		Map<String, ColumnWidthSpec> colPercentWidths = getApproxColPercentWidths(resultList, variables, 10, locale, typeFormats);
		
		int count = 0;

		Iterator<IQueryResults.QueryResultsEntry> iter = resultList.iterator();
		while (iter != null && iter.hasNext()) {
			IQueryResults.QueryResultsEntry result = iter.next();
			// Null entries are skipped here, just as the width sampling skips them.
			if (result == null) continue;
			ewXML.add(efXML.createStartElement("", null, "tr"));
			// The attribute must directly follow the tr start element, before any child event
			// closes the start tag.
			ewXML.add(efXML.createAttribute("data-values", encodeRowValues(result)));
			
			for (VariableBean variable : variables) {
				ewXML.add(efXML.createStartElement("", null, "td"));
				String varName = variable.getName();
				String varType = variable.getType();
				String value = result.get(varName);
				// Every cell, empty or link included, gets the style and data-varname attributes
				// before any content.
				addWidth(ewXML, efXML, colPercentWidths, varName);
				if (value == null) {
					ewXML.add(efXML.createCharacters(""));
				} else {
					// Link columns show the URL text inside an a element that opens in a new
					// target window.
					if (varType.endsWith("anyURI")) {
						// This column represents a link; the value is the URL.

						/* Create an <a> element with attributes: href="URL", target="_blank", class="bidiAware query-results-url"*/
						Attribute targetAttribute = efXML.createAttribute("target", "_blank");
						Attribute classAttribute = efXML.createAttribute("class", "bidiAware query-results-url");
						LinkedList<Attribute> al = new LinkedList<Attribute>();
						// href is added only when isHttpOrRelativeUrl accepts the value; otherwise
						// the a element has no href but still shows the text.
						if (isHttpOrRelativeUrl(value))
							al.add(efXML.createAttribute("href", value));
						al.add(targetAttribute);
						al.add(classAttribute);
						ewXML.add(efXML.createStartElement(new QName("a"), al.iterator(), null));

						/* Place the URL as text within the <a> element. */
						ewXML.add(efXML.createCharacters(value));
						
						/* Close the <a> element */
						ewXML.add(efXML.createEndElement("", null, "a"));
						
					} else {
						boolean isNumeric = XSDTypeMap.isNumericType(varType);
						// numberCell is added as an attribute of the still-open td, before any
						// content is written.
						if (isNumeric)
							ewXML.add(efXML.createAttribute("class", "numberCell"));
						
						String localizedValue; 
						// Numeric short-id columns keep their stored text, so no integer
						// formatting is applied to them.
						if (isNumeric && isShortIdField(variable.getMetamodelId()))
							localizedValue = value;
						else
							localizedValue = getLocalizedValueForType(varType, value, locale, typeFormats);
											
						if (varType.endsWith("string") && !HTMLDetector.isHTMLText(localizedValue)) {
							// Set the "bidiAware" class on string columns which are not HTML.  This enables changing
							// the text direction based on content for locales that call for RTL text direction.
							ewXML.add(efXML.createAttribute("class", "bidiAware"));						
						}
						
						Characters xmlString;
						// Carriage returns are dropped first, so a CRLF pair becomes a single
						// newline for the branches below.
						localizedValue = localizedValue.replace("\r", "");

						if (!isNumeric && HTMLDetector.isHTMLText(localizedValue)) {
							// Newlines become <br/> before sanitizing so breaks survive as markup;
							// the sanitized text is written as CDATA, so its tags are not escaped.
							localizedValue = localizedValue.replace("\n", "<br/>");
							localizedValue = Sanitizers.FORMATTING
									.and(Sanitizers.BLOCKS).and(Sanitizers.IMAGES)
									.and(Sanitizers.LINKS).sanitize(localizedValue);
							xmlString = efXML.createCData(localizedValue);
						} else {
							// change newline characters to spaces
							localizedValue = localizedValue.replace("\n", " ");
							xmlString = efXML.createCharacters(localizedValue);
						}
						ewXML.add(xmlString);
						
					}
				}
				ewXML.add(efXML.createEndElement("", null, "td"));
			}
			ewXML.add(efXML.createEndElement("", null, "tr"));
			// A newline text event follows each row.
			ewXML.add(efXML.createCharacters("\n"));

			if (logger.isDebugEnabled())
				count++;
			// Flush per row so data is not accumulated until the stream is closed.
			writer.flush();
		}
		
		logger.debug("doTransformationSTAX: Processed " + count
				+ " events");
		
		ewXML.flush();
		ewXML.close();
	}
	
	/**
	 * Writes a dataset document: a metadata block with one item per variable giving its name and
	 * xs-prefixed type, then a data block with one row per result and one value per variable, in
	 * variable order.
	 */
	public static void runStAXTransformation4CognosDataSrvice(final IQueryResults queryResults, OutputStream outstream, 
			String charset, QueryBean query) throws XMLStreamException, IOException
	{
		logger.trace(SGSMessages.getString(SGSMessages.RestDataService_runStAXTransformation, new String[]{"COGNOS_DATA_SERVICE"}));
		
		Writer writer = new OutputStreamWriter(outstream, charset);

		XMLEventWriter ewXML = null;
		XMLOutputFactory outputFactory = null;
		XMLEventFactory efXML = null;

		// create an XMLOutputFactory and an XMLEventFactory
		outputFactory = XMLOutputFactory.newInstance();

		// create an XMLEventWriter which wraps the response writer
		ewXML = outputFactory.createXMLEventWriter(writer);
		efXML = XMLEventFactory.newInstance();
		List<VariableBean> variables = query.getDataTypes();
		
		int count = 0;

		ewXML.add(efXML.createStartDocument(charset));

		Namespace ns = efXML.createNamespace("http://developer.cognos.com/schemas/xmldata/1/");
		Namespace msi_ns = efXML.createNamespace("xs",
				"http://www.w3.org/2001/XMLSchema-instance");
		LinkedList<Namespace> ll = new LinkedList<Namespace>();
		ll.add(ns);
		ll.add(msi_ns);
		
		// The root carries a default namespace and the xs namespace, but unlike the reportable
		// output no schemaLocation.
		ewXML.add(efXML.createStartElement(new QName("dataset"), null, ll.iterator()));
		logger.trace("hit sparql start element, then add a start element event dataset");
		
		ewXML.add(efXML.createStartElement("", null, "metadata"));
		for (VariableBean var: variables){
			String varName = var.getName();
			String varType = getVarType(var);
			logger.trace("output variable "+varName+" and its type "+varType );
			Attribute varNameAttribute = efXML
					.createAttribute("name", varName);
			Attribute varTypeAttribute = efXML
					.createAttribute("type", varType);
			LinkedList<Attribute> al = new LinkedList<Attribute>();
			al.add(varNameAttribute);
			al.add(varTypeAttribute);
			ewXML.add(efXML.createStartElement(new QName("item"), al.iterator(), null));
			ewXML.add(efXML.createEndElement("", null, "item"));
		}
		ewXML.add(efXML.createEndElement("", null, "metadata"));		
		
		ewXML.add(efXML.createStartElement("", null, "data"));
		logger.trace("runStAXTransformation finish initialization.");
		
		Iterator<IQueryResults.QueryResultsEntry> iter = queryResults.iterator();
		while (iter != null && iter.hasNext()) {
			IQueryResults.QueryResultsEntry result = iter.next();

			ewXML.add(efXML.createStartElement("", null, "row"));
			for (VariableBean variable : variables) {
				String varName = variable.getName();
				String value = result.get(varName);
				ewXML.add(efXML.createStartElement("", null, "value"));
				// Values are written raw, without localization or HTML handling, and by position,
				// so each value matches the metadata item at the same index.
				ewXML.add(efXML.createCharacters(value!=null ? value : ""));
				ewXML.add(efXML.createEndElement("", null, "value"));
			}
			ewXML.add(efXML.createEndElement("", null, "row"));

			if (logger.isDebugEnabled())
				count++;
			// Flush per row so data is not accumulated until the stream is closed.
			writer.flush();
		}
		
		ewXML.add(efXML.createEndElement("", null, "data"));
		ewXML.add(efXML.createEndElement("", null, "dataset"));
		
		logger.debug("doTransformationSTAX: Processed " + count
				+ " result entries");
		
		ewXML.flush();
		ewXML.close();
	}

	/**
	 * A value with no colon counts as relative, as does one whose first colon follows '/', '?' or
	 * '#'; otherwise the scheme before the colon must be http or https in any case. E.g. "a/b:c"
	 * is true, "HTTPS:x" is true, "mailto:x" is false.
	 */
	private static boolean isHttpOrRelativeUrl(String url) {
		String trimmed = url.trim();
		int colon = trimmed.indexOf(':');
		if (colon < 0)
			return true;
		for (int i = 0; i < colon; i++) {
			char c = trimmed.charAt(i);
			if (c == '/' || c == '?' || c == '#')
				return true;
		}
		String scheme = trimmed.substring(0, colon).toLowerCase(Locale.ROOT);
		return scheme.equals("http") || scheme.equals("https");
	}

	/**
	 * Drops everything up to the first ':' and prefixes "xs:": "xsd:int" gives "xs:int", "string"
	 * gives "xs:string", and "xsd:" keeps its colon, giving "xs:xsd:".
	 */
	private static String getVarType(VariableBean var){
		String type = var.getXSDType();
		int i = type.indexOf(":");
		if(i>=0 && i+1<type.length()){
			type=type.substring(i+1);
		}
		return "xs:"+type;
	}

	/**
	 * Captures request, response and results so the transformation runs only when the entity is
	 * written; httpResponse here is the same response that receives the entity.
	 */
	private static ContentProducer getStAXContentProducer(final HttpRequest httpRequest, final HttpResponse httpResponse,
			final IQueryResults queryResults, final String charset, final QueryBean query, final String targetDataService){
		ContentProducer cp = new ContentProducer() {
			@Override
			public void writeTo(OutputStream os) throws IOException {
				logger.trace("doTransformationStAX enter  ContentProducer write");

				runStAXTransformation(httpRequest, httpResponse, queryResults, os, charset, query, targetDataService);	
			}
		};
		return cp;
		
	}
	
	/**
	 * Dispatches on the exact targetDataService string; an unrecognized value writes nothing and
	 * raises no error.
	 */
	public static void runStAXTransformation(HttpRequest httpRequest, HttpResponse httpResponse, IQueryResults queryResults, 
			OutputStream os, String charset, QueryBean query, String targetDataService) throws IOException
	{
		try {
			if ("REPORTABLE_REST_DATA_SERVICE".equals(targetDataService)) {
				DataServiceUtil.runStAXTransformation4ReportableRD(queryResults, os, charset, query, RestTargetApp.Other);				
			} else if ("REPORTABLE_REST_DATA_SERVICE_EXCEL".equals(targetDataService)) {
				DataServiceUtil.runStAXTransformation4ReportableRD(queryResults, os, charset, query, RestTargetApp.Excel);
			} else if ("REPORTABLE_REST_DATA_SERVICE_RPE".equals(targetDataService)) {
				DataServiceUtil.runStAXTransformation4ReportableRD(queryResults, os, charset, query, RestTargetApp.RPE);
			} else if ("COGNOS_DATA_SERVICE".equals(targetDataService)) {
				DataServiceUtil.runStAXTransformation4CognosDataSrvice(queryResults, os, charset, query);
			} else if ("UI_DATA_SERVICE".equals(targetDataService)) {
				// Only this branch reads the locale here; the reportable writer reads it itself
				// from the same thread context.
				Locale locale = ServletThreadContext.getCurrent().getServletRequest().getLocale();
				DataServiceUtil.runStAXTransformation4HTMLTable(queryResults, os, charset, query, locale);
			}
		} catch (final Exception e) {

			logger.error(ErrorMsgWithCode.getExceptionMsg("DataServiceUtil_catch_exception_whenTransform"), e);
			
			HttpErrHandler.internalError(httpRequest, httpResponse, ErrorMsgWithCode.getExceptionCode("DataServiceUtil_catch_exception_whenTransform"), 
					ErrorMsgWithCode.getClientExceptionMsg("DataServiceUtil_catch_exception_whenTransform", ServletThreadContext.getCurrent().getServletRequest()),e);
		}
	}
	
	/**
	 * Returns the namespace of the data service for the given query.
	 */
	public static String getDataServiceNameSpace(int queryIndex){
		// Appends "query/<index>/dataservice/ns" to the app URL with no separator of its own, so
		// index 7 gives the app URL followed by "query/7/dataservice/ns".
		return AppConfiguration.getInstance().getAppURL() + 
				"query" + 
				"/" + queryIndex +"/"+
				"dataservice" + 
				"/ns";
	}

	/**
	 * Returns the XSD location of the data service for the given query.
	 */
	public static String getDataServiceXSDLocation(int queryIndex){
		// Same path as the namespace but ending in "/xsd", e.g. "query/7/dataservice/xsd" after
		// the app URL for index 7.
		return AppConfiguration.getInstance().getAppURL() + 
				"query" + 
				"/" + queryIndex +"/"+
				"dataservice" + 
				"/" + "xsd";
	}


	/**
	 * Copies every entry in iteration order, nulls included; a null iterator yields an empty list.
	 */
	private static List<IQueryResults.QueryResultsEntry> extractResultEntries(IQueryResults queryResults) {
		List<IQueryResults.QueryResultsEntry> list = new ArrayList<IQueryResults.QueryResultsEntry>();
		Iterator<IQueryResults.QueryResultsEntry> iter = queryResults.iterator();
		while (iter != null && iter.hasNext()) {
			list.add(iter.next());
		}
		return list;
	}
	
	/**
	 * For each variable, averages the length of its label and of the localized, trimmed, non-empty
	 * values in the first maxNumberOfRowsUsed rows, then turns each average into a ColumnWidthSpec
	 * relative to the sum of all averages.
	 */
	private static Map<String, ColumnWidthSpec> getApproxColPercentWidths(
			List<IQueryResults.QueryResultsEntry> resultList, List<VariableBean> variables,
			int maxNumberOfRowsUsed, Locale locale, TypeFormatsForLocale typeFormats) {
		Map<String, Double> map = new HashMap<String, Double>();
		double totalCharCount = 0;
		
		// Link columns that have a matching "_title" column are sized using the title column.
		HashMap<String, VariableBean> columnsByName = new HashMap<String, VariableBean>();
		for (VariableBean variable : variables) {
			// A name lookup lets each link column find its "_title" partner in one step.
			columnsByName.put(variable.getName(), variable);
		}
				
		int numberOfRowsUsed = Math.min(maxNumberOfRowsUsed, resultList.size());
		for (VariableBean variable : variables) {
			String varName = variable.getName();
			String varType = variable.getType();
			String originalVarName = varName;
			
			if (varType.endsWith("anyURI")) {
				String titleVarName = varName + "_title";
				VariableBean titleVariable = columnsByName.get(titleVarName);
				if (titleVariable != null) {
					// Sizing then uses the title column's label, type and values, but the average
					// is stored under the link column's original name.
					varName = titleVariable.getName(); // Use the title instead of the URL for sizing
					varType = titleVariable.getType();
					variable = titleVariable;
				}
			}
			
			String varLabel = variable.getLabel();
			// A blank label falls back to the variable name for the header length.
			if ((varLabel == null) || (varLabel.trim().isEmpty()))
				varLabel = varName;			
			double sumCharCount = varLabel.length();
			double cntCharCount = 0;
			// The header counts as one sample only when it has at least one character.
			if (sumCharCount > 0)
				cntCharCount += 1.0;
			
			for (int i=0; i < numberOfRowsUsed; i++) {
				IQueryResults.QueryResultsEntry result = resultList.get(i);
				if (result == null) {
					logger.trace("Unexpected null result at index: "+i+" of "+numberOfRowsUsed+". Continuing...");
				} else {
					String value = result.get(varName);
					// Null, blank and whitespace-only values are not sampled, so they neither add
					// length nor count toward the average.
					if (value != null) {
						value = value.trim();
						if (!value.isEmpty()) {
							value = getLocalizedValueForType(varType, value, locale, typeFormats);
							sumCharCount += value.length();
							cntCharCount += 1.0;
						}
					}
				}
			}
			// E.g. label "Owner" (5) plus values of 3 and 10 characters gives 18/3 = 6.0.
			double avgCharCount = sumCharCount/cntCharCount;
			map.put(originalVarName, avgCharCount);
			// totalCharCount sums the averages, so each column's percent in ColumnWidthSpec is its
			// average divided by this sum.
			totalCharCount += avgCharCount;
		}
		
		Map<String, ColumnWidthSpec> specMap = new HashMap<String, ColumnWidthSpec>(); 
		for (Map.Entry<String, Double> entry : map.entrySet()) {
			double avgNumChar = entry.getValue();
			specMap.put(entry.getKey(), new ColumnWidthSpec(avgNumChar, totalCharCount));
		}
		return specMap;
	}

}
