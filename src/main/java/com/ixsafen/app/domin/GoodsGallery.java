package com.ixsafen.app.domin;

/**
 * One picture of a goods' gallery (商品相册).
 */
public class GoodsGallery {

    private String img_original;// 原图地址

    /**
     * No setter, so the address cannot change once the object exists.
     */
    public String getImg_original() {
        return img_original;
    }
}
