package model;

/**
 * One run of styled text: its font type ("bold", "light", otherwise regular), an optional
 * "#RRGGBB" color and an optional size in pixels (0 keeps the view's size).
 */
public class TextSpanItem {
    private final String fontType;
    private final String text;
    private final String colorCode;
    private final int textSize;

    public TextSpanItem(String fontType, String text) {
        this(fontType, text, "");
    }

    public TextSpanItem(String fontType, String text, String colorCode) {
        this.fontType = fontType;
        this.text = text;
        this.colorCode = colorCode;
        this.textSize = 0;
    }

    public String getFontType() {
        return fontType;
    }

    public String getText() {
        return text;
    }

    public String getColorCode() {
        return colorCode;
    }

    public int getTextSize() {
        return textSize;
    }
}
