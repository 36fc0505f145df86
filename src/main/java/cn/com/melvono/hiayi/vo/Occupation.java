/*
 * Serializable occupation entry with an id, a name, an int type code and a checked flag that
 * starts false.
 */
package cn.com.melvono.hiayi.vo;

import java.io.Serializable;

public class Occupation implements Serializable {
    private boolean checked;
    private String id;
    private String name;
    private int type;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
