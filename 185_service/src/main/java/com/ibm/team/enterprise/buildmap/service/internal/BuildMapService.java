package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.compatability.util.BuildMapConversionUtil;
import com.ibm.team.enterprise.build.buildmap.compatability.util.BuildMapSPARQLConversionUtil;
import com.ibm.team.enterprise.buildmap.common.BuildMapQueries;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.IInternalBuildMapService;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.common.impl.BuildMap;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.buildmap.service.internal.nls.Messages;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.jfs.commons.query.JfsQueryUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.QueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * Service implementation to access BuildMap via the RTC Server
 * 
 */
public class BuildMapService extends TeamRawService implements IBuildMapService, IInternalBuildMapService  {
	/**
	 * Keys of the parameter map built by getRevisionMap. getParameterString sorts them, so a full
	 * string always lists revision, revision_inputs, revision_outputs and revision_parserOutputs
	 * in that order.
	 */
	final static String REVISION = "revision";
	final static String REVISION_INPUTS = "revision_inputs";
	final static String REVISION_OUTPUTS = "revision_outputs";
	final static String REVISION_PARSER_OUTPUTS = "revision_parserOutputs";
	/**
	 * Suffixes added to a main slug to name its inputs, outputs and parser outputs resources.
	 * getRevisionMap matches resource keys against them with endsWith, and
	 * deleteMissingMainBuildMapResources cuts URIs at them.
	 */
	final static String _INPUTS = "_inputs";
	final static String _OUTPUTS = "_outputs";
	final static String _PARSER_OUTPUTS = "_parserOutputs";
	/**
	 * Marker that getRevisionMap looks for in a content location; the text after it is taken as
	 * the revision value.
	 */
	static final String REVISION_TAG="?revision=";
	/**
	 * Prefix for changed-files resources, followed directly by a build result UUID.
	 * saveChangedFilesResource and deleteChangedFilesResource both build their slug from it, so
	 * they address the same resource.
	 */
	static final String CHANGED_FILES_SLUG_PREFIX = "_changedFiles_buildResultUUID=";
	public static EnterpriseLog logger = new EnterpriseLog(BuildMapService.class);
	
	/**
	 * Separator between the buildable file UUID and the build definition UUID in a slug.
	 * generateSlug writes it, and getBuildableFileUuid and getBuildDefinitionUUID split on it.
	 */
	static final String BUILD_DEFINITION_UUID_IN_SLUG = "_buildDefinitionUUID=";


	/**
	 * Retrieve the XML for a specific BuildMap.
	 * @param buildableFileUUID UUID of buildableFile
	 * @param buildDefinitionUUID UUID of buildDefinition
	 * @return XML formatted BuildMap
	 */
	public String getBuildMap(String buildableFileUUID, String buildDefinitionUUID) {
		// Stays null when no build map item exists for the pair or when any step throws, including
		// UUID.valueOf on a malformed UUID string; failures are only logged as warnings.
		String result=null;
		com.ibm.team.enterprise.build.buildmap.common.IBuildMapService bms = 
			(com.ibm.team.enterprise.build.buildmap.common.IBuildMapService)this.getService(com.ibm.team.enterprise.build.buildmap.common.IBuildMapService.class);
		try {
			IBuildMapHandle handle = bms.getBuildMapHandle(UUID.valueOf(buildableFileUUID), UUID.valueOf(buildDefinitionUUID));
			if (handle != null) {
				IBuildMap bm = bms.fetchComplete(handle);
				// The fetched repository item is converted to the common IBuildMap model first,
				// because BuildMapUtil.getXmlString serializes that model.
				com.ibm.team.enterprise.buildmap.common.IBuildMap buildmap  =  BuildMapConversionUtil.convert(bm);
				result = BuildMapUtil.getXmlString(buildmap);
			}
		} catch (Exception e) {
		  logger.warn(e);
		}
	
		return result;
	}
	
	/**
	 * A new client for the com.ibm.teamz.buildMap area is built on every call. Callers log any
	 * failure here as a failed access token and give up at once.
	 */
	private JfsBuildMapClient makeJfsClient() throws Exception {
	  return new JfsBuildMapClient(JfsClientUtil.makeDefaultClient(this, "com.ibm.teamz.buildMap"));	
	}

	/**
	 * Query helper for the same area as makeJfsClient; all the JFS query methods below get their
	 * helper from here.
	 */
	private JfsQueryUtil makeJfsQueryUtil() throws Exception {
	  return JfsQueryUtil.makeDefaultClient(this, "com.ibm.teamz.buildMap");	
	}
	
	
	/**
	 * Retrieve the XML for a specific BuildMap. 
	 * @param slug
	 * @return XML formatted BuildMap
	 */
	@Override
	public String getBuildMapForSlug(String slug) {
		// Slugs that contain a revision, temporary-for-promotion, personal-build or rebuild marker
		// are read from the JFS store, and every other slug takes the item-based path below. This
		// is a plain substring test, so a slug holding the word revision anywhere goes to JFS.
		if (slug.contains("revision") || //$NON-NLS-1$
				slug.contains("_temporaryForPromotion=") || //$NON-NLS-1$
				slug.contains("_personalBuild=") || //$NON-NLS-1$
				slug.contains("_rebuild=")) {	 //$NON-NLS-1$
			
		  JfsBuildMapClient client = null;
	        try {
	          client = makeJfsClient();
	        } catch (Exception e) {
	          // A failure to create the client ends the call with null before any read is tried.
	          logger.warn("failed to obtain access token");
	          logger.warn("stack:", e);
	          return null;
	        }
	        String result=null;
	        

	        
	        try {
	          // A null from the client means JFS holds no such map. The teamz service's RDF/XML
	          // for the same slug is then parsed and migrated into the common model before it is
	          // serialized.
	          com.ibm.team.enterprise.buildmap.common.IBuildMap buildMap = client.retrieveBuildMap(slug);
	          if (buildMap!=null) {
            result = BuildMapUtil.getXmlString(buildMap);
	          } else  {
	            // try doing a t6->v6 migration
	            com.ibm.teamz.buildmap.common.IBuildMapService teamzBuildMapService = 
	              (com.ibm.teamz.buildmap.common.IBuildMapService)this.getService(com.ibm.teamz.buildmap.common.IBuildMapService.class);
	            String buildMapForSlug = teamzBuildMapService.getBuildMapForSlug(slug);
	            com.ibm.teamz.buildmap.common.IBuildMap teamzBuildMap = com.ibm.teamz.buildmap.common.util.BuildMapUtil.createBuildMapFromRDFXML(buildMapForSlug);
	            com.ibm.team.enterprise.buildmap.common.IBuildMap enterpriseBuildMap = BuildMapConversion.migrate(teamzBuildMap);
	            result = BuildMapUtil.getXmlString(enterpriseBuildMap);
	          }
	          
	        } catch (Exception e) {
	          // A failure in either the JFS read or the migration returns null and is logged only
	          // at debug level, through log.
	          log("failed to retrieve build map for "+slug);
	          log(e.getMessage());
	            return null;
	        }
	        
	        return result;
				
		}
		else {
		
		  // this is the old v6 way
		  com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle handle = null;
			// Let's try using the location embedded in the slug to retrieve
			try {
				// The item-based path first looks for an itemOid segment. Everything from that
				// point on is parsed as a repository Location URI, and only an item location gives
				// a handle.
				int slugstart = slug.indexOf("itemOid"); //$NON-NLS-1$
				if (slugstart>-1) {
					Location loc = Location.location(new URI(slug.substring(slugstart)));
					if (loc.isItem())
						handle = (IBuildMapHandle)loc.getItemHandle();
				}
			} catch (Exception e) {
					logger.warn(new StringBuilder("Problem occured generating Location from slug ").append(slug).toString(), e); //$NON-NLS-1$
			}
			com.ibm.team.enterprise.build.buildmap.common.IBuildMapService bms = 
				(com.ibm.team.enterprise.build.buildmap.common.IBuildMapService)this.getService(com.ibm.team.enterprise.build.buildmap.common.IBuildMapService.class);
			// With no handle from the slug, the two UUIDs are cut out of the slug text.
			// getBuildDefinitionUUID keeps every character after _buildDefinitionUUID=, so the
			// slug has to end with the definition UUID. A parse failure is logged and leaves
			// handle null.
			if (handle == null) {
				try {
					UUID file = UUID.valueOf(getBuildableFileUuid(slug));
					UUID buildDef = this.getBuildDefinitionUUID(slug);
					handle = bms.getBuildMapHandle(file, buildDef);
				} catch (Exception e) {
					logger.warn(new StringBuilder("Problem occured parsing UUIDs from slug ").append(slug).toString(), e); //$NON-NLS-1$
				}
			}
			if (handle != null) {
				IBuildMap bm = null;
				// A handle with a state id names one stored state, so that exact state is fetched;
				// otherwise the complete current item is fetched.
				try {
				// Fetch the v6 buildmap object using the same handle
				  if (handle.hasStateId()) 
				    bm = bms.fetchStateComplete(handle);
				  else
				    bm = bms.fetchComplete(handle);

					com.ibm.team.enterprise.buildmap.common.IBuildMap buildmap  =  BuildMapConversionUtil.convert(bm);
					return BuildMapUtil.getXmlString(buildmap);
				} catch (Exception e) {
					logger.warn(new StringBuilder("Problem occured fetching or converting v6 style buildmap from handle ").append(handle).toString(), e); //$NON-NLS-1$
				}
			}
			// Reached when no handle could be found or when fetching or converting failed.
			return null;
		}
	}
	
	/**
	 * Builds the inputs slug and delegates. Example: file F and definition D give
	 * _buildableFileUUID=F_buildDefinitionUUID=D_inputs.
	 */
	public Set<IInput> getBuildMapInputs(String buildableFileUUID, String buildDefinitionUUID) {
		StringBuffer slugBuffer = new StringBuffer("_buildableFileUUID=");
		slugBuffer.append(buildableFileUUID);
		slugBuffer.append("_buildDefinitionUUID=");
		slugBuffer.append(buildDefinitionUUID);
		slugBuffer.append(_INPUTS);
		return getBuildMapInputsForSlug(slugBuffer.toString());
	}
	
	public Set<IInput> getBuildMapInputsForSlug(String slug) {
	  // Returns null when the client cannot be created or when any later step throws.
	  JfsBuildMapClient client = null;
        try {
          client = makeJfsClient();
        } catch (Exception e) {
          logger.warn("failed to obtain access token");
          logger.warn("stack:", e);
          return null;
        }
        
		try {
		  Set<IInput> result=null;
		  // Reads the raw RDF/XML of the inputs resource. A null here means JFS lacks the
		  // resource, and the teamz fallback runs.
		  String xmlString = client.retriveBuildMapContent(slug);
		  if (xmlString!=null) {
		    result = BuildMapUtil.createBuildMapInputsFromRDFXML(xmlString);
		  } else {
        com.ibm.teamz.buildmap.common.IBuildMapService teamzBuildMapService = 
              (com.ibm.teamz.buildmap.common.IBuildMapService)this.getService(com.ibm.teamz.buildmap.common.IBuildMapService.class);
        // The teamz main map is loaded with the _inputs suffix removed from the slug, so that its
        // dataset prefix can be passed to BuildMapConversion.migrate for each input.
        String buildMapForSlug = teamzBuildMapService.getBuildMapForSlug(slug.replace(_INPUTS, ""));
        com.ibm.teamz.buildmap.common.IBuildMap teamzBuildMap = com.ibm.teamz.buildmap.common.util.BuildMapUtil.createBuildMapFromRDFXML(buildMapForSlug);
        String datasetPrefix = teamzBuildMap.getDatasetPrefix();
        
		    Set<com.ibm.teamz.buildmap.common.IInput> teamzInputs = teamzBuildMapService.getBuildMapInputsForSlug(slug);
		    // A new BuildMap serves only as a container: the migrated inputs are added to its
		    // input set, and that set is returned.
		    com.ibm.team.enterprise.buildmap.common.IBuildMap enterpriseBuildMap = new BuildMap();
		    if (teamzInputs!=null) {
          for (com.ibm.teamz.buildmap.common.IInput teamzInput : teamzInputs) {
            enterpriseBuildMap.getInputs().add(BuildMapConversion.migrate(teamzInput,datasetPrefix));
          }
          return enterpriseBuildMap.getInputs();
		    }
		  }
		  
          // Also reached when the teamz service returned no inputs, in which case result is still
          // null.
          return result;
        } catch (Exception e) {
          log("failed to retrieve build map inputs for "+slug);
          log(e.getMessage());
            return null;
        }
		
	}
	
	/**
	 * Builds the outputs slug the same way, e.g.
	 * _buildableFileUUID=F_buildDefinitionUUID=D_outputs, and delegates.
	 */
	public Set<IOutput> getBuildMapOutputs(String buildableFileUUID, String buildDefinitionUUID) {
		StringBuffer slugBuffer = new StringBuffer("_buildableFileUUID=");
		slugBuffer.append(buildableFileUUID);
		slugBuffer.append("_buildDefinitionUUID=");
		slugBuffer.append(buildDefinitionUUID);
		slugBuffer.append(_OUTPUTS);
		return getBuildMapOutputsForSlug(slugBuffer.toString());
	}
	
	public Set<IOutput> getBuildMapOutputsForSlug(String slug) {
	  JfsBuildMapClient client = null;
        try {
          client = makeJfsClient();
        } catch (Exception e) {
          logger.warn("failed to obtain access token");
          logger.warn("stack:", e);
          return null;
        }
        
        try {
          Set<IOutput> result=null;
          // Same flow as getBuildMapInputsForSlug, but _outputs is the suffix removed when the
          // teamz main map is loaded for its dataset prefix.
          String xmlString = client.retriveBuildMapContent(slug);
          if (xmlString!=null) {
            result = BuildMapUtil.createBuildMapOutputsFromRDFXML(xmlString);
          } else {
            com.ibm.teamz.buildmap.common.IBuildMapService teamzBuildMapService = 
              (com.ibm.teamz.buildmap.common.IBuildMapService)this.getService(com.ibm.teamz.buildmap.common.IBuildMapService.class);
            
            String buildMapForSlug = teamzBuildMapService.getBuildMapForSlug(slug.replace(_OUTPUTS, ""));
            com.ibm.teamz.buildmap.common.IBuildMap teamzBuildMap = com.ibm.teamz.buildmap.common.util.BuildMapUtil.createBuildMapFromRDFXML(buildMapForSlug);
            String datasetPrefix = teamzBuildMap.getDatasetPrefix();
            
            Set<com.ibm.teamz.buildmap.common.IOutput> teamzOutputs = teamzBuildMapService.getBuildMapOutputsForSlug(slug);
            com.ibm.team.enterprise.buildmap.common.IBuildMap enterpriseBuildMap = new BuildMap();
            if (teamzOutputs!=null) {
              for (com.ibm.teamz.buildmap.common.IOutput teamzOutput : teamzOutputs) {
                enterpriseBuildMap.getOutputs().add(BuildMapConversion.migrate(teamzOutput,datasetPrefix));
              }
              return enterpriseBuildMap.getOutputs();
            }
          }
          
              return result;
            } catch (Exception e) {
              log("failed to retrieve build map outputs for "+slug);
              log(e.getMessage());
                return null;
            }
		
	}
	
	/**
	 * Builds the parser outputs slug, e.g.
	 * _buildableFileUUID=F_buildDefinitionUUID=D_parserOutputs, and delegates.
	 */
	public Object getBuildMapParserOutputs(String buildableFileUUID, String buildDefinitionUUID) {
		StringBuffer slugBuffer = new StringBuffer("_buildableFileUUID=");
		slugBuffer.append(buildableFileUUID);
		slugBuffer.append("_buildDefinitionUUID=");
		slugBuffer.append(buildDefinitionUUID);
		slugBuffer.append(_PARSER_OUTPUTS);
		return getBuildMapParserOutputsForSlug(slugBuffer.toString());
	}
	
	public Object getBuildMapParserOutputsForSlug(String slug) {
	  JfsBuildMapClient client = null;
      try {
        client = makeJfsClient();
      } catch (Exception e) {
        logger.warn("failed to obtain access token");
        logger.warn("stack:", e);
        return null;
      }
      try {
      	Object result=null;
          // The result is typed Object: the JFS branch passes on whatever BuildMapUtil parses, and
          // the teamz branch returns a Set of migrated IBuildFile values.
          String xmlString = client.retriveBuildMapContent(slug);
          if (xmlString!=null) {
            result =BuildMapUtil.createBuildMapParserOutputsFromRDFXML(xmlString);
          } else {
            com.ibm.teamz.buildmap.common.IBuildMapService teamzBuildMapService = 
              (com.ibm.teamz.buildmap.common.IBuildMapService)this.getService(com.ibm.teamz.buildmap.common.IBuildMapService.class);
            Object parserOutputs = teamzBuildMapService.getBuildMapParserOutputsForSlug(slug);
            
            // Migration runs only when the teamz result is a Set. Any other value, null included,
            // leaves result null.
            if (parserOutputs instanceof Set<?>) {
            	@SuppressWarnings("unchecked")
            	Set<com.ibm.teamz.buildmap.common.IBuildFile> teamzBuildFiles = (Set<com.ibm.teamz.buildmap.common.IBuildFile>)parserOutputs;
            String buildMapForSlug = teamzBuildMapService.getBuildMapForSlug(slug.replace(_PARSER_OUTPUTS, ""));
            com.ibm.teamz.buildmap.common.IBuildMap teamzBuildMap = com.ibm.teamz.buildmap.common.util.BuildMapUtil.createBuildMapFromRDFXML(buildMapForSlug);
		    String datasetPrefix = teamzBuildMap.getDatasetPrefix();
		    
		    // The new set is sized to the teamz set, because migrate is called once for each teamz
		    // build file.
		    Set<com.ibm.team.enterprise.buildmap.common.IBuildFile> enterpriseBuildFiles = new HashSet<com.ibm.team.enterprise.buildmap.common.IBuildFile>(teamzBuildFiles.size());
                for (com.ibm.teamz.buildmap.common.IBuildFile teamzBuildFile : teamzBuildFiles) {
                    enterpriseBuildFiles.add(BuildMapConversion.migrate(teamzBuildFile, datasetPrefix));
                }
                return enterpriseBuildFiles;
            }
          }
        
          return result;
      } catch (Exception e) {
        log("failed to retrieve build map parser outputs for "+slug);
        log(e.getMessage());
          return null;
      }
	}
	

	/**
	 * Create a BuildMap
	 * @param buildMapString String formatted buildMap of a buildable file.  The toplevel build map object should have empty lists for Inputs and Ouputs.
	 * @return The URL of the new buildmap
	 */
	public String internalSaveBuildMap(String buildMapString) {
		// Parses the RDF/XML, refreshes the build report contribution, writes the map to JFS under
		// its own slug, then appends revision parameters to the map URI. A parse failure returns
		// null. A failure in the contribution update or in the JFS write is only logged, and the
		// URI is still returned.
		com.ibm.team.enterprise.buildmap.common.IBuildMap buildMap = null;
		
		Map<String, String> contentLocation=null;
		JfsBuildMapClient client = null;
        try {
          client = makeJfsClient();
        } catch (Exception e) {
          logger.warn("failed to obtain access token");
          logger.warn("stack:", e);
          return null;
        }
		try {
			buildMap = BuildMapUtil.createBuildMapFromRDFXML(buildMapString);
		} catch (Exception e) {
			logger.error("failed to obtain build map");
			logger.error("stack:",e);
			return null;
		}
		
		try {
			updateBuildReportExtendedContribution(buildMap);
		} catch (Exception e) {
			logger.error("failed to update build report extended contribution");
			logger.error("stack:",e);
		}
		
		String slug = buildMap.getSlug();
                try {
                    contentLocation = client.updateBuildMap(buildMap, slug);
                } catch (Exception e) {
                    logger.error("failed to update build map for "+slug);
                    logger.error("stack:",e);
                }
        // contentLocation stays null if updateBuildMap threw. getRevisionMap then gives an empty
        // map, and the plain URI is returned.
        HashMap<String, String> parameters = getRevisionMap(contentLocation);
        String uriString = buildMap.getUri();
		if (parameters.isEmpty()) { // Create
			// no change
		} else {
			// The location stored for the main slug decides the form. If the slug appears after
			// position 0 in it, the sorted parameters are appended, e.g.
			// uri?revision=3&revision_inputs=5; otherwise the URI is returned unchanged.
			String loc = contentLocation.get(slug);
			int i = loc.indexOf(slug);
			if (i > 0) { // HTTP server configured mode
					uriString += "?" + getParameterString(parameters);
			}
		}
		return uriString;
	}
	
	
	/**
	 * Stores the map as a repository item instead of a JFS resource. An existing item for the file
	 * and definition is fetched as a working copy and un-archived, or a new item is created; the
	 * parsed map is then copied into it and saved.
	 */
	public String saveBuildMap(String buildMapString) {
		com.ibm.team.enterprise.buildmap.common.IBuildMap buildMap = null;
		try {
			buildMap = BuildMapUtil.createBuildMapFromRDFXML(buildMapString);
		} catch (Exception e) {
			logger.error("failed to obtain build map");
			logger.error("stack:",e);
			return null;
		}
		
		try {
			updateBuildReportExtendedContribution(buildMap);
		} catch (Exception e) {
			logger.error("failed to update build report extended contribution");
			logger.error("stack:",e);
		}
		
		String slug = buildMap.getSlug();
		IBuildMapHandle handle = null;
        try {
			com.ibm.team.enterprise.build.buildmap.common.IBuildMapService bms = 
				(com.ibm.team.enterprise.build.buildmap.common.IBuildMapService)this.getService(com.ibm.team.enterprise.build.buildmap.common.IBuildMapService.class);
			// Any exception in this block is logged. handle keeps whatever value it had at that
			// point, and null is returned only if it is still null.
			handle = bms.getBuildMapHandle(UUID.valueOf(buildMap.getBuildableFile()), UUID.valueOf(buildMap.getBuildDefinitionUUID()));
			
			IBuildMap v6buildmap=null;
                    	if (handle!=null) {
                    	    v6buildmap = (IBuildMap)
        	    		bms.fetchComplete(handle).getWorkingCopy();
                    	    // setArchived(false) reverses the archiving done by deleteBuildMap, so
                    	    // saving a map again makes an archived one active.
                    	    v6buildmap.setArchived(false);
                    	} else {
                    		v6buildmap = (IBuildMap)IBuildMap.ITEM_TYPE.createItem();
                    	}
                    
     			// convert v6 to server jar in memory
                	BuildMapConversionUtil.convert(v6buildmap, buildMap);
           	
                	// The returned location is built from the handle that save gives back.
                	handle = bms.save(v6buildmap);
                } catch (Exception e) {
                    logger.error("failed to update build map for "+slug);
                    logger.error("stack:",e);
                }
		if (handle==null) {
			return null;
		}
		// The result is relative: ../resource/ followed by the relative state location URI of the
		// saved item.
		StringBuilder  locationUriString = new StringBuilder("../resource/");
		
		return locationUriString.append(Location.stateLocation(handle, this.getPublicRepositoryURL()).toRelativeUri().toString()).toString();
	}
	
	/**
	 * Replaces the build report contributions of the build result named in the map with one new
	 * contribution whose file-size property holds a running count. Example: no existing
	 * contribution gives index 1 and label BUILD_REPORT_LABEL_1, while an existing one with file
	 * size 2 gives index 3 and BUILD_REPORT_LABEL. A null or blank build result UUID skips all of
	 * this.
	 */
	private void updateBuildReportExtendedContribution(com.ibm.team.enterprise.buildmap.common.IBuildMap buildMap) throws TeamRepositoryException {
	    IInternalTeamBuildService service = (IInternalTeamBuildService)this.getService(IInternalTeamBuildService.class);
	    
	    if (buildMap.getBuildResultUUID() != null && !buildMap.getBuildResultUUID().trim().equals("")) {
		IBuildResultHandle resultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildMap.getBuildResultUUID()), null);
		IBuildResultContribution[] contributions = service.getBuildResultContributions(resultHandle, new String[] {"com.ibm.team.enterprise.build.buildReport"} );
		// The label names the first input whose artifact has type SELF, written as
		// buildPath(buildFile); path A.B and file C give A.B(C). With no such input the name stays
		// empty.
		String inputFileName = "";
		
		Set<IInput> inputs = buildMap.getInputs();
		for (IInput input: inputs) {
		    com.ibm.team.enterprise.buildmap.common.IBuildFile file = (com.ibm.team.enterprise.buildmap.common.IBuildFile) input.getArtifact();
		    if("SELF".equals(file.getType())) {
			inputFileName = file.getBuildPath() + "(" + file.getBuildFile() + ")";
			break;
		    }
		}
		
		int index = 0;
		if (contributions.length> 0) {
        		    // Only the first contribution's count is read. A non-numeric value makes
        		    // parseInt throw, which stops the update before anything is deleted.
        		    index = Integer.parseInt(contributions[0].getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE));
        		}
		index++;
                String label = NLS.bind(Messages.getClientString(index == 1 ? "BUILD_REPORT_LABEL_1" : "BUILD_REPORT_LABEL"), Integer.valueOf(index), inputFileName);
                        
		// All old contributions are removed before the new one is added, so after both calls
		// succeed the result holds one contribution of this type.
		service.deleteBuildResultContributionsWithoutProcess(resultHandle, contributions) ;
		
		IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
		contribution.setImpactsPrimaryResult(false);
		contribution.setStatus(BuildStatus.OK);
		contribution.setLabel(label);
		// The URL property is set to an empty string, and the file-size property carries the count
		// that the next call reads.
		contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, ""); 
		contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE, Integer.toString(index));
		contribution.setExtendedContributionTypeId("com.ibm.team.enterprise.build.buildReport");
	
		service.addBuildResultContributionsWithoutProcess(resultHandle, new IBuildResultContribution[] { contribution }, null);
	    }
	}
	
	/**
	 * Maps each content location key to a parameter by its suffix: _inputs to revision_inputs,
	 * _outputs to revision_outputs, _parserOutputs to revision_parserOutputs, anything else to
	 * revision. Example: key S_inputs with a location ending ?revision=7 gives revision_inputs=7.
	 * A null map gives an empty map.
	 */
	private HashMap<String, String> getRevisionMap(Map<String, String> contentLocation) {
		 HashMap<String, String> parameters = new HashMap<String, String>();
		 if (contentLocation != null) {
				Set<String> keys = contentLocation.keySet();
				for (String key : keys) {
					String loc = contentLocation.get(key);
					int pos = loc.indexOf(REVISION_TAG);	
					String revision = loc;
					// When the tag is missing or sits at position 0, the whole location string is
					// used as the revision. If two keys share a suffix, the one iterated last
					// wins.
					if (pos > 0) {
						revision = loc.substring(pos + REVISION_TAG.length());
					}
					
					if (key.endsWith(_INPUTS)) {
						parameters.put(REVISION_INPUTS, revision);
					} else if (key.endsWith(_OUTPUTS)) {
						parameters.put(REVISION_OUTPUTS, revision);
					} else if (key.endsWith(_PARSER_OUTPUTS)) {
						parameters.put(REVISION_PARSER_OUTPUTS, revision);
					} else {
						parameters.put(REVISION, revision);
					}
				}
			}
		return parameters;
	}

	/**
	 * Deletes from JFS without history; failures are logged, not thrown.
	 */
	public void deleteBuildMapFromSlug(String slug) {
                deleteBuildMapFromSlug(slug, false);
	}

        /**
         * JFS is tried first, and only a ResourceNotFoundException there leads to the teamz
         * delete. If teamz also reports not found, the first JFS exception is rethrown; any other
         * exception from either store propagates.
         */
        public void deleteBuildMapFromSlugThrowingException(String slug) throws Exception {
          JfsBuildMapClient client = makeJfsClient();
          try {
            client.deleteBuildMap(slug, false);
          } catch (ResourceNotFoundException rnfe) {
            com.ibm.teamz.buildmap.common.IBuildMapService teamzBuildMapService = 
              (com.ibm.teamz.buildmap.common.IBuildMapService)this.getService(com.ibm.teamz.buildmap.common.IBuildMapService.class);
            try {
              teamzBuildMapService.deleteBuildMapFromSlugThrowingException(slug);
            } catch (ResourceNotFoundException e) {
              // throw RNF of JFS resource
              throw rnfe;
            }
          }
        }

        /**
         * Same as deleteBuildMapFromSlug, but the history is removed as well.
         */
        public void deleteBuildMapFromSlugWithHistory(String slug) {
                deleteBuildMapFromSlug(slug, true);
        }

        /**
         * deleteFromHistory goes unchanged to JfsBuildMapClient.deleteBuildMap. A client creation
         * failure returns quietly, and a delete failure is logged only.
         */
        private void deleteBuildMapFromSlug(String slug, boolean deleteFromHistory) {
          JfsBuildMapClient client = null;
          try {
            client = makeJfsClient();
          } catch (Exception e) {
            logger.warn("failed to obtain access token");
            logger.warn("stack:", e);
            return;
          }
          try {
              client.deleteBuildMap(slug, deleteFromHistory);
          } catch (Exception e) {
              logger.error("failed to delete build map for "+slug);
              logger.error("stack:",e);
          }
        }





	/**
	 * Removes nothing: the repository item for the file and definition is marked archived and
	 * saved. When no item exists nothing happens. Any failure, a malformed UUID included, is
	 * logged and swallowed.
	 */
	public void deleteBuildMap(String buildableFileUUID, String buildDefinitionUUID) {
		try {

			com.ibm.team.enterprise.build.buildmap.common.IBuildMapService bms = 
				(com.ibm.team.enterprise.build.buildmap.common.IBuildMapService)this.getService(com.ibm.team.enterprise.build.buildmap.common.IBuildMapService.class);
			IBuildMapHandle handle = bms.getBuildMapHandle(UUID.valueOf(buildableFileUUID), UUID.valueOf(buildDefinitionUUID));
			
			IBuildMap v6buildmap=null;
                    	if (handle!=null) {
                    	    v6buildmap = (IBuildMap)
        	    		bms.fetch(handle).getWorkingCopy();
                    	    v6buildmap.setArchived(true);
                		handle = bms.save(v6buildmap);

                    	}
			
		} catch (Exception e) {
		  logger.error("failed to mark buildmap archived"+
		      " file="+buildableFileUUID+
		      " buildDef="+buildDefinitionUUID);
		  logger.error("stack:",e);
          	return;
		}
		
		
		
	}
	
	/**
	 * Builds the personal-build slug, e.g.
	 * _buildableFileUUID=F_buildDefinitionUUID=D_personalBuild=true, and asks the client to delete
	 * it; failures are logged only.
	 */
	public void deleteTeamzPersonalBuildMap(String buildableFileUUID, String buildDefinitionUUID) {
	  
	  JfsBuildMapClient client = null;
        try {
          client = makeJfsClient();
        } catch (Exception e) {
          logger.warn("failed to obtain access token");
          logger.warn("stack:", e);
          return;
        }
		StringBuffer slugBuffer = new StringBuffer("_buildableFileUUID=");
		slugBuffer.append(buildableFileUUID);
		slugBuffer.append("_buildDefinitionUUID=");
		slugBuffer.append(buildDefinitionUUID);
		slugBuffer.append("_personalBuild=true");
		
                try {
                    client.deleteOldTeamzPersonalBuildMap(slugBuffer.toString());
                } catch (Exception e) {
                    logger.error("failed to delete build map for "+slugBuffer.toString());
                    logger.error("stack:",e);
                }
	}
	
	@Override
	public boolean oldStorageAreaExists() throws TeamRepositoryException {
	    // Any exception that is not already a TeamRepositoryException, client creation failure
	    // included, is wrapped in one, so callers handle a single checked type.
	    try {
		JfsBuildMapClient client = makeJfsClient();
		return client.needToDeleteTeamzBuildmap();
	    } catch (TeamRepositoryException e) {
		 throw e;
	    } catch (Exception e) {
		throw new TeamRepositoryException(e);
	    }
	}
	
	private void log(String log) {
		logger.debug(log);
	}

	@Override
	public String getBuildMapRevision(String buildMapSlug) {
	  // Returns null when the client cannot be created and an empty string when the lookup throws.
	  // Otherwise it returns the JFS revision, or the teamz revision when JFS gives null or an
	  // empty string.
	  JfsBuildMapClient client = null;
	  try {
	    client = makeJfsClient();
	  } catch (Exception e) {
          logger.warn("failed to obtain access token");
          logger.warn("stack:", e);
            return null;
        }
        
	        
	  try {
	    String result = client.retrieveBuildMapRevision(buildMapSlug);
	    if (result==null || result.equals("")) {
	      com.ibm.teamz.buildmap.common.IBuildMapService teamzBuildMapService = 
        	      (com.ibm.teamz.buildmap.common.IBuildMapService)this.getService(com.ibm.teamz.buildmap.common.IBuildMapService.class);
        	  
	              result = teamzBuildMapService.getBuildMapRevision(buildMapSlug);
	    }
	    return result;
	  } catch (Exception e) {
	    log("failed to obtain revision for "+buildMapSlug);
	    log(e.getMessage());
	    return "";
	  }
	}
	
        /**
         * Unlike runSelectQuery and runSelectQuery2, this goes through JfsQueryUtil and returns
         * the raw result feed. null is passed as the second query argument, and failures are
         * rethrown wrapped in TeamRepositoryException.
         */
        public String runSelectQueryThrowingException(String sparql, String ifModifiedSince, int pageSize ) throws TeamRepositoryException {
          log("BuildMapService.runSelectQuery - sparql["+sparql+"] ifModifiedSince["+ifModifiedSince+"] pageSize["+pageSize+"]");
                String resultFeed = null;
                try {
                  JfsQueryUtil queryUtil = makeJfsQueryUtil();
                  resultFeed = queryUtil.performSELECTQuery(sparql, null, ifModifiedSince, pageSize);
                } catch (Exception e) {
                    log(e.getMessage());
                    throw new TeamRepositoryException(e);
                }
                log("BuildMapService.runSelectQuery - resultFeed["+resultFeed+"]");
                return resultFeed;
        }
        
        /**
         * ifModifiedSince and pageSize are ignored. BuildMapSPARQLConversionUtil converts the
         * SPARQL text and runs it against the repository query service, and any failure returns
         * null.
         */
        public String runSelectQuery2(String sparql, String ifModifiedSince, int pageSize) {
          try {
        	// Bypass JFS and let the server run the query.
        	IQueryService queryService = (IQueryService) getService(IQueryService.class);
        	return BuildMapSPARQLConversionUtil.convertAndRunSPARQLQuery(sparql, queryService);
	  } catch (Exception e) {
	    return null;
	  }
        }
        
        /**
         * Same as runSelectQuery2 without a page size; ifModifiedSince is not used here either.
         */
        public String runSelectQuery(String sparql, String ifModifiedSince) {
          try {
        	IQueryService queryService = (IQueryService) getService(IQueryService.class);
        	return BuildMapSPARQLConversionUtil.convertAndRunSPARQLQuery(sparql, queryService);
          } catch (Exception e) {
            return null;
          }
        }

	/**
	 * Passes -1 as the page size to runQueryThrowingException and turns any exception into null.
	 */
	public IQueryResults runQuery(String sparql, String ifModifiedSince) {
	  try {
      return runQueryThrowingException(sparql, ifModifiedSince, -1);
    } catch (Exception e) {
      return null;
    }
	}
	
	/**
	 * Same as runQuery, with the caller's page size.
	 */
	public IQueryResults runQuery2(String sparql, String ifModifiedSince, int pageSize) {
          try {
            return runQueryThrowingException(sparql, ifModifiedSince, pageSize);
         } catch (Exception e) {
           return null;
         }
	}

	@Override
	public IQueryResults runQueryThrowingException(String sparql, String ifModifiedSince, int pageSize) throws TeamRepositoryException {
	  log("BuildMapService.runQuery - sparql["+sparql+"] ifModifiedSince["+ifModifiedSince+"] pageSize["+pageSize+"]");
          // Runs JfsQueryUtil.query and returns its QueryResults cast to IQueryResults. Failures
          // are logged with their stack and rethrown as TeamRepositoryException.
          IQueryResults result = null;
	  QueryResults results = null;
          try {
            JfsQueryUtil queryUtil = makeJfsQueryUtil();
            results = queryUtil.query(sparql, null, ifModifiedSince, pageSize);
	  } catch (Exception e) {
	    logger.error("stack:",e);
	    throw new TeamRepositoryException(e);
	  }
          log("BuildMapService.runQuery done.");
          return (IQueryResults) results;
	}
	
	/**
	 * Runs the given paging link through JfsQueryUtil and returns the feed it yields, or null
	 * after logging any failure.
	 */
	public String runPagingQuery(String pagingLink) {
	  log("BuildMapService.runPagingQuery - link["+pagingLink+"]");
	  String resultFeed = null;
    try {
      JfsQueryUtil queryUtil = makeJfsQueryUtil();
      resultFeed = queryUtil.runPagingQuery(pagingLink);
    } catch (Exception e) {
      logger.error("stack:",e);
      return null;
    }
    log("BuildMapService.runPagingQuery - resultFeed["+resultFeed+"]");
    return resultFeed;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.service.IBuildMapService#saveChangedFilesResource(java.lang.String, java.lang.String)
	 */
	public String[] saveChangedFilesResource(String changedFilesXML, String buildResultUUID) {
	   JfsBuildMapClient client = null;
       try {
           client = makeJfsClient();
       } catch (Exception e) {
           logger.warn("failed to obtain access token");
           logger.warn("stack:", e);
           return null;
       }
	    // The slug is CHANGED_FILES_SLUG_PREFIX followed by the build result UUID. Element 0 of
	    // the client's answer is rewritten from a URL into its JPI form through
	    // IJPIMappingService. If the create call throws, null is returned; if only the mapping
	    // throws, the array comes back with element 0 unchanged.
	    String slug = new StringBuilder(CHANGED_FILES_SLUG_PREFIX).append(buildResultUUID).toString();
	    String[] changeFileInfo = null;
	    try {
		changeFileInfo = client.createChangedFilesResource(slug, changedFilesXML);
		changeFileInfo[0] = ((IJPIMappingService)this.getService(IJPIMappingService.class)).urlToJpi(changeFileInfo[0]);
	    } catch (Exception e) {
		logger.error("failed to create changed files resource for "+slug);
		logger.error("stack:",e);
	    }
	    return changeFileInfo;
	}  
	
	/**
	 * Runs through JFS with no if-modified-since value and page size -1, turning any failure into
	 * null.
	 */
	public String runSelectJFSQuery(String sparql) {
	   try {
           return  runSelectQueryThrowingException (sparql, null, -1);
        } catch (Exception e) {
           return null;  
        } 
	}  
	
	public void deleteChangedFilesResource(String buildResultUUID) {
	    JfsBuildMapClient client = null;
            try {
                client = makeJfsClient();
            } catch (Exception e) {
                logger.warn("failed to obtain access token");
                logger.warn("stack:", e);
                return;
            }
	    // Builds the same slug as saveChangedFilesResource, so the resource created for a build
	    // result UUID is the one deleted; failures are logged only.
	    String slug = new StringBuilder(CHANGED_FILES_SLUG_PREFIX).append(buildResultUUID).toString();
	    try {
		client.deleteChangedFilesResource(slug);
	    } catch (Exception e) {
		logger.error("failed to delete changed files resource for "+slug);
		logger.error("stack:",e);
	    }
	}
	
	/**
	 * Joins the parameters as key=value pairs separated by &, with keys in sorted order so the
	 * same map always gives the same string. Example: {revision_inputs=5, revision=3} gives
	 * revision=3&revision_inputs=5, and an empty map gives an empty string.
	 */
	private static String getParameterString(HashMap<String, String> parms) {
		Set<String> keys = parms.keySet();
		// ensure the strings are in a fixed order  
		ArrayList<String> keyList = new ArrayList<String>(keys);
		Collections.sort(keyList);
		String s = "";
		for (String key : keyList) {
			if (s.length() != 0)
				s += "&";
			s += key + "=" + parms.get(key);
		}
		return s;
	}

	/**
	 * Existence is judged by the _inputs resource in JFS; when it is missing, the teamz service
	 * decides. A client creation failure or any exception yields false.
	 */
	public boolean exists(String buildableFileUUID, String buildDefinitionUUID) {
		JfsBuildMapClient client = null;
        try {
          client = makeJfsClient();
        } catch (Exception e) {
          logger.warn("failed to obtain access token");
          logger.warn("stack:", e);
          return false;
        }
		
		StringBuffer slugBuffer = new StringBuffer("_buildableFileUUID=");
		slugBuffer.append(buildableFileUUID);
		slugBuffer.append("_buildDefinitionUUID=");
		slugBuffer.append(buildDefinitionUUID);
		slugBuffer.append(_INPUTS);
		
                try {
                    boolean result = client.exists(slugBuffer.toString());
                    if (!result) {
                      com.ibm.teamz.buildmap.common.IBuildMapService teamzBuildMapService = 
                        (com.ibm.teamz.buildmap.common.IBuildMapService)this.getService(com.ibm.teamz.buildmap.common.IBuildMapService.class);
                    
                      result = teamzBuildMapService.exists(buildableFileUUID, buildDefinitionUUID);
                    }
                  
                    return result;
                } catch (Exception e) {
                  log("failed to check existence for "+slugBuffer.toString());
                  log(e.getMessage());
                    return false;
                }
	}

	public String getBuildMapRevisionParameters(String buildableFileUUID,
			String buildDefinitionUUID) {
		// Returns sorted revision parameters for the main slug without suffix. JFS locations that
		// give no parameters return an empty string. Null locations, including those left by a
		// failed lookup, send the question to the teamz service. The result is null when the
		// client cannot be created.
		Map<String, String> contentLocation=null;
        JfsBuildMapClient client = null;
        try {
          client = makeJfsClient();
      } catch (Exception e) {
        logger.warn("failed to obtain access token");
        logger.warn("stack:", e);
          return null;
      }
		StringBuffer slugBuffer = new StringBuffer("_buildableFileUUID=");
		slugBuffer.append(buildableFileUUID);
		slugBuffer.append("_buildDefinitionUUID=");
		slugBuffer.append(buildDefinitionUUID);
		String slug = slugBuffer.toString();
		try {
                    contentLocation = client.getContentLocations(slug);
                } catch (Exception e) {
                  log("failed to get content locations "+slug);
                  log(e.getMessage());
                }
                String result = null;
                if (contentLocation!=null) {
        HashMap<String, String> parameters = getRevisionMap(contentLocation);
		if (parameters.isEmpty()) {
			result = "";
		} else {
			result = getParameterString(parameters);
		}
					} else {
			com.ibm.teamz.buildmap.common.IBuildMapService teamzBuildMapService = 
        	      (com.ibm.teamz.buildmap.common.IBuildMapService)this.getService(com.ibm.teamz.buildmap.common.IBuildMapService.class);
        	  
			result = teamzBuildMapService.getBuildMapRevisionParameters(buildableFileUUID, buildDefinitionUUID);
                }
		return result;
	}

	/**
	 * Lists every project area handle with an unfiltered query on the project area model root,
	 * asking for up to Integer.MAX_VALUE results in a single page.
	 */
	private List<IProjectAreaHandle> getAllProjectAreas() throws TeamRepositoryException {
		List<IProjectAreaHandle> projectAreaHandles = new ArrayList<IProjectAreaHandle>();
		IQueryService queryService = (IQueryService)this.getService(IQueryService.class);
		BaseProjectAreaQueryModel.ProjectAreaQueryModel queryModel = 
			BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		IItemQueryPage queryPage = queryService.queryItems(query, new IProjectAreaHandle[] {}, Integer.MAX_VALUE);
		IItemHandle[] itemHandles = queryPage.handlesAsArray();
		for(IItemHandle itemHandle : itemHandles) {
			projectAreaHandles.add((IProjectAreaHandle)itemHandle);
		}
		return projectAreaHandles;
	}

	/**
	 * Uses the same single-page query as getAllProjectAreas, filtered to build definitions whose
	 * process area equals the given project area.
	 */
	private List<IBuildDefinitionHandle> getBuildDefinitions(
			IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		IQueryService queryService = (IQueryService)this.getService(IQueryService.class);
		IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel buildDefinitionQueryModel = 
			IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(buildDefinitionQueryModel);
		IPredicate filter = ((BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel)buildDefinitionQueryModel).processArea()._eq(projectAreaHandle);
		query.filter(filter);
		IItemQueryPage queryPage = queryService.queryItems(query, new IProjectAreaHandle[] {}, Integer.MAX_VALUE);
		IItemHandle[] itemHandles = queryPage.handlesAsArray();
		List<IBuildDefinitionHandle> buildDefinitionHandles = new ArrayList<IBuildDefinitionHandle>();
		for (IItemHandle itemHandle : itemHandles) {
			buildDefinitionHandles.add((IBuildDefinitionHandle)itemHandle);
		}
		return buildDefinitionHandles;
	}
	
	/**
	 * Builds a SPARQL SELECT for buildableFileUUID over resources with the given build definition
	 * UUID whose resource location ends with personalBuild=true. The UUID is placed into the query
	 * text as it is.
	 */
	private String getOldPersonalBuildMapsQuery(String buildUUID) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("PREFIX buildmap: <http://www.ibm.com/teamz/build/buildmap/>\n");    
		buffer.append("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n");    
		buffer.append("PREFIX fn:    <http://www.w3.org/2005/xpath-functions#>\n");   
		buffer.append("SELECT  ?buildableFileUUID \n");    
		buffer.append("WHERE\n");     
		buffer.append("{\n");     
		buffer.append("?resource buildmap:buildDefinitionUUID \"").append(buildUUID).append("\" .\n");  
		buffer.append("{?resource jazz:resourceLocation ?location .   FILTER    (fn:ends-with(str(?location), \"personalBuild=true\"))} \n");  
		buffer.append("?resource buildmap:buildableFileUUID ?buildableFileUUID .\n");  
		buffer.append("}\n");  
		
		return buffer.toString();
	}
	
	/**
	 * Builds the main slug with no suffix; F and D give
	 * _buildableFileUUID=F_buildDefinitionUUID=D.
	 */
	public static String generateSlug(String buildableFileUuidValue, String buildDefinitionUuidValue) {
    	StringBuffer slugBuffer = new StringBuffer("_buildableFileUUID=");
    	slugBuffer.append(buildableFileUuidValue);
    	slugBuffer.append(BuildMapService.BUILD_DEFINITION_UUID_IN_SLUG);
    	slugBuffer.append(buildDefinitionUuidValue);
    	return slugBuffer.toString();
    }
	
	/**
	 * Returns the text between _buildableFileUUID= and the next _buildDefinitionUUID=;
	 * _buildableFileUUID=F_buildDefinitionUUID=D_inputs gives F. When the second marker is absent,
	 * index2 is -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public static String getBuildableFileUuid(String slug) {
        int index = slug.indexOf("_buildableFileUUID=");
        int index2 = slug.indexOf(BuildMapService.BUILD_DEFINITION_UUID_IN_SLUG, index);
        return slug.substring(index+"_buildableFileUUID=".length(), index2);
    } 
	
	 /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.buildmap.common.IInternalBuildMapService#deleteStorageArea(java.lang.String)
     */
    @Override
    public void deleteStorageArea(String namespace) throws TeamRepositoryException {
    	// Deletes the storage area only when it exists, so a namespace that is not there is a
    	// no-op; every failure is wrapped in TeamRepositoryException.
    	try {
    		JfsBuildMapClient client = makeJfsClient();
    		if (client.existsStorageArea(namespace)) {
    			client.deleteStorageArea(namespace);
    		}
    	} catch (Exception e) {
    		throw new TeamRepositoryException(e);
    	}
    }
 
    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.buildmap.common.IInternalBuildMapService#updateStorageAreaIndexing(java.lang.String, int)
     */
    @Override
    public void updateStorageAreaIndexing(String namespace, int indexMode) throws TeamRepositoryException {
    	// A missing storage area is logged and left alone. Otherwise the mode is mapped by
    	// convertToIndexer, and the area is saved only when the indexer really changes, so
    	// repeating the same call writes nothing. An unknown mode throws and is wrapped like any
    	// other failure.
    	try {
    		JfsBuildMapClient client = makeJfsClient();
    		IStorageArea storageArea = client.getStorageArea(namespace);
    		if (storageArea == null) {
    			// Something is wrong - storage area is missing. Maybe it was deleted
    	    	logger.warn(NLS.bind(Messages.getServerString("BuildMapService_STORAGE_AREA_NOT_FOUND"), namespace));
    			return;
    		}
			IStorageArea.Indexer indexer = storageArea.getIndexer();
			IStorageArea.Indexer newIndexer = convertToIndexer(indexMode);
			if (logger.isDebugEnabled()) {
				logger.debug(NLS.bind("The current indexer is {0} and will be convert to {1}", indexer.name(), newIndexer.name()));
			}
			if (newIndexer != indexer) {
				storageArea.setIndexer(newIndexer);
				client.saveResource(storageArea);
			}
    	} catch (Exception e) {
    		throw new TeamRepositoryException(e);
    	}
	}

	/**
	 * Convert the index mode (web client) to indexer type  (JFS)
	 * @param indexMode
	 * @return indexer type
	 * @throws TeamRepositoryException
	 */
	private IStorageArea.Indexer convertToIndexer(int indexMode)
			throws TeamRepositoryException {
		// Mapping: 0 gives NONE, 1 gives RDF, 2 gives TEXT, 3 gives ALL; any other value throws
		// with the BuildMapService_UNKNOWN_INDEX_MODE message.
		if (indexMode == 3) {
			return IStorageArea.Indexer.ALL;
		}
		if (indexMode == 1) {
			return IStorageArea.Indexer.RDF;
		}
		if (indexMode == 2) {
			return IStorageArea.Indexer.TEXT;
		}
		if (indexMode == 0) {
			return IStorageArea.Indexer.NONE;
		}
		throw new TeamRepositoryException(NLS.bind(Messages.getServerString("BuildMapService_UNKNOWN_INDEX_MODE"), indexMode + ""));
	}
	
	
	/*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.buildmap.common.IInternalBuildMapService#deleteMissingMainBuildMapResources()
     */
    @Override
    public void deleteMissingMainBuildMapResources() throws TeamRepositoryException {
    	// Deletes inputs resources whose main build map is gone, together with their outputs and
    	// parser outputs resources. Any exception on the way, from the query, the check or a
    	// delete, ends the run as a TeamRepositoryException.
    	try {
    		JfsBuildMapClient client = makeJfsClient();

    		// Only the first matching result is checked against JFS. If its main map exists, the
    		// whole run stops with BuildMapService_MAIN_RESOURCE_EXIST before anything is deleted;
    		// later results are not checked.
    		boolean verifiedMainBuildMapExist = false;
    		// Fetch all inputs buildmaps (#inputs) that missing the main buildmap.
    		String query = BuildMapQueries.getInputsThatMissingMainBuildMapQuery();
    		IQueryResults results = runQuery2(query, null, -1);
    		Iterator<SelectResult> resultsIterator = results.iterator();
    		if (resultsIterator != null) {
    			// cache build definition uuids so we don't fetch it on every call
    			Map<UUID, Boolean> checkedBuildDefinitionMap = new HashMap<UUID, Boolean>();
    			final String buildmapStorageSearchedText = "/enterprise_buildmap/";
    			logger.debug(new StringBuilder("Size of inputs buildmaps that are missing main: ").append(results.size()).toString());
    			while (resultsIterator.hasNext()) {
    				SelectResult selectResult = resultsIterator.next();
    				String inputUri = getBindingValue(selectResult, "inputs");
    				if (inputUri.endsWith(_INPUTS)) {
    					// The main slug is the text between /enterprise_buildmap/ and the last
    					// _inputs. Example:
    					// .../enterprise_buildmap/_buildableFileUUID=F_buildDefinitionUUID=D_inputs
    					// gives _buildableFileUUID=F_buildDefinitionUUID=D, which
    					// getBuildDefinitionUUID then reduces to D.
    					String mainSlug = inputUri.substring(inputUri.indexOf(buildmapStorageSearchedText) + buildmapStorageSearchedText.length(), inputUri.lastIndexOf(_INPUTS));
    					
    					if (!verifiedMainBuildMapExist) {
    						boolean isMainExist = client.exists(mainSlug);
    						if (isMainExist){
    							throw new TeamRepositoryException(NLS.bind(Messages.getServerString("BuildMapService_MAIN_RESOURCE_EXIST"), inputUri));
    						}
    						verifiedMainBuildMapExist = true;
    					}
    					
    					// Fetch build definition in cache checkedBuildDefinitionMap
    					UUID buildDefinitionUUID = getBuildDefinitionUUID(mainSlug);
    					boolean isBuildDefinitionExist = false;
    					// The cache keeps both true and false answers, so each build definition
    					// UUID is looked up at most once per run.
    					if (checkedBuildDefinitionMap.containsKey(buildDefinitionUUID)) {
    						isBuildDefinitionExist = checkedBuildDefinitionMap.get(buildDefinitionUUID);
    					} else {
    						// Cache miss, call infrastructure to fetch build definition
    						isBuildDefinitionExist = isBuildDefinitionExist(buildDefinitionUUID);
    						checkedBuildDefinitionMap.put(buildDefinitionUUID, isBuildDefinitionExist);
    					}
    					boolean deleteHistory = !isBuildDefinitionExist; // Delete history if the build definition doesn't exist
    					// A failed inputs delete ends the run through the outer catch. Failures
    					// deleting the outputs and parser outputs resources are ignored, and the
    					// parser outputs delete is skipped when the outputs delete throws.
    					client.deleteBuildMapResource(mainSlug + _INPUTS, deleteHistory);
    					try {
    						client.deleteBuildMapResource(mainSlug + _OUTPUTS, deleteHistory);
    						client.deleteBuildMapResource(mainSlug + _PARSER_OUTPUTS, deleteHistory);
    					} catch (Exception ex) {
    						// No output/parseroutput resources
    					}
    				}
    			}
    		}
    		
     	} catch (Exception e) {
    		throw new TeamRepositoryException(e);
    	}
	}

	 /**
	  * Searches the bindings one by one for the given name and returns its value, or null when no
	  * binding matches.
	  */
	 private String getBindingValue(SelectResult selectResult, String bindingId) {
		    for (Iterator iterator = selectResult.getBindings().iterator(); iterator.hasNext();) {
		      Binding binding = (Binding) iterator.next();
		      if (bindingId.equals(binding.getName())) {
		        return binding.getValue();
		      }
		    }
		    return null;
	 }
	 
	 private UUID getBuildDefinitionUUID(String mainBuildMapSlug) throws TeamRepositoryException {
			// Takes every character after _buildDefinitionUUID= and parses it, so the slug has to
			// end with the UUID itself, with no suffix after it.
			String buildDefinitionUuidValue = mainBuildMapSlug.substring(mainBuildMapSlug.indexOf(BuildMapService.BUILD_DEFINITION_UUID_IN_SLUG) + BuildMapService.BUILD_DEFINITION_UUID_IN_SLUG.length());
			return UUID.valueOf(buildDefinitionUuidValue);
	 }
		
	 private boolean isBuildDefinitionExist(UUID buildDefinitionUUID) {
		// Fetches only the id property to test existence. False is returned only for
		// ItemNotFoundException; any other repository failure is logged and treated as existing,
		// so callers keep the history instead of deleting it.
		try {
			IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(buildDefinitionUUID, null);
			// Fetch only the id property of the build definition
			IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
			itemService.fetchItem(buildDefinitionHandle, new String[] {IBuildDefinition.PROPERTY_ID});
		} catch (ItemNotFoundException ex) {
			// Build definition doesn't exist anymore, we will deleted the resources underlying the missing build definition
			return false;
		} catch (TeamRepositoryException ex) {
			// The error occurred during fetching, we should not delete them
			logger.warn(new StringBuilder("Cannot fetch build definition with UUID ").append(buildDefinitionUUID).toString());
		}
		return true;
	 }

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildmap.common.IInternalBuildMapService#saveBuildMapByObject(com.ibm.team.enterprise.buildmap.common.IBuildMap)
	 */
	@Override
	public void saveBuildMapByObject(com.ibm.team.enterprise.buildmap.common.IBuildMap buildMap) throws TeamRepositoryException {
		JfsBuildMapClient client = null;
		try {
			client = makeJfsClient();
		} catch (Exception e) {
			logger.warn("failed to obtain access token");
			logger.warn("stack:", e);
			return;
		}
		// Writes the given object to JFS under its own slug, without touching build report
		// contributions. A client creation failure returns quietly, while a write failure becomes
		// a TeamRepositoryException with an empty message.
		String slug = buildMap.getSlug();
		try {
			client.updateBuildMap(buildMap, slug);
		} catch (Exception e) {
			throw new TeamRepositoryException("");
		}

	}
	
	public Collection<com.ibm.team.enterprise.buildmap.common.IBuildFile> getBuildMapInputsForFiles(String[] buildFileUUIDs, 
		String buildDefinitionUUID) throws TeamRepositoryException {
	    // Collects every input of each file's map, because selfOnly is false.
	    return getBuildMapInputsForFiles(buildFileUUIDs, buildDefinitionUUID, false);
	}  
	
    public Collection<com.ibm.team.enterprise.buildmap.common.IBuildFile> getBuildMapOutputsForFiles(String[] buildFileUUIDs,
	    String buildDefinitionUUID) throws TeamRepositoryException {
	// Collects every non-null output artifact across the maps of the given files, all under the
	// same definition; files without a map are skipped. Null arguments give an empty list, and the
	// list keeps duplicates found in different maps.
	ArrayList<com.ibm.team.enterprise.buildmap.common.IBuildFile> buildFiles = new ArrayList<com.ibm.team.enterprise.buildmap.common.IBuildFile>();
	
	if ((buildFileUUIDs == null) || (buildDefinitionUUID == null)) {
	    return buildFiles;
	}
	
	for (String buildableFileUUID : buildFileUUIDs) {
	    com.ibm.team.enterprise.buildmap.common.IBuildMap buildMap =
		getUnserializedBuildMap(buildableFileUUID, buildDefinitionUUID);
	    
	    if (buildMap == null) {
		continue;
	    }
	    Set<IOutput> outputs = buildMap.getOutputs();	       
	    for (IOutput output: outputs) {    	
		com.ibm.team.enterprise.buildmap.common.IBuildFile buildFile = (com.ibm.team.enterprise.buildmap.common.IBuildFile)output.getArtifact();
		if (buildFile != null) {
		    buildFiles.add(buildFile);
		}
	    }	        
	}
	
	return buildFiles;
    } 
    
    public Collection<com.ibm.team.enterprise.buildmap.common.IBuildFile> getBuildMapInputsForComponents(String[] componentNames,
	    String buildDefinitionUUID, boolean selfOnly) throws TeamRepositoryException {
	// For each component, a SPARQL query finds the buildable files that have a map for the
	// definition, then their inputs are gathered; with selfOnly, only the SELF input of each map
	// is taken. Null arguments give an empty list.
	ArrayList<com.ibm.team.enterprise.buildmap.common.IBuildFile> buildFiles = new ArrayList<com.ibm.team.enterprise.buildmap.common.IBuildFile>();
	
	if ((componentNames == null) || (buildDefinitionUUID == null)) {
	    return buildFiles;
	}
	
	for (String componentName : componentNames) {
	    List<String> buildableFilesUUIDs = findFilesWithBuildMapForComponent(componentName, buildDefinitionUUID);
	    String[] buildFileUUIDs = new String[buildableFilesUUIDs.size()];
	    buildFileUUIDs = buildableFilesUUIDs.toArray(buildFileUUIDs);
	    buildFiles.addAll(getBuildMapInputsForFiles(buildFileUUIDs, buildDefinitionUUID, selfOnly));
	}
	
	return buildFiles;
    }  
    
    public Collection<com.ibm.team.enterprise.buildmap.common.IBuildFile> getBuildMapOutputsForComponents(String[] componentNames,
	    String buildDefinitionUUID) throws TeamRepositoryException {
	
	// Same lookup of files by component as getBuildMapInputsForComponents, gathering outputs
	// through getBuildMapOutputsForFiles instead.
	ArrayList<com.ibm.team.enterprise.buildmap.common.IBuildFile> buildFiles = new ArrayList<com.ibm.team.enterprise.buildmap.common.IBuildFile>();
	
	if ((componentNames == null) || (buildDefinitionUUID == null)) {
	    return buildFiles;
	}
	
	for (String componentName : componentNames) {
	    List<String> buildableFilesUUIDs = findFilesWithBuildMapForComponent(componentName, buildDefinitionUUID);
	    String[] buildFileUUIDs = new String[buildableFilesUUIDs.size()];
	    buildFileUUIDs = buildableFilesUUIDs.toArray(buildFileUUIDs);
	    buildFiles.addAll(getBuildMapOutputsForFiles(buildFileUUIDs, buildDefinitionUUID));
    }
	
	return buildFiles;
    }  
    
    private Collection<com.ibm.team.enterprise.buildmap.common.IBuildFile> getBuildMapInputsForFiles(String[] buildFileUUIDs, 
	    String buildDefinitionUUID, boolean selfOnly) throws TeamRepositoryException {
	
	
	// With selfOnly, each map adds at most its first input of type SELF, and the loop stops there;
	// otherwise every non-null input artifact is added. Files without a map are skipped.
	ArrayList<com.ibm.team.enterprise.buildmap.common.IBuildFile> buildFiles = new ArrayList<com.ibm.team.enterprise.buildmap.common.IBuildFile>();
	
	if ((buildFileUUIDs == null) || (buildDefinitionUUID == null)) {
	    return buildFiles;
	}
	
	for (String buildableFileUUID : buildFileUUIDs) {
	    com.ibm.team.enterprise.buildmap.common.IBuildMap buildMap = 
		getUnserializedBuildMap(buildableFileUUID, buildDefinitionUUID);
	    
	    if (buildMap == null) {
		continue;
	    }
		
	    Set<IInput> inputs = buildMap.getInputs();
	    for (IInput input: inputs) {    	
		com.ibm.team.enterprise.buildmap.common.IBuildFile buildFile = (com.ibm.team.enterprise.buildmap.common.IBuildFile)input.getArtifact();
		if (buildFile != null) {
		    if (selfOnly) {
			if ("SELF".equals(buildFile.getType())) {	
			    buildFiles.add(buildFile);
			    break;
			}
		    } else {
			buildFiles.add(buildFile);    	    
		    }
		}
	    }	        
	}
	
	return buildFiles;
    }  
    
    private List<String> findFilesWithBuildMapForComponent(String componentName, String buildDefinitionUUID) throws TeamRepositoryException {
	ArrayList<String> fileUUIDs = new ArrayList<String>();
	
	// The query text comes from Utils and runs through runQuery. A null result, which runQuery
	// returns on any failure, gives an empty list, and rows without a buildableFileUUID binding
	// are skipped.
	String sparql = Utils.createFindFilesWithBuildMapForComponentQuery(componentName, buildDefinitionUUID);
	
	IQueryResults results = runQuery(sparql, null);
	
	if (results != null) {
	    Iterator<SelectResult> selectResults = results.iterator();
	    while (selectResults.hasNext()) {
		SelectResult selectResult = selectResults.next();
		String fileUUID = getBindingValue(selectResult, "buildableFileUUID");
		if (fileUUID != null) {
		    fileUUIDs.add(fileUUID);
		}
	    }	    
	}
	
	return fileUUIDs;
    }

	public com.ibm.team.enterprise.buildmap.common.IBuildMap getUnserializedBuildMap(
		String buildableFileUUID, String buildDefinitionUUID) {
	    // Builds the main slug with no suffix, e.g. F and D give
	    // _buildableFileUUID=F_buildDefinitionUUID=D, and reads it.
	    StringBuffer slug = new StringBuffer("_buildableFileUUID=");
	    slug.append(buildableFileUUID);
	    slug.append("_buildDefinitionUUID=");
	    slug.append(buildDefinitionUUID);
	    return getUnserializedBuildMapForSlug(slug.toString());
	}

	@Override
	public com.ibm.team.enterprise.buildmap.common.IBuildMap getUnserializedBuildMapForSlug(
			String slug) {
		  JfsBuildMapClient client = null;
		  com.ibm.team.enterprise.buildmap.common.IBuildMap buildMap = null;
	        try {
	          client = makeJfsClient();
	      } catch (Exception e) {
	        logger.warn("failed to obtain access token");
	        logger.warn("stack:", e);
	          return null;
	      }
	        
		        
		  try {
			  // Returns the JFS object directly, or the teamz map migrated by BuildMapConversion
			  // when JFS has none. The result is null when the client cannot be created or when
			  // any step throws.
			  buildMap = client.retrieveBuildMap(slug);
		      if (buildMap == null) {
		        // try doing a t6->v6 migration
		        com.ibm.teamz.buildmap.common.IBuildMapService teamzBuildMapService = 
		          (com.ibm.teamz.buildmap.common.IBuildMapService)this.getService(com.ibm.teamz.buildmap.common.IBuildMapService.class);
		        com.ibm.teamz.buildmap.common.IBuildMap teamzBuildMap = teamzBuildMapService.getUnserializedBuildMapForSlug(slug.toString());
		        buildMap = BuildMapConversion.migrate(teamzBuildMap);
		      }
		      
		      return buildMap;
		  } catch (Exception e) {
		    log("failed to retrieve build map for "+slug);
		    log(e.getMessage());
		    return null;
		  }
	}
	
}
