/*
 * A driving school's name and address, identified by the inherited id.
 */
package cn.ixnolin.student.model;

/**
 * 驾校
 */
public class School extends Model {

    private String name;

    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
