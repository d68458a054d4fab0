/*
 * Gson-mapped shape of a product detail response: images, price rows, option groups, related
 * products, a success flag with errors, plus ordering, tax, category and brand fields. Each
 * @SerializedName string must match the payload key exactly as spelled, while the Java field names
 * are free to change. Inner classes model one image, one option group with its option items, and
 * one price row. Two fields, OptionItems.IsSelected and ProductItemPriceModel.isPriceSelected,
 * carry no annotations and hold selection state set through their setters after parsing.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddToBasketNetworkItems {

    /**
     * The three list fields start null and stay null when their key is missing, so any loop over a
     * getter's result needs a null check first.
     */
    @SerializedName("ProductItemImageModel")
    @Expose
    private List<ProductItemImageModel> productItemImageModel = null;
    @SerializedName("ProductItemPriceModel")
    @Expose
    private List<ProductItemPriceModel> productItemPriceModel = null;
    @SerializedName("ProductItemOptions")
    @Expose
    private List<ProductItemOptions> productItemOptions = null;
    /**
     * This is a boxed Boolean, so an absent key leaves it null. Unboxing it in a condition then
     * throws NullPointerException, unlike the primitive hasOptions below.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Errors errors;


    /**
     * Related products arrive as ProductItems; the getter hands back the same list reference that
     * was stored.
     */
    @SerializedName("RelatedProductModel")
    @Expose
    private List<ProductItems> relatedProductModel = null;
    @SerializedName("Url")
    @Expose
    private String url;

    /**
     * hasOnlineOrdering and canRecieveOrder are boxed too, so null means the key was absent rather
     * than false.
     */
    @SerializedName("HasOnlineOrdering")
    @Expose
    private Boolean hasOnlineOrdering;

    /**
     * Kept boxed so a missing key is distinguishable here; getTax hides that by reporting 0.0.
     */
    @SerializedName("Tax")
    @Expose
    private Double tax;
    @SerializedName("CanRecieveOrder")
    @Expose
    private Boolean canRecieveOrder;
    /**
     * Stored as raw text; no parsing of the hours happens in this class.
     */
    @SerializedName("OrderingHours")
    @Expose
    private String orderingHours;
    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("CategoryId")
    @Expose
    private Integer categoryId;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Description")
    @Expose
    private String description;
    /**
     * In these primitive fields, a missing HasOptions reads false and a missing BrandId reads 0,
     * which cannot be told apart from values actually sent.
     */
    @SerializedName("HasOptions")
    @Expose
    private boolean hasOptions;
    @SerializedName("BrandId")
    @Expose
    private int brandId;
    @SerializedName("BrandName")
    @Expose
    private String brandName;
    /**
     * The field name starts upper case but still maps the OutOfStock key; its boxed value is null
     * when absent.
     */
    @SerializedName("OutOfStock")
    @Expose
    private Boolean OutOfStock;

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public Boolean getOutOfStock() {
        return OutOfStock;
    }

    public void setOutOfStock(Boolean outOfStock) {
        OutOfStock = outOfStock;
    }

    public List<ProductItems> getRelatedProductModel() {
        return relatedProductModel;
    }

    public void setRelatedProductModel(List<ProductItems> relatedProductModel) {
        this.relatedProductModel = relatedProductModel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getHasOnlineOrdering() {
        return hasOnlineOrdering;
    }

    public void setHasOnlineOrdering(Boolean hasOnlineOrdering) {
        this.hasOnlineOrdering = hasOnlineOrdering;
    }

    /**
     * Substitutes 0.0 for null, so a payload without Tax and one with Tax 0 both read 0.0, and
     * setTax(null) also reads back as 0.0; a value of 7.5 passes through unchanged.
     */
    public Double getTax() {
        if (tax == null)
            return 0.0;
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Boolean getCanRecieveOrder() {
        return canRecieveOrder;
    }

    public void setCanRecieveOrder(Boolean canRecieveOrder) {
        this.canRecieveOrder = canRecieveOrder;
    }

    public String getOrderingHours() {
        return orderingHours;
    }

    public void setOrderingHours(String orderingHours) {
        this.orderingHours = orderingHours;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getHasOptions() {
        return hasOptions;
    }

    public void setHasOptions(boolean hasOptions) {
        this.hasOptions = hasOptions;
    }

    public List<ProductItemImageModel> getProductItemImageModel() {
        return productItemImageModel;
    }

    public void setProductItemImageModel(List<ProductItemImageModel> productItemImageModel) {
        this.productItemImageModel = productItemImageModel;
    }

    public List<ProductItemPriceModel> getProductItemPriceModel() {
        return productItemPriceModel;
    }

    public void setProductItemPriceModel(List<ProductItemPriceModel> productItemPriceModel) {
        this.productItemPriceModel = productItemPriceModel;
    }

    public List<ProductItemOptions> getProductItemOptions() {
        return productItemOptions;
    }

    public void setProductItemOptions(List<ProductItemOptions> productItemOptions) {
        this.productItemOptions = productItemOptions;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public Errors getErrors() {
        return errors;
    }

    public void setErrors(Errors errors) {
        this.errors = errors;
    }


    /**
     * One product image: its URL and id, both null when absent from the element.
     */
    public class ProductItemImageModel {

        @SerializedName("Url")
        @Expose
        private String url;
        @SerializedName("Id")
        @Expose
        private Integer id;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }


    /**
     * One option group: id, name, label, a numeric type and the choosable items; the label key is
     * spelled OptionLable in the payload and must stay so.
     */
    public class ProductItemOptions {

        @SerializedName("OptionId")
        @Expose
        private Integer optionId;
        @SerializedName("OptionName")
        @Expose
        private String optionName;
        @SerializedName("OptionLable")
        @Expose
        private String optionLable;
        @SerializedName("OptionType")
        @Expose
        private Integer optionType;
        @SerializedName("OptionItems")
        @Expose
        private List<OptionItems> optionItems = null;

        public Integer getOptionId() {
            return optionId;
        }

        public void setOptionId(Integer optionId) {
            this.optionId = optionId;
        }


        public String getOptionName() {
            return optionName;
        }

        public void setOptionName(String optionName) {
            this.optionName = optionName;
        }

        public String getOptionLable() {
            return optionLable;
        }

        public void setOptionLable(String optionLable) {
            this.optionLable = optionLable;
        }

        public Integer getOptionType() {
            return optionType;
        }

        public void setOptionType(Integer optionType) {
            this.optionType = optionType;
        }

        public List<OptionItems> getOptionItems() {
            return optionItems;
        }

        public void setOptionItems(List<OptionItems> optionItems) {
            this.optionItems = optionItems;
        }

    }

    /**
     * One choice inside an option group, with its own optional image URL and a boxed price that is
     * null when the payload omits it.
     */
    public class OptionItems {

        @SerializedName("ProductOptionItemId")
        @Expose
        private Integer productOptionItemId;
        @SerializedName("Name")
        @Expose
        private String name;


        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        @SerializedName("Price")
        @Expose
        private Double price;
        /**
         * Carries no annotations and defaults to false; it holds selection state set through
         * setIsSelected rather than a value named by the payload.
         */
        private boolean IsSelected = false;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public boolean getIsSelected() {
            return IsSelected;
        }

        public void setIsSelected(boolean selected) {
            IsSelected = selected;
        }

        public Integer getProductOptionItemId() {
            return productOptionItemId;
        }

        public void setProductOptionItemId(Integer productOptionItemId) {
            this.productOptionItemId = productOptionItemId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

    }

    /**
     * One price row: currency display text, id, regular price, offer price and size text.
     */
    public class ProductItemPriceModel {

        /**
         * The key is spelled CurrancyDisplayName in the payload; renaming the string breaks the
         * mapping.
         */
        @SerializedName("CurrancyDisplayName")
        @Expose
        private String currancyDisplayName;
        @SerializedName("Id")
        @Expose
        private Integer id;
        /**
         * Price is boxed and reads null when absent. OfferPrice below is a primitive double that
         * reads 0.0 when absent, so a zero offer price cannot be told apart from a missing one.
         */
        @SerializedName("Price")
        @Expose
        private Double price;
        @SerializedName("OfferPrice")
        @Expose
        private double offerPrice;

        @SerializedName("Size")
        @Expose
        private String size;

        /**
         * Package-private and unannotated like IsSelected; it defaults to false and is flipped
         * through setPriceSelected.
         */
        boolean isPriceSelected = false;

        public boolean isPriceSelected() {
            return isPriceSelected;
        }

        public void setPriceSelected(boolean priceSelected) {
            isPriceSelected = priceSelected;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public double getOfferPrice() {
            return offerPrice;
        }

        public void setOfferPrice(double offerPrice) {
            this.offerPrice = offerPrice;
        }

        public String getCurrancyDisplayName() {
            return currancyDisplayName;
        }

        public void setCurrancyDisplayName(String currancyDisplayName) {
            this.currancyDisplayName = currancyDisplayName;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

    }
}
