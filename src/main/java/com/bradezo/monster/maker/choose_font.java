/*
 * Shows the device fonts in a grid, with each name drawn in its own typeface. Tapping one loads it
 * from its file and sets it on MainSanta.puzzleView and on the item being edited there. The
 * activity then returns result code 2 and closes. The font paths and names sit in two lists with
 * matching indexes, so a grid position points into both.
 */
package com.bradezo.monster.maker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class choose_font extends Activity {

    /**
     * Kept index-aligned with fontNames: entry i of each describes the same font.
     */
    private List<String> fontPaths;
    private List<String> fontNames;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        HashMap<String, String> systemFonts = SystemFontFinder.getSystemFontNames();
        fontPaths = new ArrayList<>();
        fontNames = new ArrayList<>();
        // Both lists are filled in one pass over the key set, which keeps them aligned; the order
        // follows HashMap iteration, not the name.
        for (String fontPath : systemFonts.keySet()) {
            fontPaths.add(fontPath);
            fontNames.add(systemFonts.get(fontPath));
        }
        setContentView(R.layout.choose_font);

        GridView gridview = findViewById(R.id.gridview);
        gridview.setAdapter(new FontAdapter(this));
        gridview.setOnItemClickListener((parent, v, position, id) -> onFontClicked(parent, v, position, id));
    }

    private void onFontClicked(AdapterView<?> parent, View v, int position, long id) {
        // The tapped position picks the file, and the loaded typeface is stored on the shared view
        // and then set on its item being edited.
        MainSanta.puzzleView.typeface = Typeface.createFromFile(fontPaths.get(position));
        MainSanta.puzzleView.editingItem.setTypeface(MainSanta.puzzleView.typeface);
        // Result code 2 with an empty intent tells the calling activity that a font was chosen.
        setResult(2, new Intent());
        finish();
    }

    public class FontAdapter extends BaseAdapter {
        private final Context mContext;

        public FontAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return fontNames.size();
        }

        public Object getItem(int position) {
            return fontNames.get(position);
        }

        public long getItemId(int position) {
            // Positions double as ids, since the lists hold no separate ids.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no recycled view to reuse; they use the
            // platform single-choice row layout.
            if (convertView == null) {
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.select_dialog_singlechoice, parent, false);
            }

            if (convertView != null) {
                final CheckedTextView textView = convertView.findViewById(android.R.id.text1);
                // The typeface is loaded from its file again each time a row is bound, including
                // recycled rows.
                textView.setTypeface(Typeface.createFromFile(fontPaths.get(position)));
                textView.setTextColor(Color.WHITE);
                textView.setText(fontNames.get(position));
            }

            return convertView;
        }
    }

}
