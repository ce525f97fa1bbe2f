/*
 * Checks that TestActivity shows activity_test: its content frame holds exactly one child, of the
 * same view class that inflating that layout gives.
 */
package zalnetia.com.qazvin;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void opensAndShowsActivityTest() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        // Compares classes, not instances, because the layout is inflated again here.
        assertEquals(activity.getLayoutInflater().inflate(R.layout.activity_test, null).getClass(),
                content.getChildAt(0).getClass());
    }
}
