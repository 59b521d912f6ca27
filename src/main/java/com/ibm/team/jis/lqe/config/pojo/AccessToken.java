package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.auth.oauth.IAccessToken;

import java.io.ByteArrayInputStream;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A user's OAuth access token for one data source, as stored in the user preferences store under
 * its AccessTokenKey. The stored value is a JSON object with the keys "token" and "secret", the
 * names the configuration record of earlier releases gave the two fields.
 */
public final class AccessToken implements IAccessToken {

    private final String token;

    private final String secret;

    public AccessToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    /**
     * Reads the keys that toBytes writes.
     */
    public AccessToken(byte[] serialized) throws JSONException {
        if (serialized == null) {
            throw new IllegalArgumentException("serialized must not be null"); //$NON-NLS-1$
        }
        JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
        this.token = json.getString("token"); //$NON-NLS-1$
        this.secret = json.getString("secret"); //$NON-NLS-1$
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getSecret() {
        return secret;
    }

    public byte[] toBytes() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token); //$NON-NLS-1$
        json.put("secret", secret); //$NON-NLS-1$
        return json.toString(false).getBytes();
    }
}
