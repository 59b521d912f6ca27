/*
 * Builds and runs repository queries over build map records and build results, used to find which
 * buildable files an output or input change affects. The data query builders keep each query in a
 * static field after first use and bind its positional arguments at each call, so every params
 * array must list values in the order the query created its args. queryOutputNotBeenBuild and the
 * timestamp lookup pick a typed or untyped query by whether the output carries an output type.
 * getTeamBuildResult walks back through completed results of a build definition, reading each
 * result's snapshot contribution and build.properties artifact to find an earlier build from the
 * same stream.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel;
import com.ibm.team.enterprise.build.buildmap.common.model.util.InListIteratorAdapter;
import com.ibm.team.enterprise.build.common.IParserOutput;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Utility class to hold often used IDataQuery's or util methods to generate it.
 */
public class EntepriseBuildQueries {
    /**
     * Cached untyped query used by queryOutputNotBeenBuild; getOutputThatHasNotBeenBuiltQuery
     * builds it while it is null and then hands the same instance to every caller.
     */
    private static IDataQuery                       outputThatHasNotBeenBuilt                      = null;

    /**
     * Cached typed variant of the query above; being public and non-final, other code can read or
     * replace it, and its getter only builds a new one while it is null.
     */
    public static IDataQuery                        outputThatHasNotBeenBuiltWithOutputType        = null;
    /**
     * Cached untyped query for buildable files whose build maps list a given output; filled by
     * getDeletedOutputsReferredBuildableFilesQuery.
     */
    private static IDataQuery                       deletedOutputsReferredBuildableFilesQuery      = null;

    /**
     * Cached variant of the deleted-output query that also matches the output type; filled by its
     * getter while null.
     */
    private static IDataQuery                       deletedOutputsReferredBuildableFilesQueryWithOutputTypeQuery      = null;

    /**
     * Cached query for build maps that list a given file as an input; filled by
     * getPotentialChangedDependencySetFilesQuery.
     */
    private static IDataQuery                       potentialChangedDependencySetFilesQuery        = null;

    /**
     * Matches non-temporary, non-archived build maps of one definition holding an output with the
     * same build file and path and a stored timestamp later than the one given; arguments are, in
     * order, definition UUID, build file, build path and timestamp.
     */
    private static IDataQuery getOutputThatHasNotBeenBuiltQuery() {
        if( outputThatHasNotBeenBuilt == null ) {
            BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
            IDataQuery query = IDataQuery.FACTORY.newInstance( model );
            IPredicate rootPredicate = model.buildDefinition().itemId()._eq( query.newUUIDArg() )
                                              ._and( model.temporary()._isFalse() )
                                              ._and( model.archived()._isFalse() );
            rootPredicate = rootPredicate.
                                    // choose Output
                                    _and( model.outputs().buildFile()._eq( query.newStringArg() ) )
                                    // build path must be the same
                                    ._and( model.outputs().buildPath()._eq( query.newStringArg() ) )
                                    // included table (e.g. Output) only contains entries with newer timestamp
                                    ._and( model.outputs().timestamp()._gt( query.newDateTimeArg() ) );
            query.filter( rootPredicate );
            query.select( model.buildableFile().itemId() );
            query.setResultLimit( 1 ); // just need to know if there is a record exist
            outputThatHasNotBeenBuilt = query;
        }
        return outputThatHasNotBeenBuilt;
    }
    /**
     * Returns true when at least one matching build map records the output with a newer timestamp,
     * and false otherwise. A null or empty output type selects the four-argument untyped query;
     * any other type selects the typed query, whose fifth argument is the type, so an output with
     * type "" is matched on file, path and time only.
     */
    public static boolean queryOutputNotBeenBuild(final IOutputBuildFile buildFile, final UUID buildDefinition, 
                                                               final IQueryService queryService) throws TeamRepositoryException {
        IDataQuery query = null;
        Object[] params = null;
        if (buildFile.getOutputType() == null || buildFile.getOutputType().isEmpty()) {
            query = getOutputThatHasNotBeenBuiltQuery();
            params = new Object[] {  buildDefinition,      // build definition
                                     buildFile.getBuildFile(),  // build file (output)
                                     buildFile.getBuildPath(),  // build path (output)
                                     buildFile.getTimestamp()   // timestamp
                                     };
            
        } else {
            query = getOutputThatHasNotBeenBuiltWithOutputTypeQuery();
            params = new Object[] {  buildDefinition,      // build definition
                    buildFile.getBuildFile(),  // build file (output)
                    buildFile.getBuildPath(),  // build path (output)
                    buildFile.getTimestamp(),  // timestamp
                    buildFile.getOutputType()  // type
                    };
        }
 
        // Only the row count is read, so a page of one row is enough to decide.
        IDataQueryPage queryPage = queryService.queryData( query, params,
                1 );
        if( queryPage.getResultSize() > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * Finds the newest completed result of the same build definition that started before
     * buildResult and has a snapshot, skipping preview builds. With error set it matches results
     * whose status is ERROR, otherwise results whose status is anything else. Returns that result
     * when its workspace flows to the same stream as wksHandle, and null when the first snapshot
     * build found is from another stream or no earlier result remains.
     */
    public static IBuildResult getTeamBuildResult(  IBuildResult            buildResult, 
                                                    IWorkspaceHandle        wksHandle, 
                                                    IQueryService           queryService, 
                                                    IRepositoryItemService  repositoryItemService, 
                                                    IInternalTeamBuildService buildService,
                                                    IContentService         contentService,
                                                    boolean                 error ) throws IllegalArgumentException, TeamRepositoryException {
        
        IBaseBuildResultQueryModel.IBuildResultQueryModel model = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance( model );
        // The four args are bound by position to definition, start time, status string and state
        // string, in the order of the params array in the loop below.
        IPredicate p1 = model.buildDefinition()._eq( itemQuery.newItemHandleArg() );
        IPredicate p2 = model.buildStartTime()._lt( itemQuery.newLongArg() );
        IPredicate p3 = null;
        if (error) {
          p3 = model.buildStatus()._eq( itemQuery.newStringArg() );                  
        } else {
          p3 = model.buildStatus()._notEq( itemQuery.newStringArg() );          
        }
        IPredicate p4 = model.buildState()._eq( itemQuery.newStringArg() );        
        itemQuery.filter( p1._and( p2 )._and( p3 )._and( p4 )
                        );
        // Newest-first ordering with a limit of one makes each query return the latest result
        // before the current start time.
        itemQuery.orderByDsc( model.buildStartTime() );
        itemQuery.setResultLimit( 1 );

        // Each pass that hits a result without a snapshot, or a preview build, moves buildResult
        // to that result, so the next query looks strictly earlier. Example: before a build at T4,
        // results at T3 (no snapshot), T2 (preview) and T1 (snapshot, same stream) lead to three
        // queries and T1 is returned.
        while (true) {
          IItemQueryPage queryPage = queryService.queryItems( itemQuery,
                                                                new Object[] { buildResult.getBuildDefinition(),      // build definition
                                                                               buildResult.getBuildStartTime(),  // start time from the build result
                                                                               BuildStatus.ERROR.toString(),
                                                                               BuildState.COMPLETED.toString()
                                                                             },
                                                                1 );
          IItemHandle[] handles = queryPage.handlesAsArray();
          if( handles.length > 0 ) {
            // Fetches the full result, since a query page yields only handles.
            IBuildResult result = (IBuildResult)repositoryItemService.fetchItem( handles[0], null );
            // Only contributions of kind "buildSnapshot" are requested, and getSnapshot reads the
            // first one.
            IBuildResultContribution[] previousBuildResultSnapshotContributions = buildService
                                                    .getBuildResultContributions( result,
                                                                                  new String[] { "buildSnapshot" } );
            IBaselineSetHandle previousSnapshotHandle = getSnapshot( previousBuildResultSnapshotContributions );
            if (previousSnapshotHandle != null) {
              // a snapshot was found so examine if from a preview build and
              // that the stream is the same
              Properties propertiesFromOldSnapshot = gatherPropertiesFromBuildResult( result, buildService, contentService);
              // Missing properties, or a preview property that does not parse as true, treat the
              // result as a normal build and go on to the stream check.
              if (propertiesFromOldSnapshot != null && Boolean.parseBoolean(propertiesFromOldSnapshot.getProperty("team.enterprise.build.dependency.previewBuild"))){
                 buildResult  = result;  
                 continue;                 
              } else if (isWorkspaceFlowingToSameStream(result, wksHandle, repositoryItemService, propertiesFromOldSnapshot)) {
                //from the same stream, return the result to the caller
                return result;
              } else {
                // A snapshot build from a different stream ends the search with null instead of
                // looking further back.
                return null;
              }
            } else {
              // No snapshot: continue from this result's start time.
              buildResult  = result;                         
            }
          } else {
            // No earlier completed result matches, so there is nothing to compare against.
            return null;
          }
        }
    }
    
    
    /**
     * Returns the first contribution's extended contribution as a baseline set handle, or null for
     * an empty array; getTeamBuildResult only passes "buildSnapshot" contributions here.
     */
    private static IBaselineSetHandle getSnapshot(IBuildResultContribution[] contribs) {
        if(contribs.length > 0) {
                return (IBaselineSetHandle)contribs[0].getExtendedContribution();
        }
        return null;
    }
     
    /**
     * Returns false only when the workspace UUID stored in the old properties differs from
     * wksHandle's and either the old workspace no longer exists or both workspaces resolve to
     * streams with different item ids. Null properties, an equal workspace UUID string, or a
     * stream that resolves to null all give true.
     */
    private static boolean isWorkspaceFlowingToSameStream(IBuildResult        buildResult, 
                                                          IWorkspaceHandle    wksHandle, 
                                                          IRepositoryItemService repositoryItemService, 
                                                          Properties propertiesFromOldSnapshot) throws TeamRepositoryException {
        if (propertiesFromOldSnapshot != null) {
            String oldWorkspaceUUID = propertiesFromOldSnapshot.getProperty( "team.enterprise.scm.workspaceUUID" );
            // Compares the current workspace id in string form with the stored property value.
            if(!wksHandle.getItemId().getUuidValue().equals( oldWorkspaceUUID ) ){
                //Grab the old workspace stream uuid
                IWorkspaceHandle oldWorkspaceHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle( UUID.valueOf( oldWorkspaceUUID ), null );
                IWorkspace oldWorkspaceStream =null;
                try{
                    oldWorkspaceStream = Utils.getWorkspaceStream( oldWorkspaceHandle, repositoryItemService );                
                } catch (ItemNotFoundException e){
                    return false; // workspace is gone
                }
                //Grab the current workspace stream uuid
                IWorkspace currentWorkspaceStream =Utils.getWorkspaceStream( wksHandle, repositoryItemService );
                //compare the 2 stream uuids
                if(oldWorkspaceStream != null && currentWorkspaceStream != null && 
                   !oldWorkspaceStream.getItemId().getUuidValue().equals( currentWorkspaceStream.getItemId().getUuidValue() )){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Scans the result's artifact contributions for the first one whose file name is exactly
     * "build.properties", reads its content into memory and parses it. Returns null when no such
     * artifact exists, the text is empty, or decoding or parsing throws.
     */
    private static Properties gatherPropertiesFromBuildResult( IBuildResult buildResult, IInternalTeamBuildService buildService, IContentService contentService ) throws TeamRepositoryException{
        IBuildResultContribution[] arrayOfBuildResultArtifacts =buildService.getBuildResultContributions( buildResult,
                                                                                                         new String[]{ IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID } );
        if (arrayOfBuildResultArtifacts.length > 0){
            for (IBuildResultContribution contribution:arrayOfBuildResultArtifacts){
                //Iterate to find the build.properties artifact
                String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
                if ("build.properties".equals(fileName)){
                    //Return the raw bytes from the properties file
                    IContent content = contribution.getExtendedContributionData();
                    // The 8192 is only an initial capacity; the stream grows as the content needs.
                    ByteArrayOutputStream baos=new ByteArrayOutputStream(8192);
                    contentService.retrieveContent(content, baos);
                    // Falls back to UTF-8 when the stored content records no encoding.
                    String encoding =content.getCharacterEncoding();
                    if (encoding== null)
                        encoding = "UTF-8";
                    String contentString = "";
                    try {
                        contentString = baos.toString(encoding);
                        if (contentString.equals("")) { 
                            return null;
                        } else {
                            Properties p= new Properties();
                            // The decoded text is turned back into bytes so Properties.load can
                            // read it from a stream; an error here is caught below and yields
                            // null.
                            p.load(new ByteArrayInputStream(contentString.getBytes()));
                            return p;
                        }
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            return null;
            
        }
        return null;
    }

    
    /**
     * Same filter as the untyped query plus an output type match, so the type is the fifth
     * argument after definition, file, path and timestamp.
     */
    public static IDataQuery getOutputThatHasNotBeenBuiltWithOutputTypeQuery() {
        if( outputThatHasNotBeenBuiltWithOutputType == null ) {
            BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
            IDataQuery query = IDataQuery.FACTORY.newInstance( model );
            IPredicate rootPredicate = model.buildDefinition().itemId()._eq( query.newUUIDArg() )
                                              ._and( model.temporary()._isFalse() )
                                              ._and( model.archived()._isFalse() );
            rootPredicate = rootPredicate.
                                    // choose Output
                                    _and( model.outputs().buildFile()._eq( query.newStringArg() ) )
                                    // build path must be the same
                                    ._and( model.outputs().buildPath()._eq( query.newStringArg() ) )
                                    // included table (e.g. Output) only contains entries with newer timestamp
                                    ._and( model.outputs().timestamp()._gt( query.newDateTimeArg() ) )
                                    ._and( model.outputs().outputType()._eq( query.newStringArg() ) );
            query.filter( rootPredicate );
            query.select( model.buildableFile().itemId() );
            query.setResultLimit( 1 ); // just need to know if there is a record exist
            outputThatHasNotBeenBuiltWithOutputType = query;
        }
        return outputThatHasNotBeenBuiltWithOutputType;
    }

    /**
     * Query used to determine if output files have changed timestamp
     */
    public static IDataQuery getOutputTimestampFromQuery(boolean includeOutputType) {
        // Unlike the cached builders, this one makes a new query on every call. The timestamp
        // predicate is not-equal, so it finds a stored record of the output whose time differs
        // from the given one, and it selects that stored time.
        BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance( model );
        IPredicate rootPredicate = model.buildDefinition().itemId()._eq( query.newUUIDArg() )
                                          ._and( model.temporary()._isFalse() )
                                          ._and( model.archived()._isFalse() );
        rootPredicate = rootPredicate.
                                // choose Output
                                _and( model.outputs().buildFile()._eq( query.newStringArg() ) )
                                // build path must be the same
                                ._and( model.outputs().buildPath()._eq( query.newStringArg() ) )
                                // included table (e.g. Output) only contains entries with differing timestamp
                                ._and( model.outputs().timestamp()._notEq( query.newDateTimeArg() ) );
        // Appending the type after the timestamp makes it the fifth argument, matching the params
        // order in getOutputTimestampFromQuery(IParserOutput, ...).
        if (includeOutputType)
          rootPredicate = rootPredicate._and( model.outputs().outputType()._eq( query.newStringArg() ) );
        query.filter( rootPredicate );

        // return the timestamp associated with the existing IParserOutput so its time can be modified by the 
        // calling method
        query.select( model.outputs().timestamp() );
        query.setResultLimit( 1 ); // query will return only one row
        return query;
    }

    /**
     * Query used to determine if buildable file was impacted by the deletion of an output file.
     * 
     * @return buildable file IDataQuery
     */
    public static IDataQuery getDeletedOutputsReferredBuildableFilesQuery() {
        // No timestamp condition and no result limit, so it returns the buildable file id of every
        // live build map of the definition that lists the output at that build file and path.
        if (deletedOutputsReferredBuildableFilesQuery == null) {
            BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
            IDataQuery query = IDataQuery.FACTORY.newInstance( model );
            IPredicate rootPredicate = model.buildDefinition().itemId()._eq( query.newUUIDArg() )
                                              ._and( model.temporary()._isFalse() )
                                              ._and( model.archived()._isFalse() );
            rootPredicate = rootPredicate.
                                    // choose Output
                                    _and( model.outputs().buildFile()._eq( query.newStringArg() ) )
                                    // build path must be the same
                                    ._and( model.outputs().buildPath()._eq( query.newStringArg() ) );
            query.filter( rootPredicate );
            query.select( model.buildableFile().itemId() );
            deletedOutputsReferredBuildableFilesQuery = query;
        }
        return deletedOutputsReferredBuildableFilesQuery;
    }
    
    /**
     * Typed counterpart of the deleted-output query; arguments are definition UUID, build file,
     * build path and output type.
     */
    public static IDataQuery getDeletedOutputsReferredBuildableFilesQueryWithOutputTypeQuery() {
      if (deletedOutputsReferredBuildableFilesQueryWithOutputTypeQuery == null) {
          BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
          IDataQuery query = IDataQuery.FACTORY.newInstance( model );
          IPredicate rootPredicate = model.buildDefinition().itemId()._eq( query.newUUIDArg() )
                                            ._and( model.temporary()._isFalse() )
                                            ._and( model.archived()._isFalse() );
          rootPredicate = rootPredicate.
                                  // choose Output
                                  _and( model.outputs().buildFile()._eq( query.newStringArg() ) )
                                  // build path must be the same
                                  ._and( model.outputs().buildPath()._eq( query.newStringArg() ) )
                                  ._and( model.outputs().outputType()._eq( query.newStringArg() ) );
          query.filter( rootPredicate );
          query.select( model.buildableFile().itemId() );
          deletedOutputsReferredBuildableFilesQueryWithOutputTypeQuery = query;
      }
      return deletedOutputsReferredBuildableFilesQueryWithOutputTypeQuery;
  }

  /**
   * Returns, in milliseconds, the stored timestamp of a matching output whose time differs from
   * parserOutput's, or null when none exists. A non-empty output type selects the five-argument
   * typed query, while a null or empty one selects the four-argument query. The long timestamp is
   * wrapped in a Timestamp to bind the date-time argument.
   */
  public static Long getOutputTimestampFromQuery(IParserOutput parserOutput, UUID buildDefinitionId, IQueryService queryService) throws TeamRepositoryException {
    Long result = null;
    IDataQuery query = null;
    Object[] params = null;
    if (parserOutput.getOutputType() != null && !parserOutput.getOutputType().isEmpty()) {
        query = getOutputTimestampFromQuery(true);
        params = new Object[] {  buildDefinitionId, // build definition
                                 parserOutput.getBuildFile(), // build file (output)
                                 parserOutput.getBuildPath(), // build path (output)
                                 new Timestamp( parserOutput.getTimestamp()), // timestamp
                                 parserOutput.getOutputType()
                                 };
      } else {
        query = getOutputTimestampFromQuery(false);
        params = new Object[] {  buildDefinitionId, // build definition
                                 parserOutput.getBuildFile(), // build file (output)
                                 parserOutput.getBuildPath(), // build path (output)
                                 new Timestamp( parserOutput.getTimestamp()), // timestamp
                                 };
      }

      IDataQueryPage queryPage = queryService.queryData( query, params, 1 );
    if (queryPage.getResultSize() > 0) {
        // The query selects only the timestamp column, so column 0 of row 0 holds it.
        result = queryPage.getRow(0).getTimestamp(0).getTime();
    }
    return result;
   }

  
  /**
   * Builds SPARQL text that takes the logical name and file type of the source file named by the
   * slug and selects the fileItemId of every entry in any named graph with the same pair. Only
   * this one level of matching is queried. ResourceUtil derives the slug from the item id alone,
   * with the other two arguments null.
   */
  public static String getSameDependencyQuery(String scdFileItemId) throws TeamRepositoryException {
      String slug = ResourceUtil.getSCDSlug(scdFileItemId, null, null);
      String uri = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + slug;
      StringBuffer buffer = new StringBuffer();
      buffer.append( "PREFIX dep: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/> \n" );
      buffer.append( "PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n" );
      buffer.append( "SELECT ?fileItemId \n" );
      buffer.append( "WHERE { \n  " );
      buffer.append( "<" + uri + ">" + " dep:logicalName ?logicalName .\n" );
      buffer.append( "<" + uri + ">" + " dep:fileType ?fileType .\n" );
      // query next level depends
      buffer.append( "GRAPH ?g {" + "?zindex dep:logicalName ?logicalName .\n" );
      buffer.append( "?zindex dep:fileType ?fileType .\n" );
      buffer.append( "?zindex scm:fileItemId ?fileItemId .\n" );
      buffer.append( "}\n" );
      // end query next level depends
      buffer.append( "}\n" );
      return buffer.toString();
  }
  
  /**
   * The filter has no build definition condition, so the single UUID argument (the input file's
   * item id) matches live build maps of every definition.
   */
  public static IDataQuery getPotentialChangedDependencySetFilesQuery() {
        if (potentialChangedDependencySetFilesQuery == null) {
            BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
            IDataQuery query = IDataQuery.FACTORY.newInstance( model );
            query.filter( model.temporary()._isFalse()
                                ._and( model.archived()._isFalse() )
                                ._and( model.inputs().file().itemId()._eq( query.newUUIDArg() ) )
                        );
            query.select( model.buildableFile().itemId() );
            potentialChangedDependencySetFilesQuery = query;
        }
        return potentialChangedDependencySetFilesQuery;
    }
 
    /**
     * Maps each item id to the state id of its versionable handle, skipping ids with no handle or
     * no state, then delegates to the collection variant. Example: three ids with one absent from
     * the map give two state ids. Returns null for a null or empty set.
     */
    public static IDataQuery getImpactedFilesQuery(Set<UUID> itemIds, Map<UUID, IVersionableHandle> changedFileStateIdMap) {
        if (itemIds != null && !itemIds.isEmpty()) {
            ArrayList<UUID> states = new ArrayList<UUID>(itemIds.size());
            for (UUID itemId : itemIds) {
                IVersionableHandle versionableHandle = changedFileStateIdMap.get(itemId);
                UUID stateUUID = versionableHandle != null ? versionableHandle.getStateId() : null;
                if (stateUUID != null)
                    states.add(stateUUID);
            }
            return getImpactedFilesQuery(itemIds, states);
        }
        return null;
    }

    public static IDataQuery getImpactedFilesQuery(Collection<UUID> itemsUUIDs, Collection<UUID> statesUUIDs) {
        BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
        IDataQuery queryForImpactedFiles = IDataQuery.FACTORY.newInstance( model );
        // The build definition UUID is the query's only bound argument; the id and state lists are
        // embedded in the predicate. Above 100 entries each list uses _inLargeList over an
        // iterator, otherwise a plain _in over an array. The negated state test keeps inputs whose
        // recorded state is none of the given states, that is, build maps made against another
        // state of a listed file; with no states there is no state condition.
        IPredicate p = model.temporary()._isFalse()
                                     ._and( model.archived()._isFalse() )
                                     ._and( model.buildDefinition().itemId()._eq( queryForImpactedFiles.newUUIDArg() ));
        // Changed Output file marks Buildable files stale in MapData table (in
        // one build definition)
        if (itemsUUIDs.size() > 100)
            p = p._and( model.inputs().file().itemId()._inLargeList( new InListIteratorAdapter(itemsUUIDs.iterator())) );
        else
            p = p._and( model.inputs().file().itemId()._in( (UUID[])itemsUUIDs.toArray( new UUID[itemsUUIDs.size()] ) ) );
        // Key part to locate impacted Buildable files is to use fileState UUID

        if (statesUUIDs.size() > 100)
            p = p._and( model.inputs().fileStateUUID()._inLargeList( new InListIteratorAdapter(statesUUIDs.iterator()))._not() );
        else if (statesUUIDs.size() > 0)
            p = p._and( model.inputs().fileStateUUID()._in( statesUUIDs.toArray( new UUID[statesUUIDs.size()] ) )._not() );

        queryForImpactedFiles.filter( p );
        queryForImpactedFiles.select( model.buildableFile().itemId() );
        // A buildable file can match through several inputs, so distinct returns each id once.
        queryForImpactedFiles.distinct();
        return queryForImpactedFiles;
    }

}
