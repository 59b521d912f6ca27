/*
 * Rewrites the authentication settings of every TRS description stored in LQE_BLOB_CONFIG under
 * the Config store name. The first phase reads all matching rows, deserializes each blob into an
 * RDF model keyed by its akey, and commits. The second phase edits each model in turn. The old
 * authType, rewritePattern and oauthProperties fields are merged into one authProperties map and
 * then cleared. The model is serialized back into its row and committed before the next entry.
 * Statements and result sets go into lists so the finally block can close any that are still open,
 * including after a failure.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.config.entities.AbstractEntity;
import com.ibm.team.jis.lqe.config.entities.fields.StringField;
import com.ibm.team.jis.lqe.config.entities.fields.StringMapField;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

public class AuthConfig2001Handler implements IUpgradeHandler {
    @SuppressWarnings("boxing")
    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor)
            throws UpgradeException {
        monitor.setTitle(Messages.getServerString("AuthConfig2001Handler.title")); //$NON-NLS-1$
        monitor.setMessage(Messages.getServerString("AuthConfig2001Handler.searching")); //$NON-NLS-1$

        DataSource dataSource = provider.getJDBCDataSource();
        Connection conn = null;
        // Every statement and result set is recorded here so that JDBCUtilities.close in the
        // finally block can release it, even if the code throws before its own close call.
        List<PreparedStatement> statements = new ArrayList<PreparedStatement>();
        List<ResultSet> resultSets = new ArrayList<ResultSet>();
        // Maps each row's akey to its deserialized model; the same key later selects the row to
        // update.
        Map<String, Model> trsDescs = new HashMap<String, Model>();

        try {
            conn = JDBCUtilities.getConnection(dataSource);
            // The LIKE pattern below matches every key that starts with "trsdescription".
            PreparedStatement pstmt = conn.prepareStatement("SELECT akey, avalue FROM LQE_BLOB_CONFIG WHERE aname=? AND akey LIKE ?"); //$NON-NLS-1$
            statements.add(pstmt);
            int index = 1;
            pstmt.setString(index++, StoreIdFactory.Config.getName());
            pstmt.setString(index++, "trsdescription%"); //$NON-NLS-1$

            ResultSet rs = pstmt.executeQuery();
            resultSets.add(rs);
            // All rows are loaded before any update runs, so the query's result set is finished
            // before the same connection issues UPDATE statements.
            while (rs.next()) {
                String key = rs.getString("akey"); //$NON-NLS-1$
                Model trsDescModel = ModelUtil.deserializeModel(rs.getBlob("avalue").getBinaryStream()); //$NON-NLS-1$
                trsDescs.put(key, trsDescModel);
            }

            // Commits the read before the per-entry updates begin.
            conn.commit();
            rs.close();
            pstmt.close();

            // Total entry count, used as the denominator in the progress message.
            long size = trsDescs.keySet().size();
            long count = 0;
            for (String key : trsDescs.keySet()) {
                // An empty anonymous subclass wraps the model so that the field objects below can
                // read and write its TRSDescriptionEntity properties.
                final AbstractEntity e = new AbstractEntity(AbstractEntity.TRSDescriptionEntity,
                        trsDescs.get(key)) {
                };
                StringField authTypeField = new StringField(e, AbstractEntity.TRSDescriptionEntity, "authType"); //$NON-NLS-1$
                StringField rewritePatternField = new StringField(e, AbstractEntity.TRSDescriptionEntity, "rewritePattern"); //$NON-NLS-1$
                StringMapField oauthPropertiesField = new StringMapField(e, AbstractEntity.TRSDescriptionEntity,
                        "oauthProperties"); //$NON-NLS-1$

                String oldAuthType = authTypeField.get();
                String oldRewritePattern = rewritePatternField.get();
                Map<String, String> oldOAuthProperties = oauthPropertiesField.get();

                String oauthConsumerKey = oldOAuthProperties.get("key"); //$NON-NLS-1$
                String oauthConsumerSecret = oldOAuthProperties.get("secret"); //$NON-NLS-1$
                String oauthRequestTokenUrl = oldOAuthProperties.get("request-token-url"); //$NON-NLS-1$
                String oauthUserAuthorizationUrl = oldOAuthProperties.get("user-authorization-url"); //$NON-NLS-1$
                String oauthAccessTokenUrl = oldOAuthProperties.get("access-token-url"); //$NON-NLS-1$

                Map<String, String> newAuthProperties = new HashMap<String, String>();
                // Only the exact value "jlip" maps to "jlip-sso"; a null or any other old type
                // falls through to the rule below.
                if (oldAuthType != null && oldAuthType.equals("jlip")) { //$NON-NLS-1$
                    newAuthProperties.put("authType", "jlip-sso"); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    // No consumer key gives "noauth". A key without a rewrite pattern gives
                    // "oauth10a", and a key with a pattern gives "jts-preconfigured". For example,
                    // key "k" with pattern null yields "oauth10a".
                    newAuthProperties.put("authType", //$NON-NLS-1$
                            oauthConsumerKey == null ? "noauth" : oldRewritePattern == null ? "oauth10a" : "jts-preconfigured"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }

                // Each old OAuth value is copied under its new oAuth.* name only when present, so
                // absent values leave no entry in the map.
                if (oauthConsumerKey != null) {
                    newAuthProperties.put("oAuth.consumerKey", oauthConsumerKey); //$NON-NLS-1$
                }
                if (oauthConsumerSecret != null) {
                    newAuthProperties.put("oAuth.consumerSecret", oauthConsumerSecret); //$NON-NLS-1$
                }
                if (oauthRequestTokenUrl != null) {
                    newAuthProperties.put("oAuth.requestTokenURL", oauthRequestTokenUrl); //$NON-NLS-1$
                }
                if (oauthUserAuthorizationUrl != null) {
                    newAuthProperties.put("oAuth.userAuthorizationURL", oauthUserAuthorizationUrl); //$NON-NLS-1$
                }
                if (oauthAccessTokenUrl != null) {
                    newAuthProperties.put("oAuth.accessTokenURL", oauthAccessTokenUrl); //$NON-NLS-1$
                }
                if (oldRewritePattern != null) {
                    newAuthProperties.put("rewrite-pattern", oldRewritePattern); //$NON-NLS-1$
                }

                StringMapField upgradedAuthPropertiesField = new StringMapField(e, AbstractEntity.TRSDescriptionEntity,
                        "authProperties"); //$NON-NLS-1$
                upgradedAuthPropertiesField.set(newAuthProperties);

                // The old fields are cleared after the new map is set, so the saved model carries
                // only the new authProperties form.
                authTypeField.set(null);
                rewritePatternField.set(null);
                oauthPropertiesField.set(null);

                // A new statement is prepared for each entry and added to the list for cleanup in
                // the finally block.
                PreparedStatement updateStmt = conn.prepareStatement("UPDATE LQE_BLOB_CONFIG SET avalue=? WHERE aname=? AND akey=?"); //$NON-NLS-1$
                statements.add(updateStmt);
                index = 1;
                updateStmt.setBlob(index++, new ByteArrayInputStream(ModelUtil.serializeModel(e.getModel())));
                updateStmt.setString(index++, StoreIdFactory.Config.getName());
                updateStmt.setString(index++, key);

                updateStmt.executeUpdate();
                // Commits each entry on its own, so entries already upgraded stay upgraded if a
                // later one fails.
                conn.commit();
                updateStmt.close();

                // count is incremented before formatting, so the first message reports 1 of size.
                monitor.setMessage(MessageFormat.format(Messages.getServerString("AuthConfig2001Handler.status"), //$NON-NLS-1$
                        new Object[] { ++count, size }));
            }

        } catch (SQLException e) {
            // Only SQLException is wrapped here; any other exception propagates unchanged after
            // the finally block runs.
            throw new UpgradeException(e);

        } finally {
            // Releases the connection and every recorded statement and result set, whether or not
            // the upgrade succeeded.
            JDBCUtilities.close(conn, resultSets, statements);
        }
        // The single work unit is reported only when the whole loop completes without an
        // exception.
        monitor.worked();
    }

    @Override
    public int getTotalWorkUnits() {
        // Matches the one monitor.worked() call made at the end of doUpgrade.
        return 1;
    }

}
