package com.ibm.team.build.internal.service;

import com.ibm.team.build.internal.common.helper.BuildEngineHelper;

/**
 * Helper for dummy passwords that stand in for real passwords.
 */
public class PasswordHelper {

    /**
     * Return the dummy password version of the password.
     * 
     * @param original The String containing the password to be replaced.
     */
    public static String getDummyPassword(String original) {
        // Delegates to BuildEngineHelper, so the dummy format lives in one place shared with
        // isDummyPassword.
        return BuildEngineHelper.getDummyPassword(original);       
    }
    
    /**
     * Determines if the password parameter is a standin for a real password.
     * @param password the dummy password to check
     * 
     * @return true if password parameter is a standin for a real password.
     */
    public static boolean isDummyPassword(String password) {
        // Delegates to the same helper that produces dummy passwords.
        return BuildEngineHelper.isDummyPassword(password);
    }
}
