package com.cydenia.plugin;

/**
 * 回调接口,由调用者实现
 */
public interface CydeNiaCallbackContext {

    // 状态
    final class a {
        a() {
        }
    }

    // resultType: 1 完成, 9 失败
    void a(int resultType, Object bean);

    void a(a status);
}
