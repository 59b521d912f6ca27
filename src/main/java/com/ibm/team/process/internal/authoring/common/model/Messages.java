/*
 * Looks up localized strings under one bundle base name. Lookups go either to a ResourceBundle
 * loaded once when the class initializes, or through ClientMessages, which receives the private
 * singleton together with the bundle name.
 */
package com.ibm.team.process.internal.authoring.common.model;

import com.ibm.team.process.internal.authoring.common.utils.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * NLS support class.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.process.internal.authoring.common.model.messages"; //$NON-NLS-1$

    private static final Messages SELF = new Messages();

    /**
     * Loaded eagerly, so if the bundle itself cannot be found, initialization of this class fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages(){
        super();
    }

    public static String getServerString(String key) {
        try{
            return RESOURCE_BUNDLE.getString(key);
        }catch(MissingResourceException e){
            // A missing key yields the key wrapped in exclamation marks instead of an exception;
            // for example, key Foo gives !Foo!.
            return new StringBuilder().append( '!' ).append( key ).append( '!' ).toString();
        }
    }
    
    public static String getClientString(String key) {
        try{
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        }catch(MissingResourceException e){
            return new StringBuilder().append( '!' ).append( key ).append( '!' ).toString();
        }
    }
}
