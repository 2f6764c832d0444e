/*
 * Declares an empty public class with no members or behavior.
 */
package com.alroza.utility.ssl;

public class CustomKeystore {
}
