/*
 * Serializes configurations, global configurations and configuration spaces into UTF-8 JSON
 * strings. Each public entry point makes a fresh generator over an in-memory buffer from the
 * shared factory and opens one top-level object. A private writer (writeConf, writeGlobalConf or
 * writeConfSpace) then adds fields to the open object before the entry point closes it and decodes
 * the buffer as UTF-8. The collection variants nest one object per item under its URI as key.
 * Writers only emit fields, so the surrounding object must already be open when they are called.
 */
package com.ibm.team.vvc.server.core.util;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.ConfSpace;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.internal.GlobalConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.SecurityService;
import com.ibm.team.vvc.shared.core.models.GlobalConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

public class ToJsonUtil {
	/**
	 * Field names shared by all writers; GLOBAL tells a global configuration (true) from a local
	 * one (false).
	 */
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String URI = "uri";
	public static final String MUTABLE = "mutable";
	public static final String SPACE_URI = "spaceUri";
	public static final String SPACE_TITLE = "spaceTitle";
	public static final String TYPE = "type";
	public static final String ARCHIVE = "archive";
	public static final String UNDER_CONSTRUCTION = "underConstruction";
	public static final String ENUMERATION_URI = "enumerationUri";
	public static final String POINT_URI = "pointUri";
	public static final String PARENT_URI = "parentUriRef";
	public static final String CHILDREN = "children";
	public static final String ALLOWED_ACTIONS = "allowedActions";
	public static final String CONTROLLING_AREA_NAME = "controllingAreaName";
	public static final String CONTROLLING_AREA_URI = "controllingAreaUri";
	public static final String DIMENSION_VALUE_SET = "dimensionValueSet";
	public static final String CREATOR = "creator";
	public static final String GLOBAL = "GLOBAL";

	/**
	 * One factory serves all calls; each call builds its own generator and buffer, so no output
	 * state is shared between calls.
	 */
	private static final JsonFactory factory = new JsonFactory();
	private static final JsonEncoding JSON_ENCODING = JsonEncoding.UTF8;

	public static String confToJson(Conf conf, String enumUri, SecurityService.Permissions permissions) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			JsonGenerator g = factory.createJsonGenerator(baos, JSON_ENCODING);
			g.writeStartObject();
			writeConf(g, conf, enumUri, permissions);
			g.writeEndObject();
			// Flushing pushes buffered bytes into baos before toString reads it; without it the
			// returned text could be cut short.
			g.flush();
			g.close();
		} catch (IOException e) {
			throw new ServerRuntimeException("Error generating JSON results!", e);
		}
		try {
			// Decodes with the same UTF-8 the generator wrote, so non-ASCII titles come back
			// unchanged.
			return baos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ServerRuntimeException(e);
		}
	}

	public static String globalConfToJson(RequestContext context, String globalConfUri) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			JsonGenerator g = factory.createJsonGenerator(baos, JSON_ENCODING);
			g.writeStartObject();
			writeGlobalConf(context, g, globalConfUri);
			g.writeEndObject();
			g.flush();
			g.close();
		} catch (IOException e) {
			throw new ServerRuntimeException("Error generating JSON results for global configuration "+globalConfUri, e);
		}
		try {
			return baos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ServerRuntimeException(e);
		}
	}

	/**
	 * Output is one object: each conf under its own URI, followed by each global configuration
	 * under its URI, e.g. {"c1":{...},"g1":{...}}. A conf missing from permissionMap yields null
	 * permissions, so its entry has no allowedActions or controlling area fields.
	 */
	public static String confsToJson(RequestContext context, Collection<Conf> confs,
			Collection<String> globalConfigurations, String enumUri, Map<Conf, SecurityService.Permissions> permissionMap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			JsonGenerator g = factory.createJsonGenerator(baos, JSON_ENCODING);
			g.writeStartObject();
			for (Conf conf : confs) {
				g.writeObjectFieldStart(conf.getUri());
				writeConf(g, conf, enumUri, permissionMap.get(conf));
				g.writeEndObject();
			}
			writeGlobalConfigurations(g, context, globalConfigurations);
			g.writeEndObject();
			g.flush();
			g.close();
		} catch (IOException e) {
			throw new ServerRuntimeException("Error generating JSON results!", e);
		}
		try {
			return baos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ServerRuntimeException(e);
		}
	}

	public static String ConfSpaceToJson(ConfSpace space) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			JsonGenerator g = factory.createJsonGenerator(baos, JSON_ENCODING);
			g.writeStartObject();
			writeConfSpace(g, space);
			g.writeEndObject();
			g.flush();
		} catch (IOException e) {
			throw new ServerRuntimeException("Error generating JSON results!", e);
		}
		try {
			return baos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ServerRuntimeException(e);
		}
	}

	/**
	 * An empty collection yields {}.
	 */
	public static String ConfSpacesToJson(Collection<ConfSpace> spaces) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			JsonGenerator g = factory.createJsonGenerator(baos, JSON_ENCODING);
			g.writeStartObject();
			for (ConfSpace space : spaces) {
				g.writeObjectFieldStart(space.getUri());
				writeConfSpace(g, space);
				g.writeEndObject();
			}
			g.writeEndObject();
			g.flush();
		} catch (IOException e) {
			throw new ServerRuntimeException("Error generating JSON results!", e);
		}
		try {
			return baos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ServerRuntimeException(e);
		}
	}

	private static void writeGlobalConfigurations(JsonGenerator g, RequestContext context,
			Collection<String> globalConfigurations) throws JsonGenerationException, IOException {
		// Each global configuration URI becomes a key whose object holds the fields from
		// writeGlobalConf.
		for (String gc : globalConfigurations) {
			g.writeObjectFieldStart(gc);
			writeGlobalConf(context, g, gc);
			g.writeEndObject();
		}
	}

	private static void writeGlobalConf(RequestContext context, JsonGenerator g, String gc)
			throws JsonGenerationException, IOException {
		// Only the first element returned by the service for this URI is used, cast to
		// GlobalConfiguration.
		GlobalConfiguration gcr = (GlobalConfiguration) context.getService(GlobalConfigurationResourceService.class)
				.get(gc).get(0);

		g.writeBooleanField(GLOBAL, true);
		g.writeStringField(TITLE, gcr.getTitle());
		// A null description is written as an empty string, so the field is always present.
		g.writeStringField(DESCRIPTION, gcr.getDescription() == null ? "" : gcr.getDescription());
		// The URI written is the one passed in, not one read from the resource.
		g.writeStringField(URI, gc);
		g.writeBooleanField(MUTABLE, gcr.isMutable());

		g.flush();
		
	}

	private static void writeConf(JsonGenerator g, Conf conf, String enumUri, SecurityService.Permissions permissions)
			throws JsonGenerationException, IOException {
		// Local configurations write the same first five fields as global ones, with GLOBAL false.
		g.writeBooleanField(GLOBAL, false);
		g.writeStringField(TITLE, conf.title);
		g.writeStringField(DESCRIPTION, conf.description == null ? "" : conf.description);
		g.writeStringField(URI, conf.getUri());
		g.writeBooleanField(MUTABLE, conf.mutable);

		g.writeStringField(SPACE_URI, conf.space.getUri());
		g.writeStringField(SPACE_TITLE, conf.space.title);

		// Each flag is true only when state equals that constant; a null state throws
		// NullPointerException here.
		g.writeBooleanField(ARCHIVE, conf.state.equals(Conf.STATE.ARCHIVED));
		g.writeBooleanField(UNDER_CONSTRUCTION, conf.state.equals(Conf.STATE.UNDER_CONSTRUCTION));

		g.writeStringField(CREATOR, conf.creator);

		// Checked in this order, so a conf matching several tests gets the first type. One
		// matching none aborts the whole serialization with an unchecked exception that the
		// callers' IOException handlers do not catch.
		if (ExplorerUtils.isChangesetConf(conf)) {
			g.writeStringField(TYPE, "changeset");
		} else if (ExplorerUtils.isWorkspace(conf)) {
			g.writeStringField(TYPE, "workspace");
		} else if (ExplorerUtils.isSnapshot(conf)) {
			g.writeStringField(TYPE, "snapshot");
		} else {
			throw new ServerRuntimeException("Configuration is not a workspace, snapshot, or change set!");
		}

		// enumerationUri appears only when the caller supplies one.
		if (enumUri != null) {
			g.writeStringField(ENUMERATION_URI, enumUri);
		}

		g.writeStringField(POINT_URI, conf.point.getUri());

		// parentUriRef is omitted for a conf with no base.
		if (conf.base != null) {
			g.writeStringField(PARENT_URI, conf.base.toString());
		}

		Collection<Conf> children = ExplorerUtils.getChildren(conf);
		// An empty child list writes no children field at all, rather than an empty array.
		if (!children.isEmpty()) {
			g.writeArrayFieldStart("children");
			for (Conf child : ExplorerUtils.getChildren(conf)) {
				g.writeString(child.getUri());

			}
			g.writeEndArray();
		}

		if (permissions != null) {
			g.writeObjectFieldStart(ALLOWED_ACTIONS);
			// Each allowed action becomes a key with value true, e.g. actions ["edit","delete"]
			// give {"edit":true,"delete":true}.
			for (String permission : permissions.getAllowedActions()) {
				g.writeBooleanField(permission, Boolean.TRUE);
			}
			g.writeEndObject();

			g.writeStringField(CONTROLLING_AREA_NAME, permissions.getControllingAreaName());
			g.writeStringField(CONTROLLING_AREA_URI, permissions.getControllingAreaUri());
		}

		// Only the dimension keys of the point are written; their values are left out.
		g.writeArrayFieldStart(DIMENSION_VALUE_SET);
		for (String dim : conf.point.getDimensionsAndValues().keySet()) {
			g.writeString(dim);
		}
		g.writeEndArray();

		g.flush();
	}

	/**
	 * Being public, it can write a space into any object the caller has opened; unlike the conf
	 * writers, it passes description through without replacing null.
	 */
	public static void writeConfSpace(JsonGenerator g, ConfSpace space) throws JsonGenerationException, IOException {
		g.writeStringField(TITLE, space.title);
		g.writeStringField(DESCRIPTION, space.description);
		g.writeStringField(URI, space.getUri());
		g.writeStringField(TYPE, "space");
		g.flush();
	}
}
