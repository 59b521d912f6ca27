/*
 * Renders a Java element as HTML for the preview. Members get a header built from a JDT label plus
 * their Javadoc, one label per line, while local variables, type parameters and other elements get
 * only a header. When a binary member has no Javadoc, a status message is chosen from whether
 * attached Javadoc, a source attachment and a source buffer exist. The JDT hover style sheet is
 * read once from the jdt.ui bundle and cached in a static field, and on each request its html rule
 * is rewritten to the current Javadoc font; FileHTMLGenerator reuses it through getStyleSheet.
 */
package com.ibm.team.collaboration.internal.java.ui.adapter;

import com.ibm.team.collaboration.internal.java.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.java.ui.JavaCollaborationPlugin;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.preview.HTMLGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.javadoc.JavaDocLocations;
import org.eclipse.jdt.ui.JavaElementLabels;
import org.eclipse.jdt.ui.JavadocContentAccess;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.osgi.framework.Bundle;

/**
 * Generate HTML for {@link IJavaElement} objects.
 * 
 */
public final class JavaElementHTMLGenerator extends HTMLGenerator {

    /**
     * Raw style sheet text, loaded lazily by getStyleSheet; it stays null while the sheet is not
     * found, so loading is retried on the next call.
     */
    private static String fgStyleSheet;
    /**
     * Header-map key marking that the Java style block was already added.
     */
    private static final String GENERAL_CSS =   "GENERAL_JAVA_CSS"; //$NON-NLS-1$
    /**
     * Bit set passed to JavaElementLabels.getElementLabel for every element except local
     * variables.
     */
    private static final long LABEL_STANDARD_FLAGS =  JavaElementLabels.ALL_FULLY_QUALIFIED |
                                               0x40L |
                                               1L |
                                               2L |
                                               0x10L |
                                               0x8000L |
                                               4L |
                                               0x200000L |
                                               0x1000000000000L;
    /**
     * The standard bits with 0x10000L cleared and 0x20000L set, used only for local variables.
     */
    private static final long LOCAL_VARIABLE_LABEL_FLAGS =  (LABEL_STANDARD_FLAGS & ~0x10000L) |
                                                    0x20000L;


    /**
     * Merges style data into an existing stylesheet.
     *
     * @param stylesheet stylesheet to modify
     * @param fontData style data to be applied
     * @return stylesheet
     */
    private static String adaptStylesheetFont(String stylesheet, FontData fontData) {
        // Font attributes become CSS values: pixels on the carbon platform and points elsewhere,
        // with the family quoted and sans-serif as the fallback.
        boolean bold= (fontData.getStyle() & SWT.BOLD) != 0;
        boolean italic= (fontData.getStyle() & SWT.ITALIC) != 0;
        String size= Integer.toString(fontData.getHeight()) + ("carbon".equals(SWT.getPlatform()) ? "px" : "pt"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String family= "'" + fontData.getName() + "',sans-serif"; //$NON-NLS-1$ //$NON-NLS-2$

        // Each replaceFirst keeps the text around one property of the html rule (groups 1 and 2)
        // and swaps in only its value; if a pattern does not match, that property is left as it
        // was. Because '.' does not match line breaks here, the property must sit on the same line
        // as the rule's braces, and the size is only replaced when its current value ends in pt.
        // Example: with height 12 off carbon, 'html { font-size: 9pt; }' becomes 'html {
        // font-size: 12pt; }'.
        stylesheet= stylesheet.replaceFirst("(html\\s*\\{.*(?:\\s|;)font-size:\\s*)\\d+pt(\\;?.*\\})", "$1" + size + "$2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        stylesheet= stylesheet.replaceFirst("(html\\s*\\{.*(?:\\s|;)font-weight:\\s*)\\w+(\\;?.*\\})", "$1" + (bold ? "bold" : "normal") + "$2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        stylesheet= stylesheet.replaceFirst("(html\\s*\\{.*(?:\\s|;)font-style:\\s*)\\w+(\\;?.*\\})", "$1" + (italic ? "italic" : "normal") + "$2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // The old family value is matched lazily up to the first ';', so the declaration must end
        // with one for the replacement to apply.
        stylesheet= stylesheet.replaceFirst("(html\\s*\\{.*(?:\\s|;)font-family:\\s*).+?(;.*\\})", "$1" + family + "$2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return stylesheet;
    }

    /**
     * Gets the information text for the input.
     * 
     * @param element Element for which to return HTML text.
     * @return the information text for the given element.
     */
    private static String getInfoText(IJavaElement element) {
        // Local variables use their own label flags; every other element type uses the standard
        // set.
        long flags= (element.getElementType() == IJavaElement.LOCAL_VARIABLE) ? LOCAL_VARIABLE_LABEL_FLAGS : LABEL_STANDARD_FLAGS;
        String name = JavaElementLabels.getElementLabel(element, flags);

        StringBuilder res= new StringBuilder(256);
        // Only '<' and '>' are escaped, so generic labels render as text. For example,
        // "List<String>" becomes "List&lt;String&gt;". All other characters pass through
        // unchanged.
        for (int i = 0; i < name.length(); i++) {
            char ch= name.charAt(i);
            if (ch == '<') {
                res.append("&lt;"); //$NON-NLS-1$
            } else if (ch == '>') {
                res.append("&gt;"); //$NON-NLS-1$
            } else {
                res.append(ch);
            }
        }
        return res.toString();
    }

    /**
     * Loads and returns the JDT style sheet, adapted to the Javadoc font.
     *
     * @return the JDT style sheet, or <code>null</code> if it is not found
     */
    public static String getStyleSheet() {
        // Only the raw text is cached; the font adaptation below runs on every call, so it follows
        // the current Javadoc font.
        if (fgStyleSheet == null) {
            fgStyleSheet = loadStyleSheet();
        }
        String result = fgStyleSheet;
        if (result != null) {
            // Takes the first FontData registered under the JDT Javadoc font key.
            FontData fontData= JFaceResources.getFontRegistry().getFontData("org.eclipse.jdt.ui.javadocfont")[0]; //$NON-NLS-1$
            result= adaptStylesheetFont(result, fontData);
        }
        return result;
    }

    /**
     * Loads the style sheet.
     *
     * @return the style sheet, an empty string if reading fails, or <code>null</code> if it is not found
     */
    private static String loadStyleSheet() {
        // The sheet is read from an entry of the jdt.ui bundle; a missing entry yields null.
        Bundle bundle= Platform.getBundle("org.eclipse.jdt.ui"); //$NON-NLS-1$
        URL styleSheetURL= bundle.getEntry("/JavadocHoverStyleSheet.css"); //$NON-NLS-1$
        if (styleSheetURL != null) {
            BufferedReader reader= null;
            try {
                styleSheetURL= FileLocator.toFileURL(styleSheetURL);

                reader= new BufferedReader(new InputStreamReader(styleSheetURL.openStream()));
                StringBuilder buffer= new StringBuilder(256);
                String line= reader.readLine();
                while (line != null) {
                    buffer.append(line);
                    // readLine strips line endings, so each line is ended again with '\n'.
                    buffer.append('\n');
                    line= reader.readLine();
                }

                return buffer.toString();
            } catch (IOException ex) {
                // A read failure is logged and returns an empty string. getStyleSheet caches this
                // value because it is non-null, so no reload is attempted later.
                JavaCollaborationPlugin.getInstance().log(ex);
                return ""; //$NON-NLS-1$
            }
        }
        return null;
    }

    private final IJavaElement fElement;

    /**
     * Constructor for the Java HTML generator.
     * 
     * @param element The Java element.
     */
    public JavaElementHTMLGenerator(IJavaElement element) {
        Assert.isNotNull(element);
        fElement = element;
    }

    /**
     * @see com.ibm.team.jface.preview.HTMLGenerator#createControl(com.ibm.team.jface.preview.HTMLGenerator.Composite)
     */
    @Override
    protected void createControl(Composite parent) {
        // Only members have Javadoc to show; their header uses the JDT label with '<' and '>'
        // escaped.
        if (fElement instanceof IMember) {
            IMember member = (IMember) fElement;
            new Label(new Header(parent, 5), getInfoText(fElement)).setFont(null, -1, false, true);

            Reader contentReader;
            try {
                contentReader= JavadocContentAccess.getHTMLContentReader(member, true, true);
                // The checks below run in order. With no source attachment and no Javadoc, message
                // 0 is used; with no Javadoc and no buffer, message 1; with no source attachment,
                // message 2; with no buffer, message 3. When all three exist, the reader stays
                // null and no paragraph is added.
                if (contentReader == null && member.isBinary()) {
                    // provide a status message for binary members without Javadoc
                    boolean hasAttachedJavadoc= JavaDocLocations.getJavadocBaseLocation(fElement) != null;

                    IPackageFragmentRoot root= (IPackageFragmentRoot) member.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
                    // A null package fragment root counts as having no source attachment.
                    boolean hasAttachedSource= root != null && root.getSourceAttachmentPath() != null;

                    IBuffer buf= member.getOpenable().getBuffer();
                    boolean hasSource= (buf != null);

                    if (!hasAttachedSource && !hasAttachedJavadoc) {
                        contentReader = new StringReader(CollaborationMessages.JavaElementHTMLGenerator_0);
                    } else if (!hasAttachedJavadoc && !hasSource) {
                        contentReader = new StringReader(CollaborationMessages.JavaElementHTMLGenerator_1);
                    } else if (!hasAttachedSource) {
                        contentReader = new StringReader(CollaborationMessages.JavaElementHTMLGenerator_2);
                    } else if (!hasSource) {
                        contentReader = new StringReader(CollaborationMessages.JavaElementHTMLGenerator_3);
                    }
                }
            } catch (JavaModelException e) {
                // Model errors are logged and replaced by a fixed message, so the member still
                // gets a body.
                contentReader= new StringReader(CollaborationMessages.JavaElementHTMLGenerator_4);
                JavaCollaborationPlugin.getInstance().log(e);
            }

            if (contentReader != null) {
                // Each line of the Javadoc HTML or status message becomes a label followed by a
                // line break.
                Paragraph paragraph = new Paragraph(parent);
                BufferedReader reader = new BufferedReader(contentReader);
                try {
                    String line = reader.readLine();
                    while (line != null) {
                        new Label(paragraph, line);
                        new LineBreak(paragraph);
                        line = reader.readLine();
                    }
                } catch (IOException ex) {
                    // Lines read before the failure are kept, and the error message is appended
                    // after them.
                    new Label(paragraph,CollaborationMessages.JavaElementHTMLGenerator_5);
                    JavaCollaborationPlugin.getInstance().log(ex);
                }
            }

        } else if (fElement.getElementType() == IJavaElement.LOCAL_VARIABLE
                || fElement.getElementType() == IJavaElement.TYPE_PARAMETER) {
            // Local variables and type parameters are not members, so they get only the label
            // header without any Javadoc.
            new Label(new Header(parent, 5), getInfoText(fElement)).setFont(null, -1, false, true);
        } else {
            // Other elements show just their name, converted with XMLString, instead of a
            // flag-based label.
            new Label(new Header(parent, 5), XMLString.createFromPlainText(fElement.getElementName()).getXMLText());
        }
    }

    /**
     * Generates HTML header CSS unless it already contains the general Java CSS.
     *
     * @param header HTML header
     */
    @Override
    protected void generateHead(HashMap header) {
        // The block is skipped when the key is already in the shared map, so several previews
        // sharing one header add the style only once.
        if (header.containsKey(GENERAL_CSS))
            return;

        String style = getStyleSheet();
        if (style != null) {
            StringBuilder result= new StringBuilder(256);
            result.append("<style type=\"text/css\">"); //$NON-NLS-1$
            result.append(style);
            result.append("</style>"); //$NON-NLS-1$
            header.put(GENERAL_CSS, result.toString()); 
        }
    }

}
