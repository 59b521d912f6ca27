package com.ibm.team.integration.lqe.lib.backup.impl;

import java.io.IOException;
import java.util.List;

/**
 * Takes the rows of a table as a backup exports them, one call a row.
 */
public interface ITableRowHandler {

    /**
     * @param rowValues the row's values in column order; the caller may reuse the list after the call
     */
    void handleRow(List<String> rowValues) throws IOException;
}
