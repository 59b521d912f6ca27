package com.ibm.team.rtc.common.internal.service.web.guard;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.internal.service.web.guard.data.DataFactory;
import com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData;

/**
 * Signals a guarded service call made without a valid token. The message is fixed, and the service
 * name and token travel as ErrorData set on the exception.
 */
public class WebServiceUsageException extends TeamRepositoryException
{
   private static final long serialVersionUID = 1L;

   private static final String MESSAGE =
       "\nThis service call is for *INTERNAL* usage only and *NOT* API."
       +"\nSee https://galbenia.net/wiki/bin/view/Main/ClientCompatibility for "
       +"\ndetails and problems that might occur when using this service.";
       
   public WebServiceUsageException(final String serviceName, final String token)
   {
       super(MESSAGE);
       ErrorData data = DataFactory.eINSTANCE.createErrorData();
       data.setServiceName(serviceName);
       // token may be null when validateCall gives no hint; the attribute is still marked as set.
       data.setToken(token);
       setData(data);
   }
   
}
