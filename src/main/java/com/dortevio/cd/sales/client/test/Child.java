/*
 * Test entity with a private id, a public name and a Parent link, all printed by toString.
 */
package com.dortevio.cd.sales.client.test;

/**
 * DbUtils 测试用的子表实体：parent 按它的 id 存
 */
public class Child {
	private int id;
	public String name;
	public Parent parent;

	@Override
	public String toString() {
		return "Child{id=" + id + ", name='" + name + "', parent=" + parent + "}";
	}
}
