/*
 * A checked exception with no fields or constructors of its own.
 */
package com.peldavio.someday.util;

public class Base64DecoderException extends Exception {}
