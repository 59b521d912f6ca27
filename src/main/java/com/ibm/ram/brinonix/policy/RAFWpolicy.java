/*
 * A policy that, when tested against an asset, reads its configured host, project, credentials and
 * optional domain. It then writes the asset's GUID and version into the project's environment and
 * launches the project's build through ProjectLauncher. The outcome is returned as a Result: code
 * 0 with a message naming the project, job URL and build tag, or code 2 with the error text.
 * getConfigurationDetails lists the five parameters that test reads.
 */
package com.ibm.ram.brinonix.policy;

import com.ibm.ram.brinonix.policy.bundles.Messages;
import com.ibm.ram.client.RAMAsset;
import com.ibm.ram.common.util.UtilitiesCommon;
import com.ibm.ram.extension.ConfigurationDetails;
import com.ibm.ram.extension.PolicyGovernor;
import com.ibm.ram.policy.AssetPolicy;
import com.ibm.ram.policy.Result;

import java.text.MessageFormat;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Asset policy that launches a BrinoNix project
 */ 
public class RAFWpolicy extends AssetPolicy {
	
	private static final Logger logger = Logger.getLogger(RAFWpolicy.class.getName());

	/**
	 * Unique ID for the policy
	 */
	public final static String POLICY_ID = "BFPOLICY";  //$NON-NLS-1$
	
	/**
	 * Key name for the BrinoNix server host url
	 */
	public final static String ATTR_BF_HOST = "POL_ATTR_BF_SERVER";   //$NON-NLS-1$
	

	/**
	 * Key name for the BrinoNix UID
	 */
	public final static String ATTR_BF_UID = "POL_ATTR_BF_UID";  //$NON-NLS-1$
	
	/**
	 * Key name for the BrinoNix password
	 */
	public final static String ATTR_BF_PASSWD = "POL_ATTR_BF_PASSWD"; //$NON-NLS-1$
	
	/**
	 * Key name for the BrinoNix Project name
	 */
	public final static String ATTR_BF_PROJECT = "POL_ATTR_BF_PROJECT"; //$NON-NLS-1$
	
	/**
	 * Key name for the Asset ID, to be used with ATTR_BF_ATTR_VERSION
	 */
	public final static String ATTR_BF_ATTR_GUID = "RAM_GUID"; //$NON-NLS-1$
	
	/**
	 * Key name for the Asset version, to be used with ATTR_BF_ATTR_GUID
	 */
	public final static String ATTR_BF_ATTR_VERSION = "RAM_VERSION"; //$NON-NLS-1$
	
	/**
	 * Key name for the Authentication Domain name
	 */
	public final static String ATTR_BF_DOMAIN = "RAM_DOMAIN"; //$NON-NLS-1$
	
	/**
	 * The owning governor, supplied when BuildGovernor builds its policy map.
	 */
	private PolicyGovernor governor;
	
	public RAFWpolicy( PolicyGovernor governor ){
		this.governor = governor;
	}
	
	@Override
	public String getID() {
		// BuildGovernor keys its map by this value, so it must be unique among the governor's
		// policies.
		return POLICY_ID;
	}
	
	public PolicyGovernor getPolicyGovernor() {
		return governor;
	}
	
	/**
	 * Fires the BrinoNix Project with the project name
	 * 
	 */
	public Result test() {
		
		// Returned on every path; failures are reported through it rather than thrown.
		Result result = new Result(this);
		
		ProjectLauncher bfLunch = new ProjectLauncher();
		
		RAMAsset ramAsset = getPolicyContext().getRAMAsset();
		
		try {
		
			// Each parameter value is cast to String, so a non-string value raises
			// ClassCastException, which the Throwable catch turns into return code 2.
			bfLunch.setLaunchProject((String) getParameters().get(ATTR_BF_PROJECT));
			bfLunch.setHostUrl((String) getParameters().get(ATTR_BF_HOST));
			bfLunch.setUid((String) getParameters().get(ATTR_BF_UID));
			bfLunch.setPwd((String) getParameters().get(ATTR_BF_PASSWD));
			String domain = (String) getParameters().get(ATTR_BF_DOMAIN);
			// An empty or missing domain leaves the launcher's domain null.
			if (!UtilitiesCommon.isEmptyString(domain)){
				bfLunch.setDomain(domain);
			}
						
			if( logger.isDebugEnabled() ){
				logger.debug("Launch Project = " + bfLunch.getLaunchProject());
				logger.debug("Host Url = " + bfLunch.getHostUrl());
				logger.debug("UID = " + bfLunch.getUid());
				logger.debug("Domain = " + bfLunch.getDomain());
			}
			

			// The environment values are written before run, so the fired build sees this asset's
			// GUID and version. setEnvValue opens and authenticates the connection that run then
			// reuses.
			bfLunch.setEnvValue(ATTR_BF_ATTR_GUID,ramAsset.getIdentification().getGUID());
			bfLunch.setEnvValue(ATTR_BF_ATTR_VERSION,ramAsset.getIdentification().getVersion());			
			
			bfLunch.run();
			
			String message = MessageFormat.format(Messages.getString("RAFWpolicy.1"),bfLunch.getLaunchProject(),bfLunch.getJobURL(), bfLunch.getBuildTag()); //$NON-NLS-1$
			
			result.setMessage(message);
			result.setReturnCode(0);
			
		}catch (Throwable e) {
			String message = null;
			// An exception whose message is null or empty gets a fixed English fallback text.
			if( UtilitiesCommon.isEmptyString(e.getMessage())){
				message = "Unexpected error occurred. Verify the connection information.";
			}else {
				message = e.getMessage();
			}
			result.setMessage(message); 
			result.setReturnCode(2);
			handleException(e);
		}

		return result;
	}
	
	public String getName(Locale locale) {
		return Messages.getString("RAFWpolicy.2", locale);
	}

	public String getDescription(Locale locale) {
		return Messages.getString("RAFWpolicy.6", locale);
	}

	public ConfigurationDetails[] getConfigurationDetails(Locale locale) {
		// Five entries, one per parameter that test reads. Only the password entry has its first
		// boolean flag set to true.
		ConfigurationDetails[] config = new ConfigurationDetails[]{
			new ConfigurationDetails(
					ATTR_BF_HOST,
					Messages.getString("RAFWpolicy.7", locale), 
					Messages.getString("RAFWpolicy.8", locale),
					false,
					false),
			new ConfigurationDetails(
					ATTR_BF_PROJECT,
					Messages.getString("RAFWpolicy.9", locale), 
					Messages.getString("RAFWpolicy.10", locale),
					false,
					false),
		    new ConfigurationDetails(
		    		ATTR_BF_UID,
					Messages.getString("RAFWpolicy.11", locale), 
					Messages.getString("RAFWpolicy.12", locale),
					false,
					false),
		    new ConfigurationDetails(
					ATTR_BF_PASSWD,
					Messages.getString("RAFWpolicy.13", locale), 
					Messages.getString("RAFWpolicy.14", locale),
					true,
					false),
			new ConfigurationDetails(
				    		ATTR_BF_DOMAIN,
							Messages.getString("RAFWpolicy.15", locale), 
							Messages.getString("RAFWpolicy.16", locale),
							false,
							false)
		};
		return config;
	}
	
	private static void handleException( Throwable e  ) {
		// Logs under the ProjectLauncher.1 message key, the same key that ProjectLauncher's own
		// handler uses.
		logger.log(Level.ERROR, Messages.getString("ProjectLauncher.1"), e);
	}
	
}
