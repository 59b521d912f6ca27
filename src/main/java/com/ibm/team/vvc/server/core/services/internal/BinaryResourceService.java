/*
 * Stores and loads Java objects as serialized byte arrays in the relational store reached through
 * RdbService.instance. Loading checks existence first, returns a default when the resource is
 * absent, and otherwise deserializes the stored bytes. Saving serializes the object, then creates
 * or updates the resource depending on whether it already exists. The save work is passed to the
 * HTTP service's removeFromTransaction, so setRequestContext must be called before
 * saveBinaryResource.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.core.rdb.RdbService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BinaryResourceService implements UsesRequestContext {
  
  private RequestContext context;
 
  @Override
  public void setRequestContext(RequestContext context) {
    this.context = context;
  }
  
  public boolean exists(String resourceId) {
    return RdbService.instance.binaryResourceExists(resourceId);
  }
  
  public <T> T loadBinaryResource(String resourceId) {
    return loadBinaryResource(resourceId, null);
  }
  
  @SuppressWarnings("unchecked")
  public <T> T loadBinaryResource(String resourceId, T defaultValue) {
    // A missing resource returns defaultValue without reading any bytes, so the one-argument form
    // yields null.
    if (!exists(resourceId)) {
      return defaultValue;
    }
    try {
      byte[] data = RdbService.instance.loadBinaryResource(resourceId);
      ByteArrayInputStream is = new ByteArrayInputStream(data);
      ObjectInputStream ois = new ObjectInputStream(is);
      // The cast is unchecked, so a stored object of another type only fails where the caller
      // assigns the result.
      return (T) ois.readObject();
    } catch (Exception e) {
      ServerRuntimeException.propagate(e);
      // Reached only if propagate returns instead of throwing.
      return null;
    }
  }

  public void saveBinaryResource(final String resourceName, final Object object) {
    context.getHttpService().removeFromTransaction(new Runnable() {
      
      @Override
      public void run() {
        try {
          ByteArrayOutputStream os = new ByteArrayOutputStream();
          ObjectOutputStream oos = new ObjectOutputStream(os);
          oos.writeObject(object);
          // The existence check decides between update and create, so the same name can be saved
          // repeatedly.
          if (exists(resourceName)) {
            RdbService.instance.updateBinaryResource(resourceName, os.toByteArray());
          } else {
            RdbService.instance.createBinaryResource(resourceName, os.toByteArray());
          }    
        } catch (Exception e) {
          ServerRuntimeException.propagate(e);
        }
      }
    });
  }
}
