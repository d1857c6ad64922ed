package com.brivavio.scanner;

/**
 * One decoded barcode: its text, its type name and its length.
 */
public class DecodeInfo {
    public String barcode;
    public String codetype;
    public int length;
}
