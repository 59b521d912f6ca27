package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.service.productregistry.ProductRegistry;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * A {@link LocalRepositoryCommand Repotools command} that logs the version of the repository server.
 * <p>
 * The version of the application is logged if it is known, otherwise the version of the product.
 * </p>
 */
public class VersionCommand extends LocalRepositoryCommand {

  /** Key of the NLS string with the message containing template for the version text of the overall application */
  private static final String NLS_VERSION_STRING_APPLICATION = "VersionCommand.VersionStringApplication"; //$NON-NLS-1$

  /** Key of the NLS string with the message containing template for the version text of the JTS */
  private static final String NLS_VERSION_STRING_JTS = "VersionCommand.VersionStringJTS"; //$NON-NLS-1$

  /** Name of the unary parameter to print the version in verbose form */
  private static final String VERBOSE_ARGUMENT = "verbose"; //$NON-NLS-1$

  @Override
  protected int execute() throws Exception {
    // A known application version takes precedence over the product version.
    String version = ProductRegistry.getApplicationVersion();
    if (version != null) {
      if (isVerbose()) {
        String message = Messages.getString(NLS_VERSION_STRING_APPLICATION);
        String bound = NLS.bind(message, version);
        logInfo(bound);
      } else {
        logInfo(version);
      }
    } else {
      // Reached only when no application version is known; verbose output then uses the JTS
      // template instead of the application one.
      version = ProductRegistry.getProductVersion();

      if (isVerbose()) {
        String message = Messages.getString(NLS_VERSION_STRING_JTS);
        String bound = NLS.bind(message, version);
        logInfo(bound);
      } else {
        logInfo(version);
      }
    }

    // Always 0, since neither branch has a failure return code.
    return 0;
  }

  /**
   * Returns whether the output should be verbose in the currently used command line arguments.
   * 
   * @return whether the command line arguments contain the {@link #VERBOSE_ARGUMENT verbose unary parameter}
   */
  private boolean isVerbose() {
    // A unary parameter needs no value; its presence alone enables verbose output.
    return isUnaryParameterSpecified(VERBOSE_ARGUMENT);
  }

}
