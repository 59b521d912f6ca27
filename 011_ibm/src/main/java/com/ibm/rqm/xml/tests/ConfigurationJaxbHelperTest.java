/*
 * Tests the configuration resource, shown in the UI as Test Environment, through the shared JAXB
 * helper test base, which drives the HTTP calls and uses the hooks overridden here. setUp
 * registers one ConfigurationContext per project base URL with URIContextMgr, so the full fixtures
 * carry configuration parts whose type URLs point into the matching project, while
 * getJaxbResourceSimple gives a fixture with only text fields. The overrides tell the base class
 * which properties to expect and how to change them, keeping title and name equal.
 * testConfigurationJsonString creates a configuration, reads it back and compares its server-built
 * JSON string with one rebuilt by serializeConfigurationPartList, which fetches each part's lab
 * resource attribute over HTTP and recurses into nested parts.
 */
package com.ibm.rqm.xml.tests;

import com.ibm.rqm.xml.bind.AbstractConfiguration;
import com.ibm.rqm.xml.bind.Configuration;
import com.ibm.rqm.xml.bind.ConfigurationPart;
import com.ibm.rqm.xml.bind.Labresourceattribute;
import com.ibm.rqm.xml.bind.Richtext;

import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ConfigurationJaxbHelperTest extends AbstractJaxbHelperTest<Configuration> {

	/**
	 * This test requires some additional resources in order to validate the content of the configuration, 
	 * to that end we need to implement a separate context class that provides the resources we need.
	 *
	 */
	protected class ConfigurationContext implements IURLContext {

		/**
		 * Project base URL that prefixes every lab resource attribute URL built by this context.
		 */
		String baseUrl = null;

		protected ConfigurationContext(String baseUrl) {
			this.baseUrl = baseUrl;
		}

		@Override
		public void setup() throws Exception {
			// nothing to setup
		}

		/**
		 * The returned configuration holds two top-level parts in this order: Machine, with a type
		 * and label only, and Physical Machine, whose attributes are the Description string and an
		 * operatingsystem attribute nesting a Windows part.
		 */
		@Override
		public Configuration getJaxbResource() throws Exception {

			// Only used to look up the server identifier of the Windows attribute for the nested
			// part.
			LabResourceAttributeJaxbHelperTest resourceTest = new LabResourceAttributeJaxbHelperTest();

			Richtext description = new Richtext();
			description.getContent().add("Configuration Description");

			// attribute1 - number
			ConfigurationPart.Attributes.Attribute.Value memAttVal = new ConfigurationPart.Attributes.Attribute.Value();
			memAttVal.setContent("1024");
			ConfigurationPart.Attributes.Attribute attribute1 = new ConfigurationPart.Attributes.Attribute();
			attribute1.setType("NumericType");
			attribute1.setName("memory");
			attribute1.getValue().add(memAttVal);
			// attribute2 - string
			ConfigurationPart.Attributes.Attribute.Value att2Val = new ConfigurationPart.Attributes.Attribute.Value();
			att2Val.setContent("This is an attribute!");
			ConfigurationPart.Attributes.Attribute attribute2 = new ConfigurationPart.Attributes.Attribute();
			attribute2.setType("StringType");
			attribute2.setName("Description");
			attribute2.getValue().add(att2Val);

			ConfigurationPart.Attributes atts = new ConfigurationPart.Attributes();
			atts.getAttribute().add(attribute1);
			atts.getAttribute().add(attribute2);

			ConfigurationPart configurationPart = new ConfigurationPart();
			// Type URL is the base URL, renamed when isServerRenamed is set, followed directly by
			// labresourceattribute/Machine with no separator inserted.
			String configPartHrefUrl = new StringBuilder(String.valueOf(isServerRenamed ? rename(baseUrl) : baseUrl)).append("labresourceattribute/Machine").toString();
			configurationPart.setType(configPartHrefUrl);
			configurationPart.setLabel("Machine Configuration Part");

			// attribute3 - string
			ConfigurationPart.Attributes.Attribute.Value att3Val = new ConfigurationPart.Attributes.Attribute.Value();
			att3Val.setContent("Office");
			ConfigurationPart.Attributes.Attribute attribute3 = new ConfigurationPart.Attributes.Attribute();
			attribute3.setType("StringType");
			attribute3.setName("Location");
			attribute3.getValue().add(att3Val);

			ConfigurationPart operatingSystem = new ConfigurationPart();
			// The Windows part's type is the identifier property read from the Windows attribute
			// under the same base URL, so the serializer can GET it like the other types.
			operatingSystem.setType(resourceTest.resolveResourceStringProperty(isServerRenamed ? rename(baseUrl) : baseUrl,
					"Windows", "identifier", false));
			operatingSystem.setLabel("Windows Configuration Part");

			// attribute4 - config part
			ConfigurationPart.Attributes.Attribute attribute4 = new ConfigurationPart.Attributes.Attribute();
			// ConfigurationPartType attributes carry nested parts instead of values; the
			// serializer recurses on exactly this type name.
			attribute4.setType("ConfigurationPartType");
			attribute4.setName("operatingsystem");
			attribute4.getConfigurationPart().add(operatingSystem);

			ConfigurationPart.Attributes physicalMachineAtts = new ConfigurationPart.Attributes();
			physicalMachineAtts.getAttribute().add(attribute2);
			physicalMachineAtts.getAttribute().add(attribute4);

			ConfigurationPart physicalMachinePart = new ConfigurationPart();
			String physicalMachineHrefUrl = new StringBuilder(String.valueOf(isServerRenamed ? rename(baseUrl) : baseUrl)).append("labresourceattribute/PhysicalMachine").toString();
			physicalMachinePart.setType(physicalMachineHrefUrl);
			physicalMachinePart.setAttributes(physicalMachineAtts);
			physicalMachinePart.setLabel("Physical Machine Configuration Part");

			// Order matters: the JSON comparison walks the parts in list order.
			AbstractConfiguration.ConfigurationParts configPartCollection = new AbstractConfiguration.ConfigurationParts();
			configPartCollection.getConfigurationPart().add(configurationPart);
			configPartCollection.getConfigurationPart().add(physicalMachinePart);

			Configuration theConfig = new Configuration();
			theConfig.setDescription(description);
			theConfig.setSummary("Configuration Summary");
			theConfig.setTitle("Configuration Name");
			theConfig.setName("Configuration Name");
			theConfig.setConfigurationParts(configPartCollection);

			return theConfig;
		}

	}
	
	/**
	 * Returned by getResourceName for the base class.
	 */
	private static String resourceName = "configuration";

	/**
	 * Fixture with description, summary, title and name only, and no configuration parts.
	 */
	@Override
	public Configuration getJaxbResourceSimple() throws Exception {

		new LabResourceAttributeJaxbHelperTest();

		Richtext description = new Richtext();
		description.getContent().add("Configuration Description");

		// attribute1 - number
		ConfigurationPart.Attributes.Attribute.Value memAttVal = new ConfigurationPart.Attributes.Attribute.Value();
		memAttVal.setContent("1024");
		ConfigurationPart.Attributes.Attribute attribute1 = new ConfigurationPart.Attributes.Attribute();
		attribute1.setType("NumericType");
		attribute1.setName("memory");
		attribute1.getValue().add(memAttVal);
		// attribute2 - string
		ConfigurationPart.Attributes.Attribute.Value att2Val = new ConfigurationPart.Attributes.Attribute.Value();
		att2Val.setContent("This is an attribute!");
		ConfigurationPart.Attributes.Attribute attribute2 = new ConfigurationPart.Attributes.Attribute();
		attribute2.setType("StringType");
		attribute2.setName("Description");
		attribute2.getValue().add(att2Val);

		Configuration theConfig = new Configuration();
		theConfig.setDescription(description);
		theConfig.setSummary("Configuration Summary");
		theConfig.setTitle("Configuration Name");
		theConfig.setName("Configuration Name");

		return theConfig;

	}

	@Override
	@Before
	public void setUp() throws Exception {

		// Base setup runs first, then a context is registered and set up for each of the two
		// projects, on the first and second base URLs.
		super.setUp();

		URIContextMgr instance = URIContextMgr.getInstance();
		ConfigurationContext first = new ConfigurationContext(baseUrlProj1);
		instance.registerFirst(first);
		first.setup();
		ConfigurationContext second = new ConfigurationContext(baseUrlProj2);
		instance.registerSecond(second);
		second.setup();
	}

	/**
	 * Gets the set of supported properties.
	 * 
	 * @return the supported properties
	 */
	@Override
	protected Set<FullTagName> getSupportedProperties() {
		// Extends the base set with the Dublin Core title and with the name, summary, description,
		// configuration and configurationParts elements of the second namespace.
		Set<FullTagName> props = super.getSupportedProperties();
		props.add(new FullTagName("http://purl.org/dc/elements/1.1/", "title"));
		props.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "name"));
		props.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "summary"));
		props.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "description"));
		props.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "configuration"));
		props.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "configurationParts"));
		return props;
	}
	
	@Override
	protected Set<FullTagName> getSpecialProperties() {
		// Adds description and configuration to the base class's special properties.
		Set<FullTagName> props = super.getSpecialProperties();
		props.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "description"));
		props.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "configuration"));
		return props;
	}

	@Override
	protected String getResourceName() {
		return resourceName;
	}

	@Override
	protected String getResourceUiName() {
		return "Test Environment";
	}

	@Override
	protected void modifyResources(List<Configuration> resources) throws Exception {
		// One unique string per call goes into both title and name of every resource, so they stay
		// equal as in the fixtures.
		String newTitle = getUniqueString();
		for (Configuration res : resources) {
			res.setTitle(newTitle);
			res.setName(newTitle);
		}
	}

	@Override
	protected void setStringProperty(Object jaxbObject, String property, String value) throws Exception {
		// Changing title also writes the same value to name first; every property, title included,
		// is then set as requested.
		if (property.equals("title")) {
			super.setStringProperty(jaxbObject, "name", value);
		}
		super.setStringProperty(jaxbObject, property, value);
	}

	@Override
	boolean supportsFields() {
		return true;
	}

	@Override
	boolean supportsRichText() {
		return true;
	}
	
	@Test
	public void testConfigurationJsonString() throws Exception {		
		// Runs only when PUT is supported or FAIL_IF_NOT_IMPLEMENTED forces it; otherwise the test
		// passes without doing anything.
		if(supportsPut() || FAIL_IF_NOT_IMPLEMENTED) {
			String id = generateId();
			
			// Create a resource first
			PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), id);
			putMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));
			int statusCode = httpclient.executeMethod(putMethod);
			
			// Both 201 and 303 are accepted; on 303 the created resource is read from the
			// Content-Location header instead of the id URL.
			checkStatusCode(putMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
			
			GetMethod getMethod;
			if (statusCode == HttpStatus.SC_SEE_OTHER) {
				String location = putMethod.getResponseHeader("Content-Location").getValue();
				getMethod = new GetMethod(location);
			} else {
				getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
			}

			httpclient.executeMethod(getMethod);
			checkStatusCode(getMethod, HttpStatus.SC_OK);

			// Unmarshal to a configuration instance
			Configuration configurationInstance = (Configuration) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
			
			// Get the serialized value of the configuration parts in the jsonConfiguration
			// property of the configuration resource
			String jsonConfiguration = configurationInstance.getConfiguration();
			Assert.assertNotNull(jsonConfiguration);
			// The configuration property must hold a non-blank string before it is compared.
			Assert.assertTrue(jsonConfiguration.trim().length() > 0);
			
			// Build the string which we will use to compare the above serialized
			// config parts
			StringBuilder stringBuilder = new StringBuilder();
			// Expected text is {"Assets":, then the part list serialization, then a closing brace.
			stringBuilder.append("{\"Assets\":");
			// This function uses recursion to include all config parts
			// in the expected string
			serializeConfigurationPartList(configurationInstance.getConfigurationParts().getConfigurationPart(), stringBuilder);
			stringBuilder.append("}");
			// Exact string comparison, so key order, quoting and the absence of whitespace must
			// match the server's output character for character.
			Assert.assertEquals(stringBuilder.toString(), jsonConfiguration);
		} else {
			return;
		}
	}

	/**
	 * Appends the expected JSON for a list of parts; a null or empty list appends nothing. The
	 * parts go under AssetInstance, as a bare object when there is one and inside square brackets
	 * when there are several. Each part's type URL is fetched with GET and must answer 200, and
	 * the unmarshalled Labresourceattribute supplies the name, externalId and both ids.
	 */
	private void serializeConfigurationPartList(List<ConfigurationPart> configurationPartList, StringBuilder stringBuilder) throws Exception {
		
		if (configurationPartList != null && !configurationPartList.isEmpty()) {
			stringBuilder.append("{\"AssetInstance\":");
			
			if (configurationPartList.size() > 1) {
				stringBuilder.append("[");
			}
			
			for (int i=0; i<configurationPartList.size(); i++) {
				ConfigurationPart configurationPart = configurationPartList.get(i);
				
				GetMethod getMethod = new GetMethod(configurationPart.getType());
				httpclient.executeMethod(getMethod);
				checkStatusCode(getMethod, HttpStatus.SC_OK);
				
				Labresourceattribute resource = (Labresourceattribute) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
				
				// typeId is the attribute's own id; type is its parent's id when it has a parent,
				// otherwise the same id, so for an attribute without a parent both fields hold the
				// same number.
				int typeId = resolveResourceWebIdFromResourceUrl(resource.getIdentifier());
				int type = typeId; 
				Labresourceattribute.Parent parent = resource.getParent();
				
				if (parent != null) {
					type = resolveResourceWebIdFromResourceUrl(parent.getHref());
				}
				
				stringBuilder.append("{\"AssetType\":{\"type\":\"");
				stringBuilder.append(type);
				stringBuilder.append("\",\"name\":\"");
				stringBuilder.append(resource.getTitle());
				stringBuilder.append("\",\"typeId\":\"");
				stringBuilder.append(typeId);
				stringBuilder.append("\",\"externalId\":\"");
				stringBuilder.append(resource.getExternalIdentifier());
				// isHardened and visibility are fixed literals in the expected text.
				stringBuilder.append("\",\"isHardened\":\"true\",\"visibility\":\"0\",\"Attributes\":");
				
				ConfigurationPart.Attributes attributes = configurationPart.getAttributes();
				
				// Attributes become {"Attribute": ...}, a bare object for one attribute and an
				// array for several.
				if (attributes != null && !attributes.getAttribute().isEmpty()) {
					stringBuilder.append("{\"Attribute\":");
					
					List<ConfigurationPart.Attributes.Attribute> attributeList = attributes.getAttribute();
					
					if (attributeList.size() > 1) {
						stringBuilder.append("[");
					}
					
					for (int j=0; j<attributeList.size(); j++) {
						ConfigurationPart.Attributes.Attribute attribute = attributeList.get(j);
						String attributeType = attribute.getType();
						stringBuilder.append("{\"name\":\"");
						stringBuilder.append(attribute.getName());
						stringBuilder.append("\",\"type\":\"");
						stringBuilder.append(attributeType);
						stringBuilder.append("\",\"value\":");
						
						// Scalar attributes get a value object keyed by type: NumericType gives
						// int, TimeStampType gives date and anything else string; e.g. memory 1024
						// becomes {"name":"memory","type":"NumericType","value":{"int":"1024"}}.
						if (!attributeType.equals("ConfigurationPartType")) {
							stringBuilder.append("{\"");

							if (attributeType.equals("NumericType"))
								stringBuilder.append("int");
							else if (attributeType.equals("TimeStampType"))
								stringBuilder.append("date");
							else
								stringBuilder.append("string");
							stringBuilder.append("\":\"");
							
							StringBuilder attributeBuilder = new StringBuilder();
							
							// Several values are joined with no separator; null entries are
							// skipped.
							for (ConfigurationPart.Attributes.Attribute.Value attributeValue : attribute.getValue()) {
								if (attributeValue != null) {
									attributeBuilder.append(attributeValue.getContent());
								}
							}
							
							stringBuilder.append(attributeBuilder.toString());
							stringBuilder.append("\"}");
						} else {
							// A nested part list becomes the value, opening its own AssetInstance
							// wrapper; an empty nested list appends nothing.
							serializeConfigurationPartList(attribute.getConfigurationPart(), stringBuilder);
						}
						stringBuilder.append("}");
						
						if (j + 1 < attributeList.size()) {
							stringBuilder.append(",");
						}
					}
					
					if (attributeList.size() > 1) {
						stringBuilder.append("]");
					}
					
					// Closes the Attribute object and the AssetType object; Label, when present,
					// follows as a sibling of AssetType.
					stringBuilder.append("}}");
					String label = configurationPart.getLabel();
					
					// Label is written only when it has non-blank text.
					if (label != null && !label.trim().isEmpty()) {
						stringBuilder.append(",\"Label\":\"");
						stringBuilder.append(label);
						stringBuilder.append("\"");
					}
					
					stringBuilder.append("}");
					
					// Commas separate parts, with none after the last one.
					if (i + 1 < configurationPartList.size()) {
						stringBuilder.append(",");
					}
				} else {
					// A part without attributes gets an empty string for Attributes, then closes
					// the AssetType and part objects with no Label.
					stringBuilder.append("\"\"}}");
				}
			}
			
			if (configurationPartList.size() > 1) {
				stringBuilder.append("]");
			}
			
			// Closes the AssetInstance wrapper.
			stringBuilder.append("}");
		}
	}
	
	@Override
	public boolean isConfigurationAwareItem() {
		return true;
	}

}
