/*
 * Holds the fully qualified interface names of the three REST services that client classes in this
 * package pass to ServiceRequest.
 */
package com.ibm.team.tpt.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;

public class Services extends DojoObject {

  // package access
  static final String CURRENCY_SVC = "com.ibm.team.tpt.common.internal.rest.ITptRestService";

  static final String AVAILABILITY_SVC = "com.ibm.team.tpt.common.internal.rest.IResourceAllocationRestService";
  
  static final String IMPORT_SVC = "com.ibm.team.tpt.internal.service.rest.IMSPImportRestService";
}
