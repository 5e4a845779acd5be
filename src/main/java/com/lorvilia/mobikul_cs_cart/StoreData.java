/*
 * Holds one store's name, id, code and parent title, set once through the constructor and read
 * through getters, with no setters in the class.
 */
package com.lorvilia.mobikul_cs_cart;

public class StoreData {
    private String mStoreName;
    private String mStoreId;
    private String mStoreCode;
    private String mParentTitle;

    public String getStoreId(){
        return mStoreId;
    }

    public String getStoreName(){
        return mStoreName;
    }

    public String getStoreCode(){
        return mStoreCode;
    }

    /**
     * Arguments arrive as name, id, code, parent title.
     */
    public StoreData(String storeName, String storeId, String storeCode, String parentTitle){
        this.mStoreName = storeName;
        this.mStoreId = storeId;
        this.mStoreCode = storeCode;
        this.mParentTitle = parentTitle;
    }

    public String getmParentTitle() {
        return mParentTitle;
    }
}
