package com.ibm.team.enterprise.build.ui.metadata.core.api;

import com.ibm.team.enterprise.build.ui.metadata.api.AbstractMetadata;
import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;
import com.ibm.team.enterprise.build.ui.metadata.api.IValidator;
import com.ibm.team.enterprise.build.ui.metadata.nls.Messages;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * This class represents the key value pair based metadata. There can be meta
 * information at the file and container levels. These are represented by
 * Metadata instances. Each container's metadata is stored in a reserved
 * container. This is in order to store metadata for containers which may be
 * dynamic.
 */
public class Metadata extends AbstractMetadata {

	private IShareable sourceShareable;
	private File sourceFile;
	private boolean isFolderMetadata;
	private File metadataFile;
	// Kept so that the stream may be closed
	private FileInputStream metadataFileStream;

	/**
	 * Used only by the file-based path. It stays null when the instance is versionable.
	 */
	private Properties properties = null;

	private final static String BUILD_DIR = "buildDir"; //$NON-NLS-1$
	
	private final static String SOURCE_DIR = "sourceDir"; //$NON-NLS-1$
	
	private final static String OUTPUT_DIR = "outputDir"; //$NON-NLS-1$
	
	/*
	 * Flag stored to indicate this version of metadata can utilize properties as defined by
	 * RTC versionable properties or the properties defined in an earlier version.
	 */
	protected boolean isVersionable = false;


	/**
	 * Stays null when the resource cannot be resolved or adapted to IShareable. getProperty then
	 * returns null.
	 */
	private IMetadataProperties versionableProperties = null;


	public IMetadataProperties getVersionableProperties() {
		return versionableProperties;
	}

	/**
	 * Every public constructor chains here, so isVersionable is settled before an init method is
	 * chosen.
	 */
	private Metadata(){
		// This constructor will determine the version functionality and set accordingly in isVersionable
		// basically a single point of coding to indicate which metadata to use
		isVersionableMetadataCompliant();
	}

	/**
	 * Constructor
	 * 
	 * @param sourceFile
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws FileSystemException
	 */
	public Metadata(File sourceFile) throws FileNotFoundException, IOException, FileSystemException {

		this();
		this.sourceFile = sourceFile;
		// isVersionableMetadataCompliant always sets isVersionable to true, so init30 is the path
		// taken. metadataFile then stays null.
		if (isVersionable) {
			init30(sourceFile);
		} else {
			init(sourceFile);
		}
	}


	/**
	 * Constructor for indicating whether the source is a folder.
	 * Differs in the manner in which the metadata files are stored.
	 * 
	 * @param sourceFile
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws FileSystemException 
	 */
	public Metadata(File sourceFile, boolean isFolder) throws FileNotFoundException, IOException, FileSystemException {

		this();
		this.sourceFile = sourceFile;
		this.isFolderMetadata = isFolder; 
		if (isVersionable) {
			init30(sourceFile);
		} else {
			init(sourceFile);
		}
	}

	/**
	 * Constructor when adapter is available.
	 * @param shareable
	 * @throws FileSystemException
	 */
	public Metadata(IShareable shareable) throws FileSystemException {
		this();
		init30(shareable);
	}

	/**
	 * Constructor for a resource location.
	 * @param resourceURI
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws FileSystemException
	 */
	public Metadata(URI resourceURI, boolean isFolder) throws FileNotFoundException, IOException, FileSystemException {

		this();
		this.isFolderMetadata = isFolder;
		init30(resourceURI);
	}
	
	/**
	 * Constructor for a {@link IProject}
	 * 
	 * @param project
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws FileSystemException
	 */
	public Metadata(IProject project) throws FileNotFoundException, IOException, FileSystemException {

		this();
		// If isVersionable were false, a project instance would be left with no properties source
		// at all.
		if (isVersionable) {
			init30(project);
		}
	}
	
	/**
	 * Flags intent regarding desired metadata functionality.  Versionable properties are
	 * always used.
	 */
	private void isVersionableMetadataCompliant() {
		isVersionable = true;
	}

	/**
	 * Initialize the Metadata.
	 * 
	 * @param sourceFile
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void init(File sourceFile) throws FileNotFoundException, IOException {
		
		// Starts empty and stays empty when no metadata file can be located.
		properties = new Properties();
		metadataFile = getMetadataFile(sourceFile);
		if(metadataFile!=null) {
			metadataFileStream = new FileInputStream(metadataFile);
			DataInputStream dataIn = new DataInputStream(metadataFileStream);
			// The whole file is read into memory and both streams are closed before parsing.
			byte[] bytes = new byte[(int)metadataFile.length()];
			dataIn.readFully(bytes);
			dataIn.close();
			metadataFileStream.close();
			ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
			properties.load(bytesIn);
			bytesIn.close();
		}
	}

	/**
	 * Initialize the Metadata as versionable source
	 * 
	 * @param shareable
	 * @throws FileSystemException
	 */
	private void init30(IShareable shareable) throws FileSystemException {
		
		sourceShareable = shareable;
		if(sourceShareable!=null) {
			// A null shareable only prints a message, leaving versionableProperties null.
			versionableProperties = sourceShareable.getMetadataProperties(new NullProgressMonitor());
		} else {
			System.err.println(Messages.Metadata_CANNOT_ADAPT);
		}
	}

	/**
	 * Initialize the Metadata as versionable source, resolving the file to a workspace resource.
	 * 
	 * @param sourceFile
	 * @throws FileSystemException
	 */
	private void init30(File sourceFile) throws FileSystemException {	
		IResource eclipseResource = null;
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// The file system path is mapped to a workspace resource. A path outside the workspace
		// yields null and only a message.
		IPath sourceFilePath = new Path(sourceFile.getPath());
		if (isFolderMetadata) {
			eclipseResource = root.getContainerForLocation(sourceFilePath);
		} else {
			eclipseResource = root.getFileForLocation(sourceFilePath);
		}
		if(eclipseResource!=null) {
			sourceShareable = (IShareable) eclipseResource.getAdapter(IShareable.class);
			if(sourceShareable!=null) {
				versionableProperties = sourceShareable.getMetadataProperties(new NullProgressMonitor());
			} else {
				System.err.println(Messages.Metadata_CANNOT_ADAPT);
			}
		} else {
			System.err.print(NLS.bind(Messages.Metadata_CANNOT_RESOLVE, sourceFilePath.toOSString()));
		}
	}

	private void init30(IProject project) throws FileSystemException {
		if (project!= null) {
			sourceShareable = (IShareable) project.getAdapter(IShareable.class);
			if(sourceShareable!=null) {
				versionableProperties = sourceShareable.getMetadataProperties(new NullProgressMonitor());
			} else {
				System.err.println(Messages.Metadata_CANNOT_ADAPT);
			}
		} else {
			System.err.print("null project"); //$NON-NLS-1$
		}
	}

	private void init30(URI resourceURI) throws FileSystemException {
		IResource eclipseResource = null;
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		if (isFolderMetadata) {
			IContainer[] containers = root.findContainersForLocationURI(resourceURI);
			// One location can map to several workspace resources, for example through linked
			// folders. Only the first one is used.
			eclipseResource = containers.length > 0 ? containers[0] : null; // Use the first resource found
		} else {
			IFile[] files = root.findFilesForLocationURI(resourceURI);
			eclipseResource = files.length > 0 ? files[0] : null; // Use the first resource found
		}
		if(eclipseResource!=null) {
			sourceShareable = (IShareable) eclipseResource.getAdapter(IShareable.class);
			if(sourceShareable!=null) {
				versionableProperties = sourceShareable.getMetadataProperties(new NullProgressMonitor());
			} else {
				System.err.println(Messages.Metadata_CANNOT_ADAPT);
			}
		} else {
			System.err.print(NLS.bind(Messages.Metadata_CANNOT_RESOLVE, resourceURI.toString()));
		}
	}
	/**
	 * Find the metadata file for a given source.
	 * 
	 * <br><br> 
	 * 
	 * 1. Build the relative path of the metadata file by walking up the hierarchy
	 * until a folder called {@value #SOURCE_DIR} or {@value #OUTPUT_DIR} is found.
	 * For folder metadata, a root named {@value #BUILD_DIR} is stepped over.
	 * 
	 * 2. Place the relative path under the {@value #BUILD_DIR} folder of the root found.
	 * Folder metadata is stored in a file named <code>.properties</code> inside the
	 * mirrored folder; file metadata gets the file name with a <code>.properties</code> suffix.
	 * 
	 * 3. Create the parent folders and the file, if they do not already exist, and return
	 * this file's reference. If no root could be found, return null.
	 * 
	 * @param sourceFile
	 * @return the metadata file, or null
	 * @throws IOException
	 */
	private File getMetadataFile(File sourceFile) throws FileNotFoundException, IOException {
		// Worked example for file metadata: /ws/proj/sourceDir/a/b.cbl becomes
		// /ws/proj/buildDir/sourceDir/a/b.cbl.properties. For folder metadata,
		// /ws/proj/sourceDir/a becomes /ws/proj/buildDir/sourceDir/a/.properties.
		File projectRoot = null;
		File metadataFile = null;

		// Initialize the metadata path to something meaningful for the metadata type
		String metadataDirectoryPath;
		if (isFolderMetadata) {
			metadataDirectoryPath = new String(".properties"); //$NON-NLS-1$
		} else {
			metadataDirectoryPath = new String(sourceFile.getName() + ".properties"); //$NON-NLS-1$
		}

		try {
			File parentFile;
			if (isFolderMetadata) {
				// if the selected full path to the source not a file but a folder, initialize runway as such
				parentFile = sourceFile;
			} else {
				parentFile = sourceFile.getParentFile();
			}
			String parentFileName = ""; //$NON-NLS-1$
			// Each pass prepends the current folder name before testing it, so the matched
			// sourceDir or outputDir name becomes part of the relative path. Name matching ignores
			// case.
			do {
				if (parentFile != null) {
					parentFileName = parentFile.getName();
					metadataDirectoryPath = parentFileName + File.separator + metadataDirectoryPath;
					parentFile = parentFile.getParentFile();
				}
			} while (parentFile != null &&
					!parentFileName.equalsIgnoreCase(SOURCE_DIR) &&
					!parentFileName.equalsIgnoreCase(OUTPUT_DIR));
			// If no ancestor matched, the loop runs until parentFile is null, leaving projectRoot
			// null.
			projectRoot = parentFile;
			// When a folder already inside buildDir is given, its root is stepped up one level so
			// it maps onto itself. For example, /ws/proj/buildDir/sourceDir/a resolves to
			// /ws/proj/buildDir/sourceDir/a/.properties. If projectRoot is null here, getName
			// throws the NullPointerException caught below.
			if (isFolderMetadata && projectRoot.getName().equalsIgnoreCase(BUILD_DIR)) {
				projectRoot = projectRoot.getParentFile();
			}
		} catch (NullPointerException e){ //catches an incoming Folder or invalid File
			File parentFile = null;
			
		}
		if(projectRoot!=null) {
			File metadataParentFile = null;
			metadataDirectoryPath = projectRoot.getPath() + File.separator + BUILD_DIR + File.separator + metadataDirectoryPath;

			//Once relative paths and metadata file targetName are resolved create file and return
			metadataFile = new File(metadataDirectoryPath);
			metadataParentFile = metadataFile.getParentFile();
			if(metadataParentFile!=null && !metadataParentFile.exists()) {
				metadataParentFile.mkdirs();
			}
			// Creates an empty file only if none exists. Even reading metadata therefore leaves
			// the directories and the file on disk.
			metadataFile.createNewFile();
		}
		return metadataFile;
	}
	
	/**
	 *  See {@link IMetadata#getDefaultProperty(String)}
	 */
	public String getDefaultProperty(String metadataKey) {
		// The default values get their metadata set as the local build definition default value
		return getProperty(metadataKey);
	}

	/**
	 * See {@link IMetadata#getDefaultProperties(String)}
	 */
	public List<String> getDefaultProperties(String metadataKey) {
		String rawString = getDefaultProperty(metadataKey);
		if(rawString==null) {
			return null;
		}
		// Splits on commas and the whitespace around them. "a , b,c" gives [a, b, c]. Whitespace
		// at the very start or end is kept, trailing empty items are dropped, and an empty string
		// gives one empty item. The list from Arrays.asList has a fixed size.
		String[] splitStrings = rawString.split("[ \t\r\n]*,[ \t\r\n]*"); //$NON-NLS-1$
		List<String> stringList = Arrays.asList(splitStrings);
		return stringList;
	}
	
	/**
	 *  See {@link IMetadata#getProperty(String)}
	 */
	public String getProperty(String metadataKey) {
		// When versionable, only the current versionable properties are consulted. The properties
		// field is ignored.
		if (isVersionable) {
			if(versionableProperties != null) {
				Map<String,String> propertyMap = versionableProperties.getCurrentProperties();
				return propertyMap != null ? propertyMap.get(metadataKey) : null;
			}
			return null;
		}
		return properties != null ? properties.getProperty(metadataKey) : null;
	}
	
	/**
	 * See {@link IMetadata#getProperties(String)}
	 */
	public List<String> getProperties(String metadataKey) {
		String rawString = getProperty(metadataKey);
		List<String> stringList = null;
		if(rawString!=null) {
			String[] splitStrings = rawString.split("[ \t\r\n]*,[ \t\r\n]*"); //$NON-NLS-1$
			stringList = Arrays.asList(splitStrings);
		}
		return stringList;
	}
	
	/**
	 * See {@link IMetadata#getAllProperties()}
	 */
	public Properties getAllProperties() {
	
		// metadataFile is set only by init, so versionable instances get null here.
		Properties returnProperties = null;
		
		// Only need to grab the super properties and combine if this metadata is
		// for a file, and not a folder (i.e. container).  Otherwise, you can grab
		// all the metadata in one pass.
		
		if(metadataFile!=null) {
			
			returnProperties = new Properties();
			
			// The parent folder's properties go in first and the file's own entries are loaded
			// over them, so file values win for the same key. Only one level is merged, because
			// folder metadata skips this step. A file directly under sourceDir or outputDir has no
			// folder metadata merged.
			if (!(isFolderMetadata) && metadataFile.exists()) {
				
				// Check to see if the parent is top of the tree (i.e. is equal to sourceDir or outputDir)
				File parentFile = metadataFile.getParentFile();
				String parentFileName = parentFile!=null ? parentFile.getName() : new String(""); //$NON-NLS-1$
				if(!parentFileName.equalsIgnoreCase(SOURCE_DIR) && !parentFileName.equalsIgnoreCase(OUTPUT_DIR)){
					IMetadata parentMetadata = MetadataFactory.getInstance().getContainerMetadata(parentFile);
					Properties parentProperties = parentMetadata.getAllProperties();
					
					// Use putAll function to combine parent with this metadata
					returnProperties.putAll(parentProperties);
				}
				
			}

			if(metadataFile.exists() && metadataFile.canRead()) {
		
				FileInputStream fileMetadata = null;
				try {
	
					fileMetadata = new FileInputStream(metadataFile);
	
					// Load this metadata on top of the parent's
					returnProperties.load(fileMetadata);
	
					// Close the stream
					fileMetadata.close();

				} catch (FileNotFoundException e) {
					// Ignored; the properties read so far are returned
				} catch (IOException e) {
					// Ignored; the properties read so far are returned
				}
			}	
		}
		return returnProperties;
	}
	
	/* 
	 * Individual method for setting a single metadata.  Note, do not use this method if you have more than one to set.  Use the
	 * method defined on the interface IMetadata setProperties(Properties)
	 */
	protected void setClientProperty(String metadataKey, String metadataValue) {
		// metadataValue must not be null. The blank check calls equalsIgnoreCase on it, whatever
		// allowBlank is.
		if (isVersionable) {
			try {
				IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(
					new ChangePropertiesDilemmaHandler());

				// versionableProperties must already have been resolved by an init30 call.
				Map<String,String> propertyMap = versionableProperties.getCurrentProperties();

				// make our own Map instance, so that we don't inadvertently change the Map of properties that
				// happens to be returned.
				Map<String,String> newPropertyMap = new HashMap<String,String>();

				newPropertyMap.putAll(propertyMap);
				if (!allowBlank && ( metadataValue.equalsIgnoreCase("") )) { //$NON-NLS-1$
					// You don't want an empty String, remove the prop
					newPropertyMap.remove(metadataKey);
				} else {
					// a non empty String is ok
					newPropertyMap.put(metadataKey, metadataValue);
				}

				// The whole map is sent back, so the stored set becomes exactly newPropertyMap. A
				// TeamRepositoryException is only printed, and the status already returned by
				// setProperty still reports success.
				operation.setProperties(sourceShareable,newPropertyMap);
				operation.run(new NullProgressMonitor());
			} catch (TeamRepositoryException e) {
				// Errors are only sent to std.err
				e.printStackTrace();
			}
		} else {

			// Use properties defined by earlier version

			// So long as allowBlank is false, or the value is not an empty string, set.
			// If allowBlank is true, then the value passed in must not be null.
			if(!allowBlank && (metadataValue.equalsIgnoreCase(""))) { //$NON-NLS-1$
				properties.remove(metadataKey);
			} else {
				properties.setProperty(metadataKey, metadataValue);
			}
			FileOutputStream fileOutputStream = null;
			if(metadataFile!=null && metadataFile.exists() && metadataFile.canWrite()) {
				
				try {
					// Not protected by a lock; a concurrent writer may be overwritten
					ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
					// The file is serialized into memory first, so it is opened, and so truncated,
					// only after store has succeeded.
					properties.store(byteOut, null);
					byteOut.close();
					fileOutputStream = new FileOutputStream(metadataFile);
					fileOutputStream.write(byteOut.toByteArray());
					fileOutputStream.close();
				} catch (FileNotFoundException e) {
					// Ignored; the metadata file is left unchanged
				} catch (IOException e) {
					// Ignored; the metadata file is left unchanged
				}
			}
		}
	}

	/**
	 * This is the actual work method for setting the metadata.
	 * 
	 * @param propertyMap
	 * @return the aggregated validation status
	 */
	protected IStatus setClientProperties(Properties propertyMap) {

		ArrayList<IStatus> aggregateStatus = new ArrayList<IStatus>();

		// propertyMap must not be null, because both branches read its keys. Keys and values must
		// be Strings, since both are cast to String.
		if(! isVersionable || propertyMap == null){

			// Validate and set each individual property yielded by the new Properties object
			Enumeration<Object> keyEnum = propertyMap.keys();
			
			while (keyEnum.hasMoreElements()) {
				Object nextKey = keyEnum.nextElement();
				Object nextValue = propertyMap.get(nextKey);

				if(nextKey != null) {
					nextValue = propertyMap.get(nextKey);

					IValidator metadataValidator = getValidator((String)nextKey);
					IStatus status = metadataValidator.validate((String)nextValue);
					if(status.getCode() != IStatus.ERROR) {
						// Non-versionable properties are written to the file system below

						if(!allowBlank && nextValue.toString().equalsIgnoreCase("")){ //$NON-NLS-1$
							// You don't want an empty String, remove the prop
							properties.remove(nextKey);
						} else {
							// a non empty String is ok
							properties.setProperty((String)nextKey, (String)nextValue);
						}
						// Accepted entries keep the validator's status, warnings included.
						aggregateStatus.add(status);
					} else {
						// Validation returned a status of ERROR
						aggregateStatus.add(new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", Status.OK, Messages.AbstractMetadata_NO_VALIDATOR, null)); //$NON-NLS-1$
						continue;
					}
				}
			}
			FileOutputStream fileOutputStream = null;
			if(metadataFile!=null && metadataFile.exists() && metadataFile.canWrite()) {
		
				try {
					// Not protected by a lock; a concurrent writer may be overwritten
					ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
					properties.store(byteOut, null);
					byteOut.close();
					fileOutputStream = new FileOutputStream(metadataFile);
					fileOutputStream.write(byteOut.toByteArray());
					fileOutputStream.close();
				} catch (FileNotFoundException e) {
					// Ignored; the metadata file is left unchanged
				} catch (IOException e) {
					// Ignored; the metadata file is left unchanged
				}
			}
		} else {


			// Use versionable properties

			try {
				Enumeration<Object> keyEnum = propertyMap.keys();
				IChangePropertiesOperation operation;
				operation = 
					IOperationFactory.instance.getChangePropertiesOperation(
							new ChangePropertiesDilemmaHandler());
				Map<String,String> propertyValues = versionableProperties.getCurrentProperties();
				Map<String,String> newPropertyMap = new HashMap<String,String>();
				newPropertyMap.putAll(propertyValues);

				while (keyEnum.hasMoreElements()) {
					Object nextKey = keyEnum.nextElement();
					if(nextKey != null) {
						Object nextValue = propertyMap.get(nextKey);

						IValidator metadataValidator = getValidator((String)nextKey);
						IStatus status = metadataValidator.validate((String)nextValue);
						if(status.getCode() != IStatus.ERROR) {
							if(!allowBlank && ((String)nextValue).equalsIgnoreCase("")){ //$NON-NLS-1$
								// You don't want an empty String, remove the prop
								newPropertyMap.remove(nextKey);
							} else {
								// a non empty String is ok
								newPropertyMap.put((String)nextKey, (String)nextValue);
							}
							aggregateStatus.add(status);
						} else {
							// Validation returned a status of ERROR
							aggregateStatus.add(new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", Status.OK, Messages.AbstractMetadata_NO_VALIDATOR, null)); //$NON-NLS-1$
							continue;
						}
					}

				}
				// All accepted keys go out in one change operation, unlike setClientProperty,
				// which runs one operation per key.
				operation.setProperties(sourceShareable, newPropertyMap);
				operation.run(new NullProgressMonitor());
			} catch (TeamRepositoryException e) {
				// Errors are only sent to std.err
				e.printStackTrace();
			}

		}

		// The result's severity is the highest among the collected statuses. With an empty map it
		// is OK.
		return new MultiStatus("com.ibm.team.enterprise.build.ui", Status.OK, //$NON-NLS-1$
				       aggregateStatus.toArray(new IStatus[0]), "", null); //$NON-NLS-1$
	}
	
	/**
	 * See {@link AbstractMetadata}
	 */
	@Override
	public void removeVersionableClientProperties(Properties propertyMap) {

		// Only the keys are used, and they are removed without validation. Non-versionable
		// instances are left unchanged.
		if (isVersionable && propertyMap != null) {
			try {
				Enumeration<Object> keyEnum = propertyMap.keys();
				IChangePropertiesOperation operation;
				operation = 
					IOperationFactory.instance.getChangePropertiesOperation(
							new ChangePropertiesDilemmaHandler());
				Map<String,String> propertyValues = versionableProperties.getCurrentProperties();
				Map<String,String> newPropertyMap = new HashMap<String,String>();
				newPropertyMap.putAll(propertyValues);

				while (keyEnum.hasMoreElements()) {
					Object nextKey = keyEnum.nextElement();
					if(nextKey != null) {
						newPropertyMap.remove(nextKey);
					}
				}
				operation.setProperties(sourceShareable, newPropertyMap);
				operation.run(new NullProgressMonitor());
			} catch (TeamRepositoryException e) {
				// Errors are only sent to std.err
				e.printStackTrace();
			}
			
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.metadata.api.IMetadata#delete()
	 */
	public boolean delete() {
		
		File metadataParentFile = null;
		
        boolean deleteResult = false;
        boolean fileDeleteResult = false;
        boolean directoryDeleteResult = false;
		
		// Only the file-based metadata file is deleted. With metadataFile null, as for versionable
		// instances, the result is false.
		if(metadataFile!=null) {
			
			metadataParentFile = metadataFile.getParentFile();
			
			// Delete the file
			if(metadataFile.exists()) {
				
				// Close the stream
				try {
					// Closes the stream kept from init before deleting. Closing an already closed
					// FileInputStream has no effect.
					if(metadataFileStream!=null){
						metadataFileStream.close();
					}
				} catch (IOException e) {
					return false;
				}
				fileDeleteResult =  metadataFile.delete();
			} else {
				fileDeleteResult = true;
			}
			// Delete the parent directory (only if empty)
			if(metadataParentFile!=null){
				if(metadataParentFile.exists()) {
					if(metadataParentFile.isDirectory()) {
						// A parent directory that still holds other files is kept and counts as
						// success.
						if(metadataParentFile.listFiles().length>0) {
							directoryDeleteResult = true;
						} else {
							directoryDeleteResult = metadataParentFile.delete();
						}
					}
				} else {
					directoryDeleteResult = true;
				}
			}
			
			deleteResult = fileDeleteResult && directoryDeleteResult;
            
		}
		return deleteResult;	
	}
	
	/**
	 * See {@link IMetadata#getValidator(String)}
	 */
	public IValidator getValidator(String metadataKey) {
        // Retrieve the extension element based on key
        IConfigurationElement metadataElement = MetadataFactory.getInstance().getExtensionElement(metadataKey);
        // A new validator is created from the extension's validatorClass attribute on every call.
        // A missing element, a CoreException or a class of the wrong type all fall back to the
        // default validator.
        try {
            if(metadataElement != null)
                return (IValidator) metadataElement.createExecutableExtension("validatorClass"); //$NON-NLS-1$
            
            // Return the default validator here if no extension element was found
            return MetadataFactory.getInstance().getDefaultMetadataValidator();
        } catch (CoreException ce) {
        	// Return the default validator here
        	return MetadataFactory.getInstance().getDefaultMetadataValidator();
        } catch(ClassCastException cc) {
        	// Return the default validator here
        	return MetadataFactory.getInstance().getDefaultMetadataValidator();
        }
	}
	
}
