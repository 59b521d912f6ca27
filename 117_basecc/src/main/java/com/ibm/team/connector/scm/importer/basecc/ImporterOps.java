package com.ibm.team.connector.scm.importer.basecc;

import static com.ibm.rational.wvcm.ct.CTLocation.Kind.CONTROLLABLE_RESOURCE;
import static com.ibm.rational.wvcm.ct.CommonUtils.canonicalizePathname;
import static com.ibm.team.connector.scm.importer.basecc.BaseCcVersionExporter.computeControllableResource;
import static com.ibm.team.connector.scm.importer.basecc.BaseCcVersionExporter.getRelativePath;
import static com.ibm.team.connector.scm.importer.basecc.ImporterUtils.logErrorThrowable;
import static com.ibm.team.connector.scm.importer.basecc.ImporterUtils.operationalMsg;
import static com.ibm.team.repository.common.internal.util.StringUtils.isEmpty;
import static com.ibm.team.repository.common.util.NLS.bind;
import static com.ibm.team.repository.common.utils.UTF8InputStream.getUTF8BufferedReader;
import static java.lang.String.valueOf;
import static java.nio.charset.Charset.forName;
import static javax.wvcm.ControllableResource.IS_CHECKED_OUT;
import static javax.wvcm.ControllableResource.VERSION_HISTORY;
import static javax.wvcm.DetailedFeedback.fb;
import static javax.wvcm.WvcmException.ReasonCode.FORBIDDEN;

import com.ibm.rational.wvcm.ct.CCaseLib;
import com.ibm.rational.wvcm.ct.CTInitArgUtils;
import com.ibm.rational.wvcm.ct.CTLocation;
import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.repository.common.IContributor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.Component;
import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Feedback;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.Resource;
import javax.wvcm.Stream;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class provides static methods that are the entry points of the
 * exporter/importer/verifier \u2014 it's where the basic setup of the various
 * things happens, including dispatch to the lower level methods that actually
 * do the export/import/verification.
 */
public class ImporterOps {
  
  // Properties read from each export root: display name, workspace, checkout
  // state and version history.
  public static final PropertyRequestItem.PropertyRequest PR_DN_WS_CO_VH =
    new PropertyRequestItem.PropertyRequest(Resource.DISPLAY_NAME,  ControllableResource.WORKSPACE,
                        IS_CHECKED_OUT,         VERSION_HISTORY            );

  
  
  /** Launches the base CC version exporter given the export root directory and a list
   * of zero or more view tags (<tt>viewTags</tt>) selecting that export root directory.
   * <p>
   * Forwards to the variant taking version filters, using no filters.
   * 
   * @param ctp  a CTProvider to be used for interacting with CC.
   * @param exportRootDir the directory to export; relative to the given view tags
   *        if any are given, otherwise a pathname in a view.
   * @param viewTags the view tags selecting the export root, or null/empty to
   *        derive the view from <tt>exportRootDir</tt>.
   * @param dataFolderPathname the location of the exported data.
   * @param configurationOnly if true only configuration data is exported.
   * @param olderDataFolderPathnames the data folders of previous exports, or null.
   * @param tolerateSomeExceptions whether some exceptions are tolerated.
   * @param directoriesReportingThreshold the number of directories at which to 
   *        report export progress.
   * @param versionsReportingThreshold the number of versions at which to report 
   *        export progress.
   * @param feedback gives logging and progress reporting delegates.
   * @return a Statistics object with results about the export. 
   * @throws Exception on failure of some sort.
   */
  public static Statistics exportVobToRTC(CTProvider ctp,
                                          String exportRootDir,  
                                          List<String> viewTags, 
                                          String dataFolderPathname,
                                          boolean configurationOnly,
                                          List<String> olderDataFolderPathnames,
                                          boolean tolerateSomeExceptions,
                                          int directoriesReportingThreshold,
                                          int versionsReportingThreshold,
                                          Feedback feedback            ) throws Exception
  {    
    // Passes VersionFilters.None, so every version is exported as if no filter were given.
    return exportVobToRTC(ctp, exportRootDir, viewTags, dataFolderPathname, configurationOnly, 
                          olderDataFolderPathnames, tolerateSomeExceptions, directoriesReportingThreshold, 
                          versionsReportingThreshold, VersionFilters.None, feedback             );
  }
  
  /** Launches the base CC version exporter given the export root directory and a list
   * of zero or more view tags (<tt>viewTags</tt>) selecting that export root directory,
   * applying the given version filters.
   * 
   * @param ctp See {@link CTProvider}.
   * @param exportRootDir See {@link BaseCcVersionExporter}.
   * @param viewTags See {@link BaseCcVersionExporter}.
   * @param dataFolderPathname See {@link BaseCcVersionExporter}.
   * @param configurationOnly See {@link BaseCcVersionExporter}.
   * @param olderDataFolderPathnames See {@link BaseCcVersionExporter}.
   * @param directoriesReportingThreshold See {@link BaseCcVersionExporter}.
   * @param versionsReportingThreshold See {@link BaseCcVersionExporter}.
   * @param filters See {@link BaseCcVersionExporter}.
   * @param feedback gives logging and progress reporting delegates.
   * @return a Statistics object with results about the export. 
   * @throws Exception on failure of some sort.
   */
  public static Statistics exportVobToRTC(CTProvider ctp,
          String exportRootDir,  
          List<String> viewTags, 
          String dataFolderPathname,
          boolean configurationOnly,
          List<String> olderDataFolderPathnames,
          boolean tolerateSomeExceptions,
          int directoriesReportingThreshold,
          int versionsReportingThreshold,
          VersionFilters filters,
          Feedback feedback            ) throws Exception
  {    
    Feedback f = fb(feedback);
    // The build id comes from the scm.daemon.buildId system property, with a fixed message in its
    // place when the property is unset.
    f.notifyActive(bind(Messages.ImporterOps_BUILD_ID_HEADER, 
                        System.getProperty("scm.daemon.buildId", Messages.ImporterOps_MISSING_BUILD_ID)));
    
    // Without view tags exactly one workspace is derived from the pathname, so the map is sized
    // for one entry.
    final int tagsCount = viewTags == null || viewTags.isEmpty() ? 1 : viewTags.size();
    
    // Insertion order is kept so the first entry belongs to the first view tag given.
    final LinkedHashMap<String,Workspace> tags2Workspaces = new LinkedHashMap<String,Workspace>(tagsCount);
    
    // Besides computing the path, this starts each view and fills tags2Workspaces, so it must run
    // before the exporter is built.
    IPath relativePathInVob = getRelativePathInVob(ctp, exportRootDir, viewTags, tags2Workspaces, f);
    
    // From this point on tags2Workspaces maps each view tag to the workspace
    // selecting the export root.

    BaseCcVersionExporter exp = 
      new BaseCcVersionExporter(ctp, tags2Workspaces, relativePathInVob, 
                                dataFolderPathname, 
                                olderDataFolderPathnames, 
                                tolerateSomeExceptions,
                                directoriesReportingThreshold, 
                                versionsReportingThreshold, 
                                filters,
                                f.nest(3)                        );
    
    // Statistics are read in the finally block, so partial results are reported even when the
    // export throws; the exception still propagates.
    Statistics results = null;

    try 
    { 
      // Only configuration data is exported when configurationOnly is set; otherwise the full
      // export runs.
      if(configurationOnly)
        exp.exportConfiguration(f.nest(100)); 
      else
        exp.export(f.nest(100)); 
    }
    finally
    {
      results = exp.statistics();
      f.notifyCompleted(Messages.ImporterOps_INFO_EXPORT_STATS + results.toString());
    }
    
    return results;
  }
  
  
  
  
  /**
   * Starts and validates the views selecting the export root, records the workspace
   * of each view tag in <tt>tags2Workspaces</tt>, and returns the path of the export
   * root relative to the VOB.
   * 
   * @param exportRootDir may be a relative path
   * @param viewTags may be null or empty, in which case the view is derived from 
   * <tt>exportRootDir</tt>, or a collection of one or more view tags.
   * @return the path of <tt>exportRootDir</tt> without the view part.
   * <p>
   * If the given view tags select different export root elements, a WvcmException is thrown.
   * 
   * @throws WvcmException on failure to look up exportRootDir relative to a view tag.
   */
  protected static IPath getRelativePathInVob(CTProvider ctp, 
                                              String exportRootDir, 
                                              Collection<String> viewTags, 
                                              LinkedHashMap<String,Workspace>tags2Workspaces,
                                              Feedback f) throws WvcmException
  {
    // Starts each view, records its workspace in tags2Workspaces and returns the export root's
    // path inside the VOB; see the javadoc above.
    final CCaseLib cc = ctp.getCCaseLib();
    
    boolean noViewTagsGiven = viewTags == null || viewTags.isEmpty();
    
    // With view tags given, exportRootDir is already the relative path; without,
    // it's taken from the workspace the pathname resolves to.
    //
    IPath relativePathInVob = null;
    
    if(!noViewTagsGiven)
    {
      // With view tags, exportRootDir is used unchanged as the path inside each view.
      relativePathInVob = new Path(exportRootDir);
      
      // Set once we found the first view's export root version history.
      //
      VersionHistory firstExportRootVH = null;
      
      // For each of our view tags, we start the view so we can look up the pathname
      // relative to that view.
      //
      for(String tag: viewTags)
      {            
        // The view must be started and made current, and the provider pointed at it, before the
        // pathname can be resolved in that view.
        validateView(tag, cc, f); 
        CTInitArgUtils.setViewTag(ctp.initArgs(), tag);
        
        // Now let's see if we can fetch the export root element from it:
        //
        ControllableResource exportRoot = computeControllableResource(ctp, tag, relativePathInVob, f.nest(2));
        // The display name, checkout state, workspace and version history read here are what
        // ensureNoCheckouts and the checks below rely on.
        exportRoot = (ControllableResource)exportRoot.doReadProperties(PR_DN_WS_CO_VH);
        ensureNoCheckouts(exportRoot, tag);
        
        // Every view must select the same export root element, i.e. one with the
        // same version history as in the first view.
        //
        VersionHistory exportRootVersionHistory = exportRoot.getVersionHistory();
        
        // The first view's version history is the reference; every later view must select an equal
        // one.
        if(firstExportRootVH == null)
        {
          firstExportRootVH = exportRootVersionHistory;
        }          
        else if (!firstExportRootVH.equals(exportRootVersionHistory))
        {
          // The first view is named by the collection's iteration order, which is also the order
          // the loop visits the tags.
          throw new WvcmException(bind("The export root element in the first view {0} selects element {1}, "
                                                  + "but the view {2} selects element {3}", 
                                                  viewTags.iterator().next(), 
                                                  firstExportRootVH.getResourceIdentifier(), 
                                                  tag, 
                                                  exportRootVersionHistory.getResourceIdentifier() ),
                                  FORBIDDEN                                                           );
        }
        
        // Remember the workspace each view tag selects the export root in.
        //
        tags2Workspaces.put(tag, exportRoot.getWorkspace());
      }
      
      // A repeated view tag overwrites its own map entry, so the map has one entry per distinct
      // tag.
      return relativePathInVob;
    }
    
    //----------------------------------------------------------------------------------------
    // else: no view tags given, the view is derived from the export root pathname
    //
    CTLocation inputRootLoc = 
      CTLocation.valueOf(CONTROLLABLE_RESOURCE, canonicalizePathname(exportRootDir));
  
    // Without view tags, the view is found from the workspace the canonicalized pathname belongs
    // to.
    ControllableResource exportRoot = ctp.controllableResource(inputRootLoc);
    
    String viewTag;
    
    try
    {
      // Lookup failures from here to the relative path computation become an
      // IllegalArgumentException naming the pathname; validateView throws its own
      // IllegalArgumentException, which passes through.
      exportRoot = (ControllableResource)exportRoot.doReadProperties(PR_DN_WS_CO_VH);
      final Workspace ws = exportRoot.getWorkspace();

      // Use the view of the export root's workspace, and the export root's path
      // relative to that workspace.
      //
      viewTag = viewTag(ws);
      // Same order as with view tags: start and set the view current, then point the provider at
      // it.
      validateView(viewTag, cc, f);        
      CTInitArgUtils.setViewTag(ctp.initArgs(), viewTag);
      
      // The result is the export root's path relative to the workspace location, i.e. without the
      // view part.
      relativePathInVob = getRelativePath(ws.location(), exportRoot);
      tags2Workspaces.put(viewTag, ws);
    }
    catch(WvcmException we)
    {
      throw new IllegalArgumentException(operationalMsg(Messages.ImporterOps_ERROR_LOOKUP_WORKSPACE, exportRootDir), 
                                         we                                                                    );
    }
    
    // Kept outside the try so a checkout failure surfaces as its FORBIDDEN WvcmException rather
    // than as a lookup error.
    ensureNoCheckouts(exportRoot, viewTag);
    
    return relativePathInVob;
  }
  
  /**
   * Starts the view and makes it current; any WvcmException becomes an IllegalArgumentException
   * naming the view tag and the ccc_log_path system property.
   */
  protected static void validateView(String viewTag, CCaseLib cc, Feedback f)
  {
    try
    {
      cc.startView(viewTag, new CTProvider.CTFeedback(f.nest(10)));
      cc.setcsCurrent(viewTag, new CTProvider.CTFeedback(f.nest(20)));
    }
    catch (WvcmException we)
    {
      String msg = bind(Messages.ImporterOps_ERR_SETCS_CUR_FAILED_WITH_VIEW_TAG,
                        viewTag, System.getProperty("ccc_log_path"));
      
      throw new IllegalArgumentException(msg, we);
    }    
  }

  /**
   * Refuses the export root if it is checked out or, for a folder, if CC lists any checkout in the
   * view under its display name. Requires the display name and checkout state to have been read.
   */
  private static void ensureNoCheckouts(ControllableResource exportRoot, String viewTag) throws WvcmException
  {
    String displayName = exportRoot.getDisplayName();
    boolean rootIsCheckedOut = exportRoot.getIsCheckedOut();
    
    if (rootIsCheckedOut)
      throw new WvcmException(operationalMsg(Messages.ImporterOps_ERROR_CHECKED_OUT_ROOT_WITH_PATHNAME, displayName), 
                              FORBIDDEN,
                              null                                                                                    );
    
    // Checkouts below the root are only queried for folders; a file root needs only its own
    // checkout flag.
    boolean isFolder = exportRoot instanceof ControllableFolder;
        
    if (isFolder)
    {
      // Assumes the resource came from a CTProvider, as the cast fails otherwise.
      CTProvider ctp = (CTProvider)exportRoot.workspaceProvider();
      String checkouts = ctp.getCCaseLib().getCheckouts(viewTag, displayName, null); 
          
      // Any checkout listed below the root folder forbids the export.
      
      if (null != checkouts && !checkouts.trim().isEmpty())
        throw new WvcmException(operationalMsg(Messages.ImporterOps_ERROR_CHECKED_OUT_FILE, checkouts), 
                                FORBIDDEN,
                                null                                                                         );
    }
  }

  
  /**
   * Assumes the workspace's pathname location is a CTLocation; its display name is taken as the
   * view tag.
   */
  public static String viewTag(Workspace ws) throws WvcmException
  {
    // The view tag is the display name of the workspace's pathname location.
    
    return ((CTLocation)ws.getPathnameLocation()).getDisplayName();
  }
  
  
  
  
  
  /** Launches the base CC version importer given the data folder path name, the target 
   * stream, target component, and the target folder in the stream where the import root will be placed.
   * <p>
   * Forwards to the full variant, tolerating some exceptions.
   */
  public static Statistics importVobToRTC(Stream tgtStream, IContributor importUser, Component tgtComp, String folderPath,
                                          String dataFolderPathname, 
                                          String baselineName, String baselineComment,
                                          int directoriesReportingThreshold, int versionsReportingThreshold,
                                          ImportInfo importInfo,
                                          boolean doesBaselineReCreate,
                                          Feedback feedback               ) 
  throws Exception
  {
    // Passes true for tolerateSomeExceptions.
    return importVobToRTC(tgtStream, importUser, tgtComp, folderPath, dataFolderPathname, baselineName, 
                          baselineComment, true, directoriesReportingThreshold, versionsReportingThreshold,
                          importInfo, doesBaselineReCreate,feedback                                          );
  }
  
  public static Statistics importVobToRTC(Stream tgtStream, IContributor importUser, Component tgtComp, String folderPath,
                                          String dataFolderPathname, 
                                          String baselineName, String baselineComment, 
                                          boolean tolerateSomeExceptions,
                                          int directoriesReportingThreshold, int versionsReportingThreshold,
                                          ImportInfo importInfo,
                                          boolean doesBaselineReCreate,
                                          Feedback feedback               ) 
    throws Exception
    {
      Statistics results = null;
      
      final Feedback f = fb(feedback);
      f.notifyActive(bind(Messages.ImporterOps_BUILD_ID_HEADER, System.getProperty("scm.daemon.buildId", Messages.ImporterOps_MISSING_BUILD_ID)));
      
      // Get a grip on the export info data, and go from there.
      
      ExportInfo exportInfo = BaseCcVersionImporter.deserializeExportInfo(dataFolderPathname, f);
      
      // A baseline name or comment can't be given when importing more than one
      // configuration.
      //
      final int configCount = exportInfo.configExports.size();
      // Checked before the importer is initialized, so a rejected request writes nothing to the
      // data folder.
      if(configCount > 1)
      {
        if(!isEmpty(baselineName) || !isEmpty(baselineComment))
        {
          baselineName = baselineComment = null;
          throw new WvcmException(
            bind(Messages.ImporterOps_ERR_CANT_GIVE_BASELINE_NAME_WHEN_IMPORTING_MULTIPLE_CONFIGS_WITH_COUNT, 
                 valueOf(configCount)),
          WvcmException.ReasonCode.FORBIDDEN               ); 
        }
      }
      
      BaseCcVersionImporter imp = null;
      
      // Holds the import failure so finalization can run before it is rethrown.
      Exception e = null;

      try
      {
        imp = BaseCcVersionImporter.initializeImporter(dataFolderPathname, tgtStream, tgtComp, folderPath, 
                                                       importUser, tolerateSomeExceptions,
                                                       directoriesReportingThreshold, versionsReportingThreshold,
                                                       exportInfo, importInfo, f.nest(1)                            );
        
        // Import info is written before the import starts and rewritten after finalization.
        imp.serializeImportInfo(baselineName, baselineComment);
        ExportImportFiles.createBackupFileIfNeeded(imp.files.importInfoFile);
        
        imp.loadAndValidateUserMap(f.nest(2));
        
        imp.doImport(baselineName, baselineComment, doesBaselineReCreate, f.nest(99));
      }
      catch(Throwable t)
      {
        // Keep the failure to rethrow after finalizing; non-exceptions get wrapped.
        //
        if(t instanceof Exception) 
          e = (Exception) t;
        else
          e = JzProvider.wrapException(t);
      }
      finally
      {
        // imp is null when initializeImporter threw; then there are no statistics, no
        // finalization, and only the failure is rethrown.
        if(imp != null)
        {
          results = imp.statistics();
          
          f.notifyCompleted(Messages.ImporterOps_INFO_IMPORT_STATS + results.toString());

          // A finalization failure is only logged if the import already failed.
          //
          try
          {
            // The success flag passed is whether the import completed without an exception.
            imp.finalizeImporter(e == null, f);
            
            imp.serializeImportInfo(imp.createImportInfo(baselineName, baselineComment));
          }
          catch(WvcmException w) 
          { 
            // After a successful import a finalization failure propagates; after a failed one it
            // is only logged, so the original import failure is what the caller sees.
            if(e == null) throw w;                
            logErrorThrowable(Messages.ImporterOps_CANNOT_FINALIZE_IMPORT_WITH_NESTED_EXCEPTION, w, f);
          }
        }
        
        // 100% is reported only when nothing failed.
        if(e != null) throw e;
        f.notifyPercentComplete(100);
      }
    
    return results;
  }
  
  
  
  
  
  /**
   * Imports the UCM links recorded in the given data folder.
   */
  public static Statistics importUcmLinks(String dataFolderPathname,
                                          JzProvider jzProvider,
                                          boolean tolerateSomeExceptions,
                                          int versionsReportingThreshold,
                                          Feedback feedback             )
  throws Exception
  {
    // Statistics are reported only on success; an exception from the import propagates without
    // them.
    final Feedback f = fb(feedback);
    
    final UcmLinksImporter importer = 
      UcmLinksImporter.initializeImporter(dataFolderPathname, jzProvider, tolerateSomeExceptions,
                                          versionsReportingThreshold, f.nest(1));

                  
    final Statistics results = importer.doImport(f);
    
    f.notifyCompleted(Messages.ImporterOps_INFO_IMPORT_STATS + results.toString());
        
    return results;
  }
  
  
  
  
  
  /** Updates importable data in place, namely the charset encoding of the given versions. 
   * @param ctp 
   * @param dataFolderPathname Data folder to update
   * @param charsetName A charset name, like "UTF-8"
   * @param versions List of version ids
   * @param viewTags List of view tags to look up the pathnames in, or null
   * @param feedback
   * @return update statistics
   * @throws Exception 
   */
  public static Statistics updateTextEncodingInData(
    CTProvider ctp,
    String dataFolderPathname,
    String charsetName,
    List<String> versions,
    List<String> viewTags, 
    Feedback feedback   ) 
  throws Exception
  {
    final Feedback f = fb(feedback);
    
    // An unknown or illegal charset name throws here, before the data folder is touched.
    final Charset charset = forName(charsetName);
        
    final BaseCcVersionDataUpdater updater = 
      BaseCcVersionDataUpdater.initializeUpdater(ctp, dataFolderPathname, f);

    final Statistics stats = 
      updater.updateTextEncodingInData(charset, versions, viewTags, f);

    f.notifyCompleted(Messages.ImporterOps_INFO_UPDATE_STATS + stats.toString());
        
    return stats;
  }

  /**
   * Marks the given files as skipped in the exported data, looking pathnames up in the given view
   * tags or without them when null.
   */
  public static Statistics skipFilesInData(
    CTProvider ctp,
    String dataFolderPathname,
    List<String> filePaths,
    List<String> viewTags, 
    Feedback feedback   ) 
  throws Exception
  {
    final Feedback f = fb(feedback);
        
    final BaseCcVersionDataUpdater updater = 
      BaseCcVersionDataUpdater.initializeUpdater(ctp, dataFolderPathname, f);

    final Statistics stats = 
      updater.skipFilesInData(filePaths, viewTags, f);

    f.notifyCompleted(Messages.ImporterOps_INFO_UPDATE_STATS + stats.toString());
        
    return stats;
  }
  
  
  
  
  
  
  
  /**
   * Returns the import info information for a previously run import, or null if there isn't one.
   * If there is a file, but reading it fails, the appropriate WvcmException is thrown.
   */
  public static ImportInfo deserializeImportInfo(String dataFolderPathname, Feedback f) throws WvcmException
  {
    // Returns null when the data folder or its importInfo file does not exist; other read failures
    // propagate from ImportInfo.deserialize.
    ImportInfo importInfo = null;    
    File dataFolder = new File(dataFolderPathname);
    
    if(!dataFolder.exists()) return null;      
    
    File importInfoFile = new File(dataFolder,  "importInfo");
    
    BufferedReader reader = null;

    try
    {
      // A missing file throws from the FileInputStream constructor, before reader is assigned, so
      // the finally block has nothing to close.
      reader = getUTF8BufferedReader(new FileInputStream(importInfoFile));
      importInfo = ImportInfo.deserialize(reader);
    }
    catch (FileNotFoundException e)
    {
      // There just isn't one...
    }
    finally
    {
      // Errors while closing are ignored, since the data has already been read.
      if(reader != null)
        try { reader.close(); } catch (IOException e) {}
    }

    return importInfo;    
  }
  
  
  
  
  
  
  /**
   * Verifies an import against the VOB. The configuration keys serve as view tags when the export
   * root is looked up through views.
   */
  public static Statistics compareVobWithRTC(
    CTProvider ctp,
    String exportRootPathString,  
    JzProvider jzp,
    Component tgtComp,
    String importRootPathString,
    String dataFolderPathname,

    Map<String,String> configurations,
    boolean verifyAllVersions, 
    boolean verifyMetadata, 
    int directoriesReportingThreshold, 
    int versionsReportingThreshold, 
    Feedback feedback
  ) throws Exception
  {
    final Feedback f = fb(feedback);
    
    // At least one configuration is required.
    if(configurations == null || configurations.isEmpty())
      throw new IllegalArgumentException(Messages.ImporterOps_ERROR_VIEW_TAG_AND_BASELINE_NOT_FOUND);
    
    final int tagsCount = configurations.size();
    // View tags are used when there are several configurations or the export root is relative; a
    // single configuration with an absolute pathname derives the view from the pathname instead.
    final boolean multiConfigs = tagsCount > 1 || !new Path(exportRootPathString).isAbsolute();
    
    final LinkedHashMap<String,Workspace> tags2Workspaces = new LinkedHashMap<String,Workspace>(tagsCount);
    IPath relativePathInVob = getRelativePathInVob(ctp, exportRootPathString, 
                                                   multiConfigs ? configurations.keySet() : null,
                                                   tags2Workspaces, f                            );


    final BaseCcVersionVerifier ver = 
      BaseCcVersionVerifier.initializeVerifier(
          ctp, relativePathInVob, jzp, tgtComp, 
          new Path(importRootPathString), 
          dataFolderPathname, configurations, 
          verifyAllVersions, verifyMetadata, 
          directoriesReportingThreshold, 
          versionsReportingThreshold, 
          f                                 );

    try
    {
      ver.doVerify(f);
    }
    finally
    {
      // The verifier is finalized and its totals reported even when verification throws.
      BaseCcVersionVerifier.finalizeVerifier(ver, f);
      f.notifyCompleted(Messages.ImporterOps_INFO_VERIFY_STATS + ver.statisticsTotal().toString());
    }

    // Totals are read again after finalization, so they include anything finalization recorded.
    return ver.statisticsTotal();
  }
}
