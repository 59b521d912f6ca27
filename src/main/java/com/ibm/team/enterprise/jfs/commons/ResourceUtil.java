/*
 * Builds and parses the slug strings that name items in storage, and wraps calls to a storage
 * service for storage areas, baselines and resources. Static helpers join stream, item, index and
 * state identifiers behind delimiter markers, and split a URI back into a map keyed by those same
 * markers. Instance methods take the "storage" or "baselines" base URL from Config, attach the
 * OAuth consumer and access token held in oauthInfo, and hand the work to Resource for existence
 * checks, posts, puts and deletes. The createStorageArea overloads narrow down to one that writes
 * the storage-area XML body.
 */
package com.ibm.team.enterprise.jfs.commons;

import com.ibm.team.enterprise.jfs.commons.storage.Resource;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceUtil {
		
	/**
	 * Must be non-null before any instance method that reaches storage is called, since each one
	 * calls getConsumer and getAccessToken on it.
	 */
	private OAuthInfo oauthInfo;
	
	 /**
	  * These markers serve both as separators inside slugs and as the keys of the maps returned by
	  * the getSlugValues methods.
	  */
	 public static String STREAM_ID_DELIMITER  = "_streamId=";
	 public static final String VOLUME_DELIMITER  = "_vol";
	 public static String ITEM_ID_DELIMITER = "_itemId=";
	 public static String INDEX_DELIMITER = "_idx=";
	 public static String STATE_ID_DELIMITER = "_stateId=";
	 
	 /**
	  * createStorageArea maps each of these flags to an indexer element; any other int value
	  * writes no indexer element at all.
	  */
	 public static final int INDEX_NONE = 0;
	 public static final int INDEX_RDF  = 1;
	 public static final int INDEX_TEXT = 2;
	 public static final int INDEX_ALL  = 3;
	
	public ResourceUtil (OAuthInfo oauthInfo){
		this.oauthInfo = oauthInfo;
	}
	
	/**
	 * Example: streamId "s1" and itemId "i2" give "_streamId=s1_itemId=i2"; a null argument is
	 * appended as the text "null" by StringBuffer.
	 */
	public static String getSlug(String streamId, String itemId){
		
		StringBuffer slugBuffer = new StringBuffer(STREAM_ID_DELIMITER);
		slugBuffer.append(streamId);
		slugBuffer.append(ITEM_ID_DELIMITER);
		slugBuffer.append(itemId);
		
		return slugBuffer.toString();
		
	}
	
	/**
	 * Parts are written in the order item, index, state, which getSlugValuesFromURI relies on; a
	 * null index or stateId leaves that part out, so "a", "1", null gives "_itemId=a_idx=1".
	 */
	public static String getSCDSlug(String itemId,String index, String stateId){
		
		StringBuffer slugBuffer = new StringBuffer(ITEM_ID_DELIMITER);	
		slugBuffer.append(itemId);
		
		if(index != null){
			slugBuffer.append(INDEX_DELIMITER);	
			slugBuffer.append(index);
		}
		
		if(stateId != null){
			slugBuffer.append(STATE_ID_DELIMITER);	
		    slugBuffer.append(stateId);
	    }
		return slugBuffer.toString();
		
	}
	
	/**
	 * Returns everything from the first "_itemId=" to the end of the URI, or null when the marker
	 * is absent; a null uri throws NullPointerException.
	 */
	public static String getSCDSlugFromURI(String uri){
		
		String slug = null;
		
		int itemIdx  = uri.indexOf(ITEM_ID_DELIMITER);
		
		if (itemIdx > -1)
		   	 slug = uri.substring(itemIdx);
		
		return slug;
		
	}
	
	/**
	 * Same as getSCDSlugFromURI but cut at the first "_streamId=" marker.
	 */
	public static String getSlugFromOldURIFormat(String uri){
		
		String slug = null;
		
		int itemIdx  = uri.indexOf(STREAM_ID_DELIMITER);
		
		if (itemIdx > -1)
		   	 slug = uri.substring(itemIdx);
		
		return slug;
		
	}
	
	/**
	 * Returns an empty map for a null URI or one with no markers; otherwise values are keyed by
	 * the delimiter strings themselves.
	 */
	public static Map<String,String> getSlugValuesFromURI(String uri){
		Map<String,String> slugInfo  = new HashMap<String,String>();
		
	   if (uri == null)  return slugInfo;
		
	   int itemIdx  = uri.indexOf(ITEM_ID_DELIMITER);
	   int indexIdx = uri.indexOf(INDEX_DELIMITER);	
	   int stateIdx = uri.indexOf(STATE_ID_DELIMITER);	
	   
       // With a state marker each value ends where the next marker begins:
       // "x/_itemId=a_idx=1_stateId=s" yields state "s", index "1" and item "a".
       if (stateIdx > -1) {
    	    slugInfo.put(STATE_ID_DELIMITER, uri.substring(stateIdx + STATE_ID_DELIMITER.length()));
    	
	    	if (indexIdx > -1){
	    		slugInfo.put(INDEX_DELIMITER, uri.substring(indexIdx + INDEX_DELIMITER.length(), stateIdx));
	    		slugInfo.put(ITEM_ID_DELIMITER, uri.substring(itemIdx + ITEM_ID_DELIMITER.length(), indexIdx));	
	    	}
	    	else{
	    		slugInfo.put(ITEM_ID_DELIMITER, uri.substring(itemIdx + ITEM_ID_DELIMITER.length(), stateIdx));
	    	}
     }
     else if (itemIdx > -1) {
		
    	   // Without a state marker the item value runs to the end of the string, so
    	   // "_itemId=a_idx=1" yields item "a_idx=1" and no index entry.
    	   slugInfo.put(ITEM_ID_DELIMITER, uri.substring(itemIdx + ITEM_ID_DELIMITER.length())); 
    
      }
		
		return slugInfo;
	}
	
     /**
      * Parses the older stream, item, optional volume layout: "_streamId=s_itemId=i_vol3" yields
      * volume "3", item "i" and stream "s".
      */
     public static Map<String,String> getSlugValuesFromOldURIFormat(String uri){
		
		Map<String,String> slugInfo  = new HashMap<String,String>();
		
		if (uri == null)  return slugInfo;
		
		int streamIdx  = uri.indexOf(STREAM_ID_DELIMITER);
		int itemIdx  = uri.indexOf(ITEM_ID_DELIMITER);
		int volIdx = uri.indexOf(VOLUME_DELIMITER);
		
		if (volIdx > -1){
	    	slugInfo.put(VOLUME_DELIMITER, uri.substring(volIdx + VOLUME_DELIMITER.length())); 
	    	
	    	if (itemIdx > -1){
		    	slugInfo.put(ITEM_ID_DELIMITER, uri.substring(itemIdx + ITEM_ID_DELIMITER.length(),volIdx)); 
		    	slugInfo.put(STREAM_ID_DELIMITER, uri.substring(streamIdx + STREAM_ID_DELIMITER.length(), itemIdx));
	    	}
	    	
		}else if (itemIdx > 1){
			
		      // With no volume marker the item value runs to the end of the URI and the stream
		      // value ends at the item marker.
		      slugInfo.put(ITEM_ID_DELIMITER, uri.substring(itemIdx + ITEM_ID_DELIMITER.length()));
		      slugInfo.put(STREAM_ID_DELIMITER, uri.substring(streamIdx + STREAM_ID_DELIMITER.length(), itemIdx));
		}
		
		return slugInfo;
	}

    public Resource getNamespace(String slug) throws Exception{
    	
    	// Same lookup as getStorageArea, under the older name.
    	return getStorageArea(slug);
 
      }
      
      /**
       * Looks up storage/<slug> and returns the Resource only when it exists; Config or
       * getStorageResource failures still propagate as exceptions.
       */
      public Resource getStorageArea(String slug) throws Exception{
    	  
	    	String storageURL = Config.getAbsoluteURL("storage");
			String storageAreaURL = storageURL+"/"+slug;
	    	
			OAuthConsumerProperties consumer = oauthInfo.getConsumer();
	    	OAuthAccessToken accessToken = oauthInfo.getAccessToken();
	    	
	    	Resource storageArea = Resource.getStorageResource(storageAreaURL, null, consumer, accessToken);
	    	
	    	// The existence check sits in its own try so that a failing check prints its stack
	    	// trace and yields null instead of throwing.
	    	try{
	    		
	    		if (!storageArea.exists())
	    			storageArea = null;
	    	}
	    	catch (Exception ex){
	    		ex.printStackTrace();
	    		storageArea = null;
	    	}
	    	
	    	return storageArea;
    	  
      }
      
      
      @Deprecated
      public Resource createNamespace(String slug) throws Exception{
      	
    	// Posts a bare StorageArea body with no historyMode or indexer element.
    	String storageURL = Config.getAbsoluteURL("storage");
      	
      	OAuthConsumerProperties consumer = oauthInfo.getConsumer();
      	OAuthAccessToken accessToken = oauthInfo.getAccessToken();

      	Resource storage = Resource.getStorageResource(storageURL, null, consumer, accessToken);
      	
      	return storage.post(slug, "<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\" \n      xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" \n      xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\" \n      rdf:about=\"\"> \n</StorageArea> \n","application/rdf+xml");

      }
      
      
      /* By default, history is on, indexing is on (rdf) for a storage area */
      public Resource createStorageArea(String slug) throws Exception{
      	
    	// Defaults to history on, which createStorageArea(slug, history) then pairs with indexing
    	// on, ending in INDEX_RDF.
    	return createStorageArea(slug, true);
 
      }
      
      public Resource createStorageArea(String slug, boolean history) throws Exception {
    	  
    	  return createStorageArea(slug, history, true);
    	  
      }
      
      public Resource createStorageArea(String slug, boolean history, boolean indexing) throws Exception {
    	  
    	  // A boolean can only pick INDEX_RDF or INDEX_NONE; text or all indexing needs the int
    	  // overload.
    	  int indexing_flags = INDEX_NONE;
    	  
    	  if(indexing) {
    		  indexing_flags = INDEX_RDF;
    	  }
    	  
    	  return createStorageArea(slug, history, indexing_flags);
      }

      public Resource createStorageArea(String slug, boolean history, int indexing_flags) throws Exception{
      	
      	// The body is posted to the storage root with the slug, and the Resource returned by post
      	// is handed back.
      	String storageURL = Config.getAbsoluteURL("storage");
      	
      	OAuthConsumerProperties consumer = oauthInfo.getConsumer();
      	OAuthAccessToken accessToken = oauthInfo.getAccessToken();

      	Resource storage = Resource.getStorageResource(storageURL, null, consumer, accessToken);
      	      	
 		StringBuffer content = new StringBuffer("<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\" \n      xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" \n      xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\" \n      rdf:about=\"\"> \n");

      	// The historyMode element is written only to turn history off; with history on it is left
      	// out.
      	if(!history)
  		   content.append("<historyMode>none</historyMode> \n");
      	
      	switch(indexing_flags) {
      		case INDEX_NONE:
      			content.append("<indexer>none</indexer> \n");
      			break;
      		case INDEX_RDF:
      			content.append("<indexer>rdf</indexer> \n");
      			break;
      		case INDEX_TEXT:
      			content.append("<indexer>text</indexer> \n");
      			break;
      		case INDEX_ALL:
      			content.append("<indexer>all</indexer> \n");
      			break;
      	}
      	   	
      	content.append("</StorageArea> \n");
      	
      	return storage.post(slug, content.toString(),"application/rdf+xml");
  
        }
     
      
      /**
       * Each list entry becomes a dc:references element pointing at the absolute storage URL of
       * that slug; an empty list posts a baseline with no references.
       */
      public Resource createBaseline(String baselineSlug, List<String> componentSlugsPlusRevisions) throws Exception {
    	  
    	  	String baselineURL = Config.getAbsoluteURL("baselines");
    	  	
    	  	OAuthConsumerProperties consumer = oauthInfo.getConsumer();
    	  	OAuthAccessToken accessToken = oauthInfo.getAccessToken();
    	  	Resource baselineService = Resource.getStorageResource(baselineURL, null, consumer, accessToken);
    	  	
    	  	StringBuffer content = new StringBuffer("<Baseline\n" + 
    	  			"       xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" + 
    	  			"       xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + 
    	  			"       xmlns:dc=\"http://purl.org/dc/terms/\"\n" + 
    	  			"       rdf:about=\"\">\n");
    	  	
    	  	for(String componentSlug : componentSlugsPlusRevisions) {    
    	  		content.append("<dc:references rdf:resource=\"");
    	  		content.append(Config.getAbsoluteURL("storage/" + componentSlug));
    	  		content.append("\"/>\n");
    	  	}
    	  	
    	  	content.append("</Baseline >\n");

    	  	Resource baseline = baselineService.post(baselineSlug, content.toString(),"application/rdf+xml");
    	  	
    	  	return baseline;
      }

      
      /**
       * Returns null both when the resource does not exist and when the existence check throws,
       * and unlike getStorageArea prints nothing.
       */
      public Resource getResource(String path, String slug) throws Exception{
    	  
    	  Resource resource = getTransientResource(path, slug);
      	  
      	  try{
	    		 
    		    if (!resource.exists())
      	    	   resource = null;
      	    }
      	    catch (Exception ex){
      	    	 resource = null;
      	    }
    	   
    	  return resource;
      }
      
      /**
       * Same as getResource(path, slug) but the handle and its existence check carry the given
       * content type.
       */
      public Resource getResource(String path, String slug, String contentType) throws Exception{
    	  
    	  Resource resource = getTransientResourceWithContentType(path, slug, contentType);
      	  
      	  try{
	    		 
    		    if (!resource.exists())
      	    	   resource = null;
      	    }
      	    catch (Exception ex){
      	    	 resource = null;
      	    }
    	   
    	  return resource;
      }
      
      // Reads the whole content into memory; not suited to very large content.
      public String getResourceContent(String resourceStorageURL) throws Exception {
    	  // The argument is used as a full URL and is not prefixed with the storage base; null is
    	  // returned when Resource gives no content stream.
    	  Resource resource = getTransientResource(resourceStorageURL);

    	  InputStream is = resource.getContent();
    	  if (is != null)
    		  return getStringFromStream(is);
    	  return null;
      }
      
      public String getResourceContent(String resourceStorageURL, String contentType) throws Exception{
   	  
    	  // The content type is passed both when building the handle and again when fetching its
    	  // content.
    	  Resource resource = getTransientResourceWithContentType(resourceStorageURL, contentType);

    	  InputStream is = resource.getContent(contentType);
    	  if (is != null)
    		  return getStringFromStream(is);
    	  return null;
         
      }
      
      
      private Resource getTransientResource(String path, String slug) throws Exception{
    	  
    	  // Joins path and slug under the storage base as storage/<path>/<slug> and returns the
    	  // handle without checking that it exists; getResource adds that check.
    	  String storageURL = Config.getAbsoluteURL("storage");
    	  String resourceStorageURL = storageURL+"/"+path+"/"+slug;
     
    	  return getTransientResource(resourceStorageURL);
      }
      
      private Resource getTransientResourceWithContentType(String path, String slug, String contentType) throws Exception{
    	  
    	  String storageURL = Config.getAbsoluteURL("storage");
    	  String resourceStorageURL = storageURL+"/"+path+"/"+slug;
     
    	  return getTransientResourceWithContentType(resourceStorageURL,contentType);
      }
      
      private Resource getTransientResource(String resourceStorageURL) throws Exception {
    	  
    	  
    	  // Takes a complete URL, so callers that have only path and slug go through the
    	  // two-argument overload.
    	  Resource resource = Resource.getStorageResource(resourceStorageURL, null, 
    			                                          oauthInfo.getConsumer(), oauthInfo.getAccessToken());

    	  return resource;
      }
      
      private Resource getTransientResourceWithContentType(String resourceStorageURL, String contentType) throws Exception{
    
    	  Resource resource = Resource.getStorageResource(resourceStorageURL, null, 
    			                                          oauthInfo.getConsumer(), oauthInfo.getAccessToken(),contentType);

    	  return resource;
      }
      
      
      public Resource createResource(Resource namespace, String slug, String content) throws Exception{
      	      
        // Posts into the given namespace with the content type fixed to application/rdf+xml.
        return namespace.post(slug, content,"application/rdf+xml");
  
      }
      
      public Resource createResource(Resource namespace, String slug, String content, String contentType) throws Exception{
  
        return namespace.post(slug, content,contentType);

      }
      

      public Resource createResourceFromFile(Resource namespace, String slug, File file, String contentType, boolean delete) throws Exception{
      	      
        // The file is deleted only after postFile returns, so a failed post leaves it in place;
        // the result of File.delete is ignored.
        Resource resource = namespace.postFile(slug, file,contentType);
        if (delete == true)
        	file.delete();
        
        return resource;
   
       }
      
      
      public Resource updateResource(String path, String slug, String content) throws Exception{
      	
    	  Resource resource = getTransientResource(path, slug);
          // Puts to the existing storage path with application/rdf+xml and returns the same handle
          // rather than a fresh lookup.
          resource.put(content, "application/rdf+xml");  

          return resource;
      	
       }
      
      
      public Resource updateResource(String path, String slug, String content, String contentType) throws Exception{
      	
    	  Resource resource = getTransientResource(path, slug);
          resource.put(content,contentType);  

          return resource;
      	
       }

      public Resource updateResourceFromFile(String path, String slug, File file, String contentType, boolean delete) throws Exception{
      	
    	  // As in createResourceFromFile, the file is removed only after putFile succeeds and only
    	  // when delete is true.
    	  Resource resource = getTransientResource(path, slug);
          resource.putFile(file, contentType);  
          
          if (delete == true)
          	 file.delete();       
 
        return resource;
   
       }

      
      public String deleteResource(String path, String slug) throws Exception{
    	  
    	  Resource resource = getTransientResource(path, slug);
    	  
    	  // Returns whatever string Resource.delete reports.
    	  return resource.delete();
    	  
      }
      
      public void deleteBaseline(String baselineURL) throws Exception {
    	  
    	  // The argument is used as a full URL; whatever delete reports is discarded.
    	  getTransientResource(baselineURL).delete();
    	  
      }

     
      /**
       * Decodes the stream as UTF-8 and ends every line with "\n", so CRLF endings become LF, a
       * final newline is always added and an empty stream gives "".
       */
      public static String  getStringFromStream(InputStream is) {
      BufferedReader reader;
      StringBuilder sb = new StringBuilder();
      String line = null;
          
      try {
          reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
          // An IOException while reading is printed and the text read so far is returned; the
          // finally block closes the stream whether or not reading failed.
          while ((line = reader.readLine()) != null) {
              sb.append(line + "\n");
          }
      } catch (IOException e) {
          e.printStackTrace();
      }finally {
          try {
              is.close();
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
      
      return sb.toString();
      }

      public String getResourceContentLocation(String path, String slug) throws Exception{
    	  
    	  // Builds the handle under storage/<path>/<slug> and returns the content location that
    	  // Resource reports for it.
    	  Resource resource = getTransientResource(path, slug);
    	  
    	  return resource.getResourceContentLocation();
    	  
	 }
      
      public HashMap<JFSRequestPart, Boolean> postMultipartResource(Resource namespace, List<JFSRequestPart> parts) throws Exception{
    	  
    	  // Delegates the multipart post to the namespace and returns its per-part map of Boolean
    	  // results unchanged.
    	  return namespace.postMultiRequestEntity(parts);
    
      }
      
      
}
