package com.ibm.team.enterprise.metadata.scanner.impl;

import static org.junit.Assert.assertEquals;

import com.ibm.team.enterprise.metadata.scanner.IDependencyData;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RegistrationScannerTest {

	@Test
	public void registersTheLogicalNameAndLanguageHint() throws Exception {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("scanned.file.name", "a.b.cpy");
		properties.put("scanned.file.language.hint", "COB");

		IDependencyData data = new RegistrationScanner().scan(null, properties).getDependencyData();

		assertEquals("A.B", data.getLogicalName());
		assertEquals("COB", data.getLanguage());
		assertEquals("INCL", data.getFileType());
	}

	@Test
	public void languageStaysUnknownWithoutHint() throws Exception {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("scanned.file.name", "payroll");

		IDependencyData data = new RegistrationScanner().scan(null, properties).getDependencyData();

		assertEquals("PAYROLL", data.getLogicalName());
		assertEquals("UNKN", data.getLanguage());
	}
}
