package zalnetia.com.qazvin;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What the tests read off a screen. */
public final class Screens {
    private Screens() {
    }

    /** The newest dialog on screen that holds a view of that id, or null. */
    public static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        return null;
    }

    /** The text of the newest NotifDialog banner on screen, or null. */
    public static String notice() {
        Dialog dialog = dialogWith(R.id.tvError);
        return dialog == null ? null : text(dialog.getWindow().getDecorView(), R.id.tvError);
    }

    /** Whether a notice (NotifDialog) with that text has shown. */
    public static boolean noticed(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.tvError);
            if (text != null && text.getText().toString().equals(message)) return true;
        }
        return false;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Binds the row (a holder that the list has let go) to the position, as the list does when it takes a recycled row: its view. */
    @SuppressWarnings("unchecked")
    public static View rebound(RecyclerView rv, RecyclerView.ViewHolder row, int position) {
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).bindViewHolder(row, position);
        return row.itemView;
    }

    /** Lays the list out on a 1080 × 6000 screen, large enough that the rows a test reads are children. */
    public static RecyclerView layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv;
    }
}
