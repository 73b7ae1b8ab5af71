// Stand-in for the bounce progress bar library's view (its R is in the sources, the class is
// served nowhere): a plain view that shows its background.
package org.zalrenia.bpb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BounceProgressBar extends View {

    public BounceProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
