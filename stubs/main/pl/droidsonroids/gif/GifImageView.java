// Stand-in for pl.droidsonroids.gif.GifImageView: the real one's GIF decoder is native Android
// code that cannot load here, so this is a plain ImageView that shows the GIF's first frame.
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }
}
