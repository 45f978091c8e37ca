// Stand-in for androidx.cardview's CardView (not served here): a frame with a background colour.
package androidx.cardview.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context) {
        super(context);
    }

    public void setCardBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
