/*
 * Integration tests that build delimited CSV text in memory, post it as a multipart attachment to
 * the import endpoint, then post the returned import id back to the same endpoint to fetch an XML
 * report whose "create" elements are counted. doDateFormats creates a DateTime attribute
 * definition and an artifact type, then writes one row per date pattern and per date/time style
 * pair, each formatted for the given locale and time zone. testDefaultValues creates an attribute
 * definition with a default for each well-known attribute type except XML and imports a row whose
 * attribute cells are all empty. It then reads each created artifact's RDF to check the defaults,
 * exports the artifact as CSV through a grid view, and looks for every default in the output. Both
 * methods rely on the base class's repository, client, project and import URL.
 */
package com.ibm.rdm.client.api.tests.importer;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.TypeServiceTest;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeType;
import com.ibm.rdm.fronting.server.common.types.AttributeDefinition.DefaultValue;
import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.rrs.importer.commands.ArtifactCreationTask;
import com.ibm.rdm.fronting.server.util.Formatter;
import com.ibm.rdm.rql.expr.Params;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ExportServiceTest extends ImporterTestBase {

	 
	public void doDateFormats(Locale locale, TimeZone timezone) 
	throws Exception 
	{
		// create a new temp folder
		String folderLocation = createFolder(null);

		// The millisecond prefix makes type and attribute names differ between runs, so
		// definitions left over from earlier runs do not collide.
		String ts = Long.toString(System.currentTimeMillis()) + "-";
		String recordType = ts + "CsvTestObjectType";
		String dateTimeAttributeTypeName = ts + "DateTimeType";

		TypeServiceTest typeServiceTest = new TypeServiceTest();
		RestMethodObject methodObject = new RestMethodObject ();
		methodObject.setResourceContext(getProject()); 
		TestProjectTypeSystem wellKnownTypes = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, getProject());
		Resource wellKnownType = wellKnownTypes.getWellKnownType(WellKnownAttributeType.DateTime);
		String dateTimetypeUrl = typeServiceTest.createAttributeDefinition(dateTimeAttributeTypeName, wellKnownType.getURI(), true, false, null, methodObject);
		typeServiceTest.createObjectType(recordType, methodObject, new String[] { dateTimetypeUrl });
		
		StringBuilder sb = new StringBuilder();
		// Header columns are separated by '@', matching the delimiter sent at import. The last
		// column carries the new attribute's name so the importer maps that cell to it, and rows
		// end with CRLF.
		sb.append("Identifier@Primary Text@Artifact Type@"+dateTimeAttributeTypeName+"\r\n");
		Date now = Calendar.getInstance().getTime();
 
		// Each fixed pattern except the last three gets a row whose primary text is the pattern
		// itself. The time is formatted in the given time zone, which is also sent to the server
		// so it reads the value the same way.
		for (int i = 0; i < ArtifactCreationTask.DATE_FORMATS.length -  3; i++) 
		{
			sb.append("123").append("@" ); 
			sb.append(ArtifactCreationTask.DATE_FORMATS[i]).append("@" ).append(recordType).append("@");
			SimpleDateFormat format = new SimpleDateFormat(ArtifactCreationTask.DATE_FORMATS[i]); 
			format.setTimeZone(timezone);
			String formattedNow = format.format(now);
			sb.append(formattedNow).append("\r\n");
		}

		 
			// One row per pair of style constants, formatted for the given locale; the primary
			// text is the formatter's toString wrapped in double quotes.
			for (int dateFormat:ArtifactCreationTask.FormatStyles)
			{
				for (int timeFormat:ArtifactCreationTask.FormatStyles)
				{
					DateFormat format = DateFormat.getDateTimeInstance(dateFormat, timeFormat, locale);
					format.setTimeZone(timezone);
					sb.append("123").append("@\"" ).append(format.toString())
					.append("\"@" ).append(recordType).append("@");
					String formattedNow = format.format(now);
					System.out.println(locale.toString()+" >> " +formattedNow );
					// Parsing the output back makes a style that cannot round-trip fail here,
					// before anything is imported.
					format.parse(formattedNow);//throws exception here if it is broken
					sb.append(formattedNow).append("\r\n");
				}
			}
			
			
		// now import the csv into a folder
		Map<String, String> serverParams = newRequestHeaderAttributes();
		serverParams.put("net.galbenia.jfs.owning-context", getProject());
		Map<String, String> keyValuePairs = new HashMap<String, String>();
		keyValuePairs.put("folderLocationUrl", folderLocation);
		keyValuePairs.put("delimiter", "@");
		// Locale and time zone go with the import so the server parses the dates with the same
		// settings used to format them.
		keyValuePairs.put("locale",locale.toString());
		keyValuePairs.put("timezone",timezone.getID());
		keyValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

		String attachmentName = "dataStream";
		RestResponse stream = makeHttpPostRequestWithAttachement(importUrl, keyValuePairs, serverParams, attachmentName,
				sb.toString().getBytes());
		
		// On a failed import the response body and the CSV are printed before the assertion below
		// stops the test.
		if (200 != stream.getResponseCode()) {
			System.out.println(StreamUtil.inputStreamToString(stream
					.getStream()));
			System.out.println(sb.toString());
		}

		assertEquals(200, stream.getResponseCode());
		String importId = getLocation(stream);

		// post the imported data set id to get back the report document
		
		keyValuePairs = new HashMap<String, String>();
		keyValuePairs.put(
				"importedDataSet", importId);
		keyValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());
		
		// The second post carries only the import id and returns the report document for that
		// import.
		stream = client.performFormPost(repository, importUrl, keyValuePairs, serverParams );
 
		if (200 != stream.getResponseCode()) {
			System.out.println(StreamUtil.inputStreamToString(stream
					.getStream()));
			System.out.println(sb.toString());
		}

		assertEquals(200, stream.getResponseCode());

		// check report
		int createCount = 0;

		Document doc = XMLUtil.parse(stream.getStream(), false);
		// Actions are read from the second child of the root element; the count depends on the
		// report keeping this layout.
		NodeList actions = doc.getChildNodes().item(0).getChildNodes().item(1).getChildNodes();

		for (int i = 0; i < actions.getLength(); i++) {
			if ("create".equals(actions.item(i).getNodeName())) {
				createCount++;
			}
		}

		// Must equal the number of data rows written: DATE_FORMATS.length minus three, plus
		// FormatStyles.length squared. Changing either array means updating this number.
		assertEquals(26, createCount);
		System.out.println(sb.toString());

	}
		
 
	public void testDefaultValues() 
	throws Exception 
	{	Map<String, DefaultValue> wellKnownTypesDefaultsMap = new TreeMap<String, DefaultValue>();
		// create a new temp folder
		String folderLocation = createFolder(null);

		String ts = Long.toString(System.currentTimeMillis()) + "-";
		String recordType = ts + "CsvTestObjectType";
		 

		TypeServiceTest typeServiceTest = new TypeServiceTest();
		RestMethodObject methodObject = new RestMethodObject();
		methodObject.setResourceContext(getProject()); 
		TestProjectTypeSystem wellKnownTypes = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, getProject());
		// Sized for every enum value but one because XML is skipped; if another case skips too,
		// this size must drop with it.
		String[] typeUrls = new String[WellKnownAttributeType.values().length -1];// one type is skipped below
		int j = 0;		
		StringBuilder sb = new StringBuilder();
		DefaultValue defaultValue = null;
		sb.append("Identifier@Primary Text@Artifact Type");
		for (WellKnownAttributeType wellKnownAttributeType : WellKnownAttributeType.values()) {
			Resource wellKnownType = wellKnownTypes.getWellKnownType(wellKnownAttributeType);
			defaultValue = null;
			switch(wellKnownAttributeType)
			{
			// Skipped before any definition is made, so XML gets no header column, no typeUrls
			// slot and no map entry.
			case XML: continue;
			case Integer: 
				defaultValue =  new DefaultValue("123", XSDDatatype.XSDinteger); 
				break;	
			case Float: 
				defaultValue =  new DefaultValue("34.56", XSDDatatype.XSDfloat); 
				break;	
			case Text: 
				defaultValue =  new DefaultValue("defaultValue", XSDDatatype.XSDstring); 
				break;	
			case Date: 
				defaultValue =  new DefaultValue("2010-11-30", XSDDatatype.XSDdate); 
				break;	
			case Time: 
				defaultValue =  new DefaultValue("07:55:14", XSDDatatype.XSDtime); 
				break;	
			case DateTime: 
				// The DateTime default is in UTC; the export check later reformats it for
				// Europe/London before comparing.
				defaultValue =  new DefaultValue("2010-11-30T07:55:14.012Z", XSDDatatype.XSDdateTime); 
				break;	
			case Duration: 
				defaultValue =  new DefaultValue("P5Y", XSDDatatype.XSDduration); 
				break;	
			case Boolean: 
				defaultValue =  new DefaultValue("false", XSDDatatype.XSDboolean); 
				break;
			case Resource: 
				// The Resource default is the current user's URL and carries no datatype.
				String userUrl = getCurrentJFSUserUrl();
				defaultValue =  new DefaultValue(userUrl, null); 
				break;	
			}
			String attributeTypeName = ts + wellKnownAttributeType.name();
			String typeUrl = typeServiceTest.createAttributeDefinition(attributeTypeName, wellKnownType.getURI(), true, false, defaultValue, methodObject);
			sb.append("@").append(attributeTypeName);
			// j counts only types that were not skipped, so typeUrls keeps the same order as the
			// header columns.
			typeUrls[j++] = typeUrl;
			wellKnownTypesDefaultsMap.put(typeUrl, defaultValue);
		}
		sb.append("\r\n");
		// One data row with no attribute values: for n attributes it adds n '@' separators,
		// leaving n empty cells that the server must fill from the defaults.
		sb.append("123@some primary text@").append(recordType);
		for (String typeUrl : typeUrls) {
			sb.append("@");
		}
		sb.append("\r\n");
		// The record type is created last because it needs the URLs of all the attribute
		// definitions.
		String recordTypeUrl = typeServiceTest.createObjectType(recordType, methodObject, typeUrls);
		
		
		// now import the csv into a folder
		Map<String, String> serverParams = newRequestHeaderAttributes();
		serverParams.put("net.galbenia.jfs.owning-context", getProject());
		Map<String, String> keyValuePairs = new HashMap<String, String>();
		keyValuePairs.put("folderLocationUrl", folderLocation);
		keyValuePairs.put("delimiter", "@");
		keyValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());

		String attachmentName = "dataStream";
		byte[] data = sb.toString().getBytes();
		System.out.println(new String(data));
		RestResponse stream = makeHttpPostRequestWithAttachement(importUrl, keyValuePairs, serverParams, attachmentName, data);
		 
		assertEquals(200, stream.getResponseCode());
		 
		String importId = getLocation(stream);
		 
		// post the imported data set id to get back the report document
		keyValuePairs = new HashMap<String, String>();
		keyValuePairs.put("importedDataSet", importId);
		keyValuePairs.put("importFormat", HttpContentTypes.TextCsv.getMimeType());
		
		stream = client.performFormPost(repository, importUrl, keyValuePairs, serverParams);
  
		assertEquals(200, stream.getResponseCode());

		// check report and the default values of each created artifact
		int createCount = 0;

		Document doc = XMLUtil.parse(stream.getStream(), false);
		NodeList actions = doc.getChildNodes().item(0).getChildNodes().item(1).getChildNodes();
		 
		for (int i = 0; i < actions.getLength(); i++) {
			if ("create".equals(actions.item(i).getNodeName())) {
				// Each create element's uri attribute names a new artifact, which is fetched and
				// read as RDF/XML.
				String url = actions.item(i).getAttributes().getNamedItem("uri").getNodeValue();
				stream = null;
				methodObject.setResourceContext(getProject()); 
				stream = client.performGet(repository, url, serverParams);
 
				Model m = RRMModel.initialiseRRMModel();
				m.read(stream.getStream(),  "RDF/XML-ABBREV");
				// Every resource with hasAttrDef is one attribute value; its RDF.value is either a
				// literal, compared by string, or a resource, compared by URI.
				ResIterator lists = m.listResourcesWithProperty(RRMType.hasAttrDef);
				int count = 0;
				while (lists.hasNext())
				{
					Resource list = lists.next();
					Statement statement = list.getProperty(RRMType.hasAttrDef);
					String attrDefUrl = statement.getObject().asResource().getURI();
					String value = list.getProperty(RDF.value).getObject().isLiteral()
					?list.getProperty(RDF.value).getObject().asLiteral().getString()
					:list.getProperty(RDF.value).getObject().asResource().getURI();
					// Values of attribute definitions not made by this test are ignored.
					if (wellKnownTypesDefaultsMap.get(attrDefUrl) != null)
					{ 
						assertEquals(wellKnownTypesDefaultsMap.get(attrDefUrl).value, value);
						count++;
					}
				}
			
				// Nine is the number of switch cases that set a default: Integer, Float, Text,
				// Date, Time, DateTime, Duration, Boolean and Resource.
				assertEquals(9, count);

				createCount++;
			}
		}

		// Exactly one create, because the CSV has a single data row.
		assertEquals(1, createCount);
		
		// now export the created artifact as CSV

		GridViewState gridViewState = new GridViewState();
		Params parameters = gridViewState.getParams();

		// The query selects all artifacts of the new record type, sorted by Identifier in
		// ascending order.
		String rql = "select R1\n" + "where\n" + "R1 is <" + recordTypeUrl + ">\n"
 
				+ "order by R1.<"
				+ WellKnownAttributeDefinition.Identifier.getResource().getURI() + "> asc\n";
		GridView view = buildGridView(gridViewState, rql, null);

		// The exported columns are exactly the attribute definitions created above.
		view.setExportOptions(wellKnownTypesDefaultsMap.keySet().toArray(new String[0] ));
		view.addParams(parameters);
		byte[] bytes = view.toRdfXml().getBytes();
		 
		
		// construct url
		String url = repository.getUrlString() + "export";
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("delimiter", "@");
		parms.put("textDelimiter", "'");
		parms.put("exportFormat", "text/csv");
	 	// The UK locale and London zone here match the ones used below to build each expected
	 	// value.
	 	parms.put("locale", "en-GB");
	 	parms.put("timezone", "Europe/London");
	 	parms.put("viewDefinition", new String(bytes));
   	  	parms.put("resourceContext", getProject());
		// make the request
		RestResponse rrs = client.performMultipartFormPost(repository, url,parms, serverParams);

		
		String contentType = (String) rrs.getResponseHeaders().get("Content-Type");
		// The content type must carry the UTF-8 charset suffix, not just the bare CSV type.
		assertEquals(HttpContentTypes.TextCsv.getMimeType()+";charset=UTF-8", contentType);
		List<String> csvValues = new ArrayList<String>();
		String rrsExportedCSV = StreamUtil.inputStreamToString(rrs.getStream());
		// A piece holding CRLF spans a row boundary. For example, "x\r\ny" yields "x" and "y", and
		// "x\r\n" yields only "x" because split drops trailing empty strings. These pieces are not
		// trimmed.
		String[] csvSplits = rrsExportedCSV.split("@");
		for (String csvValue:csvSplits)
		{
			if (csvValue.contains("\r\n"))
			{
				String[] splits = csvValue.split("\r\n");
				csvValues.add(splits[0]);
				if (splits.length == 2)
				{
					csvValues.add(splits[1]);
				}

			}
			else
			{
				csvValue = csvValue.trim();
				if (csvValue.startsWith("30 November 2010 "))// strip off the formatted time
				{
					// Cuts right after the last space and keeps the trailing space; the expected
					// value is cut the same way, so the two still match.
					csvValue = csvValue.substring(0, csvValue.lastIndexOf(" ") +1);
				}
			
				csvValues.add(csvValue);	
			}
		}
		
		int found = 0;
		for (String attrDefUrl : wellKnownTypesDefaultsMap.keySet())
		{
			defaultValue = wellKnownTypesDefaultsMap.get(attrDefUrl);
			String value = defaultValue.value;
			// The DateTime default is parsed with London time, formatted in the long UK date and
			// time style, then cut after its last space to match the CSV side.
			if (value.startsWith("2010-11-30T"))
			{
				// strip off the formatted time for this locale
				DateFormat format = DateFormat.getDateTimeInstance(
						DateFormat.LONG, DateFormat.LONG, Locale.UK);
				Date date = 
					DateFormatUtil.parseNoDefault("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 
							value, Locale.UK,java.util.TimeZone.getTimeZone("Europe/London"));
				value = format.format(date) ;
				value = value.substring(0,value.lastIndexOf(" ")+1);
				
			}
			else if (value.startsWith("2010-11-30"))
			{
				DateFormat format = DateFormat.getDateInstance(
						DateFormat.LONG, Locale.UK);
				Date date = Formatter.dateFromXsdString(value);
				value = format.format(date);

			}
			else if (value.startsWith("https"))
			{
				// A user URL is exported as that user's display name; any other https URL appears
				// only as its last path segment.
				if (value.contains("/users/"))// check for a JFS user url
				{
					value = getUserDisplayNameForJFSUserUrl(repository, value)	;
				}
				else
				{
					value = value.substring(value.lastIndexOf('/')+1);
				}
				
			}
			// The message lists every parsed CSV value, the missing value and its attribute
			// definition.
			assertTrue("csvValues"+csvValues+"\n  Missing value ="+ value+"\n For AttrDef="+attrDefUrl, csvValues.contains(value));
			found++;
		}
		
		// found grows once per key, so this holds whenever no assertion above has failed.
		assertEquals(wellKnownTypesDefaultsMap.keySet().size(), found);
	}

}
