/*
 * Runs a Build Forge project as a policy test for the asset the policy is applied to. test reads
 * the connection settings from the policy parameters, which are keyed by the same constants that
 * getConfigurationDetails declares. It loads them into a ProjectLauncher, adds the asset's GUID
 * and version as environment values, runs it, and reports the outcome in a Result: return code 0
 * on success, 2 on any Throwable. SSL cached objects are cleared after every run, whether it
 * succeeded or failed.
 */
package com.ibm.ram.brinonix.policy;

import com.brinonix.services.common.ssl.config.SSLConfigManager;
import com.ibm.ram.brinonix.policy.bundles.Messages;
import com.ibm.ram.client.RAMAsset;
import com.ibm.ram.common.util.UtilitiesCommon;
import com.ibm.ram.extension.ConfigurationDetails;
import com.ibm.ram.extension.MultiValuesConfigurationDetails;
import com.ibm.ram.extension.PolicyGovernor;
import com.ibm.ram.policy.Result;

import java.text.MessageFormat;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * SRAFWpolicy
 * This policy is part of the extensibility framework for Rational Asset Manager.
 * 
 * The purpose of this policy is to start a Build Forge build
 * and to pass the GUID and version of the asset that is having the policy 
 * applied, as environment variables for the build
 */
public class SRAFWpolicy extends RAFWpolicy
{
    /**
     * Shared by the debug output in test and by handleException.
     */
    private static final Logger logger = Logger.getLogger(SRAFWpolicy.class.getName());
    /**
     * Returned by getID.
     */
    public static final String POLICY_ID = "BFSPOLICY";
	
    /** The Build Forge server host. */
    public static final String ATTR_BF_HOST = "POL_ATTR_BF_SERVER";
    /**
     * Its value is compared case-insensitively with "true"; any other value, including null,
     * disables SSL.
     */
    public static final String ATTR_SSL_ON = "POL_ATTR_SSL_ON";
    public static final String ATTR_BF_UID = "POL_ATTR_BF_UID";
    public static final String ATTR_BF_PASSWD = "POL_ATTR_BF_PASSWD";
    public static final String ATTR_BF_PROJECT = "POL_ATTR_BF_PROJECT";
    /**
     * This and the next constant name environment values passed to the launched project, not
     * policy parameters.
     */
    public static final String ATTR_BF_ATTR_GUID = "RAM_GUID";
    public static final String ATTR_BF_ATTR_VERSION = "RAM_VERSION";
    /**
     * Unlike the two constants above, this is read as a policy parameter key for the optional
     * domain.
     */
    public static final String ATTR_BF_DOMAIN = "RAM_DOMAIN";
    
    /**
     * Instantiates a new BFSPolicy.
     * 
     * @param governor 
     * 		the policy governor
     */
    public SRAFWpolicy(PolicyGovernor governor)
    {
        super(governor);               
    }

	@Override
	public String getID() { return POLICY_ID; }
	
	@Override
    public Result test()
	{    	
		// The result is filled in by either the success or the catch branch and then returned.
		Result result = new Result(this);
		
        ProjectLauncher  bfLunch = new ProjectLauncher();
     
        // The asset's identification later supplies the GUID and version handed to the build.
        RAMAsset ramAsset = getPolicyContext().getRAMAsset();
     
        try {
     	    // Each parameter is cast to String, so a value of another type throws
     	    // ClassCastException, which the catch below turns into return code 2.
     	    bfLunch.setLaunchProject( (String) getParameters().get(ATTR_BF_PROJECT) );           
     	    bfLunch.setHostUrl( (String) getParameters().get(ATTR_BF_HOST) );
     	    
     	    String sslEnable = (String) getParameters().get(ATTR_SSL_ON);
     	    // For example, "TRUE" enables SSL, while null or "yes" disables it.
     	    if ("true".equalsIgnoreCase(sslEnable))
     	    	bfLunch.enableSSL();
     	    else
     	    	bfLunch.disableSSL();
     	    
     	    bfLunch.setUid((String) getParameters().get(ATTR_BF_UID));
     	    bfLunch.setPwd((String) getParameters().get(ATTR_BF_PASSWD));
     	    
     	    // Domain is an optional user parameter.
     	    String domain = (String) getParameters().get(ATTR_BF_DOMAIN);
     	    // When the domain is null or empty, setDomain is not called at all.
     	    if (!UtilitiesCommon.isEmptyString(domain))
     			bfLunch.setDomain( domain );
     	    
     	    // RAM_GUID and RAM_VERSION are set as environment variables of the launch project job.
     	     
     	    if ( logger.isDebugEnabled() )
     	    {
     	    	// The password is left out of the debug output.
     	    	logger.debug("Launch Project = " + bfLunch.getLaunchProject() );     	    	
     	    	logger.debug("Host Url = " + bfLunch.getHostUrl() );
     	    	logger.debug("UID = " + bfLunch.getUid() );
     	    	logger.debug("Domain = " + bfLunch.getDomain());
     	    }
     	    
     	    // Environment values are set after the connection settings and before run, which
     	    // launches the project.
     	    bfLunch.setEnvValue( ATTR_BF_ATTR_GUID, ramAsset.getIdentification().getGUID() );
     	    bfLunch.setEnvValue( ATTR_BF_ATTR_VERSION, ramAsset.getIdentification().getVersion());

     	    bfLunch.run();     	    

        	// Job URL and build tag are read only after run, filling the three arguments of the
        	// RAFWpolicy.1 pattern.
        	String message = MessageFormat.format(Messages.getString("RAFWpolicy.1"), 
            		bfLunch.getLaunchProject(), 
            		bfLunch.getJobURL(),
            		bfLunch.getBuildTag());
                    	
        	result.setMessage(message);
            // 0 marks success; the catch branch uses 2.
            result.setReturnCode(0);
            
        } catch (Throwable th) {
        	// Catching Throwable also covers Errors; a null or empty message is replaced by
        	// generic connection advice.
        	String message = null;
        	if( UtilitiesCommon.isEmptyString( th.getMessage() ) )
        		message = "Unexpected error occurred. Verify the connection information.";
        	else
        		message = th.getMessage();
        	
        	result.setMessage( message );
        	result.setReturnCode( 2 );    	    	
	   	    // Logged only after the result has been filled in.
	   	    handleException(th);   	    
	   	    
        }finally{
        	 // We need to clear the cache. It will be done for each build.
			 SSLConfigManager.getInstance().clearCachedObjects();
	     }
                
        // By this point the finally block has already cleared the SSL cache.
        return result;
	}	
    
    @Override
    public String getName(Locale locale)
    {
    	// A missing key yields the key wrapped in '!' rather than an exception.
    	return Messages.getString("SRAFWpolicy.1",locale);
    }
    
    @Override
    public String getDescription(Locale locale)
    {
    	return Messages.getString("SRAFWpolicy.2", locale);
    }
    
    @Override
    public ConfigurationDetails[] getConfigurationDetails(Locale locale)
    {
         // Every key in this array is a parameter that test reads; the password entry is the only
         // one whose first boolean is true.
         return new ConfigurationDetails[]
        {
    		new ConfigurationDetails(
    				ATTR_BF_HOST,
    				Messages.getString("RAFWpolicy.7",locale),
    				Messages.getString("RAFWpolicy.8", locale),
    				false, false),
    		new MultiValuesConfigurationDetails(
					ATTR_SSL_ON, 
					Messages.getString("SRAFWpolicy.3",locale),
					new String[]{"SRAFWpolicy.4"}, 
					new String[]{Messages.getString("SRAFWpolicy.4", locale)},
					'c',
					Messages.getString("SRAFWpolicy.5", locale),""),
			new ConfigurationDetails(
					ATTR_BF_PROJECT,
					Messages.getString("RAFWpolicy.9", locale),
					Messages.getString("RAFWpolicy.10", locale),
					false, false),
    		new ConfigurationDetails(
    				ATTR_BF_UID,
    				Messages.getString("RAFWpolicy.11",locale),
    				Messages.getString("RAFWpolicy.12", locale),
    				false, false),
    		new ConfigurationDetails(
    				ATTR_BF_PASSWD,
    				Messages.getString("RAFWpolicy.13", locale),
    				Messages.getString("RAFWpolicy.14", locale),
    				true, false),
    		new ConfigurationDetails(
    				ATTR_BF_DOMAIN, // "RAM_DOMAIN"
    				Messages.getString("RAFWpolicy.15", locale),
    				Messages.getString("RAFWpolicy.16", locale),
    				false,false)
        };
    }
	
	/**
	 * Handle exception by writing issue to logger.
	 * @param throwable 
	 * 		The throwable
	 */
    private static void handleException(Throwable throwable)
    {
    	// Passing the throwable keeps its stack trace in the log.
    	logger.log(Level.ERROR, 
    			Messages.getString("ProjectLauncher.1"), throwable);
    }

}
