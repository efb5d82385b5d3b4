/*
 * One practice theme, with a code to identify it and a display name.
 */
package cn.ixnolin.student.model;

/**
 * 练车主题
 */
public class LCTheme extends Model {

    private String code;

    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
