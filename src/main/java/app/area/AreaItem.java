package app.area;

import java.util.ArrayList;

/**
 * An area of the area list: a region (parentId 0, with its sub-areas in children) or a sub-area.
 */
public class AreaItem {
    public int id;
    public int parentId;
    public String name;
    public ArrayList children;
}
