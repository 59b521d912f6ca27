package com.ibm.team.enterprise.internal.build.client.packaging;

import com.ibm.team.enterprise.automation.common.helper.CssNlsHelper;
import com.ibm.team.enterprise.automation.common.jfs.HtmlTranslator;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

public class IBMiPackageHtmlTranslator extends HtmlTranslator {

	@Override
	public InputStream getXslContent() {
		try {
			// MissingResourceException from getBundle is unchecked, so it is not caught here and
			// passes to the caller.
			CssNlsHelper helper = new CssNlsHelper(ResourceBundle.getBundle("com.ibm.team.enterprise.internal.packaging.client.jfs.messages"));
			return helper.getTranslatedContent(getClass().getResourceAsStream("ibmipackage.xsl"));
		} catch (IOException e) {
		}
		// Reached only after an IOException, so callers must handle a null XSL stream.
		return null;
	}
	
	/**
	 * Reads the storage presentation of a package and translates it into html using the associated XSL.  
	 * @param iPackage Package to read
	 * @return Return resulting translated html
	 * @throws TeamRepositoryException 
	 */
	public String translate(IPackage iPackage) throws TeamRepositoryException {
		try {
			// UTF-8 is fixed so the bytes do not depend on the platform default charset.
			InputStream input = new ByteArrayInputStream(iPackage.getStoragePresentation().getBytes("UTF-8"));
			return super.translate(input);
		} catch (Exception e) {
			// Every failure, including a null storage presentation, reaches callers as a
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
	}
}
