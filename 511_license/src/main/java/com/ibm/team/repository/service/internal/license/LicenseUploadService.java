/*
 * Handles a multipart license-key upload and returns the text sent back to the browser. process
 * picks the flow by whether a "licenseType" form field is present. Without that field, the first
 * body part's bytes go straight to the license admin service and an empty string is returned. With
 * it, the upload is saved to a temp file and processed either as a single key or, for a ".zip"
 * file name, as each ".jar" entry in turn; the result DTO is then serialized to JSON. Each key is
 * identified by trying the server policy reader and then the contributor (CAL) reader, compared
 * with the expected type, and stored through the content service.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.LicenseTypeDTO;
import com.ibm.team.repository.common.serialize.ISerializer;
import com.ibm.team.repository.common.serialize.ISerializerFactory;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO;
import com.ibm.team.repository.service.internal.dto.MultiLicenseUploadResultDTO;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;

public class LicenseUploadService extends AbstractLicenseUploadService  {

	private static final Log LOG = LogFactory.getLog(LicenseUploadService.class);

	/**
	 * Name of the form field whose content is the expected key type; when the field is absent, the
	 * older upload flow is used.
	 */
	private static final String BODY_PART_LICENSE_TYPE = "licenseType"; //$NON-NLS-1$

	private static final String LICENSE_TYPE_SERVER = "server"; //$NON-NLS-1$
	private static final String LICENSE_TYPE_CAL = "CAL"; //$NON-NLS-1$

	/**
	 * Expected type that turns off the type match in processLicenseFile; it is passed for every
	 * entry of a zip upload.
	 */
	private static final String LICENSE_TYPE_UNKNOWN="unknown"; //$NON-NLS-1$
	
	@Override
	protected String process(MimeMultipart multiPart) throws TeamRepositoryException, MessagingException {
		BodyPart licenseType = findFormInput(multiPart, BODY_PART_LICENSE_TYPE);
		if (licenseType == null) {
			return processOldFileUpload(multiPart);
		} else {
			return processNewFileUpload(multiPart, licenseType);
		}
	}

	/**
	 * Reads only body part 0, buffers it in memory and hands the raw bytes to the admin service;
	 * any IOException is reported as a license read error.
	 */
	private String processOldFileUpload(MimeMultipart multiPart) throws MessagingException, TeamRepositoryException {

		try {
			BodyPart bodyPart = multiPart.getBodyPart(0);
			InputStream licenseStream = bodyPart.getInputStream();
			try {
				ByteArrayOutputStream licenseByteStream = new ByteArrayOutputStream(bodyPart.getSize());
				byte buffer[] = new byte[500];
				int readCount;
				while ((readCount = licenseStream.read(buffer)) != -1) {
					licenseByteStream.write(buffer, 0, readCount);
				}
				ILicenseAdminService adminService = (ILicenseAdminService)getService(ILicenseAdminService.class);
				adminService.addLicense(licenseByteStream.toByteArray());
				// Unlike the newer flow, this path returns no JSON result.
				return ""; //$NON-NLS-1$
			} finally {
				licenseStream.close();
			}
		} catch (IOException e) {
			String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorLicenseRead"), e.getMessage()); //$NON-NLS-1$
			throw new TeamRepositoryException(msg, e); 
		}
	}
	
	/**
	 * Detects whether the file is a server key or a CAL key.
	 * @return the DetectResult for the detected key type.
	 */
	private DetectResult detectLicenseKeyType(File tempFile) throws IOException, TeamRepositoryException {
		
		//check if the upload is a server key
		{
			// The server reader is tried first. If it rejects the file with a
			// TeamRepositoryException, detection falls through to the CAL check, while an
			// InvalidLicensePolicyException stops detection with its message. This stream is
			// closed before the CAL attempt opens its own.
			FileInputStream input = new FileInputStream(tempFile);
			try{
				PolicyJarReader reader = PolicyJarReader.getServerJarReader(true);
				ServerLicensePolicy serverPolicy = (ServerLicensePolicy)reader.readPolicy(input);
				return new DetectResult(LICENSE_TYPE_SERVER,PolicyToDTOConverter.convertToDTO(serverPolicy));
			}catch(InvalidLicensePolicyException ex){
				throw createTeamRepositoryException(ex);
			}catch(TeamRepositoryException ex){
				//ignore
				LOG.debug("The uploaded license key was not a server key.", ex); //$NON-NLS-1$
			}finally{
				input.close();
			}
		}
		ContributorLicenseKey policy;
		//check if the upload is a CAL key
		try{
			// A file that neither reader accepts ends with the generic unknown-key-type error, and
			// the reader's own exception goes only to the debug log.
			policy = checkCalUpload(tempFile);
		}catch(InvalidLicensePolicyException ex){
			throw createTeamRepositoryException(ex);
		}catch(TeamRepositoryException ex){
			LOG.debug("The uploaded license key was not a CAL key.", ex); //$NON-NLS-1$
			throw new TeamRepositoryException(Messages.getClientString("LicenseUploadService.UnknownUploadedKeyType") ); //$NON-NLS-1$
		}
		
		//If it's a floating key, make sure we can support floating keys
		if(policy.isFloating()){
			// A floating CAL key is accepted only if the server's license asserts floating
			// support; any failure of that assertion becomes a not-supported error.
			ILicenseService licenseService = getService(ILicenseService.class);
			try {
				licenseService.assertLicense("com.ibm.team.repository.support.floatingLicenses"); //$NON-NLS-1$
			} catch (Exception e) {
				throw new TeamRepositoryException(Messages.getClientString("LicenseUploadService.FloatingLicensesNotSupported") , e);  //$NON-NLS-1$
			}
		}
		ContributorLicenseTypeDTO dto = PolicyToDTOConverter.convertToDTO(new MergedContributorLicenseType(policy, null));
		// For floating keys, both the DTO id and the id of its first key are replaced with the
		// purchase id, so the DTO's key list must not be empty here.
		if (policy.isFloating()) {
			dto.setId(policy.getPurchaseId());
			((ContributorLicenseTypeDTO) dto.getKeys().get(0)).setId(policy.getPurchaseId());
		}
		// The agreement is the key's license text, or null when it has none; server results are
		// built without one.
		return new DetectResult(LICENSE_TYPE_CAL, dto, policy.hasLicenseText() ? policy.getLicenseText() : null);
	}

	/**
	 * Logs the cause at debug level and keeps only its message; the cause is not attached to the
	 * new exception.
	 */
	private TeamRepositoryException createTeamRepositoryException(InvalidLicensePolicyException ex) {

		LOG.debug("The uploaded license key is invalid.",ex); //$NON-NLS-1$

		return new TeamRepositoryException(ex.getMessage());
	}

	/**
	 * The upload is written to a temp file because detection and storage each read it again; the
	 * file is deleted in the finally below whether serialization succeeds or not.
	 */
	private String processNewFileUpload(MimeMultipart multiPart, BodyPart licenseType) throws MessagingException, TeamRepositoryException {

		try {

			//first write the uploaded file to a temp location since we'll need to read it multiple times
			File tempFile = saveFileToTempFile(multiPart);
			try{
				

				//figure out if we were expecting a server or CAL type
				String expectedType = (String)licenseType.getContent();
				
				BodyPart fileUploadPart = getFileUploadPart(multiPart);	
				String uploadedFilename = getContentDispositionAttribute("filename", fileUploadPart); //$NON-NLS-1$
				EObject resultDto;
				// The zip test looks only at the file name and is case-sensitive: "keys.zip" takes
				// the multi-license path, while "keys.ZIP" is processed as one key file checked
				// against expectedType.
				if(uploadedFilename != null && uploadedFilename.endsWith(".zip")){ //$NON-NLS-1$
					resultDto = (EObject) processMultiLicenseUpload(tempFile);
					
				}else{					
					//now figure out the uploaded file type and process accordingly
					resultDto = (EObject) processLicenseFile(tempFile, expectedType );
				}
				
				//now return the ILicenseUploadResultDTO so it can be sent back to the browser
				ISerializer serializer = ISerializerFactory.INSTANCE.getSerializer("json"); //$NON-NLS-1$
				// Closing a StringWriter has no effect on its buffer, so toString after the
				// finally still returns the JSON.
				StringWriter writer = new StringWriter();
				try {
					serializer.serialize(writer, resultDto);
				} catch (SerializeException e) {
					throw new TeamRepositoryException("The license upload result could not be serialized",e); //$NON-NLS-1$
				}finally{
					writer.close();
				}
				return writer.toString();
			}finally{
				tempFile.delete();
			}
			
			
		} catch (IOException e) {
			String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorLicenseRead"), e.getMessage()); //$NON-NLS-1$
			throw new TeamRepositoryException(msg, e);
		}
		
	}
	
	/**
	 * Collects one result per ".jar" entry that processes as a license. Entries that fail for any
	 * reason, Errors included, are logged at debug level and skipped, and entries with other names
	 * are ignored.
	 */
	private MultiLicenseUploadResultDTO processMultiLicenseUpload(File tempFile) throws IOException, TeamRepositoryException {
	
		ZipFile zip = new ZipFile(tempFile);
		try{
			MultiLicenseUploadResultDTO result = DtoFactory.eINSTANCE.createMultiLicenseUploadResultDTO();
			//process each .jar entry of the zip, skipping those that aren't license keys
			for (Enumeration<? extends ZipEntry> allEntries = zip.entries(); allEntries.hasMoreElements();) {
				ZipEntry zipEntry = allEntries.nextElement();

				String zipEntryName = zipEntry.getName();
				if (zipEntryName != null && zipEntryName.endsWith(".jar")) { //$NON-NLS-1$

					InputStream inputStream = zip.getInputStream(zipEntry);
					
					try{
						// processLicenseFile takes a File, so each entry is copied to its own temp
						// file, which is deleted after processing.
						File tempEntryFile = File.createTempFile("multiLicenseEntry", ".jar" ); //$NON-NLS-1$ //$NON-NLS-2$
						try{
							FileOutputStream os = new FileOutputStream(tempEntryFile);
							try{
								int count = 0;
								byte[] bytes = new byte[500];
								while((count = inputStream.read(bytes)) != -1){
									os.write(bytes,0,count);
								}
							}finally{
								os.close();
							}
							
							try{
								LicenseUploadResultDTO licenseDTO = processLicenseFile(tempEntryFile, LICENSE_TYPE_UNKNOWN);
								result.getLicenses().add(licenseDTO);
							}catch(Throwable e){
								String message = MessageFormat.format("The file \"{0}\" nested inside the multi-license upload .zip file did not appear to be a license key.  The rest of the entries in the .zip file will be processed and this entry will be ignored.", zipEntryName); //$NON-NLS-1$
								LOG.debug(message, e);
							}
						}finally{
							tempEntryFile.delete();
						}
					}finally{
						inputStream.close();
					}
				}
			}
			
			// A zip with no usable key is an error rather than an empty result; the zip is closed
			// in either case.
			if(result.getLicenses().size() == 0){
				throw new TeamRepositoryException(Messages.getClientString("LicenseUploadService.MultLicenseUploadHadNoKeys")); //$NON-NLS-1$
			}else{
				return result;
			}
		}finally{
			zip.close();
		}
	}
	
	private IContentService getContentService() {
		return (IContentService) getService(IContentService.class);
	}
	
	
	/**
	 * Detects the key type, enforces the expected type and then stores the raw bytes as content.
	 * The returned DTO carries the content UUID as its file name, plus the detected type, the
	 * policy DTO and the agreement.
	 */
	private LicenseUploadResultDTO processLicenseFile(File licenseFile, String expectedType) throws IOException, TeamRepositoryException {
		
		//determine the type of key this is.
		DetectResult detectedResult = detectLicenseKeyType(licenseFile);
		
		String detectedType = detectedResult.getType();

		// Expected type "unknown", in any case, skips the check; otherwise the comparison ignores
		// case, so expected "cal" matches detected "CAL", but expected "server" with detected
		// "CAL" fails before anything is stored.
		if(!LICENSE_TYPE_UNKNOWN.equalsIgnoreCase(expectedType) && !expectedType.equalsIgnoreCase(detectedType)){
			throw new TeamRepositoryException(NLS.bind("The license key uploaded was not the expected type. ''{0}'' was expected but the uploaded key was ''{1}''",expectedType,detectedType ) ); //$NON-NLS-1$
		}
		
		//now store the file to the content repo.
		IContentService contentService = getContentService();
		
		byte[] fileBytes = FileUtils.readFileToByteArray(licenseFile);
		String contentType = "application/unknown"; //$NON-NLS-1$
		String characterEncoding = "us-ascii"; //$NON-NLS-1$
		InputStream inStream = new ByteArrayInputStream(fileBytes);
		// Hashing reads the stream to its end; reset returns a ByteArrayInputStream to its default
		// mark at the start, so storeContent3 receives all the bytes again.
		HashCode hashCode = HashCode.createHashCode(inStream);
		inStream.reset();
		// Stored as opaque content with no line-delimiter handling, and with the length taken from
		// the byte array.
		IContent content = contentService.storeContent3(contentType, characterEncoding, LineDelimiter.LINE_DELIMITER_NONE, inStream, fileBytes.length, null, hashCode);
		LicenseUploadResultDTO resultDto = DtoFactory.eINSTANCE.createLicenseUploadResultDTO();
		resultDto.setFileName(content.getContentId().getUuidValue());
		resultDto.setKeyType(detectedType);
		resultDto.setPolicy(detectedResult.getDTO());
		resultDto.setAgreement(detectedResult.getAgreement());
		return resultDto;
	}

	private ContributorLicenseKey checkCalUpload(File tempFile) throws TeamRepositoryException, IOException {
		
		FileInputStream input = new FileInputStream(tempFile);
		try{
			//check if the upload is a CAL key.
			PolicyJarReader reader = PolicyJarReader.getContributorJarReader(true);
			// The reader's exceptions pass to the caller, which tells an invalid policy apart from
			// a file that is not a CAL key; the stream is closed in every case.
			ContributorLicenseKey calPolicy = (ContributorLicenseKey)reader.readPolicy(input);
			return calPolicy;
		}finally{
			input.close();
		}
	}
	
	/**
	 * Carries the detected key type string, its policy DTO and, for CAL keys, the optional
	 * agreement text.
	 */
	static class DetectResult{
		private LicenseTypeDTO typeDTO;
		private String type;
		private String agreement;
		
		DetectResult(String type, LicenseTypeDTO typeDTO){
			this.type = type;
			this.typeDTO = typeDTO;
		}
		
		/**
		 * Used for CAL results; the two-argument constructor leaves the agreement null.
		 */
		DetectResult(String type, LicenseTypeDTO typeDTO, String agreement) {
			this(type, typeDTO);
			this.agreement = agreement;
		}
		
		public LicenseTypeDTO getDTO(){
			return typeDTO;
		}
		
		public String getType(){
			return type;
		}
		
		public String getAgreement() {
			return agreement;
		}
	}


}
