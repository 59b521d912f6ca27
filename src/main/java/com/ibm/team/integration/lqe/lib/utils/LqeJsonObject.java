package com.ibm.team.integration.lqe.lib.utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A JSON object read from a stream of UTF-8 bytes, the encoding in which LQE writes its stored
 * JSON, whatever the platform's default charset is.
 */
public class LqeJsonObject extends JSONObject {

    private static final long serialVersionUID = 1L;

    private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8"); //$NON-NLS-1$

    public LqeJsonObject(InputStream is) throws JSONException {
        super(new InputStreamReader(is, CHARSET_UTF8));
    }
}
