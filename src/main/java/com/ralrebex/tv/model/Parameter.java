/*
 * A name and value pair that the request runnables collect in lists for URLHelper.getParamsString.
 */
package com.ralrebex.tv.model;

/**
 * 请求参数，名称与值。
 */
public class Parameter {
	public String name;
	public String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
