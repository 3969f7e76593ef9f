package kd.wtc.wtbd.common.constants.retrieval;

/**
 * 取数项目常量
 */
public interface RetrievalItemConstants {
}
