// Stand-in for ChipCloud 2.x (com.adroitandroid:chipcloud, not served by Maven Central): the
// listener a chip cloud tells of a chip selected or deselected, by index.
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
