package com.ibm.team.enterprise.common.common.parser.jcl;

import com.ibm.team.enterprise.common.common.ISymbolsMap;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Holds the parsed form of one JCL source: the job, its steps and comment blocks, and a symbols
 * map. The "current" comment, step and data definition slots mark the entry still being filled in
 * while statements are read, and may be empty when nothing is open. Steps and comments are exposed
 * as lists. The description, names, path, file and input stream describe where the JCL came from.
 * The file and the stream are set separately, so either one may be present without the other.
 */
public interface IJclResult
{
	/**
	 * Returns the description of this JCL <code>IJclResult</code>.
	 * 
	 * @return String
	 */
	public String getDescription();
	
	/**
	 * Sets the description of this JCL <code>IJclResult</code>.
	 * 
	 * @param description String
	 */
	public void setDescription(String description);
    
	/**
	 * Returns the file name of this JCL <code>IJclResult</code>.
	 * 
	 * @return String
	 */
	public String getFileName();
	
	/**
	 * Sets the file name of this JCL <code>IJclResult</code>.
	 * 
	 * @param fileName String
	 */
	public void setFileName(String fileName);
    
	/**
	 * Returns the file path of this JCL <code>IJclResult</code>.
	 * 
	 * @return String
	 */
	public String getFilePath();
	
	/**
	 * Sets the file path of this JCL <code>IJclResult</code>.
	 * 
	 * @param filePath String
	 */
	public void setFilePath(String filePath);
    
	/**
	 * Returns the name of this JCL <code>IJclResult</code>.
	 * 
	 * @return String
	 */
	public String getName();
	
	/**
	 * Sets the name of this JCL <code>IJclResult</code>.
	 * 
	 * @param name String
	 */
	public void setName(String name);
    
	/**
	 * Returns the file of this JCL <code>IJclResult</code>.
	 * 
	 * @return file File
	 */
	public File getJclFile();
	
	/**
	 * Sets the file of this JCL <code>IJclResult</code>.
	 * 
	 * @param file File
	 */
	public void setJclFile(File file);
    
	/**
	 * Returns the input of this JCL <code>IJclResult</code>.
	 * 
	 * @return InputStream
	 */
	public InputStream getJclInput();
	
	/**
	 * Sets the input of this JCL <code>IJclResult</code>.
	 * 
	 * @param jclInput InputStream
	 */
	public void setJclInput(InputStream jclInput);
	
	/**
	 * Returns the current Comments block to be populated if any 
	 * @return IJclResultComment
	 */
	public IJclResultComment getCurrentComment();
	/**
	 * Sets the current Comment block
	 * @param comment
	 */
	public void setCurrentComment(IJclResultComment comment);
	/**
	 * Returns the current step to be populated if any 
	 * @return IJclResultStep
	 */
	public IJclResultStep getCurrentStep();
	/**
	 * Sets the current step
	 * @param step
	 */
	public void setCurrentStep(IJclResultStep step);
	/**
	 * Returns the current DataDef to be populated if any 
	 * @return IJclResultDataDef
	 */
	public IJclResultDataDef getCurrentDD();
	/**
	 * Sets the current DataDef
	 * @param dd
	 */
	public void setCurrentDD(IJclResultDataDef dd);
	/**
	 * Gets the jcl Job info
	 * @return IJclResultJob
	 */
	public IJclResultJob getJob();
	/**
	 * Sets the jcl Job information
	 * @param jobInfo IJclResultJob
	 */
	public void setJob(IJclResultJob jobInfo);
	/**
	 * Gets the jcl Comments information
	 * @return List of IJclResultComment
	 */
	public List<IJclResultComment> getComments();
	/**
	 * Gets the jcl steps information
	 * @return List of IJclResultStep
	 */
	public List<IJclResultStep> getSteps();
	/**
	 * Returns the symbols map attached to this JCL result 
	 * @return map ISymbolsMap
	 */
	public ISymbolsMap<String, String> getSymbols();
}
