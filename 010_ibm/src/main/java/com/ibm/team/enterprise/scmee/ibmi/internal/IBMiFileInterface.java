/*
 * Wraps one IBM i library, file and member location and acts on it through a single AS400
 * connection shared by all instances and chosen once when the class loads. Each operation builds
 * host names from the location (prefixed library, file, member) and uses one of three routes.
 * Commands are run as CL strings through runCommand. Member existence, timestamps and streams go
 * through an IFS path under /QSYS.LIB. Libraries and source physical files are looked up through
 * object-list queries. In simulation mode the connection and both helper programs are null.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.etools.iseries.comm.ISeriesListObjects;
import com.ibm.etools.iseries.comm.ISeriesRetrieveDatabaseFileDescription;
import com.ibm.etools.iseries.comm.filters.ISeriesLibraryFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesObjectFilterString;
import com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBasic;
import com.ibm.etools.iseries.util.AS400Factory;
import com.ibm.team.enterprise.scmee.ibmi.IBMiLibraryLocation;
import com.ibm.team.enterprise.scmee.ibmi.IBMiStorageManager;
import com.ibm.team.enterprise.scmee.ibmi.internal.messages.Messages;
import com.ibm.team.filesystem.client.FileSystemException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

public class IBMiFileInterface {
	private static final Log LOG = LogFactory.getLog(IBMiFileInterface.class);
    /**
     * Set once in the static block: from the remote test system properties when remote testing is
     * on, null in simulation mode, otherwise from AS400Factory.
     */
    private static AS400 as400; // Systems to connect to
    
    protected final IBMiLibraryLocation fullPath;
    /**
     * Created only when as400 is non-null, so getHostObject and getCCSID depend on a live
     * connection.
     */
    private static ISeriesListObjects listObjectPGM;
    private static ISeriesRetrieveDatabaseFileDescription getFileDescriptionPGM;
    
    static {
		if (IBMiStorageManager.REMOTE_IBMI_TESTING_ENABLED) {
			as400 = new AS400(System.getProperty("rtci.remote.test.mode.system"), //$NON-NLS-1$
					System.getProperty("rtci.remote.test.mode.user"), //$NON-NLS-1$
					System.getProperty("rtci.remote.test.mode.password")); //$NON-NLS-1$
		} else {
			if (IBMiStorageManager.SIMULATION_ENABLED) {
				as400 = null;
			} else {
				as400 = AS400Factory.getInstance().getAS400();
			}
		}

		// The helper programs are built only after as400 has been decided, because both take the
		// connection in their constructors.
		if (as400 != null) {
			listObjectPGM = new ISeriesListObjects(as400);
			getFileDescriptionPGM = new ISeriesRetrieveDatabaseFileDescription(as400);
		} else {
			listObjectPGM = null;
			getFileDescriptionPGM = null;
		}
    }
    
    public IBMiFileInterface(IBMiLibraryLocation fullPath){
        this.fullPath = fullPath;
    }
    /**
     * Convenience to determine if this file interface represents an actual member
     * @return true if this path points to an actual member
     */
    
    public boolean isMember(){
        // A member is present only when its name is non-null and non-empty.
        String memberName = fullPath.getMember();
        if (memberName != null && memberName.length() > 0){
            return true;
        }
        return false;
    }
    
    /**
     * Convenience to determine if this path points to a physical file
     * @return true if this path names a file but no member
     */
    
    public boolean isPhysicalFile() {
        // A location with a member never counts as a physical file, even though it also names a
        // file.
        if (isMember()) {
            return false;
        }
        String filename = fullPath.getFilename();
        if (filename != null && filename.length() > 0){
            return true;
        }
        return false;
    }
    
    /**
     * The host library name is the location's prefix followed by its library name, e.g. prefix "T"
     * and library "LIB1" give "TLIB1".
     */
    protected final String getActualLibraryName(){
        return fullPath.getPrefix() + fullPath.getLibname();
    }
    
    /**
     * Doubles apostrophes so the text stays inside a quoted CL parameter.
     */
    private static String escapeQuotes(String text) {
        // For example, "It's" becomes "It''s", so the TEXT('...') parameter is not closed early.
        return text == null ? null : text.replace("'", "''");
    }
    
    protected boolean libExists() throws FileSystemException{
        // Uses a fresh list program on the connection rather than the shared listObjectPGM.
        ISeriesListObjects pgm = new ISeriesListObjects(as400);
        List<?> list = null;
        
        try {
			list = pgm.getList(new ISeriesLibraryFilterString(this.getActualLibraryName()));
		} catch (Exception e1) {
			throw new FileSystemException(e1);
		}
        
        // A library counts as present only when the listing's first entry is non-null.
        if ( list != null && list.size() > 0 && list.get(0) != null ){
            return true;
        }
        
        return false;
        
    }
    
    protected boolean runCommand(String cmdStr) throws FileSystemException {
        CommandCall cmd = new CommandCall(as400, cmdStr);        
        boolean success = false;
        
        try {
            // run() reports a failed command by returning false; the four checked exceptions are
            // wrapped instead.
            success = cmd.run();
        } catch (InterruptedException e) {
            throw new FileSystemException(e);
        } catch (IOException e) {
            throw new FileSystemException(e);
        } catch (AS400SecurityException e) {
			throw new FileSystemException(e);
		} catch (ErrorCompletingRequestException e) {
			throw new FileSystemException(e);
        }
        
        // The host messages are joined into the exception text with no separators; with no message
        // list the text is empty.
        if (!success){
            StringBuffer sBuf = new StringBuffer();
            // Show the messages.
            AS400Message[] messages = cmd.getMessageList();
            int numMessages = messages == null ? 0 : messages.length;
            for (int i = 0; i < numMessages ; ++i)
            {
               sBuf.append(messages[i]);
                
            }
            throw new FileSystemException(sBuf.toString());
        }
        
        return success;
    }
        
    protected void createContainingLibrary() throws FileSystemException{
        
        runCommand("CRTLIB " + this.getActualLibraryName());
    }
    
    public void createPhysicalFile(String ccsID, String recLen, String igcData, String textDescription) throws FileSystemException{
        // Only the text description is quoted and escaped; CCSID, record length and IGCDTA values
        // are inserted as given.
        runCommand("CRTSRCPF FILE(" + this.getActualLibraryName() + "/" + fullPath.getFilename() + ") " +
          "CCSID(" + ccsID   + ") " +
          "RCDLEN("+ recLen  + ") " +
          "IGCDTA("+ igcData + ") " +
          "TEXT('" + escapeQuotes(textDescription) + "')");
    }
    
    public void clearMember( String textDescription, String sourceType) throws FileSystemException{
        // Member-level commands need a member name, so a file-only or library-only location is
        // rejected before any command runs.
        if (!this.isMember()){
            throw new IllegalStateException();
        }
        
        // CHGPFM updates the text and source type first, then CLRPFM removes the records; if the
        // first command fails, runCommand throws and the member is not cleared.
        runCommand("CHGPFM FILE(" + getActualLibraryName() + "/" + fullPath.getFilename() + ")" +
                " MBR(" + fullPath.getMember() + ") " +                
                "TEXT('" + escapeQuotes(textDescription) + "') " +
                "SRCTYPE(" + sourceType + ")");
        
        runCommand("CLRPFM FILE(" + getActualLibraryName() + "/" + fullPath.getFilename() + ") " +
          "MBR(" + fullPath.getMember() + ")");
    }
    
    public void createMember(String textDescription, String sourceType) throws FileSystemException{
        if (!this.isMember()){
            throw new IllegalStateException();
        }
        
        // ADDPFM adds the member to the existing source physical file with the given text and
        // source type.
        runCommand("ADDPFM FILE(" + getActualLibraryName() + "/" + fullPath.getFilename() + ")" +
                " MBR(" + fullPath.getMember() + ") " +                
                "TEXT('" + escapeQuotes(textDescription) + "') " +
                "SRCTYPE(" + sourceType + ")");
    }
    
    /**
     * Gets a host object that matches as closely as possible with this object.
     * @return the first matching source physical file, or null if none is found
     * @throws FileSystemException if the object list cannot be retrieved
     */
    
    private ISeriesHostObjectBasic getHostObject() throws FileSystemException{        
        List<?> list = null;
        
        try {
			// The filter limits results to source physical files named library/file, and only the
			// first match is returned.
			list = listObjectPGM.getList(new ISeriesObjectFilterString(getActualLibraryName() + "/" + fullPath.getFilename() + " OBJTYPE(*FILE:PF-SRC)"));
		} catch (Exception e2) {
			throw new FileSystemException(e2);
		}
        
        if ( list != null && list.size() > 0 ){
        	return (ISeriesHostObjectBasic)list.get(0);
        }
        
        return null;
    }

	public boolean exists() throws FileSystemException {
	    if (this.isMember()){
	    	try {
				return new IFSFile(as400, this.getIFSPath()).exists();
			} catch (IOException e) {
				throw new FileSystemException(e);
			}
	    }else if (isPhysicalFile()) {
	        //if the containing library doesn't exist, the file couldn't possibly exist
	    	if (libExists() && (getHostObject() != null)) {
	    		return true;
	    	}
	        return false;
	    }
	    return false;
	}
    
    public long getModificationStamp() throws FileSystemException {
    	if (this.isMember()){
    		try {
    			// A member's stamp comes from the IFS lastModified time, a physical file's from
    			// the host object's modified date, and anything else returns 0.
    			return new IFSFile(as400, this.getIFSPath()).lastModified();
    		} catch (IOException e) {
    			throw new FileSystemException(e);
    		}
    	}else if (isPhysicalFile()) {
    		return this.getHostObject().getDateModified().getTime();
    	}
    	return 0;
    }

    public void rename(IBMiFileInterface renameTo){
        
    }
    
    public String getName() {
        return fullPath.getName();
    }
    
	private String getIFSPath() {
	    // For library "TLIB1", file "QRPGSRC" and member "MAIN" this gives
	    // "/QSYS.LIB/TLIB1.LIB/QRPGSRC.FILE/MAIN.MBR".
	    return "/QSYS.LIB/"+ getActualLibraryName() + ".LIB/"+ fullPath.getFilename() + ".FILE/" + fullPath.getMember() + ".MBR";
    }

    public InputStream getEncodedContents(String localEncoding, String serverEncoding) throws AS400SecurityException, IOException, UnsupportedEncodingException {
		// localEncoding must be a decimal integer string, since Integer.parseInt throws
		// NumberFormatException otherwise.
		return new IBMiMemberInputStream(as400, this.getActualLibraryName(), 
				fullPath.getFilename(), 
				fullPath.getMember(),
				Integer.parseInt(localEncoding), serverEncoding);  
    }
    
    public InputStream getBinaryContents() throws IOException, AS400SecurityException{
    	// Reads the member's raw bytes through its IFS path, with no encoding conversion.
    	return new IFSFileInputStream(as400, this.getIFSPath());
    }

	public int getCCSID() {

		try {
			// Any failure reading the file description is logged, and the connection's own CCSID
			// is used instead.
			return getFileDescriptionPGM
					.retrieveFileCCSID(this.getActualLibraryName(), fullPath
							.getFilename());
		} catch (Exception e) {
			LOG.error("", e);
		}

		return as400.getCcsid();
	}

	protected ISequentialFile createSequentialFile() {
		// Protected so a subclass can supply a different sequential file; updateMemberContents
		// obtains its file only through this method.
		return new SequentialFileWrapper(as400, this.getIFSPath());
	}

	protected byte[] stringToByteArray(int ccsID, String str) throws UnsupportedEncodingException{
		return IBMiUtilities.convClientStringToHostBytes(ccsID, as400, str);
	}

	/**
	 * Update the member contents
	 * 
	 * @param in from which to obtain member contents
	 * @param serverEncoding the encoding of the incoming contents
	 * @return if the update of the member was successful
	 * @throws FileSystemException
	 */
	public boolean updateMemberContents(InputStream in, String serverEncoding,
			boolean isBinary) throws FileSystemException {
		ISequentialFile file = this.createSequentialFile();
		boolean success = false;

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in,
					serverEncoding));
			// The CCSID is fetched once and used to convert every line and the padding space.
			int ccsID = getCCSID();

			// The converted space is the unit used for padding, so its byte length is the step of
			// the fill loop below.
			byte[] spaceBytes = stringToByteArray(ccsID, " ");

			// The record format is set before open, and records are requested only after the file
			// is open.
			file.setRecordFormat();
			file.open(2, 4740, 3);
			String line = reader.readLine();
			List<IAS400Record> recsToWrite = new ArrayList<IAS400Record>();
			while (line != null) {
				IAS400Record newRec = file.getNewRecord();
				byte[] contentBytes = stringToByteArray(ccsID, line);
				int recordLength = newRec.getRecordLength();
				// A line that converts to more bytes than the record holds fails the whole update
				// with the truncation message, and nothing is written, because writing happens
				// only after the loop.
				if (contentBytes.length > recordLength) {
					throw new FileSystemException(NLS.bind(
							Messages.IBMiFileInterface_TruncationOccurred,
							fullPath.toOSString(),
							Integer.valueOf(recordLength)));
				}
				// With an 80-byte record and a line converting to 10 bytes, bytes 0–9 hold the
				// content and bytes 10–79 are filled with space bytes.
				byte[] bytesToWrite = new byte[recordLength];
				for (int i = 0; i < contentBytes.length; i++) {
					bytesToWrite[i] = contentBytes[i];
				}
				for (int i = contentBytes.length; i < bytesToWrite.length; i += spaceBytes.length) {
					for (int j = 0; j < spaceBytes.length; j++) {
						bytesToWrite[i + j] = spaceBytes[j];
					}
				}
				newRec.setContents(bytesToWrite);
				recsToWrite.add(newRec);
				line = reader.readLine();
			}
			// All records go out in a single write once every line has converted; an empty stream
			// writes an empty array.
			file.write(recsToWrite.toArray(new IAS400Record[recsToWrite.size()]));
			success = true;
		} catch (FileSystemException e) {
			// The truncation error is rethrown as is so its message survives; any other exception
			// is wrapped.
			throw e;
		} catch (Exception e) {
			throw new FileSystemException(e);
		} finally {
		    // A close failure is reported only when the write succeeded, so an earlier exception
		    // is never replaced by the close error.
		    if (file.isOpen()) {
		        try {
		            file.close();
		        } catch (Exception e) {
		            if (success) {
		                throw new FileSystemException(e);
		            }
		        }
		    }
		}

		return success;
	}
	
	public void delete() throws FileSystemException{
		// RMVM removes the member named by this location from its file.
		runCommand("RMVM FILE(" + getActualLibraryName() + "/" + fullPath.getFilename() + ")" +
                " MBR(" + fullPath.getMember() + ")");
	}
}
