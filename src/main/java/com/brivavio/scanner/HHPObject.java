/*
 * Carries one decode result from the native decode call to DecodeHandler: bytes, length and type
 * string.
 */
package com.brivavio.scanner;

public class HHPObject {
    byte[] data;
    int length;
    String type;
}
