package com.ibm.team.connector.scm.importer.basecc;

import com.ibm.team.connector.scm.importer.basecc.ImportParameters.CreateFolder;
import com.ibm.team.connector.scm.importer.basecc.ImportParameters.CreateSymbolicLink;
import com.ibm.team.connector.scm.importer.basecc.ImportParameters.FileConfigurationEntry;
import com.ibm.team.connector.scm.importer.basecc.ImportParameters.FileVersionParameters;

/**
 * A file system entry of one of the {@link Kind}s.
 * <ul>
 * <li> The ctor accepting a {@link CreateFolder} instance describes a folder.
 * <li> The ctor accepting a {@link CreateSymbolicLink} instance describes a symbolic link.
 * <li> The ctor accepting a {@link FileConfigurationEntry} instance describes a file
 * configuration entry with its root version parameters.
 * </ul>
 */
public class FileSystemEntry {

	public enum Kind { Folder, SymbolicLink, FileConfigurationEntry };
	
	/**
	 * Decides which of csl, cf and c is set. Exactly one of them is non-null, and
	 * creationParameters is the same object.
	 */
	public final Kind kind;
	public final ImportParameters creationParameters;
	
	// Each may be null depending on the kind
	public final CreateSymbolicLink csl;
	public final CreateFolder cf;
	public final FileConfigurationEntry c;
	public final FileVersionParameters rootVersionParameters;

	/**
	 * Leaves every field null, including kind.
	 */
	@SuppressWarnings( "unused" )
	private FileSystemEntry() {
		this.kind = null;
		this.creationParameters = null;
		this.csl = null;
		this.cf = null;
		this.rootVersionParameters = null;
		this.c = null;
	}
	
	public FileSystemEntry( CreateSymbolicLink csl ) {
		this.kind = Kind.SymbolicLink;
		this.creationParameters = csl;
		this.csl = csl;
		this.cf = null;
		this.rootVersionParameters = null;
		this.c = null;
	}
	
	public FileSystemEntry( CreateFolder cf ) {
		this.kind = Kind.Folder;
		this.creationParameters = cf;
		this.csl = null;
		this.cf = cf;
		this.rootVersionParameters = null;
		this.c = null;
	}
	
	/**
	 * Only this kind carries rootVersionParameters.
	 */
	public FileSystemEntry( FileConfigurationEntry c, FileVersionParameters rootVersionParameters ) {
		this.kind = Kind.FileConfigurationEntry;
		this.creationParameters = c;
		this.csl = null;
		this.cf = null;
		this.rootVersionParameters = rootVersionParameters;
		this.c = c;
	}
}
