/*
 * Declares the parsed content of one data set on a DD statement: a parameter string, inline lines,
 * a flat keyword map and per-keyword accessors. Most keywords get three methods: a singular getter
 * giving a shaped view (a string list, a map or a dedicated interface), a plural getter giving a
 * List of IJclResultSubParm blocks, and a has test.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;
import java.util.Map;

/**
 * Interface for the DD statement parameter list
 * 
 */
public interface IJclResultDataSet
{
	/**
	 * Only the parameter string has a setter here; every other member is a getter or a has test.
	 */
	public String getParameter();

	public void setParameter(String _parameter);

	public List<String> getInline();

	public boolean hasInline();

	/**
	 * Flat String-to-String keyword map, the counterpart of getSubParameters, which maps a name to
	 * a list of IJclResultSubParm blocks instead.
	 */
	public Map<String,String> getParameters();

	public boolean hasParameters();

	public Map<String, List<IJclResultSubParm>> getSubParameters();

	public boolean hasSubParameters();

	/**
	 * AMP is shaped as an IJclResultDDAmp, an organisation string plus a keyword map, while
	 * getAmpParameters gives the same keyword as sub-parameter blocks.
	 */
	public IJclResultDDAmp getAmpParameter();

	public List<IJclResultSubParm> getAmpParameters();

	public boolean hasAmpParameters();

	public List<String> getCharsParameter();

	public List<IJclResultSubParm> getCharsParameters();

	public boolean hasCharsParameters();

	public IJclResultDDCopies getCopiesParameter();

	public List<IJclResultSubParm> getCopiesParameters();

	public boolean hasCopiesParameters();

	/**
	 * DCB is shaped as a plain String map rather than a dedicated interface such as the ones used
	 * for AMP, DISP or LABEL.
	 */
	public Map<String, String> getDcbParameter();

	public List<IJclResultSubParm> getDcbParameters();

	public boolean hasDcbParameters();

	public List<String> getDestParameter();

	public List<IJclResultSubParm> getDestParameters();

	public boolean hasDestParameters();

	public IJclResultDDDisp getDispParameter();

	public List<IJclResultSubParm> getDispParameters();

	public boolean hasDispParameters();

	public List<String> getDsidParameter();

	public List<IJclResultSubParm> getDsidParameters();

	public boolean hasDsidParameters();

	public List<String> getDsntypeParameter();

	public List<IJclResultSubParm> getDsntypeParameters();

	public boolean hasDsntypeParameters();

	public List<String> getFcbParameter();

	public List<IJclResultSubParm> getFcbParameters();

	public boolean hasFcbParameters();

	public List<String> getFlashParameter();

	public List<IJclResultSubParm> getFlashParameters();

	public boolean hasFlashParameters();

	public IJclResultDDLabel getLabelParameter();

	public List<IJclResultSubParm> getLabelParameters();

	public boolean hasLabelParameters();

	public List<String> getModifyParameter();

	public List<IJclResultSubParm> getModifyParameters();

	public boolean hasModifyParameters();

	public List<String> getOutputParameter();

	public List<IJclResultSubParm> getOutputParameters();

	public boolean hasOutputParameters();

	public List<String> getPathDispParameter();

	public List<IJclResultSubParm> getPathDispParameters();

	public boolean hasPathDispParameters();

	public List<String> getPathModeParameter();

	public List<IJclResultSubParm> getPathModeParameters();

	public boolean hasPathModeParameters();

	public List<String> getPathOptsParameter();

	public List<IJclResultSubParm> getPathOptsParameters();

	public boolean hasPathOptsParameters();

	public List<String> getRoAccessParameter();

	public List<IJclResultSubParm> getRoAccessParameters();

	public boolean hasRoAccessParameters();

	public List<String> getSecmodelParameter();

	public List<IJclResultSubParm> getSecmodelParameters();

	public boolean hasSecmodelParameters();

	/**
	 * SPACE is shaped as an IJclResultDDSpace whose amounts, such as primary and secondary, are
	 * strings.
	 */
	public IJclResultDDSpace getSpaceParameter();

	public List<IJclResultSubParm> getSpaceParameters();

	public boolean hasSpaceParameters();

	public List<String> getSubsysParameter();

	public List<IJclResultSubParm> getSubsysParameters();

	public boolean hasSubsysParameters();

	public List<String> getSymbolsParameter();

	public List<IJclResultSubParm> getSymbolsParameters();

	public boolean hasSymbolsParameters();

	public List<String> getSymlistParameter();

	public List<IJclResultSubParm> getSymlistParameters();

	public boolean hasSymlistParameters();

	/**
	 * SYSOUT is shaped as class, writer and form strings, with the class read through getClazz.
	 */
	public IJclResultDDSysout getSysoutParameter();

	public List<IJclResultSubParm> getSysoutParameters();

	public boolean hasSysoutParameters();

	public List<String> getUcsParameter();

	public List<IJclResultSubParm> getUcsParameters();

	public boolean hasUcsParameters();

	public List<String> getUnitParameter();

	public List<IJclResultSubParm> getUnitParameters();

	public boolean hasUnitParameters();

	/**
	 * VOL and VOLUME have separate accessor triples, though both return IJclResultDDVolume.
	 */
	public IJclResultDDVolume getVolParameter();

	public List<IJclResultSubParm> getVolParameters();

	public boolean hasVolParameters();
	
	/**
	 * Same shape as VOL above: a volume string and a volumes list alongside private, retain,
	 * sequence, count and reference strings.
	 */
	public IJclResultDDVolume getVolumeParameter();

	public List<IJclResultSubParm> getVolumeParameters();

	public boolean hasVolumeParameters();

}
