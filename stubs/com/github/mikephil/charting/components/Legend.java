// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The legend is not drawn by this stand-in.
 */
public class Legend extends ComponentBase {
}
