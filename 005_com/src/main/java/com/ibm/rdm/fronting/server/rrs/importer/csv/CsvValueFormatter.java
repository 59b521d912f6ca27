/*
 * Turns query bindings into CSV cell text. Enum and user values are resolved to display titles and
 * CSV-escaped with the export delimiter. Links become "identifier: title" or a chain of fallbacks,
 * and dates are formatted for the export locale and time zone. User display names are cached per
 * instance by user URL. Link titles not found in the bindings are fetched through a title
 * retriever built on the export HTTP context.
 */
package com.ibm.rdm.fronting.server.rrs.importer.csv;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.sparql.vocabulary.FOAF;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.rrs.importer.ExportContext;
import com.ibm.rdm.fronting.server.rrs.importer.ImportServiceMessages;
import com.ibm.rdm.fronting.server.rrs.importer.format.ExportFormatter;
import com.ibm.rdm.fronting.server.rrs.importer.utils.ImportExportUtils;
import com.ibm.rdm.fronting.server.rrs.importer.view.SolutionProperty;
import com.ibm.rdm.fronting.server.rrs.links.internal.util.LinkedResourceTitleRetriever;
import com.ibm.rdm.fronting.server.services.users.IJazzUsers;
import com.ibm.rdm.fronting.server.util.Formatter;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An exporter which retrieves single field values and formats them
 * for CSV-based output.
 */
public class CsvValueFormatter extends ExportFormatter {

	/**
	 * Filled only when the user service returns a model; names derived from the URL tail are not
	 * cached.
	 */
	private final Map<String, String> userNameCache = new HashMap<String, String>();
	private final LinkedResourceTitleRetriever retriever4Title;
	
	/**
	 * Creates a new exporter
	 * @param exportContext The export context to be used
	 */
	public CsvValueFormatter(ExportContext exportContext) {
		super(exportContext);
		
		retriever4Title = new LinkedResourceTitleRetriever(exportContext.getHttpContext());
	}

	/**
	 * Prefers a binding's URI over its literal content and joins raw values with a plain comma,
	 * without the export delimiter or escaping used by the enum and user formatters.
	 */
	public String formatValues(List<Binding> bindings) {
		StringBuilder sb = new StringBuilder();

		int i = 0 ;
		
		for(Binding binding : bindings) {
			
			if(i++ > 0) {
				sb.append(",");
			}

			String valueString;
			if(binding.getUri() != null) {
				valueString = binding.getUri() ;
			}else {
				valueString = binding.getLiteral().getContent();
			}			
						
			sb.append(valueString);
		}
		
		return sb.toString() ;
	}
	
	public String formatSuspicion(List<Binding> bindings) {
		// Any non-empty list yields the localized "yes" text; the bindings' contents are ignored.
		return bindings.isEmpty() ? "" : ((ImportServiceMessages) RRSNLS.getNLS(ImportServiceMessages.class)).Suspicion_Yes;
	}

	public String formatEnumValues(List<Binding> bindings) {
		StringBuilder sb = new StringBuilder();

		int i = 0 ;
		
		for(Binding binding : bindings) {
			
			// The delimiter goes only between items, so one value yields no delimiter and an empty
			// list yields "".
			if(i++ > 0) 
				sb.append(exportContext.getDelimiter());

			String value = getEnumValue(binding.getUri());
			CsvStreamParser.Field field = new CsvStreamParser.Field(value, exportContext.getTextDelimiter());
			value = field.getCsvEscapedValue(CharSet.Utf8, exportContext.getDelimiter());
			
			sb.append(value);
		}
		
		return sb.toString() ;
	}
	
	public String formatUserValues(List<Binding> bindings) {
		StringBuilder sb = new StringBuilder();

		int i = 0 ;						
		for(Binding binding : bindings) {
			if(i++ > 0)
				sb.append(exportContext.getDelimiter());

			String value = formatUser(binding.getUri());
			CsvStreamParser.Field field = new CsvStreamParser.Field(value, exportContext.getTextDelimiter());
			value = field.getCsvEscapedValue(CharSet.Utf8, exportContext.getDelimiter());
			
			sb.append(value);
		}
		
		return sb.toString() ;
	}

	/**
	 * The text before the first '#' names the attribute type, so "T#v" loads type T. The method
	 * reads the first resource carrying a value type and scans its enum entries for one whose URI
	 * equals the full input. It returns that entry's trimmed title, or null when nothing matches.
	 * A URI without '#' throws.
	 */
	private String getEnumValue(String resourceUri) {
		String value = null;
		String[] uriParts = resourceUri.split("#");
		if(uriParts.length > 1) {
			Model attributeTypeModel;
			try {
				attributeTypeModel = projectTypeSystem.getAttributeType(uriParts[0]).getModel();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			ResIterator valueType= attributeTypeModel.listResourcesWithProperty(RRMType.valueType);
			if(valueType.hasNext()) {
				Resource res = valueType.next();
				
				Statement enumEntries = res.getProperty(RRMType.enumEntries);
				if(enumEntries!=null) {
					Seq enumEntriesSeq = enumEntries.getSeq();
					if(enumEntriesSeq!=null)
					{						
						Property dcTitle = attributeTypeModel.createProperty(RRMType.getDcTermsUrlFor(DC.title)); 
						
						//TODO: Switch to a map.
						for(int i = 1; i <= enumEntriesSeq.size(); i++)
						{
							Resource enumEntryResource = enumEntriesSeq.getResource(i);
							if(enumEntryResource.getURI().equals(resourceUri))
							{
								
								
								Statement prop = enumEntryResource.getProperty(dcTitle);
								value = prop.getLiteral().getString().trim();
								break;
							}
						}
						
					}//if Seq
				}//if enums
			}//if valueType
		}else {
			throw new RuntimeException("Invalid URI format: "+resourceUri);
		}
		return value;
	}

	/**
	 * Null results are skipped, and the counter only advances for appended values, so no leading
	 * or doubled newline appears.
	 */
	public String formatLinks(SolutionProperty property) {
		StringBuilder sb = new StringBuilder();

		List<Binding> bindings = property.getBindings(); 
		Map<String,List<Binding>> multiValueMap = property.getMultiValueMap();
		
		int i = 0 ;
		
		for(Binding binding : bindings) {
			String linkValue = formatLink(property, multiValueMap, binding);
			if(linkValue!=null)
			{
				if(i++ > 0)
					sb.append("\n");
						
				sb.append(linkValue);
			}
		}
		
		String s = sb.toString();
		return s;
	}

	/**
	 * Looks up identifier and title lists in multiValueMap. Each key is the binding name without
	 * its numeric suffix, followed by the property URI in angle brackets. The suffix number
	 * indexes those parallel lists, and a list too short for that index leaves the value null.
	 */
	private String formatLink(SolutionProperty property,
			Map<String, List<Binding>> multiValueMap,
			Binding binding) {

		String linkFieldUrl = binding.getUri();

		
		String identifier = null;
		
		int numSuffix = getNumSuffix(binding.getName());

		String identifierField = withoutNumSuffix(binding.getName()) + ".<" + DCTerms.identifier + ">";
		List<Binding> identifierBindingList = multiValueMap.get(identifierField);
		if(identifierBindingList != null)
		{				
			if(identifierBindingList.size()>numSuffix)
			{
				identifier  = identifierBindingList.get(numSuffix).getLiteral().getContent();
			}
		}
		
		String title = null;
		
		String titleField = withoutNumSuffix(binding.getName()) + ".<" + DCTerms.title + ">";
		List<Binding> titleBindingList = multiValueMap.get(titleField);
		if(titleBindingList != null)
		{				
			if(titleBindingList.size()>numSuffix)
			{
				title  = titleBindingList.get(numSuffix).getLiteral().getContent();
			}
		}
		
		
		
		String linkType = getType(binding.getName());
		
		boolean isOSLCLink = false;
		// Only the fragment after the last '#' is tested for an OSLC type; the five listed
		// well-known types are then forced back to non-OSLC handling.
		if(linkType!=null && linkType.contains("#"))
		{
			isOSLCLink = OSLCLinkType.isOSLCLinkType(linkType.substring(linkType.lastIndexOf("#")+1));
			
			
			if(linkType.equalsIgnoreCase(OSLCLinkType.References.getWellKnownURI()  )||
					linkType.equalsIgnoreCase(OSLCLinkType.Derives.getWellKnownURI()  )||
					linkType.equalsIgnoreCase(OSLCLinkType.Refines.getWellKnownURI()  )||
					linkType.equalsIgnoreCase(OSLCLinkType.Satisfy.getWellKnownURI() )||
					linkType.equalsIgnoreCase(OSLCLinkType.Trace.getWellKnownURI()  ))  
			{
				isOSLCLink = false; // these link types are formatted like non-OSLC links
			} 
		}
		
		String linkValue = null;
		
		if(!isOSLCLink)
		{
			if(identifier!=null)
			{
				linkValue = identifier + ": " + title;				
			}else if(title!=null)
			{
				linkValue = title;
			}
			//else { next tries...}
		}
		
		// Fallback order: title fetched for the link URL, then the link-object title from the map
		// at the same index, then the raw URL unless the property's type is an OSLC link type; the
		// result can still be null.
		if(linkValue==null)
		{
			if(linkValue == null)
			{
				linkValue = retriever4Title.getResourceTitle(linkFieldUrl);
			}
			
			if(linkValue == null)
			{
				String linkObjectTitleField = withoutNumSuffix(binding.getName())+".<http://www.ibm.com/xmlns/rdm/rdf/linkObject>.<http://purl.org/dc/terms/title>";
				List<Binding> linkObjectTitleList = multiValueMap.get(linkObjectTitleField);
				if(linkObjectTitleList != null)
				{	
					if(linkObjectTitleList.size()>numSuffix)
					{
						linkValue = linkObjectTitleList.get(numSuffix).getLiteral().getContent();
					}
				}
			}
			
			if(linkValue==null)
			{
				//last try: is the linkurl to be shown as a link?
				if(!property.getType().isOSLCLinkType()) 
				{
					linkValue = linkFieldUrl;
				}
			}
			
		}
		return linkValue;
	}

	/**
	 * Cache hit returns at once. A lookup failure is rethrown unchecked. If no model comes back,
	 * the last path segment is used, so ".../users/u1" gives "u1", and a URL without '/' is
	 * returned whole.
	 */
	public String formatUser(String jazzUserUrl) {

		String jazzUserName = userNameCache.get(jazzUserUrl);
		if(jazzUserName != null){
			return jazzUserName;
		}

		IJazzUsers jazzUsers = Activator.getInstance().getService(IJazzUsers.class);
		Model userModel;
		try {
			userModel = jazzUsers.getJazzUserAsModel(exportContext.getHttpContext().isPreAuth(), jazzUserUrl);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		String value = jazzUserUrl;
		if (userModel != null) {
			value = formatAndCacheUserDisplayName(userModel, value);
		} else {
			int lastSlashIdx = value.lastIndexOf("/");
			if (lastSlashIdx >= 0) {
				value = value.substring(lastSlashIdx + 1);
			}
		}
		return value;

	}

	/**
	 * Uses the FOAF name of the first resource that has one, else the URL, and caches either
	 * result under that URL.
	 */
	private String formatAndCacheUserDisplayName(Model userModel, String jazzUserUrl) {
		String jazzUserName;
		ResIterator resIterator = userModel.listResourcesWithProperty(FOAF.name);
		if (resIterator.hasNext()) {
			Resource userResource = resIterator.next();
			Statement nameStatement = userResource.getProperty(FOAF.name);
			jazzUserName = nameStatement.getObject().asLiteral()
					.getString();
		} else {
			jazzUserName = jazzUserUrl;
		}
		userNameCache.put(jazzUserUrl, jazzUserName);
		return jazzUserName;
	}

	public String formatString(String value) {
		return value;
	}
	
	/**
	 * Formats the primary text for the export locale.
	 */
	public String formatPrimaryText(String primaryText)
	{
		return ImportExportUtils.formatPrimaryText(primaryText, exportContext.getLocale());
	}

	/**
	 * Only trims; no locale formatting is applied.
	 */
	public String formatTime(String value) {
		value = value.trim();
		return value;
	}

	/**
	 * Parses the XSD date string and renders it in the export locale's long date style.
	 */
	public String formatDate(String value) {
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, exportContext.getLocale());
		
		Date date = Formatter.dateFromXsdString (value);
		value = dateFormat.format(date.getTime());
		
		return value;

	}

	/**
	 * First tries the pattern with milliseconds and a literal 'Z'. It adds the export zone's
	 * offset at that instant to the millis before formatting, so a +1h zone adds 3,600,000 ms. The
	 * fallback pattern without milliseconds skips that shift, and if both parses fail the method
	 * throws.
	 */
	public String formatDateTime(String value) {
		DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, exportContext.getLocale());
		
		try {
			Date xsdDate = DateFormatUtil.parseNoDefault("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", value, exportContext.getLocale(), exportContext.getTimezone());
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(exportContext.getTimezone().getID()));
			long offset = calendar.getTimeZone().getOffset(xsdDate.getTime());
			calendar.setTimeInMillis(xsdDate.getTime() + offset);
			value = dateTimeFormat.format(calendar.getTime());
		} catch (ParseException e) {//format without timezone as a last resort
			Date xsdDate;
			try {
				xsdDate = DateFormatUtil.parseNoDefault("yyyy-MM-dd'T'HH:mm:ss", value, exportContext.getLocale(), exportContext.getTimezone());
			} catch (ParseException e1) {
				throw new RuntimeException(e1);
			}
			value = dateTimeFormat.format(xsdDate);
		}
		
		return value;
	}
	
}
