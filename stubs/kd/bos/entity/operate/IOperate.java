// Stand-in for the host platform API, written for this project.
package kd.bos.entity.operate;

public interface IOperate {
    String getOperateKey();
}
