package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.LicenseTypeDTO;
import com.ibm.team.repository.common.serialize.ISerializer;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.serialize.ISerializerFactory;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO;
import com.ibm.team.repository.service.internal.dto.MultiLicenseUploadResultDTO;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;

/**
 * Format of the request: The contentType is multipart/form-data. The request
 * body consists of several items. The form field named "licenseType" indicates
 * the type of license to be uploaded ("server", "CAL" or "unknown"). If this
 * field is missing we assume the old format should be used. Another field in
 * the body is named "fileInput". It contains the license jar file.
 * 
 * In addition to the two body parts mentioned the request will often contain a
 * field named "X-Jazz-CSRF-Prevent". This field is used to prevent "cross site
 * request forgery". When the request is accepted this token is placed in a
 * thread local override for the duration of the request. At the end of the
 * request the previous override is restored.
 * 
 * The response contains a message about the result of the requested upload.
 * The message string is prefixed by "<textarea>" and postfixed by an
 * "</textarea>" suffix.
 */
public class LicenseUploadService extends TeamRawService {

	private static final Log LOG = LogFactory.getLog(LicenseUploadService.class);

	/**
	 * The name of the form input containing the file contents of the uploaded
	 * license key.
	 */
	private static final String BODY_PART_FILE_INPUT = "fileInput"; //$NON-NLS-1$

	/**
	 * The input field indicating whether the uploaded file should be of type
	 * "server" or "CAL".
	 */
	private static final String BODY_PART_LICENSE_TYPE = "licenseType"; //$NON-NLS-1$
	private static final String TEXT_HTML = "text/html"; //$NON-NLS-1$
	private static final String TEXTAREA = "<textarea>"; //$NON-NLS-1$
	private static final String ETEXTAREA = "</textarea>"; //$NON-NLS-1$
	private static final String CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$

	// DTO keys returned from parsing a license key JAR file.
	private static final String LICENSE_TYPE_SERVER = "server"; //$NON-NLS-1$
	private static final String LICENSE_TYPE_CAL = "CAL"; //$NON-NLS-1$

	// types to be used to determine the behavior when the key type is unknown.
	private static final String LICENSE_TYPE_UNKNOWN = "unknown"; //$NON-NLS-1$

	@Override
	public void perform_POST(String uri, HttpServletRequest request, final HttpServletResponse response)
			throws IOException {

		// This header carries the multipart boundary that MimeMultipart needs in order to split
		// the body into parts.
		final String contentType = request.getHeader(CONTENT_TYPE);
		final InputStream contentStream = request.getInputStream();

		// create a datasource from the request.
		// use this datasource to get multipart handling of
		// the form contents.
		DataSource multipartDatasource = new DataSource() {

			public OutputStream getOutputStream() throws IOException {
				throw new UnsupportedOperationException("OuputStreams are not supported on this type of DataSource"); //$NON-NLS-1$
			}

			public String getName() {
				return null;
			}

			// The request stream can be read only once, so every call returns the same stream
			// instead of a fresh one.
			public InputStream getInputStream() throws IOException {
				return contentStream;
			}

			public String getContentType() {
				return contentType;
			}
		};

		// Only TeamRepositoryException is turned into a response body here. Other exceptions
		// propagate to the caller, such as the IllegalArgumentException for a missing fileInput
		// part.
		try {
			String responseString = parseAndProcess(multipartDatasource);
			writeResult(response, responseString);

		} catch (TeamRepositoryException e) {
			// The request has thrown an actual TeamRepositoryException. This
			// needs to be converted into a JSON
			// representation.
			ISerializer2 serializer = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, uri, true, null);
			// The serialized exception is still wrapped in textarea markers and sent as text/html,
			// the same as a success result.
			Writer writer = new StringWriter();
			try {
				serializer.serializeException(e, null, writer);
				writeResult(response, writer.toString());
			} catch (TeamRepositoryException exp) {
				writeResult(response, "Failed to serialize exception: " + exp.getMessage()); //$NON-NLS-1$
			} finally {
				writer.close();
			}

		}

	}

	/**
	 * Write out the result back to the browser. Inserting the textarea markers
	 * as required.
	 * 
	 * @param response
	 * @param responseString
	 * @throws IOException
	 */
	private void writeResult(HttpServletResponse response, String responseString) throws IOException {
		// Escaping is applied to the message only, before the markers are added, so the textarea
		// tags themselves are written unescaped around it.
		String converted = XMLEscapeUtil.convert(responseString);
		converted = XMLEscapeUtil.decodeControlChars(converted);
		// The content type is set before getWriter() is first called, because the servlet API
		// ignores a charset change made after the writer has been obtained.
		response.setContentType(TEXT_HTML);
		response.getWriter().write(TEXTAREA);
		response.getWriter().write(converted);
		response.getWriter().write(ETEXTAREA);
	}

	/**
	 * Find the named form input in the message.
	 * 
	 * @param multiPart
	 * @param bodyPartName
	 * @return
	 * @throws MessagingException
	 */
	private BodyPart findFormInput(MimeMultipart multiPart, String bodyPartName) throws MessagingException {
		for (int i = 0, count = multiPart.getCount(); i < count; i++) {
			BodyPart part = multiPart.getBodyPart(i);
			String value = getContentDispositionAttribute("name", part); //$NON-NLS-1$
			if (bodyPartName.equals(value)) {
				return part;
			}
		}
		return null;
	}

	/**
	 * An input form element that has been uploaded is *not* a simple string
	 * value. Actually it is an anonymous multipart section that has it's own
	 * headers. The Content-Disposition headers for one of these elements should
	 * be a string something like
	 * 
	 * <pre>
	 * Content-Disposition: form-data; name=&quot;variable name&quot;;
	 * </pre>
	 * 
	 * for a "passed parameter" variables or
	 * 
	 * <pre>
	 * Content-Disposition: form-data; name=&quot;fileInput&quot;; filename=&quot;license.zip&quot;
	 * </pre>
	 * 
	 * for a file input parameter.
	 * 
	 * This code extracts the value of the named attribute of the header from
	 * the headers on the passed in body part.
	 * 
	 * @param attribute
	 * @param bodyPart
	 * @return
	 * @throws MessagingException
	 */
	private String getContentDispositionAttribute(String attribute, BodyPart bodyPart) throws MessagingException {
		String[] contentDisposition = bodyPart.getHeader("content-disposition"); //$NON-NLS-1$

		if (contentDisposition != null && contentDisposition.length > 0) {
			// Only the first Content-Disposition header of the part is examined.
			StringTokenizer tokenizer = new StringTokenizer(contentDisposition[0], ";"); //$NON-NLS-1$
			while (tokenizer.hasMoreTokens()) {
				String value = tokenizer.nextToken();
				// Only double-quoted values match. An unquoted value yields no match, and so does
				// a value containing ';', since the tokenizer splits it.
				Pattern pattern = Pattern.compile("^\\s*" + attribute + "\\s*=\\s*\"([^\"]*)\"\\s*$"); //$NON-NLS-1$ //$NON-NLS-2$
				Matcher matcher = pattern.matcher(value);
				if (matcher.find()) {
					return matcher.group(1);
				}
			}
		}

		return null;
	}

	/**
	 * Determine if this is an old format upload or a new format. If old, just
	 * treat the file contents as a license file. If new, use a different method
	 * to process.
	 * 
	 * @param multipartDatasource
	 * @return
	 * @throws TeamRepositoryException
	 */
	private String parseAndProcess(DataSource multipartDatasource) throws TeamRepositoryException {
		try {
			// create a multi-part handler and use it to break up the form
			// input.
			MimeMultipart multiPart = new MimeMultipart(multipartDatasource);
			String oldValue = null;
			// The token override is installed before the permission check and any license
			// processing. The finally below restores the previous value, which may be null, so the
			// override lasts only for this request.
			BodyPart csrf = findFormInput(multiPart, "X-Jazz-CSRF-Prevent"); //$NON-NLS-1$
			if (csrf != null) {
				// deal with the CSRF token.
				String token = (String)csrf.getContent();
				oldValue = SecurityHelper.setPreventCSRFHeaderOverride(token);
			}
			
			try {
				// make sure the user is an admin.
				IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
				// The admin check runs before any license data is read or written to disk.
				permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$

				// we need to differentiate between the old and new format
				// uploads.
				BodyPart licenseType = findFormInput(multiPart, BODY_PART_LICENSE_TYPE);
				// A missing licenseType part selects the old format, in which body part 0 is taken
				// whatever its name.
				if (licenseType == null) {
					return processOldFileUpload(multiPart);
				}

				return processNewFileUpload(multiPart, licenseType);
			} finally {
				// The old value is restored only when an override was actually set above.
				if (csrf != null) {
					SecurityHelper.setPreventCSRFHeaderOverride(oldValue);
				}
			}

		} catch (IOException e) {
			// IOException and MessagingException produce the same message, and the original
			// exception is not chained to it.
			String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorInvalidMultipartForm"), e //$NON-NLS-1$
					.getMessage());
			throw new TeamRepositoryException(msg);
		} catch (MessagingException e) {
			String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorInvalidMultipartForm"), e //$NON-NLS-1$
					.getMessage());
			throw new TeamRepositoryException(msg);
		}
	}

	/**
	 * Process the original format for uploading license files.
	 * 
	 * The old format had a file loaded into the body as the first body part.
	 * Simple enough. Grab the first body part and process it.
	 * 
	 * @param multiPart
	 * @return
	 * @throws MessagingException
	 * @throws TeamRepositoryException
	 */
	private String processOldFileUpload(MimeMultipart multiPart) throws MessagingException, TeamRepositoryException {
		try {
			BodyPart licensePart = multiPart.getBodyPart(0);
			InputStream inputStream = licensePart.getInputStream();
			try {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(licensePart.getSize());
				byte buffer[] = new byte[500];
				int len;

				while ((len = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}

				ILicenseAdminService licenseAdminService = (ILicenseAdminService) getService(ILicenseAdminService.class);
				licenseAdminService.addLicense(outputStream.toByteArray());
				
				// Discard the output.  We just return success or failure
				return ""; //$NON-NLS-1$
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorLicenseRead"), e.getMessage()); //$NON-NLS-1$
			throw new TeamRepositoryException(msg, e);
		}
	}

	/**
	 * Actually examine the stored license file to see what type and content it
	 * holds.
	 * 
	 * @param tempFile
	 * @return
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	private DetectResult detectLicenseKeyType(File tempFile) throws IOException, TeamRepositoryException {
		PolicyJarReader parser = new PolicyJarReader();

		// Try server license type first.
		FileInputStream inputStream = new FileInputStream(tempFile);
		try {
			ServerLicensePolicy serverPolicy = parser.readServerPolicy(inputStream);
			return new DetectResult(LICENSE_TYPE_SERVER, serverPolicy.convertToDTO());
		} catch (TeamRepositoryException e) {
			// A TeamRepositoryException here only means "not a server key", and detection falls
			// through to CAL. An IOException is not caught and propagates.
			LOG.debug("The uploaded license key was not a server key.", e); //$NON-NLS-1$
		} finally {
			inputStream.close();
		}

		// Not a server upload. Try to upload a CAL.
		ContributorLicensePolicy policy;
		try {
			policy = checkCalUpload(tempFile, parser);
		} catch (TeamRepositoryException e) {
			LOG.debug("The uploaded license key was not a CAL key.", e); //$NON-NLS-1$
			// The CAL parse failure is only logged. The thrown exception carries just the message
			// and has no cause.
			throw new TeamRepositoryException(Messages.getClientString("LicenseUploadService.UnknownUploadedKeyType")); //$NON-NLS-1$
		}

		// If the license being uploaded is a floating license
		// then first check if the repository is configured to support
		// floating licenses.
		if (policy.isFloating()) {
			ILicenseService licService = (ILicenseService) getService(ILicenseService.class);
			try {
				// Any exception from the license check, not only a TeamRepositoryException,
				// rejects a floating key.
				licService.assertLicense("com.ibm.team.repository.support.floatingLicenses"); //$NON-NLS-1$
			} catch (Exception ex) {
				throw new TeamRepositoryException(
						Messages.getClientString("LicenseUploadService.FloatingLicensesNotSupported"), ex); //$NON-NLS-1$
			}
		}
		ContributorLicenseTypeDTO dto = policy.convertToDTO();
		if (policy.isFloating()) {
			// Floating keys take the purchase id as their DTO id.
			dto.setId(policy.getPurchaseId());
		}

		return new DetectResult(LICENSE_TYPE_CAL, dto);
	}

	/**
	 * Copy the contents of the uploaded file input into a temporary file. The
	 * temporary file is deleted again if copying fails.
	 * 
	 * @param multiPart
	 * @return
	 * @throws MessagingException
	 * @throws IOException
	 */
	private File saveFileToTempFile(MimeMultipart multiPart) throws MessagingException, IOException {
		BodyPart licensePart = getFileUploadPart(multiPart);
		InputStream inputStream = licensePart.getInputStream();
		try {
			boolean error = true;
			// The upload goes to a file because detection may read it twice: once as a server key
			// and once as a CAL. On a successful copy the file is returned and the caller owns it.
			// It is deleted here only if copying failed.
			File tempFile = File.createTempFile("jazz-license", ".jar"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				FileOutputStream output = new FileOutputStream(tempFile);
				try {
					byte buffer[] = new byte[500];
					int len;

					while ((len = inputStream.read(buffer)) != -1) {
						output.write(buffer, 0, len);
					}
					error = false;
				} finally {
					output.close();
				}
			} finally {
				if (error) {
					// clean up the temp file if there is an error.
					tempFile.delete();
				}
			}
			return tempFile;
		} finally {
			inputStream.close();
		}
	}

	/**
	 * @param multiPart
	 * @return
	 * @throws MessagingException
	 */
	private BodyPart getFileUploadPart(MimeMultipart multiPart) throws MessagingException {
		// Get the part of the multipart message that the file contents
		// should be in.
		BodyPart licensePart = findFormInput(multiPart, BODY_PART_FILE_INPUT);
		if (licensePart == null) {
			throw new IllegalArgumentException(NLS.bind("The form input ''{0}'' was not found", //$NON-NLS-1$
					BODY_PART_FILE_INPUT));
		}
		return licensePart;
	}

	/**
	 * @param multiPart
	 * @param licenseType
	 * @return
	 * @throws MessagingException
	 * @throws TeamRepositoryException
	 */
	private String processNewFileUpload(MimeMultipart multiPart, BodyPart licenseType) throws MessagingException,
			TeamRepositoryException {
		try {
			File tempFile = saveFileToTempFile(multiPart);
			// The temp file is kept on success because its absolute path is reported as fileName
			// in the result DTO. Once error is cleared, a later serialization failure no longer
			// deletes it.
			boolean error = true;
			try {
				// get the type from the license type body part.
				String expectedType = (String) licenseType.getContent();
				// Later comparisons ignore case, so "CAL", "cal" and "Cal" are all accepted.
				expectedType = expectedType.toLowerCase();

				// Process the license file.
				BodyPart uploadPart = getFileUploadPart(multiPart);
				String uploadedFilename = getContentDispositionAttribute("filename", uploadPart); //$NON-NLS-1$

				EObject resultDto;
				// The ".zip" test is case-sensitive, and a part without a quoted filename is
				// treated as a single key. For a zip, the expected type is ignored and every entry
				// is checked as "unknown".
				if (uploadedFilename != null && uploadedFilename.endsWith(".zip")) { //$NON-NLS-1$
					resultDto = (EObject) processMultiLicenseUpload(tempFile);
				} else {
					resultDto = (EObject) processLicenseFile(tempFile, expectedType);
				}

				error = false;

				// encode in the result.
				ISerializer serializer = ISerializerFactory.INSTANCE.getSerializer("json"); //$NON-NLS-1$
				StringWriter writer = new StringWriter();
				try {
					serializer.serialize(writer, resultDto);
				} catch (SerializeException e) {
					throw new TeamRepositoryException("The license upload result could not be serialized", e); //$NON-NLS-1$
				} finally {
					writer.close();
				}
				return writer.toString();
			} finally {
				if (error) {
					tempFile.delete();
				}
			}
		} catch (IOException e) {
			String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorLicenseRead"), e.getMessage()); //$NON-NLS-1$
			throw new TeamRepositoryException(msg, e);
		}
	}

	/**
	 * If this is a multi-license upload then parse each entry to determine the
	 * policies, and record the results.
	 * 
	 * @param tempFile
	 * @return
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	private MultiLicenseUploadResultDTO processMultiLicenseUpload(File tempFile) throws IOException,
			TeamRepositoryException {
		ZipFile zip = new ZipFile(tempFile);
		try {
			MultiLicenseUploadResultDTO result = DtoFactory.eINSTANCE.createMultiLicenseUploadResultDTO();
			Enumeration<? extends ZipEntry> allEntries = zip.entries();
			while (allEntries.hasMoreElements()) {
				ZipEntry zipEntry = allEntries.nextElement();
				String zipEntryName = zipEntry.getName();
				// Only entries whose names end in ".jar" (case-sensitive) are considered.
				// Directories and other entries are skipped without any message.
				if (zipEntryName != null && zipEntryName.endsWith(".jar")) { //$NON-NLS-1$
					// This wiil be a binary entry. We will read it as such.
					InputStream inputStream = zip.getInputStream(zipEntry);
					try {
						boolean keepTemp = false;
						File tempEntryFile = File.createTempFile("multiLicenseEntry", ".jar"); //$NON-NLS-1$ //$NON-NLS-2$
						try {
							FileOutputStream output = new FileOutputStream(tempEntryFile);
							try {
								int count = 0;
								byte[] bytes = new byte[500];
								while ((count = inputStream.read(bytes)) != -1) {
									output.write(bytes, 0, count);
								}
							} finally {
								output.close();
							}
							try {
								LicenseUploadResultDTO licenseDTO = processLicenseFile(tempEntryFile,
										LICENSE_TYPE_UNKNOWN);
								result.getLicenses().add(licenseDTO);
								// An entry's temp file is kept only when its DTO, which records
								// that file's path, was added to the result.
								keepTemp = true;
							} catch (Throwable e) {
								String message = MessageFormat
										.format("The file \"{0}\" nested inside the multi-license upload .zip file did not appear to be a license key.  The rest of the entries in the .zip file will be processed and this entry will be ignored.", //$NON-NLS-1$
												zipEntryName);
								LOG.debug(message, e);
							}
						} finally {
							if (!keepTemp) {
								tempEntryFile.delete();
							}
						}
					} finally {
						inputStream.close();
					}
				}
			}
			// If no entry was recognized, the whole upload fails. The caller then deletes the
			// zip's temp file, and the finally still closes the zip.
			if (result.getLicenses().size() == 0) {
				// We processed the file, but there were no recognized license
				// entries.
				throw new TeamRepositoryException(
						Messages.getClientString("LicenseUploadService.MultLicenseUploadHadNoKeys")); //$NON-NLS-1$
			}
			return result;
		} finally {
			zip.close();
		}

	}

	/**
	 * Given a license file, read it to determine if the license type matches
	 * that which was expected(if applicable).
	 * 
	 * @param licenseFile
	 * @param expectedType
	 *            - the result license type we expect to find
	 * @return
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	private LicenseUploadResultDTO processLicenseFile(File licenseFile, String expectedType) throws IOException,
			TeamRepositoryException {
		DetectResult detectedResult = detectLicenseKeyType(licenseFile);
		String detectedType = detectedResult.getType();

		// Match up the expected license type with the detected one. If they
		// disagree than this is an error.
		if (LICENSE_TYPE_UNKNOWN.equalsIgnoreCase(expectedType) || expectedType.equalsIgnoreCase(detectedType)) {
			LicenseUploadResultDTO resultDto = DtoFactory.eINSTANCE.createLicenseUploadResultDTO();
			resultDto.setFileName(licenseFile.getAbsolutePath());
			resultDto.setKeyType(detectedType);
			resultDto.setPolicy(detectedResult.getDTO());
			return resultDto;
		}
		// The expected type did not match the detected type. Return an error
		// message.
		throw new TeamRepositoryException(NLS.bind(
				"The license key uploaded was not the expected type. ''{0}'' was expected but the uploaded key was ''{1}''", //$NON-NLS-1$
				expectedType, detectedType));
	}

	/**
	 * Check to see whether this is a CAL upload.
	 * 
	 * @param tempFile
	 * @param parser
	 * @return
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	private ContributorLicensePolicy checkCalUpload(File tempFile, PolicyJarReader parser)
			throws TeamRepositoryException, IOException {
		FileInputStream inputStream = new FileInputStream(tempFile);
		try {
			ContributorLicensePolicy policy = parser.readContributorPolicy(inputStream);
			return policy;
		} finally {
			inputStream.close();
		}
	}

	/**
	 * A minor helper class to store the result type and DTO from detecting what
	 * kind of license is uploaded.
	 */
	class DetectResult {
		private LicenseTypeDTO typeDTO;
		private String type;

		DetectResult(String type, LicenseTypeDTO typeDTO) {
			this.type = type;
			this.typeDTO = typeDTO;
		}

		public LicenseTypeDTO getDTO() {
			return typeDTO;
		}

		public String getType() {
			return type;
		}
	}
}
