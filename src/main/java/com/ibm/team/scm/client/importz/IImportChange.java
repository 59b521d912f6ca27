package com.ibm.team.scm.client.importz;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IImportChange {
	/**
	 * The groups use separate bits so they can be ORed together. Item types use the low bits (FILE
	 * 1, FOLDER 2), kinds start at bit 4 (16, 32, 64) and flags at bit 8 (CONTENT 256, MOVE 512).
	 */
	public static final int UNKNOWN = 0;
	public static final int FILE = 1;
	public static final int FOLDER = 1 << 1;
    public static final int ADDITION = 1 << 4;
    public static final int DELETION = 1 << 5; 
    public static final int MODIFICATION = 1 << 6;
    
    public static final int CONTENT = 1 << 8;
    public static final int MOVE = 1 << 9;
    
	public int getItemType();
	public int getKind();
	public int getFlags();
	public InputStream getContents(IImportData data, IProgressMonitor progress) throws IOException;
	public String getBeforePath();
	public String getAfterPath();

    public String getRevision();
	
	public IFileProperties getFileProperties();
	public boolean isIgnoreFileChange();

    /**
     * Provides the change to use in place of this one during reconciliation.
     * 
     * @return an {@link IImportChange} instance which should be
     *       substituted for this method call.
     */
    public IImportChange asModificationForReconciliation();
}
