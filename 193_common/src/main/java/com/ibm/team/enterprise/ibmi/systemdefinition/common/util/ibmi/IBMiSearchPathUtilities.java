/*
 * Picks a translator's search path or a default, resolves ${name} build-property references in it,
 * and tests whether a string parses as a UUID.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.common.util.ibmi;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiTranslator;
import com.ibm.team.repository.common.UUID;

import java.util.Map;

public class IBMiSearchPathUtilities {

    private static boolean isValidBuildProperty(String value) {
        return value.startsWith("${") && value.endsWith("}");
    }

    /**
     * Returns the translator's path if non-blank, else defaultSP if non-blank, else null; the
     * chosen string is returned untrimmed.
     */
    public static String calculateEffectiveSearchPath(IIBMiTranslator translator, String defaultSP) {
        String path = translator.getSearchPath();
        String effectivePath;
        if (path != null && !path.trim().isEmpty()) {
            effectivePath = path;
        } else {
            effectivePath = null;
        }
        if (effectivePath == null && (defaultSP != null) && !defaultSP.trim().isEmpty()) {
            effectivePath = defaultSP;
        }
        return effectivePath;
    }

    /**
     * Resolution recurses, so "${a}" with a="${b}" and b="x" yields "x"; an undefined name is
     * appended to missingPropertyName and null is returned.
     */
    public static String getUuidFromSPString(String value, Map<String, String> fBuildProperties, StringBuffer missingPropertyName) {
        String uuidString = value.trim();
        // Tests the untrimmed value, so " ${a}" comes back trimmed but unresolved.
        if (isValidBuildProperty(value)) {
            String propertyName = value.substring(2, value.length() - 1);
            String propertyValue = fBuildProperties.get(propertyName);
            if (propertyValue == null) {
                missingPropertyName.append(propertyName);
                uuidString = null;
            } else {
                uuidString = getUuidFromSPString(propertyValue.trim(), fBuildProperties, missingPropertyName);
            }
        }
        return uuidString;
    }

    /**
     * Only an IllegalArgumentException from UUID.valueOf marks the value invalid.
     */
    public static boolean isValidUUID(String value) {
        boolean isValid = true;
        try {
            UUID.valueOf(value);
        } catch (IllegalArgumentException e) {
            isValid = false;
        }
        return isValid;
    }
}
