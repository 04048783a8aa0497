package model;

import org.json.JSONArray;

/**
 * An item of the store list (store/getItems): its sku, prices, heart counts, category header and
 * the texts and styles the store screens show.
 */
public class StoreItem {
    public int no;
    public boolean owned;
    public boolean showPrice = true;
    public boolean visible = true;
    public boolean showDiscountRate;
    public boolean showPricePerHeart = true;
    public boolean showAmountUnit = true;

    /** 1: a section title goes before the item, 2: an info block. */
    public int categoryType;
    public String categoryName;
    public String message;
    public String btn1Title;
    public String btn2Title;
    public JSONArray boldArray;
    public JSONArray descriptionBoldArray;

    public int type;
    public String sku;
    public String name;
    public String function;
    public String functionS;
    public int price;
    public int buyHeartCount;
    public int bonusHeartCount;

    public String description;
    public boolean descriptionHasAnotherColor;
    public String descriptionAnotherColorValue;
    public int descriptionAnotherColorBeginIndex;
    public int descriptionAnotherColorEndIndex;
    public JSONArray descriptionColoringPart;

    public String itemTag;
    public int pricePerHeart;
    public int discountRate;
    public String discountTag;
    public String itemTagColor = "008aff";
    /** 1 ends the store list at this item. */
    public int endFlag;
}
