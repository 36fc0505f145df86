/*
 * Plain data holder for a name, phone number and relation string linked to a string userId. The
 * int id can be set, but this class has no getter for it.
 */
package cn.com.melvono.hiayi.vo;

public class Relationship {
    private int id;
    private String name;
    private String phone;
    private String relation;
    private String userId;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
