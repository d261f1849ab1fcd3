/*
 * Holds one permission resource's code, name, type and order number, set once in the constructor,
 * plus a child list that getChildren() returns live so the tree can be filled through it.
 */
package plus.application.spring.security;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree that PermissionUtils.convertToTree builds.
 */
public class PermissionResourceNode {
	private String code;
	private String name;
	private Integer type;
	private Integer orderNum;
	/**
	 * Starts empty rather than null, so leaf nodes can be iterated without a check.
	 */
	private List<PermissionResourceNode> children = new ArrayList<>();

	public PermissionResourceNode(String code, String name, Integer type, Integer orderNum) {
		this.code = code;
		this.name = name;
		this.type = type;
		this.orderNum = orderNum;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public Integer getType() {
		return type;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public List<PermissionResourceNode> getChildren() {
		return children;
	}
}
