/*
 * Maps a storage area's XML description onto getters: each getter reads one child of
 * jazz:StorageArea through its XPath. The prefixes are declared on the type. Index rule and
 * history mode come back as raw strings, which IndexRule.from and HistoryMode.from can convert.
 */
package com.ibm.team.vvc.server.common.services.jfs;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

@Namespaces({
        @Namespace(prefix = "jazz", uri = "http://galbenia.net/xmlns/foundation/1.0/"),
        @Namespace(prefix = "rdfs", uri = "http://www.w3.org/2000/01/rdf-schema#") })
public interface JfsStorageArea {
    @XPathLocation(path = "//jazz:StorageArea/rdfs:label")
    public String getStorageName();

    @XPathLocation(path = "//jazz:StorageArea/jazz:frontsideURL")
    public String getFrontSideUrl();

    @XPathLocation(path = "//jazz:StorageArea/jazz:indexer")
    public String getIndexRule();

    @XPathLocation(path = "//jazz:StorageArea/jazz:historyMode")
    public String getHistoryMode();

}
