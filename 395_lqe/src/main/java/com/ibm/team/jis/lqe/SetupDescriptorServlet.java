/*
 * Serves a GET-only endpoint that answers with a JSON setup descriptor listing the steps a setup
 * wizard should run for this application. doGet derives the setup, app-config and TRS URIs from
 * the request's app root, and then assembles nested JSON. Each step holds choices, each choice
 * holds options, and each option may carry services whose args and params describe the form fields
 * to gather. Two servlet-context attributes steer the output. "lqe.fileconfig" decides whether the
 * TRS step appears, and "lqe.jdbcDataSourceConfig" decides whether the database step offers one
 * existing vendor or the full vendor list.
 */
package com.ibm.team.jis.lqe;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.jdbc.Vendor;
import com.ibm.team.jis.lqe.config.props.JdbcConfigProperties;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.FileConfiguration;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class SetupDescriptorServlet extends AbstractServlet {

  private static final long serialVersionUID = 1L;

  @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    // Any exception from building or writing the descriptor, including JSONException and a bad
    // stored vendor name, is turned into an error response by the catch below.
    try {
      String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
      // Normalising to a trailing slash keeps the concatenations below from gluing path segments
      // together; a root ending in "/lqe" becomes "/lqe/", giving ".../lqe/app-config" and
      // ".../lqe/setup".
      String baseUri = appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/");
      String appConfigUri = baseUri.concat("app-config");
      String setupUri = baseUri.concat("setup");

      JSONObject desc = new JSONObject();
      desc.put("application", SCUtil.getAppTitle(getServletContext()));
      desc.put("runOrder", 800);
      JSONArray steps = new JSONArray();
      steps.add(createDbStep(request, setupUri, appConfigUri));
      // add in the option to install a TRS Consumer Internal if they haven't specified this option
      // in lqe.config to disable it
      FileConfiguration fileConfig = (FileConfiguration) getServletContext().getAttribute("lqe.fileconfig");
      // The TRS step is offered when there is no file configuration, when the key is absent, or
      // when it is present but false; only an explicit true value suppresses it.
      boolean setup = (fileConfig == null) || !fileConfig.containsKey("lqe.noSetupWizard")
          || !fileConfig.getBoolean("lqe.noSetupWizard");
      if (setup) {
        // The TRS service URL is the setup URI plus "/trs", for example ".../lqe/setup/trs".
        steps.add(createTrsStep(request, setupUri, setupUri.concat("/trs")));
      }
      desc.put("steps", steps);

      response.setStatus(HttpServletResponse.SC_OK);
      response.setHeader("Content-Type", "application/json");
      // Passing true to toString asks json4j for indented output.
      response.getWriter().write(desc.toString(true));
    } catch (Exception e) {
      HttpErrorWriter.writeUnknownExceptionAsError(request, response, e, true);
    }
  }

  /**
   * Builds step 2, flagged runLast, whose single choice defaults to "AddTRS"; that default matches
   * the value of the only option createTrsOption returns.
   */
  private JSONObject createTrsStep(HttpServletRequest request, String setupUri, String trsUri)
      throws JSONException {
    JSONObject step = new JSONObject();
    step.put("description", Messages.getClientString("SetupDescriptorServlet.trs.desc", request));
    step.put("displayName", Messages.getClientString("SetupDescriptorServlet.trs.name", request));
    step.put("pageId", "configure.trs.page");
    step.put("stepNumber", 2);
    // The "#page=final" fragment points the wizard at the final page of the setup UI rather than
    // at a separate URL.
    step.put("stepURL", new StringBuilder().append(setupUri).append("#page=final").toString());
    step.put("proxy", false);
    step.put("runLast", true);
    JSONArray choices = new JSONArray();
    JSONObject choice = new JSONObject();
    choice.put("default", "AddTRS");
    choice.put("description", Messages.getClientString("SetupDescriptorServlet.trs.add", request));
    choice.put("displayName", Messages.getClientString("SetupDescriptorServlet.trs.name", request));
    choice.put("name", "trs.add");
    choice.put("sensitivity", "notSensitive");
    choice.put("validationOnly", false);
    JSONArray options = new JSONArray();
    options.add(createTrsOption(request, trsUri));
    choice.put("options", options);
    choices.add(choice);
    step.put("choices", choices);
    return step;
  }

  /**
   * The option's "value" must stay equal to the choice's "default" set in createTrsStep, or the
   * default would name no option.
   */
  private JSONObject createTrsOption(HttpServletRequest request, String trsUri)
      throws JSONException {
    JSONObject option = new JSONObject();
    option.put("displayName", Messages.getClientString("SetupDescriptorServlet.trs.add", request));
    option.put("exit", false);
    option.put("value", "AddTRS");
    JSONArray services = new JSONArray();
    JSONObject service = new JSONObject();
    service.put("url", trsUri);
    services.add(service);
    option.put("services", services);
    return option;
  }

  /**
   * The adminUri parameter receives the app-config URI from doGet and is passed through unchanged
   * as the service URL for every vendor option.
   */
  private JSONObject createDbStep(HttpServletRequest request, String setupUri, String adminUri)
      throws JSONException {
    JSONObject step = new JSONObject();
    step.put("description", Messages.getClientString("SetupDescriptorServlet.db.desc", request));
    step.put("displayName", Messages.getClientString("SetupDescriptorServlet.db.name", request));
    step.put("pageId", "configure.database.page");
    step.put("stepNumber", 1);
    // The "#page=jdbc" fragment sends the wizard to the JDBC page of the same setup URI used by
    // the TRS step.
    step.put("stepURL", new StringBuilder().append(setupUri).append("#page=jdbc").toString());
    step.put("fetchMessage", Messages.getClientString("SetupDescriptorServlet.db.working", request));
    step.put("proxy", false);
    JSONArray choices = new JSONArray();
    JSONObject choice = new JSONObject();
    choice.put("default", "JDBC");
    choice.put("description", Messages.getClientString("SetupDescriptorServlet.jdbc.desc", request));
    choice.put("displayName", Messages.getClientString("SetupDescriptorServlet.jdbc.name", request));
    choice.put("name", "db.type");
    choice.put("sensitivity", "notSensitive");
    choice.put("validationOnly", false);
    JSONArray options = new JSONArray();
    options.add(createJdbcOption(request, adminUri));
    choice.put("options", options);
    choices.add(choice);
    step.put("choices", choices);
    return step;
  }

  /**
   * Produces the "JDBC" option whose nested "db.vendor" choice lists vendors. When a data source
   * is already configured, only that vendor is offered; otherwise every supported vendor is
   * listed, with the default taken from the vendor property's default value.
   */
  private JSONObject createJdbcOption(HttpServletRequest request, String appConfigUri)
      throws JSONException {
    JSONObject option = new JSONObject();
    option.put("exit", false);
    option.put("value", "JDBC");
    JSONArray choices = new JSONArray();
    JSONObject choice = new JSONObject();
    choice.put("displayName", Messages.getClientString("AppConfig.prop.jdbc.vendor", request));
    choice.put("name", "db.vendor");
    choice.put("sensitivity", "notSensitive");
    choice.put("validationOnly", false);
    JSONArray options = new JSONArray();
    FileConfiguration dbConfig = (FileConfiguration) getServletContext().getAttribute("lqe.jdbcDataSourceConfig");
    if (dbConfig != null) {
      // Vendor.valueOf throws if the stored "db.vendor" string is null or names no constant;
      // doGet's catch then turns this into an error response.
      Vendor v = Vendor.valueOf(dbConfig.getString("db.vendor"));
      choice.put("default", v.name());
      options.add(createCurrentVendorOption(request, v, appConfigUri,
          dbConfig.getString("db.location")));
    } else {
      choice.put("default", ((Vendor) JdbcConfigProperties.VENDOR_TYPE.getDefaultValue()).name());
      options.add(createVendorOption(request, Vendor.DERBY, appConfigUri, null, null));
      options.add(createVendorOption(request, Vendor.DB2, appConfigUri, null, null));
      // A non-null schemaDesc adds a schema-prefix field defaulting to "LQEX". DB2Z also passes a
      // dbName, so it gets a database-name field defaulting to "LQEDB" as well.
      options.add(createVendorOption(request, Vendor.DB2I, appConfigUri, "LQEX", null));
      options.add(createVendorOption(request, Vendor.DB2Z, appConfigUri, "LQEX", "LQEDB"));
      options.add(createVendorOption(request, Vendor.POSTGRESQL, appConfigUri, null, null));
      options.add(createVendorOption(request, Vendor.ORACLE, appConfigUri, null, null));
      options.add(createVendorOption(request, Vendor.SQLSERVER, appConfigUri, null, null));
    }
    choice.put("options", options);
    choices.add(choice);
    option.put("choices", choices);
    return option;
  }

  /**
   * Builds one vendor option with one service aimed at the app-config URI. Each service arg holds
   * a token that wraps a param name in percent signs, and the params array declares that same
   * name. The args and params must therefore be added under the same conditions; schemaDesc and
   * dbName act only as presence flags, and their values are not copied.
   */
  private JSONObject createVendorOption(HttpServletRequest request, Vendor vendor,
      String appConfigUri, String schemaDesc, String dbName) throws JSONException {
    JSONObject option = new JSONObject();
    option.put("displayName", vendor.getLabel());
    option.put("exit", false);
    option.put("value", vendor.name());
    JSONArray services = new JSONArray();
    JSONObject service = new JSONObject();
    service.put("url", appConfigUri);
    JSONObject args = new JSONObject();
    args.put("db.vendor", vendor.name());
    // Derby is the only vendor that gets no password arg or password param; every other vendor
    // gets both.
    boolean needsCreds = !Vendor.DERBY.equals(vendor);
    if (needsCreds) {
      args.put("db.password", "%db.password%");
    }
    args.put("db.location", "%db.location%");
    if (schemaDesc != null) {
      args.put("db.schema.prefix", "%db.schema.prefix%");
    }
    if (dbName != null) {
      args.put("db.name", "%db.name%");
    }
    service.put("args", args);
    JSONArray params = new JSONArray();
    JSONObject location = new JSONObject();
    // Every vendor gets a location field, prefilled with the vendor's example, remapped for Derby.
    location.put("default", getContextAwareExample(vendor));
    location.put("description",
        Messages.getClientString("SetupDescriptorServlet.jdbc.loc", request));
    location.put("displayName", Messages.getClientString("AppConfig.prop.jdbc.location", request));
    location.put("name", "db.location");
    location.put("sensitivity", "notSensitive");
    location.put("validationOnly", false);
    params.add(location);
    if (needsCreds) {
      JSONObject password = new JSONObject();
      password
          .put("displayName", Messages.getClientString("AppConfig.prop.jdbc.password", request));
      password.put("name", "db.password");
      password.put("sensitivity", "notSensitive");
      password.put("validationOnly", false);
      params.add(password);
    }
    if (schemaDesc != null) {
      JSONObject schema = new JSONObject();
      schema.put("default", "LQEX");
      schema.put("displayName", Messages.getClientString("AppConfig.prop.jdbc.schema", request));
      schema.put("name", "db.schema.prefix");
      schema.put("sensitivity", "notSensitive");
      schema.put("validationOnly", false);
      params.add(schema);
    }
    if (dbName != null) {
      JSONObject dbname = new JSONObject();
      dbname.put("default", "LQEDB");
      dbname.put("displayName", Messages.getClientString("AppConfig.prop.jdbc.name", request));
      dbname.put("name", "db.name");
      dbname.put("sensitivity", "notSensitive");
      dbname.put("validationOnly", false);
      params.add(dbname);
    }
    service.put("params", params);
    services.add(service);
    option.put("services", services);
    return option;
  }

  @Override
  protected String[] getAllowedMethods() {
    return new String[] { "GET" };
  }

  /**
   * Builds the option shown when a data source is already configured. The location description
   * formats the message with the vendor label as argument 0 and the stored location as argument 1.
   */
  private JSONObject createCurrentVendorOption(HttpServletRequest request, Vendor vendor,
      String appConfigUri, String currentLocation) throws JSONException {
    JSONObject option = new JSONObject();
    option.put("displayName", vendor.getLabel());
    option.put("exit", false);
    option.put("value", vendor.name());
    JSONArray params = new JSONArray();
    JSONObject location = new JSONObject();
    location.put("default", getContextAwareExample(vendor));
    location.put("description", MessageFormat.format(
        Messages.getClientString("SetupDescriptorServlet.curr.loc", request),
        new Object[] { vendor.getLabel(), currentLocation }));
    location.put("displayName", Messages.getClientString("AppConfig.prop.jdbc.location", request));
    location.put("name", "db.location");
    location.put("sensitivity", "notSensitive");
    location.put("validationOnly", false);
    params.add(location);
    return option;
  }

  /**
   * Only Derby's example is rewritten. replaceFirst treats "/lqe" as a regex and replaces its
   * first match with the context path, so a webapp at "/foo" turns ".../lqe/..." into
   * ".../foo/...". The root context path is the empty string, so in that case "/lqe" is simply
   * removed.
   */
  private String getContextAwareExample(Vendor vendor) {
    // remap the derby example location to the webapp's context path
    if (!vendor.equals(Vendor.DERBY)) {
      return vendor.getExample();
    }
    return vendor.getExample().replaceFirst("/lqe", getServletContext().getContextPath());
  }
}
