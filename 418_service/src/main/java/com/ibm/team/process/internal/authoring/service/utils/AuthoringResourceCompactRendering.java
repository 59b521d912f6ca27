/*
 * Builds a standalone HTML preview page for a practice element. renderPreview asks the element for
 * its description representation and writes the description into a body buffer. It then writes
 * either the practice list of a process description or the labelled sections and fields of any
 * other element. createHtml wraps that body in a head with stylesheet links, scripts and the bidi
 * script, all addressed under the repository URL captured in the constructor. Three template texts
 * are read from class resources on first use and kept in static fields shared by every instance.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.service.representations.presentation.DescriptionRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.FieldRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticeReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.ProcessDescriptionDescriptionRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.SectionRepresentation;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.IOException;
import java.util.HashSet;

public class AuthoringResourceCompactRendering {
    /**
     * Line separator for the body markup only; the head pieces written by createHtml and its
     * helpers use a plain newline or nothing.
     */
    private final static String CRLF = "\r\n";

    /**
     * Cached text of RichHoverStyles.css. It is static, so it is filled by the first
     * getRichHoverStyles call of any instance and reused by all later ones.
     */
    private static String fRichHoverStyles = null;
    /**
     * Cached resize script with the iframe.js URL already substituted. Because it is static, the
     * URL in it is the one of the instance that filled it first.
     */
    private static String fResizeHandler = null;
    /**
     * Cached click-handler template, stored exactly as read.
     */
    private static String fClickHandler = null;

    private PracticeElement fElement;
    private String fRepoURL;
    private IServiceContext fContext;

    /**
     * Reads the repository URL once. Every stylesheet, script and icon link in the page is built
     * from this value.
     */
    public AuthoringResourceCompactRendering(IServiceContext context, PracticeElement element) {
        this.fContext = context;
        this.fRepoURL = fContext.getTeamRepositoryURL();
        this.fElement = element;
    }

    /**
     * Returns the whole HTML document as a string, and rethrows template read failures as
     * ProcessAuthoringException. The element must return a DescriptionRepresentation for the
     * description view, and a process description must return the process-description subtype, or
     * the casts fail.
     */
    public String renderPreview() throws ProcessAuthoringException {
        DescriptionRepresentation representation =
                (DescriptionRepresentation) fElement.generatePublicRepresentation("description"); //$NON-NLS-1$

        StringBuilder body = new StringBuilder();
        // Opens the two outer wrappers. Together with the content div opened below, they are
        // closed by the three closing tags at the end of the method.
        body.append("<div class=\"com-ibm-team-process-authoring-common \">").append(CRLF);
        body.append("<div class=\"com-ibm-team-process-authoring-contentCommon \">").append(CRLF);

        // The description block is written only when there is description text. The text is
        // escaped and each newline becomes a line break, so a<b followed by a newline and c
        // renders as a&lt;b<br/>c.
        if (!StringUtils.isEmpty(representation.description)) {
            String label = Messages.getClientString("descriptionTextWithColon"); //$NON-NLS-1$
            body.append("<div class=\"section \">").append(CRLF) //$NON-NLS-1$
                    .append("<table class=\"content \">").append(CRLF) //$NON-NLS-1$
                    .append("<tbody>").append(CRLF) //$NON-NLS-1$
                    .append("<tr>").append(CRLF) //$NON-NLS-1$
                    .append("<td class=\"title\">").append(CRLF) //$NON-NLS-1$
                    .append(label).append(CRLF)
                    .append("</td>").append(CRLF) //$NON-NLS-1$
                    .append("<td class=\"input\">").append(CRLF) //$NON-NLS-1$
                    .append("<div class=\"wrapword \">").append(CRLF) //$NON-NLS-1$
                    .append(escapeHtml(representation.description).replace("\n", "<br/>")).append(CRLF) //$NON-NLS-1$ //$NON-NLS-2$
                    .append("</div>").append(CRLF) //$NON-NLS-1$
                    .append("</td>").append(CRLF) //$NON-NLS-1$
                    .append("</tr>").append(CRLF) //$NON-NLS-1$
                    .append("</tbody>").append(CRLF) //$NON-NLS-1$
                    .append("</table>").append(CRLF) //$NON-NLS-1$
                    .append("</div>").append(CRLF); //$NON-NLS-1$
        }
        body.append("<div class=\"content\">").append(CRLF);
        // Process descriptions show their referenced practices; every other element shows the
        // sections of its presentation.
        if (fElement instanceof ProcessDescription) {
            ProcessDescriptionDescriptionRepresentation pdRepresentation =
                    (ProcessDescriptionDescriptionRepresentation) representation;
            PracticeReferenceRepresentation[] practiceRefs = pdRepresentation.getPractices();
            body.append("<div class=\"com-ibm-team-process-authoring-section preview\">").append(CRLF); //$NON-NLS-1$
            // With no practices, the preview section stays an empty div without a header.
            if (practiceRefs != null && practiceRefs.length > 0) {
                appendSectionHeader(body, Messages.getClientString("practicesText")); //$NON-NLS-1$
                for (PracticeReferenceRepresentation p : practiceRefs) {
                    // Archived practices are left out. Each remaining practice gets a field box
                    // that holds only its escaped title.
                    if (!Boolean.valueOf(p.archived)) {
                        body.append("<div class=\"com-ibm-team-process-authoring-field preview\">").append(CRLF); //$NON-NLS-1$
                        appendFieldHeader(body, p.title);
                        body.append("</div>").append(CRLF); //$NON-NLS-1$
                    }
                }
            }
            body.append("</div>").append(CRLF); //$NON-NLS-1$
        } else {
            // An element without a presentation or without sections adds nothing inside the
            // content div.
            if (representation.presentation != null
                    && representation.presentation.sections != null && representation.presentation.sections.length > 0) {
                for (SectionRepresentation s : representation.presentation.sections) {
                    body.append("<div class=\"com-ibm-team-process-authoring-section preview\">").append(CRLF); //$NON-NLS-1$
                    // A section with an empty label gets no header, but its wrapper div is still
                    // written.
                    if (!StringUtils.isEmpty(s.label)) {
                        appendSectionHeader(body, s.label);
                    }
                    // The inner content div is written only when the section has at least one
                    // field.
                    if (s.fields != null && s.fields.length > 0) {
                        body.append("<div class=\"content\">").append(CRLF); //$NON-NLS-1$
                        for (FieldRepresentation field : s.fields) {
                            body.append("<div class=\"com-ibm-team-process-authoring-field preview\">").append(CRLF); //$NON-NLS-1$
                            // A field with an empty label still gets its preview box, with no
                            // header inside.
                            if (!StringUtils.isEmpty(field.label)) {
                                appendFieldHeader(body, field.label);
                            }
                            // Field text is unescaped from XML and inserted as markup, unlike
                            // labels and the description, which go through escapeHtml. A new set
                            // is passed for each field.
                            if (!StringUtils.isEmpty(field.text)) {
                                body.append("<div class=\"contentPreview\">").append(CRLF) //$NON-NLS-1$
                                        .append("<div>").append(com.ibm.team.process.internal.authoring.common.utils.XMLHelper.unescapeXMLWithHistory(field.text, new HashSet<String>())).append("</div>").append(CRLF) //$NON-NLS-1$ //$NON-NLS-2$
                                        .append("</div>").append(CRLF); //$NON-NLS-1$
                            }
                            body.append("</div>").append(CRLF); //$NON-NLS-1$
                        }
                        body.append("</div>").append(CRLF); //$NON-NLS-1$
                    }
                    body.append("</div>").append(CRLF); //$NON-NLS-1$
                }
            }
        }
        // Closes, in order, the content div, the contentCommon div and the common div opened at
        // the start.
        body.append("</div>").append(CRLF); //$NON-NLS-1$
        body.append("</div>").append(CRLF); //$NON-NLS-1$
        body.append("</div>").append(CRLF); //$NON-NLS-1$

        // Always passes true, so the page gets the click and resize scripts and the body event
        // hooks.
        try {
            return createHtml(body, true).toString();
        } catch (IOException e) {
            throw new ProcessAuthoringException(e);
        }
    }

    /**
     * Replaces the five characters that are special in HTML text and attributes with entities, so
     * it's <b> becomes it&#39;s &lt;b&gt;. Because of String.valueOf, a null text comes out as the
     * four letters null instead of throwing.
     */
    private static String escapeHtml(String text) {
        String value = String.valueOf(text);
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': escaped.append("&amp;"); break; //$NON-NLS-1$
            case '<': escaped.append("&lt;"); break; //$NON-NLS-1$
            case '>': escaped.append("&gt;"); break; //$NON-NLS-1$
            case '"': escaped.append("&quot;"); break; //$NON-NLS-1$
            case '\'': escaped.append("&#39;"); break; //$NON-NLS-1$
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Writes a header box for a field or practice title: four nested divs around a previewField
     * span holding the escaped label, with no collapse link.
     */
    private void appendFieldHeader(StringBuilder body, String label) {
        body.append("<div class=\"sectionHeadInnerBorder\">").append(CRLF) //$NON-NLS-1$
                .append("<div class=\"topSection\">").append(CRLF) //$NON-NLS-1$
                .append("<div class=\"title\">").append(CRLF) //$NON-NLS-1$
                .append("<div class=\"com-ibm-team-process-authoring-inlineView\">").append(CRLF) //$NON-NLS-1$
                .append(new StringBuilder("<span class=\"previewField\">").append(escapeHtml(label)).append("</span>").toString()) //$NON-NLS-1$ //$NON-NLS-2$
                .append(CRLF)
                .append("</div>").append(CRLF) //$NON-NLS-1$
                .append("</div>").append(CRLF) //$NON-NLS-1$
                .append("</div>").append(CRLF) //$NON-NLS-1$
                .append("</div>").append(CRLF); //$NON-NLS-1$
    }

    /**
     * Writes the same box as appendFieldHeader, plus a collapse div placed before the title. The
     * div holds a link with the open-twistie icon from the repository, and the link's href itself
     * does nothing.
     */
    private void appendSectionHeader(StringBuilder body, String label) {
        body.append("<div class=\"sectionHeadInnerBorder\">").append(CRLF) //$NON-NLS-1$
                .append("<div class=\"topSection\">").append(CRLF) //$NON-NLS-1$
                .append("<div class=\"collapse\">").append(CRLF) // link to hide/show content //$NON-NLS-1$
                .append("<a href=\"javascript:void(0);\">").append(CRLF) //$NON-NLS-1$
                .append((new StringBuilder("<img src='")).append(fRepoURL).append("/web/com.ibm.team.process.authoring.web.common/graphics/icons/twistie-open.gif'>").toString()) //$NON-NLS-1$ //$NON-NLS-2$
                .append(CRLF)
                .append("</a>").append(CRLF) //$NON-NLS-1$
                .append("</div>").append(CRLF) //$NON-NLS-1$
                .append("<div class=\"title\">").append(CRLF) //$NON-NLS-1$
                .append("<div class=\"com-ibm-team-process-authoring-inlineView\">").append(CRLF) //$NON-NLS-1$
                .append(new StringBuilder("<span class=\"previewField\">").append(escapeHtml(label)).append("</span>").toString()) //$NON-NLS-1$ //$NON-NLS-2$
                .append(CRLF)
                .append("</div>").append(CRLF) //$NON-NLS-1$
                .append("</div>").append(CRLF) //$NON-NLS-1$
                .append("</div>").append(CRLF) //$NON-NLS-1$
                .append("</div>").append(CRLF); //$NON-NLS-1$
    }

    /**
     * Wraps the body in html, head and body tags. The head order is fixed: charset meta,
     * stylesheet links, inline hover styles, then the click and resize scripts when
     * includeWebHandler is set, then the bidi script. With includeWebHandler, the body element
     * calls handleClick on every click and, once loaded, calls updateBidiStyles and then
     * handleSize.
     */
    private StringBuilder createHtml(StringBuilder body, boolean includeWebHandler) throws IOException {
        StringBuilder html = new StringBuilder();
        html.append("<html>"); //$NON-NLS-1$
        html.append("<head>"); //$NON-NLS-1$
        createHeader(html);
        if (includeWebHandler) {
            createClickHandler(html);
            createResizeHandler(html);
        }
        // The bidi script is added whether or not the handlers are included.
        appendBidiScript(html);
        html.append("</head>"); //$NON-NLS-1$
        if (includeWebHandler) {
            html.append("<body onclick=\"handleClick(event)\" onload=\"jazz.app.iframeI18n.updateBidiStyles();handleSize()\">"); //$NON-NLS-1$
        } else {
            html.append("<body>"); //$NON-NLS-1$
        }
        html.append(body);
        html.append("</body>"); //$NON-NLS-1$
        html.append("</html>"); //$NON-NLS-1$
        return html;
    }

    /**
     * Reads the template on first use and appends the cached text. A failed read leaves the cache
     * null, so the next call tries again.
     */
    private void createClickHandler(StringBuilder buffer) throws IOException {
        if (fClickHandler == null) {
            fClickHandler = ResourceUtil.readFile("/resources/ClickHandlerTemplate.txt", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        buffer.append(fClickHandler);
    }

    private void createResizeHandler(StringBuilder buffer) throws IOException {
        if (fResizeHandler == null) {
            // The ${jsPath} placeholder in the template is replaced with the iframe.js URL under
            // the repository before the text is cached.
            String jsPath = new StringBuilder(String.valueOf(fRepoURL)).append("/web/jazz.util/iframe.js").toString(); //$NON-NLS-1$
            String resizeHandlerTemplate = ResourceUtil.readFile("/resources/ResizeHandlerTemplate.txt", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
            fResizeHandler = resizeHandlerTemplate.replace("${jsPath}", jsPath); //$NON-NLS-1$
        }
        buffer.append(fResizeHandler);
    }

    private void createHeader(StringBuilder buffer) throws IOException {
        // Declares UTF-8 as the page charset, the same encoding used to read the resource
        // templates.
        buffer.append(String.format("<meta http-equiv=\"content-type\" content=\"text/html; charset=%s\">", HttpUtil.CharsetEncoding.UTF8)); //$NON-NLS-1$
        appendJazzCommonStyles(buffer);
        appendProcessAuthoringStyles(buffer);
        buffer.append(getRichHoverStyles());
    }

    /**
     * Uses the same lazy, static caching as the click handler.
     */
    private String getRichHoverStyles() throws IOException {
        if (fRichHoverStyles == null) {
            fRichHoverStyles = ResourceUtil.readFile("/resources/RichHoverStyles.css", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return fRichHoverStyles;
    }

    /**
     * Links the common Jazz stylesheet from the repository's web path.
     */
    private void appendJazzCommonStyles(StringBuilder buffer) {
        buffer.append("<link href=\""); //$NON-NLS-1$
        buffer.append(new StringBuilder(String.valueOf(fRepoURL)).append("/web/jazz.ui/templates/JazzCommonStyles.css\"").toString()); //$NON-NLS-1$
        buffer.append(" rel=\"stylesheet\" type=\"text/css\">\n"); //$NON-NLS-1$
    }

    /**
     * Links five stylesheets in a fixed order. Under the usual CSS cascade, rules in later sheets
     * can override rules in earlier ones.
     */
    private void appendProcessAuthoringStyles(StringBuilder buffer) {
        buffer.append("<link href=\""); //$NON-NLS-1$
        buffer.append(new StringBuilder(String.valueOf(fRepoURL)).append("/web/com.ibm.team.process.authoring.web.common/ui/internal/editors/templates/ProcessAuthoringCommon.css\"").toString()); //$NON-NLS-1$
        buffer.append(" rel=\"stylesheet\" type=\"text/css\">\n"); //$NON-NLS-1$
        buffer.append("<link href=\""); //$NON-NLS-1$
        buffer.append(new StringBuilder(String.valueOf(fRepoURL)).append("/web/com.ibm.team.process.authoring.web.common/ui/internal/editors/templates/ContentCommon.css\"").toString()); //$NON-NLS-1$
        buffer.append(" rel=\"stylesheet\" type=\"text/css\">\n"); //$NON-NLS-1$
        buffer.append("<link href=\""); //$NON-NLS-1$
        buffer.append(new StringBuilder(String.valueOf(fRepoURL)).append("/web/com.ibm.team.process.authoring.web.common/ui/internal/editors/templates/Section.css\"").toString()); //$NON-NLS-1$
        buffer.append(" rel=\"stylesheet\" type=\"text/css\">\n"); //$NON-NLS-1$
        buffer.append("<link href=\""); //$NON-NLS-1$
        buffer.append(new StringBuilder(String.valueOf(fRepoURL)).append("/web/com.ibm.team.process.authoring.web.common/ui/internal/editors/templates/RichTextField.css\"").toString()); //$NON-NLS-1$
        buffer.append(" rel=\"stylesheet\" type=\"text/css\">\n"); //$NON-NLS-1$
        buffer.append("<link href=\""); //$NON-NLS-1$
        buffer.append(new StringBuilder(String.valueOf(fRepoURL)).append("/web/com.ibm.team.process.authoring.web.common/ui/internal/editors/templates/InlineView.css\"").toString()); //$NON-NLS-1$
        buffer.append(" rel=\"stylesheet\" type=\"text/css\">\n"); //$NON-NLS-1$
    }

    /**
     * Appends the script tag for iframeI18n.js under the repository URL.
     */
    private void appendBidiScript(StringBuilder buffer) {
        String jsPath = new StringBuilder(String.valueOf(fRepoURL)).append("/web/jazz.app/iframeI18n.js").toString(); //$NON-NLS-1$
        buffer.append(new StringBuilder("\n<script src=\"").append(jsPath).append("\"></script>\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
