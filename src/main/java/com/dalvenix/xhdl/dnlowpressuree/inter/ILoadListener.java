/*
 * One callback with no arguments; the list decides when its end has been reached.
 */
package com.dalvenix.xhdl.dnlowpressuree.inter;

/**
 * Load more when a list is scrolled to its end.
 */
public interface ILoadListener {
    void loadData();
}
