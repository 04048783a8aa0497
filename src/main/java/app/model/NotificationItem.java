package app.model;

import java.util.Date;

/**
 * One row of the notification lists (notification/list, answers, reports).
 */
public class NotificationItem {
    public int no;
    public int type;
    public int senderNo;
    public String nickname;
    public String photoUrl;
    public String content;
    public String linkUrl;
    public boolean read;
    public String grade;
    public String joinState;
    public boolean couple;
    public String admYn;
    public long matNo;
    public String photoIsPublic;
    public Date regDate;
    public Date matchDate;
    /** From noon of the match date until noon of the next day. */
    public boolean matchedToday;
}
