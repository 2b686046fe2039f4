/*
 * Single callback that passes a list position to its listener.
 */
package com.dalvenix.xhdl.dnlowpressuree.inter;

/**
 * Reports the row of the default measuring point.
 */
public interface CurDefaultPosition {
    void defaultPosition(int position);
}
