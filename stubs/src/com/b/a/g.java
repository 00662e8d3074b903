/*
 * A small working replacement of the slide-and-drag list's Menu (under the name the app uses): the
 * menu items offered on the rows of one adapter view type.
 */
package com.b.a;

import java.util.ArrayList;
import java.util.List;

public class g {

    final int viewType;
    final List<h> items = new ArrayList<>();

    /** slideOver is taken for the callers; the menu here is always shown whole. */
    public g(boolean slideOver, int viewType) {
        this.viewType = viewType;
    }

    /** addItem. */
    public void a(h item) {
        items.add(item);
    }
}
