/*
 * Wraps z/OS data set and DD operations for Ant tasks: BPXWDYN dynamic allocation, existence
 * checks for data sets, DDs and partitioned data sets, writing fixed-length records, removing data
 * sets and counting records. bpxwdyn, ddExists, datasetExists and isPDSValid return at once when
 * os.name is not exactly "z/OS". Several methods take an optional SubProcessMacroExec: when it is
 * null they call ZFile or SystemServices directly, otherwise they send a text command such as
 * "ddExists:NAME" and parse the reply. Static sets guarded by read-write locks remember existence
 * and PDS results within a build, and staticMemoryReset replaces them and drops the cached ZLANG
 * value.
 */
package com.ibm.team.enterprise.zos.build.ant.internal.utils;

import com.ibm.jzos.FileFactory;
import com.ibm.jzos.RcException;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ibm.jzos.ZUtil;
import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.enterprise.build.ant.tasks.InitTask;
import com.ibm.team.enterprise.zos.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.zos.build.ant.internal.tasks.DatasetExistsTask;
import com.ibm.teamz.build.ant.jni.SystemServices;
import com.ibm.teamz.build.ant.zos.exceptions.ZosException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectComponent;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * Utility class to handle the native z/OS interface and provide sanity checks when run on non-z/OS
 * platforms.
 */
public class ZOS implements IStaticReset {
	/**
	 * Used as the class label in the Debug enter and leave traces written by locateDD.
	 */
	private static final String cls = ZOS.class.getSimpleName();

	/**
	 * Chunk size for each read in fileToString.
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Pad byte that saveLines writes after each line's bytes so every record fills its whole
	 * lrecl.
	 */
	private static final byte EBCDIC_SPACE = (byte) 0x40;

	public static final int X_57080000 = 0x57080000; // From ZFile.bpxwdyn, command
														// success, but warnings found.
	public static final int X_04380000 = 0x04380000; // From ZFile.bpxwdyn, Dataset
														// doesn't exist
	public static final int X_17080002 = 0x17080002; // From ZFile.bpxwdyn, Partially
														// allocated
	public static final int X_02100000 = 0x02100000; // From ZFile.bpxwdyn, Dataset
														// doesn't exist

	private static final String SPACE = " "; //$NON-NLS-1$
	private static final String READ_ONLY = "r"; //$NON-NLS-1$
	private static final String TWO_AMPERSANDS = "&&"; //$NON-NLS-1$
	private static final String TWO_SLASHES = "//"; //$NON-NLS-1$
	private static final String APOSTROPHE = "'"; //$NON-NLS-1$
	private static final String COLON_WITH_SPACES = " : "; //$NON-NLS-1$
	private static final String FREE = "free"; //$NON-NLS-1$

	private static final boolean LOG_ENABLED = true;

	private static final String OS_NAME = "os.name"; //$NON-NLS-1$
	private static final String Z_OS = "z/OS"; //$NON-NLS-1$
	/**
	 * Evaluated once when the class loads, so every z/OS guard in this class gives the same answer
	 * for the life of the JVM.
	 */
	private static final boolean IS_Z_OS = Z_OS.equals(System.getProperty(OS_NAME));

	private static final String ENCODING_ENVIRONMENT_VARIABLE = "ZLANG"; //$NON-NLS-1$
	/**
	 * Filled lazily by getZLang and set back to null by staticMemoryReset.
	 */
	private static String _zLang = null;
	
	/**
	 * Set of names of data sets that ZOS.datasetExists has been called with 
	 * and has been return true.
	 * This is used as a cache - it is used during the build and not across builds.
	 * 
	 */
	protected static Set<String> knownToExist = new HashSet<String>();
	/**
	 * Filled only when a caller passes useNonExistCache; it shares knownToExistLock with
	 * knownToExist.
	 */
	protected static Set<String> knownToNotExist = new HashSet<String>();
	/**
	 * isPDSValid adds each name it checks to this set or to knownPDSToBeValid, under
	 * knownToBeSequentialLock.
	 */
	protected static Set<String> knownPDSToBeSequentialorNonExistent= new HashSet<String>();
	protected static Set<String> knownPDSToBeValid= new HashSet<String>();
	protected static ReentrantReadWriteLock knownToExistLock = new ReentrantReadWriteLock();
	protected static ReentrantReadWriteLock knownToBeSequentialLock = new ReentrantReadWriteLock();

	/**
	 * The first switch on the RcException only picks whether and at what level to log, and the
	 * second separately decides whether to rethrow. For example, rc X_57080000 is not logged but
	 * is still rethrown, because the second switch lets only 0 and 56 pass, while rc 56 is logged
	 * as an error but not rethrown.
	 */
	public static void bpxwdyn(ProjectComponent projectComponent, String cmd) throws RcException {
		if (!IS_Z_OS) {
			return;
		}
		String command=cmd;
		// When the project property is set, it is appended after one space, so "free dd(X)" with
		// options "msg(2)" becomes "free dd(X) msg(2)".
		String options=projectComponent.getProject().getProperty("team.enterprise.build.ant.bpxwdyn.options");
		if (options!=null) {
			command= command + " "+options;
		}
		log(projectComponent, NLS.bind(Messages.ZOS_BPXWDYN, command), Project.MSG_VERBOSE);
		try {
			ZFile.bpxwdyn(command);
		}
		// expected return codes are not logged as errors
		catch (RcException e) {
			int rc = e.getRc();
			int lvl = Project.MSG_ERR;
			switch (rc) {
			case 0:
			case X_57080000: // Non-existent datasets return non-0 rc code
			case X_02100000: // Dataset doesn't exist
			case X_17080002: // partially allocated, can reset to CATLG disp
				break;
			// Allow this exception if we're processing a 'free' command for this specific rc
			case 70778880:
				if (command.toLowerCase(Locale.US).trim().startsWith(FREE))
					lvl = Project.MSG_DEBUG;
			default:
				log(projectComponent, NLS.bind(Messages.ERROR_IN_BPXWDYN, command, rc), lvl);
				logException(projectComponent, Messages.ZOS_RCEXCEPTION_THROWN, e);
				break;
			}
			// Decides rethrowing independently of the logging choice above.
			switch (rc) {
			case 0: // rc 0, success
			case 56: // rc 56, DSN NOT FOUND
				break;
				// Allow this exception if we're processing a 'free' command for this specific rc
			case 70778880:
				if (command.toLowerCase(Locale.US).trim().startsWith(FREE))
					break;
			default:
				throw e;
			}
		}
	}

	/**
	 * Classifies return codes the same way as the two-argument form, but the rc arrives as reply
	 * text from the subprocess and is parsed as an int. A non-numeric reply or an IOException is
	 * only logged, and the method then returns normally.
	 */
	public static void bpxwdyn(ProjectComponent projectComponent, String cmd, SubProcessMacroExec spme) throws RcException {
		if (!IS_Z_OS) {
			return;
		}
		if (spme == null) {
			bpxwdyn(projectComponent, cmd);
			return;
		}

		String command=cmd;
		String options=projectComponent.getProject().getProperty("team.enterprise.build.ant.bpxwdyn.options");
		if (options!=null) {
			command= command + " "+options;
		}
		log(projectComponent, NLS.bind(Messages.ZOS_BPXWDYN, command),Project.MSG_VERBOSE);
		try
		{
		  String ret = spme.sendReceive(command);
		  try
		  {
			    int rc = Integer.parseInt(ret);
				int lvl = Project.MSG_ERR;
				switch (rc) {
				case 0:
				case X_57080000: // Non-existent datasets return non-0 rc code
				case X_02100000: // Dataset doesn't exist
				case X_17080002: // partially allocated, can reset to CATLG disp
					break;
				// Allow this exception if we're processing a 'free' command for this specific rc
				case 70778880:
					if (command.toLowerCase(Locale.US).trim().startsWith(FREE))
						lvl = Project.MSG_DEBUG;
				default:
					log(projectComponent, NLS.bind(Messages.ERROR_IN_BPXWDYN, command, rc), lvl);
					break;
				}
				switch (rc) {
				case 0: // rc 0, success
				case 56: // rc 56, DSN NOT FOUND
					break;
					// Allow this exception if we're processing a 'free' command for this specific rc
				case 70778880:
					if (command.toLowerCase(Locale.US).trim().startsWith(FREE))
						break;
				default:
					// Create an RcException so that we have a consistent exception for interpreting
					// the rc from bpxwdyn
					throw new RcException( "", rc);
				}
		  }
		  catch(NumberFormatException nfe)
		  {
			  log(projectComponent, NLS.bind(Messages.ERROR_IN_BPXWDYN, command, ret), Project.MSG_ERR);
		  }
		}
		catch(IOException ioe)
		{
			log(projectComponent, "BPXWDYN IOException " + ioe.getMessage(), Project.MSG_ERR);
		}
	}

	/**
	 * Routes through bpxwdyn so the free-specific handling of rc 70778880 applies, e.g. dd
	 * "SYSUT1" sends "free dd(SYSUT1)".
	 */
	public static void free(Task task, String dd, SubProcessMacroExec spme) throws ZFileException, RcException {
		bpxwdyn(task, String.format("free dd(%s)", dd), spme); //$NON-NLS-1$
	}

	private static boolean ddExists(ProjectComponent projectComponent, String dd) throws ZFileException {
		if (!IS_Z_OS) {
			return false;
		}

		boolean b = ZFile.ddExists(dd);
		log(projectComponent, NLS.bind(Messages.ZOS_DD_EXISTS, dd, b), Project.MSG_DEBUG);
		return b;
	}

	/**
	 * The reply to "ddExists:NAME" counts as true only when it equals "true" ignoring case; a null
	 * reply or an IOException gives false rather than an exception.
	 */
	private static boolean ddExists(ProjectComponent projectComponent, String dd, SubProcessMacroExec spme) throws ZFileException {
		if (!IS_Z_OS) {
			return false;
		}
		
		if (spme == null) {
			return ddExists(projectComponent,dd);
		}
		
		boolean b = false;
		try
		{
			String ret = spme.sendReceive("ddExists:"+dd);
			if (ret == null) {
			  log(projectComponent, "ERROR on ddExists " + dd, Project.MSG_DEBUG);
			  b=false;
			}
			else
			{
			  b = ret.equalsIgnoreCase("true");
			}
		}
		catch(IOException ioe)
		{
			b = false;
		}
		log(projectComponent, NLS.bind(Messages.ZOS_DD_EXISTS, dd, b), Project.MSG_DEBUG);
		return b;
	}
	/**
	 * Wraps the name in apostrophes unless it starts with "&&": "MY.DS" becomes "'MY.DS'", while
	 * "&&TEMP" and null come back unchanged.
	 */
	static String buildSingleQuotedDsName(String dsname) {
		if (dsname != null && !dsname.startsWith(TWO_AMPERSANDS)) {
			return APOSTROPHE + dsname + APOSTROPHE;
		} else {
			return dsname;
		}
	}
	
	public static boolean datasetExists(ProjectComponent projectComponent, String dsname) throws ZosException{
		//default to not use the cache
		return datasetExists(projectComponent, dsname, false);
	}
	public static boolean datasetExists(ProjectComponent projectComponent, String dsname, boolean useCache) throws ZosException{
		return datasetExists(projectComponent, dsname, false, false);
	}
	/**
	 * Cache reads happen under the read lock, and a hit returns before any z/OS access. A true
	 * result is cached whenever useCache is set, and a false result only when useNonExistCache is
	 * also set. Two threads missing the cache at once may both run the check, and adding the same
	 * name to a HashSet twice is harmless.
	 */
	public static boolean datasetExists(ProjectComponent projectComponent, String dsname, boolean useCache, boolean useNonExistCache) throws ZosException {
		if (!IS_Z_OS) {
			return false;
		}
		boolean result;
		
		if (useCache){
			knownToExistLock.readLock().lock();
			try{
				//check cache before going to the expensive operation
				if (knownToExist.contains(dsname)){
					result = true;
					return result;
				}
				if (useNonExistCache && knownToNotExist.contains(dsname)){
					result = false;
					return result;
				}
			}finally{
				knownToExistLock.readLock().unlock();
			}
		}
		
		// With performance analysis on, the check runs as an internal DatasetExistsTask bound to
		// the calling Task when there is one; otherwise datasetExists2 runs directly.
		if(InitTask.getInstance() != null && InitTask.getInstance().isPerformanceAnalysisEnabled()) {
			DatasetExistsTask task = new DatasetExistsTask(projectComponent, dsname);
			if (projectComponent instanceof Task){
				task.bindToOwner((Task)projectComponent);
			}
			task.setTaskName("(internal) datasetexiststask"); //$NON-NLS-1$
			task.perform();
			result = task.exists();
		} else {
			//see if ds exists:
			result = datasetExists2(projectComponent, dsname);
		}

		//add to cache
		if (useCache && (result || useNonExistCache)){
			knownToExistLock.writeLock().lock();
			if (result){
				knownToExist.add(dsname);
			}else if (useNonExistCache){
				knownToNotExist.add(dsname);
			}
			knownToExistLock.writeLock().unlock();
		}
			
		return result;
	}

	/**
	 * Existence is judged by whether the data set opens read-only as "//'NAME'". A failed open is
	 * logged at debug level and yields false. Only a ZFileException from close reaches the outer
	 * catch and becomes a ZosException. This method has no z/OS guard of its own.
	 */
	public static boolean datasetExists2(ProjectComponent projectComponent, String dsname) throws ZosException {
		
		boolean isExist = false;
	    String singleQuotedDsName = buildSingleQuotedDsName(dsname);
		try {
			ZFile f = null;
			try {
				f = new ZFile(TWO_SLASHES + singleQuotedDsName, READ_ONLY);
				isExist = true;
			} catch (ZFileException e1) {
				log(projectComponent, e1.getMessage(), Project.MSG_DEBUG);
			} finally {
				// Runs whether or not the open succeeded, so the result is always logged and an
				// opened file is closed.
				log(projectComponent, NLS.bind(Messages.ZOS_DS_EXISTS, singleQuotedDsName, isExist), Project.MSG_DEBUG);
				if (f != null) {
					f.close();
				}
			}
		} catch (ZFileException e) {
			logException(projectComponent, Messages.ZOS_ZFILE_EXCEPTION_THROWN, e);
			throw new ZosException(e);
		}
		return isExist;
	}
	
	/**
	 * Unlike datasetExists, both outcomes are always cached, so a data set created or changed
	 * later in the build keeps its first answer until staticMemoryReset.
	 */
	public static boolean isPDSValid(ProjectComponent projectComponent, String dsname) throws ZosException {
		if (!IS_Z_OS) {
			return false;
		}
		
		knownToBeSequentialLock.readLock().lock();
		try{
			//check cache before going to the expensive operation
			if (knownPDSToBeValid.contains(dsname)){
				return true;
			}
			if (knownPDSToBeSequentialorNonExistent.contains(dsname)){
				return false;
			}
		}finally{
			knownToBeSequentialLock.readLock().unlock();
		}
		
		// Computed outside the read lock; the write lock is taken only to record the result.
		boolean result = isPDSValid2(projectComponent, dsname);
		knownToBeSequentialLock.writeLock().lock();
		if (result){
			knownPDSToBeValid.add(dsname);
		}else{
			knownPDSToBeSequentialorNonExistent.add(dsname);
		}
		knownToBeSequentialLock.writeLock().unlock();
			
		return result;
	}

	/**
	 * Opens the data set the same way as datasetExists2. A failed open gives false. A successful
	 * open gives true unless getDsorg returns 8, in which case the sequential message is logged
	 * and the result is false.
	 */
	public static boolean isPDSValid2(ProjectComponent projectComponent, String dsname) throws ZosException {
		
		boolean isValid = false;
	    String singleQuotedDsName = buildSingleQuotedDsName(dsname);
		try {
			ZFile f = null;
			try {
				f = new ZFile(TWO_SLASHES + singleQuotedDsName, READ_ONLY);
				isValid = true;
				
				if( f.getDsorg() == 8)	//check to make sure it is partitioned
				{
					log(projectComponent, NLS.bind(Messages.ZOS_PDS_SEQUENTIAL, singleQuotedDsName), Project.MSG_DEBUG);
					isValid = false;
				}
			} catch (ZFileException e1) {
				log(projectComponent, e1.getMessage(), Project.MSG_DEBUG);
			} finally {
				log(projectComponent, NLS.bind(Messages.ZOS_PDS_VALID, singleQuotedDsName, isValid), Project.MSG_DEBUG);
				if (f != null) {
					f.close();
				}
			}
		} catch (ZFileException e) {
			logException(projectComponent, Messages.ZOS_ZFILE_EXCEPTION_THROWN, e);
			throw new ZosException(e);
		}
		return isValid;
	}
	

	/**
	 * Turns a ZFileException from the DD check into a ZosException after logging it.
	 */
	public static boolean ddnameExists(ProjectComponent projectComponent, String ddname, SubProcessMacroExec spme) throws ZosException {
		try {
			return ddExists(projectComponent, ddname, spme);
		} catch (ZFileException e) {
			logException(projectComponent, Messages.ZOS_ZFILE_EXCEPTION_THROWN, e);
			throw new ZosException(e);
		}
	}
	
	/**
	 * Same wrapping as the three-argument form, always using the direct ZFile check.
	 */
	public static boolean ddnameExists(ProjectComponent projectComponent, String ddname) throws ZosException {
		try {
			return ddExists(projectComponent, ddname);
		} catch (ZFileException e) {
			logException(projectComponent, Messages.ZOS_ZFILE_EXCEPTION_THROWN, e);
			throw new ZosException(e);
		}
	}

	/**
	 * Without a subprocess, the names come from SystemServices. With one, the reply to
	 * "getDDNames:" is split on "/", so "SYSIN/SYSPRINT" gives [SYSIN, SYSPRINT] and an empty
	 * reply gives an empty list. An IOException falls back to SystemServices.
	 */
	public static List<String> getDDNames(ProjectComponent projectComponent, SubProcessMacroExec spme) {
		if (spme==null)
		{
			SystemServices systemServices = new SystemServices();
			return Arrays.asList(systemServices.getDDNames());
		}
		log(projectComponent, "getDDNames:",Project.MSG_DEBUG);
		List<String> strings = new java.util.ArrayList<String>();
		String ddList;
		try {
			ddList = spme.sendReceive("getDDNames:");
			log(projectComponent, "getDDNames:"+ddList,Project.MSG_ERR);			
		} catch (IOException e) {
			SystemServices systemServices = new SystemServices();
			return Arrays.asList(systemServices.getDDNames());
		}
		StringTokenizer tokenizer = new StringTokenizer(ddList, "/");
		while (tokenizer.hasMoreTokens()) {
			strings.add(tokenizer.nextToken());
        }
		return strings;
	}

	/**
	 * The reply goes through Boolean.parseBoolean, so anything other than "true" ignoring case,
	 * including null, gives false. An IOException is logged and also gives false.
	 */
	public static boolean locateDD(ProjectComponent projectComponent, String ddname, SubProcessMacroExec spme)
	{
		if (spme==null)
		{
			SystemServices systemServices = new SystemServices();
			return systemServices.locateDD(ddname);
		}
		final String cmd = "locateDD:";

		log(projectComponent, Debug.enter(cls, cmd),
		  Project.MSG_DEBUG);
		boolean result = false;
		try
		{
			String ret = spme.sendReceive(cmd+ddname);
			result = Boolean.parseBoolean(ret);
		}
		catch(IOException ioe)
		{
			
		    logException(projectComponent, Messages.ZOS_ZFILE_EXCEPTION_THROWN, ioe);
		}

		log(projectComponent,  Debug.leave(cls, cmd, Boolean.toString(result)),
				Project.MSG_DEBUG);
		return result;
	}
	
	/**
	 * semantically the same as FileFactory.newBufferedOutputStream(dsn) except for a fix here to quote the dsn
	 * 
	 */
	public static OutputStream getOutputStream(String dsname) throws IOException {
		return FileFactory.newBufferedOutputStream(TWO_SLASHES + buildSingleQuotedDsName(dsname));
	}
	
	/**
	 * Removes "//'NAME'", or the unquoted name for "&&" names, and logs and rethrows a failure as
	 * ZosException.
	 */
	public static void removeDataset(ProjectComponent projectComponent, String dsname) throws ZosException {
		try {
			ZFile.remove(TWO_SLASHES + buildSingleQuotedDsName(dsname));
		} catch (ZFileException e) {
			logException(projectComponent, Messages.ZOS_ZFILE_EXCEPTION_THROWN, e);
			throw new ZosException(e);
		}
	}
	
	/**
	 * Sends the unquoted name after "remove:". Any reply other than "0" becomes a ZosException
	 * carrying the reply text.
	 */
	public static void removeDataset(ProjectComponent projectComponent, String dsname, SubProcessMacroExec spme) throws ZosException {
		try {
			String ret = spme.sendReceive("remove:" + dsname);
			
			if (!ret.equals("0"))
			{
				log(projectComponent, Messages.ZOS_ZFILE_EXCEPTION_THROWN + ret, Project.MSG_VERBOSE);
				throw new ZosException(ret);
			}
		} catch (IOException e) {
			logException(projectComponent, Messages.ZOS_ZFILE_EXCEPTION_THROWN, e);
			throw new ZosException(e);
		}
	}
	

	/**
	 * Each line is encoded in the default platform encoding, then cut or padded to lrecl. With
	 * lrecl 80, a 100-byte line keeps its first 80 bytes and a 10-byte line gets 70 pad bytes.
	 * recBuf is reused, and its tail is always overwritten, so no bytes from the previous line
	 * remain.
	 */
	public static ZFile saveLines(Task task, String dsname, List<String> lines) throws Exception {

		ZFile zFileOut;
		String output = TWO_SLASHES + buildSingleQuotedDsName(dsname);
		zFileOut = new ZFile(output, "wb,type=record,recfm=fb,lrecl=80,noseek");//$NON-NLS-1$
		// The record length is taken from the opened file rather than from the mode string.
		int lrecl = zFileOut.getLrecl();
		byte[] b, recBuf = new byte[lrecl];
		for (String line : lines) {
			b = line.getBytes(ZUtil.getDefaultPlatformEncoding());// $NON-NLS-1$
			int len = b.length > lrecl ? lrecl : b.length;
			System.arraycopy(b, 0, recBuf, 0, len);
			for (int i = len; i < lrecl; i++)
				recBuf[i] = (byte) EBCDIC_SPACE;
			zFileOut.write(recBuf, 0, lrecl);
		}// for

		zFileOut.flush();
		// "&&" data sets are flushed but left open, so the returned ZFile must be closed by the
		// caller, for example with close.
		if (!dsname.startsWith(TWO_AMPERSANDS)) {
			zFileOut.close();
		}
		return zFileOut;
	}
	
	public static void close(ZFile file) throws ZFileException {
		file.close();
	}

	/**
	 * With no component, for example when called outside a task, the message goes to standard
	 * output at any level.
	 */
	public static void log(ProjectComponent projectComponent, String s, int msgLevel) {
		if (projectComponent != null) {
			projectComponent.log(s, msgLevel);
		} else {
			System.out.println(s);
		}
	}

	/**
	 * Only Task has a log overload taking a Throwable; other components and null print the message
	 * and the throwable joined by " : ".
	 */
	private static void logException(ProjectComponent projectComponent, String s, Throwable t) {
		if (projectComponent != null && projectComponent instanceof Task) {
			((Task) projectComponent).log(s, t, Project.MSG_ERR);
		} else {
			System.out.println(s + COLON_WITH_SPACES + t);
		}
	}
	
	/**
	 * Reads BUFFER_SIZE chunks until read returns -1 and decodes each chunk with fileEncoding. An
	 * unknown encoding name fails with UnsupportedEncodingException, which is an IOException. The
	 * stream is closed in the finally block even when reading fails.
	 */
	public static String fileToString(File file, String fileEncoding) throws IOException, IllegalArgumentException {

		StringBuffer fileContents = new StringBuffer();
		FileInputStream inputStream = null;
		try {
			// Set the file
			inputStream = new FileInputStream(file);
			// Read into an array of bytes
			byte buffer[] = new byte[BUFFER_SIZE];
			int bytesRead = inputStream.read(buffer);
			while (bytesRead != -1) {
				// Convert the data to a String.
				String bytesToConvert = new String(buffer, 0, bytesRead, fileEncoding);
				fileContents.append(bytesToConvert);
				bytesRead = inputStream.read(buffer);
			}
		} finally {
			if (inputStream != null)
				inputStream.close();
		}
		return fileContents.toString();
	}
	
	/**
	 * Opens the data set in record mode and seeks to the end with whence 2. The position tell then
	 * reports is returned as the count. A failed open, seek, tell or close is logged and rethrown
	 * as ZosException.
	 */
	public static long getRecordCount(ProjectComponent projectComponent, String dsname) throws ZosException {
		long count = 0;
		ZFile f = null;
		try {
			try {
				f = new ZFile(TWO_SLASHES + buildSingleQuotedDsName(dsname), "rb,type=record");//$NON-NLS-1$
				f.seek(0L,2);
				count = f.tell();
			} finally {
				if (f != null) {
					f.close();
				}
			}
		} catch (ZFileException e) {
			logException(projectComponent, Messages.ZOS_ZFILE_EXCEPTION_THROWN, e);
			throw new ZosException(e);
		}		
		return count;
	}


	public static boolean isZOS() {
		return IS_Z_OS;
	}
	
	/**
	 * Installs new sets and locks instead of clearing the old ones.
	 */
	public static void staticMemoryReset() {
		//reset the static caches and the cached ZLANG value
		knownToExist = new HashSet<String>();
		knownToNotExist = new HashSet<String>();
		knownPDSToBeSequentialorNonExistent= new HashSet<String>();
		knownPDSToBeValid= new HashSet<String>();
		knownToExistLock = new ReentrantReadWriteLock();
		knownToBeSequentialLock = new ReentrantReadWriteLock();
		_zLang = null;
	}
	
	/**
	 * Helper to convert member name characters based on the ZLANG variable for the build.
	 * When ZLANG contains 1142 or 277, the national characters are replaced
	 * by @, # and $.
	 *  
	 * @param projectComponent component used for logging
	 * @param memberName the member name to convert
	 * @return the converted member name
	 */
	public static String convertMemberName(ProjectComponent projectComponent ,String memberName)
	{
		// The code page test is a substring match on ZLANG, so any value containing "1142" or
		// "277" turns on the mapping of Ø, Æ and Å to @, # and $, e.g. "ØABC" becomes "@ABC".
		String correctedMemberName = memberName;

		String zLang = getZLang();
		log(projectComponent, "convertMemberName for " + memberName + " zLang = " + zLang , Project.MSG_DEBUG);
		if (zLang != null && zLang.length() > 0 )
		{
			if (zLang.contains("1142") || zLang.contains("277"))
			{
				String convertedMemberName = memberName.replace('\u00d8','@');
				convertedMemberName = convertedMemberName.replace('\u00c6', '#');
				convertedMemberName = convertedMemberName.replace('\u00c5', '$');
				log(projectComponent, "converted Member Name is " + convertedMemberName, Project.MSG_DEBUG);
				correctedMemberName = convertedMemberName;
			}
		}
		
		return correctedMemberName;
	}
		
	/**
	 * Reads the environment variable once per reset. When ZLANG is unset, the cache stays null and
	 * the variable is read again on each call.
	 */
	private static String getZLang()
	{
		if (_zLang == null ) 
		{
			_zLang = System.getenv(ENCODING_ENVIRONMENT_VARIABLE);
		}
		return _zLang;
	}
	
	
}
