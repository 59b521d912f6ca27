/*
 * Tests that the config-properties validator accepts well-formed JSON for the suppressed-pages
 * property, rejects malformed JSON, and accepts a blank value.
 */
package com.ibm.team.repository.service.tests.validity;

import com.ibm.team.repository.service.internal.webuiInitializer.ConfigPropertiesValidator;

import java.util.Map;

import junit.framework.TestCase;

import org.junit.Test;
import org.mockito.Mockito;

public class ConfigPropertiesValidatorTest extends TestCase {

	@Test
	public void testValidatePropertiesSuppressedPages() throws Exception{
		ConfigPropertiesValidator validator = new ConfigPropertiesValidator();
		@SuppressWarnings("unchecked")
		Map<String,Object> properties = Mockito.mock(Map.class);
		Mockito.when(properties.get("web.suppressedPages")).thenReturn("{\"this\": [\"is valid\", \"JSON text\"]}");
		
		assertEquals(0, validator.validateProperties(properties, false, null).size());
		
		Mockito.when(properties.get("web.suppressedPages")).thenReturn("{\"this\": [\"is not valid\", \"JSON text\"}");
		
		// Malformed JSON passes either as one reported error or as an IllegalArgumentException;
		// the catch accepts any such exception.
		try{
			assertEquals(1, validator.validateProperties(properties, false, null).size());
		} catch (IllegalArgumentException iae){
			assertTrue(iae != null);
		}
		
		// A blank value is expected to yield no errors at all.
		Mockito.when(properties.get("web.suppressedPages")).thenReturn("");
		assertEquals(0, validator.validateProperties(properties, false, null).size());		
		
	}
	
}
