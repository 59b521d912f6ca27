package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class JclResultDataSet.
 */
public class JclResultDataSet implements IJclResultDataSet {
    /** The parameter. */
    private String parameter = "";

    /** The inline of the dataset. */
    private final List<String> inline = new ArrayList<>();

    /** The parameters. */
    private final Map<String, String> parameters = new HashMap<>();

    /** The subparameters. */
    private final Map<String, List<IJclResultSubParm>> subParameters = new HashMap<>();

    /**
     * Checks if is available.
     *
     * @param key
     *            the key
     * @return true, if is available
     */
    private boolean available(final String key) {
        // True only when the key maps to a non-empty list; a plain parameter under the same key
        // never counts. So hasDispParameters can be false while getDispParameter still reads a
        // plain DISP value.
        if (this.subParameters.containsKey(key) && !this.subParameters.get(key).isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Fill list.
     *
     * @param key
     *            the key
     * @return the list
     */
    private List<String> getListReturn(final String key) {
        // Subparameters A and B yield [A, B], and a plain value SYSDA yields [SYSDA]. A key
        // missing from both maps yields a one-element list holding an empty string, so the result
        // is never empty in that case. A key mapped to an empty subparameter list yields an empty
        // list.
        List<String> result = new ArrayList<>();

        if (this.subParameters.containsKey(key)) {
            for (IJclResultSubParm sp : this.subParameters.get(key)) {
                result.add(sp.getValue());
            }
        } else {
            result.add(this.parameters.getOrDefault(key, ""));
        }

        return result;
    }

    /**
     * Fill map.
     *
     * @param key
     *            the key
     * @return the map
     */
    private Map<String, String> getMapReturn(final String key) {
        // Merges the keyword maps of all subparameters, and on a duplicate key the later
        // subparameter wins. Keywords RECFM=FB and LRECL=80 yield {RECFM=FB, LRECL=80}. Plain
        // parameters are not read, so the result is empty when the key has no subparameters.
        Map<String, String> result = new HashMap<>();

        if (this.subParameters.containsKey(key)) {
            for (IJclResultSubParm sp : this.subParameters.get(key)) {
                result.putAll(sp.getKeywords());
            }
        }

        return result;
    }

    /**
     * This method returns the field <b>parameter</b>.<br>
     *
     * @return the field <b>parameter</b>. 
     */
    @Override
    public final String getParameter() {
        return this.parameter;
    }

    /**
     * Sets the field <b>parameter.</b><br>
     *
     * @param parameter
     *            the field parameter.
     */
    @Override
    public final void setParameter(final String parameter) {
        this.parameter = parameter;
    }

    /**
     * This method returns the field <b>inline</b>.<br>
     *
     * @return the field <b>inline</b>. 
     */
    @Override
    public final List<String> getInline() {
        // This returns the live list; lines added through it are what hasInline reports.
        return this.inline;
    }

    /**
     * Checks for inline.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasInline() {
        if (this.inline != null && !this.inline.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * This method returns the field <b>parameters</b>.<br>
     *
     * @return the field <b>parameters</b>. 
     */
    @Override
    public final Map<String, String> getParameters() {
        // This returns the live map. The DISP, SYSOUT and volume views read their fallback values
        // from it, so entries changed here change what those views report.
        return this.parameters;
    }

    /**
     * Checks for parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasParameters() {
        if (this.parameters != null && !this.parameters.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * This method returns the field <b>subParameters</b>.<br>
     *
     * @return the field <b>subParameters</b>. 
     */
    @Override
    public final Map<String, List<IJclResultSubParm>> getSubParameters() {
        // This returns the live map keyed by parameter name. The DD views read each list by
        // position, so index 0 must hold the first subparameter.
        return this.subParameters;
    }

    /**
     * Checks for sub parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasSubParameters() {
        if (this.subParameters != null && !this.subParameters.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Gets the amp parameter.
     *
     * @return the amp parameter
     */
    @Override
    public final IJclResultDDAmp getAmpParameter() {
        // A new object is built on every call; nothing is cached.
        return new JclResultDDAmp(this);
    }

    /**
     * Gets the amp parameters.
     *
     * @return the amp parameters
     */
    @Override
    public final List<IJclResultSubParm> getAmpParameters() {
        // Null when AMP is absent from the subparameter map; hasAmpParameters is the check that
        // also rules out an empty list. The other raw list getters behave the same way.
        return this.subParameters.get("AMP");
    }

    /**
     * Checks for amp parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasAmpParameters() {
        return available("AMP");
    }

    /**
     * Gets the chars parameter.
     *
     * @return the chars parameter
     */
    @Override
    public final List<String> getCharsParameter() {
        return getListReturn("CHARS");
    }

    /**
     * Gets the chars parameters.
     *
     * @return the chars parameters
     */
    @Override
    public final List<IJclResultSubParm> getCharsParameters() {
        return this.subParameters.get("CHARS");
    }

    /**
     * Checks for chars parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasCharsParameters() {
        return available("CHARS");
    }

    /**
     * Gets the copies parameter.
     *
     * @return the copies parameter
     */
    @Override
    public final IJclResultDDCopies getCopiesParameter() {
        return new JclResultDDCopies(this);
    }

    /**
     * Gets the copies parameters.
     *
     * @return the copies parameters
     */
    @Override
    public final List<IJclResultSubParm> getCopiesParameters() {
        return this.subParameters.get("COPIES");
    }

    /**
     * Checks for copies parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasCopiesParameters() {
        return available("COPIES");
    }

    /**
     * Gets the dcb parameter.
     *
     * @return the dcb parameter
     */
    @Override
    public final Map<String, String> getDcbParameter() {
        // Keyword form only; positional DCB subparameters contribute nothing unless they carry
        // keywords.
        return getMapReturn("DCB");
    }

    /**
     * Gets the dcb parameters.
     *
     * @return the dcb parameters
     */
    @Override
    public final List<IJclResultSubParm> getDcbParameters() {
        return this.subParameters.get("DCB");
    }

    /**
     * Checks for dcb parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasDcbParameters() {
        return available("DCB");
    }

    /**
     * Gets the dest parameter.
     *
     * @return the dest parameter
     */
    @Override
    public final List<String> getDestParameter() {
        return getListReturn("DEST");
    }

    /**
     * Gets the dest parameters.
     *
     * @return the dest parameters
     */
    @Override
    public final List<IJclResultSubParm> getDestParameters() {
        return this.subParameters.get("DEST");
    }

    /**
     * Checks for dest parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasDestParameters() {
        return available("DEST");
    }

    /**
     * Gets the disp parameter.
     *
     * @return the disp parameter
     */
    @Override
    public final IJclResultDDDisp getDispParameter() {
        // A fresh view is built from the current maps on each call. It works even when
        // hasDispParameters is false, falling back to the plain DISP value.
        return new JclResultDDDisp(this);
    }

    /**
     * Gets the disp parameters.
     *
     * @return the disp parameters
     */
    @Override
    public final List<IJclResultSubParm> getDispParameters() {
        // Null when DISP has no subparameter entry, even if a plain DISP value exists.
        return this.subParameters.get("DISP");
    }

    /**
     * Checks for disp parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasDispParameters() {
        return available("DISP");
    }

    /**
     * Gets the dsid parameter.
     *
     * @return the dsid parameter
     */
    @Override
    public final List<String> getDsidParameter() {
        return getListReturn("DSID");
    }

    /**
     * Gets the dsid parameters.
     *
     * @return the dsid parameters
     */
    @Override
    public final List<IJclResultSubParm> getDsidParameters() {
        return this.subParameters.get("DSID");
    }

    /**
     * Checks for dsid parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasDsidParameters() {
        return available("DSID");
    }

    /**
     * Gets the dsntype parameter.
     *
     * @return the dsntype parameter
     */
    @Override
    public final List<String> getDsntypeParameter() {
        return getListReturn("DSNTYPE");
    }

    /**
     * Gets the dsntype parameters.
     *
     * @return the dsntype parameters
     */
    @Override
    public final List<IJclResultSubParm> getDsntypeParameters() {
        return this.subParameters.get("DSNTYPE");
    }

    /**
     * Checks for dsntype parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasDsntypeParameters() {
        return available("DSNTYPE");
    }

    /**
     * Gets the fcb parameter.
     *
     * @return the fcb parameter
     */
    @Override
    public final List<String> getFcbParameter() {
        return getListReturn("FCB");
    }

    /**
     * Gets the fcb parameters.
     *
     * @return the fcb parameters
     */
    @Override
    public final List<IJclResultSubParm> getFcbParameters() {
        return this.subParameters.get("FCB");
    }

    /**
     * Checks for fcb parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasFcbParameters() {
        return available("FCB");
    }

    /**
     * Gets the flash parameters.
     *
     * @return the flash parameters
     */
    @Override
    public final List<IJclResultSubParm> getFlashParameters() {
        return this.subParameters.get("FLASH");
    }

    /**
     * Gets the flash parameter.
     *
     * @return the flash parameter
     */
    @Override
    public final List<String> getFlashParameter() {
        return getListReturn("FLASH");
    }

    /**
     * Checks for flash parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasFlashParameters() {
        return available("FLASH");
    }

    /**
     * Gets the label parameter.
     *
     * @return the label parameter
     */
    @Override
    public final IJclResultDDLabel getLabelParameter() {
        // Unlike DISP, the LABEL view has no plain-parameter fallback.
        return new JclResultDDLabel(this);
    }

    /**
     * Gets the label parameters.
     *
     * @return the label parameters
     */
    @Override
    public final List<IJclResultSubParm> getLabelParameters() {
        return this.subParameters.get("LABEL");
    }

    /**
     * Checks for label parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasLabelParameters() {
        return available("LABEL");
    }

    /**
     * Gets the modify parameter.
     *
     * @return the modify parameter
     */
    @Override
    public final List<String> getModifyParameter() {
        return getListReturn("MODIFY");
    }

    /**
     * Gets the modify parameters.
     *
     * @return the modify parameters
     */
    @Override
    public final List<IJclResultSubParm> getModifyParameters() {
        return this.subParameters.get("MODIFY");
    }

    /**
     * Checks for modify parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasModifyParameters() {
        return available("MODIFY");
    }

    /**
     * Gets the output parameter.
     *
     * @return the output parameter
     */
    @Override
    public final List<String> getOutputParameter() {
        return getListReturn("OUTPUT");
    }

    /**
     * Gets the output parameters.
     *
     * @return the output parameters
     */
    @Override
    public final List<IJclResultSubParm> getOutputParameters() {
        return this.subParameters.get("OUTPUT");
    }

    /**
     * Checks for output parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasOutputParameters() {
        return available("OUTPUT");
    }

    /**
     * Gets the path disp parameter.
     *
     * @return the path disp parameter
     */
    @Override
    public final List<String> getPathDispParameter() {
        // Subparameters KEEP and DELETE yield [KEEP, DELETE].
        return getListReturn("PATHDISP");
    }

    /**
     * Gets the path disp parameters.
     *
     * @return the path disp parameters
     */
    @Override
    public final List<IJclResultSubParm> getPathDispParameters() {
        return this.subParameters.get("PATHDISP");
    }

    /**
     * Checks for path disp parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasPathDispParameters() {
        return available("PATHDISP");
    }

    /**
     * Gets the path mode parameter.
     *
     * @return the path mode parameter
     */
    @Override
    public final List<String> getPathModeParameter() {
        return getListReturn("PATHMODE");
    }

    /**
     * Gets the path mode parameters.
     *
     * @return the path mode parameters
     */
    @Override
    public final List<IJclResultSubParm> getPathModeParameters() {
        return this.subParameters.get("PATHMODE");
    }

    /**
     * Checks for path mode parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasPathModeParameters() {
        return available("PATHMODE");
    }

    /**
     * Gets the path opts parameters.
     *
     * @return the path opts parameters
     */
    @Override
    public final List<IJclResultSubParm> getPathOptsParameters() {
        return this.subParameters.get("PATHOPTS");
    }

    /**
     * Gets the path opts parameter.
     *
     * @return the path opts parameter
     */
    @Override
    public final List<String> getPathOptsParameter() {
        return getListReturn("PATHOPTS");
    }

    /**
     * Checks for path opts parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasPathOptsParameters() {
        return available("PATHOPTS");
    }

    /**
     * Gets the ro access parameter.
     *
     * @return the ro access parameter
     */
    @Override
    public final List<String> getRoAccessParameter() {
        return getListReturn("ROACCESS");
    }

    /**
     * Gets the ro access parameters.
     *
     * @return the ro access parameters
     */
    @Override
    public final List<IJclResultSubParm> getRoAccessParameters() {
        return this.subParameters.get("ROACCESS");
    }

    /**
     * Checks for ro access parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasRoAccessParameters() {
        return available("ROACCESS");
    }

    /**
     * Gets the secmodel parameter.
     *
     * @return the secmodel parameter
     */
    @Override
    public final List<String> getSecmodelParameter() {
        return getListReturn("SECMODEL");
    }

    /**
     * Gets the secmodel parameters.
     *
     * @return the secmodel parameters
     */
    @Override
    public final List<IJclResultSubParm> getSecmodelParameters() {
        return this.subParameters.get("SECMODEL");
    }

    /**
     * Checks for secmodel parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasSecmodelParameters() {
        return available("SECMODEL");
    }

    /**
     * Gets the space parameter.
     *
     * @return the space parameter
     */
    @Override
    public final IJclResultDDSpace getSpaceParameter() {
        // Without SPACE subparameters every field of this view is empty, since it reads no plain
        // parameter.
        return new JclResultDDSpace(this);
    }

    /**
     * Gets the space parameters.
     *
     * @return the space parameters
     */
    @Override
    public final List<IJclResultSubParm> getSpaceParameters() {
        return this.subParameters.get("SPACE");
    }

    /**
     * Checks for space parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasSpaceParameters() {
        return available("SPACE");
    }

    /**
     * Gets the subsys parameter.
     *
     * @return the subsys parameter
     */
    @Override
    public final List<String> getSubsysParameter() {
        return getListReturn("SUBSYS");
    }

    /**
     * Gets the subsys parameters.
     *
     * @return the subsys parameters
     */
    @Override
    public final List<IJclResultSubParm> getSubsysParameters() {
        return this.subParameters.get("SUBSYS");
    }

    /**
     * Checks for subsys parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasSubsysParameters() {
        return available("SUBSYS");
    }

    /**
     * Gets the symbols parameter.
     *
     * @return the symbols parameter
     */
    @Override
    public final List<String> getSymbolsParameter() {
        return getListReturn("SYMBOLS");
    }

    /**
     * Gets the symbols parameters.
     *
     * @return the symbols parameters
     */
    @Override
    public final List<IJclResultSubParm> getSymbolsParameters() {
        return this.subParameters.get("SYMBOLS");
    }

    /**
     * Checks for symbols parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasSymbolsParameters() {
        return available("SYMBOLS");
    }

    /**
     * Gets the symlist parameter.
     *
     * @return the symlist parameter
     */
    @Override
    public final List<String> getSymlistParameter() {
        return getListReturn("SYMLIST");
    }

    /**
     * Gets the symlist parameters.
     *
     * @return the symlist parameters
     */
    @Override
    public final List<IJclResultSubParm> getSymlistParameters() {
        return this.subParameters.get("SYMLIST");
    }

    /**
     * Checks for symlist parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasSymlistParameters() {
        return available("SYMLIST");
    }

    /**
     * Gets the sysout parameter.
     *
     * @return the sysout parameter
     */
    @Override
    public final IJclResultDDSysout getSysoutParameter() {
        // Falls back to the plain SYSOUT value when SYSOUT has no subparameters.
        return new JclResultDDSysout(this);
    }

    /**
     * Gets the sysout parameters.
     *
     * @return the sysout parameters
     */
    @Override
    public final List<IJclResultSubParm> getSysoutParameters() {
        return this.subParameters.get("SYSOUT");
    }

    /**
     * Checks for sysout parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasSysoutParameters() {
        return available("SYSOUT");
    }

    /**
     * Gets the ucs parameter.
     *
     * @return the ucs parameter
     */
    @Override
    public final List<String> getUcsParameter() {
        return getListReturn("UCS");
    }

    /**
     * Gets the ucs parameters.
     *
     * @return the ucs parameters
     */
    @Override
    public final List<IJclResultSubParm> getUcsParameters() {
        return this.subParameters.get("UCS");
    }

    /**
     * Checks for ucs parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasUcsParameters() {
        return available("UCS");
    }

    /**
     * Gets the unit parameter.
     *
     * @return the unit parameter
     */
    @Override
    public final List<String> getUnitParameter() {
        // A plain value SYSDA yields [SYSDA]. With no UNIT in either map the result is a list
        // holding one empty string, not an empty list.
        return getListReturn("UNIT");
    }

    /**
     * Gets the unit parameters.
     *
     * @return the unit parameters
     */
    @Override
    public final List<IJclResultSubParm> getUnitParameters() {
        return this.subParameters.get("UNIT");
    }

    /**
     * Checks for unit parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasUnitParameters() {
        return available("UNIT");
    }

    /**
     * Gets the vol parameter.
     *
     * @return the vol parameter
     */
    @Override
    public final IJclResultDDVolume getVolParameter() {
        // Both this and getVolumeParameter return the same kind of view, which prefers VOL
        // subparameters over VOLUME.
        return new JclResultDDVolume(this);
    }

    /**
     * Gets the vol parameters.
     *
     * @return the vol parameters
     */
    @Override
    public final List<IJclResultSubParm> getVolParameters() {
        // Reads the VOL key alone; subparameters stored under VOLUME are reached through
        // getVolumeParameters.
        return this.subParameters.get("VOL");
    }

    /**
     * Checks for vol parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasVolParameters() {
        // Checks VOL alone, so a dataset holding only VOLUME subparameters gives false here but
        // true from hasVolumeParameters.
        return available("VOL");
    }

    /**
     * Gets the volume parameter.
     *
     * @return the volume parameter
     */
    @Override
    public final IJclResultDDVolume getVolumeParameter() {
        // Identical to getVolParameter: the view itself chooses between VOL and VOLUME.
        return new JclResultDDVolume(this);
    }

    /**
     * Gets the volume parameters.
     *
     * @return the volume parameters
     */
    @Override
    public final List<IJclResultSubParm> getVolumeParameters() {
        return this.subParameters.get("VOLUME");
    }

    /**
     * Checks for volume parameters.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasVolumeParameters() {
        return available("VOLUME");
    }
}
