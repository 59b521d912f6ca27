package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.common.PropertyResolverItems;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class is to generate a report for the global folder metadata.
 */
public class GlobalFolderMetadataReportTask extends AbstractGlobalFolderMetadataTask {

	//	Report columns and pattern definitions.
	private static String rptTitle1 = "Global Folder Metadata Report\n\n";         //$NON-NLS-1$
	/**
	 * Each %1$-8s pads its value on the right to at least 8 characters and never truncates a
	 * longer value.
	 */
	private static String rptTitle2 = "  Repository:  %1$-8s\n"; //$NON-NLS-1$
	private static String rptTitle3 = "  Workspace:   %1$-8s\n"; //$NON-NLS-1$
	private static String rptTitle4 = "  Userid:      %1$-8s\n"; //$NON-NLS-1$
	private static String rptTitle5 = "  Date:        %1$-8s\n"; //$NON-NLS-1$
	private static String rptBlank  = "\n"; //$NON-NLS-1$
	private static String rptComp   = "Component: %1$-8s\n"; //$NON-NLS-1$
	private static String rptProj   = "Project:   %1$-8s\n\n"; //$NON-NLS-1$
	// Detail line pattern; '&' is replaced by '%' once the column widths are filled in.
	private static String rptHex    = "&1$-%1$ds &2$-%2$ds &3$-%3$ds &4$-%4$ds\n";//$NON-NLS-1$
	private static String RPTHP     =  "Parent:"; //$NON-NLS-1$
	private static String RPTHF     =  "Folder:"; //$NON-NLS-1$
	private static String RPTHN     =  "Name:"; //$NON-NLS-1$
	private static String RPTHV     =  "Value:"; //$NON-NLS-1$
	
	/**
	 * The name of the report file.
	 */
	private String reportFile;
	/**
	 * The name of the report folder.
	 */
	private String reportFolder;
	/**
	 * The header, divider and detail pattern are built once per run from the measured column
	 * widths, and only when not in preview mode.
	 */
	private String r2HeaderTxt;
	private String r2HeaderDiv;
	private String r2Property ;
	/**
	 * The writer is open only outside preview mode, and it is set back to null after a normal
	 * close so the finally block does not close it again.
	 */
	private BufferedWriter bw;
	/**
	 * Reused buffer holding the report lines for the current file; it is cleared before each file
	 * and written out after processRules returns.
	 */
	private final StringBuilder line = new StringBuilder();

	/**
	 * Checks for required attributes.
	 */
	@Override
	protected void doProcess() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
    	if(dbg.isFlow()) {
    		Debug.enter(dbg, new String[] {simpleName, mnm});
    	}
    	// Both report attributes are required even in preview mode, and they are checked before
    	// any workspace processing starts.
    	if (!Verification.isNonBlank(reportFile)) {
   		 	throw new TeamRepositoryException(Messages.GMT_FOLDERREPORT_REQUIRED_REPORTFILE);
    	}
    	if (!Verification.isNonBlank(reportFolder)) {
      		 throw new TeamRepositoryException(Messages.GMT_FOLDERREPORT_REQUIRED_REPORTFOLDER);
    	}
		super.doProcess();
    	if(dbg.isFlow()) {
    		Debug.leave(dbg, new String[] {simpleName, mnm});
    	}
	}

	/**
	 * Prepare report file (if not in preview mode) and walk the listed folders to locate and match files as
	 * candidates for the global folder report.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void doContentList() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
    	if(dbg.isFlow()) {
    		Debug.enter(dbg, new String[] {simpleName, mnm});
    	}
		log(Messages.GMT_FOLDERREPORT_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);
		
		try {
			if(!preview) {
				File rptFolder = new File(this.reportFolder);
				File rptFile   = new File(this.reportFolder,this.reportFile);
				// An existing folder is used as is; mkdirs returning false fails only when the
				// folder is still missing.
				if(!rptFolder.exists() && !rptFolder.mkdirs()) {
					throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDERREPORT_IOERROR_MKDIRS, this.reportFolder)); 
				}
				// An existing report file is kept here, but the FileWriter below opens it without
				// append, so earlier content is overwritten.
				if(!rptFile.exists() && !rptFile.createNewFile()) {
					throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDERREPORT_IOERROR_CREATE, this.reportFile)); 
				}
				if(!rptFile.canWrite()) {
					throw new TeamRepositoryException(NLS.bind(Messages.GMT_FOLDERREPORT_IOERROR_WRITE, this.reportFile)); 
				}
				this.bw = new BufferedWriter(new FileWriter(rptFile));
			    this.bw.write(rptTitle1);
			    this.bw.write(String.format(rptTitle2, getRepositoryAddress()));
			    this.bw.write(String.format(rptTitle3, this.wsConnection.getName()));
			    this.bw.write(String.format(rptTitle4, getUserId()));
			    this.bw.write(String.format(rptTitle5, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()))); //$NON-NLS-1$
			    
			    //	Adjust columns based on the actual value length.		
			    // Initialize minimum width for the four columns.
			    int wP = 12;
			    // Columns start at minimum widths and the parent and file columns grow to their
			    // longest name; the value column stays at 64, so longer values push the line
			    // wider.
			    int wF = 16;
			    int wN = PropertyResolverItems.getInstance().getMaxNameWidth();
			    int wV = 64;
			    for(IComponent component : this.contentList.keySet()) {
			    	for(IVersionable project : this.contentList.get(component).keySet()) {
			    		for(File file : this.contentList.get(component).get(project)) {
			    			// Every listed file must have a parent directory, because its folder
			    			// name fills the Parent column.
			    			wP = Math.max(wP, file.getParentFile().getName().length());
			    			wF = Math.max(wF, file.getName().length());
			    		}
			    	}
			    }
				// Build format for report column headers.
				StringBuilder sb = new StringBuilder();
				sb.append(RPTHP);
				// Each label is padded to its column width and followed by one space, e.g.
				// "Parent:" at width 12 gets 5 pad spaces plus the separator.
				sb.append(StringUtil.copies(" ", wP - RPTHP.length())); //$NON-NLS-1$
				sb.append(" "); //$NON-NLS-1$
				sb.append(RPTHF);
				sb.append(StringUtil.copies(" ", wF - RPTHF.length())); //$NON-NLS-1$
				sb.append(" "); //$NON-NLS-1$
				sb.append(RPTHN);
				sb.append(StringUtil.copies(" ", wN - RPTHN.length())); //$NON-NLS-1$
				sb.append(" "); //$NON-NLS-1$
				sb.append(RPTHV);
				sb.append(StringUtil.copies(" ", wV - RPTHV.length())); //$NON-NLS-1$
				sb.append("\n"); //$NON-NLS-1$
				this.r2HeaderTxt = sb.toString();
				
				// Build format for report column headers separator line.  
				sb.setLength(0);
				sb.append(StringUtil.copies("-", wP));  //$NON-NLS-1$
				sb.append(" "); //$NON-NLS-1$
				sb.append(StringUtil.copies("-", wF));  //$NON-NLS-1$
				sb.append(" "); //$NON-NLS-1$
				sb.append(StringUtil.copies("-", wN));  //$NON-NLS-1$
				sb.append(" "); //$NON-NLS-1$
				sb.append(StringUtil.copies("-", wV));  //$NON-NLS-1$
				sb.append("\n"); //$NON-NLS-1$
				this.r2HeaderDiv = sb.toString();
				
				// Build format for report details. 
				this.r2Property  = String.format(rptHex, wP, wF, wN, wV).replace('&', '%');
			}
			
			//	Populate a sorted component list so all report columns are in sort order.
			Map<String,IComponent> sCompObjs = new TreeMap<String,IComponent>();
			for(IComponent component : this.contentList.keySet()) {
				sCompObjs.put(component.getName(),component);
		    }
			
			//	Report the files of each component.
			for(String compName : sCompObjs.keySet()) {
			    IComponent component = sCompObjs.get(compName);
			    this.componentName = compName;
			    
			    //	Populate a sorted project list so all report columns are in sort order.
				Map<String,IVersionable> sProjObjs = new TreeMap<String,IVersionable>();
				for(IVersionable project : this.contentList.get(component).keySet()) {
					// Projects are ordered by name the same way, and a duplicate name keeps only
					// the last project put.
					sProjObjs.put(project.getName(),project);
			    }
				
				for(String projName : sProjObjs.keySet()) {
				    this.projectName = projName;
				    IVersionable   project =  sProjObjs.get(projName);
				    // Report project information.
				    if(!preview) {
				    	this.line.setLength(0);
				    	this.line.append(rptBlank);
					    this.line.append(String.format(rptComp, this.componentName));
					    this.line.append(String.format(rptProj, this.projectName));
					    this.line.append(this.r2HeaderTxt).append(this.r2HeaderDiv);
					    this.bw.write(this.line.toString());
				    }
				    
				    //	Populate a sorted file list so all report columns are in sort order.
				    //  Sort files by path.
				    Map<String, File> sFileObjs = new TreeMap<String, File>();
					for(File file : this.contentList.get(component).get(project)) {
						StringBuilder sb = new StringBuilder();
						// The sort key is parent folder name plus file name, so two files that
						// share both under different paths collapse to one entry.
						sb.append(file.getParentFile().getName()).append("/")  //$NON-NLS-1$
						  .append(file.getName());  		
						String key = sb.toString();
						sFileObjs.put(key, file);
					}
					
					//	Apply the rules to each file and write its report lines.
					for(String prefix : sFileObjs.keySet()) {
					    File  file = sFileObjs.get(prefix);
					    if(dbg.isItems()){
					    	Debug.items(dbg, new String[] {simpleName, mnm, "File",file.getName()}); //$NON-NLS-1$
					    }
					    if(!preview) {
					    	// Clearing here keeps only this file's lines in the buffer; a file
					    	// with no matching property writes an empty string.
					    	this.line.setLength(0);
					    }
				    	processRules(file);
					    if(!preview) {
						    this.bw.write(this.line.toString());
					    }
					}
				}
			}
		    // On success the writer is closed and nulled; after an exception the finally block
		    // closes it and only prints a close failure, so the original exception is the one
		    // thrown.
		    if(!preview) {
		    	this.bw.close();
		    	this.bw = null;
		    }
	    
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			if(this.bw != null) {
				try {
					this.bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		log(Messages.GMT_FOLDERREPORT_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);
    	if(dbg.isFlow()) {
    		Debug.leave(dbg, new String[] {simpleName, mnm});
    	}
	}

	/**
	 * Called during `gfreport' execution for all files residing in the specified folder location within the
	 * component/project workspace matching the `gfreport' rules.
	 * <ul>
	 * <li>The specified folders are walked and a list of All files and sub-folders is passed here.</li>
	 * <li>When no specific metadata property is identified via metadataKey="" attribute specification of the
	 * `gfreport' element, ALL metadata properties will be included in the report.</li>
	 * </ul>

	 * 
	 * @param file A File object representing the file experiencing an `gfreport' match condition
	 * @param map Global Folder file properties for the current file. 
	 * @return always false, since the report does not change the metadata properties
	 */
	@SuppressWarnings("unused")
	@Override
	protected boolean doProcessItem(final File file, final Map<String, String> map) throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
    	if(dbg.isFlow()) {
    		Debug.enter(dbg, new String[] {simpleName, mnm});
    	}

		// A null property name means every metadata property of the file is reported.
		String        keyName  = getPropertyName();
		String        keyValue = getPropertyValue();
		// Verify metadata name key/value pairs values against site specific property pair values
		// and substitute their value text if their asis attribute values are false.
		if(!this.importAsis) {
			// Unless asis is set, the display text from the resolver replaces the value; a null
			// result keeps the original value.
			if(keyName != null && this.resolverMap.containsKey(keyName)) {
				IPropertyResolver r =this.resolverMap.get(keyName);
				String            v = r.getValueText(keyValue); 
				if(v != null) {
					keyValue = v;
				}
			}
		}
		if(keyName == null) {
			// The copy sorts the properties by name so the report lists them in order.
			Map<String, String> tmp = new TreeMap<String, String>(map);
			for(String k : tmp.keySet()) {
				String v = tmp.get(k);
		    	// Verify metadata name key/value pairs values against site specific property pair values
		    	// and substitute their value text if their asis attribute values are false.
				if(!this.importAsis)  {
				    if(this.resolverMap.containsKey(k)) {
				    	IPropertyResolver r =this.resolverMap.get(k);
						String            vt = r.getValueText(v); 
						if(vt != null) {
							v = vt;
						}
				    }
				}
				// Report the property and log message.
			    reportLine(file,k,v);
			    log(NLS.bind(Messages.GMT_FOLDERREPORT_RULE_MATCHED, k, file.getName()));
			} 
		} else if(map.containsKey(keyName)) {
			// With a value given, only files whose stored value equals it are reported; with no
			// value, any value of that name is reported.
			if(keyValue != null) {
				if(keyValue.equals(map.get(keyName))) {
					 reportLine(file,keyName,map.get(keyName));
					 log(NLS.bind(Messages.GMT_FOLDERREPORT_RULE_MATCHED, keyName, file.getName()));
				}
			} else {
				 // Report the property and log message.
			     reportLine(file,keyName,map.get(keyName));
			     log(NLS.bind(Messages.GMT_FOLDERREPORT_RULE_MATCHED, keyName, file.getName()));
			}
		}

    	if(dbg.isFlow()) {
    		Debug.leave(dbg, new String[] {simpleName, mnm});
    	}
		// Always false, since reporting never changes the metadata.
		return(false);
	}

	/**
	 * Report one metadata name/value pair for the specified file.
	 *
	 * @param file File object.
	 * @param name Metadata name.
	 * @param value Metadata value.
	 */
	private void reportLine(final File file, final String name, final String value)  {
		// Nothing is recorded in preview mode, where the detail pattern is never built.
		if(!preview) {
			this.line.append(String.format(this.r2Property, 
										   file.getParentFile().getName(),
										   file.getName(),
										   name,
										   value
										  ));
		}
	}
	
	/**
	 * Returns the report file. 
	 * 
	 * @return The name of the report file.
	 */
	public final String getReportFile() {
		return this.reportFile;
	}

	/**
	 * Sets the report file.
	 * 
	 * @param reportFile The name of the report file.
	 */
	public final void setReportFile(final String reportFile) {
		this.reportFile = reportFile;
    	if(dbg.isFlow()) {
    		Debug.inout(dbg, new String[] {simpleName, new Mnm(){}.get(), LogString.valueOf(reportFile)});
    	}
	}
	
	/**
	 * Returns the report folder. 
	 * 
	 * @return the report folder.
	 */
	public final String getReportFolder() {
		return this.reportFolder;
	}
	
	/**
	 * Sets the report folder.
	 * 
	 * @param reportFolder The name of the report folder.
	 */
	public final void setReportFolder(final String reportFolder) {
		this.reportFolder = reportFolder;
    	if(dbg.isFlow()) {
    		Debug.inout(dbg, new String[] {simpleName, new Mnm(){}.get(), LogString.valueOf(reportFolder)});
    	}
	}
}
