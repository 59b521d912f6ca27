/*
 * Describes one data partition: a required name and TDB location, optional text index location,
 * ask filter and construct transformer strings, and two optional flags. Instances are built by the
 * checked constructor or from a JSON byte array, can be edited through setters, and are written
 * back by toBytes as UTF-8 JSON under the same key constants. validateJSON checks a JSONObject on
 * its own, without building an instance. It passes the permitted key list to ConfigUtil and then
 * insists on the two required keys.
 */
package com.ibm.team.jis.lqe.config.pojo;

import static com.ibm.team.jis.lqe.web.ConfigUtil.getBoolean;
import static com.ibm.team.jis.lqe.web.ConfigUtil.getString;
import static com.ibm.team.jis.lqe.web.ConfigUtil.put;
import static com.ibm.team.jis.lqe.web.ConfigUtil.validateJSONKeys;

import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DataPartitionConfig implements IDataPartitionConfig {

   /**
    * These public key constants are shared by parsing, serialising and validateJSON. A new field
    * needs a constant here, an entry in allowedKeys, and matching lines in the byte constructor
    * and toBytes.
    */
   public static final String NAME = "name";
   public static final String TDB_LOCATION = "tdbLocation";
   public static final String TEXT_INDEX_LOCATION = "textIndexLocation";
   public static final String ASK_FILTER = "askFilter";
   public static final String CONSTRUCT_TRANSFORMER = "constructTransformer";
   public static final String INCLUDE_VOCABULARIES = "includeVocabularies";
   public static final String COPY_SOURCE_GRAPH = "copySourceGraph";
   /**
    * This fixed-size list from Arrays.asList is the only key list handed to validateJSONKeys, so
    * it must name every key constant above.
    */
   private static final List<String> allowedKeys = Arrays.asList( new String[]{ NAME , TDB_LOCATION , TEXT_INDEX_LOCATION , ASK_FILTER , CONSTRUCT_TRANSFORMER , INCLUDE_VOCABULARIES , COPY_SOURCE_GRAPH } );

   private String name;
   private String tdbLocation;
   private String textIndexLocation;
   private String askFilter;
   private String constructTransformer;
   /**
    * The flags are boxed so they can hold null when unset; the two flag accessors below read null
    * as false.
    */
   private Boolean includeVocabularies;
   private Boolean copySourceGraph;

   /**
    * Only name and tdbLocation are checked for null here; every other argument may be null.
    */
   public DataPartitionConfig( String name , String tdbLocation , String textIndexLocation , String askFilter , String constructTransformer , Boolean includeVocabularies , Boolean copySourceGraph ) {
      if( name == null )
         throw new IllegalArgumentException( "name must not be null" );
      if( tdbLocation == null )
         throw new IllegalArgumentException( "tdbLocation must not be null" );
      this.name = name;
      this.tdbLocation = tdbLocation;
      this.textIndexLocation = textIndexLocation;
      this.askFilter = askFilter;
      this.constructTransformer = constructTransformer;
      this.includeVocabularies = includeVocabularies;
      this.copySourceGraph = copySourceGraph;
   }

   public DataPartitionConfig( byte[] serialized ) throws JSONException {
      if( serialized == null )
         throw new IllegalArgumentException( "serialized must not be null" );
      JSONObject json = new JSONObject( new ByteArrayInputStream( serialized ) );
      name = getString( json , NAME , null );
      tdbLocation = getString( json , TDB_LOCATION , null );
      textIndexLocation = getString( json , TEXT_INDEX_LOCATION , null );
      askFilter = getString( json , ASK_FILTER , null );
      constructTransformer = getString( json , CONSTRUCT_TRANSFORMER , null );
      // The flags are read with false where the string fields pass null, matching the last
      // arguments given to put for the same keys in toBytes.
      includeVocabularies = getBoolean( json , INCLUDE_VOCABULARIES , false );
      copySourceGraph = getBoolean( json , COPY_SOURCE_GRAPH , false );
   }

   /**
    * Returns UTF-8 bytes of the JSON text; each fourth put argument mirrors the one given to the
    * matching getter in the byte constructor, null for strings and false for flags.
    */
   public byte[] toBytes() throws JSONException {
      JSONObject json = new JSONObject();
      put( json , NAME , name , null );
      put( json , TDB_LOCATION , tdbLocation , null );
      put( json , TEXT_INDEX_LOCATION , textIndexLocation , null );
      put( json , ASK_FILTER , askFilter , null );
      put( json , CONSTRUCT_TRANSFORMER , constructTransformer , null );
      put( json , INCLUDE_VOCABULARIES , includeVocabularies , false );
      put( json , COPY_SOURCE_GRAPH , copySourceGraph , false );
      return json.toString().getBytes( Consts.UTF_8 );
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public String getTdbLocation() {
      return tdbLocation;
   }

   @Override
   public String getTextIndexLocation() {
      return textIndexLocation;
   }

   @Override
   public String getAskFilter() {
      return askFilter;
   }
   
   @Override
   public String getConstructTransformer() {
      return constructTransformer;
   }

   @Override
   public boolean includeVocabularies() {
      // Unboxes with null treated as false, so after setIncludeVocabularies(null) this returns
      // false instead of throwing NullPointerException during unboxing.
      return this.includeVocabularies == null ? false : this.includeVocabularies;
   }

   @Override
   public boolean copySourceGraph() {
      // Same null-as-false rule as includeVocabularies, applied to the copy flag.
      return this.copySourceGraph == null ? false : this.copySourceGraph;
   }

   public void setName( String name ) {
      this.name = name;
   }

   public void setTdbLocation( String tdbLocation ) {
      this.tdbLocation = tdbLocation;
   }

   public void setTextIndexLocation( String textIndexLocation ) {
      this.textIndexLocation = textIndexLocation;
   }

   public void setAskFilter( String askFilter ) {
      this.askFilter = askFilter;
   }

   public void setConstructTransformer( String constructTransformer ) {
      this.constructTransformer = constructTransformer;
   }

   public void setIncludeVocabularies( Boolean includeVocabularies ) {
      this.includeVocabularies = includeVocabularies;
   }

   public void setCopySourceGraph( Boolean copySourceGraph ) {
      this.copySourceGraph = copySourceGraph;
   }

   /**
    * validateJSONKeys runs first, so any error it raises comes before the checks below. The two
    * required keys are then checked whatever requireAllFields says. containsKey tests only that a
    * key is present, not its value. For example, an object holding only name p1, if
    * validateJSONKeys accepts it, reaches the tdbLocation check and throws with the JSONKey.empty
    * message formatted with tdbLocation.
    */
   public static void validateJSON( JSONObject json , boolean requireAllFields ) throws JSONException {
      validateJSONKeys( json , allowedKeys , requireAllFields );
      if( !json.containsKey( NAME ) )
         throw new JSONException( MessageFormat.format( Messages.getServerString( "JSONKey.empty" ) , NAME ) );
      if( !json.containsKey( TDB_LOCATION ) )
         throw new JSONException( MessageFormat.format( Messages.getServerString( "JSONKey.empty" ) , TDB_LOCATION ) );
   }
}
