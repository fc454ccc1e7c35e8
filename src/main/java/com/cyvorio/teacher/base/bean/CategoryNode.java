/*
 * Tree node for a category holding an id, name, value and extra text, linked to a parent and a
 * list of children. Equality rests on id and name together, and findChild searches only the direct
 * children.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class CategoryNode implements Serializable {

	private String id;

	private String name;

	private String value;

	private String extra;

	private CategoryNode parent;

	private List<CategoryNode> children;

	/**
	 * The default node has id "0" and an empty name and value, while extra, parent and children
	 * stay null.
	 */
	public CategoryNode() {
		id = "0";
		name = "";
		value = "";
	}

	public CategoryNode(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setParent(CategoryNode parent) {
		this.parent = parent;
	}

	public List<CategoryNode> getChildren() {
		return children;
	}

	public void setChildren(List<CategoryNode> children) {
		this.children = children;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else {
			CategoryNode other = (CategoryNode) o;
			// Equal only when this node's id and name are both non-null and match the other
			// node's; a null id or name makes the node equal to nothing but itself.
			return id == null || !id.equals(other.id) || name == null
					|| !name.equals(other.name) ? false : true;
		}
	}

	@Override
	public int hashCode() {
		// A constant hash stays consistent with equals whatever id and name hold.
		return 0;
	}

	/**
	 * Returns the first direct child whose id equals the given id, or null when children is null,
	 * empty or has no match; grandchildren are not searched.
	 */
	public CategoryNode findChild(String id) {
		if (children != null && children.size() != 0) {
			Iterator<CategoryNode> iterator = children.iterator();
			while (iterator.hasNext()) {
				CategoryNode node = iterator.next();
				if (node.getId().equals(id)) {
					return node;
				}
			}
		}

		return null;
	}
}
