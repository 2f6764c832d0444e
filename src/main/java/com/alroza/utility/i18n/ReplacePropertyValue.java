/*
 * Declares an empty class with no fields or methods.
 */
package com.alroza.utility.i18n;

public class ReplacePropertyValue {
}
