/*
 * Collects the URLs named in this server's configuration properties that a server rename must
 * account for, and pairs each one with a localized description. getAdditionalURLContributions
 * reads the properties through the configuration service in a fixed order: URL alias pairs, the
 * reporting server, cross-domain whitelist entries and authorization whitelist entries. On the
 * Jazz Team Server only, it then reads the floating license server, help and logout URIs. The
 * affected and potential contribution lists are always empty.
 */
package com.ibm.team.repository.service.rename.internal;

import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.util.renameurlprovider.URLInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.mapping.AbstractRenameURLProviderService;
import com.ibm.team.repository.service.mapping.IRenameComponentURLHandler;
import com.ibm.team.repository.service.rename.internal.nls.Messages;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class RepoComponentURLProvider extends AbstractService
    implements IRenameComponentURLHandler {

  //authorization white list value from server configuration
  public static final String PROPERTY_AUTH_WHITELIST =
      "com.ibm.team.repository.auth.whitelist";
  //cross origin domain white list value from server configuration
  public static final String PROPERTY_X_DOMAIN_WHITELIST =
      "com.ibm.team.repository.service.xdomain.whitelist";
  //floating license server value from server configuration
  public static final String PROPERTY_FLOATING_LICENSE_SERVER_URI =
      "com.ibm.team.repository.licenseService.floatingLicenseServerURI";
  /**
   * Help server location; the value may be a path relative to the public root or a full URL, and
   * it is read only on the Jazz Team Server.
   */
  public static final String PROPERTY_CLMHELP =
      "com.ibm.team.repository.web.helpuri";

  /**
   * Comma-separated list of first=second entries; each valid entry yields two contributions.
   */
  public static final String PROPERTY_URI_ALIAS =
      "com.ibm.team.repository.url.aliases";

  public static final String PROPERTY_RRDI_SERVER =
      "com.ibm.team.reports.service.cognos.cognos.hostAndPort";

  /**
   * Read only on the Jazz Team Server, like the floating license and help properties.
   */
  public static final String PROPERTY_LOGOUT_URI =
      "com.ibm.team.repository.web.logouturi";

  //descriptions shown related to this URL in UI
  public static final String DESCRIPTION_AUTH_WHITELIST = "RepoComponentURLProvider.WhitelistEntry";
  public static final String DESCRIPTION_X_DOMAIN_WHITELIST = "RepoComponentURLProvider.XDomainWhitelist";
  public static final String DESCRIPTION_FLOATING_LICENSE_SERVER_URI = "RepoComponentURLProvider.FloatingLicenseServer";
  public static final String DESCRIPTION_CLMHELP = "RepoComponentURLProvider.CLMHelp";
  /**
   * The alias message is passed through NLS.bind, so its first placeholder names the other URL of
   * the pair.
   */
  public static final String DESCRIPTION_URL_ALIAS_PROPERTY = "RepoComponentURLProvider.URIAlias";
  public static final String DESCRIPTION_RRDI_SERVER = "RepoComponentURLProvider.RRDIServerDescription";
  public static final String DESCRIPTION_LOGOUT_URI = "RepoComponentURLProvider.LogoutURIDescription";

  /**
   * Separator for the alias and both whitelist properties.
   */
  private static final String COMMA = ",";

  /**
   * Builds a new list on each call; duplicates across properties are kept as they are.
   */
  @Override
  public List<URLInfo> getAdditionalURLContributions()
      throws TeamRepositoryException {

    IConfigurationPropertiesService conService =
        (IConfigurationPropertiesService) getService(
            IConfigurationPropertiesService.class);

    List<URLInfo> urls = new ArrayList<URLInfo>();
    String uriAliasProperty = conService.getString(PROPERTY_URI_ALIAS);
    // A null or empty alias property skips the whole alias block.
    if (uriAliasProperty != null && !uriAliasProperty.isEmpty()) {
      String[] aliasList = AbstractRenameURLProviderService.getStringArrayFromDelimitedString(uriAliasProperty, COMMA);
      for (String entry : aliasList) {
          // Example: "a=b" gives [a, b]. "a" and "a=" both give [a], because split drops trailing
          // empty strings, so alias1 is null. "a=b=c" gives three parts, and only the first two
          // are used.
          String[] aliasPair = entry.split("=");
          String alias0 = aliasPair[0];
          String alias1 = aliasPair.length > 1 ? aliasPair[1] : null;
          // Skips an entry such as "=b" that has an empty side, as well as an entry with no second
          // part.
          if (alias0 != null && alias1 != null && !alias0.isEmpty() && !alias1.isEmpty()) {
              // For "a=b", this adds a described with b and then b described with a, so either
              // name maps back to the other.
              urls.add(new URLInfo(alias0, NLS.bind(Messages.getServerString(DESCRIPTION_URL_ALIAS_PROPERTY), alias1)));
              urls.add(new URLInfo(alias1, NLS.bind(Messages.getServerString(DESCRIPTION_URL_ALIAS_PROPERTY), alias0)));
          }
      }
      }

      String RRDIServerUrl = conService.getString(PROPERTY_RRDI_SERVER);
      if (RRDIServerUrl != null && !RRDIServerUrl.isEmpty()) {
          urls.add(new URLInfo(RRDIServerUrl, Messages.getServerString(DESCRIPTION_RRDI_SERVER)));
      }


    // The loops below skip null or empty elements of either array.
    String[] xDomainWhitelist = AbstractRenameURLProviderService.getStringArrayFromDelimitedString(conService.getString(PROPERTY_X_DOMAIN_WHITELIST), COMMA);
    String[] whiteList = AbstractRenameURLProviderService.getStringArrayFromDelimitedString(conService.getString(PROPERTY_AUTH_WHITELIST), COMMA);


      for (String entry : xDomainWhitelist) {
          if (entry != null && !entry.isEmpty()) {
              urls.add(new URLInfo(entry, Messages.getServerString(DESCRIPTION_X_DOMAIN_WHITELIST)));
          }
      }
      for (String entry : whiteList) {
          if (entry != null && !entry.isEmpty()) {
              urls.add(new URLInfo(entry, Messages.getServerString(DESCRIPTION_AUTH_WHITELIST)));
          }
      }
      // The remaining properties matter only when this server is the Jazz Team Server.
      if(getServerDescriptionService().isThisJazzTeamServer()) {
          String floatingLicenseServer = conService.getString(PROPERTY_FLOATING_LICENSE_SERVER_URI);
          if(floatingLicenseServer != null && !floatingLicenseServer.isEmpty())
              urls.add(new URLInfo(floatingLicenseServer, Messages.getServerString(DESCRIPTION_FLOATING_LICENSE_SERVER_URI)));
        String clmhelp = conService.getString(PROPERTY_CLMHELP);
        if(clmhelp != null) {
          //the String returned from the service may be a relative URL or a fully qualified URL
          if(clmhelp.startsWith("/")) {
            try {
              URI publicURI = new URI(getServerDescriptionService().getPublicUriRoot());
              URI helpURI = new URI(publicURI.getScheme(), publicURI.getUserInfo(), publicURI.getHost(), publicURI.getPort(), clmhelp, publicURI.getQuery(), publicURI.getFragment());
              clmhelp = helpURI.toString();
            } catch (URISyntaxException e) {
              // A malformed public root or path fails the whole call instead of being skipped.
              throw new TeamRepositoryException(e);
            }
          }

          //the help URL should be all that it takes to access the help server so strip off index.jsp if it was provided
          String indexJsp = "/index.jsp";
          if(clmhelp.endsWith(indexJsp)) {
              clmhelp = clmhelp.substring(0, clmhelp.lastIndexOf(indexJsp));
          }

          //only add it in if something was in there still
          if(!clmhelp.isEmpty()) {
              urls.add(new URLInfo(clmhelp, Messages.getServerString(DESCRIPTION_CLMHELP)));
          }
        }

        String logoutURI = conService.getString(PROPERTY_LOGOUT_URI);
        if(logoutURI != null && !logoutURI.isEmpty()) {
            urls.add(new URLInfo(logoutURI, Messages.getServerString(DESCRIPTION_LOGOUT_URI)));
        }
      }
    return urls;
  }

  @Override
  public List<URLInfo> getAffectedURLContributions()
      throws TeamRepositoryException {
    // Returns a new empty list on each call; this provider contributes nothing here.
    return new ArrayList<URLInfo>(0);
  }

  @Override
  public List<URLInfo> getPotentialURLContributions()
      throws TeamRepositoryException {
    return new ArrayList<URLInfo>(0);
  }

  /**
   * Looked up on each call; it is used for both the Jazz Team Server check and the public root.
   */
  private IServerDescriptionService getServerDescriptionService() {
    return (IServerDescriptionService) getService(IServerDescriptionService.class);
  }

}
