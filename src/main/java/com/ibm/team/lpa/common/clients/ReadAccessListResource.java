/*
 * Jena-backed read access list whose readers are the objects of the jp06_user property on this
 * node; setReaders links readers into this model, and copy uses it to duplicate another list.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.List;

public class ReadAccessListResource extends ProcessResourceImpl implements ReadAccessList {
	public static Implementation factory =  new Implementation(){

		public EnhNode wrap(Node n, EnhGraph eg) {
			if(canWrap(n,eg)) {
				return new ReadAccessListResource(n,eg);
			} else {
				throw new RuntimeException(
						"Cannot convert node "+n.toString()+" to ReadAccessListResource");
			}
		}
		// Only URI and blank nodes can be wrapped; a literal node makes wrap throw.
		public boolean canWrap(Node node, EnhGraph eg) {
			if (node.isURI() || node.isBlank()) 
				return true;
			return false;
		}
	};
	
	
	public ReadAccessListResource(Node n, EnhGraph eg) {
		super(n, eg);
	}

	public List<Reader> getReaders() {
		return getProcessModel().listObjectsOfProperty(this, LPASchema.jp06_user, Reader.class);
	}
	
	public void setReaders(List<Reader> readers) {
		for (Reader reader : readers) {
			// A reader of another implementation is first copied into a new ReaderResource from
			// this process model.
			if (!(reader instanceof ReaderResource))
				reader = getProcessModel().createReader(null).copy(reader);
			// the resource can be either part of this process model or belong to a different process model
			if (!getModel().equals(reader.getModel())) {
				// A reader from another model has all of that model's statements added here, so
				// its url triple stays reachable.
				getModel().add(reader.getModel());
			}
			addProperty(LPASchema.jp06_user, reader);
		}
	}
	
	public <T extends ProcessResource> T copy(T from) {
		if(from instanceof ReadAccessList) {
			ReadAccessList fromT = (ReadAccessList)from;
			setReaders(fromT.getReaders());
		}
		return (T) this;
	}
}
