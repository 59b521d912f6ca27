// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ibm.websphere.objectgrid.deployment.DeploymentPolicy;

/**
 * The grids of an objectGrid XML document, read for this stand-in's in-process grids: for each grid
 * ({@code <objectGrid name>}) its backing maps ({@code <backingMap name pluginCollectionRef>}), the
 * index names that each map's plugin collection declares (a bean whose class name ends in "Index",
 * with a property "Name"), and the grid's lifecycle listeners (a bean with id
 * "ObjectGridLifecycleListener" or "ObjectGridEventListener").
 */
public final class GridConfiguration implements DeploymentPolicy {

	/** One grid's maps (with their index names) and listener classes. */
	static final class Grid {
		final Map<String,Set<String>> maps = new LinkedHashMap<String,Set<String>>();
		final List<String> listeners = new ArrayList<String>();
	}

	final Map<String,Grid> grids = new LinkedHashMap<String,Grid>();

	private GridConfiguration() {
	}

	public static GridConfiguration read(URL objectGridXml) throws ObjectGridException {
		GridConfiguration c = new GridConfiguration();
		if (objectGridXml == null)
			return c;
		try (InputStream in = objectGridXml.openStream()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
			Map<String,Set<String>> indexesByCollection = new LinkedHashMap<String,Set<String>>();
			for (Element coll : elements(root, "backingMapPluginCollection")) {
				Set<String> names = new LinkedHashSet<String>();
				for (Element bean : elements(coll, "bean"))
					if (bean.getAttribute("className").endsWith("Index"))
						for (Element p : elements(bean, "property"))
							if ("Name".equals(p.getAttribute("name")))
								names.add(p.getAttribute("value"));
				indexesByCollection.put(coll.getAttribute("id"), names);
			}
			for (Element og : elements(root, "objectGrid")) {
				Grid g = new Grid();
				for (Element bm : elements(og, "backingMap")) {
					Set<String> idx = indexesByCollection.get(bm.getAttribute("pluginCollectionRef"));
					g.maps.put(bm.getAttribute("name"), idx == null ? new LinkedHashSet<String>() : idx);
				}
				for (Element bean : elements(og, "bean")) {
					String id = bean.getAttribute("id");
					if (id.equals("ObjectGridLifecycleListener") || id.equals("ObjectGridEventListener"))
						g.listeners.add(bean.getAttribute("className"));
				}
				c.grids.put(og.getAttribute("name"), g);
			}
			return c;
		} catch (Exception e) {
			throw new ObjectGridException("Cannot read the grid configuration " + objectGridXml, e);
		}
	}

	private static List<Element> elements(Element e, String localName) {
		List<Element> l = new ArrayList<Element>();
		NodeList nl = e.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n instanceof Element)
				l.add((Element)n);
		}
		return l;
	}
}
