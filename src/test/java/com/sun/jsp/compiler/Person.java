/*
 * Test bean with a String name and an int age, each with getter and setter.
 */
package com.sun.jsp.compiler;

/**
 * A bean for the tests.
 */
public class Person {
	String name;
	int age;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
}
