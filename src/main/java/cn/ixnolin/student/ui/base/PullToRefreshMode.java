/*
 * Pull modes that setMode maps onto the refresh gesture and the load-more listener.
 */
package cn.ixnolin.student.ui.base;

/**
 * enum 关于刷新的策略
 */
public enum PullToRefreshMode {
    DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
}
