package com.ibm.team.enterprise.build.preprocess.docs.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponentsUtil;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class BuildComponentsGeneratorTest {

	private static IEnterpriseBuildAnalysisReport reportOf(final BuildComponents components) {
		return (IEnterpriseBuildAnalysisReport) Proxy.newProxyInstance(BuildComponentsGeneratorTest.class.getClassLoader(),
				new Class<?>[] { IEnterpriseBuildAnalysisReport.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getBuildComponents")) { //$NON-NLS-1$
							return components;
						}
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private static BuildComponents writeAndReadBack(BuildComponents components) throws Exception {
		BuildComponentsGenerator generator = new BuildComponentsGenerator(reportOf(components));
		generator.generateDocument();
		File file = generator.createFile();
		try {
			return BuildComponentsUtil.parseBuildComponents(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} finally {
			file.delete();
		}
	}

	@Test
	public void writtenFileReadsBackAsTheSameComponents() throws Exception {
		BuildComponents components = new BuildComponents();
		components.setBuildableSubsetName("Payroll subset"); //$NON-NLS-1$
		components.setBuildableSubsetRevision("7"); //$NON-NLS-1$
		components.getLangDefStateIDs().put("_lang1", "_state1"); //$NON-NLS-1$ //$NON-NLS-2$
		components.getLangDefNames().put("_lang1", "COBOL"); //$NON-NLS-1$ //$NON-NLS-2$

		BuildComponents read = writeAndReadBack(components);

		assertEquals("Payroll subset", read.getBuildableSubsetName()); //$NON-NLS-1$
		assertEquals("7", read.getBuildableSubsetRevision()); //$NON-NLS-1$
		assertEquals("_state1", read.getLangDefStateIDs().get("_lang1")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("COBOL", read.getLangDefNames().get("_lang1")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void componentsWithoutSubsetReadBackWithoutOne() throws Exception {
		BuildComponents read = writeAndReadBack(new BuildComponents());

		assertNull(read.getBuildableSubsetName());
		assertTrue(read.getLangDefStateIDs().isEmpty());
	}
}
