/*
 * List entry that reports itself as an action rather than a group section; it carries a title, an
 * image resource id and, optionally, a RadioGroup.
 */
package com.lorvilia.mobikul_cs_cart;

import android.widget.RadioGroup;

class Child implements Element {
    public final String title;
    public int addSubLogo;

    /**
     * Stays null when the two-argument constructor is used.
     */
    RadioGroup rG;
    public Child(String title, int addSubLogo) {
        this.title = title;
        this.addSubLogo = addSubLogo;
    }
    public Child(String title, int addSubLogo, RadioGroup rG) {
        this.title = title;
        this.addSubLogo = addSubLogo;
        this.rG = rG;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return addSubLogo;
    }


    @Override
    public boolean isGroupSection() {
        return false;
    }

    @Override
    public boolean isAction() {
        return true;
    }

}
