package com.ibm.team.enterprise.build.preprocess.docs.gen;

import static org.junit.Assert.assertEquals;

import com.ibm.team.enterprise.build.common.DeletedOuputFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeletedBFilesGeneratorTest {

	private static final String OUTPUTS = "http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/"; //$NON-NLS-1$

	@Test
	public void deletedOutputIsWrittenInTheOutputsNamespace() throws Exception {
		final IDeletedOutputFile output = new DeletedOuputFile();
		output.setBuildFile("PAYROLL.LOAD(PAY01)"); //$NON-NLS-1$
		output.setBuildPath("PAYROLL.LOAD"); //$NON-NLS-1$
		output.setTimestamp(42L);
		IEnterpriseBuildAnalysisReport report = (IEnterpriseBuildAnalysisReport) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEnterpriseBuildAnalysisReport.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getDeletedOuputs")) { //$NON-NLS-1$
							return Collections.singleton(output);
						}
						if (method.getName().equals("getDeletedBuildables")) { //$NON-NLS-1$
							return null;
						}
						throw new UnsupportedOperationException(method.getName());
					}
				});

		Document document = new DeletedBFilesGenerator(report).generateDocument();

		assertEquals(OUTPUTS, document.getDocumentElement().getAttribute("xmlns:outputs")); //$NON-NLS-1$
		NodeList files = document.getElementsByTagNameNS(OUTPUTS, "file"); //$NON-NLS-1$
		assertEquals(1, files.getLength());
		Element file = (Element) files.item(0);
		assertEquals("PAYROLL.LOAD(PAY01)", file.getAttributeNS(OUTPUTS, "buildFile")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("42", file.getAttributeNS(OUTPUTS, "timestamp")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
