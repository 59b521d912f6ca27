package com.ibm.team.enterprise.internal.build.client.packaging;

import com.ibm.team.enterprise.automation.common.helper.CssNlsHelper;
import com.ibm.team.enterprise.automation.common.jfs.HtmlTranslator;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

/**
 * Used to generate a HTML document from a package
 */
public class ZOSPackageHtmlTranslator extends HtmlTranslator {

    /**
     * @see com.ibm.team.enterprise.automation.common.jfs.HtmlTranslator#getXslContent()
     */
    @Override
    public InputStream getXslContent() {
        // If the bundle is missing, a MissingResourceException is thrown, which the IOException
        // handler below does not catch.
        ResourceBundle resourceBundle = ResourceBundle
                .getBundle("com.ibm.team.enterprise.internal.packaging.client.jfs.messages");
            CssNlsHelper nlsHelper;
            try {
                nlsHelper = new CssNlsHelper(resourceBundle);
                // The stylesheet is loaded next to this class. The nls helper fills in its
                // translated labels from the bundle.
                return nlsHelper.getTranslatedContent(getClass().getResourceAsStream("zospackage.xsl"));
            }
            catch (IOException e) {
                // A read failure returns null instead of throwing, so callers of getXslContent
                // must handle null.
                return null;
            }
    }

    /**
     * Translate the package layout into a HTML view
     * @param pkg Grab the layout that needs to be formatted
     * @return The HTML formatted layout document
     * @throws TeamRepositoryException if the translation fails
     */
    public String translate(IPackage pkg) throws TeamRepositoryException {
        try {
            // The package text is encoded as UTF-8 before it is translated.
            InputStream contents = new ByteArrayInputStream(pkg.getStoragePresentation().getBytes("UTF-8"));
            return super.translate(contents);
        }
        catch (Exception e) {
            // Any failure, including runtime exceptions, reaches the caller as a
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
    }
}
