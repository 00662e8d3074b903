/*
 * A small working replacement of the slide-and-drag list's MenuItem (under the names the app uses):
 * one menu button, made with its builder h.a_2.
 */
package com.b.a;

import android.graphics.drawable.Drawable;

public class h {

    /** Menu shown at the right end of the row. */
    public static final int DIRECTION_RIGHT = -1;

    int width;
    Drawable background;
    String text;
    int textSize;
    int textColor;
    int direction = DIRECTION_RIGHT;

    /** MenuItem.Builder. */
    public static class a_2 {
        private final h item = new h();

        /** setWidth (pixels). */
        public a_2 a(int width) {
            item.width = width;
            return this;
        }

        /** setBackground. */
        public a_2 a(Drawable background) {
            item.background = background;
            return this;
        }

        /** setText. */
        public a_2 a(String text) {
            item.text = text;
            return this;
        }

        /** setTextSize (sp). */
        public a_2 b(int textSize) {
            item.textSize = textSize;
            return this;
        }

        /** setDirection. */
        public a_2 c(int direction) {
            item.direction = direction;
            return this;
        }

        /** setTextColor. */
        public a_2 d(int textColor) {
            item.textColor = textColor;
            return this;
        }

        /** build. */
        public h a() {
            return item;
        }
    }
}
