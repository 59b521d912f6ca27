/*
 * ExportInfo holds the record of one export run: version numbers, who ran it and where, the export
 * root, per-configuration file lists, and the failed and cyclic element selectors. It is stored as
 * pretty-printed JSON through Gson: serialize writes the whole object graph, and each deserialize
 * rebuilds it reflectively. ExportImportFiles reads userMapName and one entry of configExports to
 * locate the files in the data folder.
 */
package com.ibm.team.connector.scm.importer.basecc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public class ExportInfo {

	public final int majorVersion;
	public final int minorVersion;
	public final String startTimestamp;
	public final String username;
	public final String hostname;
	public final String userMapName;
	public final String exportRootRelativePathname;
	public final String exportRootElementUSel;
	public final String changeSetCommentFormat;
	public final String ccVersion;
	public final boolean configurationOnly;
	public final Boolean filesOnly;
	
	public final String buildID;
	
	public final List<String> prevDirs;
	public final List<String> failedElementUSels;
	public final List<String> cyclicElementUSels;
	
	public final List<String> filesOnlyRelativePathnames;
	public final List<ExportConfigInfo> configExports;
	
	public final VersionFilters versionFilters;

	public ExportInfo( int majorVersion, int minorVersion,
			String startTimestamp, String username, String hostname, String userMapName,
			String exportRootRelativePathname, String exportRootElementUSel,
			String changeSetCommentFormat, String ccVersion,
			List<String> filesOnlyRelativePathnames, boolean configurationOnly,
			List<ExportConfigInfo> configExports, String buildID,
			List<String> prevDirs, VersionFilters versionFilters ) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.startTimestamp = startTimestamp;
		this.username = username;
		this.hostname = hostname;
		this.userMapName = userMapName;
		this.exportRootRelativePathname = exportRootRelativePathname;
		this.exportRootElementUSel = exportRootElementUSel;
		this.changeSetCommentFormat = changeSetCommentFormat;
		this.ccVersion = ccVersion;
		this.configurationOnly = configurationOnly;
		// Derived, not passed in: true only when the list is non-null and non-empty, so null or []
		// gives false, and ["a/b.c"] gives true.
		this.filesOnly = (filesOnlyRelativePathnames != null && filesOnlyRelativePathnames.size() > 0);
		this.filesOnlyRelativePathnames = filesOnlyRelativePathnames;
		this.configExports = configExports;
		this.buildID = buildID;
		
		this.prevDirs = prevDirs;
		// Both lists start empty; final only fixes the reference, so entries can still be appended
		// after construction.
		this.failedElementUSels = new ArrayList<String>();
		this.cyclicElementUSels = new ArrayList<String>();
		
		this.versionFilters = versionFilters;
	}

	/**
	 * The only mutable field, and the constructor leaves it null until someone assigns it.
	 */
	public Statistics statistics;
	
	public static class ExportConfigInfo {
		public final String configurationName;
		public final String viewTag;
		public final String configSpec;

		public final List<String> exportedFilesNames;
		public final List<String> metadataForDirectoryEntriesNames;
		/**
		 * Order matters: ExportImportFiles.setExportConfigInfo uses only the last name here as the
		 * most recent metadata file.
		 */
		public final List<String> metadataForFilesNames;
		/**
		 * Each name becomes a File under the data folder, in list order, and the last one is what
		 * lookupActiveDataFilePath reports.
		 */
		public final List<String> dataFileNames;
		/**
		 * A leaf name, resolved against the data folder by ExportImportFiles.
		 */
		public final String configurationFile;

		public ExportConfigInfo( String configurationName, String viewTag, String configSpec,
				String configurationFile ) {
			this.configurationName = configurationName;
			this.viewTag = viewTag;
			this.configSpec = configSpec;
			
			this.exportedFilesNames = new ArrayList<String>();
			this.metadataForDirectoryEntriesNames = new ArrayList<String>();
			this.metadataForFilesNames = new ArrayList<String>();
			this.dataFileNames = new ArrayList<String>();
			
			this.configurationFile = configurationFile;
		}

		@Override
		public String toString() {
			GsonBuilder builder = new GsonBuilder().setPrettyPrinting();
			Gson g = builder.create();
			return g.toJson( this );
		}
	}

	public void serialize( Writer w ) {
		GsonBuilder builder = new GsonBuilder().setPrettyPrinting();
		Gson g = builder.create();
		g.toJson( this, w );
	}
	
	/**
	 * Gson returns null when the reader is already at end of input, so the assert turns an empty
	 * stream into an assertion failure rather than a null result.
	 */
	public static ExportInfo deserialize( Reader r ) {
		GsonBuilder builder = new GsonBuilder().setPrettyPrinting();
		Gson g = builder.create();
		ExportInfo result = g.fromJson( r, ExportInfo.class );
		Assert.isNotNull( result, "deserialize failed to produce a non-null ExportHyperdata object" ); //$NON-NLS-1$
		return result;
	}
	
	/**
	 * Same check for a string source; an empty or blank string gives null from Gson and fails the
	 * assert.
	 */
	public static ExportInfo deserialize( String s ) {
		GsonBuilder builder = new GsonBuilder().setPrettyPrinting();
		Gson g = builder.create();
		ExportInfo result = g.fromJson( s, ExportInfo.class );
		Assert.isNotNull( result, "deserialize failed to produce a non-null ExportHyperdata object" ); //$NON-NLS-1$
		return result;
	}
	
	@Override
	public String toString() {
		GsonBuilder builder = new GsonBuilder().setPrettyPrinting();
		Gson g = builder.create();
		return g.toJson( this );
	}
}
