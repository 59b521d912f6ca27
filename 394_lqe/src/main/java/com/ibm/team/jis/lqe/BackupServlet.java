/*
 * Serves the backup settings. GET returns the current schedule and the latest backup metrics as
 * JSON. POST either saves a scheduled backup configuration or records a one-off backup request.
 * Both POST paths read a UTF-8 JSON body, check the directory through getBackupLocation, and then
 * write into the IBackupConfig stored in the servlet context under lqe.backup.config. Validation
 * failures are reported through send400Response.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.config.IBackupConfig;
import com.ibm.team.jis.lqe.config.IBackupState;
import com.ibm.team.jis.lqe.maintenance.BackupException;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.web.BackupUtil;
import com.ibm.team.jis.lqe.web.DataSourceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BackupServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		ServletContext sc = getServletContext();
		// The config and the state are both needed to build the config section, so if either
		// attribute is missing the response simply has no "config" key.
		IBackupConfig backup = (IBackupConfig) sc
				.getAttribute("lqe.backup.config");
		IBackupState state = (IBackupState) sc
				.getAttribute("lqe.backup.state");

		JSONObject allStatuses = new JSONObject();
		JSONObject backupJson = null;
		if (backup != null && state != null) {
			backupJson = BackupUtil.getBackupConfig(backup, state);
			allStatuses.put("config", backupJson);
		}

		// History is optional as well, so with none of these attributes present the body is just
		// {}.
		IMetricsStore metricsStore = (IMetricsStore)sc.getAttribute("lqe.config.metrics");
		if(metricsStore != null) {
			JSONObject history = DataSourceUtil.getLatestBackupMetrics(metricsStore);
			allStatuses.put("history", history);
		}

		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType("text/json");
		response.getWriter().write(allStatuses.toString(false));
		response.flushBuffer();
	}

	/**
	 * Fields are applied to config one at a time, so a missing key throws after earlier setters
	 * have already run. When enabled is false the method returns right after storing that flag, so
	 * compress, the time and the day flags are neither required nor changed; for example
	 * {"enabled":false} passes without an hour.
	 */
	private static void setFromJson(IBackupConfig config, JSONObject json)
			throws NumberFormatException, IllegalArgumentException {
		Boolean enabled = (Boolean) json.get("enabled");
		if (enabled == null)
			throw new IllegalArgumentException();
		config.setEnabled(enabled);

		if (!config.isEnabled())
			return;

		Boolean compress = (Boolean) json.get("compress");
		if (compress == null)
			throw new IllegalArgumentException();
		config.setCompressed(compress);

		Long hour = (Long) json.get("hour");
		if (hour == null)
			throw new IllegalArgumentException();
		// intValue narrows the parsed Long to an int before it is stored.
		config.setHour(hour.intValue());

		Long min = (Long) json.get("min");
		if (min == null)
			throw new IllegalArgumentException();
		config.setMinute(min.intValue());

		Boolean sunday = (Boolean) json.get("sunday");
		if (sunday == null)
			throw new IllegalArgumentException();
		config.setSunday(sunday);

		Boolean monday = (Boolean) json.get("monday");
		if (monday == null)
			throw new IllegalArgumentException();
		config.setMonday(monday);

		Boolean tuesday = (Boolean) json.get("tuesday");
		if (tuesday == null)
			throw new IllegalArgumentException();
		config.setTuesday(tuesday);

		Boolean wednesday = (Boolean) json.get("wednesday");
		if (wednesday == null)
			throw new IllegalArgumentException();
		config.setWednesday(wednesday);

		Boolean thursday = (Boolean) json.get("thursday");
		if (thursday == null)
			throw new IllegalArgumentException();
		config.setThursday(thursday);

		Boolean friday = (Boolean) json.get("friday");
		if (friday == null)
			throw new IllegalArgumentException();
		config.setFriday(friday);

		Boolean saturday = (Boolean) json.get("saturday");
		if (saturday == null)
			throw new IllegalArgumentException();
		config.setSaturday(saturday);
	}

	/**
	 * Returns "dir" only after checking that it names an existing, writable path. Each failed
	 * check becomes a BackupException whose client-localized message callers send as-is.
	 * IOException from getCanonicalPath and SecurityException from File checks are left to the
	 * caller.
	 */
	private String getBackupLocation(JSONObject json,
			HttpServletRequest request) throws BackupException, IOException {
		String dir = (String) json.get("dir");
		if (dir == null || dir.isEmpty()) {
			throw new BackupException(
					Messages.getClientString("TaskConfigServlet.noBackupDir",
							request));
		} else {
			// Check to see if the directory exists and is writeable
			File test = new File(dir);
			// This will throw an IOException if the filename is invalid
			test.getCanonicalPath();
			if (!test.exists()) {
				throw new BackupException(
						Messages.getClientString(
								"TaskConfigServlet.badBackupDir", request));
			}
			if (!test.canWrite()) {
				throw new BackupException(
						MessageFormat.format(
								Messages.getClientString(
										"TaskConfigServlet.noWriteAccess",
										request), test.toString()));
			}
		}

		return dir;
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// Only type=now selects the one-off backup; any other value, or none, is treated as a
		// configuration save.
		String type = request.getParameter("type");
		if (type != null && type.equals("now")) {
			backupNow(request, response);
		} else {
			setConfig(request, response);
		}
	}

	/**
	 * Stores the body's directory and compress flag on the shared config as the backup-now values,
	 * leaving the scheduled settings untouched.
	 */
	private void backupNow(HttpServletRequest request, HttpServletResponse response) throws IOException {

		ServletContext sc = getServletContext();

		try {
			JSONObject json = JSONObject
					.parse(new InputStreamReader(request.getInputStream(), "UTF-8"));

			String dir = getBackupLocation(json, request);

			Boolean compress = (Boolean) json.get("compress");
			if (compress == null)
				throw new IllegalArgumentException();

			IBackupConfig backup = (IBackupConfig) sc.getAttribute("lqe.backup.config");
			backup.setBackupNowDirectoryPath(dir);
			backup.setBackupNowCompressed(compress);

		} catch (NullPointerException e) {
			String msg = Messages.getClientString("TaskConfigServlet.noBackupDir", request);
			send400Response(msg, response);
			return;
		} catch (IOException e) {
			send400Response(Messages.getClientString(
					"TaskConfigServlet.invalidBackupDir", request), response);
			return;
		} catch (SecurityException e) {
			send400Response(Messages.getClientString(
					"TaskConfigServlet.inaccessibleBackupDir", request), response);
			return;
		} catch (BackupException e) {
			send400Response(e.getMessage(), response);
			return;
		} catch (IllegalArgumentException e) {
			send400Response(Messages.getClientString(
					"TaskConfigServlet.badBackupConfig", request), response);
			return;
		}

        response.setStatus(HttpServletResponse.SC_OK);

	}

	/**
	 * The steps run in a set order. The directory is checked first, so a bad dir rejects the
	 * request before any field changes. The schedule follows, and the directory path is stored
	 * last, once every field was accepted. Parsing happens outside the try, so anything it throws
	 * is not turned into a 400 here.
	 */
	private void setConfig(HttpServletRequest request, HttpServletResponse response) throws IOException {

		ServletContext sc = getServletContext();
		JSONObject json = JSONObject
				.parse(new InputStreamReader(request.getInputStream(), "UTF-8"));

		IBackupConfig backup = (IBackupConfig) sc.getAttribute("lqe.backup.config");

		try {
			String dir = getBackupLocation(json, request);
			setFromJson(backup, json);
			backup.setBackupDirectoryPath(dir);

		} catch (IOException e) {
			send400Response(Messages.getClientString(
					"TaskConfigServlet.invalidBackupDir", request), response);
			return;
		} catch (SecurityException e) {
			send400Response(Messages.getClientString(
					"TaskConfigServlet.inaccessibleBackupDir", request), response);
			return;
		} catch (BackupException e) {
			send400Response(e.getMessage(), response);
			return;
		} catch (NumberFormatException e) {
			send400Response(e.getLocalizedMessage(), response);
			return;
		} catch (IllegalArgumentException e) {
			send400Response(Messages.getClientString(
					"TaskConfigServlet.badBackupConfig", request), response);
			return;
		}

        response.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Writes status 400 with a body like {"error":"..."} and flushes it, so callers return right
	 * after calling it.
	 */
	private void send400Response(String message, HttpServletResponse response) throws IOException {

		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		response.setContentType("text/json");
		JSONObject errObj = new JSONObject();
		errObj.put("error", message);
		response.getWriter().write(errObj.toString(false));
		response.flushBuffer();
	}

	@Override
	protected String[] getAllowedMethods() {
		return new String[]{"GET","POST"};
	}
}
