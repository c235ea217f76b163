package com.ixsafen.app.domin;

/**
 * A category of the shop's left column (商城左侧分类); checked marks the one shown.
 */
public class ShopSide {

    /**
     * A reference type, so callers can compare it with equals.
     */
    private Integer cat_id;
    private String cat_name;
    private boolean checked;

    /**
     * The int is boxed, so cat_id is never null on objects built through this constructor.
     */
    public ShopSide(int cat_id, String cat_name, boolean checked) {
        this.cat_id = cat_id;
        this.cat_name = cat_name;
        this.checked = checked;
    }

    /**
     * == on two Integers only matches by value inside the cached -128 to 127 range; ids above it
     * need equals.
     */
    public Integer getCat_id() {
        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
