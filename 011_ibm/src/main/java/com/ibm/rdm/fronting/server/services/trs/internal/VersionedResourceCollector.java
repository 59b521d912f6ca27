/*
 * Gathers the versioned URIs of every resource that belongs to one configuration: versioned
 * shapes, types, artifacts, links and module structures. prepareInterimProjectData runs a SPARQL
 * query built by buildAllResourcesQuery over a project and keeps concept, bound-artifact and
 * structure URIs in an InterimProjectData. queryVersionedResourcesInConfiguration asks the
 * TrsEnvironment which version of each of those concepts the configuration selects.
 * ResourceVersionsQueryResults turns each version into a ResourceVersion, and
 * ResourceVersionsProcessor writes their versioned URIs into the caller's collections. An
 * InterimProjectData can be prepared once and passed to several collect calls for configurations
 * of the same project.
 */
package com.ibm.rdm.fronting.server.services.trs.internal;

import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleResourceUris;
import com.ibm.rdm.fronting.server.services.trs.TrsCommonHelper;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.repository.service.vvc.IVersionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

@SuppressWarnings( "nls" )
public class VersionedResourceCollector
{
	/**
	 * These names serve twice: as SPARQL SELECT variables in buildAllResourcesQuery and as the
	 * binding names fillUp reads back, so a change here changes both sides.
	 */
	public static final String FIELDNAME_Resource = "resource";
    public static final String FIELDNAME_Structure = "moduleStructure";
    public static final String FIELDNAME_BoundArtifact = "boundArtifact";

    /**
     * The query has no project restriction and selects only the resource column, because null is
     * passed for the structure and bound-artifact names. Its result is the union of artifacts and
     * artifact templates with the non-system types in the types container; links are excluded.
     */
    public static QueryParams buildQueryForAllResourcesAndTypes( String sFieldName_Resource )
    {
		final boolean bIncludeArtifacts = true;
		final boolean bIncludeLinks = false;
		final boolean bIncludeTypes = true;
		final String sProjectUri = null;
        return buildAllResourcesQuery( sFieldName_Resource, null, null, bIncludeArtifacts, bIncludeLinks, bIncludeTypes, sProjectUri );
    }

    /**
     * Public entry for building project data ahead of time, so that one project query can serve
     * collectVersionedResourcesInConfiguration for several configurations.
     */
    public static InterimProjectData prepareInterimProjectData( String sProjectUri )
    {
		final PerfLog perfQueryLogger =
			PerfLog.getInstanceForLogger( TrsLogger.logTrs20Query,
										  TrsHelper.class,
										  "prepareInterimProjectData",
										  false );
		perfQueryLogger.setShowMemoryUsage( true );
		perfQueryLogger.setMsNonCommsThreshold( -1 );

		return prepareInterimProjectData( sProjectUri, perfQueryLogger );
	}
	
    /**
     * Passes null project data, so every call runs the full project query again.
     */
    public static void collectVersionedResourcesInConfiguration
    (
        PerfLog.Logger _logger,
    	Collection<String> listConfigMembers,
    	Collection<String> listExtraCreations,
    	Collection<String> listConfigurationsAccounted,
    	String sProjectUri,
        String sConfigurationUri
    )
    {
        collectVersionedResourcesInConfiguration( _logger, listConfigMembers, listExtraCreations,
            listConfigurationsAccounted, sProjectUri, null, sConfigurationUri );
    }

    /**
     * Results are appended to the caller's collections; nothing is cleared first.
     * listConfigMembers must not be null because it is always read for its size in the final log.
     * A null listExtraCreations skips shape and type collection and the extra-creation sorting.
     * listConfigurationsAccounted lists the configurations whose use of a version keeps that
     * version out of the extra creations.
     */
    public static void collectVersionedResourcesInConfiguration
	(
	    PerfLog.Logger _logger,
		Collection<String> listConfigMembers,
		Collection<String> listExtraCreations,
		Collection<String> listConfigurationsAccounted,
		String sProjectUri,
		InterimProjectData interimProjectData,
		String sConfigurationUri
	)
	{
		final TrsEnvironment trsEnv = TrsEnvironment.instance();
		final PerfLog perfQueryLogger =
			PerfLog.getInstanceForLogger( TrsLogger.logTrs20Query,
										  TrsHelper.class,
										  "collectVersionedResourcesInConfiguration",
										  false );
		perfQueryLogger.setShowMemoryUsage( true );
		perfQueryLogger.setMsNonCommsThreshold( -1 );
        if ( perfQueryLogger.isEnabled() )
		    TrsLogger.logTrs20Query.tracef( "about to query for versioned resources in configuration <%s>", sConfigurationUri );

		if ( perfQueryLogger.isEnabled() )
			perfQueryLogger.startTimingf( "finished getting versioned shape uris for configuration <%s>", sConfigurationUri );

		// get versions of shapes for types and objects in configuration...
        if ( listExtraCreations != null )
		{
		    // ...objects
            _logger.info( "Collecting configuration shapes" );
			// Object-type shapes go only into the extra creations, not into the configuration
			// members.
			final List<String> listVShapes4ObjectTypes = VersionedShapeHelper.getShapeUrisForObjectTypes( sConfigurationUri );
			if ( listVShapes4ObjectTypes != null )
				listExtraCreations.addAll( listVShapes4ObjectTypes );
		}
        if ( listExtraCreations != null )
		{
		    // ...non-objects
            _logger.info( "Collecting configuration types" );
			// Shapes for all types, not only concrete ones, go into both the members and the extra
			// creations.
			final List<String> listVShapes4NonObjectTypes =
				VersionedShapeHelper.getShapeUrisForAllTypes( sConfigurationUri,
															  /* bConcretesOnly: */ false );
			if ( listVShapes4NonObjectTypes != null )
			{
				listConfigMembers.addAll( listVShapes4NonObjectTypes );
				if ( listExtraCreations != null )
					listExtraCreations.addAll( listVShapes4NonObjectTypes );
			}
		}
		
		// The project query runs only when the caller supplied no data. Its cost grows with the
		// size of the project.
		InterimProjectData interimProjectDataCurrent = interimProjectData;
		if ( interimProjectDataCurrent == null )
		{
	        _logger.info( "Preparing project data..." );
			interimProjectDataCurrent = prepareInterimProjectData( sProjectUri, perfQueryLogger );
			_logger.info( "Project data size: " + interimProjectDataCurrent.size() );
		}

		ResourceVersionsQueryResults queryResults = queryVersionedResourcesInConfiguration( _logger, trsEnv, sConfigurationUri, interimProjectDataCurrent, perfQueryLogger );
		
		_logger.info( "Processing mappings" );
		final Map<String, IVersionInfo> versionMap = queryResults.getConceptVersions();
		final Set<String> structureUris = queryResults.getStructureUris();
		
		if ( versionMap != null )
		{
			final ResourceVersionsProcessor processorResourceVersions =
				new ResourceVersionsProcessor( trsEnv, listConfigurationsAccounted );
			
    		// Structure concepts are skipped here because each one is reached through its module
    		// in getStructureVersion. Otherwise it would also be emitted as an ordinary artifact
    		// version. Bound artifacts are not skipped: they have their own entries in the map.
    		for ( Entry<String, IVersionInfo> entryVersion : versionMap.entrySet() )
    		{
	            final String conceptUri = entryVersion.getKey();
	            if ( structureUris.contains( conceptUri ) )
	                continue;
	            
	            final IVersionInfo version = entryVersion.getValue();
	            // getArtifactVersion returns null when the concept has no usable version in this
	            // configuration. A module with a structure then adds two entries: its artifact
	            // version and its structure version.
	            final ResourceVersion artifactVersion = queryResults.getArtifactVersion( conceptUri, version );
	    		final ResourceVersion structureVersion = queryResults.getStructureVersion( conceptUri );
		
    			if ( artifactVersion != null )
    				processorResourceVersions.addVersion( artifactVersion );
    			if ( structureVersion != null )
    				processorResourceVersions.addVersion( structureVersion );
    		}
			
			// Runs only when a version map exists. If the project had no concepts the map stays
			// null, and this configuration adds only shapes and types.
			processorResourceVersions.processAndGetVersionedLists( listConfigMembers, listExtraCreations );
		}
		
		if ( perfQueryLogger.isEnabled() )
		{
			// The size reported includes anything the caller already had in listConfigMembers.
			TrsLogger.logTrs20Query.tracef( "added <%d> versioned shape and query resources in configuration <%s>",
											listConfigMembers.size(),
											sConfigurationUri );
			perfQueryLogger.endTiming();
		}
	}
    

    /**
     * Queries artifacts, templates and links (no types) in the project, with the optional
     * structure and bound-artifact columns that fillUp relies on.
     */
    private static InterimProjectData prepareInterimProjectData( String sProjectUri, PerfLog perfQueryLogger )
    {
        if ( perfQueryLogger.isEnabled() )
            perfQueryLogger.startTimingf( "finished querying results for concepts in <%s> project", sProjectUri );

        final QueryParams queryParams =
            buildAllResourcesQuery( FIELDNAME_Resource, FIELDNAME_Structure, FIELDNAME_BoundArtifact,
                                    /* bIncludeArtifacts: */ true,
                                    /* bIncludeLinks: */ true,
                                    /* bIncludeTypes: */ false,
                                    sProjectUri );

        final IServiceResponse response = IQueryService.QUERY.execute( queryParams );
        final QueryResults results = (QueryResults) response.getAdapter( QueryResults.class );

        if ( perfQueryLogger.isEnabled() )
        {
            perfQueryLogger.log( "about to inspect <%d> query results for versioned resources in project <%s> ",
                                 results.getResults().size(),
                                 sProjectUri );
            // A second timing starts here, so processing time is logged apart from query time.
            perfQueryLogger.startTimingf( "finished processing concepts from query results in project <%s>", sProjectUri );
        }
        
        InterimProjectData interimProjectData = new InterimProjectData();
        interimProjectData.fillUp( results );
        
        return interimProjectData;
    }
	
    /**
     * Returns a result object that shares, rather than copies, the maps and sets of the given
     * InterimProjectData. Its version map is null when the project data has no concepts.
     */
    private static ResourceVersionsQueryResults queryVersionedResourcesInConfiguration
	(
		PerfLog.Logger _logger, TrsEnvironment trsEnv,
		String sConfigurationUri, 
		InterimProjectData interimProjectData,
		PerfLog perfQueryLogger
	)
	{
        if ( perfQueryLogger.isEnabled() )
            perfQueryLogger.startTimingf( "finished retrieving concept versions in configuration <%s>", sConfigurationUri );
        
		Map<String, IVersionInfo> mapVerionsForConcepts = null;
		// An empty concept list skips the lookup, and the version map stays null.
		if ( ! interimProjectData.conceptUris.isEmpty() )
		{
			// The configuration flag chooses between the two TrsEnvironment lookups, which both
			// take and return the same types.
			if ( Config.getInstance().useWorkaroundFor103428() )
			{
                  _logger.info( "Getting mappings (workaround 103428) for " + sConfigurationUri );
			    mapVerionsForConcepts = trsEnv.getVersionsForConcepts_Workaround( sConfigurationUri, interimProjectData.conceptUris );
			}
			else
			{
            	  _logger.info( "Getting mappings for " + sConfigurationUri );
			    mapVerionsForConcepts = trsEnv.getVersionsForConcepts( sConfigurationUri, interimProjectData.conceptUris ); 
			}
		}

		return new ResourceVersionsQueryResults( trsEnv, interimProjectData.conceptToBoundArtifactsUris, interimProjectData.moduleToStructureUris, mapVerionsForConcepts, interimProjectData.structureUris );
	}


    /**
     * Builds the SPARQL text. For example, with artifacts and types but no links, it produces a
     * block for rm:Artifact and rm:ArtifactTemplate, then UNION, then the types block, all inside
     * one WHERE. A given project URI is added as a triple pattern outside those blocks, so it
     * joins with every branch.
     */
    private static QueryParams buildAllResourcesQuery( String sFieldName_Resource,
			String sFieldName_Structure,
			String sFieldName_BoundArtifact,
			boolean bIncludeArtifacts,
			boolean bIncludeLinks,
			boolean bIncludeTypes,
			String sProjectUri )
	{
		final QueryParams queryParams = new QueryParams();
		// The query runs as the preauthorized user and with its timeout turned off.
		queryParams.setPreauthorizedUser();
		queryParams.setEnableQueryTimeout( "false" );
		queryParams.setQueryTimeout( -1 );
	
		final TrsEnvironment trsEnv = TrsEnvironment.instance();
		
		// Records whether a block was already written, so that a following types block is prefixed
		// with UNION.
		boolean bNeedUnion = false;

		// Each type name is added with a leading space, which separates the entries inside VALUES.
		String sResourceTypes = "";
		
		if ( bIncludeArtifacts )
		{
			sResourceTypes += " rm:Artifact rm:ArtifactTemplate";
			bNeedUnion = true;
		}
		if ( bIncludeLinks )
		{
			sResourceTypes += " rm:Link";
			bNeedUnion = true;
		}
	
		StringBuilder sparqlQuery = new StringBuilder();
		sparqlQuery
			.append( "PREFIX rdf: <" ).append( XmlNamespaces.Rdf.getURL() ).append( ">\n" )
			.append( "PREFIX rm: <" ).append( XmlNamespaces.RRS30.getURL() ).append( ">\n" )
			.append( "PREFIX dc: <" ).append( XmlNamespaces.DcTerms.getURL() ).append( ">\n" )
			.append( "PREFIX jfs: <" ).append( XmlNamespaces.Jfs.getURL() ).append( ">\n" )
			.append( "PREFIX owl: <" ).append( XmlNamespaces.OWL.getURL() ).append( ">\n" )
	
			.append( "SELECT ?" ).append( sFieldName_Resource );
		// Extra SELECT columns appear only when their names are given. Blank or null names leave
		// just the resource column.
		if ( !CharUtil.isNullOrBlank( sFieldName_Structure ) )
			sparqlQuery.append( " ?" ).append( sFieldName_Structure );
		if ( !CharUtil.isNullOrBlank( sFieldName_BoundArtifact ) )
			sparqlQuery.append( " ?" ).append( sFieldName_BoundArtifact );
		sparqlQuery.append( "\n" )
			.append( "WHERE { \n" );
	
		// The project is applied twice: as query context and as a jfs:resourceContext pattern on
		// each resource.
		if ( sProjectUri != null )
		{
			queryParams.setProjectContext( sProjectUri );
			sparqlQuery.append( "?" ).append( sFieldName_Resource ).append( " jfs:resourceContext <" ).append( sProjectUri ).append( "> . \n" );
		}
		
		// Empty when neither artifacts nor links are wanted. Then no block is written and
		// bNeedUnion stays false, so a types block stands alone.
		if ( ! sResourceTypes.isEmpty() )
		{
			sparqlQuery
				.append( "{ \n" )
				.append( "?" ).append( sFieldName_Resource ).append( " rdf:type ?resourceType .\n" )
				.append( "VALUES ?resourceType {" ).append( sResourceTypes ).append( " }\n" );
			// OPTIONAL keeps resources that have no structure or bound artifact. Those rows lack
			// the binding, which fillUp checks for.
			if ( !CharUtil.isNullOrBlank( sFieldName_Structure ) )
			{
				sparqlQuery
					.append( "OPTIONAL {\n" )
					.append( "?" ).append( sFieldName_Resource ).append( " rm:structure ?" ).append( sFieldName_Structure ).append( " .\n" )
					.append( "}\n" );
			}
			if ( !CharUtil.isNullOrBlank( sFieldName_BoundArtifact ) )
			{
				sparqlQuery
					.append( "OPTIONAL {\n" )
					.append( "?" ).append( sFieldName_Resource ).append( " rm:boundArtifact ?" ).append( sFieldName_BoundArtifact ).append( " .\n" )
					.append( "}\n" );
			}
			sparqlQuery.append( "} \n" );
		}
		
		// Selects resources in the types storage container, with their rdf:type bound to
		// ?typeType.
		if ( bIncludeTypes )
		{
			if ( bNeedUnion )
				sparqlQuery.append( "UNION " );
			bNeedUnion = true;
	
			sparqlQuery
				.append( "{ \n" )
				.append( "?" ).append( sFieldName_Resource ).append( " dc:isPartOf <" ).append( trsEnv.STORAGEURL_Types ).append( "> .\n" )
				.append( "?" ).append( sFieldName_Resource ).append( " rdf:type ?typeType .\n" );
			// When system types are known, types declared owl:sameAs one of them are filtered out.
			// If the set is empty, every type in the container is kept.
			if ( ! TrsCommonHelper.SystemTypeUris.isEmpty() )
			{
				sparqlQuery
					.append( "OPTIONAL {\n" )
					.append( "?" ).append( sFieldName_Resource ).append( " owl:sameAs ?typeWellKnownUri .\n" )
					.append( "}\n" )
					.append( "FILTER( !( BOUND( ?typeWellKnownUri ) && ?typeWellKnownUri IN (" );
				// Commas go only between items. With two system types the filter ends as "IN (
				// <a>, <b> ) ) )".
				boolean bFirstFilterItem = true;
				for ( Iterator<String> iteratorSystemTypes = TrsCommonHelper.SystemTypeUris.iterator(); iteratorSystemTypes.hasNext(); )
				{
					if ( bFirstFilterItem )
						bFirstFilterItem = false;
					else
						sparqlQuery.append( "," );
					sparqlQuery.append( " <" ).append( iteratorSystemTypes.next() ).append( ">" );
				}
				sparqlQuery.append( " ) ) )\n" );
			}
			sparqlQuery.append( "} \n" );
		}
	
		// Closes the WHERE clause opened after SELECT.
		sparqlQuery.append( "} \n" );
		queryParams.setQuery( sparqlQuery.toString() );
		
		return queryParams;
	}

    
    /**
     * Holds what one project query yielded. queryVersionedResourcesInConfiguration reads the
     * fields directly. fillUp appends and never clears, so filling the same instance twice
     * duplicates entries.
     */
    public static class InterimProjectData
    {
        /**
         * Every URI whose version is looked up: resources, bound artifacts and structure concepts.
         * As a list it keeps duplicates, for example a bound artifact shared by two concepts.
         */
        protected final List<String> conceptUris = new ArrayList<String>();
        /**
         * The structure concepts, used to skip them in the main version loop.
         */
        protected final Set<String> structureUris = new HashSet<String>();
        /**
         * Concept to bound artifact. If a concept has several rows, the last bound artifact read
         * wins.
         */
        protected final Map<String, String> conceptToBoundArtifactsUris = new HashMap<String, String>();
        /**
         * Module concept to the structure concept derived from its URI.
         */
        protected final Map<String, String> moduleToStructureUris = new HashMap<String, String>();

        protected InterimProjectData()
        {
        }

        /**
         * Each query row gives one resource, plus an optional bound artifact and an optional
         * structure marker.
         */
        public void fillUp( QueryResults results )
        {
            for ( Result result : results.getResults() )
            {
                // Assumes every row binds the resource variable. Only a null URI is skipped, and a
                // row without the binding would fail here.
                final String sConceptUri = result.getBindingByName( FIELDNAME_Resource ).getUri();
                if ( sConceptUri == null )
                  continue;
                conceptUris.add( sConceptUri );

                final Binding bindingBoundArtifact = result.getBindingByName( FIELDNAME_BoundArtifact );
                if ( bindingBoundArtifact != null )
                {
                    final String sBoundArtifactUri = bindingBoundArtifact.getUri();
                    if ( ! CharUtil.isNullOrBlank( sBoundArtifactUri ) )
                    {
                        conceptToBoundArtifactsUris.put( sConceptUri, sBoundArtifactUri );
                        conceptUris.add( sBoundArtifactUri );
                    }
                }

                final Binding bindingStructure = result.getBindingByName( FIELDNAME_Structure );
                if ( bindingStructure == null )
                    continue;
                String sStructureUri = bindingStructure.getUri();
                if ( CharUtil.isNullOrBlank( sStructureUri ) )
                    continue;
                // The bound structure value only shows that a structure exists. The URI actually
                // stored is derived from the module URI by ModuleResourceUris.
                sStructureUri = ModuleResourceUris.getStructureConceptFromModuleUrl( sConceptUri );
                if ( ! CharUtil.isNullOrBlank( sStructureUri ) )
                {
                    conceptUris.add( sStructureUri );
                    structureUris.add( sStructureUri );
                    moduleToStructureUris.put( sConceptUri, sStructureUri );
                }
            }
        }

        /**
         * Counts entries across all four collections, not distinct resources. One module with a
         * structure and nothing else gives 2 + 1 + 0 + 1 = 4. It is used only for logging.
         */
        public int size()
        {
            return conceptUris.size() + structureUris.size()
                   + conceptToBoundArtifactsUris.size() + moduleToStructureUris.size();
        }
    }
    
	/**
	 * One versioned result: the concept, its version URI, and the versioned URI that is emitted.
	 * bMayExistInOtherConfigs is true for artifacts and false for structures, and it decides how
	 * the processor classifies the result.
	 */
	private static final class ResourceVersion
	{
		private final String sConceptUri;
		private final String sVersionUri;
		private final String sVersionedUri;
		private final boolean bMayExistInOtherConfigs;
		
		protected ResourceVersion( String sConceptUri, String sVersionUri, String sVersionedUri, boolean bMayExistInOtherConfigs )
		{
			this.sConceptUri = sConceptUri;
			this.sVersionUri = sVersionUri;
			this.sVersionedUri = sVersionedUri;
			this.bMayExistInOtherConfigs = bMayExistInOtherConfigs;
		}
		
		protected String getConceptUri()
		{
			return sConceptUri;
		}
		
		protected String getVersionUri()
		{
			return sVersionUri;
		}
		
		protected String getVersionedUri()
		{
			return sVersionedUri;
		}
		
		protected boolean mayExistInOtherConfigs()
		{
			return bMayExistInOtherConfigs;
		}
	}
    
    /**
     * Combines the project mappings with the configuration's version map to build ResourceVersion
     * objects on demand.
     */
    private static final class ResourceVersionsQueryResults
    {
        private final TrsEnvironment trsEnv;
        private final Map<String, String> mapConceptToBoundArtifacts;
        private final Map<String, String> mapModuleToStructureUris;
        private final Map<String, IVersionInfo> mapConceptVersions;
        private final Set<String> setStructureUris;

        protected ResourceVersionsQueryResults
        (
            TrsEnvironment trsEnv,
            Map<String, String> mapConceptToBoundArtifacts, Map<String, String> mapModuleToStructureUris,
            Map<String, IVersionInfo> mapConceptVersions, Set<String> setStructureUris
        )
        {
            this.trsEnv = trsEnv;
            this.mapConceptToBoundArtifacts = mapConceptToBoundArtifacts;
            this.mapModuleToStructureUris = mapModuleToStructureUris;
            this.mapConceptVersions = mapConceptVersions;
            this.setStructureUris = setStructureUris;
        }

        protected Set<String> getStructureUris()
        {
            return setStructureUris;
        }

        protected Map<String, IVersionInfo> getConceptVersions()
        {
            return this.mapConceptVersions;
        }

        /**
         * Returns null for a null or blank version, which means the concept is not in the
         * configuration. If the concept's bound artifact also has a version there, that version is
         * folded into the versioned URI by constructExtendedVersionedBindingUri. The result is
         * therefore specific to the pair of versions.
         */
        protected ResourceVersion getArtifactVersion( String conceptUri, IVersionInfo version )
        {
            if ( version == null )
                return null;

            final String versionUri = version.getVersion();
            if ( CharUtil.isNullOrBlank( versionUri ) )
                return null;

            String versionedUrl = trsEnv.versionToVersionedUri( versionUri );

            // extend the versioned URI with the version of the bound artifact, if any
            String boundArtifactUri = mapConceptToBoundArtifacts.get( conceptUri );
            String boundArtifactVersionUri = null;
            if ( boundArtifactUri != null )
                boundArtifactVersionUri = getResourceVersion( boundArtifactUri );

            if ( boundArtifactVersionUri != null )
                versionedUrl = TrsCommonHelper.constructExtendedVersionedBindingUri( versionedUrl, boundArtifactVersionUri );
	
            return new ResourceVersion( conceptUri, versionUri, versionedUrl, /* bMayExistInOtherConfigs: */ true );
		}
		
		/**
		 * Returns null when the module has no structure, or when the structure has no version in
		 * this configuration. The versioned URI is built from the module URI and the structure's
		 * version.
		 */
		protected ResourceVersion getStructureVersion( String moduleUri )
		{
            final String structureUri = mapModuleToStructureUris.get( moduleUri );
            if ( structureUri != null )
    		{
                String structureVersionUri = getResourceVersion( structureUri );
                if ( structureVersionUri != null )
                {
                    /* structureVersionedUri: revision version of the structure */
                    String structureVersionedUri = trsEnv.moduleStructureVersionedUri( moduleUri, structureVersionUri );
                    return new ResourceVersion( structureUri, structureVersionUri, structureVersionedUri,
                                                /* bMayExistInOtherConfigs: */ false );
                }
    		}
            return null;	                    
		}

        /**
         * Looks up a concept's version URI in the configuration's map, treating a missing map,
         * missing entry or blank version alike as null.
         */
        private String getResourceVersion( String conceptUri )
        {
            if ( mapConceptVersions != null )
            {
                final IVersionInfo version = mapConceptVersions.get( conceptUri );
                if ( version != null )
                {
                    String sVersionUri = version.getVersion();
                    if ( !CharUtil.isNullOrBlank( sVersionUri ) )
                        return sVersionUri;
                }
            }

            return null;
        }
	}
	
	
	/**
	 * Collects ResourceVersions during the loop, then in one pass fills the members and decides
	 * the extra creations. listConfigurationsIncluded holds the caller's accounted configurations.
	 */
	private static final class ResourceVersionsProcessor
	{
		private final TrsEnvironment trsEnv;
		private final Collection<String> listConfigurationsIncluded;
		private final List<ResourceVersion> listAllVersions = new ArrayList<ResourceVersion>();
		
		protected ResourceVersionsProcessor( TrsEnvironment trsEnv,
											 Collection<String> listConfigurationsIncluded )
		{
			this.trsEnv = trsEnv;
			this.listConfigurationsIncluded = listConfigurationsIncluded;
		}

		protected void addVersion( ResourceVersion version )
		{
			listAllVersions.add( version );
		}

		/**
		 * Every versioned URI goes into the members. Extra-creation sorting happens only when both
		 * the included configurations and listExtraCreations are non-null. Structure versions are
		 * added directly. Artifact versions are added only if no included configuration already
		 * uses the same version.
		 */
		protected void processAndGetVersionedLists( Collection<String> listAllVersionedUris,
													Collection<String> listExtraCreations )
		{
			HashMap<String, ResourceVersion> mapVersionsToCheckForUsage = null;
			for ( ResourceVersion version : listAllVersions )
			{
				listAllVersionedUris.add( version.getVersionedUri() );
	            
				// versions that may exist in other configurations become extra creations only if not used there
				if ( listConfigurationsIncluded != null && listExtraCreations != null )
				{
					if ( version.mayExistInOtherConfigs() )
					{
						if ( mapVersionsToCheckForUsage == null )
							mapVersionsToCheckForUsage = new HashMap<String, ResourceVersion>();
						// Keyed by concept URI, so a later version of the same concept would
						// replace an earlier one.
						mapVersionsToCheckForUsage.put( version.getConceptUri(), version );
					}
					else
						listExtraCreations.add( version.getVersionedUri() );
				}
			}

			// Non-null only when the sorting branch ran, which guarantees listExtraCreations is
			// not null here.
			if ( mapVersionsToCheckForUsage != null )
			{
				removeUsedVersions( mapVersionsToCheckForUsage );
				for ( Entry<String, ResourceVersion> entryVersion : mapVersionsToCheckForUsage.entrySet() )
					listExtraCreations.add( entryVersion.getValue().getVersionedUri() );
			}
		}

		/**
		 * For each included configuration, asks which versions it selects for the concepts still
		 * in the map, and drops every concept whose version there equals ours. For example, if
		 * concept C has version v2 here and the first configuration also selects v2, C is removed
		 * and is not an extra creation. If that configuration selects v1, C stays. The loop stops
		 * early once the map is empty.
		 */
		private void removeUsedVersions( HashMap<String, ResourceVersion> mapVersions )
		{
			if ( listConfigurationsIncluded == null )
				return;
		
			for ( String sConfigurationUri : listConfigurationsIncluded )
			{
				if ( mapVersions.isEmpty() )
					break;
				
				Map<String, IVersionInfo> mapUsedVersions;
				if ( Config.getInstance().useWorkaroundFor103428() )
					mapUsedVersions = trsEnv.getVersionsForConcepts_Workaround( sConfigurationUri, mapVersions.keySet() );
				else
					mapUsedVersions = trsEnv.getVersionsForConcepts( sConfigurationUri, mapVersions.keySet() );
				if ( mapUsedVersions != null )
				{
					for ( Entry<String, IVersionInfo> entryUsedVersion : mapUsedVersions.entrySet() )
					{
						String sVersionUsedUri = null;
						IVersionInfo versionUsed = entryUsedVersion.getValue();
						if ( versionUsed != null )
							sVersionUsedUri = versionUsed.getVersion();
						if ( !CharUtil.isNullOrBlank( sVersionUsedUri ) )
						{
							String sConceptUri = entryUsedVersion.getKey();
							ResourceVersion version = mapVersions.get( sConceptUri );
							if ( version != null && version.getVersionUri().equals( sVersionUsedUri ) )
								mapVersions.remove( sConceptUri );
						}
					}
				}
			}
		}
	}
}
