package com.ibm.team.enterprise.internal.build.preprocess.fileagent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Describes one loadWorkspace element. The constructor used decides which flag attributes can
 * appear.
 */
public class LoadWorkspaceOperation
{	
	private String fWorkspaceUUID;
	private String fDataSetPrefix;
	private String fHFSDestination;
	private String fResultFile;
	private boolean fLoadOnlyUSS;
	private boolean fLoadHFS;
	private boolean fLoadLibrary;
	/**
	 * Only the five-argument constructor sets this. It decides whether loadOnlyUSS or
	 * loadHFS/loadLibrary is written.
	 */
	private boolean isV3;

	/**
	 * Constructor
	 * 
	 * @param workspaceUUID full workspaceUUID
	 * @param dataSetPrefix may be <code>null</code>
	 * @param HFSDestination may be <code>null</code>
	 * @param resultFile may be <code>null</code>
	 * @param loadHFS
	 * @param loadLibrary
	 */
	public LoadWorkspaceOperation(String workspaceUUID, String dataSetPrefix, String HFSDestination, String resultFile, boolean loadHFS, boolean loadLibrary) {
		this.fWorkspaceUUID = workspaceUUID;
		this.fDataSetPrefix = dataSetPrefix;
		this.fHFSDestination = HFSDestination;
		this.fResultFile = resultFile;
		// fLoadOnlyUSS stays false for this format.
		this.fLoadHFS = loadHFS;
		this.fLoadLibrary = loadLibrary;
	}

	/**
	 * Constructor for the V3 element format.
	 * 
	 * @param workspaceUUID full workspaceUUID
	 * @param dataSetPrefix may be <code>null</code>
	 * @param HFSDestination may be <code>null</code>
	 * @param resultFile may be <code>null</code>
	 * @param loadOnlyUSS
	 */
	public LoadWorkspaceOperation(String workspaceUUID, String dataSetPrefix, String HFSDestination, String resultFile, boolean loadOnlyUSS) {
		// fLoadHFS and fLoadLibrary stay false here, so isLoadHFS and isLoadLibrary always return
		// false for a V3 operation.
		this.isV3 = true;
		this.fWorkspaceUUID = workspaceUUID;
		this.fDataSetPrefix = dataSetPrefix;
		this.fHFSDestination = HFSDestination;
		this.fResultFile = resultFile;
		this.fLoadOnlyUSS = loadOnlyUSS;
	}

	public Element createXMLElement(Document doc) {
		// Unlike the other operations, this never returns null. The element is created even when
		// every field is null.
		Element element = doc.createElement("loadWorkspace"); //$NON-NLS-1$
		if(this.fWorkspaceUUID != null) {
			element.setAttribute("workspaceUUID", this.fWorkspaceUUID); //$NON-NLS-1$
		}
		
		if(this.fDataSetPrefix != null) {
			element.setAttribute("dataSetPrefix", this.fDataSetPrefix); //$NON-NLS-1$
		}
		
		if(this.fHFSDestination != null) {
			element.setAttribute("HFSDestination", this.fHFSDestination); //$NON-NLS-1$
		}
		
		if(this.fResultFile != null) {
			element.setAttribute("resultFile", this.fResultFile); //$NON-NLS-1$
		}
		
		if (isV3) {
			// The V3 flag is written as "Y", and it is omitted when false.
			if (this.fLoadOnlyUSS)
			{
				element.setAttribute("loadOnlyUSS", "Y"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			if (this.fLoadHFS)
			{
				// This format writes "true", and false flags are omitted rather than written as
				// "false".
				element.setAttribute("loadHFS", Boolean.toString(this.fLoadHFS)); //$NON-NLS-1$
			}
			if (this.fLoadLibrary)
			{
				element.setAttribute("loadLibrary", Boolean.toString(this.fLoadLibrary)); //$NON-NLS-1$
			}
		}

		return element;
	}

	public String getFResultFile() {
		return fResultFile;
	}
	
	public String getWorkspaceUUID() {
		return fWorkspaceUUID;
	}
	
	public String getDataSetPrefix() {
		return fDataSetPrefix;
	}
	
	public String getHFSDestination() {
		return fHFSDestination;
	}

	public boolean isLoadHFS() {
		return fLoadHFS;
	}

	public boolean isLoadLibrary() {
		return fLoadLibrary;
	}
}
