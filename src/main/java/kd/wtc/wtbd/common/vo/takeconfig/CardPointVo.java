/*
 * Holds one card point, meaning one cell of the take-card custom control: its position, its text
 * and its disabled flag.
 */
package kd.wtc.wtbd.common.vo.takeconfig;

/**
 * 取卡配置卡点：自定义控件的一个单元格
 */
public class CardPointVo {

    /**
     * Defaults to 0 when unset, which cannot be told apart from the first cell.
     */
    private int index;

    private String value;

    /**
     * Boxed, so it can also be null, which is distinct from an explicit false.
     */
    private Boolean disable;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getDisable() {
        return disable;
    }

    public void setDisable(Boolean disable) {
        this.disable = disable;
    }
}
