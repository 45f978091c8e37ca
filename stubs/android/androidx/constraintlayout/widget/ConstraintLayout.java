// Stand-in for androidx.constraintlayout's ConstraintLayout (not served here): a RelativeLayout,
// whose rules ConstraintSet sets.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public class ConstraintLayout extends RelativeLayout {

    public ConstraintLayout(Context context) {
        super(context);
    }
}
