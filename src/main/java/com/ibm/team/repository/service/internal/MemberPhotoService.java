/*
 * Serves member photos over HTTP and accepts photo uploads. A GET finds the photo content in one
 * of two ways: through a contributor's details item, or through a content location URI. It then
 * streams that content back as image/jpeg. A POST parses the multipart body by hand. It reads
 * until it finds the boundary and the header of the photoFileLocation part, takes that part's file
 * name and Content-Type, and hands the stream to uploadPart. uploadPart copies the body into a
 * temporary file through SeamlessStream until the closing boundary appears, stores the file with
 * the content service, and reports the new content through writeResult as a small HTML page.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MemberPhotoService extends TeamRawService implements IMemberPhotoService {

    /**
     * The blank line that ends a MIME part header; its four bytes are why the header end index
     * below adds 4.
     */
    private static final byte[] EOL_BYTES = "\r\n\r\n".getBytes();
    /**
     * Size of each read from the request stream; SeamlessStream is sized at three of these chunks.
     */
    private static final int BUFFER_LENGTH = 8192;
    /**
     * Cap on bytes read while looking for the boundary and the part header; going past it is
     * answered with an error page.
     */
    private static final int MAXIMUM_HEADER_LENGTH = 16384;
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String BOUNDARY_EQUAL = "boundary=";
    private static final String CONTENT_DISPOSITION_FORM_DATA = "Content-Disposition: form-data";
    private static final String CONTENT_TYPE_COLON = "Content-Type: ";
    private static final String CONTRIB_ITEM_ID = "contributorItemId";
    private static final String DASH_DASH = "--";
    private static final String EBODY_EHTML = "</body></html>";
    private static final String EMPTY_STRING = "";
    private static final String END_LINE = "\n";
    private static final String FILE_UPLOAD_RESPONSE_PREFIX = "File Upload Response:";
    private static final String FILENAME_EQUALS = "filename=\"";
    private static final String HTML_BODY = "<html><body>";
    private static final String IMAGE_JPEG = "image/jpeg";
    private static final String PHOTO_FILE_LOCATION = "photoFileLocation";
    private static final String PHOTO_LOC = "photoLocation";
    private static final String TEMP_UPLOAD = "temp-upload-";
    private static final String TEXT_HTML = "text/html";
    /**
     * Matches decimal numeric character references of one to five digits, such as &#233;, which
     * are decoded in uploaded file names.
     */
    private static final Pattern HTML_ENTITY_PATTERN = Pattern.compile("&#[0-9]{1,5};");

    
    /**
     * Needs contributorItemId or photoLocation; when both are sent, contributorItemId wins and
     * photoLocation is ignored. Handle and details problems give 500 with a message, while
     * repository and URI failures give 400 carrying the exception text.
     */
    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String contribItemId = request.getParameter(CONTRIB_ITEM_ID);
        String photoLoc = request.getParameter(PHOTO_LOC);
        // With neither parameter there is nothing to look up, so the request ends with a bare 400
        // and no body.
        if (contribItemId == null && photoLoc == null) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        IContent photoContent = null;
        if (contribItemId != null) {
            try {
                IContributorDetailsHandle detailsHandle;
                // Builds a contributor handle from the UUID text, then fetches the full
                // contributor and, through its details handle, the full details item that holds
                // the photo.
                IContributorHandle handle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(
                        UUID.valueOf(contribItemId), null);
                if (handle == null) {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Messages.getClientString("MemberPhotoService.InvalidContribItemId")); //$NON-NLS-1$
                    return;
                }
                IContributor member = (IContributor) getRepoItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
                detailsHandle = member.getDetails();
                // A contributor without a details item has no photo, which is answered with 500
                // and a message.
                if (detailsHandle == null) {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Messages.getClientString("MemberPhotoService.NoPhoto")); //$NON-NLS-1$
                    return;
                }
                IContributorDetails details = (IContributorDetails) getRepoItemService().fetchItem(detailsHandle, IRepositoryItemService.COMPLETE);
                photoContent = details.getPhoto();
            } catch (TeamRepositoryException e) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.toString());
                return;
            }
        } else if (photoLoc != null) {
            try {
                // The parameter must parse as a URI; a syntax error is answered with 400 before
                // any repository access.
                Location loc = Location.location(new URI(photoLoc));
                photoContent = loc.getContent();
            } catch (URISyntaxException e) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.toString());
                return;
            } catch (TeamRepositoryException e) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.toString());
                return;
            }
        }
        // The response always claims JPEG, whatever MIME type the content was stored with.
        response.setContentType(MemberPhotoService.IMAGE_JPEG);
        try {
            // Copies the content bytes straight into the servlet output stream; a repository
            // failure here is answered with 400.
            getContentService().retrieveContent(photoContent, response.getOutputStream());
        } catch (TeamRepositoryException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.toString());
            return;
        }
        
    }

    /**
     * Expects a multipart/form-data body. The first part whose boundary is found must be the
     * photoFileLocation file part with a non-empty filename, otherwise an InvalidFileName page is
     * written. An EOFException from the stream is swallowed, leaving the response without a body.
     */
    @Override
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            IContentService contentService = getService(IContentService.class);
            String contentType = request.getHeader(CONTENT_TYPE);
            // The text after the last "boundary=" in the header becomes the delimiter as it
            // appears in the body: for "multipart/form-data; boundary=XyZ" the result is "--XyZ".
            // If nothing follows "boundary=", the boundary stays empty.
            int headerIndexOfBoundary = contentType.lastIndexOf(BOUNDARY_EQUAL);
            String boundary = EMPTY_STRING;
            if (contentType.length() > headerIndexOfBoundary + BOUNDARY_EQUAL.length()) {
                boundary = new StringBuilder(DASH_DASH).append(contentType.substring(
                        headerIndexOfBoundary + BOUNDARY_EQUAL.length(), contentType.length())).toString();
            }
            // create boundary bytes once
            byte[] boundaryBytes = boundary.getBytes();
            int bufferLengthOfBytesRead = 0;
            byte[] buffer = new byte[BUFFER_LENGTH];
            byte[] totalBytesRead = new byte[0];
            int totalLengthOfBytesRead = 0;
            // Offsets into the accumulated totalBytesRead array: where the boundary starts, where
            // the part header starts, and where the header ends, which is the first byte of the
            // file data.
            int totalIndexOfBoundary = 0;
            int totalIndexOfPartStart = 0;
            int totalIndexOfHeaderEnd = 0;

            BufferedInputStream iStream = new BufferedInputStream(request.getInputStream());
            boolean partFound = false;
            // read until the file Part in the POST is found
            while (!partFound && (bufferLengthOfBytesRead = iStream.read(buffer)) != -1) {
                // The cap counts every byte read so far, so a request whose boundary and part
                // header don't arrive within 16384 bytes is rejected even if the stream goes on.
                totalLengthOfBytesRead += bufferLengthOfBytesRead;
                if (totalLengthOfBytesRead > MAXIMUM_HEADER_LENGTH) {
                    writeResult(response, Messages.getClientString("MemberPhotoService.MissingBoundaryFormHeaderEnd"));
                    return;
                }
                // refresh totalBytesRead so that we can sniff for end of Part Header
                byte[] prevBytesRead = totalBytesRead;
                // Grows the accumulated array by copying the old bytes plus the new chunk, so
                // totalBytesRead holds every byte read from the stream and the header offsets stay
                // valid against it.
                totalBytesRead = new byte[totalLengthOfBytesRead];
                System.arraycopy(prevBytesRead, 0, totalBytesRead, 0, prevBytesRead.length);
                System.arraycopy(buffer, 0, totalBytesRead, prevBytesRead.length, bufferLengthOfBytesRead);

                // Searches only the first bufferLengthOfBytesRead bytes of the accumulated array
                // for the boundary, getting its start index or -1.
                totalIndexOfBoundary = searchBytesForString(totalBytesRead, bufferLengthOfBytesRead, boundaryBytes);
                if (totalIndexOfBoundary != -1) {
                    // Skips the boundary and the CRLF after it: for "--XyZ" found at 0, the header
                    // starts at 5 + 2 = 7.
                    totalIndexOfPartStart = totalIndexOfBoundary + boundary.length() + 2;
                    totalIndexOfHeaderEnd = totalIndexOfPartStart;
                    // allocate bytes from buffer that start past the 'boundary'
                    byte[] remainingBytes = new byte[totalLengthOfBytesRead - totalIndexOfPartStart];
                    System.arraycopy(totalBytesRead, totalIndexOfPartStart, remainingBytes, 0, remainingBytes.length);
                    boolean found = false;
                    boolean missingEndOfHeader = false;
                    int remainingIndexOfHeaderEnd = -1;
                    int remainingSubtotalOfBytesRead = 0;
                    // Loops until the header's closing blank line turns up or the stream ends.
                    // Further chunks are appended to both remainingBytes and totalBytesRead, and
                    // each growth counts against the 16384-byte cap.
                    while (!found && !missingEndOfHeader) {
                        // find end of Part Header
                        remainingIndexOfHeaderEnd = searchBytesForString(remainingBytes, remainingBytes.length,
                                EOL_BYTES);
                        // an exact match \r\n\r\n will give a remainingIndexOfHeaderEnd > 0
                        found = remainingIndexOfHeaderEnd > 0;
                        if (!found) {
                            // not found; read some more
                            remainingSubtotalOfBytesRead += remainingBytes.length;
                            // Reads the next chunk into the shared buffer, overwriting the
                            // previous chunk, which was already copied into both arrays.
                            bufferLengthOfBytesRead = iStream.read(buffer);
                            if (bufferLengthOfBytesRead != -1) {
                                // got something; refresh remainingBytes so that we can sniff for end of Part
                                // Header
                                byte[] newRemainingBytes = new byte[remainingBytes.length + bufferLengthOfBytesRead];

                                System.arraycopy(remainingBytes, 0, newRemainingBytes, 0, remainingBytes.length);
                                System.arraycopy(buffer, 0, newRemainingBytes, remainingBytes.length,
                                        bufferLengthOfBytesRead);
                                remainingBytes = newRemainingBytes;
                                // refresh totalBytesRead so that totalIndexOfHeaderEnd is valid
                                totalLengthOfBytesRead += bufferLengthOfBytesRead;
                                if (totalLengthOfBytesRead > MAXIMUM_HEADER_LENGTH) {
                                    writeResult(response,
                                            Messages.getClientString("MemberPhotoService.MissingBoundaryFormHeaderEnd"));
                                    return;
                                }
                                prevBytesRead = totalBytesRead;
                                totalBytesRead = new byte[totalLengthOfBytesRead];
                                System.arraycopy(prevBytesRead, 0, totalBytesRead, 0, prevBytesRead.length);
                                System.arraycopy(buffer, 0, totalBytesRead, prevBytesRead.length,
                                        bufferLengthOfBytesRead);
                            } else {
                                // there is nothing left to read, so end of Part Header is missing
                                missingEndOfHeader = true;
                            }
                        } else {
                            // end of header found; update totalIndexOfHeaderEnd
                            // 4 is the length of the EOL_BYTES (\r\n\r\n)
                            totalIndexOfHeaderEnd = totalIndexOfPartStart + remainingSubtotalOfBytesRead
                                    + remainingIndexOfHeaderEnd + 4;
                        }
                    }
                    // The header spans totalIndexOfPartStart up to totalIndexOfHeaderEnd. With the
                    // part start at 7 and the blank line found 60 bytes in on the first search,
                    // the end is 7 + 0 + 60 + 4 = 71: bytes 7 to 70 are header, and byte 71 is the
                    // first file byte.
                    if (!missingEndOfHeader) {
                        String partFileName = EMPTY_STRING;
                        String partContentType = EMPTY_STRING;
                        // allocate bytes from Header
                        byte[] headerBytes = new byte[totalIndexOfHeaderEnd - totalIndexOfPartStart];
                        System.arraycopy(totalBytesRead, totalIndexOfPartStart, headerBytes, 0, headerBytes.length);
                        // Decodes the header with the platform default charset; BufferedReader
                        // splits on CRLF, so the closing blank line arrives as an empty string.
                        BufferedReader partHeaderReader = new BufferedReader(new StringReader(new String(headerBytes)));
                        found = false;
                        // Reads every header line up to the blank line; a later matching line
                        // overwrites the name or type set by an earlier one.
                        for (String line = partHeaderReader.readLine(); line != null && !found; line = partHeaderReader.readLine()) {
                            // Only a form-data disposition line that names photoFileLocation
                            // supplies the file name. It is the text between filename=" and the
                            // next double quote; without a closing quote the name stays empty.
                            if (line.indexOf(CONTENT_DISPOSITION_FORM_DATA) != -1 && line.indexOf(PHOTO_FILE_LOCATION) != -1) {
                                int index = line.indexOf(FILENAME_EQUALS);
                                if (index != -1) {
                                    String restOfLine = line.substring(index + FILENAME_EQUALS.length(), line.length());
                                    index = restOfLine.indexOf('\"');
                                    if (index != -1) {
                                        partFileName = restOfLine.substring(0, index);
                                    }
                                    // Check if the text in partFileName contains any numeric character references
                                    if (partFileName.indexOf("&#") != -1) { //$NON-NLS-1$
                                        StringBuffer newName = new StringBuffer();
                                        Matcher matcher = HTML_ENTITY_PATTERN.matcher(partFileName);
                                        // Each reference is replaced by the char of its decimal
                                        // value, so "caf&#233;.jpg" becomes "café.jpg"; the int is
                                        // narrowed to a 16-bit char.
                                        while (matcher.find()) {
                                            String htmlEntity = matcher.group();
                                            String intString = htmlEntity.substring(2, htmlEntity.length() - 1);
                                            Integer charValue = new Integer(intString);
                                            char c = (char)charValue.intValue();
                                            matcher.appendReplacement(newName, c+""); //$NON-NLS-1$
                                        }
                                        matcher.appendTail(newName);
                                        partFileName = newName.toString();
                                    }

                                    // if no filename then problem
                                    if (partFileName.length() == 0) {
                                        writeResult(response,
                                                Messages.getClientString("MemberPhotoService.InvalidFileName"));
                                        return;
                                    }
                                    // lop off the extra Windows directory garbage if necessary
                                    if (partFileName.indexOf(':') != -1) {
                                        index = partFileName.lastIndexOf('\\');
                                        if (index != -1) {
                                            partFileName = partFileName.substring(index + 1, partFileName.length());
                                        }
                                    }
                                }
                            }
                            // The value is cut at the prefix's length from the start of the line,
                            // so the prefix is taken to begin the line; the result is later passed
                            // to storeContent3 as the MIME type.
                            if (line.indexOf(CONTENT_TYPE_COLON) != -1) {
                                partContentType = line.substring(CONTENT_TYPE_COLON.length(), line.length());
                            }
                            if (line.length() == 0) {
                                // break out of for loop if we encounter a blank line
                                found = true;
                            }
                        }

                        // A non-empty name starts the upload with everything already read;
                        // uploadPart consumes the rest of the stream, and partFound stops the
                        // outer read loop.
                        if (partFileName.length() > 0) {
                            uploadPart(contentService, response, iStream, totalBytesRead, totalIndexOfHeaderEnd,
                                    boundary, partFileName, partContentType);
                            partFound = true;
                        } else {
                            if (partFileName.length() == 0) {
                                writeResult(response,
                                        Messages.getClientString("MemberPhotoService.InvalidFileName"));
                                return;
                            }
                        }
                    } else {
                        writeResult(response, Messages.getClientString("MemberPhotoService.MissingFormHeaderEnd"));
                        return;
                    }
                }
                totalIndexOfPartStart += bufferLengthOfBytesRead;
            }
        } catch (EOFException e) {
            // ignore
        }
    }
    
    /**
     * Writes a message or id with no length suffix.
     */
    private void writeResult(HttpServletResponse response, String messageOrUuid) throws IOException {
        writeResult(response, messageOrUuid, -1);
    }

    /**
     * Wraps the text in a minimal HTML page after "File Upload Response:". A length above -1 is
     * appended after a comma, so ("abc", 12) gives <html><body>File Upload
     * Response:abc,12</body></html>.
     */
    private void writeResult(HttpServletResponse response, String messageOrUuid, long length) throws IOException {
        response.setContentType(TEXT_HTML);
        response.getWriter().write(HTML_BODY);
        response.getWriter().write(FILE_UPLOAD_RESPONSE_PREFIX);
        if (length > -1) {
            response.getWriter().write(
                    new StringBuilder(String.valueOf(messageOrUuid)).append(",").append(length).toString()); //$NON-NLS-1$
        } else {
            response.getWriter().write(messageOrUuid);
        }
        response.getWriter().write(EBODY_EHTML);
    }
    
  
    /**
     * Returns the start of the first match of searchBytes within buffer[0, length), or -1;
     * searchBytes must be non-empty and length at most buffer.length, or indexing throws. On a
     * mismatch, the match restarts at the current byte if it equals the first search byte. Finding
     * "ab" in "aab" starts at 0, restarts at 1, completes at 2 and returns 1.
     */
    public int searchBytesForString(byte[] buffer, int length, byte[] searchBytes) {
        int matchCursor = 0;
        int indexOfString = -1;
        for (int i = 0; i < length; i++) {
            if (buffer[i] == searchBytes[matchCursor]) {
                matchCursor++;
                // Save the start of the string if we haven't started finding a match.
                if (indexOfString == -1) {
                    indexOfString = i;
                }
            } else if (buffer[i] == searchBytes[0]) {
                // reset indexOfString as current byte might be first byte of searchBytes
                matchCursor = 1;
                indexOfString = i;
            } else {
                // reset indexOfString as match is no longer relevant
                matchCursor = 0;
                indexOfString = -1;
            }

            // If we complete a match then return the start of the found string.
            if (matchCursor == searchBytes.length) {
                return indexOfString;
            }
        }
        return -1;
    }

    /**
     * totalBytesRead and totalIndexOfHeaderEnd carry the body bytes already read along with the
     * header, and the rest comes from iStream. The file is stored only when the closing boundary
     * is seen. If the stream ends without it, the temp file is deleted and no response is written.
     * Any failure writes an error page and is rethrown as an IOException carrying only the
     * message.
     */
    private void uploadPart(IContentService contentService, HttpServletResponse response,
            BufferedInputStream iStream, byte[] totalBytesRead, int totalIndexOfHeaderEnd, String boundary,
            String partFileName, String partContentType) throws IOException {
        FileOutputStream tempFileStream;
        File tempFile;
        /*
         * maxSize == -1 means that there is no file size limit.
         */
        long maxSize = -1;

        // The content service's temporary directory is tried first; if creating the file there
        // fails, the system default temp directory is used, with this directory's path folded into
        // the prefix.
        String dir = contentService.getTemporaryDirectoryPath();
        File tempDir = new File(dir);
        try {
            try {
                tempFile = File.createTempFile(TEMP_UPLOAD, "", tempDir);//$NON-NLS-2$ //$NON-NLS-1$
            } catch (IOException e) {
                try {
                    tempFile = File.createTempFile(TEMP_UPLOAD + tempDir, ""); //$NON-NLS-1$
                } catch (IOException e1) {
                    writeResult(response,
                            new StringBuilder(String.valueOf(Messages.getClientString("MemberPhotoService.CouldNotCreateTempFile"))).append(END_LINE).append(TEMP_UPLOAD).append(tempDir).append(END_LINE).toString());
                    // The message of the first creation failure, not the fallback's, is rethrown
                    // and then passes through the IOException catch below.
                    throw new IOException(e.getMessage());
                }
            }
            // Both outcomes below delete the file explicitly; deleteOnExit covers paths that leave
            // it behind, such as an exception.
            tempFile.deleteOnExit();
            tempFileStream = new FileOutputStream(tempFile);
            // A 24576-byte buffer, searched for the "--" form of the boundary, so the closing
            // "--XyZ--" is found by its leading "--XyZ".
            SeamlessStream seamlessStream = new SeamlessStream(BUFFER_LENGTH*3, tempFileStream, boundary, maxSize);
            int boundaryIndex = -1;
            // if there is still some data in the initial buffer, then write it out to the file first
            if (totalBytesRead.length - totalIndexOfHeaderEnd > 0) {
                byte[] partBuffer = new byte[totalBytesRead.length - totalIndexOfHeaderEnd];
                System.arraycopy(totalBytesRead, totalIndexOfHeaderEnd, partBuffer, 0, partBuffer.length);
                boundaryIndex = seamlessStream.write(partBuffer, partBuffer.length);
            }
            // continue reading into buffer from iStream and write out the rest of the Part
            byte[] partBuffer = new byte[BUFFER_LENGTH];
            int bufferLengthOfBytesRead;
            // Stops as soon as a write reports the boundary; bytes after it in that chunk, and
            // anything left in the stream, are never written.
            while (boundaryIndex == -1 && (bufferLengthOfBytesRead = iStream.read(partBuffer)) != -1) {
                boundaryIndex = seamlessStream.write(partBuffer, bufferLengthOfBytesRead);
            }
            // Writes what SeamlessStream still holds, minus the boundary and its preceding CRLF
            // when the boundary was found.
            seamlessStream.flush();

            // only if we found the end boundary are we certain the file is OK
            if (boundaryIndex != -1) {
                // The file is closed so its contents and length are complete before it is reopened
                // for hashing and storing.
                tempFileStream.flush();
                tempFileStream.close();
                InputStream tempInputStream = new FileInputStream(tempFile);
                // A second stream is opened because hashing reads one to the end, while
                // storeContent3 needs its own from the start.
                InputStream hashStream = new FileInputStream(tempFile);
                HashCode contentHashCode;
                try {
                    contentHashCode = HashCode.createHashCode(hashStream);
                } catch (IOException e) {
                    //unlikely
                    throw new TeamRepositoryException(e);
                }
                // store the content using the MIME type sent by the client
                Content content = (Content) contentService.storeContent3(partContentType, "UTF-8", //$NON-NLS-1$
                        LineDelimiter.LINE_DELIMITER_NONE, tempInputStream, tempFile.length(), null,
                        contentHashCode);

                // The stored content has been read by now, so the temp file can go.
                tempInputStream.close();
                tempFile.delete();
                Location photoLocation = Location.contentLocation(content, null);
                // The success reply is "relative URI,raw length,content type,checksum" of the
                // newly stored content.
                writeResult(response, new StringBuilder(String.valueOf(photoLocation.toRelativeUri().toString())).append(",")
                        .append(content.getRawLength()).append(",").append(content.getContentType()).append(",")
                        .append(content.getChecksum()).toString());
            } else {
                // Without the closing boundary the data may be truncated, so the file is dropped
                // and no reply is written.
                tempFile.delete();
            }
        } catch (IOException e) {
            try {
                // An exception without message text is reported with a generic message; an
                // IOException while writing the page is ignored, so the original failure is still
                // rethrown.
                if (e.getMessage() != null && e.getMessage().length() > 0) {
                    writeResult(response, e.getMessage());
                } else {
                    writeResult(response, Messages.getClientString("MemberPhotoService.UnknownIOError"));
                }
            } catch (IOException e1) {
                // do nothing
            }
            throw new IOException(e.getMessage());
        } catch (TeamRepositoryException e) {
            try {
                writeResult(response, Messages.getClientString("MemberPhotoService.UnknownRepositoryError"));
            } catch (IOException e1) {
                // do nothing
            }
            throw new IOException(e.getMessage());
        } catch (Exception e) {
            try {
                writeResult(response, Messages.getClientString("MemberPhotoService.UnknownRepositoryError"));
            } catch (IOException e1) {
                // do nothing
            }
            throw new IOException(e.getMessage());
        }
    }  
    
    // maintains a seamless (no truncated boundaries) stream of bytes 
    private class SeamlessStream {
        /**
         * Bytes [0, fIndexOfNextWrite) of this buffer are always exactly the received bytes not
         * yet written to fOutStream.
         */
        private byte[] fSeamlessBuffer;
        long fMaxSize = -1;
        /**
         * Running count of bytes written to the file, checked against fMaxSize before each write.
         */
        long fFileSize = 0;
        int fIndexOfNextWrite = 0;
        FileOutputStream fOutStream;
        byte[] fSearchBytes;
        /**
         * Boundary index within the buffer as of the last write, or -1; flush uses it to decide
         * how much to write.
         */
        int fIndexOfSearchString;
        /**
         * Number of newest bytes kept in the buffer when it is emptied to the file: twice the
         * search string's char length plus 10, so a boundary split across two chunks is still
         * searched whole.
         */
        int fSeamlessSearchLength;

        // buffer length must be at least searchString length * 2 + 10
        public SeamlessStream(int length, FileOutputStream fileStream, String searchString, long maxSize) throws Exception {
            fMaxSize = maxSize;
            fSeamlessBuffer = new byte[length];
            fOutStream = fileStream;
            fSearchBytes = searchString.getBytes();
            fSeamlessSearchLength = searchString.length() * 2 + 10;
            // For "--XyZ" the kept tail is 20 bytes, far inside a 24576-byte buffer.
            if (fSeamlessSearchLength > fSeamlessBuffer.length) {
                throw new Exception(Messages.getClientString("MemberPhotoService.SearchStringExceedsBufferLength"));
            }
        }
    
        public void setSearchString(String searchString) {
            fSearchBytes = searchString.getBytes();
        }
    
        /**
         * Same scan as searchBytesForString, run over the first length bytes of the seamless
         * buffer against fSearchBytes.
         */
        public int indexOfSearchString(int length) {
            int matchCursor = 0;
            int indexOfString = -1;
            for (int i = 0; i < length; i++) {
                if (fSeamlessBuffer[i] == fSearchBytes[matchCursor]) {
                    matchCursor++;
                    // Save the start of the string if we haven't started finding a match.
                    if (indexOfString == -1) {
                        indexOfString = i;
                    }
                } else if (fSeamlessBuffer[i] == fSearchBytes[0]) {
                    // reset indexOfString as current byte might be first byte of searchBytes
                    matchCursor = 1;
                    indexOfString = i;
                } else {
                    // reset indexOfString as match is no longer relevant
                    matchCursor = 0;
                    indexOfString = -1;
                }
    
                // If we complete a match then return the start of the found string.
                if (matchCursor == fSearchBytes.length) {
                    return indexOfString;
                }
            }
            return -1;
        }
    
        /**
         * Appends the chunk and searches the whole buffer from its start, returning the boundary's
         * index or -1. When the chunk doesn't strictly fit, older bytes go to the file and only
         * the newest fSeamlessSearchLength stay, moved to the front. With 8192-byte chunks and a
         * 20-byte tail, the third chunk finds 16384 held, writes 16364, keeps 20 and ends at 8212.
         * The chunk must fit after the kept tail, or arraycopy throws.
         */
        public int write(byte[] inbuffer, int length) throws IOException {
            if (fIndexOfNextWrite + length < fSeamlessBuffer.length) {
                // Still room in buffer so add in-buffer to buffer at current next write index
                System.arraycopy(inbuffer, 0, fSeamlessBuffer, fIndexOfNextWrite, length);
                fIndexOfNextWrite += length;
            } else {
                int lengthToKeep = Math.min(fIndexOfNextWrite, fSeamlessSearchLength);
                int lengthToWrite = fIndexOfNextWrite - lengthToKeep;
                // Write the least recent bytes in the buffer to the stream
                writeToStream(lengthToWrite);
                // Bring forward lengthToKeep bytes of the searchBytes size. This way we're sure that searchBytes split
                // across a read will be included in one search
                System.arraycopy(fSeamlessBuffer, lengthToWrite, fSeamlessBuffer, 0, lengthToKeep);
                // Update the next write index to be after lengthToKeep
                fIndexOfNextWrite -= lengthToWrite;
                // Add the new in-buffer to the seamless buffer
                System.arraycopy(inbuffer, 0, fSeamlessBuffer, fIndexOfNextWrite, length);
                fIndexOfNextWrite += length;
            }
            // Search the current content of the seamless buffer
            return fIndexOfSearchString = indexOfSearchString(fIndexOfNextWrite);
        }
        
        private void writeToStream(int lengthToWrite) throws IOException {
            // The count grows before the check, so the write that would pass fMaxSize throws
            // before any of its bytes reach the file; with fMaxSize at -1 there is no check.
            fFileSize += lengthToWrite;
            if (fMaxSize > -1 && fFileSize > fMaxSize) {
                throw new IOException(NLS.bind(
                        Messages.getClientString("MemberPhotoService.FileExceedsMaxSize"),
                        new Object[] { Long.valueOf(fMaxSize) }));
            }
            fOutStream.write(fSeamlessBuffer, 0, lengthToWrite);
        }
    
        /*
         * flush write buffered data onto output stream but don't write the terminating boundary bytes
         */
        public void flush() throws IOException {
            // if the end boundary did not occur then write out all current buffer bytes
            if (fIndexOfSearchString == -1) {
                writeToStream(fIndexOfNextWrite);
                // if end boundary did occur then write out all buffer bytes minus end boundary from there on, need to also 
                // lose the last 2 bytes of EOL
            } else {
                // With the boundary at buffer index 50, the first 48 bytes are written and the
                // CRLF at 48 and 49 is dropped.
                writeToStream(fIndexOfSearchString - 2);
            }
        }
    }
    /**
     * Both lookups call getService each time; no result is kept in a field.
     */
    private IRepositoryItemService getRepoItemService() {
        return getService(IRepositoryItemService.class);
    }
    
    private IContentService getContentService() {
        return getService(IContentService.class);
    }
}
