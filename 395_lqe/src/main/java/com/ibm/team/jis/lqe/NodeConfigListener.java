/*
 * Watches a node configuration entry in the key-value store and passes each changed version to the
 * load monitor. Added and updated entries are both parsed as a Node and compared with the last one
 * seen, which starts as the constructor's initial config; removals are ignored.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.Node;
import com.ibm.team.jis.lqe.load.LoadMonitor;
import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class NodeConfigListener implements IKVStoreChangeListener {

    private static Log logger = LogFactory.getLog( NodeConfigListener.class );

    private INode previousConfig;
    private final LoadMonitor loadMonitor;

    public NodeConfigListener( final INode initialConfig, final LoadMonitor loadMonitor ) {
        this.previousConfig = initialConfig;
        this.loadMonitor = loadMonitor;
    }

    @Override
    public void added( final KeyValuePair added ) {
        updated( added );
    }

    @Override
    public void updated( final KeyValuePair updated ) {
        try {
            final Node updatedConfig = new Node( updated.value );
            // updateNode is called only when the parsed node differs from the previous one by
            // equals, so rewriting an identical value does not reach the monitor.
            if ( !updatedConfig.equals( this.previousConfig ) ) {
                this.loadMonitor.updateNode( updatedConfig );
            }
            // The remembered config advances on every successful parse, even when nothing changed.
            this.previousConfig = updatedConfig;
        }
        catch ( final JSONException e ) {
            // On unparsable JSON the error is logged and previousConfig keeps the last value that
            // parsed.
            logger.error( Messages.getServerString( "QueryConfigListener.json" ), e ); //$NON-NLS-1$
        }
    }

    @Override
    public void removed( final String keyRemoved ) {
        // nothing
    }
}
