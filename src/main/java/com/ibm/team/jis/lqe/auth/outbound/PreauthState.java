package com.ibm.team.jis.lqe.auth.outbound;

import java.net.URI;

/**
 * This class describes the state of a given TRS's authorization.
 *
 */
public class PreauthState {

    private final URI trsUri;
    private URI challenge = null;
    boolean isIgnored = false;

    //Represents some non authorization related error that interfered with
    //determining the authorization state.
    private boolean isError = false;
    private String message = null;

    public PreauthState(final URI trsUri) {
        this.trsUri = trsUri;
    }

    public URI getTrsUri() {
        return trsUri;
    }

    public URI getChallenge() {
        return challenge;
    }

    public boolean isIgnored() {
        return isIgnored;
    }

    public void setChallenge(final URI challengeUri) {
        this.challenge = challengeUri;
    }

    public void setIgnored(final boolean ignored) {
        this.isIgnored = ignored;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(final boolean isError) {
        this.isError = isError;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }


}
