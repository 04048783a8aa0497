package app.model;

import java.util.ArrayList;

/**
 * A survey question with its options and the vote state of the user and the partner.
 */
public class SurveyItem {
    public int no;
    public String question;
    public boolean isMyVote;
    public boolean isPartnerVote;
    public int voteUserCount;
    public int voteType;
    public String voteSecret;
    public ArrayList<SurveyOption> options = new ArrayList<>();
}
