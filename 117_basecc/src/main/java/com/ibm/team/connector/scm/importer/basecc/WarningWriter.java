package com.ibm.team.connector.scm.importer.basecc;

import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.wvcm.WvcmException;

/**
 * Writes each kind of warning to its own log file, which is opened only when the first warning of
 * that kind is printed.
 */
public class WarningWriter {

  public static final String WARN_EXT = ".txt"; //$NON-NLS-1$

  // enumerates all kinds of warnings
  public enum WarningKind {
    UNENCODABLE_TEXT,
    UNREADABLE_VER,
    ELEMENT_FAILURE,
    ELEMENT_WITH_CYCLIC_VERSIONS,
    UNREADABLE_FOLDER,
    MISSING_VERSION,
    ACTIVITIES_MISSING_WORKITEM,
    DIFFERENT_CONFIGURATION_STRUCTURE,
    DIFFERENT_LINK_TARGET,
    DIFFERENT_CONTENT,
    DIFFERENT_VERSION_PREDECESSORS,
    DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES,
    DIFFERENT_CLONE_LINK,
    DIFFERENT_LINE_SEPARATOR,
    DIFFERENT_VERSION_ATTRIBUTES,
    DIFFERENT_VERSION_PROPERTIES,
    CONVERTED_SYMBOLIC_LINK,
    DIFFERENT_VERSION_HISTORY,
  }

  // the base names of the corrresponding output files.
  public static final Map<WarningKind, String> WARNING_BASENAMES = new HashMap<WarningKind, String>();
  static {
    // Each WarningKind needs an entry here, or warningLogFile builds its name from a null base
    // name.
    WARNING_BASENAMES.put(WarningKind.UNENCODABLE_TEXT, "unencodableTextFileVersions"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.UNREADABLE_VER, "inaccessibleFileVersions"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.ELEMENT_FAILURE, "ignoredFiles"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.ELEMENT_WITH_CYCLIC_VERSIONS, "filesWithCyclicVersions"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.UNREADABLE_FOLDER, "inaccessibleFolders"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.MISSING_VERSION, "missingVersions"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.ACTIVITIES_MISSING_WORKITEM, "activitiesWithoutWorkItems"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.DIFFERENT_CONFIGURATION_STRUCTURE, "differentConfigurationStructure"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.DIFFERENT_LINK_TARGET, "differentLinkTarget"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.DIFFERENT_CONTENT, "differentContent"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.DIFFERENT_VERSION_PREDECESSORS, "differentVersionPredecessors"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES, "differentControllableResourceProperties"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.DIFFERENT_CLONE_LINK, "differentCloneLink"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.DIFFERENT_LINE_SEPARATOR, "differentLineSeparator"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.DIFFERENT_VERSION_ATTRIBUTES, "differentVersionAttributes"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.DIFFERENT_VERSION_PROPERTIES, "differentVersionProperties"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.CONVERTED_SYMBOLIC_LINK, "convertedSymbolicLinks"); //$NON-NLS-1$
    WARNING_BASENAMES.put(WarningKind.DIFFERENT_VERSION_HISTORY, "differentVersionHistory"); //$NON-NLS-1$
  }

  final ExportImportFiles          files;
  final String                contextPrefix;
  // one writer for each kind of warning.
  final Map<WarningKind,PrintWriter>  warnOutputs;
  final Map<WarningKind,Integer>      warnOutputCounts;
  final Map<WarningKind,File>         warnOutputFiles;

  public WarningWriter(ExportImportFiles files, String contextPrefix){
    this.warnOutputs = new HashMap<WarningKind,PrintWriter>();
    this.warnOutputCounts = new HashMap<WarningKind,Integer>();
    this.warnOutputFiles = new HashMap<WarningKind,File>();
    this.files = files;
    this.contextPrefix = contextPrefix;
  }
  /**
   * Writers stay in the map after closing, so hasWarning keeps returning true.
   */
  public void close() {
    for (PrintWriter warnWriter : warnOutputs.values()) {
      if (warnWriter!=null) {
        warnWriter.flush();
        warnWriter.close();
      }
    }
  }

  /**
   * Get the log file writer for the specified kind of warning.
   * @param warning warning kind
   * @return the corresponding log file writer.
   * @throws WvcmException in case of error.
   */
  private PrintWriter warningWriter(WarningKind warning) throws WvcmException {
    // Resolved before the try so the error message can name the file.
    final File warnFile = warningLogFile(warning);
    try {
      // The writer is created once per kind and reused after that. Opening a PrintWriter on a file
      // truncates any existing content.
      if (warnOutputs.get(warning)==null) {
        final File logDir = files.logDir();
        if (!logDir.exists()) {
          // The result of mkdirs is not checked. If the directory is still missing, the
          // PrintWriter constructor fails and that is reported as FORBIDDEN.
          logDir.mkdirs();
        }
        warnOutputs.put(warning, new PrintWriter(warnFile, "UTF-8")); //$NON-NLS-1$
      }
    } catch (IOException ioe) {
      throw new WvcmException(NLS.bind(Messages.BaseCcVersionExporter_ERROR_CREATING_FILE, warnFile.getAbsolutePath()), WvcmException.ReasonCode.FORBIDDEN, ioe);
    }
    return warnOutputs.get(warning);
  }

  /**
   * Get the log file for the specified kind of warning.
   * @param warning warning kind
   * @return the corresponding log file.
   */
  public File warningLogFile(WarningKind warning){
    // The file is named once per kind, so newLogFile runs at most once for each kind.
    File file = warnOutputFiles.get(warning);
    if (file==null) {
      // create a new file name based on the warning kind name.
      String basename = WARNING_BASENAMES.get(warning);
      if (contextPrefix.length()>0) {
        // With prefix "cc1", the name becomes "missingVersions_cc1" and is passed on with the
        // ".txt" extension.
        basename = basename+"_"+contextPrefix; //$NON-NLS-1$
      }
      file = files.newLogFile(basename, WARN_EXT);
      warnOutputFiles.put(warning, file);
    }
    return file;
  }

  /**
   * Increments the usage count for the specified kind of warning and returns its previous value.
   * @param warning warning kind
   * @return value of the counter before incrementing, or 0 if counter was not set yet.
   * @throws WvcmException
   */
  private int incrementWarning(WarningKind warning) throws WvcmException {
    Integer count = (Integer)warnOutputCounts.get(warning);
    warnOutputCounts.put(warning, count==null ? 1 : count+1);
    // On the first call the counter is stored as 1 and 0 is returned; on the next call 2 is stored
    // and 1 is returned.
    return count==null ? 0 : count;
  }

  public boolean hasWarning(WarningKind warning) {
    // True only after a writer was opened for this kind, which happens on the first printed line.
    if (warnOutputs.get(warning)!=null) {
      return true;
    }
    return false;
  }

  void printWarningLn(WarningKind warning, String line) throws WvcmException {
    warningWriter(warning).println(line);
    // Flushing every line keeps the log complete even if close is never called.
    warningWriter(warning).flush();
    incrementWarning(warning);
  }

}
