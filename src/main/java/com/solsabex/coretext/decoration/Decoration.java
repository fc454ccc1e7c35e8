package com.solsabex.coretext.decoration;

/**
 * Page-wide decoration held by {@link com.solsabex.coretext.PageConfig}; none is drawn yet.
 */
public class Decoration {
}
