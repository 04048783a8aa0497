package app.model;

/**
 * A link inside a FAQ or notice text: the words that become tappable and the redirect they open.
 */
public class FaqLink {
    public int redirectTo;
    public String redirectDetail;
    public String linkText;
}
