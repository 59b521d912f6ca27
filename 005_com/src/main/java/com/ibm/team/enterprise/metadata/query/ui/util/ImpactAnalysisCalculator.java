/*
 * Finds a source file's logical dependencies and the files it impacts by running SPARQL SELECT
 * queries through the dependency query client and parsing each result feed into SelectResult rows.
 * Every lookup is two-stage: one query reads data stored on the subject file in its own stream,
 * and a second query uses the logical names from that data to find matching files in the search
 * stream. The public calculate methods store the file's repository in fTeamRepository before the
 * protected workers run, because the workers and isIgnoreFileTypes read that field. The public
 * methods then drop rows that repeat a fileName plus filePath pair and tag each kept row with the
 * repository id. isIgnoreFileTypes decides whether the query builders add file-type constraints,
 * and it caches its answer for the life of the object.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.enterprise.dependencyset.client.ClientFactory;
import com.ibm.team.enterprise.dependencyset.client.IDependencySetClient;
import com.ibm.team.enterprise.rdf.query.client.IDependencyQueryClient;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class ImpactAnalysisCalculator
{
    /**
     * The subject file for every calculation; the public calculate methods read its repository,
     * resource URI and stream id.
     */
    protected JazzFile jazzFile;
    /**
     * Set from jazzFile by each public calculate method, and lazily by isIgnoreFileTypes; the
     * protected query methods read it, so it must be set before they run.
     */
    protected ITeamRepository fTeamRepository;
    
    /**
     * Null means the server setting has not been fetched yet; once set, by the lazy lookup or by
     * the setter, it is reused without another remote call.
     */
    private Boolean ignoreFileTypes = null;
    
    /**
     * Builds the JazzFile from a workspace resource, so construction can fail with
     * TeamRepositoryException before any calculation runs.
     */
    public ImpactAnalysisCalculator(IResource resource,
            IProgressMonitor monitor) throws TeamRepositoryException
    {
        super();        
        this.jazzFile = JazzFile.createJazzFile(resource, monitor);
    }
    
    /**
     * Takes a JazzFile that is already resolved, so no repository work happens here.
     */
    public ImpactAnalysisCalculator(JazzFile jazzResource)
    {
        super();
        
        this.jazzFile = jazzResource;
    }
    
    /**
     * Indicates whether create the file type in the RDF graph or not.
     * 
     * @return true (RDF graph do not consider the file type) or false (RDF graph consider the file type)
     * @throws TeamRepositoryException
     */
    public boolean isIgnoreFileTypes(IProgressMonitor monitor) 
    		throws TeamRepositoryException
    {
        // Only the first call, or a call with no prior setIgnoreFileTypes, asks the dependency-set
        // client; later calls return the cached flag, and unboxing it on return cannot hit null
        // because the branch always assigns it.
        if (ignoreFileTypes == null) {
            if (fTeamRepository == null) {
                fTeamRepository = jazzFile.getTeamRepository();
            }
            IDependencySetClient dependencySetClient = 
                ClientFactory.getDependencySetClient(fTeamRepository);                
            ignoreFileTypes = 
                dependencySetClient.isIgnoreFileTypeForDependencySearch(monitor);
        }
        
        return ignoreFileTypes;
    }
    
    /**
     * Setting the flag here stops isIgnoreFileTypes from querying the server, which makes the
     * query builders' file-type clauses depend only on this value.
     */
    public void setIgnoreFileTypes(boolean ignoreFileTypes)
    {
        this.ignoreFileTypes = ignoreFileTypes;        
    }        
    
    /**
     * Direct (one-level) dependencies of the subject file; searchStreamUUID may be null, in which
     * case the file's own stream is searched.
     */
    public List<SelectResult> calculateLogicalDependencies(String searchStreamUUID, IProgressMonitor monitor)
                                    throws TeamRepositoryException
    {      
        // Must come before the worker call, because the worker builds its query client from this
        // field.
        fTeamRepository = jazzFile.getTeamRepository();
                
        List<SelectResult> results = 
            calculateLogicalDependencies(jazzFile,searchStreamUUID,monitor);
        
        List<SelectResult> dependenciesResults = 
            new ArrayList<SelectResult>();
        HashMap<String,String> dependenciesMap = new HashMap<String,String>();
                  
        // Removes duplicates: rows are keyed by fileName (after computeDependencyLogicName)
        // concatenated with filePath, so two rows with fileName "A" and filePath "src" both give
        // key "Asrc" and only the first is kept.
        for (SelectResult result:results) {               
            List<Binding> dependencyFields = result.getBindings();
            String fileName = null;
            String filePath = null;
            for (Binding dependencyField : dependencyFields) {
                if (dependencyField.getName().equals("fileName")) {                   
                    fileName = computeDependencyLogicName(dependencyField.getValue());
                } else if (dependencyField.getName().equals("filePath")) {
                    filePath = dependencyField.getValue();
                } 
            }
            // A row with neither binding gets the key "nullnull", so at most one such row
            // survives.
            if (! dependenciesMap.containsKey(fileName+filePath)) {                    
                // Only kept rows get the repositoryId binding; skipped duplicates remain in
                // results without it.
                result.add(new Binding("repositoryId", 
                        fTeamRepository.getId().getUuidValue()));
                dependenciesResults.add(result);
                dependenciesMap.put(fileName+filePath, null);
            } 
        }    
        
        /*
		 * Add componentName binding to result.
		 */
        SCMUtil.addComponentNameBinding(fTeamRepository, results);
		
        // The component-name pass above was given the full list, which holds every kept row as the
        // same object, along with the duplicates.
        return dependenciesResults;
    }
    
    /**
     * Transitive form of calculateLogicalDependencies: collects dependencies of dependencies, then
     * applies the same fileName plus filePath de-duplication and tagging.
     */
    public List<SelectResult> calculateLogicalDependencies2(
            String searchStreamUUID, IProgressMonitor monitor)
            throws TeamRepositoryException
    {       
        fTeamRepository = jazzFile.getTeamRepository();
               
        List<SelectResult> allDependencies = new ArrayList<SelectResult>();       
        // Fills allDependencies depth-first, so a file reached on more than one path appears more
        // than once until the loop below keeps the first occurrence.
        calculateLogicalDependenciesRecursively(jazzFile,
                searchStreamUUID,allDependencies,monitor);
        
        List<SelectResult> dependenciesResults = 
            new ArrayList<SelectResult>();
        HashMap<String,String> dependenciesMap = new HashMap<String,String>();
                  
        // Same keying as the one-level method; the first row found in depth-first order wins for
        // each key.
        for (SelectResult result:allDependencies) {               
            List<Binding> dependencyFields = result.getBindings();
            String fileName = null;
            String filePath = null;
            for (Binding dependencyField : dependencyFields) {
                if (dependencyField.getName().equals("fileName")) {                   
                    fileName = computeDependencyLogicName(dependencyField.getValue());
                } else if (dependencyField.getName().equals("filePath")) {
                    filePath = dependencyField.getValue();
                } 
            }
            if (! dependenciesMap.containsKey(fileName+filePath)) {                    
                result.add(new Binding("repositoryId", 
                        fTeamRepository.getId().getUuidValue()));
                dependenciesResults.add(result);
                dependenciesMap.put(fileName+filePath, null);
            } 
        }        
        
        /*
		 * Add componentName binding to result.
		 */
        SCMUtil.addComponentNameBinding(fTeamRepository, allDependencies);
        
        return dependenciesResults;
    }        
    
    /**
     * Appends each resolved dependency of jazzFile to allDependencies and then descends into it,
     * using the same searchStreamUUID at every level.
     */
    private void calculateLogicalDependenciesRecursively(JazzFile jazzFile,
            String searchStreamUUID, List<SelectResult> allDependencies,
            IProgressMonitor monitor)
            throws TeamRepositoryException
    {       
        List<SelectResult> logicalDependencies =
            calculateLogicalDependencies(jazzFile,
                searchStreamUUID,monitor);
        
        // A JazzFile is built from each result row, so each level costs one more round of queries
        // for every dependency found.
        for (SelectResult logicalDependency: logicalDependencies) {
            JazzFile logicalFile = 
                JazzFile.createJazzFile(logicalDependency, monitor);
            // Only rows that resolve to a file item are recorded and followed; rows without one
            // are dropped from the transitive result.
            if (logicalFile.getFileItemId() != null) {
                allDependencies.add(logicalDependency);
                calculateLogicalDependenciesRecursively(
                        logicalFile,searchStreamUUID,
                        allDependencies, monitor);
            }
        }   
    }
    
    /**
     * First stage reads the dependency records stored on jazzFile in its own stream; second stage,
     * once per record, finds the files whose logical name (and file type, unless ignored) match.
     * It returns an empty list when the first query gives null or no rows.
     */
    protected List<SelectResult> calculateLogicalDependencies(JazzFile jazzFile, 
            String searchStreamUUID, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        ArrayList<SelectResult> resolvedDependencies = 
            new ArrayList<SelectResult>();
        String results;
        // Uses fTeamRepository as it stands, so callers must have set it first.
        IDependencyQueryClient dependencyQueryClient = 
            com.ibm.team.enterprise.rdf.query.client.ClientFactory
                        .getDependencyQueryClient(fTeamRepository);
        results =
            dependencyQueryClient.runSELECTQuery(getLogicalDependenciesQuery(
                jazzFile.getFileResourceURI(),jazzFile.getStreamId()),
                monitor);        
        
        // A null response and an empty feed are both treated as "no dependencies" rather than as
        // errors.
        if (results == null) {
            return resolvedDependencies;
        }
        
        List<SelectResult> logicalDependencies = null;
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            logicalDependencies = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8")));
            if (logicalDependencies.size()== 0) {
                return resolvedDependencies;
            }
        } catch (Exception e){
            // Parse and encoding failures are rethrown as TeamRepositoryException carrying the
            // original message.
            throw new TeamRepositoryException(e.getMessage());
        }
        
        // If a row has several bindings with the same name, the last one wins; a missing name
        // stays null and is still placed into the second query.
        for (SelectResult logicalDependency : logicalDependencies) {
            List<Binding> dependencyFields = logicalDependency.getBindings();
            String dependencyLogicalName = null;            
            String dependencyFileType = null;
            String dependencyReferenceType = null;
            for (Binding dependencyField : dependencyFields) {
                if (dependencyField.getName().equals("dependencyLogicalName")) {                    
                    dependencyLogicalName = computeDependencyLogicName(dependencyField.getValue());
                } else if (dependencyField.getName().equals("dependencyFileType")) {
                    dependencyFileType = dependencyField.getValue();
                } else if ("dependencyReferenceType".equals(dependencyField.getName())) {
                    dependencyReferenceType = dependencyField.getValue();
                }  
            }            
            // The metadata query searches searchStreamUUID when given, otherwise the subject
            // file's stream, while the first query always used the file's own stream.
            results =
                dependencyQueryClient.runSELECTQuery(
                    getDependenciesMetadataQuery(dependencyLogicalName,
                        dependencyFileType,(searchStreamUUID != null ?
                        		searchStreamUUID : jazzFile.getStreamId()),monitor), monitor);
            if (results != null) {
                try {
                    SelectResultFeedParser parser = new SelectResultFeedParser();
                    List<SelectResult> matchingResults= parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8")));
                    // Copies the reference type from the dependency record onto every matching
                    // file; for example, a record with type R that matches two files gives both
                    // rows the same Binding instance for R.
                    if (dependencyReferenceType != null) {
                        Binding binding = new Binding("dependencyReferenceType",dependencyReferenceType);
                        for (SelectResult matchingResult:matchingResults) {
                            matchingResult.add(binding);
                        }
                    }                    
                    // Matches from all dependency records are concatenated in record order with no
                    // de-duplication here; the public callers de-duplicate.
                    resolvedDependencies.addAll(matchingResults);
                } catch (Exception e) {
                    throw new TeamRepositoryException(e.getMessage());
                }
            }            
        } 
        return resolvedDependencies;
    }
       
    /**
     * This method is used to compute the actual logic name of the dependency..
     */
    protected String computeDependencyLogicName(String rawDependencyLogicName)
	{
		// Returns the raw name unchanged; subclasses can override it to normalize names, and it is
		// applied both to dependency logical names before querying and to fileName values used as
		// de-duplication keys.
		return rawDependencyLogicName;
		
	}

    /**
     * Files that depend on the subject file, de-duplicated by fileName plus filePath and tagged
     * with the repository id in the same way as the dependency methods.
     */
    public List<SelectResult> calculateLogicalImpacts(String searchStreamUUID,
            IProgressMonitor monitor)
            throws TeamRepositoryException
    {      
        fTeamRepository = jazzFile.getTeamRepository();
               
        // Same ordering need as in the dependency methods: fTeamRepository is assigned first so
        // the worker can build its client.
        List<SelectResult> results = calculateLogicalImpacts(jazzFile,searchStreamUUID,monitor);
        
        List<SelectResult> impactResults = 
            new ArrayList<SelectResult>();
        HashMap<String,String> logicImpactMap = new HashMap<String,String>();
        
        for (SelectResult result:results) {      
            List<Binding> dependencyFields = result.getBindings();
            String fileName = null;
            String filePath = null;
            for (Binding dependencyField : dependencyFields) {
                if (dependencyField.getName().equals("fileName")) {                   
                    fileName = computeDependencyLogicName(dependencyField.getValue());
                } else if (dependencyField.getName().equals("filePath")) {
                    filePath = dependencyField.getValue();
                }              
            }
            // Duplicate rows are skipped, so each pair of file name and path appears once, and
            // only those kept rows get repositoryId.
            if (! logicImpactMap.containsKey(fileName+filePath)) {                    
                result.add(new Binding("repositoryId", 
                         fTeamRepository.getId().getUuidValue()));
                impactResults.add(result);
                logicImpactMap.put(fileName+filePath, null);
            } 
        }        
        
        /*
		 * Add componentName binding to result.
		 */
        SCMUtil.addComponentNameBinding(fTeamRepository, results);
        
        return impactResults;
    }
    
    /**
     * First reads the subject file's own logicalName and fileType, then asks which files in the
     * search stream declare a dependency with that logical name (and file type unless ignored).
     */
    protected List<SelectResult> calculateLogicalImpacts(
            JazzFile jazzFile, String searchStreamUUID, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        ArrayList<SelectResult> impacts = new ArrayList<SelectResult>();
        String results;
        IDependencyQueryClient dependencyQueryClient = 
            com.ibm.team.enterprise.rdf.query.client.ClientFactory
                    .getDependencyQueryClient(fTeamRepository);
        
        // Searches the subject file's own stream regardless of searchStreamUUID.
        results =
            dependencyQueryClient.runSELECTQuery(
                getFileDependencyDataQuery(jazzFile.getFileResourceURI(),
                        jazzFile.getStreamId()),monitor);
        if (results == null) {
            return impacts;
        }
        List<SelectResult> fileDependencyData = null;
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            fileDependencyData = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8")));
            // No stored data for the file means no impacts, and an empty list is returned.
            if (fileDependencyData.size()== 0) {
                return impacts;
            }
        } catch (Exception e){
            throw new TeamRepositoryException(e.getMessage());
        }
        
        // Only the first row is used; any further rows from the first query are ignored.
        List<Binding> bindings = fileDependencyData.get(0).getBindings();
        String logicalName = null;
        String fileType = null;
        for (Binding binding : bindings) {
            if (binding.getName().equals("logicalName")) {
                logicalName = binding.getValue();
            } else if (binding.getName().equals("fileType")) {
                fileType = binding.getValue();
            }
        }
        
        // Without a logical name there is nothing to match, so the second query is skipped; a
        // missing fileType does not stop it.
        if (logicalName == null || logicalName.length() == 0) {
            return impacts;
        }
        
        // As with dependencies, a null searchStreamUUID falls back to the subject file's stream.
        results =
            dependencyQueryClient.runSELECTQuery(
                getImpactsQuery(logicalName,fileType,(searchStreamUUID != null ?
                		searchStreamUUID : jazzFile.getStreamId()),monitor), monitor);
        if (results != null) {
            try {
                SelectResultFeedParser parser = new SelectResultFeedParser();
                impacts.addAll(parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8"))));                
            } catch (Exception e) {
                throw new TeamRepositoryException(e.getMessage());
            }
        }
        return impacts;
    }
    
    /**
     * Builds a query that finds files in the stream's fragment graphs whose logicalName literal
     * equals the given name, returning the fileName and filePath bindings that the callers use as
     * de-duplication keys, plus item, component and stream ids.
     */
    protected String getDependenciesMetadataQuery(
            String logicalName, String fileType, String streamId, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        // The stream resource URI is a fixed base plus the slug of the stream id; every builder in
        // this class uses the same scheme.
        String streamResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/" + 
                ImpactAnalysisUtils.getSlug(streamId);
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("PREFIX dep: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/> \n");
        buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n");        
        buffer.append("SELECT ?fileName ?filePath ?fileItemId  ?componentId ?streamId\n");
        buffer.append("WHERE { \n");  
        
        // Binds every fragment graph of the stream, and the GRAPH block below then matches the
        // file data inside each of them.
        buffer.append("  <" + streamResourceURI + ">" + " scm:fragment ?fragment.\n");
        buffer.append("  <" + streamResourceURI + "> scm:streamId ?streamId.\n");       
        buffer.append("   GRAPH ?fragment \n");
        buffer.append("   {\n");
        
        // Values are inserted between quotes exactly as given, so the name must match the stored
        // literal.
        buffer.append("  ?zindex dep:logicalName \"" + logicalName + "\".\n");
        // May trigger the lazy server lookup, which is why this builder takes a monitor and can
        // throw.
        if (! isIgnoreFileTypes(monitor)) {
            buffer.append("  ?zindex dep:fileType \"" + fileType + "\".\n");
        }
        buffer.append("  ?zindex scm:fileName ?fileName.\n");
        buffer.append("  ?zindex scm:filePath ?filePath.\n");
        buffer.append("  ?zindex scm:componentId ?componentId.\n");
        buffer.append("  ?zindex scm:fileItemId ?fileItemId.\n");
        buffer.append("}\n");
        buffer.append("}\n");
        
        return buffer.toString();
    }
         
    
    /**
     * Builds the query for the dependency records attached to one file resource in one stream;
     * each record must have all four properties to be returned.
     */
    protected String getLogicalDependenciesQuery(
            String resourceURI, String streamId)
    {
        String streamResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/" + 
                ImpactAnalysisUtils.getSlug(streamId);        
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("PREFIX dep: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/> \n");
        buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n");        
        buffer.append("SELECT ?dependencyLogicalName ?dependencyReferenceType ?dependencyFileType ?dependencyPath \n");
        buffer.append("WHERE { \n  ");
        buffer.append("<" + streamResourceURI + ">" + " scm:fragment ?fragment.\n");
        buffer.append("   GRAPH ?fragment \n");
        buffer.append("   {\n");
        // The resource URI is inserted as an IRI, so it must be the same form under which the file
        // was stored.
        buffer.append("<" + resourceURI + ">" + " dep:dependency ?dependency .\n");
        buffer.append("  ?dependency dep:dependencyLogicalName ?dependencyLogicalName.\n");
        buffer.append("  ?dependency dep:dependencyReferenceType ?dependencyReferenceType.\n");
        buffer.append("  ?dependency dep:dependencyFileType ?dependencyFileType.\n");
        buffer.append("  ?dependency dep:dependencyPath ?dependencyPath.\n");
        buffer.append("}\n");
        buffer.append("}\n");
              
        return buffer.toString();

    }
    
        
    /**
     * Builds the query that reads a file's own logicalName and fileType; both triples are
     * required, so a file missing either one gives no row.
     */
    protected String getFileDependencyDataQuery(
            String resourceURI, String streamId)
    {
        String streamResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/" + 
                ImpactAnalysisUtils.getSlug(streamId);        
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("PREFIX dep: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/> \n");
        buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n");        
        buffer.append("SELECT ?logicalName ?fileType \n");
        buffer.append("WHERE { \n  ");
        buffer.append("<" + streamResourceURI + ">" + " scm:fragment ?fragment.\n");
        buffer.append("   GRAPH ?fragment \n");
        buffer.append("   {\n");
        // Same subject IRI as in getLogicalDependenciesQuery.
        buffer.append("<" + resourceURI + ">" + " dep:logicalName ?logicalName .\n");
        buffer.append("<" + resourceURI + ">" + " dep:fileType ?fileType .\n");
        buffer.append("}\n");
        buffer.append("}\n");
              
        return buffer.toString();

    }
    
    /**
     * Builds the reverse lookup: files whose dependency records name the given logical name, along
     * with each record's reference type.
     */
    protected String getImpactsQuery(
            String logicalName, String fileType, 
            String streamId, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        String streamResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/" + 
                ImpactAnalysisUtils.getSlug(streamId);              
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("PREFIX dep: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/> \n");
        buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n");        
        buffer.append("SELECT ?fileName ?filePath ?fileItemId ?componentId ?streamId ?dependencyReferenceType\n");
        buffer.append("WHERE { \n");
        buffer.append("  <" + streamResourceURI + "> scm:fragment ?fragment.\n");
        buffer.append("  <" + streamResourceURI + "> scm:streamId ?streamId.\n");
        buffer.append("   GRAPH ?fragment \n");
        buffer.append("   {\n");        
        buffer.append("  ?zindex scm:fileName ?fileName.\n");
        buffer.append("  ?zindex scm:filePath ?filePath.\n");        
        buffer.append("  ?zindex scm:fileItemId ?fileItemId.\n");
        buffer.append("  ?zindex scm:componentId ?componentId.\n");
        // Joins each file to its dependency records, so one file with two matching records yields
        // two rows; the public caller later collapses them by fileName plus filePath.
        buffer.append("  ?zindex dep:dependency ?dependency .\n");
        buffer.append("  ?dependency dep:dependencyLogicalName \"" + logicalName + "\".\n"); 
        // When file types are ignored, fileType is not used, so a null value from the first stage
        // has no effect on the query.
        if (! isIgnoreFileTypes(monitor)) {
            buffer.append("  ?dependency dep:dependencyFileType \"" + fileType + "\".\n");
        }
        buffer.append("  ?dependency dep:dependencyReferenceType ?dependencyReferenceType.\n");
        buffer.append("}\n");
        buffer.append("}\n");
        
        return buffer.toString();
    }    
}
