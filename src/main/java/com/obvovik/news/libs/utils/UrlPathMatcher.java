/*
 * Compares two http or https addresses by path segments only, ignoring host and query.
 */
package com.obvovik.news.libs.utils;

import android.net.Uri;
import android.webkit.URLUtil;

import java.util.List;

public class UrlPathMatcher {

    public static boolean isSameUrlPath(String url1, String url2){
        if(URLUtil.isNetworkUrl(url1) && URLUtil.isNetworkUrl(url2)){
            Uri uri1 = Uri.parse(url1);
            Uri uri2 = Uri.parse(url2);
            List<String> path1 = uri1.getPathSegments();
            List<String> path2 = uri2.getPathSegments();
            return isPathPrefixMatch(path1, path2);
        }
        return false;
    }

    /**
     * Segment counts must be equal. Each first segment must end with the matching second segment,
     * so "/news/a123" matches "/news/123", but "/news/123/x" does not.
     */
    public static boolean isPathPrefixMatch(List<String> pathPrefix, List<String> path) {
        if (pathPrefix == null || path == null || pathPrefix.size() != path.size()) {
            return false;
        }
        if (pathPrefix == path) {
            return true;
        }
        for (int i = 0; i < pathPrefix.size(); i++) {
            if (!pathPrefix.get(i).endsWith(path.get(i))) {
                return false;
            }
        }
        return true;
    }
}
