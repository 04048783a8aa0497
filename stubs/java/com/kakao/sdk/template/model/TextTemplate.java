// Stand-in for the Kakao SDK v2 TextTemplate (not on Maven Central): a text message with a link and
// an optional button title.
package com.kakao.sdk.template.model;

import java.util.List;

public class TextTemplate {
    private final String text;
    private final Link link;
    private final List<Object> buttons;
    private final String buttonTitle;

    public TextTemplate(String text, Link link, List<Object> buttons, String buttonTitle) {
        this.text = text;
        this.link = link;
        this.buttons = buttons;
        this.buttonTitle = buttonTitle;
    }

    public String getText() {
        return text;
    }

    public Link getLink() {
        return link;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }
}
