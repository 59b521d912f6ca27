/*
 * Answers GET requests with a JSON setup descriptor holding the application title, a run order of
 * 800 and an ordered steps array. The database step is always present. Its single JDBC choice
 * nests a db.vendor choice. That choice lists the vendor from the stored JDBC data source
 * configuration when the servlet context has one; otherwise it lists seven vendors whose services
 * point at the app-config wizard. A TRS step is added after it unless the file configuration turns
 * it off. Every URL is built from the request's application root URL, and descriptive strings are
 * looked up through Messages with the request.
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

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.AbstractServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doGet(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		try {
			// Get the context root URL
			final String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
			// Adds a trailing slash only when one is missing, so roots ending in lqe or lqe/ both
			// give lqe/app-config and lqe/setup.
			final String baseUri = appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/");
			final String wizardUri = baseUri.concat("app-config");
			final String setupUri = baseUri.concat("setup");

			final JSONObject desc = new JSONObject();
			desc.put("application", SCUtil.getAppTitle(getServletContext()));
			desc.put("runOrder", 800);

			final JSONArray steps = new JSONArray();
			// The database step always comes first in the array and carries stepNumber 1.
			steps.add(createDbStep(request, setupUri, wizardUri));

			final FileConfiguration fileConfig = (FileConfiguration) getServletContext()
					.getAttribute("lqe.fileconfig");
			// The TRS step is dropped only when the configuration exists, contains
			// lqe.noSetupWizard and that value is true. A missing configuration, a missing key or
			// false all keep the step, and the containsKey check keeps getBoolean from being asked
			// for an absent key.
			final boolean setup = fileConfig == null
					|| !fileConfig.containsKey("lqe.noSetupWizard")
					|| !fileConfig.getBoolean("lqe.noSetupWizard");
			if (setup) {
				// The TRS service URL is the setup URL plus /trs, while the step's own stepURL
				// opens the final page of the plain setup URL.
				steps.add(createTrsStep(request, setupUri, setupUri.concat("/trs")));
			}
			desc.put("steps", steps);

			// Status and content type are set before anything is written to the body.
			response.setStatus(HttpServletResponse.SC_OK);
			response.setHeader("Content-Type", "application/json");
			response.getWriter().write(desc.toString(true));
		} catch (final Exception e) {
			HttpErrorWriter.writeUnknownExceptionAsError(request, response, e,
					true);
		}
	}

	/**
	 * Builds the second step: one choice named trs.add whose single option, built by
	 * createTrsOption, calls the TRS URL.
	 */
	private JSONObject createTrsStep(final HttpServletRequest request, final String setupUri,
			final String trsUri) throws JSONException {
		final JSONObject step = new JSONObject();

		step.put("description",
				Messages.getClientString("SetupDescriptorServlet.trs.desc", request));
		step.put("displayName",
				Messages.getClientString("SetupDescriptorServlet.trs.name", request));
		step.put("pageId", "configure.trs.page");
		step.put("stepNumber", 2);

		step.put("stepURL", setupUri + "#page=final");
		step.put("proxy", false);
		// Only this step sets runLast; the database step leaves it out.
		step.put("runLast", true);

		final JSONArray choices = new JSONArray();
		final JSONObject choice = new JSONObject();
		choice.put("default", "AddTRS");
		choice.put("description",
				Messages.getClientString("SetupDescriptorServlet.trs.add", request));
		choice.put("displayName",
				Messages.getClientString("SetupDescriptorServlet.trs.name", request));
		choice.put("name", "trs.add");
		choice.put("sensitivity", "notSensitive");
		choice.put("validationOnly", false);

		final JSONArray options = new JSONArray();
		options.add(createTrsOption(request, trsUri));
		choice.put("options", options);

		choices.add(choice);
		step.put("choices", choices);

		return step;
	}

	/**
	 * The option value AddTRS must equal the default of the enclosing choice so that the option is
	 * preselected.
	 */
	private JSONObject createTrsOption(final HttpServletRequest request, final String trsUri)
			throws JSONException {
		final JSONObject option = new JSONObject();

		option.put("displayName",
				Messages.getClientString("SetupDescriptorServlet.trs.add", request));
		option.put("exit", false);
		option.put("value", "AddTRS");

		final JSONArray services = new JSONArray();
		final JSONObject service = new JSONObject();
		service.put("url", trsUri);

		services.add(service);

		option.put("services", services);

		return option;
	}

	/**
	 * Builds the first step with one db.type choice that defaults to its only option, JDBC.
	 */
	private JSONObject createDbStep(final HttpServletRequest request, final String setupUri,
			final String wizardUri) throws JSONException {
		final JSONObject step = new JSONObject();

		step.put("description", Messages.getClientString("SetupDescriptorServlet.db.desc", request));
		step.put("displayName", Messages.getClientString("SetupDescriptorServlet.db.name", request));
		step.put("pageId", "configure.database.page");
		step.put("stepNumber", 1);

		step.put("stepURL", setupUri + "#page=jdbc");
		step.put("fetchMessage",
				Messages.getClientString("SetupDescriptorServlet.db.working", request));
		step.put("proxy", false);

		final JSONArray choices = new JSONArray();
		final JSONObject choice = new JSONObject();
		choice.put("default", "JDBC");
		choice.put("description",
				Messages.getClientString("SetupDescriptorServlet.jdbc.desc", request));
		choice.put("displayName",
				Messages.getClientString("SetupDescriptorServlet.jdbc.name", request));
		choice.put("name", "db.type");
		choice.put("sensitivity", "notSensitive");
		choice.put("validationOnly", false);

		final JSONArray options = new JSONArray();
		// The JDBC option receives two URLs: the wizard URL for vendors that are not yet
		// configured and setup/wait for an existing one. createJdbcOption decides which of them is
		// used.
		options.add(createJdbcOption(request, wizardUri, setupUri.concat("/wait")));
		choice.put("options", options);

		choices.add(choice);
		step.put("choices", choices);

		return step;
	}

	private JSONObject createJdbcOption(final HttpServletRequest request, final String wizardUri,
			final String waitUri) throws JSONException {
		final JSONObject option = new JSONObject();

		option.put("exit", false);
		option.put("value", "JDBC");

		final JSONArray choices = new JSONArray();
		final JSONObject choice = new JSONObject();
		choice.put("displayName",
				Messages.getClientString("AppConfig.prop.jdbc.vendor", request));
		choice.put("name", "db.vendor");
		choice.put("sensitivity", "notSensitive");
		choice.put("validationOnly", false);

		final JSONArray options = new JSONArray();

		final FileConfiguration dbConfig = (FileConfiguration) getServletContext()
				.getAttribute("lqe.jdbcDataSourceConfig");
		// When a data source is already configured, only that vendor is offered and it becomes the
		// default; otherwise the full vendor list is offered.
		if (dbConfig != null) {
			// Enum.valueOf throws IllegalArgumentException for a name that is not a Vendor
			// constant and NullPointerException for a missing value; either propagates to the
			// catch in doGet.
			final Vendor currentVendor = Vendor.valueOf(dbConfig
					.getString("db.vendor"));
			choice.put("default", currentVendor.name());
			options.add(createCurrentVendorOption(request, currentVendor, waitUri,
					dbConfig.getString("db.location")));
		} else {
			// The default comes from the property's declared default value, not from the order of
			// the options below.
			choice.put("default", ((Vendor) JdbcConfigProperties.VENDOR_TYPE.getDefaultValue())
					.name());
			options.add(createVendorOption(request, Vendor.DERBY, wizardUri, null, null, null));
			options.add(createVendorOption(request, Vendor.DB2, wizardUri, null, null, null));
			// createVendorOption only checks whether its last three arguments are null. Here DB2I
			// gains a schema name field, and DB2Z below gains a schema prefix field and a database
			// name field.
			options.add(createVendorOption(request, Vendor.DB2I, wizardUri, null, "LQEX", null));
			options.add(createVendorOption(request, Vendor.DB2Z, wizardUri, "LQEX", null, "LQEDB"));
			options.add(createVendorOption(request, Vendor.POSTGRESQL, wizardUri, null, null, null));
			options.add(createVendorOption(request, Vendor.ORACLE, wizardUri, null, null, null));
			options.add(createVendorOption(request, Vendor.SQLSERVER, wizardUri, null, null, null));
		}
		choice.put("options", options);

		choices.add(choice);
		option.put("choices", choices);

		return option;
	}

	/**
	 * Builds a vendor entry whose single service posts to the wizard URL. Its args and its params
	 * are guarded by the same conditions, so they always describe the same set of fields.
	 */
	private JSONObject createVendorOption(final HttpServletRequest request, final Vendor vendor,
			final String wizardUri, final String schemaPrefix, final String schemaName,
			final String dbName) throws JSONException {
		final JSONObject option = new JSONObject();

		option.put("displayName", vendor.getLabel());
		option.put("exit", false);
		option.put("value", vendor.name());

		final JSONArray services = new JSONArray();
		final JSONObject service = new JSONObject();
		service.put("url", wizardUri);

		final JSONObject args = new JSONObject();
		args.put("db.vendor", vendor.name());
		// Derby gets neither a password arg nor a password param; every other vendor gets both.
		final boolean needsCreds = !Vendor.DERBY.equals(vendor);
		if (needsCreds) {
			// Each arg value is the matching param name wrapped in percent signs. When adding a
			// field, add both the arg and the param under the same condition.
			args.put("db.password", "%db.password%");
		}
		args.put("db.location", "%db.location%");
		if (schemaPrefix != null) {
			args.put("db.schema.prefix", "%db.schema.prefix%");
		}
		if (schemaName != null) {
			args.put("db.schema.name", "%db.schema.name%");
		}
		if (dbName != null) {
			args.put("db.name", "%db.name%");
		}
		service.put("args", args);

		final JSONArray params = new JSONArray();

		// Location
		final JSONObject location = new JSONObject();
		location.put("default", getContextAwareExample(vendor));
		location.put(
				"description",
				Messages.getClientString("SetupDescriptorServlet.jdbc.loc", request));
		location.put("displayName",
				Messages.getClientString("AppConfig.prop.jdbc.location", request));
		location.put("name", "db.location");
		location.put("sensitivity", "notSensitive");
		location.put("validationOnly", false);
		params.add(location);

		if (needsCreds) {
			final JSONObject password = new JSONObject();
			password.put("displayName",
					Messages.getClientString("AppConfig.prop.jdbc.password", request));
			password.put("name", "db.password");
			password.put("sensitivity", "notSensitive");
			password.put("validationOnly", false);
			params.add(password);
		}

		if (schemaPrefix != null) {
			final JSONObject schema = new JSONObject();
			// The default shown is the literal LQEX, not the value passed as schemaPrefix.
			schema.put("default", "LQEX");
			schema.put("displayName",
					Messages.getClientString("AppConfig.prop.jdbc.schema", request));
			schema.put("name", "db.schema.prefix");
			schema.put("sensitivity", "notSensitive");
			schema.put("validationOnly", false);
			params.add(schema);
		}

		if (schemaName != null) {
			final JSONObject schema = new JSONObject();
			schema.put("default", "LQEX");
			schema.put("displayName",
					Messages.getClientString("AppConfig.prop.jdbc.schema.name", request));
			schema.put("name", "db.schema.name");
			schema.put("sensitivity", "notSensitive");
			schema.put("validationOnly", false);
			params.add(schema);
		}

		if (dbName != null) {
			final JSONObject dbname = new JSONObject();
			dbname.put("default", "LQEDB");
			dbname.put("displayName",
					Messages.getClientString("AppConfig.prop.jdbc.name", request));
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

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.AbstractServlet#getAllowedMethods()
	 */
	@Override
	protected String[] getAllowedMethods() {
		// Only GET is listed, and doGet is the only handler here.
		return new String[] { "GET" };
	}

	/**
	 * Builds the entry for an already configured vendor. It has a single location param and a
	 * service that calls the wait URL with no args.
	 */
	private JSONObject createCurrentVendorOption(final HttpServletRequest request,
			final Vendor vendor, final String waitUri, final String currentLocation)
			throws JSONException {
		final JSONObject option = new JSONObject();

		option.put("displayName", vendor.getLabel());
		option.put("exit", false);
		option.put("value", vendor.name());

		final JSONArray params = new JSONArray();

		// Location
		final JSONObject location = new JSONObject();
		location.put("default", getContextAwareExample(vendor));
		// The localized pattern receives the vendor label as argument 0 and the stored location as
		// argument 1.
		location.put(
				"description",
				MessageFormat.format(
						Messages.getClientString("SetupDescriptorServlet.curr.loc", request),
						vendor.getLabel(), currentLocation));
		location.put("displayName",
				Messages.getClientString("AppConfig.prop.jdbc.location", request));
		location.put("name", "db.location");
		location.put("sensitivity", "notSensitive");
		location.put("validationOnly", false);
		params.add(location);

		final JSONArray services = new JSONArray();
		final JSONObject service = new JSONObject();
		service.put("url", waitUri);
		services.add(service);

		option.put("services", services);

		return option;
	}

	/**
	 * Returns the vendor's example location, adjusting only Derby's example to the deployed
	 * context path.
	 */
	private String getContextAwareExample(final Vendor vendor) {
		if (!vendor.equals(Vendor.DERBY)) {
			return vendor.getExample();
		}

		// Replaces the first occurrence of /lqe in Derby's example; for example, a context path of
		// /rs turns that segment into /rs.
		return vendor.getExample().replaceFirst("/lqe", getServletContext().getContextPath());
	}
}
