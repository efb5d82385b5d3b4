package cn.ixnolin.student.model;

import com.alibaba.fastjson.JSON;

/**
 * Base of the models: the id every server object carries, and the fastjson round trip used to pass
 * models through Intents and saved settings.
 */
public class Model {

    private int id;

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public String toJSONString() {
        return JSON.toJSONString(this);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
