/*
 * Holds an access token and its secret as two string fields on one resource typed
 * AccessTokenEntity, either in a fresh in-memory model or found as the only such resource in a
 * given model.
 */
package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.StringField;

public class AccessTokenEntity extends AbstractEntity {

    /**
     * AccessTokenEntity here names the inherited AbstractEntity constant, not this class, because
     * a variable wins over a type name in an expression.
     */
    final static Resource _type = AccessTokenEntity;

    public AccessTokenEntity(Model model) {
        super(_type, model);
    }

    public AccessTokenEntity() {
        super(_type);
    }

    final StringField _token = new StringField(this, _type, "token");
    final StringField _secret = new StringField(this, _type, "secret");

    public String getToken() {
        return _token.get();
    }

    public void setToken(String token) {
        _token.set(token);
    }

    public String getSecret() {
        return _secret.get();
    }

    public void setSecret(String secret) {
        _secret.set(secret);
    }
}
