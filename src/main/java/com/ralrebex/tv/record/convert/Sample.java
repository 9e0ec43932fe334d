/*
 * Declares a class with one public no-argument method whose body is empty.
 */
package com.ralrebex.tv.record.convert;

public class Sample {

	public void cc(){
	}
}
