package com.cydenia.a;

/**
 * 请求结果监听
 */
public interface h {

    // 请求成功
    void a();

    // 请求失败
    void b();
}
