/*
 * a tests whether every bit of the flag is set, e.g. a(6,2) is true and a(6,3) false; b sets those
 * bits.
 */
package dev;

/**
 * Bit flag helpers.
 */
public class k {

	public static boolean a(int aFlags, int aFlag) {
		return (aFlags & aFlag) == aFlag;
	}

	public static int b(int aFlags, int aFlag) {
		return aFlags | aFlag;
	}
}
