/*
 * Stand-in for the JDK class com.sun.awt.AWTUtilities, which JDK 17 no longer has.
 * It holds only the members that ui/UIManager and core/BxpCalendar use and does the work
 * through java.awt.Window.
 */
package com.sun.awt;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Window;

public final class AWTUtilities {

    public enum Translucency { PERPIXEL_TRANSPARENT, TRANSLUCENT, PERPIXEL_TRANSLUCENT }

    private AWTUtilities() {
    }

    public static void setWindowOpacity(Window window, float opacity) {
        window.setOpacity(opacity);
    }

    public static void setWindowShape(Window window, Shape shape) {
        window.setShape(shape);
    }

    public static void setWindowOpaque(Window window, boolean opaque) {
        Color c = window.getBackground();
        if (c == null) {
            c = Color.white;
        }
        window.setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), opaque ? 255 : 0));
    }
}
