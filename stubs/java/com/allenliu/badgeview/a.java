// Stand-in for com.allenliu.badgeview's factory, shortened to class a: makes a BadgeView.
package com.allenliu.badgeview;

import android.content.Context;

public class a {

    public static BadgeView a(Context context) {
        return new BadgeView(context);
    }
}
