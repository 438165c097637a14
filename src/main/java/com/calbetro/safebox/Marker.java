/*
 * Holds no fields or methods and only declares a public type.
 */
package com.calbetro.safebox;

public final class Marker {
}
