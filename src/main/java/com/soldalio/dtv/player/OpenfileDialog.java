package com.soldalio.dtv.player;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * OpenfileDialog based on DialogFragment
 * <p>
 * Lists the folders and files of a folder; a folder is opened by a tap, ".." goes up, a tap on a
 * file chooses it. Confirm hands the chosen path to the activity under the key "file path"
 * (null when no file was chosen).
 */
public class OpenfileDialog extends DialogFragment {

	public interface DialogConfirmCallback {
		void onDialogConfirm(DialogFragment dialog, Bundle arg);
	}

	private static final String KEY_START_PATH = "start path";
	private static final String KEY_FILE_PATH = "file path";

	private TextView mTvPath;
	private ArrayAdapter<String> mAdapter;
	/** Entries of the listed folder in the order shown ("..", folders, then files) */
	private ArrayList<File> mFiles = new ArrayList<File>();
	private File mChosenFile = null;

	public static OpenfileDialog newInstance(String startPath) {
		OpenfileDialog dlg = new OpenfileDialog();
		Bundle args = new Bundle();
		args.putString(KEY_START_PATH, startPath);
		dlg.setArguments(args);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.str_openfdlg_title_choose_file);
		View root = inflater.inflate(R.layout.dialog_openfile, container, false);
		mTvPath = (TextView) root.findViewById(R.id.txtv_openfdlg_current_path);
		ListView lvFiles = (ListView) root.findViewById(R.id.lstv_openfdlg_files);
		mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.listitem_file, R.id.txtv_file_list_item);
		lvFiles.setAdapter(mAdapter);
		lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mFiles and the adapter are filled together, so a row's position indexes mFiles.
				File f = mFiles.get(position);
				// A tap on a file only marks it and shows its path; Confirm hands it over.
				if (f.isFile()) {
					mChosenFile = f;
					mTvPath.setText(f.getPath());
				} else {
					showFolder(f);
				}
			}
		});

		Button btnConfirm = (Button) root.findViewById(R.id.butn_openfdlg_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle arg = new Bundle();
				// The key is present even when no file was chosen, with the value null.
				arg.putString(KEY_FILE_PATH, mChosenFile == null ? null : mChosenFile.getPath());
				// An activity without the callback gets nothing; the dialog closes all the same.
				if (getActivity() instanceof DialogConfirmCallback) {
					((DialogConfirmCallback) getActivity()).onDialogConfirm(OpenfileDialog.this, arg);
				}
				dismiss();
			}
		});

		// The start path names a file (the file tuner's file), so its folder is listed.
		File start = new File(getArguments().getString(KEY_START_PATH, "/"));
		// getAbsoluteFile first, so a bare file name still has a parent folder. Without an
		// argument, "/" is listed.
		showFolder(start.isDirectory() ? start : start.getAbsoluteFile().getParentFile());
		return root;
	}

	/** Lists dir: ".." first when it has a parent, then its folders, then its files, by name */
	private void showFolder(File dir) {
		// Opening another folder drops the choice, so Confirm never hands over a file from a
		// folder no longer listed.
		mChosenFile = null;
		mTvPath.setText(dir.getPath());
		mFiles.clear();
		mAdapter.clear();
		// The root has no parent and so no ".." row.
		if (dir.getParentFile() != null) {
			// The ".." row holds the parent folder itself, so a tap on it lists the parent.
			mFiles.add(dir.getParentFile());
			mAdapter.add("..");
		}
		// listFiles gives null for a folder that is missing or can't be read: it shows empty.
		File[] entries = dir.listFiles();
		if (entries != null) {
			// Files sort by path name; the two passes keep that order among folders and among
			// files.
			Arrays.sort(entries);
			for (int pass = 0; pass < 2; pass++) {
				for (File f : entries) {
					// Pass 0 takes the folders, pass 1 everything else.
					if (f.isDirectory() == (pass == 0)) {
						mFiles.add(f);
						mAdapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
					}
				}
			}
		}
	}
}
