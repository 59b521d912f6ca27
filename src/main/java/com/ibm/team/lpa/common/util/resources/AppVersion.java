package com.ibm.team.lpa.common.util.resources;

import com.ibm.team.lpa.common.Constants;

import java.util.regex.Matcher;

/**
 * Application version.
 *
 */
public class AppVersion {
    final String _value;
    final String _vrmf;
    final int _v;
    final int _r;
    final int _m;
    final int _f;
    final String _q;

    /**
     * Constructor. 
     * 
     * @param value     Application version value.
     */
    public AppVersion(String value) {
        // Surrounding whitespace is dropped before matching. A null value stays null and leaves
        // every component unset.
        _value = (value == null ? null : value.trim());
        String vrmf = null;
        // -1 and null mark a component as absent. They remain so when the value is null, does not
        // fully match, or leaves that group empty.
        int v = -1, r = -1, m = -1, f = -1;
        String q = null;
        if (_value != null) {
            Matcher matcher = Constants.VRMF_PATTERN.matcher(_value);
            // Only a whole-string match fills any field. A partial or failed match gives isVRMF()
            // false, -1 for all numbers and a null qualifier.
            if (matcher.matches()) {
                if (matcher.group(1) != null) {
                    vrmf = matcher.group(1);
                }
                if (matcher.group(2) != null) {
                    v = Integer.valueOf(matcher.group(2));
                }
                if (matcher.group(4) != null) {
                    r = Integer.valueOf(matcher.group(4));
                }
                if (matcher.group(6) != null) {
                    m = Integer.valueOf(matcher.group(6));
                }
                if (matcher.group(8) != null) {
                    f = Integer.valueOf(matcher.group(8));
                }
                if (matcher.group(9) != null) {
                    q = matcher.group(9);
                }
            }
        }
        _vrmf = vrmf;
        _v = v;
        _r = r;
        _m = m;
        _f = f;
        _q = q;
    }

    /**
     * Returns the raw application version value.
     *
     * @return the raw application version value.
     */
    public String getValue() {
        return _value;
    }

    /**
     * Returns flag indicating wheather the application version
     * is of V.R.M.F format.
     *
     * @return true if the application version is of V.R.M.F format.
     */
    public boolean isVRMF() {
        // True only when the pattern's first group matched, whether or not the numeric groups did.
        if (_vrmf != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the application version in V.R.M.F form.
     *
     * @return the application version in V.R.M.F form.
     */
    public String getVRMF() {
        return _vrmf;
    }

    /**
     * Returns the application version component.
     *
     * @return the application version component.
     */
    public int getVersion() {
        return _v;
    }

    /**
     * Returns the application release component.
     *
     * @return the application release component.
     */
    public int getRelease() {
        return _r;
    }

    /**
     * Returns the application modification component.
     *
     * @return the application modification component.
     */
    public int getModification() {
        return _m;
    }

    /**
     * Returns the application fixpack component.
     *
     * @return the application fixpack component.
     */
    public int getFixPack() {
        return _f;
    }

    /**
     * Returns the application qualifier component.
     *
     * @return the application qualifier component.
     */
    public String getQualifier() {
        return _q;
    }
}
