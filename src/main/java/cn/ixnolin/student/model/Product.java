/*
 * One course to sign up for, with name, price, display color and image list, read from JSON.
 */
package cn.ixnolin.student.model;

import java.util.ArrayList;

/**
 * 课程（报名产品）
 */
public class Product extends Model {

    private String name;

    /**
     * Whole int, so the price carries no fraction.
     */
    private int price;

    /**
     * The color string is stored as sent; nothing here parses it.
     */
    private String color;

    /**
     * Null when the JSON has no images key, so check before iterating.
     */
    private ArrayList<String> images;

    /**
     * Typed shortcut for Model.parseObject(json, Product.class).
     */
    public static Product parseObject(String json) {
        return Model.parseObject(json, Product.class);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
