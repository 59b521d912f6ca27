/*
 * Accepts a multipart form POST carrying a license upload from callers holding the JazzAdmins
 * permission, and answers with an HTML body whose text sits inside a textarea element. The raw
 * request stream is wrapped as a DataSource so MimeMultipart can split it, and parseAndProcess
 * then picks a path by part count. A single-part form is read into memory and handed straight to
 * the license admin service. A two-part form is spooled to a temporary jar, its licenseType part
 * selects server or CAL checking, and on success the temp file's absolute path is returned as
 * JSON. A TeamRepositoryException raised on either path is serialized as JSON by perform_POST into
 * the same textarea envelope.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LicenseUploadService extends TeamRawService {
    /**
     * Form field names matched against the name parameter of each part's content-disposition
     * header by findFormInput.
     */
    private static final String     BODY_PART_FILE_INPUT     = "fileInput";
    private static final String     BODY_PART_LICENSE_TYPE   = "licenseType";
    private static final String     TEXT_HTML                = "text/html";
    /**
     * Opening and closing tags that writeResult puts around every response body, whether it
     * carries a success or an error.
     */
    private static final String     TEXTAREA                 = "<textarea>";
    private static final String     ETEXTAREA                = "</textarea>";
    private static final String     CONTENT_TYPE             = "Content-Type";
    /**
     * Accepted licenseType values, compared case-insensitively in processNewFileUpload.
     */
    private static final String     LICENSE_TYPE_SERVER      = "server";
    private static final String     LICENSE_TYPE_CAL         = "CAL";

    @Override
    public void perform_POST(String uri, final HttpServletRequest request, HttpServletResponse response) throws IOException {
        String contentType = request.getHeader(CONTENT_TYPE);
        final InputStream contentStream = request.getInputStream();

        // Read-only adapter that lets MimeMultipart parse the request body; getInputStream hands
        // back the same request stream on every call, and getOutputStream always throws.
        DataSource multipartDatasource = new DataSource() {
            public OutputStream getOutputStream() throws IOException {
                throw new UnsupportedOperationException("OuputStreams are not supported on this type of DataSource");
            }

            public String getName() {
                return null;
            }

            public InputStream getInputStream() throws IOException {
                return contentStream;
            }

            public String getContentType() {
                return contentType;
            }
        };

        try {
            IPermissionService permissionService = getService(IPermissionService.class);
            // The permission check runs before the body is parsed, so when it throws a
            // TeamRepositoryException the catch below reports it and nothing from the upload is
            // read.
            permissionService.assertPermission("JazzAdmins");

            String responseString = parseAndProcess(multipartDatasource);
            // Escaping keeps characters such as < in the result, for example inside the returned
            // file path, from being read as markup inside the textarea.
            responseString = XMLEscapeUtil.convert(responseString);
            writeResult(response, responseString);
            return;
        }
        catch (TeamRepositoryException e) {
            // The exception is written as JSON text inside the same textarea envelope, so the
            // client reads success and failure from one place; the HTTP status is not set here.
            ISerializer2 serializer = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, uri, true, null);

            Writer writer = new StringWriter();
            try {
                serializer.serializeException(e, null, writer);
                writeResult(response, XMLEscapeUtil.convert(writer.toString()));
                return;
            }
            catch (TeamRepositoryException exp) {
                // If serializing the exception fails too, a plain text message is sent instead, so
                // the response still carries text.
                writeResult(response, XMLEscapeUtil.convert("Failed to serialize exception: " + exp.getMessage()));
                return;
            }
            finally {
                writer.close();
            }
        }
    }

    private void writeResult(HttpServletResponse response, String message) throws IOException {
        // The message is returned as HTML, enclosed in a <textarea> element.
        response.setContentType(TEXT_HTML);
        // A servlet response returns the same writer on each getWriter call, so the three writes
        // form one body.
        response.getWriter().write(TEXTAREA);
        response.getWriter().write(message);
        response.getWriter().write(ETEXTAREA);
    }

    /**
     * Scans the parts in order and returns the first whose first content-disposition value holds a
     * ';'-separated token name="inputName", with spaces allowed around '=' and the token. For
     * example, form-data; name="fileInput"; filename="a.jar" splits into three tokens, and the
     * second matches for fileInput. When no part matches, it throws IllegalArgumentException.
     */
    private BodyPart findFormInput(MimeMultipart multiPart, String inputName) throws MessagingException {
        for (int i = 0; i < multiPart.getCount(); i++) {
            BodyPart part = multiPart.getBodyPart(i);
            String[] contentDisposition = part.getHeader("content-disposition");
            if (contentDisposition != null && contentDisposition.length > 0) {
                StringTokenizer tokens = new StringTokenizer(contentDisposition[0], ";");
                while (tokens.hasMoreTokens()) {
                    String token = tokens.nextToken();

                    if (Pattern.matches("^\\s*name\\s*=\\s*\"" + inputName + "\"\\s*$", token)) {
                        return part;
                    }
                }
            }
        }
        throw new IllegalArgumentException(NLS.bind("The form input ''{0}'' was not found", inputName));
    }

    /**
     * The part count selects the format: 1 is the single-file upload, 2 the form with fileInput
     * and licenseType, and any other count, such as 0 or 3, is rejected with that count in the
     * message. A MessagingException from splitting the body is wrapped so that perform_POST
     * reports it like any other repository error.
     */
    private String parseAndProcess(DataSource multipartDatasource) throws TeamRepositoryException {
        try {
            MimeMultipart multiPart = new MimeMultipart(multipartDatasource);
            int count = multiPart.getCount();

            switch (count) {
            case 1:
                return processOldFileUpload(multiPart);
            case 2:
                return processNewFileUpload(multiPart);
            default:
                throw new TeamRepositoryException(NLS.bind(Messages.getServerString("LicenseUploadService.ErrorMultipartForm"), count)); //$NON-NLS-1$
            }
        }
        catch (MessagingException e) {
            String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorInvalidMultipartForm"), e.getMessage()); //$NON-NLS-1$

            throw new TeamRepositoryException(msg);
        }
    }

    /**
     * Reads the only part into memory and passes the bytes to the license admin service; the empty
     * string returned becomes an empty textarea on success.
     */
    private String processOldFileUpload(MimeMultipart multiPart) throws MessagingException, TeamRepositoryException {
        try {
            BodyPart bodyPart = multiPart.getBodyPart(0);
            InputStream licenseStream = bodyPart.getInputStream();

            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bodyPart.getSize());

                int readCount;
                byte buffer[] = new byte[500];

                // Copies in 500-byte chunks until read returns -1; only the first readCount bytes
                // of each chunk are written.
                while ((readCount = licenseStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readCount);
                }

                ILicenseAdminService adminService = getService(ILicenseAdminService.class);
                adminService.addLicense(outputStream.toByteArray());
                return "";
            }
            finally {
                licenseStream.close();
            }
        }
        catch (IOException e) {
            String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorLicenseRead"), e.getMessage()); //$NON-NLS-1$

            throw new TeamRepositoryException(msg, e);
        }
    }

    /**
     * Spools the fileInput part to a temp file named jazz-license*.jar and validates it as a
     * server or CAL policy according to the licenseType part. On success it keeps the file and
     * returns {"fileName": absolute path}. On any failure, including an unsupported type or a
     * parse error, the success flag leaves the file for deletion.
     */
    private String processNewFileUpload(MimeMultipart multiPart) throws MessagingException, TeamRepositoryException {
        try {
            BodyPart bodyPart = findFormInput(multiPart, BODY_PART_FILE_INPUT);
            InputStream licenseStream = bodyPart.getInputStream();

            try {
                boolean success = false;
                File tempFile = File.createTempFile("jazz-license", ".jar");
                try {
                    FileOutputStream outputStream = new FileOutputStream(tempFile);
                    try {
                        int readCount;
                        byte buffer[] = new byte[500];
                        while ((readCount = licenseStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, readCount);
                        }
                    }
                    finally {
                        // Closed before validation so that the readers that reopen tempFile see
                        // every written byte.
                        outputStream.close();
                    }

                    bodyPart = findFormInput(multiPart, BODY_PART_LICENSE_TYPE);
                    // The cast expects the licenseType part to be text. Its value is then compared
                    // ignoring case, so "Server" selects the server branch.
                    String content = (String) bodyPart.getContent();
                    content = content.toLowerCase();

                    PolicyJarReader parser = new PolicyJarReader();
                    if (LICENSE_TYPE_SERVER.equalsIgnoreCase(content)) {
                        // Only check for policy parsing correctness. Does NOT check for a floating
                        // license.
                        FileInputStream input = new FileInputStream(tempFile);
                        try {
                            parser.readServerPolicy(input);
                        }
                        finally {
                            input.close();
                        }
                    }
                    else if (LICENSE_TYPE_CAL.equalsIgnoreCase(content)) {
                        // Checks for the correct parsing. If the upload contains a floating
                        // license, it checks for proper floating license support.
                        checkCalUpload(tempFile, parser);
                    }
                    else {
                        // The rejected value appears lowercased in this message, because content
                        // was lowercased above.
                        throw new TeamRepositoryException(
                                NLS.bind("The license type ''{0}'' is not supported, it must be either, ''{1}'' or ''{2}''", new Object[] {
                                         content, LICENSE_TYPE_SERVER, LICENSE_TYPE_CAL }));
                    }

                    // Set only after validation passes; whenever this line is not reached, the
                    // finally block deletes the temp file.
                    success = true;
                    JSONObject returnObject = new JSONObject();
                    returnObject.put("fileName", tempFile.getAbsolutePath());

                    return returnObject.toString();
                }
                finally {
                    if (!success) {
                        tempFile.delete();
                    }
                }
            }
            finally {
                licenseStream.close();
            }
        }
        catch (IOException e) {
            String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorLicenseRead"), e.getMessage()); //$NON-NLS-1$

            throw new TeamRepositoryException(msg, e);
        }
    }

    /**
     * Parses the file as a contributor policy. When that policy is floating, the server must hold
     * the floating-license capability, and any exception from that assertion, checked or
     * unchecked, becomes a TeamRepositoryException with a client-facing message. The stream is
     * closed in every case.
     */
    private void checkCalUpload(File tempFile, PolicyJarReader parser) throws TeamRepositoryException, IOException {
        FileInputStream input = new FileInputStream(tempFile);
        try {
            ContributorLicensePolicy policy = parser.readContributorPolicy(input);

            if (policy.isFloating()) {
                ILicenseService licenseService = getService(ILicenseService.class);

                try {
                    licenseService.assertLicense("com.ibm.team.repository.support.floatingLicenses");
                }
                catch (Exception e) {
                    throw new TeamRepositoryException(Messages.getClientString("LicenseUploadService.FloatingLicensesNotSupported"), e); //$NON-NLS-1$
                }
            }
        }
        finally {
            input.close();
        }
    }
}
