/*
 * Prints the first ten characters of a fixed string to standard output.
 */
package com.jh.dhb.utils;

public class Test {
	public static void main(String[] args) {
		String text="我撒的发的发发的发的发啊打发打发";
		System.out.println(text.substring(0, 10));
	
	}
}
