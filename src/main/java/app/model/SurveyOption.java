package app.model;

/**
 * One answer option of a survey question.
 */
public class SurveyOption {
    public int no;
    public String content;
    public boolean isMySelected;
    public boolean isPartnerSelected;
    public int selectedUserCount;
}
