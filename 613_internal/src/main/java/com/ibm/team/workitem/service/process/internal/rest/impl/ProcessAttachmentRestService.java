/*
 * Serves a POST endpoint that takes one uploaded image and stores it as a process attachment of a
 * project area, for use as an icon. perform_POST parses the multipart body into temporary storage
 * and checks the file count and extension. It also checks that no attachment under the same prefix
 * has the same name. It then refuses images over 1000 pixels per side and redraws anything over 16
 * pixels as a 16x16 PNG. saveAttachment hashes and stores the bytes, then adds a new attachment to
 * a working copy of the project area and saves both. Detected failures and the success reply both
 * go out through writeResult as escaped JSON inside an HTML textarea.
 */
package com.ibm.team.workitem.service.process.internal.rest.impl;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.workitem.common.internal.ResourceLocation;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.process.internal.rest.IProcessAttachmentRestService;
import com.ibm.team.workitem.service.process.internal.util.Messages;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.eclipse.osgi.util.NLS;

public class ProcessAttachmentRestService extends TeamRawService implements IProcessAttachmentRestService {
    
    private static final String TEXT_HTML = "text/html"; 
    private static final String JSON_ERROR_MESSAGE = "errorMessage"; 
    private static final String JSON_INFORMATION_MESSAGE = "informationMessage"; 
    private static final String JSON_DISPLAY_NAME = "displayName"; 
    private static final String JSON_PATH = "path"; 
    private static final String JSON_URL = "url"; 
    /**
     * Lower-case extensions only, matched against a file name that checkFileExtension lower-cases
     * first.
     */
    private static final Set<String> VALID_IMAGE_EXTENSIONS = new HashSet<String>();
    static {
        VALID_IMAGE_EXTENSIONS.add("jpg");
        VALID_IMAGE_EXTENSIONS.add("jpeg");
        VALID_IMAGE_EXTENSIONS.add("ico");
        VALID_IMAGE_EXTENSIONS.add("gif");
        VALID_IMAGE_EXTENSIONS.add("tif");
        VALID_IMAGE_EXTENSIONS.add("tiff");
        VALID_IMAGE_EXTENSIONS.add("bmp");
        VALID_IMAGE_EXTENSIONS.add("gif");
        VALID_IMAGE_EXTENSIONS.add("png");
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Expects a multipart request with the parameters prefix and projectId and exactly one file.
        //   All responses are JSON wrapped in an HTML textarea: {'errorMessage': ...}  or
        //   {'displayName': ..., 'informationMessage': ..., 'path': ..., 'url': ...}
        boolean isMultipart = ServletFileUpload.isMultipartContent(request);
        // Non-multipart requests are rejected before any parsing or temporary storage is set up.
        if ( !isMultipart ) {
            writeFailureResult(response, Messages.getClientString("ProcessAttachmentRestService.RequestisNotMultipart"));
            return;
        }
        
        IContentService contentService = getService(IContentService.class);
        DiskFileItemFactory factory = new DiskFileItemFactory();
        // Uploaded parts larger than the size threshold are spooled to the content service's
        // temporary directory rather than held in memory.
        factory.setRepository(new File(contentService.getTemporaryDirectoryPath())); 
        try {
            // The threshold is the configured maximum attachment size; if fetching it fails, the
            // factory keeps its default threshold and the upload still goes ahead.
            Long maxSize = getService(IWorkItemServer.class).fetchMaxAttachmentSize(null);
            factory.setSizeThreshold(maxSize.intValue());
        } catch (TeamRepositoryException ignore ) {}
        ServletFileUpload fileUpload = new ServletFileUpload(factory);
        
        try {
            List items = fileUpload.parseRequest(request);
            
            // Validate the client request: only one file per request
            int numberOfFiles = 0;
            // Form fields are not counted, so parameters plus one file pass, while zero or two
            // files are rejected; this lets the second loop act on exactly one item.
            for (Object itemO : items) {
                FileItem item = (FileItem) itemO;
                if (!item.isFormField()) {
                    numberOfFiles++;
                }
            }
            if ( numberOfFiles != 1 ) {
                writeFailureResult(response, Messages.getClientString("ProcessAttachmentRestService.SingleFileOnly"));
                return;
            }
            
            // get the multipart requests
            String prefix = request.getParameter("prefix");
            String projectId = request.getParameter("projectId");
            // getItemHandle turns an empty or missing projectId into a null handle instead of
            // failing here.
            IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)getItemHandle(IProjectArea.ITEM_TYPE, projectId);

            for (Object itemO : items) {
                FileItem item = (FileItem) itemO;
                if (! item.isFormField()) {
                    String filename = extractFilename(item.getName());
                    // The extension is checked first, so a name like "notes.txt" is rejected
                    // before any repository lookup.
                    if ( !checkFileExtension(filename) ) {
                        String failureMessage = NLS.bind(Messages.getClientString("ProcessAttachmentRestService.InvalidFileExtension"), filename);
                        writeFailureResult(response, failureMessage);
                        return;
                    }
                    boolean alreadyExists = false;
                    // A repository error while listing existing attachments gets its own message,
                    // distinct from a duplicate name, and both stop the upload before anything is
                    // written to disk.
                    try {
                        alreadyExists = doesFileAlreadyExist(prefix, filename, projectAreaHandle);
                        if ( alreadyExists ) {
                            String failureMessage = NLS.bind(Messages.getClientString("ProcessAttachmentRestService.FilenameAlreadyExists"), filename);
                            writeFailureResult(response, failureMessage);
                            return;
                        }
                    } catch (TeamRepositoryException e) {
                        writeFailureResult(response, Messages.getClientString("ProcessAttachmentRestService.FailedReadingExistingIcons"));
                        return;
                    }
                    
                    if ( filename != null && filename.length() > 0 ) {
                        // The client file name is the temp file prefix; the uploaded bytes must be
                        // written here before ImageIO can read them back, and a failed write
                        // aborts the request.
                        File temp = File.createTempFile(filename, ".png");
                        try {
                            item.write(temp);
                        } catch ( Exception e ) {
                            temp.deleteOnExit();
                            writeFailureResult(response, Messages.getClientString("ProcessAttachmentRestService.FailedToSaveFile"));
                            return;
                        }
                        BufferedImage original = ImageIO.read(temp);
                        // Images over 1000 pixels in either dimension are refused outright; for
                        // example, 1200x50 fails even though only its width is large.
                        if ( original.getHeight() > 1000 || original.getWidth() > 1000 ) {
                            temp.deleteOnExit();
                            writeFailureResult(response, Messages.getClientString("ProcessAttachmentRestService.FailedIconResize"));
                            return;
                        }
                        boolean hadToResize = false;
                        // Anything over 16 on either side is redrawn at 16x16 and written back
                        // over the temp file as PNG. For example, 32x64 becomes 16x16 without
                        // keeping its aspect ratio, while 16x16 or smaller stays as uploaded and
                        // hadToResize stays false.
                        if ( original.getHeight() > 16 || original.getWidth() > 16 ) {
                            hadToResize = true;
                            BufferedImage resized = getResizedImage(original);
                            // ImageIO.write returns false when no PNG writer is available, and
                            // that is reported as a resize failure.
                            if ( !ImageIO.write(resized, "png", new FileOutputStream(temp)) ) {
                                temp.deleteOnExit();
                                writeFailureResult(response, Messages.getClientString("ProcessAttachmentRestService.FailedIconResize"));
                                return;
                            }
                        }
                        try {
                            // Whatever is now in temp, resized or original, is stored, with the
                            // content type the client sent for the upload.
                            IProcessAttachment attachment = saveAttachment(prefix, filename, item.getContentType(), temp, projectAreaHandle, contentService);
                            writeAttachmentResponse(response, projectAreaHandle, attachment, hadToResize);
                        } catch (TeamRepositoryException e) {
                            writeFailureResult(response, Messages.getClientString("ProcessAttachmentRestService.FailedToSaveIconToRepo"));
                        }
                        
                        // deleteOnExit only marks the temp file; it is removed when the JVM exits,
                        // not when this request ends.
                        if (temp != null) {
                            temp.deleteOnExit();
                        }
                    } else {
                        writeFailureResult(response, Messages.getClientString("ProcessAttachmentRestService.EmptyFilename"));
                    }
                }
            }
        }
        catch (FileUploadException e) {
            // A FileUploadException from parseRequest, such as a malformed multipart body, ends
            // the request with one failure reply.
            writeFailureResult(response, Messages.getClientString("ProcessAttachmentRestService.FailedWritingToDisk"));
            return;
        }
    }

    /** resizes and returns the input image
     * @param originalImage
     * @return */
    private BufferedImage getResizedImage(BufferedImage originalImage) {
        // Builds a 16x16 RGB canvas with no alpha channel and scales the whole source onto it in
        // one drawImage call.
        BufferedImage resizedImage = new BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        Graphics2D g = resizedImage.createGraphics();
        // Src makes the drawn pixels replace the canvas pixels instead of blending with them.
        g.setComposite(AlphaComposite.Src);
        g.drawImage(originalImage, 0, 0, 16, 16, null);
        g.dispose();
        return resizedImage;
    }

    /** This is a function meant to get the filename from apache commons file upload, which may contain
     *   the full local path.
     * @param apacheFileName the extracted filename from apache's file uploaded
     * @return the filename as described by the file on disk.
     */
    private String extractFilename(String apacheFileName) {
        // Keeps the text after the last '/' and then after the last '\', so Unix and Windows
        // client paths both reduce to the bare name; for example, C:\pics\my icon.png becomes
        // my_icon.png.
        String filename = apacheFileName;
        // dump everything up to the last '/'
        int index = filename.lastIndexOf("/");
        if ( index != -1 )
            filename = filename.substring(index+1);

        // dump everything up the the last '\\'
        index = filename.lastIndexOf("\\");
        if ( index != -1 )
            filename = filename.substring(index+1);

        // replace all spaces with underscores
        filename = filename.replace(' ', '_');
        return filename;
    }

    private void writeAttachmentResponse(HttpServletResponse response, IProjectAreaHandle projectAreaHandle, IProcessAttachment attachment, boolean hadToResize) {
        JSONObject jsonSuccess = new JSONObject();
        // displayName is always present, while informationMessage appears only after a resize.
        jsonSuccess.put(JSON_DISPLAY_NAME, attachment.getName());
        
        if ( hadToResize ) {
            jsonSuccess.put(JSON_INFORMATION_MESSAGE, Messages.getClientString("ProcessAttachmentRestService.IconResized"));
        }
        
        // Any failure while building the relative path or the absolute URL is swallowed, so the
        // reply may lack url, or both path and url, but it is still written.
        try {
            URI pathUri = ResourceLocation.createRelativeProcessAttachmentURI(attachment);
            jsonSuccess.put(JSON_PATH, pathUri.toString());
            jsonSuccess.put(JSON_URL, ResourceLocation.getResourceURL(projectAreaHandle, pathUri, getRequestRepositoryURL()).toString());
        } catch (Exception ignore) { }
        
        writeResult(response, jsonSuccess);
    }

    private void writeFailureResult(HttpServletResponse response, String failureMessage) {
        JSONObject jsonFailure = new JSONObject();
        jsonFailure.put(JSON_ERROR_MESSAGE, failureMessage);
        writeResult(response, jsonFailure);
    }

    private void writeResult(HttpServletResponse response, JSONObject responseObject) {
        // The JSON is HTML-escaped before it goes inside the textarea, so text such as
        // "</textarea>" in a message cannot close the element early.
        response.setContentType(TEXT_HTML);
        try {
            response.getWriter().write("<html><body><textarea>");
            response.getWriter().write(escapeHtml(responseObject.toString()));
            response.getWriter().write("</textarea></body></html>");
        } catch (IOException ignore) {
        } finally {
            // Write errors are ignored, and the writer is flushed and closed in finally whether or
            // not the writes succeeded.
            try {
                response.getWriter().flush();
                response.getWriter().close();
            } catch (IOException ignore) {}
        }
    }

    /**
     * Only '&', '<' and '>' are replaced, and quotes pass through unchanged; for example, "a<b &
     * c" becomes "a&lt;b &amp; c".
     */
    private static String escapeHtml(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': escaped.append("&amp;"); break;
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /** check that the input filename has a valid image suffix
     * @param filename the filename to be checked.
     * @return true if the image suffix is there, false otherwise
     */
    private boolean checkFileExtension(String filename) {
        // Locale.ROOT keeps lower-casing independent of the server locale. The extension is the
        // text after the last dot: "Logo.PNG" gives "png" and passes, "icon" has no dot and fails,
        // and "icon." gives an empty extension and fails.
        filename = filename.toLowerCase(Locale.ROOT);
        int index = filename.lastIndexOf(".");
        if ( index == -1 )
            return false;
        String extension = filename.substring(index+1);
        if ( !VALID_IMAGE_EXTENSIONS.contains(extension) )
            return false;
        return true;
    }

    /** search through all the process attachments and see if the input filename already exists
     * @param prefix 
     * @param filename the filename to search for
     * @param projectAreaHandle
     * @return true if the file already exists, false otherwise.
     * @throws TeamRepositoryException
     */
    private boolean doesFileAlreadyExist(String prefix, String filename, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
        // Loads the full project area and gets its server process, reads the attachment handles
        // from that process's project area, then fetches every attachment complete so its path and
        // name can be compared.
        IProcessArea processArea = (IProcessArea) getRepoItemService().fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
        IProcessServerService processServerService = getService(IProcessServerService.class);
        IServerProcess serverProcess = processServerService.getServerProcess(processArea);
        IProcessAttachmentHandle[] attachments = serverProcess.getProjectArea().getAttachments();
        IRepositoryItemService repoItemService = getService(IRepositoryItemService.class);
        IItem[] processAttachments = repoItemService.fetchItems(attachments, IRepositoryItemService.COMPLETE);
        for (IItem item: processAttachments) {
            IProcessAttachment processAttachment = (IProcessAttachment) item;
            // A match needs both a path starting with prefix and an exactly equal, case-sensitive
            // name; with prefix "icons", an existing "icons/bug.png" blocks "bug.png" but not
            // "Bug.png".
            if ( processAttachment.getPath().startsWith(prefix) && processAttachment.getName().equals(filename) ) {
                return true;
            }
        }
        return false;
    }

    /** save the input name, content type and temporary file into the input project area to the repository
     * @param prefix 
     * @param filename 
     * @param contentType
     * @param image the file on disk that is to be served out by the repo
     * @param projectAreaHandle 
     * @param contentService 
     * @return the created process attachment added to the repository.
     * @throws IOException
     * @throws TeamRepositoryException
     */
    private IProcessAttachment saveAttachment(String prefix, String filename, String contentType, File image, IProjectAreaHandle projectAreaHandle, IContentService contentService) throws IOException, TeamRepositoryException {
        // The file is opened twice because hashing reads the first stream to its end, and
        // storeContent3 needs a fresh stream from the start along with the file length.
        InputStream tempStream = new FileInputStream(image);
        HashCode hashcode = getHashCode(tempStream);
        tempStream.close();
        
        tempStream = new FileInputStream(image);
        IContent content = contentService.storeContent3(contentType, "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, tempStream, image.length(), null, hashcode);
        tempStream.close();

        IProcessAttachment processAttachment = (IProcessAttachment) IProcessAttachment.ITEM_TYPE.createItem().getWorkingCopy();
        processAttachment.setContent(content);
        // Joins prefix and name with a slash, for example "icons" and "bug.png" give
        // "icons/bug.png", the same form that doesFileAlreadyExist matches by prefix.
        processAttachment.setPath(prefix + "/" + filename);
        processAttachment.setProcessContainer(projectAreaHandle);
        // The attachment is added to a working copy of the project area, and that container and
        // the new attachment are passed together to one saveProcessItems call.
        IProcessContainer container = getContainerWorkingCopy(projectAreaHandle);
        
        container.addAttachment(processAttachment);
        IProcessServerService processServerProcess = getService(IProcessServerService.class);
        processServerProcess.saveProcessItems(new IProcessItem[] { container, processAttachment });
        
        return processAttachment;
    }

    /** returns the hash of the file
     * @param inStream an open input stream that must be closed by the caller
     * @return the hashcode of the contents of the inputed stream.
     * @throws TeamRepositoryException
     */
    private HashCode getHashCode(InputStream inStream) throws TeamRepositoryException {
        try
        {
            // An IOException while reading is rethrown as TeamRepositoryException, and the stream
            // is left open for the caller to close.
            HashCode result = HashCode.createHashCode(inStream);
            return result;
        } 
        catch (IOException ex)
        {
            throw new TeamRepositoryException(ex);
        }
    }

    /** gets a handle for the input type and logical id
     * @param itemType the type backing the item
     * @param uuidValue the item id as a string
     * @return The item handle or null if it couldn't be reconstructed
     */
    private IItemHandle getItemHandle(IItemType itemType, String uuidValue)
    {
        // A null or empty id yields null rather than a handle; any other value goes to
        // UUID.valueOf unchanged.
        if (uuidValue == null || uuidValue.length() == 0)
            return null;
        UUID uuid = UUID.valueOf(uuidValue);
        return itemType.createItemHandle(uuid, null);
    }

    /** gets the repo item service
     * @return the repo item service
     */
    private IRepositoryItemService getRepoItemService() {
        return getService(IRepositoryItemService.class);
    }

    /** the working copy of the input project area
     * @param project
     * @return The latest working copy of the inputted project area
     * @throws TeamRepositoryException
     */
    private IProcessContainer getContainerWorkingCopy(IProjectAreaHandle project) throws TeamRepositoryException
    {
        // Fetches the project area complete, fetches it again using that item as the handle, and
        // returns a working copy of the second result so addAttachment can change it before the
        // save.
        IProcessContainer projectArea =  (IProjectArea) getRepoItemService().fetchItem(project, IRepositoryItemService.COMPLETE);
        projectArea = (IProcessContainer) getRepoItemService().fetchItem((IItemHandle) projectArea, IRepositoryItemService.COMPLETE);
        projectArea = (IProcessContainer) projectArea.getWorkingCopy();
        return projectArea;
    }

}
