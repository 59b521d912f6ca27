/*
 * Exports work item query results as an HTML page written straight into the HTTP response.
 * `createSerializer` builds an `HTMLSerializer` around a locale-aware DTO converter. The
 * serializer is driven in order: `startDocument` sets the headers, opens the writer and emits the
 * head, `setQueryParameters` opens the body, the details and the result table, then per-work-item
 * and per-attribute hooks emit rows and cells, and `endDocument` closes everything. All output
 * goes through one writer and a stack of open elements, so every tag opened by `push` is closed by
 * a later `pop`.
 */
package com.ibm.team.workitem.service.internal.query;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.query.rest.dto.UIItemDTO;
import com.ibm.team.workitem.common.internal.util.StreamUtils;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.internal.web.rest.dto.AttachmentDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.CategoryDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.CommentDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.ContentDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.ContributorDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.IterationDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.LinkDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.LinkTypeDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.ListDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.WorkItemDTO;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.service.internal.rest.DTOConverter;
import com.ibm.team.workitem.service.internal.rest.IDTOConversionService;
import com.ibm.team.workitem.service.internal.util.HttpUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Path;

public class HTMLSerializerService extends AbstractService implements IExportSerializerService<IWorkItem> {
    
    /**
     * Each constant pairs an opening tag with its closing tag. Openings containing %s are filled
     * in by `push` with `String.format`. `DOCTYPE` and `META` have an empty end, so popping them
     * writes only line breaks.
     */
    private enum HTMLElement {
        DOCTYPE         ("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">",                                                         ""),
        HTML            ("<html xmlns=\"http://www.w3.org/1999/xhtml\">",                                                                                                           "</html>"),
        HEAD            ("<head>",                                                                                                                                                  "</head>"),
        META            ("<meta http-equiv=\"content-type\" content=\"text/html; charset=%s\" />",                                                                                  ""),
        STYLE           ("<style type=\"text/css\">",                                                                                                                               "</style>"),
        BODY            ("<body class=\"com-ibm-team-workitem-export\">",                                                                                                           "</body>"),
        DETAILS         ("<div class=\"overview\"><div>%s</div><div class=\"details\">%s</div>",                                                                                    "</div>"),
        RESULT_TABLE    ("<table class=\"results\">",                                                                                                                               "</table>"),
        THEAD           ("<thead>",                                                                                                                                                 "</thead>"),
        COLUMN_HEADERS  ("<tr class=\"headers\">",                                                                                                                                  "</tr>"),
        COLUMN_HEADER   ("<th>",                                                                                                                                                    "</th>"),
        TBODY           ("<tbody>",                                                                                                                                                 "</tbody>"),
        WORKITEM        ("<tr class=\"workitem\">",                                                                                                                                 "</tr>"),
        ATTRIBUTE       ("<td class=\"attribute\">",                                                                                                                                "</td>"),
        LINK            ("<a href=\"%s\" title=\"%s\" target=\"_blank\">",                                                                                                          "</a>"),
        LIST_ENTRY      ("<div class=\"list-entry\">",                                                                                                                              "</div>"),
        COMMENT_HEADER  ("<div class=\"comment-header\"><span class=\"comment-author\">%s</span><span class=\"comment-date\">%s</span>",                                             "</div>"),
        COMMENT_BODY    ("<div class=\"comment-body\">",                                                                                                                            "</div>");
        
        public String start;
        public String end;
        
        HTMLElement(String start, String end) {
            this.start = start;
            this.end = end;
        }
    }
    
    /**
     * A new instance is needed per export, because it keeps the writer, the open-element stack and
     * the current work item as state.
     */
    private class HTMLSerializer extends AbstractWorkItemSerializer {
        /**
         * Only assigned in `startDocument`, so every other writing method needs `startDocument` to
         * have run first.
         */
        private BufferedWriter fWriter;
        private DateFormat fDateFormat;
        /**
         * Innermost open element is on top; `pop` unwinds it back down to a requested element.
         */
        private final Stack<HTMLElement> fStack = new Stack<HTMLElement>();
        
        private IQueryDescriptor fQuery;
        /**
         * Set only between `startElement` and `endElement`; `startAttribute` reads it to build the
         * link for the ID column.
         */
        private IWorkItem fCurrentWorkItem;
        
        /**
         * Decides between full URIs and path-only links; recomputed whenever URL or query
         * parameters are set.
         */
        private boolean fRenderAbsoluteLinks;
        
        public HTMLSerializer(DTOConverter converter) {
            super(converter);
        }
        
        /**
         * Sets the content type with the request's charset, an inline disposition with a file name
         * and no-cache headers. It then wraps the response stream and writes the doctype, html and
         * head, closing head before returning.
         */
        public void startDocument(HttpServletRequest request, HttpServletResponse response, ExportSerializerDescriptor<Object> descriptor, IQueryDescriptor query) throws IOException {
            final HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(request);
            final String contentType = HttpUtil.contentTypeHeader(descriptor.getContentType(), charset.toString());
            response.setContentType(contentType);
            final String extension = descriptor.getExtension();
            // The extension is appended with no separator added, and `String.valueOf` turns a null
            // query name into the text "null".
            final String fileName = new StringBuilder(String.valueOf(query.getName())).append(extension).toString();
            final String contentDisposition = HttpUtils.createContentDisposition(HttpUtils.ContentDisposition.INLINE, fileName);
            response.setHeader("Content-Disposition", contentDisposition);
            ServerHttpUtil.noCache(response);
            OutputStream os = new BufferedOutputStream(response.getOutputStream());
            Writer osWriter = HttpUtil.createWriter(os, charset);
            fWriter = new BufferedWriter(osWriter);
            fQuery = query;
            push(HTMLElement.DOCTYPE);
            push(HTMLElement.HTML);
            push(HTMLElement.HEAD);
            push(HTMLElement.META, charset.toString());
            addStyles();
            // Also closes `STYLE`, which `addStyles` leaves open, because `pop` writes end tags
            // until it reaches `HEAD`.
            pop(HTMLElement.HEAD);
        }
        
        /**
         * Popping `DOCTYPE`, the bottom of the stack, closes every element still open. After the
         * usual calls the stack holds `DOCTYPE`, `HTML`, `BODY` and `RESULT_TABLE`, so this writes
         * `</table>`, `</body>`, `</html>` and an empty end. Closing the buffered writer also
         * closes the response stream beneath it.
         */
        public void endDocument() throws IOException {
            pop(HTMLElement.DOCTYPE);
            fWriter.flush();
            fWriter.close();
        }
        
        /**
         * Copies the bundled stylesheet into an open style element, unless styles are hidden. The
         * element is left open on purpose for `startDocument` to close.
         */
        private void addStyles() throws IOException {
            if (hideStyles())
                return;
            push(HTMLElement.STYLE);
            URL css = FileLocator.find("com.ibm.team.workitem.service", Path.fromOSString("resources/export/workitem-export.css")); //$NON-NLS-1$
            InputStream stream = css.openStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StreamUtils.copyStream(reader, fWriter);
            reader.close();
            stream.close();
        }
        
        @Override
        public void setQueryParameters(String queryDescription, final int count, List<IQueryableAttribute> columnAttributes) throws IOException {
            // At least one column is required; an empty list fails with `IllegalArgumentException`
            // before anything is written.
            Assert.isLegal(columnAttributes.size() > 0);
            super.setQueryParameters(queryDescription, count, columnAttributes);
            // Computed here as well as in `setUrlParameters`, so whichever of the two runs last
            // decides the link style.
            fRenderAbsoluteLinks = isParameterSet("_linkStyle", "absolute"); //$NON-NLS-1$ //$NON-NLS-2$
            push(HTMLElement.BODY);
            createDetails(queryDescription, count);
            // The result table is opened even when details or headers are hidden; `endDocument`
            // closes it.
            push(HTMLElement.RESULT_TABLE);
            createHeader(fQuery, count);
        }
        
        private void createDetails(String queryDescription, final int count) throws IOException {
            if (hideDetails()) {
                return;
            }
            String dateString = getDateFormat().format(new Date());
            // Binds the result count and the current date and time, formatted for the client
            // locale, into a localized pattern.
            String details = NLS.bind(Messages.getClientString("HTMLSerializerService.PATTERN_RESULT_DETAILS"), count, new Object[] { dateString }); //$NON-NLS-1$
            // Fills the two %s slots of `DETAILS`: the entity-encoded query description and the
            // details text. The immediate pop closes the element again.
            push(HTMLElement.DETAILS, HttpUtils.entityEncode(queryDescription), details);
            pop(HTMLElement.DETAILS);
        }
        
        /**
         * Writes one escaped `th` per column, in the order `getAttributes` returns them.
         */
        private void createHeader(IQueryDescriptor query, final int count) throws IOException {
            if (hideHeader()) {
                return;
            }
            push(HTMLElement.THEAD);
            push(HTMLElement.COLUMN_HEADERS);
            for (IQueryableAttribute columnAttribute : getAttributes()) {
                push(HTMLElement.COLUMN_HEADER);
                writePlainText(columnAttribute.getDisplayName());
                pop(HTMLElement.COLUMN_HEADER);
            }
            pop(HTMLElement.COLUMN_HEADERS);
            pop(HTMLElement.THEAD);
        }
        
        @Override
        protected void startElement(IWorkItem element) throws IOException {
            push(HTMLElement.WORKITEM);
            fCurrentWorkItem = element;
        }
        
        @Override
        protected void endElement(IWorkItem element) throws IOException {
            pop(HTMLElement.WORKITEM);
            fCurrentWorkItem = null;
        }
        
        @Override
        protected void startAttribute(IQueryableAttribute attribute, String[] params) throws IOException {
            push(HTMLElement.ATTRIBUTE);
            // For the ID column, unless parameters ask for the raw ID, the cell content is wrapped
            // in a link to the current work item with an empty title. That link stays open and is
            // closed by the `pop(ATTRIBUTE)` in `endAttribute`.
            if (IWorkItem.ID_PROPERTY.equals(attribute.getIdentifier()) && !renderId(params)) {
                Location loc = Location.namedLocation(fCurrentWorkItem, getRequestRepositoryURL());
                URI uri = loc.toAbsoluteUri();
                // A relative link keeps only the path of the absolute URI, dropping scheme, host
                // and query.
                push(HTMLElement.LINK, fRenderAbsoluteLinks ? uri.toString() : uri.getPath(), ""); //$NON-NLS-1$
            }
        }
        
        @Override
        protected void endAttribute(IQueryableAttribute attribute, String[] params) throws IOException {
            // Also closes any link opened for the ID column in `startAttribute`.
            pop(HTMLElement.ATTRIBUTE);
        }
        
        @Override
        protected void serializeCategory(CategoryDTO dto, String[] params) throws IOException {
            // With the ID option the category's ID is written, otherwise its path.
            if (renderId(params)) {
                writePlainText(dto.getId());
                return;
            }
            
            writePlainText(dto.getPath());
        }
        
        @Override
        protected void serializeComment(CommentDTO dto, String[] params) throws IOException {
            // Creator name is escaped and the creation date formatted with the cached client date
            // format. The body content goes through `writeHTML`, so it is sanitized rather than
            // escaped.
            push(HTMLElement.COMMENT_HEADER, escape(dto.getCreator().getName()), getDateFormat().format(dto.getCreationDate()));
            pop(HTMLElement.COMMENT_HEADER);
            push(HTMLElement.COMMENT_BODY);
            writeHTML(dto.getContent());
            pop(HTMLElement.COMMENT_BODY);
        }
        
        @Override
        protected void serializeContent(ContentDTO dto, String[] params) throws IOException {
            // Content flagged as HTML is sanitized and written as markup; anything else is escaped
            // as text.
            if (dto.isIsHTML()) {
                writeHTML(dto.getContent());
            } else {
                writePlainText(dto.getContent());
            }
        }
        
        @Override
        protected void serializeContributor(ContributorDTO dto, String[] params) throws IOException {
            if (renderId(params)) {
                writePlainText(dto.getUserId());
                return;
            }
            
            writePlainText(dto.getName());
        }
        
        @Override
        protected void serializeUIItem(UIItemDTO dto, String[] params) throws IOException {
            // With the ID option the ID is written; otherwise the label is written only when an ID
            // exists, leaving the cell empty for an item without one.
            if (renderId(params)) {
                writePlainText(dto.getId());
                return;
            }
            
            if (dto.getId() != null) {
                writePlainText(dto.getLabel());
            }
        }
        
        @Override
        protected void serializeIteration(IterationDTO dto, String[] params) throws IOException {
            serializeUIItem(dto, params);
        }
        
        @Override
        protected void serializeList(ListDTO dto, String[] params) throws IOException, TeamRepositoryException {
            // Each list item gets its own list-entry div and is sent back through `dispatch` to
            // the serializer for its type.
            for (Object item : dto.getItems()) {
                push(HTMLElement.LIST_ENTRY);
                dispatch(item, params);
                pop(HTMLElement.LIST_ENTRY);
            }
        }
        
        @Override
        protected void serializeLinks(LinkTypeDTO linkTypeDTO, String[] params) throws IOException, TeamRepositoryException {
            // Three branches: links to work items show ID and summary, attachment links show the
            // file name, and any other link shows its comment or URL.
            if (isWorkItemLink(linkTypeDTO)) {
                for (Iterator<LinkDTO> iterator = linkTypeDTO.getLinkDTOs().iterator(); iterator.hasNext();) {
                    LinkDTO linkDTO = iterator.next();
                    WorkItemDTO target = (WorkItemDTO) linkDTO.getTarget();
                    UIItemDTO id = (UIItemDTO) target.getAttributes().get(IWorkItem.ID_PROPERTY);

                    // Targets without an ID attribute produce no entry at all.
                    if (id == null)
                        continue;
                    
                    push(HTMLElement.LIST_ENTRY);
                    // The href comes from `getLink`, so it honors the link style, and the link
                    // comment becomes the title; both are escaped.
                    push(HTMLElement.LINK, escape(getLink(linkDTO)), escape(linkDTO.getComment()));
                    String summary = ((ContentDTO) target.getAttributes().get(IWorkItem.SUMMARY_PROPERTY)).getContent();
                    // If the target has a summary, the ID label and summary are bound into a
                    // localized pattern; otherwise the comment, or the URL when the comment is
                    // empty, is used.
                    final String linkText = summary != null ? NLS.bind(Messages.getClientString("HTMLSerializerService.PATTERN_LINKS"), id.getLabel(), new Object[] { summary }) : getText(linkDTO); //$NON-NLS-1$
                    
                    writePlainText(linkText);
                    // The comma separator is written inside the anchor, before the link and its
                    // list entry are closed.
                    writeSeparator(iterator);
                    pop(HTMLElement.LINK);
                    pop(HTMLElement.LIST_ENTRY);
                }
                return;
            }
            else if (isAttachment(linkTypeDTO)) {
                for (Iterator<LinkDTO> iterator = linkTypeDTO.getLinkDTOs().iterator(); iterator.hasNext();) {
                    LinkDTO linkDTO = iterator.next();
                    AttachmentDTO target = (AttachmentDTO) linkDTO.getTarget();

                    if (target == null)
                        continue;
                    
                    // Unlike work item links, attachment links are not wrapped in list-entry divs.
                    push(HTMLElement.LINK, escape(getLink(linkDTO)), escape(linkDTO.getComment()));
                    writePlainText(target.getName());
                    writeSeparator(iterator);
                    pop(HTMLElement.LINK);
                }
                return;
            }
            for (Iterator<LinkDTO> iterator = linkTypeDTO.getLinkDTOs().iterator(); iterator.hasNext();) {
                LinkDTO linkDTO = iterator.next();
                // Other links use the raw URL, escaped, as both href and title, ignoring the
                // relative link style.
                push(HTMLElement.LINK, escape(linkDTO.getUrl()), escape(linkDTO.getUrl()));
                writePlainText(getText(linkDTO));
                writeSeparator(iterator);
                pop(HTMLElement.LINK);
            }
        }
        
        @Override
        protected void serializeWorkItem(WorkItemDTO dto, String[] params) throws IOException, TeamRepositoryException {
            // Rebuilds a work item handle from the DTO's item ID to get the item location. The
            // link then uses either the full URI or only its path, with the escaped title as both
            // tooltip and text.
            final IWorkItemHandle handle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(dto.getItemId()), null);
            final Location loc = Location.itemLocation(handle, getRequestRepositoryURL());
            final String title = getTitle(dto);
            final URI uri = loc.toAbsoluteUri();
            push(HTMLElement.LINK, fRenderAbsoluteLinks ? uri.toString() : uri.getPath(), escape(title));
            writePlainText(title);
            pop(HTMLElement.LINK);
        }
        
        @Override
        protected void serializeWorkItemReference(WorkItemDTO dto, String[] params) throws IOException, TeamRepositoryException {
            // References without an ID attribute are left out entirely.
            final UIItemDTO id = (UIItemDTO) dto.getAttributes().get(IWorkItem.ID_PROPERTY);
            if (id != null) {
                serializeWorkItem(dto, params);
            }
        }
        
        private String getText(LinkDTO linkDTO) {
            // A null or empty comment falls back to the URL, so a link with comment "" shows its
            // URL.
            if (linkDTO.getComment() != null && linkDTO.getComment().length() > 0) {
                return linkDTO.getComment();
            }
            return linkDTO.getUrl();
        }
        
        private void writeSeparator(Iterator<LinkDTO> iterator) throws IOException {
            // Adds ", " only while more links remain in the iterator, so a list of three gets two
            // separators.
            if (iterator.hasNext()) {
                writePlainText(", "); //$NON-NLS-1$
            }
        }
        
        private String getLink(LinkDTO linkDTO) {
            final String url = linkDTO.getUrl();
            if (fRenderAbsoluteLinks) {
                return url;
            }
            // `URI.create` throws `IllegalArgumentException` on a malformed URL; only the path
            // part is returned.
            URI uri = URI.create(url);
            return uri.getPath();
        }
        
        private boolean isWorkItemLink(final LinkTypeDTO linkDTO) {
            // Matches the link type's item type name against the work item type's name.
            return IWorkItem.ITEM_TYPE.getName().equals(linkDTO.getItemType());
        }
        
        private boolean isAttachment(final LinkTypeDTO linkDTO) {
            return IAttachment.ITEM_TYPE.getName().equals(linkDTO.getItemType());
        }
        
        @Override
        protected void handleNull(String[] params) throws IOException, TeamRepositoryException {
        }
        
        private boolean hideStyles() {
            // Checks whether parameter "hide" is set to "styles"; the two methods below do the
            // same for "details" and "header".
            return isParameterSet("hide", "styles"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        private boolean hideDetails() {
            return isParameterSet("hide", "details"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        private boolean hideHeader() {
            return isParameterSet("hide", "header"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        private void writePlainText(String data) throws IOException {
            if (data == null) {
                fWriter.append("null"); //$NON-NLS-1$
            }
            // Escapes the text as XML, so characters such as < become entities.
            fWriter.write(escape(data));
        }
        
        private void writeHTML(String data) throws IOException {
            if (data == null) {
                fWriter.append("null"); //$NON-NLS-1$
            }
            // Parses the data as XML text and sanitizes it before writing it as markup.
            fWriter.write(Utils.sanitize(XMLString.createFromXMLText(data)).getXMLText());
        }
        
        private String escape(String data) {
            return XMLString.createFromPlainText(data).getXMLText();
        }
        
        private void push(HTMLElement element) throws IOException {
            // Passing null makes the varargs array itself null, so the start tag is written
            // verbatim without `String.format`; any %s in the template stays as literal text.
            push(element, null);
        }
        
        /**
         * Writes the formatted start tag between line breaks and records the element as open. For
         * example, `push(LINK, "/a", "t")` writes `<a href="/a" title="t" target="_blank">`.
         */
        private void push(HTMLElement element, Object... params) throws IOException {
            fWriter.newLine();
            if (params != null) {
                String instance = String.format(element.start, params);
                fWriter.write(instance);
            } else {
                fWriter.write(element.start);
            }
            fWriter.newLine();
            fStack.push(element);
        }
        
        /**
         * Pops and closes elements until the requested one has been closed, so one call can end
         * several nested tags. With `ATTRIBUTE` then `LINK` on top, `pop(ATTRIBUTE)` writes `</a>`
         * then `</td>`. If the element is not on the stack, the stack empties and `pop` throws
         * `EmptyStackException`.
         */
        private void pop(HTMLElement element) throws IOException {
            HTMLElement popped;
            do {
                popped = fStack.pop();
                fWriter.newLine();
                fWriter.write(popped.end);
                fWriter.newLine();
            } while (popped != element);
        }
        
        private DateFormat getDateFormat() {
            // Created once, on first use, from the first client locale (medium date, short time),
            // then reused for the rest of the export.
            if (fDateFormat == null) {
                final Locale locale = (Locale) getClientLocales().nextElement();
                fDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
            }
            return fDateFormat;
        }
        
        @Override
        public void setUrlParameters(Map<String, String[]> urlParameters) {
            super.setUrlParameters(urlParameters);
            fRenderAbsoluteLinks = isParameterSet("_linkStyle", "absolute"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
    }
    
    /**
     * Each call creates a new serializer whose converter is built for the first client locale.
     */
    @Override
    public IExportSerializer<IWorkItem> createSerializer() {
        final IDTOConversionService dtoService = (IDTOConversionService) getService(IDTOConversionService.class);
        return new HTMLSerializer(dtoService.createConverterWithLocaleWithUpdateURIReferenceLabel(false, (Locale) getClientLocales().nextElement(), true));
    }
}
