package kd.wtc.wtbd.fromplugin.web.workschedule;

/**
 * 工作日历同步弹窗
 */
public class WorkSyncEdit extends WorkCalComEdit {
}
