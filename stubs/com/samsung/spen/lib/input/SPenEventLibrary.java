package com.samsung.spen.lib.input;

/**
 * Stand-in for the Samsung S Pen SDK's SPenEventLibrary, which no package registry serves. It has
 * only the constructor that PlayItem calls and does nothing.
 */
public class SPenEventLibrary {

	public SPenEventLibrary() {
	}
}
