/*
 * Simulates IBM i objects on the local disk under SIMULER_AREA/QSYS.LIB: a library is a .LIB
 * directory, a physical file is a .FILE directory inside it, and a member is a .MBR file inside
 * that. Each physical file's CCSID, record length, IGC data and text description are kept as a
 * serialized map in its .attributes file. The sequential writer and the member input stream
 * created here take their record length and charset from that map, so createPhysicalFile must run
 * before member reads and writes. Running commands always fails.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal.test;

import com.ibm.team.enterprise.common.common.utils.LoadTracing;
import com.ibm.team.enterprise.scmee.common.SCMEEFileStorage;
import com.ibm.team.enterprise.scmee.ibmi.IBMiLibraryLocation;
import com.ibm.team.enterprise.scmee.ibmi.internal.IBMiFileInterface;
import com.ibm.team.enterprise.scmee.ibmi.internal.ISequentialFile;
import com.ibm.team.filesystem.client.FileSystemException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SimulatedIBMiFileInterface extends IBMiFileInterface
{

	private static final String ATTRIBUTES_FILE_NAME = ".attributes";
	public static final String CCSID_KEY = "ccsid";
	public static final String RECLEN_KEY = "reclen";
	public static final String IGCDATA_KEY = "igcData";
	public static final String TEXTDESCRIPTION_KEY = "textdescription";
	
	public static int UPDATE_MEMBER_CONTENTS_CALLS = 0;
	
	/**
	 * Starts as the library directory; the constructor narrows it to the physical-file directory
	 * and then to the member file when the location names them.
	 */
	private File file = getLibraryFile();
	
	private File getLibraryFile()
	{
		return new File(new File(SCMEEFileStorage.SIMULER_AREA, "QSYS.LIB"), getActualLibraryName() + ".LIB");
	}
	
	private File getPhysicalFileFile()
	{
		return new File(getLibraryFile(), fullPath.getFilename() + ".FILE");
	}
	
	private File getPhysicalAttributesFile()
	{
		return new File(getPhysicalFileFile(), ATTRIBUTES_FILE_NAME);
	}
	
	/**
	 * Returns a fresh copy of the deserialized map, or null after printing the stack trace if the
	 * attributes file is missing or unreadable.
	 */
	public Map<String,String> getPhysicalFileAttributes()
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(getPhysicalAttributesFile()));
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) in.readObject();
			in.close();
			return new HashMap<String, String>(map);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	private void writePhysicalFileAttributes(String ccsID, String recLen, String igcData, String textDescription) throws IOException
	{
		Map<String, String> map = new HashMap<String, String>(4);
		map.put(CCSID_KEY, ccsID);
		map.put(RECLEN_KEY, recLen);
		map.put(IGCDATA_KEY, igcData);
		map.put(TEXTDESCRIPTION_KEY, textDescription);
		// Overwrites any existing .attributes file; the physical-file directory must already exist
		// or the stream cannot be opened.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getPhysicalAttributesFile()));
		out.writeObject(map);
		out.close();
	}
	
	/**
	 * Example: library A, file B, member C gives QSYS.LIB/A.LIB/B.FILE/C.MBR; with a member but no
	 * file name, the member sits directly under the library directory.
	 */
	public SimulatedIBMiFileInterface(IBMiLibraryLocation location, LoadTracing loadTracing)
	{
		super(location, loadTracing);
		String filename = location.getFilename();
		if (filename != null)
			this.file = getPhysicalFileFile();
		String member = location.getMember();
		
		if (member != null)
			this.file = new File(file, member + ".MBR");
	}
	
	@Override 
	public boolean updateMemberContents(InputStream in, String serverEncoding, boolean isBinary) throws FileSystemException
	{
		UPDATE_MEMBER_CONTENTS_CALLS++;
		return super.updateMemberContents(in, serverEncoding, isBinary);
	}

	public boolean exists() throws FileSystemException
	{
		return file.exists();
	}

	protected boolean libExists() throws FileSystemException
	{
		return getLibraryFile().exists();
	}

	/**
	 * mkdirs returns false when the directory already exists, so callers must check libExists
	 * first or this throws.
	 */
	protected void createContainingLibrary() throws FileSystemException
	{
		File libFile = getLibraryFile();
		boolean success = libFile.mkdirs();
		if (!success)
		{
			throw new FileSystemException("Couldn't create containing library " + libFile.getAbsolutePath());
		}
	}

	public void createPhysicalFile(String ccsID, String recLen, String igcData, String textDescription) throws FileSystemException
	{
		File physicalFileFile = getPhysicalFileFile();
		// mkdir needs the library directory to exist and fails if this physical file already
		// exists; either case throws before any attributes are written.
		boolean success = physicalFileFile.mkdir();
		if (!success)
		{
			throw new FileSystemException("Couldn't create physical file " + physicalFileFile.getAbsolutePath());
		}
		try
		{
			writePhysicalFileAttributes(ccsID, recLen, igcData, textDescription);
		}
		catch (IOException ex)
		{
			throw new FileSystemException(ex);
		}
	}

	public void createMember(String textDescription, String sourceType) throws FileSystemException
	{
		if (!isMember())
		{
			throw new IllegalStateException();
		}
		try
		{
			file.createNewFile();
		}
		catch (IOException ex)
		{
			throw new FileSystemException(ex);
		}
	}

	public void clearMember(String textDescription, String sourceType) throws FileSystemException
	{
		if (!isMember())
		{
			throw new IllegalStateException();
		}
	}

	public void delete() throws FileSystemException
	{
		if (!isMember())
		{
			throw new IllegalStateException("Trying to delete non-member");
		}
		boolean success = file.delete();
		if (!success)
		{
			throw new FileSystemException("Couldn't delete " + file.getAbsolutePath());
		}
	}

	@Override
	protected boolean runCommand(String cmdStr) throws FileSystemException
	{
		throw new FileSystemException("Can't run a command in simulation mode.");
	}

	@Override
	protected ISequentialFile createSequentialFile()
	{
		final Map<String, String> attrs = getPhysicalFileAttributes();
		// Reads the attributes on each call and maps the CCSID string to a Java charset name,
		// which the writer uses to turn record bytes into text.
		return new SimulatedSequentialFile(Integer.parseInt(attrs.get(RECLEN_KEY)), mapLocalEncoding(attrs.get(CCSID_KEY)), file);
	}

	@Override
	public int getCCSID()
	{
		return Integer.parseInt(getPhysicalFileAttributes().get(CCSID_KEY));
	}

	@Override
	protected byte[] stringToByteArray(int ccsID, String str) throws UnsupportedEncodingException
	{
		// The number is turned into a string so mapLocalEncoding can be shared; for example 5035
		// becomes "5035" and then MS932.
		return str.getBytes(mapLocalEncoding(ccsID + ""));
	}

	@Override
	public long getModificationStamp() throws FileSystemException
	{
		return file.lastModified();
	}

	/**
	 * Maps the two codes in the switch to Java charset names and returns any other value
	 * unchanged, so that value must already be a charset name Java accepts.
	 */
	public static String mapLocalEncoding(String origEncoding)
	{
		String result = origEncoding;
		switch (origEncoding)
		{
		case "5035":
			result = "MS932";
			break;
		case "37":
			result = "IBM-037";
		}
		return result;
	}

	@Override
    public InputStream getEncodedContents(final String localEncoding, final String serverEncoding) throws UnsupportedEncodingException
	{
		// localEncoding must hold a numeric CCSID string such as "37", because it is parsed as an
		// int and the stream maps it back to a charset.
		return new SimulatedIBMiMemberInputStream(getActualLibraryName(), fullPath.getFilename(), fullPath.getMember(), Integer.parseInt(localEncoding), 
				serverEncoding, Integer.parseInt(getPhysicalFileAttributes().get(RECLEN_KEY)), file);
	}
	
	public boolean clearAttributesFile()
	{
		return getPhysicalAttributesFile().delete();
	}

	public File getJavaFile()
    {
	   return file;
    }
}
