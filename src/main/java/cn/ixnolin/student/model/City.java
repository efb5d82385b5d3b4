/*
 * Describes a city with its number and list of districts, and keeps the user's chosen city in app
 * settings. getCurrentCity and setCurrentCity round-trip a City through AppConfig under the key
 * "current_city" as JSON, using the parse and serialize helpers inherited from Model. The constant
 * JSON strings hold built-in city data with the same city, num and area keys as the instance
 * fields. SHENZHEN_LAITUTE and SHENZHEN_LONGITUDE give a fixed coordinate pair as text.
 */
package cn.ixnolin.student.model;

import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.util.TextUtils;

import java.util.ArrayList;

public class City extends Model {

    /**
     * 深圳
     */
    public static final String SHENZHEN_LAITUTE = "22.548749";
    /**
     * Both coordinates are kept as strings, so callers must parse them before using them as
     * numbers.
     */
    public static final String SHENZHEN_LONGITUDE = "113.955612";
    /**
     * A single city object whose keys match City's fields city, num and area, where each area
     * entry has a name and a num; the leading space sits outside the object. Its content repeats
     * the first entry of SUPPORT_CITY, so an edit to one has to be made in the other as well.
     */
    public static final String SHENZHEN_STRING = " {\n" +
            "      \"city\": \"深圳\",\n" +
            "      \"num\": \"0755\",\n" +
            "      \"area\": [\n" +
            "        {\n" +
            "          \"name\": \"罗湖区\",\n" +
            "          \"num\": \"440303\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"福田区\",\n" +
            "          \"num\": \"440304\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"南山区\",\n" +
            "          \"num\": \"440305\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"宝安区\",\n" +
            "          \"num\": \"440306\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"龙岗区\",\n" +
            "          \"num\": \"440307\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"盐田区\",\n" +
            "          \"num\": \"440308\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"光明新区\",\n" +
            "          \"num\": \"440311\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"龙华新区\",\n" +
            "          \"num\": \"440312\"\n" +
            "        }\n" +
            "      ]\n" +
            "    }";

    /**
     * Wraps three city objects in a top-level cities array, each in the same shape as
     * SHENZHEN_STRING; turning it into objects needs a container with a cities list, since City
     * itself has no such field. The literals are joined with no separators, so each piece must
     * carry its own commas and brackets: the closing brace of the last city and the ] of the array
     * meet directly.
     */
    public static final String SUPPORT_CITY = "{\n" +
            "  \"cities\": [\n" +
            "     {\n" +
            "      \"city\": \"深圳\",\n" +
            "      \"num\": \"0755\",\n" +
            "      \"area\": [\n" +
            "        {\n" +
            "          \"name\": \"罗湖区\",\n" +
            "          \"num\": \"440303\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"福田区\",\n" +
            "          \"num\": \"440304\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"南山区\",\n" +
            "          \"num\": \"440305\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"宝安区\",\n" +
            "          \"num\": \"440306\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"龙岗区\",\n" +
            "          \"num\": \"440307\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"盐田区\",\n" +
            "          \"num\": \"440308\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"光明新区\",\n" +
            "          \"num\": \"440311\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"龙华新区\",\n" +
            "          \"num\": \"440312\"\n" +
            "        }\n" +
            "      ]\n" +
            "    },\n" +
            "    {\n" +
            "      \"city\": \"武汉\",\n" +
            "      \"num\": \"027\",\n" +
            "      \"area\": [\n" +
            "        {\n" +
            "          \"name\": \"江岸区\",\n" +
            "          \"num\": \"420102\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"江汉区\",\n" +
            "          \"num\": \"420103\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"硚口区\",\n" +
            "          \"num\": \"420104\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"汉阳区\",\n" +
            "          \"num\": \"420105\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"武昌区\",\n" +
            "          \"num\": \"420106\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"青山区\",\n" +
            "          \"num\": \"420107\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"洪山区\",\n" +
            "          \"num\": \"420111\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"东西湖区\",\n" +
            "          \"num\": \"420112\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"汉南区\",\n" +
            "          \"num\": \"420113\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"蔡甸区\",\n" +
            "          \"num\": \"420114\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"江夏区\",\n" +
            "          \"num\": \"420115\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"黄陂区\",\n" +
            "          \"num\": \"420116\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"新洲区\",\n" +
            "          \"num\": \"420117\"\n" +
            "        }\n" +
            "      ]\n" +
            "    },\n" +
            "    {\n" +
            "      \"city\": \"重庆\",\n" +
            "      \"num\": \"023\",\n" +
            "      \"area\": [\n" +
            "        {\n" +
            "          \"name\": \"江北区\",\n" +
            "          \"num\": \"400020\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"渝中区\",\n" +
            "          \"num\": \"400015\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"渝北区\",\n" +
            "          \"num\": \"401147\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"南岸区\",\n" +
            "          \"num\": \"400060\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"九龙坡区\",\n" +
            "          \"num\": \"400050\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"沙坪坝区\",\n" +
            "          \"num\": \"400030\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"北碚区\",\n" +
            "          \"num\": \"400700\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"巴南区\",\n" +
            "          \"num\": \"401320\"\n" +
            "        },\n" +
            "        {\n" +
            "          \"name\": \"大渡口区\",\n" +
            "          \"num\": \"400080\"\n" +
            "        }\n" +
            "      ]\n" +
            "    }" +
            "  ]\n" +
            "}";
    private String city;
    /**
     * A string rather than a number, which keeps the leading zeros seen in the constants' num
     * values.
     */
    private String num;
    /**
     * Districts of the city; left null on a City built with the no-arg constructor, so a blank
     * City from getCurrentCity has no list to iterate.
     */
    private ArrayList<District> area;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public ArrayList<District> getArea() {
        return area;
    }

    public void setArea(ArrayList<District> area) {
        this.area = area;
    }

    /**
     * Reads the stored JSON with an empty default; when nothing is stored the result is a fresh
     * City whose own fields are null rather than null itself, so callers must test a field such as
     * getCity() to tell whether a city was chosen.
     */
    public static City getCurrentCity() {
        String currentCity = AppConfig.getString("current_city", "");
        City city = new City();
        // Parsing is skipped when TextUtils.isEmpty holds, leaving the blank City made above as
        // the result.
        if (!TextUtils.isEmpty(currentCity)) {
            city = City.parseObject(currentCity, City.class);
        }
        return city;
    }

    /**
     * Stores the city as JSON under the same key getCurrentCity reads; passing null stores an
     * empty string, which makes the next getCurrentCity return a blank City, so null works as a
     * reset.
     */
    public static void setCurrentCity(City city) {
        String currentCity = "";
        if (city != null) {
            currentCity = city.toJSONString();
        }
        AppConfig.putString("current_city", currentCity);

    }

    /**
     * Shortcut that fixes the target class to City for Model's two-argument parseObject, so
     * SHENZHEN_STRING or a stored value can be turned back into a City in one call.
     */
    public static City parseObject(String json) {
        return parseObject(json, City.class);
    }
}
