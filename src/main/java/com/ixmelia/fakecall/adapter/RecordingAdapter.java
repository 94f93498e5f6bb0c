/*
 * Shows the recordings stored through DBHelper as a single-choice RecyclerView list and keeps the
 * choice in the "pref_fake_call" preferences. The constructor loads the items, marks the one whose
 * path matches the stored filepath_voice, and registers itself for database callbacks. Tapping a
 * row moves the radio mark, passes the file path to the OnItemSelectionRecord listener and updates
 * selection; saveSelected or clearSelection then writes or wipes the stored name and path. A long
 * press offers deletion, which removes the file, the database row and the list item and shifts
 * selection to follow.
 */
package com.ixmelia.fakecall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.helper.DBHelper;
import com.ixmelia.fakecall.listeners.OnDatabaseChangedListener;
import com.ixmelia.fakecall.listeners.OnItemSelectionRecord;
import com.ixmelia.fakecall.objects.RecordingItem;
import com.ixmelia.fakecall.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.VoiceViewHolder>
        implements OnDatabaseChangedListener {
    private DBHelper mDatabase;
    private ArrayList<RecordingItem> data;
    Context mContext;

    LinearLayoutManager llm;
    /**
     * Index in data of the chosen row, or -1 for none; kept in step with the isSeleted flags and
     * shifted by remove.
     */
    private int selection = -1;

    private SharedPreferencesUtil sharedPreferencesUtil;
    RecordingItem item;


    private OnItemSelectionRecord listener;

    public RecordingAdapter(Context context, LinearLayoutManager linearLayoutManager, OnItemSelectionRecord onItemSelectionRecord) {
        mContext = context;
        llm = linearLayoutManager;
        this.listener = onItemSelectionRecord;
        mDatabase = new DBHelper(mContext);
        mDatabase.setOnDatabaseChangedListener(this);
        sharedPreferencesUtil = new SharedPreferencesUtil(mContext, "pref_fake_call");
        data = mDatabase.getItems();
        String filePath= sharedPreferencesUtil.getStringValue("filepath_voice", "");
        // Restores the last saved choice by matching the stored path against each item's file
        // path; if nothing matches, selection stays at -1.
        int lastSelect = findLaseSelected(filePath);
        if (lastSelect>=0) {
            data.get(lastSelect).setIsSeleted(true);
            selection=lastSelect;
        }

    }

    @Override
    public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_add_voice, parent, false);
        return new VoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VoiceViewHolder holder, final int position) {
        item = data.get(position);
        long itemDuration = item.getLength();
        // Splits the length in milliseconds into minutes and leftover seconds: 125000 ms gives 2
        // minutes and 125 − 120 = 5 seconds, shown as 02:05.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(itemDuration);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(itemDuration)- TimeUnit.MINUTES.toSeconds(minutes);
        // The checked state is set on both branches because holders are reused and would otherwise
        // keep a previous row's mark.
        if (item.isSeleted()) {
            holder.checked.setChecked(true);
        } else {
            holder.checked.setChecked(false);

        }
        holder.txtName.setText(item.getName());
        holder.txtTime.setText(String.format("%02d:%02d", minutes, seconds));
        // txtSize receives the recording's time as a numeric date with the year and the time of
        // day.
        holder.txtSize.setText(DateUtils.formatDateTime(mContext, item.getTime(), DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_NUMERIC_DATE
                | DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_YEAR));

        // Listeners capture the position at bind time; remove ends with notifyDataSetChanged, so
        // every row is bound again with its new position.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteFileDialog(position);
                // Consumed, so the press does not also select the row.
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three cases. If another row was chosen, the two rows swap marks and
                // both are redrawn. If no row was chosen, this row is marked. If this row was
                // already chosen, nothing changes. The listener is told in every case.
                int lastID = findLastSelected();
                Log.d("binhvt", "position");
                if (lastID >= 0 && lastID != position) {
                    data.get(lastID).setIsSeleted(false);
                    data.get(position).setIsSeleted(true);
                    notifyItemChanged(position);
                    notifyItemChanged(lastID);
                } else {
                    if (lastID<0) {
                        data.get(position).setIsSeleted(true);
                        notifyItemChanged(position);
                    }

                }
                listener.onItemSelectionRecord(data.get(position).getFilePath());
                // Only memory is updated here; the choice reaches preferences when saveSelected is
                // called.
                selection = position;

            }
        });
    }

    public class VoiceViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtSize, txtTime;
        RadioButton checked;

        public VoiceViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            txtSize = (TextView) itemView.findViewById(R.id.txtSize);
            checked = (RadioButton) itemView.findViewById(R.id.radioChecked);
        }
    }



    /**
     * Returns the index of the first item flagged as selected, or -1; it reads the flags, not the
     * selection field.
     */
    public int findLastSelected() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSeleted()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first item whose file path equals filepath, or -1 when none does.
     */
    public int findLaseSelected(String filepath){
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getFilePath().equals(filepath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unmarks only the first flagged item, resets selection and blanks both stored preference
     * values; if no item is flagged, nothing is written.
     */
    public void clearSelection(){
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSeleted()) {
                data.get(i).setIsSeleted(false);
                selection=-1;
                notifyItemChanged(i);
                sharedPreferencesUtil.putStringValue("filename_voice", "");
                sharedPreferencesUtil.putStringValue("filepath_voice","");
                break;
            }
        }
    }

    /**
     * Persists the chosen row's name and path; selection must be a valid index, since data.get(-1)
     * throws IndexOutOfBoundsException.
     */
    public void saveSelected() {
        sharedPreferencesUtil.putStringValue("filename_voice", data.get(selection).getName());
        sharedPreferencesUtil.putStringValue("filepath_voice", data.get(selection).getFilePath());

    }

    public void removeOutOfApp(String filePath) {

    }

    public RecordingItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Reloads data from the database, which replaces the item objects, so the selected flag is set
     * again on the fresh object at selection.
     */
    @Override
    public void onNewDatabaseEntryAdded() {
        notifyItemInserted(getItemCount());
        llm.scrollToPosition(getItemCount());
        data = mDatabase.getItems();
        if (selection >= 0) {
            data.get(selection).setIsSeleted(true);
        }
    }

    @Override
    public void onDatabaseEntryRenamed() {

    }

    /**
     * Asks for confirmation before calling remove(position); the No button, or cancelling with the
     * back key, leaves everything unchanged.
     */
    public void deleteFileDialog(final int position) {
        AlertDialog.Builder confirmDelete = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        confirmDelete.setTitle(mContext.getString(R.string.dialog_title_delete));
        confirmDelete.setMessage(mContext.getString(R.string.dialog_text_delete));
        confirmDelete.setCancelable(true);
        confirmDelete.setPositiveButton(mContext.getString(R.string.dialog_action_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        remove(position);
                        dialog.cancel();
                    }
                });
        confirmDelete.setNegativeButton(mContext.getString(R.string.dialog_action_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = confirmDelete.create();
        alert.show();
    }

    public void remove(int position) {
        //remove item from database, recyclerview and storage
        //delete file from storage
        File file = new File(getItem(position).getFilePath());
        // Item details are read from data by position, so this must run before data.remove.
        Log.d("binhvt", getItem(position).getFilePath());
        file.delete();
        mDatabase.removeItemWithId(getItem(position).getId());
        // Removed before selection moves, so that selection indexes the list without the row.
        data.remove(position);
        notifyItemRemoved(position);
        // Selection shifts so it keeps pointing at the same recording: with selection 3, removing
        // row 1 makes it 2, removing row 5 leaves it at 3, and removing row 3 itself sets it to
        // -1.
        if (selection > -1) {
            if (position > selection) {
                data.get(selection).setIsSeleted(true);
            } else if (position == selection) {
                selection = -1;
            } else {
                selection--;
                data.get(selection).setIsSeleted(true);

            }
        }
        notifyDataSetChanged();
    }

}
