/*
 * Serves a JSON summary of license expiry at the licenseExpirationInfo sub-URI. Inside a
 * transaction it reads every contributor license type to find the fewest whole days until one
 * expires and how many types share that count, then reads the remaining days of the server
 * license. The result is written as a "cals" object with numberOfCals and daysUntilExpiration and
 * a "server" object with expires; any TeamRepositoryException becomes an HTTP 500 with no body.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LicenseExpirationRestService extends TeamRawService implements ILicenseExpirationRestService {

    /**
     * The product is 86,400,000, which fits in an int, so nothing overflows before the value is
     * widened to long.
     */
    private static final long DAY = 1000 * 60 * 60 * 24; // # milliseconds/day

	
	@Override
	public void perform_GET(String subUri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Any other sub-URI falls through to the superclass GET handling.
		if (subUri.equals("licenseExpirationInfo")) {
			getLicenseExpirationInfo(req, resp);
		} else {
			super.perform_GET(subUri, req, resp);
		}
	}

	public void getLicenseExpirationInfo(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		try {
		    ITransactionService transactionService = getService(ITransactionService.class);
		    JSONObject jsonObj = (JSONObject) transactionService.runInTransaction(true, new ITransactionRunnable<JSONObject>() {
            
                public JSONObject run() throws TeamRepositoryException {
                    ILicenseAdminService2 adminService = getLicenseAdminService();
                    // Find minimal # of days until cals expire
                    IContributorLicenseType[] types = adminService.getLicenseTypes();
                    Integer minDaysToExpire = null;
                    long now = System.currentTimeMillis();
                    int numCals = 0;
                    // Types with no expiration time are ignored. An expired type counts as -1
                    // days, otherwise days are truncated, so 2.5 days left gives 2. A new minimum
                    // resets the count to 1 and a tie increments it: expiries of 5, 3 and 3 days
                    // give a minimum of 3 with numCals 2.
                    for(IContributorLicenseType calType : types) {
                        Timestamp ts = calType.getExpirationTime();
                        if (ts != null) {
                            long expirationTime = ts.getTime() - now;
                            long daysLeft = -1;
                            // A remaining time of exactly zero milliseconds also counts as expired
                            // and yields -1.
                            if (expirationTime > 0) { // License not expired
                                daysLeft = expirationTime / DAY;
                            }
                            if (minDaysToExpire == null || daysLeft < minDaysToExpire) {
                                minDaysToExpire = (int) daysLeft;
                                numCals = 1;
                            } else if (daysLeft == minDaysToExpire) {
                                numCals++;
                            }
                        }
                    }
                    
                    Long daysUntilServerExpires = null;
                    // A null expiration leaves daysUntilServerExpires null, and that null is what
                    // is put under "expires"; an expired server gives -1, otherwise the whole days
                    // remaining.
                    Timestamp ts = adminService.getServerLicenseType().getExpirationTime();
                    if (ts != null) {
                        long expirationTime = ts.getTime() - now;
                        if (expirationTime > 0) { // Server not expired
                            daysUntilServerExpires = expirationTime / DAY;
                        } else {        // Server is expired
                            daysUntilServerExpires = (long) -1;
                        }
                    }
        
                    JSONObject jObj = new JSONObject();
                    JSONObject cals = new JSONObject();
                    jObj.put("cals", cals);
                    cals.put("numberOfCals", numCals);
                    // -1 here also covers the case where no license type has an expiration, and
                    // then numberOfCals is 0.
                    cals.put("daysUntilExpiration", (minDaysToExpire != null ? minDaysToExpire : -1));
                    
                    JSONObject server = new JSONObject();
                    jObj.put("server", server);
                    server.put("expires", daysUntilServerExpires);
                   
                    return jObj;
                }
		    });
           
            writeResponse(jsonObj, resp);
		} catch (TeamRepositoryException e) {
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

    private void writeResponse(JSONObject responseObj, HttpServletResponse response) throws IOException {
        ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON, HttpUtil.CharsetEncoding.UTF8, response);
        responseObj.serialize(response.getWriter());
    }
    
    private ILicenseAdminService2 getLicenseAdminService() {
        return getService(ILicenseAdminService2.class);
    }
    
}
