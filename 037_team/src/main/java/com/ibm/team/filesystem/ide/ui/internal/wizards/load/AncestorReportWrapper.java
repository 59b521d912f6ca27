/*
 * Pairs an ancestor report with the component it came from, and derives display data from the
 * report's list of name/item pairs: a slash-joined path, a component-root check, the item id of
 * the folder picked by NamedSiloedItem.getProjectFolder, and a NamedSiloedItem built from the same
 * component and report.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.List;

public class AncestorReportWrapper {

    private final IAncestorReport report;
    private final IComponent component;

    public AncestorReportWrapper(IAncestorReport report, IComponent component) {
        this.report = report;
        this.component = component;
    }

    public IComponent getComponent() {
        return component;
    }

    public IAncestorReport getReport() {
        return report;
    }

    public UUID getItemId() {
        return NamedSiloedItem.getProjectFolder(report).getItem().getItemId();
    }

    public String getPath() {
        // The path leaves out the first and last pair. For example, pairs named a, b, c, d give
        // "b/c", and two or fewer pairs give an empty string because the loop never runs.
        StringBuilder builder = new StringBuilder();
        List<INameItemPair> pairs = report.getNameItemPairs();

        // skip the first and the last pair, join the rest with '/'
        for (int i = 1; i < pairs.size() - 1; i++) {
            INameItemPair pair = pairs.get(i);
            String name = pair.getName();
            if (i > 1) {
                builder.append('/');
            }
            builder.append(name);
        }
        String path = builder.toString();
        return path;
    }

    public NamedSiloedItem toNamedSiloedItem() {
        return new NamedSiloedItem(component, report);
    }

    /**
     * At most two pairs means nothing lies between the first and last pair, which is the same case
     * in which getPath returns an empty string.
     */
    public boolean isComponentRoot() {
        if (report.getNameItemPairs().size() <= 2) {
            return true;
        } else {
            return false;
        }
    }
}
