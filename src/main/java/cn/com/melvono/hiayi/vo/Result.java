/*
 * Generic result carrier with an int code, an extra int arg1, a string data and an arbitrary
 * object, each set and read on its own.
 */
package cn.com.melvono.hiayi.vo;

public class Result {
    private int arg1;
    private int code;
    private String data;
    private Object object;

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Result() {
    }

    /**
     * Sets only code, leaving arg1 at 0 and data and object null; WXPayEntryActivity builds the
     * results it posts this way.
     */
    public Result(int code) {
        this.code = code;
    }
}
