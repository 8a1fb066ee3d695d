/*
 * Declares an empty class with no fields or methods.
 */
package com.jaldevex.app;

public class AaActivity {
}
