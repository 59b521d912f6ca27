/*
 * Rewrites database-neutral SQL text into the dialect of the database in use. The init method
 * picks a dialect-specific provider from the lower-cased database name and keeps it as the
 * delegate, and every data-type getter forwards to it. The adjustDataTypes method reads a whole
 * UTF-8 stream, swaps each type placeholder for the delegate's type name and returns the result as
 * a new in-memory stream. Calls on the shared instance need init first, because the delegate is
 * null until then.
 */
package com.ibm.team.vvc.server.core.rdb.providers;

import com.google.common.base.Charsets;
import com.google.common.collect.Maps;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class RdbProvider implements IRdbProvider {

	/**
	 * Each placeholder here is replaced literally, braces included, by the matching getter in
	 * adjustDataTypes.
	 */
	public static final String INTEGER = "{INTEGER}";
	public static final String BIG_INT = "{BIGINT}";
	public static final String SMALL_INT = "{SMALLINT}";
	public static final String BOOLEAN = "{BOOLEAN}";
	public static final String BLOB = "{BLOB}";
	public static final String SETTING_JSONDATA = "{SETTING_JSONDATA}";
	public static final String TITLE = "{TITLE}";
	public static final String DESCRIPTION = "{DESCRIPTION}";
	public static final String EXTERNALURI = "{EXTERNALURI}";
	public static final String TIMESTAMP = "{TIMESTAMP}";
	public static final String HUGE_INT = "{HUGEINT}";

	/**
	 * Keys are lower case, matched against the lower-cased database name; several names map to one
	 * provider class, such as derby and derby_net both to DerbyProvider.
	 */
	private static Map<String, Class<? extends DefaultProvider>> providers = Maps.newHashMap();

	static {
		providers.put("derby", DerbyProvider.class);
		providers.put("derby_net", DerbyProvider.class);
		providers.put("db2", Db2Provider.class);
		providers.put("db2i", Db2Provider.class);
		providers.put("db2z", Db2Provider.class);
		providers.put("sqlserver", MsSqlProvider.class);
		providers.put("oracle", OracleProvider.class);
	}

	/**
	 * The one shared instance, since the constructor is private; the delegate set by init is
	 * therefore shared by all callers.
	 */
	public static RdbProvider instance = new RdbProvider();

	private RdbProvider() {
	}

	private IRdbProvider delegate;

	/**
	 * An unknown name gives a null class, and the resulting NullPointerException is caught and
	 * rethrown as ServerRuntimeException, as is any failure of newInstance. Calling init again
	 * replaces the delegate.
	 */
	public void init(IDbProvider jafDbProvider) {
		try {
			String name = jafDbProvider.getName();
			Class<? extends DefaultProvider> clazz = providers.get(name.toLowerCase());
			// Class.newInstance needs the provider class to have an accessible no-argument
			// constructor.
			delegate = clazz.newInstance();
		} catch (Exception e) {
			throw new ServerRuntimeException(e);
		}

	}

	public InputStream adjustDataTypes(InputStream stream) {
		try {
			// The whole stream is read into memory before any replacement, so a placeholder split
			// across read buffers is still matched.
			String content = CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));
			// The caller's stream is closed here, so the caller must not reuse it after this call.
			Closeables.closeQuietly(stream);
			// Every occurrence is replaced, not just the first; for example, two columns typed
			// {INTEGER} both take the value of getIntegerDataType.
			content = content.replace(INTEGER, getIntegerDataType());
			content = content.replace(BIG_INT, getBigIntegerDataType());
			content = content.replace(SMALL_INT, getSmallIntegerDataType());
			content = content.replace(BOOLEAN, getBooleanDataType());
			content = content.replace(BLOB, getBlobDataType());
			content = content.replace(SETTING_JSONDATA, getSettingJsonDataType());
			content = content.replace(TITLE, getTitleDataType());
			content = content.replace(DESCRIPTION, getDescriptionDataType());
			content = content.replace(EXTERNALURI, getExternalUriDataType());
			content = content.replace(TIMESTAMP, getTimestampDataType());
			content = content.replace(HUGE_INT, getHugeIntegerDataType());
			return new ByteArrayInputStream(content.getBytes(Charsets.UTF_8));
		} catch (IOException e) {
			// A read failure is wrapped unchecked, so callers see ServerRuntimeException rather
			// than IOException.
			throw new ServerRuntimeException(e);
		}
	}

	@Override
	public String getTimestampDataType() {
		return delegate.getTimestampDataType();
	}

	@Override
	public String getIntegerDataType() {
		return delegate.getIntegerDataType();
	}

	@Override
	public String getBigIntegerDataType() {
		return delegate.getBigIntegerDataType();
	}

	@Override
	public String getSmallIntegerDataType() {
		return delegate.getSmallIntegerDataType();
	}

	@Override
	public String getBooleanDataType() {
		return delegate.getBooleanDataType();
	}

	@Override
	public String getBlobDataType() {
		return delegate.getBlobDataType();
	}

	@Override
	public String getSettingJsonDataType() {
		return delegate.getSettingJsonDataType();
	}

	@Override
	public String getTitleDataType() {
		return delegate.getTitleDataType();
	}

	@Override
	public String getDescriptionDataType() {
		return delegate.getDescriptionDataType();
	}

	@Override
	public String getExternalUriDataType() {
		return delegate.getExternalUriDataType();
	}

	@Override
	public String getHugeIntegerDataType(){
		return delegate.getHugeIntegerDataType();
	}
}
