/*
 * Builds the preview body for a file: a header with the file name, then a paragraph with the
 * parent folder's canonical path, the last-modified date and the size in kilobytes. A workspace
 * IFile is first replaced by a java.io.File at its local location, because the body is only
 * produced for java.io.File; an IFile without a location yields an empty body. Styling is borrowed
 * from JavaElementHTMLGenerator and added to the shared header map once, under this class's own
 * key.
 */
package com.ibm.team.collaboration.internal.java.ui.adapter;

import com.ibm.team.collaboration.internal.java.ui.CollaborationMessages;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.preview.HTMLGenerator;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;

/**
 * Generate HTML for {@link File} objects.
 * 
 */
public final class FileHTMLGenerator extends HTMLGenerator {

    /**
     * Key in the shared header map whose presence means the file style block was already added, so
     * later generators skip it.
     */
    private static final String GENERAL_CSS =   "GENERAL_FILE_CSS"; //$NON-NLS-1$

    /**
     * Holds either the original element or, for an IFile with a location, the File that replaces
     * it.
     */
    private Object fElement;

    /**
     * Constructor for the File HTML generator.
     * 
     * @param element The file or workspace file.
     */
    FileHTMLGenerator(Object element) {
        Assert.isNotNull(element);
        fElement = element;
        if (element instanceof IFile) {
            IFile file = (IFile) element;
            IPath location = file.getLocation();
            // When there is no location the IFile is kept, and createControl then adds nothing
            // because it only handles java.io.File.
            if (location != null) {
                fElement = new File(location.toOSString());
            }
        }
    }

    /**
     * @see com.ibm.team.jface.preview.HTMLGenerator#createControl(com.ibm.team.jface.preview.HTMLGenerator.Composite)
     */
    @Override
    protected void createControl(Composite parent) {
        if (fElement instanceof File) {
    		File file = (File)fElement;
            new Label(new Header(parent, 5), XMLString.createFromPlainText(file.getName()).getXMLText()).setFont(null, -1, false, true);

        	// getCanonicalPath can throw IOException; labels added before the failure stay in the
        	// paragraph and the remaining lines are skipped.
        	try {
	            Paragraph paragraph= new Paragraph(parent);
	            File parentDir = file.getParentFile();
	            if (parentDir != null) {
		            new Label(paragraph, MessageFormat.format(CollaborationMessages.FileHTMLGenerator_0, XMLString.createFromPlainText(parentDir.getCanonicalPath()).getXMLText()));
		            new LineBreak(paragraph);
	            }
	            long lastModified = file.lastModified();
	            // java.io.File.lastModified returns 0 when the time cannot be read, so in that
	            // case no date line is shown.
	            if (lastModified > 0) {
		            new Label(paragraph, MessageFormat.format(CollaborationMessages.FileHTMLGenerator_1, new Date(lastModified)));
		            new LineBreak(paragraph);
	            }
	            if (!file.isDirectory()) {
		            // Integer division truncates: a 1500-byte file shows as 1, and anything under
		            // 1024 bytes shows as 0.
		            new Label(paragraph, MessageFormat.format(CollaborationMessages.FileHTMLGenerator_2, file.length()/1024));
		            new LineBreak(paragraph);
	            }
        	} catch (IOException e) {
                // ignore - no content
            }
        }
    }

    /**
     * Generates HTML header CSS unless it already contains the general file CSS.
     *
     * @param header HTML header
     */
    @Override
    protected void generateHead(HashMap header) {
        if (header.containsKey(GENERAL_CSS))
            return;

        // Reuses the Java generator's style sheet, already adapted to the Javadoc font; if no
        // sheet is found nothing is stored, so a later call tries again.
        String style = JavaElementHTMLGenerator.getStyleSheet();
        if (style != null) {
            StringBuilder result= new StringBuilder(256);
            result.append("<style type=\"text/css\">"); //$NON-NLS-1$
            result.append(style);
            result.append("</style>"); //$NON-NLS-1$
            header.put(GENERAL_CSS, result.toString()); 
        }
    }
}
