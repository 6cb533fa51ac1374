/*
 * A single shared Gson converts JSON text either to one object of a given class or to an ArrayList
 * of that class.
 */
package com.eldatia.activity.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * json转换工具类
 * 
 */ 
public class JsonUtil {

    /**
     * Assigned when the class loads and never reassigned in this class, so the null checks below
     * pass.
     */
    private static Gson gson = new Gson();

    /**
     * 将json串转换为对象
     * 
     * @param json 待转换的json字串
     * @param clazz 转换后的对象的类类型
     * @return 返回构造的对象
     */
    public static <T> T fromJson(String json, Class<T> clazz) {

        if (gson != null){

            return gson.fromJson(json, clazz);
        }
        return null;
    }

    /**
     * 将json串转换为对象数组
     * 
     * @param json 待转换的json字串
     * @param clazz 转换后的对象的类类型
     * @return 返回构造的对象数组
     */
    public static <T> ArrayList<T> fromJsonArray(String json, Class<T> clazz) {

        // The top level must be a JSON array; an empty array gives an empty list.
        ArrayList<T> arrayClazz = new ArrayList<T>();
        if (gson != null){
            JsonParser parser = new JsonParser();
            JsonArray jsonArray = parser.parse(json).getAsJsonArray();

            // 循环调用gson转化
            for (JsonElement element : jsonArray) {
                // Each element is converted with clazz so every item gets that concrete type,
                // which a generic ArrayList type alone cannot supply at run time.
                arrayClazz.add(gson.fromJson(element, clazz));
            }
        }
        return arrayClazz;
    }
}
