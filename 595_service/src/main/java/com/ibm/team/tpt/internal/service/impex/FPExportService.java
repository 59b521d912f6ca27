/*
 * Exports plans as XML of type "FP". The type is set before the base class initializes. doExport
 * then loads the XML template, gathers the export objects, and generates the document from them,
 * in that order.
 */
package com.ibm.team.tpt.internal.service.impex;

import com.ibm.team.tpt.internal.service.util.ImpexUtil;

import java.io.InputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class FPExportService extends AbstractXMLExportService {

	@Override
	public void initialize(IImpexProxyService proxyServer) {
		setExportType("FP");
		super.initialize(proxyServer);
	}

	@Override
	public void doPostExport() {
		// Do any post export actions
		
	}

	@Override
	public void doPreExport() {
		// Do any actions before the export
		
	}

	@Override
	public void doExport() throws Exception {
		// Build the base document from the template		
		buildBaseDocument();
		
		getObjects();
		
		generateDocumentFromObjects();
	}

	


	@Override
	public void buildBaseDocument() throws Exception {
		// The template is read from the com.ibm.team.tpt.common bundle. The false argument tells
		// FileLocator not to substitute variables in the path.
		InputStream is = FileLocator.openStream(Platform
				.getBundle("com.ibm.team.tpt.common"), new Path(
				"schema/exportXMLTemplate.xml"),
				false);
		setDocument(ImpexUtil.buildDocument(is, false));
	}

}
