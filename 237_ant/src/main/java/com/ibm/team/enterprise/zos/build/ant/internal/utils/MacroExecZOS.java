package com.ibm.team.enterprise.zos.build.ant.internal.utils;

import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ibm.team.enterprise.build.ant.IBuildableResource;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.AbstractMacroExec;
import com.ibm.team.enterprise.build.common.buildreport.BuildFileXMLModel;
import com.ibm.team.enterprise.systemdefinition.common.MemberNamePattern;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.enterprise.zos.build.ant.tasks.Executable;
import com.ibm.team.enterprise.zos.build.ant.types.Alloc;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * Runs the macro for one buildable resource on z/OS. It supplies the source data set and member
 * properties and frees temporary allocations when the run ends.
 */
public class MacroExecZOS extends AbstractMacroExec {

    /**
     * The "&&" prefix marks a z/OS temporary data set name.
     */
    private static final String TEMP_SOURCE_DATA_SET_NAME = "&&ANTZTEMP";
    
    /*
     * Temporary data set holding the inline source data of the
     * IBuildableResource, if any.
     */
    private ZFile tempFile; // Temporary file

    /**
     * Constructor - save reference to parent Ant Task to be used
     * as context
     * @param parentTask
     * @param buildResource
     * @param previewOnly 
     */
    public MacroExecZOS(Task parentTask, IBuildableResource buildResource, boolean previewOnly) {
        super(parentTask, buildResource, previewOnly);
    }
    
    
    /**
     * Call method for Callable interface
     * This call method frees all temporary allocated dataset on ZOS
     * If this is a subProcess then unregister the subProcess from allocated 
     * data sets
     * @return
     */
    @Override
    public AbstractMacroExec call() {
        // The macro runs first, so allocations made during the run stay available to it until it
        // returns.
        AbstractMacroExec ret = super.call();
        SubProcessMacroExec spme = null;
        // Only a SubProcessMacroExec passes itself, so freeAll can also unregister that subprocess
        // from the allocated data sets; otherwise null is passed.
        if (this instanceof SubProcessMacroExec) 
            spme = (SubProcessMacroExec)this;
        Alloc.freeAll(parentTask, spme);
        return ret;
    }

    
    /**
     *  Get platform dependent attributes like source data set name or member name
     */
    protected void getPlatformDependentAttributes(Properties properties) throws Exception {
        // Find source data set used by compiler
        String dataSet = buildableResource.getBuildPath();
        // A null or blank build path falls back to the temporary data set name, whether or not
        // inline text exists.
        if (dataSet==null || dataSet.trim().length()==0){
            dataSet = allocateTemporarySourceDataSet();
        }
        
        // Find build member
        String buildFile = buildableResource.getBuildFile();
        
        // ensure build member is uppercased
        if (buildFile != null) { buildFile = buildFile.toUpperCase(); }
        
        String memberName = buildFile;
        // A blank member gives empty "source.member" and "source.member.name", so "source.dataset"
        // is just the data set; "fred" becomes "FRED" and "(FRED)".
        if (memberName != null && memberName.trim().length()!=0){
            memberName = "(" + memberName + ")"; // Wrap memberName in parens "FRED" -> "(FRED)"
        } else {
            memberName="";
            buildFile="";
        }
        
        // Concatenate dataSet and memberName (dataSet + memberName)
        String source = tempFile!=null ? dataSet : dataSet + memberName; // if temporary file then only use dataSet
        properties.setProperty("source.dataset", source);
        properties.setProperty("source.member", memberName);
        properties.setProperty("source.member.name", buildFile);
        if (buildableResource.getVersionId() != null) {
            properties.setProperty("source.version", buildableResource.getVersionId());
        }
        String sProject = buildableResource.getProjectName();
        if (sProject != null) {
            properties.setProperty("source.project", sProject);
        }
        String sComponent = buildableResource.getComponentName();
        if (sComponent != null) {
            properties.setProperty("source.component", sComponent);
        }
        // The extension comes from the SELF input's SCM location, e.g. "src/PROG.cbl" gives "cbl";
        // no SELF input gives "" for both.
        String location = getMemberScmLocation();
        String ext = getFileExtension(location);
        properties.setProperty("source.member.scm.location", location);
        properties.setProperty("source.member.file.extension", ext);
        if (buildableResource.getReason() != null) {
            properties.setProperty("source.reasontorebuild", buildableResource.getReason());
        }

    }
    
    /**
     * Attempts to allocate a temporary source data set, and populate
     * it with the text of the Custom Source Data nested in the 
     * IBuildableResouce. IF there is no custom source data, then it
     * just returns the name of the a temporary source data set.
     * 
     * @return name of temporary source data set.
     * @throws Exception
     */
    private String allocateTemporarySourceDataSet() throws Exception {


        // Remove the Temporary data set "&&ANTZTEMP" if it already exists.
        if (ZOS.datasetExists(parentTask, TEMP_SOURCE_DATA_SET_NAME)) {
            // A leftover copy is removed so the inline text is written to a fresh data set.
            ZOS.removeDataset(parentTask, TEMP_SOURCE_DATA_SET_NAME);
        }
        
        // Create a temporary file full of custom source data if any
        String source = buildableResource.getNestedText();
        // With no nested text nothing is written and tempFile stays null, but the temporary name
        // is still returned as the source data set.
        if (source != null){
            parentTask.log("Allocate temporary source data set for inline data.", 4);

            // Write out to Temporary data set "&&ANTZTEMP"
            tempFile = ZOS.saveLines(parentTask, TEMP_SOURCE_DATA_SET_NAME, getLinesList(source));

            // Ensure that this Temporary data set "&&ANTZTEMP" is used
            // to build by Ant Task
            buildableResource.setBuildPath(TEMP_SOURCE_DATA_SET_NAME);
        }
        
        return TEMP_SOURCE_DATA_SET_NAME;
    }

    @Override
    protected void cleanup() {
        // Close errors are ignored so the consolidated log is still published; tempFile is reset
        // so a repeated cleanup does not close it twice.
        super.cleanup();
        if (tempFile!=null){
            try { ZOS.close(tempFile); } catch (ZFileException e) {/* Ignore */}
            tempFile = null;
        }
        if (consolidatedLog != null && consolidatedLog.exists()) { 
            // The log description names the source data set stored in the job properties by
            // getPlatformDependentAttributes.
            Object dataset = fJobProperties.get("source.dataset");
            String zipInfoMessageInsert;
            zipInfoMessageInsert = NLS.bind(Messages.CONSOLIDATED_LOG_DESCRIPTION, dataset);            
            String publishInfoMessageInsert = zipInfoMessageInsert;
            Executable.publishOrZip(consolidatedLog, highestLogSeverity, getTask().getProject(),
                    getTask(), publishInfoMessageInsert, zipInfoMessageInsert);
            // Cleared so the log is published or zipped only once.
            consolidatedLog = null;
        }        
    }

    /**
     * Process string by splitting into multiple lines based on newline.
     * @param stringMember
     * @return List of strings.
     * 
     */
    private List<String> getLinesList(String stringMember){
        // Only "\n" splits lines, and split drops trailing empty strings; "\n  A\n\tB\n" gives "",
        // "  A", "    B", and the leading blank is then removed.
        String[] lines = stringMember.split("\n"); // Split on <newline>
        
        List<String> source = new ArrayList<String>();
        
        for (String line : lines) { 
            
            line = line.replace("\t", "    "); // Tab to 4 spaces
            source.add(line); // Create a line collection
        }

        // Remove first line and last line if they are blank
        if (source.size() >0 && source.get(source.size()-1).trim().length() == 0){
            source.remove(source.size()-1);
        }
        if (source.size() >0 && source.get(0).trim().length() == 0){
            source.remove(0);
        }
        return source;
    }

    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ant.internal.utils.AbstractMacroExec#getMemberNamePattern()
     */
    protected MemberNamePattern getMemberNamePattern() {
        return new MemberNamePattern(IZosPlatformObject.class);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ant.internal.utils.AbstractMacroExec#getMemberName(java.util.Properties)
     */
    protected String getMemberName(Properties properties) {
        return (String) properties.getProperty("source.member.name");
    }

    /**
     * Retrieve SCM Location of member identified as 'SELF'.
     * @return location
     */
    protected String getMemberScmLocation() {
        String location = "";
        if (buildableResource != null){
            // The first input file of type SELF wins; with no resource or no SELF input the
            // location is "".
            for (BuildFileXMLModel bfile: buildableResource.getInputFiles()){
                if ("SELF".equals(bfile.getType())){
                    location = bfile.getScmLocation();
                    break;
                }
            }
        }
        return location;
    }

    /**
     * Return the file extension from the supplied string.
     * @param scmLocation
     * @return file extension
     */
    protected String getFileExtension(String scmLocation) {
        String ext = "";
        // The last dot anywhere counts, so "dir.v2/PROG" gives "v2/PROG" and a trailing dot gives
        // "".
        int index = scmLocation.lastIndexOf(".");
        if (index > -1 && index < scmLocation.length()){
            // get rid of the "."
            ext = scmLocation.substring(index+1);
        }
        return ext;
    }

}
