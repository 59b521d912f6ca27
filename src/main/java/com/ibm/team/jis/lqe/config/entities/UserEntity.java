/*
 * Stores a user's ID and an ignore list of strings, each as a field bound to this entity's type
 * and a property name.
 */
package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.StringField;
import com.ibm.team.jis.lqe.config.entities.fields.StringSetField;

import java.util.Set;

public class UserEntity extends AbstractEntity {
	// inherited vocabulary constant for this entity type
	static final Resource _type = UserEntity;

	final StringField _userId = new StringField(this, _type, "userId");
	final StringSetField _ignoreList = new StringSetField(this, _type, "ignoreList");

	public UserEntity(Model model) {
		super(_type, model);
	}

	public UserEntity() {
		super(_type);
	}

	/**
	 * Builds an empty entity through the no-argument constructor and then stores the given ID.
	 */
	@Deprecated
	public UserEntity(String userId) {
		this();
		setUserId(userId);
	}

	public String getUserId() {
		return _userId.get();
	}

	public void setUserId(String userId) {
		_userId.set(userId);
	}

	public Set<String> getIgnoreList() {
		return _ignoreList.get();
	}
	
	public void setIgnoreList(Set<String> ignoreList) {
		_ignoreList.set(ignoreList);
	}
}
