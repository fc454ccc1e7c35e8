/*
 * Empty class with no fields, methods or behavior of its own.
 */
package com.cyvorio.base.coretext;

public class PlaceholderBlock {
}
