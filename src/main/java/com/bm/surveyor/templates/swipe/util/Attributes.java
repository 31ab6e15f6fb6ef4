/*
 * Groups swipe settings; the Mode enum offers Single or Multiple.
 */
package com.bm.surveyor.templates.swipe.util;

public class Attributes {
    public static enum Mode {
        Single, Multiple
    }
}
