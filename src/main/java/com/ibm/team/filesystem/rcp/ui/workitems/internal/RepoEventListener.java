/*
 * Repository event listener whose handler ignores every batch of events it receives.
 */
package com.ibm.team.filesystem.rcp.ui.workitems.internal;

import com.ibm.team.repository.client.util.IListener;

import java.util.List;

public class RepoEventListener implements IListener {

    public void handleEvents(List events) {
    }
}
