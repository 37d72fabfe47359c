/*
 * Bundles tag data. It holds the full lists of tags and tag groups, plus three deprecated
 * structures: a set of tag ids, the groups each tag id belongs to, and a count per id. Every
 * collection starts empty, so the getters return non-null collections unless a setter was given
 * null.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Tag以及关联数据
 */
public class TagAssemble implements Serializable {
	private static final long serialVersionUID = 6818723197635266328L;

	private Set<Integer> tags = new HashSet<Integer>();
	/**
	 * The map's values are sets of group objects, so a tag id with no entry yields null from get,
	 * not an empty set.
	 */
	private Map<Integer, Set<TagGroupDO>> tagToGroupMapping = new HashMap<Integer, Set<TagGroupDO>>();
	/**
	 * Nothing here fills or updates these counts when tags or groups change; the map holds
	 * whatever a caller stored.
	 */
	private Map<Integer, Integer> tagGroupCountMapping = new HashMap<Integer, Integer>();
	private List<TagDO> allTags = new ArrayList<TagDO>();
	private List<TagGroupDO> allTagGroups = new ArrayList<TagGroupDO>();
	
	/**
	 * Returns the live list, not a copy, so adding to it changes this object's state. The setters
	 * likewise keep the caller's collection without copying it.
	 */
	public List<TagDO> getAllTags() {
        return allTags;
    }
    public void setAllTags(List<TagDO> allTags) {
        this.allTags = allTags;
    }
    public List<TagGroupDO> getAllTagGroups() {
        return allTagGroups;
    }
    public void setAllTagGroups(List<TagGroupDO> allTagGroups) {
        this.allTagGroups = allTagGroups;
    }
    @Deprecated
	public Set<Integer> getTags() {
		return tags;
	}
	@Deprecated
	public void setTags(Set<Integer> tags) {
		this.tags = tags;
	}
	@Deprecated
	public Map<Integer, Set<TagGroupDO>> getTagToGroupMapping() {
		return tagToGroupMapping;
	}
	@Deprecated
	public void setTagToGroupMapping(Map<Integer, Set<TagGroupDO>> tagToGroupMapping) {
		this.tagToGroupMapping = tagToGroupMapping;
	}
	@Deprecated
	public Map<Integer, Integer> getTagGroupCountMapping() {
		return tagGroupCountMapping;
	}
	@Deprecated
	public void setTagGroupCountMapping(Map<Integer, Integer> tagGroupCountMapping) {
		this.tagGroupCountMapping = tagGroupCountMapping;
	}


	@Override
	public String toString() {
		// Reflection prints each collection through its own toString, so the output grows with the
		// number of tags and groups held.
		return ToStringBuilder.reflectionToString(this);
	}
}
