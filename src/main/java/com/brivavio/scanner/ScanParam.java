package com.brivavio.scanner;

/**
 * One engine setting. The native layer reads and writes these fields by name.
 */
public class ScanParam {
    int id;
    int value;
}
