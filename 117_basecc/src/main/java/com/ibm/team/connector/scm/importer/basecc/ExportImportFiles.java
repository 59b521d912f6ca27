package com.ibm.team.connector.scm.importer.basecc;

import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;

/**
 * Names the files of one data folder: the export and import info files, the user map, the
 * configuration file, the data archives and the file metadata.
 */
public class ExportImportFiles {

	final String dataFolderPathname;
	final File dataFolder;
	final File exportInfoFile;
	final File importInfoFile;
	final File userMapFile;

	File metadataForFilesFile;
	File configurationFile;
	List<File> dataFiles;

	/**
	 * Creates the file set using the default user map file name.
	 * 
	 * @param dataFolderPathname is the pathname of the existing data folder
	 */
	public ExportImportFiles( String dataFolderPathname ) {
		this( dataFolderPathname, "userMap.properties" ); //$NON-NLS-1$
	}

	/**
	 * The folder must already exist, or this throws IllegalArgumentException. The info and user
	 * map files are only named here; whether they exist is not checked.
	 */
	private ExportImportFiles( String dataFolderPathname, String userMapFileLeafName ) {
		this.dataFolderPathname = dataFolderPathname;
		this.dataFolder = new File( dataFolderPathname );
		if ( !dataFolder.exists() ) {
			throw new IllegalArgumentException(
					NLS.bind( Messages.ExportImportFiles_ERROR_DATA_FOLDER_DOES_NOT_EXIST,
							dataFolderPathname ));
		}
		this.userMapFile = new File( dataFolder, userMapFileLeafName );
		this.exportInfoFile = new File(dataFolder, "exportInfo"); //$NON-NLS-1$
		this.importInfoFile = new File(dataFolder, "importInfo"); //$NON-NLS-1$
	}

	/**
	 * Resolves every name in info against the data folder. Data files keep the list order, so
	 * lookupActiveDataFilePath and addNewDataFile treat the last one as the newest.
	 */
	void setExportConfigInfo( ExportInfo.ExportConfigInfo info ) {
		this.configurationFile = new File( dataFolder, info.configurationFile );
		int dCount = info.dataFileNames.size();
		this.dataFiles = new ArrayList<File>( dCount );
		for ( String n : info.dataFileNames ) {
			dataFiles.add( new File( dataFolder, n ));
		}
		
		int mCount = info.metadataForFilesNames.size();
		// With no metadata names, metadataForFilesFile keeps its previous value.
		if ( mCount > 0 ) {
			// Even though there can be more than one, use the most recent ...
			this.metadataForFilesFile = new File( dataFolder, info.metadataForFilesNames.get( mCount - 1 ));
		}
	}

	/**
	 * infoIndex selects an entry of exportInfo.configExports. An index out of range throws from
	 * List.get.
	 */
	public ExportImportFiles( String dataFolderPathname, ExportInfo exportInfo, int infoIndex ) {
		this( dataFolderPathname, exportInfo.userMapName );
		setExportConfigInfo( exportInfo.configExports.get( infoIndex ));
	}
	
	public static void ensureFileExist( File file ) throws WvcmException {
		if ( !(file.exists()) ) {
			throw new WvcmException(
					NLS.bind( Messages.ExportImportFiles_ERROR_FILE_NOT_FOUND,
							file.getAbsolutePath() ),
					ReasonCode.NOT_FOUND );
		}
	}

	/**
	 * This method returns the log directory. It is not concerned with whether or not the log
	 * directory exists yet. It is kept inside the data folder.
	 *
	 * @return the {@link File} object representing the log directory.
	 */
	public File logDir() {
		return new File( new File( dataFolderPathname ), "logs" ); //$NON-NLS-1$
	}

	/**
	 * Given a log file basename and extension, this method returns a non-existent log file
	 * in logDir() that can be opened for creation. If basename is null, logDir() is returned.
	 *
	 * @param basename is the log file basename
	 * @param ext is the log file extension that begins with a period, like ".log"
	 * @return the non-existent log file that can be opened for creation
	 */
	public File newLogFile( final String basename, final String ext ) {
		File file = logDir();
		if ( basename != null ) {
			final File baseFile = file;
			file = newFile( new CandidateFileGen() {
				@Override
				public File getNext( int i ) {
					// Example: basename "import" with ext ".log" tries import.log, then
					// import_1.log, then import_2.log.
					return new File( baseFile, basename + (i == 0 ? JzProvider.EMPTY_STRING : "_" + i) + ext ); //$NON-NLS-1$
				}
			});
		}
		return file;
	}

	/**
	 * Given a file, produce a backup file name that can be opened for creation.
	 *
	 * @param file is the file to back up
	 * @return the backup file name that can be opened for creation
	 */
	public static File newBackupFile( final File file ) {
		return newFile( new CandidateFileGen() {
			@Override
			public File getNext( int i ) {
				// Example: data.txt tries data.txt.bk0, then data.txt.bk1. Unlike log files, even
				// the first candidate carries a number.
				return new File( file.getParentFile(), file.getName() + ".bk" + i ); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Returns the first candidate file produced by gen that does not exist yet.
	 *
	 * @param gen produces the candidate files, numbered from 0
	 * @return a non-existing file
	 */
	public static File newFile( CandidateFileGen gen ) {
		// This loop has no bound, so a generator that only returns existing files never returns.
		// The file is not created, so the name is free only at the moment of the check.
		int i = 0;
		File newFile = null;
		for ( ;; i++ ) {
			newFile = gen.getNext( i );
			if ( !newFile.exists() ) {
				break;
			}
		}
		return newFile;
	}

	/**
	 * Needs dataFiles, which only setExportConfigInfo assigns. With an empty list the first try is
	 * versionData.zip, then versionData1.zip. With 2 files it starts at versionData3.zip, then
	 * versionData4.zip.
	 */
	public File addNewDataFile() throws WvcmException {
		final String DOT_ZIP = ".zip"; //$NON-NLS-1$
		String suffix = DOT_ZIP;
		int suffixCount = 0;
		if ( !dataFiles.isEmpty() ) {
			suffixCount += (dataFiles.size() + 1);
		}
		
		File result = null;
		// Gives up after SANITY_CHECK_MAX tries instead of scanning forever.
		for ( int i = 0 ; i < ExportImportFiles.SANITY_CHECK_MAX ; i++ ) {
			if ( suffixCount > 0 ) {
				suffix = new StringBuilder().append( String.valueOf( suffixCount )).append( DOT_ZIP ).toString();
			}
			String name = new StringBuilder().append( "versionData" ).append( suffix ).toString(); //$NON-NLS-1$
			result = new File( this.dataFolderPathname, name );
			if ( !result.exists() ) {
				break;
			}
			suffixCount++;
		}
		
		// Failed?
		if ( result.exists() ) {
			throw new WvcmException(
					NLS.bind( Messages.ExportImportFiles_ERROR_UNIQ_FILE_FAILED_WITH_COUNT,
							String.valueOf( ExportImportFiles.SANITY_CHECK_MAX )),
					ReasonCode.RESOURCE_ALREADY_EXISTS_AT_LOCATION );
		}
		
		// Appending makes the new archive the active one.
		dataFiles.add( result );
		return result;
	}

	public static final int SANITY_CHECK_MAX = 5000000;

	/**
	 * This looks back at the data file list, assuming it maintains its chronological order
	 * with most recent having the last element of the {@link List}, and returns its file name.
	 *
	 * @return the file name of the active data file, or null if there is none
	 */
	public String lookupActiveDataFilePath() {
		String path = null;
		if (null != dataFiles && !dataFiles.isEmpty()) {
			// Returns only the leaf name of the last data file, without its folder.
			path = dataFiles.get( dataFiles.size() - 1 ).getName();
		}
		return path;
	}

	/**
	 * If dstfile already exists, it will be moved to the first unused backup name.
	 * If the move fails, this throws an exception.
	 *
	 * @param dstfile
	 * @return the backup File, if it was created
	 * @throws WvcmException
	 */
	public static File createBackupFileIfNeeded( File dstfile ) throws WvcmException {
		// Returns null when dstfile is absent. Otherwise dstfile is renamed away so its name is
		// free, and a failed rename throws FORBIDDEN.
		File bkup = null;
		if ( dstfile.exists() ) {
			bkup = ExportImportFiles.newBackupFile( dstfile );
			if ( !dstfile.renameTo( bkup ) ) {
				throw new WvcmException(
						NLS.bind( Messages.BaseCcVersionExporter_ERROR_CREATING_FILE,
								bkup.getAbsolutePath() ),
						ReasonCode.FORBIDDEN );
			}
		}
		return bkup;
	}

	/**
	 * getNext must return a different candidate for each i, counting from 0, or newFile can loop
	 * forever.
	 */
	public interface CandidateFileGen {
		File getNext( int i );
	}
}
