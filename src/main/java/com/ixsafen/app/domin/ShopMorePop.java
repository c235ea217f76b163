package com.ixsafen.app.domin;

/**
 * One option of a shop filter (筛选项): a brand or an attribute value. id 0 is "全部" (all).
 */
public class ShopMorePop {

    /**
     * 0 is the 全部 option; any other id stands for one brand or attribute value.
     */
    private int id;
    private String name;
    /**
     * Kept per option; nothing here stops several options in a group being selected at once.
     */
    private boolean isclick;// 是否选中

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIsclick() {
        return isclick;
    }

    public void setIsclick(boolean isclick) {
        this.isclick = isclick;
    }
}
