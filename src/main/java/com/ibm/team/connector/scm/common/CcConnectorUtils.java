/*
 * Static helpers for a connector's links: link-type ids built from one shared prefix, the item
 * types that can be cloned, and conversions between plain strings and URIs. createUriFromValue and
 * createValueFromUri are inverses, so a value stored as a URI reference can be read back
 * unchanged, and link references come from the platform reference factory.
 */
package com.ibm.team.connector.scm.common;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CcConnectorUtils {

    /**
     * The four public link-type ids below are concatenated from this prefix at class
     * initialization, so editing it changes all of them.
     */
    private static String LINK_TYPE_PREFIX = "com.ibm.team.connector.scm.common.linkType."; //$NON-NLS-1$

    public static String CLONE_LINK_TYPE =  LINK_TYPE_PREFIX +"clone"; //$NON-NLS-1$
    public static String TRACKS_UCM_METADATA_OBJECT =  LINK_TYPE_PREFIX +"tracksUcmObject"; //$NON-NLS-1$
    public static String UCM_IMP_WORK_ITEM_DEPENDS_UPON_LINK_TYPE = LINK_TYPE_PREFIX +"importerDependency"; //$NON-NLS-1$
    public static String UCM_IMP_SRC = LINK_TYPE_PREFIX + "importerSourceObject"; //$NON-NLS-1$
    private static final String UTF_8 = "UTF-8";  //$NON-NLS-1$
    
    /**
     * Wrapped in an ArrayList, so the list can be changed, and any change is seen by every caller
     * of this shared static field.
     */
    public static final List<IItemType> CLONED_ITEM_TYPES = new ArrayList<IItemType>(Arrays.asList(IComponent.ITEM_TYPE, IFileItem.ITEM_TYPE, IFolder.ITEM_TYPE, IWorkItem.ITEM_TYPE, ISymbolicLink.ITEM_TYPE));
    /**
     * URL-encoding first turns characters a URI would reject into escapes, e.g. "a b:c" becomes
     * "a+b%3Ac", so the result is a relative URI with no scheme.
     */
    public static URI createUriFromValue(String cloneValue) throws UnsupportedEncodingException, URISyntaxException { 
        String encodedValue = URLEncoder.encode(cloneValue, UTF_8); 
        URI result = new URI(encodedValue);           
        return result;
    }
    
    /**
     * Decodes the URI's text with the same charset, turning "a+b%3Ac" back into "a b:c".
     */
    public static String createValueFromUri(URI uri) throws UnsupportedEncodingException { 
        String result = URLDecoder.decode(uri.toString(), UTF_8);
        return result;        
    }
    
    private static IReferenceFactory refrenceFactory() {
        return IReferenceFactory.INSTANCE;
    }
    
    public static IItemReference createReferenceToItem(IItemHandle itemHandle) {
        return refrenceFactory().createReferenceToItem(itemHandle);
    }
    
    
    public static IURIReference createReferenceToUri(URI uri) {        
        return refrenceFactory().createReferenceFromURI(uri);
    }    
    
    public static boolean isCloneExternalProxy(IExternalProxyHandle externalProxyHandle, String uriString, IItemHandle targetItemHandle) { 
        // The null check must come first so contains never runs on null; only the URI text and the
        // target are tested.
        boolean result = (uriString != null && uriString.contains("vobuuid")) && targetItemHandle != null; //$NON-NLS-1$
        return result;
    }

}
