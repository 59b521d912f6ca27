/*
 * Contract for one kind of local versioning resource that DefaultLocalVersioningRestService picks
 * by URI. It handles GET, POST and PUT and writes the response itself. It also offers helpers that
 * read a configuration bean from a request and write configuration, change-set or component data
 * for a request type.
 */
package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ConfigurationBean;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ILocalVersioningRestResource {
  public ConfigurationBean getRequestConfigurationData(HttpServletRequest req) throws ParseException, IOException;
  public void serializeConfigurationData(HttpServletResponse res, Object data, String requestType) throws SerializeException;
  public void serializeChangeSetData(HttpServletResponse res, Object data, String requestType) throws SerializeException;
  public void serializeComponentData(HttpServletResponse res, Object data, String requestType) throws SerializeException;
  public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException;
  /**
   * data holds the request body, which the router has already read as UTF-8 text.
   */
  public void perform_POST(String uri, HttpServletRequest request, String data, HttpServletResponse response) throws IOException;
  public void perform_PUT(String uri, HttpServletRequest request, String data, HttpServletResponse response) throws IOException;
}
