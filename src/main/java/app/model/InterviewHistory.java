package app.model;

/**
 * An interview question with the user's answers (up to five) and answer photos.
 */
public class InterviewHistory {
    public int no;
    public int questionNo;
    public String question;
    public String detail;
    public String answerSample;
    public boolean needPhoto;
    public String[] answers = new String[]{"", "", "", "", ""};
    /** Photos on the server. */
    public String[] photoUrls = new String[5];
    /** Photos picked on the device, not yet uploaded. */
    public String[] photoPaths = new String[5];
}
