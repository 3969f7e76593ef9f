// Stand-in for the host platform API, written for this project.
package kd.bos.servicehelper.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class DynamicObjectSerializeUtil {
    private DynamicObjectSerializeUtil() {
    }

    /** The objects as a JSON array. */
    public static String serialize(DynamicObject[] objs, DynamicObjectType type) {
        return JSON.toJSONString(objs);
    }

    /** The objects of that type that serialize wrote. */
    public static Object[] deserialize(String json, DynamicObjectType type) {
        return JSON.parseArray(json).stream().map(item -> {
            DynamicObject obj = type.createInstance();
            ((JSONObject) item).forEach(obj::set);
            return obj;
        }).toArray();
    }
}
