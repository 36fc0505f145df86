/*
 * Plain record of a name, content text, an occupation type code and an image given either as a URL
 * string or as an int id.
 */
package cn.com.melvono.hiayi.vo;

public class Item {
    private String content;
    private String imageUrl;
    private String name;
    private int occupationType;
    /**
     * Int image id, separate from the imageUrl string, which reads 0 until setImageId is called.
     */
    private int imageId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public int getOccupationType() {
        return occupationType;
    }

    public void setOccupationType(int occupationType) {
        this.occupationType = occupationType;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
