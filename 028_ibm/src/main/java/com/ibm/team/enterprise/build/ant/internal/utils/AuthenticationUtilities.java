/*
 * Logs an Ant build into a team repository under one of five authentication policies, or copies
 * that policy choice onto a team build task. The long getLoggedInTeamRepository reads the password
 * file, checks the inputs the chosen policy needs, builds a RepositoryManager for that policy and
 * logs in. The short overload reads the policy, certificate file, registry file and smart card and
 * Kerberos flags from Ant project properties named env.JAZZ_*, then delegates to the long one.
 * setAuthenticationAttributes reads the policy from the same properties, but only sets fields on a
 * task and does not log in.
 */
package com.ibm.team.enterprise.build.ant.internal.utils;

import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.build.ant.task.AbstractTeamBuildTask.AuthenticationPolicy;
import com.ibm.team.build.internal.PasswordHelper;
import com.ibm.team.build.internal.scm.RepositoryManager;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class AuthenticationUtilities
{
    private AuthenticationUtilities()
    {
        // prevent instantiation
    }

    /**
     * @param repositoryAddress
     * @param userId
     * @param passwordFile
     * @return
     * @throws TeamRepositoryException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static ITeamRepository getLoggedInTeamRepository(
        final Project              project,
        AuthenticationPolicy       authenticationPolicy,
        String                     repositoryAddress,
        String                     userId,
        File                       passwordFile,
        File                       certificateFile, 
        File                       repositoriesFile, 
        boolean                    smartCard, 
        boolean                    kerberos)
            throws TeamRepositoryException, FileNotFoundException, IOException
    {   
        // The password is read before the policy is checked, so an unreadable password file fails
        // with TeamRepositoryException under every policy, including Kerberos. A null file yields
        // a null password.
        final String password = getPassword(passwordFile);
        
        RepositoryManager repositoryManager = null;
        ITeamRepository repository = null;
        
        // Sends the manager's messages to the Ant log at verbose level. The project parameter is
        // final so this anonymous class can capture it.
        RepositoryManager.IConsole console = new RepositoryManager.IConsole() {
        	public void print(String message) {
        		project.log(message, Project.MSG_VERBOSE);
        	}
        };

        // Lists every input, with absolute file paths or the text "null", but not the password
        // itself. It is built once so that it can be logged here and reused in the login failure
        // message below.
        String authenticationValues = NLS.bind(Messages.AUTHENTICATION_ATTEMPTED_WITH_VALUES, 
                new Object []{authenticationPolicy, userId, passwordFile!=null ? passwordFile.getAbsolutePath() : "null", certificateFile!=null ? certificateFile.getAbsolutePath() : "null", smartCard, repositoriesFile!=null ? repositoriesFile.getAbsolutePath(): "null", kerberos}, new Object[0]); //$NON-NLS-1$
        
        project.log(authenticationValues, Project.MSG_VERBOSE);
        
        // Each case checks only the inputs its own policy uses. A null policy makes this enum
        // switch throw NullPointerException.
        switch (authenticationPolicy) {
        case USERNAME_PASSWORD_POLICY:
           // The user id and the password must both be non-empty. For example, a null password
           // file gives a null password and fails here.
           if (userId == null || userId.length() < 1 || password == null || password.length() < 1) {
              throw new TeamRepositoryException(NLS.bind(Messages.AUTHENTICATION_PROBLEM_WITH_USERNAME_PASSWORD_POLICY, authenticationPolicy, new Object[0]));
           }
           
           repositoryManager = RepositoryManager.createForUsernameAndPassword(repositoryAddress, userId, password, console); 
           break;
        case CERTIFICATE_FILE_POLICY:
           // The certificate file must exist on disk, and the password must be non-empty.
           if (certificateFile == null || !certificateFile.exists() || password == null || password.length() < 1) {
              throw new TeamRepositoryException(NLS.bind(Messages.AUTHENTICATION_PROBLEM_WITH_CERTIFICATE_FILE_POLICY, authenticationPolicy, new Object[0]));
           }

           repositoryManager = RepositoryManager.createForCertificateFile(repositoryAddress, certificateFile, password, console); 
           break;
        case SMART_CARD_POLICY:
           if (userId == null || userId.length() < 1) {
              throw new TeamRepositoryException(NLS.bind(Messages.AUTHENTICATION_PROBLEM_WITH_SMART_CARD_POLICY, authenticationPolicy, new Object[0]));
           }
           
           repositoryManager = RepositoryManager.createForSmartCard(repositoryAddress, userId, console);
           break;
        // Kerberos checks no inputs here, and the user id and password are not passed on. The
        // kerberos and smartCard flags only appear in the logged summary; the policy alone picks
        // the branch.
        case KERBEROS_POLICY:
           repositoryManager = RepositoryManager.createForKerberos(repositoryAddress, console);
           break;
        case REGISTRY_POLICY:
           // The registry file must exist. The address is not given to the manager here, but it is
           // still used by getRepository below.
           if (repositoriesFile == null || !repositoriesFile.exists()) {
              throw new TeamRepositoryException(NLS.bind(Messages.AUTHENTICATION_PROBLEM_WITH_REGISTRY_POLICY, authenticationPolicy, new Object[0]));
           }
           
           repositoryManager = RepositoryManager.createFromRegistryFile(repositoriesFile, console);
           break;
        // Reached only by a policy constant with no case above. The message lists the five
        // supported policies.
        default:
           throw new TeamRepositoryException(NLS.bind(Messages.AUTHENTICATION_UNKNOWN_POLICY, 
               new Object[] {AuthenticationPolicy.USERNAME_PASSWORD_POLICY, AuthenticationPolicy.CERTIFICATE_FILE_POLICY, AuthenticationPolicy.SMART_CARD_POLICY, AuthenticationPolicy.KERBEROS_POLICY, AuthenticationPolicy.REGISTRY_POLICY}, new Object[0])); 
        }
   
        repository = repositoryManager.getRepository(repositoryAddress, true); 
        
        // Only login failures are rewrapped, with the address and the input summary, keeping the
        // original as the cause. Failures from getRepository propagate unchanged.
        try {
           repositoryManager.login(repository, new NullProgressMonitor());
           return repository;
        } catch (TeamRepositoryException tre) {
            throw new TeamRepositoryException(NLS.bind(Messages.AUTHENTICATION_FAILED, repositoryAddress, new Object[] { authenticationValues }), tre); 
        }
    }

    
    /**
     * @param p the ant project  
     * @param repositoryAddress
     * @param userId
     * @param passwordFile
     * @return
     * @throws TeamRepositoryException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static ITeamRepository getLoggedInTeamRepository(Project p, String repositoryAddress, String userId, File passwordFile)
    	throws TeamRepositoryException, FileNotFoundException, IOException
    {   	
    	return getLoggedInTeamRepository(p, getAuthenticationPolicy(p), 
    			repositoryAddress, userId, passwordFile, 
    			getCertificateFile(p), 
    			getRegistryFile(p),
    			isSmartCard(p),
    			isKerberos(p)
    	); 

    }

    protected static File getCertificateFile(final Project p) {
    	// An absent property gives null, which CERTIFICATE_FILE_POLICY then rejects in the long
    	// getLoggedInTeamRepository.
    	final String value = p.getProperty("env.JAZZ_CERTIFICATE_FILE"); //$NON-NLS-1$
    	return (value == null ? null : new File(value));
    }
    
    protected static File getRegistryFile(final Project p) {
    	final String value = p.getProperty("env.JAZZ_REGISTRY"); //$NON-NLS-1$
    	return (value == null ? null : new File(value));
    }
     
    protected static boolean isSmartCard(final Project p) {
    	// Boolean.valueOf is true only for "true" in any letter case. An absent property or any
    	// other text gives false.
    	return Boolean.valueOf(p.getProperty("env.JAZZ_SMARTCARD")); //$NON-NLS-1$
    }
        
    protected static boolean isKerberos(final Project p) {
    	return Boolean.valueOf(p.getProperty("env.JAZZ_KERBEROS")); //$NON-NLS-1$
    }
    
    protected static AuthenticationPolicy getAuthenticationPolicy(final Project p) {
    	final String method = p.getProperty("env.JAZZ_AUTH_METHOD"); //$NON-NLS-1$
        // An absent property falls back to USERNAME_PASSWORD_POLICY. Otherwise the value must
        // exactly match a constant name: "kerberos_policy" in lower case makes valueOf throw
        // IllegalArgumentException.
        return AuthenticationPolicy.valueOf(method == null ? "USERNAME_PASSWORD_POLICY" : method); //$NON-NLS-1$
    }
    
    /**
     * Applies the same property-driven policy choice to a task. Only the fields that policy uses
     * are set; the task's other authentication fields keep whatever values they already had.
     */
    public static void setAuthenticationAttributes(AbstractTeamBuildTask task, String repositoryAddress, String userId, File passwordFile) {
    	final Project p = task.getProject();
    	final AuthenticationPolicy policy = getAuthenticationPolicy(p);
    	
    	switch (policy) {
    	case CERTIFICATE_FILE_POLICY:
    		task.setAuthenticationPolicy(AuthenticationPolicy.CERTIFICATE_FILE_POLICY);
    		task.setCertificateFile(getCertificateFile(p));
    		task.setPasswordFile(passwordFile);
    		break;
    	case SMART_CARD_POLICY:
    		task.setAuthenticationPolicy(AuthenticationPolicy.SMART_CARD_POLICY);
    		task.setUserId(userId); 
    		break;
    	case KERBEROS_POLICY:
    		task.setAuthenticationPolicy(AuthenticationPolicy.KERBEROS_POLICY);
    		break;
    	case REGISTRY_POLICY:
    		task.setAuthenticationPolicy(AuthenticationPolicy.REGISTRY_POLICY);
    		task.setRepositoriesFile(getRegistryFile(p));
    		break;
        // Covers USERNAME_PASSWORD_POLICY and any constant not listed above.
        default:
        	task.setAuthenticationPolicy(AuthenticationPolicy.USERNAME_PASSWORD_POLICY);
    		task.setPasswordFile(passwordFile); 
    		task.setUserId(userId);
        }
    }
    
     /**
      * @param passwordFile
      * @return
      * @throws TeamRepositoryException
      */
     protected static String getPassword(File passwordFile)
         throws TeamRepositoryException
     {
         // A null password file returns null without error. Any exception from PasswordHelper,
         // checked or not, is wrapped in TeamRepositoryException.
         String result = null;
 
         if (passwordFile != null) {
             try {
                 // Use API to get clear password from file on the command line
                 result = PasswordHelper.getPassword(passwordFile);
             } catch (Exception exception) {
                 throw new TeamRepositoryException(exception);
             }
         }
 
         return result;
     }

}
