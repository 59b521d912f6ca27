/*
 * Builds a JSON list once, when the class loads, from every contribution to the
 * "com.ibm.rdm.l3support" extension point, recording each one's name, workItem and an empty
 * isPending. GET requests receive that list as JSON. POST requests are rejected as not allowed,
 * and no license check is required. Because the list is static and filled only once, every
 * instance and every request sees the same entries.
 */
package com.ibm.rdm.fronting.server.services.debug.internal;

import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.core.internal.InternalDomainServiceBase;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.http.Header;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class PatchService extends InternalDomainServiceBase
{
  /**
   * This array is written only by the static initializer below and only read afterwards.
   * Contributions registered after the class loads therefore never appear.
   */
  private static JSONArray jsonArray = new JSONArray();
  private static final String HOTFIX_EXTENSION_POINT = "com.ibm.rdm.l3support";

  static
  {
    IConfigurationElement[] extensionPoints = Platform.getExtensionRegistry().getConfigurationElementsFor(HOTFIX_EXTENSION_POINT);
    // With no contributions the array stays empty, and GET still answers 200 with an empty list.
    if(extensionPoints != null && extensionPoints.length > 0)
    {
      for(IConfigurationElement holder : extensionPoints)
      {
        JSONObject object = new JSONObject();
        object.put("name", holder.getAttribute("name"));
        object.put("workItem", holder.getAttribute("workItem"));
        // isPending is always the empty string here. Nothing in this class ever sets it.
        object.put("isPending", "");
        jsonArray.add(object);
      }
    }
  }

  @Override
  public void doGetInternal(InternalHttpExecutionContext context) throws Exception {
    Header header = context.getRequest().getFirstHeader("Accept");
    // The comparison is an exact string match. A header such as "application/json, text/plain" or
    // one with parameters does not match. In that case the method sets no entity, content type or
    // status.
    if(header != null && header.getValue().equals(HttpContentTypes.Json.getMimeType()))
    {
      StringWriter stringWriter = new StringWriter();
      jsonArray.serialize(stringWriter,true);
      // The serialized text is encoded as UTF-8 bytes so it can be handed to the response as a
      // stream.
      InputStream responseStream = new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8"));
      setResponseEntity(context.getResponse(),responseStream);
      context.getResponse().setHeader("Content-Type", HttpContentTypes.Json.getMimeType());
      context.getResponse().setStatusCode(200);
    }
  }

  @Override
  public void doPostInternal(InternalHttpExecutionContext context) throws Exception {
    throw RRSException.newMethodNotAllowException();
  }

  @Override
  protected RRCConstants.Service getServiceInfo(String requestURI) {
    return RRCConstants.Service.Patch;
  }

  @Override
  public boolean requiresLicenseCheck() {
    // Skipping the license check lets this listing be read without a license.
    return false;
  }
}
