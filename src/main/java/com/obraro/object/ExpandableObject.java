/*
 * Holds an expanded flag, false by default, that subclasses can read directly.
 */
package com.obraro.object;

public class ExpandableObject {
    protected boolean isExpand = false;

    public ExpandableObject () {
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
