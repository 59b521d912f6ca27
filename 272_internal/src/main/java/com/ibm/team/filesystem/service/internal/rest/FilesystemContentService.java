/*
 * Serves and accepts file content over REST. A GET finds a file item by item id or by path within
 * a workspace and component, then streams its stored bytes as an attachment, first converting line
 * delimiters when the query asks for one the stored content lacks. A POST reads a
 * multipart/form-data body in which the metadata sections (line delimiter, encoding, content type,
 * predecessor hint) must come before the content section. It then converts and verifies the
 * content, hashes it into a temporary stream, stores it through the server-side file content
 * service and returns an HTML-wrapped summary. The POST helpers report failure through a
 * one-element boolean array after they have already sent the error response.
 */
package com.ibm.team.filesystem.service.internal.rest;

import static com.ibm.team.filesystem.common.FileLineDelimiter.LINE_DELIMITER_CR;
import static com.ibm.team.filesystem.common.FileLineDelimiter.LINE_DELIMITER_CRLF;
import static com.ibm.team.filesystem.common.FileLineDelimiter.LINE_DELIMITER_LF;
import static com.ibm.team.filesystem.common.FileLineDelimiter.LINE_DELIMITER_NONE;
import static com.ibm.team.filesystem.common.FileLineDelimiter.LINE_DELIMITER_PLATFORM;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.util.LineDelimiterUtil;
import com.ibm.team.filesystem.common.util.LineDelimiterVerifier;
import com.ibm.team.filesystem.common.util.VerifyConvertToCRInputStream;
import com.ibm.team.filesystem.common.util.VerifyConvertToCRLFInputStream;
import com.ibm.team.filesystem.common.util.VerifyConvertToLFInputStream;
import com.ibm.team.filesystem.service.internal.BoundaryInputStream;
import com.ibm.team.filesystem.service.internal.FileContentService;
import com.ibm.team.filesystem.service.internal.HttpUtil;
import com.ibm.team.filesystem.service.internal.HttpUtil.Parameter;
import com.ibm.team.filesystem.service.internal.HttpUtil.ParsedHeader;
import com.ibm.team.filesystem.service.internal.IServerSideFileContentService;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.internal.repository.rcp.streams.DigestComputingOutputStream;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ContentLineDelimiterError;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.rest.IScmRestService2;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Path;

/**
 * Stateless apart from the constants below; every request's working values live in locals of
 * perform_GET or perform_POST.
 */
public class FilesystemContentService extends TeamRawService implements IFilesystemContentService {

    /**
     * Query parameter read by requestedLineDelimiter; its single value selects the line delimiter
     * a GET converts to.
     */
    private static final String PLATFORM_LINE_DELIMITER = "platformLineDelimiter"; //$NON-NLS-1$

    public final static String ITEM_OID_SLASH = "itemOid/"; //$NON-NLS-1$
    public final static String SLASH = String.valueOf('/');

    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String CONTENT_DISPOSITION = "Content-Disposition";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    private static final String MULTIPART_FORM_DATA = "multipart/form-data";
    private static final String FORM_DATA = "form-data";
    private static final String BOUNDARY_PARAMETER = "boundary";
    private static final String CHARSET_PARAMETER = "charset";
    private static final String ATTACHMENT_CONTENT_DISPOSITION = "attachment";
    private static final String NAME = "name";
    /**
     * Form-field names matched exactly, case included, against the name parameter of each
     * section's Content-Disposition; "file" and "file-content" both end the section loop, the
     * others are metadata that must precede them.
     */
    private static final String CONTENT_FIELD_NAME = "file";
    private static final String LINEDELIMITER_FIELD_NAME = "file-line-delimiter";
    private static final String FILE_CONTENT = "file-content";
    private static final String PREDECESSORHINT_FIELD_NAME = "predecessor";
    private static final String FILE_ENCODING = "file-encoding";
    private static final String FILE_CONTENT_TYPE = "file-content-type";
    /**
     * The only Content-Transfer-Encoding values accepted; all three leave the body bytes as sent,
     * so the content is read without decoding.
     */
    private static final String SEVENBIT_ENCODING = "7bit";
    private static final String EIGHTBIT_ENCODING = "8bit";
    private static final String BINARY_ENCODING = "binary";
    /**
     * Charset assumed for a text/plain upload that names no charset.
     */
    private static final String ASCII_CHARSET = "US-ASCII";
    private static final String TEXT_PLAIN_TYPE = "text/plain";
    private static final String TEXT_HTML_TYPE = "text/html";
    /**
     * The POST response is wrapped in an HTML textarea by sendResponse; the text goes between this
     * prefix and the suffix.
     */
    private static final String RESPONSE_PREFIX = "<html><body><textarea>";
    private static final String RESPONSE_SUFFIX = "</textarea></body></html>";

    /**
     * 32 * 1024 = 32768 bytes; used for every copy buffer and as the size estimate for the
     * upload's temporary stream.
     */
    protected static final int BUFFER_SIZE = 32 * 1024;


    /**
     * Expects uri "workspaceId/componentId[/...]"; for "ws1/c1" the ids are "ws1" and "c1", and
     * only the first two segments are used. Query args itemId, path and stateId pick the file;
     * itemId wins when both itemId and path are given.
     */
    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        Path uriPath = new Path(uri);

        // extract the parts of the uri:
        if (uriPath.segmentCount() < 2) {
            response.sendError(400, "missing path of the form: {workspaceItemId}/{componentItemId}[/{fileName}]"); //$NON-NLS-1$
            return;
        }

        String workspaceItemId = uriPath.segment(0);
        String componentItemId = uriPath.segment(1);

        String itemId = request.getParameter("itemId"); //$NON-NLS-1$
        String path = request.getParameter("path"); //$NON-NLS-1$
        String stateId = request.getParameter("stateId"); //$NON-NLS-1$

        // At least one way of locating the file is required; stateId on its own is not enough.
        if (path == null && itemId == null) {
            response.sendError(400, "missing query arg: path={path} or itemId={fileItemId}"); //$NON-NLS-1$ 
            return;
        }

        // A workspace segment of "-" means no workspace: the file can then only be fetched by
        // itemId together with an explicit stateId.
        boolean noWorkspaceGiven = workspaceItemId.equals(String.valueOf('-'));
        if (noWorkspaceGiven) {
            if (path != null) {
                response.sendError(400, "when path is not null, you must specify workspaceItemId"); //$NON-NLS-1$
                return;
            }

            if (stateId == null) {
                response.sendError(400, "when stateId is null, you must specify workspaceItemId"); //$NON-NLS-1$
                return;
            }
        }

        try {
            IScmRestService2 srs2 = getScmRestService2();

            IVersionable versionable;

            if (itemId != null) {

                // try to get the versionable by itemId:
                versionable = srs2.getVersionableById(workspaceItemId, componentItemId, IFileItem.ITEM_TYPE, itemId, stateId);
            } else {
                // try to get the versionable at the given path:
                versionable = srs2.getVersionableByPath(workspaceItemId, componentItemId, path);
            }

            // Folders and other versionables are refused with 500, naming their type as
            // "namespace.name" via getTypeName.
            if (!(versionable instanceof IFileItem)) {
                response.sendError(500, NLS.bind(Messages.getString("FilesystemContentService.0"), getTypeName(versionable.getItemType()))); //$NON-NLS-1$
                return;
            }

            IFileItem fileItem = (IFileItem) versionable;
            IFileContent content = fileItem.getContent();

            response.setContentType("application/octet-stream"); //$NON-NLS-1$

            // Null when the query has no platformLineDelimiter, which turns conversion off below.
            FileLineDelimiter requestedLineDelimiter = requestedLineDelimiter(request);

            FileContent fileContent = (FileContent)content;
            boolean doLineDelimiterConversion = determineWhetherToDoLineDelimiterConversion(fileContent.getLineDelimiter(), requestedLineDelimiter);
            // The announced length must match what is streamed: the converter's length estimate
            // when converting, otherwise the stored raw length.
            long contentLength = doLineDelimiterConversion ? fileContent.getEstimatedConvertedLength(requestedLineDelimiter) : content.getRawLength();
            response.setContentLength((int)contentLength);
            response.setHeader(CONTENT_LENGTH, Long.toString(contentLength));
            
            StringBuilder disposition = new StringBuilder(ATTACHMENT_CONTENT_DISPOSITION);
            // Uses the extended filename*=UTF-8'' form so non-ASCII names survive. URLEncoder
            // writes spaces as '+', which would stay a literal plus here, so each '+' becomes %20:
            // "my file.txt" gives "my+file.txt", then "my%20file.txt".
            disposition.append("; filename*=UTF-8''"); //$NON-NLS-1$
            String name = URLEncoder.encode(fileItem.getName(), "UTF-8");
            name = name.replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
            disposition.append(name);
            response.setHeader(CONTENT_DISPOSITION, disposition.toString());

            if (doLineDelimiterConversion) {

                // Final so the anonymous receiver can read it; conversion decodes and re-encodes
                // in the content's own character encoding.
                final String encoding = content.getCharacterEncoding();
                final OutputStream out = response.getOutputStream();

                // The receiver is handed the stored stream and writes the converted bytes straight
                // to the response, copying BUFFER_SIZE bytes per read.
                getContentService().fetchContentWithReceiverTrusted(fileItem, content.getHash(), new IServerSideVersionedContentService.IVersionedContentReceiver() {

                    @Override
                    public void receiveContent(long length, InputStream in) throws TeamRepositoryException {
                        try {
                            // Decodes the stored bytes in the content's encoding into a Reader
                            // that emits the requested delimiter; ReaderToInputStream turns the
                            // characters back into bytes in the same encoding.
                            LineDelimiterVerifier verifier = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(in, encoding, requestedLineDelimiter);
                            InputStream convertedInputStream = new ReaderToInputStream(verifier, encoding);

                            byte[] bytes = new byte[BUFFER_SIZE];

                            int numbytes = convertedInputStream.read(bytes);
                            while (numbytes != -1) {
                                out.write(bytes, 0, numbytes);
                                numbytes = convertedInputStream.read(bytes);
                            }

                        }

                        catch (IOException ioe) {
                            // Wrapped because receiveContent may only throw
                            // TeamRepositoryException; it reaches the catch at the end of this
                            // method and becomes a 400.
                            throw new TeamRepositoryException(ioe);
                        }
                    }

                });


            } else {
                // No conversion needed: the stored bytes are copied unchanged to the response
                // stream.
                getContentService().fetchContentTrusted(fileItem, content.getHash(), response.getOutputStream());
            }

        } catch (TeamRepositoryException e) {
            // Any repository failure while looking up or streaming is logged and answered with 400
            // and the exception message.
            getLog().error(Messages.getString("FilesystemContentService.ERROR"), e); //$NON-NLS-1$
            response.sendError(400, e.getMessage());
        }
    }

    /**
     * True only when the stored content has the PLATFORM delimiter, a delimiter was requested, the
     * request is neither NONE nor PLATFORM, and it differs from the delimiter FileContentService
     * stores PLATFORM content with. For example, a null request or stored content that is not
     * PLATFORM gives false; PLATFORM content with a CRLF request gives true unless CRLF is that
     * store delimiter.
     */
    public static boolean determineWhetherToDoLineDelimiterConversion(
   						FileLineDelimiter contentLineDelimiter, FileLineDelimiter requestedLineDelimiter) {

		boolean result =
				FileLineDelimiter.LINE_DELIMITER_PLATFORM.equals(contentLineDelimiter) &&
				requestedLineDelimiter != null &&
				!FileLineDelimiter.LINE_DELIMITER_NONE.equals(requestedLineDelimiter) &&
				!FileLineDelimiter.LINE_DELIMITER_PLATFORM.equals(requestedLineDelimiter) &&
				!FileContentService.getLineDelimiterForStore(FileLineDelimiter.LINE_DELIMITER_PLATFORM).equals(requestedLineDelimiter);
		
		return result;

	}

	/**
	 * Parses the raw query string itself rather than using getParameter. A missing parameter
	 * yields null; two or more values throw IllegalArgumentException, which propagates out of
	 * perform_GET, since only TeamRepositoryException is caught there.
	 */
	private FileLineDelimiter requestedLineDelimiter(HttpServletRequest request) {

        FileLineDelimiter result = null;

        String query = request.getQueryString();

        Map<String,String[]> queryMap =  LocationUtil.parseQueryParameters(query);

        if (queryMap.containsKey(PLATFORM_LINE_DELIMITER)) {

            String[] values = queryMap.get(PLATFORM_LINE_DELIMITER);
            if (values.length != 1) {
                throw new IllegalArgumentException("bad platformLineDelimiter specifier(s)");
            }

            String value = values[0];

            // The single text value is turned into a delimiter by FileLineDelimiter.fromQuery.
            result = FileLineDelimiter.fromQuery(value);
        }
        return result;

    }

	/**
	 * Validates the request's multipart/form-data Content-Type and boundary, walks the sections
	 * collecting metadata until it reaches the content section, works out the encodings, converts
	 * and hashes the content into a temporary stream, then stores it. Each failure sends its own
	 * error and returns at once.
	 */
	@Override 
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String contentType = request.getContentType();

        if (contentType == null) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Must set a Content-Type");
            return;
        }

        ArrayList<ParsedHeader> parsed = new ArrayList<ParsedHeader>();
        try {
            // parseHeader adds one ParsedHeader per comma-separated value; exactly one is allowed.
            HttpUtil.parseHeader(contentType, parsed);
        } catch (IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Badly formed Content-Type header");
            return;
        }

        if (parsed.size() != 1) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Can only accept a single Content-Type header");
            return;
        }
        ParsedHeader ph = parsed.get(0);
        // The type name is compared case-insensitively with Locale.ENGLISH, so the result does not
        // depend on the server's default locale.
        if (!ph.name.toLowerCase(Locale.ENGLISH).equals(MULTIPART_FORM_DATA)) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Can only accept multipart/form-data content type");
            return;
        }
        // Only ph is needed from here on.
        parsed = null;

        String boundary = null;
        // The boundary parameter name matches in any case; if it appears twice, the request is
        // rejected instead of one value winning.
        for (Parameter p : ph.params) {
            if (p.key.toLowerCase(Locale.ENGLISH).equals(BOUNDARY_PARAMETER)) {
                if (boundary != null) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Multiple boundary parameters specified");
                    return;
                }
                boundary = p.value;
            }
        }

        if (boundary == null) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Boundary parameter must be specified");
            return;
        }

        // MIME limits a boundary to 70 characters.
        if (boundary.length() > 70) {
            // boundaries longer than 70 characters are rejected
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Boundary parameter too long");
            return;
        }

        // Splits the request body into sections at the boundary; each loop pass below takes the
        // headers of the next section.
        BoundaryInputStream in = new BoundaryInputStream(boundary, request.getInputStream());

        FileLineDelimiter ld = null;
        String encoding = null;

        boolean isInline = false;
        contentType = null;
        ContentHash predecessorHint = null;
        // One-element array so getString and its callers can signal that they have already sent an
        // error response while still returning a value.
        boolean[] errorOccured = new boolean[1];

        // Each pass handles one section. A metadata section is read into a local; a section with
        // any other name is not read here, and the loop moves on. Reaching the end of the body
        // without a content section is a 400.
        while (true) {
            BoundaryInputStream.MimeHeaders headers = in.getNextSectionHeaders();
            if (headers == null) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Couldn't find the content field");
                return;
            }

            List<String> dispH = headers.getHeaders(CONTENT_DISPOSITION);
            // Every section needs exactly one Content-Disposition header to carry its name.
            if (dispH.size() != 1) {
                if (dispH.isEmpty())
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No Content-Disposition header in body");
                else
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Multiple Content-Disposition headers in body");
                return;
            }

            ArrayList<ParsedHeader> dispL = new ArrayList<ParsedHeader>();
            try {
                HttpUtil.parseHeader(dispH.get(0), dispL);
            } catch (IllegalArgumentException e) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Badly formed Content-Disposition header");
                return;
            }
            if (dispL.size() != 1) {
                if (dispL.isEmpty()) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Content-Disposition header missing value");
                } else {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Content-Disposition header contains multiple values");
                }
                return;
            }

            ParsedHeader disp = dispL.get(0);
            if (!disp.name.toLowerCase(Locale.ENGLISH).equals(FORM_DATA)) {
                // only the form-data disposition is handled; anything else is rejected
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Content-Disposition must be form-data");
                return;
            }

            // The name parameter matches in any case but must appear once.
            String name = null;
            for (Parameter p : disp.params) {
                if (p.key.toLowerCase(Locale.ENGLISH).equals(NAME)) {
                    if (name == null) {
                        name = p.value;
                    } else {
                        response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Multiple name parameters in Content-Disposition header");
                        return;
                    }
                }
            }
            if (name == null) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No name parameter in Content-Disposition header");
                return;
            }

            // Inline content: the loop ends without checking this section's Content-Type or
            // Content-Transfer-Encoding, and the bytes are later decoded as UTF-8.
            if (name.equals(FILE_CONTENT)) {
                isInline = true;
                break;
            }

            // Each metadata field may appear at most once; an empty line-delimiter field leaves ld
            // null, so NONE is used later.
            if (name.equals(LINEDELIMITER_FIELD_NAME)) {
                if (ld != null) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Multiple line delimiters specified");
                    return;
                }
                ld = getLineDelimiter(response, in, errorOccured);
                if (errorOccured[0])
                    return;
            } else if (name.equals(FILE_ENCODING)) {
                if (encoding != null) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Multiple file encodings specified");
                    return;
                }
                // An empty encoding field yields null, so it can still be filled from the content
                // section's Content-Type.
                encoding = getString(response, in, errorOccured, "File encoding");
                if (errorOccured[0])
                    return;
            } else if (name.equals(FILE_CONTENT_TYPE)) {
                if (contentType != null) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Multiple file content types specified");
                    return;
                }
                contentType = getString(response, in, errorOccured, "File content type");
                if (errorOccured[0])
                    return;
            } else if (name.equals(PREDECESSORHINT_FIELD_NAME)) {
                if (predecessorHint != null) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Multiple predecessors specified");
                    return;
                }

                // getPredecessorHint returns null on every failure, an empty field included, and
                // has already responded by then, so null alone means stop.
                predecessorHint = getPredecessorHint(response, in, errorOccured);
                if (predecessorHint == null)
                    return;
            } else if (name.equals(CONTENT_FIELD_NAME)) {
                List<String> cteH = headers.getHeaders(CONTENT_TRANSFER_ENCODING);
                if (cteH.size() > 1) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Multiple Content-Transfer-Encoding headers in body");
                    return;
                }
                if (cteH.size() == 1) {

                    ArrayList<ParsedHeader> cteL = new ArrayList<ParsedHeader>();
                    try {
                        HttpUtil.parseHeader(cteH.get(0), cteL);
                    } catch (IllegalArgumentException e) {
                        response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Badly formed Content-Transfer-Encoding header");
                        return;
                    }
                    if (cteL.size() != 1) {
                        if (cteL.isEmpty()) {
                            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Content-Transfer-Encoding header missing value");
                        } else {
                            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Content-Transfer-Encoding header contains multiple values");
                        }
                        return;
                    }

                    String cte = cteL.get(0).name.toLowerCase(Locale.ENGLISH);
                    // Other encodings, such as base64 or quoted-printable, would need decoding
                    // that this code does not do, so they get 501.
                    if (!cte.equals(SEVENBIT_ENCODING) && !cte.equals(EIGHTBIT_ENCODING) && !cte.equals(BINARY_ENCODING)) {
                        response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "Cannot handle the given Content-Transfer-Encoding");
                        return;
                    }
                }

                // Values from the form fields take precedence; the section's own Content-Type only
                // fills gaps.
                if (encoding == null || contentType == null) {

                    List<String> ctL = headers.getHeaders(CONTENT_TYPE);
                    switch (ctL.size()) {
                    // No header: the content type defaults to text/plain, and text/plain gets
                    // US-ASCII. A content-type field of "application/octet-stream" with no header
                    // leaves encoding null, meaning bytes are stored as sent.
                    case 0:
                        if (contentType == null) {
                            contentType = TEXT_PLAIN_TYPE;
                        }
                        if (encoding == null) {
                            if (contentType.toLowerCase(Locale.ENGLISH).equals(TEXT_PLAIN_TYPE)) {
                                encoding = ASCII_CHARSET;
                            }
                        }
                        break;
                    // One header: "text/html; charset=UTF-8" gives contentType "text/html" (if not
                    // already set) and encoding "UTF-8".
                    case 1:
                        ArrayList<ParsedHeader> ctH = new ArrayList<ParsedHeader>();
                        try {
                            HttpUtil.parseHeader(ctL.get(0), ctH);
                        } catch (IllegalArgumentException e) {
                            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Badly formed Content-Type header");
                            return;
                        }
                        if (ctH.size() != 1) {
                            if (ctH.isEmpty()) {
                                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Content-Type header missing value");
                            } else {
                                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Content-Type header contains multiple values");
                            }
                            return;
                        }

                        ParsedHeader ctph = ctH.get(0);
                        if (contentType == null) {
                            contentType = ctph.name;
                        }

                        if (encoding == null) {
                            for (Parameter p : ctph.params) {
                                if (p.key.toLowerCase(Locale.ENGLISH).equals(CHARSET_PARAMETER)) {
                                    if (encoding != null) {
                                        response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Multiple charset parameters in Content-Type header");
                                        return;
                                    }
                                    encoding = p.value;
                                }
                            }
                            // As in case 0, text/plain with no charset falls back to US-ASCII.
                            if (encoding == null && contentType.toLowerCase(Locale.ENGLISH).equals(TEXT_PLAIN_TYPE)) {
                                encoding = ASCII_CHARSET;
                            }
                        }
                        break;
                    default:
                        response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Content-Type header contains multiple values");
                        return;
                    }
                }

                // The rest of the current section is the file content, read from in below.
                break;
            }
        }

        // No line-delimiter field means no conversion or verification of line endings.
        if (ld == null) {
            ld = LINE_DELIMITER_NONE;
        }

        // Keeps the delimiter as the client asked for it; ld itself may be changed from PLATFORM
        // to LF below, and the response reports this original's ordinal.
        final FileLineDelimiter realLd = ld;

        // Remains 0 unless a converter runs and counts delimiters.
        long ldCount = 0L;


        ContentHash hash;
        long length;
        String targetEncoding;
        // Holds the converted bytes until their hash is known, because storeContent needs the hash
        // and length before the content; disposed in the finally block on every exit path.
        TemporaryOutputStream tmpOut = TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(BUFFER_SIZE);
        try {
            // Everything written through out is both buffered in tmpOut and digested, so the hash
            // and size describe exactly the bytes stored.
            DigestComputingOutputStream out = ContentHash.getDigestComputingOutputStream(tmpOut);
            
            LineDelimiterVerifier converter = null;

            // Inline content is always decoded as UTF-8; a given file-encoding becomes only the
            // target. For example, file-encoding "ISO-8859-1" means read as UTF-8 and store as
            // ISO-8859-1, while no field means UTF-8 on both sides.
            if (isInline) {
                if (encoding == null) {
                    encoding = StandardCharsets.UTF_8.name();
                }
                // the new-style inline process supports only UTF-8
                targetEncoding = encoding;
                encoding = StandardCharsets.UTF_8.name();
            }
            else {
                // Same String object for source and target, so the reference check at the else-if
                // below is false on this path.
                targetEncoding = encoding;
            }
            
            InputStream toRead = in;
            // Converting line delimiters needs to decode characters, so an encoding is mandatory
            // here.
            if (ld != LINE_DELIMITER_NONE) {
                if (encoding == null) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Must specify encoding if line delimiter is not none");
                    return;
                }
                // PLATFORM content is stored with LF, and ld keeps LF for storeContent and the
                // delimiter count.
                if (ld == LINE_DELIMITER_PLATFORM) {
                    ld = LINE_DELIMITER_LF;
                }
                try {
                    // The converter decodes in the source encoding and yields characters with the
                    // chosen delimiter; ReaderToInputStream re-encodes them in targetEncoding, so
                    // conversion and transcoding happen in one pass.
                    if (ld == LINE_DELIMITER_CR) {
                        converter = new VerifyConvertToCRInputStream(in, encoding);
                    } else {
                        if (ld == LINE_DELIMITER_LF) {
                            converter = new VerifyConvertToLFInputStream(in, encoding);
                        } else {
                            if (ld == LINE_DELIMITER_CRLF) {
                                converter = new VerifyConvertToCRLFInputStream(in, encoding);
                            } else {
                                throw new IllegalStateException();
                            }
                        }
                    }
                    toRead = new ReaderToInputStream(converter, targetEncoding);
                } catch (IllegalCharsetNameException e) {
                    sendResponse(HttpServletResponse.SC_BAD_REQUEST,
                                    "File Upload Response:error:\""
                                    + Messages.getString("FilesystemContentService.1") + "\",argument:\"" + FILE_ENCODING + "\"", response);
                    return;
                } catch (UnsupportedEncodingException e) {
                    sendResponse(HttpServletResponse.SC_NOT_IMPLEMENTED,
                                    "File Upload Response:error:\""
                                    + Messages.getString("FilesystemContentService.2") + "\",argument:\"" + FILE_ENCODING + "\"", response);
                    return;
                } catch (UnsupportedCharsetException e) {
                    sendResponse(HttpServletResponse.SC_NOT_IMPLEMENTED,
                                    "File Upload Response:error:\""
                                    + Messages.getString("FilesystemContentService.2") + "\",argument:\"" + FILE_ENCODING + "\"", response);
                    return;
                }
            } else if (targetEncoding != encoding) {
                try {
                    Charset c1 = Charset.forName(targetEncoding);
                    Charset c2 = Charset.forName(encoding);
                    if (!c1.equals(c2)) {
                        // REPORT makes bad input raise MalformedInputException or
                        // UnmappableCharacterException during the copy below instead of
                        // substituting characters.
                        toRead = new ReaderToInputStream(new InputStreamReader(toRead, c2.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT)), c1.name());
                    }
                } catch (IllegalCharsetNameException e) {
                    sendResponse(HttpServletResponse.SC_BAD_REQUEST,
                                    "File Upload Response:error:\""
                                    + Messages.getString("FilesystemContentService.1") + "\",argument:\"" + FILE_ENCODING + "\"", response);
                    return;
                } catch (UnsupportedCharsetException e) {
                    sendResponse(HttpServletResponse.SC_NOT_IMPLEMENTED,
                                    "File Upload Response:error:\""
                                    + Messages.getString("FilesystemContentService.2") + "\",argument:\"" + FILE_ENCODING + "\"", response);
                    return;
                }
            }
            // The copy drives all decoding, conversion and verification, so their errors surface
            // as the exceptions caught here.
            try {
                byte[] buf = new byte[BUFFER_SIZE];
                int read = toRead.read(buf);
                while (read != -1) {
                    out.write(buf, 0, read);
                    read = toRead.read(buf);
                }
                // Closed before the digest and size are read from it.
                out.close();
            } catch (java.nio.charset.MalformedInputException e) {
                // Inline uploads always decode as UTF-8, so malformed input is reported as
                // non-UTF-8 form content; other uploads get the HTML-wrapped encoding error.
                if (isInline) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Form content not UTF-8 encoded");
                    return;
                } else {
                    sendResponse(HttpServletResponse.SC_BAD_REQUEST,
                                    "File Upload Response:error:\""
                                    + Messages.getString("FilesystemContentService.3") + "\",argument:\"" + FILE_ENCODING + "\"", response);
                    return;
                }
            } catch (java.nio.charset.UnmappableCharacterException e) {
                sendResponse(HttpServletResponse.SC_BAD_REQUEST,
                                "File Upload Response:error:\""
                                + Messages.getString("FilesystemContentService.4") + "\",argument:\"" + FILE_ENCODING + "\"", response);
                return;
            } catch (ContentLineDelimiterError e) {
                sendResponse(HttpServletResponse.SC_BAD_REQUEST,
                                "File Upload Response:error:\""
                                + Messages.getString("FilesystemContentService.5") + "\",argument:\"" + LINEDELIMITER_FIELD_NAME + "\"", response);
                return;
            }

            // the hash and length of the converted content are computed before it is stored
            hash = ContentHash.valueOf(out.getFinalDigest());
            length = out.getContentSize();
            
            // converter is set whenever ld is not NONE, since every other branch above either
            // assigned it or returned.
            if (ld != LINE_DELIMITER_NONE) {
                ldCount = converter.getLineDelimiterCount();
            }

            IServerSideFileContentService serverRPCService = (IServerSideFileContentService) getService(IServerSideFileContentService.class);
            // The content is replayed from the temporary stream, together with its precomputed
            // hash and length, the target encoding, the stored delimiter and its count.
            serverRPCService.storeContent(hash, length, predecessorHint, targetEncoding, ld, ldCount, tmpOut.getInputStream(null));
        } catch (TeamRepositoryException e) {
            // Repository failures are serialized in the repository's own error format, not the
            // HTML textarea form.
            ServerHttpUtil.serializeError(request, response, getRequestRepositoryURL(), e);

            return;
        } finally {
            tmpOut.dispose();
        }        

        // Builds a single line such as
        // contentHash:"…",contentLength:"120",lineDelimiterCount:"5",… where the lineDelimiter
        // value is realLd's ordinal and a null encoding prints as empty.
        String respStr = "File Upload Response:"
                            + "contentHash:\"" + hash.toString() + "\","
                            + "contentLength:\"" + length + "\","
                            + "lineDelimiterCount:\"" + ldCount + "\","
                            + "contentType:\"" + contentType + "\","
                            + "encoding:\"" + (targetEncoding==null ? "" : targetEncoding) + "\","
                            + "lineDelimiter:\"" + realLd.ordinal() + "\"";
        sendResponse(200, respStr, response);
    }

    /**
     * Reads the predecessor field as text and parses it as a ContentHash. Returns null when the
     * field is too long, empty or unparseable, always after an error response has been sent.
     */
    @SuppressWarnings("null")
    private ContentHash getPredecessorHint(HttpServletResponse response, InputStream in, boolean[] errorOccured)
            throws IOException {
        String val = getString(response, in, errorOccured, "Predecessor hint");
        if (errorOccured[0])
            return null;

        if (val == null) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid predecessor hint field too long");
            return null;
        }

        try {
            return ContentHash.valueOf(val);
        } catch (IllegalArgumentException e2) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid predecessor hint field");
            return null;
        }
    }

    /**
     * Decodes the section as strict UTF-8 into a 512-char buffer. An empty section gives null with
     * no error; a value of up to 511 chars is returned. If 512 chars are read, the buffer is full
     * before end of stream can be seen, so even an exactly-512-char value is reported as too long.
     * Malformed UTF-8 throws from read to the caller.
     */
    private String getString(HttpServletResponse response, InputStream in, boolean[] errorOccured, String fieldName)
            throws IOException {
        char[] buf = new char[512];
        int read = 0;
        Reader rd = new InputStreamReader(in, StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT));
        do {
            // A read may return fewer chars than asked for, so the loop accumulates until end of
            // stream or a full buffer.
            int r = rd.read(buf, read, buf.length - read);
            if (r == -1) {
                if (read == 0) {
                    return null;
                }
                return new String(buf, 0, read);
            }
            read += r;
        } while (read != buf.length);

        response.sendError(HttpServletResponse.SC_BAD_REQUEST, fieldName + " field too long");
        errorOccured[0] = true;
        return null;
    }

    /**
     * Reads the field as an integer code and maps it with FileLineDelimiter.getLineDelimiter. An
     * empty field gives null with no error, leaving the caller's default in force; non-numeric
     * text (NumberFormatException) or a code with no delimiter is a 400 with errorOccured set.
     */
    private FileLineDelimiter getLineDelimiter(HttpServletResponse response, InputStream in, boolean[] errorOccured)
            throws IOException {
        String val = getString(response, in, errorOccured, "Line delimiter");
        if (errorOccured[0])
            return null;

        if (val == null) {
            return null;
        }

        try {
            FileLineDelimiter result = FileLineDelimiter.getLineDelimiter(Integer.parseInt(val));
            if (result == null) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid line delimiter field");
                errorOccured[0] = true;
            }
            return result;
        } catch (IllegalArgumentException e2) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid line delimiter field");
            errorOccured[0] = true;
            return null;
        }
    }

    private static String getTypeName(IItemType type) {
        return type.getNamespaceURI() + "." + type.getName(); //$NON-NLS-1$
    }

    private IScmRestService2 getScmRestService2() {
        return getService(IScmRestService2.class);
    }

    private IServerSideVersionedContentService getContentService() {
        return getService(IServerSideVersionedContentService.class);
    }

    /**
     * Sends text as a UTF-8 HTML page with the text inside a textarea, after XMLString has turned
     * it into XML text. The length is counted in encoded bytes, not chars: "é" adds 2 to the
     * Content-Length.
     */
    private static void sendResponse(int code, String text, HttpServletResponse response) throws IOException {
        response.setContentType(TEXT_HTML_TYPE);
        response.setCharacterEncoding("UTF-8");
        response.setStatus(code);
        text = XMLString.createFromPlainText(text).getXMLText();
        StringBuilder str = new StringBuilder(RESPONSE_PREFIX.length() + RESPONSE_SUFFIX.length() + text.length());
        str.append(RESPONSE_PREFIX);
        str.append(text);
        str.append(RESPONSE_SUFFIX);
        byte[] bytes = str.toString().getBytes("UTF-8");
        str = null;
        response.setContentLength(bytes.length);
        response.getOutputStream().write(bytes);
    }
}
