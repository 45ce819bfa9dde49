/*
 * A list dialog that subclasses fill with keyed rows. A search box filters the rows (pinned rows
 * always show); tapping a row opens its toolbar of three buttons: the on/off switch (part 0), edit
 * (part 1) and delete (part 2). New, Options and Done sit in the bottom bar, and "?" shows the
 * subclass's help.
 */
package com.solsatix.blowtorch2.lib.window;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows are added with addListItem and then shaped with the setLastItem methods, which act on the
 * row added last. show() and every search edit rebuild the visible rows from the item list. Every
 * pos handed to a listener is an index into the full item list, so filtering the view never shifts
 * it.
 */
public abstract class BaseSelectionDialog extends Dialog {

    /** What the row toolbars and the bottom bar report. */
    public interface UtilityToolbarListener {
        /**
         * Called by a row's Edit button, with part 1.
         */
        void onButtonPressed(View view, int pos, int part);

        /**
         * Called by a row's switch, with part 0. newState is the opposite of the row's stored
         * flag. The dialog doesn't change the flag itself: the row looks different only once
         * setItemEnabled is called, which rebuilds the list.
         */
        void onButtonStateChanged(ImageButton button, int pos, int part, boolean newState);

        /**
         * Called by the bottom bar's New button. No row is added here.
         */
        void onNewPressed(View view);

        /**
         * Called before the row is removed, so getItemKey(pos) still returns the deleted row's
         * key.
         */
        void onItemDeleted(int pos);

        /**
         * Called before the dialog dismisses itself.
         */
        void onDonePressed(View view);

        /**
         * Called every time a toolbar is built. A rebuild while a row is open, such as a search
         * edit or setItemEnabled, builds that toolbar again, so this can fire more than once for
         * the same pos.
         */
        void willShowToolbar(LinearLayout layout, int pos);

        /**
         * The shown code calls this only from Delete, right before onItemDeleted.
         */
        void willHideToolbar(LinearLayout layout, int pos);
    }

    /** Receives a tap on one of the Options entries, by position. */
    public interface OptionItemClickListener {
        /**
         * pos counts only the options that were added as enabled.
         */
        void onOptionItemClicked(int pos);
    }

    private static final class Item {
        /**
         * search is extra text that the filter matches but the row never shows.
         */
        String key, title, detail, search;
        boolean enabled, pinned;
    }

    /**
     * Kept in the order rows were added. It changes only through addListItem, clearListItems and
     * Delete.
     */
    private final List<Item> items = new ArrayList<Item>();
    private final List<String> options = new ArrayList<String>();
    private final LinearLayout list;
    private final EditText search;
    private final TextView titleView;
    private UtilityToolbarListener toolbarListener;
    private OptionItemClickListener optionListener;
    /**
     * Index of the row whose toolbar is showing, or -1 for none. Only one toolbar is open at a
     * time.
     */
    private int openPos = -1;

    public BaseSelectionDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The list holds the first focus, so a hardware key reaches it rather than the search box.
        root.setFocusableInTouchMode(true);
        titleView = new TextView(context);
        titleView.setTextSize(20f);
        root.addView(titleView);
        search = new EditText(context);
        search.setHint("Search");
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                invalidateList();
            }
        });
        root.addView(search);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        // Height 0 with weight 1 gives the list all the space left over, which keeps the bottom
        // bar on screen however long the list gets.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(context);
        bar.addView(button("?", new View.OnClickListener() {
            public void onClick(View v) {
                EditorHelp.show(getContext(), getHelpTitle(), getHelpBody());
            }
        }));
        bar.addView(button("New", new View.OnClickListener() {
            public void onClick(View v) {
                if (toolbarListener != null) toolbarListener.onNewPressed(v);
            }
        }));
        bar.addView(button("Options", new View.OnClickListener() {
            public void onClick(View v) {
                showOptions();
            }
        }));
        bar.addView(button("Done", new View.OnClickListener() {
            public void onClick(View v) {
                if (toolbarListener != null) toolbarListener.onDonePressed(v);
                // The listener is told first, then the dialog closes, whether or not a listener is
                // set.
                dismiss();
            }
        }));
        root.addView(bar);
        setContentView(root);
    }

    public abstract String getHelpTitle();

    public abstract String getHelpBody();

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setToolbarListener(UtilityToolbarListener listener) {
        toolbarListener = listener;
    }

    public void setOptionItemClickListener(OptionItemClickListener listener) {
        optionListener = listener;
    }

    /**
     * Disabled labels are never stored, so the positions reported later skip them. Adding "A"
     * (enabled), "B" (disabled) and "C" (enabled) means a tap on C reports 1.
     */
    public void addOptionItem(String label, boolean enabled) {
        if (enabled) options.add(label);
    }

    /**
     * openPos is reset so an old index can't open a toolbar on a different row added later. The
     * views are not rebuilt here.
     */
    public void clearListItems() {
        items.clear();
        openPos = -1;
    }

    /**
     * Doesn't rebuild the list, so a batch of adds becomes visible at the next show() or
     * invalidateList(). icon is not stored.
     */
    public void addListItem(String key, String title, String detail, int icon, boolean enabled) {
        Item item = new Item();
        item.key = key;
        item.title = title;
        item.detail = detail;
        item.search = "";
        item.enabled = enabled;
        items.add(item);
    }

    /**
     * Needs at least one row: on an empty list items.get(-1) throws.
     */
    public void setLastItemPinned() {
        items.get(items.size() - 1).pinned = true;
    }

    public void setLastItemSearch(String text) {
        items.get(items.size() - 1).search = text == null ? "" : text;
    }

    /**
     * Returns null for any pos outside the list instead of throwing.
     */
    public String getItemKey(int pos) {
        return pos >= 0 && pos < items.size() ? items.get(pos).key : null;
    }

    public void setItemEnabled(int pos, boolean enabled) {
        items.get(pos).enabled = enabled;
        invalidateList();
    }

    /** Shows a switch as on (lit) or off (dim). */
    public void applyToggleTint(ImageButton button, boolean on) {
        button.setBackgroundColor(on ? Color.rgb(0x2E, 0x7D, 0x32) : Color.DKGRAY);
    }

    /** Rebuilds the rows that the search lets through. */
    public void invalidateList() {
        // A full rebuild each time: every row and its toolbar are new views.
        list.removeAllViews();
        String query = search.getText().toString().toLowerCase(Locale.US);
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            String text = (item.title + " " + item.detail + " " + item.search).toLowerCase(Locale.US);
            // An empty query matches every row, because contains("") is true. Both sides are
            // lower-cased, so "nor" matches a title "North". Pinned rows show whatever the query
            // is.
            if (item.pinned || text.contains(query)) {
                list.addView(row(i, item));
            }
        }
    }

    @Override
    public void show() {
        // Rebuilt first so rows added since the last rebuild are shown.
        invalidateList();
        super.show();
    }

    private View row(final int pos, Item item) {
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(item.title);
        title.setTextSize(16f);
        title.setAlpha(item.enabled ? 1f : 0.5f);
        TextView detail = new TextView(context);
        detail.setText(item.detail);
        row.addView(title);
        row.addView(detail);
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the open row closes it; tapping another row moves the toolbar there.
                openPos = openPos == pos ? -1 : pos;
                invalidateList();
            }
        });
        if (openPos == pos) {
            row.addView(toolbar(pos, item));
        }
        return row;
    }

    /**
     * item is the stored object, so the switch reads the flag as it is at the moment of the tap.
     */
    private LinearLayout toolbar(final int pos, final Item item) {
        final LinearLayout bar = new LinearLayout(getContext());
        final ImageButton toggle = new ImageButton(getContext());
        applyToggleTint(toggle, item.enabled);
        toggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (toolbarListener != null) toolbarListener.onButtonStateChanged(toggle, pos, 0, !item.enabled);
            }
        });
        bar.addView(toggle);
        bar.addView(button("Edit", new View.OnClickListener() {
            public void onClick(View v) {
                if (toolbarListener != null) toolbarListener.onButtonPressed(v, pos, 1);
            }
        }));
        bar.addView(button("Delete", new View.OnClickListener() {
            public void onClick(View v) {
                if (toolbarListener != null) {
                    // Both calls happen while pos still names the row being deleted.
                    toolbarListener.willHideToolbar(bar, pos);
                    toolbarListener.onItemDeleted(pos);
                }
                // Removing the row shifts every later row down by one. Clearing openPos keeps a
                // toolbar from opening on the row that takes its place.
                items.remove(pos);
                openPos = -1;
                invalidateList();
            }
        }));
        // Reported after the toolbar's three buttons are in place, so the listener can adjust
        // them.
        if (toolbarListener != null) toolbarListener.willShowToolbar(bar, pos);
        return bar;
    }

    private void showOptions() {
        // With no enabled options the Options button does nothing.
        if (options.isEmpty()) return;
        new AlertDialog.Builder(getContext()).setItems(options.toArray(new String[0]),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (optionListener != null) optionListener.onOptionItemClicked(which);
                    }
                }).show();
    }

    private Button button(String label, View.OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(click);
        return button;
    }
}
