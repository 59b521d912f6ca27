/*
 * Records files to load and renders them as a loadFiles DOM element with one file child per
 * recorded file, in the order they were added. Each file is identified by either a data set
 * definition UUID or a data set name, plus component name, path, file UUID and state UUID.
 * Workspace UUID and prefix become attributes of the parent element. Null values are left out as
 * attributes, and each path is given a leading slash on output.
 */
package com.ibm.team.enterprise.internal.build.preprocess.fileagent;

import com.ibm.team.enterprise.build.preprocess.fileagent.ILoadFilesOperation;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Default Implementation of {@link ILoadFilesOperation}
 * 
 */
public class LoadFilesOperation implements ILoadFilesOperation {
	
	/**
	 * Leading separator added to file paths that lack it when the XML is built.
	 */
	private static final String FILE_SEPARATOR_ZOS = "/"; //$NON-NLS-1$
	
	private String fWorkspaceUUID;
	private String fDataSetPrefix;
	/**
	 * A list, so duplicate files are kept and each produces its own file element.
	 */
	private List<LoadFile> fFiles;

	/**
	 * Holds one file entry. The two add methods leave either the definition UUID or the data set
	 * name null, so only one of those attributes is written.
	 */
	class LoadFile {
		private String fDataSetDefinitionUUID;
		private String fDataSetName;
		private String fComponentName;
		private String fFilePath;
		private String fFileUUID;
		private String fFileStateUUID;		
		
		/**
		 * @param dataSetDefinitionUUID
		 * @param dataSetName
		 * @param componentName
		 * @param filePath
		 * @param fileUUID
		 * @param fileStateUUID
		 */
		public LoadFile(String dataSetDefinitionUUID, String dataSetName,
				String componentName, String filePath, String fileUUID,
				String fileStateUUID) {
			super();
			this.fDataSetDefinitionUUID = dataSetDefinitionUUID;
			this.fDataSetName = dataSetName;
			this.fComponentName = componentName;
			this.fFilePath = filePath;
			this.fFileUUID = fileUUID;
			this.fFileStateUUID = fileStateUUID;
		}		

		public String getDataSetDefinitionUUID() {
			return fDataSetDefinitionUUID;
		}

		public String getComponentName() {
			return fComponentName;
		}

		public String getFilePath() {
			return fFilePath;
		}

		public String getDataSetName() {
			return fDataSetName;
		}

		public String getFileUUID() {
			return fFileUUID;
		}

		public String getFileStateUUID() {
			return fFileStateUUID;
		}		

	}
	
	/**
	 * @param workspaceUUID
	 * @param dataSetPrefix
	 */
	public LoadFilesOperation(String workspaceUUID, String dataSetPrefix) {
		super();
		this.fWorkspaceUUID = workspaceUUID;
		this.fDataSetPrefix = dataSetPrefix;
		this.fFiles = new ArrayList<LoadFile>();
	}

	@Override
	public void addFileWithDataSetDefinition(String dataSetDefinitionUUID,
			String componentName, String filePath, String fileUUID,
			String fileStateUUID) {
		// The data set name is null here, so the file element carries dataSetDefinitionUUID
		// instead.
		this.fFiles.add(new LoadFile(dataSetDefinitionUUID, null, componentName, filePath, fileUUID, fileStateUUID));
	}

	@Override
	public void addFileWithDataSetName(String dataSetName,
			String componentName, String filePath, String fileUUID,
			String fileStateUUID) {
		// The definition UUID is null here, so the file element carries dataSetName instead.
		this.fFiles.add(new LoadFile(null, dataSetName,	componentName, filePath, fileUUID, fileStateUUID));		
	}

	public Element createXMLElement(Document doc) {
		// Null rather than an empty loadFiles element when no file was added.
		if(this.fFiles.size() == 0) {
			return null;
		}		
		
		Element element = doc.createElement("loadFiles"); //$NON-NLS-1$
		if(this.fWorkspaceUUID != null) {
			element.setAttribute("workspaceUUID", this.fWorkspaceUUID); //$NON-NLS-1$
		}
		
		if(this.fDataSetPrefix != null) {
        	element.setAttribute("dataSetPrefix", this.fDataSetPrefix); //$NON-NLS-1$
        }
        
		Element el;
		for (LoadFile file : this.fFiles) {
			el = doc.createElement("file"); //$NON-NLS-1$
			if (file.getDataSetDefinitionUUID() != null)
				el.setAttribute("dataSetDefinitionUUID", file.getDataSetDefinitionUUID()); //$NON-NLS-1$
			if (file.getDataSetName() != null)
				el.setAttribute("dataSetName", file.getDataSetName()); //$NON-NLS-1$
			if (file.getComponentName() != null)
				el.setAttribute("componentName", file.getComponentName()); //$NON-NLS-1$
			if (file.getFilePath() != null) {
				String path = file.getFilePath();
				// For example, "proj/src/a.cbl" becomes "/proj/src/a.cbl", a path already starting
				// with "/" is kept as is, and an empty path becomes "/".
				if (!path.startsWith(FILE_SEPARATOR_ZOS))
				{
					path = FILE_SEPARATOR_ZOS + path;
				}
				el.setAttribute("filePath", path); //$NON-NLS-1$
			}
			if (file.getFileUUID() != null)
				el.setAttribute("fileUUID", file.getFileUUID()); //$NON-NLS-1$
			if (file.getFileStateUUID() != null)
				el.setAttribute("fileStateUUID", file.getFileStateUUID()); //$NON-NLS-1$
				
			element.appendChild(el);
		}

		return element;
	}

	public String getWorkspaceUUID() {
		return fWorkspaceUUID;
	}

	public String getDataSetPrefix() {
		return fDataSetPrefix;
	}

	/**
	 * Returns the internal list itself, so changes made through it change what createXMLElement
	 * writes.
	 */
	public List<LoadFile> getFiles() {
		return fFiles;
	}
	
}
