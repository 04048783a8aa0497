/*
 * Clickable text span whose colors follow a selected flag: selected draws selectedColor on
 * selectedBgColor, otherwise normalColor on a zero background, with an underline in both states.
 */
package app.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ToggleSpan extends ClickableSpan {

    private int normalColor;
    private int selectedColor;
    private int selectedBgColor;
    private boolean selected;

    public  ToggleSpan(int _normalColor, int _selectedColor, int _selectedBgColor){
        normalColor = _normalColor;
        selectedColor = _selectedColor;
        selectedBgColor = _selectedBgColor;
    }

    /**
     * Only changes what the next draw uses; the text must be redrawn to show it.
     */
    public void setSelected(boolean _selected){
        selected = _selected;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(selected ? selectedColor : normalColor);
        ds.bgColor = selected ? selectedBgColor : 0;
        ds.setUnderlineText(true); // set to false to remove underline
    }
}
