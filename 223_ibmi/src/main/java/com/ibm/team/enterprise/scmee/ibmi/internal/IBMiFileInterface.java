/*
 * Wraps access to one IBM i library, source physical file or member, described by an
 * IBMiLibraryLocation. Library, file and member changes are issued as CL commands (CRTLIB,
 * CRTSRCPF, ADDPFM, CHGPFM, CLRPFM, RMVM) through runCommand. Reads and existence checks go
 * through the member's IFS path or the shared object-list program. A static initializer sets up
 * state shared by every instance: one AS400 connection, an optional independent ASP that changes
 * the QSYS root of IFS paths, and the list and file-description programs. Each instance branches
 * on whether its location names a member or only a file, and updateMemberContents turns text lines
 * into space-padded fixed-length records.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.as400.access.User;
import com.ibm.etools.iseries.comm.ISeriesListObjects;
import com.ibm.etools.iseries.comm.ISeriesRetrieveDatabaseFileDescription;
import com.ibm.etools.iseries.comm.filters.ISeriesLibraryFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesObjectFilterString;
import com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBasic;
import com.ibm.etools.iseries.util.AS400Factory;
import com.ibm.team.enterprise.common.common.utils.LoadTracing;
import com.ibm.team.enterprise.common.common.utils.StringNormalizer;
import com.ibm.team.enterprise.scmee.ibmi.IBMiLibraryLocation;
import com.ibm.team.enterprise.scmee.ibmi.IBMiStorageManager;
import com.ibm.team.enterprise.scmee.ibmi.internal.messages.Messages;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to wrap the access to file system artifacts on the IBM i Platform
 *
 *
 */

public class IBMiFileInterface
{
	/**
	 * Used by getCCSID to log a failed CCSID lookup before it falls back to the system CCSID.
	 */
	private final static Log LOG = LogFactory.getLog(IBMiFileInterface.class);

	// Tracing stuff
    private static boolean TRACING_ENABLED = false;

    /**
     * Per-instance trace sink given to the constructor; it may be null, which turns off command
     * and write logging for this instance.
     */
    public LoadTracing loadTracing;

	// Toolkit connection to the IBM i system
	private static AS400 as400;

	/**
	 * Root of every IFS member path; with iasp "MYASP" it becomes "/MYASP/QSYS.LIB/".
	 */
	private static String qsys = "/QSYS.LIB/";

	/**
	 * Null when no ASP is chosen; when set it also adds ASP(*ASPDEV) ASPDEV(...) to CRTLIB.
	 */
	private static String iasp = null;

	static {
		// Remote test mode connects with explicitly configured system properties
		if (IBMiStorageManager.REMOTE_IBMI_TESTING_ENABLED) {
			// Remote test mode takes system, user and password from system properties.
			as400 = new AS400(System.getProperty("rtci.remote.test.mode.system"),
					System.getProperty("rtci.remote.test.mode.user"),
					System.getProperty("rtci.remote.test.mode.password"));
		}
		else if (IBMiStorageManager.SIMULATION_ENABLED)
			as400 = null;
		else
		{
			// Normal mode reuses the connection held by AS400Factory.
			as400 = AS400Factory.getInstance().getAS400();

			// Boolean.valueOf gives false for a missing property or for any value other than
			// "true", ignoring case.
			boolean useUserIASP = Boolean.valueOf(System.getProperty("team.enterprise.ibmi.toolkit.setASP"));
			String useIASPValue = System.getProperty("team.enterprise.ibmi.toolkit.ASPName");

			// The user profile's IASP list is consulted only when setASP is true and ASPName is
			// present but blank; a non-blank ASPName is used directly, whatever setASP says.
			if (as400 != null && useUserIASP && (useIASPValue != null && useIASPValue.trim().isEmpty())) {

				String[] userIASPs = null;
	            // If the lookup fails, the trace is printed, iasp stays null and paths keep the
	            // plain /QSYS.LIB/ root.
	            try {
	                User user = new User(as400, as400.getUserId());
	                userIASPs = user.getIASPNames();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }

	            // Only the first IASP name of the profile is used.
	            if (userIASPs != null && userIASPs.length > 0)
	            	iasp = userIASPs[0];
			} else if (useIASPValue != null && !useIASPValue.trim().isEmpty()) {
				iasp = useIASPValue;
			}

			// With an ASP chosen, paths get the ASP prefix and SETASPGRP is run on the connection;
			// if that command fails, the error is only printed and initialization continues.
			if (iasp != null && !iasp.isEmpty()) {
				qsys = new StringBuilder().append("/").append(iasp).append("/QSYS.LIB/").toString();

				String command = new StringBuilder().append("SETASPGRP ASPGRP(")
						.append(iasp).append(")").toString();

				CommandCall cmd = new CommandCall(as400, command);
	            try {
					cmd.run();
				} catch (AS400SecurityException | ErrorCompletingRequestException | IOException | InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

		// Both helper programs need a connection, so they are built only when one exists.
		if(as400 != null)
		{
			listObjectPGM = new ISeriesListObjects(as400);
			getFileDescriptionPGM = new ISeriesRetrieveDatabaseFileDescription(as400);
		}
		else
		{
			listObjectPGM = null;
			getFileDescriptionPGM = null;
		}

		if(System.getProperty("team.enterprise.scm.log.loading") != null)
			TRACING_ENABLED = System.getProperty("team.enterprise.scm.log.loading").equals("true");
	}
	// Programs for querying the details of the file

	static private ISeriesListObjects listObjectPGM;

	static private ISeriesRetrieveDatabaseFileDescription getFileDescriptionPGM;

	/**
	 * Prefix plus libname gives the real library name; filename and member decide whether this is
	 * a file or a member.
	 */
	protected final IBMiLibraryLocation fullPath;
	

	/**
	 * Constructor
	 * 
	 * @param fullPath
	 *            The full component path to the file in Repository API format
	 */
	public IBMiFileInterface(IBMiLibraryLocation fullPath, LoadTracing lt)
	{
		this.fullPath = fullPath;
		this.loadTracing = lt;
	}


	// Determine the artifact that we are dealing with at this level. All file
	// name/Library name
	// combinations at this level are treated as Physical Files.

	public boolean isMember() {
		String memberName = fullPath.getMember();
		if (memberName != null && memberName.length() > 0)
			return true;
		return false;
	}

	/**
	 * A physical file has no member but a non-empty filename, for example filename "QRPGSRC" with
	 * an empty member.
	 */
	public boolean isPhysicalFile() {
		if (isMember() == false) {
			String filename = fullPath.getFilename();
			if (filename != null && filename.length() > 0)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Concatenates prefix and library name, so prefix "DEV" and libname "LIB1" give "DEVLIB1".
	 */
	protected final String getActualLibraryName() {
		return new StringBuilder(String.valueOf(fullPath.getPrefix())).append(fullPath.getLibname()).toString();
	}

	/**
	 * Lists libraries that match the actual library name and reports true when the first entry is
	 * non-null; any listing error is wrapped in a FileSystemException.
	 */
	@SuppressWarnings("unchecked")
	protected boolean libExists() throws FileSystemException
	{
		ISeriesListObjects pgm = new ISeriesListObjects(as400);
		List list;
		try
		{
			list = pgm.getList(new ISeriesLibraryFilterString(getActualLibraryName()));
		}
		catch(Exception ex)
		{
			throw new FileSystemException(ex);
		}
		if(list!=null && list.size() > 0 && list.get(0)!=null)
		{
			return true;
		}
		return false;
	}

	// Execute a command on the host machine

	protected boolean runCommand(String cmdStr) throws FileSystemException
	{
		CommandCall cmd = new CommandCall(as400,cmdStr);
		boolean success;
		AS400Message[] messages;
		// Formats severities as two digits, so 0 logs as "00" and 40 as "40".
		DecimalFormat df = new DecimalFormat("00");
		try {
			success = cmd.run();

			if(TRACING_ENABLED && loadTracing!=null) {
				if(success)
					loadTracing.printToLog(NLS.bind(Messages.IBMiFileInterface_logging_command,cmdStr));
				else
					loadTracing.printToLog(NLS.bind(Messages.IBMiFileInterface_logging_command_failed,cmdStr));
			}

			// With tracing on, each host message is logged as id, severity and text; a null id is
			// shown as empty.
			if(TRACING_ENABLED && loadTracing!=null) {
				messages = cmd.getMessageList();
				int numMessages = messages == null ? 0 : messages.length;
				for(int i=0;i<numMessages;i++) {
					String id = messages[i].getID();
					String sev = df.format(messages[i].getSeverity());
					loadTracing.printToLog(NLS.bind(Messages.IBMiFileInterface_logging_response,new Object[] {id==null ? "":id,sev,messages[i].getText()}));
				}
			}

		} catch (InterruptedException ex) {
			throw new FileSystemException(ex);
		} catch (IOException ex) {
			throw new FileSystemException(ex);
		} catch (AS400SecurityException ex) {
			throw new FileSystemException(ex);
		} catch (ErrorCompletingRequestException ex) {
			throw new FileSystemException(ex);
		}
		// The messages are joined with no separator to form the exception text.
		if(success == false)
		{
			StringBuffer sBuf = new StringBuffer();
			messages = cmd.getMessageList();
			int numMessages = messages == null ? 0 : messages.length;
			for(int i=0;i<numMessages;i++) {
				sBuf.append(messages[i]);
			}
			throw new FileSystemException(sBuf.toString());
		}
		return success;
	}

	/**
	 * Creates the library, for example "CRTLIB DEVLIB1 ASP(*ASPDEV) ASPDEV(MYASP)" when an ASP is
	 * set.
	 */
	protected void createContainingLibrary() throws FileSystemException {
		String aspArguments = "";
		if (iasp != null && !iasp.isEmpty() ) {
			aspArguments = new StringBuilder().append(" ASP(*ASPDEV) ASPDEV(").append(iasp).append(")").toString();
		}
		runCommand(new StringBuilder().append("CRTLIB ").append(getActualLibraryName()).append(aspArguments).toString());
	}

	/**
	 * Builds CRTSRCPF from the caller's CCSID, record length and IGC values as given; only the
	 * TEXT description is quote-escaped.
	 */
	public void createPhysicalFile(String ccsID, String recLen,
			String igcData, String textDescription) throws FileSystemException {
		runCommand(new StringBuilder().append("CRTSRCPF FILE(").append(getActualLibraryName()).append("/").append(fullPath.getFilename()).append(") ").
				append("CCSID(").append(ccsID).append(") ").
				append("RCDLEN(").append(recLen).append(") ").
				append("IGCDTA(").append(igcData).append(") ").
				append("TEXT('").append(escapeQuotes(textDescription)).append("')").toString());
	}

	/**
	 * Doubles single quotes for a CL quoted string, so "it's" becomes "it''s".
	 */
	private static String escapeQuotes(String text) {
		return text == null ? null : text.replace("'", "''");
	}


	/**
	 * Requires a member location. CHGPFM updates text and source type before CLRPFM removes the
	 * records; if CHGPFM fails, runCommand throws and the clear does not run.
	 */
	public void clearMember(String textDescription,String sourceType) throws FileSystemException {
		if (!isMember())
			throw new IllegalStateException();

		runCommand(new StringBuilder().append("CHGPFM FILE(").append(getActualLibraryName()).append("/").
				append(fullPath.getFilename()).append(") MBR(").append(fullPath.getMember()).append(") ").
				append("TEXT('").append(escapeQuotes(textDescription)).append("') ").
				append("SRCTYPE(").append(sourceType).append(")").toString());

		runCommand(new StringBuilder().append("CLRPFM FILE(").append(getActualLibraryName()).append("/").append(fullPath.getFilename()).
				append(") MBR(").append(fullPath.getMember()).append(")").toString());
	}

	/**
	 * Requires a member location and adds it to the source file with ADDPFM, setting text and
	 * source type.
	 */
	public void createMember(
			String textDescription, String sourceType) throws FileSystemException {
		if (!isMember())
			throw new IllegalStateException();

			runCommand(new StringBuilder().append("ADDPFM FILE(").append(getActualLibraryName()).append("/").
					append(fullPath.getFilename()).append(") MBR(").
					append(fullPath.getMember()).append(") ").
					append("TEXT('").append(escapeQuotes(textDescription)).append("') ").
					append("SRCTYPE(").append(sourceType).append(")").toString());
	}

	/**
	 * Looks for a *FILE object with attribute PF-SRC named LIB/FILE and returns the first match,
	 * or null when none is listed.
	 */
	@SuppressWarnings("unchecked")
	private ISeriesHostObjectBasic getHostObject() throws FileSystemException {
		List list;
		try
		{
			list = listObjectPGM.getList(new ISeriesObjectFilterString(new StringBuilder(String.valueOf(getActualLibraryName())).append("/").append(fullPath.getFilename()).append(" OBJTYPE(*FILE:PF-SRC)").toString()));
		}
		catch(Exception ex)
		{
			throw new FileSystemException(ex);
		}
		if(list!=null && list.size() > 0)
		{
			return (ISeriesHostObjectBasic) list.get(0);
		}
		return null;
	}

	/**
	 * A member exists when its IFS path exists. A physical file needs its library listed and a
	 * source physical file found. Any other location returns false.
	 */
	public boolean exists() throws FileSystemException {
		if (isMember())
		{
			try {
				return new IFSFile(as400,getIFSPath()).exists();
			} catch (IOException ex) {
				throw new FileSystemException(ex);
			}
		}
		else if (isPhysicalFile())
		{
			if(libExists())
				if(getHostObject()!=null)
					return true;
			return false;
		}
		return false;
	}

	/**
	 * For a member, returns the IFS last-modified time; for a physical file, the host object's
	 * modified date, which requires getHostObject to find it; otherwise 0.
	 */
	public long getModificationStamp() throws FileSystemException
	{
		if(isMember())
			try {
				return new IFSFile(as400,getIFSPath()).lastModified();
			} catch (IOException ex) {
				throw new FileSystemException(ex);
			}
		else if(isPhysicalFile())
			return getHostObject().getDateModified().getTime();
		return 0;
	}

	public void rename(IBMiFileInterface renameTo)
	{
		//TODO: Implement this
	}

	public String getName()
	{
		return fullPath.getName();
	}

	/**
	 * Builds a path such as "/QSYS.LIB/DEVLIB1.LIB/QRPGSRC.FILE/MBR1.MBR"; only the member name
	 * goes through StringNormalizer.
	 */
	private String getIFSPath() {
		String memberName = StringNormalizer.getBestGuessNormalizedString(fullPath.getMember());
		return new StringBuilder(String.valueOf(qsys)).append(getActualLibraryName()).append(".LIB/").append(fullPath.getFilename()).append(".FILE/").append(memberName).append(".MBR").toString();
	}

	/**
	 * localEncoding must hold a numeric CCSID, because Integer.parseInt throws
	 * NumberFormatException otherwise.
	 */
	public InputStream getEncodedContents(String localEncoding,String serverEncoding) throws  AS400SecurityException, IOException, UnsupportedEncodingException
	{
		return new IBMiMemberInputStream(as400,getActualLibraryName(),fullPath.getFilename(),fullPath.getMember(),Integer.parseInt(localEncoding), serverEncoding);
	}

	// This content is binary
	public InputStream getBinaryContents() throws IOException, AS400SecurityException
	{
		return new IFSFileInputStream(as400,getIFSPath());
	}

	/**
	 * Reads the file's CCSID from its database description; on any error it logs the error and
	 * uses the connection's CCSID instead.
	 */
	public int getCCSID() {
		int ccsid = 0;
		try {
			ccsid = getFileDescriptionPGM.retrieveFileCCSID(getActualLibraryName(),fullPath.getFilename());
		} catch (Exception ex) {
			LOG.error("", ex);
			ccsid = as400.getCcsid(); // Fall back to the system CCSID
		}
		return ccsid;
	}

	/**
	 * Gives updateMemberContents a record-level file over the member's IFS path.
	 */
	protected ISequentialFile createSequentialFile()
	{
		return new SequentialFileWrapper(as400,getIFSPath());
	}

	/**
	 * Converts a client string into host bytes in the given CCSID through IBMiUtilities.
	 */
	protected byte[] stringToByteArray(int ccsID,String str) throws UnsupportedEncodingException {
		return IBMiUtilities.convClientStringToHostBytes(ccsID,as400,str);
	}

	/**
	 * Writes the stream line by line as fixed-length records in the member's CCSID,
	 * padding each record with spaces.
	 */

	public boolean updateMemberContents(InputStream in, String serverEncoding, boolean isBinary)  throws FileSystemException
	{
		// All work happens on this file; the finally block closes it if it is open.
		ISequentialFile file = createSequentialFile();
		boolean success = false;
		try
		{
			// The input is decoded with serverEncoding, and each line is re-encoded in the file's
			// CCSID.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in,serverEncoding));
			int ccsID = getCCSID();
			// The space is encoded in the target CCSID and used as the unit for padding.
			byte[] spaceBytes = stringToByteArray(ccsID," ");
			IAS400Record newRec;
			// The record format must be set before open and before getNewRecord.
			file.setRecordFormat();
			// open type 2, blocking factor 4740, lock level 3
			file.open(2,4740,3);
			int recordLength;
			byte[] bytesToWrite;
			byte[] contentBytes;
			String line = reader.readLine();
			// Records are collected and written in one call, so a line that is too long stops the
			// method before anything is written.
			List<IAS400Record> recsToWrite = new ArrayList<IAS400Record>();
			while(line != null)
			{
				newRec = file.getNewRecord();
				contentBytes = stringToByteArray(ccsID,line);
				recordLength = newRec.getRecordLength();
				// A line whose encoded bytes exceed the record length throws a truncation error;
				// lines are never cut.
				if(contentBytes.length > recordLength)
					throw new FileSystemException(NLS.bind(Messages.IBMiFileInterface_TruncationOccurred, fullPath.toOSString(),recordLength));
				bytesToWrite = new byte[recordLength];
				for(int i=0;i<contentBytes.length;i++)
					bytesToWrite[i] = contentBytes[i];
				// Pads after the content with the encoded space; with record length 80, 12 content
				// bytes and a one-byte space, bytes 12 to 79 become spaces.
				for(int i=contentBytes.length;i<bytesToWrite.length;i=i+spaceBytes.length)
					for(int j=0;j<spaceBytes.length;j++)
						bytesToWrite[i+j] = spaceBytes[j];
				newRec.setContents(bytesToWrite);
				recsToWrite.add(newRec);
				line = reader.readLine();
			}
			file.write(recsToWrite.toArray(new IAS400Record[recsToWrite.size()]));
			if(TRACING_ENABLED && loadTracing!=null) {
				loadTracing.printToLog(NLS.bind(Messages.IBMiFileInterface_logging_1,fullPath.getMember(),new Object[] {fullPath.getFilename(),getActualLibraryName()}));
			}
			success = true;// Indicate success
		}
		catch(FileSystemException ex)
		{
			// Rethrown as is, so truncation and command errors are not wrapped twice.
			throw(ex);
		}
		catch(Exception ex)
		{
			throw new FileSystemException(ex);
		}
		finally {
			// A close failure is reported only if the write succeeded; otherwise the exception
			// already being thrown goes on.
			if(file.isOpen())
				try {
					file.close();
				} catch (Exception ex) {
					if(success) throw new FileSystemException(ex);
				}
		}
		return success;
	}

	// Removes the member from its source physical file.


	public void delete() throws FileSystemException {
		runCommand(new StringBuilder().append("RMVM FILE(").append(getActualLibraryName()).append("/").
				append(fullPath.getFilename()).append(") MBR(").append(fullPath.getMember()).append(")").toString());
	}

}
