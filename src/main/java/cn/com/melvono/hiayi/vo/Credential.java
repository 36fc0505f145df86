/*
 * Holds a credential entry with a name, brief text, image URL and price, plus a selection flag
 * that the holder toggles through setChecked. The price stays a string exactly as it was set.
 */
package cn.com.melvono.hiayi.vo;

public class Credential {
    private String brief;
    /**
     * False on a new object until setChecked(true) is called.
     */
    private boolean checked;
    private String id;
    private String imageUrl;
    private String name;
    private String price;

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
