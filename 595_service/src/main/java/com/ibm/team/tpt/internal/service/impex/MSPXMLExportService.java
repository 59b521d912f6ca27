/*
 * Exports plan data as MSPXML by loading a base XML template, gathering the objects to export, and
 * writing them into that document. The pre- and post-export steps do nothing.
 */
package com.ibm.team.tpt.internal.service.impex;

import com.ibm.team.tpt.internal.service.util.ImpexUtil;

import java.io.InputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class MSPXMLExportService extends AbstractXMLExportService {

	public MSPXMLExportService() {
		super();
	}

	@Override
	public void initialize(IImpexProxyService proxyServer) {
        this.setExportType("MSPXML");
		super.initialize(proxyServer);
	}

	@Override
	public void doPreExport() {
	}

	/**
	 * The order matters: the template document must exist before objects are gathered and written
	 * into it.
	 */
	@Override
	public void doExport() throws Exception {
		buildBaseDocument();
		getObjects();
		generateDocumentFromObjects();
	}

	@Override
	public void doPostExport() {
	}
	
	@Override
	public void buildBaseDocument() throws Exception{
		/*load the base XML from a defined template*/
		InputStream is = FileLocator.openStream(
				Platform.getBundle("com.ibm.team.tpt.common"),
				new Path("schema/exportXMLTemplate.xml"), false);
		setDocument(ImpexUtil.buildDocument(is,false));
	}

}
