/*
 * Holds what a JCL parse yields for one source: the job, its steps, standalone comments, symbol
 * values and details of the file or stream it came from. Callers set or fill every part. The steps
 * and comments lists and the symbol map are final and created with the object. Their getters
 * return those same instances, so callers add to them in place. The current comment, step and DD
 * fields hold whatever a caller last set, and they start as null.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import com.ibm.team.enterprise.common.common.ISymbolsMap;
import com.ibm.team.enterprise.common.common.parser.ParseResult;
import com.ibm.team.enterprise.common.common.utils.SymbolsMap;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class JclResult extends ParseResult implements IJclResult {
	/**
	 * Nothing in this class clears these fields, so each keeps its last value until it is
	 * replaced.
	 */
	private IJclResultComment currentComment;
	private IJclResultDataDef currentDD;
	private IJclResultJob job;
	private IJclResultStep currentStep;
	private String description;
	private String fileName;
	private String filePath;
	private File jclFile;
	private InputStream jclInput;
	private String name;
	private final List<IJclResultComment> comments = new ArrayList<IJclResultComment>();
	private final List<IJclResultStep> steps = new ArrayList<IJclResultStep>();
	/**
	 * Maps symbol names to values and is kept as a SymbolsMap.
	 */
	private final ISymbolsMap<String,String> symbols = new SymbolsMap<String,String>();

	public final String getDescription() {
		return description;
	}
	public final void setDescription(String description) {
		this.description = description;
	}
	public final String getFileName() {
		return fileName;
	}
	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public final String getFilePath() {
		return filePath;
	}
	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final File getJclFile() {
		return jclFile;
	}
	public final void setJclFile(File jclFile) {
		this.jclFile = jclFile;
	}
	public final InputStream getJclInput() {
		return jclInput;
	}
	public final void setJclInput(InputStream jclInput) {
		this.jclInput = jclInput;
	}
	public final IJclResultComment getCurrentComment() {
		return currentComment;
	}
	public final void setCurrentComment(IJclResultComment currentComment) {
		this.currentComment = currentComment;
	}
	public final IJclResultStep getCurrentStep() {
		return currentStep;
	}
	public final void setCurrentStep(IJclResultStep currentStep) {
		this.currentStep = currentStep;
	}
	public final IJclResultDataDef getCurrentDD() {
		return currentDD;
	}
	public final void setCurrentDD(IJclResultDataDef currentDD) {
		this.currentDD = currentDD;
	}
	public final IJclResultJob getJob() {
		return job;
	}
	public final void setJob(IJclResultJob job) {
		this.job = job;
	}
	/**
	 * Returns the live list rather than a copy, so additions show up in this result.
	 */
	public final List<IJclResultComment> getComments() {
		return comments;
	}
	public final List<IJclResultStep> getSteps() {
		return steps;
	}
	public final ISymbolsMap<String,String> getSymbols() {
		return symbols;
	}
	
}
