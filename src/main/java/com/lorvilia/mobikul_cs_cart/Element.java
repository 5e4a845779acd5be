/*
 * The rows of a sectioned list implement this to say which kind each row is.
 */
package com.lorvilia.mobikul_cs_cart;

/**
 * A row of a sectioned list: either a group section heading or an entry, which may be an action.
 */
interface Element {
    boolean isGroupSection();

    boolean isAction();
}
