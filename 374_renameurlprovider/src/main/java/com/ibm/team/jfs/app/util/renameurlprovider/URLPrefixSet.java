/*
 * Builds an in-memory Jena RDF model in which one public URL resource carries each added URL under
 * the property of its URLCategory. The constructor validates the public URL first and throws if it
 * fails, so every later method can rely on the model and root resource existing. Valid URLs become
 * resources with optional description, count and max-length properties, while failing ones are
 * kept only as plain literals under the unrenameable category. The finished model can be read
 * directly or serialized as RDF/XML.
 */
package com.ibm.team.jfs.app.util.renameurlprovider;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jfs.internal.app.util.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Collects URLs by category under a public URL as an RDF model.
 * This class relies on the Jena framework.
 */
public class URLPrefixSet {
    /**
     * Message key passed to Messages.getServerString when a URL fails validation.
     */
    private static final String NLS_InvalidURLDetected = "URLPrefixSet.InvalidURLDetected"; //$NON-NLS-1$
    private static final Log log = LogFactory.getLog(URLPrefixSet.class);
    /**
     * Set only by the constructor, which throws rather than leave it null.
     */
    private Model rdfModel = null;
    private Resource publicUrlResource = null; 
    
    public URLPrefixSet( String publicURL ){
        // the public URL must be valid
        if( isRenameableUrl( null, "publicURL", publicURL ) ){ //$NON-NLS-1$
            // Each instance gets its own fresh model, so URLs from different sets never mix.
            rdfModel = ModelFactory.createMemModelMaker().createFreshModel();
            publicUrlResource = rdfModel.createResource(publicURL);           
        }else{
            throw new RuntimeException( String.format( "Invalid public URL passed to URLPrefixSet: [%s]", publicURL ) ); //$NON-NLS-1$
        }
    }
    
    public void addUrls( URLCategory category, List<URLInfo> urls){
        if( urls != null ){
            for( URLInfo url : urls ){
                addUrl(category, url);
            }        
        }   
    }
       
    /**
     * A URL that fails validation goes under UNRENAMEABLE whatever category was passed, and none
     * of its description, count or length is kept.
     */
    public void addUrl( URLCategory category, URLInfo url ){
        if( url != null ){ // null URLs are skipped
           
            // invalid URLs are recorded as literals under the unrenameable category
            if(! isRenameableUrl( category, url.getDescription(), url.getUrl() ) ){                
                Literal urlLiteral = rdfModel.createLiteral( url.getUrl() );
                publicUrlResource.addProperty(rdfModel.createProperty(URLCategory.UNRENAMEABLE.getRdfPropertyName()), urlLiteral);    
            }else{
                Resource urlResource = rdfModel.createResource(url.getUrl());
                
                if( url.getDescription() != null ){
                    urlResource.addProperty(rdfModel.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/urlDescription"), url.getDescription()); //$NON-NLS-1$
                }
                
                // Count and max length are written only when positive; for example a count of 3 is
                // stored as the string "3", while 0 adds no property.
                if( url.getCount().intValue() > 0 ){
                    urlResource.addProperty(rdfModel.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/urlCount"), String.valueOf(url.getCount()) ); //$NON-NLS-1$
                }
                
                if( url.getMaxLength().intValue() > 0 ){
                    urlResource.addProperty(rdfModel.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/urlMaxLength"), String.valueOf(url.getMaxLength()) ); //$NON-NLS-1$                
                }
                
                publicUrlResource.addProperty(rdfModel.createProperty(category.getRdfPropertyName()), urlResource);
            }    
        }
    }
  
    private boolean isRenameableUrl( URLCategory category, String description, String url ){
        boolean isRenameableUrl = false;
        try{
            if( url != null ){
                URL realURL = new URL(url);
                if( (realURL.getUserInfo() == null) ){
                    isRenameableUrl = true;  
                }    
            }            
        }catch( MalformedURLException e ){ }
        
        if(! isRenameableUrl ){
            String msg = Messages.getServerString(NLS_InvalidURLDetected, url, category, description);
            log.error( msg );
        }
        
        return isRenameableUrl;    
    }
       
    public String toXmlString(){
        Map<String,String> nsMap = new HashMap<String,String>();
        // Binds the "jfs" prefix to the namespace of the property names above, so the abbreviated
        // output uses short element names.
        nsMap.put("jfs", "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/");
        rdfModel.setNsPrefixes(nsMap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        rdfModel.write(baos, "RDF/XML-ABBREV");
        try {
            return baos.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not reached in practice.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the live model rather than a copy, so changes made by the caller show up in this
     * set.
     */
    public Model getRdfModel() {
        Model tempModel = rdfModel;
        return tempModel;
    }


}
