package app.validation;

/**
 * The outcome of a banned-word check: valid, or the offending word and the reason.
 */
public class ValidationResult {
    public boolean valid = true;
    public String word = "";
    public String reason = "";
}
