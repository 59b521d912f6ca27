/*
 * Creates the database schema from the bundled SQL script and, as a pre-setup service, forces the
 * database service singleton to load early.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.google.common.io.CharStreams;
import com.ibm.team.vvc.server.common.services.PreSetupService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.core.rdb.providers.RdbProvider;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.Logger;

public class RdbInitializer implements PreSetupService, UsesRequestContext {

  @Override
  public void preSetup() {
    // Reading the static field runs RdbService's constructor, which builds the session factory and
    // checks or creates the schema.
    RdbService _x = RdbService.instance; // Just touch instance to force it creation.
  }

  static void createTables(SqlSession session) throws SQLException, MalformedURLException, IOException {
    // The script is read from the plugin's resources and passed through the provider's data type
    // adjustment before it is split into lines.
    List<String> contents = CharStreams.readLines(new InputStreamReader(RdbProvider.instance.adjustDataTypes(new URL("platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/vvc.sql").openStream())));

    String statement = "";

    for (String s : contents) {

      // An empty line ends a statement and runs what has been gathered, so a statement runs only
      // when an empty line follows it. Several blank lines in a row do nothing extra.
      if (s.isEmpty()) {
        if (!statement.isEmpty()) {
          Logger.getLogger(RdbInitializer.class).info("Creating tables:\n" + statement);

          Statement sqlStatement = session.getConnection().createStatement();
          sqlStatement.execute(statement);
          @SuppressWarnings("unused")
          int updatedRecords = sqlStatement.getUpdateCount();
          sqlStatement.close();

          statement = "";
        }

        continue;
      }

      // strip comment
      int i = s.indexOf('#');
      // Text after '#' is dropped. This happens after the empty-line check, so a comment-only line
      // adds just a newline and does not end a statement.
      if (i != -1) {
        s = s.substring(0, i);
      }

      statement += s + "\n";
    }
  }
  
  @Override
  public void setRequestContext(RequestContext context) {
    
  }

}
