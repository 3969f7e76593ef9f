/*
 * Carries the result of checking whether a retrieval item or scene is referenced elsewhere. It
 * records the referenced item's id and the referrer's organisation name and code.
 */
package kd.wtc.wtbd.common.vo.retrieval;

/**
 * 取数项目或场景的引用校验结果
 */
public class RetrievalRefCheckRes {

    /**
     * Fixed at construction. The other fields stay at 0 or null unless they are set.
     */
    private final boolean isRef;

    /**
     * 被引用的取数项目id
     */
    private long retrievalId;

    /**
     * 引用方所属组织名称
     */
    private String refOrgName;

    /**
     * 引用方编码
     */
    private String refNumber;

    public RetrievalRefCheckRes(boolean isRef) {
        this.isRef = isRef;
    }

    public boolean isRef() {
        return isRef;
    }

    /**
     * Because the name does not follow the get pattern, JavaBeans-style introspection sees
     * setRetrievalId but no matching read method for this property.
     */
    public long fetchRetrievalId() {
        return retrievalId;
    }

    public void setRetrievalId(long retrievalId) {
        this.retrievalId = retrievalId;
    }

    public String getRefOrgName() {
        return refOrgName;
    }

    public void setRefOrgName(String refOrgName) {
        this.refOrgName = refOrgName;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }
}
