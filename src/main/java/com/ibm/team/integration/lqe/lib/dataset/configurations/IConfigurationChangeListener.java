/*
 * Callbacks for changes to indexed configuration data, registered through
 * IConfigurationDataProvider.registerListener. They cover resources removed or updated, a
 * configuration's component, local id and elements, and selections removed, updated or patched.
 * They also cover patches to selections or other resources that were accepted or rejected, with
 * their serial, context ETag and reason.
 */
package com.ibm.team.integration.lqe.lib.dataset.configurations;

import java.util.Collection;
import java.util.List;

public interface IConfigurationChangeListener {

    public void resourceRemoved(String resourceUri);

    public void resourceUpdated(String resourceUri, boolean wasEmptyAndNewlyIndexed);

    public void configurationUpdated(String configUri, String componentUri, String localConfigId,
        List<String> elements);

    public void selectionsRemoved(String selectionsUri);

    public void selectionsUpdated(String selectionsUri);

    public void selectionsPatched(String selectionsUri, String serial, Collection<String> updatedIdentifiers,
        Collection<String> deletedIdentifiers);

    public void selectionsPatchRejected(String selectionsUri, String serial, String contextETag, String reason);

    public void otherPatched(String selectionsUri, String serial);

    public void otherPatchRejected(String resourceUri, String serial, String contextETag, String reason);
}
