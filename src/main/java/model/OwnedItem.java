package model;

import java.util.Date;

/**
 * An item the user owns: its sku, the buy and expiration dates, and the flags the server sends
 * with it (free use, events, manager name, validity).
 */
public class OwnedItem {
    public String sku;
    public Date buyDate;
    public Date expirationDate;
    public boolean valid;
    public boolean purchased;
    public boolean free;
    public String freeText = "";
    public String managerName;
    public boolean starBenefit;
    public int faq;
    public boolean male20sEvent;
    public boolean noMissReward;
    public String description;
    public boolean recommended;
}
