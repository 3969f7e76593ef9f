// Stand-in for the host platform API, written for this project.
package kd.hr.hbp.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public final class HRJSONUtils {
    private HRJSONUtils() {
    }

    public static String toString(Object obj) throws IOException {
        return JSON.toJSONString(obj);
    }
}
