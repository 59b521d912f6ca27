/*
 * Matches operation ids against a glob and gives an allow or disallow verdict for them. The
 * constructor turns the glob into a regular expression once and keeps the compiled Pattern, so
 * getAction only runs a matcher. Equality, hashing and getId use only the glob text and the allow
 * flag, never the compiled pattern.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.service.internal.util.RegularExpressionUtil;

import java.util.regex.Pattern;

public class OperationPatternRule implements IOperationRule {

    private final String idGlob;
    
    private transient final Pattern operationIdPattern;
    
    private final boolean allow;
    
    public OperationPatternRule(String operationIdPattern, boolean allow) {
        this.allow = allow;
        this.idGlob = operationIdPattern;
        // Compiling here means a glob that converts to an invalid regular expression fails at
        // construction rather than on each lookup.
        this.operationIdPattern = Pattern.compile(RegularExpressionUtil.convertGlobToRegex(idGlob));
    }

    public LicensePolicy.OperationPolicy getAction(String operationId) {
        // find() accepts a match on any part of the id, not only on the whole id. A non-match
        // returns UNKNOWN, so this rule gives no verdict for that id.
        if (operationIdPattern.matcher(operationId).find()) {
            return allow ? LicensePolicy.OperationPolicy.ALLOWED : LicensePolicy.OperationPolicy.DISALLOWED;
        }
        return LicensePolicy.OperationPolicy.UNKNOWN;
    }

    public boolean isAllow() {
        return allow;
    }

    public String getId() {
        return idGlob;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (allow ? 1231 : 1237);
        result = prime * result + ((idGlob == null) ? 0 : idGlob.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        OperationPatternRule other = (OperationPatternRule) obj;
        if (allow != other.allow)
            return false;
        if (idGlob == null) {
            if (other.idGlob != null)
                return false;
        } else if (!idGlob.equals(other.idGlob))
            return false;
        return true;
    }
    
    @Override
    public String toString() {
        return new StringBuilder("id=").append(getId()).append(", allow=").append(isAllow()).append(", idGlob=").append(idGlob).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
