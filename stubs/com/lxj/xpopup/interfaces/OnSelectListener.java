package com.lxj.xpopup.interfaces;

/**
 * Replacement for the XPopup library's list-choice callback (not served by any registry): told the
 * position and text of the entry the user tapped.
 */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
