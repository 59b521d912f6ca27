/*
 * Records folders to load and renders them as a loadFolders DOM element with one folder child per
 * recorded folder, in add order. Each folder carries a data set definition UUID, a component name
 * and a folder path. Workspace UUID and prefix go on the parent element, and null values are
 * omitted. createXMLElement returns null when no folder was added.
 */
package com.ibm.team.enterprise.internal.build.preprocess.fileagent;

import com.ibm.team.enterprise.build.preprocess.fileagent.ILoadFoldersOperation;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Default Implementation of {@link ILoadFoldersOperation}
 * 
 */
public class LoadFoldersOperation implements ILoadFoldersOperation {

	private String fWorkspaceUUID;
    private String fDataSetPrefix;
    /**
     * A list, so adding the same folder twice yields two folder elements.
     */
    private List<LoadFolder> fFolders;

	/**
	 * Holds one folder entry as passed to addFolder; the values are not checked or normalised.
	 */
	class LoadFolder {
		private String fDataSetDefinitionUUID;
		private String fComponentName;
		private String fFolderPath;

		/**
		 * @param dataSetDefinitionUUID
		 * @param componentName
		 * @param folderPath
		 */
		public LoadFolder(String dataSetDefinitionUUID, String componentName, String folderPath) {
			super();
			this.fDataSetDefinitionUUID = dataSetDefinitionUUID;
			this.fComponentName = componentName;
			this.fFolderPath = folderPath;
		}

		public String getDataSetDefinitionUUID() {
			return fDataSetDefinitionUUID;
		}

		public String getComponentName() {
			return fComponentName;
		}

		public String getFolderPath() {
			return fFolderPath;
		}

	}

	/**
	 * @param workspaceUUID
	 * @param dataSetPrefix
	 */
	public LoadFoldersOperation(String workspaceUUID, String dataSetPrefix) {
		super();
		this.fWorkspaceUUID = workspaceUUID;
		this.fDataSetPrefix = dataSetPrefix;
		this.fFolders = new ArrayList<LoadFolder>();
	}

	@Override
	public void addFolder(String dataSetDefinitionUUID, String componentName, String folderPath) {
		this.fFolders.add(new LoadFolder(dataSetDefinitionUUID, componentName, folderPath));
	}

	public Element createXMLElement(Document doc) {
		// Null rather than an empty loadFolders element, so callers must handle the missing node.
		if(this.fFolders.size() == 0) {
			return null;
		}

		Element element = doc.createElement("loadFolders"); //$NON-NLS-1$
		if(this.fWorkspaceUUID != null) {
			element.setAttribute("workspaceUUID", this.fWorkspaceUUID); //$NON-NLS-1$
		}

		if(this.fDataSetPrefix != null) {
        	element.setAttribute("dataSetPrefix", this.fDataSetPrefix); //$NON-NLS-1$
        }

		Element el;
		for (LoadFolder folder : this.fFolders) {
			el = doc.createElement("folder"); //$NON-NLS-1$
			if (folder.getDataSetDefinitionUUID() != null)
				el.setAttribute("dataSetDefinitionUUID", folder.getDataSetDefinitionUUID()); //$NON-NLS-1$
			if (folder.getComponentName() != null)
				el.setAttribute("componentName", folder.getComponentName()); //$NON-NLS-1$
			// Unlike file paths in LoadFilesOperation, folder paths are written exactly as given,
			// with no leading slash added.
			if (folder.getFolderPath() != null)
				el.setAttribute("folderPath", folder.getFolderPath()); //$NON-NLS-1$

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
	 * Returns the internal list itself, so changes made through it change the generated XML.
	 */
	public List<LoadFolder> getFolders() {
		return fFolders;
	}

}
