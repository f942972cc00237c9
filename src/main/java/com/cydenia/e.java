package com.cydenia;

import java.io.File;

public final class e {

    // 框架的文件目录, 以分隔符结尾 (Android 上 java.io.tmpdir 是应用的缓存目录)
    public static String b = new File(System.getProperty("java.io.tmpdir")).getPath() + File.separator;
}
