// Stand-in for CrystalRangeSeekbar 1.1.x (com.crystal:crystalrangeseekbar, not served by Maven
// Central): the listener told of every change of the selected range.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
