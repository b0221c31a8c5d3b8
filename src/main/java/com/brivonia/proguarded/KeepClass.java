package com.brivonia.proguarded;

/**
 * 针对有些类，我们不希望android在proguard的时候对其进行优化，可以通过实现本接口来完成
 */
public interface KeepClass {
}
