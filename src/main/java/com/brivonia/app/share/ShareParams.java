/*
 * Plain holder for share inputs; platform -1 matches the code of SharePlatform.NONE.
 */
package com.brivonia.app.share;

import android.os.Bundle;

public class ShareParams {
	public int platform = -1;
	public String imageUrl;
	public String name;
	public String link;
	public Bundle extras;
}
