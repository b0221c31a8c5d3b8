/*
 * Empty marker interface that declares no members.
 */
package com.obvovik.news.proguarded;

public interface KeepClass {

}
