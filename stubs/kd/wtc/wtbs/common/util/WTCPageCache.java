// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

/** Objects kept as JSON in a view's page cache. */
public class WTCPageCache {
    private final IFormView view;

    public WTCPageCache(IFormView view) {
        this.view = view;
    }

    public void put(String key, Object value) {
        view.getPageCache().put(key, JSON.toJSONString(value));
    }

    /** The object under that key; null when absent. */
    public <T> T get(String key, Class<T> type) {
        String json = view.getPageCache().get(key);
        return json == null ? null : JSON.parseObject(json, type);
    }
}
