/*
 * Builds serializers that write query results of work items as delimited text, such as comma- or
 * tab-separated files, straight into an HTTP download response. createSerializer chooses a locale,
 * either US when configured or the client's first locale, and wraps a DTO converter in the inner
 * serializer. The base class then drives that serializer through a fixed order. setUrlParameters
 * reads the delimiter, encoding, quoting and header options. startDocument sets the headers and
 * opens fWriter, and setQueryParameters writes the header row. For each work item, startAttribute,
 * a serialize method and endAttribute write one cell, and endElement ends the row. endDocument
 * flushes and closes the stream. The encoding is read only in startDocument, so setUrlParameters
 * has to run first for a requested encoding to take effect.
 */
package com.ibm.team.workitem.service.internal.query;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.common.configuration.IComponentConfiguration;
import com.ibm.team.rtc.common.configuration.IComponentConfigurationService;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.query.rest.dto.UIItemDTO;
import com.ibm.team.workitem.common.internal.query.util.ExportLocations;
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
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.service.internal.rest.DTOConverter;
import com.ibm.team.workitem.service.internal.rest.IDTOConversionService;
import com.ibm.team.workitem.service.internal.util.HttpUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Assert;

public class CSVSerializerService extends AbstractService implements
		IExportSerializerService<IWorkItem> {

	/**
	 * Key looked up in the work item component configuration. When its value parses as true,
	 * createSerializer formats values with Locale.US instead of the client's locale.
	 */
	public static final String EXPORT_USING_US_LOCALE_CONFIGURATION_PROPERTY = "exportUsingUSLocale";

	/**
	 * Created fresh by each createSerializer call, so its options and its writer belong to one
	 * export.
	 */
	private class CSVSerializer extends AbstractWorkItemSerializer {

		private BufferedWriter fWriter;
		private String fFirstColumnId;
		private DateFormat fDateFormat;
		/**
		 * When true, startCell and endCell wrap every cell in quotes and writeContent doubles
		 * embedded quotes. When false, writeContent adds quotes only around content that contains
		 * the delimiter or a newline.
		 */
		private boolean fIsQuoteStringsEnabled = true;
		private Boolean fAreColumnHeadersIncluded = true;
		/**
		 * True only while serializeList runs. A whole list forms one cell, so writeContent then
		 * doubles quotes without adding quotes of its own to each item.
		 */
		private boolean fCurrentlySerializingList = false;

		/**
		 * Defaults to a tab. The fieldDelimiter URL parameter replaces it with any string, which
		 * may be longer than one character.
		 */
		private String fCSVDelimiter = "\t";

		/**
		 * Links and list items inside one cell are joined by a newline, and comments are separated
		 * by a blank line.
		 */
		private final String LINK_DELIMITER = "\n";
		private final String LIST_ITEM_DELIMITER = "\n";
		private final String COMMENT_DELIMITER = "\n\n";

		/**
		 * Fragments of the XML document that serializeComments writes when a comment list is
		 * rendered as ids.
		 */
		private static final String XML_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		private static final String COMMENTS_START = "<comments xmlns=\"http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/\">";
		private static final String COMMENTS_END = "</comments>";
		private static final String COMMENT_START = "<comment>";
		private static final String COMMENT_END = "</comment>";
		private static final String AUTHOR_START = "<author>";
		private static final String AUTHOR_END = "</author>";
		private static final String DATE_START = "<date>";
		private static final String DATE_END = "</date>";
		private static final String BODY_START = "<body>";
		private static final String BODY_END = "</body>";

		/**
		 * Default charset name. The encoding URL parameter overrides it, and the new name must be
		 * one that Charset.forName accepts.
		 */
		private String fEncoding = ExportLocations.FileEncoding.UTF16LE.getCharsetName();

		public CSVSerializer(DTOConverter converter) {
			super(converter);
		}

		@Override
		protected boolean qualifyValues() {
			return true;
		}

		@Override
		public void startDocument(HttpServletRequest request,
				HttpServletResponse response,
				ExportSerializerDescriptor<Object> descriptor,
				IQueryDescriptor query) throws IOException {

			// First determine the requested character set.
			Charset charset = Charset.forName(fEncoding);

			// Finds the FileEncoding entry with the same charset name so its BOM can be used. For
			// a charset outside that enum the value stays null and no BOM is written.
			ExportLocations.FileEncoding CSVEncoding = null;
			for (ExportLocations.FileEncoding e : ExportLocations.FileEncoding.values()) {
				if (e.getCharsetName().equals(fEncoding)) {
					CSVEncoding = e;
					break;
				}
			}

			// Set the content type to text and provide the character set
			// that we are actually encoding with.

			String contentTypeHeader = HttpUtil.contentTypeHeader(
					descriptor.getContentType(), charset.name());
			// The header names the charset the OutputStreamWriter below actually encodes with.
			response.setContentType(contentTypeHeader);

			// Set the file name of the download.
			String extension = descriptor.getExtension();
			// For example, a query named "Bugs: open/new" with extension ".csv" gives "Bugs_
			// open_new.csv".
			String fileName = cleanUpFilePath(query.getName() + extension);
			String contentDisposition = HttpUtils
					.createContentDispositionForAttachment(fileName);
			response.setHeader("Content-Disposition",
					contentDisposition);

			// Set the cache control header of the download.
			String cacheControlHeader = ServerHttpUtil
					.cacheControlHeaderValue(3);
			// The header is added only when the helper returns a value.
			if (cacheControlHeader != null) {
				response.setHeader("Cache-Control",
						cacheControlHeader);
			}

			// Encode the data with the same character set.
			OutputStream outputStream = new BufferedOutputStream(
					response.getOutputStream());

			// If the requested encoding supports a byte-order marker then
			// write this marker before the rest of the file.

			if (CSVEncoding != null && CSVEncoding.isBOMEnabled()) {
				// The BOM bytes go onto the raw byte stream before any writer exists, so they come
				// first and are not encoded a second time.
				outputStream.write(CSVEncoding.getBOM());
			}

			Writer writer = new BufferedWriter(new OutputStreamWriter(
					outputStream, charset));

			// All later output goes through fWriter. Closing it in endDocument closes the whole
			// chain down to the response stream.
			fWriter = new BufferedWriter(writer);
		}

		/**
		 * Replaces each of > < | ? * : / \ and the comma with an underscore. Other characters,
		 * quotes included, are kept.
		 */
		private String cleanUpFilePath(String originalFileName) {
			// Strip out invalid characters.
			return originalFileName.replaceAll("[><|?*:/\\\\,]", "_");
		}

		@Override
		public void endDocument() throws IOException {
			// Flushes the buffered text before closing. Once the stream is closed, nothing more
			// can be written to the response.
			fWriter.flush();
			fWriter.close();
		}

		@Override
		public void setQueryParameters(String queryDescription, int totalCount,
				List<IQueryableAttribute> columns) throws IOException {
			// Assert.isLegal throws IllegalArgumentException when no columns are given, because a
			// first column is needed below.
			Assert.isLegal(columns.size() > 0);
			super.setQueryParameters(queryDescription, totalCount, columns);
			// startCell compares each cell's identifier with this one to decide whether a
			// delimiter comes before it.
			fFirstColumnId = columns.get(0).getIdentifier();
			if (fAreColumnHeadersIncluded) {
				createHeader();
			}
		}

		/**
		 * Writes one header row: each attribute's display name, quoted and delimited like a data
		 * cell, then a line break.
		 */
		private void createHeader() throws IOException {
			for (IQueryableAttribute column : getAttributes()) {
				startCell(column);
				writeContent(column.getDisplayName());
				endCell();
			}
			fWriter.newLine();
		}

		/**
		 * Rows need nothing in front of them. endElement closes each row with
		 * BufferedWriter.newLine, which uses the platform line separator, while line breaks inside
		 * cells are always "\n".
		 */
		@Override
		protected void startElement(IWorkItem workItem) throws IOException {
		}

		@Override
		protected void endElement(IWorkItem workItem) throws IOException {
			fWriter.newLine();
		}

		@Override
		protected void startAttribute(IQueryableAttribute attribute,
				String[] parameters) throws IOException {
			startCell(attribute);

		}

		@Override
		protected void endAttribute(IQueryableAttribute attribute,
				String[] parameters) throws IOException {
			endCell();
		}

		@Override
		protected void serializeCategory(CategoryDTO dto, String[] parameters)
				throws IOException {
			// renderId, from the base class, decides between the raw id and the readable form.
			// Here the readable form is the category path.
			if (renderId(parameters)) {
				writeContent(dto.getId());
			} else {
				writeContent(dto.getPath());
			}
		}

		@Override
		protected void serializeComment(CommentDTO dto, String[] parameters)
				throws IOException {

			// serializeList passes the 1-based position of the comment as the only parameter. For
			// example, {"2"} binds 2 into the counted header pattern. A non-numeric value leaves
			// the header null, so the plain pattern is used.
			String commentHeader = null;
			if (parameters != null && parameters.length == 1) {
				try {
					int commentCount = Integer.parseInt(parameters[0]);
					commentHeader = NLS
							.bind(Messages
									.getClientString("CSVSerializerService.PATTERN_COMMENT_HEADER_COUNT"),
									commentCount,
									new Object[] {
											dto.getCreator().getName(),
											getDateFormat().format(
													dto.getCreationDate()) });
				} catch (NumberFormatException e) {
					// Parameter was not an integer.
					// Fall back on non-parametized comment header.
				}
			}

			if (commentHeader == null) {
				commentHeader = NLS
						.bind(Messages
								.getClientString("CSVSerializerService.PATTERN_COMMENT_HEADER"),
								dto.getCreator().getName(),
								new Object[] { getDateFormat().format(
										dto.getCreationDate()) });
			}
			// The comment content is parsed as XML text and reduced to plain text for the cell.
			String commentBody = XMLString.createFromXMLText(dto.getContent())
					.getPlainText();

			StringBuilder comment = new StringBuilder();
			comment.append(commentHeader);
			comment.append(LIST_ITEM_DELIMITER);
			comment.append(commentBody);
			writeContent(comment.toString());
		}

		/**
		 * Writes the comments as an XML document inside one cell, with tab indentation and
		 * newlines. Items that are not CommentDTO are skipped. It runs while
		 * fCurrentlySerializingList is true, so writeContent doubles any quotes in the XML.
		 */
		private void serializeComments(ListDTO dto) throws IOException {
			writeContent(XML_START).writeContent(LIST_ITEM_DELIMITER);
			writeContent(COMMENTS_START).writeContent(LIST_ITEM_DELIMITER);

			List comments = dto.getItems();
			for (Object comment : comments) {
				if (comment instanceof CommentDTO) {
					CommentDTO commentObj = (CommentDTO) comment;

					// The user id and the body are escaped as XML from plain text, so characters
					// such as < and & stay valid inside the elements.
					String user = XMLString.createFromPlainText(
							commentObj.getCreator().getUserId()).getXMLText();
					Timestamp date = commentObj.getCreationDate();
					String commentBody = XMLString.createFromPlainText(
							commentObj.getContent()).getXMLText();

					writeContent("\t").writeContent(
							COMMENT_START).writeContent(LIST_ITEM_DELIMITER);

					writeContent("\t").writeContent(
							"\t")
							.writeContent(AUTHOR_START);
					writeContent(user).writeContent(AUTHOR_END)
							.writeContent(LIST_ITEM_DELIMITER);

					writeContent("\t").writeContent(
							"\t")
							.writeContent(DATE_START);
					// The date is written as milliseconds since the epoch, not as a formatted
					// date.
					writeContent(String.valueOf(date.getTime()))
							.writeContent(DATE_END)
							.writeContent(LIST_ITEM_DELIMITER);

					writeContent("\t").writeContent(
							"\t")
							.writeContent(BODY_START);
					writeContent(commentBody).writeContent(BODY_END).writeContent(LIST_ITEM_DELIMITER);

					writeContent("\t").writeContent(
							COMMENT_END).writeContent(LIST_ITEM_DELIMITER);

				}
			}
			writeContent(COMMENTS_END).writeContent(LIST_ITEM_DELIMITER);

		}

		@Override
		protected void serializeContent(ContentDTO dto, String[] parameters)
				throws IOException {
			XMLString xmlString;
			if (dto.isIsHTML())
				xmlString = XMLString.createFromXMLText(dto.getContent());
			else
				xmlString = XMLString.createFromPlainText(dto.getContent());

			writeContent(xmlString.getPlainText());
		}

		@Override
		protected void serializeContributor(ContributorDTO dto,
				String[] parameters) throws IOException {
			if (renderId(parameters)) {
				writeContent(dto.getUserId());
			} else {
				writeContent(dto.getName());
			}
		}

		@Override
		protected void serializeList(ListDTO dto, String[] parameters)
				throws IOException, TeamRepositoryException {
			fCurrentlySerializingList = true;
			// With per-cell quoting off, the list adds its own surrounding quotes because its
			// items are joined by newlines. With quoting on, startCell has already opened the
			// quote.
			if (!fIsQuoteStringsEnabled) {
				fWriter.append('"');
			}
			// Comment lists rendered as ids are written as XML via
			// serializeComments.
			if (!isComments(dto) || !renderId(parameters)) {
				int commentsCounter = 0;
				for (Iterator iterator = dto.getItems().iterator(); iterator
						.hasNext();) {
					Object item = iterator.next();
					if (item instanceof CommentDTO) {
						// The counter is incremented before use, so the first comment gets "1".
						dispatch(item, new String[] { String.valueOf(++commentsCounter) });
						if (iterator.hasNext()) {
							fWriter.write(COMMENT_DELIMITER);
						}
					} else if (item instanceof WorkItemDTO) {
						// Work items inside a list get the "workItemList" parameter in place of
						// the caller's parameters.
						dispatch(item, new String[] { "workItemList" });
						if (iterator.hasNext()) {
							fWriter.write(LIST_ITEM_DELIMITER);
						}
					} else {
						dispatch(item, parameters);
						if (iterator.hasNext()) {
							fWriter.write(LIST_ITEM_DELIMITER);
						}
					}
				}
			} else {
				serializeComments(dto);
			}
			if (!fIsQuoteStringsEnabled) {
				fWriter.append('"');
			}
			fCurrentlySerializingList = false;
		}

		/**
		 * Returns true at the first CommentDTO. An empty list gives false, so it takes the item
		 * loop and writes nothing.
		 */
		private boolean isComments(ListDTO dto) {
			for (Iterator iterator = dto.getItems().iterator(); iterator
					.hasNext();) {
				Object item = iterator.next();
				if (item instanceof CommentDTO)
					return true;
			}
			return false;

		}

		@Override
		protected void serializeUIItem(UIItemDTO dto, String[] parameters)
				throws IOException {
			if (renderId(parameters)) {
				writeContent(dto.getId());
			} else {
				// The label is written only when the item has an id. Otherwise the cell stays
				// empty.
				if (dto.getId() != null) {
					writeContent(dto.getLabel());
				}
			}
		}

		@Override
		protected void serializeIteration(IterationDTO dto, String[] parameters)
				throws IOException {
			if (renderId(parameters)) {
				writeContent(dto.getId());
			} else {
				writeContent(dto.getLabel());
			}
		}

		/**
		 * A null value writes nothing, which leaves an empty cell between its delimiters.
		 */
		@Override
		protected void handleNull(String[] parameters) throws IOException,
				TeamRepositoryException {

		}

		@Override
		protected void serializeLinks(LinkTypeDTO linkTypeDTO,
				String[] parameters) throws IOException,
				TeamRepositoryException {
			// Every link is first gathered into one string and written with a single writeContent
			// call, so escaping applies to the whole cell. Work item links become "#" plus the id
			// label, for example "#12\n#40" for ids 12 and 40. Attachments become their URL or
			// name, and other links use getText.
			StringBuilder linkContent = new StringBuilder();
			if (isWorkItemLink(linkTypeDTO)) {
				for (Iterator<LinkDTO> iterator = linkTypeDTO.getLinkDTOs()
						.iterator(); iterator.hasNext();) {
					LinkDTO linkDTO = iterator.next();
					// The target of a work item link is cast to WorkItemDTO. Targets without an id
					// attribute add nothing.
					WorkItemDTO workItemDTO = (WorkItemDTO) linkDTO.getTarget();
					UIItemDTO idDTO = (UIItemDTO) workItemDTO.getAttributes()
							.get(IWorkItem.ID_PROPERTY);
					if (idDTO != null) {
						linkContent.append(new StringBuilder("#").append(
								idDTO.getLabel()).toString());
						writeLinkSeparator(linkContent, iterator);
					}
				}

			} else if (isAttachment(linkTypeDTO)) {
				for (Iterator<LinkDTO> iterator = linkTypeDTO.getLinkDTOs()
						.iterator(); iterator.hasNext();) {
					LinkDTO linkDTO = iterator.next();
					if (renderId(parameters)) {
						linkContent.append(linkDTO.getUrl());
					} else {
						AttachmentDTO attachmentDTO = (AttachmentDTO) linkDTO
								.getTarget();
						linkContent.append(attachmentDTO.getName());
					}
					writeLinkSeparator(linkContent, iterator);
				}
			} else {
				for (Iterator<LinkDTO> iterator = linkTypeDTO.getLinkDTOs()
						.iterator(); iterator.hasNext();) {
					LinkDTO linkDTO = iterator.next();
					linkContent.append(getText(linkDTO, parameters));
					writeLinkSeparator(linkContent, iterator);
				}
			}

			writeContent(linkContent.toString());
		}

		/**
		 * Uses the URL when ids are rendered or the link has no comment or an empty one. Otherwise
		 * it uses the comment.
		 */
		private String getText(LinkDTO linkDTO, String[] parameters) {
			if (renderId(parameters) || linkDTO.getComment() == null
					|| linkDTO.getComment().length() <= 0) {
				return linkDTO.getUrl();
			}
			return linkDTO.getComment();
		}

		@Override
		protected void serializeWorkItem(WorkItemDTO dto, String[] parameters)
				throws IOException, TeamRepositoryException {
			// Without renderId, the cell gets the title from the base class's getTitle. With it,
			// the cell gets the item id.
			if (!renderId(parameters)) {
				writeContent(getTitle(dto));
			} else {
				writeContent(dto.getItemId());
			}

		}

		@Override
		protected void serializeWorkItemReference(WorkItemDTO dto,
				String[] parameters) throws IOException,
				TeamRepositoryException {
			UIItemDTO idDTO = (UIItemDTO) dto.getAttributes().get(
					IWorkItem.ID_PROPERTY);
			if (idDTO != null) {
				writeContent(new StringBuilder("#").append(idDTO.getLabel())
						.toString());
			}
		}

		/**
		 * Adds the delimiter only when another link follows, so the cell has no trailing newline.
		 */
		private void writeLinkSeparator(StringBuilder linkContent,
				Iterator<LinkDTO> iterator) throws IOException {
			if (iterator.hasNext()) {
				linkContent.append(LINK_DELIMITER);
			}

		}

		private boolean isWorkItemLink(LinkTypeDTO linkTypeDTO) {
			return IWorkItem.ITEM_TYPE.getName().equals(
					linkTypeDTO.getItemType());
		}

		private boolean isAttachment(LinkTypeDTO linkTypeDTO) {
			return IAttachment.ITEM_TYPE.getName().equals(
					linkTypeDTO.getItemType());
		}

		/**
		 * Every cell except the one for the first column starts with the delimiter. The opening
		 * quote follows when quoting is enabled.
		 */
		private void startCell(IQueryableAttribute column) throws IOException {
			if (!fFirstColumnId.equals(column.getIdentifier())) {
				fWriter.append(fCSVDelimiter);
			}
			if (fIsQuoteStringsEnabled) {
				fWriter.write('"');
			}
		}

		private void endCell() throws IOException {
			if (fIsQuoteStringsEnabled) {
				fWriter.write('"');
			}
		}

		/**
		 * Returns this so calls can be chained, and a null value writes nothing. Outside a list
		 * with quoting on, embedded quotes are doubled inside the quotes startCell opened. With
		 * quoting off, content that holds the delimiter or "\n" is wrapped and its quotes are
		 * doubled. For example, with delimiter "," the value a,"b" becomes "a,""b""". Content
		 * without either is written unchanged, quotes included.
		 */
		private CSVSerializer writeContent(String content) throws IOException {
			if (content == null)
				return this;

			if (!fCurrentlySerializingList) {

				boolean forceQuotes = false;

				boolean contentContainsDelimiter = content
						.contains(fCSVDelimiter) || content.contains("\n");

				if (!fIsQuoteStringsEnabled && contentContainsDelimiter) {
					forceQuotes = true;
				}

				if (forceQuotes) {
					fWriter.write("\"");
				}

				if (fIsQuoteStringsEnabled || forceQuotes) {
					fWriter.append(content.replace("\"", "\"\""));
				} else {
					fWriter.append(content);
				}

				if (forceQuotes) {
					fWriter.write("\"");
				}
			} else {

				// Inside a list, quotes are always doubled and no extra quotes are added, because
				// serializeList or startCell supplies the quotes around the cell.
				fWriter.append(content.replace("\"", "\"\""));

			}
			return this;
		}

		/**
		 * Creates a date format to display the date and time.
		 * 
		 * @return Date format for the current client.
		 */
		private DateFormat getDateFormat() {
			// Created once per serializer from the first client locale, with a medium date and a
			// short time. Later calls reuse it.
			if (fDateFormat == null) {
				Locale locale = (Locale) getClientLocales().nextElement();
				fDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
						DateFormat.SHORT, locale);
			}
			return fDateFormat;
		}

		/**
		 * Each option uses the first value of its parameter. A missing key or an empty array keeps
		 * the default.
		 */
		@Override
		public void setUrlParameters(Map<String, String[]> parameters) {
			super.setUrlParameters(parameters);

			if (hasParameter(parameters, "fieldDelimiter")) {
				fCSVDelimiter = parameters.get("fieldDelimiter")[0];
			}
			if (hasParameter(parameters, "encoding")) {
				fEncoding = parameters.get("encoding")[0];
			}
			if (hasParameter(parameters, "quoteStrings")) {
				// Boolean.valueOf gives true only for "true" in any letter case. Any other value,
				// such as "yes", turns quoting off.
				fIsQuoteStringsEnabled = Boolean.valueOf(parameters
						.get("quoteStrings")[0]);
			}
			if (hasParameter(parameters, "headersIncluded")) {
				fAreColumnHeadersIncluded = Boolean.valueOf(parameters
						.get("headersIncluded")[0]);
			}
		}

		private boolean hasParameter(Map<String, String[]> parameters,
				String key) {
			// A key counts as present only with at least one value, so the [0] reads in
			// setUrlParameters cannot go out of bounds.
			String[] value = parameters.get(key);
			if (value != null && value.length > 0) {
				return true;
			}
			return false;
		}

	}

	@Override
	public IExportSerializer<IWorkItem> createSerializer() {
		IDTOConversionService service = (IDTOConversionService) getService(IDTOConversionService.class);
		// When the configured flag is set, Locale.US is used. Otherwise the converter uses the
		// first client locale.
		Locale locale = isExportUsingUsLocale() ? Locale.US
				: (Locale) getClientLocales().nextElement();
		return new CSVSerializer(
				service.createConverterWithLocaleWithUpdateURIReferenceLabel(
						false, locale, true));
	}

	private boolean isExportUsingUsLocale() {
		IComponentConfigurationService configService = (IComponentConfigurationService) getService(IComponentConfigurationService.class);
		IComponentConfiguration component = configService
				.getConfiguration("com.ibm.team.workitem");
		// Boolean.parseBoolean returns false for a null value or any text other than "true" in any
		// letter case.
		return Boolean.parseBoolean(component.getConfiguration(
				EXPORT_USING_US_LOCALE_CONFIGURATION_PROPERTY).getValue());
	}
}
