package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.license.nls.Messages;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base for license upload endpoints. Subclasses implement process. This class parses the multipart
 * body, applies the CSRF token override, runs the admin audit, and returns every result wrapped in
 * a textarea as text/html.
 */
public abstract class AbstractLicenseUploadService extends TeamRawService {

    private static final String TEXT_HTML = "text/html";
    private static final String TEXTAREA = "<textarea>";
    private static final String ETEXTAREA = "</textarea>";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String BODY_PART_FILE_INPUT = "fileInput";

    @Override
    public void perform_POST(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Wraps the posted multipart form data and writes the processing result,
        // or the serialized error, back to the client inside a textarea element
        final String contentType = req.getHeader(CONTENT_TYPE);
        final InputStream contentStream = req.getInputStream();
        
        // MimeMultipart reads through a DataSource. The request's Content-Type is passed along
        // because it carries the multipart boundary. This source is read-only, and getOutputStream
        // always throws.
        DataSource multipartDatasource = new DataSource() {
            @Override
            public OutputStream getOutputStream() throws IOException {
                throw new UnsupportedOperationException("OuputStreams are not supported on this type of DataSource");
            }

            @Override
            public String getName() {
                return null;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                // Each call returns the same request stream, so the body can be consumed only
                // once.
                return contentStream;
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public String getContentType() {
                return contentType;
            }
        };
        
        try {
        	String rv = parseAndProcess(multipartDatasource);
        	writeResult(resp, rv);
        } catch (TeamRepositoryException e) {
            // Failures are returned as JSON text inside the same textarea wrapper, not as an HTTP
            // error status.
            final ISerializer2 serializer = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, true,  null);
            Writer stringWriter = new StringWriter();
            try
            {
            	serializer.serializeException(e, null, stringWriter);
            	writeResult(resp, stringWriter.toString());
            } catch (TeamRepositoryException exp) {
            	// A plain message is sent if serialization itself fails, so the client always
            	// receives a body.
            	writeResult(resp, "Failed to serialize exception: " + exp.getMessage());
            } finally {
                stringWriter.close();
            }
		}
    }
  
  /**
   * Returns the first part whose content-disposition name equals inputName exactly, with case
   * counting. Returns null if no part matches.
   */
  protected BodyPart findFormInput(MimeMultipart multiPart, String inputName) throws MessagingException {
		for (int i = 0; i < multiPart.getCount(); i++) {
			BodyPart part = multiPart.getBodyPart(i);
			
			// Get the element's attributes
			String value = getContentDispositionAttribute("name", part);
			// Is this the element we're looking for?
			if (inputName.equals(value)) {
				return part;
			}
		}
		return null;
	}
  

	/**
	 * Only the first content-disposition header is read, and the value must be double-quoted. For
	 * example, "form-data; name=\"fileInput\"" gives "fileInput" for "name". An unquoted value
	 * gives null.
	 */
	protected String getContentDispositionAttribute(String attributeName, BodyPart part) throws MessagingException
	{
		String[] contentDisposition = part.getHeader("content-disposition");
		if ((contentDisposition != null) && (contentDisposition.length > 0)) {
			StringTokenizer st = new StringTokenizer(contentDisposition[0],";");
			while (st.hasMoreTokens()) {

				String token = st.nextToken();
				// attributeName goes into the regex unescaped, so it must contain no regex
				// metacharacters. A quoted value containing ';' is split by the tokenizer and
				// never matches.
				Pattern pattern = Pattern.compile("^\\s*" + attributeName + "\\s*=\\s*\"([^\"]*)\"\\s*$");
				Matcher matcher = pattern.matcher(token);
				if (matcher.find()) {
					return matcher.group(1);
				}
			}
		}
		return null;
	}
  
  /**
   * Processes the multipart form
   * @param multiPart The multipart object
   * @return The string result to report to the user
   * @throws TeamRepositoryException
   * @throws MessagingException 
   */
  protected abstract String process(MimeMultipart multiPart) throws TeamRepositoryException, MessagingException;
  
  /**
   * Saves the original uploaded file to a temporary file.
   */
  protected File saveFileToTempFile(MimeMultipart multiPart) throws MessagingException, IOException
  {
	  return saveFileToTempFile(multiPart, "jazz-license", ".jar");
  }

  /**
   * Copies the "fileInput" part into a new temp file, which the caller then owns and must delete.
   * On any failure the file is deleted. The part stream is closed in every case.
   */
  protected File saveFileToTempFile(MimeMultipart multiPart, String filePrefix, String fileSuffix) throws MessagingException, IOException
  {
	  // Extract the file data
	  BodyPart bodyPart = getFileUploadPart(multiPart);
      InputStream licenseStream = bodyPart.getInputStream();
      
      try
      {
    	  // Write the license file out to a temporary file.
    	  boolean success = false;
    	  // The file is created before the inner try so that a failed copy can delete it.
    	  File temp = File.createTempFile(filePrefix, fileSuffix);
    	  try
    	  {
    		  FileOutputStream fos = new FileOutputStream(temp);
    		  try
    		  {
    			  byte[] buffer = new byte[500]; 
		    	  int len;
		    	  while ((len = licenseStream.read(buffer)) != -1)
		    	  {
		    		  fos.write(buffer, 0, len);
		    	  }
		    	  // This is set only after the last write, so the finally below keeps the file
		    	  // only when the copy completed.
		    	  success = true;
		    	  return temp;
    		  }
    		  finally
    		  {
    			  fos.close();
    		  }
    	  }
    	  finally
    	  {
    		  if (!success)
    		  {
    			  temp.delete();
    		  }
    	  }
      }
      finally
      {
    	  licenseStream.close();
      }
  }
  
  /**
   * Loads the uploaded file contents into memory.
   */
  protected byte[] getFileBytes(MimeMultipart multiPart) throws MessagingException, IOException
  {
	  // Extract the file data
	  BodyPart bodyPart = getFileUploadPart(multiPart);
      InputStream licenseStream = bodyPart.getInputStream();
      // The overload below closes this stream.
      return getFileBytes(licenseStream);
  }
  
  /**
   * Reads the stream to its end into memory and closes it even on failure. An empty stream yields
   * a zero-length array.
   */
  protected byte[] getFileBytes(InputStream inputStream) throws IOException
  {
      try
      {
    	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	  try
    	  {
    		  byte[] buffer = new byte[500]; 
    		  int len;
    		  while ((len = inputStream.read(buffer)) != -1)
    		  {
    			  baos.write(buffer, 0, len);
    		  }
    		  return baos.toByteArray();
    	  }
    	  finally
    	  {
    		  baos.close();
    	  }
      }
      finally
      {
    	  inputStream.close();
      }
  }
  
  protected BodyPart getFileUploadPart(MimeMultipart multiPart) throws MessagingException
  {
	  // Extract the file data
	  BodyPart bodyPart = findFormInput(multiPart, BODY_PART_FILE_INPUT);
      if (bodyPart == null)
      {
    	  // When the form lacks the part, this throws IllegalArgumentException, not
    	  // MessagingException.
    	  throw new IllegalArgumentException(NLS.bind("The form input ''{0}'' was not found", BODY_PART_FILE_INPUT));
      }
      return bodyPart;
  }
  
  /**
	 * Parses the multipart form data and delegates to the file upload processing to handle the file
	 * 
	 * @param multipartDatasource The mutlipart data source, not null
	 * @return The string response to send back to the client, not null
	 * @throws TeamRepositoryException If an exception occurs parsing or processing the file
	 */
	@SuppressWarnings("null")
	protected String parseAndProcess(DataSource multipartDatasource) throws TeamRepositoryException {
        try 
        {
        	// Parse the posted data into a multipart object
			// (multipartDatasource should not be null)
			MimeMultipart multiPart = new MimeMultipart(multipartDatasource);
			
			// Get the CSRF token from the multipart mime data
			String oldValue = null;
			// The CSRF token arrives as a form field. While processing runs, its value is
			// installed as the header override.
			BodyPart preventCSRFInput = findFormInput(multiPart, "X-Jazz-CSRF-Prevent");
			if (preventCSRFInput != null)
			{
				String preventCSRFValue = (String)preventCSRFInput.getContent();
				// The previous override is kept so the finally block can restore it even if
				// process throws.
				oldValue = SecurityHelper.setPreventCSRFHeaderOverride(preventCSRFValue);
			}
			try
			{
		        IPermissionService permissionService = getService(IPermissionService.class);
		        // The audit runs while the override is active and before any subclass processing.
		        permissionService.auditJazzAdmins(getClass().getSimpleName(), "Upload license.");

				// ready to actually do the processing
		        return process(multiPart);
			}
			finally
			{
				// The override is restored only if this method set it. Otherwise it is left
				// untouched.
				if (preventCSRFInput != null)
				{
					SecurityHelper.setPreventCSRFHeaderOverride(oldValue);
				}
			}

        }
        catch (IOException e)
        {
        	// Both parse failure types become a TeamRepositoryException, which perform_POST
        	// reports to the client.
        	String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorInvalidMultipartForm"), e.getMessage());
        	throw new TeamRepositoryException(msg);
        }
        catch (MessagingException e)
        {
        	String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorInvalidMultipartForm"), e.getMessage());
        	throw new TeamRepositoryException(msg);
        }
	}
	
	protected void writeResult(HttpServletResponse resp, String rv) throws IOException {
		// Ensure all control characters are properly encoded
		rv = XMLEscapeUtil.convert(rv);
		rv = XMLEscapeUtil.decodeControlChars(rv);
    	// The content type is set before the first getWriter call, as the servlet API requires for
    	// it to apply to the writer.
    	resp.setContentType(TEXT_HTML);
    	resp.getWriter().write(TEXTAREA);
        resp.getWriter().write(rv);
        resp.getWriter().write(ETEXTAREA);
	}
	
}
