// Stand-in for the QQ open SDK's QzoneShare: bundle keys of a share to QQ Zone.
package com.tencent.connect.share;

public class QzoneShare {
    public static final String SHARE_TO_QZONE_TITLE = "title";
    public static final String SHARE_TO_QZONE_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QZONE_IMAGE_URL = "imageUrl";
}
