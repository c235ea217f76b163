package com.ixsafen.app.domin;

import java.util.List;

/**
 * A shop filter group (筛选组): "品牌" or an attribute name, with its options.
 */
public class ShopMorePopList {

    private String name;
    /**
     * Not initialised here: null until setList, so check it before counting options.
     */
    private List<ShopMorePop> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ShopMorePop> getList() {
        return list;
    }

    public void setList(List<ShopMorePop> list) {
        this.list = list;
    }
}
