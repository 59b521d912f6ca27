/*
 * Holds the id, name, URL, username and password of a connection, and converts them to and from a
 * JSON document in a byte array. The byte-array constructor parses the JSON and reads each field
 * by its key constant. toBytes goes the other way and encodes the JSON text as UTF-8. Every field
 * except id is final, so only the id can change after construction, through setId.
 */
package com.ibm.team.jis.lqe.config.pojo;

import static com.ibm.team.jis.lqe.web.ConfigUtil.getString;
import static com.ibm.team.jis.lqe.web.ConfigUtil.put;

import com.ibm.team.integration.lqe.lib.history.ICloudantConnection;

import java.io.ByteArrayInputStream;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class CloudantConnection implements ICloudantConnection {

   private String id;
   private static final String ID = "id";
   private final String name;
   private static final String NAME = "name";
   private final String url;
   private static final String URL = "url";
   private final String username;
   private static final String USERNAME = "username";
   private final String password;
   static public final String PASSWORD = "password";

   /**
    * Rejects null before any parsing, so a missing array fails with IllegalArgumentException
    * rather than inside the JSON parser.
    */
   public CloudantConnection( byte[] serialized ) throws JSONException {
      if( serialized == null )
         throw new IllegalArgumentException( "serialized must not be null" );
      JSONObject json = new JSONObject( new ByteArrayInputStream( serialized ) );
      id = getString( json , ID , null );
      name = getString( json , NAME , null );
      url = getString( json , URL , null );
      username = getString( json , USERNAME , null );
      password = getString( json , PASSWORD , null );
   }

   /**
    * Writes the same five key constants the byte constructor reads, so output of this method can
    * be passed back into that constructor; renaming a key constant changes the stored format in
    * both directions at once.
    */
   public byte[] toBytes() throws JSONException {
      JSONObject json = new JSONObject();
      put( json , ID , id , null );
      put( json , NAME , name , null );
      put( json , URL , url , null );
      put( json , USERNAME , username , null );
      put( json , PASSWORD , password , null );
      return json.toString().getBytes( Consts.UTF_8 );
   }

   public CloudantConnection( String id , String name , String url , String username , String password ) {
      this.id = id;
      this.name = name;
      this.url = url;
      this.username = username;
      this.password = password;
   }

   /**
    * id is the only mutable field, so a toBytes call made after setId writes the new id while the
    * other four values stay as constructed.
    */
   public void setId( String id ) {
      this.id = id;
   }
   
   public String getId() {
      return id;
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.team.integration.lqe.lib.history.ICloudantConnection#getName()
    */
   @Override
   public String getName() {
      return name;
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.team.integration.lqe.lib.history.ICloudantConnection#getUrl()
    */
   @Override
   public String getUrl() {
      return url;
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.team.integration.lqe.lib.history.ICloudantConnection#getUsername()
    */
   @Override
   public String getUsername() {
      return username;
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.team.integration.lqe.lib.history.ICloudantConnection#getPassword()
    */
   @Override
   public String getPassword() {
      return password;
   }

}
