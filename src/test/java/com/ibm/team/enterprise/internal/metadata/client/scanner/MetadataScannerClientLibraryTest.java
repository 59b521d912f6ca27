package com.ibm.team.enterprise.internal.metadata.client.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.team.enterprise.metadata.client.scanner.MetadataScannerUtil;
import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.common.scanner.IMetadataValueType;
import com.ibm.team.enterprise.metadata.scanner.common.service.IMetadataScannerService;
import com.ibm.team.repository.client.util.IClientLibraryContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MetadataScannerClientLibraryTest {

	private static final String COBOL = "{\"name\":\"cobol\",\"label\":\"COBOL scanner\",\"classname\":\"x.CobolScanner\",\"type\":\"dependency\","
			+ "\"namespace\":\"http://example.org/cobol\",\"dependencyTypes\":\"COPY, SQL,,COPY\",\"categories\":\"all\","
			+ "\"generalTypes\":[{\"generalTypeId\":\"lines\",\"generalTypeValue\":\"NUMBER\"},{\"generalTypeId\":\"cics\",\"generalTypeValue\":\"BOOLEAN\"}]}";

	private static final String PLAIN = "{\"name\":\"plain\",\"label\":\"Plain\",\"namespace\":\"http://example.org/plain\"}";

	/** A library whose service answers each info lookup with the given text. */
	private static MetadataScannerClientLibrary library(final String answer) {
		final IMetadataScannerService service = (IMetadataScannerService) Proxy.newProxyInstance(
				IMetadataScannerService.class.getClassLoader(), new Class[] { IMetadataScannerService.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return answer;
					}
				});
		IClientLibraryContext context = (IClientLibraryContext) Proxy.newProxyInstance(
				IClientLibraryContext.class.getClassLoader(), new Class[] { IClientLibraryContext.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return "getServiceInterface".equals(method.getName()) ? service : null;
					}
				});
		return new MetadataScannerClientLibrary(context);
	}

	@Test
	public void readsScannersAndTheirDependencyTypes() throws Exception {
		IFileMetadataScanner[] scanners = library("[" + COBOL + "," + PLAIN + "]").getAllMetadataScanners();

		assertEquals(2, scanners.length);
		IFileMetadataScanner cobol = scanners[0];
		assertEquals("cobol", cobol.getName());
		assertEquals("COBOL scanner", cobol.getLabel());
		assertEquals("http://example.org/cobol", cobol.getNamespace());
		assertEquals(IMetadataValueType.NUMBER, cobol.getGeneralMetadataTypes().get("lines"));
		assertEquals(IMetadataValueType.BOOLEAN, cobol.getGeneralMetadataTypes().get("cics"));
		assertEquals(Arrays.asList("COPY", "SQL", "COPY"), MetadataScannerUtil.getDependencyTypes(cobol));

		List<String> types = new ArrayList<String>();
		MetadataScannerUtil.getDependencyTypes(cobol, types, true);
		assertEquals(Arrays.asList("COPY", "SQL"), types);

		assertNull(scanners[1].getGeneralMetadataTypes());
		assertEquals(0, MetadataScannerUtil.getDependencyTypes(scanners[1]).size());
	}

	@Test
	public void unknownScannerIsNull() throws Exception {
		assertNull(library(null).getMetadataScanner("missing"));
	}
}
