// Stand-in for Glide's DataSource: where a loaded resource came from (here always the device).
package com.bumptech.glide.load;

public enum DataSource {
    LOCAL
}
