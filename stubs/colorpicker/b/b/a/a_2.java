// Stand-in (stubs/), named in README.md: a replacement for what cannot be had here.
package b.b.a;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in (stubs/) for the colour dialog library, which no registry serves: it shows the colours
 * of an array resource as swatches of the given shape, rings the selected one, and hands the
 * chosen colour with the dialog's tag to its activity, which implements Listener.
 */
public class a_2 extends DialogFragment {

    public interface Listener {
        void onColorChosen(String tag, int color);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int selected = args.getInt("selected");
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);

        GridLayout grid = new GridLayout(requireContext());
        grid.setColumnCount(4);
        grid.setPadding(size / 4, size / 4, size / 4, size / 4);

        TypedArray colors = getResources().obtainTypedArray(args.getInt("colors"));
        for (int i = 0; i < colors.length(); i++) {
            final int color = colors.getColor(i, Color.BLACK);
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(b.b.a.b_2.valueOf(args.getString("shape")) == b.b.a.b_2.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            swatch.setColor(color);
            // The selected colour gets a thick ring, the others a thin grey outline.
            swatch.setStroke((int) (color == selected ? 4 * density : density), color == selected ? Color.BLACK : Color.GRAY);

            View view = new View(requireContext());
            view.setBackground(swatch);
            view.setSelected(color == selected);
            view.setOnClickListener(v -> {
                ((Listener) requireActivity()).onColorChosen(getTag(), color);
                dismiss();
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(view, params);
        }
        colors.recycle();

        return new AlertDialog.Builder(requireActivity()).setView(grid).create();
    }

    /**
     * Collects the dialog's settings; f() shows it.
     */
    public static class b_2 {
        private final FragmentActivity activity;
        private final Bundle args = new Bundle();

        public b_2(FragmentActivity activity) {
            this.activity = activity;
        }

        public b_2 c(b.b.a.b_2 shape) {
            args.putString("shape", shape.name());
            return this;
        }

        /** The array resource of the colours to offer. */
        public b_2 b(int colors) {
            args.putInt("colors", colors);
            return this;
        }

        public b_2 e(String tag) {
            args.putString("tag", tag);
            return this;
        }

        public b_2 d(int selected) {
            args.putInt("selected", selected);
            return this;
        }

        public a_2 f() {
            a_2 dialog = new a_2();
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), args.getString("tag"));
            return dialog;
        }
    }
}
