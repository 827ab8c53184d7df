// Robolectric's own shadow of ZoomButtonsController skips its constructor, which leaves MapView's zoom controls
// out; this empty shadow takes its place so that Android's real class runs.
package standin;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

@Implements(ZoomButtonsController.class)
public class ZoomButtonsControllerShadow {
}
