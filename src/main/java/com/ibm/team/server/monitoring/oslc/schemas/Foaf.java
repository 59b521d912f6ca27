/*
 * Provides fixed Jena handles for one RDF vocabulary, so other code can write and match statements
 * without rebuilding URI strings each time. Each handle is the namespace string NS with a term
 * name appended, created through one private in-memory model while the class initializes;
 * properties come first, then resources that name types. Jena compares resources and properties by
 * URI, so these handles work with any other model, and the private model serves only as a factory.
 * Nothing here changes after class loading, so callers just read the public constants and need no
 * setup or call order.
 */
package com.ibm.team.server.monitoring.oslc.schemas;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

public class Foaf
{
	/**
	 * Must stay above every handle that uses it. Static fields initialize in textual order, so a
	 * handle declared before this line would call createResource or createProperty on null, and
	 * loading the class would fail with an initializer error. Creating a resource or property adds
	 * no statements, so this model stays empty.
	 */
	private static Model m_model = ModelFactory.createDefaultModel();

	/**
	 * A compile-time constant, so where it sits among the static fields does not matter, and an
	 * expression such as NS + "age" is also a constant folded at compile time. Each term URI below
	 * is this string followed by the local name.
	 */
	public static final String NS = "http://xmlns.com/foaf/0.1/";

	/**
	 * Gives callers the same string as NS and as the URI of NAMESPACE, for code that expects a
	 * method rather than a field.
	 */
	public static String getURI()
	{
		return NS;
	}

        /**
         * The namespace itself as a resource, for places where the vocabulary URI has to appear as
         * an RDF node rather than as a plain string.
         */
        public static final Resource NAMESPACE = m_model.createResource( NS );

    /**
     * Properties follow. Each can serve as a predicate in any model, and a statement matches only
     * when its predicate URI is exactly equal, case included.
     */
    public static final Property account = m_model.createProperty( NS + "account" );
    public static final Property accountName = m_model.createProperty( NS + "accountName" );
    public static final Property accountServiceHomepage = m_model.createProperty( NS + "accountServiceHomepage" );
    public static final Property age = m_model.createProperty( NS + "age" );
    public static final Property aimChatID = m_model.createProperty( NS + "aimChatID" );
    public static final Property based_near = m_model.createProperty( NS + "based_near" );
    public static final Property birthday = m_model.createProperty( NS + "birthday" );
    public static final Property currentProject = m_model.createProperty( NS + "currentProject" );
    public static final Property depiction = m_model.createProperty( NS + "depiction" );
    public static final Property depicts = m_model.createProperty( NS + "depicts" );
    public static final Property dnaChecksum = m_model.createProperty( NS + "dnaChecksum" );
    public static final Property familyName = m_model.createProperty( NS + "familyName" );
    /**
     * family_name is a different URI from familyName, so code that reads names has to check each
     * form it wants to accept; givenname and givenName differ in the same way.
     */
    public static final Property family_name = m_model.createProperty( NS + "family_name" );
    public static final Property firstName = m_model.createProperty( NS + "firstName" );
    public static final Property focus = m_model.createProperty( NS + "focus" );
    public static final Property fundedBy = m_model.createProperty( NS + "fundedBy" );
    public static final Property geekcode = m_model.createProperty( NS + "geekcode" );
    public static final Property gender = m_model.createProperty( NS + "gender" );
    public static final Property givenName = m_model.createProperty( NS + "givenName" );
    public static final Property givenname = m_model.createProperty( NS + "givenname" );
    public static final Property holdsAccount = m_model.createProperty( NS + "holdsAccount" );
    public static final Property homepage = m_model.createProperty( NS + "homepage" );
    public static final Property icqChatID = m_model.createProperty( NS + "icqChatID" );
    public static final Property img = m_model.createProperty( NS + "img" );
    public static final Property interest = m_model.createProperty( NS + "interest" );
    public static final Property isPrimaryTopicOf = m_model.createProperty( NS + "isPrimaryTopicOf" );
    public static final Property jabberID = m_model.createProperty( NS + "jabberID" );
    public static final Property knows = m_model.createProperty( NS + "knows" );
    public static final Property lastName = m_model.createProperty( NS + "lastName" );
    public static final Property logo = m_model.createProperty( NS + "logo" );
    public static final Property made = m_model.createProperty( NS + "made" );
    public static final Property maker = m_model.createProperty( NS + "maker" );
    public static final Property mbox = m_model.createProperty( NS + "mbox" );
    public static final Property mbox_sha1sum = m_model.createProperty( NS + "mbox_sha1sum" );
    public static final Property member = m_model.createProperty( NS + "member" );
    public static final Property membershipClass = m_model.createProperty( NS + "membershipClass" );
    public static final Property msnChatID = m_model.createProperty( NS + "msnChatID" );
    public static final Property myersBriggs = m_model.createProperty( NS + "myersBriggs" );
    public static final Property name = m_model.createProperty( NS + "name" );
    public static final Property nick = m_model.createProperty( NS + "nick" );
    public static final Property openid = m_model.createProperty( NS + "openid" );
    public static final Property page = m_model.createProperty( NS + "page" );
    public static final Property pastProject = m_model.createProperty( NS + "pastProject" );
    public static final Property phone = m_model.createProperty( NS + "phone" );
    public static final Property plan = m_model.createProperty( NS + "plan" );
    public static final Property primaryTopic = m_model.createProperty( NS + "primaryTopic" );
    public static final Property publications = m_model.createProperty( NS + "publications" );
    public static final Property schoolHomepage = m_model.createProperty( NS + "schoolHomepage" );
    public static final Property sha1 = m_model.createProperty( NS + "sha1" );
    public static final Property skypeID = m_model.createProperty( NS + "skypeID" );
    public static final Property status = m_model.createProperty( NS + "status" );
    public static final Property surname = m_model.createProperty( NS + "surname" );
    public static final Property theme = m_model.createProperty( NS + "theme" );
    public static final Property thumbnail = m_model.createProperty( NS + "thumbnail" );
    public static final Property tipjar = m_model.createProperty( NS + "tipjar" );
    public static final Property title = m_model.createProperty( NS + "title" );
    public static final Property topic = m_model.createProperty( NS + "topic" );
    public static final Property topic_interest = m_model.createProperty( NS + "topic_interest" );
    public static final Property weblog = m_model.createProperty( NS + "weblog" );
    public static final Property workInfoHomepage = m_model.createProperty( NS + "workInfoHomepage" );
    public static final Property workplaceHomepage = m_model.createProperty( NS + "workplaceHomepage" );
    public static final Property yahooChatID = m_model.createProperty( NS + "yahooChatID" );

    /**
     * Resources below name types rather than predicates. They are plain Resource handles, so code
     * that writes or looks up a type has to pair them with a type predicate itself.
     */
    public static final Resource Group = m_model.createResource( NS + "Group" );
    public static final Resource Agent = m_model.createResource( NS + "Agent" );
    public static final Resource OnlineChatAccount = m_model.createResource( NS + "OnlineChatAccount" );
    public static final Resource OnlineGamingAccount = m_model.createResource( NS + "OnlineGamingAccount" );
    public static final Resource OnlineEcommerceAccount = m_model.createResource( NS + "OnlineEcommerceAccount" );
    public static final Resource PersonalProfileDocument = m_model.createResource( NS + "PersonalProfileDocument" );
    public static final Resource Image = m_model.createResource( NS + "Image" );
    public static final Resource OnlineAccount = m_model.createResource( NS + "OnlineAccount" );
    public static final Resource Person = m_model.createResource( NS + "Person" );
    public static final Resource Organization = m_model.createResource( NS + "Organization" );
    public static final Resource LabelProperty = m_model.createResource( NS + "LabelProperty" );
    public static final Resource Document = m_model.createResource( NS + "Document" );
    /**
     * New terms can be added anywhere after m_model, with the same NS-plus-name pattern, and need
     * no other change.
     */
    public static final Resource Project = m_model.createResource( NS + "Project" );
}
