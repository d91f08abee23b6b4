/*
 * Shows a dialog for choosing a destination folder, starting from the list of storage locations
 * and walking down through subfolders. The stack of LocationEntry objects is the shared state:
 * when it is empty the list of locations is shown, otherwise its top is the folder being shown.
 * The click listeners push, pop and read this stack. Each push or pop leads to loadFolder, whose
 * FolderScanTask fills entries and clears loading. The copy and move buttons pass the top folder
 * to the OnFolderChosenListener.
 */
package com.beltevia.mobilelite.file;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

public final class FolderPickerDialog extends Dialog {
    /**
     * Subfolders of the top stack folder, refilled by FolderScanTask; the adapter reads this list
     * only when the stack is non-empty.
     */
    List<FileEntry> entries = new ArrayList<>();
    OnFolderChosenListener listener;
    FolderPickerListAdapter adapter;
    private Button copyButton;
    private View buttonBar;
    private ListView listView;
    private Button moveButton;
    /**
     * Set while a scan runs; the back and item listeners ignore clicks until FolderScanTask clears
     * it.
     */
    boolean loading = false;
    private TextView titleView;
    private ImageView iconView;
    List<LocationEntry> stack = new ArrayList<>();

    public FolderPickerDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dlg_folder_picker);
        this.titleView = ((TextView) findViewById(R.id.label_title));
        this.iconView = ((ImageView) findViewById(R.id.dlg_icon));
        this.copyButton = ((Button) findViewById(R.id.button_copy));
        this.moveButton = ((Button) findViewById(R.id.button_move));
        this.listView = ((ListView) findViewById(R.id.listView));
        this.buttonBar = findViewById(R.id.linearLayout2);
        this.moveButton.setText(StorageManager.getResourceString(R.string.move_here).toUpperCase());
        this.copyButton.setText(StorageManager.getResourceString(R.string.copy_here).toUpperCase());
        this.adapter = new FolderPickerListAdapter(this);
        this.listView.setDividerHeight(0);
        this.listView.setAdapter(this.adapter);
        // The stack starts empty, so the dialog opens in the location-list state with the
        // selection title.
        setSelectMode(true);
        this.iconView.setOnClickListener(new BackClickListener(this));
        this.listView.setOnItemClickListener(new ItemClickListener(this));
        this.copyButton.setOnClickListener(new FolderPickerCopyClickListener(this));
        this.moveButton.setOnClickListener(new FolderPickerMoveClickListener(this));
    }

    /**
     * Requires a non-empty stack, because the title is taken from the top folder's path.
     */
    final void loadFolder() {
        if (!this.loading) {
            this.titleView.setText(StorageManager.getFileName(this.stack.get(-1 + this.stack.size()).uri.getPath()));
            this.loading = true;
            new FolderScanTask(this).execute(new Void[0]);
        }
    }

    void setSelectMode(boolean selectMode) {
        if (selectMode) {
            this.titleView.setText(R.string.select_destination);
            // The back icon and the copy/move buttons only make sense inside a folder.
            this.iconView.setVisibility(View.GONE);
            this.buttonBar.setVisibility(View.GONE);
            return;
        }
        this.iconView.setVisibility(View.VISIBLE);
        this.buttonBar.setVisibility(View.VISIBLE);
    }

    public final void setListener(OnFolderChosenListener chosenListener) {
        this.listener = chosenListener;
    }
}
