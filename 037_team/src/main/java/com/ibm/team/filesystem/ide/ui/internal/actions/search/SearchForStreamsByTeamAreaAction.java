/*
 * Builds a stream search owned by the selected process area, reusing the stream search arguments.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.scm.common.internal.util.ItemId;

public class SearchForStreamsByTeamAreaAction extends AbstractSearchAction {

    public SearchForStreamsByTeamAreaAction() {
        super(SearchForStreamsAction.ARGS);
    }

    @Override
    protected Object createPartInput(Object firstElement) {
        // Assumes the selected element is an IProcessArea; any other type throws
        // ClassCastException.
        return new PlaceSearchCriteria(getRepository(firstElement))
        .withOwnedBy(new ItemId<IProcessArea>((IProcessArea)firstElement))
        .withType(PlaceSearchCriteria.TYPE_STREAM);
    }

}
