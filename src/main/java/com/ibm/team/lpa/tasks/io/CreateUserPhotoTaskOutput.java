/*
 * Collects what a photo upload reports back: location, size, checksum and content type, all kept
 * as strings under class-prefixed keys in the inherited attribute store. Each setter has a
 * matching getter on the same key, and clear removes all four.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class CreateUserPhotoTaskOutput extends AbstractTaskIO
{
   private static final String NS = CreateUserPhotoTaskOutput.class.getCanonicalName() + ".";
   private static final String PHOTO_LOCATION = NS + "PHOTO_LOCATION";
   private static final String PHOTO_SIZE = NS + "PHOTO_SIZE";
   private static final String PHOTO_CHECKSUM = NS + "PHOTO_CHECKSUM";
   private static final String PHOTO_CONTENT_TYPE = NS + "PHOTO_CONTENT_TYPE";
   
   public CreateUserPhotoTaskOutput(IExecutionContext context) {
      super(context);
   }

   @Override
   public void clear() {
      removeAttribute(PHOTO_LOCATION);
      removeAttribute(PHOTO_SIZE);
      removeAttribute(PHOTO_CHECKSUM);
      removeAttribute(PHOTO_CONTENT_TYPE);
   }

   public void setPhotoLocation(String location) {
      setAttribute(CreateUserPhotoTaskOutput.PHOTO_LOCATION, location);
   }

   /**
    * This getter and every other one here cast the raw attribute to String. A value stored through
    * the matching setter is always a String, and an absent one casts to null.
    */
   public String getPhotoLocation() {
      return (String) getAttribute(CreateUserPhotoTaskOutput.PHOTO_LOCATION);
   }

   /**
    * Size is kept as text rather than a number, so a caller that needs arithmetic must parse it.
    */
   public void setPhotoSize(String size) {
      setAttribute(PHOTO_SIZE, size);
   }
   
   public String getPhotoSize() {
      return (String) getAttribute(PHOTO_SIZE);
   }
   
   public void setPhotoChecksum(String checksum) {
      setAttribute(PHOTO_CHECKSUM, checksum);
   }
   
   public String getPhotoChecksum() {
      return (String) getAttribute(PHOTO_CHECKSUM);
   }
   
   public void setPhotoContentType(String contentType) {
      setAttribute(PHOTO_CONTENT_TYPE, contentType);
   }
   
   public String getPhotoContentType() {
      return (String) getAttribute(PHOTO_CONTENT_TYPE);
   }
   

}
