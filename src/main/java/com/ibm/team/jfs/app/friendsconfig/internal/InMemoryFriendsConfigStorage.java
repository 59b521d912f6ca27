package com.ibm.team.jfs.app.friendsconfig.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.friendsconfig.AbstractFriendsConfigStorage;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Friends held in memory: read from a friends document (RDF/XML, as
 * {@link FriendsConfig#emitPrivateDocument(java.io.OutputStream)} writes it) or taken from a list.
 * Friends are matched by id when updated or removed.
 */
public class InMemoryFriendsConfigStorage extends AbstractFriendsConfigStorage {

	private final List<IFriend> friends = new CopyOnWriteArrayList<IFriend>();

	public InMemoryFriendsConfigStorage(List<IFriend> friends) {
		this.friends.addAll(friends);
	}

	/**
	 * Reads the friends of an RDF/XML friends document; the stream is not closed. A document that
	 * is not RDF/XML fails with Jena's (unchecked) exception.
	 */
	public InMemoryFriendsConfigStorage(InputStream friendsDocument) {
		Model model = ModelFactory.createDefaultModel();
		try {
			model.read(friendsDocument, ""); //$NON-NLS-1$
			ResIterator subjects = model.listSubjectsWithProperty(RDF.type, FriendsConfig.FRIEND_TYPE);
			while (subjects.hasNext()) {
				friends.add(readFriend(subjects.nextResource()));
			}
		} finally {
			model.close();
		}
	}

	private static IFriend readFriend(Resource resource) {
		String id = null;
		String title = null;
		URI rootServices = null;
		URI scr = null;
		String key = null;
		String secret = null;
		String hostKey = null;
		boolean internal = false;
		boolean trusted = false;
		List<String> domains = new ArrayList<String>();
		StmtIterator statements = resource.listProperties();
		while (statements.hasNext()) {
			Statement statement = statements.nextStatement();
			Property predicate = statement.getPredicate();
			RDFNode object = statement.getObject();
			if (predicate.equals(FriendsConfig.ID_PREDICATE)) {
				id = text(object);
			} else if (predicate.equals(FriendsConfig.DC_TITLE_PREDICATE)) {
				title = text(object);
			} else if (predicate.equals(FriendsConfig.ROOT_SERVICE_PREDICATE)) {
				rootServices = URI.create(text(object));
			} else if (predicate.equals(FriendsConfig.SCR_LOCATION_PREDICATE)) {
				scr = URI.create(text(object));
			} else if (predicate.equals(FriendsConfig.CONSUMER_KEY_PREDICATE)) {
				key = text(object);
			} else if (predicate.equals(FriendsConfig.CONSUMER_SECRET_PREDICATE)) {
				secret = text(object);
			} else if (predicate.equals(FriendsConfig.HOST_CONSUMER_KEY_PREDICATE)) {
				hostKey = text(object);
			} else if (predicate.equals(FriendsConfig.INTERNAL_PREDICATE)) {
				internal = Boolean.parseBoolean(text(object).trim());
			} else if (predicate.equals(FriendsConfig.TRUSTED_CONSUMER_PREDICATE)) {
				trusted = Boolean.parseBoolean(text(object).trim());
			} else if (predicate.equals(FriendsConfig.OAUTH_DOMAIN_PREDICATE)) {
				// one statement a domain, or several domains joined by commas in one literal
				for (String domain : text(object).split(",")) { //$NON-NLS-1$
					if (domain.trim().length() != 0) {
						domains.add(domain.trim());
					}
				}
			}
		}
		if (id == null) {
			// a document without ids: the consumer key names the friend, as it does for the server
			id = key;
		}
		return FriendFactory.FACTORY.createFriend(id, title, domains, rootServices, scr, key, secret, internal,
				hostKey, trusted);
	}

	private static String text(RDFNode node) {
		if (node.isLiteral()) {
			return node.asLiteral().getLexicalForm();
		}
		if (node.isURIResource()) {
			return node.asResource().getURI();
		}
		return node.toString();
	}

	@Override
	public List<IFriend> getFriends() {
		return new ArrayList<IFriend>(friends);
	}

	public void addNewFriend(IFriend newFriend) {
		friends.add(newFriend);
	}

	public synchronized void applyUpdatesToFriend(IFriend updatedFriend) {
		for (int i = 0; i < friends.size(); i++) {
			if (sameId(friends.get(i), updatedFriend)) {
				friends.set(i, updatedFriend);
				return;
			}
		}
	}

	public synchronized void removeFriend(IFriend friend) {
		for (IFriend held : friends) {
			if (sameId(held, friend)) {
				friends.remove(held);
				return;
			}
		}
	}

	private static boolean sameId(IFriend a, IFriend b) {
		return a.getId() == null ? a == b : a.getId().equals(b.getId());
	}
}
