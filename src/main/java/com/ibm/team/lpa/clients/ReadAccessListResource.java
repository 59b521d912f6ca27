/*
 * Jena-backed view of a read-access list, whose readers are the values of the jp06_user property
 * on this node. The static factory lets the process model wrap URI or blank nodes as this class.
 * getReaders reads those values as Reader objects, while setReaders and copy add readers from any
 * ReadAccessList implementation into this model.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.List;

public class ReadAccessListResource extends ProcessResourceImpl implements ReadAccessList {

	public static Implementation factory = new Implementation() {
		@Override
		public EnhNode wrap(final Node n, final EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new ReadAccessListResource(n, eg);
			} else {
				throw new RuntimeException("Cannot convert node " + n.toString() + " to ReadAccessListResource"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		@Override
		public boolean canWrap(final Node node, final EnhGraph eg) {
			// Literals cannot be wrapped; wrap then throws RuntimeException naming the node.
			if (!(node.isURI()) && !(node.isBlank())) {
				return false;
			}
			return true;
		}

	};

	public ReadAccessListResource(final Node n, final EnhGraph eg) {
		super(n, eg);
	}

	public List<Reader> getReaders() {
		return getProcessModel().listObjectsOfProperty(this, LPASchema.jp06_user, Reader.class);
	}

	/**
	 * Adds to any existing jp06_user values and never removes them.
	 */
	public void setReaders(final List<Reader> readers) {
		for (Reader reader : readers) {
			// A reader of another implementation is first copied into a new ReaderResource from
			// the process model.
			if (!(reader instanceof ReaderResource)) {
				reader = getProcessModel().createReader(null).copy(reader);
			}
			// A reader held in a different model has its statements added here, so the new
			// property's object carries its data.
			if (!getModel().equals(reader.getModel())) {
				getModel().add(reader.getModel());
			}
			addProperty(LPASchema.jp06_user, reader);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ProcessResource> T copy(final T from) {
		if (from instanceof ReadAccessList) {
			final ReadAccessList fromT = (ReadAccessList) from;
			setReaders(fromT.getReaders());
		}

		return (T) this;
	}

}
