// Stand-in for CrystalRangeSeekbar 1.1.x (com.crystal:crystalrangeseekbar, not served by Maven
// Central): the listener told of the range when a drag ends.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
