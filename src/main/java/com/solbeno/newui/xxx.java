/*
 * Declares an empty public class with no fields or methods.
 */
package com.solbeno.newui;

public class xxx {
}
