/*
 * Presents an IBM i library location as file storage: physical files act as folders and their
 * members act as files. Every operation delegates to one IBMiFileInterface built in the
 * constructor, which is simulated when SCMEEStorageManager.SIMULATION_ENABLED is set and real
 * otherwise. Creating a folder fills in defaults from IPhysicalFileInfo and creates the library
 * first if it is missing. Creating a file creates or clears the member and then streams the
 * content through updateMemberContents. Content reads turn AS400SecurityException and IOException
 * into ContentRetrievalFailure carrying the local path.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

import com.ibm.as400.access.AS400SecurityException;
import com.ibm.team.enterprise.common.common.utils.LoadTracing;
import com.ibm.team.enterprise.scmee.common.SCMEEFileStorage;
import com.ibm.team.enterprise.scmee.common.SCMEEStorageManager;
import com.ibm.team.enterprise.scmee.ibmi.IBMiLibraryLocation;
import com.ibm.team.enterprise.scmee.ibmi.internal.messages.Messages;
import com.ibm.team.enterprise.scmee.ibmi.internal.test.SimulatedIBMiFileInterface;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileStorage;
import com.ibm.team.filesystem.client.internal.FileStorageWrapper;
import com.ibm.team.filesystem.client.internal.IFileOptions;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.exceptions.ContentRetrievalFailure;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings({ "restriction" })
public class IBMiFileStorage extends SCMEEFileStorage
{
	// Single handle that every method below delegates to; it is assigned once in the constructor.
	protected final IBMiFileInterface file;

	public IBMiFileStorage(IFileStorage underlyingStorage, LoadTracing loadTracing)
	{
		super(underlyingStorage);
		// The storage works only when the shareable's full path adapts to an IBMiLibraryLocation;
		// otherwise the constructor throws IllegalArgumentException with no message.
		final IBMiLibraryLocation location = (IBMiLibraryLocation) underlyingStorage.getShareable()
				.getFullPath().getAdapter(IBMiLibraryLocation.class);
		if (location == null)
		{
			throw new IllegalArgumentException();
		}
		// Check for test simulation
		if (SCMEEStorageManager.SIMULATION_ENABLED)
		{
			this.file = new SimulatedIBMiFileInterface(location, loadTracing);
		}
		else
		{
			this.file = new IBMiFileInterface(location, loadTracing);
		}
	}

	@Override
	public void create(boolean createParentPaths, Object additionalInfo, IProgressMonitor monitor) throws FileSystemException
	{
		// The folder form requires IPhysicalFileInfo as additionalInfo; any other object,
		// including null, is rejected because instanceof is false for null.
		if (!(additionalInfo instanceof IPhysicalFileInfo))
		{
			throw new IllegalArgumentException();
		}
		final IPhysicalFileInfo info = (IPhysicalFileInfo) additionalInfo;
		// The library is created before the physical file because the physical file is created
		// inside it.
		if (!file.libExists())
		{
			file.createContainingLibrary();
		}
		String ccsID = info.getCCSID();
		String recLen = info.getRecordLength();
		String textDescription = info.getTextDescription();
		String igcDataPropValue = info.getIGCData();

		// A null or empty CCSID becomes *JOB and a null or empty record length becomes 112; a null
		// description becomes an empty string.
		if (ccsID == null || ccsID.length() == 0)
		{
			ccsID = "*JOB"; //$NON-NLS-1$
		}
		if (recLen == null || recLen.length() == 0)
		{
			recLen = "112"; //$NON-NLS-1$
		}
		if (textDescription == null || textDescription.length() == 0)
		{
			textDescription = ""; //$NON-NLS-1$
		}
		// Boolean.valueOf is true only for "true" in any letter case, so null, empty or any other
		// text gives *NO.
		String igcData = Boolean.valueOf(igcDataPropValue).booleanValue() ? "*YES" : "*NO"; //$NON-NLS-1$ //$NON-NLS-2$

		file.createPhysicalFile(ccsID, recLen, igcData, textDescription);
	}

	@Override
	public void create(IFileOptions fileOptions, InputStream in, IProgressMonitor monitor) throws FileSystemException
	{
		final Map<String, String> props = fileOptions.getProperties();
		final String textDescription = IBMiUtilities.massageTextDescription(props
				.get(IBMiSCMConstants.KEY_TEXT_DESCRIPTION.toString()));
		// A missing or empty source type becomes *NONE before it is passed to the member call.
		String sourceType = props.get("com.ibm.team.enterprise.scmee.ibmi.sourcetype"); //$NON-NLS-1$
		if (sourceType == null || sourceType.length() == 0)
		{
			sourceType = "*NONE"; //$NON-NLS-1$
		}
		// An existing member is cleared rather than recreated, so this create overwrites it; both
		// calls apply the description and source type.
		if (file.exists())
		{
			file.clearMember(textDescription, sourceType);
		}
		else
		{
			file.createMember(textDescription, sourceType);
		}
		// Content counts as binary exactly when the line delimiter is LINE_DELIMITER_NONE, and
		// that flag is passed on as isBinary.
		updateMemberContents(in,
				fileOptions.getCharacterEncoding(),
				fileOptions.getLineDelimiter().equals(FileLineDelimiter.LINE_DELIMITER_NONE));
	}

	@Override
	public void delete(IProgressMonitor monitor) throws FileSystemException
	{
		// Only members are deleted; a physical file or a missing object is left alone and no error
		// is raised.
		if (file.isMember() && file.exists())
		{
			file.delete();
		}
	}

	@Override
	public String getActualName()
	{
		return file.getName();
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class toClass)
	{
		// isAssignableFrom matches IBMiFileInterface and each of its supertypes, so a request for
		// Object also returns the file; any other class gives null.
		if (toClass.isAssignableFrom(IBMiFileInterface.class))
		{
			return file;
		}
		return null;
	}

	@Override
	public long getModificationStamp() throws FileSystemException
	{
		final long timestamp = file.getModificationStamp();
		// A zero stamp from the interface is reported as -1, so callers never see 0.
		return timestamp == 0 ? -1 : timestamp;
	}

	@Override
	public void move(FileStorage fstorage, IProgressMonitor monitor) throws FileSystemException
	{
		// The target must be another IBMiFileStorage, or the cast throws ClassCastException; the
		// rename goes to the target's file handle.
		file.rename(((IBMiFileStorage) fstorage).file);
	}

	@Override
	public void resolveChildStorage(FileStorageWrapper wrapper, String name, ResourceType type)
	{
		// The name and type are not used; the child's location comes from the wrapper's own path
		// in the constructor, and it shares this storage's load tracing.
		wrapper.setUnderlyingStorage(new IBMiFileStorage(wrapper, file.loadTracing));
	}

	@Override
	public boolean storageExists(IProgressMonitor monitor) throws FileSystemException
	{
		return file.exists();
	}

	@Override
	public boolean isFile(IProgressMonitor progress) throws FileSystemException
	{
		return file.isMember();
	}

	@Override
	public boolean isFolder(IProgressMonitor progress) throws FileSystemException
	{
		return file.isPhysicalFile();
	}

	@Override
	protected InputStream transmitBinaryContents() throws ContentRetrievalFailure
	{
		// Transmitting a binary member is not supported by the IBMI storage
		// impl.
		return null;
	}

	@Override
	protected InputStream getBinaryContents() throws ContentRetrievalFailure
	{
		try
		{
			return file.getBinaryContents();
		}
		catch (AS400SecurityException e)
		{
			throw new ContentRetrievalFailure(NLS.bind(Messages.IBMiFileStorage_0,
					getLocalPath().toString(), new Object[] { e.getMessage() }), getLocalPath(), e);
		}
		catch (IOException e)
		{
			throw new ContentRetrievalFailure(NLS.bind(Messages.IBMiFileStorage_1,
					getLocalPath().toString(), new Object[] { e.getMessage() }), getLocalPath(), e);
		}
	}

	@Override
	protected InputStream getEncodedContents(String localEncoding, String serverEncoding)
			throws UnsupportedEncodingException, ContentRetrievalFailure
	{
		try
		{
			return file.getEncodedContents(localEncoding, serverEncoding);
		}
		catch (AS400SecurityException e)
		{
			throw new ContentRetrievalFailure(NLS.bind(Messages.IBMiFileStorage_2,
					getLocalPath().toString(), new Object[] { e.getMessage() }), getLocalPath(), e);
		}
		catch (IOException e)
		{
			throw new ContentRetrievalFailure(NLS.bind(Messages.IBMiFileStorage_3,
					getLocalPath().toString(), new Object[] { e.getMessage() }), getLocalPath(), e);
		}
	}

	@Override
	protected String retrieveLocalEncoding(IFileOptions fileOptions)
	{
		// The member's numeric CCSID is returned as text, for example 37 becomes "37"; fileOptions
		// is not consulted.
		return "" + file.getCCSID(); //$NON-NLS-1$
	}

	@Override
	protected boolean updateSpecialContents(InputStream in)
			throws FileSystemException
	{	
		return false;
	}

	@Override
	protected boolean updateMemberContents(InputStream inputStream,
			String serverEncoding, boolean isBinary)
			throws FileSystemException
	{
		return file.updateMemberContents(inputStream, serverEncoding, isBinary);
	}

	@Override
	public final void setLocalTimeStamp(long timeStamp, IProgressMonitor progress) throws FileSystemException
	{
		// Member timestamps are not set by this storage.
	}

	@Override
	protected boolean updateContents(InputStream in, IFileOptions fileOptions,
			String localCodePage)
			throws FileSystemException
	{
		// Do not attempt to clear the contents of the member if it does not exist.
		if (file.exists())
		{
			final Map<String, String> props = fileOptions.getProperties();
			final String textDescription = IBMiUtilities.massageTextDescription(props
					.get(IBMiSCMConstants.KEY_TEXT_DESCRIPTION.toString()));
			String sourceType = props.get("com.ibm.team.enterprise.scmee.ibmi.sourcetype"); //$NON-NLS-1$
			if (sourceType == null || sourceType.length() == 0)
			{
				sourceType = "*NONE"; //$NON-NLS-1$
			}

			file.clearMember(textDescription, sourceType);
		}
		// The content write runs even when the member did not exist; only the clear step depends
		// on existence.
		return updateMemberContents(in, fileOptions.getCharacterEncoding(),
				fileOptions.getLineDelimiter().equals(FileLineDelimiter.LINE_DELIMITER_NONE));
	}

	@Override
	public ResourceType getResourceType(IProgressMonitor progress)
			throws FileSystemException
	{
		// A member maps to FILE and any other existing object to FOLDER; null means nothing exists
		// at this location.
		if (file.exists())
		{
			if (file.isMember())
			{
				return ResourceType.FILE;
			}
			return ResourceType.FOLDER;
		}
		return null;
	}

	/**
	 * The size of a member is not reported; this avoids the expensive query
	 * to read the record count of a member.
	 */
	public final long getSize(IProgressMonitor progress) throws FileSystemException
	{
		return -1;
	}

	@Override
	protected boolean isSpecialBinaryContent(IFileOptions fileOptions) throws FileSystemException
	{
		// Binary only when the isBinary property is "true" in any letter case; a missing property
		// gives false.
		return Boolean.valueOf((String) fileOptions.getProperties().get("isBinary")); //$NON-NLS-1$
	}
}
